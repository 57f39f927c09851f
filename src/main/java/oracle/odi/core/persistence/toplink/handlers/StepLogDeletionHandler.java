package oracle.odi.core.persistence.toplink.handlers;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

/**
 * Step log deletion event handler.
 */
public class StepLogDeletionHandler extends DescriptorEventAdapter
{
	/**
	 * Does nothing; step logs need no extra work before deletion.
	 */
	public void preDelete(DescriptorEvent pEvent)
    {
	  // Nothing to do before a step log is deleted
    }    
}
