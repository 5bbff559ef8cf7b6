/*
 * Reads and writes the login settings through SharedPreferenceManager. Each read passes an
 * _encrypt key, a plain key (the port has none) and a default, which comes from AppConfig for the
 * server values. Writes go only to the _encrypt keys. The static mLogPwd carries the typed
 * password from set to the login, and the password type lives in the instance alone.
 */
package com.garbenor.gocom.im;

import android.content.Context;
import android.text.TextUtils;

import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.config.AppConfig;

/**
 * The login settings: the IM server's address, port and domain (by default those of the settings
 * file, AppConfig), the user and the saved password, all kept in the preferences.
 */
public class GoComIMConfig {

	/** the password typed for the next login; the login runner clears it once used */
	public static String mLogPwd = "";

	/** "md5" when the server takes the MD5 of the password, null when it takes it as typed */
	private String mPwdType;

	/**
	 * All four values must be present. A port of 0 counts as missing, but getPort has already
	 * fallen back to AppConfig's port by then.
	 */
	public boolean canLogin(Context context) {
		return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPwd())
				&& !TextUtils.isEmpty(getIP()) && getPort() > 0;
	}

	/** The user, password and server a login asks for. */
	public void set(String user, String pwd, String ip, int port) {
		setUserId(user);
		// mLogPwd is static, so it is shared by every instance of this class.
		mLogPwd = pwd;
		SharedPreferenceManager.putSPValue("pwd_encrypt", pwd);
		SharedPreferenceManager.putSPValue("ip_encrypt", ip);
		SharedPreferenceManager.putSPValue("port", port);
	}

	/** The server the network settings name. */
	public void set(String ip, int port, String domain) {
		SharedPreferenceManager.putSPValue("ip_encrypt", ip);
		SharedPreferenceManager.putSPValue("port", port);
		setDomain(domain);
	}

	public String getIP() {
		// The AppConfig login server is the default handed to the read, so a device with nothing
		// stored uses the settings file's server.
		return (String) SharedPreferenceManager.getSPValue("ip_encrypt", "ip", AppConfig.getLogin_server());
	}

	public int getPort() {
		// Port 0 means none stored, so AppConfig's port is parsed instead; for example "5222"
		// gives 5222. A non-numeric AppConfig port makes parseInt throw NumberFormatException.
		int port = (Integer) SharedPreferenceManager.getSPValue(null, "port", 0);
		if (port == 0 && !TextUtils.isEmpty(AppConfig.getLogin_port())) {
			port = Integer.parseInt(AppConfig.getLogin_port());
		}
		return port;
	}

	public String getDomain() {
		return (String) SharedPreferenceManager.getSPValue("domain_encrypt", "domain", AppConfig.getLogin_domain());
	}

	public void setDomain(String domain) {
		SharedPreferenceManager.putSPValue("domain_encrypt", domain);
	}

	/** The user's id; the server's login reply names it in full (account@domain). */
	public String getUsername() {
		return (String) SharedPreferenceManager.getSPValue("user_encrypt", "user", "");
	}

	public void setUserId(String userId) {
		SharedPreferenceManager.putSPValue("user_encrypt", userId);
	}

	public String getPwd() {
		// This is the stored password, unlike mLogPwd, which holds only the one typed for the next
		// login.
		return (String) SharedPreferenceManager.getSPValue("pwd_encrypt", "pwd", "");
	}

	/** Forgets the password, so the app asks for it again; the user stays. */
	public void clearPwd() {
		mLogPwd = "";
		// An empty stored password makes canLogin return false until set stores a new one.
		SharedPreferenceManager.putSPValue("pwd_encrypt", "");
	}

	public String getmPwdType() {
		return mPwdType;
	}

	/**
	 * Unlike the other settings, the type is kept in this object only, so it is lost with the
	 * object.
	 */
	public void setmPwdType(String pwdType) {
		mPwdType = pwdType;
	}

	public boolean getIsRegisterEnable() {
		// Only the exact string "true" enables registration; null, "TRUE" or "1" do not.
		return "true".equals(AppConfig.getUi_register());
	}
}
