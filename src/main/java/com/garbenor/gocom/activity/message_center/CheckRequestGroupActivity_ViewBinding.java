/*
 * Connects CheckRequestGroupActivity's annotated fields and click handler to its layout. The
 * constructor finds each view by id and casts it into the matching field. The avatar, Agree and
 * Disagree views get debounced listeners that forward to the activity's click method. The click
 * views are kept so unbind can detach their listeners and clear every field.
 */
package com.garbenor.gocom.activity.message_center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gocom.zhixuntong.R;

public class CheckRequestGroupActivity_ViewBinding implements Unbinder {
  private CheckRequestGroupActivity target;

  private View applyAvatarView;

  private View btnApprovedView;

  private View btnRejectView;

  @UiThread
  public CheckRequestGroupActivity_ViewBinding(CheckRequestGroupActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when binding happens.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckRequestGroupActivity_ViewBinding(final CheckRequestGroupActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, so each bound id must exist.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'applyAvatar' and method 'click'");
    target.applyAvatar = Utils.castView(view, R.id.avatar, "field 'applyAvatar'", ImageView.class);
    applyAvatarView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a double tap on Agree sends at most
    // one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.applyName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'applyName'", TextView.class);
    target.grpName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'grpName'", TextView.class);
    target.applyDetail = Utils.findRequiredViewAsType(source, R.id.apply_detail, "field 'applyDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAgree, "field 'btnApproved' and method 'click'");
    target.btnApproved = Utils.castView(view, R.id.btnAgree, "field 'btnApproved'", Button.class);
    btnApprovedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDisagree, "field 'btnReject' and method 'click'");
    target.btnReject = Utils.castView(view, R.id.btnDisagree, "field 'btnReject'", Button.class);
    btnRejectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckRequestGroupActivity target = this.target;
    // Clearing target first makes a second unbind call fail with this exception instead of
    // touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.applyAvatar = null;
    target.applyName = null;
    target.grpName = null;
    target.applyDetail = null;
    target.btnApproved = null;
    target.btnReject = null;

    // Listeners are removed before the view references are dropped, so the views no longer call
    // into the activity after unbinding.
    applyAvatarView.setOnClickListener(null);
    applyAvatarView = null;
    btnApprovedView.setOnClickListener(null);
    btnApprovedView = null;
    btnRejectView.setOnClickListener(null);
    btnRejectView = null;
  }
}
