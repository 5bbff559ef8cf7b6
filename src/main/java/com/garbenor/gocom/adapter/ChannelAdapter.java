/*
 * Binds channel search-result rows: a name, an avatar, and then, depending on the constructor's
 * content, key and count, a snippet of matched content with the search time, a match count line,
 * or a highlighted result. onSetViewHolder sets default visibilities, and onUpdateView overrides
 * them for each row. The fields sc, name and firstKey are overwritten on every bind, so they only
 * hold the last bound row's values.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.SearchChannel;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.utils.StringUitls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChannelAdapter extends AdbAdapter<SearchChannel> {

	protected SearchChannel sc;
	protected String mKey = "";
	protected String mResult = "";
	protected boolean mAvatarCanClick = false;
	protected boolean mShowResult = false;
	protected String mContent = "";
	protected String mResultKey = "";
	protected String name = "";
	protected String firstKey = "";
	protected long mSearchTime;
	protected int mCount;
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"MM月dd日 HH:mm", Locale.getDefault());
	public ChannelAdapter(Context context,String content,String key,long searchTime,int count) {
		super(context);
		mContent = content;
		mKey = key;
		mSearchTime = searchTime;
		mCount = count;
	}
	
	@Override
	protected void onUpdateView(ViewHolder vh, int position) {
		sc = (SearchChannel) getItem(position);
		name = sc.getName();
		// When a channel's name equals its id, the user name is loaded by that id instead.
		if (sc.getId().equals(name)) {
			name = GCUserBaseInfoProvider.getInstance().loadUserName(sc.getId());
		}
		vh.mTextViewName.setText(name);
		AvatarHttpPresenter presenter = new AvatarHttpPresenter();
		presenter.displayAvatarWithRefreshChannel(mContext, sc.getId(), vh.mImageViewAvatar, false);
		// Only the first space-separated word of the key is used to find and colour the match.
		if (!TextUtils.isEmpty(mKey) && mKey.contains(" ")) {
			firstKey = mKey.split(" ")[0];
		}else {
			firstKey = mKey;
		}
		if (!TextUtils.isEmpty(mContent)) {
			vh.mTextViewDepart.setVisibility(View.GONE);
			vh.mSearchContent.setVisibility(View.VISIBLE);
			// Case-insensitive search; when there is no match the index is -1 and the else branch
			// shows the content from its start.
			int index = mContent.toLowerCase().indexOf(firstKey.toLowerCase());
			String content;
			// For a match 10 or more characters in, the snippet starts at the match behind "...";
			// if 30 characters remain it is cut to 19 (the dots plus 16 characters) and "..." is
			// appended.
			if (index >= 10) {
				content = "..." + mContent.substring(index);
				if (mContent.substring(index).length()>19) {
					content = content.substring(0, 19) + "...";
				}
			}else {
				content = mContent;
				if (content.length()>19) {
					content = content.substring(0, 19) + "...";
				}
			}
			vh.mSearchContent.setText(Html.fromHtml(StringUitls.getColorText(firstKey, content)));
			vh.mViewInfo.setVisibility(View.GONE);
			vh.mViewSearchTime.setVisibility(View.VISIBLE);
			Date date = new Date(mSearchTime);
			vh.mViewSearchTime.setText(TIME_FORMAT.format(date));
			// Names longer than 11 characters are cut to 11 and followed by "...".
			if (name.length()>11) {
				name = name.substring(0, 11) + "...";
			}
			vh.mTextViewName.setText(name);
		}
		if (!TextUtils.isEmpty(mKey)) {
			vh.mTextViewName.setTextColor(mContext.getResources().getColor(R.color.search_black));
			vh.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			vh.mTextViewDepart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		// Highlights the name with mResultKey, falling back to mKey when mResultKey is empty.
		if (mAvatarCanClick && TextUtils.isEmpty(mKey)) {
			vh.mTextViewName.setText(Html.fromHtml(StringUitls
					.getColorText(TextUtils.isEmpty(mResultKey) ? mKey
							: mResultKey, name)));
		}
		// A positive count hides the department line and shows the count beside a line saying that
		// many records relate to the key.
		if (mCount > 0) {
			vh.mTextViewDepart.setVisibility(View.GONE);
			vh.mSearchCount.setVisibility(View.VISIBLE);
			vh.mSearchCount.setText(Integer.toString(mCount));
			String content = "条与\"" + mKey + "\"有关的记录";
			vh.mSearchContent.setVisibility(View.VISIBLE);
			vh.mSearchContent.setText(Html.fromHtml(StringUitls
					.getColorText(mKey, content)));
		}
		// The result view is shown whenever mShowResult is set, but its text is set only when
		// mResult is non-empty; that text is mResultKey coloured in itself.
		if (mShowResult) {
			vh.mSearchResult.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mResult)) {
				vh.mSearchResult.setText(Html.fromHtml(StringUitls.getColorText(
						mResultKey, mResultKey)));
			}
		}
	}
	
	@Override
	protected void onSetViewHolder(ViewHolder vh, View view) {
		super.onSetViewHolder(vh, view);
		vh.mTextViewDepart.setVisibility(View.VISIBLE);
		vh.mViewInfo.setVisibility(View.GONE);
	}
}
