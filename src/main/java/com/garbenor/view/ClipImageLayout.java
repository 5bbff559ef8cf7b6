/*
 * Stacks a GestureImageView with a FrameView overlay. The overlay shades everything outside a
 * centred square whose sides sit mHorizontalPadding in from the left and right edges. clip renders
 * the image view as currently zoomed and moved into a full-size bitmap, then cuts out that same
 * square. The overlay and clip use the same geometry, so the user gets exactly what the frame
 * shows.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.view.sendmorephoto.GestureImageView;

/**
 * Picture clipping: the picture can be zoomed and moved under a square frame in the middle; clip()
 * returns what lies inside the frame.
 */
public class ClipImageLayout extends FrameLayout {

	private GestureImageView mImageView;
	private int mHorizontalPadding;

	public ClipImageLayout(Context context) {
		super(context);
		init(context);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 20 dp in pixels. For example, at density 3 this is 60 px.
		mHorizontalPadding = SystemUtils.dipToPixel(context, 20);
		mImageView = new GestureImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the image, so it draws on top of it.
		addView(new FrameView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}

	/**
	 * @return the square under the frame, at screen size
	 */
	public Bitmap clip() {
		// A bitmap the size of the layout. For a 1080×1920 layout this is about 8 MB at 4 bytes
		// per pixel.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Reproduces the image view's position and view transform, so the canvas holds what the
		// user sees on screen.
		canvas.translate(mImageView.getLeft(), mImageView.getTop());
		canvas.concat(mImageView.getMatrix());
		mImageView.draw(canvas);
		// For width 1080 with 60 px padding, side is 960 and the top is (1920-960)/2 = 480, so the
		// crop is x 60..1020, y 480..1440. A layout shorter than side makes the top negative, and
		// createBitmap then fails.
		int side = getWidth() - 2 * mHorizontalPadding;
		return Bitmap.createBitmap(bitmap, mHorizontalPadding, (getHeight() - side) / 2, side, side);
	}

	/**
	 * Darkens everything but the square frame.
	 */
	private class FrameView extends View {

		private Paint mPaint = new Paint();

		public FrameView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The same square as clip. The four fills cover above, below, left and right of it,
			// and a white stroke outlines the frame.
			int side = getWidth() - 2 * mHorizontalPadding;
			int top = (getHeight() - side) / 2;
			mPaint.setStyle(Paint.Style.FILL);
			// Black at 0xAA alpha, so the picture stays partly visible through the shade.
			mPaint.setColor(0xAA000000);
			canvas.drawRect(0, 0, getWidth(), top, mPaint);
			canvas.drawRect(0, top + side, getWidth(), getHeight(), mPaint);
			canvas.drawRect(0, top, mHorizontalPadding, top + side, mPaint);
			canvas.drawRect(getWidth() - mHorizontalPadding, top, getWidth(), top + side, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			canvas.drawRect(mHorizontalPadding, top, getWidth() - mHorizontalPadding, top + side, mPaint);
		}
	}
}
