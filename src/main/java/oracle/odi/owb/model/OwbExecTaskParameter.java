/*
 * Holds one parameter of an execution task: the owning task, name, data type text, default value,
 * fixed and required flags, direction and kind, all set once by the constructor and read through
 * getters.
 */
package oracle.odi.owb.model;

public class OwbExecTaskParameter {
	
	private String name;
	
	private String dataType;
	
	/**
	 * Taken as text from the repository, so it is null when the column is SQL NULL.
	 */
	private String defaultValue;
	
	/**
	 * The same task object is shared by every parameter read for that task.
	 */
	private OwbExecTask task;
	
	private boolean fixed;
	
	private boolean required;
	
	/**
	 * Filled by OwbParameterMode.valueOf, so the stored text must equal a constant name exactly.
	 */
	private OwbParameterMode mode;
	
	private OwbParameterKind kind;
	
	public OwbExecTaskParameter(OwbExecTask pExecTask, String pName, String pDataType, String pDefaultValue, boolean pFixed, boolean pRequired, OwbParameterMode pMode, OwbParameterKind pKind) {
		task = pExecTask;
		name = pName;
		dataType = pDataType;
		defaultValue = pDefaultValue;
		fixed = pFixed;
		required = pRequired;
		mode = pMode;
		kind = pKind;
	}

	//
	// Getters
	//	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}



	/**
	 * @return the dataType
	 */
	public String getDataType() {
		return dataType;
	}



	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}



	/**
	 * @return the task
	 */
	public OwbExecTask getTask() {
		return task;
	}



	/**
	 * @return the fixed
	 */
	public boolean isFixed() {
		return fixed;
	}



	/**
	 * @return the required
	 */
	public boolean isRequired() {
		return required;
	}



	/**
	 * @return the mode
	 */
	public OwbParameterMode getMode() {
		return mode;
	}



	/**
	 * @return the kind
	 */
	public OwbParameterKind getKind() {
		return kind;
	}
	
}
