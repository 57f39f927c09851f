package oracle.odi.domain.finder;

import oracle.odi.domain.model.OdiKey;

public class OdiKeyCriteria implements IOdiSearchCriteria
{
	/**
	 * Key type to match. It is stored as given, and null is not rejected here.
	 */
	private OdiKey.KeyType keyType;

	/**
	 * Creates an instance of this search criteria.
	 * 
	 * @param keyType the type of key to search for.
	 */
	public OdiKeyCriteria(OdiKey.KeyType keyType)
    {
		this.keyType = keyType;
	}

    public OdiKey.KeyType getKeyType()
    {
    	return keyType;
    }

	public void setKeyType(OdiKey.KeyType keyType)
    {
    	this.keyType = keyType;
    }
}
