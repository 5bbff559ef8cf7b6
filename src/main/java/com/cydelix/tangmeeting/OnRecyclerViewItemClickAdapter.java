/*
 * Gives every OnRecyclerViewItemClickListener callback an empty body, so a subclass overrides only
 * the clicks it handles and the rest do nothing.
 */
package com.cydelix.tangmeeting;

import android.view.View;

import com.cydelix.client.bean.CbTangUser;

public abstract class OnRecyclerViewItemClickAdapter implements OnRecyclerViewItemClickListener {

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onSyncVideoBtnClick(int position,CbTangUser user) {

    }

    @Override
    public void onVedioBtnClick(int position) {

    }

    @Override
    public void onVoiceBtnClick(int position) {

    }

    @Override
    public void onHeaderClick(View view) {

    }
}
