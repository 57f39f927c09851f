package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingGenericTechnology;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.MapExpression.ExecuteOnLocation;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.RootIssue;

/**
 * Extended Dataset support for scenario with mixed filters and aggregations.
 * The dataset is expanded into a terminating expression component, optional
 * source aggregate components and an optional staging aggregate component.
 */
public class DatasetX extends Dataset {

    /**
     * The mapping component type name.
     */
    public static final String COMPONENT_TYPE_NAME = "DATASETX"; //$NON-NLS-1$

    /**
     * Name of terminating expression component.
     */
    public static final String TERMINATING_EXPR_COMPONENT_NAME = "DSX_EXPR"; //$NON-NLS-1$

    /**
     * Name of source aggregate component.
     */
    private static final String SRC_AGG_COMPONENT_NAME = "AGG_SRC"; //$NON-NLS-1$

    /**
     * Name of staging aggregate component.
     */
    private static final String STG_AGG_COMPONENT_NAME = "AGG_STG"; //$NON-NLS-1$

    /** terminating expression component */
    private ExpressionComponent mTerminatingExprComp = null;

    /** staging aggregate component */
    private Aggregate11gComponent mStagingAggComp = null;

    /** mapping from component to the nearest local (can be executed at source/staging) upstream component  */
    private Map<IMapComponent, IMapComponent> compToLastLocalMap = new LinkedHashMap<IMapComponent, IMapComponent>();

    /** mapping from the nearest local (can be executed at source/staging) upstream component  to a set of downstream component */
    private Map<IMapComponent, Set<IMapComponent>> lastLocalToCompsMap = new LinkedHashMap<IMapComponent, Set<IMapComponent>>();

    /** set of attributes containing aggregation functions */
    private Set<MapAttribute> mIsAggAttr = new LinkedHashSet<MapAttribute>();

    /** set of attributes with no staging aggregates */
    private Set<MapAttribute> mIsSrcAttr = new LinkedHashSet<MapAttribute>();

    /** set of staging filter components */
    private Set<IMapComponent> mIsStagingFilter = new LinkedHashSet<IMapComponent>();

    /** mapping from component to the source aggregate component that existed prior to tree expansion */
    private Map<IMapComponent, Aggregate11gComponent> mBeforeSrcAggMap = 
        new LinkedHashMap<IMapComponent, Aggregate11gComponent>();

    /** mapping from component to its source aggregate component, if any exists */
    private Map<IMapComponent, Aggregate11gComponent> mSrcAggMap = new LinkedHashMap<IMapComponent, Aggregate11gComponent>();

    /** flag indicating whether the dataset expansion is currently in progress */
    private boolean mIsExpandInProgress = false;

    public DatasetX(MapComponent component) throws MappingException {
        super(component);
    }
    
    /**
     * Creates an empty composite map component.
     * 
     * @param componentType
     *            the component type.
     * 
     * @exception MapComponentException
     */
    public DatasetX(MapComponentType componentType) throws MapComponentException {
        super(componentType);
    }

    /**
     * Creates a composite map component.
     * 
     * @param owner
     *            the mapping or component container that will hold the
     *            component.
     * @param name
     *            the name of the composite component.
     */
    public DatasetX(MapComponentOwner owner, String name)
            throws MappingException, AdapterException {
        super(owner, COMPONENT_TYPE_NAME, name);
    }

    public MapAttribute addAttribute(String name,
            MapExpression pExpression, IDataType pDataType, Integer pSize,
            Integer pScale) throws MappingException, AdapterException {
        MapConnectorPoint outPoint = getComponent().getOutputConnectorPoint(0);

        MapAttribute newAttr = outPoint.createAttribute(name);
        newAttr.setExpression(null, pExpression);
        newAttr.setDataType(pDataType, pSize, pScale);
        return newAttr;
    }

    public MapAttribute addAttribute(String name, String pExpressionText,
            IDataType pDataType, Integer pSize, Integer pScale)
            throws MappingException, AdapterException {
        MapConnectorPoint outPoint = getComponent().getOutputConnectorPoint(0);

        MapAttribute newAttr = outPoint.createAttribute(name);

        MapExpression newExpr = new MapExpression(newAttr, pExpressionText);
        newAttr.setExpression(null, newExpr);

        List<MapExpressionXRef> xrefs = newExpr.getCrossReferences();

        // set scoper input attribute on new expression
        if (xrefs.size() > 0) {
            MapConnectorPoint scopingInputPoint = xrefs.get(0)
                    .getScopingInputPoint();
            newExpr.setScopingInputPoint(scopingInputPoint);
        }
        // TODO: need to set size and scale based on input attribute?
        newAttr.setDataType(pDataType, pSize, pScale);
        return newAttr;
    }

    /**
     * Retrieves the terminating expression component.
     */
    public IMapComponent getTerminatingExprComponent() throws MappingException, AdapterException {
    	if (mTerminatingExprComp == null) {
    		// The exact name is tried first. If that fails, the first EXPRESSION component whose
    		// name contains DSX_EXPR is used, which matches a renamed copy such as DSX_EXPR1. A
    		// null result stays uncached, so the lookup runs again on the next call.
    		mTerminatingExprComp = (ExpressionComponent) super.findComponent(TERMINATING_EXPR_COMPONENT_NAME);
    		JAVA_LOGGER.fine("found terminating expression " + mTerminatingExprComp);
    		if (mTerminatingExprComp == null) {
    			List<IMapComponent> exprCompList = getAllComponentsOfType("EXPRESSION");
    			for (IMapComponent comp : exprCompList) {
                    String exprName = comp.getName();
                    if (exprName != null && exprName.contains(TERMINATING_EXPR_COMPONENT_NAME)) {
                        mTerminatingExprComp = (ExpressionComponent) super.findComponent(exprName);
                        break;
                    }
                }
    		}
    	}
    	return mTerminatingExprComp;
    }
    
	/**
	 * @see oracle.odi.domain.mapping.component.Dataset#afterConnect(oracle.odi.domain.mapping.MapConnectorPoint, oracle.odi.domain.mapping.MapConnectorPoint)
	 */
	@Override
	public void afterConnect(MapConnectorPoint from, MapConnectorPoint to) throws MapComponentException {
		// not implemented for now
	}

	@Override
	public void afterAddComponent(IMapComponent component) {
		// not implemented for now
	}

	/**
	 * @see oracle.odi.domain.mapping.component.Dataset#afterAddJoin()
	 */
	@Override
	protected void afterAddJoin() {
		// not implemented for now
	}

	@Override
	protected boolean customValidation(List<RootIssue> issueList, boolean debug, Mapping topLevelMapping) {
	    JAVA_LOGGER.fine("START DatasetX.customValidation: mIsExpandInProgress="
                + mIsExpandInProgress + ",debug=" + debug);
	    boolean foundError = false;
        // Expansion runs only outside debug validation and never re-entrantly. Expansion itself
        // triggers validation, so without the flag it would recurse. The finally clause clears the
        // flag even when expansion throws, and that exception becomes an issue instead of
        // escaping.
        if (!mIsExpandInProgress && !debug && isConversionNeeded()) {
            mIsExpandInProgress = true;
            try {
                foundError |= expandDataset(issueList, false, topLevelMapping);
            } catch (Exception ex) {
                issueList.add(new RootIssue(ex));
                foundError = true;
            } finally {
                mIsExpandInProgress = false;
            }
        }
        JAVA_LOGGER.fine("END DatasetX.customValidation: mIsExpandInProgress="
                + mIsExpandInProgress + ",debug=" + debug);
        return foundError;
    }

    /**
     * @see oracle.odi.domain.mapping.component.Dataset#findJoinForSources(java.util.List)
     */
    @Override
    public JoinComponent findJoinForSources(List<IMapComponent> sources)
        throws MappingException, AdapterException {
        JoinComponent result = super.findJoinForSources(sources);
        if (result != null) {
            return result;
        }
        
        // populate beforeConnect map before evaluating filter pushdown
        try {
            // The flag stops customValidation, which connectJoins or the expansion may trigger,
            // from starting a second expansion while this lookup is still running.
            mIsExpandInProgress = true;
            populateBeforeConnectJoin(null);
            super.connectJoins(true);
            
            // expand DatasetX before looking up the join again
            expandDataset(new ArrayList<RootIssue>(), true, null);
            
            return super.findJoinForSources(sources);
        } finally {
            mIsExpandInProgress = false;
        }
    }
    
    /**
     * @see oracle.odi.domain.mapping.component.Dataset#getLocationCode(oracle.odi.domain.mapping.IMapComponent)
     */
    @Override
    protected int getLocationCode(IMapComponent comp) throws MappingException, AdapterException {
        int result = super.getLocationCode(comp);
        // A source or unhinted filter whose condition touches the staging location is forced to
        // code 2 (staging). This changes where it lands in the join tree and in which aggregate it
        // ends up.
        if (comp.isOfType("FILTER") && mIsStagingFilter.contains(comp)) {
            result = 2;
        }
        return result;
    }

    /**
     * Expand the dataset to a collection of nested components, with a top-level staging expression and
     * inner source aggregates for computing the attributes not compatible with the staging location. 
     * 
     * @param issueList  list of issues generated by the plug-in 
     * @param skipValidation  if true, skip calling validation overrides on Dataset
     * 
     * @return true if any errors occurred
     * 
     * @throws MappingException
     */
    private boolean expandDataset(List<RootIssue> issueList, boolean skipValidation, MapRootContainer topLevelMapping)
            throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.expandDataset");
        boolean error = false;
        
        if (!skipValidation) {
            // populate beforeConnect map before evaluating filter pushdown
            populateBeforeConnectJoin(topLevelMapping);
            // perform additional validation, including applying join tree filter pushdown
            error |= super.customValidation(issueList, false);
            JAVA_LOGGER.fine("after join tree expansion: error=" + error);
        }
        
        // if no output attributes, skip the following steps, to avoid creating
        // invalid expression component.
        if (getOutputAttributes().size() == 0) {
        	JAVA_LOGGER.fine("no output attributes, skipping aggregate calculation");
        } else {
        	// The order matters. The terminating expression must exist before attributes are
        	// classified. Source aggregates for filters are created before those for attributes so
        	// that attributes can reuse them. Non-aggregate attributes and staging refs are
        	// handled only once some source aggregate exists, and the staging aggregate is handled
        	// last because it wraps everything upstream of the terminating expression.
        	processTerminatingExprComp();      // create terminating expression component
        	populateAttrInfo(topLevelMapping);         // populate attr property maps
	        error |= processFiltersForSourceAgg(issueList); // create source aggregates for filters
	        error |= processExprsForSourceAgg(issueList, true);  // find/create source aggregates for aggregate attributes
	        // With no source aggregate, non-aggregate attributes stay unchanged, since there is
	        // nothing to group them through.
	        if (mSrcAggMap.size() > 0) {
	            if (!error) {
	                error |= processExprsForSourceAgg(issueList, false); // find/create source aggregates for non-aggregate attribute
	            }
	            if (!error) {
	                error |= processStagingRefs(issueList);  // convert staging refs to use downstream staging agg
	            }
	        }
	        if (!error) {
	            error |= processStagingAgg(issueList);   // create staging aggregate component from inferred grouping
	        }
	        if (mStagingAggComp != null && !error) {
	            error |= processExprsForStagingAgg(issueList);
	        }
	        // This runs even after an error, so the dataset output always points at the
	        // terminating expression.
	        connectTerminatingExprComp();
        }
        JAVA_LOGGER.fine("END DatasetX.expandDataset: error=" + error);
        return error;
    }

    /**
     * Populate beforeConnect maps for source aggregate upstream of each source component,
     * staging aggregate component and staging filters.  Note that the staging aggregate
     * and staging filters are identified before the join is connected so that the filters
     * with staging code can be correctly pushed down for expression expansion.
     */
    private void populateBeforeConnectJoin(MapRootContainer topLevelMapping)
        throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.populateBeforeConnectJoin");
        
        // The maps are rebuilt from the current graph each time, so components that were removed
        // since the last run leave no stale entries.
        mBeforeSrcAggMap.clear();
        mSrcAggMap.clear();
        mIsStagingFilter.clear();
        
        if (mStagingAggComp == null) {
            mStagingAggComp =  (Aggregate11gComponent) super.findComponent(STG_AGG_COMPONENT_NAME);
            JAVA_LOGGER.fine("found staging aggregate " + mStagingAggComp);
        }
        
        List<IMapComponent> aggComps = getAllComponentsOfType("AGGREGATE11G");
        for (IMapComponent aggComp : aggComps) {
            // Any aggregate other than the staging one is taken as an earlier source aggregate.
            // Every leaf source upstream of it is mapped to it so that getSourceAgg can reuse it
            // rather than create a duplicate. A source upstream of two aggregates keeps the one
            // seen last.
            if (!aggComp.equals(mStagingAggComp)) {
                List<IMapComponent> sourceComps = new ArrayList<IMapComponent>();
                internalGetAllUpstreamSourceComponents(aggComp, sourceComps);
                for (IMapComponent c : sourceComps) {
                    mBeforeSrcAggMap.put(c, (Aggregate11gComponent)aggComp);
                }
            }
        }
        
        List<IMapComponent> filterComps = getAllComponentsOfType("FILTER");
        ILocation stagingLocation = getStagingLocation(topLevelMapping);
        List<IMapComponent> dataStorageComps = getDataStorageComponents();
        for (IMapComponent filterComp : filterComps) {
            // Only source or unhinted filters can be moved to staging; filters hinted elsewhere
            // keep their own location.
            if (filterComp.getExecuteOnHint() == ExecuteOnLocation.SOURCE ||
                filterComp.getExecuteOnHint() == ExecuteOnLocation.NO_HINT) {
                MapExpression expr = ((FilterComponent) filterComp).getFilterCondition();
                if (isStagingExpr(expr, stagingLocation, dataStorageComps)) {
                    mIsStagingFilter.add(filterComp);
                }
            }
        }
        JAVA_LOGGER.fine("END DatasetX.populateBeforeConnectJoin: aggComps=" + aggComps +
                ",mBeforeSrcAggMap=" + mBeforeSrcAggMap + ",mIsStagingFilter=" + mIsStagingFilter);
    }
    
    /**
     * Populate a list of source components topologically prior to
     * the given component, including itself if is a source component.
     * 
     * @param comp  a mapping component
     * @param result  list of results
     */
    private void internalGetAllUpstreamSourceComponents(IMapComponent comp, List<IMapComponent> result)
        throws MappingException {
        
        List<IMapComponent> upstreamComps = comp.getUpstreamConnectedLeafComponents();
        // A component with no upstream connections is taken as a source. The recursion can add the
        // same source more than once when branches converge.
        if (upstreamComps.size() == 0) {
            result.add(comp);
        } else {
            for (IMapComponent c : upstreamComps) {
                internalGetAllUpstreamSourceComponents(c, result);
            }
        }
    }
    
    /**
     * Populate maps for the last local (source or staging) component for each source component.
     * 
     * @param joinTree  a global join tree
     */
    private void computeLastLocalComp(JoinTree joinTree)
        throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.computeLastLocalComp: joinTree=" + joinTree);
        
        compToLastLocalMap.clear();
        lastLocalToCompsMap.clear();
        
        HashMap<String, IMapComponent> sourceGlobalIdMap = new HashMap<String, IMapComponent>();
        for (IMapComponent s : sources) {
            sourceGlobalIdMap.put(s.getGlobalId(), s);
        }
        
        int loc = getLocationCode(joinTree.getRoot());
        // Location codes below 2 count as source; code 3 is decided by the root's own execute-on
        // hint. Example: a root with code 3 and hint SOURCE is treated as a source, so the whole
        // tree gets one last local component.
        boolean isSource = getLocationCode(joinTree.getRoot()) < 2;
        if (loc == 3) {
            isSource = (joinTree.getRoot().getExecuteOnHint().equals(ExecuteOnLocation.SOURCE));
        }
        
        if (isSource) {
            JAVA_LOGGER.fine("joinTree=" + joinTree + ",joinTree.filters=" + joinTree.getFilters());
            addSourceLocation(joinTree, sourceGlobalIdMap);
        } else {
            List<JoinTree> processList = new ArrayList<JoinTree>();
            processList.add(joinTree);
            while (processList.size() > 0) {
                JoinTree parent = processList.remove(0);
                for (JoinTree child : parent.getSubtrees()) {
                    JAVA_LOGGER.fine("parent=" + parent + ",child=" + child +
                            ",parent.filters=" + parent.getFilters() + ",child.filters=" + child.getFilters());
                    // Breadth-first walk: a child whose code is lower than its parent's is where
                    // execution leaves its local location. That child subtree is recorded whole,
                    // and same-or-higher subtrees are searched further.
                    if (getLocationCode(parent.getRoot()) > getLocationCode(child.getRoot())) {
                        addSourceLocation(child, sourceGlobalIdMap);
                    } else {
                        processList.add(child);
                    }
                }
            }
        }
        JAVA_LOGGER.fine("compToLastLocalMap="  + compToLastLocalMap);
        JAVA_LOGGER.fine("lastLocalToCompsMap=="  + lastLocalToCompsMap);
        JAVA_LOGGER.fine("END DatasetX.computeLastLocalComp");
    }
    
    /**
     * Add source component's global id to the delegation maps.
     * 
     * @param joinTree  a join tree within the local scope of a top-level source/staging location
     * @param sourceGlobalIdMap  map from source component's global id to the component
     */
    private void addSourceLocation(JoinTree joinTree, Map<String, IMapComponent> sourceGlobalIdMap)
        throws MappingException, AdapterException {
        
    	JAVA_LOGGER.fine("DatasetX.addSourceLocation: joinTree=" + joinTree);
        IMapComponent lastComp = joinTree.getRoot();
        List<IMapComponent> filters = joinTree.getFilters();
        if (filters != null) {
            // Filters are scanned from last to first, so the last filter that still runs at source
            // (code below 2) becomes the insertion point. If no filter qualifies, the subtree root
            // is used.
            for (int i = filters.size()-1; i >= 0; i--) {
                IMapComponent filter = filters.get(i);
                JAVA_LOGGER.fine("filter=" + filter + ",loc=" + getLocationCode(filter));
                if (getLocationCode(filter) < 2) {
                    lastComp = filter;
                    break;
                }
            }
        }
        JAVA_LOGGER.fine("filters=" + filters + ",lastComp=" + lastComp);
        Set<IMapComponent> sourceComps = new LinkedHashSet<IMapComponent>();
        for (String id : joinTree.getSourceGlobalIds()) {
            IMapComponent sourceComp = sourceGlobalIdMap.get(id);
            // A global id missing from sourceGlobalIdMap puts a null key into both maps.
            compToLastLocalMap.put(sourceComp, lastComp);
            sourceComps.add(sourceComp);
        }
        lastLocalToCompsMap.put(lastComp, sourceComps);
    }
    
    /**
     * Retrieve or create the terminating expression component, and connect upstream
     * of output connector point.
     */
    private void processTerminatingExprComp() throws MappingException, AdapterException {
        JAVA_LOGGER.fine("START DatasetX.processTerminatingExprComp");
        IMapComponent lastComp;
        
        if (mTerminatingExprComp == null) {
            mTerminatingExprComp = (ExpressionComponent) getTerminatingExprComponent();
            if (mTerminatingExprComp == null) {
            	JAVA_LOGGER.fine("creating new terminating expression component");
                mTerminatingExprComp = (ExpressionComponent)
                    super.createComponent("EXPRESSION", TERMINATING_EXPR_COMPONENT_NAME);
            }
        }
        
        MapConnectorPoint outputPoint = getOutputConnectorPoint(0);
        MapConnectorPoint childPoint = outputPoint.getChildConnectorPoint();
        lastComp = (childPoint == null? null : childPoint.getOwningComponent());
        JAVA_LOGGER.fine("childPoint=" + (childPoint == null ? "null" : childPoint.getFullName()) +
                ",lastComp=" + (lastComp == null ? "null" : lastComp.getFullName()));
        
        // This re-inserts the terminating expression between the current last component and the
        // dataset output whenever something else has become the output's child.
        if (lastComp != null && !mTerminatingExprComp.equals(lastComp)) {
            // re-connect expression component to output connector point
        	JAVA_LOGGER.fine("reconnecting terminating expression component");
            mTerminatingExprComp.getInputPoint().removeAllConnections();
            lastComp.connectTo(mTerminatingExprComp, null);
            outputPoint.setChildConnectorPoint(mTerminatingExprComp.getOutputPoint());
        }
        
        boolean aggreOnSourceExist = false;
        for (MapAttribute attr : getOutputAttributes()) {
            MapExpression expr = attr.getExpression();
            if (expr == null) {
                continue;
            }
            // Only an aggregation that can run at source (hint SOURCE or none) sets this flag. It
            // controls whether execute-on locations are copied onto the terminating attributes
            // below.
            if (expr.containsAggregationFunction(getTechnology(expr)) &&
                (expr.getExecuteOnHint() == ExecuteOnLocation.SOURCE ||
                expr.getExecuteOnHint() == ExecuteOnLocation.NO_HINT)) {
                aggreOnSourceExist = true;
            }
            boolean shouldBeFixed = false;
            for (MapExpressionXRef xref : expr.getCrossReferences()) {
                IExpressionReferencedObject ref = xref.getReferencedObject();
                if (ref instanceof MapAttribute) {
                    shouldBeFixed = true;
                    break;                    
                }                    
            }
            // clear the execute-on location of attributes referencing other attributes
            if (shouldBeFixed) {
                // An expression that refers to another attribute has its fixed location cleared so
                // that placement can be inferred again after the rewrite.
                attr.setExecuteOnLocation(null);
            }
        }
        // remove obsolete attributes in terminating expression component
        HashMap<String, MapAttribute> exprCompAttrsMap = new HashMap<String, MapAttribute>();
        HashMap<String, MapAttribute> outputAttrsMap = new HashMap<String, MapAttribute>();
        for (MapAttribute attr : getOutputAttributes()) {
          if (attr.isActive()) {
            outputAttrsMap.put(attr.getName(), attr);
          } 
        }
        for (MapAttribute attr : mTerminatingExprComp.getAttributes()) {
          // Inactive output attributes are left out of the map, so the terminating expression
          // drops them here even when the loop below keeps an inactive attribute that has
          // expression text.
          if (!outputAttrsMap.containsKey(attr.getName())) {
            mTerminatingExprComp.getOutputPoint().removeAttribute(attr);
          }
        }
        
        for (MapAttribute attr : mTerminatingExprComp.getAttributes()) {
            exprCompAttrsMap.put(attr.getName(), attr);
        }
        
        // copy attributes and applies source location to the terminating expression
        for (MapAttribute outputAttr : getOutputAttributes()) {          
          // Inactive attributes are copied only when they have expression text and the dataset is
          // not inside a reusable mapping.
          if (!outputAttr.isActive()) {
            String expressionText = outputAttr.getExpression().getText();
            if (expressionText == null || expressionText.isEmpty()
                || getRootContainer() instanceof ReusableMapping) {
              continue;
            }
          }
            
            String name = outputAttr.getName();
            
            MapAttribute attr = null;
            if (!exprCompAttrsMap.containsKey(name)) {
            	String exprText = outputAttr.getExpression().getText();
            	if (exprText == null) exprText = "";
            	IDataType dt = outputAttr.getDataType();
                attr = mTerminatingExprComp.addExpression(
                		name, exprText, dt, outputAttr.getSize(), outputAttr.getScale());
                exprCompAttrsMap.put(name, attr);
            } else {
                attr = exprCompAttrsMap.get(name);
                MapExpression outputExpr = outputAttr.getExpression();
                String outputAttrExprText = outputExpr.getText();
                if (outputAttrExprText == null) outputAttrExprText = "";
                if (attr.getExpression() == null || 
                		!outputAttrExprText.equals(attr.getExpression().getText())) {
                    attr.setExpressionText(outputAttrExprText);
                } else { // same text, validate the original expression instead of the attr expression
                	// When the text is unchanged it is not set again. The output attribute's own
                	// expression is validated instead, so its cross-references stay current.
                	outputExpr.validate();
                }
            }
            
            JAVA_LOGGER.fine("attr " + outputAttr.getFullName() +
                  " expr " + outputAttr.getExpression().getText() +
                  ", xref count=" + outputAttr.getExpression().getReferenceCount());
            
            // transfer execute on hint
            attr.setExecuteOnHint(outputAttr.getExecuteOnHint());
            // transfer source location if at least one aggregation component located at source
            if (aggreOnSourceExist) {
                attr.setExecuteOnLocation(outputAttr.getExecuteOnLocation());
            }
        }
        
        // reorder the attributes in the terminating expression comp so they match the order in the original
      for (MapAttribute outputAttr : getOutputAttributes()) {
        MapAttribute toBeOrderedAttr = mTerminatingExprComp.getOutputPoint().findAttribute(outputAttr.getName());
        if (toBeOrderedAttr != null) {
          mTerminatingExprComp.getOutputPoint().reorderAttribute(toBeOrderedAttr,outputAttr.getPosition());
        }
      }
        

        JAVA_LOGGER.fine("END DatasetX.processTerminatingExprComp");
	}

    /**
     * Connect terminating expression component to output of dataset component.
     */
    private void connectTerminatingExprComp() throws MapComponentException {
        JAVA_LOGGER.fine("START DatasetX.connectTerminatingExprComp");
        if (mTerminatingExprComp != null) {
            MapConnectorPoint outputPoint = getOutputConnectorPoint(0);
            outputPoint.setChildConnectorPoint(mTerminatingExprComp.getOutputPoint(), true);
        }
        JAVA_LOGGER.fine("END DatasetX.connectTerminatingExprComp");
    }

    /**
     * Retrieve the default staging location as defined in the mapping.
     * @param topLevelMapping 
     * 
     * @return location of the staging IContext
     */
    private ILocation getStagingLocation(MapRootContainer topLevelMapping)
        throws MappingException, AdapterException {

        MapRootContainer rootContainer = null;
        if (topLevelMapping == null) {
            rootContainer = getRootComponentOwner();
        } else {
            rootContainer = topLevelMapping;
        }
        
        ILocation result = null;
            
        if (rootContainer instanceof Mapping) {
            Mapping parentMapping = (Mapping) rootContainer;
            String defaultStagingLocation = parentMapping.getDefaultStagingLocationName();
            // An empty or null default staging name falls back to the location of the last
            // data-storage target. In a reusable mapping the first non-null location of a
            // data-storage component is used, and if locations differ only a warning is logged.
            if (defaultStagingLocation != null && !defaultStagingLocation.equals("")) {
                ILogicalSchema stagingSchema = getAdapter().getGlobalObjectHelper()
                        .getLogicalSchema(defaultStagingLocation.trim());
                if (stagingSchema != null) {
                    result = getAdapter().getLocationAdapter(
                                    stagingSchema,
                                    getOptimizationContext(parentMapping));
                }
            } else {
                
                for (IMapComponent targetComp : parentMapping.getTargets()) {
                    if (targetComp.getComponentType().isDataStorageComponent()) {
                        result = targetComp.getComponentLocation(
                                getOptimizationContext(parentMapping));
                    }
                }
            }
        } else {
            for (IMapComponent comp : getDataStorageComponents()) {
                ILocation loc = comp.getComponentLocation(null);
                if (loc != null) {
                    if (result == null) {
                        result = loc;
                    } else if (!loc.locationEquals(result)) {
                        JAVA_LOGGER.warning("Not all components in reusable mapping are in the same location!");
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Retrieve the optimization context from the mapping's default physical configuration.
     */
    private IContext getOptimizationContext(Mapping mapping) throws MappingException, AdapterException {
        MapPhysicalDesign spec = mapping.internalGetFirstPhysicalDesign();
        IContext context = null;

        if (spec != null) {
            context = spec.getOptimizationContext();
        }
        if (context == null) {
            context = mapping.getDefaultContext();
        }
        return context;
    }
    
    /**
     * Gets all data storage components (eg. target and datastore input) in the flow.
     * @return list of data storage components
     */
    private List<IMapComponent> getDataStorageComponents()
        throws MappingException, AdapterException {
        
        List<IMapComponent> result = new ArrayList<IMapComponent>();
        for (IMapComponent comp : getAllComponents()) {
            if (comp.getComponentType().isDataStorageComponent()) {
                result.add(comp);
            }
        }
        return result;
    }
    
    /**
     * Returns true if a referenced component of the expression is in the staging location.
     * 
     * @param expr  mapping expression
     * @param stagingLocation  location of the staging area
     * @param dataStoreComps  list of datastore components
     * @return true if the expression can execute inside the staging area 
     */
    private boolean isStagingExpr(MapExpression expr, ILocation stagingLocation,
                                    List<IMapComponent> dataStoreComps) 
        throws MappingException, AdapterException {
        
        if (stagingLocation != null) {
            for (MapExpressionXRef xref : expr.getCrossReferences(dataStoreComps)) {
                if (xref.getReferencedAttribute() != null) {
                    IMapComponent refComp = xref.getReferencedAttribute().getOwningComponent();
                    List<IMapComponent> refComps = new ArrayList<IMapComponent>();
                    // A signature-owner reference is followed to the attributes it stands for, so
                    // the real components' locations are compared.
                    if (refComp.isSignatureOwnerHolder()) {
                        for (MapAttribute refAttr :
                            xref.getReferencedAttribute().getReferences(null, true)) {
                            refComps.add(refAttr.getOwningComponent());
                        }
                    } else {
                        refComps.add(refComp);
                    }
                    
                    IContext context = stagingLocation.getContext();
                    for (IMapComponent c : refComps) {
                        
                        ILocation refLoc = c.getComponentLocation(context);
                        // A datastore inside a reusable mapping is never treated as staging, even
                        // when its location matches.
                        boolean isSrcExpr = 
                            c.getRootContainer() instanceof ReusableMapping &&
                            c.getDelegate() instanceof DatastoreComponent;
                        
                        // With a context, the executable location is compared; without one, plain
                        // location equality is used.
                        if (!isSrcExpr && refLoc != null && 
                            ((context != null &&
                            refLoc.executableLocationEquals(stagingLocation, context)) ||
                            (context == null &&
                            refLoc.locationEquals(stagingLocation)))) {
                            
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Classify each attribute according to whether it contains an aggregation expression,
     * and whether it is incompatible with the staging location. 
     * 
     * @param topLevelMapping 
     */
    private void populateAttrInfo(MapRootContainer topLevelMapping)
        throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.populateAttrInfo");
        
        mIsAggAttr.clear();
        mIsSrcAttr.clear();
        
        ILocation stagingLocation = getStagingLocation(topLevelMapping);
        for (MapAttribute attr : mTerminatingExprComp.getOutputAttributes()) {
            
            // populate output attribute information maps
            MapExpression expr = attr.getExpression();
            if (expr == null) {
                continue;
            }
            boolean isAggrExpr = expr.containsGroupByAggregationFunction(getTechnology(expr));
            if (isAggrExpr) {
                mIsAggAttr.add(attr);
            }

            ILogicalSchema exprLogicalSchema = expr.getExecuteOnLocation();
            // An aggregate expression that is already set to run at the staging location is left
            // out of mIsSrcAttr, so it is computed by the staging aggregate.
            if (isAggrExpr && exprLogicalSchema != null
                    && stagingLocation != null) {
                ILocation exprLoc = getAdapter().getLocationAdapter(
                        exprLogicalSchema, stagingLocation.getContext());
                if (exprLoc.executableLocationEquals(stagingLocation,
                        stagingLocation.getContext()))
                    continue;
            }
            
            // check for attributes with no staging location for aggregation expressions
            if ((expr.getExecuteOnHint() == ExecuteOnLocation.SOURCE ||
                 expr.getExecuteOnHint() == ExecuteOnLocation.NO_HINT) &&
                (!isAggrExpr || stagingLocation == null ||
                 !isStagingExpr(expr, stagingLocation, null))) {
                mIsSrcAttr.add(attr);
            }
        }        
        JAVA_LOGGER.fine("END DatasetX.populateAttrInfo: mIsAggAttr=" + mIsAggAttr +
                ",mIsSrcAttr=" + mIsSrcAttr);
    }
    
    /**
     * Create or modify source aggregate components for each source filter that
     * contains an aggregation function.
     * 
     * @param issueList  list of issues generated by the plug-in
     * 
     * @return true if any errors occurred
     */
    private boolean processFiltersForSourceAgg(List<RootIssue> issueList)
        throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.processFiltersForSourceAgg");
        boolean error = false;
        List<IMapComponent> filterComps = getAllComponentsOfType("FILTER");
        for (IMapComponent filterComp : filterComps) {
            // Only filters with code below 2 (source) are handled here. Staging aggregate filters
            // cause the staging aggregate to be created instead.
            if (getLocationCode(filterComp) < 2) {
                FilterComponent filter = (FilterComponent)filterComp;
                MapExpression expr = filter.getFilterCondition();
                if (expr.containsAggregationFunction(getTechnology(expr))) {
                    Aggregate11gComponent agg = getSourceAgg(expr, issueList, true);
                    if (agg == null) {
                        error = true;
                    }
                }
            }
        }
        JAVA_LOGGER.fine("END DatasetX.processFiltersForSourceAgg");
        return error;
    }

    /**
     * Create or modify source aggregate components for source output attributes
     * with aggregate or non-aggregate expressions.
     * 
     * @param issueList  list of issues generated by the plug-in
     * @param isAgg   compute aggregate (true) or non-aggregate (false) expressions
     * 
     * @return true if any errors occurred
     */
    private boolean processExprsForSourceAgg(List<RootIssue> issueList, boolean isAgg)
        throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.processExprsForSourceAgg: isAgg=" + isAgg);
        boolean error = false;
        // remove aggregate attributes in source aggregators if output expression comp no longer has it
        for (IMapComponent srcAgg : mSrcAggMap.values()) {
    		for (MapAttribute aggAttr : srcAgg.getOutputAttributes()) {
    		  boolean found = false;
    		  for (MapAttribute termExprAttr : mTerminatingExprComp.getOutputAttributes()) {
    		    if (aggAttr.getName().equals(termExprAttr.getName())) {
    			    found = true;
    			    break;
    		    }
    		  }
    		  if (!found) {
    		    srcAgg.getOutputPoint().removeAttribute(aggAttr);
    		  }
    	  }
        }
        
        for (MapAttribute attr : mTerminatingExprComp.getOutputAttributes()) {
            // This selects either the aggregate or the non-aggregate source attributes, depending
            // on isAgg.
            if (mIsAggAttr.contains(attr) == isAgg && mIsSrcAttr.contains(attr)) {
                MapExpression expr = attr.getExpression();
                
                Aggregate11gComponent agg = getSourceAgg(expr, issueList, isAgg);
                if (agg == null) {
                    // A missing aggregate is an error only for aggregate attributes. A
                    // non-aggregate one just stays at staging.
                    if (isAgg) {
                        error = true;
                    }
                    continue;
                }
                
                // In the non-aggregate pass an expression that references anything is added to the
                // group-by, so the source aggregate stays valid SQL.
                MapAttribute aggAttr = addAggAttr(agg, attr.getName(), attr, expr.getText(),
                                                    !isAgg && expr.getReferenceCount() > 0);
                // only replace the expression text
                expr.setText(getRefExprText(aggAttr));
            }
        }
        JAVA_LOGGER.fine("END DatasetX.processExprsForSourceAgg: error=" + error);
        return error;
    }

    /**
     * Retrieve or create the source aggregate for an expression.
     * 
     * @param expr  an aggregation expression
     * @param issueList  list of issues generated by the plug-in
     * @param create  if true, create the necessary source aggregate if not exists
     * 
     * @return the source aggregator component
     */
    private Aggregate11gComponent getSourceAgg(MapExpression expr, List<RootIssue> issueList, boolean create)
        throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.getSourceAgg: expr=" + expr.getText());
        
        ArrayList<IMapComponent> srcComps = new ArrayList<IMapComponent>();
        for (MapExpressionXRef xref : expr.getCrossReferences()) {
            IExpressionReferencedObject ref = xref.getReferencedObject();
            if (ref instanceof MapAttribute) {
                srcComps.add(((MapAttribute)ref).getOwningComponent());
            }
        }
        
        JAVA_LOGGER.fine("srcComps=" + srcComps);
        // An expression with no attribute references, nothing to create and no execute-on location
        // cannot be tied to any source, so it is reported as an error.
        if (srcComps.size() == 0 && !create && expr.getExecuteOnLocation() == null) {
            issueList.add(new RootIssue(RootIssue.Level.ERROR, expr.getOwningAttribute(),
                                        "DatasetXComponent.NoAttrRefInExprError",
                                        expr.getText()));
            return null;
        }
        
        Aggregate11gComponent result = null;
        // Each pass that connects an aggregate sets result back to null and loops, so the next
        // pass re-resolves every referenced source through mSrcAggMap. The loop ends when one
        // aggregate covers all sources, when sources map to different aggregates (error, result
        // null), when create is false, or when no last local component can be found to connect to.
        resolveLoop: while (true) {
            if (mSrcAggMap.size() > 0) {
	            for (IMapComponent src : srcComps) {
	                Aggregate11gComponent agg = mSrcAggMap.get(src);
                    if (result == null && agg != null) {
	                    result = agg;
	                } else if (result != null && !result.equals(agg)) {
	                    String message = "The expression " + expr.getText() + " cannot be resolved to the same source aggregate component.";
		                JAVA_LOGGER.fine(message);
	                    JAVA_LOGGER.fine("mSrcAggMap=" + mSrcAggMap + ",result=" + result + ",agg=" + agg);
	                    issueList.add(new RootIssue(RootIssue.Level.ERROR, expr.getOwningAttribute(),
	                                                "DatasetXComponent.MultipleSourceAggError",
	                                                expr.getText()));
	                    break resolveLoop;
	                }
	            }
                
                // Fallback by location applies only when the expression references no source
                // attribute, or when creation is not allowed. It picks the first mapped source
                // whose custom logical schema equals the expression's execute-on location.
                if (result == null && (!create || srcComps.size() == 0)) {
                    // try to find a component on the same location as expr
                    for (IMapComponent src : mSrcAggMap.keySet()) {
                        ILocation loc = src.getDelegate().getComponentCustomLocation(null, null, true);
                        if (loc != null && loc.getLogicalSchema().equals(expr.getExecuteOnLocation())) {
                            Aggregate11gComponent agg = mSrcAggMap.get(src);
                            if (agg != null) {
                                result = agg;
                                srcComps.add(src);
                                break;
                            }
                        }
                    }
                }
            }
            
            // With create false, a null result is returned without an issue being added here,
            // except for the early no-reference check above. In the non-aggregate pass the caller
            // then just skips the attribute.
            if (result != null || !create) {
                break;
            }
            
            // try to connect aggregate component to a source component
            IMapComponent srcComp = null;
            if (result == null) {
                if (srcComps.size() > 0) {
                    srcComp = srcComps.get(0);
                } else {
                    srcComp = findLocationCompatibleSource(expr);
                    if (srcComp != null) {
                        srcComps.add(srcComp);
                    }
                }

                // An aggregate found upstream of this source before expansion is reused, so
                // repeated validation runs do not keep adding new AGG_SRC components.
                result = mBeforeSrcAggMap.get(srcComp);
                if (result != null) {
                    JAVA_LOGGER.fine("reusing existing aggregation component " + result);
                }
            }
            
            if (result == null) {
                // try to create source aggregate component
                result = (Aggregate11gComponent)
                super.createComponent("AGGREGATE11G", SRC_AGG_COMPONENT_NAME);
                JAVA_LOGGER.fine("creating new aggregate component " + result);
            }
            // The group-by is reset on every reuse so that addAggAttr rebuilds it from the current
            // attributes rather than adding to stale entries.
            result.setExecuteOnHint(ExecuteOnLocation.SOURCE);
            result.setManualGroupBy("");
            if (srcComp == null) {
                srcComp = findLocationCompatibleSource(expr);
                if (srcComp != null) {
                    srcComps.add(srcComp);
                }
            }
            
            // The aggregate goes after the last local component of the source's join subtree, and
            // every source in that subtree is mapped to it. The loop then repeats to confirm all
            // referenced sources now resolve to this one aggregate.
            IMapComponent lastLocalComp = compToLastLocalMap.get(srcComp);
            if (lastLocalComp != null) {
                // go back to beginning of loop, to verify no upstream source aggregate exists for all
                // source components (eg. cases involving mixed aggregate component parents)
                connectAggComp(result, lastLocalComp, null);
                for (IMapComponent s : lastLocalToCompsMap.get(lastLocalComp)) {
                    mSrcAggMap.put(s, result);
                }
                JAVA_LOGGER.fine("mSrcAggMap=" + mSrcAggMap);
                // Clearing result forces another pass. The pass after a successful connect finds
                // the aggregate through mSrcAggMap and exits.
                result = null;
            } else {
            	JAVA_LOGGER.fine("DatasetX.getSourceAgg: Can't find a component to connect aggregator component " +
                        result.getName());
            }
        }
        JAVA_LOGGER.fine("END DatasetX.getSourceAgg: result=" + (result == null ? "null" : result.getFullName()));
        return result;
    }
    
    IMapComponent findLocationCompatibleSource(MapExpression expr)
		throws MapComponentException, MapPhysicalException {
		IMapComponent srcResult = null;
		IMapComponent src;
		for (IMapComponent s : getAllComponents()) {
		    if (!s.isSource())
		        continue;
		    // Unlike the loop it sits in, this loop ends only when every element is visited, has a
		    // break or the guard sees a non-empty map; this is required because the loop guarded
		    // here must converge or error out, and each pass has to map at least one new source.
		    src = s;
		    ILogicalSchema exprLS = expr.getExecuteOnLocation();
		    ILocation srcCompLoc = 
		        src.getDelegate().getComponentCustomLocation(null, null, true);
		    ILogicalSchema srcCompLS = srcCompLoc==null?null:srcCompLoc.getLogicalSchema();
		    if (exprLS == null) {
		        srcResult = src;
		        break;
		    }
		    
		    if (exprLS.equals(srcCompLS)) {
		        srcResult = src;
		        break;
		    }
		}
		return srcResult;
	}

	/**
     * Connect aggregation component to the upstream position before beforeComp
     * or after afterComp, depending on location codes when reference invalidations
     * occur.
     * 
     * @param aggComp  a source aggregation component that has no inputs/outputs connections
     * @param beforeComp  component that currently precedes the source aggregation
     * @param afterComp  component that currently follows the source aggregation
     */
    private void connectAggComp(Aggregate11gComponent aggComp, IMapComponent beforeComp,
            IMapComponent afterComp)
        throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.connectAggComp: aggComp=" + aggComp.getFullName() +
                ",beforeComp=" + (beforeComp == null ? "null" : beforeComp.getFullName()) +
                ",afterComp=" + (afterComp == null ? "null" : afterComp.getFullName()));
        // walk upstream past non-row filters having the same location code
        int loc = -1; 
        while (true) {
            if (beforeComp == null) {
                beforeComp = afterComp;
                loc = 2;
            } else {
                int compLoc = getLocationCode(beforeComp);
                // The walk stops at the first component that is not a filter, or is a row filter,
                // or whose location code differs from the one fixed at the start. Only a chain of
                // non-row filters at the same location is stepped over, so the aggregate lands
                // upstream of aggregate filters that depend on it.
                if (!(beforeComp instanceof FilterComponent) ||
                    isRowFilter((FilterComponent)beforeComp) ||
                    (loc != -1 && loc != compLoc)) {
                    break;
                }
            }
            // will only get here for a non-row filter component
            List<MapComponent> beforeComps = beforeComp.getInputPoint()
                                                            .getUpstreamConnectedLeafComponents();
            // Only the first upstream leaf is followed. For a component with several inputs the
            // other branches are not walked.
            if (beforeComps.size() > 0) {
                beforeComp = beforeComps.get(0).getDelegate();
            } else {            
                beforeComp = null;
                break;
            }
        }
        
        JAVA_LOGGER.fine("beforeComp=" + (beforeComp == null ? "null" : beforeComp.getFullName()));
        if (beforeComp != null) {
	        List<MapComponent> afterComps = beforeComp.getOutputPoint().getDownstreamConnectedLeafComponents();
	        if (afterComps.size() > 0) {
	            afterComp = afterComps.get(0).getDelegate();
	        }
        }
        
        JAVA_LOGGER.fine("afterComp=" + (afterComp == null ? "null" : afterComp.getFullName()));
        // Connecting needs both ends. If either is null, aggComp is left unconnected and no error
        // is raised here.
        if (beforeComp != null && afterComp != null) {
            aggComp.removeAllConnections();
	        // All outgoing links of beforeComp are cut before the aggregate is inserted. Any extra
	        // downstream branch of beforeComp, beyond the first, is dropped.
	        beforeComp.getOutputPoint().removeAllConnections();
	
	        beforeComp.connectTo(aggComp, null);
	        // This guards against self-connection when the aggregate is already the first
	        // downstream of beforeComp, as happens on a repeated expansion.
	        if (!aggComp.equals(afterComp)) {
	            aggComp.connectTo(afterComp);
	        }
        }
        JAVA_LOGGER.fine("END DatasetX.connectAggComp");
    }

    /**
     * Add an attribute to the aggregation component, with the given expression.
     * 
     * @param aggComp  a source aggregation component
     * @param attrName  name of attribute
     * @param origAttr   template attribute used to get datatype, precision and scale
     * @param expressionText  expression text of the attribute
     * @param isGroupBy  if true, add the expression to the manual Group By
     * 
     * @return the found or created attribute
     */
    private MapAttribute addAggAttr(Aggregate11gComponent aggComp, String attrName,
                                    MapAttribute origAttr, String expressionText, boolean isGroupBy)
        throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.addAggAttr: aggComp=" + aggComp.getFullName() +
                ",attrName=" + attrName + ",exprText="  +expressionText + 
                ",isGroupBy=" + isGroupBy);
        MapAttribute aggAttr = null;
        for (MapAttribute attr : aggComp.getOutputAttributes()) {
            // Matching by expression text first lets several output attributes with the same
            // expression share one aggregate column. The name match below is only tried when no
            // text matches, and in that case the existing attribute keeps its own expression.
            if (attr.getExpression().getText().equals(expressionText)) {
            	JAVA_LOGGER.fine("found attribute " + attr.getFullName() +
                        " with expression " + expressionText);
                aggAttr = attr;
                break;
            }
        }
        if (aggAttr == null) { // do not have an agg attr with the expression
          // see if we can use the simple attr name
          aggAttr = aggComp.findOutputAttribute(attrName);
          if (aggAttr == null) { // do not have a column which we can use
        	  // need to create a new attribute
        	  aggAttr = aggComp.addAttribute(attrName, expressionText,
        			origAttr.getDataType(), origAttr.getSize(), origAttr.getScale());
        	  JAVA_LOGGER.fine("creating new aggregate attribute " + aggAttr);
          }
        }

        if (isGroupBy) {
            MapExpression groupByExpr = aggComp.getManualGroupBy();
            String groupByText = groupByExpr.getText();
            JAVA_LOGGER.fine("groupByText=[" + groupByText + "]");
            StringBuffer groupByBuffer = new StringBuffer();
            boolean found = false;
            // The manual group-by is rebuilt as a comma-plus-space list with duplicates of
            // expressionText suppressed. Example: "A.X,B.Y" with "A.X" added becomes "A.X, B.Y".
            // If the current text is empty, split gives one empty item, so the result starts with
            // ", " followed by the new expression.
            for (String groupByStr : groupByText.split(",")) {
                groupByStr = groupByStr.trim();
                if (expressionText.equals(groupByStr)) {
                    found = true;
                }
                if (groupByBuffer.length() > 0) {
                    groupByBuffer.append(", ");
                }
                groupByBuffer.append(groupByStr);
            }
            if (!found) {
                if (groupByBuffer.length() > 0) {
                    groupByBuffer.append(", ");
                }
                groupByBuffer.append(expressionText);
            }
            groupByExpr.setText(groupByBuffer.toString());
        }
        JAVA_LOGGER.fine("END DatasetX.addAggAttr: aggAttr=" + aggAttr.getFullName() +
                ",aggComp.manualGroupBy=" + aggComp.getManualGroupBy().getText());
        return aggAttr;
    }

    /**
     * Replace staging references used in filter/terminating expression with aggregate references.
     * 
     * @return true if any errors occurred
     */
    private boolean processStagingRefs(List<RootIssue> issueList)
        throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.processStagingRefs");
        
        ArrayList<MapExpression> stagingExprs = new ArrayList<MapExpression>();
        for (MapAttribute attr : mTerminatingExprComp.getOutputAttributes()) {
            // Expressions that stay at staging include filter and property expressions on staging
            // components upstream of the terminating expression, found through
            // populateExprProperties.
            if (!mIsSrcAttr.contains(attr)) {
                stagingExprs.add(attr.getExpression());
            }
        }
        List<IMapComponent> stagingComps = new ArrayList<IMapComponent>();
        internalGetAllStagingComponents(null, stagingComps);
        JAVA_LOGGER.fine("stagingComps=" + stagingComps);
        for (IMapComponent c : stagingComps) {
            populateExprProperties(c, stagingExprs);
            for (MapConnectorPoint p : c.getInputConnectorPoints()) {
                populateExprProperties(p, stagingExprs);
            }
            for (MapConnectorPoint p : c.getOutputConnectorPoints()) {
                populateExprProperties(p, stagingExprs);
            }
            for (MapAttribute a : c.getAttributes()) {
                populateExprProperties(a, stagingExprs);
            }
        }
        
        List<MapAttribute> stagingRefs = new ArrayList<MapAttribute>();
        for (MapExpression expr : stagingExprs) {
            for (MapExpressionXRef xref : expr.getCrossReferences()) {
                IExpressionReferencedObject ref = xref.getReferencedObject();
                if (ref instanceof MapAttribute) {
                    stagingRefs.add((MapAttribute)ref);
                }
            }
        }
        StringBuffer buf = new StringBuffer();
        for (MapAttribute attr : stagingRefs) {
            if (buf.length() > 0) buf.append(", ");
            buf.append(attr.getFullName());
        }
        JAVA_LOGGER.fine("stagingRefs=" + buf);
        
        Map<MapAttribute, String> sourceAttrLookupMap = new HashMap<MapAttribute, String>();
        for (MapAttribute attr : stagingRefs) {
            Aggregate11gComponent srcAggComp = mSrcAggMap.get(attr.getOwningComponent());
            if (srcAggComp != null) {
                // The new column name joins the component and attribute names, for example ORDERS
                // and AMT give "ORDERS_AMT". The column is also grouped by, so the staging side
                // sees a value per group.
                String newAttrName = attr.getOwningComponent().getName() + "_" + attr.getName();
                MapAttribute aggAttr = addAggAttr(srcAggComp, newAttrName, attr, getRefExprText(attr), true);
                sourceAttrLookupMap.put(attr, getRefExprText(aggAttr));
            }
        }
        
        // only re-map the expressions in mTerminatingExprComp that are not source expressions
        for (MapAttribute attr : mTerminatingExprComp.getOutputAttributes()) {
            if (!mIsSrcAttr.contains(attr)) {
                MapExpression expr = attr.getExpression();
                // References to attributes behind a source aggregate are rewritten to that
                // aggregate's column. Only the terminating expression is rewritten here, and
                // staging filter expressions are not changed.
                String mappedExprText = expr.getExpressionText(sourceAttrLookupMap);
                JAVA_LOGGER.fine("re-mapping expression of " + attr.getFullName() + " to " + mappedExprText);
                expr.setText(mappedExprText);
            }
        }
        
        JAVA_LOGGER.fine("END DatasetX.processStagingRefs");
        return false;
    }

    /**
     * Populate a list of staging components topologically prior to the given component.
     * 
     * @param comp  a mapping component
     * @param result  list of results
     */
    private void internalGetAllStagingComponents(IMapComponent comp, List<IMapComponent> result)
        throws MappingException, AdapterException {
        
        if (comp == null) {
            comp = mTerminatingExprComp;
        }
        
        
        for (IMapComponent c : comp.getUpstreamConnectedLeafComponents()) {
            // Only contiguous code-2 (staging) components are collected. Recursion stops at the
            // first non-staging component on each branch.
            if (getLocationCode(c) == 2) {
                result.add(c);
                internalGetAllStagingComponents(c, result);
            }
        }
    }

    /**
     * Populate lists with all expressions associated with the given property owner.
     * @param owner  an object with property values
     * @param result  list of resulting list of expression values
     */
    private void populateExprProperties(IPropertyOwner owner, List<MapExpression> result)
        throws MappingException {
        
        for (Property p : owner.getProperties()) {
            MapExpression expr = p.getExpressionValue();
            if (expr != null) {
                result.add(expr);
            }
        }
    }

    /**
     * Create and connect the staging aggregate if a staging aggregate attribute or
     * staging non-row filter exists, otherwise remove it.
     * 
     * @param issueList  list of issue generated by the plug-in
     * 
     * @return true if errors occurred
     */
    private boolean processStagingAgg(List<RootIssue> issueList)
        throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.processStagingAgg");
        boolean stagingAgg = false;
        for (MapAttribute attr : mTerminatingExprComp.getOutputAttributes()) {
            if (mIsAggAttr.contains(attr) && !mIsSrcAttr.contains(attr)) {
                stagingAgg = true;
                break;
            }
        }

        if (!stagingAgg) {
            List<IMapComponent>filterComps = getAllComponentsOfType("FILTER");
            for (IMapComponent filterComp : filterComps) {
                // A staging aggregate is also needed for an aggregate (non-row) filter that runs
                // at staging or above.
                if (getLocationCode(filterComp) >= 2 && !isRowFilter((FilterComponent)filterComp)) {
                    stagingAgg = true;
                    break;
                }
            }
        }
                
        if (stagingAgg) {
            if (mStagingAggComp == null) {
            	JAVA_LOGGER.fine("creating new staging aggregate component");
                mStagingAggComp = (Aggregate11gComponent)
                    super.createComponent("AGGREGATE11G", STG_AGG_COMPONENT_NAME);
                mStagingAggComp.setExecuteOnHint(ExecuteOnLocation.STAGING);
            }
            
            // The group-by is cleared on each run, because processExprsForStagingAgg rebuilds it
            // from the non-aggregate referencing attributes.
            mStagingAggComp.setManualGroupBy("");
	        JAVA_LOGGER.fine("reconnecting staging aggregate " + mStagingAggComp);
	        connectAggComp(mStagingAggComp, null, mTerminatingExprComp);
        } else if (mStagingAggComp != null) {
            JAVA_LOGGER.fine("removing staging aggregate " + mStagingAggComp);
            // When nothing needs aggregating at staging, the aggregate is removed so that stale
            // grouping does not change row counts.
            removeComponent(mStagingAggComp);
            mStagingAggComp = null;
        }
        JAVA_LOGGER.fine("END DatasetX.processStagingAgg: mStagingAggComp=" + mStagingAggComp);
        return false;  // no errors
    }

    /**
     * Replace references in staging aggregate with group-by attributes.
     * 
     * @return true if any errors occurred
     */
    private boolean processExprsForStagingAgg(List<RootIssue> issueList)
        throws MappingException, AdapterException {
        
        JAVA_LOGGER.fine("START DatasetX.processExprsForStagingAgg");
        // remove aggregate attributes in staging aggregator if output expression comp no longer has it
    		for (MapAttribute aggAttr : mStagingAggComp.getOutputAttributes()) {
    			boolean found = false;
    			for (MapAttribute termExprAttr : mTerminatingExprComp.getOutputAttributes()) {
    				if (aggAttr.getName().equals(termExprAttr.getName())) {
    					found = true;
    					break;
    				}
    			}
    			if (!found) {
    			  mStagingAggComp.getOutputPoint().removeAttribute(aggAttr);
    			}
    		}
    		
        // Every terminating attribute goes through the staging aggregate. Non-aggregate attributes
        // that reference anything are grouped by, while constants are not. The expression is then
        // rewritten to point at the aggregate column and pinned to STAGING.
        for (MapAttribute attr : mTerminatingExprComp.getOutputAttributes()) {
            boolean isStagingAgg = mIsAggAttr.contains(attr) && !mIsSrcAttr.contains(attr);
            // add aggregate to group by for staging aggregate, using text
            // in case forward reference is present
            MapExpression expr = attr.getExpression();
            MapAttribute aggAttr = addAggAttr(mStagingAggComp, attr.getName(),
                    attr, expr.getText(), !isStagingAgg && expr.getReferenceCount() > 0);
            // only replace the expression text
            expr.setText(getRefExprText(aggAttr));
            expr.setExecuteOnHint(ExecuteOnLocation.STAGING);
            aggAttr.getExpression().setExecuteOnHint(ExecuteOnLocation.STAGING);
        }
        JAVA_LOGGER.fine("END DatasetX.processExprsForStagingAgg");
        return false;
    }

    /**
     * @return the name of an attribute used to specify attribute in an expression
     */
    private String getRefExprText(MapAttribute aggAttr) throws MappingException, AdapterException {
        return aggAttr.getOwningComponent().getName() + "." + aggAttr.getName();
    }
    
    /**
     * @param expr
     * 
     * @return the technology of the expression
     */
    private ITechnology getTechnology(MapExpression expr) throws MappingException, AdapterException {
        ITechnology tech = MappingGenericTechnology.getInstance(expr.getAdapter());

        // For a source expression, the technology is that of the first referenced component.
        // Otherwise it is the first target's technology, with the generic technology used when
        // there are no references or targets.
        if (expr.getExecuteOnHint() == ExecuteOnLocation.SOURCE) {
            for (MapExpressionXRef xref : expr.getCrossReferences()) {
                MapAttribute srcAttr = xref.getReferencedAttribute();
                if (srcAttr != null) {
                    IMapComponent srcComp = srcAttr.getOwningComponent();
                    tech = srcComp.getBoundTechnology();
                    break;
                }
            }
        } else {
            IMapRootContainer rootContainer = getComponent().getMapRootContainer();
            List<IMapComponent> targets = rootContainer.getTargets();
            if (targets.size() != 0) {
                tech = targets.get(0).getBoundTechnology();
            }
        }
        
        return tech;
    }

    @Override
    protected List<IMapComponent> getUnsupportedComponents() throws MappingException {
        // filter out expression components
        List<IMapComponent> unsupportedComps = new ArrayList<IMapComponent>();
        for (IMapComponent c : super.getUnsupportedComponents()) {
            // Expression components are allowed inside this dataset, because the expansion creates
            // the terminating expression itself.
            if (!c.getComponentType().getName().equals("EXPRESSION")) {
                unsupportedComps.add(c);
            }
        }
        return unsupportedComps;
    }
    
  @Override
  protected void addFiltersToJoinTree(JoinTree joinTree) throws MappingException, AdapterException {
        // add row filters and set filters for each location code, in ascending order
        for (int i = 0; i <= 2; i++) {
            for (IMapComponent filterComp : rowFilters) {
                if (getLocationCode(filterComp) == i) {
                    Set<String> srcIds = new HashSet<String>();
                    for (IMapComponent filterSrc : filterToSrcMap.get(filterComp)) {
                        srcIds.add(filterSrc.getGlobalId());
                    }
                    joinTree.addFilter(filterComp, srcIds, true, true);
                }
            }
            for (IMapComponent filterComp : setFilters) {
                if (getLocationCode(filterComp) == i) {
                    Set<String> srcIds = new HashSet<String>();
                    for (IMapComponent filterSrc : filterToSrcMap.get(filterComp)) {
                        srcIds.add(filterSrc.getGlobalId());
                    }
                    joinTree.addFilter(filterComp, srcIds, true, true);
                }
            }
        }
        computeLastLocalComp(joinTree);
    }

  @Override
  public void customValidateProposedChildConnection(IMapComponent from,
      IMapComponent to) throws MappingException {
    // Both ends must belong to a component of this same composite type; any other pairing is
    // rejected.
    if (to.getOwningComponent() != null && to.getOwningComponent().isOfType(getTypeName())) {
      if (from.getOwningComponent() != null && from.getOwningComponent().isOfType(getTypeName())) {
        return; // connection ok
      }
      throw new MappingException(
        "Internal error, incorrect composite type for child connection validation.");
    }
    throw new MappingException(
    "Internal error, incorrect composite type for child connection validation.");
  }

  @Override
  protected boolean isRowFilter(FilterComponent filter)
                throws MappingException, AdapterException {

      MapExpression expr = filter.getFilterCondition();
      // is a row filter if no aggregation function exists in the expression
      return !expr.containsAggregationFunction(getTechnology(expr));
    }

  @Override
  public boolean isCompositeComponentType() {
    return true;
  }

    /**
     * This callback method is not used in the dataset component.
     */
    @Override
    public void afterRemoveComponent(IMapComponent component, boolean removeReferencingExpressions)
            throws MappingException, AdapterException {
    }

    @Override
    public boolean isProjector()
    {
      try {
        // With no output attributes, the dataset is not a projector, and if the attributes cannot
        // be read, the parent's answer is used.
        return this.getOutputAttributes().size() > 0;
      } catch (Exception e) {
        return super.isProjector();
      }
    }
  
  @Override
  public boolean isConversionNeeded() {
    // Always true, so every non-debug validation re-expands the dataset. The setter ignores its
    // argument on purpose to keep it that way.
    return true;
  }
  
  @Override
  public void setConversionNeeded(boolean conversionNeeded) {
    // no op
  }

  @Override
  public boolean isRecreateDJs() throws PropertyException {
    return true;
  }
  
  @Override
  public void setRecreateDJs(boolean recreateDJs) throws PropertyException {
    // no op
  }
  
  @Override
  public IMapComponent getLastComponent() throws AdapterException,
      MappingException {
    return this.lastComponent;
  }
  
  @Override
  protected void setLastComponent(IMapComponent comp) throws PropertyException {
    lastComponent = comp;
  }

}
