/*
 * Keeps a static table from the module's local failure codes to user-facing text. init fills it
 * from string resources and getMessage reads it; both codes map to the same resource.
 */
package com.cydelix.net.http;

import android.content.Context;
import android.util.SparseArray;

import com.cydelix.tangmeeting.R;

/**
 * Codes for failures that have no answer of the server behind them, with the text shown for each.
 */
public class HttpErrorCode {

    /**
     * The server could not be reached: no network, refused connection, timeout.
     */
    public static final int NETWORK_ERROR = -1300;
    /**
     * The server answered with an HTTP error or with something that is not a module answer.
     */
    public static final int SERVER_ERROR = -1;

    /**
     * Keyed by int code; SparseArray stores int keys without boxing them. It stays empty until
     * init runs.
     */
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    /**
     * Run before getMessage; a second call overwrites both entries with texts resolved from the
     * new context.
     */
    public static void init(Context context) {
        MESSAGES.put(NETWORK_ERROR, context.getString(R.string.gnet_network_has_problem));
        MESSAGES.put(SERVER_ERROR, context.getString(R.string.gnet_network_has_problem));
    }

    /**
     * The text for the code, or "" before init or for a code with none.
     */
    public static String getMessage(int code) {
        return MESSAGES.get(code, "");
    }
}
