/*
 * Feeds a talks document with two i children through TalksPacketProvider, using a parser from
 * XmlPullParserFactory. The returned Talk is not inspected, and any exception is caught and
 * printed, so the method returns normally either way.
 */
package com.garbenor.gocom.improtocol;

import android.test.AndroidTestCase;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TalksPacketProviderTest extends AndroidTestCase{
	public void testparsePacket(){
		try {
			XmlPullParser mParser=XmlPullParserFactory.newInstance().newPullParser();
			
			mParser.setInput(new StringReader("<talks type=\"state\" guid=\"notalks-181a-4763-8ebc-d6e14cc78c7b\" result=\"ok\"><i guid=\"notalks-181a-4763-8ebc-d6e14cc78c7b\" media=\"\" state=\"none\" /><i guid=\"12345678\" media=\"\" state=\"none\" /></talks>"));
			TalksPacketProvider taProvider=new TalksPacketProvider();
			taProvider.parsePacket(mParser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
