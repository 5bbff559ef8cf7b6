/*
 * Holds javascript: URL snippets for a web page, plus string helpers that edit them. addOrgUser
 * fills the #data# placeholder of jsUsersByClick. addOASearchClickListner applies a map of regex
 * replacements to any text, and listToString joins list items.
 */
package com.garbenor.utils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSUtil {

	private final static String LOG_TAG = "gocomjs";
	/**
	 * Resets the click handler of the gocomsearch element so it calls window.orglistener.openOrg,
	 * then alerts the current value of gocomnextspr.
	 */
	public static String jsListenerOrgSearch = "javascript:(function(){document.getElementById(\"gocomsearch\").onclick=\"\";  document.getElementById(\"gocomsearch\").onclick=function(){window.orglistener.openOrg(this)}; var id = document.getElementById(\"gocomnextspr\").value; alert(id);})()";
	/**
	 * Wires the same handler, but first writes the #data# placeholder into gocomnextspr's value
	 * attribute.
	 */
	public static String jsUsersByClick = "javascript:(function(){document.getElementById(\"gocomnextspr\").setAttribute(\"readonly\",\"false\"); document.getElementById(\"gocomnextspr\").setAttribute(\"value\",\"#data#\"); document.getElementById(\"gocomsearch\").onclick=function(){window.orglistener.openOrg(this)};  var id = document.getElementById(\"gocomnextspr\").value; alert(id);})()";

	
	/**
	 * 按正则替换内容，键为正则，值为替换文本
	 * 
	 * @param content
	 * @param regexs
	 * @return 替换后的内容，regexs为空时返回null
	 */
	@SuppressWarnings("rawtypes")
	public final static String addOASearchClickListner(String content,
													Map<String,String> regexs) {

		if (regexs != null && regexs.size() > 0) {
			String key = "";
			String replacement = "";
			Pattern p;
			Matcher m;

			// Replacements run one after another in the key set's iteration order, so each pattern
			// sees the output of the earlier ones; a HashMap gives no fixed order.
			Iterator iter = regexs.keySet().iterator();
			while (iter.hasNext()) {

				key = (String) iter.next();
				replacement = regexs.get(key);
				
				p = Pattern.compile(key);
				m = p.matcher(content);
				content = m.replaceAll(replacement);
			}
			
		} else {
			content = null;
		}
		return content;
	}
	
	
	/**
	 * 添加用户选择的id
	 * @param userIds  userid 字符串
	 * @return
	 */
	public static String addOrgUser(String userIds){
		Pattern p;
		Matcher m;
		
		p = Pattern.compile("#data#");
		m = p.matcher(jsUsersByClick);
		// replaceAll reads $ and backslash in userIds as group references and escapes, so ids are
		// inserted literally only when they contain neither.
		return m.replaceAll(userIds);
	}
	
	public static String listToString(List<?> list, char separator) {  
        StringBuilder sb = new StringBuilder();  
        for (int i = 0; i < list.size(); i++) {  
            sb.append(list.get(i)).append(separator);  
        }  
        // Drops the trailing separator: [a, b] with ',' gives "a,b". An empty list gives
        // an empty string.
        return sb.length() == 0 ? "" : sb.toString().substring(0, sb.toString().length() - 1);  
    }  
}
