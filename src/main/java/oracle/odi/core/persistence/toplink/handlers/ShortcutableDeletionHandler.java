/*
 * Before a shortcut-capable repository object is deleted, builds SQL UPDATE strings that repoint
 * or clear shortcut columns, then runs them on the event's session. If the deleted object is
 * itself a shortcut, rows whose shortcut column holds its id are moved to the id of its reference
 * object. Then each object of the same class that the unit of work is also deleting, and that is a
 * shortcut to this object, gets its shortcut column set to NULL. Statements from both passes are
 * collected first and run in order afterwards.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.root.Root;
import oracle.odi.domain.shortcuts.IOdiShortcutable;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Shortcutable deletion event handler.
 * <p>
 * Updates the shortcut references to the deleted element.
 */
public class ShortcutableDeletionHandler extends DescriptorEventAdapter
{
    /**
     * Used only to report objects that reach this handler without implementing IOdiShortcutable.
     */
    private static Logger JAVA_LOGGER = Logger.getLogger(ShortcutableDeletionHandler.class.getName());
    
    /**
     * Redirect or clear the shortcut references before deletion.
     * 
     * @param pDescriptorevent event.
     */
    public void aboutToDelete(DescriptorEvent pDescriptorevent)
    {
  	
    	if (!(pDescriptorevent.getObject() instanceof IOdiShortcutable))
    	{
    		// Root subclasses get only a finest-level message; any other type gets a warning. In
    		// both cases nothing is updated.
    		if (Root.class.isAssignableFrom(pDescriptorevent.getObject().getClass( )))
    		{
    			JAVA_LOGGER.finest("The object type does not implement IOdiShortcutable: " + pDescriptorevent.getObject().getClass( ).getName( ));
    		}
    		else
    		{
    			JAVA_LOGGER.warning("The object type does not implement IOdiShortcutable: " + pDescriptorevent.getObject().getClass( ).getName( ));
    		}
    		return ;
    	}

    	IOdiShortcutable sc = (IOdiShortcutable) pDescriptorevent.getObject();
    	
	    	// Holds the SQL of both passes in build order; the first pass adds at most one
	    	// statement because its branches exclude each other.
	    	Vector<String> qList = new Vector<String>();
	    	// We handle references to shortcuts first
	    	if (sc.isShortcut())
	    	{
	    	    // Update all objects with this shortcut id to point reference object   
		    	if (sc instanceof OdiDataStore)
		    	{
		    		// Example: deleting shortcut datastore 42 whose reference is datastore 7
		    		// yields UPDATE SNP_TABLE SET I_SC_TABLE =7 WHERE I_SC_TABLE = 42, so rows
		    		// that pointed at the shortcut now point at its base object.
		    		OdiDataStore ds = (OdiDataStore) sc;
		    		Number deleteId = ds.getDataStoreId();
		    		Number referenceId = ds.getShortcutReferenceObject().getDataStoreId();
		    		qList.add("UPDATE SNP_TABLE"
				        + " SET I_SC_TABLE =" + referenceId + 
				        " WHERE I_SC_TABLE = " + deleteId);		    		
		    	}
		    	else if (sc instanceof OdiInterface)
		    	{
		    		OdiInterface inf = (OdiInterface) sc;
		    		Number deleteId = inf.getInterfaceId();
		    		Number referenceId = inf.getShortcutReferenceObject().getInterfaceId();
		    		qList.add("UPDATE SNP_POP"
					        + " SET I_SC_POP =" + referenceId + 
					        " WHERE I_SC_POP = " + deleteId);
		    	}
		    	else if (sc instanceof Mapping)
		    	{
		    		// Mapping and ReusableMapping both use SNP_MAPPING, but take their ids from
		    		// different getters: getInternalId here and getBigNumericId below.
		    		Mapping map = (Mapping) sc;
		    		Number deleteId = map.getInternalId();
		    		Number referenceId = map.getShortcutReferenceObject().getInternalId();
		    		qList.add("UPDATE SNP_MAPPING"
					        + " SET I_SC_MAPPING =" + referenceId +
					        " WHERE I_SC_MAPPING = " + deleteId);
		    	}
		    	else if (sc instanceof ReusableMapping)
		    	{
		    		ReusableMapping map = (ReusableMapping) sc;
		    		Number deleteId = map.getBigNumericId();
		    		Number referenceId = map.getShortcutReferenceObject().getBigNumericId();
		    		qList.add("UPDATE SNP_MAPPING"
					        + " SET I_SC_MAPPING =" + referenceId +
					        " WHERE I_SC_MAPPING = " + deleteId);
		    	}		    	
		    	else if (sc instanceof OdiUserProcedure)
		    	{
		    		OdiUserProcedure proc = (OdiUserProcedure) sc;
		    		Number deleteId = proc.getProcedureId();
		    		Number referenceId = proc.getShortcutReferenceObject().getProcedureId();
		    		qList.add("UPDATE SNP_TRT"
					        + " SET I_SC_TRT =" + referenceId + 
					        " WHERE I_SC_TRT = " + deleteId);
		    	}
		    	else if (sc instanceof OdiPackage)
		    	{
		    		OdiPackage pak = (OdiPackage) sc;
		    		Number deleteId = pak.getPackageId();
		    		Number referenceId = pak.getShortcutReferenceObject().getPackageId();
		    		qList.add("UPDATE SNP_PACKAGE"
					        + " SET I_SC_PACKAGE =" + referenceId +
					        " WHERE I_SC_PACKAGE = " + deleteId);
		    	}
	    	}
	    		    	
	    	// Other deleted shortcuts referencing this object get their reference set to null
			UnitOfWorkImpl sess = (UnitOfWorkImpl) pDescriptorevent.getSession();
			
			// Objects registered for deletion in this unit of work; only the map's values are
			// scanned.
			Map deletedObjects = sess.getDeletedObjects();
			
			for (Object obj : deletedObjects.values())
			{
				// Exact class equality rather than instanceof, so only shortcuts of the same
				// concrete class as the deleted object qualify, which also makes the cast to
				// IOdiShortcutable hold.
				if (obj.getClass().equals(sc.getClass())
				   && ((IOdiShortcutable) obj).isShortcut())
				{
			    	// Clear the reference of deleted shortcuts pointing to this object
			    	if (obj instanceof OdiDataStore)
			    	{
			    		OdiDataStore ds = (OdiDataStore) obj;
			    		// On a match, the other deleted shortcut's column is cleared by its own
			    		// key, e.g. WHERE I_TABLE = 15, so it no longer points at the object being
			    		// removed.
			    		if (ds.getShortcutReferenceObject().equals(sc))
			    		{
				    		qList.add("UPDATE SNP_TABLE"
					        + " SET I_SC_TABLE = NULL" + 
					        " WHERE I_TABLE = " + ds.getDataStoreId());		    	
	
			    		}
			    	}
			    	else if (obj instanceof OdiInterface)
			    	{		    		
			    		OdiInterface inf = (OdiInterface) obj;
			    		if (inf.getShortcutReferenceObject().equals(sc))
			    		{
			    			qList.add("UPDATE SNP_POP" 
						    	+ " SET I_SC_POP = NULL" + 
                                " WHERE I_POP = " + inf.getInterfaceId());
			    		}
			    	}
			    	else if (obj instanceof Mapping)
			    	{
			    		// Both mapping kinds clear by I_MAPPING using getInternalId.
			    		Mapping map = (Mapping) obj;
			    		if (map.getShortcutReferenceObject().equals(sc))
			    		{
	 			    		qList.add("UPDATE SNP_MAPPING" 
				    			+ " SET I_SC_MAPPING = NULL" +  
                                " WHERE I_MAPPING = " + map.getInternalId());
			    		}
			    	}
			    	else if (obj instanceof ReusableMapping)
			    	{
			    		ReusableMapping map = (ReusableMapping) obj;
			    		if (map.getShortcutReferenceObject().equals(sc))
			    		{
	 			    		qList.add("UPDATE SNP_MAPPING" 
				    			+ " SET I_SC_MAPPING = NULL" +  
                                " WHERE I_MAPPING = " + map.getInternalId());
			    		}
			    	}			    	
			    	else if (obj instanceof OdiUserProcedure)
			    	{
			    		OdiUserProcedure proc = (OdiUserProcedure) obj;
			    		if (proc.getShortcutReferenceObject().equals(sc))
			    		{
			    			qList.add("UPDATE SNP_TRT" 
		   	   			    	+ " SET I_SC_TRT = NULL" +  
			                    " WHERE I_TRT = " + proc.getProcedureId());
			    		}
			    	}
			    	else if (obj instanceof OdiPackage)
			    	{
			    		OdiPackage pak = (OdiPackage) obj;
			    		if (pak.getShortcutReferenceObject().equals(sc))
			    		{
			    			qList.add("UPDATE SNP_PACKAGE" 
		   	   			    	+ " SET I_SC_PACKAGE = NULL" +  
			                    " WHERE I_PACKAGE = " + pak.getPackageId());
			    		}
			    	}
				}
			}
			
			// Runs the statements in list order, so a first-pass redirect executes before any
			// second-pass clear.
			for(String qs : qList)
			{
    			DataModifyQuery query = new DataModifyQuery(qs);
    			// Directs each raw statement to the session named work-session, as the schedule
    			// and sub-model handlers do.
    			query.setSessionName("work-session");
    			try
    			{
    			    // Each statement runs separately; an exception is caught and printed, so the
    			    // remaining statements still run and aboutToDelete returns normally.
    			    pDescriptorevent.getSession().executeQuery(query);
    			}
    			catch(Exception e)
    			{
    				// Trouble executing query
    				System.out.println("Shortcutable deletion Exception + " + e.getMessage());
    			}
			}
    }
}
