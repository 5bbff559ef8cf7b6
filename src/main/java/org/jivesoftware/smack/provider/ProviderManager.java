/*
 * One eagerly created instance holds a single provider per element name, and registering a name
 * again replaces its provider.
 */
package org.jivesoftware.smack.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The packet providers, registered by the name of the top-level element they parse (no
 * namespace). The connection's reader looks up every element it reads here.
 */
public class ProviderManager {

	private static final ProviderManager instance = new ProviderManager();

	/**
	 * A concurrent map, because providers are registered from app code while the reader thread
	 * looks them up; ConcurrentHashMap rejects a null name or provider.
	 */
	private final Map<String, PacketProvider> packetProviders = new ConcurrentHashMap<String, PacketProvider>();

	public static ProviderManager getInstance() {
		return instance;
	}

	public void addPacketProvider(String elementName, PacketProvider provider) {
		packetProviders.put(elementName, provider);
	}

	public PacketProvider getPacketProvider(String elementName) {
		return packetProviders.get(elementName);
	}
}
