/*
 * A plain holder for one call participant: user id, gocom id, name, and string mute and mode
 * states, set through the constructor or setters.
 */
package com.garbenor.gocom.adapter;

public class UserAvatar{
    private String userId ;
    private String gocomId; 
    private String name;
    /**
     * VoiceAvatarAdapter greys this participant's avatar when the value equals "offline".
     */
    private String mute;
    private String mode;
	public UserAvatar(){
		
	}
	
	public UserAvatar(String userid,String gocomid,String nm){
		this.userId = userid;
		this.gocomId = gocomid;
		this.name = nm;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGocomId() {
		return gocomId;
	}

	public void setGocomId(String gocomId) {
		this.gocomId = gocomId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	public String getMute() {
		return mute;
	}

	public void setMute(String mute) {
		this.mute = mute;
	}
	
	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
    
    

}
