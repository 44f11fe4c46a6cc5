// Stand-in for the host's service registry: one implementation per interface.
package com.drametia.atom.comm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {

	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<Class<?>, Object>();

	public static <T> void registerService(Class<T> type, T service) {
		SERVICES.put(type, service);
	}

	/**
	 * null when nothing is registered for the type.
	 */
	public static <T> T createService(Class<T> type) {
		return type.cast(SERVICES.get(type));
	}
}
