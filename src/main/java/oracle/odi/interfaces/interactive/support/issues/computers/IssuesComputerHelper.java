/*
 * Static helpers that turn missing references known to the action helper's missing-refs manager
 * into a critical issue for an interface sub-component. The three overloads key the lookup by a
 * numeric instance id, one global id, or a collection of global ids. The collection form calls the
 * single-id form for each id and merges the results. Each returns null rather than an empty
 * collection when the manager has no missing refs, the key is null or empty, or nothing is found,
 * so callers can treat a non-null result as something to report.
 */
package oracle.odi.interfaces.interactive.support.issues.computers;

import com.torrorix.sql.DbInt;
import com.torrorix.tools.core.SnpsArrayMapKey;
import com.torrorix.versioning.SnpsMissingRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.support.issues.impl.InterfaceIssue;

/**
 *
 * This class is a helper that should not be exposed
 *
 */
public class IssuesComputerHelper
{
    public static Collection<IInterfaceIssue> getIssues(IInterfaceSubComponent pSubComponent,
                                                        IInterfaceIssue.Origin pOrigin,
                                                        DbInt pIObjects,
                                                        Number pIInstance,
                                                        IActionHelper pActionHelper)
    {
        Collection<IInterfaceIssue> res = null;
        // Asking hasMissingRefs first avoids building a key and doing a lookup when the manager
        // holds nothing.
        if (pActionHelper.getMissingRefsManager().hasMissingRefs() && pIInstance != null)
        {
            SnpsMissingRef[] missingRefsForText =
                pActionHelper.getMissingRefsManager().getMissingRefsFor(pIObjects,
                                                                        new SnpsArrayMapKey(new DbInt(pIInstance.longValue())));
            if (missingRefsForText != null && missingRefsForText.length > 0)
            {
                res = new ArrayList<IInterfaceIssue>();
                // Only one issue is added no matter how many missing references match, and its
                // text is a literal rather than a bundle entry.
                res.add(new InterfaceIssue(pSubComponent, pOrigin, IInterfaceIssue.Severity.CRITICAL, "Missing References found"));
            }
        }
        return res;
    }

    public static Collection<IInterfaceIssue> getIssues(IInterfaceSubComponent pSubComponent,
                                                        IInterfaceIssue.Origin pOrigin,
                                                        DbInt pIObjects,
                                                        String pGlobalId,
                                                        IActionHelper pActionHelper)
    {
        Collection<IInterfaceIssue> res = null;
        // A null global id returns null and is never passed to the manager.
        if (pActionHelper.getMissingRefsManager().hasMissingRefs() && pGlobalId != null)
        {
            SnpsMissingRef[] missingRefsForText =
                pActionHelper.getMissingRefsManager().getMissingRefsFor(pIObjects,
                                                                        pGlobalId);
            if (missingRefsForText != null && missingRefsForText.length > 0)
            {
                res = new ArrayList<IInterfaceIssue>();
                res.add(new InterfaceIssue(pSubComponent, pOrigin, IInterfaceIssue.Severity.CRITICAL, "Missing References found"));
            }
        }
        return res;
    }
    
    public static Collection<IInterfaceIssue> getIssues(IInterfaceSubComponent pSubComponent,
                                                        IInterfaceIssue.Origin pOrigin,
                                                        DbInt pIObjects,
                                                        Collection<String> pGlobalIds,
                                                        IActionHelper pActionHelper)
    {
        Collection<IInterfaceIssue> res = null;
        // An empty collection is treated like null, and the result is null.
        if (pActionHelper.getMissingRefsManager().hasMissingRefs() && pGlobalIds != null && ! pGlobalIds.isEmpty())
        {
        	Iterator<String> it = pGlobalIds.iterator();
        	while(it.hasNext())
        	{
        		// Each id adds at most one issue; for example, three ids with missing refs on two
        		// of them give a list of two issues.
        		Collection<IInterfaceIssue> tempRes = IssuesComputerHelper.getIssues(pSubComponent, pOrigin, pIObjects, it.next(), pActionHelper) ;
        		if(tempRes != null && !tempRes.isEmpty())
        		{
        			if(res == null)
        			{
        				res = new ArrayList<IInterfaceIssue>();
        			}
        			res.addAll(tempRes);
        		}
        	}
        }
        // Stays null when none of the ids produced an issue, matching the other overloads.
        return res;
    }
    

}
