package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.IMapSignatureOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.OutputConnectorPoint;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.JoinTable;

/**
 * LookupComponent.
 */
public class LookupComponent extends JoinComponent
{

	/**
	 * Name of the component.
	 */
	static public final String COMPONENT_TYPE_NAME = "LOOKUP";

	/**
	 * Property name.
	 */
	static public final String PROPKEY_LOOKUP_TABLE = "LOOKUP_TABLE";

	/**
	 * Property name for the role of the lookup input connector point.
	 * (driver/lookup)
	 */
	static public final String PROPKEY_LOOKUP_INPUT_ROLE = "JOIN_INPUT_ROLE";

	/**
	 * Property name for the indication whether the lookup is realized as a join.
	 */
	static public final String PROPKEY_LOOKUP_IS_JOIN = "IS_JOIN";

	/**
	 * Driver role
	 */
	static public final String DRIVER_ROLE = "DRIVER";

	/**
	 * Lookup role
	 */
	static public final String LOOKUP_ROLE = "LOOKUP";

	private static final String PROPERTY_LOOKUP_ATTRIBUTE_DEFAULT_VALUE_KEY = "$LAD$";

	private static final String PROPERTY_LOOKUP_ATTRIBUTE_ORDER_BY = "LOOKUP_ATTRIBUTE_ORDERBY";
	
	public final static String PROPERTY_NO_MATCH_ROWS ="NO_MATCH_ROWS";
	public final static String PROPERTY_MULTIPLE_MATCH_ROWS ="MULTIPLE_MATCH_ROWS";	
	public final static String PROPERTY_NTH_ROW_NUMBER ="NTH_ROW_NUMBER";
	//"Join Type" property value
	public final static String JOIN_TYPE_ALL_ROWS = "ALL_ROWS";
	public final static String JOIN_TYPE_ERROR_WHEN_MULTIPLE_ROW = "ERROR_WHEN_MULTIPLE_ROW";
	public final static String JOIN_TYPE_EXPRESSION_IN_SELECT = "EXPRESSION_IN_SELECT";	
	public enum LookupType {
		@Deprecated LEFT_OUTER, @Deprecated EXPRESSION_IN_SELECT, ALL_ROWS,
		ERROR_WHEN_MULTIPLE_ROW,
		ANY_ROW, FIRST_ROW, LAST_ROW, NTH_ROW ;		
	}
	public enum NO_MATCH_ROWS{
		NO_ROW, DEFAULT_VALUES;
	}
	// ------------------------------------------------------------------------
	// Constructor(s)
	// ------------------------------------------------------------------------
	/**
	 * Constructor from an MapComponent.
	 * 
	 * @param component
	 *            Map component
	 * 
	 * @throws MappingException
	 *             Illegal component
	 */
	public LookupComponent(MapComponent component) throws MappingException
	{
		super(component);
	}

	/**
	 * Constructor. Create new component.
	 * 
	 * @param owner
	 *            Component owner
	 * @param name
	 *            Unique component name
	 * 
	 * @throws MappingException
	 *             Component owner already has one component with the same name,
	 *             Component owner cannot own a component of that type, Cannot
	 *             create the MapAttribute
	 * @throws AdapterException 
	 */
	public LookupComponent(MapComponentOwner owner, String name) throws MappingException, AdapterException
	{
		super(owner, COMPONENT_TYPE_NAME, name);
	}

	/**
	 * Build the remap the input point attributes.
	 * 
	 * This Map will be used to compute the output relative to the input point.
	 * 
	 * @return Rename input point attributes.
	 * 
	 * @throws MappingException
	 *             Cannot built the Map
	 * @throws AdapterException 
	 */
	@Override
	public Map<String, MapAttribute> getInScopeAttributeXMap(MapConnectorPoint inputPoint)
			throws MappingException, AdapterException
	{
		Map<String, MapAttribute> r;
		r = this.getConcreteComponent().internalGetInScopeAttributeMap(inputPoint);
		return r;
	}
	/*
	 * Returns whether the given technology supports the current lookup component.
	 * ERROR_WHEN_MULTIPLE_ROW and EXPRESSION_IN_SELECT require a technology that supports "Select" expression
	 * @param techno ITechnology
	 * @return validity of this component with the given technology
	 * */
	public boolean isValidForTechnology(ITechnology techno) throws PropertyException{
		if (techno.isLookupSupported()  ){
			// Both the raw value and the getter hook's mapped value for the deprecated
			// EXPRESSION_IN_SELECT are compared here, whichever getJoinType returns.
			if (getJoinType().equals(JOIN_TYPE_EXPRESSION_IN_SELECT) || getJoinType().equals(LookupType.ERROR_WHEN_MULTIPLE_ROW.name()) ){
				return techno.isLookupSelectSupported();
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void initializeConnectorPoint(MapConnectorPoint point) throws MapComponentException, PropertyException
	{
		if (!point.isInputPoint())
			return;

		// Roles follow connection order. The first input point becomes the driver and the second
		// becomes the lookup. Points added after the second get no role.
		int inputCount = getInputConnectorPointCount();
		if (inputCount == 1)
		{
			point.setPropertyValue(PROPKEY_LOOKUP_INPUT_ROLE, DRIVER_ROLE);
		}
		else
			if (inputCount == 2)
			{
				point.setPropertyValue(PROPKEY_LOOKUP_INPUT_ROLE, LOOKUP_ROLE);
			}
	}

	/**
	 * Determines if the content of the component is derived from an outside
	 * source. This is used for component merge.
	 * 
	 * @return true the content is derived by an outside source.
	 */
	@Override
	public boolean isDerived()
	{
		return false;
	}

	/**
	 * Perform specific validation of the MapComponent.
	 */
	@Override
	protected boolean customValidation(List<RootIssue> result, boolean specific)
	{
		super.customValidation(result, specific);

		boolean updated = false;

		// Check number of connected input connector points
		if (getInputConnectorPointCount() == 2)
		{
			try
			{
				// Lookups realized as a join skip the driver, lookup and row-type checks.
				if (!isJoin())
				{
					// In a lookup, the connector point must be connected
					MapConnectorPoint cp = getDriverConnectorPoint();
					if (!cp.isConnected())
					{
						result.add(new RootIssue(RootIssue.Level.ERROR, this, "LookupCompDriverNotConnected", this.getName()));
						updated = true;
					}

					cp = getLookupConnectorPoint();
					if (!cp.isConnected())
					{
						result.add(new RootIssue(RootIssue.Level.ERROR, this, "LookupCompLookupNotConnected", this.getName()));
						updated = true;
					}
					
					// Every lookup type other than ALL_ROWS (and the deprecated LEFT_OUTER)
					// returns at most one row per driver row. These types require DEFAULT_VALUES
					// for unmatched rows, matching what setJoinType enforces.
					if (!LookupComponent.LookupType.LEFT_OUTER.name().equals(getJoinType()) &&
							!LookupComponent.LookupType.ALL_ROWS.name().equals(getJoinType())){
						if (NO_MATCH_ROWS.NO_ROW.equals(getNoMatchRows())){
							result.add(new RootIssue(RootIssue.Level.ERROR, this, "LookupComp_NO_ROW_NOT_ALIGNED_WITH_ALL_ROWS", this.getName(), getNoMatchRows().name(), LookupType.ALL_ROWS.name()));
							updated = true;
						}
					}
					
					if (LookupType.NTH_ROW.name().equals(getJoinType()) && getNthRowNumber() <=0){
						result.add(new RootIssue(RootIssue.Level.ERROR, this, "LookupComp_NTH_ROW_SHOULD_BE_POSITIVE_NUMBER", this.getName()));
						updated = true;						
					}
					//When FIRST/LAST/NTH row, make sure that there is orderBy
					if (LookupType.NTH_ROW.name().equals(getJoinType()) ||
								LookupType.FIRST_ROW.name().equals(getJoinType()) ||
								LookupType.LAST_ROW.name().equals(getJoinType()) ){
						try {
							MapExpression orderByExpr = getAttributeOrderByProperty();
							String orderByText = orderByExpr.getText();
							// This is a substring check on the whole order-by text, so a single
							// attribute with ASC or DESC anywhere satisfies it. Attribute names
							// that contain "ASC" also pass.
							if( orderByText.indexOf("ASC") == -1 && orderByText.indexOf("DESC") == -1 ){
								result.add(new RootIssue(RootIssue.Level.ERROR, this, "LookupComp_NTH_ROW_NO_ORDERBY_MODIFIER", this.getName()));
								updated = true;		
							}
						} catch (PropertyException pe) {
							// no order by property: nothing more to check
						}
					}
				}
			}
			catch (Exception pe)
			{
				result.add(new RootIssue(pe));
				updated = true;
			}
		}
		else
		{
			// Expecting exactly two connected input connector point
			result.add(new RootIssue(RootIssue.Level.ERROR, this, "LookupNotConnected"));
			updated = true;
		}

		return updated;
	}

	/**
	 * Returns the name of the 'lookup' source.
	 * 
	 * @return the name of the 'lookup' source.
	 * @throws MapComponentException
	 *             the component must have exactly two connected input connector
	 *             points. The lookup has not yet been defined.
	 * @throws MappingException
	 *             Cannot retrieve the 'lookup' source name
	 */
	public String getLookupSourceName() throws PropertyException, MapComponentException, AdapterException, MappingException
	{
		return getSourceNameForRole(LOOKUP_ROLE);
	}

	/**
	 * Returns the name of the 'driver' source.
	 * 
	 * @return the name of the 'driver' source.
	 * @throws MapComponentException
	 *             the component must have exactly two connected input connector
	 *             points. The driver has not yet been defined.
	 * @throws MappingException
	 *             Cannot retrieve the 'driver' source name
	 */
	public String getDriverSourceName() throws PropertyException, MapComponentException, AdapterException, MappingException
	{
		// we want this method to work if the component owner is a dataset
		// because then the components will show up in the join order option
		// with their internal name, and the prediction must return those same
		// names
		IMapComponent owningComp = getOwningComponent();

		// Inside a dataset, the driver is whichever referenced source is left after removing the
		// lookup source. If that does not leave exactly one source, the role lookup below is used
		// instead.
		if (owningComp != null && owningComp instanceof Dataset)
		{
			List<IMapComponent> sources = getReferencedSources();
			IMapComponent lookupSource = this.getLookupSource();
			sources.remove(lookupSource); // remove the lookup so only the
			// driver remains

			if (sources.size() == 1)
			{
				return sources.get(0).getName();
			}
		}

		return getSourceNameForRole(DRIVER_ROLE);
	}

	/**
	 * Returns the inscope MapAttributes from the lookup connector point.
	 * 
	 * @return the inscope MapAttributes.
	 * @throws MapComponentException
	 *             the component must have exactly two connected input connector
	 *             points. The lookup has not yet been defined.
	 * @throws MappingException
	 *             Cannot retrieve the in scope list
	 */
	public List<MapAttribute> getInScopeLookupAttributes() throws AdapterException, MappingException
	{
		List<MapAttribute> inScopeAttrs = null;
		MapConnectorPoint cp = getLookupConnectorPoint();

		inScopeAttrs = cp.getUpstreamInScopeAttributes();

		return inScopeAttrs;
	}
	
	public IMapComponent getLookupSource() throws MappingException, AdapterException
	{
		return getComponentForRole(LOOKUP_ROLE);
	}
	
	public IMapComponent getDriverSource() throws MappingException, AdapterException
	{
		return getComponentForRole(DRIVER_ROLE);
	}

@Override
public boolean isGenerateANSISyntax() throws PropertyException
{
   List<IMapComponent> joinComponents = new ArrayList<IMapComponent>();
    try
    {
       // Errors while collecting joins are only logged. The result is then based on whatever was
       // collected before the failure.
       IMapRootContainer rootContainer = this.getComponentOwner().getMapRootContainer();
       getAllJoinComponentsForRoot(rootContainer, joinComponents);
     }
    catch (Exception ex)
    {
       JAVA_LOGGER.warning(OdiLogger.getStackTrace(ex));
    }
    // This returns true when no join components are found, or when any one of them uses ANSI
    // syntax. It returns false only when every join found uses non-ANSI syntax.
    boolean hasANSIJoin = true;
    for (IMapComponent comp : joinComponents)
    {
       JoinComponent joinComp = (JoinComponent)comp;
       if (joinComp.isGenerateANSISyntax())
       {
          return true;
       }
       hasANSIJoin = false;
    }
    return hasANSIJoin;  
  }   
	
	// Overriding to support returning a source when the owner is a dataset & driver
	// and lookup role is passed in.
	@Override
	public IMapComponent getComponentForRole(String inputRole) throws PropertyException, MapComponentException, MappingException, AdapterException
	{
		// Left/right role mapping:
		if ("LEFT".equals(inputRole))
		{
			inputRole = DRIVER_ROLE;
		}
		else if ("RIGHT".equals(inputRole))
		{
			inputRole = LOOKUP_ROLE;
		}
		// Inside a dataset, the sources carry no role property. The ordered join sources are used
		// instead, with the first as driver and the second as lookup. Any other role gives null,
		// but only when there are exactly two sources.
		if ( isJoinInsideDataset() ){ // lookup within dataset don't have lookup/driver role
			List<IMapComponent> joinSources = getOrderedJoinSources();
			if (joinSources.size() == 2)
			{
				if (DRIVER_ROLE.equals(inputRole))
				{
					return joinSources.get(0);
				}
				else if (LOOKUP_ROLE.equals(inputRole))
				{
					return joinSources.get(1);
				}
				else
				{
					return null;
				}
			}
		}
		return super.getComponentForRole(inputRole);
	}
	
	/**
	 * Returns the connector point in the "lookup" role.
	 * 
	 * @return the connector point in the "lookup" role or an input connector
	 *         point.
	 * @throws MappingException
	 *             the component must have exactly two connected input connector
	 *             points. The lookup has not yet been defined.
	 */
	public MapConnectorPoint getLookupConnectorPoint() throws PropertyException
	{
		return this.findConnectorPointWithRole(LOOKUP_ROLE);
	}

	/**
	 * Returns the connector point in the "driver" role.
	 * 
	 * @return the connector point in the "driver" role or an input connector
	 *         point.
	 * @throws MappingException
	 *             the component must have exactly two connected input connector
	 *             points. The driver has not yet been defined.
	 */
	public MapConnectorPoint getDriverConnectorPoint() throws PropertyException
	{
		return this.findConnectorPointWithRole(DRIVER_ROLE);
	}

	/**
	 * Sets the lookup table.
	 * 
	 * @param lookupTable
	 *            IDataStore for the lookup table. The component to contain the
	 *            IDatastore is located in the same IMapRootContainer as this
	 *            component.
	 * @throws MappingException
	 *             1)The component cannot be made automatically. 2) The lookup
	 *             connector point is already connected. 3) The lookup table is null.
	 * @throws AdapterException 
	 */
	public void setLookupTable(IDataStore lookupTable) throws MappingException, AdapterException
	{
		MapConnectorPoint lookupCP = getLookupConnectorPoint();
		if (!lookupCP.isConnected())
		{
			if (lookupTable == null)
				throw new MapComponentException("lookupTable is null");

			IMapComponentOwner owner = this.getComponentOwner();
			String compType = "DATASTORE";
			// File-technology datastores need a FILE component rather than a DATASTORE component.
			if (lookupTable.getModel().getObjectLocation(getComponentContext()).getLogicalSchema().getTechnology().isFileTechnology()){
				compType = "FILE";	
				
			}
			// A new component is always created here, unlike setDriverTable, which reuses a
			// component already bound to the datastore.
			DataStorageDelegate dsComp = (DataStorageDelegate)owner.createComponent( compType, lookupTable);
			dsComp.connectTo(lookupCP);
			
			// once the lookup is hooked up, add all the attributes to the hidden
			// order by property
			this.initLookupOrderedAttributes(true);
		}
		else
			throw new MapComponentException("Cannot call setLookupTable if the lookup table has already been connected");
	}

	/**
	 * Sets the lookup table using a reusable mapping.
	 * 
	 * @param lookupRM
	 *            ReusableMap for the lookup table. A mapping component to
	 *            contain the IDatastore is made automatically and added using
	 *            this lookup component's owner.
	 * @throws MappingException
	 *             1)The component cannot be made automatically. 2) The lookup
	 *             connector point is already connected.
	 * @throws AdapterException 
	 */
	public void setLookupTable(ReusableMapping lookupRM) throws MappingException, AdapterException
	{
		MapConnectorPoint lookupCP = getLookupConnectorPoint();
		if (!lookupCP.isConnected())
		{
			assert (lookupRM != null);

			IMapComponentOwner owner = this.getComponentOwner();
			// The reusable-mapping component is created in the concrete owner rather than in a
			// wrapper component.
			if (owner instanceof IMapComponent)
				owner = ((IMapComponent)owner).getConcreteComponent();
			ReusableMappingComponent rmComp = new ReusableMappingComponent(owner, lookupRM,
					"LOOKUP_RM");

			rmComp.connectTo(lookupCP);

			// once the lookup is hooked up, add all the attributes to the hidden
			// order by property
			this.initLookupOrderedAttributes(true);
		}
		else
			throw new MapComponentException("Cannot call setLookupTable if the lookup table has already been connected");
	}

	/**
	 * Sets the driver table.
	 * 
	 * @param driverTable
	 *            IDataStore for the driver table. The component to contain the
	 *            IDatastore is located in the same IMapRootContainer as this
	 *            component.
	 * @throws MappingException
	 *             The driver connector point is already connected.
	 * @throws AdapterException 
	 */
	public void setDriverTable(IDataStore driverTable) throws MappingException, AdapterException
	{
		MapConnectorPoint driverCP = getDriverConnectorPoint();

		if (!driverCP.isConnected())
		{
			assert (driverTable != null);

			IMapComponentOwner owner = this.getComponentOwner();

			// This reuses an existing component bound to the same datastore, so the same source is
			// not created twice.
			IMapComponent srcComp = owner.findComponentBoundTo(driverTable);
			if (srcComp == null)
			{
				String compType = "DATASTORE";
				
				if (driverTable.getModel().getObjectLocation(getComponentContext()).getLogicalSchema().getTechnology().isFileTechnology()){					
						compType = "FILE";				
				}
				srcComp = (DataStorageDelegate)owner.createComponent(compType, driverTable);
			}

			srcComp.connectTo(driverCP);
		}
		else
			throw new MapComponentException("Cannot call setDriverTable if the driver table has already been connected");
	}

	/**
	 * Sets the driver table using a reusable mapping.
	 * 
	 * @param driverRM
	 *            ReusableMap for the driver table. A mapping component to
	 *            contain the IDatastore is made automatically and added using
	 *            this lookup component's owner.
	 * @throws MappingException
	 *             The component cannot be made automatically, The driver
	 *             connector point is already connected.
	 * @throws AdapterException 
	 */
	public void setDriverTable(ReusableMapping driverRM) throws MappingException, AdapterException
	{
		MapConnectorPoint driverCP = getDriverConnectorPoint();

		if (!driverCP.isConnected())
		{
			assert (driverRM != null);

			IMapComponentOwner owner = this.getComponentOwner();
			if (owner instanceof IMapComponent)
				owner = ((IMapComponent)owner).getConcreteComponent();
			IMapComponent rmComp = owner.findComponentBoundTo(driverRM);
			if (rmComp == null)
				rmComp = new ReusableMappingComponent(owner, driverRM, "SOURCE_RM");

			rmComp.connectTo(driverCP);
		}
		else
			throw new MapComponentException("Cannot call setDriverTable if the driver table has already been connected");
	}

	/**
	 * Sets the component that will provide the leaf attributes via the driver
	 * connector point.
	 * 
	 * @param driverCompOCP
	 *            OutputConnectorPoint of the source that will provide the leaf
	 *            attributes via the driver connector point. The component to
	 *            contain the conector point is located in the same
	 *            IMapRootContainer as this component.
	 * @throws MappingException
	 *             The driver connector point is already connected.
	 * @throws AdapterException 
	 */
	public void setDriverComponent(OutputConnectorPoint driverCompOCP) throws MappingException, AdapterException
	{
		MapConnectorPoint driverCP = getDriverConnectorPoint();

		if (!driverCP.isConnected())
		{
			assert (driverCompOCP != null);

			driverCompOCP.connectTo(driverCP);
		}
		else
			throw new MapComponentException("Cannot call setDriverComponent if the driver has already been connected");
	}

	/**
	 * Sets the component that will provide the leaf attributes via the lookup
	 * connector point.
	 * 
	 * @param lookupCompOCP
	 *            OutputConnectorPoint of the source that will provide the leaf
	 *            attributes via the 'lookup' connector point. The component to
	 *            contain the conector point is located in the same
	 *            IMapRootContainer as this component.
	 * @throws MappingException
	 *             The 'lookup' connector point is already connected.
	 * @throws AdapterException 
	 */
	public void setLookupComponent(OutputConnectorPoint lookupCompOCP) throws MappingException, AdapterException
	{
		MapConnectorPoint lookupCP = getLookupConnectorPoint();

		if (!lookupCP.isConnected())
		{
			assert (lookupCompOCP != null);

			lookupCompOCP.connectTo(lookupCP);
		}
		else
			throw new MapComponentException("Cannot call setLookupComponent if the driver has already been connected");
	}

	/**
	 * Sets the component that will provide the leaf attributes via the driver
	 * connector point.
	 * 
	 * @param driverComp
	 *            IMapComponent that will provide the leaf attributes via the
	 *            driver connector point. The component to contain the conector
	 *            point is located in the same IMapRootContainer as this
	 *            component.
	 * @throws MappingException
	 *             The driver connector point is already connected.
	 * @throws AdapterException 
	 */
	public void setDriverComponent(IMapComponent driverComp) throws MappingException, AdapterException
	{
		MapConnectorPoint driverCP = getDriverConnectorPoint();

		if (!driverCP.isConnected())
		{
			assert (driverComp != null);

			driverComp.getOutputPoint().connectTo(driverCP);
		}
		else
			throw new MapComponentException("Cannot call setDriverComponent if the driver has already been connected");
	}

	/**
	 * Sets the component that will provide the leaf attributes via the lookup
	 * connector point.
	 * 
	 * @param lookupComp
	 *            IMapComponent that will provide the leaf attributes via the
	 *            'lookup' connector point. The component to contain the
	 *            conector point is located in the same IMapRootContainer as
	 *            this component.
	 * @throws MappingException
	 *             The 'lookup' connector point is already connected.
	 * @throws AdapterException 
	 */
	public void setLookupComponent(IMapComponent lookupComp) throws MappingException, AdapterException
	{
		MapConnectorPoint lookupCP = getLookupConnectorPoint();

		if (!lookupCP.isConnected())
		{
			assert (lookupComp != null);

			lookupComp.connectTo(lookupCP);
		}
		else
			throw new MapComponentException("Cannot call setLookupComponent if the driver has already been connected");
	}

    /**
     * @param type
     * @throws PropertyException
     */
    public void  setLookupType(LookupType type) throws PropertyException{
		setJoinType(type.toString());    	
    }
    public void  setLookupType(String type) throws PropertyException{
		setJoinType(type);    	
    }
	/*
     * @throws PropertyException method not supported, use setLookupType instead
	 */
    @Override
    public void setJoinType(JoinTable.JoinType type) throws PropertyException {
    	// The generic join enum is rejected because it cannot express the lookup-specific row
    	// types.
    	throw new PropertyException("This call is not allowed for Lookup, use setLookupType instead.");
    }
    @Override
    public void setJoinType(String type) throws PropertyException
	{
		// The deprecated names are accepted here. beforePropertyChange stores them as ALL_ROWS and
		// ERROR_WHEN_MULTIPLE_ROW.
		if ( "LEFT_OUTER".equals(type) || LookupType.ALL_ROWS.name().equals(type) || "EXPRESSION_IN_SELECT".equals(type) || 
				LookupType.ERROR_WHEN_MULTIPLE_ROW.name().equals(type) || 
						LookupType.ANY_ROW.name().equals(type) || LookupType.FIRST_ROW.name().equals(type) || 
							LookupType.LAST_ROW.name().equals(type) || LookupType.NTH_ROW.name().equals(type) ){
			getComponent().setPropertyValue("JOIN_TYPE", type);

			// Single-row types allow only DEFAULT_VALUES, so unmatched behaviour is forced to
			// match. ALL_ROWS keeps its current setting.
			if (!"LEFT_OUTER".equals(type) && !LookupType.ALL_ROWS.name().equals(type))
				this.setNoMatchRows(NO_MATCH_ROWS.DEFAULT_VALUES);

		} else {
			// Any other value, including null, is rejected, and the stored type is left as it was.
			throw new PropertyException("JoinComponent.PropertyContrainError", getComponent().getName());
		}
	}

	/**
	 * Creates a new lookup component.
	 * 
	 * @param lookupName
	 *            Component name.
	 * @param driverSource
	 *            Component whose output is used by the input point in the
	 *            driver role for this lookup.
	 * @param lookupSource
	 *            Component to lookup in the driver dataset to retrieve new
	 *            attributes.
	 * @param joinConditionText
	 *            Text of the join condition.
	 * 
	 * @return The newly created component.
	 * 
	 * @throws MappingException
	 *             Cannot connect the sources and driver components, Cannot
	 *             create the MapAttributes, Illegal join syntax
	 * @throws AdapterException 
	 */
	// --------------------------------------------------------------------------
	public static LookupComponent createLookup(String lookupName, IMapComponent driverSource,
			IMapComponent lookupSource, String joinConditionText) throws MappingException, AdapterException
	{
		// Create the LOOKUP component
		IMapComponentOwner compOwner = driverSource.getComponentOwner();
		LookupComponent lookupComp = (LookupComponent)compOwner.createComponent("LOOKUP", lookupName);

		// Connect the two components to the driver and the lookup position
		driverSource.connectTo(lookupComp.getInputConnectorPoint(0));
		lookupSource.connectTo(lookupComp.getInputConnectorPoint(1));

		// Set the JOIN_CONDITION property
		lookupComp.setJoinConditionText(joinConditionText);
		// Validate the content of Join Condition property
		lookupComp.getJoinCondition().validate();
		String msg = lookupComp.getJoinCondition().getCachedValidationErrorMessage();
		if (msg != null && msg.length() > 0)
			throw new MapComponentException("JoinComponent.InvalidJoinCondition", msg);

		return lookupComp;
	}

	/**
	 * Creates a new lookup component named "LOOKUP". Call
	 * createLookup("LOOKUP", driverSource, lookupSource, joinConditionText)
	 * 
	 * @param driverSource
	 *            Component whose output is used by the input point in the
	 *            driver role for this lookup.
	 * @param lookupSource
	 *            Component to lookup in the driver dataset to retrieve new
	 *            attributes.
	 * @param joinConditionText
	 *            Text of the join condition.
	 * 
	 * @return The newly created component.
	 * 
	 * @throws MappingException
	 *             Cannot connect the sources and driver components, Cannot
	 *             create the MapAttributes, Illegal join syntax
	 * @throws AdapterException 
	 */
	// --------------------------------------------------------------------------
	public static LookupComponent createLookup(IMapComponent driverSource, IMapComponent lookupSource,
			String joinConditionText) throws MappingException, AdapterException
	{
		return createLookup("LOOKUP", driverSource, lookupSource, joinConditionText);
	}

	/**
	 * Returns the value of the "Execute on Hint" property. This property
	 * determines whether the component should be preferably executed on the
	 * source tier, staging or target tier.
	 * 
	 * @return the value of the "Execute on Hint" property.
	 * @throws PropertyException
	 *                the property cannot be read.
	 */
	@Override
	public MapExpression.ExecuteOnLocation getExecuteOnHint() throws PropertyException {
		// This throws IllegalArgumentException if the stored text is not an ExecuteOnLocation
		// name.
		return MapExpression.ExecuteOnLocation.valueOf(getPropertyValue("EXECUTE_ON_HINT").toString());
	}

	/**
	 * Sets the value of the "Execute on Hint" property.
	 * 
	 * @param hint
	 *            Sets the value of the "Execute on Hint" property
	 * @throws PropertyException
	 *                the property cannot be set.
	 */
	@Override
	public void setExecuteOnHint(MapExpression.ExecuteOnLocation hint) throws PropertyException {
		setPropertyValue("EXECUTE_ON_HINT", hint.toString());

	}
	// Find all Join components of a root, including nested datasets
	private void getAllJoinComponentsForRoot(IMapComponentOwner root, List<IMapComponent> allJoinComponents)
	{
		try
		{
			// Joins in nested signature owners are collected recursively. One failure is logged
			// and stops the collection at that level and below.
			allJoinComponents.addAll(root.getAllComponentsOfType("JOIN"));

			List<IMapSignatureOwnerHolder> soHolders = root.getAllSignatureOwnerHolders();
			// Recursively collect components
			for (IMapSignatureOwnerHolder soHolder : soHolders)
			{
				IMapSignatureOwner so = soHolder.getSignatureOwner()
						.getRealObject();
				getAllJoinComponentsForRoot(so, allJoinComponents);
			}
		}
		catch (Exception ex)
		{
			JAVA_LOGGER.warning(OdiLogger.getStackTrace(ex));
		}
	}
	
	@Override
	public boolean isJoinOrderHidden() throws MapComponentException
	{
		return true;
	}
	
	@Override
	public boolean isDerivedFromHidden() throws MapComponentException
	{
		return true;
	}
	
		/**
     * Returns the default value for the attribute in LOOKUP specification
	 * @param attrName Attribute Name
	 * @return Default Value Expression specification
	 * @throws MappingException 
	 */
	public String getLookupAttributeDefaultValue(String attrName) throws MappingException
	{
		String propKey = getAttrDefaultValueKey(attrName);
		
		// Unset defaults give an empty string, never null. Looking up the key can still add the
		// name to the hidden index.
		if ( this.isPropertyDefined(propKey) )
		{
			Object oval = this.getPropertyValue(propKey);
			if ( oval != null && oval instanceof MapExpression )
				oval = ((MapExpression)oval).getText();
			
			if ( oval != null && ! oval.toString().isEmpty() )
				return oval.toString();
		}
		return "";
	}
	
	/**
	 * This creates the hidden index property on first use. Every call can write to it, so even a
	 * read through getLookupAttributeDefaultValue may change the component's properties.
	 */
	private String getAttrDefaultValueKey(String attrName) throws PropertyException, MappingException
	{
		if ( ! isPropertyDefined(PROPERTY_LOOKUP_ATTRIBUTE_DEFAULT_VALUE_KEY) )
		{
			Property prop = getComponent().createProperty(PropertyDefinition.PropertyType.STRING, PROPERTY_LOOKUP_ATTRIBUTE_DEFAULT_VALUE_KEY);
			prop.setIsHidden(true);
		}

		String keys = getStringPropertyValue(PROPERTY_LOOKUP_ATTRIBUTE_DEFAULT_VALUE_KEY);
		if ( keys == null )
			keys = "";
	
		// Each attribute name is stored in one hidden string wrapped in single spaces, so "ID"
		// cannot match inside "CUST_ID". The character offset of the wrapped name becomes the key
		// suffix. For example, with keys " A  B " the name B yields "$LAD$3".
		String wrappedAttrName = " " + attrName + " ";
		int idx = keys.indexOf(wrappedAttrName);
		if ( idx < 0 )
		{
			// Names are only ever appended and never removed, so an existing name keeps its offset
			// and therefore keeps the same default-value property key.
			keys = keys + wrappedAttrName ;
			setPropertyValue(PROPERTY_LOOKUP_ATTRIBUTE_DEFAULT_VALUE_KEY,keys);
			idx = keys.indexOf(wrappedAttrName);
		}
		
		return PROPERTY_LOOKUP_ATTRIBUTE_DEFAULT_VALUE_KEY + idx;
	}
	/**
	 * Returns a Map where Key=LookupAttribute, Value=DefaultValueExpression<br>
	 * Only the attributes with default value expression are in the Map. 
	 * @return  
	 * @throws MappingException
	 * @throws AdapterException
	 */
	public Map<String,String> getLookupAttributesDefaultValue() throws MappingException, AdapterException
	{
		Map<String,String> map = new HashMap<String,String>();
		IMapComponent lookup = this.getLookupSource();
		if ( lookup != null )
		{
			// Only attributes of the current lookup source are reported. Defaults kept under names
			// no longer in the source are ignored.
			for( MapAttribute attr : lookup.getAttributes() )
			{
				String propKey = getAttrDefaultValueKey(attr.getName());
				if ( this.isPropertyDefined(propKey) )
				{
					Object oval = this.getPropertyValue(propKey);
					if ( oval != null && oval instanceof MapExpression )
						oval = ((MapExpression)oval).getText();
					if ( oval != null && ! oval.toString().isEmpty() )
						map.put(attr.getName(), oval.toString());
				}				
			}
		}
		return map;
		
	}
	

	/**
   * Bulk set the Default Values for the attributes. The default values are used when the lookup does not retrieve any row<br>
   * <br>
   * Key of map is a String representing the attribute name and value is the expression for the assignment.
	 * 
	 * @param attributeDefaultValueMap
	 * @throws MappingException 
	 */
	public void setLookupAttributeDefaultValue(Map<String, String> attributeDefaultValueMap) throws MappingException{
		
		for(Map.Entry<String, String> attributeDefaultValue : attributeDefaultValueMap.entrySet()){
			setLookupAttributeDefaultValue(attributeDefaultValue.getKey(), attributeDefaultValue.getValue());
		}
	
		
	}
	
	/**
   * Set the order by for the attributes.
   *<br>
   * Key of map is a String representing the attribute name and value is the string representing the order: Asc or Desc.<br>
   * @param attributeOrderByMap
   * @throws MappingException 
   */
	public void setLookupAttributeOrderBy(Map<String, String> attributeOrderByMap) throws MappingException{
		
		for(Map.Entry<String, String> attributeOrderBy : attributeOrderByMap.entrySet()){
			setLookupAttributeOrderBy(attributeOrderBy.getKey(), attributeOrderBy.getValue());
		}
	
		
	}
	
	/**
   * Sets the Default Value for the attribute. The default value is used when the lookup does not retrieve any row<br>
   * It can be an EXPRESSION
	 * 
	 * @param attrName Attribute Name
	 * @param defaultValue Default Value Expression specification 
	 * @throws MappingException 
	 */
	public void setLookupAttributeDefaultValue(String attrName, String defaultValue) throws MappingException
	{
		String propKey = getAttrDefaultValueKey(attrName);
		
		// A string-typed property from another path would not be replaced here. It is created as
		// an expression only when the key is missing.
		if ( ! isPropertyDefined(propKey) )
		{
			Property prop = getComponent().createProperty(PropertyDefinition.PropertyType.EXPRESSION, propKey);
			prop.setIsHidden(true);
		}
		
		setPropertyValue(propKey, defaultValue);		
	}

  /**
   * Returns the ORDER BY for the specific input attribute (ASC or DESC).<br>
   * Empty string if not ordered.
   * @param attrName
   * @return order by for the attribute.
   * @throws MappingException
   * @throws AdapterException
   */
  public String getLookupAttributeOrderBy(String attrName) throws MappingException, AdapterException{
    List<String> nameOrderByClauses = getLookupOrderedAttributeNameOrderBys();
    for (String nameOrderBy : nameOrderByClauses){
      // Only the form "NAME ORDER" with exactly one space yields a modifier. Anything else reports
      // the attribute as unordered.
      String[] tokens = nameOrderBy.split("[ ]");
      String unqualifiedAttrName = getUnqualifiedAttrName(nameOrderBy);
      if (unqualifiedAttrName.equals(attrName) && tokens.length == 2)
        return tokens[1].trim();
    }
    return "";
  }
  
  /**
   * Sets the ORDER BY for the specific input attribute (ASC or DESC).<br>
   * Empty string to remove the ORDER BY.
   * @param attrName
   * @param pOrderBy ASC or DESC or empty string to remove the ORDER BY specification.
   * @throws MappingException
   * @throws AdapterException
   */
  public void setLookupAttributeOrderBy(String attrName, String pOrderBy) throws MappingException, AdapterException{
    if (pOrderBy == null) pOrderBy = "";
    StringBuffer strBuffer = new StringBuffer();
    for(String nameOrderBy : getLookupOrderedAttributeNameOrderBys()){
      // An entry without a modifier keeps only its unqualified name. Entries with ASC or DESC keep
      // the qualified name, matching the format that the reading code expands.
      String[] attrOrderBySpec = nameOrderBy.split("[ ]");
      String qualifiedAttributeName = attrOrderBySpec[0];
      String orderBy = attrOrderBySpec.length > 1 ? attrOrderBySpec[1] : "";
      
      String unqualifiedAttrName = getUnqualifiedAttrName(nameOrderBy);
      // Every entry whose unqualified name matches is changed, so the same short name under
      // different qualifiers would all receive the new order.
      if ( unqualifiedAttrName.equals(attrName) ) orderBy = pOrderBy;
      
      if (orderBy.length() > 0)
        nameOrderBy = qualifiedAttributeName + " " + orderBy;
      else
        nameOrderBy = unqualifiedAttrName;
      
      if (strBuffer.length() > 0) strBuffer.append(",");
      strBuffer.append(nameOrderBy);
    }
    MapExpression lookupOrderByExpr = getAttributeOrderByProperty();
    lookupOrderByExpr.setText(strBuffer.toString());
  }
	
	/**
   * Change the lookup output order of the attribute in bulk<br>
   * <br>
   * Each entry uses the name of an attribute from the lookup source list followed by its order.
   * 
	 * @param attrNameOrderBys Comma separated list of attribute names with their order
	 * @throws MappingException 
	 * @throws AdapterException 
	 */
	public void reorderLookupAttributes(String attrNameOrderBys) throws MappingException, AdapterException
	{
		IMapComponent source = this.getLookupSource();
		Map<String,String> name2FullName = new HashMap<String,String>();
		
		if (source != null  )
		{
			for(MapAttribute attr : source.getAttributes() )
			{
				name2FullName.put(attr.getName(), attr.getFullName());		
			}
			
			StringBuffer strBuffer = new StringBuffer();
			// Entries with no order token, or whose name is not a lookup attribute, are skipped.
			// Names also listed twice take effect only once, because each name is removed after
			// first use.
			for(String nameOrderBy : attrNameOrderBys.split(",")){
				String[] tokens = nameOrderBy.trim().split("[ ]");
				if (tokens.length == 2){
					String attrName = tokens[0].trim();
					String orderBy = tokens[1].trim();
					String fullAttrName = name2FullName.get(attrName);
					if (fullAttrName != null){
						nameOrderBy = (fullAttrName + " " + orderBy).trim();
						name2FullName.remove(attrName);
						if (strBuffer.length() > 0) strBuffer.append(",");
						strBuffer.append(nameOrderBy);
					}
				}
			}
			// Attributes not named in the input are appended without a modifier, in HashMap order,
			// which is unspecified.
			for(String attrName : name2FullName.keySet()){
				if (strBuffer.length() > 0) strBuffer.append(",");
				strBuffer.append(attrName);				
			}
			
			MapExpression lookupOrderByExpr = getAttributeOrderByProperty();
			lookupOrderByExpr.setText(strBuffer.toString());
		}
	}

	/**
   * Upgrade the specified attribute at the previous order position.
   *
	 * @param attrName name of the attribute that have to be upgraded.
	 * @throws MappingException 
	 * @throws AdapterException 
	 */
	public void moveUpAttribute(String attrName) throws MappingException, AdapterException
	{
		StringBuffer strBuffer = new StringBuffer();
		List<String> nameOrderBys = getLookupOrderedAttributeNameOrderBys();  
		for(int idx = 0 ; idx < nameOrderBys.size(); idx++){
			String nameOrderBy = nameOrderBys.get(idx);
			String unqualifiedAttrName = getUnqualifiedAttrName(nameOrderBy);
			// Only the first match moves, and the first entry stays where it is.
			if ( unqualifiedAttrName.equals(attrName) && idx > 0){
				nameOrderBys.set(idx, nameOrderBys.get(idx-1));
				nameOrderBys.set(idx-1, nameOrderBy);
				break;
			}
		}
		
		for(String nameOrderBy : nameOrderBys){     
			if (strBuffer.length() > 0) strBuffer.append(",");
			strBuffer.append(nameOrderBy);
		}
			
		MapExpression lookupOrderByExpr = getAttributeOrderByProperty();
		lookupOrderByExpr.setText(strBuffer.toString());
	}
	
	private String getUnqualifiedAttrName(String qualifiedAttrNameOrderBy){
	  // input: "QUALIFIER.ATTR [ASC|DESC]", output: "ATTR"
    String qualifiedAttrName = qualifiedAttrNameOrderBy.split("[ ]")[0];
    String[] qualifiedAttrNameComponents = qualifiedAttrName.split("[.]");
    String unqualifiedAttrName = qualifiedAttrNameComponents[qualifiedAttrNameComponents.length - 1];
    return unqualifiedAttrName;
	}
	
	/**
	 * Returns an ordered list of attributes of the lookup source.
	 * 
	 * @return Ordered Attributes
	 * @throws AdapterException 
	 * @throws MappingException 
	 */
	public MapAttribute[] getOrderedLookupAttributes() throws MappingException, AdapterException
	{
		IMapComponent source = this.getLookupSource();
		MapAttribute[] attrs = new MapAttribute[0];
		if (source != null  )
		{
			attrs = new MapAttribute[source.getAttributes().size()];
			source.getAttributes().toArray(attrs);
			
			final List<String> orderedNames = getLookupOrderedAttributeNames();
			
			Arrays.sort(attrs, new Comparator<MapAttribute>(){

				@Override
				public int compare(MapAttribute attr1, MapAttribute attr2)
				{
					  // Full names missing from the ordered list get index -1 and sort ahead of
					  // every listed attribute. Subtracting two indexes cannot overflow, because
					  // both lie between -1 and the list size.
					  int idx1 = orderedNames.indexOf(attr1.getFullName());
					  int idx2 = orderedNames.indexOf(attr2.getFullName());
					  return idx1-idx2;
				}
			
			});
		}
		return attrs;
	}

	
	private List<String> getLookupOrderedAttributeNames() throws MappingException, AdapterException
	{
		List<String> names = new ArrayList<String>();
		for(String nameOrderBy : this.getLookupOrderedAttributeNameOrderBys())
		{
			nameOrderBy = nameOrderBy.split("[ ]")[0];
			names.add(nameOrderBy);
		}
		return names;
	}
	
	private List<String> getLookupOrderedAttributeNameOrderBys() throws MappingException, AdapterException
	{
		IMapComponent source = this.getLookupSource();
		Map<String,String> name2FullName = new HashMap<String,String>();
		if (source != null  )
		{
			for(MapAttribute attr : source.getAttributes() )
			{
				name2FullName.put(attr.getName(), attr.getFullName());		
			}
		}
		List<String> nameOrderBys = new ArrayList<String>();
		// This returns an empty list when there is no lookup source. It may also create the hidden
		// order-by property, which it fills with the source attribute names.
		if ( this.initLookupOrderedAttributes(false))
		{
			MapExpression orderByExpr = getAttributeOrderByProperty();
			if (orderByExpr != null){
				String orderByStr = orderByExpr.getText();
				if ( orderByStr != null && ! orderByStr.isEmpty() )
				{
					// The stored text is a comma list of "NAME" or "QUALIFIER.NAME [ASC|DESC]".
					// Bare names are expanded to full names through the current lookup source's
					// attributes.
					for( String nameOrderBy : orderByStr.split("[,]") )
					{
						// Handles Attribute Names + "ASC" or "DESC" modifiers
						String[] orderBySpec = nameOrderBy.split(" ");
						String attrName = orderBySpec[0];
						if (attrName.indexOf(".") == -1){
							// A bare name with no matching attribute in the current lookup
							// source is skipped.
							String fullyQualifiedNameOrderBy = name2FullName.get(attrName);
							if (fullyQualifiedNameOrderBy == null) continue;
							if (orderBySpec.length > 1) fullyQualifiedNameOrderBy += " " + orderBySpec[1];					
							nameOrderBys.add(fullyQualifiedNameOrderBy);
						}else{
							nameOrderBys.add(nameOrderBy);
						}						
					}
				}			
			}
		}
		return nameOrderBys;
	}

	/**
	 * This returns false only when there is no lookup source. When reset is true, it rewrites the
	 * order-by text to the source attribute names in source order and removes every attribute
	 * default value.
	 */
	private boolean initLookupOrderedAttributes(boolean reset) throws MappingException, AdapterException
	{
		IMapComponent source = this.getLookupSource();
		if (source != null  )
		{
			boolean namePropertyCreated = false;
			StringBuffer orderedNames = new StringBuffer();
			MapExpression lookupOrderByProp = null;
			if ( ! isPropertyDefined(PROPERTY_LOOKUP_ATTRIBUTE_ORDER_BY) )
			{
				Property prop = getComponent().createProperty(PropertyDefinition.PropertyType.EXPRESSION, PROPERTY_LOOKUP_ATTRIBUTE_ORDER_BY);
				prop.setIsHidden(true);
				namePropertyCreated = true;
			}else{
				// if the property is not an expression, upgrade it to one
				Property p = getProperty(PROPERTY_LOOKUP_ATTRIBUTE_ORDER_BY);
				if (p.getType() == PropertyDefinition.PropertyType.EXPRESSION){
					lookupOrderByProp = (MapExpression)p.getValue();
				}else{
					upgradeOrderByProperty();
				}
			}
			
			for(MapAttribute attr : source.getAttributes() )
			{
				if ( orderedNames.length() > 0 )
					orderedNames.append(",");
				orderedNames.append(attr.getName());
				
				if ( reset )
				{
					String propKey = getAttrDefaultValueKey(attr.getName());
					if ( this.isPropertyDefined(propKey) )
						removeProperty(propKey);
				}
			}
			
			// An order-by property that already existed is left untouched unless reset is
			// requested. This keeps user-set ordering across reads.
			if ( reset || namePropertyCreated)
			{
				MapExpression lookupOrderByExpr = getExpressionPropertyValue(PROPERTY_LOOKUP_ATTRIBUTE_ORDER_BY);
				lookupOrderByExpr.setText(orderedNames.toString());
			}
			
			return true;
		}
		return false;
	}

	/**
	 * This always returns the expression form. A string-typed property is converted on the spot,
	 * which is a write.
	 */
	private MapExpression getAttributeOrderByProperty() throws PropertyException, MappingException{
		MapExpression lookupOrderByProp = null;
		Property p = getProperty(PROPERTY_LOOKUP_ATTRIBUTE_ORDER_BY);
		if (p.getType() == PropertyDefinition.PropertyType.EXPRESSION){
			lookupOrderByProp = (MapExpression)p.getValue();
		}else{
			upgradeOrderByProperty();
			lookupOrderByProp = this.getExpressionPropertyValue(PROPERTY_LOOKUP_ATTRIBUTE_ORDER_BY);
		}
		return lookupOrderByProp;
	}
	
	/**
	 * This replaces a string-typed order-by property with a hidden expression property. Names that
	 * match a lookup attribute are kept, and those with a modifier are rewritten to their full
	 * name. Unknown names are dropped.
	 */
	private void upgradeOrderByProperty() throws PropertyException, MappingException{
		String orderByStr = getStringPropertyValue(PROPERTY_LOOKUP_ATTRIBUTE_ORDER_BY);
		removeProperty(PROPERTY_LOOKUP_ATTRIBUTE_ORDER_BY);
		Property prop = getComponent().createProperty(PropertyDefinition.PropertyType.EXPRESSION, PROPERTY_LOOKUP_ATTRIBUTE_ORDER_BY);
		prop.setIsHidden(true);
		IMapComponent source = this.getLookupSource();
		Map<String, String> name2FullName = new HashMap<String,String>();
		StringBuffer propertyText = new StringBuffer();
		if (source != null  )
		{
			for(MapAttribute attr : source.getAttributes() )
			{
				name2FullName.put(attr.getName(), attr.getFullName());	
			}			
			// If the lookup source is null, this loop is skipped and the new property ends up
			// empty, so the old ordering is lost.
			for( String nameOrderBy : orderByStr.split(",") ){
				String[] tokens = nameOrderBy.trim().split("[ ]");
				String attrName = tokens[0].trim();
				String fullAttrName = name2FullName.get(attrName);
				if (fullAttrName != null ){
					StringBuffer attrNameWithAscDescModifier = new StringBuffer();
	        if (tokens.length == 2){
	          attrNameWithAscDescModifier.append(fullAttrName);
	          attrNameWithAscDescModifier.append(" " + tokens[1].trim());
	        }else{
	          // A name without a modifier keeps its short form.
	          // getLookupOrderedAttributeNameOrderBys expands it later on read.
	          attrNameWithAscDescModifier.append(attrName);	
	        }
	        if (propertyText.length() > 0)
	          propertyText.append(",");
	        propertyText.append(attrNameWithAscDescModifier);
				}
			}
		}
		MapExpression lookupOrderByExpr = getExpressionPropertyValue(PROPERTY_LOOKUP_ATTRIBUTE_ORDER_BY);
		lookupOrderByExpr.setText(propertyText.toString());
	}

  /**
   * 
   * @return true if the NTH_ROW_NUMBER property is enabled.
   * @throws PropertyException
   */
  public boolean isRowNthEnabled() throws PropertyException{
    return LookupComponent.LookupType.NTH_ROW.name().equals(getJoinType());
  }
  /**
   * Possible values for NO_MATCH_ROWS.
   * @return
   * @throws PropertyException
   */
  public Collection<String> getNoMatchRowCandidates() throws PropertyException{
    List<String> candidates = new ArrayList<String>();
    // NO_ROW is offered only for the multi-row types. DEFAULT_VALUES is always offered.
    if ( LookupComponent.LookupType.LEFT_OUTER.name().equals(getJoinType()) ||
    		LookupComponent.LookupType.ALL_ROWS.name().equals(getJoinType()) )
    	candidates.add(NO_MATCH_ROWS.NO_ROW.name());
    candidates.add(NO_MATCH_ROWS.DEFAULT_VALUES.name());
    return candidates;
  }
  
	/**
	 * 
	 * @return action when there aren't match rows.

	 * @throws PropertyException
	 */
	public NO_MATCH_ROWS getNoMatchRows() throws PropertyException{
		String v = getStringPropertyValue(PROPERTY_NO_MATCH_ROWS);
		// valueOf throws on a value that is not an enum name. A null value makes it throw
		// NullPointerException.
		return  NO_MATCH_ROWS.valueOf(v);	
		
	}
	/**
	 * Sets action when no match is found. <br>
	 * Possible values:
	 * <ul>
	 * 		<li>NO_ROW
	 * 		<li>DEFAULT_VALUES
	 * </ul>
	 * @param noMatchRows 
	 * @throws PropertyException
	 */
	public void setNoMatchRows(NO_MATCH_ROWS noMatchRows) throws PropertyException{
		setPropertyValue(PROPERTY_NO_MATCH_ROWS, noMatchRows.toString());		
	}
	
	
	/**
	 * Gets the value of the grid "Nth Number" property.
	 * @return  "Nth Number" property 
	 * @throws PropertyException
	 */
	public int getNthRowNumber() throws PropertyException{
		return getIntPropertyValue(PROPERTY_NTH_ROW_NUMBER);		
	}

	/**
	 * Sets the value of the grid "Nth Number" property.
	 * @param nthRowNumber value to set 
	 * @throws PropertyException
	 */
	public void setNthRowNumber(int nthRowNumber) throws PropertyException{
		setPropertyValue(PROPERTY_NTH_ROW_NUMBER, nthRowNumber);		
	}	
	
	/**
	 * "Is Join" grid property determines whether the Lookup can be realized as a SQL Join.
	 * @return
	 * @throws PropertyException
	 */
	public boolean isJoin() throws PropertyException{
		return this.getBooleanPropertyValue(PROPKEY_LOOKUP_IS_JOIN);		
	}
	
	/**
	 * Sets the value of the grid "Is Join" property. Refer to the method isJoin.
	 * @param isJoin
	 * @throws PropertyException
	 */
	public void setIsJoin(boolean isJoin) throws PropertyException{
		setBooleanPropertyValue(PROPKEY_LOOKUP_IS_JOIN, isJoin);		
	}
	
	//Apply the getter handler/hook for the property
	@Override
	public Object propertyValueGetterHook(String key, Property property, Object value)
	{
		// Deprecated values stored earlier are reported under their newer names when read.
		if (key.equals("JOIN_TYPE"))
		{
			if ("LEFT_OUTER".equals(value))
				return "ALL_ROWS";
			if ("EXPRESSION_IN_SELECT".equals(value))
				return "ERROR_WHEN_MULTIPLE_ROW";
		}

		return null;
	}
	
	//Map deprecated join type values when the property changes
	@Override
	public Object beforePropertyChange(Property prop, Object oldValue, Object newValue){
		
		String key = prop.getName();
		if (key.equals("JOIN_TYPE"))
		{
			if ("LEFT_OUTER".equals(newValue))
				return "ALL_ROWS";
			if ("EXPRESSION_IN_SELECT".equals(newValue))
				return "ERROR_WHEN_MULTIPLE_ROW";
		}
		return null;		
	}
	/**
	 * Do not raise a ReorderComponentException if JoinType is ERROR_WHEN_MULTIPLE_ROW, return false instead
	 * @param skippedComponent component over which we try to move the current one
	 * @param reason buffer to hold the reason exception if any
	 * @return true if valid, false otherwise
	 */
	@Override
	public boolean validateReorderComponent(IMapComponent skippedComponent, MappingException.MessageHolder reason){
		String joinType = null;
		try{
		 joinType = getJoinType();
		}catch(Exception ex){
			return false;
		}
		// ERROR_WHEN_MULTIPLE_ROW lookups can never be reordered past another component. This
		// returns false directly instead of the superclass's exception path.
		if ( LookupType.ERROR_WHEN_MULTIPLE_ROW.name().equals(joinType) ) return false; // means we don't need to raise a reorderComponentException but return false
		return super.validateReorderComponent(skippedComponent, reason);
	}
    @Override
    public JoinTable.JoinType getJoinTypeAsEnum() throws PropertyException{
    	// A lookup always reports a left outer join, whatever the stored lookup type.
    	return JoinTable.JoinType.LEFT_OUTER;
    }
}
