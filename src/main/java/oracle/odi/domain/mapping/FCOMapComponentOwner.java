package oracle.odi.domain.mapping;

import java.util.Date;

import javax.persistence.Entity;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.root.IFCORoot;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.RootMessageHandle;

/**
 * FCO Entity classes can add classes which extend directly MapComponentOwner
 */
@Entity
public abstract class FCOMapComponentOwner extends MapComponentOwner implements IFCORoot
{

    /**
     * Adapter for Designer API
     */
    private AdapterBase mAdapter = null;

    /**
     * Constructor for JPA
     */
    protected FCOMapComponentOwner() {
    }

    /**
     * Constructor for SDK
     */
    protected FCOMapComponentOwner(boolean pForSDKCreation) {
        // Used when the object is created through the SDK rather than loaded.
        super(pForSDKCreation);
    }

    protected FCOMapComponentOwner(IMappingObject pOwner, String pName) throws MappingException
    {
        super(pOwner, pName);
    }

    /**
     * Set a Designer API Adapter
     * 
     * @param pAdapter
     *            adapter
     */
    void internalSetAdapter(AdapterBase pAdapter)
    {
        // afterSetAdapter runs only after the field is set, so hooks can already call getAdapter.
        mAdapter = pAdapter;
        afterSetAdapter();
    }

    /**
     * Get adapter for Designer API
     * 
     * @return adapter instance
     * @throws AdapterException adapter exception
     */
    public AdapterBase getAdapter() throws AdapterException
    {
        // The adapter must be set before use; until then this throws with the object's name and
        // internal id.
        if (mAdapter == null)
        {
            throw new AdapterException(new RootMessageHandle(this, "EntityManagerNotSetForMapping",
                    this.getName() + "[" + this.getInternalId() + "]"));
        }
        return mAdapter;
    }

    /**
     * Returns true if this object is not in database.
     * 
     */
    public boolean isNew()
    {
        // A null internal id means the object has not been persisted yet.
        return getInternalId() == null;
    }

    public int getInternalVersion()
    {
        return internalGetVersion();
    }

    @Override
    public String getFirstUser()
    {
        return internalGetFirstUser();
    }

    @Override
    public String getLastUser()
    {
        return internalGetLastUser();
    }

    @Override
    public Date getFirstDate()
    {
        return internalGetFirstDate();
    }

    @Override
    public Date getLastDate()
    {
        return internalGetLastDate();
    }

    /* (non-Javadoc)
     * @see oracle.odi.domain.root.IRoot#isInstanceLevelSecurityNeeded()
     */
    @Override
    public boolean isInstanceLevelSecurityNeeded()
    {
        // Mapping owners of this kind never request instance-level security checks.
        return false;
    }
    
    
}
