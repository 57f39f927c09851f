/*
 * Before each insert or update of a technology, reads its SQL join capability and discards the
 * value, so any effect comes from the getter itself; an exception from it would stop the write.
 */
package oracle.odi.core.persistence.toplink.handlers;

import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

public class OdiTechnologyInsertUpdateHandler extends DescriptorEventAdapter
{
    public void aboutToInsert(DescriptorEvent pDescriptorEvent)
    {
        OdiTechnology techno = (OdiTechnology) pDescriptorEvent.getObject();
        
        validateSqlJoinCapability(techno);
    }
    
    public void aboutToUpdate(DescriptorEvent pDescriptorEvent)
    {
        OdiTechnology techno = (OdiTechnology) pDescriptorEvent.getObject();
        
        validateSqlJoinCapability(techno);
    }
    
    private void validateSqlJoinCapability(OdiTechnology techno)
    {
        techno.getSqlJoinCapability();
    }
}
