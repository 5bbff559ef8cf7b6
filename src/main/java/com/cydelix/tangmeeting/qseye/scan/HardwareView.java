/*
 * Shows one camera as an icon and label that pop in when the view is created. The label comes from
 * the camera's serial number and is read back by getHardwareName, which HardwareContainer forwards
 * when the view is tapped.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.qseye.CameraInfo;
import com.cydelix.tangmeeting.util.CommonUtil;

public class HardwareView extends LinearLayout {

	private Context mContext;
	private View img;
	private TextView txt;
	private CameraInfo cameraInfo;

	public HardwareView(@NonNull Context context) {
		super(context);
		init(context);
	}

	public HardwareView(@NonNull Context context,
			@Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HardwareView(@NonNull Context context,
			@Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CameraInfo getCameraInfo() {
		return cameraInfo;
	}

	public void setCameraInfo(CameraInfo cameraInfo) {
		this.cameraInfo = cameraInfo;
		// A null camera is stored but leaves the previous label.
		if (cameraInfo != null) {
			String sn = cameraInfo.getSerialNumber();
			// Builds "QS_" plus the last six characters, e.g. serial ABC1234567 gives QS_234567; a
			// serial shorter than six makes substring throw.
			String cameraName = "QS_" + sn.substring(sn.length() - 6, sn.length());
			txt.setText(cameraName);
		}
	}

	public String getHardwareName() {
		return txt.getText().toString();
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.layout_hardware_view, this);
		img = root.findViewById(R.id.hardware_view_img);
		txt = root.findViewById(R.id.hardware_view_txt);
		img.setAlpha(0f);
		img.setScaleX(0f);
		img.setScaleY(0f);
		txt.setAlpha(0f);
		txt.setScaleX(0f);
		txt.setScaleY(0f);
		// Both children grow from zero scale and alpha to full over 300 ms, overshooting slightly
		// before settling.
		img.animate().alpha(1f).scaleX(1).scaleY(1).setDuration(300).setInterpolator(new OvershootInterpolator(1)).start();
		txt.animate().alpha(1f).scaleX(1).scaleY(1).setDuration(300).setInterpolator(new OvershootInterpolator(1)).start();
	}

	public void hideText() {
		txt.setVisibility(GONE);
	}

	public void showText() {
		txt.setVisibility(VISIBLE);
	}


	public void scaleImage() {
		int width = img.getWidth();
		float desiredWidth = CommonUtil.getPixelFromDp(mContext, 150);
		// Scales the whole view so the icon reaches the 150 dp target, e.g. 300 px over a 100 px
		// icon gives 3; a zero width before layout gives an infinite scale.
		float scale = desiredWidth * 1.0f / width;
		setScaleX(scale);
		setScaleY(scale);
	}
}
