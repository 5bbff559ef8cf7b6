/*
 * Fills each organisation row with the org's name and with its avatar, which AvatarHttpPresenter
 * loads by org id.
 */
package com.garbenor.gocom.adapter;

import android.content.Context;

import com.garbenor.gocom.improtocol.Org;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;

/**
 * Organisation-number rows of the address book.
 */
public class AdbOrgAdapter extends AdbAdapter<Org> {

	public AdbOrgAdapter(Context context) {
		super(context);
	}

	@Override
	protected void onUpdateView(ViewHolder vh, int position) {
		// The list items must be Org, since the item is cast without a check.
		Org org = (Org) getItem(position);
		new AvatarHttpPresenter().displayAvatarWithRefreshOrganization(mContext, org.getId(),
				vh.mImageViewAvatar, false);
		vh.mTextViewName.setText(org.getName());
	}
}
