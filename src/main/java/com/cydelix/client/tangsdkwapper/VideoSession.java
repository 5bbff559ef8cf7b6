/*
 * Wraps the SDK's video session: the constructor registers this object as the session's callback
 * sink, and most methods forward straight to the session. Methods that address a remote user
 * (remote render, view, resolution requests) first turn the user id into the video instance's
 * instanceID through getGroupId. SDK callbacks become broadcasts through MainBusiness, and each
 * added instance also records its group id in userGroupId.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.callbackBean.CbVideoPropertyChanged;
import com.cydelix.net.utils.LogUtil;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.CameraInfo;
import com.tang.gnettangsdk.IGNetTangVideoInstance;
import com.tang.gnettangsdk.IGNetTangVideoSession;
import com.tang.gnettangsdk.IGNetTangVideoSessionSink;

import java.util.HashMap;
import java.util.Map;

/**
 * The class is also the SDK sink, so the SDK calls its on... methods directly; subclasses change
 * device ids or preview paths by overriding the forwarding methods.
 */
public class VideoSession extends IGNetTangVideoSessionSink {
    public static final String tag = "VideoSession";
    private IGNetTangVideoSession m_videoSession = null;
    /**
     * Maps user id to video group id; onVideoInstanceAdded fills it.
     */
    private Map<Long, Long> userGroupId = new HashMap<Long, Long>();

    public VideoSession(IGNetTangVideoSession session) {
        m_videoSession = session;
        if (m_videoSession != null) {
            // Once this runs, callbacks can arrive as soon as construction ends; a null session
            // registers nothing.
            m_videoSession.setSessionCallback(this);
        }
    }

    public int changeCameraOrientation(int direction, int index) {
        // The SDK takes (index, direction), the reverse of this method's parameter order.
        return m_videoSession.ChangeCameraOrientation(index, direction);
    }

    /**
     * 重置本地渲染窗口
     *
     * @param index 摄像机索引
     */
    public int resetRenderWindowLocal(int index, Object window, int mode) {
        return m_videoSession.ResetRenderWindowLocal(index, window, mode);
    }

    /** 重置远程渲染窗口 */
    public int resetRenderWindowRemote(long index, Object window, int mode) {
        // index is a user id: getGroupId turns it into the instance id, or -1 when the user has no
        // video instance.
        long groupid = getGroupId(index);
        return m_videoSession.ResetRenderWindowRemote(groupid, window, mode);
    }

    /** 获取摄像机数量 */
    public long getCameraCount() {
        return m_videoSession.getCameraCount();
    }

    /** 获取摄像机名字 */
    public void getCameraName(int index, String name) {
        m_videoSession.getCameraName(index, name);
    }

    /**
     * 开启本地视频预览
     *
     * @param deviceid 摄像机索引
     */
    public int startPreview(int deviceid, Object window, int shareMode) {
        // QsEyeVideoSession overrides this to use external preview instead.
        return m_videoSession.startPreview(deviceid, window, shareMode);
    }

    /**
     * 停止本地视频预览
     *
     * @param deviceid 摄像机索引
     */
    public void stopPreview(int deviceid) {
        m_videoSession.StopPreview(deviceid);
    }

    /** 开启远程角色视频 */
    public int startView(long index, Object window, int mode) {
        long groupid = getGroupId(index);
        return m_videoSession.startView(groupid, window, mode);
    }

    /** 停止远程角色视频 */
    public void stopView(long index) {
        long groupid = getGroupId(index);
        m_videoSession.stopView(groupid);
    }

    /** 开始共享 */
    public int startShare(long index, int deviceid, long width, long height) {
        // Unlike the remote-view methods, index goes to the SDK unchanged, with no instance
        // lookup.
        return m_videoSession.startShare(index, deviceid, width, height);
    }

    /** 停止共享 */
    public void stopShare(long index, int deviceid) {
        m_videoSession.StopShare(index, deviceid);
    }

    /** 设置共享分辨率 */
    public int setShareResolution(int deviceid, long width, long height) {
        return m_videoSession.SetShareResolution(deviceid, width, height);
    }

    /** 请求分辨率 */
    public int requestResolution(long index, long width, long height) {
        long groupid = getGroupId(index);
        return m_videoSession.requestResolution(groupid, width, height);
    }

    /** 切换共享摄像机 */
    public void changeShareCamera(int deviceid, int newCameraIndex) {
        m_videoSession.ChangeShareCamera(deviceid, newCameraIndex);

    }

    /**
     * 获取视频实例的数量
     */
    public long getVideoInstanceCount() {
        return m_videoSession.getVideoInstanceCount();
    }

    /** 按用户id取视频实例的instanceID，无实例时返回-1 */
    private long getGroupId(long index) {
        // Looks up by user id; for example, user 42 whose instance has instanceID 3 gives 3, and a
        // user with no instance gives -1, which callers still pass on to the SDK.
        IGNetTangVideoInstance instance = getVideoInstanceByUserID(index);
        if (instance != null) {
            return instance.getProperty("instanceID").getUintVal();
        } else {
            return -1;
        }
    }

    /**
     * 通过索引来获取指定视频实例
     */
    public IGNetTangVideoInstance getVideoInstanceByIndex(long index) {
        return m_videoSession.getVideoInstanceByIndex(index);
    }

    public IGNetTangVideoInstance getVideoInstanceByUserID(long index) {
        return m_videoSession.getVideoInstanceByUserID(index);
    }

    public IGNetTangVideoInstance getVideoInstanceMyself() {
        return m_videoSession.getVideoInstanceMyself();
    }

    public int getPropertyValue(String name, CGNetTangVariant variant) {
        return m_videoSession.getPropertyValue(name, variant);
    }

    public int startExternalPreview(Object dataCallBack, int shareMode) {
        return m_videoSession.startExternalPreview(dataCallBack, shareMode);
    }

    /**
     * ShareYUVTask calls this for each frame, with length equal to the array size and timestamp 0.
     */
    public int setExternalData(long length, byte[] data, long width, long height, long ts) {
        return m_videoSession.setExternalData(length, data, width, height, ts);
    }

    public int stopExternalPreview() {
        return m_videoSession.stopExternalPreview();
    }

    public String getDeviceId(long index) {
        // Reads the instance's strDevice property as UTF-8; a user without an instance gets an
        // empty string.
        IGNetTangVideoInstance video = m_videoSession.getVideoInstanceByUserID(index);
        if (video != null) {
            return video.getProperty("strDevice").getPUtf8Val();
        } else {
            return "";
        }
    }

    public void updateCameraInfo(CameraInfo info, long index) {
        m_videoSession.updateCameraInfo(info, index);
    }

    /********************************************
     * </br>
     * </br>
     * <p>
     * -----------回调函数-----------
     * </p>
     * </br>
     * </br>
     *******************************************/

    /** 视频流实例被加入时，记录其组id并广播该实例的用户id */
    @Override
    public void onVideoInstanceAdded(IGNetTangVideoInstance instance) {
        if (instance != null) {
            try {
                // Any exception while reading the instance is logged and swallowed, so nothing
                // propagates back into the SDK callback.
                long uid = instance.getVideoUserID();
                // Stores the group id per user; a later add for the same user overwrites it.
                userGroupId.put(uid, instance.getVideoGroupID());
                MainBusiness.getInstance().broadcastMedia("onCbVideoInstanceAdded", uid);
            } catch (Exception e) {
                LogUtil.e(tag, "onVideoInstanceAdded() Exception:" + e.getMessage());
            }
        }
    }

    /** 视频流实例被移除时，广播该实例的用户id */
    @Override
    public void onVideoInstanceRemoved(IGNetTangVideoInstance instance) {
        if (instance != null) {
            try {
                long uid = instance.getVideoUserID();
                MainBusiness.getInstance().broadcastMedia("onCbVideoInstanceRemoved", uid);
            } catch (Exception e) {
                LogUtil.e(tag, "onVideoInstanceRemoved() Exception:" + e.getMessage());
            }
        }
    }

    /**
     * 会话出错时，将错误信息广播出去
     */
    @Override
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo sessionErrorInfo) {
        System.out.println("VideoSession::onSessionErrorHandle()");
        // Null error info is ignored before anything is broadcast.
        if (sessionErrorInfo == null) {
            return;
        }

        MainBusiness.getInstance().broadcastConf("onCbSessionErrorHandle", sessionErrorInfo);
        LogUtil.e(tag, "onSessionErrorHandle() statusCode=" + sessionErrorInfo.getStatusCode() + ",message=" + sessionErrorInfo.getDescription());
    }

    /** 视频流角色相关属性发生改变时通知 */
    @Override
    public void onVideoPropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue) {

        // Only isServiceReady, matched case-insensitively, is forwarded; any other property change
        // is dropped.
        if (0 == name.compareToIgnoreCase("isServiceReady")) {
            boolean isServiceReady = newValue.getBoolVal();
            MainBusiness.getInstance().broadcastMedia("onCbVideoServiceReadyChanged", isServiceReady);
        }

    }

    /** 视频流实例属性发生变化时，广播属性名、实例用户id及新旧值 */
    @Override
    public void onVideoInstancePropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue, IGNetTangVideoInstance videoInstance) {
        System.out.println("VideoSession::onVideoInstancePropertyChanged()");
        // Without an instance there is no user id to report, so the change is dropped.
        if (videoInstance == null) {
            return;
        }

        try {
            // Old and new values are read as unsigned integers; ShareYUVTask broadcasts the same
            // event name with a synthetic showdataready change.
            MainBusiness.getInstance().broadcastMedia("onCbVideoInstancePropertyChanged",
                    new CbVideoPropertyChanged(name, videoInstance.getVideoUserID(), oldValue.getUintVal(), newValue.getUintVal()));
        } catch (Exception e) {
            LogUtil.e(tag, "onVideoInstancePropertyChanged() exception!!");
            e.printStackTrace();
        }
    }

}
