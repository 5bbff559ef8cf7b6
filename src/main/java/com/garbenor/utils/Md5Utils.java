/*
 * Returns a string's MD5 digest as lowercase hex; null or empty input, or no MD5 provider, gives
 * an empty string.
 */
package com.garbenor.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	
	public static String md5(String string) {
	    if (TextUtils.isEmpty(string)) {  
	            return "";
	       }  
		
		 MessageDigest md5=null;  
	       try {  
	           md5 = MessageDigest.getInstance("MD5");  
	       } catch (NoSuchAlgorithmException e) {  
	           e.printStackTrace();
	           return "";  
	       }  
	       byte[] bytes=md5.digest(string.getBytes());  
	       StringBuilder result=new StringBuilder();  
	       for (byte b : bytes){  
	           // b&0xff maps signed bytes to 0..255, and single digits get a leading zero: -1
	           // gives ff and 5 gives 05, so 16 bytes make 32 characters.
	           String temp= Integer.toHexString(b&0xff);  
	           if (temp.length()==1){  
	               temp="0"+temp;  
	           }  
	           result.append(temp);  
	       }  
	       return result.toString();  
	    }
}
