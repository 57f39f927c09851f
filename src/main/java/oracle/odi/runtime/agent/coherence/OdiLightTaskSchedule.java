package oracle.odi.runtime.agent.coherence;

import com.torrorix.timer.filterbased.IBaseScheduleDefinition;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the task schedule object along with the filter objects associated with it.
 *
 *
 */
public class OdiLightTaskSchedule implements Serializable{
	
	/**
	 * Instances are stored inside shared cache values, so the serialized form must stay compatible
	 * between agents.
	 */
	private static final long serialVersionUID = -998292225696441835L;

	private IBaseScheduleDefinition scheduleDefinition;
	private String scheduleTaskFactoryType;
	/**
	 * Raw collection; its elements must be serializable for the schedule to be stored in the
	 * cache.
	 */
	private Collection filters;
	
	/**
	 * Contains all attributes passed by Schedule
	 */
	private Map<String,String> attributes = new LinkedHashMap<String, String>();
	
	public IBaseScheduleDefinition getScheduleDefinition() {
		return scheduleDefinition;
	}
	public void setScheduleDefinition(IBaseScheduleDefinition scheduleDefinition) {
		this.scheduleDefinition = scheduleDefinition;
	}
	public String getScheduleTaskFactoryType() {
		return scheduleTaskFactoryType;
	}
	public void setScheduleTaskFactoryType(String scheduleTaskFactoryType) {
		this.scheduleTaskFactoryType = scheduleTaskFactoryType;
	}
	public Collection getFilters() {
		return filters;
	}
	public void setFilters(Collection filters) {
		this.filters = filters;
	}
	/**
	 * Returns a map that contains all attributes passed by Schedule Object.
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}
	/**
	 * Sets a Map of all attributes to pass with Schedule Object
	 */
	public void setAttributes(Map<String, String> attributes) {
		// Replaces the map reference; passing null leaves getAttributes returning null.
		this.attributes = attributes;
	}
				
}
