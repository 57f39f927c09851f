/*
 * Finds which joins, filters and target mappings of a data set refer to a given source data store
 * or source column, while subclasses decide how references are pulled from an executable text
 * holder through getReferencesFrom. getReferencesTo walks the data set's components, and
 * addReferencesFrom builds each component's references once, keyed by referenced object, and keeps
 * them in an instance cache. referencesFromExecutableChanged evicts a component's entry so its
 * next lookup re-extracts; without that call, later queries return the references built before the
 * text changed.
 */
package oracle.odi.interfaces.interactive.support.references.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.ISourceColumn;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.IReferenceManager;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

/**
 * Provides base functionality for realizing subclasses of {@link IReferenceManager}.
 * ReferenceManagerAbstract uses implementors of IExecutableTextHolder to retrieve references and takes care of the
 * caching necessary to provide optimized references.
 */
public abstract class ReferenceManagerAbstract implements IReferenceManager {

  // Cache structure containing the references from each text holder
  private HashMap<IInterfaceSubComponent, HashMap<IInterfaceSubComponent, IReference>> mReferenceCache =
                                                                                                        new HashMap<IInterfaceSubComponent, HashMap<IInterfaceSubComponent, IReference>>();

  /**
   * (non-Javadoc)
   * 
   * @see oracle.odi.interfaces.interactive.support.IReferenceManager#getReferencesTo(IInterfaceSubComponent)
   */
  public IReference[] getReferencesTo(IInterfaceSubComponent pObject) {
    List<IReference> rez = new ArrayList<IReference>();
    SourceDataStore sourceDataStore;
    DataSet dataSet;
    // Only a source data store or a source column can locate the owning data set, so any other
    // component is rejected with an exception.
    if (pObject instanceof SourceDataStore) {
      sourceDataStore = (SourceDataStore) pObject;
      dataSet = sourceDataStore.getDataSet();
    } else if (pObject instanceof ISourceColumn) {
      ISourceColumn sourceColumn = (ISourceColumn) pObject;
      // A column reaches its data set through its owning table.
      dataSet = sourceColumn.getTable().getDataSet();
    } else {
      throw new InterfaceIllegalArgumentException(
          new InterfaceExceptionMsgHandle("COMPONENT_NOT_SRC_DS"));
    }

    // Joins come first, then filters, then mappings, and the returned array keeps that order.
    for (Join join : dataSet.getJoins()) {
      addReferencesFrom(join, pObject, rez);
    }
    for (Filter filter : dataSet.getFilters()) {
      addReferencesFrom(filter, pObject, rez);
    }
    for (TargetMapping targetMapping : dataSet.getMappings()) {
      addReferencesFrom(targetMapping, pObject, rez);
    }
    return rez.toArray(new IReference[rez.size()]);
  }

  private void addReferencesFrom(IInterfaceSubComponent pWithTextHolder,
                                 IInterfaceSubComponent pReferencedObject,
                                 List<IReference> pReferencesList) {
    // A missing entry means this component has not been scanned since creation or since its last
    // invalidation.
    HashMap<IInterfaceSubComponent, IReference> referenceMap = mReferenceCache.get(pWithTextHolder);
    if (referenceMap == null) {
      IReference[] references =
        getReferencesFrom(ExecutableTextHolderFactory.getExecutableTextHolderFor(pWithTextHolder));
      referenceMap = new HashMap<IInterfaceSubComponent, IReference>();
      // Each referenced object keeps only the last reference returned for it, so a component adds
      // at most one reference per object; for example, two references to column C from one mapping
      // collapse into one.
      for (IReference reference : references) {
        referenceMap.put(reference.getReferencedObject(), reference);
      }
      mReferenceCache.put(pWithTextHolder, referenceMap);
    }
    IReference reference = referenceMap.get(pReferencedObject);
    // Components that do not refer to the object add nothing, so the result is empty rather than
    // null when nothing matches.
    if (reference != null) {
      pReferencesList.add(reference);
    }
  }

  /**
   * (non-Javadoc)
   * 
   * @see oracle.odi.interfaces.interactive.support.IReferenceManager#getReferencesFrom(IExecutableTextHolder)
   */
  public abstract IReference[] getReferencesFrom(IExecutableTextHolder pExecutableTextHolder);

  /**
   * (non-Javadoc)
   * 
   * @see oracle.odi.interfaces.interactive.support.IReferenceManager#referencesFromExecutableChanged(IExecutableTextHolder)
   */
  public void referencesFromExecutableChanged(IExecutableTextHolder pExecutableTextHolder) {
    // Removal uses the holder's sub-component, the same key under which addReferencesFrom stored
    // the map.
    mReferenceCache.remove(pExecutableTextHolder.getInterfaceSubComponent());
  }

}
