/*
 * Acts as a short-lived overlay screen that reads its intent action and then either runs the
 * audio-selection flow for entering a meeting, shows an alert or name-input dialog, shows a toast,
 * or places a phone call, before finishing. The meeting-entry flow moves through route, the
 * enterMeetingWith* methods, gotoMeeting, gotoDail and onActivityResult. It reports the outcome to
 * TangInterface.getCurrentControl() through setSuccessCallback, setCancelJoinErrorCallback or
 * setErrorCallback, and each of these also finishes the activity. The PSTN number in
 * phoneCallNumber is filled in from the conference request in onCreate, or later from the phone
 * menu or the stored temporary phones. The dialog, menu and dial-page state kept in fields lets
 * onDestroy clear the entering flag if the activity goes away mid-flow.
 */
package com.cydelix.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cydelix.TangSdkApp;
import com.cydelix.core.base.IPermissionGrantResults;
import com.cydelix.core.immersion.ImmersionBar;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.PopupMenu;
import com.cydelix.tangmeeting.components.QsAlertDialog;
import com.cydelix.tangmeeting.components.QsEditDialog;
import com.cydelix.tangmeeting.components.QsToast;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.meeting.MeetingActivity;
import com.cydelix.tangmeeting.meeting.audio.AudioChooseDialog;
import com.cydelix.tangmeeting.meeting.call.PhoneCallActivity;
import com.cydelix.tangmeeting.meeting.menu.PhoneExchangePopupMenu;
import com.cydelix.tangmeeting.state.ConferenceContext;
import com.cydelix.tangmeeting.state.LoginContext;
import com.cydelix.tangmeeting.util.AndroidVersion;
import com.cydelix.tangmeeting.util.PermissionManager;
import com.cydelix.tangmeeting.util.PermissionsChecker;
import com.cydelix.tangmeeting.util.SharedUtil.SpfUtil;
import com.cydelix.tangmeeting.util.SharedUtils;
import com.cydelix.tangmeeting.util.StatUtil;
import com.cydelix.tangmeeting.util.SystemUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Implements the permission-result contract by holding one callback in grantedCallback and
 * answering it from onRequestPermissionsResult.
 */
public class TransitActivity extends Activity implements IPermissionGrantResults {

    private static final String TAG = "TransitActivity";
    /**
     * Intent actions that route() switches on; an action not in this set makes the activity finish
     * immediately.
     */
    public static final String INTENT_ACTION_ENTER_MEETING = "enterMeeting";
    public static final String INTENT_ACTION_SHOW_ALERT = "showAlert";
    public static final String INTENT_ACTION_CALL = "actionCall";
    public static final String INTENT_ACTION_SHOW_TOAST = "showToast";
    public static final String INTENT_ACTION_SHOW_INPUT_NAME = "showInputName";
    /**
     * Created by showAudioChoose and set back to null by hideAudioChoose, but only when the dialog
     * was still showing at that moment.
     */
    private AudioChooseDialog mAudioChooseDialog;
    /**
     * PSTN number used for audio type 2; when it is empty, gotoMeeting(2) opens the dial page
     * instead of the meeting.
     */
    private String phoneCallNumber;
    /**
     * True from the moment gotoDail launches the dial page until a RESULT_OK for request 17
     * arrives; onDestroy reads it to reset the entering flag.
     */
    private boolean gotoDail = false;
    /**
     * Kept so that onDestroy can hide the phone menu if it is still visible.
     */
    private PopupMenu currentPopupMenu;
    /**
     * Holds whichever alert or edit dialog was shown last, so that onDestroy can dismiss it.
     */
    private Dialog currentDialog;

    // permission
    protected TangCallback<Map<String, Integer>> grantedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate :" + this);
        // Sets the fade transition for the activity's entry; finish() applies the same pair when
        // it leaves.
        overridePendingTransition(R.anim.gnet_fade_in, R.anim.gnet_fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit);
        // Both the control and its request are null-checked; if either is missing, phoneCallNumber
        // stays null, which TextUtils.isEmpty treats as empty.
        if (TangInterface.getCurrentControl() != null && TangInterface.getCurrentControl().getConferenceReq() != null) {
            phoneCallNumber = TangInterface.getCurrentControl().getConferenceReq().getPstnCallNumber();
        }
        route();
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    private void route() {
        Intent intent = getIntent();
        if (intent != null) {
            String intentAction = intent.getAction();
            switch (intentAction) {
                case INTENT_ACTION_ENTER_MEETING:
                    LogUtil.i(TAG, "enter meeting");
                    // Here the requested voice type picks the path. A null or unrecognized value
                    // falls back to the command-line setting, where the value 2 goes straight to
                    // PSTN and any other value opens the chooser dialog.
                    PreferredVoiceType preferredVoiceType = (PreferredVoiceType) intent.getSerializableExtra("preferredVoiceType");
                    if (preferredVoiceType == PreferredVoiceType.VOIP) {
                        enterMeetingWithVoip();
                    } else if (preferredVoiceType == PreferredVoiceType.PSTN) {
                        enterMeetingWithPstn();
                    } else if (preferredVoiceType == PreferredVoiceType.NO_VOICE) {
                        enterMeetingWithoutAudio();
                    } else {
                        int choseAudioType = TangSdkApp.getmCmdLine().checkAudioSelectType();
                        if (choseAudioType == 2) {
                            enterMeetingWithPstn();
                        } else {
                            showAudioChoose();
                        }
                    }
                    break;
                case INTENT_ACTION_SHOW_ALERT:
                    LogUtil.i(TAG, "show alert");
                    // The alert configuration arrives as a Serializable under the "alertConfig"
                    // key of the extras; the name-input action below reads the same key.
                    ShowAlertConfig alertConfig = (ShowAlertConfig) intent.getExtras().getSerializable("alertConfig");
                    showAlertDialog(alertConfig);
                    break;
                case INTENT_ACTION_SHOW_INPUT_NAME:
                    LogUtil.i(TAG, "show inputname");
                    ShowAlertConfig inputNameConfig = (ShowAlertConfig) intent.getExtras().getSerializable("alertConfig");
                    showInputName(inputNameConfig);
                    break;
                case INTENT_ACTION_SHOW_TOAST:
                    LogUtil.i(TAG, "show toast");
                    String content = intent.getStringExtra("content");
                    showToast(content);
                    break;
                case INTENT_ACTION_CALL:
                    LogUtil.i(TAG, "call number");
                    String number = intent.getStringExtra("number");
                    callNumber(number);
                    break;
                // Any action not listed above ends the activity without showing anything.
                default:
                    finish();
                    break;
            }
        } else {
            finish();
        }
    }

    private void showToast(String content) {
        // The toast is shown with this activity as context, and then the activity finishes
        // straight away.
        QsToast.show(this, content);
        finish();
    }

    private void showInputName(final ShowAlertConfig alertConfig) {
        LogUtil.i(TAG, "showInputName() invoked");
        final QsEditDialog qsEditDialog = new QsEditDialog(this);
        // The pattern accepts one or more characters, none of which may be %, &, a double quote, a
        // single quote or a backslash.
        qsEditDialog.setTitle(alertConfig.getTitle()).setEditTextHint(alertConfig.getHintText()).setPositiveButton(alertConfig.getPositiveText()).setNegativeButton(alertConfig.getNegativeText()).setPattern(Pattern.compile("[^%&\"'\\\\]{1,}")).setFilterEmail(true).show();
        qsEditDialog.setOnClickListener(new QsEditDialog.OnClickListener() {
            @Override
            public void onPositiveClick(QsEditDialog qsDialog, String inputText) {
                LogUtil.i(TAG, "showInputName() positive button click");
                qsDialog.dismiss();
                // Surrounding whitespace is trimmed before the name is passed back with the alert
                // code, so for example "  Ann " is reported as "Ann".
                String nick = inputText.trim();
                TangInterface.getCurrentControl().handleAlertCallback(true, alertConfig.getCode(), nick);
            }

            @Override
            public void onNegativeClick(QsEditDialog qsDialog, String inputText) {
                LogUtil.i(TAG, "showInputName() negative button click");
                qsDialog.dismiss();
                TangInterface.getCurrentControl().handleAlertCallback(false, alertConfig.getCode(), null);
            }
        });
        // With cancel and outside-touch both disabled, only the two buttons can close the dialog,
        // and each of them dismisses it, which triggers the finish below.
        qsEditDialog.setCanceledOnTouchOutside(false);
        qsEditDialog.setCancelable(false);
        // Dismissal is the single exit point: whichever button closed the dialog, the activity
        // finishes here.
        qsEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                TransitActivity.this.finish();
            }
        });
        // Remembered so that onDestroy can dismiss the dialog and reset the entering flag if the
        // activity is destroyed first.
        currentDialog = qsEditDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, or a null intent, is reported as a cancelled join. An
        // OK result that carries any request code other than 17 is ignored.
        if (RESULT_OK == resultCode && data != null) {
            // 17 is the request code that gotoDail passes to startActivityForResult.
            if (requestCode == 17) {
                gotoDail = false;
                String retResult = data.getStringExtra("PhoneNum");
                // An empty number coming back from the dial page means the user wants to join
                // without audio.
                if (TextUtils.isEmpty(retResult)) {
                    LogUtil.i(TAG, "enter meeting without audio, from dailing page");
                    enterMeetingWithoutAudio();
                } else {
                    // Each '#' in the returned number becomes '-', so for example "8610#1234" is
                    // passed on as "8610-1234".
                    String phone = retResult.replaceAll("#", "-");
                    Intent intent = new Intent(this, MeetingActivity.class);
                    // This path opens the meeting with audio type 2 directly. Unlike gotoMeeting,
                    // it neither attaches the collected contacts nor stores the temporary phone.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("audioType", 2);
                    intent.putExtra("phoneNum", phone);
                    startActivity(intent);
                    setSuccessCallback();
                    StatUtil.trackChooseAudio(2);
                }
            }
        } else {
            setCancelJoinErrorCallback();
        }
    }

    private void showAudioChoose() {
        LogUtil.i(TAG, "showAudioChoose() invoked");

        // A translucent, untitled theme lets the activity underneath show through the chooser.
        mAudioChooseDialog = new AudioChooseDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        // Button visibility and enabled state are decided when the dialog is shown, using the
        // command-line flags and the audio permission.
        mAudioChooseDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (TangSdkApp.getmCmdLine().isShowVoip()) {
                    mAudioChooseDialog.showVoipBtn();
                } else {
                    mAudioChooseDialog.hideVoipBtn();
                }
                if (TangSdkApp.getmCmdLine().isShowPstn()) {
                    mAudioChooseDialog.showPstnBtn();
                    // While trial-apply mode is on, the PSTN button stays visible but cannot be
                    // used.
                    if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
                        mAudioChooseDialog.setPstnBtnDisabled();
                    } else {
                        mAudioChooseDialog.setPstnBtnEnabled();
                    }
                } else {
                    mAudioChooseDialog.hidePstnBtn();
                }
                // Without record permission, VoIP is disabled only if the lack-of-permission
                // dialog has already been shown once, since that dialog stores the "lackAudioPerm"
                // flag.
                if (!PermissionsChecker.hasRecordAudioPerm(TransitActivity.this)) {
                    boolean lackPermission = (boolean) SharedUtils.get(TransitActivity.this, "lackAudioPerm", false);
                    if (lackPermission) {
                        mAudioChooseDialog.setVoipBtnDisabled();
                    }
                } else {
                    mAudioChooseDialog.setVoipBtnEnabled();
                }
            }
        });
        mAudioChooseDialog.show();
        // The listener is attached after show(), and the content view is revealed last.
        mAudioChooseDialog.setActionListener(new AudioChooseDialog.AudioChooseActionListener() {
            @Override
            public void onMaskViewClicked() {
                LogUtil.i(TAG, "showAudioChoose() click mask");
                // Tapping the mask closes the chooser and reports the join as cancelled, which
                // also finishes the activity.
                hideAudioChoose();
                setCancelJoinErrorCallback();
            }

            @Override
            public void onVoipClicked() {
                LogUtil.i(TAG, "showAudioChoose() voip clicked");
                // The chooser is not hidden here; the permission callback in enterMeetingWithVoip
                // hides it, and finish() also hides it on the pre-Marshmallow path.
                enterMeetingWithVoip();
            }

            @Override
            public void onPstnClicked() {
                LogUtil.i(TAG, "showAudioChoose() pstn clicked");
                enterMeetingWithPstn();
                hideAudioChoose();
            }

            @Override
            public void onNoneClicked() {
                LogUtil.i(TAG, "showAudioChoose() none audio clicked");
                enterMeetingWithoutAudio();
                hideAudioChoose();
            }

            @Override
            public void onBackPressed() {
                setCancelJoinErrorCallback();
            }


        });
        mAudioChooseDialog.showContentView();
    }

    /**
     * The first time this runs it shows an explanation dialog and stores "lackAudioPerm". On later
     * calls it only shows a toast and finishes.
     */
    private void showLackAudioPermDialog() {
        boolean lackPermission = (boolean) SharedUtils.get(this, "lackAudioPerm", false);
        if (!lackPermission) {
            QsAlertDialog qsAlertDialog = null;
            // The negative button opens the system permission settings for this app and then
            // reports the join as cancelled.
            QsAlertDialog.Builder builder = new QsAlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(getString(R.string.gnet_lack_audio_perm_msg3))
                    .setNegativeButton(getString(R.string.gnet_lack_audio_perm_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SystemUtils.gotoPermissionEditPage(TransitActivity.this);
                            dialog.dismiss();
                            setCancelJoinErrorCallback();
                        }
                    });
            int choseAudioType = TangSdkApp.getmCmdLine().checkAudioSelectType();
            // A phone option is added only when the audio select type is not 1 or the user is a
            // trial user, and in that case the message text is replaced as well.
            if (choseAudioType != 1 || LoginContext.getInstance().isTrailUser()) {
                builder.setMessage(getString(R.string.gnet_lack_audio_perm_msg));
                builder.setPositiveButton(
                        getString(R.string.gnet_lack_audio_perm_positive), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // In trial-apply mode, choosing phone reports error 40013 instead
                                // of starting PSTN.
                                if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
                                    setErrorCallback(40013, "");
                                } else {
                                    enterMeetingWithPstn();
                                }
                                dialog.dismiss();
                            }
                        });
            }
            qsAlertDialog = builder
                    .create();
            qsAlertDialog.setCancelable(false);
            qsAlertDialog.setCanceledOnTouchOutside(false);
            qsAlertDialog.show();
            currentDialog = qsAlertDialog;
            // The chooser is hidden behind this dialog, and the flag is stored so that later
            // denials go to the toast branch.
            hideAudioChoose();
            SharedUtils.put(this, "lackAudioPerm", true);
        } else {
            QsToast.show(this, getString(R.string.gnet_lack_audio_perm_msg2));
            finish();
        }
    }

    @Override
    public void finish() {
        // Hiding the chooser first means it is not left attached to an activity that is finishing.
        hideAudioChoose();
        super.finish();
        // Called after super.finish() so that the fade is applied to the exit transition.
        overridePendingTransition(R.anim.gnet_fade_in, R.anim.gnet_fade_out);
    }

    /**
     * Audio types used here are 0 for no audio, 1 for VoIP and 2 for PSTN. The meeting starts, and
     * the success callback then finishes this activity.
     */
    public void gotoMeeting(int audioType) {
        Intent intent = new Intent(this, MeetingActivity.class);
        intent.putExtra("audioType", audioType);
        // Collected contacts are copied into a new list, attached to the intent, and then cleared
        // from the shared collection, so they are handed over to a single meeting start.
        List<BeanCollection> contactInfoList = ContactCollection.getInstance().getContacts();
        if (contactInfoList != null && contactInfoList.size() > 0) {
            List<BeanCollection> list = new ArrayList<>();
            list.addAll(contactInfoList);
            intent.putExtra("contracts", (Serializable) list);
            ContactCollection.getInstance().clearContracts();
        }

        // PSTN without a known number opens the dial page and returns without any success
        // callback; onActivityResult finishes the flow later.
        if (audioType == 2) {
            if (TextUtils.isEmpty(phoneCallNumber)) {
                gotoDail();
                return;
            } else {
                intent.putExtra("phoneNum", phoneCallNumber);
            }
        }
        // A known number is stored as the temporary phone for every audio type, not only for PSTN.
        if (!TextUtils.isEmpty(phoneCallNumber)) {
            ConferenceContext.getInstance().setTempPhone(phoneCallNumber);
        }
        startActivity(intent);
        setSuccessCallback();
        StatUtil.trackChooseAudio(audioType);
    }

    public void enterMeetingWithVoip() {
        // Below Marshmallow there is no runtime permission request, so VoIP starts without any
        // check.
        if (!AndroidVersion.hasMarshmallow()) {
            gotoMeeting(1);
            return;
        }
        // On a grant the meeting opens with VoIP. On the first denial the explanation dialog
        // appears and "audioPermAsked" is stored; any later denial reports error 40001 and
        // finishes.
        PermissionManager.checkRecordAudioPermission(this, new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> resp) {
                hideAudioChoose();
                boolean isHasPermission = resp.getData();
                if (isHasPermission) {
                    gotoMeeting(1);
                } else {
                    boolean audioPermAsked = (boolean) SharedUtils.get(TransitActivity.this, "audioPermAsked", false);
                    if (!audioPermAsked) {
                        showLackAudioPermDialog();
                        SharedUtils.put(TransitActivity.this, "audioPermAsked", true);
                    } else {
                        setErrorCallback(40001, getString(R.string.gnet_lack_audio_perm_msg2));
                    }
                }
            }
        });
    }

    /**
     * If the dialog exists but is no longer showing, the reference is kept and not set to null.
     */
    private void hideAudioChoose() {
        if (mAudioChooseDialog != null) {
            if (mAudioChooseDialog.isShowing()) {
                mAudioChooseDialog.dismiss();
                mAudioChooseDialog = null;
            }
        }
    }

    public void gotoDail() {
        LogUtil.i(TAG, "--> goto dail");
        Intent intent = new Intent(this, PhoneCallActivity.class);
        int type = 1;
        intent.putExtra("TYPE", type);
        // TYPE starts at 1 and becomes 2 when list layout is enabled or the audio select type is
        // 2; the value is read by PhoneCallActivity.
        if (TangSdkApp.getQsConfig().listLayoutEnabled() || TangSdkApp.getmCmdLine().checkAudioSelectType() == 2) {
            intent.putExtra("TYPE", 2);
        }
        // Request code 17 matches the branch in onActivityResult, and the flag lets onDestroy
        // reset the entering state if no OK result arrives.
        startActivityForResult(intent, 17);
        gotoDail = true;
    }

    /**
     * The checks run in this order: trial-apply reports error 40013, call-in dials the conference,
     * a known number opens the meeting, and otherwise a number is taken from the stored phones or
     * chosen from the menu.
     */
    public void enterMeetingWithPstn() {
        if (TangSdkApp.getmCmdLine().isShowTrailApply()) {
            setErrorCallback(40013, "");
        } else if (TangSdkApp.getmCmdLine().isCallIn()) {
            callin();
        } else {
            if (TextUtils.isEmpty(phoneCallNumber)) {
                if (TangSdkApp.getmCmdLine().checkAudioSelectType() == 2 && !TangInterface.getCurrentControl().getConferenceReq().isShowInputName()) {
                    String phone = ConferenceContext.getInstance().getTempPhone();
                    String secondPhone = ConferenceContext.getInstance().getTempSecondPhone();
                    // The second temporary phone wins over the first. For example, temp "111" with
                    // second "222" gives "222". If both are empty, the number becomes "" and
                    // gotoMeeting(2) opens the dial page.
                    if (!TextUtils.isEmpty(secondPhone)) {
                        phone = secondPhone;
                    }
                    if (TextUtils.isEmpty(phone)) {
                        phoneCallNumber = "";
                    } else {
                        phoneCallNumber = phone;
                    }
                    gotoMeeting(2);
                } else {
                    showPhoneSelectMenu();
                }
            } else {
                gotoMeeting(2);
            }
        }
    }

    /**
     * Builds a dial string from the stored meeting info and places the call after the
     * call-permission check. Missing meeting info or a missing access number or pcode reports
     * error 15010.
     */
    public void callin() {
        MeetingInfoResp meetingData = SpfUtil.getInstance(TangSdkApp.getAppContext()).getMeetingInfoData();
        // When no meeting info is stored, error 15010 is reported and the activity closes.
        if (meetingData != null) {
            String accessNumber = "";
            // Only the first access number in the list is used.
            if (meetingData.getAccessNumList() != null && meetingData.getAccessNumList().size() > 0) {
                accessNumber = meetingData.getAccessNumList().get(0).getNumber();
            }
            String pcode = "";
            // The host's own conference uses pcode1 and other conferences use pcode2.
            if (TangSdkApp.getmCmdLine().isMyConf()) {
                // my conf
                pcode = meetingData.getPcode1();
            } else {
                pcode = meetingData.getPcode2();
            }
            TangSdkApp.getmCmdLine().getPinCode();

            if (!TextUtils.isEmpty(accessNumber) && !TextUtils.isEmpty(pcode)) {
                // For example, access number "4001234567" with pcode "998877" gives
                // "tel:4001234567,998877", where the comma is a dialer pause; on MIUI an extra
                // comma is added, giving "tel:4001234567,,998877".
                StringBuffer dial = new StringBuffer("tel:");
                // callin number,pcode
                dial.append(accessNumber).append(",");
                if (SystemUtils.checkIsMiuiRom()) {
                    // extra pause for the MIUI dialer
                    dial.append(",");
                }
                dial.append(pcode);

                final String dialString = dial.toString();
                LogUtil.i(TAG, "--> callin ," + accessNumber);

                PermissionManager.checkCallPermission(this, new TangCallback<Boolean>() {
                    @Override
                    public void onCallback(BaseResp<Boolean> resp) {
                        boolean isHasPermission = resp.getData();
                        if (isHasPermission) {
                            try {
                                LogUtil.i(TAG, "--> do callin");
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(dialString));
                                // gotoMeeting(0) finishes this activity through the success
                                // callback, so the call is started from the application context
                                // and needs FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                gotoMeeting(0);
                                TangSdkApp.getAppContext().startActivity(intent);
                            } catch (SecurityException e) {
                                QsToast.show(TransitActivity.this, TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                                TransitActivity.this.setCancelJoinErrorCallback();
                            }
                        } else {
                            QsToast.show(TransitActivity.this, TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                            TransitActivity.this.setCancelJoinErrorCallback();
                        }
                    }
                });
            } else {
                LogUtil.i(TAG, "joinConference doJoinConferenceCallback getAccessNumList error");
                setErrorCallback(15010, getString(R.string.gnet_network_has_problem));
            }
        } else {
            setErrorCallback(15010, getString(R.string.gnet_network_has_problem));
        }
    }

    /**
     * Places a direct call after the permission check. The activity finishes whatever the outcome,
     * and no result callback is sent to the control.
     */
    private void callNumber(final String number) {
        PermissionManager.checkCallPermission(this, new TangCallback<Boolean>() {
            @Override
            public void onCallback(BaseResp<Boolean> resp) {
                boolean isHasPermission = resp.getData();
                if (isHasPermission) {
                    try {
                        LogUtil.i(TAG, "--> call number: " + number);
                        SystemUtils.call(TransitActivity.this, number);
                    } catch (SecurityException e) {
                        QsToast.show(TransitActivity.this, TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                    }
                } else {
                    QsToast.show(TransitActivity.this, TangSdkApp.getAppContext().getString(R.string.gnet_meeting_call_permission_error));
                }
                TransitActivity.this.finish();
            }
        });
    }

    /**
     * When neither temporary phone is set, the dial page opens. Otherwise a menu is added
     * full-screen to the content view, offering the stored number and a way to dial a different
     * one.
     */
    public void showPhoneSelectMenu() {
        String phone = ConferenceContext.getInstance().getTempPhone();
        String secondPhone = ConferenceContext.getInstance().getTempSecondPhone();
        LogUtil.i(TAG, "showPhoneSelectMenu(), tempPhone:" + phone + ", second:" + secondPhone);
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(secondPhone)) {
            gotoDail();
        } else {
            final PhoneExchangePopupMenu phoneExchangePopupMenu = new PhoneExchangePopupMenu(this, null);
            phoneExchangePopupMenu.setMode(PhoneExchangePopupMenu.MODE_ONLINE);
            ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
            decorView.addView(phoneExchangePopupMenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            phoneExchangePopupMenu.hideTitle();
            phoneExchangePopupMenu.showMenuThirdItem();
            phoneExchangePopupMenu.setOnPopupMenuClickedListener(new PopupMenu.OnPopupMenuClickedListener() {
                @Override
                public void onFirstItemClicked(View view) {
                    String[] phones = phoneExchangePopupMenu.getPhones();
                    // Index 1 holds the single number that is put into the menu array further
                    // below.
                    String first = phones[1];
                    LogUtil.i(TAG, "first : " + first);
                    phoneCallNumber = first;
                    phoneExchangePopupMenu.hide();
                    gotoMeeting(2);
                }

                @Override
                public void onSecondItemClicked(View view) {
                }

                @Override
                public void onThirdItemClicked(View view) {
                    // The third item opens the dial page so a different number can be entered.
                    gotoDail();
                    phoneExchangePopupMenu.hide();
                }

                @Override
                public void onCancelClicked(View view) {
                    // Cancelling the menu reports a cancelled join and finishes the activity.
                    TransitActivity.this.setCancelJoinErrorCallback();
                }
            });
            // Only the middle slot is filled, preferring the second phone. For example, temp "111"
            // with an empty second phone gives {"", "111", ""}.
            String[] phones = {"", !TextUtils.isEmpty(secondPhone) ? secondPhone : phone, ""};
            phoneExchangePopupMenu.showMenu(phones);
            currentPopupMenu = phoneExchangePopupMenu;
        }
    }

    public void enterMeetingWithoutAudio() {
        // Joining without audio uses audio type 0.
        gotoMeeting(0);
    }

    /**
     * Both buttons dismiss the dialog and report the alert code to the control with a yes or no
     * answer; the dismiss listener then finishes the activity.
     */
    private void showAlertDialog(final ShowAlertConfig alertConfig) {
        LogUtil.i(TAG, "showAlertDialog(), code:" + alertConfig.getCode());
        final QsAlertDialog qsAlertDialog = new QsAlertDialog.Builder(this)
                .setTitle(alertConfig.getTitle())
                .setMessage(alertConfig.getContent())
                .setPositiveButton(alertConfig.getPositiveText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i(TAG, "showAlertDialog(), positive clicked");
                        dialog.dismiss();
                        TangInterface.getCurrentControl().handleAlertCallback(true, alertConfig.getCode(), null);
                    }
                }).setNegativeButton(alertConfig.getNegativeText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i(TAG, "showAlertDialog(), negative clicked");
                        dialog.dismiss();
                        TangInterface.getCurrentControl().handleAlertCallback(false, alertConfig.getCode(), null);
                    }
                }).create();
        qsAlertDialog.setCancelable(false);
        qsAlertDialog.setCanceledOnTouchOutside(false);
        qsAlertDialog.show();
        // The dismiss listener is attached after show(), and any dismissal, from either button,
        // finishes the activity.
        qsAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                TransitActivity.this.finish();
            }
        });
        currentDialog = qsAlertDialog;
    }

    /**
     * The control is null-checked, but finish() runs in every case; the two methods below follow
     * the same pattern.
     */
    private void setSuccessCallback() {
        if (TangInterface.getCurrentControl() != null) {
            TangInterface.getCurrentControl().setSuccessCallback();
        }
        finish();
    }

    public void setCancelJoinErrorCallback() {
        if (TangInterface.getCurrentControl() != null) {
            TangInterface.getCurrentControl().setCancelJoinErrorCallback();
        }
        finish();
    }

    public void setErrorCallback(int code, String reason) {
        if (TangInterface.getCurrentControl() != null) {
            // The third argument is passed as null.
            TangInterface.getCurrentControl().setErrorCallback(code, reason, null);
        }
        finish();
    }

    /**
     * @see IPermissionGrantResults
     */
    @Override
    public TangCallback<Map<String, Integer>> getGrantedCallback() {
        return grantedCallback;
    }

    /**
     * @see IPermissionGrantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Get map of granted / denied permissions
        if (grantedCallback != null) {
            // Maps each permission to its grant result by matching index, for example
            // {"android.permission.RECORD_AUDIO" -> PERMISSION_GRANTED}, and delivers the map
            // once.
            BaseResp<Map<String, Integer>> resp = new BaseResp<>();
            Map<String, Integer> permissionsMap = new HashMap<String, Integer>();
            for (int i = 0; i < permissions.length; i++) {
                permissionsMap.put(permissions[i], grantResults[i]);
            }
            resp.setReturn(true, permissionsMap);
            grantedCallback.onCallback(resp);
            grantedCallback = null;
        }
    }

    /**
     * @see IPermissionGrantResults
     */
    @Override
    public void setGrantedCallback(TangCallback<Map<String, Integer>> grantedCallback) {
        this.grantedCallback = grantedCallback;
    }

    @Override
    public void onBackPressed() {
        // The cancel callback already calls finish(); super.onBackPressed() then runs the platform
        // back handling as well.
        setCancelJoinErrorCallback();
        super.onBackPressed();

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop()");
    }

    @Override
    protected void onDestroy() {
        // Destruction while a dialog, the chooser or the phone menu is still visible, or while the
        // dial page is pending, resets the entering flag and closes whatever is still visible.
        if (currentDialog != null && currentDialog.isShowing()) {
            TangInterface.setEntering(false);
            currentDialog.dismiss();
        }
        if (mAudioChooseDialog != null && mAudioChooseDialog.isShowing()) {
            TangInterface.setEntering(false);
            hideAudioChoose();
        }
        if (currentPopupMenu != null && currentPopupMenu.isVisible()) {
            TangInterface.setEntering(false);
            currentPopupMenu.hide();
        }
        // The flag is only reset by a RESULT_OK for request 17, so any other outcome of the dial
        // page still counts as pending here.
        if (gotoDail) {
            TangInterface.setEntering(false);
        }
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy()");
    }
}
