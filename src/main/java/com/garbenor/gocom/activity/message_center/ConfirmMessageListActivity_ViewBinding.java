/*
 * Connects ConfirmMessageListActivity's view fields to views found by id under a root view, and
 * routes clicks on ll_unread, ll_read and btn_notify to its click method. The constructor does
 * every lookup at once. unbind nulls the fields and detaches the three click listeners, and can
 * run only once per binding.
 */
package com.garbenor.gocom.activity.message_center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gocom.zhixuntong.R;

public class ConfirmMessageListActivity_ViewBinding implements Unbinder {
  private ConfirmMessageListActivity target;

  /**
   * Kept only so unbind can remove the click listener from the ll_unread view; the two fields
   * below do the same for ll_read and btn_notify.
   */
  private View view2131297386;

  private View view2131297372;

  private View view2131296462;

  /**
   * Searches from the activity window's decor view, so the content view must already be set when
   * this runs.
   */
  @UiThread
  public ConfirmMessageListActivity_ViewBinding(ConfirmMessageListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequired call throws if the id is missing or the view has the wrong type, and the
   * message names the field. A layout change therefore fails at bind time rather than as a later
   * null.
   */
  @UiThread
  public ConfirmMessageListActivity_ViewBinding(final ConfirmMessageListActivity target,
      View source) {
    this.target = target;

    View view;
    target.shortContentText = Utils.findRequiredViewAsType(source, R.id.short_content, "field 'shortContentText'", TextView.class);
    target.longContentText = Utils.findRequiredViewAsType(source, R.id.long_content, "field 'longContentText'", TextView.class);
    target.scollView = Utils.findRequiredViewAsType(source, R.id.scollview, "field 'scollView'", ScrollView.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.time, "field 'timeText'", TextView.class);
    // Looked up once and used both for the unreadButton field and for the click listener.
    view = Utils.findRequiredView(source, R.id.ll_unread, "field 'unreadButton' and method 'click'");
    target.unreadButton = Utils.castView(view, R.id.ll_unread, "field 'unreadButton'", LinearLayout.class);
    view2131297386 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not run
    // click twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.unreadNumber = Utils.findRequiredViewAsType(source, R.id.unread_number, "field 'unreadNumber'", TextView.class);
    // Plain View lookups with no cast, since these lines are only shown or hidden.
    target.unreadLine = Utils.findRequiredView(source, R.id.unread_line, "field 'unreadLine'");
    view = Utils.findRequiredView(source, R.id.ll_read, "field 'readButton' and method 'click'");
    target.readButton = Utils.castView(view, R.id.ll_read, "field 'readButton'", LinearLayout.class);
    view2131297372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.readNumber = Utils.findRequiredViewAsType(source, R.id.read_number, "field 'readNumber'", TextView.class);
    target.readLine = Utils.findRequiredView(source, R.id.read_line, "field 'readLine'");
    view = Utils.findRequiredView(source, R.id.btn_notify, "field 'notifyButton' and method 'click'");
    target.notifyButton = Utils.castView(view, R.id.btn_notify, "field 'notifyButton'", Button.class);
    view2131296462 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.notifyLayout = Utils.findRequiredViewAsType(source, R.id.ll_notify, "field 'notifyLayout'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.llReadState = Utils.findRequiredViewAsType(source, R.id.ll_read_state, "field 'llReadState'", LinearLayout.class);
    target.tvReadState = Utils.findRequiredViewAsType(source, R.id.tv_read_state, "field 'tvReadState'", TextView.class);
    target.ivReadState = Utils.findRequiredViewAsType(source, R.id.iv_read_state, "field 'ivReadState'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmMessageListActivity target = this.target;
    // target is cleared by the first unbind, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shortContentText = null;
    target.longContentText = null;
    target.scollView = null;
    target.timeText = null;
    target.unreadButton = null;
    target.unreadNumber = null;
    target.unreadLine = null;
    target.readButton = null;
    target.readNumber = null;
    target.readLine = null;
    target.notifyButton = null;
    target.notifyLayout = null;
    target.mListView = null;
    target.llReadState = null;
    target.tvReadState = null;
    target.ivReadState = null;

    // Removing the listeners drops the reference to the activity that each anonymous listener
    // holds through target.
    view2131297386.setOnClickListener(null);
    view2131297386 = null;
    view2131297372.setOnClickListener(null);
    view2131297372 = null;
    view2131296462.setOnClickListener(null);
    view2131296462 = null;
  }
}
