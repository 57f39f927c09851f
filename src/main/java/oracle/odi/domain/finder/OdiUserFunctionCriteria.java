package oracle.odi.domain.finder;

/*
 * Search criteria for user functions.
 * 
 * "groupName" selects the functions of a group.
 */
public class OdiUserFunctionCriteria implements IOdiSearchCriteria
{
	private String groupName;

	/**
	 * Kept as given, with no null check. What a null group selects is up to the finder.
	 */
	public OdiUserFunctionCriteria(String groupName)
	{
		this.groupName = groupName;
	}

    public String getGroupName() 
    {
		return groupName;
	}

}
