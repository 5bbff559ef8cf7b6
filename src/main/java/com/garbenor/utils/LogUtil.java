/*
 * Wraps android.util.Log behind the XApplication.mLogToggle switch. In test mode
 * (GCApplication.isOpenTestModel) it also buffers timestamped messages in memory and dumps them to
 * a text file. e(tag,msg), log and saveLog share the static logList. Once the list holds more than
 * 100 entries, they call saveLogToFile, which writes every entry from a background thread and then
 * clears the list.
 */
package com.garbenor.utils;

import android.os.Environment;
import android.util.Log;

import com.garbenor.core.XApplication;
import com.garbenor.gocom.GCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogUtil {

	private static String TAG = "gocomlog";

	/**
	 * Holds "time--:message" strings added by e(tag,msg), log and saveLog; it is emptied only
	 * after a file write completes.
	 */
	private static List logList = new ArrayList();
	/**
	 * Supplies both each entry's timestamp and the log file's name.
	 */
	private static SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd__HH-mm-ss");

	public static void d(String msg) {
		if (XApplication.mLogToggle)
			Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (XApplication.mLogToggle)
			Log.d(tag, msg);
	}

	public static void e(String msg) {
		if (XApplication.mLogToggle)
			Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (XApplication.mLogToggle) {
			Log.e(tag, msg);
			if (GCApplication.isOpenTestModel) {
				String dateString = formatter.format(new Date());
				logList.add(dateString + "--:" + msg);
				if (logList.size() > 100)
					saveLogToFile();
			}

		}
	}

	/**
	 * Behaves the same as e(tag,msg) and logs at error level.
	 */
	public static void log(String tag, String msg) {
		if (XApplication.mLogToggle) {
			Log.e(tag, msg);
			if (GCApplication.isOpenTestModel) {
				String dateString = formatter.format(new Date());
				logList.add(dateString + "--:" + msg);
				if (logList.size() > 100)
					saveLogToFile();
			}
		}
	}

	public static void v(String msg) {
		if (XApplication.mLogToggle)
			Log.v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (XApplication.mLogToggle)
			Log.v(tag, msg);
	}

	public static void w(String msg) {
		if (XApplication.mLogToggle)
			Log.w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (XApplication.mLogToggle)
			Log.w(tag, msg);
	}

	public static void i(String msg) {
		if (XApplication.mLogToggle)
			Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (XApplication.mLogToggle)
			Log.i(tag, msg);
	}

	/**
	 * Checks only test mode, not mLogToggle, so it logs and buffers even when the log switch is
	 * off.
	 */
	public static void saveLog(String msg) {
		if (GCApplication.isOpenTestModel) {
			Log.e("接口数据：", msg);
			if (GCApplication.isOpenTestModel) {
				String dateString = formatter.format(new Date());
				logList.add(dateString + "--:" + msg);
				if (logList.size() > 100)
					saveLogToFile();
			}
		}
	}

	public static void saveLogToFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String logstr = "";
					// Puts a separator line of equals signs, framed by carriage returns, before
					// each entry.
					if (logList != null && logList.size() > 0)
						for (int i = 0; i < logList.size(); i++) {
							logstr += "\r\r=============================================\r\r"
									+ logList.get(i);
						}
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(logstr);
					String pathString = Environment
							.getExternalStorageDirectory() + File.separator
							+ "gocom/logfile";
					String fileNameString = formatter.format(new Date()) + ".txt";
					// Writes only when external storage is mounted; otherwise the entries stay
					// buffered for a later call.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// 判断文件夹是否存在,如果不存在则创建文件夹
						File file = new File(pathString);
						if (!file.exists()) {
							file.mkdirs();
						}

						FileOutputStream fos = new FileOutputStream(pathString
								+ File.separator + fileNameString);
						fos.write(stringBuffer.toString().getBytes());
						fos.close();
						// Clearing follows close, so any exception thrown earlier skips it, the
						// empty catch swallows that exception, and the entries remain buffered.
						logList.clear();
					}
				} catch (Exception e) {
				}
			}
		}).start();

	}
}
