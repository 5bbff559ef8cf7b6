package com.garbenor.gocom.utils;

import android.text.TextUtils;

import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.improtocol.GoComConnection;
import com.garbenor.gocom.improtocol.GoComVCard;

public class UrlUtils {
	
	public static String getPhotoMessageUrl(String smsSeverIpandPort, String url) {
		if (smsSeverIpandPort.startsWith("https") || smsSeverIpandPort.startsWith("http")) {
            url = smsSeverIpandPort+ "/custompics/" + url;
		}else{
		    // Only the exact string "true" selects https; a missing or different value gives http.
		    String isSSLused = (String) SharedPreferenceManager.getSPValue( "isSSlUsed", "", "");
		    if ("true".equals(isSSLused)) {
                url = "https://" + smsSeverIpandPort+ "/custompics/" + url;
            }else{
                url = "http://" + smsSeverIpandPort+ "/custompics/" + url;
            }
		}
		
		return url;
    }

    public static String getSoundMessageUrl(String smsSeverIpandPort, String url) {
        if (smsSeverIpandPort.startsWith("https") || smsSeverIpandPort.startsWith("http")) {
            // Same scheme rule as getPhotoMessageUrl, with the audios folder.
            url = smsSeverIpandPort+ "/audios/" + url;
        }else{
            String isSSLused = (String) SharedPreferenceManager.getSPValue( "isSSlUsed", "", "");
            if ("true".equals(isSSLused)) {
                url = "https://" + smsSeverIpandPort+ "/audios/" + url;
            }else{
                url = "http://" + smsSeverIpandPort+ "/audios/" + url;
            }
        }
        
        return url;
    }

	public static String getMovieMessageUrl(String smsSeverIpandPort, String url) {
        if (smsSeverIpandPort.startsWith("https") || smsSeverIpandPort.startsWith("http")) {
            // Same scheme rule, with the videos folder.
            url = smsSeverIpandPort+ "/videos/" + url;
        }else{
            String isSSLused = (String) SharedPreferenceManager.getSPValue( "isSSlUsed", "", "");
            if ("true".equals(isSSLused)) {
                url = "https://" + smsSeverIpandPort+ "/videos/" + url;
            }else{
                url = "http://" + smsSeverIpandPort+ "/videos/" + url;
            }
        }
        return url;
    }
	
	public static String getThumbMovieMessageUrl(String smsSeverIpandPort, String url) {
        if (smsSeverIpandPort.startsWith("https") || smsSeverIpandPort.startsWith("http")) {
            // Same scheme rule, with the thumb folder.
            url = smsSeverIpandPort+ "/thumb/" + url;
        }else{
            String isSSLused = (String) SharedPreferenceManager.getSPValue( "isSSlUsed", "", "");
            if ("true".equals(isSSLused)) {
                url = "https://" + smsSeverIpandPort+ "/thumb/" + url;
            }else{
                url = "http://" + smsSeverIpandPort+ "/thumb/" + url;
            }
        }
        return url;
    }

	public static String getFileMessageUrl(int type, String smsSeverIpandPort, String url) {
		if (smsSeverIpandPort.startsWith("https") || smsSeverIpandPort.startsWith("http")) {
		    // Type 2 selects the groupfile folder; every other type, 0 included, goes to
		    // offlinefile, and this holds in all three scheme branches.
		    if (type == 2) {
	            url = smsSeverIpandPort+ "/groupfile/" + url;
            }else{
                url = smsSeverIpandPort+ "/offlinefile/" + url;
            }
		}else{
		    String isSSLused = (String) SharedPreferenceManager.getSPValue( "isSSlUsed", "", "");
		    if ("true".equals(isSSLused)) {
		        if (type == 2) {
		            url = "https://" + smsSeverIpandPort+ "/groupfile/" + url;
                }else{
                    url = "https://" + smsSeverIpandPort+ "/offlinefile/" + url;
                }
            }else{
                if (type == 2) {
                    url = "http://" + smsSeverIpandPort+ "/groupfile/" + url;
                }else{
                    url = "http://" + smsSeverIpandPort+ "/offlinefile/" + url;
                }
            }
		}
		
		return url;
	}

	/**
	 * custompics 图片地址；启用 SSL 时使用 ipandhttps，否则使用 httpAndPort
	 */
	public static String getImageUrl(){
		String httpAndPort=GoComConnection.httpAndPort;
		String url;
		if(TextUtils.isEmpty(httpAndPort)){
			// The stored value is read only when the connection's static httpAndPort is empty.
			httpAndPort=(String) SharedPreferenceManager.getSPValue("httpAndPort_encrypt", "httpAndPort", "");
		}
		String isSSLused = (String) SharedPreferenceManager.getSPValue( "isSSlUsed", "", "");
		String ipAndPort = (String) SharedPreferenceManager.getSPValue( "ipandhttps", "", "");
		// With SSL, the host comes from the stored ipandhttps value and httpAndPort goes unused;
		// the result ends in a slash so a file name can be appended.
		if ("true".equals(isSSLused)) {
            url = "https://" + ipAndPort + "/custompics/";
        }else{
            url = "http://" + httpAndPort + "/custompics/";
        }
		
		return url;
	}
	
    public static String getSupplierUrl(GoComVCard groupVcard){
        String url=groupVcard.exturl;
        
        // A null or empty exturl is returned unchanged.
        if(TextUtils.isEmpty(url))return url;
        if(url.contains("%httptoken%")){
            String httptoken=GoComConnection.getHttpToken();
            // The live token is preferred, and the stored "httptoken" value is used only when the
            // live one is empty.
            if(TextUtils.isEmpty(httptoken)){
                String socketec=(String) SharedPreferenceManager.getSPValue( "httptoken", "", "");
                url=url.replace("%httptoken%", socketec);
            }else{
                url=url.replace("%httptoken%", httptoken);
            }
        }
        if(url.contains("%userid%")){
            // String.replace substitutes every occurrence of the placeholder with the card's mId.
            url=url.replace("%userid%", groupVcard.mId);
        }
        return url;
    }

}
