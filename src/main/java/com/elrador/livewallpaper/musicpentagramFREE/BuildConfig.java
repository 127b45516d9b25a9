package com.elrador.livewallpaper.musicpentagramFREE;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
