package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.tools.core.SnpsStringTools;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.audit.support.OdiAuditor;
import oracle.odi.core.persistence.OdiChangeNotificationManager;
import oracle.odi.core.persistence.toplink.support.DatabasePlatformHelper;
import oracle.odi.core.persistence.toplink.support.FieldHelper;
import oracle.odi.core.persistence.toplink.support.SecurityHelper;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.core.security.InvalidAuthenticationAPIUsageException;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.PermissionType;
import oracle.odi.core.security.SecurityManager;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.ogg.domain.OggFolder;
import oracle.ogg.domain.OggMapping;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.internal.sessions.AbstractRecord;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.queries.DataReadQuery;
import org.eclipse.persistence.queries.SQLCall;
import org.eclipse.persistence.sessions.DatabaseRecord;

/**
* Handler responsible for processing Insert, Update, and Delete operations.
* <p>
* <ul>
* <li>Checks Write security for ODI entities and throws an Exception if the permission check fails.
* <li>Sets the "lastUser" field for ODI entities when they are inserted or updated.
* <li>Marks the "hasIndChange" / "IND_CHANGE" field for entities when they are inserted or updated, and propagates
* the change to their parents.
* <li>Sets the "firstUser" field for ODI entities when they are inserted.
* <li>Deletes "SNP_OBJ_STATE" records for Work objects when they are deleted since they are not part of the underlying
* TopLink Object relationship structure.
* <li>Marks the version information of objects which are under version control for delete when they are deleted.
* <li>Logs the event using the OdiAuditor (see oracle.odi.core.audit.support.OdiAuditor).
* </ul>
*/
public class InsertUpdateDeleteHandler extends DescriptorEventAdapter {
  private static final String FIRST_DATE_PROPERTY = "firstDate";
  private static final String FIRST_USER_PROPERTY = "firstUser";
  private static final String LAST_DATE_PROPERTY = "lastDate";
  private static final String LAST_USER_PROPERTY = "lastUser";
  private static final String PARENT_FOR_ROOT_FOLDERS = "project";
  private static final String PARENT_FOR_SUB_MODELS = "model";
  public static final String PARENT_CLASS_HOLDING_THE_PARENT_FIELD = "parentClass";
  public static final String PARENT_FIELD_NAME = "parentName";
  private SecurityManager mSecManager = null;
  private OdiAuditor mOdiAuditor = null;
  public static final String ENTITY_HAS_IND_CHANGE_FIELD = "hasIndChange";


  /**
   * Utility class for containing date used for Work Objects.
   */
  private class DateContainer {
    private Date mFirstDate;
    private Date mLastDate;

    /**
     * Constructs a date container.
    * @param pFirstDate first date of the container; can be null.
    * @param pLastDate last date of the container; can be null.
     */
    public DateContainer(Timestamp pFirstDate, Timestamp pLastDate) {
      // Timestamps are copied into plain dates; null inputs stay null.
      mFirstDate = (pFirstDate != null) ? new Date(pFirstDate.getTime()) : null;
      mLastDate = (pLastDate != null) ? new Date(pLastDate.getTime()) : null;
    }

    /**
     * Retrieves the first date.
     * @return the first date.
     */
    public Date getFirstDate() {
      return mFirstDate;
    }

    /**
     * Retrieves the last date
     * @return the last date.
     */
    public Date getLastDate() {
      return mLastDate;
    }
  }

  private enum IND_CHANGE_VALUES {
    I, U
  }


  ///////////////////
  // TOPLINK EVENTS
  ///////////////////

  /**
   * Thread-local flag which disables the propagation of IND_CHANGE updates to parent entities.
   */
  public static final ThreadLocal<Boolean> disableParentIndUpdateThreadLocal = new ThreadLocal<Boolean>() {
      /**
       * This method is called in during any get operation if nothing has been set
       */
      @Override
      protected Boolean initialValue() {
          // Propagation to parents is enabled by default on each thread until set otherwise.
          return new Boolean(false);
      }
  };
  
  /**
   * Utility method to set the flag disabling the parent IndChange update for the current thread.
   * @param val if true, parent IndChange update on the event is disabled, otherwise enabled.
   */
  public static void setDisableParentIndUpdate(Boolean val) { disableParentIndUpdateThreadLocal.set(val);
  }
  /**
   * Utility method to get the flag disabling the parent IndChange update for the current thread.
   * @return the flag disabling the parent IndChange update
   */
  public static Boolean getDisableParentIndUpdate() { return disableParentIndUpdateThreadLocal.get();
  }
  
  /**
   * Check that caller has write permission to object. Throws a runtime exception if permission is denied.
   * @param pDescriptorEvent topLink descriptor event.
   */
  private void checkWritePermission(DescriptorEvent pDescriptorEvent) throws PermissionDeniedException, InvalidAuthenticationAPIUsageException {
    Object obj = pDescriptorEvent.getObject();

    // verify this is one of our objects.
    if (!(obj instanceof IOdiEntity)) return;

    IOdiEntity entity = (IOdiEntity) obj;
    SecurityManager securityManager = getSecurityManager(pDescriptorEvent);
    // Throws when write permission is denied, which aborts the surrounding operation before the
    // row is written.
    securityManager.checkPermission(entity, PermissionType.WRITE);
  }

  /**
   * Event triggered while deleting an object from DB.
   * <ul>
   * <li>Checks that the caller has write permission on the object.
   * <li>If Object is a workObject the change is propagated to its parent.
   * </ul>
   */
  public void aboutToDelete(DescriptorEvent pDescriptorEvent) {
    // Verify caller has permission to delete the object.
    checkWritePermission(pDescriptorEvent);
    // Only work objects notify their parents on delete; master objects are removed without
    // touching parent change markers.
    if (pDescriptorEvent.getObject() instanceof IWorkDevelopmentOdiEntity) {
      // Set propagation
      propagateToParent(pDescriptorEvent.getSession(), pDescriptorEvent.getClassDescriptor(),
                        (IOdiEntity) pDescriptorEvent.getObject());
    }

  }

  /**
   * Event triggered while updating an object to DB.
   * <p>
   * Defines the Work Object Auditing column LAST_USER.
   */
  public void aboutToUpdate(DescriptorEvent pDescriptorEvent) {
    // Verify caller has permission to edit the object.
    checkWritePermission(pDescriptorEvent);
    if (pDescriptorEvent.getObject() instanceof IOdiEntity) {
      // Get the authentication to alter the last user.
      SecurityManager securityManager = getSecurityManager(pDescriptorEvent);
      // The last user is set before the write so it is stored in the same update statement.
      String userName = securityManager.getCurrentAuthentication().getUniqueUserName();
      pDescriptorEvent.updateAttributeWithObject(LAST_USER_PROPERTY, userName);
    }
  }

  /**
   * Used for removing SNP_OBJ_STATE when an object is deleted.
   */
  public void preDelete(DescriptorEvent pDescriptorEvent) {
    // if object is a work object, delete its SNP_OBJ_STATE records
    if (pDescriptorEvent.getObject() instanceof IWorkDevelopmentOdiEntity) {
      IOdiEntity entity = (IOdiEntity) pDescriptorEvent.getObject();

      // retrieve the object code.
      Long objectId = OdiEntityClassToIObjects.getIObjects(entity.getClass());
      // Classes mapped to object code 0 or 2300 have no state records to remove here.
      if (objectId.longValue() != 0 && objectId.longValue() != 2300) {

        DataModifyQuery query = new DataModifyQuery("DELETE FROM SNP_OBJ_STATE WHERE I_OBJECT=#I_OBJECT AND I_INSTANCE=#I_INSTANCE");
        // The state table is reached through the work session regardless of the entity's own
        // session.
        query.setSessionName("work-session");
        query.addArgument("I_OBJECT");
        query.addArgument("I_INSTANCE");

        List args = new ArrayList();
        args.add(objectId);
        // The internal id is bound as I_INSTANCE alongside the class object code, which together
        // identify the state rows of this instance.
        args.add((Number)entity.getInternalId());
        pDescriptorEvent.getSession().executeQuery(query, args);
      }
    }
  }

  /**
   * Used to remove records in the SNP_VER_OBJ table when an object is deleted from the db.
   */
  public void postDelete(DescriptorEvent pDescriptorEvent) {
    // delete version information by marking it for delete
    if (pDescriptorEvent.getObject() instanceof IOdiEntity) {
      // Get the security manager.
      OdiInstance odiInstance = getSecurityManager(pDescriptorEvent).InternalGetOdiInstance();
      // Retrieve the VCS information for the object
      OdiVcsVersionInfo vcsVerInfo =
        OdiVcsUtils.getVersionInformation((IOdiEntity) pDescriptorEvent.getObject(), odiInstance);
      // mark the version information for delete.
      if (vcsVerInfo != null) OdiVcsUtils.markVersionInformationForDelete(vcsVerInfo, odiInstance);
    }

    // fire any audit event that has occurred on the object.
    auditDeleteEvent(pDescriptorEvent);
  }

  /**
   * Triggered when a record is updated in the DB. If Work Object, the IND_CHANGE field is updated to "U".
   */
  public void postUpdate(DescriptorEvent pDescriptorEvent) {
    // fire any audit event that has occurred on the objct.
    auditUpdateEvent(pDescriptorEvent);

    // Auditing runs first and for every object; the date update and propagation apply only to ODI
    // entities.
    if (pDescriptorEvent.getObject() instanceof IOdiEntity) {
      // Retrieve the Lat Date to update field.
      DateContainer dates =
        update(pDescriptorEvent.getSession(), pDescriptorEvent.getClassDescriptor(),
               (IOdiEntity) pDescriptorEvent.getObject(), IND_CHANGE_VALUES.U.name(), false, true);
      // The last date is copied back only when the database returned one, so an entity without a
      // stored row keeps its previous value.
      if (dates != null && dates.getLastDate() != null) {
        // Udpate the last date field/attributes
        pDescriptorEvent.updateAttributeWithObject(LAST_DATE_PROPERTY, dates.getLastDate());
      }

      // Propagation follows the own-row update so each level is marked before its parent.
      propagateToParent(pDescriptorEvent.getSession(), pDescriptorEvent.getClassDescriptor(),
                        (IOdiEntity) pDescriptorEvent.getObject());
    }
  }

  /**
   * Propagate the update to the Object Parent (if Any)
   * @param pSession current session
   * @param pOriginClassDescriptor object class descriptor
   * @param pOdiEntity object to propagate event
   */
  private void propagateToParent(AbstractSession pSession, ClassDescriptor pOriginClassDescriptor,
                                 IOdiEntity pOdiEntity) {
    // if parent update is disabled for this thread, don't reflect it to parent.
    if (getDisableParentIndUpdate())
      return;

    // retrieve the name of the mapping target fields for the parent mappings on this type of entity
    String parentMappingName = getParentMappingName(pOriginClassDescriptor, pOdiEntity);

    // Parent mapping name can be null in that case we don't have to update any parent for the object.
    if (!SnpsStringTools.replaceNVL(parentMappingName).isEmpty()) {

      // The parent field may be declared on a superclass; this property names that class so the
      // field lookup can reflect on it.
      Class<?> ancestorClass =
        (Class) pOriginClassDescriptor.getProperty(InsertUpdateDeleteHandler.PARENT_CLASS_HOLDING_THE_PARENT_FIELD);

      if (ancestorClass == null) ancestorClass = pOriginClassDescriptor.getJavaClass();

      DatabaseMapping mapping = pOriginClassDescriptor.getMappingForAttributeName(parentMappingName);

      Object fieldObj = FieldHelper.getField(ancestorClass, parentMappingName, pOdiEntity);
      IOdiEntity parentEntity = null;
      // Lazily loaded parents are held in a value holder and must be unwrapped; any other value
      // leaves the parent null and ends propagation.
      if (fieldObj instanceof ValueHolderInterface)
        parentEntity = (IOdiEntity) ValueHolderHelper.getValue(((ValueHolderInterface) fieldObj));
      else if (fieldObj instanceof IOdiEntity)
        parentEntity = (IOdiEntity) fieldObj;
      updateParentEntity(pSession, mapping, parentEntity);
    }
  }

  /**
   * Retrieve the mapping of an object which include a parent.
   * @param pOriginClassDescriptor descriptor of the object for which the looking for the mapping to the parent
   * @param pOdiEntity object item.
   * @return name of the mapping towards the parent.
   */
  private String getParentMappingName(ClassDescriptor pOriginClassDescriptor, IOdiEntity pOdiEntity) {
    // Default parent attribute comes from the descriptor; the cases below override it for roots
    // whose parent sits in a different attribute.
    String parentMappingName =
      (String) pOriginClassDescriptor.getProperty(InsertUpdateDeleteHandler.PARENT_FIELD_NAME);

    // if pOdiEntity is a root folder the its parent mapping is unqiue and differs from the FOLDER property.        
    if (pOdiEntity instanceof OdiFolder) {
      OdiFolder folder = (OdiFolder) pOdiEntity;
      // A folder without a parent folder hangs directly off its project.
      if (folder.getParentFolder() == null) parentMappingName = PARENT_FOR_ROOT_FOLDERS;

    } else if (pOdiEntity instanceof AbstractOdiSubModel) {
      // if the entity is a submodel, the parent is unique, and assigned to the model mapping
      AbstractOdiSubModel subModel = (AbstractOdiSubModel) pOdiEntity;
      // A top-level submodel hangs directly off its model.
      if (subModel.getParentSubModel() == null) parentMappingName = PARENT_FOR_SUB_MODELS;
    }
    else if (pOdiEntity instanceof OggFolder) {
      OggFolder folder = (OggFolder) pOdiEntity;
      if (folder.getParentFolder() == null)
        parentMappingName = (folder.getSolution() != null ? "solution" : null);
    } else if (pOdiEntity instanceof OggMapping) {
      OggMapping mapping = (OggMapping) pOdiEntity;
      // A mapping in a solution uses the solution as parent; one in neither solution nor folder
      // has no parent and propagation stops.
      if (mapping.getSolution() != null)
        parentMappingName = "parentSolution";
      else if (mapping.getSolution() == null && mapping.getFolder() == null)
        parentMappingName = null;
    }
    return parentMappingName;
  }

  /**
   * Update the parent entity for the current entity.
   * @param pSession current session
   * @param mapping mapping descrpitor
   * @param parentEntity parent object of the object beeing updated.
   */
  private void updateParentEntity(AbstractSession pSession, DatabaseMapping mapping, IOdiEntity parentEntity) {
    if (parentEntity != null) {

      // update the parent entity
      update(pSession, mapping.getReferenceDescriptor(), parentEntity,
             IND_CHANGE_VALUES.U.name(), false, false);
      // go up one level in the tree
      propagateToParent(pSession, mapping.getReferenceDescriptor(), parentEntity);
    }
  }

  /**
   * Updates the DB with new Date Inforrmation.
   * <p>
   * The data is retrieved using a read query needed because the date information is computed on the db.
   * @param pSession current session
   * @param pClassDescriptor class descriptor
   * @param pOdiEntity object being updated
   * @param pIndChange neeed to mark the object as "I" (Inserted) or "U" (Updated)
   * @param pModifyFirstDateValue modify the first date information
   * @param pModifyLastDateValue modify the last date information.
   * @return the first and last dates read back from the db; both null if nothing was read.
   */
  private DateContainer update(AbstractSession pSession, ClassDescriptor pClassDescriptor, IOdiEntity pOdiEntity,
                               String pIndChange, boolean pModifyFirstDateValue, boolean pModifyLastDateValue) {
    // Update only if the entity has an IND_CHANGE field or a date has to be modified
    Object hasIndChangeField = pClassDescriptor.getProperty(ENTITY_HAS_IND_CHANGE_FIELD);
    // The && binds tighter than ||, so this reads as (flag set and true) or either date flag. With
    // no IND_CHANGE column and both date flags false, nothing is written and both returned dates
    // are null.
    if (hasIndChangeField != null && (Boolean) hasIndChangeField || pModifyFirstDateValue || pModifyLastDateValue) {

      String tableName = pClassDescriptor.getTableName();
      // The timestamp is computed by the database, which is why the dates are read back with a
      // second query after the update rather than taken from the JVM clock.
      String timeStampFct = DatabasePlatformHelper.getCurrentTimeStampOperator(pSession, pOdiEntity);

      String SQLText = "update " + tableName + " set ";
      String setClause = null;

      // Build the updated of the fields (each field is separated by a coma when neeed)
      if (hasIndChangeField != null && (Boolean) hasIndChangeField)
        setClause = " IND_CHANGE = '" + pIndChange + "'";

      if (pModifyFirstDateValue) {
        // The comma is appended only when an earlier assignment exists. Example: IND_CHANGE plus
        // both dates gives " IND_CHANGE = 'I', FIRST_DATE = <fct>, LAST_DATE = <fct>".
        if (!SnpsStringTools.replaceNVL(setClause).equals("")) setClause += ",";
        setClause = SnpsStringTools.replaceNVL(setClause) + " FIRST_DATE = " + timeStampFct;
      }
      if (pModifyLastDateValue) {
        if (!SnpsStringTools.replaceNVL(setClause).equals("")) setClause += ",";
        setClause = SnpsStringTools.replaceNVL(setClause) + " LAST_DATE = " + timeStampFct;
      }

      // Retrieve the primary keys 
      StringBuffer whereClause = new StringBuffer();
      List<String> idArgumentsNames = new ArrayList<String>();
      List<Object> idArgumentsValues = new ArrayList<Object>();

      // For submodels, the rows are identified by I_MOD and I_SMOD.
      if (pOdiEntity instanceof AbstractOdiSubModel) {
        String imodelFieldName = "I_MOD";
        String ismodelFieldName = "I_SMOD";

        idArgumentsNames.add(imodelFieldName);
        idArgumentsNames.add(ismodelFieldName);
        idArgumentsValues.add(((AbstractOdiSubModel) pOdiEntity).getModel().getModelId());
        idArgumentsValues.add(((AbstractOdiSubModel) pOdiEntity).getSubModelId());

        // Submodel rows are keyed by the owning model id and the submodel id rather than the
        // descriptor's primary key fields; the argument order must match the value order added
        // above.
        whereClause.append(imodelFieldName).append(" = #").append(imodelFieldName).append(" AND ").append(ismodelFieldName).append(" = #").append(ismodelFieldName);

      } else {
        List<DatabaseField> pkFields = pClassDescriptor.getPrimaryKeyFields();

        // build the row of the entity to read the primary key values from.
        AbstractRecord row =
          pClassDescriptor.getObjectBuilder().buildRow(pOdiEntity, pSession, DatabaseMapping.WriteType.UNDEFINED);

        for (DatabaseField databaseField : pkFields) {
          if (whereClause.length() != 0) whereClause.append(" AND ");

          // The ID_ prefix keeps argument names distinct from column names. Example: a key column
          // I_PROJECT is bound as #ID_I_PROJECT.
          String argumentName = "ID_" + databaseField.getName();
          idArgumentsNames.add(argumentName);
          Object value = row.get(databaseField);
          idArgumentsValues.add(value);

          whereClause.append(databaseField.getName()).append(" = #").append(argumentName);
        }
      }

      // unless the last date is modified, only update rows whose IND_CHANGE differs
      StringBuffer whereClauseForPropagation = new StringBuffer(whereClause.toString());

      // On insert the last date is also modified, so this filter never applies there; it applies
      // only to parent propagation with pModifyLastDateValue false, skipping rows already marked
      // so the walk up the tree issues no redundant writes. Entities with no first date yet skip
      // the filter.
      if (hasIndChangeField != null && (Boolean) hasIndChangeField && pOdiEntity.getFirstDate() != null &&
          !pModifyLastDateValue)
        whereClauseForPropagation.append(" AND IND_CHANGE <> '" + pIndChange + "'");

      // build the SQL for the Update
      SQLText = SQLText + setClause + " where " + whereClauseForPropagation.toString();
      // Arguments are bound positionally, so idArgumentsValues must stay in the same order as
      // idArgumentsNames.
      DataModifyQuery query = new DataModifyQuery(new SQLCall(SQLText));

      // Master and work entities live behind different sessions; routing by entity type picks the
      // repository holding the table.
      if (pOdiEntity instanceof IMasterOdiEntity)
        query.setSessionName("master-session");
      else
        query.setSessionName("work-session");

      // initialize the parameters for all the primary keys.
      for (String argumentName : idArgumentsNames)
        query.addArgument(argumentName);
      List<Object> arguments = new ArrayList<Object>();
      arguments.addAll(idArgumentsValues);

      // Updates the row with the data described above.
      pSession.executeQuery(query, arguments);

      OdiChangeNotificationManager.objectInsertedUpdated(pOdiEntity, pSession);

      // Retrieve the first and last date that results from the update to set them as objects attribute on the event
      String resSQL =
        "select FIRST_DATE, LAST_DATE from " + tableName + " where " + whereClause.toString();
      DataReadQuery timeQuery = new DataReadQuery(new SQLCall(resSQL));

      if (pOdiEntity instanceof IMasterOdiEntity)
        timeQuery.setSessionName("master-session");
      else
        timeQuery.setSessionName("work-session");

      for (String argumentName : idArgumentsNames)
        timeQuery.addArgument(argumentName);

      List args = new ArrayList();
      args.addAll(idArgumentsValues);
      Collection<DatabaseRecord> res = (Collection<DatabaseRecord>) pSession.executeQuery(timeQuery, args);
      
      // Only the first returned row is used; the key clause is expected to match at most one row.
      // An empty result falls through to a container of nulls.
      for (Iterator<DatabaseRecord> iter = res.iterator(); iter.hasNext();) {
        DatabaseRecord record = iter.next();
        
        return new DateContainer(((Timestamp) record.getValues().get(0)),
                                 ((Timestamp) record.getValues().get(1)));
      }
    }
    return new DateContainer(null, null);
  }

  /**
   * Event triggered while inserting an object to DB.
   * <ul>
   * <li>Defines the Work Object Auditing column FIRST_USER
   * <li>Triggers an audit event.
   * </ul>
   */
  public void aboutToInsert(DescriptorEvent pDescriptorEvent) {
    // The audit event is recorded before the permission check, so it is logged even if the check
    // then throws.
    auditInsertEvent(pDescriptorEvent);

    // Verify caller has permission to edit the object.
    checkWritePermission(pDescriptorEvent);

    if (pDescriptorEvent.getObject() instanceof IOdiEntity) {
      SecurityManager securityManager = getSecurityManager(pDescriptorEvent);
      String userName = securityManager.getCurrentAuthentication().getUniqueUserName();
      // On insert the first and last user are the same current user.
      pDescriptorEvent.updateAttributeWithObject(FIRST_USER_PROPERTY, userName);
      pDescriptorEvent.updateAttributeWithObject(LAST_USER_PROPERTY, userName);
    }
  }

  /**
   * Event triggered after insert
   * <ul>
   * <li>Updated the Work Object IND_CHANGE field to I.
   * </ul>
   */
  public void postInsert(DescriptorEvent pDescriptorEvent) {
    if (pDescriptorEvent.getObject() instanceof IOdiEntity) {
      // Both dates are set by the database on insert; propagation then marks the ancestors as
      // updated.
      DateContainer dates =
        update(pDescriptorEvent.getSession(), pDescriptorEvent.getClassDescriptor(),
               (IOdiEntity) pDescriptorEvent.getObject(), IND_CHANGE_VALUES.I.name(), true, true);
      propagateToParent(pDescriptorEvent.getSession(), pDescriptorEvent.getClassDescriptor(),
                        (IOdiEntity) pDescriptorEvent.getObject());

      // dates is never null here because update always returns a container, though its dates may
      // be null.
      pDescriptorEvent.updateAttributeWithObject(FIRST_DATE_PROPERTY, dates.getFirstDate());
      pDescriptorEvent.updateAttributeWithObject(LAST_DATE_PROPERTY, dates.getLastDate());
    }
  }

  /**
   * Creates an audit record for an object that has been inserted into the db
   */
  private void auditInsertEvent(DescriptorEvent pDescriptorEvent) {
    // Retrieve security manager for the object
    SecurityManager securityManager = getSecurityManager(pDescriptorEvent);
    // if needAudit() for the ODI instance is false, it does not propagate audit information to the db.
    if (!securityManager.InternalGetOdiInstance().getNeedAudit()) return;
    // logs the audit information
    String eventType = "Created";
    getOdiAuditor().auditEvent(eventType, pDescriptorEvent, getSecurityManager(pDescriptorEvent));
  }

  /**
   * Retrieves an synchronized instance of an ODi Auditor to prevent it from being instanciated at each record. We need
   * a synchronized version since we don't want to create too instance for the different single object type.
   */
  private synchronized OdiAuditor getOdiAuditor() {
    // Lazy creation is synchronized so concurrent events share a single auditor.
    if (mOdiAuditor == null) mOdiAuditor = new OdiAuditor();
    return mOdiAuditor;
  }


  /**
   * Creates an audit record for an object that has been updated in the db
   */
  private void auditUpdateEvent(DescriptorEvent pDescriptorEvent) {
    // if needAudit() for the ODI instance is false, it does not propagate audit information to the db.
    // Retrieve security manager for the object
    SecurityManager securityManager = getSecurityManager(pDescriptorEvent);
    if (!securityManager.InternalGetOdiInstance().getNeedAudit()) return;
    // logs the audit information
    String eventType = "Updated";
    getOdiAuditor().auditEvent(eventType, pDescriptorEvent, getSecurityManager(pDescriptorEvent));
  }

  /**
   * Creates an audit record for an object that has been deleted from the db
   */
  private void auditDeleteEvent(DescriptorEvent pDescriptorEvent) {
    // Retrieve security manager for the object
    SecurityManager securityManager = getSecurityManager(pDescriptorEvent);
    // if needAudit() for the ODI instance is false, it does not propagate audit information to the db.
    if (!securityManager.InternalGetOdiInstance().getNeedAudit()) return;

    String eventType = "Deleted";
    getOdiAuditor().auditEvent(eventType, pDescriptorEvent, getSecurityManager(pDescriptorEvent));
  }

  /**
   * Utility method to retrieve the security manager associated with a particular Odi Descriptor. Uses the session
   * properties to retrive the security manager. <br>
   * @param pDescriptorEvent descritor evenrt requesting the security manager.
   * @return securitymanager of the object that triggered the desriptor event.
   */
  private SecurityManager getSecurityManager(DescriptorEvent pDescriptorEvent) {
    // The manager found for the first event's session is cached and reused for all later events
    // handled by this instance.
    if (mSecManager == null) {
      mSecManager = SecurityHelper.findSecurityManagerFromSession(pDescriptorEvent.getSession());
    }
    return mSecManager;
  }

}
