/*
 * Holds one REST parameter: its name, value, query/header/template type, position and persisted
 * id, plus a lazily loaded link to its parent operation. The public constructor checks the fields
 * and then calls OdiRestOperation.addRestParameter, which sets the parent link through
 * setParentRestOperation and appends the parameter to that operation's list. Security is resolved
 * through the parent operation up to its physical schema.
 */
package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiRestParameter extends AbstractRepositoryEntity {
  private static final int NAME_MAX_LENGTH = 200;
  private Number restParamId;
  private String name;
  private String value;
  private RestParameterType type;
  private int position;
  
  public enum RestParameterType {

    QUERY, HEADER, TEMPLATE;

  }
  

  /**
   * Read through ValueHolderHelper and written only by setParentRestOperation.
   */
  private ValueHolderInterface parentRestOperation;

  private OdiRestParameter() {
    parentRestOperation = new ValueHolder();
  }

  /**
   * The setters run first, so a bad name fails before the parameter joins the operation's list.
   */
  public OdiRestParameter(OdiRestOperation restOperation, String name, String value,RestParameterType type) {
    this();
    Assert.notNull(restOperation, "restOperation");
    setName(name);
    setValue(value);
    setType(type);
    restOperation.addRestParameter(this);
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    Assert.hasText(name, "name");
    // A name of 201 characters fails; 200 passes.
    Assert.isTrue(name.length() <= NAME_MAX_LENGTH,
                  Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "name",
                                                                                            NAME_MAX_LENGTH });
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  /**
   * Sets the value of the parameter.
   *
   * @param value Parameter value
   */
  public void setValue(String value) {
    this.value = value;
  }
  /**
   * OdiRestOperation.getRestParameters(type) filters on this value with ==.
   */
  public RestParameterType getType() {
      return type;
    }

    public void setType(RestParameterType type) {
      this.type = type;
    }

    public int getPosition() {
      return position;
    }
    
    public void setPosition(int position) {
        this.position = position;
      }

  public OdiRestOperation getParentRestOperation() {
    return (OdiRestOperation) ValueHolderHelper.getValue(this.parentRestOperation);
  }

  /**
   * OdiRestOperation's add and remove methods call this and keep its list in step with the link.
   */
  protected void setParentRestOperation(OdiRestOperation restOperation) {
    this.parentRestOperation.setValue(restOperation);
  }

  public Number getRestParameterId() {
    return restParamId;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Serializable getInternalId() {
    return this.getRestParameterId();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IRepositoryEntity getSecurityContainer() {
    // Needs a parent operation; removeRestParameter sets it to null.
    return this.getParentRestOperation().getParentRestPhysicalSchema();
  }

}
