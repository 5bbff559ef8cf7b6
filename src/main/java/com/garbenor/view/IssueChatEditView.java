/*
 * Editor bar for posting an issue. It builds a range label, an expression button, a photo button
 * and an expression picker, which is registered with the base class as a pull-up panel. Clicks are
 * passed by view id to an OnIssueEditListener, which also supplies the EditText through onInitEd
 * each time one is needed, so the listener must be set before the expression button, the
 * expression grid or the input-method methods are used. Picking an expression inserts an image
 * span at the cursor. Showing the soft keyboard and showing a pull-up panel each hide the other,
 * with short delayed runnables for the timing.
 */
package com.garbenor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.utils.RecordViewHelper;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;

import java.util.List;

public class IssueChatEditView extends BaseEditView implements View.OnClickListener,
		View.OnFocusChangeListener, RecordViewHelper.OnRecordListener,
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Each page holds 23 expressions plus an appended delete cell, so a page fills 24 cells, which
	 * is three full rows of the eight-column grid.
	 */
	private final static int EXPRESSION_ONEPAGE_COUNT = 23;

	/**
	 * Static, so its value is shared by every instance; onClick sets it true when the expression
	 * panel opens from the button and false when the button closes it.
	 */
	public static boolean ifShowExpression = false;

	/**
	 * onSendPlugin gets the id of the clicked view, and onSendPluginCheck gets a checked state.
	 * onInitEd is called fresh before each edit or focus change rather than cached once, so it may
	 * return a different EditText over time.
	 */
	public static interface OnIssueEditListener {
		public void onSendPlugin(int id);

		public void onSendPluginCheck(int id, boolean isChecked);

		public EditText onInitEd();

	}

	/**
	 * Used as a set of ids registered by addSendPlugin: key and value are the same id, a repeated
	 * put just overwrites, and onClick only tests membership with indexOfKey.
	 */
	private SparseIntArray mMapSendPluginViewIds = new SparseIntArray();

	private ImageButton btnExpression, btnAddPhoto;

	private View mViewExpressionSet;
	private ViewPager mViewPagerExpression;
	private PageIndicator mPageIndicatorExpression;
	private PopupWindow popupWindow;
	private TextView rangeTv;
	private CheckBox shareCb;
	protected View v;
	private OnIssueEditListener mIssueOnEditListner;

	private Context mContext;

	private EditText et = null;

	/**
	 * Posted 200 ms after showInputMethod starts hiding a visible pull-up panel, so the keyboard
	 * is requested only after that hide has begun.
	 */
	private Runnable mRunnableDelayShowInputMethod = new Runnable() {

		@Override
		public void run() {
			et = mIssueOnEditListner.onInitEd();
			et.setFocusableInTouchMode(true);
			et.requestFocus();
			mInputMethodManager.showSoftInput(et, 0);
		}
	};

	/**
	 * Posted 100 ms after hideInputMethod. Until it runs, mInputMethodVisible stays true, so a
	 * showPullUpview call in that window takes the branch that hides the input method again.
	 */
	private Runnable mRunnableDelaySetInputMethodVisible = new Runnable() {

		@Override
		public void run() {
			mInputMethodVisible = false;
		}
	};

	public IssueChatEditView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public IssueChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private String rangeText;

	public void setRangeText(String rangeText) {
		this.rangeText = rangeText;
		// init assigns rangeTv after setView has run, so this guard covers a call made before that
		// lookup.
		if (rangeTv != null) {
			rangeTv.setText("范围:" + rangeText);
		}
	}

	/**
	 * 加载编辑栏布局，可在子类中重写。
	 */
	public void setView() {
		// init looks up tv_range, check_share, btnExpression, btnAddPhoto, viewExpressionSet,
		// vpExpression and pageIndicator inside v, so an override must assign v a layout that
		// contains all of them.
		v = LayoutInflater.from(getContext()).inflate(R.layout.issuechatedit,
				null);
	}

	/**
	 * The id must belong to a view reachable through findViewById on this view, or the listener
	 * call fails. Its clicks reach onClick, which reports the registered id to the listener.
	 */
	public void addSendPlugin(int id) {
		mMapSendPluginViewIds.put(id, id);
		findViewById(id).setOnClickListener(this);
	}

	/**
	 * setView must run first because every lookup reads v. addView comes before
	 * initExpressionView, which registers the picker with the base class and then hides it.
	 */
	private void init() {
		setView();
		rangeTv = (TextView) v.findViewById(R.id.tv_range);
		shareCb = (CheckBox) v.findViewById(R.id.check_share);
		shareCb.setVisibility(View.GONE);
		rangeTv.setVisibility(View.VISIBLE);
		rangeTv.setOnClickListener(this);

		btnExpression = (ImageButton) v.findViewById(R.id.btnExpression);
		btnAddPhoto = (ImageButton) v.findViewById(R.id.btnAddPhoto);

		mViewExpressionSet = (View) v.findViewById(R.id.viewExpressionSet);

		mViewPagerExpression = (ViewPager) v.findViewById(R.id.vpExpression);

		mPageIndicatorExpression = (PageIndicator) v
				.findViewById(R.id.pageIndicator);

		btnExpression.setOnClickListener(this);

		btnAddPhoto.setOnClickListener(this);

		addView(v);

		initExpressionView();

	}

	/**
	 * 根据保存的发布范围设置显示文本
	 */
	public void setRangeText() {
		// The stored range is read per local user, from the "rangetext" keys with "" as the
		// default, and split on the literal "|||". For example, "A|||B|||C" becomes the label
		// "范围:A,B,C".
		List<String> list = StringUitls.getListFromString(
				(String) SharedPreferenceManager.getSPValue(
						GCApplication.getLocalUser() + "rangetext_encrypt",
						GCApplication.getLocalUser() + "rangetext", ""),
				"\\|\\|\\|");
		boolean ifAppend = false;
		StringBuilder builder = new StringBuilder();
		// Three cases. Previous screen is "GroupChatActivity" and a range is stored: show the
		// joined or single entry, with no else, so an empty list leaves the label as it was. Any
		// other non-empty source value: same, but an empty list shows the prompt. No source
		// stored: same as the previous case.
		if (!TextUtils.isEmpty((String) SharedPreferenceManager.getSPValue(
				GCApplication.getLocalUser() + "iffromgroup_encrypt",
				GCApplication.getLocalUser() + "iffromgroup", ""))) {
			if (SharedPreferenceManager
					.getSPValue(
							GCApplication.getLocalUser() + "iffromgroup_encrypt",
							GCApplication.getLocalUser() + "iffromgroup", "")
					.equals("GroupChatActivity")
					&& !TextUtils.isEmpty((String) SharedPreferenceManager
							.getSPValue(GCApplication.getLocalUser()
									+ "rangetext_encrypt",
									GCApplication.getLocalUser() + "rangetext",
									""))) {
				// The ifAppend flag puts a comma before every entry except the first.
				if (list != null && list.size() > 1) {
					for (String temp : list) {
						if (!ifAppend) {
							ifAppend = true;
							builder.append(temp);
						} else {
							builder.append(",");
							builder.append(temp);
						}
					}
					rangeTv.setText("范围:" + builder.toString());
				} else if (list.size() > 0 && list.size() <= 1) {
					rangeTv.setText("范围:" + list.get(0));
				}
			} else {
				if (list != null && list.size() > 1) {
					for (String temp : list) {
						if (!ifAppend) {
							ifAppend = true;
							builder.append(temp);
						} else {
							builder.append(",");
							builder.append(temp);
						}
					}
					rangeTv.setText("范围:" + builder.toString());
				} else if (list.size() > 0 && list.size() <= 1) {
					rangeTv.setText("范围:" + list.get(0));
				} else {
					rangeTv.setText("范围:请选择发布范围");
				}
			}
		} else {
			if (list != null && list.size() > 1) {
				for (String temp : list) {
					if (!ifAppend) {
						ifAppend = true;
						builder.append(temp);
					} else {
						builder.append(",");
						builder.append(temp);
					}
				}
				rangeTv.setText("范围:" + builder.toString());
			} else if (list.size() > 0 && list.size() <= 1) {
				rangeTv.setText("范围:" + list.get(0));
			} else {
				rangeTv.setText("范围:请选择发布范围");
			}
		}
	}

	/**
	 * 更新范围
	 */
	public void updateTextRange() {
		// Reads the same preference keys and applies the same three-case rules as the no-argument
		// setRangeText to the label.
		List<String> list = StringUitls.getListFromString(
				(String) SharedPreferenceManager.getSPValue(
						GCApplication.getLocalUser() + "rangetext_encrypt",
						GCApplication.getLocalUser() + "rangetext", ""),
				"\\|\\|\\|");
		boolean ifAppend = false;
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty((String) SharedPreferenceManager.getSPValue(
				GCApplication.getLocalUser() + "iffromgroup_encrypt",
				GCApplication.getLocalUser() + "iffromgroup", "") )) {
			if ((((String) SharedPreferenceManager.getSPValue(
					GCApplication.getLocalUser() + "iffromgroup_encrypt",
					GCApplication.getLocalUser() + "iffromgroup", ""))
					.equals("GroupChatActivity"))
					&& !TextUtils.isEmpty((String) SharedPreferenceManager.getSPValue(GCApplication.getLocalUser()
									+ "rangetext_encrypt",
									GCApplication.getLocalUser()
											+ "rangetext", ""))) {
				if (list != null && list.size() > 1) {
					for (String temp : list) {
						if (!ifAppend) {
							ifAppend = true;
							builder.append(temp);
						} else {
							builder.append(",");
							builder.append(temp);
						}
					}
					rangeTv.setText("范围:" + builder.toString());
				} else if (list.size() > 0 && list.size() <= 1) {
					rangeTv.setText("范围:" + list.get(0));
				}
			} else {
				if (list != null && list.size() > 1) {
					for (String temp : list) {
						if (!ifAppend) {
							ifAppend = true;
							builder.append(temp);
						} else {
							builder.append(",");
							builder.append(temp);
						}
					}
					rangeTv.setText("范围:" + builder.toString());
				} else if (list.size() > 0 && list.size() <= 1) {
					rangeTv.setText("范围:" + list.get(0));
				} else {
					rangeTv.setText("范围:请选择发布范围");
				}
			}
		} else {
			if (list != null && list.size() > 1) {
				for (String temp : list) {
					if (!ifAppend) {
						ifAppend = true;
						builder.append(temp);
					} else {
						builder.append(",");
						builder.append(temp);
					}
				}
				rangeTv.setText("范围:" + builder.toString());
			} else if (list.size() > 0 && list.size() <= 1) {
				rangeTv.setText("范围:" + list.get(0));
			} else {
				rangeTv.setText("范围:请选择发布范围");
			}
		}
	}

	private void initExpressionView() {
		addPullUpView(mViewExpressionSet);
		mViewPagerExpression.setOnPageChangeListener(this);
		ExpressionPagerAdapter adapter = new ExpressionPagerAdapter();
		int[] ids = getExpressionResIds();
		// Ceiling division. For example, 100 ids give 100 / 23 = 4 with remainder 8, so 5 pages,
		// and the last page shows 8 expressions plus delete.
		int pageCount = ids.length / EXPRESSION_ONEPAGE_COUNT;
		if (ids.length % EXPRESSION_ONEPAGE_COUNT > 0) {
			pageCount++;
		}
		adapter.setPageCount(pageCount);
		mPageIndicatorExpression.setSelectColor(0xFF6F8536);
		mPageIndicatorExpression.setNormalColor(0xFFAFAFAF);
		mPageIndicatorExpression.setPageCount(pageCount, -1);
		mPageIndicatorExpression.setPageCurrent(0);
		mViewPagerExpression.setAdapter(adapter);
		// The picker starts hidden and appears only through showPullUpview.
		hidePullUpView(mViewExpressionSet, false);
	}

	protected int[] getExpressionResIds() {
		return ExpressionCoding.getExpressionResIds();
	}

	/**
	 * Each page is a GridView that is built once and reused. Its image adapter is stored as the
	 * view tag, so a reused grid's adapter can be cleared and refilled for the requested page.
	 */
	private class ExpressionPagerAdapter extends CommonPagerAdapter {

		@Override
		protected View getView(View contentView, int position) {
			ExpressionImageAdapter imageAdapter;
			if (contentView == null) {
				Context context = IssueChatEditView.this.getContext();
				GridView gv = new GridView(context);
				gv.setColumnWidth(SystemUtils.dipToPixel(context, 32));
				gv.setNumColumns(8);
				gv.setVerticalSpacing(SystemUtils.dipToPixel(context, 10));
				gv.setCacheColorHint(0x00000000);
				gv.setSelector(new ColorDrawable(0x00000000));
				gv.setStretchMode(GridView.STRETCH_SPACING);
				int padding = SystemUtils.dipToPixel(context, 10);
				gv.setPadding(padding, padding, padding, 0);
				imageAdapter = new ExpressionImageAdapter(context);
				gv.setAdapter(imageAdapter);
				// Taps on any page's grid go to this view's onItemClick.
				gv.setOnItemClickListener(IssueChatEditView.this);
				gv.setTag(imageAdapter);
				contentView = gv;
			} else {
				imageAdapter = (ExpressionImageAdapter) contentView.getTag();
			}
			int[] ids = IssueChatEditView.this.getExpressionResIds();
			// The slice is clamped to the id array. With 100 ids, page 4 gives start 92 and end
			// 115, which is cut back to 100.
			int start = position * EXPRESSION_ONEPAGE_COUNT;
			int end = start + EXPRESSION_ONEPAGE_COUNT;
			if (end > ids.length) {
				end = ids.length;
			}
			imageAdapter.clear();
			for (int i = start; i < end; i++) {
				imageAdapter.addItem(ids[i]);
			}
			// 每页末尾追加删除按钮
			imageAdapter.addItem(0);
			return contentView;
		}

	}

	/**
	 * Draws each item as a 32 dp square ImageView, showing the delete drawable for the 0 sentinel
	 * and the item's own resource otherwise.
	 */
	private static class ExpressionImageAdapter extends
			SetBaseAdapter<Integer> {

		private Context mContext;

		public ExpressionImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				int padding = SystemUtils.dipToPixel(mContext, 32);
				ImageView iv = new ImageView(mContext);
				iv.setLayoutParams(new AbsListView.LayoutParams(padding, padding));
				convertView = iv;
			}
			Integer id = (Integer) getItem(position);
			ImageView iv = (ImageView) convertView;
			if (id.intValue() == 0) {
				iv.setImageResource(R.drawable.emotion_del);
			} else {
				iv.setImageResource(id);
			}
			return iv;
		}

	}

	public void setOnIssueEditListener(OnIssueEditListener listener) {
		mIssueOnEditListner = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are boxed Integer resource ids, and the resId == 0 test below unboxes them.
		Integer resId = (Integer) parent.getItemAtPosition(position);
		et = mIssueOnEditListner.onInitEd();
		int start = et.getSelectionStart();
		Editable editable = et.getEditableText();
		// Delete acts only when the cursor is past position 0. If an image span ends exactly at
		// the cursor, its whole coding text is removed. For example, with a span over 2..9 and the
		// cursor at 9, chars 2..9 go. Otherwise one char before the cursor is removed.
		if (resId == 0) {
			if (start > 0) {
				Object[] spans = editable.getSpans(0, et.length(),
						ImageSpan.class);
				boolean deleted = false;
				for (Object span : spans) {
					int spanStart = editable.getSpanStart(span);
					int spanEnd = editable.getSpanEnd(span);
					if (spanEnd == start) {
						editable.delete(spanStart, spanEnd);
						deleted = true;
						break;
					}
				}
				if (!deleted) {
					editable.delete(start - 1, start);
				}
			}
		} else {
			try {
				// The inserted text is the expression's coding string, with an ImageSpan over all
				// of it, so the stored text keeps the code while the field shows the image.
				// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
				SpannableStringBuilder builder = new SpannableStringBuilder(
						ExpressionCoding.getCodingByResId(resId));
				Drawable d = getResources().getDrawable(resId);
				// The image is drawn at 60% of its intrinsic size; a 60 px drawable becomes 36 px.
				d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.6),
						(int) (d.getIntrinsicHeight() * 0.6));
				ImageSpan span = new ImageSpan(d);
				builder.setSpan(span, 0, builder.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				editable.insert(start, builder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int page) {
		// Keeps the dot indicator on the page the pager has settled on.
		mPageIndicatorExpression.setPageCurrent(page);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The expression button toggles: if the panel is open it closes and the keyboard returns;
		// otherwise showPullUpview opens it (hiding the keyboard if needed) while the field keeps
		// focus, so the cursor stays where expressions are inserted.
		case R.id.btnExpression:
			et = mIssueOnEditListner.onInitEd();
			if (isPullUpViewVisible(mViewExpressionSet)) {
				hidePullUpView(mViewExpressionSet, true);
				ifShowExpression = false;
				showInputMethod();
			} else {
				showPullUpview(mViewExpressionSet);
				ifShowExpression = true;
				et.setFocusableInTouchMode(true);
				et.requestFocus();
			}
			break;
		case R.id.btnAddPhoto:
			if (mIssueOnEditListner != null) {
				mIssueOnEditListner.onSendPlugin(R.id.btnAddPhoto);
			}
			break;
		case R.id.tv_range:
			if (mIssueOnEditListner != null) {
				mIssueOnEditListner.onSendPlugin(R.id.tv_range);
			}
			break;
		// Any other click is forwarded only if its id was registered through addSendPlugin; other
		// ids are ignored.
		default:
			if (mIssueOnEditListner != null
					&& mMapSendPluginViewIds.indexOfKey(v.getId()) >= 0) {
				mIssueOnEditListner.onSendPlugin(v.getId());
			}
			break;
		}
	}

	/**
	 * Recording and focus callbacks are accepted but have no effect in this view.
	 */
	@Override
	public void onRecordStarted() {

	}

	@Override
	public void onRecordEnded(String filePath) {

	}

	@Override
	public void onRecordFailed(boolean tooShort) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	@Override
	public void showInputMethod() {
		// The flag is set before any panel hides, so showPullUpview sees the keyboard as visible
		// even during the 200 ms delay.
		mInputMethodVisible = true;
		et = mIssueOnEditListner.onInitEd();
		boolean showed = false;
		// Only the first visible panel is hidden, and in that case the keyboard is requested later
		// by the delayed runnable instead of immediately.
		for (PullUpViewWrapper wrapper : mListPullUpViewWrapper) {
			if (wrapper.mVisible) {
				wrapper.hide(true);
				postDelayed(mRunnableDelayShowInputMethod, 200);
				showed = true;
				break;
			}
		}
		if (!showed) {
			et.setFocusableInTouchMode(true);
			et.requestFocus();
			mInputMethodManager.showSoftInput(et, 0);
		}
	}

	@Override
	public void hideInputMethod() {
		et = mIssueOnEditListner.onInitEd();
		// With focusable-in-touch-mode off, tapping the field does not refocus it until
		// showInputMethod or the expression button turns it back on.
		et.setFocusableInTouchMode(false);
		et.clearFocus();
		// The hide request is only sent while the input method manager reports itself active.
		if (mInputMethodManager.isActive()) {
			mInputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
		postDelayed(mRunnableDelaySetInputMethodVisible, 100);
	}

	@Override
	public void showPullUpview(View view) {
		// While the keyboard counts as visible, it is hidden first and the panel is shown with
		// true. Otherwise, other visible panels are hidden and the target is shown with true only
		// if something was hidden. findWrapper returns null for a view never registered, and then
		// nothing is shown.
		if (mInputMethodVisible) {
			hideInputMethod();
			PullUpViewWrapper wrapper = findWrapper(view);
			if (wrapper != null) {
				wrapper.show(true);
			}
		} else {
			boolean hidedAnother = false;
			for (PullUpViewWrapper wrapper : mListPullUpViewWrapper) {
				if (wrapper.mVisible && wrapper.mView != view) {
					wrapper.hide(true);
					hidedAnother = true;
				}
			}
			PullUpViewWrapper wrapper = findWrapper(view);
			if (wrapper != null) {
				wrapper.show(hidedAnother);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reports every checked change under the check_share id, whichever button raised it.
		if (mIssueOnEditListner != null) {
			mIssueOnEditListner.onSendPluginCheck(R.id.check_share, isChecked);
		}
	}
}
