/*
 * Extends the Smack XMPP connection with request methods for a custom protocol. Each method builds
 * a packet subclass such as Sys, Org, Grp, Biz, LiteApp, Msg or Sessions, fills its attribute set,
 * and either sends it without waiting or opens a PacketCollector, sends, waits up to a reply
 * timeout and reads the answer. The static block registers a provider for each custom element
 * name, once per class load. login stores the user id, HTTP and application-server addresses,
 * tokens and domain that getUser, sendMessage and the static getters read afterwards. Failures
 * surface in three ways depending on the method: a thrown XMPPException, a null or empty result,
 * or only a printed stack trace.
 */
package com.garbenor.gocom.improtocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.garbenor.base.utils.CommonUtils;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.VersionManager;
import com.garbenor.core.XApplication;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.config.AppConfig;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.GoComIMConfig;
import com.garbenor.gocom.im.RecentChat;
import com.garbenor.gocom.im.RecentChatManager;
import com.garbenor.gocom.utils.MessageUtils;
import com.garbenor.gocom.utils.SessionUtils;
import com.garbenor.gocom.utils.SharedPreferencesUtils;
import com.garbenor.im.XMessage;
import com.garbenor.utils.Encrypter;
import com.garbenor.utils.LogUtil;
import com.garbenor.utils.StringUitls;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.proxy.DirectSocketFactory;
import org.jivesoftware.smack.util.AttributeHelper;

/**
 * Only login, getVCard and the two getSrvars overloads synchronize on the instance, and
 * getHttpToken with setHttpToken on the class; other requests may run concurrently, each with its
 * own collector created and cancelled inside the call.
 */
public class GoComConnection extends XMPPConnection {

	/**
	 * Filters shared by many methods. A PacketTypeFilter matches every incoming packet of its
	 * class, so a collector built on one takes the first Sys, Sec or Org packet of any kind that
	 * arrives after it was created, not necessarily the answer to this request.
	 */
	private PacketTypeFilter mSysFilter = new PacketTypeFilter(Sys.class);
	private PacketTypeFilter mSecFilter = new PacketTypeFilter(Sec.class);
	private PacketTypeFilter mOrgFilter = new PacketTypeFilter(Org.class);
	/**
	 * Set by login from the reply's userid attribute; getUser falls back to the IM config user
	 * name while this is empty, so it is usable before login.
	 */
	private String mUser;
	/**
	 * Host for HTTP requests; login replaces it with the connected server's domain or IP when the
	 * reply says local.
	 */
	private String mHttpIp;
	private String mHttpPort;
	/**
	 * Only overwritten by login when the reply has a non-empty shttpport, so it keeps an earlier
	 * login's value or stays null otherwise.
	 */
	private String mHttpsPort;
	/**
	 * Application server host; a reply value of local is resolved to the connected server exactly
	 * as for the HTTP host.
	 */
	private String mAsIp;
	/**
	 * Parsed from asport with Integer.parseInt during login; 0 until a login succeeds.
	 */
	private int mAsPort;
	/**
	 * Display name and source from the last login reply, both also persisted to preferences by
	 * login.
	 */
	private String mTrueName;
	private String sourcrFrom;
	/**
	 * Opened in the constructor on the private preferences file named Gocom.
	 */
	private SharedPreferences sp;
	private final Context mContext;
	/**
	 * Static, so every connection instance shares one token; login overwrites it and getHttpToken
	 * refills it from stored preferences when empty.
	 */
	private static String httpToken;
	// 离线文件大小
	private static String offlineFileSize;

	/**
	 * Work-circle base URL including its scheme, built by login; null until a login succeeds.
	 */
	private static String blogIpPort;

	/**
	 * Shared formatter for message times: four-digit year, month, day, then 24-hour hours, minutes
	 * and seconds, in the device's default locale.
	 */
	public static SimpleDateFormat DF_MSGTIME;

	static {
		// Runs once when the class is loaded, before any connection exists. Each call ties one
		// element name to the provider instance that parses it; adding a new packet type means
		// adding its name and provider here.
		ProviderManager.getInstance().addPacketProvider("sys",
				new SysPacketProvider());
		ProviderManager.getInstance().addPacketProvider("org",
				new OrgPacketProvider());
		ProviderManager.getInstance().addPacketProvider("grp",
				new GrpPacketProvider());
		ProviderManager.getInstance().addPacketProvider("msg",
				new MsgPacketProvider());
		ProviderManager.getInstance().addPacketProvider("pkg",
				new PkgPacketProvider());
		ProviderManager.getInstance().addPacketProvider("adb",
				new AdbPacketProvider());
		ProviderManager.getInstance().addPacketProvider("whitelist",
				new WhitelistPacketProvider());
		ProviderManager.getInstance().addPacketProvider("post",
				new PostPacketProvider());
		ProviderManager.getInstance().addPacketProvider("news",
				new NewsPacketProvider());
		ProviderManager.getInstance().addPacketProvider("sysmsg",
				new SysmsgPacketProvider());
		ProviderManager.getInstance().addPacketProvider("mail",
				new MailPacketProvider());
		ProviderManager.getInstance().addPacketProvider("trs",
				new TrsPacketProvider());
		ProviderManager.getInstance().addPacketProvider("ack",
				new AckPacketProvider());
		ProviderManager.getInstance().addPacketProvider("talks",
				new TalksPacketProvider());
		ProviderManager.getInstance().addPacketProvider("va",
				new VAPacketProvider());
		ProviderManager.getInstance().addPacketProvider("sec",
				new SecPacketProvider());
		ProviderManager.getInstance().addPacketProvider("biz",
				new BizPacketProvider());
		ProviderManager.getInstance().addPacketProvider("blog",
				new BlogPacketProvider());
		ProviderManager.getInstance().addPacketProvider("liteapp",
				new LiteAppPacketProvider());
		ProviderManager.getInstance().addPacketProvider("session",
				new SessionPacketProvider());
		ProviderManager.getInstance().addPacketProvider("message",
				new MessagePacketProvider());
		// Assigned in the same static block so it is ready as soon as the class is loaded.
		DF_MSGTIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	}

	/**
	 * Host and port joined as host:port by setHttpAndPort; null until login runs, and public
	 * static so other classes read it directly.
	 */
	public static String httpAndPort;
	/**
	 * Returns the cached token, reloading it from stored preferences whenever the cache is empty.
	 * Because the stored default is an empty string, a device that never logged in repeats the
	 * preferences lookup on every call and keeps returning empty.
	 */
	public static synchronized String getHttpToken() {
		if (TextUtils.isEmpty(httpToken)) {
			httpToken = (String) SharedPreferenceManager.getSPValue("httptoken","", "");
		}
		return httpToken;
	}

	/**
	 * Replaces the shared token for all instances; login calls it with the reply's httptoken,
	 * which may be null.
	 */
	public static synchronized void setHttpToken(String httpToken) {
		GoComConnection.httpToken = httpToken;
	}

	/**
	 * Only keeps the context and opens preferences; the socket connection and login are done
	 * through separate calls by whoever creates the instance.
	 */
	public GoComConnection(ConnectionConfiguration config, Context context) {
		super(config);
		mContext = context;
		sp = XApplication.getApplication().getSharedPreferences("Gocom", Context.MODE_PRIVATE);
		// log输出
		if ("releaseStatus" == null
				|| !"releaseStatus".equals("releaseStatus")) {
			logger = Logger.getLogger("SMACK");
			logger.setLevel(Level.ALL);
		}
	
	}

	/**
	 * Sets the inherited static logger to the SMACK logger at full detail and adds a handler that
	 * writes each record's message through LogUtil.saveLog, but only while
	 * GCApplication.isOpenTestModel is true at the moment the record is published.
	 * java.util.logging returns the same named logger each time, so every call adds one more
	 * handler and a record is then saved once per call made.
	 */
	public static void openSmackLog() {

		logger = Logger.getLogger("SMACK");
		logger.setLevel(Level.ALL);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (GCApplication.isOpenTestModel) {
					LogUtil.saveLog(record.getMessage());
				}
			}

			// Nothing is buffered by this handler, so close and flush have no work.
			@Override
			public void close() {
			}

			@Override
			public void flush() {
			}
		});

	}

	/**
	 * Clears only the inherited reference; the named SMACK logger and its handlers stay registered
	 * in java.util.logging, so a later openSmackLog adds a further handler to the same logger.
	 */
	public static void closeSmackLog() {
		logger = null;
	}

	/**
	 * First handshake step: sends a challenge with protocol version 1.0.0 and the device
	 * attributes, then returns the server's Sys answer after checkResult has rejected a missing or
	 * "no" reply.
	 */
	public Sys challenge() throws XMPPException {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "challenge");
		sys.mAttris.addAttribute("cpversion", "1.0.0");
		sys.addDeviceAttribute();
		// The collector is created before sendPacket so a reply that arrives immediately is still
		// captured; creating it after sending could miss a fast answer and wait out the full
		// timeout.
		PacketCollector collector = createPacketCollector(mSysFilter);
		try {
			sendPacket(sys);
			Sys receiveSys = (Sys) collector
					.nextResult(SmackConfiguration.getPacketReplyTimeout());
			// Throws XMPPException with "No response from the server." on timeout, or with the
			// reply's reason on a "no" result.
			checkResult(receiveSys);
			return receiveSys;
		} finally {
			// Cancelling in finally unregisters the collector on every path, including exceptions;
			// without it the connection would keep feeding Sys packets into an abandoned queue.
			collector.cancel();
		}
	}

	/**
	 * 
	 * @param key
	 *            aes加密的key
	 * @param iv
	 *            aes加密的iv
	 * @return
	 * @throws XMPPException
	 */
	public Sec challengeRSA(String key, String iv) throws XMPPException {
		// Sends the caller's AES key and iv in a Sec packet and returns the reply with its own key
		// and iv copied into fields.
		Sec sec = new Sec();
		sec.mAttris.addAttribute("key", key);
		sec.mAttris.addAttribute("iv", iv);
		PacketCollector collector = createPacketCollector(mSecFilter);
		try {
			sendPacket(sec);
			Sec secResult = (Sec) collector
					.nextResult(SmackConfiguration.getPacketReplyTimeout());
			checkResult(secResult);

			// Copies the reply's key and iv attributes onto the packet's fields so callers can use
			// the setters' counterparts; a reply lacking either attribute yields a null field.
			secResult.setKey(secResult.mAttris.getAttributeValue("key"));
			secResult.setIv(secResult.mAttris.getAttributeValue("iv"));

			return secResult;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			collector.cancel();
		}
	}

	/**
	 * Asks for the server description with the device attributes attached; returns the Sys reply
	 * only when isResultAttrOk holds.
	 */
	public Sys getGoComServer() throws XMPPException {
		Sys s = new Sys();
		s.mAttris.addAttribute("type", "getgocomserver");

		s.addDeviceAttribute();

		PacketCollector c = createPacketCollector(mSysFilter);

		try {
			sendPacket(s);

			Sys xsys = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(xsys);

			// checkResult already threw for a missing or "no" reply; any other non-ok result gives
			// null here instead of an exception.
			return xsys.isResultAttrOk() ? xsys : null;
		} finally {

			c.cancel();
		}
	}

	/**
	 * Registers a push channel id for the local user, with the brand attribute fixed in code.
	 * Fire-and-forget: no reply is awaited and send errors are only printed.
	 */
	public void sendBaiduChannelId(String channelId) {
		Sys s = new Sys();
		s.mAttris.addAttribute("type", "pushtoken");
		s.mAttris.addAttribute("userid", GCApplication.getLocalUser());
		s.mAttris.addAttribute("brand", "baidu");
		s.mAttris.addAttribute("baidutoken", channelId);
		try {
			sendPacket(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same pushtoken request as above, but the brand comes from CommonUtils.getPhoneBrand and the
	 * token travels in the otherpushtoken attribute.
	 */
	public void sendMobileToken(String otherpushtoken) {
		Sys s = new Sys();
		s.mAttris.addAttribute("type", "pushtoken");
		s.mAttris.addAttribute("userid", GCApplication.getLocalUser());
		s.mAttris.addAttribute("brand", CommonUtils.getPhoneBrand());
		s.mAttris.addAttribute("otherpushtoken", otherpushtoken);
		try {
			sendPacket(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces Smack's login with a custom Sys exchange. On success it persists tokens, server
	 * addresses, WebRTC relay settings, domain and user details, updates the IM config, and fires
	 * refreshDomain. On failure it throws XMPPException and none of these values change.
	 * Synchronized so two logins on the same connection cannot interleave their writes.
	 */
	@Override
	public synchronized void login(String username, String password, String resource) throws XMPPException {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "login");
		// GCApplication.loginType is read here and reset to 0 at the end of a successful login, so
		// a caller must set it before each call that needs a non-zero type.
		sys.mAttris.addAttribute("logintype", String.valueOf(GCApplication.loginType));
		sys.mAttris.addAttribute("loginname", username);
		sys.mAttris.addAttribute("password", password);
		sys.mAttris.addAttribute("deviceid", GCApplication.getInstance().getDeviceid());
		sys.mAttris.addAttribute("clientversion", VersionManager.getVersionManager().getNow_version());
		sys.mAttris.addAttribute("pushtoken", "");
		sys.addDeviceAttribute();
		sys.mAttris.addAttribute("model", Build.MODEL);
		sys.mAttris.addAttribute("version", Build.VERSION.RELEASE);
		sys.mAttris.addAttribute("brand", CommonUtils.getPhoneBrand());

		// 密码为空时，使用保存的accesstoken登录
		if (TextUtils.isEmpty(password)) {
			String accesstoken = (String) SharedPreferenceManager.getSPValue("accesstoken", "", "");
			sys.mAttris.addAttribute("accesstoken", accesstoken);
		} else {
			sys.mAttris.addAttribute("accesstoken", "");
		}

		// Collector registered before sending so an immediate answer is caught.
		PacketCollector pc = createPacketCollector(mSysFilter);
		try {
			sendPacket(sys);
			Sys s = (Sys) pc.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			// A timeout gives a null reply and is reported as "No response from the server.", the
			// same text checkResult uses.
			if (s == null) {
				throw new XMPPException("No response from the server.");
			} else if (!s.isResultAttrOk()) {
				// The reason may be absent; then the exception carries a null message. A non-empty
				// reason is prefixed with StringUitls.splitString, so reason R is thrown as
				// splitString followed by R.
				String reason = s.mAttris.getAttributeValue("reason");
				LogUtil.e("zck_login", "login_error:" + reason);
				if (!TextUtils.isEmpty(reason)) {

					reason = StringUitls.splitString + reason;
				}
				throw new XMPPException(reason);
			} else {
				
				// Everything below runs only after an ok reply, so a failed login leaves all
				// previously stored addresses and tokens as they were.
				GCApplication.isLogout=false;

				GoComIMConfig config = GCApplication.getGoComIMConfig();
				// DirectSocketFactory.mapIp maps the configured server IP to a host name when one
				// is registered; otherwise the raw IP is used. This value replaces local in httpip
				// and asip below.
				String domain = DirectSocketFactory.mapIp.get(config.getIP());
				if (TextUtils.isEmpty(domain)) {

					domain = config.getIP();
				}
				String accesstoken = s.mAttris.getAttributeValue("accesstoken");
				String refreshtoken = s.mAttris.getAttributeValue("refreshtoken");
				String httptoken = s.mAttris.getAttributeValue("httptoken");
				// The three tokens are persisted; httptoken is additionally cached in the static
				// field through setHttpToken further down.
				SharedPreferenceManager.putSPValue("accesstoken", accesstoken);
				SharedPreferenceManager.putSPValue("refreshtoken", refreshtoken);
				SharedPreferenceManager.putSPValue("httptoken", httptoken);

				// httpip 为 local 时使用当前连接的服务器地址
				String httpIp = s.mAttris.getAttributeValue("httpip");
				if ("local".equals(httpIp)) {
					mHttpIp = domain;
				} else {
					mHttpIp = httpIp;
				}
				mHttpPort = s.mAttris.getAttributeValue("httpport");
				// Keeps host:port in the public static httpAndPort; for example host h and port 80
				// give h:80.
				setHttpAndPort(mHttpIp, mHttpPort);
				// the application server's pages, "local" as for httpip
				String asIp = s.mAttris.getAttributeValue("asip");
				// Same rule as httpip: the literal local means the connected server, anything else
				// is taken as given.
				mAsIp = "local".equals(asIp) ? domain : asIp;
				// asport must be a decimal integer string; otherwise Integer.parseInt throws
				// NumberFormatException out of login after the tokens and HTTP address above were
				// already stored.
				mAsPort = Integer.parseInt(s.mAttris.getAttributeValue("asport"));
				// Persists the same host:port text that setHttpAndPort keeps in memory.
				SharedPreferenceManager.putSPValue("httpAndPort_encrypt", mHttpIp+":"+mHttpPort);
				mTrueName = s.mAttris.getAttributeValue("truename");
				sourcrFrom = s.mAttris.getAttributeValue("sourcefrom");
				SharedPreferenceManager.putSPValue("truename_encrypt", mTrueName);
				// The reply is expected to carry sourcefrom, since toLowerCase is called on it
				// directly; the stored copy is lower-cased while the field keeps the original
				// case.
				SharedPreferenceManager.putSPValue("sourcefrom_encrypt", sourcrFrom.toLowerCase());
				// This userid becomes the value getUser returns for the rest of the connection's
				// life.
				mUser = s.mAttris.getAttributeValue("userid");
				// 网络电话
				SharedPreferenceManager.putSPValue("webrtc_stunip",
						s.mAttris.getAttributeValue("stunip"));
				SharedPreferenceManager.putSPValue("webrtc_stunport",
						s.mAttris.getAttributeValue("stunport"));
				SharedPreferenceManager.putSPValue("webrtc_turnip",
						s.mAttris.getAttributeValue("turnip"));
				SharedPreferenceManager.putSPValue("webrtc_turnport",
						s.mAttris.getAttributeValue("turnport"));
				SharedPreferenceManager.putSPValue("webrtc_turnuser",
						s.mAttris.getAttributeValue("turnuser"));
				SharedPreferenceManager.putSPValue("webrtc_turnpswd",
						s.mAttris.getAttributeValue("turnpswd"));
				// 判断 是否开启https
				String temp = s.mAttris.getAttributeValue("shttpport");
				// An empty or missing shttpport keeps the previous HTTPS port rather than clearing
				// it.
				if (!TextUtils.isEmpty(temp)) {
					mHttpsPort = temp;
				}

				String ssl = s.mAttris.getAttributeValue("sslused");
				// Uses whatever mHttpsPort holds now; for host h and port 443 this is h:443, and
				// with no port ever received it ends in the text null.
				String ipandport = mHttpIp + ":" + mHttpsPort;
				// 工作圈请求地址
				if ("true".equals(ssl)) {

					// Only sslused equal to exactly "true" selects https with the sworkworld
					// attribute; any other value, including a missing one, selects http with
					// workworld.
					blogIpPort = "https://"
							+ s.mAttris.getAttributeValue("sworkworld");
				} else {
					blogIpPort = "http://"
							+ s.mAttris.getAttributeValue("workworld");
				}

				 // The value is assigned here and passed again to the setter, which writes the
				 // same static field; an absent attribute leaves it null and getOfflineFileSize
				 // then reports 100.
				 offlineFileSize=s.mAttris.getAttributeValue("offlinefilesize");
				setOfflineFileSize(offlineFileSize);
				// Stores the raw sslused text, which may be null when the server omits it.
				SharedPreferenceManager.putSPValue("isSSlUsed", ssl);
				SharedPreferenceManager.putSPValue("ipandhttps", ipandport);

				// 保存httptoken
				setHttpToken(s.mAttris.getAttributeValue("httptoken"));


				// 保存是否开通工作台应用。
				String workPlace = s.mAttris.getAttributeValue("workplace");
				SharedPreferenceManager.putSPValue("is_workpalce_opened",workPlace);

				// 收到domain后，通知imConfig更新domain
				String d = s.mAttris.getAttributeValue("domain");
				if (!TextUtils.isEmpty(d)) {
					config.setDomain(d);
				}

				// 收到userId后更新imConfig
				String userId = s.mAttris.getAttributeValue("userid");
				if (!TextUtils.isEmpty(userId)) {
					config.setUserId(userId);
					//通知Domain改变
					AndroidEventManager.getInstance().pushEvent(EventCode.refreshDomain, config.getUsername(), config.getPwd(),config.getIP(), config.getPort());
				}

				 String domainName=s.mAttris.getAttributeValue("domainname"); //本地域
				 String domaindeptId= s.mAttris.getAttributeValue("domaindeptid"); //企业本地域ID
				s.mAttris.getAttributeValue("deviceid");
				// 保存域、登录类型和用户类型
				String loginType = s.mAttris.getAttributeValue("logintype");
				String userType = s.mAttris.getAttributeValue("usertype");
				// Unlike the config updates above, these preference writes run even when the
				// domain, domain name or domain id attributes are missing, so stale values are
				// replaced by null.
				SharedPreferencesUtils.getInstance().setDoMain(d);
				SharedPreferencesUtils.getInstance().setDoMainName(domainName);
				SharedPreferencesUtils.getInstance().setDoMainId(domaindeptId);
				// A missing or empty usertype is stored as "0".
				SharedPreferencesUtils.getInstance().setUserType(TextUtils.isEmpty(userType) ? "0" : userType);
				if (!TextUtils.isEmpty(loginType)) {
					// The login type is persisted only when present and must then be an integer
					// string, or parseInt throws before the remaining lines run.
					SharedPreferenceManager.putSPValue("login_type",Integer.parseInt(loginType));
					SharedPreferencesUtils.getInstance().setLoginType(loginType);
				}
				// Resets the shared login type once it has been sent, so the next login sends 0
				// unless the caller sets it again.
				GCApplication.loginType = 0;
			}
		} finally {

			pc.cancel();
		}
	}

	// 登出
	public void loginOut() {
		// Sends a logout notice for getUser's id without waiting for a reply; the socket stays
		// open and send errors are only printed.
		Sys s = new Sys();
		s.mAttris.addAttribute("type", "logout");
		s.mAttris.addAttribute("username", getUser());
		try {
			sendPacket(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 设置离线文件大小
	public static void setOfflineFileSize(String offlineFileSize) {
		// Writes the shared static value; login calls this, and other code may override it until
		// the next login.
		GoComConnection.offlineFileSize = offlineFileSize;
	}

	/**
	 * Returns the size from the last login, or "100" when none was received or it was empty; a
	 * login carrying offlinefilesize 50 makes this return "50".
	 */
	public static String getOfflineFileSize() {
		if (!TextUtils.isEmpty(offlineFileSize)) {

			return offlineFileSize;
		}
		return "100";
	}

	/**
	 * Central reply check used by most request methods: a null reply, meaning timeout, throws "No
	 * response from the server."; a "no" result throws with the reply's reason attribute as
	 * message. Every other result, including one without a result attribute, passes.
	 */
	protected void checkResult(GoComPacket result) throws XMPPException {
		if (result == null) {
			throw new XMPPException("No response from the server.");
		} else if (result.isResultAttrNo()) {
			throw new XMPPException(
					result.mAttris.getAttributeValue("reason"));
		}
	}

	/**
	 * Returns Smack's global packet reply timeout in milliseconds; methods that read
	 * SmackConfiguration directly get the same value.
	 */
	protected long getReplayTimeOut() {
		return SmackConfiguration.getPacketReplyTimeout();
	}

	/***
	 * 存储Http服务器的地址和端口
	 */
	public static void setHttpAndPort(String ip, String port) {
		// Plain concatenation: host h with port 80 gives h:80, and a null port gives h:null.
		httpAndPort = ip + ":" + port;
	}

	/**
	 * Lazily falls back to the IM config's user name while login has not provided a userid; once
	 * login sets one it is returned unchanged.
	 */
	@Override
	public String getUser() {
		if (TextUtils.isEmpty(mUser)) {
			mUser = GCApplication.getGoComIMConfig().getUsername();
		}
		return mUser;
	}

	public String getHttpIp() {
		return mHttpIp;
	}

	public String getHttpPort() {
		return mHttpPort;
	}

	public String getHttpsPort() {
		return mHttpsPort;
	}

	public String getAsIp() {
		return mAsIp;
	}

	/**
	 * Static, so it returns the URL from the last successful login on any connection, or null
	 * before that.
	 */
	public static String getBlogIpPort() {
		return blogIpPort;
	}

	public int getAsPort() {
		return mAsPort;
	}

	/**
	 * 获取部门成员
	 * 
	 * @param id
	 * @param domain
	 * @return
	 * @throws XMPPException
	 */
	public List<Departmember> getDepartmembers(String id, String domain) throws XMPPException {
		Org org = new Org();
		org.mAttris.addAttribute("type", "departmembers");
		org.mAttris.addAttribute("parentid", id);
		// A null domain leaves the attribute out entirely rather than sending an empty one.
		if (domain != null) {
			org.mAttris.addAttribute("domain", domain);
		}
		PacketCollector collector = createPacketCollector(mOrgFilter);
		try {
			sendPacket(org);
			// Waits on the shared Org filter, so any Org packet arriving first is taken as the
			// answer.
			Org result = (Org) collector.nextResult(getReplayTimeOut());
			if (result.isResultAttrOk()) {
				return result.getDepartMembers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		// Reached on a non-ok result, a timeout or any exception, since all are caught above;
		// callers cannot tell these apart from a department with no members.
		return Collections.emptyList();
	}

	/**
	 * 查看白名单
	 * 
	 * @param uid
	 * @return
	 * @throws XMPPException
	 */
	public Boolean checkWhitelist(String uid) throws XMPPException {
		// Asks whether uid is on the local user's whitelist. A missing reply and a missing or
		// non-"true" inlist both give false, because Boolean.parseBoolean returns true only for
		// "true" in any letter case.
		Whitelist w = new Whitelist();
		w.mAttris.addAttribute("type", "checkwhitelist");
		w.mAttris.addAttribute("myid", GCApplication.getLocalUser());
		w.mAttris.addAttribute("uid", uid);
		// A new class filter per call; it still accepts any Whitelist packet that arrives first.
		PacketCollector collector = createPacketCollector(new PacketTypeFilter(
				Whitelist.class));
		try {
			sendPacket(w);

			Whitelist white = (Whitelist) collector
					.nextResult(getReplayTimeOut());
			Boolean inlist = false;
			if (white != null) {
				inlist = Boolean.parseBoolean(white.mAttris
						.getAttributeValue("inlist"));
			}
			return inlist;
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 查看白名单
	 * 
	 * @param uid
	 * @return [ inlist, isError ]
	 * @throws XMPPException
	 */
	public boolean[] checkWhitelistForRight(String uid) throws XMPPException {
		// Returns {inlist, isError} so callers can separate a real "not listed" from a failed
		// request.
		Whitelist w = new Whitelist();
		w.mAttris.addAttribute("type", "checkwhitelist");
		w.mAttris.addAttribute("myid", GCApplication.getLocalUser());
		w.mAttris.addAttribute("uid", uid);
		PacketCollector collector = createPacketCollector(new PacketTypeFilter(
				Whitelist.class));
		// Starts as true so a reply without inlist counts as listed; only a missing reply or an
		// exception sets isError. A timeout returns {true, true}, and a reply with inlist false
		// returns {false, false}.
		boolean inlist = true;
		boolean isError = false;
		try {
			sendPacket(w);

			Whitelist white = (Whitelist) collector
					.nextResult(getReplayTimeOut());

			if (white != null) {
				if ((white.mAttris.getAttributeValue("inlist")) != null) {
					inlist = Boolean.parseBoolean(white.mAttris
							.getAttributeValue("inlist"));
				}
			} else {
				isError = true;
			}

		} catch (Exception ex) {
			// 请求失败
			isError = true;
		} finally {
			collector.cancel();
		}

		return new boolean[] { inlist, isError };
	}

	/**
	 * 请求白名单
	 * 
	 * @param uid
	 * @param memo
	 * @throws XMPPException
	 */
	public void requestWhitelist(String uid, String memo) throws XMPPException {
		// Sends a whitelist request from the local user to uid with the memo text and fails
		// through checkResult on a missing or "no" reply.
		Whitelist w = new Whitelist();
		w.mAttris.addAttribute("type", "whitelistrequest");
		w.mAttris.addAttribute("fromid", GCApplication.getLocalUser());
		w.mAttris.addAttribute("toid", uid);
		w.mAttris.addAttribute("memo", memo);

		PacketCollector collector = createPacketCollector(new PacketTypeFilter(
				Whitelist.class));
		try {
			sendPacket(w);

			Whitelist white = (Whitelist) collector
					.nextResult(getReplayTimeOut());

			checkResult(white);
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 同意添加白名单
	 * 
	 * @param guid
	 * @throws XMPPException
	 */
	public void WhitelistApprove(String guid) throws XMPPException {
		// Approves the request that guid sent to the local user; a missing or "no" reply throws
		// through checkResult.
		Whitelist w = new Whitelist();
		w.mAttris.addAttribute("type", "whitelistapprove");
		w.mAttris.addAttribute("fromid", guid);
		w.mAttris.addAttribute("toid", GCApplication.getLocalUser());
		sendPacket(w);

		PacketCollector collector = createPacketCollector(new PacketTypeFilter(
				Whitelist.class));
		try {
			sendPacket(w);

			Whitelist white = (Whitelist) collector
					.nextResult(getReplayTimeOut());
			checkResult(white);
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 获取域
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public List<Departmember> getDomains() throws XMPPException {
		// Lists the domains visible to the local user; checkResult throws on a missing or "no"
		// reply, and any other non-ok result yields an empty list.
		Org org = new Org();
		org.mAttris.addAttribute("type", "getdomains");
		org.mAttris.addAttribute("uid", GCApplication.getLocalUser());

		PacketCollector collector = createPacketCollector(mOrgFilter);
		try {
			sendPacket(org);
			Org result = (Org) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			if (result.isResultAttrOk()) {
				return result.getDepartMembers();
			}
		} finally {
			collector.cancel();
		}
		return Collections.emptyList();
	}

	/**
	 * 获取用户群，包括单个用户的群
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public List<Group> getGroups() throws XMPPException {
		// Fetches the local user's groups and returns the parsed list; a missing or "no" reply
		// throws through checkResult.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getmygroups");
		grp.mAttris.addAttribute("userid", getUser());

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "getmygroups"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.getGroups();
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 获取群成员
	 * 
	 * @param guid
	 * @param index
	 *            群成员的起始index
	 * @param count
	 *            每次获取的群成员个数
	 * @param ifIndely
	 *            为true时不分页，不传index和count
	 * @return
	 * @throws XMPPException
	 */
	public Grp getGroupMembersByIndex(String guid, int index, int count,
			boolean ifIndely) throws XMPPException {
		// Fetches members of group guid. With ifIndely false the request pages by index and count,
		// for example index 0 and count 50 asks for the first fifty; with true both are omitted
		// and the server decides.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getmembers");
		grp.mAttris.addAttribute("guid", guid);

		if (!ifIndely) {
			grp.mAttris.addAttribute("index", String.valueOf(index));
			grp.mAttris.addAttribute("count", String.valueOf(count));
		}

		// The filter is built from a copy of the request's own attributes, so only a reply
		// carrying the same type, guid and, when paging, index and count is collected; that keeps
		// concurrent page requests apart.
		AttributeHelper  a = new AttributeHelper();
		a.addAttributesByAttrs(grp.mAttris);
		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Grp.class, a));
		try {
			sendPacket(grp);
			// 超时时间为10秒
			Grp result = (Grp) c.nextResult(10000L);
			checkResult(result);
			return result;
		} finally {
			c.cancel();
		}
	}

	/**
	 * 设置群主，或群管理员
	 * 
	 * @param users
	 * @param guid
	 * @throws XMPPException
	 */
	public void setGrpManager(List<User> users, String guid)
			throws XMPPException {
		// Sends the managers in users for group guid; the manager list is added to the packet
		// before the type and guid attributes, and the reply filter copies only those attributes.
		Grp grp = new Grp();
		grp.addGrpManagers(users);
		grp.mAttris.addAttribute("type", "updatemanager");
		grp.mAttris.addAttribute("guid", guid);

		AttributeHelper  a = new AttributeHelper();
		a.addAttributesByAttrs(grp.mAttris);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, a));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 获取群详细信息
	 * 
	 * @param guid
	 * @return
	 * @throws XMPPException
	 */
	public Group getGroupInfo(String guid) throws XMPPException {
		// Returns null rather than throwing when the reply is missing or says "no"; otherwise the
		// Group is built from the reply's full attribute set.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getgrpinfo");
		grp.mAttris.addAttribute("guid", guid);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "getgrpinfo"));
		Group group = null;
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			if (result != null && result.mAttris != null
					&& !"no".equals(result.mAttris.getAttributeValue("result"))) {
				group = new Group(result.mAttris);
			}
		} finally {
			collector.cancel();
		}
		return group;
	}

	/**
	 * 搜索分组成员
	 * 
	 * @param key
	 * @return
	 * @throws XMPPException
	 */
	public List<Departmember> searchDepartmembers(String key) throws XMPPException {
		Org org = new Org();
		org.mAttris.addAttribute("type", "search");
		org.mAttris.addAttribute("key", key);
		// Limits the search to the local user's domain as returned by getDomain, the part of the
		// local id after the @ sign.
		org.mAttris.addAttribute("domain", getDomain());
		PacketCollector collector = createPacketCollector(new OrgTypePacketFilter(
				"search"));
		try {
			sendPacket(org);
			Org result = (Org) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.getDepartMembers();
		} finally {
			collector.cancel();
		}
	}

	/** 更新用户信息 */
	public void setVCard(GoComVCard c) throws XMPPException {
		// Sends the editable profile fields from the card under the local user's uid and throws
		// through checkResult on a missing or "no" reply.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "updateuser");
		sys.mAttris.addAttribute("sign", c.mSign);
		// The card's mFaxNumber is sent as bp while mFaxNum is sent as faxnumber below.
		sys.mAttris.addAttribute("bp", c.mFaxNumber);
		sys.mAttris.addAttribute("birthday", c.birthday);
		// sex and zip are fixed values here, not taken from the card; the card's gender is sent
		// separately.
		sys.mAttris.addAttribute("sex", "男");
		sys.mAttris.addAttribute("faxnumber", c.mFaxNum);
		sys.mAttris.addAttribute("officepos", c.mWorkCell);
		sys.mAttris.addAttribute("zip", "10076");
		sys.mAttris.addAttribute("uid", getUser());
		sys.mAttris.addAttribute("duty", c.mDuty);
		sys.mAttris.addAttribute("mobile", c.mMobile);
		sys.mAttris.addAttribute("email", c.mEmail);
		sys.mAttris.addAttribute("gender", c.mGender);
		sys.mAttris.addAttribute("needapprove", c.mNeedapprove);
		sys.mAttris.addAttribute("isopen", c.mIsopen);
		sys.mAttris.addAttribute("cansearch", c.mCansearch);

		PacketCollector collector = createPacketCollector(new SysTypePacketFilter(
				"updateuser"));
		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(result);
		} finally {
			collector.cancel();
		}
	}

	/** 获取用户信息 */
	public synchronized GoComVCard getVCard(String uid) throws XMPPException {

		// Normalizes uid with reverseEscapeStr and then replaceStr before it goes into the
		// request, so callers may pass an escaped id.
		uid = StringUitls.replaceStr(StringUitls.reverseEscapeStr(uid));

		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getuserinfo");
		sys.mAttris.addAttribute("uid", uid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Sys.class, "getuserinfo"));
		try {
			sendPacket(sys);
			Sys s = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(s);
			// The parsed card comes from the reply packet; the call is synchronized on the
			// connection, so concurrent profile lookups run one at a time.
			return s.getVcard();
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 设置签名
	 * 
	 * @param sign
	 * @throws XMPPException
	 */
	public void setSign(String sign) throws XMPPException {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "sign");
		// addJidSuffix currently returns its argument unchanged, so the raw user id is sent.
		sys.mAttris.addAttribute("uid", addJidSuffix(getUser()));
		sys.mAttris.addAttribute("sign", sign);

		PacketCollector collector = createPacketCollector(new SysTypePacketFilter(
				"sign"));
		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			// checkResult already threw for a missing or "no" reply; this also rejects any other
			// non-ok result, with an XMPPException that has no message.
			if (!result.isResultAttrOk()) {
				throw new XMPPException();
			}
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 更新时间戳
	 * 
	 * @throws XMPPException
	 */
	public void updateTimestamp(String inBuild) throws XMPPException {
		// Fire-and-forget: nothing waits for a reply, and a send failure propagates only if
		// sendPacket itself throws.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "updatetimestamp");
		sys.mAttris.addAttribute("uid", addJidSuffix(inBuild));
		sendPacket(sys);
	}

	/**
	 * 获取白名单
	 * 
	 * @param searchJId
	 * @return
	 * @throws XMPPException
	 */
	public List<User> getWhitelist(String searchJId) throws XMPPException {
		// Returns the whitelist of searchJId; a result that is neither "no" nor ok gives an empty
		// list, a missing or "no" reply throws.
		Whitelist w = new Whitelist();
		w.mAttris.addAttribute("type", "getwhitelist");
		w.mAttris.addAttribute("uid", searchJId);
		PacketCollector collector = createPacketCollector(new PacketTypeFilter(
				Whitelist.class));
		try {
			sendPacket(w);
			Whitelist white = (Whitelist) collector
					.nextResult(getReplayTimeOut());
			checkResult(white);
			if (white.isResultAttrOk()) {
				return white.getWhiteListUsers();
			}
		} finally {
			collector.cancel();
		}
		return Collections.emptyList();
	}

	/**
	 * 查询是否开启白名单限制
	 * 
	 * @return 服务器变量 whitelistopen 的值
	 */
	public String ifWhiteListOpen() throws XMPPException {
		// Reads the whitelistopen server variable; the filter copies the request attributes, so
		// only a reply echoing type getsrvar and that name is accepted.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getsrvar");
		sys.mAttris.addAttribute("name", "whitelistopen");

		AttributeHelper  a = new AttributeHelper();
		a.addAttributesByAttrs(sys.mAttris);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Sys.class, a));
		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			String s = result.mAttris.getAttributeValue("value");

			// The raw value attribute, null when the server sends none.
			return s;
		} finally {
			collector.cancel();
		}
	}

	/** 获取频道信息 */
	public Biz getChannelInfo(String bizid) throws XMPPException {
		// Returns the whole Biz reply so the caller reads whichever channel attributes it needs.
		Biz biz = new Biz();

		biz.mAttris.addAttribute("type", "getbizinfo");
		biz.mAttris.addAttribute("bizid", bizid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Biz.class, "getbizinfo"));
		try {
			sendPacket(biz);
			Biz result = (Biz) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result;
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 获取签名
	 * 
	 * @param searchJId
	 */
	public String getSign(String searchJId) throws XMPPException {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getsign");
		sys.mAttris.addAttribute("uid", addJidSuffix(searchJId));

		// This constructor copies the attributes directly, doing in one step what other methods do
		// with addAttributesByAttrs.
		AttributeHelper  a=new AttributeHelper(sys.mAttris);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Sys.class, a));
		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mAttris.getAttributeValue("sign");
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 获取新消息提醒设置
	 * 
	 * @throws XMPPException
	 */
	public Notify getReceiveNewMessageNotify(String userid) throws XMPPException {
		// Sends the request and checks the reply, but returns the Notify singleton rather than
		// data read here from the reply.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getnotifysettings");
		sys.mAttris.addAttribute("userid", addJidSuffix(userid));

		PacketCollector collector = createPacketCollector(mSysFilter);

		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(result);

			return Notify.getInstance();
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 设置新消息提醒
	 * 
	 * @throws XMPPException
	 */
	public void setReceiveNewMessageNotify(String id, String usertype,
			String notify, String userid) throws XMPPException {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "updatenotifysetting");
		sys.mAttris.addAttribute("userid", addJidSuffix(userid));
		// Three shapes of target: "user" sends the id through addJidSuffix without a usertype;
		// "global" sends id global with usertype user; any other usertype, such as a group type,
		// sends both as given.
		if (usertype.equals("user")) {
			sys.mAttris.addAttribute("id", addJidSuffix(id));
		} else if (usertype.equals("global")) {
			sys.mAttris.addAttribute("id", "global");
			sys.mAttris.addAttribute("usertype", "user");
		} else {
			sys.mAttris.addAttribute("id", id);
			sys.mAttris.addAttribute("usertype", usertype);
		}
		sys.mAttris.addAttribute("notify", notify);

		PacketCollector collector = createPacketCollector(mSysFilter);

		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(result);
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 获取通讯录
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public AddressBooks getAddressBooks() throws XMPPException {
		// Builds AddressBooks from the five lists parsed out of the reply: departments, users,
		// groups, discussions and organisations.
		Adb adb = new Adb();
		adb.mAttris.addAttribute("type", "getaddressbooks");

		adb.mAttris.addAttribute("uid", getUser());

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Adb.class, "getaddressbooks"));
		try {
			sendPacket(adb);
			Adb result = (Adb) c.nextResult(getReplayTimeOut());
			checkResult(result);
			return new AddressBooks(result.getDepartmemberts(),
					result.getUsers(), result.getGroups(),
					result.getDiscussions(), result.getmOrgs());
		} finally {
			c.cancel();
		}
	}

	/**
	 * 获取关键字
	 * 
	 * @param version
	 * @return
	 * @throws XMPPException
	 */
	public String getKeyWords(String version) throws XMPPException {
		// Compares the caller's keyword version with the server's. Returns null when the server
		// does not answer "no", otherwise the new version and keys joined by the marker shown
		// below.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getkeywords");
		sys.mAttris.addAttribute("version", version);
		PacketCollector collector = createPacketCollector(mSysFilter);
		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			// "no" means the stored version is old and carries the new version and keys.
			if (!result.isResultAttrNo()) {
				return null;
			}
			// Example: version 7 and keys a,b give 7!~~~~!a,b, which the caller splits on the
			// marker to recover both parts.
			return result.mAttris.getAttributeValue("version") + "!~~~~!"
					+ result.mAttris.getAttributeValue("keys");
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 修改白名单
	 * 
	 * @param add
	 * @param delete
	 * @throws XMPPException
	 */
	public void modifyWhiteList(ArrayList<String> add,
			ArrayList<String> delete) throws XMPPException {
		Whitelist w = new Whitelist();
		w.mAttris.addAttribute("type", "modifywhitelist");
		w.mAttris.addAttribute("uid", getUser());
		// Null or empty lists are skipped, so a call with both empty sends a request with no
		// changes.
		if (add != null && add.size() > 0) {
			w.mAddWhiteList.addAll(add);
		}

		if (delete != null && delete.size() > 0) {
			w.mDeleteWhiteList.addAll(delete);
		}

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Whitelist.class, "modifywhitelist"));
		try {
			sendPacket(w);
			Whitelist result = (Whitelist) collector
					.nextResult(getReplayTimeOut());
			checkResult(result);

			// Besides checkResult's checks, any result other than ok throws an XMPPException
			// without a message.
			if (!result.isResultAttrOk()) {
				throw new XMPPException();
			}
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 修改通讯录，add_* 为增加或修改，delete_* 为删除
	 * 
	 * @throws XMPPException
	 */
	public void modifyAddressBooks(Collection<String> add_departs,
			Collection<String> add_users, Collection<String> add_grps,
			Collection<String> add_discu, Collection<String> add_orgs,
			Collection<String> delete_departs, Collection<String> delete_users,
			Collection<String> delete_grps, Collection<String> delete_discu,
			String domain, Collection<String> delete_orgs) throws XMPPException {
		// Each collection, when not null, is copied into the matching add or delete list of the
		// Adb packet; null means no change of that kind.
		Adb adb = new Adb();
		adb.mAttris.addAttribute("type", "modifyaddressbooks");
		adb.mAttris.addAttribute("uid", getUser());
		if (add_departs != null) {
			adb.mAddDeparts.addAll(add_departs);
			// The domain is attached only when department lists are present, from either the add
			// or the delete side.
			adb.mDomain = domain;
		}
		if (add_users != null) {
			// 如果添加列表包含自己，则排除自己
			add_users.remove(getUser());
			// The removal above changes the caller's own collection, and an unmodifiable one
			// throws UnsupportedOperationException before anything is sent.
			adb.mAddUsers.addAll(add_users);
		}
		if (add_grps != null) {
			adb.mAddGroups.addAll(add_grps);
		}
		if (add_discu != null) {
			adb.mAddDiscussions.addAll(add_discu);
		}
		if (add_orgs != null) {
			adb.mAddOrgs.addAll(add_orgs);
		}

		if (delete_departs != null) {
			adb.mDeleteDeparts.addAll(delete_departs);
			adb.mDomain = domain;
		}
		if (delete_users != null) {
			adb.mDeleteUsers.addAll(delete_users);
		}
		if (delete_grps != null) {
			adb.mDeleteGroups.addAll(delete_grps);
		}
		if (delete_discu != null) {

			adb.mDeleteDiscussions.addAll(delete_discu);
		}
		if (delete_orgs != null) {

			adb.mDeleteOrgs.addAll(delete_orgs);
		}

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Adb.class, "modifyaddressbooks"));
		try {
			sendPacket(adb);
			Adb result = (Adb) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			// As in modifyWhiteList, any result except ok fails, with an XMPPException that has no
			// message.
			if (!result.isResultAttrOk()) {
				throw new XMPPException();
			}
		} finally {
			collector.cancel();
		}
	}

	/**
	 * A "no" reply or a timeout throws XMPPException, so the menu download fails.
	 */
	public ServiceMenuMsg getAppMenu(String appid) throws XMPPException {
		GoComPacket packet = new Biz();
		packet.mAttris.addAttribute("type", "getappmenu");
		packet.mAttris.addAttribute("appid", appid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Biz.class, "getappmenu"));
		try {
			sendPacket(packet);
			Biz result = (Biz) collector.nextResult(getReplayTimeOut());
			checkResult(result);

			return result.getServiceMenuMsg();
		} finally {
			collector.cancel();
		}
	}

	/**
	 * Reports a menu click to service app appid as a p2b event message. Fire-and-forget: no reply
	 * is collected.
	 */
	public void MenuEventClick(String appid, String key, String name) {
		Message packet = new Message();
		String tag = XMessage.buildMessageId();
		packet.mAttris.addAttribute("type", "p2b");
		packet.mAttris.addAttribute("appid", appid);
		packet.mAttris.addAttribute("msgtype", "event");
		// getMd5String derives the session id from appid, so every event for the same app carries
		// the same sid.
		packet.mAttris.addAttribute("sid", StringUitls.getMd5String(8, appid));
		packet.mAttris.addAttribute("resend", "0");
		packet.mAttris.addAttribute("from", GCApplication.getLocalUser());
		packet.mAttris.addAttribute("fromname",
				GCApplication.getLocalUserName());
		packet.mAttris.addAttribute("receipt", "false");
		packet.mAttris.addAttribute("autoreply", "false");
		packet.mAttris.addAttribute("sendtime",
				String.valueOf(System.currentTimeMillis()));
		packet.mAttris.addAttribute("tag", tag);
		// tag and localid share one freshly built message id, letting a later reply be matched to
		// this send.
		packet.mAttris.addAttribute("localid", tag);
		packet.setSubscribe(3, name, key, "", "", "", "", "", "");
		sendPacket(packet);
	}

	/**
	 * Same event message as MenuEventClick but with subscribe kind 4 and a wait for a p2b reply;
	 * reply errors are only printed.
	 */
	public void MenuEventUrl(String appid, String key, String name) {
		Message packet = new Message();
		String tag = XMessage.buildMessageId();
		packet.mAttris.addAttribute("type", "p2b");
		packet.mAttris.addAttribute("appid", appid);
		packet.mAttris.addAttribute("msgtype", "event");
		packet.mAttris.addAttribute("sid", StringUitls.getMd5String(8, appid));
		packet.mAttris.addAttribute("resend", "0");
		packet.mAttris.addAttribute("from", GCApplication.getLocalUser());
		packet.mAttris.addAttribute("fromname",
				GCApplication.getLocalUserName());
		packet.mAttris.addAttribute("receipt", "false");
		packet.mAttris.addAttribute("autoreply", "false");
		packet.mAttris.addAttribute("sendtime",
				String.valueOf(System.currentTimeMillis()));
		packet.mAttris.addAttribute("tag", tag);
		packet.mAttris.addAttribute("localid", tag);
		// name:action url key:event key
		packet.setSubscribe(4, name, key, "", "", "", "", "", "");

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Message.class, "p2b"));
		try {
			sendPacket(packet);
			Message msg = (Message) collector.nextResult(getReplayTimeOut());
			// A missing or "no" reply is printed and ignored, so the caller never learns the event
			// failed.
			try {
				checkResult(msg);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		} finally {
			collector.cancel();
		}
	}

	/**
	 * With flageGroup "grp" the token is requested through a Grp packet and errors give null.
	 * Otherwise a Biz packet is used.
	 */
	public String MenuEventGetToken(String appid, String flageGroup) {
		if (!TextUtils.isEmpty(flageGroup) && flageGroup.equals("grp")) {
			Grp grp = new Grp();
			grp.mAttris.addAttribute("type", "getusertoken");
			grp.mAttris.addAttribute("appid", appid);
			grp.mAttris.addAttribute("userid", GCApplication.getLocalUser());

			PacketCollector collector = createPacketCollector(new GoComPacketFilter(
					Grp.class, "getusertoken"));
			try {
				sendPacket(grp);
				Grp result = (Grp) collector.nextResult(getReplayTimeOut());
				checkResult(result);
				return result.mAttris.getAttributeValue("token");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				collector.cancel();
			}
		}

		Biz packet = new Biz();
		packet.mAttris.addAttribute("type", "getusertoken");
		packet.mAttris.addAttribute("appid", appid);
		packet.mAttris.addAttribute("userid", GCApplication.getLocalUser());

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Biz.class, "getusertoken"));
		try {
			sendPacket(packet);
			Biz result = (Biz) collector.nextResult(getReplayTimeOut());
			// On the Biz path a failed check is only printed and the reply's token attribute is
			// read anyway, so a "no" reply can still return null.
			try {
				checkResult(result);
			} catch (XMPPException e) {
				e.printStackTrace();
			}

			return result.mAttris.getAttributeValue("token");
		} finally {
			collector.cancel();
		}
	}

	/**
	 * Same as MenuEventClick except the name is passed through replaceStr and the method waits for
	 * a p2b reply, printing any failure.
	 */
	public void MenuEventView(String appid, String key, String name) {
		Message packet = new Message();
		String tag = XMessage.buildMessageId();
		packet.mAttris.addAttribute("type", "p2b");
		packet.mAttris.addAttribute("appid", appid);
		packet.mAttris.addAttribute("msgtype", "event");
		packet.mAttris.addAttribute("sid", StringUitls.getMd5String(8, appid));
		packet.mAttris.addAttribute("resend", "0");
		packet.mAttris.addAttribute("from", GCApplication.getLocalUser());
		packet.mAttris.addAttribute("fromname",
				GCApplication.getLocalUserName());
		packet.mAttris.addAttribute("receipt", "false");
		packet.mAttris.addAttribute("autoreply", "false");
		packet.mAttris.addAttribute("sendtime",
				String.valueOf(System.currentTimeMillis()));
		packet.mAttris.addAttribute("tag", tag);
		packet.mAttris.addAttribute("localid", tag);
		packet.setSubscribe(3, StringUitls.replaceStr(name), key, "", "", "", "", "", "");

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Message.class, "p2b"));
		try {
			sendPacket(packet);

			Message msg = (Message) collector.nextResult(getReplayTimeOut());
			try {
				checkResult(msg);
			} catch (XMPPException e) {
				e.printStackTrace();
			}

		} finally {
			collector.cancel();
		}
	}

	/**
	 * Sends a photo event whose file name is built from type and whose checksum is the MD5 of the
	 * file at filePath; the file is read before anything is sent.
	 */
	public void MenuEventSendPhoto(String appid, String key, String name,
			String type, String filePath) {

		Message packet = new Message();
		String tag = XMessage.buildMessageId();
		packet.mAttris.addAttribute("type", "p2b");
		packet.mAttris.addAttribute("appid", appid);
		packet.mAttris.addAttribute("msgtype", "event");
		packet.mAttris.addAttribute("sid", StringUitls.getMd5String(8, appid));
		packet.mAttris.addAttribute("resend", "0");
		packet.mAttris.addAttribute("from", GCApplication.getLocalUser());
		packet.mAttris.addAttribute("fromname",
				GCApplication.getLocalUserName());
		packet.mAttris.addAttribute("receipt", "false");
		packet.mAttris.addAttribute("autoreply", "false");
		packet.mAttris.addAttribute("sendtime",
				String.valueOf(System.currentTimeMillis()));
		packet.mAttris.addAttribute("tag", tag);
		packet.mAttris.addAttribute("localid", tag);

		// For example type camera gives camera.png whatever the file's actual format.
		String fileName = type + ".png";

		String md5 = Encrypter.getFileMD5(new File(filePath));

		packet.setSubscribe(6, name, key, fileName, md5, "", "", "", "");

		sendPacket(packet);
	}

	/**
	 * Sends a location event; fire-and-forget like the click event.
	 */
	public void MenuEventSendLocation(String appid, String key, String type,
			String longitude, String latitude, String name, String address) {

		Message packet = new Message();
		String tag = XMessage.buildMessageId();
		packet.mAttris.addAttribute("type", "p2b");
		packet.mAttris.addAttribute("appid", appid);
		packet.mAttris.addAttribute("msgtype", "event");
		packet.mAttris.addAttribute("sid", StringUitls.getMd5String(8, appid));
		packet.mAttris.addAttribute("resend", "0");
		packet.mAttris.addAttribute("from", GCApplication.getLocalUser());
		packet.mAttris.addAttribute("fromname",
				GCApplication.getLocalUserName());
		packet.mAttris.addAttribute("receipt", "false");
		packet.mAttris.addAttribute("autoreply", "false");
		packet.mAttris.addAttribute("sendtime",
				String.valueOf(System.currentTimeMillis()));
		packet.mAttris.addAttribute("tag", tag);
		packet.mAttris.addAttribute("localid", tag);
		// Argument order for kind 7: type, key, two empty slots, then longitude, latitude, place
		// name and address.
		packet.setSubscribe(7, type, key, "", "", longitude, latitude, name,
				address);

		sendPacket(packet);
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 */
	public void sendMessage(XMessage message, String tag) {

		// MessageUtils turns the GCMessage into a protocol packet using the local user and the
		// file server address from the HTTP host and ports stored by login; message must therefore
		// be a GCMessage or the cast throws.
		MessageUtils messageUtils = new MessageUtils(mUser,
				AppConfig.getFileServer(mHttpIp, mHttpPort, mHttpsPort));
		Message messagePacket = messageUtils.sendMessage(
				(GCMessage) message, tag);
		// A null packet means MessageUtils produced nothing to send, and the call then does
		// nothing.
		if (messagePacket != null) {

			sendPacket(messagePacket);
		}
	}

	/**
	 * 创建组
	 * 
	 * @param title
	 * @param userids
	 * @param nicknames
	 * @return
	 * @throws XMPPException
	 */
	public String createGroup(String title, List<String> userids,
			HashMap<String, String> nicknames) throws XMPPException {

		// The group id is generated locally with a random UUID, so the caller knows it without
		// reading the reply; any failure, including a "no" reply, returns null instead.
		String guid = UUID.randomUUID().toString();
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "newgroup");
		grp.mAttris.addAttribute("guid", guid);
		grp.mAttris.addAttribute("name", title);
		grp.mAttris.addAttribute("creator", getUser());
		grp.mAttris.addAttribute("domain", getDomain());
		grp.mAttris.addAttribute("grptype", "1");
		grp.mAttris.addAttribute("open", "true");
		// count is the number of ids passed, for example three user ids give 3.
		grp.mAttris.addAttribute("count", String.valueOf(userids.size()));
		// catalog 组的分类
		grp.mAttris.addAttribute("catalog", "其他");
		grp.mAttris.addAttribute("from", "client");

		for (String s : userids) {
			// A user missing from nicknames is added with a null name.
			String name = nicknames.get(s);
			User u = new User(s, name);
			grp.mUsers.add(u);
		}

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "newgroup"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			collector.cancel();
		}
		return guid;
	}

	/**
	 * 服务器修改组
	 * 
	 * @param inviteIds
	 *            需要邀请的成员Ids
	 * @param removeIds
	 *            需要移除的成员Ids
	 * @param group
	 * @return
	 * @throws XMPPException
	 */
	public String reviseGroup(String groupid, List<String> inviteIds,
			Collection<String> removeIds, Group group) throws XMPPException {
		// Invites inviteIds and removes removeIds in group groupid. When both are given, two
		// requests go out in order, invite then removal, and only the removal's result is
		// returned.
		Grp grp = new Grp();

		PacketCollector collector = null;
		if (inviteIds != null && inviteIds.size() > 0) {
			grp.mAttris.addAttribute("type", "invite");
			grp.mAttris.addAttribute("guid", groupid);
			grp.mAttris.addAttribute("from", "client");
			grp.mAttris.addAttribute("inviterid", getUser());
			// Reads the display name login stored under truename_encrypt.
			String invitername =(String) SharedPreferenceManager.getSPValue("truename_encrypt", "truename", "");
			grp.mAttris.addAttribute("invitername", invitername);
			// The manager attribute is added only when the group object says the local user is a
			// manager.
			if (group != null && group.isManager())
				grp.mAttris.addAttribute("manager", getUser());
			// Joins ids with commas and no spaces, for example a, b, c become a,b,c.
			StringBuffer buffer = new StringBuffer();
			int index = 0;
			for (String s : inviteIds) {
				if (index == 0) {
					buffer.append(s);
				} else {
					buffer.append(",");
					buffer.append(s);
				}
				index++;
			}
			grp.mAttris.addAttribute("userid", buffer.toString());

			collector = createPacketCollector(new GoComPacketFilter(
					Grp.class, "invite"));
		}

		// 删除成员
		if (removeIds != null) {
			// 先发送邀请，再单独发送移除
			if (collector != null) {
				// The invite round-trip uses the collector built above and is cancelled before a
				// fresh Grp is created for the removal, so the two requests never share a packet
				// or collector.
				try {
					sendPacket(grp);
					checkResult((Grp) collector.nextResult(getReplayTimeOut()));
				} finally {
					collector.cancel();
				}
				grp = new Grp();
			}

			grp.mAttris.addAttribute("type", "removeuser");
			grp.mAttris.addAttribute("guid", groupid);
			grp.mAttris.addAttribute("manager", getUser());
			grp.mAttris.addAttribute("from", "client");

			StringBuffer buffer = new StringBuffer();
			int index = 0;
			for (String s : removeIds) {
				if (index == 0) {
					buffer.append(s);
				} else {
					buffer.append(",");
					buffer.append(s);
				}
				index++;
			}
			grp.mAttris.addAttribute("userid", buffer.toString());

			collector = createPacketCollector(new GoComPacketFilter(Grp.class,
					"removeuser"));
		}

		// Sends whichever request was built last: the invite when removeIds is null, otherwise the
		// removal. The reply's result attribute is returned.
		try {
			sendPacket(grp);
			grp = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(grp);
			return grp.mAttris.getAttributeValue("result");
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 退出组
	 * 
	 * @param guid
	 * @throws XMPPException
	 */
	public void exitGroup(String guid) throws XMPPException {
		// Removes the local user from group guid; a missing or "no" reply throws through
		// checkResult.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "quitgroup");
		grp.mAttris.addAttribute("guid", guid);
		grp.mAttris.addAttribute("userid", getUser());
		grp.mAttris.addAttribute("from", "client");

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "quitgroup"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
		} finally {
			collector.cancel();
		}

	}

	/**
	 * 删除组
	 * 
	 * @param guid
	 * @throws XMPPException
	 */
	public void dismissGroup(String guid) throws XMPPException {
		// Dissolves group guid as the local user; a missing or "no" reply throws through
		// checkResult.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "dismissgroup");
		grp.mAttris.addAttribute("guid", guid);
		grp.mAttris.addAttribute("userid", getUser());
		grp.mAttris.addAttribute("from", "client");

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "dismissgroup"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 修改群信息
	 * 
	 * @param name
	 * @param group
	 * @param field
	 * @return
	 * @throws XMPPException
	 */
	public String changeGroupInfo(String name, Group group, String field)
			throws XMPPException {
		// Sends the new name plus the group's current type, openness, member count, catalog,
		// description and mute flag, naming the changed field in field, so the server receives a
		// full record.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "updategroup");
		grp.mAttris.addAttribute("guid", group.getId());
		grp.mAttris.addAttribute("name", name);

		grp.mAttris.addAttribute("grptype", group.getAttris()
				.getAttributeValue("grptype"));
		grp.mAttris.addAttribute("open", group.getOpen());

		grp.mAttris.addAttribute("count",
				String.valueOf(group.getTotalCount()));

		grp.mAttris.addAttribute("catalog", group.getAttris()
				.getAttributeValue("catalog"));
		grp.mAttris.addAttribute("from", "client");
		grp.mAttris.addAttribute("descrption", group.getAttris()
				.getAttributeValue("descrption"));
		grp.mAttris.addAttribute("field", field);
		grp.mAttris.addAttribute("ismute", group.isMute());
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Grp.class,
				"updategroup"));
		try {
			sendPacket(grp);
			grp = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(grp);
			// checkResult has already rejected a null reply, so the returned value is the reply's
			// result attribute.
			return grp == null ? null : grp.mAttris
					.getAttributeValue("result");
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 更新App
	 * 
	 * @param newAppVersion
	 */
	public void appUpdata(String newAppVersion) {
		// Reports the installed app version with only the device type attached; fire-and-forget.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("version", newAppVersion);
		sys.mAttris.addAttribute("type", "mobileversion");

		sys.addOnlyDevicetype();
		sendPacket(sys);
	}

	/**
	 * 发送接受文件回执
	 * 
	 * @param msg
	 */
	public void sendReceiveFile(GCMessage msg, String tag) {

		// Receipts are sent only for one-to-one messages; a message with a group id is silently
		// skipped.
		String groupid = msg.getGroupId();
		if (TextUtils.isEmpty(groupid)) {

			String sid = msg.getSid();
			if (!TextUtils.isEmpty(sid)) {
				if (!sid.equals(StringUitls.getMd5String(1, msg.getOtherSideId()))){
					return;// sid 与对方不匹配时不发送回执
				}
			}else{
				// A message without sid gets one derived from the other side's id, the same value
				// the check above compares with.
				sid= StringUitls.getMd5String(1, msg.getOtherSideId());
			}
			
			Message message = new Message();
			message.mAttris.addAttribute("type", "p2p");
			message.mAttris.addAttribute("to", msg.getOtherSideId());
			message.mAttris.addAttribute("toname", msg.getUserName());
			message.mAttris.addAttribute("sid", sid);
			message.mAttris.addAttribute("msgtype", "offline_receive");
			message.mAttris.addAttribute("resend", "0");
			message.mAttris.addAttribute("from", GCApplication.getLocalUser());
			message.mAttris.addAttribute("fromname",
					GCApplication.getLocalUserName());
			message.mAttris.addAttribute("receipt", "false");
			message.mAttris.addAttribute("autoreply", "false");
			// Reuses the original message's send time instead of the current time.
			message.mAttris.addAttribute("sendtime",
					String.valueOf(msg.getSendTime()));
			message.mAttris.addAttribute("tag", tag);
			message.mAttris.addAttribute("localid", tag);

			message.addSubElement(PlainDomStruct
					.buildOfflineReceiveElement(msg));
			sendPacket(message);
		}
	}

	/**
	 * Fire-and-forget check request for posts.
	 */
	public void checkPost() {
		Post post = new Post();
		post.mAttris.addAttribute("type", "check");
		sendPacket(post);
	}

	/**
	 * The caller builds the whole password-change packet; it is sent as is without waiting for a
	 * reply.
	 */
	public void changPWD(Sys sys) {
		sendPacket(sys);
	}

	/**
	 * 获取权限
	 * 
	 * @param id
	 */
	public String getRights(String id) {
		// Returns the rights attribute for id, or null when the reply is missing, says "no", or
		// the send throws an XMPPException.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getrights");
		sys.mAttris.addAttribute("uid", id);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Sys.class, "getrights"));
		try {
			sendPacket(sys);
			Sys s = (Sys) collector.nextResult(getReplayTimeOut());
			checkResult(s);

			return s.mAttris.getAttributeValue("rights");
		} catch (XMPPException e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 获取域
	 * 
	 * @return
	 */
	public String getDomain() {
		// Returns the part after the first @, for example u1@d1 gives d1; an id with no @ is
		// returned whole, because indexOf gives -1 and the substring starts at 0.
		String user = GCApplication.getLocalUser();
		return user.substring(user.indexOf("@") + 1);
	}

	/**
	 * 获取服务号
	 * 
	 * @return
	 */
	public ServiceNumber getServiceNumberInfo(String appid) throws XMPPException {
		// Builds a ServiceNumber from the reply attributes; any failure, including timeout,
		// returns null.
		Biz biz = new Biz();
		biz.mAttris.addAttribute("type", "getappinfo");
		biz.mAttris.addAttribute("appid", appid);
		biz.mAttris.addAttribute("userid", getUser());

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Biz.class, "getappinfo"));
		try {
			sendPacket(biz);
			Biz result = (Biz) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			ServiceNumber serviceNumber = new ServiceNumber();
			serviceNumber
					.setmId(result.mAttris.getAttributeValue("appid"));
			serviceNumber.setName(result.mAttris.getAttributeValue("name"));
			serviceNumber
					.setMemo(result.mAttris.getAttributeValue("memo"));
			// Subscribed unless the attribute is exactly "false", so a missing attribute counts as
			// subscribed.
			if ("false".equals(result.mAttris.getAttributeValue(
					"subscribed"))) {
				serviceNumber.setSubscribed(false);
			} else {
				serviceNumber.setSubscribed(true);
			}
			serviceNumber.setSubscribemod(result.mAttris
					.getAttributeValue("subscribemod"));
			return serviceNumber;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 获取群聊plus 应用详情
	 * 
	 * @return
	 */
	public GroupApp getGroupAppInfo(String appid, String groupid)
			throws XMPPException {

		// Builds a GroupApp for appid in group groupid; any failure returns null.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getappinfo");
		grp.mAttris.addAttribute("appid", appid);
		grp.mAttris.addAttribute("groupid", groupid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "getappinfo"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			GroupApp groupApp = new GroupApp();
			groupApp.setmId(result.mAttris.getAttributeValue("appid"));
			groupApp.setName(result.mAttris.getAttributeValue("name"));
			groupApp.setMemo(result.mAttris.getAttributeValue("memo"));
			// Normalizes installed to "1" or "0"; anything but "1", including a missing value,
			// becomes "0".
			if ("1".equals(result.mAttris.getAttributeValue("installed"))) {
				groupApp.setIfInstalled("1");
			} else {
				groupApp.setIfInstalled("0");
			}
			// isopen 未下发时不设置
			String isopen = result.mAttris.getAttributeValue("isopen");
			if ("0".equals(isopen)) {
				groupApp.setOpen(false);
			} else if ("1".equals(isopen)) {
				groupApp.setOpen(true);
			}
			return groupApp;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 获取群聊plus 应用列表
	 * 
	 * @return
	 */
	public List<GroupApp> getGroupApp(String scope, String groupid)
			throws XMPPException {
		// Returns the app list parsed into the reply for the given scope and group; any failure
		// returns null.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getapplist");
		grp.mAttris.addAttribute("scope", scope);
		grp.mAttris.addAttribute("groupid", groupid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "getapplist"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mGroupAllAppList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 获取群聊plus Ext列表
	 * 
	 * @return
	 */
	public List<AppExt> getAppExt(String groupid) throws XMPPException {
		// Returns the extension list parsed into the reply for groupid; any failure returns null.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getappext");
		grp.mAttris.addAttribute("groupid", groupid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "getappext"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mGroupAppExt;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 获取我的工作台 列表
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public List<AppExt> getChannelAppExt() throws XMPPException {
		// Same extension-list request on the Biz channel for the local user's workbench; any
		// failure returns null.
		Biz biz = new Biz();
		biz.mAttris.addAttribute("type", "getappext");
		biz.mAttris.addAttribute("userid", getUser());

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Biz.class, "getappext"));
		try {
			sendPacket(biz);
			Biz result = (Biz) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mChannelAppExt;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 发送我的工作台活动点击事件
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public AppExtResult sendChannelAppExt(AppExt ext) throws XMPPException {
		// Sends a workbench extension click. Text extensions go into the text list and every other
		// message type into the file list, which decides how the packet carries the extension.
		Biz biz = new Biz();
		biz.mAttris.addAttribute("type", "sendappext");
		biz.mAttris.addAttribute("userid", getUser());

		biz.mAttris.addAttribute("extid", ext.getExtId());
		biz.mAttris.addAttribute("msgtype", ext.getMsgType());
		if ("text".equals(ext.getMsgType())) {
			biz.mTextAppExt.add(ext);
		} else {
			biz.mFileAppExt.add(ext);
		}

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Biz.class, "sendappext"));
		try {
			sendPacket(biz);
			Biz result = (Biz) collector.nextResult(getReplayTimeOut());
			// An ok reply returns its first result entry with the result type; a "no" reply
			// returns only the reason; any other outcome, including timeout, returns null.
			if ("ok".equals(result.mAttris.getAttributeValue("result"))) {
				AppExtResult appExtResult = new AppExtResult();
				appExtResult.setContent(result.mAppExtResult.get(0));
				appExtResult.setResultType(result.mAttris
						.getAttributeValue("resulttype"));
				return appExtResult;
			} else if ("no".equals(result.mAttris.getAttributeValue(
					"result"))) {
				AppExtResult appExtResult = new AppExtResult();
				appExtResult.setReason(result.mAttris.getAttributeValue(
						"reason"));
				return appExtResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 发送客户端点击Plus 事件
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public AppExtResult sendAppExt(AppExt ext) throws XMPPException {
		// Group variant of sendChannelAppExt, adding the extension's group id; the result rules
		// are the same.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "sendappext");
		grp.mAttris.addAttribute("groupid", ext.getGroupId());
		grp.mAttris.addAttribute("userid", getUser());
		grp.mAttris.addAttribute("extid", ext.getExtId());
		grp.mAttris.addAttribute("msgtype", ext.getMsgType());
		if ("text".equals(ext.getMsgType())) {

			grp.mTextAppExt.add(ext);
		} else {
			grp.mFileAppExt.add(ext);
		}

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "sendappext"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			if ("ok".equals(result.mAttris.getAttributeValue("result"))) {
				AppExtResult appExtResult = new AppExtResult();
				appExtResult.setContent(result.mAppExtResult.get(0));
				appExtResult.setResultType(result.mAttris
						.getAttributeValue("resulttype"));
				return appExtResult;
			} else if ("no".equals(result.mAttris.getAttributeValue(
					"result"))) {
				AppExtResult appExtResult = new AppExtResult();
				appExtResult.setReason(result.mAttris.getAttributeValue(
						"reason"));
				return appExtResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 获取已订阅的服务号
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public List<ServiceNumber> getServiceNumber() throws XMPPException {
		// Lists the local user's subscribed service accounts in the local domain; any failure
		// returns null.
		Biz biz = new Biz();
		biz.mAttris.addAttribute("type", "getapplist");
		biz.mAttris.addAttribute("userid", getUser());
		biz.mAttris.addAttribute("domain", getDomain());
		biz.mAttris.addAttribute("apptype", "service");
		biz.mAttris.addAttribute("scope", "subscribed");
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Biz.class, "getapplist"));
		try {
			sendPacket(biz);
			Biz result = (Biz) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			
			return result.mServiceNumbers;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 获取所有服务号
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public List<ServiceNumber> getAllServiceNumber() throws XMPPException {
		// Same request with scope all, returning every service account the reply lists; any
		// failure returns null.
		Biz biz = new Biz();
		biz.mAttris.addAttribute("type", "getapplist");
		biz.mAttris.addAttribute("userid", getUser());
		biz.mAttris.addAttribute("domain", getDomain());
		biz.mAttris.addAttribute("apptype", "service");
		biz.mAttris.addAttribute("scope", "all");
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Biz.class, "getapplist"));
		try {
			sendPacket(biz);
			Biz result = (Biz) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mAllServiceNumbers;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 搜索服务号
	 * 
	 * @return
	 */
	public List<ServiceNumber> searchServiceNumber(String key) {
		// Searches service accounts by key in the local domain; any failure returns null.
		Biz biz = new Biz();
		biz.mAttris.addAttribute("type", "search");
		biz.mAttris.addAttribute("words", key);
		biz.mAttris.addAttribute("userid", getUser());
		biz.mAttris.addAttribute("domain", getDomain());
		biz.mAttris.addAttribute("apptype", "service");
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Biz.class, "search"));
		try {
			sendPacket(biz);
			Biz result = (Biz) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mServiceNumbers;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	// 群应用－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
	/**
	 * 群组应用列表MD5校验
	 * 
	 * @param groupid
	 * @return
	 * @throws XMPPException
	 */
	public String checkGroupAppList(String groupid) throws XMPPException {
		// Returns the server's checksum of the group's app list so the caller can compare it with
		// a stored one; any failure returns null.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "checkapplist");
		grp.mAttris.addAttribute("groupid", groupid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "checkapplist"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mAttris.getAttributeValue("applistmd5");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 获取群组应用鉴权验证
	 * 
	 * @param appid
	 * @return
	 * @throws XMPPException
	 */
	public String getGroupAppToken(String appid) throws XMPPException {
		// Requests a user token for group app appid without naming the user; any failure returns
		// null.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getusertoken");
		grp.mAttris.addAttribute("appid", appid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "getusertoken"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mAttris.getAttributeValue("token");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	// liteApp 手机应用-------------------------------------------------------
	/**
	 * 获取手机应用列表
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public List<LiteAppGroup> getLiteAppList() throws XMPPException {
		// Returns the parsed app groups; any failure returns null.
		LiteApp liteApp = new LiteApp();
		liteApp.mAttris.addAttribute("type", "getapplist");

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				LiteApp.class, "getapplist"));
		try {
			sendPacket(liteApp);
			LiteApp result = (LiteApp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mAppGroupList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 获取手机应用Banner列表
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public List<BannerItem> getLiteAppBanner() throws XMPPException {
		// Returns the parsed banner list; any failure returns null.
		LiteApp liteApp = new LiteApp();
		liteApp.mAttris.addAttribute("type", "getbanner");

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				LiteApp.class, "getbanner"));
		try {
			sendPacket(liteApp);
			LiteApp result = (LiteApp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mBannerList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 获取手机应用token
	 * 
	 * @param appid
	 * @return
	 * @throws XMPPException
	 */
	public String getLiteAppToken(String appid) throws XMPPException {
		// Returns the token attribute for appid; any failure returns null.
		LiteApp liteApp = new LiteApp();
		liteApp.mAttris.addAttribute("type", "getusertoken");
		liteApp.mAttris.addAttribute("appid", appid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				LiteApp.class, "getusertoken"));
		try {
			sendPacket(liteApp);
			LiteApp result = (LiteApp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mAttris.getAttributeValue("token");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * 搜索人和群 最近聊天
	 * 
	 * @param key
	 * @throws XMPPException
	 */
	public Map<String, List> searchX(String key) throws XMPPException {
		// Searches users, groups, group members and departments in one request. The reply has its
		// own response type, so the filter waits for searchx-resp, not searchx. A timeout returns
		// null.
		Msg msg = new Msg();
		msg.mAttris.addAttribute("type", "searchx");
		msg.mAttris.addAttribute("key", key);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Msg.class, "searchx-resp"));
		try {
			sendPacket(msg);
			Msg result = (Msg) collector.nextResult(getReplayTimeOut());
			if (result == null) {
				return null;
			}

			// Map keys are user, group, member and depart, each holding the corresponding parsed
			// list.
			Map<String, List> map = new HashMap<String, List>();
			map.put("user", result.getSearchUserList());
			map.put("group", result.getSearchGroupList());
			map.put("member", result.getGroupMember());
			map.put("depart", result.getDepartList());
			return map;
		} finally {
			collector.cancel();
		}

	}
	
	/**
	 * 搜索群和群成员
	 * 
	 * @param keywords
	 * @throws XMPPException
	 */
	public Map<String, List> searchMyGroups(String keywords) throws XMPPException {
		// Searches the local user's groups and their members; waits for searchmygroups-resp and
		// returns a map with keys group and member, or null on timeout.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "searchmygroups");
		grp.mAttris.addAttribute("keywords", keywords);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "searchmygroups-resp"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			if (result == null) {
				return null;
			}

			Map<String, List> map = new HashMap<String, List>();
			map.put("group", result.getGroups());
			map.put("member", result.getSearchGroupMembers());
			return map;
		} finally {
			collector.cancel();
		}

	}
	
	/**
	 * Pages through group files from startid with pagesize entries, optionally filtered by keys;
	 * returns null on timeout.
	 */
	public List<GrpFile> getGrpFileList(String guid, int startid,
			int pagesize, String keys) throws XMPPException {
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "filelist");
		grp.mAttris.addAttribute("guid", guid);
		grp.mAttris.addAttribute("startid", String.valueOf(startid));
		grp.mAttris.addAttribute("pagesize", String.valueOf(pagesize));
		// An empty or null keys leaves the filter out, so all files are listed.
		if (!TextUtils.isEmpty(keys)) {

			grp.mAttris.addAttribute("keys", keys);
		}

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "filelist-resp"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			if (result == null) {
				return null;
			}
			return result.getGrpFilelist();
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 删除群文件
	 * 
	 * @param guid
	 * @param msgid
	 * @throws XMPPException
	 */
	public String deleteGrpFile(String fileOwner, String fileOwnerName,
			String guid, String msgid) throws XMPPException {
		// Deletes file msgid from group guid on behalf of its owner. Returns "ok" on success,
		// otherwise the server's reason, and null on timeout.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "deletefile");
		grp.mAttris.addAttribute("from", fileOwner);
		grp.mAttris.addAttribute("fromname", fileOwnerName);
		grp.mAttris.addAttribute("guid", guid);
		grp.mAttris.addAttribute("msgid", msgid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "deletefile-resp"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			if (result == null) {
				return null;
			}
			String s = result.mAttris.getAttributeValue("result");
			if (s.equals("ok")) {
				return s;
			}
			return result.mAttris.getAttributeValue("reason");
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 设置群置顶
	 * @param fileOwner
	 * @param fileOwnerName
	 * @param guid
	 * @param msgid
	 * @return
	 * @throws XMPPException
	 */
	public String addTopMessage(String fileOwner, String fileOwnerName,
			String guid, String msgid) throws XMPPException {
		// Pins message msgid in group guid. Returns "ok" or the server's reason; the reply must
		// carry a result attribute.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "addtopmessage");
		grp.mAttris.addAttribute("from", fileOwner);
		grp.mAttris.addAttribute("fromname", fileOwnerName);
		grp.mAttris.addAttribute("guid", guid);
		grp.mAttris.addAttribute("msgid", msgid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "addtopmessage-resp"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			String s = result.mAttris.getAttributeValue("result");
			if (s.equals("ok")) {
				// 更新数据库
				String stateid = result.mAttris.getAttributeValue("stateid");
				// On success the returned stateid is stored through RecentChatManager so the
				// pinned message shows locally without a further request.
				RecentChatManager.getInstance().addTopMessage(guid, stateid);
				
				return s;
			}

			return result.mAttris.getAttributeValue("reason");
		} finally {
			collector.cancel();
		}
	}

	/**
	 * 返回群置顶消息列表
	 * @param guid
	 * @param startid
	 * @param pagesize
	 * @return
	 * @throws XMPPException
	 */
	public List<TopMessage> getTopMessageList(String guid, int startid,
			int pagesize) throws XMPPException {
		// Pages through pinned messages of group guid; any result other than ok returns null.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "topmessagelist");
		grp.mAttris.addAttribute("guid", guid);
		grp.mAttris.addAttribute("startid", String.valueOf(startid));
		grp.mAttris.addAttribute("pagesize", String.valueOf(pagesize));

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "topmessagelist-resp"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			String res = result.mAttris.getAttributeValue("result");
			if (!res.equals("ok")) {
				return null;
			}
			return result.getTopMessage();
		} finally {
			collector.cancel();
		}
	}

	/**
	 * Unpins the message identified by stateid; returns "ok" or the server's reason.
	 */
	public String deleteTopMessage(String fileOwner, String fileOwnerName,
			String guid, String stateid) throws XMPPException {
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "deletetopmessage");
		grp.mAttris.addAttribute("from", fileOwner);
		grp.mAttris.addAttribute("fromname", fileOwnerName);
		grp.mAttris.addAttribute("guid", guid);

		grp.mAttris.addAttribute("stateid", stateid);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "deletetopmessage-resp"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			String s = result.mAttris.getAttributeValue("result");
			if (s.equals("ok")) {
				return s;
			}

			return result.mAttris.getAttributeValue("reason");
		} finally {
			collector.cancel();
		}
	}

	/**
	 * Sends one app state for group guid; returns the reply's appid on ok, otherwise null.
	 */
	public String getAppTipSate(String guid, GrpAppTipState state)
			throws XMPPException {

		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "appstate");
		grp.mAttris.addAttribute("guid", guid);

		grp.appStateList.add(state);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Grp.class, "appstate-resp"));
		try {
			sendPacket(grp);
			Grp result = (Grp) collector.nextResult(getReplayTimeOut());
			String s = result.mAttris.getAttributeValue("result");
			if (s.equals("ok")) {
				return result.mAttris.getAttributeValue("appid");
			}

			return null;
		} finally {
			collector.cancel();
		}

	}

	// 门户信息 获取 token和url
	public AppPortal getPortal(String type, String domain) throws XMPPException {
		// The request type comes from the caller, but the filter waits for getportal-resp, so only
		// callers whose request produces that reply type get an answer. All reply fields are
		// copied into an AppPortal; any failure returns null.
		LiteApp liteApp = new LiteApp();
		liteApp.mAttris.addAttribute("type", type);
		liteApp.mAttris.addAttribute("domain", domain);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				LiteApp.class, "getportal-resp"));
		try {
			sendPacket(liteApp);
			LiteApp result = (LiteApp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			AppPortal appPortal = new AppPortal();
			String stype = result.mAttris.getAttributeValue("type");
			String reslut = result.mAttris.getAttributeValue("result");
			String tag = result.mAttris.getAttributeValue("tag");
			String reason = result.mAttris.getAttributeValue("reason");
			String token = result.mAttris.getAttributeValue("token");
			String url = result.mAttris.getAttributeValue("url");

			appPortal.setType(stype);
			appPortal.setResult(reslut);

			appPortal.setTag(tag);
			appPortal.setReason(reason);
			appPortal.setToken(token);
			appPortal.setUrl(url);
			return appPortal;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	// 门户信息 获取 token和url
	public AppPortal getPortalToken(String type, String domain)
			throws XMPPException {
		// Same as getPortal except it waits for getportaltoken-resp.
		LiteApp liteApp = new LiteApp();
		liteApp.mAttris.addAttribute("type", type);
		liteApp.mAttris.addAttribute("domain", domain);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				LiteApp.class, "getportaltoken-resp"));
		try {
			sendPacket(liteApp);
			LiteApp result = (LiteApp) collector.nextResult(getReplayTimeOut());
			checkResult(result);
			AppPortal appPortal = new AppPortal();
			String stype = result.mAttris.getAttributeValue("type");
			String reslut = result.mAttris.getAttributeValue("result");

			String tag = result.mAttris.getAttributeValue("tag");
			String reason = result.mAttris.getAttributeValue("reason");
			String token = result.mAttris.getAttributeValue("token");
			String url = result.mAttris.getAttributeValue("url");
			appPortal.setType(stype);
			appPortal.setResult(reslut);

			appPortal.setTag(tag);
			appPortal.setReason(reason);
			appPortal.setToken(token);
			appPortal.setUrl(url);
			return appPortal;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	public String requestApproved(String batch, String userid, String name,
			String guid, String mid, List<GroupMember> requestUsers)
			throws XMPPException {
		// Approves join requests in group guid as the local manager. With batch "true" the whole
		// requestUsers list is sent; otherwise only the single name. Returns the reply's result
		// attribute.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "requestapproved");
		grp.mAttris.addAttribute("guid", guid);
		grp.mAttris.addAttribute("userid", userid);
		grp.mAttris.addAttribute("manager", GCApplication.getLocalUser());
		grp.mAttris.addAttribute("msgid", mid);

		if ("true".equals(batch)) {
			grp.requestUsers = requestUsers;
		} else {

			grp.mAttris.addAttribute("name", name);
		}

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Grp.class, "requestapproved"));
		try {
			sendPacket(grp);
			Grp result = (Grp) c.nextResult(getReplayTimeOut());
			return result.mAttris.getAttributeValue("result");

		} finally {
			c.cancel();
		}
	}

	public String requestRejected(String batch, String userid, String name,
			String guid, String mid, List<GroupMember> requestUsers)
			throws XMPPException {
		// Rejection counterpart of requestApproved with the same batch rule.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "requestrejected");
		grp.mAttris.addAttribute("guid", guid);
		grp.mAttris.addAttribute("userid", userid);
		grp.mAttris.addAttribute("manager", GCApplication.getLocalUser());
		grp.mAttris.addAttribute("msgid", mid);

		if ("true".equals(batch)) {
			grp.requestUsers = requestUsers;
		} else {

			grp.mAttris.addAttribute("name", name);
		}

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Grp.class, "requestrejected"));
		try {
			sendPacket(grp);
			Grp result = (Grp) c.nextResult(getReplayTimeOut());
			return result.mAttris.getAttributeValue("result");

		} finally {
			c.cancel();
		}
	}

	/**
	 * 获取离线管理员审批列表
	 * 
	 * @param localId
	 * @return
	 * @throws XMPPException
	 */
	public Grp getOfflineAddMemberCheckList(String localId) throws XMPPException {
		// Returns the whole reply, copying its amendid into the packet's field when present; the
		// reply is not checked with checkResult.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "getapprovelist");
		grp.mAttris.addAttribute("userid", GCApplication.getLocalUser());
		grp.mAttris.addAttribute("localid", localId);

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Grp.class, "getapprovelist-resp"));
		try {
			sendPacket(grp);
			Grp grp_result = (Grp) c.nextResult(getReplayTimeOut());

			String amendId = grp_result.mAttris.getAttributeValue("amendid");
			if (!TextUtils.isEmpty(amendId)) {
				grp_result.setAmendId(amendId);
			}

			return grp_result;
		} finally {
			c.cancel();
		}
	}

	/**
	 * Sends a prepared message without waiting for a reply; send errors are only printed.
	 */
	public void sendVa(final Message message) throws XMPPException {

		try {
			sendPacket(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the raw reply, null on timeout; the result attribute is not checked here.
	 */
	public Sys getResetPwdUrl() throws XMPPException {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "refreshpwdurl");

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Sys.class, "refreshpwdurl"));
		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(getReplayTimeOut());
			return result;
		} finally {
			collector.cancel();
		}

	}

	/**
	 * Reads server variable type, returning its value after checkResult has passed.
	 */
	public String getWorkPlaceUrl(String type) throws XMPPException {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getsrvar");
		sys.mAttris.addAttribute("name", type);

		AttributeHelper  a = new AttributeHelper();
		a.addAttributesByAttrs(sys.mAttris);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Sys.class, a));
		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(getReplayTimeOut());
			
			String	ret =result.mAttris.getAttributeValue("value");
			 checkResult(result);
			 return ret;
		} finally {
			collector.cancel();
		}

	}

	/**
	 * Sends the caller's Sys packet and returns the first Sys packet that follows, of any kind,
	 * because the filter matches only the class.
	 */
	public Sys getAccessToken(final Sys sys) throws XMPPException {
		PacketCollector collector = createPacketCollector(new PacketTypeFilter(
				Sys.class));
		try {
			sendPacket(sys);
			return (Sys) collector.nextResult(getReplayTimeOut());
		} finally {
			collector.cancel();
		}
	}

	/**
	 * Returns the pinned-chat list, or null when the reply is not ok or anything fails.
	 */
	public List<Top> getTopList() throws XMPPException {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "toplist");
		sys.mAttris.addAttribute("userid", getUser());
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Sys.class, "toplist"));

		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(result);
			if (!result.isResultAttrOk()) {
				return null;
			}
			return result.topList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return null;
	}

	/**
	 * Returns the local user's emotion list, or null when the reply is not ok or anything fails.
	 */
	public List<Emotion> getEmotionList() throws XMPPException {
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "emotions");
		sys.mAttris.addAttribute("userid", getUser());
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Sys.class, "emotions"));

		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(result);
			if (!result.isResultAttrOk()) {
				return null;
			}
			return result.getEmotionList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}

		return null;
	}

	/**
	 * 去服务器获取表情市场数据列表
	 * 
	 * @param fromJid
	 * @param derection
	 * @param count
	 * @return
	 * @throws XMPPException
	 */
	public List<Emotion> getEmotionLibList(String fromJid, String derection,
			String count) throws XMPPException {
		// Pages through the emotion library starting at fromJid in the given direction and count;
		// null when the reply is not ok or anything fails.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "emotionlib");
		sys.mAttris.addAttribute("userid", getUser());
		sys.mAttris.addAttribute("fromid", fromJid);
		sys.mAttris.addAttribute("direction", derection);
		sys.mAttris.addAttribute("count", count);
		PacketCollector collector = createPacketCollector(new GoComPacketFilter(
				Sys.class, "emotionlib"));
		try {
			sendPacket(sys);
			Sys result = (Sys) collector.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(result);
			if (!result.isResultAttrOk()) {
				return null;
			}
			return result.getEmotionLibList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}

		return null;
	}

	/**
	 * Fetches the sync timestamps and returns the one named by type: emotion or top. Any other
	 * type, a non-ok reply or a failure gives null.
	 */
	public String getServerTimestamp(final String type) throws XMPPException {
		Sys x = new Sys();
		x.mAttris.addAttribute("type", "sync");
		x.mAttris.addAttribute("userid", getUser());
		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "sync"));

		try {
			sendPacket(x);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(result);
			if (!result.isResultAttrOk()) {
				return null;
			}

			String time = null;
			if ("emotion".equals(type)) {
				time = result.emotionTimestamp;
			} else if ("top".equals(type)) {
				time = result.topListTimestamp;
			}
			return time;

		} catch (XMPPException e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	/**
	 * 上传表情
	 * 
	 * @param filename
	 * @throws XMPPException
	 */
	public Emotion uploadEmotion(final String filename) throws XMPPException {

		// Sends one emotion built from filename and returns the first emotion in the reply, which
		// carries the server's data for it; a non-ok reply returns null.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "uploademotion");
		sys.mAttris.addAttribute("userid", getUser());
		Emotion e = new Emotion(filename);
		sys.uploadEmotionList.add(e);
		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "uploademotion"));

		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(result);
			if (!result.isResultAttrOk()) {
				return null;
			}

			return result.uploadEmotionList.get(0);
		} finally {

			c.cancel();
		}
	}

	/**
	 * 新增表情
	 * 
	 * @param emotion
	 * @return
	 * @throws XMPPException
	 */
	public Sys addEmotion(final Emotion emotion) throws XMPPException {
		// Sends the emotion and returns the raw reply without checking it, null on timeout.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "addemotion");
		sys.mAttris.addAttribute("userid", getUser());
		sys.addEmotionList.add(emotion);
		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "addemotion"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());

			return result;
		} finally {
			c.cancel();
		}
	}

	/**
	 * Sends all emotions to delete in one packet and returns the raw reply without checking it.
	 */
	public Sys deleteEmotion(final List<Emotion> emotions) throws XMPPException {

		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "deleteemotion");
		sys.mAttris.addAttribute("userid", getUser());

		sys.deleteEmotionList.addAll(emotions);
		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "deleteemotion"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());

			return result;
		} finally {
			c.cancel();
		}

	}

	/**
	 * Requests the reply thread under rootId with the fixed direction 1 and count 20 and waits up
	 * to the reply timeout; nothing is returned to the caller.
	 */
	public void getReplyLists(final String rootId, final String sender,
			final String fromId) throws XMPPException {
		Msg msg = new Msg();
		msg.mAttris.addAttribute("type", "replylist");
		msg.mAttris.addAttribute("rootid", rootId);
		msg.mAttris.addAttribute("sender", sender);
		msg.mAttris.addAttribute("fromid", fromId);
		msg.mAttris.addAttribute("direction", "1");
		msg.mAttris.addAttribute("count", "20");

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Msg.class, "replylist"));
		try {
			sendPacket(msg);
			Msg result = (Msg) c.nextResult(getReplayTimeOut());

		} finally {
			c.cancel();
		}

	}

	/**
	 * Group form of the reply-list request; it returns right after sending, printing any send
	 * error.
	 */
	public void getGroupReplyLists(final String rootId, final String guid,
			final String fromId) throws XMPPException {

		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "replylist");
		grp.mAttris.addAttribute("rootid", rootId);
		grp.mAttris.addAttribute("guid", guid);
		grp.mAttris.addAttribute("fromid", fromId);
		grp.mAttris.addAttribute("direction", "1");
		grp.mAttris.addAttribute("count", "20");

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Grp.class, "replylist"));
		try {
			sendPacket(grp);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
	}

	/**
	 * Sends a button event for a group app. fromType 0 sends it as a group event with group id and
	 * name; any other value sends it as a one-to-one event.
	 */
	public void sendGroupStatusExt(Btns btn, XMessage xMessage, int fromType)
			throws XMPPException {

		Message packet = new Message();
		String tag = XMessage.buildMessageId();
		packet.mAttris.addAttribute("appid", xMessage.getGroupAppId());
		packet.mAttris.addAttribute("appname", xMessage.getmGroupAppName());

		if (fromType == 0) // 群聊
		{
			packet.mAttris.addAttribute("type", "g2b");
			packet.mAttris.addAttribute("guid", xMessage.getGroupId());
			packet.mAttris.addAttribute("groupname",
					xMessage.getGroupName());
			
		} else // 单聊
		{
			packet.mAttris.addAttribute("type", "p2b");
		}

		packet.mAttris.addAttribute("sid", xMessage.getSid());
		packet.mAttris.addAttribute("msgtype", "event");
		packet.mAttris.addAttribute("resend", "0");
		packet.mAttris.addAttribute("from", GCApplication.getLocalUser());
		packet.mAttris.addAttribute("fromname",
				GCApplication.getLocalUserName());
		packet.mAttris.addAttribute("receipt", "false");
		packet.mAttris.addAttribute("autoreply", "false");
		packet.mAttris.addAttribute("sendtime",
				String.valueOf(xMessage.getSendTime()));
		packet.mAttris.addAttribute("tag", tag);
		packet.mAttris.addAttribute("localid", tag);
		// The button travels in its own list on the packet, not as attributes.
		packet.mBtnsAttribute.add(btn);

		try {
			sendPacket(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Maps the chat's activity type to the protocol's toptype: 1 gives "0", 2 gives "1", anything
	 * else "2".
	 */
	public String addTop(RecentChat recent) throws XMPPException {
		Sys sys = new Sys();

		String type = "2";
		if (recent.getActivityType() == 1) {
			type = "0";
		} else if (recent.getActivityType() == 2) {
			type = "1";
		} else {
			type = "2";
		}

		sys.mAttris.addAttribute("type", "addtop");
		sys.mAttris.addAttribute("userid", getUser());
		sys.mAttris.addAttribute("sid", recent.getId());
		sys.mAttris.addAttribute("toptype", type);
		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "addtop"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			String s = result.mAttris.getAttributeValue("result");
			// A returned timestamp is stored per local user so later sync checks can compare it; a
			// non-ok reply returns null.
			if (result.isResultAttrOk()) {

				String ts = result.mAttris.getAttributeValue("timestamp");
				if (!TextUtils.isEmpty(ts)) {

					SharedPreferenceManager.putSPValue("top_timestamp"+ GCApplication.getLocalUser(), ts);
				}
			} else {
				return null;
			}
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	/**
	 * Same mapping as addTop. Returns true on ok, false on any other result or failure, and stores
	 * the new timestamp per local user when present.
	 */
	public boolean deleteTop(RecentChat recent) throws XMPPException {
		Sys sys = new Sys();

		String type = "2";
		if (recent.getActivityType() == 1) {
			type = "0";
		} else if (recent.getActivityType() == 2) {
			type = "1";
		} else {
			type = "2";
		}

		sys.mAttris.addAttribute("type", "deletetop");
		sys.mAttris.addAttribute("userid", getUser());
		sys.mAttris.addAttribute("sid", recent.getId());
		sys.mAttris.addAttribute("toptype", type);

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "deletetop"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(result);
			if (result.isResultAttrOk()) {

				String ts = result.mAttris.getAttributeValue("timestamp");
				if (!TextUtils.isEmpty(ts)) {

					SharedPreferenceManager.putSPValue("top_timestamp" + GCApplication.getLocalUser(), ts);
				}
				
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			c.cancel();
		}
		return true;
	}

	/**
	 * Sends a read confirmation for the server message id of message. Without a group id it goes
	 * as p2p to the sender, otherwise to the group. Returns true even when sending fails.
	 */
	public boolean sendConfirm(final XMessage message) throws XMPPException {

		String groupid = message.getGroupId();
		Message msg = new Message();

		if (TextUtils.isEmpty(groupid)) {

			msg.mAttris.addAttribute("type", "p2p");
			msg.mAttris.addAttribute("to", message.getUserId());
			msg.mAttris.addAttribute("toname", message.getUserName());
		} else {

			msg.mAttris.addAttribute("type", "grp");
			msg.mAttris.addAttribute("guid", groupid);
			msg.mAttris.addAttribute("groupname", message.getGroupName());
		}

		msg.mAttris.addAttribute("sid", message.getSid());

		msg.mAttris.addAttribute("resend", "0");
		msg.mAttris.addAttribute("msgtype", "confirm");
		msg.mAttris.addAttribute("from", GCApplication.getLocalUser());
		msg.mAttris.addAttribute("fromname",
				GCApplication.getLocalUserName());
		msg.mAttris.addAttribute("receipt", "false");
		msg.mAttris.addAttribute("autoreply", "false");
		msg.mAttris.addAttribute("sendtime",
				String.valueOf(message.getSendTime()));
		// tag and localid come from two separate buildMessageId calls, so they are not tied to
		// each other.
		msg.mAttris.addAttribute("tag", XMessage.buildMessageId());
		msg.mAttris.addAttribute("localid", XMessage.buildMessageId());
		msg.addSubElement(PlainDomStruct.buildConfirmSubElement(message.getMsgIdOfServer()));
		try {
			sendPacket(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns who confirmed group message msgid sent by the local user; null on a non-ok reply or
	 * any failure.
	 */
	public List<ConfirmUser> getConfirmList(String msgid, String guid)
			throws XMPPException {

		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "confirmlist");
		grp.mAttris.addAttribute("msgid", msgid);
		grp.mAttris.addAttribute("sender", getUser());
		grp.mAttris.addAttribute("guid", guid);

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Grp.class, "confirmlist"));
		try {
			sendPacket(grp);
			Grp g = (Grp) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(g);
			if (g.isResultAttrOk()) {

				return g.getConfirmlist();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	/**
	 * Asks for sessions after lastmsgid, also sending the stored session version; returns null on
	 * a non-ok reply or any failure.
	 */
	public List<Session> getSessionList(String time) throws XMPPException {
		Sessions s = new Sessions();
		s.mAttris.addAttribute("type", "getsession");
		s.mAttris.addAttribute("lastmsgid", time);
		s.mAttris.addAttribute("version", SharedPreferencesUtils.getInstance().getSessionCode() + "");

		// The stored session time is sent only when positive, so a first sync with 0 omits the
		// timestamp.
		if (SharedPreferencesUtils.getInstance().getSessionTime() > 0) {
			s.mAttris.addAttribute("timestamp", SharedPreferencesUtils.getInstance().getSessionTime() + "");
		}

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sessions.class, "getsession"));
		try {
			sendPacket(s);
			Sessions g = (Sessions) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(g);
			if (g.isResultAttrOk()) {

				return g.getSessionList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;

	}

	/**
	 * Fetches messages after lastmsgid and converts them with SessionUtils using the caller's
	 * version; null on a non-ok reply or any failure.
	 */
	public List<XMessage> getMessageList(String time, int version)
			throws XMPPException {
		Sessions s = new Sessions();
		s.mAttris.addAttribute("type", "getmessage");
		s.mAttris.addAttribute("lastmsgid", time);

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sessions.class, "getmessage"));
		try {
			sendPacket(s);
			Sessions g = (Sessions) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(g);
			if (g.isResultAttrOk()) {

				return SessionUtils.getXMessageList(g, version);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	/**
	 * Requests roaming history of session sid from time in the given direction and count, all
	 * packed into one sub-element; null on a non-ok reply or any failure.
	 */
	public List<Session> getRoamMessageList(String sid, String time,
			int dirction, int count) throws XMPPException {
		Sessions s = new Sessions();
		s.mAttris.addAttribute("type", "getroammessage");
		s.addSubElement(PlainDomStruct.buildRoamMessageSubElement(sid, time, dirction, count));

		PacketCollector c = createPacketCollector(new GoComPacketFilter(Sessions.class, "getroammessage"));
		try {
			sendPacket(s);
			Sessions g = (Sessions) c.nextResult(SmackConfiguration.getPacketReplyTimeout());
			checkResult(g);
			if (g.isResultAttrOk()) {

				return g.getSessionList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	/**
	 * 置顶消息
	 * 
	 * @param type
	 *            置顶或取消
	 * @param recent
	 * @return
	 * @throws XMPPException
	 */
	public Sessions addOrDeleteTop(String type, RecentChat recent)
			throws XMPPException {
		// type is both the request type and the reply type the filter waits for. For addtop a
		// sub-element names the chat: activity type 1 a user, 2 a group, 10 a channel; other types
		// and other requests send none.
		Sessions s = new Sessions();
		s.mAttris.addAttribute("type", type);
		s.mAttris.addAttribute("sid", recent.getSessionId());

		if (type.equals("addtop")) {
			if (recent.getActivityType() == 1) { // 单聊
				s.addSubElement(PlainDomStruct.buildUserTopElement(recent
						.getId()));
			} else if (recent.getActivityType() == 2) { // 群
				s.addSubElement(PlainDomStruct.buildGroupTopElement(recent
						.getId()));
			} else if (recent.getActivityType() == 10) { // 频道
				s.addSubElement(PlainDomStruct.buildChannelTopElement(recent
						.getId()));
			}

		}
		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sessions.class, type));
		try {
			sendPacket(s);
			Sessions g = (Sessions) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(g);
			if (g.isResultAttrOk()) {

				return g;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	/**
	 * Reports the last sequence id read in session sid; fire-and-forget, with the values logged
	 * after sending.
	 */
	public void updateLastSeqId(String sid, String lastSeqId){
		Sessions s = new Sessions();
		s.mAttris.addAttribute("type", "updatelastseqid");
		s.mAttris.addAttribute("sid", sid);
		s.mAttris.addAttribute("lastseqid", lastSeqId);
		try {
			sendPacket(s);
			LogUtil.e("zck_updateLastSeqId", "sid==" + sid + "===lastseqid===" + lastSeqId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends an app event for message. fromType 1001 sends it as a group event with group id and
	 * name, 1002 as a one-to-one event; any other value sends no type attribute. Always returns
	 * null.
	 */
	public Message sendEvent(final XMessage message, String guid)
			throws XMPPException {
		Message packet = new Message();
		packet.mAttris.addAttribute("appid", message.getGroupAppId());
		packet.mAttris.addAttribute("appname", message.getmGroupAppName());

		if (message.getFromType() == 1001) {

			packet.mAttris.addAttribute("type", "g2b");
			packet.mAttris.addAttribute("guid", message.getGroupId());
			packet.mAttris.addAttribute("groupname", message.getGroupName());
		} else if (message.getFromType() == 1002) {

			packet.mAttris.addAttribute("type", "p2b");
		}
		packet.mAttris.addAttribute("sid", message.getSid());
		packet.mAttris.addAttribute("msgtype", "event");
		packet.mAttris.addAttribute("resend", "0");
		packet.mAttris.addAttribute("from", GCApplication.getLocalUser());
		packet.mAttris.addAttribute("fromname",
				GCApplication.getLocalUserName());
		packet.mAttris.addAttribute("receipt", "false");
		packet.mAttris.addAttribute("autoreply", "false");
		packet.mAttris.addAttribute("sendtime",
				String.valueOf(message.getSendTime()));
		// The message's own id is used as tag and localid, so the event can be matched to that
		// message.
		packet.mAttris.addAttribute("tag", message.getId());
		packet.mAttris.addAttribute("localid", message.getId());
		packet.addSubElement(PlainDomStruct.buildEventSubElement(guid));

		try {
			sendPacket(packet);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取验证码
	 * 
	 * @param loginname
	 *            登陆名
	 * @return
	 * @throws XMPPException
	 */
	public Sys getSmsCode(String loginname) throws XMPPException {
		// Requests an SMS code for loginname and this device; returns the raw reply, or null on
		// timeout or failure.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "smscode");
		sys.mAttris.addAttribute("loginname", loginname);
		sys.mAttris.addAttribute("deviceid", GCApplication.getInstance().getDeviceid());
		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "smscode"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	/**
	 * 获取所有可选域
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public Sys getDoMains() throws XMPPException {
		// Returns the reply listing selectable domains, or null when it is not ok or anything
		// fails.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getdomains");

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "getdomains"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(result);
			if (!result.isResultAttrOk()) {

				return null;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	/**
	 * 切换域
	 * 
	 * @param domain
	 *            新的域
	 * @return
	 * @throws XMPPException
	 */
	public Sys changeDoMain(String domain) throws XMPPException {
		// Asks to switch to domain; returns the reply on ok, otherwise null.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "changedomain");
		sys.mAttris.addAttribute("domain", domain);

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "changedomain"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(result);
			if (!result.isResultAttrOk()) {

				return null;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	// 获取功能的开启关闭动态参数
	public Sys getFunction() throws XMPPException {

		// Returns the reply holding the feature switches, or null when it is not ok or anything
		// fails.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getfunction");

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "getfunction"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(result);
			if (!result.isResultAttrOk()) {

				return null;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	/**
	 * 据消息ID修改组置顶消息ID
	 * 
	 * @param groupid
	 * @param msgid
	 * @return
	 * @throws XMPPException
	 */
	public Grp updateGroupTopMessage(String groupid, String msgid)
			throws XMPPException {
		// Updates the pinned message id of group groupid to msgid; returns the reply, or null on
		// any failure.
		Grp grp = new Grp();
		grp.mAttris.addAttribute("type", "updatetopmessageid");
		grp.mAttris.addAttribute("msgid", msgid);
		grp.mAttris.addAttribute("guid", groupid);

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Grp.class, "updatetopmessageid"));
		try {
			sendPacket(grp);
			Grp result = (Grp) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	
	/**
	 * 获取部门路径
	 * @param id 部门id
	 * @param domain
	 * @return
	 * @throws XMPPException
	 */
	public List<Departmember> getDepartNavBar(String id, String domain) throws XMPPException {
		// Returns the department path for deptid as a list; a non-ok reply, timeout or exception
		// gives an empty list.
		Org org = new Org();
		org.mAttris.addAttribute("type", "departnavbar");
		org.mAttris.addAttribute("deptid", id);
		org.mAttris.addAttribute("domain", domain);

		PacketCollector collector = createPacketCollector(mOrgFilter);
		try {
			sendPacket(org);
			Org result = (Org) collector.nextResult(getReplayTimeOut());
			if (result.isResultAttrOk()) {
				return result.getDepartMembers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return Collections.emptyList();
	}

	/** 获取频道标签列表 */
	public List<RootLabel> getLabels() throws XMPPException {
		// Returns the label tree parsed from the reply; a missing or "no" reply throws.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getlabels");

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "getlabels"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.getRootLabelList();
		} finally {
			c.cancel();
		}
	}

	/** 获取频道标签下的频道号列表 */
	public List<User> getLabelUsers(String labelid) throws XMPPException {
		Sys sys = new Sys();
		
		sys.mAttris.addAttribute("type", "getlabelusers");
		// Integer.MAX_VALUE, 2147483647, is sent as the count so the request asks for every
		// channel under the label in one page.
		sys.mAttris.addAttribute("count", String.valueOf(Integer.MAX_VALUE));
		sys.mAttris.addAttribute("labelid", labelid);
		
		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "getlabelusers"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.getLabelUserList();
		} finally {
			c.cancel();
		}
	}

	/**
	 * 获取屏保地址
	 * 
	 * @return
	 * @throws XMPPException
	 */
	public Sys getScreenImage() throws XMPPException {
		// Returns the reply holding the screen image details, or null on any failure.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "screen");

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "screen"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}
	
	/**
	 * 获取手机应用,我的应用
	 */
	public void getMyLiteAppList() throws XMPPException{
		// Sends the request with the stored last update time; no reply is awaited here, and send
		// errors are only printed.
		LiteApp liteApp= new LiteApp();
		liteApp.mAttris.addAttribute("type", "getmylist");
		liteApp.mAttris.addAttribute("timestamp",  SharedPreferencesUtils.getInstance().getMyLiteAppListUpdateTime());

		try {
			sendPacket(liteApp);
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * 获取我的面板列表
	 */
	public void getMyPanelList() throws XMPPException{
		// Same pattern for the panel list, using its own stored update time.
		LiteApp liteApp= new LiteApp();
		liteApp.mAttris.addAttribute("type", "getmypanels");
		liteApp.mAttris.addAttribute("timestamp", SharedPreferencesUtils.getInstance().getMyPanelListUpdateTime());
		try {
			sendPacket(liteApp);
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * 批量获取应用的用户token
	 * */
	public List<AppItem> getUserTokens(List list) throws XMPPException{
		// Sends the whole app list and returns the app list of the first group in the reply; any
		// failure, including an empty group list, returns null.
		LiteApp liteApp= new LiteApp();
		liteApp.mAttris.addAttribute("type", "getusertokens");
		liteApp.appList.addAll(list);
		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				LiteApp.class, "getusertokens"));
		try {
			sendPacket(liteApp);
			LiteApp result = (LiteApp) c.nextResult(getReplayTimeOut());
			checkResult(result);
			return result.mAppGroupList.get(0).getmAppList();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	/**
	 * 获取可见范围
	 *
	 * @param id 部门id,
	 * @return
	 * @throws XMPPException
	 */
	public List<Departmember> getMomentDeparts(String id, String domain, String scope) throws XMPPException {
		// Returns the departments visible for scope under parent id; a null domain is omitted, and
		// any failure gives an empty list.
		Blog blog = new Blog();
		blog.mAttris.addAttribute("type", "departs");
		blog.mAttris.addAttribute("parentid", id);
		if (domain != null) {
			blog.mAttris.addAttribute("domain", domain);
		}
		blog.mAttris.addAttribute("scope", scope);

		PacketCollector collector = createPacketCollector(new GoComPacketFilter(Blog.class, "departs"));
		try {
			sendPacket(blog);
			Blog result = (Blog) collector.nextResult(getReplayTimeOut());
			if (result.isResultAttrOk()) {
				return result.getDepartmemberList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			collector.cancel();
		}
		return Collections.emptyList();
	}


	/**
	 *
	 * 获取服务器变量、参数
	 * @param name
	 * @return
	 * @throws XMPPException
	 */
	public synchronized String getSrvars(String name) throws XMPPException {
		// Wraps the single name in a one-item list and returns the first value in the reply; null
		// on a non-ok reply or any failure. Synchronized with the list overload.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getsrvars");
		sys.srvarsList.add(new SrvarsItem(name));

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sys.class, "getsrvars"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());

			checkResult(result);
			if (!result.isResultAttrOk()) {
				return null;
			}

			return result.srvarsList.get(0).getValue();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}

	/**
	 *
	 * 获取服务器变量、参数 多个name
	 * @param nameList
	 * @return
	 * @throws XMPPException
	 */
	public synchronized List<SrvarsItem> getSrvars(List<String> nameList) throws XMPPException {
		// Requests all names in one packet and returns the reply's items; an empty nameList sends
		// a request with no items.
		Sys sys = new Sys();
		sys.mAttris.addAttribute("type", "getsrvars");

		for (String name : nameList) {
			sys.srvarsList.add(new SrvarsItem(name));
		}

		PacketCollector c = createPacketCollector(new GoComPacketFilter(Sys.class, "getsrvars"));
		try {
			sendPacket(sys);
			Sys result = (Sys) c.nextResult(SmackConfiguration.getPacketReplyTimeout());

			checkResult(result);
			if (!result.isResultAttrOk()) {
				return null;
			}

			return result.srvarsList;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;
	}


	/**
	 * Sends a batch request holding just the one session id sid; null on a non-ok reply or any
	 * failure.
	 */
	public List<Session> getBatchSession(String sid) throws XMPPException {
		Sessions s = new Sessions();
		s.mAttris.addAttribute("type", "getbatchsession");
		s.batchSidList.add(sid);

		PacketCollector c = createPacketCollector(new GoComPacketFilter(
				Sessions.class, "getbatchsession"));
		try {
			sendPacket(s);
			Sessions g = (Sessions) c.nextResult(SmackConfiguration
					.getPacketReplyTimeout());
			checkResult(g);
			if (g.isResultAttrOk()) {

				return g.getSessionList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.cancel();
		}
		return null;

	}

	/**
	 * Returns its argument unchanged, so every uid built through it is the plain id;
	 * removeJidSuffix below does the same.
	 */
	public String addJidSuffix(String jidBody) {
		return jidBody;
	}

	public String removeJidSuffix(String jidBody) {
		return jidBody;
	}
}
