// Stand-in for the host's ordered list of pairs.
package com.drametia.support.tuple;

import java.util.ArrayList;

public class Tuples<K, V> extends ArrayList<Tuple<K, V>> {

	private static final long serialVersionUID = 1L;

	public void add(K key, V value) {
		add(Tuple.of(key, value));
	}
}
