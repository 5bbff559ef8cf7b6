package com.cydelix.tangmeeting.meeting;

// SKELETON
public class CelluarNetworkTip extends android.widget.LinearLayout {
}
