package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiPhysicalSchema;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DataModifyQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

/**
 * DescriptorEventAdapter for OdiPhysicalSchema events.
 * 
 * AboutToInsert:
 * If an insertion attempts to save a PhysicalSchema with a combination of DataServer,SchemaName,CatalogName
 * already existing in another PhysicalSchema, (i.e. the insertion attempts to save a 
 * non valid PhysicalSchema) then throw a RepositoryIntegrityViolationException 
 * in order to prevent the insertion.
 * 
 * @see #checkForDuplicatedName(DescriptorEvent, boolean).
 * 
 * 
 * 
 * AboutToUpdate:
 * If an update attempts to save a PhysicalSchema with a combination of DataServer,SchemaName and CatalogName
 * already existing in a distinct PhysicalSchema, (i.e. the update 
 * attempts to save a non valid PhysicalSchema) then throw a 
 * RepositoryIntegrityViolationException in order to prevent the update.
 * 
 * @see #checkForDuplicatedName(DescriptorEvent, boolean).
 * 
 *
 * AboutToUpdate/ToInsert:
 * If an insert attempts to save a PhysicalSchema defined as default PhysicalSchema and there is an 
 * already existing defaultPhysicalSchema beloging to the same parentDataServer, (i.e. the insert 
 * attempts to save a PhysicalSchema blocking a default PhysicalSchemaAlready) then we set the old PhysicalSchema as not default.
 * 
 * @see #unsetOldDefaultPhysicalSchema(DescriptorEvent)
 */
public class PhysicalSchemaInsertUpdateHandler extends DescriptorEventAdapter
{   
    /**
     * When an OdiPhysicalSchema is inserted, first check for an existing PhysicalSchema with the same combination of
     * DataServer,SchemaName, CatalogName. If such a PhysicalSchema already exists then prevent the insertion
     * by throwing a RepositoryIntegrityViolationException. Otherwise, permit the insertion by not doing anything.
     */
    public void aboutToInsert(DescriptorEvent pEvent)
    {
        // The duplicate check runs first, so a rejected schema never clears another schema's
        // default flag.
        checkForDuplicatedName(pEvent, false);
        unsetOldDefaultPhysicalSchema(pEvent);

    }        

    /**
     * When an OdiPhysicalSchema is updated, first check for another PhysicalSchema with the same combination of
     * DataServer,SchemaName, CatalogName. If it already exists then prevent the update by throwing
     * a RepositoryIntegrityViolationException. Otherwise, permit the update by not doing anything.
     */
    public void aboutToUpdate(DescriptorEvent pEvent)
    {
        checkForDuplicatedName(pEvent, true);
        unsetOldDefaultPhysicalSchema(pEvent);

    }

    /**
     * Checks for another OdiPhysicalSchema with the same combination of DataServer,SchemaName, CatalogName as the
     * OdiPhysicalSchema being inserted/updated. If updating, only distinct OdiPhysicalSchemas are considered.
     * If such a PhysicalSchema is found then a RepositoryIntegrityViolationException
     * is thrown.
     */
    private void checkForDuplicatedName(DescriptorEvent pEvent, boolean onUpdate)
    {
        Object obj = pEvent.getObject();
        if (!(obj instanceof OdiPhysicalSchema))
            return;

        OdiPhysicalSchema physicalSchemaToPersist = (OdiPhysicalSchema) obj;

        //construct the query filter
        Expression exp = new ExpressionBuilder();
        
        //check dataservers are equal
        Expression finalExp = exp.get("dataServer").equal(physicalSchemaToPersist.getDataServer());
        
        //check schemaName if supported
        String schemaName = physicalSchemaToPersist.getTechnology().isSchemaSupported() ?
              physicalSchemaToPersist.getSchemaName() : null;
        // When the technology lacks schemas the value compared is null, so only one schema per
        // data server is allowed; likewise for catalogs below.
        finalExp = finalExp.and(exp.get("schemaName").equal(schemaName));
      
      //check catalogName if supported
      String catalogName = physicalSchemaToPersist.getTechnology().isCatalogSupported() ?
            physicalSchemaToPersist.getCatalogName() : null;      
      finalExp = finalExp.and(exp.get("catalogName").equal(catalogName));

        //for update case check that PhysicalSchema being updated has a distinct physicalSchemaId
        if (onUpdate)
        {
            // Excludes the schema itself on update so it does not count as its own duplicate.
            finalExp = finalExp.and(exp.get("physicalSchemaId").notEqual(physicalSchemaToPersist.getPhysicalSchemaId()));
        }

        //construct the query
        ReportQuery query = new ReportQuery(OdiPhysicalSchema.class, finalExp);
        // Reads one count row; any count above zero rejects the save with the data server name in
        // the message.
        query.addCount();

        //get the Result
        int count = ((Number) ((ReportQueryResult) ((Vector) pEvent.getSession().executeQuery(query)).get(0)).get("COUNT")).intValue();

        //If another physical schema found, throw exception
        if (count > 0)
          throw new RepositoryIntegrityViolationException(Messages.ERR_REPOSITORY_INTEGRITY_VIOLATION_PHYSICALSCHEMA_NAME, physicalSchemaToPersist.getDataServer().getName());

    }  
    
    /**
     * This method is called when an OdiPhysicalSchema is updated or inserted. If the OdiPhysicalSchema has been marked as default, then
     * all other PhysicalSchemas on the same parentDataServer must be unset as default in the database.
     */
    private void unsetOldDefaultPhysicalSchema(DescriptorEvent pEvent){
      
      //get the object of the event
      OdiPhysicalSchema pSchema = (OdiPhysicalSchema)pEvent.getObject();

      //if not default return
      if(!pSchema.isDefaultPhysicalSchema()){
        // Only a schema marked default can displace another default.
        return;
      }
      
      OdiDataServer parentDataServer = pSchema.getDataServer();
      
      //collect all odiPhysicalSchema ids to be unset
      Set<Number> ids = new HashSet<Number>();
      // Walks the data server's in-memory schema collection.
      Collection<OdiPhysicalSchema> physicalSchemas = parentDataServer.getPhysicalSchemas();
      
      for(OdiPhysicalSchema existingSchema : physicalSchemas){
        // equals decides which entry is the schema being saved; every other default one is
        // collected, so at most one default remains per data server.
        if(existingSchema.isDefaultPhysicalSchema() && !existingSchema.equals(pSchema)){
          ids.add(existingSchema.getPhysicalSchemaId());
        }
      }
      
      //if we don't have any entry skip query and return
      if(ids.size() == 0){
        // An empty set would build an empty IN list, so the update is skipped.
        return;
      }
      
      //unset default physicalSchema
      
      DataModifyQuery query = new DataModifyQuery("UPDATE SNP_PSCHEMA SET DEF_CON_PSCHEMA='0' WHERE "+ServiceUtils.getINListFromSerilizableList("I_PSCHEMA", ids));
      // Runs on the master session with no bound arguments because the ids are inlined in the IN
      // list.
      query.setSessionName("master-session");
      List args = new ArrayList();
      pEvent.getSession().executeQuery(query, args);
      
    }
}
