/*
 * Implements Map over a plain list of name/value entries and compares keys with equalsIgnoreCase,
 * so each lookup scans the list linearly. put removes any entry whose key matches ignoring case
 * before it appends, which keeps at most one entry per key. Keys must be Strings, and other key
 * types fail with ClassCastException at the cast. containsValue, entrySet and putAll throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Map implementation where keys are case-insensitive. This implementation is
 * only useful when there are a small number of entries in the map.
 */
public class CaseInsensitiveMap implements Map {

	private List entries = new ArrayList();

	public void clear() {
		entries.clear();
	}

	public boolean containsKey(Object obj) {
		return (findEntry((String) obj) != null) ? true : false;
	}

	public boolean containsValue(Object arg0) {
		throw new UnsupportedOperationException();
	}

	public Set entrySet() {
		throw new UnsupportedOperationException();
	}

	private MapEntry findEntry(String key) {
		int size = entries.size();
		for (int i = 0; i < size; i++) {
			MapEntry e = (MapEntry) entries.get(i);
			if (e.name.equalsIgnoreCase(key))
				return e;
		}
		
		return null;
	}

	public Object get(Object obj) {
		MapEntry e = findEntry((String) obj);
		return (e == null) ? null : e.value;
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	/**
	 * Returns a new HashSet of the stored spellings, so changing it does not affect the map.
	 */
	public Set keySet() {
		Set keys = new HashSet();
		for (Iterator it = entries.iterator(); it.hasNext();) {
			MapEntry e = (MapEntry) it.next();
			keys.add(e.name);
		}
		return keys;
	}

	/**
	 * Putting "Key" after "key" drops the old entry and appends the new one, so the stored name
	 * takes the latest spelling and the old value is returned.
	 */
	public Object put(Object obj1, Object obj2) {
		Object d = remove(obj1);
		MapEntry e = new MapEntry((String) obj1, obj2);
		entries.add(e);
		return d;
	}

	public void putAll(Map map) {
		throw new UnsupportedOperationException();
	}

	public Object remove(Object key) {
		MapEntry e = findEntry((String) key);
		if (e == null)
			return null;
		else {
			entries.remove(e);
			return e.value;
		}
	}

	public int size() {
		return entries.size();
	}

	public Collection values() {
		List values = new ArrayList();
		for (Iterator it = entries.iterator(); it.hasNext();) {
			MapEntry e = (MapEntry) it.next();
			values.add(e.value);
		}
		return values;
	}

	private static class MapEntry {

		public final String name;
		public final Object value;

		MapEntry(String key, Object value) {
			this.name = key;
			this.value = value;
		}

	}

}
