package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.versioning.DwgMissingRefsRetriever;
import com.torrorix.versioning.SnpsMissingRefDeleter;

import java.util.Collection;
import java.util.logging.Logger;

import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.repository.UncategorizedRepositoryAccessException;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.root.Root;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.springframework.util.Assert;

/**
 * Performs deletion of SnpsMissingRef objects in the Work Repository prior to
 * the deletion of the associated core object models
 */
public class MissingRefDeletionHandler extends DwgObjectAccessorTopLinkEventAdapter
{
	private static Logger JAVA_LOGGER = Logger.getLogger(MissingRefDeletionHandler.class.getName());
    
	/**
	 * Hooks into the about-to-delete event, so missing references are removed before the core
	 * object's own delete.
	 */
	public MissingRefDeletionHandler()
	{		
		super();
        setEnableAboutToDelete(true);		
	}

	/**
	 * Performs deletion of SnpsMissingRef objects in the Work Repository prior to
     * the deletion of the associated core object models
	 */
	@Override
	protected void doAboutToDelete(DescriptorEvent pEvent, DwgSecurityManager pSecuToken, DwgConnectConnection pMConn,
			DwgConnectConnection pWConn)
	{        

        // when having null pWConn, no missingrefs can exist in the repository
        if (pWConn == null)
        {
            return;
        }
		
        // No need to do that on the runtime connection as no missing refs exists in the runtime rep
		final WorkRepository.WorkType workType = (WorkRepository.WorkType)pEvent.getSession().getProperty("WORK_REPOSITORY_TYPE");
		// Runtime repositories hold no missing references, so the lookup is skipped there.
		if ( workType == WorkRepository.WorkType.RUNTIME )
		{
			return;
		}
		
		Assert.state(pEvent.getObject() instanceof IRepositoryEntity,
            "descriptorEvent is required to be called against an instance of ["
                + IRepositoryEntity.class + "]");
        IRepositoryEntity entity = (IRepositoryEntity)pEvent.getObject();
		
		// get the dwg object bridge for the associated entity
		IDwgObjectBridge bridge = null;
	    // An entity type with no bridge cannot have its missing references looked up. For Root
	    // types this is expected and logged at finest level; for any other type a warning is
	    // logged. In both cases the delete goes on.
	    try
        {
	        bridge = this.getDwgObjectBridge(pEvent.getObject().getClass());
	        
        }
        catch (IllegalArgumentException ex)
        {
            // root does not have a dwg object bridge defined => so do nothing except log it
            if (Root.class.isAssignableFrom(pEvent.getObject().getClass()))
            {
                JAVA_LOGGER.finest("Cannot find Dwg object bridge for object of type: "
                    + pEvent.getObject().getClass().getName());
                return;
            }
            else
            {
                JAVA_LOGGER.warning("Cannot find Dwg object bridge for object of type: "
                    + pEvent.getObject().getClass().getName());
                return;
            }
        }
        
		// Any failure here becomes an unchecked repository exception, which aborts the delete.
		try
		{        
	        Collection snpsMisingRefs = DwgMissingRefsRetriever.retrieveMissingRefsForObject(
				bridge.getDwgObject(entity.getInternalId(), pMConn, pWConn, pSecuToken), true);
			
			// no transaction control done in this method
			SnpsMissingRefDeleter.deleteSnpsMissingRefFromRepository(snpsMisingRefs, pWConn, pMConn, pSecuToken);
		}
		catch(Exception e)
		{
			throw new UncategorizedRepositoryAccessException(e);
		}
	}
}
