/*
 * Runs mappings, interfaces, packages, procedures and variables end to end on in-memory HSQLDB,
 * and checks parts of the SQL generator and of collection helpers in memory. runMapping is the
 * shared path: on fresh databases and a fresh repository it runs a fixed series of tx
 * transactions, each a Work whose return value tx passes back, then starts scenario M_CUST version
 * 001 and returns what the test's check query selects. The lookup helpers take the first object a
 * finder lists and rely on the names runMapping fixes (DATA, SRC, MAPPROJ, M_CUST).
 */
package oracle.odi.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.torrorix.repository.manager.upgrade.InterfaceToMapping;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.reverse.ReverseService;
import oracle.odi.domain.adapter.project.IKnowledgeModule.ProcessingType;
import com.torrorix.jdbc.driver.file.FileDriver;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.component.Aggregate11gComponent;
import oracle.odi.domain.mapping.component.AggregateComponent;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.ExpressionComponent;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.component.SetComponent;
import oracle.odi.domain.mapping.component.SorterComponent;
import oracle.odi.domain.mapping.component.SubqueryFilterComponent;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.odireference.OdiRefUtils;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.StepMapping;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.interfaces.basic.MappingDefinition;
import oracle.odi.interfaces.basic.NoSourceSetException;
import oracle.odi.interfaces.basic.support.BasicInterfaceCreationHelperWithActionsHelper;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actionlistener.ActionListenerAbstract;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddFilter;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddSourceDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnStagingAreaSetIndicator;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetAttachedDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetLocation;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKM;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetTargetDataStore;
import oracle.odi.interfaces.interactive.support.aliascomputers.AliasComputerDoubleChecker;
import oracle.odi.interfaces.interactive.support.clauseimporters.ClauseImporterLazy;
import oracle.odi.interfaces.interactive.support.km.optionretainer.KMOptionRetainerLazy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerColumnName;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;
import oracle.odi.interfaces.interactive.support.mapping.matchpolicy.MappingMatchPolicyLazy;
import oracle.odi.interfaces.interactive.support.mapping.persistencepolicy.MappingPersistencePolicyDefault;
import oracle.odi.interfaces.interactive.support.sourceset.computers.SourceSetComputerRetainer;
import oracle.odi.interfaces.interactive.support.sourceset.creators.SourceSetCreatorNew;
import oracle.odi.interfaces.interactive.support.sourceset.nameprovider.SourceSetNameProviderBasicIncrement;
import oracle.odi.interfaces.interactive.support.targetkeychoosers.TargetKeyChooserLazy;
import oracle.odi.interfaces.interactive.support.undo.InterfaceUndoListenerBasic;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Column;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.JoinTable;
import oracle.odi.mapping.generation.SqlDeleteStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.SqlUpdateStatement;
import oracle.odi.mapping.generation.StringConstant;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;
import oracle.odi.mapping.generation.TableQueryReference;
import oracle.odi.mapping.generation.TableReference;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.ExecutionInfo.SessionStatus;
import oracle.odi.setup.RepositoryUpgradeReport;
import oracle.odi.setup.TestRepositories;
import oracle.odi.util.collections.HashHelperIdentityHashCode;
import oracle.odi.util.collections.SetWithObjectWrappers;

import org.junit.Test;

/**
 * Mappings on an HSQLDB data server, their scenarios generated through the scenario generator (which
 * hands them to the mapping generator, with the seeded component KMs) and run on the embedded agent:
 * a filter, and a join of two sources with an expression, load the target with the project's own
 * single-connect insert IKM. A variable's own scenario refreshes it from its query. Interfaces (facades
 * over mappings) built through the interactive helper run the same way, and so do those stored as
 * interfaces (redirect mode off) once an upgrade has converted them into mappings.
 */
public class MappingScenarioTest {

    /**
     * A unit of work run inside one transaction by tx; whatever it returns, such as a model id or
     * generated scenarios, is what tx returns, and a checked exception it throws leaves tx as a
     * RuntimeException.
     */
    interface Work {
        Object run(IOdiEntityManager pEm) throws Exception;
    }

    /**
     * Builds an interface instead of a mapping; unlike Work it also gets the instance, which the
     * interactive helpers need, and returns nothing, so runMapping wraps it in a Work that returns
     * null.
     */
    interface InterfaceWork {
        void run(OdiInstance pInstance, IOdiEntityManager pEm) throws Exception;
    }

    /** An interface built through the helper, auto-mapped and filtered, is stored as a mapping whose scenario runs. */
    @Test
    public void interfaceBuiltThroughTheHelperLoadsTheFilteredRows() throws Exception {
        // buildInterface with auto-mapping by column name, run as the build step of runMapping's
        // filter case; ids 2 and 3 are the SRC_CUST rows with AMOUNT over 10 (50 and 500, not 5).
        List<Integer> ids = runMapping("itfhelper", new InterfaceWork() {
            public void run(OdiInstance pInstance, IOdiEntityManager pEm) throws Exception {
                buildInterface(pInstance, pEm, true);
            }
        }, false);
        assertEquals(java.util.Arrays.asList(2, 3), ids);
    }

    /** Without auto-mapping, the expressions set on the interface's target mappings enable their columns, which are loaded. */
    @Test
    public void interfaceMappedThroughItsTargetMappingsLoadsTheFilteredRows() throws Exception {
        // The expected ids are those of the auto-mapped case, so the explicit expressions must
        // produce the same load.
        List<Integer> ids = runMapping("itfmapped", new InterfaceWork() {
            public void run(OdiInstance pInstance, IOdiEntityManager pEm) throws Exception {
                buildInterface(pInstance, pEm, false);
            }
        }, false);
        assertEquals(java.util.Arrays.asList(2, 3), ids);
    }

    /** An LKM set on an interface whose sources are mapped in no schema of its context finds no source set. */
    @Test
    public void lkmOnAnInterfaceWithUnmappedSourcesFindsNoSourceSet() throws Exception {
        List<Integer> ids = runMapping("itfnoset", new InterfaceWork() {
            public void run(OdiInstance pInstance, IOdiEntityManager pEm) throws Exception {
                // The redirect mode is static on OdiInterface, so it is switched off only inside
                // this try and set back to true in finally; the buildInterface call after it, and
                // later tests, run with it on.
                OdiInterface.setRedirectMode(false);
                try {
                    BasicInterfaceCreationHelperWithActionsHelper helper = new BasicInterfaceCreationHelperWithActionsHelper(pInstance, pEm,
                            new OdiFolder(new OdiProject("No Set", "NOSET"), "NOSETFOLDER"), "I_NOSET", new OdiContext("NOMAP", "NOMAP"));
                    helper.setTargetDataStore(datastore(pEm, "TGT_CUST"), new java.util.HashSet<MappingDefinition>());
                    helper.setSourceDataStore(datastore(pEm, "SRC_CUST"));
                    helper.setLKM(new OdiLKM(null, "LKM HSQL"));
                    // Reaching this line means setLKM returned, which counts as a failure; the
                    // expected outcome is NoSourceSetException, caught below and ignored.
                    fail("the LKM was set without a source set");
                } catch (NoSourceSetException expected) {
                } finally {
                    OdiInterface.setRedirectMode(true);
                }
                // After the expected failure the ordinary interface is built in the same
                // transaction, so the run and its ids 2 and 3 show that the failed attempt left
                // the filter case working.
                buildInterface(pInstance, pEm, true);
            }
        }, false);
        assertEquals(java.util.Arrays.asList(2, 3), ids);
    }

    /** Undoing the move of a mapping away from source attaches its source datastore again. */
    @Test
    public void undoingAMoveFromSourceAttachesTheDatastoreAgain() throws Exception {
        List<Integer> ids = runMapping("itfundo", new InterfaceWork() {
            public void run(OdiInstance pInstance, IOdiEntityManager pEm) throws Exception {
                OdiInterface itf = buildInterface(pInstance, pEm, true);
                // buildInterface leaves one data set with one source datastore, SRC_CUST; both are
                // taken as the first of their collections.
                DataSet dataSet = itf.getDataSets().iterator().next();
                SourceDataStore source = dataSet.getSourceDataStores().iterator().next();
                InteractiveInterfaceHelperWithActions helper = new InteractiveInterfaceHelperWithActions(itf, pInstance, pEm);
                // An empty anonymous listener: performAction takes one, and nothing here reacts to
                // its events.
                ActionListenerAbstract listener = new ActionListenerAbstract() {
                };
                InterfaceUndoListenerBasic undo = new InterfaceUndoListenerBasic();
                // NAME is first moved to execute on SOURCE and attached to the source datastore,
                // both actions performed with undo as their undo listener.
                new InterfaceActionOnTargetMappingSetLocation("NAME", OdiInterface.ExecutionLocation.SOURCE, dataSet).performAction(listener, undo, helper);
                new InterfaceActionOnTargetMappingSetAttachedDataStore("NAME", dataSet, source).performAction(listener, undo, helper);
                // Clearing drops what the set-up recorded, so getReverseActions below holds only
                // what the move to WORK recorded.
                undo.clear();
                new InterfaceActionOnTargetMappingSetLocation("NAME", OdiInterface.ExecutionLocation.WORK, dataSet).performAction(listener, undo, helper);
                // Each reverse action runs with a new undo listener of its own, so replaying adds
                // nothing to the list being iterated; afterwards NAME must be attached to the same
                // SourceDataStore object as before the move.
                for (IInterfaceAction reverse : undo.getReverseActions()) {
                    reverse.performAction(listener, new InterfaceUndoListenerBasic(), helper);
                }
                assertSame(source, dataSet.getMapping("NAME").getAttachedSourceDataStore());
            }
        }, false);
        // The restored interface is then run as in the filter case, loading ids 2 and 3.
        assertEquals(java.util.Arrays.asList(2, 3), ids);
    }

    /**
     * An interface stored with the redirect mode off (in SNP_POP) is converted into a mapping by the
     * upgrade's conversion, which reports it through the upgrade callback; the mapping's scenario runs.
     */
    @Test
    public void storedInterfaceConvertedIntoAMappingLoadsTheFilteredRows() throws Exception {
        List<Integer> ids = runMapping("itfconvert", new InterfaceWork() {
            public void run(OdiInstance pInstance, IOdiEntityManager pEm) throws Exception {
                // With the redirect mode off the interface is stored as an interface, so the
                // scenario step in runMapping finds a mapping only after the conversion that
                // pConvert true asks for.
                OdiInterface.setRedirectMode(false);
                try {
                    buildInterface(pInstance, pEm, true);
                } finally {
                    OdiInterface.setRedirectMode(true);
                }
            }
        }, true);
        assertEquals(java.util.Arrays.asList(2, 3), ids);
    }

    @Test
    public void filterMappingLoadsTheFilteredRows() throws Exception {
        // pInPackage false and pTwoServers false: all three tables live in the one DATA database
        // and the mapping's own scenario is generated, with no change step.
        List<Integer> ids = runMapping("mapfilt", false, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                // SRC_CUST feeds FILT, which feeds TGT_CUST, so only the filter decides which rows
                // arrive: AMOUNT 50 and 500 pass, 5 does not, leaving ids 2 and 3.
                DatastoreComponent src = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                FilterComponent filter = new FilterComponent(mapping, "FILT", "SRC_CUST.AMOUNT > 10");
                DatastoreComponent tgt = target(mapping, pEm);
                src.connectTo(filter);
                filter.connectTo(tgt);
                // The target's attributes come from TGT_CUST's reversed columns ID, NAME and
                // AMOUNT, whose names match SRC_CUST's, so a prefix is all each expression needs.
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("SRC_CUST." + attribute.getName());
                }
                return null;
            }
        }, null, "select ID from TGT_CUST where NAME in ('b', 'c') order by ID");
        assertEquals(java.util.Arrays.asList(2, 3), ids);
    }

    @Test
    public void joinAndExpressionMappingLoadsTheComputedRows() throws Exception {
        List<Integer> ids = runMapping("mapjoin", false, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent cust = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                DatastoreComponent bonus = new DatastoreComponent(mapping, datastore(pEm, "SRC_BONUS"));
                // JN joins the two sources on ID, so only ids 1 and 3, the ones SRC_BONUS holds,
                // go on to the expression component.
                JoinComponent join = new JoinComponent(mapping, "JN");
                cust.connectTo(join);
                bonus.connectTo(join);
                join.setJoinConditionText("SRC_CUST.ID = SRC_BONUS.ID");
                ExpressionComponent expr = new ExpressionComponent(mapping, "EXPR");
                join.connectTo(expr);
                // EXPR adds TOTAL and LABEL: for id 1 they give 5 + 1 = 6 and 'a' || 'x' = 'ax',
                // for id 3 they give 500 + 3 = 503 and 'cz'.
                expr.addExpression("TOTAL", "SRC_CUST.AMOUNT + SRC_BONUS.BONUS", null, null, null);
                expr.addExpression("LABEL", "SRC_CUST.NAME || SRC_BONUS.TAG", null, null, null);
                DatastoreComponent tgt = target(mapping, pEm);
                expr.connectTo(tgt);
                // ID is read straight from SRC_CUST through the join, while NAME and AMOUNT read
                // EXPR's computed attributes; the check matches each row's full triple, not just
                // its id.
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("ID".equals(attribute.getName()) ? "SRC_CUST.ID"
                            : "NAME".equals(attribute.getName()) ? "EXPR.LABEL" : "EXPR.TOTAL");
                }
                return null;
            }
        }, null, "select ID from TGT_CUST where (ID = 1 and NAME = 'ax' and AMOUNT = 6) or (ID = 3 and NAME = 'cz' and AMOUNT = 503)"
           + " order by ID");
        assertEquals(java.util.Arrays.asList(1, 3), ids);
    }

    /** Two FROM clauses that each hold a left outer join do not mix outer join types. */
    @Test
    public void twoLeftOuterJoinsInTheFromListAreNotMixed() throws Exception {
        // Each FromClause wraps its own LEFT_OUTER JoinTable, of A with A2 and of C with C2; the
        // query must keep them as two entries rather than merge them into one join.
        List<FromClause> from = new ArrayList<FromClause>();
        for (String alias : new String[] { "A", "C" }) {
            from.add(new FromClause(new JoinTable(
                    new TableQueryReference(new TableReference(), alias),
                    new TableQueryReference(new TableReference(), alias + "2"),
                    JoinTable.JoinType.LEFT_OUTER, null, true)));
        }
        assertEquals(2, new SqlQuery(null, from).getFromList().size());
    }

    /** A query with a custom template keeps its GROUP BY (in the inline view) when a filter follows the aggregation. */
    @Test
    public void filterAfterAggregationOnACustomTemplateKeepsTheGroupBy() throws Exception {
        SqlQuery query = new SqlQuery((TemplateUtils) null);
        query.addFrom(new FromClause(new TableReference(new Table("S")), "S"));
        query.addSelect(new StringExpression("S.A"));
        query.setCustomTemplate("select A from S");
        ArrayExpression groupBy = new ArrayExpression("S.A", null, null);
        // addAggregation and addFilter each return a query. A filter after the GROUP BY puts the
        // aggregated query as an inline view in the first FROM entry of an outer query, and that
        // inner query must still list groupBy as its only GROUP BY item.
        SqlQuery filtered = query.addAggregation(groupBy, null, new HashSet<String>())
                .addFilter(new ArrayExpression("A > 1", new java.util.HashMap<String, Object>(), null), new HashSet<String>());
        assertEquals(java.util.Arrays.asList(groupBy), filtered.getFromList().get(0).getTableQuery().getQuery().getGroupByList());
    }

    /** A string constant doubles its embedded quotes, so the literal does not end early. */
    @Test
    public void stringConstantDoublesEmbeddedQuotes() {
        // Doubling is how SQL puts a quote inside a literal, so it's becomes it''s between the
        // outer quotes.
        assertEquals("'it''s'", new StringConstant("it's").getText());
    }

    /** A replacement that holds the searched text is not searched again. */
    @Test
    public void replaceAllWithAReplacementHoldingThePattern() {
        // Each a becomes aa once; a replacement that searched its own output again would find the
        // new a and grow or loop instead of giving xaa yaa.
        assertEquals("xaa yaa", OdiRefUtils.replaceAll("xa ya", "a", "aa"));
    }

    /** Two parenthesised parts joined by an operator keep their parentheses. */
    @Test
    public void parenthesesOfTwoJoinedPartsAreNotStripped() {
        // Only a pair enclosing the whole text may go; here the first parenthesis closes after A,
        // and stripping the outer pair would leave A)+(B, so the text must come back unchanged.
        assertEquals("(A)+(B)", OdiRefUtils.stripParentheses("(A)+(B)"));
    }

    /** An UPDATE template that does not parse fails generation instead of giving no statement text. */
    @Test(expected = GenerationException.class)
    public void updateTemplateThatDoesNotParseFailsGeneration() throws Exception {
        // The custom template $[ does not parse, so getText must throw GenerationException, which
        // the annotation expects; returning normally fails the test.
        SqlUpdateStatement update = new SqlUpdateStatement(new Table("T"), new ArrayList<Column>(), new SqlQuery((TemplateUtils) null));
        update.setCustomTemplate("$[");
        update.getText(null);
    }

    /** A cloned delete statement is still a delete statement with its delete conditions. */
    @Test
    public void clonedDeleteStatementKeepsItsConditions() throws Exception {
        // The cast fails with ClassCastException if the copy is no longer a SqlDeleteStatement;
        // the equality then checks that it carries the T.ID = S.ID condition.
        SqlDeleteStatement delete = new SqlDeleteStatement(new Table("T"), new SqlQuery((TemplateUtils) null));
        delete.addDeleteCondition(new ArrayExpression("T.ID = S.ID", null, null));
        assertEquals(delete.getDeleteConditions(), ((SqlDeleteStatement) delete.cloneAST()).getDeleteConditions());
    }

    /** An empty condition with one accompanying condition gives that condition alone. */
    @Test
    public void emptyConditionWithOneAccompanyingConditionIsThatCondition() throws Exception {
        // An empty main text with one accompanying 1 = 1 must render as just 1 = 1, with no
        // joining operator or empty part around it.
        ArrayExpression cond = new ArrayExpression("", new java.util.HashMap<String, Object>(), null);
        cond.addAccompanyingExpression(new ArrayExpression("1 = 1", new java.util.HashMap<String, Object>(), null));
        assertEquals("1 = 1", cond.getText());
    }

    /** A column moved into an inline view whose alias leaves no room in the column name is still read through that view's alias. */
    @Test
    public void columnOfAnInlineViewWithALongAliasIsReadThroughThatAlias() {
        // S.A is the only key of the select map, with no replacements listed. The new item made
        // for the inline view must begin with the full alias and a dot, so a shortened or dropped
        // alias fails; the item's text is the message on failure.
        StringExpression column = new StringExpression("S.A");
        java.util.HashMap<ISelectItem, List<ISelectItem>> selectMap = new java.util.HashMap<ISelectItem, List<ISelectItem>>();
        selectMap.put(column, new ArrayList<ISelectItem>());
        String alias = "CUSTOMER_ORDERS_INLINE_VIEW";
        ISelectItem item = ArrayExpression.createNewSelectItemForInlineView(column, selectMap, alias);
        assertTrue(((StringExpression) item).getText(), ((StringExpression) item).getText().startsWith(alias + "."));
    }

    /** Removing the column prefixes of an expression gives a copy that reads the bare columns and leaves the expression as it was. */
    @Test
    public void removingColumnPrefixesChangesTheCopyAndNotTheExpression() {
        // The children map ties the text S.A to its column expression; removeColumnPrefix must
        // return a copy reading A + 1, and the second assertion, made after that call, checks the
        // original still reads S.A + 1.
        java.util.Map<String, Object> children = new java.util.LinkedHashMap<String, Object>();
        children.put("S.A", new StringExpression("S.A"));
        ArrayExpression expression = new ArrayExpression("S.A + 1", children, null);
        assertEquals("A + 1", expression.removeColumnPrefix().getText());
        assertEquals("S.A + 1", expression.getText());
    }

    /** A non-ordered full outer join of a filtered source reads the join condition through the source's inline view. */
    @Test
    public void nonOrderedFullOuterJoinOfAFilteredSourceReadsItsInlineView() throws Exception {
        // left and right appear both in the select lists and as the join condition's children, so
        // the condition's columns are the very select items of the two queries.
        StringExpression left = new StringExpression("S.A"), right = new StringExpression("T.A");
        SqlQuery query = new SqlQuery((TemplateUtils) null);
        query.addFrom(new FromClause(new TableReference(new Table("S")), "S"));
        query.addSelect(left);
        // addFilter returns a new query with the filtered S inside it; from here on that query is
        // the join's left side.
        query = query.addFilter(new ArrayExpression("S.A > 1", new java.util.HashMap<String, Object>(), null), new HashSet<String>());
        SqlQuery joinQuery = new SqlQuery((TemplateUtils) null);
        joinQuery.addFrom(new FromClause(new TableReference(new Table("T")), "T"));
        joinQuery.addSelect(right);
        java.util.Map<String, Object> children = new java.util.LinkedHashMap<String, Object>();
        children.put("S.A", left);
        children.put("T.A", right);
        ArrayExpression[] condition = { new ArrayExpression("S.A = T.A", children, null) };
        SqlQuery joined = query.addJoin(null, JoinTable.JoinType.FULL_OUTER, joinQuery, condition, true, false,
                new SqlQuery.SelectMapContainer(), null, null, null, null, false, new HashSet<String>(), true);
        // The condition must read S through the inline view's alias, expected as S_1.A, while T.A,
        // from the unfiltered query, keeps its own alias.
        assertEquals("S_1.A = T.A", joined.getFromList().get(0).getJoinTable().getJoinConditionForWhere().getText());
    }

    /** An aggregate sums by group: the SQL language's Aggregation elements keep SUM out of the GROUP BY. */
    @Test
    public void aggregateMappingLoadsTheSumsByGroup() throws Exception {
        List<Integer> ids = runMapping("mapagg", false, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent src = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                AggregateComponent agg = new AggregateComponent(mapping, "AGG");
                src.connectTo(agg);
                // GRP is integer division: 5 / 100 and 50 / 100 give 0 and 500 / 100 gives 5, so
                // SRC_CUST falls into two groups; the GROUP BY must hold GRP's expression only, as
                // MAX and SUM are aggregates.
                agg.addAttribute("GRP", "SRC_CUST.AMOUNT / 100", null, null, null);
                agg.addAttribute("LAST_NAME", "MAX(SRC_CUST.NAME)", null, null, null);
                agg.addAttribute("TOTAL", "SUM(SRC_CUST.AMOUNT)", null, null, null);
                DatastoreComponent tgt = target(mapping, pEm);
                agg.connectTo(tgt);
                // Group 0 holds 'a' and 'b' with 5 + 50, group 5 holds 'c' with 500, so the target
                // gets (0, 'b', 55) and (5, 'c', 500), the rows the check selects.
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("ID".equals(attribute.getName()) ? "AGG.GRP"
                            : "NAME".equals(attribute.getName()) ? "AGG.LAST_NAME" : "AGG.TOTAL");
                }
                return null;
            }
        }, null, "select ID from TGT_CUST where (ID = 0 and NAME = 'b' and AMOUNT = 55) or (ID = 5 and NAME = 'c' and AMOUNT = 500) order by ID");
        assertEquals(java.util.Arrays.asList(0, 5), ids);
    }

    /** An 11g aggregate read by a join: its subquery selects only its own attributes, under their aliases. */
    @Test
    public void aggregate11gJoinedToASecondSourceLoadsTheSums() throws Exception {
        List<Integer> ids = runMapping("mapagg11join", false, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent src = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                Aggregate11gComponent agg = new Aggregate11gComponent(mapping, "AGG");
                src.connectTo(agg);
                agg.addAttribute("GRP", "SRC_CUST.AMOUNT / 100", null, null, null);
                agg.addAttribute("LAST_NAME", "MAX(SRC_CUST.NAME)", null, null, null);
                agg.addAttribute("TOTAL", "SUM(SRC_CUST.AMOUNT)", null, null, null);
                DatastoreComponent bonus = new DatastoreComponent(mapping, datastore(pEm, "SRC_BONUS"));
                JoinComponent join = new JoinComponent(mapping, "JOIN");
                agg.connectTo(join);
                bonus.connectTo(join);
                // The join takes AGG's output as its first input: GRP + 1 is 1 for group 0,
                // matching SRC_BONUS id 1 with bonus 1, and 6 for group 5, which matches no bonus
                // row.
                join.setJoinConditionText("AGG.GRP + 1 = SRC_BONUS.ID");
                DatastoreComponent tgt = target(mapping, pEm);
                join.connectTo(tgt);
                // AMOUNT adds the bonus to the group total, 55 + 1 = 56, so one row (0, 'b', 56)
                // is loaded and group 5 is dropped by the join.
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("ID".equals(attribute.getName()) ? "AGG.GRP"
                            : "NAME".equals(attribute.getName()) ? "AGG.LAST_NAME" : "AGG.TOTAL + SRC_BONUS.BONUS");
                }
                return null;
            }
        }, null, "select ID from TGT_CUST where ID = 0 and NAME = 'b' and AMOUNT = 56");
        assertEquals(java.util.Arrays.asList(0), ids);
    }

    /** A merge IKM whose update key is the primary key the standard reverse brought in. */
    @Test
    public void mergeMappingOnTheReversedPrimaryKey() throws Exception {
        List<Integer> ids = runMapping("mapmerge", false, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent src = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                DatastoreComponent tgt = new DatastoreComponent(mapping, datastore(pEm, "TGT_CUST"));
                // With the UPDATE integration type the target needs an update key, named after the
                // primary key that the reverse read from TGT_CUST's PRIMARY KEY on ID.
                tgt.setIntegrationType(DatastoreComponent.INTEGRATION_TYPE_UPDATE);
                src.connectTo(tgt);
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("SRC_CUST." + attribute.getName());
                }
                tgt.setUpdateKeyByName(datastore(pEm, "TGT_CUST").getPrimaryKey().getName());
                // A second IKM in the mapping folder's project, persisted here and set only on the
                // target's node in physical design 0, unlike the insert IKM that runMapping made
                // as default.
                OdiIKM merge = new OdiIKM(((OdiFolder) mapping.getFolder()).getProject(), "IKM HSQL Merge");
                merge.setMultiConnectionSupported(false);
                merge.setDelegateClassName("oracle.odi.domain.mapping.component.km.SQLDatastoreCompKM");
                merge.setSubtype(ProcessingType.TARGET, "MERGE");
                // The MERGE template joins on the UK columns (ID here), updates the NOT UK columns
                // when matched and inserts all columns otherwise. TGT_CUST starts empty, so all
                // three rows go through the insert branch and ids 1, 2 and 3 are loaded.
                merge.addLine("merge", new OdiProcedureLineCmd(null, null, true, null, null, datastore(pEm, "TGT_CUST").getModel().getTechnology(), null,
                        new Expression("merge into <%=odiRef.getTable(\"L\",\"TARG_NAME\",\"A\")%> T using (select <%=odiRef.getColList(\"\", \"[EXPRESSION] [COL_NAME]\", \", \", \"\", \"\")%>"
                                + " from <%=odiRef.getFrom()%>) S on (<%=odiRef.getColList(\"\", \"T.[COL_NAME] = S.[COL_NAME]\", \" and \", \"\", \"UK\")%>)"
                                + " when matched then update set <%=odiRef.getColList(\"\", \"T.[COL_NAME] = S.[COL_NAME]\", \", \", \"\", \"NOT UK\")%>"
                                + " when not matched then insert (<%=odiRef.getColList(\"\", \"[COL_NAME]\", \", \", \"\", \"\")%>)"
                                + " values (<%=odiRef.getColList(\"\", \"S.[COL_NAME]\", \", \", \"\", \"\")%>)", null, Expression.SqlGroupType.NONE)), null, null);
                pEm.persist(merge);
                mapping.getPhysicalDesign(0).findNode(tgt).setIKM(merge);
                return null;
            }
        }, null, "select ID from TGT_CUST where NAME in ('a', 'b', 'c') order by ID");
        assertEquals(java.util.Arrays.asList(1, 2, 3), ids);
    }

    /** A sorter before the target: the rows are inserted in the sorted order (ROWNUM() numbers them as inserted). */
    @Test
    public void sorterMappingLoadsTheRowsInTheSortedOrder() throws Exception {
        List<Integer> amounts = runMapping("mapsort", false, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent src = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                SorterComponent sorter = new SorterComponent(mapping, "SRT");
                src.connectTo(sorter);
                // Sorted by AMOUNT DESC the rows come 500, 50, 5; ROWNUM() gives them IDs 1, 2 and
                // 3 in that insertion order, so AMOUNT read ordered by ID returns 500, 50, 5. The
                // list returned here holds amounts, not ids.
                sorter.setSorterCondition("SRC_CUST.AMOUNT DESC");
                DatastoreComponent tgt = target(mapping, pEm);
                sorter.connectTo(tgt);
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("ID".equals(attribute.getName()) ? "ROWNUM()" : "SRC_CUST." + attribute.getName());
                }
                return null;
            }
        }, null, "select AMOUNT from TGT_CUST order by ID");
        assertEquals(java.util.Arrays.asList(500, 50, 5), amounts);
    }

    /** An EXISTS subquery filter: connecting the driver gives the filter its output attributes, read by the target. */
    @Test
    public void existsSubqueryFilterMappingLoadsTheMatchingRows() throws Exception {
        List<Integer> ids = runMapping("mapsqf", false, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent cust = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                DatastoreComponent bonus = new DatastoreComponent(mapping, datastore(pEm, "SRC_BONUS"));
                SubqueryFilterComponent filter = new SubqueryFilterComponent(mapping, "SQF");
                cust.connectTo(filter);
                bonus.connectTo(filter);
                // EXISTS keeps the SRC_CUST rows that have a SRC_BONUS row with the same ID, that
                // is 1 and 3. Here the role and condition are set after both inputs are connected.
                filter.setSubqueryFilterInputRole(SubqueryFilterComponent.SUBQUERY_FILTER_INPUT_ROLE_EXISTS);
                filter.setSubqueryFilterCondition("SRC_CUST.ID = SRC_BONUS.ID");
                DatastoreComponent tgt = target(mapping, pEm);
                filter.connectTo(tgt);
                // The target reads SQF's output attributes, which connecting the driver input
                // SRC_CUST gave the filter.
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("SQF." + attribute.getName());
                }
                return null;
            }
        }, null, "select ID from TGT_CUST order by ID");
        assertEquals(java.util.Arrays.asList(1, 3), ids);
    }

    /** NOT IN: an output attribute added to the filter carries the compared pair, driver side and subquery side. */
    @Test
    public void notInSubqueryFilterMappingLoadsTheOtherRows() throws Exception {
        List<Integer> ids = runMapping("mapsqfin", false, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent cust = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                DatastoreComponent bonus = new DatastoreComponent(mapping, datastore(pEm, "SRC_BONUS"));
                SubqueryFilterComponent filter = new SubqueryFilterComponent(mapping, "SQF");
                // Here the role is set before the inputs are connected, and the group comparison
                // is set to no condition before the compared pair is added.
                filter.setSubqueryFilterInputRole(SubqueryFilterComponent.SUBQUERY_FILTER_INPUT_ROLE_NOT_IN);
                cust.connectTo(filter);
                bonus.connectTo(filter);
                filter.setGroupComparisonCondition(SubqueryFilterComponent.GROUP_COMPARISON_CONDITION_NO_CONDITION);
                // BONUS_ID pairs SRC_CUST.ID on the driver side with SRC_BONUS.ID in the subquery;
                // ids 1 and 3 are in SRC_BONUS, so only id 2 ('b', 50) is loaded.
                filter.addAttribute("BONUS_ID", "SRC_CUST.ID", "SRC_BONUS.ID", null, null, null);
                DatastoreComponent tgt = target(mapping, pEm);
                filter.connectTo(tgt);
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("SQF." + attribute.getName());
                }
                return null;
            }
        }, null, "select ID from TGT_CUST order by ID");
        assertEquals(java.util.Arrays.asList(2), ids);
    }

    /** A UNION ALL of both sources: the set's TOTAL, added from AMOUNT and from BONUS under that name, is read by the target. */
    @Test
    public void setMappingLoadsTheUnionOfBothSources() throws Exception {
        List<Integer> amounts = runMapping("mapset", false, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent cust = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                DatastoreComponent bonus = new DatastoreComponent(mapping, datastore(pEm, "SRC_BONUS"));
                SetComponent set = SetComponent.createSet("UN", SetComponent.SET_OP_TYPE_UNION_ALL, cust, bonus);
                // SRC_BONUS ids are shifted by 10, giving 11 and 13, so its rows do not collide
                // with SRC_CUST's 1, 2 and 3 in TGT_CUST's primary key; TAG fills NAME on that
                // side.
                set.addSetAttribute("ID", new String[] {"SRC_CUST.ID", "SRC_BONUS.ID + 10"});
                set.addSetAttribute("NAME", new String[] {"SRC_CUST.NAME", "SRC_BONUS.TAG"});
                MapAttribute amount = cust.findOutputAttribute("AMOUNT");
                MapAttribute bonusAmount = bonus.findOutputAttribute("BONUS");
                // TOTAL is added once per input, naming each side's own attribute (AMOUNT, BONUS)
                // in the set, with that attribute's data type.
                set.addSetAttributeExpression(amount, "TOTAL", "SRC_CUST.AMOUNT", amount.getDataType(), null, null);
                set.addSetAttributeExpression(bonusAmount, "TOTAL", "SRC_BONUS.BONUS", bonusAmount.getDataType(), null, null);
                DatastoreComponent tgt = target(mapping, pEm);
                set.connectTo(tgt);
                // Ordered by ID the target holds 1, 2, 3 from SRC_CUST with AMOUNT 5, 50, 500,
                // then 11 and 13 from SRC_BONUS with BONUS 1 and 3.
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("AMOUNT".equals(attribute.getName()) ? "UN.TOTAL" : "UN." + attribute.getName());
                }
                return null;
            }
        }, null, "select AMOUNT from TGT_CUST order by ID");
        assertEquals(java.util.Arrays.asList(5, 50, 500, 1, 3), amounts);
    }

    /**
     * A delimited file (File technology) into the table: its datastore component is a file component,
     * read in its own execution unit through the LKM File to SQL into a work table (runMapping's
     * two-server form gives the target the URL that accepts the C$ names).
     */
    @Test
    public void fileSourceMappingLoadsTheFileRows() throws Exception {
        // A fresh temporary directory serves as both schema and work schema of the File data
        // server, so the file is read from there.
        final File dir = Files.createTempDirectory("mapfile").toFile();
        // A header line and two data rows; only the two rows must reach the target.
        Files.write(new File(dir, "cust.csv").toPath(), "ID,NAME,AMOUNT\n1,fa,15\n2,fb,25\n".getBytes("UTF-8"));
        // pTwoServers is true here for the target URL that accepts the C$ names; the second
        // database still gets SRC_CUST and SRC_BONUS, which this mapping does not read.
        List<Integer> ids = runMapping("mapfile", false, true, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                // The FILE technology's data server, schemas and model are built inside the build
                // transaction, unlike the HSQL topology that runMapping made earlier.
                OdiTechnology techno = ((IOdiTechnologyFinder) pEm.getFinder(OdiTechnology.class)).findByCode("FILE");
                OdiContext context = ((IOdiContextFinder) pEm.getFinder(OdiContext.class)).findDefaultContext();
                OdiDataServer server = new OdiDataServer(techno, "FILES");
                server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings("jdbc:snps:dbfile", FileDriver.class.getName()));
                OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                physical.setSchemaName(dir.getPath());
                physical.setWorkSchemaName(dir.getPath());
                OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_FILES");
                new OdiContextualSchemaMapping(context, logical, physical);
                OdiDataStore store = new OdiDataStore(new OdiModel(logical, "Files", "FILES").getGlobalSubModel(), "CUSTF");
                store.setResourceName("cust.csv");
                // Comma-separated fields and newline-ended rows, as written above; all three
                // columns are typed STRING, so numbers arrive as text.
                store.setFileDescriptor(new OdiDataStore.FileDescriptor(OdiDataStore.FileDescriptor.Format.DELIMITED, ",", null, "\n", 1, "."));
                for (String name : new String[] { "ID", "NAME", "AMOUNT" }) {
                    new OdiColumn(store, name).setDataTypeCode("STRING");
                }
                pEm.persist(techno);
                pEm.persist(context);
                pEm.persist(store.getModel());
                Mapping mapping = newMapping(pEm);
                DatastoreComponent src = new DatastoreComponent(mapping, store);
                DatastoreComponent tgt = target(mapping, pEm);
                src.connectTo(tgt);
                for (MapAttribute attribute : tgt.getAttributes()) {
                    // Each target attribute reads the source component's column through the
                    // component's name; ID and AMOUNT are cast from STRING to INTEGER to fit
                    // TGT_CUST and NAME is copied as text, loading (1, 'fa', 15) and (2, 'fb',
                    // 25).
                    String column = src.getName() + "." + attribute.getName();
                    attribute.setExpressionText("NAME".equals(attribute.getName()) ? column : "CAST(" + column + " AS INTEGER)");
                }
                return null;
            }
        }, null, "select ID from TGT_CUST where (ID = 1 and NAME = 'fa' and AMOUNT = 15) or (ID = 2 and NAME = 'fb' and AMOUNT = 25)"
           + " order by ID");
        assertEquals(java.util.Arrays.asList(1, 2), ids);
    }

    /** A package whose first step is the filter mapping: its scenario runs the mapping's tasks in that step. */
    @Test
    public void packageWithMappingStepLoadsTheFilteredRows() throws Exception {
        // pInPackage true: runMapping wraps the mapping in package P_CUST and generates scenario
        // M_CUST from the package; the same filter gives ids 2 and 3.
        List<Integer> ids = runMapping("mappack", true, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent src = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                FilterComponent filter = new FilterComponent(mapping, "FILT", "SRC_CUST.AMOUNT > 10");
                DatastoreComponent tgt = target(mapping, pEm);
                src.connectTo(filter);
                filter.connectTo(tgt);
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("SRC_CUST." + attribute.getName());
                }
                return null;
            }
        }, null, "select ID from TGT_CUST where NAME in ('b', 'c') order by ID");
        assertEquals(java.util.Arrays.asList(2, 3), ids);
    }

    /** A package's mapping step whose filter uses a variable carries the variable: its default value filters the rows. */
    @Test
    public void packageWithMappingStepCarriesTheMappingVariable() throws Exception {
        List<Integer> ids = runMapping("mappackvar", true, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                // MINAMT is created in the only project, MAPPROJ, which runMapping made; the
                // filter refers to it as #MAPPROJ.MINAMT, so the reference depends on that project
                // code.
                OdiVariable min = new OdiVariable((OdiProject) pEm.getFinder(OdiProject.class).findAll().iterator().next(), "MINAMT");
                min.setDataType(OdiVariable.DataType.NUMERIC);
                // The default 10 is what the filter compares against when the package runs: AMOUNT
                // > 10 keeps ids 2 and 3, and the check reads every TGT_CUST row, so a wrong
                // substitution shows up as extra or missing ids.
                min.setDefaultValue(10L);
                Mapping mapping = newMapping(pEm);
                DatastoreComponent src = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                FilterComponent filter = new FilterComponent(mapping, "FILT", "SRC_CUST.AMOUNT > #MAPPROJ.MINAMT");
                DatastoreComponent tgt = target(mapping, pEm);
                src.connectTo(filter);
                filter.connectTo(tgt);
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("SRC_CUST." + attribute.getName());
                }
                return null;
            }
        }, null, "select ID from TGT_CUST order by ID");
        assertEquals(java.util.Arrays.asList(2, 3), ids);
    }

    /** A scenario regenerated after the filter changed runs the changed filter. */
    @Test
    public void regeneratedScenarioRunsTheChangedMapping() throws Exception {
        List<Integer> ids = runMapping("mapregen", false, false, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent src = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                FilterComponent filter = new FilterComponent(mapping, "FILT", "SRC_CUST.AMOUNT > 10");
                DatastoreComponent tgt = target(mapping, pEm);
                src.connectTo(filter);
                filter.connectTo(tgt);
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("SRC_CUST." + attribute.getName());
                }
                return null;
            }
        }, new Work() {
            // pChange runs after the scenario was generated and before it is regenerated: FILT,
            // found by name, now keeps AMOUNT > 100, so only id 3 ('c', 500) must come out of the
            // regenerated scenario, which the run still starts as M_CUST 001.
            public Object run(IOdiEntityManager pEm) throws Exception {
                ((FilterComponent) mapping(pEm).findComponent("FILT")).setFilterCondition("SRC_CUST.AMOUNT > 100");
                return null;
            }
        }, "select ID from TGT_CUST where NAME = 'c'");
        assertEquals(java.util.Arrays.asList(3), ids);
    }

    /** Source and target on two data servers: the source rows reach the target through the LKM's work table. */
    @Test
    public void filterMappingAcrossDataServersLoadsThroughTheLkm() throws Exception {
        // pTwoServers puts SRC_CUST in a second database of a second data server; datastore()
        // finds it in the SRC model, and the rows cross servers through the LKM's work table.
        List<Integer> ids = runMapping("maplkm", false, true, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent src = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                FilterComponent filter = new FilterComponent(mapping, "FILT", "SRC_CUST.AMOUNT > 10");
                DatastoreComponent tgt = target(mapping, pEm);
                src.connectTo(filter);
                filter.connectTo(tgt);
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("SRC_CUST." + attribute.getName());
                }
                return null;
            }
        }, null, "select ID from TGT_CUST where NAME in ('b', 'c') order by ID");
        assertEquals(java.util.Arrays.asList(2, 3), ids);
    }

    /** A path listing only its start matches the path listing its end as well, and a hash set finds the one by the other. */
    @Test
    public void matchingPathsHashAlike() throws Exception {
        // A repository of its own and one transaction through tx; runMapping is not used, as
        // nothing is generated or run.
        final OdiInstance instance = TestRepositories.create("mappath").open();
        try {
            tx(instance, new Work() {
                public Object run(IOdiEntityManager pEm) throws Exception {
                    OdiProject project = new OdiProject("Path Project", "PATHPROJ");
                    Mapping mapping = new Mapping("M_PATH", new OdiFolder(project, "PATHFOLDER"),
                            ((IOdiContextFinder) pEm.getFinder(OdiContext.class)).findDefaultContext());
                    pEm.persist(project);
                    pEm.persist(mapping);
                    FilterComponent first = new FilterComponent(mapping, "F1", "1 = 1");
                    FilterComponent second = new FilterComponent(mapping, "F2", "1 = 1");
                    FilterComponent third = new FilterComponent(mapping, "F3", "1 = 1");
                    // The chain F1 to F2 to F3 puts F1's first output and F3's first input on one
                    // path.
                    first.connectTo(second);
                    second.connectTo(third);
                    MapPathSpecifier start = new MapPathSpecifier(first.getOutputConnectorPoint(0));
                    MapPathSpecifier whole = new MapPathSpecifier(first.getOutputConnectorPoint(0));
                    // whole lists F1's output and F3's input, start only F1's output; they must be
                    // equal, and equal objects must hash alike, which the HashSet lookup checks.
                    whole.addPoint(third.getInputConnectorPoint(0));
                    assertEquals(start, whole);
                    assertTrue(new HashSet<MapPathSpecifier>(java.util.Arrays.asList(start)).contains(whole));
                    return null;
                }
            });
        } finally {
            instance.close();
        }
    }

    /** With source and target on two data servers, the target node depends on the source's execution unit. */
    @Test
    public void targetNodeDependsOnTheSourceExecutionUnit() throws Exception {
        // The assertion runs in the pChange slot, after generation and before the run; runMapping
        // then regenerates and runs the scenario as usual, and the ids it returns are not used.
        runMapping("mapdep", false, true, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                Mapping mapping = newMapping(pEm);
                DatastoreComponent src = new DatastoreComponent(mapping, datastore(pEm, "SRC_CUST"));
                DatastoreComponent tgt = target(mapping, pEm);
                src.connectTo(tgt);
                for (MapAttribute attribute : tgt.getAttributes()) {
                    attribute.setExpressionText("SRC_CUST." + attribute.getName());
                }
                return null;
            }
        }, new Work() {
            public Object run(IOdiEntityManager pEm) throws Exception {
                MapPhysicalDesign design = mapping(pEm).getPhysicalDesign(0);
                // The source and target nodes are found through their components in physical
                // design 0; with two data servers the source node's execution unit must count the
                // target node as dependent.
                ExecutionUnit sourceUnit = design.findNode(mapping(pEm).findComponent("SRC_CUST")).getExecutionUnit();
                assertTrue(sourceUnit.isDependentNode(design.findNode(mapping(pEm).findComponent("TGT_CUST"))));
                return null;
            }
        }, "select ID from TGT_CUST");
    }

    /** A set of interface objects fills an empty typed array, as toArray's callers expect of a set. */
    @Test
    public void identitySetFillsAnEmptyTypedArray() {
        // An identity-hashed set from SetWithObjectWrappers; toArray with an empty String array
        // must return an array holding a.
        java.util.Set<String> set = SetWithObjectWrappers.getBasicHashSet(new HashHelperIdentityHashCode<String>());
        set.add("a");
        assertEquals(java.util.Arrays.asList("a"), java.util.Arrays.asList(set.toArray(new String[0])));
    }

    /**
     * "Generate all scenarios" of a project with a variable writes the variable's own scenario; run, it
     * refreshes the variable from its query and stores its value.
     */
    @Test
    public void variableScenarioRefreshesTheVariable() throws Exception {
        // The nanoTime suffix makes the database name unique per run, so T cannot already exist
        // from another test; data stays open until the finally.
        final String url = "jdbc:hsqldb:mem:mapvar" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        data.createStatement().execute("CREATE TABLE T (N INTEGER)");
        // T holds three rows, so count(*) gives 3, the value the variable must be stored with.
        data.createStatement().execute("INSERT INTO T VALUES (1), (2), (3)");
        final OdiInstance instance = TestRepositories.create("mapvar").open();
        try {
            OdiScenario[] scenarios = (OdiScenario[]) tx(instance, new Work() {
                public Object run(IOdiEntityManager pEm) throws Exception {
                    // topology builds data server HSQL_DATA on this database with logical schema
                    // LS_DATA, through which the variable refreshes.
                    OdiLogicalSchema logical = topology(instance, pEm, url, "DATA");
                    OdiProject project = new OdiProject("Var Project", "VARPROJ");
                    new OdiFolder(project, "VARFOLDER");
                    OdiVariable cnt = new OdiVariable(project, "CNT");
                    cnt.setDataType(OdiVariable.DataType.NUMERIC);
                    cnt.setLogicalSchema(logical);
                    cnt.setRefreshQuery(new Expression("select count(*) from T", null, Expression.SqlGroupType.NONE));
                    pEm.persist(project);
                    // flush writes the new project, folder and variable within this transaction
                    // before the generator, given the instance rather than this entity manager,
                    // works on the project.
                    pEm.flush();
                    OdiScenarioGeneratorImpl generator = new OdiScenarioGeneratorImpl(instance);
                    // The project holds a variable and no mapping, package or procedure, and the
                    // one scenario expected back is the variable's, named CNT.
                    return generator.generateAllScenarios(project, new GenerationOptions(GenerationOptions.REPLACE_MODE,
                            false, false, false, true));
                }
            });
            assertEquals(1, scenarios.length);
            assertEquals("CNT", scenarios[0].getName());
            // The scenario is started by name and the version the generator gave it; the status
            // message is the assertion text, so a failed session shows why.
            ExecutionInfo info = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray())
                    .startScenario("CNT", scenarios[0].getVersion(), null, null, "GLOBAL", null, null, true);
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            Connection work = instance.getWorkRepository().getDataSource().getConnection();
            try {
                // The refreshed value is read from SNP_VAR_DATA in the work repository, where the
                // variable's name is qualified by the project code VARPROJ.
                ResultSet rs = work.createStatement().executeQuery("select VAR_N from SNP_VAR_DATA where VAR_NAME = 'VARPROJ.CNT'");
                assertTrue(rs.next());
                assertEquals(3, rs.getInt(1));
            } finally {
                work.close();
            }
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * "Generate all scenarios" in regenerate mode writes the scenarios of a procedure and of a variable,
     * which ran once, again under their own names and versions: run, they run the changed procedure and
     * variable.
     */
    @Test
    public void generateAllRegeneratesProcedureAndVariableScenarios() throws Exception {
        final String url = "jdbc:hsqldb:mem:mapregenall" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        data.createStatement().execute("CREATE TABLE T (N INTEGER)");
        data.createStatement().execute("INSERT INTO T VALUES (1), (2), (3)");
        final OdiInstance instance = TestRepositories.create("mapregenall").open();
        try {
            tx(instance, new Work() {
                public Object run(IOdiEntityManager pEm) throws Exception {
                    OdiLogicalSchema logical = topology(instance, pEm, url, "DATA");
                    OdiProject project = new OdiProject("Regen Project", "REGENPROJ");
                    OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(project, "REGENFOLDER"), "P_ADD");
                    proc.addLine("insert", new OdiProcedureLineCmd(null, null, true, null, null, logical.getTechnology(), logical,
                            new Expression("INSERT INTO T VALUES (4)", null, Expression.SqlGroupType.NONE)), null, null);
                    OdiVariable cnt = new OdiVariable(project, "CNT");
                    cnt.setDataType(OdiVariable.DataType.NUMERIC);
                    cnt.setLogicalSchema(logical);
                    cnt.setRefreshQuery(new Expression("select count(*) from T", null, Expression.SqlGroupType.NONE));
                    pEm.persist(project);
                    pEm.flush();
                    OdiScenarioGeneratorImpl generator = new OdiScenarioGeneratorImpl(instance);
                    // Both scenarios are generated under version V1 first, so the regeneration
                    // below has existing scenarios to rewrite.
                    generator.generateScenario(proc, "P_ADD", "V1");
                    return generator.generateScenario(cnt, "CNT", "V1");
                }
            });
            RuntimeAgent agent = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
            // These first runs insert 4, so T holds 1, 2, 3, 4 and CNT stores a count of 4; P_ADD
            // runs before CNT in this loop.
            for (String name : new String[] { "P_ADD", "CNT" }) {
                assertEquals(SessionStatus.DONE, agent.startScenario(name, "V1", null, null, "GLOBAL", null, null, true).getSessionStatus());
            }
            OdiScenario[] scenarios = (OdiScenario[]) tx(instance, new Work() {
                // The procedure's only line now inserts 40 and the variable reads max(N); the
                // regenerate-mode options rewrite both V1 scenarios, and the array returned counts
                // them.
                public Object run(IOdiEntityManager pEm) throws Exception {
                    ((OdiUserProcedure) pEm.getFinder(OdiUserProcedure.class).findAll().iterator().next()).getLines().get(0)
                            .setTargetExpressionText("INSERT INTO T VALUES (40)");
                    OdiVariable cnt = (OdiVariable) pEm.getFinder(OdiVariable.class).findAll().iterator().next();
                    cnt.setRefreshQuery(new Expression("select max(N) from T", null, Expression.SqlGroupType.NONE));
                    return new OdiScenarioGeneratorImpl(instance).generateAllScenarios(cnt.getProject(),
                            new GenerationOptions(GenerationOptions.REGENERATE_MODE, false, false, true, true));
                }
            });
            assertEquals(2, scenarios.length);
            // P_ADD runs before CNT, so T becomes 1, 2, 3, 4, 40 and max(N) is 40; had the
            // procedure kept inserting 4 the max would be 4, had the variable kept count(*) it
            // would be 6, and 5 if both were stale.
            for (String name : new String[] { "P_ADD", "CNT" }) {
                ExecutionInfo info = agent.startScenario(name, "V1", null, null, "GLOBAL", null, null, true);
                assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            }
            Connection work = instance.getWorkRepository().getDataSource().getConnection();
            try {
                ResultSet rs = work.createStatement().executeQuery("select VAR_N from SNP_VAR_DATA where VAR_NAME = 'REGENPROJ.CNT'");
                assertTrue(rs.next());
                assertEquals(40, rs.getInt(1));
            } finally {
                work.close();
            }
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * "Generate all scenarios" in replace mode, run twice with the procedure changed in between, leaves one
     * scenario of the procedure's name and version, which runs the changed procedure.
     */
    @Test
    public void generateAllInReplaceModeReplacesTheProcedureScenario() throws Exception {
        final String url = "jdbc:hsqldb:mem:mapreplall" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        // T starts empty and the first scenario is never run, so after the run T holds only what
        // the replaced scenario inserted.
        data.createStatement().execute("CREATE TABLE T (N INTEGER)");
        final OdiInstance instance = TestRepositories.create("mapreplall").open();
        try {
            final GenerationOptions replace = new GenerationOptions(GenerationOptions.REPLACE_MODE, false, false, true, false);
            tx(instance, new Work() {
                public Object run(IOdiEntityManager pEm) throws Exception {
                    OdiLogicalSchema logical = topology(instance, pEm, url, "DATA");
                    OdiProject project = new OdiProject("Repl Project", "REPLPROJ");
                    OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(project, "REPLFOLDER"), "P_ADD");
                    proc.addLine("insert", new OdiProcedureLineCmd(null, null, true, null, null, logical.getTechnology(), logical,
                            new Expression("INSERT INTO T VALUES (4)", null, Expression.SqlGroupType.NONE)), null, null);
                    pEm.persist(project);
                    pEm.flush();
                    // First generation, from the procedure inserting 4; the returned scenarios are
                    // not kept. The same replace-mode options serve both generations.
                    return new OdiScenarioGeneratorImpl(instance).generateAllScenarios(project, replace);
                }
            });
            OdiScenario[] scenarios = (OdiScenario[]) tx(instance, new Work() {
                public Object run(IOdiEntityManager pEm) throws Exception {
                    OdiUserProcedure proc = (OdiUserProcedure) pEm.getFinder(OdiUserProcedure.class).findAll().iterator().next();
                    proc.getLines().get(0).setTargetExpressionText("INSERT INTO T VALUES (40)");
                    // Second generation after the line changed to insert 40; it must return one
                    // scenario, and SNP_SCEN must hold one row for P_ADD version 001, not a second
                    // copy.
                    return new OdiScenarioGeneratorImpl(instance).generateAllScenarios(proc.getFolder().getProject(), replace);
                }
            });
            assertEquals(1, scenarios.length);
            Connection work = instance.getWorkRepository().getDataSource().getConnection();
            try {
                ResultSet rs = work.createStatement().executeQuery("select count(*) from SNP_SCEN where SCEN_NAME = 'P_ADD' and SCEN_VERSION = '001'");
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            } finally {
                work.close();
            }
            ExecutionInfo info = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray())
                    .startScenario("P_ADD", "001", null, null, "GLOBAL", null, null, true);
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            // Exactly one row, 40, shows the run used the replaced scenario's text and ran it
            // once.
            ResultSet rs = data.createStatement().executeQuery("select N from T");
            assertTrue(rs.next());
            assertEquals(40, rs.getInt(1));
            assertFalse(rs.next());
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * Creates SRC_CUST (1 'a' 5, 2 'b' 50, 3 'c' 500), SRC_BONUS (1 1 'x', 3 3 'z') and an empty TGT_CUST
     * (with pTwoServers the sources in a second database, of a second data server), the topology and
     * models reversed from them, a project with the insert IKM, the mapping built by pBuild; validates
     * the mapping, generates its scenario (with pInPackage, that of a package whose first step is the
     * mapping) and runs it; returns the ids pCheck selects.
     */
    private static List<Integer> runMapping(String pName, final boolean pInPackage, boolean pTwoServers, final Work pBuild, final Work pChange, String pCheck)
            throws Exception {
        // Mapping form: no interface and no conversion; pBuild builds the mapping.
        return runMapping(pName, pInPackage, pTwoServers, pBuild, null, false, pChange, pCheck);
    }

    /** The filter case with the interface pInterface builds, converted first (into a mapping) with pConvert. */
    private static List<Integer> runMapping(String pName, InterfaceWork pInterface, boolean pConvert) throws Exception {
        // Interface form: always the single-server filter case with its check on names b and c and
        // no change step; pInterface builds in place of pBuild.
        return runMapping(pName, false, false, null, pInterface, pConvert, null, "select ID from TGT_CUST where NAME in ('b', 'c') order by ID");
    }

    /**
     * The order of transactions is fixed: each step needs what the earlier ones committed, as the
     * reverse needs its model, the build needs the reversed datastores, and generation needs the
     * built mapping. A failing step ends the test after the finally closes the instance and
     * connections.
     */
    private static List<Integer> runMapping(String pName, final boolean pInPackage, boolean pTwoServers, final Work pBuild,
            final InterfaceWork pInterface, boolean pConvert, final Work pChange, String pCheck) throws Exception {
        // the LKM's work table (C$_ prefix) needs HSQLDB to accept "$" in names
        final String url = "jdbc:hsqldb:mem:" + pName + System.nanoTime() + (pTwoServers ? ";sql.regular_names=false" : "");
        // With one server srcUrl is url itself, so source and target tables share one database.
        final String srcUrl = pTwoServers ? "jdbc:hsqldb:mem:" + pName + "src" + System.nanoTime() : url;
        Connection data = DriverManager.getConnection(url, "SA", "");
        Statement st = data.createStatement();
        // srcSt keeps the source connection open until the finally closes it through
        // getConnection; with one server it is a second connection to the same database.
        Statement srcSt = DriverManager.getConnection(srcUrl, "SA", "").createStatement();
        srcSt.execute("CREATE TABLE SRC_CUST (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(40), AMOUNT INTEGER)");
        srcSt.execute("CREATE TABLE SRC_BONUS (ID INTEGER NOT NULL PRIMARY KEY, BONUS INTEGER, TAG VARCHAR(10))");
        st.execute("CREATE TABLE TGT_CUST (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(40), AMOUNT INTEGER)");
        srcSt.execute("INSERT INTO SRC_CUST VALUES (1,'a',5),(2,'b',50),(3,'c',500)");
        srcSt.execute("INSERT INTO SRC_BONUS VALUES (1,1,'x'),(3,3,'z')");
        final OdiInstance instance = TestRepositories.create(pName).open();
        try {
            // With two servers the SRC model is created and reversed first, in two transactions:
            // the reverse is given only the model's id, so the model is stored by the time it
            // runs.
            if (pTwoServers) {
                final Number srcModelId = (Number) tx(instance, new Work() {
                    public Object run(IOdiEntityManager pEm) throws Exception {
                        OdiModel model = new OdiModel(topology(instance, pEm, srcUrl, "SRC"), "Source", "SRC");
                        // The reverse context is the default context, the one in which topology
                        // maps the model's logical schema.
                        model.setReverseContext(((IOdiContextFinder) pEm.getFinder(OdiContext.class)).findDefaultContext());
                        pEm.persist(model);
                        return model.getModelId();
                    }
                });
                tx(instance, new Work() {
                    public Object run(IOdiEntityManager pEm) throws Exception {
                        return ReverseService.doStandardReverse(instance, srcModelId, ReverseService.DataStoreSelection.ALL, null);
                    }
                });
            }
            final Number modelId = (Number) tx(instance, new Work() {
                public Object run(IOdiEntityManager pEm) throws Exception {
                    OdiLogicalSchema logical = topology(instance, pEm, url, "DATA");
                    OdiModel model = new OdiModel(logical, "Data", "DATA");
                    model.setReverseContext(((IOdiContextFinder) pEm.getFinder(OdiContext.class)).findDefaultContext());
                    OdiProject project = new OdiProject("Map Project", "MAPPROJ");
                    new OdiFolder(project, "MAPFOLDER");
                    // The insert IKM is marked as default KM; the mapping tests set no IKM of
                    // their own except the merge case, which sets one on its target node.
                    OdiIKM ikm = new OdiIKM(project, "IKM HSQL Insert");
                    ikm.setMultiConnectionSupported(false);
                    ikm.setDefaultKM(true);
                    ikm.setDelegateClassName("oracle.odi.domain.mapping.component.km.SQLDatastoreCompKM");
                    ikm.setSubtype(ProcessingType.TARGET, "INSERT");
                    // The template fills the target's columns from the mapping's expressions,
                    // taking FROM, joins, filters and GROUP BY from the generated parts; where
                    // (1=1) gives getJoin and getFilter a WHERE to follow whether or not any
                    // exist.
                    ikm.addLine("insert", new OdiProcedureLineCmd(null, null, true, null, null, logical.getTechnology(), null,
                            new Expression("insert into <%=odiRef.getTable(\"L\",\"TARG_NAME\",\"A\")%> (<%=odiRef.getColList(\"\", \"[COL_NAME]\", \", \", \"\", \"\")%>)"
                                    + " select <%=odiRef.getColList(\"\", \"[EXPRESSION]\", \", \", \"\", \"\")%> from <%=odiRef.getFrom()%>"
                                    + " where (1=1) <%=odiRef.getJoin()%> <%=odiRef.getFilter()%> <%=odiRef.getGrpBy()%>", null, Expression.SqlGroupType.NONE)), null, null);
                    // Model and project are persisted after the IKM was added, and the model's id
                    // is returned for the reverse in the next transaction.
                    pEm.persist(model);
                    pEm.persist(project);
                    return model.getModelId();
                }
            });
            tx(instance, new Work() {
                public Object run(IOdiEntityManager pEm) throws Exception {
                    return ReverseService.doStandardReverse(instance, modelId, ReverseService.DataStoreSelection.ALL, null);
                }
            });
            // The two shorter overloads pass exactly one of pBuild and pInterface; with no pBuild
            // the interface callback is wrapped in a Work.
            tx(instance, pBuild != null ? pBuild : new Work() {
                public Object run(IOdiEntityManager pEm) throws Exception {
                    pInterface.run(instance, pEm);
                    return null;
                }
            });
            if (pConvert) {
                // The report is taken through the start of a master upgrade and told of this
                // instance's work repository before convertAllInterfaces runs; the count of
                // upgraded interfaces is then read from its text.
                RepositoryUpgradeReport report = new RepositoryUpgradeReport();
                String repository = instance.getWorkRepository().getName();
                report.masterRepositoryUpgradeStarted();
                report.foundWorkrepositoryToProcess(java.util.Collections.singletonList(repository));
                InterfaceToMapping.convertAllInterfaces(instance, false, report);
                assertTrue(report.toString(), report.toString().contains(" 1 interfaces are upgraded to mappings."));
            }
            tx(instance, new Work() {
                public Object run(IOdiEntityManager pEm) throws Exception {
                    List<RootIssue> issues = new ArrayList<RootIssue>();
                    // validate must return false; if it does not, the message lists the issues it
                    // filled.
                    assertFalse(issues.toString(), mapping(pEm).validate(issues, false));
                    if (pInPackage) {
                        // The package goes in the mapping's folder with the mapping as step load;
                        // its scenario is generated under M_CUST 001, the name and version started
                        // below.
                        OdiPackage pack = new OdiPackage((OdiFolder) mapping(pEm).getFolder(), "P_CUST");
                        new StepMapping(pack, mapping(pEm), "load");
                        pEm.persist(pack);
                        new OdiScenarioGeneratorImpl(instance).generateScenario(pack, "M_CUST", "001");
                    } else {
                        new OdiScenarioGeneratorImpl(instance).generateScenario(mapping(pEm), "M_CUST", "001");
                    }
                    return null;
                }
            });
            // pChange runs in its own transaction and the regeneration in another after it, taking
            // the only scenario, which the run still starts as M_CUST 001.
            if (pChange != null) {
                tx(instance, pChange);
                tx(instance, new Work() {
                    public Object run(IOdiEntityManager pEm) throws Exception {
                        OdiScenario scenario = (OdiScenario) pEm.getFinder(OdiScenario.class).findAll().iterator().next();
                        new OdiScenarioGeneratorImpl(instance).regenerateScenario(scenario);
                        return null;
                    }
                });
            }
            // Starts M_CUST 001 in the GLOBAL context as SUPERVISOR; its session status must be
            // DONE before the tables are read, with the status message shown on failure.
            ExecutionInfo info = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray())
                    .startScenario("M_CUST", "001", null, null, "GLOBAL", null, null, true);
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            Connection work = instance.getWorkRepository().getDataSource().getConnection();
            try {
                // a package's mapping step leaves no scenario of the mapping behind
                ResultSet scens = work.createStatement().executeQuery("select count(*) from SNP_SCEN");
                assertTrue(scens.next());
                assertEquals(1, scens.getInt(1));
            } finally {
                work.close();
            }
            ResultSet rs = st.executeQuery("select count(*) from TGT_CUST");
            assertTrue(rs.next());
            List<Integer> ids = new ArrayList<Integer>();
            for (ResultSet checked = st.executeQuery(pCheck); checked.next();) {
                ids.add(checked.getInt(1));
            }
            assertEquals(ids.size(), rs.getInt(1));
            return ids;
        } finally {
            // Closing the instance and both JDBC connections also runs when a step fails; each
            // call's databases carry nanoTime in their names, so later calls start on new ones.
            instance.close();
            data.close();
            srcSt.getConnection().close();
        }
    }

    /** A data server on pUrl, its PUBLIC schema as logical schema LS_pName in the default context. */
    private static OdiLogicalSchema topology(OdiInstance pInstance, IOdiEntityManager pEm, String pUrl, String pName) {
        // Technology and default context are existing repository objects, and only they are
        // persisted here; the server, schemas and contextual mapping made here are attached to
        // them.
        OdiTechnology techno = ((IOdiTechnologyFinder) pEm.getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
        OdiContext context = ((IOdiContextFinder) pEm.getFinder(OdiContext.class)).findDefaultContext();
        // Server and logical schema names take pName, so the two calls of a two-server run give
        // HSQL_DATA with LS_DATA and HSQL_SRC with LS_SRC without a clash.
        OdiDataServer server = new OdiDataServer(techno, "HSQL_" + pName);
        server.setUsername("SA");
        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
        // The URL is the caller's in-memory database, reached with TestRepositories.DRIVER.
        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl, TestRepositories.DRIVER));
        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
        physical.setSchemaName("PUBLIC");
        physical.setWorkSchemaName("PUBLIC");
        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_" + pName);
        new OdiContextualSchemaMapping(context, logical, physical);
        pEm.persist(techno);
        pEm.persist(context);
        return logical;
    }

    /**
     * The interface M_CUST: SRC_CUST (auto-mapped by column name, or with pAutoMap false mapped through
     * the target mappings' expressions) filtered on AMOUNT > 10 into TGT_CUST, built through the
     * interactive helper with the project's IKM, stored and returned.
     */
    private static OdiInterface buildInterface(OdiInstance pInstance, IOdiEntityManager pEm, boolean pAutoMap) throws Exception {
        // Takes the first folder listed, which in runMapping's repository is MAPFOLDER; the
        // interface is named M_CUST like the mappings of the other tests.
        OdiFolder folder = (OdiFolder) pEm.getFinder(OdiFolder.class).findAll().iterator().next();
        OdiInterface itf = new OdiInterface(folder, "M_CUST", ((IOdiContextFinder) pEm.getFinder(OdiContext.class)).findDefaultContext(), pEm);
        // The new interface comes with one data set, into which the source and the filter go.
        DataSet dataSet = itf.getDataSets().iterator().next();
        InteractiveInterfaceHelperWithActions helper = new InteractiveInterfaceHelperWithActions(itf, pInstance, pEm,
                new SourceSetComputerRetainer(itf), new SourceSetCreatorNew(), new SourceSetNameProviderBasicIncrement(),
                new MappingPersistencePolicyDefault());
        // The target is set with lazy computers; the pAutoMap false branch below maps each column
        // itself after a source added with AutoMappingComputerLazy, so the lazy computers leave
        // columns unmapped.
        helper.performAction(new InterfaceActionSetTargetDataStore(datastore(pEm, "TGT_CUST"), new MappingMatchPolicyLazy(),
                new AutoMappingComputerLazy(), new AutoMappingComputerLazy(), new TargetKeyChooserLazy()));
        helper.performAction(new InterfaceActionOnStagingAreaSetIndicator(true,
                InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.ON_TARGET));
        helper.performAction(new InterfaceActionAddSourceDataStore(datastore(pEm, "SRC_CUST"), dataSet, new AliasComputerDoubleChecker(),
                new ClauseImporterLazy(), pAutoMap ? new AutoMappingComputerColumnName() : new AutoMappingComputerLazy()));
        // Every target column gets SRC_CUST.<column> as its SQL expression, matching what
        // column-name auto-mapping gives, since the names are the same.
        if (!pAutoMap) {
            for (TargetColumn column : itf.getTargetDataStore().getColumns()) {
                dataSet.getMapping(column.getName()).setSqlExpression(
                        new Expression("SRC_CUST." + column.getName(), null, Expression.SqlGroupType.NONE));
            }
        }
        // The filter runs on the source. Source sets are computed only after target, source and
        // filter are in place, and the IKM is chosen after that from the project's IKMs, of which
        // runMapping's project has only the insert IKM.
        helper.performAction(new InterfaceActionAddFilter(dataSet, "SRC_CUST.AMOUNT > 10", OdiInterface.ExecutionLocation.SOURCE));
        helper.computeSourceSets();
        helper.performAction(new InterfaceActionSetKM(folder.getProject().getIKMs().iterator().next(), itf.getTargetDataStore(),
                InterfaceActionSetKM.KMType.IKM, new KMOptionRetainerLazy()));
        // preparePersist readies the interface built through the helper before it is persisted; it
        // is returned for callers that change it further, as the undo test does.
        helper.preparePersist();
        pEm.persist(itf);
        return itf;
    }

    /**
     * A new mapping M_CUST in the first folder found, in the default context, persisted at once;
     * the tests then add components to it in the same transaction.
     */
    private static Mapping newMapping(IOdiEntityManager pEm) throws Exception {
        OdiFolder folder = (OdiFolder) pEm.getFinder(OdiFolder.class).findAll().iterator().next();
        Mapping mapping = new Mapping("M_CUST", folder, ((IOdiContextFinder) pEm.getFinder(OdiContext.class)).findDefaultContext());
        pEm.persist(mapping);
        return mapping;
    }

    /**
     * TGT_CUST as target with the CONTROL_APPEND integration type, used by every mapping test
     * except the merge case, which builds its own target with UPDATE.
     */
    private static DatastoreComponent target(Mapping pMapping, IOdiEntityManager pEm) throws Exception {
        DatastoreComponent tgt = new DatastoreComponent(pMapping, datastore(pEm, "TGT_CUST"));
        tgt.setIntegrationType("CONTROL_APPEND");
        return tgt;
    }

    /**
     * Looks in model DATA first, then SRC: with one server DATA holds all three tables after the
     * reverse; with two, SRC_CUST and SRC_BONUS are only in SRC, and the first lookup returns
     * null.
     */
    private static OdiDataStore datastore(IOdiEntityManager pEm, String pName) {
        OdiDataStore result = ((IOdiDataStoreFinder) pEm.getFinder(OdiDataStore.class)).findByName(pName, "DATA");
        return result != null ? result : ((IOdiDataStoreFinder) pEm.getFinder(OdiDataStore.class)).findByName(pName, "SRC");
    }

    /**
     * The first mapping found; runMapping's repository holds one mapping, M_CUST or the one
     * converted from the interface, so it stands for the mapping under test.
     */
    private static Mapping mapping(IOdiEntityManager pEm) {
        return (Mapping) pEm.getFinder(Mapping.class).findAll().iterator().next();
    }

    /**
     * Runs pWork in a new transaction of pInstance on the transactional entity manager and returns
     * its result. Runtime exceptions pass through unchanged; checked ones are wrapped, so a
     * failing step surfaces as a RuntimeException with the original as cause.
     */
    private static Object tx(final OdiInstance pInstance, final Work pWork) {
        return new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        try {
                            return pWork.run(pInstance.getTransactionalEntityManager());
                        } catch (RuntimeException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
    }
}
