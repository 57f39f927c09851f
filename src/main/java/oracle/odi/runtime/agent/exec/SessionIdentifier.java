/*
 * Identifies a session by its numeric id together with its work repository name, so the same
 * number in two repositories gives two distinct keys.
 */
package oracle.odi.runtime.agent.exec;

public class SessionIdentifier
{

	private Long mSessionId;
	private String mWorkRepositoryName;
	
	public long getSessionId() {
		return mSessionId;
	}

	public String getWorkRepositoryName() {
		return mWorkRepositoryName;
	}

	public SessionIdentifier(long pSessionId, String pWorkRepositoryName)
	{
		mSessionId = pSessionId;
		mWorkRepositoryName = pWorkRepositoryName;
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // XORs the two hashes. A null repository name throws NullPointerException here and in
        // equals.
        return mWorkRepositoryName.hashCode() ^ mSessionId.hashCode();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SessionIdentifier other = (SessionIdentifier) obj;
        // Compares exact class, repository name and id, matching the fields used by hashCode.
        if (!mWorkRepositoryName.equals(other.mWorkRepositoryName))
            return false;
        if (!mSessionId.equals(other.mSessionId))
            return false;
        return true;
    }

}
