/*
 * Abstract Smack packet base that keeps its XML attributes in a public helper, can tag the sender
 * as an Android mobile device, and reads the result attribute.
 */
package com.garbenor.gocom.improtocol;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.AttributeHelper;

public abstract class GoComPacket extends Packet{
	
    public final AttributeHelper mAttris = new AttributeHelper();
    
    public void addDeviceAttribute(){
    	mAttris.addAttribute("devicetype", "mobile");
    	mAttris.addAttribute("device", "android");
    }
    
    /**
     * The match is case-sensitive, and a missing result or any value other than ok or no makes
     * both checks false.
     */
    public boolean isResultAttrOk(){
    	return "ok".equals(mAttris.getAttributeValue("result"));
    }
    
    public boolean isResultAttrNo(){
    	return "no".equals(mAttris.getAttributeValue("result"));
    }
}
