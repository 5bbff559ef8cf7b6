/*
 * ViewHolder for a letter header row in a user list; it finds the header TextView once at
 * construction so binding code can set the text directly.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

public class HeaderHolder extends RecyclerView.ViewHolder {

    public TextView titleView;

    public HeaderHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        titleView = itemView.findViewById(R.id.id_item_user_list_header_letter_tv);
    }
}
