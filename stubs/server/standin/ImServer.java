package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

/**
 * Stands in for the messenger's IM server: a TCP server on 127.0.0.1 that speaks the stream the
 * client's GoComConnection speaks (frames, the &lt;sec&gt; exchange with this server's own RSA key
 * pair, then AES), answers every request the client's runners send (ImRequests) and pushes what a
 * change means to every connected client concerned. One thread per connection.
 */
final class ImServer {

	static boolean verbose = Boolean.getBoolean("standin.verbose");

	final ImState state;
	final ImCodec codec;
	/** true: replies after the &lt;sec&gt; exchange go out AES-encrypted (type 5); false: plain (type 0) */
	final boolean encryptReplies;
	final String httpHost;
	final int httpPort;
	final ImRequests requests;
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	private ServerSocket server;
	private int nextConn = 1;

	ImServer(ImState state, ImCodec codec, boolean encryptReplies, String httpHost, int httpPort) {
		this.state = state;
		this.codec = codec;
		this.encryptReplies = encryptReplies;
		this.httpHost = httpHost;
		this.httpPort = httpPort;
		this.requests = new ImRequests(this);
	}

	void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket s = server.accept();
						Conn c = new Conn(s, "c" + (nextConn++));
						conns.add(c);
						Thread ct = new Thread(c, "standin-im-" + c.id);
						ct.setDaemon(true);
						ct.start();
					} catch (IOException e) {
						if (!server.isClosed()) {
							e.printStackTrace();
						}
					}
				}
			}
		}, "standin-im-accept");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Conn c : conns) {
			c.close();
		}
	}

	/** The connections logged in as user. */
	List<Conn> online(String user) {
		List<Conn> list = new ArrayList<Conn>();
		for (Conn c : conns) {
			if (user != null && user.equals(c.user)) {
				list.add(c);
			}
		}
		return list;
	}

	boolean isOnline(String user) {
		return !online(user).isEmpty();
	}

	/** Sends x to every connection of user except one (null: none excepted). */
	void push(String user, Xml x, Conn except) {
		for (Conn c : online(user)) {
			if (c != except) {
				c.push(x);
			}
		}
	}

	/** A light app's server sets the app's badge for a user (id): kept for the app lists, and pushed to the user online. */
	void badge(String appid, String user, int badge) {
		synchronized (state) {
			state.badges.computeIfAbsent(user, k -> new HashMap<String, Integer>()).put(appid, badge);
			for (Xml app : state.liteApps) {
				if (app.get("id").equals(appid)) {
					push(user, badgePush(app, user, badge), null);
				}
			}
		}
	}

	/** The push that tells the user (id) of the light app's badge. */
	static Xml badgePush(Xml app, String user, int badge) {
		return new Xml("liteapp").a("type", "notify").a("appid", app.get("id")).a("appname", app.get("name")).a("to", user)
				.add(new Xml("payload").a("badge", badge));
	}

	void pushAll(Collection<String> users, Xml x, Conn except) {
		for (String u : new LinkedHashSet<String>(users)) {
			push(u, x, except);
		}
	}

	static void log(String s) {
		if (verbose) {
			System.out.println("[standin-im] " + s);
		}
	}

	/** One client connection. */
	final class Conn implements Runnable {
		final String id;
		private final Socket socket;
		private OutputStream out;
		String key;
		String iv;
		volatile String user;
		/** the deviceid its login named */
		volatile String device;
		private boolean secDone;
		/** element names of requests being answered; pushes of these wait until the reply is out */
		private final Set<String> pending = new LinkedHashSet<String>();
		private final List<Xml> queued = new ArrayList<Xml>();

		Conn(Socket socket, String id) {
			this.socket = socket;
			this.id = id;
		}

		@Override
		public void run() {
			Xml.Splitter splitter = new Xml.Splitter();
			try {
				InputStream in = socket.getInputStream();
				out = socket.getOutputStream();
				while (true) {
					ImCodec.Frame f = ImCodec.read(in);
					if (f.payload == null) {
						continue;
					}
					byte[] data;
					if (f.type == ImCodec.RSA) {
						data = codec.decryptRsa(f.payload);
					} else if (f.type == 5 || f.type == 2) {
						data = ImCodec.aes(Cipher.DECRYPT_MODE, key, iv, f.payload);
					} else {
						data = f.payload;
					}
					for (String stanza : splitter.feed(new String(data, StandardCharsets.UTF_8))) {
						log(id + " <- " + stanza);
						if (stanza.startsWith("</stream:stream")) {
							return;
						}
						if (stanza.startsWith("<stream:stream")) {
							sendRaw("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
									+ id + "\" from=\"" + state.domain + "\">", false);
							continue;
						}
						Xml x;
						try {
							x = Xml.parse(stanza);
						} catch (Exception e) {
							log(id + " unreadable stanza: " + e);
							continue;
						}
						handle(x);
					}
				}
			} catch (Exception e) {
				log(id + " closed: " + e);
			} finally {
				close();
			}
		}

		private void handle(Xml x) {
			synchronized (this) {
				pending.add(x.name);
			}
			try {
				requests.handle(this, x);
			} catch (Exception e) {
				e.printStackTrace();
				reply(new Xml(x.name).a("type", x.get("type", "error")).a("result", "no").a("reason", String.valueOf(e)));
			} finally {
				List<Xml> flush;
				synchronized (this) {
					pending.clear();
					flush = new ArrayList<Xml>(queued);
					queued.clear();
				}
				for (Xml q : flush) {
					send(q);
				}
			}
		}

		/** The answer to the request being handled. */
		void reply(Xml x) {
			send(x);
		}

		/** Anything not asked for on this connection right now. */
		void push(Xml x) {
			synchronized (this) {
				if (pending.contains(x.name)) {
					queued.add(x);
					return;
				}
			}
			send(x);
		}

		void send(Xml x) {
			sendRaw(x.toXml(), x.name.equals("sec"));
		}

		private synchronized void sendRaw(String s, boolean rsa) {
			if (out == null || socket.isClosed()) {
				return;
			}
			log(id + " -> " + s);
			try {
				byte[] data = s.getBytes(StandardCharsets.UTF_8);
				if (rsa) {
					ImCodec.write(out, ImCodec.RSA, codec.encryptRsa(data));
				} else if (secDone && encryptReplies) {
					ImCodec.write(out, ImCodec.AES, ImCodec.aes(Cipher.ENCRYPT_MODE, key, iv, data));
				} else {
					ImCodec.write(out, ImCodec.PLAIN, data);
				}
			} catch (Exception e) {
				log(id + " write failed: " + e);
				close();
			}
		}

		/** Called once the &lt;sec&gt; reply is out: from now on replies may be AES-encrypted. */
		synchronized void secDone() {
			secDone = true;
		}

		/** Ends the session with a stream error whose text is the reason. */
		void end(String reason) {
			sendRaw(new Xml("stream:error").text(reason).toXml(), false);
			close();
		}

		void close() {
			user = null;
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
