/*
 * Represents a talks packet: its own attributes plus a list of TalkState entries, which addTalk
 * appends to and toXML writes out.
 */
package com.garbenor.gocom.improtocol;

import java.util.ArrayList;
import java.util.List;

public class Talk extends Msg{
	
	private List<TalkState> talk=new ArrayList<TalkState>();

	@Override
	public String toXML() {
		StringBuilder stringBuilder=new StringBuilder("<talks");
		stringBuilder.append(mAttris.toAttributeXml());
		// An empty list yields a self-closing <talks .../>; otherwise each entry becomes an <i>
		// child built from its stored attributes.
		if(talk.size()>0){
			stringBuilder.append(">");
			for(TalkState t:getTalk()){
				stringBuilder.append("<i")
				.append(t.mAttris.toAttributeXml())
				.append("/>");
			}
			stringBuilder.append("</talks>");
		}else{
			stringBuilder.append("/>");
		}
		return stringBuilder.toString();
	}
	
	public void addTalk(TalkState talkState){
		talk.add(talkState);
	}

	public List<TalkState> getTalk() {
		return talk;
	}
}
