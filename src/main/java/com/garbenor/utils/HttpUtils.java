package com.garbenor.utils;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * The HTTP calls of the app, all blocking (run them off the main thread): uploads as
 * multipart/form-data (a single file goes in the part "upfile"), form posts, GETs and downloads.
 * An upload or a post answers the response body, or null when the server cannot be reached or
 * does not answer 200.
 */
public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static final int MSG_GET_SUCCESS = 2;
	private static final int MSG_GET_FAIL = 1001;

	/**
	 * Tells the progress of a transfer: HttpUtils sets the percentage, then runs it through the
	 * handler given with it.
	 */
	public static abstract class ProgressRunnable implements Runnable {

		private volatile int mPercentage;

		public int getPercentage() {
			return mPercentage;
		}
	}

	/** Checks the host name of an https server as the platform does. */
	public static class MyHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}

	public static SSLContext getSSlContext() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String doPost(String url, String filePath) {
		return doPost(url, filePath, null, null, null);
	}

	public static String doPost(String url, String filePath, ProgressRunnable runnable, Handler handler,
			AtomicBoolean cancel) {
		Map<String, String> files = new LinkedHashMap<String, String>();
		files.put("upfile", filePath);
		return doPost(url, null, files, runnable, handler, cancel);
	}

	public static String doPost(String url, Map<String, String> params, Map<String, String> files) {
		return doPost(url, params, files, null, null, null);
	}

	/**
	 * The moments photos: every file in a part "upfile" of one request.
	 */
	public static String doPost(String url, List<String> filePaths) {
		List<String[]> parts = new ArrayList<String[]>();
		for (String path : filePaths) {
			parts.add(new String[]{"upfile", path});
		}
		return upload(url, null, parts, null, null, null);
	}

	public static String doPost(String url, Map<String, String> params, Map<String, String> files,
			ProgressRunnable runnable, Handler handler, AtomicBoolean cancel) {
		List<String[]> parts = new ArrayList<String[]>();
		for (Map.Entry<String, String> file : files.entrySet()) {
			parts.add(new String[]{file.getKey(), file.getValue()});
		}
		return upload(url, params, parts, runnable, handler, cancel);
	}

	/** The photo taken in a light app, to the address the app gave. */
	public static String doUploadCapture(String url, String filePath, ProgressRunnable runnable,
			Handler handler, AtomicBoolean cancel) {
		return doPost(url, filePath, runnable, handler, cancel);
	}

	public static String doPostWithParameters(String url, Map<String, ?> params) {
		return postForm(url, params);
	}

	public static String doPostForMoment(String url, Map<String, String> params) {
		return postForm(url, params);
	}

	public static String postHttpParam(String url, Map<String, String> params) {
		return postForm(url, params);
	}

	public static String doGetString(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readString(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GETs the url on a new thread: the handler gets what 2 with the body as obj, or what 1001.
	 */
	public static void requestNetForGet(final String url, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				String body = doGetString(url);
				if (body != null) {
					handler.obtainMessage(MSG_GET_SUCCESS, body).sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_GET_FAIL);
				}
			}
		}.start();
	}

	/** True when the server answers the url with 200. */
	public static boolean isFileExits(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Downloads the url to filePath (its folders are made). A transfer that fails or is cancelled
	 * leaves no file.
	 */
	public static boolean doDownload(String url, String filePath, ProgressRunnable runnable, Handler handler,
			AtomicBoolean cancel) {
		HttpURLConnection conn = null;
		File file = new File(filePath);
		File part = new File(filePath + ".part");
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (cancel != null && cancel.get()) {
						return false;
					}
					out.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						setProgress(runnable, handler, (int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			file.delete();
			return part.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			part.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean doDownloadVideo(String url, String filePath, ProgressRunnable runnable,
			Handler handler, AtomicBoolean cancel) {
		return doDownload(url, filePath, runnable, handler, cancel);
	}

	/**
	 * Downloads the url as the file name in the app's cache folder. The handler gets the percent
	 * done as what, then what 0 once the file is there. Answers the file's path, or null.
	 */
	public static String doDownloadFile(String url, Context context, final Handler handler, String name) {
		String path = new File(SystemUtils.getExternalCachePath(context), name).getAbsolutePath();
		ProgressRunnable progress = null;
		if (handler != null) {
			progress = new ProgressRunnable() {
				@Override
				public void run() {
					if (getPercentage() > 0 && getPercentage() < 100) {
						handler.sendEmptyMessage(getPercentage());
					}
				}
			};
		}
		if (!doDownload(url, path, progress, null, null)) {
			return null;
		}
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
		return path;
	}

	public static boolean doDownloadApp(String url, Context context, Handler handler, String name) {
		return doDownloadFile(url, context, handler, name) != null;
	}

	private static void setProgress(ProgressRunnable runnable, Handler handler, int percentage) {
		if (runnable == null || runnable.mPercentage == percentage) {
			return;
		}
		runnable.mPercentage = percentage;
		if (handler != null) {
			handler.post(runnable);
		} else {
			runnable.run();
		}
	}

	private static String postForm(String url, Map<String, ?> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readString(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * parts: part name, then the path of its file.
	 */
	private static String upload(String url, Map<String, String> params, List<String[]> parts,
			ProgressRunnable runnable, Handler handler, AtomicBoolean cancel) {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = null;
		try {
			long total = 0;
			for (String[] part : parts) {
				total += new File(part[1]).length();
			}
			conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setChunkedStreamingMode(8192);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
							+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			long done = 0;
			byte[] buffer = new byte[8192];
			for (String[] part : parts) {
				File file = new File(part[1]);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0]
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						if (cancel != null && cancel.get()) {
							return null;
						}
						out.write(buffer, 0, len);
						done += len;
						if (total > 0) {
							setProgress(runnable, handler, (int) (done * 100 / total));
						}
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return readString(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static String readString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
