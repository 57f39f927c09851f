/*
 * Turns repository changes into OPSS audit events. An entity marked IAuditableFirstClassObject is
 * logged once, under the first class category. Any other entity is logged under the second class
 * category when that is enabled, and is then also reported as an Updated event on the nearest
 * first class container found through its security containers. Both event builders take the
 * application details from the audit context of the ODI instance behind the SecurityManager, and
 * the login user from its current authentication. Errors raised while auditing an entity are
 * logged as warnings and are not thrown.
 */
package oracle.odi.core.audit.support;

import static oracle.odi.core.audit.OdiAuditContext.CHILD_OBJECT;
import static oracle.odi.core.audit.OdiAuditContext.COLON;
import static oracle.odi.core.audit.OdiAuditContext.FCOAUDITCATNAME;
import static oracle.odi.core.audit.OdiAuditContext.ODI_OPERATION_UPDATE;
import static oracle.odi.core.audit.OdiAuditContext.SCOAUDITCATNAME;

import java.util.Date;

import oracle.odi.core.logging.CoreLogger;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.mapping.component.Dataset;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.logging.OdiLevels;
import oracle.security.jps.service.audit.AuditContext;
import oracle.security.jps.service.audit.AuditEvent;
import oracle.security.jps.service.audit.Auditor;

import org.eclipse.persistence.descriptors.DescriptorEvent;

/**
* A utility class that calls Oracle Platform Security Service (OPSS) to log audit records 
*/
public class OdiAuditor{
	/** Logs an audit event for the repository entity carried by the descriptor event */
	
	public void auditEvent(String eventType, DescriptorEvent pDescriptorEvent, 
			oracle.odi.core.security.SecurityManager secManager){
		
		Object obj = pDescriptorEvent.getObject();
		// Objects that are not repository entities are skipped and nothing is logged.
		if(!(obj instanceof IRepositoryEntity))return;
		IRepositoryEntity originalEntity = (IRepositoryEntity) obj;
		
		// No extra message is passed. An Updated event on a first class object therefore gets the
		// generic "attributes on this object changed" detail.
		auditEvent(eventType , originalEntity , secManager , null);
	}
	
	/** Logs an audit event for the entity. For a first class object, pExtraAuditMessage
	 * is added to the message of an update event. A second class object is logged
	 * itself and as an update of its first class container, with a message
	 * starting with "Child Object".*/

	public void auditEvent(String eventType, IRepositoryEntity pEntity, oracle.odi.core.security.SecurityManager secManager ,
			String pExtraAuditMessage){
		// Any exception from the lookups or from the auditor below is caught at the end and logged
		// as a warning.
		try{
			
			if(pEntity instanceof IAuditableFirstClassObject)
			{
				//Only IOdiEntity (e.g., all odi entities/objects that could be displayed in Topology/Security 
				// Navigator/Designer Navigator)
				// We are not interested in child objects ( e.g., DataStore, Steps, Commands etc)
				if(!(pEntity instanceof IOdiEntity)){
					// A first class object that is not an IOdiEntity produces no event at all.
					return;
				}
				IOdiEntity entity = (IOdiEntity) pEntity;

				Auditor auditor= secManager.InternalGetOdiInstance().getAuditor();
							
				// When the instance has no auditor, nothing is logged for first class objects.
				if(auditor == null){
					return;
				}
				// The event is logged only when the auditor has this event type enabled for the
				// first class category.
				boolean enabled =auditor.isEnabled
						(FCOAUDITCATNAME, eventType, true, null);
				if(!enabled )
					return;
				AuditEvent ev = createFirstClassObjectManiAuditEvent(eventType, entity, pExtraAuditMessage, secManager);
				auditor.log(ev);
				// Returning here keeps a first class object from also being treated as the child
				// of a container.
				return;			
			}

			/*Handling of second class objects*/
			boolean enabled =secManager.InternalGetOdiInstance().getAuditor().isEnabled
					(SCOAUDITCATNAME, eventType, true, null);
			
			// ev is reused later for the container event.
			AuditEvent ev =null;
			/** A change of a child object is also logged as an update of its
			 * first class container.
			 */
			String extraMessage = null;
			// When child auditing is on, the child event's own message becomes the detail attached
			// to the container update. For example, "Step:Load:42:Created" becomes "Child
			// Object:Step:Load:42:Created".
			if(enabled){
				ev = createSecondClassObjectManiAuditEvent(eventType, pEntity,  secManager);
				extraMessage = CHILD_OBJECT + COLON + ev.getMessageText();
				secManager.InternalGetOdiInstance().getAuditor().log(ev);
			}
			/*Log the first class object - update event*/
			if(extraMessage == null){
				
				//Extended audit entry, to be displayed as child message of the first class object.
				String objectType = pEntity.getClass().getSimpleName();

				//If OdiProcedureLine ,  use "order" value as internal ID.
				int objectId = -1;
				// Procedure lines use their order as the id. Otherwise a numeric internal id is
				// narrowed to an int, and any other id leaves -1.
				if(pEntity instanceof OdiProcedureLine)
				{
					objectId = ((OdiProcedureLine)pEntity).getOrder();
				}
				else if(pEntity.getInternalId() instanceof Number)
				{
					objectId = ((Number)pEntity.getInternalId()).intValue();
				}
				String objectName = null;
				/*Retrieve the objects Name*/
				if(pEntity instanceof IOdiEntity){
					objectName = ((IOdiEntity)pEntity).getName();
				}

				// A missing or blank name falls back to the simple class name.
				if(objectName == null || objectName.trim().equals(""))
				{
					objectName = pEntity.getClass().getSimpleName();
				}	
				
				// When one of these types matches, its own getName result replaces both the
				// IOdiEntity name and the class-name fallback.
				if(pEntity instanceof Step){
					objectName = ((Step)pEntity).getName();
				}else if(pEntity instanceof OdiProcedureLine){
					objectName = ((OdiProcedureLine)pEntity).getName();
				}
				else if(pEntity instanceof ProcedureOption){
					objectName = ((ProcedureOption)pEntity).getName();
				}
				else if(pEntity instanceof DataSet){
					objectName = ((DataSet)pEntity).getName();
				}
				else if(pEntity instanceof TargetColumn){
					objectName = ((TargetColumn)pEntity).getName();
				}
				else if(pEntity instanceof SourceDataStore){
					objectName = ((SourceDataStore)pEntity).getName();
				}
				else if(pEntity instanceof Dataset){
					objectName = ((Dataset)pEntity).getName();
				}

				
				// Builds the same colon-separated text the child event would have had, so the
				// container update still carries the detail when child auditing is disabled. For
				// example, a deleted procedure line with order 3 named X gives "Child
				// Object:OdiProcedureLine:X:3:Deleted".
				StringBuilder messageBuild = new StringBuilder();
				messageBuild.append(CHILD_OBJECT).append(COLON) 
				.append(objectType).append(COLON)
				.append(objectName).append(COLON)
			    .append(objectId).append(COLON)
				.append(eventType);
				
				extraMessage = messageBuild.toString();
			}
			// Handle First class objects
			// Retrieve the first class container of the entity and
			// log the update under First class objects.
			enabled =
					secManager.InternalGetOdiInstance().getAuditor().isEnabled
					( FCOAUDITCATNAME, ODI_OPERATION_UPDATE, true, null);

			// The container update is logged only if Updated is enabled for the first class
			// category, whatever the child's own event type was.
			if(!enabled) 
				return;
			
			//A SourceDataStore is mapped to the interface of its data set.
			if(pEntity instanceof SourceDataStore){
				// A source datastore is attributed to the interface that owns its data set, not to
				// its security containers.
				SourceDataStore sds=(SourceDataStore)pEntity;
				
				DataSet dataset =sds.getDataSet();
				pEntity = dataset.getInterface();
			}			
			
			// Walks up the security containers until a first class object is reached. If the chain
			// ends in null, no container event is logged.
			while(!(pEntity instanceof IAuditableFirstClassObject) && pEntity != null)
			{
				pEntity = pEntity.getSecurityContainer();
			}
			if (pEntity != null)
			{
				// Logged as Updated whatever the child operation was, with the child detail
				// appended as the update detail.
				ev = createFirstClassObjectManiAuditEvent(ODI_OPERATION_UPDATE, pEntity, extraMessage,secManager);
				secManager.InternalGetOdiInstance().getAuditor().log(ev);
			}
			
		}catch(Exception e){
			// Only the exception message is recorded, and auditing continues no further for this
			// entity.
			CoreLogger.LOGGER.log(OdiLevels.WARNING,
					"odi.core...InsertUpdateDeleteHandler.auditEvent() hit error:"+e.getMessage());
		
		}
		
	}
	/**Create a new audit event for ODI  - second class object manipulating audit category */
	private AuditEvent createSecondClassObjectManiAuditEvent(String eventType, IRepositoryEntity entity,
			oracle.odi.core.security.SecurityManager secManager){
		
		// Second class events are always created with a success status.
		String eventCategory = SCOAUDITCATNAME;
		boolean eventStatus = true;

		String objectType = entity.getClass().getSimpleName();

		//If OdiProcedureLine ,  use "order" value as internal ID.
		int objectId = -1;
		// The id rule is the same as in auditEvent: procedure order first, then a numeric internal
		// id, else -1.
		if(entity instanceof OdiProcedureLine)
		{
			objectId = ((OdiProcedureLine)entity).getOrder();
		}
		else if(entity.getInternalId() instanceof Number)
		{
			objectId = ((Number)entity.getInternalId()).intValue();
		}


		String objectName = null;
		/*Retrieve the objects Name*/
		if(entity instanceof IOdiEntity){
			objectName = ((IOdiEntity)entity).getName();
		}
		
		// A blank or missing IOdiEntity name is replaced by the simple class name before the
		// type-specific overrides below.
		if(objectName == null || objectName.trim().equals(""))
		{
			objectName = entity.getClass().getSimpleName();
		}	
		
		
		// These overrides cover the same types as auditEvent except Dataset.
		if(entity instanceof Step){
			objectName = ((Step)entity).getName();
		}else if(entity instanceof OdiProcedureLine){
			objectName = ((OdiProcedureLine)entity).getName();
		}
		else if(entity instanceof ProcedureOption){
			objectName = ((ProcedureOption)entity).getName();
		}
		else if(entity instanceof DataSet){
			objectName = ((DataSet)entity).getName();
		}
		else if(entity instanceof TargetColumn){
			objectName = ((TargetColumn)entity).getName();
		}
		else if(entity instanceof SourceDataStore){
			objectName = ((SourceDataStore)entity).getName();
		}


		//set message
		String message = objectType+
		COLON +
		objectName+
		COLON+	
        objectId+COLON+
        eventType;

		// The event carries a fresh AuditContext, the second class category, a success status and
		// the message in the form type:name:id:operation.
		AuditContext ctx = new AuditContext();
		AuditEvent ev = new AuditEvent(ctx, eventType, eventCategory, eventStatus, message);

		// The initiator is the application user name from the instance audit context, the same
		// value stored as ApplicationUsername. The ODI login user comes separately, from the
		// current authentication.
		String initiator = secManager.InternalGetOdiInstance().getAuditContext().getApplication_UserName();
		String odiLoginuser = secManager.getCurrentAuthentication().getUserName();
		String applicationName = secManager.InternalGetOdiInstance().getAuditContext().getApplicationName();
		
		String applicationUsername = secManager.InternalGetOdiInstance().getAuditContext().getApplication_UserName();
		String applicationuserGUID = secManager.InternalGetOdiInstance().getAuditContext().getApplication_UserGUID();
		String applicationOperation = secManager.InternalGetOdiInstance().getAuditContext().getApplication_OperationName();
		
		ev.setInitiator(initiator);

		ev.setAttributeString("ObjectManipulating:ODILoginUser", odiLoginuser);
		// Time stamped when the event object is built, not when the change was persisted.
		ev.setAttributeDate("ObjectManipulating:Date", new Date());

		ev.setAttributeString("ObjectManipulating:ObjectType",objectType);
		// Stays -1 when the entity has neither a procedure order nor a numeric internal id.
		ev.setAttributeInt("ObjectManipulating:ObjectID",objectId); 
		ev.setAttributeString("ObjectManipulating:ObjectName", objectName);
		ev.setAttributeString("ObjectManipulating:OperationType",eventType);
		
		ev.setAttributeString("ObjectManipulating:ApplicationName", applicationName);
		ev.setAttributeString("ObjectManipulating:ApplicationUsername", applicationUsername);
		ev.setAttributeString("ObjectManipulating:ApplicationUserGUID", applicationuserGUID);
		ev.setAttributeString("ObjectManipulating:ApplicationOperation", applicationOperation);
		
		// The description repeats the event message.
		ev.setAttributeString("ObjectManipulating:Description",message);

		return ev;
	}
	/** Create new audit event for odi */
	private AuditEvent createFirstClassObjectManiAuditEvent(String eventType, IRepositoryEntity entity,
			String extraMessage, oracle.odi.core.security.SecurityManager secManager)
	{
		// First class events are logged under their own category with a success status.
		String eventCategory = FCOAUDITCATNAME;

		boolean eventStatus = true;

		String objectType = entity.getClass().getSimpleName();
	
		// Only a numeric internal id is used here, with no procedure-order case, and -1 otherwise.
		int objectId = -1;
		if(entity.getInternalId() instanceof Number)
		{
			objectId = ((Number)entity.getInternalId()).intValue();
		}
		
		String objectName = null;
		/*Retrieve the objects Name*/
		if(entity instanceof IOdiEntity){
			objectName = ((IOdiEntity)entity).getName();
		}
		
		if(objectName == null || objectName.trim().equals(""))
		{
			objectName = entity.getClass().getSimpleName();
		}	

		// set message
		String message = objectType + COLON + objectName + COLON + objectId + COLON + eventType;
		// OdiContextualSchemaMapping audit message requires special treatment
		if (entity instanceof OdiContextualSchemaMapping)
		{
			// For a contextual schema mapping the message also names its context code and logical
			// schema. For example: "OdiContextualSchemaMapping:M:7:Created; The context schema
			// mapping is for context:C and on logical schema:LS".
			OdiContextualSchemaMapping mapping = (OdiContextualSchemaMapping) entity;
			StringBuilder messageBuild = new StringBuilder();
			messageBuild.append(message).append("; The context schema mapping is for context:");
			messageBuild.append(mapping.getContext().getCode());
			messageBuild.append(" and on logical schema:");
			messageBuild.append(mapping.getLogicalSchema().getName());
			message = messageBuild.toString();
		}
		// Only Updated events get an update-detail suffix. Created and Deleted events keep the
		// base message.
		if (eventType.equals(ODI_OPERATION_UPDATE))
		{
			StringBuilder messageBuild = new StringBuilder();
			messageBuild.append(message);
			if (extraMessage != null)
			{
				// When the update comes from a child change, extraMessage holds that child's
				// "Child Object:..." text.
				messageBuild.append("; update detail->").append(extraMessage);
			}
			else
			{
				// A direct update with no child detail gets this generic note.
				messageBuild.append("; update detail->").append(" attributes on this object changed.");
			}
			message = messageBuild.toString();
		}


		AuditContext ctx = new AuditContext();

		// Event type, category, status and the final message go into the event. The attributes
		// below repeat the parts of that message as separate fields.
		AuditEvent ev = new AuditEvent(ctx, eventType, eventCategory, eventStatus, message);

		// These six lookups follow the same rules as in the child builder, including the initiator
		// being the application user name.
		String initiator = secManager.InternalGetOdiInstance().getAuditContext().getApplication_UserName();
		String odiLoginuser = secManager.getCurrentAuthentication().getUserName();
		String applicationName = secManager.InternalGetOdiInstance().getAuditContext().getApplicationName();
		
		String applicationUsername = secManager.InternalGetOdiInstance().getAuditContext().getApplication_UserName();
		String applicationuserGUID = secManager.InternalGetOdiInstance().getAuditContext().getApplication_UserGUID();
		String applicationOperation = secManager.InternalGetOdiInstance().getAuditContext().getApplication_OperationName();

		ev.setInitiator(initiator);

		ev.setAttributeString("ObjectManipulating:ODILoginUser", odiLoginuser);
		ev.setAttributeDate("ObjectManipulating:Date", new Date());

		ev.setAttributeString("ObjectManipulating:ObjectType",objectType);
		ev.setAttributeInt("ObjectManipulating:ObjectID", objectId ); 
		ev.setAttributeString("ObjectManipulating:ObjectName", objectName);
		ev.setAttributeString("ObjectManipulating:OperationType",eventType);
		
		ev.setAttributeString("ObjectManipulating:ApplicationName", applicationName);
		ev.setAttributeString("ObjectManipulating:ApplicationUsername", applicationUsername);
		ev.setAttributeString("ObjectManipulating:ApplicationUserGUID", applicationuserGUID);
		ev.setAttributeString("ObjectManipulating:ApplicationOperation", applicationOperation);
		
		ev.setAttributeString("ObjectManipulating:Description",message);
		// The caller decides whether to log the returned event.
		return ev;
	}
	
	
}
