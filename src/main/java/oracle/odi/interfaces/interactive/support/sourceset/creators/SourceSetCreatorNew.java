package oracle.odi.interfaces.interactive.support.sourceset.creators;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.interfaces.interactive.support.ISourceSetCreator;
import oracle.odi.interfaces.interactive.support.ISourceSetNameProvider;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;

/**
 * Source Dataset Creator class.
 * It creates a new SS with name computed via the NameProvider in the data set of the
 * first source rs, then it optionally looks for a compatible KM using the
 * technologies (source LS technology, staging area PS data server technology)
 *
 *  The created SS is returned to the caller.
 */
public class SourceSetCreatorNew
    implements ISourceSetCreator

{
    /**
     * When false, new source sets are created with no LKM.
     */
    private boolean mAutoChooseLKM;

    public SourceSetCreatorNew(boolean pAutoChooseLKM)
    {
        mAutoChooseLKM = pAutoChooseLKM;
    }


    /**
     * LKM auto-selection is on by default.
     */
    public SourceSetCreatorNew()
    {
        this(true);
    }

    /**
     * Return a new SS for the specified RS;
     * when auto choosing is enabled, sets the first compatible LKM
     *
     * @return the newly created source dataset
     * @param pSourceDataStores  the array of mapped source rs
     * @param pEntityManager  the entity manager (for persistence)
     * @param pSourceSetNameProvider the name provider, to generate a name for the source set
     */
    @Override
    public SourceSet createSourceSetFor(SourceDataStore[] pSourceDataStores,
                                           IOdiEntityManager pEntityManager,
                                           ISourceSetNameProvider pSourceSetNameProvider)
        throws InexistentMappingException

    {
        // The array must hold at least one datastore: the data set, interface and source
        // technology are all read from its first element, so an empty array fails here or just
        // below.
        String sourceSetName = pSourceSetNameProvider.giveNewName(pSourceDataStores);
        // Only the first datastore decides the data set, so all of them are expected to share it.
        SourceSet newSourceSet = new SourceSet(sourceSetName, pSourceDataStores[0].getDataSet());
        if (mAutoChooseLKM)
        {
            // The source technology is taken from the logical schema, whereas the target comes
            // from the staging area's physical data server; a null staging physical schema fails
            // here.
            OdiTechnology srcTech = pSourceDataStores[0].getLogicalSchema().getTechnology();
            OdiTechnology destTech =
                   InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(pSourceDataStores[0].getDataSet().getInterface()).getDataServer().
                   getTechnology();
            OdiProject proj = pSourceDataStores[0].getDataSet().getInterface().getFolder().getProject();
            OdiLKM chosenLKM =
                  (OdiLKM)InteractiveInterfaceHelperWithActions.chooseKM(proj.getCode(),pEntityManager,srcTech,
                                                                 destTech,
                                                                 OdiLKM.class,true);
            // If no compatible LKM exists the source set is returned without one and the caller
            // must handle the null LKM.
            if (chosenLKM != null)
            {
                newSourceSet.setLKM(chosenLKM);
            }
        }
        return newSourceSet;
    }


    /**
     * This creator keeps no state about existing source sets, so these notifications are ignored.
     */
    @Override
    public void sourceSetAdded(SourceSet pSourceSet)
    {
    }

    @Override
    public void sourceSetRemoved(SourceSet pSourceSet)
    {
    }

    @Override
    public void sourceSetRenamed(SourceSet pSourceSet, String pOldName, String pNewName)
    {
    }
}
