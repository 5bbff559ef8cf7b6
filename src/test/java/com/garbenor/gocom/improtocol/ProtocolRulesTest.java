/*
 * Runs a GoComConnection against a Peer thread on a loopback socket. GoComOutputStream's
 * encryptMode is set to 0 so the Peer can match request bytes as UTF-8 text. The Peer reads each
 * frame the connection writes and answers with canned stanzas picked by substring keys. setUp
 * connects, waits for the accept, and adds a listener that queues every packet the connection
 * parses. pushed has the Peer send stanzas and then an end-marker Ack, and collects packets until
 * that marker, so each test sees in order exactly what its own stanzas produced. tearDown restores
 * the reply timeout and the static GCIMSystem and Notify state, then closes both ends.
 */
package com.garbenor.gocom.improtocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.gocom.EventCode;
import com.garbenor.gocom.GCApplication;
import com.garbenor.gocom.SharedPreferenceManager;
import com.garbenor.gocom.im.GCIMSystem;
import com.garbenor.gocom.im.GCMessage;
import com.garbenor.gocom.im.runner.ExitGroupRunner;
import com.garbenor.gocom.utils.MessageUtils;
import com.garbenor.im.messageviewprovider.ReplyModel;
import com.google.gson.Gson;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.GoComOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The client's protocol under every job, against a peer on this machine that answers as each
 * test says: a reply is matched to its request by element and type, a refusal and silence become
 * XMPPExceptions, and each provider the connection registers turns what the server sends into
 * what its callers read, leaving the stream where the next stanza starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

	/** Answers each request containing every part of a key ("a|b") with its stanzas. */
	static class Peer extends Thread {
		/**
		 * Bound to port 0 on loopback with a backlog of one, and run accepts only a single
		 * connection.
		 */
		final ServerSocket server;
		/**
		 * The parts of a key, split on the bar, must all occur in a request. Every matching entry
		 * answers, so the keys used here are chosen so that no two match the same request.
		 */
		final Map<String, String[]> answers = new ConcurrentHashMap<String, String[]>();
		/**
		 * setUp polls this queue to know the connection reached the Peer before any test sends.
		 */
		final BlockingQueue<Socket> accepted = new LinkedBlockingQueue<Socket>();
		/**
		 * volatile because run sets it on the Peer thread while send reads it on the test thread
		 * too.
		 */
		volatile Socket socket;

		Peer() throws Exception {
			server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			// A daemon thread, so a Peer blocked in a read never keeps the JVM alive after the
			// tests.
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				socket = server.accept();
				accepted.add(socket);
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[4];
				while (true) {
					in.readFully(head);
					// The header is a 4-byte little-endian length. For example, the bytes 0x20 0 0
					// 0 give 32.
					int len = (head[0] & 0xff) | (head[1] & 0xff) << 8 | (head[2] & 0xff) << 16 | (head[3] & 0xff) << 24;
					if (len == 0) {
						continue; // a ping
					}
					byte[] rest = new byte[len];
					in.readFully(rest);
					// The XML starts five bytes into the body, and only that part is matched, so
					// any non-empty frame must be at least five bytes long.
					String xml = new String(rest, 5, len - 5, "UTF-8");
					for (Map.Entry<String, String[]> answer : answers.entrySet()) {
						boolean all = true;
						for (String part : answer.getKey().split("\\|")) {
							// These are plain substring tests, which is why the keys quote the
							// group id: "g1" in quotes cannot also match a longer id.
							all &= xml.contains(part);
						}
						if (all) {
							for (String reply : answer.getValue()) {
								// Replies go out in array order. This lets a test send
								// non-matching stanzas ahead of the one the request waits for.
								send(reply);
							}
						}
					}
				}
			} catch (Exception e) {
				// the connection or the test ended
			}
		}

		/**
		 * synchronized so replies from the Peer thread and pushes from the test thread never
		 * interleave inside a frame. Each write frames the bytes through GoComOutputStream.
		 */
		synchronized void send(String xml) throws Exception {
			new GoComOutputStream(socket.getOutputStream()).write(xml.getBytes("UTF-8"));
		}
	}

	private final BlockingQueue<Packet> received = new LinkedBlockingQueue<Packet>();
	private Peer peer;
	private GoComConnection connection;

	@Before
	public void setUp() throws Exception {
		GCApplication app = (GCApplication) RuntimeEnvironment.getApplication();
		app.initApp();
		SharedPreferenceManager.putSPValue("user_encrypt", "alice@example");
		// The Peer decodes request bodies straight as UTF-8, which depends on the mode set here.
		GoComOutputStream.encryptMode = 0;
		peer = new Peer();
		peer.start();
		// The port comes from the Peer's server socket, which the system picked when it was bound
		// to port 0.
		connection = new GoComConnection(new ConnectionConfiguration("127.0.0.1", peer.server.getLocalPort()), app);
		connection.connect();
		// Waits up to five seconds for the accept. A null here means the connection never reached
		// the Peer.
		assertNotNull(peer.accepted.poll(5, TimeUnit.SECONDS));
		// A null filter passes every packet into received, which pushed drains.
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				received.add(packet);
			}
		}, null);
	}

	@After
	public void tearDown() throws Exception {
		// The silence check lowers the timeout. Resetting it here keeps a failed assertion from
		// shortening the waits of later tests.
		SmackConfiguration.setPacketReplyTimeout(10000);
		GCIMSystem.mIsConnectionAvailable = false;
		GCIMSystem.mConnection = null;
		// Notify keeps parsed settings in a static instance. Clearing it keeps one test's settings
		// out of another.
		Notify.setInstance(null);
		// Closing the connection ends the Peer's read with an exception, which its run swallows.
		connection.disconnect();
		peer.server.close();
	}

	@Test
	public void aReplyIsMatchedByElementAndTypeAndRefusalsAndSilenceBecomeExceptions() throws Exception {
		// For g1 the Peer first sends a grp of another type and a sys of the same type, then the
		// refusal. exitGroup must skip both and take only the grp quitgroup stanza for g1.
		peer.answers.put("quitgroup|\"g1\"", new String[] {
				"<grp type=\"dismissgroup\" guid=\"g1\" result=\"ok\"/>",
				"<sys type=\"quitgroup\" result=\"ok\"/>",
				"<grp type=\"quitgroup\" guid=\"g1\" result=\"no\" reason=\"must specify another manager\"/>"});
		peer.answers.put("quitgroup|\"g2\"", new String[] {"<grp type=\"quitgroup\" guid=\"g2\" result=\"ok\"/>"});
		peer.answers.put("type=\"login\"", new String[] {"<sys type=\"login\" result=\"no\" reason=\"user or password error\"/>"});

		// g2 gets an ok reply, so the call returns normally.
		connection.exitGroup("g2");
		try {
			connection.exitGroup("g1");
			fail();
		} catch (XMPPException e) {
			// The refusal's reason attribute becomes the exception message.
			assertEquals("must specify another manager", e.getMessage());
		}
		// the reason of a refused login is marked, so the login can tell it from other failures
		try {
			connection.login("alice", "x");
			fail();
		} catch (XMPPException e) {
			assertEquals("!+++++!user or password error", e.getMessage());
		}
		// Set to 300 ms because no key answers g3, so the wait for its reply ends quickly.
		SmackConfiguration.setPacketReplyTimeout(300);
		try {
			connection.dismissGroup("g3");
			fail();
		} catch (XMPPException e) {
			// Silence always yields this fixed message, the one ImRulesTest's runner maps to a
			// timeout.
			assertEquals("No response from the server.", e.getMessage());
		}

		// the group screen tells the creator's refusal by the event's fail message
		SmackConfiguration.setPacketReplyTimeout(10000);
		// Registers the real runner and points GCIMSystem at this live connection, so the runner
		// passes its connection gate.
		AndroidEventManager.getInstance().registerEventRunner(EventCode.IM_ExitGroup, new ExitGroupRunner());
		GCIMSystem.mConnection = connection;
		GCIMSystem.mIsConnectionAvailable = true;
		Event exit = AndroidEventManager.getInstance().runEvent(EventCode.IM_ExitGroup, "g1");
		assertFalse(exit.isSuccess());
		// The runner copies the refusal's reason into the event's fail message.
		assertEquals("must specify another manager", exit.getFailMessage());
	}

	/** Has the peer push the stanzas and returns the packets the connection made of them. */
	private List<Packet> pushed(String... stanzas) throws Exception {
		for (String xml : stanzas) {
			peer.send(xml);
		}
		// The end Ack follows the stanzas on the same socket, so the packets parsed from them
		// reach received before it.
		peer.send("<ack localid=\"end\"/>");
		List<Packet> packets = new ArrayList<Packet>();
		while (true) {
			// If nothing arrives within five seconds, the assertion fails and lists the packets
			// collected so far.
			Packet p = received.poll(5, TimeUnit.SECONDS);
			assertNotNull("received " + packets, p);
			// Only an Ack whose localid is end stops the loop. Any other Ack, like the one in the
			// chat test, is collected.
			if (p instanceof Ack && "end".equals(((Ack) p).mAttris.getAttributeValue("localid"))) {
				return packets;
			}
			packets.add(p);
		}
	}

	@Test
	public void settingsAndDirectoryStanzasAreParsedForTheirReaders() throws Exception {
		List<Packet> p = pushed(
				"<sys type=\"getnotifysettings\" result=\"ok\"><global notify=\"true\"/><u id=\"bob@example\"/><g id=\"team\"/></sys>",
				"<sys type=\"getuserinfo\" uid=\"bob@example\" username=\"Bob\" depart=\"D1\" department=\"Sales\" result=\"ok\"><l id=\"1\" name=\"friends\"/></sys>",
				"<sys type=\"getlabels\" result=\"ok\"><domain id=\"d1\" name=\"example\"><label id=\"l1\" name=\"A\"/><label id=\"l2\" name=\"B\"/></domain></sys>",
				"<grp type=\"getmembers\" guid=\"team\" result=\"ok\"><u id=\"bob@example\" name=\"Bob\" role=\"manager\"/><u id=\"carol@example\" name=\"Carol\" role=\"user\"/></grp>",
				"<org type=\"departmembers\" domain=\"example\" result=\"ok\"><d id=\"1\" name=\"Sales\" usercount=\"2\"/><u id=\"bob@example\" name=\"Bob\" domain=\"other\"/></org>",
				"<whitelist type=\"getwhitelist\" result=\"ok\"><u id=\"bob@example\" name=\"Bob\"/></whitelist>",
				"<adb type=\"getaddressbooks\" result=\"ok\"><p id=\"bob@example\" name=\"Bob\"/><g id=\"team\" name=\"Project team\"/><add><p id=\"carol@example\"/><q id=\"q1\"/></add></adb>",
				"<liteapp type=\"getmylist\" timestamp=\"1\"><group name=\"Office\"><app id=\"a1\" name=\"Mail\"/><app id=\"a2\" name=\"Notes\"/></group></liteapp>",
				"<liteapp type=\"getusertokens\"><app id=\"a1\" token=\"t1\"/></liteapp>");
		// One packet per stanza: nine sent, nine parsed.
		assertEquals(9, p.size());
		// Parsing the settings stanza also stores it in the Notify instance.
		assertTrue(Notify.getInstance().mGlobal);
		assertEquals("[bob@example]", Notify.getInstance().getUserids().toString());
		assertEquals("[team]", Notify.getInstance().getGroupids().toString());

		GoComVCard card = ((Sys) p.get(1)).getVcard();
		assertEquals("Sales", card.mDepart);
		// needapprove reads true although the stanza has no such attribute.
		assertEquals("true", card.mNeedapprove);
		// The single l child becomes one label.
		assertEquals(1, card.getLabelList().size());
		// Labels nest under their domain: one root with two children.
		assertEquals(2, ((Sys) p.get(2)).getRootLabelList().get(0).getChildLabel().size());

		List<User> members = ((Grp) p.get(3)).getUsers();
		// The role manager marks the manager, and the role user does not.
		assertTrue(members.get(0).isManager());
		assertFalse(members.get(1).isManager());

		List<Departmember> org = ((Org) p.get(4)).getDepartMembers();
		// A department takes the stanza's domain, while a user keeps its own domain attribute.
		assertEquals("example", org.get(0).getDomain());
		assertEquals("other", org.get(1).getDomain());
		assertEquals("bob@example", ((Whitelist) p.get(5)).getWhiteListUsers().get(0).getId());
		Adb adb = (Adb) p.get(6);
		// Top-level p and g entries become users and groups. Those inside add go to the add lists
		// as bare ids.
		assertEquals(1, adb.mUsers.size());
		assertEquals(1, adb.mGroups.size());
		assertEquals("[carol@example]", adb.mAddUsers.toString());
		assertEquals("[q1]", adb.mAddGroups.toString());
		LiteAppGroup office = ((LiteApp) p.get(7)).mAppGroupList.get(0);
		assertEquals("Office", office.getGroupName());
		assertEquals(2, office.mAppList.size());
		// tokens come without a group: one unnamed group holds them
		assertEquals("t1", ((LiteApp) p.get(8)).mAppGroupList.get(0).mAppList.get(0).getToken());
	}

	@Test
	public void chatStanzasAreParsedIntoTheMessagesTheChatsShow() throws Exception {
		// Points GCIMSystem at this connection before the session stanzas are parsed. The group
		// cache they fill is checked below.
		GCIMSystem.mConnection = connection;
		List<Packet> p = pushed(
				"<session type=\"getsession\" version=\"3\" result=\"ok\">"
						+ "<s sid=\"s1\" type=\"grp\" to=\"team\" toname=\"Project team\" from=\"bob@example\" seqid=\"5\" lastseqid=\"3\" isdisabled=\"0\"/>"
						+ "<s sid=\"s2\" type=\"grp\" to=\"old\" seqid=\"1\" isdisabled=\"1\"/></session>",
				"<session type=\"getmessage\" lastmsgid=\"9\" result=\"ok\"><s sid=\"s3\" type=\"p2p\">"
						+ "<message type=\"p2p\" sid=\"s3\" from=\"bob@example\" fromname=\"Bob\" to=\"alice@example\" msgid=\"8\" seqid=\"2\" sendtime=\"1700000000\" localid=\"l8\" msgtype=\"text\" isreply=\"true\">"
						+ "<text content=\"yes\"/><reply msgid=\"7\" rootmsgid=\"7\" from=\"alice@example\" fromname=\"Alice\" sendtime=\"1699999999\" content=\"ready?\"/></message>"
						+ "<message type=\"p2p\" sid=\"s3\" from=\"bob@example\" fromname=\"Bob\" to=\"alice@example\" msgid=\"9\" seqid=\"3\" sendtime=\"1700000001\" localid=\"l9\" msgtype=\"file\">"
						+ "<file fileserver=\"127.0.0.1:9910\" filename=\"a.pdf\" filetag=\"f1.pdf\" filesize=\"12\"/></message></s></session>",
				"<message type=\"p2p\" msgtype=\"confirm\" sid=\"s3\" from=\"bob@example\" fromname=\"Bob\" to=\"alice@example\" sendtime=\"1700000002\" msgid=\"10\"><confirm msgid=\"8\" num=\"1\"/></message>",
				"<message type=\"p2p\" msgtype=\"va\" from=\"bob@example\" to=\"alice@example\" sendtime=\"1700000003\"><va type=\"sdp\" vatype=\"video\" sdp=\"v=0\" sdptype=\"offer\" tag=\"t1\"/></message>",
				"<ack localid=\"l1\" tag=\"l1\" sid=\"s3\" msgid=\"11\" seqid=\"4\" sendtime=\"1700000004\"/>");
		assertEquals(5, p.size());
		Sessions sessions = (Sessions) p.get(0);
		assertEquals(2, sessions.sessionList.size());
		// The list's version attribute is copied into each session.
		assertEquals(3, sessions.sessionList.get(0).getVersion());
		// only the groups still open are known to the sender
		assertTrue(GCIMSystem.mMapCacheGroupId.containsKey("team"));
		// isdisabled 1 keeps the old group out of the cache.
		assertFalse(GCIMSystem.mMapCacheGroupId.containsKey("old"));

		Sessions messages = (Sessions) p.get(1);
		// The lastmsgid of the getmessage stanza is kept on the packet.
		assertEquals("9", messages.getLastmsgid());
		List<Message> chat = messages.sessionList.get(0).messageList;
		assertEquals(2, chat.size());
		// A reply message's text becomes ReplyModel JSON holding its own content and the quoted
		// message's id.
		ReplyModel reply = new Gson().fromJson(chat.get(0).getText().getContent(), ReplyModel.class);
		assertEquals("yes", reply.getContent());
		assertEquals("7", reply.getId());
		GCMessage file = new GCMessage(chat.get(1));
		assertEquals(5, file.getType());
		assertEquals("a.pdf", file.getDisplayName());
		assertEquals("http://127.0.0.1:9910/offlinefile/f1.pdf", file.getFileDownloadUrl());

		Message confirm = (Message) p.get(2);
		assertEquals("confirm", confirm.getMsgtype());
		// The confirm element carries the id of the message it confirms.
		assertEquals("8", confirm.getConfirmMsg().getMsgid());
		assertEquals(23, new GCMessage(confirm).getType());
		Message va = (Message) p.get(3);
		// A va message keeps its sdp fields on the va element.
		assertEquals("offer", va.getVa().getSdpType());
		assertEquals("t1", va.getVa().getTag());
		// An ordinary Ack passes through with its attributes, msgid included.
		assertEquals("11", ((Ack) p.get(4)).mAttris.getAttributeValue("msgid"));
	}

	/** A group that refuses to add members with their whitelist on names each of them. */
	@Test
	public void aGroupWarningNamesEveryMemberWhoseWhitelistIsOn() throws Exception {
		// The warning's whitelist users become members in stanza order.
		List<Packet> p = pushed("<grp type=\"warn\" groupid=\"team\" result=\"ok\"><whitelist>"
				+ "<u id=\"bob@example\" name=\"Bob\"/><u id=\"carol@example\" name=\"Carol\"/></whitelist></grp>");
		List<WhiteListMember> members = ((Grp) p.get(0)).getWhiteListMembers();
		assertEquals(2, members.size());
		assertEquals("Bob", members.get(0).getName());
		assertEquals("Carol", members.get(1).getName());
	}

	/**
	 * The local id is "id" followed by the type and fromType, so 1 and 1 give id11, and the sid is
	 * "s" followed by the type. fromType 2 also makes the receiver the group id.
	 */
	private static GCMessage outgoing(int type, int fromType, String to, String content) {
		GCMessage m = new GCMessage("id" + type + fromType, type);
		m.setFromType(fromType);
		m.setUserId(to);
		m.setUserName("Bob");
		m.setGroupId(fromType == 2 ? to : null);
		m.setGroupName("Project team");
		m.setSid("s" + type);
		m.setContent(content);
		m.setSendTime(1700000000000L);
		return m;
	}

	@Test
	public void aChatMessageGoesOutAsTheStanzaOfItsKindAndReceiver() {
		// Built from the sender's id and the file server address.
		MessageUtils utils = new MessageUtils("alice@example", "127.0.0.1:9910");
		Message text = utils.sendMessage(outgoing(1, 1, "bob@example", "hi"), null);
		assertEquals("p2p", text.mAttris.getAttributeValue("type"));
		assertEquals("bob@example", text.mAttris.getAttributeValue("to"));
		assertEquals("text", text.mAttris.getAttributeValue("msgtype"));
		// The GCMessage id becomes the localid.
		assertEquals("id11", text.mAttris.getAttributeValue("localid"));
		assertTrue(text.toXML(), text.toXML().contains("<text content=\"hi\""));

		ReplyModel quote = new ReplyModel("7", "7", "bob@example", "Bob", "2023-11-14 22:13:20", "ready?", "yes");
		// A group message whose content is ReplyModel JSON goes out as a reply: guid is the group,
		// isreply is true, the text holds the reply's own content, and the quote keeps rootmsgid.
		Message reply = utils.sendMessage(outgoing(1, 2, "team", new Gson().toJson(quote)), null);
		assertEquals("grp", reply.mAttris.getAttributeValue("type"));
		assertEquals("team", reply.mAttris.getAttributeValue("guid"));
		assertEquals("true", reply.mAttris.getAttributeValue("isreply"));
		String xml = reply.toXML();
		assertTrue(xml, xml.contains("<text content=\"yes\""));
		assertTrue(xml, xml.contains("rootmsgid=\"7\""));

		// The second argument, when given, becomes the url. With null, the message id id31 is used
		// instead.
		Message named = utils.sendMessage(outgoing(3, 1, "bob@example", ""), "upload.jpg");
		assertTrue(named.toXML().contains("url=\"upload.jpg\""));
		assertTrue(utils.sendMessage(outgoing(3, 1, "bob@example", ""), null).toXML().contains("url=\"id31\""));
		// fromType 5 goes out as p2b, with the receiver as appid.
		Message service = utils.sendMessage(outgoing(1, 5, "app1", "menu"), null);
		assertEquals("p2b", service.mAttris.getAttributeValue("type"));
		assertEquals("app1", service.mAttris.getAttributeValue("appid"));
		// an event goes by GoComConnection.sendEvent, not as a chat message
		assertNull(utils.sendMessage(outgoing(14, 5, "app1", ""), null));
	}
}
