/*
 * Draws avatars onto new ARGB_8888 bitmaps. defaultAvatar paints a coloured square with up to two
 * characters, while the round and rounded-square forms share clip, which centres the source on a
 * square and draws it through a shader. The class also holds bmp, the picture BitMapLRU decoded
 * last.
 */
package com.garbenor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

/**
 * Avatars: the letter avatar of someone without a picture, and round or rounded-square crops.
 */
public class BitmapUtil {

	/** the last picture BitMapLRU made; the moments screen recycles it */
	public static Bitmap bmp;

	private static final int[] AVATAR_COLORS = {0xFF4A90D9, 0xFF50B87A, 0xFFE8A33C, 0xFFD9534F, 0xFF8E6FD1, 0xFF3BAFB6};

	/**
	 * A size x size square in a colour that stays the same for an id, with the last two
	 * characters of the name (or of the id, without a name) in white.
	 */
	public static Bitmap defaultAvatar(String id, String name, int size) {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		String key = id == null ? "" : id;
		// Masking the sign bit keeps the remainder from going negative, so the same id always maps
		// to the same colour; a null id is treated as the empty key.
		canvas.drawColor(AVATAR_COLORS[(key.hashCode() & 0x7fffffff) % AVATAR_COLORS.length]);
		String text = TextUtils.isEmpty(name) ? key : name;
		// Keeps the last two characters, so the name "ABCDE" shows "DE".
		if (text.length() > 2) {
			text = text.substring(text.length() - 2);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size / 3f);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// until the glyphs are centred vertically on the square.
		canvas.drawText(text, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2, paint);
		return bitmap;
	}

	/** the bitmap in a circle (its shorter side is the diameter) */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// A radius of half the side turns the square into a circle.
		return clip(bitmap, size, size / 2f);
	}

	/** the bitmap with rounded corners */
	public static Bitmap toRoundRectBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is a sixth of the side, so a 120-pixel side gets 20-pixel corners.
		return clip(bitmap, size, size / 6f);
	}

	private static Bitmap clip(Bitmap bitmap, int size, float radius) {
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// Moves the source so its centre lands on the square's centre: a 200 × 120 bitmap gives a
		// 120 square and is shifted left by 40, cutting equal strips from both sides.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
		return out;
	}
}
