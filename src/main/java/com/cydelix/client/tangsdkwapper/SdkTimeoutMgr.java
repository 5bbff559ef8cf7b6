/*
 * Runs watchdog timers on the main thread, one per callback name: beginCbTimeout arms a delayed
 * runnable for a name and clearCbTimeout disarms it. If a timer fires first, it broadcasts
 * onCbTimeout with the name, and for onCbConfLeft or onCbConfEnded it also releases the
 * conference. mRunMap keeps one TimeoutRunnable per name and reuses it for every later start.
 */
package com.cydelix.client.tangsdkwapper;

import android.os.Handler;
import android.os.Looper;

import com.cydelix.net.utils.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

public class SdkTimeoutMgr {
	public static final String tag = "SdkTimeoutMgr";
	private ConcurrentHashMap<String, TimeoutRunnable> mRunMap = new ConcurrentHashMap<String, TimeoutRunnable>();

	private Handler m_Handler = null;

	private Handler getHandler() {
		if (m_Handler == null) {
			m_Handler = new Handler(Looper.getMainLooper());
		}
		return m_Handler;
	}

	/** 开始计超时初始 10 秒 */
	public void beginCbTimeout(String cbName) {
		beginCbTimeout(cbName, 10 * 1000);
	}

	/** 开始计超时 */
	public void beginCbTimeout(String cbName, int ms) {
		TimeoutRunnable run = null;
		// Calling begin again for a running name first removes the pending post, so only the new
		// delay counts; for example, begin at 0 s and again at 4 s with 10 s each fires at 14 s.
		if (mRunMap.containsKey(cbName)) {
			run = mRunMap.get(cbName);
			if (run.isStarting()) {
				LogUtil.w(tag, "beginCbTimeout(" + cbName + ") already start same timer! cancel and restart.");
				getHandler().removeCallbacks(run);
			}
		} else {
			run = new TimeoutRunnable().init(cbName);
			mRunMap.put(cbName, run);
		}

		getHandler().postDelayed(run.start(), ms);
		LogUtil.i(tag, "beginCbTimeout(" + cbName + ") ok.");
	}

	/** 清除计时器 */
	public void clearCbTimeout(String cbName) {
		if (mRunMap.containsKey(cbName)) {
			TimeoutRunnable run = mRunMap.get(cbName);
			if (!run.isStarting()) {
				LogUtil.w(tag, "clearCbTimeout(" + cbName + ") not in starting, but still clear it.");
			}
			// The post is removed even when the timer is not marked running, so a leftover post
			// cannot fire later.
			getHandler().removeCallbacks(run);
			run.cancel();
			LogUtil.i(tag, "clearCbTimeout(" + cbName + ") ok.");
		} else {
			LogUtil.w(tag, "clearCbTimeout(" + cbName + ") no find this type.");
		}
	}

	/**
	 * <pre>
	 * 计时器对象
	 * </pre>
	 *
	 **/
	public class TimeoutRunnable implements Runnable {
		private String mType = null;

		private boolean isStarting = false;

		public TimeoutRunnable init(String type) {
			this.mType = type;
			return this;
		}

		public TimeoutRunnable start() {
			isStarting = true;
			return this;
		}

		public void cancel() {
			isStarting = false;
		}

		public boolean isStarting() {
			return isStarting;
		}

		@Override
		public void run() {
			LogUtil.w(tag, "broadcastConf onCbTimeout(" + mType + ")");
			MainBusiness.getInstance().broadcastConf("onCbTimeout", mType);

			/** 自动释放会议对象 */
			if (mType.equals("onCbConfLeft") || mType.equals("onCbConfEnded")) {
				MainBusiness.getInstance().releaseConf();
			}

			// The flag is reset after firing, so a later clear logs the timer as not running.
			isStarting = false;
		}
	}

}
