/*
 * Renders group rows for search screens. showSearchContent sets state shared by every row: content
 * text, key, time, record count, divider flag and a member list. onUpdateView uses that state to
 * pick the secondary line: the content with its time, a matching member's name, a count of related
 * records, or the group's head count. Each row's avatar is loaded through AvatarHttpPresenter, and
 * the name is trimmed around the key with the key highlighted.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.improtocol.Group;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.utils.StringUitls;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdbGroupAdapter extends AdbAdapter<Group> {

	public AdbGroupAdapter(Context mContext) {
		super(mContext);
	}

	protected String mKey = "";
	protected String mContent;
	protected long mSearchTime;
	protected int mCount;
	protected boolean mIsShowLine = true;
	protected List<User> members;

	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.getDefault());

	/**
	 * 设置搜索详情信息
	 * 
	 * @param content
	 * @param key
	 * @param searchTime
	 * @param count
	 * @param IsShowLine
	 * @param users
	 */
	public void showSearchContent(String content, String key, long searchTime,
			int count, boolean IsShowLine, List<User> users) {
		// Does not call notifyDataSetChanged; the new values reach rows on their next bind.
		mContent = content;
		mKey = key;
		mSearchTime = searchTime;
		mCount = count;
		mIsShowLine = IsShowLine;
		members = users;
	}

	protected String firstKey = "";
	/**
	 * Only recomputed when the key contains a space; for other keys it keeps the value left by an
	 * earlier bind.
	 */
	private boolean isContainsAllWords = false;

	@Override
	protected void onUpdateView(ViewHolder vh, int position) {
		Group group = (Group) getItem(position);
		new AvatarHttpPresenter().displayAvatarWithRefreshGroup(mContext,
				group.getId(), vh.mImageViewAvatar, false);
		if (!TextUtils.isEmpty(mKey)) {
			vh.mTextViewName.setTextColor(mContext.getResources().getColor(
					R.color.search_black));
			vh.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}

		// Each space-separated word is checked against the lowercased group name; the words
		// themselves are not lowercased. The first word is highlighted only if every word occurs,
		// otherwise the whole key is used. E.g. the key "dev team" on "Dev Team Alpha" highlights
		// "dev".
		if (!TextUtils.isEmpty(mKey) && mKey.contains(" ")) {
			String[] strs = mKey.split(" ");
			firstKey = strs[0];
			isContainsAllWords = true;
			for (String str : strs) {
				if (!group.getName().toLowerCase().contains(str)) {
					isContainsAllWords = false;
					break;
				}
			}
		} else {
			firstKey = mKey;
		}
		String first = firstKey;
		if (!isContainsAllWords) {
			first = mKey;
		}
		String name;
		// Same window as the file adapter: a match at index 10 or later is shown from the match
		// with a "..." prefix, and any result longer than 19 chars is cut to 19 plus "...".
		int pos = group.getName().toLowerCase().indexOf(first.toLowerCase());
		if (pos >= 10) {
			name = "..." + group.getName().substring(pos);
			if (group.getName().substring(pos).length() > 19) {
				name = name.substring(0, 19) + "...";
			}
		} else {
			name = group.getName();
			if (name.length() > 19) {
				name = name.substring(0, 19) + "...";
			}
		}
		vh.mTextViewName.setText(Html.fromHtml(StringUitls.getColorText(
				first, name)));
		if (mIsShowLine) {
			vh.mViewLine.setVisibility(View.VISIBLE);
		} else {
			vh.mViewLine.setVisibility(View.GONE);
		}

		if (group.getIsBig()) {
			vh.big_tv.setVisibility(View.VISIBLE);
		} else {
			vh.big_tv.setVisibility(View.GONE);
		}
		// Content mode hides the department and info views and shows the content trimmed around
		// the first key word, plus the search time. It also shortens the name to 11 chars plus
		// "..." and sets weight 0 so the name does not stretch across the row.
		if (!TextUtils.isEmpty(mContent)) {
			vh.mTextViewDepart.setVisibility(View.GONE);
			vh.mViewInfo.setVisibility(View.GONE);
			vh.mSearchContent.setVisibility(View.VISIBLE);
			String content;
			int pos1 = mContent.toLowerCase().indexOf(
					firstKey.toLowerCase());
			if (pos1 >= 10) {
				content = "..." + mContent.substring(pos1);
				if (mContent.substring(pos1).length() > 19) {
					content = content.substring(0, 19) + "...";
				}
			} else {
				content = mContent;
				if (content.length() > 19) {
					content = content.substring(0, 19) + "...";
				}
			}
			vh.mSearchContent.setText(Html.fromHtml(StringUitls.getColorText(
					firstKey, content)));
			vh.mViewSearchTime.setVisibility(View.VISIBLE);
			Date date = new Date(mSearchTime);
			vh.mViewSearchTime.setText(TIME_FORMAT.format(date));
			String da = group.getName().length() > 11 ? group.getName()
					.substring(0, 11) + "..." : group.getName();
			vh.mTextViewName.setText(da);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.weight = 0;
			vh.mTextViewName.setLayoutParams(params);
		} else if (members != null && members.size() > 0) {
			String contactUs = "";
			for (User user : members) {
				if (group.getId().equals(user.getTag())) {
					contactUs = user.getName();
					break;
				}
			}
			if (!TextUtils.isEmpty(contactUs)) {
				vh.mTextViewDepart.setVisibility(View.GONE);
				vh.mSearchContent.setVisibility(View.VISIBLE);
				String text = "成员包含:" + contactUs;
				vh.mSearchContent.setText(Html.fromHtml(StringUitls
						.getColorText(firstKey, text)));
			}
		}

		// A positive count is applied after both branches above: it shortens the name again, shows
		// the number in the count view, and replaces the secondary line with the related-records
		// text, highlighting the full key.
		if (mCount > 0) {
			vh.mTextViewDepart.setVisibility(View.GONE);
			vh.mViewInfo.setVisibility(View.GONE);
			vh.mSearchCount.setVisibility(View.VISIBLE);
			vh.mSearchCount.setText(Integer.toString(mCount));
			String da = group.getName().length() > 11 ? group.getName()
					.substring(0, 11) + "..." : group.getName();
			vh.mTextViewName.setText(da);

			String contactUs = "条与\"" + mKey + "\"有关的记录";
			vh.mSearchContent.setVisibility(View.VISIBLE);
			vh.mSearchContent.setText(Html.fromHtml(StringUitls.getColorText(
					mKey, contactUs)));
		}

		// Checked after the search branches, so the group's own flag hides the info view whatever
		// they set.
		if (group.isHideInfoView()) {
			vh.mViewInfo.setVisibility(View.GONE);
		}

		// Checked last, so the head count replaces any text set above; the group count is
		// preferred, and the user count is used when it is empty.
		if (group.isShowSize()) {
			vh.mSearchContent.setVisibility(View.VISIBLE);
			String groupNum = group.getGroupCount();
			if (TextUtils.isEmpty(groupNum)){
				groupNum = group.getUserCount();
			}
			vh.mSearchContent.setText(groupNum+"人");
		}
	}
}
