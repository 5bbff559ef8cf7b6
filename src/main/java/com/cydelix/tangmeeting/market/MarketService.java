/*
 * Keeps the latest marketing conditions in a singleton and counts shown pages through SharedUtils
 * under one key. udpateCheckCondition must run before needShowMarketInfo gives a useful answer,
 * and each setMarketInfo adds one to the stored count.
 */
package com.cydelix.tangmeeting.market;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.util.SharedUtils;

/**
 * Decides whether the marketing page follows a meeting: the meeting must ask for it, have no
 * booked time, and the page must have been shown fewer times than the meeting allows.
 */
public class MarketService {

    /**
     * The count lives in SharedUtils rather than in a field, so it is not tied to this singleton's
     * lifetime.
     */
    private static final String KEY_SHOWN_COUNT = "marketShownCount";
    private static MarketService instance;
    /**
     * Until udpateCheckCondition runs, the false/0/false defaults make needShowMarketInfo return
     * false.
     */
    private boolean afterConferenceMarketing;
    private int maxNumber;
    private boolean hasTimeBook;
    private MarketInfo marketInfo;

    public static synchronized MarketService getInstance() {
        if (instance == null) {
            instance = new MarketService();
        }
        return instance;
    }

    private MarketService() {
    }

    public void udpateCheckCondition(boolean afterConferenceMarketing, int maxNumber, boolean hasTimeBook) {
        this.afterConferenceMarketing = afterConferenceMarketing;
        this.maxNumber = maxNumber;
        this.hasTimeBook = hasTimeBook;
    }

    public boolean needShowMarketInfo() {
        // Cast to int; 0 is used when nothing has been stored yet.
        int shown = (int) SharedUtils.get(TangSdkApp.getAppContext(), KEY_SHOWN_COUNT, 0);
        // With maxNumber 3, a stored count of 2 gives true; after one more setMarketInfo the count
        // is 3 and it gives false. A maxNumber of 0 gives false while the count is 0 or more.
        return afterConferenceMarketing && !hasTimeBook && shown < maxNumber;
    }

    /**
     * Keeps the info the page shows; each page counts against the meeting's limit.
     */
    public void setMarketInfo(MarketInfo marketInfo) {
        this.marketInfo = marketInfo;
        int shown = (int) SharedUtils.get(TangSdkApp.getAppContext(), KEY_SHOWN_COUNT, 0);
        SharedUtils.put(TangSdkApp.getAppContext(), KEY_SHOWN_COUNT, shown + 1);
    }
}
