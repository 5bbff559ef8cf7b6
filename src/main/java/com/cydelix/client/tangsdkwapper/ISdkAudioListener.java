/*
 * Declares audio callbacks, each paired with a String constant whose value equals the method name,
 * so a callback can be named by key; names and user IDs arrive as single strings.
 */
package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.bean.CbAudioProperty;

public interface ISdkAudioListener {
	
	String onCbAudioPropertyChanged = "onCbAudioPropertyChanged";
	void onCbAudioPropertyChanged(CbAudioProperty prop);

	String onCbSpeakingNamesChanged = "onCbSpeakingNamesChanged";
	void onCbSpeakingNamesChanged(String names);

	String onCbSpeakingIdsChanged = "onCbSpeakingIdsChanged";
	void onCbSpeakingIdsChanged(String userIds);
}
