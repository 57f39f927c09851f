package oracle.odi.domain.project.interfaces;

import com.torrorix.tools.core.SnpsPrintfFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.compatibility.CompatiableObjectConverter;
import oracle.odi.domain.project.interfaces.compatibility.IncompatiblePropUtil;
import oracle.odi.domain.project.interfaces.compatibility.InterfaceToMappingHelper;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextCrossRef;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.springframework.util.StringUtils;

/**
 * TargetMapping represent a mapping for a column in a target datastore.
 * 
 */
public class TargetMapping 
		extends AbstractRepositoryEntity 
		implements IInterfaceSubComponent, IOptionnallyPersistedObject,
		OdiInterface.IPersistenceComparable<TargetMapping>
{
	/**
	 * Execution location of the {@link TargetMapping}.
	 * 
	 * @see TargetMapping#getExecutionLocation()
	 * @see TargetMapping#setExecutionLocation(OdiInterface.ExecutionLocation)
	 */
	private OdiInterface.ExecutionLocation executionLocation;
	
	
	/**
	 * Parent data set of the mapping.
	 * 
	 * @see TargetMapping#getParentDataSet()
	 */
	private ValueHolderInterface parentDataSet = new ValueHolder();
	
	/**
	 * Column mapped in the target datastore.
	 * 
	 * @see TargetMapping#getTargetColumn()
	 */
	private ValueHolderInterface targetColumn = new ValueHolder();
	
	/**
	 * Source attached to the mapping.
	 * 
	 * @see TargetMapping#getAttachedSourceDataStore()
	 * @see TargetMapping#setAttachedSourceDataStore(SourceDataStore)
	 */
	private ValueHolderInterface sourceTable = new ValueHolder();
	
	/**
	 * Optional SourceSet associated with the mapping.
	 * 
	 * @see TargetMapping#getSourceSet()
	 */
	private ValueHolderInterface sourceSet = new ValueHolder();
	
	/**
	 * SQL Expression for the Target Mapping.
	 * 
	 * @see TargetMapping#getSqlExpression()
	 * @see TargetMapping#setSqlExpression(Expression)
	 */
	private ValueHolderInterface sql = new ValueHolder();
	
	/**
	 * Last <code>Expression</code> set on this mapping, kept in memory.
	 * 
	 * @see TargetMapping#getNonPersistedSql()
	 */
	private Expression mNonPersistedSql;

	/**
	 * Flag indicating if this mapping is persisted or not.
	 * This property should not be persisted.
	 * 
	 * @see TargetMapping#isPersisted()
	 */
	private boolean mPersisted = true;
	
	/**
	 * Flag to determine if the mapping has been modified by the api and needs to be persisted. (Non-persisted field)
	 * 
	 * @see TargetMapping#isModified()
	 * @see TargetMapping#setModified(boolean) 
	 */
	private boolean mModified = false;
	/**
	 * Constructor of a target mapping.
	 * 
	 * @param pParentDataSet parent data set (Can not be null).
	 * @param pTargetColumn target column (Can not be null).
	 * @param pSql (Can be null, See {@link TargetMapping#setSqlExpression(Expression)})
	 * @param pExecutionLocation (See {@link TargetMapping#setExecutionLocation(OdiInterface.ExecutionLocation)})
	 * @see TargetMapping#TargetMapping(DataSet, TargetColumn, Expression, OdiInterface.ExecutionLocation)
	 * @throws IllegalArgumentException if parentDataSet or targetColumn is null
	 * @throws IllegalArgumentException if execution location is null or on target.
	 */
	public TargetMapping(DataSet pParentDataSet, TargetColumn pTargetColumn, String pSql, OdiInterface.ExecutionLocation pExecutionLocation)
	{
		// The private constructor runs first so the value holders or the 12c map expression exist
		// before the expression is set. Text that is null, empty or only whitespace (for example "
		// ") leaves the mapping with no expression.
		this(pParentDataSet, pTargetColumn, pExecutionLocation, true);
		if (StringUtils.hasText(pSql))
		{
			setSqlExpression(new Expression(pSql, new CrossRef[0], Expression.SqlGroupType.CONSTANT));
		}
	}
	
	/**
	 * Constructor of a target mapping.
	 * 
	 * @param pParentDataSet parent data set (Can not be null).
	 * @param pTargetColumn target column (Can not be null).
	 * @param pSql (Can be null, See {@link TargetMapping#setSqlExpression(Expression)}).
	 * A null value marks the target mapping as empty.
	 * @param pExecutionLocation (See {@link TargetMapping#setExecutionLocation(OdiInterface.ExecutionLocation)})
	 * @param persisted if false, the map expression is taken from the target column
	 * instead of being created for the data set.
	 * @throws IllegalArgumentException if parentDataSet or targetColumn is null
	 * @throws IllegalArgumentException if execution location is null or on target.
	 */
	public TargetMapping(DataSet pParentDataSet, TargetColumn pTargetColumn, String pSql, OdiInterface.ExecutionLocation pExecutionLocation, boolean persisted)
	{
		// Same order as the four-argument constructor. Only a null pSql marks the mapping empty.
		// Empty or whitespace-only text sets neither the expression nor the empty flag.
		this(pParentDataSet, pTargetColumn, pExecutionLocation, persisted);
		if (StringUtils.hasText(pSql))
		{
			setSqlExpression(new Expression(pSql, new CrossRef[0], Expression.SqlGroupType.CONSTANT));
		}
		if (pSql == null)
		{
			setTargetMappingEmpty(true);
		}
	}
	
	
	/**
	 * Constructor of a target mapping.
	 * 
	 * @param pParentDataSet parent data set (Can not be null).
	 * @param pTargetColumn target column (Can not be null).
	 * @param pSqlExpression SQL expression of the mapping.
	 * @param pExecutionLocation (See {@link TargetMapping#setExecutionLocation(OdiInterface.ExecutionLocation)})
	 * @throws IllegalArgumentException if parentDataSet or targetColumn is null
	 * @throws IllegalArgumentException if execution location is null or on target.
	 */
	public TargetMapping(DataSet pParentDataSet, TargetColumn pTargetColumn, Expression pSqlExpression,
			OdiInterface.ExecutionLocation pExecutionLocation)
	{
		// A null pSqlExpression is passed on as is. In redirect mode it becomes empty 12c text and
		// an empty ORIG_EXPR property.
		this(pParentDataSet, pTargetColumn, pExecutionLocation, true);
		setSqlExpression(pSqlExpression);
	}
	
	/**
	 * Only retrieveTargetMapping uses this constructor. It fills the fields directly, so no value
	 * holders are set and no bidirectional links are made.
	 */
	private TargetMapping()
	{
	}
	
	/**
	 * @param pParentDataSet parent data set (Can not be null).
	 * @param pTargetColumn target column (Can not be null).
	 * @param pExecutionLocation (see {@link TargetMapping#setExecutionLocation(OdiInterface.ExecutionLocation) })
	 * @throws IllegalArgumentException if parentDataSet or targetColumn is null
	 * @throws IllegalArgumentException if pExecutionLocation is null or on Target
	 */
	private TargetMapping(DataSet pParentDataSet, TargetColumn pTargetColumn, OdiInterface.ExecutionLocation pExecutionLocation, boolean persisted)
	{
		super();
		
		Assert.notNull(pParentDataSet, "pParentDataDet");
		Assert.notNull(pTargetColumn, "pTargetColumn");
		
		// Prepare value holders.
		if (!shouldRedirect()) {
			parentDataSet.setValue(pParentDataSet);
			targetColumn.setValue(pTargetColumn);
		} else {
			construct12cObject(pParentDataSet, pTargetColumn, persisted);
			// Keeps the 11g expression in step with the new map expression, so getSqlExpression
			// returns the converted text until setSqlExpression replaces it.
			this.expression = CompatiableObjectConverter.convertMapExpression(this.mapExpression);
		}
		
		// Set the execution location.
		setExecutionLocation(pExecutionLocation);
		
		// Bi-directional links
		pTargetColumn.addTargetMapping(this);

		// The links are made last, after the location check. A rejected location therefore throws
		// before this mapping is registered on the column or the data set.
		pParentDataSet.addMapping(this);
	}
	private void checkExecutionLocation(OdiInterface.ExecutionLocation pExecutionLocation)
	{
		Assert.notNull(pExecutionLocation, "pExecutionLocation");
		// Only the public setter rejects TARGET. In redirect mode the getter can still report
		// TARGET when the map expression's hint says so.
		Assert.isFalse(pExecutionLocation.equals(OdiInterface.ExecutionLocation.TARGET),Messages.ERR_PROJECT_MAPPING_CANNOT_BE_ON_THE_TARGET);
	}

	///////////////////////////////////////////////////////////////////////////
	//	Accessors
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Execution location of the SQL expression.
	 * 
	 * @return execution location of the SQL expression (Can return null).
	 */
	public OdiInterface.ExecutionLocation getExecutionLocation()
	{
		// Returns null in redirect mode when there is no map expression, when its hint has no 11g
		// equivalent, or when reading it fails.
		return this.getCompExecutionLocation();
	}
	
	/**
	 * Set the execution location of the SQL expression.
	 * <p>
	 * A target mapping cannot execute on the target.
	 * 
	 * @param pExecutionLocation Can not be null
	 * @throws IllegalArgumentException if pExecutionLocation is null or on Target
	 */
	public void setExecutionLocation(OdiInterface.ExecutionLocation pExecutionLocation)
	{
		checkExecutionLocation(pExecutionLocation);
		
		this.setCompExecutionLocation(pExecutionLocation);
	}
	
	
	/**
	 * Return the source set associated with this mapping. Can be null.
	 * 
	 * @return source set associated with this mapping.
	 */
	public SourceSet getSourceSet()
	{
		return this.getCompSourceSet();
	}
	
	/**
	 * Set the source set associated with this mapping.
	 * 
	 * @param pSourceSet source set associated with this mapping.
	 */
	public void setSourceSet(SourceSet pSourceSet)
	{
		this.setCompSourceSet(pSourceSet);
	}

	/**
	 * Source data store attached to this mapping. (can be null).
	 * 
	 * @return source data store attached to this mapping. (can be null).
	 */
	public SourceDataStore getAttachedSourceDataStore()
	{
		return this.getCompAttachedSourceDataStore();
	}
	
	/**
	 * Attach this mapping to the source data store passed as a parameter.
	 * 
	 * @param pSourceDataStore source data store to attach to this mapping (Can be null).
	 */
	public void setAttachedSourceDataStore(SourceDataStore pSourceDataStore)
	{
		setCompAttachedSourceDataStore(pSourceDataStore);
	}
	
	/**
	 * Get the sql expression associated to the mapping.
	 * Related method: {@link TargetMapping#getNonPersistedSql()}
	 * 
	 * @return sql expression associate to the mapping
	 */
	public Expression getSqlExpression()
	{
		return this.getCompSqlExpression();
	}
	/**
	 * @return The SQL of the Expression of the mapping, or an empty string if there is none.
	 */
	public String getSql()
	{
		Expression expr = this.getSqlExpression();
		// Maps "no expression" to "", so callers cannot tell a missing expression from an empty
		// one.
		return expr == null?"":expr.getAsString();
	}
	
	
	/**
	 * Set the expression for this mapping.
	 * 
	 * @param pExpression expression for this mapping.
	 */
	public void setSqlExpression(Expression pExpression)
	{
		setCompSqlExpression(pExpression);
		// Keeps the last value passed, including null, in both modes. With null,
		// getNonPersistedSql falls back to getSqlExpression.
		mNonPersistedSql = pExpression;
	}
	
	public Number getSqlExpressionId()
	{
		return this.getCompSqlExpressionId();
	}
	
	/**
	 * @return The global ids of the cross references of the mapping expression.
	 */
	public Collection<String> getSqlExpressionCrossRefsGlobalIds()
	{
		// Reads the 11g holder directly, whatever the redirect mode. The result is never null: it
		// is empty when there is no text or there are no cross references.
		WorkText text = (WorkText) sql.getValue();
		ArrayList<String> txtXrefsGlobalIds = new ArrayList<>();
		if (text != null)
		{
			Collection<WorkTextCrossRef> txtXrefs = text.getTxtXRefs();
			if (txtXrefs != null)
			{
				for (Iterator<WorkTextCrossRef> it = txtXrefs.iterator(); it.hasNext(); )
				{
					WorkTextCrossRef wtcr = it.next();
					
					txtXrefsGlobalIds.add(wtcr.getGlobalId());
				}
			}
		}
		
		return txtXrefsGlobalIds;
	}

	
	/**
	 * @return parent data set of the mapping.
	 */
	public DataSet getParentDataSet()
	{
		return this.getCompParentDataSet();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IRepositoryEntity getSecurityContainer()
	{
		// Security checks on a mapping are made against its parent data set.
		return this.getParentDataSet();
	}
	
	/**
	 * @return target column mapped by this mapping.
	 */
	public TargetColumn getTargetColumn()
	{
		return this.getCompTargetColumn();
	}
	
	/**
	 * Return the internal identifier of the target column of this mapping.
	 * 	
	 * @return internal identifier of the target column
	 */
	@Override
	public Serializable getInternalId()
	{
	   // Identity comes from the target column, so mappings of the same column share an internal
	   // id.
	   return this.getTargetColumn().getInternalId();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPersisted()
	{
		return this.mPersisted;
	}
	/**
	 * <p>Sets the flag indicating that the mapping has been persisted or not.
	 * 
	 * @param pPersisted whether or not the mapping has been persisted.
	 */
	@Override
	public void setPersisted(boolean pPersisted)
	{
		this.mPersisted = pPersisted;
	}
	/**
	 * Compute the technical description.
	 * 
	 * @return the description of the target mapping (can be null).
	 */
	public String getTechnicalDescription()
	{
		return this.getCompTechnicalDescription();
	}
	
	/**
	 * Computes the technical description of this mapping, including query headers from the parent data set.
	 * 
	 * @return technical description
	 */
	public String getCompTechnicalDescription()
	{
		if (!this.shouldRedirect()) {
			// Uses the in-memory expression, which may not be persisted yet, and adds query
			// headers from the parent data set.
			return OdiInterface.computeSQLWithHeaders(this.getNonPersistedSql(), this.getParentDataSet());			
		}
		else
		{
			try
			{
				// An empty mapping gives null, while a missing map expression gives "". The two
				// cases stay distinct.
				if (isTargetMappingEmpty())
				{
					return null;
				}
				
				return mapExpression == null ? "" : mapExpression.getTechnicalDescription();
			}
			catch (Exception e)
			{
				this.handleException(e);
				return null;
			}
		}
	}
	
	/**
	 * @return the expression kept in memory, or the sql expression if none was set.
	 */
	public Expression getNonPersistedSql()
	{
		if (mNonPersistedSql==null)
		{
			return this.getSqlExpression();
		}
		else
		{
			return mNonPersistedSql;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSubComponentDescription()
	{
		return this.getSubComponentDescription(Locale.getDefault());
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSubComponentDescription(Locale pLocale)
	{
		ResourceBundle rb = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface", pLocale);
		// The resource pattern receives the column name first, then the data set name.
		return(new SnpsPrintfFormat(rb.getString("TargetMapping.SubComponentName")).sprintf(new String[] { this.getTargetColumn().getName(), this.getParentDataSet().getName() }));
	}
	
	/**
	 * Flag a target mapping as modified so that its changes get persisted.
	 * 
	 * @param pModified if a mapping has been modified though api.
	 *  
	 * @see TargetMapping#mModified
     * @see TargetMapping#isModified()
	 */
	public void setModified(boolean pModified)
	{
		mModified = pModified;
	}
	
	/**
	 * Return if a target mapping has been updated though the ODI API.
	 *  
	 * @return boolean true if a mapping has been updated.
	 * 
	 * @see TargetMapping#setModified(boolean)
	 * 
	 */
	public boolean isModified()
	{
		return this.mModified;
	}
	
	/**
	 * Test the equality between the current object and another given object.  
	 * 
	 * @param other The other object to test.
	 * 
	 * @return true if both objects have the same attribute.
	 */
	@Override
	public boolean internalPersistenceEquals(TargetMapping other)
	{
		// Stops at the first attribute that differs.
		if (!OdiInterface.nullSafeEquals(this.targetColumn, other.targetColumn))
		{
			return false;
		}
		
		if (this.executionLocation == null ? other.executionLocation != null : !this.executionLocation.equals(other.executionLocation))
		{
			return false;
		}

		if (!OdiInterface.nullSafeEquals(this.parentDataSet, other.parentDataSet))
		{
			return false;
		}

		if (!OdiInterface.nullSafeEquals(this.sourceSet, other.sourceSet))
		{
			return false;
		}

		Expression sqlExpression = this.getSqlExpression();
		// Compares through getSqlExpression, so it follows the redirect mode. A null expression on
		// both sides counts as equal.
		if (sqlExpression == null ? other.getSqlExpression() != null : !sqlExpression.equals(other.getSqlExpression()))
		{
			return false;
		}

		if (!OdiInterface.nullSafeEquals(this.sourceTable, other.sourceTable))
		{
			return false;
		}
		
		return true;
	}
	
	
	/*
	 * State used when the mapping is redirected to the 12c map expression.
	 */
	private boolean retrieveMode = false;
	/**
	 * These fields are only used when shouldRedirect is true. They live outside the value holders.
	 */
	private MapExpression mapExpression = null;
	private DataSet odiDataSet = null;
	private TargetColumn parentTargetColumn = null;
	private Expression expression = null;
	private SourceDataStore sourceDataStore = null;
	private Map<String, String> propMap = new LinkedHashMap<String, String>();
	
	private InterfaceToMappingHelper itmHelper = null;
	
	/**
	 * Property key under which the original expression text is stored on the 12c object.
	 * retrieveTargetMapping reads it back.
	 */
	private static String ORIG_EXPR_NAME = "ORIG_EXPR";
	
	private boolean shouldRedirect() {
		// While retrieveMode is true, the accessors use the 11g branches even if redirect mode is
		// on globally.
		return OdiInterface.isRedirectMode() && (! retrieveMode);
	}

	/**
	 * Reports to the owning interface when it can be reached, otherwise logs. Callers then return
	 * null rather than throwing, so a null result in redirect mode can mean a failure.
	 */
	private void handleException(Exception e) {
		if (odiDataSet != null && odiDataSet.getInterface() != null) {
			odiDataSet.getInterface().handleException(e);
		}
		else {
			OdiInterface.logException(e);
		}
	}
	
	/**
	 * Returns null and reports the error instead of throwing. mapExpression can then stay null,
	 * and later calls to get12cObject throw.
	 */
	private MapExpression construct12cObject(DataSet pParentDataSet, TargetColumn pTargetColumn, boolean persisted) { 		
  		if (! shouldRedirect()) {
  			return null;
  		}
		
		try {
			this.odiDataSet = pParentDataSet;
			this.parentTargetColumn = pTargetColumn;
			
			// The data set must belong to an interface. Otherwise the failure is reported here.
			this.itmHelper = this.odiDataSet.getInterface().getInterfaceToMappingHelper();
			
			if (persisted)
			{
				// A persisted mapping gets a new map expression created for the data set.
				this.mapExpression = itmHelper.createMapExpressionFor(pParentDataSet, pTargetColumn);	
			}
			else
			{
				// A non-persisted mapping reuses the expression already held by the target
				// column's 12c object.
				this.mapExpression = pTargetColumn.get12cObject().getExpression();
			}
			
			// Any missing piece becomes an exception that is reported through handleException.
			if ((this.odiDataSet == null) || (this.parentTargetColumn == null) || (this.mapExpression == null)) {
				throw new Exception("Internal error.");
			}

			return this.mapExpression;
		}
		catch (Exception e) {
			this.handleException(e);
			return null;
		}
	}
	
	/**
	 * Throws rather than returning null. Inside the Comp methods this is caught and reported.
	 */
	public MapExpression get12cObject() {
		if (this.mapExpression == null) {
			throw new RuntimeException("Internal error.");
		}
		return this.mapExpression;
	}
	
	/**
	 * Replaces the map expression and its converted form only. propMap, the source data store and
	 * the empty flag are unchanged.
	 */
	public void set12cObject(MapExpression mapExpression) {
		this.mapExpression = mapExpression;
		this.expression = CompatiableObjectConverter.convertMapExpression(mapExpression);
	}
	
	private OdiInterface.ExecutionLocation getCompExecutionLocation() {		
		if (! shouldRedirect()) {
			return this.executionLocation;
		}
		
		try {
			if (this.mapExpression == null) {
				return null;
			}
			
			// SOURCE maps to SOURCE, STAGING to WORK and TARGET to TARGET. Any other hint gives
			// null.
			MapExpression.ExecuteOnLocation exeLoc = this.mapExpression.getExecuteOnHint();
			
			if (MapExpression.ExecuteOnLocation.SOURCE.equals(exeLoc)) {
				return OdiInterface.ExecutionLocation.SOURCE;
			}
			
			if (MapExpression.ExecuteOnLocation.STAGING.equals(exeLoc)) {
				return OdiInterface.ExecutionLocation.WORK;
			}

			if (MapExpression.ExecuteOnLocation.TARGET.equals(exeLoc)) {
				return OdiInterface.ExecutionLocation.TARGET;
			}
			
			return null;
		}
		catch (Exception e) {
			this.handleException(e);
			return null;
		}
	}
	private void setCompExecutionLocation(OdiInterface.ExecutionLocation pExecutionLocation) {
		if (! shouldRedirect()) {
			this.executionLocation = pExecutionLocation;
			return;
		}
		
		try {
			// Null and unknown locations map to NO_HINT, and WORK maps to STAGING.
			if (pExecutionLocation == null) {
				this.mapExpression.setExecuteOnHint(MapExpression.ExecuteOnLocation.NO_HINT);
			}
			else if (pExecutionLocation.equals(OdiInterface.ExecutionLocation.TARGET)) {
				this.mapExpression.setExecuteOnHint(MapExpression.ExecuteOnLocation.TARGET);
			}	
			else if (pExecutionLocation.equals(OdiInterface.ExecutionLocation.SOURCE)) {
				this.mapExpression.setExecuteOnHint(MapExpression.ExecuteOnLocation.SOURCE);
			}	
			else if (pExecutionLocation.equals(OdiInterface.ExecutionLocation.WORK)) {
				this.mapExpression.setExecuteOnHint(MapExpression.ExecuteOnLocation.STAGING);
			}	
			else {
				this.mapExpression.setExecuteOnHint(MapExpression.ExecuteOnLocation.NO_HINT);
			}
		}
		catch (Exception e) {
			this.handleException(e);
		}
	}
	
	private DataSet getCompParentDataSet() {
		if (! shouldRedirect()) {
			return (DataSet) ValueHolderHelper.getValue(parentDataSet);
		}
		
		try {
			// A missing data set is reported and null is returned.
			if (this.odiDataSet == null) {
				throw new Exception("Internal error.");
			}
			return this.odiDataSet;
		}
		catch (Exception e) {
			this.handleException(e);
			return null;
		}
	}
	
	private TargetColumn getCompTargetColumn() {
		if (! shouldRedirect()) {
			return (TargetColumn) ValueHolderHelper.getValue(targetColumn);
		}
		
		try {
			if (this.parentTargetColumn == null) {
				throw new Exception("Internal error.");
			}
			return this.parentTargetColumn;
		}
		catch (Exception e) {
			this.handleException(e);
			return null;
		}
	}
	
	private SourceDataStore getCompAttachedSourceDataStore() {
		if (! shouldRedirect()) {
			return (SourceDataStore) ValueHolderHelper.getValue(sourceTable);
		}
		
		try {
			// Only the in-memory field is read. After retrieval it holds the store that was
			// matched by alias.
			return this.sourceDataStore;
		}
		catch (Exception e) {
			this.handleException(e);
			return null;
		}
	}
		
	private void setCompAttachedSourceDataStore(SourceDataStore pSourceDataStore) {
		if (! shouldRedirect()) {
			sourceTable.setValue(pSourceDataStore);
			return;
		}
		
		try {
			this.sourceDataStore = pSourceDataStore;
			
			// Stores the alias under "sourceDataStore" so that retrieveTargetMapping can find the
			// store again. A null store stores "".
			setIncompatible11gPropTo12cObject("sourceDataStore", pSourceDataStore == null ? "" : pSourceDataStore.getAlias());
		
			// A store with a logical schema sets the execute-on location by schema name. A store
			// without one leaves the location unchanged, and a null store clears it.
			if (pSourceDataStore != null) {				
				if (pSourceDataStore.getLogicalSchema() !=null) {
					this.get12cObject().setExecuteOnLocationByName(this.sourceDataStore.getLogicalSchema().getName());
				}
			}
			else {
				this.get12cObject().setExecuteOnLocation(null);
			}
		}
		catch (Exception e) {
			this.handleException(e);
		}
	}
	
	private SourceSet getCompSourceSet() {
		if (! shouldRedirect()) {
			return (SourceSet) ValueHolderHelper.getValue(sourceSet);
		}
		
		try {
			// The source set is not stored in redirect mode. It is the first source set of the
			// data set whose mappings contain this mapping.
			if ((this.odiDataSet == null) || (this.odiDataSet.getSourceSets() == null)) {
				return null;
			}
			
			// The source set is the one whose mappings contain this mapping.
			for (SourceSet set : this.odiDataSet.getSourceSets()) {
				if (set.getMappings() != null) {
					if (set.getMappings().contains(this)) {
						return set;
					}
				}
			}
			
			return null;
		}
		catch (Exception e) {
			this.handleException(e);
			return null;
		}
	}
	private void setCompSourceSet(SourceSet pSourceSet) {
		if (! shouldRedirect()) {
			// In redirect mode nothing is kept. getSourceSet derives the value instead.
			sourceSet.setValue(pSourceSet);
			return;
		}
	}
	
	private Expression getCompSqlExpression()
	{
		if (! shouldRedirect()) {
			return ExpressionUtils.getExpression(sql);
		}
		
		try {
			// The empty flag takes precedence over any stored expression.
			if (isTargetMappingEmpty())
			{
				return null;
			}
			return this.expression;
		}
		catch (Exception e) {
			this.handleException(e);
			return null;
		}		
	}
	
	private Number getCompSqlExpressionId()
	{
		if (! shouldRedirect()) {
			WorkText sqlText = (WorkText) sql.getValue();
			return (sqlText == null ? null : sqlText.getId());
		}
		
		try {
			// The 12c object's internal id stands in as the expression id.
			return this.get12cObject().getInternalId();
		}
		catch (Exception e) {
			this.handleException(e);
			return null;
		}		
	}
	
	private void setCompSqlExpression(Expression pExpression)
	{
		if (! shouldRedirect()) {
			ExpressionUtils.setExpression(sql, WorkTextOrig.POP_MAPPING_SQL_EXPRESSION, pExpression);
			return;
		}
		
		try {			
			this.expression = pExpression;

			// A disabled column whose mapping gets an expression is enabled, so that the column
			// and its expression reach the target datastore of the mapping.
			if (pExpression != null && StringUtils.hasText(pExpression.getAsString()) && !this.parentTargetColumn.isEnable()) {
				this.parentTargetColumn.setEnable(true);
			}

			// The steps run in order: text first, then the ORIG_EXPR property, then the execute-on
			// location is reapplied from the attached store, so a new expression keeps the
			// location tied to that store.
			this.get12cObject().setText(this.generate12cExpressionText(pExpression));
			
			// Keep the original expression text on the 12c object.
			setIncompatible11gPropTo12cObject(ORIG_EXPR_NAME, pExpression == null ? "" : pExpression.getAsString());
			
			if (this.sourceDataStore != null) {				
				if (this.sourceDataStore.getLogicalSchema() !=null) {
					this.get12cObject().setExecuteOnLocationByName(this.sourceDataStore.getLogicalSchema().getName());
				}
			}
		}
		catch (Exception e) {
			this.handleException(e);
		}
	}
	
	
	/**
	 * @return true is the mapping execute on its sources 
	 */
	 public boolean isExpressionExecuteOnSource() 
	 {
		 // These checks use the redirect-aware getter, so they follow the current mode.
		 return OdiInterface.ExecutionLocation.SOURCE.equals(this.getCompExecutionLocation());
	 }
	 
	 /**
		 * @return true is the mapping execute on its stage 
		 */
	 public boolean isExpressionExecuteOnStage()
	 {
		 return OdiInterface.ExecutionLocation.WORK.equals(this.getCompExecutionLocation());
	 }
	 
	 /**
		 * @return true is the mapping execute on its target 
		 */
	 public boolean isExpressionExecuteOnTarget() 
	 {
		 return OdiInterface.ExecutionLocation.TARGET.equals(this.getCompExecutionLocation());
	 }
	 	 
	 /**
	  * A null expression gives empty text. A non-null expression needs a data set and returns its
	  * string unchanged.
	  */
	 private String generate12cExpressionText(Expression pExpression) {
		 if (pExpression == null) {
			 return "";
		 }
		 
		 if (this.odiDataSet == null) {
			 throw new RuntimeException("Internal error.");
		 }
		 
		 String expr = pExpression.getAsString();		 
		 
		 return expr;
	 }
	 
		@Override
		public String getGlobalId() {
			if (! shouldRedirect()) {
				// In redirect mode the global id comes from the 12c object, not from this entity.
				return super.getGlobalId();
			}
			
			try {
				return this.get12cObject().getGlobalId();
			}
			catch (Exception e) {
				this.handleException(e);
				return null;
			}
		}
	 
	 /**
	  * Both helpers go through get12cObject, so they throw when there is no map expression.
	  */
	 private String setIncompatible11gPropTo12cObject(String propName, String propValue) throws Exception {
			return IncompatiblePropUtil.setIncompatible11gPropTo12cObject(this.get12cObject(), this.propMap, propName, propValue);
		}
		
		private String getIncompatible11gPropFrom12cObject(String propName) throws Exception {
			return IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(this.get12cObject(), this.propMap, propName);
		}
	 
		/*
		 * Builds a target mapping around an existing 12c map expression.
		 */
		public static TargetMapping retrieveTargetMapping(DataSet dataSet, TargetColumn targetColumn, MapExpression mapExpression) {
			// Bypasses the public constructors: no value holders are set and no bidirectional
			// links are made.
			TargetMapping inst = new TargetMapping();
			inst.retrieveMode = true;
			
			try {
				inst.odiDataSet = dataSet;
				inst.parentTargetColumn = targetColumn;
				inst.mapExpression = mapExpression;
				
				inst.itmHelper = dataSet.getInterface().getInterfaceToMappingHelper();
				
				inst.sourceDataStore = null;
				// Takes the first store whose alias equals the stored name exactly. The field
				// stays null when none matches.
				String sourceDataStoreName = IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(mapExpression, inst.propMap, "sourceDataStore");
				for(SourceDataStore sourceDataStore : dataSet.getSourceDataStores()) {
					if (sourceDataStore.getAlias() != null && sourceDataStore.getAlias().equals(sourceDataStoreName)) {
						inst.sourceDataStore = sourceDataStore;
						break;
					}
				}
				
				String sqlText = mapExpression.getText();
				// Blank 12c text means no expression. Otherwise the expression is converted from
				// the map expression.
				if (sqlText == null || sqlText.trim().length() == 0) {
					inst.expression = null;
				}
				else {
					String newSqlText = inst.getIncompatible11gPropFrom12cObject(ORIG_EXPR_NAME);
					sqlText = (newSqlText == null) ? sqlText : newSqlText;
				
					inst.expression = CompatiableObjectConverter.convertMapExpression(mapExpression);
				}
			}
			catch (Exception e) {
				inst.handleException(e);
				// Any failure yields null rather than a partly filled instance.
				return null;
			}
			finally {
				// Reset even on failure. Afterwards the instance follows the global redirect mode.
				inst.retrieveMode = false;				
			}
			
			return inst;
		}
		
		private boolean isTargetMappingEmpty() {
			return mTargetMappingEmpty;
		}
		
		private void setTargetMappingEmpty(boolean mTargetMappingEmpty) {
			this.mTargetMappingEmpty = mTargetMappingEmpty;
		}
		
		/**
		 * Set only when the five-argument constructor gets a null pSql. No code in this class
		 * clears it.
		 */
		private boolean mTargetMappingEmpty = false;
		
}
