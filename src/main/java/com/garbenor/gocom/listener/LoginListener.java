/*
 * Callback for a login's outcome: success gets a single string, failure gets no arguments.
 */
package com.garbenor.gocom.listener;

public interface LoginListener {
	
	void onLoginSuccess(String s);
	
	void onLoginFail();
}
