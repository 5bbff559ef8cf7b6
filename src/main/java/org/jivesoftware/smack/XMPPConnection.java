/*
 * connect opens the socket through the configured factory and wraps its streams. It then marks the
 * connection as up before starting the writer and the reader, so sendPacket works as soon as
 * connect returns. The connected flag is the single switch: shutdown flips it with compareAndSet,
 * so whichever comes first, disconnect or an error report, stops the reader and writer, closes the
 * socket and notifies the listeners, and the later one does nothing. The connection ID, roster,
 * authentication, security and compression are not tracked here and answer null or false.
 */
package org.jivesoftware.smack;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.GoComInputStream;
import org.jivesoftware.smack.util.GoComOutputStream;

/**
 * The fork's connection to the IM server. The socket's streams are wrapped in GoComInputStream
 * and GoComOutputStream, so every stanza travels as one frame, encrypted as
 * GoComOutputStream.encryptMode says. No XMPP stream is opened: the server's stanzas are read as a
 * sequence of top-level elements, each handed to the PacketProvider registered for its name, and
 * the protocol's login is the subclass's.
 */
public abstract class XMPPConnection extends Connection {

	// Protocol log of the streams; null while logging is off.
	public static Logger logger;

	private Socket socket;
	private PacketReader packetReader;
	private PacketWriter packetWriter;
	/**
	 * Atomic because the reader thread, the writer thread and callers of disconnect can race to
	 * close the connection, and only one of them may win.
	 */
	private final AtomicBoolean connected = new AtomicBoolean();

	public XMPPConnection(ConnectionConfiguration config) {
		super(config);
	}

	@Override
	public void connect() throws XMPPException {
		String host = config.getHost();
		int port = config.getPort();
		InputStreamReader reader;
		try {
			socket = config.getSocketFactory().createSocket(host, port);
			// The stanzas are read as children of a root element the server does not send.
			reader = new InputStreamReader(new SequenceInputStream(new ByteArrayInputStream("<stream>".getBytes()),
					new GoComInputStream(socket.getInputStream())), "UTF-8");
			packetWriter = new PacketWriter(this, new GoComOutputStream(socket.getOutputStream()));
		} catch (IOException e) {
			// No thread has been started on this path, and connected stays false.
			throw new XMPPException("Could not connect to " + host + ":" + port + ".", e);
		}
		packetReader = new PacketReader(this, reader);
		// Set before the threads start, so that an error the reader hits right after startup still
		// passes shutdown's compareAndSet and is reported.
		connected.set(true);
		// A packet sent before the writer thread runs is not lost: it waits in the writer's queue.
		packetWriter.startup();
		packetReader.startup();
	}

	@Override
	public boolean isConnected() {
		return connected.get();
	}

	@Override
	public void sendPacket(Packet packet) {
		// Checked first, so a closed connection reports its state even when the packet is null.
		if (!isConnected()) {
			throw new IllegalStateException("Not connected to server.");
		}
		if (packet == null) {
			throw new NullPointerException("Packet is null.");
		}
		packetWriter.sendPacket(packet);
	}

	@Override
	public void disconnect(Presence unavailablePresence) {
		if (isConnected()) {
			// Queued before shutdown, so the writer's final drain sends it after everything
			// already queued.
			packetWriter.sendPacket(unavailablePresence);
		}
		// Listeners are told only when this call is the one that closed the connection; after an
		// earlier error they have already received connectionClosedOnError.
		if (shutdown()) {
			for (ConnectionListener listener : getConnectionListeners()) {
				try {
					listener.connectionClosed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Called by the reader or the writer when the connection fails.
	void notifyConnectionError(Exception e) {
		// The reader and the writer may both fail at nearly the same time; only the first report
		// closes the connection and notifies.
		if (shutdown()) {
			e.printStackTrace();
			for (ConnectionListener listener : getConnectionListeners()) {
				try {
					// Each listener's exception is caught, so one failing listener cannot keep the
					// others from being told.
					listener.connectionClosedOnError(e);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	// Stops reader and writer (the packets already queued are still written) and closes the
	// socket; false when the connection was closed already.
	private boolean shutdown() {
		if (!connected.compareAndSet(true, false)) {
			return false;
		}
		// The reader and writer see done before the socket closes, so the exceptions that the
		// close causes in their blocked calls are not reported as errors.
		packetReader.shutdown();
		packetWriter.shutdown();
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public String getConnectionID() {
		return null;
	}

	@Override
	public boolean isAuthenticated() {
		return false;
	}

	@Override
	public boolean isAnonymous() {
		return false;
	}

	@Override
	public boolean isSecureConnection() {
		return false;
	}

	@Override
	public boolean isUsingCompression() {
		return false;
	}

	@Override
	public void loginAnonymously() throws XMPPException {
		throw new XMPPException("Anonymous login is not supported.");
	}

	@Override
	public Roster getRoster() {
		return null;
	}
}
