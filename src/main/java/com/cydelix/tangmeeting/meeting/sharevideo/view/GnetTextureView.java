/*
 * TextureView for the movie that shrinks one side in onMeasure so its box matches the movie's
 * aspect ratio. It swaps width and height when the view is rotated a quarter turn.
 */
package com.cydelix.tangmeeting.meeting.sharevideo.view;

import android.content.Context;
import android.view.TextureView;

/**
 * The surface of the shared movie; it keeps the movie's proportions within the space it gets.
 */
public class GnetTextureView extends TextureView {

    private int videoWidth;
    private int videoHeight;

    public GnetTextureView(Context context) {
        super(context);
    }

    public void adaptVideoSize(int videoWidth, int videoHeight) {
        if (this.videoWidth != videoWidth || this.videoHeight != videoHeight) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            // Only a real size change asks for a new measure.
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Zero sizes skip the fit and keep the offered size, which also avoids dividing by zero.
        if (videoWidth > 0 && videoHeight > 0) {
            // turned a quarter, the movie's width runs along the view's height
            boolean turned = ((int) getRotation()) % 180 != 0;
            int w = turned ? videoHeight : videoWidth;
            int h = turned ? videoWidth : videoHeight;
            // A 1080x1080 space with a 1920x1080 movie keeps width 1080 and sets height
            // 1080*1080/1920 = 607.
            if (width * h > height * w) {
                width = height * w / h;
            } else {
                height = width * h / w;
            }
        }
        setMeasuredDimension(width, height);
    }
}
