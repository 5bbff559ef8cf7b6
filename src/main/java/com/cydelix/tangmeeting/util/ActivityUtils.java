/*
 * Starts the meeting activity from any context, with the exitMeeting extra set to false.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.content.Intent;

import com.cydelix.tangmeeting.meeting.MeetingActivity;

public class ActivityUtils {

    /**
     * Brings the running meeting screen back to the front without restarting it.
     */
    public static void gotoMeetingPage(Context context) {
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.putExtra("exitMeeting", false);
        // NEW_TASK lets a non-activity context start it, and REORDER_TO_FRONT reuses an instance
        // already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
