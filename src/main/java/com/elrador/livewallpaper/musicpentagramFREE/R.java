package com.elrador.livewallpaper.musicpentagramFREE;

public final class R {
    public static final class array {
        public static final int musicpentagram_backbitmap_number_name=0x7f05000a;
        public static final int musicpentagram_backbitmap_number_prefix=0x7f05000b;
        public static final int musicpentagram_backbitmap_speed_name=0x7f05000c;
        public static final int musicpentagram_backbitmap_speed_prefix=0x7f05000d;
        public static final int musicpentagram_background_type_name=0x7f050006;
        public static final int musicpentagram_background_type_prefix=0x7f050007;
        public static final int musicpentagram_foreground_density_name=0x7f050004;
        public static final int musicpentagram_foreground_density_prefix=0x7f050005;
        public static final int musicpentagram_foreground_number_name=0x7f050002;
        public static final int musicpentagram_foreground_number_prefix=0x7f050003;
        public static final int musicpentagram_foreground_size_name=0x7f050000;
        public static final int musicpentagram_foreground_size_prefix=0x7f050001;
        public static final int musicpentagram_foreground_ttl_name=0x7f050008;
        public static final int musicpentagram_foreground_ttl_prefix=0x7f050009;
        public static final int musicpentagram_overlay_instrument_name=0x7f05000e;
        public static final int musicpentagram_overlay_instrument_prefix=0x7f05000f;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bemol_naranja=0x7f020000;
        public static final int bemol_verde=0x7f020001;
        public static final int bemol_violeta=0x7f020002;
        public static final int blanca_naranja=0x7f020003;
        public static final int blanca_verde=0x7f020004;
        public static final int blanca_violeta=0x7f020005;
        public static final int clave_sol_blanca_small=0x7f020006;
        public static final int clavesol_naranja=0x7f020007;
        public static final int clavesol_verde=0x7f020008;
        public static final int clavesol_violeta=0x7f020009;
        public static final int corchea_naranja=0x7f02000a;
        public static final int corchea_verde=0x7f02000b;
        public static final int corchea_violeta=0x7f02000c;
        public static final int drums=0x7f02000d;
        public static final int electricguitar=0x7f02000e;
        public static final int fusa_naranja=0x7f02000f;
        public static final int fusa_verde=0x7f020010;
        public static final int fusa_violeta=0x7f020011;
        public static final int guitar=0x7f020012;
        public static final int ic_main=0x7f020013;
        public static final int keyboard=0x7f020014;
        public static final int negra1_naranja=0x7f020015;
        public static final int negra1_verde=0x7f020016;
        public static final int negra1_violeta=0x7f020017;
        public static final int numeral_naranja=0x7f020018;
        public static final int numeral_verde=0x7f020019;
        public static final int numeral_violeta=0x7f02001a;
        public static final int push_icon=0x7f02001b;
        public static final int violin=0x7f02001c;
    }
    public static final class id {
        public static final int imageView=0x7f070000;
        public static final int textView=0x7f070001;
    }
    public static final class layout {
        public static final int airpush_notify=0x7f030000;
    }
    public static final class string {
        public static final int about_dialog_text=0x7f06002e;
        public static final int app_name=0x7f060000;
        public static final int error_creating_file=0x7f060026;
        public static final int file_saved=0x7f060028;
        public static final int musicpentagram=0x7f060001;
        public static final int musicpentagram_background_picture_enable_summary=0x7f06002d;
        public static final int musicpentagram_background_picture_enable_title=0x7f06002c;
        public static final int musicpentagram_background_picture_summary=0x7f06002b;
        public static final int musicpentagram_background_picture_title=0x7f06002a;
        public static final int musicpentagram_settings=0x7f060002;
        public static final int musicpentagram_settings_backbitmap_color_summary=0x7f06001c;
        public static final int musicpentagram_settings_backbitmap_color_title=0x7f06001b;
        public static final int musicpentagram_settings_backbitmap_enable_random_color_summary=0x7f06001e;
        public static final int musicpentagram_settings_backbitmap_enable_random_color_title=0x7f06001d;
        public static final int musicpentagram_settings_backbitmap_enable_summary=0x7f060014;
        public static final int musicpentagram_settings_backbitmap_enable_title=0x7f060013;
        public static final int musicpentagram_settings_backbitmap_number_summary=0x7f060018;
        public static final int musicpentagram_settings_backbitmap_number_title=0x7f060017;
        public static final int musicpentagram_settings_backbitmap_speed_summary=0x7f06001a;
        public static final int musicpentagram_settings_backbitmap_speed_title=0x7f060019;
        public static final int musicpentagram_settings_background_color2_summary=0x7f060010;
        public static final int musicpentagram_settings_background_color2_title=0x7f06000f;
        public static final int musicpentagram_settings_background_color_summary=0x7f060012;
        public static final int musicpentagram_settings_background_color_title=0x7f060011;
        public static final int musicpentagram_settings_background_type_summary=0x7f06000e;
        public static final int musicpentagram_settings_background_type_title=0x7f06000d;
        public static final int musicpentagram_settings_enable_overlay_summary=0x7f060020;
        public static final int musicpentagram_settings_enable_overlay_title=0x7f06001f;
        public static final int musicpentagram_settings_foreground_density_summary=0x7f06000a;
        public static final int musicpentagram_settings_foreground_density_title=0x7f060009;
        public static final int musicpentagram_settings_foreground_enable_summary=0x7f060004;
        public static final int musicpentagram_settings_foreground_enable_title=0x7f060003;
        public static final int musicpentagram_settings_foreground_number_summary=0x7f060008;
        public static final int musicpentagram_settings_foreground_number_title=0x7f060007;
        public static final int musicpentagram_settings_foreground_size_summary=0x7f060006;
        public static final int musicpentagram_settings_foreground_size_title=0x7f060005;
        public static final int musicpentagram_settings_foreground_ttl_summary=0x7f06000c;
        public static final int musicpentagram_settings_foreground_ttl_title=0x7f06000b;
        public static final int musicpentagram_settings_offset_enable_summary=0x7f060016;
        public static final int musicpentagram_settings_offset_enable_title=0x7f060015;
        public static final int musicpentagram_settings_overlay_instrument_summary=0x7f060022;
        public static final int musicpentagram_settings_overlay_instrument_title=0x7f060021;
        public static final int no_photo_picked=0x7f060029;
        public static final int picker_toast_prefix=0x7f06002f;
        public static final int picker_toast_suffix=0x7f060030;
        public static final int saving_file=0x7f060027;
        public static final int settings_bg_color_confirm=0x7f060024;
        public static final int settings_bg_color_dialog=0x7f060023;
        public static final int settings_default_color_confirm=0x7f060025;
    }
    public static final class xml {
        public static final int musicpentagram=0x7f040000;
        public static final int musicpentagram_settings=0x7f040001;
    }
}
