/*
 * Declares read-only lookups over a runtime repository: its locations, the execution tasks at a
 * location (all of them, one by full name, or those of one type), and a task's parameters. Each
 * lookup takes an object returned by the one before it, and failures surface as the unchecked
 * OwbAccessException.
 */
package oracle.odi.owb;

import java.util.Collection;
import java.util.List;

import oracle.odi.owb.model.OwbExecTask;
import oracle.odi.owb.model.OwbExecTaskParameter;
import oracle.odi.owb.model.OwbLocation;
import oracle.odi.owb.model.OwbTaskType;

public interface IOwbRuntimeRepositoryExplorer {

	
	public Collection<OwbLocation> getAllLocations() throws OwbAccessException;
	
	public OwbLocation getLocation(String pLocationName) throws OwbAccessException;

	public Collection<OwbExecTask> getAllExecTasks(OwbLocation pLocation) throws OwbAccessException;
	
	public OwbExecTask getExecTask(OwbLocation pLocation, String pExecTaskName) throws OwbAccessException;

	public Collection<OwbExecTask> getExecTasks(OwbLocation pLocation, OwbTaskType pExecTaskType) throws OwbAccessException;
	
	public List<OwbExecTaskParameter> getExecTaskParameters(OwbExecTask pExecTask) throws OwbAccessException;
	
}
