/*
 * Validates and tidies procedures and KMs as they are about to be inserted or updated. Each event
 * runs three steps in order: reject a name already used in the same scope, renumber the
 * procedure's positions, and, for a KM flagged as default, clear the default flag on other KMs
 * with the same technologies in the same scope. That last step uses direct SQL on SNP_TRT. The
 * name check and the duplicate lookup query the database through the event's session.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.finder.toplink.AbstractOdiProcedureFinderImpl;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

public class OdiProcedureInsertUpdateHandler extends DescriptorEventAdapter
{  
    public void aboutToInsert(DescriptorEvent pEvent)
    {        
        checkForDuplicatedName(pEvent, false);
        renumberPositions(pEvent);
        eliminateDuplicateDefaultKMs(pEvent);
    }
    
    public void aboutToUpdate(DescriptorEvent pEvent)
    {
        checkForDuplicatedName(pEvent, true);
        renumberPositions(pEvent);
        eliminateDuplicateDefaultKMs(pEvent);
    }

    /**
     * Counts persisted objects of the same class with the same name and scope and throws if any
     * exist; non-procedure objects are skipped.
     */
    private void checkForDuplicatedName(DescriptorEvent pEvent, boolean onUpdate)
    {
        Object obj = pEvent.getObject();
        
        if(!(obj instanceof OdiProcedure))
        {
            return ;
        }
        boolean isUserProcedure = false;
        OdiProcedure pToPersist = (OdiProcedure) obj;
        
        Expression exp = new ExpressionBuilder();
        // Name match is the base filter; user procedures add their folder and KMs their project,
        // so a procedure that is neither is compared by name alone.
        Expression finalExp = exp.get("name").equal(pToPersist.getName());
        
        //is user procedure ?
        if(obj instanceof OdiUserProcedure)
        {
            isUserProcedure = true;
            finalExp = finalExp.and(
                    exp.get("folder").equal(((OdiUserProcedure)pToPersist).getFolder()));
        }
        //is KM ?
        if(obj instanceof OdiKM)
        {
            finalExp = finalExp.and(
                    exp.get("project").equal(((OdiKM)pToPersist).getProject()));
        }
        
        // On update the object's own id is excluded, so saving a procedure under its unchanged
        // name does not count itself.
        if(onUpdate)
        {
            finalExp = finalExp.and(
                    exp.get("procedureId").notEqual(pToPersist.getProcedureId()));
        }
        
        // The count runs against the descriptor of the object's runtime class.
        ReportQuery query = new ReportQuery(obj.getClass(), finalExp);

        query.addCount();

        // A count query yields a one-element result whose COUNT entry holds the number; inserting
        // a KM named LOAD into a project that already has a KM named LOAD gives 1, and the save is
        // rejected.
        int count = ((Number) ((ReportQueryResult) ((Vector) pEvent.getSession()
                                                                   .executeQuery(query))
                               .get(0)).get("COUNT")).intValue();
        if (count > 0)
        {
            // Only the error message differs between user procedures and other procedures.
            if (isUserProcedure)
            {
                throw new RepositoryIntegrityViolationException(
                    Messages.ERR_REPOSITORY_INTEGRITY_VIOLATION_PROCEDURE_NAME);
            }
            else
            {
                throw new RepositoryIntegrityViolationException(
                    Messages.ERR_REPOSITORY_INTEGRITY_VIOLATION_KM_NAME);
            }
        }
    }
    
    
    private void renumberPositions(DescriptorEvent pEvent)
    {
        Object obj = pEvent.getObject();
        
        if(!(obj instanceof OdiProcedure))
        {
            return ;
        }
        
        OdiProcedure pToPersist = (OdiProcedure) obj;
        // Shortcuts are skipped, so their positions are not renumbered.
        if(pToPersist instanceof OdiUserProcedure && ((OdiUserProcedure)pToPersist).isShortcut())
        {
            return;
        }
        pToPersist.renumberPositions();
    }
    /**
     * Removes duplicate Default KMs from the SNP_TRT  table:
     * <ul>
     *  <li>If isMultiTechnologyIKM == true: duplicate KMs same source and same target technology</li>
     *  <li>If isMultiTechnologyIKM == false: duplicate KMs same target technology</li>
     * </ul>
     * Once found, their status are set to non-default.
     * <br><br>
     * 
     * @param pDescriptorEvent the event of the KM that is being persisted.
     */
    private void eliminateDuplicateDefaultKMs(DescriptorEvent pDescriptorEvent)
    {
        // Only KMs continue past the check below; other procedures return there.
        OdiProcedure procedure = (OdiProcedure) pDescriptorEvent.getObject();

        if(!(procedure instanceof OdiKM))
        {
            return;
        }
        
        OdiKM<?> pKM = (OdiKM<?>) procedure;
        
        // A KM that is not flagged default cannot clash with other defaults, so nothing further is
        // done.
        if(!pKM.isDefaultKM())
            return;
        
        String sourceTechnoInternalName = null;
        // The source technology counts only for multi-connection KMs; otherwise it stays null and
        // matches only KMs whose source also resolves to null.
        if(pKM.isMultiConnectionSupported() && pKM.getDefaultSourceTechnology() != null)
        {
            sourceTechnoInternalName = pKM.getDefaultSourceTechnology().getInternalName();
        }
        
        String targetTechnoInternalName = null;
        if(pKM.getDefaultTargetTechnology() != null)
        {
            targetTechnoInternalName = pKM.getDefaultTargetTechnology().getInternalName();
        }
        
        // The multi-technology flag and integration type are passed to the finder only for IKMs;
        // other KMs pass null for both.
        Boolean multiTechno = 
            pKM instanceof OdiIKM ? pKM.isMultiConnectionSupported() : null;
        String integrationType = 
            pKM instanceof OdiIKM ? pKM.getIntegrationType() : null;
        
        //1- find the default KMs of the same technologies
        IOdiEntityManager em = null;

        AbstractOdiProcedureFinderImpl<?> finder = null;
        try
        {
            // The entity manager comes from the session property ODI_ENTITY_MANAGER, and the
            // finder is looked up for the KM's concrete class.
            em = (IOdiEntityManager) pDescriptorEvent.getSession().getProperty("ODI_ENTITY_MANAGER");
            finder = (AbstractOdiProcedureFinderImpl<?>)em.getFinder(pKM.getClass());
        }
        catch(Exception e)
        {
            throw e;
        }
        
        Collection<?extends OdiKM<?>> kms;
        
        // Global KMs are compared with global KMs only, and project KMs with KMs of the same
        // project code.
        if(pKM.isGlobal())
        {
            kms = (Collection) finder.findByDefaultTechnologiesPairGlobalOnly(
                    sourceTechnoInternalName, 
                    targetTechnoInternalName, 
                    multiTechno, 
                    integrationType);
        }
        else
        {
            kms = (Collection) finder.findByDefaultTechnologiesPairProjectOnly(
                    pKM.getProject().getCode(),
                    sourceTechnoInternalName, 
                    targetTechnoInternalName, 
                    multiTechno,
                    integrationType);
        }
        
        Set<Number> ids = new HashSet<Number>();
        
        for (OdiKM km : kms)
        {
            // The KM being saved is skipped, so it keeps its own default flag.
            if(pKM.equals(km))
                continue;
            
            String srcTechnoName = km.isMultiConnectionSupported() && km.getDefaultSourceTechnology() != null 
                ? km.getDefaultSourceTechnology().getInternalName() : null;
            
            String tgtTechnoName = 
                km.getDefaultTargetTechnology() != null ? km.getDefaultTargetTechnology().getInternalName() : null;
            
            // Both technology names must match, with null matching only null. If this KM has
            // source null and target TECH_B, a candidate with source null and target TECH_B is
            // collected, but one with source TECH_A is not.
            if( ((srcTechnoName==null && sourceTechnoInternalName==null) || (srcTechnoName!=null && srcTechnoName.equals(sourceTechnoInternalName)))
                && ((tgtTechnoName==null && targetTechnoInternalName==null) || (tgtTechnoName!=null && tgtTechnoName.equals(targetTechnoInternalName))))
            {
                ids.add(km.getProcedureId());
            }
        }
        
        // With no duplicates no SQL is issued, so the IN list is never built from an empty set.
        if(ids.size() == 0)
            return;
        
        //2- reset the default flag of the duplicates in the DB
        DataModifyQuery query = new DataModifyQuery(
            "UPDATE SNP_TRT SET KM_DEFAULT='0' WHERE " + 
            ServiceUtils.getINListFromSerilizableList("I_TRT", ids));
             
         query.setSessionName("work-session");
         
         List<Number> args = new ArrayList<Number>();
         
         // The statement has no # arguments, so an empty argument list is passed; the flags are
         // reset in SNP_TRT directly through the work session, not through mapped objects.
         pDescriptorEvent.getSession().executeQuery(query, args);
    }
}
