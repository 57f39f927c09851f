/*
 * Tests domain objects of the repository in two ways. Two tests open repositories through
 * TestRepositories and do their work inside TransactionTemplate callbacks on the instance's
 * transactional entity manager. createAndReadBack builds in one instance, closes it, and lets
 * checkReadBack look everything up again through a second one. The remaining tests build small
 * object graphs in memory, with no repository or transaction, and each shows one rule of a domain
 * class through its constructors and setters.
 */
package oracle.odi.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collection;
import java.util.List;

import oracle.odi.adapter.OdiLocationAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiCubeUsesDimension;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.dimension.OdiKeyPartUse;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiLevelAttribute;
import oracle.odi.domain.dimension.OdiNaturalKeyMember;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.finder.IOdiFolderFinder;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiContextualSchemaMappingFinder;
import oracle.odi.domain.topology.finder.IOdiDataServerFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.setup.TestRepositories;
import oracle.ogg.domain.OggProject;
import oracle.ogg.domain.OggSolution;
import oracle.ogg.domain.OggSolutionElement;
import oracle.ogg.domain.util.IParameterValueConverter;

import org.junit.Test;

/**
 * Builds a HYPERSONIC_SQL topology (data server, physical and logical schema mapped in the default
 * context), a model with a datastore of two typed columns and a project with a folder in one
 * transaction, then reads them back in a new instance through their finders and checks how they
 * are linked; also that a column refuses a data type code its technology lacks.
 */
public class DesignObjectsTest {

    /**
     * Two phases against the one repository set named design. The first instance builds and
     * persists the whole graph in a single transaction and is closed before the second is opened,
     * so checkReadBack works only from what the first transaction left in the repository.
     */
    @Test
    public void createAndReadBack() throws Exception {
        TestRepositories repositories = TestRepositories.create("design");
        final OdiInstance instance = repositories.open();
        try {
            // Everything built in this callback is written when it returns normally; the persist
            // calls sit at its end, after the graph is complete.
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            IOdiEntityManager em = instance.getTransactionalEntityManager();
                            // The technology and the default context are looked up, not created,
                            // so a newly created repository must already hold HYPERSONIC_SQL and a
                            // default context for this test to run.
                            OdiTechnology technology = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                    .findByCode("HYPERSONIC_SQL");
                            OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class))
                                    .findDefaultContext();
                            OdiDataServer dataServer = new OdiDataServer(technology, "DS_HSQL");
                            dataServer.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(
                                    "jdbc:hsqldb:mem:designdata", "org.hsqldb.jdbc.JDBCDriver"));
                            dataServer.setUsername("SA");
                            dataServer.setPassword(ObfuscatedString.obfuscate("", instance));
                            // The physical schema is tied to its data server by its constructor;
                            // the contextual mapping below joins it to LS_HSQL in the default
                            // context, the pair checkReadBack's mapping finder queries by.
                            OdiPhysicalSchema physicalSchema = new OdiPhysicalSchema(dataServer);
                            physicalSchema.setSchemaName("PUBLIC");
                            physicalSchema.setWorkSchemaName("PUBLIC");
                            OdiLogicalSchema logicalSchema = new OdiLogicalSchema(technology, "LS_HSQL");
                            // The mapping object is neither kept nor persisted on its own;
                            // checkReadBack finds it only if persisting the technology or context
                            // carries it into the repository.
                            new OdiContextualSchemaMapping(context, logicalSchema, physicalSchema);

                            OdiModel model = new OdiModel(logicalSchema, "Model Hsql", "MODEL_HSQL");
                            // The datastore goes into the model's global sub-model, yet
                            // checkReadBack finds it by the model code MODEL_HSQL and expects
                            // getModel to return this same model.
                            OdiDataStore dataStore = new OdiDataStore(model.getGlobalSubModel(), "CUSTOMER");
                            // The two columns are typed two ways: ID takes the DataType object
                            // from the technology, NAME only its code, which the column resolves
                            // against its model's technology. Creation order, ID then NAME, is the
                            // order checkReadBack expects from getColumns.
                            OdiColumn id = new OdiColumn(dataStore, "ID");
                            id.setDataType(technology.getDataType("NUMERIC"));
                            id.setLength(10);
                            OdiColumn name = new OdiColumn(dataStore, "NAME");
                            name.setDataTypeCode("VARCHAR");
                            name.setLength(40);

                            OdiProject project = new OdiProject("Project Hsql", "PROJECT_HSQL");
                            new OdiFolder(project, "FOLDER_HSQL");

                            // Only these four roots are persisted; the data server, schemas,
                            // contextual mapping, datastore, columns and folder reach the
                            // repository only through them, and checkReadBack would not find them
                            // otherwise.
                            em.persist(technology);
                            em.persist(context);
                            em.persist(model);
                            em.persist(project);
                        }
                    });
        } finally {
            instance.close();
        }

        // A second instance on the same repository set, opened after the first is closed, so the
        // finders read stored rows rather than the objects built above.
        final OdiInstance reader = repositories.open();
        try {
            new TransactionTemplate(reader.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            checkReadBack(reader.getTransactionalEntityManager());
                        }
                    });
        } finally {
            reader.close();
        }
    }

    /**
     * A column takes only a data type its model's technology defines.
     */
    @Test
    public void unknownDataTypeCodeIsRefused() throws Exception {
        final OdiInstance instance = TestRepositories.create("designtype").open();
        try {
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            OdiTechnology technology = ((IOdiTechnologyFinder) instance.getTransactionalEntityManager()
                                    .getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
                            // The model is never persisted and the transaction is marked
                            // rollback-only at the end, so nothing built here is kept; the
                            // transaction is still needed for the finder that supplies the
                            // technology.
                            OdiModel model = new OdiModel(new OdiLogicalSchema(technology, "LS_TYPE"), "Model Type",
                                    "MODEL_TYPE");
                            OdiColumn column = new OdiColumn(new OdiDataStore(model.getGlobalSubModel(), "T"), "C");
                            try {
                                // VARCHAR2 is not a code of HYPERSONIC_SQL here, while VARCHAR is
                                // (createAndReadBack sets it on NAME), so this call must throw
                                // DomainRuntimeException.
                                column.setDataTypeCode("VARCHAR2");
                                fail("A data type code the technology lacks was accepted");
                            } catch (DomainRuntimeException expected) {
                                // The refused code must leave the column with no data type at all,
                                // not a partly set one.
                                assertNull(column.getDataType());
                            }
                            pStatus.setRollbackOnly();
                        }
                    });
        } finally {
            instance.close();
        }
    }

    /**
     * An element removed from a solution is listed again once it is added back.
     */
    @Test
    public void solutionElementAddedBackAfterRemovalIsListedAgain() {
        // Pure in memory: the same element object is removed and then added back, and contains()
        // checks that the solution lists it after that round trip.
        OggSolution solution = new OggSolution(new OggProject("P"), "S");
        OggSolutionElement element = new OggSolutionElement(solution, "E");
        solution.removeSolutionElement(element);
        solution.addSolutionElement(element);
        assertTrue("The element added back is not listed", solution.getSolutionElements().contains(element));
    }

    /**
     * A number with more than three fraction digits is stored with all of them.
     */
    @Test
    public void numberParameterValueKeepsAllFractionDigits() throws Exception {
        // 1.23456 has five fraction digits; the serialized text must carry all five, not a value
        // rounded to three places such as 1.235.
        assertEquals("1.23456", IParameterValueConverter.NUMBER.serialize(1.23456));
    }

    /**
     * Setting a usage's level again to the level it has keeps its key part uses.
     */
    @Test
    public void sameLevelSetAgainKeepsTheKeyPartUses() {
        // The natural key member on level L (attribute ID) gives the cube usage built on L its key
        // part use, which the test reads as element 0. Setting the same level again must keep
        // exactly that one object, not rebuild or add one.
        OdiDimensionalModel model = new OdiDimensionalModel("DM");
        OdiLevel level = new OdiLevel(new OdiDimension(model, "D"), "L");
        new OdiNaturalKeyMember(level, new OdiLevelAttribute(level, "ID"));
        OdiCubeUsesDimension usage = new OdiCubeUsesDimension(new OdiCube(model, "C"), level);
        OdiKeyPartUse keyPartUse = usage.getKeyPartUses().get(0);
        usage.setLevel(level);
        assertEquals(1, usage.getKeyPartUses().size());
        assertSame(keyPartUse, usage.getKeyPartUses().get(0));
    }

    /**
     * A model without a journalizing KM has no extract process.
     */
    @Test
    public void modelWithoutJkmHasNoExtractProcess() {
        // The empty braces make an anonymous subclass, so the technology exists only in memory
        // with no finder or transaction; the model built on it has no journalizing KM set, and
        // getExtractProcess must return null.
        OdiTechnology technology = new OdiTechnology("Hsql", "HYPERSONIC_SQL") {
        };
        assertNull(new OdiModel(new OdiLogicalSchema(technology, "LS_OGG"), "Model Ogg", "MODEL_OGG").getExtractProcess());
    }

    /**
     * A key whose name is refused is not left on its data store.
     */
    @Test
    public void keyWithRefusedNameIsNotLeftOnItsDataStore() {
        OdiTechnology technology = new OdiTechnology("Hsql", "HYPERSONIC_SQL") {
        };
        OdiDataStore dataStore = new OdiDataStore(new OdiModel(new OdiLogicalSchema(technology, "LS_KEY"), "Model Key",
                "MODEL_KEY").getGlobalSubModel(), "T");
        try {
            // PK T holds a space, so the constructor must throw DomainRuntimeException; the key is
            // built with its data store, and the catch checks that the failed construction left
            // nothing in dataStore.getKeys().
            new OdiKey(dataStore, "PK T");
            fail("A key name with a space was accepted");
        } catch (DomainRuntimeException expected) {
            assertTrue(dataStore.getKeys().isEmpty());
        }
    }

    /**
     * A location given another logical schema takes that schema's physical schema in its context.
     */
    @Test
    public void locationTakesThePhysicalSchemaOfItsNewLogicalSchema() throws Exception {
        OdiTechnology technology = new OdiTechnology("Hsql", "HYPERSONIC_SQL") {
        };
        // Two logical schemas, each mapped in this one GLOBAL context to a physical schema on a
        // data server of its own. The location starts on LS_FIRST; after setLogicalSchema(second)
        // it must resolve through the LS_SECOND mapping, giving secondSchema and its server
        // DS_SECOND.
        OdiContext context = new OdiContext("GLOBAL");
        OdiLogicalSchema first = new OdiLogicalSchema(technology, "LS_FIRST");
        new OdiContextualSchemaMapping(context, first, new OdiPhysicalSchema(new OdiDataServer(technology, "DS_FIRST")));
        OdiLogicalSchema second = new OdiLogicalSchema(technology, "LS_SECOND");
        OdiPhysicalSchema secondSchema = new OdiPhysicalSchema(new OdiDataServer(technology, "DS_SECOND"));
        new OdiContextualSchemaMapping(context, second, secondSchema);
        OdiLocationAdapter location = new OdiLocationAdapter(first, context);
        location.setLogicalSchema(second);
        assertSame(secondSchema, location.getPhysicalSchema());
        assertEquals("DS_SECOND", location.getDataServer().getName());
    }

    /**
     * Runs inside the reader's transaction. Each assertSame holds only if the entity manager hands
     * back one object per stored entity, so an object reached through a link is the very one its
     * finder returns.
     */
    private static void checkReadBack(IOdiEntityManager em) {
        OdiDataServer dataServer = ((IOdiDataServerFinder) em.getFinder(OdiDataServer.class)).findByName("DS_HSQL");
        assertEquals("HYPERSONIC_SQL", dataServer.getTechnology().getInternalName());
        assertEquals("org.hsqldb.jdbc.JDBCDriver", dataServer.getConnectionSettings().getDriverName());
        assertEquals("jdbc:hsqldb:mem:designdata", dataServer.getConnectionSettings().getJdbcUrl());
        // The data server has a single physical schema in this repository, so the first one the
        // iterator gives is the one the contextual mapping below must point to.
        OdiPhysicalSchema physicalSchema = dataServer.getPhysicalSchemas().iterator().next();
        assertEquals("PUBLIC", physicalSchema.getSchemaName());

        OdiLogicalSchema logicalSchema = ((IOdiLogicalSchemaFinder) em.getFinder(OdiLogicalSchema.class))
                .findByName("LS_HSQL");
        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
        // The mapping is looked up by logical schema name and the default context's code, the pair
        // it was created for.
        OdiContextualSchemaMapping mapping = ((IOdiContextualSchemaMappingFinder) em
                .getFinder(OdiContextualSchemaMapping.class)).findByLogicalSchema("LS_HSQL", context.getCode());
        assertSame(logicalSchema, mapping.getLogicalSchema());
        assertSame(physicalSchema, mapping.getPhysicalSchema());
        assertSame(context, mapping.getContext());

        OdiModel model = ((IOdiModelFinder) em.getFinder(OdiModel.class)).findByCode("MODEL_HSQL");
        assertSame(logicalSchema, model.getLogicalSchema());
        OdiDataStore dataStore = ((IOdiDataStoreFinder) em.getFinder(OdiDataStore.class)).findByName("CUSTOMER",
                "MODEL_HSQL");
        assertSame(model, dataStore.getModel());
        // getColumns must keep creation order: index 0 is ID with NUMERIC and length 10, index 1
        // is NAME, whose VARCHAR was set by code and must read back as a full data type.
        List<OdiColumn> columns = dataStore.getColumns();
        assertEquals(2, columns.size());
        assertEquals("ID", columns.get(0).getName());
        assertEquals("NUMERIC", columns.get(0).getDataType().getCode());
        assertEquals(Integer.valueOf(10), columns.get(0).getLength());
        assertEquals("NAME", columns.get(1).getName());
        assertEquals("VARCHAR", columns.get(1).getDataType().getCode());

        OdiProject project = ((IOdiProjectFinder) em.getFinder(OdiProject.class)).findByCode("PROJECT_HSQL");
        assertEquals("Project Hsql", project.getName());
        // The folder finder takes the folder name and the project code and returns a collection;
        // exactly one folder must match, and the project must list that same folder as its only
        // one.
        Collection<OdiFolder> folders = ((IOdiFolderFinder) em.getFinder(OdiFolder.class)).findByName(
                "FOLDER_HSQL", "PROJECT_HSQL");
        assertEquals(1, folders.size());
        OdiFolder folder = folders.iterator().next();
        assertSame(project, folder.getProject());
        assertEquals(1, project.getFolders().size());
    }
}
