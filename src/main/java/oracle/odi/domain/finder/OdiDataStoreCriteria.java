package oracle.odi.domain.finder;

/*
 * Search criteria for datastores.
 * 
 * "hidden" selects the hidden datastores instead of the visible ones.
 */
public class OdiDataStoreCriteria implements IOdiSearchCriteria
{
	/**
	 * A primitive, so each criteria picks exactly one of hidden or visible; none selects both.
	 */
	private boolean hidden;

	public OdiDataStoreCriteria(boolean hidden)
	{
		this.hidden = hidden;
	}

    public boolean isHidden() 
    {
		return hidden;
	}

}
