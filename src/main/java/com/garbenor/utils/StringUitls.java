/*
 * Static string helpers used across the app: trimming text to a number of lines, Base64 round
 * trips of Java-serialized objects, escaping ampersands and line breaks as entities, joining and
 * splitting lists on a separator, keyword highlighting with HTML font tags, pinyin-aware sorting,
 * URL query parsing, file-size and sync-tip text, MD5 session keys built through Encrypter, and
 * text logs written to external storage. None of the methods reads or writes splitString, the
 * class's only field. Several methods work in pairs: getStringFromObject with getObjectFromString,
 * insertNewLineSign with getbackNewLineSign, escapeReplace with escapeReplaceReverse, and
 * getStringFromList with getListFromString.
 */
package com.garbenor.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.improtocol.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUitls {
    public static String splitString = "!+++++!";
	
	 public static String getStringWithLines(String str,int line){
	     str = str.trim();//必须先去除字符串两端的换行，否则无效
	     StringBuilder sb = new StringBuilder();
	     String[] lines = str.split("\r\n"); 
	     if (lines.length>line){
	    	  for(int i=0;i<line;i++){
	    	      sb.append(lines[i]).append("\r\n");
	    	  }
	    	return sb.toString();
	     }
		return str;
	 } 
	    
	 /**
	  * Writes the object with Java serialization into a memory buffer and Base64-encodes the
	  * bytes. The DEFAULT flag inserts line breaks into the output. If writeObject throws an
	  * IOException, the trace is printed and whatever the buffer holds is still encoded.
	  */
	 public static String getStringFromObject(Object object){
		 ByteArrayOutputStream bo = new ByteArrayOutputStream();  
	     ObjectOutputStream oo;
		try {
			oo = new ObjectOutputStream(bo);
			oo.writeObject(object);  
		} catch (IOException e) { 
			e.printStackTrace();
		}  
	     return new String( Base64.encode(bo.toByteArray(), Base64.DEFAULT));  
	 }
	 
	 /**
	  * Reverses getStringFromObject: Base64 decode, then readObject. The caller must cast the
	  * result. A corrupt stream, an I/O error or an unknown class is printed and gives null.
	  */
	 public static Object getObjectFromString(String str){
		 byte[] bytes = Base64.decode(str, Base64.DEFAULT);
		 ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
		 try {
			ObjectInputStream oi = new ObjectInputStream(bi);
			return oi.readObject(); 
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} 
		 return null;
	 }
	 
	 public static boolean isValidateIp(String str){
		 return Patterns.IP_ADDRESS.matcher(str).find();
	 }
	 
	 /**
	  * Like isValidateIp, this accepts a string that only contains an address somewhere inside it.
	  */
	 public static boolean isValidateEmail(String str){
		 return Patterns.EMAIL_ADDRESS.matcher(str).find(); 
	 }
	 
	 /**
	  * Like isValidateIp, this accepts a string that only contains a domain somewhere inside it.
	  */
	 public static boolean isValidateDomain(String str){
		 return Patterns.DOMAIN_NAME.matcher(str).find();
	 }
	 
	 /**
	  * Escapes only "&", "\n" and "\r"; "<", ">" and quotes stay as they are. Example: "a&b\n&lt;"
	  * becomes "a&amp;b&#10;&amp;lt;", and the last step turns it into "a&amp;b&#10;&lt;".
	  */
	 public static String replaceStr(String str){
		 String strReplace=str;
		 // "&" must be escaped before the newline codes are added, or the "&" of "&#10;" would
		 // itself become "&amp;#10;".
		 if (strReplace.contains("&")){
			 strReplace = strReplace.replace("&","&amp;");
		 }
		 if (strReplace.contains("\n")){
			 strReplace = strReplace.replaceAll("\n", "&#10;");
		 }
		 if (strReplace.contains("\r")){
			 strReplace = strReplace.replaceAll("\r", "&#13;");
		 }
		 // Undoes the double escape of already-escaped entities, e.g. "&lt;" became "&amp;lt;"
		 // above and returns to "&lt;".
		 strReplace = reverseSpecialString(strReplace);
		 return strReplace;
	 }
	 
	 /**
	  * Same as replaceStr but without the ampersand step, so a raw "&" stays raw.
	  * getbackNewLineSign reverses it.
	  */
	 public static String insertNewLineSign(String str){   //换行标识转化
		 String strReplace=str;
		 if (strReplace.contains("\n")){
			 strReplace = strReplace.replaceAll("\n", "&#10;");
		 }
		 if (strReplace.contains("\r")){
			 strReplace = strReplace.replaceAll("\r", "&#13;");
		 }
		return strReplace;
	 }
	 
	 /**
	  * Any "&#10;" or "&#13;" already in the text also becomes a real line break here, not only
	  * those added by insertNewLineSign.
	  */
	 public static String getbackNewLineSign(String str){   //换行标识还原
	    String strReplace=str;
	    if (strReplace.contains("&#10;")){
	    	strReplace = strReplace.replaceAll("&#10;", "\n");
		}
	    if (strReplace.contains("&#13;")){
	    	strReplace = strReplace.replaceAll("&#13;", "\r");
		}
		return strReplace;
	 }
	 
	 
	 
	 /**
	  * Fixes only these four entities. An "&amp;" that was escaped again, "&amp;amp;", is left as
	  * it is.
	  */
	 public static String reverseSpecialString(String replaceStr) {  //还原一些特殊转义字符
		return replaceStr.replace("&amp;lt;", "&lt;").replace("&amp;gt;", "&gt;").
				replace("&amp;quot;", "&quot;").replace("&amp;apos;", "&apos;");
	 }
	 
	 /**
	  * A single pass: "&amp;amp;" becomes "&amp;", not "&". Null or empty input is returned
	  * unchanged.
	  */
	 public static String reverseEscapeStr(String str){   //还原搜索内容中的从服务端获取的转化字符
		 if (!TextUtils.isEmpty(str)){
			if (str.contains("&amp;")){
				 return str.replace("&amp;", "&");
			 }
		 }
		 return str;
	 }
	 
	 
	 public static boolean isContainKeys(String content,List<String> keyList){
		return false;
	 }
	 
	 
	 /**
	  * Puts the separator only between items, never after the last one. Example: ["a","b","c"]
	  * with "," gives "a,b,c". Null or empty input gives "".
	  */
	 public static String getStringFromList(List<String> listStr,String spaceString){
		    		   if(listStr==null||listStr.size()==0){
		    			   return "";
		    		   }
		    		   StringBuilder builder=new StringBuilder();
		    		  for(int i=0;i<listStr.size();i++){
		    			    if(i<listStr.size()-1){
		    			    	
		    			    	builder.append(listStr.get(i)+spaceString);

		    			    }else{
		    			    	builder.append(listStr.get(i));
		    			    }
		    		   }
		    		   return builder.toString();
	 }
	 /**
	  * The separator is a regular expression, so characters such as "|" or "." must be escaped by
	  * the caller. split drops trailing empty pieces: "a,b,," gives [a, b]. Arrays.asList returns
	  * a fixed-size list, so add and remove throw. Only the empty-input case returns a growable
	  * ArrayList.
	  */
	 public static List<String> getListFromString(String str,String spaceString){
		 List<String> list=new ArrayList();
		 if (!TextUtils.isEmpty(str)){
			 String[] strs = str.split(spaceString);
			 list = Arrays.asList(strs);
		 }
		return list;
	 }
	 
	 
		/**
		 * The reverse also turns any "%25" or "%50" that was already in the text into "[" or "]".
		 */
		public static String escapeReplace(String str){
			return str.replace("[", "%25").replace("]", "%50");
		
		}
		
		public static String escapeReplaceReverse(String str){
			return str.replace("%25", "[").replace("%50", "]");
		
	    }
		  
		/**
		 * Fits text into maxWidth pixels using the TextView's paint. Newlines and backspace
		 * characters become spaces. Then one character at a time is cut from the end, and the text
		 * is measured again, until the text plus "..." fits. At most n cuts are made, so the
		 * result can end up as just "...". If nothing was cut, the original source is returned,
		 * not the cleaned copy: its line breaks are kept, and null stays null.
		 */
		public static String dealDetailString(TextView v, String source,float maxWidth){  
		      TextPaint p = v.getPaint();  
		      String showStr = "";  
		      
		      if(source != null) {  
		    	  showStr = source.replaceAll("\n", " ");
		    	  showStr = showStr.replaceAll("\b", " ");
		      }  
		        if(source == null) {  
		            showStr = "";  
		        }
		          
		        float length = 0;  
		        int n = 0;  
		          
		        if(!TextUtils.isEmpty(showStr)) {  

	               length = p.measureText(showStr);  
		        
	                n = showStr.length();  
	        	}  

		        int i = 0;  
		      while(i < n && length > maxWidth - p.measureText("...") ){  
		            showStr = showStr.substring(0, showStr.length() - 1);  
		          length = p.measureText(showStr);  
		         i++;  
		      }  
		        if( i > 0 ) {  
		            return showStr + "...";  
		        }else {  
		          return source;  
		      }  
		  } 
		
		
		  /**
		   * Removes every plain space, then deletes each occurrence of any single character listed
		   * in the bracket class. It is a character class, so multi-character sequences written in
		   * it only add their separate characters. The pattern is compiled again on every call.
		   */
		  public static String getStringFilter(String str) throws PatternSyntaxException{  
				str=str.replace(" ",""); 
		        String regEx="[\u03a9`~!@#$%^&*()+=|{}':;'\uff0c,\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019-\u2026\u2026\u2026\u300a\u00d7\u2718^O^\u261e\u2605\u261c$\u2016\u304b\u56cd\u2121*^O^*\u2299\u25bd\u2299\u2299\ufe4f\u2299*\u265e\u2192_\u2192\u2190_\u2190\u300b^\u00a5\u20ac\ufe49\u2013\u256d(\u256f\u03b5\u2570)\u256e\uff20_\uff20\u03c0_\u03c0\u2013-\u3002\u0648\u02ca\u03a9\u02cb\u0669\u03a9\u03c9]";  
		        Pattern   p   =   Pattern.compile(regEx);  
		        Matcher   m   =   p.matcher(str);  
		        return   m.replaceAll("");  
		   }  
		  
		 /**
		  * The loop returns on the first find, so it works as an if. The result is true when any
		  * character falls in U+4E00–U+9FA5.
		  */
		 public static boolean containsChineseChar(String str){  
			 String regex="[\u4e00-\u9fa5]"; 
		        Pattern p = Pattern.compile(regex); 
		        Matcher m = p.matcher(str);
		        while(m.find()){ 
		            return true;
		        }
		        return false;	
		  }
		 
		 
		 /**
		  * Wraps the first case-insensitive match of sKey in a font tag and keeps the title's own
		  * spelling. The matched text is escaped and compiled again, case-sensitive. Backslash
		  * also quotes characters in replacement strings, so the escaped form inserts the literal
		  * text. Example: sKey "ab" on "xABy ab" gives "x<font color=#13a7ff>AB</font>y ab". The
		  * break makes the loop run at most once.
		  */
		 public static String getColorText(String sKey,String titleStr){
	        String colorStr=titleStr;
	 		Pattern   pFormulary   =  Pattern.compile(filterSpecialKey(sKey), Pattern.CASE_INSENSITIVE);
	 		Matcher   mFormulary   =  pFormulary.matcher(titleStr);
	 		while(mFormulary.find()){
	 			int start=0;
	 			String firstStr = mFormulary.group(start);
	 			firstStr=filterSpecialKey(firstStr);
	 			pFormulary = Pattern.compile(firstStr);
	 			mFormulary = pFormulary.matcher(titleStr);
	 			colorStr=mFormulary.replaceFirst("<font color=#13a7ff>"+firstStr+"</font>");
				break;
	 		}
	 		return colorStr;
		 }
		 /**
		  * Same as getColorText but with replaceAll on the case-sensitive recompiled pattern. Only
		  * occurrences spelled exactly like the first match get tagged: in "xABy ab" only "AB" is
		  * wrapped.
		  */
		 public static String getAllColorText(String sKey,String titleStr){
		        String colorStr=titleStr;
		 		Pattern   pFormulary   =  Pattern.compile(filterSpecialKey(sKey), Pattern.CASE_INSENSITIVE);
		 		Matcher   mFormulary   =  pFormulary.matcher(titleStr);
		 		while(mFormulary.find()){
		 			int start=0;
		 			String firstStr = mFormulary.group(start);
		 			firstStr=filterSpecialKey(firstStr);
		 			pFormulary = Pattern.compile(firstStr);
		 			mFormulary = pFormulary.matcher(titleStr);
		 			colorStr=mFormulary.replaceAll("<font color=#13a7ff>"+firstStr+"</font>");
					break;
		 		}
		 		return colorStr;
			 }
		  /**
		   * Backslash is handled first, so the backslashes added for the later characters are not
		   * doubled. Example: "a.b" becomes "a\.b", which a Pattern matches literally.
		   */
		  public static String filterSpecialKey(String str){
			  String[] specialKeys={"\\","$","(",")","*","+","[","]",".","?","^","{","}","|"};
		        for (int i=0;i<specialKeys.length;i++){
		        	 if (str.contains(specialKeys[i])){
		        		 str=str.replace(specialKeys[i], "\\"+specialKeys[i]);
		        	 }
		        }
		        return str;
		  }
		  
		  
		  /**
		   * The extension is the text after the last "." and is compared in lower case. With no
		   * ".", lastIndexOf gives -1, so the whole string is compared, and "png" alone counts. A
		   * name ending in "." has an empty extension and gives false.
		   */
		  public static boolean isPicture(String str){
			    if (TextUtils.isEmpty(str)){
			    	return false;
			    }
			 	String strPic=str.substring(str.lastIndexOf(".")+1,str.length());
			 	if (!TextUtils.isEmpty(strPic)){
			 		 String[] pictures={"jpg","png","bmp","dib","gif","jfif","jpe","jpeg","tif","tiff","ico"};
					 for(int i=0;i<pictures.length;i++){
					   if (pictures[i].equals(strPic.toLowerCase())){
						   return true;
					   }
					 }
			 	}
				 return false;
		  }
		  
		  /**
		   * Uses the same extension rule as isPicture, but accepts only "gif".
		   */
		  public static boolean isGifPicture(String str){
			  if (TextUtils.isEmpty(str)){
				   return false;
			   }
				String strPic=str.substring(str.lastIndexOf(".")+1,str.length());
				if (!TextUtils.isEmpty(strPic)){
					if("gif".equals(strPic.toLowerCase())){
						return true;
					}
				}
				return false;
		  }
		  
		  /**
		   * Sorts with a Chinese-locale Collator. First, each entry that starts with a CJK
		   * character gets its first pinyin letter and "&" put in front, so "张三" sorts as "z&张三"
		   * among Latin entries. After sorting, the two-character prefix is removed wherever "&"
		   * sits at index 1. Any empty entry makes the method return null.
		   */
		  @SuppressLint("DefaultLocale")
		public static List<String> mixtureSort(List<String> list) {
		       List<String> englishList = new ArrayList<String>();

		       for (int i = 0; i < list.size(); i++) {
		           String str = list.get(i);
		           if (str.length() == 0)
		               return null;
		          
		           String first = str.substring(0, 1);
		           if (first.matches("[\\u4e00-\\u9fa5]+")){
			            String fisrtChar= StringUitls.getAlphabet(str);
			            str=fisrtChar+"&"+str;
		           }
		           englishList.add(str);
		       }
		       Collections.sort(englishList,Collator.getInstance(Locale.CHINA));
		       List<String> resultList=new ArrayList<String>();
		       for(int j=0;j<englishList.size();j++){
		    	   String stringNew=englishList.get(j);
		    	   
		    	   if(stringNew.contains("&")){
		    		   if (stringNew.indexOf("&")==1){
		    			   stringNew=stringNew.substring(stringNew.indexOf("&")+1);
		    		   }
		    	   }
		    	   resultList.add(stringNew);  
		       }
		       return resultList;
		   }
		  
		  /**
		   * Returns the first letter of the first toneless, lowercase pinyin reading of the
		   * string's first character.
		   */
		  public static String getAlphabet(String str) {
		        String convert = null;
		        // 存放中文字母
		        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		        try {
		            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(
		                    str.charAt(0), format);
		            convert = pinyinArray[0];
		        } catch (BadHanyuPinyinOutputFormatCombination e) {
		            e.printStackTrace();
		        }
		        return convert.substring(0, 1);
		    }
		  
		    /**
		     * Writes data to a new file named tag_yyyy-MM-dd__HH-mm-ss.txt, but only when external
		     * storage is mounted. The folder is created if it is missing. Two calls with the same
		     * tag in the same second use the same name, and the second overwrites the first. Bytes
		     * use the platform default charset. Every exception is swallowed, so the caller cannot
		     * tell whether the write failed.
		     */
		    public static void saveLogFile(StringBuffer data, String tag) {
		      try {
		    	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss");
		    	   String filePath=Environment.getExternalStorageDirectory()+File.separator+"gocom";
		    	   long time=System.currentTimeMillis();
		          
		           String timestr = sdf.format(new Date());
		           String fileName = tag+"_"+timestr+".txt";
		          String state = Environment.getExternalStorageState();
		           if(state.equals(Environment.MEDIA_MOUNTED)){
		               File file =new File(filePath);
		                if(!file.exists()){
		                    file.mkdirs();
		                }
		                FileOutputStream outStream = null;
							outStream = new FileOutputStream(filePath +File.separator+ fileName);
			  	           outStream.write((data.toString()).getBytes());
			  	           outStream.close();
		                
		            }
		      } catch (Exception e) {
		      }
		    }
		    private static String TruncateUrlPage(String strURL){    
		        String strAllParam=null;    
		        String[] arrSplit=null;    
		           
		            strURL=strURL.trim().toLowerCase();    
		               
		            arrSplit=strURL.split("[?]");    
		            if(strURL.length()>1){    
		                 if(arrSplit.length>1){    
		                     for(int i=1;i<arrSplit.length;i++){    
		                   strAllParam=arrSplit[i];    
		                         }    
		                     }    
		                }    
		           
		            return strAllParam;    
		       }    
		           
		      /**
		       * Splits the query on "&" and then on "=". Empty pieces are skipped, a key with no
		       * value maps to "", and for a repeated key the last value wins. Example:
		       * "x?A=1&b&&c=" gives {a=1, b="", c=""}. For "a=1=2" only "1" is kept.
		       */
		      public static Map<String, String> urlSplit(String URL){
		           Map<String, String> mapRequest = new HashMap<String, String>();  

		               String[] arrSplit=null;  
		                  
		               String strUrlParam=TruncateUrlPage(URL);  
		               if(strUrlParam==null)  
		               {  
		                   return mapRequest;  
		               }  
		                  
		               //每个键值为一组                
		               arrSplit=strUrlParam.split("[&]");  
		               for (String strSplit : arrSplit)  
		               {  
		                   String[] arrSplitEqual=null;              
		                   arrSplitEqual= strSplit.split("[=]");  
		                     
		                   //解析出键值  
		                   if(arrSplitEqual.length>1)  
		                   {  
		                       //正确解析  
		                       mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);  
		                         
		                   }else {  
		                       if(!"".equals(arrSplitEqual[0])){  
		                           //只有参数没有值，值记为空串  
		                          mapRequest.put(arrSplitEqual[0], "");    
		                    }  
		                   }  
		               }  
		               return mapRequest;    
		        }   
		      
		      /**
		       * Joins the message, each stack frame and info with "\r". A null message shows up as
		       * "null" at the start. The file name adds the current millis, so calls within one
		       * second still get separate files. Every exception is swallowed.
		       */
		      public static void saveExceptionLogFile(Exception exp,String info) {
		       try {
		    	   String exception=exp.getMessage();
		    	   if (exp.getStackTrace().length>0){
		    		   for (int i=0;i<exp.getStackTrace().length;i++){
			    		   exception=exception+"\r"+exp.getStackTrace()[i];
		    		   }
		    	   }
		    	   if (!TextUtils.isEmpty(info)){
		    		   exception=exception+"\r"+info;
		    	   }
		    	   StringBuffer data=new StringBuffer().append(exception);
		    	
		    	   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd__HH-mm-ss");
		    	   String filePath=Environment.getExternalStorageDirectory()+File.separator+"gocom/recent";
		    	   long time=System.currentTimeMillis();
		          
		           String timestr = sdf.format(new Date());
		           String fileName = "filelog__"+timestr+"++"+time+".txt";
		          String state = Environment.getExternalStorageState();
		           if(state.equals(Environment.MEDIA_MOUNTED)){
		               File file =new File(filePath);
		                if(!file.exists()){
		                    file.mkdirs();
		                }
		                FileOutputStream outStream = null;
							outStream = new FileOutputStream(filePath +File.separator+ fileName);
			  	           outStream.write((data.toString()).getBytes());
			  	           outStream.close();
		                
		            }
		       } catch (Exception e) {
		       }
		    }
		      
		      /**
		       * Builds a conversation key and returns its MD5 from Encrypter. Type 1 sorts
		       * sessionId and the local user before lowercasing, so both ends of a one-to-one chat
		       * get the same "p_a_b" key. The sort is case-sensitive: sessionId "Bob" with local
		       * user "alice" gives "p_bob_alice". Type 2 uses "g_", types 12, 18 and 19 use "s_",
		       * and every other type, 8 included, uses "b_<localUser>_<sessionId>".
		       */
		      public static String getMd5String(int type,String sessionId){
		    	  String targetString = "";
		    	  List<String> words = new ArrayList<String>();
		  		  words.add(sessionId);
		  		  words.add(GCApplication.getLocalUser());
		  		  Collections.sort(words);
		  		  StringBuffer sb = new StringBuffer();
		  		  if (type== 1){
		  				sb.append("p_");
		  				sb.append(words.get(0).toLowerCase());
		  				sb.append("_");
		  				sb.append(words.get(1).toLowerCase());
		  				
		  		   }else if (type== 2){
		  			    sb.append("g_");
		  				sb.append(sessionId.toLowerCase());
		  				
		  		  }else if (type== 12 || 
		  				     type== 18 ||
		  				     type== 19){
		  				sb.append("s_");
		  				sb.append(sessionId.toLowerCase());
		  				
		  		  }else if (type== 8){
		  			 sb.append("b_");
			  		 sb.append(GCApplication.getLocalUser().toLowerCase());
			  		 sb.append("_");
			  		 sb.append(sessionId.toLowerCase());
		  		  }else{
		  			  sb.append("b_");
		  	  		  sb.append(GCApplication.getLocalUser().toLowerCase());
		  	  		  sb.append("_");
		  	  		  sb.append(sessionId.toLowerCase());
		  		  }
		  		
		  		targetString= sb.toString();
		  		return Encrypter.getMD5String(targetString);
		      }
		      
		      /**
		       * Only userId is lowercased. Example: "U1" and "D2" hash "u1_D2".
		       */
		      public static String getDepartMd5String(String userId,String departId){
		    	  return  Encrypter.getMD5String(new StringBuffer().append(userId.toLowerCase()).append( "_").
		    			 append(departId).toString());
		      }
		      
		      /**
		       * Empty unless syncTime is positive. An exception from DateUtils also leaves it
		       * empty.
		       */
		      public static String getSyncTipMessage(long syncTime){
		    	  String tipMsg="";
		    	  try {
		    		  if (syncTime>0){
		    			   tipMsg="聊天记录从"+DateUtils.timeStamp2Date(syncTime,"yyyy年MM月dd日")+"起至今都已同步";
		    		  }
					} catch (Exception e) {
						e.printStackTrace();
					}
                  return tipMsg;
		    	  
		     }
		      
		      /**
		       * The text starts with a comma, so it can be added to the end of another sentence.
		       * The empty and exception cases work as in getSyncTipMessage.
		       */
		      public static String getsearchSyncTipMessage(long syncTime){
			    	  String tipMsg="";
			    	  try {
			    		  if (syncTime>0){
			    			   tipMsg=",您可以搜索到("+DateUtils.timeStamp2Date(syncTime,"yyyy/MM/dd")+"到现在)的记录";
			    		  }
						} catch (Exception e) {
							e.printStackTrace();
						}
                    return tipMsg;
			    	  
			     }
		      
		      /**
		       * True when the text contains "{" and Gson parses it as Message.MFile without
		       * throwing. Gson ignores unknown fields, so any JSON object, such as {"x":1}, also
		       * passes.
		       */
		      public static boolean isMessageFileJson(String content){
		    	  if (!TextUtils.isEmpty(content)&&content.contains("{")){
		    		  try {
		    			   Gson gson = new Gson();
		    			   gson.fromJson(content,Message.MFile.class);
		    			   return true;
		    		  } catch (Exception e) {
		    			   e.toString();
		    			return false;
		    		  }
		    	  }
		    	  return false;
		      }
		      
 	         /**
 	          * B and KB use integer division, and MB keeps two decimals. Examples: 1023 gives
 	          * "1023B", 1536 gives "1KB", and 1572864 gives "1.50MB". Larger sizes are still shown
 	          * in MB.
 	          */
 	         public static String getFileSizeShow(long size){
		    	  if (size<1024){
		    		  return size+"B";
		    	  }else if (size/1024<1024){
		    		  return size/1024+"KB";
		    	  }else{
		    		  DecimalFormat df = new DecimalFormat("#.00");
		    		  return df.format(size / 1024 / 1024.0) + "MB";
		    	  }
		      }
		      
		      public static String getMeetingType(String meetingUrl){
		    	 String roomInfo= meetingUrl.replace("meeting://", "");
		    	 String[] roomValue=roomInfo.split("/");
		    	 if (roomValue.length>0){
		    		 return roomValue[0];
		    	 }
		    	 return null;
		      }
		      
	        /**
	         * Decodes the five entities, "&amp;" first, and then encodes all of them again. Raw
	         * and already-escaped input both come out escaped once. Example: "a&amp;b<c" gives
	         * "a&amp;b&lt;c".
	         */
	        public static String getTransferedUrl(String origin_url){
	        	if(!TextUtils.isEmpty(origin_url)){
	        		   origin_url = origin_url.replace("&amp;", "&").replace("&lt;", "<").
							replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'");
	        	       // 二次转译
	        		   origin_url = origin_url.replace("&", "&amp;").replace("<", "&lt;").
							replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	        	}
					
	        	return origin_url;
	        }
	        /**
	         * Only "&amp;" is decoded, in a single pass.
	         */
	        public static String getTransferedUrl02(String origin_url){
	        	if(!TextUtils.isEmpty(origin_url)){
	        		   origin_url = origin_url.replace("&amp;", "&");
	        	}
	        	return origin_url;
	        }

}
