/*
 * Declares what Pig Latin command classes share so the helper can fill the common placeholders:
 * optional source and target aliases, the owning script used as the fallback for those aliases,
 * and a register paths list with getter, setter and append.
 */
package oracle.odi.mapping.generation.pig;

import java.util.List;

import oracle.odi.mapping.generation.Script;

public interface PigCommand 
{
    public List<String> getSourceAliases();

	public String getSourceAlias();
	
	public String getTargetAlias();
	
	public Script getParentScript();
	
	public List<String> getRegisterPaths();
		
	public void setRegisterPaths(List<String> registerPaths);
	
	public void addRegisterPath(String registerPath);

}
