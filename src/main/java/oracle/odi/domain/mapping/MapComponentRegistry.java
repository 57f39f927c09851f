/*
 * Keeps the registry of map component types: it parses type definitions from XML through a
 * DefinitionParser, reads persisted types through its AdapterBase, and records which types and
 * property definitions the parse marked as loaded. initialize guards against repeated and
 * re-entrant runs, then internalInitialize parses the bundled definitions and afterwards deletes
 * seeded types that the parse did not mark. The listener list and the ui-definition cache are
 * static and shared by every instance. The adapter, the initialization flags and the
 * loaded-from-XML map belong to one instance.
 */
package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.AdapterManager;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.registration.ComponentRegistryHelper;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.DefinitionParser;

public class MapComponentRegistry {
	private static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;

	
	// Following is listener code to notify listeners of additions to and removals from the registry
	 // --------------------------------------------
	 private static List<IMapComponentRegistryListener> mListeners = new ArrayList<IMapComponentRegistryListener>();
	 
	 /**
	  * Listeners go into a static list shared by all registries, with no duplicate check, so a
	  * listener added twice receives every event twice.
	  */
	 public static void addMapComponentRegistryListener(IMapComponentRegistryListener listener)
	 {
		 mListeners.add(listener);
	 }
	 public static enum MapComponentRegistryEventType {
		 ADD_TYPE,
		 REMOVE_TYPE
	 }
	 
	 public interface IMapComponentRegistryListener
	 {
		 void componentTypeAdded(MapComponentType type);
		 
		 void componentTypeRemoved(MapComponentType type);
	 }
	 
	 /**
	  * Listeners are called in registration order on the caller's thread, and any event type other
	  * than ADD_TYPE goes to componentTypeRemoved.
	  */
	 public static void notifyMapComponentRegistryListeners(MapComponentRegistryEventType eventType, MapComponentType type)
	 {
		 for (IMapComponentRegistryListener listener : mListeners)
		 {
			 if (eventType == MapComponentRegistryEventType.ADD_TYPE) {
				 listener.componentTypeAdded(type);
			 } else {
				 listener.componentTypeRemoved(type);
			 }
		 }
	 }
	 
	 // Following caches the ui-metadata for seeded component types
	 static Map<String, MapComponentType.uidef> mComponentTypeUIDefCache = new LinkedHashMap<String, MapComponentType.uidef>();
	 
	// Private constructor; instances are created through getInstance
	private MapComponentRegistry(AdapterBase adapter)
	{
		mAdapter = adapter;
	}
	/**
	 * Every call builds a new registry, so initialization flags and the loaded-from-XML map are
	 * never shared between callers.
	 */
	public static MapComponentRegistry getInstance (AdapterBase adapter)
	{
		// Always create a new instance
		return new MapComponentRegistry(adapter);
	}
	 
	/**
	 * Resolves the adapter for the connection through AdapterManager, then builds a new registry
	 * exactly as the other factory does.
	 */
	public static MapComponentRegistry getInstance(Object repositoryConnectionInstance)
	{
		// Look up the adapter for the given connection
		AdapterBase adapter = AdapterManager.getAdapter(repositoryConnectionInstance);
		return new MapComponentRegistry(adapter);
	}
	AdapterBase mAdapter = null;
	
	/**
	 * Set only by the two initialization runnables after they finish, never by initialize itself.
	 */
	boolean mIsInitializationDone = false;
	
	boolean mIsInitializationInProgress = false;
	
	/**
	 * Holds two kinds of key in one map: plain type names for component types and the composite
	 * keys from getPropDefKey for property definitions.
	 */
	private Map<String, Boolean> mIsLoadedFromXML = new LinkedHashMap<String, Boolean>();
	
	/**
	 * Checks the map first; on a miss it asks ComponentRegistryHelper whether the type came from a
	 * component archive. A positive answer is cached, but a negative one is not, so the helper is
	 * asked again on the next miss.
	 */
	public boolean isLoadedFromXML(MapComponentType type)
	{
		Boolean resultBool = mIsLoadedFromXML.get(type.getName());
		
		if (resultBool == null)
		{
			if (ComponentRegistryHelper.getInstance(mAdapter).isLoadedFromComponentArchive(type.getName()))
			{
				this.setIsLoadedFromXML(type, true);
				return true;
			} else {
				return false;
			}
		} else {
			return resultBool;
		}
	}
	public void setIsLoadedFromXML(MapComponentType type, boolean value)
	{
		mIsLoadedFromXML.put(type.getName(), value);
	}
	
	/**
	 * Example: owner named FILTER, owner class X and property Y give "FILTER_X_Y". Without an
	 * owner the same definition gives "X_Y".
	 */
	private String getPropDefKey(PropertyDefinition propDef)
	{
		String ownerPrefix = "";
		
		if (propDef.getOwner() != null)
		{
			ownerPrefix = propDef.getPropertyDefinitionOwner().getName() + "_";
		}
		
		return ownerPrefix + propDef.getOwnerClassName() + "_" + propDef.getName();
	}
	public void setIsLoadedFromXML(PropertyDefinition propDef, boolean value)
	{
		mIsLoadedFromXML.put(getPropDefKey(propDef), value);
	}
	/**
	 * Uses the same cache-then-helper lookup as the type variant, but the fallback casts the
	 * definition's owner to MapComponentType, so it needs a definition owned by a component type.
	 */
	public boolean isLoadedFromXML(PropertyDefinition propDef)
	{
		Boolean resultBool = mIsLoadedFromXML.get(getPropDefKey(propDef));
		
		if (resultBool == null)
		{
			MapComponentType _owningType = (MapComponentType) propDef.getOwner();
			
			if (ComponentRegistryHelper.getInstance(mAdapter).isLoadedFromComponentArchive(_owningType.getName()))
			{
				this.setIsLoadedFromXML(propDef, true);
				return true;
			} else {
				return false;
			}
		} else {
			return resultBool;
		}
	}
	
	/**
	 * synchronized is reentrant, so the in-progress flag is what stops a nested call on the same
	 * thread during parsing. Resetting it in finally lets a failed run be retried, and every
	 * exception is rethrown wrapped in a RuntimeException.
	 */
	public synchronized void initialize(Object transactionMgrObject, boolean forceRefresh, boolean staticCacheOnly)
	{
		if (mIsInitializationDone && !forceRefresh)
		{
			// No need to initialize now. Already done.
			return;
		}
		
		if (mIsInitializationInProgress)
		{
			// Prevent re-entry
			return;
		}
		// Set the flag to prevent re-entry.
		mIsInitializationInProgress = true;
		try {
			internalInitialize(transactionMgrObject, mAdapter, staticCacheOnly);
		} catch (Exception ex)
		{
			throw new RuntimeException("Failed to initialize component types.", ex);
		} finally {
			mIsInitializationInProgress = false;
		}
	}
	/**
	 * Keyed by type name and static, so a later entry with the same name replaces the earlier one
	 * for all instances.
	 */
	public static void addUIDef(String name, MapComponentType.uidef uid)
	{
		mComponentTypeUIDefCache.put(name, uid);
	}
	public static MapComponentType.uidef getUIDef(String name)
	{
		return mComponentTypeUIDefCache.get(name);
	}
	/**
	 * Clearing the map first makes the flags reflect only the coming parse, so the later removal
	 * step judges each type against this run alone.
	 */
	protected void internalInitialize(final Object transactionMgrObject, Object instanceKey, final boolean staticCacheOnly) 
		throws AdapterException
	{
		final MapComponentRegistry registry = this;
		
		// Prior to initializing, remove all isLoadedFromXML entries
		mIsLoadedFromXML.clear();
		
		Runnable r = new Runnable()
		{
			public void run()
			{
				try {
					// This routine parses the component type definition file.
					DefinitionParser parser = DefinitionParser.getInstance(mAdapter, (!staticCacheOnly));
					parser.setComponentRegistry(registry);	
					// The definition file is resolved as a resource relative to the
					// FilterComponent class.
					parser.parseXMLResource(FilterComponent.class, "ComponentDefinitions.xml", true);
					mIsInitializationDone = true;
				} catch (Throwable ex)
				{
					throw new RuntimeException(ex);
				}
			}
		};
		Runnable r2 = new Runnable()
		{
			public void run()
			{
				try {
					// After loading the component types, remove deprecated components from the repository as well
					List<MapComponentType> types = getAvailableComponentTypes();
					removeOldSeededComponentTypes(transactionMgrObject, types);
					mIsInitializationDone = true;
				} catch (Throwable ex)
				{
					throw new RuntimeException(ex);
				}
			}
		};
		// In static-cache mode the parse runs without a transaction and its errors are only
		// printed, so initialize returns normally while mIsInitializationDone stays false.
		// Otherwise a parse failure becomes an AdapterException, and failures of the removal step
		// that follows are ignored.
		if (staticCacheOnly)
		{
			try {
				r.run();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			} 
		} else {
			try {
				// In this case, always update the seed data in the repository.
				mAdapter.doInTransaction(transactionMgrObject, r, true);
			} catch (Exception ex)
			{
				ex.printStackTrace();
				throw new AdapterException("Exception when refreshing repository seeded objects", ex);
			}
			try {
				r2.run();
			} catch (Exception ex)
			{
				// Failures while removing deprecated component types are ignored.
			}
		}
	}
	
	/**
	 * True once any ui definition has been cached; because the cache is static, a parse by any
	 * instance counts.
	 */
	public static boolean isStaticCacheInitializeDone()
	{
		return (mComponentTypeUIDefCache.size() > 0);
	}
	
	/**
	 * Keys follow the order the adapter returns objects in, and an object whose name repeats
	 * replaces the earlier entry. Adapter failures are rethrown as RuntimeException.
	 */
	public Map<String, MapComponentType> getComponentTypeMap()
	{
		Map<String, MapComponentType> result = new LinkedHashMap<String, MapComponentType>();
		
		List<Object> objs;
		try {
			objs = mAdapter.findPersistentObjects(MapComponentType.class, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
		
		for (Object obj : objs)
		{
			MapComponentType type = (MapComponentType) obj;
			result.put(type.getName(), type);
		}
		
		return result;
	}
	
	/**
	 * Each type gets its own transaction and is reloaded by global id inside it. Only seeded types
	 * with no loaded-from-XML flag are removed; a failure is logged and rethrown as a
	 * RuntimeException.
	 */
	protected void removeOldSeededComponentTypes(Object transactionMgrObject, List<MapComponentType> types)
		throws PropertyException, AdapterException
	{
		for(final MapComponentType type : types)
		{
			final MapComponentType ftype = type;
			
			Runnable r1 = new Runnable()
			{
				public void run()
				{
					try {
						MapComponentType itype = (MapComponentType) 
						mAdapter.findPersistentObjectByGlobalId(MapComponentType.class, ftype.getGlobalId());
						if (itype.isSeeded() && (!isLoadedFromXML(itype)) )
						{
							JAVA_LOGGER.warning("Attempt to remove deprecated seeded map component type: " +
									itype.getName() + " from the repository!");
							mAdapter.remove(itype);
						}
					} catch (Exception e) {
						JAVA_LOGGER.warning("Deprecated map component type: " + ftype.getName() + " cannot be removed from the repository.");
						throw new RuntimeException(e);
					} 
				}
			};
			mAdapter.doInTransaction(transactionMgrObject, r1, true);
		}
	}
	public void addComponentType(MapComponentType type)
		throws AdapterException, PropertyException
	{
		
	}
	
	/**
	 * A null type is ignored and a seeded type is refused. The removal is flushed before listeners
	 * are told, so they see the type already gone.
	 */
	public void removeComponentType(MapComponentType type)
		throws MappingException
	{
		if (type == null)
		{
			return;
		}
		if (type.isSeeded())
		{
			throw new MappingException("Cannot remove seeded component type.");
		}
		mAdapter.remove(type);
		mAdapter.flush();
		notifyMapComponentRegistryListeners(MapComponentRegistryEventType.REMOVE_TYPE, type);
	}
	
	/**
	 * Rebuilds the whole map from the adapter on every call and returns null for an unknown name.
	 */
	protected MapComponentType getTypeInstance(String typeName)
		throws  MappingException
	{
		Map<String, MapComponentType> typeMap = getComponentTypeMap();
		return typeMap.get(typeName);
	}
	/**
	 * Return the available component types as per the registry.
	 * @return List of ComponentType instances
	 */
	public List<MapComponentType> getAvailableComponentTypes()
	{
		// Copies the map's values in key order; any failure, including one from the adapter,
		// becomes a RuntimeException.
		List<MapComponentType> result = new ArrayList<MapComponentType>();
		try {
			Map<String, MapComponentType> typeMap = getComponentTypeMap();
			for(String typeName : typeMap.keySet())
			{
				result.add(typeMap.get(typeName));
			}
			
		} catch (Throwable tr)
		{
			throw new RuntimeException("Cannot retrieve available component types.", tr);
		}

		return result;
	}
	

	/**
	 * Adapter lookup failures are rethrown as PropertyException carrying the requested name.
	 */
	public MapComponentType findComponentType(String typeName)
		throws PropertyException
	{
		MapComponentType result = null;
		try {
			result = (MapComponentType) mAdapter.findPersistentObject(MapComponentType.class, null, typeName);
		} catch (AdapterException ex)
		{
			throw new PropertyException("Cannot find component type object for: " + typeName, ex, new Object[0]);
		}
		
		return result;
	}
	
	public MapComponentType findComponentTypeByGlobalId(String globalId)
		throws PropertyException
	{
		MapComponentType result = null;
		try {
			result = (MapComponentType) mAdapter.findPersistentObjectByGlobalId(MapComponentType.class, globalId);
		} catch (AdapterException ex)
		{
			throw new PropertyException("Cannot find component type object for global id: " + globalId, ex, new Object[0]);
		}
		
		return result;
	}
	/**
	 * isResource chooses between a classpath resource relative to FilterComponent and parseXML on
	 * the given name. The parser receives the negation of staticCacheOnly.
	 */
	public void loadComponentTypeDef(AdapterBase adapter, String resourceName, boolean isResource, boolean staticCacheOnly)
	{
		DefinitionParser parser = DefinitionParser.getInstance(adapter, (!staticCacheOnly));
		
		parser.setComponentRegistry(this);
		
		if (isResource)
		{
			parser.parseXMLResource(FilterComponent.class, resourceName);
		} else {
			parser.parseXML(resourceName);
		}
	}
	public void loadComponentTypeDef(String resourceName, boolean isResource, boolean staticCacheOnly)
	{
		loadComponentTypeDef(this.mAdapter, resourceName, isResource, staticCacheOnly);
	}
	public void loadComponentTypeDef(AdapterBase adapter, String pathName, boolean staticCacheOnly)
	{
		DefinitionParser parser = DefinitionParser.getInstance(adapter, (!staticCacheOnly));
		parser.setComponentRegistry(this);
		parser.parseXML(pathName);
	}
	
	public void loadComponentTypeDef(String pathName, boolean staticCacheOnly)
	{
		loadComponentTypeDef(this.mAdapter, pathName, staticCacheOnly);
	}
	
	/**
	 * Defaults staticCacheOnly to false, so the parser is created with true.
	 */
	public void loadComponentTypeDef(String pathName)
	{
		loadComponentTypeDef(pathName, false);
	}
	/**
	 * Being an instance method, this is not a JVM entry point; it needs a registry with an adapter
	 * and prints each available type.
	 */
	public void main(String[] args)
		throws AdapterException, PropertyException
	{
		List<MapComponentType> types =  getAvailableComponentTypes();
		
		for(MapComponentType type : types)
		{
			System.out.println("Type: " + type.toString());
		}
	}
}
