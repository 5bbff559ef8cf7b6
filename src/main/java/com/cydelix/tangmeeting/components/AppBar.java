/*
 * Builds a horizontal title bar in code from three single-line text views, added in order: the up
 * button, a title that takes the free width, and a right-hand text button hidden until
 * showRightText. The up button's click reads the action listener at click time, so a listener set
 * later still takes effect. The right button's text and its click listener are set separately.
 */
package com.cydelix.tangmeeting.components;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * The module's title bar: an up button on the left, the title, and an optional text button on the
 * right. Without an action listener the up button acts as the back key of its activity.
 */
public class AppBar extends LinearLayout {

    public interface AppBarActionListener {
        void onUpButtonClicked();
    }

    private TextView upButton;
    private TextView titleText;
    private TextView rightText;
    private AppBarActionListener actionListener;

    public AppBar(Context context) {
        this(context, null);
    }

    public AppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are given in dp and converted to pixels for the current screen; at density 2.0 the
        // 48 dp minimum height becomes 96 px and the 12 dp padding becomes 24 px.
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        setBackgroundColor(ContextCompat.getColor(context, R.color.gnet_appColorPrimary));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        upButton = newText(context, padding);
        upButton.setText(R.string.gnet_appbar_back);
        upButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener replaces the back behaviour entirely. With none, back is pressed only
                // when the view's context is itself an Activity; otherwise the click does nothing.
                if (actionListener != null) {
                    actionListener.onUpButtonClicked();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        addView(upButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleText = newText(context, padding);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Width 0 with weight 1 lets the title fill whatever the two side buttons leave.
        addView(titleText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        rightText = newText(context, padding);
        // Unlike GONE, INVISIBLE keeps the view's padding in the layout while it has no text.
        rightText.setVisibility(INVISIBLE);
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Common style for all three views: vertically centred, horizontal padding only, a fixed text
     * colour, 15 sp, one line.
     */
    private TextView newText(Context context, int padding) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(padding, 0, padding, 0);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setSingleLine(true);
        return text;
    }

    public void setAppBarActionListener(AppBarActionListener listener) {
        this.actionListener = listener;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void showRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    public void setRightBtnClickListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }
}
