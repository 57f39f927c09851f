/*
 * Adapts an iterator over wrappers into one over the wrapped objects; remove passes straight
 * through, so it alters the collection behind it.
 */
package oracle.odi.util.collections;

import java.util.Iterator;

public class ObjectWrapperIterator<E> implements Iterator<E> {

	private Iterator<ObjectWrapper<E>> mInternalIterator;

	public ObjectWrapperIterator( Iterator<ObjectWrapper<E>> pInternalIterator ) {
		mInternalIterator = pInternalIterator;
	}

	public boolean hasNext() {
		return mInternalIterator.hasNext();
	}

	public E next() {
		return mInternalIterator.next().getInternalObject();
	}

	public void remove() {
		mInternalIterator.remove();
	}
	
}
