/*
 * Connects SearchMessageActivity's view fields and handlers to the views of its window, and
 * detaches them again in unbind. The constructor finds each view by id, casts it to the field's
 * type, and attaches click listeners that forward to click, plus a TextWatcher that forwards to
 * onTextChanged. The views that received listeners are kept in fields so that unbind removes
 * exactly those listeners. unbind works once; a second call throws IllegalStateException.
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

public class SearchMessageActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; null once unbind has run.
   */
  private SearchMessageActivity target;

  private View backIconClickView;
  private View ivClearClickView;
  private View searchEditTextView;
  private TextWatcher searchEditTextWatcher;
  private View cancelTvClickView;

  @UiThread
  public SearchMessageActivity_ViewBinding(SearchMessageActivity target) {
    // Searches the whole window from the decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchMessageActivity_ViewBinding(final SearchMessageActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the layout has no view with this id; the text names the field and method for the
    // error message.
    view = Utils.findRequiredView(source, R.id.backIcon, "field 'backIcon' and method 'click'");
    target.backIcon = Utils.castView(view, R.id.backIcon, "field 'backIcon'", ImageView.class);
    backIconClickView = view;
    // Butter Knife's debouncing listener drops further clicks that arrive in the same frame as one
    // already handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivClear, "field 'ivClear' and method 'click'");
    target.ivClear = Utils.castView(view, R.id.ivClear, "field 'ivClear'", ImageView.class);
    ivClearClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.etSearch, "field 'searchEditText' and method 'onTextChanged'");
    target.searchEditText = Utils.castView(view, R.id.etSearch, "field 'searchEditText'", EditText.class);
    searchEditTextView = view;
    // Only onTextChanged is forwarded; the before and after callbacks do nothing.
    searchEditTextWatcher = new TextWatcher() {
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
    ((TextView) view).addTextChangedListener(searchEditTextWatcher);
    // The search icon gets no listener, so its view is not kept for unbind.
    target.searchIcon = Utils.findRequiredViewAsType(source, R.id.searchType_icon, "field 'searchIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'cancelTv' and method 'click'");
    target.cancelTv = Utils.castView(view, R.id.btnCancel, "field 'cancelTv'", TextView.class);
    cancelTvClickView = view;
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
    SearchMessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second unbind call fails at the check above.
    this.target = null;

    target.backIcon = null;
    target.ivClear = null;
    target.searchEditText = null;
    target.searchIcon = null;
    target.cancelTv = null;
    target.mSearchNoResult = null;
    target.noResult = null;
    target.mListView = null;

    // Removing the listeners means the views no longer reach the activity through them.
    backIconClickView.setOnClickListener(null);
    backIconClickView = null;
    ivClearClickView.setOnClickListener(null);
    ivClearClickView = null;
    ((TextView) searchEditTextView).removeTextChangedListener(searchEditTextWatcher);
    searchEditTextWatcher = null;
    searchEditTextView = null;
    cancelTvClickView.setOnClickListener(null);
    cancelTvClickView = null;
  }
}
