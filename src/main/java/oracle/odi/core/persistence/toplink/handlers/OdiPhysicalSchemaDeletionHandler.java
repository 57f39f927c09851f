/*
 * Before a physical schema row is deleted, removes its rows from SNP_PSCHEMA_CONT through the
 * master session, so the schema delete does not leave those dependent rows behind.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.topology.OdiPhysicalSchema;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class OdiPhysicalSchemaDeletionHandler extends DescriptorEventAdapter
{

    public void preDelete(DescriptorEvent pDescriptorevent)
    {
        DataModifyQuery query = new DataModifyQuery("DELETE FROM SNP_PSCHEMA_CONT WHERE I_PSCHEMA = #I_PSCHEMA");
        query.setSessionName("master-session");
        // The single argument binds the schema's id to #I_PSCHEMA by its position in the args
        // list.
        query.addArgument("I_PSCHEMA");
        List args = new ArrayList();
        OdiPhysicalSchema physicalSchema = (OdiPhysicalSchema)pDescriptorevent.getObject();
        args.add(physicalSchema.getPhysicalSchemaId());
        pDescriptorevent.getSession().executeQuery(query, args);
    }
}
