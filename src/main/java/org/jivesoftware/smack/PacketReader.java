/*
 * startup creates the single listener thread before it starts the reader thread, so processPacket
 * always has an executor; both threads are daemons named after the connection's counter. shutdown
 * only raises the done flag and stops the executor. The reader thread ends when its blocked read
 * fails, which closing the socket causes, and because done is already set that failure is not
 * reported.
 */
package org.jivesoftware.smack;

import java.io.Reader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.PacketProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the server's stanzas from a thread of its own. Each top-level element goes to the
 * PacketProvider registered for its name; elements without one (the "<ping />" GoComInputStream
 * makes of a ping frame among them) are dropped. A packet goes to the collectors at once and to
 * the listeners on a thread of their own. A stream error or a failed read closes the connection
 * with an error.
 */
class PacketReader {

	private final XMPPConnection connection;
	private final Reader reader;
	private Thread readerThread;
	private ExecutorService listenerExecutor;
	/**
	 * Volatile because shutdown sets it on another thread, while parsePackets reads it in its loop
	 * and after a failure.
	 */
	private volatile boolean done;

	PacketReader(XMPPConnection connection, Reader reader) {
		this.connection = connection;
		this.reader = reader;
	}

	void startup() {
		// Captured once so that both thread names carry this connection's counter.
		final int counter = connection.connectionCounterValue;
		listenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "Smack Listener Processor (" + counter + ")");
				thread.setDaemon(true);
				return thread;
			}
		});
		readerThread = new Thread() {
			@Override
			public void run() {
				parsePackets();
			}
		};
		readerThread.setName("Smack Packet Reader (" + counter + ")");
		readerThread.setDaemon(true);
		readerThread.start();
	}

	void shutdown() {
		done = true;
		listenerExecutor.shutdown();
	}

	private void parsePackets() {
		try {
			XmlPullParser parser = new MXParser();
			parser.setInput(reader);
			while (!done) {
				// depth 1 is the root the reader adds, so the stanzas are at depth 2
				if (parser.next() == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					// A stream error ends reading: the exception falls through to the catch below
					// and, unless shutdown already ran, closes the connection with that error.
					if (parser.getName().equals("stream:error")) {
						throw new XMPPException(parseStreamError(parser));
					}
					PacketProvider provider = ProviderManager.getInstance().getPacketProvider(parser.getName());
					// When no provider is registered the packet is null, and the loop below skips
					// the whole element.
					Packet packet = provider != null ? provider.parsePacket(parser) : null;
					// providers leave the parser on the start tag or anywhere up to the end tag
					while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() != 2) {
						// Draining up to the element's own end tag at depth 2 leaves the next
						// iteration at a top-level start tag, however much of the element the
						// provider consumed.
						parser.next();
					}
					if (packet != null) {
						processPacket(packet);
					}
				}
			}
		} catch (Exception e) {
			// Errors after shutdown, such as those caused by the closed socket, are expected and
			// are not reported.
			if (!done) {
				connection.notifyConnectionError(e);
			}
		}
	}

	// The code is the name of the first child element, or else the element's text:
	// <stream:error><conflict/></stream:error>, <stream:error>other login</stream:error>.
	private StreamError parseStreamError(XmlPullParser parser) throws Exception {
		String code = null;
		StringBuilder text = new StringBuilder();
		// Tracing <stream:error><conflict/></stream:error>: the start tag of conflict at depth 3
		// sets code; its end tag is also at depth 3, so the loop goes on until </stream:error> at
		// depth 2.
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != 2) {
			// Only the first child's name is kept; text is collected as well but is used only when
			// no child came.
			if (parser.getEventType() == XmlPullParser.START_TAG && code == null) {
				code = parser.getName();
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		return new StreamError(code != null ? code : text.toString().trim());
	}

	private void processPacket(final Packet packet) {
		// Collectors run on the reader thread, in arrival order and before the packet is queued
		// for listeners, so a waiting collector gets the packet without depending on the listener
		// thread.
		for (PacketCollector collector : connection.getPacketCollectors()) {
			collector.processPacket(packet);
		}
		// The single-thread executor delivers to listeners in packet order, so a slow listener
		// delays later deliveries but not reading.
		listenerExecutor.submit(new Runnable() {
			@Override
			public void run() {
				for (Connection.ListenerWrapper listenerWrapper : connection.getPacketListeners().values()) {
					listenerWrapper.notifyListener(packet);
				}
			}
		});
	}
}
