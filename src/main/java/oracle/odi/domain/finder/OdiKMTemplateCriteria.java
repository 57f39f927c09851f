package oracle.odi.domain.finder;

/*
 * Search criteria for KM templates.
 * 
 * "language" selects the templates of a language; null or empty selects those without one.
 */
public class OdiKMTemplateCriteria implements IOdiSearchCriteria
{
	private String language;

	/**
	 * Kept as given, with no trimming or null check, so null and empty reach the finder unchanged.
	 */
	public OdiKMTemplateCriteria(String language)
	{
		this.language = language;
	}

    public String getLanguage() 
    {
		return language;
	}

}
