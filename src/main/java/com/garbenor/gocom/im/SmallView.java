/*
 * Empty custom View that only passes its context and XML attributes to View.
 */
package com.garbenor.gocom.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SmallView extends View {
    public SmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView(){
        
    }
}
