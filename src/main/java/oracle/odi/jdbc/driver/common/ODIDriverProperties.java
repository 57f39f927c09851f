/*
 * Parses a JDBC URL and an optional Properties set into a base URL plus a map of property names to
 * values, checked against the metadata subclasses return from getAllProperties. URL query
 * parameters are read first and the property list second, and a name is stored only if not already
 * present, so URL values win. Each name is matched to its metadata ignoring case, boolean values
 * are normalized, and deprecated names are either renamed to their replacement or also appended
 * back onto the URL. Unknown names or malformed parameters raise a RuntimeException wrapping an
 * Exception.
 */
package oracle.odi.jdbc.driver.common;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import oracle.odi.dataservers.config.IOdiTopologyObjectProperties;
import oracle.odi.dataservers.config.OdiTopologyObjectProperty;

public abstract class ODIDriverProperties implements IOdiTopologyObjectProperties {
  /**
   * The message strings below are read from this bundle once, at class initialization; a missing
   * bundle or key makes initialization of the class fail.
   */
  private static ResourceBundle restools      = ResourceBundle.getBundle("com/torrorix/res/tools");
  public static final String MSG_INVALID_URL = restools.getString("MSG_ERR_INVALID_URL");
  public static final String MSG_INVALID_PROPERTY = restools.getString("MSG_ERR_INVALID_Property");

  public static final String MSG_LOG_EXISTS_PROPERTY = restools.getString("MSG_LOG_EXISTS_PROPERTY");
  public static final String MSG_LOG_IGNORING_PROPERTY = restools.getString("MSG_LOG_IGNORING_PROPERTY");
  public static final String MSG_LOG_REPLACED_PROPERTY = restools.getString("MSG_LOG_REPLACED_PROPERTY");

  protected final static CommonPropertyValidators.PropertyValidator noOpValidator = new CommonPropertyValidators.NoOpPropertyValidator();
  /**
   * Orders properties by long name with case-sensitive String ordering; a null long name throws
   * NullPointerException.
   */
  public static final Comparator<OdiTopologyObjectProperty> compareByName = (prop1, prop2) ->
  prop1.getLongParam().compareTo(prop2.getLongParam());

  /**
   * Builds a new list on each call holding four STRING properties whose short name, long name and
   * third name argument are all the key itself, each paired with the shared no-op validator.
   */
  public static List<OdiTopologyObjectProperty> addAESProperties() {
    List<OdiTopologyObjectProperty> AESProperties = new ArrayList<>();

    final String[] AESKeys = {
      "ENC_KEY",
      "ENC_KEY_LEN",
      "ENC_ALGO",
      "ENC_IV"
    };

    for (String key : AESKeys) {
      AESProperties.add(
            new OdiTopologyObjectProperty(key, key, key,
                null, noOpValidator, false,
                null, null, null,
                IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
    }

    return AESProperties;
  }

  /**
   * Get property list from the url and from the property list passed as second parameter.
   * Property value in the passed url over rides the property value in the property file also.
   *
   * @param pJDBCUrl - jdbc URL
   * @param pBasicProps - property list passed why creating connection
   * @param log - Log
   * @return PropertyDetailsFromUrl - Destructed URL and list of properties from
   *         the URL.
   * @throws Exception
   *
   */
  @Override
  public PropertyDetailsFromUrl getPropertiesFromURLAndPropList (String pJDBCUrl, Properties pBasicProps, Logger log)
      throws Exception {
    Map<String, String> keyValuePair = new HashMap<>();
    if (pJDBCUrl == null) {
      throw new RuntimeException(new Exception(MSG_INVALID_URL + " : " + pJDBCUrl));
    }
    String url = new String(pJDBCUrl);
    // URL parameters go into the map before pBasicProps, so the store-only-if-absent rule lets
    // them override same-named entries from the property list.
    url = getPropertiesFromURL(url, pJDBCUrl, keyValuePair, log);
    // A null or empty property list skips the merge and leaves the URL-derived map as is.
    if (pBasicProps != null && pBasicProps.size() > 0) {
      List<OdiTopologyObjectProperty> depPropLst = getDeprecatedPropertyDetails();
      for (OdiTopologyObjectProperty depPropObj : depPropLst) {
        // A deprecated name written in the URL was stored under its replacement name; if the
        // caller also passed that replacement name, the URL entry is dropped so the explicit value
        // gets stored next. E.g. URL ?OldName=1 with OldName replaced by NewName gives NewName=1,
        // and pBasicProps NewName=2 then ends with NewName=2. The match is a case-sensitive text
        // search for the name plus '=' at any position after 0.
        if (pJDBCUrl.indexOf(depPropObj.getLongParam() + "=") > 0
           || pJDBCUrl.indexOf(depPropObj.getShortParam() + "=") > 0) {
          String replacedPropName = depPropObj.getReplacedPropertyName();
          if (replacedPropName != null && pBasicProps.containsKey(replacedPropName)) {
            keyValuePair.remove(replacedPropName);
          }
        }
      }
      getPropertiesFromPropList(url, pBasicProps, keyValuePair, log);
    }
    return new PropertyDetailsFromUrl(url, keyValuePair);
  }

  /**
   * Merges the caller's properties with the same name resolution as URL parameters, but logs,
   * rather than silently skipping, a name already present; a key with no metadata throws.
   */
  private String getPropertiesFromPropList(String url, Properties pBasicProps, Map<String, String> keyValueMap,
      Logger log) {
    for (Object key : pBasicProps.keySet()) {
      String PropertyKey = key.toString();
      String PropertyVal = pBasicProps.getProperty(PropertyKey);
      OdiTopologyObjectProperty propertyDetails = getPropertyMetadata(PropertyKey);
      if (propertyDetails != null) {
        if (propertyDetails.getPropertyType().equals(OdiTopologyObjectPropertyType.BOOLEAN)) {
          PropertyVal = substituteBooleanVal(pBasicProps.getProperty(PropertyKey));
        }
        if (propertyDetails.isIsDeprecated()) {
          DeprecatedPropertyDetail depPropDet =
            replaceDeprecatedProp(propertyDetails, PropertyKey, PropertyVal, url, log);
          if (depPropDet.getUrl() != null) {
            url = depPropDet.getUrl();
          } else {
            PropertyKey = depPropDet.getReplacedPropertyName();
          }
        } else {
          PropertyKey = propertyDetails.getLongParam();
        }
        if (!keyValueMap.containsKey(PropertyKey)) {
          keyValueMap.put(PropertyKey, PropertyVal);
        } else if (log != null) {
          log.info(PropertyKey + " " + MSG_LOG_EXISTS_PROPERTY);
        }
      } else {
        throw new RuntimeException(new Exception(MSG_INVALID_PROPERTY + " : " + PropertyKey));
      }
    }
    return url;
  }

  /**
   * Splits at the first '?' and then on '&'; the returned URL is the part before '?' plus any
   * parameters kept verbatim. For example 'jdbc:x:db?#t&a=#v&b=1' returns 'jdbc:x:db?#t&a=#v' and,
   * if b is a known non-deprecated property, maps its long name to '1'.
   */
  private String getPropertiesFromURL(String url, String pJDBCUrl, Map<String, String> keyValueMap, Logger log) {
    int questIndex = pJDBCUrl.indexOf("?");
    if (questIndex != -1) {
      url = pJDBCUrl.substring(0, questIndex);
      String[] propList = pJDBCUrl.substring(questIndex + 1).split("&");

      for (String nextToken : propList) {
        // Tokens and values starting with '#' are kept in the URL as they are
        if (nextToken.startsWith("#")) {
          url += (url.contains("?") ? "&" : "?");
          url += nextToken;
        } else {
          String[] keyValuePair = nextToken.split("=");
          // A token must split into exactly two parts on '=': 'a', 'a=' and 'a=b=c' all throw.
          if (2 != keyValuePair.length) {
            throw new RuntimeException(new Exception(MSG_INVALID_URL + " : " + pJDBCUrl));
          }
          // A value starting with '#' keeps the pair in the URL, unvalidated and out of the map.
          if (keyValuePair[1].startsWith("#")) {
            url += (url.contains("?") ? "&" : "?");
            url += keyValuePair[0] + "=" + keyValuePair[1];
          } else {
            OdiTopologyObjectProperty propertyDetails = getPropertyMetadata(keyValuePair[0]);
              if (propertyDetails == null) {
                throw new RuntimeException(new Exception(MSG_INVALID_PROPERTY + " : " + keyValuePair[0]));
              } else {

                if (propertyDetails.getPropertyType().equals(OdiTopologyObjectPropertyType.BOOLEAN)) {
                  keyValuePair[1] = substituteBooleanVal(keyValuePair[1]);
                }
                if (propertyDetails.isIsDeprecated()) {
                  DeprecatedPropertyDetail depPropDet =
                    replaceDeprecatedProp(propertyDetails, keyValuePair[0], keyValuePair[1], url, log);
                  // A deprecated name with no replacement is appended to the URL and still stored
                  // in the map under the name as written.
                  if (depPropDet.getUrl() != null) {
                    url = depPropDet.getUrl();
                  } else {
                    keyValuePair[0] = depPropDet.getReplacedPropertyName();
                  }
                } else {
                  keyValuePair[0] = propertyDetails.getLongParam();
                }
                // Later duplicates of a name, after normalization, are dropped without a log
                // message.
                if (!keyValueMap.containsKey(keyValuePair[0])) {
                  keyValueMap.put(keyValuePair[0], keyValuePair[1]);
                }
              }
            }
        }
      }
    }
    return url;
  }

  /**
   * Returns a detail with exactly one of url or replacedPropertyName set: with no replacement, the
   * pair is appended to url using '?' or '&' as needed; callers test getUrl() for null to tell the
   * cases apart.
   */
  private DeprecatedPropertyDetail replaceDeprecatedProp(OdiTopologyObjectProperty propertyDetails, String propKey, String propValue, String url, Logger log) {
    DeprecatedPropertyDetail depPropDet = new DeprecatedPropertyDetail();
    String newpropertyName = propertyDetails.getReplacedPropertyName();
    if (newpropertyName == null) {
      url += (url.contains("?")? "&": "?");
      url += (propKey + "=" + propValue);
      depPropDet.setUrl(url);
      if (log != null) {
        log.info(propKey + " " + MSG_LOG_IGNORING_PROPERTY);
      }
    } else {
      if (log != null) {
        log.info(propKey + " " + MSG_LOG_REPLACED_PROPERTY + " " + newpropertyName);
      }
      depPropDet.setReplacedPropertyName(newpropertyName);
    }
    return depPropDet;
  }

  private class DeprecatedPropertyDetail {
    private String url;
    private String replacedPropertyName;
    public String getReplacedPropertyName () {
      return replacedPropertyName;
    }
    public void setReplacedPropertyName (String replacedPropertyName) {
      this.replacedPropertyName = replacedPropertyName;
    }
    public String getUrl () {
      return url;
    }
    public void setUrl (String url) {
      this.url = url;
    }
  }

  /**
   * Scans every category for a property whose short or long name equals propName ignoring case and
   * returns the first one found, or null; among duplicates, the winner depends on the map's
   * iteration order.
   */
  private OdiTopologyObjectProperty getPropertyMetadata(String propName) {
    OdiTopologyObjectProperty propObj = null;
    Map<String,List<OdiTopologyObjectProperty>> propertyList = getAllProperties();
    for (String categoryName : propertyList.keySet()) {
      for (OdiTopologyObjectProperty propertyDetails : propertyList.get(categoryName)) {
            if (propertyDetails.getShortParam().equalsIgnoreCase(propName)
                || propertyDetails.getLongParam().equalsIgnoreCase(propName)) {
              propObj = propertyDetails;
              break;
        }
      }
      if (propObj != null) {
        return propObj;
      }
    }
    return propObj;
  }

  /**
   * Lowercases the value and maps members of TRUE_VALUES or FALSE_VALUES to 'true' or 'false';
   * anything else is returned unchanged, and a null value throws NullPointerException.
   */
  private String substituteBooleanVal(String value) {
      String booleanVal = null;
      String strLowerCase = value.toLowerCase();
      if(CommonPropertyValidators.TRUE_VALUES.contains(strLowerCase)) {
        booleanVal = "true";
      } else if(CommonPropertyValidators.FALSE_VALUES.contains(strLowerCase)) {
        booleanVal = "false";
      } else {
        booleanVal = value;
      }
      return booleanVal;
  }

  /**
   * Rebuilds the list from getAllProperties on every call, gathering deprecated properties across
   * all categories.
   */
  private List<OdiTopologyObjectProperty> getDeprecatedPropertyDetails() {
    List<OdiTopologyObjectProperty> deprecatedPropList = new ArrayList<>();
    Map<String,List<OdiTopologyObjectProperty>> propertyList = getAllProperties();
    for (String categoryName : propertyList.keySet()) {
      for (OdiTopologyObjectProperty propertyDetails : propertyList.get(categoryName)) {
        if (propertyDetails.isIsDeprecated()) {
          deprecatedPropList.add(propertyDetails);
        }
      }
    }
    return deprecatedPropList;
  }

}
