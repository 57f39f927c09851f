/*
 * Builds a copy model whose data stores mirror those of a model made by another generator, and
 * takes its names and codes from that generator. generateModel looks up the root model by the
 * wrapped generator's code, so the root model must already exist in the repository. Each copied
 * data store keeps the root data store's name and is built from the root data store.
 */
package oracle.odi.domain.project.interfaces.impl;

import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.project.interfaces.IModelGenerator;
import oracle.odi.domain.project.interfaces.InteractiveInterfaceAbstractTestCase;
import oracle.odi.domain.topology.OdiLogicalSchema;

/**
 * Implementation for a model containing shortcuts to a model generated using the specified {@link IModelGenerator}  
 */
public class ModelGeneratorShortcutDuplicator implements IModelGenerator {
    /**
     * The wrapped generator supplies the root model's code, the base model name and the data store
     * names.
     */
    private IModelGenerator mModelGenerator;
    /**
     * A schema name that the topology generator turns into the logical schema name for the copy.
     */
    private String mSchemaName;

    public ModelGeneratorShortcutDuplicator(final String pSchemaName, final IModelGenerator pModelGenerator) {
        super();
        mSchemaName = pSchemaName;
        mModelGenerator = pModelGenerator;
    }

    /**
     * @see IModelGenerator#generateModel(InteractiveInterfaceAbstractTestCase.OdiInstanceHelper)
    */
    @Override
    public void generateModel(final InteractiveInterfaceAbstractTestCase.OdiInstanceHelper pFinderHelper) {
        // Flush to make sure the root model is in the database
        pFinderHelper.getOdiInstance().getTransactionalEntityManager().flush();
        // The root model is found by the wrapped generator's code, after the flush above.
        OdiModel rootModel = 
            ((IOdiModelFinder)pFinderHelper.getOdiInstance().getTransactionalEntityManager().getFinder(OdiModel.class)).findByCode(mModelGenerator.getModelCode());
        OdiLogicalSchema logicalSchema = 
            pFinderHelper.getLogicalSchemaFinder().findByName(pFinderHelper.getTopologyGenerator().getLogicalSchemaName(mSchemaName));
        OdiModel copyModel = new OdiModel(logicalSchema, this.getModelName(), this.getModelCode());
        // Only data stores of the root model's global sub-model are copied.
        for (OdiDataStore rootDataStore : rootModel.getGlobalSubModel().getDataStores()) {
            new OdiDataStore(copyModel, rootDataStore.getName(), rootDataStore);
        }
        
        // The copy is persisted but not flushed.
        pFinderHelper.getOdiInstance().getTransactionalEntityManager().persist(copyModel);
    }

    /**
     * @see IModelGenerator#getDataStoreName(int)
    */
    @Override
    public String getDataStoreName(int pDSNumber) {
        // Delegating keeps data store names identical to the root model's, which matches the
        // copies made under the root names.
        return mModelGenerator.getDataStoreName(pDSNumber);
    }

    /**
     * @see IModelGenerator#getModelName()
    */
    @Override
    public String getModelName() {
        // With ModelGeneratorFixedTablesAndCols for test code "t1" and base "src", the root is
        // MOD_t1_src, this name is MOD_t1_srcSC and the code is MOD_T1_SRCSC.
        return mModelGenerator.getModelName() + "SC";
    }

    /**
     * @see IModelGenerator#getModelCode()
    */
    @Override
    public String getModelCode() {
        return getModelName().toUpperCase();
    }

}
