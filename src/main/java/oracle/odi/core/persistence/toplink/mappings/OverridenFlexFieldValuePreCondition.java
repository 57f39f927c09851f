package oracle.odi.core.persistence.toplink.mappings;

import oracle.odi.core.persistence.toplink.support.ICascadeNotifyParentPreCondition;
import oracle.odi.domain.flexfields.AbstractOverridenFlexFieldValue;

/**
 * Helper class for conveniently creating OverridenFlexFieldValue cascade pre conditions for a given type.
 */
public class OverridenFlexFieldValuePreCondition implements
    ICascadeNotifyParentPreCondition<AbstractOverridenFlexFieldValue> {

  /**
   * Type the owner of the flex field value must be assignable to. It is set once in the
   * constructor.
   */
  private Class<?> javaClass;

  /**
   * Creates a pre condition to execute a cascade notify parent only if the object to be notified is a subtype of the
   * provided class.
   * 
   * @param pJavaClass Parent class used in the pre condition.
   */
  public OverridenFlexFieldValuePreCondition(Class<?> pJavaClass) {
    javaClass = pJavaClass;
  }

  @Override
  public boolean shouldNotifyParent(AbstractOverridenFlexFieldValue pChildObject) {
    // Checks the runtime class of the flex field user, so subclasses of javaClass also pass. A
    // null javaClass or a null flex field user throws NullPointerException.
    return javaClass.isAssignableFrom(pChildObject.getFlexFieldUser().getClass());
  }
}
