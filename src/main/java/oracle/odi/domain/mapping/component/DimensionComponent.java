package oracle.odi.domain.mapping.component;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.INaturalKeyMember;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.adapter.dimensional.IRefMember;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.PropertyException;

/**
 * Dimension component delegate.
 */
public class DimensionComponent extends ExpandableComponentDelegate {

	/** COMPONENT_TYPE_NAME */
	public static final String COMPONENT_TYPE_NAME = "DIMENSION";
	

	/** Dimension property keys */
    public static final String PROPKEY_TRUNCATE_ERROR_DATASTORES = "TRUNCATE_ERROR_DATASTORES";
    public static final String PROPKEY_ENABLE_SOURCE_DEDUPLICATE = "ENABLE_SOURCE_DEDUPLICATE";
    public static final String PROPKEY_DEFAULT_EFFECTIVE_TIME_INIT = "DEFAULT_EFFECTIVE_TIME_INIT";
    public static final String PROPKEY_DEFAULT_EFFECTIVE_TIME_OPEN = "DEFAULT_EFFECTIVE_TIME_OPEN";
    public static final String PROPKEY_DEFAULT_EXPIRATION_TIME_OPEN = "DEFAULT_EXPIRATION_TIME_OPEN";
    public static final String PROPKEY_TYPE2_GAP = "TYPE2_GAP";
    public static final String PROPKEY_TYPE2_GAP_UNIT = "TYPE2_GAP_UNIT";
    public static final String PROPVALUE_TYPE2_GAP_UNIT_SECONDS = "SECONDS";
    public static final String PROPVALUE_TYPE2_GAP_UNIT_MINUTES = "MINUTES";
    public static final String PROPVALUE_TYPE2_GAP_UNIT_HOURS = "HOURS";
    public static final String PROPVALUE_TYPE2_GAP_UNIT_DAYS = "DAYS";
    public static final String PROPVALUE_TYPE2_GAP_UNIT_WEEKS = "WEEKS";
    public static final String PROPKEY_INVALID_PARENT_OPTION = "INVALID_PARENT_OPTION";
    public static final String PROPKEY_NULL_PARENT_OPTION = "NULL_PARENT_OPTION";
    public static final String PROPVALUE_ORPHAN_REJECT_OPTION = "REJECT_ORPHAN";
    public static final String PROPVALUE_ORPHAN_DEFAULT_VALUE_OPTION = "DEFAULT_PARENT";
    public static final String PROPVALUE_ORPHAN_NO_MAINTENENCE_OPTION = "NONE";
    public static final String PROPKEY_NULL_DATA_VALUE = "NULL_DATA_VALUE";
    
    
    /** Pattern name */
    public static final String DEFAULT_PATTERN_NAME = "Dimension Pattern";

	/** This flag is used for unit tests. */
	public static boolean mIsUnitTest = false;
	
	/**
	 * Map to store pattern specified temporary objects
	 */
	private Map<String, Object> patternObjectHashMap = 
			new LinkedHashMap<String, Object>();
	
	
	/** Dimension Temp property keys */
	public static final String TEMP_PROPKEY_STAGING_DATASTORE = "DIM_TEMP_STAGING_DATASTORE";
	public static final String TEMP_PROPKEY_ERROR_DATASTORE = "DIM_TEMP_ERROR_DATASTORE";
	public static final String TEMP_PROPKEY_TARGET_DATASTORE = "DIM_TEMP_TARGET_DATASTORE";
	
	/** Integration Type property keys */
	public static final String INTEGRATION_TYPE_PROPKEY = "INTEGRATION_TYPE";
	public static final String INTEGRATION_TYPE_NONE = "NONE";
	public static final String INTEGRATION_TYPE_CONTROL_APPEND = "CONTROL_APPEND";
	public static final String INTEGRATION_TYPE_INCREMENTAL_UPDATE = "INCREMENTAL_UPDATE";

	/** Whether the pattern registry service has been loaded for dimension patterns */
	private boolean isPatternRegistryServInitialized = false;
	
	
  // Constructors and Factory Methods
	
    /**
     * Constructs a DimensionComponent delegate from the 
     * <code>component</code> parameter.
     * @param component the MapComponent to delegate
     * @throws MappingException if there is an error with the delegate
     */
    public DimensionComponent(MapComponent component)
            throws MappingException {
      super(component);
    }

    /**
     * Constructs a new DimensionComponent that implements
     * this type of map component.
     * @param componentType the component type
     * @throws MapComponentException if there is an error with the component type
     */
    public DimensionComponent(MapComponentType componentType)
            throws MapComponentException {
      super(componentType);
    }    
    
    
    /**
     * Creates a DimensionComponent bound to a dimension.
     * @param owner owner map
     * @param dimension dimension to bind to
     * @param name component name
     * @throws MappingException if there is an error with the delegate
     * @throws AdapterException if there is an error with the carrier object
     */
    public DimensionComponent(IMapComponentOwner owner, IDimension dimension,
        String name) throws MappingException, AdapterException {
      super(owner, COMPONENT_TYPE_NAME, dimension, name);
    }     
	
    /**
     * Creates a DimensionComponent in the given owner.
     * @param owner owner map
     * @param name component name
   */
    public DimensionComponent(IMapComponentOwner owner, String name)
            throws MappingException, AdapterException {
        super(owner, COMPONENT_TYPE_NAME, name);

    }    
    
	/**
	 * Find LevelComponent pertaining to a level.
	 * This will LevelComponent that owns a connector point
	 * which is bound to the level.
	 * @param level level
	 * @return LevelComponent
	 * @throws MappingException if the search fails
	 * @throws AdapterException if there is an error with the carrier object
	 */
	public LevelComponent findLevelComponent(ILevel level) 
	throws MappingException, AdapterException
	{
		return (LevelComponent)findComponentBoundTo(level);
	}	
  // IExpandableComponentDelegate input signature methods
    
    /**
     * Create input signatures based on
     * the bound IDimension and list of ILevel
     * @param dim the model object to which the dimension component is bound or
     *            created and to whom it must base its 
     *            expand methods on.
     * @return boolean, true if this method successfully created a
     *  signature, false otherwise.
     * @throws MappingException if there is an error with the delegate
     * @see ExpandableComponentDelegate#expandSignature(IModelObject)
     */
    @Override
    public boolean expandSignature(IModelObject dim) throws MappingException       
    {
    	// This flag is used for unit tests in order to indicate
    	// which pattern should be available in order to bypass plug-in.
    	if (DimensionComponent.mIsUnitTest)
    	{
    		// In unit-test mode the pattern is forced before delegating, so expansion does not
    		// depend on patterns loaded by the plug-in registry.
    		setSelectedPatternName("TestPattern2");
    	}

        // The superclass gets the first chance to build the signature; the level-by-level fallback
        // below runs only when it reports that nothing was created.
        boolean signatureCreated = super.expandSignature(dim);
        
        //Return if some signature already being created
        if (signatureCreated)
        {
        	return true;
		}
        else
        {
        	// This cast assumes the bound object is an IDimension; any other model object reaching
        	// the fallback path throws ClassCastException.
        	IDimension dim2 = (IDimension) dim;
        	// One input signature is created per level, in level position order, so signature
        	// order follows the dimension's level positions.
        	List<ILevel> levels = dim2.getLevelsOrderedByPosition();
        	for (ILevel level : levels) {
        	        InputSignature inputSig = createInputSignature(level);
        	        List<ILevelAttribute> levelAttrs = level.getLevelAttributes() ;
        	        for (ILevelAttribute levelAttr : levelAttrs) {
        	        	// Each input attribute copies the level attribute's data type, size and
        	        	// scale, and the next line carries over its default value.
        	        	MapAttribute attr = inputSig.createInputAttribute(levelAttr, levelAttr.getDataType(),
        		        			levelAttr.getSize(), levelAttr.getScale());
        	            inputSig.setDefaultValue(attr, levelAttr.getDefaultValue());
        	        }
        	    }
	        
		    // The fallback path reports success even for a dimension with no levels, in which case
		    // no signature is created.
		    return true;		
        }
    }  
    
    /**
     * This method will expand Dimension Component using Pattern
     * @throws MappingException if there is an error with the delegate
     * @see ExpandableComponentDelegate#expand()
     *
    */    
    @Override
    public void expand()
		throws MappingException, AdapterException
	{
    	// This flag is used for unit tests in order to indicate
    	// which pattern should be available in order to bypass plug-in.
    	if (DimensionComponent.mIsUnitTest)
    	{
    		// The test pattern must be selected before super.expand() resolves the selected
    		// pattern class.
    		setSelectedPatternName("TestPattern2");
    	}
    	
    	super.expand();
	}
    
	/**
	 * Associate IC attributes
	 * @param level level whose attributes are associated
	 * @param levelTargetCP connector point holding the target attributes
	 * @throws AdapterException
	 * @throws MappingException
	 */
	public static void associateBoundAttributes(ILevel level, 
		MapConnectorPoint levelTargetCP) throws AdapterException, MappingException
	{
		List<ILevelAttribute> levelAttrs = level.getLevelAttributes() ;
		IColumn boundCol;
		// This map is keyed by physical column, so two target attributes resolving to the same
		// column leave only the later one in the map. A LinkedHashMap keeps insertion order.
		Map<IColumn, MapAttribute> targetAttrMap = new LinkedHashMap<IColumn, MapAttribute>();
		for (MapAttribute targetAttr : levelTargetCP.getAttributes()) 
		{
        	
        	// A target attribute can reach a column in three ways: through another map attribute
        	// bound to a level attribute, directly through a level attribute, or through its own
        	// bound column.
        	IModelObject boundObj = targetAttr.getBoundObject();
        	boundCol = null;
			if (boundObj instanceof MapAttribute)
			{
				MapAttribute boundAttr = (MapAttribute) boundObj;
				// This cast assumes an attribute-to-attribute binding always ends at a level
				// attribute. A null result simply leaves no column for this target.
				ILevelAttribute levAttr = (ILevelAttribute) boundAttr.getBoundObject();
				if (levAttr != null )
				{
					boundCol = levAttr.getBoundColumn();
				}
			}
			else
			{
				if (boundObj instanceof ILevelAttribute)
				{
					boundCol = ((ILevelAttribute) boundObj).getBoundColumn();
				}
				else
				{
					boundCol = targetAttr.getBoundColumn();
				}
			}
			// Targets with no resolvable column are skipped and never receive a business name.
			if (boundCol != null)
			{
				targetAttrMap.put(boundCol, targetAttr);
			}
        }
		// Level attributes are matched to targets by bound column. The global id becomes the
		// business name, which ties the generated attribute back to its level attribute.
		for (ILevelAttribute levelAttr : levelAttrs) {
			boundCol = levelAttr.getBoundColumn();
			MapAttribute targetAttr = targetAttrMap.get(boundCol);
			if (targetAttr != null)
    		{
    			targetAttr.setBusinessName(levelAttr.getGlobalId());
    		}
	    }
	}
	
	/**
	 * Associate IC attributes for parents
	 * @param level level whose parent references are associated
	 * @param cp connector point holding the target attributes
	 * @throws AdapterException
	 * @throws MappingException
	 */
	public static void associateBoundParentRefAttributes(ILevel level, 
			MapConnectorPoint cp)
		throws AdapterException, MappingException
	{
		Map<IColumn, MapAttribute> targetAttrMap = new LinkedHashMap<IColumn, MapAttribute>();
		// Parent-reference members are matched first by column and then, as a fallback, by the
		// parent level attribute reached through an attribute-to-attribute binding.
		Map<ILevelAttribute, MapAttribute> targetAttrMapByLevelAttr = new LinkedHashMap<ILevelAttribute, MapAttribute>();
		for (MapAttribute targetAttr : cp.getAttributes()) 
		{        	
	    	IModelObject boundObj = targetAttr.getBoundObject();
			if (boundObj instanceof MapAttribute)
			{
				MapAttribute boundAttr = (MapAttribute) boundObj;
				ILevelAttribute levAttr = (ILevelAttribute) boundAttr.getBoundObject();
				// Unlike the column map, this map can receive a null key if the bound attribute
				// has no bound object.
				targetAttrMapByLevelAttr.put(levAttr, targetAttr);
			}
			else
			{
				IColumn boundCol = targetAttr.getBoundColumn();
				if (boundCol != null)
				{
					targetAttrMap.put(boundCol, targetAttr);
				}				
			}
        }
		List<IParentRef> parentRefs = level.getParentRefs();
		for (IParentRef pRef : parentRefs) 
		{
			List<IRefMember> refMembers = pRef.getRefMembers();
			for (IRefMember refMember : refMembers) 
			{
				IColumn boundCol = refMember.getBoundColumn();
				if (boundCol != null)
				{
					MapAttribute targetAttr = targetAttrMap.get(boundCol);
					// With no column match, the member is resolved through the parent level. A
					// reference member without a natural key member points at the parent's
					// surrogate key; otherwise it points at the natural key's level attribute.
					if (targetAttr == null)
					{
						ILevel parentLevel = pRef.getReferencedParentLevel();
						ILevelAttribute parentLevAttr = null;
						INaturalKeyMember<ILevelAttribute> appKeyMember = refMember.getNaturalKeyMember();
						if (appKeyMember == null)
						{
							parentLevAttr = parentLevel.getSurrogateKeyAttribute();
						}
						else
						{
							parentLevAttr = appKeyMember.getLevelAttribute();
						}
						targetAttr = targetAttrMapByLevelAttr.get(parentLevAttr);
					}
					if (targetAttr != null)
		    		{
		    			// The business name is the reference member's global id, not the level
		    			// attribute's, so each parent-reference column is identified separately.
		    			targetAttr.setBusinessName(refMember.getGlobalId());
		    		}

				}
			}
		}
	}
  // Pattern methods
    @Override
	public List<String> getRegisteredPatternNames() {
		// The list returned by the registry is modified in place below, so the selected pattern
		// name is added to whatever list the registry hands back.
		List<String> patterns = getPatternRegistryService()
				.getRegisteredPatternNames();
		try {
			// The currently selected pattern is always offered even when the registry does not
			// list it, so a selection keeps appearing as a choice. Lookup failures are printed and
			// the registry list is returned unchanged.
			if (!patterns.contains(getSelectedPatternName())) {
				patterns.add(getSelectedPatternName());
			}
		} catch (MappingException | AdapterException e) {
			e.printStackTrace();
		}

		return patterns;
	}


	/**
	 * Initialize Pattern Register Service
	 */
	private void initializePatternRegisterService() {
		// Patterns are cleared before loading, so a reload does not keep entries from a previous
		// pattern type.
		mPatternRegisterService.cleanAllPatterns();
		mPatternRegisterService.loadAllPatterns();
	}

	/**
	 * Prepares the pattern registry service for dimension patterns
	 * 
	 * @return the pattern registry service
	 */
	private PatternRegistryService getPatternRegistryService() {

		// The registry is shared state whose pattern type other callers may change. If it no
		// longer holds dimension patterns, this component's initialized flag is reset to force a
		// reload.
		if (!PatternRegistryService.PatternType.DIMENSION.equals(mPatternRegisterService.patternType)) {
			isPatternRegistryServInitialized = false;
		}
		// The type and default name are set on every call, before the reload check, so the
		// registry is configured for dimensions even when no reload happens.
		mPatternRegisterService.patternType = PatternRegistryService.PatternType.DIMENSION;
		mPatternRegisterService.setDefaultPatternName(DEFAULT_PATTERN_NAME);

		if (!isPatternRegistryServInitialized) {
			initializePatternRegisterService();
			isPatternRegistryServInitialized = true;
		}
		return mPatternRegisterService;
	}
    
	/**
	 * Gets the pattern name bound to the bound model object.
	 * 
	 * @return String - The pattern name
	 * @throws MapComponentException
	 * @throws AdapterException
	 */
	@Override
	public String getDefaultPatternName() throws MapComponentException,
			AdapterException {

		return getPatternRegistryService()
				.getModelPatternName(getBoundObject());
	}

	/**
	 * Get selected pattern class
	 * 
	 * @return the class of the selected pattern
	 * @throws MappingException
	 */
	@Override
	public Class<? extends AbstractPattern> getSelectedPatternClass()
			throws MappingException {
		return getPatternRegistryService().getSelectedPatternClass(
				getSelectedPatternName());
	}

	// Bound object information methods

    public String getBoundDatastoreFullName()  throws MapComponentException, AdapterException {
      IModelObject boundObject = this.getBoundObject();
      // Every bound-object accessor below returns null when the component is unbound or bound to
      // something other than an IDimension.
      if (boundObject != null && boundObject instanceof IDimension)
      {
        IDataStore boundDatastore = ((IDimension) boundObject).getBoundDataStore();
        if (boundDatastore != null) {
        return boundDatastore.getQualifiedName();
        }    
      }
      return null;
    }
    
    public String getBoundErrorDatastoreFullName()  throws MapComponentException, AdapterException {
      IModelObject boundObject = this.getBoundObject();
      if (boundObject != null && boundObject instanceof IDimension)
      {
        IDataStore boundDatastore = ((IDimension) boundObject).getBoundErrorDataStore();
        if (boundDatastore != null) {
        return boundDatastore.getQualifiedName();
        }    
      }
      return null;
    }
    
    public String getBoundSequenceFullName()  throws MapComponentException, AdapterException {
      IModelObject boundObject = this.getBoundObject();
      if (boundObject != null && boundObject instanceof IDimension)
      {
        ISequence boundSeq = ((IDimension) boundObject).getBoundSequence();
        if (boundSeq != null) {
          return boundSeq.getQualifiedName();
        }    
      }
      return null;
    }

    public String getBoundStorageTypeString()  throws MapComponentException, AdapterException {
      IModelObject boundObject = this.getBoundObject();
      if (boundObject != null && boundObject instanceof IDimension) {
        return ((IDimension) boundObject).getImplementationType().toString();
      }
      return null;
    }

    /**
     * The SCD type is derived across all attributes of all levels. For example, one attribute with
     * a type 2 setting and another with a type 3 setting yield the combined label; with neither,
     * the result is type 1.
     */
    public String getSCDTypeString()  throws MapComponentException, AdapterException {
      IModelObject boundObject = this.getBoundObject();
      boolean isSCD2 = false;
      boolean isSCD3 = false;
      if (boundObject != null && boundObject instanceof IDimension) {
        List<?> levels = ((IDimension) boundObject).getLevelsOrderedByPosition();
        for (Object level : levels) {
          List<?> attrs = ((ILevel) level).getLevelAttributes();
          for (Object attr : attrs) {
            if (!((ILevelAttribute) attr).getSCD2Type().equals(ILevelAttribute.SCD2LevelAttributeType.NONE )) {
              isSCD2 = true;
            }
            if (!((ILevelAttribute) attr).getSCD3Type().equals(ILevelAttribute.SCD3LevelAttributeType.NONE)) {
              isSCD3 = true;
            }            
          }          
        }
      }
      if (isSCD2 && isSCD3) return MappingUtils.getTranslatedString("ComponentProperty.Dimension.SCD_TYPE.TYPE2_AND_TYPE3");
      if (isSCD2) return  MappingUtils.getTranslatedString("ComponentProperty.Dimension.SCD_TYPE.TYPE2");
      if (isSCD3) return MappingUtils.getTranslatedString("ComponentProperty.Dimension.SCD_TYPE.TYPE3");
      return MappingUtils.getTranslatedString("ComponentProperty.Dimension.SCD_TYPE.TYPE1");
    }
    
    public String getInvalidParentOptionString()  throws MapComponentException, AdapterException {
      IModelObject boundObject = this.getBoundObject();
      String opt;
      if (boundObject != null && boundObject instanceof IDimension) {
        // The option's string form is compared to the orphan option constants. Any other value
        // falls through to null.
        opt = ((IDimension) boundObject).getInvalidParentOption().toString();
        if (opt.equals(DimensionComponent.PROPVALUE_ORPHAN_REJECT_OPTION)) 
          return MappingUtils.getTranslatedString("ComponentProperty.Dimension.ORPHAN_MANAGEMENT_OPTION.Reject");
        if (opt.equals(DimensionComponent.PROPVALUE_ORPHAN_DEFAULT_VALUE_OPTION))
          return MappingUtils.getTranslatedString("ComponentProperty.Dimension.ORPHAN_MANAGEMENT_OPTION.DefaultParent");
        if (opt.equals(DimensionComponent.PROPVALUE_ORPHAN_NO_MAINTENENCE_OPTION))
          return MappingUtils.getTranslatedString("ComponentProperty.Dimension.ORPHAN_MANAGEMENT_OPTION.NoMaintenance");
      }
      return null;
    }

    public String getNullParentOptionString()  throws MapComponentException, AdapterException {
      IModelObject boundObject = this.getBoundObject();
      String opt;
      if (boundObject != null && boundObject instanceof IDimension) {
        opt = ((IDimension) boundObject).getNullParentOption().toString();
        if (opt.equals(DimensionComponent.PROPVALUE_ORPHAN_REJECT_OPTION)) 
          return MappingUtils.getTranslatedString("ComponentProperty.Dimension.ORPHAN_MANAGEMENT_OPTION.Reject");
        if (opt.equals(DimensionComponent.PROPVALUE_ORPHAN_DEFAULT_VALUE_OPTION))
          return MappingUtils.getTranslatedString("ComponentProperty.Dimension.ORPHAN_MANAGEMENT_OPTION.DefaultParent");
        if (opt.equals(DimensionComponent.PROPVALUE_ORPHAN_NO_MAINTENENCE_OPTION))
          return MappingUtils.getTranslatedString("ComponentProperty.Dimension.ORPHAN_MANAGEMENT_OPTION.NoMaintenance");
      }
      return null;
    }    
  // Update methods
    
    public void setTruncateErrorDatastores(boolean b) throws PropertyException {
      setBooleanPropertyValue(PROPKEY_TRUNCATE_ERROR_DATASTORES, b);
    }

    public boolean isTruncateErrorDatastores() throws PropertyException {
      return getBooleanPropertyValue(PROPKEY_TRUNCATE_ERROR_DATASTORES);
    }

    public void setEnableSourceDeduplicate(boolean b) throws PropertyException {
      setBooleanPropertyValue(PROPKEY_ENABLE_SOURCE_DEDUPLICATE, b);
    }

    public boolean isEnableSourceDeduplicate() throws PropertyException {
      return getBooleanPropertyValue(PROPKEY_ENABLE_SOURCE_DEDUPLICATE);
    }

    public void setDefaultEffectiveTimeInitText(String s) throws MappingException {
        if (s != null && !s.isEmpty()) {
            setPropertyValue(PROPKEY_DEFAULT_EFFECTIVE_TIME_INIT, s);
        } else {
        	// Blank strings made only of spaces are accepted; only null and empty strings are
        	// rejected, and they are rejected with an unchecked exception.
        	throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("general.defaultParameterMustNotBeNullEmptyBlank"));
        }	
    }

    public MapExpression getDefaultEffectiveTimeInit() throws PropertyException {
      return getExpressionPropertyValue(PROPKEY_DEFAULT_EFFECTIVE_TIME_INIT);
    }

    public void setDefaultEffectiveTimeOpenText(String s) throws MappingException {
        if (s != null && !s.isEmpty()) {
            setPropertyValue(PROPKEY_DEFAULT_EFFECTIVE_TIME_OPEN, s);
        } else {
        	throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("general.defaultParameterMustNotBeNullEmptyBlank"));
        }    	
    }

    public MapExpression getDefaultEffectiveTimeOpen() throws PropertyException {
      return getExpressionPropertyValue(PROPKEY_DEFAULT_EFFECTIVE_TIME_OPEN);
    }
  
    public void setDefaultExpirationTimeOpenText(String s) throws MappingException {
        if (s != null && !s.isEmpty()) {
            setPropertyValue(PROPKEY_DEFAULT_EXPIRATION_TIME_OPEN, s);
        } else {
        	throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("general.defaultParameterMustNotBeNullEmptyBlank"));
        }    	
    }

    public MapExpression getDefaultExpirationTimeOpen() throws PropertyException {
      return getExpressionPropertyValue(PROPKEY_DEFAULT_EXPIRATION_TIME_OPEN);
    }

    public void setType2Gap(int i) throws PropertyException {
        // The gap must be at least 1; zero and negative values are rejected before the property is
        // written.
        if (i <= 0)
        {
        	throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("Dimension.Type2GapNotValid", 
        			new String[] {String.valueOf(i) }, null));
        }
    	setIntPropertyValue(PROPKEY_TYPE2_GAP, i);
    }

    public int getType2Gap() throws PropertyException {
      return getIntPropertyValue(PROPKEY_TYPE2_GAP);
    }

    public void setType2GapUnit(String s) throws PropertyException {
        if (s != null && !s.isEmpty()) {
            // Only the five unit constants are accepted, with exact case-sensitive matching, so
            // "days" is rejected.
            if (!(s.equals(PROPVALUE_TYPE2_GAP_UNIT_SECONDS) || s.equals(PROPVALUE_TYPE2_GAP_UNIT_MINUTES) 
            		|| s.equals(PROPVALUE_TYPE2_GAP_UNIT_HOURS) || s.equals(PROPVALUE_TYPE2_GAP_UNIT_DAYS) 
            		|| s.equals(PROPVALUE_TYPE2_GAP_UNIT_WEEKS)))
            {
            	throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("Dimension.Type2GapUnitNotValid", 
            			new String[] {s}, null));            	
            }
            
            setPropertyValue(PROPKEY_TYPE2_GAP_UNIT, s);
        } else {
        	throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("general.defaultParameterMustNotBeNullEmptyBlank"));
        }    	
    }

    public String getType2GapUnit() throws PropertyException {
      return getStringPropertyValue(PROPKEY_TYPE2_GAP_UNIT);
    }    
    
    public void setNullDataValueText(MapAttribute attr, String nullDataValue) throws MappingException {
        if (nullDataValue != null && !nullDataValue.isEmpty()) {
        	// The null data value is stored on the given attribute, not on this component.
        	attr.setPropertyValue(PROPKEY_NULL_DATA_VALUE, nullDataValue);
        } else {
        	throw new RuntimeException(MappingUtils.getTranslatedErrorMessage("general.defaultParameterMustNotBeNullEmptyBlank"));
        }    	
    }

    public MapExpression getNullDataValue(MapAttribute attr) throws PropertyException {
      return attr.getExpressionPropertyValue(PROPKEY_NULL_DATA_VALUE);
    }
  // Internally used methods
    /**
     * Returns the hashmap instance from DimensionComponent
     * 
     * @return hashmap containing pattern specified temporary objects
     */
	public Map<String, Object> getPatternObjectHashMap()
	{
		// The map is created lazily in case the field is null, so callers always receive a
		// non-null map that they can mutate.
		if(patternObjectHashMap == null)
		{
			patternObjectHashMap = new LinkedHashMap<String, Object>();
		}
		return patternObjectHashMap;
	}
	
	/**
	 * Returns set of all parent levels for a level
	 * @param level level whose ancestors are collected
	 * @return set of levels
	 */
	public Set<ILevel> getAllParentLevels(ILevel level)
	{
		Set<ILevel> allParentLevels = new LinkedHashSet<ILevel>();
		Set<IParentRef> parentRefs = new LinkedHashSet<IParentRef>();
		parentRefs.addAll(level.getParentRefs());
			
		// Parents are collected breadth-first, one level of parent references per pass. A parent
		// reached by several paths is stored once. A cycle in the parent references would make
		// this loop run forever.
		while (!parentRefs.isEmpty()) 
		{
			Set<IParentRef> newParentRefs = new LinkedHashSet<IParentRef>();
    		for (IParentRef ref : parentRefs) 
    		{
    			ILevel parent = ref.getReferencedParentLevel();
    			allParentLevels.add(parent);
    			// This reads the referenced parent again rather than reusing the local variable,
    			// so its parent references are traversed.
    			newParentRefs.addAll(ref.getReferencedParentLevel().getParentRefs());
    		}
    		parentRefs = newParentRefs;
		}
		
		return allParentLevels;
	}
	
	/**
	 * Returns set of all child levels for a level
	 * @param level level whose descendants are collected
	 * @return set of levels
	 * @throws MapComponentException
	 * @throws AdapterException
	 */
	public Set<ILevel> getAllChildLevels(ILevel level) throws MapComponentException, AdapterException
	{
		Set<ILevel> allChildLevels = new LinkedHashSet<ILevel>();
		// Child levels are found by computing every level's ancestors and keeping the levels whose
		// ancestors include the given level. This costs one full ancestor walk per level.
		List<ILevel> list = this.getBoundDimension().getLevels();
		for (ILevel lvl : list) {
			Set<ILevel> pLevels = getAllParentLevels(lvl);
			if (pLevels.contains(level))
			{
				allChildLevels.add(lvl);
			}
		}		
		return allChildLevels;
	}
	
	
	
	
	/**
	 * It will return bound {@link IDimension} of component.
	 * @return bound {@link IDimension}
	 * @throws MapComponentException
	 * @throws AdapterException
	 */
	public IDimension getBoundDimension() throws MapComponentException, AdapterException
	{
		// This cast throws when the bound object is not a dimension, and it returns null when the
		// component is unbound.
		return (IDimension) this.getBoundObject();
	}
	
	/**
	 * Can add input connector point manually
	 * @return false
	 */
	@Override
	public boolean isAddInputConnectorPointAllowed()
	{
		// Connector points come from the dimension's levels, so manual addition is disabled.
		return false;
	}

	
	/**
	 * Can add output connector point manually
	 * @return false
	 */
	@Override
	public boolean isAddOutputConnectorPointAllowed()
	{
		return false;
	}
	
	/**
	 * Whether dimension is orphan enabled or not.
	 * 
	 * @return true if dimension object orphan enabled
	 * @throws MapComponentException
	 * @throws AdapterException
	 */
    public boolean isOrphanEnabled() throws MapComponentException, AdapterException 
    {
        // An unbound component counts as not orphan-enabled.
        if (this.getBoundDimension() != null) {
            return this.getBoundDimension().isOrphanEnabled();
        }
        else
        {
            return false;
        }
    }
}
