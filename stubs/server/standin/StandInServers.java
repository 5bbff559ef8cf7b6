package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-in servers (for the messenger's IM server, its file and moments HTTP server,
 * and the conferencing module's REST server) on 127.0.0.1, from the command line or in-process
 * from tests.
 * <pre>
 * java standin.StandInServers [--im PORT] [--http PORT] [--meeting PORT] [--seed FILE]
 *                             [--key FILE] [--plain] [--verbose]
 * </pre>
 * Defaults: IM 9902, HTTP 9910, meeting 9920, seed stubs/server/seed.xml, key file
 * stubs/server/im-rsa.key (made when missing; its last line is the public key the app needs).
 * --plain sends the replies after the &lt;sec&gt; exchange unencrypted (type 0) instead of
 * AES (type 5). Port 0 picks a free port.
 */
public final class StandInServers {

	private static final int IM_PORT = 9902;
	private static final int HTTP_PORT = 9910;
	private static final int MEETING_PORT = 9920;

	private final ImServer im;
	private final FileServer files;
	private final MeetingServer meeting;

	private StandInServers(ImServer im, FileServer files, MeetingServer meeting) {
		this.im = im;
		this.files = files;
		this.meeting = meeting;
	}

	/**
	 * Starts all three. The HTTP server is bound first, because the IM login reply names its
	 * port.
	 */
	public static StandInServers start(int imPort, int httpPort, int meetingPort, Path seed, Path keyFile,
			boolean encryptReplies) throws Exception {
		ImCodec codec = ImCodec.load(keyFile);
		if (httpPort == 0) {
			try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				httpPort = probe.getLocalPort();
			}
		}
		ImState state = ImState.load(seed, "127.0.0.1:" + httpPort);
		ImServer im = new ImServer(state, codec, encryptReplies, "127.0.0.1", httpPort);
		FileServer files = new FileServer(im);
		files.start(httpPort);
		im.start(imPort);
		MeetingServer meeting = new MeetingServer(seed);
		meeting.start(meetingPort);
		return new StandInServers(im, files, meeting);
	}

	/** Starts all three on free ports with the default seed and key file (run from the project folder). */
	public static StandInServers startForTest() throws Exception {
		return start(0, 0, 0, Paths.get("stubs/server/seed.xml"), Paths.get("stubs/server/im-rsa.key"), true);
	}

	public int imPort() {
		return im.port();
	}

	public int httpPort() {
		return files.port();
	}

	public int meetingPort() {
		return meeting.port();
	}

	/** The IM server's public key, Base64 of its X.509 encoding: what the app must use for &lt;sec&gt;. */
	public String publicKey() {
		return im.codec.publicKeyBase64();
	}

	/** Sets a server variable (getsrvar, workplace URLs), as the administrator does in the console. */
	public void setVar(String name, String value) {
		synchronized (im.state) {
			im.state.vars.put(name, value);
		}
	}

	/** The login code the IM server last sent by SMS to that mobile number (null: none), as the phone shows it. */
	public String sms(String mobile) {
		synchronized (im.state) {
			ImState.User u = im.state.findLogin(mobile);
			return u == null ? null : im.state.smsCodes.get(u.id);
		}
	}

	/**
	 * Another device of a user ("android", "pc", ...): it logs in to the IM server with the
	 * password, sends the stanzas (unencrypted, as before a key exchange), waits for the answer to
	 * each and leaves.
	 */
	public void otherDevice(String device, String loginname, String password, String... stanzas) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", im.port())) {
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			ImCodec.write(out, ImCodec.PLAIN, "<stream:stream>".getBytes(StandardCharsets.UTF_8));
			List<String> sent = new ArrayList<String>();
			sent.add("<sys type=\"login\" loginname=\"" + loginname + "\" password=\"" + ImState.md5(password)
					+ "\" device=\"" + device + "\" deviceid=\"other-device\"/>");
			sent.addAll(Arrays.asList(stanzas));
			Xml.Splitter splitter = new Xml.Splitter();
			for (String stanza : sent) {
				ImCodec.write(out, ImCodec.PLAIN, stanza.getBytes(StandardCharsets.UTF_8));
				boolean answered = false;
				while (!answered) {
					ImCodec.Frame f = ImCodec.read(in);
					if (f.payload != null) {
						for (String got : splitter.feed(new String(f.payload, StandardCharsets.UTF_8))) {
							answered |= !got.startsWith("<stream:stream");
						}
					}
				}
			}
		}
	}

	/** The line to a user's devices breaks: the IM server's connections of that user (id) close. */
	public void cutOff(String user) {
		for (ImServer.Conn c : im.online(user)) {
			c.close();
		}
	}

	/** The user's (id) access token runs out at the IM server, with the refresh token too when refresh is set. */
	public void expireTokens(String user, boolean refresh) {
		synchronized (im.state) {
			ImState.User u = im.state.users.get(user);
			u.accessExpires = 0;
			if (refresh) {
				u.refreshExpires = 0;
			}
		}
	}

	/** The administrator sets a new password for the user (id) in the console; the sessions stay. */
	public void password(String user, String password) {
		synchronized (im.state) {
			im.state.users.get(user).password = ImState.md5(password);
		}
	}

	/** The service number (id) sends a text to its subscribers online, as a b2p push. */
	public void serviceSays(String appid, String text) {
		synchronized (im.state) {
			ImState.Service sv = im.state.services.get(appid);
			Xml biz = new Xml("biz").a("type", "b2p").a("msgtype", "text").a("appid", appid).a("appname", sv.attrs.get("name"))
					.a("msgId", ++ImState.nextMsgId).a("datetime", ImState.now()).add(new Xml("body").text(text));
			im.pushAll(sv.subscribers, biz, null);
		}
	}

	/** The business account (id) sends a text to a user (id) online, as a biz text push. */
	public void businessSays(String bizid, String user, String text) {
		synchronized (im.state) {
			Xml biz = new Xml("biz").a("type", "text").a("appId", bizid).a("appName", im.state.businesses.get(bizid).get("name"))
					.a("msgId", ++ImState.nextMsgId).a("title", text).a("body", text)
					.a("datetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
			im.push(user, biz, null);
		}
	}

	/** The light app's server sets the app's badge for a user (id): kept for the app lists, and pushed to the user online. */
	public void badge(String appid, String user, int badge) {
		im.badge(appid, user, badge);
	}

	/**
	 * The application server tells the user (id) of a new bulletin, news, mail or system message
	 * (kind post, news, mail or sysmsg) with its subject, pushed as the IM server's other notices.
	 */
	public void notice(String kind, String user, String subject) {
		synchronized (im.state) {
			im.push(user, new Xml(kind).a("subject", subject)
					.a("datetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())), null);
		}
	}

	/** The events (a menu's or a group app's click) sent to the service number or app (id), as "type key", oldest first: what its own server is told. */
	public List<String> appEvents(String appid) {
		synchronized (im.state) {
			return new ArrayList<String>(im.state.appEvents.getOrDefault(appid, new ArrayList<String>()));
		}
	}

	/** Whether a device of that user (id) is logged in to the IM server. */
	public boolean online(String user) {
		return im.isOnline(user);
	}

	/** The push channel the app last gave the IM server for that user (id); null: none. */
	public String pushToken(String user) {
		synchronized (im.state) {
			return im.state.users.get(user).pushToken;
		}
	}

	public void stop() {
		im.stop();
		files.stop();
		meeting.stop();
	}

	public static void main(String[] args) throws Exception {
		int imPort = IM_PORT;
		int httpPort = HTTP_PORT;
		int meetingPort = MEETING_PORT;
		Path seed = Paths.get("stubs/server/seed.xml");
		Path key = Paths.get("stubs/server/im-rsa.key");
		boolean encrypt = true;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--im": imPort = Integer.parseInt(args[++i]); break;
			case "--http": httpPort = Integer.parseInt(args[++i]); break;
			case "--meeting": meetingPort = Integer.parseInt(args[++i]); break;
			case "--seed": seed = Paths.get(args[++i]); break;
			case "--key": key = Paths.get(args[++i]); break;
			case "--plain": encrypt = false; break;
			case "--verbose": ImServer.verbose = true; break;
			default: throw new IllegalArgumentException("unknown argument " + args[i]);
			}
		}
		StandInServers s = start(imPort, httpPort, meetingPort, seed, key, encrypt);
		System.out.println("stand-in IM server      127.0.0.1:" + s.imPort());
		System.out.println("stand-in file/moments   http://127.0.0.1:" + s.httpPort() + "/");
		System.out.println("stand-in meeting REST   http://127.0.0.1:" + s.meetingPort() + "/");
		System.out.println("IM server public key    " + s.publicKey());
		Thread.currentThread().join();
	}
}
