/*
 * Adapts an older filter-clause API onto newer mapping components, covering both a plain filter
 * and a journalized-data filter. Each public accessor forwards to a private getComp or setComp
 * method. Outside redirect mode that method uses the inherited GenericClause storage. In redirect
 * mode (OdiInterface.isRedirectMode() and not retrieveMode) it reads or writes the 12c
 * FilterComponent or DatastoreComponent, the local fields and a property map handled through
 * IncompatiblePropUtil. Failures in redirect paths are not rethrown: they go to handleException,
 * and the caller gets null, 0 or false. The static retrieveFilter factories rebuild an instance
 * around an existing 12c component.
 */
package oracle.odi.domain.project.interfaces;

import com.torrorix.tools.core.SnpsPrintfFormat;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.mapping.MapComponentDelegate;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.compatibility.CompatiableObjectConverter;
import oracle.odi.domain.project.interfaces.compatibility.IncompatiblePropUtil;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Filter clause type.
 */
public class Filter extends GenericClause {
    /**
     * Each constant is stored as a clause type code by setFilterType and decoded by getFilterType:
     * FILTER is "3" and JOURNALIZED_FILTER is "4".
     */
    public enum FilterType {
        FILTER, JOURNALIZED_FILTER;
    }

    /**
     * Holds the attached source datastore only outside redirect mode, through an EclipseLink
     * indirection holder; in redirect mode the sourceDataStore field is used instead.
     */
    private ValueHolderInterface attachedDataStore = new ValueHolder();

    /**
     * Only the retrieveFilter factories use this constructor; they fill the fields directly while
     * retrieveMode is set.
     */
    private Filter() {
    }

    /**
     * The last argument to super is false only for JOURNALIZED_FILTER. The filter is registered
     * with the data set after its type is set, and then propMap is given a fresh empty map.
     */
    public Filter(DataSet pDataSet, String pSql, FilterType pFilterType,
            OdiInterface.ExecutionLocation pExecutionLocation) {
        super(pDataSet, pSql, pExecutionLocation, (pFilterType != FilterType.JOURNALIZED_FILTER));
        setFilterType(pFilterType);
        pDataSet.addFilter(this);
        propMap = new LinkedHashMap<String, String>();
    }

    /**
     * The field is set before the clause type code so that getCompClauseType, which reads
     * filterType in redirect mode, already returns the matching code. Example: JOURNALIZED_FILTER
     * stores "4", either in GenericClause or as the "clauseType" property.
     */
    private void setFilterType(FilterType pClauseType) {
        Assert.notNull(pClauseType, "pClauseType");
        filterType = pClauseType;
        switch (pClauseType) {
        case FILTER:
            setClauseType("3");
            break;
        case JOURNALIZED_FILTER:
            setClauseType("4");
            break;
        default:
        }
    }

    /**
     * The clause type code is decoded first; in redirect mode that code comes from the filterType
     * field. If no code matches, redirect mode falls back to which backing component is set and
     * then to the field. Otherwise it throws; for example, code "5" outside redirect mode raises
     * INCONSISTENT_FILTER_TYPE with "5".
     */
    public FilterType getFilterType() {
        FilterType result = null;
        if (getClauseType() != null) {
            if (getClauseType().equals("3")) {
                result = FilterType.FILTER;
            } else if (getClauseType().equals("4")) {
                result = FilterType.JOURNALIZED_FILTER;
            }
        }
        if (result != null) {
            return result;
        }
        if (shouldRedirect()) {
            if (filterComp != null) {
                return FilterType.FILTER;
            } else if (journalizedDSComp != null) {
                return FilterType.JOURNALIZED_FILTER;
            } else if (filterType != null) {
                return filterType;
            }
        }
        throw new InterfaceIllegalStateException("INCONSISTENT_FILTER_TYPE", getClauseType());
    }

    /**
     * Get source datastore to which this filter is attached.
     * 
     * @return the attached SourceDataStore, or null if the filter is not attached.
     */
    public SourceDataStore getAttachedDataStore() {
        // In redirect mode this returns the sourceDataStore field; otherwise it reads the
        // indirection holder.
        return getCompAttachedDataStore();
    }

    /**
     * Set the SourceDataStore this filter is attached to. A journalizing filter only
     * accepts a journalized source datastore.
     */
    public void setAttachedDataStore(SourceDataStore pAttachedDataStore) {
        // In redirect mode a rejected datastore or a failed attach is passed to handleException
        // and is not thrown to the caller.
        setCompAttachedDataStore(pAttachedDataStore);
    }

    public String getSubComponentDescription() {
        // Uses the JVM default locale for the resource lookup.
        return getSubComponentDescription(Locale.getDefault());
    }

    public String getSubComponentDescription(Locale pLocale) {
        // ResourceBundle.getBundle throws MissingResourceException if no bundle matches this base
        // name.
        ResourceBundle rb = ResourceBundle.getBundle(
               "oracle/odi/interfaces/resource/odi_interface", pLocale);
        // Any type other than FILTER gets the journalized label; getFilterType can throw here if
        // the type cannot be resolved.
        String filterType = getFilterType().equals(FilterType.FILTER)
                ? rb.getString("Filter.Type.Filter")
                : rb.getString("Filter.Type.JournalizedFilter");
        // The SQL snapshot is the last format argument in both message patterns.
        String startsWith = getSqlTextSnapshot(getSql());
        String msg;
        // The unattached pattern takes two arguments (type and SQL text); the attached pattern
        // puts the datastore alias between them.
        if (getAttachedDataStore() == null) {
            msg = new SnpsPrintfFormat(rb.getString("Filter.Unattached.SubComponentName")).sprintf(
                                            new String[] { filterType,
                                                           startsWith });
        } else {
            msg = new SnpsPrintfFormat(rb.getString("Filter.Attached.SubComponentName")).sprintf(
                                            new String[] { filterType,
                                                           getAttachedDataStore().getAlias(),
                                                           startsWith });
        }
        return msg;
    }

    /**
     * Resolves the technology the filter's SQL runs on. SOURCE uses the attached datastore's
     * logical schema; any other location uses the staging area's logical schema. getCompIndexType1
     * and getCompIndexType2 resolve index type codes against it, and each missing piece raises its
     * own InterfaceIllegalStateException code.
     */
    protected OdiTechnology getTargetTechnology() {
        if (getExecutionLocation() == null) {
            throw new InterfaceIllegalStateException("TECH_NULL_EXEC_LOC");
        } else if (OdiInterface.ExecutionLocation.SOURCE.equals(getExecutionLocation())) {
            if (getAttachedDataStore() == null) {
                throw new InterfaceIllegalStateException("TECH_NULL_DS");
            }
            return getAttachedDataStore().getLogicalSchema().getTechnology();
        } else {
            OdiLogicalSchema logicalSchema = getDataSet().getInterface().getStagingArea()
                    .getLogicalSchema();
            if (logicalSchema == null) {
                throw new InterfaceIllegalStateException("TECH_STAGING_NULL_SCHEMA");
            }
            return logicalSchema.getTechnology();
        }
    }

    /**
     * While true, shouldRedirect returns false. retrieveFilter sets it during population and
     * clears it in a finally block. Per Java rules, this initializer runs only after the super
     * constructor returns.
     */
    private boolean retrieveMode = false;

    /**
     * Owning data set in redirect mode; handleException also uses it to reach the interface's
     * exception handler.
     */
    private DataSet odiDataSet;

    /**
     * SQL expression kept in redirect mode and returned by getSqlExpression; it is not re-read
     * from the 12c component.
     */
    private Expression expression;

    /**
     * Set by setCompAttachedDataStore, or by retrieveFilter (resolved by alias or taken from its
     * argument).
     */
    private SourceDataStore sourceDataStore; // Only work under one of the conditions:
  // (1) filter component; (2) journalingDataStore;

    private Map<String, String> propMap;

    /**
     * Backing component of a plain filter; set12cObject keeps it and journalizedDSComp mutually
     * exclusive.
     */
    private FilterComponent filterComp;

    /**
     * Backing datastore component of a journalized filter; its journalized filter text holds this
     * clause's SQL.
     */
    private DatastoreComponent journalizedDSComp;

    /**
     * Kept locally so redirect mode can answer the clause type without reading the 12c component.
     */
    private FilterType filterType;

    /**
     * Any other component type is ignored, and both fields keep their previous values.
     */
    public void set12cObject(MapComponentDelegate comp) {
        if (comp instanceof FilterComponent) {
            filterComp = (FilterComponent) comp;
            journalizedDSComp = null;
        } else if (comp instanceof DatastoreComponent) {
            filterComp = null;
            journalizedDSComp = (DatastoreComponent) comp;
        }
    }

    /**
     * The journalized datastore component takes precedence when both fields are set, which can
     * happen after setCompAttachedDataStore.
     */
    public MapComponentDelegate get12cObject() {
        if (journalizedDSComp != null) return journalizedDSComp;
        return filterComp;
    }

    public FilterComponent get12cFilterObject() {
        return filterComp;
    }

    public DatastoreComponent get12cJournalizedDataStoreObject() {
        return journalizedDSComp;
    }

    /**
     * This is the single switch between GenericClause storage and 12c storage for every accessor
     * below.
     */
    private boolean shouldRedirect() {
        return OdiInterface.isRedirectMode() && !retrieveMode;
    }

    /**
     * Routes a redirect-path error to the owning interface's handler when the data set and
     * interface are reachable, and otherwise to the static logger.
     */
    private void handleException(Exception e) {
        if ((odiDataSet != null) && (odiDataSet.getInterface() != null)) {
            odiDataSet.getInterface().handleException(e);
        } else {
            OdiInterface.logException(e);
        }
    }

    /**
     * Stores a property that has no direct 12c field on the concrete component through
     * IncompatiblePropUtil and propMap. With no backing component it does nothing and returns
     * null; callers in this class ignore the result.
     */
    private String setIncompatible11gPropTo12cObject(String propName, String propValue)
                                                                                        throws Exception {
        if (get12cObject() != null) {
            return IncompatiblePropUtil.setIncompatible11gPropTo12cObject(get12cObject()
                                                                                .getConcreteComponent(),
                                                                       propMap, propName,
                                                                       propValue);
        }
        return null;
    }

    /**
     * Reads back a property stored by setIncompatible11gPropTo12cObject; returns null when there
     * is no backing component.
     */
    private String getIncompatible11gPropFrom12cObject(String propName) throws Exception {
        if (get12cObject() != null) {
            return IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(get12cObject()
                                                                                    .getConcreteComponent(),
                                                                         propMap, propName);
        }
        return null;
    }

    /**
     * @return GlobalId of this Filter. In redirect mode this is the GlobalId of the
     *         backing 12c component, or null if there is none.
     */
    public String getGlobalId() {
        // Outside redirect mode the GlobalId comes from GenericClause.
        if (!shouldRedirect()) return super.getGlobalId();

        try {
            if (get12cObject() == null) return null;

            return get12cObject().getGlobalId();
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    public String getTechnicalDescription() {
        return getCompTechnicalDescription();
    }

    public Expression getSqlExpression() {
        return getCompSqlExpression();
    }

    public Number getSqlExpressionId() {
        return getCompSqlExpressionId();
    }

    public String getBusinessRule() {
        return getCompBusinessRule();
    }

    public OdiInterface.ExecutionLocation getExecutionLocation() {
        return getCompExecutionLocation();
    }

    public SourceSet getSourceSet() {
        return getCompSourceSet();
    }

    public Number getClauseId() {
        return getCompClauseId();
    }

    public DataSet getDataSet() {
        return getCompDataSet();
    }

    /**
     * Protected override, so getFilterType and any inherited code calling getClauseType follow the
     * redirect rules.
     */
    protected String getClauseType() {
        return getCompClauseType();
    }

    public int getClauseOrder() {
        return getCompClauseOrder();
    }

    public String getSql() {
        return getCompSql();
    }

    public OdiIndexType getIndexType1() {
        return getCompIndexType1();
    }

    public OdiIndexType getIndexType2() {
        return getCompIndexType2();
    }

    public void setSqlExpression(Expression pSqlExpression) {
        setCompSqlExpression(pSqlExpression);
    }

    public void setBusinessRule(String pBusinessRule) {
        setCompBusinessRule(pBusinessRule);
    }
    
    public boolean isEnabled() {
        return isCompEnabled();
    } 
    
    public void setEnabled(boolean pEnabled) {
        setCompEnabled(pEnabled);
    }
    
    public void setExecutionLocation(OdiInterface.ExecutionLocation pExecutionLocation) {
        setCompExecutionLocation(pExecutionLocation);
    }
    
    /**
     * @param pSourceSet The source set that this clause will reference
     */
    public void setSourceSet(SourceSet pSourceSet) {
        setCompSourceSet(pSourceSet);
    }
    
    /**
     * Protected override, so inherited code calling setDataSet goes through setCompDataSet.
     */
    protected void setDataSet(DataSet pDataSet) {
        setCompDataSet(pDataSet);
    }

    protected void setClauseType(String pClauseType) {
        setCompClauseType(pClauseType);
    }

    public void setClauseOrder(int pClauseOrder) {
        setCompClauseOrder(pClauseOrder);
    }
    
    public void setIndexType1(OdiIndexType pIndexType1) {
        setCompIndexType1(pIndexType1);
    }

    public void setIndexTypeCode1(String pIndexTypeCode1) {
        setCompIndexTypeCode1(pIndexTypeCode1);
    }

    public void setIndexType2(OdiIndexType pIndexType2) {
        setCompIndexType2(pIndexType2);
    }

    public void setIndexTypeCode2(String pIndexTypeCode2) {
        setCompIndexTypeCode2(pIndexTypeCode2);
    }

    /**
     * Every property key passes through this identity mapping, so keys are stored exactly as
     * written, e.g. "clauseOrder".
     */
    private String decorateProp(String prop) {
        return prop;
    }

    // / Compatible, well-redirected methods.
    private void setCompClauseOrder(int pClauseOrder) {
        // In redirect mode the order is stored as a decimal string, e.g. 7 becomes "7", which
        // getCompClauseOrder parses back.
        if (!shouldRedirect()) {
            super.setClauseOrder(pClauseOrder);
            return;
        }

        try {
            setIncompatible11gPropTo12cObject(decorateProp("clauseOrder"), "" + pClauseOrder);
        } catch (Exception e) {
            handleException(e);
        }

    }

    /**
     * The business rule maps to the backing component's description; with no component, the
     * resulting NullPointerException is caught and handled.
     */
    private void setCompBusinessRule(String pBusinessRule) {
        if (!shouldRedirect()) {
            super.setBusinessRule(pBusinessRule);
            return;
        }

        try {
            get12cObject().setDescription(pBusinessRule);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * The stored "clauseType" property is not read back here; getCompClauseType derives the code
     * from filterType.
     */
    private void setCompClauseType(String pClauseType) {
        if (!shouldRedirect()) {
            super.setClauseType(pClauseType);
            return;
        }

        try {
            setIncompatible11gPropTo12cObject(decorateProp("clauseType"), pClauseType);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * A plain filter gets its active flag set, and the "True"/"False" property is always written.
     * isCompEnabled prefers the active flag and uses the property only when there is no filter
     * component.
     */
    private void setCompEnabled(boolean pEnabled) {
        if (!shouldRedirect()) {
            super.setEnabled(pEnabled);
            return;
        }

        try {
            if (get12cFilterObject() != null) get12cFilterObject().setActive(pEnabled);

            setIncompatible11gPropTo12cObject(decorateProp("enabled"), (pEnabled ? "True"
                                                                                : "False"));
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * The data set can be assigned only once. Passing the same one again does nothing; passing a
     * different one afterwards is reported through handleException, and the original is kept.
     */
    private void setCompDataSet(DataSet pDataSet) {
        if (!shouldRedirect()) {
            super.setDataSet(pDataSet);
            return;
        }

        try {
            // If DataSet is the same, just ignore.
            if (odiDataSet == pDataSet) return;

            if (odiDataSet != null) throw new Exception("Internal error.");

            odiDataSet = pDataSet;
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * In redirect mode the location is written three ways: into GenericClause, as the
     * "executionLocation" property string, and as an execute-on hint on a plain filter component.
     * getCompExecutionLocation reads them in the reverse priority.
     */
    private void setCompExecutionLocation(OdiInterface.ExecutionLocation pExecutionLocation) {
        if (!shouldRedirect()) {
            super.setExecutionLocation(pExecutionLocation);
            return;
        }

        try {
            super.setExecutionLocation(pExecutionLocation);
            setIncompatible11gPropTo12cObject(decorateProp("executionLocation"),
                                              pExecutionLocation.toString());

            // Any location not listed below keeps NO_HINT; WORK maps to STAGING.
            MapExpression.ExecuteOnLocation executeOnHint = MapExpression.ExecuteOnLocation.NO_HINT;
            switch (pExecutionLocation) {
            case SOURCE:
                executeOnHint = MapExpression.ExecuteOnLocation.SOURCE;
                break;
            case WORK:
                executeOnHint = MapExpression.ExecuteOnLocation.STAGING;
                break;
            case TARGET:
                executeOnHint = MapExpression.ExecuteOnLocation.TARGET;
                break;
            default:
                break;
            }
            // A journalized datastore component gets no hint here, so for it the property written
            // above is what getCompExecutionLocation reads.
            if (get12cFilterObject() != null) get12cFilterObject().setExecuteOnHint(executeOnHint);
        } catch (Exception e) {
            handleException(e);
        }

    }

    /**
     * The index type is stored as both code and name; getCompIndexType1 rebuilds the object from
     * the code alone through the target technology.
     */
    private void setCompIndexType1(OdiIndexType pIndexType1) {
        if (!shouldRedirect()) {
            super.setIndexType1(pIndexType1);
            return;
        }

        try {
            setIncompatible11gPropTo12cObject(decorateProp("indexTypeCode1"), pIndexType1.getCode());
            setIncompatible11gPropTo12cObject(decorateProp("indexTypeName1"), pIndexType1.getName());
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Stores only the code, which is the value getCompIndexType1 reads.
     */
    private void setCompIndexTypeCode1(String pIndexTypeCode1) {
        if (!shouldRedirect()) {
            super.setIndexTypeCode1(pIndexTypeCode1);
            return;
        }

        try {
            setIncompatible11gPropTo12cObject(decorateProp("indexTypeCode1"), pIndexTypeCode1);
        } catch (Exception e) {
            handleException(e);
        }

    }

    /**
     * Same storage as setCompIndexType1, under the "...2" keys.
     */
    private void setCompIndexType2(OdiIndexType pIndexType2) {
        if (!shouldRedirect()) {
            super.setIndexType2(pIndexType2);
            return;
        }

        try {
            setIncompatible11gPropTo12cObject(decorateProp("indexTypeCode2"), pIndexType2.getCode());
            setIncompatible11gPropTo12cObject(decorateProp("indexTypeName2"), pIndexType2.getName());
        } catch (Exception e) {
            handleException(e);
        }
    }

    private void setCompIndexTypeCode2(String pIndexTypeCode2) {
        if (!shouldRedirect()) {
            super.setIndexTypeCode2(pIndexTypeCode2);
            return;
        }

        try {
            setIncompatible11gPropTo12cObject(decorateProp("indexTypeCode2"), pIndexTypeCode2);
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Outside redirect mode the description is the non-persisted SQL with data set headers. In
     * redirect mode it comes from the filter component, or is "" for a journalized filter, which
     * has none.
     */
    private String getCompTechnicalDescription() {
        if (!shouldRedirect()) return OdiInterface.computeSQLWithHeaders(
                                                                  getNonPersistedSql(),
                                                                  getDataSet());

        try {
            return (get12cFilterObject() == null ? ""
                                                : get12cFilterObject().getTechnicalDescription());
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * Returns the locally kept expression, not one rebuilt from the filter component's condition.
     */
    private Expression getCompSqlExpression() {
        if (!shouldRedirect()) return super.getSqlExpression();

        try {
            return expression;
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * A journalized filter has no filter condition, so its id is null; otherwise the id is the
     * internal id of the filter component's condition.
     */
    private Number getCompSqlExpressionId() {
        if (!shouldRedirect()) return super.getSqlExpressionId();

        try {
            if (journalizedDSComp != null) return null;

            return get12cFilterObject().getFilterCondition().getInternalId();
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * Reads the description of the preferred backing component, matching setCompBusinessRule.
     */
    private String getCompBusinessRule() {
        if (!shouldRedirect()) return super.getBusinessRule();

        try {
            return get12cObject().getDescription();
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * Resolves in priority order: the 12c execute-on hint, then the "executionLocation" property,
     * then GenericClause. Example: hint STAGING gives WORK; hint NO_HINT with property "TARGET"
     * gives TARGET.
     */
    private OdiInterface.ExecutionLocation getCompExecutionLocation() {
        if (!shouldRedirect()) return super.getExecutionLocation();

        try {
            OdiInterface.ExecutionLocation result = null;
            // Get from 12c property.
            MapExpression.ExecuteOnLocation executeOnHint = get12cObject().getExecuteOnHint();
            switch (executeOnHint) {
            case SOURCE:
                result = OdiInterface.ExecutionLocation.SOURCE;
                break;
            case STAGING:
                result = OdiInterface.ExecutionLocation.WORK;
                break;
            case TARGET:
                result = OdiInterface.ExecutionLocation.TARGET;
                break;
            default:
                break;
            }
            if (result == null) {
                // Get from temp prop.
                String execLoc = getIncompatible11gPropFrom12cObject(decorateProp("executionLocation"));
                if (execLoc != null) {
                    if (execLoc.equals(OdiInterface.ExecutionLocation.SOURCE.toString())) {
                        result = OdiInterface.ExecutionLocation.SOURCE;
                    } else if (execLoc.equals(OdiInterface.ExecutionLocation.WORK.toString())) {
                        result = OdiInterface.ExecutionLocation.WORK;
                    } else if (execLoc.equals(OdiInterface.ExecutionLocation.TARGET.toString())) {
                        result = OdiInterface.ExecutionLocation.TARGET;
                    }
                }
            }
            // As the last resort this uses the GenericClause value, which setCompExecutionLocation
            // also sets in redirect mode.
            if (result == null) {
                result = super.getExecutionLocation();
            }
            return result;
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * A journalized filter takes its source set from the attached datastore. A plain filter scans
     * the data set's source sets in order and returns the first one whose filters contain this
     * instance by equals, or null if none does.
     */
    private SourceSet getCompSourceSet() {
        if (!shouldRedirect()) return super.getSourceSet();

        try {
            // Logic:
            // 1: If there's a journalized datastore via this filter references, take
            // normal logic.
            // If not, loop though all available SourceSets and find one that this filter
            // is included,
            // otherwise return null.
            if (journalizedDSComp != null) {
                return sourceDataStore.getSourceSet();
            } else {
                Collection<Filter> collection;
                for (SourceSet sourceSet : getDataSet().getSourceSets()) {
                    collection = sourceSet.getFilters();
                    if (collection != null) {
                        Iterator<Filter> ite = collection.iterator();
                        Filter filter;
                        while (ite.hasNext()) {
                            if ((filter = ite.next()).equals(this)) return sourceSet;
                        }
                    }
                }
                return null;
            }
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * The component's internal id is cast to Number; any failure is handled and yields null.
     */
    private Number getCompClauseId() {
        if (!shouldRedirect()) return super.getClauseId();

        try {
            return (Number) get12cObject().getInternalId();
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * Returns the field set once by setCompDataSet, construct12cGenericGlause or retrieveFilter.
     */
    private DataSet getCompDataSet() {
        if (!shouldRedirect()) return super.getDataSet();

        try {
            return odiDataSet;
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    // No exception.
    private String getCompClauseType() {
        // The code is derived from the filterType field, not from the stored "clauseType"
        // property. It is null when the field is unset, and getFilterType then falls back or
        // throws.
        if (!shouldRedirect()) return super.getClauseType();

        if (filterType == FilterType.FILTER) {
            return "3";
        } else if (filterType == FilterType.JOURNALIZED_FILTER) {
            return "4";
        }
        return null;
    }

    // No exception.
    private int getCompClauseOrder() {
        // A missing or empty stored value gives 0. A non-numeric value makes parseInt throw
        // NumberFormatException, which is handled, and 0 is returned.
        if (!shouldRedirect()) return super.getClauseOrder();

        try {
            String clauseOrder = getIncompatible11gPropFrom12cObject(decorateProp("clauseOrder"));
            if ((clauseOrder == null) || (clauseOrder.equals(""))) return 0;
            return Integer.parseInt(getIncompatible11gPropFrom12cObject(decorateProp("clauseOrder")));
        } catch (Exception e) {
            handleException(e);
            return 0;
        }
    }

    /**
     * A plain filter returns its component's condition text. A journalized filter returns the
     * datastore's journalized filter text, or the non-persisted SQL when that text is null or
     * blank (e.g. "  ").
     */
    private String getCompSql() {
        if (!shouldRedirect()) return super.getSql();

        try {
            if (getFilterType() == FilterType.FILTER) return filterComp.getFilterConditionText();

            String jrnSQL;
            if (((jrnSQL = journalizedDSComp.getJournalizedFilter()) == null) ||
                (jrnSQL.trim().length() == 0))
                return getNonPersistedSql().getAsString();
            return jrnSQL;
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * A null or blank stored code gives null; otherwise the code is looked up in
     * getTargetTechnology, whose state errors are handled and give null.
     */
    private OdiIndexType getCompIndexType1() {
        if (!shouldRedirect()) return super.getIndexType1();

        try {
            String indexTypeCode1 = getIncompatible11gPropFrom12cObject(decorateProp("indexTypeCode1"));
            if ((indexTypeCode1 == null) || (indexTypeCode1.trim().equals(""))) {
                return null;
            } else {
                return getTargetTechnology().getIndexType(indexTypeCode1);
            }
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * Same lookup as getCompIndexType1, using the "indexTypeCode2" property.
     */
    private OdiIndexType getCompIndexType2() {
        if (!shouldRedirect()) return super.getIndexType2();

        try {
            String indexTypeCode2 = getIncompatible11gPropFrom12cObject(decorateProp("indexTypeCode2"));
            if ((indexTypeCode2 == null) || (indexTypeCode2.trim().equals(""))) {
                return null;
            } else {
                return getTargetTechnology().getIndexType(indexTypeCode2);
            }
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * Updates the non-persisted SQL, the local field and a plain filter's condition text; a
     * journalized datastore's filter text is not changed here.
     */
    private void setCompSqlExpression(Expression pSqlExpression) {
        if (!shouldRedirect()) {
            super.setSqlExpression(pSqlExpression);
            return;
        }

        try {
            setNonPersistedSql(pSqlExpression);
            expression = pSqlExpression;
            if (get12cFilterObject() != null) get12cFilterObject().setFilterCondition(pSqlExpression.getAsString());
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Refreshes only the local expression and non-persisted SQL in every mode, without calling
     * setSqlExpression or touching the 12c component.
     */
    public void updateSqlExpression(Expression pSqlExpression) {
        expression = pSqlExpression;
        setNonPersistedSql(pSqlExpression);
    }

    /**
     * With a filter component the active flag decides; otherwise only the exact property value
     * "True" means enabled, and a missing value means disabled.
     */
    private boolean isCompEnabled() {
        if (!shouldRedirect()) return super.isEnabled();

        try {
            if (get12cFilterObject() != null) return get12cFilterObject().isActive();

            String value = getIncompatible11gPropFrom12cObject(decorateProp("enabled"));
            return (value == null ? false : value.equals("True"));
        } catch (Exception e) {
            handleException(e);
            return false;
        }
    }

    /**
     * In redirect mode the source set is never stored; getCompSourceSet derives it from the
     * attached datastore or the data set's source sets.
     */
    private void setCompSourceSet(SourceSet pSourceSet) {
        if (!shouldRedirect()) {
            super.setSourceSet(pSourceSet);
            return;
        } else // Do nothing.
            return;
    }

    // Builds the 12c filter component backing this clause in redirect mode.
    protected void construct12cGenericGlause(DataSet pDataSet, SourceDataStore source1,
                                             SourceDataStore source2, Expression pSql,
                                             OdiInterface.ExecutionLocation pExecutionLocation) {
        // Outside redirect mode this does nothing. Otherwise it resets the redirect state and asks
        // the data set's 12c object to create a FILTER component, setting its condition when pSql
        // is not null. On failure the fields are cleared before the error is handled.
        if (!shouldRedirect()) return; // If not redirection mode, do nothing here.

        try {
            propMap = new LinkedHashMap<String, String>();
            odiDataSet = pDataSet;
            expression = pSql;
            sourceDataStore = null;
            filterComp =
                    (FilterComponent) pDataSet.get12cObject()
                                              .createComponent("FILTER",
                                                     "Filter");
            if (pSql != null) {
                filterComp.setFilterCondition(pSql.getAsString());
            }
            journalizedDSComp = null;
        } catch (Exception e) {
            propMap = new LinkedHashMap<String, String>();
            odiDataSet = null;
            expression = null;
            sourceDataStore = null;
            filterComp = null;

            handleException(e);
        }
    }

    private SourceDataStore getCompAttachedDataStore() {
        if (!shouldRedirect()) return (SourceDataStore) ValueHolderHelper.getValue(attachedDataStore);

        try {
            return sourceDataStore;
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * The datastore is assigned before the checks below, so sourceDataStore holds the new value
     * even if a check then fails. For a plain filter, the alias is stored as the "sourceDataStore"
     * property, which retrieveFilter resolves later.
     */
    private void setCompAttachedDataStore(SourceDataStore pAttachedDataStore) {
        if (!shouldRedirect()) {
            attachedDataStore.setValue(pAttachedDataStore);
            return;
        }

        try {
            sourceDataStore = pAttachedDataStore;

            if (getFilterType() == FilterType.FILTER) {
                setIncompatible11gPropTo12cObject(decorateProp("sourceDataStore"),
                                                  pAttachedDataStore.getAlias());
            } else if (filterType == FilterType.JOURNALIZED_FILTER) {
                // A journalized filter accepts only a journalized datastore and adopts that
                // datastore's 12c component as its backing component.
                if (!pAttachedDataStore.isJournalized())
                    throw new Exception("Journalizing Filter only accepts journalized source datastore.");
                boolean dsNotAttached = (journalizedDSComp == null);

                journalizedDSComp = pAttachedDataStore.get12cDatastoreComponent();
                if (journalizedDSComp == null) {
                    throw new Exception("Attaching data store to journalizing filter failed.");
                }
                // Only on the first attach are the current SQL and execution location copied into
                // the new component; later attaches just switch the component.
                if (dsNotAttached) {
                    journalizedDSComp.setJournalizedFilter(getNonPersistedSql().getAsString());
                    // Reapplying the GenericClause location through setExecutionLocation writes
                    // the "executionLocation" property for the new component.
                    setExecutionLocation(super.getExecutionLocation());
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Rebuilds a plain filter around an existing component with retrieveMode set, so field
     * assignments bypass redirect logic. The attached datastore is found by the stored alias. A
     * blank condition gives an empty CONSTANT expression; otherwise the condition is converted.
     * Any failure is handled and returns null.
     */
    public static Filter retrieveFilter(DataSet odiDataSet, FilterComponent filterComp) {
        Filter inst = new Filter();
        inst.retrieveMode = true;
        try {
            inst.odiDataSet = odiDataSet;
            inst.filterComp = filterComp;
            inst.journalizedDSComp = null;
            inst.sourceDataStore = null;
            inst.propMap = new LinkedHashMap<String, String>();

            // Retrieve source data store first.
            if (odiDataSet != null) {
                String sourceDataStoreName =
                        IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(filterComp.getConcreteComponent(),
                                                                              inst.propMap,
                                                                              "sourceDataStore");
                if (sourceDataStoreName != null) {
                    SourceDataStore source;
                    // The first source datastore whose alias matches wins; if none matches,
                    // sourceDataStore stays null.
                    Iterator iterator = odiDataSet.getSourceDataStores().iterator();
                    while (iterator.hasNext()) {
                        if ((source = (SourceDataStore) iterator.next()).getAlias().equals(sourceDataStoreName)) {
                            inst.sourceDataStore = source;
                            break;
                        }
                    }
                }
            }

            // Expression.
            String sqlTest = filterComp.getFilterConditionText();
            if ((sqlTest == null) || (sqlTest.trim().length() == 0)) {
                inst.expression =
                        new Expression("", new CrossRef[0], Expression.SqlGroupType.CONSTANT);
            } else {
                inst.expression =
                        CompatiableObjectConverter.convertMapExpression(filterComp.getFilterCondition());
            }
        } catch (Exception e) {
            inst.handleException(e);
            return null;
        } finally {
            inst.retrieveMode = false;
        }
        return inst;
    }

    /**
     * Returns null for a non-journalized datastore. If the datastore has no 12c component, the
     * instance is still returned, with a null expression.
     */
    public static Filter retrieveFilter(DataSet odiDataSet, SourceDataStore sourceDataStore) {
        if (!sourceDataStore.isJournalized()) return null;

        Filter inst = new Filter();
        inst.retrieveMode = true;
        try {
            inst.odiDataSet = odiDataSet;
            inst.filterComp = null;
            inst.journalizedDSComp = sourceDataStore.get12cDatastoreComponent();
            inst.sourceDataStore = sourceDataStore;
            inst.propMap = new LinkedHashMap<String, String>();

            if (inst.journalizedDSComp != null) {
                // Expression.
                String sqlTest = inst.journalizedDSComp.getJournalizedFilter();
                if ((sqlTest == null) || (sqlTest.trim().length() == 0)) {
                    // A null or blank journalized filter text gets a dummy expression.
                    inst.expression = CompatiableObjectConverter.createDummyExpression();
                } else {
                    // The expression is converted from the JOURNALIZED_DATA_FILTER property value;
                    // the plain text above is used only to test for blankness.
                    inst.expression =
                            CompatiableObjectConverter.convertMapExpression(inst.journalizedDSComp.getExpressionPropertyValue(
                                                                                                                       "JOURNALIZED_DATA_FILTER"));
                }
            }

        } catch (Exception e) {
            inst.handleException(e);
            return null;
        } finally {
            inst.retrieveMode = false;
        }
        return inst;
    }
}
