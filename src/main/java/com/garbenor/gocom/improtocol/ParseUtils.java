/*
 * Returns the text inside the element whose start tag the parser is on, dropping nested tags but
 * keeping their text.
 */
package com.garbenor.gocom.improtocol;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ParseUtils {

   public static String parseContent(XmlPullParser xmlParser) throws XmlPullParserException, IOException{
    	boolean done = false;
    	int depth = xmlParser.getDepth();
		String result = "";
    	while (!done) {
    		xmlParser.next();
    		// The end tag at the starting depth is the element's own close. So
    		// <body>a<b>c</b>d</body> yields "acd", and the parser is left on </body>.
    		if (xmlParser.getEventType() == XmlPullParser.END_TAG 
    				&& xmlParser.getDepth() == depth ) {
    			done = true;
    		} else {
    			String text = xmlParser.getText();
    			if (text != null) {
    				result += text;
    			}
    		}
    	}
    	return result;
    }

}
