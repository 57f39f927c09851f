package oracle.odi.domain.finder;

/*
 * Search criteria for technologies.
 * 
 * "physical" selects physical technologies.
 * "hideUnused" hides the unused ones.
 */
public class OdiTechnologyCriteria implements IOdiSearchCriteria
{	
	/**
	 * The two flags are independent. The constructor requires both, and either can be changed
	 * later through its setter.
	 */
	private boolean physical; 
	private boolean hideUnused;

	public OdiTechnologyCriteria(boolean physical, boolean hideUnused)
	{
		this.physical = physical;
		this.hideUnused = hideUnused;
	}

    public boolean isPhysical() 
    {
		return physical;
	}

	public void setPhysical(boolean physical)
	{
		this.physical = physical;
	}

    public boolean isHideUnused() 
    {
		return hideUnused;
	}

	public void setHideUnused(boolean hideUnused)
	{
		this.hideUnused = hideUnused;
	}

}
