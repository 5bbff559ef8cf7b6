/*
 * Trial-account application screen: four validated inputs for name, phone, company and email each
 * feed a per-field error record, and the submit button is enabled only when no record is in error
 * and no tracked required field is empty. On entry, initEvents sends an "open" survey event.
 * Pressing submit disables the button and sends a "commit" survey holding the field texts through
 * SurveyService, with clicks throttled to one per 500 ms. On success the applied flag is persisted
 * and a non-cancelable success dialog closes the screen when it is dismissed; on failure the
 * button is re-enabled and the server message is shown. The screen also handles meeting-end events
 * from EventBus and, if one arrived, posts FinishMeetingEvent when the activity finishes.
 */
package com.cydelix.tangmeeting.survey;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.immersion.ImmersionBar;
import com.cydelix.http.biz.req.FeedbackRequest;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.components.QsValidateEditText;
import com.cydelix.tangmeeting.dialog.AccountApplySuccessDialog;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.meeting.MeetingContext;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.util.ActivityManager;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.VerifyUtil;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

/**
 * Class Describe: 试用申请页
 */
public class AccountApplyActivity extends BaseToolbarActivity implements View.OnClickListener {
    private AppBar appBar;
    private QsValidateEditText editTextName;
    private QsValidateEditText editTextPhone;
    private QsValidateEditText editTextCompany;
    private QsValidateEditText editTextEmail;

    private LinearLayout errorTipCtn;
    private TextView errorTipTxt;
    private View commitBtn;
    /**
     * Indexed by field id: 0 name, 1 phone, 2 company, 3 email. The validators and addErrorInfo
     * use get(id), so the list order must match these ids.
     */
    private List<ErrorInfo> errorInfoList;
    private List<QsValidateEditText> editTexts;
    /**
     * Set when an EndMeetingEvent arrives; onPause reads it once the activity is finishing to
     * decide whether to post FinishMeetingEvent.
     */
    boolean isMeetingFinished = false;
    /**
     * Error record for one field. State 2 marks an error whose message checkErrorInfo can show,
     * and other state values come from the widget through afterValidate. required is true for ids
     * 0 to 2 and false for email.
     */
    class ErrorInfo {
        int id;
        String message;
        int state = 0; // 2 表示有错误
        boolean required = false;
        public ErrorInfo(int id, String msg, int state, boolean required) {
            this.id = id;
            this.message = msg;
            this.state = state;
            this.required = required;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ErrorInfo) {
                return ((ErrorInfo)o).id == id;
            }
            return false;
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected int getContentLayoutID() {
        return R.layout.gnet_layout_account_apply;
    }

    @Override
    protected void initViewsAndEvents() {
        initView();
        initEvents();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arrays.asList gives a fixed-size list: records can be changed in place (message, state),
        // but none can be added or removed.
        errorInfoList = Arrays.asList(
                new ErrorInfo(0, "", 0, true),
                new ErrorInfo(1, "", 0, true),
                new ErrorInfo(2, "", 0, true),
                new ErrorInfo(3, "", 0, false));
        // The list holds the field references as they are when this line runs; checkErrorInfo
        // walks it to find required fields that are still empty.
        editTexts = Arrays.asList(editTextName, editTextPhone, editTextCompany, editTextCompany);
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .init();
    }

    private void initView(){
        appBar = (AppBar) findViewById(R.id.gnet_account_apply_toolbar);
        appBar.setAppBarActionListener(new AppBar.AppBarActionListener() {
            @Override
            public void onUpButtonClicked() {
                finish();
            }
        });
        editTextName = (QsValidateEditText) findViewById(R.id.gnet_account_apply_name);
        editTextPhone = (QsValidateEditText) findViewById(R.id.gnet_account_apply_phone);
        editTextCompany = (QsValidateEditText) findViewById(R.id.gnet_account_apply_company);
        editTextEmail = (QsValidateEditText) findViewById(R.id.gnet_account_apply_email);

        errorTipCtn = (LinearLayout) findViewById(R.id.gnet_account_apply_error_ctn);
        errorTipTxt = (TextView) findViewById(R.id.gnet_account_apply_error_txt);

        commitBtn = (View) findViewById(R.id.gnet_btn_account_apply);
        // Starts disabled; only checkErrorInfo enables it, once no error remains and no required
        // field is empty.
        commitBtn.setEnabled(false);
        // throttleFirst passes the first click and drops further clicks within the next 500 ms.
        // The button is also disabled before onClick so no second submit can start while a request
        // is pending; the failure callback enables it again.
        RxView.clicks(commitBtn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                commitBtn.setEnabled(false);
                onClick(commitBtn);
            }
        });

        editTextName.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText view, String text) {
                boolean isv = false;
                if (TextUtils.isEmpty(text)) {
                    addErrorInfo(0, getString(R.string.gnet_account_apply_error_info_5));
                } else if (!VerifyUtil.isVaildUserName(text)) {
                    addErrorInfo(0, getString(R.string.gnet_account_apply_error_info_1));
                } else {
                    isv = true;
                }
                return isv;
            }

            @Override
            public void afterValidate(int state) {
                // Copies the widget's resulting state into record 0, replacing any earlier value,
                // then refreshes the banner and the button.
                errorInfoList.get(0).state = state;
                checkErrorInfo();
            }
        });

        editTextPhone.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText view, String text) {
                boolean isv = false;
                // Only 11-character input reaches isPhoneNumValid, where 0 means valid; a
                // 10-character entry, or empty text, fails at once with the same message.
                if (!TextUtils.isEmpty(text) && text.length() == 11) {
                    if (VerifyUtil.isPhoneNumValid(AccountApplyActivity.this, text) != 0) {
                        addErrorInfo(1, getString(R.string.gnet_account_apply_error_info_2));
                    } else {
                        isv = true;
                    }
                } else {
                    addErrorInfo(1, getString(R.string.gnet_account_apply_error_info_2));
                }
                return isv;
            }

            @Override
            public void afterValidate(int state) {
                errorInfoList.get(1).state = state;
                checkErrorInfo();
            }
        });

        editTextCompany.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText view, String text) {
                boolean isv = false;
                if(TextUtils.isEmpty(text)){
                    addErrorInfo(2, getString(R.string.gnet_account_apply_error_info_6));
                } else if (!VerifyUtil.isVaildUserName(text)) {
                    addErrorInfo(2, getString(R.string.gnet_account_apply_error_info_3));
                } else {
                    isv = true;
                }
                return isv;
            }
            @Override
            public void afterValidate(int state) {
                errorInfoList.get(2).state = state;
                checkErrorInfo();
            }
        });

        editTextEmail.setValidater(new QsValidateEditText.QsValidater() {
            @Override
            public boolean validate(EditText view, String text) {
                // Email is optional: empty text passes with no error. Non-empty text is checked,
                // and any nonzero result from isEmailValid counts as invalid.
                boolean isv = true;
                if (TextUtils.isEmpty(text)) {
                } else if (VerifyUtil.isEmailValid(text) != 0) {
                    isv = false;
                    addErrorInfo(3, getString(R.string.gnet_account_apply_error_info_4));
                }
                return isv;
            }
            @Override
            public void afterValidate(int state) {
                errorInfoList.get(3).state = state;
                checkErrorInfo();
            }
        });
    }

    private void initEvents(){
        // Touching the background moves focus to the container and hides the keyboard; returning
        // false leaves the touch unconsumed.
        findViewById(R.id.gnet_account_apply_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.requestFocus();
                hideInputMethodPanel();
                return false;
            }
        });
        // Sent once as the page is set up, before any user input.
        sendEmptyRequest();
    }

    /**
     * Marks field id as failing with msg, then refreshes the banner and the button at once.
     */
    private void addErrorInfo(int id, String msg) {
        ErrorInfo errorInfo = errorInfoList.get(id);
        errorInfo.message = msg;
        errorInfo.state = 2;
        checkErrorInfo();
    }

    /**
     * The first record with state 2, in id order, supplies the banner text; with phone (1) and
     * email (3) both failing, the phone message shows. The button is enabled only when no record
     * is at state 2 and no tracked field is at state 0, required and empty. When there is no error
     * the banner becomes INVISIBLE, which keeps its layout space.
     */
    private void checkErrorInfo() {
        boolean hasError = false;
        for (ErrorInfo info : errorInfoList) {
            if (info.state == 2) {
                errorTipCtn.setVisibility(View.VISIBLE);
                errorTipTxt.setText(info.message);
                hasError = true;
                break;
            }
        }
        boolean hasRequiredItemEmpty = false;
        for (QsValidateEditText editText : editTexts) {
            if (editText.getState() == 0 && editText.isRequired() && editText.isEmpty()) {
                hasRequiredItemEmpty = true;
                break;
            }
        }

        if (hasError) {
            commitBtn.setEnabled(false);
        } else {
            if (hasRequiredItemEmpty) {
                commitBtn.setEnabled(false);
            } else {
                commitBtn.setEnabled(true);
            }
            errorTipCtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Delivered on the main thread, so the dialog can be shown directly; null events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent tipMessage) {
        if (tipMessage != null) {
            EndMeetingDialog.getInstance().showDialog(this, tipMessage.getMessage(), false);
            isMeetingFinished = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs its cleanup only when the activity is really finishing and not just paused: it is
        // removed from ActivityManager and, after a meeting end, FinishMeetingEvent is posted.
        if (isFinishing()) {
            ActivityManager.getInstance().removeActivity(this);
            if (isMeetingFinished) {
                EventBus.getDefault().post(new FinishMeetingEvent());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super.onBackPressed.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Builds a "commit" request of survey type 3 holding the four field texts as entered. The
        // throttled click subscription calls this after it has disabled the button.
        FeedbackRequest request = new FeedbackRequest();
        request.setSurveyType(3);
        request.setAction("commit");
        FeedbackRequest.SurveyInfo surveyInfo = new FeedbackRequest.SurveyInfo();
        surveyInfo.setManualService(0);
        surveyInfo.setSurveyTimes(1);
        surveyInfo.setApplyUserName(editTextName.getText());
        surveyInfo.setApplyPhone(editTextPhone.getText());
        surveyInfo.setApplyCompany(editTextCompany.getText());
        surveyInfo.setApplyEmail(editTextEmail.getText());
        request.setSurveyInfo(surveyInfo);

        // The progress dialog opened here is closed first thing in the callback, on both the
        // success and the failure path.
        showDialog();
        SurveyService.feedback(request, new SurveyService.FeedbackCallback() {
            @Override
            public void callback(BaseResponse<String> baseRsp) {
                cancelDialog();
                // Status 0 means success; any other status re-enables submit for a retry and shows
                // the server's result text as a toast.
                if (baseRsp.getStatus() == 0) {
                    // ok
                    SharedUtils.put(AccountApplyActivity.this, "hasAppliedAccount", true);
                    MeetingContext.context().setAccountApplied(true);
                    // Does not show a dialog on an activity that is already finishing.
                    if (isFinishing()) {
                        return;
                    }
                    AccountApplySuccessDialog dialog = new AccountApplySuccessDialog(AccountApplyActivity.this);
                    // Back and outside touches cannot cancel it; the screen closes only through
                    // dismissal, which calls finish.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    dialog.show();

                } else {
                    commitBtn.setEnabled(true);
                    LogUtil.i("UserSurvey", "account apply fail, status:" + baseRsp.getStatus() + ", msg:" + baseRsp.getResult());
                    AlertManager.getInstance().showToast(baseRsp.getResult());
                }
            }
        });
    }

    /**
     * Sends an "open" action of survey type 3 with an empty evaluate-type array and no applicant
     * fields. The response is only logged, so a failure here does not block the form.
     */
    private void sendEmptyRequest() {
        FeedbackRequest request = new FeedbackRequest();
        request.setSurveyType(3);
        FeedbackRequest.SurveyInfo surveyInfo = new FeedbackRequest.SurveyInfo();
        surveyInfo.setManualService(0);
        request.setAction("open");
        surveyInfo.setEvaluateType(new int[]{});
        surveyInfo.setSurveyTimes(1);
        request.setSurveyInfo(surveyInfo);
        SurveyService.feedback(request, new SurveyService.FeedbackCallback() {
            @Override
            public void callback(BaseResponse<String> baseRsp) {
                cancelDialog();
                if (baseRsp.getStatus() == 0) {
                    LogUtil.i("AccountApply", "send survey when enter page, success");
                } else {
                    LogUtil.i("AccountApply", "send survey when enter page, fail, status:" + baseRsp.getStatus() + ", msg:" + baseRsp.getResult());
                }
            }
        });
    }
}
