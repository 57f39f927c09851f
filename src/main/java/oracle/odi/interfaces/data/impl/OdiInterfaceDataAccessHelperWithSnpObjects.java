/*
 * Builds the SQL query, and the DataSource to run it on, that shows or counts the data behind a
 * set of interface components. createDataAccessInfo copies the components into a mutable list and
 * hands them to prepareSQLStatement, which does its work inside a work-repository callback. There,
 * connectionForData, addReferencedColumns, addSourceColumn and getConnection require every
 * component to resolve to one physical schema, and checkInterface and checkDataSet require one
 * interface and one data set. fillSnpObjectCache then mirrors that data set into repository
 * objects keyed by SDK object. The query reads either the target table or a FROM/WHERE produced by
 * SnpGeneratorSQLCIT from the source tables and clauses, and bindVariables substitutes variables
 * into it. For file technologies, completeRequestForFileAndJMS then appends metadata, and possibly
 * a JMS block, and interprets template tags.
 */
package oracle.odi.interfaces.data.impl;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgLink;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.codeinterpretor.SnpCodeInterpretor;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorSQLCIT;
import com.torrorix.dwg.codeinterpretor.SnpTxtCached;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpCol;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpPopClause;
import com.torrorix.dwg.dbobj.SnpProject;
import com.torrorix.dwg.dbobj.SnpSourceTab;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpTxtHeader;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.dwg.snpreference.SnpReference;
import com.torrorix.dwg.snpreference.SnpReferenceInterne;
import com.torrorix.language.translator.SnpsTranslatorLang;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringPair;
import com.torrorix.tools.core.SnpsStringPairComparator;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiMainPartition;
import oracle.odi.domain.model.OdiPartition;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.ISourceColumn;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.JournalizedSourceColumn;
import oracle.odi.domain.project.interfaces.SourceColumn;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;
import oracle.odi.interfaces.data.DataAccessInfo;
import oracle.odi.interfaces.data.IJMSCallBack;
import oracle.odi.interfaces.data.IOdiInterfaceDataAccessHelper;
import oracle.odi.interfaces.data.OdiConnectionNotFoundException;
import oracle.odi.interfaces.data.PhysicalSchemasConflictException;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalArgumentException;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.util.collections.HashHelperIdentityHashCode;
import oracle.odi.util.collections.MapWithObjectWrappers;

import org.springframework.util.Assert;

/**
 * Generates the SQL statement used to access the data of interface elements.
 */
public class OdiInterfaceDataAccessHelperWithSnpObjects  implements IOdiInterfaceDataAccessHelper
{   
    /**
     * Prepare the SQL to view the data.
     * 
     * @param pElements              The interface elements to get the data, or to verify
     * @param pCountLine            If <tt>true</tt> a select count will be run instead of a select *.
     * @param additionnalWhere      Optional where clase expression
     * @param groupOrder            Optional group by and order by expression
     * @return                      The data access information
     */
    @SuppressWarnings( "unchecked" )
    protected DataAccessInfo prepareSQLStatement(final Collection<IInterfaceSubComponent> pElements,
                                             boolean pCountLine,
                                             String additionnalWhere,
                                             String groupOrder, 
                                             OdiInstance pOdiInstance,
                                             IJMSCallBack pJMSCallBack)

    {

        // The body runs through DwgObjectTemplate.execute so that the callback receives the master
        // and work repository connections and a security token. Any exception raised inside,
        // including the interface state and argument exceptions thrown below, is caught at the end
        // and rethrown wrapped in an OdiRuntimeException.
        return (DataAccessInfo)new DwgObjectTemplate(pOdiInstance).execute(new IWorkRepositoryDwgObjectCallback()
        {

            public Object doAction(DwgSecurityManager pSecurityToken,
                                   DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository)
            {
                try
                {
                // This keeps the caller's count flag unchanged for later use: it is passed as
                // pCheckPurpose to completeRequestForFileAndJMS, where false puts a newline before
                // the appended file metadata.
                boolean overwriteSelect = pCountLine;
                String pGroupOrder = groupOrder;
                boolean onlyColumns = false;
                String pAdditionnalWhere = additionnalWhere;
                StringBuilder pSelect = new StringBuilder();
                StringBuilder pGroupBy = new StringBuilder();
                // This runs first and throws if the components resolve to no physical schema or to
                // two different ones. The data server of the schema found here later supplies the
                // technology and the DataSource of the returned query.
                OdiPhysicalSchema conn = connectionForData(pElements);
                OdiInterface mInterface = null;
                DataSet dataSet = null;
                // Maps each SDK component (interface, source datastores, underlying datastores,
                // joins, filters, target) to the repository object built for it.
                // fillSnpObjectCache fills it, and it is read back when gathering source tables,
                // clauses and the file table, using the same SDK instances as keys.
                Map<Object, DwgObject> sdkToSnpObjects = MapWithObjectWrappers.getBasicHashMap(new HashHelperIdentityHashCode<>());
                SourceDataStore journalizedSourceDataStore = null;
                Filter journalizationFilter = null;
                // First pass: it records at most one journalized source datastore and at most one
                // journalized filter. A second one of either kind throws, so the rest of the
                // method can treat each as a single optional value.
                for (IInterfaceSubComponent interfaceSubComponent : pElements)
                {
                    if (interfaceSubComponent instanceof SourceDataStore)
                    {
                        SourceDataStore sourceDataStore =
                            (SourceDataStore)interfaceSubComponent;
                        if (sourceDataStore.isJournalized())
                        {
                            if (journalizedSourceDataStore != null)
                                throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("TWO_JRN_DS_FOUND"));
                            journalizedSourceDataStore = sourceDataStore;
                        }
                    }
                    else
                        if (interfaceSubComponent instanceof Filter)
                        {
                            Filter filter = (Filter)interfaceSubComponent;
                            if (filter.getFilterType().equals(Filter.FilterType.JOURNALIZED_FILTER))
                            {
                                if (journalizationFilter != null)
                                    throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("TWO_JRN_FILTERS_FOUND"));
                                journalizationFilter = filter;
                            }
                        }
                }
                // When a journalized datastore is given without its journalized filter, the first
                // journalized filter of that datastore's data set is appended to pElements. This
                // is why the caller must pass a growable collection. The added filter is seen by
                // every later pass over pElements, but not by connectionForData, which has already
                // run.
                if ((journalizedSourceDataStore != null) && (journalizationFilter == null))
                {
                    for (Filter filter : journalizedSourceDataStore.getDataSet().getFilters())
                    {
                        if (filter.getFilterType().equals(Filter.FilterType.JOURNALIZED_FILTER))
                        {
                            pElements.add(filter);
                            journalizationFilter = filter;
                            break;
                        }
                    }
                }

                // Second pass: each component must name the same data set and interface as the
                // ones before it, and checkDataSet and checkInterface throw on a mismatch. Target
                // datastores and target columns carry no data set, so they take the interface's
                // first data set directly, replacing rather than checking any earlier value. Any
                // other component type throws UNMANAGED_TYPE.
                for (IInterfaceSubComponent component : pElements)
                {
                    if (component instanceof GenericClause)
                    {
                        GenericClause genericClause =
                            (GenericClause)component;
                        dataSet = checkDataSet(dataSet, genericClause.getDataSet());
                        mInterface = checkInterface(mInterface, dataSet.getInterface());
                    }
                    else
                        if (component instanceof SourceDataStore)
                        {
                            SourceDataStore sourceDataStore =
                                (SourceDataStore)component;
                            dataSet = checkDataSet(dataSet, sourceDataStore.getDataSet());
                            mInterface = checkInterface(mInterface, dataSet.getInterface());
                        }
                        else
                            if (component instanceof OdiInterface.TargetDataStore)
                            {
                                OdiInterface.TargetDataStore targetDataStore =
                                    (OdiInterface.TargetDataStore)component;
                                mInterface = checkInterface(mInterface, targetDataStore.getOdiInterface());
                                dataSet = mInterface.getDataSets().get(0);
                            }
                            else
                                if (component instanceof ISourceColumn)
                                {
                                    ISourceColumn sourceColumn =
                                        (ISourceColumn)component;
                                    dataSet = checkDataSet(dataSet, sourceColumn.getTable().getDataSet());
                                    mInterface = checkInterface(mInterface, dataSet.getInterface());
                                }
                                else
                                    if (component instanceof TargetMapping)
                                    {
                                        TargetMapping targetMapping =
                                            (TargetMapping)component;
                                        dataSet = checkDataSet(dataSet, targetMapping.getParentDataSet());
                                        mInterface = checkInterface(mInterface, dataSet.getInterface());
                                    }
                                    else
                                        if (component instanceof SourceSet)
                                        {
                                            SourceSet sourceSet =
                                                (SourceSet)component;
                                            dataSet = checkDataSet(dataSet, sourceSet.getDataSet());
                                            mInterface = checkInterface(mInterface, dataSet.getInterface());
                                        }
                                        else
                                            if (component instanceof TargetColumn)
                                            {
                                                TargetColumn targetColumn = (TargetColumn)component;
                                                mInterface = checkInterface(mInterface, targetColumn.getTable().getOdiInterface());
                                                dataSet = mInterface.getDataSets().get(0);
                                               
                                            }
                                            else
                                                if (component instanceof DataSet)
                                                {
                                                    DataSet dataSet2 = (DataSet)component;
                                                    dataSet = checkDataSet(dataSet, dataSet2);
                                                    mInterface = checkInterface(mInterface, dataSet.getInterface());
                                                }
                                                else
                                                    throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("UNMANAGED_TYPE"),
                                                                                                component.getClass().getName());
                }
                // Every branch above either sets the interface or throws, so this is reached only
                // when no component was processed or a component returned no interface.
                if (mInterface == null)
                    throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("NO_INTERFACE_FOUND"));
                // An interface with exactly one data set supplies it by default. With several, one
                // must come from a component, or NO_DS_FOUND is thrown.
                if ((dataSet == null) && (mInterface.getDataSets().size() == 1))
                    dataSet = mInterface.getDataSets().iterator().next();
                if (dataSet == null)
                    throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("NO_DS_FOUND"));

                // The interface becomes an SnpPop, registered under the interface itself.
                // fillSnpObjectCache must run after this and before any lookup, because joins and
                // filters are linked to source tables it puts in the map first.
                SnpPop pop = BridgeHelper.createSnpPopFromOdiInterface(mInterface,
                    pMasterRepository,
                    pWorkRepository,
                    pSecurityToken);
                sdkToSnpObjects.put(mInterface, pop);
                fillSnpObjectCache(sdkToSnpObjects,
                    dataSet,
                    pMasterRepository,
                    pWorkRepository,
                    pSecurityToken);          


                // The project is needed only by bindVariables, which loads the project-scoped
                // variables that are substituted into the query.
                SnpProject project = BridgeHelper.getSnpProjectFromOdiDataStore(mInterface.getFolder().getProject(), pMasterRepository, pWorkRepository, pSecurityToken);


                // A null group/order becomes empty so that its length can be tested later. A
                // non-empty one gets a leading space so that it can be appended straight after the
                // FROM or WHERE text.
                if (pGroupOrder == null)
                    pGroupOrder = "";
                else
                {
                    pGroupOrder = " " + pGroupOrder;
                }

                // onlyColumns stays true unless a target mapping is selected, and it decides
                // whether a per-group count column is added. For example, target columns A and B
                // with no mapping give the select list "A,B,count(*)" and the grouping " group by
                // A,B".
                onlyColumns = true;
                for (IInterfaceSubComponent interfaceSubComponent : pElements)
                {
                    // A target column is selected and grouped by its bare name, which suits a
                    // query on the target table itself.
                    if (interfaceSubComponent instanceof TargetColumn)//Target
                    {
                        TargetColumn targetColumn =
                            (TargetColumn)interfaceSubComponent;
                        if (pSelect.length() > 0)
                        {
                            pSelect.append(',');
                        }
                        pSelect.append(targetColumn.getName());
                        if (pGroupBy.length() > 0)
                        {
                            pGroupBy.append(',');
                        }
                        pGroupBy.append(targetColumn.getName());
                    }
                    else
                        if (interfaceSubComponent instanceof TargetMapping)//Target
                        {
                            // A mapping contributes its SQL text to the select list but nothing to
                            // the GROUP BY list. Because onlyColumns becomes false, the grouping
                            // gathered so far is also dropped after the loop.
                            onlyColumns = false;
                            TargetMapping targetMapping =
                                (TargetMapping)interfaceSubComponent;
                            if (pSelect.length() > 0)
                            {
                                pSelect.append(',');
                            }

                            pSelect.append(targetMapping.getSql());

                        }
                        else
                            if (interfaceSubComponent instanceof SourceColumn) //Source
                            {
                                if (pSelect.length() > 0)
                                {
                                    pSelect.append(',');
                                }
                                SourceColumn sourcecol =
                                    (SourceColumn)interfaceSubComponent;
                                // The column reference is rendered by an ExpressionStringBuilder
                                // built for the language that getLanguageForTechnology returns for
                                // the column's logical-schema technology. The same rendered text
                                // goes into both the select list and the GROUP BY list.
                                ExpressionStringBuilder expBuilder =
                                    new ExpressionStringBuilder(InteractiveInterfaceHelperWithActions.getLanguageForTechnology(sourcecol.getTable().getLogicalSchema().getTechnology(),
                                                                                                                                pOdiInstance));


                                expBuilder.append(sourcecol);

                                pSelect.append(expBuilder.toString());


                                if (pGroupBy.length() > 0)
                                {
                                    pGroupBy.append(',');
                                }
                                pGroupBy.append(expBuilder.toString());

                            }
                            else
                                if (interfaceSubComponent instanceof JournalizedSourceColumn)
                                {
                                    // Journalized source columns are rendered and grouped exactly
                                    // like plain source columns, using their own table's
                                    // technology.
                                    if (pSelect.length() > 0)
                                    {
                                        pSelect.append(',');
                                    }
                                    JournalizedSourceColumn sourcecol =
                                        (JournalizedSourceColumn)interfaceSubComponent;
                                    ExpressionStringBuilder expBuilder =
                                        new ExpressionStringBuilder(InteractiveInterfaceHelperWithActions.getLanguageForTechnology(sourcecol.getTable().getLogicalSchema().getTechnology(),
                                                                                                                                    pOdiInstance));


                                    expBuilder.append(sourcecol);

                                    pSelect.append(expBuilder.toString());
                                    if (pGroupBy.length() > 0)
                                    {
                                        pGroupBy.append(',');
                                    }
                                    pGroupBy.append(expBuilder.toString());


                                }
                }
                // Count mode replaces the whole select list with count(*) and discards grouping,
                // so the query returns a single total row whatever was selected.
                if (pCountLine)
                {
                    pSelect = new StringBuilder();
                    pSelect.append("count(*)");
                    pGroupBy = new StringBuilder();
                }
                else
                {
                    // An empty select list becomes "*". Selecting only columns adds a count for
                    // each distinct combination. Once any mapping is present, grouping is
                    // discarded, so no GROUP BY is built for that query.
                    if (pSelect.length() == 0)
                    {
                    pSelect.append('*');
                    }
                    else
                    {
                    if (onlyColumns)
                    {
                    pSelect.append(',');
                    pSelect.append("count(*)");
                    }
                    else
                        pGroupBy = new StringBuilder();
                    }
                }


                // The data server of the schema from connectionForData gives the technology used
                // for clause generation and the file/JMS step, and at the end gives the connection
                // whose DataSource is returned.
                SnpConnect connect =
                    BridgeHelper.getSnpConnectFromOdiDataServer(conn.getDataServer(),
                                                                                                pMasterRepository,
                                                                                                pSecurityToken);
                SnpTechno theTechno = (SnpTechno)connect.getLinkConnectTechno().getInstance();



                String contextCode = null;
                SnpContext context = null;
                String query = "";
                // This stays false unless the file/JMS step succeeds and reports that it appended
                // a JMS block.
                Boolean isJMS = new Boolean(false);



                // Only the first element picks the query shape. A target datastore or target
                // column in first place gives a query on the target table; any other first element
                // uses the FROM generated from source tables. The order of the caller's array
                // therefore matters.
                OdiInterface.TargetDataStore targetDs = null;
                if (pElements.size() > 0)
                {
                IInterfaceSubComponent object = pElements.iterator().next();
                if (object instanceof OdiInterface.TargetDataStore)
                {
                targetDs = (OdiInterface.TargetDataStore)object;
                }
                else
                {
                if (object instanceof TargetColumn)
                {
                    targetDs = ((TargetColumn)object).getTable();
                }
                }
                }



                // A group/order passed in by the caller wins. Otherwise the accumulated GROUP BY
                // list is used; for example, source columns X and Y with no caller text give "
                // group by X,Y".
                if (pGroupOrder.length() == 0 && pGroupBy.toString().length() > 0)
                {
                pGroupOrder = " group by " + pGroupBy.toString();
                }

                if (targetDs != null)
                {
                // The context is the interface's target context, falling back to its optimization
                // context when that is null. This code drives the context lookup, variable values
                // and SQL resolution below.
                contextCode = pop.getTargCtxCod();
                if (contextCode == null)
                {
                contextCode = pop.getOptCtxCode();
                }

                context = SnpContext.getContextByCode(contextCode, pop.getSecurityConnection(), pop.getSecurityConnection(), pop.getSecurityToken());

                String fullTableName;
                    // A temporary target datastore is queried by its own name, with no name
                    // resolution or variable substitution.
                    if (targetDs.isTemporaryDataStore())
                    {
                        fullTableName = targetDs.getName();
                    }
                    else
                    {
                        SnpReference snpRef = new SnpReference(0, pop.getRepositoryConnection(), pop.getSecurityConnection(), pop.getSecurityToken());
                        snpRef.setLegacyIdCompatible(pOdiInstance.getMasterRepository().isLegacyIdCompatibleMode());
                        // The name is resolved in the target datastore's forced context when one
                        // is set, otherwise in the interface's optimization context. This can
                        // differ from contextCode, which is still used for variables and
                        // resolution.
                        String contextName = (targetDs.getForcedTargetContext() == null) ? targetDs.getOdiInterface().getOptimizationContext().getCode() : targetDs.getForcedTargetContext().getCode();
                        OdiPartition partition = targetDs.getPartition();
                        // For a shortcut, the shortcut's underlying datastore is used. Its model's
                        // logical schema is the one in which the table name is resolved.
                        OdiDataStore underlyingDataStore = (targetDs.getUnderlyingShortcutOdiDataStore() == null) ? targetDs.getUnderlyingOdiDataStore() : targetDs.getUnderlyingShortcutOdiDataStore();
                        String logicalSchemaName = underlyingDataStore.getModel().getLogicalSchema().getName();
                        // With a partition, getObjectName receives two more arguments: "P" for a
                        // main partition or "S" otherwise, and the partition name.
                        if (partition == null)
                        {
                            fullTableName = snpRef.getObjectName("L", targetDs.getName(), logicalSchemaName, contextName, "D");
                        }
                        else
                        {
                            fullTableName = snpRef.getObjectName("L",targetDs.getName(),  logicalSchemaName, contextName, "D",

                                                    (partition instanceof OdiMainPartition) ? "P" : "S", partition.getName());
                        }

                        // binding variables
                        fullTableName = bindVariables(fullTableName, project, contextCode);
                        // Variables are replaced first, and getResolvedSqlOrder then resolves the
                        // rest of the name text in the chosen context.
                        fullTableName = SnpGeneratorSQLCIT.getResolvedSqlOrder(contextCode, fullTableName, "query", pop.getSecurityToken(),pop.getRepositoryConnection(),
                                                                               pop.getSecurityConnection());
                    }
                // The target query has no generated conditions; only the caller's condition is
                // added, in parentheses. For example, columns A and B, the validity-only condition
                // and no group/order give "select A,B,count(*) from T where (1=2) group by A,B".
                query = "select " + pSelect + " from " + fullTableName + ((pAdditionnalWhere == null || pAdditionnalWhere.length() == 0) ? "" : " where (" + pAdditionnalWhere + ")") + pGroupOrder;
                }
                else
                {
                // Source branch: the source tables and clauses named by the elements are gathered
                // for SnpGeneratorSQLCIT.buildSqlClauses.
                Collection<SnpPopClause> clauses = new ArrayList<SnpPopClause>();
                Collection<SnpSourceTab> sourceTables = new ArrayList<SnpSourceTab>();
        Iterator<IInterfaceSubComponent> it = pElements.iterator();
        while (it.hasNext())
        {
        Object element = it.next();
                            if (element instanceof SourceDataStore)
                            {
                                SourceDataStore sourceDataStore =
                                    (SourceDataStore)element;
                                // A source datastore contributes the SnpSourceTab that
                                // fillSnpObjectCache stored for it. This add has no duplicate
                                // check, unlike the column branches below.
                                sourceTables.add((SnpSourceTab)sdkToSnpObjects.get(sourceDataStore));
                            }
                            else
                                if (element instanceof GenericClause)
                                {
                                        GenericClause clause =
                                            (GenericClause)element;
                                        // A filter is skipped when SnpTxtHeader.indGroupFunction
                                        // reports "1" for its SQL, so that filter never reaches
                                        // the generated WHERE. Joins and all other filters are
                                        // taken from the cache.
                                        if ((clause instanceof Filter) &&
                                            SnpsStringTools.replaceNVL(SnpTxtHeader.indGroupFunction(clause.getSql(),
                                                                                                     false)).equals("1"))
                                            continue;
                                        SnpPopClause snpPopClause = (SnpPopClause)sdkToSnpObjects.get(clause);
                                        clauses.add(snpPopClause);
                                }
                                else
                                    if (element instanceof SourceColumn)
                                    {
                                                                                // A source column brings in its table, but only
                                                                                // once, however many columns of that table are
                                                                                // selected.
                                                                                SourceColumn source = (SourceColumn)element;
                                                                                  SnpSourceTab sourceTab = (SnpSourceTab)sdkToSnpObjects.get(source.getTable());
                        if (!sourceTables.contains(sourceTab))
                        sourceTables.add(sourceTab);
                                    }
                                    else
                                        if (element instanceof JournalizedSourceColumn)
                                        {
                                            JournalizedSourceColumn source = (JournalizedSourceColumn)element;
                                            SnpSourceTab sourceTab = (SnpSourceTab)sdkToSnpObjects.get(source.getTable());
                                            if (!sourceTables.contains(sourceTab))
                                                sourceTables.add(sourceTab);


                                            // A journalized column also sets journalizationFilter
                                            // from its data set. This tells buildSqlClauses that
                                            // journalizing applies, without adding the filter
                                            // itself to the clauses.
                                            for (Filter filter: source.getTable().getDataSet().getFilters()) {
                                                if (filter.getFilterType().equals(Filter.FilterType.JOURNALIZED_FILTER)) {
                                                    journalizationFilter = filter;
                                                    break;
                                                }
                                            }
                                        }
                }
                // The context comes from the source tables. One table gives its own context. With
                // several, the first non-null context is kept, and any table that disagrees
                // switches it to the optimization context. For example, with tables in C1 and C2
                // the result is the optimization context; a null here also falls back to it below.
                if (sourceTables.size() == 1)
                    contextCode = sourceTables.iterator().next().getContextCode();
                else
                {


                    if (sourceTables.size() > 0)
                    {
                        for (SnpSourceTab sourceTab : sourceTables)
                        {
                            if (contextCode == null)
                                contextCode = sourceTab.getContextCode();
                            else
                            {
                                if ((sourceTab.getContextCode() != null) &&
                                    !sourceTab.getContextCode().equals(contextCode))
                                {
                                    contextCode = mInterface.getOptimizationContext().getCode();
                                }
                            }

                        }

                    }
                }
                if (contextCode == null)
                    contextCode = mInterface.getOptimizationContext().getCode();

                Map<String, String> result =
                    new LinkedHashMap<String, String>();

                Collection<SnpPopClause> errorClauses = new ArrayList<SnpPopClause>();
                // Both caches are cleared before clause generation, so text and logical schema
                // lookups made during generation are redone.
                SnpTxtCached.resetCache();
                SnpLschema.resetCache(AgentContext.getInstance());

                // Indexes the data set's source datastores by alias, so that aliases found in
                // clause texts can be mapped back to datastores.
                Map<String, SourceDataStore> aliasesToSourceDataStores = new LinkedHashMap<String, SourceDataStore>();
                for (SourceDataStore sourceDataStore: dataSet.getSourceDataStores())
                {
                    aliasesToSourceDataStores.put(sourceDataStore.getAlias(), sourceDataStore);
                }
                Set<String> aliasesFromSourceDataStores = new HashSet<String>();
                Set<String> aliasesFromTexts = new HashSet<String>();

                // Components that carry executable text contribute every alias their text refers
                // to. Source datastores without text contribute their own alias, so they can be
                // excluded next.
                for (IInterfaceSubComponent interfaceSubComponent : pElements)
                {
                  if (ExecutableTextHolderFactory.hasTextHolderComponent(interfaceSubComponent)) {
                    addSourceDataStoresFromTextHolder(ExecutableTextHolderFactory.getExecutableTextHolderFor(interfaceSubComponent),
                                                      aliasesFromTexts);
                  } else {
                    if (interfaceSubComponent instanceof SourceDataStore) {
                      SourceDataStore sourceDataStore = (SourceDataStore)interfaceSubComponent;
                      aliasesFromSourceDataStores.add(sourceDataStore.getAlias());
                    }
                  }
                }

                // An alias used in a text but not given as a datastore adds its table to FROM. For
                // example, selecting columns of A plus a filter on B adds B's table. Aliases
                // unknown to the data set are ignored.
                Set<String> remainingAliases = new HashSet<String>(aliasesFromTexts);
                remainingAliases.removeAll(aliasesFromSourceDataStores);

                for (String alias : remainingAliases)
                {
                    if (aliasesToSourceDataStores.get(alias) != null)
                        sourceTables.add((SnpSourceTab)sdkToSnpObjects.get(aliasesToSourceDataStores.get(alias)));
                }

                // The generator is created with the fail-safe translator and the repository
                // connections of the SnpPop. It is used here only to expand derived sub-selects.
                SnpGeneratorSQLCIT CIT = new SnpGeneratorSQLCIT(SnpsTranslatorLang.getFailSafeInteractor(),
                                                                 pop.getSecurityToken(), pop.getRepositoryConnection(), pop.getSecurityConnection(), pOdiInstance.getMasterRepository().isLegacyIdCompatibleMode());
           Iterator<SnpSourceTab> sourceTableIterator = sourceTables.iterator();
while (sourceTableIterator.hasNext())
{
SnpSourceTab snpSourceTab = sourceTableIterator.next();
// A source table flagged "1" for sub-select gets its SQL from its sub-interface, loaded by id. The
// inline template emits, for each of the sub-interface's data sets, its set operator and a select
// with columns, FROM, joins, filters, grouping and having, all wrapped in parentheses.
if ("1".equals(snpSourceTab.getIndSubAsDrvd()))
{
SnpPop theSubPop = (SnpPop)SnpPop.getObjectByIdent(new SnpsParam[] { new SnpsParam(snpSourceTab.getIPopSub(), Types.NUMERIC) }, snpSourceTab.getRepositoryConnection(), snpSourceTab.getSecurityConnection(),
        snpSourceTab.getSecurityToken());

if (theSubPop != null)
{
snpSourceTab.setDerivedSubSelect(CIT.mainGenPopInternal(context, theSubPop, "(<%for (int i=0; i < odiRef.getDataSetCount(); i++){%>\n<%=odiRef.getDataSet(i, \"Operator\")%>\nselect \t<%=snpRef.getPop(\"DISTINCT_ROWS\")%>\n\t<%=snpRef.getColList(i, \"\",       \"[EXPRESSION] [ALIAS_SEP] [COL_NAME]\", \",\t\", \"\", \"\")%>\nfrom\t<%=snpRef.getFrom(i)%>\nwhere\t(1=1)\n<%=snpRef.getJoin(i)%>\n<%=snpRef.getFilter(i)%>\n<%=snpRef.getGrpBy(i)%>\n<%=snpRef.getHaving(i)%>\n<%}%>)"));
}
}
}
                // buildSqlClauses fills result with the FROM, WHERE, JOIN and JRNFILTER texts,
                // told whether journalizing applies. A false return throws
                // ORDERED_JOINS_INCORRECT.
                if (!SnpGeneratorSQLCIT.buildSqlClauses(pop, clauses, sourceTables,
                                                   new ArrayList(),
                                                   new ArrayList(),
                                                   theTechno,
                                                   journalizationFilter != null,result,errorClauses))
                    throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("ORDERED_JOINS_INCORRECT"));

                // Unicode escapes in the generated texts are undone. WHERE, JOIN and JRNFILTER
                // also go through replaceNVL before their lengths are tested below; FROM does not.
                String from = SnpsStringTools.unescapeUnicode(result.get("FROM"));
                String where =
                    SnpsStringTools.unescapeUnicode(SnpsStringTools.replaceNVL(result.get("WHERE")));
                String join = SnpsStringTools.unescapeUnicode(SnpsStringTools.replaceNVL(result.get("JOIN")));
                String jrnFilter =
                    SnpsStringTools.unescapeUnicode(SnpsStringTools.replaceNVL(result.get("JRNFILTER")));

                // The journalizing filter is ANDed with the generated WHERE. For example, where
                // "a=1" and filter "J" give "(a=1) AND (J)", while an empty where gives just "J".
                if (jrnFilter.length() > 0)
                {
                    if (where.length() > 0)
                        where = "(" + where + ") AND (" + jrnFilter + ")";
                    else
                        where = jrnFilter;
                }

                // These three connectors are chosen from which parts are non-empty. " where " is
                // dropped when all three parts are empty. " and " joins WHERE to JOIN when both
                // are present, and joins either of them to the caller's condition. Otherwise they
                // stay a single space.
                String additionnel = " where ";
                String additionnel2 = " ";
                String additionnel3 = " ";

                if (pAdditionnalWhere == null)
                    pAdditionnalWhere = "";

                if (pAdditionnalWhere.length() > 0)
                    pAdditionnalWhere = "(" + pAdditionnalWhere + ")";

                if (where.length() > 0)
                    where = "(" + where + ")";

                if (join.length() > 0)
                    join = "(" + join + ")";

                // For example, where "(w)", no join and caller condition "(x)" produce " where (w)
                // and (x)". A join alone produces " where  (j)".
                if (where.length() == 0 && join.length() == 0 &&
                    pAdditionnalWhere.length() == 0)
                {
                    additionnel = "";
                }
                if (where.length() > 0 && join.length() > 0)
                {
                    additionnel2 = " and ";
                }
                if ((where.length() > 0 || join.length() > 0) &&
                    pAdditionnalWhere.length() > 0)
                {
                    additionnel3 = " and ";
                }

                query =
"select " + pSelect + " from " + from + additionnel + where + additionnel2 + join +
additionnel3 + pAdditionnalWhere + pGroupOrder;
                // Variables are substituted with the values for contextCode, and the result is
                // then resolved in that same context.
                String withoutVariablesQuery = bindVariables(query, project, contextCode);
                query =
SnpGeneratorSQLCIT.getResolvedSqlOrder(contextCode, withoutVariablesQuery, "query", pop.getSecurityToken(),pop.getRepositoryConnection(),
                                                       pop.getSecurityConnection());
                }

                // Add jms and metadata if file/JMS
                if (theTechno.getIndFileParam().equals("1")) {
                    // Only for technologies whose file-parameter flag is "1": the loop below looks
                    // for the single SnpTable that describes the file the query reads.
                    SnpTable table = null;
                    if (pElements.size() > 0) {
                        SourceDataStore sourceTable =
                            null;
                        // Source and target columns are replaced by their tables before the checks
                        // below. A mapping that references aliased columns takes the data set's
                        // source datastores, and more than one distinct datastore there throws
                        // JOINED_FILE_DATASTORES.
                        Iterator<IInterfaceSubComponent> it = pElements.iterator();
                        while (it.hasNext()) {
                            Object element = it.next();
                            if (element instanceof SourceColumn) {
                                element = ((SourceColumn)element).getTable();
                            }
                            if (element instanceof TargetColumn) {
                                element = ((TargetColumn)element).getTable();
                            }
                            if (element instanceof TargetMapping) {
                                Expression nonPersistedSql = ((TargetMapping)element).getNonPersistedSql();
                                if (nonPersistedSql != null) {
                                    CrossRef[] xrefs = nonPersistedSql.getCrossRefs();
                                    if (xrefs != null) {
                                        for (int i = 0; i < xrefs.length; i++) {
                                            if (xrefs[i] instanceof AliasedColumnCrossRef)

                                            {
                                                AliasedColumnCrossRef xref =
                                                    (AliasedColumnCrossRef)xrefs[i];
                                                for (SourceDataStore dataStore:
                                                    ((TargetMapping)element).getParentDataSet().getSourceDataStores()) {
                                                    if (sourceTable == null) {
                                                        sourceTable = dataStore;

                                                        if (sourceTable.getUnderlyingOdiDataStore() != null) {
                                                            // The file table is found under the underlying
                                                            // datastore key that fillSnpObjectCache registered
                                                            // for each source datastore.
                                                            table = (SnpTable)sdkToSnpObjects.get(sourceTable.getUnderlyingOdiDataStore());

                                                        }

                                                    } else {
                                                        if (!sourceTable.equals(dataStore))
                                                            throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("JOINED_FILE_DATASTORES"));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Filters stand for their attached datastore, while joins are not
                            // considered. Every datastore reached this way must be the same one,
                            // or MULTIPLE_FILE_DATSTORES is thrown.
                            if ((element instanceof SourceDataStore) ||
                                (element instanceof Filter)) {
                                SourceDataStore tempTable;
                                if (element instanceof Filter) {
                                    Filter filter = (Filter)element;
                                    tempTable =
                                            filter.getAttachedDataStore();
                                } else
                                    tempTable = (SourceDataStore)element;



                                if (sourceTable == null) {
                                    sourceTable = tempTable;

                                    if (sourceTable.getUnderlyingOdiDataStore() != null) {
                                        table = (SnpTable)sdkToSnpObjects.get(sourceTable.getUnderlyingOdiDataStore());

                                    }

                                } else {
                                    if (!sourceTable.equals(tempTable))
                                        throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("MULTIPLE_FILE_DATSTORES"));
                                }
                            }

                            // The target is used only when no source table was found. Its cache
                            // key is the target datastore itself, which is how fillSnpObjectCache
                            // stores it.
                            if (element instanceof OdiInterface.TargetDataStore) {
                                if ((table == null)) {
                                    OdiInterface.TargetDataStore targetDataStore = (OdiInterface.TargetDataStore)element;
                                    if (targetDataStore.getUnderlyingOdiDataStore() != null){
                                        table = (SnpTable)sdkToSnpObjects.get(targetDataStore);

                                    }

                                }
                            }
                        }
                    }
                    // Without a file table the query is left as is. The source branch has no
                    // context object yet, so one is looked up from contextCode.
                    if (table != null) {
                        if (context == null) {
                            context =
                                    SnpContext.getContextByCode(contextCode, table.getSecurityConnection(),
                                                                table.getSecurityConnection(), table.getSecurityToken());
                        }

                        Map<String, Object> rez = new LinkedHashMap<String, Object>();
                        // On success the interpreted request replaces the query and its JMS flag
                        // is kept. A false return, for example when the JMS callback declines,
                        // leaves the query and the flag unchanged.
                        if (completeRequestForFileAndJMS(query, table, null,
                                                         table.getLschemaName(), context, connect,
                                                         theTechno, rez,
                                                         overwriteSelect, true, pJMSCallBack)) {
                            query = (String)rez.get("REQUEST");
                            isJMS = (Boolean)rez.get("ISJMSUPDATE");
                        }
                        
                    }

                }
                // A connection is created for the data server's SnpConnect, and its DataSource is
                // returned with the query and the JMS flag.
                DataSource ds = new DwgConnectConnectionCreatorImpl(pOdiInstance).createDwgConnectConnection(connect).getDataSource();
                return new DataAccessInfo(ds, query, isJMS);
                }
                catch (Exception e)
                {
                  throw new OdiRuntimeException(e);
                }
            }


        });

    }

  /**
   * Adds to the set the aliases of the text holder's attached source datastores and the alias of
   * every aliased column cross-reference in its in-memory SQL expression. Null arrays, a null
   * expression and null aliases add nothing.
   */
  private void addSourceDataStoresFromTextHolder(IExecutableTextHolder pExecutableTextHolderFor,
                                                    Set<String> pAliasesFromTexts) {
    SourceDataStore[] tables = pExecutableTextHolderFor.getAttachedSourceDataStores();
    if (tables != null) {
      for (int i = 0; i < tables.length; i++)
          pAliasesFromTexts.add(tables[i].getAlias());
    }
    Expression expression = pExecutableTextHolderFor.getSqlExpressionInMemory();
    if (expression != null) {
      CrossRef[] xrefs = expression.getCrossRefs();


      if (xrefs != null) {
          for (int i = 0; i < xrefs.length; i++) {
              if (xrefs[i] instanceof AliasedColumnCrossRef)

              {
                  AliasedColumnCrossRef xref =
                      (AliasedColumnCrossRef)xrefs[i];
                  if (xref.getAlias() != null)
                      pAliasesFromTexts.add(xref.getAlias());
              }
          }
      }
    }

  }

  /**
   * Builds repository objects for the data set's source datastores (with their underlying
   * datastore or interface), joins, filters and the interface target, and stores each under its
   * SDK object. Source datastores come first because setLink reads them back when the joins and
   * filters are linked.
   */
  private void fillSnpObjectCache(Map<Object, DwgObject> sdkToSnpObjects,
                                                       DataSet dataSet,
                                                       DwgConnectConnection pMasterRepository,
                                                      DwgConnectConnection pWorkRepository,
                                                      DwgSecurityManager pSecurityToken) {
    OdiInterface anInterface = dataSet.getInterface();
    for (SourceDataStore sourceDataStore: dataSet.getSourceDataStores()) {
        sdkToSnpObjects.put(sourceDataStore,
                            BridgeHelper.createSnpSourceTabFromSourceDataStore(sourceDataStore,
                                                                               pMasterRepository,
                                                                               pWorkRepository,
                                                                               pSecurityToken));
        // The underlying datastore is cached under its own key; the file/JMS step later uses that
        // key to find the file table.
        if (sourceDataStore.getUnderlyingOdiDataStore() != null) {
            sdkToSnpObjects.put(sourceDataStore.getUnderlyingOdiDataStore(),
                                BridgeHelper.getSnpTableFromOdiDataStore(sourceDataStore.getUnderlyingOdiDataStore(),
                                                      pMasterRepository,
                                                      pWorkRepository,
                                                      pSecurityToken));
        }
        // A source datastore backed by another interface is cached with that interface's SnpPop
        // under the interface object.
        if (sourceDataStore.getUnderlyingOdiInterface() != null)
            sdkToSnpObjects.put(sourceDataStore.getUnderlyingOdiInterface(),
                                BridgeHelper.getSnpPopFromOdiInterface(sourceDataStore.getUnderlyingOdiInterface(),
                                                      pMasterRepository,
                                                      pWorkRepository,
                                                      pSecurityToken));

    }
    for (Join join : dataSet.getJoins()) {
        SnpPopClause snpPopClause =
            BridgeHelper.createSnpPopClauseFromGenericClause(join,
                                                             pMasterRepository,
                                                             pWorkRepository,
                                                             pSecurityToken);
        sdkToSnpObjects.put(join, snpPopClause);

        // Each join is linked to the cached source tables of both of its datastores, so clause
        // generation can see which tables it connects.
        setLink(snpPopClause.getLinkPopClauseSourceTab1(),
                join.getAttachedDataStore1(),
                sdkToSnpObjects);
        setLink(snpPopClause.getLinkPopClauseSourceTab2(),
                join.getAttachedDataStore2(),
                sdkToSnpObjects);

    }

    for (Filter filter : dataSet.getFilters()) {
        SnpPopClause snpPopClause =
            BridgeHelper.createSnpPopClauseFromGenericClause(filter,
                                                             pMasterRepository,
                                                             pWorkRepository,
                                                             pSecurityToken);
        sdkToSnpObjects.put(filter, snpPopClause);
        // A filter has one attached datastore and so fills only the first source-table link.
        setLink(snpPopClause.getLinkPopClauseSourceTab1(),
                filter.getAttachedDataStore(),
                sdkToSnpObjects);

    }

    OdiInterface.TargetDataStore targetDataStore = anInterface.getTargetDataStore();
    // A target with an underlying datastore uses that datastore's repository table, stored under
    // the target datastore key rather than the underlying one.
    if (targetDataStore.getUnderlyingOdiDataStore() != null) {
        sdkToSnpObjects.put(targetDataStore,
                            BridgeHelper.getSnpTableFromOdiDataStore(targetDataStore.getUnderlyingOdiDataStore(),
                                                  pMasterRepository,
                                                  pWorkRepository,
                                                  pSecurityToken));
    } else {
        // Otherwise a table is built in memory from the target's name. Its model holds the staging
        // area's logical schema name, or null when there is none.
        SnpTable table = new SnpTable(pSecurityToken);
        table.setRepositoryConnection(pWorkRepository);
        table.setSecurityConnection(pMasterRepository);
        table.setTableName(targetDataStore.getName());
        table.setResName(targetDataStore.getName());

        Vector<SnpModel> modelList = new Vector<SnpModel>();
        SnpModel model = new SnpModel(pSecurityToken);
        model.setRepositoryConnection(pWorkRepository);
        model.setSecurityConnection(pMasterRepository);

        OdiLogicalSchema logicalSchema = anInterface.getStagingArea().getLogicalSchema();
        if (logicalSchema != null) {
            model.setLschemaName(logicalSchema.getName());
        } else {
            model.setLschemaName(null);
        }
        modelList.add(model);

        table.getLinkTableModel().setInstanceLst(modelList);
        Vector<SnpCol> colList = new Vector<SnpCol>();

        List<TargetColumn> columns = new ArrayList<TargetColumn>(targetDataStore.getColumns());
        // Columns are sorted by position before conversion, so the in-memory column list keeps the
        // target's column order and positions.
        Collections.sort(columns, new OdiInterface.ColumnSorterPosition());
        for (TargetColumn targetColumn :
             columns) {
            SnpCol col = new SnpCol(pSecurityToken);
            col.setRepositoryConnection(pWorkRepository);
            col.setSecurityConnection(pMasterRepository);
            col.setColName(targetColumn.getName());
            col.setSourceDt(targetColumn.getDataType().getCode());
            col.setPos(new DbInt(targetColumn.getPosition().longValue()));
            colList.add(col);
        }
        table.getLinkTableCol().setInstanceLst(colList);
        sdkToSnpObjects.put(targetDataStore, table);
    }
  }

  /**
   * Replaces the link's instance list, with instance retrieval turned off, by the cached object
   * for pSDKObject, or by an empty list when pSDKObject is null. An SDK object missing from the
   * map puts a null entry in the list.
   */
  private void setLink(DwgLink pLink,
                       Object pSDKObject,
                       Map<Object, DwgObject> pSdkToSnpObjects) {
      pLink.setInstanceRetrieve(false);
      Vector<DwgObject> instances = new Vector<DwgObject>();
      if (pSDKObject != null) {
          instances.add(pSdkToSnpObjects.get(pSDKObject));
      }
      pLink.setInstanceLst(instances);
  }

  /**
   * The first call, with a null current value, accepts any interface. Later calls compare by
   * reference and throw ELEMENTS_DIFFERENT_INTERFACES on any other instance. The result equals the
   * current one whenever no exception is thrown.
   */
  private OdiInterface checkInterface(OdiInterface pInterface, OdiInterface pInterface2)
  {
      if ((pInterface != null) && (pInterface2 != pInterface))
          throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("ELEMENTS_DIFFERENT_INTERFACES"));
      return pInterface2;
  }


  /**
   * Same rule as checkInterface for data sets: references are compared, a mismatch throws
   * ELEMENTS_DIFFERENT_DATASETS, and a null current value accepts anything.
   */
  private DataSet checkDataSet(DataSet pDataSet, DataSet pDataSet2)
  {
      if ((pDataSet != null) && (pDataSet != pDataSet2))
          throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("ELEMENTS_DIFFERENT_DATASETS"));
      return pDataSet2;
  }

    /**
     * Returns false for a null results map or when the JMS callback declines. Otherwise it puts
     * the interpreted request under REQUEST and the JMS flag under ISJMSUPDATE, and returns true.
     * pColName is not read.
     */
    public static boolean completeRequestForFileAndJMS(String pRequest,
                                                       SnpTable pTable,
                                                       String pColName,
                                                       String pLSchemaName,
                                                       SnpContext pContext,
                                                       SnpConnect pConnect,
                                                       SnpTechno pTechno,
                                                       Map<String, Object> pResults,
                                                       boolean pCheckPurpose,
                                                       boolean pEscapeColon,
                                                       IJMSCallBack pJMSCallBack) throws SecurityAccessException,
                                                                          SQLException,
                                                                          SnpsSimpleMessageException,
                                                                          Exception {
        if (pResults == null)
            return false;
        final String INSTANCE_DATA = "DATA";
        boolean isJMSUpdate = false;

        // The reference object is given the same context, logical schema and technology as both
        // current and destination, so the tags are evaluated against the queried data server.
        SnpReferenceInterne snpRef =
                new SnpReferenceInterne(0, pContext.getRepositoryConnection(), pContext.getSecurityConnection(),
                                        pContext.getSecurityToken());
        snpRef.setLegacyIdCompatible(pContext.getOdiInstance().getMasterRepository().isLegacyIdCompatibleMode());
        snpRef.setDestConnect(pConnect);
        snpRef.setCurrentContextCode(pContext.getContextCode());
        snpRef.setDestContextCode(pContext.getContextCode());
        snpRef.setLSchemaName(pLSchemaName);
        snpRef.setDestLSchemaName(pLSchemaName);
        snpRef.setCurrentTechno(pTechno);
        snpRef.setDestTechno(pTechno);


        // The interpreter instance is registered under the name "DATA" and removed once both
        // transformations are done.
        SnpCodeInterpretor dataCodeInterpretor =
            SnpCodeInterpretor.getInstance(INSTANCE_DATA, snpRef,
                                           SnpCodeInterpretor.ClasspathSource.TGT_DATASERVER);
        dataCodeInterpretor.setTagDebut("<%");
        dataCodeInterpretor.setTagFin("%>");

        String request = pRequest;
        // For file technologies, the table's driver metadata is appended unless the request
        // already contains "METADATA". When pCheckPurpose is false, a newline is added before it.
        if ("1".equals(pTechno.getIndFileParam())) {
            if (request.indexOf("METADATA") == -1) {
                if (!pCheckPurpose)
                request += "\n";
                request += pTable.getMetadataForSnpsJDBCDrivers();
            }

            // A JMS parameter block is appended only for execution channels "Q" or "T" (any case)
            // and when no JMS_START_KEY is already present. The callback sees the request before
            // the block and supplies the timeout, message count, durability, client id and
            // selector values.
            if (request.indexOf("JMS_START_KEY") == -1 &&
                (pTechno.getExeChanel().equalsIgnoreCase("Q") ||
                 pTechno.getExeChanel().equalsIgnoreCase("T"))) {
                IJMSCallBack.CallBackResult callBackResult = pJMSCallBack.processRequest(request);
                if (!callBackResult.isFillJMS())
                    return false;
                request +=
                        "\n/*$$JMS_START_KEY\nJMSDELIVERYMODE=2 ,\nJMSTYPE= ,\nJMSEXPIRATION = 1800000,\nJMSPRIORITY=4," +
                        "\nMESSAGETIMEOUT=" + callBackResult.getMessageTimeOut() + "," +
                        "\nMESSAGEMAXNUMBER=" + callBackResult.getMessageMaxNumber() +
                        ",\nNEXTMESSAGETIMEOUT=" +
                        callBackResult.getNextMessageTimeOut() + "," +
                        "\nDURABLE=" + callBackResult.getDurable() + "," +
                        "\nCLIENTID=" +
                        callBackResult.getClientID() + "," +
                        "\nMESSAGESELECTOR=" +
                        callBackResult.getMessageSelector() + "\n" +
                        "$$JMS_END_KEY*/\n";
                isJMSUpdate = true;
            }
        }
        // Escaped colons ("\:") become plain colons before interpretation.
        if (pEscapeColon) {
            SnpsSortedVector<SnpsStringPair> sortedVector = new SnpsSortedVector<SnpsStringPair>(new SnpsStringPairComparator());
            sortedVector.add(new SnpsStringPair("\\:", ":"));
            request = SnpsStringTools.replace(sortedVector, request);
        }

        // The request is interpreted twice: first the "<%" tags, then the "<?" tags, with
        // interpretation location set to 1 for that second pass.
        request = dataCodeInterpretor.transform(request, "DataStore data explorer");
        dataCodeInterpretor.setTagDebut("<?");
        dataCodeInterpretor.setTagFin("?>");
        snpRef.setInterpretationLocation(1);
        request = dataCodeInterpretor.transform(request, "DataStore data explorer");
        SnpCodeInterpretor.removeInstance(INSTANCE_DATA);
        pResults.put("REQUEST", request);
        pResults.put("ISJMSUPDATE", new Boolean(isJMSUpdate));

        return true;
    }

    /**
     * Loads all global variables (VAR_TYPE "G") and the project's own variables (VAR_TYPE "P" with
     * its I_PROJECT). It replaces both "#NAME" and "#GLOBAL.NAME" with each variable's current
     * value for pContextCode; for example, V with value 10 turns "x=#V" into "x=10".
     */
    public static String bindVariables(String query,
                                       SnpProject pProject, String pContextCode) throws Exception {
        // import variables
        Collection<SnpVar> allVar = new ArrayList<SnpVar>();
        SnpsSortedVector<SnpsStringPair> sortedVector =
            new SnpsSortedVector<SnpsStringPair>(new SnpsStringPairComparator());

        allVar.addAll(SnpVar.getObjectLst(new SnpsParam[] { new SnpsParam("G", Types.VARCHAR, "VAR_TYPE") },
                                          pProject.getRepositoryConnection(), pProject.getSecurityConnection(),
                                                            pProject.getSecurityToken(),
            "VAR_TYPE=:VAR_TYPE"));

        allVar.addAll(SnpVar.getObjectLst(new SnpsParam[] { new SnpsParam("P", Types.VARCHAR, "VAR_TYPE"),
                                          new SnpsParam(pProject.getIProject(), Types.NUMERIC, "I_PROJECT") },
                                          pProject.getRepositoryConnection(), pProject.getSecurityConnection(),
                                                                        pProject.getSecurityToken(), "VAR_TYPE=:VAR_TYPE AND I_PROJECT=:I_PROJECT"));

        for (SnpVar theVar : allVar) {
            sortedVector.add(new SnpsStringPair("#" + theVar.getVarName(),
                                                theVar.getCurrentStringValue(pContextCode)));
            sortedVector.add(new SnpsStringPair("#GLOBAL." + theVar.getVarName(),
                                                theVar.getCurrentStringValue(pContextCode)));
        }
        return SnpsStringTools.replace(sortedVector, query);
    }








    /**
     * Possibility of viewing the lines count.
     * @param pTechno the DS technology
     * @return <tt>true</tt> if it is possible
     */
    public static boolean canShowCounts(OdiTechnology pTechno)
        throws SecurityAccessException {
        // Counts are offered only for a known, non-file technology; a null technology returns
        // false.
        return (pTechno != null) && !pTechno.isFileTechnology();
    }

    /**
     * Helper method. Determines the connection from a set of components
     * 
     * @param components        set of dataset components
     * @return                  the common connections of the dataset components, if any
     * @exception               OdiConnectionNotFoundException Raised if no connection was found
     *                          InexistentMappingException Some columns are not properly mapped.
     */
    protected OdiPhysicalSchema connectionForData(Collection<IInterfaceSubComponent> components) throws OdiConnectionNotFoundException,
                                                                                                        InexistentMappingException,
                                                                                                        PhysicalSchemasConflictException {
        // Each component resolves to a physical schema, and getConnection throws as soon as one
        // differs from the previous one. Mappings and non-journalized clauses resolve through the
        // columns their expressions reference, and contribute nothing when they have no
        // expression.
        OdiPhysicalSchema physicalSchema = null;
        for (Iterator<IInterfaceSubComponent> it = components.iterator();
                 it.hasNext(); ) {
            IInterfaceSubComponent subComponent = it.next();
            if (subComponent instanceof SourceDataStore) {
                SourceDataStore sourceDataStore =
                    (SourceDataStore)subComponent;
                physicalSchema =
                        getConnection(physicalSchema, InteractiveInterfaceHelperWithActions.getSourceDataStorePhysicalSchema(sourceDataStore));
            } else if (subComponent instanceof ISourceColumn) {
                ISourceColumn sourceColumn = (ISourceColumn)subComponent;
                physicalSchema = addSourceColumn(physicalSchema, sourceColumn);
            } else if (subComponent instanceof TargetMapping) {
                TargetMapping targetMapping =
                    (TargetMapping)subComponent;
                Expression nonPersistedSql =
                    targetMapping.getNonPersistedSql();
                if (nonPersistedSql != null) {
                    physicalSchema =
                            addReferencedColumns(physicalSchema, nonPersistedSql,
                                                 targetMapping.getParentDataSet());
                }

            } else if (subComponent instanceof TargetColumn) {
                TargetColumn target =
                    (TargetColumn)subComponent;
                physicalSchema = getConnection(physicalSchema,
                                               InteractiveInterfaceHelperWithActions.getTargetDataStorePhysicalSchema(target.getTable().getOdiInterface()));
            } else if (subComponent instanceof GenericClause) {
                // A journalized filter resolves through its attached datastore instead of its
                // expression.
                if ((subComponent instanceof Filter) && (Filter.FilterType.JOURNALIZED_FILTER.equals(((Filter)subComponent).getFilterType()))) {
                    SourceDataStore sourceDataStore = ((Filter)subComponent).getAttachedDataStore();
                    physicalSchema =
                            getConnection(physicalSchema, InteractiveInterfaceHelperWithActions.getSourceDataStorePhysicalSchema(sourceDataStore));

                } else {
                    GenericClause clause =
                        (GenericClause)subComponent;
                    Expression expression =
                        clause.getNonPersistedSql();
                    if (expression != null) {
                        physicalSchema =
                                addReferencedColumns(physicalSchema, expression, clause.getDataSet());
                    }
                }
            } else if (subComponent instanceof OdiInterface.TargetDataStore) {
                OdiInterface.TargetDataStore targetDataStore =
                    (OdiInterface.TargetDataStore)subComponent;
                physicalSchema =
                        getConnection(physicalSchema, InteractiveInterfaceHelperWithActions.getTargetDataStorePhysicalSchema(targetDataStore.getOdiInterface()));
            } else if (subComponent instanceof SourceSet)
            {
            SourceSet sourceSet = (SourceSet)subComponent;
            // A source set uses the physical schema of its first source datastore only.
            physicalSchema = getConnection(physicalSchema, InteractiveInterfaceHelperWithActions.getSourceDataStorePhysicalSchema(sourceSet.getSourceDataStores().iterator().next()));            }
            else
                throw new InterfaceIllegalArgumentException(new InterfaceExceptionMsgHandle("UNSUPPORTED_COMP0NENT"),
                                                            subComponent.getClass().getName());
        }
        // Components that contributed no schema, such as expressions with no column references,
        // end here as OdiConnectionNotFoundException.
        if (physicalSchema == null) {
            throw new OdiConnectionNotFoundException();
        }
        return physicalSchema;
    }

    /**
     * Helper method. Adds referenced columns to the connections
     *
     * @param pPhysicalSchema        Current physical schema.
     * @param nonPersistedSql        xref expression
     * @param pDataSet               the dataset
     */
    private OdiPhysicalSchema addReferencedColumns(OdiPhysicalSchema pPhysicalSchema, Expression nonPersistedSql,
                                                   DataSet pDataSet)
        throws PhysicalSchemasConflictException,
               InexistentMappingException {
        // For each aliased column cross-reference, the data set's source datastore with that alias
        // is found and the column is looked up by name. A missing column throws, while an alias
        // not in the data set is skipped.
        if (nonPersistedSql == null)
            return pPhysicalSchema;
        CrossRef[] xrefs = nonPersistedSql.getCrossRefs();
        if (xrefs != null) {
            for (int i = 0; i < xrefs.length; i++) {
                if (xrefs[i] instanceof AliasedColumnCrossRef) {
                    AliasedColumnCrossRef xref =
                        (AliasedColumnCrossRef)xrefs[i];
                    for (SourceDataStore dataStore: pDataSet.getSourceDataStores()) {
                        if (dataStore.getAlias().equals(xref.getAlias())) {
                            SourceDataStore sourceDataStore = dataStore;
                            ISourceColumn sourceColumn =
                                sourceDataStore.getColumn(xref.getReferencedObject().getName());
                            if (sourceColumn == null)
                                throw new InterfaceIllegalStateException(new InterfaceExceptionMsgHandle("ADD_REFERENCED_COLUMNS_COL_NOTFOUND"),
                                                                         xref.getReferencedObject().getName(),
                                                                         dataStore.getAlias());
                            pPhysicalSchema =
                                    addSourceColumn(pPhysicalSchema, sourceColumn);
                            break;
                        }
                    }
                }
            }
        }
        return pPhysicalSchema;
    }

    private OdiPhysicalSchema addSourceColumn(OdiPhysicalSchema physicalSchema,
                                     ISourceColumn sourceColumn) throws PhysicalSchemasConflictException,
                                                                                                            InexistentMappingException {
        return getConnection(physicalSchema, InteractiveInterfaceHelperWithActions.getSourceDataStorePhysicalSchema(sourceColumn.getTable()));
    }

    /**
     * Keeps one schema across calls: a null previous value accepts the new one, and a different
     * new value throws. For example, S1 then S1 gives S1, while S1 then S2 throws
     * PhysicalSchemasConflictException.
     */
    private OdiPhysicalSchema getConnection(OdiPhysicalSchema pOldPhysicalSchema, OdiPhysicalSchema pNewPhysicalSchema)
        throws PhysicalSchemasConflictException {
        if ((pOldPhysicalSchema != null) && !pOldPhysicalSchema.equals(pNewPhysicalSchema))
          throw new PhysicalSchemasConflictException();
        return pNewPhysicalSchema;
    }



    public DataAccessInfo createDataAccessInfo(OdiInstance pOdiInstance, IInterfaceSubComponent[] pInterfaceSubComponents, IJMSCallBack pJMSCallBack, boolean pCheckValidityOnly,
                                               boolean pCountLines) throws PhysicalSchemasConflictException,
                                                                           InexistentMappingException,
                                                                           OdiConnectionNotFoundException, SQLException, ClassNotFoundException {
        // An empty or null array fails here. The array is copied into an ArrayList because
        // prepareSQLStatement may add a journalized filter, and the list from Arrays.asList cannot
        // grow.
        Assert.notEmpty(pInterfaceSubComponents);
        // A validity-only check adds the condition "1=2", which is never true in SQL, so the query
        // runs but returns no rows; no group/order text is passed.
        return prepareSQLStatement(new ArrayList<IInterfaceSubComponent>(Arrays.asList(pInterfaceSubComponents)), pCountLines, pCheckValidityOnly ? "1=2" : null, null, pOdiInstance, pJMSCallBack);
    }
}
