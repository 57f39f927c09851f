package com.torrorix.jdbc.driver.ldap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.dataservers.config.OdiTopologyObjectProperty;
import oracle.odi.jdbc.driver.common.CommonPropertyValidators.BooleanPropertyValidator;
import oracle.odi.jdbc.driver.common.CommonPropertyValidators.IntegerPropertyValidator;
import oracle.odi.jdbc.driver.common.CommonPropertyValidators.LDAPLoadModeValidator;
import oracle.odi.jdbc.driver.common.CommonPropertyValidators.NoOpPropertyValidator;
import oracle.odi.jdbc.driver.common.CommonPropertyValidators.PropertyValidator;
import oracle.odi.jdbc.driver.common.LDAPProperties;
import oracle.odi.jdbc.driver.common.ODIDriverProperties;

/**
 * Holds the name tables for driver URL parameters; lookups compare names ignoring case and return
 * the first enum constant that matches. As topology properties it lists the basic, server, metadata
 * and external database properties of the LDAP driver.
 */
public class LDAPDriverProperties extends ODIDriverProperties
{
  
  
// Enums used to abstract property names and validation

  /**
   * Input and output parameters for the LDAPServer driver
   */
  static enum LDAPBasicProperty {
    /**
     * Each constant takes the short name first, then the long one, while the values passed here
     * are the long name first and the abbreviation second; the lookups test both, so only the
     * field labels are swapped.
     */
    ALIAS_BUNDLE(PARAMETER_ALIAS_BUNDLE, PARAMETER_ALIAS_BUNDLE_ABR, PROP_ALIAS_BUNDLE, noOpValidator),
    ALIAS_BUNDLE_ENCODING(PARAMETER_ALIAS_BUNDLE_ENCODING, 
        PARAMETER_ALIAS_BUNDLE_ENCODING_ABR, PROP_ALIAS_BUNDLE_ENCODING, noOpValidator),
    CASE_SENS(PARAMETER_CASE_SENS, PARAMETER_CASE_SENS_ABR, PROP_CASE_SENS, booleanValidator),
    EXTERNAL_DB_PROPS(PARAMETER_DB_PROPS, PARAMETER_DB_PROPS_ABR, PROP_DB_PROPS, noOpValidator),
    GROUPING_FACTOR(PARAMETER_GROUPING_FACTOR, PARAMETER_GROUPING_FACTOR_ABR, PROP_GROUPING_FACTOR, integerValidator),
    ID_LENGTH(PARAMETER_ID_LENGTH, PARAMETER_ID_LENGTH_ABR, PROP_ID_LENGTH, integerValidator),
    KEY_COLUMN(PARAMETER_KEY_COLUMN, PARAMETER_KEY_COLUMN_ABR, PROP_KEY_COLUMN, booleanValidator),
    LDAP_MD_PROPS(PARAMETER_LDAP_MD, PARAMETER_LDAP_MD_ABR, PROP_LDAP_METADATA, noOpValidator),
    LDAP_PROPS(PARAMETER_LDAP_PROPS, PARAMETER_LDAP_PROPS_ABR, PROP_LDAP_PROPS, noOpValidator),
    LOG_FILE(PARAMETER_LOG_FILE, PARAMETER_LOG_FILE_ABR, PROP_LOG_FILE, noOpValidator),
    LOG_LEVEL(PARAMETER_LOG_LEVEL, PARAMETER_LOG_LEVEL_ABR, PROP_LOG_LEVEL, noOpValidator),
    NUMERIC_IDS(PARAMETER_NUMERIC_IDS, PARAMETER_NUMERIC_IDS_ABR, PROP_NUMERIC_IDS, booleanValidator),
    TABLE_PREFIX(PARAMETER_TABLE_PREFIX, PARAMETER_TABLE_PREFIX_ABR, PROP_TABLE_PREFIX, noOpValidator),
    /**
     * The same name is given twice, so this property has only the one name "tna".
     */
    TRANSFORM_NONASCII(PARAMETER_TRANSFORM_NON_ASCII, PARAMETER_TRANSFORM_NON_ASCII, PROP_TRANSFORM_NON_ASCII, booleanValidator);
    
    private String mShortParamName;
    private String mLongParamName;
    private String mPropertyName;
    private PropertyValidator mValidator;
    
    LDAPBasicProperty(String pShortParam, String pLongParam, String pProperty, PropertyValidator pValidator) {
      // Checked only when assertions are enabled; constants are built in declaration order, so the
      // static String constants they read are compile-time constants inlined here, while the
      // validator fields are not.
      assert (pShortParam!=null &&
              pLongParam!=null &&
              pProperty!=null);
      mShortParamName = pShortParam;
      mLongParamName = pLongParam;
      mPropertyName = pProperty;
      // The validators are static fields declared after the enums; their values depend on the
      // point at which the enum class is initialized relative to them.
      mValidator = pValidator;
    }
    
    String getPropertyName() {
      return mPropertyName;
    }
    
    PropertyValidator getValidator() {
      return mValidator;
    }
  }
  
  /**
   * JDBC URL properties for the LDAPServer Driver
   */
  static enum LDAPServerProperty {
    /**
     * These names have no abbreviations and are matched alone.
     */
    LDAP_AUTH("auth"),
    LDAP_URL("url"),
    LDAP_USer("user"),
    LDAP_PASSWORD("password"),
    LDAP_BASEDN("basedn");
    
    private String mParamName;
    
    LDAPServerProperty(String pParam) {
      assert(pParam!=null);
      mParamName = pParam;
    }
    
    String getPropertyName() {
      return mParamName;
    }
  }
  
  /**
   * External DB properties used with the LDAPServer driver
   */
  static enum ExternalDBProperty {
    /**
     * Entries with no abbreviation repeat one name for both slots.
     */
    CATALOG(DB_PROP_CATALOG, DB_PROP_CATALOG, noOpValidator),
    DRIVER(DB_PROP_DRIVER, DB_PROP_DRIVER, noOpValidator),
    DROP_ON_DISCONNECT(DB_PROP_DROP_ON_DISC, DB_PROP_DROP_ON_DISC_ABR, booleanValidator),
    /**
     * Its abbreviation "lm" equals the basic LDAP metadata abbreviation; the two live in separate
     * enums, so which one applies depends on which lookup the caller uses.
     */
    LOAD_MODE(DB_PROP_LOAD_MODE, DB_PROP_LOAD_MODE_ABR, loadModeValidator),
    PASSWORD(DB_PROP_PASSWORD, DB_PROP_PASSWORD, noOpValidator),
    SCHEMA(DB_PROP_SCHEMA, DB_PROP_SCHEMA, noOpValidator),
    UNICODE(DB_PROP_UNICODE, DB_PROP_UNICODE_ABR, booleanValidator),
    URL(DB_PROP_URL, DB_PROP_URL, noOpValidator),
    USER(DB_PROP_USER, DB_PROP_USER, noOpValidator),
    VARCHAR_LEN(DB_PROP_VARCHAR_LENGTH, DB_PROP_VARCHAR_LENGTH_ABR, integerValidator);

    private String mShortParamName;
    private String mLongParamName;
    private PropertyValidator mValidator;

    ExternalDBProperty(String pShortParam, String pLongParam, PropertyValidator pValidator) {
      assert (pShortParam!=null &&
              pLongParam!=null);
      mShortParamName = pShortParam;
      mLongParamName = pLongParam;
      mValidator = pValidator;
    }

    /**
     * Returns the first constructor argument, which is the long form such as "drop_on_disconnect".
     */
    String getPropertyName() {
      return mShortParamName;
    }

    /**
     * For abbreviated entries this returns the abbreviation, e.g. "dod", despite the name.
     */
    String getLongParamName() {
      return mLongParamName;
    }

    PropertyValidator getValidator() {
      return mValidator;
    }
  }
  
// Static property validator objects for the Basic and External DB Properties
  
  static final PropertyValidator booleanValidator = new BooleanPropertyValidator();
  static final PropertyValidator integerValidator = new IntegerPropertyValidator();
  static final PropertyValidator noOpValidator = new NoOpPropertyValidator();
  static final PropertyValidator loadModeValidator = new LDAPLoadModeValidator();
  
 
  // Names of the properties which are passed to the driver at runtime

  static final String PROP_ALIAS_BUNDLE = "AliasBundle";
  static final String PROP_ALIAS_BUNDLE_ENCODING = "AliasBundleEncoding";
  static final String PROP_CASE_SENS = "CaseSens";
  static final String PROP_DB_PROPS = "DBProps";
  static final String PROP_GROUPING_FACTOR = "GroupingFactor";
  static final String PROP_ID_LENGTH = "IdLength";
  static final String PROP_KEY_COLUMN = "KeyColumn";
  static final String PROP_LDAP_METADATA = "LdapMetadata";
  static final String PROP_LDAP_PROPS = "LdapProps";
  static final String PROP_LOG_FILE = "LogFile";
  static final String PROP_LOG_LEVEL = "LogLevel";
  static final String PROP_NUMERIC_IDS = "NumericIDs";
  static final String PROP_TABLE_PREFIX = "TablePrefix";
  static final String PROP_TRANSFORM_NON_ASCII = "TransformNonAscii";

  // Long and abbreviated parameter names

  static final String PARAMETER_ALIAS_BUNDLE = "alias_bundle";
  static final String PARAMETER_ALIAS_BUNDLE_ABR = "ab";

  static final String PARAMETER_ALIAS_BUNDLE_ENCODING = "alias_bundle_encoding";
  static final String PARAMETER_ALIAS_BUNDLE_ENCODING_ABR = "abe";

  static final String PARAMETER_CASE_SENS = "case_sens";
  static final String PARAMETER_CASE_SENS_ABR = "cs";

  static final String PARAMETER_DB_PROPS = "db_props";
  static final String PARAMETER_DB_PROPS_ABR = "dp";

  static final String PARAMETER_GROUPING_FACTOR = "grouping_factor";
  static final String PARAMETER_GROUPING_FACTOR_ABR = "gf";

  static final String PARAMETER_ID_LENGTH = "id_length";
  static final String PARAMETER_ID_LENGTH_ABR = "il";

  static final String PARAMETER_KEY_COLUMN = "key_column";
  static final String PARAMETER_KEY_COLUMN_ABR = "kc";

  static final String PARAMETER_LDAP_MD = "ldap_metadata";
  static final String PARAMETER_LDAP_MD_ABR = "lm";

  static final String PARAMETER_LDAP_PROPS = "ldap_props";
  static final String PARAMETER_LDAP_PROPS_ABR = "lp";

  static final String PARAMETER_LOG_FILE = "log_file";
  static final String PARAMETER_LOG_FILE_ABR = "lf";

  static final String PARAMETER_LOG_LEVEL = "log_level";
  static final String PARAMETER_LOG_LEVEL_ABR = "ll";

  static final String PARAMETER_NUMERIC_IDS = "numeric_ids";
  static final String PARAMETER_NUMERIC_IDS_ABR = "ni";

  static final String PARAMETER_TABLE_PREFIX = "table_prefix";
  static final String PARAMETER_TABLE_PREFIX_ABR = "tp";

  static final String PARAMETER_TRANSFORM_NON_ASCII = "tna";

  // External DB property names

  static final String DB_PROP_CATALOG = "catalog";
  static final String DB_PROP_DRIVER = "driver";
  static final String DB_PROP_DROP_ON_DISC = "drop_on_disconnect";
  static final String DB_PROP_DROP_ON_DISC_ABR = "dod";
  static final String DB_PROP_LOAD_MODE = "load_mode";
  static final String DB_PROP_LOAD_MODE_ABR = "lm";
  static final String DB_PROP_PASSWORD = "password";
  static final String DB_PROP_SCHEMA = "schema";
  static final String DB_PROP_UNICODE = "unicode";
  static final String DB_PROP_UNICODE_ABR = "uni";
  static final String DB_PROP_URL = "url";
  static final String DB_PROP_USER = "user";
  static final String DB_PROP_VARCHAR_LENGTH = "varchar_length";
  static final String DB_PROP_VARCHAR_LENGTH_ABR = "vl";

  /**
   * Method to retrieve the property object which corresponds to a property
   * passed in from the URL.  Returns null if the property is unknown.
   *
   * @param pParam The parameter passed from the URL
   * @return The corresponding property object
   */
  static LDAPBasicProperty getLDAPBasicProperty(String pParam) {
    // Constants are scanned in declaration order, so if two shared a name the earlier would win; a
    // null argument matches nothing and returns null.
    for (LDAPBasicProperty prop : LDAPBasicProperty.values()) {
      if (prop.mLongParamName.equalsIgnoreCase(pParam) ||
          prop.mShortParamName.equalsIgnoreCase(pParam)) {
        return prop;
      }
    }
    return null;
  }

  /**
   * Method to retrieve the property object which corresponds to a property
   * passed in from the URL.  Returns null if the property is unknown.
   *
   * @param pParam The parameter passed from the URL
   * @return The corresponding property object
   */
  static LDAPServerProperty getLDAPServerProperty(String pParam) {
    // Only exact names, ignoring case, are recognised, e.g. "URL" or "url".
    for (LDAPServerProperty prop : LDAPServerProperty.values()) {
      if (prop.mParamName.equalsIgnoreCase(pParam)) {
        return prop;
      }
    }
    return null;
  }

  /**
   * Method to retrieve the property object which corresponds to a property
   * passed in from the URL.  Returns null if the property is unknown.
   *
   * @param pParam The parameter passed from the URL
   * @return The corresponding property object
   */
  static ExternalDBProperty getExternalDBProperty(String pParam) {
    // Names shared with the other enums, such as "url", "user" or "password", resolve only within
    // this enum, so the caller must pick the lookup by context.
    for (ExternalDBProperty prop : ExternalDBProperty.values()) {
      if (prop.mLongParamName.equalsIgnoreCase(pParam) ||
          prop.mShortParamName.equalsIgnoreCase(pParam)) {
        return prop;
      }
    }
    return null;
  }

  @Override
  public List<String> getPropertyCategories() {
    return new ArrayList<String>(getAllProperties().keySet());
  }

  @Override
  public Map<String, List<OdiTopologyObjectProperty>> getAllProperties() {
    Map<String, List<OdiTopologyObjectProperty>> map = new HashMap<String, List<OdiTopologyObjectProperty>>();
    map.putAll(LDAPProperties.getAllLDAPBasicProperties());
    map.putAll(LDAPProperties.getAllLDAPServerProperties());
    map.putAll(LDAPProperties.getAllLDAPLMProperties());
    map.putAll(LDAPProperties.getAllDBProperties());
    return map;
  }
}
