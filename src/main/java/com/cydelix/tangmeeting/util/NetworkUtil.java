/*
 * Answers questions about the device's network: whether the active connection is up and of which
 * kind, whether this device runs a hotspot, and which IPv4 address it holds. The three connection
 * checks share activeNetwork, so a missing connectivity service and having no active network both
 * read as not connected. getIpAddress and getIpAddressLastNumber can be chained: the first gives a
 * dotted address or "", and the second cuts that address down to its last group.
 */
package com.cydelix.tangmeeting.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Only the one active network is compared, so a device with Wi-Fi and mobile both up reports
     * only the kind the system chose as default.
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Whether this device runs a Wi-Fi hotspot; the system keeps that state behind a hidden call.
     */
    public static boolean isWifiApOpen(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return false;
        }
        try {
            // Looked up by name at run time because the method is not public API. A missing
            // method, a refused call or a null result that fails to unbox all land in the catch
            // and read as false.
            Method method = wm.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wm);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The first IPv4 address of a network interface that is up and not the loopback, or "" when
     * there is none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces are walked in the order the system lists them and the first match wins,
            // so with several interfaces up, any one of their addresses may come back. Any
            // exception while listing them reads as no address.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses on the same interface are skipped.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * "192.168.1.23" gives "23"; an address without a dot is returned as it is.
     */
    public static String getIpAddressLastNumber(String ip) {
        if (ip == null) {
            return "";
        }
        int index = ip.lastIndexOf('.');
        return index < 0 ? ip : ip.substring(index + 1);
    }

    private static NetworkInfo activeNetwork(Context context) {
        // Null covers both a missing service and no active network, and every caller treats null
        // as disconnected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
