package oracle.odi.core.security.internal;

import java.util.Iterator;

import oracle.odi.core.security.Permission;
import oracle.odi.core.security.PermissionType;
import oracle.odi.core.security.SecurityManager;
import oracle.odi.domain.IRepositoryEntity;

/**
 * An iterator that checks the read permission on each element it returns: next() throws
 * PermissionDeniedException for an element the current user may not read.
 */
public class ReadPermissionToBeCheckedIterator implements Iterator
{
  private final SecurityManager mSecurityManager;
  private final Iterator mIterator;

  public ReadPermissionToBeCheckedIterator(SecurityManager pSecurityManager, Iterator pIterator)
  {
    mSecurityManager = pSecurityManager;
    mIterator = pIterator;
  }

  /**
   * Null elements pass without a check. Any other element must be an IRepositoryEntity, or the
   * cast throws ClassCastException.
   */
  static Object checkReadPermission(SecurityManager pSecurityManager, Object pObject)
  {
    if (pObject != null)
    {
      pSecurityManager.checkPermission(Permission.getInstancePermission(PermissionType.READ, (IRepositoryEntity) pObject));
    }
    return pObject;
  }

  public boolean hasNext()
  {
    // No check here, so a denied element is found only by next.
    return mIterator.hasNext();
  }

  public Object next()
  {
    return checkReadPermission(mSecurityManager, mIterator.next());
  }

  public void remove()
  {
    // Removes the last returned element from the backing iterator without any check.
    mIterator.remove();
  }
}
