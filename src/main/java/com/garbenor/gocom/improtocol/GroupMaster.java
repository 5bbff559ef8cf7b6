/*
 * Collects the entries of one master element. The constructor reads parser events forward until
 * the closing master tag, wrapping the attributes of each p start tag in a Msg and keeping them in
 * document order.
 */
package com.garbenor.gocom.improtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.util.AttributeHelper;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GroupMaster {

    ArrayList<Msg> msgs = new ArrayList<Msg>();
    
    GroupMaster(XmlPullParser parser) throws XmlPullParserException, IOException{
    	boolean done = false;
    	
    	while(!done){
    		// The parser must already be inside master. Other start and end tags, and text, are
    		// skipped until the matching end tag arrives.
    		int eventType = parser.next();
    		if(eventType == XmlPullParser.START_TAG){
    			if (parser.getName().equals("p")) {
    				Msg msg = new Msg(parser);
    				msgs.add(msg);
                }
    		}else if(eventType == XmlPullParser.END_TAG){
    			if(parser.getName().equals("master")){
    				done = true;
    			}
    		}
    	}
    }
    
    /**
     * Read-only view over the same list, not a copy.
     */
    public List<Msg> getGroups(){
        return Collections.unmodifiableList(msgs);
    }
    
    /**
     * Inner non-static class, so each Msg holds a reference to its GroupMaster.
     */
    public class Msg{
    	
    	public final AttributeHelper mAttris = new AttributeHelper();
    	
    	Msg(XmlPullParser parser){
    		mAttris.parserAttribute(parser);
    	}
    }
}
