package com.garbenor.gocom.activity.personal_center;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the map screens (nearby places, place search, showing a sent location). They host the
 * map as a SupportMapFragment, so they are support FragmentActivities rather than GCBaseActivity
 * screens, and build their own title bars.
 */
public class ConnectBaseActivity extends FragmentActivity {
}
