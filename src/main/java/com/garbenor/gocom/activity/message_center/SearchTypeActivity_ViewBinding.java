/*
 * Binds SearchTypeActivity's views by id: it fills the activity's fields, sends clicks on
 * backIcon, ivClear and btnCancel to the activity's click method, and sends text changes in
 * etSearch to its onTextChanged method. The constructor keeps each view that has a listener and
 * the text watcher in its own fields, which lets unbind detach exactly those listeners later.
 * unbind clears the activity fields, removes the listeners and drops the target, so it must be
 * called only once per binding.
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

public class SearchTypeActivity_ViewBinding implements Unbinder {
  private SearchTypeActivity target;

  private View backIconView;
  private View ivClearView;
  private View searchEditTextView;
  private TextWatcher searchEditTextWatcher;
  private View cancelTvView;

  @UiThread
  public SearchTypeActivity_ViewBinding(SearchTypeActivity target) {
    // Uses the window's decor view as the search root, so the activity must call setContentView
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchTypeActivity_ViewBinding(final SearchTypeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if backIcon is missing from the layout, and its message names both
    // the field and the click method that depend on it.
    view = Utils.findRequiredView(source, R.id.backIcon, "field 'backIcon' and method 'click'");
    target.backIcon = Utils.castView(view, R.id.backIcon, "field 'backIcon'", ImageView.class);
    backIconView = view;
    // DebouncingOnClickListener ignores rapid repeat taps and passes each accepted tap on to
    // target.click. All three clickable views share that one handler, so click must branch on the
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClear, "field 'ivClear' and method 'click'");
    target.ivClear = Utils.castView(view, R.id.ivClear, "field 'ivClear'", ImageView.class);
    ivClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.etSearch, "field 'searchEditText' and method 'onTextChanged'");
    target.searchEditText = Utils.castView(view, R.id.etSearch, "field 'searchEditText'", EditText.class);
    searchEditTextView = view;
    // Only onTextChanged is forwarded, with all four arguments. The before and after callbacks are
    // left empty, so the activity learns of edits only through that one method.
    searchEditTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(searchEditTextWatcher);
    target.searchIcon = Utils.findRequiredViewAsType(source, R.id.searchType_icon, "field 'searchIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'cancelTv' and method 'click'");
    target.cancelTv = Utils.castView(view, R.id.btnCancel, "field 'cancelTv'", TextView.class);
    cancelTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.mSearchNoResult = Utils.findRequiredViewAsType(source, R.id.ll_noResult, "field 'mSearchNoResult'", LinearLayout.class);
    target.noResult = Utils.findRequiredViewAsType(source, R.id.tv_noResult, "field 'noResult'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchTypeActivity target = this.target;
    // A second unbind finds target already null and throws, because the listener fields below are
    // set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backIcon = null;
    target.ivClear = null;
    target.searchEditText = null;
    target.searchIcon = null;
    target.cancelTv = null;
    target.mSearchNoResult = null;
    target.noResult = null;
    target.mListView = null;

    // Listeners are detached here so the views stop calling back into the activity once the
    // binding is released.
    backIconView.setOnClickListener(null);
    backIconView = null;
    ivClearView.setOnClickListener(null);
    ivClearView = null;
    ((TextView) searchEditTextView).removeTextChangedListener(searchEditTextWatcher);
    searchEditTextWatcher = null;
    searchEditTextView = null;
    cancelTvView.setOnClickListener(null);
    cancelTvView = null;
  }
}
