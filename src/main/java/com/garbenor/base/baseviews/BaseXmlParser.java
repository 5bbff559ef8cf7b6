/*
 * Keeps the Context given at construction and reaches the app's resources through it.
 */
package com.garbenor.base.baseviews;

import android.content.Context;

public class BaseXmlParser {

    private final Context mContext;

    public BaseXmlParser(Context context) {
        super();
        mContext = context;
    }

    public void parseXmlConfigration(){
        mContext.getResources();
    }
}
