/*
 * Checks that duplicating a model gives the copy its own global sub-model. The test creates a
 * logical schema and a model, copies the model through the repository object layer, and builds a
 * data store on the copy. It then asserts that the data store shows up under the copy's global
 * sub-model but not under the original's. Each step runs in its own TransactionTemplate
 * transaction, so later steps re-find entities by name, code or internal id instead of reusing
 * earlier instances. computeOdiEntitiesToDelete lists the schema and both models for cleanup.
 */
package oracle.odi.domain.model;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.security.DwgSecurityManager;

import java.util.Collection;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.bridge.OdiModelDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.testframework.AbstractOdiInstanceTestCase;

public class TestOdiSubModelPKIssue extends AbstractOdiInstanceTestCase {
  private static final String LOGICAL_SCHEMA_NAME = "_AUTO_TEST_lschema";
  private static final String MODEL_CODE = "MY_MODEL";
  /**
   * Resolves to "Copy of MY_MODEL". Only the cleanup uses it, looking the copy up by that code,
   * while the test itself takes the copy's code from the duplicated SnpModel.
   */
  private static final String DUPLICATE_MODEL_CODE = "Copy of " + MODEL_CODE;

  public TestOdiSubModelPKIssue() {
    super("SUBMODEL_PK_ISSUE");
  }

  /**
   * Duplicates a model and then adds a data store on the duplicated model's global sub-model. Verifies that the
   * duplicated model's sub-model contains the data store but not the original model's sub-model.
   */
  public void testConsistentSnpSubModelDuplication() {
    // 1- create a logical schema
    final OdiLogicalSchema lschema = (OdiLogicalSchema) new TransactionTemplate(getOdiInstance().getTransactionManager())
        .execute(new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {
            OdiLogicalSchema ls = new OdiLogicalSchema(findOracleTechnology(), LOGICAL_SCHEMA_NAME);
            ((AbstractOdiInstanceTestCase) TestOdiSubModelPKIssue.this).getOdiInstance()
                .getTransactionalEntityManager().persist(ls);
            return ls;
          }
        });

    // 2- create a model under the logical schema
    final OdiModel model = (OdiModel) new TransactionTemplate(getOdiInstance().getTransactionManager())
        .execute(new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {
            OdiLogicalSchema ls = ((AbstractOdiInstanceTestCase) TestOdiSubModelPKIssue.this).getLogicalSchemaFinder()
                .findByName(lschema.getName());
            OdiModel m = new OdiModel(ls, MODEL_CODE, MODEL_CODE);
            ((AbstractOdiInstanceTestCase) TestOdiSubModelPKIssue.this).getOdiInstance().getTransactionalEntityManager()
                .persist(m);
            return m;
          }
        });

    // 3- duplicate the model
    final OdiModel duplicatedModel = duplicateOdiModel(model.getModelId().longValue());

    // 4- add a data store on duplicated model global sub-model
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback() {
      public Object doInTransaction(ITransactionStatus pStatus) {
        OdiModel m = ((AbstractOdiInstanceTestCase) TestOdiSubModelPKIssue.this).getModelFinder().findByCode(
            duplicatedModel.getCode());
        // getCode(0) from the base class supplies the data store's code. The data store is built
        // against the copy found by code, not against the model instance returned by step 3.
        OdiDataStore ds = new OdiDataStore(m, ((AbstractOdiInstanceTestCase) TestOdiSubModelPKIssue.this).getCode(0));
        return ds;
      }
    });
    // 5- Verify if the original model's sub-model contain the data store
    new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback() {
      public Object doInTransaction(ITransactionStatus pStatus) {
        OdiModel m1 = (OdiModel) ((AbstractOdiInstanceTestCase) TestOdiSubModelPKIssue.this).getModelFinder().findById(
            model.getInternalId());
        OdiModel m2 = (OdiModel) ((AbstractOdiInstanceTestCase) TestOdiSubModelPKIssue.this).getModelFinder().findById(
            duplicatedModel.getInternalId());

        Collection<OdiDataStore> c1 = m1.getGlobalSubModel().getDataStores();
        Collection<OdiDataStore> c2 = m2.getGlobalSubModel().getDataStores();
        // The copy must now hold at least one data store while the original holds none; a data
        // store under the original fails the test.
        assertFalse("Duplicated model's sub-model doesn't contain any dataStore", c2.isEmpty());
        assertTrue("Original model's sub-model contains a dataStore", c1.isEmpty());
        return null;
      }
    });
  }

  /**
   * Loads the SnpModel for pModelId through the bridge with both repository connections and
   * duplicates it with a null first argument. It then finds the new OdiModel by the copy's code,
   * inside the same DwgObjectTemplate callback and transaction as the duplication.
   */
  private OdiModel duplicateOdiModel(final long pModelId) {
    return (OdiModel) new TransactionTemplate(getOdiInstance().getTransactionManager())
        .execute(new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {
            DwgObjectTemplate dwgObjectTemplate = new DwgObjectTemplate(getOdiInstance());
            Object ret = dwgObjectTemplate.execute(new IWorkRepositoryDwgObjectCallback() {

              public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                  DwgConnectConnection pWorkRepository) {
                OdiModelDwgObjectBridge bridge = new OdiModelDwgObjectBridge();
                SnpModel snpModel = (SnpModel) bridge.getDwgObject(Long.valueOf(pModelId), pMasterRepository,
                    pWorkRepository, pSecurityToken);
                try {
                  SnpModel newSnpModel = (SnpModel) snpModel.duplicate(null, pWorkRepository, pMasterRepository,
                      pSecurityToken);
                  OdiModel newModel = ((AbstractOdiInstanceTestCase) TestOdiSubModelPKIssue.this)
                      .getModelFinder().findByCode(newSnpModel.getCodMod());
                  if (newModel != null) {
                    return newModel;
                  }
                  else {
                    throw new RuntimeException("Duplicated model not found");
                  }
                }
                catch (Exception e) {
                  // This catch also traps the "Duplicated model not found" RuntimeException thrown
                  // just above. Every failure here, that one included, therefore reaches the
                  // caller as an OdiRuntimeException.
                  throw new OdiRuntimeException(e);
                }
              }

            });
            return ret;
          }
        });
  }

  /**
   * Adds three entities found by the constant name and codes, so the copy is cleaned up only if
   * its code equals DUPLICATE_MODEL_CODE.
   */
  @Override
  protected void computeOdiEntitiesToDelete(Collection<IOdiEntity> pEntitiesToDelete) {
    pEntitiesToDelete.add(getLogicalSchemaFinder().findByName(LOGICAL_SCHEMA_NAME));
    pEntitiesToDelete.add(getModelFinder().findByCode(MODEL_CODE));
    pEntitiesToDelete.add(getModelFinder().findByCode(DUPLICATE_MODEL_CODE));
  }
}
