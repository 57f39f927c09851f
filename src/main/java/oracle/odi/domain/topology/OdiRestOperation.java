package oracle.odi.domain.topology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A REST operation entity owned by one OdiRestPhysicalSchema, holding an ordered list of
 * OdiRestParameter children; parent links are kept in lazy value holders.
 */
public class OdiRestOperation extends AbstractRepositoryEntity {
  private static final String PARAMETER_NAME = "restParameter";
  private static final String PARENT_OPERATION = "OdiRestOperation";

  public static final int NAME_MAX_LENGTH = 200;

  private Number restOperationId;
  private String name;
  private String resourceUri;
  private String method;
  private int position;

  private ValueHolderInterface restPhysicalSchema;
  private List<OdiRestParameter> restparameters;

  /**
   * Both holders are created here so every other constructor can read and set the parent and
   * parameter list without null checks.
   */
  private OdiRestOperation() {
    restPhysicalSchema = new ValueHolder();
    restparameters = new ArrayList();
  }

  public OdiRestOperation(OdiRestPhysicalSchema restPhysicalSchema, String name) {
    this();
    Assert.notNull(restPhysicalSchema, "pSchema");
    Assert.notNull(name, "name");

    setName(name);
    // The schema sets the back reference and adds this operation to its list; it rejects a name
    // already used by another operation of that schema.
    restPhysicalSchema.addRestOperation(this);
  }

  /**
   * Package-level constructor: creates an operation with no parent schema, to be attached later
   * through addRestPhysicalSchema's addRestOperation.
   */
  OdiRestOperation(String name) {
    this();

    Assert.notNull(name, "name");
    setName(name);
  }

  /**
   * @return Name of the rest operation
   */
  public String getName() {
    return this.name;
  }

  /**
   * Sets name of the rest operation
   * @param name Name of rest operation
   */
  public void setName(String name) {
    // Name must be non-blank and at most NAME_MAX_LENGTH (200) characters; a 201-character name
    // fails the assert.
    Assert.hasText(name, "name");
    Assert.isTrue(name.length() <= NAME_MAX_LENGTH,
                  Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, new Object[] { "name",
                                                                                             NAME_MAX_LENGTH });
    this.name = name;
  }

  public void setPosition(int position) {
    this.position = position;
  }


  public String getResourceUri() {
    return resourceUri;
  }

  public void setResourceUri(String resourceUri) {
    this.resourceUri = resourceUri;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  /**
   * @return Parent rest physical schema for this rest operation
   */
  public OdiRestPhysicalSchema getParentRestPhysicalSchema() {
    // Returns null while no parent schema has been set.
    return (OdiRestPhysicalSchema) ValueHolderHelper.getValue(this.restPhysicalSchema);
  }

  /**
   * Sets the parent rest physical schema for this rest operation
   * @param restPhysicalSchema Parent rest physical schema for operation
   */
  protected void setParentRestPhysicalSchema(OdiRestPhysicalSchema restPhysicalSchema) {
    this.restPhysicalSchema.setValue(restPhysicalSchema);
  }

  /**
   * @return List of ODI Rest Parameters for a specific Rest operation
   */
  public List<OdiRestParameter> getRestParameters() {
    // Returns a fresh copy, so changes to the result never reach this operation; use
    // addRestParameter and removeRestParameter instead.
    return new ArrayList(Collections.unmodifiableCollection(this.restparameters));
  }

  /**
   * @param paramType RestParameterType
   *
   * @return List of ODI Rest Parameters for a specific Rest operation of a given type (one
   *         of OdiRestParameter.RestParameterType)
   *
   * @see OdiRestParameter.RestParameterType
   */
  public List<OdiRestParameter> getRestParameters(OdiRestParameter.RestParameterType paramType) {
    // Keeps the stored order; an empty list is returned when no parameter has the given type, and
    // a null type matches only parameters whose type is null.
    List<OdiRestParameter> parameters = new ArrayList();
    Iterator<OdiRestParameter> paramItr = this.restparameters.iterator();
    while (paramItr.hasNext()) {
      OdiRestParameter param = paramItr.next();
      if (param.getType() == paramType) {
        parameters.add(param);
      }
    }
    return new ArrayList(Collections.unmodifiableCollection(parameters));
  }

  /**
   * Add a Rest Parameter for this Rest operation
   * @param restParameter Rest Parameter to add
   */
  public void addRestParameter(OdiRestParameter restParameter) {
    Assert.notNull(restParameter, "restParameter");
    // A parameter belongs to at most one operation: it is first taken out of its previous owner's
    // list, so it never sits in two lists.
    if (restParameter.getParentRestOperation() != null) {
      // Returning early keeps the list free of duplicates when the same parameter is added twice.
      if (restParameter.getParentRestOperation().equals(this)) // parameter is already in the right
                                                               // collection
        return;
      restParameter.getParentRestOperation().restparameters.remove(restParameter);
    }

    restParameter.setParentRestOperation(this);
    this.restparameters.add(restParameter);
  }

  /**
   * Remove a Rest Parameter from a Rest operation
   * @param restParameter rest parameter to be removed
   */
  public void removeRestParameter(OdiRestParameter restParameter) {
    Assert.notNull(restParameter, "restParameter");
    // Fails unless this operation is the parameter's current parent; the parameter's parent link
    // is cleared.
    Assert.isTrue(restParameter.getParentRestOperation() != null &&
                  restParameter.getParentRestOperation().equals(this),
                  Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG,
                  new Object[] { PARAMETER_NAME, PARENT_OPERATION });

    this.restparameters.remove(restParameter);
    restParameter.setParentRestOperation(null);
  }


  public Number getRestOperationId() {
    return restOperationId;
  }

  public int getPosition() {
    return position;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Serializable getInternalId() {
    return this.getRestOperationId();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IRepositoryEntity getSecurityContainer() {
    // Security is checked against the parent schema, so an operation with no parent has a null
    // container.
    return this.getParentRestPhysicalSchema();
  }

}
