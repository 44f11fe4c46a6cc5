// Stand-in for the host's collection helpers.
package com.drametia.support.tools;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CollectionUtil {

	public static <K, V> Map<K, V> createMap() {
		return new HashMap<K, V>();
	}

	@SafeVarargs
	public static <T> Set<T> createSet(T... items) {
		return new HashSet<T>(Arrays.asList(items));
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
