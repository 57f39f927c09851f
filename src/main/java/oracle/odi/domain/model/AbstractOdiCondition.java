package oracle.odi.domain.model;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionUtils;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.sessions.Record;

/**
 * Abstract base class of all conditions. Condition is a logical expression attached to a data store.
 *
 */
public abstract class AbstractOdiCondition extends AbstractOdiEntity implements IWorkDevelopmentOdiEntity
{

  private Number                  id;
  private String                  name;
  /**
   * Static check, flow check and active all default to enabled for a new condition.
   */
  private boolean                 staticCheckEnabled    = true;
  private ValueHolderInterface    dataStore             = new ValueHolder();
  private ValueHolderInterface    model                 = new ValueHolder();
  /**
   * Holds the condition's SQL text; read and written only through ExpressionUtils as an
   * Expression.
   */
  private ValueHolderInterface    sqlText               = new ValueHolder();
  public static final int         NAME_MAX_LENGTH       = 128;
  private String                  conditionType;
  private boolean                 flowCheckEnabled      = true;
  private boolean                 active                = true;

  protected Number getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Name must be non-blank and at most NAME_MAX_LENGTH characters; a 129-character name is
   * rejected.
   */
  void setName(String pName)
  {
    Assert.hasText(pName, "pName");
    Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                  new Object[]{"pName", NAME_MAX_LENGTH});
    this.name = pName;
  }

  public boolean isStaticCheckEnabled()
  {
    return staticCheckEnabled;
  }

  public void setStaticCheckEnabled(boolean pStaticCheckEnabled)
  {
    this.staticCheckEnabled = pStaticCheckEnabled;
  }

  public ValueHolderInterface getSqlText()
  {
    return sqlText;
  }

  public OdiDataStore getDataStore()
  {
    return (OdiDataStore) ValueHolderHelper.getValue(this.dataStore);
  }

  /**
   * The model is derived from the data store and kept in step here, so both are always set
   * together; a null data store also clears the model.
   */
  void setDataStore(OdiDataStore pDataStore)
  {
    this.dataStore.setValue(pDataStore);
    if (pDataStore == null)
    {
      this.model.setValue(null);
    } else
    {
      this.model.setValue(pDataStore.getModel());
    }
  }

  @Override
  public Serializable getInternalId()
  {
    return getId();
  }

  public Expression getWhereClause()
  {
    return ExpressionUtils.getExpression(this.getSqlText());
  }

  /**
   * Returns a string representation of the expression included in this Condition.
   * @return String
   */
  public String getWhereClauseString()
  {
    // A condition with no stored SQL text yields null rather than an empty string.
    if (this.getWhereClause() == null)
    {
      return null;
    }
    return this.getWhereClause().getAsString();
  }

  /**
   * Sets the expression refering to this Condition.
   * @param pClause
   */
  public void setWhereClause(Expression pClause)
  {
    // Text is stored under the condition SQL text kind, replacing any previous expression.
    ExpressionUtils.setExpression(this.getSqlText(),
                                  WorkTextOrig.CONDITION_SQL_TXT,
                                  pClause);
  }

  /**
   * Gets the type of this condition as a string
   * @return String the condition type
   */
  String getConditionTypeValue()
  {
    return this.conditionType;
  }

  /**
   * Sets the type of this condition
   * @param conditionType the condition type
   */
  void setConditionTypeValue(String conditionType)
  {
    this.conditionType = conditionType;
  }

  

  protected boolean isActive()
  {
    return active;
  }

  protected void setActive(boolean pActive)
  {
    this.active = pActive;
  }

  protected boolean isFlowCheckEnabled()
  {
    return flowCheckEnabled;
  }

  protected void setFlowCheckEnabled(boolean pFlowCheckEnabled)
  {
    this.flowCheckEnabled = pFlowCheckEnabled;
  }

  /**
   * Returns the type of Condition (OdiCondition or OdiFilter) based on the COND_TYPE field from Record obtained from
   * Toplink. Used when instantiating polymorphic subclasses of AbstractOdiCondition.
   * @param record
   * @return
   */
  private static Class<? extends AbstractOdiCondition> getClassFromRecord(Record record)
  {
    // Chooses the subclass from the COND_TYPE column: "C" or "D" give OdiCondition, any other
    // value gives OdiFilter. A null COND_TYPE throws here.
    String conditionType = (String) record.get("COND_TYPE");
    if (conditionType.equals("C") || conditionType.equals("D"))
    {
      return OdiCondition.class;
    } else
    {
      return OdiFilter.class;
    }
  }

}
