/*
 * sendPacket only queues the packet and fires the sending listeners on the caller's thread. The
 * writer thread takes packets in queue order and writes each one as a frame, followed by a flush.
 * The loop ends on shutdown's interrupt, and whatever is still queued is written before the thread
 * exits. An I/O failure instead reports a connection error, unless shutdown already ran, and
 * leaves the queue unwritten.
 */
package org.jivesoftware.smack;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.GoComOutputStream;

/**
 * Writes the connection's packets from a thread of its own, each as one frame. When nothing was
 * written for the keep-alive interval it writes a ping frame.
 */
class PacketWriter {

	private final XMPPConnection connection;
	private final GoComOutputStream writer;
	private final BlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();
	private Thread writerThread;
	/**
	 * Volatile: shutdown sets it on one thread, while sendPacket callers and the writer loop read
	 * it on others.
	 */
	private volatile boolean done;

	PacketWriter(XMPPConnection connection, GoComOutputStream writer) {
		this.connection = connection;
		this.writer = writer;
	}

	void startup() {
		writerThread = new Thread() {
			@Override
			public void run() {
				writePackets();
			}
		};
		writerThread.setName("Smack Packet Writer (" + connection.connectionCounterValue + ")");
		writerThread.setDaemon(true);
		writerThread.start();
	}

	void sendPacket(Packet packet) {
		if (!done) {
			// Once done is set, packets are dropped without a word and the sending listeners are
			// not told.
			queue.add(packet);
			connection.firePacketSendingListeners(packet);
		}
	}

	// Wakes the writer, which writes what is queued and ends; waits a moment for that.
	void shutdown() {
		done = true;
		writerThread.interrupt();
		// Joining from the writer thread itself would only wait on itself. That happens when a
		// write error on this thread leads to shutdown.
		if (Thread.currentThread() != writerThread) {
			try {
				// Waits at most 150 ms for the final drain, so shutdown never blocks for long.
				writerThread.join(150);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void writePackets() {
		try {
			while (!done) {
				// Read again on every round, so a changed interval takes effect at the next wait;
				// a value of 0 or less turns pings off and blocks until a packet arrives.
				int keepAliveInterval = SmackConfiguration.getKeepAliveInterval();
				// With an interval of 30000, a queue left empty for 30 s yields null and a ping
				// frame. A packet that arrives after 10 s is written, and the next 30 s wait
				// starts from then.
				Packet packet = keepAliveInterval > 0 ? queue.poll(keepAliveInterval, TimeUnit.MILLISECONDS) : queue.take();
				if (packet != null) {
					writePacket(packet);
				} else {
					writer.writePing();
				}
			}
		} catch (InterruptedException e) {
			// woken by shutdown()
		} catch (IOException e) {
			if (!done) {
				connection.notifyConnectionError(e);
			}
			return;
		}
		// Packets queued before or during shutdown, such as the unavailable presence from
		// disconnect, still go out here.
		try {
			Packet packet;
			while ((packet = queue.poll()) != null) {
				writePacket(packet);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writePacket(Packet packet) throws IOException {
		// The stanza is encoded as UTF-8 and written as one block, which makes it exactly one
		// frame in GoComOutputStream.write.
		byte[] data = packet.toXML().getBytes("UTF-8");
		writer.write(data, 0, data.length);
		writer.flush();
	}
}
