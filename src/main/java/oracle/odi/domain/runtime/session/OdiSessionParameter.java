package oracle.odi.domain.runtime.session;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents a parameter that was used during an execution of a session.
 */
public final class OdiSessionParameter extends AbstractRepositoryEntity {

  /**
   * Returned as the internal id of this parameter. Nothing in this class assigns it.
   */
  private Number sessionParameterId;

  /**
   * Session to which this parameter belongs
   */
  private ValueHolderInterface session = new ValueHolder();

  /**
   * Parameter name
   */
  private String name;

  /**
   * Parameter value. Values longer than {@link #SHORT_VALUE_MAX_LENGTH} are stored in the
   * <code>longValue</code> field, shorter values in the <code>value</code> field.
   * If <code>value</code> field is not empty then <code>longValue</code> field is empty.
   */
  private String value;

  /**
   * Parameter long value, this is longer than {@link #SHORT_VALUE_MAX_LENGTH}.
   */
  private String longValue;
  
  /**
   *  Maximum character length of the <code>value</code> field
   */
  public static final int SHORT_VALUE_MAX_LENGTH = 250;  
  
  //---------------------------------------------------------------------------

  /**
   * No-arg constructor for the persistence layer
   */
  private OdiSessionParameter() {
  }

  /**
   * Creates a parameter and adds it to the given session.
   *
   * @param pSession session for session parameter
   * @param pName session parameter name
   * @param pValue session parameter value
   */
  public OdiSessionParameter(OdiSession pSession, String pName, String pValue) {
    // Both checks run before any field is set, so a rejected call leaves nothing half-built.
    Assert.notNull(pSession, "pSession");
    Assert.hasText(pName, "pName");
    this.name = pName;
    // Goes through setValue so that a constructor value follows the same short/long split as later
    // updates.
    this.setValue(pValue);

    // The parameter is added to the session last, so the session receives it with its name and
    // value already set.
    pSession.addSessionParameter(this);
  }

  /**
   * Returns internal ID of SessionParameter.
   *
   * @return internal ID of the session parameter
   */
  public Number getSessionParameterId() {
    return sessionParameterId;
  }

  /**
   * @see AbstractRepositoryEntity#getInternalId
   */
  @Override
  public Serializable getInternalId() {
    return getSessionParameterId();
  }

  /**
   * @see IRepositoryEntity#getSecurityContainer
   */
  @Override
  public IRepositoryEntity getSecurityContainer() {
    // Access rights for a parameter follow its owning session.
    return getSession();
  }

  /**
   * Retrieves the session to which this parameter belongs.
   *
   * @return wrapped session
   */
  public OdiSession getSession() {
    return (OdiSession) ValueHolderHelper.getValue(session);
  }

  /**
   * Helper method to set the session
   *
   * @param pSession new session for session parameter
   */
  protected void setSession(OdiSession pSession) {
    session.setValue(pSession);
  }

  /**
   * Retrieves session parameter name
   *
   * @return parameter name
   */
  public String getName() {
    return name;
  }

  /**
   * Retrieves session parameter value
   *
   * @return parameter value
   */
  public String getValue() {
    // A non-null short field means the value was short. Otherwise the long field is returned,
    // which is null when the value itself was null.
    if (value != null) {
      return value;
    }

    return longValue;
  }

  /**
   * Sets the session parameter value. Values longer than {@link #SHORT_VALUE_MAX_LENGTH} are stored in the
   * <code>longValue</code> field, shorter values in the <code>value</code> field.
   * If <code>value</code> field is not empty then <code>longValue</code> field is empty.
   *
   * @param pValue new parameter value
   */
  public void setValue(String pValue) {
    // The boundary is a strict "greater than". A 250-character value stays in the short field and
    // a 251-character value moves to the long field. A null value takes the else branch, so both
    // fields end up null.
    if (pValue != null && pValue.length() > SHORT_VALUE_MAX_LENGTH) {
      this.longValue = pValue;

      // The other field is always cleared, so at most one field holds text and getValue never
      // returns a stale short value.
      value = null;
    }
    else {
      longValue = null;

      this.value = pValue;
    }
  }
}
