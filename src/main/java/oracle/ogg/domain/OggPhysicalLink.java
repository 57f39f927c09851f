/*
 * Models a directed link from a source physical element to a target physical element within one
 * deployment profile. The link can also name the replication path it came from, and it carries an
 * operation mode. Related objects sit in EclipseLink value holders, so each getter reads through a
 * holder and each setter writes into one. Every public constructor passes the new link to the
 * profile's addPhysicalLink. The setters for source, target and origin check their argument
 * against the link's current deployment profile, so that profile must already be present before
 * they accept a non-null value.
 */
package oracle.ogg.domain;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Encapsulates a link between two physical elements of the same deployment profile.
 */
public final class OggPhysicalLink extends AbstractRepositoryEntity {

    private Number physicalLinkId;

    private final ValueHolderInterface source = new ValueHolder();
    private final ValueHolderInterface target = new ValueHolder();
    private final ValueHolderInterface origin = new ValueHolder();
    private final ValueHolderInterface deployment = new ValueHolder();

    /**
     * Starts as CDC. Each public constructor sets CDC again, and setOperationMode rejects null, so
     * the mode is never null.
     */
    private OperationMode operationMode = OperationMode.CDC;

    private OggPhysicalLink() {
    }

    public static enum OperationMode {
        CDC, IL, ANY
    };

    /**
     * Creates a link with no source, target or origin; these can be set later through the setters.
     */
    public OggPhysicalLink(OggDeploymentProfile profile) {
        this();
        Assert.notNull(profile, "profile");
        profile.addPhysicalLink(this);
        this.setOperationMode(OperationMode.CDC);
    }

    public OggPhysicalLink(OggDeploymentProfile profile, OggPhysicalElement source, OggPhysicalElement target) {
        this(profile, null, source, target);
    }

    public OggPhysicalLink(OggDeploymentProfile profile, OggReplicationPath origin,
        OggPhysicalElement source, OggPhysicalElement target) {
        Assert.notNull(profile, "profile");
        Assert.notNull(source, "source");
        Assert.notNull(target, "target");
        // A null origin skips the check. Otherwise the origin's solution must equal the profile's
        // solution, so a replication path from another solution is rejected.
        Assert.isTrue(origin == null || profile.getSolution().equals(origin.getSolution()));

        if (origin != null) {
            this.origin.setValue(origin);
        }
        this.source.setValue(source);
        this.target.setValue(target);
        // Registration comes after the holders are filled, so the profile receives a link whose
        // ends are already set.
        profile.addPhysicalLink(this);
        this.setOperationMode(OperationMode.CDC);
    }

    public Number getLinkId() {
        return this.physicalLinkId;
    }

    public OggPhysicalElement getSource() {
        return (OggPhysicalElement) source.getValue();
    }

    public void setSource(OggPhysicalElement source) {
        // A null source is allowed and clears this end. A non-null source must belong to the same
        // deployment profile as this link; that profile is read first, so it must already be set.
        Assert.isTrue(source == null || this.getDeploymentProfile().equals(source.getDeploymentProfile()));
        this.source.setValue(source);
    }

    public OggPhysicalElement getTarget() {
        return (OggPhysicalElement) target.getValue();
    }

    public void setTarget(OggPhysicalElement target) {
        // Applies the same rule as setSource, for the target end.
        Assert.isTrue(target == null || this.getDeploymentProfile().equals(target.getDeploymentProfile()));
        this.target.setValue(target);
    }

    public OggReplicationPath getOrigin() {
        return (OggReplicationPath) this.origin.getValue();
    }

    public void setOrigin(OggReplicationPath origin) {
        // Reaches the solution through the link's deployment profile, so a non-null origin needs
        // both that profile and its solution to be set.
        Assert.isTrue(origin == null || this.getDeploymentProfile().getSolution().equals(origin.getSolution()));
        this.origin.setValue(origin);
    }

    public OggDeploymentProfile getDeploymentProfile() {
        return (OggDeploymentProfile) deployment.getValue();
    }

    void setDeploymentProfile(OggDeploymentProfile deployment) {
        this.deployment.setValue(deployment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getInternalId() {
        return this.getLinkId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Access to a link is governed by the deployment profile that holds it.
        return this.getDeploymentProfile();
    }


    /**
     * Returns the operation mode in which this physical link is meant to operate.
     * Defaults to CDC.
     */
    public OperationMode getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(OperationMode operationMode) {
        Assert.notNull(operationMode, "operationMode");
        this.operationMode = operationMode;
    }

}
