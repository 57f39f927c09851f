/*
 * Search criteria holding a single boolean flag, set by the constructor and replaceable later
 * through the setter.
 */
package oracle.odi.domain.finder;

public class MappingCriteria implements IOdiSearchCriteria
{	
	private boolean global; 

	public MappingCriteria(boolean global)
	{
		this.global = global;
	}

    public boolean isGlobal() 
    {
		return global;
	}

	public void setGlobal(boolean global)
	{
		this.global = global;
	}

}
