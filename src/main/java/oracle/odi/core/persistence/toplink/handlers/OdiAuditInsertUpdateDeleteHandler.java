package oracle.odi.core.persistence.toplink.handlers;

import oracle.odi.core.audit.support.OdiAuditor;
import oracle.odi.core.persistence.toplink.support.SecurityHelper;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

/**
 * This class is used to manage insert/Update/Delete events culled from Toplink. Based on the type of the event, an odi audit event is
 * passed to the odi auditor. In case of Create/Update/Delete events, the action is audited right after the
 * database operation is performed.
 * 
 * Add this class as an event handler to any object that needs to support auditing facilities. 
 * 
 */

public class OdiAuditInsertUpdateDeleteHandler extends DescriptorEventAdapter 
{    

    /**
     * Both fields are created on first use and cached for the lifetime of this handler. The
     * security manager is taken from the first event's session and reused for every later event.
     */
    private OdiAuditor mOdiAuditor         = null;

    private oracle.odi.core.security.SecurityManager   mSecManager = null;
	
	public void postDelete(
		DescriptorEvent pDescriptorEvent)
	{
		this.auditDeleteEvent( pDescriptorEvent );
	}

	public void postUpdate(
		DescriptorEvent pDescriptorEvent)
	{
		this.auditUpdateEvent( pDescriptorEvent );
	}
	
	public void postInsert(
		DescriptorEvent pDescriptorEvent)
	{
		this.auditInsertEvent( pDescriptorEvent );
	}
	
	/**
	 * Audit a Create event
	 * 
	 * @param pDescriptorEvent Toplink descriptor event
	 */
	private void auditInsertEvent(
		DescriptorEvent pDescriptorEvent)
	{
		// When the ODI instance does not need auditing, the event is dropped without creating the
		// auditor.
		if (!this.getSecurityManager(pDescriptorEvent).InternalGetOdiInstance().getNeedAudit()) { return; }
		
		String eventType = "Created";
		
		// Called from the post-insert event, so the audit is recorded only after the database
		// write has run.
		this.getOdiAuditor().auditEvent(eventType, pDescriptorEvent, this.getSecurityManager(pDescriptorEvent));
		
	}	
	
	/**
	 * Audit an Update event
	 * 
	 * @param pDescriptorEvent Toplink descriptor event
	 */
	private void auditUpdateEvent(
		DescriptorEvent pDescriptorEvent)	
	{
		if (!this.getSecurityManager(pDescriptorEvent).InternalGetOdiInstance().getNeedAudit()) { return; }
		
		String eventType = "Updated";
		
		this.getOdiAuditor().auditEvent(eventType, pDescriptorEvent, this.getSecurityManager(pDescriptorEvent));	
		
	}
	
	/**
	 * Audit a Delete event
	 * 
	 * @param pDescriptorEvent Toplink descriptor event
	 */
	private void auditDeleteEvent(
		DescriptorEvent pDescriptorEvent)
	{
		if (!this.getSecurityManager(pDescriptorEvent).InternalGetOdiInstance().getNeedAudit()) { return; }
		
		String eventType = "Deleted";
		
		this.getOdiAuditor().auditEvent( eventType, pDescriptorEvent, this.getSecurityManager(pDescriptorEvent));		
	}
	
	/**
	 * Return an instance of the odi auditor, created on first use
	 * 
	 * @return odi auditor object
	 */
	synchronized private OdiAuditor getOdiAuditor()
	{
		// Synchronized, so concurrent events create at most one auditor.
		if ( null == this.mOdiAuditor )
		{
			this.mOdiAuditor = new OdiAuditor();
		}
		return this.mOdiAuditor;
	}

	/**
	 * Not synchronized; concurrent first calls may each look up the manager, and the last
	 * assignment wins.
	 */
	private oracle.odi.core.security.SecurityManager getSecurityManager(DescriptorEvent pDescriptorEvent)
	{
		if( null == this.mSecManager)
		{
			this.mSecManager = SecurityHelper.findSecurityManagerFromSession(pDescriptorEvent.getSession());
		}
		return this.mSecManager;
	}

}
