/*
 * Acts as the odiRef substitution object that generation templates call. A constructor takes an
 * execution unit or physical node plus a query AST, and initialize captures the mapping,
 * technologies, target columns and keys, KM options and one OdiDataSetRef per data set. Template
 * methods then either answer from that captured state or emit an agent tag such as <?=
 * odiRef.getObjectName(...) ?> that is evaluated at run time. The template driver sets per-step
 * state through setCtType, setCurrentTaskKM, setCurrentPK/AK/CK/FK, setTemporaryIndex and
 * setTableName, and these must run before the getters they feed. Static helpers build the same
 * deferred name calls without an instance.
 */
package oracle.odi.domain.odireference;

import com.torrorix.dwg.DwgJv;
import com.torrorix.dwg.ProductVersion;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.snpreference.OdiRefLogger;
import com.torrorix.res.SnpResGen;
import com.torrorix.tools.core.SnpsPrintfFormat;
import com.torrorix.tools.core.SnpsStringTools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.adapter.OdiDataStoreAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValue;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IColumnRelationship;
import oracle.odi.domain.adapter.relational.ICondition;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IDataStoreRelationship;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.relational.IVariable;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapSignatureOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.GenerationUtils;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiCondition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.interfaces.compatibility.IncompatiblePropUtil;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Column;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.IConditionItem;
import oracle.odi.mapping.generation.QueryClause;
import oracle.odi.mapping.generation.SetQuery;
import oracle.odi.mapping.generation.SqlInsertStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.Table;
import oracle.odi.mapping.generation.TemporaryIndex;
import oracle.odi.runtime.agent.execution.AgentContext;

import org.apache.commons.lang.StringUtils;

/**
 * Registers the class for the AST generator and exposes an instance to templates under the name
 * odiRef. getSupportedMethods lists which public instance methods that exposes.
 */
@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.OdiRef")
@AbstractSyntaxTree.SubstitutionVariable(name = "odiRef", type = OdiRef.class)
public class OdiRef {
    /**
     * Resource key for the GenerationException raised when construction or initialization fails.
     * The wrapping code passes the same key text, with the target name as message argument.
     */
    public static final String ODIREF_CREATION_FAILED_MSG_KEY =
            "MapGenerator.OdiRefCreationFailedError";
    /**
     * Generation-phase tag pair. It is distinct from the agent pair below, which the name methods
     * in this class emit.
     */
    public static final String BEG_TAG_GENE = "<%";

    //constants for escaping
    public static final String END_TAG_GENE = "%>";
    /**
     * Default alias separators: AS between a column and its alias, a single space between a table
     * and its alias.
     */
    public static final String DEFAULT_COLUMN_ALIAS_SEP = "AS";
    public static final String DEFAULT_TABLE_ALIAS_SEP = " ";
    public static final String EMPTY_STRING = "";
    /**
     * Set-operator marker for a single data set. getDataSet compares against it with ==, so only
     * this exact constant instance, as added in initialize, is shown as a single space.
     */
    public static final String BLANK_SET_OPERATOR = "<blank>";
    // Delimiter tokens to deal with complex, embedded delimiters
    public static final String TMP_QUOTEL = "ODIQUOTEL";
    public static final String TMP_QUOTER = "ODIQUOTER";

    //Note: to hold the white space char
    public static final String TMP_BLANK = "ODI_BLANK";

    // ----------------------------------------------------------
    // Agent substitution tags
    // ----------------------------------------------------------
    public static final String BEG_TAG_AGENT = "<?";
    public static final String END_TAG_AGENT = "?>";

    // API parameter modes
    public static final String MODE_REMOTE = "R";
    public static final String MODE_LOCAL = "L";
    public static final String MODE_AUTO = "A";

    // API parameter locations
    public static final String LOCATION_WORKING = "W";
    public static final String LOCATION_DEFAULT = "D";
    public static final String LOCATION_AUTOMATIC = "A";

    /**
     * Table names passed to getObjectNameDefaultPSchema for the subscriber and CDC properties of
     * getJrnInfo, getTable and getInfo.
     */
    private static final String SNP_SUBSCRIBERS   = "SNP_SUBSCRIBERS";
    private static final String SNP_CDC_SUBS      = "SNP_CDC_SUBS";
    private static final String SNP_CDC_SET_TABLE = "SNP_CDC_SET_TABLE";
    private static final String SNP_CDC_SET       = "SNP_CDC_SET";
    private static final String SNP_CDC_OBJECTS   = "SNP_CDC_OBJECTS";

    //Tags that uniquely identifies a table in concurrent execution mode.
    public static final String UNQ_TAG_STEP = "%UNIQUE_STEP_TAG";
    public static final String UNQ_TAG_SESSION = "%UNIQUE_SESSION_TAG";

    // ----------------------------------------------------------
    // Internal members
    // ----------------------------------------------------------
    /** Substitution variable value */
    protected OdiDataSetRef[] odiDSRefs = null;
    /**
     * Owning component of the first insert column whose reference is a MapAttribute. It is the
     * source of allTargetTableColumns and of the alias fallback in getTargetAlias.
     */
    private IMapComponent targetMapComponent = null;
    /**
     * Data store of a bound target column. Each insert column bound to an IColumn overwrites it,
     * so the last such column wins. Key collection, getTable and CT_ERR_ID read it.
     */
    private OdiDataStore   targetDataStore = null;

    // The column list below depends on where OdiRef is invoked.
    // They do not necessarily correspond to the IKM unique key columns.
    List<IColumn>         uniqueKeyColumns = new LinkedList();
    /**
     * Columns of the target data store primary key, in key order, used by getPKColList.
     */
    List<IColumn>         primaryKeyColumns = new LinkedList();
    /**
     * Target attributes keyed by generated column name, in insert-list order. The LinkedHashMap
     * keeps that order for column lists, and getNotNullCol uses the map to test whether a column
     * is mapped.
     */
    Map<String, MapAttribute> mappedTargetColumns = new LinkedHashMap();
    // contains all defined column including disabled one
    Map<String, MapAttribute> allTargetTableColumns = new LinkedHashMap();

    /**
     * Set by setAKColList and setFKColList. Both stay null until then, and getAKColList and
     * getFKColList read null as an empty list.
     */
    private List<? extends IColumn>       alternativeKeyList;
    private List<IColumnRelationship> foreignKeyList;

    /**
     * Target table of the insert statement. It is null when the query is a plain SqlQuery, and the
     * name methods then fall back to an empty name.
     */
    private Table targetTable;
    /**
     * Set by setTemporaryIndex. The getTemporaryIndex property methods return an empty string
     * while it is null.
     */
    private TemporaryIndex mCurrentTemporaryIndex;

    //Note : create new field for temp integration and loading table
    private String integrationTableName;
    private String loadingTableName;
    /**
     * Current key, condition and relationship, set by the template driver before getPK, getAK,
     * getCK and getFK are called. getTable FK_PK_TABLE_NAME also reads currentFK.
     */
    private OdiKey                currentPK;
    private OdiKey                currentAK;
    private OdiCondition          currentCK;
    private IDataStoreRelationship      currentFK;
    /**
     * Copied from the select query and rendered as DISTINCT by getPop DISTINCT_ROWS.
     */
    private boolean               isDistinct;
    /**
     * Mapping of the physical design, read for mapping-level properties in getPop, getTargetTable
     * and getInfo.
     */
    Mapping         mapping;
    //Note: direct access to the physical context of the target datastore component.
    private DataStorageDelegate targetDatastoreComponent = null;

    //Note: direct access to the target datastore object in the mapping context
    private OdiDataStore mappingTargetDataStore = null;
    private ExecutionUnit                  executionUnit;
    private Map<String, String>            optionMap = new HashMap<String, String>();
    private MapPhysicalNode                targetNode;
    private SqlInsertStatement             targetAST;
    private SqlQuery                       sourceAST;
    /**
     * Control type set by setCtType. The default lower-case f counts as flow control because
     * isFlowControl compares case-insensitively.
     */
    private String                         currentCtType = "f";
    /**
     * Starts as the target component KM of the node and is replaced by setCurrentTaskKM. Its KM
     * type routes getColList, getFilter, the UK ordering and the KM-name fallbacks in getPop.
     */
    private IKnowledgeModule         currentTaskKM;
    private OdiColumn                      currentNotNullCol;
    /**
     * Source and target technologies resolved in initialize. getInfo returns an empty answer when
     * they are null, and removeTargetDelimiter returns its input unchanged.
     */
    private ITechnology                    srcTechno;
    private ITechnology                    tgtTechno;

    /**
     * Set operators collected in initialize and read by index in getDataSet. In the single
     * data-set case it holds just BLANK_SET_OPERATOR.
     */
    private List<String>                   setOperators = new ArrayList<String>(0);
    /**
     * Text of each WHERE item of the select query, rendered with the query's template utilities.
     */
    private List<String>                   filterList = new ArrayList<String>(0);


    /**
     * Class logger, used for severe failures while building target column lists and target table
     * properties.
     */
    private static Logger logger = Logger.getLogger(OdiRef.class.getName());
    /**
     * Shared generation context. initialize reads odiInstance from it, getPackage reads
     * currentPackage, and setTableName publishes the loading-table override into it.
     */
    private GeneratorContext generatorContext = null;

    /**
     * Known property names per method. For getTable, isFlexFieldCodeCall treats any other property
     * as a flex field code.
     */
    private static final Map<String, List<String>> METHOD_PARAMETERS = new HashMap<String, List<String>>();

    /**
     * Read from the master repository in initialize. It selects the numeric rather than the global
     * id for getPop I_POP, and it enables the numeric FK id in getFK.
     */
    private boolean isLegacyIdCompatibleMode = false;
    /**
     * When true, staticNameConstruct handles the delimiter and blank markers. It defaults to
     * false.
     */
    boolean m_isQuoted;
    String m_sourceJndi;
    String m_targetJndi;

    static {
        // Only getTable has an entry. A property outside this list skips all built-in property
        // handling in getTable.
        METHOD_PARAMETERS.put("getTable", Arrays.asList("ID", "TARG_NAME", "COLL_NAME",
                                                        "INT_NAME", "ERR_NAME", "RES_NAME", "CHECK_NAME",
                                                        "CT_NAME", "FK_PK_TABLE_NAME", "JRN_NAME",
                                                        "JRN_VIEW", "JRN_DATA_VIEW", "JRN_TRIGGER",
                                                        "JRN_ITRIGGER", "JRN_UTRIGGER", "JRN_DTRIGGER",
                                                        "SUBSCRIBER_TABLE", "CDC_SET_TABLE",
                                                        "CDC_TABLE_TABLE", "CDC_SUBS_TABLE",
                                                        "CDC_OBJECTS_TABLE"));

    }

    /**
     * OdiRef class Constructor, initialized from the target node of the execution unit.
     */
    public OdiRef(ExecutionUnit eu, QueryClause query, String targetName, GeneratorContext context)
        throws GenerationException {
        if(eu == null) {
            int i = 0;
        }
        // The target node comes from the execution unit, else from its first endpoint node. When
        // neither exists, initialize is skipped and the object keeps its default state.
        try {
            // Stored before initialize runs, because initialize reads odiInstance from the
            // context.
            this.generatorContext = context;
            //Obtain target execution node
            MapPhysicalNode tgtNode = eu.getTargetNode();
            //Obtain end point node
            if (tgtNode == null) {
                tgtNode = eu.getEndpointNodes().size() > 0 ?
                                    eu.getEndpointNodes().get(0) : null;
            }
            //initialize from Execution Node
            if (tgtNode != null) {
                initialize(tgtNode, query, targetName);
            }
        } catch (MappingException e) {
            // Node lookup failures are rewrapped under the creation-failure key, with the target
            // name as message argument.
            throw new GenerationException(
                    "MapGenerator.OdiRefCreationFailedError", e, new Object[] { targetName });
        }
    }


    /**
     * OdiRef class Constructor, initialized from the given physical node.
     */
    public OdiRef(MapPhysicalNode node, QueryClause query, String targetName, GeneratorContext context) throws GenerationException {
    	// Stored first because initialize reads odiInstance from it. A null node leaves every
    	// other field at its default.
    	this.generatorContext = context;
        if(node != null ) {
          //initialize from Physical Node
          initialize(node, query, targetName);
        }
        return;
    }

    /**
     * Captures everything that later template calls read, in this order: id mode, mapping and its
     * single target, technologies, ASTs and target columns, data sets and set operators, filters,
     * KM options, then the logger. Any exception, including one thrown here, is rethrown under the
     * creation-failure key.
     */
    private void initialize(
            MapPhysicalNode node, QueryClause query, String targetName) throws GenerationException {
        //Initializes OdiRef values
        try {
        	OdiInstance instance = (OdiInstance)generatorContext.getObject("odiInstance");
        	// Without an odiInstance in the context, legacy id mode stays off.
        	isLegacyIdCompatibleMode = (instance == null) ? false : instance.getMasterRepository().isLegacyIdCompatibleMode();
            targetNode = node;
            executionUnit = node.getExecutionUnit();
            mapping = executionUnit.getPhysicalDesign().getMapping();

            //Note: fill in mappingTargetDataStore reference if there is only one target
            List<IMapComponent> targets = mapping.getRealObject().getTargets();
            // Only a single-target mapping gets mappingTargetDataStore. With several targets it
            // stays null and getTargetTable uses targetDataStore.
            if(targets.size() == 1 ) {
                mappingTargetDataStore = getMappingTargetDatastore(targets.get(0));
            }

            // Without a query, only mapping-level state and the logger are set up. odiDSRefs,
            // targetTable, the ASTs and the options stay null or empty.
            if (query != null) {
                // The query's own target location wins over the execution unit location. With
                // neither, tgtTechno stays null.
                if (query.getTargetLocation() != null) {
                    tgtTechno = query.getTargetLocation().getTechnology();
                } else if(executionUnit.getLocation() != null) {
                    tgtTechno = executionUnit.getLocation().getTechnology();
                }
                // The source technology comes from the query source location, or else from that
                // location's logical schema. Without a source location it is the target loading
                // technology of the target node if that is an AP node, else of its first upstream
                // AP node, else of the target node itself.
                if (query.getSourceLocation() != null) {
                    srcTechno = query.getSourceLocation().getTechnology();
                    if (srcTechno == null &&
                        query.getSourceLocation().getLogicalSchema() != null) {
                        srcTechno =
                                query.getSourceLocation().getLogicalSchema().getTechnology();
                    }

                } else {
                  MapPhysicalNode srcTechnoNode = targetNode;
                  if(!targetNode.isAPNode()) {
                      List<MapPhysicalNode> upstreamAPNodes = targetNode.getUpstreamAPNodes();
                      if(upstreamAPNodes.size() > 0 ) {
                        srcTechnoNode = upstreamAPNodes.get(0);
                      }
                  }
                  srcTechno = srcTechnoNode.getTargetLoadingTechnology();
                }


                SqlQuery selectQuery = null;
                SqlQuery subquery = null;
                SqlInsertStatement insertQuery = null;
                // An insert statement supplies both the target and the source AST, and a plain
                // query only the source. Any other clause type leaves selectQuery null and fails
                // just below.
                if (query instanceof SqlInsertStatement) {
                    insertQuery = (SqlInsertStatement) query;
                    targetAST = insertQuery;
                    selectQuery = insertQuery.getQuery();
                    sourceAST = selectQuery;
                } else if (query instanceof SqlQuery) {
                    selectQuery = (SqlQuery) query;
                    sourceAST = selectQuery;
                }
                if (selectQuery == null) {
                    throw new GenerationException(
                            "MapGenerator.OdiRefCreationFailedError", targetName);
                }
                // Target columns, keys and targetDataStore are only gathered for insert
                // statements.
                if (insertQuery != null) {
                    initTargetColumns(insertQuery.getColumnList());
                }

                boolean isAllExpressionsSimple = true;
                // Only the first FROM item is examined for a set-query subquery.
                List<FromClause> fromList = selectQuery.getFromList();
                if (fromList != null && fromList.size() > 0) {
                    subquery = fromList.get(0).getSubquery();
                }
                // The query is split into data sets only when it is a set query that needs no
                // wrapping subquery and has no WHERE filter and no aggregation. Otherwise the
                // whole query is one data set. For example, a three-branch UNION meeting these
                // rules yields three OdiDataSetRef objects, one per input query, all sharing the
                // insert statement.
                if (subquery != null &&
                    selectQuery instanceof SetQuery &&
                    !((SetQuery) selectQuery).isSubqueryRequired() &&
                    // Avoid up-streaming subqueries when a filter partitions the sets
                    (selectQuery.getWhereList() == null || selectQuery.getWhereList().size() == 0) &&
                    isAllExpressionsSimple &&
                    !selectQuery.hasAggregation()) {
                    // Generation engine has created a set of DM's and concatenated them with Union All, Union, or Intersect
                    // Build corresponding odiDSRef objects and collect set operators
                    odiDSRefs = new OdiDataSetRef[subquery.getInputQueryCount()];
                    // The operators come from the subquery itself, which is cast to SetQuery here.
                    setOperators.addAll(((SetQuery) subquery).getSetOperationTypes());
                    for (int i = 0; i < odiDSRefs.length; i++) {
                        odiDSRefs[i] =
                                new OdiDataSetRef(this, subquery.getInputQuery(i), insertQuery);
                    }
                } else { // generation engine has created just a single Data Movement
                    // Provide a default oddDSRef and collect a single blank set operator
                    odiDSRefs = new OdiDataSetRef[1];
                    odiDSRefs[0] =
                            new OdiDataSetRef(this, selectQuery, insertQuery);

                    setOperators.add(BLANK_SET_OPERATOR);
                }
                if (insertQuery != null) {
                    targetTable = insertQuery.getTargetTable();
                }
                // Filters are rendered to text now, using the select query's template utilities.
                isDistinct = selectQuery.isDistinct();
                for (IConditionItem filter :selectQuery.getWhereList()) {
                    filterList.add(filter.getText(selectQuery.getTemplateUtils()));
                }
                //use local variable derivedSubselectKM
                //to indicate if it is DerivedSubselect node
                currentTaskKM = targetNode.getTargetComponentKM();
                IKnowledgeModule derivedSubselectKM = null;
                // For a derived subselect node, its XKM makes the source-processing options below
                // load as well.
                if (targetNode.isDerivedSubSelectNode()) {
                    derivedSubselectKM = targetNode.getXKM();
                }
                // Target-processing options are loaded only when the node has a target KM. A null
                // option value is stored as an empty string.
                if (currentTaskKM != null) {
                    for (IOptionValue opValue : targetNode.getOptionValues(IKnowledgeModule.ProcessingType.TARGET)) {
                        optionMap.put(opValue.getName(),
                                      opValue.getOptionValue() ==null ? EMPTY_STRING:
                                      opValue.getOptionValueString());
                    }
                }
                // Source-processing options are put after the target ones, so an option name
                // present in both ends up with the source value.
                if (derivedSubselectKM != null) {
                    for (IOptionValue opValue : targetNode.getOptionValues(IKnowledgeModule.ProcessingType.SOURCE)) {
                    	String name = opValue.getName();
                        Object value = opValue.getOptionValue();
                    	String opValueStr = (value ==null ? EMPTY_STRING: opValue.getOptionValueString());
                        optionMap.put(opValue.getName(),
                                      opValue.getOptionValue() == null ? EMPTY_STRING: opValue.getOptionValueString());
                    }
                }
            }

            // The logger is created last, after every lookup that can fail. It is also created
            // when there is no query.
            odiRefLogger = new OdiRefLogger();

        } catch (Exception e) {

            // Every failure, including the missing-select-query GenerationException above, is
            // rewrapped under the same key with the target name.
            throw new GenerationException(
                    "MapGenerator.OdiRefCreationFailedError", e, new Object[] { targetName });
        }
    }

    /**
     * Returns the OdiDataStore bound to a target component and, as a side effect, records that
     * component as targetDatastoreComponent. A reusable mapping is searched recursively through
     * its first target. Any other component yields null.
     */
    private OdiDataStore getMappingTargetDatastore(IMapComponent component)
        throws AdapterException, MapComponentException, MappingException {
        //If we found the target datastore component
        if(component.getComponentType().isDataStorageComponent() &&
               component.getBoundObject() instanceof OdiDataStore ) {
           targetDatastoreComponent = (DataStorageDelegate)component;
           return (OdiDataStore)component.getBoundObject();
        }
        //If this is a reusable mapping component
        if(component.isSignatureOwnerHolder()) {
           IMapSignatureOwner ruMap = ((IMapSignatureOwnerHolder)component).getReusableMapping();
           if (ruMap != null && ruMap.getTargets().size() > 0) {
               //Get the datastore from within the reusable mapping
               return getMappingTargetDatastore(ruMap.getTargets().get(0));
           }
        }
        return null;
    }

    /**
     * Registers the insert columns, then derives the target component's full attribute map, the
     * unique key columns and the primary key columns from the bound data store.
     */
    private void initTargetColumns(List<Column> columns) throws AdapterException, MapComponentException, MappingException {
        // Each column that references a MapAttribute is keyed by its generated name. A later
        // column with the same name replaces the earlier entry.
        for (int i = 0; i < columns.size(); i++) {
            Column currentGenerationColumn = columns.get(i);
            IModelObject targetColumnModel = currentGenerationColumn.getRefObject();
            if (targetColumnModel instanceof MapAttribute) {
                MapAttribute targetColumnAttr = (MapAttribute)targetColumnModel;
                mappedTargetColumns.put((currentGenerationColumn.getName()), targetColumnAttr);
                IModelObject boundObj = targetColumnAttr.getBoundObject();
                // The bound column's data store becomes targetDataStore. A sequence or variable
                // binding leaves it unchanged.
                if (boundObj instanceof IColumn) {
                  OdiColumn targetColumn = (OdiColumn)boundObj;
                  // Note: there is no difference between data store vs. file. Both are inherited from DataStorage
                  targetDataStore =
                          targetColumn == null ? null : targetColumn.getDataStore();
                } else if(boundObj instanceof ISequence) {
                  OdiSequence sequence = (OdiSequence)boundObj;
                }else if(boundObj instanceof IVariable) {
                  OdiVariable variable = (OdiVariable)boundObj;
                }
                // Only the owning component of the first such attribute is kept.
                if (targetMapComponent == null) {
                    targetMapComponent = targetColumnAttr.getOwningComponent();
                }

            } else {
              // Columns with any other kind of reference are skipped after a message on standard
              // output.
              System.out.println("Error: Ref object is invalid.");
            }
        } // end of for loop

      // Inactive attributes are included, which getAllTargetColList relies on.
      if(targetMapComponent != null )
      {
          List<MapAttribute> targetNodeAttributes = targetMapComponent.getAttributes();
          for(MapAttribute attr : targetNodeAttributes )
          {
              allTargetTableColumns.put(attr.getName(), attr);
          }
      }
      // Keys are only gathered when some column was bound to a data store column.
      if (targetDataStore != null) {
        ArrayList<IColumn> updateIndCol = new ArrayList<IColumn>();
        ArrayList<IColumn> keyIndCol    = new ArrayList<IColumn>();

        if(targetNode != null)
        {
          //Note: physical context giving better results
          List<MapPhysicalExpression> tgtPhysicalExprs = targetNode.getSortedTargetPhysicalExpressions();
          // Expressions whose owning attribute is missing or inactive are skipped. Key-indicator
          // attributes contribute their bound column in sorted expression order.
          for(MapPhysicalExpression tgtPhysicalExpr : tgtPhysicalExprs) {
              //Note: column must be sourced and Active
              MapAttribute attr = tgtPhysicalExpr.getRefLogicalExpression().getOwningAttribute();
              if(attr == null || !attr.isActive()) {
                  continue;
              }
              if(attr.isUpdateIndicator()) {
                  updateIndCol.add(attr.getBoundColumn());
              }
              if(attr.isKeyIndicator() ) {
                  keyIndCol.add(attr.getBoundColumn());
              }
          } //end of for
          //If we have key ind columns we return them
          if(keyIndCol.size() > 0) {
              uniqueKeyColumns.addAll(keyIndCol);
          }
        }  //end of if (targetNode != null)
          //Else we take primary key or unique key as key ind
          //Unique Keys
          if(uniqueKeyColumns.size() == 0 )
          {
              Collection<? extends IKey> ukeys = targetDataStore.getKeys();
              for(IKey key : ukeys ) {
                  if(!key.isIndex()) {
                      List<? extends IColumn> icolumns = key.getColumns();
                      for(IColumn col : icolumns ) {
                          if(!uniqueKeyColumns.contains(col)) {
                              uniqueKeyColumns.add(col);
                          }
                      }//for
                  }
              }//for
          }//if uniqueKeyColumns.size == 0

          // Primary key
          OdiKey primarykey = targetDataStore.getPrimaryKey();
          if(primarykey != null)
          {
              List<? extends IColumn> pkcolumns = primarykey.getColumns();
              for(IColumn col : pkcolumns ) {
                  primaryKeyColumns.add(col);
              }
          }//if primarykey != null
      }//if targetDataStore != null

    } // end of initTargetColumns


    public MapPhysicalNode getTargetNode() {
        return targetNode;
    }

    public SqlInsertStatement getSqlInsertStatement() {
        return targetAST;
    }

    public SqlQuery getSourceQuery() {
        return sourceAST;
    }

    GeneratorContext getGeneratorContext() {
    	return this.generatorContext;
    }
    
    /**
     * Any failure while reading the physical design counts as not concurrent.
     */
    private boolean isConcurrent() {
        try {
            return executionUnit.getPhysicalDesign().isConcurrent();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Renders a quoted literal for a deferred call. Null becomes an empty pair of quotes, and each
     * embedded double quote is escaped with a backslash, so the value O"B is emitted as "O\"B".
     */
    private static String quote(String s) {
        if (s == null) {
            return "\"\"";
        } else {
            return "\"" + s.replaceAll("\"", "\\\\\"") + "\"";
        }
    }

    /**
     * Wraps call text in an agent tag. Newline, tab and carriage return become the two-character
     * escapes \n, \t and \r, and the text is framed as <?= text ?>. Text that already starts with
     * < and ends with > is returned as is, so an existing tag is not wrapped twice. For example,
     * odiRef.getInfo("X") becomes <?= odiRef.getInfo("X") ?>.
     */
    private static String addPhaseEscape(String result) {
      if(result.startsWith("<") && result.endsWith(">")) return result;
      return BEG_TAG_AGENT +  "= " + result.replaceAll("\n", "\\\\n").replaceAll("\t",
                                                                                 "\\\\t").replaceAll("\r",
                                                                                                     "\\\\r") +
          " " + END_TAG_AGENT;
    }

    private static boolean isToCheckNameLength(String sName) {

        // currently only supported list partitioned tables are being consider, further partitioning style
        // like range, hash might go this way
        String[] fromListPartitionInfo = null;
        if (fromListPartitionInfo != null && fromListPartitionInfo.length > 0) {
            for (int i = 0; i < fromListPartitionInfo.length; i++) {
                if (sName.indexOf(fromListPartitionInfo[i].toString()) > 0) {
                    return false;
                }
            }
        }

        // in case if physical partition attached then can not truncate till full shortname
        String partitionInfo = null;
        if (partitionInfo != null && partitionInfo.length() > 0) {
            if (sName.indexOf(partitionInfo) > 0) {
                return false;
            }
        }

        return true;

    }

    private static String getObjectDelimiter(boolean isSrc, boolean isLeft) {
        // The delimiter is the double-quote character, so both sides receive it through the
        // one-character branch. A two-character value would be split into its left and right
        // characters, and an empty one would give <ZERO>.
        String s = "\"";
        if (s.length() == 0) {
            return "<ZERO>";
        }
        if (s.length() == 1) {
            return s;
        }
        if (s.length() == 2) {
            return isLeft ? s.substring(0, 1) : s.substring(1, 2);
        }
        return "\"";
    }

    /**
     * Compares case-insensitively. F or the default f is flow control, S or s is static control,
     * and any other value is neither, which makes CT_SHORT_NAME and CT_NAME return an empty
     * string.
     */
    private boolean isFlowControl() {
        return "F".equalsIgnoreCase(currentCtType);
    }

    private boolean isStaticControl() {
        return "S".equalsIgnoreCase(currentCtType);
    }

    /**
     * Counts the keys of the target data store whose type is primary key. getPK refuses to answer
     * when there are two or more. targetDataStore must be set.
     */
    private boolean isMultiplePKExist(IKey pCurrentPK) {
        int pkCount = 0;
        for (OdiKey key : targetDataStore.getKeys()) {
            if (key.getKeyType().equals(OdiKey.KeyType.PRIMARY_KEY)) {
                pkCount++;
            }
        }
        return pkCount > 1;
    }

    // Temporary tables get the step uniqueness tag in concurrent execution mode
    private String appendUniqueTagToTableName(String pObjectName) {
        // Only names starting with %COL_PRF, %INT_PRF or %ERR_PRF get the tag, only in concurrent
        // mode, and never twice. For example, %INT_PRFORD becomes %INT_PRFORD%UNIQUE_STEP_TAG.
        return isConcurrent() && !pObjectName.contains(UNQ_TAG_STEP)
                && isTemporaryTableName(pObjectName).booleanValue() ? pObjectName + UNQ_TAG_STEP : pObjectName;
    }

    /**
     * Each getObjectShortName overload tags temporary names first, then defers the call with the
     * same arguments. The two-argument form adds LOCATION_DEFAULT.
     */
    public String getObjectShortName(String pModeLocal, String pObjName, String pLocationWorking) {
        pObjName = appendUniqueTagToTableName(pObjName);
        return addPhaseEscape("odiRef.getObjectShortName(" + quote(pModeLocal) + ", " + quote(pObjName) + ", "
                + quote(pLocationWorking) + ")");
    }

    public String getObjectShortName(String pModeLocal, String pObjName) {
        pObjName = appendUniqueTagToTableName(pObjName);
        return addPhaseEscape("odiRef.getObjectShortName(" + quote(pModeLocal) + ", " + quote(pObjName) + ", "
                + quote(LOCATION_DEFAULT) + ")");
    }

    public String getObjectShortName(String pMode, String pObjectName, String pLogicalSchemaName, String pLocation) {
        pObjectName = appendUniqueTagToTableName(pObjectName);
        return addPhaseEscape("odiRef.getObjectShortName(" + quote(pMode) + ", " + quote(pObjectName) + ", "
                + quote(pLogicalSchemaName) + ", " + quote(pLocation) + ")");
    }

    public String getObjectShortName(String pMode, String pObjectName, String pLogicalSchemaName, String pContextName,
            String pLocation) {
        pObjectName = appendUniqueTagToTableName(pObjectName);
        return addPhaseEscape("odiRef.getObjectShortName(" + quote(pMode) + ", " + quote(pObjectName) + ", "
                + quote(pLogicalSchemaName) + ", " + quote(pContextName) + ", " + quote(pLocation) + ")");
    }

    /**
     * to construct the name under max length allowed
     * @param sName
     * @return
     */
    String nameConstruct(String sName, String prependValue, int maxLength) {
      // Uses this instance's m_isQuoted setting.
      return staticNameConstruct(sName, prependValue, maxLength, m_isQuoted);
    }

    /**
     * static variant of nameConstruct
     * @param sName
     * @param prependValue
     * @param maxLength
     * @param m_isQuoted
     * @return
     */

    static String staticNameConstruct(String sName, String prependValue, int maxLength, boolean m_isQuoted) {
      //Note: handle quote, blank, or complex delimiters
      boolean isComplexNaming = false;
      // Builds the prefix plus the name, so %INT_PRF and SALES give %INT_PRFSALES. When quoted
      // naming is on and the name contains delimiter or blank markers, the length is measured on
      // real delimiters and spaces, and the markers are restored afterwards.
      String name = prependValue + sName;
      if ((name.indexOf(TMP_QUOTEL) > -1 ||
           name.indexOf(TMP_BLANK) > -1) &&
          m_isQuoted) {
          // A name starting with % is returned untouched. Any call that passes a prefix token such
          // as %COL_PRF therefore leaves marker names unchanged and skips the length check.
          if (name.startsWith("%")) {
            return name;
          }
          isComplexNaming = true;
          // When the left marker is not first, the name is rebuilt as: left marker, the text
          // before the marker minus its last character, the quoted text, the trailing text, then
          // the right marker. For example, S.ODIQUOTELTODIQUOTER becomes ODIQUOTELSTODIQUOTER.
          if (!name.startsWith(TMP_QUOTEL)) {
              //Note: here we keep the embedded delimiters and alias
              int fIndex = name.indexOf(TMP_QUOTEL);
              int lIndex = name.lastIndexOf(TMP_QUOTER);
              name =
                      new StringBuilder().append(TMP_QUOTEL).append(name.substring(0,
                                                                                   fIndex -
                                                                                   1)).append(name.substring(fIndex +
                                                                                                             TMP_QUOTEL.length(),
                                                                                                             lIndex)).append(name.substring(lIndex +
                                                                                                                                            TMP_QUOTER.length())).append(TMP_QUOTER).toString();
          }
          // The markers become real delimiters and spaces, then one outer delimiter pair is
          // removed so the length test sees bare text.
          name = name.replaceAll(TMP_QUOTEL, getObjectDelimiter(true, true));
          name = name.replaceAll(TMP_QUOTER, getObjectDelimiter(true, false));
          //Note: replace blank in the tables and columns names
          name = name.replaceAll(TMP_BLANK, " ");
          //Note: remove all delimiters to avoid duplication
          //in the physical context
          if (name.startsWith(getObjectDelimiter(true, true)) &&
              name.endsWith(getObjectDelimiter(true, false))) {
              name =
                      name.substring(getObjectDelimiter(true, true).length(), name.length() -
                                     getObjectDelimiter(true, false).length());
          }
      }
      // An over-long name keeps its first maxLength-2 characters and appends the absolute value of
      // the remainder's hash modulo 100. A 300-character name with maxLength 255 therefore becomes
      // 253 characters plus one or two digits.
      if (name.length() > maxLength && isToCheckNameLength(sName)) {
        String name1 = name.substring(0, maxLength - 2);
        String name2 = name.substring(maxLength - 2, name.length());
        Integer i = java.lang.Math.abs(name2.hashCode() % 100);
        name = name1 + i.toString();
      }
      //Note: put again the blanks in the complex embedded delimeters
      if (isComplexNaming) {
          name = name.replaceAll(" ", TMP_BLANK);
          name =
                  name.replaceFirst((("[".equals(getObjectDelimiter(true,
                                                                    true))) ? "\\" :
                                    "") +
                                    getObjectDelimiter(true,
                                                       true),
                                    TMP_QUOTEL);
          name =
                  name.replaceAll((("]".equals(getObjectDelimiter(true,
                                                                  false))) ? "\\" :
                                  "") +
                                  getObjectDelimiter(true,
                                                     false),
                                  TMP_QUOTER);
          // If the result has no delimiter at either end, it is framed with both markers again.
          if (!name.startsWith(getObjectDelimiter(true, true)) &&
              !name.endsWith(getObjectDelimiter(true, false))) {
              name = new StringBuilder().append(TMP_QUOTEL).append(name).append(TMP_QUOTER).toString();
          }
      }
      return name;
    }

    /**
     * Copies the array into a raw HashSet, dropping duplicates. A null array throws.
     */
    HashSet arrayToHash(Object[] objs) {
        HashSet hs = new HashSet();
        for (int i = 0; i < objs.length; i++) {
            hs.add(objs[i]);
        }
        return hs;
    }
    /**
    * Generate Sequential GUID
    * @param pKey
    * @param pEncoding
    * @param pLength
    * @return
    */
    public String getShortGuid(String pKey, String pEncoding, int pLength)
    {
        // A null key, or one holding a uniqueness tag, is deferred as an agent call with the
        // length as a plain number. Any other key is turned into a short UUID now, through
        // SnpLschema with the agent context instance.
        if(pKey == null ||
            pKey.indexOf(UNQ_TAG_STEP) != -1 || pKey.indexOf(UNQ_TAG_SESSION) != -1) {
          return addPhaseEscape("odiRef.getShortGuid(" + quote(pKey) + ", " + quote(pEncoding) + ", " + String.valueOf(pLength) + ")");
        }
        return SnpLschema.getShortUUID(AgentContext.getInstance(),
                                                 pKey, pEncoding, pLength);
    }

    /**
     * return the fully qualifed name of the table
     *
     * @param pMode
     * @param pObjName
     * @param pLocation The table's schema will be either "D", "W", or deduced "A"
     * @return fully qualified name of the table
     */
    public String getObjectName(String pMode, String pObjName, String pLocation) {
        // Built directly rather than through addPhaseEscape, so newlines in arguments are not
        // escaped. Temporary names get the step tag first.
        pObjName = appendUniqueTagToTableName(pObjName);
        return new StringBuilder()
               .append(BEG_TAG_AGENT).append("=odiRef.getObjectName(").append(quote(pMode)).append(", ") //$NON-NLS-1$
               .append(quote(pObjName)).append(", ").append(quote(pLocation)).append(") ") //$NON-NLS-1$ //$NON-NLS-2$
               .append(END_TAG_AGENT).toString();
    }

    // Method to take only physical name as a parameter
    public String getObjectName(String pObjName) {
        pObjName = appendUniqueTagToTableName(pObjName);
        return new StringBuilder()
               .append(BEG_TAG_AGENT).append("=odiRef.getObjectName(").append(quote(pObjName)).append(") ") //$NON-NLS-1$
               .append(END_TAG_AGENT).toString();
    }

    // Method to take only physical name and location as parameters
    public String getObjectName(String pObjName, String pLocation) {
        pObjName = appendUniqueTagToTableName(pObjName);
        return new StringBuilder()
               .append(BEG_TAG_AGENT).append("=odiRef.getObjectName(").append(quote(pObjName)).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
               .append(quote(pLocation)).append(") ") //$NON-NLS-1$ //$NON-NLS-2$
               .append(END_TAG_AGENT).toString();
    }


    /**
     * return the fully qualifed name of the table
     *
     * @param pMode
     * @param pObjName
     * @param pLogicalSchemaName
     * @param pLocation The table's schema will be either "D", "W", or deduced "A"
     * @return fully qualified name of the table
     */

    public String getObjectName(String pMode, String pObjName, String pLogicalSchemaName,
                                String pLocation) {
        pObjName = appendUniqueTagToTableName(pObjName);
        return new StringBuilder()
               .append(BEG_TAG_AGENT).append("=odiRef.getObjectName(").append(quote(pMode)).append(", ") //$NON-NLS-1$
               .append(quote(pObjName)).append(", ") //$NON-NLS-1$
               .append(quote(pLogicalSchemaName)).append(", ") //$NON-NLS-1$
               .append(quote(pLocation)).append(") ") //$NON-NLS-1$
               .append(END_TAG_AGENT).toString();
    }

    /**
     * return the fully qualifed name of the table
     *
     * @param pMode
     * @param pObjName
     * @param pLogicalSchemaName
     * @param pContextName
     * @param pLocation The table's schema will be either "D", "W", or deduced "A"
     * @return fully qualified name of the table
     */

    public String getObjectName(String pMode, String pObjName, String pLogicalSchemaName,
                                String pContextName, String pLocation) {
        pObjName = appendUniqueTagToTableName(pObjName);
        return new StringBuilder()
               .append(BEG_TAG_AGENT).append("=odiRef.getObjectName(").append(quote(pMode)).append(", ") //$NON-NLS-1$
               .append(quote(pObjName)).append(", ") //$NON-NLS-1$
               .append(quote(pLogicalSchemaName)).append(", ") //$NON-NLS-1$
               .append(quote(pContextName)).append(", ") //$NON-NLS-1$
               .append(quote(pLocation)).append(") ") //$NON-NLS-1$ //$NON-NLS-2$
               .append(END_TAG_AGENT).toString();
    }


    /**
     * return the fully qualified name of the table,
     *
     * @param pMode
     * @param pObjName
     * @param pLogicalSchemaName
     * @param pContextName
     * @param pLocation The table's schema will be either "D", "W", or deduced "A"
     * @param pPartitionType
     * @param pPartitionName
     * @return fully qualified name of the partition
     */

    public String getObjectName(String pMode,
                                String pObjName,
                                String pLogicalSchemaName,
                                String pContextName,
                                String pLocation,
                                String pPartitionType,
                                String pPartitionName) {
        // The context name goes through replaceNVL before quoting. The partition type comes before
        // the partition name in the emitted argument list.
        pObjName = appendUniqueTagToTableName(pObjName);
        return new StringBuilder()
               .append(BEG_TAG_AGENT).append("=odiRef.getObjectName(").append(quote(pMode)).append(", ") //$NON-NLS-1$
               .append(quote(pObjName)).append(", ") //$NON-NLS-1$
               .append(quote(pLogicalSchemaName)).append(", ") //$NON-NLS-1$
               .append(quote(SnpsStringTools.replaceNVL(pContextName))).append(", ") //$NON-NLS-1$
               .append(quote(pLocation)).append(", ") //$NON-NLS-1$
               .append(quote(pPartitionType)).append(", ") //$NON-NLS-1$
               .append(quote(pPartitionName)).append(") ") //$NON-NLS-1$
               .append(END_TAG_AGENT).toString();
    }

    /**
     * returns the name of a mapping attribute with respect to the tech IdTechno
     */
    public String getFormattedName(String pObjectName, String pTechnologyCode) {
        // Emitted as an agent call; no formatting happens here.
        return addPhaseEscape("odiRef.getFormattedName(" + quote(pObjectName) + ", " + quote(pTechnologyCode) + ")");
    }

    /**
     * returns the name of a mapping attribute with respect to the target's tech IdTechno
     */
    public String getFormattedName(String pObjectName) {
        return addPhaseEscape("odiRef.getFormattedName(" + quote(pObjectName) + ")");
    }

    public String getDataType(String pDataTypeName) {
        return getDataType(pDataTypeName, null, null);
    }

    public String getDataType(String pDataTypeName, String pDataTypeLength) {
        return getDataType(pDataTypeName, pDataTypeLength, null);
    }

    /**
     * Arguments are added only while they are non-blank, and in order, so a precision without a
     * length is dropped. For example, getDataType("NUMBER", "", "2") yields
     * <?=odiRef.getDataType("NUMBER") ?>.
     */
    public String getDataType(String pDataTypeName, String pDataTypeLength, String pDataTypePrecision) {
        StringBuffer sb = new StringBuffer();
        sb.append(BEG_TAG_AGENT).append("=odiRef.getDataType("); //$NON-NLS-1$
        sb.append(quote(pDataTypeName));
        if (pDataTypeLength != null && pDataTypeLength.trim().length() > 0) {
            sb.append(", "); //$NON-NLS-1$
            sb.append(quote(pDataTypeLength));
            if (pDataTypePrecision != null && pDataTypePrecision.trim().length() > 0) {
                sb.append(", "); //$NON-NLS-1$
                sb.append(quote(pDataTypePrecision));
            }
        }
        sb.append(") ").append(END_TAG_AGENT); //$NON-NLS-1$
        return sb.toString();
    }

    public String getDataTypeFromMappings(String pDataTypeName) {
        return getDataTypeFromMappings(pDataTypeName, null, null);
    }

    public String getDataTypeFromMappings(String pDataTypeName, String pDataTypeLength) {
        return getDataTypeFromMappings(pDataTypeName, pDataTypeLength, null);
    }

    /**
     * Same argument rule as getDataType, applied to the getDataTypeFromMappings call.
     */
    public String getDataTypeFromMappings(String pDataTypeName, String pDataTypeLength, String pDataTypePrecision) {
        StringBuffer sb = new StringBuffer();
        sb.append(BEG_TAG_AGENT).append("=odiRef.getDataTypeFromMappings("); //$NON-NLS-1$
        sb.append(quote(pDataTypeName));
        if (pDataTypeLength != null && pDataTypeLength.trim().length() > 0) {
            sb.append(", "); //$NON-NLS-1$
            sb.append(quote(pDataTypeLength));
            if (pDataTypePrecision != null && pDataTypePrecision.trim().length() > 0) {
                sb.append(", "); //$NON-NLS-1$
                sb.append(quote(pDataTypePrecision));
            }
        }
        sb.append(") ").append(END_TAG_AGENT); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * The overloads fill missing arguments with data set 0, empty start and end, and an empty
     * selector before reaching the six-argument form.
     */
    public String getColList(String pPattern, String pSeparator) {
        return getColList(0, pPattern, pSeparator);
    }

    public String getColList(int dsIndex, String pPattern, String pSeparator) {
        return getColList(dsIndex, "", pPattern, pSeparator, "");
    }

    public String getColList(String pPattern, String pSeparator, String pSelector) {
        return getColList(0, pPattern, pSeparator, pSelector);
    }

    public String getColList(String pStart, String pPattern, String pSeparator, String pEnd) {
        return getColList(0, pStart, pPattern, pSeparator, pEnd);
    }

    public String getColList(int dsIndex, String pPattern, String pSeparator, String pSelector) {
        return getColList(dsIndex, "", pPattern, pSeparator, "", pSelector);
    }

    public String getColList(int dsIndex, String pStart, String pPattern, String pSeparator,
                             String pEnd) {
        return getColList(dsIndex, pStart, pPattern, pSeparator, pEnd, "");
    }

    public String getColList(String pStart, String pPattern, String pSeparator, String pEnd,
                             String pSelector) {
        return getColList(0, pStart, pPattern, pSeparator, pEnd, pSelector);
    }

    public String getColList(int dsIndex, String pStart, String pPattern, String pSeparator,
                             String pEnd, String pSelector) {
        // For a CKM task the list comes from the target columns and dsIndex is ignored. In flow
        // control, a selector containing MAP limits it to mapped columns. Static control rewrites
        // MAP to 1 (MAP and UK becomes 1 and UK), so all columns, inactive ones included, are
        // listed. Other tasks read the mapped columns of the chosen data set.
        if (IKnowledgeModule.KMType.CKM.equals(getCurrentTaskKMType())) {
            if (!isStaticControl()) {
                return getAllTargetColList(pStart, pPattern,
                                           pSeparator, pEnd, pSelector);
            } else { // static control
                //use 1 to the selection
                if (pSelector != null && pSelector.contains("MAP")) {
                    return getAllTargetColList(pStart, pPattern,
                                               pSeparator, pEnd,
                                               pSelector.replaceAll("MAP",
                                                                    "1"));
                } else {
                    return getAllTargetColList(pStart, pPattern,
                                               pSeparator, pEnd,
                                               pSelector);
                }
            }
        }
        return odiDSRefs[dsIndex].getMappedColList(pStart,
                                                   pPattern, pSeparator,
                                                   pEnd, pSelector);
    }

    public String getDataSet(int dsIndex, String propertyName) {
        // The property name is upper-cased first, so a null name throws before the try. OPERATOR
        // reads setOperators by index and shows the blank marker as a single space. NAME gives
        // DATASET plus the index, and HAS_JRN gives 1 or 0. An out-of-range index is caught and
        // its exception message is returned as text.
        propertyName = propertyName.toUpperCase();
        try {
            if ("OPERATOR".equals(propertyName))
            {
              String operator = setOperators.get(dsIndex);
              return (operator == BLANK_SET_OPERATOR ? " " : operator);
            }
            else if ("NAME".equals(propertyName))
                return "DATASET" + dsIndex;
            else if ("HAS_JRN".equals(propertyName))
                return odiDSRefs[dsIndex].hasJrn? "1": "0";
            else
                return "Illegal property name: " + propertyName;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * With one data set the count is 1 and both min and max are 0, so a loop from getDataSetMin to
     * getDataSetMax inclusive visits each data set once.
     */
    public int getDataSetCount()
    {
      return odiDSRefs.length;
    }

    public int getDataSetMin()
    {
      return 0;
    }

    public int getDataSetMax()
    {
      return odiDSRefs.length - 1;
    }

    public String getFilter() {

        if(currentTaskKM != null) {
            // Source filters are not propagated to the CKM
            if(IKnowledgeModule.KMType.CKM.equals(currentTaskKM.getKMType())) return "";
        }
        // Other tasks read the filter of data set 0. Only this overload applies the CKM rule.
        return getFilter(0);
    }

    public String getFilter(int dsIndex) {
        return odiDSRefs[dsIndex].getFilter();
    }

    public String getFilterList(String start, String pattern, String separator, String end) {
        return getFilterList(0, start, pattern, separator, end);
    }

    public String getFilterList(int dsIndex, String start, String pattern, String separator,
                                String end) {
        return odiDSRefs[dsIndex].getFilterList(start, pattern, separator,
                                                end);
    }

    public String getFrom() {
        return getFrom(0);
    }

    public String getFrom(int dsIndex) {
        return odiDSRefs[dsIndex].getFrom();
    }

    public String getGrpBy() {
        return getGrpBy(0);
    }

    public String getGrpBy(int dsIndex) {
        return odiDSRefs[dsIndex].getGrpBy();
    }

    public String getGrpByList(String start, String pattern, String separator, String end) {
        return getGrpByList(0, start, pattern, separator, end);
    }

    public String getGrpByList(int dsIndex, String start, String pattern, String separator,
                               String end) {
        return odiDSRefs[dsIndex].getGrpByList(start, pattern,
                                               separator, end);
    }

    public String getHaving() {
        return getHaving(0);
    }

    public String getHaving(int dsIndex) {
        return odiDSRefs[dsIndex].getHaving();
    }

    public String getHavingList(String pattern, String separator) {
        return getHavingList(0, pattern, separator);
    }

    public String getHavingList(int dsIndex, String pattern, String separator) {
        return odiDSRefs[dsIndex].getHavingList("", pattern, separator,
                                                "");
    }

    public String getHavingList(String start, String pattern, String separator, String end) {
        return getHavingList(0, start, pattern, separator, end);
    }

    public String getHavingList(int dsIndex, String start, String pattern, String separator,
                                String end) {
        return odiDSRefs[dsIndex].getHavingList(start, pattern,
                                                separator, end);
    }


    public String getJoin() {
        return getJoin(0);
    }

    /**
     * Answers journalizing properties from data set 0 only. FULL forms emit a getObjectName call
     * at location W, except FULL_TABLE_NAME, which uses the journalized table's resource name at
     * D. Short forms emit getObjectShortName calls. The I, U and D trigger variants prefix that
     * letter to the trigger name, so trigger T1 gives IT1.
     */
    public String getJrnInfo(String pProperty) {
        // The property is trimmed and upper-cased. A blank property gives an empty string.
        pProperty = SnpsStringTools.replaceNVL(pProperty).trim().toUpperCase();
        if(pProperty.length() == 0) return "";

        OdiDataSetRef currentDataSetRef = this.odiDSRefs[0];
        if(pProperty.equals("FULL_TABLE_NAME")) {
            if(currentDataSetRef.JRNTable != null) {
              return SnpsStringTools.replaceNVL(getObjectName("L", currentDataSetRef.JRNTable.getResourceName(), "D"));
            }else {
                return "";
            }

        }
        else if(pProperty.equals("JRN_FULL_NAME"))           return  getObjectName("L", currentDataSetRef.JRNName      ,"W");
        else if(pProperty.equals("JRN_FULL_VIEW"))           return  getObjectName("L", currentDataSetRef.JRNView      ,"W");
        else if(pProperty.equals("JRN_FULL_DATA_VIEW"))      return  getObjectName("L", currentDataSetRef.JRNDataView  ,"W");
        else if(pProperty.equals("JRN_FULL_TRIGGER"))        return  getObjectName("L", currentDataSetRef.JRNTrigger   ,"W");
        else if(pProperty.equals("JRN_FULL_ITRIGGER"))       return  getObjectName("L", "I"+currentDataSetRef.JRNTrigger   ,"W");
        else if(pProperty.equals("JRN_FULL_UTRIGGER"))       return  getObjectName("L", "U"+currentDataSetRef.JRNTrigger   ,"W");
        else if(pProperty.equals("JRN_FULL_DTRIGGER"))       return  getObjectName("L", "D"+currentDataSetRef.JRNTrigger   ,"W");
        else if(pProperty.equals("SNP_JRN_SUBSCRIBER") || pProperty.equals("ODI_JRN_SUBSCRIBER")) {
          // Both subscriber property names resolve to the subscribers table in the default
          // physical schema at W.
          return getObjectNameDefaultPSchema("L", SNP_SUBSCRIBERS, "W");
        }else if(pProperty.equals("TABLE_NAME")) {
            if(currentDataSetRef.JRNTable != null) {
              return  SnpsStringTools.replaceNVL(currentDataSetRef.JRNTable.getName());
            }else {
              return "";
            }
        }
        else if(pProperty.equals("JRN_NAME"))                return SnpsStringTools.replaceNVL(getObjectShortName("L", currentDataSetRef.JRNName      ,"W"));
        else if(pProperty.equals("JRN_VIEW"))                return SnpsStringTools.replaceNVL(getObjectShortName("L", currentDataSetRef.JRNView      ,"W"));
        else if(pProperty.equals("JRN_DATA_VIEW"))           return SnpsStringTools.replaceNVL(getObjectShortName("L", currentDataSetRef.JRNDataView  ,"W"));
        else if(pProperty.equals("JRN_TRIGGER"))             return SnpsStringTools.replaceNVL(getObjectShortName("L", currentDataSetRef.JRNTrigger   ,"W"));
        else if(pProperty.equals("JRN_ITRIGGER"))            return SnpsStringTools.replaceNVL(getObjectShortName("L", "I"+currentDataSetRef.JRNTrigger   ,"W"));
        else if(pProperty.equals("JRN_UTRIGGER"))            return SnpsStringTools.replaceNVL(getObjectShortName("L", "U"+currentDataSetRef.JRNTrigger   ,"W"));
        else if(pProperty.equals("JRN_DTRIGGER"))            return SnpsStringTools.replaceNVL(getObjectShortName("L", "D"+currentDataSetRef.JRNTrigger   ,"W"));
        else if(pProperty.equals("SUBSCRIBER"))              return SnpsStringTools.replaceNVL(currentDataSetRef.ActualSubscriber);
        else if(pProperty.equals("JRN_COD_MOD")) {
            // JRN_COD_MOD is the code of the journalized model, or empty when there is none.
            if(currentDataSetRef.JRNModel != null) {
              return SnpsStringTools.replaceNVL (currentDataSetRef.JRNModel.getCode());
            }else {
                return "";
            }
        }else if(pProperty.equals("CDC_SET_TABLE")) {
            return getObjectNameDefaultPSchema("L", SNP_CDC_SET, "W");
        }else if(pProperty.equals("CDC_TABLE_TABLE")) {
            return getObjectNameDefaultPSchema("L", SNP_CDC_SET_TABLE, "W");
        }else if(pProperty.equals("CDC_SUBS_TABLE")) {
            return getObjectNameDefaultPSchema("L", SNP_CDC_SUBS, "W");
        }else if(pProperty.equals("CDC_OBJECTS_TABLE")) {
            return getObjectNameDefaultPSchema("L", SNP_CDC_OBJECTS, "W");
        }else if(pProperty.equals("JRN_METHOD")){
           if(currentDataSetRef.JRNModel != null) {
               // C when the model journalizes consistently, otherwise S. Without a journalized
               // model the result is an empty string.
               String value =
                   (currentDataSetRef.JRNModel.isConsistantJournalize() ?
                    "C":
                    "S");
               if(value.length() == 0) value = "S";
               return value;
           }else {
              return "";
           }
        } else{
            // Any other property is left to the agent as a getJrnInfo call.
            return new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getJrnInfo(").append(SnpsStringTools.getQuotedString(pProperty)).append(") ").append(END_TAG_AGENT).toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public String getJoin(int dsIndex) {
        return odiDSRefs[dsIndex].getJoin();
    }

    public String getJoinList(String pattern, String separator) {
        return getJoinList(0, pattern, separator);
    }

    public String getJoinList(int dsIndex, String pattern, String separator) {
        return getJoinList(dsIndex, "", pattern, separator, "");
    }

    public String getJoinList(String start, String pattern, String separator, String end) {
        return getJoinList(0, start, pattern, separator, end);
    }

    public String getJoinList(int dsIndex, String start, String pattern, String separator,
                              String end) {
        return odiDSRefs[dsIndex].getJoinList(start, pattern, separator,
                                              end);
    }

    public String getJrnFilter() {
        return getJrnFilter(0);
    }

    public String getJrnFilter(int dsIndex) {
        return odiDSRefs[dsIndex].getJrnFilter();
    }

    /**
     * Boolean texts are mapped to digits, true to 1 and false to 0. A missing option gives an
     * empty string, and other values pass through unchanged.
     */
    public String getOption(String optionName) {
        String s = optionMap.get(optionName);
        if("true".equals(s)) {
          s = "1";
        }else if("false".equals(s)) {
          s="0";
        }
        return s == null ? "" : s;
    }

    public String getUserExit(String option) {
        return getOption(option);
    }

    /**
     * Only the exact text true counts, so an option stored as 1 or TRUE returns false.
     */
    public boolean getBooleanOption(String optionName) {
        String s = optionMap.get(optionName);
        return s == null ? false : s.equals("true");
    }

    public String getSrcColList(String pStart, String pPattern, String pSeparator, String pEnd) {
        // This form uses one pattern for both the unmapped and the mapped columns of data set 0.
        return getSrcColList(0, pStart, pPattern, pPattern, pSeparator, pEnd);
    }

    public String getSrcColList(String pStart, String pUnMappedPattern, String pMappedPattern,
                                String pSeparator, String pEnd) {
        return getSrcColList(0, pStart, pUnMappedPattern, pMappedPattern, pSeparator, pEnd);
    }

    public String getSrcColList(int dsIndex, String pStart, String pUnMappedPattern,
                                String pMappedPattern, String pSeparator, String pEnd) {
        return odiDSRefs[dsIndex].getSrcColList(pStart, pUnMappedPattern,
                                                pMappedPattern, pSeparator, pEnd);
    }

    public String getSrcTablesList(String pattern, String separator) {
        return getSrcTablesList(0, pattern, separator);
    }

    public String getSrcTablesList(String start, String pattern, String separator, String end) {
        return getSrcTablesList(0, start, pattern, separator, end);
    }

    public String getSrcTablesList(int dsIndex, String pattern, String separator) {
        return getSrcTablesList(dsIndex, "", pattern, separator, "");
    }

    public String getSrcTablesList(int dsIndex, String start, String pattern, String separator,
                                   String end) {
        return odiDSRefs[dsIndex].getSrcTablesList(start, pattern,
                                                   separator, end);
    }

    public String getTargetColList(String pPattern, String pSeparator) {
        // Without a selector, every mapped target column is listed.
        return getTargetColList("", pPattern, pSeparator, "");
    }

    public String getTargetColList(String pStart, String pPattern, String pSeparator,
                                   String pEnd) {
        return getTargetColList(pStart, pPattern, pSeparator, pEnd, null);
    }

    /**
     * Return a list of target columns formated according to the patterns and an optional selector.
     * The selector can be UK to return only the target Unique Key columns (usually the IKM key columns)
     * or other optional parameters such as BI for example.
     * The selector can also alternatively specify "MAP" to return only columns which have a mapping.
     *
     * @param pStart
     * @param pPattern
     * @param pSeparator
     * @param pEnd
     * @param pSelector
     *
     * @return formatted column list
     */
    public String getTargetColList(String pStart, String pPattern, String pSeparator,
                                   String pEnd, String pSelector) {
        // Same result as getMappedTargetColList: only mapped columns, with inactive columns
        // excluded.
        return internalGetTargetColList(pStart, pPattern, pSeparator, pEnd, pSelector, false);
    }

    public String getMappedTargetColList(String pStart, String pPattern, String pSeparator,
            String pEnd, String pSelector) {
        return internalGetTargetColList(pStart, pPattern, pSeparator, pEnd, pSelector, false);
    }

    public String getAllTargetColList(String pPattern, String pSeparator) {
        return getAllTargetColList("", pPattern, pSeparator, "");
    }

    public String getAllTargetColList(String pStart, String pPattern, String pSeparator,
                                      String pEnd) {
        return getAllTargetColList(pStart, pPattern, pSeparator, pEnd, null);
    }

    public String getAllTargetColList(String pStart, String pPattern, String pSeparator,
                                      String pEnd, String pSelector) {
        // Includes inactive columns unless the selector contains MAP.
        return internalGetTargetColList(pStart, pPattern, pSeparator, pEnd, pSelector, true);
    }

    // This is an internal method: use helper methods whenever possible
    private String internalGetTargetColList(String pStart, String pPattern, String pSeparator,
                                            String pEnd, String pSelector,
                                            boolean includeInactiveColumns) {
        // All target columns are used only when inactive ones are requested and the selector does
        // not contain MAP. A selector containing MAP always narrows the list to mapped columns.
        Map<String, MapAttribute> targetColumnMap = (includeInactiveColumns &&
                                                   (pSelector == null || pSelector.indexOf("MAP") == -1)) ?
                                                            allTargetTableColumns :
                                                            mappedTargetColumns;
        List<OdiRefColumnProperty> targetColumnProperties = new ArrayList<OdiRefColumnProperty>();
        // Each attribute becomes a column property, evaluated against data set 0 with its SQL
        // access name. If that fails, the failure is logged as severe and the column is left out
        // instead of aborting the list.
        for(Map.Entry<String,MapAttribute> entry : targetColumnMap.entrySet()) {
            try {
                MapAttribute targetColumnAttr = entry.getValue();
                targetColumnProperties.add(OdiRefColumnProperty.createColumnProperty(odiDSRefs[0],
                                                                 targetColumnAttr,
                                                                 targetColumnAttr.getSQLAccessName(false)));
            } catch (Exception e) {
                logger.severe("failed to generate value of getTargetColList " +
                              e.getMessage());
            }
        }

        // Selector filtering happens in place before patterns are applied, so the array below is
        // sized to the filtered columns.
        OdiRefColumnProperty.filterColumnProperties(targetColumnProperties, pSelector);
        // Now, generate formatted results
        String[] replacedString = new String[targetColumnProperties.size()];
        int count = 0;
        for(OdiRefColumnProperty cp :  targetColumnProperties) {
            replacedString[count] = cp.generateSubstitutedText(this,
                                                                                  pPattern);
            count++;
        }

        // For the IKM, the unique key columns are returned in the unique key order
        if(pSelector != null &&
           pSelector.equals("UK") &&
           currentTaskKM != null ) {

            // Get current task KM and check if it is IKM
            if(IKnowledgeModule.KMType.IKM.equals(getCurrentTaskKMType())){
                String[] orderReplacedString = new String[targetColumnProperties.size()];
                count=0;
                List replacedStringList = Arrays.asList(replacedString);

                for (IColumn ukColumn : uniqueKeyColumns) {
                    String columnName = ukColumn.getName();
                    if(replacedStringList.contains(columnName)) {
                        orderReplacedString[count] = ukColumn.getName();
                        count++;
                    }
                }

                replacedString = orderReplacedString;

            }

        }

        // valueStringConstruct joins the entries with the separator, between start and end.
        return OdiRefUtils.valueStringConstruct(replacedString, pSeparator,
                                               pStart, pEnd);
    }

    public String getTargetTable(String pPropertyName) {
        //Note: prefer the mapping target datastore when known
        OdiDataStore targetStore = mappingTargetDataStore == null ? targetDataStore.getRealObject() :
                                    mappingTargetDataStore.getRealObject();

        if(targetStore != null && pPropertyName != null) {
          // I_TABLE gives the data store id. The model, technology and logical schema names come
          // from the store's model.
          if(pPropertyName.equals("I_TABLE" ))          return  targetStore.getDataStoreId().toString();
          else if(pPropertyName.equals("MODEL_NAME"  )) return  SnpsStringTools.replaceNVL(targetStore.getModel().getName());
          else if(pPropertyName.equals("SUB_MODEL_NAME")) return SnpsStringTools.replaceNVL(targetStore.getSubModel().getName());
          else if(pPropertyName.equals("TECHNO_NAME" )) return  SnpsStringTools.replaceNVL (targetStore.getModel().getTechnology().getName());
          else if(pPropertyName.equals("LSCHEMA_NAME"))   return  SnpsStringTools.replaceNVL(targetStore.getModel().getLogicalSchema().getName());
          else if(pPropertyName.equals("CATALOG")) {
              // Catalog and schema properties become deferred getCatalogName and getSchemaName
              // calls on the model's logical schema: D for the data schema, W for the work schema.
              return getCatalogName(targetStore.getModel().getLogicalSchema().getName(), "D");
          }else if(pPropertyName.equals("WORK_CATALOG")) {
              return getCatalogName(targetStore.getModel().getLogicalSchema().getName(), "W");
          }else if(pPropertyName.equals("TABLE_TYPE")) {
              return targetStore.getDataStoreType() != null ? targetStore.getDataStoreType().toString() : "";
          }else if(pPropertyName.equals("DESCRIPTION")) {
            return SnpsStringTools.replaceNVL(mapping.getDescription());
          }else if(pPropertyName.equals("TABLE_NAME" )) {
            // With a mapping target datastore this is that store's own name. Otherwise it is the
            // insert target table name, or empty when there is none.
            if(mappingTargetDataStore != null) {
                //Note: short name default
                return  SnpsStringTools.replaceNVL(targetStore.getName());
            }else {
            return targetTable != null ? SnpsStringTools.replaceNVL(targetTable.getName()):"";
            }
          }else if(pPropertyName.equals("TABLE_DESC")) {
            return  SnpsStringTools.escapeForSql(SnpsStringTools.replaceNVL(targetStore.getDescription()));
          }else if(pPropertyName.equals("R_COUNT" )) {
            return  targetStore.getRowCount() != null ? targetStore.getRowCount().toString(): "";
          }else if(pPropertyName.equals("FILE_FORMAT")) {
            return SnpsStringTools.replaceNVL(targetStore.getFileDescriptor().getFormatString());
          }else if(pPropertyName.equals("FILE_SEP_FIELD")) {
            return SnpsStringTools.replaceNVL(targetStore.getFileDescriptor().getFieldSeparator());
          }else if(pPropertyName.equals("XFILE_SEP_FIELD")) {
            // The X forms trim the separator, convert it with hexStrToStr and render it with
            // StrTo4DigitHex. The S forms unicode-escape it instead, and answer empty with a
            // severe log entry when the conversion fails.
            String fileSeparator = targetStore.getFileDescriptor().getFieldSeparator().trim();
            return SnpsStringTools.StrTo4DigitHex(SnpsStringTools.hexStrToStr(SnpsStringTools.replaceNVL(fileSeparator)));
          }else if(pPropertyName.equals("SFILE_SEP_FIELD")) {
            String fileSeparator = targetStore.getFileDescriptor().getFieldSeparator();
            try {
              return SnpsStringTools.replaceNVL(SnpsStringTools.escapeUnicode(SnpsStringTools.hexStrToStr(fileSeparator), true));
            } catch (Exception _e) {
                logger.severe("failed to invoke odiRef.getTargetTable: "+ _e.getMessage());
                return  "";
              }
          }else if(pPropertyName.equals("FILE_ENC_FIELD")) {
                return SnpsStringTools.replaceNVL(targetStore.getFileDescriptor().getTextDelimiter());
          }else if(pPropertyName.equals("FILE_SEP_ROW")) {
            return SnpsStringTools.replaceNVL(targetStore.getFileDescriptor().getRowSeparator());
          }else if(pPropertyName.equals("XFILE_SEP_ROW")) {
            String rowSeparator = targetStore.getFileDescriptor().getRowSeparator().trim();
            return SnpsStringTools.StrTo4DigitHex(SnpsStringTools.hexStrToStr(SnpsStringTools.replaceNVL(rowSeparator)));
          }else if(pPropertyName.equals("SFILE_SEP_ROW")) {
            String rowSeparator = targetStore.getFileDescriptor().getRowSeparator();
            try {
              return SnpsStringTools.replaceNVL(SnpsStringTools.escapeUnicode(SnpsStringTools.hexStrToStr(rowSeparator), true));
            } catch (Exception _e) {
              logger.severe("failed to invoke odiRef.getTargetTable: "+ _e.getMessage());
              return "";
            }
          }else if(pPropertyName.equals("FILE_FIRST_ROW")) {
            return String.valueOf(targetStore.getFileDescriptor().getSkipHeadingLines());
          }else if(pPropertyName.equals("FILE_DEC_SEP"))    {
            return SnpsStringTools.replaceNVL(targetStore.getFileDescriptor().getDecimalSeparator());
          }else if(pPropertyName.equals("OLAP_TYPE")) {
            // Fact table, dimension and slowly changing dimension map to FA, DI and DH. Any other
            // type gives an empty string.
            OdiDataStore.OlapType olapType = targetStore.getOlapType();
            String shortValue = "";
            if(olapType == OdiDataStore.OlapType.FACT_TABLE) {
                shortValue = "FA";
            }else if(olapType == OdiDataStore.OlapType.DIMENSION) {
                shortValue = "DI";
            }else if(olapType == OdiDataStore.OlapType.SLOWLY_CHANGING_DIMENSION) {
                shortValue = "DH";
            }
            return shortValue;
          }else if(pPropertyName.equals("IND_JRN")) {
          return targetStore.getCdcDescriptor().isCdcEnabled() ? "1": "0" ;
          }else if(pPropertyName.equals("JRN_ORDER")) {
            return String.valueOf(targetStore.getCdcDescriptor().getCdcOrder());
          }else if(pPropertyName.equals("WS_NAME")) {
            return SnpsStringTools.replaceNVL(targetStore.getModel().getDataServiceName());
          }else if(pPropertyName.equals("WS_NAMESPACE")) {
            return SnpsStringTools.replaceNVL(targetStore.getModel().getDataServiceNamespace());
          }else if(pPropertyName.equals("WS_JAVA_PACKAGE")) {
            return SnpsStringTools.replaceNVL(targetStore.getModel().getDataServicePackageName());
          }else if(pPropertyName.equals("WS_ENTITY_NAME")) {
            return SnpsStringTools.replaceNVL(targetStore.getDataServiceName());
          }else if(pPropertyName.equals("WS_DATA_SOURCE")) {
              return SnpsStringTools.replaceNVL(targetStore.getModel().getDataServiceDataSourceName());
          }else if(pPropertyName.equals("PARTITION_NAME")){
        	  // With a target datastore component, the partition name and type are entries 0 and 1
        	  // of its partition info, and any failure gives an empty string. Otherwise the table
        	  // properties of the insert target are used.
        	  if (targetDatastoreComponent != null) {
                  try{
                    return SnpsStringTools.replaceNVL( targetDatastoreComponent.getPartitionInfo()[0]);
                  }catch(Exception e) {
                      logger.severe("failed to retrieve targetDatastore Component PartitionInfo : "+ e.getMessage());
                      return "";
                  }
              }else {
                return targetTable != null ? SnpsStringTools.replaceNVL(targetTable.getTableProperty("PARTITION_NAME")): "";
              }
          }else if(pPropertyName.equals("PARTITION_TYPE")) {
              if(targetDatastoreComponent != null) {
                try{
                  return SnpsStringTools.replaceNVL(targetDatastoreComponent.getPartitionInfo()[1]);
                }catch(Exception e) {
                    logger.severe("failed to retrieve targetDatastore Component PartitionInfo : "+ e.getMessage());
                    return "";
                }
              }else {
                return targetTable != null ? SnpsStringTools.replaceNVL(targetTable.getTableProperty("PARTITION_TYPE")): "";
              }
          }else if(pPropertyName.equals("METADATA_DESC")) {
            try {
                return GenerationUtils.getMetadataForSnpsJDBCDrivers(targetStore);
            }catch(Exception e) {
                logger.severe("failed to invoke odiRef.getTargetTable: "+ e.getMessage());
                return "";
            }
          }else if(pPropertyName.equals("RES_NAME")) {
            return SnpsStringTools.replaceNVL( targetStore.getResourceName());
          }else if(pPropertyName.equals("TABLE_ALIAS")) {
            return SnpsStringTools.replaceNVL( targetStore.getDefaultAlias());
          }else if(pPropertyName.equals("WORK_SCHEMA")) {
            return getSchemaName(targetStore.getModel().getLogicalSchema().getName(), "W");
          }else if(pPropertyName.equals("SCHEMA")) {
            return getSchemaName(targetStore.getModel().getLogicalSchema().getName(), "D");
          }

          //Otherwise we try to get flex field properties
          String ret = OdiRefUtils.getFlexFieldsValues(this,
                                        targetStore,
                                        pPropertyName);
            // Any other property is looked up as a flex field of the store. A blank value throws a
            // RuntimeException naming the property instead of returning an empty string.
            if (StringUtils.isBlank(ret)) {
                throw new RuntimeException("flex field value " + pPropertyName +
                                      " cannot be found.");

            } else {
                return ret;
            }

        } else {
          return "";
        }
      }

      //Note: returns the temp short table names
      public String getTableName(String property) {
        String result = "";
          // INT_SHORT_NAME is the setTableName override when set. Otherwise it is %INT_PRF plus
          // the target table name, through staticNameConstruct with limit 255, so target SALES
          // gives %INT_PRFSALES. In concurrent mode the step tag is added once.
          if(property.equals("INT_SHORT_NAME")) {
            //Note: prefer new field integrationTableName
            if (StringUtils.isNotBlank(integrationTableName)) {
                result = integrationTableName;
            }else {
                result = staticNameConstruct(targetTable == null ? "" : targetTable.getName(),
                                             "%INT_PRF", 255, m_isQuoted);
            }
              return isConcurrent() && !result.contains(UNQ_TAG_STEP) ? result+UNQ_TAG_STEP : result;

          } else if(property.equals("COLL_SHORT_NAME")) {
          // COLL_SHORT_NAME is the loading override when set. Otherwise it is %COL_PRF, then the
          // node's uniqueness digits, then its stage table name; this case needs a target node.
          if(StringUtils.isNotBlank(loadingTableName)) {
              result = loadingTableName;
          } else {
              result = "%COL_PRF"+targetNode.getCollTableUniquenessDigits()+targetNode.getStageTableName();
          }
             return isConcurrent() && !result.contains(UNQ_TAG_STEP) ? result+UNQ_TAG_STEP : result;
          } else if (property.equals("CT_SHORT_NAME")) {
            // If FlowControl, return the integration table name
            if (isFlowControl()) {
                  return getTableName("INT_SHORT_NAME");
            // If StaticControl, return the target table short name
            } else if (isStaticControl()) {
                  return OdiRefUtils.removeQuotes((targetTable != null ?
                                 targetTable.getName() :
                                 ""));
            } else {
                return "";
            }
        } else if(property.equals("ERR_SHORT_NAME")) {
          // ERR_SHORT_NAME gets the %ERR_PRF prefix but no step tag. Unknown properties give an
          // empty string.
          result = staticNameConstruct
                          (targetTable == null ? "" : targetTable.getName(),
                           "%ERR_PRF",
                           255,
                           m_isQuoted);
        }
        return result;
      }

      /**
       * Delegates to staticGetTableShortName with mode L, location D and no schema or context. For
       * COLL_NAME on an AP node, the uniqueness digits are prefixed to the target name first, so
       * digits 1 and ORDERS give %COL_PRF1ORDERS.
       */
      public String getTableShortName(String property) {
          String result = "";
          String tgtName = OdiRefUtils.removeQuotes((targetTable != null ? targetTable.getName():""));
          String partitionName = (targetTable != null ? targetTable.getTableProperty("PARTITION_NAME") : null);
          String partitionType = (targetTable != null ? targetTable.getTableProperty("PARTITION_TYPE") : null);
          if(targetNode != null && property.equals("COLL_NAME") && targetNode.isAPNode()) {
              String uniquenessDigit = targetNode.getCollTableUniquenessDigits();
              tgtName = uniquenessDigit+tgtName;
              return staticGetTableShortName("L",
                                         property,
                                         "D",
                                         tgtName,
                                         null,
                                         null,
                                         m_isQuoted,
                                         isConcurrent()
                                         );
          }else {
              return staticGetTableShortName("L",
                                         property,
                                         "D",
                                         tgtName,
                                         null,
                                         null,
                                         m_isQuoted,
                                         isConcurrent()
                                         );
          }
      }

      /**
       * Resolves a table property into a deferred name call. A blank property returns an empty
       * string, and a property outside the known getTable list is read as a flex field of the
       * target data store. ID returns that store's global id.
       */
      public String getTable(String pMode, String pProperty, String pLocation) {
          if(StringUtils.isBlank(pProperty)) {
              return "";
          }
          if (isFlexFieldCodeCall("getTable", pProperty)) {
              return OdiRefUtils.getFlexFieldsValues(this,
                                                   targetDataStore.getRealObject(),
                                                   pProperty);
          }

          if(pProperty.equals("ID") || pProperty.equals("GLOBAL_ID")) {
        	  return targetDataStore.getGlobalId();
          }
          // Target table name with quotes removed. Individual properties below may replace it
          // before the final staticGetTable call.
          String tgtName = OdiRefUtils.removeQuotes((targetTable != null ? targetTable.getName():""));

          String logicalSchema = null;

          String contextCode = null;
          boolean overrideTempTable = false;
          // CT_NAME redirects to INT_NAME under flow control and to TARG_NAME under static
          // control, keeping the mode and location.
          if (pProperty.equals("CT_NAME")){
              if (isFlowControl()) {
                return getTable(pMode, "INT_NAME", pLocation);
              }else if (isStaticControl()) {
                return getTable(pMode, "TARG_NAME", pLocation);
              }else {
                return "";
              }
          }
          else if(pProperty.equals("JRN_NAME")) {
                // JRN_NAME names %JRN_PRF_TAB plus the journalized table name, in the logical
                // schema of its model, at W. A missing model or schema leaves the schema empty.
                // Without a journalized table the result is TEMP_JRN_TABLE.
                OdiDataSetRef currentDataSetRef = odiDSRefs[0];
                if(currentDataSetRef.JRNTable != null) {
                    String jrnTableName = currentDataSetRef.JRNTable.getName();
                    OdiModel model = currentDataSetRef.JRNTable.getModel();
                    String schemaName = "";
                    if(model != null) {
                        OdiLogicalSchema schema = model.getLogicalSchema();
                        if(schema != null) {
                            schemaName = schema.getName();
                        }
                    }
                    return invokeGetObjectName("L","%JRN_PRF_TAB"+jrnTableName, schemaName,"W");
                }else {
                    return "TEMP_JRN_TABLE";
                }
            }else if(pProperty.equals("JRN_VIEW"))      {   return  getJrnInfo("JRN_FULL_VIEW"     );
            }else if(pProperty.equals("JRN_DATA_VIEW")) {   return  getJrnInfo("JRN_FULL_DATA_VIEW");
            }else if(pProperty.equals("JRN_TRIGGER"  )) {   return  getJrnInfo("JRN_FULL_TRIGGER"  );
            }else if(pProperty.equals("JRN_ITRIGGER" )) {   return  getJrnInfo("JRN_FULL_ITRIGGER" );
            }else if(pProperty.equals("JRN_UTRIGGER" )) {   return  getJrnInfo("JRN_FULL_UTRIGGER" );
            }else if(pProperty.equals("JRN_DTRIGGER" )) {   return  getJrnInfo("JRN_FULL_DTRIGGER" );
            }else if(pProperty.equals("SUBSCRIBER_TABLE" )) {
                    // Invoke special method with target's logical schema
                    if(pLocation.equals(LOCATION_AUTOMATIC)) {
                        pLocation = LOCATION_WORKING;
                    }
                    // Built with getQuotedString and the SNP_SUBSCRIBERS name as a full
                    // default-schema name, whereas getInfo asks for its short name.
                    return new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getObjectNameDefaultPSchema(").append(SnpsStringTools.getQuotedString(MODE_LOCAL)).append(", ").append(SnpsStringTools.getQuotedString(SNP_SUBSCRIBERS)).append(", ").append(SnpsStringTools.getQuotedString(pLocation)).append(") ").append(END_TAG_AGENT).toString(); //$NON-NLS-1$ //$NON-NLS-2$
            }else if(pProperty.equals("CDC_SET_TABLE" )) {
                return getJrnInfo("CDC_SET_TABLE");
            }else if(pProperty.equals("CDC_TABLE_TABLE")) {
                return getJrnInfo("CDC_TABLE_TABLE");
            }else if(pProperty.equals("CDC_SUBS_TABLE")) {
                return getJrnInfo("CDC_SUBS_TABLE");
            }else if(pProperty.equals("CDC_OBJECTS_TABLE")) {
                return getJrnInfo("CDC_OBJECTS_TABLE");
            }else if(pProperty.equals("FK_PK_TABLE_NAME")) {
                // FK_PK_TABLE_NAME names the primary data store of the current FK, with an
                // automatic location meaning D. An OdiDataStore is qualified with its model's
                // logical schema, anything else gets the three-argument call, and without a
                // current FK the name is empty.
                String realLocation = pLocation;
                if(pLocation.equals(LOCATION_AUTOMATIC)) {
                    realLocation = LOCATION_DEFAULT;
                }
                String pkTableName = "";
                if (currentFK != null) {
                    pkTableName =
                            SnpsStringTools.replaceNVL(currentFK.getPrimaryDataStoreName());
                    // Note: allow getting the PK schema
                    IDataStore ds = currentFK.getPrimaryDataStore();
                    if(ds instanceof OdiDataStore) {
                        return invokeGetObjectName(pMode,
                                           pkTableName,
                                           ((OdiDataStore)ds).getModel().getLogicalSchema().getName(),
                                           realLocation);
                    }
                }
                return invokeGetObjectName(pMode, pkTableName, realLocation);
            }else if(pProperty.equals("INT_NAME")) {
                // A null or automatic location becomes W for INT_NAME. An override name is used
                // verbatim, without the %INT_PRF prefix.
                if(pLocation == null || LOCATION_AUTOMATIC.equals(pLocation)) {
                    pLocation = LOCATION_WORKING;
                }
                //Note: uses the user provided integration table name
                if (StringUtils.isNotBlank(integrationTableName)) {
                    tgtName = integrationTableName;
                    overrideTempTable = true;
                }
            } else if (pProperty.equals("COLL_NAME")) {
                // On an AP node, COLL_NAME turns an automatic location into W and prefixes the
                // uniqueness digits. A loading override then replaces the whole name, digits
                // included.
                if(targetNode != null && targetNode.isAPNode()) {
                  //Note: add serial data flows distinction in the Target AP mode
                  if(pLocation.equals(LOCATION_AUTOMATIC)) {
                      pLocation = LOCATION_WORKING;
                  }
                  String    uniquenessDigit = targetNode.getCollTableUniquenessDigits();
                  tgtName = uniquenessDigit + tgtName;
                }
                //Note: uses the user provided loading table name
                if (StringUtils.isNotBlank(loadingTableName)) {
                    tgtName = loadingTableName;
                    overrideTempTable = true;
                }
            } else if(pProperty.equals("TARG_NAME")) {
                // TARG_NAME qualifies the name with the target table qualifier and, when the node
                // has a logical context, with its code. A failure reading the context is rethrown
                // unchecked.
                if(targetTable != null) {
                    logicalSchema = targetTable.getQualifier();
                    try {
                        IContext targetContext = targetNode.getLogicalContext();
                        if(targetContext!=null){
                            contextCode = targetContext.getCode();
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            } else if (pProperty.equals("RES_NAME")) {
                try {
                    // RES_NAME is answered as a TARG_NAME without partition, step tag or override.
                    return staticGetTable(pMode, "TARG_NAME", pLocation, tgtName,
                                          targetTable != null ?
                                          targetTable.getQualifier() :
                                          "", targetNode.getLogicalContext() !=
                                                          null ?
                                                          targetNode.getLogicalContext().getCode(): null,
                                                        null, null, m_isQuoted,
                                          false, false);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // Remaining properties, and the INT_NAME, COLL_NAME and TARG_NAME set-ups above, end
            // here with the target partition properties and the concurrency flag.
            return staticGetTable(pMode, pProperty, pLocation, tgtName, logicalSchema, contextCode,
                                  targetTable != null ?
                                  targetTable.getTableProperty("PARTITION_NAME") : "",
                                  targetTable != null ?
                                  targetTable.getTableProperty("PARTITION_TYPE") : "",
                                  m_isQuoted, isConcurrent(),
                                  overrideTempTable);
        }

        public String getTable(String pProperty) {
            // Shorthand that uses the automatic location, then local mode.
            return getTable(pProperty, LOCATION_AUTOMATIC);
        }

        public String getTable(String pProperty, String pLocation) {
            return getTable(MODE_LOCAL, pProperty, pLocation);
        }

        public static String staticGetTable(String pMode, String pProperty, String pLocation,
                                            String tgtName,
                                     String pLogicalSchemaName, boolean isQuoted,
                                     boolean isConcurrent) {
            // No context, partition or override, and no node for publishing.
            return staticGetTable(pMode, pProperty, pLocation, tgtName, pLogicalSchemaName, null, null,
                                  null, isQuoted, isConcurrent, false);
        }

        public static String staticGetTable(String pMode, String pProperty, String pLocation,
                                            String tgtName,
                                     String pLogicalSchemaName,
                                     String pContextCode, String pPartitionName,
                                     String pPartitionType, boolean isQuoted,
                                     boolean isConcurrent,
                                     boolean overrideTempTable) {
            return staticGetTable(pMode, pProperty, pLocation, tgtName, pLogicalSchemaName, pContextCode, pPartitionName,
                                  pPartitionType, isQuoted, isConcurrent, overrideTempTable, null, null);
        }

      /**
       *
       * @param pMode
       * @param pProperty
       * @param pLocation
       * @param pLogicalSchemaName
       * @param pContextCode
       * @param pPartitionName
       * @param pPartitionType
       * @param isQuoted
       * @return
       */
      private static String staticGetTable(String pMode, String pProperty, String pLocation,
                                           String tgtName,
                                    String pLogicalSchemaName, String pContextCode,
                                    String pPartitionName, String pPartitionType,
                                    boolean isQuoted, boolean isConcurrent,
                                    boolean overrideTempTable, MapPhysicalNode pPhysicalNode, GeneratorContext pContext) {
            // An automatic location means D here. TARG_NAME returns at once, with a
            // partition-qualified, context-qualified or schema-qualified call, in that order of
            // preference.
            if(LOCATION_AUTOMATIC.equals(pLocation)) {
              pLocation = LOCATION_DEFAULT;
            }
          String name = "";
          if(pProperty.equals("TARG_NAME")) {
              name = tgtName;
              if(pPartitionName!=null && pPartitionName.length()>0){
                  return invokeGetObjectName(pMode, name, pLogicalSchemaName, pContextCode, pLocation,
                                             pPartitionType, pPartitionName);
              }else{
                  if(pContextCode!=null){
                      return invokeGetObjectName(pMode, name, pLogicalSchemaName, pContextCode,
                                                 pLocation);
                  }else{
                      return invokeGetObjectName(pMode, name, pLogicalSchemaName, pLocation);
                  }


              }
          }else if(pProperty.equals("COLL_NAME")) {
            // COLL_NAME and INT_NAME prefix the table name unless overridden, and ERR_NAME always
            // does. CHECK_NAME is the fixed SNP_CHECK_TAB, and any other property leaves the name
            // empty.
            name = staticNameConstruct
                      (tgtName, //$NON-NLS-1$
                      !overrideTempTable ? "%COL_PRF" : "",
                      255,
                       isQuoted);
          }else if(pProperty.equals("INT_NAME")) {
            name = staticNameConstruct
                      (tgtName, //$NON-NLS-1$
                      !overrideTempTable ? "%INT_PRF" : "",
                      255,
                       isQuoted);
          }else if(pProperty.equals("ERR_NAME")) {
            name = staticNameConstruct
                      (tgtName, //$NON-NLS-1$
                      "%ERR_PRF",
                      255,
                       isQuoted);
          }  else if(pProperty.equals("CHECK_NAME")) {
            name = "SNP_CHECK_TAB";
          }

          if(isConcurrent && (pProperty.equals("COLL_NAME") || pProperty.equals("INT_NAME"))) {
              //Note: temporary tables always get the uniqueness tag in concurrent mode
                if(!name.contains(UNQ_TAG_STEP)) {
                    name = name + UNQ_TAG_STEP;
                }
          }
          // When a node and a context are given, the COLL_NAME result is published under the
          // node's global id plus _GENERATED_COLL_TABLE_NAME.
          if(pProperty.equals("COLL_NAME") && pPhysicalNode!=null && pContext != null){
              String generatedTableNameKey=pPhysicalNode.getGlobalId()+"_GENERATED_COLL_TABLE_NAME";
              pContext.putObject(generatedTableNameKey,name);
          }
          // Only COLL_NAME with a non-blank logical schema is schema-qualified; other properties
          // get the three-argument call. For example, COLL_NAME for ORD with no schema, not
          // concurrent, gives <?= odiRef.getObjectName("L", "%COL_PRFORD", "D") ?>.
          if(pProperty.equals("COLL_NAME") && pLogicalSchemaName != null && pLogicalSchemaName.trim().length()!=0){
              if(pContextCode!=null){
                  return invokeGetObjectName(pMode, name, pLogicalSchemaName, pContextCode, pLocation);
              }else{
                  return invokeGetObjectName(pMode, name, pLogicalSchemaName, pLocation);
              }
              
          }else{
              return  invokeGetObjectName(pMode, name, pLocation);
          }
          
        }

      /**
       * Bypass OdiRef to avoid string attributes passing through UserExpressions which may contain delimiters
       *
       * @param pMode
       * @param pProperty
       * @param pLocation
       * @param pLogicalSchemaName
       * @param pContextCode
       * @param isQuoted
       * @param isConcurrent
       * @return
       */
      public static String staticGetTableShortName(String pMode, String pProperty, String pLocation, String tgtName,
                                     String  pLogicalSchemaName, String pContextCode, boolean isQuoted, boolean isConcurrent)  {

            // Uses the same naming as staticGetTable for COLL_NAME and INT_NAME, but emits
            // short-name calls, and appends the step tag whenever concurrent, even if the name
            // already has one. TARG_NAME is qualified by schema and, when given, by context. Other
            // properties give an empty name.
            if(LOCATION_AUTOMATIC.equals(pLocation)) {
              pLocation = LOCATION_DEFAULT;
            }
            String name = "";
            if(pProperty.equals("COLL_NAME")) {
              name = staticNameConstruct
                        (tgtName,
                        "%COL_PRF", 255,
                         isQuoted
                        ); //$NON-NLS-1$
              if(isConcurrent) {
                name = name + UNQ_TAG_STEP;
              }
            }else if(pProperty.equals("INT_NAME")) {
              name = staticNameConstruct
                        (tgtName,
                        "%INT_PRF", 255,
                         isQuoted
                        ); //$NON-NLS-1$
              if(isConcurrent) {
                name = name + UNQ_TAG_STEP;
              }
            }else if(pProperty.equals("TARG_NAME")) {
              name = tgtName;
              if(pContextCode!=null){
                  return   invokeGetObjectShortName(pMode, name, pLogicalSchemaName, pContextCode, pLocation);
              }else{
                  return invokeGetObjectShortName(pMode, name,  pLogicalSchemaName, pLocation);
              }
            } //end if PropertyName
           return invokeGetObjectShortName(pMode, name, pLocation);
        }

        public String getPop(String pPropertyName) throws AdapterException, MappingException {
          // Answers mapping-level properties. The property is trimmed and upper-cased first, so
          // lower-case names work.
          pPropertyName = SnpsStringTools.replaceNVL(pPropertyName).trim().toUpperCase();

          if(pPropertyName.equals("POP_GUID" )) {
              return mapping.getGlobalId();
          }else if(pPropertyName.equals("I_POP")) {
              // I_POP is the numeric internal id only in legacy id mode; otherwise it is the
              // global id.
              if(isLegacyIdCompatibleMode) {
                  return mapping.getInternalId().toString();
              }else {
                  return mapping.getGlobalId();
              }
          }else if(pPropertyName.equals("FOLDER")) {
              return mapping.getFolder().getName();
          }else if(pPropertyName.equals("POP_NAME" )) {
              return SnpsStringTools.replaceNVL(mapping.getName());
          }else if(pPropertyName.equals("IND_WORK_TARG")) {
              return "";
          }else if(pPropertyName.equals("LSCHEMA_NAME" )) {
              return executionUnit.getLogicalSchemaName();
          }else if(pPropertyName.equals("STATE") ) {
              return "";
          }else if(pPropertyName.equals("DESCRIPTION")) {
            return SnpsStringTools.replaceNVL(mapping.getDescription());       
          }else if(pPropertyName.equals("WSTAGE")) {
              //Note: we support 11g compatibility for the master repository target schema
              String wstage = "";
              // Only 11g mappings have this property. The stored value is mapped EXISTING to E,
              // TEMPORARY_SCHEMA to W and USER_SCHEMA to N, other values pass through, and a
              // lookup failure leaves the result empty.
              if(!mapping.is11gMapping()) {
                  return "";
              }
              try {
                  wstage = IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(mapping.getRealObject(),
                                                                              new LinkedHashMap<String, String>(),
                                                                              "databaseSchema");
                  if ("EXISTING".equals(wstage)) {
                      wstage = "E";
                  } else if ("TEMPORARY_SCHEMA".equals(wstage)) {
                      wstage = "W";
                  } else if ("USER_SCHEMA".equals(wstage)) {
                      wstage = "N";
                  }
              } catch (Exception e) {
              }
              return wstage;
          }else if(pPropertyName.equals("TABLE_NAME" )) {
              return targetTable != null ? SnpsStringTools.replaceNVL(targetTable.getName()): "";
          }else if(pPropertyName.equals("KEY_NAME" )) {
            // Update key name of the target datastore component. A failure, such as a
            // non-datastore delegate or a missing update key, is logged and gives an empty name.
            String targetCmpUpdatekeyName;
            try {
                targetCmpUpdatekeyName = ((DatastoreComponent)targetMapComponent.getDelegate()).getUpdateKey().getName();
            } catch (Exception e) {
                logger.severe("Failed to get update key of mapping - " + e.getMessage());
                targetCmpUpdatekeyName = "";
            } 
            return SnpsStringTools.replaceNVL(targetCmpUpdatekeyName);

          }else if(pPropertyName.equals("DISTINCT_ROWS")) {
              return isDistinct ? "DISTINCT": ""; //$NON-NLS-1$
          }else if(pPropertyName.equals("OPT_CTX" )) {
            try {
              return executionUnit.getPhysicalDesign().getOptimizationContext().getCode();
            } catch (Exception e) {
              return "";
            }
          }else if(pPropertyName.equals("TARG_CTX" )) {
            try {
              return executionUnit.getPhysicalDesign().getExecutionContext().getCode();
            } catch (Exception e) {
              return "";
            }
          }else if(pPropertyName.equals("MAX_ERR")) {
            // Both error limits are read from the logical component. MAX_ERR_PRCT answers only
            // when the percentage flag is set, and any failure gives an empty string.
            try {
              return targetNode.getLogicalComponent().getIntPropertyValue("MAXIMUM_NUMBER_OF_ERRORS_ALLOWED").toString();
            } catch (Exception e) {
              return "";
            }
          }else if(pPropertyName.equals("MAX_ERR_PRCT")) {
            try {
              if(!targetNode.getLogicalComponent().getBooleanPropertyValue("INTEGRATION_ERRORS_AS_PERCENTAGE_%")){
                  return "";
              }
              return targetNode.getLogicalComponent().getIntPropertyValue("MAXIMUM_NUMBER_OF_ERRORS_ALLOWED").toString();
            } catch (Exception e) {
              return "";
            }
          }else if(pPropertyName.equals("KIM") || pPropertyName.equals("IKM")) {
              //Note: does not require any more knowledge module previously set
              if(executionUnit.getAssociatedTargetTAPNodes() != null &&
                 executionUnit.getAssociatedTargetTAPNodes().size() > 0) {
                  // Lookup order for the IKM: the first associated target TAP node, then the first
                  // endpoint node if it has an IKM, then the target node, then the current task KM
                  // if it is an IKM. Otherwise the result is empty.
                  return executionUnit.getAssociatedTargetTAPNodes().get(0).getIKMName();
              }else if(executionUnit.getEndpointNodes().size()>0 && executionUnit.getEndpointNodes().get(0).getIKM() != null) {
                  return executionUnit.getEndpointNodes().get(0).getIKMName();
              }else if(targetNode != null  && targetNode.getIKM() != null) {
                  return targetNode.getIKMName();
              }else if(currentTaskKM != null && IKnowledgeModule.KMType.IKM.equals(getCurrentTaskKMType())) {
                  return currentTaskKM.getName();
              }else {
                return "";
              }
          }else if(pPropertyName.equals("KCM") || pPropertyName.equals("CKM")) {
              //Note: does not require any more knowledge module previously set
              if(executionUnit.getAssociatedTargetTAPNodes() != null &&
                 executionUnit.getAssociatedTargetTAPNodes().size() > 0) {
                  // Same lookup order for check KMs.
                  return executionUnit.getAssociatedTargetTAPNodes().get(0).getCheckKMName();
              }else if(executionUnit.getEndpointNodes().size()>0 && executionUnit.getEndpointNodes().get(0).getCheckKM() != null) {
                  return executionUnit.getEndpointNodes().get(0).getCheckKMName();
              }else if(targetNode != null && targetNode.getCheckKM() != null) {
                  return targetNode.getCheckKMName();
              }else if(currentTaskKM != null && IKnowledgeModule.KMType.CKM.equals(getCurrentTaskKMType())) {
                  return currentTaskKM.getName();
              }else {
                return "";
              }
          }else if(pPropertyName.equals("KLM") || pPropertyName.equals("LKM")) {
              if(executionUnit.getAssociatedTargetTAPNodes() != null &&
                 executionUnit.getAssociatedTargetTAPNodes().size() > 0) {
                  // LKM lookup: the first associated target TAP node, then the first AP node, then
                  // the current task KM if it is an LKM.
                  return executionUnit.getAssociatedTargetTAPNodes().get(0).getLKMName();
              }else if(executionUnit.getAPNodes().size()>0) {
                  return executionUnit.getAPNodes().get(0).getLKMName();
              }else if(currentTaskKM != null &&  IKnowledgeModule.KMType.LKM.equals(getCurrentTaskKMType())) {
                return currentTaskKM.getName();
              }else {
                return "";
              }
          } else if(pPropertyName.equals("HAS_JRN")) {
              return odiDSRefs[0].hasJrn? "1": "0";
          }else if(pPropertyName.equals("PARTITION_NAME")) {
              return targetTable != null && targetTable.getTableProperty("PARTITION_NAME") != null?
              targetTable.getTableProperty("PARTITION_NAME"): "";
          }else if(pPropertyName.equals("PARTITION_TYPE")) { //$NON-NLS-1$
            return targetTable != null && targetTable.getTableProperty("PARTITION_TYPE") != null ?
                   targetTable.getTableProperty("PARTITION_TYPE") : ""; //$NON-NLS-1$
        }else if(pPropertyName.equals("IS_CONCURRENT")) {
            return isConcurrent() ? "1" :"0";
        }

        //Otherwise we try to get flex field properties
        for (IFlexFieldValue flexValue : OdiRefUtils.getAllFlexFieldsValues(this,
                                                                            mapping)) {
            // Fallback: the first mapping flex field whose name equals the upper-cased property.
            // With no match the result is an empty string.
            if(flexValue.getName().equals(pPropertyName)) {
                return flexValue.getValue().toString();
            }
        }

        return "";
      }


/**
 * Answers properties of the index set by setTemporaryIndex. No index, a blank property or an
 * unknown property each give an empty string.
 */
public String getTemporaryIndex(String PropertyName) throws Exception {
        if(mCurrentTemporaryIndex == null)
          return "";

        PropertyName = SnpsStringTools.replaceNVL(PropertyName).trim().toUpperCase();
        String theRealLSchemaName = mCurrentTemporaryIndex.getLogicalSchema();

        if(PropertyName.equals("")) {
            return "";
        }
        // The catalog and schema properties are deferred on the index's logical schema: D for the
        // plain names, W for the W-prefixed ones.
        if(PropertyName.equals("IDX_NAME")) {
            return mCurrentTemporaryIndex.getIndexName();
        }else if(PropertyName.equals("FULL_IDX_NAME"))  {
            return getObjectName("L", mCurrentTemporaryIndex.getIndexName(), "W");
        }else if(PropertyName.equals("COLL_NAME"))      {
            return getTable("COLL_NAME");
        }else if(PropertyName.equals("CATALOG_NAME") || PropertyName.equals("CATALOG"))    {
                return getCatalogName(SnpsStringTools.replaceNVL(theRealLSchemaName),"D");
        }else if(PropertyName.equals("SCHEMA_NAME") || PropertyName.equals("SCHEMA"))  {
                return getSchemaName(SnpsStringTools.replaceNVL(theRealLSchemaName),"D");
        } else if(PropertyName.equals("WCATALOG_NAME") || PropertyName.equals("WCATALOG")) {
                return getCatalogName(SnpsStringTools.replaceNVL(theRealLSchemaName),"W");
        } else if(PropertyName.equals("WSCHEMA_NAME") || PropertyName.equals("WSCHEMA"))  {
                return getSchemaName(SnpsStringTools.replaceNVL(theRealLSchemaName), "W");
        } else if(PropertyName.equals("DEF_CATALOG_NAME") || PropertyName.equals("DEF_CATALOG") ) {
            return getCatalogNameDefaultPSchema(SnpsStringTools.replaceNVL(theRealLSchemaName),"D");
        }else if(PropertyName.equals("DEF_SCHEMA_NAME") || PropertyName.equals("DEF_SCHEMA") )  {
            return getSchemaNameDefaultPSchema(SnpsStringTools.replaceNVL(theRealLSchemaName),"D");
        }else if(PropertyName.equals("DEF_WCATALOG_NAME") || PropertyName.equals("DEF_WCATALOG")){
            return getCatalogNameDefaultPSchema(SnpsStringTools.replaceNVL(theRealLSchemaName),"W");
        }else if(PropertyName.equals("DEF_WSCHEMA_NAME") || PropertyName.equals("DEF_WSCHEMA") ) {
            return getSchemaNameDefaultPSchema(SnpsStringTools.replaceNVL(theRealLSchemaName),"W");
        }else if(PropertyName.equals("LSCHEMA_NAME")) {
            return SnpsStringTools.replaceNVL(theRealLSchemaName);
        }else if(PropertyName.equals("TABLE_NAME")) {
            // For an index on a temporary table, the name becomes %COL_PRF, then the uniqueness
            // digits, then the table name, plus the step tag in concurrent mode. For example,
            // digits 1 and ORD give %COL_PRF1ORD.
            String indexTableName = mCurrentTemporaryIndex.getTableName();
            if(mCurrentTemporaryIndex.isCreatedOnTempTable())
                indexTableName = appendUniqueTagToTableName(staticNameConstruct
                                                          (mCurrentTemporaryIndex.getCollTableUniquenessDigits() + indexTableName,
                                                          "%COL_PRF", 255,
                                                           m_isQuoted));

            return indexTableName;
        }else if(PropertyName.equals("FULL_TABLE_NAME")) {
            // Uses the table's own logical schema at D, unless the index is on a temporary table;
            // that case uses the index's logical schema at W and the same prefixed name as
            // TABLE_NAME.
            String indexTableName = mCurrentTemporaryIndex.getTableName();

            // The temporary indexes can now be created on other non-work table
            String location = "D";
            String logicalSchemaForTable =  mCurrentTemporaryIndex.getLogicalSchemaForTable();

            // if the index is on a LKM temporary table
            if(mCurrentTemporaryIndex.isCreatedOnTempTable())
            {
                logicalSchemaForTable = theRealLSchemaName;
                location = "W";
                indexTableName = appendUniqueTagToTableName(staticNameConstruct
                                                          (mCurrentTemporaryIndex.getCollTableUniquenessDigits() + indexTableName,
                                                          "%COL_PRF", 255,
                                                           m_isQuoted));
            }

            return new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getObjectName("). append(quote(MODE_LOCAL)).append(", ").append(quote(indexTableName)).append(", ").append(quote(logicalSchemaForTable)).append(", ").append(quote(location)).append(") ").append(END_TAG_AGENT).toString(); //$NON-NLS-1$;
        }else if(PropertyName.equals("INDEX_TYPE_CODE") ) {
            return SnpsStringTools.replaceNVL(mCurrentTemporaryIndex.getIndexTypeCode());
        }else if(PropertyName.equals("INDEX_TYPE_CLAUSE")) {
           return SnpsStringTools.replaceNVL(mCurrentTemporaryIndex.getIndexTypeClause());
        }else if(PropertyName.equals("POP_CLAUSE_TYPE")) {
           return mCurrentTemporaryIndex.getPopClauseType();
        }else if(PropertyName.equals("EXPRESSION")) {
            return SnpsStringTools.replaceNVL(mCurrentTemporaryIndex.getExpression());
        }else{
          return "";
        }
  } // end of getTemporaryIndex


  public String getTemporaryIndexColList(String pStart, String pPattern, String pSeparator, String pEnd) throws Exception {
    return getTemporaryIndexColList(0, pStart, pPattern, pSeparator, pEnd);
  }

  /**
   * Builds one pattern substitution per index expression and joins them with start, separator and
   * end.
   */
  public String getTemporaryIndexColList(int pDSIndex, String pStart, String pPattern, String pSeparator, String pEnd) throws Exception {
    if(mCurrentTemporaryIndex == null)
      return "";

    String[] values = OdiDataSetRef.convertArrayExpressionsToTexts(mCurrentTemporaryIndex.getIndexExp(), null);
    String[] columnNames =new String[values.length];
    String[] replaceString = new String[values.length];

    // One pair of outer parentheses is removed, quotes are removed, and the last dot-separated
    // part becomes the column name. So (T.CUST_ID) gives CUST_ID for both [COL_NAME] and
    // [CX_COL_NAME].
    for (int i = 0; i<values.length; i++) {
        //remove the surrounding parentheses
        if (values[i].startsWith("(") &&
            values[i].endsWith(")")) {
          values[i] =
                values[i].substring(1, values[i].length()-1);
        }

        replaceString[i] = pPattern;
        String[] names = OdiRefUtils.removeQuotes(values[i]).split("\\.");
        columnNames[i] = names[names.length - 1];
        replaceString[i] = OdiRefUtils.replacePattern(replaceString[i],"\\[COL_NAME\\]",columnNames[i]);
        replaceString[i] = OdiRefUtils.replacePattern(replaceString[i],"\\[CX_COL_NAME\\]",columnNames[i]);

        // [POS] is replaced by the bound column length when the expression references a
        // MapAttribute with a bound column. Otherwise the token stays in the text.
        if (pPattern.indexOf("[POS]") >= 0) {
            String position = null;
            ArrayExpression expression = mCurrentTemporaryIndex.getIndexExp().get(i);
            Object refObj = expression.getRefObject();
            if (refObj instanceof MapAttribute) {
                IColumn column = ((MapAttribute) refObj).getBoundColumn();
                if (column != null) {
                    position = String.valueOf(column.getLength());
                }
            }

            if (position != null) {
                replaceString[i] =
                        OdiRefUtils.replacePattern(replaceString[i], "\\[POS\\]", position);
            }
        }

    }

    return OdiRefUtils.valueStringConstruct(replaceString, pSeparator, pStart, pEnd);
} // end of getTemporaryIndexColList


    /**
     * Use to set temp table name to be used for the CKM
     * @param property - INT_SHORT_NAME or COLL_SHORT_NAME
     * @param tableName - The user's table name
     * @return - the same name coming as parameter
     */
    public  String setTableName(String property, String tableName) {
        // the user is setting the new Integration table name
        if (property.equals("INT_SHORT_NAME")) {
            integrationTableName = tableName;
        }
        // The user is setting the name of the loading table
        else if (property.equals("COLL_SHORT_NAME")) {
            loadingTableName = tableName;
    
            // The loading override is also published under the node's global id plus
            // _OVERRIDE_TABLE_NAME, which needs a target node and a context.
            String key = targetNode.getGlobalId()+"_OVERRIDE_TABLE_NAME";
            generatorContext.putObject(key, loadingTableName);
        }

        // A null name is returned as the text null. Other properties change nothing but still echo
        // the name.
        if(tableName == null)
        {
            return "null";
        }

      return tableName;
    }

  public String getVersion() {
    return DwgJv.getProductVersion().toString();
  }

  public boolean isVersionCompatible(String compatibleVersion) {
    // Compares the running product version with the parsed argument. Equal versions count as
    // compatible.
    return DwgJv.getProductVersion().compareTo(ProductVersion.parse(compatibleVersion)) >= 0;
  }

  /**
   * Answers generation-time information directly where it is known, and defers the rest to the
   * agent as getInfo calls.
   */
  public String getInfo(String propertyName) {

    if("ODI_MAJOR_VERSION".equals(propertyName)) {
        // Keeps only the leading digits of the product version, dropping everything from the first
        // non-digit on.
        return DwgJv.getProductVersion().toString().replaceFirst("[^0-9].*", "");
    }
    if("DEST_DDL_NULL".equals(propertyName))
    {
      try
      {
       // Execution technology lookups. A missing null keyword or any failure gives an empty
       // string.
       String nullKeyWord = executionUnit.getExecutionTechnology().getDdlNullKeyword();
       return (nullKeyWord == null) ? "" : nullKeyWord;
      }catch (Exception _e) {
       return "";
      }
    }
    if("DEST_DATE_FCT".equals(propertyName))
    {
      try
      {
       return  executionUnit.getExecutionTechnology().getServerDateFunction();
      }catch (Exception _e) {
       return "";
      }
    }
    // Table names go through getTable and COLL_NAME through getTableShortName. A failure is
    // returned as its message text instead of being thrown.
    if (propertyName.equals("ERR_NAME") || propertyName.equals("INT_NAME") || propertyName.equals("TARG_NAME")) {
        try {
            return getTable(propertyName);
        } catch (Exception _e) {
            return _e.getMessage();
        }
    } else if (propertyName.equals("COLL_NAME")) {
        try {
            return getTableShortName(propertyName);
          } catch (Exception _e) {
            return _e.getMessage();
          }
    } else if (propertyName.equals("CT_ERR_TYPE")) {
        return isStaticControl() ? "S" : "F";
    } else if (propertyName.equals("CT_ORIGIN")) {
        // Static control names the target table. Flow control gives the mapping's numeric id in
        // parentheses, then the project name, a dot and the mapping name.
        if (isStaticControl()) {
            return getTable(MODE_LOCAL, "TARG_NAME", LOCATION_AUTOMATIC);
        } else { // flow control
            return "(" + mapping.getBigNumericId().toString() + ")" + mapping.getProject().getName() + "." +
                              mapping.getName();
        }
    } else if (propertyName.startsWith("JRN")) {
        // Every JRN-prefixed property goes to getJrnInfo, so JRN_NAME here yields the short-name
        // call.
        return getJrnInfo(propertyName);
    } else if ("I_SRC_SET".equals(propertyName)) {
          // The source set id and name are answered only for an LKM task, and a current task KM is
          // required.
          return IKnowledgeModule.KMType.LKM.equals(currentTaskKM.getKMType()) ? executionUnit.getBigNumericId().toString() : "";
    } else if ("SRC_SET_NAME".equals(propertyName)) {
          return IKnowledgeModule.KMType.LKM.equals(currentTaskKM.getKMType()) ? executionUnit.getName() : "";
    } else if ("SRC_EXE_CHANNEL".equals(propertyName)) {
        // The execution channel is known only for OdiTechnology instances.
        if ((srcTechno != null) && (srcTechno instanceof OdiTechnology)) {
                    return ((OdiTechnology)srcTechno).getExecutionChannel().toString();
            }
            return "";
    } else if ("SRC_TECHNO_NAME".equals(propertyName)) {
          return srcTechno == null ? "" : srcTechno.getName();
    } else if ("SRC_TECHNO_CODE".equals(propertyName)) {
          return srcTechno == null ? "" : SnpsStringTools.replaceNVL(srcTechno.getInternalName());
    } else if ("SRC_TECHNO_GUID".equals(propertyName)) {
        return srcTechno == null ? "" : SnpsStringTools.replaceNVL(srcTechno.getGlobalId());
    } else if ("SRC_COL_ALIAS_WORD".equals(propertyName)) {
        return srcTechno == null ? "" : SnpsStringTools.replaceNVL(srcTechno.getColumnAliasSeparator());
    } else if ("SRC_TAB_ALIAS_WORD".equals(propertyName)) {
        return srcTechno == null ? "" : SnpsStringTools.replaceNVL(srcTechno.getTableAliasSeparator());
    } else if ("SRC_DATE_FCT".equals(propertyName)) {
        return srcTechno == null ? "" : SnpsStringTools.replaceNVL(srcTechno.getServerDateFunction());
    } else if ("SRC_MAX_COL_NAME_LEN".equals(propertyName)) {
        return srcTechno == null ? "" : String.valueOf(srcTechno.getMaxColumnNameLength());
    } else if ("SRC_MAX_TAB_NAME_LEN".equals(propertyName)) {
        return srcTechno == null ? "" : String.valueOf(srcTechno.getMaxTableNameLength());
    } else if ("DEST_TECHNO_NAME".equals(propertyName)) {
          return tgtTechno == null ? "" : tgtTechno.getName();
    } else if ("DEST_TECHNO_CODE".equals(propertyName)) {
          return tgtTechno == null ? "" : SnpsStringTools.replaceNVL(tgtTechno.getInternalName());
    } else if ("DEST_TECHNO_GUID".equals(propertyName)) {
        return tgtTechno == null ? "" : SnpsStringTools.replaceNVL(tgtTechno.getGlobalId());
    }
    else if ("DEST_EXE_CHANNEL".equals(propertyName)) {
        if ((tgtTechno != null) && (tgtTechno instanceof OdiTechnology)) {
                    return ((OdiTechnology)tgtTechno).getExecutionChannel().toString();
            }
            return "";
    }
    else if (propertyName.equals("DEST_TAB_ALIAS_WORD")) {
          // The alias words are empty when the technology is missing or its separator is empty.
          return (tgtTechno != null && StringUtils.isNotEmpty(tgtTechno.getTableAliasSeparator())) ?
                                tgtTechno.getTableAliasSeparator() : "";
    }
    else if ("DEST_COL_ALIAS_WORD".equals(propertyName)) {
        return (tgtTechno != null && StringUtils.isNotEmpty(tgtTechno.getColumnAliasSeparator())) ?
                              tgtTechno.getColumnAliasSeparator() : "";
    }
    else if ("DEST_MAX_COL_NAME_LEN".equals(propertyName)) {
        return tgtTechno == null ? "" : String.valueOf(tgtTechno.getMaxColumnNameLength());
    } else if ("DEST_MAX_TAB_NAME_LEN".equals(propertyName)) {
          return tgtTechno == null ? "" : String.valueOf(tgtTechno.getMaxTableNameLength());
    } else if ("CT_ERR_ID".equals(propertyName)) {
          // Static control identifies errors by the target data store id, flow control by the
          // mapping id.
          if (isStaticControl()) {
            return targetDataStore.getBigNumericId().toString();
          } else { // flow control
            return mapping.getBigNumericId().toString();
          }
    } else if ("SUBSCRIBER_TABLE".equals(propertyName)) {
          // SUBSCRIBER_TABLE is a short name here, while the CDC tables are default-schema names
          // at the working location.
          return getObjectShortName(MODE_LOCAL, SNP_SUBSCRIBERS, LOCATION_WORKING);
    } else if ("CDC_SET_TABLE".equals(propertyName)) {
          return getObjectNameDefaultPSchema(MODE_LOCAL, SNP_CDC_SET, LOCATION_WORKING);
    } else if ("CDC_TABLE_TABLE".equals(propertyName)) {
          return getObjectNameDefaultPSchema(MODE_LOCAL, SNP_CDC_SET_TABLE, LOCATION_WORKING);
    } else if ("CDC_SUBS_TABLE".equals(propertyName)) {
          return getObjectNameDefaultPSchema(MODE_LOCAL, SNP_CDC_SUBS, LOCATION_WORKING);
    } else if ("CDC_OBJECTS_TABLE".equals(propertyName)) {
          return getObjectNameDefaultPSchema(MODE_LOCAL, SNP_CDC_OBJECTS, LOCATION_WORKING);
      }else if ("IS_CONCURRENT".equals(propertyName)) {
          return isConcurrent() ? "1" : "0";
      }else if ("GUID_SRC_SET".equals(propertyName)) {
          //Note: exposes the target physical node GUID
          return targetNode.getGUID();
      }else {
          // Any other property is left for the agent.
          return addPhaseEscape("odiRef.getInfo(" + quote(propertyName) + ")");
      }
  }

  /**
   * These data server and JDBC accessors emit agent calls and compute nothing.
   */
  public String getDataServerInfo(String propertyName, String logicalSchemaName) {
     return addPhaseEscape("odiRef.getDataServerInfo(" + quote(propertyName) + ", " + quote(logicalSchemaName) + ")");
  }

  public String getDataServerInfo(String propertyName, String logicalSchemaName, String context) {
     return addPhaseEscape("odiRef.getDataServerInfo(" + quote(propertyName) + ", " + quote(logicalSchemaName) + ", " + quote(context) + ")");
  }

  public String getJDBCConnection(String property) {
     return addPhaseEscape("odiRef.getJDBCConnection(" +
                        quote(property) + ")");
  }

  public String getJDBCConnectionFromLSchema(String logicalSchemaName) {
     return addPhaseEscape("odiRef.getJDBCConnectionFromLSchema(" +
                        quote(logicalSchemaName) + ")");
  }

  public String getJDBCConnectionFromLSchema(String logicalSchemaName, String contextName) {
      return addPhaseEscape("odiRef.getJDBCConnectionFromLSchema(" +
                         quote(logicalSchemaName) + ", " + quote(contextName) + ")");
  }

  public String getPackage(String propertyName) {

    // The current package comes from the generation context. No package or a blank property gives
    // an empty string, ids and name are answered here, and anything else is a flex field.
    // Exceptions are returned as SQL-escaped message text.
    OdiPackage currentPackage = (OdiPackage)generatorContext.getObject("currentPackage");
    try {
      propertyName = propertyName.trim().toUpperCase();

      if(currentPackage == null) return "";
      if(propertyName.equals("")) return "";
      if(propertyName.equals("I_PACKAGE")) return currentPackage.getPackageId().toString();
      if(propertyName.equals("PACKAGE_GUID")) return currentPackage.getGlobalId();
      if(propertyName.equals("PACKAGE_NAME")) return currentPackage.getName();
      return OdiRefUtils.getFlexFieldsValues(this,currentPackage, propertyName);
    }catch (Exception e) {
      //Note: catches exceptions
      return SnpsStringTools.escapeForSql((e.getMessage() != null ? e.getMessage(): ""));
    }
  }

/**
   * Returns the string quoted as a Java string literal
   *
   * @param pString
   * @return
   */
  public String getQuotedString(String pString) {
    return (SnpsStringTools.getQuotedJavaString(pString)
                           .toString());
  }


  public String setTaskName(String taskName) {
      return addPhaseEscape("odiRef.setTaskName(" + quote(taskName) + ")");
  }

  /**
   * The default physical schema forms are deferred the same way.
   */
  public String getObjectNameDefaultPSchema(String pObjectName, String pLocation) {
     return addPhaseEscape("odiRef.getObjectNameDefaultPSchema(" +
                        quote(pObjectName)  + ", " + quote(pLocation) + ")");
  }

  public String getObjectNameDefaultPSchema(String pObjectName)  {
      return addPhaseEscape("odiRef.getObjectNameDefaultPSchema(" +
                         quote(pObjectName) + ")");
  }

  public String getObjectNameDefaultPSchema(String pMode, String pObjectName, String pLocation) {
      return addPhaseEscape("odiRef.getObjectNameDefaultPSchema(" +
                         quote(pMode)  + ", " + quote(pObjectName)  + ", " + quote(pLocation) + ")");
  }




  /**
   * state accessor
   */
  IKnowledgeModule.KMType getCurrentTaskKMType() {
    // Null when no task KM is set, so KM-type equality checks against it are false.
    return (currentTaskKM != null ? currentTaskKM.getKMType() : null);
  }
   /**
     * @return the current technology
     */
    ITechnology getCurrentTechnology() {
        return (tgtTechno != null ? tgtTechno  : null);
    }

  /**
   * state modifier from template
   */
  public void setCtType(String ctType) {
    // Any value other than F or S, in either case, selects neither control type.
    currentCtType = ctType;
  }
  /**
   * state modifier from template
   * @throws MappingException
   * @throws GenerationException
   */
  public void setCurrentTaskKM(IKnowledgeModule km) throws AdapterException, MappingException, GenerationException {
    // Replaces the task KM and merges its options into optionMap by KM type: check KM options for
    // a CKM, IKM options for an IKM, LKM options for an LKM, none for other types. Same-named
    // options are overwritten and earlier ones stay. A null km throws.
    currentTaskKM = km;
    List<IOptionValue> options = null;
    if(IKnowledgeModule.KMType.CKM.equals(km.getKMType())) {
        options = targetNode.getCheckKMOptionValues();
    }else if(IKnowledgeModule.KMType.IKM.equals(km.getKMType())) {
        options = targetNode.getIKMOptionValues();
    }else if(IKnowledgeModule.KMType.LKM.equals(km.getKMType())) {
        options = targetNode.getLKMOptionValues();
    }
    if(options != null) {
      for (IOptionValue opValue : options) {
          optionMap.put(opValue.getName(), opValue.getOptionValue ()==null?EMPTY_STRING: opValue.getOptionValueString());
      }
    }
  }

  public void setCurrentAK(IKey alternativeKey) {
    // The casts in these setters require the OdiKey, OdiCondition and OdiColumn implementations.
    // Another implementation causes a ClassCastException.
    currentAK = (OdiKey)alternativeKey;
  }

  public void setCurrentCK(ICondition constraintKey) throws AdapterException {
    currentCK = (OdiCondition)constraintKey;

  }

  public void setCurrentFK(IDataStoreRelationship foreignKey) {
    currentFK = foreignKey;
  }

  public void setCurrentNotNullCol(IColumn notNullCol) {
      currentNotNullCol = (OdiColumn)notNullCol;
  }

  public void setCurrentPK(IKey primaryKey) {
    currentPK = (OdiKey)primaryKey;
  }

  public void setAKColList(List<? extends IColumn> columns) {
    alternativeKeyList=columns;
  }
  public void setFKColList(List<IColumnRelationship> currentFKColList) {
    foreignKeyList = currentFKColList;
  }
  // ----------------------------------------------------------
  // Template access
  // ----------------------------------------------------------
  public String getAK(String pPropertyName) {
    // The property is trimmed and upper-cased, and no current AK or a blank property gives an
    // empty string. MESS formats a resource message with the key name, cuts it to 250 characters
    // and escapes it for SQL. Unknown properties are matched against the key's flex fields, and
    // exceptions become escaped message text.
    try {
      pPropertyName = pPropertyName.trim().toUpperCase();
      if    (currentAK == null      ) return "";
      if    (pPropertyName.equals("") ) return "";
      if    (pPropertyName.equals("ID") ) return currentAK.getBigNumericId().toString();
      if      (pPropertyName.equals("GUID")) return currentAK.getGlobalId();
      else if (pPropertyName.equals("KEY_NAME")) return currentAK.getName();
      else if (pPropertyName.equals("FULL_NAME"))    { return getObjectName("L",currentAK.getName(),"D");
      }else if(pPropertyName.equals("MESS")) {
          String aMess = (new SnpsPrintfFormat(SnpResGen.SnpResGenInstance.getInstance().getString("Cl00e9_alternative_%s_non_uni"))).sprintf(new Object[] {currentAK.getName()}); //$NON-NLS-1$
          if(aMess.length() > 250) {aMess = aMess.substring(0,250);}
          return SnpsStringTools.escapeForSql(aMess);
      } else {
        for (Object flexFieldValue : currentAK.getFlexFieldsValues())
        {
          oracle.odi.domain.flexfields.IFlexFieldValue flexValue = (oracle.odi.domain.flexfields.IFlexFieldValue) flexFieldValue;
          if(flexValue.getName().equals(pPropertyName)) return flexValue.getValue().toString();
        }
      }
      return "";
    } catch (Exception e) {
      //Note: catches exceptions
      return SnpsStringTools.escapeForSql((e.getMessage() != null ? e.getMessage(): ""));
    }
  }

  // ----------------------------------------------------------
  // Convert the FK main properties
  public String getFK(String propertyName) {
    // Built-in names are compared after trimming and upper-casing. The final flex field lookup
    // uses the original, un-normalized property text.
    try {
      String PropertyName = propertyName.trim().toUpperCase();
      if    (currentFK == null     ) return "";
      // The FK ID is numeric only in legacy id mode and only for the adapter relationship type.
      // Every other case gives an empty string.
      if    (PropertyName.equals("ID")   )    {
          if(isLegacyIdCompatibleMode) {
              if(currentFK instanceof OdiDataStoreAdapter.OdiDataStoreRelationshipAdapter) {
                  return ((OdiDataStoreAdapter.OdiDataStoreRelationshipAdapter)currentFK).getBigNumericId().toString();

              }else {
                  return "";
              }
          }else {
              return "";

          }
      }
      else if (PropertyName.equals("GUID")) {
          //Note: friendly null support
          String guid = currentFK.getGlobalId();
          return (guid == null ? "" : guid);
      } else if (PropertyName.equals("FK_NAME"))                 return SnpsStringTools.replaceNVL(currentFK.getName());
      else if (PropertyName.equals("FK_ALIAS"))                 return SnpsStringTools.replaceNVL(getTargetAlias());
      else if (PropertyName.equals("FULL_NAME"))                 return getObjectName("L",SnpsStringTools.replaceNVL(currentFK.getName()),"D");
      else if (PropertyName.equals("FK_TYPE"))                   return SnpsStringTools.replaceNVL(currentFK.getType().toString());
      else if (PropertyName.equals("ID_TABLE_PK"))               return currentFK.getPrimaryDataStore() != null ? currentFK.getPrimaryDataStore().getBigNumericId().toString() : "";
      else if (PropertyName.equals("PK_I_MOD")) {
        IDataStore pkStore = currentFK.getPrimaryDataStore();
        if (pkStore == null || !(pkStore instanceof OdiDataStore) || ((OdiDataStore)pkStore).getModel() == null) return "";
        return ((OdiDataStore)pkStore).getModel().getModelId().toString();
      } else if (PropertyName.equals("PK_CATALOG")) {
          //Note: this allows getting catalog name of a different logical schema
          IDataStore pkStore = currentFK.getPrimaryDataStore();
          // A primary store that is not an OdiDataStore with a model falls back to the catalog
          // name stored on the relationship. Otherwise the result is a deferred catalog call on
          // the store's logical schema at D.
          if(pkStore == null || !(pkStore instanceof OdiDataStore) || ((OdiDataStore)pkStore).getModel() == null ) {
        	  return SnpsStringTools.replaceNVL(currentFK.getPrimaryDataStoreCatalogName());
          }else {
              return getCatalogName(((OdiDataStore)pkStore).getModel().getLogicalSchema().getName(),"D");
          }
      } else if (PropertyName.equals("PK_SCHEMA")) {
          //Note: by default we return the schema of the primary key data store.
          IDataStore pkStore = currentFK.getPrimaryDataStore();
          if(pkStore == null || !(pkStore instanceof OdiDataStore) || ((OdiDataStore)pkStore).getModel() == null ) {
        	  return SnpsStringTools.replaceNVL(currentFK.getPrimaryDataStoreSchemaName());
          }else {
              return getSchemaName(((OdiDataStore)pkStore).getModel().getLogicalSchema().getName(),"D") ;
          }
      } else if (PropertyName.equals("PK_TABLE_NAME")) {
        return SnpsStringTools.replaceNVL(currentFK.getPrimaryDataStoreName());
      } else if (PropertyName.equals("PK_ALIAS"))                {
          try {
              return currentFK.getPrimaryDataStoreAlias();
          }catch(Exception e) {
              return "";
          }
      } else if (PropertyName.equals("COMPLEX_SQL"))            {
        try {
          return SnpsStringTools.replaceNVL(currentFK.getComplexSqlExpression());
        } catch (Exception e) {
          return "";
        }
      } else if (PropertyName.equals("MESS")) {
        // MESS formats the FK name, the foreign table name (empty when unavailable) and the
        // primary table name into a resource message, cut to 250 characters and SQL-escaped.
        String fkName   = currentFK.getName();
        String pkTableName = currentFK.getPrimaryDataStoreName();
        String fkTableName;
        try {
          fkTableName = currentFK.getForeignDataStore().getName();
        } catch (Exception e) {
          fkTableName = "";
        }
        String aMess =  (new SnpsPrintfFormat(SnpResGen.SnpResGenInstance.getInstance().getString("Erreur_sur_jointure_%s_de_"))).sprintf(new Object[] {fkName,fkTableName,pkTableName});
          if(aMess.length() > 250) aMess = aMess.substring(0,250);
          return (SnpsStringTools.escapeForSql(aMess));
        }
        // Otherwise try pull the generic flex fields value.
        return OdiRefUtils.getFlexFieldsValues(this,(IFlexFieldUser)currentFK.getNativeModelObject(), propertyName);

    } catch (Exception e) {
      //Note: catches exceptions
      return SnpsStringTools.escapeForSql((e.getMessage() != null ? e.getMessage(): ""));
    }
  }
  public String getCK(String pPropertyName) {
    // A null property throws before the try. A missing condition is raised and caught with an
    // empty message, so the result is an empty string.
    pPropertyName = pPropertyName.trim().toUpperCase();
    try {
      if(currentCK == null ) {
          throw new GenerationException("");
      }

      if    (pPropertyName.equals("ID"       )) {
          return (currentCK.getConditionId() != null ? currentCK.getConditionId().toString() : "");
      }
      else if (pPropertyName.equals("GUID")) {
          //Note: friendly null support
          String guid = currentCK.getGlobalId();
          return (guid == null ? "" : guid);
      }
      else if (pPropertyName.equals("COND_NAME"  )) return SnpsStringTools.replaceNVL((currentCK.getName()));
      else if (pPropertyName.equals("FULL_NAME"  )) return getObjectName("L",SnpsStringTools.replaceNVL(currentCK.getName()),"D");
      else if (pPropertyName.equals("COND_TYPE"  )) return SnpsStringTools.replaceNVL(currentCK.getConditionType().toString());
      //Note: method call may come before targetComponent is initialized
      else if (pPropertyName.equals("COND_ALIAS") && targetMapComponent != null) return SnpsStringTools.replaceNVL(getTargetAlias()); //$NON-NLS-1$
      else if (pPropertyName.equals("COND_SQL"   )) return currentCK.getWhereClause().getAsString();
      else if (pPropertyName.equals("COND_SQL_DDL")) {
      //Note: remove the target alias from the condition
      String where = currentCK.getWhereClause().getAsString();
      // Each occurrence of the target alias in the where clause is replaced by a space.
      return SnpsStringTools.replaceAll(where, getTargetAlias()," ");
    }
   else if(pPropertyName.equals("MESS")) {
       // MESS is the stored message, cut to 250 characters and SQL-escaped. COND_ALIAS without a
       // target component falls through to the flex field lookup.
       String aMess = SnpsStringTools.replaceNVL(currentCK.getMessage());
       if(aMess.length() > 250) {aMess = aMess.substring(0,250);}
       return(SnpsStringTools.escapeForSql(aMess));
   }
      return OdiRefUtils.getFlexFieldsValues(this, currentCK, pPropertyName);
    } catch (Exception e) {
      //Note: catches exceptions
      return SnpsStringTools.escapeForSql((e.getMessage() != null ? e.getMessage(): ""));
    }
  }

  public String getPK(String pPropertyName) {
      pPropertyName = SnpsStringTools.replaceNVL(pPropertyName).trim().toUpperCase();
      // Two or more primary keys on the target data store give a fixed refusal message. That test
      // runs before the missing-PK check, which returns an escaped resource message.
      if(currentPK != null && isMultiplePKExist(currentPK)) {
          return "OdiRef.getPK does not support multiple primary keys";
      }
      if    (currentPK == null      ) return SnpsStringTools.escapeForSql(SnpResGen.SnpResGenInstance.getInstance().getString("Il_n'y_a_pas_de_contrainte3"));
      if    (pPropertyName.equals("") ) return "";
      if    (pPropertyName.equals("ID") ) return currentPK.getBigNumericId().toString();
      if(pPropertyName.equals("GUID")) {
          //Note: friendly null support
          String guid = currentPK.getGlobalId();
          return (guid == null ? "" : guid);
      }
      else if (pPropertyName.equals("KEY_NAME")) return currentPK.getName();
      else if (pPropertyName.equals("FULL_NAME"))    { return getObjectName("L",currentPK.getName(),"D");
      }else if(pPropertyName.equals("MESS")) {
          String aMess = (new SnpsPrintfFormat(SnpResGen.SnpResGenInstance.getInstance().getString("Cl00e9_primaire_%s_non_unique"))).sprintf(new Object[] {currentPK.getName()});  //$NON-NLS-1$
          if(aMess.length() > 250) {aMess = aMess.substring(0,250);}
          return SnpsStringTools.escapeForSql(aMess);
      } else {
        return OdiRefUtils.getFlexFieldsValues(this, currentPK, pPropertyName);
      }
    }


// ----------------------------------------------------------
// Get Column list
// ----------------------------------------------------------

    /**
     * Returns the column list of the current alternate key.
     *
     * @param pPattern
     * @param pSeparator
     * @return
     */
  public String getAKColList(String pPattern, String pSeparator){
    return getAKColList("", pPattern, pSeparator, "");
  }

    /**
     * Returns the column list of the current foreign key.
     *
     * @param pPattern
     * @param pSeparator
     * @return
     */
    public String getFKColList(String pPattern, String pSeparator){
    return getFKColList("", pPattern, pSeparator, "");
  }

    /**
     * Returns the column list of the target primary key.
     *
     * @param pPattern
     * @param pSeparator
     * @return
     */
    public String getPKColList(String pPattern, String pSeparator){
    return getPKColList("", pPattern, pSeparator, "");
  }

  public String getAKColList(String pStart,String pPattern, String pSeparator, String pEnd) {
    // Key columns are formatted against data set 0. A null AK list counts as empty.
    String[] colList =
      odiDSRefs[0].getKeyColList(pStart, pPattern, pSeparator, pEnd, "AK",
                                 (alternativeKeyList == null) ? new ArrayList<IColumn>(0) : alternativeKeyList);
    return
        (OdiRefUtils.valueStringConstruct(colList, pSeparator, pStart, pEnd));
  }

    /**
     * @param pStart
     * @param pPattern
     * @param pSeparator
     * @param pEnd
     * @return
     */
    public String getFKColList(String pStart,String pPattern, String pSeparator, String pEnd) {
    // Each relationship contributes its foreign and its primary column at the same position, so
    // the two lists stay paired for getFKeyColList.
    List<IColumn> fKeyColumns = new ArrayList<IColumn>();
    List<IColumn> pKeyColumns = new ArrayList<IColumn>();
    for (IColumnRelationship fkRelation : (foreignKeyList == null ? new ArrayList<IColumnRelationship>(0) : foreignKeyList)) {
        fKeyColumns.add(fkRelation.getForeignKeyColumn());
        pKeyColumns.add(fkRelation.getPrimaryKeyColumn());
    }
    String[] colList =
      odiDSRefs[0].getFKeyColList(pStart, pPattern, pSeparator, pEnd, fKeyColumns, pKeyColumns);
    return (OdiRefUtils.valueStringConstruct(colList, pSeparator, pStart, pEnd));
  }

    /**
     * @param pStart
     * @param pPattern
     * @param pSeparator
     * @param pEnd
     * @return
     */
    public String getPKColList(String pStart,String pPattern, String pSeparator, String pEnd) {
    String[] colList =
      odiDSRefs[0].getKeyColList(pStart, pPattern, pSeparator, pEnd, "PK",primaryKeyColumns);
    return (OdiRefUtils.valueStringConstruct(colList, pSeparator, pStart, pEnd));
  }

  /**
   * A missing column is raised and caught, giving an empty string. A not-null column absent from
   * the mapped targets is replaced by the first primary key column of the target data store.
   * Property names here are case-sensitive.
   */
  public String getNotNullCol(String pPropertyName) throws Exception  {
      OdiColumn notNullColumn = currentNotNullCol;
    try {
      if(notNullColumn == null) throw new GenerationException("");
      //Note: case for not null non-mapped column
      if(mappedTargetColumns.get(currentNotNullCol.getName()) == null) {
          //instead use any target pkey column
          notNullColumn = targetDataStore.getPrimaryKey().getColumns().get(0);
      }

      // COL_NAME adds the target technology's delimiters. MESS uses a resource message cut to 250
      // characters.
      if("COL_NAME".equals(pPropertyName)) return OdiRefUtils.addDelimiters(notNullColumn.getName(),tgtTechno);
      else if ("ID"      .equals(pPropertyName)) return String.valueOf(notNullColumn.getBigNumericId()); //$NON-NLS-1$ //$NON-NLS-2$
      else if ("MESS"    .equals(pPropertyName)) {
        String aMess =  (new SnpsPrintfFormat(SnpResGen.SnpResGenInstance.getInstance().getString("La_colonne_%s_ne_doit_pas_"))).sprintf(new Object[] {notNullColumn.getName()}); //$NON-NLS-1$
          if(aMess.length() > 250) aMess = aMess.substring(0,250);
          return SnpsStringTools.escapeForSql(aMess);
      }else {
        return OdiRefUtils.getFlexFieldsValues(this,notNullColumn,pPropertyName);
      }
    } catch (Exception e) {
      //Note: catches exceptions
      return SnpsStringTools.escapeForSql((e.getMessage() != null ? e.getMessage(): ""));
    }
  }

  /**
   * The deferred catalog and schema calls quote their arguments with getQuotedString and keep no
   * state.
   */
  public String getCatalogName (String pLogicalSchemaName, String pLocation) {
      return new StringBuilder()
          .append(BEG_TAG_AGENT).append("=odiRef.getCatalogName(").append(SnpsStringTools.getQuotedString(pLogicalSchemaName)).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
        .append(SnpsStringTools.getQuotedString(pLocation)).append(") ") //$NON-NLS-1$
        .append(END_TAG_AGENT).toString();
  }

  public String getCatalogName() {
      return new StringBuilder()
          .append(BEG_TAG_AGENT).append("=odiRef.getCatalogName() ") //$NON-NLS-1$
        .append(END_TAG_AGENT).toString();
  }

  public String getCatalogName(String pLocation)  {
    return new StringBuilder()
          .append(BEG_TAG_AGENT).append("=odiRef.getCatalogName(").append(SnpsStringTools.getQuotedString(pLocation)).append(") ") //$NON-NLS-1$
        .append(END_TAG_AGENT).toString();
  }

  public String getCatalogName (String pLogicalSchemaName, String pContextName, String pLocation) {
      return new StringBuilder()
        .append(BEG_TAG_AGENT).append("=odiRef.getCatalogName(") //$NON-NLS-1$
        .append(SnpsStringTools.getQuotedString(pLogicalSchemaName)).append(", ") //$NON-NLS-1$
        .append(SnpsStringTools.getQuotedString(pContextName)).append(", ") //$NON-NLS-1$
        .append(SnpsStringTools.getQuotedString(pLocation)).append(") ") //$NON-NLS-1$
        .append(END_TAG_AGENT).toString();
  }

  public String getCatalogNameDefaultPSchema() {
      return new StringBuilder()
      .append(BEG_TAG_AGENT).append("=odiRef.getCatalogNameDefaultPSchema() ").append(END_TAG_AGENT).toString(); //$NON-NLS-1$
  }
  public String getCatalogNameDefaultPSchema(String pLocation) {
      return new StringBuilder()
              .append(BEG_TAG_AGENT).append("=odiRef.getCatalogNameDefaultPSchema(").append(SnpsStringTools.getQuotedString(pLocation)).append(") ") //$NON-NLS-1$
              .append(END_TAG_AGENT).toString();
  }

  public String getCatalogNameDefaultPSchema(String pLogicalSchemaName,
                                             String pLocation) {
    // The location is trimmed and upper-cased before it is emitted, so a null location throws.
    pLocation = pLocation.trim().toUpperCase();
    return new StringBuilder()
      .append(BEG_TAG_AGENT).append("=odiRef.getCatalogNameDefaultPSchema(") //$NON-NLS-1$
      .append(SnpsStringTools.getQuotedString(pLogicalSchemaName)).append(", ") //$NON-NLS-1$
      .append(SnpsStringTools.getQuotedString(pLocation)).append(") ") //$NON-NLS-1$
      .append(END_TAG_AGENT).toString();
  }

  public String getCatalogNameDefaultPSchema(String pLogicalSchemaName,
                                             String pContextName,
                                             String pLocation) {
    pLocation = pLocation.trim().toUpperCase();
    return new StringBuilder()
      .append(BEG_TAG_AGENT).append("=odiRef.getCatalogNameDefaultPSchema(") //$NON-NLS-1$
      .append(SnpsStringTools.getQuotedString(pLogicalSchemaName)).append(", ") //$NON-NLS-1$
      .append(SnpsStringTools.getQuotedString(pContextName)).append(", ") //$NON-NLS-1$
      .append(SnpsStringTools.getQuotedString(pLocation)).append(") ") //$NON-NLS-1$
      .append(END_TAG_AGENT).toString();
  }

  public String getColDefaultValue() {
    return ""; //$NON-NLS-1$
  }

  public String getContext(String pProperty) {
    return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getContext(").append(SnpsStringTools.getQuotedString(pProperty)).append(") ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public String getFlexFieldValue(String pI_Instance, String pI_Object, String pFlexFieldCode) {
    return addPhaseEscape("odiRef.getFlexFieldValue(" + quote(pI_Instance) + ", " + quote(pI_Object) + ", " + quote(pFlexFieldCode) + ")");
  }

  public String getPrevStepLog(String pProperty) {
    return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getPrevStepLog(").append(SnpsStringTools.getQuotedString(pProperty)).append(") ").append(END_TAG_AGENT).toString());  //$NON-NLS-1$ //$NON-NLS-2$
  }

  public String getSchemaName() {
      return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getSchemaName() ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$
  }

  public String getSchemaName(String pLocation) {
      return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getSchemaName(").append(SnpsStringTools.getQuotedString(pLocation)).append(") ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public String getSchemaName(String pLogicalSchemaName, String pLocation) {
      return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getSchemaName(").append(SnpsStringTools.getQuotedString(pLogicalSchemaName)).append(", "   ).append(SnpsStringTools.getQuotedString(pLocation)).append(") ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public String getSchemaName(String pLogicalSchemaName, String pContextName, String pLocation) {
      return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getSchemaName(").append(SnpsStringTools.getQuotedString(pLogicalSchemaName)).append(", ").append(SnpsStringTools.getQuotedString(pContextName)).append(", ").append(SnpsStringTools.getQuotedString(pLocation)).append(") ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$
  }

  public String getSchemaNameDefaultPSchema() {
    return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getSchemaNameDefaultPSchema() ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$
  }

  public String getSchemaNameDefaultPSchema(String pLocation) {
      return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getSchemaNameDefaultPSchema(").append(SnpsStringTools.getQuotedString(pLocation)).append(") ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public String getSchemaNameDefaultPSchema(String pLogicalSchemaName, String pLocation) {
      return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getSchemaNameDefaultPSchema(").append(SnpsStringTools.getQuotedString(pLogicalSchemaName)).append(", " ).append(SnpsStringTools.getQuotedString(pLocation)).append(") ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public String getSchemaNameDefaultPSchema(String pLogicalSchemaName, String pContextName, String pLocation) {
      return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getSchemaNameDefaultPSchema(")  .append(SnpsStringTools.getQuotedString(pLogicalSchemaName)).append(", ").append(SnpsStringTools.getQuotedString(pContextName)) .append(", ").append(SnpsStringTools.getQuotedString(pLocation)).append(") ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$
  }

  public String getSession(String pProperty) {
      return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getSession(").append(SnpsStringTools.getQuotedString(pProperty))                    .append(") ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$
  }

  public String getSession(String pProperty, String pParamName) {
      return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getSession(").append(SnpsStringTools.getQuotedString(pProperty)).append(", ") .append(SnpsStringTools.getQuotedString(pParamName)).append(") ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$
  }

  public String getSessionVarList(String pStart, String pMotif, String pSep,
                                  String pEnd, String pSelector) {
    return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getSessionVarList(").append(SnpsStringTools.getQuotedString(pStart)).append(", ") .append(SnpsStringTools.getQuotedString(pMotif)).append(", ") .append(SnpsStringTools.getQuotedString(pSep)).append(", ") .append(SnpsStringTools.getQuotedString(pEnd)).append(", ").        append(SnpsStringTools.getQuotedString(pSelector)).append(") ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$
  }

  public String getStep(String pProperty) {
      return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getStep(").append(SnpsStringTools.getQuotedString(pProperty))                    .append(") ").append(END_TAG_AGENT).toString()); //$NON-NLS-1$
  }

  public String getSysDate() {
      return getSysDate(null);
  }

  public String getSysDate(String pDateFormat) {
      // Unlike the agent-tag methods, this uses the <@= ... @> tag pair. Without a format the call
      // has no arguments.
      return (pDateFormat != null ?
              "<@=odiRef.getSysDate("+SnpsStringTools.getQuotedString(pDateFormat)+") @>":
              "<@=odiRef.getSysDate()@>"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   *
   * @param pProperty
   * @param pPhysNode
   * @return
   * @throws MappingException
   * @throws AdapterException
   */
public static String getOdiGeneratedAccessName(String pProperty,
                                                   MapPhysicalNode pPhysNode)
      throws MappingException, AdapterException {
      // No schema location is given, so D is used unless the node is journalized.
      return getOdiGeneratedAccessName(pProperty, pPhysNode, null);
  }

    /**
     * Bypass OdiRef to avoid string attributes passing through UserExpressions which may contain delimiters
     * @param pProperty
     * @param pPhysNode
     * @param pSchemaLoc
     * @return
     * @throws MappingException
     * @throws AdapterException
     */
public static String getOdiGeneratedAccessName(String pProperty,
                                                   MapPhysicalNode pPhysNode,
                                                   String pSchemaLoc)
            throws MappingException, AdapterException {
        return getOdiGeneratedAccessName(pProperty, pPhysNode, pSchemaLoc, null);
    }
    /**
     * Bypass OdiRef to avoid string attributes passing through UserExpressions which may contain delimiters
     * @param pProperty
     * @param pPhysNode
     * @param pSchemaLoc
     * @param pContext
     * @return
     * @throws MappingException
     * @throws AdapterException
     */
  public static String getOdiGeneratedAccessName(String pProperty,
                                                   MapPhysicalNode pPhysNode,
                                                   String pSchemaLoc,
                                                   GeneratorContext pContext)
          throws MappingException, AdapterException {

      // find the actual table name from physical nodes
      String tableName = pPhysNode.getBoundObjectName();
      // COLL_NAME uses the stage table name, then getColTableName adds the uniqueness digits and,
      // when concurrent, the step tag.
      if (pProperty.equals("COLL_NAME")) {
          //use the staging/collection table name
          tableName = pPhysNode.getStageTableName();
      }
      // The node's logical schema and, through the forced-context node, a context code qualify the
      // emitted name.
      String logicalSchemaName = getNodeLogicalSchemaName(pPhysNode);

      ExecutionUnit exUnit = pPhysNode.getExecutionUnit();
      String contextCode = null;
      MapPhysicalNode forcedCtxNode = exUnit.getForcedContextNode();
      if(forcedCtxNode != null && forcedCtxNode.getLogicalContext() != null ) {
          contextCode = forcedCtxNode.getLogicalContext().getCode();
      }
      boolean isConcurrent = exUnit.getPhysicalDesign().isConcurrent();
    if (pProperty.equals("COLL_NAME")) {
        tableName= getColTableName(pPhysNode,pPhysNode.getStageTableName());
    }
    String partitionName = null;
      String partitionType = null;
      //Extend support for create table
      IMapComponent comp = pPhysNode.getLogicalComponent().getDelegate();
            // CREATE_TARG on a datastore component picks up its partition name and type when a
            // name is set, and is then treated as TARG_NAME.
            if( comp != null && pProperty.equals("CREATE_TARG") && comp instanceof DatastoreComponent){
                 DatastoreComponent dsComp = (DatastoreComponent) comp;

                 String[] partitionInfo = dsComp.getPartitionInfo();
                 if(partitionInfo[0] != null && partitionInfo[0].length() > 0){
                     partitionName = partitionInfo[0];
                     partitionType = partitionInfo[1];
                 }
            }
      //For API backward compatibility the create table is same as Target table.
      if(pProperty.equals("CREATE_TARG")) pProperty ="TARG_NAME";
      String prefix = ""; //$NON-NLS-1$
      String schemaLoc = pSchemaLoc;
      if(schemaLoc == null ) {
          schemaLoc = "D";
      }
      // Journalized datastore nodes get the %JRN_PRF_VIE prefix and location W whatever the
      // property, so ORDERS becomes %JRN_PRF_VIEORDERS.
      if (DatastoreComponent.isJournalizedDatastoreNode(pPhysNode)) {
          prefix = "%JRN_PRF_VIE"; //$NON-NLS-1$
          schemaLoc = "W";
      }
      tableName = prefix + tableName;
      return getOdiGeneratedAccessName(pProperty,
                                  tableName,
                                  logicalSchemaName,
                                  schemaLoc,
                                  contextCode,
                                  partitionName,
                                  partitionType,
                                  isConcurrent,
                                  pPhysNode,
                                  pContext);
  }

    /**
     * Bypass OdiRef to avoid string attributes passing through UserExpressions which may contain delimiters
     * @param pProperty
     * @param pTableName
     * @param pQualifier
     * @param pSchemaLoc
     * @return
     */
    private static String getOdiGeneratedAccessName(String pProperty, String pTableName, String pQualifier, String pSchemaLoc, boolean pIsConcurrent) {
        return getOdiGeneratedAccessName(pProperty, pTableName, pQualifier, pSchemaLoc, null, null, null, pIsConcurrent, null,
                                         null);
    }

    /**
     * SOURCE_NAME and TARG_NAME become a direct getObjectName call with partition, context or
     * plain schema qualification. Every other property goes through staticGetTable with quoted
     * naming, no override, and the node and context used to publish the COLL_NAME result.
     */
    private static String getOdiGeneratedAccessName(String pProperty, String pTableName, String pLSchemaName,
                                                    String pSchemaLoc,
                                                    String pContextCode, String pPartitionName,
                                                    String pPartitionType,
                                                    boolean pIsConcurrent, MapPhysicalNode pPhysicalNode, GeneratorContext pContext) {
        String result = pTableName;
        boolean isQuoted = true;
        if ("SOURCE_NAME".equals(pProperty) || "TARG_NAME".equals(pProperty)) {
            if (pPartitionName != null && pPartitionName.length() > 0) {
                return invokeGetObjectName(MODE_LOCAL, pTableName, pLSchemaName, pContextCode, pSchemaLoc, pPartitionType,
                                           pPartitionName);
            } else if (pContextCode != null) {
                return invokeGetObjectName(MODE_LOCAL, pTableName, pLSchemaName, pContextCode, pSchemaLoc);
            } else {
                return invokeGetObjectName(MODE_LOCAL, pTableName, pLSchemaName, pSchemaLoc);
            }
        } else {
            //Note: the case for Journalized datastores, COL_, FK_ & ERR_ tables
            if (pPartitionName != null && pPartitionName.length() > 0) {
                result =
                        staticGetTable(MODE_LOCAL, pProperty, pSchemaLoc, pTableName, pLSchemaName, pContextCode,
                                       pPartitionName, pPartitionType, isQuoted, pIsConcurrent, false, pPhysicalNode, pContext);

            } else {
                result =
                        staticGetTable(MODE_LOCAL, pProperty, pSchemaLoc, pTableName, pLSchemaName, pContextCode, null,
                                       null, isQuoted, pIsConcurrent, false, pPhysicalNode, pContext);
            }
        }
        return result;
    }




  /**
   * These invoke helpers emit deferred calls without adding the step tag, for callers that already
   * built the final name.
   */
  static String invokeGetObjectShortName(String pMode, String pObjectName, String pLocation)  {
    return addPhaseEscape("odiRef.getObjectShortName(" + quote(pMode) + ", " + quote(pObjectName) + ", "
            + quote(pLocation) + ")");
  }


  static String invokeGetObjectShortName(String pMode, String pObjectName,  String pLogicalSchemaName, String pLocation)  {
    return addPhaseEscape("odiRef.getObjectShortName(" + quote(pMode) + ", " + quote(pObjectName) + ", "
            + quote(pLogicalSchemaName) + ", " + quote(pLocation) + ")");
  }

  static String invokeGetObjectShortName(String pMode, String pObjectName,  String pLogicalSchemaName, String pContextName, String pLocation) {
    return addPhaseEscape("odiRef.getObjectShortName(" + quote(pMode) + ", " + quote(pObjectName) + ", "
            + quote(pLogicalSchemaName) + ", " + quote(pContextName) + ", " + quote(pLocation) + ")");
  }

  static String invokeGetObjectName(String pMode, String pObjectName, String pLocation)  {
    return addPhaseEscape("odiRef.getObjectName(" + quote(pMode) + ", " + quote(pObjectName) + ", "
            + quote(pLocation) + ")");
  }

  static String invokeGetObjectName(String pMode, String pObjectName, String pLogicalSchemaName, String pLocation) {
    return addPhaseEscape("odiRef.getObjectName(" + quote(pMode) + ", " + quote(pObjectName) + ", "
            + quote(pLogicalSchemaName) + ", " + quote(pLocation) + ")");
  }

  static String invokeGetObjectName(String pMode, String pObjectName,  String pLogicalSchemaName, String pContextCode, String pLocation)  {
    return addPhaseEscape("odiRef.getObjectName(" + quote(pMode) + ", " + quote(pObjectName) + ", "
            + quote(pLogicalSchemaName) + ", " + quote(pContextCode) + ", " + quote(pLocation) + ")");
  }

    static String invokeGetObjectName(String pMode, String pObjectName, String pLogicalSchemaName,
                                      String pContextCode, String pLocation,
                                      String pPartitionType, String pPartitionName) {
        return addPhaseEscape("odiRef.getObjectName(" + quote(pMode) + ", " + quote(pObjectName) + ", "
                + quote(pLogicalSchemaName) + ", " + quote(pContextCode) + ", " + quote(pLocation) + ", "
                + quote(pPartitionType) + ", " + quote(pPartitionName) + ")");
  }

    /**
     * returns the short name of the collection table
     * @param pPhysNode
     * @param baseName
     * @return
     */
   public static String getColTableName(MapPhysicalNode pPhysNode, String baseName) {

         String tableName = "";
         String uniquenessDigit = pPhysNode.getCollTableUniquenessDigits();
         boolean isConcurrent = pPhysNode.getPhysicalDesign().isConcurrent();

         if (isConcurrent) {
             tableName = uniquenessDigit + baseName + OdiRef.UNQ_TAG_STEP;
         } else {
             tableName = uniquenessDigit + baseName;
         }
         return tableName;
     }

    /**
     * Uses the node's logical location. An AP node without one uses the execution location, which
     * is replaced by the forced-context node's logical location when it is a physical schema. The
     * name is the logical schema's, else the location's own, and empty when no location is found.
     */
    public static String getNodeLogicalSchemaName(MapPhysicalNode pPhysNode) throws MappingException, AdapterException {
        ILocation loc = null;

        loc = pPhysNode.getLogicalLocation(true);
        if (loc == null && pPhysNode.isAPNode()) {
            loc = pPhysNode.getExecutionUnit().getExecutionLocation();
            if (loc instanceof IPhysicalSchema) {
                //There might be mappings with any mixture of  physical and logical schemas (11g and 12c mappings)
                MapPhysicalNode fixedLocNode = pPhysNode.getExecutionUnit().getForcedContextNode();
                if (fixedLocNode != null) {
                    loc = fixedLocNode.getLogicalLocation(true);

                }
            }
        }
        String logicalSchemaName = "";
        if (loc != null) {
            if (loc.getLogicalSchema() != null) {
                logicalSchemaName = loc.getLogicalSchema().getName();
            } else {
                logicalSchemaName = loc.getName();
            }
        }
        return logicalSchemaName;
    }

    public TemporaryIndex getTemporaryIndex(){
        return mCurrentTemporaryIndex;
    }

    public void setTemporaryIndex(TemporaryIndex m_temporaryIndex) {
        this.mCurrentTemporaryIndex = m_temporaryIndex;
    }

    public ITechnology getTargetTechnology(){
       return tgtTechno;
    }

    /**
     * Null until initialize finishes, so the logging wrappers below need an initialized instance.
     */
    public OdiRefLogger getLogger(){
        return this.odiRefLogger;
    }

    OdiRefLogger odiRefLogger = null;

    /**
     * Template log levels on java.util.logging. TRACE and DEBUG sit at FINER and FINE; INFO, WARN
     * and ERROR at INFO, WARNING and SEVERE; FATAL is 100 above SEVERE, so it outranks ERROR.
     */
    public static final Level LOG_TRACE = OdiLogLevel.TRACE;
    public static final Level LOG_DEBUG = OdiLogLevel.DEBUG;
    public static final Level LOG_INFO = OdiLogLevel.INFO;
    public static final Level LOG_WARN = OdiLogLevel.WARN;
    public static final Level LOG_ERROR = OdiLogLevel.ERROR;
    public static final Level LOG_FATAL = OdiLogLevel.FATAL;

    public void trace(String messageId, String message) {
            getLogger().log(LOG_TRACE,messageId, message);
    }

    public void trace(String messageId, String message, Object[] args) {
            getLogger().log(LOG_TRACE, messageId, message, args);
    }

    public void trace(String message) {
            getLogger().log(LOG_TRACE, message);
    }

    public void trace(String message, Object[] args) {
            getLogger().log(LOG_TRACE, message, args);
    }

    public void debug(String messageId, String message) {
            getLogger().log(LOG_DEBUG,messageId, message);
    }

    public void debug(String messageId, String message, Object[] args) {
            getLogger().log(LOG_DEBUG, messageId, message, args);
    }

    public void debug(String message) {
            getLogger().log(LOG_DEBUG, message);
    }

    public void debug(String message, Object[] args) {
            getLogger().log(LOG_DEBUG, message, args);
    }

    public void info(String messageId, String message) {
            getLogger().log(LOG_INFO, messageId, message);
    }

    public void info(String messageId, String message, Object[] args) {
            getLogger().log(LOG_INFO, messageId, message, args);
    }

    public void info(String message) {
            getLogger().log(LOG_INFO, message);
    }
    public void info(String message, Object[] args) {
            getLogger().log(LOG_INFO, message, args);
    }

    public void warn(String messageId, String message) {
            getLogger().log(LOG_WARN, messageId, message);
    }

    public void warn(String messageId, String message, Object[] args) {
            getLogger().log(LOG_WARN, messageId, message, args);
    }

    public void warn(String message) {
            getLogger().log(LOG_WARN, message);
    }

    public void warn(String message, Object[] args) {
            getLogger().log(LOG_WARN, message, args);
    }

    public void error(String messageId, String message) {
            getLogger().log(LOG_ERROR, messageId, message);
    }

    public void error(String messageId, String message, Object[] args) {
            getLogger().log(LOG_ERROR, messageId, message, args);
    }

    public void error(String message) {
            getLogger().log(LOG_ERROR, message);
    }

    public void error(String message, Object[] args) {
        getLogger().log(LOG_ERROR, message, args);
    }

    public void fatal(String messageId, String message) {
            getLogger().log(LOG_FATAL, messageId, message);
    }

    public void fatal(String messageId, String message, Object[] args) {
            getLogger().log(LOG_FATAL, messageId, message, args);
    }

    public void fatal(String message) {
            getLogger().log(LOG_FATAL, message);
    }

    public void fatal(String message, Object[] args) {
            getLogger().log(LOG_FATAL, message, args);
    }


/**
 * ODI log levels
 * from lowest to highest, TRACE, DEBUG, INFO, WARN, ERROR, FATAL
 */
static class OdiLogLevel extends Level {
    protected OdiLogLevel(String pName, int pValue) {
        super(pName, pValue);
    }

    public static final OdiLogLevel TRACE= new OdiLogLevel("TRACE",Level.FINER.intValue());
    public static final OdiLogLevel DEBUG= new OdiLogLevel("DEBUG",Level.FINE.intValue());
    public static final OdiLogLevel INFO= new OdiLogLevel("INFO",Level.INFO.intValue());
    public static final OdiLogLevel WARN= new OdiLogLevel("WARN",Level.WARNING.intValue());
    public static final OdiLogLevel ERROR= new OdiLogLevel("ERROR",Level.SEVERE.intValue());
    public static final OdiLogLevel FATAL= new OdiLogLevel("FATAL",Level.SEVERE.intValue()+100);

}

  /**
   * return alias of target datastore of the mapping or if there is no
   * alias then the alias of the target map component
   * @return
   */
  private String getTargetAlias() {
    // The target data store's default alias wins when it is non-empty. Otherwise the target
    // component's alias is used, which needs targetMapComponent.
    if( targetDataStore != null &&
        targetDataStore.getDefaultAlias() != null &&
        !"".equals(targetDataStore.getDefaultAlias())) {
        return targetDataStore.getDefaultAlias();
    }else {
        return targetMapComponent.getAlias();
    }
  }

    /**
     * Same calls as getObjectShortName but without the step tag, for names that must stay
     * unchanged in concurrent mode.
     */
    public static String getNonUniqueObjectShortName(String pModeLocal, String pObjName,
                                                     String pLocationWorking) {
        return addPhaseEscape("odiRef.getObjectShortName(" + quote(pModeLocal) + ", " + quote(pObjName) +
                              ", " + quote(pLocationWorking) + ")");
    }

    public static String getNonUniqueObjectShortName(String pModeLocal, String pObjName) {
        return addPhaseEscape("odiRef.getObjectShortName(" + quote(pModeLocal) + ", " + quote(pObjName) +
                              ", " + quote(LOCATION_DEFAULT) + ")");
    }

    public static String getNonUniqueObjectShortName(String pMode, String pObjectName,
                                                     String pLogicalSchemaName,
                                                     String pLocation) {
        return addPhaseEscape("odiRef.getObjectShortName(" + quote(pMode) + ", " + quote(pObjectName) +
                              ", " + quote(pLogicalSchemaName) + ", " + quote(pLocation) + ")");
    }

    public static String getNonUniqueObjectShortName(String pMode, String pObjectName,
                                                     String pLogicalSchemaName, String pContextName,
                                                     String pLocation) {
        return addPhaseEscape("odiRef.getObjectShortName(" + quote(pMode) + ", " + quote(pObjectName) +
                           ", " + quote(pLogicalSchemaName) + ", " + quote(pContextName) + ", " +
                           quote(pLocation) + ")");
    }

    /**
     * returns true if the temp table is the collection/integration or error/control temp tables.
     * @param pObjectName the temp table name
     * @return
     */
    private Boolean isTemporaryTableName(String pObjectName) {
        // Temporary names are recognized only by a leading %COL_PRF, %INT_PRF or %ERR_PRF. A null
        // name is not temporary.
        if (pObjectName != null && ((pObjectName.startsWith("%COL_PRF") ||
             pObjectName.startsWith("%INT_PRF") ||
             pObjectName.startsWith("%ERR_PRF")))) {
            return true;
        }
        return false;
    }

    /**
     * return true if the property is not a known parameter of the method, i.e. a flex field code
     * @return
     */
    private boolean isFlexFieldCodeCall(String methodName,String pProperty) {
        // Methods without an entry never count as flex field calls. For getTable, any property
        // outside the list does.
        List<String> parameterNameList = METHOD_PARAMETERS.get(methodName);
        if (parameterNameList != null) {
            if (!parameterNameList.contains(pProperty)) {
                return true;
            }

        }
        return false;
    }


    /**
     * Lists the public instance methods declared here, minus the template-driver setters, as name
     * and signature pairs. Sorting by name fixes the order across reflection's unspecified
     * declaration order. Overloads of one name keep whatever relative order reflection returned.
     */
    public static String[][] getSupportedMethods() {
        List<Method> supportedMethods = new ArrayList<Method>();
        List<String> excludedMethods =
            Arrays.asList("setCurrentTaskKM", "setCtType", "setCurrentAK", "setCurrentCK",
                          "setCurrentFK", "setCurrentNotNullCol", "setCurrentPK", "setAKColList",
                          "setFKColList", "setTemporaryIndex");

        for (Method m : OdiRef.class.getDeclaredMethods()) {
            if ((m.getModifiers() & Modifier.PUBLIC) != 0 &&
                (m.getModifiers() & Modifier.STATIC) == 0) {
                if (!excludedMethods.contains(m.getName())) {
                    supportedMethods.add(m);
                }
            }
        }

        Collections.sort(supportedMethods, new Comparator<Method>() {
                @Override
                public int compare(Method o1, Method o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

        // One row per method: the name, then the signature text.
        String[][] result = new String[supportedMethods.size()][2];
        int index = 0;
        for (Method m : supportedMethods) {
            result[index][0] = m.getName();
            StringBuilder builder = new StringBuilder();
            for (Class p : m.getParameterTypes()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(p.getSimpleName());
            }
            // The signature uses simple parameter type names, for example getTable(String,
            // String).
            result[index][1] = m.getName() + "(" + builder.toString() + ")";
            index++;
        }

        return result;

    }

  public String getLoadPlanInstance(String pProperty) {
    return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getLoadPlanInstance(")
          .append(quote(pProperty)).append(") ")
    .append(END_TAG_AGENT).toString()); //$NON-NLS-1$
  }

  public String getLoadPlanStepInstance(String pProperty) {
    return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getLoadPlanStepInstance(")
          .append(quote(pProperty)).append(") ")
    .append(END_TAG_AGENT).toString()); //$NON-NLS-1$
  }

    public String getParentLoadPlanStepInstance(String pProperty) {
      return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getParentLoadPlanStepInstance(")
            .append(quote(pProperty)).append(") ")
      .append(END_TAG_AGENT).toString()); //$NON-NLS-1$
    }


  public String getOdiInstance() {
    // No space before ?>, unlike the other deferred calls.
    return (new StringBuilder().append(BEG_TAG_AGENT).append("=odiRef.getOdiInstance()").append(END_TAG_AGENT).toString());
  }

  public String getDataServerProperties() {
      return addPhaseEscape("odiRef.getDataServerProperties()");
  }

    //Note: gives access to a dataset reference
    public OdiDataSetRef getOdiDSRef(int index) {
        // The index must lie between 0 and getDataSetMax.
        return odiDSRefs[index];
    }

  public String getDataServerProperties(String pLocation) {
      return addPhaseEscape("odiRef.getDataServerProperties(" +
                         quote(pLocation) + ")");
  }

  public String getDataServerProperty(String propertyName) {
      return addPhaseEscape("odiRef.getDataServerProperty(" +
                         quote(propertyName) + ")");

  }

  public String getDataServerProperty(String propertyName, String pLocation) {
      return addPhaseEscape("odiRef.getDataServerProperty(" +
                         quote(propertyName) + ", "+ quote(pLocation) + ")");
  }

  public String getDataServerPropertiesFromLSchema(String pLSchema) {
      return addPhaseEscape("odiRef.getDataServerPropertiesFromLSchema(" +
                            quote(pLSchema) + ")");
  }

  public String getDataServerPropertyFromLSchema(String propertyName, String pLSchema) {
      return addPhaseEscape("odiRef.getDataServerPropertyFromLSchema(" +
                            quote(propertyName) + ","+ quote(pLSchema) + ")");
  }

  public String getSqlQuotedString(String str) {
      // Null gives an empty string. Otherwise one outer target delimiter pair is removed before
      // SQL escaping.
      return str == null ? EMPTY_STRING : SnpsStringTools.escapeForSql(removeTargetDelimiter(str));
  }

  @Override
  public String toString() {
      return super.toString();
  }

  /**
   * Strips a leading and trailing delimiter only when both match the target language's
   * two-character delimiter pair. Strings shorter than two characters, no technology or language,
   * or any failure leave the input unchanged. With [ and ] as the pair, [ORDERS] becomes ORDERS.
   */
  private String removeTargetDelimiter(String str) {
      try {
          if (str == null || str.length() < 2 || tgtTechno == null) {
              return str;
          }
          ILanguage language = tgtTechno.getDefaultLanguageImpl();
          if (language != null) {
              char[] delimiters = language.getObjectDelimeters();
              if(delimiters != null && delimiters.length == 2) {
                  char[] chars = str.toCharArray();
                  if (chars[0] == delimiters[0] &&
                      chars[str.length() - 1] == delimiters[1]) {
                      str = str.substring(1, str.length() - 1);
                  }
              }

          }
          return str;
      } catch (Exception e) {
          return str;
      }
  }

}
