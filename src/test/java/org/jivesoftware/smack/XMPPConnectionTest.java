/*
 * Tests XMPPConnection over a loopback socket whose far end the test plays. The test reads what
 * the connection writes, through GoComInputStream or as raw bytes, and writes server frames
 * through GoComOutputStream. setUp registers a provider for element t, sets the shared AES key and
 * IV, and opens the ServerSocket. Each test sets GoComOutputStream.encryptMode before connect(),
 * which accepts the socket and routes every packet and close event into one queue that heard()
 * reads. tearDown disconnects and restores the static RSA key and keep-alive interval that the
 * tests change.
 */
package org.jivesoftware.smack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.proxy.DirectSocketFactory;
import org.jivesoftware.smack.util.CipherUtils;
import org.jivesoftware.smack.util.GoComInputStream;
import org.jivesoftware.smack.util.GoComOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * The fork's connection against a socket on 127.0.0.1: frames out, frames in, packets to the
 * provider registered for the element, to collectors and to listeners.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XMPPConnectionTest {

	private ServerSocket server;
	private XMPPConnection connection;
	private Socket peer;
	/**
	 * Packets and close events share one queue, so a test can check their order, for example
	 * "back" before "closed".
	 */
	private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
	/**
	 * Read when the test instance is created, before a test replaces the static key.
	 */
	private final String savedPublicRSA = CipherUtils.publicRSA;

	/** A stanza <t v="..."/>; the provider reads the attribute and leaves the parser on the start tag. */
	static class T extends Packet {
		/**
		 * xml is what toXML writes when sending; packets parsed from the server have null xml and
		 * only v.
		 */
		final String xml;
		final String v;

		T(String xml, String v) {
			this.xml = xml;
			this.v = v;
		}

		@Override
		public String toXML() {
			return xml;
		}
	}

	@Before
	public void setUp() throws Exception {
		ProviderManager.getInstance().addPacketProvider("t", new PacketProvider() {
			@Override
			public Packet parsePacket(XmlPullParser parser) {
				return new T(null, parser.getAttributeValue("", "v"));
			}
		});
		// Both stream classes share these static values, so the test's streams and the connection
		// encode and decode frames alike.
		GoComOutputStream.KEY = "0123456789abcdef";
		GoComOutputStream.IV = "fedcba9876543210";
		// Port 0 takes any free port, and a backlog of 1 is enough for the one client.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The overrides mean no login is done and no user is known, so the tests exchange only
		// their own frames.
		connection = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.getLocalPort())) {
			@Override
			public String getUser() {
				return null;
			}

			@Override
			public void login(String username, String password, String resource) {
			}
		};
	}

	@After
	public void tearDown() throws Exception {
		connection.disconnect();
		server.close();
		CipherUtils.publicRSA = savedPublicRSA;
		// The keep-alive interval is static; pingsBothWaysAndSkipsWhatNoProviderTakes sets it to
		// 200 ms, so it is reset to 30000 after every test.
		SmackConfiguration.setKeepAliveInterval(30000);
	}

	private void connect() throws Exception {
		// The connection dials first and the backlog holds its socket until accept returns it as
		// peer.
		connection.connect();
		peer = server.accept();
		// A null filter lets every packet reach the listener.
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				events.add(packet);
			}
		}, null);
		connection.addConnectionListener(new AbstractConnectionListener() {
			@Override
			public void connectionClosed() {
				events.add("closed");
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				events.add(e);
			}
		});
	}

	private static String readFrame(InputStream in) throws Exception {
		byte[] buffer = new byte[4096];
		// One read is taken as one whole frame, so a frame must arrive in a single read of at most
		// 4096 bytes.
		int n = in.read(buffer, 0, buffer.length);
		return new String(buffer, 0, n, "UTF-8");
	}

	private void serverSends(String xml) throws Exception {
		new GoComOutputStream(peer.getOutputStream()).write(xml.getBytes("UTF-8"));
	}

	private String heard() throws Exception {
		// After 5 s with no event this gives "null", so a missing event fails as a wrong value
		// instead of a hang.
		Object event = events.poll(5, TimeUnit.SECONDS);
		return event instanceof T ? ((T) event).v : String.valueOf(event);
	}

	@Test
	public void exchangesStanzasInAesFramesAndWritesTheLastOnesOnDisconnect() throws Exception {
		GoComOutputStream.encryptMode = 5;
		connect();
		assertEquals("127.0.0.1", DirectSocketFactory.mapIp.get("127.0.0.1"));
		GoComInputStream in = new GoComInputStream(peer.getInputStream());
		// The collector is created before the server sends, so it already holds the reply when
		// nextResult waits.
		PacketCollector collector = connection.createPacketCollector(new PacketTypeFilter(T.class));

		connection.sendPacket(new T("<t v=\"hello\"/>", null));
		assertEquals("<t v=\"hello\"/>", readFrame(in));

		serverSends("<t v=\"back\"/>");
		assertEquals("back", ((T) collector.nextResult(5000)).v);
		// The same packet reaches both the collector and the listener.
		assertEquals("back", heard());

		connection.sendPacket(new T("<t v=\"bye\"/>", null));
		connection.disconnect();
		// disconnect still writes the queued bye first, then a presence frame, and only then
		// reports "closed".
		assertEquals("<t v=\"bye\"/>", readFrame(in));
		assertTrue(readFrame(in).startsWith("<presence"));
		assertEquals("closed", heard());
		assertFalse(connection.isConnected());
	}

	@Test
	public void rsaModeWritesTheFrameLayoutInBlocksOfTheKeySize() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		// The connection encrypts with the public key, and the test keeps the private key to
		// decrypt.
		CipherUtils.publicRSA = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
		GoComOutputStream.encryptMode = 4;
		connect();
		StringBuilder xml = new StringBuilder("<sec key=\"");
		// The XML is 10 + 150 + 3 = 163 bytes, more than the 117 that one 1024-bit PKCS#1 block
		// holds, so two 128-byte blocks (256 bytes) are written.
		for (int i = 0; i < 150; i++) {
			xml.append('k');
		}
		xml.append("\"/>");

		connection.sendPacket(new T(xml.toString(), null));
		DataInputStream in = new DataInputStream(peer.getInputStream());
		byte[] header = new byte[9];
		in.readFully(header);
		// The length is little-endian, lowest byte first. 5 + 256 counts the mode byte, the four
		// zero bytes and the two blocks, but not the length field itself.
		int length = (header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16 | (header[3] & 0xFF) << 24;
		assertEquals(5 + 256, length);
		assertEquals(4, header[4]);
		assertArrayEquals(new byte[4], new byte[] { header[5], header[6], header[7], header[8] });
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		byte[] payload = new byte[256];
		in.readFully(payload);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// Each 128-byte block decrypts on its own, and joined they give back the XML.
		plain.write(cipher.doFinal(payload, 0, 128));
		plain.write(cipher.doFinal(payload, 128, 128));
		assertEquals(xml.toString(), plain.toString("UTF-8"));
	}

	@Test
	public void pingsBothWaysAndSkipsWhatNoProviderTakes() throws Exception {
		// A 200 ms keep-alive makes the connection send a ping soon after connect.
		SmackConfiguration.setKeepAliveInterval(200);
		GoComOutputStream.encryptMode = 0;
		connect();
		assertEquals("<ping />", readFrame(new GoComInputStream(peer.getInputStream())));

		OutputStream out = peer.getOutputStream();
		out.write(new byte[4]);
		// Only "1" and "2" are expected: the t nested inside c does not surface as its own packet,
		// and u has no provider and is skipped.
		serverSends("<t v=\"1\"><c><t v=\"inner\"/></c></t>");
		serverSends("<u type=\"x\"/>");
		serverSends("<t v=\"2\"/>");
		assertEquals("1", heard());
		assertEquals("2", heard());
		// No third event arrives within 300 ms, and the connection stays up after the skipped
		// elements.
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
		assertTrue(connection.isConnected());
	}

	@Test
	public void streamErrorClosesTheConnectionWithItsCode() throws Exception {
		GoComOutputStream.encryptMode = 5;
		connect();
		// The element's text becomes the code of the XMPPException's stream error.
		serverSends("<stream:error>other login</stream:error>");
		Object event = events.poll(5, TimeUnit.SECONDS);
		assertEquals("other login", ((XMPPException) event).getStreamError().getCode());
		assertFalse(connection.isConnected());
	}
}
