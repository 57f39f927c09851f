/*
 * Renumbers a REST physical schema's positions just before each insert and update, so positions
 * are recomputed on every write; objects of other types are ignored.
 */
package oracle.odi.core.persistence.toplink.handlers;

import oracle.odi.domain.topology.OdiRestPhysicalSchema;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

public class OdiRestPhysicalSchemaInsertUpdateHandler extends DescriptorEventAdapter
{  
    public void aboutToInsert(DescriptorEvent pEvent)
    {        
        renumberPositions(pEvent);
    }
    
    public void aboutToUpdate(DescriptorEvent pEvent)
    {
        renumberPositions(pEvent);
    }

    private void renumberPositions(DescriptorEvent pEvent)
    {
        Object obj = pEvent.getObject();
        
        if(!(obj instanceof OdiRestPhysicalSchema))
        {
            return ;
        }
        
        OdiRestPhysicalSchema pToPersist = (OdiRestPhysicalSchema) obj;
        // Runs before the row is written, so the renumbered values are what gets stored.
        pToPersist.renumberPositions();
    }
}
