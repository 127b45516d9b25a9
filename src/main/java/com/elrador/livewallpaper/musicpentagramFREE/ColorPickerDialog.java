package com.elrador.livewallpaper.musicpentagramFREE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker for the settings screen. Hues run from left to right, white fades in towards the
 * top and black towards the bottom; a touch picks the colour under the finger and a ring marks it.
 * The confirm button hands the picked colour to the listener, the default button hands the default
 * colour.
 */
public class ColorPickerDialog extends AlertDialog {

	public interface OnColorChangedListener {
		void colorChanged(String key, int color);
	}

	public ColorPickerDialog(Context context, final OnColorChangedListener listener, final String key, int initialColor, final int defaultColor) {
		super(context);
		final ColorView view = new ColorView(context, initialColor);
		setTitle(R.string.settings_bg_color_dialog);
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(R.string.settings_bg_color_confirm), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.colorChanged(key, view.mColor);
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.settings_default_color_confirm), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.colorChanged(key, defaultColor);
			}
		});
	}

	private static class ColorView extends View {

		private static final int[] HUES = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int mColor;
		/** Hue, saturation and value of mColor; the ring is drawn where they lie on the view. */
		private final float[] mHsv = new float[3];

		ColorView(Context context, int color) {
			super(context);
			mColor = color;
			Color.colorToHSV(color, mHsv);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = resolveSize((int) (280 * getResources().getDisplayMetrics().density), widthMeasureSpec);
			setMeasuredDimension(width, resolveSize(width * 3 / 4, heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float w = getWidth(), h = getHeight();
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, mPaint);
			mPaint.setShader(new LinearGradient(0, 0, 0, h / 2, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h / 2, mPaint);
			mPaint.setShader(new LinearGradient(0, h / 2, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
			canvas.drawRect(0, h / 2, w, h, mPaint);
			mPaint.setShader(null);
			// White fills the top half at saturation 0 and black the bottom half at value 0.
			float y = mHsv[2] < 1 ? h / 2 + (1 - mHsv[2]) * h / 2 : mHsv[1] * h / 2;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(4);
			mPaint.setColor(mHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
			canvas.drawCircle(mHsv[0] / 360 * w, y, 12, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = Math.max(0, Math.min(event.getX() / getWidth(), 1));
			float y = Math.max(0, Math.min(event.getY() / getHeight(), 1));
			mHsv[0] = Math.min(x * 360, 359.9f);
			mHsv[1] = y < 0.5f ? y * 2 : 1;
			mHsv[2] = y < 0.5f ? 1 : 2 - y * 2;
			mColor = Color.HSVToColor(mHsv);
			invalidate();
			return true;
		}
	}
}
