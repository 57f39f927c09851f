package oracle.odi.domain.adapter.dimensional;

import java.util.List;

import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.IDataStore;

/**
 * A level is a set of attributes for each entry in a dimension.
 * 
 * <p>
 * Levels, attributes and data types are similar to entities, attributes and data types in a
 * conceptual ER modeling.
 * </p>
 * <p>
 * Levels define the following tasks:
 * </p>
 * <ul>
 * <li>Bind attributes to a data store to load the dimension.
 * <li>Bind the natural key to a set of columns in the data store to store the surrogate key map and
 * to load parent-child relationships.
 * <li>Bind specific columns to special slowly changing dimension management (like effective dates
 * and flags)
 * </ul>
 * <p>
 * All levels have a default mapping (which can be optional by design) with a data store.
 * </p>
 */
public interface ILevel<A extends ILevelAttribute, P extends IParentRef, D extends IDataStore, K extends INaturalKeyMember>
                extends
                IModelObject {

    public void setName(String name);

    public String getName();

    public void setDescription(String description);

    public String getDescription();

    public IDimension getDimension();

    /**
     * Each parent reference owned by this level points at a parent or grandparent level. Removing
     * one also drops what it held for its hierarchy members.
     */
    public List<P> getParentRefs();

    public void removeParentRef(P parRef);

    public List<A> getLevelAttributes();

    /**
     * Returns the raw ILevelAttribute rather than A, so a typed result needs a cast.
     */
    public ILevelAttribute addLevelAttribute(String attributeName, String attributeDescription);

    /**
     * Move a level attribute in a level after an anchor. The anchor is used the same way as in the
     * core framework for moving objects.
     * 
     * 
     * @param attribute A level attribute to be moved after the {@code anchor}.
     * 
     * @param anchor The anchor where the {@code attribute} should be moved.
     */
    public void moveLevelAttributeAfter(A attribute, A anchor);

    /**
     * 
     * <p>
     * Removes an attribute from a level.
     * </p>
     * <p>
     * If the level has an hierarchy member using this attribute as a parent key attribute, the
     * attribute cannot be removed from the level.
     * </p>
     * <p>
     * If the level uses this attribute as a natural key attribute, the attribute cannot be removed
     * from the level.
     * </p>
     * <p>
     * If the level uses this attribute in the SCD Type 3 management, the attribute cannot be
     * removed from the level.
     * </p>
     * <p>
     * If the level uses this attribute in the SCD Type 2 management, the attribute cannot be
     * removed from the level.
     * </p>
     * <p>
     * If this method is called on a surrogate key attribute and the level orphan row integrity
     * option is set to NONE, the level will have no surrogate key attribute anymore. You should
     * then use {@link #setSurrogateKeyAttribute(ILevelAttribute)} in order to set the surrogate key
     * attribute name. If it is not called, the level cannot be validated.
     * </p>
     * <p>
     * If this method is called on the surrogate key attribute and the level orphan row integrity
     * option is different than NONE, the attribute cannot be removed from the level.
     * </p>
     * <p>
     * Logical cascade will remove all sub-objects of this level attribute.
     * </p>
     * 
     * 
     * @param attribute attribute to be removed.
     */
    public void removeLevelAttribute(A attribute);

    /**
     * May return null after the surrogate key attribute was removed with the orphan option at
     * NONE. The level then cannot be validated until a new one is set.
     */
    public A getSurrogateKeyAttribute();

    public void setSurrogateKeyAttribute(A surrogateKey);

    /**
     * This overload takes the attribute by name and declares Exception. The typed overload above
     * declares none.
     */
    public void setSurrogateKeyAttribute(String surrogate) throws Exception;

    public ILevelAttribute findLevelAttribute(String name);

    public INaturalKeyMember findNaturalKeyMemberByAttributeName(String name);

    /**
     * Takes attribute names rather than attribute objects and declares Exception. An attribute
     * named here can no longer be removed from the level.
     */
    public void setNaturalKeyAttributes(String[] natkeyMembers) throws Exception;

    public List<K> getNaturalKeyMembers();

    public List<K> getOrderedNaturalKeyMembers();

    public void addNaturalKeyMember(A naturalKeyAttribute);

    /**
     * Unlike start date, end date and current flag, which are read back as single attributes, SCD2
     * triggers are read back as a list.
     */
    public void setSCD2TriggerAttribute(A trigger);

    public void setSCD2TriggerAttribute(String trigger) throws Exception;

    public void setSCD2StartDateAttribute(A startDate);

    public void setSCD2StartDateAttribute(String startDate) throws Exception;

    public void setSCD2EndDateAttribute(A endDate);

    public void setSCD2EndDateAttribute(String endDate) throws Exception;

    public void setSCD2CurrentFlagAttribute(String currentFlag) throws Exception;

    public void setSCD2CurrentFlagAttribute(A currentFlag);

    public A getSCD2StartDateAttribute();

    public A getSCD2EndDateAttribute();

    public A getSCD2CurrentFlagAttribute();

    public List<A> getSCD2TriggerAttributes();

    /**
     * <p>
     * Retrieves a data store that is associated with this Dimensional element.
     * </p>
     * 
     * @return A reference to an Odi DataStore within the designer repository.
     */
    public D getBoundDataStore();

    public D getBoundErrorDataStore();

    /**
     * The staging data store pairs with the staging columns bound on level attributes and ref
     * members.
     */
    public D getBoundStagingDataStore();

    public void setBoundStagingDataStore(D dataStore);

    public void setBoundDataStore(D dataStore);

    public void setBoundErrorDataStore(D dataStore);

    /**
     * 
     * @return the position of the level in its dimension.
     */
    public int getPosition();
}
