/*
 * Builds and prepares for saving an interface in a generated test fixture, inside one repository
 * transaction. The constructor gives the superclass three generators: a topology with one context
 * holding one Oracle schema, a single model generator for that schema with number and varchar
 * columns, and a project with one folder and LKM, IKM and CKM knowledge modules.
 * testCreateMultiCol creates an interface in that folder and wraps it in an interactive helper. It
 * then sets a target datastore, adds one source datastore to the first data set, recomputes source
 * sets if needed and prepares persistence. The two column helpers delegate to the model generator
 * at index 0, the only one supplied.
 */
package oracle.odi.domain.project.interfaces.interactive;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.InteractiveInterfaceAbstractTestCase;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.impl.ModelGeneratorFixedTablesAndCols;
import oracle.odi.domain.project.interfaces.impl.ProjectGeneratorWithKMsFolders;
import oracle.odi.domain.project.interfaces.impl.TopologyGeneratorFixedOneContext;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.interfaces.interactive.exceptions.OdiInterfaceNotReadyForPersistException;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddSourceDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetTargetDataStore;
import oracle.odi.interfaces.interactive.support.aliascomputers.AliasComputerDoubleChecker;
import oracle.odi.interfaces.interactive.support.clauseimporters.ClauseImporterLazy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;
import oracle.odi.interfaces.interactive.support.mapping.matchpolicy.MappingMatchPolicyLazy;
import oracle.odi.interfaces.interactive.support.mapping.persistencepolicy.MappingPersistencePolicyDefault;
import oracle.odi.interfaces.interactive.support.sourceset.computers.SourceSetComputerRetainer;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.sourceset.creators.SourceSetCreatorNew;
import oracle.odi.interfaces.interactive.support.sourceset.nameprovider.SourceSetNameProviderGapFinder;
import oracle.odi.interfaces.interactive.support.targetkeychoosers.TargetKeyChooserPrimaryKey;

public class InteractiveInterfaceHelperCreateTestInterface
  extends InteractiveInterfaceAbstractTestCase
{
  /**
   * Shared code passed to the test case and to all three generators, so the objects they create
   * can be found under one code.
   */
  private static final String TEST_CODE = "TEST";

  private static final String SCHEMA_ORCL = "ORCL";

  /**
   * Index of the model generator and model used by getDataStore and the column helpers; 0 is the
   * only entry in the constructor's array.
   */
  private static final int ORCL_MODEL_NB = 0;

  protected static final String INTERFACE_NAME = "TEST";
 
  private static final String FOLDER1_NAME = "Folder1";

  /**
   * Datastore numbers within model 0: the target (2) differs from the source (0), so the interface
   * never reads and writes the same table.
   */
  private static final int FIRST_SRC_DS_NUMBER = 0;

  private static final int SECOND_SRC_DS_NUMBER = 1;

  private static final int TARGET_DS_NUMBER = 2;
  

  public InteractiveInterfaceHelperCreateTestInterface()
  {    
    // Generators are handed to the superclass here, so the fixture they describe is fixed for
    // every test in this class.
    super(TEST_CODE,
        new TopologyGeneratorFixedOneContext(TEST_CODE, "GLOB", 
            new TopologyGeneratorFixedOneContext.SchemaInfo[] {
              new TopologyGeneratorFixedOneContext.SchemaInfo(Techno.ORACLE, SCHEMA_ORCL, "", "", "", "")}),
            
        new ModelGeneratorFixedTablesAndCols[] {
          // ORCL 
          new ModelGeneratorFixedTablesAndCols(TEST_CODE, SCHEMA_ORCL, SCHEMA_ORCL,
              5, new DataType[] {DataType.NUMBER, DataType.VARCHAR }, new int [] {1000, 1000})
        },
        
        new ProjectGeneratorWithKMsFolders(TEST_CODE, "MULTI_COL", new String [] {FOLDER1_NAME},
            new KMInfo[] {KMInfo.LKM_SQL_SQL, KMInfo.IKM_CONTROL_APPEND, KMInfo.CKM_SQL},
            "VAR", 50));
  }

  
  /**
   * Simple interface creation
   */
  public void testCreateMultiCol()
  {
    // All repository work below runs inside the callback, so it happens within a single
    // transaction of the instance's transaction manager.
    TransactionTemplate template = new TransactionTemplate(getOdiInstance().getTransactionManager());
    template.execute(new ITransactionCallback() {
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        OdiFolder folder = getFolder(FOLDER1_NAME);
        // The cast holds because the constructor passed a TopologyGeneratorFixedOneContext; its
        // context code finds the one generated context.
        OdiContext context = getContextFinder().findByCode(
            ((TopologyGeneratorFixedOneContext)getTopologyGenerator()).getContextCode());
        
        OdiInterface odiInterface = new OdiInterface(folder, "TEST2", context);
        
        // The helper is built from pluggable strategies: a retainer for computing source sets, a
        // creator of new source sets, a gap-finding name provider and the default mapping
        // persistence policy.
        InteractiveInterfaceHelperWithActions interactiveHelper =
                          new InteractiveInterfaceHelperWithActions(odiInterface,
            getOdiInstance(), getOdiInstance().getTransactionalEntityManager(),
            new SourceSetComputerRetainer(odiInterface), new SourceSetCreatorNew(),
            new SourceSetNameProviderGapFinder(), new MappingPersistencePolicyDefault());
           
        // get(0) requires the newly built interface to already hold at least one data set; the
        // source is added to this one.
        DataSet dataSet = odiInterface.getDataSets().get(0);
        
        // 1- SET TARGET DATASTORE
        OdiDataStore targetDatastore = getDataStore(ORCL_MODEL_NB, TARGET_DS_NUMBER);
        // The target is set with a lazy match policy, two lazy auto-mapping computers and a
        // chooser that picks the primary key as update key.
        interactiveHelper.performAction(
            new InterfaceActionSetTargetDataStore(targetDatastore,
                 new MappingMatchPolicyLazy(),
                 new AutoMappingComputerLazy(),        
                 new AutoMappingComputerLazy(),        
                 new TargetKeyChooserPrimaryKey()));
       
        // 2- FIRST SOURCE
        OdiDataStore dataStore = getDataStore(ORCL_MODEL_NB, FIRST_SRC_DS_NUMBER);
        // The action's result is checked by findAddedObject for an added SourceDataStore; the
        // returned object is not kept.
        findAddedObject(interactiveHelper.performAction(
            new InterfaceActionAddSourceDataStore(dataStore, dataSet,
                new AliasComputerDoubleChecker(),
                new ClauseImporterLazy(),
                new AutoMappingComputerLazy())), SourceDataStore.class);
        
        // 3- Compute source sets and prepare persist
        try
        {
          // Source sets are recomputed only when the helper reports them dirty, while
          // preparePersist runs in every case.
          if (interactiveHelper.areSourceSetsDirty())
            interactiveHelper.computeSourceSets();
          
          interactiveHelper.preparePersist();
        }
        catch (InexistentMappingException e)
        {
          // doInTransaction declares no checked exceptions, so both checked helper exceptions are
          // wrapped in the unchecked OdiRuntimeException to leave the callback.
          throw new OdiRuntimeException(e);
        }
        catch (OdiInterfaceNotReadyForPersistException e)
        {
          throw new OdiRuntimeException(e);
        }
        // The callback produces no result, and execute's return value is ignored.
        return null;
      }
    });
  }
  

  protected String getColumnReference(SourceDataStore pSourceDataStore,
      int pSrcDataStoreNumber,
      InteractiveInterfaceAbstractTestCase.DataType pDataType,
      int pColNumber)
  {
    return ((ModelGeneratorFixedTablesAndCols)getModelGenerator(0)).getColumnReference(
        pSourceDataStore, pSrcDataStoreNumber, pDataType, pColNumber);
  }
  
  protected String getColumnName(
      int pSrcDataStoreNumber,
      InteractiveInterfaceAbstractTestCase.DataType pDataType,
      int pColNumber)
  {
    // getColumnName is called with the data type before the datastore number, unlike the order of
    // this method's own parameters.
    return ((ModelGeneratorFixedTablesAndCols)getModelGenerator(0)).getColumnName(
        pDataType, pSrcDataStoreNumber, pColNumber);
  }

}
