package oracle.odi.missingref.support;

import com.torrorix.versioning.SnpsMissingRef;

import java.util.UUID;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.missingref.IMissingRef;

/**
 * This class provides concrete implementation of the
 * IMissingRef interface.
 */
public class DefaultMissingRef implements IMissingRef {
    /**
     * All fields start null and are set only through the setters, so every getter may return null
     * until its setter has been called.
     */
    private Class<? extends IRepositoryEntity> sourceEntityClass;
    private Class<? extends IRepositoryEntity> missingEntityClass;
    /**
     * Kept alongside the reference for callers but not compared in equals.
     */
    private SnpsMissingRef snpsMissingRef;
    private String description;
    private String propertyName;
    private UUID mSourceEntityGlobalId;
    private UUID mMissingEntityGlobalId;

    public DefaultMissingRef() {
        super();
    }

    /**
     * Returns the Odi entity interface the
     * source entity expects to find.
     * @return the Odi entity interface
     * @see oracle.odi.domain.model.ReferenceColumn
     * @see oracle.odi.domain.project.Step
     */
    public Class<? extends IRepositoryEntity> getMissingEntityClass() {
        return missingEntityClass;
    }

    /**
     * Returns the Odi entity interface of the class missing a reference
     * to an entity.
     * @return the Odi entity interface
     * @see oracle.odi.domain.model.OdiColumn
     * @see oracle.odi.domain.project.OdiInterface
     */
    public Class<? extends IRepositoryEntity> getSourceEntityClass() {
        return sourceEntityClass;
    }

    public SnpsMissingRef getSnpsMissingRef() {
        return snpsMissingRef;
    }

    /**
     * Return the description of this missing reference
     * @return the description of this missing reference
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the missing reference.
     * @param pDescription the description of the missing reference.
     */
    public void setDescription(String pDescription) {
        description = pDescription;
    }

    /**
     * Sets the internal representation of the missing reference.
     * @param pSnpsMissingRef the internal representation of the missing reference.
     */
    public void setSnpsMissingRef(SnpsMissingRef pSnpsMissingRef) {
        snpsMissingRef = pSnpsMissingRef;
    }

    /**
     * Sets the Odi entity interface of the class missing a reference
     * to an entity.
     * @param pSourceEntityClass the source entity interface.
     * @see oracle.odi.domain.model.OdiColumn
     * @see oracle.odi.domain.project.OdiInterface
     */
    public void setSourceEntityClass(Class<? extends IRepositoryEntity> pSourceEntityClass) {
        sourceEntityClass = pSourceEntityClass;
    }

    /**
     * Property of the source class missing a reference.
     * @return the property
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Sets the property of the source class missing a reference.
     * @param pPropertyName the property name.
     */
    public void setPropertyName(String pPropertyName) {
        propertyName = pPropertyName;
    }

    /**
     * Sets the Odi entity interface the
     * source entity expects to find.
     * @param pMissingEntityClass the missing entity interface.
     * @see oracle.odi.domain.model.ReferenceColumn
     * @see oracle.odi.domain.project.Step
     */
    public void setMissingEntityClass(Class<? extends IRepositoryEntity> pMissingEntityClass) {
        missingEntityClass = pMissingEntityClass;
    }


    /**
     * Equality uses five values: missing class, missing Global Id, property name, source class and
     * source Global Id. A null field equals only a null field in the other object. The description
     * and snpsMissingRef are ignored, so two references that differ only in those count as the
     * same missing reference.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The runtime classes must match exactly, so an instance of a subclass is never equal to a
        // DefaultMissingRef, even when all five values match.
        if (getClass() != obj.getClass())
            return false;
        DefaultMissingRef other = (DefaultMissingRef) obj;
        // Each block below is a null-tolerant comparison that returns false at the first differing
        // value. The order only decides how soon a mismatch is found, not the result.
        if (missingEntityClass == null) {
            if (other.missingEntityClass != null)
                return false;
        } else if (!missingEntityClass.equals(other.missingEntityClass))
            return false;
        if (mMissingEntityGlobalId == null) {
            if (other.mMissingEntityGlobalId != null)
                return false;
        } else if (!mMissingEntityGlobalId.equals(other.mMissingEntityGlobalId))
            return false;
        if (propertyName == null) {
            if (other.propertyName != null)
                return false;
        } else if (!propertyName.equals(other.propertyName))
            return false;
        if (sourceEntityClass == null) {
            if (other.sourceEntityClass != null)
                return false;
        } else if (!sourceEntityClass.equals(other.sourceEntityClass))
            return false;
        if (mSourceEntityGlobalId == null) {
            if (other.mSourceEntityGlobalId != null)
                return false;
        } else if (!mSourceEntityGlobalId.equals(other.mSourceEntityGlobalId))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((missingEntityClass == null) ? 0 : missingEntityClass.hashCode());
        result = prime * result + ((mMissingEntityGlobalId == null) ? 0 : mMissingEntityGlobalId.hashCode());
        result = prime * result + ((propertyName == null) ? 0 : propertyName.hashCode());
        result = prime * result + ((sourceEntityClass == null) ? 0 : sourceEntityClass.hashCode());
        result = prime * result + ((mSourceEntityGlobalId == null) ? 0 : mSourceEntityGlobalId.hashCode());
        return result;
    }

    /**
     * Returns the Global ID of the Odi entity missing a reference
     * to an entity.
     * @return the Global ID of the Odi entity missing a reference
     * to an entity.
     */
    public UUID getSourceEntityGlobalId() {
        return mSourceEntityGlobalId;
    }

    /**
     * Sets the Global ID of the Odi entity missing a reference
     * to an entity.
     */
    public void setSourceEntityGlobalId(UUID pSourceEntityGlobalId) {
        mSourceEntityGlobalId = pSourceEntityGlobalId;
    }

    /**
     * Returns the Global Id of the Odi entity missing
     * to an entity.
     * @return the Global Id of the Odi entity missing
     * to an entity.
     */
    public UUID getMissingEntityGlobalId() {
        return mMissingEntityGlobalId;
    }

    /**
     * Sets the Global Id of the Odi entity missing
     * to an entity.
     */
    public void setMissingEntityGlobalId(UUID pMissingEntityGlobalId) {
        mMissingEntityGlobalId = pMissingEntityGlobalId;
    }

}
