/*
 * Makes a mapping container rebuild its properties list before it is persisted, inserted, updated
 * or deleted. Each of the four event callbacks passes the event to one helper, which casts the
 * event object to MapRootContainer and calls rebuildPropertiesList.
 */
package oracle.odi.core.persistence.toplink.handlers;

import oracle.odi.domain.mapping.MapRootContainer;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

/**
 * @see MapRootContainer#rebuildPropertiesList()
 */
public class MappingRebuildPropertiesHandler extends DescriptorEventAdapter
{

    public void prePersist(DescriptorEvent pDescriptorEvent)
    {
        rebuildProperties(pDescriptorEvent);
    }


	public void preInsert(DescriptorEvent pDescriptorEvent)
	{
		rebuildProperties(pDescriptorEvent);
	}

	public void preUpdate(DescriptorEvent pDescriptorEvent)
	{
		rebuildProperties(pDescriptorEvent);
	}

	public void preDelete(DescriptorEvent pDescriptorEvent)
	{
		rebuildProperties(pDescriptorEvent);
	}
	
	/**
	 * Ask the container object to rebuild its list of properties
	 */
	void rebuildProperties(DescriptorEvent pDescriptorEvent)
	{
		// The cast throws ClassCastException if this handler is attached to a descriptor for
		// another type.
		MapRootContainer mapping = (MapRootContainer) pDescriptorEvent.getObject();
		mapping.rebuildPropertiesList();
	}
}
