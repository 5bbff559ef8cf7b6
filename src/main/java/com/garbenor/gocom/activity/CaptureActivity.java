/*
 * Shows the camera preview on a surface and decodes QR codes from its frames, or from a picture
 * chosen in the album, and acts on the first text found. The camera lives only while the surface
 * exists, the screen is resumed and the camera permission is granted: surfaceCreated and onResume
 * open it, while onPause and surfaceDestroyed release it. Frames are decoded one at a time on a
 * worker thread, and a found text is handed back to the UI thread. The album picture is decoded on
 * the UI thread. onScanResult accepts a single result through mDone, then closes the camera and
 * finishes.
 */
package com.garbenor.gocom.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.gocom.zhixuntong.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.garbenor.core.BaseActivity;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.utils.AndPermissionUtils;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫: reads a QR code from the camera preview, or from a picture picked in the album. Opened
 * for a result (the web apps' tdcode call), the text goes back under "scan_str"; otherwise a URL
 * is opened in the in-app browser (with the session token when it lies under the QR server's
 * base) and any other text is shown.
 */
public class CaptureActivity extends GCBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Held only between startPreview and closeCamera; null means no camera is open, and openCamera
	 * and startPreview use that as their guard.
	 */
	private Camera mCamera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; the preview can only start while it
	 * is non-null.
	 */
	private SurfaceHolder mHolder;
	private boolean mForResult;
	/** A preview frame is being decoded; later frames are skipped until it ends. */
	private volatile boolean mDecoding;
	/**
	 * Set once by onScanResult; afterwards frames are ignored and any later result is dropped.
	 */
	private volatile boolean mDone;
	/**
	 * Shared by the frame decoder and the album decoder; decode resets it after every attempt.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mForResult = getIntent().getBooleanExtra("forResult", false);
		// Only QR codes are tried, and their bytes are read as UTF-8, so other barcode types give
		// no result.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		mReader.setHints(hints);
		addButtonInTitleRight(R.string.choose_from_albums);
		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		// The camera waits for surfaceCreated, because the preview needs the holder.
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.scan_qrcode;
		ba.mAddBackButton = true;
	}

	/**
	 * @param forResult the caller takes the text back from onActivityResult
	 * @param from which web page bridge asks ("new" or "old"); both take the text the same way
	 */
	public static void launch(Activity activity, boolean forResult, String from, int requestCode) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("forResult", forResult);
		// The "forResult" extra also chooses what onScanResult does, so it must match how the
		// screen is started; otherwise the caller gets no result back.
		if (forResult) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		launchPictureChoose(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the surface does not exist yet, so surfaceCreated opens the camera;
		// after a pause the surface may still be there, so the camera is reopened here.
		if (mHolder != null) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		closeCamera();
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		// The permission is asked for on every open. Only success starts the preview; a refusal or
		// failure leaves the screen without a camera.
		AndPermissionUtils.requestPermission(this, new AndPermissionUtils.PermissiontListener() {
			@Override
			public void onSuccess() {
				startPreview();
			}

			@Override
			public String onReject() {
				return null;
			}

			@Override
			public void onFail() {
			}
		}, Manifest.permission.CAMERA);
	}

	private void startPreview() {
		// Checked again because the permission answer can arrive after the surface is gone or
		// after a camera was already opened.
		if (mCamera != null || mHolder == null) {
			return;
		}
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				return;
			}
			// Rotates the landscape sensor image for a portrait screen. The frames handed to
			// onPreviewFrame are not rotated.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			mToastManager.show(R.string.scan_camera_fail);
			// Releases a camera that opened but failed part way, so a later attempt can open it
			// again.
			closeCamera();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is removed before release, so that no frame reaches onPreviewFrame for
			// a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Frames that arrive while a decode runs are dropped rather than queued, so at most one
		// worker thread exists at a time.
		if (mDecoding || mDone || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		mDecoding = true;
		new Thread() {
			@Override
			public void run() {
				// The preview frames are NV21, whose first width * height bytes are the luminance.
				final String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
				// Cleared before the result is posted. The next frame may then decode again, and
				// mDone is what stops a second result.
				mDecoding = false;
				if (text != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onScanResult(text);
						}
					});
				}
			}
		}.start();
	}

	@Override
	protected void onPictureChooseResult(Intent data) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return;
		}
		String text = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Two passes over the picture: the first reads only its size to choose the scale, and
			// the second decodes the pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Scaled down to about 800 pixels on the longer side, enough for a QR code.
			int longer = Math.max(options.outWidth, options.outHeight);
			// For example, a 3000 x 4000 photo gives 4000 / 800 = 5. BitmapFactory rounds this
			// down to a power of two, 4, so it decodes at 750 x 1000. When the size cannot be
			// read, outWidth is -1 and the factor stays 1.
			options.inSampleSize = longer > 800 ? longer / 800 : 1;
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap != null) {
				int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
				bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
				text = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
			}
		} catch (Exception e) {
			// Any failure here, such as an unreadable URI, leaves text null, and the user is told
			// that no code was found.
			e.printStackTrace();
		}
		if (text == null) {
			mToastManager.show(R.string.scan_no_qrcode);
		} else {
			onScanResult(text);
		}
	}

	/** The code's text, or null when the picture holds none. */
	private String decode(LuminanceSource source) {
		try {
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs whether or not a code was found, so that no state from this image carries into
			// the next decode.
			mReader.reset();
		}
	}

	private void onScanResult(String text) {
		if (mDone) {
			return;
		}
		mDone = true;
		closeCamera();
		if (mForResult) {
			Intent intent = new Intent();
			intent.putExtra("scan_str", text);
			setResult(RESULT_OK, intent);
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			String url = text;
			String base = GCApplication.qrcode_baseurl;
			if (!TextUtils.isEmpty(base) && url.startsWith(base)) {
				url += (url.contains("?") ? "&" : "?") + "token=" + GoComConnection.getHttpToken();
			}
			NewNetAppWebViewActivity.launch(this, "", url);
		} else {
			mToastManager.show(text);
		}
		finish();
	}
}
