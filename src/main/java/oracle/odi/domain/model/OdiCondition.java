package oracle.odi.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.relational.ICondition;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <p/>
 * The OdiCondition class manages the conditions for an ODI Model/Datastore.<br>
 * <br>
 * The class contains further important members:<br>
 * - Type: the {@link ConditionType} of the condition<br>
 * - {@link FlexFieldValueManager} to manage any User Defined Flex Fields<br>
 *
 * @see OdiDataStore
 *      <p/>
 */
public class OdiCondition extends AbstractOdiCondition implements IWorkDevelopmentOdiEntity, IFlexFieldUser, ICondition {
    /** A 'condition' message. */
    private ValueHolderInterface message = new ValueHolder();

    /** Indicates if the condition is already existing in the database */
    private boolean inDatabase = false;

    //---------------------------------------------------------------------

    /**
     * The types of a condition, i.e. the origin/source of the condition.
     */
    public enum ConditionType {
        /**
         * The condition is a DB condition.
         */
        DB_CONDITION,
        /**
         * The condition is an ODI condition.
         */
        ODI_CONDITION;
    }

    //---------------------------------------------------------------------

    /** The flexfield values for the instance */
    private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();
    /** The flexfield value manager for the instance */
    private FlexFieldValueManager flexFieldValueManager = new WorkFlexFieldValueManager(
            this) {
        // The manager reads this condition's own list, so flex field overrides are stored per
        // condition.
        protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues() {
            return overridenFlexFieldValues;
        }

        // The flex fields offered depend on the technology of the parent data store's model. The
        // condition must already have a data store, and that data store a model, when this runs.
        protected Collection<OdiTechnology> getUserTechnologies() {
            return Arrays.asList(new OdiTechnology[]{getDataStore().getModel()
                    .getTechnology()});
        }
    };

    //---------------------------------------------------------------------

    /**
     * Constructor
     */
    private OdiCondition() {
    }

    /**
     * Constructor
     *
     * @param pDataStore the parent dataStore.
     * @param pName      The name of the condition.
     */
    public OdiCondition(OdiDataStore pDataStore, String pName) {
        // The data store is used at the end of the constructor, so a null one is rejected before
        // any field is set.
        Assert.notNull(pDataStore, "pDataStore");

        this.setName(pName);

        // "C" is the stored code for an ODI condition. getConditionType reads any value other than
        // "D" as ODI_CONDITION.
        this.setConditionTypeValue("C");

        // New conditions start active and flow-checked, unlike OdiFilter, which starts with both
        // off.
        this.setActive(true);
        this.setFlowCheckEnabled(true);

        // Registration comes last, so the data store receives a condition whose name, type code
        // and flags are already set.
        pDataStore.addCondition(this);
    }

    //---------------------------------------------------------------------

    /**
     * Returns true if the condition is saved in the database.
     *
     * @return true if the condition is saved in the database.
     */
    public boolean isInDatabase() {
        return inDatabase;
    }

    /**
     * Sets if the condition has to be saved in the database.
     *
     * @param pInDatabase true the condition is saved in the database, false otherwise.
     */
    public void setInDatabase(boolean pInDatabase) {
        this.inDatabase = pInDatabase;
    }

    /**
     * Gets the message of the condition.
     *
     * @return The condition message.
     */
    public String getMessage() {
        // The message text is held in a value holder and read through WorkText, not kept as a
        // plain field.
        return WorkText.getText(this.message);
    }

    /**
     * Sets the message for the condition.
     *
     * @param pMessage The condition message.
     */
    public void setMessage(String pMessage) {
        // The text is stored with the CONDITION_MESSAGE_TXT origin so it is kept apart from other
        // texts.
        WorkText
                .setText(this.message, WorkTextOrig.CONDITION_MESSAGE_TXT,
                        pMessage);
    }

    //---------------------------------------------------------------------

    /**
     * Gets the api internal identifier.
     *
     * @return the api internal identifier.
     */
    public Number getConditionId() {
        return this.getId();
    }

    //---------------------------------------------------------------------

    /**
     * Get (Persistent) parent for security.
     *
     * @return dataStore
     */
    public IRepositoryEntity getSecurityContainer() {
        return this.getDataStore();
    }

    /**
     * Get an internal id.
     *
     * @return internal id
     */
    public Serializable getInternalId() {
        // The internal id and the condition id are the same value.
        return this.getConditionId();
    }

    //---------------------------------------------------------------------

    /**
     * @see oracle.odi.domain.flexfields.IFlexFieldUser#getFlexFieldsValues()
     */
    public Collection<IFlexFieldValue> getFlexFieldsValues() {
        return this.flexFieldValueManager.getFlexFieldValues();
    }

    /**
     * @see oracle.odi.domain.flexfields.IFlexFieldUser#initFlexFields(
     *      oracle.odi.domain.topology.finder.IOdiFlexFieldFinder)
     */
    public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder) {
        this.flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
    }

    //---------------------------------------------------------------------

    /**
     * Checks if the condition is a DB condition Returns true if the condition
     * is a DB condition and false if not
     */
    public boolean isDBCondition() {
        // This relies on getConditionType, which throws NullPointerException if the stored type
        // value is null.
        return getConditionType().equals(ConditionType.DB_CONDITION);
    }

    /**
     * Checks if the condition is an ODI condition Returns true if the
     * condition is an ODI condition and false if not
     */
    public boolean isODICondition() {
        return getConditionType().equals(ConditionType.ODI_CONDITION);
    }

    public String getDomainInterfaceType() {
        return ICondition.class.getName();
    }

    public String getQualifiedName() {
        // For example, a data store with qualified name "M.S" and a condition "CK1" give
        // "M.S.CK1".
        return this.getDataStore().getQualifiedName() + "." + this.getName();
    }

    //---------------------------------------------------------------------

    /**
     * Gets the type of the condition.
     *
     * @return the best fitting condition type.
     * @see ConditionType
     */
    public ConditionType getConditionType() {
        // The stored value must not be null here.
        String conditionType = getConditionTypeValue();
        // Only "D" maps to a DB condition. "C", "F" or any other code is reported as
        // ODI_CONDITION.
        if (conditionType.equals("D"))
            return ConditionType.DB_CONDITION;
        else
            return ConditionType.ODI_CONDITION;
    }

    /**
     * Sets the type of the condition.
     *
     * @param pConditionType the type of the condition.
     * @see oracle.odi.domain.model.OdiCondition.ConditionType
     */
    public void setConditionType(ConditionType pConditionType) {
        Assert.notNull(pConditionType, "pConditionType");
        // This is the inverse of getConditionType: DB_CONDITION is stored as "D" and ODI_CONDITION
        // as "C", so a set followed by a get returns the same type.
        String conditionType = pConditionType == ConditionType.DB_CONDITION ? "D"
                : "C";
        super.setConditionTypeValue(conditionType);
    }

    //---------------------------------------------------------------------

    /**
     * Returns the activation status of the condition.
     *
     * @return the activation status
     */
    public boolean isActive() {
        return super.isActive();
    }

    public void setActive(boolean pActive) {
        super.setActive(pActive);
    }

    //---------------------------------------------------------------------

    /**
     * Gets the enabling status for a flow check.
     *
     * @return the enabling status
     */
    public boolean isFlowCheckEnabled() {
        return super.isFlowCheckEnabled();
    }

    /**
     * Sets the enabling status for a flow check.
     *
     * @param pFlowCheckEnabled
     */
    public void setFlowCheckEnabled(boolean pFlowCheckEnabled) {
        super.setFlowCheckEnabled(pFlowCheckEnabled);
    }

    //---------------------------------------------------------------------
}
