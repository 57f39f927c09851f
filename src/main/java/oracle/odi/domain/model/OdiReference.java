package oracle.odi.domain.model;

import com.torrorix.language.SnpsLanguage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkFlexFieldValueManager;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionStringParser;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;
import oracle.odi.domain.xrefs.expression.contexts.CompoundExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.GlobalExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.IExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.OdiDataStoreExpressionContext;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <b>OdiReference</b> represents a Reference in an Odi Model. <br>
 * A <b>Reference</b> is a relation between two OdiDataStores
 * A <b>Reference</b> can have multiple reference columns <br>
 * 
 */
public class OdiReference extends AbstractOdiEntity implements
											IWorkDevelopmentOdiEntity,
											IFlexFieldUser {
	
	/**
	 * Default Max length of the Primary DataStore Alias
	 */
	public static final int PRIMARY_DATASTORE_ALIAS_MAX_LENGTH = 128;

	/**
	 * Default Max length of a Name
	 */
	public static final int NAME_MAX_LENGTH = 128;
	
	/**
	 * Cascading Rule Enum value
	 */
	public static enum CascadingRule  {CASCADE, NO_ACTION, RESTRICT, SET_NULL };
	
	/**
	 * Reference Type Number as Enum value
	 */
	public static enum ReferenceType {
		/**
		 * Reference Type defined in the Database
		 */
		DB_REFERENCE,
		/**
		 * Reference Type defined in ODI
		 * (Column wise mapping defined)
		 */
	ODI_REFERENCE,
	/**
	 * Reference type defined as JoinExpresion
	 */
	COMPLEX_REFERENCE
	};
	
	/**
	 * Unique Reference Id
	 */
	private Number referenceId;
	
	/**
	 *  Name of the reference
	 */
	private String name;
	
	/**
	 * Cascading Rule for Delete <br>
	 * See CascadingRules
	 */
	private CascadingRule deleteAction;
	/**
	 * Cascading Rule for Update <br>
	 * See CascadingRules
	 */
	private CascadingRule updateAction;
	
	/**
	 * Foreign DataStore <br>
	 */
	private ValueHolderInterface foreignDataStore = new ValueHolder();

	/**
	 * Primary DataStore (always the real object)
	 */
	private ValueHolderInterface primaryDataStore = new ValueHolder();
	/**
	 * Valueholder for the ODIShorcut Primary datastore
	 */
	private ValueHolderInterface primaryDataStoreShortcut = new ValueHolder();
	/**
	 * Name of the primary DataStore
	 */
	private String primaryDataStoreName;
	/**
	 * Name of the primary CatalogName
	 */
	private String primaryDataStoreCatalogName;
	/**
	 * Name of the primary SchemaName
	 */
	private String primaryDataStoreSchemaName;
	/**
	 * Alias for the primary DataStore
	 */
	private String primaryDataStoreAlias;
	
	/**
	 * Reference type
	 */
	private ReferenceType referenceType = ReferenceType.ODI_REFERENCE;
	
	/**
	 * Join expression (only valid for {@link ReferenceType#COMPLEX_REFERENCE} references) 
	 */
	private ValueHolderInterface complexSqltxt = new ValueHolder();

	/**
	 * boolean value for active flag
	 */
	private boolean active = true;
	
	/**
	 * boolean value for flowcheck flag
	 */
	private boolean flowCheckEnabled = true;
	
	/**
	 * Static Constraint
	 */
	private boolean staticCheckEnabled = true;
	
	/**
	 * Reference Columns
	 */
	private List<ReferenceColumn> referenceColumns  = new ArrayList<ReferenceColumn>();
	
	/**
	 * Reference to the model of the primary DataStore
	 */
	private ValueHolderInterface primaryModel = new ValueHolder();
	
	/**
	 * Overridden flexfield values
	 */	
	private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();
	
	/**
	 * Flexfield values for this reference; the anonymous manager reads the overridden values held
	 * by this entity and takes its technology from the primary datastore's model.
	 */
	private FlexFieldValueManager flexFieldValueManager = new WorkFlexFieldValueManager(this) {
		
		@Override
		protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues() {
			return overridenFlexFieldValues;
		}
		
		@Override
		protected Collection<OdiTechnology> getUserTechnologies() {
			// Needs the primary datastore and its model to be set, so flexfields can only be
			// resolved after construction has set the primary datastore.
			return Arrays.asList(getPrimaryDataStore().getModel().getTechnology());
		}
	};
	
	/**
	 * Default constructor for persistence engine
	 */
	private OdiReference() {
		// only used by peristence engine
	}
	
	/**
	 * Constructor 
	 * @param pForeignDataStore Foreign DataStore
	 * @param pPrimaryDataStore Primary DataStore
	 * @param pName Name of the reference
	 */
	public OdiReference(OdiDataStore pForeignDataStore, OdiDataStore pPrimaryDataStore, String pName) {
		Assert.notNull(pForeignDataStore, "pForeignDataStore"); 
		Assert.notNull(pPrimaryDataStore, "pPrimaryDataStore");
		
		// Set the name of the reference first, so a bad name leaves no datastore holding it
		setName(pName);
		
		// Set relationship to foreign datastore
		setForeignDataStore(pForeignDataStore);
		// The foreign datastore must be set before this call so the datastore registers a
		// reference whose foreign side already points back at it.
		pForeignDataStore.addOutboundReference(this);
		
		// Set relationship to primary datastore
		setPrimaryDataStore(pPrimaryDataStore);
	}

	/**
	 * Sets the complex join expression.
	 * 
	 * @param pExpression Valid Expression
	 */
	public void setComplexSqlExpression(Expression pExpression) {
		// Only complex references hold a join expression; any other type fails here before the
		// text holder is touched.
		Assert.isTrue(getReferenceType().equals(ReferenceType.COMPLEX_REFERENCE),
				Messages.ERR_MODEL_WRONG_REFERENCE_TYPE_FOR_DEFINITION, ReferenceType.COMPLEX_REFERENCE);
		ExpressionUtils.setExpression(complexSqltxt, WorkTextOrig.REFERENCE_SQL_EXPRESSION, pExpression);		
	}

	/**
	 * Defines the complex join expression of this join using text definition.
	 * @param pExpressionString Complex Join text Expression
	 * @param pGlobalContext Global Context	
	 * @param pLanguage SnspLanguage 
	 */
	public void setComplexSqlExpression(String pExpressionString, GlobalExpressionContext pGlobalContext, SnpsLanguage pLanguage) {
		
		// Column names in the expression are resolved against the global context first, then the
		// foreign datastore, then the primary datastore.
		CompoundExpressionContext context  = new CompoundExpressionContext(new IExpressionContext[] {
				pGlobalContext,
				new OdiDataStoreExpressionContext(getForeignDataStore()),
				new OdiDataStoreExpressionContext(getPrimaryDataStore())
		});
		
		ExpressionStringParser parser = new ExpressionStringParser(pLanguage, context);
		// Delegates to the typed setter, so the complex-reference type check applies to text input
		// too.
		setComplexSqlExpression(parser.parse(pExpressionString));
		
	}
	
	/**
	 * Gets the complex join expression of this join. <br>
	 * Only allowed for {@link ReferenceType#COMPLEX_REFERENCE} references
	 * @return Complex Join Expression
	 */	
	public Expression getComplexSqlExpression() {
		Assert.isTrue(getReferenceType().equals(ReferenceType.COMPLEX_REFERENCE), 
				Messages.ERR_MODEL_WRONG_REFERENCE_TYPE_FOR_OBTAINING, ReferenceType.COMPLEX_REFERENCE);
		return ExpressionUtils.getExpression(complexSqltxt);
	}
	
	/**
	 * Gets the unique reference as an abstraction of the internal id
	 * 
	 * @return referenceId
	 */
	public Serializable getInternalId() {
		return getReferenceId();
	}

	/**
	 * Gets the name of the OdiReference
	 * 
	 * @return Name of OdiReference
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the name of the Reference
	 * 
	 * @param pName
	 *            Name for the Reference
	 */
	public void setName(String pName) {
		Assert.hasText(pName, "pName");
		// A name of exactly 128 characters is accepted; 129 fails.
		Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, "pName", NAME_MAX_LENGTH);

		this.name = pName;
	}
	
	
	/**
	 * Returns the ReferenceType of the reference
	 * 
	 * @return The ReferenceType
	 */	
	public ReferenceType getReferenceType() {
		return referenceType;
	}
	
	/**
	 * Sets the ReferenceType
	 * 
	 * @param pReferenceType ReferenceType
	 */
	public void setReferenceType(ReferenceType pReferenceType) {
		Assert.notNull(pReferenceType, "pReferenceType");
		// Switching to COMPLEX_REFERENCE drops every existing column mapping and does not restore
		// it when switching back; other type changes keep the columns.
		referenceType = pReferenceType;
		// Clear all reference column for COMPLEX_REFERENCE
		if (referenceType == ReferenceType.COMPLEX_REFERENCE) {
			clearReferenceColumns();
		}
	}
	
	/**
	 * Gets the DeleteAction defined for the reference
	 * 
	 * @return The DeleteAction
	 */
	public CascadingRule getDeleteAction() {
		return deleteAction;
	}
	
	/**
	 * Sets the DeleteAction for the reference
	 * 
	 * @param pDeleteAction
	 *            DeleteAction for the reference
	 */
	public void setDeleteAction(CascadingRule pDeleteAction) {
		this.deleteAction = pDeleteAction;
	}

	/**
	 * Gets the UpdateAction defined for the reference
	 * 
	 * @return The UpdateAction
	 */
	public CascadingRule getUpdateAction() {
		return updateAction;
	}
	
	/**
	 * Sets the UpdateAction for the reference
	 * 
	 * @param pUpdateAction
	 *            UpdateAction for the reference
	 */
	public void setUpdateAction(CascadingRule pUpdateAction) {
		this.updateAction = pUpdateAction;
	}
	
	/**
	 * Gets the repository parent entity for security.
	 * @return Repository parent entity for security.
	 */
	public IRepositoryEntity getSecurityContainer() {
		return getForeignDataStore();
	}
	
	/**
	 * Returns the Foreign DataStore of the reference	
	 * 
	 * @return Foreign DataStore received from the value holder
	 * 		   of the object
	 */
	public OdiDataStore getForeignDataStore() {
		return (OdiDataStore) ValueHolderHelper.getValue(foreignDataStore);
	}
	
	/**
	 * Gets the PrimaryDataStore of the relation
	 * @return PrimaryDataStore received from the value holder
	 * 		   of the object
	 */
	public OdiDataStore getPrimaryDataStore() {
		return (OdiDataStore) ValueHolderHelper.getValue(primaryDataStore);
	}
	
	/**
	 * Gets the shortcut of the primary DataStore, if it was given as a shortcut
	 * 
	 * @return OdiDataStore
	 */
	public OdiDataStore getPrimaryDataStoreShortcut() {
		return (OdiDataStore) ValueHolderHelper.getValue(primaryDataStoreShortcut);
	}
	
	/**
	 * Gets the  referenceId
	 * 
	 * @return Unique id of the reference
	 */
	public Number getReferenceId() {
		return referenceId;
	}

	/**
	 * Sets the foreign DataStore
	 * 
	 * @param pForeignDataStore
	 *            Foreign DataStore
	 */
	protected void setForeignDataStore(OdiDataStore pForeignDataStore) {
		foreignDataStore.setValue(pForeignDataStore);
	}

	/**
	 * Set/Reset the Primary Datastore. The reference columns are cleared when a
	 * different primary data store was set before.
	 * 
	 * @param pPrimaryDataStore OdiDataStore
	 */
	public void setPrimaryDataStore(OdiDataStore pPrimaryDataStore) {
		Assert.notNull(pPrimaryDataStore, "pPrimaryDataStore");
		
		OdiDataStore previous = getPrimaryDataStore();
		// Setting the same primary datastore again is a no-op, so existing column mappings
		// survive.
		if (previous != null && previous.equals(pPrimaryDataStore)) {
			return;
		}
		
		// Clear column mapping when primary datastore is renewed
		if (previous != null) {
			// Columns are cleared only when a different datastore replaces an existing one; on the
			// first assignment the list is still empty.
			clearReferenceColumns();
		}
		
		// We store always the blueprint (real object) in here !!!
		OdiDataStore realDs = pPrimaryDataStore.getRealObject();
		// Reset all Primary key columns
		resetReferenceColumns(realDs);
		// Connect to blueprint
		primaryDataStore.setValue(realDs);
		// Set the photo name of the datastore here
		primaryDataStoreName = realDs.getName();
		// Set the model
		primaryModel.setValue(pPrimaryDataStore.getModel());
		// Default primary Alias
		primaryDataStoreAlias = realDs.getDefaultAlias();
		// Set the default schema
		if (pPrimaryDataStore.getModel().getLogicalSchema() != null) {
			// The schema name is only derived when the model has a logical schema, a reverse
			// context and a physical schema in that context; otherwise the previous value is kept.
			OdiContext context = pPrimaryDataStore.getModel().getReverseContext();
			if (context != null) {
				OdiPhysicalSchema physicalSchema = pPrimaryDataStore.getModel().getLogicalSchema().getPhysicalSchema(context);
				if (physicalSchema != null) {
					// Technologies without schema support leave the schema name unchanged.
					if (physicalSchema.getTechnology().isSchemaSupported()) primaryDataStoreSchemaName = physicalSchema.getSchemaName();					
				}
			}
		}

		// If the given datastore is a shortcut we have to remember it.
		setPrimaryDataStoreShortcut(pPrimaryDataStore.isShortcut() ? pPrimaryDataStore : null);
	}
	
	/**
	 * <b>This method should not be used  by applications.</b>
	 * Set/Reset the primary data store in case of shortcuts. Reset existing columns
	 * mapping to the primary data store where possible.
	 * 
	 * @param pPrimaryDataStore Predecessor primary table
	 */
	void resetPrimaryDataStore(OdiDataStore pPrimaryDataStore) {
		Assert.notNull(pPrimaryDataStore, "pPrimaryDataStore");

		// Unlike setPrimaryDataStore, columns are not cleared: each is remapped by name onto the
		// new real datastore and only unmatched ones are dropped.
		resetReferenceColumns(pPrimaryDataStore.getRealObject());
		primaryDataStore.setValue(pPrimaryDataStore.getRealObject());
		// The name comes from the given datastore, which may be a shortcut, whereas
		// setPrimaryDataStore uses the real datastore's name.
		primaryDataStoreName = pPrimaryDataStore.getName();
		primaryDataStoreAlias = pPrimaryDataStore.getRealObject().getDefaultAlias();
		primaryModel.setValue(pPrimaryDataStore.getModel());
		if (pPrimaryDataStore.getModel().getLogicalSchema() != null) {
			// Here the schema name is the logical schema's name, not a physical schema name as in
			// setPrimaryDataStore.
			primaryDataStoreSchemaName = pPrimaryDataStore.getModel().getLogicalSchema().getName();				
		}

		// Store refreshed shortcut
		setPrimaryDataStoreShortcut(pPrimaryDataStore.isShortcut() ? pPrimaryDataStore : null);
	}

	/**
	 * Sets the shortcut of the primary datastore
	 * 
	 * @param pPrimaryDataStoreShortcut
	 *            primary datastore shortcut, or null
	 */
	private void setPrimaryDataStoreShortcut(OdiDataStore pPrimaryDataStoreShortcut) {
		primaryDataStoreShortcut.setValue(pPrimaryDataStoreShortcut);
	}


	
	/**
	 * Removes all reference columns.
	 */
	private void clearReferenceColumns() {
		// Detach each reference column from this reference and remove it
		Iterator<ReferenceColumn> iter = referenceColumns.iterator();
		while (iter.hasNext()) {
			ReferenceColumn refCol = iter.next();
			// Detaches the column from this reference before removing it, so it no longer points
			// back at a reference that has dropped it.
			refCol.setReference(null);
			iter.remove();
		}
	}
	
	/**
	 * Resets primary key columns of referencing reference columns to the given table 
	 * by column name and removes reference columns where the primary key cannot be found in the given
	 * table.
	 * 
	 * @param pNewPrimaryTable reset primary key 
	 */
	private void resetReferenceColumns(OdiDataStore pNewPrimaryTable) {
		Iterator<ReferenceColumn> iter = referenceColumns.iterator();
		while (iter.hasNext()) {
			ReferenceColumn refCol = iter.next();
			// The primary key column may be a shortcut, so it is matched by name rather than by
			// identity.
			OdiColumn col = refCol.getPrimaryKeyColumn(); // could be a shortcut
			// The stored column name is the fallback when the column object is null.
			String colName = refCol.getPrimaryKeyColumnName();
			if (col != null) {
				colName = col.getName();
			}
			try {
				// A column with the same name on the new table keeps the mapping; a lookup that
				// throws removes the mapping instead of failing the whole reset.
				refCol.setPrimaryKeyColumn(pNewPrimaryTable.getColumn(colName));			
			} catch (DomainRuntimeException e) {
				// Removed columns keep their positions, so the remaining positions can have gaps
				// after a reset.
				iter.remove();
			}
		}
	}


	/**
	 * Returns the alias of the primary DataStore. Only allowed for {@link ReferenceType#COMPLEX_REFERENCE}
	 * @return Alias of the primary DataStore
	 */
	public String getPrimaryDataStoreAlias() {
		Assert.isTrue(getReferenceType().equals(ReferenceType.COMPLEX_REFERENCE),
                Messages.ERR_MODEL_WRONG_TYPE_FOR_ACCESS,
                ReferenceType.COMPLEX_REFERENCE);
		return this.primaryDataStoreAlias;
	}
	
	/**
	 * Creates a new alias for the primary data store. Only allowed for {@link ReferenceType#COMPLEX_REFERENCE}
	 *
	 * @param pPrimaryDatastoreAlias
	 *            Alias for the primary datastore
	 */
	public void setPrimaryDataStoreAlias(String pPrimaryDatastoreAlias) {
		Assert.hasText(pPrimaryDatastoreAlias, "pPrimaryDatastoreAlias");
		// Length is checked before the type check, so an overlong alias fails with the length
		// message even on a non-complex reference.
		Assert.isTrue(pPrimaryDatastoreAlias.length() <= PRIMARY_DATASTORE_ALIAS_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, "pPrimaryDatastoreAlias", PRIMARY_DATASTORE_ALIAS_MAX_LENGTH); 		
		Assert.isTrue(getReferenceType().equals(ReferenceType.COMPLEX_REFERENCE),
				      Messages.ERR_MODEL_WRONG_TYPE_FOR_SETTING, ReferenceType.COMPLEX_REFERENCE);
		this.primaryDataStoreAlias = pPrimaryDatastoreAlias;
	}
	
	
	
	
	/**
	 * Whether this reference is active.
	 * 
	 * @return boolean active
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Set to active state
	 * 
	 * @param pActive
	 */
	public void setActive(boolean pActive) {
		active = pActive;
	}	
	
	/**
	 * Whether flow check is enabled for this reference.
	 * 
	 * @return boolean flow check enabled
	 */
	public boolean isFlowCheckEnabled() {
		return flowCheckEnabled;
	}
	
	/**
	 * Set to flow check enabled
	 * 
	 * @param pFlowCheckEnabled Enabled State
	 */
	public void setFlowCheckEnabled(boolean pFlowCheckEnabled) {
		flowCheckEnabled = pFlowCheckEnabled;
	}	
	
	/**
	 * Returns the staticCheckEnabled (Flag if this reference is used for static checks)
	 * 
	 * @return Enabled State for static checks
	 */
	public boolean isStaticCheckEnabled() {
		return staticCheckEnabled;
	}
	
	/**
	 * Sets the staticCheckEnabled Flag
	 * 
	 * @param pStaticCheckEnabled
	 *            Enabled State of static check
	 */
	public void setStaticCheckEnabled(boolean pStaticCheckEnabled) {
		staticCheckEnabled = pStaticCheckEnabled;
	}
	
	/**
	 * Gets all defined reference columns.
	 * The returned reference columns are ordered by position
	 *
	 * @return Returns the refCols collection. 
	 */	
	public Collection<ReferenceColumn> getReferenceColumns() {
		ArrayList<ReferenceColumn> result = new ArrayList<ReferenceColumn>();
		if (referenceColumns != null) {
			result.addAll(referenceColumns);
		}
		
		Collections.sort(result, new Comparator<ReferenceColumn>() {

			public int compare(ReferenceColumn pO1, ReferenceColumn pO2) {
				// Subtraction is safe because positions are small counters starting at 1.
				return pO1.getPosition() - pO2.getPosition();
			}
			
		});
		
		// The result is a sorted copy; changes to the internal list after this call are not
		// reflected.
		return Collections.unmodifiableCollection(result);
	}

	/**
	 * Adds the given in parameter reference column as new reference column of this reference.
	 * The position of the new reference column is set accordingly.
	 * 
	 * @param pReferenceColumn OdiReferenceColumn
	 */
	protected void addReferenceColumn(ReferenceColumn pReferenceColumn) {
		Assert.notNull(pReferenceColumn, "pReferenceColumn");
		
		// Both columns must belong to this reference's foreign and primary datastores
		// respectively; a mismatched pair is refused.
		Assert.isTrue(pReferenceColumn.getForeignKeyColumn().getDataStore().equals(getForeignDataStore()), Messages.ERR_MODEL_WRONG_FOREIGN_KEY);
		Assert.isTrue(pReferenceColumn.getPrimaryKeyColumn().getDataStore().equals(getPrimaryDataStore()), Messages.ERR_MODEL_WRONG_PRIMARY_KEY_FOR_COLUMN_DATASTORE);
		Assert.isTrue(getReferenceType() != ReferenceType.COMPLEX_REFERENCE, Messages.ERR_MODEL_CANNOT_ADD_A_REFERENCE_COLUMN, ReferenceType.COMPLEX_REFERENCE);
		
		// Adding a column already present is ignored, so its position stays unchanged.
		if (!referenceColumns.contains(pReferenceColumn)) {
			referenceColumns.add(pReferenceColumn);
			pReferenceColumn.setReference(this);
			// Positions start at 1: the first column added gets position 1, the third gets 3.
			pReferenceColumn.setPosition(referenceColumns.size());
		}
		
	}

	/**
	 * Removes the reference column from this reference and adjust the
	 * position of the remaining reference columns.
	 * 
	 * @param pReferenceColumn Reference column to remove
	 */
	public void removeReferenceColumn(ReferenceColumn pReferenceColumn) {
		Assert.notNull(pReferenceColumn, "pReferenceColumn");
		// Only a column whose owner is this reference can be removed; otherwise an exception is
		// thrown.
		if (equals(pReferenceColumn.getReference())) {
			int removedPosition = pReferenceColumn.getPosition();
			referenceColumns.remove(pReferenceColumn);
			Iterator<ReferenceColumn> iter = referenceColumns.iterator();
			while (iter.hasNext()) {
				ReferenceColumn aCol = iter.next();
				if (aCol.getPosition() > removedPosition) {
					// Closes the gap: removing position 2 from 1,2,3,4 turns 3,4 into 2,3.
					aCol.setPosition(aCol.getPosition() - 1);
				}
			}
		} else {
			throw new DomainRuntimeException(Messages.ERR_MODEL_REFERENCE_COLUMN_ISNT_ASSOCIATED);
		}
	}
	
	
	/**
	 * Allows to change the position / order of reference columns
	 * belonging to this reference.
	 *  
	 * @param pReferenceColumn Reference column to move
	 * @param pNewPosition New position
	 * @throws DomainRuntimeException if the given in column doesn't belong to this reference
	 */
	public void moveReferenceColumn(ReferenceColumn pReferenceColumn, int pNewPosition) {
		Assert.notNull(pReferenceColumn, "pReferenceColumn");
		// Membership is checked on a sorted copy, which also returns an empty list when there are
		// no columns.
		Assert.isTrue(getReferenceColumns().contains(pReferenceColumn), Messages.ERR_MODEL_COLUMN_DOESNT_BELONG_TO_REFERENCE);

		// If the position remains the same, we're done
		if (pReferenceColumn.getPosition() == pNewPosition) {
			return;
		}		
		
		// Adjust all remaining columns positions
		Iterator<ReferenceColumn> iter = referenceColumns.iterator();   
		while (iter.hasNext()) {
			ReferenceColumn aColumn = iter.next();
			
			// Moving down from 2 to 4 shifts columns at 3 and 4 up to 2 and 3.
			if (pReferenceColumn.getPosition() < pNewPosition) {
				if (!aColumn.equals(pReferenceColumn)) {
					if ((aColumn.getPosition() > pReferenceColumn.getPosition()) && (aColumn.getPosition() <= pNewPosition)) {
						aColumn.setPosition(aColumn.getPosition() - 1);
					}
				} 
			} else if (pReferenceColumn.getPosition() > pNewPosition) { 
				if (!aColumn.equals(pReferenceColumn)) {
					if ((aColumn.getPosition() < pReferenceColumn.getPosition()) && (aColumn.getPosition() >= pNewPosition)) {
						aColumn.setPosition(aColumn.getPosition() + 1);
					}
				}
			}
		}
		
		// The moved column is set last, because the loops above compare against its old position.
		pReferenceColumn.setPosition(pNewPosition);
	}
	
	/**
	 * Gets the name of the reference primary data store.
	 * @return Name of primary data store.
	 */
	public String getPrimaryDataStoreName () 
	{
		return this.primaryDataStoreName;
	}
	
	/**
	 * Gets the catalog name of the reference primary data store.
	 * @return Catalog name of primary data store.
	 */
	public String getPrimaryDataStoreCatalogName () 
	{
		return this.primaryDataStoreCatalogName;
	}

	
	/**
	 * Gets the schema name of the reference primary data store.
	 * @return Schema name of primary data store.
	 */
	public String getPrimaryDataStoreSchemaName () 
	{
		return this.primaryDataStoreSchemaName;
	}

	/**
	 * Gets all flex field values for this reference.
	 * @return all flex field values for this reference.
	 */
	public Collection<IFlexFieldValue> getFlexFieldsValues() {
		return flexFieldValueManager.getFlexFieldValues();
	}

	/**
	 * @param pOdiFlexFieldFinder
	 * @see FlexFieldValueManager#initFlexFields(oracle.odi.domain.topology.finder.IOdiFlexFieldFinder)
	 */
	public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder) {
		flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
	}

}
