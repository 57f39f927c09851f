package oracle.odi.core.service.vcs.svn.operations;

import com.torrorix.dwg.DwgImportReport;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ImportEventManager;

import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.vcs.generic.OdiObjectInfo;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.operations.OdiVcsPopulateOdiRepository;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnOperationException;
import oracle.odi.internal.util.OdiLogger;

/**
 * Thin SVN adapter over the generic repository populator that converts every OdiVcsException into
 * an OdiSvnOperationException and supplies the stored repository info to the artifact queries.
 */
public class OdiSvnPopulateOdiRepository extends OdiVcsPopulateOdiRepository
{
    OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");

    private OdiSvnRepositoryInfo svnRepoInfo;

    /**
     * The same repository info is passed to the base class and also kept here for the artifact
     * query methods.
     */
    public OdiSvnPopulateOdiRepository(OdiInstance odiInstance, OdiSvnRepositoryInfo svnRepositoryInfo)
    {
        super(odiInstance, svnRepositoryInfo);
        this.svnRepoInfo = svnRepositoryInfo;
    }

    /**
     * Populates the ODI Repository with the objects of the given path (tag).
     * VCS errors are rethrown as SVN operation exceptions.
     *
     * @param tagPath Path in the vcs from which the objects to be imported.
     * @return Imported Report for the objects
     *
     * @throws OdiSvnOperationException
     */
    @Override
    public DwgImportReport populateOdiRepository( String tagPath,
            ImportEventManager pImportEventManager,
            ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback)
    throws OdiSvnOperationException
    {
        try
        {
            // Only OdiVcsException is converted; any other exception from the base class passes
            // through unchanged.
            return super.populateOdiRepository(tagPath, pImportEventManager, pICheckImportRepCoherenceCallback);
        }
        catch(OdiVcsException ve)
        {
            throw new OdiSvnOperationException(ve);
        }
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.service.vcs.operations.OdiVcsPopulateOdiRepository#populateRestoredOdiRepository(java.lang.String, com.torrorix.dwg.ImportEventManager, com.torrorix.dwg.ICheckImportRepCoherenceCallback, boolean)
     */
    @Override
    public DwgImportReport populateRestoredOdiRepository(String tagPath,
            ImportEventManager pImportEventManager,
            ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback, 
            boolean deleteWorkRepObjects) throws OdiSvnOperationException 
    {
        try
        {
            return super.populateRestoredOdiRepository(tagPath, pImportEventManager, pICheckImportRepCoherenceCallback, deleteWorkRepObjects);
        }
        catch(OdiVcsException ve)
        {
            throw new OdiSvnOperationException(ve);
        }
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.service.vcs.operations.OdiVcsPopulateOdiRepository#populateOdiRepositoryWithSelectedObjects(java.lang.String, com.torrorix.dwg.ImportEventManager, com.torrorix.dwg.ICheckImportRepCoherenceCallback, boolean, java.util.List)
     */
    @Override
    public DwgImportReport populateOdiRepositoryWithSelectedObjects(
            String tagSelected, ImportEventManager pImportEventManager,
            ICheckImportRepCoherenceCallback pICheckImportRepCoherenceCallback,
            boolean deleteWorkRepObjects,
            List<OdiObjectInfo> selectedObjectsInfo) throws OdiSvnOperationException 
    {
        try
        {
            return super.populateOdiRepositoryWithSelectedObjects(tagSelected, pImportEventManager, pICheckImportRepCoherenceCallback, deleteWorkRepObjects, selectedObjectsInfo);
        }
        catch(OdiVcsException ve)
        {
            throw new OdiSvnOperationException(ve);
        }
    }

    /**
     * Queries the Svn Repository for the object infos of all the artifacts.
     *
     * @return OdiObjectsInfoList
     *
     * @throws OdiSvnOperationException
     */
    public List<OdiObjectInfo> getAllArtifactsObjectInfoFromVcsRepository()
    throws OdiSvnOperationException
    {
        try
        {
            return super.getAllArtifactsObjectInfoFromVcsRepository(svnRepoInfo);
        }
        catch(OdiVcsException ve)
        {
            throw new OdiSvnOperationException(ve);
        }
    }

    /**
     * This is same as the getAllArtifactsObjectInfoFromVcsRepository, but for the given tag.
     * @param callerTagName name of the tag
     * @return OdiObjectsInfoList
     *
     * @throws OdiSvnOperationException
     */
    public List<OdiObjectInfo> getAllArtifactsObjectInfoFromVcsRepositoryTag(String callerTagName)
    throws OdiSvnOperationException
    {
        try
        {
            return super.getAllArtifactsObjectInfoFromVcsRepositoryTag(svnRepoInfo, callerTagName);
        }
        catch(OdiVcsException ve)
        {
            throw new OdiSvnOperationException(ve);
        }
    }

}
