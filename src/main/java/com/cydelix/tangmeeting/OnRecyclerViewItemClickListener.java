/*
 * Implemented by the screen that owns a user list. The adapter forwards row taps and per-row
 * button taps with the row position, and passes the row's user for sync video.
 */
package com.cydelix.tangmeeting;

import android.view.View;

import com.cydelix.client.bean.CbTangUser;

/**
 * Taps on the rows of the meeting's user lists and on their buttons; positions are those of the
 * list the adapter shows.
 */
public interface OnRecyclerViewItemClickListener {

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    void onSyncVideoBtnClick(int position, CbTangUser user);

    void onVedioBtnClick(int position);

    void onVoiceBtnClick(int position);

    void onHeaderClick(View view);
}
