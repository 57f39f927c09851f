/*
 * Walks an entity's object graph and loads the relationships that an IInitializationCriteria
 * accepts. initialize creates a one-shot instance holding the session, the criteria and a set of
 * visited objects, then starts doInitialize at the entity. For each object, doInitialize looks up
 * its class descriptor and asks the criteria about every foreign-reference mapping. Accepted
 * mappings lead into the referenced object or each collection element, while aggregate mappings
 * are always followed. Value holders from non-transparent indirection are unwrapped through
 * ValueHolderHelper, and the visited set ends cycles and repeat visits.
 */
package oracle.odi.core.persistence.toplink;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.odi.core.persistence.IInitializationCriteria;
import oracle.odi.core.persistence.IRelationshipDescriptor;
import oracle.odi.core.persistence.toplink.support.FieldHelper;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.logging.OdiLevels;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.mappings.AggregateMapping;
import org.eclipse.persistence.mappings.CollectionMapping;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;
import org.eclipse.persistence.mappings.ObjectReferenceMapping;
import org.eclipse.persistence.sessions.Session;

public class TopLinkEntityInitializer
{
    private static Logger sLogger =
        Logger.getLogger(TopLinkEntityInitializer.class.getName());

    /**
     * A relationship descriptor that accesses the source and target classes
     * via an underlying mapping.
     */
    public static class MappingBasedRelationshipDescriptor
        implements IRelationshipDescriptor
    {
        /**
         * Supplies the property name, the source class (the descriptor's Java class), the target
         * reference class and private ownership to the criteria.
         */
        private ForeignReferenceMapping mMapping;
        private Object mSourceObject;

        public MappingBasedRelationshipDescriptor(ForeignReferenceMapping pMapping,
                                                  Object pSourceObject)
        {
            this.mMapping = pMapping;
            this.mSourceObject = pSourceObject;
        }

        @Override
        public String getPropertyName()
        {
            return mMapping.getAttributeName();
        }

        @Override
        public Class getSourceClass()
        {
            return mMapping.getDescriptor().getJavaClass();
        }

        @Override
        public Object getSourceObject()
        {
            return mSourceObject;
        }

        @Override
        public Class getTargetClass()
        {
            return mMapping.getReferenceClass();
        }

        @Override
        public boolean isTargetOwnedBySource()
        {
            // An EclipseLink private-owned mapping is reported to the criteria as the source
            // owning its target.
            return mMapping.isPrivateOwned();
        }
    }

    /**
     * HashSet compares by equals and hashCode, so two distinct but equal entities count as one
     * visit and only the first is walked.
     */
    private HashSet<Object> alreadyIntitializedEntities = new HashSet<Object>();
    private Session mSession;
    private IInitializationCriteria mCriteria;

    /**
     * Private so that every walk goes through initialize and starts with an empty visited set.
     */
    private TopLinkEntityInitializer(Session pSession,
                                     IInitializationCriteria pCriteria)
    {
        mSession = pSession;
        mCriteria = pCriteria;
    }

    public static void initialize(IOdiEntity pEntity,
                                  Session pSession,
                                  IInitializationCriteria pInitializationCriteria)
    {
        TopLinkEntityInitializer intializer =
            new TopLinkEntityInitializer(pSession,
                                         pInitializationCriteria);
        // A null entity is accepted; doInitialize returns at once.
        intializer.doInitialize(pEntity);
    }

    private void doInitialize(Object pObject)
    {
        // Stops on null references and on objects already seen, so a cycle A to B to A ends when A
        // is reached the second time.
        if (pObject == null || alreadyIntitializedEntities.contains(pObject))
        {
            return;
        }

        if (sLogger.isLoggable(OdiLevels.FINER))
        {
            sLogger.finer("doInitialize(" + pObject + ")");
        }

        // Marked before descending, which is what stops the recursion on cycles.
        alreadyIntitializedEntities.add(pObject);

        // Session.getDescriptor returns null for an unmapped class; such objects are marked
        // visited but not descended into.
        ClassDescriptor descriptor = getDescriptor(pObject.getClass());
        if (descriptor != null)
        {
            List<DatabaseMapping> mappings = descriptor.getMappings();
            for (DatabaseMapping lMapping : mappings)
            {
                if (lMapping instanceof ForeignReferenceMapping)
                {
                    ForeignReferenceMapping foreignRefMapping =
                        (ForeignReferenceMapping)lMapping;
                    // A fresh descriptor wrapping this mapping and the current object lets the
                    // criteria decide per object, not just per mapping.
                    if (getCriteria().
                        shouldInitializeRelationship(new MappingBasedRelationshipDescriptor(foreignRefMapping,
                                                                                            pObject)))
                    {
                        doInitializeMapping(pObject, foreignRefMapping);
                    }
                }
                else if (lMapping instanceof AggregateMapping)
                {
                    // Aggregate mappings are followed without asking the criteria.
                    doInitializeAggregateMapping(pObject, ((AggregateMapping)lMapping));
                }
            }
        }
    }

    private void doInitializeAggregateMapping(Object pObject, AggregateMapping pMapping)
    {
        Object attributeValue = getAttributeValue(pMapping, pObject);
        doInitialize(attributeValue);
    }

    /**
     * Mappings that are neither object-reference nor collection mappings are ignored. Object
     * references recurse into the single target, and collections recurse into each element.
     */
    private void doInitializeMapping(Object pObject, ForeignReferenceMapping pMapping)
    {
        if (pMapping instanceof ObjectReferenceMapping)
        {
            Object attributeValue = getAttributeValue(pMapping, pObject);
            // With value-holder indirection the field holds a ValueHolderInterface that must be
            // unwrapped first. Without indirection, or with transparent indirection, the field
            // already holds the object or the collection itself.
            if (pMapping.usesIndirection() && !pMapping.getIndirectionPolicy().usesTransparentIndirection())
            {
                doInitialize(ValueHolderHelper.getValue((ValueHolderInterface)attributeValue));
            }
            else
            {
                doInitialize(attributeValue);
            }
        }
        else if (pMapping instanceof CollectionMapping)
        {
            Object attributeValue = getAttributeValue(pMapping, pObject);
            // Same unwrapping rule as for single references; a transparent collection is instead
            // fetched when it is iterated below.
            if (pMapping.usesIndirection() && !pMapping.getIndirectionPolicy().usesTransparentIndirection())
            {
                attributeValue = ValueHolderHelper.getValue((ValueHolderInterface)attributeValue);
            }

            Collection collection = null;
            // Map-based collection mappings walk only the values; the keys are not initialized.
            if (attributeValue instanceof Map)
            {
                collection = ((Map)attributeValue).values();
            }
            else
            {
                collection = (Collection)attributeValue;
            }

            for (Object object : collection)
            {
                doInitialize(object);
            }
        }
    }

    /**
     * Reads the field named after the mapping attribute straight from the object's class hierarchy
     * through FieldHelper, so an indirection holder comes back raw and must be unwrapped by the
     * caller.
     */
    private Object getAttributeValue(DatabaseMapping pMapping,
                                     Object pObject)
    {
        return
            FieldHelper.getFieldFromHierarchy(pObject.getClass(),
                                              pMapping.getAttributeName(),
                                              pObject);
    }

    private IInitializationCriteria getCriteria()
    {
        return mCriteria;
    }

    private ClassDescriptor getDescriptor(Class pObjectClass)
    {
        // Descriptors come from the session passed to initialize, so classes that session does not
        // map are not walked.
        return mSession.getDescriptor(pObjectClass);
    }
}
