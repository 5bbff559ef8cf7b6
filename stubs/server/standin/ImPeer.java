package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Another user's device, for tests against the stand-in IM server: a client that logs in over a
 * socket as a user of the seed, sends stanzas as that user (plain frames, which the server takes
 * as they are) and keeps every stanza the server sends it, for a test to take.
 */
public final class ImPeer {

	private static final long TIMEOUT = 20000;

	private final Socket socket;
	private final OutputStream out;
	private final String key = UUID.randomUUID().toString().substring(0, 16);
	private final String iv = UUID.randomUUID().toString().substring(0, 16);
	private final List<String> received = new ArrayList<String>();

	private ImPeer(int port) throws IOException {
		socket = new Socket("127.0.0.1", port);
		out = socket.getOutputStream();
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read();
			}
		}, "standin-peer");
		reader.setDaemon(true);
		reader.start();
	}

	/** Connects to the servers' IM server and logs in as user; fails when the login is refused. */
	public static ImPeer login(StandInServers servers, String user, String password) throws Exception {
		return login(servers, user, password, "peer");
	}

	/**
	 * The same, as that kind of client ("device" of the login: a pc client leaves the user's
	 * phone logged in).
	 */
	public static ImPeer login(StandInServers servers, String user, String password, String device) throws Exception {
		ImPeer peer = new ImPeer(servers.imPort());
		Base64.Encoder b64 = Base64.getEncoder();
		peer.send("<sec key=\"" + b64.encodeToString(peer.key.getBytes(StandardCharsets.UTF_8)) + "\" iv=\""
				+ b64.encodeToString(peer.iv.getBytes(StandardCharsets.UTF_8)) + "\"/>");
		peer.send("<sys type=\"login\" loginname=\"" + user + "\" password=\"" + ImState.md5(password)
				+ "\" logintype=\"0\" device=\"" + device + "\" deviceid=\"peer\"/>");
		String reply;
		long end = System.currentTimeMillis() + TIMEOUT;
		while ((reply = peer.take("<sys", "type=\"login\"")) == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		if (reply == null || !"ok".equals(value(reply, "sys", "result"))) {
			throw new IllegalStateException("login refused: " + reply);
		}
		return peer;
	}

	/** Sends one stanza as this user. */
	public void send(String stanza) throws IOException {
		synchronized (out) {
			ImCodec.write(out, ImCodec.PLAIN, stanza.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The first stanza received and not yet taken that contains every part, taken; null when none came yet. */
	public String take(String... parts) {
		synchronized (received) {
			for (String s : received) {
				if (containsAll(s, parts)) {
					received.remove(s);
					return s;
				}
			}
			return null;
		}
	}

	/** The attribute of the first element of that name in stanza (itself or a descendant), or null. */
	public static String value(String stanza, String element, String attribute) {
		try {
			Xml x = find(Xml.parse(stanza), element);
			return x == null ? null : x.get(attribute);
		} catch (Exception e) {
			throw new IllegalArgumentException(stanza, e);
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closed anyway
		}
	}

	private static Xml find(Xml x, String element) {
		if (x.name.equals(element)) {
			return x;
		}
		for (Xml c : x.children) {
			Xml found = find(c, element);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static boolean containsAll(String s, String[] parts) {
		for (String p : parts) {
			if (!s.contains(p)) {
				return false;
			}
		}
		return true;
	}

	/** The reader thread: frames, decrypted as the server sent them, cut into stanzas. */
	private void read() {
		Xml.Splitter splitter = new Xml.Splitter();
		try {
			InputStream in = socket.getInputStream();
			while (true) {
				ImCodec.Frame f = ImCodec.read(in);
				if (f.payload == null || f.type == ImCodec.RSA) {
					continue; // a ping, or the <sec> echo this peer has no use for
				}
				byte[] data = f.type == ImCodec.AES ? ImCodec.aes(Cipher.DECRYPT_MODE, key, iv, f.payload) : f.payload;
				List<String> stanzas = splitter.feed(new String(data, StandardCharsets.UTF_8));
				synchronized (received) {
					received.addAll(stanzas);
				}
			}
		} catch (Exception e) {
			// the socket closed
		}
	}
}
