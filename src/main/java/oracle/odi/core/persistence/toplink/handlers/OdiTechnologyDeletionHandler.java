/*
 * Prepares a technology for deletion through the master session. It first refuses to delete a
 * technology that has the master repository's own connection, a repository-type connection with id
 * 0. It then removes the technology's action groups along with their actions and action lines.
 * Children are deleted before parents: lines, then actions, then groups.
 */
package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.res.SnpResObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.queries.DataReadQuery;
import org.eclipse.persistence.queries.SQLCall;
import org.eclipse.persistence.sessions.DatabaseRecord;

public class OdiTechnologyDeletionHandler extends DescriptorEventAdapter
{

    public void preDelete(DescriptorEvent pDescriptorevent)
    {
        OdiTechnology techno = (OdiTechnology)pDescriptorevent.getObject();
        
        //make sure technology is not associated to the master repository
        String repositoryServerSql = "SELECT I_CONNECT FROM SNP_CONNECT WHERE I_TECHNO=#I_TECHNO AND CONNECT_TYPE='R' AND I_CONNECT=0";
        // I_TECHNO is bound by position from args; each parameterised query below follows the same
        // pattern.
        DataReadQuery myQuery = new DataReadQuery(new SQLCall(repositoryServerSql));
        myQuery.setSessionName("master-session");
        myQuery.addArgument("I_TECHNO");
        List args = new ArrayList();
        args.add(techno.getTechnologyId());
        Collection<DatabaseRecord> masterRepositoryConnect = (Collection)pDescriptorevent.getSession().executeQuery(myQuery, args);
        
        // Only a result of exactly one row blocks the delete; no rows or a null result lets it
        // proceed.
        if (masterRepositoryConnect != null && masterRepositoryConnect.size() == 1)
        {
            throw new RepositoryIntegrityViolationException(Messages.ERROR_OBJECT_CANNOT_BE_REMOVED_REFERENCED, 
                SnpResObject.getString("displayablename.SnpTechno"), techno.getName(), 
                SnpResObject.getString("DwgSmartImportReportDetails.MasterRepository"));      
        }
        
        //delete action group and action on technology
        String grpActionSql = "SELECT I_GRP_ACTION FROM SNP_GRP_ACTION WHERE I_TECHNO=#I_TECHNO";
        myQuery = new DataReadQuery(new SQLCall(grpActionSql));
        myQuery.setSessionName("master-session");
        myQuery.addArgument("I_TECHNO");
        args = new ArrayList();
        args.add(techno.getTechnologyId());
        Collection<DatabaseRecord> actionGroups = (Collection)pDescriptorevent.getSession().executeQuery(myQuery, args);
        // With no action groups nothing is deleted, and the method ends after the master
        // repository check.
        if (actionGroups != null && !actionGroups.isEmpty())
        {
            Set<Number> actionGroupIds = new HashSet<Number>();
            for (DatabaseRecord rec:actionGroups)
            {
                // Ids come back as BigDecimal and are stored as long values, which are then passed
                // to the IN-list helper.
                actionGroupIds.add(((BigDecimal)rec.getValues().get(0)).longValue());
            }
            //first get and delete defined actions
            String actionSql = "SELECT I_ACTION FROM SNP_ACTION WHERE " + ServiceUtils.getINListFromSerilizableList("I_GRP_ACTION", actionGroupIds);
            // Actions are selected by group id through an inline IN list, so this query binds no
            // arguments.
            myQuery = new DataReadQuery(new SQLCall(actionSql));
            myQuery.setSessionName("master-session");
            Collection<DatabaseRecord> actions = (Collection)pDescriptorevent.getSession().executeQuery(myQuery);
            if (actions != null && !actions.isEmpty())
            {
                Set<Number> actionIds = new HashSet<Number>();
                for (DatabaseRecord rec:actions)
                {
                    actionIds.add(((BigDecimal)rec.getValues().get(0)).longValue());
                }
                // Action lines go first because they are keyed by action id; the actions are then
                // deleted by their group ids, and the groups go last.
                DataModifyQuery deleteQuery = new DataModifyQuery("DELETE FROM SNP_LINE_ACTION WHERE " + ServiceUtils.getINListFromSerilizableList("I_ACTION", actionIds));
                deleteQuery.setSessionName("master-session");
                pDescriptorevent.getSession().executeQuery(deleteQuery);
                deleteQuery = new DataModifyQuery("DELETE FROM SNP_ACTION WHERE " + ServiceUtils.getINListFromSerilizableList("I_GRP_ACTION", actionGroupIds));
                deleteQuery.setSessionName("master-session");
                pDescriptorevent.getSession().executeQuery(deleteQuery);
            }
            // The groups are deleted whenever any were found, even when none of them held actions.
            DataModifyQuery deleteQuery = new DataModifyQuery("DELETE FROM SNP_GRP_ACTION WHERE I_TECHNO=#I_TECHNO");
            deleteQuery.setSessionName("master-session");
            deleteQuery.addArgument("I_TECHNO");
            args = new ArrayList();
            args.add(techno.getTechnologyId());
            pDescriptorevent.getSession().executeQuery(deleteQuery, args);
        }
    }
}
