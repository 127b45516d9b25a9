/*
 * Runs an animated live wallpaper: each engine paints a gradient or user-picked photo background,
 * then tinted bitmaps that rise from the bottom while swaying, then short-lived bitmaps spawned
 * under a dragging finger that drift outward and fade, then an optional instrument picture on top.
 * Two handler loops drive it: drawFrame renders the shared per-engine state and UpdatePhysics
 * advances it, and each reposts itself every T_FRAME_MIN ms only while the wallpaper is visible.
 * All settings come from one SharedPreferences file and are re-read in full whenever any key
 * changes. Lifecycle callbacks start, restart or cancel both loops.
 */
package com.elrador.livewallpaper.musicpentagramFREE;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Random;

public class MusicPentagram extends WallpaperService {
	
/**
 * Name of the private SharedPreferences file that each engine opens in its constructor and listens
 * to for changes.
 */
public static final String SHARED_PREFS_NAME="Settings";
	
    	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each call returns a new engine, so every wallpaper surface keeps its own arrays, paint and
	 * handler loops.
	 */
	@Override
	public Engine onCreateEngine() {
		return new MusicPentagramEngine();
	}


	class MusicPentagramEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		
		/**
		 * Both runnables below are posted to this handler, so they run on the looper of the thread
		 * that built the engine and never run at the same time.
		 */
		private final Handler mHandler = new Handler();
		/**
		 * Render loop entry: drawFrame draws the current state and reposts this runnable while
		 * visible.
		 */
		private final Runnable mDrawFrame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		/**
		 * Simulation loop entry: UpdatePhysics moves every bitmap and reposts this runnable while
		 * visible.
		 */
		private final Runnable mUpdatePhysics = new Runnable() {
			public void run() {
				UpdatePhysics();
			}
		};
		/**
		 * Paint shared by every draw call; drawFrame changes its shader, color filter and alpha
		 * for single draws and resets each one afterwards.
		 */
		private final Paint mPaint = new Paint();

		public WallpaperManager mWallpaperManager;
		public SharedPreferences mPrefs;

		private Context mContext;
		/**
		 * Horizontal home-screen scroll in pixels, set in onOffsetsChanged and added to X
		 * positions only when mOffsetEnable is set.
		 */
		private float mOffset;
		/**
		 * -1 in both touch fields means no finger is dragging; drawTouchPoint spawns bitmaps only
		 * when both are zero or more.
		 */
		private float mTouchX = -1;
		private float mTouchY = -1;
		/**
		 * Half the screen size; the code doubles these values wherever it needs the full width or
		 * height.
		 */
		private float mCenterX;
		private float mCenterY;
		/**
		 * Top-left corner for the background picture, recomputed in UpdatePhysics so the picture
		 * stays centered or follows the scroll offset.
		 */
		private int mBackgroundPictureX = 0;
		private int mBackgroundPictureY = 0;

		private boolean mVisible;
		public int mDesiredWidth;
		public int mDesiredHeight;
		
		/**
		 * Parallel arrays indexed by foreground slot; a null bitmap marks a free slot, and only
		 * the first mForegroundBitmapNumber slots are used.
		 */
		private Bitmap[] mForegroundBitmap = new Bitmap[MAX_FOREGROUND_BITMAPS];
		private long[] mForegroundBitmapStartTime = new long[MAX_FOREGROUND_BITMAPS];
		private int[] mForegroundBitmapType = new int[MAX_FOREGROUND_BITMAPS];
		private int mForegroundBitmapNumber;
		/**
		 * Lifetime of one foreground bitmap in milliseconds, after which UpdatePhysics recycles it
		 * and frees its slot.
		 */
		private int mForegroundBitmapTTL;
		/**
		 * Minimum milliseconds between two spawns while dragging; the default of 10 allows at most
		 * one new bitmap about every 10 ms.
		 */
		private int mForegroundBitmapDensity;
		private long mLastForegroundBitmapStartTime = SystemClock.elapsedRealtime();
		private Random mRandom = new Random();
		/**
		 * Scale factor applied to each freshly decoded foreground bitmap, for example 0.5 halves
		 * both dimensions.
		 */
		private float mForegroundBitmapSize;
		/**
		 * Touch point where a foreground bitmap was spawned; its position each tick is derived
		 * from this origin and the elapsed time.
		 */
		private int[] mStartForegroundX = new int[MAX_FOREGROUND_BITMAPS];
		private int[] mStartForegroundY = new int[MAX_FOREGROUND_BITMAPS];
		/**
		 * Upper bound for the foreground count setting, matching the length of the foreground
		 * arrays.
		 */
		static final int MAX_FOREGROUND_BITMAPS = 251;
		private float y[] = new float[MAX_FOREGROUND_BITMAPS];
		private float x[] = new float[MAX_FOREGROUND_BITMAPS];
		private int mBackgroundColor = 0xff000000;
		private int mBackgroundColor2 = 0xffff0000;
		private int mBackgroundType = 1;
		private Shader mShader;
		private boolean mOffsetEnable = true;
		private boolean mForegroundEnable = true;
		private Bitmap mBackgroundPicture = null;
		/**
		 * Per-slot drift direction, each drawn in -1 to 1; UpdatePhysics multiplies it by the
		 * number of whole 50 ms steps since spawn.
		 */
		private float[] DX = new float[MAX_FOREGROUND_BITMAPS];
		private float[] DY = new float[MAX_FOREGROUND_BITMAPS];
		/**
		 * The flag turns on per-bitmap alpha once fading starts; the value falls from 255 toward
		 * 0.
		 */
		private boolean[] mForegroundBitmapAlpha = new boolean[MAX_FOREGROUND_BITMAPS];
		private int[] mForegroundBitmapAlphaValue = new int[MAX_FOREGROUND_BITMAPS];
		/**
		 * Delay in milliseconds between reposts of both loops, roughly 66 ticks per second at
		 * most.
		 */
		static final int T_FRAME_MIN = 15;
		private Display display;
		private WindowManager wm;
		
	
		private boolean mBackgroundPictureEnable=false;
		/**
		 * Tint used for background bitmaps when random colors are off; with random colors on,
		 * drawFrame replaces it for each bitmap.
		 */
		private ColorFilter mColorFilter= new LightingColorFilter(0xFFFFFFFF, 1);
		
		static final int MAX_BACK_BITMAPS=100;
		/**
		 * Single shared bitmap for all rising background items, rescaled once in onCreate to match
		 * the screen size.
		 */
		private Bitmap mBackBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.clave_sol_blanca_small);
		private long[] mBackBitmapStartTime = new long[MAX_BACK_BITMAPS];
		private float[] mBackBitmapX = new float[MAX_BACK_BITMAPS];
		private float[] mBackBitmapY = new float[MAX_BACK_BITMAPS];
		/**
		 * Motion parameters per background item: X1 is a horizontal slope, X2 the start column, Y2
		 * the baseline the slope is measured from, and Y1 the respawn height.
		 */
		private float[] mBackBitmapX1 = new float[MAX_BACK_BITMAPS];
		private float[] mBackBitmapX2 = new float[MAX_BACK_BITMAPS];
		private float[] mBackBitmapY1 = new float[MAX_BACK_BITMAPS];
		private float[] mBackBitmapY2 = new float[MAX_BACK_BITMAPS];
		private int mBackBitmapNumber;
		/**
		 * Pixels moved upward per 20 ms of elapsed time, read from preferences.
		 */
		private int mBackBitmapVelocity;
		private boolean backgroundAnimation=false;
		private boolean backgroundRandomColor=true;
		/**
		 * Random tint per background item, chosen again each time the item respawns at the bottom.
		 */
		private int[] mBackBitmapColor = new int[MAX_BACK_BITMAPS];
		/**
		 * The sway amplitude is up to one twentieth of the screen width, and the phase offset
		 * shifts the sine so items do not sway in step.
		 */
		private float[] mBackBitmapAmplitude = new float[MAX_BACK_BITMAPS];
		private float[] mBackBitmapOffset = new float[MAX_BACK_BITMAPS];

		/**
		 * Overlay picture drawn last; it is replaced and rescaled when the instrument preference
		 * is enabled.
		 */
		private Bitmap mInstrument=BitmapFactory.decodeResource(getResources(), R.drawable.drums);
		private boolean mInstrumentEnable=false;
		private int mInstrumentType=1;
		
		
		
		/**
		 * Sets up the shared paint, then registers the listener and calls it once with a null key
		 * so every setting field is filled before onCreate runs.
		 */
		MusicPentagramEngine() {
			final Paint paint = mPaint;
			paint.setColor(0xffffffff);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(3f);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);

			mPrefs = MusicPentagram.this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(MusicPentagramEngine.this);
			onSharedPreferenceChanged(mPrefs, null);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) 
		{
			super.onCreate(surfaceHolder);
			// Required for onTouchEvent to receive the drags that spawn foreground bitmaps.
			setTouchEventsEnabled(true);
			mContext = MusicPentagram.this.getApplicationContext();
			// The preferred width/height of the home screen.
			mWallpaperManager = WallpaperManager.getInstance(mContext);
			// The desired width later bounds the random start column of respawning background
			// items.
			mDesiredWidth = mWallpaperManager.getDesiredMinimumWidth();
			mDesiredHeight = mWallpaperManager.getDesiredMinimumHeight();
			this.wm = (WindowManager) MusicPentagram.this.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay(); 	
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight(); 
			int backBitmapMultiplier = 1;
			mCenterX = screenWidth/2f;
			mCenterY = screenHeight/2f;
			// Uses the longer screen side divided by the bitmap height, as integers; a 1280 px
			// side with a 64 px bitmap gives 20, so the scale below leaves the size unchanged,
			// while 1920 gives 30, or 1.5 times.
			if((screenWidth==screenHeight)|(screenWidth<screenHeight)) {
				backBitmapMultiplier = screenHeight/mBackBitmap.getHeight();
			} else {
				backBitmapMultiplier = screenWidth/mBackBitmap.getHeight();	
			}
			mBackBitmap = Bitmap.createScaledBitmap(mBackBitmap, mBackBitmap.getWidth()*backBitmapMultiplier/20, mBackBitmap.getHeight()*backBitmapMultiplier/20, true);	   
			// Writes default values from the settings XML into the default preferences with
			// readAgain set to true.
			PreferenceManager.setDefaultValues(MusicPentagram.this.getApplicationContext(), R.xml.musicpentagram_settings, true);
			int i;
	        // Marks every foreground slot free so drawTouchPoint can claim any of them.
	        for (i=0; i < MAX_FOREGROUND_BITMAPS; i++) { 
	        	mForegroundBitmap[i] = null;	   
	        }
	        // The -20000 values are placeholders; UpdatePhysics overwrites them with a real slope
	        // and start column the first time an item's Y drops below zero.
	        for (i=0; i < mBackBitmapNumber; i++) {
	        	mBackBitmapX[i] = 1;
	        	mBackBitmapY[i] = mRandom.nextInt(screenHeight);
	        	mBackBitmapX1[i] = -20000;
	        	mBackBitmapX2[i] = -20000;
	        	mBackBitmapY1[i] = screenHeight;
	        	mBackBitmapY2[i] = screenHeight-1;
		    	mBackBitmapStartTime[i] =  SystemClock.elapsedRealtime(); 
		    	mBackBitmapAmplitude[i] = mRandom.nextFloat()*mCenterX/10f;
		    	mBackBitmapOffset[i] = mRandom.nextFloat()*mCenterX/10f;
	        }
			// Starts both loops; each keeps reposting itself only while mVisible is true.
			drawFrame();
			UpdatePhysics();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawFrame);
			mHandler.removeCallbacks(mUpdatePhysics);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// On becoming visible, scatters the background items across the screen and resets
			// their timers so the first deltaT is not a long gap.
			if (visible) 
			{
				int i;
		    	for (i=0; i < mBackBitmapNumber; i++) 
		    	{
		        	mBackBitmapX[i] = mRandom.nextInt((int)mCenterX * 2);
		        	mBackBitmapY[i] = mRandom.nextInt((int)mCenterY * 2);
			    	mBackBitmapStartTime[i] =  SystemClock.elapsedRealtime(); 
			    	mBackBitmapAmplitude[i] = mRandom.nextFloat()*mCenterX/10f;
			    	mBackBitmapOffset[i] = mRandom.nextFloat()*mCenterX/10f;
		        }
		    	drawFrame();
				UpdatePhysics();
			} 
			else 
			{
				// Cancels pending ticks so nothing runs while hidden; the loops restart on the
				// next visible callback.
				mHandler.removeCallbacks(mDrawFrame);
				mHandler.removeCallbacks(mUpdatePhysics);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// These calls run before the centers are updated, so this first redraw still uses the
			// previous size.
			drawFrame();
			UpdatePhysics();
			mCenterX = width/2f;
			mCenterY = height/2f;
			// In portrait the instrument is scaled to the full screen width, and in landscape its
			// width is scaled to the screen height; for example, 720 / 360 gives a multiplier of
			// 2.0, which keeps the aspect ratio.
			if(mInstrumentEnable) {
				if (mCenterX<=mCenterY)
				{
					float multiplier =mCenterX*2/mInstrument.getWidth();
					mInstrument = Bitmap.createScaledBitmap(mInstrument, (int)(mInstrument.getWidth()*multiplier), (int)(mInstrument.getHeight()*multiplier), true);
				}
				else
				{
					float multiplier =mCenterY*2/mInstrument.getWidth();
					mInstrument = Bitmap.createScaledBitmap(mInstrument, (int)(mInstrument.getWidth()*multiplier), (int)(mInstrument.getHeight()*multiplier), true);
				}	   
			}
			int i;
			// Rescatters the background items inside the new surface size.
			for (i=0; i < mBackBitmapNumber; i++) 
			{
				mBackBitmapX[i] = mRandom.nextInt((int)mCenterX * 2);
				mBackBitmapY[i] = mRandom.nextInt((int)mCenterY * 2);
				mBackBitmapStartTime[i] =  SystemClock.elapsedRealtime(); 
				mBackBitmapAmplitude[i] = mRandom.nextFloat()*mCenterX/10f;
				mBackBitmapOffset[i] = mRandom.nextFloat()*mCenterX/10f;
		    }
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) 
		{
			super.onSurfaceCreated(holder);
			drawFrame();
			UpdatePhysics();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) 
		{
			super.onSurfaceDestroyed(holder);
			// Clearing mVisible stops any loop that is already running from posting again.
			mVisible = false;
			mHandler.removeCallbacks(mDrawFrame);
			mHandler.removeCallbacks(mUpdatePhysics);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			// Product of the pixel offset and the offset fraction; it is used as-is as a
			// horizontal shift.
			mOffset = xPixels * xOffset;
			UpdatePhysics();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only a move records the finger position; down, up and cancel reset it to -1, so taps
			// alone spawn nothing.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mTouchX = event.getX();
				mTouchY = event.getY();
			} else {
				mTouchX = -1;
				mTouchY = -1;
			}
			super.onTouchEvent(event);
		}

		void drawFrame() 
		{
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try 
			{
				// lockCanvas can return null while the surface is unavailable; drawing is then
				// skipped, but rescheduling still happens below.
				c = holder.lockCanvas();
				if (c != null) 
				{
					c.save();
					// A picture that failed to decode is null, so this falls back to the gradient
					// fill.
					if(mBackgroundPictureEnable&(mBackgroundPicture!=null)) 
					{	
						c.drawBitmap(mBackgroundPicture, mBackgroundPictureX, mBackgroundPictureY, mPaint);
					}
					else
					{
						// drawPaint fills the whole canvas with the shader even though the paint
						// style is stroke; the shader is cleared afterwards so the bitmaps drawn
						// next are not shaded.
						mPaint.setShader(mShader);
						c.drawPaint(mPaint);
						mPaint.setShader(null);
					}
					int i;
					if(backgroundAnimation) 
					{
							 for ( i = 0; i < mBackBitmapNumber; i++) 
							  {
								  // With random colors, each item gets a new filter built from its
								  // own color; otherwise the preference-defined filter is shared.
								  if(backgroundRandomColor) mColorFilter = new LightingColorFilter(mBackBitmapColor[i], 1);
				    			  mPaint.setColorFilter(mColorFilter);
				    			  c.drawBitmap(mBackBitmap, mBackBitmapX[i], mBackBitmapY[i], mPaint);
							  }
							  // Removes the tint so the foreground bitmaps and the instrument draw
							  // in their own colors.
							  mPaint.setColorFilter(null);
					}
						   
					if(mForegroundEnable) 
					{
						for (i = 0; i < mForegroundBitmapNumber; i++) 
						{	
							// Fading bitmaps use their own alpha, and alpha goes back to 255 after
							// each one so later bitmaps stay opaque.
							if(mForegroundBitmapAlpha[i]) {mPaint.setAlpha(mForegroundBitmapAlphaValue[i]);}
							if(mForegroundBitmap[i]!=null) {c.drawBitmap(mForegroundBitmap[i], x[i], y[i], mPaint);}
							mPaint.setAlpha(255);		
						}
					}
					
					// Anchored to the bottom edge, at the left in portrait and the right in
					// landscape, the same orientation rule onSurfaceChanged uses for scaling.
					if(mInstrumentEnable)
					{
						if(mCenterX<=mCenterY)
						{
							c.drawBitmap(mInstrument, 0, mCenterY*2 - mInstrument.getHeight(), mPaint);
						}
						else
						{
							c.drawBitmap(mInstrument, mCenterX*2 - mInstrument.getWidth(), mCenterY*2 - mInstrument.getHeight(), mPaint);
						}
					}
					
					c.restore();
				}
			} 
			finally 
			{
				// The canvas is posted in finally so that it is never left locked if a draw call
				// throws.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			// Removing before posting keeps at most one pending draw callback, even when drawFrame
			// is also called from lifecycle events.
			mHandler.removeCallbacks(mDrawFrame);
			if (mVisible) 
			{	
				mHandler.postDelayed(mDrawFrame,T_FRAME_MIN);
			}
		}

			
		/**
		 * Advances every item from wall-clock time rather than tick count, so speed does not
		 * depend on how often the loop runs.
		 */
		void UpdatePhysics() 
		{
			 int i;
			 if(mForegroundEnable) {
				 // Spawning happens here on the physics tick, at most one new bitmap per tick.
				 drawTouchPoint();
			 }
			 
			 if (backgroundAnimation) 
				{
			         for (i = 0; i < mBackBitmapNumber; i++) 
			         {
			        	 // An item that has risen past the top respawns at the bottom edge with a
			        	 // new color, a slope in -0.5 to 0.5 and a start column below the desired
			        	 // width.
			        	 if(mBackBitmapY[i]<0) 
			        	 {
			        		 mBackBitmapColor[i] = Color.rgb(mRandom.nextInt(255), mRandom.nextInt(255), mRandom.nextInt(255));
			        		 mBackBitmapY1[i] = mCenterY*2;
			        		 mBackBitmapY[i] = mBackBitmapY1[i]; 
			        		 mBackBitmapY2[i] = mCenterY*2;
			        		 mBackBitmapX1[i] = (float) (mRandom.nextDouble()-0.5);
			        		 mBackBitmapX2[i] = mRandom.nextInt(mDesiredWidth);
			        	 }
			        	 // Capped at 30 ms so that a long pause cannot make an item jump.
			        	 long deltaT = SystemClock.elapsedRealtime() - mBackBitmapStartTime[i];
			        	 if(deltaT>30) {deltaT=30;}
			        	 // deltaT / 20 keeps its fraction: 25 ms moves the item up by 1.25 times
			        	 // mBackBitmapVelocity pixels, and a 15 ms tick by 0.75 times.
			        	 mBackBitmapY[i] = mBackBitmapY[i] - deltaT /20f*mBackBitmapVelocity;
			        	 // A straight drift plus a sine sway: with X1 0.3, baseline 1280, Y 1180
			        	 // and X2 400, the item sits at 0.3 * -100 + 400 = 370, plus up to its
			        	 // amplitude.
			        	 mBackBitmapX[i] = mBackBitmapX1[i]*(mBackBitmapY[i] - mBackBitmapY2[i]) + mBackBitmapX2[i] + mBackBitmapAmplitude[i]*(float)Math.sin(mBackBitmapOffset[i]+mBackBitmapY[i]/25);
			        	 if(mOffsetEnable) {mBackBitmapX[i] = mBackBitmapX[i] + mOffset;}
			        	 // The picture position is refreshed only inside this loop, so it updates
			        	 // only while background animation is on and at least one item exists; the
			        	 // catch absorbs a null picture.
			        	 if (mBackgroundPictureEnable) 
			             {
			        		 try {
			        				 mBackgroundPictureY = (int)(mCenterY - (mBackgroundPicture.getHeight() / 2));
			        				 mBackgroundPictureX = (int)(mCenterX - (mBackgroundPicture.getWidth() / 2));
			        				 if (mOffsetEnable) 
			        				 {
			        					 int desiredMinWidth = MusicPentagram.this.getWallpaperDesiredMinimumWidth();
			        					 mBackgroundPictureX = (int)(desiredMinWidth/2 - (mBackgroundPicture.getWidth() / 2) + mOffset);

			        				 }
			        			 } 
			        		 	catch (NullPointerException ex) { }
			             }
						 // Resetting the start time every tick makes deltaT the time since the
						 // last tick, not since spawn.
						 mBackBitmapStartTime[i] =  SystemClock.elapsedRealtime();
			         }
				}
			 
			if(mForegroundEnable) {
				for (i = 0; i < mForegroundBitmapNumber; i++) {
					if(mForegroundBitmap[i]!=null) {
						// Fading starts 900 ms before the TTL ends; the first tick past that point
						// only turns the flag on, and each later tick subtracts 7, so 255 reaches
						// 0 after about 37 ticks.
						if(SystemClock.elapsedRealtime()-mForegroundBitmapStartTime[i]>(mForegroundBitmapTTL-900)) 
						{
							if(!mForegroundBitmapAlpha[i]) {mForegroundBitmapAlpha[i]=true;} else
							{
								mForegroundBitmapAlphaValue[i] -= 7;
								if(mForegroundBitmapAlphaValue[i]<=0) {mForegroundBitmapAlphaValue[i]=0;}
							}
						}
						// An expired bitmap is recycled and its slot is set to null, which lets
						// drawTouchPoint reuse it.
						if(SystemClock.elapsedRealtime()-mForegroundBitmapStartTime[i]>(mForegroundBitmapTTL)) {
							mForegroundBitmap[i].recycle();
							mForegroundBitmap[i] = null;
						} else {
							// Avanzamos en la direccion
							// Elapsed time is split into whole 50 ms steps; 730 ms gives 14 steps,
							// so a DX of 0.5 puts the bitmap 7 px left of the touch, and
							// subtracting half the width centers it there.
							x[i]= (long)(mStartForegroundX[i] - (SystemClock.elapsedRealtime() - mForegroundBitmapStartTime[i])/50*DX[i] - (mForegroundBitmap[i].getWidth()/2));
							y[i]= (long)(mStartForegroundY[i] - (SystemClock.elapsedRealtime() - mForegroundBitmapStartTime[i])/50*DY[i] - (mForegroundBitmap[i].getHeight()/2));
						}
					}
				}
			}
			// Same single-pending rule as drawFrame, which keeps the simulation loop from
			// multiplying.
			mHandler.removeCallbacks(mUpdatePhysics);
			if (mVisible) 
			{	
				mHandler.postDelayed(mUpdatePhysics,T_FRAME_MIN);
			}
		}


		/**
		 * While a finger drags, fills the first free foreground slot with a randomly chosen,
		 * scaled bitmap at the touch point, limited by mForegroundBitmapDensity.
		 */
		void drawTouchPoint() 
		{
			if ((mTouchX >= 0) && (mTouchY >= 0)) 
			{ 
				// Le toca
				long now = SystemClock.elapsedRealtime();
				// Throttles spawning: with the default density of 10, a second bitmap cannot
				// appear within 10 ms of the previous one.
				if((now - mLastForegroundBitmapStartTime) >  mForegroundBitmapDensity) 
				{
					int i;
					// When every slot is taken, nothing spawns until UpdatePhysics frees one at
					// TTL expiry.
					for (i=0; i < mForegroundBitmapNumber; i++) 
					{
						if(mForegroundBitmap[i]==null) 
						{ 
							// Buscamos uno libre y lo creamos
							mForegroundBitmapAlphaValue[i]= 255;
							// Each component lies in -1 to 1, so bitmaps spread in every direction
							// from the finger.
							DX[i] = (mRandom.nextFloat()-0.5f)*2;
							DY[i] = (mRandom.nextFloat()-0.5f)*2;		
							// nextInt(22) yields 0 to 21; 0 falls through to the default case
							// below.
							mForegroundBitmapType[i] = mRandom.nextInt(22);
							mForegroundBitmapStartTime[i] = SystemClock.elapsedRealtime();
							mLastForegroundBitmapStartTime = mForegroundBitmapStartTime[i];
							mStartForegroundX[i] = (int) mTouchX;
							mStartForegroundY[i] = (int) mTouchY;
							switch (mForegroundBitmapType[i])
							{
		                  	case 1:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(), R.drawable.bemol_naranja);
		              			break;
		                	case 2:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.bemol_verde);
		                		break;
		                	case 3:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.bemol_violeta);
		                		break;
		                	case 4:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.blanca_naranja);
		                		break;
		                	case 5:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.blanca_verde);
		                		break;
		                	case 6:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.blanca_violeta);
		                		break;
		                	case 7:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.clavesol_naranja);
		                		break;
		                	case 8:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.blanca_naranja);
		                		break;
		                	case 9:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.clavesol_verde);
		                		break;
		                	case 10:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.clavesol_violeta);
		                		break;
		                	case 11:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.corchea_naranja);
		                		break;
		                	case 12:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.numeral_violeta);
		                		break;
		                	case 13:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.corchea_verde);
		                		break;
		                	case 14:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.corchea_violeta);
		                		break;
		                	case 15:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.fusa_naranja);
		                		break;
		                	case 16:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.fusa_verde);
		                		break;
		                	case 17:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.fusa_violeta);
		                		break;
		                	case 18:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.negra1_naranja);
		                		break;
		                	case 19:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.numeral_verde);
		                		break;
		                	case 20:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.negra1_verde);
		                		break;
		                	case 21:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.negra1_violeta);
		                		break;
		                	default:
		                		mForegroundBitmap[i]=BitmapFactory.decodeResource(getResources(),R.drawable.numeral_naranja);
		                		break;
							}
							// Integer truncation of the scaled size: a 100 by 80 bitmap at 0.5
							// becomes 50 by 40.
							int newWidth = (int) (mForegroundBitmap[i].getWidth()*mForegroundBitmapSize);
							int newHeight = (int) (mForegroundBitmap[i].getHeight()*mForegroundBitmapSize);
							mForegroundBitmap[i] = Bitmap.createScaledBitmap(mForegroundBitmap[i], newWidth, newHeight, true);
							// Pushes the index past the bound to leave the loop after filling
							// exactly one slot.
							i=mForegroundBitmapNumber;
						}
					}
				}
			}
		}
		/**
		 * True only for the fully mounted state, not for read-only or other states.
		 */
		private boolean isSDCARDMounted() 
		{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {return true;}else{return false;}   
		}
		
		/**
		 * Re-reads every setting whatever key changed, so a single edit rebuilds the instrument,
		 * picture, shader and background items.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
		{
			// Actualizamos los cambios en los ajustes y guardamos el valor de las variables
			mContext = MusicPentagram.this.getApplicationContext();
			wm = (WindowManager) MusicPentagram.this.getSystemService(Context.WINDOW_SERVICE);
			display = wm.getDefaultDisplay(); 	
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			mCenterX = screenWidth/2f;
			mCenterY = screenHeight/2f;
			// Numeric settings are stored as strings and parsed here; a non-numeric value would
			// throw NumberFormatException.
			mInstrumentEnable = prefs.getBoolean("musicpentagram_enable_overlay_name", false);
			mInstrumentType = Integer.parseInt(prefs.getString("musicpentagram_overlay_instrument_keyname", "1"));
			if(mInstrumentEnable) {
				switch (mInstrumentType)
				{
              	case 1:
              		mInstrument=BitmapFactory.decodeResource(getResources(), R.drawable.guitar);
            		break;
              	case 2:
              		mInstrument=BitmapFactory.decodeResource(getResources(), R.drawable.electricguitar);
            		break;
              	case 3:
              		mInstrument=BitmapFactory.decodeResource(getResources(), R.drawable.violin);
            		break;
              	case 4:
              		mInstrument=BitmapFactory.decodeResource(getResources(), R.drawable.keyboard);
            		break;
              	case 5:
              		mInstrument=BitmapFactory.decodeResource(getResources(), R.drawable.drums);
            		break;
              	}  
				// Scales the instrument so its width equals the full screen width, keeping its
				// aspect ratio.
				float multiplier =mCenterX*2/mInstrument.getWidth();
				mInstrument = Bitmap.createScaledBitmap(mInstrument, (int)(mInstrument.getWidth()*multiplier), (int)(mInstrument.getHeight()*multiplier), true);
			}

		mBackgroundPictureEnable = prefs.getBoolean("musicpentagram_background_picture_enable_name", false);
		String path = mPrefs.getString("musicpentagram_background_picture_name", null);
		// A background picture is loaded only when a path is stored, external storage is mounted
		// and the picture option is on.
		if(!(path == null)&(isSDCARDMounted())&mBackgroundPictureEnable) 
		{
	         BitmapFactory.Options options = new BitmapFactory.Options();
	         // RGB_565 uses two bytes per pixel, half the memory of the default config, for a
	         // possibly large photo.
	         options.inPreferredConfig = Bitmap.Config.RGB_565; 
	         mBackgroundPicture = BitmapFactory.decodeFile(path,options);
	         // decodeFile returns null for an unreadable path, and the NullPointerException here
	         // turns that into a short toast.
	         try {
	        	 mBackgroundPictureY = (int)(mCenterY - (mBackgroundPicture.getHeight() / 2));
	         }
	         catch (NullPointerException ex) { Toast.makeText(mContext, MusicPentagram.this.getResources().getString(R.string.no_photo_picked), Toast.LENGTH_SHORT).show(); }     	 
		}
		
		// Clamped to the array length so loops over the foreground slots stay in bounds.
		mForegroundBitmapNumber = Integer.parseInt(prefs.getString("musicpentagram_foreground_number_name", "30"));
		if(mForegroundBitmapNumber>MAX_FOREGROUND_BITMAPS) {mForegroundBitmapNumber = MAX_FOREGROUND_BITMAPS;}
		
		mForegroundBitmapTTL = Integer.parseInt(prefs.getString("musicpentagram_foreground_ttl_name", "1000"));
		mForegroundBitmapDensity = Integer.parseInt(prefs.getString("musicpentagram_foreground_density_name", "10"));
		// Float.parseFloat accepts the trailing f, so the default string parses to 0.5.
		mForegroundBitmapSize = Float.parseFloat(prefs.getString("musicpentagram_foreground_size_name", "0.5f"));
		
		mBackBitmapNumber = Integer.parseInt(prefs.getString("musicpentagram_backbitmap_number_name", "40"));
		// Clamped to the length of the background arrays.
		if(mBackBitmapNumber>MAX_BACK_BITMAPS) {mBackBitmapNumber = MAX_BACK_BITMAPS;}
		mBackBitmapVelocity = Integer.parseInt(prefs.getString("musicpentagram_backbitmap_speed_name", "2"));
		backgroundAnimation = prefs.getBoolean("musicpentagram_backbitmap_enable_name", true);
		backgroundRandomColor = prefs.getBoolean("musicpentagram_backbitmap_enable_random_color_name", true);
		
		mForegroundEnable = prefs.getBoolean("musicpentagram_foreground_enable_name", true);
		mOffsetEnable = prefs.getBoolean("musicpentagram_offset_enable_name", false);
		mBackgroundColor = mPrefs.getInt("musicpentagram_background_color1_name", 0xff000000);
		mBackgroundColor2 = mPrefs.getInt("musicpentagram_background_color2_name", 0xffff0000);
		// Picks the background fill: 1 and unknown values give a single solid color, 2 a vertical
		// gradient, 3 a horizontal one, 4 a diagonal from top right, and 5 to 7 radial gradients
		// of radius mCenterY at the center, left edge and top edge.
		mBackgroundType = Integer.parseInt(prefs.getString("musicpentagram_background_type_name", "4"));
		// Avoids zero-size gradients when the display reports no size yet.
		if(mCenterX==0) {mCenterX=1;}
		if(mCenterY==0) {mCenterY=1;}
		switch (mBackgroundType)
		{
          	case 1:
          		mShader = new LinearGradient(0f,0f ,mCenterX*2, mCenterY*2, mBackgroundColor, mBackgroundColor, Shader.TileMode.CLAMP);
        		break;
          	case 2:
          		mShader = new LinearGradient(mCenterX, 0, mCenterX, mCenterY*2, mBackgroundColor, mBackgroundColor2, Shader.TileMode.CLAMP);
          		break;
          	case 3:
          		mShader = new LinearGradient(0, mCenterY, mCenterX*2, mCenterY, mBackgroundColor, mBackgroundColor2, Shader.TileMode.CLAMP);
          		break;
          	case 4:
          		mShader = new LinearGradient(mCenterX*2,0f ,0f, mCenterY*2, mBackgroundColor, mBackgroundColor2, Shader.TileMode.CLAMP);
          		break;
          	case 5:
          		mShader = new RadialGradient(mCenterX, mCenterY, mCenterY, mBackgroundColor, mBackgroundColor2, Shader.TileMode.CLAMP);
          		break;
          	case 6:
          		mShader = new RadialGradient(0f, mCenterY, mCenterY, mBackgroundColor, mBackgroundColor2, Shader.TileMode.CLAMP);
          		break;
          	case 7:
          		mShader = new RadialGradient(mCenterX, 0f, mCenterY, mBackgroundColor, mBackgroundColor2, Shader.TileMode.CLAMP);
          		break;
          	default:
          		mShader = new LinearGradient(0f,0f ,mCenterX*2, mCenterY*2, mBackgroundColor, mBackgroundColor, Shader.TileMode.CLAMP);
        		break;
          }  
			// A fixed tint from preferences replaces the per-item random colors for all background
			// items.
			if(!backgroundRandomColor) {
				mColorFilter = new LightingColorFilter(mPrefs.getInt("musicpentagram_backbitmap_color_name", 0xff000000), 1);
			}
			// Restarts every background item at a random height with placeholder slope values,
			// which UpdatePhysics replaces once the item reaches the top and respawns.
			if(backgroundAnimation) 
			{
				int i;
	        	for (i = 0; i < mBackBitmapNumber; i++)
	        	{	
	        		mBackBitmapColor[i] = Color.rgb(mRandom.nextInt(255), mRandom.nextInt(255), mRandom.nextInt(255));
	        		mBackBitmapX[i] = 1;
	        		mBackBitmapY[i] = mRandom.nextFloat()*mCenterY*2;
	        		mBackBitmapX1[i] = -20000;
	        		mBackBitmapX2[i] = -20000;
	        		mBackBitmapY1[i] = mCenterY*2;
	        		mBackBitmapY2[i] = mCenterY*2-1;
	        		mBackBitmapAmplitude[i] = mRandom.nextFloat()*mCenterX/10f;
			    	mBackBitmapOffset[i] = mRandom.nextFloat()*mCenterX/10f;	
	        	}
			}
		}
	 }
}
