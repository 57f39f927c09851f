/*
 * Propagates optimistic locking from changed entities up to the entities that own them through
 * relationship mappings. After login on a session broker, postLogin visits every one-to-many and
 * one-to-one mapping whose SHOULD_CASCADE_MAPPING property is Boolean true. For each one it builds
 * an OdiCascadeLockingPolicy and adds it to a set stored under ODI_CASCADE_LOCKING on the
 * mapping's reference descriptor and on that descriptor's inheritance children. When a unit of
 * work computes its change set, postCalculateUnitOfWorkChangeSet flags each changed entity that
 * needs locking. It then calls lockNotifyParent on every policy stored on that entity's
 * descriptor, passing one shared set of marked entities so that no entity is handled twice.
 * postLogin has to run before commits, or no policies exist.
 */
package oracle.odi.core.persistence.toplink.support;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.odi.logging.OdiLevels;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.sessions.ObjectChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkChangeSet;
import org.eclipse.persistence.internal.sessions.UnitOfWorkImpl;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.mappings.UnidirectionalOneToManyMapping;
import org.eclipse.persistence.sessions.SessionEvent;
import org.eclipse.persistence.sessions.SessionEventAdapter;
import org.eclipse.persistence.sessions.changesets.ChangeRecord;

/**
 * Session listener that propagates optimistic locking from changed entities to their parents,
 * for the mappings flagged with {@link #SHOULD_CASCADE_MAPPING}.
 */
public class PartialCascadeLockingListener extends SessionEventAdapter {

    /**
     * Mapping property key; only a Boolean true value makes a one-to-many or one-to-one mapping
     * cascade locking to its owner.
     */
    public static final String SHOULD_CASCADE_MAPPING                         = "PARTIAL_CASCADE_LOCKING_SHOULD_CASCADE_MAPPING";
    /**
     * Mapping property key for an optional ICascadeNotifyParentPreCondition, which is copied into
     * the policy built for that mapping.
     */
    public static final String NOTIFY_PARENT_PRE_CONDITION                    = "PARTIAL_CASCADE_LOCKING_NOTIFY_PARENT_PRE_CONDITION";

    /**
     * Descriptor property key for the set of policies attached to the descriptor because it is the
     * reference (target) side of a cascading mapping.
     */
    static final String ODI_CASCADE_LOCKING = "ODI_CASCADE_LOCKING";

    public static Logger LOGGER = Logger.getLogger("oracle.odi.core.persistence.toplink.support");

    public PartialCascadeLockingListener() {
    }

    /**
     * Only a session broker has its descriptors scanned; any other session returns without
     * changes. Each policy is attached to the mapping's target descriptor, because a change to the
     * target is what must lock the mapping's owner.
     */
    public void postLogin(SessionEvent pEvent) {
        if (pEvent.getSession().isSessionBroker()) {
            Collection<ClassDescriptor> descriptors = pEvent.getSession().getDescriptors().values();

            for (ClassDescriptor descriptor : descriptors) {
                Vector<DatabaseMapping> mappings = descriptor.getMappings();

                for (DatabaseMapping databaseMapping : mappings) {
                    if (isCascadeCandidate(databaseMapping)) {
                        if (shouldCascade(databaseMapping)) {
                            List<ClassDescriptor> referenceDescriptors = new ArrayList<ClassDescriptor>();

                            ClassDescriptor mainReferenceDescriptor = databaseMapping.getReferenceDescriptor();

                            referenceDescriptors.add(mainReferenceDescriptor);

                            // Subclass descriptors get the same policy, so a change to an instance
                            // of any subclass also reaches the owner; an interface policy also
                            // takes its descriptors from the inheritance policy's child list.
                            if (mainReferenceDescriptor.hasInheritance() || mainReferenceDescriptor.hasInterfacePolicy()) {
                                referenceDescriptors.addAll(mainReferenceDescriptor.getInheritancePolicy().getAllChildDescriptors());
                            }

                            for (ClassDescriptor currentDescriptor : referenceDescriptors) {
                                // The set is created lazily the first time a descriptor is reached
                                // by any cascading mapping.
                                if (!currentDescriptor.getProperties().containsKey(ODI_CASCADE_LOCKING)) {
                                    currentDescriptor.setProperty(ODI_CASCADE_LOCKING, new HashSet<OdiCascadeLockingPolicy>());
                                }

                                Set<OdiCascadeLockingPolicy> policies = (Set<OdiCascadeLockingPolicy>)currentDescriptor.getProperty(ODI_CASCADE_LOCKING);

                                OdiCascadeLockingPolicy policy = createCascadeLockingPolicy(databaseMapping);

                                // Policies that are equal by OdiCascadeLockingPolicy's own
                                // equality are stored once, even when several mappings or
                                // inheritance paths reach the same descriptor.
                                if (!policies.contains(policy)) {
                                    policies.add(policy);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the policy from the mapping's owning descriptor, its reference descriptor and the
     * mapping, then copies the key fields that link the two sides.
     */
    private OdiCascadeLockingPolicy createCascadeLockingPolicy(DatabaseMapping pDatabaseMapping) {
        final OdiCascadeLockingPolicy policy = new OdiCascadeLockingPolicy(pDatabaseMapping.getDescriptor(), pDatabaseMapping.getReferenceDescriptor(), pDatabaseMapping);
        if (pDatabaseMapping instanceof OneToManyMapping) {
            OneToManyMapping oneToMany = (OneToManyMapping)pDatabaseMapping;
            // For a one-to-many, the keys pair source key fields with the target's foreign key
            // fields.
            policy.setQueryKeyFields(oneToMany.getSourceKeysToTargetForeignKeys());

            if (pDatabaseMapping instanceof UnidirectionalOneToManyMapping) {
                // In a unidirectional one-to-many, the target's foreign key fields have no mapping
                // in the target descriptor, so the policy is told to handle unmapped fields.
                policy.setShouldHandleUnmappedFields(true);
            }
        } else if (pDatabaseMapping instanceof OneToOneMapping) {
            OneToOneMapping oneToOne = (OneToOneMapping)pDatabaseMapping;
            // The flag is true when the one-to-one is not a foreign-key relationship, meaning the
            // linking foreign key sits on the target side.
            policy.setQueryKeyFields(oneToOne.getSourceToTargetKeyFields(), !oneToOne.isForeignKeyRelationship());

        }
        
        // Without this property the policy keeps whatever precondition it has by default.
        ICascadeNotifyParentPreCondition preCondition = (ICascadeNotifyParentPreCondition)pDatabaseMapping.getProperty(NOTIFY_PARENT_PRE_CONDITION);
        if (preCondition != null) {
            policy.setCascadeNotifyParentPreCondition(preCondition);
        }
        return policy;
    }

    /**
     * A missing property or Boolean false means no cascade; a value that is not a Boolean would
     * fail the cast with ClassCastException.
     */
    private boolean shouldCascade(DatabaseMapping pDatabaseMapping) {
        Boolean shouldCascade = (Boolean)pDatabaseMapping.getProperty(SHOULD_CASCADE_MAPPING);
        return shouldCascade != null && shouldCascade;
    }

    /**
     * Subclasses such as UnidirectionalOneToManyMapping qualify through instanceof; any other
     * mapping type never cascades.
     */
    private boolean isCascadeCandidate(DatabaseMapping pDatabaseMapping) {
        return pDatabaseMapping instanceof OneToManyMapping
            || pDatabaseMapping instanceof OneToOneMapping;
    }

    /**
     * The event's session is the unit of work itself, and the computed change set is taken from
     * the "UnitOfWorkChangeSet" event property.
     */
    public void postCalculateUnitOfWorkChangeSet(SessionEvent pEvent) {
        UnitOfWorkImpl impl = (UnitOfWorkImpl)pEvent.getSession();
        UnitOfWorkChangeSet changeSet = (UnitOfWorkChangeSet)pEvent.getProperty("UnitOfWorkChangeSet");

        // The keys are copied into a list so the loop walks a fixed snapshot even if the change
        // set's map is modified while policies run.
        List<ObjectChangeSet> objectChanges = new ArrayList<ObjectChangeSet>(changeSet.getAllChangeSets().keySet());
        // This set is shared with the policies, so an entity they add is skipped when its own
        // change set comes up later in the loop.
        Set<Object> alreadyMarkedObject = new HashSet<Object>();
        for (ObjectChangeSet objectChangeSet : objectChanges) {
            Object entity = objectChangeSet.getUnitOfWorkClone();
            if (alreadyMarkedObject.contains(entity)) continue;

            boolean hasRealObjectchanges = hasChangesNeedingLocking(objectChangeSet);
            if (hasRealObjectchanges) {
                LOGGER.log(OdiLevels.FINE, entity + " has changes needing locking");
                alreadyMarkedObject.add(entity);

                // Only descriptors with optimistic locking get the forced-change flag, and it is
                // set only if not already present.
                if (objectChangeSet.getDescriptor().usesOptimisticLocking() &&
                    !objectChangeSet.hasForcedChangesFromCascadeLocking()) {
                    objectChangeSet.setHasForcedChangesFromCascadeLocking(true);
                }
                Set<OdiCascadeLockingPolicy> policies = (Set<OdiCascadeLockingPolicy>)objectChangeSet.getDescriptor().getProperty(ODI_CASCADE_LOCKING);


                // A null set means no cascading mapping targets this descriptor, so nothing goes
                // further up.
                if (policies != null) {
                    // we need to cascade up
                    for (OdiCascadeLockingPolicy odiCascadeLockingPolicy : policies) {
                        odiCascadeLockingPolicy.lockNotifyParent(entity, changeSet, impl, alreadyMarkedObject);
                    }
                }
            }
        }
    }

    /**
     * Returns true when any change record is a non-relationship attribute or a relationship
     * attribute with its cascade flag set; otherwise, including an empty change list, false.
     */
    private boolean hasChangesNeedingLocking(ObjectChangeSet pObjectChangeSet) {
        List<ChangeRecord> changes = pObjectChangeSet.getChanges();
        for (Iterator iterator = changes.iterator(); iterator.hasNext();) {
            ChangeRecord changeRecord = (ChangeRecord)iterator.next();
            DatabaseMapping mappingForAttribute = pObjectChangeSet.getDescriptor().getMappingForAttributeName(changeRecord.getAttribute());
            // A null mapping is not a candidate, so it counts as needing locking. Example: a
            // change only to a one-to-many collection without the cascade flag is ignored, while a
            // change to a plain column returns true at once.
            if (isCascadeCandidate(mappingForAttribute)) {
                if (shouldCascade(mappingForAttribute)) {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }
}
