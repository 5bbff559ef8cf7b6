/*
 * Fills GroupDetailActivity's @BindView fields from a view tree and clears them again. The
 * one-argument constructor uses the activity window's decor view as the source. The second
 * constructor looks up each id and casts the view to the field's type. unbind nulls the same
 * fields and refuses to run a second time.
 */
package com.garbenor.gocom.activity.address_books;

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
import com.garbenor.view.NoScrollGridView;

public class GroupDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; it also serves as the check for a repeated unbind.
   */
  private GroupDetailActivity target;

  @UiThread
  public GroupDetailActivity_ViewBinding(GroupDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupDetailActivity_ViewBinding(GroupDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type;
    // the quoted field name goes into that error.
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gridview_avatar, "field 'mGridView'", NoScrollGridView.class);
    target.senMsg = Utils.findRequiredViewAsType(source, R.id.msg_send, "field 'senMsg'", RelativeLayout.class);
    target.saveAddress = Utils.findRequiredViewAsType(source, R.id.save_address, "field 'saveAddress'", RelativeLayout.class);
    target.saveAddressIcon = Utils.findRequiredViewAsType(source, R.id.save_address_icon, "field 'saveAddressIcon'", ImageView.class);
    target.tvSaveAddress = Utils.findRequiredViewAsType(source, R.id.save_address_text, "field 'tvSaveAddress'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'tvName'", TextView.class);
    target.groupMemberSize = Utils.findRequiredViewAsType(source, R.id.member_size, "field 'groupMemberSize'", TextView.class);
    target.groupAvatar = Utils.findRequiredViewAsType(source, R.id.group_avatar, "field 'groupAvatar'", ImageView.class);
    target.more_group_members_lay = Utils.findRequiredViewAsType(source, R.id.more_group_members_lay, "field 'more_group_members_lay'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupDetailActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so this binding keeps no hold on the activity.
    this.target = null;

    target.mGridView = null;
    target.senMsg = null;
    target.saveAddress = null;
    target.saveAddressIcon = null;
    target.tvSaveAddress = null;
    target.tvName = null;
    target.groupMemberSize = null;
    target.groupAvatar = null;
    target.more_group_members_lay = null;
  }
}
