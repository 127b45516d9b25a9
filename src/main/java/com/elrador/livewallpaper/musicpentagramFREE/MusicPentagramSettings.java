/*
 * Shows the wallpaper's preference screen, stored in the shared-preferences file named "Settings",
 * and sends clicks on four keys to onPreferenceClick. The picture key opens a content chooser.
 * onActivityResult then resolves the picked image to a file path, decodes it downsampled toward
 * the wallpaper's desired minimum size and scales it to cover that size. It writes the result as
 * JPEG to external storage and stores the file's absolute path under the same key. The other three
 * keys open a color picker whose chosen value colorChanged writes as an int under the clicked key.
 * The change listener registered in onCreate is removed in onDestroy.
 */
package com.elrador.livewallpaper.musicpentagramFREE;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.appbrain.AppBrain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MusicPentagramSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, ColorPickerDialog.OnColorChangedListener {

	/**
	 * One fixed name in the external storage root, so every new pick overwrites the previous
	 * picture.
	 */
	private static final String TEMP_PHOTO_FILE = "music_wallpaper.jpeg";
	private File tempFile = null;
	protected ImageView photo;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	protected static final int PHOTO_PICKED = 0;
	protected boolean return_data = false;
	protected boolean scale = true;
	protected boolean faceDetection = true;
	protected boolean circleCrop = false;
	protected int aspectX, aspectY, outputX, outputY;	
	FileOutputStream out;
	private String selectedImagePath;
	private String filemanagerstring;

	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);

		// Must run before addPreferencesFromResource so the inflated preferences persist into
		// "Settings", the same file colorChanged and onActivityResult write to.
		getPreferenceManager().setSharedPreferencesName("Settings");
		addPreferencesFromResource(R.xml.musicpentagram_settings);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);		
		// With readAgain false, XML defaults are applied only on the first run and never overwrite
		// values already saved.
		PreferenceManager.setDefaultValues(this, "Settings", MODE_PRIVATE, R.xml.musicpentagram_settings, false);		

		// Each key must exist in the settings XML, otherwise findPreference returns null and the
		// following setOnPreferenceClickListener call throws.
		Preference pref = findPreference("musicpentagram_background_color1_name");
		pref.setOnPreferenceClickListener(this);		
		
		Preference pref2 = findPreference("musicpentagram_backbitmap_color_name");
		pref2.setOnPreferenceClickListener(this);
		
		Preference pref3 = findPreference("musicpentagram_background_color2_name");
		pref3.setOnPreferenceClickListener(this);
		
		Preference pref4 = findPreference("musicpentagram_background_picture_name");
		pref4.setOnPreferenceClickListener(this);	

		outputX = getWallpaperDesiredMinimumWidth();
		outputY = getWallpaperDesiredMinimumHeight();
		aspectX = getWallpaperDesiredMinimumWidth();
		aspectY = getWallpaperDesiredMinimumHeight();
		
		// Initializes the ad library that onBackPressed later uses for the interstitial.
		AppBrain.initApp(this);  
		
	}
	
	@Override
	public void onBackPressed() {		
		AppBrain.getAds().showInterstitial(this);		
		finish();
	}	

	/**
	 * Returns null only when external storage is not mounted. If createNewFile throws, a toast is
	 * shown but the non-null File is still returned. An existing file is simply reused, because
	 * createNewFile returns false for it without throwing.
	 */
	private File getTempFile() 
	{
		File file = null;
		if (isSDCARDMounted()) 
		{
			file = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
			try 
			{
				file.createNewFile();
			} 
			catch (IOException e) 
			{				
				Toast.makeText(MusicPentagramSettings.this, getResources().getString(R.string.error_creating_file), Toast.LENGTH_SHORT).show();
			}
		} 
		else//sdcard NOT mounted 
		{
			Toast.makeText(MusicPentagramSettings.this, getResources().getString(R.string.error_creating_file), Toast.LENGTH_SHORT).show();			
		}

		return file;
	}

	private boolean isSDCARDMounted() 
	{
		String status = Environment.getExternalStorageState();

		// Any other state, including mounted read-only, counts as not mounted.
		if (status.equals(Environment.MEDIA_MOUNTED)) 
		{
			return true;
		}

		return false;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) 
		{
		case PHOTO_PICKED:
			if (resultCode == RESULT_OK)
			{				
				// With RESULT_OK but no intent there is no URI to read, so the method stops after
				// the toast.
				if (data == null )
				{
					Toast t = Toast.makeText(this, "No photo picked", Toast.LENGTH_SHORT);
					t.show();
					break;
				}

				tempFile = getTempFile();
				if (tempFile == null)  break; // No SDCARD! 		
				
				Toast.makeText(MusicPentagramSettings.this, getResources().getString(R.string.saving_file), Toast.LENGTH_SHORT).show();				
				
				Uri selectedImageUri = data.getData();
				filemanagerstring = selectedImageUri.getPath();   						
				// Tries the media store's file-path column first and falls back to the URI's own
				// path, which is what a plain file URI carries.
				selectedImagePath = getPath(selectedImageUri);				
				if(selectedImagePath==null) selectedImagePath = filemanagerstring;
                
				//Decode the original image downsampled towards the wallpaper size, then scale it

				BitmapFactory.Options o = new BitmapFactory.Options();
                // Only fills outWidth and outHeight; no pixel memory is allocated on this pass.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedImagePath, o);

				int inSampleSize = 1;
                int IMAGE_MAX_HEIGHT=getWallpaperDesiredMinimumHeight();
                int IMAGE_MAX_WIDTH=getWallpaperDesiredMinimumWidth();
                
                // Example with a 960x800 wallpaper minimum and a 3840x2400 image: 2400/800=3 is
                // not greater than 3840/960=4, so the else branch runs. log(960/3840)/log(0.5)=2,
                // which gives inSampleSize 2^2=4 and a 960x600 decode. Both branches divide by the
                // larger image side.
                if ((o.outHeight > IMAGE_MAX_HEIGHT) || (o.outWidth > IMAGE_MAX_WIDTH)) {

                    if (o.outHeight / IMAGE_MAX_HEIGHT > o.outWidth / IMAGE_MAX_WIDTH) {
                        inSampleSize = (int) Math.pow(
                                2,
                                (int) Math.round(Math.log(IMAGE_MAX_HEIGHT
                                        / (double) Math.max(o.outHeight,
                                        o.outWidth))
                                        / Math.log(0.5)));
                    } else {
                        inSampleSize = (int) Math.pow(
                                2,
                                (int) Math.round(Math.log(IMAGE_MAX_WIDTH
                                        / (double) Math.max(o.outHeight,
                                        o.outWidth))
                                        / Math.log(0.5)));
                    }
                }

                o.inJustDecodeBounds = false;
                o.inSampleSize = inSampleSize;
                Bitmap scaledBitmap = BitmapFactory.decodeFile(selectedImagePath, o);
                if (scaledBitmap == null) break; // not a decodable image file
                // Taking the larger of the two ratios makes the bitmap cover the wallpaper size in
                // both directions. Continuing the example, 960x600 gives ratios 1 and
                // 800/600≈1.33, so it becomes 1280x800.
                float mHorizontalRatio = (float) getWallpaperDesiredMinimumWidth() / scaledBitmap.getWidth();
                float mVerticalRatio = (float) getWallpaperDesiredMinimumHeight() / scaledBitmap.getHeight();
                float mBitmapRatio;
                
                if(mHorizontalRatio>mVerticalRatio) mBitmapRatio=mHorizontalRatio;
                else mBitmapRatio=mVerticalRatio;
                    
                scaledBitmap = Bitmap.createScaledBitmap(
                		scaledBitmap,
                         (int) (scaledBitmap.getWidth() * mBitmapRatio),
                         (int) (scaledBitmap.getHeight() * mBitmapRatio), true);
                				
				try 
				{               
					FileOutputStream out = new FileOutputStream(tempFile);					
					// compress returns false when encoding fails; throwing turns that into the
					// catch path, so no preference is written for a bad file.
					if (!scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException(); //Last parameter in compress is quality (%)
					out.flush();
					out.close();
					
					Toast.makeText(MusicPentagramSettings.this, getResources().getString(R.string.file_saved), Toast.LENGTH_LONG).show();

				} 
				catch (IOException e) {					
					break; // the picture was not written, so no path is stored
				}

				// Same file name as the preference screen, so the picture preference sees the new
				// path.
				SharedPreferences settings = MusicPentagramSettings.this.getSharedPreferences("Settings", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Stored only once the write above has succeeded.
				editor.putString("musicpentagram_background_picture_name", tempFile.getAbsolutePath());
				editor.commit();

			} 			

			break;

		}
	}
	
	/**
	 * Unlike getPath, this throws when the file-path column is missing, and it does not check
	 * whether moveToFirst found a row.
	 */
	public String getRealPathFromURI(Uri contentUri) {

	     String [] proj={MediaStore.Images.Media.DATA};
	     Cursor cursor = managedQuery( contentUri,
	                     proj, // Which columns to return
	                     null,       // WHERE clause; which rows to return (all rows)
	                     null,       // WHERE clause selection arguments (none)
	                     null); // Order-by clause
	     int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	     cursor.moveToFirst();

	     return cursor.getString(column_index);
	}
	
	/**
	 * Returns null when the query gives no cursor, no file-path column or no row.
	 */
	public String getPath(Uri uri) {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    // managedQuery ties the cursor's lifecycle to this activity, so it is not closed here.
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    if(cursor!=null)
	    {
	        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	        if(column_index>=0 && cursor.moveToFirst()) return cursor.getString(column_index);
	    }
	    return null;
	}


	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		// Pairs with the registration in onCreate.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {}



	@Override
	public void colorChanged(String key, int color) 
	{
		SharedPreferences settings = MusicPentagramSettings.this.getSharedPreferences("Settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// key is the preference key handed to the dialog in onPreferenceClick; commit writes
		// synchronously.
		editor.putInt(key, color);
		editor.commit();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) 
	{
		String key = preference.getKey();
		if(key.equals("musicpentagram_background_picture_name"))
		{
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// The chooser's result arrives in onActivityResult under PHOTO_PICKED.
			startActivityForResult(Intent.createChooser(intent, "Select Picture"),PHOTO_PICKED);        
		}
		else
		{
			
			SharedPreferences settings = MusicPentagramSettings.this.getSharedPreferences("Settings", MODE_PRIVATE);
			// Opens with the color stored for this key, or 0 when none is stored. This activity is
			// passed as the listener, and colorChanged stores whatever key and color it receives.
			new ColorPickerDialog(this, this, key, settings.getInt(key, 0), 0xFF000000).show();
		}
		// Returning true marks the click as handled.
		return true;
	}

}
