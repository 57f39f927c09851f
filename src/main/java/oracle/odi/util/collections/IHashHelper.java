/*
 * Supplies the hashing and equality that ObjectWrapper uses in place of the wrapped object's own
 * methods.
 */
package oracle.odi.util.collections;

public interface IHashHelper<T> {
	int hashCode( T pObject );
	boolean equals( T pObj1, Object pObj2 ); 
}
