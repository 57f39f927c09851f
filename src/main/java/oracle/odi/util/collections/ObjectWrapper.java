/*
 * Wraps an object so collections compare and hash it through an IHashHelper rather than through
 * its own methods.
 */
package oracle.odi.util.collections;

public class ObjectWrapper<T> {
	T mInternalObject;
	private IHashHelper<T> mHashHelper;
	
	public ObjectWrapper( T pInternalObject, IHashHelper<T> pHashHelper ) {
		mInternalObject = pInternalObject;
		mHashHelper = pHashHelper;
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public boolean equals(Object pObj) {
		// Against another wrapper, the two inner objects are compared with this wrapper's helper;
		// any other argument is compared directly with the inner object.
		if(pObj instanceof ObjectWrapper)
			return mHashHelper.equals( mInternalObject, ((ObjectWrapper)pObj).mInternalObject );
		return mHashHelper.equals( mInternalObject, pObj);
	}

	@Override
	public int hashCode() {
		return mHashHelper.hashCode(mInternalObject);
	}
	
	public T getInternalObject(){
		return mInternalObject;
	}

	@Override
	public String toString() {
		return mInternalObject.toString();
	}	
}
