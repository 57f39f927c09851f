/*
 * Drives each reverse end to end against throwaway repositories. A test first builds its source,
 * which is an in-memory HSQLDB database or delimited files in a temporary directory. A create
 * helper then persists the topology and a model in one transaction and returns only ids, so later
 * transactions and reopened instances load the objects again. The reverse itself runs in a
 * separate transaction through a small wrapper that turns checked exceptions into
 * RuntimeException. Several tests then close the instance and open a new one from the same
 * TestRepositories before asserting, so the finders see what was committed. The customized tests
 * start an agent session instead and check its status before reading the model.
 */
package oracle.odi.core.service.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.StepModel;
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
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.SessionStatusInfo;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Reverses an HSQLDB schema holding DEPT and EMP (primary keys, EMP with a foreign key to DEPT) into
 * a HYPERSONIC_SQL model through ReverseService.doStandardReverse, and reads back through the
 * finders the datastores, columns, primary key and reference the reverse wrote; a second reverse
 * after a column is added updates the model without duplicating what it holds. A delimited file
 * datastore of a File model is reversed from its file through ReverseService.doFileReverse. A
 * customized reverse runs the model's RKM in a session on the embedded agent.
 */
public class ReverseServiceTest {

    @Test
    public void standardReverseOfTwoTables() throws Exception {
        // The URL given to the model's data server is read back from this connection's metadata,
        // so the reverse reads the same in-memory database that createTables filled.
        Connection data = createTables();
        TestRepositories repositories = TestRepositories.create("reverse");
        OdiInstance instance = repositories.open();
        try {
            // createModel commits the topology and model in its own transaction, and reverse
            // receives only the model id in a second transaction.
            reverse(instance, createModel(instance, data.getMetaData().getURL()));

            IOdiDataStoreFinder finder = (IOdiDataStoreFinder) instance.getTransactionalEntityManager()
                    .getFinder(OdiDataStore.class);
            // REVERSED is the code passed to the model's constructor in createModel; findByModel
            // and findByName look datastores up by that string.
            assertEquals(2, finder.findByModel("REVERSED").size());
            OdiDataStore dept = finder.findByName("DEPT", "REVERSED");
            // columns() lists name and datatype code in getColumns order, so this string also
            // checks that the order declared in CREATE TABLE is kept; VARCHAR(30) shows only as
            // VARCHAR here.
            assertEquals("[DEPT_ID INTEGER, DEPT_NAME VARCHAR]", columns(dept));
            assertEquals("DEPT_ID", dept.getPrimaryKey().getColumns().get(0).getName());

            OdiDataStore emp = finder.findByName("EMP", "REVERSED");
            assertEquals("[EMP_ID INTEGER, EMP_NAME VARCHAR, DEPT_ID INTEGER]", columns(emp));
            // Index 1 is EMP_NAME, declared VARCHAR(50), so the reverse keeps the declared length
            // as well as the type.
            assertEquals(Integer.valueOf(50), emp.getColumns().get(1).getLength());
            // The PRIMARY KEY clause on EMP_ID in createTables must come back as a key of type
            // PRIMARY_KEY with exactly one column.
            OdiKey pk = emp.getPrimaryKey();
            assertNotNull(pk);
            assertEquals(OdiKey.KeyType.PRIMARY_KEY, pk.getKeyType());
            assertEquals(1, pk.getColumns().size());
            assertEquals("EMP_ID", pk.getColumns().get(0).getName());

            // FK_EMP_DEPT is the constraint name from createTables; the reverse keeps it as the
            // reference name and points it at the DEPT datastore found above.
            assertEquals(1, emp.getOutboundReferences().size());
            OdiReference fk = emp.getOutboundReferences().iterator().next();
            assertEquals("FK_EMP_DEPT", fk.getName());
            assertEquals(OdiReference.ReferenceType.DB_REFERENCE, fk.getReferenceType());
            assertEquals(dept, fk.getPrimaryDataStore());
            assertEquals(1, fk.getReferenceColumns().size());
            ReferenceColumn pair = fk.getReferenceColumns().iterator().next();
            // Index 2 of EMP and index 0 of DEPT are both DEPT_ID, so the single pair links the
            // foreign-key column to the referenced primary-key column.
            assertEquals(emp.getColumns().get(2), pair.getForeignKeyColumn());
            assertEquals(dept.getColumns().get(0), pair.getPrimaryKeyColumn());
            // every row the reverse wrote has a global id, as the API's own objects do
            for (IRepositoryEntity written : new IRepositoryEntity[] { emp, emp.getColumns().get(0), pk, fk }) {
                // The entity's toString is the assertion message, so a failure names which of the
                // four objects has no global id.
                assertNotNull(written.toString(), written.getGlobalId());
            }
        } finally {
            // Both are closed even when an assertion fails.
            instance.close();
            data.close();
        }
    }

    @Test
    public void secondReverseUpdatesTheModel() throws Exception {
        Connection data = createTables();
        TestRepositories repositories = TestRepositories.create("rereverse");
        OdiInstance instance = repositories.open();
        try {
            // The id is kept so that both reverses target the same model.
            Number modelId = createModel(instance, data.getMetaData().getURL());
            reverse(instance, modelId);
            Statement st = data.createStatement();
            // This adds a fourth column to EMP between the two reverses; the second pass must pick
            // it up and keep what the first pass wrote.
            st.execute("ALTER TABLE EMP ADD COLUMN HIRED DATE");
            st.close();
            reverse(instance, modelId);
        } finally {
            instance.close();
        }
        // A new instance on the same repositories reads what the two reverse transactions
        // committed, not objects held by the first instance.
        instance = repositories.open();
        try {
            IOdiDataStoreFinder finder = (IOdiDataStoreFinder) instance.getTransactionalEntityManager()
                    .getFinder(OdiDataStore.class);
            // There are still two datastores, so the second reverse updated DEPT and EMP instead
            // of adding copies.
            assertEquals(2, finder.findByModel("REVERSED").size());
            OdiDataStore emp = finder.findByName("EMP", "REVERSED");
            // HIRED comes last, after the three columns the first reverse wrote.
            assertEquals("[EMP_ID INTEGER, EMP_NAME VARCHAR, DEPT_ID INTEGER, HIRED DATE]", columns(emp));
            // One key and one reference after two reverses shows that the second pass added no
            // second primary key and no second FK_EMP_DEPT.
            assertEquals(1, emp.getKeys().size());
            assertEquals(1, emp.getOutboundReferences().size());
        } finally {
            instance.close();
            data.close();
        }
    }

    @Test
    public void fileReverseOfDelimitedFiles() throws Exception {
        // This directory becomes the physical schema of the File data server, and both files are
        // written into it.
        File dir = Files.createTempDirectory("filerev").toFile();
        // orders.csv has one heading line and two data rows, and CUSTOMER is quoted in the heading
        // and in the first row; 12.50 is the widest AMOUNT value at five characters.
        Files.write(new File(dir, "orders.csv").toPath(),
                "ORDER_ID,\"CUSTOMER\",AMOUNT\n1,\"Smith\",12.50\n2,Jones,7\n".getBytes("UTF-8"));
        Files.write(new File(dir, "raw.txt").toPath(), "a;bb\nccc;d\n".getBytes("UTF-8"));
        TestRepositories repositories = TestRepositories.create("filerev");
        OdiInstance instance = repositories.open();
        try {
            // The ids come back as ORDERS then RAW, and each datastore is reversed in its own
            // transaction.
            for (Number id : createFileDataStores(instance, dir.getPath())) {
                fileReverse(instance, id);
            }
        } finally {
            instance.close();
        }
        instance = repositories.open();
        try {
            IOdiDataStoreFinder finder = (IOdiDataStoreFinder) instance.getTransactionalEntityManager()
                    .getFinder(OdiDataStore.class);
            // Lengths are the widest data value of each field, with the heading line excluded and
            // the quotes stripped: ORDER_ID 1 and 2 give 1 (the heading ORDER_ID would give 8),
            // Smith and Jones give 5, and 12.50 against 7 gives 5; every field is typed STRING.
            assertEquals("[ORDER_ID STRING 1, CUSTOMER STRING 5, AMOUNT STRING 5]",
                    fileColumns(finder.findByName("ORDERS", "FILES")));
            // without heading lines the columns are numbered
            assertEquals("[C1 STRING 3, C2 STRING 2]", fileColumns(finder.findByName("RAW", "FILES")));
        } finally {
            instance.close();
        }
    }

    /** A quoted field holding the field separator stays one field; the datastore is returned as reversed. */
    @Test
    public void fileReverseKeepsAQuotedSeparatorInItsField() throws Exception {
        File dir = Files.createTempDirectory("filerevq").toFile();
        Files.write(new File(dir, "orders.csv").toPath(),
                "ORDER_ID,CUSTOMER,AMOUNT\n1,\"Smith, Jones\",12.50\n2,Brown,7\n".getBytes("UTF-8"));
        // raw.txt is written only because createFileDataStores declares RAW over it; this test
        // reverses ORDERS alone.
        Files.write(new File(dir, "raw.txt").toPath(), "a\n".getBytes("UTF-8"));
        OdiInstance instance = TestRepositories.create("filerevq").open();
        try {
            // get(0) is the ORDERS id, and the datastore returned by doFileReverse is checked
            // directly in the same open instance.
            OdiDataStore orders = fileReverse(instance, createFileDataStores(instance, dir.getPath()).get(0));
            // 12 is the length of Smith, Jones with its comma and space but without the quotes,
            // which holds only if the field was not cut at the comma.
            assertEquals("[ORDER_ID STRING 1, CUSTOMER STRING 12, AMOUNT STRING 5]", fileColumns(orders));
        } finally {
            instance.close();
        }
    }

    @Test
    public void customizedReverseRunsTheRkmOnTheAgent() throws Exception {
        // System.nanoTime makes the database name differ on each call, so this test's tables are
        // kept apart from those of other tests.
        Connection data = DriverManager.getConnection("jdbc:hsqldb:mem:custrev" + System.nanoTime(), "SA", "");
        Statement st = data.createStatement();
        // The RKM copies TYPE_NAME and COLUMN_SIZE from this definition, so VARCHAR(40) must come
        // back as VARCHAR with length 40.
        st.execute("CREATE TABLE CUST (CUST_ID INTEGER NOT NULL, CUST_NAME VARCHAR(40))");
        st.close();
        TestRepositories repositories = TestRepositories.create("custrev");
        OdiInstance instance = repositories.open();
        try {
            final Number modelId = createCustomizedModel(instance, data.getMetaData().getURL());
            // The test does not assume the session has ended when doCustomReverse returns: it
            // polls the session's status by the id in info.
            ExecutionInfo info = ReverseService.doCustomReverse(instance, modelId, Integer.valueOf(5));
            RuntimeAgent agent = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
            SessionStatusInfo status = agent.getSessionStatus(Collections.singletonList(info.getSessionId())).get(0);
            // Polls at most 300 times, 100 ms apart (about 30 seconds), and stops early once the
            // status is D or E.
            for (int i = 0; i < 300 && !"D".equals(status.getSessionStatus()) && !"E".equals(status.getSessionStatus()); i++) {
                Thread.sleep(100);
                status = agent.getSessionStatus(Collections.singletonList(info.getSessionId())).get(0);
            }
            // Only D passes; on any other status the session message becomes the failure text.
            assertEquals(status.getSessionMessage(), "D", status.getSessionStatus());
        } finally {
            instance.close();
        }
        // A fresh instance reads the datastore that the RKM session committed.
        instance = repositories.open();
        try {
            IOdiDataStoreFinder finder = (IOdiDataStoreFinder) instance.getTransactionalEntityManager()
                    .getFinder(OdiDataStore.class);
            OdiDataStore cust = finder.findByName("CUST", "CUSTOM");
            assertNotNull(cust);
            assertEquals("[CUST_ID INTEGER, CUST_NAME VARCHAR]", columns(cust));
            // 40 comes from COLUMN_SIZE of VARCHAR(40), which the RKM's column insert stores in
            // LONGC.
            assertEquals(Integer.valueOf(40), cust.getColumns().get(1).getLength());
        } finally {
            instance.close();
            data.close();
        }
    }

    /** A package's reverse step on the customized model runs the model's RKM, as the customized reverse does. */
    @Test
    public void packageReverseStepRunsTheRkmOfACustomizedModel() throws Exception {
        Connection data = DriverManager.getConnection("jdbc:hsqldb:mem:custrevpack" + System.nanoTime(), "SA", "");
        data.createStatement().execute("CREATE TABLE CUST (CUST_ID INTEGER NOT NULL, CUST_NAME VARCHAR(40))");
        final OdiInstance instance = TestRepositories.create("custrevpack").open();
        try {
            final Number modelId = createCustomizedModel(instance, data.getMetaData().getURL());
            // The package is built and persisted, and scenario REV version 001 generated, in one
            // transaction, so the scenario exists before the agent is asked to start it.
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            IOdiEntityManager em = instance.getTransactionalEntityManager();
                            OdiModel model = (OdiModel) em.findById(OdiModel.class, modelId);
                            // The folder is made in the RKM's project, which createCustomizedModel
                            // already persisted.
                            OdiPackage pack = new OdiPackage(new OdiFolder(model.getRKM().getProject(), "F"), "REV");
                            // The step's action is a reverse of the model, which for this
                            // CUSTOMIZED model runs its RKM.
                            new StepModel(pack, model, "reverse").setAction(new StepModel.ReverseModel());
                            em.persist(pack);
                            try {
                                return new OdiScenarioGeneratorImpl(instance).generateScenario(pack, "REV", "001");
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
            // The status is read straight from the ExecutionInfo that startScenario returns;
            // unlike the customized reverse test, nothing is polled here.
            ExecutionInfo info = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray())
                    .startScenario("REV", "001", null, null, "GLOBAL", null, null, true);
            assertEquals(info.getStatusMessage(), ExecutionInfo.SessionStatus.DONE, info.getSessionStatus());
            OdiDataStore cust = ((IOdiDataStoreFinder) instance.getTransactionalEntityManager().getFinder(OdiDataStore.class))
                    .findByName("CUST", "CUSTOM");
            assertEquals("[CUST_ID INTEGER, CUST_NAME VARCHAR]", columns(cust));
            // the RKM writes every column optional; a standard reverse would read CUST_ID as mandatory
            assertFalse(cust.getColumns().get(0).isMandatory());
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * Creates the topology of the HSQLDB data server at pUrl and a CUSTOMIZED model on it whose RKM
     * (the test's own) writes the datastore CUST into SNP_REV_TABLE and its columns, read from the
     * data server's dictionary by the source command, into SNP_REV_COL, then runs the second phase.
     */
    private static Number createCustomizedModel(final OdiInstance pInstance, final String pUrl) {
        // Everything is built and persisted in one transaction, and only the model id, read after
        // persist, leaves it.
        return (Number) new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        IOdiTechnologyFinder technos = (IOdiTechnologyFinder) em.getFinder(OdiTechnology.class);
                        OdiTechnology techno = technos.findByCode("HYPERSONIC_SQL");
                        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                        OdiDataServer server = new OdiDataServer(techno, "HSQL_CUSTREV");
                        server.setUsername("SA");
                        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
                        // The data server uses the given URL and the shared test driver, so it
                        // reaches the same in-memory database as the test's connection.
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl, TestRepositories.DRIVER));
                        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                        physical.setSchemaName("PUBLIC");
                        physical.setWorkSchemaName("PUBLIC");
                        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_HSQL_CUSTREV");
                        new OdiContextualSchemaMapping(context, logical, physical);
                        // This subquery sits inside both RKM inserts and finds the model's
                        // internal id from its code CUSTOM, since that id is not known when the
                        // command text is built.
                        String model = "(select I_MOD from SNP_MODEL where COD_MOD='CUSTOM')";
                        OdiRKM rkm = new OdiRKM(new OdiProject("Reverse", "REVERSE"), "RKM_TEST");
                        // Line table registers CUST as a table of the model (type T) in
                        // SNP_REV_TABLE.
                        rkm.addLine("table", command(techno, "insert into SNP_REV_TABLE (I_MOD, TABLE_NAME, TABLE_TYPE)"
                                + " values (" + model + ", 'CUST', 'T')"), null, null);
                        // Line columns pairs a target insert with a source select: each row that
                        // the select reads from INFORMATION_SCHEMA.SYSTEM_COLUMNS binds
                        // COLUMN_NAME, ORDINAL_POSITION, TYPE_NAME and COLUMN_SIZE to the insert's
                        // colon names, while SCALEC is 0 and COL_MANDATORY is '0' for every
                        // column.
                        rkm.addLine("columns", command(techno, "insert into SNP_REV_COL (I_MOD, TABLE_NAME, COL_NAME, POS,"
                                + " SOURCE_DT, LONGC, SCALEC, COL_MANDATORY) values (" + model + ", 'CUST', :COLUMN_NAME,"
                                + " :ORDINAL_POSITION, :TYPE_NAME, :COLUMN_SIZE, 0, '0')"),
                                command(techno, "select COLUMN_NAME, ORDINAL_POSITION, TYPE_NAME, COLUMN_SIZE"
                                + " from INFORMATION_SCHEMA.SYSTEM_COLUMNS where TABLE_NAME='CUST'"), null);
                        // Line set metadata runs OdiReverseSetMetaData, added last, after the two
                        // lines that fill SNP_REV_TABLE and SNP_REV_COL.
                        rkm.addLine("set metadata", command(technos.findByCode("TORRORIX_API"), "OdiReverseSetMetaData"), null, null);
                        OdiModel odiModel = new OdiModel(logical, "Custom", "CUSTOM");
                        odiModel.setReverseContext(context);
                        // CUSTOMIZED ties the model's reverse to the RKM set on the next line, not
                        // to the standard reverse.
                        odiModel.setReverseType(OdiModel.ReverseType.CUSTOMIZED);
                        odiModel.setRKM(rkm);
                        em.persist(techno);
                        em.persist(context);
                        // The RKM's project is persisted apart from the model, which refers to the
                        // RKM.
                        em.persist(rkm.getProject());
                        em.persist(odiModel);
                        return odiModel.getModelId();
                    }
                });
    }

    /**
     * Wraps command text in a procedure line command on the given technology, with an Expression
     * of SqlGroupType NONE; every other constructor argument is null except the single true flag.
     */
    private static OdiProcedureLineCmd command(OdiTechnology pTechno, String pText) {
        return new OdiProcedureLineCmd(null, null, true, null, null, pTechno, null,
                new Expression(pText, null, Expression.SqlGroupType.NONE));
    }

    /**
     * Creates a File data server whose physical schema is the directory pDir, a model on it, and
     * two delimited file datastores: ORDERS (orders.csv, one heading line) and RAW (raw.txt, none).
     */
    @SuppressWarnings("unchecked")
    private static List<Number> createFileDataStores(final OdiInstance pInstance, final String pDir) {
        // Returns the ORDERS id and then the RAW id, both read after the model is persisted.
        return (List<Number>) new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class)).findByCode("FILE");
                        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                        OdiDataServer server = new OdiDataServer(techno, "FILE_REV");
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings("jdbc:snps:dbfile",
                                "com.torrorix.jdbc.driver.file.FileDriver"));
                        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                        // The directory path is the schema, so doFileReverse finds orders.csv and
                        // raw.txt as resource names under it.
                        physical.setSchemaName(pDir);
                        physical.setWorkSchemaName(pDir);
                        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_FILE_REV");
                        new OdiContextualSchemaMapping(context, logical, physical);
                        OdiModel model = new OdiModel(logical, "Files", "FILES");
                        model.setReverseContext(context);
                        // Both datastores sit in the model's global sub-model and reach the
                        // repository only through em.persist(model).
                        OdiDataStore orders = new OdiDataStore(model.getGlobalSubModel(), "ORDERS");
                        orders.setResourceName("orders.csv");
                        // ORDERS uses comma fields, double-quote enclosure and one heading line,
                        // as the ORDERS assertions expect.
                        orders.setFileDescriptor(new OdiDataStore.FileDescriptor(OdiDataStore.FileDescriptor.Format.DELIMITED,
                                ",", "\"", "\n", 1, "."));
                        OdiDataStore raw = new OdiDataStore(model.getGlobalSubModel(), "RAW");
                        raw.setResourceName("raw.txt");
                        // RAW uses semicolon fields, no enclosure and no heading line, so its
                        // fields get numbered names.
                        raw.setFileDescriptor(new OdiDataStore.FileDescriptor(OdiDataStore.FileDescriptor.Format.DELIMITED,
                                ";", null, "\n", 0, "."));
                        em.persist(techno);
                        em.persist(context);
                        em.persist(model);
                        List<Number> ids = new ArrayList<Number>();
                        ids.add(orders.getDataStoreId());
                        ids.add(raw.getDataStoreId());
                        return ids;
                    }
                });
    }

    /**
     * Returns the datastore doFileReverse gives back; checked exceptions are wrapped in
     * RuntimeException, because the callback declares none.
     */
    private static OdiDataStore fileReverse(final OdiInstance pInstance, final Number pDataStoreId) {
        return (OdiDataStore) new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        try {
                            return ReverseService.doFileReverse(pInstance, pDataStoreId);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
    }

    private static String fileColumns(OdiDataStore pDataStore) {
        List<String> res = new ArrayList<String>();
        for (OdiColumn column : pDataStore.getColumns()) {
            // Adds the length to the form columns() uses, for example ORDER_ID STRING 1.
            res.add(column.getName() + " " + column.getDataType().getCode() + " " + column.getLength());
        }
        return res.toString();
    }

    private static Connection createTables() throws Exception {
        Connection data = DriverManager.getConnection("jdbc:hsqldb:mem:revdata" + System.nanoTime(), "SA", "");
        Statement st = data.createStatement();
        // DEPT is created first, because EMP's FK_EMP_DEPT references it.
        st.execute("CREATE TABLE DEPT (DEPT_ID INTEGER NOT NULL PRIMARY KEY, DEPT_NAME VARCHAR(30))");
        st.execute("CREATE TABLE EMP (EMP_ID INTEGER NOT NULL PRIMARY KEY, EMP_NAME VARCHAR(50) NOT NULL, "
                + "DEPT_ID INTEGER, CONSTRAINT FK_EMP_DEPT FOREIGN KEY (DEPT_ID) REFERENCES DEPT (DEPT_ID))");
        st.close();
        return data;
    }

    /** Creates the topology of the data server at pUrl in the default context, and a model on it. */
    private static Number createModel(final OdiInstance pInstance, final String pUrl) {
        // Sets no reverse type and no RKM, unlike createCustomizedModel; the tests reverse this
        // model through doStandardReverse.
        return (Number) new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                .findByCode("HYPERSONIC_SQL");
                        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                        OdiDataServer server = new OdiDataServer(techno, "HSQL_REV");
                        server.setUsername("SA");
                        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl, TestRepositories.DRIVER));
                        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                        physical.setSchemaName("PUBLIC");
                        physical.setWorkSchemaName("PUBLIC");
                        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_HSQL_REV");
                        new OdiContextualSchemaMapping(context, logical, physical);
                        OdiModel model = new OdiModel(logical, "Reversed", "REVERSED");
                        model.setReverseContext(context);
                        em.persist(techno);
                        em.persist(context);
                        em.persist(model);
                        return model.getModelId();
                    }
                });
    }

    private static void reverse(final OdiInstance pInstance, final Number pModelId) {
        new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        try {
                            // ALL asks for every datastore of the schema, which here means DEPT
                            // and EMP; the returned result is discarded.
                            return ReverseService.doStandardReverse(pInstance, pModelId,
                                    ReverseService.DataStoreSelection.ALL, null);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
    }

    private static String columns(OdiDataStore pDataStore) {
        List<String> res = new ArrayList<String>();
        for (OdiColumn column : pDataStore.getColumns()) {
            // Renders each column as name and datatype code in getColumns order, for example
            // [DEPT_ID INTEGER, DEPT_NAME VARCHAR].
            res.add(column.getName() + " " + column.getDataType().getCode());
        }
        return res.toString();
    }
}
