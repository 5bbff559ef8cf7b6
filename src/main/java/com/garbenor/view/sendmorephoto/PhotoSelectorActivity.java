/*
 * Lets the user pick photos from the recent list or from a chosen album, or take one with the
 * camera, and hands the selection back to the screen that opened it. A caller starts it through
 * launch, which records the caller's class name and an optional cap. That name later decides the
 * selection limit, the button text, the preview flags and how results are delivered. Photo and
 * album lists load off the main thread through PhotoSelectorDomain and arrive in the two listener
 * fields, which fill the grid and album adapters. Checks from the grid adapter update the shared
 * selected list, and ok() publishes that list as an activity result and as events on
 * AndroidEventManager, then closes.
 */
package com.garbenor.view.sendmorephoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsee.Appsee;
import com.gocom.zhixuntong.R;
import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.message_center.ChannelChatActivity;
import com.garbenor.gocom.activity.message_center.ChatActivity;
import com.garbenor.gocom.activity.personal_center.woking_moment.MomentIssueActivity;
import com.garbenor.utils.AndPermissionUtils;
import com.garbenor.utils.ImageLoader;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PhotoSelectorActivity extends Activity implements NewPhotoSelectorAdapter.OnPhotoItemCheckedListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    public final static int REQUEST_PHOTO = 0;
    /**
     * Request code for the camera intent; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_CAMERA = 1;
    public final static int SINGLE_IMAGE = 1;
    public final static String KEY_MAX = "key_max";
    /**
     * Static so other screens can read whether the original-photo box was ticked; the checkbox
     * listener sets it and ok() sets it again from the box.
     */
    public static boolean mOriginPhotoTag = false;
    private GridView gvPhotos;
    private ListView lvAblum;
    private Button btnOk;
    private RelativeLayout layoutAlbum;
    private TextView tvAlbum, tvPreview, tvTitle, tvNumber;
    private PhotoSelectorDomain photoSelectorDomain;
    private NewPhotoSelectorAdapter photoAdapter;
    private AlbumAdapter albumAdapter;
    private String sourceClass;
    /**
     * Selection cap from the MAX_IMAGECOUNT extra; it stays 0 when the extra is missing or not
     * positive, as with the launch overload that passes no count.
     */
    private int MAX_IMAGECOUNT = 0;
    private CheckBox mOriginCX;

    /**
     * Debounce window in milliseconds for ok(), compared against lastClickTime.
     */
    private final int MIN_CLICK_DELAY_TIME = 2000;
    private long lastClickTime = 0;

    /**
     * Localized label of the recent-photos entry; album names are compared with it to choose
     * between loading recent photos and loading a named album.
     */
    public static String RECCENT_PHOTO;
    /**
     * Photos the user has picked, in pick order; shared by the check callback, the camera result,
     * preview and ok().
     */
    private ArrayList<PhotoModel> selected;
    /**
     * The same list object is handed to the grid adapter and read by position in onItemClick.
     */
    private ArrayList<PhotoModel> photoModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RECCENT_PHOTO = this.getResources().getString(R.string.recent_photos);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photoselector);

        //Appsee
        Appsee.start("test");
        Appsee.startScreen(GCApplication.getInstance().getClassName(this));
        // getExtras() is used without a null check, so the activity must be started with extras;
        // both launch overloads always add sourceClass.
        sourceClass = getIntent().getExtras().getString("sourceClass");
        if (sourceClass == null) {
            sourceClass = "sourceClass";
        }

        int max = getIntent().getExtras().getInt("MAX_IMAGECOUNT", 0);
        if (max > 0) {
            MAX_IMAGECOUNT = getIntent().getExtras().getInt("MAX_IMAGECOUNT", 0);
        }

        // Configures the global universal image loader before the adapters below are created.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                ImageLoader.getImageLoaderConfiguration(this));

        photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());

        selected = new ArrayList<PhotoModel>();

        tvTitle = (TextView) findViewById(R.id.tv_title_lh);
        gvPhotos = (GridView) findViewById(R.id.gv_photos_ar);
        lvAblum = (ListView) findViewById(R.id.lv_ablum_ar);
        btnOk = (Button) findViewById(R.id.btn_right_lh);
        tvAlbum = (TextView) findViewById(R.id.tv_album_ar);
        tvPreview = (TextView) findViewById(R.id.tv_preview_ar);
        layoutAlbum = (RelativeLayout) findViewById(R.id.layout_album_ar);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        mOriginCX = (CheckBox) findViewById(R.id.origin_checkbox);
        // Mirrors the box into the static flag on every tap.
        mOriginCX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOriginCX.isChecked()) {
                    mOriginPhotoTag = true;
                } else {
                    mOriginPhotoTag = false;
                }
            }
        });

        // Only the moments screen gets the plain confirm label on the right button.
        if (sourceClass.equals(MomentIssueActivity.class.getName())) {
            btnOk.setText(this.getResources().getString(R.string.ok));
        }


        //点击完成，跳转到之前的页面
        tvNumber.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvPreview.setOnClickListener(this);

        photoModels = new ArrayList<PhotoModel>();
        // Passing this as the listener routes every grid check and uncheck to onCheckedChanged.
        photoAdapter = new NewPhotoSelectorAdapter(this, photoModels, MAX_IMAGECOUNT, this);
        gvPhotos.setAdapter(photoAdapter);
        // Starts empty and is filled when albumListener receives the album list.
        albumAdapter = new AlbumAdapter(getApplicationContext(), new ArrayList<AlbumModel>());
        lvAblum.setAdapter(albumAdapter);

        lvAblum.setOnItemClickListener(this);
        gvPhotos.setOnItemClickListener(this);

        findViewById(R.id.bv_back_lh).setOnClickListener(this);

        // Both loads run on separate background threads and may finish in either order; the grid
        // starts with the recent photos.
        photoSelectorDomain.getReccent(reccentListener);
        photoSelectorDomain.updateAlbum(albumListener);

    }

    /**
     * The null check covers a load that finishes after onDestroy has cleared albumAdapter.
     */
    private OnLocalAlbumListener albumListener = new OnLocalAlbumListener() {

        @Override
        public void onAlbumLoaded(List<AlbumModel> albums) {
            if (albumAdapter == null) {
                return;
            }
            albumAdapter.update(albums);
        }
    };
    /**
     * Used for both recent and named-album loads; photos still in selected are marked checked so
     * their state survives a reload, and exceptions are only printed, for example when the load
     * finishes after onDestroy has nulled photoAdapter and selected.
     */
    private OnLocalReccentListener reccentListener = new OnLocalReccentListener() {

        @Override
        public void onPhotoLoaded(List<PhotoModel> photos) {
            try {
                for (PhotoModel model : photos) {
                    if (selected.contains(model)) {
                        model.setChecked(true);
                    }
                }
                photoAdapter.update(photos);
                gvPhotos.smoothScrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Static flag set by the preview screen; it is cleared after finishing so the next
        // instance is not closed as well.
        if (PhotoPreviewActivity.mNeedFinish) {
            finish();
            PhotoPreviewActivity.mNeedFinish = false;
        }
        Appsee.startScreen(GCApplication.getInstance().getClassName(this));
    }

    public static void launch(Activity activity, int maxCount) {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        intent.putExtra("sourceClass", activity.getClass().getName());
        intent.putExtra("MAX_IMAGECOUNT", maxCount);
        activity.startActivity(intent);
    }

    /**
     * Passes no cap, so MAX_IMAGECOUNT stays 0 in the new activity.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        intent.putExtra("sourceClass", activity.getClass().getName());
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The confirm button and the counter text both confirm the selection.
        if (id == R.id.btn_right_lh) {
            ok();
        } else if (id == R.id.tv_number) {
            ok();
        } else if (id == R.id.tv_album_ar) {
            album();
        } else if (id == R.id.tv_preview_ar) {
            priview();
        } else if (id == R.id.tv_camera_vc) {
            // The camera path needs mounted external storage; without it only a toast is shown.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡

                // When permission is missing, the camera opens only from onSuccess; onFail does
                // nothing and onReject returns null.
                if (!AndPermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                    AndPermissionUtils.requestPermission(this,
                            new AndPermissionUtils.PermissiontListener() {
                                @Override
                                public void onSuccess() {
                                    catchPicture();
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
                    catchPicture();
                }

            } else {
                Toast.makeText(this, "没有SD卡！请选择本地图片", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.bv_back_lh) {
            finish();
        }
    }

    /**
     * No output URI is supplied, so the result is read from the URI in the returned intent's data.
     */
    private void catchPicture() {
        CommonUtils.launchActivityForResult(PhotoSelectorActivity.this,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // A camera result without a data URI is ignored and the screen stays open.
            if (data == null || data.getData() == null) {
                return;
            }
            PhotoModel model = new PhotoModel(CommonUtils.query(getApplicationContext(), data.getData()));

            // At or above the cap a toast is shown; otherwise the photo is added once, with
            // contains relying on PhotoModel equality. With a cap of 3 and 3 photos picked, the
            // toast appears and ok() still returns those 3.
            if (selected.size() >= MAX_IMAGECOUNT) {
                Toast.makeText(
                        this,
                        String.format(
                                getString(R.string.max_img_limit_reached),
                                MAX_IMAGECOUNT), Toast.LENGTH_SHORT)
                        .show();
                model.setChecked(false);
                photoAdapter.notifyDataSetChanged();
            } else {
                if (!selected.contains(model)) {
                    selected.add(model);
                }
            }

            // Runs in both branches, so taking a photo closes the screen with the current
            // selection.
            ok();
        }
    }

    private void ok() {

        // The first call passes because lastClickTime starts at 0; a second tap 1500 ms later
        // fails 1500 > 2000 and only logs. The timestamp updates even when nothing is selected, so
        // a retry within 2 s after the toast is ignored.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;

            if (mOriginCX != null && mOriginCX.isChecked()) {
                mOriginPhotoTag = true;
            }else {
                mOriginPhotoTag = false;
            }

            // An empty selection reports RESULT_CANCELED and shows a toast but leaves the activity
            // open.
            if (selected.isEmpty()) {
                setResult(RESULT_CANCELED);
                Toast.makeText(this,"请至少选择一张图片",Toast.LENGTH_SHORT).show();
            } else {

                Intent in = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("photos", selected);
                in.putExtras(bundle);
                setResult(RESULT_OK, in);
                // The moments screen gets one event carrying the whole list; any other caller gets
                // one SEND_PHOTO event per photo, with the original path in both path slots plus
                // the caller's class name.
                if (MomentIssueActivity.class.getName().equals(sourceClass)) {
                    AndroidEventManager.getInstance().pushEvent(EventCode.SELECT_PHOTO_FROMWORKCICLE, selected);
                } else {

                    for (int i = 0; i < selected.size(); i++) {
                        // 选择发送的图片和原图
                        AndroidEventManager.getInstance().pushEvent(
                                EventCode.SEND_PHOTO, selected.get(i).getOriginalPath(),
                                selected.get(i).getOriginalPath(), sourceClass);
                    }
                }
                finish();
            }
        } else {
            LogUtil.e("zck_selectPhoto","------");
        }
    }

    /**
     * Opens the preview over the whole selection with sendstatus true, unlike a grid tap, which
     * previews a single photo with false.
     */
    private void priview() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("photos", selected);
        bundle.putBoolean("sendstatus", true);
        bundle.putSerializable("sourceclass", sourceClass);

        if (sourceClass.equals(MomentIssueActivity.class.getName())) {
            bundle.putBoolean("showPhotoOfMoments", true);
        }

        CommonUtils.launchActivity(this, PhotoPreviewActivity.class, bundle);
    }

    private void album() {

        // The album panel toggles on its visibility: GONE opens it and anything else closes it.
        if (layoutAlbum.getVisibility() == View.GONE) {
            popAlbum();
        } else {
            hideAlbum();
        }
    }

    private void popAlbum() {
        layoutAlbum.setVisibility(View.VISIBLE);
        AnimationUtil util = new AnimationUtil(getApplicationContext(),
                R.anim.translate_up_current);
        util.setLinearInterpolator();

        util.startAnimation(layoutAlbum);
    }

    private void hideAlbum() {
        AnimationUtil util = new AnimationUtil(getApplicationContext(),
                R.anim.translate_down);
        util.setLinearInterpolator();
        util.startAnimation(layoutAlbum);
        // Visibility becomes GONE right after the slide-down animation starts.
        layoutAlbum.setVisibility(View.GONE);
    }

    /**
     * Called when another album is picked, so a selection never spans two albums.
     */
    private void reset() {
        selected.clear();
        tvNumber.setText("(0/" + 9 + ")");
        tvPreview.setEnabled(false);
    }

    @Override
    public void onCheckedChanged(PhotoModel model, View view, boolean isCheck) {
        // Starts from the current size and tracks each add or remove, so the counter text matches
        // selected.
        int selectedCount = selected.size();
        if (isCheck) {
            boolean shouldCount = false;
            // The cap is MAX_IMAGECOUNT only for the moments, channel chat and chat screens and 9
            // for any other caller. From ChatActivity with a cap of 5 and 5 picked, a sixth check
            // is not added and the counter stays (5/5).
            if (sourceClass.equals(MomentIssueActivity.class.getName()) ||
                    sourceClass.equals(ChannelChatActivity.class.getName()) ||
                    sourceClass.equals(ChatActivity.class.getName())) {
                shouldCount = true;
            }
            if (!selected.contains(model) && selectedCount < (shouldCount ? MAX_IMAGECOUNT : 9)) {
                selected.add(model);
                selectedCount++;
            }
            // Preview is enabled on any check, even when the cap kept the photo out.
            tvPreview.setEnabled(true);
        } else if (selected.contains(model)) {
            selected.remove(model);
            selectedCount--;
        }

        // Clamps the shown count at 0 so it never goes negative.
        tvNumber.setText("("
                + (selectedCount < 0 ? 0 : selectedCount) + "/" + MAX_IMAGECOUNT + ")");

        // With nothing selected, preview is disabled and its label is reset.
        if (selected.isEmpty()) {
            tvPreview.setEnabled(false);
            tvPreview.setText(getString(R.string.preview));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open album panel first instead of leaving the screen.
        if (layoutAlbum.getVisibility() == View.VISIBLE) {
            hideAlbum();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing references means async callbacks that arrive later meet nulls, which the
        // listeners above guard against or catch.
        gvPhotos = null;
        lvAblum = null;
        btnOk = null;
        tvAlbum = null;
        tvPreview = null;
        tvTitle = null;
        photoSelectorDomain = null;
        photoAdapter = null;
        albumAdapter = null;
        layoutAlbum = null;
        selected = null;
        tvNumber = null;
        SystemUtils.fixInputMethodManagerLeak(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            // A grid tap previews only the tapped photo, with sendstatus false, whichever album is
            // shown.
            case R.id.gv_photos_ar:
                Bundle bundle = new Bundle();

                PhotoModel model = photoModels.get(position);
                ArrayList<PhotoModel> models = new ArrayList<PhotoModel>();
                models.add(model);
                if(model == null) {
                    return;
                }

                if (tvAlbum.getText().toString().equals(RECCENT_PHOTO)) {
                    bundle.putSerializable("photos", models);
                } else {
                    bundle.putSerializable("photos", models);
                }

                bundle.putSerializable("sourceclass", sourceClass);
                bundle.putBoolean("sendstatus", false);// 表示不是预览状态

                if (sourceClass.equals(MomentIssueActivity.class.getName())) {
                    bundle.putBoolean("showPhotoOfMoments", true);
                }

                CommonUtils.launchActivity(this, PhotoPreviewActivity.class,
                        bundle);
                break;

            case R.id.lv_ablum_ar:

                // An album tap checks only the tapped album, clears the selection, hides the
                // panel, shows the album name and reloads the grid through reccentListener.
                AlbumModel item = (AlbumModel) parent.getItemAtPosition(position);

                //选择相册，要设置相册钩的状态
                for (int i = 0; i < parent.getCount(); i++) {
                    AlbumModel myItem = (AlbumModel) parent.getItemAtPosition(i);

                    if (i == position) {
                        myItem.setCheck(true);
                    } else {
                        myItem.setCheck(false);
                    }
                }
                albumAdapter.notifyDataSetChanged();

                reset();
                hideAlbum();
                tvAlbum.setText(item.getName());
                try {
                    // The recent-photos label loads recent photos; any other name loads that
                    // album's photos.
                    if (item.getName().equals(RECCENT_PHOTO)) {
                        photoSelectorDomain.getReccent(reccentListener);
                    } else {
                        photoSelectorDomain.getAlbum(item.getName(),
                                reccentListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Receives a loaded photo list on the thread that called PhotoSelectorDomain, here the main
     * thread.
     */
    public interface OnLocalReccentListener {
        public void onPhotoLoaded(List<PhotoModel> models);
    }

    public interface OnLocalAlbumListener {
        public void onAlbumLoaded(List<AlbumModel> models);
    }

}
