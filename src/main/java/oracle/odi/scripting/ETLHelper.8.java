package oracle.odi.scripting;
import com.torrorix.language.SnpsLanguage;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;
import oracle.odi.domain.xrefs.expression.ExpressionStringParser;
import oracle.odi.domain.xrefs.expression.contexts.CompoundExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.GlobalExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.OdiDataStoreExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.OdiProjectExpressionContext;
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.interfaces.interactive.IImpacts;
import oracle.odi.interfaces.interactive.InterfaceObjectModification;
import oracle.odi.interfaces.interactive.exceptions.UnknownActionException;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddDataSet;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddFilter;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddJoin;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddLookup;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddNaturalJoin;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnJoinSetJoinProperties;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.languages.ILanguageProvider;
import oracle.odi.languages.support.LanguageProviderImpl;

/**
 * Helper class for scripting ODI extract-transform-load operations.
 */
public class ETLHelper {

    public static Logger JAVA_LOGGER = Logger.getLogger(ETLHelper.class.getName());

	public Join addJoinToInterface(OdiInterface iface, final String joinExpressionString, final String executionLocation,
			final String sourceDataSetName, final String pJoinType, final String[] pJoinProperties) {
		final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
		Join join = null;
		// The location is translated before any lookup or action, so an unknown value throws
		// before the interface is changed.
		OdiInterface.ExecutionLocation exl = translateExecutionLocationString(executionLocation);
		try {
			DataSet dataSet = findSourceDataSetByName(iface, sourceDataSetName);
			Expression joinExpr = getExpression(iface, joinExpressionString);
			
			InterfaceActionAddJoin interfaceActionAddJoin = new InterfaceActionAddJoin(dataSet,
					joinExpr.getAsString(), exl);
			IImpacts impacts = interactiveHelper.performAction(interfaceActionAddJoin);
			// The next line relies on the action having reported an added Join, because
			// findAddedObject returns null otherwise.
			join = findAddedObject(impacts, Join.class);
			
			// The cross references are read from the expression of the join the action just added,
			// so this check can only run after performAction. A condition naming a single column
			// yields fewer than two references and is rejected.
			CrossRef[] crossRefs = join.getSqlExpression().getCrossRefs();
			
			// check that join expression has cross-ref to at least two source columns
			if (crossRefs == null || crossRefs.length < 2) {
				throw new OdiRuntimeException("addJoinToInterface: Join condition '" + joinExpressionString
						+ "' must have cross references to at least two source columns.  Check the join expression column reference syntax.");
			}
			
			// set join properties
			InterfaceActionOnJoinSetJoinProperties.JoinType jType = getInterfaceJoinType(pJoinType);
			boolean[] outerJoinParams = getOuterJoinParams(pJoinType);
			
			boolean isOrdered = isOrderedPropertySet(pJoinProperties);
			
			InterfaceActionOnJoinSetJoinProperties joinPropAction = null;
			// Both flags are false for INNER, CROSS, NATURAL, an empty or null type, or any
			// unrecognised string, and only then is jType used. For an outer type the flag
			// constructor is used and jType, which is INNER for those strings, is ignored.
			if (outerJoinParams[0] == false && outerJoinParams[1] == false) {
				joinPropAction = new InterfaceActionOnJoinSetJoinProperties(join, jType, isOrdered);
			} else {
				joinPropAction = new InterfaceActionOnJoinSetJoinProperties(join, isOrdered, outerJoinParams[0], outerJoinParams[1]);
			}

			interactiveHelper.performAction(joinPropAction);
			return join;

		} catch (InexistentMappingException ex) {
			// The checked mapping exception is rethrown unchecked so scripting callers need no
			// throws clause.
			throw new OdiRuntimeException(ex);
		}
	}

	public Join addNaturalJoinToInterface(OdiInterface iface, final String sourceDataStoreAlias1, final String sourceDataStoreAlias2,
			final String executionLocation) {
		final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
		Join join = null;
		OdiInterface.ExecutionLocation exl = translateExecutionLocationString(executionLocation);
		try {
			SourceDataStore sourceDataStore1 = findSourceDataStore(iface, sourceDataStoreAlias1);
			SourceDataStore sourceDataStore2 = findSourceDataStore(iface, sourceDataStoreAlias2);
			InterfaceActionAddNaturalJoin interfaceActionAddNaturalJoin = new InterfaceActionAddNaturalJoin(sourceDataStore1,
					sourceDataStore2, exl);
			IImpacts impacts = interactiveHelper.performAction(interfaceActionAddNaturalJoin);
			join = findAddedObject(impacts, Join.class);
			
			CrossRef[] crossRefs = join.getSqlExpression().getCrossRefs();
			
			// check that the natural join has cross-refs to a source
			if (crossRefs == null || crossRefs.length == 0) {
				throw new OdiRuntimeException("addNaturalJoinToInterface: Natural join has no cross references to any source.  Check the source data store references for the natural join.");
				
			}
			return join;
			
		} catch (InexistentMappingException ex) {
			throw new OdiRuntimeException(ex);
		}
	}

	InterfaceActionOnJoinSetJoinProperties.JoinType getInterfaceJoinType(final String pJoinType) {
		InterfaceActionOnJoinSetJoinProperties.JoinType jType = InterfaceActionOnJoinSetJoinProperties.JoinType.INNER;
		
		// Null or empty gives INNER. Unrecognised strings, including the outer-join names, also
		// leave INNER.
		if (pJoinType == null || pJoinType.length() == 0) {
			return jType;
		}
		
		if ("INNER".equals(pJoinType)) {
			jType = InterfaceActionOnJoinSetJoinProperties.JoinType.INNER;
		} else if ("CROSS".equals(pJoinType)) {
			jType = InterfaceActionOnJoinSetJoinProperties.JoinType.CROSS;
		} else if ("NATURAL".equals(pJoinType)) {
			jType = InterfaceActionOnJoinSetJoinProperties.JoinType.NATURAL;
		}
		
		return jType;
	}

	boolean[] getOuterJoinParams(final String pJoinType) {
		// Index 0 is the left-outer flag and index 1 the right-outer flag. FULLOUTER sets both,
		// and every other value leaves both false.
		boolean[] result = new boolean[2];
		result[0] = false;
		result[1] = false;
				
		if (pJoinType == null || pJoinType.length() == 0) {
			return result;
		}
		
		if ("LEFTOUTER".equals(pJoinType)) {
			result[0] = true;
		} else if ("RIGHTOUTER".equals(pJoinType)) {
			result[1] = true;
		} else if ("FULLOUTER".equals(pJoinType)) {
			result[0] = true;
			result[1] = true;
		}
		
		return result;
	}
	
	/**
	 * A null array gives false. Null elements never match, and the comparison is exact and
	 * case-sensitive.
	 */
	boolean isNaturalPropertySet(final String[] pJoinProps) {
		if (pJoinProps == null) {
			return false;
		}
		
		for (String joinProp : pJoinProps) {
			if ("NATURAL".equals(joinProp)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * This is the same matching rule as above, for "ORDERED". Its result is passed to both
	 * join-property constructors.
	 */
	boolean isOrderedPropertySet(final String[] pJoinProps) {
		if (pJoinProps == null) {
			return false;
		}
		
		for (String joinProp : pJoinProps) {
			if ("ORDERED".equals(joinProp)) {
				return true;
			}
		}
		
		return false;
	}
	
	public Filter addFilterToInterface(OdiInterface iface, final String filterExpressionString,
			final String executionLocation, final String sourceDataSetName) {
		final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
		Filter filter = null;
		OdiInterface.ExecutionLocation exl = translateExecutionLocationString(executionLocation);
		try {
			DataSet dataSet = findSourceDataSetByName(iface, sourceDataSetName);
			Expression filterExpression = getExpression(iface, filterExpressionString);
			InterfaceActionAddFilter interfaceActionAddFilter = new InterfaceActionAddFilter(dataSet,
					filterExpression.getAsString(), exl);
			IImpacts impacts = interactiveHelper.performAction(interfaceActionAddFilter);
			filter = findAddedObject(impacts, Filter.class);
			
			CrossRef[] crossRefs = filter.getSqlExpression().getCrossRefs();
			
			// check that filter expression has cross-refs to a source column
			if (crossRefs == null || crossRefs.length == 0) {
				throw new OdiRuntimeException("addFilterToInterface: Filter expression '" + filterExpressionString
						+ "' has no cross references to any source column.  Check the filter expression column reference syntax.");
			}
			return filter;
		} catch (InexistentMappingException ex) {
			throw new OdiRuntimeException(ex);
		}
	}

    public void addLookupToInterface(OdiInterface iface, final String lookupTechnologyName,
            final String lookupLogicalSchemaName, final String lookupModelCode, final String lookupDataStoreName,
            final String lookupAlias, final String lookupExpressionString, boolean selectLookup,
            final String executionLocation, final String sourceLogicalSchemaName) {
		final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
		OdiInterface.ExecutionLocation exl = translateExecutionLocationString(executionLocation);
		try {
			// A lookup chooses its data set by source logical schema, not by data set name as
			// joins and filters do.
			DataSet dataSet = findSourceDataSetByLogicalSchema(iface, sourceLogicalSchemaName);
			// The lookup target is resolved in dependency order: logical schema, then model inside
			// it, then data store inside the model.
			OdiLogicalSchema logicalSchema = findOrCreateLogicalSchema(lookupTechnologyName, lookupLogicalSchemaName);
			OdiModel lookupModel = findOrCreateModel(logicalSchema, lookupModelCode);
			
			OdiDataStore lookupDataStore = findOrCreateDataStore(lookupModel, lookupDataStoreName);
			Expression lookupExpr = getExpression(iface, lookupExpressionString);
			InterfaceActionAddLookup interfaceActionAddLookup = new InterfaceActionAddLookup(
					dataSet, lookupDataStore, lookupAlias, lookupExpr.getAsString(),
					exl, selectLookup );
			final IImpacts impacts = interactiveHelper.performAction(interfaceActionAddLookup);
			final Join newLookup = findAddedObject(impacts, Join.class);

			CrossRef[] crossRefs = newLookup.getSqlExpression().getCrossRefs();
			
			// check that lookup expression has cross-refs to a source column
			if (crossRefs == null || crossRefs.length == 0) {
				throw new OdiRuntimeException("addJoinToInterface: Lookup condition '" + lookupExpressionString
						+ "' has no cross references to any source column.  Check the lookup expression column reference syntax.");
			}

		} catch (InexistentMappingException ex) {
			throw new OdiRuntimeException(ex);
		}
	}

	/**
	 * Find an existing data set by name, or create a new data set with the given name.
	 * @param iface Interface to which to add a data set.
	 * @param dataSetName Name of data set.
	 * @param dataSetOperator Operator.  If null, the data set name is used.
	 * @return DataSet
	 */
	public DataSet findOrCreateSourceDataSet(OdiInterface iface, final String dataSetName, final String dataSetOperator) {
		DataSet dSet = null;
		try {
		    // Because this uses the by-name lookup, a null, empty or "DEFAULT" name returns the
		    // first existing data set and never creates one.
		    dSet = findSourceDataSetByName(iface, dataSetName);
		} catch (InexistentMappingException ex) {
			throw new OdiRuntimeException(ex);
		}
		if (dSet != null) {
			return dSet;
		}

		final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
		try {
			String op = dataSetOperator;
			// Only null falls back to the data set name. An empty operator string is passed
			// through as is.
			if (dataSetOperator == null) {
				op = dataSetName;
			}
			final List<DataSet> dataSets = iface.getDataSets();
			// Each data set is given an order equal to the current count. With two existing data
			// sets the new one gets order 2.
			final int order = dataSets.size();  // will add to end of list
			final IImpacts impacts = interactiveHelper.performAction(new InterfaceActionAddDataSet(dataSetName, op, Integer.valueOf(order)));
			dSet = findAddedObject(impacts, DataSet.class);

		} catch (UnknownActionException ex) {
			throw new OdiRuntimeException(ex);
		}

		return dSet;
	}

	private Expression buildSimpleMapping(final OdiDataStore pSourceDataStore, final OdiTechnology pTechnology,
			final String pColName) {
		final ExpressionStringBuilder stringBuilder = new ExpressionStringBuilder(new LanguageProviderImpl(getOdiInstance())
				.getSnpsLanguageByTechnologyName(pTechnology.getInternalName()));
		// set the expression string
		stringBuilder.append(pSourceDataStore.getColumn(pColName), pSourceDataStore.getDefaultAlias());
		final Expression mapping1Expression = stringBuilder.toExpression();
		return mapping1Expression;
	}

	/**
	 * Get project/global KM by type and name.
	 * @param pProject OdiProject or null if global.
	 * @param kmType IKnowledgeModule.KMType.IKM or IKnowledgeModule.KMType.LKM or IKnowledgeModule.KMType.CKM or IKnowledgeModule.KMType.JKM.
	 * @param kmName Name of the knowledge module.
	 * @return OdiKM found or null if not found.
	 */
	public OdiKM getKM(final OdiProject pProject, final IKnowledgeModule.KMType kmType, String kmName) {
		
		// Only an LKM has a default name. For other types a null name matches no module and the
		// method returns null.
		if (kmName == null && kmType == IKnowledgeModule.KMType.LKM) {
			kmName = "LKM SQL to SQL";
		}

		List<? extends IKnowledgeModule> kms = null;
		if (pProject == null) {
			try {
				kms = getOdiAdapter().getGlobalObjectHelper().getGlobalKMs(kmType);
			} catch (final Exception ex) {
				// A failure while reading global modules is printed and then treated as "not
				// found", so the caller gets null rather than an exception.
				ex.printStackTrace();
			}
		} else {
			kms = pProject.getKMs(kmType);
		}
		if (kms == null) {
			return null;
		}
		
		for (IKnowledgeModule km : kms) {
			// Names must match exactly, including case, and the first match in list order wins.
			if (km.getName().equals(kmName)) {
				return (OdiKM) km;
			}
		}

		return null;
	}

	/**
	 * Find source data store by alias in a particular interface.
	 * @param iface Interface containing the datastore.
	 * @param sourceDataStoreAlias Alias of datastore.
	 * @return SourceDataStore found or null if not found.
	 * @throws InexistentMappingException
	 */
	public SourceDataStore findSourceDataStore(OdiInterface iface, final String sourceDataStoreAlias) throws InexistentMappingException {
        final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        final List<DataSet> dataSets = iface.getDataSets();
       
        // Source sets are recomputed only when the helper reports them dirty, and this happens
        // before they are traversed.
        if (interactiveHelper.areSourceSetsDirty()) {
			interactiveHelper.computeSourceSets();
		}

        for (final DataSet dSet : dataSets) {
            for (final SourceSet sSet : dSet.getSourceSets()) {
                for (final SourceDataStore sourceDataStore : sSet.getSourceDataStores()) {
                	final String defaultAlias = sourceDataStore.getUnderlyingOdiDataStore().getDefaultAlias();
                	// The alias must not be null, or equals throws NullPointerException. It is
                	// compared case-sensitively with the underlying data store's default alias,
                	// and the first hit in data-set order wins.
                	if (sourceDataStoreAlias.equals(defaultAlias)) {
                		return sourceDataStore;
                	}
                }
            }
            
        }
        return null;
	}
	
	/**
	 * Find data set by logical schema name or the first data set if no logical schema name is given.
	 * @param iface Interface containing the datastore.
	 * @param sourceLogicalSchemaName Name of the source logical schema.
	 * @return DataSet found or null if not found.
	 * @throws InexistentMappingException
	 */
	public DataSet findSourceDataSetByLogicalSchema(OdiInterface iface, final String sourceLogicalSchemaName) throws InexistentMappingException {
        final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        final List<DataSet> dataSets = iface.getDataSets();
       
        // A null or empty name, or a single data set, returns the first data set without checking
        // its schema. The interface must have at least one data set, or get(0) throws
        // IndexOutOfBoundsException.
        if (sourceLogicalSchemaName == null || sourceLogicalSchemaName.length() == 0 || dataSets.size() == 1) {
			return dataSets.get(0);
		}

        if (interactiveHelper.areSourceSetsDirty()) {
			interactiveHelper.computeSourceSets();
		}

        for (final DataSet dSet : dataSets) {
            for (final SourceSet sSet : dSet.getSourceSets()) {
            	final OdiLogicalSchema srcSchema = sSet.getLogicalSchema();
            	if (srcSchema.getName().equals(sourceLogicalSchemaName)) {
            		return dSet;
            	}
            }
            
        }
        return null;
	}
	
	/**
	 * Find data set by name or the first data set if no name is given.
	 * @param iface Interface containing the datastore.
	 * @param dataSetName Name of the data set.
	 * @return DataSet found or null if not found.
	 * @throws InexistentMappingException
	 */
	public DataSet findSourceDataSetByName(OdiInterface iface, final String dataSetName) throws InexistentMappingException {
        final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        final List<DataSet> dataSets = iface.getDataSets();
       
        // "DEFAULT" is matched ignoring case and returns the first data set whatever its actual
        // name is. Every other name is compared case-sensitively. With no data sets, get(0)
        // throws.
        if (dataSetName == null || dataSetName.length() == 0 || "DEFAULT".equalsIgnoreCase(dataSetName)) {
			return dataSets.get(0);
		}

        if (interactiveHelper.areSourceSetsDirty()) {
			interactiveHelper.computeSourceSets();
		}

        for (final DataSet dSet : dataSets) {
        	// Names are compared case-sensitively. Null is returned when nothing matches, and
        	// callers pass that value on unchecked.
        	if (dSet.getName().equals(dataSetName)) {
        		return dSet;
        	}
        }
        
        return null;
	}

    /**
     * Find an added object in the IImpacts instance.
     * @param impacts Impacts.
     * @param clazz Type of object to look for.
     * @return Found object or null.
     */
    protected <T extends IInterfaceSubComponent> T findAddedObject(final IImpacts impacts, final Class<T> clazz) {
        for (final InterfaceObjectModification modif : impacts.getModifications()) {
            // Only the first OBJECT_ADDED modification of the requested type is returned. Other
            // modifications are ignored.
            if (clazz.isInstance(modif.getModifiedObject())
                    && modif.getModification().equals(InterfaceObjectModification.Modification.OBJECT_ADDED)) {
                return (T) modif.getModifiedObject();
            }
        }
        JAVA_LOGGER.log(Level.WARNING, "Could not find new object of type " + clazz.getName());
        return null;
    }

    /**
     * This method converts an execution location explained as a string into its
     * equivalent of type OdiInterface.ExecutionLocation.
     * 
     * @param executionLocation
     *            could be SOURCE or TARGET or WORK.
     * @return an OdiInterface.ExecutionLocation.
     */
    public OdiInterface.ExecutionLocation translateExecutionLocationString(final String executionLocation) {
        OdiInterface.ExecutionLocation exl;
        // Matching is case-sensitive. Null, lowercase or any other value ends in the
        // OdiRuntimeException below.
        if ("SOURCE".equals(executionLocation)) {
            exl = OdiInterface.ExecutionLocation.SOURCE;
        } else if ("WORK".equals(executionLocation)) {
            exl = OdiInterface.ExecutionLocation.WORK;
        } else if ("TARGET".equals(executionLocation)) {
            exl = OdiInterface.ExecutionLocation.TARGET;
        } else {
            throw new OdiRuntimeException( "translateExecutionLocationString: Unknown execution location: " + executionLocation + ". Legal values are SOURCE, TARGET, WORK.");
        }
        return exl;
    }

	public Expression getExpression(OdiInterface iface, String expressionString) {
		// Contexts are added in a fixed order: every source data store of every data set, then the
		// project, then the global context. The interface must sit in a folder that has a project.
		final CompoundExpressionContext context = new CompoundExpressionContext(true);
		Collection<DataSet> dataSets = iface.getDataSets();
		OdiDataStore firstSourceOdiDataStore = null;
		for (DataSet dataSet : dataSets) {
		    for (SourceDataStore sourceDataStore : dataSet.getSourceDataStores()) {
		        final OdiDataStore sourceOdiDataStore = sourceDataStore.getUnderlyingOdiDataStore();
		        if (firstSourceOdiDataStore == null) {
		            firstSourceOdiDataStore = sourceOdiDataStore;
		        }
		        context.addExpressionContext(new OdiDataStoreExpressionContext(sourceOdiDataStore));
		    }
		}
		final OdiProjectExpressionContext projectContext = new OdiProjectExpressionContext(iface.getFolder().getProject());
		context.addExpressionContext(projectContext);
		final GlobalExpressionContext globalContext = new GlobalExpressionContext(getAdapter().getEntityManager());
		context.addExpressionContext(globalContext);
		final ILanguageProvider languageProvider = new LanguageProviderImpl(getOdiInstance());
		SnpsLanguage language = null;
		// use the language of the first source technology, or the default language if there is no source
		if (firstSourceOdiDataStore != null) {
		    // The parser language follows the technology of the first source data store met in
		    // data-set order. The default language is used only when there is no source at all.
		    language = languageProvider.getSnpsLanguageByTechnologyName(firstSourceOdiDataStore.getModel().getTechnology().getInternalName());
		} else {
		    language = languageProvider.getDefaultSnpsLanguage();
		}
		final ExpressionStringParser stringParser = new ExpressionStringParser(language, context);

		Expression result = stringParser.parse(expressionString);
		return result;
	}

    public Expression getExpression(OdiVariable var, String expressionString) {
        // A variable expression always uses the default language. A project context is added only
        // when the variable belongs to a project.
        final CompoundExpressionContext context = new CompoundExpressionContext();
        if (var.getProject() != null) {
          final OdiProjectExpressionContext projectContext = new OdiProjectExpressionContext(var.getProject());
          context.addExpressionContext(projectContext);
        }
        final GlobalExpressionContext globalContext = new GlobalExpressionContext(getAdapter().getEntityManager());
        context.addExpressionContext(globalContext);
        final ILanguageProvider languageProvider = new LanguageProviderImpl(getOdiInstance());
        SnpsLanguage language = languageProvider.getDefaultSnpsLanguage();
        final ExpressionStringParser stringParser = new ExpressionStringParser(language, context);

        Expression result = stringParser.parse(expressionString);
        return result;
    }

    public OdiScenario findOrCreateScenario(String scenName, String scenVersion, IOdiScenarioSource scenSource) throws OdiScenarioGeneratorException {
        final Tag tag = new Tag(scenName, scenVersion);
    	// A scenario with the same name and version is returned unchanged. Validation and
    	// generation happen only when none exists.
    	OdiScenario scenario = getScenarioFinder().findByTag(tag);
    	if (scenario != null) {
    		return scenario;
    	}
    	
    	// validate an interface source before generating its scenario
    	if (scenSource instanceof OdiInterface) {
    		OdiInterface iface = (OdiInterface)scenSource;
    		validateInterface(iface);
    	}
    	
        final OdiScenarioGeneratorImpl generator = new OdiScenarioGeneratorImpl(getOdiInstance());
        final OdiScenario scen = generator.generateScenario(scenSource, scenName, scenVersion);
        return scen;
    }

    // Variables
    private DwgObjectBridgeRegistry mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
    
    public static final String EDITFRAME_BUNDLE_NAME = "oracle.odi.scripting.editframe";
    public static final String EXECUTION_TYPE_NORMAL = "NORMAL";
    public static final String EXECUTION_TYPE_SIMULATION_NO_RESULTS = "SIMULATION_NO_RESULTS";
    public static final String EXECUTION_TYPE_SIMULATION_WITH_RESULTS = "SIMULATION_WITH_RESULTS";
    public static final String EXECUTION_TYPE_SIMULATION_WITH_XML_RESULTS = "SIMULATION_WITH_XML_RESULTS";
    public static final String START_JOURNALISATION_CONSISTANT = "START_JOUNALISATION_CONSISTENT";
    public static final String END_JOURNALISATION = "END_JOURNALISATION";
    public static final String CREATE_SUBSCRIBERS = "CREATE_SUBSCRIBER";
    public static final String DELETE_SUBSCRIBERS = "DELETE_SUBSCRIBER";
    public static final String DATA_JOURNALISATION = "DATA_JOURNALISATION";
    public static final String EXTEND_JOURNALISATION = "EXTEND_JOURNALISATION";
    public static final String PURGE_JOURNALISATION = "PURGE_JOURNALISATION";
    public static final String LOCK_JOURNALISATION = "LOCK_JOURNALISATION";

}
