/*
 * Shows the about screen: the version name in the title view and, when a server address prefix is
 * set, a QR code for the prefix followed by "client.htm". ZXing encodes the address into a bit
 * matrix, which is turned into a pixel array and drawn on the image view. With no prefix the image
 * view is hidden instead. launch uses CLEAR_TOP, so when this screen is already in the task, the
 * screens above it are closed.
 */
package com.garbenor.gocom.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gocom.zhixuntong.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.GCBaseActivity;
import com.garbenor.utils.SystemUtils;

public class AboutGoComActivity extends GCBaseActivity{

	private ImageView codePic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title_textview = (TextView)findViewById(R.id.title_textview);
		codePic = (ImageView) findViewById(R.id.code_pic);

		title_textview.setText(getString(R.string.about_version)+" "+SystemUtils.getVersionName(this));

		init2DCode();
	}

	private void init2DCode() {
		try {
			String urlPrefix = GCApplication.getUrlPrefix();
			if (GCApplication.getAsUrlPrefix()==null){
				codePic.setVisibility(View.GONE);
			}else {
				create2DCode(urlPrefix+"client.htm");
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.setup_about;
		baseAttribute.mAddBackButton = true;
	}

	public static void launch(Activity activity){
		Intent intent = new Intent(activity, AboutGoComActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 生成二维码并显示到控件上
	 *
	 * @param url
	 * @throws WriterException
	 */
	public void create2DCode(String url) throws WriterException {
		// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,以防模糊导致识别失败
		BitMatrix matrix = new MultiFormatWriter().encode(url,
				BarcodeFormat.QR_CODE, 300,300);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// 二维矩阵转为一维像素数组,也就是一直横着排了
		int[] pixels = new int[width * height];
		// Only dark modules are written. The array starts all zero, which is fully transparent in
		// ARGB, so light modules show the view's background. For example, with width 300 the
		// module at x=5, y=2 lands at index 2*300+5=605.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		//直接生成到img控件上
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The stride equals width because the rows are packed end to end with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		codePic.setImageBitmap(bitmap);
	}

}
