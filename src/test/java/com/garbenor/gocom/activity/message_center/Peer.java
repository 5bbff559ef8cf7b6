/*
 * Logs a second user into the IM server over a raw socket so a test can play the other side of a
 * chat. Frames go out through send, and a daemon reader thread parses every incoming frame into a
 * DOM element and queues it in received. The await family polls that queue through AppWalk.await,
 * so the app keeps running while the peer waits, and removes the first match so each reply is
 * taken once. login must run first: it authenticates and seeds lastMsgId, which fetch then
 * advances with each getmessage. The static upload and download talk to the HTTP file server and
 * need no login.
 */
package com.garbenor.gocom.activity.message_center;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import host.AppWalk;

/**
 * The other side of a chat: a second client of the stand-in IM server, logged in as another user
 * on its own socket (plain frames, as the server takes them), sending the stanzas the app's
 * MessageUtils builds and taking what the server pushes to it.
 */
final class Peer {

	final String user;
	private final Socket socket;
	private final OutputStream out;
	/**
	 * Incoming stanzas in arrival order; the reader thread writes it and await reads it, so every
	 * access holds its lock.
	 */
	private final List<Element> received = new ArrayList<Element>();
	private final AppWalk walk;
	/**
	 * The lastmsgid of the latest getmessage reply; fetch asks only for messages after it.
	 */
	private long lastMsgId;

	private Peer(AppWalk walk, int port, String user) throws IOException {
		this.walk = walk;
		this.user = user;
		socket = new Socket("127.0.0.1", port);
		out = socket.getOutputStream();
		final InputStream in = socket.getInputStream();
		// Reads frames until the stream fails; any exception, including the EOFException after
		// close, ends the loop quietly, and a zero-length frame comes back as null and is skipped.
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						byte[] payload = readFrame(in);
						if (payload != null) {
							Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
									.parse(new ByteArrayInputStream(payload)).getDocumentElement();
							synchronized (received) {
								received.add(e);
							}
						}
					}
				} catch (Exception e) {
					// closed
				}
			}
		}, "peer-" + user);
		// A daemon, so a peer that is never closed does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/** Logs in as account@domain with the password; the host keeps running while it waits. */
	static Peer login(AppWalk walk, int port, String account, String password) throws Exception {
		Peer p = new Peer(walk, port, account + "@example");
		// Hex of the password's MD5 digest, padded to 32 digits so leading zero bytes are kept.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))));
		Element reply = p.request("<sys type=\"login\" logintype=\"0\" loginname=\"" + account + "\" password=\"" + md5 + "\"/>", "sys", "login");
		if (!"ok".equals(reply.getAttribute("result"))) {
			throw new AssertionError("peer login: " + reply.getAttribute("reason"));
		}
		// Asks for messages after id 0 and keeps the returned lastmsgid, so a later fetch sees
		// only messages that arrive after the login.
		p.lastMsgId = Long.parseLong(p.request("<session type=\"getmessage\" lastmsgid=\"0\"/>", "session", "getmessage").getAttribute("lastmsgid"));
		return p;
	}

	void send(String xml) throws IOException {
		byte[] data = xml.getBytes(StandardCharsets.UTF_8);
		// len counts the payload plus 5 bytes after the little-endian 4-byte header: for a 10-byte
		// payload len is 15, the frame is 19 bytes, bytes 4 to 8 stay zero and the payload fills 9
		// to 18, the layout readFrame undoes.
		int len = data.length + 5;
		byte[] frame = new byte[len + 4];
		frame[0] = (byte) len;
		frame[1] = (byte) (len >> 8);
		frame[2] = (byte) (len >> 16);
		frame[3] = (byte) (len >> 24);
		System.arraycopy(data, 0, frame, 9, data.length);
		// Locked on the stream so frames from concurrent callers never interleave.
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}

	/** Sends and waits for the stanza named so with that type. */
	Element request(String xml, String name, String type) throws Exception {
		send(xml);
		return await(name, "type", type);
	}

	/** Waits (the app running meanwhile) for a stanza named so whose attribute has the value; takes it. */
	Element await(final String name, final String attr, final String value) throws Exception {
		final Element[] found = new Element[1];
		walk.await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (received) {
					for (Element e : received) {
						// With attr null any stanza of that name matches and value is not read;
						// the element is removed only just before returning, so the iterator never
						// advances after the removal.
						if (e.getTagName().equals(name) && (attr == null || value.equals(e.getAttribute(attr)))) {
							received.remove(e);
							found[0] = e;
							return true;
						}
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** A text message to a user (type p2p) or a group (grp), as MessageUtils builds it; returns its ack. */
	Element sendText(String type, String to, String text) throws Exception {
		return sendMessage(type, to, "text", "<text content=\"" + text + "\"/>");
	}

	/** A message of the msgtype with its content child; returns its ack. */
	Element sendMessage(String type, String to, String msgtype, String child) throws Exception {
		return sendMessage(type, to, msgtype, "", child);
	}

	/** The same, with more attributes (as name="value" pairs) on the message. */
	Element sendMessage(String type, String to, String msgtype, String attrs, String child) throws Exception {
		// nanoTime gives each send its own id, used as both tag and localid, and the ack is
		// matched on localid.
		String id = "peer" + System.nanoTime();
		String target = "grp".equals(type) ? "guid=\"" + to + "\"" : "to=\"" + to + "\"";
		send("<message type=\"" + type + "\" " + target + " msgtype=\"" + msgtype + "\" from=\"" + user + "\" tag=\"" + id
				+ "\" localid=\"" + id + "\" sendtime=\"" + System.currentTimeMillis() + "\" " + attrs + ">" + child + "</message>");
		return await("ack", "localid", id);
	}

	/** Puts a file on the file server through one of its upload scripts, under the name. */
	static void upload(int httpPort, String script, String name, byte[] data) throws IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + httpPort + "/" + script + "?filename=" + name).openConnection();
		// Enabling output makes HttpURLConnection send the body as a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/octet-stream");
		c.getOutputStream().write(data);
		// getResponseCode completes the request; anything but 200 fails the upload.
		if (c.getResponseCode() != 200) {
			throw new IOException("upload: " + c.getResponseCode());
		}
		c.disconnect();
	}

	/** A file of the file server (path below its root), null when it has none. */
	static byte[] download(int httpPort, String path) throws IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + httpPort + "/" + path).openConnection();
		try {
			if (c.getResponseCode() != 200) {
				return null;
			}
			InputStream in = c.getInputStream();
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return out.toByteArray();
		} finally {
			c.disconnect();
		}
	}

	/** The messages told to this side since the last fetch, as getmessage gives them. */
	List<Element> fetch() throws Exception {
		List<Element> list = new ArrayList<Element>();
		// Repeats when a notify brings no messages, so it returns only after at least one has
		// arrived.
		while (list.isEmpty()) {
			// Takes one notify per round before asking, so a notify queued earlier starts a fetch
			// at once.
			await("session", "type", "notify");
			Element reply = request("<session type=\"getmessage\" lastmsgid=\"" + lastMsgId + "\"/>", "session", "getmessage");
			lastMsgId = Long.parseLong(reply.getAttribute("lastmsgid"));
			// Collects the element children of each child of the reply, skipping text nodes
			// between them.
			for (org.w3c.dom.Node n = reply.getFirstChild(); n != null; n = n.getNextSibling()) {
				for (org.w3c.dom.Node m = n.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m instanceof Element) {
						list.add((Element) m);
					}
				}
			}
		}
		return list;
	}

	void close() {
		try {
			// Closing the socket makes the reader's read fail, which ends its thread.
			socket.close();
		} catch (IOException e) {
			// closed
		}
	}

	private static byte[] readFrame(InputStream in) throws IOException {
		byte[] head = readFully(in, 4);
		// Little-endian, as send writes it; each byte is masked so sign extension cannot spoil the
		// sum.
		int len = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
		if (len == 0) {
			return null;
		}
		byte[] rest = readFully(in, len);
		// The 5 bytes after the header are dropped; the rest is the XML.
		byte[] payload = new byte[len - 5];
		System.arraycopy(rest, 5, payload, 0, payload.length);
		return payload;
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			// read may return fewer bytes than asked, so it loops until n bytes are in; end of
			// stream before that throws EOFException.
			int r = in.read(b, off, n - off);
			if (r < 0) {
				throw new EOFException();
			}
			off += r;
		}
		return b;
	}
}
