/*
 * Pairs a stored callback with the activity's permission-result entry point, so a requester can
 * set the callback before asking and the answer can reach it later.
 */
package com.cydelix.core.base;

import com.cydelix.sdk.TangCallback;

import java.util.Map;

/**
 * An activity that hands the answer of a runtime permission request on to a callback: the map
 * holds each asked permission with its grant result.
 */
public interface IPermissionGrantResults {

    TangCallback<Map<String, Integer>> getGrantedCallback();

    void setGrantedCallback(TangCallback<Map<String, Integer>> grantedCallback);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
