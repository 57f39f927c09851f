package oracle.odi.domain.root;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.AdapterManager;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IPropertyDefinitionOwner;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;

/**
 * RootClassRegistry used to encapsulate property definition management.
 */
 public class RootClassRegistry
 {
    private static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;

    private AdapterBase mAdapter = null;
    
    private Map<String, Boolean> mIsLoadedFromXML = new LinkedHashMap<String, Boolean>();
    
    /**
     * The key joins the owner name (when there is an owner), the owner class name and the property
     * name with underscores, for example "JOIN_a.B_X", or "a.B_X" without an owner. Definitions
     * that produce the same key share one flag.
     */
    private String getPropDefKey(PropertyDefinition propDef)
    {
      String ownerPrefix = "";
      if (propDef.getOwner() != null)
        ownerPrefix = propDef.getPropertyDefinitionOwner().getName() + "_";
      return ownerPrefix + propDef.getOwnerClassName() + "_" + propDef.getName();
    }
    
    public void setIsLoadedFromXML(PropertyDefinition propDef, boolean value)
    {
       mIsLoadedFromXML.put(getPropDefKey(propDef), value);
    }

    public boolean isLoadedFromXML(PropertyDefinition propDef)
    {
      // A definition that was never marked counts as not loaded from XML, which makes a seeded one
      // a candidate for removal.
      Boolean resultBool = mIsLoadedFromXML.get(getPropDefKey(propDef));
      if (resultBool == null) 
          return false;
      return resultBool.booleanValue();
    }

    /**
     * Creates a new registry
     */
    public RootClassRegistry(AdapterBase adapter)
    {
        mAdapter = adapter;
    }

    /**
     * Gets a new instance
     */
    public static RootClassRegistry getInstance(AdapterBase adapter)
    {
        // Each call builds an independent registry with its own loaded-from-XML flags and parse
        // state.
        return new RootClassRegistry(adapter);
    }

    /**
     * Gets a new instance
     */
    public static RootClassRegistry getInstance(Object repositoryConnectionInstance)
    {
        AdapterBase adapter = AdapterManager.getAdapter(repositoryConnectionInstance);
        return new RootClassRegistry(adapter);
    }


    /**
     * Initializes the properties of the object from the property definitions of
     * its class hierarchy.  If the object is a component, the properties of the
     * delegate class hierarchy (if available) are initialized as well.
     */
    public void initializeProperties(PropertyOwner rootObj, boolean persistentOnly) 
        throws MappingException, AdapterException
    {
        Class rootObjClass = rootObj.getClass();
        // Generic component
        initializeProperties(rootObj, rootObjClass, persistentOnly);
        // Delegate component
        if (rootObjClass.equals(MapComponent.class))
        {
           MapComponent comp = (MapComponent) rootObj;
           MapComponentType compType = comp.getComponentType();
           
            try
            {
                Class delegateClass = Class.forName(compType.getDelegateClassName());
                initializeProperties(rootObj, delegateClass, persistentOnly);
            }
            catch(Exception ex)
            {
                JAVA_LOGGER.warning("Delegate class " + compType.getDelegateClassName() + " not found for component type: " +  compType.getName());
            }
        }
    }

    /**
     *  Initializes properties for one class.
     */
    private void initializeProperties(PropertyOwner rootObj, Class rootObjClass, boolean persistentOnly)
        throws MappingException, AdapterException
    {
        List<PropertyDefinition> propDefList = null;

        // Get the class hierarchy for this class
        List<Class> superClassList = new ArrayList<Class>();
        Class superClass = rootObjClass;
        while (superClass != null)
        {
             superClassList.add(superClass);
             superClass = superClass.getSuperclass();
        }

        // Reverse to start with top of class hierarchy and
        // eventually work down to subclass
        Collections.reverse(superClassList);

        for (Class theSuperClass : superClassList)
        {
            propDefList = getPropertyDefinitions(theSuperClass.getName());
    
           if (propDefList != null)
           {
               for (PropertyDefinition propDef : propDefList)
               {
                   // When persistentOnly is set, definitions that are not persistent are skipped.
                   if (persistentOnly && !propDef.isPersistentProperty())
                       continue;
                   
                   // Create the property
                   rootObj.createProperty(propDef);
               }
           }
        }
    }

    /**
     * Initializes a physical node's properties
     */
    public void initializePhysicalNodeProperties(MapPhysicalNode node) throws MappingException
    {
        // AP nodes get no properties from this method.
        if (node.isAPNode())
            return;
        
        // Initialize properties from the type of node
        IMapComponent logicalComp = node.getLogicalComponent();
        if (logicalComp != null)
        {
            MapComponentType compType = logicalComp.getComponentType();
            // The properties come from the logical component's type. Passing false means
            // non-persistent definitions are created as well.
            if (compType != null)
               compType.initializeProperties(node, false);
        }
    }

    /** 
     * Definitions are only parsed once, unless forceRefresh is requested,
     * since parsing is expensive 
     */
    private boolean mInitializeDefinitionsDone = false;

    /**
     * Initializes the class definitions. 
     */
    public void initializeDefinitions(final Object transactionMgrObject, boolean forceRefresh) throws PropertyException
    {
        // The registry is captured here because "this" inside the anonymous Runnable refers to the
        // Runnable.
        final RootClassRegistry registry = this;
        // Parsing happens once per registry instance unless forceRefresh is set. The done flag is
        // set only after the parse inside r1 finishes, so a failed parse is attempted again on the
        // next call.
        if (mInitializeDefinitionsDone && !forceRefresh)
            return;
 
        Runnable r1 = new Runnable()
        {
           public void run()
           {
               DefinitionParser parser = DefinitionParser.getInstance(mAdapter, true);
               parser.setRootClassRegistry(registry);
               parser.parseXMLResource("Definitions.xml", true);
               mInitializeDefinitionsDone = true;
           }
        };
        
        Runnable r2 = new Runnable()
        {
           public void run()
           {
               try
               {
                   removeOldSeededPropertyDefs(transactionMgrObject, mAdapter);
               }
               catch (Exception ex)
               {
                  JAVA_LOGGER.warning("Error when removing unused property defs for root class registry: " + ex.getMessage());
                  ex.printStackTrace();
               }
           }
        };

       
        try
        {
            // The parse runs inside a transaction. Any failure is rethrown unchecked, even though
            // the method declares PropertyException.
            mAdapter.doInTransaction(transactionMgrObject, r1, true);
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Initialization of mapping global property definitions failed.", ex);
        }
        
        try
        {
            // Cleanup must run after the parse, because the parse sets the loaded-from-XML flags.
            // Without those flags every seeded definition would be removed. Each removal opens its
            // own transaction, and failures are only logged.
            r2.run();            
        }
        catch (Exception e)
        {
            // Failures of the cleanup are ignored
        }
    }
    
    /**
     * Gets the latest global property definition list and removes any seeded property
     * definitions not found in the list of definitions loaded from the 
     * current definition file.
     */
    protected void removeOldSeededPropertyDefs(Object transactionMgrObject, AdapterBase adapter)
         throws PropertyException, AdapterException
    {
            HashSet<String> validPropertyGlobalIds = new HashSet<String>();
            List<Object> defObjs = adapter.getGlobalObjectHelper().findGlobalPersistentObjects(PropertyDefinition.class, null);
            for (Object defObj : defObjs)
            {
                PropertyDefinition propDef = (PropertyDefinition) defObj;

                if ("BOUND_OBJECT".equals(propDef.getName()))
                {
                   int i = 0;
                }

                // Definitions from the current XML are kept. Of the rest, only seeded ones are
                // removed, and non-seeded definitions are never touched.
                if (isLoadedFromXML(propDef)) 
                    continue;

                // Considering only seeded property definitions
                if (propDef.isSeeded())
                {
                    removePropertyDef(transactionMgrObject, adapter, propDef); 
                }
            }
    }

    /**
     * Removes the specified property definition
     */
    public static void removePropertyDef(final Object repositoryInstanceObject, final 
        AdapterBase adapter, final PropertyDefinition propDef)
        throws PropertyException, AdapterException
    {
        JAVA_LOGGER.warning("***** Attempting to remove deprecated seeded property definition: " + propDef.getFullName() + ",[" + propDef.getInternalId() + "]  *****");
        Runnable r2 = new Runnable()
        {
            public void run()
            {
                try
                {
                    IPropertyDefinitionOwner pdefOwner = propDef.getPropertyDefinitionOwner();
                    // The owner detaches the definition first. The persistent object is removed
                    // explicitly only when there is no owner or the owner is an IOdiEntity; for
                    // other owners only the detach happens.
                    if (pdefOwner != null)
                        pdefOwner.removePropertyDefinition(propDef);
                    // Explicit removal when there is no owner or the owner is an IOdiEntity
                    if (pdefOwner == null || pdefOwner instanceof IOdiEntity)
                    {
                        // Find the persistent instance object
                        PropertyDefinition propDef2 = (PropertyDefinition) adapter.findPersistentObjectByGlobalId(PropertyDefinition.class, propDef.getGlobalId());
                        // Remove the persistent instance object
                        adapter.remove(propDef2);
                    }
                }
                catch (Exception ex)
                {
                   // The exception is rethrown so the surrounding transaction fails instead of
                   // committing a partial removal.
                   JAVA_LOGGER.warning("***** Unable to remove seeded property definition: " + propDef.getFullName());
                   throw new RuntimeException(ex);
                }
            }
        };

        // Run the whole removal in a transaction
        adapter.doInTransaction(repositoryInstanceObject, r2, true);
    }

   /**
    * Not implemented; does nothing.
    * 
    * @param className -- name of the class of the object being extended
    * @param propDef -- definition of the property
    */
    public void addPropertyDefinition(String className, PropertyDefinition propDef)
    {       
    }

    /**
     * Get all property definitions for a specified class
     */
    public List<PropertyDefinition> getPropertyDefinitions(String className) throws AdapterException
    {
         List<PropertyDefinition> result2 = new ArrayList<PropertyDefinition>();
         // The repository is queried on every call with nothing cached, and the results are copied
         // into a new typed list.
         List<Object> result = mAdapter.getGlobalObjectHelper().findGlobalPersistentObjects(PropertyDefinition.class, className);
         for (Object res : result)
         {
             result2.add((PropertyDefinition) res);
         }
         return result2;
    }

    /**
     * Get a property definition
     */
    public PropertyDefinition getPropertyDefinition(String theClassName, String propertyName) 
        throws PropertyException,AdapterException
    {
        List<PropertyDefinition> propDefs = getPropertyDefinitions(theClassName);
        for (PropertyDefinition propDef : propDefs)
        {
            // The first match in query order wins; null means no definition has that name.
            if (propDef.getPropertyName().equals(propertyName))
                return propDef;
        }
        return null;
    }

    /**
     * Get all property definitions for a specified class
     */
    public List<PropertyDefinition> getPropertyDefinitions(Class theClass) throws PropertyException,AdapterException
    {
        return getPropertyDefinitions(theClass.getName());
    }

    /**
     * Get the property definitions for a specified class
     */
    public PropertyDefinition getPropertyDefinition(Class theClass, String propertyName) throws PropertyException,AdapterException
    {
        return getPropertyDefinition(theClass.getName(), propertyName);
    }
}
