package oracle.odi.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.odi.core.security.PermissionDeniedException;

/**
 * This class is a wrapper around the standard java.util.Collection.
 * Because it is possible that some elements within the actual 
 * underlying collection may not be returned due to permissions, this 
 * prevents throwing unnecessary exceptions.
 *
 */
public class PrivilegedObjectCollectionWrapper implements Collection {
  
  /**
   * Elements that throw PermissionDeniedException when read are skipped by iteration. size and
   * contains still count them.
   */
  private Collection mDelegatingCollection;
  
  /**
   * Constructs a PrivilegedObjectCollectionWrapper that will delegate to
   * the provided collection, pDelegatingCollection.
   * @param pDelegatingCollection, the delegating collection
   */
  public PrivilegedObjectCollectionWrapper(Collection pDelegatingCollection) {
    super();
    mDelegatingCollection = pDelegatingCollection;
  }

  /**
   * @see java.util.Collection#size
   */
  public int size() {
    return mDelegatingCollection.size();
  }

  /**
   * @see java.util.Collection#isEmpty
   */
  public boolean isEmpty() {
    return mDelegatingCollection.isEmpty();
  }

  /**
   * @see java.util.Collection#contains
   */
  public boolean contains(Object o) {
    return mDelegatingCollection.contains(o);
  }

  /**
   * @see java.util.Collection#iterator
   */
  public Iterator iterator() {
    return new PrivilegedObjectCollectionWrapperIterator(mDelegatingCollection.iterator());
  }

  private List getFilteredCollection() {
    List list = new ArrayList();
    for (Iterator iter = this.iterator(); iter.hasNext(); ) {
      list.add(iter.next());
    }
    return list;    
  }
  
  /**
   * @see java.util.Collection#toArray
   */
  public Object[] toArray() {
    Object[] ret = null;
    try {
      ret = mDelegatingCollection.toArray();
    } catch (PermissionDeniedException e) {
      // The fallback array can be shorter than size() because elements the caller may not access
      // are left out.
      List filteredList = getFilteredCollection();
      if (filteredList != null) {
        ret = filteredList.toArray();        
      }
    }
    return ret;
  }

  @SuppressWarnings({ "unchecked" })
public Object[] toArray(Object[] a) {
    Object[] ret = null;
    try {
      // If a is too small and the fallback runs, the array returned may be a new one instead of a.
      ret = mDelegatingCollection.toArray(a);
    } catch (PermissionDeniedException e) {
      List filteredList = getFilteredCollection();
      if (filteredList != null) {
        ret = filteredList.toArray(a);        
      }
    }
    return ret;
  }

  @SuppressWarnings({ "unchecked" })
public boolean add(Object e) {
    return mDelegatingCollection.add(e);
  }

  @SuppressWarnings({ "unchecked" })
public boolean remove(Object o) {
    return mDelegatingCollection.remove(o);    
  }

  @SuppressWarnings({ "unchecked" })
public boolean containsAll(Collection c) {
    return mDelegatingCollection.containsAll(c);
  }

  @SuppressWarnings({ "unchecked" })
public boolean addAll(Collection c) {
    return mDelegatingCollection.addAll(c);
  }

  @SuppressWarnings({ "unchecked" })
public boolean removeAll(Collection c) {
    return mDelegatingCollection.removeAll(c);
  }

  @SuppressWarnings({ "unchecked" })
public boolean retainAll(Collection c) {
    return mDelegatingCollection.retainAll(c);
  }

  public void clear() {
    mDelegatingCollection.clear();
  }

}
