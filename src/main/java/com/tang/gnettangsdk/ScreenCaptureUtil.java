/*
 * Grabs frames as Bitmaps from one of two sources: the phone screen, mirrored through a
 * MediaProjection virtual display into an ImageReader, or a box camera, streamed through a Camera2
 * repeating preview request into its own ImageReader. All state is static, so the process holds
 * one capture session at a time. A caller starts capture with startCapture or startCaptureOnBox,
 * then polls getBitmap, which converts the newest Image into a Bitmap or falls back to a throttled
 * copy of the last frame. On a box, each polled frame is also copied into a one-slot queue and
 * drawn on an ImageView on the UI thread while a preview is running. stopCapture and
 * stopPreviewOnBox release the camera, projection, display and preview resources that those start
 * calls created.
 */
package com.tang.gnettangsdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static and the two started flags make each start method return S_OK at once when
 * called again, so a second session cannot be opened until stopCapture or a failed box start
 * clears the flag.
 */
public class ScreenCaptureUtil {
    private static Context mContext;
    private static MediaProjectionManager mMediaProjectionManager;
    private static MediaProjection mMediaProjection;

    /**
     * Output surfaces for the camera capture session; it holds only the surface of the box
     * ImageReader.
     */
    private static List<Surface> surfaces;
    /**
     * Preview request that targets the reader surface; it is built into the repeating request once
     * the session is configured.
     */
    private static CaptureRequest.Builder mPreviewRequestBuilderOnBox;
    private static CameraManager mCameraManagerOnBox;
    private static CameraDevice mCameraDeviceOnBox;
    private static CameraCaptureSession mCameraCaptureSessionOnBox;
    private static String mCameraIdOnBox;
    /**
     * Handler bound to the looper thread that startCaptureOnBox spawns; all camera, session and
     * capture callbacks are delivered on it.
     */
    private static Handler mHandler;

    private static VirtualDisplay mVirtualDisplay;
    private static VirtualDisplay.Callback mVirtualDisplayCallback;
    /**
     * Written only by the VirtualDisplay callback; in this class it is read only for the debug log
     * in acquireAndConvertImageToBitmap.
     */
    private static VirtualDisplayStatus mVirtualDisplayStatus;

    /**
     * Result Intent from the screen capture consent activity, handed to getMediaProjection
     * together with RESULT_OK.
     */
    private static Intent mResultData;
    /**
     * imageReader01 is sized width x height and imageReader02 height x width; in phone mode
     * mCurrentImageReader aliases whichever matches the current orientation, in box mode it is a
     * separate reader of the desktop size.
     */
    private static ImageReader imageReader01;
    private static ImageReader imageReader02;
    private static ImageReader mCurrentImageReader;
    /**
     * Capture size and dpi; in phone mode they are the display metrics after scaleCapture, in box
     * mode the requested desktop size.
     */
    private static int mScreenWidth;
    private static int mScreenHeight;
    private static int mScreenDensity;

    private static int mDesktopScreenWidth;
    private static int mDesktopScreenHeight;
    /**
     * Limits for the long side (1280) and the short side (720) of a phone capture.
     */
    private static final int MAX_UPPER = 1280;
    private static final int MAX_LOWER = 720;
    /**
     * Written by a camera callback just before the latch counts down and read by startCaptureOnBox
     * after await; it starts at S_FALSE so a timeout reads as failure.
     */
    private static int mOpenCameraResult;
    private static CountDownLatch mCountDownLatch;
    private static boolean isMobileCaptureStarted;
    private static boolean isBoxCaptureStarted;

    /**
     * Bitmap last handed out by getBitmap; the caller shares it with this field, and the public
     * recycleBitmap frees it.
     */
    private static Bitmap bitmap;
    /**
     * Capacity 1: at most one preview frame waits for the UI thread, and updatePreviewBitmap skips
     * new frames while it is full.
     */
    private static LinkedBlockingQueue<Bitmap> linkedBlockingQueue = new LinkedBlockingQueue<Bitmap>(1);
    /**
     * Private copy of the most recent decoded frame, returned again as a copy when no new Image is
     * available.
     */
    private static Bitmap lastBitmap;
    /**
     * Counts getBitmap calls since the last start; it drives which frames saveBitmap writes.
     */
    private static int mBitmapIndex;
    private static int S_OK = 0;
    private static int S_FALSE = 1;
    private static View mBoxPreviewView;
    private static boolean isBoxPreviewStarted;
    private static Bitmap previewBitmap;
    /**
     * oldOrientation is the orientation at start, currentOrientation the one the virtual display
     * is sized for, newOrientation the most recent reading.
     */
    private static int oldOrientation;
    private static int currentOrientation;
    private static int newOrientation;
    private static final String TAG = "ScreenCaptureUtil";
    private static final String VIRTUAL_DISPLAY_NAME = "ScreenCaptureUtil";
    private static boolean debug = false;
    /**
     * Time in milliseconds of the last decoded frame or fallback copy; it limits fallback copies
     * to one per second.
     */
    private static long lastTime;
    private static DeviceType mDeviceType;
    private static boolean saveBitmapLocal = false;
    /**
     * Bitmap taken off the preview ImageView just before it is replaced, kept so it can be
     * recycled afterwards.
     */
    private static Bitmap lastPreviewBitmap;

    /**
     * PHONE is set by startCapture and BOX by startCaptureOnBox; it selects the fixed landscape
     * orientation, the preview update in getBitmap and the teardown path in stopCapture.
     */
    private enum DeviceType {
        PHONE,
        BOX
    }

    private enum VirtualDisplayStatus {
        PAUSED,
        RESUMED,
        STOPPED
    }

    /**
     * Recycles the bitmap shown in the box preview view and detaches it; the drawable is cast to
     * BitmapDrawable, which holds because this class fills the view only through setImageBitmap,
     * and views that are not ImageViews are left alone.
     */
    private static void clearPreviewBitmap() {
        if (mBoxPreviewView == null) {
            return;
        }

        if (mBoxPreviewView instanceof ImageView) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) mBoxPreviewView)
                    .getDrawable();
            if (bitmapDrawable == null) {
                return;
            }
            ScreenCaptureUtil.recycleBitmap(bitmapDrawable
                    .getBitmap());
            ((ImageView) mBoxPreviewView).setImageBitmap(null);
        }
    }

    /**
     * Returns the Image's buffer to its reader; with maxImages of 2, acquireNextImage fails once
     * two Images are held, so every acquired Image must come back here.
     */
    private static void closeImage(Image image) {
        GNetTangLogger.info(String.format(Locale.getDefault(),
                "closeImage capImage=%s", String.valueOf(image)));
        if (image == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            image.close();
        }
    }

    /**
     * mCurrentImageReader usually refers to the same object as one of the first two readers, so it
     * is nulled as well to drop that alias before startCapture builds new readers.
     */
    private static void closeImageReader() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (imageReader01 != null) {
                imageReader01.close();
                imageReader01 = null;
            }
            if (imageReader02 != null) {
                imageReader02.close();
                imageReader02 = null;
            }
            if (mCurrentImageReader != null) {
                mCurrentImageReader.close();
                mCurrentImageReader = null;
            }
        }
    }

    /**
     * Only the first call after a new latch takes effect: once the count reaches 0 later calls
     * return early and keep the stored result, so an onDisconnected after a successful open does
     * not turn S_OK into S_FALSE.
     */
    private static void countdownWithOpenResult(int result) {
        if (mCountDownLatch == null) {
            return;
        }

        if (mCountDownLatch.getCount() <= 0) {
            return;
        }
        try {
            // The result is written before countDown so the thread released from await reads it;
            // countDown orders the write before await returns.
            mOpenCameraResult = result;
            mCountDownLatch.countDown();
        } catch (Throwable t) {
            String strInfo = String.format(Locale.getDefault(),
                    "countdownWithOpenResult result=%d", result);
            GNetTangLogger.info(strInfo);
            Log.e(TAG, strInfo, t);
        }
    }

    /**
     * Public frame poll: converts the newest Image into a Bitmap, stores it in the bitmap field
     * and returns it, and on a box also pushes a copy to the preview. It returns null when no new
     * frame exists and no fallback copy is due. The previously stored bitmap is overwritten, not
     * recycled here. Below API 19 ImageReader does not exist, so the stored field is returned
     * unchanged.
     */
    public static Bitmap getBitmap() {
        GNetTangLogger.info(String.format(Locale.getDefault(),
                "getBitmap android-%d mBitmapIndex=%d mCurrentImageReader=%s tid=%s",
                Build.VERSION.SDK_INT, mBitmapIndex, String.valueOf(mCurrentImageReader), String.valueOf(Thread.currentThread())));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return ScreenCaptureUtil.bitmap;
        }
        Bitmap rawBitmap = null;
        try {
            // Incremented before the acquire, so the first frame after a start has index 1.
            mBitmapIndex++;
            rawBitmap = acquireAndConvertImageToBitmap();
            if (rawBitmap == null || rawBitmap.isRecycled()) {
                return null;
            }
            // Both branches store the same bitmap; a box additionally hands it to
            // updatePreviewBitmap, which draws its own copy.
            if (DeviceType.BOX == mDeviceType) {
                ScreenCaptureUtil.bitmap = rawBitmap;
                updatePreviewBitmap(ScreenCaptureUtil.bitmap);
            } else {
                ScreenCaptureUtil.bitmap = rawBitmap;
            }

            // With saveBitmapLocal set, frames 1 to 9 and then every tenth one (10, 20, 30, ...)
            // are written to storage.
            if ((ScreenCaptureUtil.bitmap != null) && saveBitmapLocal && (mBitmapIndex < 10 || mBitmapIndex % 10 == 0)) {
                saveBitmap(ScreenCaptureUtil.bitmap);
            }

            String strInfo = String.format(Locale.getDefault(),
                    "getBitmap return bitmap[%d]=%s saveBitmapLocal=%s", mBitmapIndex, String.valueOf(ScreenCaptureUtil.bitmap), String.valueOf(saveBitmapLocal));
            GNetTangLogger.info(strInfo);
            Log.d(TAG, strInfo);
            return ScreenCaptureUtil.bitmap;
        } catch (Exception e) {
            String strInfo = String.format(Locale.getDefault(),
                    "getBitmap mBitmapIndex=%s exception=%s", mBitmapIndex, e.getMessage());
            GNetTangLogger.error(strInfo);
            Log.e(TAG, strInfo, e);
            // An exception still returns the stored field, which holds either the previous frame
            // or the new one, depending on whether the assignment ran.
            return ScreenCaptureUtil.bitmap;
        } finally {
            // rawBitmap is recycled only when it did not become the stored bitmap; on the early
            // null return recycleBitmap ignores a null or recycled value.
            if (ScreenCaptureUtil.bitmap != rawBitmap) {
                ScreenCaptureUtil.recycleBitmap(rawBitmap);
            }
        }
    }

    /**
     * Runs under the class lock, like stopCapture and the public recycleBitmap, so those calls do
     * not interleave with a conversion. It reads plane 0 of the RGBA_8888 Image, copies it into a
     * bitmap widened by the row padding, crops to the real width and keeps a copy in lastBitmap.
     */
    private synchronized static Bitmap acquireAndConvertImageToBitmap() {
        String strInfo = String.format(Locale.getDefault(), "acquireBitmap mCurrentImageReader=%s", String.valueOf(mCurrentImageReader));
        GNetTangLogger.info(strInfo);
        Log.d(TAG, strInfo);
        if (mCurrentImageReader == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Image capImage = null;
            Bitmap strideBitmap = null;
            Bitmap strodeBitmap = null;
            int width = 0;
            int height = 0;
            ByteBuffer imageBuf = null;
            int pixelStride = 0;
            int rowStride = 0;
            int rowPadding = 0;
            try {
                // acquireNextImage returns null when no new Image has been queued since the last
                // call.
                capImage = mCurrentImageReader.acquireNextImage();
                if (capImage != null) {
                    width = capImage.getWidth();
                    height = capImage.getHeight();
                    Image.Plane[] planes = capImage.getPlanes();
                    imageBuf = planes[0].getBuffer();
                    pixelStride = planes[0].getPixelStride();
                    rowStride = planes[0].getRowStride();
                    // Padding bytes at the end of each row; for example width 720, pixelStride 4
                    // and rowStride 2944 give 2944 - 2880 = 64 bytes, so the bitmap is 720 + 16 =
                    // 736 pixels wide and copyPixelsFromBuffer can fill it row for row.
                    rowPadding = rowStride - pixelStride * width;
                    strideBitmap = Bitmap.createBitmap(width + rowPadding
                            / pixelStride, height, Bitmap.Config.ARGB_8888);
                } else {
                    if (debug) {
                        GNetTangLogger.error(String.format(Locale.getDefault(), "acquireBitmap ImageReader=%s isBoxCaptureStarted=%s mVirtualDisplay=%s mVirtualDisplayStatus=%s"
                                , String.valueOf(mCurrentImageReader)
                                , String.valueOf(isBoxCaptureStarted)
                                , String.valueOf(mVirtualDisplay)
                                , String.valueOf(mVirtualDisplayStatus)));
                    }
                    // No new frame: hand out a copy of the last one at most once per second.
                    long now = System.currentTimeMillis();
                    // Fallback is throttled to one copy per second: with the last frame at t=0, a
                    // call at 500 ms returns null, one at 1200 ms returns a copy and sets lastTime
                    // to 1200, one at 1800 ms returns null again.
                    if ((now - lastTime) > 1000 && lastBitmap != null) {
                        if (!lastBitmap.isRecycled()) {
                            lastTime = now;
                            strodeBitmap = lastBitmap.copy(
                                    lastBitmap.getConfig(), false);
                            return strodeBitmap;
                        }
                    }
                    return null;
                }
                strideBitmap.copyPixelsFromBuffer(imageBuf);
                if (debug) {
                    String strInfo2 = String.format(Locale.getDefault(),
                            "acquireBitmap pixelStride=%d rowStride=%d rowPadding=%d", pixelStride, rowStride, rowPadding);
                    GNetTangLogger.info(strInfo2);
                    Log.d(TAG, strInfo2);
                }

                // Without padding the stride bitmap is already the right size and is returned
                // itself, so the finally block does not recycle it.
                if (rowPadding == 0) {
                    strodeBitmap = strideBitmap;
                } else {
                    // Crops the padding columns off; for the example above, from 736 back to 720
                    // pixels wide.
                    strodeBitmap = Bitmap.createBitmap(strideBitmap, 0, 0, width,
                            height);
                }
                if (lastBitmap != null && !lastBitmap.isRecycled()) {
                    ScreenCaptureUtil.recycleBitmap(lastBitmap);
                }
                // lastBitmap is an independent copy because the returned bitmap goes to the
                // caller, who may recycle it.
                lastBitmap = strodeBitmap.copy(strodeBitmap.getConfig(), false);
                lastTime = System.currentTimeMillis();
                if (debug) {
                    String strInfo3 = String.format(Locale.getDefault(),
                            "acquireBitmap strideBitmap=%s strodeBitmap=%s width=%d height=%d", String.valueOf(strideBitmap), String.valueOf(strodeBitmap), width, height);
                    GNetTangLogger.info(strInfo3);
                    Log.d(TAG, strInfo3);
                }
                return strodeBitmap;
            } catch (Throwable t) {
                String strInfo2;
                strInfo2 = String.format(Locale.getDefault(),
                        "acquireBitmap capImage=%s strideBitmap=%s strodeBitmap=%s exception=%s",
                        String.valueOf(capImage), String.valueOf(strideBitmap),
                        String.valueOf(strodeBitmap),
                        t.getMessage());
                GNetTangLogger.info(strInfo2);
                Log.e(TAG, strInfo2, t);
                // Returns whatever strodeBitmap held when the error was thrown: null if it came
                // before the crop, else the finished frame.
                return strodeBitmap;
            } finally {
                // Runs on every path, including the fallback and null returns: the Image goes back
                // to the reader and the stride bitmap is freed unless it is the result.
                ScreenCaptureUtil.closeImage(capImage);
                if (strodeBitmap != strideBitmap) {
                    ScreenCaptureUtil.recycleBitmap(strideBitmap);
                }
            }
        }
        return null;
    }

    /**
     * Capture height after scaling; getOrientation swaps only the virtual display size, not this
     * value.
     */
    public static int getHeight() {
        return mScreenHeight;
    }

    /**
     * Box mode always reports landscape. In phone mode it reads the current orientation and, when
     * it differs from the one the virtual display is sized for, resizes the display and switches
     * it to the matching reader. For example, started in portrait at 720 x 1280, turning to
     * landscape resizes to 1280 x 720 and picks imageReader02, whose width is 1280. It needs
     * mContext from a start call.
     */
    public static int getOrientation() {
        GNetTangLogger.info(String.format(Locale.getDefault(), "getOrientation mDeviceType=%s", String.valueOf(mDeviceType)));
        if (mDeviceType == DeviceType.BOX) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        newOrientation = mContext.getApplicationContext().getResources()
                .getConfiguration().orientation;
        if (newOrientation != currentOrientation && mVirtualDisplay != null) {
            // Back in the start orientation the original size and imageReader01 apply; any other
            // orientation uses the swapped size.
            if (newOrientation == oldOrientation) {
                Log.i(TAG, "orientation : " + newOrientation
                        + " current width : " + mScreenWidth
                        + " current height : " + mScreenHeight);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mVirtualDisplay.resize(mScreenWidth, mScreenHeight,
                            mScreenDensity);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The reader is chosen by comparing its width with the new display width; when
                    // width and height are equal imageReader01 always matches.
                    setCurrentImageReader(mScreenWidth == imageReader01
                            .getWidth() ? imageReader01 : imageReader02);
                }
            } else {
                Log.i(TAG, "orientation : " + newOrientation
                        + " current width : " + mScreenHeight
                        + " current height : " + mScreenWidth);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mVirtualDisplay.resize(mScreenHeight, mScreenWidth,
                            mScreenDensity);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    setCurrentImageReader(mScreenHeight == imageReader01
                            .getWidth() ? imageReader01 : imageReader02);
                }
            }
            Surface surface = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                surface = mCurrentImageReader.getSurface();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                // The display must render into the new reader's surface, or frames would keep
                // arriving at the old size in the old reader.
                mVirtualDisplay.setSurface(surface);
            }
            // Recording the handled orientation makes later calls with the same orientation skip
            // the resize.
            currentOrientation = newOrientation;
        }
        return newOrientation;
    }

    /**
     * Below API 23 it asks ActivityManager for running processes, from API 23 on it uses usage
     * statistics.
     */
    private static String getTopApp(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getTopApp5(context);
        } else {
            return getTopApp6(context);
        }
    }

    /**
     * Returns the first package of the first process marked IMPORTANCE_FOREGROUND, or an empty
     * string when there is none or the query throws.
     */
    private static String getTopApp5(Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> pids = am
                    .getRunningAppProcesses();
            if (pids != null) {
                for (ActivityManager.RunningAppProcessInfo info : pids) {
                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return info.pkgList[0];
                    }
                }
            }
        } catch (Exception e) {
        }
        String rt = "";
        Log.i(TAG, "top running app is : " + rt);
        return rt;
    }

    /**
     * Picks the package with the largest lastTimeUsed among usage stats of the last 60 seconds;
     * for times 100, 300 and 200 it takes the entry with 300, and with equal times the earlier
     * entry stays because the test is strict. It returns an empty string when the service or the
     * stats are missing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getTopApp6(Context context) {
        String currentApp = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            if (usm == null) {
                return currentApp;
            }
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats(
                    UsageStatsManager.INTERVAL_BEST, time - 1000 * 60,
                    time);
            Log.i(TAG, "Running app number in last 60 seconds : "
                    + appList.size());
            if (appList != null && !appList.isEmpty()) {
                UsageStats usageStats = null;
                for (int i = 0; i < appList.size(); i++) {
                    if (usageStats == null
                            || appList.get(i).getLastTimeUsed() > usageStats
                            .getLastTimeUsed()) {
                        usageStats = appList.get(i);
                    }
                }
                if (usageStats != null) {
                    currentApp = usageStats.getPackageName();
                }
            }

            Log.i(TAG, "top running app is : " + currentApp);
        }
        return currentApp;
    }

    public static int getWidth() {
        return mScreenWidth;
    }

    /**
     * Checks the usage stats app-op for this uid and package. On API 19 the check is skipped and
     * mode stays 0, the value of MODE_ALLOWED, so the method returns true there; below API 19 it
     * returns false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean hasPermission() {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOps = (AppOpsManager) mContext
                    .getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            int mode = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mode = appOps.checkOpNoThrow(
                        AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                        mContext.getPackageName());
            }
            result = (mode == AppOpsManager.MODE_ALLOWED);
        }
        return result;
    }

    // One reader per orientation: width x height and height x width.
    private static void initImageReader() {
        // Readers are built only when null, so after stopScreenCapture nulls them a restart builds
        // new ones; the sizes come from the scaled fields, so scaleCapture must run first. Each
        // reader holds up to 2 Images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (imageReader01 == null) {
                imageReader01 = ImageReader.newInstance(mScreenWidth,
                        mScreenHeight, PixelFormat.RGBA_8888, 2);
            }
            if (imageReader02 == null) {
                imageReader02 = ImageReader.newInstance(mScreenHeight,
                        mScreenWidth, PixelFormat.RGBA_8888, 2);
            }
        }
    }

    /**
     * Frees the bitmap last returned by getBitmap; the field keeps referring to the recycled
     * bitmap until the next successful poll.
     */
    public synchronized static void recycleBitmap() {
        String strInfo = String.format(Locale.getDefault(),
                "recycleBitmap tid=%s", String.valueOf(Thread.currentThread()));
        GNetTangLogger.info(strInfo);
        Log.d(TAG, strInfo);
        ScreenCaptureUtil.recycleBitmap(bitmap);
    }

    /**
     * A null or already recycled bitmap is ignored, so any field can be passed without a check,
     * and freeing the same bitmap twice is a no-op.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        String strInfo = String.format(Locale.getDefault(),
                "recycleBitmap DeviceType=%s bitmap=%s", String.valueOf(mDeviceType), String.valueOf(bitmap));
        GNetTangLogger.info(strInfo);
        Log.d(TAG, strInfo);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bitmap.recycle();
    }

    /**
     * Closes the capture session, the box reader and the camera device in that order, nulling each
     * field, so a second call has nothing to close. Both the looper thread's callbacks and the
     * waiting caller use it.
     */
    private static void releaseIfCameraOpenFailed() {
        GNetTangLogger.info(String.format(Locale.getDefault(), "releaseIfCameraOpenFailed SDK_INT=%d", Build.VERSION.SDK_INT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mCameraCaptureSessionOnBox != null) {
                mCameraCaptureSessionOnBox.close();
                mCameraCaptureSessionOnBox = null;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mCurrentImageReader != null) {
                mCurrentImageReader.close();
                mCurrentImageReader = null;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mCameraDeviceOnBox != null) {
                mCameraDeviceOnBox.close();
                mCameraDeviceOnBox = null;
            }
        }
    }

    /**
     * Records the bitmap the preview ImageView shows now so it can be recycled after a replacement
     * is set; it does not recycle anything itself.
     */
    private static void reserveLastPreviewBitmap() {
        GNetTangLogger.info(String.format(Locale.getDefault(),
                "reserveLastPreviewBitmap mBoxPreviewView=%s lastPreviewBitmap=%s", String.valueOf(mBoxPreviewView), String.valueOf(lastPreviewBitmap)));
        if (mBoxPreviewView == null) {
            return;
        }
        if (mBoxPreviewView instanceof ImageView) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) mBoxPreviewView)
                    .getDrawable();
            if (bitmapDrawable == null) {
                return;
            }
            lastPreviewBitmap = bitmapDrawable
                    .getBitmap();
        }
    }

    /**
     * Writes a PNG copy of the bitmap on a new thread into a ScreenCapture folder on external
     * storage, named by the current time in milliseconds.
     */
    private static void saveBitmap(final Bitmap bitmap) {
        String strInfo = String.format(Locale.getDefault(),
                "saveBitmap bitmap=%s", String.valueOf(bitmap));
        GNetTangLogger.info(strInfo);
        Log.d(TAG, strInfo);
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }
        try {
            // A separate copy lets the caller recycle its bitmap while the background thread is
            // still compressing; the copy is recycled in the thread's finally block.
            final Bitmap fileBitmap = bitmap
                    .copy(bitmap.getConfig(), true);
            if (fileBitmap == null) {
                return;
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        File dir = new File(
                                Environment.getExternalStorageDirectory(),
                                "ScreenCapture");
                        // Continues only when the folder exists or can be created.
                        if (!(dir.exists() || dir.mkdir())) {
                            return;
                        }

                        String fileName = System.currentTimeMillis() + ".png";
                        File file = new File(dir, fileName);
                        // Two saves in the same millisecond share a name; the older file is
                        // deleted first, and if that fails the frame is dropped.
                        if (file.exists() && !file.delete()) {
                            return;
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        fileBitmap
                                .compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                    } catch (Throwable t) {
                        String strInfo = String
                                .format(Locale.getDefault(),
                                        "saveBitmap thread=%s exception=%s",
                                        String.valueOf(Thread.currentThread()),
                                        t.getMessage());
                        GNetTangLogger.error(strInfo);
                    } finally {
                        ScreenCaptureUtil.recycleBitmap(fileBitmap);
                    }
                }
            }).start();

        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }
    }

    /**
     * Shrinks the capture so the long side fits 1280 and the short side 720, keeping the aspect
     * ratio and even sizes; widthNew holds the long side and heightNew the short side. Sizes
     * already within both limits leave the fields untouched.
     */
    private static void scaleCapture(int width, int height, int density) {
        GNetTangLogger.info(String.format(Locale.getDefault(), "scaleCapture screenWidth=%d screenHeight=%d screenDensity=%d", width, height, density));
        int maxW = Math.max(width, height);
        int minW = Math.min(width, height);
        int heightNew = MAX_LOWER;
        int widthNew = MAX_UPPER;
        if (!(maxW > MAX_UPPER || minW > MAX_LOWER)) {
            return;
        }

        // When both sides exceed, maxW / minW is integer division of the larger by the smaller and
        // is at least 1, so the long side decides; when only one side exceeds, that side decides.
        // For example 1000 x 800 exceeds only on the short side, giving a long side of 1000 * 720
        // / 800 = 900.
        if ((maxW > MAX_UPPER && minW > MAX_LOWER) ? (maxW / minW >= 1)
                : (maxW > MAX_UPPER)) {
            // Example 1080 x 2340: the short side becomes 1080 * 1280 / 2340 = 590 after integer
            // division, the long side 1280.
            heightNew = minW * MAX_UPPER / maxW;
        } else {
            widthNew = maxW * MAX_LOWER / minW;
        }
        // Sizes are forced even by dropping one pixel from odd values.
        if (widthNew % 2 != 0) {
            widthNew--;
        }
        if (heightNew % 2 != 0) {
            heightNew--;
        }
        // Maps long and short back onto the original axes: the 1080 x 2340 portrait example gives
        // 590 x 1280; a square input takes heightNew for both.
        mScreenWidth = width > height ? widthNew : heightNew;
        mScreenHeight = height > width ? widthNew : heightNew;
        // Density shrinks by the width ratio; for 440 dpi in the example, 590 / 1080 * 440 gives
        // 240.
        mScreenDensity = (int) (((float) mScreenWidth) / width * density);
        GNetTangLogger.info(String.format(Locale.getDefault(), "scaleCapture mScreenWidth=%d mScreenHeight=%d mScreenDensity=%d", mScreenWidth, mScreenHeight, mScreenDensity));
    }

    private static void setCurrentImageReader(ImageReader imageReader) {
        mCurrentImageReader = imageReader;
    }

    /**
     * Builds the projection once from the stored consent Intent and keeps it; stopScreenCapture
     * nulls it so the next start builds a new one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setUpMediaProjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mMediaProjection == null) {
                mMediaProjection = mMediaProjectionManager.getMediaProjection(
                        Activity.RESULT_OK, mResultData);
            }
        }
    }

    /**
     * Points mCurrentImageReader at the reader whose width equals mScreenWidth, which right after
     * start is imageReader01, then creates a mirroring virtual display of the capture size that
     * renders into that reader's surface. It needs initImageReader and setUpMediaProjection to
     * have run.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setUpVirtualDisplay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mVirtualDisplayCallback = new VirtualDisplay.Callback() {

                @Override
                public void onPaused() {
                    mVirtualDisplayStatus = VirtualDisplayStatus.PAUSED;
                }

                @Override
                public void onResumed() {
                    mVirtualDisplayStatus = VirtualDisplayStatus.RESUMED;
                }

                @Override
                public void onStopped() {
                    mVirtualDisplayStatus = VirtualDisplayStatus.STOPPED;
                }

            };
            setCurrentImageReader(mScreenWidth == imageReader01.getWidth() ? imageReader01
                    : imageReader02);
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(
                    VIRTUAL_DISPLAY_NAME, mScreenWidth, mScreenHeight,
                    mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mCurrentImageReader.getSurface(), mVirtualDisplayCallback,
                    null);
        }
    }

    /**
     * Phone-mode start: reads the display metrics, scales them, records the start orientation,
     * then builds readers, projection and virtual display in that order, since each step uses what
     * the one before it set. It returns S_OK, or S_OK at once if already started; setup errors are
     * thrown to the caller.
     */
    public static int startCapture(Context context, MediaProjectionManager mpm,
                                   Intent data) {
        GNetTangLogger.info(String.format(Locale.getDefault(), "startCapture context=%s mpm=%s", String.valueOf(context), String.valueOf(mpm)));
        if (isMobileCaptureStarted) {
            return S_OK;
        }
        isMobileCaptureStarted = true;
        mDeviceType = DeviceType.PHONE;
        mMediaProjectionManager = mpm;
        mContext = context;
        mResultData = data;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the metrics stay zero and scaleCapture leaves the zero sizes as
        // they are.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mScreenDensity = metrics.densityDpi;
        scaleCapture(mScreenWidth, mScreenHeight, mScreenDensity);
        oldOrientation = context.getResources().getConfiguration().orientation;
        currentOrientation = oldOrientation;
        initImageReader();
        setUpMediaProjection();
        setUpVirtualDisplay();
        mBitmapIndex = 0;
        return S_OK;
    }

    /**
     * Opens the camera deviceId on a box and streams its preview into a dsWidth x dsHeight reader.
     * Blocks for up to 5 seconds waiting for the open result. Returns S_OK only if the repeating
     * request was started within that time. A failure or timeout returns S_FALSE and releases what
     * was opened, so that a retry opens the camera again.
     */
    public static int startCaptureOnBox(final Context context, String deviceId,
                                        int dsWidth, int dsHeight) {
        String strInfo = String.format(Locale.getDefault(),
                "startCaptureOnBox deviceId=%s dsWidth=%d dsHeight=%d isBoxCaptureStarted=%s", deviceId, dsWidth, dsHeight, String.valueOf(isBoxCaptureStarted));
        GNetTangLogger.info(strInfo);
        Log.d(TAG, strInfo);
        if (isBoxCaptureStarted) {
            return S_OK;
        }
        // The flag is set before the camera opens and cleared again when the open does not report
        // S_OK.
        isBoxCaptureStarted = true;
        mContext = context;
        mDeviceType = DeviceType.BOX;
        mCameraIdOnBox = deviceId;
        mDesktopScreenWidth = dsWidth;
        mDesktopScreenHeight = dsHeight;
        // A new latch per attempt, so a result reported for an earlier attempt cannot release this
        // wait.
        mCountDownLatch = new CountDownLatch(1);
        mOpenCameraResult = S_FALSE;
        mBitmapIndex = 0;
        // Box frames keep the requested desktop size; scaleCapture is not applied.
        mScreenWidth = mDesktopScreenWidth;
        mScreenHeight = mDesktopScreenHeight;
        oldOrientation = Configuration.ORIENTATION_LANDSCAPE;
        currentOrientation = oldOrientation;
        // Camera callbacks run on this thread's looper; the caller waits on the latch.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Looper.prepare lets new Handler() bind to this thread; Looper.loop at the end
                // then blocks this thread, dispatching the callbacks posted to mHandler.
                Looper.prepare();
                mHandler = new Handler();
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mCameraManagerOnBox == null) {
                            mCameraManagerOnBox = (CameraManager) mContext
                                    .getSystemService(Context.CAMERA_SERVICE);
                        }
                        // Box reader in RGBA_8888 with up to 2 Images; the camera preview is its
                        // only output target.
                        mCurrentImageReader = ImageReader.newInstance(
                                mDesktopScreenWidth,
                                mDesktopScreenHeight,
                                PixelFormat.RGBA_8888, 2);

                        PackageManager pm = mContext.getPackageManager();
                        int permissionCheck = pm.checkPermission(
                                Manifest.permission.CAMERA,
                                mContext.getPackageName());
                        // Without the camera permission nothing counts the latch down, so the
                        // caller waits the full 5 seconds and gets S_FALSE.
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            mCameraManagerOnBox.openCamera(mCameraIdOnBox,
                                    new CameraDevice.StateCallback() {

                                        @Override
                                        public void onDisconnected(
                                                CameraDevice camera) {
                                            GNetTangLogger
                                                    .info("ScreenCaptureUtil openCamera onDisconnected");
                                            Log.d(TAG,
                                                    "ScreenCaptureUtil openCamera onDisconnected");
                                            // Releases and reports failure; if the open already
                                            // succeeded the latch ignores the S_FALSE, but the
                                            // session, reader and device are still closed.
                                            releaseIfCameraOpenFailed();
                                            countdownWithOpenResult(S_FALSE);
                                        }

                                        @Override
                                        public void onError(CameraDevice camera,
                                                            int error) {
                                            GNetTangLogger
                                                    .info("ScreenCaptureUtil openCamera error="
                                                            + error);
                                            Log.d(TAG,
                                                    "ScreenCaptureUtil openCamera error="
                                                            + error);
                                            releaseIfCameraOpenFailed();
                                            countdownWithOpenResult(S_FALSE);
                                        }

                                        @Override
                                        public void onOpened(
                                                CameraDevice camera) {
                                            GNetTangLogger
                                                    .info("ScreenCaptureUtil openCamera onOpened");
                                            Log.d(TAG,
                                                    "ScreenCaptureUtil openCamera onOpened");
                                            // Kept so the session can be created here and the
                                            // device closed by stopCapture or on failure.
                                            mCameraDeviceOnBox = camera;
                                            try {
                                                surfaces = new ArrayList<Surface>();
                                                mPreviewRequestBuilderOnBox = mCameraDeviceOnBox
                                                        .createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                                Surface surface = mCurrentImageReader
                                                        .getSurface();
                                                surfaces.add(surface);
                                                mPreviewRequestBuilderOnBox
                                                        .addTarget(surface);
                                                mCameraDeviceOnBox
                                                        .createCaptureSession(
                                                                surfaces,
                                                                new CameraCaptureSession.StateCallback() {

                                                                    @Override
                                                                    public void onConfigureFailed(
                                                                            CameraCaptureSession session) {
                                                                        GNetTangLogger
                                                                                .info("ScreenCaptureUtil createCaptureSession onConfigureFailed");
                                                                        Log.d(TAG,
                                                                                "ScreenCaptureUtil createCaptureSession onConfigureFailed");
                                                                        releaseIfCameraOpenFailed();
                                                                        countdownWithOpenResult(S_FALSE);
                                                                    }

                                                                    @Override
                                                                    public void onConfigured(
                                                                            CameraCaptureSession session) {
                                                                        GNetTangLogger
                                                                                .info("ScreenCaptureUtil createCaptureSession onConfigured");
                                                                        Log.d(TAG,
                                                                                "ScreenCaptureUtil createCaptureSession onConfigured");
                                                                        // Success is reported only after setRepeatingRequest
                                                                        // returns, so S_OK means frames are being requested
                                                                        // into the reader.
                                                                        mCameraCaptureSessionOnBox = session;
                                                                        try {
                                                                            CaptureRequest previewRequest = mPreviewRequestBuilderOnBox
                                                                                    .build();
                                                                            mCameraCaptureSessionOnBox
                                                                                    .setRepeatingRequest(
                                                                                            previewRequest,
                                                                                            new CameraCaptureSession.CaptureCallback() {

                                                                                                // A failed frame is only logged; the reader simply
                                                                                                // gets no Image for it and getBitmap falls back to
                                                                                                // the last frame.
                                                                                                @Override
                                                                                                public void onCaptureFailed(
                                                                                                        CameraCaptureSession session,
                                                                                                        CaptureRequest request,
                                                                                                        CaptureFailure failure) {
                                                                                                    super.onCaptureFailed(
                                                                                                            session,
                                                                                                            request,
                                                                                                            failure);
                                                                                                    GNetTangLogger
                                                                                                            .info("ScreenCaptureUtil setRepeatingRequest onCaptureFailed, Reason="
                                                                                                                    + failure
                                                                                                                    .getReason()
                                                                                                                    + ", FrameNumber="
                                                                                                                    + failure
                                                                                                                    .getFrameNumber()
                                                                                                                    + ", SequenceId="
                                                                                                                    + failure
                                                                                                                    .getSequenceId());
                                                                                                    Log.d(TAG,
                                                                                                            "ScreenCaptureUtil setRepeatingRequest onCaptureFailed");
                                                                                                }

                                                                                                @Override
                                                                                                public void onCaptureStarted(
                                                                                                        CameraCaptureSession session,
                                                                                                        CaptureRequest request,
                                                                                                        long timestamp,
                                                                                                        long frameNumber) {
                                                                                                    super.onCaptureStarted(
                                                                                                            session,
                                                                                                            request,
                                                                                                            timestamp,
                                                                                                            frameNumber);
                                                                                                    if (debug) {
                                                                                                        GNetTangLogger
                                                                                                                .info("ScreenCaptureUtil setRepeatingRequest onCaptureStarted");
                                                                                                        Log.d(TAG,
                                                                                                                "ScreenCaptureUtil setRepeatingRequest onCaptureStarted");
                                                                                                    }
                                                                                                }
                                                                                            },
                                                                                            mHandler);
                                                                            countdownWithOpenResult(S_OK);
                                                                        } catch (Throwable t) {
                                                                            releaseIfCameraOpenFailed();
                                                                            countdownWithOpenResult(S_FALSE);
                                                                        }
                                                                    }

                                                                }, mHandler);
                                            } catch (Throwable t) {
                                                releaseIfCameraOpenFailed();
                                                countdownWithOpenResult(S_FALSE);
                                            }
                                        }
                                    }, mHandler);
                        }
                    } else {
                        // Camera2 needs API 21, so older systems report failure at once.
                        countdownWithOpenResult(S_FALSE);
                    }
                } catch (Throwable t) {
                    GNetTangLogger.info("ScreenCaptureUtil startCaptureOnBox "
                            + t.getMessage());
                    Log.d(TAG, "ScreenCaptureUtil startCaptureOnBox "
                            + t.getMessage());
                    releaseIfCameraOpenFailed();
                    countdownWithOpenResult(S_FALSE);
                }

                Looper.loop();
            }

        }).start();
        try {
            // The return value of await is not checked; a timeout shows up as mOpenCameraResult
            // still being S_FALSE.
            mCountDownLatch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            mOpenCameraResult = S_FALSE;
            releaseIfCameraOpenFailed();
        }
        int result = mOpenCameraResult;
        // On failure the flag is cleared so a later call opens the camera again, and resources are
        // released once more; releasing closes only what is still open.
        if (result != S_OK) {
            isBoxCaptureStarted = false;
            releaseIfCameraOpenFailed();
        }
        return result;
    }

    /**
     * Needs a running box capture and returns S_FALSE otherwise; repeated calls while a preview
     * runs return S_OK. It clears any earlier view, recycles the held bitmaps and drains the queue
     * before attaching the new view. Frames appear only as the caller keeps polling getBitmap,
     * which feeds updatePreviewBitmap.
     */
    public static int startPreviewOnBox(ImageView previewer) {
        String strInfo = String.format(Locale.getDefault(),
                "startPreviewOnBox previewer=%s isBoxPreviewStarted=%s isBoxCaptureStarted=%s", String.valueOf(previewer), String.valueOf(isBoxPreviewStarted), String.valueOf(isBoxCaptureStarted));
        GNetTangLogger.info(strInfo);
        Log.d(TAG, strInfo);
        if (isBoxPreviewStarted) {
            return S_OK;
        }
        if (!isBoxCaptureStarted) {
            return S_FALSE;
        }
        if (mBoxPreviewView != null) {
            clearPreviewBitmap();
            mBoxPreviewView = null;
        }
        if (lastPreviewBitmap != null) {
            ScreenCaptureUtil.recycleBitmap(lastPreviewBitmap);
            lastPreviewBitmap = null;
        }
        // The queue holds at most one bitmap, so one poll takes and recycles it.
        if (!linkedBlockingQueue.isEmpty()) {
            ScreenCaptureUtil.recycleBitmap(linkedBlockingQueue.poll());
            linkedBlockingQueue.clear();
        }
        isBoxPreviewStarted = true;
        mBoxPreviewView = previewer;
        return S_OK;
    }

    /**
     * Box mode: stops the repeating request, closes the camera and drops the preview view,
     * returning S_OK. Phone mode: tears down display, readers and projection through
     * stopScreenCapture. In every other case it recycles lastBitmap and returns S_FALSE; the two
     * success paths do not recycle it.
     */
    public synchronized static int stopCapture() {
        String strInfo = String.format(Locale.getDefault(), "stopCapture SDK_INT=%d DeviceType=%s isBoxCaptureStarted=%s isMobileCaptureStarted=%s tid=%s",
                Build.VERSION.SDK_INT, String.valueOf(mDeviceType), String.valueOf(isBoxCaptureStarted), String.valueOf(isMobileCaptureStarted), String.valueOf(Thread.currentThread()));
        GNetTangLogger.info(strInfo);
        Log.d(TAG, strInfo);
        if (mDeviceType == DeviceType.BOX) {
            if (isBoxCaptureStarted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isBoxCaptureStarted = false;
                if (mCameraCaptureSessionOnBox != null) {
                    try {
                        mCameraCaptureSessionOnBox.stopRepeating();
                    } catch (Exception e) {
                        Log.i(TAG, "crash when call stopCapture(). return false",
                                e);
                    }
                }
                if (mCameraDeviceOnBox != null) {
                    try {
                        mCameraDeviceOnBox.close();
                    } catch (Exception e) {
                        Log.i(TAG, "crash when call stopCapture(). return false",
                                e);
                    }
                }
                if (mBoxPreviewView != null) {
                    mBoxPreviewView = null;
                }
                isBoxPreviewStarted = false;
                return S_OK;
            }
        } else if (isMobileCaptureStarted) {
            try {
                // The flag is cleared first, so even if teardown throws a later startCapture runs
                // its full setup.
                isMobileCaptureStarted = false;
                if (mVirtualDisplay != null) {
                    return stopScreenCapture();
                }
            } catch (Exception e) {
                Log.i(TAG, "crash when call stopCapture(). return false", e);
                return S_FALSE;
            }
        }
        ScreenCaptureUtil.recycleBitmap(lastBitmap);
        return S_FALSE;
    }

    /**
     * Always returns S_OK and does nothing when no preview runs.
     */
    public static int stopPreviewOnBox() {
        String strInfo = String.format(Locale.getDefault(), "stopPreviewOnBox isBoxPreviewStarted=%s", String.valueOf(isBoxPreviewStarted));
        GNetTangLogger.info(strInfo);
        Log.d(TAG, strInfo);
        if (isBoxPreviewStarted) {
            if (mBoxPreviewView != null) {
                clearPreviewBitmap();
                mBoxPreviewView = null;
            }
            if (lastPreviewBitmap != null) {
                ScreenCaptureUtil.recycleBitmap(lastPreviewBitmap);
                lastPreviewBitmap = null;
            }

            // The flag is cleared before the queue is drained, so a runnable already posted by
            // updatePreviewBitmap sees the stop and recycles instead of drawing; recycleBitmap
            // returns early if both free the same bitmap.
            isBoxPreviewStarted = false;
            if (!linkedBlockingQueue.isEmpty()) {
                ScreenCaptureUtil.recycleBitmap(linkedBlockingQueue.poll());
                linkedBlockingQueue.clear();
            }
        }

        return S_OK;
    }

    /**
     * Closes the readers first, then releases the virtual display and stops the projection,
     * nulling each so startCapture can rebuild them. Without a display it returns S_FALSE, with
     * the readers already closed.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static int stopScreenCapture() {
        String strInfo = String.format(Locale.getDefault(), "stopScreenCapture mVirtualDisplay=%s mMediaProjection=%s", String.valueOf(mVirtualDisplay), String.valueOf(mMediaProjection));
        GNetTangLogger.info(strInfo);
        Log.d(TAG, strInfo);
        closeImageReader();
        if (mVirtualDisplay == null)
            return S_FALSE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        }
        return S_OK;
    }

    /**
     * Shows a short toast with the value's text on mContext; it does nothing before a start call
     * has set mContext.
     */
    private static void toast(Object obj) {
        if (mContext == null) {
            return;
        }
        Toast.makeText(mContext, String.valueOf(obj), Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Called from getBitmap on the polling thread for box frames. It draws a copy of the frame,
     * since the caller owns the original, into the one-slot queue and posts a runnable that shows
     * it on the view's UI thread. While a copy is pending newer frames are skipped, so the preview
     * runs at most as fast as the UI thread takes them.
     */
    private static void updatePreviewBitmap(final Bitmap strideBitmap) {
        GNetTangLogger.info(String.format(Locale.getDefault(), "updatePreviewBitmap mBoxPreviewView=%s strideBitmap=%s", String.valueOf(mBoxPreviewView), String.valueOf(strideBitmap)));
        if ((mBoxPreviewView == null) || strideBitmap == null) {
            return;
        }
        if (strideBitmap.isRecycled()) {
            return;
        }
        try {
            if (!isBoxPreviewStarted) {
                return;
            }
            if (!linkedBlockingQueue.isEmpty()) {
                return;
            }
            if (!(mBoxPreviewView instanceof ImageView)) {
                return;
            }
            previewBitmap = strideBitmap.copy(strideBitmap.getConfig(), false);
            // offer waits at most 1 ms; if the slot is taken the copy is recycled at once.
            if (!linkedBlockingQueue
                    .offer(previewBitmap, 1, TimeUnit.MILLISECONDS)) {
                ScreenCaptureUtil.recycleBitmap(previewBitmap);
                return;
            }
            GNetTangLogger.info(String.format(Locale.getDefault(), "updatePreviewBitmap create previewBitmap=%s", String.valueOf(previewBitmap)));
            mBoxPreviewView.post(new Runnable() {

                @Override
                public void run() {
                    // Capture stopped meanwhile: the shown bitmap and the pending copy are
                    // recycled. The queue still holds that recycled copy, which startPreviewOnBox
                    // drains before the next preview.
                    if (!isBoxCaptureStarted) {
                        reserveLastPreviewBitmap();
                        ScreenCaptureUtil
                                .recycleBitmap(lastPreviewBitmap);
                        ScreenCaptureUtil.recycleBitmap(previewBitmap);
                        lastPreviewBitmap = null;
                        previewBitmap = null;
                        return;
                    }
                    if (!isBoxPreviewStarted) {
                        reserveLastPreviewBitmap();
                        ScreenCaptureUtil
                                .recycleBitmap(lastPreviewBitmap);
                        ScreenCaptureUtil.recycleBitmap(previewBitmap);
                        lastPreviewBitmap = null;
                        previewBitmap = null;
                        return;
                    }
                    // Empty when stopPreviewOnBox or startPreviewOnBox drained the queue after
                    // this runnable was posted.
                    if (linkedBlockingQueue.isEmpty()) {
                        return;
                    }
                    try {
                        Bitmap lastBitmap = linkedBlockingQueue.poll(1,
                                TimeUnit.MILLISECONDS);
                        if (lastBitmap == null) {
                            return;
                        }
                        // A queued bitmap can already be recycled by one of the stop paths above;
                        // drawing it is skipped.
                        if (lastBitmap.isRecycled()) {
                            return;
                        }
                        // The old bitmap is recorded before the swap and recycled only after the
                        // view holds the new one, so the view never refers to a recycled bitmap
                        // while drawing.
                        reserveLastPreviewBitmap();
                        ((ImageView) mBoxPreviewView)
                                .setImageBitmap(lastBitmap);
                        ScreenCaptureUtil
                                .recycleBitmap(lastPreviewBitmap);
                        lastPreviewBitmap = null;
                    } catch (Throwable t) {
                    }
                    return;
                }
            });
        } catch (Throwable t) {
            // Logs the error together with the pending copy and, when the view shows one, the
            // bitmap currently displayed.
            String oldBitmapUsedInfo = "";
            String strInfo = String
                    .format(Locale.getDefault(),
                            "updatePreviewBitmap exception=%s previewBitmap=%s",
                            t.getMessage(), String.valueOf(previewBitmap));
            if (mBoxPreviewView instanceof ImageView) {
                if (((ImageView) mBoxPreviewView).getDrawable() == null) {
                    strInfo = String.format(Locale.getDefault(),
                            "updatePreviewBitmap exception=%s previewBitmap=%s bitmapUsed=null",
                            t.getMessage(), String.valueOf(previewBitmap));
                } else {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) mBoxPreviewView)
                            .getDrawable();
                    strInfo = String
                            .format(Locale.getDefault(),
                                    "updatePreviewBitmap exception=%s previewBitmap=%s bitmapUsed=%s",
                                    t.getMessage(),
                                    String.valueOf(previewBitmap),
                                    String.valueOf(bitmapDrawable == null ? oldBitmapUsedInfo
                                            : bitmapDrawable.getBitmap()));
                }
            }
            GNetTangLogger.error(strInfo);
            Log.e(TAG, strInfo, t);
        }
    }
}
