/*
 * Builds a repository with a model and an interface on a logical schema of the HYPERSONIC_SQL
 * technology, exports both to XML in a temp folder, then renames that logical schema and creates a
 * new LS_SW on ORACLE. It then runs the switch on the exported files, either through the sample's
 * main with a generated properties file or through the service's convert call. Each test first
 * calls exportInterface, which sets the shared fields mRepositories, mFolder and mOracleIkmId that
 * runSample and the assertions read. The assertions search the converted files for exact XML field
 * elements built by field.
 */
package oracle.odi.platformcompiler;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.platformcompiler.translation.DestDatatype;
import oracle.odi.platformcompiler.translation.objects.TechnoDTKey;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * Exports an 11g-compatible interface loading a datastore of logical schema LS_SW (HYPERSONIC_SQL)
 * with the IKM "IKM Hsql" from new HSQLDB repositories, then redefines LS_SW on ORACLE in the
 * repository and runs TechnologySwitchSample.main with a properties file that translates that IKM
 * from HYPERSONIC_SQL to ORACLE as "IKM Oracle": the switched file has the interface on "IKM Oracle" and
 * the switched model export is on ORACLE; without a rule for its IKM the switch stops.
 */
public class TechnologySwitchTest {

    /**
     * Repositories created by exportInterface; runSample reads their master JDBC URL, and the
     * convert test reopens them for the conversion.
     */
    private TestRepositories mRepositories;
    /**
     * Temporary folder holding the exported XML files; switch.properties and the converted files
     * are written into it too.
     */
    private File mFolder;
    /**
     * Open only inside exportInterface, whose finally block closes it, so later code opens its own
     * instance.
     */
    private OdiInstance mInstance;
    /**
     * Internal id of the target IKM, read after the persists; the switched interface must
     * reference this id in its ITrtKim field.
     */
    private Object mOracleIkmId;

    @Test
    public void sampleSwitchesInterfaceToOracle() throws Exception {
        // Must run first, because it fills mFolder and mOracleIkmId used below.
        exportInterface();
        // The rule gives source technology, source KM, target technology and target KM separated
        // by '|||', the same order as addKMTranslation in the convert test.
        runSample("HYPERSONIC_SQL|||IKM Hsql|||ORACLE|||IKM Oracle");

        // The converted interface file is expected under the name given by the mask SW_$1.xml that
        // runSample writes.
        String itf = read(new File(mFolder, "SW_POP_INT_SW.xml"));
        assertTrue(itf, itf.contains(field("PopName", "java.lang.String", "INT_SW")));
        // The IKM reference is checked as the internal id of the target IKM, not as its name.
        assertTrue(itf, itf.contains(field("ITrtKim", "com.torrorix.sql.DbInt", mOracleIkmId.toString())));
        String model = read(new File(mFolder, "SW_MOD_Model_Sw.xml"));
        // The switched model export must name the target technology.
        assertTrue(model, model.contains(field("TechIntName", "java.lang.String", "ORACLE")));
    }

    /**
     * The convert overload without ignorable KM options switches the interface like the full one.
     */
    @Test
    public void convertWithoutIgnorableKmOptionsSwitchesInterfaceToOracle() throws Exception {
        exportInterface();
        // The same inputs as runSample's properties, built in code: one KM rule, LS_SW's original
        // technology, no logical schema definitions and no datatype translations.
        OdiKMTranslationMap kmMap = new OdiKMTranslationMap();
        kmMap.addKMTranslation("HYPERSONIC_SQL", "IKM Hsql", "ORACLE", "IKM Oracle");
        Map<String, String> origLSchemaTech = new LinkedHashMap<String, String>();
        origLSchemaTech.put("LS_SW", "HYPERSONIC_SQL");
        List<String> files = new ArrayList<String>();
        // Every file in the folder is passed, the model export and the interface export alike; no
        // properties file exists here because runSample is not called.
        for (String file : mFolder.list()) {
            files.add(new File(mFolder, file).getPath());
        }
        // exportInterface closed mInstance, so the conversion gets its own instance, closed in the
        // finally block.
        OdiInstance instance = mRepositories.open();
        try {
            // Uses the same file mask as runSample, so the converted interface is checked under
            // the same name.
            new OdiTechnologySwitchService(null).convert(kmMap, origLSchemaTech,
                    new LinkedHashMap<String, OdiLogicalSchemaDefinition>(), instance, files, "SW_$1.xml", false,
                    new LinkedHashMap<TechnoDTKey, DestDatatype>());
        } finally {
            instance.close();
        }

        String itf = read(new File(mFolder, "SW_POP_INT_SW.xml"));
        assertTrue(itf, itf.contains(field("ITrtKim", "com.torrorix.sql.DbInt", mOracleIkmId.toString())));
    }

    /**
     * An interface whose IKM has no translation rule for the switched logical schema stops the switch.
     */
    @Test
    public void interfaceKmWithoutTranslationIsRefused() throws Exception {
        exportInterface();
        try {
            // The rule names IKM Other, which the interface does not use, so IKM Hsql is left with
            // no translation.
            runSample("HYPERSONIC_SQL|||IKM Other|||ORACLE|||IKM Oracle");
            fail("An IKM without translation was switched");
        } catch (SAXException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(
                    "Issue with interface INT_SW - Logical Schema LS_SW has no translation for KM"));
        }
    }

    /**
     * Creates and exports the model and the interface into mFolder, then puts LS_SW on ORACLE.
     */
    private void exportInterface() throws Exception {
        // New repositories and a new temp folder for every test, so one test's exports never mix
        // with another's.
        mRepositories = TestRepositories.create("techswitch");
        final File folder = Files.createTempDirectory("techswitch").toFile();
        mFolder = folder;
        mInstance = mRepositories.open();
        // Redirect mode is a static setting; it is turned off while the objects are built and
        // restored in the finally block, so later code sees the old value.
        boolean redirect = OdiInterface.isRedirectMode();
        OdiInterface.setRedirectMode(false);
        try {
            // The first transaction builds and exports the source objects while LS_SW is still on
            // HYPERSONIC_SQL.
            inTransaction(new TransactionCallbackWithoutResult() {
                @Override
                protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                    IOdiEntityManager em = mInstance.getTransactionalEntityManager();
                    OdiTechnology technology = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                            .findByCode("HYPERSONIC_SQL");
                    OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                    // The model sits on a new logical schema LS_SW of HYPERSONIC_SQL, and its
                    // global sub-model holds the target datastore.
                    OdiModel model = new OdiModel(new OdiLogicalSchema(technology, "LS_SW"), "Model Sw", "MODEL_SW");
                    OdiDataStore target = new OdiDataStore(model.getGlobalSubModel(), "TARGET");
                    OdiProject project = new OdiProject("Project Sw", "PROJECT_SW");
                    OdiIKM hsqlIkm = new OdiIKM(project, "IKM Hsql");
                    // The target IKM is created in the same project, so it exists in the
                    // repository the switch connects to.
                    OdiIKM oracleIkm = new OdiIKM(project, "IKM Oracle");
                    // Single-server IKMs: the switch translates them per logical schema.
                    hsqlIkm.setMultiConnectionSupported(false);
                    oracleIkm.setMultiConnectionSupported(false);
                    OdiInterface itf = new OdiInterface(new OdiFolder(project, "FOLDER_SW"), "INT_SW", context);
                    // The target datastore is attached with an empty column list, so the interface
                    // maps no columns.
                    itf.getTargetDataStore().setUnderlyingOdiDataStore(target, new ArrayList<TargetColumn>());
                    itf.getTargetDataStore().setIKM(hsqlIkm);
                    em.persist(model);
                    em.persist(project);
                    em.persist(itf);
                    mOracleIkmId = oracleIkm.getInternalId();
                    try {
                        ExportServiceImpl service = new ExportServiceImpl(mInstance);
                        // Both exports write into the temp folder inside the transaction;
                        // IOException is wrapped because the callback cannot throw checked
                        // exceptions.
                        service.exportToXml(model, folder.getPath(), true, true, new EncodingOptions(), null, true);
                        service.exportToXml(itf, folder.getPath(), true, true, new EncodingOptions(), null, true);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // In the target topology LS_SW is on ORACLE.
            inTransaction(new TransactionCallbackWithoutResult() {
                @Override
                protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                    IOdiEntityManager em = mInstance.getTransactionalEntityManager();
                    ((IOdiLogicalSchemaFinder) em.getFinder(OdiLogicalSchema.class)).findByName("LS_SW").setName(
                            "LS_SW_HSQL");
                    // After the rename to LS_SW_HSQL frees the name, a new LS_SW is created on
                    // ORACLE, so the switch resolves LS_SW to ORACLE.
                    em.persist(new OdiLogicalSchema(((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                            .findByCode("ORACLE"), "LS_SW"));
                }
            });
        } finally {
            OdiInterface.setRedirectMode(redirect);
            mInstance.close();
        }
    }

    /**
     * Runs TechnologySwitchSample.main on the exported files with the given KM translation.
     */
    private void runSample(String pKmTranslation) throws Exception {
        // The files are listed before switch.properties is created, so the properties file is not
        // among the files to process; sorting fixes the FileToProcess order.
        String[] files = mFolder.list();
        Arrays.sort(files);
        File properties = new File(mFolder, "switch.properties");
        PrintWriter writer = new PrintWriter(properties);
        writer.println("# switch LS_SW from HYPERSONIC_SQL to ORACLE");
        writer.println("MasterJDBCDriver=" + TestRepositories.DRIVER);
        writer.println("MasterJDBCUrl=" + mRepositories.getMasterInfo().getJdbcUrl());
        writer.println("MasterJDBCUser=SA");
        writer.println("WorkName=WORKREP");
        writer.println("ODIUser=SUPERVISOR");
        writer.println("ODIPass=" + TestRepositories.SUPERVISOR_PASSWORD);
        // Tells the switch that LS_SW was on HYPERSONIC_SQL in the exports, since the repository
        // now defines LS_SW on ORACLE.
        writer.println("LogicalSchemaOriginalDefaultTechnologyOverride=LS_SW|||HYPERSONIC_SQL");
        writer.println("DefaultKnowledgeModuleTranslation=" + pKmTranslation);
        for (String file : files) {
            writer.println("FileToProcess=" + new File(mFolder, file).getPath());
        }
        writer.println("ConvertedFileMask=SW_$1.xml");
        writer.println("ImportObjects=false");
        // The writer must be closed before main reads the file, or buffered lines would be
        // missing.
        writer.close();

        // Exceptions from main, such as the SAXException expected by the refusal test, reach the
        // caller.
        TechnologySwitchSample.main(new String[] { properties.getPath() });
    }

    /**
     * Runs the callback in a transaction on mInstance, so it is only usable while exportInterface
     * keeps that instance open.
     */
    private void inTransaction(TransactionCallbackWithoutResult pCallback) {
        new TransactionTemplate(mInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(pCallback);
    }

    /**
     * Builds the exact element the export writes for a field: field("PopName", "java.lang.String",
     * "INT_SW") gives <Field name="PopName" type="java.lang.String"><![CDATA[INT_SW]]></Field>, so
     * any other spacing in the file makes contains fail.
     */
    private static String field(String pName, String pType, String pValue) {
        return "<Field name=\"" + pName + "\" type=\"" + pType + "\"><![CDATA[" + pValue + "]]></Field>";
    }

    private static String read(File pFile) throws IOException {
        // Decodes with the export's default Java charset, so the searched strings match the file's
        // encoding.
        return new String(Files.readAllBytes(pFile.toPath()), Charset.forName(EncodingOptions.DEFAULT_JAVA_CHARSET));
    }
}
