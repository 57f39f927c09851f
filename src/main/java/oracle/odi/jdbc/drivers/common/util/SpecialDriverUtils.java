package oracle.odi.jdbc.drivers.common.util;

import java.util.Properties;

import oracle.odi.dataservers.config.OdiTopologyObjectProperty;

/**
 * The class consists exclusively on static methods that help to
 * perform additional operations for making distinction between the URL properties
 * (including Data Server properties) and JDBC properties.
 *
 */
public class SpecialDriverUtils
{
  /**
   * True only when the property is already present under its short, long or plain name with a
   * value that differs from paramValue, ignoring case.
   */
  public static boolean isDuplicateValue(OdiTopologyObjectProperty prop,
                                         Properties pBasicProps,
                                         String paramName,
                                         String paramValue)
  {
    boolean isDuplicateProp = false;
    String propName = prop.getPropertyName();
    String propShortName = prop.getShortParam();
    String propLongName = prop.getLongParam();

    // A null propName is not looked up, and that comparison counts as different;
    // paramValue must not be null.
    if ((pBasicProps.containsKey(propShortName) || pBasicProps.containsKey(propLongName) ||
         (propName != null && pBasicProps.containsKey(propName))) &&
        (!paramValue.equalsIgnoreCase(pBasicProps.getProperty(propShortName)) &&
         !paramValue.equalsIgnoreCase(pBasicProps.getProperty(propLongName)) &&
         (propName == null || !paramValue.equalsIgnoreCase(pBasicProps.getProperty(propName)))))
    {
      // ambiguous prop - the value differs from the one already set under the short, long or original name
      String oldValue =
        (propName == null || pBasicProps.getProperty(propName) == null ? pBasicProps.getProperty(propShortName) : pBasicProps.getProperty(propName));
      if (oldValue == null)
        oldValue = pBasicProps.getProperty(propLongName);
      isDuplicateProp = true;
    }
    return isDuplicateProp;
  }  
}
