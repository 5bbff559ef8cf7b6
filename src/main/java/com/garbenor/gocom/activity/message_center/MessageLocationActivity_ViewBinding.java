/*
 * Binds and clears MessageLocationActivity's list view for ButterKnife. The constructor finds
 * R.id.lv_msg in the window's decor view and stores it in mListView, and unbind nulls that field
 * and the target.
 */
package com.garbenor.gocom.activity.message_center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gocom.zhixuntong.R;
import com.garbenor.view.custom_listview.XListView;

public class MessageLocationActivity_ViewBinding implements Unbinder {
  private MessageLocationActivity target;

  @UiThread
  public MessageLocationActivity_ViewBinding(MessageLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageLocationActivity_ViewBinding(MessageLocationActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the view is missing or has the wrong type, naming the
    // field in its message.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_msg, "field 'mListView'", XListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageLocationActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
