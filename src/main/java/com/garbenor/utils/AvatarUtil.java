/*
 * Builds avatar image addresses from the stored server settings. Both methods take the host from
 * GoComConnection.httpAndPort, falling back to a stored value when it is empty, and read a string
 * SSL flag. When that flag equals "true", they build an https address on the ipandhttps host
 * instead. The type picks the folder: biz or channel use /biz/, org uses /organizepic/, and an
 * empty type uses /userpic/.
 */
package com.garbenor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.GoComConnection;

public class AvatarUtil {
    public static String getAvatarUrl(Context context, String id, String type) {
        String path = "";
        String httpAndPort = GoComConnection.httpAndPort;

        // The in-memory host wins; the stored copy is read only when it is null or empty.
        if (TextUtils.isEmpty(httpAndPort)){
            httpAndPort = (String) SharedPreferenceManager.getSPValue("httpAndPort_encrypt", "httpAndPort","");
        }

        // The flag is compared as the string "true", so any other value, including the empty
        // default, leads to plain http on httpAndPort.
        String isSSlUsed = (String) SharedPreferenceManager.getSPValue("isSSlUsed","","");
        String ipandhttps = (String) SharedPreferenceManager.getSPValue("ipandhttps","","");

        if ("biz".equals(type) || "channel".equals(type)) {
            //机构、频道
            if ("true".equals(isSSlUsed)){
                path = "https://"+ ipandhttps + "/biz/" + id + ".png";
            }else {
                path = "http://" + httpAndPort + "/biz/" + id + ".png";
            }
        } else if ("org".equals(type)) {
            //组织机构头像
            if ("true".equals(isSSlUsed)){
                path = "https://"+ ipandhttps +"/organizepic/" + id + ".head";
            }else {
                path = "http://" + httpAndPort + "/organizepic/" + id + ".head";
            }
        } else if (TextUtils.isEmpty(type)) {
            //个人
            if ("true".equals(isSSlUsed)){
                path = "https://"+ ipandhttps +"/userpic/" + id + ".head";
            }else {
                path = "http://" + httpAndPort + "/userpic/" + id + ".head";
            }
        }
        // Any type outside biz, channel, org or empty leaves the result as the empty string.
        return path;
    }

    /**
     * Applies the same host, scheme and folder rules as getAvatarUrl but stops after the folder
     * slash, so callers append the id and extension themselves.
     */
    public static String getBaseAvatarUrl(Context context, String type) {
        String path = "";
        String httpAndPort = GoComConnection.httpAndPort;

        if (TextUtils.isEmpty(httpAndPort)){
            httpAndPort = (String) SharedPreferenceManager.getSPValue("httpAndPort_encrypt", "httpAndPort","");
        }

        String isSSlUsed = (String) SharedPreferenceManager.getSPValue("isSSlUsed","","");
        String ipandhttps = (String) SharedPreferenceManager.getSPValue("ipandhttps","","");

        if ("biz".equals(type) || "channel".equals(type)) {
            //机构、频道
            if ("true".equals(isSSlUsed)){
                path = "https://"+ ipandhttps + "/biz/";
            }else {
                path = "http://" + httpAndPort + "/biz/";
            }
        } else if ("org".equals(type)) {
            //组织机构头像
            if ("true".equals(isSSlUsed)){
                path = "https://"+ ipandhttps +"/organizepic/";
            }else {
                path = "http://" + httpAndPort + "/organizepic/";
            }
        } else if (TextUtils.isEmpty(type)) {
            //个人
            if ("true".equals(isSSlUsed)){
                path = "https://"+ ipandhttps +"/userpic/";
            }else {
                path = "http://" + httpAndPort + "/userpic/";
            }
        }
        return path;
    }
}
