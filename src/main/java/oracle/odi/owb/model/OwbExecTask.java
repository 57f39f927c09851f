/*
 * Holds one execution task read from the repository: its location, full and short names, and type,
 * all set only by the constructor.
 */
package oracle.odi.owb.model;

public class OwbExecTask {

	private String fullName;

	private String name;
	
	/**
	 * Null when the repository's task type text matches no OwbTaskType value.
	 */
	private OwbTaskType type;

	private OwbLocation location;
	
	public OwbExecTask(OwbLocation pLocation, String pFullName, String pName, OwbTaskType pType) {
		fullName = pFullName;
		name = pName;
		type = pType;
		location = pLocation;
	}

	public String getFullName() {
		return fullName;
	}

	public String getName() {
		return name;
	}
	
	public OwbTaskType getType() {
		return type;
	}
	
	public OwbLocation getLocation() {
		return location;
	}
}
