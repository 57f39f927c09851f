/*
 * Models one column on the target side of an interface: its name, position, data type, length,
 * scale, execution location, target SQL expression, business rule and boolean flags, plus the
 * TargetMappings that feed it, keyed by data set. Most accessors delegate to a private
 * getComp/setComp pair, and shouldRedirect picks the backing. With redirect mode off, or while a
 * retrieveTargetColumn factory runs, the values live in plain fields and EclipseLink value
 * holders. Otherwise they live on a MapAttribute of the interface's target datastore component,
 * and values the attribute cannot hold go through IncompatiblePropUtil as string properties such
 * as "length", "position" and "backupname". In that mode a failure goes to handleException and the
 * getter returns null or false. A column with no bound OdiColumn is temporary, and only temporary
 * columns accept setName, setDataType, setLength and setScale.
 */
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
import java.util.logging.Logger;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiInterface.ExecutionLocation;
import oracle.odi.domain.project.OdiInterface.IPersistenceComparable;
import oracle.odi.domain.project.OdiInterface.TargetDataStore;
import oracle.odi.domain.project.interfaces.compatibility.CompatiableObjectConverter;
import oracle.odi.domain.project.interfaces.compatibility.IncompatiblePropUtil;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextCrossRef;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;
import oracle.odi.interfaces.resource.Messages;
import oracle.odi.util.collections.HashHelperIdentityHashCode;
import oracle.odi.util.collections.MapWithObjectWrappers;

import org.apache.commons.httpclient.util.LangUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class represents a Column on the target side of an interface. It provides the mapping from the source or staging area Data Stores to a target column in the target Data Store.
 */
public class TargetColumn extends AbstractRepositoryEntity implements IInterfaceSubComponent, IColumn<TargetDataStore>, IOptionnallyPersistedObject,
        IPersistenceComparable<TargetColumn> {
    /*
     * Used by the retrieveTargetColumn factory methods.
     */
    private TargetColumn() {
    }

    /**
     * Constructs a User Defined TargetColumn, with a new set of attributes, that will not be bound to any underlying column.
     * 
     * @param pParentInterface the parent interface
     * @param pExecutionLocation the execution location of the column. Should be null (default) or ExecutionLocation.TARGET
     */
    public TargetColumn(OdiInterface pParentInterface, ExecutionLocation pExecutionLocation) {
        // Passes no datastore and no column, so no technology is derived, fcoDataStore stays null
        // and the column starts out temporary (unbound).
        init(pParentInterface, null, null, pExecutionLocation);
    }

    /**
     * Constructs a User Defined TargetColumn with a new set of attributes that will not be bound to any underlying column. Associates it with the given name.
     * 
     * @param pParentInterface the parent
     * @param pName the name of this column. This does not apply any naming conventions to it.
     * @param pExecutionLocation the execution location of the column. Should be null (default) or ExecutionLocation.TARGET
     */
    public TargetColumn(OdiInterface pParentInterface, String pName, ExecutionLocation pExecutionLocation) {
        // internalSetName skips the temporary-column check that setName applies; that check would
        // pass here anyway, because nothing is bound yet.
        this(pParentInterface, pExecutionLocation);
        internalSetName(pName);
    }

    /**
     * Constructs a TargetColumn object from an existing OdiColumn. After construction, this column will be bound to the OdiColumn parameter pRealColumn and take over its
     * name and position.
     * 
     * @param pParentInterface the parent interface object.
     * @param pRealColumn the actual column.
     * @param pExecutionLocation the execution location of the column. Should be null (default) or ExecutionLocation.TARGET
     */
    public TargetColumn(OdiInterface pParentInterface, OdiColumn pRealColumn, ExecutionLocation pExecutionLocation) {
        // Checked before init because init and the following lines all dereference pRealColumn.
        Assert.notNull(pRealColumn, "pRealColumn");

        // The column's own datastore becomes fcoDataStore, which later bindTo calls receive in
        // redirect mode.
        init(pParentInterface, pRealColumn.getDataStore(), pRealColumn, pExecutionLocation);
        // Binding must come before the rename. In redirect mode setCompUnderlyingOdiColumn swaps
        // the placeholder attribute for an existing attribute already bound to this column only
        // while the placeholder still has the DEFAULT_ATTR name, and the name set next then goes
        // onto the attribute that was kept.
        this.setUnderlyingOdiColumn(pRealColumn);
        // Uses internalSetName, because the column is bound now and setName's checkTemporaryColumn
        // would fail.
        this.internalSetName(pRealColumn.getName());
        // setPosition has no temporary-column check, so it can copy the bound column's position.
        this.setPosition(pRealColumn.getPosition());
        // The not-null check is on only when the real column is both flow-check-enabled and
        // mandatory. For example, a mandatory column with flow check disabled gives false.
        this
                .setCheckNotNullIndicator(pRealColumn.isFlowCheckEnabled()
                        && pRealColumn.isMandatory());
    }
    
    /**
     * Same as the previous constructor, except that the caller chooses the datastore used as
     * fcoDataStore, for example a datastore other than the column's own. If pFcoDatastore is null,
     * init falls back to pRealColumn.getDataStore().
     */
    public TargetColumn(
            OdiInterface pParentInterface, OdiDataStore pFcoDatastore, OdiColumn pRealColumn, ExecutionLocation pExecutionLocation) {
        Assert.notNull(pRealColumn, "pRealColumn");

        init(pParentInterface, pFcoDatastore, pRealColumn, pExecutionLocation);
        this.setUnderlyingOdiColumn(pRealColumn);
        this.internalSetName(pRealColumn.getName());
        this.setPosition(pRealColumn.getPosition());
        this
                .setCheckNotNullIndicator(pRealColumn.isFlowCheckEnabled()
                        && pRealColumn.isMandatory());
    }

    /**
     * Shared setup for every public constructor. The order matters. construct12cObject runs before
     * setParentInterface because, in redirect mode, it stores parentInterface in odiInterface, and
     * setCompParentInterface then checks the argument for identity against that field; reversed,
     * the check would fail and be routed to handleException. The insert and update flags are set
     * last because, in redirect mode, their setters need the attribute created here.
     */
    private void init(OdiInterface parentInterface, OdiDataStore fcoDataStore, OdiColumn realColumn, ExecutionLocation exeLocation) {
        OdiTechnology tech = null;
        // tech stays null when there is no column or the column has no data type;
        // get12cTargetDatastoreObject then receives null.
        if(realColumn != null && realColumn.getDataType() != null)
            tech = realColumn.getDataType().getTechnology();
            
        // An explicit datastore wins; otherwise the column's own datastore is used. For example,
        // init(intf, null, col, null) stores col.getDataStore().
        this.fcoDataStore = (fcoDataStore == null && realColumn != null ? realColumn.getDataStore() : fcoDataStore);
        Assert.notNull(parentInterface, "pParentInterface");
        // Returns null and does nothing outside redirect mode; the return value is not needed
        // here, because the method also assigns mapAttribute and odiInterface itself.
        construct12cObject(parentInterface, tech);
        // Only null or TARGET passes; SOURCE or WORK makes the assertion throw before the location
        // is stored.
        checkExecutionLocation(exeLocation);
        setParentInterface(parentInterface);
        internalSetExecutionLocation(exeLocation);
        // New columns start with insert and update enabled; in redirect mode these become the
        // INSERT_INDICATOR and UPDATE_INDICATOR properties of the attribute.
        this.setInsertIndicator(true);
        this.setUpdateIndicator(true);
    }

    /**
     * @return a TargetDataStore instance.
     * @see oracle.odi.domain.relational.IColumn#getTable()
     */
    public TargetDataStore getTable() {
        // Resolved through the parent interface on each call, so the result follows whatever
        // target datastore the interface currently has.
        return getParentInterface().getTargetDataStore();
    }

    /**
     * @return java.io.Serializable
     * @see oracle.odi.domain.IRepositoryEntity#getInternalId()
     */
    public Serializable getInternalId() {

        // The internal id is the target column id, which in redirect mode is the internal id of
        // the MapAttribute rather than the targetColumnId field.
        return getTargetColumnId();
    }

    /**
     * @return true if the checkEndCheckNotNull is enabled
     */
    public boolean isCheckNotNullIndicator() {
        // In redirect mode the value comes from the attribute's own check-not-null flag, not from
        // a string property.
        return isCompCheckNotNullIndicator();
    }

    /**
     * @param pCheckNotNullIndicator the checkEndCheckNotNull to set
     */
    public void setCheckNotNullIndicator(
            boolean pCheckNotNullIndicator) {
        setCompCheckNotNullIndicator(pCheckNotNullIndicator);
    }

    /**
     * 
     * @return the businessRule
     */
    public String getBusinessRule() {
        // Outside redirect mode this is the text held by the businessRule WorkText holder; in
        // redirect mode it is the attribute's description.
        return getCompBusinessRule();
    }

    /**
     * 
     * @return the targetSQLMapping
     */
    public Expression getTargetSqlMappingExpression() {
        // In redirect mode this returns mNonPersistedSql, not the attribute's expression. It is
        // null when the parent interface has a reusable mapping for a temp table and
        // isTargetMappingNull is set.
        return getCompTargetSqlMappingExpression();
    }

    /**
     * 
     * @return the targetSQLMapping id
     */
    public Number getTargetSqlMappingExpressionId() {
        // The id of the stored WorkText, or in redirect mode the internal id of the attribute's
        // expression; null when there is no text or expression.
        return getCompTargetSqlMappingExpressionId();
    }

    /**
     * 
     * @return the globalIds of the Expressions' crossrefs, or null in redirect mode
     */
    public Collection<String> getTargetSqlMappingExpressionCrossRefsGlobalIds() {
        // Outside redirect mode this builds a new list, which is empty when there is no text or no
        // cross references; in redirect mode it returns null.
        return getCompTargetSqlMappingExpressionCrossRefsGlobalIds();
    }
    
    
    /**
     * Prefer {@link #getTargetSqlMappingExpression()}.
     * 
     * @return the SQL of the Text on the 'target sql' facet of this column
     */
    public String getTargetSql() {
        Expression expr = getTargetSqlMappingExpression();
        
        // Does not return null: a missing expression gives the empty string, so callers can
        // concatenate the result directly.
        return expr == null ? "" : expr.getAsString();
    }        

    /**
     * @param pBusinessRule the businessRule to set
     */
    public void setBusinessRule(String pBusinessRule) {
        setCompBusinessRule(pBusinessRule);
    }

    /**
     * @param pTargetSQLMapping the targetSQLMapping to set
     */
    public void setTargetSqlMappingExpression(
            Expression pTargetSQLMapping) {
        // In redirect mode only a column whose execution location is TARGET writes non-blank SQL
        // into the attribute; in every case the expression is kept as the non-persisted SQL.
        setCompTargetSqlMappingExpression(pTargetSQLMapping);
    }

    /**
     * 
     * @return true if this is enabled.
     */
    public boolean isEnable() {
        // In redirect mode this reads the attribute's active flag, so enabling and disabling a
        // column toggles whether the attribute takes part in the mapping.
        return isCompEnable();
    }

    /**
     * 
     * @param pEnable If false, disable this column.
     */
    public void setEnable(boolean pEnable) {
        // In redirect mode the new state is also pushed to the upstream dataset through the
        // interface-to-mapping helper, and recorded as the "enabled" property.
        setCompEnable(pEnable);
    }

    /**
     * 
     * @return the location at which the expression is to be executed
     */
    public ExecutionLocation getExecutionLocation() {
        return getCompExecutionLocation();
    }

    /**
     * @param pExecutionLocation the location at which the expression is to be executed
     */
    public void setExecutionLocation(ExecutionLocation pExecutionLocation) {
        // The value is validated before it is stored, so an invalid location leaves the previous
        // one in place.
        checkExecutionLocation(pExecutionLocation);

        internalSetExecutionLocation(pExecutionLocation);

    }

    /**
     * Skips validation; init and setExecutionLocation call it only after checkExecutionLocation
     * has passed.
     */
    private void internalSetExecutionLocation(ExecutionLocation pExecutionLocation) {
        internalSetCompExecutionLocation(pExecutionLocation);
    }

    private void checkExecutionLocation(ExecutionLocation pExecutionLocation) {
        // null means the default location; TARGET is the only explicit value accepted, and
        // anything else fails with ERR_INTERFACE_TARGET_COLUMN_EXEC_LOC.
        Assert.isTrue(pExecutionLocation == null
                || pExecutionLocation.equals(ExecutionLocation.TARGET),
                Messages.ERR_INTERFACE_TARGET_COLUMN_EXEC_LOC);

    }

    /**
     * @return the insertIndicator
     */
    public boolean isInsertIndicator() {
        return isCompInsertIndicator();
    }

    /**
     * @param pInsertIndicator the insertIndicator to set
     */
    public void setInsertIndicator(boolean pInsertIndicator) {
        setCompInsertIndicator(pInsertIndicator);
    }

    /**
     * @return the targetColumnId
     */
    public Number getTargetColumnId() {
        // Outside redirect mode this is the persisted id field; in redirect mode it is the
        // attribute's internal id, or null after a handled failure.
        return getCompTargetColumnId();
    }

    /**
     * @return the updateIndicator
     */
    public boolean isUpdateIndicator() {
        return isCompUpdateIndicator();
    }

    /**
     * @param pUpdateIndicator the updateIndicator to set
     */
    public void setUpdateIndicator(boolean pUpdateIndicator) {
        setCompUpdateIndicator(pUpdateIndicator);
    }

    /**
     * @return the updateKeyIndicator
     */
    public boolean isUpdateKeyIndicator() {
        // Stored in redirect mode as the attribute's KEY_INDICATOR property.
        return isCompUpdateKeyIndicator();
    }

    /**
     * @param pUpdateKeyIndicator the updateKeyIndicator to set
     */
    public void setUpdateKeyIndicator(boolean pUpdateKeyIndicator) {
        setCompUpdateKeyIndicator(pUpdateKeyIndicator);
    }

    /**
     * @return the userDefinedIndicator1
     */
    public boolean isUserDefinedIndicator1() {
        // Each of the ten user-defined indicators maps to its field userDefinedIndicatorN, or in
        // redirect mode to the boolean property UD_N of the attribute. For example, indicator 7
        // reads UD_7.
        return isCompUserDefinedIndicator1();
    }

    /**
     * @param pUserDefinedIndicator1 the userDefinedIndicator1 to set
     */
    public void setUserDefinedIndicator1(
            boolean pUserDefinedIndicator1) {
        setCompUserDefinedIndicator1(pUserDefinedIndicator1);
    }

    /**
     * @return the userDefinedIndicator2
     */
    public boolean isUserDefinedIndicator2() {
        return isCompUserDefinedIndicator2();
    }

    /**
     * @param pUserDefinedIndicator2 the userDefinedIndicator2 to set
     */
    public void setUserDefinedIndicator2(
            boolean pUserDefinedIndicator2) {
        setCompUserDefinedIndicator2(pUserDefinedIndicator2);
    }

    /**
     * @return the userDefinedIndicator3
     */
    public boolean isUserDefinedIndicator3() {
        return isCompUserDefinedIndicator3();
    }

    /**
     * @param pUserDefinedIndicator3 the userDefinedIndicator3 to set
     */
    public void setUserDefinedIndicator3(
            boolean pUserDefinedIndicator3) {
        setCompUserDefinedIndicator3(pUserDefinedIndicator3);
    }

    /**
     * @return the userDefinedIndicator4
     */
    public boolean isUserDefinedIndicator4() {
        return isCompUserDefinedIndicator4();
    }

    /**
     * @param pUserDefinedIndicator4 the userDefinedIndicator4 to set
     */
    public void setUserDefinedIndicator4(
            boolean pUserDefinedIndicator4) {
        setCompUserDefinedIndicator4(pUserDefinedIndicator4);
    }

    /**
     * @return the userDefinedIndicator5
     */
    public boolean isUserDefinedIndicator5() {
        return isCompUserDefinedIndicator5();
    }

    /**
     * @param pUserDefinedIndicator5 the userDefinedIndicator5 to set
     */
    public void setUserDefinedIndicator5(
            boolean pUserDefinedIndicator5) {
        setCompUserDefinedIndicator5(pUserDefinedIndicator5);
    }

    /**
     * @return the target column's securityContainer, which is the parent interface
     */
    public IRepositoryEntity getSecurityContainer() {
        // Security checks on a target column are resolved against the interface that owns it.
        return getParentInterface();
    }

    /**
     * This will return the OdiInterface parent instance.
     * 
     * @return OdiInterface
     */
    public OdiInterface getParentInterface() {
        // In redirect mode this is the odiInterface field set during construction or retrieval,
        // not the persisted value holder.
        return getCompParentInterface();
    }

    /**
     * This will set the parent interface
     * 
     * @param pParentInterface OdiInterface
     */
    private void setParentInterface(OdiInterface pParentInterface) {
        // In redirect mode this stores nothing; it only checks that the argument is the same
        // instance already held in odiInterface.
        setCompParentInterface(pParentInterface);
    }

    /**
     * This will set the underlying OdiColumn.
     * 
     * @param pColumn the concrete column that's underlying this target column
     */
    public void setUnderlyingOdiColumn(OdiColumn pColumn) {
        // Passing null unbinds the column and makes it temporary. In redirect mode a non-null
        // column may replace the attribute this object wraps; see setCompUnderlyingOdiColumn.
        setCompUnderlyingOdiColumn(pColumn);
    }

    /**
     * This will return the underlying odi column.
     * 
     * @return OdiColumn
     */
    public OdiColumn getUnderlyingOdiColumn() {
        // In redirect mode this is null whenever the interface's target datastore is temporary,
        // even if the attribute is bound to a column.
        return getCompUnderlyingOdiColumn();
    }

    /**
     * Unbinds this column from its underlying column and copies the data type, length, scale and position of the former underlying column onto this column.
     */
    public void changeToTemporaryColumn() {
        // Requires a bound column, since oldRealColumn is dereferenced right below.
        OdiColumn oldRealColumn = getUnderlyingOdiColumn();
        // Unbinding comes first, because setDataType, setLength and setScale each call
        // checkTemporaryColumn, which requires that no column is bound.
        setUnderlyingOdiColumn(null);
        // The data type goes before length and scale, since both setters assert that a data type
        // is set. For a DATE type on a non-file technology, setDataType also sets the length field
        // to 7 and clears the scale field.
        setDataType(oldRealColumn.getDataType());

        // A null length or scale on the old column is skipped, so whatever setDataType or the
        // field defaults left stays. For example, a DATE column with null length keeps the 7 set
        // above.
        if(oldRealColumn.getLength() != null)
            setLength(oldRealColumn.getLength());

        if(oldRealColumn.getScale() != null)
            setScale(oldRealColumn.getScale());
        // The position is copied unconditionally; null is allowed here.
        setPosition(oldRealColumn.getPosition());
    }

    /**
     * @return true if the underlyingColumn column is null; else false.
     */
    public boolean isTemporaryColumn() {
        // Derived rather than stored, so in redirect mode every column of a temporary target
        // datastore counts as temporary.
        return (getUnderlyingOdiColumn() == null);
    }

    /**
     * Gets the target mappings, which is a list of mappings from a source column to this target column.
     * 
     * @return the targetMappings
     */
    public Collection<TargetMapping> getTargetMappings() {
        // Returns a view of mColNames2Mappings, so it holds at most one mapping per data set and
        // reflects later additions and removals.
        return mColNames2Mappings.values();
    }

    /**
     * Adds a target mapping to this column.
     * 
     * @param pTargetMapping the pTargetMapping to add
     */
    public void addTargetMapping(TargetMapping pTargetMapping) {
        // Keyed by the mapping's parent data set, so adding a second mapping for the same data set
        // replaces the first.
        mColNames2Mappings.put(pTargetMapping.getParentDataSet(), pTargetMapping);
    }

    /**
     * Removes a target mapping from this column.
     * 
     * @param pTargetMapping the target mapping to remove
     */
    public void removeTargetMapping(TargetMapping pTargetMapping) {
        // Removes whatever mapping is stored under the given mapping's data set, then mirrors the
        // removal on the mapping side in redirect mode.
        mColNames2Mappings.remove(pTargetMapping.getParentDataSet());
        removeCompTargetMapping(pTargetMapping);
    }
    /**
     * Tests OdiInterface.isRedirectMode directly rather than shouldRedirect, so it also acts while
     * retrieveMode is set; failures go to handleException.
     */
    private void removeCompTargetMapping(TargetMapping pTargetMapping){
        try {
            if (OdiInterface.isRedirectMode()) {
                odiInterface.getInterfaceToMappingHelper().removeTargetMapping(pTargetMapping);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * @return an Integer instance that represents the length of the underlying data type.
     */
    public Integer getLength() {
        // Asserts that a data type exists even for a bound column; an unbound column reads the
        // stored length, a bound one reads the column's length.
        Assert.notNull(getDataType(), Messages.ERR_INTERFACE_TARGET_COLUMN_DATA_TYPE_NOT_SET);
        if(getUnderlyingOdiColumn() == null)
            return getCompLength();
        return getUnderlyingOdiColumn().getLength();
    }

    /**
     * Sets the length of this column. Only allowed on a temporary column with a data type set.
     * 
     * @param pLength the length to set.
     */
    public void setLength(Integer pLength) {
        // Both checks run before anything is stored: a bound column or a missing data type fails
        // with its message and leaves the length unchanged.
        checkTemporaryColumn();
        Assert.notNull(getDataType(), Messages.ERR_INTERFACE_TARGET_COLUMN_DATA_TYPE_NOT_SET);
        setCompLength(pLength);
    }

    /**
     * Resets the length of this temporary column to 0.
     */
    public void resetLength() {
        // Has no explicit data type assertion, unlike setLength, but setCompLength still reads
        // getDataType().isLengthAllowed(). Outside redirect mode, a type that disallows length
        // leaves the value unchanged.
        checkTemporaryColumn();
        setCompLength(0);
    }

    /**
     * A lenient form of getLength: it returns null instead of asserting when no data type is set.
     * Otherwise an unbound column gives the stored length and a bound one gives the underlying
     * column's length.
     */
    public Integer getInternalLength() {
        if(getDataType() == null)
            return null;

        if(getUnderlyingOdiColumn() == null)
            return getCompLength();

        String dataTypeName = getDataType().getName();
        if(dataTypeName != null
                && dataTypeName.toUpperCase().indexOf("STRING") >= 0)
            return getUnderlyingOdiColumn().getLength();
        return getUnderlyingOdiColumn().getLength();
    }

    /**
     * @return the column name.
     */
    public String getName() {
        return getCompName();
    }

    /**
     * This will set the column name for this column. The restrictions are as follows:
     * <UL>
     * <LI>This will not apply any naming conventions to the new column name that is being set.</LI>
     * <LI>If the underlying OdiColumn has already been set to a non-null value, then this operation fails. Use updateColNameFromUnderlying() to take over the name of the
     * underlying OdiColumn.</LI>
     * </UL>
     * 
     * @param pName the name to be set.
     */
    public void setName(String pName) {
        // Fails with ERR_INTERFACE_TARGET_COLUMN_MODIFY_NON_TEMP on a bound column, whose name
        // comes from its OdiColumn instead.
        checkTemporaryColumn();
        internalSetName(pName);
    }

    /**
     * The unchecked path used by the constructors and updateColNameFromUnderlying, where the
     * column is bound or about to be.
     */
    private void internalSetName(String pName) {
        internalSetCompName(pName);
    }

    /**
     * This will update the name of this column from that of the underlying odi column (i.e. data table column).
     */
    public void updateColNameFromUnderlying() {

        // Requires a bound column; the name is copied once and does not track later renames of the
        // OdiColumn.
        internalSetName(getUnderlyingOdiColumn().getName());
    }

    /**
     * @return an Integer instance that represents the digits to the right of the decimal point of the underlying data type.
     */
    public Integer getScale() {
        // Mirrors getLength: it asserts a data type, then reads the stored scale when unbound or
        // the column's scale when bound.
        Assert.notNull(getDataType(), Messages.ERR_INTERFACE_TARGET_COLUMN_DATA_TYPE_NOT_SET);
        if(getUnderlyingOdiColumn() == null)
            return getCompScale();
        return getUnderlyingOdiColumn().getScale();
    }

    /**
     * Sets the number of digits to the right of the decimal point. Only allowed on a temporary column with a data type set.
     * 
     * @param pScale the scale to be set.
     */
    public void setScale(Integer pScale) {
        // A bound column or a missing data type fails the checks before anything is stored.
        checkTemporaryColumn();
        Assert.notNull(getDataType(), Messages.ERR_INTERFACE_TARGET_COLUMN_DATA_TYPE_NOT_SET);
        setCompScale(pScale);
    }

    /**
     * Resets the scale of this temporary column to 0.
     */
    public void resetScale() {
        // Like resetLength, the only guard against a missing data type is setCompScale's
        // isScaleAllowed call.
        checkTemporaryColumn();
        setCompScale(0);
    }

    /**
     * The lenient form of getScale: it gives null when no data type is set instead of asserting.
     */
    public Integer getInternalScale() {
        if(getDataType() == null)
            return null;

        if(getUnderlyingOdiColumn() == null)
            return getCompScale();
        return getUnderlyingOdiColumn().getScale();
    }

    private void checkTemporaryColumn() {
        // The guard behind every mutator that only temporary columns accept; "bound" here follows
        // getUnderlyingOdiColumn, including its redirect-mode rules.
        Assert.isNull(getUnderlyingOdiColumn(), Messages.ERR_INTERFACE_TARGET_COLUMN_MODIFY_NON_TEMP);
    }

    /**
     * @return the dataType of the underlying odi column (i.e. original column) in the Data Store.
     */
    public OdiDataType getDataType() {
        // Outside redirect mode a bound column supplies its own type; otherwise the stored code is
        // looked up in the technology of the target datastore's logical schema, and with neither
        // the result is null.
        if (!shouldRedirect()){
            if(getUnderlyingOdiColumn() != null) {
                return getUnderlyingOdiColumn().getDataType();
            }
            else if(getDataTypeCode() != null)
                return getTable().getLogicalSchema().getTechnology().getDataType(
                        getDataTypeCode());
            return null;
        }
        try{
            // In redirect mode the "dataTypeCode" property takes precedence and is resolved
            // through the target's technology; if it is absent or unresolved, the attribute's own
            // data type is used. Here an exception returns null without going through
            // handleException.
            String targetColumnType = getIncompatible11gPropFrom12cObject("dataTypeCode");
            OdiDataType type = null;
            if(targetColumnType != null){
                type = getTable().getLogicalSchema().getTechnology().getDataType(targetColumnType);
            }
            return type != null ? type : (OdiDataType)get12cObject().getDataType();
        }catch(Exception e){
            return null;
        }
    }

    private String getDataTypeCode() {
        return getCompDataTypeCode();
    }

    /**
     * Set the data type for this column. Only allowed on a temporary column.
     * 
     * @param pOdiDataType physical data type information
     */
    public void setDataType(OdiDataType pOdiDataType) {
        // Only temporary columns accept a new type, and null is rejected before any state changes.
        checkTemporaryColumn();
        Assert.notNull(pOdiDataType, "pOdiDataType");
        TargetDataStore targetDS = getTable();
        OdiTechnology technology = null;
        // Without a logical schema the technology stays null, and the DATE adjustment below is
        // skipped.
        OdiLogicalSchema ls = targetDS.getLogicalSchema();
        if(ls != null)
            technology = ls.getTechnology();

        String pDataTypeCode = pOdiDataType.getCode();
        // When the new code is DATE and the technology is known, the scale field is cleared and,
        // for non-file technologies, the length field becomes 7. These write the fields directly,
        // bypassing setCompLength and setCompScale. Example: a column left at the default length
        // 50 on a non-file technology switched to DATE ends with length 7 and scale null; on a
        // file technology it keeps 50.
        if(dataTypeCode != pDataTypeCode && pDataTypeCode.equals("DATE")
                && technology != null) {
            if(!technology.isFileTechnology())
                this.length = 7;
            this.scale = null;
        }
        // Outside redirect mode only the code is kept; getDataType resolves it back to an
        // OdiDataType through the target technology.
        setCompDataType(pOdiDataType);
    }

    /**
     * Sets the data type code of this column.
     * 
     * @param pDataTypeCode the data type code of the target column
     */
    public void setDataTypeCode(String pDataTypeCode) {
        // Unlike setDataType, this has no temporary-column check and no DATE adjustment.
        setCompDataTypeCode(pDataTypeCode);
    }

    /**
     * 
     * @return the original expression that was used to set this object's state
     */
    public Expression getNonPersistedSql() {
        // fall back to the target SQL mapping expression when no original expression is kept
        if(mNonPersistedSql == null)
            return getTargetSqlMappingExpression();
        // Set by setCompTargetSqlMappingExpression and by the retrieveTargetColumn factory that
        // takes an expression.
        return mNonPersistedSql;
    }

    /**
     * An in-memory flag with no effect inside this class; it is exposed only through isModified
     * and setModified.
     */
    private boolean mModified = false;

    @Override
    public boolean isPersisted() {
        return mPersisted;
    }

    /**
     * Defaults to true, so a column counts as persisted until setPersisted(false) is called.
     */
    private boolean mPersisted = true;

    @Override
    public void setPersisted(boolean pPersisted) {
        mPersisted = pPersisted;

    }

    /**
     * Rebuilds the data-set-keyed map from the persisted targetMappings collection, which has to
     * happen before getTargetMappings reflects loaded mappings.
     */
    public void initializeMappingsFromPersisted() {
        MappingManager.initializeMapFromPersistedCollection(targetMappings, mColNames2Mappings, MappingManager.getKeyRetrieverTargetMappingDataSet());
    }

    public void populatePersistedMappings() {
        // The reverse direction: it copies the working map back into the persisted collection so
        // that the mapping changes are saved.
        MappingManager.populatePersistedCollectionFromMap(mColNames2Mappings, targetMappings, MappingManager.getKeyRetrieverTargetMappingDataSet());
        populateCompPersistedMappings();
    }

    /**
     * @return the userDefinedIndicator10
     */
    public boolean isUserDefinedIndicator10() {
        return isCompUserDefinedIndicator10();
    }

    /**
     * @param pUserDefinedIndicator10 the userDefinedIndicator10 to set
     */
    public void setUserDefinedIndicator10(
            boolean pUserDefinedIndicator10) {
        setCompUserDefinedIndicator10(pUserDefinedIndicator10);
    }

    /**
     * @return the userDefinedIndicator6
     */
    public boolean isUserDefinedIndicator6() {
        return isCompUserDefinedIndicator6();
    }

    /**
     * @param pUserDefinedIndicator6 the userDefinedIndicator6 to set
     */
    public void setUserDefinedIndicator6(
            boolean pUserDefinedIndicator6) {
        setCompUserDefinedIndicator6(pUserDefinedIndicator6);
    }

    /**
     * @return the userDefinedIndicator7
     */
    public boolean isUserDefinedIndicator7() {
        return isCompUserDefinedIndicator7();
    }

    /**
     * @param pUserDefinedIndicator7 the userDefinedIndicator7 to set
     */
    public void setUserDefinedIndicator7(
            boolean pUserDefinedIndicator7) {
        setCompUserDefinedIndicator7(pUserDefinedIndicator7);
    }

    /**
     * @return the userDefinedIndicator8
     */
    public boolean isUserDefinedIndicator8() {
        return isCompUserDefinedIndicator8();
    }

    /**
     * @param pUserDefinedIndicator8 the userDefinedIndicator8 to set
     */
    public void setUserDefinedIndicator8(
            boolean pUserDefinedIndicator8) {
        setCompUserDefinedIndicator8(pUserDefinedIndicator8);
    }

    /**
     * @return the userDefinedIndicator9
     */
    public boolean isUserDefinedIndicator9() {
        return isCompUserDefinedIndicator9();
    }

    /**
     * @param pUserDefinedIndicator9 the userDefinedIndicator9 to set
     */
    public void setUserDefinedIndicator9(
            boolean pUserDefinedIndicator9) {
        setCompUserDefinedIndicator9(pUserDefinedIndicator9);
    }

    @Override
    public String getSubComponentDescription() {
        // Uses the JVM default locale for the description.
        return getSubComponentDescription(Locale.getDefault());
    }

    @Override
    public String getSubComponentDescription(Locale pLocale) {
        // The bundle is looked up on each call so that the requested locale is honoured.
        ResourceBundle rb = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface", pLocale);

        // Fills the column name into the localized TargetColumn.SubComponentName pattern.
        return new SnpsPrintfFormat(rb.getString("TargetColumn.SubComponentName")).sprintf(this.getName());
    }

    /**
     * @return the position
     */
    public Integer getPosition() {
        return getCompPosition();
    }

    /**
     * @param pPosition the position to set
     */
    public void setPosition(Integer pPosition) {
        setCompPosition(pPosition);
    }

    /**
     * @return the modified
     */
    public boolean isModified() {
        return mModified;
    }

    /**
     * @param pModified the modified to set
     */
    public void setModified(boolean pModified) {
        mModified = pModified;
    }

    /**
     * Compares the raw fields directly, not the getters, so in redirect mode values held only on
     * the MapAttribute take no part. Value holders are compared with OdiInterface.nullSafeEquals,
     * and nullable objects with LangUtils.equals. The business rule, target SQL holder, mappings,
     * mNonPersistedSql and the persisted/modified flags are not compared. It returns at the first
     * difference.
     */
    @Override
    public boolean internalPersistenceEquals(TargetColumn t2) {
        // LangUtils.equals treats two nulls as equal and one null as unequal.
        if (!LangUtils.equals(targetColumnId, t2.targetColumnId)) {
            return false;
        }
        if (checkNotNullIndicator != t2.checkNotNullIndicator) {
            return false;
        }
        if (!LangUtils.equals(dataTypeCode, t2.dataTypeCode)) {
            return false;
        }
        if (enable != t2.enable) {
            return false;
        }
        if (!LangUtils.equals(executionLocation, t2.executionLocation)) {
            return false;
        }
        if (insertIndicator != t2.insertIndicator) {
            return false;
        }
        if (!LangUtils.equals(length, t2.length)) {
            return false;
        }
        if (!LangUtils.equals(name, t2.name)) {
            return false;
        }
        if (!OdiInterface.nullSafeEquals(parentInterface, t2.parentInterface)) {
            return false;
        }
        if (!LangUtils.equals(position, t2.position)) {
            return false;
        }
        if (!OdiInterface.nullSafeEquals(realColumn, t2.realColumn)) {
            return false;
        }
        if (!LangUtils.equals(scale, t2.scale)) {
            return false;
        }
        if (updateIndicator != t2.updateIndicator) {
            return false;
        }
        if (updateKeyIndicator != t2.updateKeyIndicator) {
            return false;
        }
        if (userDefinedIndicator1 != t2.userDefinedIndicator1) {
            return false;
        }
        if (userDefinedIndicator2 != t2.userDefinedIndicator2) {
            return false;
        }
        if (userDefinedIndicator3 != t2.userDefinedIndicator3) {
            return false;
        }
        if (userDefinedIndicator4 != t2.userDefinedIndicator4) {
            return false;
        }
        if (userDefinedIndicator5 != t2.userDefinedIndicator5) {
            return false;
        }
        if (userDefinedIndicator6 != t2.userDefinedIndicator6) {
            return false;
        }
        if (userDefinedIndicator7 != t2.userDefinedIndicator7) {
            return false;
        }
        if (userDefinedIndicator8 != t2.userDefinedIndicator8) {
            return false;
        }
        if (userDefinedIndicator9 != t2.userDefinedIndicator9) {
            return false;
        }
        if (userDefinedIndicator10 != t2.userDefinedIndicator10) {
            return false;
        }
        return true;
    }

    /**
     * Used only outside redirect mode; in redirect mode the id comes from the attribute.
     */
    private Number targetColumnId;
    
    /**
     * EclipseLink value holders load the parent interface lazily; ValueHolderHelper.getValue
     * unwraps them in the getter.
     */
    private ValueHolderInterface parentInterface = new ValueHolder();

    // This can be null
    private ValueHolderInterface realColumn = new ValueHolder();

    /**
     * The persisted form of the mappings; mColNames2Mappings is the working copy, and the two are
     * synchronized only by initializeMappingsFromPersisted and populatePersistedMappings.
     */
    private Collection<TargetMapping> targetMappings = new ArrayList<TargetMapping>();

    /*
     * Mappings of this column keyed by their parent data set; not persisted directly.
     */
    private Map<DataSet, TargetMapping> mColNames2Mappings = MapWithObjectWrappers
            .getBasicHashMap(new HashHelperIdentityHashCode<DataSet>());

    
    private ExecutionLocation executionLocation;
    private boolean enable;
    /**
     * Holds the WorkText of the target SQL expression; read through ExpressionUtils and WorkText
     * helpers outside redirect mode.
     */
    private ValueHolderInterface targetMapping = new ValueHolder();
    private ValueHolderInterface businessRule = new ValueHolder();
    private boolean insertIndicator;
    private boolean updateIndicator;
    private boolean updateKeyIndicator;
    private boolean userDefinedIndicator1;
    private boolean userDefinedIndicator2;
    private boolean userDefinedIndicator3;
    private boolean userDefinedIndicator4;
    private boolean userDefinedIndicator5;
    private boolean userDefinedIndicator6;
    private boolean userDefinedIndicator7;
    private boolean userDefinedIndicator8;
    private boolean userDefinedIndicator9;
    private boolean userDefinedIndicator10;

    private boolean checkNotNullIndicator;
    private String name;
    private String dataTypeCode;
    /**
     * Defaults to 50, so a new temporary column outside redirect mode reports length 50 until a
     * length is set.
     */
    private Integer length = 50;
    private Integer scale = null;
    private Expression mNonPersistedSql;
    private Integer position = null;

    // transient properties ...
    private OdiDataStore fcoDataStore;
    /**
     * Used to log a warning when setDataTypeCode meets a target column with no bound object.
     */
    private static final Logger JAVA_LOGGER = Logger.getLogger(TargetColumn.class.getName());
    private static ResourceBundle resodi_interface = 
        ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");
    
    
    /**
     * When set, and the parent interface has a reusable mapping for a temp table,
     * getTargetSqlMappingExpression returns null in redirect mode.
     */
    private boolean isTargetMappingNull = false;

    public boolean isTargetMappingNull() {
        return isTargetMappingNull;
    }

    public void setIsTargetMappingNull(
            boolean isTargetMappingNull) {
        this.isTargetMappingNull = isTargetMappingNull;
    }

    /**
     * True only inside the retrieveTargetColumn factories; while set, shouldRedirect is false, so
     * calls made during retrieval use the field backing instead of the attribute.
     */
    private boolean retrieveMode = false;
    /**
     * The attribute wrapped in redirect mode; it starts as a placeholder from construct12cObject
     * or is handed in by a factory.
     */
    private MapAttribute mapAttribute = null;
    /**
     * Insertion-ordered cache of string properties, passed to IncompatiblePropUtil with the
     * attribute on every get and set.
     */
    private Map<String, String> propMap = new LinkedHashMap<String, String>();
    /**
     * Set by construct12cObject or a factory; handleException, the parent lookup and the
     * temp-table helpers all go through it.
     */
    private OdiInterface odiInterface = null;
    /**
     * The name of the placeholder attribute; setCompUnderlyingOdiColumn uses it to tell a
     * placeholder from a real attribute.
     */
    private static final String DEFAULT_MAPATTRIBUTE_NAME = "DEFAULT_ATTR";

    private boolean shouldRedirect() {
        // Both conditions are needed: a global redirect mode, and not being in the middle of a
        // retrieve.
        return OdiInterface.isRedirectMode() && !retrieveMode;
    }

    private void handleException(Exception e) {
        // Before odiInterface is known, exceptions go to the static OdiInterface.logException;
        // afterwards, to that interface's own handler.
        if (odiInterface == null) {
            OdiInterface.logException(e); 
        } else {
            odiInterface.handleException(e);
        }
    }

    /**
     * In redirect mode, adds a new inactive attribute named DEFAULT_ATTR, with a single-space
     * expression text, to the output point of the target datastore component for the given
     * technology. It is kept as mapAttribute and later renamed or replaced. A failure goes to
     * handleException and returns null.
     */
    private MapAttribute construct12cObject(OdiInterface parentInterface, OdiTechnology tech) {
        if (!shouldRedirect()) {
            return null;
        }
        try {
            this.odiInterface = parentInterface;
            DataStorageDelegate targetDatastoreComp = odiInterface.get12cTargetDatastoreObject(tech);

            mapAttribute = targetDatastoreComp.getOutputPoint().createAttribute(DEFAULT_MAPATTRIBUTE_NAME);
            mapAttribute.setActive(false);
            mapAttribute.setExpressionText(" ");
            return mapAttribute;
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * Rejects null so that get12cObject's non-null rule holds.
     */
    public void set12cObject(MapAttribute val) {
        if (val == null) {
            throw new RuntimeException("Internal error.");
        }
        mapAttribute = val;

    }

    public MapAttribute get12cObject() {
        // Throws instead of returning null, so every redirect-mode accessor that reaches here
        // without an attribute falls into its catch block and handleException.
        if (mapAttribute == null) {
            throw new RuntimeException("Internal error.");
        }
        return mapAttribute;
    }
    
    /**
     * Writes a string property through IncompatiblePropUtil using the attribute and the propMap
     * cache; returns what the utility returns.
     */
    private String setIncompatible11gPropTo12cObject(String propName, String propValue) throws Exception {
        return IncompatiblePropUtil.setIncompatible11gPropTo12cObject(get12cObject(), propMap, propName,
                propValue);
    }
    
    /**
     * Reads a string property back the same way; it can be null when the property was never
     * written.
     */
    private String getIncompatible11gPropFrom12cObject(String propName) throws Exception {
        return IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(get12cObject(), propMap, propName);
    }
    
    private Number getCompTargetColumnId() {
        if (!shouldRedirect()) {
            return targetColumnId;
        }
        try {
            return get12cObject().getInternalId();
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * In redirect mode a missing odiInterface is reported through handleException and the result
     * is null.
     */
    private OdiInterface getCompParentInterface() {
        if (!shouldRedirect()) {
            return (OdiInterface)ValueHolderHelper.getValue(parentInterface);
        }
        try {
            if (odiInterface == null) {
                throw new Exception("Internal error.");
            }
            return this.odiInterface;
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * In redirect mode any instance other than odiInterface is reported as "Unimplemented code."
     * through handleException, and nothing changes.
     */
    private void setCompParentInterface(OdiInterface pParentInterface) {
        if (!shouldRedirect()) {
            parentInterface.setValue(pParentInterface);
            return;
        }
        try {
            if (pParentInterface != this.odiInterface) {
                throw new Exception("Unimplemented code.");
            }
        } catch (Exception e) {
            handleException(e);
        }

    }

    /**
     * In redirect mode this gives null whenever the target datastore is temporary, and otherwise
     * the attribute's bound column.
     */
    private OdiColumn getCompUnderlyingOdiColumn() {
        if (!shouldRedirect()) {
            return (OdiColumn) ValueHolderHelper.getValue(realColumn);
        }
        try {
            if (this.odiInterface.getTargetDataStore().isTemporaryDataStore()) {
                return null;
            } else {
                return (OdiColumn) get12cObject().getBoundColumn();
            }
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * Redirect mode only. If no attribute exists yet, a placeholder is created here, without a
     * technology argument, as construct12cObject would. The missing reference is then recorded as
     * the attribute's bound object reference.
     */
    public void setColumnToMissingReference(MapReference missingRef) {
        if (!shouldRedirect()) {
            return;
        }
        if (this.mapAttribute == null) {
            DataStorageDelegate targetDatastoreComp = odiInterface.get12cTargetDatastoreObject();
            try {
                mapAttribute = targetDatastoreComp.getOutputPoint().createAttribute(DEFAULT_MAPATTRIBUTE_NAME);
                mapAttribute.setActive(false);
                mapAttribute.setExpressionText(" ");
            } catch (Exception e) {
                handleException(e);                
            }
        }
        mapAttribute.internalSetBoundObjectReference(missingRef);
        
    }
    
    /**
     * Outside redirect mode, only the value holder changes. In redirect mode the output attributes
     * of the target datastore component are searched for one already bound to pColumn. If one is
     * found while this column still wraps the DEFAULT_ATTR placeholder, the placeholder is removed
     * and the found attribute adopted. Otherwise the current attribute is bound to pColumn with
     * fcoDataStore.
     */
    private void setCompUnderlyingOdiColumn(OdiColumn pColumn) {
        if (!shouldRedirect()) {
            realColumn.setValue(pColumn);
            return;
        }
        try {
            MapAttribute boundAttr = null;
            if (pColumn != null){
                // The loop has no break, so when several attributes are bound to the same column
                // the last one found wins.
                for (MapAttribute attr : this.odiInterface.get12cTargetDatastoreObject().getOutputAttributes()) {
                    if (pColumn.equals(attr.getBoundObject())) {
                        boundAttr = attr;
                    }
                }
            }
            // Example: a new TargetColumn built for column CUST_ID of a target that already has an
            // attribute bound to CUST_ID drops its DEFAULT_ATTR placeholder and wraps that
            // existing attribute, instead of adding a duplicate.
            if (boundAttr != null && DEFAULT_MAPATTRIBUTE_NAME.equals(get12cObject().getName())) {
                this.odiInterface.get12cTargetDatastoreObject().getOutputPoint().removeAttribute(get12cObject());
                mapAttribute = boundAttr;
            } else {
                get12cObject().bindTo(pColumn, fcoDataStore);
            }

        } catch (Exception e) {
            handleException(e);
        }

    }

    /**
     * Builds one TargetMapping per data set from its MapExpression. Null results are skipped, and
     * the rest go into targetMappings only, not into mColNames2Mappings. A null map is a no-op.
     */
    private void internalRetrieveTargetMappings(Map<DataSet, MapExpression> exprMap) {
        if (exprMap == null) {
            return;
        }
        try {
            for (DataSet dataSet : exprMap.keySet()) {
                TargetMapping targetMap = TargetMapping.retrieveTargetMapping(dataSet, this, exprMap.get(dataSet));
                if (targetMap != null) {
                    this.targetMappings.add(targetMap);
                }
            }

        } catch (Exception e) {
            handleException(e);
        }
    }

    private void populateCompPersistedMappings() {
        if (!shouldRedirect()) {
            return;
        }
    }

    /**
     * Decodes the "executionLocation" property. A missing, empty or unknown value gives null, so a
     * column whose property was written as "" reads back as the default location.
     */
    private ExecutionLocation getCompExecutionLocation() {
        if (!shouldRedirect()) {
            return executionLocation;
        }
        try {
            String str = getIncompatible11gPropFrom12cObject("executionLocation");
            if (str == null || str.length() == 0) {
                return null;
            } else if (str.equals("SOURCE")) {
                return ExecutionLocation.SOURCE;
            } else if (str.equals("WORK")) {
                return ExecutionLocation.WORK;
            } else if (str.equals("TARGET")) {
                return ExecutionLocation.TARGET;
            } else {
                return null;
            }
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * The inverse of the getter: null and unrecognized locations are stored as "", and the three
     * known ones by their names.
     */
    private void internalSetCompExecutionLocation(ExecutionLocation pExecutionLocation) {
        if (!shouldRedirect()) {
            this.executionLocation = pExecutionLocation;
            return;
        }
        try {
            if (pExecutionLocation == null) {
                setIncompatible11gPropTo12cObject("executionLocation", "");
            } else if (pExecutionLocation.equals(ExecutionLocation.TARGET)) {
                setIncompatible11gPropTo12cObject("executionLocation", "TARGET");
            } else if (pExecutionLocation.equals(ExecutionLocation.SOURCE)) {
                setIncompatible11gPropTo12cObject("executionLocation", "SOURCE");
            } else if (pExecutionLocation.equals(ExecutionLocation.WORK)) {
                setIncompatible11gPropTo12cObject("executionLocation", "WORK");
            } else {
                setIncompatible11gPropTo12cObject("executionLocation", "");
            }

        } catch (Exception e) {
            handleException(e);
        }

    }

    /**
     * Outside redirect mode this reads the field; in redirect mode the attribute's active flag
     * decides, and any failure reads as disabled.
     */
    private boolean isCompEnable() {
        if (!shouldRedirect())
            return enable;
        try {
            if (get12cObject() != null)
                return get12cObject().isActive();
            String enabled = getIncompatible11gPropFrom12cObject("enabled");

            if (!"true".equals(enabled)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }

    /**
     * In redirect mode the attribute's active flag and the upstream dataset are updated first, and
     * then the "enabled" property records "true" or "false".
     */
    private void setCompEnable(boolean pEnable) {
        if (!shouldRedirect()) {
            this.enable = pEnable;
            return;
        }
        try {
            if (get12cObject() != null) {
                get12cObject().setActive(pEnable);
                this.getParentInterface().getInterfaceToMappingHelper().setActiveForUpstreamDatasetX(this, pEnable);
            }
            if (pEnable) {
                setIncompatible11gPropTo12cObject("enabled", "true");
            } else {
                setIncompatible11gPropTo12cObject("enabled", "false");
            }

        } catch (Exception e) {
            handleException(e);
        }

    }

    /**
     * Outside redirect mode the expression is rebuilt from the targetMapping WorkText holder.
     */
    private Expression getCompTargetSqlMappingExpression() {
        if (!shouldRedirect()) {
            return ExpressionUtils.getExpression(targetMapping);
        }
        try {           
            if (this.getParentInterface().getReusableMappingForTempTable() != null && isTargetMappingNull()) {
                return null;
            }
            return mNonPersistedSql;
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * The id of the stored text, not of the expression object; null when no text is stored.
     */
    private Number getCompTargetSqlMappingExpressionId() {
        if (!shouldRedirect()) {
            WorkText text = (WorkText) this.targetMapping.getValue();
            return text == null ? null : text.getId();
        }
        try {
            if (get12cObject().getExpression() == null) {
                return null;
            }
            return get12cObject().getExpression().getInternalId();
        } catch (Exception e) {
            handleException(e);
        }

        return null;
    }

    /**
     * Collects the global id of every cross reference in the stored text, in iteration order.
     */
    private Collection<String> getCompTargetSqlMappingExpressionCrossRefsGlobalIds() {
        if (!shouldRedirect()) {
            WorkText text = (WorkText) this.targetMapping.getValue();
            ArrayList<String> txtXrefsGlobalIds = new ArrayList<String>();
            if (text != null) {
                Collection<WorkTextCrossRef> txtXrefs = text.getTxtXRefs();
                if (txtXrefs != null) {
                    Iterator<WorkTextCrossRef> it = txtXrefs.iterator();
                    while (it.hasNext()) {
                        WorkTextCrossRef wtcr = it.next();
                        txtXrefsGlobalIds.add(wtcr.getGlobalId());
                    }
                }
            }
            return txtXrefsGlobalIds;
        }

        return null;
    }

    private void setCompTargetSqlMappingExpression(Expression pTargetSQLMapping) {
        if (!shouldRedirect()) {
            // The WorkText is tagged with the TARGET_COLUMN_SQL_TXT origin so that it is stored as
            // a target column SQL text.
            ExpressionUtils.setExpression(targetMapping, WorkTextOrig.TARGET_COLUMN_SQL_TXT, pTargetSQLMapping);
            // keep the original expression as the non-persisted SQL
            this.mNonPersistedSql = pTargetSQLMapping;
            return;
        }
        try {
            // When the expression is cleared and no execution location is set, a default
            // expression is derived from the first upstream connection: the upstream component's
            // name, a dot, and this attribute's name. If that component sits inside a DATASETX
            // component, the outer name is used; for example, an upstream FILTER1 inside dataset
            // DS1 and attribute CUST_ID give "DS1.CUST_ID".
            if (pTargetSQLMapping == null && this.getCompExecutionLocation() == null) {
                // try to get the component from which this comes from
                MapConnectorPoint outputCP = this.get12cObject().getOwningComponent().getUpstreamConnectedPoints().get(0);
                if (outputCP != null) {
                    IMapComponent upstreamComp = outputCP.getOwningComponent();
                    if (upstreamComp.getOwningComponent() != null && "DATASETX".equals(upstreamComp.getOwningComponent().getComponentTypeName())) {
                        upstreamComp = upstreamComp.getOwningComponent();
                    }
                    get12cObject().setExpressionText(upstreamComp.getName() + "." + get12cObject().getName());

                }
            }

            // keep the original expression as the non-persisted SQL
            this.mNonPersistedSql = pTargetSQLMapping;
            // Only a TARGET execution location writes SQL into the attribute; for null, SOURCE or
            // WORK the attribute's expression is left as it was.
            if (!ExecutionLocation.TARGET.equals(this.getCompExecutionLocation())) {
                return;
            }

            String sql = "";
            if (pTargetSQLMapping != null) {
                sql = pTargetSQLMapping.getAsString();
            }
            // Blank SQL, such as null or "  ", is ignored rather than written, so the attribute
            // keeps its previous expression.
            if (sql.trim().length() == 0) {
                return;
            }
            // Updates the existing expression in place when there is one, otherwise creates it
            // from the text; either way, the hint then marks it to execute on the target.
            if (get12cObject().getExpression() != null) {
                get12cObject().getExpression().setText(sql);
            } else {
                get12cObject().setExpressionText(sql);
            }
            get12cObject().getExpression().setExecuteOnHint(MapExpression.ExecuteOnLocation.TARGET);
        } catch (Exception e) {
            handleException(e);
        }

    }

    /**
     * In redirect mode the business rule is the attribute's description.
     */
    private String getCompBusinessRule() {
        if (!shouldRedirect()) {
            return WorkText.getText(businessRule);
        }
        try {
            return get12cObject().getDescription();
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    private void setCompBusinessRule(String pBusinessRule) {
        if (!shouldRedirect()) {
            // The WorkText is tagged with the TARGET_COLUMN_BUSINESS_RULE origin.
            WorkText.setText(businessRule, WorkTextOrig.TARGET_COLUMN_BUSINESS_RULE, pBusinessRule);
            return;
        }
        try {
            get12cObject().setDescription(pBusinessRule);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * In redirect mode the insert flag is the attribute's INSERT_INDICATOR boolean property; a
     * failure reads as false.
     */
    private boolean isCompInsertIndicator() {
        if (!shouldRedirect()) {
            return insertIndicator;
        }
        try {
            return get12cObject().getBooleanPropertyValue("INSERT_INDICATOR");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompInsertIndicator(boolean pInsertIndicator) {
        if (!shouldRedirect()) {
            this.insertIndicator = pInsertIndicator;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("INSERT_INDICATOR", pInsertIndicator);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * In redirect mode, stored as the UPDATE_INDICATOR property; a failure reads as false.
     */
    private boolean isCompUpdateIndicator() {
        if (!shouldRedirect()) {
            return updateIndicator;
        }
        try {
            return get12cObject().getBooleanPropertyValue("UPDATE_INDICATOR");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUpdateIndicator(boolean pUpdateIndicator) {
        if (!shouldRedirect()) {
            this.updateIndicator = pUpdateIndicator;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("UPDATE_INDICATOR", pUpdateIndicator);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private boolean isCompUpdateKeyIndicator() {
        if (!shouldRedirect()) {
            return updateKeyIndicator;
        }
        try {
            return get12cObject().getBooleanPropertyValue("KEY_INDICATOR");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUpdateKeyIndicator(boolean pUpdateKeyIndicator) {
        if (!shouldRedirect()) {
            this.updateKeyIndicator = pUpdateKeyIndicator;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("KEY_INDICATOR", pUpdateKeyIndicator);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * This and the following nine pairs follow one pattern: field N outside redirect mode, boolean
     * property UD_N in redirect mode, and false after a handled failure.
     */
    private boolean isCompUserDefinedIndicator1() {
        if (!shouldRedirect()) {
            return userDefinedIndicator1;
        }
        try {
            return get12cObject().getBooleanPropertyValue("UD_1");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUserDefinedIndicator1(boolean pUserDefinedIndicatorN) {
        if (!shouldRedirect()) {
            this.userDefinedIndicator1 = pUserDefinedIndicatorN;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("UD_1", pUserDefinedIndicatorN);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private boolean isCompUserDefinedIndicator2() {
        if (!shouldRedirect()) {
            return userDefinedIndicator2;
        }
        try {
            return get12cObject().getBooleanPropertyValue("UD_2");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUserDefinedIndicator2(boolean pUserDefinedIndicatorN) {
        if (!shouldRedirect()) {
            this.userDefinedIndicator2 = pUserDefinedIndicatorN;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("UD_2", pUserDefinedIndicatorN);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private boolean isCompUserDefinedIndicator3() {
        if (!shouldRedirect()) {
            return userDefinedIndicator3;
        }
        try {
            return get12cObject().getBooleanPropertyValue("UD_3");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUserDefinedIndicator3(boolean pUserDefinedIndicatorN) {
        if (!shouldRedirect()) {
            this.userDefinedIndicator3 = pUserDefinedIndicatorN;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("UD_3", pUserDefinedIndicatorN);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private boolean isCompUserDefinedIndicator4() {
        if (!shouldRedirect()) {
            return userDefinedIndicator4;
        }
        try {
            return get12cObject().getBooleanPropertyValue("UD_4");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUserDefinedIndicator4(boolean pUserDefinedIndicatorN) {
        if (!shouldRedirect()) {
            this.userDefinedIndicator4 = pUserDefinedIndicatorN;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("UD_4", pUserDefinedIndicatorN);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private boolean isCompUserDefinedIndicator5() {
        if (!shouldRedirect()) {
            return userDefinedIndicator5;
        }
        try {
            return get12cObject().getBooleanPropertyValue("UD_5");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUserDefinedIndicator5(boolean pUserDefinedIndicatorN) {
        if (!shouldRedirect()) {
            this.userDefinedIndicator5 = pUserDefinedIndicatorN;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("UD_5", pUserDefinedIndicatorN);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private boolean isCompUserDefinedIndicator6() {
        if (!shouldRedirect()) {
            return userDefinedIndicator6;
        }
        try {
            return get12cObject().getBooleanPropertyValue("UD_6");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUserDefinedIndicator6(boolean pUserDefinedIndicatorN) {
        if (!shouldRedirect()) {
            this.userDefinedIndicator6 = pUserDefinedIndicatorN;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("UD_6", pUserDefinedIndicatorN);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private boolean isCompUserDefinedIndicator7() {
        if (!shouldRedirect()) {
            return userDefinedIndicator7;
        }
        try {
            return get12cObject().getBooleanPropertyValue("UD_7");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUserDefinedIndicator7(boolean pUserDefinedIndicatorN) {
        if (!shouldRedirect()) {
            this.userDefinedIndicator7 = pUserDefinedIndicatorN;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("UD_7", pUserDefinedIndicatorN);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private boolean isCompUserDefinedIndicator8() {
        if (!shouldRedirect()) {
            return userDefinedIndicator8;
        }
        try {
            return get12cObject().getBooleanPropertyValue("UD_8");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUserDefinedIndicator8(boolean pUserDefinedIndicatorN) {
        if (!shouldRedirect()) {
            this.userDefinedIndicator8 = pUserDefinedIndicatorN;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("UD_8", pUserDefinedIndicatorN);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private boolean isCompUserDefinedIndicator9() {
        if (!shouldRedirect()) {
            return userDefinedIndicator9;
        }
        try {
            return get12cObject().getBooleanPropertyValue("UD_9");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUserDefinedIndicator9(boolean pUserDefinedIndicatorN) {
        if (!shouldRedirect()) {
            this.userDefinedIndicator9 = pUserDefinedIndicatorN;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("UD_9", pUserDefinedIndicatorN);
        } catch (Exception e) {
            handleException(e);
        }
    }

    private boolean isCompUserDefinedIndicator10() {
        if (!shouldRedirect()) {
            return userDefinedIndicator10;
        }
        try {
            return get12cObject().getBooleanPropertyValue("UD_10");
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    private void setCompUserDefinedIndicator10(boolean pUserDefinedIndicatorN) {
        if (!shouldRedirect()) {
            this.userDefinedIndicator10 = pUserDefinedIndicatorN;
            return;
        }
        try {
            get12cObject().setBooleanPropertyValue("UD_10", pUserDefinedIndicatorN);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * In redirect mode this uses the attribute's own check-not-null flag rather than a string
     * property.
     */
    private boolean isCompCheckNotNullIndicator() {
        if (!shouldRedirect()) {
            return checkNotNullIndicator;
        }
        try {
            if (get12cObject() == null) {
                return false;
            }
            return get12cObject().isCheckNotNullIndicator();
        } catch (Exception e) {
            handleException(e);
        }
        return false;
    }

    private void setCompCheckNotNullIndicator(boolean pCheckNotNullIndicator) {
        if (!shouldRedirect()) {
            this.checkNotNullIndicator = pCheckNotNullIndicator;
            return;
        }
        try {
            if (get12cObject() != null) {
                get12cObject().setCheckNotNullIndicator(pCheckNotNullIndicator);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * In redirect mode the name comes from the attribute while it belongs to a connector point,
     * and otherwise from the "backupname" property.
     */
    private String getCompName() {
        if (!shouldRedirect()) {
            return name;
        }
        try {
            // an attribute without owning connector point has been removed; use the backup name then
            if(get12cObject().getOwningConnectorPoint() != null){
                return get12cObject().getName();
            }
            return this.getIncompatible11gPropFrom12cObject("backupname");
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * In redirect mode the same name is a no-op. Otherwise the attribute is renamed and
     * "backupname" is updated, so that getName still works after the attribute is detached. For a
     * temporary target datastore the temp helper is told the old and new names.
     */
    private void internalSetCompName(String pName) {
        if (!shouldRedirect()) {
            name = pName;
            return;
        }
        try {
            if(pName.equals(get12cObject().getName())){
                return;
            }
            String oldName = get12cObject().getName();
            get12cObject().setName(pName);
            setIncompatible11gPropTo12cObject("backupname", pName);
            if(this.odiInterface.getTargetDataStore().isTemporaryDataStore()){
                this.odiInterface.getTempInterfaceHelper().afterTargetColumnRenamed(oldName, pName, get12cObject());
            }
        } catch (Exception e) {
            handleException(e);
        }
        return;
    }

    /**
     * In redirect mode the code is read from the bound OdiColumn, so an unbound attribute gives
     * null even if a "dataTypeCode" property exists.
     */
    private String getCompDataTypeCode() {
        if (!shouldRedirect()) {
            return dataTypeCode;
        }
        try {
            OdiColumn odiColumn = (OdiColumn) get12cObject().getBoundObject();
            if (odiColumn == null || odiColumn.getDataType() == null ) {
                return null;
            }
            return odiColumn.getDataType().getCode();
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * In redirect mode the code is recorded as a property and the type is set on the attribute.
     * For a temporary target datastore the bound column also gets the type and is rebound, then
     * the temp helper is notified.
     */
    private void setCompDataType(OdiDataType dataType) {
        if (!shouldRedirect()) {
            this.dataTypeCode = dataType.getCode();
            return;
        }
        try {
            setIncompatible11gPropTo12cObject("dataTypeCode", dataType.getCode());
            get12cObject().setDataType(dataType, false);
            if(this.odiInterface.getTargetDataStore().isTemporaryDataStore()){
                OdiColumn boundColumn = (OdiColumn) get12cObject().getBoundObject();
                if(boundColumn != null){
                	boundColumn.setDataType(dataType);
                    get12cObject().bindTo(boundColumn, this.fcoDataStore);
                }
                this.odiInterface.getTempInterfaceHelper().afterTargetColumnChanged(this);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * In redirect mode an unbound attribute keeps the code only as the "dataTypeCode" property and
     * logs a warning; a bound one updates its column and is rebound. A temporary target datastore
     * then notifies the temp helper in both cases.
     */
    private void setCompDataTypeCode(String pDataTypeCode) {
        if (!shouldRedirect()) {
            this.dataTypeCode = pDataTypeCode;
            return;
        }
        try {
            OdiColumn boundColumn = (OdiColumn) get12cObject().getBoundObject();
            if (boundColumn == null) {
                MapAttribute attr = get12cObject();
                setIncompatible11gPropTo12cObject("dataTypeCode", pDataTypeCode);
                JAVA_LOGGER.warning("Unbound target column found: " + attr.toString());
            }
            if (boundColumn != null) {
                boundColumn.setDataTypeCode(pDataTypeCode);
                get12cObject().bindTo(boundColumn, this.fcoDataStore);
            }

            
            if(this.odiInterface.getTargetDataStore().isTemporaryDataStore()){
                this.odiInterface.getTempInterfaceHelper().afterTargetColumnChanged(this);
            }
            
        } catch (Exception e) {
            handleException(e);
        }

    }

    /**
     * In redirect mode the "length" property is used when the type disallows length or no column
     * is bound, and otherwise the bound column's length. Any failure, including a missing data
     * type, yields null after handleException.
     */
    private Integer getCompLength() {
        if (!shouldRedirect()) {
            return this.length;
        }
        try {
            OdiColumn odiColumn = (OdiColumn) get12cObject().getBoundObject();
            if (!this.getDataType().isLengthAllowed() || odiColumn == null) {
                String length = getIncompatible11gPropFrom12cObject("length");
                // For example, a stored "12" gives 12; a non-numeric value throws inside the try
                // and yields null.
                return length == null ? null : Integer.valueOf(length);
            } else {
                return odiColumn.getLength();
            }

        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * Outside redirect mode, a type that disallows length leaves the field unchanged without any
     * error.
     */
    private void setCompLength(Integer pLength) {
        if (!shouldRedirect()) {
            if (!this.getDataType().isLengthAllowed()) {
                return;
            }
            this.length = pLength;
            return;
        }
        try {
            // The property is written before the isLengthAllowed test, so it is kept even for
            // types without length; getCompLength reads it back for exactly those types.
            setIncompatible11gPropTo12cObject("length", pLength.toString());
            if (!this.getDataType().isLengthAllowed()) {
                return;
            }
            OdiColumn odiColumn = (OdiColumn) get12cObject().getBoundObject();
            if (odiColumn != null) {
                odiColumn.setLength(pLength);
                get12cObject().bindTo(odiColumn, this.fcoDataStore);
            }
            if(this.odiInterface.getTargetDataStore().isTemporaryDataStore()){
                this.odiInterface.getTempInterfaceHelper().afterTargetColumnChanged(this);
            }
            
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * The same rules as getCompLength, using isScaleAllowed and the "scale" property.
     */
    private Integer getCompScale() {
        if (!shouldRedirect()) {
            return this.scale;
        }
        try {
            OdiColumn odiColumn = (OdiColumn) get12cObject().getBoundObject();
            if (!this.getDataType().isScaleAllowed() || odiColumn == null) {
                String scale = getIncompatible11gPropFrom12cObject("scale");
                return scale == null ? null : Integer.valueOf(scale);
            } else {
                return odiColumn.getScale();
            }

        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * Unlike length, a type that disallows scale records nothing in redirect mode. With a bound
     * column, the column is updated and rebound, and the column's resulting scale, possibly null,
     * is recorded; with none, pScale itself is recorded.
     */
    private void setCompScale(Integer pScale) {
        if (!shouldRedirect()) {
            if (!this.getDataType().isScaleAllowed()) {
                return;
            }
            this.scale = pScale;
            return;
        }
        try {
            if (!this.getDataType().isScaleAllowed()) {
                return;
            }
            OdiColumn odiColumn = (OdiColumn) get12cObject().getBoundObject();
            if (odiColumn != null) {
                odiColumn.setScale(pScale);
                get12cObject().bindTo(odiColumn, this.fcoDataStore);
                setIncompatible11gPropTo12cObject("scale", odiColumn.getScale() == null ? null : odiColumn.getScale().toString());
            } else {
                setIncompatible11gPropTo12cObject("scale", pScale.toString());
            }
            if(this.odiInterface.getTargetDataStore().isTemporaryDataStore()){
                this.odiInterface.getTempInterfaceHelper().afterTargetColumnChanged(this);
            }
            
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * In redirect mode a bound column supplies the position. Otherwise the 1-based "position"
     * property is read and the attribute is moved to the 0-based index pos - 1 if it sits
     * elsewhere. For example, a stored "3" with the attribute at index 1 moves it to index 2 and
     * returns 3.
     */
    private Integer getCompPosition() {
        if (!shouldRedirect()) {
            return this.position;
        }
        try {
            OdiColumn odiColumn = (OdiColumn) get12cObject().getBoundObject();
            if (odiColumn != null) {
                return odiColumn.getPosition();
            } else {
                Integer pos = getIncompatible11gPropFrom12cObject("position") != null ? Integer
                        .valueOf(getIncompatible11gPropFrom12cObject("position")) : null;
                Integer attrPos = get12cObject().getPosition();
                // pos - 1 is an int, so attrPos is unboxed and compared numerically.
                if (pos != null && attrPos != null && attrPos != pos - 1) {
                    get12cObject().getOwningConnectorPoint().reorderAttribute(get12cObject(), pos - 1);
                }
                return pos;
            }
        } catch (Exception e) {
            handleException(e);
        }
        return null;
    }

    /**
     * For an unbound attribute, the 1-based position is stored and the attribute is reordered to
     * index pPosition - 1, so position 1 puts it first. A bound column takes the position itself
     * and is rebound.
     */
    private void setCompPosition(Integer pPosition) {
        if (!shouldRedirect()) {
            this.position = pPosition;
            return;
        }
        try {
            OdiColumn odiColumn = (OdiColumn) get12cObject().getBoundObject();
            if (odiColumn == null) {
                setIncompatible11gPropTo12cObject("position", pPosition.toString());
                get12cObject().getOwningConnectorPoint().reorderAttribute(get12cObject(), pPosition - 1);
            } else {
                odiColumn.setPosition(pPosition);
                get12cObject().bindTo(odiColumn, this.fcoDataStore);
                if(this.odiInterface.getTargetDataStore().isTemporaryDataStore()){
                    this.odiInterface.getTempInterfaceHelper().afterTargetColumnChanged(this);
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * In redirect mode the attribute's global id identifies the column instead of the entity's
     * own.
     */
    public String getGlobalId(){
        if (!shouldRedirect()){
            return super.getGlobalId();
        }
        try{
            return get12cObject().getGlobalId();
        }catch(Exception e){
            handleException(e);
        }
        return null;
        
    }
    /**
     * Returns the persisted collection itself, not the map view, so same-package callers see the
     * mappings added during retrieval.
     */
    Collection<TargetMapping> internalGetTargetMappings() {
        return this.targetMappings;
    }

    /**
     * Redirect mode only. The name is saved to "backupname" before the attribute is detached,
     * because afterwards getCompName can only answer from that property. The bound column is
     * dropped from the bound temp target table when there is one, and then the attribute leaves
     * its connector point.
     */
    public void tempTargetColumnRemoved() {
        if (!shouldRedirect()){
            return;
        }
        try{
            OdiColumn boundColumn = (OdiColumn) get12cObject().getBoundObject();
            setIncompatible11gPropTo12cObject("backupname", getName());
            
            if(this.odiInterface.getBoundTempTargetTable() != null){
                this.odiInterface.getBoundTempTargetTable().removeColumn(boundColumn);
            }
            get12cObject().getOwningConnectorPoint().removeAttribute(get12cObject());
        }catch(Exception e){
            handleException(e);
        }
    }

    /**
     * Builds a column around an existing attribute through the private constructor, so init and
     * its placeholder attribute are skipped. retrieveMode keeps the mapping retrieval on the field
     * backing, and finally clears it so the returned column redirects. A failure is handled and
     * gives null.
     */
    public static TargetColumn retrieveTargetColumn(
            OdiInterface odiInterface, MapAttribute mapAttribute, Map<DataSet, MapExpression> exprMap) {
        TargetColumn targetColumn = new TargetColumn();
        targetColumn.retrieveMode = true;
        try {
            targetColumn.odiInterface = odiInterface;
            targetColumn.mapAttribute = mapAttribute;
            targetColumn.internalRetrieveTargetMappings(exprMap);
        } catch (Exception e) {
            targetColumn.handleException(e);
            return null;
        } finally {
            targetColumn.retrieveMode = false;
        }
        return targetColumn;
    }

    /**
     * Like the other factory, but it converts the expression on the target into mNonPersistedSql,
     * which getTargetSqlMappingExpression returns in redirect mode. A null expression leaves it
     * unset.
     */
    public static TargetColumn retrieveTargetColumn(OdiInterface odiInterface, MapAttribute mapAttribute, MapExpression exprOnTarget) {

        TargetColumn targetColumn = new TargetColumn();
        targetColumn.retrieveMode = true;
        try {
            targetColumn.odiInterface = odiInterface;
            targetColumn.mapAttribute = mapAttribute;
            if(exprOnTarget != null){
                targetColumn.mNonPersistedSql = CompatiableObjectConverter.convertMapExpression(exprOnTarget);
            }
            
        } catch (Exception e) {
            targetColumn.handleException(e);
            return null;
        } finally {
            targetColumn.retrieveMode = false;
        }
        return targetColumn;
    }



}
