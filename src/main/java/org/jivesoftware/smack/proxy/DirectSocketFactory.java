/*
 * Only the variant that takes a String host and a port resolves the host and records it. It
 * resolves through InetAddress, then connects through the InetAddress variant, which builds an
 * unconnected socket with Proxy.NO_PROXY so that the default proxy selector is bypassed. The
 * variants that take a local address connect through the Socket constructors and record nothing.
 */
package org.jivesoftware.smack.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.SocketFactory;

/**
 * Opens the connection's socket without a proxy. Each host it connects to is resolved first and
 * the address it resolved to is kept in mapIp (host as configured -> address), so the HTTP side
 * and later connections reach the same server.
 */
public class DirectSocketFactory extends SocketFactory {

	/**
	 * Static and concurrent because it is shared by all factories and threads; a later connect to
	 * the same host overwrites its entry.
	 */
	public static Map<String, String> mapIp = new ConcurrentHashMap<String, String>();

	public DirectSocketFactory() {
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		InetAddress address = InetAddress.getByName(host);
		mapIp.put(host, address.getHostAddress());
		return createSocket(address, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return new Socket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket newSocket = new Socket(Proxy.NO_PROXY);
		newSocket.connect(new InetSocketAddress(host, port));
		return newSocket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return new Socket(address, port, localAddress, localPort);
	}
}
