/*
 * Builds a set of ODI repository test fixtures and lists them again for removal. The fixtures are
 * a project with imported knowledge modules, source and target topology and models over one work
 * database, two department tables, an interface mapping DEPT_ID and DEPT_NAME, a procedure wrapped
 * in a package, and scenarios for each. Callers must set the project code, context code, import
 * folder and work connection properties before calling createTestData, because every step reads
 * those fields. createTestData runs its steps in a fixed order, since each step looks up by code
 * or name what an earlier transaction persisted. computeOdiEntitiesToDelete finds the same objects
 * again through the same constants, and a static flag lets callers record that setup has already
 * happened.
 */
package oracle.odi.runtime.agent.notification;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import junit.framework.Assert;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.StepProcedure;
import oracle.odi.domain.project.finder.IOdiFolderFinder;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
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
import oracle.odi.domain.topology.finder.IOdiContextualSchemaMappingFinder;
import oracle.odi.domain.topology.finder.IOdiDataServerFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;
import oracle.odi.generation.IOdiScenarioGenerator;
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.interfaces.basic.IBasicInterfaceCreationHelper;
import oracle.odi.interfaces.basic.MappingDefinition;
import oracle.odi.interfaces.basic.NoSourceSetException;
import oracle.odi.interfaces.basic.OdiInterfaceNotReadyForPersistException;
import oracle.odi.interfaces.basic.support.BasicInterfaceCreationHelperWithActionsHelper;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;
import oracle.odi.languages.ILanguageProvider;
import oracle.odi.languages.support.LanguageProviderImpl;
import oracle.odi.setup.TechnologyName;
import oracle.odi.testframework.AbstractOdiInstanceTestCase;

/**
 * Holds only configuration strings; every repository change runs inside its own
 * TransactionTemplate callback, so each step commits separately and later steps find earlier
 * results through finders rather than through shared object references.
 */
public class MetaDataHelper {

  /**
   * Static, so one value is shared by every instance in the JVM; only initialized() assigns it,
   * always to true, and nothing shown resets it.
   */
  private static boolean  s_isInitialized = false;

  /**
   * Option name put into the map passed to setIKM in createInterface.
   */
  private static final String  OPTION_IKM_FLOW_CONTROL          = "FLOW_CONTROL";
  /**
   * Option name put into the map passed to setLKM in createInterface.
   */
  private static final String  OPTION_LKM_DELETE_TEMPORARY_OBJECTS =
                                  "DELETE_TEMPORARY_OBJECTS";
    
  /**
   * Version half of every scenario tag this class generates or looks up; deletion rebuilds the
   * tags with it, so changing it here keeps creation and deletion in step.
   */
  private static final String SCEN_VERSION = "001";

  /**
   * Logical schema names used both when creating topology and when the procedure commands and
   * deletion look the schemas up by name.
   */
  protected static final String LSCHEMA_SRC = "SRC_LOG_SCHEMA";
  protected static final String LSCHEMA_TGT = "TGT_LOG_SCHEMA";
  
  /**
   * Datastore names; createModel creates them and createInterface finds them again through
   * getDataStore with the model code.
   */
  protected static final String SRC_DATASTORE = "SRC_DEPARTMENT";
  protected static final String TGT_DATASTORE = "TGT_DEPARTMENT";
    
  /**
   * Data server names shared by createModel, computeOdiEntitiesToDelete and getSrcDataServerID.
   */
  protected static final String DATA_SERVER_SRC = "ORACLE_SERVER_SRC";
  protected static final String DATA_SERVER_TGT = "ORACLE_SERVER_TGT";
    
  /**
   * Model codes; createTestData passes them to createModel and createInterface, and deletion finds
   * the models by the same codes.
   */
  protected static final String SRC_MODEL = "SRC_MODEL";
  protected static final String TGT_MODEL = "TGT_MODEL";

  /**
   * Folder, package and procedure names; the scenario names are derived from them, e.g.
   * PROC_PACKAGE_NAME gives "PROC_PACKAGE_SCEN".
   */
  private static final String PROC_FOLDER_NAME = "PROC_FOLDER";
  private static final String PROC_PACKAGE_NAME = "PROC_PACKAGE";    
  private static final String PROC_NAME        = "EXAMPLE_PROC";
    
  /**
   * The interface name also feeds getInterfaceScenario, giving "EXAMPLE_INTF_SCEN".
   */
  private static final String INTERFACE_FOLDER_NAME = "INTERFACES_FOLDER";
  private static final String INTERFACE_NAME = "EXAMPLE_INTF";

  /**
   * Passed by createTestData as nErrors with asPercentage false, so the target datastore's
   * integration error limit is the plain count 2.
   */
  private static final int ALLOWED_ERRORS = 2;
  
  /**
   * Null until the setters run; each code is used both as the code and as the name when the
   * project and context are created.
   */
  private String PROJECT_CODE = null;
  private String CONTEXT_CODE = null;
  
  /**
   * Work connection settings, used twice: as JDBC settings of both data servers in createModel and
   * for the direct DataSource in createSourceData.
   */
  private String workUrl = null;
  private String workUserName = null;
  private String workPassword = null;
  private String workDriver = null;
    
  /**
   * Directory holding the knowledge module XML exports; file paths are built as this folder plus
   * File.separator plus a fixed file name.
   */
  private String impExpFolder = null;
    
  public static boolean isInitialized() {
    return s_isInitialized;
  }

  /**
   * Sets the shared static flag; callers use it with isInitialized to avoid building the fixtures
   * twice.
   */
  public static void initialized() {
    s_isInitialized = true;
  }
    
  public void setProjectCode(String projectCode) {
    PROJECT_CODE = projectCode;
  }
    
  public void setContextCode(String contextCode) {
    CONTEXT_CODE = contextCode;
  }
    
  public void setImpExpFolder(String folder) {
    impExpFolder = folder;
  }
    
  /**
   * Parameter order is URL, user, password, driver, which differs from createDataSource's driver,
   * URL, user, password order.
   */
  public void setWorkProps(String URL, String userName, String password, String driver) {
    workUrl = URL;
    workUserName = userName;
    workPassword = password;
    workDriver = driver;
  }
    
  /**
   * Appends the fixture entities to the caller's collection without creating anything: the
   * project, both models, the contextual mappings of both logical schemas, the context, the
   * logical schemas, both data servers and the three scenarios. Each lookup uses the same
   * constants and configured codes that the create methods used.
   */
  public void computeOdiEntitiesToDelete(final OdiInstance odiInstance, final Collection<IOdiEntity> pEntitiesToDelete) {
    pEntitiesToDelete.add(getProjectFinder(odiInstance).findByCode(PROJECT_CODE));

    pEntitiesToDelete.add(getModelFinder(odiInstance).findByCode(SRC_MODEL));
    pEntitiesToDelete.add(getModelFinder(odiInstance).findByCode(TGT_MODEL));
        
    // The context and logical schemas are looked up here but added only after the contextual
    // mappings that link them.
    OdiContext context = getContextFinder(odiInstance).findByCode(CONTEXT_CODE);
    OdiLogicalSchema lschema1 = getLogicalSchemaFinder(odiInstance).findByName(LSCHEMA_SRC);
    OdiLogicalSchema lschema2 = getLogicalSchemaFinder(odiInstance).findByName(LSCHEMA_TGT);
        
    // Mappings are found by logical schema name, so mappings for these schemas in any context are
    // collected.
    pEntitiesToDelete.addAll(getContextualSchemaMappingFinder(odiInstance).findByLogicalSchema(LSCHEMA_SRC));
    pEntitiesToDelete.addAll(getContextualSchemaMappingFinder(odiInstance).findByLogicalSchema(LSCHEMA_TGT));

    pEntitiesToDelete.add(context);
    pEntitiesToDelete.add(lschema1);
    pEntitiesToDelete.add(lschema2);
        
    pEntitiesToDelete.add(getDataServerFinder(odiInstance).findByName(DATA_SERVER_SRC));
    pEntitiesToDelete.add(getDataServerFinder(odiInstance).findByName(DATA_SERVER_TGT));

    // Tags are rebuilt from names: "PROC_PACKAGE_SCEN", "EXAMPLE_PROC_SCEN" and
    // "EXAMPLE_INTF_SCEN", each with version "001".
    pEntitiesToDelete.add(getScenarioFinder(odiInstance).findByTag(new Tag(getScenarioName(PROC_PACKAGE_NAME), SCEN_VERSION)));
    pEntitiesToDelete.add(getScenarioFinder(odiInstance).findByTag(new Tag(getScenarioName(PROC_NAME), SCEN_VERSION)));
    pEntitiesToDelete.add(getScenarioFinder(odiInstance).findByTag(new Tag(getInterfaceScenario(), SCEN_VERSION)));
  }

  /**
   * Creates the project and imports four knowledge modules into it within one transaction; the
   * project is persisted first so the imports have a persisted parent to attach to.
   */
  private void createProjectAndKMs(final OdiInstance odiInstance) {
    final TransactionTemplate template =
        new TransactionTemplate(odiInstance.getTransactionManager());
    template.execute(new ITransactionCallback() {
        @Override
        public Object doInTransaction(ITransactionStatus pStatus) {

          try {
              
            OdiProject project = new OdiProject(PROJECT_CODE, PROJECT_CODE);
            odiInstance.getTransactionalEntityManager().persist(project);

            IImportService importservice = new ImportServiceImpl(odiInstance);
            // The LKM, IKM and CKM imported here are later found by exact name in getLKM, getIKM
            // and getCKM, so each file must define a module named "LKM SQL to SQL", "IKM SQL
            // Control Append" or "CKM Oracle".
            importservice.importObjectFromXml(2, impExpFolder + File.separator + "KM_LKM SQL to SQL.xml",
                                              project, false);
            importservice.importObjectFromXml(2, impExpFolder + File.separator + "KM_IKM SQL Control Append.xml",
                                              project, false);
            importservice.importObjectFromXml(2, impExpFolder + File.separator + "KM_CKM Oracle.xml",
                                              project, false); 
            importservice.importObjectFromXml(2, impExpFolder + File.separator + "KM_JKM Oracle Consistent.xml",
                                              project, false); 
          } catch (Exception e) {
            // Any checked failure from persisting or importing is wrapped so it can leave the
            // callback and propagate out of execute.
            throw new RuntimeException(e);
          }
          return null;
        }
      });

  }    

  /**
   * Builds the interface in one transaction, then reopens it in a second transaction to set the
   * target's maximum integration errors to nErrors, flagged as a percentage when asPercentage is
   * true. Requires the project, KMs, context and models from the earlier steps.
   */
  private void createInterface(final OdiInstance odiInstance, final String srcModel, final String tgtModel, final boolean asPercentage, final int nErrors) {
    final TransactionTemplate template =
      new TransactionTemplate(odiInstance.getTransactionManager());

    template.execute(new ITransactionCallback() {
        @Override
        public Object doInTransaction(ITransactionStatus pStatus) {

          // The project must already exist from createProjectAndKMs; its KMs supply the LKM, IKM
          // and CKM below.
          OdiProject project = getProjectFinder(odiInstance).findByCode(PROJECT_CODE);

          OdiFolder folder = new OdiFolder(project, INTERFACE_FOLDER_NAME);
              
          // Context to pass in interface creation
          OdiContext context = getContextFinder(odiInstance).findByCode(CONTEXT_CODE);
                                
          // The helper assembles the interface inside the new folder under INTERFACE_NAME, using
          // the context looked up above.
          IBasicInterfaceCreationHelper interfaceHelper = new BasicInterfaceCreationHelperWithActionsHelper(odiInstance,
                                                                                                            odiInstance.getTransactionalEntityManager(),
                                                                                                            folder,
                                                                                                            INTERFACE_NAME, 
                                                                                                            context);

          // * 1.1 - set source datastores
          OdiDataStore sourceDataStore = getDataStore(odiInstance, srcModel, SRC_DATASTORE);
          // "SRC_DS1" matches the default alias set on the source datastore in createModel;
          // buildSimpleMapping qualifies columns with getDefaultAlias, so both must stay equal.
          interfaceHelper.setSourceDataStore(sourceDataStore, "SRC_DS1");

          // * 1.3 - set target datastores
          OdiDataStore targetDatastore = getDataStore(odiInstance, tgtModel, TGT_DATASTORE);

          // Each mapping targets a column of the same name as the source column it reads, and is
          // executed in the WORK location.
          Set<MappingDefinition> mappings = new HashSet<MappingDefinition>();
          try {
            mappings.add(new MappingDefinition("DEPT_ID",
                                               getMapping1Expression(odiInstance, sourceDataStore).getAsString(),
                                               "mapping for DEPT_ID",
                                               OdiInterface.ExecutionLocation.WORK));

            mappings.add(new MappingDefinition("DEPT_NAME",
                                               getMapping2Expression(odiInstance, sourceDataStore).getAsString(),
                                               "mapping for DEPT_NAME",
                                               OdiInterface.ExecutionLocation.WORK));
          } catch (DomainRuntimeException e) {
            // fail only prints, so execution continues and the set may hold fewer than two
            // mappings when setTargetDataStore runs.
            fail("Could not find colum while building mappings");
          }
          interfaceHelper.setTargetDataStore(targetDatastore, mappings);

          // * 1.4 - set LKM (not set a specific context since datastores are in only one context)
          OdiLKM lkm = getLKM(project);

          // setLKM can throw NoSourceSetException, so the source datastore must be set before this
          // step.
          try {
            Map<String, Object> options = new HashMap<String, Object>();
            // The LKM option is turned off by passing false.
            options.put(OPTION_LKM_DELETE_TEMPORARY_OBJECTS,
                                                                          false);
            interfaceHelper.setLKM(lkm, options);
          } catch (NoSourceSetException e) {
            throw new OdiRuntimeException(e);
          }

          // * 1.5 - set IKM (use flow control)
          OdiIKM ikm = getIKM(project);

          Map<String, Object> options = new HashMap<String, Object>();
          options.put(OPTION_IKM_FLOW_CONTROL, true);
          interfaceHelper.setIKM(ikm, options);

          // * 1.6 - set CKM
          try {
            // Any exception from setCKM is printed to standard output and interface creation
            // carries on without stopping.
            interfaceHelper.setCKM(getCKM(project));
          } catch (Exception e) {
            e.printStackTrace(System.out);
          }

          try {
              // prepareSave throws OdiInterfaceNotReadyForPersistException when the interface is
              // incomplete; it is wrapped so the callback can rethrow it.
              interfaceHelper.prepareSave();
          } catch (OdiInterfaceNotReadyForPersistException e) {
              throw new OdiRuntimeException(e);
          }
              
          // Only the folder is persisted explicitly; the interface was created inside it by the
          // helper.
          odiInstance.getTransactionalEntityManager().persist(folder);

          return null;
        }
      });

    // Runs only after the first execute has returned, so the interface is committed and can be
    // found by name.
    new TransactionTemplate(odiInstance.getTransactionManager()).execute(new ITransactionCallback() {
        @Override
        public Object doInTransaction(ITransactionStatus pStatus) {
          // Now, in a second transaction, set the max errors for target

          OdiProject project = getProjectFinder(odiInstance).findByCode(PROJECT_CODE);

          // Looks up by interface name within the project code and takes the first result; an
          // empty collection makes next() throw NoSuchElementException.
          Collection<OdiInterface> interfaces = getInterfaceFinder(odiInstance).findByName(INTERFACE_NAME, PROJECT_CODE);
          OdiInterface theInterface = interfaces.iterator().next();

          // With createTestData's arguments this sets the limit to 2; the percentage flag is only
          // ever switched on, never explicitly set false.
          theInterface.getTargetDataStore().setMaxIntegrationErrors(new Integer(nErrors));
          if (asPercentage) {
            theInterface.getTargetDataStore().setMaxIntegrationErrorsAsPercentage(true);
          }

          // The project is persisted to save the change made to the interface's target datastore.
          odiInstance.getTransactionalEntityManager().persist(project);

          return null;
        }
      });

  }

  /**
   * Creates a one-line procedure whose source and target commands run SQL statements against the
   * two logical schemas, wraps it as the first step of a package, persists both, and generates a
   * scenario for each in the same transaction.
   */
  private void createProcedure(final OdiInstance odiInstance) {
    final TransactionTemplate template =
      new TransactionTemplate(odiInstance.getTransactionManager());

    final OdiScenario scenario = (OdiScenario) template.execute(new ITransactionCallback() {
        @Override
        public Object doInTransaction(ITransactionStatus pStatus) {

          OdiProject project = getProjectFinder(odiInstance).findByCode(PROJECT_CODE);

          OdiFolder folder = new OdiFolder(project, PROC_FOLDER_NAME);

          OdiUserProcedure proc = new OdiUserProcedure(folder, PROC_NAME);
          // The new line carries both commands configured below.
          OdiProcedureLine line = proc.addLine("Line 0");
          proc.setDefaultSourceTechnology(getTechnologyFinder(odiInstance).findByCode("ORACLE"));
          proc.setDefaultTargetTechnology(getTechnologyFinder(odiInstance).findByCode("ORACLE"));

          // The line's log counter is set to INSERT.
          line.setLogCounter(OdiProcedureLine.LogCounter.INSERT);

          // todo, this could perhaps be simplified by creating a helper method in the Domain API
          ILanguageProvider languageProvider = new LanguageProviderImpl(odiInstance);      
          
          // Each command is fetched from the line, configured, and then set back on the line.
          OdiProcedureLineCmd srcCmd = line.getOnSourceCommand();

          // Built in the default language, so the expression is plain text.
          ExpressionStringBuilder sb = new ExpressionStringBuilder(languageProvider.getDefaultSnpsLanguage());
          sb.append("delete from incorrect_src");
          srcCmd.setExpression(sb.toExpression());
          
          srcCmd.setTechnology(getTechnologyFinder(odiInstance).findByCode("ORACLE"));
          // Context and logical schema select where the command runs; LSCHEMA_SRC resolves through
          // the contextual mapping created in createModel to the physical schema of the source
          // data server.
          srcCmd.setExecutionContext(getContextFinder(odiInstance).findByCode(CONTEXT_CODE));
          srcCmd.setLogicalSchema(getLogicalSchemaFinder(odiInstance).findByName(LSCHEMA_SRC));
          srcCmd.setIsolationLevel(OdiProcedureLineCmd.IsolationLevel.READ_COMMITTED);
          line.setOnSourceCommand(srcCmd);
          
          OdiProcedureLineCmd tgtCmd = line.getOnTargetCommand();
          ExpressionStringBuilder tsb = new ExpressionStringBuilder(languageProvider.getDefaultSnpsLanguage());
          tsb.append("delete from incorrect_tgt");
          tgtCmd.setExpression(tsb.toExpression());
          
          tgtCmd.setTechnology(getTechnologyFinder(odiInstance).findByCode("ORACLE"));
          tgtCmd.setExecutionContext(getContextFinder(odiInstance).findByCode(CONTEXT_CODE));
          // The target command uses LSCHEMA_TGT, which createModel maps to the target data server;
          // both servers point at the same work database.
          tgtCmd.setLogicalSchema(getLogicalSchemaFinder(odiInstance).findByName(LSCHEMA_TGT));
          tgtCmd.setIsolationLevel(OdiProcedureLineCmd.IsolationLevel.READ_COMMITTED);
          line.setOnTargetCommand(tgtCmd);
          
          // The package has a single step named "EXAMPLE_PROC_STEP" that runs the procedure.
          OdiPackage odiPackage = new OdiPackage(folder, PROC_PACKAGE_NAME);
          StepProcedure stepP = new StepProcedure(odiPackage, proc, getStepName(PROC_NAME));
          odiPackage.setFirstStep(stepP);

          // Folder, procedure and package are persisted through the project before the scenarios
          // are generated within the same transaction.
          odiInstance.getTransactionalEntityManager().persist(project);

          // * Generate scenarios

          IOdiScenarioGenerator generator = new OdiScenarioGeneratorImpl(odiInstance);

          //Scenario for procedure
          OdiScenario scen = null;
          try {
            // The package scenario is tagged "PROC_PACKAGE_SCEN"/"001"; its return value is not
            // kept, only the procedure scenario's.
            generator.generateScenario(odiPackage, getScenarioName(PROC_PACKAGE_NAME), SCEN_VERSION);
            scen = generator.generateScenario(proc, getScenarioName(PROC_NAME), SCEN_VERSION);
          } catch (OdiScenarioGeneratorException e) {
            // On generator failure the message is only printed and the callback returns null.
            fail(e.getMessage());
          }

          return scen;
        }
      });
  }
    
  /**
   * Runs the steps in dependency order: KMs before models because the source model needs the CKM,
   * models before the interface because it finds datastores by model code, and source tables
   * before the scenarios. It then generates the interface scenario and, in a fresh transaction,
   * checks that it can be found by tag.
   */
  public void createTestData(final OdiInstance odiInstance) {
    createProjectAndKMs(odiInstance);
    createModel(odiInstance, SRC_MODEL, TGT_MODEL);
    // Uses a direct JDBC DataSource from the work settings rather than the repository.
    createSourceData();
    createInterface(odiInstance, SRC_MODEL, TGT_MODEL, false, ALLOWED_ERRORS);
    createProcedure(odiInstance);
        
    // Generate interface scenario
    new TransactionTemplate(odiInstance.getTransactionManager()).execute(new ITransactionCallback() {
        @Override
        public Object doInTransaction(ITransactionStatus pStatus) {
          IOdiScenarioGenerator generator = new OdiScenarioGeneratorImpl(odiInstance);
                    
          Collection<OdiInterface> interfaces = getInterfaceFinder(odiInstance).findByName(INTERFACE_NAME, PROJECT_CODE);
          // Expects exactly one interface; with a different count the message is only printed and
          // the first element is used.
          if (interfaces.size() != 1) {
            fail("There are " + interfaces.size() + " expected only 1");
          }
          OdiInterface theInterface = interfaces.iterator().next();
                    
          try {
            // A null interface is only reported; generateScenario is still called with it.
            if (theInterface == null)
              System.out.println("******OOPS...its null*****");
                        
            // Generates "EXAMPLE_INTF_SCEN" at version "001" and checks the returned tag against
            // those values.
            OdiScenario scenInterface = generator.generateScenario(theInterface, getInterfaceScenario(), SCEN_VERSION);
            Assert.assertNotNull(scenInterface);
            Assert.assertEquals(scenInterface.getTag().getName(), getInterfaceScenario());
            Assert.assertEquals(scenInterface.getTag().getVersion(), SCEN_VERSION);
          } catch (Exception e) {
            e.printStackTrace();
            fail("Scenario generation failed " + getInterfaceScenario());
          }
                    
          return null;
        }
      });
        
    // A separate transaction re-reads the scenario by tag, confirming it was committed by the
    // previous one.
    new TransactionTemplate(odiInstance.getTransactionManager()).execute(new ITransactionCallback() {
        @Override
        public Object doInTransaction(ITransactionStatus pStatus) {
          OdiScenario scenInterface = getScenarioFinder(odiInstance).findByTag(new Tag(getInterfaceScenario(), SCEN_VERSION ));
          Assert.assertNotNull(scenInterface);
          Assert.assertEquals(scenInterface.getTag().getName(), getInterfaceScenario());
          Assert.assertEquals(scenInterface.getTag().getVersion(), SCEN_VERSION);
                    
          return null;
        }
      });

  }

  /**
   * Creates the topology and models in one transaction: two data servers and physical schemas on
   * the same work database, a context, two logical schemas mapped to them, and source and target
   * models each with one two-column datastore keyed on DEPT_ID.
   */
  private void createModel(final OdiInstance odiInstance, final String srcModel, final String tgtModel) {
    final TransactionTemplate template =
      new TransactionTemplate(odiInstance.getTransactionManager());

    template.execute(new ITransactionCallback() {
        @Override
        public Object doInTransaction(ITransactionStatus pStatus) {

          // * Populate model
          OdiTechnology techno = getTechnologyFinder(odiInstance).findByCode("ORACLE");


          // The project must exist because the source model's CKM is taken from it.
          OdiProject project = getProjectFinder(odiInstance).findByCode(PROJECT_CODE);

          // create data server
          OdiDataServer dataServerSrc = new OdiDataServer(getTechnologyFinder(odiInstance).findByCode(TechnologyName.guessTechnologyByUrl(workUrl).name()), DATA_SERVER_SRC);
          // Both data servers get the same work URL and driver; their technology is guessed from
          // the URL, while logical schemas and models use the ORACLE technology.
          dataServerSrc.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(workUrl, workDriver));
          dataServerSrc.setUsername(workUserName);
          dataServerSrc.setPassword(ObfuscatedString.obfuscate(workPassword));
          // Physical Schema
          OdiPhysicalSchema physicalSchemaSrc = new OdiPhysicalSchema(dataServerSrc);
          // Data and work schema are both the connecting user's own schema, which is where
          // createSourceData creates the tables.
          physicalSchemaSrc.setSchemaName(workUserName);
          physicalSchemaSrc.setWorkSchemaName(workUserName);

          // create data server
          OdiDataServer dataServerTgt = new OdiDataServer(getTechnologyFinder(odiInstance).findByCode(TechnologyName.guessTechnologyByUrl(workUrl).name()), DATA_SERVER_TGT);
          dataServerTgt.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(workUrl, workDriver));
          dataServerTgt.setUsername(workUserName);
          dataServerTgt.setPassword(ObfuscatedString.obfuscate(workPassword));
          // Physical Schema
          OdiPhysicalSchema physicalSchemaTgt = new OdiPhysicalSchema(dataServerTgt);
          physicalSchemaTgt.setSchemaName(workUserName);
          physicalSchemaTgt.setWorkSchemaName(workUserName);
                    
          // Context code and name are both CONTEXT_CODE; it is persisted before the mappings that
          // reference it.
          OdiContext context = new OdiContext(CONTEXT_CODE, CONTEXT_CODE);
          odiInstance.getTransactionalEntityManager().persist(context);
          OdiLogicalSchema lSchemaSrc = new OdiLogicalSchema(techno, LSCHEMA_SRC);
          OdiLogicalSchema lSchemaTgt = new OdiLogicalSchema(techno, LSCHEMA_TGT);
                    
          // These mappings make each logical schema resolve to its physical schema in this
          // context, which the interface and procedure commands rely on.
          OdiContextualSchemaMapping mapping1 = new OdiContextualSchemaMapping(context, lSchemaSrc, physicalSchemaSrc);
          OdiContextualSchemaMapping mapping2 = new OdiContextualSchemaMapping(context, lSchemaTgt, physicalSchemaTgt);
                    
          // Model code and name are both the given model code.
          OdiModel modelSrc = new OdiModel(lSchemaSrc, srcModel, srcModel);
          // Only the source model gets a CKM.
          modelSrc.setCKM(getCKM(project));
                    
          OdiDataStore srcDataStore1 = new OdiDataStore(modelSrc, SRC_DATASTORE);
          // This alias is the one createInterface and buildSimpleMapping qualify source columns
          // with.
          srcDataStore1.setDefaultAlias("SRC_DS1");
          // Columns
          OdiColumn ds1_c1 = new OdiColumn(srcDataStore1, "DEPT_ID");
          // Both columns use the ORACLE technology's VARCHAR2 native type, as resolved by the test
          // framework's getNativeType.
          ds1_c1.setDataType(AbstractOdiInstanceTestCase.getNativeType(techno, "VARCHAR2"));
          OdiColumn ds1_c2 = new OdiColumn(srcDataStore1, "DEPT_NAME");
          ds1_c2.setDataType(AbstractOdiInstanceTestCase.getNativeType(techno, "VARCHAR2"));

          // Primary Key
          OdiKey src1PrimaryKey = new OdiKey(srcDataStore1, "PK_DEPT_ID");
          // Primary key on DEPT_ID with flow and static checks enabled, marked as not present in
          // the database.
          src1PrimaryKey.setKeyType(OdiKey.KeyType.PRIMARY_KEY);
          src1PrimaryKey.setActive(true);
          src1PrimaryKey.setFlowCheckEnabled(true);
          src1PrimaryKey.setInDatabase(false);
          src1PrimaryKey.setStaticCheckEnabled(true);
          src1PrimaryKey.addColumn(ds1_c1);
                    
          OdiModel modelTgt = new OdiModel(lSchemaTgt, tgtModel, tgtModel);
                    
          OdiDataStore tgtDataStore1 = new OdiDataStore(modelTgt, TGT_DATASTORE);
          // Target alias differs from the source alias, so each side of the interface has its own
          // alias.
          tgtDataStore1.setDefaultAlias("TGT_DS1");
          // Columns
          OdiColumn ds1_c11 = new OdiColumn(tgtDataStore1, "DEPT_ID");
          ds1_c11.setDataType(AbstractOdiInstanceTestCase.getNativeType(techno, "VARCHAR2"));
          OdiColumn ds1_c21 = new OdiColumn(tgtDataStore1, "DEPT_NAME");
          ds1_c21.setDataType(AbstractOdiInstanceTestCase.getNativeType(techno, "VARCHAR2"));
                    
          // Primary Key
          OdiKey tgt1PrimaryKey = new OdiKey(tgtDataStore1, "PK_DEPT_ID");
          // The target key mirrors the source key's settings and column.
          tgt1PrimaryKey.setKeyType(OdiKey.KeyType.PRIMARY_KEY);
          tgt1PrimaryKey.setActive(true);
          tgt1PrimaryKey.setFlowCheckEnabled(true);
          tgt1PrimaryKey.setInDatabase(false);
          tgt1PrimaryKey.setStaticCheckEnabled(true);
          tgt1PrimaryKey.addColumn(ds1_c11);

          // Only logical schemas, models, data servers and mappings are persisted explicitly;
          // datastores, columns, keys and physical schemas were created attached to those parents.
          odiInstance.getTransactionalEntityManager().persist(lSchemaSrc);
          odiInstance.getTransactionalEntityManager().persist(lSchemaTgt);
          odiInstance.getTransactionalEntityManager().persist(modelSrc);
          odiInstance.getTransactionalEntityManager().persist(modelTgt);
              
          odiInstance.getTransactionalEntityManager().persist(dataServerSrc);
          odiInstance.getTransactionalEntityManager().persist(dataServerTgt);

          odiInstance.getTransactionalEntityManager().persist(mapping1);
          odiInstance.getTransactionalEntityManager().persist(mapping2);
                    
          return null;
        }
      });
  }

  /**
   * Builds a plain driver-manager DataSource; a null password is passed on as a null char array
   * rather than converted.
   */
  private DataSource createDataSource(String driver, String url, String userName, String password) {
    DriverManagerDataSource ds = new DriverManagerDataSource();
    ds.setDriverClassName(driver);
    ds.setUrl(url);
    ds.setUsername(userName);
    ds.setPasswordAsCharArray(password != null ? password.toCharArray() : null);
    return ds;
  }

  private void createSourceData() {
    // Initialize Work Schema tables
    DataSource workDS = createDataSource(workDriver, workUrl, workUserName, workPassword);
    // Creating the table is tried first. A SQLException is taken to mean the table already exists,
    // and only in that case is it truncated. Either way it is then filled with six department rows.
    try {
      // Unquoted identifiers are stored upper case by Oracle, so this table matches the
      // SRC_DEPARTMENT datastore in the user's schema.
      performUpdateStatement(workDS, "create table src_department (dept_id number, dept_name varchar2(32))", 0);
    } catch (SQLException e) {
      try {
        // A failed truncate is ignored, so a create failure caused by something else goes
        // unreported.
        performUpdateStatement(workDS, "truncate table src_department", 0);
      } catch (SQLException e1) {
      }
    }
    // All six inserts share one try: the first failure silently skips the remaining rows. Each
    // statement runs on its own connection, so it commits under JDBC's default auto-commit.
    try {
        performUpdateStatement(workDS, "insert into src_department values (1,'DEPT1')", 0);
        performUpdateStatement(workDS, "insert into src_department values (2,'DEPT2')", 0);
        performUpdateStatement(workDS, "insert into src_department values (3,'DEPT3')", 0);
        performUpdateStatement(workDS, "insert into src_department values (4,'DEPT4')", 0);
        performUpdateStatement(workDS, "insert into src_department values (5,'DEPT5')", 0);
        performUpdateStatement(workDS, "insert into src_department values (6,'DEPT6')", 0);
    } catch (SQLException e1) {
    }
        
    try {
      // The target table is created or truncated but never filled, so it starts empty before the
      // interface runs.
      performUpdateStatement(workDS, "create table tgt_department (dept_id number, dept_name varchar2(32))", 0);
    } catch (SQLException e) {
      try {
        performUpdateStatement(workDS, "truncate table tgt_department", 0);
      } catch (SQLException e1) {
      }
    }

  }
    
  /**
   * Each finder accessor casts the generic finder returned by the transactional entity manager for
   * the entity class; they are called inside transaction callbacks.
   */
  protected IOdiProjectFinder getProjectFinder(OdiInstance odiInstance) {
    return (IOdiProjectFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiProject.class);
  }

  protected IOdiScenarioFinder getScenarioFinder(OdiInstance odiInstance) {
    return (IOdiScenarioFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiScenario.class);
  }

  protected IOdiContextFinder getContextFinder(OdiInstance odiInstance) {
    return (IOdiContextFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiContext.class);
  }

  protected IOdiFolderFinder getFolderFinder(OdiInstance odiInstance) {
    return (IOdiFolderFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiFolder.class);
  }

  protected IOdiInterfaceFinder getInterfaceFinder(OdiInstance odiInstance) {
    return (IOdiInterfaceFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiInterface.class);
  }

  protected IOdiTechnologyFinder getTechnologyFinder(OdiInstance odiInstance) {
    return (IOdiTechnologyFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiTechnology.class);
  }

  protected IOdiModelFinder getModelFinder(OdiInstance odiInstance) {
    return (IOdiModelFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiModel.class);
  }

  protected IOdiLogicalSchemaFinder getLogicalSchemaFinder(OdiInstance odiInstance) {
    return (IOdiLogicalSchemaFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiLogicalSchema.class);
  }

  protected IOdiDataStoreFinder getDataStoreFinder(OdiInstance odiInstance) {
    return (IOdiDataStoreFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiDataStore.class);
  }

  /**
   * Finds a datastore by its name within the model with the given code.
   */
  OdiDataStore getDataStore(OdiInstance odiInstance, String model, String datastore) {
    OdiDataStore targetDatastore = getDataStoreFinder(odiInstance).findByName(datastore, model);
    return targetDatastore;
  }

  protected IOdiContextualSchemaMappingFinder getContextualSchemaMappingFinder(OdiInstance odiInstance) {
    return (IOdiContextualSchemaMappingFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiContextualSchemaMapping.class);
  }

  protected IOdiDataServerFinder getDataServerFinder(OdiInstance odiInstance) {
    return (IOdiDataServerFinder) odiInstance.getTransactionalEntityManager().getFinder(OdiDataServer.class);
  }

  /**
   * Linear search by exact name; when nothing matches the message is printed and null is returned.
   */
  OdiLKM getLKM(OdiProject pProject) {
    Iterator iterator = pProject.getLKMs().iterator();
    while (iterator.hasNext()) {
      OdiLKM lkm = (OdiLKM) iterator.next();
      if (lkm.getName().equals("LKM SQL to SQL"))
        return lkm;
    }
    fail("basic LKM not found");
    return null;
  }

  /**
   * Same search for the IKM named "IKM SQL Control Append".
   */
  OdiIKM getIKM(OdiProject pProject) {
    Iterator iterator = pProject.getIKMs().iterator();
    while (iterator.hasNext()) {
      OdiIKM ikm = (OdiIKM) iterator.next();
      if (ikm.getName().equals("IKM SQL Control Append"))
        return ikm;
    }
    fail("basic IKM not found");
    return null;
  }

  /**
   * Same search for "CKM Oracle"; createModel and createInterface both use it.
   */
  OdiCKM getCKM(OdiProject pProject) {
    Iterator iterator = pProject.getCKMs().iterator();
    while (iterator.hasNext()) {
      OdiCKM ckm = (OdiCKM) iterator.next();
      if (ckm.getName().equals("CKM Oracle"))
        return ckm;
    }
    fail("basic CKM not found");
    return null;
  }

  /**
   * Maps the target column from the source column of the same name; getMapping2Expression does the
   * same for DEPT_NAME.
   */
  private Expression getMapping1Expression(final OdiInstance odiInstance, OdiDataStore pSourceDataStore) {
    return buildSimpleMapping(odiInstance, pSourceDataStore,
                              pSourceDataStore.getModel().getTechnology(), "DEPT_ID");
  }

  private Expression getMapping2Expression(final OdiInstance odiInstance, OdiDataStore pSourceDataStore) {
    return buildSimpleMapping(odiInstance, pSourceDataStore,
                              pSourceDataStore.getModel().getTechnology(), "DEPT_NAME");
  }

  /**
   * Picks the expression language from the technology's internal name and appends the named column
   * qualified by the datastore's default alias, e.g. DEPT_ID with alias SRC_DS1. getColumnOrNull
   * yields null for an unknown column; createInterface catches DomainRuntimeException around these
   * calls.
   */
  private Expression buildSimpleMapping(final OdiInstance odiInstance, OdiDataStore pSourceDataStore, OdiTechnology pTechnology, String pColName) {
    // todo, this could perhaps be simplified by creating a helper method in the Domain API
    ILanguageProvider languageProvider = new LanguageProviderImpl(odiInstance);
    ExpressionStringBuilder stringBuilder =
      new ExpressionStringBuilder(languageProvider.getSnpsLanguageByTechnologyName(pTechnology.getInternalName()));
    stringBuilder.append(pSourceDataStore.getColumnOrNull(pColName), pSourceDataStore.getDefaultAlias());
    Expression mapping1Expression = stringBuilder.toExpression();
    return mapping1Expression;
  }

  /**
   * Opens a fresh connection for each statement and always closes it in finally, ignoring errors
   * on close; SQLExceptions from executing the statement propagate to the caller.
   */
  private void performUpdateStatement(DataSource ds, String updateStmt, int nRows) throws SQLException {
    Connection conn = null;
    try {
      conn = ds.getConnection();
      Statement stmt = conn.createStatement();
      stmt.executeUpdate(updateStmt);
      stmt.close();
    } finally {
      try {
        if (conn != null)
          conn.close();
      } catch (SQLException e) {
      }
    }
  }
    
  /**
   * Only prints the message and returns, so callers continue after it.
   */
  private void fail(String msg) {
    System.out.println(msg);
  }

  /**
   * Appends "_SCEN", e.g. "EXAMPLE_PROC" becomes "EXAMPLE_PROC_SCEN".
   */
  private String getScenarioName(String objName) {
    return objName + "_SCEN";
  }
    
  /**
   * Appends "_STEP", e.g. "EXAMPLE_PROC" becomes "EXAMPLE_PROC_STEP".
   */
  private String getStepName(String objName) {
    return objName + "_STEP";
  }

  /**
   * Returns "EXAMPLE_INTF_SCEN", the name used both to generate and to find the interface
   * scenario.
   */
  public String getInterfaceScenario() {
    return getScenarioName(getInterfaceName());
  }

  public String getInterfaceName() {
    return INTERFACE_NAME;
  }
    
  /**
   * Requires createModel to have run; findByName must return the server before getDataServerId is
   * called.
   */
  protected Number getSrcDataServerID(OdiInstance odiInstance) {
    OdiDataServer src = getDataServerFinder(odiInstance).findByName(DATA_SERVER_SRC);
    return src.getDataServerId();
  }

}
