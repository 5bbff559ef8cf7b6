/*
 * Draws a watermark background: fills the bounds with a background color, then repeats a text
 * string in rows on a canvas rotated by -30 degrees. Row spacing is the height divided by the line
 * count, and each row repeats the text every two text widths, with odd rows shifted by one width.
 */
package com.garbenor.gocom.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 水印背景
 */
public class WaterMarkBg extends Drawable {

    private Paint paint = new Paint();
    private String logo = "GoCom";
    private int lines = 5;//行数
    private int rotate = -30;
    private int textSize = 40;
    private String waterColor = "#dcddde";
    private String bgColor = "#f9f9f9";

    public WaterMarkBg(String logo, int lines) {
        this.logo = logo;
        this.lines = lines;
    }

    public WaterMarkBg(String logo, int lines, String waterColor, String bgColor) {
        this.logo = logo;
        this.lines = lines;
        this.waterColor = waterColor;
        this.bgColor = bgColor;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Right and bottom equal width and height only when the bounds start at zero.
        int width = getBounds().right;
        int height = getBounds().bottom;
        canvas.drawColor(Color.parseColor(bgColor));
        paint.setColor(Color.parseColor(waterColor));
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        canvas.save();
        canvas.rotate(rotate);
        // Rows start one full width left of the origin so the rotated rows still cover the left
        // side of the bounds.
        float offsetX = -width;

        float textWidth = paint.measureText(logo);//获取一行文字的宽度
        // With height 1000 and 5 lines rows sit at y 200 through 1000; if lines exceeds height,
        // spaceY is 0 and the loop guard draws nothing.
        int spaceY = height / lines;//用总高度除以行数，获取每行的纵坐标
        float spaceX = textWidth * 2;//每个字占的位置，都空出了一半的位置

        int i = 0;
        for (int rate = spaceY; spaceY > 0 && rate <= height; rate += spaceY, i++) {
            float offsetXTemp = offsetX;
            // With spacing of two widths, odd rows fill the horizontal gaps left by the row above.
            if (i % 2 == 1) {//奇数行向前挪一些
                offsetXTemp += textWidth;
            }
            for (float j = offsetXTemp; spaceX > 0 && j < width; j += spaceX) {
                canvas.drawText(logo, j, rate, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
