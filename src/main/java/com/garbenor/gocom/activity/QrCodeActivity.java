/*
 * Displays a group QR code from the id, name and type passed through the launching intent, and
 * lets the user save it as an image. onCreate runs initData before initView because the name label
 * needs the extras, and it runs initRequest last because the response handler writes into views
 * that initView looks up. Only the group type issues a GET request, and its JSON reply arrives on
 * the handler, which loads the image and fills in the period text.
 */
package com.garbenor.gocom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gocom.zhixuntong.R;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.utils.AppUtils;
import com.garbenor.utils.FileUtils;
import com.garbenor.utils.HttpUtils;
import com.garbenor.utils.TimeUtils;
import com.garbenor.utils.ToastManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群二维码显示页
 */

public class QrCodeActivity  extends GCBaseActivity {

    private String id;
    private String name;
    private String type;

    TextView name_tv;
    TextView period_tv;
    TextView overtime_tv;
    TextView save_image_tv;
    LinearLayout qrcode_lay;
    private ImageView codePic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        initRequest();
    }

    public void initView(){
        name_tv = (TextView) findViewById(R.id.name_tv);
        period_tv = (TextView) findViewById(R.id.period_tv);
        overtime_tv = (TextView) findViewById(R.id.overtime_tv);
        save_image_tv = (TextView) findViewById(R.id.save_image_tv);
        codePic = (ImageView) findViewById(R.id.qr_code_iv);
        qrcode_lay = (LinearLayout) findViewById(R.id.qrcode_lay);

        name_tv.setText(name);

        save_image_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache turns the whole QR layout, including the text around the code,
                // into a bitmap; it is disabled again afterwards whether or not the save
                // succeeded.
                qrcode_lay.setDrawingCacheEnabled(true);
                Bitmap bitmap = qrcode_lay.getDrawingCache();
                String savePath = Environment.getExternalStorageDirectory() + File.separator + AppUtils.getAppName(QrCodeActivity.this) + "/";
                // For example, name "Team" and id "42" produce "QR_Team_42.png" in a folder named
                // after the app on external storage.
                String fileName = "QR_" + name + "_" + id + ".png";
                if (FileUtils.saveBitmap(QrCodeActivity.this,bitmap,savePath, fileName)){
                    ToastManager.getInstance(QrCodeActivity.this).show("图片已保存成功，请到手机相册查询");
                    File file = new File(savePath + fileName);
                    // After a successful save the file is passed to AppUtils.refreshPic with its
                    // MIME type so the gallery can show it.
                    AppUtils.refreshPic(QrCodeActivity.this,file,"image/png");
                }else{
                    ToastManager.getInstance(QrCodeActivity.this).show("图片已保存失败");
                }
                qrcode_lay.setDrawingCacheEnabled(false);
            }
        });
    }
    public void initData(){
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        type = getIntent().getStringExtra("type");
    }

    public void initRequest(){
        // For any other type no request is made, so the code image and period text stay empty.
        if (AppConfig.group_qrcode_type.equals(type)){
            HttpUtils.requestNetForGet(AppConfig.getGroupQrcodeUrl(id),handler);
        }
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 2 carries the response body as a String in msg.obj; what 1001 signals a failed
            // request.
            if (msg.what == 2){
                String str = (String) msg.obj;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(str);
                    if (AppConfig.group_qrcode_type.equals(type)){
                        setGroupQrCodeText(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(msg.what == 1001){
                ToastManager.getInstance(QrCodeActivity.this).show("获取二维码失败");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
        ba.mTitleTextStringId = R.string.group_qrcode;
        ba.mAddBackButton = true;
    }

    public static void launch(Activity activity, String id, String name, String type){
        Intent it = new Intent(activity, QrCodeActivity.class);
        it.putExtra("id", id);
        it.putExtra("name", name);
        it.putExtra("type", type);
        // With CLEAR_TOP, if this activity is already in the task, the activities above it are
        // removed.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(it);
    }

    public void setGroupQrCodeText(JSONObject jsonObject){

        String url = jsonObject.optString("url");
        int period = jsonObject.optInt("period");//有效期
        long overtime = jsonObject.optLong("overtime");//过期时间
        loadQrCodeImage(url,codePic);

        // The period is divided by 1440 with integer truncation, so 2880 gives 2 and 2000 gives 1;
        // zero or negative values give 0.
        int day = period>0 ? (int)(period / (1440)) : 0;
        //过期日
        String overDate = null;
        // overtime is multiplied by 1000 before it is formatted as month and day; a value of 0 or
        // less leaves overDate null when it is passed to the format string.
        if (overtime > 0){
            overDate = TimeUtils.getDateToString(overtime*1000,"MM月dd日");
        }

        period_tv.setText(String.format(getResources().getString(R.string.qrcode_period),day,overDate));
    }

    public void loadQrCodeImage(String url, ImageView imageView){
        try {
            // Loading through the application context keeps the request independent of this
            // activity; the same loading drawable is shown while loading and on error.
            Glide.with(GCApplication.getInstance())
                    .load(url)
                    .asBitmap()
                    .placeholder(R.drawable.ic_picture_loading)
                    .error(R.drawable.ic_picture_loading)
                    .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
