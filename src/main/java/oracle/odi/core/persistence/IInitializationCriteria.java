package oracle.odi.core.persistence;

/**
 * This class represents criteria used at the time of initializing a entity that has relationships.
 * An example would be that of an ITechnology that is initialized to ensure its DataTypes are loaded
 */
public interface IInitializationCriteria
{
    /**
     * These constants are provided as common options around which other IInitializationCriteria implementations
     * can be written to achieve a milieu of custom application requirements.
     * <p/>
     * For example, an implementation of {@link IInitializationCriteria} that would initialize a desired subset of all
     * relationships.
     * <p/>
     * IInitializationCriteria.INITIALIZE_ALL : This initialization criteria indicates that all target entities of relationships,
     * originating at a source entity will be initialized.
     * <p/>
     * IInitializationCriteria.INITIALIZE_PRIVATE : If this initialization criteria is used, only relationships whose
     * target is owned by the source will be initialized.
     */
    public static final IInitializationCriteria INITIALIZE_ALL     = new IInitializationCriteria() {
        // Accepts every relationship, whether or not the target is owned by the source.
        @Override
        public boolean shouldInitializeRelationship(IRelationshipDescriptor pRelationshipDescriptor) {
            return true;
        }
    };

    /**
     * @see #INITIALIZE_ALL
     */
    public static final IInitializationCriteria INITIALIZE_PRIVATE = new IInitializationCriteria() {
        @Override
        public boolean shouldInitializeRelationship(IRelationshipDescriptor pRelationshipDescriptor) {
            // Keeps only owned targets, so referenced objects that belong to something else are
            // not loaded.
            return pRelationshipDescriptor.isTargetOwnedBySource();
        }
    };

    /**
     * Gets the truth value of whether or not the relationship descriptor specified by
     * pRelationshipDescriptor should be initialized.
     *
     * @param pRelationshipDescriptor - The relationship descriptor to evaluate
     */
    boolean shouldInitializeRelationship(IRelationshipDescriptor pRelationshipDescriptor);
}
