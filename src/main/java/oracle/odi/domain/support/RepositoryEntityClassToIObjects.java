/*
 * Translates between three ways of identifying a repository object type: a numeric iObject value,
 * a low-level Snp class and an IRepositoryEntity domain class. Two static bidirectional maps,
 * filled once when the class loads, cover nine types locally. Every lookup checks these maps first
 * and otherwise delegates to OdiEntityClassToIObjects. Three of the four methods turn a
 * RuntimeException from that delegate into a DomainRuntimeException with a no-match message;
 * getIObjects passes the delegate's result or failure through unchanged.
 */
package oracle.odi.domain.support;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpJoinCol;
import com.torrorix.dwg.dbobj.SnpKeyCol;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpPopCol;
import com.torrorix.dwg.dbobj.SnpSourceTab;
import com.torrorix.dwg.dbobj.SnpStep;
import com.torrorix.dwg.dbobj.SnpTxtCrossR;
import com.torrorix.dwg.dbobj.SnpUserExit;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.KeyColumn;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.texts.WorkTextCrossRef;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;

public class RepositoryEntityClassToIObjects
{
  /**
   * Maps each boxed iObject value to its entity class; since a bidi map also keys on values, each
   * entity class may appear only once, so reverse lookups by class are unambiguous.
   */
  protected static BidiMap sMap = new DualHashBidiMap();
  /**
   * Maps each Snp class to its entity class, keeping the same one-to-one rule as sMap.
   */
  protected static BidiMap cMap = new DualHashBidiMap();
  
  static {
    // Each iObject comes from the Snp class's own object descriptor, so the two maps pair the same
    // nine entity classes with matching Snp classes.
    sMap.put(SnpJoinCol.getSnpObjectIObject().getLongValue(),         ReferenceColumn.class);
    sMap.put(SnpKeyCol.getSnpObjectIObject().getLongValue(),          KeyColumn.class);
    sMap.put(SnpLineTrt.getSnpObjectIObject().getLongValue(),         OdiProcedureLine.class);
    sMap.put(SnpPop.getSnpObjectIObject().getLongValue(),             OdiInterface.class);
    sMap.put(SnpPopCol.getSnpObjectIObject().getLongValue(),          TargetColumn.class);
    sMap.put(SnpSourceTab.getSnpObjectIObject().getLongValue(),       SourceDataStore.class);
    sMap.put(SnpStep.getSnpObjectIObject().getLongValue(),            Step.class);
    sMap.put(SnpTxtCrossR.getSnpObjectIObject().getLongValue(),       WorkTextCrossRef.class);
    sMap.put(SnpUserExit.getSnpObjectIObject().getLongValue(),        ProcedureOption.class);

    cMap.put(SnpJoinCol.class,                                        ReferenceColumn.class);
    cMap.put(SnpKeyCol.class,                                         KeyColumn.class);
    cMap.put(SnpLineTrt.class,                                        OdiProcedureLine.class);
    cMap.put(SnpPop.class,                                            OdiInterface.class);
    cMap.put(SnpPopCol.class,                                         TargetColumn.class);
    cMap.put(SnpSourceTab.class,                                      SourceDataStore.class);
    cMap.put(SnpStep.class,                                           Step.class);
    cMap.put(SnpTxtCrossR.class,                                      WorkTextCrossRef.class);
    cMap.put(SnpUserExit.class,                                       ProcedureOption.class);
  }
  
  /**
   * Return an IRepositoryEntity corresponding to given iObject
   * 
   * @param iObject iObject
   * @return IRepositoryEntity subclass
   * @throws DomainRuntimeException : No match found.
   */
  public static Class<? extends IRepositoryEntity> getRepositoryClass(Long iObject)
  {
    // Long keys compare by value, so any Long with the same number finds the entry; a missing key
    // goes to the delegate.
    if (sMap.containsKey(iObject))
      return (Class<? extends IRepositoryEntity>)sMap.get(iObject);
    else
    {
      try
      {
        return OdiEntityClassToIObjects.getOdiEntityClass(iObject);
      }
      catch  (RuntimeException e)
      {
        // Any runtime failure of the delegate is reported as a single no-match error naming the
        // requested iObject.
        throw new DomainRuntimeException(Messages.ERR_SUPPORT_NO_MATCHES,
          "RepositoryEntity Class", iObject);
      }
    }
  }
  
  
  /**
   * Return an iObject corresponding to given IRepositoryEntity
   * 
   * @param pRepositoryObjectClass IRepositoryEntity subclass
   * @return iObject
   */
  public static Long getIObjects(Class<? extends IRepositoryEntity> pRepositoryObjectClass)
  {
    // Unlike the other lookups, this one does not catch the delegate's exceptions.
    if (sMap.containsValue(pRepositoryObjectClass))
      return (Long)sMap.getKey(pRepositoryObjectClass);
    else
      return OdiEntityClassToIObjects.getIObjects(pRepositoryObjectClass);
  }

  /**
   * Return an IRepositoryEntity class corresponding to a given SnpXXX class
   * 
   * @param pSnpClass Snp class to match
   * @return IRepositoryEntity subclass
   * @throws DomainRuntimeException : No match found.
   */
  public static Class<? extends IRepositoryEntity> getEntityClassFromSnpClass(Class<? extends DwgObject> pSnpClass)
  {
    // The Snp class must match a key exactly; a subclass of a mapped Snp class is not found here
    // and falls through to the delegate.
    if (cMap.containsKey(pSnpClass))
      return (Class<? extends IRepositoryEntity>)cMap.get(pSnpClass);
    else
    {
      try
      {
        return OdiEntityClassToIObjects.getEntityClassFromSnpClass(pSnpClass);
      }
      catch (RuntimeException e)
      {
        throw new DomainRuntimeException(Messages.ERR_SUPPORT_NO_ENTITY_MATCHES_SNP_CLASS,
           pSnpClass);
      }
    }
  }  
  
  /**
   * Return an SnpXXX class corresponding to given IRepositoryEntity class
   * 
   * @param pEntityClass IRepositoryEntity subclass
   * @return SnpXXX subclass
   * @throws DomainRuntimeException No match found.
   */
  public static Class<? extends DwgObject> getSnpClassFromEntityClass(Class<? extends IRepositoryEntity> pEntityClass)
  {
    // Reverse lookup through the bidi map: the entity class is the value and its Snp class the
    // key.
    if (cMap.containsValue(pEntityClass))
      return (Class<? extends DwgObject>)cMap.getKey(pEntityClass);
    else
    {
      try
      {
        return OdiEntityClassToIObjects.getSnpClassFromEntityClass(pEntityClass);
      }
      catch (RuntimeException e)
      {
        // The no-match error names the entity class that had no Snp counterpart.
        throw new DomainRuntimeException(Messages.ERR_SUPPORT_NO_SNP_CLASS_MATCHES_ENTITY,
            pEntityClass);
      }
    }
  }
}
