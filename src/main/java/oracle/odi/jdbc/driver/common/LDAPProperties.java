/*
 * Builds four fixed catalogues of driver property descriptors for an LDAP-backed JDBC driver once,
 * when the class loads. The catalogues cover general options, the LDAP directory connection, a
 * second directory connection marked with the "lm_" prefix, and an external database connection
 * marked with "db_". Every label and description comes from one resource bundle, so the static
 * fields must be set in textual order: bundle, type labels, validators, empty lists, and finally
 * the static block that fills and sorts the lists. Callers read a catalogue through one of four
 * getters, each of which wraps the shared list in a fresh single-entry map keyed by its type
 * label.
 */
package oracle.odi.jdbc.driver.common;

import static oracle.odi.jdbc.driver.common.SpecialDriverPropertiesConstants.booleanList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import oracle.odi.dataservers.config.IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType;
import oracle.odi.dataservers.config.OdiTopologyObjectProperty;
import oracle.odi.jdbc.driver.common.CommonPropertyValidators.BooleanPropertyValidator;
import oracle.odi.jdbc.driver.common.CommonPropertyValidators.IntegerPropertyValidator;
import oracle.odi.jdbc.driver.common.CommonPropertyValidators.LDAPLoadModeValidator;
import oracle.odi.jdbc.driver.common.CommonPropertyValidators.NoOpPropertyValidator;
import oracle.odi.jdbc.driver.common.CommonPropertyValidators.PropertyValidator;

/**
 * Holds only static state and static methods. All four lists are filled before any getter can run,
 * because the JVM finishes static initialization before it invokes a static method of the class.
 */
public class LDAPProperties {

	/**
	 * Loaded by base name with the default locale. If the bundle cannot be found, getBundle throws
	 * MissingResourceException, which surfaces as ExceptionInInitializerError and leaves the class
	 * unusable. This field must stay declared above every field that reads it: static initializers
	 * run top to bottom, so a later position would make it null at those reads.
	 */
	private static ResourceBundle driverPropDesc = ResourceBundle.getBundle("oracle/odi/jdbc/driver/common/driverPropertiesDesc");

	/**
	 * These four labels serve twice: as the group tag passed into each descriptor and as the
	 * single key of the map each getter returns. A caller looking a group up must therefore use
	 * the same constant. A key missing from the bundle makes getString throw during class loading.
	 */
	public static final String DriverTypeLDAPBasic 			= driverPropDesc.getString("DriverTypeLDAPBasic");
	public static final String DriverTypeLDAPServer			= driverPropDesc.getString("DriverTypeLDAPServer");
	public static final String DriverTypeLMProps			= driverPropDesc.getString("DriverTypeLMProps");
	public static final String DriverTypeDB					= driverPropDesc.getString("DriverTypeExternalDB");
	
	/**
	 * One validator instance of each kind is shared by every descriptor that uses it, so these
	 * must hold no per-property state. They are declared before the static block because the block
	 * reads them.
	 */
	static final PropertyValidator booleanValidator 	= new BooleanPropertyValidator();
	static final PropertyValidator integerValidator 	= new IntegerPropertyValidator();
	static final PropertyValidator noOpValidator 		= new NoOpPropertyValidator();
	static final PropertyValidator loadModeValidator 	= new LDAPLoadModeValidator();
	
	/**
	 * Starts as a mutable ArrayList so the static block can add to it, and is then replaced by a
	 * sorted copy, which is why the field is reassigned rather than final.
	 */
	private static List<OdiTopologyObjectProperty> LDAP_BASIC_PROPS_LIST =  new ArrayList<OdiTopologyObjectProperty>();
						
	private static List<OdiTopologyObjectProperty> LDAP_DATA_PROPS_LIST =  new ArrayList<OdiTopologyObjectProperty>();
	
	/**
	 * Collects the directory connection entries that carry the "lm_" prefix and the
	 * DriverTypeLMProps label. Its names overlap those of the server list, and only the prefix and
	 * the label tell the two apart.
	 */
	private static List<OdiTopologyObjectProperty> IM_INIT_DATA_CRETN_PROPS_LST =  new ArrayList<OdiTopologyObjectProperty>();
	
	private static List<OdiTopologyObjectProperty> EXT_DB_PROP_LIST =  new ArrayList<OdiTopologyObjectProperty>();
	
	static {
		// The constructor overloads differ in arity. The short forms pass a validator directly,
		// while the longer forms first add a choice list (booleanList or null) and a literal
		// string such as "False" or "2". Insertion order does not decide the final order, since
		// every list is sorted at the end of this block.
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("db_props",		"dp", 		"DBProps", 			noOpValidator, 	true, driverPropDesc.getString("LdapDriver.dbShort"),driverPropDesc.getString("LdapDriver.dbLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.STRING));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("ldap_props",	"lp", 		"LdapProps", 		noOpValidator,	true, driverPropDesc.getString("LdapDriver.lpShort"),driverPropDesc.getString("LdapDriver.lpLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.STRING));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("ldap_metadata","lm",		"LdapMetadata", 	noOpValidator,	true, driverPropDesc.getString("LdapDriver.lmShort"),driverPropDesc.getString("LdapDriver.lmLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.STRING));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("case_sens",	"cs", 		"CaseSens", 		booleanList,	"False",		false,	booleanValidator,	true, driverPropDesc.getString("LdapDriver.csShort"),driverPropDesc.getString("LdapDriver.csLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.BOOLEAN));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("alias_bundle",	"ab", 		"AliasBundle", 		noOpValidator,	true, driverPropDesc.getString("LdapDriver.abShort"),driverPropDesc.getString("LdapDriver.abLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.FILE));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("alias_bundle_encoding","abe", "AliasBundleEncoding", 	null, 			"Default encoding",false, 	noOpValidator,	true, driverPropDesc.getString("LdapDriver.abeShort"),driverPropDesc.getString("LdapDriver.abeLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.STRING));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("grouping_factor",		"gf", 		"GroupingFactor", 	null, 			"2",			false, 	integerValidator,	true, driverPropDesc.getString("LdapDriver.gfShort"),	 driverPropDesc.getString("LdapDriver.gfLong"), 	DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.NUMERIC));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("key_column",	"kc", 		"KeyColumn", 		booleanList,	"False",		false, 	booleanValidator,	true, driverPropDesc.getString("LdapDriver.kcShort"),	 driverPropDesc.getString("LdapDriver.kcLong"), 	DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.BOOLEAN));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("numeric_ids",	"ni", 		"NumericIDs", 		booleanList,	"True",			false, 	booleanValidator,	true, driverPropDesc.getString("LdapDriver.niShort"),driverPropDesc.getString("LdapDriver.niLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.STRING));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("id_length",	"il", 		"IdLength", 		integerValidator,true, driverPropDesc.getString("LdapDriver.ilShort"),driverPropDesc.getString("LdapDriver.ilLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.NUMERIC));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("table_prefix",	"tp", 		"TablePrefix", 		noOpValidator,	true, driverPropDesc.getString("LdapDriver.tpShort"),driverPropDesc.getString("LdapDriver.tpLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.STRING));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("log_file",		"lf", 		"LogFile", 			noOpValidator,	false, driverPropDesc.getString("LdapDriver.lfShort"),driverPropDesc.getString("LdapDriver.lfLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.STRING));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("log_level",	"ll", 		"LogLevel", 		null, 			"1",			false, 	noOpValidator,false, driverPropDesc.getString("LdapDriver.llShort"),driverPropDesc.getString("LdapDriver.llLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.NUMERIC));
		
		// Unlike the two-letter second arguments above, this entry passes "tna" and the page_size
		// entry below passes "page_size", each repeating its first argument.
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("tna",	"tna", 		"TransformNonAscii", 		booleanList,	"True",			false, 	booleanValidator,	true, driverPropDesc.getString("LdapDriver.tnaShort"),	 driverPropDesc.getString("LdapDriver.tnaLong"), 	DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.BOOLEAN));
		LDAP_BASIC_PROPS_LIST.add(new OdiTopologyObjectProperty("page_size",	"page_size", 		"PageSize", 		integerValidator,true, driverPropDesc.getString("LdapDriver.pageSizeShort"),driverPropDesc.getString("LdapDriver.pageSizeLong"),		DriverTypeLDAPBasic, OdiTopologyObjectPropertyType.STRING));
				
		// The same five names recur in the "lm_" list, and the "ldap_" string passed here is what
		// separates them. Both auth and url use the longer form with a null choice list; auth
		// passes the literal "simple" and url passes null.
		LDAP_DATA_PROPS_LIST.add(new OdiTopologyObjectProperty("auth",		"auth", 		"auth", 			"ldap_", 	null, "simple", false,noOpValidator,	true, driverPropDesc.getString("LdapDriver.authShort"),driverPropDesc.getString("LdapDriver.authLong"),		DriverTypeLDAPServer, OdiTopologyObjectPropertyType.STRING));
		LDAP_DATA_PROPS_LIST.add(new OdiTopologyObjectProperty("url",		"url", 		"url", 		"ldap_", 	null, 	null, true,noOpValidator,	true, driverPropDesc.getString("LdapDriver.urlShort"),driverPropDesc.getString("LdapDriver.urlLong"),		DriverTypeLDAPServer, OdiTopologyObjectPropertyType.STRING));
		LDAP_DATA_PROPS_LIST.add(new OdiTopologyObjectProperty("user",		"user", 		"user", 		"ldap_", 	noOpValidator, true, driverPropDesc.getString("LdapDriver.userShort"),driverPropDesc.getString("LdapDriver.userLong"),		DriverTypeLDAPServer, OdiTopologyObjectPropertyType.STRING));
		LDAP_DATA_PROPS_LIST.add(new OdiTopologyObjectProperty("password",		"password", 		"password", 	"ldap_", 	noOpValidator,	true,driverPropDesc.getString("LdapDriver.pwdShort"),driverPropDesc.getString("LdapDriver.pwdLong"),		DriverTypeLDAPServer, OdiTopologyObjectPropertyType.STRING));
		LDAP_DATA_PROPS_LIST.add(new OdiTopologyObjectProperty("basedn",	"basedn", 		"basedn", 		"ldap_", 	noOpValidator,true,driverPropDesc.getString("LdapDriver.basednShort"),driverPropDesc.getString("LdapDriver.basednLong"),		DriverTypeLDAPServer, OdiTopologyObjectPropertyType.STRING));
		
		IM_INIT_DATA_CRETN_PROPS_LST.add(new OdiTopologyObjectProperty("auth",	"auth", "auth", "lm_", null, "simple", false, noOpValidator, true, driverPropDesc.getString("LdapDriver.lmAuthShort"),driverPropDesc.getString("LdapDriver.lmAuthLong"), DriverTypeLMProps, OdiTopologyObjectPropertyType.STRING));
		IM_INIT_DATA_CRETN_PROPS_LST.add(new OdiTopologyObjectProperty("url", "url","url",  "lm_", null, null, true, noOpValidator, true, driverPropDesc.getString("LdapDriver.lmUrlShort"),driverPropDesc.getString("LdapDriver.lmUrlLong"), DriverTypeLMProps, OdiTopologyObjectPropertyType.STRING));
		IM_INIT_DATA_CRETN_PROPS_LST.add(new OdiTopologyObjectProperty("user","user", "user", "lm_", noOpValidator, true, driverPropDesc.getString("LdapDriver.lmUserShort"),driverPropDesc.getString("LdapDriver.lmUserLong"), DriverTypeLMProps, OdiTopologyObjectPropertyType.STRING));
		IM_INIT_DATA_CRETN_PROPS_LST.add(new OdiTopologyObjectProperty("password","password", "password", "lm_", noOpValidator, true, driverPropDesc.getString("LdapDriver.lmPwdShort"),driverPropDesc.getString("LdapDriver.lmPwdLong"), DriverTypeLMProps, OdiTopologyObjectPropertyType.STRING));
		IM_INIT_DATA_CRETN_PROPS_LST.add(new OdiTopologyObjectProperty("basedn","basedn", "basedn", "lm_", noOpValidator, true, driverPropDesc.getString("LdapDriver.lmBasednShort"),driverPropDesc.getString("LdapDriver.lmBasednLong"), DriverTypeLMProps, OdiTopologyObjectPropertyType.STRING));
		
		// The second argument "lm" of load_mode below also appears on ldap_metadata in the basic
		// list. The two sit in different lists under different labels, and each getter puts only
		// its own list in its map.
		EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("driver","driver", "driver",  "db_", null, null, true, noOpValidator, true, driverPropDesc.getString("LdapDriver.driverShort"),driverPropDesc.getString("LdapDriver.driverLong"), DriverTypeDB, OdiTopologyObjectPropertyType.STRING));
		EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("url", "url","url",  "db_", null, null, true, noOpValidator, true, driverPropDesc.getString("LdapDriver.db_urlShort"),driverPropDesc.getString("LdapDriver.db_urlLong"), DriverTypeDB, OdiTopologyObjectPropertyType.STRING));
		EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("user","user", "user",  "db_", noOpValidator, true, driverPropDesc.getString("LdapDriver.db_userShort"),driverPropDesc.getString("LdapDriver.db_userLong"), DriverTypeDB, OdiTopologyObjectPropertyType.STRING));
		EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("password","password", "password",  "db_", noOpValidator, true, driverPropDesc.getString("LdapDriver.db_pwdShort"),driverPropDesc.getString("LdapDriver.db_pwdLong"), DriverTypeDB, OdiTopologyObjectPropertyType.STRING));
		EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("schema","schema", "schema",  "db_", noOpValidator, true, driverPropDesc.getString("LdapDriver.db_schShort"),driverPropDesc.getString("LdapDriver.db_schLong"), DriverTypeDB, OdiTopologyObjectPropertyType.STRING));
		EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("catalog","catalog", "catalog",  "db_", noOpValidator, true, driverPropDesc.getString("LdapDriver.db_catgShort"),driverPropDesc.getString("LdapDriver.db_catgLong"), DriverTypeDB, OdiTopologyObjectPropertyType.STRING));
		EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("drop_on_disconnect","dod", "drop_on_disconnect",  "db_", booleanList,"True",  false, booleanValidator, true, driverPropDesc.getString("LdapDriver.db_dodShort"),driverPropDesc.getString("LdapDriver.db_dodLong"), DriverTypeDB, OdiTopologyObjectPropertyType.BOOLEAN));
		// This is the only entry that uses loadModeValidator. The varchar_length entry below uses
		// integerValidator with the literal "255".
		EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("load_mode","lm", "load_mode",  "db_",  null,"ci", false, loadModeValidator, true, driverPropDesc.getString("LdapDriver.db_lmShort"),driverPropDesc.getString("LdapDriver.db_lmLong"), DriverTypeDB, OdiTopologyObjectPropertyType.STRING));
		EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("unicode","uni", "unicode",  "db_", booleanList,"False",  false, booleanValidator, true, driverPropDesc.getString("LdapDriver.uniShort"),driverPropDesc.getString("LdapDriver.uniLong"), DriverTypeDB, OdiTopologyObjectPropertyType.STRING));
		EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("varchar_length","vl", "varchar_length",  "db_",  null,"255",  false, integerValidator, true, driverPropDesc.getString("LdapDriver.vlShort"),driverPropDesc.getString("LdapDriver.vlLong"), DriverTypeDB, OdiTopologyObjectPropertyType.STRING));
		
		// Stream.sorted is stable on these ordered list streams, so entries that
		// ODIDriverProperties.compareByName ranks equal keep their insertion order. Each
		// assignment replaces the ArrayList built above. Collectors.toList makes no promise of
		// mutability, so code should not add to these fields after this point.
		LDAP_BASIC_PROPS_LIST  =   LDAP_BASIC_PROPS_LIST.stream().sorted(ODIDriverProperties.compareByName).collect(Collectors.toList());
		LDAP_DATA_PROPS_LIST  =   LDAP_DATA_PROPS_LIST.stream().sorted(ODIDriverProperties.compareByName).collect(Collectors.toList());
		IM_INIT_DATA_CRETN_PROPS_LST =	IM_INIT_DATA_CRETN_PROPS_LST.stream().sorted(ODIDriverProperties.compareByName).collect(Collectors.toList());
		EXT_DB_PROP_LIST = EXT_DB_PROP_LIST.stream().sorted(ODIDriverProperties.compareByName).collect(Collectors.toList());
	}

	/**
	 * Each call builds a new HashMap with exactly one entry, keyed by DriverTypeLDAPBasic. The
	 * value is the shared static list itself, not a copy, so a caller that changes it changes what
	 * every later call returns.
	 */
	public static Map<String, List<OdiTopologyObjectProperty>> getAllLDAPBasicProperties() {
		Map<String, List<OdiTopologyObjectProperty>> map = new HashMap<String, List<OdiTopologyObjectProperty>>();
		map.put(DriverTypeLDAPBasic, LDAP_BASIC_PROPS_LIST);
		return map;
	}
	
	/**
	 * Same pattern as the basic getter, keyed by DriverTypeLDAPServer and holding the "ldap_"
	 * connection list. Callers that need several groups must merge the maps themselves, since each
	 * getter returns exactly one key.
	 */
	public static Map<String,List<OdiTopologyObjectProperty>> getAllLDAPServerProperties() {
		Map<String, List<OdiTopologyObjectProperty>> map = new HashMap<String, List<OdiTopologyObjectProperty>>();
		map.put(DriverTypeLDAPServer, LDAP_DATA_PROPS_LIST);
		return map;
	}
	
	/**
	 * Returns the "lm_" list under DriverTypeLMProps. When maps from several getters are merged,
	 * their keys stay distinct only as long as the bundle gives the four type labels different
	 * values.
	 */
	public static Map<String,List<OdiTopologyObjectProperty>> getAllLDAPLMProperties() {
		Map<String, List<OdiTopologyObjectProperty>> map = new HashMap<String, List<OdiTopologyObjectProperty>>();
		map.put(DriverTypeLMProps, IM_INIT_DATA_CRETN_PROPS_LST);
		return map;
	}
	
	/**
	 * Returns the "db_" external database list under DriverTypeDB, in the comparator's order, as a
	 * fresh single-entry map on every call.
	 */
	public static Map<String,List<OdiTopologyObjectProperty>> getAllDBProperties() {
		Map<String, List<OdiTopologyObjectProperty>> map = new HashMap<String, List<OdiTopologyObjectProperty>>();
		map.put(DriverTypeDB, EXT_DB_PROP_LIST);
		return map;
	}
}
