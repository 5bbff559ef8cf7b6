/*
 * Adapts the video session to an external frame source: preview calls go to the SDK's
 * external-preview path, and share and local render calls use the fixed device id in qsEyeDeviceId
 * instead of the caller's. startHardware starts a ShareYUVTask that streams frames into the
 * session. stopShare or stopExternShare stops that task and drops it, so a later startHardware can
 * start a new one.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.sdk.TangInterface;
import com.tang.gnettangsdk.IGNetTangVideoSession;

import java.util.concurrent.Executors;

public class QsEyeVideoSession extends VideoSession {
    ShareYUVTask task;
    private int qsEyeDeviceId = 1000;

    public QsEyeVideoSession(IGNetTangVideoSession sink) {
        super(sink);
    }

    @Override
    public int startPreview(int deviceid, Object window, int shareMode) {
        // deviceid is ignored, and window is passed to the SDK as the external-preview data
        // callback.
        return startExternalPreview(window, shareMode);
    }

    @Override
    public void stopPreview(int deviceid) {
        stopExternalPreview();

    }

    @Override
    public int startShare(long userid, int deviceid, long width, long height) {
        // The caller's deviceid is replaced by qsEyeDeviceId here and in stopShare, so start and
        // stop always target the same device.
        return super.startShare(userid, qsEyeDeviceId, width, height);
    }

    @Override
    public void stopShare(long userid, int deviceid) {
        super.stopShare(userid, qsEyeDeviceId);

        if (this.task != null) {
            this.task.stopView();
            this.task.cancel(true);
            this.task = null;
        }
    }

    @Override
    public int resetRenderWindowLocal(int index, Object window, int mode) {
        return super.resetRenderWindowLocal(qsEyeDeviceId, window, mode);
    }

    public void startHardware(int width, int height) {
        String ip = TangInterface.getCurrentControl().getConferenceReq().getJoinConfExtra().getIp();
        // Only one task runs at a time; calls while a task exists are ignored, even if width and height
        // differ.
        if (task == null) {
            this.task = new ShareYUVTask(width, height, ip);
            task.setIp(ip);
            task.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    public void stopExternShare() {
        if (this.task != null) {
            this.task.stopView();
            this.task.cancel(true);
            this.task = null;
        }
    }

    public boolean isRunning() {
        if (this.task != null && this.task.isRunning()) {
            return true;
        }
        return false;
    }

}
