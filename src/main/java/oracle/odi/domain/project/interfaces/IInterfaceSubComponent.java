package oracle.odi.domain.project.interfaces;

import java.io.Serializable;
import java.util.Locale;

/**
 * Base interface for all objects which represent a sub-component contained in an Interface
 * (Eg: mappings, joins, filters, quality control constraints, etc.).
 * 
 * It is intended to provide a way to get a readable description about this component through
 * {@link #getSubComponentDescription()} method.
 * It is also in charge of returning the internal component id through the {@link #getInternalId()} method.
 * 
 *
 */
public interface IInterfaceSubComponent
{

  /*
   * Returns an internal ID used to retrieve previously existing object
   * during AppliesTo collection initialization and for AppliesToRef type of AppliesTo objects.
   */
  public Serializable getInternalId();
  /**
   * Returns a readable description of this sub-component in default locale
   * @return String
   */
  public String getSubComponentDescription();

  /**
   * Returns a localized description about itself in the same fashion than {@link #getSubComponentDescription()}
   * @param pLocale Locale for which the description must be done
   * @return a String containing description for given locale
   */
  public String getSubComponentDescription(Locale pLocale);
}
