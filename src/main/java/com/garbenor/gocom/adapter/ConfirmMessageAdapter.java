/*
 * Lists the users of a confirmation message. A user without a duty gets a single name line, and a
 * user with one gets a name and duty pair. A time shows only for users whose confirm flag is
 * "true", and the avatar is loaded by user id.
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
import com.garbenor.gocom.improtocol.ConfirmUser;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.utils.DateUtils;

public class ConfirmMessageAdapter extends SetBaseAdapter<ConfirmUser> {
	private Context mContext;

	public ConfirmMessageAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_confirm_message, null);
			holder = new ViewHolder();
			holder.mImageViewIcon = (ImageView) convertView
					.findViewById(R.id.ivAvatar);
			holder.mTextViewName = (TextView) convertView
					.findViewById(R.id.tvName);
			holder.mTextViewTime = (TextView) convertView
					.findViewById(R.id.date_time);
			holder.mTextViewDepart = (TextView) convertView
					.findViewById(R.id.tvDepart);
			holder.mName = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConfirmUser confirmUser = (ConfirmUser) getItem(position);
		// TextUtils.isEmpty treats null and "" alike. Both branches set all three views'
		// visibility because rows are recycled.
		if (TextUtils.isEmpty(confirmUser.getDuty())) {
			holder.mName.setVisibility(View.VISIBLE);
			holder.mTextViewName.setVisibility(View.GONE);
			holder.mTextViewDepart.setVisibility(View.GONE);
			holder.mName.setText(confirmUser.getName());
		} else {
			holder.mName.setVisibility(View.GONE);
			holder.mTextViewName.setVisibility(View.VISIBLE);
			holder.mTextViewDepart.setVisibility(View.VISIBLE);
			holder.mTextViewName.setText(confirmUser.getName());
			holder.mTextViewDepart.setText(confirmUser.getDuty());
		}
		// The confirm flag is a String compared with "true"; any other value, null included, hides
		// the time.
		if ("true".equals(confirmUser.isConfirm())) {
			holder.mTextViewTime.setVisibility(View.VISIBLE);
			// DateUtils.stringtoLong turns the stored date text into digits for Long.parseLong; a
			// non-numeric result would make parseLong throw NumberFormatException.
			Long time = Long.parseLong(DateUtils.stringtoLong(confirmUser
					.getDateTime()));
			String timeText = DateUtils.importantMsgTime(time);
			holder.mTextViewTime.setText(timeText);
		} else {
			holder.mTextViewTime.setVisibility(View.GONE);
		}
		AvatarHttpPresenter avatarHttpPresenter = new AvatarHttpPresenter();
		avatarHttpPresenter.displayAvatarWithRefresh(mContext,
				confirmUser.getId(), confirmUser.getName(), null,
				holder.mImageViewIcon, false);
		return convertView;
	}

	private static class ViewHolder {
		public ImageView mImageViewIcon;
		public TextView mTextViewName;
		public TextView mTextViewTime;
		public TextView mTextViewDepart;
		public TextView mName;
	}

}
