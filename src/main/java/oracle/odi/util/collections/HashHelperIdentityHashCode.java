/*
 * Compares objects by reference and hashes them with the identity hash, so two distinct but equal
 * objects stay separate keys.
 */
package oracle.odi.util.collections;

public class HashHelperIdentityHashCode<T> implements IHashHelper<T> {
	private static IHashHelper sSingleton = new HashHelperIdentityHashCode();
	
	@SuppressWarnings({ "unchecked" })
	public static <T> IHashHelper<T> getSingleton() {
		// One stateless instance serves every element type through the raw-typed field.
		return sSingleton;
	}
	
	public int hashCode( T pObject ) {
		return System.identityHashCode( pObject );
	}
	public boolean equals( T pObj1, Object pObj2 ) { 
		return pObj1 == pObj2;
	}
}
