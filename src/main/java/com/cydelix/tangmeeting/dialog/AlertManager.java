/*
 * Keeps one queued dialog showing at a time. showDialog and check add items to a FIFO queue, and
 * showNext shows the head whenever current is null. A detach listener on the shown dialog clears
 * current and moves on when that dialog closes. Auto-dismiss timers run on a main-thread handler,
 * and clear() cancels them together with everything waiting.
 */
package com.cydelix.tangmeeting.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cydelix.TangSdkApp;
import com.cydelix.net.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows the meeting's alerts one after the other: a queued dialog waits until the one before it is
 * gone. Dialogs added with addDialog are held back until check() (after the entry animation). A
 * positive duration closes a dialog by itself after that many milliseconds.
 */
public class AlertManager {
    private static final String TAG = "AlertManager";
    private static AlertManager instance;

    /**
     * Bound to the main looper, so auto-dismiss timers run on the UI thread whichever thread
     * scheduled them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Item> queue = new LinkedList<>();
    private final List<Item> held = new ArrayList<>();
    private Item current;
    private Toast toast;

    private static class Item {
        final Dialog dialog;
        final long duration;

        Item(Dialog dialog, long duration) {
            this.dialog = dialog;
            this.duration = duration;
        }
    }

    public static synchronized AlertManager getInstance() {
        if (instance == null) {
            instance = new AlertManager();
        }
        return instance;
    }

    public void showToast(String message) {
        makeToast(message, Toast.LENGTH_LONG);
    }

    public void showToastShort(String message) {
        makeToast(message, Toast.LENGTH_SHORT);
    }

    public void clearToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private void makeToast(String message, int length) {
        // Cancelling first keeps at most one toast from this manager on screen.
        clearToast();
        toast = Toast.makeText(TangSdkApp.getAppContext(), message, length);
        toast.show();
    }

    /**
     * Queues the dialog; it shows as soon as no other queued dialog is up.
     */
    public void showDialog(Dialog dialog, long duration) {
        queue.add(new Item(dialog, duration));
        showNext();
    }

    /**
     * Holds the dialog back until check().
     */
    public void addDialog(Dialog dialog, long duration) {
        held.add(new Item(dialog, duration));
    }

    /**
     * Shows the dialog now, beside whatever the queue shows.
     */
    public void showDialogImmediately(Dialog dialog, long duration) {
        // Not made current and given no detach listener, so this dialog neither blocks the queue
        // nor advances it when it closes.
        show(new Item(dialog, duration), false);
    }

    /**
     * Releases the held dialogs into the queue.
     */
    public void check() {
        queue.addAll(held);
        held.clear();
        showNext();
    }

    /**
     * Drops every waiting dialog and closes the one showing.
     */
    public void clear() {
        held.clear();
        queue.clear();
        // Removes the pending auto-dismiss timers of every dialog, including those shown
        // immediately.
        handler.removeCallbacksAndMessages(null);
        // The queue is already empty, so whatever the detach listener sees when this dialog goes,
        // it has nothing left to show.
        if (current != null && current.dialog.isShowing()) {
            current.dialog.dismiss();
        }
        current = null;
        clearToast();
    }

    private void showNext() {
        // Items that fail to show are dropped and the loop tries the next one, so one dead
        // activity does not stall the queue.
        while (current == null && !queue.isEmpty()) {
            Item item = queue.poll();
            if (show(item, true)) {
                current = item;
            }
        }
    }

    private boolean show(final Item item, final boolean queued) {
        Activity activity = activityOf(item.dialog.getContext());
        // A dialog needs a live activity window; one built on the application context, or on a
        // finishing activity, is dropped.
        if (activity == null || activity.isFinishing()) {
            LogUtil.i(TAG, "dialog dropped, its activity is gone");
            return false;
        }
        try {
            item.dialog.show();
        } catch (WindowManager.BadTokenException e) {
            LogUtil.e(TAG, "dialog dropped: " + e.getMessage());
            return false;
        }
        if (queued) {
            item.dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    // Skips a dialog that is no longer current, e.g. after clear().
                    if (current == item) {
                        current = null;
                        showNext();
                    }
                }
            });
        }
        // A duration of 0 or less leaves the dialog up until something else closes it. For a
        // queued dialog, the timed dismiss leads to the detach above and so to the next dialog.
        if (item.duration > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (item.dialog.isShowing()) {
                        item.dialog.dismiss();
                    }
                }
            }, item.duration);
        }
        return true;
    }

    private static Activity activityOf(Context context) {
        // Walks down the wrapper chain until an Activity appears; a chain that ends in a plain
        // Context, such as the application's, yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
