package oracle.odi.domain.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.relational.IKey;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <p/>
 * The implementation of a key as it used within a data store.
 * The OdiKey class manages the keys for an ODI Model/Datastore.<br>
 * <br>
 * <p/>
 * The class contains further important members:<br>
 * - {@link FlexFieldValueManager} to manage any User Defined Flex Fields<br>
 *
 * @see OdiDataStore
 * <p/>
 */
public class OdiKey extends AbstractOdiEntity implements IKey<OdiColumn>, IWorkDevelopmentOdiEntity, IFlexFieldUser, oracle.odi.domain.adapter.relational.IKey {
    /**
     * setName enforces this limit. A 129-character name is rejected.
     */
    public static final int NAME_MAX_LENGTH = 128;

    /** The surrogate primary key. */
    private Number keyId;

    /** The name of key */
    private String name;

    /** The key type */
    private KeyType keyType = KeyType.ALTERNATE_KEY;

    /** The data store. */
    private ValueHolderInterface dataStore = new ValueHolder();

    /** The 'active' flag. */
    private boolean active = true;

    /** Indicates whether or not the key is currently persisted in the datastore in the db. */
    private boolean inDatabase = false;

    /** Is used for the flow check. */
    private boolean flowCheckEnabled = true;

    /** Is used for the static check. */
    private boolean staticCheckEnabled = true;

    /**
     * The associated key columns.
     */
    private List<KeyColumn> keyColumns = new ArrayList<KeyColumn>();

    /**
     * Key columns removed from the key, kept by column id for reuse when the column is added again
     */
    private HashMap<Number, KeyColumn> zombieKeyColumns = new LinkedHashMap<Number, KeyColumn>();

    //--------------------------------------------------------------------------------

    public enum KeyType {
        PRIMARY_KEY,
        ALTERNATE_KEY,
        INDEX
    }

    //--------------------------------------------------------------------------------

    /**
     * The flexfield values for the instance
     */
    private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();
    /**
     * The flexfield value manager for the instance
     */
    private FlexFieldValueManager flexFieldValueManager = new WorkFlexFieldValueManager(this) {
        @Override
        protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues() {
            return overridenFlexFieldValues;
        }

        @Override
        protected Collection<OdiTechnology> getUserTechnologies() {
            // The flex fields offered depend on the technology of the owning data store's model,
            // so the key must already be attached to a data store.
            return Arrays.asList(new OdiTechnology[]{getDataStore().getModel().getTechnology()});
        }
    };

    //--------------------------------------------------------------------------------

    /**
     * Constructor.
     */
    private OdiKey() {
    }

    /**
     * Constructor.
     *
     * @param pDataStore datastore.
     * @param pName      name
     */
    public OdiKey(OdiDataStore pDataStore, String pName) {
        Assert.notNull(pDataStore, "DataStore");

        // The name is validated before the key is handed to the data store, so a bad name leaves
        // no key attached.
        this.setName(pName);

        pDataStore.addKey(this);
    }

    //--------------------------------------------------------------------------------

    /**
     * Sets the key's name.
     *
     * @param pName name
     */
    private void setName(String pName) {
        // The name must be non-empty, contain no space character and be at most NAME_MAX_LENGTH
        // characters. Only ' ' is tested, so tabs are not rejected.
        Assert.hasText(pName, "Name");
        Assert.isTrue(pName.indexOf(' ') == -1, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_CONTAIN_WHITESPACES, "Name");
        Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, "Name", NAME_MAX_LENGTH);

        this.name = pName;
    }

    /**
     * Assigns this key to its parent data store.
     *
     * @param pDatastore the new parent data store.
     */
    protected void setDataStore(OdiDataStore pDatastore) {
        this.dataStore.setValue(pDatastore);
    }

    //--------------------------------------------------------------------------------

    public Serializable getInternalId() {
        return this.getKeyId();
    }

    /**
     * Gets the id.
     *
     * @return key id
     * @see IWorkDevelopmentOdiEntity#getInternalId()
     */
    public Number getKeyId() {
        return this.keyId;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the activation status of the key.
     *
     * @return the activation status
     */
    public boolean isActive() {
        return this.active;
    }

    /**
     * Sets the activation status of the key.
     *
     * @param pActive
     */
    public void setActive(boolean pActive) {
        this.active = pActive;
    }

    /**
     * Returns true if the key is saved in the database.
     *
     * @return true if the key is saved in the database.
     */
    public boolean isInDatabase() {
        return inDatabase;
    }

    /**
     * Sets if the key has to be saved in the database.
     *
     * @param pInDatabase true the key is saved in the database, false otherwise.
     */
    public void setInDatabase(boolean pInDatabase) {
        this.inDatabase = pInDatabase;
    }

    public IRepositoryEntity getSecurityContainer() {
        return this.getDataStore();
    }

    /**
     * Returns the data store.
     *
     * @return data store containing this key
     */
    public OdiDataStore getDataStore() {
        return (OdiDataStore) ValueHolderHelper.getValue(this.dataStore);
    }

    //--------------------------------------------------------------------------------

    /**
     * Get the type of key.
     *
     * @return Constant indicating the type of key: PRIMARY_KEY ALTERNATE_KEY INDEX
     * @see KeyType
     */
    public KeyType getKeyType() {
        return this.keyType;
    }

    /**
     * Sets the key's type.
     * A datastore can have no or just one primary key.
     *
     * @param pKeyType Constant indicating the type of key: PRIMARY_KEY ALTERNATE_KEY INDEX
     * @see {@link KeyType}
     */
    public void setKeyType(KeyType pKeyType) throws IllegalArgumentException {
        Assert.notNull(pKeyType, "KeyType");

        // A data store may have at most one primary key. The check runs only when switching to
        // PRIMARY_KEY, and switching away from it is unchecked.
        if (pKeyType.equals(KeyType.PRIMARY_KEY)) {
            // assert that there isn't a primary key yet
            Assert.isNull(getDataStore().getPrimaryKey(), Messages.ERR_MODEL_DATASTORE_HAS_KEY);
        }
        this.keyType = pKeyType;
    }

    /**
     * @return returns true if the key is enabled during a run that performs a flow check.
     */
    public boolean isFlowCheckEnabled() {
        return this.flowCheckEnabled;
    }

    /**
     * @param pFlowCheckEnabled switches flow check during run of a interface or procedure
     */
    public void setFlowCheckEnabled(boolean pFlowCheckEnabled) {
        this.flowCheckEnabled = pFlowCheckEnabled;
    }

    /**
     * @return returns true if the key is enabled during a run that performs a static check.
     */
    public boolean isStaticCheckEnabled() {
        return this.staticCheckEnabled;
    }

    /**
     * @param pStaticCheckEnabled switches static check during run of a interface or procedure
     */
    public void setStaticCheckEnabled(boolean pStaticCheckEnabled) {
        this.staticCheckEnabled = pStaticCheckEnabled;
    }

    public List<OdiColumn> getColumns() {
        // Sorting reorders the backing list in place, so after any call keyColumns is in position
        // order. Positions are small and 1-based, so subtraction cannot overflow.
        Collections.sort(keyColumns, new Comparator<KeyColumn>() {

            public int compare(KeyColumn pO1, KeyColumn pO2) {
                return pO1.getPosition() - pO2.getPosition();
            }
        });

        // The result is a copy wrapped read-only, so later adds, removes or moves do not show in a
        // list already returned.
        List<OdiColumn> columns = new ArrayList<OdiColumn>(this.keyColumns.size());

        for (KeyColumn keyCol : keyColumns) {
            columns.add(keyCol.getColumn());
        }

        return Collections.unmodifiableList(columns);
    }

    public void addColumn(OdiColumn pColumn) {
        Assert.notNull(pColumn, "Column");
        // key and column must belong to the same data store
        Assert.isTrue(pColumn.getDataStore().equals(getDataStore()), Messages.ERR_MODEL_FILLIG_IS_FORBIDDEN);


        // A column removed earlier gets its old KeyColumn back, looked up by column id, instead of
        // a new one.
        KeyColumn keyCol = zombieKeyColumns.get(pColumn.getColumnId());
        if (keyCol == null) {
            keyCol = new KeyColumn(this, pColumn);
        }

        // New columns go at the end, and positions are 1-based. A key with 2 columns gives the
        // added column position 3.
        keyCol.setPosition(keyColumns.size() + 1);
        if (!keyColumns.contains(keyCol)) {
            keyColumns.add(keyCol);
        }
    }

    //-----------------------------------------------------------------------

    public void removeColumn(OdiColumn pColumn) {
        Assert.notNull(pColumn, "Column");
        boolean associated = false;
        int removedPosition = 0;
        Iterator<KeyColumn> iter = keyColumns.iterator();
        while (iter.hasNext()) {
            KeyColumn keyCol = iter.next();
            if (keyCol.getColumn().equals(pColumn)) {
                removedPosition = keyCol.getPosition();
                associated = true;
                // Removed entries are kept by column id so addColumn can reuse them.
                zombieKeyColumns.put(keyCol.getColumn().getColumnId(), keyCol);
                //removing the column from the colleciton of "keyColumns"
                iter.remove();
            }
        }
        // This closes the gap left by the removed column. For example, positions 1,2,3 with 2
        // removed become 1,2.
        Iterator positionIter = keyColumns.iterator();
        while (positionIter.hasNext()) {
            KeyColumn keyCol = (KeyColumn) positionIter.next();
            if (keyCol.getPosition() > removedPosition) {
                keyCol.setPosition(keyCol.getPosition() - 1);
            }
        }

        // Throws if the column was not part of the key.
        Assert.isTrue(associated, Messages.ERR_MODEL_COLUMN_ISNT_ASSOCIATED_WITH_ODI_KEY);
    }

    //-----------------------------------------------------------------------

    /**
     * @see IFlexFieldUser#getFlexFieldsValues()
     */
    public Collection<IFlexFieldValue> getFlexFieldsValues() {
        return this.flexFieldValueManager.getFlexFieldValues();
    }

    /**
     * @see IFlexFieldUser#initFlexFields(IOdiFlexFieldFinder)
     */
    public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder) {
        this.flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
    }

    //-----------------------------------------------------------------------

    /**
     * Moves a column from a given position in the list of columns to a new position.
     *
     * @param pColumn   The column to move.
     * @param pPosition The position to move to.
     * @throws IllegalArgumentException if the column is not found in the key.
     */
    public void moveColumn(OdiColumn pColumn, int pPosition) {
        Assert.notNull(pColumn, "Column");

        // getColumns also sorts keyColumns in place as a side effect.
        Assert.isTrue(this.getColumns().contains(pColumn), Messages.ERR_MODEL_COLUMN_ISNT_PRESENT_IN_KEY);
        // Valid targets are 1 to the number of columns, inclusive.
        Assert.isTrue(!(pPosition <= 0 || pPosition > keyColumns.size()), Messages.ERR_MODEL_POSITION_IS_INVALID);

        KeyColumn pKeyColumn = null;

        for (KeyColumn col : keyColumns) {
            if (col.getColumn().equals(pColumn)) {
                pKeyColumn = col;
                break;
            }
        }

        // The moved entry keeps its old position until the end, so every comparison in this loop
        // uses the starting position. Moving A from 1 to 3 in A1 B2 C3 D4 gives B1 C2 A3 D4.
        // Moving D from 4 to 2 gives A1 D2 B3 C4.
        for (KeyColumn aColumn : keyColumns) {
            // Let's traverse down towards the new position
            if (pKeyColumn.getPosition() < pPosition) {
                // Does the current column lie behind pColumn and is it lesser than the new position ?
                if (!aColumn.equals(pKeyColumn) &&
                        aColumn.getPosition() > pKeyColumn.getPosition() &&
                        aColumn.getPosition() <= pPosition) {
                    // move the current position back
                    aColumn.setPosition(aColumn.getPosition() - 1);
                }
            } else // Or let's traverse up towards the new position
            if (pKeyColumn.getPosition() > pPosition) {

                if (!aColumn.equals(pColumn) &&
                        aColumn.getPosition() < pKeyColumn.getPosition() &&
                        aColumn.getPosition() >= pPosition) {
                    // move the current position forward
                    aColumn.setPosition(aColumn.getPosition() + 1);
                }

            }
        }
        // This is set only after the loop, because the shifts above compare against the old
        // position.
        pKeyColumn.setPosition(pPosition);
    }

    //-----------------------------------------------------------------------

    public ILocation getObjectLocation(IContext context) {
        return this.getDataStore().getObjectLocation(context);
    }

    public String getDomainInterfaceType() {
        return oracle.odi.domain.adapter.relational.IKey.class.getName();
    }

    public String getQualifiedName() {
        // Unlike OdiCondition, this uses the plain model and data store names, not their qualified
        // names. Model "M", data store "S" and key "PK_S" give "M.S.PK_S".
        return this.getDataStore().getModel().getName() + "." +
                this.getDataStore().getName() + "." +
                this.getName();
    }

    //---------------------------------------------------------------------

    /**
     * Is the key an alternate key (AK) Returns true if the key is an alternate
     * key and false if not
     *
     * @see oracle.odi.domain.adapter.relational.IKey#isAK()
     */
    public boolean isAK() {
        return this.getKeyType().equals(KeyType.ALTERNATE_KEY);
    }

    /**
     * Is the key an primary key (PK) Returns true if the key is an primary key
     * and false if not
     *
     * @see oracle.odi.domain.adapter.relational.IKey#isPK()
     */
    public boolean isPK() {
        return this.getKeyType().equals(KeyType.PRIMARY_KEY);
    }

    /**
     * Is the key an index (I) Returns true if the key is an index and false if
     * not
     *
     * @see oracle.odi.domain.adapter.relational.IKey#isIndex()
     */
    public boolean isIndex() {
        return this.getKeyType().equals(KeyType.INDEX);
    }

    //---------------------------------------------------------------------
}
