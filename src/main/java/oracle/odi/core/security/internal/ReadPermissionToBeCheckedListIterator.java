/*
 * Wraps a list iterator so that each element it hands out, in either direction, first passes the
 * read permission check of ReadPermissionToBeCheckedIterator. Positions and changes go straight to
 * the wrapped iterator.
 */
package oracle.odi.core.security.internal;

import java.util.ListIterator;

import oracle.odi.core.security.SecurityManager;

/**
 * A list iterator that checks the read permission on each element it returns.
 */
public class ReadPermissionToBeCheckedListIterator implements ListIterator
{
  private final SecurityManager mSecurityManager;
  private final ListIterator mIterator;

  public ReadPermissionToBeCheckedListIterator(SecurityManager pSecurityManager, ListIterator pIterator)
  {
    mSecurityManager = pSecurityManager;
    mIterator = pIterator;
  }

  public boolean hasNext()
  {
    return mIterator.hasNext();
  }

  public Object next()
  {
    return ReadPermissionToBeCheckedIterator.checkReadPermission(mSecurityManager, mIterator.next());
  }

  public boolean hasPrevious()
  {
    return mIterator.hasPrevious();
  }

  public Object previous()
  {
    // Stepping back runs the same check as next(), so a denied element throws before it is
    // returned.
    return ReadPermissionToBeCheckedIterator.checkReadPermission(mSecurityManager, mIterator.previous());
  }

  public int nextIndex()
  {
    return mIterator.nextIndex();
  }

  public int previousIndex()
  {
    return mIterator.previousIndex();
  }

  public void remove()
  {
    mIterator.remove();
  }

  public void set(Object pObject)
  {
    // set and add pass the object through unchecked; only the elements handed out are checked.
    mIterator.set(pObject);
  }

  public void add(Object pObject)
  {
    mIterator.add(pObject);
  }
}
