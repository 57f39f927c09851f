/*
 * Keeps the settings one deployment profile applies to one replication path: how many instances to
 * run (multiplicity), a reference to a topology element, and whether initial load is on. The
 * profile and the path must belong to the same solution. setReplicationPath reads the deployment
 * profile, so the constructor calls profile.addReplicationPathSettings before it sets the path.
 */
package oracle.ogg.domain;

import java.io.Serializable;
import java.net.URI;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public final class OggReplicationPathSettings extends AbstractRepositoryEntity 
{
    private Number pathSettingsId;
    
    private final ValueHolderInterface replicationPath = new ValueHolder();

    // Reference to a topology element, stored as an ASCII URI string.
    private String topologyURI;  
    
    /**
     * Starts at 1. The setter accepts any value, null included.
     */
    private Integer multiplicity = 1;
    
    private final ValueHolderInterface deploymentProfile = new ValueHolder();    
    
    private boolean initialLoadEnabled = false;
    
    
    private OggReplicationPathSettings()
    {
        super();
    }
    
    public OggReplicationPathSettings(OggDeploymentProfile profile, OggReplicationPath path)
    {
        this();
        Assert.notNull(profile, "profile");
        Assert.notNull(path, "path");
        Assert.isTrue(profile.getSolution().equals(path.getSolution()));
        
        profile.addReplicationPathSettings(this);
        setReplicationPath(path);
    }

    public Number getPathSettingsId()
    {
        return pathSettingsId;
    }

    public OggReplicationPath getReplicationPath()
    {
        return (OggReplicationPath) replicationPath.getValue();
    }
    
    public void setReplicationPath(OggReplicationPath path)
    {
        Assert.notNull(path, "path");
        
        // Throws if the deployment profile is not yet set, because its solution is read before the
        // comparison.
        Assert.isTrue(getDeploymentProfile().getSolution().equals(path.getSolution()));
        replicationPath.setValue(path);
    }
    
    public Integer getMultiplicity()
    {
        return multiplicity;
    }
    
    public void setMultiplicity(Integer multiplicity)
    {
        this.multiplicity = multiplicity;
    }

    @Override
    public Serializable getInternalId()
    {
        return getPathSettingsId();
    }
    
    
    public OggDeploymentProfile getDeploymentProfile()
    {    
        return (OggDeploymentProfile) deploymentProfile.getValue(); 
    }
    
    void setDeploymentProfile(OggDeploymentProfile profile)
    {
        this.deploymentProfile.setValue(profile);
    }

    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        return getDeploymentProfile();
    }

    public URI getTopologyReference ()
    {
        // The stored text is parsed again on each call. Non-ASCII characters come back
        // percent-encoded, so a path segment "é" is returned as "%C3%A9".
        return topologyURI != null ? URI.create(topologyURI) : null;
    }

    public void setTopologyReference(URI uri)
    {
        Assert.notNull(uri, "uri");
        // The 400-character limit applies to the ASCII form. Percent-encoding can make it longer
        // than toString(): a single "é" counts as 6 characters.
        Assert.isTrue(uri.toASCIIString().length() <= 400, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, "uri",
                      Integer.valueOf(400));        

        topologyURI = uri.toASCIIString();
    }
    
    public boolean isInitialLoadEnabled()
    {
        return initialLoadEnabled;
    }
    
    public void setInitialLoadEnabled(boolean initialLoadEnabled)
    {
        this.initialLoadEnabled = initialLoadEnabled;
    }

}
