package oracle.ogg.domain;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Maps a schema name used in the replication definition to the name used in a deployment, owned by
 * one physical element.
 */
public final class OggSchemaRenamePair extends AbstractRepositoryEntity
{
    /**
     * Both names are limited to this length and must contain text.
     */
    private static final int SCHEMA_NAME_MAX_LENGTH = 128;
    private Number renamePairId;
    private final ValueHolderInterface owner = new ValueHolder();
    private String originalName;
    private String deploymentName;

    /**
     * Persistence frameworks only.
     */
    private OggSchemaRenamePair()
    {
        super();
    }

    /**
     * Constructor. 
     * @param owner
     * <ul><li>Must not be <code>null</code>.</li></ul>
     */
    public OggSchemaRenamePair(OggPhysicalElement owner)
    {
        this();
        
        Assert.notNull(owner, "owner");
        
        // The owner's add method is expected to set the back-reference through setOwner.
        owner.addSchemaRenamePair(this);
    }

    /**
     * Gets the rename pair identifier.
     * @return The rename pair identifier.
     */
    public Number getRenamePairId()
    {
        return renamePairId;
    }

    /**
     * Gets the name (value) used in the replication definition.  
     * @return The name (value) used in the replication definition.
     */
    public String getOriginalName()
    {
        return originalName;
    }

    /**
     * Sets the name (value) used in the replication definition.  
     * @param originalName The name (value) used in the replication definition.
     * <ul><li>Must not be null or empty.</li></ul>
     */
    public void setOriginalName(String originalName)
    {
        Assert.hasText(originalName, "originalName");
        Assert.isTrue(originalName.length() <= SCHEMA_NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, "originalName", Integer.valueOf(SCHEMA_NAME_MAX_LENGTH));
        this.originalName = originalName;
    }

    /**
     * Gets the new name (value) being used in the deployment.  
     * @return The new name (value) being used in the deployment.
     */
    public String getDeploymentName()
    {
        return deploymentName;
    }


    /**
     * Sets the new name (value) being used in the deployment.  
     * @param deploymentName The new name (value) being used in the deployment.
     * <ul><li>Must not be null or empty.</li></ul>
     */
    public void setDeploymentName(String deploymentName)
    {
        Assert.hasText(deploymentName, "deploymentName");
        Assert.isTrue(deploymentName.length() <= SCHEMA_NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, "deploymentName", Integer.valueOf(SCHEMA_NAME_MAX_LENGTH));
        this.deploymentName = deploymentName;
    }

    /**
     * Gets the physical element owning this schema rename pair.
     * @return The owning physical element.
     */
    public OggPhysicalElement getOwner()
    {
        return (OggPhysicalElement) owner.getValue();
    }

    /**
     * Assigned by OggPhysicalElement.
     * @see OggPhysicalElement#addSchemaRenamePair
     **/
    void setOwner(OggPhysicalElement profile) 
    {
        owner.setValue(profile);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getInternalId()
    {
        return getRenamePairId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        // Security is delegated to the owner's container, so this throws if no owner is set.
        return getOwner().getSecurityContainer();
    }
}
