package oracle.ogg.domain;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mutable builder for creating deployment history events.
 * 
 */
public final class OggDeploymentHistoryBuilder
{
    /** Parent deployment profile. */
    private final OggDeploymentProfile profile;

    /** DeploymentLabel identifier. */
    private final String deploymentLabel;

    /** Pending history records (not yet attached). */
    private final List<OggDeploymentHistory> records = new LinkedList<OggDeploymentHistory>();

    /** True once this builder has been finished. */
    private final AtomicBoolean finished = new AtomicBoolean(false);

    /**
     * Private constructor
     * @param profile DeploymentProfile for the builder
     * @param deploymentLabel label name used to recognize DeploymentHistory
     */
    private OggDeploymentHistoryBuilder(final OggDeploymentProfile profile, final String deploymentLabel)
    {
        // Only create() calls this, so profile is never null and the label is always a fresh UUID.
        this.profile = profile;
        this.deploymentLabel = deploymentLabel;
    }

    /**
     * Creates a new builder.
     * @param profile the deployment profile to which to add these history events
     * @return a new builder
     */
    public static OggDeploymentHistoryBuilder create(final OggDeploymentProfile profile)
    {
        // Every record from one builder shares the label generated here, e.g. a 36-character
        // string like "123e4567-e89b-12d3-a456-426614174000".
        if (profile == null)
        {
            throw new IllegalArgumentException("Profile cannot be null.");
        }

        /*
         * Initialize with a random label.
         */
        final String deploymentLabel = UUID.randomUUID().toString();
        return new OggDeploymentHistoryBuilder(profile, deploymentLabel);
    }

    /**
     * Registers a deployment history event for the specified element with the specified status and the current timestamp.
     * @param element the element whose history event to record
     * @param status deployment status
     * @return this builder (for "fluent" method chaining)
     */
    public OggDeploymentHistoryBuilder add(final OggPhysicalElement element,
            final OggDeploymentHistory.OggDeploymentStatus status)
    {
        return add(element, status, new Date());
    }

    /**
     * Registers a deployment history event for the specified element with the specified
     * status and timestamp.
     * @param element the element whose history event to record
     * @param status deployment status
     * @param timestamp timestamp for the deployment event
     * @return this builder (for "fluent" method chaining)
     */
    public OggDeploymentHistoryBuilder add(final OggPhysicalElement element,
            final OggDeploymentHistory.OggDeploymentStatus status, final Date timestamp)
    {
        // Records can no longer be added once finish() has run; the check is not atomic with the
        // add.
        if (finished.get())
        {
            throw new IllegalStateException("Builder is already finished");
        }
        if (element == null)
        {
            throw new IllegalArgumentException("Element cannot be null");
        }
        // Also rejects an element whose profile is null, because equals is called on this
        // builder's non-null profile.
        if (!profile.equals(element.getDeploymentProfile()))
        {
            throw new IllegalArgumentException("Element does not belong to same deployment profile as this event.");

        }
        if (timestamp == null)
        {
            throw new IllegalArgumentException("Timestamp cannot be null.");
        }

        // The package constructor does not attach the record to the profile; that only happens in
        // finish().
        OggDeploymentHistory record = new OggDeploymentHistory(this.deploymentLabel);
        record.setPhysicalElement(element);
        // Repeats what setPhysicalElement already set, so the record keeps the element's current
        // schema.
        record.setPhysicalSchema(element.getPhysicalSchema());
        record.setStatus(status);
        record.setDeploymentDate(timestamp);
        this.records.add(record);

        return this;
    }

    /**
     * Finishes building and attaches the deployment history events to
     * the builder's profile.
     * @return all created deployment history records
     */
    public List<OggDeploymentHistory> finish()
    {
        // getAndSet makes a second finish() fail even when two threads call it at once, so records
        // are attached at most once.
        if (finished.getAndSet(true))
        {
            throw new IllegalStateException("Builder is already finished");
        }

        for (OggDeploymentHistory history : records)
        {
            profile.addDeploymentHistory(history);
        }

        // The returned view reflects the internal list, which add() can no longer change after
        // this point.
        return Collections.unmodifiableList(records);
    }

}
