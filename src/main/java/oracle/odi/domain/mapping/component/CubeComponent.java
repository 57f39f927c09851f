package oracle.odi.domain.mapping.component;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.dimensional.ICube;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.IMeasure;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MappingGenericTechnology;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;

/**
 * A cube component represents an access to an oracle.odi.domain.adapter.dimensional.ICube cube.
 * <p>
 * The component does not allow adding input or output connector points. It's an access point to the bound
 * cube datastore.
 */
public class CubeComponent extends ExpandableComponentDelegate
{
    /**
     * The type name is passed to the superclass by the owner-based constructors to create the
     * component.
     */
    public static final String      COMPONENT_TYPE_NAME                 = "CUBE";

    public static final String      SOURCE_AGGREGATION_FUNCTION_PROPERTY =
        "SOURCE_AGGREGATION_FUNCTION";
    public static final String      ENABLE_SOURCE_AGGREGATION_PROPERTY   =
        "ENABLE_SOURCE_AGGREGATION";

    public static final String      INTEGRATION_TYPE_PROPKEY            = "INTEGRATION_TYPE";
    public static final String      INTEGRATION_TYPE_NONE               = "NONE";
    public static final String      INTEGRATION_TYPE_CONTROL_APPEND     = "CONTROL_APPEND";
    public static final String      INTEGRATION_TYPE_INCREMENTAL_UPDATE = "INCREMENTAL_UPDATE";

    public final static String      TRUNCATE_ERROR_DATASTORE_PROPKEY    = "TRUNCATE_ERROR_DATASTORE";

    public static final String                PROPKEY_NULL_DATA_VALUE         = "NULL_DATA_VALUE";
    
    public static final String      DEFAULT_PATTERN_NAME                 = "Cube Pattern";

	/**
	 * Per-instance flag for whether the registry patterns have been loaded for the cube type. It
	 * is reset whenever the registry type is not CUBE.
	 */
	private boolean        mIsPatternRegistryServInitialized    = false;

 
    public static final String      ATTRIBUTE_ROLE_MEASURE              = "MEASURE";
    public static final String      ATTRIBUTE_ROLE_NATURAL_KEY_IDENTIFIER =
        "NATURAL_KEY_IDENTIFIER";
    public static final String      ATTRIBUTE_ROLE_ACTIVE_DATE          = "ACTIVE_DATE";


    /**
     * Creates a cube component wrapping the given map component.
     */
    public CubeComponent(MapComponent mapComponent) throws MappingException
    {
        super(mapComponent);
    }

    /**
     * Creates a cube component of the given component type.
     */
    public CubeComponent(MapComponentType componentType) throws MapComponentException
    {
        super(componentType);
    }


    /**
     * Creates a cube component that binds to an oracle.odi.domain.adapter.dimensional.ICube instance.
     *
     * @param mapOwner the mapping that will own this component
     * @param modelObject the model object that will be bound to this component
     * @param componentName the given name of this component.
     * @throws MappingException if exceptions occur
     * @throws AdapterException if exceptions occur
     */
    public CubeComponent(IMapComponentOwner mapOwner,  ICube modelObject, String componentName)
        throws MappingException, AdapterException

    {
        super(mapOwner, COMPONENT_TYPE_NAME, modelObject, componentName);
    }

    /**
     * Creates a cube component without a bound cube.
     * @param mapOwner the mapping that will own this component
     * @param componentName the given name of this component.
     * @throws MappingException if exceptions occur
     * @throws AdapterException if exceptions occur

     */
    public CubeComponent(IMapComponentOwner mapOwner, String componentName)
        throws MappingException, AdapterException

    {
        super(mapOwner, COMPONENT_TYPE_NAME, componentName);
    }


    /**
     * @return The LoadOrder for a Cube is always null.
     * @throws PropertyException if exceptions occur
     */
    @Override
    public MapExpression getTargetLoadOrder() throws PropertyException
    {
        // Cubes take no load order. Callers must accept a null expression here.
        return null;
    }


    /**
     * Indicates whether source aggregation is enabled for the cube Component.
     *
     * @return When true, aggregations are done in the source query.
     * When false, aggregations are done in the target query.
     * @throws PropertyException if exceptions occur
     */
    public boolean isEnableSourceAggregation() throws PropertyException
    {
        // The flag is stored as a property of the underlying map component.
        return this.getComponent().getBooleanPropertyValue(ENABLE_SOURCE_AGGREGATION_PROPERTY);
    }

    /**
     * Used to enable or disable aggregation of the measures sources in the source part of the query.
     *
     * @param b Set to true to favor source aggregations, false otherwise
     * @throws PropertyException if exceptions occur
     */
    public void setEnableSourceAggregation(boolean b) throws PropertyException
    {
        this.getComponent().setBooleanPropertyValue(ENABLE_SOURCE_AGGREGATION_PROPERTY, b);
    }


    /**
     * Used to return the aggregation action of a cube measure.
     *
     * @param mapAttr The mapping attribute.
     * @return The Aggregation Function
     * @throws PropertyException if exceptions occur
     */
    public String getSourceAggregationFunction(MapAttribute mapAttr) throws PropertyException
    {
        // Only attributes owned by this component and bound to an IMeasure are accepted. Any other
        // attribute raises a PropertyException naming this component.
        if (!mapAttr.getOwningComponent().equals(this.getConcreteComponent())
            || !isCubeMeasure(mapAttr))
        {
            throw new PropertyException("CubeComponent.NotValidMeasureAttribute", this
                    .getComponent().getName());
        }

        String  agg           = mapAttr.getStringPropertyValue(SOURCE_AGGREGATION_FUNCTION_PROPERTY);
        return  agg;
    }

    /**
     * Used to set the aggregation action of a cube measure.
     *
     * @param mapAttr An attribute of this Cube belonging to a measure.
     * @param value The aggregation function.
     * @throws PropertyException if exceptions occur
     */
    public void setSourceAggregationFunction(MapAttribute mapAttr, String value)
        throws PropertyException
    {
        // The same rule applies as in the getter. The property is written only after the attribute
        // passes both checks.
        if (!this.getComponent().equals(mapAttr.getOwningComponent()) || !isCubeMeasure(mapAttr))
        {
            throw new PropertyException("CubeComponent.NotValidMeasureAttribute", this
                    .getComponent().getName());
        }

        mapAttr.setPropertyValue(SOURCE_AGGREGATION_FUNCTION_PROPERTY, value);
    }

    /**
     * Returns the aggregate function labels known by the generic technology of this component.
     *
     * @return the list of technology aggregation function labels known by the Generic Technology of this mapping component
     */
    public List<String> getSourceAggregationFunctions()
    {
        // The aggregate functions come from the generic technology of the adapter, not from the
        // technology of the bound cube.
        ITechnology techno = MappingGenericTechnology.getInstance(getAdapter());

        return techno.getAggregateFunctionList();
    }

    /**
     * Check if a mapping attribute is a measure or not.
     *
     * @param attribute the attribute to check
     * @return true if the attribute is a measure
     */
    public boolean isCubeMeasure(MapAttribute attribute)
    {
        // The role depends only on the type of the bound object. An attribute with no bound object
        // is not a measure.
        return attribute.getBoundObject() instanceof IMeasure;
    }

    /**
     * @see oracle.odi.domain.mapping.component.ExpandableComponentDelegate#getRegisteredPatternNames()
     */
    @Override
    public List<String> getRegisteredPatternNames()
    {
        // The selected pattern name is added when absent, so the current selection is always
        // listed even if the registry does not know it.
        List<String> patterns = getPatternRegisterService().getRegisteredPatternNames();
		try
		{
            if (  ! patterns.contains(getSelectedPatternName()))
            {
                 patterns.add(getSelectedPatternName());
            }
		}
		catch (MappingException | AdapterException e)
		{
			// If the selected name cannot be read, the error is printed and the registered names
			// are returned without it.
			e.printStackTrace();
		}
        return patterns;
    }


    /**
     * @see oracle.odi.domain.mapping.component.ExpandableComponentDelegate#getDefaultPatternName()
     */
    @Override
    public String getDefaultPatternName()
    {
		// getPatternRegisterService also sets this name as the registry default, so the two stay
		// the same.
		return DEFAULT_PATTERN_NAME;
    }

    /**
     * Returns the Integration Type property that determines how to load the cube datastore.
     * It can be any of the following values:
     *    NONE
     *    CONTROL_APPEND
     *    INCREMENTAL_UPDATE
     *
     * @return IntegrationType One of (NONE, CONTROL_APPEND, INCREMENTAL_UPDATE)
     * @throws PropertyException if exceptions occur
     */
    @Override
    public String getIntegrationType() throws PropertyException
    {
        return getStringPropertyValue(INTEGRATION_TYPE_PROPKEY);
    }

    /**
     * Sets the Integration Type property that determines how to load the cube datastore. It can have
     * any of the following values:
     *    NONE
     *    CONTROL_APPEND
     *    INCREMENTAL_UPDATE
     *
     * @param integerationType One of (NONE, CONTROL_APPEND, INCREMENTAL_UPDATE)
     * @throws PropertyException if exceptions occur
     */
    public void setIntegrationType(String integerationType) throws PropertyException
    {
        // Only the three INTEGRATION_TYPE_* constants are accepted. A null argument also fails,
        // because equals on a constant returns false for null. The property is never written when
        // the check fails.
        if (!INTEGRATION_TYPE_NONE.equals(integerationType)
            && !INTEGRATION_TYPE_CONTROL_APPEND.equals(integerationType)
            && !INTEGRATION_TYPE_INCREMENTAL_UPDATE.equals(integerationType))
        {
            throw new PropertyException("CubeComponent.NotKnownIntegrationType", this.getComponent()
                    .getName());
        }

        setPropertyValue(INTEGRATION_TYPE_PROPKEY, integerationType);
    }

    /**
     * Returns the invalid dimension key option of the bound cube as a string.
     *
     * @return the InvalidDimensionKeyOptionString, or null if the component is not bound to a cube
     * @throws MapComponentException if exceptions occur
     * @throws AdapterException if exceptions occur
     */
    public String getInvalidDimensionKeyOptionString() throws MapComponentException, AdapterException
    {
        IModelObject bound = getBoundObject();
        // Returns null when the component is unbound or bound to something other than an ICube.
        if (bound instanceof ICube)
        {
            return ((ICube) bound).getInvalidDimensionKeyOption().toString();
        }

        return null;
    }

    /**
     * Returns the name of the option to be used for a null dimension key.
     *
     * @return the NullDimensionKeyOptionString, or null if the component is not bound to a cube
     * @throws MapComponentException is exceptions occur
     * @throws AdapterException is exceptions occur
     */
    public String getNullDimensionKeyOptionString() throws MapComponentException, AdapterException
    {
        IModelObject bound = getBoundObject();
        // Returns null in the same cases as the invalid-key option above.
        if (bound instanceof ICube)
        {
            return ((ICube) bound).getNullDimensionKeyOption().toString();
        }

        return null;
    }

    /**
    * Sets a boolean to know whether the error datastore should be truncated or not.
    *
    * @param value Set to true to truncate the error datastore before re-inserting errors in it.
    * @throws PropertyException if exceptions occur
    */
   public void setTruncateErrorDatastore(boolean value) throws PropertyException
   {
       setBooleanPropertyValue(TRUNCATE_ERROR_DATASTORE_PROPKEY, value);
   }


   /**
    * Returns true if the error datastore is to be truncated before re-inserting errors in it.
    *
    * @return true if the error datastore is to be truncated before re-inserting errors in it.
    * @throws PropertyException if exceptions occur
    */
   public boolean isTruncateErrorDatastore() throws PropertyException
   {
       return getBooleanPropertyValue(TRUNCATE_ERROR_DATASTORE_PROPKEY);
   }

   /**
    * Returns the full name of the bound datastore.
    *
    * @return the full name of the bound datastore
    * @throws MapComponentException if exceptions occur
    * @throws AdapterException if exceptions occur
    */
   public String getBoundDatastoreFullName() throws MapComponentException, AdapterException
   {
       String result = null;
       IModelObject bound = getBoundObject();
       // The result stays null when the binding is not a cube or the cube has no datastore.
       if (bound instanceof ICube)
       {
           IDataStore ds = ((ICube) bound).getBoundDataStore();
           if (ds != null)
           {
               result = ds.getQualifiedName();
           }
       }
       return result;
   }

    private PatternRegistryService getPatternRegisterService()
    {
      // The pattern registry is held in an inherited field, and its type can differ from CUBE.
      // When it does, the patterns loaded so far were not loaded for cubes, so the flag is cleared
      // to force a reload below.
      if ( !PatternRegistryService.PatternType.CUBE.equals(mPatternRegisterService.patternType))
    	  mIsPatternRegistryServInitialized = false;
      
      // The type and default name are set before any reload, so the load step runs with the cube
      // type and cube default in place.
      mPatternRegisterService.patternType = PatternRegistryService.PatternType.CUBE;
      mPatternRegisterService.setDefaultPatternName(DEFAULT_PATTERN_NAME);

      // Patterns are loaded at most once per instance while the registry type stays CUBE. A type
      // change clears the flag above and triggers another load.
      if (! mIsPatternRegistryServInitialized)
      {
          initializePatternRegisterService();
          mIsPatternRegistryServInitialized = true;
      }
      return mPatternRegisterService;
    }

    private void initializePatternRegisterService()
    {
    	// Existing patterns are cleared before loading, so patterns of a previous type do not stay
    	// mixed with the cube patterns.
    	mPatternRegisterService.cleanAllPatterns();
    	mPatternRegisterService.loadAllPatterns();
    }
    
    
    /**
     * The concrete pattern class that needs to be instantiated for this
     * component based on the selected pattern name
     */
    @Override
    public Class<? extends AbstractPattern> getSelectedPatternClass() throws MappingException
    {
      // Going through getPatternRegisterService makes sure the registry is set to CUBE and loaded
      // before the class lookup.
      return getPatternRegisterService().getSelectedPatternClass(getSelectedPatternName());
    }
    
   /**
    * Returns the full name of the error datastore.
    *
    * @return the full name of the bound error datastore
    * @throws MapComponentException if exceptions occur
    * @throws AdapterException if exceptions occur
    */
   public String getBoundErrorDatastoreFullName() throws MapComponentException, AdapterException
   {
       String result = null;
       IModelObject bound = getBoundObject();
       // The result stays null when the binding is not a cube or the cube has no error datastore.
       if (bound instanceof ICube)
       {
           IDataStore ds = ((ICube) bound).getBoundErrorDataStore();
           if (ds != null)
           {
               result = ds.getQualifiedName();
           }
       }
       return result;
   }

   /**
    * Sets the null data value of a dimension key attribute of this component.
    *
    * @param dimAttr the dimension key attribute
    * @param defaultParameter the value, must not be null or empty
    * @throws MappingException if the attribute is not a dimension key attribute of this component
    */
   public void setNullDataValueText(MapAttribute dimAttr, String defaultParameter)
   throws MappingException
   {
       // A null or empty value is rejected with an unchecked exception before the attribute is
       // checked. A bad value therefore fails even when the attribute is also wrong.
       if (defaultParameter == null || defaultParameter.isEmpty())
       {
           throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("general.defaultParameterMustNotBeNullEmptyBlank"));
       }

       // The attribute must be owned by this component and bound to an ILevelAttribute, as decided
       // by isDimensionKeyAttribute.
       if (!this.getComponent().equals(dimAttr.getOwningComponent())
               || !isDimensionKeyAttribute(dimAttr))
           {
               throw new PropertyException("CubeComponent.NotValidDimensionKeyAttribute", this
                       .getComponent().getName());
           }

        dimAttr.setPropertyValue(PROPKEY_NULL_DATA_VALUE, defaultParameter);
   }
   
   
   /**
    * Used to return the null data value of a dimension attribute.
    *
    * @param attr The mapping attribute that is a dimension attribute.
    * @return The expression held by the null data value property of the attribute.
    * @exception PropertyException if exceptions occur
    */
   public MapExpression getNullDataValue(MapAttribute attr) throws PropertyException
   {
         // This reads the property from any attribute given. No ownership or role check is made
         // here.
         return attr.getExpressionPropertyValue(PROPKEY_NULL_DATA_VALUE);
   }


    /**
     * Returns a string indicating the role of the attribute.
     * <p>
     * The role can be any one of those:
     *   - MEASURE
     *   - NATURAL_KEY_IDENTIFIER
     *   - ACTIVE_DATE
     *
     * @param attr The attribute
     * @return The string indicating the role of the attribute.
     */
    public String getAttributeRole(MapAttribute attr)
    {
        // Order matters. The bound-object checks come before the name check, so an attribute named
        // ACTIVE_DATE that is bound to a measure reports MEASURE.
        if (isCubeMeasure(attr))
        {
            return CubeComponent.ATTRIBUTE_ROLE_MEASURE;
        }
        else if (isDimensionKeyAttribute(attr))
        {
            return CubeComponent.ATTRIBUTE_ROLE_NATURAL_KEY_IDENTIFIER;
        }
        else if ("ACTIVE_DATE".equals(attr.getName()))
        {
            // the active date column is recognized by its name
            return CubeComponent.ATTRIBUTE_ROLE_ACTIVE_DATE;
        }
        // Attributes with none of the three roles get null.
        return null;
    }

    /**
     * Determines if the given attribute is a dimension attribute.
     *
     * @param attribute the attribute to check
     * @return true if the attribute is a dimension attribute
     */
    public boolean isDimensionKeyAttribute(MapAttribute attribute)
    {
        // As with measures, only the bound object type counts. An unbound attribute returns false.
        if (attribute.getBoundObject() instanceof ILevelAttribute)
        {
            return true;
        }

        return false;
    }

    /**
     * No input connector points may be added to a cube. The component is reached only through its
     * existing points.
     */
    @Override
    public boolean isAddInputConnectorPointAllowed()
    {
        return false;
    }

    /**
     * Output connector points cannot be added either.
     */
    @Override
    public boolean isAddOutputConnectorPointAllowed()
    {
        return false;
    }


    /**
     * Returns false when the component is unbound or bound to a non-cube object.
     */
    public boolean isOrphanEnabled() throws MapComponentException, AdapterException
    {
        if (getBoundObject() instanceof ICube)
        {
            return ((ICube) getBoundObject()).isOrphanEnabled();
        }
        
        return false;
    }



}
