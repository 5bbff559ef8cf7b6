/*
 * Adapts Agora RTC engine event callbacks to a BaseEngineHandlerAgora delegate. When the SDK calls
 * one of these methods, it passes the arguments unchanged to whatever delegate setAgora last
 * stored. The delegate can be swapped at any time. Until one is set, or after null is set, events
 * are silently dropped.
 */
package com.garbenor.gocom.qrcode;

import com.garbenor.gocom.activity.agora_media.BaseEngineHandlerAgora;

import io.agora.rtc.IRtcEngineEventHandler;

public class MessageHandler extends IRtcEngineEventHandler {
    /**
     * Receives every forwarded event; null until setAgora runs, and while null every event is
     * discarded.
     */
    private BaseEngineHandlerAgora mHandlerAgora;

    /**
     * Replaces any earlier delegate; passing null stops forwarding.
     */
    public void setAgora(BaseEngineHandlerAgora mHandlerAgora) {
        this.mHandlerAgora = mHandlerAgora;
    }

    public BaseEngineHandlerAgora getAgora()
    {
        if( mHandlerAgora != null)
        {
            return mHandlerAgora;
        }
        return null;
    }

    @Override
    public void onError(int err) {
        // Read the delegate once into a local so the null check and the call use the same
        // reference even if setAgora changes the field in between.
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onError(err);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onJoinChannelSuccess(channel, uid, elapsed);
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onRejoinChannelSuccess(channel, uid, elapsed);
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onUserJoined(uid, elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onUserOffline(uid, reason);
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onUserMuteVideo(uid, muted);
    }

    @Override
    public void onUserMuteAudio(int uid, boolean muted) {
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onUserMuteAudio(uid, muted);
    }

    @Override
    public void onNetworkQuality(int quality) {
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onNetworkQuality(quality);
    }

    @Override
    public void onAudioQuality(int uid, int quality, short delay, short lost) {
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onAudioQuality(uid, quality, delay, lost);
    }

    @Override
    public void onRtcStats(RtcStats stats) {
        BaseEngineHandlerAgora agora = getAgora();
        // The SDK's onRtcStats arrives at the delegate under a different name,
        // onUpdateSessionStats, with the same stats object.
        if (agora != null)
            agora.onUpdateSessionStats(stats);
    }

    /**
     * Forwards the final session stats the SDK supplies when leaving the channel.
     */
    public void onLeaveChannel(RtcStats stats) {
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onLeaveChannel(stats);
    }

    /**
     * Takes no arguments, so the delegate learns only that an interruption happened.
     */
    public void onConnectionInterrupted() {
        BaseEngineHandlerAgora agora = getAgora();
        if (agora != null)
            agora.onConnectionInterrupted();
    }

}
