/*
 * Popup menu with chat, speaker and kick-out items for one user row, sized to its anchor view and
 * forwarding each tap to a UserMenuItemClickListener. Callers create it with a listener, choose
 * the visible items through setItemVisible, then show it. Each tap calls the matching listener
 * method and then dismisses the popup.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;

public class UserActionMenu extends PopupWindow implements View.OnClickListener {
    private View chatItem;
    private View speakerItem;
    private View kickoutItem;
    private View anchorView;
    private Context context;
    private int offset;
    private UserMenuItemClickListener clickListener;

    public UserActionMenu(Context context, View anchorView, int offset, UserMenuItemClickListener listener) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;
        this.offset = offset;
        View contentView = LayoutInflater.from(context).inflate(R.layout.gnet_user_menu, null);
        setContentView(contentView);
        // Size is read once here, so the anchor must already be laid out; the height adds offset
        // pixels to the anchor's height.
        setWidth(anchorView.getWidth());
        setHeight(anchorView.getHeight() + offset);
        setTouchable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        chatItem = contentView.findViewById(R.id.user_action_menu_item_1);
        speakerItem = contentView.findViewById(R.id.user_action_menu_item_2);
        kickoutItem = contentView.findViewById(R.id.user_action_menu_item_3);
        chatItem.setOnClickListener(this);
        speakerItem.setOnClickListener(this);
        kickoutItem.setOnClickListener(this);
        // Makes the popup take focus while it is shown.
        setFocusable(true);
        clickListener = listener;
    }

    public void setItemVisible(boolean[] data) {
        // Expects flags for chat, speaker and kick-out in that order; shorter arrays are ignored
        // and current visibility stays as it is.
        if (data.length < 3) {
            return;
        }
        // Chat also needs the showChat command-line flag, so data[0] alone cannot show it.
        chatItem.setVisibility(TangSdkApp.getmCmdLine().isShowChat() && data[0] ? View.VISIBLE : View.GONE);
        speakerItem.setVisibility(data[1] ? View.VISIBLE : View.GONE);
        kickoutItem.setVisibility(data[2] ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Requires a non-null listener, since it is called without a check for any of the three
        // items.
        int id = v.getId();
        if (id == R.id.user_action_menu_item_1) {
            clickListener.onChatItemClick();
        } else if (id == R.id.user_action_menu_item_2) {
            clickListener.onSpeakerItemClick();
        } else if (id == R.id.user_action_menu_item_3) {
            clickListener.onKickoutItemClick();
        }
        dismiss();
    }

    public interface UserMenuItemClickListener {
        void onChatItemClick();

        void onSpeakerItemClick();

        void onKickoutItemClick();
    }
}
