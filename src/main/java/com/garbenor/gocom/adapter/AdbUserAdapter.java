/*
 * Binds one User row in a list adapter used both for contact lists and for search results.
 * onUpdateView reads the row's User, resolves a display name, and loads the avatar and vCard. It
 * then applies several display modes in turn, and a later mode can overwrite text or visibility
 * set by an earlier one: department text for search, keyword highlighting, a chat-history snippet
 * with time, a match count, and a matched contact field from getLocalResult. The search state
 * (mKey, mContent, mCount, mResult, mShowResult, isFromSearch) is set through the setters and
 * applies to every row. name and firstKey are recomputed for each row, and getLocalResult reads
 * the firstKey that onUpdateView has just set.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.gocom.zhixuntong.R;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.improtocol.User;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.StringUitls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdbUserAdapter extends AdbAdapter<User>{

	public AdbUserAdapter(Context context) {
		super(context);
	}
	/**
	 * Last User bound by onUpdateView; it is replaced on every row bind.
	 */
	protected User user;
	/**
	 * Formats mSearchTime for chat-history rows as a local "yyyy-MM-dd HH:mm" string; its one use
	 * is in onUpdateView.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**查询**/
	protected String mKey = "";
	/**查询结果**/
	protected String mResult = "";
	/**是否查询结果**/
	protected boolean mShowResult = false;
	/**查询记录内容**/
	protected String mContent = "";
	/**查询记录时间**/
	protected long mSearchTime;
	/**查询记录数量**/
	protected int mCount;
	/**是否显示分割线**/
	protected  boolean mIsShowLine = true;
	
	/**
	 * When true, each row shows the user's department and adds the duty to the name.
	 */
	private boolean isFromSearch;
	
	/**
	 * Working values for each row: name may get a duty suffix or be cut to 11 characters, and
	 * firstKey holds the first space-separated word of mKey.
	 */
	protected String name = "";
	protected String firstKey = "";
	
	/**
	 * Sets chat-history search mode for all rows. A non-empty content switches rows to a
	 * snippet-with-time layout, and a positive count switches them to a match-count layout.
	 */
	public void setSearchChatHistoryContent(String content,long time,String key,int count,boolean isShowLine){
		mKey = key;
		mContent = content;
		mSearchTime = time;
		mCount = count;
		mIsShowLine = isShowLine;
	}
	
	/**
	 * Turns on the matched-field line; when results is empty, each row works out its own match
	 * through getLocalResult.
	 */
	public void setShowNumberResult(boolean state,String results){
		this.mShowResult = state;
		this.mResult = results;
	}
	
	@Override
	protected void onUpdateView(AdbAdapter.ViewHolder viewHolder,
			int position) {
		user = (User)getItem(position);
		name = user.getName();
		// Rows without an id stop here and leave their views as they were.
		if(TextUtils.isEmpty(user.getId())){
			return;
		}
		// A name equal to the id means no real name was known, so the name is loaded from the user
		// info provider.
		if(user.getId().equals(name)){
			name = GCUserBaseInfoProvider.getInstance().loadUserName(user.getId());
		}
		new AvatarHttpPresenter().displayAvatarWithRefresh(mContext, user.getId(), name, null, viewHolder.mImageViewAvatar, false);
		GoComVCard goComVCard = VCardProvider.getInstance().loadVCard(user.getId());
		if(goComVCard != null){
			// A duty longer than 18 characters is cut: a 25-character duty shows its first 18
			// characters plus "...". A null vCard leaves the department view untouched.
			if (TextUtils.isEmpty(goComVCard.mDuty)) {
				viewHolder.mTextViewDepart.setVisibility(View.GONE);
			}else{
				String duty = goComVCard.mDuty;
				if (goComVCard.mDuty.length() > 18) {
					duty = goComVCard.mDuty.substring(0, 18) + "...";
				}
				viewHolder.mTextViewDepart.setVisibility(View.VISIBLE);
				viewHolder.mTextViewDepart.setText(duty);
			}
		}
		// Search mode replaces the duty text with the department. The duty is added to the name
		// only when no fixed result text was set.
		if(isFromSearch){
			viewHolder.mTextViewDepart.setVisibility(View.VISIBLE);
			viewHolder.mTextViewDepart.setText(user.getDept());
			if(!TextUtils.isEmpty(user.getDuty()) && TextUtils.isEmpty(mResult)){
				name = name + "("+ user.getDuty() +")";
			}
		}
		if(mIsShowLine){
			viewHolder.mViewLine.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mViewLine.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(mKey)){
			viewHolder.mTextViewName.setTextColor(mContext.getResources().getColor(R.color.search_black));
			viewHolder.mTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			viewHolder.mTextViewDepart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		// Only the first word of a multi-word key is highlighted; for example, the key "zhang 138"
		// gives firstKey "zhang".
		if(!TextUtils.isEmpty(mKey) && mKey.contains(" ")){
			firstKey = mKey.split(" ")[0];
		}else{
			firstKey = mKey;
		}
		viewHolder.mTextViewName.setText(Html.fromHtml(StringUitls.getColorText(firstKey, name)));
		if(user.isSupplier()){
			viewHolder.supplier_tv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.supplier_tv.setVisibility(View.GONE);
		}
		// Chat-history mode hides the department and shows a snippet around the first
		// case-insensitive match of firstKey.
		if(!TextUtils.isEmpty(mContent)){
			viewHolder.mTextViewDepart.setVisibility(View.GONE);
			viewHolder.mSearchContent.setVisibility(View.VISIBLE);
			int index = mContent.toLowerCase().indexOf(firstKey.toLowerCase());
			String results;
			// A match at index 10 or later is shown from the match onward with a leading "...". If
			// the text from the match is over 19 characters, the result is cut to 19, and those 19
			// include the three dots. So a 30-character tail becomes "..." plus 16 tail characters
			// plus "...". An earlier match, or no match (index -1), shows the start of the content
			// cut to 19 characters.
			if(index >= 10){
				results ="..." + mContent.substring(index);
				if (mContent.substring(index).length() > 19) {
					results = results.substring(0, 19) + "...";
				}
			}else{
				results = mContent;
				if (results.length() > 19) {
					results = results.substring(0, 19) + "...";
				}
			}
			viewHolder.mSearchContent.setText(Html.fromHtml( StringUitls.getColorText(firstKey, results)));
			viewHolder.mViewInfo.setVisibility(View.GONE);
			viewHolder.mViewSearchTime.setVisibility(View.VISIBLE);
			Date date = new Date(mSearchTime);
			viewHolder.mViewSearchTime.setText(TIME_FORMAT.format(date));
			// The name is cut to 11 characters, and this plain text replaces the highlighted name
			// set above. A wrap-content width with zero weight keeps the name from stretching
			// beside the time.
			if (name.length() > 11) {
				name = name.substring(0, 11) + "...";
			}
			viewHolder.mTextViewName.setText(name);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 0;
            viewHolder.mTextViewName.setLayoutParams(lp);
		}
		// Count mode shows mCount and a phrase that quotes the whole mKey. It highlights the full
		// key, not firstKey.
		if(mCount > 0){
			viewHolder.mTextViewDepart.setVisibility(View.GONE);
			viewHolder.mViewInfo.setVisibility(View.GONE);
			viewHolder.mSearchCount.setVisibility(View.VISIBLE);
			viewHolder.mSearchCount.setText(Integer.toString( mCount));
			String results = "条与"+"\""+mKey+"\""+"有关的记录";
			if (name.length() > 11) {
				name = name.substring(0, 11) + "...";
			}
			viewHolder.mTextViewName.setText(name);
			viewHolder.mSearchContent.setVisibility(View.VISIBLE);
			viewHolder.mSearchContent.setText(Html.fromHtml( StringUitls.getColorText(mKey, results)));
		}
		// A fixed mResult takes priority; otherwise the vCard is searched. The text is then
		// windowed around firstKey using the same 10/19 rule as the snippet.
		if(mShowResult){
			viewHolder.mSearchResult.setVisibility(View.VISIBLE);
			String results = null;
			if(!TextUtils.isEmpty(mResult)){
				results = mResult;
			}else{
				results = getLocalResult(goComVCard);
			}
			if(!TextUtils.isEmpty(results)){
				int index = results.toLowerCase().indexOf(firstKey.toLowerCase());
				if(index >= 10){
					String prefixed = "..." + results.substring(index);
					if (results.substring(index).length() > 19) {
						results = prefixed.substring(0, 19) + "...";
					}else{
						results = prefixed;
					}
				}else{
					if (results.length() > 19) {
						results = results.substring(0, 19) + "...";
					}
				}
				// Supplier rows put the matched field into the department view instead of the
				// result view.
				if(user.isSupplier()){//供应商逻辑
					viewHolder.mTextViewDepart.setText(Html.fromHtml(StringUitls.getColorText(firstKey, "("+ results + ")")));
				}else{
					viewHolder.mSearchResult.setText(Html.fromHtml(StringUitls.getColorText(firstKey, "("+ results + ")")));
				}
			}
		}
		// Checked last, so a hidden info view stays hidden whatever mode ran above.
		if(user.isHideInfoView()){
			viewHolder.mViewInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Finds which contact field matched the search key. With a multi-word key, the lowercased
	 * fields uid, company phone, mobile, email, tel, fax and param1 are checked in that order, and
	 * the first field containing every word is returned in lowercase. With a single word, the
	 * first field containing firstKey is returned as stored, checked in the order uid, param1,
	 * company phone, mobile, email, tel, fax. A phone match returns "****" when mIsopen is
	 * "false". A null card or no match returns null.
	 */
	protected String getLocalResult(GoComVCard card){
		if(card != null){
			if(mKey.contains(" ")){
				List<String> results = new ArrayList<String>();
				if(!TextUtils.isEmpty(card.mUid)){
					results.add(card.mUid.toLowerCase());
				}
				if(!TextUtils.isEmpty(card.mCPhone)){
					results.add(card.mCPhone.toLowerCase());
				}
				if(!TextUtils.isEmpty(card.mMobile)){
					results.add(card.mMobile.toLowerCase());
				}
				if(!TextUtils.isEmpty(card.mEmail)){
					results.add(card.mEmail.toLowerCase());
				}
				if(!TextUtils.isEmpty(card.mTel)){
					results.add(card.mTel.toLowerCase());
				}
				if(!TextUtils.isEmpty(card.mFaxNumber)){
					results.add(card.mFaxNumber.toLowerCase());
				}
				if(!TextUtils.isEmpty(card.param1)){
					results.add(card.param1.toLowerCase());
				}
				boolean found = false;
				String foundItem = null;
				// Empty words from repeated spaces stay in keys, and an empty word is contained in
				// every field.
				String[] keys = mKey.split(" ");
				if(results.size() > 0){
					// 取第一个包含全部关键字的条目
					outLoop : for(String result : results){
						// found falls back to false at the first missing word, so it stays true
						// only when this field holds every word. The next pass of the loop then
						// exits.
						if(!found){
							for(String key:keys){
								if(result.contains(key.toLowerCase())){
									found = true;
									foundItem = result;
								}else{
									found = false;
									foundItem = null;
									break;
								}
							}
						}else{
							break outLoop;
						}
					}
				}
				// Masking applies only when the matched string equals the stored phone or mobile
				// value.
				if(foundItem != null && (foundItem.equals(card.mCPhone)||foundItem.equals(card.mMobile))){
					if("false".equals(card.mIsopen)){
						foundItem = "****";
					}
				}
				return foundItem;
			}else{
				if(!TextUtils.isEmpty(card.mUid) && card.mUid.toLowerCase().contains(firstKey.toLowerCase())){
					return card.mUid;
				}else if(!TextUtils.isEmpty(card.param1) && card.param1.toLowerCase().contains(firstKey.toLowerCase())){
					return card.param1;
				}else if(!TextUtils.isEmpty(card.mCPhone) && card.mCPhone.toLowerCase().contains(firstKey.toLowerCase())){
					if("false".equals(card.mIsopen)){
						return "****";
					}else{
						return card.mCPhone;
					}
				}else if(!TextUtils.isEmpty(card.mMobile) && card.mMobile.toLowerCase().contains(firstKey.toLowerCase())){
					if("false".equals(card.mIsopen)){
						return "****";
					}else{
						return card.mMobile;
					}
				}else if(!TextUtils.isEmpty(card.mEmail) && card.mEmail.toLowerCase().contains(firstKey.toLowerCase())){
					return card.mEmail;
				}else if(!TextUtils.isEmpty(card.mTel) && card.mTel.toLowerCase().contains(firstKey.toLowerCase())){
					return card.mTel;
				}else if(!TextUtils.isEmpty(card.mFaxNumber) && card.mFaxNumber.toLowerCase().contains(firstKey.toLowerCase())){
					return card.mFaxNumber;
				}else{
					return null;
				}				
			}
		}else{
			return null;
		}
	}

	public boolean isFromSearch() {
		return isFromSearch;
	}

	public void setFromSearch(boolean isFromSearch) {
		this.isFromSearch = isFromSearch;
	}
	
	
}
