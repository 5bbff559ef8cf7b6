/*
 * A single, lazily created holder of meeting-wide flags that the meeting pages reach through
 * context() and read or write with plain getters and setters. The only rule it keeps is that a
 * hand-set loudspeaker choice is stored as a pair: the handled mark and the chosen status. The
 * instance is never cleared here, so its values last for the life of the process unless a caller
 * sets them back.
 */
package com.cydelix.tangmeeting.meeting;

import com.cydelix.http.biz.resp.SecondaryDataResp;

/**
 * What the meeting pages share about the meeting in progress: the phone call-back state, the
 * loudspeaker the user chose by hand, the join's secondary data and the chat dots.
 */
public class MeetingContext {

    /**
     * Created by the first context() call and never replaced afterwards, so every caller reads and
     * writes the same flags.
     */
    private static MeetingContext instance;

    private boolean pstnCalling = false;
    private boolean loudspeakerHandled = false;
    /**
     * Means something only once loudspeakerHandled is true; until then it holds the default false.
     */
    private boolean loudspeakerStatus = false;
    private boolean needRecoveryLoudspeaker = false;
    private SecondaryDataResp secondaryData;
    private boolean showCompanyContactsUI = false;
    private boolean accountApplied = false;
    private boolean showAllChatDot = true;
    private boolean chatDotHandled = false;
    private boolean allChatMessage = false;

    /**
     * synchronized so that two threads calling this at the same moment cannot each build their own
     * instance.
     */
    public static synchronized MeetingContext context() {
        if (instance == null) {
            instance = new MeetingContext();
        }
        return instance;
    }

    public boolean isPstnCalling() {
        return pstnCalling;
    }

    public void setPstnCalling(boolean pstnCalling) {
        this.pstnCalling = pstnCalling;
    }

    /**
     * True once the user switched the loudspeaker by hand; the meeting then keeps to that choice
     * (getLoudspeakerStatus) instead of switching it by itself.
     */
    public boolean isLoudspeakerHandled() {
        return loudspeakerHandled;
    }

    public boolean getLoudspeakerStatus() {
        return loudspeakerStatus;
    }

    /**
     * The user switched the loudspeaker on or off by hand.
     */
    public void setLoudspeakerHandled(boolean on) {
        // Handled becomes true on either call and is never set back to false here. The argument
        // only picks the remembered status, so setLoudspeakerHandled(false) still marks the choice
        // as made, with the loudspeaker off.
        this.loudspeakerHandled = true;
        this.loudspeakerStatus = on;
    }

    public boolean isNeedRecoveryLoudspeaker() {
        return needRecoveryLoudspeaker;
    }

    public void setNeedRecoveryLoudspeaker(boolean needRecoveryLoudspeaker) {
        this.needRecoveryLoudspeaker = needRecoveryLoudspeaker;
    }

    public SecondaryDataResp getSecondaryData() {
        return secondaryData;
    }

    public void setSecondaryData(SecondaryDataResp secondaryData) {
        this.secondaryData = secondaryData;
    }

    public void setShowCompanyContactsUI(boolean showCompanyContactsUI) {
        this.showCompanyContactsUI = showCompanyContactsUI;
    }

    public boolean isAccountApplied() {
        return accountApplied;
    }

    public void setAccountApplied(boolean accountApplied) {
        this.accountApplied = accountApplied;
    }

    public boolean isShowAllChatDot() {
        return showAllChatDot;
    }

    public boolean isChatDotHandled() {
        return chatDotHandled;
    }

    public boolean hasAllChatMessage() {
        return allChatMessage;
    }
}
