/*
 * Runs an end-to-end ODI SDK demonstration from one main method. It connects to a master and a
 * work repository, logs in, and inside one transaction builds a topology, a model of ten linked
 * datastores and a project. It then imports two knowledge modules, generates 1000 interfaces
 * through an interactive helper and chains them as the steps of one package. Next it exports the
 * project to XML, deletes it, imports it back, checks the cross-references of joins and mappings,
 * generates a scenario from the package and starts it. A second transaction in a finally block
 * looks up each created object by the same constant names and codes and removes whichever exist.
 */
package oracle.odi.publicapi.samples;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import junit.framework.Assert;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.Authentication;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.StepInterface;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.ProfilingHelper;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiDataServerFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.generation.IOdiScenarioGenerator;
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.IExportService;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.OdiImportException;
import oracle.odi.impexp.OdiImportNotSupportedException;
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.interfaces.TargetIsTemporaryException;
import oracle.odi.interfaces.basic.NoSourceSetException;
import oracle.odi.interfaces.interactive.IImpacts;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.InterfaceObjectModification;
import oracle.odi.interfaces.interactive.exceptions.OdiInterfaceNotReadyForPersistException;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddJoin;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddSourceDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnStagingAreaSetIndicator;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnStagingAreaSetLogicalSchema;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKM;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKMOptionValue;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetTargetDataStore;
import oracle.odi.interfaces.interactive.support.aliascomputers.AliasComputerDoubleChecker;
import oracle.odi.interfaces.interactive.support.clauseimporters.ClauseImporterLazy;
import oracle.odi.interfaces.interactive.support.km.optionretainer.KMOptionRetainerLazy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerColumnName;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;
import oracle.odi.interfaces.interactive.support.mapping.matchpolicy.MappingMatchPolicyLazy;
import oracle.odi.interfaces.interactive.support.mapping.persistencepolicy.MappingPersistencePolicyDefault;
import oracle.odi.interfaces.interactive.support.sourceset.computers.SourceSetComputerRetainer;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.sourceset.creators.SourceSetCreatorNew;
import oracle.odi.interfaces.interactive.support.sourceset.nameprovider.SourceSetNameProviderBasicIncrement;
import oracle.odi.interfaces.interactive.support.targetkeychoosers.TargetKeyChooserLazy;
import oracle.odi.runtime.agent.RuntimeAgent;

/**
 * Holds only constants and main. The names and codes below are the keys the cleanup transaction
 * uses to find what the main transaction created, so the two transactions stay in step only while
 * both read these same constants.
 */
public class OverviewSample {
	
	/**
	 * Also forms the export file name read back on import, "PROJ_" + "XrefImpProject" + ".xml"
	 * under PROJECT_EXPORT_XML_PATH.
	 */
	private static final String PROJECT_NAME = "XrefImpProject";
	/**
	 * Looked up by this name in the cleanup transaction to remove the HSQL data server.
	 */
	private static final String DATASERVER_HSQL_FOR_STAGING = "XREF_IMP_LOCALHOST_DEMO";
	/**
	 * Looked up by this name in the cleanup transaction to remove the Oracle data server.
	 */
	private static final String DATASERVER_ORACLE_FOR_MODEL = "XREF_IMP_JYT_XML";
	/**
	 * Used to create the context, to choose the context the scenario runs in, and to find that
	 * context again during cleanup.
	 */
	private static final String CONTEXT_CODE = "XREF_IMP_CTX";
	/**
	 * Logical schema name for the staging area; the cleanup finds the schema by this name.
	 */
	private static final String LOGICAL_SCHEMA_STAGING = "XREF_IMP_STAGING";
	/**
	 * Logical schema name the model is built on; the cleanup finds the schema by this name.
	 */
	private static final String LOGICAL_SCHEMA_FOR_MODEL = "XREF_IMP_ORACLE_JYT_XML";
	/**
	 * Model code used at creation and by the cleanup finder.
	 */
	private static final String MODEL_CODE = "XREF_IMP_MODEL";
	/**
	 * Project code used at creation, to re-fetch the project after re-import, and by the cleanup
	 * finder.
	 */
	private static final String PROJECT_CODE = "XREF_IMP_PROJECT";

	// The path of the KMs
	private static final String ROOT_KM_PATH = "d:/Torrorix/torrorix/odi10g/impexp/";
	
	// The path where the XML file for the exported project will be saved
	private static final String PROJECT_EXPORT_XML_PATH = "D:/temp/";
	
	/**
	 * The scenario name and version together form the Tag used to generate, start and later find
	 * the scenario, so all three uses must agree.
	 */
	protected static final String PACK_SCEN_NAME = "XREFIMP_SCEN";
	protected static final String SCEN_VERSION = "1.0";
	/**
	 * The same key is passed to both KM imports, the project export and the project re-import, so
	 * the re-import reads the file with the key it was exported with.
	 */
	protected static final char[] EXPORT_KEY = "EXPORT_KEY_PLACEHOLDER".toCharArray();
	protected static final boolean CONTINUE_EXPORT_WITHOUT_VALID_KEY = false;
	
	/**
	 * Checked exceptions from the interface API are declared here, though the callback below wraps
	 * its own failures in unchecked exceptions.
	 */
	public static void main(String[] args) throws NoSourceSetException, TargetIsTemporaryException {
		// Database to be used
		MasterRepositoryDbInfo masterInfo = new MasterRepositoryDbInfo(
				"jdbc:oracle:thin:@master-db.example:1521:orcl",
				"oracle.jdbc.OracleDriver",
				"HEADM",
				"MASTER_PASSWORD".toCharArray(),
				new PoolingAttributes());
		WorkRepositoryDbInfo workInfo =  new WorkRepositoryDbInfo("WORKREP", new PoolingAttributes());
		
		// Connect to ODI dictionary tables
		final OdiInstance odiInstance = OdiInstance.createInstance(new OdiInstanceConfig(masterInfo, workInfo));
		
		// The outer try makes sure the ODI instance is closed even if login, the main work or the
		// cleanup throws.
		try {
			// Open an admin session
			Authentication auth = odiInstance.getSecurityManager()
					.createAuthentication("SUPERVISOR", "SUPERVISOR_PASSWORD".toCharArray());
			
			// Perform all operations in a transaction
			TransactionTemplate transaction = new TransactionTemplate(odiInstance.getTransactionManager());
			
			// The cleanup transaction in the matching finally runs whether or not the main
			// transaction succeeds. It relies on the authentication being set on this thread here,
			// because both callbacks run on the current thread.
			try {
				// Associates the auth to the current thread
				odiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
				
				// Everything from topology creation to scenario start runs in this single
				// callback. Each checked exception inside is rethrown as an unchecked one, because
				// doInTransaction declares none, so any failure leaves execute and goes straight
				// to the cleanup.
				transaction.execute(new ITransactionCallback() {
					@Override
					public Object doInTransaction(ITransactionStatus pStatus) {
						System.out.println("Generating Topology...");
						
						// Create a context
						OdiContext context = new OdiContext(CONTEXT_CODE);
						
						// Create an Oracle data server + physical schema, and map it to the context
						OdiTechnology oracleTechnology = 
								((IOdiTechnologyFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiTechnology.class)).findByCode("ORACLE");
						// Data server for the model's source data; its logical schema is the one
						// the model is created on.
						OdiDataServer oracleDataServer = new OdiDataServer(oracleTechnology, DATASERVER_ORACLE_FOR_MODEL);
						// Settings specific to Oracle Technology
						oracleDataServer.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(
								"jdbc:oracle:thin:@my-host:1521:XE",
								"oracle.jdbc.driver.OracleDriver"));
						oracleDataServer.setUsername("JYT_XML");
						oracleDataServer.setPassword(ObfuscatedString.obfuscate("DATASERVER_PASSWORD", odiInstance));
						// The physical schema names the real database schema. The logical schema
						// created next is tied to it only through the contextual mapping for this
						// context.
						OdiPhysicalSchema oraclePhysicalSchema = new OdiPhysicalSchema(oracleDataServer);
						oraclePhysicalSchema.setSchemaName("JYT_XML");
						oraclePhysicalSchema.setWorkSchemaName("JYT_XML");
						OdiLogicalSchema oracleLogicalSchema = new OdiLogicalSchema(oracleTechnology, LOGICAL_SCHEMA_FOR_MODEL);
						// The mapping binds logical to physical for this context only, so the
						// model and interfaces reach the Oracle schema only when run in
						// CONTEXT_CODE.
						new OdiContextualSchemaMapping(context, oracleLogicalSchema, oraclePhysicalSchema);
						
						// Create a HSQL data server + physical schema, make it the default, and map it to the context
						OdiTechnology hsqlTechnology = 
								((IOdiTechnologyFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
						// HSQL server that backs the staging-area logical schema used by every
						// interface.
						OdiDataServer hsqlDataServer = new OdiDataServer(hsqlTechnology, DATASERVER_HSQL_FOR_STAGING);
						// Default HSQL values
						hsqlDataServer.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(
								"jdbc:hsqldb:hsql://localhost:20001",
								"org.hsqldb.jdbc.JDBCDriver"));
						hsqlDataServer.setUsername("sa");
						hsqlDataServer.setPassword(ObfuscatedString.obfuscate("", odiInstance));
						OdiPhysicalSchema hsqlPhysicalSchema = new OdiPhysicalSchema(hsqlDataServer);
						// Marks this physical schema as the default one of the HSQL data server.
						hsqlPhysicalSchema.setAsDefault();
						OdiLogicalSchema hsqlLogicalSchema = new OdiLogicalSchema(hsqlTechnology, LOGICAL_SCHEMA_STAGING);
						// Binds the staging logical schema to the HSQL physical schema in the same
						// context as the Oracle mapping.
						new OdiContextualSchemaMapping(context, hsqlLogicalSchema, hsqlPhysicalSchema);
					
						System.out.println("Generating Model...");
						// Create a model
						OdiModel model = new OdiModel(oracleLogicalSchema, "XrefImpModel", MODEL_CODE);
					
						// With ten datastores of ten columns each
						Random random = new Random(System.currentTimeMillis());
						// Ten datastores with ten columns each gives 100 columns in the model.
						final int DATA_STORE_COUNT = 10;
						final int COLUMN_COUNT = 10;
						OdiDataStore[] dataStores = new OdiDataStore[DATA_STORE_COUNT];
						for (int dataStoreIndex = 0 ; dataStoreIndex < dataStores.length ; dataStoreIndex++) {
							// Datastores are named XIT0 to XIT9 and all sit in the model's global
							// sub-model.
							OdiDataStore dataStore = new OdiDataStore(model.getGlobalSubModel(), "XIT" + dataStoreIndex);
							dataStores[dataStoreIndex] = dataStore;
							for (int columnIndex = 0 ; columnIndex < COLUMN_COUNT ; columnIndex++) {
								// Columns are named C0 to C9. The join builder later relies on
								// this naming when it turns a random index into a column name.
								OdiColumn col = new OdiColumn(dataStore, "C" + columnIndex);
								col.setDataTypeCode("NUMBER");
								col.setLength(10);
							}
							
							// Read after the column loop, so the list holds all ten columns and
							// valid indices are 0 to 9.
							List<OdiColumn> currentDataStoreColumns = dataStore.getColumns();
							
							// Create with a primary key
							OdiKey primaryKey = new OdiKey(dataStore, "PK" + dataStore.getName());
							// Single-column primary key on a random column. For example,
							// nextInt(10) returning 3 on XIT0 gives key PKXIT0 on C3. The random
							// seed is the current time, so keys differ between runs.
							primaryKey.addColumn(currentDataStoreColumns.get(random.nextInt(currentDataStoreColumns.size())));
							
							// XIT0 is skipped because it is the datastore being referenced, so
							// XIT1 to XIT9 each get one reference to XIT0, nine in all.
							if (dataStoreIndex > 0) { // For all but the first, add a foreign key
								// Will reference the first datastore
								OdiDataStore pkDataStore = dataStores[0];
								OdiReference reference = new OdiReference(
										dataStore,
										pkDataStore,
										"FK" + dataStore.getName()
										);
								// Each reference is typed as an ODI_REFERENCE.
								reference.setReferenceType(OdiReference.ReferenceType.ODI_REFERENCE);
								
								List<OdiColumn> pkColumns = pkDataStore.getColumns();
								// Pairs one random column of the referencing datastore with one
								// random column of XIT0. That column is chosen independently of
								// XIT0's primary key column.
								new ReferenceColumn(reference,
										currentDataStoreColumns.get(random.nextInt(currentDataStoreColumns.size())),
										pkColumns.get(random.nextInt(pkColumns.size())));
							}
						}
					
						System.out.println("Generating Project...");
						// Create a project
						OdiProject project = new OdiProject(PROJECT_NAME, PROJECT_CODE);
						// The only folder in the project. The package and all interfaces are
						// created in it, and the cross-reference check later reads the first
						// folder for that reason.
						OdiFolder folder = new OdiFolder(project, "MyFolder");
					
					
						// Persist the topology / model / project
						IOdiEntityManager entityManager = odiInstance.getTransactionalEntityManager();
						entityManager.persist(oracleTechnology);
						entityManager.persist(hsqlTechnology);
						entityManager.persist(context);
						entityManager.persist(project);
						entityManager.persist(model);
					
					
						// Both imports use the same settings; each argument list differs only in
						// the KM file name appended to ROOT_KM_PATH.
						System.out.println("Importing KMs...");
						// Import two KMs that will be reused in all the interfaces
						IImportService importService = new ImportServiceImpl(odiInstance);
						try {
							importService.importObjectFromXml(
									2,
									ROOT_KM_PATH + "KM_LKM SQL to SQL.xml",
									project,
									false,
									EXPORT_KEY,
									true
							);		
							importService.importObjectFromXml(
									2,
									ROOT_KM_PATH + "KM_IKM SQL to SQL Append.xml",
									project,
									false,
									EXPORT_KEY,
									true
							);
						} catch (OdiImportNotSupportedException e) {
							// Each of the three import failures is wrapped the same way so it can
							// leave doInTransaction unchecked.
							throw new OdiRuntimeException(e);
						} catch (OdiImportException e) {
							throw new OdiRuntimeException(e);
						} catch (IOException e) {
							throw new OdiRuntimeException(e);
						}
						// Takes the first LKM and IKM of the project. This relies on the
						// just-created project holding only the two KMs imported above.
						OdiLKM lkm = project.getLKMs().iterator().next();
						OdiIKM ikm = project.getIKMs().iterator().next();

						// The PACKAGE section is closed only after the flush, so it times
						// interface generation, persistence and the flush together.
						ProfilingHelper.startProfiling("PACKAGE");
						System.out.println("Generating package...");

						// Create one package
						OdiPackage myPackage = new OdiPackage(folder, "myPackage");
						
						// Holds the last step created, so each new step can be linked after it. It
						// stays null until the first interface.
						StepInterface previousStep = null;
						// Builds 1000 interfaces, Interface0 to Interface999. Each one becomes
						// step I0 to I999 of the same package.
						for (int interfaceIndex = 0 ; interfaceIndex < 1000 ; interfaceIndex++) {
							// For each interface, the helper is created around it with a
							// source-set retainer, creator and name provider. The target is then
							// set to a random datastore, the staging area is put on the target,
							// and the HSQL logical schema is attached to the staging area. These
							// actions come before any source is added.
							System.out.println("Generating interface " + interfaceIndex);
							// Create an interface
							OdiInterface myInterface = new OdiInterface(folder, "Interface" + interfaceIndex, context);
							// Will have multiple source sets, but only one dataset
							DataSet dataSet = myInterface.getDataSets().iterator().next();
						
							// We will create an interactive helper that will help us finish creating
							// this interface
							InteractiveInterfaceHelperWithActions helper =
								new InteractiveInterfaceHelperWithActions(
										myInterface,
										odiInstance,
										odiInstance.getTransactionalEntityManager(),
										new SourceSetComputerRetainer(myInterface),
										new SourceSetCreatorNew(),
										new SourceSetNameProviderBasicIncrement(),
										new MappingPersistencePolicyDefault());
							// Set the target of the interface. This will create
							// a default mapping corresponding to the columns in the target datastore
							helper.performAction(new InterfaceActionSetTargetDataStore(
									dataStores[random.nextInt(dataStores.length)],
									new MappingMatchPolicyLazy(),
									new AutoMappingComputerLazy(),
									new AutoMappingComputerLazy(),
									new TargetKeyChooserLazy()
							));
						
							// We set the staging area on the target, i.e. no separate
							// staging area
							helper.performAction(new InterfaceActionOnStagingAreaSetIndicator(
									false,
									InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.ON_TARGET
							));
							// However, just to show how interface actions can be
							// chained, we will associate a logical schema with the staging
							// area
							helper.performAction(new InterfaceActionOnStagingAreaSetLogicalSchema(
									hsqlLogicalSchema
							));
						
							// Add a few source datastores to the interface,
							// and join them with the first one
							SourceDataStore firstSourceDataStore = null;
							// Adds five sources drawn at random from the ten datastores, so the
							// same datastore can appear more than once. The alias computer gives
							// each occurrence its own alias.
							for (int i = 0 ; i < 5 ; i++) {
								// First we will create the datastore (and add it to the interface)
								IImpacts impacts = helper.performAction(new InterfaceActionAddSourceDataStore(
										dataStores[random.nextInt(dataStores.length)],
										dataSet,
										new AliasComputerDoubleChecker(),
										new ClauseImporterLazy(),
										new AutoMappingComputerColumnName()
								));
								// The add-source action reports its changes as impacts. The new
								// SourceDataStore is taken from the first modification of type
								// OBJECT_ADDED.
								SourceDataStore sourceDataStore = 
									getSourceDataStoreFromImpacts(impacts);
							
								// Iteration 0 only records the first source, and iterations 1 to 4
								// each join to it, giving four joins per interface.
								if (i > 0) {
									// All but the first one will be joined
									// with the first one
									StringBuffer sql = new StringBuffer(sourceDataStore.getAlias())
										.append(".")
										.append("C")
										.append(random.nextInt(sourceDataStore.getColumns().size()));
									// Builds an equality such as A.C4=B.C1 from the two aliases A
									// and B. Indices come from nextInt over each datastore's
									// column count, so with ten columns they map to the existing
									// names C0 to C9.
									sql.append("=");
									sql.append(firstSourceDataStore.getAlias())
										.append(".")
										.append("C")
										.append(random.nextInt(firstSourceDataStore.getColumns().size()));
								
									// The join is added to the single dataset with WORK as its
									// execution location.
									helper.performAction(new InterfaceActionAddJoin(
											dataSet,
											sql.toString(),
											OdiInterface.ExecutionLocation.WORK));
								} else {
									// Kept so the later iterations can reference its alias.
									firstSourceDataStore = sourceDataStore;
								}
							}

							// Ask the helper to recompute the source sets
							try {
								// Must run after all sources and joins are added. The LKM loop
								// below iterates the dataset's source sets, so it only sees the
								// sets computed here.
								helper.computeSourceSets();
							} catch (InexistentMappingException e) {
								throw new OdiRuntimeException(e);
							}
						
							// All we need now is to set the KMs
							for (SourceSet sourceSet : dataSet.getSourceSets()) {
								// One LKM assignment per source set, all using the same imported
								// LKM.
								helper.performAction(new InterfaceActionSetKM(
										lkm,
										sourceSet,
										InterfaceActionSetKM.KMType.LKM,
										new KMOptionRetainerLazy()));
							}
							// The IKM is attached to the target datastore, and the FLOW_CONTROL
							// option set next applies to this IKM.
							helper.performAction(new InterfaceActionSetKM(
									ikm,
									myInterface.getTargetDataStore(),
									InterfaceActionSetKM.KMType.IKM,
									new KMOptionRetainerLazy()));
						
							// Set FLOW_CONTROL to false on the IKM
							helper.performAction(new InterfaceActionSetKMOptionValue(
									myInterface.getTargetDataStore(),
									InterfaceActionSetKM.KMType.IKM,
									"FLOW_CONTROL",
									Boolean.valueOf(false)
							));
						
							// Now we check the issues.
							// We stop on the first issue more severe than a warning
							for (IInterfaceIssue issue : helper.getAllCurrentIssues()) {
								// Compares the severity enum's order. Any severity ordered after
								// WARNING aborts the whole transaction with the issue's message,
								// while warnings and anything below are ignored.
								if (issue.getSeverity().compareTo(IInterfaceIssue.Severity.WARNING) > 0) {
									throw new OdiRuntimeException(issue.getMsg());
								}
							}
						
							// Now our interface should be ready to persist
							try {
								// Runs only after the issue check passes; its checked failure is
								// wrapped like the others.
								helper.preparePersist();
							} catch (OdiInterfaceNotReadyForPersistException e) {
								throw new OdiRuntimeException(e);
							}
							
							
							// Adds the interface to the package
							StepInterface step = new StepInterface(myPackage, myInterface, "I" + interfaceIndex);
							// The first step becomes the package's first step. Each later step is
							// chained after the previous one's success, giving I0 -> I1 -> ... ->
							// I999.
							if (previousStep != null) {
								previousStep.setNextStepAfterSuccess(step);
							} else {
								myPackage.setFirstStep(step);
							}
							previousStep = step;
						}

						// We finally persist the package
						entityManager.persist(myPackage);
						// And the project again
						entityManager.persist(project);
						
						// This will send all changed data to the database.
						// We need to do it now or the export will occur before the changes
						// are persisted
						entityManager.flush();
						// The PACKAGE timing ends here and EXPORT starts, so the export time does
						// not include the package build.
						ProfilingHelper.endProfiling("PACKAGE");
						ProfilingHelper.startProfiling("EXPORT");
						
					
						System.out.println("Exporting Project...");
						// Then export the project to XML
						try {
							IExportService exportService = new ExportServiceImpl(odiInstance);
							// Writes the project into PROJECT_EXPORT_XML_PATH with default
							// encoding options and EXPORT_KEY. The re-import below expects the
							// file to be named PROJ_<project name>.xml in that directory.
							exportService.exportToXml(
									project,
									PROJECT_EXPORT_XML_PATH, // Output directory
									true,
									true,
									new EncodingOptions(), // Default encoding options
									EXPORT_KEY, // An optional key to encrypt the sensitive data (passwords ...)
									false
							);
							// The EXPORT section ends before the project is removed, so it times
							// the export call alone.
							ProfilingHelper.endProfiling("EXPORT");
						
							// Let's delete the project
							System.out.println("Removing Project...");
							// The project is removed only after the export has written its file,
							// so the re-import below can recreate it from that file.
							entityManager.remove(project);
						
							ProfilingHelper.startProfiling("IMPORT");
							// And import it back!
							System.out.println("Importing Project...");
							// The path is rebuilt from the same constants the export used:
							// PROJECT_EXPORT_XML_PATH + "PROJ_XrefImpProject.xml".
							importService.importObjectFromXml(
									2,
									PROJECT_EXPORT_XML_PATH + "PROJ_" + PROJECT_NAME +".xml",
									false, 
									EXPORT_KEY,
									true);
							ProfilingHelper.endProfiling("IMPORT");
						} catch (IOException exception) {
							// Read failures on the export file and import errors are wrapped like
							// the earlier ones.
							throw new OdiRuntimeException(exception);
						} catch (OdiImportException e) {
							throw new OdiRuntimeException(e);
						}
					
						System.out.println("Checking the crossrefs of the interfaces...");
						// Re-fetched by code because the earlier project object was removed.
						// Everything after this works on the imported copy.
						project = ((IOdiProjectFinder) entityManager.getFinder(OdiProject.class)).findByCode(PROJECT_CODE);
						// Replaces myPackage with the imported package, taken as the first package
						// of the first folder. The scenario is therefore generated from the
						// re-imported package, not the one built in the loop.
						myPackage = project.getFolders().iterator().next().getPackages().iterator().next();
					
						// Check that all joins and mappings have their crossrefs
						for (OdiInterface odiInterface : project.getFolders().iterator().next().getInterfaces()) {
							// Each join was built as an A.Cx=B.Cy expression, so exactly two
							// cross-references, one per column, are expected. A different count
							// fails the JUnit assertion, and a null array aborts with a runtime
							// exception.
							for(Join join : odiInterface.getDataSets().iterator().next().getJoins()) {
								CrossRef[] crossRefs = join.getSqlExpression().getCrossRefs();
								if (crossRefs != null) {
									Assert.assertEquals(2, crossRefs.length);
								} else {
									throw new OdiRuntimeException("No crossrefs found on a join");
								}
							}
							// Each target mapping is expected to reference exactly one column;
							// null cross-references abort the transaction.
							for(TargetMapping mapping : odiInterface.getDataSets().iterator().next().getMappings()) {
								CrossRef[] crossRefs = mapping.getSqlExpression().getCrossRefs();
								if (crossRefs != null) {
									Assert.assertEquals(1, crossRefs.length);
								} else {
									throw new OdiRuntimeException("No crossrefs found on a column");
								}
							}
						}
					
						// Prints the PACKAGE, EXPORT and IMPORT timings before scenario generation
						// starts.
						ProfilingHelper.printResults();
						ProfilingHelper.startProfiling("GENERATION");
						
						System.out.println("Generating Scenario...");
						IOdiScenarioGenerator generator = new OdiScenarioGeneratorImpl(odiInstance);

						// And generate the scenario
						try {
							// Generates the scenario under the same name and version that the
							// agent start and the cleanup lookup use.
							generator.generateScenario(myPackage, PACK_SCEN_NAME, SCEN_VERSION);
						} catch (OdiScenarioGeneratorException e) {
							throw new RuntimeException(e);
						}
						ProfilingHelper.endProfiling("GENERATION");
						// The second print adds the GENERATION section timed just above.
						ProfilingHelper.printResults();
						
						// Execute the generated scenario
						RuntimeAgent runtimeAgent = new RuntimeAgent(odiInstance, "SUPERVISOR", "SUPERVISOR_PASSWORD".toCharArray());
						// Starts the scenario just generated, by name and version, in the context
						// created at the start of this transaction.
						runtimeAgent.startScenario(PACK_SCEN_NAME, SCEN_VERSION, null, null, CONTEXT_CODE, 5, null, true);
						
						System.out.println("Done.");
						// The callback result is not used by the caller.
						return null;
					}

					// Returns the datastore of the first OBJECT_ADDED modification, or null if the
					// impacts report no added object.
					private SourceDataStore
							getSourceDataStoreFromImpacts(IImpacts impacts) {
						for (InterfaceObjectModification modification : impacts.getModifications()) {
							if (modification.getModification().equals(
									InterfaceObjectModification.Modification.OBJECT_ADDED)) {
								return (SourceDataStore) modification
										.getModifiedObject();
							}
						}
						return null;
					}
				});
			} finally {
				// Runs in its own transaction, so it can remove objects committed by the main
				// transaction. When the main one fails, most lookups find nothing. Every lookup is
				// guarded against null, since an earlier failure may have left only some objects
				// behind.
				transaction.execute(new ITransactionCallback() {
					@Override
					public Object doInTransaction(ITransactionStatus pStatus) {
						System.out.println("Purging the changes...");
						IOdiEntityManager entityManager = odiInstance.getTransactionalEntityManager();
						
						// The scenario is found by the same name and version Tag it was generated
						// with, and removed first.
						OdiScenario scen = ((IOdiScenarioFinder) entityManager
								.getFinder(OdiScenario.class)).findByTag(
										new Tag(PACK_SCEN_NAME, SCEN_VERSION));
						if (scen != null) {
							entityManager.remove(scen);
						}

						// The project, holding the package and interfaces, is removed before the
						// model whose datastores those interfaces use.
						OdiProject project = ((IOdiProjectFinder) entityManager.getFinder(OdiProject.class)).findByCode(PROJECT_CODE);
						if (project != null) {
							entityManager.remove(project);
						}
						
						// The model is built on the Oracle logical schema, so it is removed before
						// the topology objects below.
						OdiModel model = ((IOdiModelFinder) entityManager.getFinder(OdiModel.class)).findByCode(MODEL_CODE);
						if (model != null) {
							entityManager.remove(model);
						}
						
						// Topology objects are looked up by name and the context by code, using
						// the same constants they were created with.
						OdiDataServer oracleDataServer = ((IOdiDataServerFinder) entityManager.getFinder(OdiDataServer.class)).findByName(DATASERVER_ORACLE_FOR_MODEL);
						OdiLogicalSchema oracleLogicalSchema = ((IOdiLogicalSchemaFinder) entityManager.getFinder(OdiLogicalSchema.class)).findByName(LOGICAL_SCHEMA_FOR_MODEL);
						
						OdiDataServer hsqlDataServer = ((IOdiDataServerFinder) entityManager.getFinder(OdiDataServer.class)).findByName(DATASERVER_HSQL_FOR_STAGING);
						OdiLogicalSchema hsqlLogicalSchema = ((IOdiLogicalSchemaFinder) entityManager.getFinder(OdiLogicalSchema.class)).findByName(LOGICAL_SCHEMA_STAGING);
						
						OdiContext context = ((IOdiContextFinder) entityManager.getFinder(OdiContext.class)).findByCode(CONTEXT_CODE);
						// Remove the topology objects created above
						if (oracleLogicalSchema != null) {
							entityManager.remove(oracleLogicalSchema);
						}
						if (oracleDataServer != null) {
							entityManager.remove(oracleDataServer);
						}
						if (hsqlLogicalSchema != null) {
							entityManager.remove(hsqlLogicalSchema);
						}
						if (hsqlDataServer != null) {
							entityManager.remove(hsqlDataServer);
						}
						if (context != null) {
							entityManager.remove(context);
						}
						return null;
					}
		    	});
			}
			
			// Remove the auth from the current thread
			odiInstance.getSecurityManager().clearCurrentThreadAuthentication();
			// Close the Auth
			auth.close();
		} finally {
			// Close the instance
			odiInstance.close();
		}
		
	}
}
