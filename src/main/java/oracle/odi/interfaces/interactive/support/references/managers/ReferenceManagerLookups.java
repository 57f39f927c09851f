package oracle.odi.interfaces.interactive.support.references.managers;

import java.util.Map;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.IReferenceManager;
import oracle.odi.interfaces.interactive.support.references.ReferenceToSourceDataStore;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;
import oracle.odi.util.collections.HashHelperIdentityHashCode;
import oracle.odi.util.collections.MapWithObjectWrappers;

import org.springframework.util.Assert;

/**
 * ReferenceManagerLookups processes source datastores involved in lookups and provides 
 * references from every join with lookup = true to the datastore on the other end of the 
 * join.
 */
public class ReferenceManagerLookups implements IReferenceManager {

  /**
   * Both maps hash by identity, so two distinct but equal domain objects stay separate entries.
   */
  private Map<SourceDataStore, Join> mSourceDataStore2Join;
  private Map<Join, SourceDataStore> mJoin2SourceDataStore;

  /**
   * Constructs a ReferenceManagerLookups for a given interface.
   * 
   * @param pInterface The Interface object
   */
  public ReferenceManagerLookups(final OdiInterface pInterface) {

    // Verify the parameters
    Assert.notNull(pInterface, "Interface must not be null");
    // A shortcut interface is refused because its data sets would not be the real objects that the
    // identity maps must match.
    Assert.state(
        !pInterface.isShortcut(),
        "pInterface parameter is a shortcut. Use getShortcutBaseObject() or getRealObject() to access the real object.");

    // Maps keyed by object identity
    mSourceDataStore2Join =
        MapWithObjectWrappers.getBasicHashMap(new HashHelperIdentityHashCode<SourceDataStore>());
    mJoin2SourceDataStore =
        MapWithObjectWrappers.getBasicHashMap(new HashHelperIdentityHashCode<Join>());

    // Find out lookups in the interface
    for (DataSet dataSet : pInterface.getDataSets()) {
      for (Join join : dataSet.getJoins()) {
        if (join.isLookup()) {
          // For a lookup join, the data store on the second side of the join is the lookup source
          // registered for it.
          lookupAssembled(join.getAttachedDataStore2(), join);
        }
      }
    }
  }

  /**
   * Returns a set of {@link IReference} pointing to objects that
   * "pExecutableTextHolder" refers to,or "null" if there are none.
   * 
   * @param pExecutableTextHolder The text holder
   * @return the set of references
   */
  public IReference[] getReferencesFrom(IExecutableTextHolder pExecutableTextHolder) {

    // Only a lookup join produces a reference. Every other holder gets null, not an empty array,
    // so callers must check for null.
    if (pExecutableTextHolder instanceof Join) {
      Join join = (Join) pExecutableTextHolder;
      if (join.isLookup()) {
        return new IReference[] { new ReferenceToSourceDataStore(join.getAttachedDataStore2(),
            pExecutableTextHolder) };
      }
    }
    return null;
  }

  /**
   * Returns an set of {@link IReference} pointing to "pObject" from the interface's components.
   * 
   * @param pObject The object
   * @return The references to the supplied object, or null if there were none.
   */
  public IReference[] getReferencesTo(IInterfaceSubComponent pObject) {
    // A source data store with isLookup false, or any other component, yields null.
    if (pObject instanceof SourceDataStore) {
      SourceDataStore sourceDataStore = (SourceDataStore) pObject;
      if (sourceDataStore.isLookup()) {
        // The owning join comes from the identity map. If lookupAssembled was never called for
        // this data store, the map lookup returns null, and that null is then handed to the text
        // holder factory.
        return new IReference[] {
            new ReferenceToSourceDataStore(sourceDataStore, ExecutableTextHolderFactory
                .getExecutableTextHolderFor(mSourceDataStore2Join.get(sourceDataStore))) };
      }
    }
    return null;
  }

  /**
   * Not used, because we never require cache invalidation here.
   * 
   * @param pExecutableTextHolder Is ignored.
   * @see oracle.odi.interfaces.interactive.support.IReferenceManager#referencesFromExecutableChanged(IExecutableTextHolder)
   */
  public void referencesFromExecutableChanged(IExecutableTextHolder pExecutableTextHolder) {
    // Nothing is cached here, so there is nothing to invalidate
  }

  /**
   * Called when a lookup is assembled. Do not use it from the client code.
   * 
   * @param pSourceDataStore The source data store used for the lookup
   * @param pJoin The join
   */
  public void lookupAssembled(SourceDataStore pSourceDataStore, Join pJoin) {
    // Both directions are recorded together, so lookupDisassembled must be given the same pair to
    // keep the maps consistent.
    mSourceDataStore2Join.put(pSourceDataStore, pJoin);
    mJoin2SourceDataStore.put(pJoin, pSourceDataStore);
  }

  /**
   * Called when a lookup is removed from the interface. Do not use it from the client code.
   * 
   * @param pSourceDataStore The source data store used for the lookup
   * @param pJoin The join
   */
  public void lookupDisassembled(SourceDataStore pSourceDataStore, Join pJoin) {
    mSourceDataStore2Join.remove(pSourceDataStore);
    mJoin2SourceDataStore.remove(pJoin);
  }
}
