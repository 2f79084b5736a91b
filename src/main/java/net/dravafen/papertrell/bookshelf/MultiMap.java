/*
 * Keeps, for each key, an ArrayList of its distinct values inside a HashMap. A key's list is
 * created on its first put, so a stored list is never empty.
 */
package net.dravafen.papertrell.bookshelf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A map that keeps several values for one key. A value is kept once per key.
 */
public class MultiMap<K, V> {

	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public void put(K key, V value) {
		List<V> values = map.get(key);
		if (values == null) {
			values = new ArrayList<V>();
			map.put(key, values);
		}
		// Duplicates are found by a linear equals() scan of that key's list. The same value under
		// two different keys is kept under both.
		if (!values.contains(value)) {
			values.add(value);
		}
	}

	/**
	 * The values kept for the key, or null when there are none.
	 */
	public List<V> get(K key) {
		// Returns the stored list itself, so changes a caller makes to it change the map.
		return map.get(key);
	}

	/**
	 * A copy of all values of all keys.
	 */
	public List<V> values() {
		List<V> allValues = new ArrayList<V>();
		for (List<V> values : map.values()) {
			allValues.addAll(values);
		}
		return allValues;
	}

	public int size() {
		int size = 0;
		for (List<V> values : map.values()) {
			// Counts values, not keys; a value kept under two keys counts twice.
			size += values.size();
		}
		return size;
	}

	public void clear() {
		map.clear();
	}
}
