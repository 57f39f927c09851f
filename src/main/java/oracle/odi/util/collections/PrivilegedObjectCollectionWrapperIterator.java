package oracle.odi.util.collections;

import java.util.Iterator;

import oracle.odi.core.security.PermissionDeniedException;

public class PrivilegedObjectCollectionWrapperIterator implements Iterator {
  
  private Iterator mRealIterator = null;
  /**
   * Holds an element that hasNext has already fetched but next has not yet returned.
   */
  Object mNext = null;

  public PrivilegedObjectCollectionWrapperIterator(Iterator pIterator) {
    mRealIterator = pIterator;
  }

  public Object next() {
    /*
     * Ensure that the current object is returned
     */
    Object ret = null;
    // If next is called when no accessible element is left, it returns null instead of throwing.
    if (hasNext()) {
      ret = mNext;
    }
    mNext = null;
    return ret;
  }

  public boolean hasNext() {
    boolean doneFlag = false;
    /*
     * Once a next object is found, we cache it so that repeated calls to next are handled.
     * An object is considered next only if the object can be accessed.
     */
    if (mNext != null) {
      // An element that is itself null cannot be cached here, so a null element ends iteration.
      return true;
    }
    /*
     * Skip the elements that cannot be accessed
     */
    while (!doneFlag && mRealIterator.hasNext()) {
      try {
        mNext = mRealIterator.next();
        doneFlag = true;
      } catch (PermissionDeniedException e) {
        /*
         * Continue loop to try to next item
         */
      }
    }
    return doneFlag;
  }

  /**
   * After hasNext has fetched ahead, the underlying iterator is already past the element returned
   * last, so this removes a different element.
   */
  public void remove() {    
    mRealIterator.remove();
  }
}
