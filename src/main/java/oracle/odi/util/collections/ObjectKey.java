package oracle.odi.util.collections;

/**
 * Simple key class. 
 * Equal / hashCode are objects are based 
 * on System.indentityHashCode
 */
public class ObjectKey<T> extends ObjectWrapper<T>{

	/**
	 * Keys are compared by identity: two equal but distinct objects are different keys.
	 */
	public ObjectKey( T pInternalObject ) {
		super( pInternalObject, HashHelperIdentityHashCode.<T>getSingleton() );
	}
}
