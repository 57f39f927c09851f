/*
 * Queries data stores by name or resource name within a model, by release tag with or without a
 * shortcut originator, by shortcut target, by flexfield values, and by the data stores that refer
 * to them. Single lookups return one data store and the others return collections.
 */
package oracle.odi.domain.model.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.topology.OdiFlexField;

public abstract interface IOdiDataStoreFinder extends IFinder {

  OdiDataStore findByName(String pName, String pModelCode);

  Collection<OdiDataStore> findByModel(String pModelCode);

  Collection<OdiDataStore> findByReleaseTagValue(String pReleaseTagValue, Number pOriginatorId);

  Collection<OdiDataStore> findByReleaseTagValue(String pReleaseTagValue);

  Collection<OdiDataStore> findByShortcutReference(Number pOriginatorId);

  Collection<OdiDataStore> findByFlexFieldValues(OdiFlexField pFlexField, Object[] pValues);

  /**
   * Takes one or more ids of data stores on the foreign side of references.
   */
  Collection<OdiDataStore> findByForeignDataStore(Number... pForeignDataStoreId);

  Collection<OdiDataStore> findByModelAndResourceName(String pModelCode, String pResourceName);

}
