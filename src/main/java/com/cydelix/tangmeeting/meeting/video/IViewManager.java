/*
 * Declares what a meeting video view manager must handle: placing and removing user videos,
 * reporting which user ids are showing, and reacting to sync, document-share, desktop-share,
 * monitor and connection events. Callers forward these events and queries to it. Several stop
 * methods return arrays of the user ids they stopped, so the caller can restore those videos
 * later.
 */
package com.cydelix.tangmeeting.meeting.video;

import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.tangmeeting.meeting.list.UserListContract;

import java.util.List;

public interface IViewManager {

    void removeVideoView(long userId);

    void showVideoView(long userId);

    void removeVideoView(long videoUserId, boolean isNeedUpdateView);

    void showSyncVideoView(long videoUserId);

    void showSyncVideos(List<Long> showingUserId);

    void showAnnotationView();

    void stopAnnotationView();

    long[] stopVideoSync();

    long[] stopAllVideo();

    long[] getShowingVideoIds();

    int getVideoCount();

    void setMeetingStatus(int meetingStatus);

    int getCurrentCamera();

    void setCurrentCamera(int currentCamera);

    void onSyncStart();

    void onSyncStop();

    void showVideo(long videoUserId);

    void onDocShareStart(int docType);

    void beforeDocStartView();

    void onDocShareStopped();

    void onDocSessionCreated();

    void onDocNameChanged(String docName);

    void onDocPageReady(DocPageInfo docPageInfo);

    void onDocFocusChanged(int docId);

    void onConfLeft();

    boolean hasMediaSharing();

    void setCurrentDocPage(String docName, int currPage);

    boolean hasContentShareing();

    boolean isDocShowing();

    void shareMyVideo(boolean isLectureModel);

    void stopMyVideo();

    boolean hasSpaceToShowMyVideo();

    void onMonitorStart();

    void onDesktopShared(boolean isDesktopSharing, long desktopSharerId);

    boolean isDesktopShowing();

    long[] getVideoListWithDesktop();

    void setVideoListWithDesktop(long[] videoListWithDesktop);

    boolean isShowingSpeakerVideo();

    void setUserListPresenter(UserListContract.Presenter presenter);

    void startViewDesktop();

    /**
     * In the implementation in this package, this parks the stopped users in the desktop video
     * list but leaves the video count unchanged, unlike stopAllVideo.
     */
    long[] stopAllVideoWithoutSettingId(boolean isDesktopShowing);

    void onNetworkDisconnect();

    void onConfReconnected();

    void sendSyncMessage();

    void synchronize();
}
