package oracle.odi.core.security.internal;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import oracle.odi.core.security.SecurityManager;

/**
 * A view of a list of repository entities that checks the read permission on each element it
 * returns, so that {@link SecurityManager#filterOnReadPermission(java.util.Collection)} can drop
 * the elements the current user may not read.
 */
public class ReadPermissionToBeCheckedList extends AbstractList
{
  private final SecurityManager mSecurityManager;
  private final List mList;

  public ReadPermissionToBeCheckedList(SecurityManager pSecurityManager, List pList)
  {
    mSecurityManager = pSecurityManager;
    mList = pList;
  }

  @Override
  public Object get(int pIndex)
  {
    // Every call checks again; no result is cached.
    return ReadPermissionToBeCheckedIterator.checkReadPermission(mSecurityManager, mList.get(pIndex));
  }

  @Override
  public int size()
  {
    // Counts every element, including those the user may not read.
    return mList.size();
  }

  @Override
  public Iterator iterator()
  {
    // Walks the backing list's own iterator instead of calling get by index, and still checks each
    // element.
    return new ReadPermissionToBeCheckedIterator(mSecurityManager, mList.iterator());
  }

  @Override
  public ListIterator listIterator()
  {
    // set, add and remove on this iterator reach the backing list without a check.
    return new ReadPermissionToBeCheckedListIterator(mSecurityManager, mList.listIterator());
  }
}
