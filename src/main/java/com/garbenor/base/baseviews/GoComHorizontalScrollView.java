/*
 * A horizontal scroll view that owns a single horizontal LinearLayout and scrolls it to bring a
 * chosen item into view. addItemView stores each item's index as a tag keyed by the item's own id.
 * onClicked(View) reads that tag back and centres the item on screen, while onClicked(int) scrolls
 * to index times item width. onScrollChanged records the current horizontal offset for getmLeftX.
 */
package com.garbenor.base.baseviews;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class GoComHorizontalScrollView extends HorizontalScrollView {


    private LinearLayout mShowLinear;
    private int mLeftX;
    private Context context;

    public GoComHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        mShowLinear=new LinearLayout(context);
        mShowLinear.setOrientation(LinearLayout.HORIZONTAL);
        // The strip wraps its content horizontally, so it can grow wider than the scroll view;
        // HorizontalScrollView allows only this one direct child.
        FrameLayout.LayoutParams mLayoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mShowLinear.setGravity(Gravity.CENTER_VERTICAL);
        addView(mShowLinear,mLayoutParams);
    }

    public LinearLayout getmShowLinear() {
        return mShowLinear;
    }



    public void onClicked(View view) {
        // Views that were not added through addItemView carry no index tag and are ignored.
        if(view.getTag(view.getId())!=null){
            int index = (int) view.getTag(view.getId());
            View item=mShowLinear.getChildAt(index);// 获取当前列表项对应的View
            int mViewWidth=item.getWidth();// 对应控件的宽度
            int mScreenWidth =getScreenWidth();// 屏幕宽度
            // The item's left edge minus half the screen width plus half the item width centres
            // the item. For example, an item at left 900 and width 200 on a 1080-pixel screen
            // gives 900 - (540 - 100) = 460. smoothScrollTo clamps a negative result to 0.
            int scrollX=item.getLeft()-(mScreenWidth/2-mViewWidth/2);// 最终移动的距离 view.getLeft()就是当前的列表项距离最左端的距离
            smoothScrollTo(scrollX,0);
        }

    }

    public  int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public void onClicked(int i) {
        View view=mShowLinear.getChildAt(i);
        int mViewWidth=view.getWidth();
        int mScreenWidth =getScreenWidth();
        // Assumes all items have equal width: index 3 with 150-pixel items scrolls to 450, which
        // puts that item at the left edge.
        int scrollX=i*mViewWidth;
        smoothScrollTo(scrollX,0);
    }

    public LinearLayout getLinear() {
        return mShowLinear;
    }

    public void  addItemView(View view,int i){
        // The index is stored under the view's own id as the tag key, so the view needs a resource
        // id. i should be the position the view takes in the strip.
        view.setTag(view.getId(),i);
        mShowLinear.addView(view);
    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mLeftX=l;
    }

    public int getmLeftX() {
        return mLeftX;
    }
}
