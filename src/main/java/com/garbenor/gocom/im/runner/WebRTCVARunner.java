/*
 * Sends one WebRTC signalling message of the "va" kind to a peer over the IM connection. The event
 * carries the signal type, a local-video value, the sender id, the peer id and name, and a tag,
 * plus extra fields for "sdp" and "candidate" signals. Each call makes a fresh message id, fills
 * routing and bookkeeping attributes, attaches a sub-element chosen by type, and passes the
 * message to GCIMSystem.mConnection.sendVa.
 */
package com.garbenor.gocom.im.runner;

import android.text.TextUtils;

import com.garbenor.core.Event;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.activity.agora_media.WebRTCView;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCUserBaseInfoProvider;
import com.garbenor.gocom.im.IMEventRunner;
import com.garbenor.gocom.improtocol.Message;
import com.garbenor.gocom.improtocol.PlainDomStruct;
import com.garbenor.im.XMessage;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.StringUitls;

public class WebRTCVARunner extends IMEventRunner{

	@Override
	protected boolean onExecute(Event event) throws Exception {
		// Parameters 0 to 5 are read for every type; type must not be null, since it is compared
		// with equals below.
		String type = (String) event.getParamAtIndex(0);
		String localVideo = (String) event.getParamAtIndex(1);
		String localname = (String) event.getParamAtIndex(2);
		String to = (String) event.getParamAtIndex(3);
		String toname = (String) event.getParamAtIndex(4);
		String tag = (String) event.getParamAtIndex(5);
		
		// A null or empty peer name is filled in from the user-info provider, looked up by peer
		// id.
		if(TextUtils.isEmpty(toname)){
			toname = GCUserBaseInfoProvider.getInstance().loadUserName(to);
		}
		
		// The session id is derived from the peer id alone, so signals to the same peer share one
		// sid.
		String sid = StringUitls.getMd5String(1, to);
		// The new id is written both as the "tag" attribute and as "localid", while the caller's
		// tag parameter goes only into the sub-element.
		String localid = XMessage.buildMessageId();
		
		Message msg = new Message();
		// Request, accept/reject and close signals are also handed to
		// WebRTCView.createSendVaMessage before sending; sdp and candidate signals are not.
		if(type.equals("request")){//仅仅用于发起者发送创建request的消息时reason和sdp不需要带着
			WebRTCView.createSendVaMessage(type, localid, to, toname);
			msg.mAttris.addAttribute("to", to);
			msg.mAttris.addAttribute("toname", toname);
			msg.mAttris.addAttribute("from", localname);
			msg.mAttris.addAttribute("fromname", GCApplication.getLocalUserName());
			msg.mAttris.addAttribute("tag", localid);
		}else if(type.equals("response-accept") || type.equals("response-reject")){
			WebRTCView.createSendVaMessage(type, localid, to, toname);
			msg.mAttris.addAttribute("tag", localid);
			msg.mAttris.addAttribute("to", to);
			msg.mAttris.addAttribute("toname", toname);
			msg.mAttris.addAttribute("from", localname);
			msg.mAttris.addAttribute("fromname", GCApplication.getLocalUserName());
		}else if(type.equals("sdp")){

			msg.mAttris.addAttribute("tag", localid);
			msg.mAttris.addAttribute("to", to);
			msg.mAttris.addAttribute("toname", toname);
			msg.mAttris.addAttribute("from", localname);
			msg.mAttris.addAttribute("fromname", GCApplication.getLocalUserName());
		}else if(type.equals("candidate")){

			msg.mAttris.addAttribute("tag", localid);
			msg.mAttris.addAttribute("to", to);
			msg.mAttris.addAttribute("toname", toname);
			msg.mAttris.addAttribute("from", localname);
			msg.mAttris.addAttribute("fromname", GCApplication.getLocalUserName());
		}else if (type.equals("close")) {
			WebRTCView.createSendVaMessage(type, localid, to, toname);
			msg.mAttris.addAttribute("tag", localid);
			msg.mAttris.addAttribute("to", to);
			msg.mAttris.addAttribute("toname", toname);
			msg.mAttris.addAttribute("from", localname);
			msg.mAttris.addAttribute("fromname", GCApplication.getLocalUserName());
		}
		
		// These attributes are added for every type, so a type matched by no branch above still
		// goes out, only without to, from and tag.
		msg.mAttris.addAttribute("type", "p2p");
		msg.mAttris.addAttribute("sid", sid);
		msg.mAttris.addAttribute("resend", "0");
		msg.mAttris.addAttribute("msgtype", "va");
		msg.mAttris.addAttribute("receipt", "false");// 是否要求回执
		msg.mAttris.addAttribute("sendtime", String.valueOf(System.currentTimeMillis()));
		msg.mAttris.addAttribute("autoreply", "false");
		msg.mAttris.addAttribute("localid", localid);
		
		// For sdp, indexes 6 and 7 hold the sdp and ice servers; for candidate, indexes 6 to 8
		// hold label, id and candidate; other types use only the first six parameters.
		if(type.equals("sdp")){
			String sdp = (String) event.getParamAtIndex(6);
			String iceservers = (String) event.getParamAtIndex(7);
			msg.addSubElement(PlainDomStruct.buildVaSdpSubElement(type, localVideo, sdp, iceservers, tag));
		}else if(type.equals("candidate")){
			String label = (String) event.getParamAtIndex(6);
			String id = (String) event.getParamAtIndex(7);
			String candidate = (String) event.getParamAtIndex(8);
			msg.addSubElement(PlainDomStruct.buildVaCandidateSubElement(type, localVideo, label, id, candidate, tag));
		}else{
			msg.addSubElement(PlainDomStruct.buildVaSubElement(type, localVideo, tag));
		}
		LogUtil.e("zck_video_http", "type=====" +type+ "======tag====" + tag);
		GCIMSystem.mConnection.sendVa(msg);
		return true;
	}

}
