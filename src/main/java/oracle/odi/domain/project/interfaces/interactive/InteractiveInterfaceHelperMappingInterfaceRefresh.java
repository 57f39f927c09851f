/*
 * Tests how the interactive interface helper keeps an interface's mappings consistent when the
 * columns of its datastores change, and what entity-manager refreshes expose after rows are
 * written straight into the repository. Several scenarios follow one pattern. A first transaction
 * creates an interface, sets the target datastore, adds a source datastore, maps columns and
 * prepares it for persistence. A later transaction reloads the interface by name with a fresh
 * helper, alters the datastore columns, optionally calls performRefreshDataStores, then remaps and
 * asserts the mapping SQL. Within each step the order is fixed: actions first, then
 * computeSourceSets only when areSourceSetsDirty reports true, then preparePersist. Helpers built
 * on a standalone entity manager run preparePersist in a transaction that names that manager as
 * its extended entity manager.
 */
package oracle.odi.domain.project.interfaces.interactive;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpCol;
import com.torrorix.dwg.dbobj.SnpProject;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.language.SnpsLanguage;
import com.torrorix.security.DwgSecurityManager;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiDataStoreDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiProjectDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.finder.IOdiFolderFinder;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.InteractiveInterfaceAbstractTestCase;
import oracle.odi.domain.project.interfaces.SourceColumn;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.project.interfaces.impl.ModelGeneratorFixedTablesAndCols;
import oracle.odi.domain.project.interfaces.impl.ProjectGeneratorWithKMsFolders;
import oracle.odi.domain.project.interfaces.impl.TopologyGeneratorFixedOneContext;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;
import oracle.odi.interfaces.interactive.IAutoFixManager;
import oracle.odi.interfaces.interactive.exceptions.OdiInterfaceNotReadyForPersistException;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddSourceDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnInterfaceSetName;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetLocation;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetSql;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionRemoveSourceDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKM;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKMOptionValue;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetTargetDataStore;
import oracle.odi.interfaces.interactive.support.aliascomputers.AliasComputerDoubleChecker;
import oracle.odi.interfaces.interactive.support.clauseimporters.ClauseImporterLazy;
import oracle.odi.interfaces.interactive.support.issues.autofixmanager.AutoFixManagerComposer;
import oracle.odi.interfaces.interactive.support.issues.autofixmanager.AutoFixManagerEnableText;
import oracle.odi.interfaces.interactive.support.issues.autofixmanager.AutoFixManagerNewObjects;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerColumnName;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;
import oracle.odi.interfaces.interactive.support.mapping.matchpolicy.MappingMatchPolicyLazy;
import oracle.odi.interfaces.interactive.support.mapping.persistencepolicy.MappingPersistencePolicyDefault;
import oracle.odi.interfaces.interactive.support.references.breakers.DataStoreReferenceBreakerLazy;
import oracle.odi.interfaces.interactive.support.sourceset.computers.SourceSetComputerEraser;
import oracle.odi.interfaces.interactive.support.sourceset.computers.SourceSetComputerRetainer;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.sourceset.creators.SourceSetCreatorNew;
import oracle.odi.interfaces.interactive.support.sourceset.nameprovider.SourceSetNameProviderBasicIncrement;
import oracle.odi.interfaces.interactive.support.sourceset.nameprovider.SourceSetNameProviderGapFinder;
import oracle.odi.interfaces.interactive.support.targetkeychoosers.TargetKeyChooserPrimaryKey;
import oracle.odi.interfaces.interactive.support.util.EntityUtil;

import org.springframework.util.StringUtils;

/**
 * The generators passed to super define the repository content that every test here depends on.
 * Helpers called without qualification, such as getFolder, getDataStore, findAddedObject,
 * getInterfaceFinder and getOdiInstance, are inherited from InteractiveInterfaceAbstractTestCase.
 */
public class InteractiveInterfaceHelperMappingInterfaceRefresh extends InteractiveInterfaceAbstractTestCase
{
  /**
   * Shared code handed to the super constructor and to all three generators, so the topology,
   * model and project built for this test all carry it.
   */
  private static final String TEST_CODE = "REFRESH";
  /**
   * Used as the schema name in the topology, and as both the model name and the logical schema
   * name in the model generator.
   */
  private static final String SCHEMA_ORCL = "ORCL";
  private static final int ORCL_MODEL_NB = 0;
  /**
   * Base for interface names. refreshTargetAndSourceDataStore appends refresh or norefresh, the
   * work-column scenario appends _WORK_ plus the flag, and testRefreshEntityManager appends _EM,
   * so interfaces in the same folder get distinct names. It is also given to the project
   * generator.
   */
  protected static final String INTERFACE_NAME = "REFR";
  /**
   * The only folder the project generator creates. Every lookup of an interface by name also
   * passes this folder together with the project code.
   */
  private static final String FOLDER1_NAME = "Folder1";
  /**
   * Passed as the first argument of getDataStore and as the datastore number of getColumnReference
   * and getColumnName on the source side. Used as both arguments of getDataStore, it selects the
   * source datastore in testRefreshTarget and testRefreshSource.
   */
  private static final int FIRST_SRC_DS_NUMBER = 0;
  /**
   * getDataStore(0, 2) yields the target datastore, and getColumnName(2, type, index) yields the
   * target column names. The work-column scenario and refreshTargetAndSourceDataStore also use
   * this same pair for their source datastore.
   */
  private static final int TARGET_DS_NUMBER   = 2;


  /**
   * Declares the fixture: one context holding a single schema, and one model with fixed tables and
   * columns. The model gets two data types, NUMBER and VARCHAR, each paired with a group count of
   * 3, so the column indexes 0 to 2 used by the tests stay within each type. The project has one
   * folder and three KMInfo entries. The final flag asks the base class not to create an instance.
   */
  public InteractiveInterfaceHelperMappingInterfaceRefresh()
  {
    super(TEST_CODE,
          //------------------ Topology
          new TopologyGeneratorFixedOneContext(TEST_CODE,
                                               "GLOB_REFRESH",
                                               new TopologyGeneratorFixedOneContext.SchemaInfo[] {
                                                      new TopologyGeneratorFixedOneContext.SchemaInfo(Techno.ORACLE, SCHEMA_ORCL, ""/*SCHEMA_ORCL*/, ""/*SCHEMA_WORK*/, ""/*schemaFile*/, ""/*schemaFileWork*/)}
                                                      ),
          //------------------ Model
          new ModelGeneratorFixedTablesAndCols[] {
                      new ModelGeneratorFixedTablesAndCols(TEST_CODE,
                                                           SCHEMA_ORCL /*model name, we can update columns data types*/,
                                                           SCHEMA_ORCL /*schema name logical*/,
                                                           5 /*num columns*/,
                                                           new DataType[] {DataType.NUMBER, DataType.VARCHAR},
                                                           new int[] {3,3} /*num per group*/)},
          //------------------ Project
          new ProjectGeneratorWithKMsFolders(TEST_CODE,
                                             INTERFACE_NAME,
                                             new String[] {FOLDER1_NAME},
                                             new KMInfo[] {KMInfo.LKM_SQL_SQL,
                                                           KMInfo.IKM_CONTROL_APPEND,
                                                           KMInfo.CKM_SQL}),
          false /*createInstance*/);
  }

  /**
   * Positive run of the shared scenario. With performRefreshDataStores called, mapping the two new
   * columns must succeed and checkMapping must pass for every remaining column.
   */
  public void testRefreshTargetAndSourceDataStore()
  {
    refreshTargetAndSourceDataStore(true);
  }
  /**
   * Negative run of the same scenario with the refresh step skipped. It passes only if a
   * VetoActionException escapes the call. That exception type must be unchecked, since
   * refreshTargetAndSourceDataStore declares no exceptions.
   */
  public void testWithoutRefreshTargetAndSourceDataStore()
  {
    try
    {
      refreshTargetAndSourceDataStore(false);
      // Reached only if the whole no-refresh scenario completed, which counts as a failure. An
      // exception of any other type is not caught here and fails the test as well.
      fail("this one should fail without refresh");
    }
    catch (VetoActionException e)
    {

    }
  }

  /**
   * Two-transaction scenario in which the target and the source are the same datastore, so any
   * column change shows on both sides. The first transaction builds the interface and prepares it.
   * The second reloads the interface, clears two mappings, swaps the two affected columns for NEW
   * and NEW2, optionally refreshes the helper, then maps the new columns and checks them. pRefresh
   * decides both the interface name and whether the refresh runs.
   */
  public void refreshTargetAndSourceDataStore(final boolean pRefresh)
  {
    // Worked example: pRefresh true gives REFRrefresh and false gives REFRnorefresh. The two tests
    // therefore never find each other's interface in the folder.
    final String interfaceName = INTERFACE_NAME+(pRefresh ? "refresh" : "norefresh");
    //--------------------------------INTF creation
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback()
    {
      // Runs inside the transaction opened by the template. The second transaction finds the
      // interface by name, so whatever preparePersist produces here must be committed when this
      // callback returns.
      @Override
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        // The folder comes from the generated project. The context code is read from the topology
        // generator, which needs the cast to the one-context generator type.
        final OdiFolder folder = getFolder(FOLDER1_NAME);
        final OdiContext context = getContextFinder().findByCode(((TopologyGeneratorFixedOneContext)getTopologyGenerator()).getContextCode());
        // A fresh interface in the folder. The next statement reads its first dataset, so
        // construction must already give the interface at least one dataset.
        final OdiInterface odiInterface = new OdiInterface(folder, interfaceName, context);

        //create basic helper with given policies
        InteractiveInterfaceHelperWithActions interactiveHelper = new InteractiveInterfaceHelperWithActions(odiInterface,
                                                                                                        getOdiInstance(),
                                                                                                        getOdiInstance().getTransactionalEntityManager(),
                                                                                                        new SourceSetComputerRetainer(odiInterface),
                                                                                                        new SourceSetCreatorNew(),
                                                                                                        new SourceSetNameProviderGapFinder(),
                                                                                                        new MappingPersistencePolicyDefault());

        //find dataset
        DataSet dataSet = odiInterface.getDataSets().get(0);

        //set target
        OdiDataStore targetDatastore = getDataStore(FIRST_SRC_DS_NUMBER, TARGET_DS_NUMBER);
        // Sets the target datastore. The lazy match policy and a lazy auto-mapping computer in
        // both computer slots are passed, with TargetKeyChooserPrimaryKey as key chooser. Mappings
        // checked below come from the source step that follows.
        interactiveHelper.performAction(new InterfaceActionSetTargetDataStore(targetDatastore,
                                                                              new MappingMatchPolicyLazy(),
                                                                              new AutoMappingComputerLazy(),
                                                                              new AutoMappingComputerLazy(),
                                                                               new TargetKeyChooserPrimaryKey()));

        //add source datastore
        OdiDataStore dataStore = getDataStore(FIRST_SRC_DS_NUMBER, TARGET_DS_NUMBER);
        // Adds the very same datastore as source, and findAddedObject picks the new
        // SourceDataStore out of the action result. Because AutoMappingComputerColumnName is used
        // and source and target share their columns, every target column should end up mapped to
        // its namesake, which checkMapping then verifies.
        SourceDataStore sourceDataStore = findAddedObject(interactiveHelper.performAction(new InterfaceActionAddSourceDataStore(dataStore,
                                                                                                                                dataSet,
                                                                                                                                new AliasComputerDoubleChecker(),
                                                                                                                                new ClauseImporterLazy(),
                                                                                                                                new AutoMappingComputerColumnName())),
                                                          SourceDataStore.class);

        // Verifies the automatic mapping before anything is persisted. It compares SQL rendered
        // with the source technology's language against each mapping's stored SQL.
        checkMapping(sourceDataStore,dataSet,dataStore);

      //test that everything is fine here
        //------------------------------- run recomputation
        try
        {
          // Source sets are recomputed only when the helper reports them dirty. This step always
          // runs before preparePersist and never after it.
          if (interactiveHelper.areSourceSetsDirty())
          {
            interactiveHelper.computeSourceSets();
          }
          // Prepares the interface for persistence inside this transaction. It throws the checked
          // OdiInterfaceNotReadyForPersistException when the interface is not ready.
          interactiveHelper.preparePersist();
        }
        catch (InexistentMappingException e)
        {
           // doInTransaction declares no checked exceptions, so both checked failures are wrapped
           // in OdiRuntimeException. The wrapped exception leaves the callback and ends the
           // transaction with an error.
           throw new OdiRuntimeException(e);
        }
        catch (OdiInterfaceNotReadyForPersistException e)
        {
          throw new OdiRuntimeException(e);
        }
        // The callback result is not read by the caller; returning null just satisfies
        // ITransactionCallback.
        return null;
      }
    });
    //---------------------------- POSTDEPLOY CHECK : recreate helper
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback()
      {
        // Second transaction. Only the interface name carries over from the first one; the
        // interface, its dataset and its datastore are all reloaded here.
        @Override
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          // Finds the interface by name, project code and folder, and takes the first hit. An
          // empty result would make next() throw NoSuchElementException.
          OdiInterface odiInterface = getInterfaceFinder().findByName(interfaceName, getProjectGenerator().getProjectCode(), FOLDER1_NAME).iterator().next();
          // A new helper with the same policies as at creation, now wrapped around the reloaded
          // interface.
          InteractiveInterfaceHelperWithActions interactiveHelper = new InteractiveInterfaceHelperWithActions(odiInterface,
                                                                                                          getOdiInstance(),
                                                                                                          getOdiInstance().getTransactionalEntityManager(),
                                                                                                          new SourceSetComputerRetainer(odiInterface),
                                                                                                          new SourceSetCreatorNew(),
                                                                                                          new SourceSetNameProviderGapFinder(),
                                                                                                          new MappingPersistencePolicyDefault());
          //find dataset
          DataSet   dataSet      = odiInterface.getDataSets().get(0);
          // Reloads the datastore that serves as both target and source. Its columns are changed
          // further down in this callback.
          OdiDataStore targetDatastore = getDataStore(FIRST_SRC_DS_NUMBER, TARGET_DS_NUMBER);

          //drop a mapping
          OdiColumn remCol = targetDatastore.getColumns().get(1);
          // The columns at positions 1 and 2 have their mappings cleared here and are removed from
          // the datastore later. At least three columns are needed for these get calls to succeed.
          OdiColumn remCol2 = targetDatastore.getColumns().get(2);
          // Setting empty SQL text is how these tests drop a mapping. testRefreshTarget asserts
          // that getMapping returns null after such a call.
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(remCol.getName(),
                                                                                   "",
                                                                                   dataSet));
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(remCol2.getName(),
                                                                                   "",
                                                                                   dataSet));
          //apply and persist
          try
          {
            // Persists the cleared mappings before the datastore changes. No source-set
            // recomputation is done in this step.
            interactiveHelper.preparePersist();
          } catch (OdiInterfaceNotReadyForPersistException e)
          {
           throw new OdiRuntimeException(e);
          }
          // Flushing writes the cleared mappings before the two columns they targeted are removed
          // below.
          getOdiInstance().getTransactionalEntityManager().flush();
          //change target datastore
          targetDatastore.removeColumn(remCol2);
          targetDatastore.removeColumn(remCol);
          // No add call follows. Passing the datastore to the OdiColumn constructor is the only
          // link made between the new column and the datastore.
          OdiColumn newCol = new OdiColumn(targetDatastore, "NEW");
          newCol.setDataType(remCol.getDataType());
          OdiColumn newCol2 = new OdiColumn(targetDatastore, "NEW2");
          newCol2.setDataType(remCol.getDataType());
          // The changed datastore is persisted and flushed in this same transaction, so the column
          // change is written before the helper refreshes and remaps.
          getOdiInstance().getTransactionalEntityManager().persist(targetDatastore);
          getOdiInstance().getTransactionalEntityManager().flush();

          //refresh datastores
          if (pRefresh)
          {
            // Lets the helper pick up the new column set of its datastores. With pRefresh false
            // this call is skipped, and testWithoutRefreshTargetAndSourceDataStore expects the
            // remaining steps to raise a VetoActionException.
            interactiveHelper.performRefreshDataStores();
          }

          //try remap
          SourceDataStore sourceDataStore = dataSet.getSourceDataStores().iterator().next();
          // Maps NEW and NEW2 by text built as alias, dot, column name; for an alias X this gives
          // X.NEW. The source has these columns because it is the same datastore that was just
          // changed.
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql("NEW", sourceDataStore.getAlias()+'.'+"NEW", dataSet));
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql("NEW2", sourceDataStore.getAlias()+'.'+"NEW2", dataSet));

          // Checks every current column of the datastore, including NEW and NEW2. The two removed
          // columns are no longer listed, and the remaining columns must still carry the
          // name-based mappings made at creation.
          checkMapping(sourceDataStore,dataSet,targetDatastore);
          //------------------------------------recompute
          //There is just a simple remap of the new column done
          try
          {
            // Final recomputation and preparation for the changed interface. Any failure is
            // wrapped and aborts the transaction.
            if (interactiveHelper.areSourceSetsDirty())
            {
              interactiveHelper.computeSourceSets();
            }
            interactiveHelper.preparePersist();
          }
          catch (InexistentMappingException e)
          {
             throw new OdiRuntimeException(e);
          }
          catch (OdiInterfaceNotReadyForPersistException e)
          {
            throw new OdiRuntimeException(e);
          }

          return null;
        }

      });
  }

  /**
   * Asserts that each column of dataStore is mapped in pDataSet to exactly the text that
   * ExpressionStringBuilder renders for the same-named column of pSource. Precondition: every
   * column name must exist in pSource and have a mapping in pDataSet.
   */
  void checkMapping(SourceDataStore pSource,final DataSet pDataSet,OdiDataStore dataStore)
  {
    // Only the names are collected, and the lookups below use just those names on the source and
    // on the dataset.
    List<String> colName = new ArrayList<String>();
    for (OdiColumn col: dataStore.getColumns())
    {
      colName.add(col.getName());
    }
    // The language comes from the technology of the source's logical schema, so the expected text
    // is rendered following that technology.
    SnpsLanguage language = InteractiveInterfaceHelperWithActions.getLanguageForTechnology(pSource.getLogicalSchema().getTechnology(), getOdiInstance());

    for (String name: colName)
    {
      // The source column is looked up by the target column's name and cast to SourceColumn before
      // being appended to the builder.
      SourceColumn      sourceCol = (SourceColumn)pSource.getColumn(name);
      // A new builder for each column, so each expected string holds a single column reference.
      ExpressionStringBuilder builder = new ExpressionStringBuilder(language);
      builder.append(sourceCol);
      // Uses exact string equality, so any difference in spacing or quoting between the rendered
      // reference and the stored SQL fails the check.
      assertEquals(builder.toString(), pDataSet.getMapping(name).getSql());
    }
  }

  /**
   * Three-transaction scenario around a mapping executed at WORK. The first transaction creates
   * one column mapping and one constant at WORK. The second clears every mapping, removes and
   * re-adds the source, and recreates both mappings. The third reloads the interface and asserts
   * what was committed. pGarbage is passed last to every helper and is part of the interface name.
   */
  private void mappingRemoveRecreateWithGarbage(final boolean pGarbage)
  {
    // Worked example: pGarbage true gives REFR_WORK_true and false gives REFR_WORK_false.
    final String interfaceName = INTERFACE_NAME+"_WORK"+"_"+Boolean.toString(pGarbage);
    // colName3 is VARCHAR column 0 and colName1 is NUMBER column 0 of datastore 2, the target.
    final String colName3 = getColumnName(TARGET_DS_NUMBER, DataType.VARCHAR, 0);
    final String colName1 = getColumnName(TARGET_DS_NUMBER, DataType.NUMBER, 0);
    //--------------------------------INTF creation
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback()
    {
      @Override
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        // Unlike the refresh scenario, the helper built below uses SourceSetComputerEraser,
        // SourceSetNameProviderBasicIncrement and a composer of AutoFixManagerNewObjects and
        // AutoFixManagerEnableText. It also passes null for the following argument and pGarbage
        // last. All three transactions build the helper the same way.
        final OdiFolder folder = getFolder(FOLDER1_NAME);
        final OdiContext context = getContextFinder().findByCode(((TopologyGeneratorFixedOneContext)getTopologyGenerator()).getContextCode());
        final OdiInterface odiInterface = new OdiInterface(folder, interfaceName, context);

        //create basic helper with given policies
        InteractiveInterfaceHelperWithActions interactiveHelper = new InteractiveInterfaceHelperWithActions(odiInterface,
                                                                                                        getOdiInstance(),
                                                                                                        getOdiInstance().getTransactionalEntityManager(),
                                                                                                        new SourceSetComputerEraser(odiInterface),
                                                                                                        new SourceSetCreatorNew(),
                                                                                                        new SourceSetNameProviderBasicIncrement(),
                                                                                                        new MappingPersistencePolicyDefault(),
                                                                                                        new AutoFixManagerComposer(new IAutoFixManager[] {new AutoFixManagerNewObjects(),
                                                                                                                                                          new AutoFixManagerEnableText()}),
                                                                                                        null,
                                                                                                        pGarbage);

        //find dataset
        final DataSet dataSet = odiInterface.getDataSets().get(0);

        //set target
        OdiDataStore targetDatastore = getDataStore(FIRST_SRC_DS_NUMBER, TARGET_DS_NUMBER);
        // Sets the target datastore with the same lazy policies and key chooser as in the other
        // scenarios.
        interactiveHelper.performAction(new InterfaceActionSetTargetDataStore(targetDatastore,
                                                                              new MappingMatchPolicyLazy(),
                                                                              new AutoMappingComputerLazy(),
                                                                              new AutoMappingComputerLazy(),
                                                                              new TargetKeyChooserPrimaryKey()));

        //add source datastore
        OdiDataStore dataStore = getDataStore(FIRST_SRC_DS_NUMBER, TARGET_DS_NUMBER);
        // Adds the same datastore as source, this time with AutoMappingComputerLazy. The explicit
        // SetSql actions that follow supply the mappings asserted afterwards.
        SourceDataStore sourceDataStore = findAddedObject(interactiveHelper.performAction(new InterfaceActionAddSourceDataStore(dataStore,
                                                                                                                                dataSet,
                                                                                                                                new AliasComputerDoubleChecker(),
                                                                                                                                new ClauseImporterLazy(),
                                                                                                                                new AutoMappingComputerLazy())),
                                                          SourceDataStore.class);

        //add 1 mapping, 1 non default mapping
        String mappingText1 = getColumnReference(sourceDataStore, TARGET_DS_NUMBER, DataType.NUMBER, 0);
        // mappingText1 is the reference to NUMBER column 0 of datastore 2 through the new source,
        // so colName1 is mapped to its namesake in the source.
        interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(colName1,
                                                                                 mappingText1,
                                                                                 dataSet));
        // colName3 gets a literal constant instead of a column reference. The next action moves
        // its execution location to WORK.
        interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(colName3, "'TEST1'", dataSet));
        interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetLocation(colName3, OdiInterface.ExecutionLocation.WORK,dataSet));

        // colName1 is expected at SOURCE without any location action, while colName3 must show the
        // WORK location that was just set.
        assertNotNull(dataSet.getMapping(colName1));
        assertEquals(mappingText1, dataSet.getMapping(colName1).getSql());
        assertEquals(OdiInterface.ExecutionLocation.SOURCE, dataSet.getMapping(colName1).getExecutionLocation());
        assertNotNull(dataSet.getMapping(colName3));
        assertEquals("'TEST1'",   dataSet.getMapping(colName3).getSql());
        assertEquals(OdiInterface.ExecutionLocation.WORK, dataSet.getMapping(colName3).getExecutionLocation());

        //------------------------------- run recomputation
        try
        {
          // Recompute when dirty, then prepare the interface, so the second transaction can find
          // it by name.
          if (interactiveHelper.areSourceSetsDirty())
          {
            interactiveHelper.computeSourceSets();
          }
          interactiveHelper.preparePersist();
        }
        catch (InexistentMappingException e)
        {
           throw new OdiRuntimeException(e);
        }
        catch (OdiInterfaceNotReadyForPersistException e)
        {
          throw new OdiRuntimeException(e);
        }
        return null;
      }
    });
    //------------------------------------- WORK COLUMN DELETION
    //---------------------------- POSTDEPLOY CHECK : recreate helper
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback()
      {
        // Second transaction: clear everything, replace the source datastore, and recreate the
        // same two mappings with a fresh helper.
        @Override
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          // Reloads the interface created by the first transaction, taking the first match by
          // name, project code and folder.
          OdiInterface odiInterface = getInterfaceFinder().findByName(interfaceName, getProjectGenerator().getProjectCode(), FOLDER1_NAME).iterator().next();
          InteractiveInterfaceHelperWithActions interactiveHelper = new InteractiveInterfaceHelperWithActions(odiInterface,
                                                                                                          getOdiInstance(),
                                                                                                          getOdiInstance().getTransactionalEntityManager(),
                                                                                                          new SourceSetComputerEraser(odiInterface),
                                                                                                          new SourceSetCreatorNew(),
                                                                                                          new SourceSetNameProviderBasicIncrement(),
                                                                                                          new MappingPersistencePolicyDefault(),
                                                                                                          new AutoFixManagerComposer(new IAutoFixManager[] {new AutoFixManagerNewObjects(),
                                                                                                                                                            new AutoFixManagerEnableText()}),
                                                                                                          null,
                                                                                                          pGarbage);
          //find dataset
          DataSet   dataSet      = odiInterface.getDataSets().get(0);

          //find all targetmappings, delete them, and delete source datastore
          for (TargetMapping mapping: new ArrayList<TargetMapping>(dataSet.getMappings()))
          {
            // Iterates over a copy of the mappings. Clearing a mapping's SQL may change the
            // dataset's own collection, which would break iteration over the live list.
            interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(mapping.getTargetColumn().getName(), "", dataSet));
          }
          // Takes the single source datastore added at creation.
          SourceDataStore existingSourceDataStore = dataSet.getSourceDataStores().iterator().next();
          // Removes that source with DataStoreReferenceBreakerLazy handling the references to it.
          interactiveHelper.performAction(new InterfaceActionRemoveSourceDataStore(existingSourceDataStore, new DataStoreReferenceBreakerLazy()));

          //add source datastore
          OdiDataStore dataStore = getDataStore(FIRST_SRC_DS_NUMBER, TARGET_DS_NUMBER);
          // Re-adds the same datastore as a new source. AliasComputerDoubleChecker assigns its
          // alias again.
          SourceDataStore sourceDataStore = findAddedObject(interactiveHelper.performAction(new InterfaceActionAddSourceDataStore(dataStore,
                                                                                                                                  dataSet,
                                                                                                                                  new AliasComputerDoubleChecker(),
                                                                                                                                  new ClauseImporterLazy(),
                                                                                                                                  new AutoMappingComputerLazy())),
                                                            SourceDataStore.class);

          // After clearing and re-adding, both target columns must still exist on the interface's
          // target and carry no target mappings. Re-adding the source with the lazy auto-mapper
          // must therefore restore nothing.
          TargetColumn column = odiInterface.getTargetDataStore().getColumnOrNull(colName3);
          assertNotNull(column);
          assertTrue(column.getTargetMappings().isEmpty());
          column = odiInterface.getTargetDataStore().getColumnOrNull(colName1);
          assertNotNull(column);
          assertTrue(column.getTargetMappings().isEmpty());

          // Rebuilt from the re-added source, because the reference text is produced from the
          // SourceDataStore passed in.
          String mappingText1 = getColumnReference(sourceDataStore, TARGET_DS_NUMBER, DataType.NUMBER, 0);
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(colName1,
                                                                                   mappingText1,
                                                                                   dataSet));
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(colName3, "'TEST1'", dataSet));
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetLocation(colName3, OdiInterface.ExecutionLocation.WORK,dataSet));

          // The recreated mappings must match the first transaction exactly: the column reference
          // at SOURCE and 'TEST1' at WORK.
          assertNotNull(dataSet.getMapping(colName1));
          assertEquals(mappingText1, dataSet.getMapping(colName1).getSql());
          assertEquals(OdiInterface.ExecutionLocation.SOURCE, dataSet.getMapping(colName1).getExecutionLocation());
          assertNotNull(dataSet.getMapping(colName3));
          assertEquals("'TEST1'",   dataSet.getMapping(colName3).getSql());
          assertEquals(OdiInterface.ExecutionLocation.WORK, dataSet.getMapping(colName3).getExecutionLocation());

          //------------------------------- run recomputation
          try
          {
            // Recomputes and prepares the recreated mappings for the third transaction to read
            // back.
            if (interactiveHelper.areSourceSetsDirty())
            {
              interactiveHelper.computeSourceSets();
            }
            interactiveHelper.preparePersist();
          }
          catch (InexistentMappingException e)
          {
             throw new OdiRuntimeException(e);
          }
          catch (OdiInterfaceNotReadyForPersistException e)
          {
            throw new OdiRuntimeException(e);
          }
          return null;
        }

      });
    //-------------------- Backward postdeploy, query check
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback()
      {
        // Read-only check in a new transaction. It only reloads and asserts, so it shows what the
        // second transaction committed.
        @Override
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          // Reloads the interface once more by name, project code and folder.
          OdiInterface odiInterface = getInterfaceFinder().findByName(interfaceName, getProjectGenerator().getProjectCode(), FOLDER1_NAME).iterator().next();
          InteractiveInterfaceHelperWithActions interactiveHelper = new InteractiveInterfaceHelperWithActions(odiInterface,
                                                                                                          getOdiInstance(),
                                                                                                          getOdiInstance().getTransactionalEntityManager(),
                                                                                                          new SourceSetComputerEraser(odiInterface),
                                                                                                          new SourceSetCreatorNew(),
                                                                                                          new SourceSetNameProviderBasicIncrement(),
                                                                                                          new MappingPersistencePolicyDefault(),
                                                                                                          new AutoFixManagerComposer(new IAutoFixManager[] {new AutoFixManagerNewObjects(),
                                                                                                                                                            new AutoFixManagerEnableText()}),
                                                                                                          null,
                                                                                                          pGarbage);

          //find dataset
          DataSet dataSet = odiInterface.getDataSets().get(0);

          SourceDataStore sourceDataStore = dataSet.getSourceDataStores().iterator().next();
          // The expected text is rebuilt from the reloaded source datastore, since the reference
          // depends on that instance.
          String mappingText1 = getColumnReference(sourceDataStore, TARGET_DS_NUMBER, DataType.NUMBER, 0);
          assertNotNull(dataSet.getMapping(colName1));
          assertEquals(OdiInterface.ExecutionLocation.SOURCE, dataSet.getMapping(colName1).getExecutionLocation());
          assertEquals(mappingText1,dataSet.getMapping(colName1).getSql());

          assertNotNull(dataSet.getMapping(colName3));
          // For the constant at WORK, the dataset mapping keeps 'TEST1' while the target column's
          // getTargetSql has no text, meaning null, empty or only whitespace per
          // StringUtils.hasText. In testRefreshTarget, by contrast, a constant with no location
          // action does show up in getTargetSql.
          assertFalse(StringUtils.hasText(odiInterface.getTargetDataStore().getColumnOrNull(colName3).getTargetSql()));
          assertEquals(OdiInterface.ExecutionLocation.WORK, dataSet.getMapping(colName3).getExecutionLocation());
          assertEquals("'TEST1'",   dataSet.getMapping(colName3).getSql());
          return null;
        }

      });
  }

  /**
   * Checks that IOdiEntityManager.refresh reloads a project's variables after a variable row is
   * inserted straight into the work repository, without going through the manager.
   */
  public void testRefreshEntityManager2()
  {
      final String name = getColumnName(TARGET_DS_NUMBER, DataType.NUMBER, 0);

      // A standalone manager created for this test rather than the transactional one. Its cached
      // project state is what refresh has to update.
      IOdiEntityManager man = getOdiInstance().createEntityManager();
      // The project is found by its generated code through the finder of this manager.
      final OdiProject project = ((IOdiProjectFinder)man.getFinder(OdiProject.class)).findByCode(getProjectGenerator().getProjectCode());
      // Touches the variable collection so it is loaded into the manager before the direct insert,
      // leaving stale content that refresh must replace.
      project.getVariables();
      // PROPAGATION_REQUIRES_NEW gives the insert its own transaction, separate from the manager
      // used above.
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(getOdiInstance(), 
                new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW));
      // The callback receives the security manager and both repository connections, which the
      // repository-level objects below need.
      template.execute(new IWorkRepositoryDwgObjectCallback() {
        @Override
        public Object doAction(DwgSecurityManager pSecurityToken,
            DwgConnectConnection pMasterRepository,
            DwgConnectConnection pWorkRepository)
        {
            try {
                IDwgObjectBridge bridge = new OdiProjectDwgObjectBridge();
                // The bridge turns the domain project into its repository-level SnpProject, whose
                // internal project id the new variable refers to.
                SnpProject snpproject = (SnpProject) bridge.getDwgObject((IRepositoryEntity) project,
                        pMasterRepository, pWorkRepository, pSecurityToken);
    
                // The variable is built at repository level. The work connection holds its row and
                // the master connection serves as security connection. Its id comes from
                // computeNextId, and its name and type, data type and store fields are set to
                // fixed codes.
                SnpVar var = new SnpVar(pSecurityToken);
                var.setRepositoryConnection(pWorkRepository);
                var.setSecurityConnection(pMasterRepository);
                var.setIVar(var.computeNextId());
                var.setIProject(snpproject.getIProject());
                var.setVarName("VarProut");
                var.setVarType("P");
                var.setVarDatatype("N");
                var.setIndStore("0");
                
                // Writes the row directly; the standalone manager is not told about it.
                var.insert();
                return null;
    
            } catch (Exception e) {
                // Any checked failure from the repository calls is wrapped so the callback stays
                // unchecked, and it fails the test.
                throw new RuntimeException(e);
            }
        }
    });
 
      // Refreshes the project instance held by the manager so it reads the committed repository
      // state.
      man.refresh(project);
      
      // Expects exactly one variable, so the generated project must start with none.
      assertEquals(1, project.getVariables().size());
  }
  /**
   * Contrasts EntityUtil.refresh with EntityUtil.refreshByEvict for a datastore that gains a
   * column written directly into the repository. It then checks that the helper accepts the
   * reloaded datastore as a new target.
   */
  public void testRefreshEntityManager()
  {
      final String name = getColumnName(TARGET_DS_NUMBER, DataType.NUMBER, 0);

      // Every lookup goes through this manager's finders, so the project, folder, context and
      // datastores all belong to it.
      IOdiEntityManager man = getOdiInstance().createEntityManager();
      // The project is found by code and then used to find the folder by name.
      OdiProject project = ((IOdiProjectFinder)man.getFinder(OdiProject.class)).findByCode(getProjectGenerator().getProjectCode());
      OdiFolder folder = ((IOdiFolderFinder)man.getFinder(OdiFolder.class)).findByName(FOLDER1_NAME, project.getCode()).iterator().next();
      final OdiContext context = ((IOdiContextFinder)man.getFinder(OdiContext.class)).findByCode(((TopologyGeneratorFixedOneContext)getTopologyGenerator()).getContextCode());

      // Interface REFR_EM. The helper below gets this manager instead of the transactional one,
      // plus AutoFixManagerNewObjects.
      final OdiInterface odiInterface = new OdiInterface(folder, INTERFACE_NAME+"_EM", context);

      //create basic helper with given policies
      final InteractiveInterfaceHelperWithActions interactiveHelper = new InteractiveInterfaceHelperWithActions(odiInterface,
                                                                                                      getOdiInstance(),
                                                                                                      man,
                                                                                                      new SourceSetComputerRetainer(odiInterface),
                                                                                                      new SourceSetCreatorNew(),
                                                                                                      new SourceSetNameProviderGapFinder(),
                                                                                                      new MappingPersistencePolicyDefault(),
                                                                                                      new AutoFixManagerNewObjects());

      //find dataset
      DataSet dataSet = odiInterface.getDataSets().get(0);

      //set target
      final OdiDataStore targetDatastore = getDataStore(man,FIRST_SRC_DS_NUMBER, TARGET_DS_NUMBER);
      // The target datastore is loaded through the standalone manager. It is the instance whose
      // cached columns the refresh calls below act on.
      interactiveHelper.performAction(new InterfaceActionSetTargetDataStore(targetDatastore,
                                                                            new MappingMatchPolicyLazy(),
                                                                            new AutoMappingComputerLazy(),
                                                                            new AutoMappingComputerLazy(),
                                                                            new TargetKeyChooserPrimaryKey()));

      //add source datastore
      OdiDataStore dataStore = getDataStore(man,FIRST_SRC_DS_NUMBER, TARGET_DS_NUMBER);
      // Adds the same datastore as source with name-based auto-mapping, as in the refresh
      // scenario.
      SourceDataStore sourceDataStore = findAddedObject(interactiveHelper.performAction(new InterfaceActionAddSourceDataStore(dataStore,
                                                                                                                              dataSet,
                                                                                                                              new AliasComputerDoubleChecker(),
                                                                                                                              new ClauseImporterLazy(),
                                                                                                                              new AutoMappingComputerColumnName())),
                                                        SourceDataStore.class);

      // Source sets are recomputed outside any transaction; only preparePersist runs inside one.
      try
      {
        if (interactiveHelper.areSourceSetsDirty())
        {
          interactiveHelper.computeSourceSets();
        }
      }
      catch (InexistentMappingException e)
      {
         throw new OdiRuntimeException(e);
      }

      // The transaction definition names the standalone manager as extended entity manager.
      // preparePersist then runs in a transaction tied to the manager that loaded the interface
      // and datastores.
      DefaultTransactionDefinition txDef = new DefaultTransactionDefinition();
      txDef.setExtendedEntityManager(man);
      new TransactionTemplate(getOdiInstance().getTransactionManager(), txDef).execute(new ITransactionCallback()
      {
        @Override
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          try
          {
            interactiveHelper.preparePersist();
          }
          catch (OdiInterfaceNotReadyForPersistException e)
          {
          throw new OdiRuntimeException(e);
          }
          return null;
        }
      });

      // Baseline column count, for example n. After the direct insert, refresh still reports n,
      // refreshByEvict reports n + 1, and so does the interface once the reloaded datastore is set
      // as target.
      int size = targetDatastore.getColumns().size();
      // Right after persisting, the interface's target datastore must report the same column count
      // as the loaded datastore.
      assertEquals(size,interactiveHelper.getOdiInterface().getTargetDataStore().getColumns().size());

      //add a column in workrepo datastore
      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(getOdiInstance(), 
              new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW));
      // Adds a column to the target table directly in the repository, in its own new transaction,
      // without going through the manager.
      template.execute(new IWorkRepositoryDwgObjectCallback() {
      @Override
      public Object doAction(DwgSecurityManager pSecurityToken,
          DwgConnectConnection pMasterRepository,
          DwgConnectConnection pWorkRepository)
      {
          try {
              IDwgObjectBridge bridge = new OdiDataStoreDwgObjectBridge();
              // The bridge maps the domain datastore to its repository-level SnpTable, whose table
              // id links the new column to it.
              SnpTable table = (SnpTable) bridge.getDwgObject(
                      (IRepositoryEntity) targetDatastore, pMasterRepository, pWorkRepository,
                      pSecurityToken);

              // New column row named newColName with a fresh id, the table id and both check flags
              // set. Only the insert below writes it.
              SnpCol col = new SnpCol(pSecurityToken);
              col.setSecurityConnection(pMasterRepository);
              col.setRepositoryConnection(pWorkRepository);
              col.setICol(col.computeNextId());
              col.setColName("newColName");
              col.setITable(table.getITable());
              col.setCheckFlow("1");
              col.setCheckStat("1");

              col.insert();
              return null;

          } catch (Exception e) {
              throw new RuntimeException(e);
          }
      }
  });
  
      //a simple refresh is expected to keep the cached columns
      EntityUtil.refresh(targetDatastore, man);
      // After EntityUtil.refresh against the manager the count is still n, because the cached
      // column list is kept.
      assertEquals("refresh seems to work now remove ugly workaround in ui", size,targetDatastore.getColumns().size());

      //if requesting refresh by evict, the new column should be present
      OdiDataStore targetDatastore2 = (OdiDataStore)EntityUtil.refreshByEvict(targetDatastore,man);
      // refreshByEvict returns a freshly loaded instance that includes newColName, so n + 1. That
      // returned instance is the one used from here on.
      assertEquals(size+1,targetDatastore2.getColumns().size());

      // Setting the reloaded datastore as target again is what brings the extra column into the
      // interface, as the next assertion checks.
      interactiveHelper.performAction(new InterfaceActionSetTargetDataStore(targetDatastore2,
                                                                            new MappingMatchPolicyLazy(),
                                                                            new AutoMappingComputerLazy(),
                                                                            new AutoMappingComputerLazy(),
                                                                            new TargetKeyChooserPrimaryKey()));

      // The interface's target now reports n + 1 columns, matching the reloaded datastore.
      assertEquals(size+1,interactiveHelper.getOdiInterface().getTargetDataStore().getColumns().size());

      try
      {
        // Recomputes after the target change, outside a transaction as before.
        if (interactiveHelper.areSourceSetsDirty())
        {
          interactiveHelper.computeSourceSets();
        }
      }
      catch (InexistentMappingException e)
      {
         throw new OdiRuntimeException(e);
      }

      // A new definition, again bound to the standalone manager, for the second persist.
      txDef = new DefaultTransactionDefinition();
      txDef.setExtendedEntityManager(man);
      new TransactionTemplate(getOdiInstance().getTransactionManager(), txDef).execute(new ITransactionCallback()
      {
        @Override
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          try
          {
            interactiveHelper.preparePersist();
          }
          catch (OdiInterfaceNotReadyForPersistException e)
          {
           throw new OdiRuntimeException(e);
          }
          return null;
        }
      });
  }

  /**
   * Replaces a target column after persisting. It then checks that, after
   * performRefreshDataStores, the other mappings survive unchanged and the new column can be
   * mapped.
   */
  public void testRefreshTarget()
  {
    // Five target columns, two NUMBER and three VARCHAR. Note that tarcol4 is VARCHAR index 2 and
    // tarcol5 is VARCHAR index 1.
    final String tarcol1 = getColumnName(TARGET_DS_NUMBER, DataType.NUMBER, 0);
    final String tarcol2 = getColumnName(TARGET_DS_NUMBER, DataType.NUMBER, 1);
    final String tarcol3 = getColumnName(TARGET_DS_NUMBER, DataType.VARCHAR, 0);
    final String tarcol4 = getColumnName(TARGET_DS_NUMBER, DataType.VARCHAR, 2);
    final String tarcol5 = getColumnName(TARGET_DS_NUMBER, DataType.VARCHAR, 1);

    //--------------------------------INTF creation
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback()
    {
      @Override
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        final OdiFolder folder = getFolder(FOLDER1_NAME);
        final OdiContext context = getContextFinder().findByCode(((TopologyGeneratorFixedOneContext)getTopologyGenerator()).getContextCode());
        // Interface REFRTARGET. The second transaction looks it up by the same literal.
        final OdiInterface odiInterface = new OdiInterface(folder, "REFRTARGET", context);

        //create basic helper with given policies
        InteractiveInterfaceHelperWithActions interactiveHelper = new InteractiveInterfaceHelperWithActions(odiInterface,
                                                                                                        getOdiInstance(),
                                                                                                        getOdiInstance().getTransactionalEntityManager(),
                                                                                                        new SourceSetComputerRetainer(odiInterface),
                                                                                                        new SourceSetCreatorNew(),
                                                                                                        new SourceSetNameProviderGapFinder(),
                                                                                                        new MappingPersistencePolicyDefault());

        //find dataset
        DataSet dataSet = odiInterface.getDataSets().get(0);

        //set target
        OdiDataStore targetDatastore = getDataStore(FIRST_SRC_DS_NUMBER, TARGET_DS_NUMBER);
        interactiveHelper.performAction(new InterfaceActionSetTargetDataStore(targetDatastore,
                                                                              new MappingMatchPolicyLazy(),
                                                                              new AutoMappingComputerLazy(),
                                                                              new AutoMappingComputerLazy(),
                                                                              new TargetKeyChooserPrimaryKey()));

        //add source datastore
        OdiDataStore dataStore = getDataStore(FIRST_SRC_DS_NUMBER, FIRST_SRC_DS_NUMBER);
        // The source is datastore (0, 0), a different datastore from the target (0, 2), so
        // changing target columns leaves the source untouched.
        SourceDataStore sourceDataStore = findAddedObject(interactiveHelper.performAction(new InterfaceActionAddSourceDataStore(dataStore,
                                                                                                                                dataSet,
                                                                                                                                new AliasComputerDoubleChecker(),
                                                                                                                                new ClauseImporterLazy(),
                                                                                                                                new AutoMappingComputerLazy())),
                                                          SourceDataStore.class);

        //do a lot of mapping
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol1,
                                                                                   getColumnReference(sourceDataStore, FIRST_SRC_DS_NUMBER, DataType.NUMBER, 1),
                                                                                   dataSet));
          // Mapping table: tarcol1 from source NUMBER 1 (previous action), tarcol2 from NUMBER 2,
          // tarcol3 from VARCHAR 2, tarcol4 from VARCHAR 1, and tarcol5 from the constant 'CONST'.
          // The post-deploy checks expect the last four unchanged.
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol2,
                                                                                   getColumnReference(sourceDataStore, FIRST_SRC_DS_NUMBER, DataType.NUMBER, 2),
                                                                                   dataSet));
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol3,
                                                                                   getColumnReference(sourceDataStore, FIRST_SRC_DS_NUMBER, DataType.VARCHAR, 2),
                                                                                   dataSet));
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol4,
                                                                                   getColumnReference(sourceDataStore, FIRST_SRC_DS_NUMBER, DataType.VARCHAR, 1),
                                                                                   dataSet));
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol5,
                                                                                   "'CONST'",
                                                                                   dataSet));
          try
          {
          // Without braces only computeSourceSets depends on the dirty check; preparePersist
          // always runs.
          if (interactiveHelper.areSourceSetsDirty())
            interactiveHelper.computeSourceSets();

            interactiveHelper.preparePersist();
          }
          catch (InexistentMappingException e)
          {
           throw new OdiRuntimeException(e);
          }
          catch (OdiInterfaceNotReadyForPersistException e)
          {
            throw new OdiRuntimeException(e);
          }
        return null;
      }
    });
    //---------------------------- POSTDEPLOY CHECK : recreate helper
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback()
      {
        @Override
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          // Reloads REFRTARGET by name and wraps it in a helper configured as at creation.
          OdiInterface odiInterface = getInterfaceFinder().findByName("REFRTARGET", getProjectGenerator().getProjectCode(), FOLDER1_NAME).iterator().next();
          InteractiveInterfaceHelperWithActions interactiveHelper = new InteractiveInterfaceHelperWithActions(odiInterface,
                                                                                                          getOdiInstance(),
                                                                                                          getOdiInstance().getTransactionalEntityManager(),
                                                                                                          new SourceSetComputerRetainer(odiInterface),
                                                                                                          new SourceSetCreatorNew(),
                                                                                                          new SourceSetNameProviderGapFinder(),
                                                                                                          new MappingPersistencePolicyDefault());

          //find dataset
          DataSet   dataSet      = odiInterface.getDataSets().get(0);
          // The target datastore is reloaded in this transaction, and its column change below is
          // made on this instance.
          OdiDataStore targetDatastore = getDataStore(FIRST_SRC_DS_NUMBER, TARGET_DS_NUMBER);

          //drop a mapping
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol1,
                                                                                   "",
                                                                                   dataSet));
          //apply and persist
          try
          {
            // Persists the cleared tarcol1 mapping before its column is removed.
            interactiveHelper.preparePersist();
          } catch (OdiInterfaceNotReadyForPersistException e)
          {
           throw new OdiRuntimeException(e);
          }
          // Flushes so the cleared mapping is written before the column removal.
          getOdiInstance().getTransactionalEntityManager().flush();
          //change target datastore
          OdiColumn remCol = targetDatastore.getColumnOrNull(tarcol1);
          targetDatastore.removeColumn(remCol);
          OdiColumn newCol = new OdiColumn(targetDatastore, "NEW");
          newCol.setDataType(remCol.getDataType());
          // The changed datastore is persisted and flushed before the helper refreshes its
          // datastores.
          getOdiInstance().getTransactionalEntityManager().persist(targetDatastore);
          getOdiInstance().getTransactionalEntityManager().flush();

          //refresh datastores
          interactiveHelper.performRefreshDataStores();

          //try remap
          SourceDataStore sourceDataStore = dataSet.getSourceDataStores().iterator().next();
          // After the refresh, NEW is mapped to source NUMBER column 0, the one NUMBER column no
          // other target column uses.
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql("NEW",
                                                                                  getColumnReference(sourceDataStore, 0, DataType.NUMBER, 0),
                                                                                  dataSet));
          //Check that all is ok
          assertNull(dataSet.getMapping(tarcol1));
          // Besides tarcol1 losing its mapping, tarcol2 to tarcol4 must keep their source
          // references and tarcol5 must still show 'CONST' through getTargetSql. The literal 0
          // passed here is the same source number used at creation.
          assertEquals(getColumnReference(sourceDataStore, 0, DataType.NUMBER, 2),dataSet.getMapping(tarcol2).getSql());
          assertEquals(getColumnReference(sourceDataStore, 0, DataType.VARCHAR, 2),dataSet.getMapping(tarcol3).getSql());
          assertEquals(getColumnReference(sourceDataStore, 0, DataType.VARCHAR, 1),dataSet.getMapping(tarcol4).getSql());
          assertEquals(getColumnReference(sourceDataStore, 0, DataType.NUMBER, 0), dataSet.getMapping("NEW").getSql());
          assertEquals("'CONST'", odiInterface.getTargetDataStore().getColumnOrNull(tarcol5).getTargetSql());


          //------------------------------------------ run all recomputations
          try
          {
          // Recomputes and prepares the interface after the target change and the new mapping.
          if (interactiveHelper.areSourceSetsDirty()) {
            interactiveHelper.computeSourceSets();
          }

            interactiveHelper.preparePersist();
          }
          catch (InexistentMappingException e)
          {
             throw new OdiRuntimeException(e);
          }
          catch (OdiInterfaceNotReadyForPersistException e)
          {
            throw new OdiRuntimeException(e);
          }
          return null;
        }
      });
  }

  /**
   * Mirror of testRefreshTarget on the source side. The source column behind tarcol1 is replaced
   * by NEW, and tarcol1 is remapped to it after performRefreshDataStores.
   */
  public void testRefreshSource()
  {
    final String tarcol1 = getColumnName(TARGET_DS_NUMBER, DataType.NUMBER, 0);
    final String tarcol2 = getColumnName(TARGET_DS_NUMBER, DataType.NUMBER, 1);
    final String tarcol3 = getColumnName(TARGET_DS_NUMBER, DataType.VARCHAR, 0);
    final String tarcol4 = getColumnName(TARGET_DS_NUMBER, DataType.VARCHAR, 2);
    final String tarcol5 = getColumnName(TARGET_DS_NUMBER, DataType.VARCHAR, 1);
    // sourceCol1 is source NUMBER column 1, exactly the column tarcol1 is mapped to below.
    // Removing it later therefore affects only that mapping.
    final String sourceCol1 = getColumnName(FIRST_SRC_DS_NUMBER, DataType.NUMBER, 1);

    //--------------------------------INTF creation
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback()
    {
      @Override
      public Object doInTransaction(ITransactionStatus pStatus)
      {
        final OdiFolder folder = getFolder(FOLDER1_NAME);
        final OdiContext context = getContextFinder().findByCode(((TopologyGeneratorFixedOneContext)getTopologyGenerator()).getContextCode());
        // Interface REFRSOURCE. The second transaction looks it up by the same literal.
        final OdiInterface odiInterface = new OdiInterface(folder, "REFRSOURCE", context);

        //create basic helper with given policies
        InteractiveInterfaceHelperWithActions interactiveHelper = new InteractiveInterfaceHelperWithActions(odiInterface,
                                                                                                        getOdiInstance(),
                                                                                                        getOdiInstance().getTransactionalEntityManager(),
                                                                                                        new SourceSetComputerRetainer(odiInterface),
                                                                                                        new SourceSetCreatorNew(),
                                                                                                        new SourceSetNameProviderGapFinder(),
                                                                                                        new MappingPersistencePolicyDefault());

        //find dataset
        DataSet dataSet = odiInterface.getDataSets().get(0);

        //set target
        OdiDataStore targetDatastore = getDataStore(FIRST_SRC_DS_NUMBER, TARGET_DS_NUMBER);
        interactiveHelper.performAction(new InterfaceActionSetTargetDataStore(targetDatastore,
                                                                              new MappingMatchPolicyLazy(),
                                                                              new AutoMappingComputerLazy(),
                                                                              new AutoMappingComputerLazy(),
                                                                              new TargetKeyChooserPrimaryKey()));

        //add source datastore
        OdiDataStore dataStore = getDataStore(FIRST_SRC_DS_NUMBER, FIRST_SRC_DS_NUMBER);
        // The source is datastore (0, 0) and the target is (0, 2), as in testRefreshTarget.
        SourceDataStore sourceDataStore = findAddedObject(interactiveHelper.performAction(new InterfaceActionAddSourceDataStore(dataStore,
                                                                                                                                dataSet,
                                                                                                                                new AliasComputerDoubleChecker(),
                                                                                                                                new ClauseImporterLazy(),
                                                                                                                                new AutoMappingComputerLazy())),
                                                          SourceDataStore.class);

        //do a lot of mapping
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol1,
                                                                                   getColumnReference(sourceDataStore, FIRST_SRC_DS_NUMBER, DataType.NUMBER, 1),
                                                                                   dataSet));
          // Same mapping table as testRefreshTarget, with tarcol1 bound to sourceCol1.
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol2,
                                                                                   getColumnReference(sourceDataStore, FIRST_SRC_DS_NUMBER, DataType.NUMBER, 2),
                                                                                   dataSet));
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol3,
                                                                                   getColumnReference(sourceDataStore, FIRST_SRC_DS_NUMBER, DataType.VARCHAR, 2),
                                                                                   dataSet));
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol4,
                                                                                   getColumnReference(sourceDataStore, FIRST_SRC_DS_NUMBER, DataType.VARCHAR, 1),
                                                                                   dataSet));
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol5,
                                                                                   "'CONST'",
                                                                                   dataSet));
          try
          {
            // Again only computeSourceSets is guarded by the dirty check; preparePersist always
            // runs.
            if (interactiveHelper.areSourceSetsDirty())
              interactiveHelper.computeSourceSets();

            interactiveHelper.preparePersist();
          }
          catch (InexistentMappingException e)
          {
           throw new OdiRuntimeException(e);
          }
          catch (OdiInterfaceNotReadyForPersistException e)
          {
            throw new OdiRuntimeException(e);
          }
        return null;
      }
    });
    //---------------------------- POSTDEPLOY CHECK : recreate helper
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback()
      {
        @Override
        public Object doInTransaction(ITransactionStatus pStatus)
        {
          // Reloads REFRSOURCE with a freshly built helper.
          OdiInterface odiInterface = getInterfaceFinder().findByName("REFRSOURCE", getProjectGenerator().getProjectCode(), FOLDER1_NAME).iterator().next();
          InteractiveInterfaceHelperWithActions interactiveHelper = new InteractiveInterfaceHelperWithActions(odiInterface,
                                                                                                          getOdiInstance(),
                                                                                                          getOdiInstance().getTransactionalEntityManager(),
                                                                                                          new SourceSetComputerRetainer(odiInterface),
                                                                                                          new SourceSetCreatorNew(),
                                                                                                          new SourceSetNameProviderGapFinder(),
                                                                                                          new MappingPersistencePolicyDefault());

          //find dataset
          DataSet   dataSet      = odiInterface.getDataSets().get(0);

          // Reloads the source datastore. Its column change is what performRefreshDataStores must
          // pick up.
          OdiDataStore dataStore = getDataStore(FIRST_SRC_DS_NUMBER, FIRST_SRC_DS_NUMBER);

          //drop a mapping
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol1,
                                                                                   "",
                                                                                   dataSet));
          //apply and persist
          try
          {
            // Persists the cleared tarcol1 mapping before its source column goes away.
            interactiveHelper.preparePersist();
          } catch (OdiInterfaceNotReadyForPersistException e)
          {
           throw new OdiRuntimeException(e);
          }
          // Flushes so the cleared mapping is written before the source column is removed.
          getOdiInstance().getTransactionalEntityManager().flush();
          //change source datastore
          OdiColumn remCol = dataStore.getColumnOrNull(sourceCol1);
          dataStore.removeColumn(remCol);
          OdiColumn newCol = new OdiColumn(dataStore, "NEW");
          newCol.setDataType(remCol.getDataType());
          // Writes the changed source datastore before the helper refresh.
          getOdiInstance().getTransactionalEntityManager().persist(dataStore);
          getOdiInstance().getTransactionalEntityManager().flush();

          //refresh datastores
          interactiveHelper.performRefreshDataStores();

          //try remap
          SourceDataStore sourceDataStore = dataSet.getSourceDataStores().iterator().next();
          // Remaps tarcol1 by text to the new source column. For an alias X the SQL is X.NEW, and
          // the assertion below rebuilds the same string.
          interactiveHelper.performAction(new InterfaceActionOnTargetMappingSetSql(tarcol1,
                                                                                   sourceDataStore.getAlias()+'.'+"NEW",
                                                                                   dataSet));
          //Check what must be check
          assertEquals(getColumnReference(sourceDataStore, 0, DataType.NUMBER, 2),dataSet.getMapping(tarcol2).getSql());
          // The untouched mappings keep their original source references, tarcol1 holds the new
          // text, and tarcol5 still shows 'CONST' on its target column.
          assertEquals(getColumnReference(sourceDataStore, 0, DataType.VARCHAR, 2),dataSet.getMapping(tarcol3).getSql());
          assertEquals(getColumnReference(sourceDataStore, 0, DataType.VARCHAR, 1),dataSet.getMapping(tarcol4).getSql());
          assertEquals(sourceDataStore.getAlias()+'.'+"NEW", dataSet.getMapping(tarcol1).getSql());
          assertEquals("'CONST'", odiInterface.getTargetDataStore().getColumnOrNull(tarcol5).getTargetSql());

          //run every recomputation
          try
          {
            // Recomputes and prepares after the source change and the remap.
            if (interactiveHelper.areSourceSetsDirty())
              interactiveHelper.computeSourceSets();

            interactiveHelper.preparePersist();
          }
          catch (InexistentMappingException e)
          {
             throw new OdiRuntimeException(e);
          }
          catch (OdiInterfaceNotReadyForPersistException e)
          {
            throw new OdiRuntimeException(e);
          }
          return null;
        }
      });
  }


  /**
   * Creates an interface with an empty name through a standalone manager, names it by action, sets
   * a target and persists it. It then changes an IKM option and persists again. The test passes if
   * both preparePersist calls succeed.
   */
  public void testBug9399588TextPKFailure()
  {
    // All entities in this test are loaded or persisted through this standalone manager.
    final IOdiEntityManager man = getOdiInstance().createEntityManager();
    OdiFolder folder = ((IOdiFolderFinder)man.getFinder(OdiFolder.class)).findByName(FOLDER1_NAME, getProjectGenerator().getProjectCode()).iterator().next();
    final OdiContext context = ((IOdiContextFinder)man.getFinder(OdiContext.class)).findByCode(((TopologyGeneratorFixedOneContext)getTopologyGenerator()).getContextCode());
    // The interface is handed to man.persist right away, before a helper exists and before it has
    // a target or its final name.
    OdiInterface odiInterface = new OdiInterface(folder, "", context);
    man.persist(odiInterface);

    // Helper bound to the standalone manager, with AutoFixManagerNewObjects as auto-fix manager.
    final InteractiveInterfaceHelperWithActions interactiveHelper = new InteractiveInterfaceHelperWithActions(odiInterface,
                                                                                                        getOdiInstance(),
                                                                                                        man,
                                                                                                        new SourceSetComputerRetainer(odiInterface),
                                                                                                        new SourceSetCreatorNew(),
                                                                                                        new SourceSetNameProviderGapFinder(),
                                                                                                        new MappingPersistencePolicyDefault(),
                                                                                                        new AutoFixManagerNewObjects());
    // The name is set through a helper action rather than on the interface directly.
    interactiveHelper.performAction(new InterfaceActionOnInterfaceSetName("REFRBUG9399588"));
    //making interactive interface dirty
    try
    {
      // No target is set yet at this point, so an InexistentMappingException here is tolerated.
      // Every later recompute rethrows it instead.
      if (interactiveHelper.areSourceSetsDirty())
      {
        interactiveHelper.computeSourceSets();
      }
    }
    catch (InexistentMappingException e1)
    {
      //can do nothing we expect it even
    }
   DataSet set = odiInterface.getDataSets().get(0);
   //set target
   OdiDataStore targetDatastore = getDataStore(man,FIRST_SRC_DS_NUMBER, 2);
   // The target is datastore (0, 2) read through the standalone manager; the literal 2 equals
   // TARGET_DS_NUMBER. No source datastore is ever added in this test.
   interactiveHelper.performAction(new InterfaceActionSetTargetDataStore(targetDatastore,
                                                                         new MappingMatchPolicyLazy(),
                                                                         new AutoMappingComputerLazy(),
                                                                         new AutoMappingComputerLazy(),
                                                                         new TargetKeyChooserPrimaryKey()));

    // Recomputes after the target is set; from here on a missing mapping aborts the test.
    try
    {
      if (interactiveHelper.areSourceSetsDirty())
      {
        interactiveHelper.computeSourceSets();
      }
    }
    catch (InexistentMappingException e)
    {
       throw new OdiRuntimeException(e);
    }


    // First persist, in a transaction bound to the standalone manager.
    // TransactionCallbackWithoutResult needs no return value.
    DefaultTransactionDefinition txDef = new DefaultTransactionDefinition();
    txDef.setExtendedEntityManager(man);
    new TransactionTemplate(getOdiInstance().getTransactionManager(), txDef).execute(new TransactionCallbackWithoutResult()
    {
    @Override
      protected void doInTransactionWithoutResult(ITransactionStatus pStatus)
      {
        try
        {
          interactiveHelper.preparePersist();
        }
        catch (OdiInterfaceNotReadyForPersistException e)
        {
         throw new OdiRuntimeException(e);
        }
      }
    });

    //Change a KM option
    interactiveHelper.performAction(new InterfaceActionSetKMOptionValue(odiInterface.getTargetDataStore(),
                                                                        InterfaceActionSetKM.KMType.IKM,
                                                                        "FLOW_CONTROL",
                                                                        false));
    //making interactive interface dirty
    try
    {
      // Recomputes after the IKM option FLOW_CONTROL was set to false on the target datastore.
      // Like the earlier actions, that change happened outside any transaction.
      if (interactiveHelper.areSourceSetsDirty())
      {
        interactiveHelper.computeSourceSets();
      }
    }
    catch (InexistentMappingException e)
    {
       throw new OdiRuntimeException(e);
    }

    // Second persist with a fresh definition, again bound to the standalone manager.
    txDef = new DefaultTransactionDefinition();
    txDef.setExtendedEntityManager(man);
    new TransactionTemplate(getOdiInstance().getTransactionManager(), txDef).execute(new TransactionCallbackWithoutResult()
      {
     @Override
        protected void doInTransactionWithoutResult(ITransactionStatus pStatus)
        {
          try
          {
            interactiveHelper.preparePersist();
          }
          catch (OdiInterfaceNotReadyForPersistException e)
          {
           throw new OdiRuntimeException(e);
          }
        }
      });
  }



  /**
   * Delegates to the first model generator, which renders the reference through the given source
   * datastore. Tests compare this text directly with stored mapping SQL.
   */
  protected String getColumnReference(SourceDataStore pSourceDataStore, int pSrcDataStoreNumber, DataType pDataType, int pColNumber)
  {
    return ((ModelGeneratorFixedTablesAndCols)getModelGenerator(0)).getColumnReference(pSourceDataStore, pSrcDataStoreNumber, pDataType, pColNumber);
  }

  /**
   * Delegates to the first model generator with the arguments reordered to data type, datastore
   * number and column index. For example, getColumnName(2, NUMBER, 0) asks the generator for
   * (NUMBER, 2, 0).
   */
  protected String getColumnName(int pSrcDataStoreNumber, DataType pDataType, int pColNumber)
  {
    return ((ModelGeneratorFixedTablesAndCols)getModelGenerator(0)).getColumnName(pDataType, pSrcDataStoreNumber, pColNumber);
  }

}
