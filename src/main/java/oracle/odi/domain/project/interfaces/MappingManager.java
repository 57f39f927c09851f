package oracle.odi.domain.project.interfaces;

import java.util.Collection;
import java.util.Map;

/**
 * Helpers to build maps of optionally persisted objects from collections, and to
 * populate collections back from such maps, using key retrievers.
 */
public class MappingManager
{
  /**
   * Generic key retriever
   * 
   * 
   * @param <Key>
   * @param <Persisted>
   */
  public static interface IKeyRetriever<Key/* extends Object */, Persisted extends IOptionnallyPersistedObject>
  {
    /**
     * The key must be stable and should be unique within a collection, because the map keeps only
     * one object per key.
     */
    public Key retrieveKey( Persisted pPersisted );
  }

  //-------------------------------------------------
  // This key retriever is used to retrieve the name
  // of a target column (SourceField).
  // It can be used to build a Map of SourceField by name
  //-------------------------------------------------
  private static class KeyRetrieverColumnName implements IKeyRetriever<String/* Column Name */, TargetColumn>
  {
    public String retrieveKey( TargetColumn pPersisted )
    {
      return pPersisted.getName();
    }
  }

  // This key retriever is used to retrieve the column name
  // of the target column (SourceField) of a target mapping (Target Contribution).
  // It can be used to build a Map of Target Contribution by column name
  private static class KeyRetrieverTargetMappingName implements IKeyRetriever<String/* Column Name */, TargetMapping>
  {
    public String retrieveKey( TargetMapping pTargetMapping )
    {
      // Throws if a mapping has no target column.
      return pTargetMapping.getTargetColumn().getName();
    }
  }

  //-------------------------------------------------
  // This key retriever is used to retrieve the dataset
  // that contains the target column (SourceField) of a target mapping (Target Contribution).
  // It can be used to build a Map of Target Contribution by dataset
  //-------------------------------------------------
  private static class KeyRetrieverTargetMappingDataSet implements IKeyRetriever<DataSet, TargetMapping>
  {
    public DataSet retrieveKey( TargetMapping pTargetMapping )
    {
      // Many mappings can share one data set, so a map built with this key keeps only the last
      // mapping for each data set.
      return pTargetMapping.getParentDataSet();
    }
  }

  //-------------------------------------------------
  // Shared KeyRetrievers
  //-------------------------------------------------
  private static KeyRetrieverColumnName sKeyRetrieverColumnName       = new KeyRetrieverColumnName();
  private static KeyRetrieverTargetMappingDataSet sKeyRetrieverTargetMappingDataSet = new KeyRetrieverTargetMappingDataSet();
  private static KeyRetrieverTargetMappingName    sKeyRetrieverTargetMappingName    = new KeyRetrieverTargetMappingName();


  /**
   * <p>
   * Gets the static key retriever of column name.
   * 
   * @return the key retriever of column name. 
   */
  public static KeyRetrieverColumnName  getKeyRetrieverColumnName()
  {
    return sKeyRetrieverColumnName;
  }
  
  /**
   * <p>
   * Gets the static key retriever of the DataSet of a target mapping.
   * 
   * @return the key retriever of the DataSet of a target mapping.
   */
  public static KeyRetrieverTargetMappingDataSet  getKeyRetrieverTargetMappingDataSet()
  {
    return sKeyRetrieverTargetMappingDataSet;
  }

  /**
   * <p>
   * Gets the static key retriever of column name of a target mapping
   * 
   * @return the key retriever of name of a target mapping.
   */
  public static KeyRetrieverTargetMappingName getKeyRetrieverTargetMappingName()
  {
    return sKeyRetrieverTargetMappingName;
  }

  //-------------------------------------------------
  // Initializes the pMap from a collection of persisted objects
  //-------------------------------------------------
  public static <Key, Persisted extends IOptionnallyPersistedObject> void initializeMapFromPersistedCollection(
    Collection<Persisted> pCollection, Map<Key, Persisted> pMap,
    IKeyRetriever<Key, Persisted> pKeyRetriever )
  {
    // When two objects share a key, the later one replaces the earlier. Entries already in pMap
    // are kept or overwritten, never removed.
    for (final Persisted alreadyPersisted : pCollection)
    {
      pMap.put(pKeyRetriever.retrieveKey(alreadyPersisted), alreadyPersisted);
    }
  }

  //-------------------------------------------------
  // Populate a collection of persisted objects from a Map
  //-------------------------------------------------
  public static <Key, Persisted extends IOptionnallyPersistedObject> void populatePersistedCollectionFromMap(
    Map<Key, Persisted> pMap, Collection<Persisted> pCollection,
    IKeyRetriever<Key, Persisted> pKeyRetriever )
  {
    // Clears the collection
    pCollection.clear();

    // Put into collection all object declared as being persisted in pMap
    for (final Persisted persistable : pMap.values())
    {
      // The collection is cleared first and then refilled only with objects whose isPersisted() is
      // true. Dropping an object therefore means setting it to not persisted. The key retriever is
      // not used. The order follows the map's iteration order.
      if (persistable.isPersisted())
      {
        pCollection.add(persistable);
      }
    }
  }
}
