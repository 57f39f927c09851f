package oracle.odi.util.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.springframework.util.Assert;

/**
 * Simple Map decorator. 
 * 
 * If key is not found into the map, it creates a new instance
 * then inserts the newly created object into the internal map
 *
 */
abstract public class MapCacheDecorator<K,V> implements Map<K,V> {
	private Map<K,V> mInternalMap;

	/**
	 * The internal map owns all entries; every method except get delegates to it unchanged.
	 */
	public MapCacheDecorator( Map<K,V> pInternalMap ) {
		Assert.notNull( pInternalMap, "Internal map is required" );
		mInternalMap = pInternalMap;
	}

	/**
	 * Returns the object associated to the key for the decorated internal map.
	 * If no object is found, a new one is created and stored in the map
	 * @return the object
	 */
	@SuppressWarnings({ "unchecked" })
	public V get( Object pObj ) {
		V rez = mInternalMap.get( pObj );
		// A null value stored in the map cannot be told apart from a missing key, so create runs
		// again and overwrites it.
		if( rez == null ) {
			// The unchecked cast assumes callers pass keys of type K; if a key of another type
			// reaches put, it can fail later instead of here.
			rez = create( (K) pObj );
			mInternalMap.put((K) pObj, rez);
		}
		return rez;
	}
	
	/**
	 * Creates a new object
	 * @param pKey
	 * @return new internal object
	 */
	abstract protected V create( K pKey );
	
	public void clear() {
		mInternalMap.clear();
	}
	
	public boolean containsKey( Object pObj ) {
		return mInternalMap.containsKey(pObj);
	}
	
	public boolean containsValue( Object pObj ) {
		return mInternalMap.containsValue(pObj);
	}
	
	
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return mInternalMap.entrySet();
	}
	

	public boolean isEmpty() {
		return mInternalMap.isEmpty();
	}
	
	public Set<K> keySet() {
		return mInternalMap.keySet();
	}
	
	public V put(K pKey, V pValue) {
		return mInternalMap.put(pKey, pValue);
	}
	
	public void putAll(Map<? extends K, ? extends V> pT) {
		mInternalMap.putAll(pT);
	}
	
	public V remove(Object pObj) {
		return mInternalMap.remove(pObj);
	}
	
	public int size() {
		return mInternalMap.size();
	}
	
	public Collection<V> values() {
		return mInternalMap.values();
	}
}
