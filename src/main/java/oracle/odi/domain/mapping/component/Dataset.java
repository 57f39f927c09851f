package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentDelegate;
import oracle.odi.domain.mapping.MapComponentHelper;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentRegistry;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapConnectionException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;

import org.apache.commons.lang.StringUtils;

public class Dataset extends DefaultDelegate {
	
	private static final String PROPKEY_CONVERSION_NEEDED = "CONVERSION_NEEDED";
	private static final String PROPKEY_RECREATE_DERIVED_JOINS = "RECREATE_DERIVED_JOINS";
	private static final String PROPKEY_LAST_COMPONENT_NAME = "LAST_COMPONENT_NAME";
	
	/**
	 * Represents a relationship between two source components via a JoinComponent or LookupComponent.
	 */
	public static class EntityRelationship {
		
		private JoinComponent mJoin = null;
		private LookupComponent mLookup = null;
		
		/**
		 * Constructor.
		 * 
		 * @param comp MapComponent underlying this EntityRelationship
		 * @throws MappingException
		 */
		public EntityRelationship(IMapComponent comp) throws MappingException {
			if (comp instanceof LookupComponent) {
				this.mLookup = (LookupComponent)comp;
			} else if (comp instanceof JoinComponent) {
				this.mJoin = (JoinComponent)comp;
			} else throw new MappingException("Only JoinComponent and LookupComponent" +
					" can represent entity relationship.");
		}
		
		/**
		 * Returns a collection of strongly related source components (table) associated with 
		 * this entity relationship.
		 * 
		 * @return Collection of strongly related source components (table).
		 * @throws AdapterException
		 * @throws MappingException
		 */
		public List<IMapComponent> getRelatedSources() throws AdapterException, MappingException {
			List<IMapComponent> result = new ArrayList<IMapComponent>();
			if (this.mJoin != null) {
				for (IMapComponent src : this.mJoin.getReferencedSources()) {
					MapComponentDelegate delegate = src.getDelegate();
					if (delegate instanceof DatastoreComponent
							|| delegate instanceof FileComponent
							|| delegate instanceof ReusableMappingComponent){
						result.add(src);
					}
				}
			} else {
				IMapComponent drivingSrc = this.mLookup.getComponentForRole("DRIVER");
				IMapComponent lookupSrc = this.mLookup.getComponentForRole("LOOKUP");
				result.add(drivingSrc);
				result.add(lookupSrc);
			}
			return result;
		}
		
		/**
		 * Returns the {@link JoinComponent} underlying this EntityRelationship.
		 * 
		 * @return Underlying JoinComponent or null
		 */
		public JoinComponent getJoin() {
			return this.mJoin;
		}
		
		/**
		 * Returns the {@link LookupComponent} underlying this EntityRelationship.
		 * 
		 * @return Underlying LookupComponent or null
		 */
		public LookupComponent getLookup() {
			return this.mLookup;
		}
		
		/**
		 * Returns the {@link MapComponent} underlying this EntityRelationship.
		 * 
		 * @return Underlying MapComponent
		 */
		public IMapComponent getMapComponent() {
			return this.mJoin != null ? this.mJoin : this.mLookup;
		}
	}
	
	List<RootIssue> lastIssues = new ArrayList<RootIssue>();
	String mValidationCode = "";
	
	//ordered list of connected joins
	List<IMapComponent> mOrderedJoinList = new ArrayList<IMapComponent>();
	
	protected List<IMapComponent> sources = null;
	protected List<JoinComponent> nonDefaultJoins = null;
	protected List<JoinComponent> defaultJoins = null;
	protected List<IMapComponent> rowFilters = new ArrayList<IMapComponent>();
	protected List<IMapComponent> setFilters = new ArrayList<IMapComponent>();
	protected Map<IMapComponent, Set<IMapComponent>> filterToSrcMap = new LinkedHashMap<IMapComponent, Set<IMapComponent>>();
	protected Map<IMapComponent, List<JoinComponent>> graphicalSourceToJoinsMap = null;
	protected Map<JoinComponent, List<IMapComponent>> logicalJoinToSourcesMap = null;
	protected Map<JoinComponent, String> joinToJoinOrderMap = null;
	
	protected IMapComponent lastComponent = null;
	
	//PhysicalNode => ComponentFullName map in each spec
	private Map<MapPhysicalDesign, Map<MapPhysicalNode, String>> physicalNodeToCompFullNameMap = new LinkedHashMap<MapPhysicalDesign, Map<MapPhysicalNode, String>>();
	
	public static final String COMPONENT_TYPE_NAME = "DATASET";
	public static final String DATASET_DEFAULT_JOIN_NAME = "DEFAULT_JOIN";
	
	public Dataset(MapComponent component) throws MappingException {
		super(component);
	}

	/**
	 * Constructor.
	 * 
	 * @param componentType Type of the MapComponent
	 * @throws MapComponentException if problems arise in accessing the component
	 */
	public Dataset(MapComponentType componentType) throws MapComponentException {
		super(componentType);
	}

	public Dataset(MapComponentOwner owner, String name) throws MappingException, AdapterException {
		super(owner, COMPONENT_TYPE_NAME, name);
	}

	public Dataset(MapComponentOwner owner,
			String componentTypeName, String name) throws MappingException, AdapterException {
		super(owner, componentTypeName, name);
	}
	
	/**
	 * Name of the type of this component
	 */
	public String getTypeName(){
		return getComponentType().getName();
	}

	/**
	 * Build does not apply to Dataset component
	 * 
	 * @param boundObject object to bind to the component being created or updated
	 * @exception MapComponentException thrown
	 */
	protected String getBoundObjectName( Object boundObject )
			throws MapComponentException {
		throw new MapComponentException("Dataset.BuidNotSupportError");
	}

	/** 
	 * Invalidate all contained attribute expressions
	 * @param bForceParse force parsing at this time
	 */
	public void customInvalidateExpressions( final boolean bForceParse ) {
		try {
    		List<IMapComponent> comps = getComponent().getAllComponents();
    
    		for( IMapComponent comp : comps) {
    			comp.invalidateExpressions( bForceParse );
    		}
		} catch(Exception ex) {
			JAVA_LOGGER.warning(OdiLogger.getStackTrace(ex));
		}
	}

	/**
     * Connection handler for input connector points.
     * 
     * @see oracle.odi.domain.mapping.MapComponentDelegate#componentOwnerConnect(oracle.odi.domain.mapping.MapConnectorPoint, oracle.odi.domain.mapping.MapConnectorPoint)
     * 
	 * @param from starting connector point
	 * @param to target connector point
	 * @return <CODE>null</CODE> if the target is a child of this dataset, otherwise the connector from the dataset output
	 * @throws MappingException if problems arise during connection
	 */
	protected MapConnector componentOwnerConnect( MapConnectorPoint from, MapConnectorPoint to )
			throws MappingException {
		// don't allow connection from an output point
		// of a child component of this dataset to an
		// input connector point of this component
		if( equals(to.getOwningComponent().getComponentOwner()) ) { 
			// fail silently
			return null;
		}
		// make a connection from this dataset
		// output connector point to the specified target
		MapConnectorPoint datasetOut = getOutputConnectorPoint(0);
		MapConnector conn = datasetOut.connectTo(to);
		return conn;
	}
	/** ConnectionTypeInfo for Join Connection */
	public static final MapAttribute.ConnectionTypeInfo JOIN_CONNECTION_TYPE = new MapAttribute.ConnectionTypeInfo("Dataset.JoinConnectionType", "Dataset.JoinConnectionType.HelpText");

	/** ConnectionTypeInfo for Lookup Connection */
	public static final MapAttribute.ConnectionTypeInfo LOOKUP_CONNECTION_TYPE = new MapAttribute.ConnectionTypeInfo("Dataset.LookupConnectionType", "Dataset.LookupConnectionType.HelpText");

	/** Selector for Join */
	public static final MapAttribute.ConnectionTypeSelector JOIN_CONNECTION_TYPE_SELECTOR = new MapAttribute.DefaultConnectionTypeSelector() {
		public String selectConnectionType(List<MapAttribute.ConnectionTypeInfo> domainTypes) {
			return JOIN_CONNECTION_TYPE.getName();
		}
	};

	/** Selector for Lookup */
	public static final MapAttribute.ConnectionTypeSelector LOOKUP_CONNECTION_TYPE_SELECTOR = new MapAttribute.DefaultConnectionTypeSelector() {
		public String selectConnectionType(List<MapAttribute.ConnectionTypeInfo> domainTypes) {
			return LOOKUP_CONNECTION_TYPE.getName();
		}

	};
	
	public IMapComponent createComponent(String type, IModelObject boundObject, boolean enableAutoJoin) 
		throws MappingException, AdapterException {
		IMapComponent newComponent = super.createComponent(type, boundObject, enableAutoJoin);
		return newComponent;
	}
	
	public IMapComponent createComponent(String type, IModelObject boundObject) 
		throws MappingException, AdapterException {
		IMapComponent newComponent = super.createComponent(type, boundObject);
		return newComponent;
	}
	
	/**
	 * Connects two attributes of child components of this dataset, either by a lookup
	 * or by a join, depending on the connection type chosen by the selector.
	 * 
	 * @param from Attribute to connect from.
	 * @param to Attribute to connect to.
	 * @param selector Selector which will be used to choose which connection type to use.
	 * @see #JOIN_CONNECTION_TYPE_SELECTOR
	 * @see #LOOKUP_CONNECTION_TYPE_SELECTOR
	 * @return true if the connection was successfully established.
	 * @throws AdapterException if error in obtaining component details is encountered
	 * @throws MappingException if error in connecting attributes is encountered
	 */
	protected boolean componentOwnerConnect(MapAttribute from, MapAttribute to , MapAttribute.ConnectionTypeSelector selector)
		throws MappingException, AdapterException{
		List<MapAttribute.ConnectionTypeInfo> connectionTypes = new ArrayList<MapAttribute.ConnectionTypeInfo>();
		connectionTypes.add(JOIN_CONNECTION_TYPE);
		connectionTypes.add(LOOKUP_CONNECTION_TYPE);
		String type = selector.selectConnectionType(connectionTypes);
		// Connection types are compared by reference. This works with the selectors defined here,
		// which return the constant's own name.
		if (type==LOOKUP_CONNECTION_TYPE.getName()){
			return componentOwnerConnectLookup(from,to);
		}
		else
			return componentOwnerConnectJoin(from,to);
	}
	
	protected boolean componentOwnerConnectLookup(MapAttribute from, MapAttribute to)
		throws MappingException, AdapterException {
		// check owner
		if(!equals(to.getOwningComponent().getComponentOwner())) { 
			// do not connect
			return false;
		}
		

		// Target attribute of this expression
		MapAttribute targetAttribute = to;


		// Source attribute which is the source for this expression
		MapAttribute sourceAttribute = from;

		// derive a reasonable JoinCondition for the join

		List<IMapComponent> sources = new ArrayList<IMapComponent>();
		sources.add(sourceAttribute.getOwningComponent());
		String newLookupCondition = sourceAttribute.getRefName();
		String op = " = ";
		newLookupCondition =newLookupCondition + op;
		newLookupCondition =newLookupCondition + targetAttribute.getRefName();
		sources.add(targetAttribute.getOwningComponent());

		LookupComponent lookup = null;
		try {
			lookup = findLookupForSources(sources);
		} catch (MapComponentException e) {
			JAVA_LOGGER.warning(OdiLogger.getStackTrace(e));
		}

		if (lookup==null){
			lookup = LookupComponent.createLookup(sources.get(0), sources.get(1), newLookupCondition);
		}else{
			// preserve old joincondition
			String oldLookupCondition = lookup.getJoinCondition().getText();
			// An existing condition is kept, and the new equality is added to it with AND.
			// Example: "A.X = B.X" becomes "A.X = B.X AND A.Y = B.Y  ".
			if ((oldLookupCondition!= null) && (oldLookupCondition.trim().length()!=0)) {
				oldLookupCondition = oldLookupCondition + " AND ";
			}else {
				oldLookupCondition = "";
			}
			// append new join to old join condition
			newLookupCondition = oldLookupCondition + newLookupCondition + "  ";
			lookup.setJoinConditionText(newLookupCondition);
		}
		customValidation();
		return true;		
	}
	
	/**
	 * Create a new join between the two specified sources or update the existing joins between the two sources
	 * 
	 * @param from Attribute to connect from.
	 * @param to Attribute to connect to.
	 * @return true if the connection was successfully established.
	 * @throws AdapterException if error in obtaining component details is encountered
	 * @throws MappingException if error in connecting attributes is encountered
	 */
	protected boolean componentOwnerConnectJoin(MapAttribute from, MapAttribute to)
		throws MappingException, AdapterException {
		// check owner
		if(!equals(to.getOwningComponent().getComponentOwner())) { 
			// do not connect
			return false;
		}

		// Target attribute of this expression
		MapAttribute targetAttribute = to;
		// Source attribute which is the source for this expression
		MapAttribute sourceAttribute = from;


		// derive a reasonable JoinCondition for the join

		List<IMapComponent> sources = new ArrayList<IMapComponent>();
		sources.add(sourceAttribute.getOwningComponent());
		String newJoinCondition = sourceAttribute.getRefName();
		String op = " = "; // refactor to defaults class
		newJoinCondition =newJoinCondition + op;
		newJoinCondition =newJoinCondition + targetAttribute.getRefName();
		sources.add(targetAttribute.getOwningComponent());

		JoinComponent join = null;
		try {
			join = findJoinForSources(sources);
		} catch(MapComponentException e) {
			JAVA_LOGGER.warning(OdiLogger.getStackTrace(e));
		}

		if (join==null){
			join = addJoin("JOIN", sources.get(0), sources.get(1), newJoinCondition);
		}else{
			// preserve old joincondition
			String oldJoinCondition = join.getJoinCondition().getText();
			if (oldJoinCondition!= null && oldJoinCondition.trim().length() != 0) {
				oldJoinCondition = oldJoinCondition + " AND ";
			}else {
				oldJoinCondition = "";
			}
			// append new join to old join condition
			newJoinCondition = oldJoinCondition + newJoinCondition + "  ";
			join.setJoinConditionText(newJoinCondition);
		}
		customValidation();
		return true;		
	}

	/**
	 * Puts the given attribute into the scope of the target component, if the target
	 * component is a child of this dataset.
	 * 
	 * @param from Attribute to connect from.
	 * @param to Component to connect to.
	 * @param path specification for which path in the source output connector tree 
	 * leads to the attribute that should be connected
	 * @return true if the connection was successfully established
	 * @throws MappingException if error in connecting attributes is encountered
	 * @throws AdapterException if error in obtaining component details is encountered
	 */
	protected boolean componentOwnerConnect(MapAttribute from, IMapComponent to, MapPathSpecifier path)
		throws MappingException, AdapterException {
		// check owner
		if(!to.getComponentOwner().equals(this.getComponent())) { 
			// do not connect
			return false;
		}

		// maintain self-scoping consistency
		putSourceAttributeIntoScope(to,from,path);

		return true;
	}

	protected boolean componentOwnerValidateConnection( MapAttribute from, MapAttribute to, List<RootIssue> issues )
		throws AdapterException, MappingException {
		// nothing
		return true;
	}

	/**
	 * Propagate (scope) the source attribute into the target component by connecting
	 * the last point of the source selector path to the target component.
	 * 
	 * @param targetComponent Target of the component mapping
	 * @param sourceAttribute Attribute to put into scope
	 * @param path path specification used when several source selector paths exist
	 * @return the connector point on targetComponent that is associated with the sourceAttribute,
	 * or null if the attribute is already in scope
	 * @throws MappingException if problems were encountered creating the requested connection
	 * @throws AdapterException if problems were encountered accessing the database
	 */
	protected MapConnectorPoint putSourceAttributeIntoScope(IMapComponent targetComponent,
			 MapAttribute sourceAttribute, MapPathSpecifier path) 
		throws MappingException, AdapterException {
		// check if already scoped
		List<MapAttribute> inScopeAttribs = targetComponent.getInScopeAttributes();
		IMapComponent target = targetComponent;
		MapPathSpecifier fullPath = path;
		MapConnectorPoint scopingInputPoint = null;
		if( inScopeAttribs.contains(sourceAttribute)) {
			// accomplished!
			return scopingInputPoint;
		}

		// get longest selector paths from the source connector point, restricted to this dataset
		MapConnectorPoint sourceCP = sourceAttribute.getOwningConnectorPoint();
		List<MapPathSpecifier> longestSourceSelectorPaths = MapComponentHelper.getLongestSourceSelectorPaths(sourceCP,false);
		List<MapPathSpecifier> longestSourceSelectorPaths2 = new ArrayList<MapPathSpecifier>();
		for (MapPathSpecifier pathSpec : longestSourceSelectorPaths) {
			longestSourceSelectorPaths2.add(truncatePath(pathSpec));
		}
		
		if (longestSourceSelectorPaths2.size() == 0) {
			throw new MapConnectionException("Dataset.connectAttributesError");
		}
		
		// With one longest path it is used as is. With several, the caller's path picks one, or is
		// used as is when none matches, and without it the connection is ambiguous.
		if (longestSourceSelectorPaths2.size() == 1) {
			// get the deepest selector path point
			fullPath = longestSourceSelectorPaths2.get(0);
			MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();

			// connect to input point of target
			MapConnector newConnector = lastPathPoint.connectTo(target, null);

			// store connector point on target
			scopingInputPoint = newConnector.getEndPoint();
		}
		else if (longestSourceSelectorPaths2.size() > 1) {
			if (path == null) {
				// conflicting paths to source
				throw new MapConnectionException("Dataset.AmbiguousConnectionPath", longestSourceSelectorPaths, new Object[] {});
			}
			// find path consistent with the path parameter
			List<MapPathSpecifier> allPathsFromSource = getAllPathsFrom(sourceAttribute.getOwningConnectorPoint(), true);
			fullPath = MapPathSpecifier.getMatchingPath( allPathsFromSource, path);
			if (fullPath == null) fullPath = path;

			// connect to input point of target
			MapConnectorPoint lastPathPoint = fullPath.getLastPathPoint();
			MapConnector newConnector = lastPathPoint.connectTo(target, null);
			// store connector point on target
			scopingInputPoint = newConnector.getEndPoint();
			
		}
		return scopingInputPoint;
	}
	
	
	
	private MapPathSpecifier truncatePath(MapPathSpecifier path) throws MappingException {
		MapPathSpecifier result = new MapPathSpecifier();
		for (MapConnectorPoint point : path.getPath()){
			// Only the points whose components are direct children of this dataset are kept.
			if (Dataset.this.equals(point.getOwningComponent().getComponentOwner())){
				result.addPoint(point);
			}
		}
		return result;
	}

	/**
	 * Get the connector defined by the connection between two connector points 
	 * contained on this component. Connectors with Dataset are used to represent a top level
	 * connection and so the leaf level connection points have to be translated for the
	 * connection to Dataset output.
	 * 
	 * @param from connector point to use as from point in the connection
	 * @param to connector point to use as to point in the connection
	 * @return connector for top level component point to target leaf point also contained
	 * within this component
	 * @throws MapComponentException if problems arise during connection
	 */
	protected MapConnector getComponentOwnerConnector( MapConnectorPoint from, MapConnectorPoint to )
		throws MapComponentException {
		MapConnectorPoint datasetOut = getOutputConnectorPoint(0);
		MapConnector conn = datasetOut.getConnectorToLeafPoint(to);
		return conn;
	}
	
	/**
	 * Adds datastore object as a source to the dataset.
	 * 
	 * @param datastoreObject IDatastore
	 * @param joinCondition Join condition to apply to the new datastore if applicable, otherwise null.
	 * @return Dataset DatastoreDelegate.
	 */
	public DataStorageDelegate addSource( IDataStore datastoreObject, String joinCondition ) 
		throws MappingException, AdapterException, MapPhysicalException {
		
		if( datastoreObject instanceof DatastoreComponent ) {
			throw new MapComponentException("Dataset.AddSourceNotAcceptExistComponentError");
		} else {
			String compType = "DATASTORE";
			// A datastore whose logical schema technology is a file technology is added as a FILE
			// component. All others become DATASTORE.
			if (datastoreObject!= null && 
						datastoreObject.getModel().getObjectLocation(this.getComponentContext()).
												getLogicalSchema().getTechnology().isFileTechnology()){
				compType = "FILE";
			}
	        DataStorageDelegate dsDele = (DataStorageDelegate)this.createComponent(compType, datastoreObject);
			if( joinCondition != null ) {
				this.addJoin(joinCondition);
			}
			return dsDele;
		}
	}
	
	public IMapComponent addSource( IModelObject boundObject, boolean autoJoinEnabled ) 
	throws MappingException, AdapterException {

		return createComponent("DATASTORE", boundObject, autoJoinEnabled);
	}

	/**
	 * Adds a join both visually and non-visually.
	 * Connects join sources.
	 * 
	 * @param joinCondition textual description of join condition.
	 */
	public JoinComponent addJoin(String joinCondition) 
		throws AdapterException, MappingException {

		// add join .. default name .. obtain theJoin
		JoinComponent joinComp = (JoinComponent)createComponent("JOIN", "JOIN");

		// set join condition text with validation/parsing
		joinComp.setJoinConditionText(joinCondition);

		// connect referenced sources to the join
		joinComp.connectReferencedSourcesToJoin();

		// order left/right
		String leftSrcName = joinComp.getLeftSourceName();
		String rightSrcName = joinComp.getRightSourceName();
		if(StringUtils.isNotBlank(leftSrcName) && StringUtils.isNotBlank(rightSrcName)) {
			joinComp.setJoinSourceOrderText(leftSrcName+","+rightSrcName);
		}

		JAVA_LOGGER.finest("Add join to dataset: " + joinComp.getName() + ": " + joinComp.getJoinConditionText() + ", left=" + leftSrcName + ", right=" + rightSrcName);
		// The join's condition may reference more than two sources, so derived joins are added to
		// break it into pairwise joins before validation.
		addDerivedJoins(joinComp, null);
		afterAddJoin();
		return joinComp;
	}
	
	/**
	 * Adds a join between the two specified sources.
	 * 
	 * @param joinName name of the new join.
	 * @param leftSrc left source of the join.
	 * @param rightSrc right source of the join.
	 * @param joinConditionText textual description of join condition.
	 */
	public JoinComponent addJoin(String joinName, IMapComponent leftSrc, IMapComponent rightSrc, String joinConditionText) 
		throws AdapterException, MappingException {

		// add join .. obtain theJoin
		JoinComponent joinComp = (JoinComponent)createComponent("JOIN", joinName);

		// set join condition text with validation/parsing
		joinComp.setJoinConditionText(joinConditionText);

		// order left/right
		String leftSrcName = leftSrc.getName();
		String rightSrcName = rightSrc.getName();
		joinComp.setJoinSourceOrderText(leftSrcName+","+rightSrcName);
	
		JAVA_LOGGER.info("Add join to dataset: " + joinName + ", left=" + leftSrcName + ", right=" + rightSrcName);
		addDerivedJoins(joinComp, null);

		afterAddJoin();
		return joinComp;
	}

	/**
	 * Adds a new derived join with 1=1 join condition
	 * and sets its source order.
	 * 
	 * @param joinName name of the new derived join.
	 * @param leftSrc left source of the join.
	 * @param rightSrc right source of the join.
	 */
	private JoinComponent addDerivedJoin(String joinName, IMapComponent leftSrc, IMapComponent rightSrc)
		throws AdapterException, MappingException {
		
		// add join .. obtain theJoin
		JoinComponent joinComp = (JoinComponent)createComponent("JOIN", joinName);

		String joinConditionText = "1=1";
		// set join condition text with validation/parsing
		joinComp.setJoinConditionText(joinConditionText);

		// order left/right
		String leftSrcName = leftSrc.getName();
		String rightSrcName = rightSrc.getName();
		joinComp.setJoinSourceOrderText(leftSrcName+","+rightSrcName);

		JAVA_LOGGER.info("Add derived join to dataset: " + joinName + ", left=" + leftSrcName + ", right=" + rightSrcName);        
		return joinComp;
	}

	/**
	 * Adds a new Lookup to the dataset with driver and lookup datastores specified
	 * Created between the child datastore (driver) and the specified lookupDatastore.
	 * 
	 * @param driverComp Driving source datastore for lookup.
	 * @param lookupDatastore Lookup datastore to search to use as lookup source.
	 * @param lookupCondition Lookup condition text.
	 */
	public LookupComponent addLookup( DatastoreComponent driverComp, IDataStore lookupDatastore, String lookupCondition ) 
		throws AdapterException, MappingException {

		// add lookup .. default name .. obtain theLookup
		LookupComponent lookup = (LookupComponent)createComponent("LOOKUP", "LOOKUP");

		// connect drivercomp to lookups driver connector point
		driverComp.connectTo(lookup);

		// set lookup datastore
		lookup.setLookupTable(lookupDatastore);

		// set join condition text with validation/parsing
		lookup.setJoinConditionText(lookupCondition);

		// set default lookup type
		lookup.setLookupType(LookupComponent.LookupType.ERROR_WHEN_MULTIPLE_ROW);
         
		return lookup;
	}

	/**
	 * Returns joins and lookups other than default joins and those to be deleted
	 */
	private List<JoinComponent> getNonDefaultJoinsAndLookups() throws MappingException {
		List<JoinComponent> result = new ArrayList<JoinComponent>();
		List<IMapComponent> joinComps = getTopLevelComponentsOfType("JOIN");
		joinComps.addAll(getTopLevelComponentsOfType("LOOKUP"));
		for (IMapComponent joinComp : joinComps) {
			JoinComponent join = (JoinComponent)joinComp;
			// Lookups are included through the JoinComponent cast. Default joins and components
			// marked for deletion are excluded.
			if(!join.isDefaultJoin() && !join.getPersistentComponent().isToBeDeleted()) {
				result.add((JoinComponent)joinComp);
			}
		}
		return result;
	}

	/**
	 * Returns default join(s)
	 */
	private List<JoinComponent> getDefaultJoins() throws MappingException {
		List<JoinComponent> result = new ArrayList<JoinComponent>();
		List<IMapComponent> joinComps = getTopLevelComponentsOfType("JOIN");
		for (IMapComponent joinComp : joinComps) {
			if(((JoinComponent)joinComp).isDefaultJoin()) {
				result.add((JoinComponent)joinComp);
			}
		}
		return result;
	}

	private void initGraphicalSourceToJoinsMap(boolean force, JoinComponent join) throws MappingException, AdapterException {
		// An incremental call returns early when the join is already listed under every one of its
		// sources.
		if(!force && graphicalSourceToJoinsMap!=null) {
			if(join==null) return;
			boolean joinCached = true;
			for(IMapComponent src : join.getOrderedJoinSources()) {
				if(!graphicalSourceToJoinsMap.containsKey(src) || !graphicalSourceToJoinsMap.get(src).contains(join)) {
					joinCached = false;
					break;
				}
			}
			if(joinCached) return;
		}
			
		if(join!=null && graphicalSourceToJoinsMap!=null) {
			if(force) {
				for(List<JoinComponent> joins : graphicalSourceToJoinsMap.values()) {
					joins.remove(join);
				}
			}
			List<IMapComponent> orderedJoinSources = join.getOrderedJoinSources();

			// A join must have at least two ordered sources to appear in the graph. Otherwise a
			// severe error is logged, naming the map, folder and project, and an exception is
			// thrown.
			if( orderedJoinSources == null || orderedJoinSources.size()<2) {
				IMapRootContainer mapRoot = getMapRootContainer();
				IFolder folder = mapRoot.getFolder();
				IProject project = mapRoot.getProject();
				String errMsg = "Not enough join sources. [" + (orderedJoinSources == null ? "0" : orderedJoinSources.size()) + "], " +
						 		"Join = " + join.getName() + ", " +
						 		"Dataset = " + getName() + ", " +
						 		"Map = " + (mapRoot == null ? "null" : mapRoot.getName()) + ", " +
						 		"Folder = " + (folder == null ? "null" : folder.getName()) + ", " +
						 		"Project = " + (project == null ? "null" : project.getName());
				JAVA_LOGGER.severe(errMsg);
				
				throw new MappingException(errMsg);
			}
			addGraphicalSourceToJoinsMapEntry(orderedJoinSources.get(0), join);
			addGraphicalSourceToJoinsMapEntry(orderedJoinSources.get(1), join);
		} else {
			if(graphicalSourceToJoinsMap==null) {
				graphicalSourceToJoinsMap = new LinkedHashMap<IMapComponent, List<JoinComponent>>(); 
			} else {
				graphicalSourceToJoinsMap.clear();
			}

			for(JoinComponent joinComp : getNonDefaultJoinsAndLookups()) {
				if(joinComp.isDefaultJoin()) {
					continue;
				}
				initGraphicalSourceToJoinsMap(true, joinComp);
			}
		}
	}

	private void addGraphicalSourceToJoinsMapEntry(IMapComponent src, JoinComponent join) {
		if(!graphicalSourceToJoinsMap.containsKey(src)) {
			graphicalSourceToJoinsMap.put(src, new ArrayList<JoinComponent>());
		}
		List<JoinComponent> connectedJoins = graphicalSourceToJoinsMap.get(src);
		if(!connectedJoins.contains(join)) connectedJoins.add(join);
	}

	/**
	 * Returns the non-default joins incident to the given graphical source
	 */
	private List<JoinComponent> getCachedIncidentJoins(IMapComponent source) throws MappingException, AdapterException {
		initGraphicalSourceToJoinsMap(false, null);
		return graphicalSourceToJoinsMap.get(source);
	}
	
	public void resetGraphicalSourceToJoinMap() {
    	graphicalSourceToJoinsMap = null;
    }

	private void initJoinToJoinOrderMap(boolean force, JoinComponent join, int maxOrder) throws MappingException, AdapterException {
		if(!force && joinToJoinOrderMap!=null && (join==null || joinToJoinOrderMap.containsKey(join))) {
			return;
		}
			
		if(join!=null && joinToJoinOrderMap!=null) {
			joinToJoinOrderMap.put(join, getJoinOrder(join, maxOrder));
		} else {
			if(joinToJoinOrderMap==null) {
				joinToJoinOrderMap = new LinkedHashMap<JoinComponent, String>();
			} else {
				joinToJoinOrderMap.clear();
			}
			
			// A full rebuild computes the highest user-defined order once, so each join's key is
			// padded to the same width.
			if(maxOrder==-1) {
				// only if called to init everything
				for(JoinComponent joinComp : getNonDefaultJoinsAndLookups()) {
					if(joinComp.isDefaultJoin()) {
						continue;
					}
					int joinOrderInt = getRawJoinOrder(joinComp);
					if(joinOrderInt>maxOrder) {
						maxOrder = joinOrderInt;
					}
				}				
			}
			
			for(JoinComponent joinComp : getNonDefaultJoinsAndLookups()) {
				initJoinToJoinOrderMap(true, joinComp, maxOrder);
			}
		}
	}

	private String getCachedJoinOrder(JoinComponent join) throws MappingException, AdapterException {
		initJoinToJoinOrderMap(false, join, -1);
		// The derived joins of the join also have their keys cached, because the reachability
		// search compares against them.
		for (JoinComponent dj : join.getDerivedJoins(this)){
			initJoinToJoinOrderMap(false, dj, -1);
		}
		return joinToJoinOrderMap.get(join);
	}
	
	public void resetJoinToJoinOrderMap() {
    	joinToJoinOrderMap = null;
    }

	private void initLogicalJoinToSourcesMap(boolean force, JoinComponent join) throws MappingException, AdapterException {
		if(!force && logicalJoinToSourcesMap!=null && (join==null || logicalJoinToSourcesMap.containsKey(join))) {
			return;
		}
			
		if(join!=null && logicalJoinToSourcesMap!=null) {
			List<IMapComponent> joinSources = join.getOrderedJoinSources();
			boolean sourcesFound = true;
			for(IMapComponent src : joinSources) {
				if(!src.getComponentType().isDataStorageComponent()
						&& !src.isSignatureOwnerHolder()) {
					sourcesFound = false;
					break;
				}
			}
			if(!sourcesFound) {
				// When any ordered source is neither a data storage component nor a signature
				// owner holder, the graphical sources are dropped. The logical sources then come
				// only from the join condition.
				joinSources.clear();
			}
			if(!join.isDerived()) {
				for(IMapComponent s : join.getReferencedSourcesFromJoinCondition(getSupportedSourceComponents())) {
					if(!joinSources.contains(s)) {
						joinSources.add(s);
					}
				}
			}
			logicalJoinToSourcesMap.put(join, joinSources);
		} else {
			if(logicalJoinToSourcesMap==null) {
				logicalJoinToSourcesMap = new LinkedHashMap<JoinComponent, List<IMapComponent>>();
			} else {
				logicalJoinToSourcesMap.clear();
			}
			for(JoinComponent joinComp : getNonDefaultJoinsAndLookups()) {
				initLogicalJoinToSourcesMap(true, joinComp);
			}
		}
	}

	private List<IMapComponent> getCachedLogicalJoinSources(JoinComponent join) throws MappingException, AdapterException {
		initLogicalJoinToSourcesMap(false, join);
		return logicalJoinToSourcesMap.get(join);
	}
	
	public void resetLogicalJoinToSourcesMap() {
		logicalJoinToSourcesMap = null;
    }

	/**
	 * Adds derived joins to express the join originally mapped by the given join (n-way) so that the given join can 
	 * be reprsented as several pairwise join expressions.
	 * If not possible, a mapping exception will be thrown
	 * @param join new natural join - the join corresponding to join condition
	 * @param newJoinConditionText join condition text, used in the error message
	 * @throws MappingException if any error occurs
	 */
	public void addDerivedJoins(JoinComponent join, String newJoinConditionText) throws MappingException, AdapterException {
		initLogicalJoinToSourcesMap(true, join);
		initJoinToJoinOrderMap(true, join, -1);
		List<IMapComponent> sources = getCachedLogicalJoinSources(join);
		// Sources at index 2 and above are each attached, by a derived join, to the first or
		// second source. Example: with four sources there are two extra ones, and each tries
		// source 0 first and then source 1.
		if (sources.size()>2){
			for (int i=2; i<sources.size(); i++){
				IMapComponent additionalSource = sources.get(i);
				//validate or create additionalSource ->  source[j], for j = 0 to 1
				boolean connected = false;
				for (int j=0; j<2; j++){
					IMapComponent derivedJoinConnectionTarget = sources.get(j);
					// find tree(s) made by derived joins only (they might have been connected previously, and fan in more than 2)
					// the goal is to minimize the number of derived joins
					if (checkOrCreateDerivedJoin(join, additionalSource, derivedJoinConnectionTarget)){
						connected = true;
						break;
					}
				}
				if (!connected){
					throw new MappingException("Not possible to achieve this n-way join: " + newJoinConditionText);
				}
			}
		}
	}
	
	
	/**
	 * Tries join derivation or creation (as much as possible, while minimizing the number of derived joins)
	 * - Finds all logical sources reachable from additionalSource via existing joins,
	 * If such sources contain the connection target, records the derived joins on the path (derivedFrom / derivedJoins);
	 * If not, create new join and link as a derived join.
	 * 
	 * @param nwayJoin the n-way regularJoin (whose condition defines all the source relationships to be enforced)
	 * @param additionalSource logical source to be related with the connection target 
	 * @param derivedJoinConnectionTarget connection target from the set of nwayJoin.leftSource, nwayJoin.rightSource
	 * @return The result of the derivation (boolean)
	 * @throws AdapterException
	 */
	private boolean checkOrCreateDerivedJoin(JoinComponent nwayJoin, IMapComponent additionalSource, IMapComponent derivedJoinConnectionTarget)
		throws MapComponentException, MappingException, AdapterException {
		// first, try to find existing joins connecting the sources - adjust order if necessary and update derivedFrom property
		// then, create a new derived join if none is found
		
		String joinType = nwayJoin.getJoinType();

		List<IMapComponent> nwayJoinSources = getCachedLogicalJoinSources(nwayJoin);
		// For a left outer n-way join the extra source may only attach to the first logical
		// source, and for a right outer join only to the second. Returning false lets the caller
		// try the other target.
		if( joinType!=null && (
					(joinType.equals("LEFT_OUTER") && nwayJoinSources.get(0) != derivedJoinConnectionTarget)
					|| (joinType.equals("RIGHT_OUTER") && nwayJoinSources.get(1) != derivedJoinConnectionTarget))
			) {
			return false;
		}
		
		// check if the connection target can be reached from additionalSource
		// via existing joins ordered before the n-way join
		// (the n-way join itself is usable only if it is not an outer join)
		Set<IMapComponent> reachableSources = new HashSet<IMapComponent>();
		reachableSources.add(additionalSource);
		Set<IMapComponent> fromSources = new HashSet<IMapComponent>();
		fromSources.add(additionalSource);
		Map<IMapComponent, IMapComponent> predCompMap = new LinkedHashMap<IMapComponent, IMapComponent>();
		Map<IMapComponent, JoinComponent> predJoinMap = new LinkedHashMap<IMapComponent, JoinComponent>();
		String maxJoinOrder = getCachedJoinOrder(nwayJoin);
        // The join-order key has the form "section:order:sources:kind", so cutting after the last
        // colon and appending "0" gives the smallest key with the same section, order and source
        // count. Joins whose key compares at or above this bound are skipped in the search, except
        // the n-way join itself when it is not an outer join. Example: "2:05:03:1" becomes
        // "2:05:03:0".
        maxJoinOrder = maxJoinOrder.substring(0, maxJoinOrder.lastIndexOf(":")+1)+"0";
		// A null joinType is treated like a non-outer join here.
		calculateReachableSources((joinType != null && (joinType.equals("LEFT_OUTER") || joinType.equals("RIGHT_OUTER"))) ? null : nwayJoin, nwayJoin.getExecuteOnHint(), reachableSources, fromSources, predCompMap, predJoinMap, maxJoinOrder);

		if (reachableSources.contains(derivedJoinConnectionTarget)){
			String derivedJoinsText = nwayJoin.getDerivedJoinsText();
			boolean derivedJoinsTextChanged = false;
			IMapComponent currentSrc = derivedJoinConnectionTarget;
			// The predecessor maps are walked backwards from the target to additionalSource. Each
			// step must have a recorded predecessor join, which holds because the target is in
			// reachableSources.
			do {
				JoinComponent currentJoin = predJoinMap.get(currentSrc);
				if (currentJoin.isDerived()){
					String derivedFromText = currentJoin.getDerivedFromText();
					String nwayJoinName = nwayJoin.getName();
					// The name is matched as a whole entry of the comma-separated list.
					if (indexOfName(derivedFromText, nwayJoinName)<0){
						if (derivedFromText.length()==0){
							derivedFromText = nwayJoinName;
						}
						else{
							derivedFromText = derivedFromText + "," + nwayJoinName;
						}
						currentJoin.setDerivedFromText(derivedFromText);
					}
					String currentDJName = currentJoin.getName();
					if (indexOfName(derivedJoinsText, currentDJName)<0){
						if (derivedJoinsText.length()==0){
							derivedJoinsText = currentDJName;
						}
						else{
							derivedJoinsText = derivedJoinsText + "," + currentDJName;
						}
						derivedJoinsTextChanged = true;
					}
					// A derived join on the path of an ANSI n-way join takes that join's order, or
					// keeps its own order if it is already lower. This keeps the path from being
					// emitted after the n-way join.
					if (nwayJoin.isGenerateANSISyntax()) {
						// need correct join order for ANSISyntax
						if (!currentJoin.isGenerateANSISyntax()) {
							currentJoin.setGenerateANSISyntax(true);
							currentJoin.setJoinOrder(nwayJoin.getJoinOrder());
						} else if(currentJoin.getJoinOrder() > nwayJoin.getJoinOrder()) {
							currentJoin.setJoinOrder(nwayJoin.getJoinOrder());
						}
					}
				}
				currentSrc = predCompMap.get(currentSrc);
			} while (currentSrc != additionalSource);

			// Update derivedJoinsText only in the end
			if (derivedJoinsTextChanged) {
				nwayJoin.setDerivedJoinsText(derivedJoinsText);
			}
		}
		else {
			String derivedJoinName = generateUniqueComponentName("DERIVED_JOIN");
			JoinComponent derivedJoin = addDerivedJoin(derivedJoinName, additionalSource, derivedJoinConnectionTarget);
			derivedJoin.setDerivedFromText(nwayJoin.getName());
			// The source order is set again, with the target first. This overrides the left/right
			// order that addDerivedJoin set.
			derivedJoin.setJoinSourceOrderText(derivedJoinConnectionTarget.getName()+","+additionalSource.getName()); // do not reorder - this order is posterior
			
			derivedJoin.setGenerateANSISyntax(nwayJoin.isGenerateANSISyntax());
			derivedJoin.setJoinOrder(nwayJoin.getJoinOrder());
			
			derivedJoin.setExecuteOnHint(nwayJoin.getExecuteOnHint());
			String nwayJoinDerivedJoinsText = nwayJoin.getDerivedJoinsText();
			if (indexOfName(nwayJoinDerivedJoinsText, derivedJoinName)<0){
				if (nwayJoinDerivedJoinsText.length()==0){
					nwayJoinDerivedJoinsText = derivedJoinName;
				}
				else{
					nwayJoinDerivedJoinsText = nwayJoinDerivedJoinsText + "," + derivedJoinName;
				}
				nwayJoin.setDerivedJoinsText(nwayJoinDerivedJoinsText);
			}
			// The new derived join is added to the graphical map directly, so later reachability
			// searches in the same pass can see it without a full rebuild.
			addGraphicalSourceToJoinsMapEntry(additionalSource, derivedJoin);
			addGraphicalSourceToJoinsMapEntry(derivedJoinConnectionTarget, derivedJoin);
			
			initLogicalJoinToSourcesMap(true, derivedJoin);
			initJoinToJoinOrderMap(true, derivedJoin, -1);
		}
		return true;
	}
	
	private void calculateReachableSources(JoinComponent usableOriginalRegularJoin, MapExpression.ExecuteOnLocation nwJoinExecLoc, Set<IMapComponent> reachableSrcs, Set<IMapComponent> fromSources, Map<IMapComponent, IMapComponent> predCompMap, Map<IMapComponent, JoinComponent> predJoinMap, String maxJoinOrder)
			throws MapComponentException, MappingException, AdapterException {
		// An empty frontier ends the recursion.
		if (fromSources.isEmpty()) return;
		Set<IMapComponent> newFromSources = new HashSet<IMapComponent>();
		for (IMapComponent frSrc : fromSources) {
			// A source with no non-default joins has no map entry, and the lookup returns null.
			if (getCachedIncidentJoins(frSrc)==null) {
				continue;
			}
			for (JoinComponent join : getCachedIncidentJoins(frSrc)){
				// skip joins whose execute on hint conflicts with the n-way join hint
				MapExpression.ExecuteOnLocation joinExecLoc = join.getExecuteOnHint();
				if (!(joinExecLoc == nwJoinExecLoc
						|| joinExecLoc == MapExpression.ExecuteOnLocation.NO_HINT
						|| nwJoinExecLoc == MapExpression.ExecuteOnLocation.NO_HINT)) {
					continue;
				}
				String joinOrder = getCachedJoinOrder(join);

                // Join-order keys are compared as strings. This works because every numeric field
                // is zero padded to a common width in getJoinOrder.
                if (joinOrder.compareTo(maxJoinOrder) >= 0 && join != usableOriginalRegularJoin){
                    continue;
                }
				for(IMapComponent joinSrc : join.getOrderedJoinSources()) {
					if (!fromSources.contains(joinSrc) && !reachableSrcs.contains(joinSrc)){
						reachableSrcs.add(joinSrc);
						newFromSources.add(joinSrc);
						predCompMap.put(joinSrc, frSrc);
						predJoinMap.put(joinSrc, join);
					}
				}
			}
		}
        // The search is breadth first and stops when a level adds no new sources. Each source is
        // entered once, so the recursion depth is at most the number of sources.
        calculateReachableSources(usableOriginalRegularJoin, nwJoinExecLoc, reachableSrcs, newFromSources, predCompMap,predJoinMap, maxJoinOrder);
	}
	
	private static int indexOfName(String list, String name) {
		int idx = list.indexOf(name);
		while (idx >= 0) {
			int end = idx + name.length();
			if ((idx == 0 || list.charAt(idx - 1) == ',') && (end == list.length() || list.charAt(end) == ',')) {
				return idx;
			}
			idx = list.indexOf(name, idx + 1);
		}
		return -1;
	}

	protected void afterAddJoin() {
		validate();
	}

	/**
	 * Returns the entity relationships (joins and lookups) of this dataset.
	 * 
	 * @return Collection of entity relationships.
	 * @throws AdapterException if error in obtaining component details is encountered
	 * @throws MappingException if error in obtaining component details is encountered
	 */
	public List<EntityRelationship> getEntityRelationships()
		 throws AdapterException, MappingException {
		if( mOrderedJoinList.size() == 0 ){
			connectJoins(false);
		}
		List<EntityRelationship> result = new ArrayList<EntityRelationship>();
		for (IMapComponent join : getTopLevelComponentsOfType("JOIN")) {
			result.add(new EntityRelationship(join));
		}
		for (IMapComponent lookup : getTopLevelComponentsOfType("LOOKUP")) {
			result.add(new EntityRelationship(lookup));
		}
		return result;
	}
	
	/**
	 * Return join which based on the specified sources.
	 * 
	 * @param sources Collection of MapComponent sources which a join must 
	 * contain.
	 * @return the first occurrance of join corresponding to the source tables, else null.
	 * @throws AdapterException if error in obtaining component details is encountered
	 * @throws MappingException if error in obtaining component details is encountered
	 */
	public JoinComponent findJoinForSources( List<IMapComponent> sources )
		 throws AdapterException, MappingException {
		if( mOrderedJoinList.size() == 0 ){
			connectJoins(false);
		}
		// first look for exact match of all specified sources in regular join
		List<IMapComponent> joinComps = getTopLevelComponentsOfType("JOIN");
		for( IMapComponent join : joinComps ) {
			if(join instanceof JoinComponent) {
				List<IMapComponent> orderedJoinSources = ((JoinComponent) join).getOrderedJoinSources();
				if( orderedJoinSources.containsAll(sources))
					return (JoinComponent) join;
			}
		}
		// now look for join between two sources which replaced by projectors
		// return first one found in join order
		List<IMapComponent> rootSources = new ArrayList<IMapComponent> ();
		for (IMapComponent source : sources)
		{
			IMapComponent rootSource = source.getProjectorOrMultiInputSource();
			rootSources.add(rootSource);
		}
		for( IMapComponent join : mOrderedJoinList)
		{
			JoinComponent joinComp = (JoinComponent) join;
			List<IMapComponent> refSources = joinComp.getReferencedSources();
			if (refSources.containsAll(rootSources))
		    return joinComp;
		}
		return null;
	}
	
	/**
	 * Return lookup which based on the specified sources.
	 * @param sources Collection of MapComponent sources which a lookup must 
	 * contain.
	 * @return the first occurrance of lookup corresponding to the source tables, else null.
	 * @throws AdapterException if error in obtaining component details is encountered
	 * @throws MappingException if error in obtaining component details is encountered
	 */
	public LookupComponent findLookupForSources( List<IMapComponent> sources )
	throws AdapterException, MappingException {
		List<IMapComponent> lookupList = getAllComponentsOfType("LOOKUP");
		
		if (lookupList.size() == 0) {
			return null;
		}

		// look for lookup between the sources or the projectors replacing them
		List<IMapComponent> rootSources = new ArrayList<IMapComponent> ();
		for (IMapComponent source : sources) {
			IMapComponent rootSource = source.getProjectorOrMultiInputSource();
			rootSources.add(rootSource);
		}
		for( IMapComponent lookup : lookupList ) {
			LookupComponent lookupComp = (LookupComponent) lookup;
			List<IMapComponent> refSources = lookupComp.getReferencedSources();
			if (refSources.containsAll(rootSources))
				return lookupComp;
		}
		return null;
	}

	/**
	 * Flag to capture execution status of connectJoins call. This prevents recursive calls
	 * while connectJoins is still executing.
	 */
	private boolean mIsConnectJoinsInProgress = false;
	
	protected List<RootIssue> connectJoins(boolean createDefault) 
			throws MappingException, AdapterException {
		List<RootIssue> result = new ArrayList<RootIssue>();
		// The conversion flag makes this a no-op until a component change sets it again. The
		// in-progress flag blocks recursive calls that arrive through the validation performed
		// during the rebuild. In either case the issues from the last run are returned.
		if(!mIsConnectJoinsInProgress && isConversionNeeded()) {

			mIsConnectJoinsInProgress = true;

			JAVA_LOGGER.finest("Dataset connections will be recalculated: " + getFullName());

			try {
				// reset ordered join list
				mOrderedJoinList.clear();

				// set up initial data structures

				// may return false if dataset in bad state
				if( !prepareForConnectJoins()) {
					// non-recoverable problems     
					result.addAll(lastIssues);
					return result;
				}

				// No sources yields only a warning, and the output is not reconnected.
				if( sources.size() == 0 ) {
					lastIssues.add( new RootIssue(RootIssue.Level.WARNING, this, "DatasetNoSource", getFullName()));
					result.addAll(lastIssues);
					return result;
				}
				else if( sources.size() == 1 ) {
					// remove defaultjoins
					for( JoinComponent join : defaultJoins) {
						if( join.isDefaultJoin() ) {
							this.removeComponent(join);
						}
					}

					// handle only source and filters
					JoinTree joinTree = new JoinTree(this, sources.get(0), null, null);

					// filters
					addFiltersToJoinTree(joinTree);

					// connect leaves
					joinTree.removeAllConnections();
					joinTree.connectComponents();
					setLastComponent(joinTree.getLastConnectedComponent());

					afterConnectJoins();
					// A DatasetX with one source is expected, so it gets no warning.
					if(!(this instanceof DatasetX)) {
						// don't issue warning if this is a dataset x
						lastIssues.add( new RootIssue(RootIssue.Level.WARNING, this, "DatasetOneSource", getFullName()));
					}
					result.addAll(lastIssues);
					return result;
				}
				else if(nonDefaultJoins.size() == 0 && defaultJoins.size()<2 ) {
					// if multiple top level sources and no joins exist
					// just Cartesian product using default join

					JoinComponent defaultJoin = null;
					if( defaultJoins.size() == 1 ) {
						defaultJoin = defaultJoins.get(0);
					} else {
						// create default join here
						defaultJoin = (JoinComponent)this.createComponent("JOIN","JOIN").getDelegate();
						defaultJoin.setJoinConditionText("1=1");
						defaultJoin.setName(DATASET_DEFAULT_JOIN_NAME);
						defaultJoin.setDefaultJoin(true);
					}

					JoinTree joinTree = null;
					
					List<JoinTree> subtrees = new ArrayList<JoinTree>();
					for( IMapComponent source : sources ) {
						subtrees.add(new JoinTree(this, source, null, null));
					}
					
					if( subtrees.size() == 1) {
						joinTree = subtrees.get(0);
						if( defaultJoin != null ) {
							removeComponent( defaultJoin );
							defaultJoins.remove( defaultJoin );	
						}
					} else {
						joinTree = new JoinTree(this, defaultJoin, null, subtrees);

						// add single default join to set
						if( defaultJoin != null ) {
							mOrderedJoinList.add(defaultJoin);
						}
					}

					// add filters to the tree
					addFiltersToJoinTree(joinTree);

					// connect leaves
					isMapChangeEventHandlingEnabled();
					joinTree.removeAllConnections();
					joinTree.connectComponents();
					setLastComponent(joinTree.getLastConnectedComponent());
					afterConnectJoins();
					lastIssues.add( new RootIssue(RootIssue.Level.WARNING, this, "DatasetDefaultJoinCartesian", getFullName()));
					result.addAll(lastIssues);
					return result;

				}
				else if( nonDefaultJoins.size() == 0 && defaultJoins.size() == 0 && createDefault == false) {
					lastIssues.add( new RootIssue(RootIssue.Level.ERROR, this, "NoPossiblePairwiseJoinOrder"));
					result.addAll(lastIssues);
					return result;
				}
				else if( defaultJoins.size() > 1 ) {
					// never pick default joins arbitrarily if there are several of them
					lastIssues.add( new RootIssue(RootIssue.Level.ERROR, this, "NoPossiblePairwiseJoinOrder"));
					result.addAll(lastIssues);
					return result;
				}
	
				// joins sorted by join order
				List<JoinComponent> orderedJoinList = new ArrayList<JoinComponent>(); 

				// group by joinOrder
				Map<String, List<JoinComponent>> joinOrderMap = new LinkedHashMap<String, List<JoinComponent>>();
				for(JoinComponent join : nonDefaultJoins) {
					String joinOrderStr = getCachedJoinOrder(join);
					List<JoinComponent> joinsOfThisOrder = joinOrderMap.get(joinOrderStr);
					if(joinsOfThisOrder==null) {
						joinsOfThisOrder = new ArrayList<JoinComponent>();
						joinOrderMap.put(joinOrderStr, joinsOfThisOrder);
					}
					joinsOfThisOrder.add(join);
				}
				List<String> joinOrderList = new ArrayList<String>();
				joinOrderList.addAll(joinOrderMap.keySet());
				// The join-order keys are sorted as strings, which gives section first, then user
				// order, then fan-in, with derived before regular. Joins that share a key keep
				// their discovery order.
				Collections.sort(joinOrderList);
				for(String joinOrderStr : joinOrderList) {
					List<JoinComponent> joinsOfThisOrder = joinOrderMap.get(joinOrderStr);
					orderedJoinList.addAll(joinsOfThisOrder);
				}
				mOrderedJoinList.addAll(orderedJoinList);

				// nonDefaultJoins exist
				JoinTree joinTree = new JoinTree(this, null, null, null);                
			    
			    for(JoinComponent join : orderedJoinList) {
			    	joinTree.addJoin(join, getCachedLogicalJoinSources(join), getCachedJoinOrder(join));
			    }
				setLastComponent(joinTree.getRoot());

			    // collect sources not covered by the join tree
			    List<IMapComponent> remainingSources = new ArrayList<IMapComponent>();
				for( IMapComponent src : sources ) {
			    	if(!joinTree.getSourceGlobalIds().contains(src.getGlobalId())) {
			    		remainingSources.add(src);
			    	}
			    }

				// When no tree root was found, or some sources remain outside the tree, a default
				// cartesian join is placed on top to collect them. This is an error unless
				// createDefault is set or a default join already exists.
				if( lastComponent == null || remainingSources.size() > 0 ) {
					if( !createDefault && defaultJoins.size() == 0 ){
						lastIssues.add( new RootIssue(RootIssue.Level.ERROR, this, "NoPossiblePairwiseJoinOrder"));
						result.addAll(lastIssues);
						return result;	                
					}
					// not every join root connected
					// Default join to collect 
					JoinComponent defaultJoin = null;
					if( defaultJoins.size() == 1 ) {
						defaultJoin = defaultJoins.get(0);
					} else {
						// create default join here
						defaultJoin = (JoinComponent)this.createComponent("JOIN","JOIN").getDelegate();
						defaultJoin.setJoinConditionText("1=1");
						defaultJoin.setName(DATASET_DEFAULT_JOIN_NAME);
						defaultJoin.setDefaultJoin(true);
						defaultJoins.add(defaultJoin);
					}

					mOrderedJoinList.add(defaultJoin);
					if(lastComponent == null) {
						joinTree.setRoot(defaultJoin);
					} else {
						JoinTree newJoinTree = new JoinTree(this, defaultJoin, joinTree.getOrder(),null);
						newJoinTree.addSubTree(joinTree);
						joinTree = newJoinTree;
					}
					for(IMapComponent src : remainingSources) {
						JoinTree leaf = new JoinTree(this, src, null, null);
						joinTree.addSubTree(leaf);
					}
					setLastComponent(defaultJoin);
				}
				else if( createDefault && defaultJoins.size() == 1 ) {
					// remove extra default join
					JoinComponent defaultJoinToRemove = defaultJoins.get(0);
					defaultJoinToRemove.getOutputConnectorPoint(0).setParentConnectorPoint(null);
					removeComponent(defaultJoinToRemove);
					defaultJoins.clear();
				}

			    // add filters to the tree
				addFiltersToJoinTree(joinTree);

				// connect leaves
				joinTree.removeAllConnections();
				joinTree.connectComponents();
				setLastComponent(joinTree.getLastConnectedComponent());
				joinTree.adjustDerivedJoinCondition();
				
				joinTree.validate(lastIssues);
				afterConnectJoins();
    
			} finally {
				mIsConnectJoinsInProgress = false;
			}
			// adjustPhysicalDesigns runs after the finally block. If an exception is thrown
			// earlier, physical designs are not rebound.
			adjustPhysicalDesigns();
			result.addAll(lastIssues);
			return result;
		}
		result.addAll(lastIssues);
		return result;
	}

    /**
	 * Remove all parent connector points from all child components.
	 * 
	 * @exception MapComponentException thrown during removal
	 */

	protected void resetAllParentConnectionPoints()
	throws MapComponentException {
		for( IMapComponent comp : getComponent().getComponents() ) {
			for( MapConnectorPoint point : comp.getOutputConnectorPoints() ) {
				point.setParentConnectorPoint(null);
			}
		}
	}

	protected IMapComponent doOrderedConnect( List<IMapComponent> orderedJoinList,
			IMapComponent firstSource, Map<IMapComponent, IMapComponent[]> newRefMap, List<RootIssue> issueList )
		throws MappingException, AdapterException {
	    
		Map<IMapComponent,IMapComponent> joinMap = new LinkedHashMap<IMapComponent, IMapComponent>();
        IMapComponent[] newRefSources = null;
		IMapComponent joinTip = null;
		for( IMapComponent join : orderedJoinList ) {

			JoinComponent joinDelegate = (JoinComponent)join;
			newRefSources = newRefMap.get(join);
			List<IMapComponent> refSources = joinDelegate.getReferencedSources();

			// join tip is a top level join
			JAVA_LOGGER.finest(join.getName() + ": " + joinDelegate.getJoinConditionText() + ", left="+joinDelegate.getLeftSourceName() + ", right=" + joinDelegate.getRightSourceName());

			join.removeAllInputConnections(); // for default join rebuild scenario
			// newRefSources[1] set means both inputs come straight from sources. With only [0]
			// set, an input is taken from the join that last consumed that source, and at most two
			// inputs are mapped.
			if( newRefSources != null && newRefSources[0] != null ) {
				if(newRefSources[1] != null) {
					// manually connect input connectors, join expression already validated
					for(IMapComponent refSource : refSources) {
						IMapComponent lastStackableRefSource = 
							MapComponentHelper.getLastSourceStackable(refSource);
						if(!lastStackableRefSource.getOutputConnectorPoint(0).isConnectedTo(join)) {
							lastStackableRefSource.connectTo(join);	
						}
						joinMap.put(refSource,join);
						if(joinTip == null) {
							joinTip = join;
						}
					}
				} else {
					IMapComponent[] sources = new IMapComponent[2];
					int sourceIdx = 0;
					IMapComponent sourceJoin = null;
					for(IMapComponent refSource : refSources) {
						sourceJoin = joinMap.get(refSource);
						if(sourceJoin!=null) {
							sources[sourceIdx++] = sourceJoin;
						} else {
							sources[sourceIdx++] = 
								MapComponentHelper.getLastSourceStackable(refSource);
						}
						joinMap.put(refSource,join);
						if(sourceIdx > 1) {
							// don't map third or above
							break;
						}
					}
					if(sources[0]!=null && sources[1]!= null) {
						joinDelegate.connectJoinInputs(sources[0],sources[1]);
						joinTip = join;
					} else {
						RootIssue issue = new RootIssue(RootIssue.Level.FATAL, this, "CannotFindOrderedJoinConnectionError", join.getFullName()); 
						dump();
						if(issueList != null) {
							issueList.add(issue);
							return joinTip;
						}
						else throw new MappingException(issue.getDescription());
					}
				}
			}
			else {
				// connect each reference source through the join that last consumed it
				for(IMapComponent refSource : refSources) {
					IMapComponent sourceJoin = joinMap.get(refSource);

					if( sourceJoin == null ) {
						RootIssue issue = new RootIssue(RootIssue.Level.FATAL, this, "CannotFindSourceConnectingJoinsInOrder", join.getFullName(), refSource.getFullName());
						if(issueList == null) throw new MapComponentException(issue.getDescription());
						else {
							issueList.add(issue);
							continue;
						}
					}        
					// A missing sourceJoin has been reported above and skipped.
					if( !sourceJoin.getOutputConnectorPoint(0).isConnectedTo(join)) {
						sourceJoin.connectTo(join);
						joinTip = join;
					}
					joinMap.put(refSource,join);
				}
			}
		}

		// check that all joins are connected into a single tree
		for(IMapComponent join : orderedJoinList) {

			// The last connected join is the tree tip. Every other join must feed some downstream
			// component, otherwise the result is not a single tree.
			if( join.equals(joinTip)) continue;

			if(join.getOutputConnectorPoint(0).isConnected()) {
				continue;
			}
			JoinComponent joinDelegate = (JoinComponent)join.getDelegate();
			RootIssue issue = new RootIssue(RootIssue.Level.WARNING, this, "CannotFindValidPairwiseTreeWarning", getFullName(), join.getName(), joinDelegate.getJoinConditionText());
			JAVA_LOGGER.warning(issue.getDescription());
			dump();
			if(issueList != null){
				issueList.add(issue);
			}
		}
		if(joinTip == null) {
			RootIssue issue = new RootIssue(RootIssue.Level.FATAL, this, "CannotFindValidPairwiseTreeError", getFullName());
			if(issueList == null) throw new MappingException(issue.getDescription());
			else issueList.add(issue);
		}
		return joinTip;
	}

	/**
	 * Return collection of Dataset within specified component owner.
	 * 
	 * @param componentOwner object which can contain Dataset components.
	 * @return collection of Dataset that contained within specified
	 * componentOwner
	 * @throws MappingException if problems arise in accessing the components
	 */
	static public List<Dataset> getDatasets( MapComponentOwner componentOwner ) throws MappingException {
		List<IMapComponent> datasetComps = componentOwner.getAllComponentsOfType(COMPONENT_TYPE_NAME);
		List<Dataset> result = new ArrayList<Dataset>();
		for(IMapComponent datasetComp : datasetComps) result.add((Dataset)datasetComp);
		return result;
	}
	
	/**
	 * Returns the dataset containing the given component, or null
	 * @param comp
	 * @return dataset containing the given component, or null
	 * @throws MapComponentException
	 */
	public static Dataset getContainingDataset(IMapComponent comp) throws MapComponentException {
		IMapComponentOwner owner = comp.getComponentOwner();
		if(owner instanceof IMapComponent) {
			IMapComponent ownerComp = (IMapComponent)owner;
			if(ownerComp.getTypeName().equals(Dataset.COMPONENT_TYPE_NAME)) {
				return (Dataset)ownerComp;
			}
			return getContainingDataset(ownerComp);
		}
		return null;
	}

	/**
	 * Remove a source from Dataset, optionally creating a new component of the same
	 * type and bound object in the owner of this dataset.
	 * 
	 * @param source source to remove from the dataset
	 * @param recreate if <CODE>true</CODE> a new component is created and returned
	 * @return the new component, or null if not recreated
	 */
	public IMapComponent removeSourceFromDataset( MapComponent source , boolean recreate )
	throws MappingException, AdapterException
{
	    IMapComponent newComp = null;
	    if (recreate)
	    {
	        //create a new component in the owner of this dataset
	        newComp = this.getComponent().getComponentOwner()
            .createComponent(source.getTypeName(), source.getBoundObject(), false);      
	    }
	    this.getComponent().removeComponent(source);         
	    return newComp;
	}

	
	
	/**
	 * Check if component based on specified object is contained within Dataset.
	 * 
	 * @param comp check to determine if this object is contained within a Dataset
	 * @return <CODE>true</CODE> if component contained within Dataset,
	 * <CODE>false</CODE> otherwise.
	 * @throws MapComponentException if problems arise in accessing the component owner
	 */
	static public boolean isInDataset( IMapComponent comp )
	throws MapComponentException {
		IMapComponentOwner owner = comp.getComponentOwner();
		if(owner instanceof IMapComponent) {
			IMapComponent owningComponent = (IMapComponent)owner;
			if(owningComponent.getTypeName().equals(Dataset.COMPONENT_TYPE_NAME)) {
				return true;
			}
			return isInDataset(owningComponent);
		}
		return false;
	}
	
	/**
	 * After a component is added, mark the dataset for reconversion and
	 * validate it if the component is a datastore or signature owner holder.
	 */
	public void afterAddComponent( IMapComponent comp ) {
		List<RootIssue> issues = new ArrayList<RootIssue>();		
		
		if (comp != null) {
			try {
				//whenever a component is added, recalculate the dataset connections
				setConversionNeeded(true);
				if(comp.getDelegate() instanceof JoinComponent) {
					setRecreateDJs(true);
				}					
			} catch( PropertyException e ) {
				issues.add(new RootIssue(RootIssue.Level.ERROR, "Internal error: cannot access Dataset."));
			} catch( MapComponentException e ) {
				issues.add(new RootIssue(RootIssue.Level.ERROR, "Internal error: cannot access Dataset."));
			} 
		}
		// comp is dereferenced here even though the block above allows null.
		if( comp.getTypeName().equals("DATASTORE") || comp.isSignatureOwnerHolder()) {
			customValidation(issues, false);
			this.addCachedIssues( issues );
			comp.getConcreteComponent().addCachedIssues( issues );
		}
		
	}
	
	/**
	 * After the specified component is removed from component owner validate
	 * the component owner.
	 * 
	 * @param component component that was removed
	 * @param removeReferencingExpressions if <CODE>true</CODE> then remove expressions that reference this component
	 * @throws MappingException when problems arise during 
	 * component removal
	 */
	public void afterRemoveComponent( IMapComponent component, boolean removeReferencingExpressions )
		throws MappingException, AdapterException {

		String componentType = component.getComponentType().getName() ;
		if (componentType == null) {
			return;
		}
		
		setConversionNeeded(true);

		
		if(!(this instanceof DatasetX)) {
			// don't check if this is a dataset x as no internal joins are present

			// Remove joins/lookups if they reference the deleted component
			if( componentType.equals("JOIN") && ((JoinComponent)component.getDelegate()).isDerived()){
				// derived joins need no further handling
				return;
			} else if(componentType.equals("DATASTORE")) {
				List<IMapComponent> joinsLookups = getTopLevelComponentsOfType("JOIN");
				joinsLookups.addAll(getTopLevelComponentsOfType("LOOKUP"));
				for(IMapComponent jlComp : joinsLookups) {
					JoinComponent jl = (JoinComponent)jlComp;
					List<IMapComponent> orderedJoinSources = jl.getOrderedJoinSources();
					if(orderedJoinSources.contains(component)) {
						removeComponent(jlComp);
					} else if(orderedJoinSources.size() == 1) {
						// extra source for this join, validate join condition
						String joinSourceOrderText = jl.getJoinSourceOrderText().trim();
						String existingSourceName = orderedJoinSources.get(0).getName().trim();
						String deletedCompName = component.getBusinessName();
						// strip a leading "!" from the business name
						if (deletedCompName.charAt(0) == '!') {
							deletedCompName = deletedCompName.substring(1);
						}
						
						// A join left with one source is removed only when its source order names
						// exactly the remaining source and the deleted one, in either order.
						if(joinSourceOrderText.equals(existingSourceName+","+deletedCompName) ||
								joinSourceOrderText.equals(deletedCompName+","+existingSourceName)) {
							// join source order left and right names match join condition sources, so delete join
							removeComponent(jlComp, removeReferencingExpressions);
						}
					}
				}
			}
		}
		
		if(component.getComponentType().getName().equals("JOIN")) {
			// if a join is removed remove corresponding derived joins
			removeDerivedJoins((JoinComponent)component.getDelegate());
		}
		
		resetGraphicalSourceToJoinMap();
    	resetJoinToJoinOrderMap();
		resetLogicalJoinToSourcesMap();
		List<RootIssue> issues = new ArrayList<RootIssue>();	
		customValidation(issues, false);
		this.addCachedIssues( issues );
		component.getConcreteComponent().addCachedIssues( issues );
	}

	/**
	 * After the specified connection is hooked up validate the connection.
	 * 
	 * @param from source of the connection
	 * @param to target of the connection
	 * @throws MapComponentException 
	 */
	public void afterConnect( MapConnectorPoint from, MapConnectorPoint to)
	throws MapComponentException {
		IMapComponent fromComponent = from.getOwningComponent();
		IMapComponent toComponent = to.getOwningComponent();

		if (!(this.equals(toComponent.getOwner()))) {
			return;
		}

		if(fromComponent.isOfType("FILTER") || toComponent.isOfType("FILTER")) {
			customValidation();
		}
	}

	/**
	 * Flag to record that custom validation is being performed. This prevents
	 * recursive validation.
	 */
	protected boolean mIsCustomValidationInProgress = false;

	/**
	 * Location index of node for source1.
	 */
	protected static final int LOC_SRC_1 = 0;

	/**
	 * Location index of node for source2.
	 */
	protected static final int LOC_SRC_2 = 1;

	/**
	 * Location index of node for target.
	 */
	protected static final int LOC_TGT = 2;

	/**
	 * Location index of node for lookupComponent.
	 */
	protected static final int LOC_LOOKUP = 3;

	protected boolean customValidation() {
		List<RootIssue> issues = new ArrayList<RootIssue>();
		boolean result = customValidation(issues, false);
		addCachedIssues( issues );
		return result;
	}
	
	/**
	 * Dataset custom validation: recalculates the dataset connections and validates the properties.
	 */
	protected boolean customValidation( List<RootIssue> result, boolean debug ) {
		// ultimate loop protection
		if(mIsCustomValidationInProgress) return false;

		// deleted components can't be updated
		if(getComponent().isToBeDeleted()) {
			return false;
		}

		if( getRootContainer().isTransientMapping() ) {
			return false; // memonly
		}
		
		mIsCustomValidationInProgress = true;

		// record problem in current operation
		boolean foundError = false;
		try {
			result.addAll(connectJoins(true));
			foundError |= getComponent().validateProperties(result, debug);
		} catch (Exception ex) { 
			result.add(new RootIssue(ex));
			foundError = true;
			return foundError;
		} finally {
			mIsCustomValidationInProgress = false;
		}

		return foundError;
	}

	/**
	 * Checking for possible composite type dataset components are represented by child connections starting
	 * on datastores or selectors and ending on a selector.  Here check that a proposed from/to
	 * is allowed.  Give error messages in the event that an attempt was made to use an unsupported from or to.
	 * @param from starting point of the child connection
	 * @param to ending point of the child connection
	 */
	public void customValidateProposedChildConnection( IMapComponent from, IMapComponent to ) throws MappingException {
		// check:
		// from must be actually a child of this dataset
		// to could be another child of this dataset
		// to could not be the dataset as a whole
		if( to.getOwningComponent() == null || !to.getOwningComponent().isOfType(getTypeName())) {
			throw new MappingException("Internal error, incorrect composite type for child connection validation.");
		}
		if( from.getOwningComponent() == null || !from.getOwningComponent().isOfType(getTypeName())) {
			throw new MappingException("Internal error, incorrect composite type for child connection validation.");
		}

		// connection starting on a datastore can go to:
		// a selector
		// a datastore child of this dataset
		if( from.isOfType( "DATASTORE") ) {
			if( !to.isSelector() && 
					(!to.isOfType( "DATASTORE" ) 
						|| from.getOwningComponent() != this || to.getOwningComponent() != this ) ) {
				throw new MappingException("A connection starting from a datastore inside a dataset must be to a " +
						"selector component (join, filter, lookup, etc.). It is now: " + to.getName() );
			}
		} else if( from.isSelector() && to.isSelector() == false ) {
			throw new MappingException("A connection starting from selector inside a dataset must be to " +
					"another selector component (join, filter, lookup, etc.)");
		}
	}

	public boolean customValidateProposedChildScoping ( IMapComponent source, IMapComponent target, List<RootIssue> issues) 
		throws MappingException {
		// check:
		// target must be actually a child of this dataset
		if( target.getOwningComponent() == null || !target.getOwningComponent().isOfType(getTypeName())) {
			issues.add( new RootIssue(RootIssue.Level.ERROR, "Internal error, incorrect composite type for child connection validation.") );
		}
		// source must be actually a child of this dataset
		if( source.getOwningComponent() == null || !source.getOwningComponent().isOfType(getTypeName())) {
			issues.add( new RootIssue(RootIssue.Level.ERROR, "Internal error, incorrect composite type for child connection validation.") );
		}

		// scoping connection starting on a datastore can go to:
		// a selector
		// a datastore, file or reusable mapping child of this dataset
		if( source.isOfType( "DATASTORE") ) {
			if( !target.isSelector() && 
					(!target.isOfType( "DATASTORE" ) && !target.isOfType("FILE") && !target.isOfType("REUSABLEMAPPING") 
						|| source.getOwningComponent() != this || target.getOwningComponent() != this ) ) {
				issues.add( new RootIssue(RootIssue.Level.ERROR, "A scoping connection starting from a datastore " +
						"inside a dataset must be to a selector component (join, filter, lookup, etc.). It is now: " + target.getName() ));
			}
		} else if( source.isSelector() && target.isSelector() == false ) {
			issues.add( new RootIssue(RootIssue.Level.ERROR, "A scoping connection starting from selector inside " +
					"a dataset must be to another selector component (join, filter, lookup, etc.)"));
		}
		return true;
	}

	/**
	 * Enables connection of types directly under the Dataset (this component).
	 * @param componentTypeName component type name to check for connect validity
	 * @return <CODE>true</CODE> if given type is a datastore or lookup, otherwise <CODE>false</CODE> 
	 */
	public boolean isComponentLevelConnectAllowed( String componentTypeName ) {
		
		MapComponentType type = null;
		try {
			type = MapComponentRegistry.getInstance(this.getAdapter()).findComponentType(componentTypeName);
		} catch( Exception e) {
		}
		
		if(type==null) {
			return false;
		}
		// don't allow joins to be part of scoping
		return( type.getName().equals("DATASTORE") ||
				type.getName().equals("LOOKUP") 
				);
	}
	
	private int getRawJoinOrder(JoinComponent join) throws PropertyException {
    	if(!join.hasUserDefinedJoinOrder()) {
    		return -1;
    	}
    	return join.getJoinOrder();
    }

	/**
	 * Returns the joinOrder string for the given join.
	 * Join order string will be as follows: X:Y:Z:K where
	 * X is the section code:
		1 source location with user defined join order
		2 source location without user defined join order
		3 lookup at source location
		4 not source location, with user defined join order
		5 not source location, without user defined join order
		6 lookup not at source location
	 * Y is the user defined join order, or the max user defined join order when unset,
	   or one more than that for the default join, zero padded
	 * Z is the number of logical sources of the join, 2 for lookups, 99 for the default join
	 * K is the regular vs derived join code
		0 - derived join, 1 - regular join
	 * @param join
	 * @param maxDefaultJoinOrder the current max user defined join order among all joins, or -1 to compute it
	 */
	public String getJoinOrder(JoinComponent join, int maxDefaultJoinOrder)
			throws PropertyException, MappingException, AdapterException {

		if (maxDefaultJoinOrder == -1) {
			for (IMapComponent comp : getTopLevelComponentsOfType("JOIN")) {
				if (((JoinComponent) comp).isDefaultJoin()) {
					continue;
				}
				int joinOrderInt = getRawJoinOrder((JoinComponent) comp);
				if (joinOrderInt > maxDefaultJoinOrder) {
					maxDefaultJoinOrder = joinOrderInt;
				}
			}
		}

		// default join order is greatest above explicitly set
		maxDefaultJoinOrder = (maxDefaultJoinOrder < 0 ? 0 : maxDefaultJoinOrder)
				+ 1;
		// fill out the numbers so that they compare ok as strings
		int width = ("" + maxDefaultJoinOrder).length();

		boolean isDefaultJoin = join.isDefaultJoin();

		String section = "1";
		int locCode = 0;
		if (join.isDerived() == false) {
			locCode = getLocationCode(join);				
		} else {
			// A derived join uses the highest location code among the joins it was derived from.
			for (JoinComponent j : join.getDerivedFrom(this)) {
				int jLocCode = getLocationCode(j);
				if (jLocCode > locCode) {
					locCode = jLocCode;
				}					
			}
		}		
		
		boolean isSourceLocation = locCode == 0; 
		if (join instanceof LookupComponent) {
			if (isSourceLocation) {
				section = "3";
			} else {
				section = "6";
			}
		} else {
			boolean hasUserDefinedJoinOrder = join.hasUserDefinedJoinOrder();
			if (isSourceLocation && hasUserDefinedJoinOrder) {
				section = "1";
			} else if (isSourceLocation && (!hasUserDefinedJoinOrder)) {
				section = "2";
			} else if ((!isSourceLocation) && hasUserDefinedJoinOrder) {
				section = "4";
			} else {
				section = "5";
			}
		}

		String numSourcesComponent = "99";
		if (isDefaultJoin == false) {
			if (join instanceof LookupComponent) {
				// only possible lookup is between 2 sources
				numSourcesComponent = "2";
			} else {
				int numSources = 0;
				JoinComponent masterJoin = join;
				if(join.isDerived()) {
					// A derived join takes its source count from the derived-from join with the
					// fewest logical sources.
					int minDerivedFromJoinFanIn = Integer.MAX_VALUE;
					masterJoin = null;
					for (JoinComponent derivedFromJoin : join.getDerivedFrom(this)) {
						int derivedFromJoinFanIn = getCachedLogicalJoinSources(derivedFromJoin).size(); 
						if( derivedFromJoinFanIn < minDerivedFromJoinFanIn ) {
							minDerivedFromJoinFanIn = derivedFromJoinFanIn;
							masterJoin = derivedFromJoin;
						}
					}
				}
				numSources = getCachedLogicalJoinSources(masterJoin).size();
				// The source count is padded to two digits so that it sorts as a string. A count
				// above 99 would widen the field and break that ordering.
				numSourcesComponent = String.format("%02d", numSources);
			}
		}

		int joinOrder = maxDefaultJoinOrder;
		if (isDefaultJoin == false) {
			joinOrder = getRawJoinOrder(join);
			if (joinOrder < 0) {
				// A join without a user-defined order gets the highest user-defined order, so it
				// sorts after the explicitly ordered joins and before the default join.
				joinOrder = maxDefaultJoinOrder - 1;
			}
		}

		String joinOrderComponent = String.format("%0"+width+"d", joinOrder);

        // Within an otherwise equal key, a derived join ("0") sorts before its regular join ("1").
        String regularJoin = join.isDerived() ? "0" : "1";

		return (section + ":" + joinOrderComponent + ":" + numSourcesComponent + ":" + regularJoin);
	}

	protected int getLocationCode(IMapComponent comp) throws MappingException, AdapterException {
		if (comp instanceof JoinComponent) {
			JoinComponent join = (JoinComponent)comp;
			// For a derived join this starts at 0 and keeps only lower values, and location codes
			// are never negative, so the result is always 0.
			if (((JoinComponent) comp).isDerived()){				
				int result = 0;
				for (JoinComponent regularJoin : join.getDerivedFrom(this)) {
					int regularJoinLocCode = getLocationCode(regularJoin);
					if (regularJoinLocCode < result) {
						result = regularJoinLocCode;
					}						
				}
				return result;
			}
		}
		// Location codes: 0 is source, 1 is no hint, 2 is staging or target. For joins they are
		// recomputed below, and the default join is always 2.
		int result = 2; // target location preferred, if not specified otherwise.
		MapExpression.ExecuteOnLocation execLoc = comp.getExecuteOnHint();
		if (execLoc == MapExpression.ExecuteOnLocation.SOURCE) {
			result = 0;
		} else if (execLoc == MapExpression.ExecuteOnLocation.NO_HINT){
			result = 1;
		}
		
		if (comp instanceof JoinComponent) {
			JoinComponent join = (JoinComponent)comp;
			if (join.isDefaultJoin()) {
				result = 2;
			} else if (execLoc == MapExpression.ExecuteOnLocation.STAGING || execLoc == MapExpression.ExecuteOnLocation.TARGET) {
				result = 2;
			} else if (execLoc == MapExpression.ExecuteOnLocation.NO_HINT && !join.hasUserDefinedJoinOrder()){
				result = 1;
			} else {
				result = 0;
			}
		}
		return result;
	}
	
	protected boolean prepareForConnectJoins() throws MappingException, AdapterException {
		
		// initialize
		lastIssues.clear();
		
		// Derived joins are about to be removed and recreated. Each physical node bound to a
		// derived join is recorded by full name, so adjustPhysicalDesigns can rebind it to the
		// recreated join of the same name.
		prepareForAdjustPhysicalDesigns();

		// add errors for unsupported component types
		List<IMapComponent> unsupportedComps = getUnsupportedComponents();
		for( IMapComponent c : unsupportedComps) {
			lastIssues.add( new RootIssue(RootIssue.Level.ERROR, this, 
					"UnsupportedComponentInDataset", c.getComponentType().getName(), c.getName(), this.getName()));
		}
		if( unsupportedComps.size() > 0) {
			return false;
		}

		// dataset not in consistent state
		resetAllParentConnectionPoints();

		// obtain top level source components
		sources = getSupportedSourceComponents();

		rowFilters.clear();
		setFilters.clear();
		filterToSrcMap.clear();
		// cache all sources
		List<IMapComponent> allSources = new ArrayList<IMapComponent>();
		allSources.addAll(getTopLevelComponentsOfType("DATASTORE"));
		allSources.addAll(getTopLevelComponentsOfType("FILE"));
		allSources.addAll(getConcreteComponent().getTopLevelSignatureOwnerHolders());
		for(IMapComponent comp : getTopLevelComponentsOfType("FILTER")) {
			FilterComponent filter = (FilterComponent)comp;
			if( isRowFilter( filter )) {
				rowFilters.add(filter);
			} else {
				setFilters.add(filter);
			}

			// parse the filter condition against all top level sources to find its referenced sources
			Set<IMapComponent> filterSources = new HashSet<IMapComponent>();
			filter.getFilterCondition().parseExpression(allSources);
			filterSources.addAll(filter.getReferencedSources());
			filterToSrcMap.put(filter, filterSources);
		}

		nonDefaultJoins = getNonDefaultJoinsAndLookups();

		
		// init order numbers if they are unset but ANSI syntax is on
		for(JoinComponent join : nonDefaultJoins) {
			if(join.getPersistentComponent().isToBeDeleted()) continue;

			if(join.isGenerateANSISyntax() && !join.hasUserDefinedJoinOrder()) {
				// disable the flags while initializing the join order
				boolean oldFlagForConversion = isConversionNeeded();

				// The conversion and recreate flags are turned off while initJoinOrder runs and
				// restored afterwards. Property changes made during that call then cannot set off
				// another recalculation. Note that the recreate flag is always restored to true,
				// whatever its earlier value was.
				setConversionNeeded(false);
				setRecreateDJs(false);
				try {
					join.initJoinOrder();						
				} finally {
					setConversionNeeded(oldFlagForConversion);
					setRecreateDJs(true);
				}
			}
		}
		
		// recreateDerivedJoins rebuilds the caches only when it finds an n-way join. If no derived
		// join was removed, the logical-source and order caches are rebuilt here instead.
		if (recreateDerivedJoins()==0) {
			initLogicalJoinToSourcesMap(true, null);
			initJoinToJoinOrderMap(true, null, -1);
		}
		
		// references recalculated by build
		nonDefaultJoins = getNonDefaultJoinsAndLookups();

		// defaults recalculated by build
		defaultJoins = getDefaultJoins();

		boolean nonDefaultJoinExists = false;
		// check that each and every source involved in nonDefault join
		Set<IMapComponent> connectedSources = new HashSet<IMapComponent>();
		for(JoinComponent join : nonDefaultJoins) {
			if(join.getPersistentComponent().isToBeDeleted()) continue;
			nonDefaultJoinExists = true;
			List<IMapComponent> joinSrcComps = getCachedLogicalJoinSources(join);
			// Every non-default join must reference at least two logical sources, and all of them
			// must be supported top-level sources of this dataset. Otherwise preparation stops
			// with an error.
			if(joinSrcComps==null || joinSrcComps.size()==0 || !sources.containsAll(joinSrcComps)) {
				lastIssues.add( new RootIssue(RootIssue.Level.ERROR, this, "NoValidSourceReferencesInJoinCondition", join.getName(), join.getJoinConditionText() ));
				return false;
			}
			int thisJoinSize = joinSrcComps.size();
			if(thisJoinSize==1) {
				lastIssues.add( new RootIssue(RootIssue.Level.ERROR, this, "AtLeastTwoReferencesForJoinInsideDataset", join.getName(), join.getJoinConditionText() ));
				return false;
			}
			connectedSources.addAll(joinSrcComps);
		}

		StringBuffer unconnectedSources = new StringBuffer();
		for(IMapComponent srcComp : sources) {
			if(connectedSources.contains(srcComp)) {
				continue;
			}
			if(unconnectedSources.length()>0) {
				unconnectedSources.append(", ");
			}
			unconnectedSources.append(srcComp.getName());
		}
		if(nonDefaultJoinExists && unconnectedSources.length()>0) {
			lastIssues.add( new RootIssue(RootIssue.Level.WARNING, this, "SourcesNotReferencedByAnyJoinCondition", getName(), unconnectedSources.toString() ));
		}


		setLastComponent(null);
		return true;

	}
	
	/**
	 * Removes the derived joins of the given regular join and creates them again
	 * based on its current join condition.
	 * @param join new natural join - the join corresponding to join condition
	 * @param newJoinConditionText text for the join corresponding to join condition
	 * @return number of derived joins removed
	 * @throws MappingException if any error occurs
	 */
    public int recreateDerivedJoins(JoinComponent join, String newJoinConditionText) throws MappingException, AdapterException {
    	int djsRemoved = 0;
    	if (join.isDerived()) return djsRemoved;
    	//1. remove the current derived joins
    	djsRemoved = removeDerivedJoins(join);
    	if (djsRemoved > 0) {
    		resetGraphicalSourceToJoinMap();
    	}    	
    	resetLogicalJoinToSourcesMap();
    	resetJoinToJoinOrderMap();

		
		//2. create derived joins reflecting the new join condition
		addDerivedJoins(join, newJoinConditionText);
		return djsRemoved;
	}

    /**
     * Removes all derived joins and creates them again based on the current regular joins.
     * @return number of derived joins removed
     * @throws MappingException
     * @throws AdapterException
     */
	public int recreateDerivedJoins() throws MappingException, AdapterException {
    	// Derived joins are rebuilt only when the recreate flag is set. The return value counts
    	// the derived joins removed.
    	if (!isRecreateDJs()){
    		return 0;
    	}
    	List<JoinComponent> regularJoins = new ArrayList<JoinComponent>();
    	boolean needToRebuild = false;
    	int djsRemoved  = 0;
    	List<IMapComponent> sources = getSupportedSourceComponents();
		for(IMapComponent joinComp : getTopLevelComponentsOfType("JOIN")) {
			JoinComponent join = (JoinComponent)joinComp;
			if (join.isDerived()){
				removeComponent(joinComp);
				djsRemoved++;
			}
			else{
				if (!join.isDefaultJoin()){
					//one join may have condition a.id = b.id and b.id = c.id and a.id = 2 
					//or this = a.id and a.id = b.id
					regularJoins.add(join);
					join.setDerivedFromText("");
					List<IMapComponent> xrefSrcs  = join.getReferencedSourcesFromJoinCondition(sources);
					for (IMapComponent joinSrc : join.getOrderedJoinSources()){
						if (!xrefSrcs.contains(joinSrc)){
							xrefSrcs.add(joinSrc);
						}
					}
					// Only a join whose condition references more than two sources needs derived
					// joins. Example: a.id = b.id and b.id = c.id references a, b and c.
					if (xrefSrcs.size()>2){
						needToRebuild = true;
					}
				}
			}
		}
		if (needToRebuild){
			initGraphicalSourceToJoinsMap(true, null);
			initLogicalJoinToSourcesMap(true, null);
			initJoinToJoinOrderMap(true, null, -1);
			for (JoinComponent join : regularJoins){
				sources = getCachedLogicalJoinSources(join);
				if (sources.size()>2){
					for (int i=2; i<sources.size(); i++){
						IMapComponent additionalSource = sources.get(i);
						//validate or create additionalSource ->  source[j], for j = 0 to 1
						boolean connected = false;
						for (int j=0; j<2; j++){
							IMapComponent derivedJoinConnectionTarget = sources.get(j);
							// find tree(s) made by derived joins only (they might have been connected previously, and fan in more than 2)
							// the goal is to minimize the number of derived joins
							if (checkOrCreateDerivedJoin(join, additionalSource, derivedJoinConnectionTarget)){
								connected = true;
								break;
							}
						}
						// Unlike addDerivedJoins, a join that cannot be expressed in pairs is only
						// logged here, so the rebuild continues.
						if (!connected){
							JAVA_LOGGER.warning("Not possible to achieve this n-way join: " + join.getJoinConditionText());
						}
					}
				}
			}
		}
		return djsRemoved;
    }
    

    protected List<IMapComponent> getUnsupportedComponents() throws MappingException {
		List<IMapComponent> result = new ArrayList<IMapComponent>();
		result.addAll(getTopLevelComponentsOfType("AGGREGATE"));  
		result.addAll(getTopLevelComponentsOfType("EXPRESSION"));
		result.addAll(getTopLevelComponentsOfType("SEQUENCE"));
		result.addAll(getTopLevelComponentsOfType("DATASET"));
        return result;
	}
	
	public List<IMapComponent> getSupportedSourceComponents() throws MappingException {
		List<IMapComponent> result = new ArrayList<IMapComponent>();
		// Datastores are ordered by their datastore order, with ties kept in discovery order.
		// Signature owner holders and files follow.
		Map<Integer, List<IMapComponent>> orderToCompsMap = new HashMap<Integer, List<IMapComponent>>();
		List<Integer> datastoreOrders = new ArrayList<Integer>();
		for (IMapComponent comp : getTopLevelComponentsOfType("DATASTORE")) {
			if(comp.getConcreteComponent().isToBeDeleted()) continue;
			Integer order = ((DatastoreComponent)comp).getDatastoreOrder();
			List<IMapComponent> compsOfThisOrder = orderToCompsMap.get(order);
			if(compsOfThisOrder==null) {
				compsOfThisOrder = new ArrayList<IMapComponent>();
				orderToCompsMap.put(order,compsOfThisOrder);
				datastoreOrders.add(order);
			}
			compsOfThisOrder.add(comp);
		}
		if(datastoreOrders.size()>0) {
			Collections.sort(datastoreOrders);
			for(Integer i : datastoreOrders) {
				result.addAll(orderToCompsMap.get(i));
			}
		}
		result.addAll( getConcreteComponent().getTopLevelSignatureOwnerHolders());
		result.addAll(getTopLevelComponentsOfType("FILE"));
		return result;
	}
	
	protected void addFiltersToJoinTree(JoinTree joinTree) throws MappingException, AdapterException {
		for(IMapComponent filterComp : rowFilters) {

			// obtain source set for the filter by global id
			Set<String> srcIds = new HashSet<String>();
			for(IMapComponent filterSrc :  filterToSrcMap.get(filterComp)) {
				srcIds.add(filterSrc.getGlobalId());
			}

			// add the filter to the join tree according to its sources
			joinTree.addFilter(filterComp, srcIds, true, false);
		}
	}
	
	protected void afterConnectJoins() throws MappingException, AdapterException  {
		if(getComponent().getOutputConnectorPointCount()>0 && lastComponent!=null && lastComponent.getOutputConnectorPointCount()>0) {                
			getComponent().getOutputConnectorPoint(0).setChildConnectorPoint(lastComponent.getOutputConnectorPoint(0));
			printConnectedTree(lastComponent, 0);
		}
		setConversionNeeded(false);
		
	}
	
	/**
	 * Default to always return true.
	 * @param filter filter component which is proposed either may be or is a child dataset
	 * @return <CODE>true</CODE> if this filter component is be expected as a row filter, otherwise <CODE>false</CODE>
	 */
	protected boolean isRowFilter(FilterComponent filter) throws MappingException, AdapterException {
		return true;
	}

	private void printConnectedTree(IMapComponent comp, int level) {
		String indent0 = "<JoinTree> " + (level<=0 ? "" : String.format("%"+level+"s"," "));
        JAVA_LOGGER.finest(indent0 + comp.getName());
        try {
        	for(IMapComponent upstreamComp : comp.getUpstreamConnectedLeafComponents()) {
        		printConnectedTree(upstreamComp, level+2);
        	}
        } catch( MapConnectionException e) {
        	// ignored, this is only debug output
        }
	}
	
	/**
	 * Check if given component is a composite type 
	 * @return <CODE>true</CODE> if component is a composite type
	 */
	public boolean isCompositeComponentType( ) {
		return true;
	}
	
	//check whether a component of the given type can be a child of this Dataset
	public boolean supportComponentOfType(String type) {
		if (type == null) {
			return false;
		} else {
			// AGGREGATE children are allowed only in a DatasetX.
			if ((type.equals("AGGREGATE")) && (!(this instanceof DatasetX))) {
				return false;
			} else {
				return true;
			}
		}
	}

	public List<JoinComponent> findDerivedJoins(JoinComponent join) throws PropertyException, MapComponentException {
		List<JoinComponent> result = new ArrayList<JoinComponent>();
		String derivedJoinsText = join.getDerivedJoinsText();
		if (derivedJoinsText!=null) {
			derivedJoinsText = derivedJoinsText.trim();
			if (derivedJoinsText.length()>0){
				for (String djName : derivedJoinsText.split(",")){
					IMapComponent derivedJoin = findComponent(djName);
					if (derivedJoin!=null && derivedJoin instanceof JoinComponent){
						result.add((JoinComponent)derivedJoin);
					}
				}
			}
		}
		return result;
	}
	
	public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException{
		// Datasets never run on a file technology.
		return super.isValidForTechnology(techno, issues) && (techno.isFileTechnology() == false);
	}

	@Override
	public List<IMapComponent> getUpstreamInScopeLeafComponentsFor(IMapComponent comp) 
		throws MappingException, AdapterException {
    	return getComponents();
    }
	
	public int removeDerivedJoins(JoinComponent join) throws MappingException, AdapterException{
		int result = 0;  
		if (!join.isDerived()){				
			String derivedJoinsText = join.getDerivedJoinsText();
			if (derivedJoinsText.trim().length()>0){
					for(JoinComponent dj : join.getDerivedJoins(this)){
						String derivedFromText = dj.getDerivedFromText();
						String rjName = join.getBusinessName();
						// A derived join that belongs only to this regular join is deleted. A
						// shared one just has this join's name removed from its derivedFrom list.
						// Example: "J1,J2" minus "J1" gives "J2".
						if (derivedFromText.equals(rjName)){
							removeComponent(dj, true);
							result++;
						}
						else{
							int idx = derivedFromText.indexOf(rjName+",");
							if (idx<0){
								idx = derivedFromText.indexOf("," + rjName);
							}
							if (idx>=0){
								derivedFromText = derivedFromText.substring(0, idx) + derivedFromText.substring(idx + rjName.length() + 1);
								dj.setDerivedFromText(derivedFromText);
							}
						}
					}
				join.setDerivedJoinsText("");
			}
		}
		return result;
	}
	
	public void handleMapChangeEvent(MapChangeEvent event)
		throws MapComponentException, AdapterException, MappingException {
		if(event.getTime() == MapChangeEvent.EventTime.BEFORE) {
			return;
		}
		MapChangeEvent.EventType eventType = event.getType();
		Object obj = event.getObject();
		if(eventType == MapChangeEvent.EventType.DELETE && 
				obj instanceof JoinComponent && !(obj instanceof LookupComponent)) {
			JoinComponent joinComp = (JoinComponent)obj;
			String joinName = joinComp.getBusinessName();
			if(joinComp.isDerived()) {//delete the join we must remove the reference in the related regular join's DERIVED_JOINS property
				List<JoinComponent> regularJoins = joinComp.getDerivedFrom(this);
				for(JoinComponent rj : regularJoins){
					String derivedJoinsText = rj.getDerivedJoinsText();
					// The join name is cut from the comma-separated list together with one
					// adjacent comma. Example: removing "DJ2" from "DJ1,DJ2,DJ3" gives "DJ1,DJ3",
					// and removing it from "DJ1,DJ2" gives "DJ1".
					int idx = indexOfName(derivedJoinsText, joinName);
					if (idx==0){
						int idx2 = derivedJoinsText.indexOf(",", joinName.length());
						if (idx2==-1){
							derivedJoinsText = "";
						}
						else{
							derivedJoinsText = derivedJoinsText.substring(idx2+1);
						}
					}
					else if (idx>0){
						int idx2 = derivedJoinsText.indexOf(",", idx+joinName.length());
						if (idx2==-1){
							derivedJoinsText = derivedJoinsText.substring(0, idx-1);
						}
						else{
							derivedJoinsText = derivedJoinsText.substring(0, idx) + derivedJoinsText.substring(idx2+1);
						}
					}
					rj.setDerivedJoinsText(derivedJoinsText);
				}
				joinComp.setDerivedFromText("");
			}			
		}
		// Any component created or deleted under this dataset forces the next connectJoins call to
		// recalculate.
		if((eventType == MapChangeEvent.EventType.CREATE ||
				eventType == MapChangeEvent.EventType.DELETE) && obj instanceof IMapComponent) {
			//whenever a component is added or deleted, recalculate the dataset connections
			setConversionNeeded(true);

		}		
	}
	
	public boolean convertToFlow(List<RootIssue> result) {
		// record problem in current operation
		boolean foundError = false;
		try {
			result.addAll(connectJoins(true));

			IMapComponent lastComp = getLastComponent();

			//propagate components to the parent container
			List<IMapComponent> components = getAllComponents();
			for (IMapComponent comp : components) {
				MapComponent mapComp = comp.getConcreteComponent();
				
				String compName = mapComp.getName();
				// Each child moves to the root container and is renamed if its name clashes there,
				// and the component list is rebuilt after each move, so later names are checked
				// against it.
				String newCompName = getRootContainer().generateUniqueComponentName(compName);
				mapComp.setComponentOwner(getRootContainer());
				if (!compName.equals(newCompName)){
					mapComp.setName(newCompName);
				}
				getRootContainer().rebuildComponentList();
			}

			// stitch from end of child tree to starting point
			if (lastComp != null){
				lastComp.getOutputConnectorPoint(0).setParentConnectorPoint(null);
			}
			getOutputConnectorPoint(0).setChildConnectorPoint(null);
			MapConnectorPoint frPoint = getOutputConnectorPoint(0);
			// Downstream targets are captured before the dataset output is disconnected. They are
			// then reconnected from the last child component.
			List<MapConnectorPoint> toPoints = frPoint.getDownstreamConnectedPoints();
			frPoint.removeAllConnections();
			if (lastComp != null){
				frPoint = lastComp.getOutputConnectorPoint(0);				
			}
			
			for(MapConnectorPoint toPoint : toPoints) {
					frPoint.connectTo(toPoint);				
			}
			// remove the dataset from mapping
			getRootContainer().removeComponent(this);
			for (IMapComponent comp : components){
				comp.getConcreteComponent().resetAttributeXRefs();
			}

		} catch (Exception ex) { 
			result.add(new RootIssue(ex));
			foundError = true;
			return foundError;
		} 

		return foundError;
	}
	
	/**
	 * Renaming the dataset resets the attribute maps of the output connector points of its child components
	 */
	@Override
	public void setName(String value) throws MappingException {
		super.setName(value);
    	for( IMapComponent comp : getAllComponents() ) {
    		List<MapConnectorPoint> outputCPs = comp.getOutputConnectorPoints();
    		if (outputCPs != null){
    			for (MapConnectorPoint outputCP : outputCPs){
    				outputCP.resetAttributeXMap();
    			}
    		}
    	}		
	}
	
	@Override
	public void removeComponent(IMapComponent comp, boolean removeReferencingExpressions)  throws MappingException, AdapterException {
		
		if(comp instanceof DatastoreComponent) {
			String compName = comp.getName();
			for(JoinComponent jOrL : getNonDefaultJoinsAndLookups()) {
				if (jOrL instanceof LookupComponent) {
					LookupComponent lookup = (LookupComponent)jOrL;
					// remove lookup if driver or lookup source removed
					if( compName.equals(lookup.getDriverSourceName()) || compName.equals(lookup.getLookupSourceName()) ) {
						removeComponent(lookup, removeReferencingExpressions);
					}
				} else if(!jOrL.isDerived() && 
						(compName.equals(jOrL.getLeftSourceName()) || compName.equals(jOrL.getRightSourceName()))) {
					// join uses a direct reference to the removed comp, remove join
					removeComponent(jOrL, removeReferencingExpressions);
				}
			}
		}

		super.removeComponent(comp, removeReferencingExpressions);
		
	}
	
	private void prepareForAdjustPhysicalDesigns() throws MapComponentException {
		physicalNodeToCompFullNameMap.clear();
		if (this.getMapRootContainer() instanceof Mapping){
			Mapping mapping = (Mapping)this.getMapRootContainer();
			for (MapPhysicalDesign spec : mapping.internalGetPhysicalDesigns()){
				Map<MapPhysicalNode, String> specPhysicalNodeToCompFullNameMap = new LinkedHashMap<MapPhysicalNode, String>();
				physicalNodeToCompFullNameMap.put(spec, specPhysicalNodeToCompFullNameMap);
				for (MapPhysicalNode node : spec.getPhysicalNodes()){
					IMapComponent comp = node.getLogicalComponent();
					if (comp!=null){
						MapComponentDelegate delegate = comp.getDelegate();
						if (delegate instanceof JoinComponent){
							if (((JoinComponent)delegate).isDerived()){
								specPhysicalNodeToCompFullNameMap.put(node, comp.getFullName());
								spec.componentIdentityWillChange(comp);
							}
						}
					}
				}
			}
		}	
	}	

	
	private void adjustPhysicalDesigns() throws AdapterException, MapComponentException, MappingException{
		if (this.getMapRootContainer() instanceof Mapping){
			for (MapPhysicalDesign spec : physicalNodeToCompFullNameMap.keySet()){
				Map<MapPhysicalNode, String> specPhysicalNodeToCompFullNameMap = physicalNodeToCompFullNameMap.get(spec);
				for (MapPhysicalNode node : specPhysicalNodeToCompFullNameMap.keySet()){
					String compFullName = specPhysicalNodeToCompFullNameMap.get(node);
					IMapComponent comp = ((Mapping)this.getMapRootContainer()).findComponentByName(compFullName);
					if (comp!=null){
						spec.componentIdentityHasChanged(comp, node);
					}
				}
			}
		}	
	}

	
	public boolean isConversionNeeded() throws PropertyException
	{
		return getComponent().getBooleanPropertyValue(PROPKEY_CONVERSION_NEEDED);
	}
	
	public void setConversionNeeded(boolean conversionNeeded) throws PropertyException
	{
		getComponent().setBooleanPropertyValue(PROPKEY_CONVERSION_NEEDED, conversionNeeded);
	}
	
	public boolean isRecreateDJs() throws PropertyException
	{
		return getComponent().getBooleanPropertyValue(PROPKEY_RECREATE_DERIVED_JOINS);
	}
	
	public void setRecreateDJs(boolean recreateDJs) throws PropertyException
	{
		getComponent().setBooleanPropertyValue(PROPKEY_RECREATE_DERIVED_JOINS, recreateDJs);
	}
	
	public IMapComponent getLastComponent() throws AdapterException, MappingException{
		// This may rebuild the join tree first. If the cached last component is missing, it is
		// looked up by its stored name. If it is still missing, a full rebuild with derived-join
		// recreation is forced.
		connectJoins(true); //if necessary
		if (lastComponent==null){
			String lastComponentName = getComponent().getStringPropertyValue(PROPKEY_LAST_COMPONENT_NAME);
			if (lastComponentName!=null && lastComponentName.trim().length()>0){
				lastComponent = findComponent(lastComponentName);
			}
		}
		if (lastComponent==null){
			setConversionNeeded(true);
			setRecreateDJs(true);
			connectJoins(true);
		}
		return this.lastComponent;
	}
	
	protected void setLastComponent(IMapComponent comp) throws PropertyException{
		this.lastComponent = comp;
		// The name is stored as a property so the last component can be found again after the
		// in-memory reference is lost. An empty string means none.
		getComponent().setPropertyValue(PROPKEY_LAST_COMPONENT_NAME, comp == null ? "" : comp.getName());
	}
}
