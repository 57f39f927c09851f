/*
 * Implements IOdiEntityManager with no behaviour: every finder and lookup returns null, isOpen and
 * contains return false, and every lifecycle or write call returns at once without doing anything.
 * No state is held, so calls may come in any order and instances are interchangeable.
 */
package oracle.odi.core.persistence.support;

import java.io.Serializable;
import java.util.Collection;

import oracle.odi.core.persistence.IInitializationCriteria;
import oracle.odi.core.persistence.IOdiEntityManager;
import javax.persistence.LockModeType;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.finder.IFinder;

public class LazyOdiEntityManager
    implements IOdiEntityManager
  {

    @Override
    public void close()
      {

      }

    @Override
    public Collection findAll(Class pRequiredType)
      {
        // Returns null rather than an empty collection, so a caller that iterates the result must
        // check for null first.
        return null;
      }

    @Override
    public IOdiEntity findById(Class pRequiredType, Serializable pId)
      {
        return null;
      }

    @Override
    public void flush()
      {

      }

    @Override
    public IFinder getFinder(Class pEntityType)
      {
        return null;
      }

    @Override
    public void initialize(IOdiEntity pEntity, IInitializationCriteria pInitializationCriteria)
      {

      }

    @Override
    public boolean isOpen()
      {
        // Reports the manager as not open even right after construction, so callers that check
        // isOpen before use will treat it as closed.
        return false;
      }

    @Override
    public IOdiEntity merge(IOdiEntity pEntity)
      {
        // Returns null instead of a managed copy of pEntity, so a caller that swaps its reference
        // for the merge result is left holding null.
        return null;
      }

    @Override
    public void persist(IOdiEntity pEntity)
      {

      }

    @Override
    public void refresh(IOdiEntity pEntity)
      {

      }

    @Override
    public void remove(IOdiEntity pEntity)
      {

      }

    @Override
    public void setDefaultContext(String pContextCode)
      {

      }

    @Override
    public void removeAll(Collection pEntities)
      {

      }

    @Override
    public void detach(IOdiEntity pEntity)
      {

      }

   
    @Override
    public IRepositoryEntity findRepositoryEntityById(Class pManagedClass, Serializable pPrimaryKey)
      {
        return null;
      }

    @Override
    public IOdiEntity findByGlobalId(Class pManagedClass, String pGlobalId)
      {
        return null;
      }

    @Override
    public void lock(IOdiEntity pEntity, LockModeType pLockModeType)
      {

      }

    @Override
    public void clear()
      {

      }

    @Override
    public boolean contains(IRepositoryEntity pEntity)
      {
        return false;
      }
  }
