/*
 * Models a join between two source datastores of a data set, which can also act as a lookup, and
 * keeps its state in one of two places chosen on each call by shouldRedirect. When redirect mode
 * is off, or while retrieveMode is set, each accessor falls back to the superclass or to local
 * fields such as outer1, lookup and the ValueHolder-held datastores. Otherwise values are written
 * to and read from a JoinComponent or LookupComponent and from a string property map handled by
 * IncompatiblePropUtil, whose keys gain a "Join_" prefix while the object acts as a lookup. In
 * redirect mode, construction must create the component before any setter runs, because the
 * setters write into joinComp and propMap; the static retrieveJoin methods instead rebuild an
 * instance from an existing component. Failures on the redirect path are passed to handleException
 * instead of being thrown.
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
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.compatibility.CompatiableObjectConverter;
import oracle.odi.domain.project.interfaces.compatibility.IncompatiblePropUtil;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.interfaces.interactive.exceptions.InterfaceIllegalStateException;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class Join extends GenericClause {
  /**
   * Join kind used outside redirect mode: "C" for cross, "N" for natural, "J" otherwise. In
   * redirect mode it is copied from the component's join type after creation, and isCompCross and
   * isCompNatural do not read it there.
   */
  private String joinType;
  public enum JoinType {
    NON_ORDERED_JOIN,
    CROSS_JOIN,
    ORDERED_JOIN};
  /**
   * Holds the first attached datastore only while shouldRedirect is false; the redirect path keeps
   * sourceDataStore1 instead.
   */
  private ValueHolderInterface attachedDataStore1 = new ValueHolder();
  /**
   * Outer flag for the first datastore, used only while shouldRedirect is false; in redirect mode
   * the "outer1" property takes its place.
   */
  private boolean outer1;
  private ValueHolderInterface attachedDataStore2 = new ValueHolder();
  private boolean outer2;
  /**
   * Lookup flag used outside redirect mode; the redirect path uses isLookup, which also drives
   * decorateProp and the choice between joinComp and lookupComp.
   */
  private boolean lookup;
  
  /**
   * Used only by retrieveJoin, which fills the fields directly and skips the data set registration
   * that the public constructors perform.
   */
  private Join() {
  }
  
  /**
   * In redirect mode a condition-less join component is created first, so the instance already has
   * a component and a property map when the data set registers it.
   */
  public Join(DataSet pDataSet) {
    if (OdiInterface.isRedirectMode()) {
      this.construct12cGenericGlause(pDataSet, null, null, (Expression)null, OdiInterface.ExecutionLocation.SOURCE);
    }
    
    pDataSet.addJoin(this);
  }
  
  /**
   * Passes no attached datastores, so in redirect mode only a condition-only join component can
   * result, not one that links two sources.
   */
  public Join(DataSet pDataSet, String pSql, boolean pOrdered, OdiInterface.ExecutionLocation pExecutionLocation) {
    this(pDataSet, (SourceDataStore) null, (SourceDataStore) null, pSql, pOrdered, pExecutionLocation);
  }
  
  /**
   * setCross(false) resets the kind to a plain join ("J" outside redirect mode) before the data
   * set registers the join.
   */
  public Join(DataSet pDataSet, SourceDataStore source1, SourceDataStore source2, String pSql, boolean pOrdered, OdiInterface.ExecutionLocation pExecutionLocation) {
    super(pDataSet, source1, source2, pSql, pExecutionLocation, true);
    this.setOrdered(pOrdered);
    this.setCross(false);
    pDataSet.addJoin(this);
  }
  
  /**
   * Builds a cross join between two datastores; if they belong to different data sets, the
   * assertion fails with ERR_PROJECT_CANT_CREATE_JOIN before anything is created.
   */
  public Join(SourceDataStore pSourceDataStore1, SourceDataStore pSourceDataStore2, OdiInterface.ExecutionLocation pExecutionLocation) {
    Assert.notNull(pExecutionLocation);
    Assert.notNull(pSourceDataStore1);
    Assert.notNull(pSourceDataStore2);
    Assert.isTrue(pSourceDataStore1.getDataSet().equals(pSourceDataStore2.getDataSet()), Messages.ERR_PROJECT_CANT_CREATE_JOIN, new Object[0]);
    
    //12c
    if (OdiInterface.isRedirectMode()) {
      // This must come before the setters below, because in redirect mode they write into joinComp
      // and propMap. It links the datastores but records no alias properties;
      // setAttachedDataStore1/2 below store those.
      this.construct12cNoClauseJoin(pSourceDataStore1, pSourceDataStore2, OdiInterface.ExecutionLocation.SOURCE);
    }
    
    // In redirect mode odiDataSet already holds this same data set, so setCompDataSet returns at
    // its identity check instead of reporting a second assignment.
    this.setDataSet(pSourceDataStore1.getDataSet());
    pSourceDataStore1.getDataSet().addJoin(this);
    this.setAttachedDataStore1(pSourceDataStore1);
    this.setAttachedDataStore2(pSourceDataStore2);
    this.setExecutionLocation(pExecutionLocation);
    this.setLookup(false);
    this.setOuter1(false);
    this.setOuter2(false);
    this.setCross(true);
    // The cross join gets clause order -1 and is unordered and enabled. setCross(true) runs after
    // the outer flags are cleared, so in redirect mode the component's join type ends as CROSS
    // whatever the outer setters chose.
    this.setClauseOrder(-1);
    this.setOrdered(false);
    this.setEnabled(true);
  }
  
  public boolean isCross() {
  //12c
    return this.isCompCross();
  }
  
  public void setNatural(boolean pNatural) {
  //12c
    this.setCompNatural(pNatural);
  }
  public boolean isNatural() {
    //12c
    return this.isCompNatural();
  }
  public void setCross(boolean pCross) {
  //12c
    this.setCompCross(pCross);
  }

  /**
   * An ordered join carries clause type "2" and any other join carries "1"; any other value,
   * including null after a failed read, counts as not ordered.
   */
  public boolean isOrdered() {
    return "2".equals(this.getClauseType());
  }

  /**
   * In redirect mode the flag also toggles ANSI syntax generation on the join component. The
   * clause type is stored first, so a failure at that later step leaves the type already changed.
   */
  public void setOrdered(boolean pOrdered) {
    if (pOrdered)
      this.setClauseType("2");
    else
      this.setClauseType("1");
    
    //12c
    if (this.shouldRedirect()) {
      try {
        this.get12cObject().setGenerateANSISyntax(pOrdered);
      } catch (Exception e) {
        this.handleException(e);
      }
    }
  }

  public SourceDataStore getAttachedDataStore1() {
  //12c
    return this.getCompAttachedDataStore1();
  }

  public void setAttachedDataStore1(SourceDataStore pAttachedDataStore) {
  //12c
    this.setCompAttachedDataStore1(pAttachedDataStore);
  }

  public SourceDataStore getAttachedDataStore2() {
  //12c
    return this.getCompAttachedDataStore2();
  }

  public void setAttachedDataStore2(SourceDataStore pAttachedDataStore) {
  //12c
    this.setCompAttachedDataStore2(pAttachedDataStore);
  }

  public boolean isOuter1() {
    //12c
    return this.isCompOuter1();
  }

  public void setOuter1(boolean pOuter1) {
    //12c
    this.setCompOuter1(pOuter1);
    
  }

  public boolean isOuter2() {
    //12c
      return this.isCompOuter2();
  }

  public void setOuter2(boolean pOuter2) {
    //12c
    this.setCompOuter2(pOuter2);
  }

  public boolean isLookup() {
  //12c
      return this.isCompLookup();
  }

  public void setLookup(boolean pLookup) {
  //12c
    this.setCompLookup(pLookup);
  }
  
  public String getSubComponentDescription() {
    // Uses the JVM default locale.
    return getSubComponentDescription(Locale.getDefault());
  }
  
  /**
   * Fills the "Join.SubComponentName" template with the first alias, the second alias and the
   * getSqlTextSnapshot result for the join SQL. A missing datastore is shown with the bundle's
   * "Join.AttachedDataStore.None" text.
   */
  public String getSubComponentDescription(Locale pLocale) {
    ResourceBundle rb = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface", pLocale);
    String firstDataStore = getAttachedDataStore1() == null ? rb.getString("Join.AttachedDataStore.None") : getAttachedDataStore1().getAlias();
    String secondDataStore = getAttachedDataStore2() == null ? rb.getString("Join.AttachedDataStore.None") : getAttachedDataStore2().getAlias();
    return (new SnpsPrintfFormat(rb.getString("Join.SubComponentName"))).sprintf((new String[] {firstDataStore, secondDataStore, getSqlTextSnapshot(getSql())}));
  }
  
  @Override
  protected OdiTechnology getTargetTechnology() {
    if(getExecutionLocation() == null) {
      throw new InterfaceIllegalStateException("TECH_NULL_EXEC_LOC");
    } else if(OdiInterface.ExecutionLocation.SOURCE.equals(getExecutionLocation())) {
      if(this.getAttachedDataStore1() == null) {
        throw new InterfaceIllegalStateException("TECH_NULL_DS");
      } else if(getAttachedDataStore1().getLogicalSchema() == null) {
        throw new InterfaceIllegalStateException("LOG_SCHEMA_NULL_DS");
      } else {
        return getAttachedDataStore1().getLogicalSchema().getTechnology();
      }
    } else {
      OdiLogicalSchema logicalSchema = getDataSet().getInterface().getStagingArea().getLogicalSchema();
      if(logicalSchema == null) {
        throw new InterfaceIllegalStateException("TECH_STAGING_NULL_SCHEMA");
      } else {
        return logicalSchema.getTechnology();
      }
    }
  }
  //12c components
  //utility variables for operation
  private boolean retrieveMode = false;
  /**
   * Lookup state in redirect mode. While it is true, reads and writes go to lookupComp, and
   * property keys gain the "Join_" prefix through decorateProp.
   */
  private boolean isLookup = false;
  /**
   * Owning data set in redirect mode. It is assigned once, and handleException reaches the
   * interface through it.
   */
  private DataSet odiDataSet;
  private LookupComponent lookupComp;
  /**
   * Passed to IncompatiblePropUtil on every property read and write. Its keys are the decorateProp
   * forms, so setCompLookup rekeys the map when the lookup state changes.
   */
  private Map<String,String> propMap;

  //the 12c clause object
  private JoinComponent joinComp;
  /**
   * Attached datastores in redirect mode. retrieveJoin restores them by matching the stored alias
   * properties against the data set's source datastores.
   */
  private SourceDataStore sourceDataStore1;
  private SourceDataStore sourceDataStore2;
  /**
   * Cached join condition in redirect mode, returned as it is by getCompSqlExpression.
   */
  private Expression expression;
  
  public JoinComponent get12cObject() {
    return joinComp;
  }
  
  public void set12cObject(JoinComponent joinComp) {
    this.joinComp = joinComp;
  }
  
  /**
   * Redirect applies only while the global mode is on and retrieveJoin is not rebuilding this
   * instance.
   */
  private boolean shouldRedirect() {    
    return OdiInterface.isRedirectMode() && !this.retrieveMode;
  }

  /**
   * Hands the exception to the owning interface's handler; without a data set or an interface, the
   * exception is only logged.
   */
  private void handleException(Exception e) {
    if (this.odiDataSet != null && this.odiDataSet.getInterface() != null)
      this.odiDataSet.getInterface().handleException(e);
    else
      OdiInterface.logException(e);
  }
    
  /**
   * Writes to the concrete component of the active object: the lookup while isLookup is set,
   * otherwise the join. Callers pass keys that have already gone through decorateProp.
   */
  private String setIncompatible11gPropTo12cObject(String propName, String propValue) throws Exception {
    if (this.isLookup)
      return IncompatiblePropUtil.setIncompatible11gPropTo12cObject(this.getLookupObject().getConcreteComponent(), this.propMap, propName, propValue);
    else
      return IncompatiblePropUtil.setIncompatible11gPropTo12cObject(this.get12cObject().getConcreteComponent(), this.propMap, propName, propValue);
  }

  private String getIncompatible11gPropFrom12cObject(String propName) throws Exception {
    if (this.isLookup)
      return IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(this.getLookupObject().getConcreteComponent(), this.propMap, propName);
    else
      return IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(this.get12cObject().getConcreteComponent(), this.propMap, propName);    
  }
  
    //12c
  public String getGlobalId() {
    // Outside redirect mode this is the superclass id; otherwise it is the active component's
    // global id, or null after a failure.
    if (!this.shouldRedirect())
      return super.getGlobalId();
    
    try {
      if (this.isLookup)
        return this.getLookupObject().getGlobalId();
      else
        return this.get12cObject().getGlobalId();

    } catch (Exception e) {
      handleException(e);
      return null;
    }
  }
  
  //12c
  public String getTechnicalDescription() {
    return this.getCompTechnicalDescription();
  }
  
  //12c
  public Expression getSqlExpression() {
    return this.getCompSqlExpression();
  }

  //12c
  public Number getSqlExpressionId() {
    return this.getCompSqlExpressionId();
  }

  //12c
  public String getBusinessRule() {
    return this.getCompBusinessRule();
  }

  //12c
  public OdiInterface.ExecutionLocation getExecutionLocation() {
    return this.getCompExecutionLocation();
  }

  //12c
  public SourceSet getSourceSet() {
    return this.getCompSourceSet();
  }
  
  //12c
  public Number getClauseId() {
    return this.getCompClauseId();
  }
  
  //12c
  public DataSet getDataSet() {
    return this.getCompDataSet();
  }
  
  //12c
  protected String getClauseType() {
    return this.getCompClauseType();
  }
  
  //12c
  public int getClauseOrder() {
    return this.getCompClauseOrder();
  }
  
  //12c
  public String getSql() {
    return this.getCompSql();
  } 

  //12c
  public OdiIndexType getIndexType1() {
    return this.getCompIndexType1();
  }

  //12c
  public OdiIndexType getIndexType2() {
    return this.getCompIndexType2();
  }
  
  //12c
  public void setSqlExpression(Expression pSqlExpression) {
    this.setCompSqlExpression(pSqlExpression);
  }
  
  //12c
  public void setBusinessRule(String pBusinessRule) {
    this.setCompBusinessRule(pBusinessRule);
  }
  
  //12c
  public boolean isEnabled() {
    return this.isCompEnabled();
  }
  
  //12c
  public void setEnabled(boolean pEnabled) {
    this.setCompEnabled(pEnabled);
  }
  
  //12c
  public void setExecutionLocation(OdiInterface.ExecutionLocation pExecutionLocation) {
    this.setCompExecutionLocation(pExecutionLocation);
  }
  
  //12c
  public void setSourceSet(SourceSet pSourceSet) {
    this.setCompSourceSet(pSourceSet);
  }
  
  //12c
  protected void setDataSet(DataSet pDataSet) {
    this.setCompDataSet(pDataSet);
  }
  
  //12c
  protected void setClauseType(String pClauseType) {
    this.setCompClauseType(pClauseType);
  }
  
  //12c
  public void setClauseOrder(int pClauseOrder) {
    this.setCompClauseOrder(pClauseOrder);
  }
  
  //12c
  public void setIndexType1(OdiIndexType pIndexType1) {
    this.setCompIndexType1(pIndexType1);
  }

  //12c
  public void setIndexTypeCode1(String pIndexTypeCode1) {
    this.setCompIndexTypeCode1(pIndexTypeCode1);
  }
  
  //12c
  public void setIndexType2(OdiIndexType pIndexType2) {
    this.setCompIndexType2(pIndexType2);
  }
  
  //12c
  public void setIndexTypeCode2(String pIndexTypeCode2) {
    this.setCompIndexTypeCode2(pIndexTypeCode2);
  }

  //12configuration only
  private void setCompClauseOrder(int pClauseOrder) {
    // Stores the order both as a "clauseOrder" string property and as the active component's join
    // order; getCompClauseOrder reads back only the component's join order.
    if (!this.shouldRedirect()) {
      super.setClauseOrder(pClauseOrder);
      return;
    }
    
    try {
        this.setIncompatible11gPropTo12cObject(this.decorateProp("clauseOrder"), "" + pClauseOrder);
        if (!this.isLookup())
          this.get12cObject().setJoinOrder(pClauseOrder);
        else
          this.getLookupObject().setJoinOrder(pClauseOrder);      
    } catch (Exception e) {
      handleException(e);
    }
  }
  
  //12configuration only
  private void setCompBusinessRule(String pBusinessRule) {
    // Stores the text both as the "description" property and as the component description;
    // getCompBusinessRule reads back only the property.
    if (!this.shouldRedirect()) {
      super.setBusinessRule(pBusinessRule);
      return;
    }
    
    try {
        this.setIncompatible11gPropTo12cObject(this.decorateProp("description"), pBusinessRule);
        if (!this.isLookup())
          this.get12cObject().setDescription(pBusinessRule);        
        else
          this.getLookupObject().setDescription(pBusinessRule);
    } catch (Exception e) {
      handleException(e);
    }
  }
  
  //12configuration only
  private void setCompClauseType(String pClauseType) {
    // The clause type has no component counterpart, so only the property is written; setOrdered
    // sets the component's ANSI flag separately.
    if (!this.shouldRedirect()) {
      super.setClauseType(pClauseType);
      return;
    }
    
    try {      
      this.setIncompatible11gPropTo12cObject(this.decorateProp("clauseType"), pClauseType);
    } catch (Exception e) {
      handleException(e);
    }
  }
  
  //12configuration only
  private void setCompEnabled(boolean pEnabled) {
    // Sets the active flag on the join component when one exists, otherwise on the lookup. It also
    // writes "True" or "False" to the "enabled" property, which isCompEnabled falls back to.
    if (!this.shouldRedirect()) {
      super.setEnabled(pEnabled);
      return;
    }
    
    try {
      //Set the active property 
      if (this.get12cObject() != null)
        this.get12cObject().setActive(pEnabled);
      else if (this.getLookupObject() != null)
        this.getLookupObject().setActive(pEnabled);
      
      //the incompatible prop
      this.setIncompatible11gPropTo12cObject(this.decorateProp("enabled"), pEnabled ? "True" : "False");
    } catch (Exception e) {
      handleException(e);
    }
  }

  //12configuration only
  private void setCompDataSet(DataSet pDataSet) {
    // A data set can be assigned only once. Passing the same instance again returns at once;
    // passing a different one after the first raises an exception for handleException, and the
    // first data set stays in place.
    if (!this.shouldRedirect()) {
      super.setDataSet(pDataSet);
      return;
    }
    
    try {
      //this kind of clause is always under a dataset, so we just assign it
      if (this.odiDataSet == pDataSet)
        return;
      
      if (this.odiDataSet != null)
        throw new Exception("Internal error.");
      
      this.odiDataSet = pDataSet;
    } catch (Exception e) {
      handleException(e);  
    }
  }
  
  //12configuration only
  private void setCompExecutionLocation(OdiInterface.ExecutionLocation pExecutionLocation) {
    // The location's enum name goes to the "executionLocation" property. The component hint is
    // SOURCE for SOURCE, STAGING for WORK, TARGET for TARGET, and NO_HINT for any other constant.
    if (!this.shouldRedirect()) {
      super.setExecutionLocation(pExecutionLocation);
      return;
    }
    
    try {
      //the incompatible prop
      this.setIncompatible11gPropTo12cObject(this.decorateProp("executionLocation"), pExecutionLocation.toString());
      
      //the 12c property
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
      }
      
      if (!this.isLookup())
        this.get12cObject().setExecuteOnHint(executeOnHint);
      else
        this.getLookupObject().setExecuteOnHint(executeOnHint);
    } catch (Exception e) {
      handleException(e);  
    }
  }
  
  //12configuration only
  private void setCompIndexType1(OdiIndexType pIndexType1) {
    // A null index type leaves the stored properties unchanged. Otherwise both code and name are
    // stored, but getCompIndexType1 reads back only the code.
    if (!this.shouldRedirect()) {
      super.setIndexType1(pIndexType1);
      return;
    }
    
    try {
      if (pIndexType1 == null)
        return;
      //set indexTypeCode1
      this.setIncompatible11gPropTo12cObject(this.decorateProp("indexTypeCode1"), pIndexType1.getCode());
      //set indexTypeName1 
      this.setIncompatible11gPropTo12cObject(this.decorateProp("indexTypeName1"), pIndexType1.getName());
    } catch (Exception e) {
      handleException(e); 
    }
  }
  
  //12configuration only
  private void setCompIndexTypeCode1(String pIndexTypeCode1) {
    // Writes only the code, so a name stored earlier by setCompIndexType1 is left unchanged.
    if (!this.shouldRedirect()) {
      super.setIndexTypeCode1(pIndexTypeCode1);
      return;
    }
    
    try {
      //set indexTypeCode1
      this.setIncompatible11gPropTo12cObject(this.decorateProp("indexTypeCode1"), pIndexTypeCode1);
    } catch (Exception e) {
      handleException(e);  
    }  
  }
  
  //12configuration only
  private void setCompIndexType2(OdiIndexType pIndexType2) {
    if (!this.shouldRedirect()) {
      super.setIndexType2(pIndexType2);
      return;
    }
    
    try {
      if (pIndexType2 == null)
        return;
      
      //set indexTypeCode2
      this.setIncompatible11gPropTo12cObject(this.decorateProp("indexTypeCode2"), pIndexType2.getCode());
      //set indexTypeName2
      this.setIncompatible11gPropTo12cObject(this.decorateProp("indexTypeName2"), pIndexType2.getName());
    } catch (Exception e) {
      handleException(e);  
    }
  }
  
  //12configuration only
  private void setCompIndexTypeCode2(String pIndexTypeCode2) {
    if (!this.shouldRedirect()) {
      super.setIndexTypeCode2(pIndexTypeCode2);
      return;
    }
    
    try {
      //set indexTypeCode2
      this.setIncompatible11gPropTo12cObject(this.decorateProp("indexTypeCode2"), pIndexTypeCode2);
    } catch (Exception e) {
      handleException(e);  
    }
  }
  
  //12retrieve only
  private String getCompTechnicalDescription() {
    // Outside redirect mode the text is built from the non-persisted SQL with headers for the data
    // set. In redirect mode a missing component gives "" instead of null.
    if (!this.shouldRedirect())
      return OdiInterface.computeSQLWithHeaders(this.getNonPersistedSql(), this.getDataSet());
    
    try {
      if (this.isLookup)
        return this.getLookupObject() == null ? "" : this.getLookupObject().getTechnicalDescription();
      else
        return this.get12cObject() == null ? "" : this.get12cObject().getTechnicalDescription();
    } catch (Exception e) {
      handleException(e);
      return null;
    }

  }

  //12retrieve only
  private Expression getCompSqlExpression() {
    // Returns the cached expression, which construction, setCompSqlExpression, updateSqlExpression
    // or retrieveJoin set.
    if (!this.shouldRedirect())
      return super.getSqlExpression();
    
    try {
      return this.expression;
    } catch (Exception e) {
      handleException(e);
      return null;
    }
  }
  
  //12retrieve only
  private Number getCompSqlExpressionId() {
    // Returns the internal id of the active component's join condition.
    if (!this.shouldRedirect())
      return super.getSqlExpressionId();
    
    try {
      if (this.isLookup())
        return this.getLookupObject().getJoinCondition().getInternalId();
      else
        return this.get12cObject().getJoinCondition().getInternalId();
    } catch (Exception e) {
      handleException(e);
      return null;
    }
  }
  
  //12retrieve only
  private String getCompBusinessRule() {
    // Reads only the "description" property, which setCompBusinessRule writes alongside the
    // component description.
    if (!this.shouldRedirect())
      return super.getBusinessRule();
    
    try {
      return this.getIncompatible11gPropFrom12cObject(this.decorateProp("description"));
    } catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  //12retrieve only
  private OdiInterface.ExecutionLocation getCompExecutionLocation() {
    // Reverses the mapping in setCompExecutionLocation; NO_HINT or any other hint gives null.
    if (!this.shouldRedirect())
      return super.getExecutionLocation();
    
    try {
      //the 12c property
      MapExpression.ExecuteOnLocation executeOnHint;
      if (this.isLookup())
        executeOnHint = this.getLookupObject().getExecuteOnHint();
      else
        executeOnHint = this.get12cObject().getExecuteOnHint();
      
      switch (executeOnHint) {
        case SOURCE:
          return OdiInterface.ExecutionLocation.SOURCE;
        case STAGING:
          return OdiInterface.ExecutionLocation.WORK;
        case TARGET:
          return OdiInterface.ExecutionLocation.TARGET;
        default:
          return null;
      }
    } catch (Exception e) {
      handleException(e);  
      return null;
    }
  }

  //12retrieve only
  private SourceSet getCompSourceSet() { 
    // In redirect mode the source set is not stored. It is found by scanning every source set of
    // the data set for a join equal to this one; the first match wins, source sets with a null
    // join collection are skipped, and null means no match.
    if (!this.shouldRedirect())
      return super.getSourceSet(); 
    
    try {
      for (SourceSet sourceSet : this.getDataSet().getSourceSets()) {
        Collection<Join> collection = sourceSet.getJoins();
        if (collection == null)
          continue;
        
        Join join;
        Iterator<Join> ite = collection.iterator();
        while (ite.hasNext()) {
          if ((join = ite.next()).equals(this))
            return sourceSet;
        }
      }
      
      //not found
      return null;

    } catch (Exception e) {
      handleException(e); 
      return null;
    }
  }

  //12retrieve only
  private Number getCompClauseId() {
    // Returns the active component's internal id, cast to Number.
    if (!this.shouldRedirect())
      return super.getClauseId();
    
    try {
      if (this.isLookup()) {
        return (Number) this.getLookupObject().getInternalId();
      } else {
        return (Number) this.get12cObject().getInternalId();
      }
    } catch (Exception e) {
      handleException(e);
      return null;
    }  
  }
  
  //12retrieve only
  private DataSet getCompDataSet() {
    // Returns the single assigned data set, or null before setCompDataSet or construction has set
    // it.
    if (!this.shouldRedirect())
      return super.getDataSet();
    
    try {
      //this kind of clause is always under a dataset
      return this.odiDataSet;
    }  catch (Exception e) {
      handleException(e);
      return null;
    }
  }
  
  //12retrieve only
  private String getCompClauseType() {
    // Reads the "clauseType" property, so isOrdered depends on that property in redirect mode.
    if (!this.shouldRedirect())
      return super.getClauseType();
    
    try {
      return this.getIncompatible11gPropFrom12cObject(this.decorateProp("clauseType"));
    } catch (Exception e) {
      handleException(e);  
      return null;
    }
  }

  //12retrieve only
  private int getCompClauseOrder() {
    // Reads the component's join order; after a failure the result is 0, not the -1 that the
    // cross-join constructor sets.
    if (!this.shouldRedirect())
      return super.getClauseOrder();
    
    try {
      if (this.isLookup()) {
        return this.getLookupObject().getJoinOrder();
      } else {
        return this.get12cObject().getJoinOrder();
      }
    } catch (Exception e) {
      handleException(e);  
      return 0;
    }  
  }
  
  //12retrieve only
  private String getCompSql() {
    
    // For a lookup the SQL comes back from the stored "Join_sqlExpression" text; for a join it
    // comes from the component's condition text.
    if (!this.shouldRedirect())
      return super.getSql();
    
    try {
        if (this.isLookup()) {
          return this.getIncompatible11gPropFrom12cObject(this.decorateProp("sqlExpression"));
        } else {
          return this.get12cObject().getJoinConditionText();
        }
    } catch (Exception e) {
      handleException(e);  
      return null;
    }  
  }
  
  //12retrieve only
  private OdiIndexType getCompIndexType1() {
    // An empty or blank stored code gives null. Otherwise the code is resolved through
    // getTargetTechnology, whose exceptions reach handleException and give null.
    if (!this.shouldRedirect())
      return super.getIndexType1();
    
    try {
      String indexTypeCode1 = this.getIncompatible11gPropFrom12cObject(this.decorateProp("indexTypeCode1"));
      if (indexTypeCode1 == null || indexTypeCode1.trim().equals(""))
        return null;
      else
        return this.getTargetTechnology().getIndexType(indexTypeCode1);
    } catch (Exception e) {
      handleException(e);
      return null;
    }
  }

  //12retrieve only
  private OdiIndexType getCompIndexType2() {
    if (!this.shouldRedirect())
      return super.getIndexType2();
    
    try {
      String indexTypeCode2 = this.getIncompatible11gPropFrom12cObject(this.decorateProp("indexTypeCode2"));
      if (indexTypeCode2 == null || indexTypeCode2.trim().equals(""))
        return null;
      else
        return this.getTargetTechnology().getIndexType(indexTypeCode2);
    } catch (Exception e) {
      handleException(e);
      return null;
    }
  }
  
  //12Configuration Only
  private void setCompSqlExpression(Expression pSqlExpression) {
    // Keeps four copies in step: the non-persisted SQL, the cached expression, the "sqlExpression"
    // property and the component's condition text. A null expression is stored as "" in both text
    // copies.
    if (!this.shouldRedirect()) {
      super.setSqlExpression(pSqlExpression);
      return;
    }
    
    try {
      
      this.setNonPersistedSql(pSqlExpression);
      
      //store 11g join condition.
      String exprText = pSqlExpression == null ? "" : pSqlExpression.getAsString();

      this.expression = pSqlExpression;
      //store join condition sql expression in 11g
      this.setIncompatible11gPropTo12cObject(this.decorateProp("sqlExpression"), exprText);
      
      //store the join condition in 12c object
      if (!this.isLookup())
        this.get12cObject().setJoinConditionText(this.decorateExpression(exprText));
      else
        this.getLookupObject().setJoinConditionText(this.decorateExpression(exprText));
    } catch (Exception e) {
      handleException(e);
    }
  }
  
  /**
   * Refreshes only the cached expression and the non-persisted SQL, in either mode; neither the
   * component nor the property map changes.
   */
  public void updateSqlExpression(Expression pSqlExpression) {
    this.expression = pSqlExpression;
    this.setNonPersistedSql(pSqlExpression);
  }
  
  //12Retrieve Only
  private boolean isCompEnabled() {
    // The join component's active flag takes precedence. Without a join component, the "enabled"
    // property must read exactly "True". A failure gives false.
    if (!this.shouldRedirect())
      return super.isEnabled();
    
    try {
      if (this.get12cObject() != null)
        return this.get12cObject().isActive();
      else {
        String value = this.getIncompatible11gPropFrom12cObject(this.decorateProp("enabled"));
        return value == null ? false : value.equals("True");
      }

    } catch (Exception e) {
      handleException(e);    
    }
    
    return false;
  }
  
  //12Configuration Only
  private void setCompSourceSet(SourceSet pSourceSet) {
    // Outside redirect mode the superclass stores the source set; in redirect mode
    // getCompSourceSet finds it by searching.
    if (!this.shouldRedirect()) {
      super.setSourceSet(pSourceSet);
      return;
    }
  }  
  @Override
  protected void construct12cGenericGlause(DataSet pDataSet, SourceDataStore source1, SourceDataStore source2, Expression pSql, OdiInterface.ExecutionLocation pExecutionLocation) {     
    if (!this.shouldRedirect())
      return;
  
    try {
      
      //initialization
      this.propMap = new LinkedHashMap<String, String>();
      this.odiDataSet = pDataSet;
      this.expression = pSql;
      // add the join into the dataset
      String joinCondition = "";
      if (pSql != null && pSql.getAsString() != null)
        joinCondition = this.decorateExpression(pSql.getAsString());
      if (source1 != null && source1.get12cMapComponent() != null && source2 != null && source2.get12cMapComponent() != null) {
        this.joinComp = pDataSet.get12cObject().addJoin("JOIN", source1.get12cMapComponent(), source2.get12cMapComponent(), joinCondition);
        // Runs after joinComp and propMap exist, so in redirect mode the aliases are recorded as
        // the sourceDataStore1/2 properties.
        this.setAttachedDataStore1(source1);
        this.setAttachedDataStore2(source2);
      } else {
        this.joinComp = pDataSet.get12cObject().addJoin(joinCondition);
      }
      //set Join Type 
      //reset joinType as the last step
      this.joinType = this.joinComp.getJoinType();
      
    } catch (Exception e) {
      
      //Init all the components to null
      this.propMap = new LinkedHashMap<String, String>();
      this.odiDataSet = null;
      this.joinComp = null;
      this.joinType = null;
      
      handleException(e);
    }  

  }
    
  /**
   * Creates a join with an empty condition and connects both sources' map components to it; the
   * execution location argument is not used. A failure clears the same state as
   * construct12cGenericGlause.
   */
  protected void construct12cNoClauseJoin(SourceDataStore pSourceDataStore1, SourceDataStore pSourceDataStore2, OdiInterface.ExecutionLocation pExecutionLocation) { 
    
    if (!this.shouldRedirect())
      return;
    
    try {
      
      //initialization
      this.propMap = new LinkedHashMap<String, String>();
      this.odiDataSet = pSourceDataStore1.getDataSet();
      this.expression = null;
      this.joinComp = pSourceDataStore1.getDataSet().get12cObject().addJoin("");
      this.joinType = this.joinComp.getJoinType();

      //Execution location is ignored.
      this.sourceDataStore1 = pSourceDataStore1;
      //a reusable mapping connects through its first output connector point
      if (pSourceDataStore1.get12cMapComponent() != null && pSourceDataStore1.get12cMapComponent() instanceof ReusableMappingComponent) {
        // A reusable mapping connects through its output connector point 0; any other map
        // component connects directly.
        pSourceDataStore1.get12cMapComponent().getOutputConnectorPoint(0).connectTo(this.joinComp);
      } else {
        pSourceDataStore1.get12cMapComponent().connectTo(this.joinComp);
      }
      this.sourceDataStore2 = pSourceDataStore2;
      if (pSourceDataStore2.get12cMapComponent() != null && pSourceDataStore2.get12cMapComponent() instanceof ReusableMappingComponent) {
        pSourceDataStore2.get12cMapComponent().getOutputConnectorPoint(0).connectTo(this.joinComp);
      } else {
        pSourceDataStore2.get12cMapComponent().connectTo(this.joinComp);
      }
    } catch (Exception e) {
      
      //Init all the components to null
      this.propMap = new LinkedHashMap<String, String>();
      this.odiDataSet = null;
      this.joinComp = null;
      this.joinType = null;
      
      handleException(e);
    }  

  }

  //12configuration Only
  private boolean isCompCross() {
    // Outside redirect mode a join is cross when joinType is "C"; in redirect mode the "cross"
    // property must read "True". A failure gives false.
    if (!this.shouldRedirect())
      return "C".equals(this.joinType);
    
    try {
      String value = getIncompatible11gPropFrom12cObject(this.decorateProp("cross"));
      return value == null ? false : value.equals("True");
    } catch (Exception e) {
      handleException(e);  
    }
    return false;
  }

  //12configuration Only
  private boolean isCompNatural() {
    // Outside redirect mode a join is natural when joinType is "N"; in redirect mode the "natural"
    // property must read "True". A failure gives false.
    if (!this.shouldRedirect())
      return "N".equals(this.joinType);
    
    try {
      String value = getIncompatible11gPropFrom12cObject(this.decorateProp("natural"));
      return value == null ? false : value.equals("True");
    } catch (Exception e) {
      handleException(e);  
    }
    return false;
  }

  //12configuration Only
  private void setCompCross(boolean pCross) {   
    // Cross and natural share one field here, so setCross(false) also clears natural: "N" becomes
    // "J" just as "C" does.
    if (!this.shouldRedirect()){
      if(pCross)
        this.joinType = "C";
      else
        this.joinType = "J";
      return;
    }

    try {
      // For a join that is not a lookup, the component type follows these rules. Cross gives
      // CROSS. Otherwise a natural property gives NATURAL. Otherwise the outer flags decide: both
      // set gives FULL_OUTER, only outer2 gives RIGHT_OUTER, only outer1 gives LEFT_OUTER, and
      // neither gives INNER. A lookup keeps only the properties.
      this.setIncompatible11gPropTo12cObject(this.decorateProp("cross"), pCross ? "True" : "False");

      if (!this.isLookup()) {
        if (pCross) {
          this.get12cObject().setJoinType("CROSS");
          // Clearing the natural property keeps cross and natural from both reading "True".
          this.setIncompatible11gPropTo12cObject(this.decorateProp("natural"), "False");
        } else {
          if (this.isNatural()) {
            this.get12cObject().setJoinType("NATURAL");
            this.setIncompatible11gPropTo12cObject(this.decorateProp("natural"), "True");
          } else {
            // may subject to inner join, left outer join, right outer join, or
            // full outer join
            if (this.isOuter1() && this.isOuter2())
              this.get12cObject().setJoinType("FULL_OUTER");
            else if (this.isOuter2())
              this.get12cObject().setJoinType("RIGHT_OUTER");
            else if (this.isOuter1())
              this.get12cObject().setJoinType("LEFT_OUTER");
            else
              this.get12cObject().setJoinType("INNER");
          }
        }
      }
    } catch (Exception e) {
      handleException(e);  
    }   
  }

  //12configuration Only
  private void setCompNatural(boolean pNatural) { 
    // As in setCompCross, one shared field means setNatural(false) also turns "C" into "J".
    if (!this.shouldRedirect()){
      if(pNatural)
        this.joinType = "N";
      else
        this.joinType = "J";
      return;
    }
    
    try {
      
      // Mirrors setCompCross with the roles swapped: natural wins, then cross, then the outer
      // flags decide the type.
      this.setIncompatible11gPropTo12cObject(this.decorateProp("natural"), pNatural ? "True" : "False");
      
      if (!this.isLookup()) {
        if (pNatural) {
          this.get12cObject().setJoinType("NATURAL");
          this.setIncompatible11gPropTo12cObject(this.decorateProp("cross"), "False");
        } else {
          if (this.isCross()) {
            this.get12cObject().setJoinType("CROSS");
            this.setIncompatible11gPropTo12cObject(this.decorateProp("cross"), "True");
          } else {
            if (this.isOuter1() && this.isOuter2())
              this.get12cObject().setJoinType("FULL_OUTER");
            else if (this.isOuter2())
              this.get12cObject().setJoinType("RIGHT_OUTER");
            else if (this.isOuter1())
              this.get12cObject().setJoinType("LEFT_OUTER");
            else
              this.get12cObject().setJoinType("INNER");
          }
        }
      }
    } catch (Exception e) {
      handleException(e);
    }   

  }
  
  private SourceDataStore getCompAttachedDataStore1() {
    // Outside redirect mode the datastore is read from the ValueHolder, so it goes through
    // ValueHolderHelper.
    if (!this.shouldRedirect())
      return (SourceDataStore) ValueHolderHelper.getValue(this.attachedDataStore1);
    
    try {  
      return this.sourceDataStore1;
    } catch (Exception e) {
      handleException(e);  
    } 
    return null;
  }

  //12configuration only
  private void setCompAttachedDataStore1(SourceDataStore pAttachedDataStore) {
    if (!this.shouldRedirect()) {
      this.attachedDataStore1.setValue(pAttachedDataStore);
      return;
    }
    
    try {
      this.sourceDataStore1 = pAttachedDataStore;
      // The alias is recorded so that retrieveJoin can find the datastore again among the data
      // set's sources.
      this.setIncompatible11gPropTo12cObject(this.decorateProp("sourceDataStore1"), pAttachedDataStore.getAlias());
    } catch (Exception e) {
      handleException(e);
    }   
  }
  
  private String generateJoinSourceOrderText() {
    String left = sourceDataStore1 == null ? null : sourceDataStore1.getAlias();
    String right = sourceDataStore2 == null ? null : sourceDataStore2.getAlias();
    
    if (left != null && right != null)
      return left + "," + right;
    else if (left != null)
      return left;
    else if (right != null)
      return right;
    else
      return "";
  }

  //12configuration only
  private boolean isCompOuter1() {
    if (!this.shouldRedirect())
      return this.outer1;
    
    try {
      String value = this.getIncompatible11gPropFrom12cObject(this.decorateProp("outer1"));
      return value == null ? false : value.equals("True");
    } catch (Exception e) {
      handleException(e);  
    }    
    return false;
  }

  //12configuration only
  private void setCompOuter1(boolean pOuter1) {
    if (!this.shouldRedirect()) {
      this.outer1 = pOuter1;
      return;
    }

    try {
        this.setIncompatible11gPropTo12cObject(this.decorateProp("outer1"),
                                               pOuter1 ? "True" : "False");
                                               
      // Changes only the first side. When outer1 is set, INNER becomes LEFT_OUTER and RIGHT_OUTER
      // becomes FULL_OUTER. When it is cleared, FULL_OUTER becomes RIGHT_OUTER and LEFT_OUTER
      // becomes INNER. Other types keep their value, as does any join whose natural or cross
      // property reads "True".
      if (!this.isLookup()) {
      // ignore 'empty join type' occurences
      if(!this.isCompNatural() && !this.isCompCross()) {
        String currentJoinType = this.get12cObject().getJoinType();
        // may subject to inner join, left outer join, right outer join, or
        // full outer join        
        if (pOuter1) {
          if (currentJoinType.equals("INNER"))
            this.get12cObject().setJoinType("LEFT_OUTER");
          else if (currentJoinType.equals("RIGHT_OUTER"))
            this.get12cObject().setJoinType("FULL_OUTER");
        } else {
          if (currentJoinType.equals("FULL_OUTER"))
            this.get12cObject().setJoinType("RIGHT_OUTER");
          else if (currentJoinType.equals("LEFT_OUTER"))
            this.get12cObject().setJoinType("INNER");
        }
      }}
    } catch (Exception e) {
      handleException(e);  
    }   
  }

  private SourceDataStore getCompAttachedDataStore2() {
    if (!this.shouldRedirect())
      return (SourceDataStore) ValueHolderHelper.getValue(this.attachedDataStore2);
    
    try {
      return this.sourceDataStore2;
    } catch (Exception e) {
      handleException(e);  
    }
    return null;
  }
  
  //12configuration only
  private void setCompAttachedDataStore2(SourceDataStore pAttachedDataStore) {       
    if (!this.shouldRedirect()) {
      this.attachedDataStore2.setValue(pAttachedDataStore);
      return;
    }
    
    try {
      this.sourceDataStore2 = pAttachedDataStore;
      this.setIncompatible11gPropTo12cObject(this.decorateProp("sourceDataStore2"), pAttachedDataStore.getAlias());
    } catch (Exception e) {
      handleException(e);
    }   
  }

  //12configuration only
  private boolean isCompOuter2() {
    if (!this.shouldRedirect())
      return this.outer2;
    
    try {    
      String value = this.getIncompatible11gPropFrom12cObject(this.decorateProp("outer2"));
      return value == null ? false : value.equals("True");
    } catch (Exception e) {
      handleException(e);  
    }
    return false;
  }

  //12configuration only
  private void setCompOuter2(boolean pOuter2) {
    if (!this.shouldRedirect()) {
      this.outer2 = pOuter2;
      return;
    }
    
    try {
        this.setIncompatible11gPropTo12cObject(this.decorateProp("outer2"), pOuter2 ? "True" : "False"); 
      // Changes only the second side. When outer2 is set, INNER becomes RIGHT_OUTER and LEFT_OUTER
      // becomes FULL_OUTER. When it is cleared, FULL_OUTER becomes LEFT_OUTER and RIGHT_OUTER
      // becomes INNER. The same natural and cross exclusions apply.
      if (!this.isLookup()) {
      if(!this.isCompNatural() && !this.isCompCross()) {
        // may subject to inner join, left outer join, right outer join, or
        // full outer join
        String currentJoinType = this.get12cObject().getJoinType();
        if (pOuter2) {
          if (currentJoinType.equals("INNER"))
            this.get12cObject().setJoinType("RIGHT_OUTER");
          else if (currentJoinType.equals("LEFT_OUTER"))
            this.get12cObject().setJoinType("FULL_OUTER");
        } else {
          if (currentJoinType.equals("FULL_OUTER"))
            this.get12cObject().setJoinType("LEFT_OUTER");
          else if (currentJoinType.equals("RIGHT_OUTER"))
            this.get12cObject().setJoinType("INNER");
        }
      }}
    } catch (Exception e) {
      handleException(e);  
    }    
  }

  //12Retreieve Only
  private boolean isCompLookup() {
    // Returns the lookup state of the active mode: the lookup field outside redirect mode,
    // isLookup inside it.
    if (!this.shouldRedirect())
      return this.lookup;
    
    try {
      return this.isLookup;
    } catch (Exception e) {
      handleException(e);  
    }
    return false;
  }

  //12configuration only
  //It will add or remove lookup components dynamically to ensure that either lookup or join conn is created to support the execLoc
  private void setCompLookup(boolean pLookup) {
    if (!this.shouldRedirect()) {
      this.lookup = pLookup;
      return;
    }
    
    try {
      boolean preLookupVal = this.isLookup;
      // Only a real change rebuilds anything. Turning lookup on rekeys the map, for example
      // "outer1" to "Join_outer1", before the helper builds the lookup component. Turning it off
      // removes the lookup first, then strips the first "Join_" from each key.
      if (preLookupVal != pLookup) {
        if (pLookup) {
          Map<String,String> newPropMap = new LinkedHashMap<String,String>();
          for (String key : this.propMap.keySet()) {
            newPropMap.put("Join_" + key, this.propMap.get(key));
          }
          this.propMap = newPropMap;
          
          //remove the join and create a lookup based on it
          this.odiDataSet.getInterface().getInterfaceToMappingHelper().constructLookupComponent(this, this.odiDataSet);
          
        } else {
          //remove the look and create a join based on it
          this.odiDataSet.getInterface().getInterfaceToMappingHelper().removeLookupComponent(this, this.odiDataSet);
          Map<String,String> newPropMap = new LinkedHashMap<String,String>();
          for (String key : this.propMap.keySet()) {
            newPropMap.put(key.replaceFirst("Join_", ""), this.propMap.get(key));
          }
          this.propMap = newPropMap;
        }
      }
      
      // Set after the map is rekeyed, so the "lookup" property below is stored under the new form,
      // for example "Join_lookup" when lookup turns on.
      this.isLookup = pLookup;
      //also store in 11g prop map
      this.setIncompatible11gPropTo12cObject(this.decorateProp("lookup"), pLookup ? "True" : "False");
    } catch (Exception e) {
      handleException(e);  
    }    
  }
  
  private String decorateExpression(String p11gExpressionText) {
    String result = p11gExpressionText;
    if (this.odiDataSet != null && result.indexOf(this.odiDataSet.get12cObject().getName() + ".") == -1) {
    }
    
    return result;   
  }
  
  public void setLookupObject(LookupComponent lookupComp) {
    // Every redirect-mode access reads this component while isLookup is true.
    this.lookupComp = lookupComp;
  }
  
  public LookupComponent getLookupObject() {
    return this.lookupComp;
  }
  
  /**
   * Rebuilds a join from an existing join component. The properties are read with keys that have
   * no prefix, and the instance never registers itself with the data set. A failure gives null.
   */
  public static Join retrieveJoin(DataSet odiDataSet, JoinComponent joinComp) {
    Join inst = new Join();
    
    //Set the mode
    inst.retrieveMode = true;
    
    try {
      //Set the join component
      inst.odiDataSet = odiDataSet;
      inst.joinComp = joinComp;
      inst.propMap = new LinkedHashMap<String,String>();
      inst.isLookup = false;
      inst.lookupComp = null;
      //Set the original dataStores
      inst.sourceDataStore1 = null;
      inst.sourceDataStore2 = null;
      if (odiDataSet != null) {        
      Object[] sources = odiDataSet.getSourceDataStores().toArray();
        String source1 = IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(joinComp.getConcreteComponent(), inst.propMap, "sourceDataStore1");
        String source2 = IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(joinComp.getConcreteComponent(), inst.propMap, "sourceDataStore2");
  
      // If several sources share an alias, the last match in iteration order is kept; an alias
      // with no match leaves the datastore null.
      for (int i = 0; i < sources.length; i++) {
          SourceDataStore sourceDataStore = (SourceDataStore) sources[i];          
          if (source1 != null && sourceDataStore.getAlias().equals(source1))
            inst.sourceDataStore1 = sourceDataStore;
          if (source2 != null && sourceDataStore.getAlias().equals(source2))
            inst.sourceDataStore2 = sourceDataStore;
        }
      }
      
      //Set the expression
      String sqlTest = joinComp.getJoinConditionText();
      // Blank condition text gives a null expression; otherwise the component condition is
      // converted.
      if (sqlTest == null || sqlTest.trim().length() == 0)
        inst.expression = null;
      else
        inst.expression = CompatiableObjectConverter.convertMapExpression(joinComp.getJoinCondition());
    } catch (Exception e) {
      inst.handleException(e);  
      return null;
    } finally {
      // Resetting the flag here means the returned instance redirects like any other.
      inst.retrieveMode = false;
    }

    return inst;
  }
  
  /**
   * Rebuilds a lookup-style join. The alias properties are read under their "Join_" keys, and
   * blank condition text becomes an empty CONSTANT expression instead of null.
   */
  public static Join retrieveJoin(DataSet odiDataSet, LookupComponent lookupComp) {
    Join inst = new Join();
    
    inst.retrieveMode = true;
    
    try {
      //Set the join component
      inst.odiDataSet = odiDataSet;
      inst.joinComp = null;
      inst.propMap = new LinkedHashMap<String,String>();
      inst.isLookup = true;
      inst.lookupComp = lookupComp;
      //Set the original dataStores
      inst.sourceDataStore1 = null;
      inst.sourceDataStore2 = null;
      if (odiDataSet != null) {
      Object[] sources = odiDataSet.getSourceDataStores().toArray();
        String source1 = IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(lookupComp.getConcreteComponent(), inst.propMap, "Join_sourceDataStore1");
        String source2 = IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(lookupComp.getConcreteComponent(), inst.propMap, "Join_sourceDataStore2");
        
        for (int i = 0; i < sources.length; i++) {
          SourceDataStore sourceDataStore = (SourceDataStore) sources[i];
          if (source1 != null && sourceDataStore.getAlias().equals(source1))
            inst.sourceDataStore1 = sourceDataStore;
          if (source2 != null && sourceDataStore.getAlias().equals(source2))
            inst.sourceDataStore2 = sourceDataStore;
        }
      }
      
      //Set the expression; an empty condition gets an empty constant expression
      String sqlTest = lookupComp.getJoinConditionText();
      if (sqlTest == null || sqlTest.trim().length() == 0)
        inst.expression = new Expression("", new CrossRef[0], Expression.SqlGroupType.CONSTANT);
      else
        inst.expression = CompatiableObjectConverter.convertMapExpression(lookupComp.getJoinCondition());
    } catch (Exception e) {
      inst.handleException(e);  
      return null;
    } finally {
      inst.retrieveMode = false;
    }

    return inst;
  }
  
  /**
   * Prefixes the key while isLookup is true, so "outer1" becomes "Join_outer1"; otherwise the key
   * is returned unchanged.
   */
  private String decorateProp(String prop) {
    if (this.isLookup)
      return "Join_" + prop;
  
    return prop;
  }
  
}
