/*
 * Builds a two-choice popup for a camera fault: showMenu fills the title and both item texts from
 * string resources, makes both items visible and only then shows the menu, so the texts are in
 * place before it appears.
 */
package com.cydelix.tangmeeting.meeting.menu;

import android.content.Context;
import android.util.AttributeSet;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.PopupMenu;

/**
 * Offered when the QsEye camera fails: connect the same camera again, or scan for another.
 */
public class HardwarePopupMenu extends PopupMenu {

    public HardwarePopupMenu(Context context) {
        this(context, null);
    }

    public HardwarePopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showMenu() {
        setMenuTitleText(getContext().getString(R.string.gnet_qseye_meeting_fault_tip));
        setMenuItem1Text(getContext().getString(R.string.gnet_qseye_reconnect));
        setMenuItem2Text(getContext().getString(R.string.gnet_qseye_rescan));
        showMenuFirstItem();
        showMenuSecondtem();
        show();
    }
}
