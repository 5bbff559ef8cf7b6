/*
 * Lists system notifications, newest first, each with an applicant, a time, a description and a
 * review state. mMapTargetToMessage indexes the same items by message id so findItem can look one
 * up without a scan. The SetBaseAdapter mutators are overridden to update that map alongside
 * mListObject. getView resolves a display name, loads the avatar, formats the send time according
 * to its age and colours the state label.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.im.SystemNotify;
import com.garbenor.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SystemNotifyAdapter extends SetBaseAdapter<SystemNotify> {

	/**
	 * These shared formatters are not thread-safe. getSendTimeShow should therefore only run on
	 * one thread, which holds while it is called from getView.
	 */
	private static final SimpleDateFormat DATEFORMAT_HM = new SimpleDateFormat(
			"H:mm", Locale.getDefault());
	private static final SimpleDateFormat DATEFORMAT_MD = new SimpleDateFormat(
			"M月d日", Locale.getDefault());
	private static final SimpleDateFormat DATEFORMAT_YMD = new SimpleDateFormat(
			"y年M月d日", Locale.getDefault());
	private Context mContext;

	/**
	 * Keyed by message id, so the argument to findItem is a message id.
	 */
	protected HashMap<String, SystemNotify> mMapTargetToMessage = new HashMap<String, SystemNotify>();

	
	public SystemNotifyAdapter(Context c) {
		mContext = c;
	}

	/**
	 * A linear scan that compares message ids. An item in the list with a null id makes this
	 * throw.
	 */
	public boolean containSN(SystemNotify sn) {

		for (SystemNotify sn2 : mListObject) {
			if(sn2.getMsgId().equals(sn.getMsgId())){
				return true;
    		 }
		}
		return false;

	}

	public SystemNotify findItem(String targetId) {
		return mMapTargetToMessage.get(targetId);
	}

	@Override
	public void addItem(SystemNotify item) {
		// Inserting at index 0 puts the newest notification first. A repeated id adds a second
		// row, while the map keeps only the latest item.
		mListObject.add(0, item);
		mMapTargetToMessage.put(item.getMsgId(), item);
		notifyDataSetChanged();
	}
	
	@Override
	public void replaceAll(Collection<SystemNotify> collection) {
		// The list is replaced first, then each incoming item is indexed by its message id.
		super.replaceAll(collection);
		
		for (SystemNotify Message : collection) {
			mMapTargetToMessage.put(Message.getMsgId(), Message);
		}
	}
	
	@Override
	public void addAll(Collection<SystemNotify> collection) {
		super.addAll(collection);
		
		for (SystemNotify Message : collection) {
			mMapTargetToMessage.put(Message.getMsgId(), Message);
		}
	}

	@Override
	public void removeItem(SystemNotify item) {
		super.removeItem(item);

		mMapTargetToMessage.remove(item.getMsgId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.system_notify_item, null);
			holder = new ViewHolder();
			holder.mUserAvatar = (ImageView) convertView
					.findViewById(R.id.user_avater);
			holder.mUserName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.mDateTime = (TextView) convertView
					.findViewById(R.id.date_time);
			holder.mApplyDesc = (TextView) convertView
					.findViewById(R.id.apply_desc);
			holder.mCheckState = (TextView) convertView
					.findViewById(R.id.check_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemNotify msg = (SystemNotify) getItem(position);
		String userName = msg.getUserName();
        // A name that is empty, or that only repeats the user id, is replaced by the name
        // GCUserBaseInfoProvider loads for that id.
        if (TextUtils.isEmpty(userName)||userName.equals(msg.getUserId())) {
            userName = GCUserBaseInfoProvider.getInstance().loadUserName(msg.getUserId());
        }
		new AvatarHttpPresenter().displayAvatarWithRefresh(mContext,  msg.getUserId(), userName, null,holder.mUserAvatar, false);
		   holder.mUserName.setText(userName);
		holder.mDateTime.setText(getSendTimeShow(msg.getDateTime().longValue()));
		holder.mApplyDesc.setText(msg.getContent());

		// State 0 is shown as pending in blue; states 1 (agreed) and 2 (rejected) are shown in
		// gray. Any other value leaves the label text and colour from a recycled row.
		switch (msg.getCheckState()) {
		case 0:
			holder.mCheckState.setTextColor(mContext.getResources().getColor(
					R.color.check_blue));
			holder.mCheckState.setText("待审核");
			break;
		case 1:
			holder.mCheckState.setTextColor(mContext.getResources().getColor(
					R.color.line_gray));
			holder.mCheckState.setText("已同意");
			break;
		case 2:
			holder.mCheckState.setTextColor(mContext.getResources().getColor(
					R.color.line_gray));
			holder.mCheckState.setText("已拒绝");
		}

		return convertView;
	}

	/**
	 * Zero gives an empty string. A time from today gives hours and minutes, such as 9:05. An
	 * earlier day this year gives month and day, and an older time also gets the year. If
	 * formatting throws, null is returned.
	 */
	private String getSendTimeShow(long l) {

		if (l == 0) {
			return "";
		}
		Date date = null;
		String ret = null;
		try {
			date = new Date(l);
			long t = l;
			if (DateUtils.isToday(t)) {
				ret = DATEFORMAT_HM.format(date);
			} else {
				if (DateUtils.isInCurrentYear(t)) {
					ret = DATEFORMAT_MD.format(date);
				} else {
					ret = DATEFORMAT_YMD.format(date);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	private static class ViewHolder {
		public ImageView mUserAvatar;
		public TextView mUserName;
		public TextView mDateTime;
		public TextView mCheckState;
		public TextView mApplyDesc;

	}
}
