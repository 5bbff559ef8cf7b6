/*
 * Pulls video frames from an AmbaStreamSource wifi stream and pushes them into the video session
 * as external data. onPreExecute opens the stream. Stream event 1 hands the stream the shared
 * direct buffer and sets readBuffer 200 ms later. doInBackground then copies the buffer while
 * startView holds, until stopView or cancellation ends its loops, and its finally block closes the
 * stream.
 */
package com.cydelix.client.tangsdkwapper;

import android.os.AsyncTask;
import android.util.Log;

import com.ambarella.streamview.AmbaStreamListener;
import com.ambarella.streamview.AmbaStreamSource;
import com.cydelix.client.callbackBean.CbVideoPropertyChanged;
import com.cydelix.net.utils.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ShareYUVTask extends AsyncTask implements AmbaStreamListener {
    private final static String TAG = "YUVTask";


    private int videoWidth = 1280;
    private int videoHeight = 720;
    private int BUFFER_SIZE = (int) (videoHeight * videoWidth * 1.5);

    private ByteBuffer mDirectBuffer;

    private String ip = "192.168.2.25";

    private boolean readBuffer = false;

    private boolean startView = true;

    public ShareYUVTask(int width, int height, String ip) {
        this.videoWidth = width;
        this.videoHeight = height;
        // The size is derived from the given width and height; the field defaults above only apply if this
        // is skipped.
        BUFFER_SIZE = (int) (height * width * 1.5);
        // This is the direct buffer the stream writes into; for example, 1280x720 gives
        // 1280*720*1.5 = 1,382,400 bytes.
        mDirectBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        AmbaStreamSource.setListener(this);
        this.ip = ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void stopView() {
        LogUtil.i(TAG, "stopView()");
        // startView is reset only once reading has begun, so before that isRunning keeps returning
        // true; the buffer is rewound either way.
        if (readBuffer) {
            startView = false;
            readBuffer = false;
        }
        ((Buffer) mDirectBuffer).clear();
    }

    public boolean isRunning() {
        return startView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AmbaStreamSource.startWifi("tcp://" + ip + ":8001");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        VideoSession videoSession = MainBusiness.getInstance().getVideoSession();
        if(null==videoSession){
            return null;
        }
        try {
            // The outer loop idles in 200 ms waits until readBuffer is set; cancel(true)
            // interrupts the wait, and the catch lets the task end.
            while (startView && !this.isCancelled()) {
                while (readBuffer && !this.isCancelled()) {
                    // Each frame gets a new array, filled from the current position and handed to
                    // the session; the clear that follows rewinds to byte 0, and its cast to
                    // Buffer avoids linking against ByteBuffer's covariant clear on newer JDKs.
                    byte[] data = new byte[BUFFER_SIZE];
                    mDirectBuffer.get(data);
                    videoSession.setExternalData(data.length, data, videoWidth, videoHeight, 0l);
                    ((Buffer) mDirectBuffer).clear();
                    synchronized (this) {
                        // Waiting 33 ms per pass gives roughly 30 frames per second.
                        wait(33);
                    }
                }
                synchronized (this) {
                    wait(200);
                }

            }
        } catch (InterruptedException e) {
        } finally {
            LogUtil.i(TAG, "--> stop wifi");
            AmbaStreamSource.stopWifi();
        }
        return null;
    }

    @Override
    public void onStreamViewEvent(int event) {
        Log.i("ffmpegtest", "--> onStreamViewEvent, i=" + event);
        switch (event) {
            case 0:
                break;
            case 1:
                // Event 1 is acted on only while startView holds. The 200 ms sleep runs on its own
                // thread, so the stream callback returns at once. After it, a synthetic
                // showdataready change from 0 to 1 is broadcast for the user id from
                // getconfMyUserId.
                if (startView) {
                    AmbaStreamSource.setBuffer(mDirectBuffer);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            readBuffer = true;
                            /**
                             * 模拟发送通知
                             */
                            MainBusiness.getInstance().broadcastMedia("onCbVideoInstancePropertyChanged", new CbVideoPropertyChanged("showdataready", MainBusiness.getInstance().getconfMyUserId(), 0L, 1L));
                        }
                    }).start();
                }
                break;
            case 2:
                break;

            default:
                break;
        }
    }

    @Override
    public void testReceive(byte[] data) {
    }
}
