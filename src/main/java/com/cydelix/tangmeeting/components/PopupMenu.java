/*
 * Inflates its own layout into a full-size frame and routes every tap (the three items, the cancel
 * button and the mask) through one onClick to a listener. Closing is left to the listener: with a
 * listener set, no tap closes the menu by itself, while without one any tap just hides it. Item
 * texts and visibility are set one by one before show().
 */
package com.cydelix.tangmeeting.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

/**
 * A bottom sheet over a dimmed screen: a title, up to three items and a cancel button. It covers
 * its parent and stays hidden until show(). A tap on the mask counts as cancel.
 */
public class PopupMenu extends FrameLayout implements View.OnClickListener {

    public interface OnPopupMenuClickedListener {
        void onFirstItemClicked(View view);

        void onSecondItemClicked(View view);

        void onThirdItemClicked(View view);

        void onCancelClicked(View view);
    }

    private TextView title;
    private TextView item1;
    private TextView item2;
    private TextView item3;
    private View panel;
    private OnPopupMenuClickedListener listener;

    public PopupMenu(Context context) {
        this(context, null);
    }

    public PopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_popup_menu, this);
        panel = findViewById(R.id.gnet_popup_menu_panel);
        title = (TextView) findViewById(R.id.gnet_popup_menu_title);
        item1 = (TextView) findViewById(R.id.gnet_popup_menu_item1);
        item2 = (TextView) findViewById(R.id.gnet_popup_menu_item2);
        item3 = (TextView) findViewById(R.id.gnet_popup_menu_item3);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        findViewById(R.id.gnet_popup_menu_cancel).setOnClickListener(this);
        findViewById(R.id.gnet_popup_menu_mask).setOnClickListener(this);
        // Starts GONE, so the menu takes no space and catches no touches until show().
        setVisibility(GONE);
    }

    public void setOnPopupMenuClickedListener(OnPopupMenuClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            hide();
            return;
        }
        int id = v.getId();
        if (id == R.id.gnet_popup_menu_item1) {
            listener.onFirstItemClicked(v);
        } else if (id == R.id.gnet_popup_menu_item2) {
            listener.onSecondItemClicked(v);
        } else if (id == R.id.gnet_popup_menu_item3) {
            listener.onThirdItemClicked(v);
        } else {
            // Anything else, whether the cancel button or the mask, ends here, so both report
            // onCancelClicked with the view that was tapped.
            listener.onCancelClicked(v);
        }
    }

    public void show() {
        // bringToFront puts the menu above its siblings so that the mask covers them.
        bringToFront();
        setVisibility(VISIBLE);
        // The panel starts one menu-height below its place, taken from the last layout, and slides
        // up to 0 over 200 ms.
        panel.setTranslationY(getHeight());
        panel.animate().translationY(0).setDuration(200).start();
    }

    public void hide() {
        // Closes at once without a slide-down.
        setVisibility(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void setMenuTitleText(String text) {
        title.setText(text);
    }

    /**
     * GONE also removes the title's space, and nothing here shows it again.
     */
    public void hideTitle() {
        title.setVisibility(GONE);
    }

    public void setMenuItem1Text(String text) {
        item1.setText(text);
    }

    public void setMenuItem2Text(String text) {
        item2.setText(text);
    }

    public void setMenuItem3Text(String text) {
        item3.setText(text);
    }

    /**
     * Item toggles use GONE, so a hidden item frees its row.
     */
    public void showMenuFirstItem() {
        item1.setVisibility(VISIBLE);
    }

    public void hideMenuFirstItem() {
        item1.setVisibility(GONE);
    }

    public void showMenuSecondtem() {
        item2.setVisibility(VISIBLE);
    }

    public void hideMenuSecondItem() {
        item2.setVisibility(GONE);
    }

    public void showMenuThirdItem() {
        item3.setVisibility(VISIBLE);
    }
}
