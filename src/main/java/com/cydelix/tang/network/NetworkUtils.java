/*
 * Tracks the device's active network and reports it to native code. initialize keeps a weak
 * reference to a Context, registers a ConnectReceiver for connectivity broadcasts and calls
 * initTM. On each matching broadcast the receiver reads carrier, network generation, connection
 * status and link type through getNetworkInfo and passes their enum ordinals to the native
 * connectChanged. Native callers can also pull the same four values through the public int[]
 * overload, or the system proxy host, port and exclusion list (read by reflection) through the
 * String[] overload. close unregisters the receiver, drops the context and the singleton, and
 * calls freeTM.
 */
package com.cydelix.tang.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tang.gnettangsdk.GNetTangLogger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Description:网络切换监听器
 *封装原因：用于监听网络切换
 */

public class NetworkUtils {
    public static final String  CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Created lazily by getInstance and reset to null by close, so the first getInstance after
     * close builds a fresh object that needs initialize again.
     */
    private static NetworkUtils instance_ = null;
    /**
     * Held weakly so this singleton does not keep the Context alive; the receiver, the public
     * getters and unregistering all read it, so initialize must have run first.
     */
    private WeakReference<Context> weak_ctx_;
    private ConnectReceiver conn_receiver_;

    
    private NetworkUtils() {
        weak_ctx_ = null;
        conn_receiver_ = null;
    }

   //连接改变，通知native层
    public native static  void connectChanged(int new_mobile_carrier, int network_type, int new_connect_status, int new_link_type);

    //获取当前网络信息并调用上面方法
    private void connectChanged(Context context) {
        // Collects the four values and forwards them in array order: carrier, network type,
        // connect status, link type.
        int[] data = getNetworkInfo(context);
        connectChanged(data[0], data[1], data[2], data[3]);
    }
     
    public static NetworkUtils getInstance() {
        if (instance_ == null)  instance_ = new NetworkUtils();
        return instance_;
    }
   //获取当前网络类型，2G  3G  4G
    private static TransNetworkType getNetworkClass(Context context) { 
    	// Maps the raw network type code to a generation bucket; any code not listed, including 0,
    	// yields NWT_INVALID.
    	TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (teleManager.getNetworkType()) {
            case 1:  //TelephonyManager.NETWORK_TYPE_GPRS:
            	 return TransNetworkType.NWT_2G;
            case 2: //TelephonyManager.NETWORK_TYPE_EDGE:
            	 return TransNetworkType.NWT_2G;
            case 4: //TelephonyManager.NETWORK_TYPE_CDMA:
                return TransNetworkType.NWT_2G;
            case 3: //TelephonyManager.NETWORK_TYPE_UMTS:
            	 return TransNetworkType.NWT_3G;
            case 5: //TelephonyManager.NETWORK_TYPE_EVDO_0:
            	 return TransNetworkType.NWT_3G;
            case 6: //TelephonyManager.NETWORK_TYPE_EVDO_A:
            	 return TransNetworkType.NWT_3G;
            case 12: //TelephonyManager.NETWORK_TYPE_EVDO_B:
            	 return TransNetworkType.NWT_3G;
            case 14: //TelephonyManager.NETWORK_TYPE_EHRPD:
            	 return TransNetworkType.NWT_3G;
            case 8: //TelephonyManager.NETWORK_TYPE_HSDPA:
            	 return TransNetworkType.NWT_3G;
            case 9: //TelephonyManager.NETWORK_TYPE_HSUPA:
            	 return TransNetworkType.NWT_3G;
            case 10: //TelephonyManager.NETWORK_TYPE_HSPA:
            	 return TransNetworkType.NWT_3G;
            case 15: //TelephonyManager.NETWORK_TYPE_HSPAP:
            	 return TransNetworkType.NWT_3G;
            case 7: //TelephonyManager.NETWORK_TYPE_1xRTT:
            	 return TransNetworkType.NWT_2G;
            case 11: //TelephonyManager.NETWORK_TYPE_IDEN:
            	 return TransNetworkType.NWT_2G;
            case 13: //TelephonyManager.NETWORK_TYPE_LTE:
            	 return TransNetworkType.NWT_4G;
            case 0: // NETWORK_TYPE_UNKNOWN :
        	    return TransNetworkType.NWT_INVALID;	                       
            default:
            	return TransNetworkType.NWT_INVALID;
        }
    }
    
    //获取运营商、网络类型、连接状态和链路类型
    private  int[] getNetworkInfo(Context context) {
    	// Slots hold enum ordinals in the order carrier, network type, status, link type, so
    	// reordering any of the four enums changes the numbers native code receives. With no
    	// active network the result is {0, 0, 0, 0}: unknown carrier, invalid type, offline,
    	// single link.
    	int[] arrTemp = new int[4];
        TransNetworkType networktype = TransNetworkType.NWT_INVALID;
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo act_netinfo = cm.getActiveNetworkInfo();
        MobileCarrier new_mobile_carrier = MobileCarrier.MC_UNKNOWN;
        LinkType new_link_type = LinkType.LT_SINGLE;
        String showtxt = "";
        if (act_netinfo == null) {
            GNetTangLogger.info("NetworkUtils getNetworkInfo act_netinfo == null");
            arrTemp[0] = MobileCarrier.MC_UNKNOWN.ordinal();
            arrTemp[1] = TransNetworkType.NWT_INVALID.ordinal();
            arrTemp[2] = NetworkUtils.ConnectStatus.CS_OFFLINE.ordinal();
            arrTemp[3] = NetworkUtils.LinkType.LT_SINGLE.ordinal();
            return arrTemp;
        }
 
        // Only Wi-Fi and mobile are classified; any other active type keeps NWT_INVALID and an
        // unknown carrier, since NWT_ETH is never assigned here.
        if (act_netinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networktype = TransNetworkType.NWT_WLAN;
        } else if (act_netinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            networktype = getNetworkClass(context);
            new_mobile_carrier = getProvidersName(context);
        }

        ConnectStatus new_connect_status = ConnectStatus.CS_OFFLINE;
        if (act_netinfo.isConnected()) {
            new_connect_status = ConnectStatus.CS_ONLINE;
        }
        
        // A double link is chosen only for China Unicom on 3G or 4G. Example: Unicom on LTE and
        // connected gives carrier 2, NWT_4G 3, CS_ONLINE 1, LT_DOUBLE 1, so {2, 3, 1, 1}.
        if (new_mobile_carrier == MobileCarrier.MC_CHINA_UNICOM) {
        	if (networktype == TransNetworkType.NWT_3G || networktype == TransNetworkType.NWT_4G) {
        		new_link_type = LinkType.LT_DOUBLE;
        	}
        }
        arrTemp[0] = new_mobile_carrier.ordinal();
        arrTemp[1] = networktype.ordinal();
        arrTemp[2] = new_connect_status.ordinal();
        arrTemp[3] = new_link_type.ordinal();
        // The log text is the two enum names run together, such as MC_CHINA_UNICOMNWT_4G.
        showtxt = new_mobile_carrier.toString() + networktype.toString();
        GNetTangLogger.info("NetworkUtils getNetworkInfo showtxt=" + showtxt);
        return arrTemp;
    }

    //获取中国移动、联通、电信
    private static MobileCarrier getProvidersName(Context context) {
    	// Picks the carrier from the start of the subscriber id; prefixes other than the four
    	// listed leave MC_UNKNOWN, and any exception, including one from a null id, is logged and
    	// also yields MC_UNKNOWN.
    	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	MobileCarrier new_mobile_carrier = MobileCarrier.MC_UNKNOWN;
    	try {
            String IMSI = telephonyManager.getSubscriberId();
            if (IMSI.startsWith("46000")
                || IMSI.startsWith("46002")) {
                    new_mobile_carrier = MobileCarrier.MC_CHINA_MOBILE;
            }
            else if (IMSI.startsWith("46001")) {
            	new_mobile_carrier = MobileCarrier.MC_CHINA_UNICOM;
            } 
            else if (IMSI.startsWith("46003")) {
            	new_mobile_carrier = MobileCarrier.MC_CHINA_TELCOM;
            }

        } catch (Exception e) {
        	 GNetTangLogger.info(e.getMessage() );
        }

        return new_mobile_carrier;
    }

    /**
     * Calls ConnectivityManager.getProxy by reflection on the stored context and returns {host,
     * port, exclusion list}; a missing method, a null proxy, a null host or any exception all give
     * null.
     */
    private  String[] getUserProxy() {
    	String[] strRet = new String[3];
        Method getProxy = null;
        try {
                getProxy = ConnectivityManager.class.getMethod("getProxy");
        } catch (NoSuchMethodException e) {
                return null;
        }

        try {
			Object proxy = getProxy.invoke((ConnectivityManager) weak_ctx_.get().getSystemService(Context.CONNECTIVITY_SERVICE));
	        if (proxy == null) {
	                return null;
	        }
	        
	        strRet = getUserProxy(proxy);
	        
	        if (strRet == null) {
	        	return null;
	        }
		} catch (Exception e) {
			return null;
		}
        
        return strRet;
    }
    
    /**
     * Reads the proxy object through the getters of android.net.ProxyProperties, looked up by
     * name; lookup or invoke failures propagate to the caller. The port becomes its decimal text,
     * so 8080 gives "8080".
     */
    private static  String[] getUserProxy(Object proxy) throws Exception {
    	String[] strRet = new String[3];
    	Class proxy_props = Class.forName("android.net.ProxyProperties");
        Method getHost = proxy_props.getMethod("getHost");
        Method getPort = proxy_props.getMethod("getPort");
        Method getExclusionList = proxy_props.getMethod("getExclusionList");

	    strRet[0] = (String) getHost.invoke(proxy);
	    strRet[1] = String.valueOf((Integer) getPort.invoke(proxy));
	    strRet[2] = (String) getExclusionList.invoke(proxy);
	    if (strRet[0] == null) {
	    	return null;
	    }
        return strRet;
    }
    
    /**
     * The receiver is registered on the context passed in, while unRegisterConnectReceiver uses
     * the weakly held one, so both must be the same object, as initialize arranges.
     */
    private void registerConnectReceiver(Context context) {
        if (conn_receiver_ == null)  conn_receiver_ = new ConnectReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        filter.setPriority(1000);
        context.registerReceiver(conn_receiver_, filter);
    }

    private void unRegisterConnectReceiver() {
        // Skips when the context has been collected or nothing is registered; clearing the field
        // makes a repeated call a no-op.
        if (weak_ctx_.get() != null && conn_receiver_ != null) {
            weak_ctx_.get().unregisterReceiver(conn_receiver_);
            conn_receiver_ = null;
        }
    }

    
    public void close() {
        // Unregistering must come before weak_ctx_ is cleared, because it reaches the context
        // through that reference.
        unRegisterConnectReceiver();
        weak_ctx_ = null;
        instance_ = null;
        freeTM();
    }
    
    /**
     * initTM runs at the end of initialize and freeTM at the end of close.
     */
    public native void initTM();
    public native void freeTM();
    
    /**
     * Fills the caller's array, which must hold at least four ints, with the same ordinals
     * getNetworkInfo(Context) produces for the stored context.
     */
    public void getNetworkInfo(int[]new_mobile_carrier) {
    	int[] data = getNetworkInfo(weak_ctx_.get());
    	new_mobile_carrier[0] = data[0];
    	new_mobile_carrier[1] = data[1];
    	new_mobile_carrier[2] = data[2];
    	new_mobile_carrier[3] = data[3];
    }
    
    /**
     * Copies host, port text and exclusion list into the first three slots; when no proxy is found
     * the caller's array is left untouched.
     */
    public void getUserProxy(String[] name_proxy) {
    	String[] strValue = getUserProxy();
    	if (strValue != null) {
    		name_proxy[0] = strValue[0];
    		name_proxy[1] = strValue[1];
    		name_proxy[2] = strValue[2];
    	}
    }

    /**
     * Stores the context weakly, registers the receiver on it, then starts the native side; the
     * shown paths return 0.
     */
    public int initialize(Context context) {
        int ret = 0;
        weak_ctx_ = new WeakReference<Context>(context);
        registerConnectReceiver(context);
        initTM();
        if (weak_ctx_ == null)  ret = -1;
        return ret;
    }

    /**
     * Inner, non-static class so it can read the outer weak_ctx_; it reads network state from that
     * stored context rather than from the broadcast's context argument, and ignores any other
     * action.
     */
    public class ConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String  action = intent.getAction();
            GNetTangLogger.info("NetworkUtils ConnectReceiver onReceive action="+action);
            if (action != null && action.equals(CONNECTIVITY_CHANGE_ACTION))
                connectChanged(weak_ctx_.get());
        }
    }

    /**
     * The ordinals of these enums are the integers passed to native code, so their constants must
     * keep their order.
     */
    public   enum  MobileCarrier {MC_UNKNOWN, MC_CHINA_MOBILE, MC_CHINA_UNICOM, MC_CHINA_TELCOM};
    public   enum  TransNetworkType {NWT_INVALID, NWT_ETH, NWT_WLAN, NWT_4G, NWT_3G, NWT_2G};
    public  enum  ConnectStatus {CS_OFFLINE, CS_ONLINE};
    public  enum  LinkType {LT_SINGLE, LT_DOUBLE};
}
