/*
 * Records one deployment event for a physical element: a label that OggDeploymentHistoryBuilder
 * shares across all records of one build, a status, a date and an optional message. EclipseLink
 * value holders hold references to the element, its physical schema and the owning profile. The
 * public constructor registers the record with a profile at once. The builder uses the label
 * constructor and attaches records only in finish. Setting the element also copies its physical
 * schema, and the profile serves as the security container.
 */
package oracle.ogg.domain;

import java.io.Serializable;
import java.util.Date;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public final class OggDeploymentHistory extends AbstractRepositoryEntity
{

    /*
     * Constants
     */
    public enum OggDeploymentStatus { UNKNOWN, SUCCESS, FAILURE, ROLLBACK, OFFLINE }

    /*
     * Attributes
     */
    /** Deployment Label. */
    private String deploymentLabel;
    /** Deployment History ID. */
    private Number deploymentHistoryId;
    /** Status. */
    private OggDeploymentStatus status;
    /** Deployment Date. */
    private Date deploymentDate;
    /** Status Message. */
    private String statusMessage;

    /*
     * References
     */
    private final ValueHolderInterface physicalElement = new ValueHolder();
    /**
     * The value holders start empty, so the matching getters return null until a setter runs.
     */
    private final ValueHolderInterface physicalSchema = new ValueHolder();
    private final ValueHolderInterface deploymentProfile = new ValueHolder();

    private OggDeploymentHistory()
    {
        // Do Nothing
    }

    /**
     * @param profile Deployment Profile
     */
    public OggDeploymentHistory(final OggDeploymentProfile profile)
    {
        this();
        Assert.notNull(profile, "profile");
        // The record is registered before any field is set, and this constructor leaves the label,
        // status and date null.
        profile.addDeploymentHistory(this);
    }

    /**
     * @param deploymentLabel Deployment Label.
     */
    OggDeploymentHistory(final String deploymentLabel)
    {
        this();
        // The builder passes a random UUID string, which is exactly 36 characters long and so
        // meets the setter's length limit.
        setDeploymentLabel(deploymentLabel);
    }

    /**
     * @return the deploymentLabel.
     */
    public String getDeploymentLabel()
    {
        return deploymentLabel;
    }

    /**
     * @param deploymentLabel the deploymentLabel to set.
     */
    public void setDeploymentLabel(final String deploymentLabel)
    {
        Assert.hasText(deploymentLabel, "deploymentLabel");
        // The limit counts characters, so a 36-character label passes and a 37-character one is
        // rejected with the max-length message.
        Assert.isTrue(deploymentLabel.length() <= 36,
                Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                new Object[] { "deploymentLabel", Integer.valueOf(36) });
        this.deploymentLabel = deploymentLabel;
    }

    /**
     * @return the deploymentHistoryId.
     */
    public Number getDeploymentHistoryId()
    {
        return deploymentHistoryId;
    }

    /**
     * @return the status.
     */
    public OggDeploymentStatus getStatus()
    {
        return status;
    }

    /**
     * @param status the status to set.
     */
    public void setStatus(final OggDeploymentStatus status)
    {
        this.status = status;
    }

    /**
     * @return the physicalSchema.
     */
    public OdiPhysicalSchema getPhysicalSchema()
    {
        return (OdiPhysicalSchema) physicalSchema.getValue();
    }

    /**
     * @param physicalSchema the physicalSchema to set.
     */
    public void setPhysicalSchema(final OdiPhysicalSchema physicalSchema)
    {
        // Because null is rejected, setPhysicalElement fails for an element whose physical schema
        // is null, after the element itself has already been stored.
        Assert.notNull(physicalSchema, "physicalSchema");
        this.physicalSchema.setValue(physicalSchema);
    }

    /**
     * @return the deploymentDate.
     */
    public Date getDeploymentDate()
    {
        return deploymentDate;
    }

    /**
     * @param deploymentDate the deploymentDate to set.
     */
    public void setDeploymentDate(Date deploymentDate)
    {
        // A null date means the current time. A non-null Date object is stored as is, not copied.
        if (deploymentDate == null)
        {
            deploymentDate = new Date();
        }
        this.deploymentDate = deploymentDate;
    }

    /**
     * @return the {@link OggDeploymentProfile}.
     */
    public OggDeploymentProfile getDeploymentProfile()
    {
        return (OggDeploymentProfile) deploymentProfile.getValue();
    }

    /**
     * @param profile the {@link OggDeploymentProfile} to set.
     */
    void setDeploymentProfile(final OggDeploymentProfile profile)
    {
        // Unlike the public setters, this package-private setter has no null check.
        deploymentProfile.setValue(profile);
    }

    /**
     * @return the {@link OggPhysicalElement}.
     */
    public OggPhysicalElement getPhysicalElement()
    {
        return (OggPhysicalElement) physicalElement.getValue();
    }

    /**
     * @param element the {@link OggPhysicalElement} to set.
     */
    public void setPhysicalElement(final OggPhysicalElement element)
    {
        Assert.notNull(element, "element");
        physicalElement.setValue(element);
        // The schema is copied at this moment, so a later change to the element's schema is not
        // reflected in this record.
        setPhysicalSchema(element.getPhysicalSchema());
    }

    /**
     * @see oracle.odi.domain.support.AbstractRepositoryEntity#getInternalId()
     */
    @Override
    public Serializable getInternalId()
    {
        // No method of this class assigns deploymentHistoryId, so a newly constructed record
        // reports a null internal id.
        return getDeploymentHistoryId();
    }

    /**
     * @see oracle.odi.domain.support.AbstractRepositoryEntity#getSecurityContainer()
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        return getDeploymentProfile();
    }

    /**
     * @return the statusMessage
     */
    public String getStatusMessage()
    {
        return statusMessage;
    }

    /**
     * @param statusMessage the statusMessage to set
     */
    public void setStatusMessage(final String statusMessage)
    {
        // Null clears the message. Otherwise the limit is 400 characters, so a 401-character
        // message is rejected.
        Assert.isTrue(statusMessage == null || statusMessage.length() <= 400,
                Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                new Object[] { "statusMessage", Integer.valueOf(400) });
        this.statusMessage = statusMessage;
    }

}
