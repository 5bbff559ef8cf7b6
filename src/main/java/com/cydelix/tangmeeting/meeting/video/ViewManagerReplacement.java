/*
 * Tracks which user's video occupies each of two slots, top and bottom, where each
 * VideoViewReplacement holds only a user id and ids of zero or below count as empty. videoCount
 * records how many slots are filled, and replaceView marks the slot the next video overwrites once
 * both are full. showVideoView and removeVideoView keep these three values in step and try to keep
 * a main speaker and the local user on screen. While the desktop is shared, videos are parked in a
 * four-entry list so they can be restored later. User lookups go through the presenter set by
 * setUserListPresenter, so it must be set before videos are shown or stopped.
 */
package com.cydelix.tangmeeting.meeting.video;

import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.meeting.list.UserListContract;

import java.util.Arrays;
import java.util.List;

public class ViewManagerReplacement implements IViewManager {
    private static final String TAG = "tangphone";

    private VideoViewReplacement topVideoView;
    private VideoViewReplacement bottomVideoView;
    /**
     * Null until showVideoView fills a slot. When one video shows, it points at the filled slot.
     * When two show, it points at the slot to overwrite, kept away from a main speaker.
     */
    private VideoViewReplacement replaceView;

    private UserListContract.Presenter userListPresenter;
    private int videoCount;
    private boolean isDesktopShowing;
    /**
     * Only stored and returned here.
     */
    private int currentCamera = 1;
    /**
     * Parked ids during desktop sharing, with -1 meaning empty: index 0 holds the main speaker,
     * index 1 the local user, and indexes 2 and 3 any other users.
     */
    private long[] videoListWithDesktop = new long[]{-1, -1, -1, -1};

    public ViewManagerReplacement(int videoCount, long[] showingUserId, boolean isDesktopShowing) {
        this.videoCount = videoCount;
        this.isDesktopShowing = isDesktopShowing;
        topVideoView = new VideoViewReplacement();
        bottomVideoView = new VideoViewReplacement();
        // showingUserId needs at least two entries, index 0 for the top slot and 1 for the bottom.
        // videoCount is taken as given and not checked against these ids.
        topVideoView.setUserId(showingUserId[0]);
        bottomVideoView.setUserId(showingUserId[1]);
    }

    @Override
    public void onSyncStart() {

    }

    @Override
    public void onSyncStop() {
    }

    @Override
    public void showSyncVideoView(long videoUserId) {

    }

    @Override
    public void showSyncVideos(List<Long> showingUserIds) {

    }

    @Override
    public void showVideo(long videoUserId) {

    }

    @Override
    public void onDocShareStart(int docType) {

    }

    @Override
    public void beforeDocStartView() {

    }

    @Override
    public void onDocShareStopped() {

    }

    @Override
    public void onDocSessionCreated() {

    }

    @Override
    public void onDocNameChanged(String docId) {

    }

    @Override
    public void onDocPageReady(DocPageInfo docPageInfo) {

    }

    @Override
    public void onDocFocusChanged(int docId) {

    }

    @Override
    public void onConfLeft() {

    }

    @Override
    public boolean hasMediaSharing() {
        return false;
    }

    @Override
    public void setCurrentDocPage(String docId, int currPage) {

    }

    @Override
    public boolean hasContentShareing() {
        return false;
    }

    @Override
    public boolean isDocShowing() {
        return false;
    }

    /**
     * Looks up the local user's id through the presenter, so the presenter must already be set.
     */
    @Override
    public void shareMyVideo(boolean isLectureModel) {
        LogUtil.i(TAG, "--> viewManager shareMyVideo");
        showVideoView(userListPresenter.getMySelf().getUserId());
    }

    @Override
    public void stopMyVideo() {
        LogUtil.i(TAG, "--> viewManager stopMyVideo");
        removeVideoView(userListPresenter.getMySelf().getUserId());
    }

    @Override
    public boolean hasSpaceToShowMyVideo() {
        return false;
    }

    @Override
    public void onMonitorStart() {
        // Removes every shown video except main speakers, the local user, and ids whose user
        // neither lookup can find.
        long[] currentVideo = getShowingVideoIds();
        for (long currentVideoId : currentVideo) {
            CbTangUser showingUser = getUserById(currentVideoId);
            if (showingUser == null || showingUser.isRoleMainSpeaker() ||
                    currentVideoId == MainBusiness.getInstance().getconfMyUserId()) continue;
            removeVideoView(currentVideoId);
        }
    }

    @Override
    public void onDesktopShared(boolean isDesktopSharing, long desktopSharerId) {
        this.isDesktopShowing = isDesktopSharing;
        if (isDesktopSharing) {
            // Starting to share parks the current videos and empties both slots, and the returned
            // ids are not used here. Stopping the share clears the parked list.
            if (videoCount > 0) {
                stopAllVideoWithoutSettingId(true);
            }
        } else {
            videoListWithDesktop = new long[]{-1, -1, -1, -1};
        }
    }

    @Override
    public boolean isDesktopShowing() {
        return isDesktopShowing;
    }

    @Override
    public long[] getVideoListWithDesktop() {
        // Returns the live array, so changes the caller makes affect later parking and restoring.
        return videoListWithDesktop;
    }

    @Override
    public void setVideoListWithDesktop(long[] videoListWithDesktop) {
        this.videoListWithDesktop = videoListWithDesktop;
    }

    @Override
    public boolean isShowingSpeakerVideo() {
        return false;
    }

    @Override
    public void setUserListPresenter(UserListContract.Presenter userListPresenter) {
        this.userListPresenter = userListPresenter;
    }

    @Override
    public void startViewDesktop() {

    }

    @Override
    public long[] stopAllVideoWithoutSettingId(boolean isDesktopSharing) {
        // Index 0 takes the top slot's id and index 1 the bottom's, with -1 for an empty slot.
        long[] stoppedVideos = new long[]{-1, -1};
        if (topVideoView.getUserId() > 0){
            stoppedVideos[0] = topVideoView.getUserId();
            topVideoView.setUserId(-1);
        }
        if (bottomVideoView.getUserId() > 0){
            stoppedVideos[1] = bottomVideoView.getUserId();
            bottomVideoView.setUserId(-1);
        }

        long mainSpeakerId = userListPresenter.getMainSpeakerUserId();
        long borrowedMainSpeakerId = userListPresenter.getMainSpeakerBoxUserId();

        boolean containSpeaker = false;
        boolean containMe = false;

        for (long stoppedVideo : stoppedVideos) {
            // The main speaker or the borrowed speaker-box user goes to slot 0, the local user, when
            // not also the speaker, to slot 1.
            if (stoppedVideo > 0 && (stoppedVideo == mainSpeakerId || stoppedVideo == borrowedMainSpeakerId)) {
                videoListWithDesktop[0] = stoppedVideo;
                containSpeaker = true;
            } else if (stoppedVideo > 0 && stoppedVideo == userListPresenter.getMySelf().getUserId()) {
                videoListWithDesktop[1] = stoppedVideo;
                containMe = true;
            }
        }

        // If both the speaker and the local user were found, they account for both stopped slots,
        // so nothing else needs parking.
        if ((!containSpeaker || !containMe)) {
            if ((containSpeaker && !containMe) || (!containSpeaker && containMe)) {
                if (videoCount == 2) {
                    // Example with two videos: top is speaker 10 and bottom is user 20. Slot 0
                    // becomes 10, and stoppedVideos[0] equals it, so user 20 goes to index 2,
                    // giving {10, -1, 20, -1}.
                    videoListWithDesktop[2] = (stoppedVideos[0] != videoListWithDesktop[0] && stoppedVideos[0] != videoListWithDesktop[1]) ? stoppedVideos[0] : stoppedVideos[1];
                }
            } else {
                if (videoCount == 1) {
                    videoListWithDesktop[2] = (stoppedVideos[0] > 0) ? stoppedVideos[0] : stoppedVideos[1];
                } else {
                    // With two ordinary users, the user in the replaceView slot is parked first at
                    // index 2, and the other goes to index 3.
                    if (topVideoView == replaceView) {
                        videoListWithDesktop[2] = stoppedVideos[0];
                        videoListWithDesktop[3] = stoppedVideos[1];
                    } else {
                        videoListWithDesktop[2] = stoppedVideos[1];
                        videoListWithDesktop[3] = stoppedVideos[0];
                    }
                }
            }
        }
        return stoppedVideos;
    }

    @Override
    public void onNetworkDisconnect() {

    }

    @Override
    public void onConfReconnected() {

    }

    @Override
    public void removeVideoView(long videoUserId) {
        removeVideoView(videoUserId, true);
    }

    @Override
    public void showVideoView(long videoUserId) {
        LogUtil.i(TAG, "view manager, show video : " + videoUserId);
        // A user who already occupies a slot is not added twice.
        if (videoUserId == topVideoView.getUserId() || videoUserId == bottomVideoView.getUserId()) {
            LogUtil.i(TAG, "view manager, video is showing, return : " + videoUserId);
            return;
        }

        // While the desktop is shared, the slot rules below are skipped.
        if (isDesktopShowing) {
            showVideoViewWithDesktopSharing(videoUserId);
            return;
        }

        CbTangUser showingUser = getUserById(videoUserId);

        boolean needChangeReplaceView = false;

        // The first video always goes to the top slot, which becomes replaceView.
        if (videoCount == 0) {
            videoCount++;
            topVideoView.setUserId(videoUserId);
            replaceView = topVideoView;
        } else if (videoCount == 1) {
            videoCount++;
            VideoViewReplacement emptyView;
            // The filled slot becomes replaceView, and the new user always takes the empty one.
            // The branches below only decide whether replaceView then moves.
            if (topVideoView.getUserId() > 0) {
                replaceView = topVideoView;
                emptyView = bottomVideoView;
            } else {
                replaceView = bottomVideoView;
                emptyView = topVideoView;
            }
            // showingUser comes from getUserById and can be null.
            if (showingUser != null && showingUser.isRoleMainSpeaker()) {
                emptyView.setUserId(videoUserId);
            } else {
                CbTangUser replaceUser = getUserById(replaceView.getUserId());
                // Example: top shows speaker 10 and user 20 is shown. replaceView moves to the
                // bottom slot that 20 fills, so a third user replaces 20 rather than the speaker.
                if (replaceUser != null && replaceUser.isRoleMainSpeaker()) {
                    replaceView = emptyView;
                    emptyView.setUserId(videoUserId);
                } else {
                    emptyView.setUserId(videoUserId);
                }
            }
        } else if (videoCount == 2) {
            // A new main speaker overwrites the replaceView slot, then replaceView moves to the
            // other slot so the speaker is not the next one overwritten.
            if (showingUser != null && showingUser.isRoleMainSpeaker()) {
                replaceView.setUserId(videoUserId);
                if (replaceView == topVideoView) {
                    replaceView = bottomVideoView;
                } else {
                    replaceView = topVideoView;
                }
            } else {
                // With no speaker on screen, the slot not holding the local user is overwritten.
                // If neither slot holds the local user, the replaceView slot is used and
                // replaceView then flips, so replacements alternate. With a speaker on screen,
                // replaceView already points away from it.
                if (!isRoleMainSpeaker(topVideoView.getUserId()) && !isRoleMainSpeaker(bottomVideoView.getUserId())) {
                    if (topVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
                        replaceView = bottomVideoView;
                    } else if (bottomVideoView.getUserId() == MainBusiness.getInstance().getconfMyUserId()) {
                        replaceView = topVideoView;
                    } else {
                        needChangeReplaceView = true;
                    }
                }
                replaceView.setUserId(videoUserId);
                if (needChangeReplaceView) {
                    changeReplaceView();
                }
            }
        }

    }

    private void changeReplaceView() {
        if (replaceView == topVideoView) {
            replaceView = bottomVideoView;
        } else {
            replaceView = topVideoView;
        }
    }

    private void showVideoViewWithDesktopSharing(long videoUserId) {

        if (videoCount == 0) {
            videoCount++;
            topVideoView.setUserId(videoUserId);
            replaceView = topVideoView;
        } else if (videoCount == 1) {
            // With one video showing, the new user always overwrites the top slot.
            topVideoView.setUserId(videoUserId);
        }

        // Takes the user out of the parked list so the same video is not restored twice.
        updateVideListWithDesktop(videoUserId);
    }

    private void updateVideListWithDesktop(long videoUserId) {
        int index = -1;
        // Scans exactly four entries, so any array passed to setVideoListWithDesktop needs at
        // least four. Only the first match is cleared.
        for (int i = 0; i < 4; i++) {
            if (videoListWithDesktop[i] == videoUserId) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            videoListWithDesktop[index] = -1;
        }
    }

    @Override
    public void removeVideoView(long videoUserId, boolean isNeedUpdateView) {
        LogUtil.i(TAG, "view manager, remove video : " + videoUserId);
        int preCount = videoCount;

        // Ids not held in either slot are ignored.
        if (topVideoView.getUserId() == videoUserId || bottomVideoView.getUserId() == videoUserId) {

            if (videoCount == 0) {
                return;
            } else if (videoCount == 1) {
                // With one video, replaceView is the filled slot, so only its user is removed.
                if (replaceView.getUserId() == videoUserId) {
                    videoCount--;
                    replaceView.setUserId(-1);
                }
            } else if (videoCount == 2) {
                videoCount--;
                // Whichever user is removed, replaceView ends up on the slot that is still filled,
                // as the one-video case above expects.
                if (replaceView.getUserId() == videoUserId) {
                    replaceView.setUserId(-1);
                    if (replaceView == topVideoView) {
                        replaceView = bottomVideoView;
                    } else {
                        replaceView = topVideoView;
                    }
                } else {
                    if (replaceView == topVideoView) {
                        bottomVideoView.setUserId(-1);
                    } else {
                        topVideoView.setUserId(-1);
                    }
                }
            }
        }
    }

    @Override
    public long[] stopVideoSync() {
        return stopAllVideo();
    }

    @Override
    public long[] stopAllVideo() {
        long[] stoppedUsers = new long[]{-1, -1};
        if (topVideoView.getUserId() > 0){
            stoppedUsers[0] = topVideoView.getUserId();
            topVideoView.setUserId(-1);
        }
        if (bottomVideoView.getUserId() > 0){
            stoppedUsers[1] = bottomVideoView.getUserId();
            bottomVideoView.setUserId(-1);
        }
        // replaceView is left as it was, which is harmless because showVideoView reassigns it when
        // the count is zero.
        videoCount = 0;
        LogUtil.i(TAG, "---> stop all video : " + Arrays.toString(stoppedUsers));
        return stoppedUsers;
    }

    @Override
    public int getVideoCount() {
        return videoCount;
    }

    @Override
    public void setMeetingStatus(int meetingStatus) {

    }

    public CbTangUser getUserById(long userId) {
        CbTangUser tmpUser = userListPresenter.getUserById(userId);
        // Falls back to MainBusiness when the presenter does not know the user, and can still
        // return null.
        return tmpUser == null ? MainBusiness.getInstance().getUserByID(userId) : tmpUser;
    }

    @Override
    public long[] getShowingVideoIds() {
        // Always two entries in slot order, top then bottom, with -1 for an empty slot.
        long[] showingUserIds = new long[]{-1, -1};
        if (topVideoView.getUserId() > 0) {
            showingUserIds[0] = topVideoView.getUserId();
        }
        if (bottomVideoView.getUserId() > 0) {
            showingUserIds[1] = bottomVideoView.getUserId();
        }
        return showingUserIds;
    }

    @Override
    public int getCurrentCamera() {
        return currentCamera;
    }

    @Override
    public void setCurrentCamera(int currentCamera) {
        this.currentCamera = currentCamera;
    }

    private boolean isRoleMainSpeaker(long userId) {
        CbTangUser userByID = getUserById(userId);
        // Users that neither lookup can find count as not being a main speaker.
        return userByID != null ? userByID.isRoleMainSpeaker() : false;
    }

    @Override
    public void showAnnotationView() {

    }

    @Override
    public void stopAnnotationView() {

    }

    @Override
    public void sendSyncMessage() {

    }

    @Override
    public void synchronize() {

    }
}
