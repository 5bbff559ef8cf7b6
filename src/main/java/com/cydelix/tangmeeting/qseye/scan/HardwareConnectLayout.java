/*
 * Shows the connect screen for one device: a name, a status line, two pulsing wave views, a cancel
 * button, a failure tip and a success image. startConnect sets the name and enters the connecting
 * state, and callers then report progress through updateConnectStatus, which swaps texts, colours
 * and visibilities and starts or stops the waves. The animator sets are built on first start and
 * reused, and cancel stops them before notifying the optional ActionListener.
 */
package com.cydelix.tangmeeting.qseye.scan;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;

public class HardwareConnectLayout extends FrameLayout {

	private ActionListener actionListener;
	private View connectWave1;
	private View connectWave2;
	private ImageView hardwareView;
	private TextView connectStatusText;
	private TextView hardwareNameText;
	private View btnCancel;
	private View connectFailTip;
	private View connectSuccessImg;
	private AnimatorSet animatorSet1;
	private AnimatorSet animatorSet2;

	public HardwareConnectLayout(@NonNull Context context) {
		super(context);
		init(context);
	}

	public HardwareConnectLayout(@NonNull Context context,
			@Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HardwareConnectLayout(@NonNull Context context,
			@Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ActionListener getActionListener() {
		return actionListener;
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Inflates the layout into this view; later methods use these fields without null checks.
	 */
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater
				.inflate(R.layout.gnet_layout_hardware_container, this);
		connectWave1 = view.findViewById(R.id.gnet_connect_wave1);
		connectWave2 = view.findViewById(R.id.gnet_connect_wave2);
		hardwareView = view.findViewById(R.id.gnet_connect_view);
		connectStatusText = view.findViewById(R.id.gnet_hardware_connect_status);
		hardwareNameText = view.findViewById(R.id.gnet_hardware_connect_name);
		btnCancel = view.findViewById(R.id.gnet_hardware_connect_cancel);
		connectFailTip = view.findViewById(R.id.gnet_hardware_connect_fail_tip);
		connectSuccessImg = view.findViewById(R.id.gnet_hardware_connect_success_img);

		// The waves stop first, whether or not a listener is attached.
		btnCancel.setOnClickListener((view1) -> {
			stopAnim();
			if (actionListener != null) {
				actionListener.cancelClicked();
			}
		});
	}

	public void setHardwareName(String name) {
		hardwareNameText.setText(name);
	}

	/**
	 * Status 0 is connecting, 1 connected, 2 failed; any other value changes nothing. The failed
	 * case leaves the cancel button's visibility as it was, so after connecting it stays shown.
	 */
	public void updateConnectStatus(int status) {
		switch (status) {
			case 0:
				connectStatusText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_qseye_scan_connecting));
				connectStatusText.setTextColor(getResources().getColor(R.color.gnet_text_title));
				btnCancel.setVisibility(VISIBLE);
				connectFailTip.setVisibility(GONE);
				connectSuccessImg.setVisibility(GONE);
				startAnim();
				break;
			case 1:
				connectStatusText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_qseye_scan_connected));
				connectStatusText.setTextColor(getResources().getColor(R.color.gnet_colorGreen));
				btnCancel.setVisibility(GONE);
				connectFailTip.setVisibility(GONE);
				connectSuccessImg.setVisibility(VISIBLE);
				stopAnim();
				break;
			case 2:
				connectStatusText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_qseye_scan_connect_failed));
				connectStatusText.setTextColor(getResources().getColor(R.color.gnet_color_warning));
				connectFailTip.setVisibility(VISIBLE);
				connectSuccessImg.setVisibility(GONE);
				stopAnim();
				break;
			default:
				break;
		}
	}

	public void startConnect(String name) {
		setHardwareName(name);
		updateConnectStatus(0);
	}

	/**
	 * Each set plays scale X, scale Y and alpha together for 1000 ms, repeating forever and
	 * reversing, so one pulse out and back takes 2000 ms; the evenly spaced alpha keyframes reach
	 * 0.3 at 500 ms.
	 */
	public void startAnim() {
		// Built once; later calls restart the same set, which stopAnim's cancel leaves reusable.
		if (animatorSet1 == null) {
			ObjectAnimator scaleYAnimation1 = ObjectAnimator.ofFloat(connectWave1, "scaleY", 1.0f, 1.5f);
			scaleYAnimation1.setRepeatCount(-1);
			scaleYAnimation1.setRepeatMode(ObjectAnimator.REVERSE);
			scaleYAnimation1.setDuration(1000);
			ObjectAnimator scaleXAnimation1 = ObjectAnimator.ofFloat(connectWave1, "scaleX", 1.0f, 1.5f);
			scaleXAnimation1.setDuration(1000);
			scaleXAnimation1.setRepeatCount(-1);
			scaleXAnimation1.setRepeatMode(ObjectAnimator.REVERSE);
			ObjectAnimator alphaAnimation1 = ObjectAnimator.ofFloat(connectWave1, "alpha", 0f, 0.3f, 1.0f);
			alphaAnimation1.setDuration(1000);
			alphaAnimation1.setRepeatCount(-1);
			alphaAnimation1.setRepeatMode(ObjectAnimator.REVERSE);
			animatorSet1 = new AnimatorSet();
			animatorSet1.play(scaleYAnimation1).with(scaleXAnimation1).with(alphaAnimation1);
		}
		animatorSet1.start();

		// The second wave grows only to 1.3 and starts 300 ms later, so the two rings pulse out of
		// step.
		if (animatorSet2 == null) {
			ObjectAnimator scaleYAnimation2 = ObjectAnimator.ofFloat(connectWave2, "scaleY", 1.0f, 1.3f);
			scaleYAnimation2.setRepeatCount(-1);
			scaleYAnimation2.setRepeatMode(ObjectAnimator.REVERSE);
			scaleYAnimation2.setDuration(1000);
			ObjectAnimator scaleXAnimation2 = ObjectAnimator.ofFloat(connectWave2, "scaleX", 1.0f, 1.3f);
			scaleXAnimation2.setDuration(1000);
			scaleXAnimation2.setRepeatCount(-1);
			scaleXAnimation2.setRepeatMode(ObjectAnimator.REVERSE);
			ObjectAnimator alphaAnimation2 = ObjectAnimator.ofFloat(connectWave2, "alpha", 0f, 0.3f, 1.0f);
			alphaAnimation2.setDuration(1000);
			alphaAnimation2.setRepeatCount(-1);
			alphaAnimation2.setRepeatMode(ObjectAnimator.REVERSE);
			animatorSet2 = new AnimatorSet();
			animatorSet2.play(scaleYAnimation2).with(scaleXAnimation2).with(alphaAnimation2);
			animatorSet2.setStartDelay(300);
		}
		animatorSet2.start();
	}

	/**
	 * The null checks let this run before any animation has been built, as the connected and
	 * failed states can do.
	 */
	public void stopAnim() {
		if (animatorSet1 != null) {
			animatorSet1.cancel();
		}
		if (animatorSet2 != null) {
			animatorSet2.cancel();
		}
	}

	public interface ActionListener {

		void cancelClicked();
	}
}
