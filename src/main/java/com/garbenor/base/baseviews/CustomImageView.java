/*
 * An ImageView with the three standard view constructors that hooks drawable state changes and
 * declares a callback type for a cancelled pressed state.
 */
package com.garbenor.base.baseviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

    private PressedStatedCanceledListener pressedListener;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public interface PressedStatedCanceledListener {
        void pressedStatedCanceled();
    }


    @Override
    protected void drawableStateChanged() {
        // The super call stays first so the platform still updates the view's drawables on every
        // state change.
        super.drawableStateChanged();
        int [] states = getDrawableState();
        for(int i:states){

        }
    }

}
