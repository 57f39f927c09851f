package oracle.odi.core.persistence.toplink.handlers;

import java.util.Vector;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.MappingCompatibilityHelper;
import oracle.odi.domain.root.RootMessageHandle;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

/**
 * This class handles MapRootContainer events. 
 * <ul>
 * <li>After a mapping is built, merged or when persisting a mapping, inject the odi entity manager to the mapping object</li>
 * <li>Check whether there is already a mapping with the <B>same name</B> in the same <b>folder</b> when one of the following events occur
 * and throw a {@link RepositoryIntegrityViolationException} exception in that case.
 * <ul>
 * <li>Before inserting a mapping</li>
 * <li>Before updating a mapping</li>
 * </ul>
 * </li>
 * </ul>
 * 
 */
public class MappingDescriptorEventHandler extends DescriptorEventAdapter
{
    /**
     * Flag to indicate if the reference update action is disabled for the current thread.
     */
    public final static ThreadLocal<Boolean> disableThreadLocal = new ThreadLocal<Boolean>()
    {
        // Each thread starts with reference updates enabled.
        protected Boolean initialValue()
        {
            return new Boolean(false);
        }
    };

    /**
     * The setting is per thread, so it only affects writes made on the calling thread until it is
     * reset.
     */
    public static void setDisableAction(Boolean val)
    {
       disableThreadLocal.set(val);
    }

    public static Boolean getDisableAction()
    {
       return disableThreadLocal.get();
    }
    
	public void postBuild(DescriptorEvent pDescriptorEvent)
	{
		setMappingEntityManager(pDescriptorEvent);
	}

	public void prePersist(DescriptorEvent pDescriptorEvent)
	{
        // Set the Entity manager to the mapping to persist
        setMappingEntityManager(pDescriptorEvent);
	}
	
	public void postMerge(DescriptorEvent pDescriptorEvent)
	{
        // Set the Entity manager to the merged mapping
        setMappingEntityManager(pDescriptorEvent);
	}
    
	/**
	 * The name check runs before the reference update, so a duplicate name throws before any
	 * reference info is touched.
	 */
	public void aboutToUpdate(DescriptorEvent pDescriptorEvent)
	{
        // true excludes the mapping's own row from the count; otherwise every update would match
        // itself and be rejected.
        checkForDuplicatedName(pDescriptorEvent, true);
        updateReferenceInfo(pDescriptorEvent);
	}
	
	public void aboutToInsert(DescriptorEvent pDescriptorEvent)
	{
        // On insert the row is not stored yet, so it cannot match itself and needs no exclusion.
        checkForDuplicatedName(pDescriptorEvent, false);
        updateReferenceInfo(pDescriptorEvent);
	}

	public void preWrite(DescriptorEvent pDescriptorEvent)
	{
	}
    
    /**
     * Mappings using an extended entity manager keep their own, and only the session's
     * ODI_ENTITY_MANAGER property is injected otherwise. If that property is absent, the mapping
     * is left unchanged.
     */
    private void setMappingEntityManager(DescriptorEvent pDescriptorEvent)
    {
        MapRootContainer mapping = (MapRootContainer) pDescriptorEvent.getObject();
        if (mapping.useExtendedEntityManager())
        {
            return;
        }
        AbstractSession session = pDescriptorEvent.getSession();
        IOdiEntityManager em = (IOdiEntityManager)session.getProperty("ODI_ENTITY_MANAGER");
        if (em != null && mapping != null && em != null)
        {
            mapping.setEntityManager(em);
        }
    }

    /**
     * Failures are printed and swallowed, so a reference update error never stops the write.
     */
    private void updateReferenceInfo(DescriptorEvent pDescriptorEvent)
    {
        if (getDisableAction()) return;
        
        MapRootContainer mapping = (MapRootContainer) pDescriptorEvent.getObject();
        
        // skip 11g compatible mappings that cannot be edited
        if ("11".equals(mapping.getMetadataVersion()) 
            && (!CompatibleMappingEditionHandler.getDisableCompatibleModificationChecking())
            && !MappingCompatibilityHelper.isCompatibleMappingEditable(mapping))
        {
            return;
        }

        try
        {
            mapping.updateReferencesInfo();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Removes UORefs entries for Uor referenced and that are no longer used in the mapping.
     */
    private void removeUnusedReferences(DescriptorEvent pDescriptorEvent)
    {
        if (getDisableAction()) return;
        
        MapRootContainer mapping = (MapRootContainer) pDescriptorEvent.getObject();
        
        // skip 11g mappings
        if ("11".equals(mapping.getMetadataVersion())) return;
        
        try
        {
            mapping.removeUnusedReferences();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Make sure the name and folder of the object is unique in the Repository.
     * If there is an existing object in the Repository, throw a
     * RepositoryIntegrityViolationException 
     *
     * @param pEvent Parameter to check against
     * @param pOnUpdate whether the object itself has to be excluded from the check
     * 
     * @throws RepositoryIntegrityViolationException
     */
    private void checkForDuplicatedName(
            DescriptorEvent pEvent,
            boolean pOnUpdate)
    {
        Object obj = pEvent.getObject();

        if (!(obj instanceof MapRootContainer))
        {
            return;
        }

        MapRootContainer pToPersist = (MapRootContainer)obj;

        // Create a search expression to find if another object of the same type as pToPersist has the same name
        Expression exp = new ExpressionBuilder();
        Expression finalExp = exp.get("mName").equal(pToPersist.getName());
        
        // Additionally ensure mapping and folder are same, or both have no folder.
        if (pToPersist.getFolder() == null)
        {
            // The query matches on a null folder, because an equality test against null would
            // match no rows.
            finalExp = finalExp.and(exp.get("mParentFolder").isNull());
        }
        else
        {
            finalExp = finalExp.and(exp.get("mParentFolder").equal(pToPersist.getFolder()));
        }

        // On update.
        if (pOnUpdate)
        {            
            // Exclude the object being updated from the check.
            Expression uniqueExp = exp.get("mInternalId").notEqual(pToPersist.getInternalId());
            finalExp = finalExp.and(uniqueExp);
        }
  
        // The count uses the runtime class, so only mappings of the same concrete type are
        // compared.
        ReportQuery query = new ReportQuery(obj.getClass(), finalExp);
        query.addCount();
        // A count query returns one row, so the COUNT value is read from element 0.
        int count = 
            ((Number) ((ReportQueryResult) ((Vector)pEvent.getSession().executeQuery(query)).get(
                0)).get("COUNT")).intValue();

        // If an object already exists in the Repository with the name that we tried to use for pToPersist,
        // throw an exception.
        if (count > 0)
        {
            // The error message differs for reusable mappings and regular mappings.
            if (pToPersist.isReusableMapping())
            {
                throw new RepositoryIntegrityViolationException(
                    new RootMessageHandle("repositoryIntegrity.reusableMappingName"));
            }
            else
            {
                throw new RepositoryIntegrityViolationException(
                    new RootMessageHandle("repositoryIntegrity.mappingName"));
            }
         }
    }
}
