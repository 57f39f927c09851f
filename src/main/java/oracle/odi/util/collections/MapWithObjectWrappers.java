/*
 * Provides a Map whose keys are compared by a pluggable IHashHelper rather than by their own
 * equals and hashCode. Each key is stored inside an ObjectWrapper built with this map's helper,
 * and lookups wrap the probe key the same way. A lazily built key set is cached, and put, remove,
 * clear and putAll (when it adds entries) reset the cache so it is rebuilt on next use. Iteration
 * unwraps keys on the fly from the live internal key set.
 */
package oracle.odi.util.collections;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class MapWithObjectWrappers<K, V> implements Iterable<K>, Map<K,V> {
	/**
	 * Keys are wrappers carrying mHashHelper, so the backing map's hashing goes through the
	 * helper.
	 */
	private Map<ObjectWrapper<K>, V> mInternalMap;
	/**
	 * Cached snapshot of unwrapped keys; null means it must be rebuilt.
	 */
	private Set<K> mKeySet;
	private IHashHelper<K> mHashHelper;

	@SuppressWarnings({"unchecked"})
	public static <K,V> MapWithObjectWrappers<K,V> getBasicHashMap( IHashHelper<K> pHashHelper ) {
		// LinkedHashMap keeps insertion order for iteration.
		return new MapWithObjectWrappers(new LinkedHashMap(), pHashHelper );
	}

	@SuppressWarnings({"unchecked"})
	public static <K,V> MapWithObjectWrappers<K,V> getBasicWeakHashMap( IHashHelper<K> pHashHelper ) {
		// The weak references are held on the wrapper objects.
		return new MapWithObjectWrappers(new WeakHashMap(), pHashHelper );
	}

	private MapWithObjectWrappers(Map<ObjectWrapper<K>, V> pMap, IHashHelper<K> pHashHelper) {
		super();
		mInternalMap = pMap;
		mHashHelper = pHashHelper;
	}

	public void clear() {
		mKeySet = null;
		mInternalMap.clear();
	}

	public boolean containsKey(Object pKey) {
		try{
			// The cast to K is unchecked; a ClassCastException raised during lookup is reported as
			// an absent key.
			return mInternalMap.containsKey( new ObjectWrapper<K>((K)pKey, mHashHelper ));
		}catch (ClassCastException e) {
			return false;
		}
	}

	public V get(Object pKey) {
		// An already wrapped key is looked up as is, since ObjectWrapper.equals compares the
		// wrapped objects.
		if(pKey instanceof ObjectWrapper){
			return mInternalMap.get(pKey);
		}else{
			try{
				return mInternalMap.get( new ObjectWrapper<K>((K)pKey, mHashHelper ));
			}catch (ClassCastException e) {
				return null;
			}
		}
	}

	public boolean isEmpty() {
		return mInternalMap.isEmpty();
	}

	public Set<K> keySet() {
		if(mKeySet==null){
			// The copy compares keys with the helper, so keys with the same hash are all kept.
			final MapWithObjectWrappers<K, Boolean> keys = getBasicHashMap(mHashHelper);
			// Changes made through this set alter only the snapshot, not this map.
			mKeySet = new AbstractSet<K>() {
				public Iterator<K> iterator() { return keys.iterator(); }
				public int size() { return keys.size(); }
				public boolean contains(Object o) { return keys.containsKey(o); }
				// Returns true only when the key was not already present under the helper's
				// equality.
				public boolean add(K k) { return keys.put(k, Boolean.TRUE) == null; }
				public boolean remove(Object o) { return keys.remove(o) != null; }
			};
			for (ObjectWrapper<K> objectKey : mInternalMap.keySet()) {
				mKeySet.add(objectKey.getInternalObject());
			}
		}
		return mKeySet;
	}
	
	/**
	 * Returns the live wrapper key set, so removals through it change this map.
	 */
	public Set<ObjectWrapper<K>> objectWrapperSet() {
		return mInternalMap.keySet();
	}

	/**
	 * 
	 * 
	 * @param pKey the key
	 * @param pValue the new value
	 * @return the old value at entry pKey, or null if no value was there previously 
	 * 
	 */
	public V put(K pKey, V pValue) {
		// Clearing the cache here keeps keySet in step with the added key.
		mKeySet = null;
		return mInternalMap.put( new ObjectWrapper<K>( pKey, mHashHelper ), pValue);
	}

	public V remove(Object pKey) {
		mKeySet = null;
		if(pKey instanceof ObjectWrapper){
			return mInternalMap.remove(pKey);
		}else{
			try {
				return mInternalMap.remove(new ObjectWrapper(pKey, mHashHelper));
			} catch (ClassCastException e) {
				return null;
			}
		}
	}

	public int size() {
		return mInternalMap.size();
	}

	public Collection<V> values() {
		return mInternalMap.values();
	}

	public Iterator<K> iterator() {
		// Walks the live internal keys, unwrapping each one as it is returned.
		return new ObjectWrapperIterator(mInternalMap.keySet().iterator());
	}

	public boolean containsValue(Object pValue) {
		return mInternalMap.containsValue(pValue);
	}

	public Set<java.util.Map.Entry<K, V>> entrySet() {
		// Entries are not exposed; callers use iterator, get or objectWrapperSet instead.
		throw new UnsupportedOperationException();
	}

	@SuppressWarnings({ "unchecked" })
	public void putAll(Map<? extends K, ? extends V> pT) {
		if(pT instanceof MapWithObjectWrappers){
			MapWithObjectWrappers<K, V> otherMap = (MapWithObjectWrappers<K, V>)pT;
			// Wrappers are copied as they are, so copied keys keep the other map's helper.
			mInternalMap.putAll(otherMap.mInternalMap);
			// The cache is reset only when entries were actually added.
			if(!pT.isEmpty())
				mKeySet = null;
		}else{
			// Goes through put so that each key is wrapped with this map's helper.
			for (K key : pT.keySet()) {
				put(key, pT.get(key));
			}
		}
	}
}
