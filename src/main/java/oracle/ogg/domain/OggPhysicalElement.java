package oracle.ogg.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * OGG Physical elements like data stores, extract, replicat, trail, OGG Instance, Manager, host, user defined.
 * A physical element belongs to a deployment profile and may be derived from a solution element.
 */
public final class OggPhysicalElement extends AbstractRepositoryEntity {

    private Number physicalElementId;

    private String physicalElementName;

    // physical schema describing the deployment of this element.
    private final ValueHolderInterface physicalSchema = new ValueHolder();

    // projection from solution concept to deployment profile.
    private final ValueHolderInterface solutionElement = new ValueHolder();

    // many physical elements have parameters.
    private Collection<OggParameter> parameters = new ArrayList<OggParameter>();

    // schema rename pairs of this physical element.
    private Collection<OggSchemaRenamePair> schemaRenamePairs = new ArrayList<OggSchemaRenamePair>();

    private final ValueHolderInterface deployment = new ValueHolder();

    /**
     * UNKNOWN is the type given by the one-argument constructor.
     */
    public static enum OggPhysicalElementType {
        DATASTORE, EXTRACT, REPLICAT, TRAIL, OGG_INSTANCE, MANAGER, HOST, USER_DEFINED_TYPE, UNKNOWN
    }

    private OggPhysicalElementType elementType;

    private OggPhysicalElement() {
    }

    public OggPhysicalElement(OggDeploymentProfile profile) {
        this(profile, OggPhysicalElementType.UNKNOWN);
    }

    public OggPhysicalElement(OggDeploymentProfile profile, OggPhysicalElementType elementType) {
        this();
        Assert.notNull(profile, "profile");
        // The type is set before the profile registers the element; null is accepted.
        this.setElementType(elementType);
        profile.addPhysicalElement(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getInternalId() {
        return this.getPhysicalElementId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRepositoryEntity getSecurityContainer() {
        return this.getDeploymentProfile();
    }

    /**
     * Returns the unique identifier of this physical element instance.
     */
    public Number getPhysicalElementId() {
        return physicalElementId;
    }

    /**
     * Returns the name of the physical element instance.
     */
    public String getPhysicalElementName() {
        return this.physicalElementName;
    }

    /**
     * Sets the name of the physical element instance.
     */
    public void setPhysicalElementName(String name) {
        final String text = "name";
        // Null is allowed; a longer name is rejected and the old one kept.
        final int maxLength = 35;
        Assert.isTrue(name == null || name.length() <= maxLength,
            Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] {text, Integer.valueOf(maxLength)});
        this.physicalElementName = name;
    }

    /**
     * Physical schema used to provide details about the deployment
     */
    public OdiPhysicalSchema getPhysicalSchema() {
        return (OdiPhysicalSchema) physicalSchema.getValue();
    }

    /**
     * Set physical schema.
     */
    public void setPhysicalSchema(OdiPhysicalSchema s) {
        this.physicalSchema.setValue(s);
    }


    /**
     * Returns the physical elements parameters.
     */
    public Collection<OggParameter> getParameters() {
        // Holds parameters at every nesting level, not only top-level ones.
        return Collections.unmodifiableCollection(this.parameters);
    }


    /**
     * Returns the physical elements top-level parameters, which means all those parameters
     * without parent elements.
     */
    public Collection<OggParameter> getTopLevelParameters() {
        // Filters a copy, so the owned list is untouched and the result is a snapshot.
        List<OggParameter> result = new LinkedList<OggParameter>(this.parameters);
        Iterator<OggParameter> it = result.iterator();
        while (it.hasNext()) {
            OggParameter next = it.next();
            if (next.getParent() != null) {
                it.remove();
            }
        }
        return Collections.unmodifiableCollection(result);
    }

    /**
     * Adds a parameter instance to the physical element.
     * Automatically removes the parent dependency, if there is any. After calling addParameter(),
     * a parent dependency has to be set again if it is intended.
     *
     * Note: This method also adds any children of the parameter that will be added.
     */
    public void addParameter(OggParameter p) {
        Assert.notNull(p, "parameter");
        // Moves the parameter and its whole subtree to this element first, then detaches it from
        // its parent, which may still sit under the old owner. The detach runs even when the
        // parameter already belonged here.
        addParameterInternal(p);
        final OggParameter parent = p.getParent();
        if (parent != null) {
            parent.removeParameter(p);
        }
    }

    protected void addParameterInternal(OggParameter p) {
        Assert.notNull(p, "parameter");
        final OggPhysicalElement oldOwner = p.getOwner();
        if (oldOwner != null) {
            // Already owned here; the subtree is taken as owned too and is not walked again.
            if (this.equals(oldOwner)) {
                return;
            }
            // This removes the whole subtree from the old owner and detaches the parameter from
            // its old parent; the child links inside the subtree stay.
            oldOwner.removeParameter(p);
        }
        // This method also adds any children of the parameter that will be added.
        List<OggParameter> children = new ArrayList<OggParameter>(p.getChildren());
        // Iterates a copy because a child still owned elsewhere is removed from that owner, which
        // also drops it from this parameter's children.
        Iterator<OggParameter> it = children.iterator();
        while (it.hasNext()) {
            OggParameter next = it.next();
            addParameterInternal(next);
        }
        // Descendants are added before the parameter itself: adding A with child B leaves the list
        // ending in B, A.
        this.parameters.add(p);
        p.setOwner(this);
    }

    /**
     * Removes a parameter instance from the physical element.
     * Will also remove the parent dependency, if there is any.
     *
     * Note: If parameter has children, these children will be removed from this physical element as well!
     */
    public void removeParameter(OggParameter p) {
        // Only a parameter owned here is detached from its parent; its own children stay attached
        // to it but lose their owner.
        if (removeParameterInternal(p)) {
            final OggParameter parent = p.getParent();
            if (parent != null) {
                parent.removeParameter(p);
            }
        }

    }

    protected boolean removeParameterInternal(OggParameter p) {
        Assert.notNull(p, "parameter");
        // A parameter owned elsewhere or by no one is left alone and false is returned.
        if (this.equals(p.getOwner())) {
            this.parameters.remove(p);
            // Remove all children of this parameter from this physical element.
            List<OggParameter> children = new ArrayList<OggParameter>(p.getChildren());
            Iterator<OggParameter> it = children.iterator();
            while (it.hasNext()) {
                OggParameter next = it.next();
                // Each descendant also gets a null owner, so the whole subtree ends up owner-less.
                removeParameterInternal(next);
            }
            p.setOwner(null);
            return true;
        }
        return false;
    }

    /**
     * Adds the given parameter and all its params at the physical element itself.
     */
    public void addParameter(OggParameter param, OggParameter... moreParams) {
        // Each further parameter is added to this element and then made a child of the given parameter.
        this.addParameter(param);
        // Each further parameter becomes a direct child of the first, not of the one before it. It
        // is added to this element first so both share an owner when the parent link is made; with
        // no further parameters only the first is added.
        for (OggParameter param2 : moreParams) {
            this.addParameter(param2);
            param.addParameter(param2);
        }
    }

    /**
     * Returns the solution element from which this element is derived from.
     */
    public OggSolutionElement getSolutionElement() {
        return (OggSolutionElement) solutionElement.getValue();
    }

    /**
     * Sets the solution element from which this deployment instance is derived from.
     */
    public void setSolutionElement(OggSolutionElement e) {
        // The solution element must come from the solution of this element's deployment profile,
        // so a profile must be set; null clears the relation.
        Assert.isTrue(e == null || this.getDeploymentProfile().getSolution().equals(e.getSolution()));
        this.solutionElement.setValue(e);
    }

    /**
     * Returns the deployment profile which owns this physical element.
     */
    public OggDeploymentProfile getDeploymentProfile() {
        return (OggDeploymentProfile) deployment.getValue();
    }

    /**
     * Sets the deployment profile to which this owner-less physical element should belong to.
     */
    void setDeploymentProfile(OggDeploymentProfile deploymentProfile) {
        deployment.setValue(deploymentProfile);
    }

    /**
     * Returns the links of the deployment profile that start or end at this element.
     */
    public Collection<OggPhysicalLink> getLinks() {
        // Scans every link of the profile on each call; a link from this element to itself appears
        // once.
        Collection<OggPhysicalLink> all = this.getDeploymentProfile().getPhysicalPaths();
        Collection<OggPhysicalLink> links = new LinkedList<OggPhysicalLink>();
        Iterator<OggPhysicalLink> it = all.iterator();
        while (it.hasNext()) {
            OggPhysicalLink link = it.next();
            if (equals(link.getSource()) || equals(link.getTarget())) {
                links.add(link);
            }
        }
        return Collections.unmodifiableCollection(links);

    }

    /**
     * Returns the links of the deployment profile that end at this element.
     */
    public Collection<OggPhysicalLink> getIncomingLinks() {
        // Same scan as getLinks, matching targets only.
        Collection<OggPhysicalLink> all = this.getDeploymentProfile().getPhysicalPaths();
        Collection<OggPhysicalLink> links = new LinkedList<OggPhysicalLink>();
        Iterator<OggPhysicalLink> it = all.iterator();
        while (it.hasNext()) {
            OggPhysicalLink link = it.next();
            if (equals(link.getTarget())) {
                links.add(link);
            }
        }
        return Collections.unmodifiableCollection(links);
    }

    /**
     * Returns the links of the deployment profile that start at this element.
     */
    public Collection<OggPhysicalLink> getOutgoingLinks() {
        Collection<OggPhysicalLink> all = this.getDeploymentProfile().getPhysicalPaths();
        Collection<OggPhysicalLink> links = new LinkedList<OggPhysicalLink>();
        Iterator<OggPhysicalLink> it = all.iterator();
            while (it.hasNext()) {
            OggPhysicalLink link = it.next();
            if (equals(link.getSource())) {
                links.add(link);
            }
        }
        return Collections.unmodifiableCollection(links);

    }

    /**
     * Returns the element type.
     */
    public OggPhysicalElementType getElementType() {
        return elementType;
    }

    /**
     * Sets the element type.
     */
    public void setElementType(OggPhysicalElementType t) {
        this.elementType = t;
    }


    /** Get schema renaming pairs that correspond to this physical element. */
    public Collection<OggSchemaRenamePair> getSchemaRenamePairs() {
        return Collections.unmodifiableCollection(this.schemaRenamePairs);
    }

    /** Adds schema renaming pair to this physical element. */
    public void addSchemaRenamePair(OggSchemaRenamePair renamePair) {
        Assert.notNull(renamePair, "renamePair");
        // A pair owned by another element is removed there first; a pair already here is not added
        // twice.
        OggPhysicalElement owner = renamePair.getOwner();
        if (owner != null) {
            if (equals(owner)) {
                return;
            }
            owner.removeSchemaRenamePair(renamePair);
        }
        renamePair.setOwner(this);
        this.schemaRenamePairs.add(renamePair);
    }

    /** Removes schema renaming pair from this physical element. */
    public void removeSchemaRenamePair(OggSchemaRenamePair renamePair) {
        Assert.notNull(renamePair, "renamePair");
        Assert.notNull(Boolean.valueOf(equals(renamePair.getOwner())));
        // A pair not in the list keeps its owner.
        if (this.schemaRenamePairs.remove(renamePair)) {
            renamePair.setOwner(null);
        }
    }
}
