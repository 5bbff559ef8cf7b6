/*
 * Shows the signed-in user's profile card and lets the user open per-field editor screens or
 * replace the avatar. onCreate binds the views and registers event listeners. It then draws any
 * card cached by VCardProvider and subscribes to a server fetch, and whichever result arrives last
 * is what stays on screen. onResume redraws the avatar and pushes an IM_LoadVCard event;
 * onEventRunEnd takes the result, replaces ownGoComVCard and redraws. An avatar change runs
 * showMenuDialog, then onMenuItemClick, then camera (request 1) or gallery (request 2), then
 * onActivityResult, which decodes and EXIF-rotates the image, stores it on the application object
 * and opens PictureBigClipActivity.
 */
package com.garbenor.gocom.activity.personal_center;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gocom.zhixuntong.R;
import com.garbenor.base.SimpleXmppSubscriber;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.FilePaths;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.gocom.activity.PictureBigClipActivity;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.improtocol.GoComVCard;
import com.garbenor.gocom.presenter.AvatarHttpPresenter;
import com.garbenor.gocom.presenter.PersonalInformationPresenter;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.im.VCardProvider;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.StringUitls;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.dialog.MenuDialog;

import java.io.File;

public class PersonalInformationActivity extends GCBaseActivity implements View.OnClickListener,
        DialogInterface.OnClickListener {
    /**
     * The card being displayed. It is null until the cache, the server subscriber or an
     * IM_LoadVCard/IM_SaveVCard event supplies one, and each of those replaces it whole. Click
     * handlers pass it as-is, possibly null, to the editor screens.
     */
    private GoComVCard ownGoComVCard = null;
    private ImageView headImageView = null;
    private TextView nameTextView = null;
    private TextView autographTextView = null;
    private TextView cellphoneTextView = null;
    private TextView emailTextView = null;
    private TextView dutyTextView = null;
    private TextView departmentTextView = null;
    private TextView sexTextView = null;
    private TextView telePhoneTextView = null;
    private RelativeLayout sexRelativeLayout = null;
    private RelativeLayout autographRelativeLayout = null;
    private RelativeLayout cellphoneRelativeLayout = null;
    private RelativeLayout emilRelativeLayout = null;
    private View headView = null;
    private RelativeLayout my_password_rl = null;
    /**
     * Location the camera writes to. It starts as the parsed constant below and is overwritten
     * with AppUtils.getFileUri of the capture file whenever that call returns non-null.
     */
    private Uri cameraImgUri = Uri.parse(IMAGE_FILE_LOCATION);
    private final static String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";

    /**
     * Read once in initControl with an empty default. It is compared to a single literal to decide
     * which rows are editable and whether empty phone, email and birthday fields show the "not
     * set" text or stay blank.
     */
    private String sourceFrom = "";
    private TextView account = null;
    private TextView birthdate = null;
    private TextView faxNumber = null;
    private TextView station = null;
    private RelativeLayout birthdate_relativelayout = null;
    private RelativeLayout fax_relativelayout = null;
    private RelativeLayout station_relativelayout = null;
    private ImageView departmentArrow;
    private RelativeLayout departmentHintRL;
    private TextView departmentHint;
    private RelativeLayout departmentContentRL;

    private ImageView birthdayIcon;
    private ImageView cellphoneIcon;
    private ImageView emaileIcon;

    /**
     * Raw bytes of the most recently captured or picked image, overwritten by each result and then
     * decoded into a Bitmap.
     */
    private byte[] mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basicinformation);
        initControl();
        addAndManageEventListener(EventCode.IM_LoadVCard);
        addAndManageEventListener(EventCode.GC_UploadAvatar, true);
        addAndManageEventListener(EventCode.GC_UploadBigAvatar);
        addAndManageEventListener(EventCode.GC_GetSign);
        addAndManageEventListener(EventCode.GC_SetSign);
        addAndManageEventListener(EventCode.DEL_USER_AVATER);
        //获取先前缓存的数据
        ownGoComVCard = VCardProvider.getInstance().loadVCard(GCApplication.getLocalUser());
        if (ownGoComVCard != null) {
            updateVCardUI();
        }
        //从服务器端获取最新数据
        new SimpleXmppSubscriber() {

            // Overwrites whatever the cache supplied, so the server copy wins if it arrives later.
            @Override
            public void onNext(Object result) {
                ownGoComVCard = (GoComVCard) result;
                updateVCardUI();
            }

            @Override
            public void onError(Throwable e) {

            }

        }.subscribeCommit(new PersonalInformationPresenter().personalInformationVCard(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        AvatarHttpPresenter presenter = new AvatarHttpPresenter();
        if (ownGoComVCard != null) {
            presenter.displayAvatarWithRefresh(this, GCApplication.getLocalUser(), ownGoComVCard.mUsername, null, headImageView, true);
        } else {
            presenter.displayAvatarWithRefresh(this, GCApplication.getLocalUser(), null, null, headImageView, true);
        }
        // The reloaded card is delivered to onEventRunEnd under IM_LoadVCard and applied only for
        // the local user.
        mEventManager.pushEvent(EventCode.IM_LoadVCard, GCApplication.getLocalUser());
    }

    /**
     * Binds every view and wires click listeners, and must run before any call to updateVCardUI.
     * It also assigns sp.
     */
    private void initControl() {
        sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);
        // An empty string comes back when the key is missing, which makes every source-gated row
        // read-only.
        sourceFrom = (String) SharedPreferenceManager.getSPValue("sourcefrom_encrypt", "sourcefrom", "");
        headImageView = (ImageView) findViewById(R.id.myheadpicture);
        nameTextView = (TextView) findViewById(R.id.name);
        autographTextView = (TextView) findViewById(R.id.autograph);
        cellphoneTextView = (TextView) findViewById(R.id.cellphone);
        emailTextView = (TextView) findViewById(R.id.emil);
        dutyTextView = (TextView) findViewById(R.id.duty);
        //部门
        departmentTextView = (TextView) findViewById(R.id.department);
        departmentArrow = (ImageView) findViewById(R.id.department_downarrow);
        departmentHintRL = (RelativeLayout) findViewById(R.id.department_hint_rl);
        departmentHint = (TextView) findViewById(R.id.department_hint);
        departmentContentRL = (RelativeLayout) findViewById(R.id.department_content_rl);

        sexTextView = (TextView) findViewById(R.id.sex);
        telePhoneTextView = (TextView) findViewById(R.id.bpphone);
        sexRelativeLayout = (RelativeLayout) findViewById(R.id.sex_relativelayout);
        autographRelativeLayout = (RelativeLayout) findViewById(R.id.autograph_relativelayout);
        cellphoneRelativeLayout = (RelativeLayout) findViewById(R.id.cellphone_relativelayout);
        emilRelativeLayout = (RelativeLayout) findViewById(R.id.emil_relativelayout);
        my_password_rl = (RelativeLayout) findViewById(R.id.my_password_rl);
        headView = findViewById(R.id.photo_relativelayout);
        account = (TextView) findViewById(R.id.account);
        birthdate = (TextView) findViewById(R.id.birthdate_setup);
        faxNumber = (TextView) findViewById(R.id.fax_setup);
        station = (TextView) findViewById(R.id.station_setup);

        birthdate_relativelayout = (RelativeLayout) findViewById(R.id.birthdate_relativelayout);
        fax_relativelayout = (RelativeLayout) findViewById(R.id.fax_relativelayout);
        station_relativelayout = (RelativeLayout) findViewById(R.id.station_relativelayout);

        birthdayIcon = (ImageView) findViewById(R.id.birthdate_icon);
        cellphoneIcon = (ImageView) findViewById(R.id.cellphone_icon);
        emaileIcon = (ImageView) findViewById(R.id.email_icon);
        // The avatar header, department hint, signature and password rows are clickable whatever
        // the source; the remaining rows depend on the check below.
        headView.setOnClickListener(this);
        departmentHintRL.setOnClickListener(this);

        autographRelativeLayout.setOnClickListener(this);
        my_password_rl.setOnClickListener(this);

        // Only the "gocom" source lets the user edit phone, email, birthday, fax, station and sex; for any other or
        // empty source those rows get no click listener and their edit icons are hidden.
        if (!TextUtils.isEmpty(sourceFrom)) {
            if ("gocom".equals(sourceFrom)) {
                cellphoneRelativeLayout.setOnClickListener(this);
                emilRelativeLayout.setOnClickListener(this);
                birthdate_relativelayout.setOnClickListener(this);
                fax_relativelayout.setOnClickListener(this);
                station_relativelayout.setOnClickListener(this);
                sexRelativeLayout.setOnClickListener(this);

                birthdayIcon.setVisibility(View.VISIBLE);
                cellphoneIcon.setVisibility(View.VISIBLE);
                emaileIcon.setVisibility(View.VISIBLE);
            } else {
                birthdayIcon.setVisibility(View.GONE);
                cellphoneIcon.setVisibility(View.GONE);
                emaileIcon.setVisibility(View.GONE);
            }
        } else {
            birthdayIcon.setVisibility(View.GONE);
            cellphoneIcon.setVisibility(View.GONE);
            emaileIcon.setVisibility(View.GONE);
        }
        // Only the exact string "true" from AppConfig shows the change-password row; any other
        // value hides it.
        if (AppConfig.getUi_modify_pwd().equals("true")) {
            my_password_rl.setVisibility(View.VISIBLE);
        } else {
            my_password_rl.setVisibility(View.GONE);
        }
    }

    /**
     * Copies every field of ownGoComVCard into the views and must only be called with a non-null
     * card, because the first line dereferences it. Signature and department always fall back to
     * the "not set" text. Phone, email and birthday use that text only for the special source and
     * otherwise show blank.
     */
    private void updateVCardUI() {
        nameTextView.setText(ownGoComVCard.mUsername);
        if (ownGoComVCard.mMobile != null && !ownGoComVCard.mMobile.equals("")) {
            cellphoneTextView.setText(ownGoComVCard.mMobile);
        } else if ("gocom".equals(sourceFrom)) {
            cellphoneTextView.setText(this.getResources().getString(R.string.nosetting));
        } else {
            cellphoneTextView.setText("");
        }

        // The email is passed through StringUitls.dealDetailString with a width limit of 220 dp
        // converted to pixels, so long addresses are fitted to the row.
        int length = CommonUtils.dip2px(this, 220);
        String email = StringUitls.dealDetailString(emailTextView, ownGoComVCard.mEmail, length);

        if (email != null && !email.equals("")) {
            emailTextView.setText(email);
        } else if ("gocom".equals(sourceFrom)) {
            emailTextView.setText(this.getResources().getString(R.string.nosetting));
        } else {
            emailTextView.setText("");
        }

        if (ownGoComVCard.mSign != null && !ownGoComVCard.mSign.equals("")) {
            autographTextView.setText(ownGoComVCard.mSign);
        } else {
            autographTextView.setText(this.getResources().getString(R.string.nosetting));
        }

        // Duty, the telephone field and the fax and station fields are set directly, so a null
        // value clears the view.
        dutyTextView.setText(ownGoComVCard.mDuty);
        telePhoneTextView.setText(ownGoComVCard.mFaxNumber);

        if (ownGoComVCard.mDepart != null && !ownGoComVCard.mDepart.equals("")) {
            departmentTextView.setText(ownGoComVCard.mDepart);
        } else {
            departmentTextView.setText(this.getResources().getString(R.string.nosetting));
        }

        // Gender codes "0", "1" and "2" map to secret, male and female, and null maps to secret.
        // Any other code leaves the previous text in place.
        if (ownGoComVCard != null) {
            if (ownGoComVCard.mGender != null) {
                if (ownGoComVCard.mGender.equals("0")) {
                    sexTextView.setText(R.string.setup_secrecy);
                } else if (ownGoComVCard.mGender.equals("1")) {
                    sexTextView.setText(R.string.setup_man);
                } else if (ownGoComVCard.mGender.equals("2")) {
                    sexTextView.setText(R.string.setup_woman);
                }
            } else {
                sexTextView.setText(R.string.setup_secrecy);
            }
        } else {
            sexTextView.setText(R.string.setup_secrecy);
        }

        // The account is the part of the ID before the first "@". For example, "u123@host" shows
        // "u123", and an ID with no "@" is shown whole.
        String id = ownGoComVCard.mId;
        String[] ids = id.split("@");
        account.setText(ids[0]);

        // A birthday is shown only when it is non-empty and DateUtils.isDate accepts it. An
        // unparseable value falls back to the same not-set-or-blank rule as a missing one.
        if (ownGoComVCard.birthday != null && !ownGoComVCard.birthday.equals("")) {
            if (DateUtils.isDate(ownGoComVCard.birthday)) {
                birthdate.setText(ownGoComVCard.birthday);
            } else if ("gocom".equals(sourceFrom)) {
                birthdate.setText(this.getResources().getString(R.string.nosetting));
            } else {
                birthdate.setText("");
            }
        } else if ("gocom".equals(sourceFrom)) {
            birthdate.setText(this.getResources().getString(R.string.nosetting));
        } else {
            birthdate.setText("");
        }

        faxNumber.setText(ownGoComVCard.mFaxNum);
        station.setText(ownGoComVCard.mWorkCell);
        // Commas in the department path become slashes, so "A,B,C" shows as "A/B/C". A null path
        // leaves the hint text untouched.
        if (ownGoComVCard.mFullPath != null) {
            String fullPath = ownGoComVCard.mFullPath;
            String replace = fullPath.replace(",", "/");
            departmentHint.setText(replace);
        }
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        baseAttribute.mTitleTextStringId = R.string.pesoninfo;
        baseAttribute.mAddBackButton = true;
    }

    /**
     * Starts this screen from any activity with no extras; all data is loaded inside onCreate.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, PersonalInformationActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //编辑头像
            case R.id.photo_relativelayout: {
                // The avatar menu opens only when the config flag is exactly "true"; otherwise
                // tapping the header does nothing.
                if (AppConfig.getUi_change_avatar().equals("true")) {
                    showMenuDialog();
                }
                break;
            }
            //展开或收起部门路径
            case R.id.department_hint_rl: {
                // Toggles the department path panel. The arrow is rotated to 90 when collapsed and
                // to 270 when expanded.
                if (departmentContentRL.getVisibility() == View.VISIBLE) {
                    departmentContentRL.setVisibility(View.GONE);
                    departmentArrow.setRotation(90);
                } else {
                    departmentContentRL.setVisibility(View.VISIBLE);
                    departmentArrow.setRotation(270);
                }

                break;
            }

            case R.id.autograph_relativelayout: {
                // Before the card has loaded, the sign screen opens empty.
                SignActivity.launch(this, ownGoComVCard != null ? ownGoComVCard.mSign : "");
                break;
            }

            // The editor screens receive the current card, which is still null if nothing has
            // loaded yet.
            case R.id.cellphone_relativelayout: {
                CellphoneActivity.launch(this, ownGoComVCard);
                break;
            }

            case R.id.emil_relativelayout: {
                EmailActivity.launch(this, ownGoComVCard);
                break;
            }

            case R.id.my_password_rl: {
                ChangPasswordActivity.launch(this);
                break;
            }

            case R.id.birthdate_relativelayout:
                //生日
                BirthdayActivity.launch(this, ownGoComVCard);
                break;

            case R.id.fax_relativelayout:
                FaxActivity.launch(this, ownGoComVCard);
                break;

            case R.id.station_relativelayout:
                StationActivity.launch(this, ownGoComVCard);
                break;

            // Unlike the other editors, the gender screen is given no card.
            case R.id.sex_relativelayout:
                SexSetActivity.launch(this);
                break;
        }
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        int eventCode = event.getEventCode();
        if (eventCode == EventCode.IM_LoadVCard) {
            String jid = (String) event.getParamAtIndex(0);
            // Loads for other users' IDs are ignored, so only the signed-in user's card replaces
            // ownGoComVCard.
            if (GCApplication.isLocalUser(jid) && event.isSuccess()) {
                this.ownGoComVCard = (GoComVCard) event.getReturnParamAtIndex(0);
                updateVCardUI();
            }
        } else if (eventCode == EventCode.GC_SetSign) {
            if (event.isSuccess()) {
                // The new signature is taken from the event's first parameter and shown directly,
                // without reloading the card.
                autographTextView.setText((String) event.getParamAtIndex(0));
            }
        } else if (eventCode == EventCode.IM_SaveVCard) {
            if (event.isSuccess()) {
                // Here the card is taken from the event's parameters rather than its return
                // values, because it is the card that was saved.
                this.ownGoComVCard = (GoComVCard) event.getParamAtIndex(0);
                updateVCardUI();
            }
        } else if (eventCode == EventCode.GC_UploadAvatar) {
            if (event.isSuccess()) {
                // After an upload the avatar is fetched again with refresh requested, so the new
                // image replaces the displayed one.
                new AvatarHttpPresenter().displayAvatarWithRefresh(this, GCApplication.getLocalUser(), ownGoComVCard.mUsername, null, headImageView, true);
            }
        } else if (eventCode == EventCode.GC_UploadBigAvatar) {
            if (event.isSuccess()) {
                new AvatarHttpPresenter().displayAvatarWithRefresh(this, GCApplication.getLocalUser(), ownGoComVCard.mUsername, null, headImageView, true);
            } else {
                mToastManager.show(R.string.toast_upload_avatar_fail);
            }
        } else if (eventCode == EventCode.DEL_USER_AVATER) {
            //删除头像
            if (event.isSuccess()) {
                if (ownGoComVCard != null) {
                    // The extra true argument is passed only on this reset path. The username is
                    // supplied when a card is known and null otherwise.
                    new AvatarHttpPresenter().displayAvatarWithRefresh(this, GCApplication.getLocalUser(), ownGoComVCard.mUsername, null, headImageView, true, true);
                } else {
                    new AvatarHttpPresenter().displayAvatarWithRefresh(this, GCApplication.getLocalUser(), null, null, headImageView, true, true);
                }
            } else {
                mToastManager.show("操作失败，请重试！");
            }
        }
    }

    /**
     * Assigned in initControl.
     */
    private SharedPreferences sp;
    /**
     * Menu item IDs handed to MenuDialog and matched in onMenuItemClick.
     */
    private static final int MENUID_CAMERA = 1;
    private static final int MENUID_ALBUMS = 2;
    private static final int MENUID_DEFAULT = 3;

    /**
     * Builds a three-item menu (camera, album, default avatar) and forwards the chosen ID to
     * onMenuItemClick. Any exception while building or showing it is printed and the menu does not
     * appear.
     */
    public void showMenuDialog() {
        try {
            MenuDialog menuDialog = new MenuDialog(this);
            menuDialog.addItem(MENUID_CAMERA, this.getResources().getString(R.string.photograph));
            menuDialog.addItem(MENUID_ALBUMS, this.getResources().getString(R.string.choose_from_albums));
            menuDialog.addItem(MENUID_DEFAULT, this.getResources().getString(R.string.user_default_avatar));
            menuDialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {

                @Override
                public void onMenuItemClickListener(int id) {
                    onMenuItemClick(id);
                }
            });
            menuDialog.showDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera path requires mounted external storage and the CAMERA permission. If the
     * permission is already granted the photo starts at once; otherwise it starts from the
     * permission callback's onSuccess, and a denial does nothing. Exceptions are printed.
     */
    public void onMenuItemClick(int id) {
        try {
            if (id == MENUID_CAMERA) {
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    boolean hasPermission = AndPermissionUtils.hasPermission(this, Manifest.permission.CAMERA);
                    if (!hasPermission) {
                        AndPermissionUtils.requestPermission(this, new AndPermissionUtils.PermissiontListener() {
                            @Override
                            public void onSuccess() {
                                doTakePhoto();
                            }

                            @Override
                            public void onFail() {

                            }

                            @Override
                            public String onReject() {
                                return null;
                            }
                        }, Manifest.permission.CAMERA);
                    } else {
                        doTakePhoto();
                    }
                } else {
                    // Without mounted storage the user is told to pick a local image instead, and
                    // no camera intent is sent.
                    Toast.makeText(this, "没有SD卡！请选择本地图片", Toast.LENGTH_LONG).show();
                }
            } else if (id == MENUID_ALBUMS) {
                doSelectImageFromLoacal();
            } else if (id == MENUID_DEFAULT) {
                // Resetting to the default avatar pushes three events in order: delete the avatar,
                // update the timestamp and, only if a card is loaded, save the card. The delete
                // result is handled in onEventRunEnd.
                mEventManager.pushEvent(EventCode.DEL_USER_AVATER, GCApplication.getLocalUser());
                mEventManager.pushEvent(EventCode.UPDATE_TIMESTAMP, GCApplication.getLocalUser());
                if (ownGoComVCard != null) {
                    mEventManager.pushEvent(EventCode.IM_SaveVCard, ownGoComVCard);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a capture intent that writes into the file from getCameraSaveFilePath, creating its
     * parent folders first. Request code 1 sends the result to the matching case in
     * onActivityResult.
     */
    private void doTakePhoto() {
        try {
            Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(getCameraSaveFilePath());
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            // getFileUri is called twice here; the field is updated only when it returns non-null,
            // while the extra always gets that call's result.
            if (AppUtils.getFileUri(file) != null) {
                cameraImgUri = AppUtils.getFileUri(file);
            }
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(file));
            startActivityForResult(intentFromCapture, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the media-store image picker under request code 2, which onActivityResult handles
     * separately from the camera.
     */
    private void doSelectImageFromLoacal() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final ContentResolver resolver = this.getContentResolver();
        int angle = 0;
        switch (requestCode) {
            case 1:
                try {
                    // Rebuilds the capture URI from the same path doTakePhoto used before reading
                    // the file back.
                    File file = new File(getCameraSaveFilePath());
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }
                    if (AppUtils.getFileUri(file) != null) {
                        cameraImgUri = AppUtils.getFileUri(file);
                    }
                    // The whole file is read into mContent and decoded into a Bitmap before the
                    // result code is checked.
                    mContent = SystemUtils.readStream(resolver.openInputStream(Uri.parse(cameraImgUri.toString())));
                    Bitmap srcBitmap = SystemUtils.getPicFromBytes(mContent, null);
                    try {
                        // EXIF is read from FilePaths.getCameraSaveFilePath. Only the 180, 270 and
                        // 90 orientation tags set an angle; every other tag, or a failure to read
                        // EXIF, leaves it at 0 and the image unrotated.
                        ExifInterface exifInterface = new ExifInterface(FilePaths.getCameraSaveFilePath());
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            angle = 180;
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            angle = 270;
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            angle = 90;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rotates a full-size copy with filtering. If that runs out of memory the
                    // error is swallowed and the unrotated bitmap is used.
                    if (angle != 0) {
                        try {
                            Matrix matirx = new Matrix();
                            matirx.preRotate(angle);
                            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matirx, true);
                        } catch (OutOfMemoryError error) {
                        }
                    }
                    GCApplication.getApp().setBitmap(srcBitmap);
                    // A cancelled capture still stores the bitmap but returns before the clip
                    // screen is opened.
                    if (resultCode == RESULT_CANCELED) {
                        return;
                    }
                    PictureBigClipActivity.launch(this, 0, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // If data is null, the resulting NullPointerException is caught by the outer
                    // handler and printed, and nothing else happens.
                    Uri uri = data.getData();
                    mContent = SystemUtils.readStream(resolver.openInputStream(Uri.parse(uri.toString())));
                    Bitmap srcBitmap = SystemUtils.getPicFromBytes(mContent, null);

                    try {
                        // The picked URI is resolved to a file path through the media store's DATA
                        // column so that ExifInterface can read it. Any failure on this path
                        // leaves the angle at 0.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // 查询所选图片在媒体库中的文件路径
                        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                        // 获取路径列的索引
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // 将光标移至开头 ，这个很重要，不小心很容易引起越界
                        cursor.moveToFirst();
                        // 最后根据索引值获取图片路径
                        String path = cursor.getString(column_index);

                        ExifInterface exifInterface = new ExifInterface(path);
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            angle = 180;
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            angle = 270;
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            angle = 90;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same rotation as the camera case, with the same fallback to the unrotated
                    // image when memory runs out.
                    if (angle != 0) {
                        try {
                            Matrix matirx = new Matrix();
                            matirx.preRotate(angle);
                            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), matirx, true);
                        } catch (OutOfMemoryError error) {
                        }

                    }
                    // The gallery case has no result-code check, so it goes on to the clip screen
                    // whenever a URI was delivered.
                    GCApplication.getApp().setBitmap(srcBitmap);
                    PictureBigClipActivity.launch(this, 0, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSetCropExtra(Intent intent) {
        super.onSetCropExtra(intent);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        intent.putExtra("return-data", true);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }

}
