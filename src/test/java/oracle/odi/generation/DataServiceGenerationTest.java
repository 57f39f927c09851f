/*
 * Tests the data service generator on the AXIS2 and JAX_WS containers, plus one XSD-to-JDBC
 * dateTime conversion. setUp builds, in one transaction, an HSQL schema, a container whose
 * deployment copies files into a temporary folder, an SKM holding SKM_TEMPLATE, a consistent-set
 * JKM and a two-datastore model, and returns the model id. Each container test then calls generate
 * twice on the same temporary root. The first call, with deploy false, writes and compiles the
 * sources, WSDLs and descriptors under generatedDataServices. The second call, with deploy true,
 * builds the archive named after the model code and copies it into the deploy folder. Both
 * temporary folders are deleted in finally.
 */
package oracle.odi.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.Provider;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;

import com.torrorix.data.transform.impl.registry.XsdJdbcDataTypeConvertion;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.dataservices.fwk.IDataService;
import oracle.odi.dataservices.fwk.ManagedEntity;
import oracle.odi.dataservices.fwk.internal.DataServicesQNames;
import oracle.odi.dataservices.jaxws.fwk.DOMSerializer;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiJKMLine;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.generation.support.DataServiceGeneratorImpl;
import oracle.odi.setup.TestRepositories;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates the data services of a model of two datastores (CUSTOMER and ORDERS, keyed by ID)
 * deployed to a container on the seeded Axis2 or JAX-WS technology, from an SKM whose template writes a small
 * service class per datastore; the model's consistent set journalizing adds the model's service from
 * the model template. The services are generated and compiled into a temporary folder with deploy
 * off; the archive is then made and deployed by copying it into a folder.
 */
public class DataServiceGenerationTest {

    /**
     * The SKM template is expanded once per datastore. WS_JAVA_PACKAGE gives test.ds, WS_NAME
     * gives the class name (for example CustomerService), and TABLE becomes the qualified name
     * PUBLIC.CUSTOMER. getColList writes one addColumnMeta line per column with its JDBC type
     * code, nullable flag and primary key flag. The get method returns the key entity it receives
     * unchanged, so a request's values are echoed back in the response.
     */
    private static final String SKM_TEMPLATE = "package <%=odiRef.getModel(\"WS_JAVA_PACKAGE\")%>;\n"
            + "import oracle.odi.dataservices.fwk.*;\n"
            + "public class <%=odiRef.getDataStore(\"WS_NAME\")%> implements IDataService {\n"
            + "  public static final String TABLE = \"<%=odiRef.getObjectName(\"L\", odiRef.getDataStore(\"RES_NAME\"), \"D\")%>\";\n"
            + "  public DataServiceMeta getMetaData() {\n"
            + "    ColumnsMeta columns = new ColumnsMeta();\n"
            + "<%=odiRef.getColList(\"\", \"    columns.addColumnMeta(\\\"[COL_NAME]\\\", [JDBC_TYPE], [NULLABLE], [PK], \\\"[COL_NAME]\\\");\", \"\\n\", \"\\n\")%>"
            + "    return new DataServiceMeta(\"<%=odiRef.getModel(\"WS_NAME_SPACE\")%>\", \"<%=odiRef.getDataStore(\"WS_ENTITY_NAME\")%>\", columns);\n"
            + "  }\n"
            + "  public ManagedEntity get<%=odiRef.getDataStore(\"WS_ENTITY_NAME\")%>(ManagedEntity pKey) {\n"
            + "    return pKey;\n"
            + "  }\n"
            + "}\n";

    @Test
    public void generatesCompilesAndPackagesTheServicesOfAModel() throws Exception {
        // root receives the generated files, and deployDir plays the container's deployment folder
        // that the archive is copied into.
        File root = Files.createTempDirectory("dataservices").toFile();
        File deployDir = Files.createTempDirectory("axis2services").toFile();
        TestRepositories repositories = TestRepositories.create("dataservices");
        OdiInstance instance = repositories.open();
        try {
            // AXIS2 is the code of the container technology, looked up in setUp.
            Number modelId = setUp(instance, "AXIS2", deployDir.getAbsolutePath());
            generate(instance, modelId, root, false);

            // The sources and classes sit under root/generatedDataServices, in folders that follow
            // the package test.ds.
            File gen = new File(root, "generatedDataServices");
            File pkg = new File(gen, "test/ds");
            String customer = new String(Files.readAllBytes(new File(pkg, "CustomerService.java").toPath()), "UTF-8");
            assertTrue(customer, customer.contains("public static final String TABLE = \"PUBLIC.CUSTOMER\";"));
            // ID is mandatory and in the primary key, so it is written as not nullable and key;
            // NAME is neither. The codes 2 and 12 are java.sql.Types NUMERIC and VARCHAR.
            assertTrue(customer, customer.contains("columns.addColumnMeta(\"ID\", 2, false, true, \"ID\");\n"
                    + "    columns.addColumnMeta(\"NAME\", 12, true, false, \"NAME\");\n"));
            assertTrue(new File(pkg, "CustomerService.class").isFile());
            assertTrue(new File(pkg, "OrdersService.class").isFile());
            // DsModelService is the model's own service. Its name comes from setDataServiceName,
            // and it is generated because the JKM journalizes in consistent-set mode.
            assertTrue(new File(pkg, "DsModelService.class").isFile());
            String model = new String(Files.readAllBytes(new File(pkg, "DsModelService.java").toPath()), "UTF-8");
            // Each JKM line becomes a task in the model service, with COD_MOD expanded to
            // DS_MODEL. The Extend line on HSQL becomes a JDBC task and the Lock line on Groovy a
            // BSF task. The trailing flag is false for Extend and true for Lock, the only line
            // with ignore error set.
            assertTrue(model, model.contains("new JKMTaskJDBC(-1, -1, 0, \"update DS_MODEL_WINDOW set W=1\", false)"));
            assertTrue(model, model.contains("new JKMTaskBSF(\"groovy\", -1, -1, 0, \"println \\\"DS_MODEL\\\"\", true)"));

            // One WSDL per service goes to META-INF; the operation getCustomer is named after the
            // published entity Customer.
            String wsdl = new String(Files.readAllBytes(new File(gen, "META-INF/CustomerService.wsdl").toPath()), "UTF-8");
            assertTrue(wsdl, wsdl.contains("name=\"getCustomer\""));
            assertTrue(wsdl, wsdl.contains("name=\"NAME\""));
            String modelWsdl = new String(Files.readAllBytes(new File(gen, "META-INF/DsModelService.wsdl").toPath()), "UTF-8");
            // The model service's WSDL carries the four journal operations.
            for (String op : new String[] { "extendWindow", "lockSubscriber", "unlockSubscriber", "purgeJournal" }) {
                assertTrue(modelWsdl, modelWsdl.contains("name=\"" + op + "\""));
            }
            String services = new String(Files.readAllBytes(new File(gen, "META-INF/services.xml").toPath()), "UTF-8");
            // services.xml names each service class by its fully qualified name.
            assertTrue(services, services.contains("<parameter locked=\"false\" name=\"ServiceClass\">test.ds.OrdersService</parameter>"));
            assertTrue(services, services.contains("test.ds.DsModelService"));
            assertFalse(new File(root, "DS_MODEL.aar").exists());

            // packaging: the archive is made and deployed by copy into the container's folder
            generate(instance, modelId, root, true);
            // The archive is named after the model code DS_MODEL and takes the .aar extension on
            // this container; it is read from deployDir, where deployment copied it.
            JarFile aar = new JarFile(new File(deployDir, "DS_MODEL.aar"));
            try {
                assertTrue(aar.getEntry("test/ds/CustomerService.class") != null);
                assertTrue(aar.getEntry("test/ds/DsModelService.class") != null);
                assertTrue(aar.getEntry("META-INF/services.xml") != null);
                // The container-side message receiver class is packed into the archive next to the
                // generated classes.
                assertTrue(aar.getEntry("oracle/odi/dataservices/axis2/fwk/DataServicesMessageReceiver.class") != null);
            } finally {
                aar.close();
            }
            // The archive is also built under root, and equal lengths show that the deployed file
            // is a copy of it.
            assertEquals(new File(root, "DS_MODEL.aar").length(), new File(deployDir, "DS_MODEL.aar").length());
        } finally {
            instance.close();
            FileUtils.deleteQuietly(root);
            FileUtils.deleteQuietly(deployDir);
        }
    }

    /**
     * On the JAX_WS container the services are compiled with one provider class each into a war
     * that is deployed by copy; a provider answers a getCustomer request through its service and
     * refuses a request in another namespace.
     */
    @Test
    public void generatesAndDeploysAWarOfProvidersOnJaxWs() throws Exception {
        // Same layout as the AXIS2 test, with its own temporary folders and repository.
        File root = Files.createTempDirectory("dataservices").toFile();
        File deployDir = Files.createTempDirectory("jaxwsservices").toFile();
        TestRepositories repositories = TestRepositories.create("jaxwsservices");
        OdiInstance instance = repositories.open();
        try {
            Number modelId = setUp(instance, "JAX_WS", deployDir.getAbsolutePath());
            generate(instance, modelId, root, false);
            // The compile pass and the packaging pass run back to back, so the war is built from
            // the classes just compiled.
            generate(instance, modelId, root, true);
            // On JAX_WS the archive is a war named after the model code.
            JarFile war = new JarFile(new File(deployDir, "DS_MODEL.war"));
            try {
                // Every service gets a JAXWSProvider class, including the model service
                // DsModelService.
                for (String entry : new String[] { "CustomerService.class", "CustomerServiceJAXWSProvider.class",
                        "OrdersServiceJAXWSProvider.class", "DsModelServiceJAXWSProvider.class" }) {
                    assertTrue(entry, war.getEntry("WEB-INF/classes/test/ds/" + entry) != null);
                }
                assertTrue(war.getEntry("WEB-INF/classes/oracle/odi/dataservices/jaxws/fwk/DataServiceInvoker.class") != null);
                assertTrue(war.getEntry("WEB-INF/wsdl/OrdersService.wsdl") != null);
                // the model's JKM runs Groovy, so the scripting jars ship in the war
                assertTrue(war.getEntry("WEB-INF/lib/commons-logging-1.1.1.jar") != null);
                // web.xml maps each provider as a servlet under the service's name, and declares
                // the data source jdbc/ds set on the model.
                String webXml = IOUtils.toString(war.getInputStream(war.getEntry("WEB-INF/web.xml")), "UTF-8");
                assertTrue(webXml, webXml.contains("<servlet-class>test.ds.CustomerServiceJAXWSProvider</servlet-class>"));
                assertTrue(webXml, webXml.contains("<url-pattern>/OrdersService</url-pattern>"));
                assertTrue(webXml, webXml.contains("<res-ref-name>jdbc/ds</res-ref-name>"));
            } finally {
                war.close();
            }

            // The classes compiled by the first pass are loaded straight from the generation
            // folder rather than from the war.
            File classes = new File(root, "generatedDataServices/WEB-INF/classes");
            // The test's class loader is the parent, so IDataService, ManagedEntity and the JAX-WS
            // types resolve to the same classes the test casts to; otherwise the casts below would
            // fail.
            URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader());
            try {
                Class<?> providerClass = loader.loadClass("test.ds.CustomerServiceJAXWSProvider");
                WebServiceProvider annotation = providerClass.getAnnotation(WebServiceProvider.class);
                // The WSDL location is relative to the war root, where the WSDLs were packed under
                // WEB-INF/wsdl.
                assertEquals("WEB-INF/wsdl/CustomerService.wsdl", annotation.wsdlLocation());
                @SuppressWarnings("unchecked")
                Provider<Source> provider = (Provider<Source>) providerClass.getDeclaredConstructor().newInstance();
                IDataService service = (IDataService) loader.loadClass("test.ds.CustomerService").getDeclaredConstructor().newInstance();
                // The request and response element names come from the service's metadata.
                DataServicesQNames names = new DataServicesQNames(service.getMetaData());
                assertEquals(annotation.targetNamespace(), service.getMetaData().getServiceWSDLNamespace());

                DOMResult answer = new DOMResult();
                // The request is sent in the namespace of the getCustomer request element, and the
                // provider's Source answer is copied into a DOM.
                TransformerFactory.newInstance().newTransformer().transform(
                        provider.invoke(request(service, names, names.getRequestElementName("getCustomer").getNamespaceURI())), answer);
                // The DOMResult node is the document, so its first child is the response element.
                Element response = (Element) answer.getNode().getFirstChild();
                assertEquals(names.getResponseElementName("getCustomer").getLocalPart(), response.getLocalName());
                // "Ann" comes back because the generated get method returns the key entity it was
                // given.
                assertEquals("Ann", response.getElementsByTagNameNS("*", "NAME").item(0).getTextContent());
                // The same request under urn:other must be refused with a WebServiceException
                // whose message contains "Invalid Namespace".
                try {
                    provider.invoke(request(service, names, "urn:other"));
                    fail("a request in another namespace is answered");
                } catch (WebServiceException e) {
                    assertTrue(e.getMessage(), e.getMessage().contains("Invalid Namespace"));
                }
            } finally {
                loader.close();
            }
        } finally {
            instance.close();
            FileUtils.deleteQuietly(root);
            FileUtils.deleteQuietly(deployDir);
        }
    }

    @Test
    public void readsTheFractionOfAnXsdDateTimeAsDecimalSeconds() throws Exception {
        // The fraction ".5" must be read as half a second (500 ms, 500000000 ns), as
        // Timestamp.valueOf reads it, and not as 5 ms.
        Object value = new XsdJdbcDataTypeConvertion().getXsd2JdbcTransformer("dateTime").to("2020-01-02T03:04:05.5");
        assertEquals(java.sql.Timestamp.valueOf("2020-01-02 03:04:05.5"), value);
    }

    /** A getCustomer request for the customer 7, Ann, with its wrapping element in pNamespace. */
    private static Source request(IDataService pService, DataServicesQNames pNames, String pNamespace) throws Exception {
        // Namespace awareness is needed so that createElementNS and the serializer keep the
        // namespace the test chooses.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().newDocument();
        // The local name always comes from the metadata while the namespace is pNamespace, so only
        // the namespace differs between the valid and the refused request.
        Element request = document.createElementNS(pNamespace, pNames.getRequestElementName("getCustomer").getLocalPart());
        document.appendChild(request);
        ManagedEntity customer = new ManagedEntity();
        // ID is given as a BigDecimal to match the NUMERIC column; the customer is serialized as
        // the request element's only child.
        customer.setColumnValue("ID", new BigDecimal(7));
        customer.setColumnValue("NAME", "Ann");
        request.appendChild(new DOMSerializer(document, pService.getMetaData(), pNames).serializeToElement(ManagedEntity.class, customer));
        return new DOMSource(document);
    }

    /** Generates and compiles the services into pRoot, or only packages and deploys them (pDeploy). */
    private static void generate(final OdiInstance pInstance, final Number pModelId, final File pRoot, final boolean pDeploy) {
        // With pDeploy false the flags passed are true, true, false, false; with pDeploy true they
        // are false, false, true, false. The generator's checked exception is rethrown as
        // RuntimeException to fail the test.
        new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        try {
                            new DataServiceGeneratorImpl(pInstance).generateDataService(pModelId, "GLOBAL", pRoot, !pDeploy,
                                    !pDeploy, pDeploy, false);
                        } catch (DataServiceGeneratorException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
    }

    /**
     * Creates the HSQL data schema of the model, the container on the technology pContainerTechnology
     * (deployment by copy into pDeployDir), the SKM and the consistent set JKM, and the model with the datastores CUSTOMER
     * (ID, NAME) and ORDERS (ID), each with a primary key on ID, deployed as data services.
     */
    private static Number setUp(final OdiInstance pInstance, final String pContainerTechnology, final String pDeployDir) {
        // Everything is built in one transaction, and the callback's result is cast back to the
        // model id.
        return (Number) new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        IOdiTechnologyFinder technos = (IOdiTechnologyFinder) em.getFinder(OdiTechnology.class);
                        OdiTechnology hsql = technos.findByCode("HYPERSONIC_SQL");
                        // The container technology is looked up by the code the test passes, AXIS2
                        // or JAX_WS.
                        OdiTechnology container = technos.findByCode(pContainerTechnology);
                        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();

                        // This data server's URL is never opened by the test itself; it only gives
                        // the datastores their schema, PUBLIC.
                        OdiDataServer server = new OdiDataServer(hsql, "HSQL_DS");
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings("jdbc:hsqldb:mem:ds",
                                TestRepositories.DRIVER));
                        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                        physical.setSchemaName("PUBLIC");
                        physical.setWorkSchemaName("PUBLIC");
                        OdiLogicalSchema logical = new OdiLogicalSchema(hsql, "LS_HSQL_DS");
                        new OdiContextualSchemaMapping(context, logical, physical);

                        OdiDataServer containerServer = new OdiDataServer(container, "CONTAINER_DS");
                        // Directory deployment settings pair a service URL with the folder that
                        // archives are copied into.
                        containerServer.setConnectionSettings(new AbstractOdiDataServer.DirectoryDeploymentSettings(
                                "http://localhost/services", pDeployDir));
                        OdiLogicalSchema wsLogical = new OdiLogicalSchema(container, "LS_CONTAINER_DS");
                        // The container's logical schema is mapped in the default context to a
                        // physical schema on the container server.
                        new OdiContextualSchemaMapping(context, wsLogical, new OdiPhysicalSchema(containerServer));

                        OdiProject project = new OdiProject("Data services", "DS");
                        OdiSKM skm = new OdiSKM(project, "SKM Test");
                        // The SKM's command string is the template that writes one service class
                        // per datastore.
                        skm.setCommandString(SKM_TEMPLATE);
                        OdiJKM jkm = new OdiJKM(project, "JKM Test");
                        // Consistent-set journalizing is what makes the generator add the model's
                        // own service, DsModelService.
                        jkm.setConsistentJournalize(true);
                        // The Extend line runs on the HSQL logical schema; COD_MOD expands to
                        // DS_MODEL, giving "update DS_MODEL_WINDOW set W=1".
                        OdiJKMLine extend = jkm.addLine("Extend", new OdiProcedureLineCmd(null, null, true, null, null, hsql,
                                logical, new Expression("update <%=odiRef.getModel(\"COD_MOD\")%>_WINDOW set W=1", null,
                                        Expression.SqlGroupType.NONE)), null, null);
                        extend.setExtendWindow(true);
                        // The Lock line runs on the GROOVY technology with no logical schema,
                        // which is why the model service holds a BSF task in groovy.
                        OdiJKMLine lock = jkm.addLine("Lock", new OdiProcedureLineCmd(null, null, true, null, null,
                                technos.findByCode("GROOVY"), null, new Expression("println \"<%=odiRef.getModel(\"COD_MOD\")%>\"",
                                        null, Expression.SqlGroupType.NONE)), null, null);
                        lock.setLockSubscriber(true);
                        // Of the two JKM lines, only Lock has ignore error set.
                        lock.setIgnoreError(true);

                        // The model code DS_MODEL names both the archive and the COD_MOD
                        // expansions.
                        OdiModel model = new OdiModel(logical, "Ds Model", "DS_MODEL");
                        model.setReverseContext(context);
                        model.setSKM(skm);
                        model.setJKM(jkm);
                        model.setDataServiceContainer(wsLogical);
                        // The namespace, package and data source name set here reappear as the
                        // WSDL target namespace, the test/ds folders and the jdbc/ds resource
                        // reference.
                        model.setDataServiceNamespace("http://test/ds");
                        model.setDataServicePackageName("test.ds");
                        model.setDataServiceDataSourceName("jdbc/ds");
                        model.setDataServiceName("DsModelService");
                        // CUSTOMER gets ID and NAME; ORDERS gets only ID.
                        addDataStore(model, "CUSTOMER", "Customer", "ID", "NAME");
                        addDataStore(model, "ORDERS", "Orders", "ID");
                        // The data servers, schemas, mappings, JKM lines and datastores get no
                        // persist call of their own; only the context, the project and the model
                        // are passed to persist.
                        em.persist(context);
                        em.persist(project);
                        em.persist(model);
                        return model.getModelId();
                    }
                });
    }

    /**
     * The service name is pEntity plus "Service" (Customer gives CustomerService), and the
     * published entity name gives the operation getCustomer.
     */
    private static void addDataStore(OdiModel pModel, String pName, String pEntity, String... pColumns) {
        OdiDataStore store = new OdiDataStore(pModel.getGlobalSubModel(), pName);
        store.setDeployAsDataService(true);
        store.setDataServiceName(pEntity + "Service");
        store.setDataServicePublishedEntityName(pEntity);
        for (String name : pColumns) {
            OdiColumn column = new OdiColumn(store, name);
            // Every column has length 10. An ID column is NUMERIC, mandatory and the only member
            // of the primary key PK_<name>; any other column is VARCHAR and optional.
            column.setDataTypeCode(name.equals("ID") ? "NUMERIC" : "VARCHAR");
            column.setLength(10);
            column.setMandatory(name.equals("ID"));
            // The key is created only when an ID column is added, so a datastore with no ID column
            // would get no primary key.
            if (name.equals("ID")) {
                OdiKey key = new OdiKey(store, "PK_" + pName);
                key.setKeyType(OdiKey.KeyType.PRIMARY_KEY);
                key.addColumn(column);
            }
        }
    }
}
