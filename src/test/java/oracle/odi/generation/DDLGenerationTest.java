/*
 * Two JUnit tests drive DDLGeneratorServiceImpl end to end against a fresh in-memory HSQLDB
 * database and a fresh test repository. Each test calls setUp once to build the topology, model
 * and folder in one transaction, then calls generate. generate diffs the model against the live
 * schema, turns every difference into a procedure, reads back the procedure's command texts and
 * generates a V1 scenario. run then starts that scenario through a RuntimeAgent so the DDL reaches
 * the database, and JDBC metadata read through the test's own connection confirms the result. The
 * model and folder ids returned by setUp are what carry state from one transaction to the next.
 */
package oracle.odi.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.reverse.ReverseService;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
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
import oracle.odi.generation.support.DDLGeneratorServiceImpl;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.ExecutionInfo.SessionStatus;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Compares a HYPERSONIC_SQL model holding one datastore with an HSQLDB schema that lacks it through
 * DDLGeneratorServiceImpl, generates the DDL procedure into a folder, checks its create table
 * command (a NUMERIC column with its length and scale), runs the procedure's scenario and finds
 * the table in the target schema; a column added
 * to the datastore then gives an add column procedure, its type written with the datatype's create
 * mask (DATE takes no length).
 */
public class DDLGenerationTest {

    @Test
    public void createsMissingTableThenAddsColumn() throws Exception {
        // The nanoTime suffix gives each run its own in-memory database, so no table from another
        // test in the same JVM can show up in the diff or in the metadata checks.
        String url = "jdbc:hsqldb:mem:ddlgen" + System.nanoTime();
        // This connection stays open until the finally block and is used only to inspect or change
        // the schema; the scenario reaches the same database through the data server built on this
        // URL.
        Connection data = DriverManager.getConnection(url, "SA", "");
        final OdiInstance instance = TestRepositories.create("ddlgen").open();
        try {
            // ids[0] is the model id and ids[1] the folder id, as returned by setUp.
            final Number[] ids = setUp(instance, url);
            // CUSTOMER exists only in the model at this point, so the single difference is the
            // missing table, which gives one command.
            List<String> commands = generate(instance, ids[0], ids[1], "DDL_CUSTOMER");
            assertEquals(1, commands.size());
            String create = commands.get(0).toUpperCase();
            assertTrue(create, create.startsWith("CREATE TABLE PUBLIC.CUSTOMER"));
            // The column was set up with length 10 and scale 2, which the NUMERIC create mask
            // writes as (10,2).
            assertTrue(create, create.contains("ID NUMERIC(10,2)"));
            assertTrue(create, create.contains("NAME VARCHAR(40)"));

            // generate named the scenario after the procedure, with version V1, which is what run
            // starts.
            ExecutionInfo info = run(instance, "DDL_CUSTOMER");
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            // JDBC returns getColumns rows ordered by ordinal position, so ID must come before
            // NAME, and the final assertFalse rules out any extra column.
            ResultSet rs = data.getMetaData().getColumns(null, "PUBLIC", "CUSTOMER", null);
            assertTrue(rs.next());
            assertEquals("ID", rs.getString("COLUMN_NAME"));
            assertTrue(rs.next());
            assertEquals("NAME", rs.getString("COLUMN_NAME"));
            assertFalse(rs.next());

            // The new column is added in its own transaction, so it is committed before generate
            // reads the model in another one.
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            OdiDataStore customer = ((IOdiDataStoreFinder) instance.getTransactionalEntityManager()
                                    .getFinder(OdiDataStore.class)).findByName("CUSTOMER", "DDL_MODEL");
                            // No persist call follows; the column is created against the CUSTOMER
                            // datastore that was just loaded through the finder.
                            OdiColumn born = new OdiColumn(customer, "BORN");
                            born.setDataTypeCode("DATE");
                            // The length of 10 is set, yet the expected ALTER below has no "(10)",
                            // because the DATE mask carries no length.
                            born.setLength(10);
                            return null;
                        }
                    });
            // A new procedure name keeps this procedure and its scenario apart from DDL_CUSTOMER.
            // The table now has ID and NAME, so the only difference left is BORN.
            commands = generate(instance, ids[0], ids[1], "DDL_CUSTOMER_BORN");
            assertEquals(1, commands.size());
            assertEquals("ALTER TABLE PUBLIC.CUSTOMER ADD BORN DATE", commands.get(0).toUpperCase());
        } finally {
            // The repository instance is closed before the data connection, in the finally block,
            // so both are released even when an assertion fails.
            instance.close();
            data.close();
        }
    }

    /**
     * A table with DECIMAL and CHAR columns reversed into the model, then dropped: its create table
     * command writes the columns with the masks of the data types HSQLDB's metadata named them by.
     */
    @Test
    public void reversedDecimalAndCharColumnsGiveTheirDdl() throws Exception {
        // The nanoTime suffix gives this test its own in-memory database as well.
        String url = "jdbc:hsqldb:mem:ddlrev" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        final OdiInstance instance = TestRepositories.create("ddlrev").open();
        try {
            // PRICE is created before setUp and before the reverse, so the reverse can find it;
            // the CHAR(3) and DECIMAL(9,2) types are what the generated DDL must reproduce.
            data.createStatement().execute("CREATE TABLE PRICE (CODE CHAR(3) NOT NULL, PRICE DECIMAL(9,2))");
            final Number[] ids = setUp(instance, url);
            // The reverse runs in its own transaction. Its checked exceptions are rethrown as
            // RuntimeException so they leave the callback and fail the test.
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            try {
                                // A standard reverse of all datastores adds PRICE to the model,
                                // with the data types named by HSQLDB's metadata.
                                return ReverseService.doStandardReverse(instance, ids[0], ReverseService.DataStoreSelection.ALL, null);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
            // Dropping the table makes PRICE a missing table again, so the diff must produce a
            // create for it.
            data.createStatement().execute("DROP TABLE PRICE");
            String create = null;
            // The CUSTOMER datastore from setUp is missing from the database too, so several
            // commands can come back; the loop keeps the one that creates PUBLIC.PRICE.
            for (String command : generate(instance, ids[0], ids[1], "DDL_PRICE")) {
                create = command.toUpperCase().startsWith("CREATE TABLE PUBLIC.PRICE") ? command.toUpperCase() : create;
            }
            // Both column types must come back with their sizes: CHAR with length 3, and DECIMAL
            // with precision 9 and scale 2.
            assertTrue(create, create.contains("CODE CHAR(3)") && create.contains("PRICE DECIMAL(9,2)"));
            ExecutionInfo info = run(instance, "DDL_PRICE");
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            ResultSet rs = data.getMetaData().getColumns(null, "PUBLIC", "PRICE", null);
            assertTrue(rs.next());
            // HSQLDB reports the CHAR column under the type name CHARACTER, with COLUMN_SIZE 3.
            assertEquals("CHARACTER 3", rs.getString("TYPE_NAME") + " " + rs.getInt("COLUMN_SIZE"));
            assertTrue(rs.next());
            // For DECIMAL, COLUMN_SIZE holds the precision (9) and DECIMAL_DIGITS holds the scale
            // (2).
            assertEquals("DECIMAL 9,2", rs.getString("TYPE_NAME") + " " + rs.getInt("COLUMN_SIZE") + "," + rs.getInt("DECIMAL_DIGITS"));
        } finally {
            instance.close();
            data.close();
        }
    }

    /** Creates the topology of pUrl, a model with the datastore CUSTOMER (ID, NAME) and a folder. */
    private static Number[] setUp(final OdiInstance pInstance, final String pUrl) {
        // The whole setup runs in one transaction, and the callback's Object result is cast back
        // to the id pair.
        return (Number[]) new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        // The HYPERSONIC_SQL technology is looked up by code among the
                        // repository's existing technologies rather than created here.
                        OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                .findByCode("HYPERSONIC_SQL");
                        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                        OdiDataServer server = new OdiDataServer(techno, "HSQL_DDL");
                        server.setUsername("SA");
                        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
                        // The data server points at pUrl, so sessions run by the agent open the
                        // same in-memory database that the test inspects.
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl, TestRepositories.DRIVER));
                        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                        physical.setSchemaName("PUBLIC");
                        physical.setWorkSchemaName("PUBLIC");
                        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_HSQL_DDL");
                        // The mapping ties the logical schema to the PUBLIC physical schema in the
                        // default context, which is the context generate diffs in.
                        new OdiContextualSchemaMapping(context, logical, physical);
                        OdiModel model = new OdiModel(logical, "Ddl Model", "DDL_MODEL");
                        model.setReverseContext(context);
                        // CUSTOMER goes into the model's global submodel; its two columns give the
                        // NUMERIC(10,2) and VARCHAR(40) parts of the first test's create command.
                        OdiDataStore customer = new OdiDataStore(model.getGlobalSubModel(), "CUSTOMER");
                        OdiColumn id = new OdiColumn(customer, "ID");
                        id.setDataTypeCode("NUMERIC");
                        id.setLength(10);
                        id.setScale(2);
                        OdiColumn name = new OdiColumn(customer, "NAME");
                        name.setDataTypeCode("VARCHAR");
                        name.setLength(40);
                        OdiFolder folder = new OdiFolder(new OdiProject("Ddl", "DDL"), "F");
                        // The data server, schemas, mapping, datastore and columns get no persist
                        // call of their own; only the technology, context, model and project are
                        // passed to persist.
                        em.persist(techno);
                        em.persist(context);
                        em.persist(model);
                        em.persist(folder.getProject());
                        // The ids are read after the persist calls and returned as a pair: the
                        // model id first, then the folder id.
                        return new Number[] { model.getModelId(), folder.getFolderId() };
                    }
                });
    }

    /** Computes the differences of the model, generates them all as a procedure and returns its commands. */
    private static List<String> generate(final OdiInstance pInstance, final Number pModelId, final Number pFolderId,
            final String pName) {
        // The callback returns Object, so the result is cast unchecked to the list of command
        // texts.
        return (List<String>) new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        try {
                            IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                            DDLGeneratorServiceImpl service = new DDLGeneratorServiceImpl(pInstance);
                            // The diff is computed in the default context, using its code.
                            String context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext().getCode();
                            DDLDifferences diffs = service.computeDDLDifferences(pModelId, context, false);
                            // Every difference is marked for generation, so the procedure holds
                            // one command per difference.
                            for (DDLDiff diff : diffs.getDiffs()) {
                                diff.setToGenerate(true);
                            }
                            Number procId = service.generateProcedure(pName, null, pFolderId, diffs);
                            // The procedure is reloaded by the id that generateProcedure returned,
                            // so its lines can be read back.
                            OdiUserProcedure proc = (OdiUserProcedure) em.getFinder(OdiUserProcedure.class).findById(procId);
                            List<String> res = new ArrayList<String>();
                            // Each procedure line contributes its target expression text, in the
                            // order the lines come from getLines.
                            for (OdiProcedureLine line : proc.getLines()) {
                                res.add(line.getTargetExpressionText());
                            }
                            // The scenario is generated inside the same transaction, under the
                            // procedure's name and version V1, which run later starts.
                            new OdiScenarioGeneratorImpl(pInstance).generateScenario(proc, pName, "V1");
                            return res;
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
    }

    /**
     * Starts scenario pName, version V1, in the GLOBAL context as SUPERVISOR, and returns its
     * ExecutionInfo; the callers assert that the session status is DONE.
     */
    private static ExecutionInfo run(OdiInstance pInstance, String pName) throws Exception {
        RuntimeAgent agent = new RuntimeAgent(pInstance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
        return agent.startScenario(pName, "V1", null, null, "GLOBAL", null, null, true);
    }
}
