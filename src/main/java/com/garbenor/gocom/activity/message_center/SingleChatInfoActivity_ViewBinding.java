/*
 * Connects SingleChatInfoActivity's @BindView fields to their views. The constructor finds each
 * view by id under a root view and assigns it, and unbind sets every field back to null.
 * ButterKnife.bind on the activity creates this object with the window's decor view as root.
 */
package com.garbenor.gocom.activity.message_center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gocom.zhixuntong.R;
import com.garbenor.view.SlideSwitch;

public class SingleChatInfoActivity_ViewBinding implements Unbinder {
  private SingleChatInfoActivity target;

  @UiThread
  public SingleChatInfoActivity_ViewBinding(SingleChatInfoActivity target) {
    // The decor view is the root of the whole window, so any view in the activity's layout can be
    // found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleChatInfoActivity_ViewBinding(SingleChatInfoActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view with this id is missing or has another type; the
    // description string names the field in that error.
    target.userInfo = Utils.findRequiredViewAsType(source, R.id.user_info, "field 'userInfo'", RelativeLayout.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'userAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'tvName'", TextView.class);
    target.addMember = Utils.findRequiredViewAsType(source, R.id.add_member, "field 'addMember'", RelativeLayout.class);
    target.clearChatRecord = Utils.findRequiredViewAsType(source, R.id.viewChatRecord, "field 'clearChatRecord'", RelativeLayout.class);
    target.topSwitchView = Utils.findRequiredViewAsType(source, R.id.topchatswichview, "field 'topSwitchView'", SlideSwitch.class);
    target.notifySwitchView = Utils.findRequiredViewAsType(source, R.id.msgnotifyswichview, "field 'notifySwitchView'", SlideSwitch.class);
    target.search_msg = Utils.findRequiredViewAsType(source, R.id.search_msg, "field 'search_msg'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleChatInfoActivity target = this.target;
    // A second unbind fails at once. target is cleared first, so the binding no longer holds the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userInfo = null;
    target.userAvatar = null;
    target.tvName = null;
    target.addMember = null;
    target.clearChatRecord = null;
    target.topSwitchView = null;
    target.notifySwitchView = null;
    target.search_msg = null;
  }
}
