/*
 * Binds the three views of SelectedUsersActivity by resource id and clears them again. The
 * one-argument constructor searches the activity's decor view. findRequiredViewAsType throws,
 * naming the field, if a view is missing or has another type.
 */
package com.garbenor.gocom.activity.address_books;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gocom.zhixuntong.R;
import com.garbenor.view.SectionIndexerView;

public class SelectedUsersActivity_ViewBinding implements Unbinder {
  private SelectedUsersActivity target;

  @UiThread
  public SelectedUsersActivity_ViewBinding(SelectedUsersActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectedUsersActivity_ViewBinding(SelectedUsersActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv, "field 'mListView'", ListView.class);
    target.mSectionIndexerView = Utils.findRequiredViewAsType(source, R.id.si, "field 'mSectionIndexerView'", SectionIndexerView.class);
    target.mTextViewLetter = Utils.findRequiredViewAsType(source, R.id.tvLetter, "field 'mTextViewLetter'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectedUsersActivity target = this.target;
    // unbind may run only once; target is nulled, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mSectionIndexerView = null;
    target.mTextViewLetter = null;
  }
}
