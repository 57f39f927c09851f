/*
 * Declares an open tool parameter as paired getters and setters for a code, help text, mandatory
 * flag, name and value.
 */
package oracle.odi.sdk.opentools;

/**
 * IOpenToolParameter.java
 * OpenTool Parameter definition.<br>
 *
 */
public interface IOpenToolParameter
{
	public String getCode();
	public void setCode(String code);
	
	public String getHelp();
	public void setHelp(String help);
	
	public boolean isMandatory();
	public void setMandatory(boolean isMandatory);
	
	public String getName();	
	public void setName(String name);
	
	/**
	 * The value is typed Object, so callers must cast it to the type they expect.
	 */
	public Object getValue();	
	public void setValue(Object value);
}
