/*
 * Connects EnhancedSearchActivity's view fields to views found by id, forwards each text change in
 * etSearch to its onTextChanged, and routes clicks on ivClear and btnCancel to click. unbind nulls
 * the fields and removes the watcher and both click listeners, and throws if called twice.
 */
package com.garbenor.gocom.activity.message_center;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gocom.zhixuntong.R;

public class EnhancedSearchActivity_ViewBinding implements Unbinder {
  private EnhancedSearchActivity target;

  private View view2131296762;

  /**
   * Kept so unbind can remove this exact watcher instance from etSearch.
   */
  private TextWatcher view2131296762TextWatcher;

  private View view2131297239;

  private View view2131296431;

  @UiThread
  public EnhancedSearchActivity_ViewBinding(EnhancedSearchActivity target) {
    // Searches from the window's decor view, so the activity's content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnhancedSearchActivity_ViewBinding(final EnhancedSearchActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.etSearch, "field 'etSearch' and method 'onTextChanged'");
    target.etSearch = Utils.castView(view, R.id.etSearch, "field 'etSearch'", EditText.class);
    view2131296762 = view;
    // Only onTextChanged is forwarded, with the text and its start, before and count values
    // unchanged; the other two callbacks do nothing.
    view2131296762TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296762TextWatcher);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv, "field 'mListView'", ListView.class);
    // ivClear gets both a field and the shared click handler.
    view = Utils.findRequiredView(source, R.id.ivClear, "field 'ivClear' and method 'click'");
    target.ivClear = Utils.castView(view, R.id.ivClear, "field 'ivClear'", ImageView.class);
    view2131297239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.noResult = Utils.findRequiredViewAsType(source, R.id.tv_noResult, "field 'noResult'", TextView.class);
    target.mSearchNoResult = Utils.findRequiredViewAsType(source, R.id.ll_noResult, "field 'mSearchNoResult'", LinearLayout.class);
    target.llSearch = Utils.findRequiredViewAsType(source, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
    target.mListViewBG = Utils.findRequiredViewAsType(source, R.id.lv_bg, "field 'mListViewBG'", LinearLayout.class);
    // btnCancel has no field in the activity; only its click is bound, and the view is kept only
    // so its listener can be removed.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'click'");
    view2131296431 = view;
    // Debouncing suppresses rapid repeat taps before they reach click.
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
    EnhancedSearchActivity target = this.target;
    // target is nulled just after this check, which makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.mListView = null;
    target.ivClear = null;
    target.noResult = null;
    target.mSearchNoResult = null;
    target.llSearch = null;
    target.mListViewBG = null;

    ((TextView) view2131296762).removeTextChangedListener(view2131296762TextWatcher);
    view2131296762TextWatcher = null;
    view2131296762 = null;
    view2131297239.setOnClickListener(null);
    view2131297239 = null;
    view2131296431.setOnClickListener(null);
    view2131296431 = null;
  }
}
