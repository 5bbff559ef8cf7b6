/*
 * A popup that lists a user's phone numbers for switching the meeting call. showMenu takes a
 * three-slot array of mobile, work and meeting phone numbers and keeps the non-empty ones in that
 * order. It fills up to two number items depending on how many numbers remain, and always sets the
 * third item to calling another phone. setMode changes only how a lone non-mobile number is
 * labelled.
 */
package com.cydelix.tangmeeting.meeting.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class PhoneExchangePopupMenu extends PopupMenu implements View.OnClickListener {

    public static int MODE_ONLINE = 1;//上线后
    public static int MODE_MEETING = 2;//会议中

    /**
     * Last array passed to showMenu, held by reference and returned by getPhones.
     */
    private String[] phones;
    private int mode = MODE_MEETING;

    public PhoneExchangePopupMenu(Context context) {
        super(context);

    }

    public PhoneExchangePopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String[] getPhones() {
        return phones;
    }

    public void showMenu(String[] strings) {

        List<String> phonesList = new ArrayList<>();
        this.phones = strings;
        // The array needs at least three entries. Null or empty slots are skipped below.
        String mobile = strings[0];
        String workphone = strings[1];
        String meetingphone = strings[2];

        if (!TextUtils.isEmpty(mobile)) {
            phonesList.add(mobile);
        }

        if (!TextUtils.isEmpty(workphone)) {
            phonesList.add(workphone);
        }

        if (!TextUtils.isEmpty(meetingphone)) {
            phonesList.add(meetingphone);
        }

        int count = phonesList.size();

        // Both number items are hidden first so items from a previous call do not stay visible.
        // With zero numbers, the menu shows only the third item and the title.
        hideMenuFirstItem();
        hideMenuSecondItem();

        if (count == 1) {
            showMenuFirstItem();
            if (!TextUtils.isEmpty(mobile)) {
                setMenuItem1Text(String.format(getString(R.string.gnet_meeting_phone), mobile));
            } else {
                if (mode == MODE_ONLINE) {
                    //上线后只有工作电话时，第一项按照默认电话显示
                    setMenuItem1Text(String.format(getString(R.string.gnet_phone_number_recent), phonesList.get(0)));
                } else {
                    setMenuItem1Text(phonesList.get(0));
                }
            }
        } else if (count == 2) {
            showMenuFirstItem();
            if (!TextUtils.isEmpty(mobile)) {
                setMenuItem1Text(String.format(getString(R.string.gnet_meeting_phone), mobile));
            } else {
                setMenuItem1Text(phonesList.get(0));
            }
            // The second item appears only when it differs from the mobile. For example, mobile
            // and work both "123" give no second item. With no mobile, the second item is always
            // shown.
            if (!TextUtils.equals(mobile, phonesList.get(1))) {
                showMenuSecondtem();
                setMenuItem2Text(phonesList.get(1));
            }
        } else if (count == 3) {
            showMenuFirstItem();
            //如果手机号存在则第一项始终显示手机号,否则默认显示为工作电话,显示内容两种
            setMenuItem1Text(String.format(getString(R.string.gnet_meeting_phone), phonesList.get(0)));
            // With all three numbers, the meeting phone is preferred for the second item, then the
            // work phone, each only if it differs from the mobile. If all three are equal, no
            // second item is shown.
            if (!TextUtils.equals(mobile, phonesList.get(2))) {
                showMenuSecondtem();
                setMenuItem2Text(phonesList.get(2));
            } else if (!TextUtils.equals(mobile, phonesList.get(1))) {
                showMenuSecondtem();
                setMenuItem2Text(phonesList.get(1));
            }
        }

        setMenuItem3Text(getString(R.string.gnet_meeting_call_other_phone));
        setMenuTitleText(getString(R.string.gnet_meeting_change_phone));

        show();
    }

    private String getString(int resId) {
        // Strings come from the app context rather than the view's own context.
        return TangSdkApp.getAppContext().getString(resId);
    }
}
