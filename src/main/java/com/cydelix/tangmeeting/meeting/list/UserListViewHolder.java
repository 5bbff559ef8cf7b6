/*
 * Holds the child views of one user-list row. They are looked up once when the holder is built, so
 * binding code can set the name, photo, video, voice, host/speaker label, call result, dot and
 * client-type views without searching the row again.
 */
package com.cydelix.tangmeeting.meeting.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;

public class UserListViewHolder extends RecyclerView.ViewHolder {

    public TextView txtUserName;
    public ImageView imgUserPhoto;
    public ImageView imgVideo;
    public ImageView imgVoice;
    public TextView txtHostSpeaker;
    public TextView txtCallResult;
    public ImageView mDotView;
    public ImageView imgClientType;

    /**
     * A field is null if the row layout lacks the matching id. Each cast assumes its id belongs to
     * a view of that type.
     */
    public UserListViewHolder(View itemView) {
        super(itemView);
        txtUserName = (TextView)itemView.findViewById(R.id.txt_user_name);
        imgUserPhoto = (ImageView) itemView.findViewById(R.id.img_user_photo);
        imgVideo = (ImageView) itemView.findViewById(R.id.img_video);
        imgVoice = (ImageView) itemView.findViewById(R.id.img_voice);
        txtHostSpeaker = (TextView)itemView.findViewById(R.id.txt_host_speaker_text);
        txtCallResult = (TextView) itemView.findViewById(R.id.txt_call_result);
        mDotView = (ImageView) itemView.findViewById(R.id.id_user_list_item_dot);
        imgClientType = (ImageView) itemView.findViewById(R.id.img_client_type);
    }


}
