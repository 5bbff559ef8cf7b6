/*
 * A dial screen that returns the composed number, with the country code added, to its caller as
 * the "PhoneNum" result extra and then closes. It keeps the screen on. When started with the TYPE
 * extra equal to 2, it adds a right app-bar action that returns an empty "PhoneNum" instead.
 */
package com.cydelix.tangmeeting.meeting.call;

import android.content.Intent;
import android.view.View;

import com.cydelix.reference.util.StringUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;

public class PhoneCallActivity extends BaseDailActivity {

    @Override
    public void onDailBtnClick() {
        String dailingPhone = getCurrentPhoneText();

        // A blank number is ignored and the screen stays open.
        if (StringUtils.isBlank(dailingPhone)) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("PhoneNum", getPhoneNumber(dailingPhone));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean keepScreenOn() {
        return true;
    }

    @Override
    protected void afterInitView() {
        // hasExtra is checked together with the value, so a missing TYPE never matches, because
        // the default is 0.
        if (getIntent().hasExtra("TYPE") && getIntent().getIntExtra("TYPE", 0) == 2) {
            AppBar appBar = (AppBar) findViewById(R.id.id_phone_call_appbar);
            appBar.showRightText(getString(R.string.gnet_not_call_phone));
            appBar.setRightBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // An empty "PhoneNum" with RESULT_OK lets the caller tell this choice apart
                    // from a dialed number.
                    intent.putExtra("PhoneNum", "");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
