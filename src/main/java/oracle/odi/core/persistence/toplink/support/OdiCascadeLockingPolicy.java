package oracle.odi.core.persistence.toplink.support;

import java.util.Set;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.descriptors.CascadeLockingPolicy;
import org.eclipse.persistence.internal.sessions.AbstractRecord;
import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.mappings.DatabaseMapping;

/**
 * Cascade locking policy of one parent mapping, used by {@link PartialCascadeLockingListener}:
 * from a changed child it finds the parent, forces a version change on it and goes on up to the
 * parent's own parents. Each entity is marked once per unit of work.
 */
public class OdiCascadeLockingPolicy extends CascadeLockingPolicy {

    private ICascadeNotifyParentPreCondition<Object> mCascadeNotifyParentPreCondition;

    /**
     * @param pParentDescriptor descriptor of the parent (the source of the mapping)
     * @param pDescriptor descriptor of the child (the target of the mapping)
     * @param pParentMapping the mapping from the parent to the child
     */
    public OdiCascadeLockingPolicy(ClassDescriptor pParentDescriptor, ClassDescriptor pDescriptor,
        DatabaseMapping pParentMapping) {
        // The parent mapping is given directly, and the search for it is turned off.
        super(pParentDescriptor, pDescriptor);
        m_parentMapping = pParentMapping;
        m_lookForParentMapping = false;
    }

    public void setCascadeNotifyParentPreCondition(ICascadeNotifyParentPreCondition pPreCondition) {
        mCascadeNotifyParentPreCondition = pPreCondition;
    }

    /**
     * Forces a change on the parent of pObject, then on the parents of that parent.
     * @param pAlreadyMarkedObject entities already marked in this unit of work, completed here
     */
    public void lockNotifyParent(Object pObject, UnitOfWorkChangeSet pChangeSet, UnitOfWorkImpl pUnitOfWork,
        Set<Object> pAlreadyMarkedObject) {
        // With no precondition set, every change notifies the parent.
        if (mCascadeNotifyParentPreCondition != null && !mCascadeNotifyParentPreCondition.shouldNotifyParent(pObject)) {
            return;
        }
        AbstractRecord row = getMappedTranslationRow(pObject, pUnitOfWork);
        // The unmapped row is tried only when there is no mapped row and the policy handles
        // unmapped fields.
        if (row == null && shouldHandleUnmappedFields()) {
            row = getUnmappedTranslationRow(pObject, pUnitOfWork);
        }
        // Without a row the parent cannot be looked up, so nothing is marked.
        if (row == null) {
            return;
        }
        // The query runs in the unit of work, so the parent is its working copy, whose change set
        // is looked up below.
        Object parent = pUnitOfWork.executeQuery(getQuery(), row);
        // The parent is marked before going further up. This stops on cycles, and a parent shared
        // by several children is marked only once.
        if (parent == null || pAlreadyMarkedObject.contains(parent)) {
            return;
        }
        pAlreadyMarkedObject.add(parent);
        ClassDescriptor parentDescriptor = getParentDescriptorFromInheritancePolicy(parent);
        ObjectChangeSet parentChangeSet = (ObjectChangeSet)pChangeSet.getObjectChangeSetForClone(parent);
        // A parent with no change of its own gets a new change set, registered in the unit of
        // work, to carry the forced change.
        if (parentChangeSet == null) {
            parentChangeSet = parentDescriptor.getObjectBuilder().createObjectChangeSet(parent, pChangeSet, pUnitOfWork);
            pChangeSet.addObjectChangeSet(parentChangeSet, pUnitOfWork, true);
        }
        // Only parents with optimistic locking get a forced change, but the walk still goes up
        // through the others.
        if (parentDescriptor.usesOptimisticLocking() && !parentChangeSet.hasForcedChangesFromCascadeLocking()) {
            parentChangeSet.setHasForcedChangesFromCascadeLocking(true);
        }
        // These are the policies of the parent's own parent mappings, stored on its descriptor
        // under ODI_CASCADE_LOCKING.
        Set<OdiCascadeLockingPolicy> policies =
            (Set<OdiCascadeLockingPolicy>)parentDescriptor.getProperty(PartialCascadeLockingListener.ODI_CASCADE_LOCKING);
        if (policies != null) {
            for (OdiCascadeLockingPolicy policy : policies) {
                policy.lockNotifyParent(parent, pChangeSet, pUnitOfWork, pAlreadyMarkedObject);
            }
        }
    }

    /**
     * Two policies are equal when they follow the same mapping from the same child descriptor.
     */
    @Override
    public boolean equals(Object pObject) {
        if (!(pObject instanceof OdiCascadeLockingPolicy)) {
            return false;
        }
        OdiCascadeLockingPolicy other = (OdiCascadeLockingPolicy)pObject;
        // Comparison is by identity, so policies built for the same mapping and child collapse
        // into one entry of a policy set.
        return m_parentMapping == other.m_parentMapping && m_descriptor == other.m_descriptor;
    }

    @Override
    public int hashCode() {
        // The hash uses the same two identities as equals, which keeps both consistent.
        return System.identityHashCode(m_parentMapping) * 31 + System.identityHashCode(m_descriptor);
    }
}
