/*
 * Gives each page a fixed start-up order. The soft-input mode is applied before the layout is
 * inflated. EventBus registration comes before initViewsAndEvents, so events posted while the
 * views are bound already reach the page. One progress dialog is built on first use and reused by
 * every showDialog and cancelDialog call; onDestroy dismisses it and takes the page off the
 * activity stack.
 */
package com.cydelix.core.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cydelix.tangmeeting.util.ActivityManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the module's pages that carry their own AppBar: onCreate sets the page's layout, joins
 * the EventBus when the page asks for it and then binds the views in initViewsAndEvents. The
 * page is in ActivityManager's stack while it lives.
 */
public abstract class BaseToolbarActivity extends Activity {

    private ProgressDialog progressDialog;

    protected abstract int getContentLayoutID();

    protected abstract void initViewsAndEvents();

    /**
     * True when the page has @Subscribe methods; the page unregisters itself in onDestroy.
     */
    protected boolean isBindEventBusHere() {
        return false;
    }

    /**
     * The soft-input state of the window (WindowManager.LayoutParams.SOFT_INPUT_STATE_*); 0 keeps
     * the system's default.
     */
    protected int getMode() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        // A mode of 0 skips the call, so the window keeps the soft-input setting from its theme.
        if (getMode() != 0) {
            getWindow().setSoftInputMode(getMode());
        }
        setContentView(getContentLayoutID());
        if (isBindEventBusHere()) {
            EventBus.getDefault().register(this);
        }
        initViewsAndEvents();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so a showing spinner does not outlive
        // the window it is attached to.
        cancelDialog();
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * A waiting spinner over the page until cancelDialog.
     */
    protected void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // A page that is already finishing gets no new dialog, and a second call while one is
        // showing does nothing.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    protected void cancelDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void hideInputMethodPanel() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Without a focused view, the decor view's token still names this window, so the
            // keyboard is hidden either way.
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
