/*
 * Controls the shared-document panel inside a media container: it finds the panel's child views,
 * lays the panel out in one of four showing states for the current orientation, and turns pages
 * through MainBusiness. It keeps two page numbers. currentDocPage is the presenter's page, from
 * setCurrentDocPage or the customized data. localDocPage is the page shown here. isFollowing says
 * whether the local page tracks the presenter. Manual turns clear it, and syncDocWithPresenter and
 * stopView can set it again. The page-turn and follow buttons are shown or hidden from
 * showingType, isBarShowing and SyncService state. In the small state the panel can be dragged
 * inside the container and slides to the nearest edge on release.
 */
package com.cydelix.tangmeeting.meeting.doc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.tangsdkwapper.DocPageInfo;
import com.cydelix.client.tangsdkwapper.MainBusiness;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.ScaleFlingView;
import com.cydelix.tangmeeting.dialog.AlertManager;
import com.cydelix.tangmeeting.meeting.sync.SyncService;
import com.cydelix.tangmeeting.meeting.video.ViewManager;
import com.cydelix.tangmeeting.rxbus.event.VideoBtnCtrlEvent;

import org.greenrobot.eventbus.EventBus;

public class DocumentView implements View.OnTouchListener {

    /**
     * Showing states: INVISIBLE hides the panel, MIN is a small bottom-right window that onTouch
     * can drag, NORMAL takes half the container, and MAX fills it and is the only state with
     * ScaleFlingView gestures enabled.
     */
    public static final int SHOWING_TYPE_INVISIBLE = 0;
    public static final int SHOWING_TYPE_MIN = 1;
    public static final int SHOWING_TYPE_NORMAL = 2;
    public static final int SHOWING_TYPE_MAX = 3;

    private static final String TAG = "DocumentView";
    private ViewManager viewManager;
    private RelativeLayout mediaContainer;
    private RelativeLayout docViewContainer;
    private DocumentImageView docView;
    private TextView docNameText;

    private View turnUpBtn;
    private View turnDownBtn;
    private View pageFollowBtn;

    private ScaleFlingView scaleFlingView;

    private View loadingImg;
    private View loadingText;

    /**
     * Both are set by updatePageReadyInfo; pageTotalCount limits page turns and supplies the
     * "(page/total)" suffix of the name label.
     */
    private long pageTotalCount;
    private long pageReadyCount;

    /**
     * showingType starts at 0 (INVISIBLE) until showDocumentView runs; preShowingType holds the
     * value it had before the last showDocumentView call.
     */
    private int showingType;
    private int preShowingType;
    /**
     * In NORMAL state, true puts the panel at the top in portrait or at the left in landscape.
     */
    private boolean topOrLeft = true;
    /**
     * True while the local page tracks the presenter; any successful manual page turn clears it.
     */
    private boolean isFollowing = true;

    /**
     * Pages are 1-based: updatePageTurnBtns hides the up button at page 1 and ignores page 0.
     * currentInstanceId is the last instance id given to setCurrentDocPage and detects a switch to
     * another instance.
     */
    private int currentDocPage;
    private int localDocPage;
    private String currentInstanceId;

    /**
     * isBarShowing mirrors onBarVisisbleChanged; changedLayout is set when the container's size
     * changes and cleared at the end of showDocumentView.
     */
    private boolean isBarShowing = false;
    private boolean changedLayout = false;
    /**
     * Orientation codes 1 and 2 are portrait, 3 and 4 landscape, as in showDocumentView.
     */
    private int orientation = 1;
    private String docName;
    private GestureDetector gestureDetector;
    private OnTouchEventListener listener;
    /**
     * isAnimating is true while the edge-snap animation runs, and onTouch swallows events then;
     * lastX and lastY are the raw screen coordinates of the previous drag event.
     */
    private boolean isAnimating = false;
    int lastX;
    int lastY;

    /**
     * Finds every child view by id under the container, so the layout in mediaContainer must
     * contain all of them, then wires the listeners; no page or layout state is set here.
     */
    public DocumentView(Context context, final ViewManager viewManager, final RelativeLayout mediaContainer) {
        this.viewManager = viewManager;
        this.mediaContainer = mediaContainer;
        docViewContainer = (RelativeLayout) mediaContainer.findViewById(R.id.gnet_doc_share_container);
        this.docView = (DocumentImageView) docViewContainer.findViewById(R.id.gnet_doc_share_img);
        this.docNameText = (TextView) docViewContainer.findViewById(R.id.gnet_doc_share_name);
        this.turnUpBtn = docViewContainer.findViewById(R.id.gnet_doc_share_page_up);
        this.turnDownBtn = docViewContainer.findViewById(R.id.gnet_doc_share_page_down);
        pageFollowBtn = docViewContainer.findViewById(R.id.gnet_doc_share_sync_page);
        loadingImg = docViewContainer.findViewById(R.id.gnet_doc_share_loading);
        loadingText = docViewContainer.findViewById(R.id.gnet_doc_share_loading_text);
        scaleFlingView = (ScaleFlingView) docViewContainer.findViewById(R.id.gnet_doc_share_img_container);
        scaleFlingView.setSlide(docView);
        // Only a real size change to a non-zero size resizes the image, so a layout pass with zero
        // width or height never gives the image a zero size.
        docViewContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int currentWidth = right - left;
                int currentHeight = bottom - top;
                if (currentWidth > 0 && currentHeight > 0) {
                    int oldWidth = oldRight - oldLeft;
                    int oldHeight = oldBottom - oldTop;
                    if (oldWidth != currentWidth || oldHeight != currentHeight) {
                        docView.updateSize(currentWidth, currentHeight);
                        changedLayout = true;
                    }
                }
            }
        });

        // A new drawable size refits the zoom to the container, and the first draw ends the
        // loading state that onDocShareStart began.
        docView.setOnDrawListener(new DocumentImageView.OnDrawListener() {
            @Override
            public void onDrawableSizeChanged() {
                resetScale();
            }

            @Override
            public void onDrawed() {
                scaleFlingView.setVisibility(View.VISIBLE);
                hideLoading();
            }
        });

        // Buttons pass isDrag=false: a successful turn restarts the bar's hide timer instead of
        // toggling the bar, and no edge toast appears.
        turnUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnPrePage(false);
            }
        });

        turnDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnNextPage(false);
            }
        });

        // Jumps back to the presenter's page and resumes following.
        pageFollowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "page follow btn clicked, localPage:" + localDocPage + ", currentPage:" + currentDocPage);
                syncDocWithPresenter();
            }
        });

        scaleFlingView.setOnClickListener(new ScaleFlingView.OnClickListener() {
            @Override
            public void onSingleClick() {
                viewManager.onAnnotationViewClicked();
            }

            @Override
            public void onDoubleClick() {
                viewManager.onDocViewDoubleClicked();
            }
        });

        // Flinging left turns forward and flinging right turns back, with isDrag=true so the bar
        // is hidden and edge toasts can appear.
        scaleFlingView.setFlingListener(new ScaleFlingView.FlingListener() {
            @Override
            public void onFlingLeft() {
                turnNextPage(true);
            }

            @Override
            public void onFlingRight() {
                turnPrePage(true);
            }

            @Override
            public void onScaleChanged(float f) {

            }
        });

        // Detects taps on the container itself and forwards them to the listener set through
        // setOnTouchEventListener.
        gestureDetector = new GestureDetector(context, new GestureListener());

        docViewContainer.setOnTouchListener(this);
    }

    public boolean isVisible() {
        return showingType != SHOWING_TYPE_INVISIBLE;
    }

    /**
     * Reads customized data key 3 as "instanceId|page". For example, "X|5" sets currentDocPage to
     * 5. Empty data or fewer than two fields keeps the last known page, and a non-numeric page
     * field throws NumberFormatException. Following is restored only if MainBusiness accepts the
     * turn.
     */
    public void syncDocWithPresenter() {
        String customizedData = MainBusiness.getInstance().getCustomizedData(3);
        if (!TextUtils.isEmpty(customizedData)) {
            String datas[] = customizedData.split("\\|");
            if (datas.length >= 2) {
                LogUtil.i(TAG, "instanceId: " + datas[0] + ", currentPage:" + datas[1]);
                currentDocPage = Integer.parseInt(datas[1]);
            }
        }

        if (MainBusiness.getInstance().turnToPage(currentDocPage)) {
            LogUtil.i(TAG, "--> page followed");
            localDocPage = currentDocPage;
            isFollowing = true;
            pageFollowBtn.setVisibility(View.INVISIBLE);
            updateDocName();
            updatePageTurnBtns();
        }
        // Runs whether or not the turn succeeded, so doc sync is on again and the zoom is refit to
        // the container.
        MainBusiness.getInstance().setDocSync(true);
        resetScale();
        updateDocViewSize();
    }

    /**
     * Guards run in order: turn-page role, sync mode, single-page document. localDocPage is
     * decremented only when MainBusiness accepts the turn. From page 3, turnToPage(2) succeeds,
     * giving local page 2 with following off. A rejected turn from a fling shows the first-page
     * toast; a rejected button press is silent.
     */
    private void turnPrePage(boolean isDrag) {
        final CbTangUser confMyUser = MainBusiness.getInstance().getconfMyUser();
        if (null == confMyUser || !confMyUser.hasTurnPageRole()) {
            LogUtil.i(TAG, "has no turn page role");
            return;
        }
        if (SyncService.get().isSyncOn()) {
            LogUtil.i(TAG, "turn page return for sync on");
            return;
        }
        // A single-page document never turns; a total of 0 (no page info yet) still falls through
        // to turnToPage.
        if(pageTotalCount == 1){
            return;
        }
        if (MainBusiness.getInstance().turnToPage(localDocPage - 1)) {
            if (isDrag) {
                LogUtil.i(TAG, "fling to prev page, localPage:" + localDocPage + ", currentPage:" + currentDocPage);
                if (isBarShowing) {
                    viewManager.toggleBar();
                }
            } else {
                LogUtil.i(TAG, "turn prev page btn clicked, localPage:" + localDocPage + ", currentPage:" + currentDocPage);
                viewManager.resetHideBar();
            }
            // Any manual turn stops following and disables doc sync until syncDocWithPresenter,
            // stopView or onDocFocusChanged turn it back on.
            isFollowing = false;
            MainBusiness.getInstance().setDocSync(false);

            localDocPage--;
            // updateBtns is posted, so button visibility is worked out after this call returns,
            // once the new page is set.
            updateBtns();
            updateDocName();
            resetScale();
            updateDocViewSize();
        } else {
            if (isDrag) {
                AlertManager.getInstance().showToastShort(TangSdkApp.getAppContext().getString(R.string.gnet_doc_share_first_page_now));
            }
        }
    }

    /**
     * Mirror of turnPrePage going forward, with the same guards and the same order of state
     * updates.
     */
    private void turnNextPage(boolean isDrag) {
        final CbTangUser confMyUser = MainBusiness.getInstance().getconfMyUser();
        if (null == confMyUser || !confMyUser.hasTurnPageRole()) {
            LogUtil.i(TAG, "has no turn page role");
            return;
        }
        if (SyncService.get().isSyncOn()) {
            LogUtil.i(TAG, "turn page return for sync on");
            return;
        }
        if(pageTotalCount == 1){
            return;
        }
        if (MainBusiness.getInstance().turnToPage(localDocPage + 1)) {
            if (isDrag) {
                LogUtil.i(TAG, "fling to next page, localPage:" + localDocPage + ", currentPage:" + currentDocPage);
                if (isBarShowing) {
                    viewManager.toggleBar();
                }
            } else {
                LogUtil.i(TAG, "turn next page btn clicked, localPage:" + localDocPage + ", currentPage:" + currentDocPage);
                viewManager.resetHideBar();
            }

            isFollowing = false;
            MainBusiness.getInstance().setDocSync(false);

            localDocPage++;
            updateBtns();
            updateDocName();
            resetScale();
            updateDocViewSize();
        } else {
            // The last-page toast appears only for a fling when the local page equals the total,
            // for example page 7 of 7; other rejections are silent.
            if (isDrag && localDocPage == pageTotalCount) {
                AlertManager.getInstance().showToastShort(TangSdkApp.getAppContext().getString(R.string.gnet_doc_share_last_page_now));
            }
        }
    }

    /**
     * Uses the container's current size, which is 0 by 0 before its first layout.
     */
    private void updateDocViewSize() {
        docView.updateSize(docViewContainer.getWidth(), docViewContainer.getHeight());
    }


    /**
     * Called with the presenter's page. When following, the local page jumps to it and
     * MainBusiness is turned; the image is resized only if the instance is unchanged. When not
     * following, the page is only recorded, but an instance change forces a resync, which ends
     * local browsing if the turn succeeds.
     */
    public void setCurrentDocPage(String instanceId, int curPage) {
        this.currentDocPage = curPage;
        if (isFollowing) {
            localDocPage = curPage;
            MainBusiness.getInstance().turnToPage(localDocPage);
            if (TextUtils.equals(instanceId, currentInstanceId)) {
                updateDocViewSize();
            }
            updateDocName();
            updatePageTurnBtns();
            resetScale();
        } else {
            if (!TextUtils.equals(instanceId, currentInstanceId)) {
                docName = MainBusiness.getInstance().getSharingDocName();
                syncDocWithPresenter();
            }
        }
        // Stored after the comparisons so that they see the previous instance id.
        currentInstanceId = instanceId;
    }

    /**
     * updateDocName replaces this value with MainBusiness's sharing document name before building
     * the label.
     */
    public void setDocName(String docName) {
        this.docName = docName;
        updateDocName();
    }

    /**
     * Hidden while the bar shows, in NORMAL, MIN or showingType 4, or while sync is on. Otherwise
     * it is shown, and doc sync turned off, when the local page differs from the presenter's or
     * the zoom is above 1. For example, MAX with the bar hidden, local page 4 and presenter page 6
     * shows it. If neither holds, the visibility is left as it was.
     */
    private void updateFollowBtn() {
        if (isBarShowing || 4 == showingType || SHOWING_TYPE_NORMAL == showingType || SHOWING_TYPE_MIN == showingType || SyncService.get().isSyncOn()) {
            pageFollowBtn.setVisibility(View.INVISIBLE);
        } else {
            if (localDocPage != currentDocPage || scaleFlingView.getScale() > 1) {
                MainBusiness.getInstance().setDocSync(false);
                pageFollowBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The bar condition is the reverse of updateFollowBtn's, so the turn buttons appear only while
     * the bar is showing and the follow button only while it is hidden. With local page 0 both
     * buttons keep their visibility. For example, page 1 of 5 hides up and shows down, and page 5
     * of 5 shows up and hides down.
     */
    private void updatePageTurnBtns() {
        if (!isBarShowing || 4 == showingType || SHOWING_TYPE_NORMAL == showingType || SHOWING_TYPE_MIN == showingType || SyncService.get().isSyncOn()) {
            showTurnUpBtn(false);
            showTurnDownBtn(false);
        } else {
            if (localDocPage > 0) {
                if (localDocPage > 1) {
                    showTurnUpBtn(true);
                } else {
                    showTurnUpBtn(false);
                }

                if (localDocPage < pageTotalCount) {
                    showTurnDownBtn(true);
                } else {
                    showTurnDownBtn(false);
                }
            }
        }
    }

    private void showTurnUpBtn(boolean flag) {
        turnUpBtn.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    private void showTurnDownBtn(boolean flag) {
        turnDownBtn.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Refreshes the counts and then the buttons and label that depend on pageTotalCount.
     */
    public void updatePageReadyInfo(DocPageInfo pageInfo) {
        LogUtil.i(TAG, "update page ready info");
        pageReadyCount = pageInfo.getPageReadyCount();
        pageTotalCount = pageInfo.getTotalPageCount();
        updatePageTurnBtns();
        updateDocName();
    }

    /**
     * A name over 10 characters is cut to its first 10 plus "..."; the page suffix appears only
     * for multi-page documents. For example, "QuarterlyReport" on page 2 of 8 gives
     * "QuarterlyR...(2/8)". A null or empty name hides the label.
     */
    private void updateDocName() {
        docName = MainBusiness.getInstance().getSharingDocName();
        if (!TextUtils.isEmpty(docName)) {
            docNameText.setVisibility(View.VISIBLE);
            StringBuffer docNameBuffer = new StringBuffer();
            if (docName.length() > 10) {
                docNameBuffer.append(docName.substring(0, 10));
                docNameBuffer.append("...");
            } else {
                docNameBuffer.append(docName);
            }

            if (pageTotalCount > 1) {
                docNameBuffer.append("(");
                docNameBuffer.append(localDocPage);
                docNameBuffer.append("/");
                docNameBuffer.append(pageTotalCount);
                docNameBuffer.append(")");
            }
            docNameText.setText(docNameBuffer.toString());
        } else {
            docNameText.setVisibility(View.INVISIBLE);
        }
    }

    public DocumentImageView getDocView() {
        return docView;
    }

    /**
     * Hides the image and shows the loading views until the image's first onDrawed callback.
     */
    public void onDocShareStart() {
        scaleFlingView.setVisibility(View.INVISIBLE);
        showLoading();
    }

    public void startView() {
        LogUtil.i(TAG, "start doc view");
        scaleFlingView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops with needStopSync=true, so a locally browsing user is put back into following.
     */
    public void stopView() {
        stopView(true);
    }

    /**
     * hide and show change only container visibility (GONE or VISIBLE) and leave showingType and
     * the buttons untouched.
     */
    public void hide() {
        docViewContainer.setVisibility(View.GONE);
    }

    public void show() {
        docViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Resets showingType to INVISIBLE. With needStopSync while browsing locally, following and doc
     * sync are switched back on without turning the page.
     */
    public void stopView(boolean needStopSync) {
        docViewContainer.setVisibility(View.INVISIBLE);
        showingType = SHOWING_TYPE_INVISIBLE;
        pageFollowBtn.setVisibility(View.INVISIBLE);

        if (needStopSync && !isFollowing) {
            isFollowing = true;
            MainBusiness.getInstance().setDocSync(true);
        }
    }

    private void hideLoading() {
        loadingText.setVisibility(View.INVISIBLE);
        loadingImg.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        loadingImg.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
    }

    /**
     * showDocumentView overwrites this value with viewManager's orientation on every call.
     */
    public void setOrientation(int currentOrientation) {
        this.orientation = currentOrientation;
    }

    /**
     * Overloads default topOrLeft and setVisible to true; the WithoutSetVisible form leaves
     * container visibility as it is for visible states.
     */
    public void showDocumentView(int showingType) {
        showDocumentView(showingType, true);
    }

    public void showDocumentViewWithoutSetVisible(int showingType) {
        showDocumentView(showingType, true, false);
    }

    public void showDocumentView(int showingType, boolean topOrLeft) {
        showDocumentView(showingType, topOrLeft, true);
    }

    /**
     * INVISIBLE always hides the container, whatever setVisible is. showingType is assigned before
     * the layout methods and updateBtns so that they read the new state. An orientation outside 1
     * to 4 changes no layout but still updates the buttons.
     */
    public void showDocumentView(int showingType, boolean topOrLeft, boolean setVisible) {
        orientation = viewManager.getCurrentOrientation();

        if (showingType == SHOWING_TYPE_INVISIBLE) {
            scaleFlingView.reFixTrans();
            docViewContainer.setVisibility(View.INVISIBLE);
        } else {
            if (setVisible) {
                docViewContainer.setVisibility(View.VISIBLE);
            }
        }
        preShowingType = this.showingType;
        // Leaving MAX after the container changed size refixes the image translation worked out
        // for the old size.
        if (preShowingType == SHOWING_TYPE_MAX && changedLayout) {
            scaleFlingView.reFixTrans();
        }
        this.showingType = showingType;
        docView.setShowingType(showingType);
        this.topOrLeft = topOrLeft;
        // 1 and 2 are portrait orientations, 3 and 4 landscape ones
        if (orientation == 1 || orientation == 2) {
            updateLayoutTopUp(showingType, topOrLeft);
        } else if (orientation == 4) {
            updateLayoutRightUp(showingType, topOrLeft);
        } else if (orientation == 3) {
            updateLayoutRightUp(showingType, topOrLeft);
        }
        updateBtns();
        changedLayout = false;
    }

    /**
     * Posting to the container's message queue runs the visibility checks later on the UI thread,
     * after the current call returns.
     */
    private void updateBtns() {
        docViewContainer.post(new Runnable() {
            @Override
            public void run() {
                updateFollowBtn();
                updatePageTurnBtns();
            }
        });
    }

    /**
     * Portrait layout. MAX fills the parent; NORMAL is full width and half height at the top or
     * bottom; MIN is half width, bottom-right and brought to front. Percent values are fractions
     * of the parent.
     */
    private void updateLayoutTopUp(int showingType, boolean topOrLeft) {
        final PercentRelativeLayout.LayoutParams docViewContainerLp = (PercentRelativeLayout.LayoutParams) docViewContainer.getLayoutParams();
        switch (showingType) {
            case SHOWING_TYPE_MAX:
                docViewContainerLp.getPercentLayoutInfo().widthPercent = 1f;
                docViewContainerLp.getPercentLayoutInfo().heightPercent = 1f;
                docViewContainer.setTranslationX(0);
                docViewContainer.setTranslationY(0);
                EventBus.getDefault().post(new VideoBtnCtrlEvent(4, -1L, 1));
                EventBus.getDefault().post(new VideoBtnCtrlEvent(4, -1L, 2));
                break;
            case SHOWING_TYPE_NORMAL:
                docViewContainerLp.getPercentLayoutInfo().widthPercent = 1f;
                docViewContainerLp.getPercentLayoutInfo().heightPercent = 0.5f;
                docViewContainer.setTranslationX(0);
                docViewContainer.setTranslationY(0);
                if (topOrLeft) {
                    docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                }
                break;
            case SHOWING_TYPE_MIN:
                docViewContainerLp.getPercentLayoutInfo().widthPercent = 0.5f;
                // Height follows viewManager's ratio: a ratio of 0.75 gives a heightPercent of
                // 0.375.
                docViewContainerLp.getPercentLayoutInfo().heightPercent = viewManager.getWhRatio() * 0.5f;
                docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                bringToFront();
                break;
            case SHOWING_TYPE_INVISIBLE:
                break;
            default:
                break;
        }

        // The params are changed in place, so they must be passed back to the parent before the
        // new rules and percents take effect.
        mediaContainer.updateViewLayout(docViewContainer, docViewContainerLp);

        // Zoom and fling page turning are enabled only in MAX.
        if (showingType == SHOWING_TYPE_MAX) {
            scaleFlingView.setGestureEnabled(true);
        } else {
            scaleFlingView.setGestureEnabled(false);
        }
    }


    /**
     * Landscape layout. Top and bottom rules are cleared first. MAX fills the parent from the
     * left; NORMAL is half width on the left or right; MIN has width ratio times 0.5, half height,
     * sits bottom-right and is brought to front.
     */
    private void updateLayoutRightUp(int showingType, boolean topOrLeft) {
        final PercentRelativeLayout.LayoutParams docViewContainerLp = (PercentRelativeLayout.LayoutParams) docViewContainer.getLayoutParams();
        docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        switch (showingType) {
            case SHOWING_TYPE_MAX:
                docViewContainerLp.getPercentLayoutInfo().widthPercent = 1f;
                docViewContainerLp.getPercentLayoutInfo().heightPercent = 1f;
                docViewContainer.setTranslationX(0);
                docViewContainer.setTranslationY(0);
                docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                break;
            case SHOWING_TYPE_NORMAL:
                docViewContainerLp.getPercentLayoutInfo().widthPercent = 0.5f;
                docViewContainerLp.getPercentLayoutInfo().heightPercent = 1f;
                docViewContainer.setTranslationX(0);
                docViewContainer.setTranslationY(0);
                if (topOrLeft) {
                    docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                } else {
                    docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                break;
            case SHOWING_TYPE_MIN:
                docViewContainerLp.getPercentLayoutInfo().widthPercent = viewManager.getWhRatio() * 0.5f;
                docViewContainerLp.getPercentLayoutInfo().heightPercent = 0.5f;
                docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                docViewContainerLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bringToFront();
                break;
            case SHOWING_TYPE_INVISIBLE:
                break;
            default:
                break;
        }

        mediaContainer.updateViewLayout(docViewContainer, docViewContainerLp);

        if (showingType == SHOWING_TYPE_MAX) {
            scaleFlingView.setGestureEnabled(true);
        } else {
            scaleFlingView.setGestureEnabled(false);
        }
    }

    /**
     * Relays out for the new orientation and keeps the current showingType. In MAX the translation
     * is refixed before the relayout. orientation is stored last, and the buttons are not
     * recalculated here.
     */
    public void onOrientationChanged(int currentOrientation) {
        docView.setOrientation(currentOrientation);
        Log.d("tangphone", "---> width:" + docViewContainer.getWidth() + ", height:" + docViewContainer.getHeight());

        if (isShowingMax()) {
            scaleFlingView.reFixTrans();
        }

        switch (currentOrientation) {
            case 1:
            case 2:
                updateLayoutTopUp(showingType, topOrLeft);
                break;
            case 3:
            case 4:
                updateLayoutRightUp(showingType, topOrLeft);
                break;
            default:
                break;
        }

        updateMaxBtnLayout(currentOrientation);

        orientation = currentOrientation;
    }

    public void updateMaxBtnLayout(int currentOrientation) {

    }

    /**
     * When the bar appears the follow button hides and the turn buttons are recalculated. When it
     * hides, the turn buttons hide, and the follow button shows only in MAX while browsing
     * locally.
     */
    public void onBarVisisbleChanged(boolean isBarShowing) {
        this.isBarShowing = isBarShowing;
        if (isBarShowing) {
            pageFollowBtn.setVisibility(View.INVISIBLE);
            updatePageTurnBtns();
        } else {
            if (showingType == SHOWING_TYPE_MAX) {
                if (!isFollowing) {
                    pageFollowBtn.setVisibility(View.VISIBLE);
                }
            }
            showTurnUpBtn(false);
            showTurnDownBtn(false);
        }
    }

    /**
     * Doc sync is re-enabled first; a locally browsing user is pulled back to the presenter's
     * page, and a following user only gets the zoom and size refit.
     */
    public void onDocFocusChanged() {
        MainBusiness.getInstance().setDocSync(true);
        if (!isFollowing) {
            syncDocWithPresenter();
        } else {
            resetScale();
            updateDocViewSize();
        }
    }

    /**
     * Refits the zoom to the container's current size, which is 0 by 0 before layout.
     */
    private void resetScale() {
        scaleFlingView.resetScale(docViewContainer.getWidth(), docViewContainer.getHeight());
    }

    /**
     * Pulls the view to the presenter's page when sync starts; page turns are refused while sync
     * is on.
     */
    public void onSyncStart() {
        syncDocWithPresenter();
    }

    public void bringToFront() {
        mediaContainer.bringChildToFront(docViewContainer);
    }

    public int getShowingType() {
        return showingType;
    }

    public boolean isShowingMin() {
        return showingType == SHOWING_TYPE_MIN;
    }

    public boolean isShowingNormal() {
        return showingType == SHOWING_TYPE_NORMAL;
    }

    public boolean isShowingMax() {
        return showingType == SHOWING_TYPE_MAX;
    }

    /**
     * Every event goes to gestureDetector first, even during the snap animation, so taps are still
     * detected, and every event is consumed. Dragging works only in MIN: DOWN records the raw
     * position and MOVE shifts the window by the delta.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        if (isAnimating) {
            return true;
        }

        int viewMeasuredWidth = mediaContainer.getWidth();
        int viewMeasuredHeigth = mediaContainer.getHeight();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (showingType != SHOWING_TYPE_MIN) {
                    return true;
                }
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                int left = v.getLeft() + dx;
                int top = v.getTop() + dy;
                int right = v.getRight() + dx;
                int bottom = v.getBottom() + dy;
                // Clamps the window inside the container. For example, a container 1080 wide, a
                // window 540 wide at left 500 and dx +100 give right 1140, which clamps to right
                // 1080 and left 540.
                if (left < 0) {
                    left = 0;
                    right = left + v.getWidth();
                }
                if (right >= viewMeasuredWidth) {
                    right = viewMeasuredWidth;
                    left = right - v.getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + v.getHeight();
                }

                if (bottom >= viewMeasuredHeigth) {
                    bottom = viewMeasuredHeigth;
                    top = bottom - v.getHeight();
                }
                // layout() moves the view without touching its layout params, so a later
                // updateViewLayout puts it back at its aligned position.
                v.layout(left, top, right, bottom);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                return true;
            // On release in MIN, the window snaps to the closest container edge over 200 ms; ties
            // are settled in the order left, top, right, bottom. For example, distances of left
            // 30, right 510, top 900 and bottom 20 pick the bottom and translate by +20.
            case MotionEvent.ACTION_UP:
                if (showingType != SHOWING_TYPE_MIN) {
                    return true;
                }

                int l = docViewContainer.getLeft();
                int r = docViewContainer.getRight();
                int t = docViewContainer.getTop();
                int b = docViewContainer.getBottom();

                int distLeft = l;
                int distRight = viewMeasuredWidth - r;
                int distTop = t;
                int distBottom = viewMeasuredHeigth - b;

                int minDist = Math.min(distLeft, distRight);
                minDist = Math.min(minDist, distTop);
                minDist = Math.min(minDist, distBottom);

                // snap the small window to the nearest edge
                if (minDist == distLeft) {
                    ViewPropertyAnimator animator = docViewContainer.animate();
                    animator.translationX(-distLeft).setDuration(200).setListener(new MyAnimatiorListener(-distLeft, 0)).start();
                } else if (minDist == distTop) {
                    ViewPropertyAnimator animator = docViewContainer.animate();
                    animator.translationY(-distTop).setDuration(200).setListener(new MyAnimatiorListener(0, -distTop)).start();
                } else if (minDist == distRight) {
                    ViewPropertyAnimator animator = docViewContainer.animate();
                    animator.translationX(distRight).setDuration(200).setListener(new MyAnimatiorListener(distRight, 0)).start();
                } else if (minDist == distBottom) {
                    ViewPropertyAnimator animator = docViewContainer.animate();
                    animator.translationY(distBottom).setDuration(200).setListener(new MyAnimatiorListener(0, distBottom)).start();
                } else {
                    ViewPropertyAnimator animator = docViewContainer.animate();
                    animator.translationX(-distLeft).setDuration(200).setListener(new MyAnimatiorListener(-distLeft, 0)).start();
                    return true;
                }
                break;
        }
        return true;
    }

    /**
     * Carries the same offset as its animation, so that once the animation ends the translation
     * can be turned into real bounds.
     */
    private class MyAnimatiorListener extends AnimatorListenerAdapter {
        private int translationX = 0;
        private int translationY = 0;

        public MyAnimatiorListener(int translationX, int translationY) {
            this.translationX = translationX;
            this.translationY = translationY;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Blocks onTouch drag handling until the animation ends.
            isAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Zeroes the translation and shifts the bounds by the same offset, so the window stays
            // where it appears and later drags use correct getLeft and getTop values.
            docViewContainer.setTranslationX(0);
            docViewContainer.setTranslationY(0);

            docViewContainer.setLeft(docViewContainer.getLeft() + translationX);
            docViewContainer.setRight(docViewContainer.getRight() + translationX);
            docViewContainer.setTop(docViewContainer.getTop() + translationY);
            docViewContainer.setBottom(docViewContainer.getBottom() + translationY);
            // Removes this listener from the container's shared ViewPropertyAnimator, so later
            // animations on it do not run this code.
            docViewContainer.animate().setListener(null);
            isAnimating = false;
        }
    }

    /**
     * Forwards single and double taps to the listener; onFling returns false.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            LogUtil.i("tangphone", "---> document view onDoubleTap, translationX:" + docViewContainer.getTranslationX() + ", translationY:" + docViewContainer.getTranslationY());
            if (listener != null) {
                listener.onDoubleClick();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            LogUtil.i("tangphone", "---> document view singleTap");
            if (listener != null) {
                listener.onClick();
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    /**
     * Holds one listener at a time; passing null stops forwarding, and taps are then only logged.
     */
    public void setOnTouchEventListener(OnTouchEventListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the single and double taps that gestureDetector finds on the container.
     */
    public interface OnTouchEventListener {
        void onClick();

        void onDoubleClick();
    }
}
