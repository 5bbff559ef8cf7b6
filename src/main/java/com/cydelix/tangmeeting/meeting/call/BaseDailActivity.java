/*
 * A dial-pad screen that builds a phone number in tv_dailing and leaves the dial action to
 * subclasses. Each keypad press appends one character, and a TextWatcher copies the text into
 * tv_dailing_text and switches which of the two views shows, together with the delete icon. The
 * title shows the country code: a saved code first, otherwise the SDK command-line code, and the
 * user can replace it through AreaCodeActivity. getPhoneNumber joins the title's code with the
 * typed digits. Subclasses hook in through keepScreenOn, onDailBtnClick and afterInitView, and
 * meeting events on the EventBus either show the end-meeting dialog or close the screen.
 */
package com.cydelix.tangmeeting.meeting.call;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.reference.skin.manager.utils.SkinResourcesUtils;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.invitation.areacode.AreaCodeActivity;
import com.cydelix.tangmeeting.invitation.areacode.SortModel;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.SystemUtils;
import com.cydelix.tangmeeting.util.Util;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDailActivity extends BaseToolbarActivity implements OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the area-code picker's reply.
     */
    private static final int REQUSET_AREA_CODE = 1;

    /**
     * Holds the raw number being built; every edit goes through its text, and the TextWatcher
     * reacts to that.
     */
    private TextView tv_dailing;
    /**
     * Display copy of tv_dailing's text, shown only while the number is non-empty.
     */
    private TextView tv_dailing_text;
    private TextView titleTv;
    private ImageView image_del;

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_activity_phone_call;
    }

    @Override
    protected int getMode() {
        return 2;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * Read once at the start of initViewsAndEvents, so an override takes effect only at setup.
     */
    protected boolean keepScreenOn() {
        return false;
    }

    /**
     * Subclass hook for the dial button; empty here, so pressing it does nothing unless
     * overridden.
     */
    protected void onDailBtnClick() {

    }

    @Override
    protected void initViewsAndEvents() {
        if (keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        titleTv = findViewById(R.id.appbar_title);
        tv_dailing = (TextView) findViewById(R.id.tv_dailing);
        tv_dailing_text = (TextView) findViewById(R.id.tv_dailing_text);
        ImageView image_dailing = (ImageView) findViewById(R.id.image_dailing);
        image_del = (ImageView) findViewById(R.id.image_del);

        TextView tv_num1 = (TextView) findViewById(R.id.tv_num1);
        TextView tv_num2 = (TextView) findViewById(R.id.tv_num2);
        TextView tv_num3 = (TextView) findViewById(R.id.tv_num3);
        TextView tv_num4 = (TextView) findViewById(R.id.tv_num4);
        TextView tv_num5 = (TextView) findViewById(R.id.tv_num5);
        TextView tv_num6 = (TextView) findViewById(R.id.tv_num6);
        TextView tv_num7 = (TextView) findViewById(R.id.tv_num7);
        TextView tv_num8 = (TextView) findViewById(R.id.tv_num8);
        TextView tv_num9 = (TextView) findViewById(R.id.tv_num9);
        TextView tv_num_p1 = (TextView) findViewById(R.id.tv_num_p1);
        TextView tv_num_dot = (TextView) findViewById(R.id.tv_num_dot);
        TextView tv_num0 = (TextView) findViewById(R.id.tv_num0);

        tv_num1.setOnClickListener(this);
        tv_num2.setOnClickListener(this);
        tv_num3.setOnClickListener(this);
        tv_num4.setOnClickListener(this);
        tv_num5.setOnClickListener(this);
        tv_num6.setOnClickListener(this);
        tv_num7.setOnClickListener(this);
        tv_num8.setOnClickListener(this);
        tv_num9.setOnClickListener(this);
        tv_num_p1.setOnClickListener(this);
        tv_num_dot.setOnClickListener(this);
        tv_num0.setOnClickListener(this);

        // Backspace: drops the last character and ignores an empty number, so repeated taps stop
        // at "".
        image_del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tv_dailing.getText().toString();
                int length = text.length();
                if (length > 0) {
                    tv_dailing.setText(text.substring(0, length - 1));
                }
            }
        });

        image_del.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so the click listener may
                // still run on release; on the now-empty text it does nothing.
                tv_dailing.setText("");
                return false;
            }
        });

        image_dailing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDailBtnClick();
            }
        });

        tv_dailing.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the number is non-empty the editable view is hidden and its text is
                // mirrored into tv_dailing_text; when empty the placeholder view returns and the
                // delete icon becomes INVISIBLE, so it still keeps its layout space.
                String text = BaseDailActivity.this.tv_dailing.getText().toString();

                if (!TextUtils.isEmpty(text)) {
                    BaseDailActivity.this.tv_dailing.setVisibility(View.GONE);
                    BaseDailActivity.this.tv_dailing_text.setVisibility(View.VISIBLE);
                    BaseDailActivity.this.image_del.setVisibility(View.VISIBLE);
                    BaseDailActivity.this.tv_dailing_text.setText(BaseDailActivity.this.tv_dailing.getText().toString());
                } else {
                    BaseDailActivity.this.tv_dailing.setVisibility(View.VISIBLE);
                    BaseDailActivity.this.tv_dailing_text.setVisibility(View.GONE);
                    BaseDailActivity.this.image_del.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // One listener is shared by both number views, so a tap on either one offers to paste the
        // clipboard, whichever view is currently visible.
        OnClickListener listener = new OnClickListener() {
            public void onClick(View v) {
                showPasteTip(v);
            }
        };
        tv_dailing_text.setOnClickListener(listener);
        tv_dailing.setOnClickListener(listener);

        titleTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen code comes back through onActivityResult under REQUSET_AREA_CODE.
                Intent intent = new Intent(BaseDailActivity.this, AreaCodeActivity.class);
                BaseDailActivity.this.startActivityForResult(intent, REQUSET_AREA_CODE);
            }
        });
        Drawable drawable = SkinResourcesUtils.getDrawable(R.drawable.gnet_arrow_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleTv.setCompoundDrawables(null, null, drawable, null);
        titleTv.setCompoundDrawablePadding(10);

        // The country code is set before afterInitView, so subclass hooks see the final title
        // text.
        initCountryCode();
        afterInitView();
    }

    protected void afterInitView() {}

    /**
     * A saved code wins over the SDK command-line code; if both are empty, setTitleTv returns
     * early and the title keeps its layout text.
     */
    private void initCountryCode() {
        String countryCode = (String) SharedUtils.get("gnet_country_code", "");
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = TangSdkApp.getmCmdLine().getCallCountryCode();
            setTitleTv(countryCode);
        } else {
            setTitleTv(countryCode);
        }
    }

    /**
     * Returns "" when called before initViewsAndEvents has bound the view.
     */
    protected String getCurrentPhoneText() {
        if (tv_dailing != null) {
            return tv_dailing.getText().toString();
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data is handled. An empty code leaves the title and the
        // stored value unchanged, because setTitleTv and the guard below both skip it.
        if (requestCode == REQUSET_AREA_CODE && resultCode == RESULT_OK && data != null) {
            SortModel sortModel = (SortModel) data.getSerializableExtra("AREA_CODE_SORT_MODEL");
            setTitleTv(sortModel.getCode());
            if (!TextUtils.isEmpty(sortModel.getCode())) {
                SharedUtils.put("gnet_country_code", sortModel.getCode());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Maps the key's view id to one character: the digits, "#" for tv_num_p1 and "," for
        // tv_num_dot. Any other id appends nothing, but the text is still set again.
        int id = v.getId();
        String phone = tv_dailing.getText().toString();

        if (id == R.id.tv_num0) {
            phone += "0";
        } else if (id == R.id.tv_num1) {
            phone += "1";
        } else if (id == R.id.tv_num2) {
            phone += "2";
        } else if (id == R.id.tv_num3) {
            phone += "3";
        } else if (id == R.id.tv_num4) {
            phone += "4";
        } else if (id == R.id.tv_num5) {
            phone += "5";
        } else if (id == R.id.tv_num6) {
            phone += "6";
        } else if (id == R.id.tv_num7) {
            phone += "7";
        } else if (id == R.id.tv_num8) {
            phone += "8";
        } else if (id == R.id.tv_num9) {
            phone += "9";
        } else if (id == R.id.tv_num_p1) {
            phone += "#";
        } else if (id == R.id.tv_num_dot) {
            phone += ",";
        }
        tv_dailing.setText(phone);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent event) {
        // Shows the shared end-meeting dialog on the main thread with the event's message.
        if (event != null) {
            EndMeetingDialog.getInstance().showDialog(BaseDailActivity.this, event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent event) {
        if (event != null) {
            BaseDailActivity.this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void setTitleTv(String countryCode) {
        // An empty code is ignored, so the title keeps whatever it showed before.
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }
        // "+86" or "86" shows the localized China label only on a Chinese-language system;
        // otherwise the raw code is shown, e.g. "86" on an English system stays "86".
        if ((TextUtils.equals("+86", countryCode) || TextUtils.equals("86", countryCode)) && SystemUtils.isZh(TangSdkApp.getAppContext())) {
            titleTv.setText(getString(R.string.gnet_china));
        } else {
            titleTv.setText(countryCode);
        }
    }

    /**
     * Builds the dialable number from the title text. The China label gives a "+86" prefix. Any
     * other title is prepended unless the number already starts with "00": with title "+1", input
     * "5551234" becomes "+15551234", while "0044..." is left as is. A title that still holds
     * layout text would be prepended the same way.
     */
    protected String getPhoneNumber(String input) {
        String phone = Util.removeLongNumberPrefix(input);
        String countryCode = titleTv.getText().toString();
        if (TextUtils.equals(getString(R.string.gnet_china), countryCode)) {
            phone = "+86" + phone;
        } else {
            if (!phone.startsWith("00")) {
                phone = countryCode + phone;
            }
        }
        return phone;
    }

    /**
     * Shows a "paste" popup under the tapped view, and only when the clipboard holds at least one
     * digit or "#". Choosing it appends the filtered text and closes the popup.
     */
    private void showPasteTip(View anchorView) {
        final String pasteText = getPasteContent();
        if (TextUtils.isEmpty(pasteText)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View tipContentView = inflater.inflate(R.layout.gnet_layout_paste_tip, null);

        final PopupWindow popupWindow = new PopupWindow(tipContentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

        TextView pasteTtip = (TextView) tipContentView.findViewById(R.id.gnet_paste_tip_txt);
        pasteTtip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pasteNumber(pasteText);
                popupWindow.dismiss();
            }
        });

        // The popup is focusable and accepts outside touches. A background drawable is also set,
        // which older platform versions need before an outside touch dismisses it.
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * Reads the first clipboard item as text. It returns "" when the clipboard is empty or the
     * item has no text.
     */
    private String getPasteContent() {
        String paste = "";
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            CharSequence pasteText = clipboardManager.getPrimaryClip().getItemAt(0).getText();
            if (pasteText != null) {
                String pasteStr = pasteText.toString();

                // Keeps only digits and "#", e.g. "Tel: 12,34#5" becomes "1234#5"; commas are
                // stripped here even though the keypad can type them.
                paste = Pattern.compile("[^0-9#]").matcher(pasteStr).replaceAll("").trim();

                LogUtil.i("PhoneCallActivity", "--> paste text: " + paste);
            }
        }
        return paste;
    }

    /**
     * Appends rather than replaces, so pasted digits follow whatever was already typed, and the
     * TextWatcher updates the display.
     */
    private void pasteNumber(String pasteText) {
        String phone = tv_dailing.getText().toString();
        phone += pasteText;
        tv_dailing.setText(phone);
    }
}
