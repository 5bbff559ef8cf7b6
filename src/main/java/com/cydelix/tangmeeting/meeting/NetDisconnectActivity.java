/*
 * A help page with no state. It supplies its layout id to BaseToolbarActivity and sets the app
 * bar's title, and it does nothing to the connection itself.
 */
package com.cydelix.tangmeeting.meeting;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;

/**
 * Opened from the network warning while the meeting keeps trying to reconnect: what the user can
 * check meanwhile.
 */
public class NetDisconnectActivity extends BaseToolbarActivity {

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_net_disconnect;
    }

    @Override
    protected void initViewsAndEvents() {
        ((AppBar) findViewById(R.id.gnet_net_disconnect_appbar)).setTitle(getString(R.string.gnet_net_disconnect_title));
    }
}
