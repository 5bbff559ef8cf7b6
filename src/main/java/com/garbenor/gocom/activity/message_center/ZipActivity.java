/*
 * Shows a zip file handed over by the launching intent and lets the user open it in another app.
 * The file path and display name come from the extras and the name goes into a label; a fixed
 * title is also set. The title and name labels are looked up by hand, while ButterKnife binds the
 * picture, the button and the back icon and sends both clicks to onClick. setScene shows
 * displayName, so achieveIntent must have filled it first.
 */
package com.garbenor.gocom.activity.message_center;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gocom.zhixuntong.R;
import com.garbenor.base.BaseActivityRevision;
import com.garbenor.base.utils.CallOtherOpeanFile;

import java.io.File;

public class ZipActivity extends BaseActivityRevision {

    private TextView titleName;
    // 显示的文件名称
    private TextView zipPicnameMid;
    /**
     * Path from the "filePath" extra; it is turned into a File only when the open button is
     * tapped.
     */
    private String filePath;


    /**
     * 获取到的展示的文件名
     */
    private String displayName;

    @BindView(R.id.zip_picture_mid)
    ImageView zipPictureMid;

    @BindView(R.id.zip_connect_bottom)
    Button zipConnectBottom;

    @BindView(R.id.title_back)
    ImageView titleBack;

    @Override
    public void setContentAndFindViews() {
        setContentView(R.layout.activity_zip);
        titleName = (TextView) findViewById(R.id.title_name);
        zipPicnameMid = (TextView) findViewById(R.id.zip_picname_mid);
        achieveIntent();
        initTitleBar();
    }

    private void initTitleBar() {
        // The guard leaves the title untouched when the layout has no title_name view and
        // findViewById returned null.
        if (titleName != null) {
            titleName.setText(R.string.decompression_titlename);
        }
    }

    private void achieveIntent() {
        Bundle extras = getIntent().getExtras();
        // A missing key gives null here, and a null display name shows as an empty label.
        filePath = (String) extras.get("filePath");
        displayName = (String) extras.get("displayName");
    }

    @Override
    public void setScene() {
        zipPicnameMid.setText(displayName);
    }

    @Override
    public void setLogicProcess() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife searches the window for the annotated views, so the layout must already be
        // set when this runs after super.onCreate.
        ButterKnife.bind(this);
    }

    /**
     * 三方应用打开文件
     *
     * @param file
     * @param type
     */
    private void intentConnectThirdViews(File file, String type) {
        CallOtherOpeanFile callOtherOpeanFile = new CallOtherOpeanFile();
        callOtherOpeanFile.openFile(ZipActivity.this, file, type);
    }

    @OnClick({R.id.title_back, R.id.zip_connect_bottom})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back: {
                finish();
                break;
            }
            case R.id.zip_connect_bottom: {
                // The type passed along is the extension string ".zip", not a MIME type.
                intentConnectThirdViews(new File(filePath), ".zip");
                break;
            }
        }
    }
}
