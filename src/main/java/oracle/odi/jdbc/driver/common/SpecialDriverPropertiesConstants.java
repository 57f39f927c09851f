/*
 * Holds only named constants and no methods or state: CamelCase property keys, lower-case
 * underscore-separated connection parameter names, short abbreviations beside many of those names,
 * and a few upper-case keys, encoding names, numeric mode codes and boolean words. Long names and
 * their abbreviations are kept as pairs of constants, usually on adjacent lines. The groups are
 * general properties, connection parameters, database parameters, and a closing block of extra,
 * LDAP, message and file-format keys. Some values repeat across groups, so a bare string does not
 * always show which constant it came from.
 */
package oracle.odi.jdbc.driver.common;

/**
 * Names and abbreviations of the driver properties and connection parameters.
 * present : <BR>
 * 1- General parameters<BR>
 * 2- Database parameters<BR>
 *
 */
public class SpecialDriverPropertiesConstants {

    /**
     * Unlike the CamelCase keys further down, these values are lower case with underscores; the
     * abbreviation for NS_PREFIX_GEN is the "nspg" constant a few lines below rather than the next
     * line.
     */
    public static final String NS_PREFIX_GEN            =       "ns_prefix_generation";
    /**
     * Holds the same text, "translator_type", as PROP_TRANSLATOR_TYPE_LNG near the end of the
     * class, whose abbreviation is PROP_TRANSLATOR_TYPE_ABR, "tt"; no abbreviation constant sits
     * in this group.
     */
    public static final String TRANS_TYPE               =       "translator_type";

    public static final String NS_PREFIX_GEN_ABR        =       "nspg";
    public static final String GENERATE_DTD             =       "generate_dtd";
    public static final String GENERATE_DTD_ABR         =       "gd";
    public static final String NO_DEFAULT_NS            =       "no_default_ns";
    public static final String NO_DEFAULT_NS_ABR        =       "ndns";
    public static final String IGNORE_UNKNOWN_ELEM      =       "ignore_unknown_elements";
    public static final String IGNORE_UNKNOWN_ELEM_ABR  =       "iue";
    /**
     * The value is the db_props abbreviation "dp" (PARAMETER_DB_PROPS_ABR) followed by an
     * underscore, so it shares its first two characters with that abbreviation.
     */
    public static final String DB_PROP_PREFIX       	=   	"dp_";

	//--------------------------------------------------------------
	// --------------- Property definitions -------------------
	//--------------------------------------------------------------
	public static final String PROP_BACK_COMPAT_RESWORDS    =   "MakeResWordsHandlingBackCompat";
	/**
	 * Property keys are CamelCase and most have a snake_case parameter counterpart further down;
	 * for example "CaseSens" matches PARAMETER_CASE_SENS, "case_sens", abbreviated "cs".
	 */
	public static final String PROP_CASE_SENS               =   "CaseSens";
	public static final String PROP_DB_PROPS                =   "DBProps";
	public static final String PROP_DEFAULT_LENGTH_VARCHAR  =   "DefaultLengthVarChar";
	public static final String PROP_DEFAULT_TYPE_VARCHAR    =   "DefaultTypeVarChar";
	public static final String PROP_DROP_ON_DISC         	=   "DropOnDisconnect";
	public static final String PROP_DTD_FILE_NAME           =   "DTDFileName";
	/**
	 * A one-letter abbreviation whose long form appears as PARAM_DTD, "dtd", in the connection
	 * parameters rather than as a property key.
	 */
	public static final String PROP_DTD_ABR                 =   "d";
	public static final String PROP_GEN_DTD                 =   "GenDTD";
	public static final String PROP_ID_LENGTH               =   "IdLength";
	public static final String PROP_IGNORE_UNKNOWN_ELEMENTS =   "IgnoreUnknownElements";
	public static final String PROP_IS_NXSD_BASED           =   "IsNXSDBased";
	public static final String PROP_JAVA_ENCODING           =    "JavaEncoding";
	public static final String PROP_LOAD_DATA_ON_CONNECT    =   "LoadOnConnect";
	public static final String PROP_LOG_FILE                =   "LogFile";
	public static final String PROP_LOG_LEVEL               =   "LogLevel";
	public static final String PROP_MAP_BLANK_ATTRIBUTE_AS_COLUMN   =   "BlankAttributeAsColumn";
	public static final String PROP_MAX_COL_NAME_LENGTH     =   "MaxColNameLength";
	public static final String PROP_MAX_TAB_NAME_LENGTH     =   "MaxTabNameLength";
	public static final String PROP_NO_BATCH_UPDATE         =   "NoBatchUpdate";
	public static final String PROP_NO_CLOSING_TAGS         =   "NoClosingTags";
	public static final String PROP_NO_DEFAULT_NS           =   "NoDefaultNS";
	public static final String PROP_NS_PREFIX_GENERATION    =   "NSPrefixGeneration";
	public static final String PROP_NUMERIC_IDS             =   "NumericIDs";
	public static final String PROP_PIPELINE_CONFIG_FILE    =   "PipelineConfigFile";
	public static final String PROP_READ_ONLY               =   "ReadOnly";
	public static final String PROP_ROOT_ELT_NAME           =   "RootEltName";
	public static final String PROP_ROOT_KEY_NAME           =   "RootKeyName";
	public static final String PROP_ROOT_TABLE_NAME         =   "RootTableName";
	/**
	 * PROP_SCHEMA_NAME ("Schema") and PROP_SCHEMA ("schema") differ only in the case of the first
	 * letter, so a case-insensitive comparison treats them as one name.
	 */
	public static final String PROP_SCHEMA_NAME             =   "Schema";
	/**
	 * Both this value and its abbreviation "s" are identical to DB_PROP_SCHEMA and
	 * DB_PROP_SCHEMA_ABR in the database group.
	 */
	public static final String PROP_SCHEMA                  =   "schema";
	public static final String PROP_SCHEMA_ABR              =   "s";
	public static final String PROP_STANDALONE              =   "Standalone";
	public static final String PROP_TRANSFORM_NON_ASCII     =   "TransformNonAscii";
	/**
	 * CamelCase key; the snake_case text "translator_type" appears twice elsewhere, as TRANS_TYPE
	 * and PROP_TRANSLATOR_TYPE_LNG.
	 */
	public static final String PROP_TRANSLATOR_TYPE         =   "TranslatorType";
	public static final String PROP_USE_IMPLICIT_MAX_VALUE  =   "UseImplicitMaxValue";
	public static final String PROP_V1COMP                  =   "V1Comp";
	public static final String PROP_XML_ENCODING            =   "XMLEncoding";
	public static final String PROP_XML_FILE_NAME           =   "XMLFileName";
	/**
	 * One-letter abbreviation whose long form is PARAM_FILE, "file", among the connection
	 * parameters.
	 */
	public static final String PROP_FILE_ABR                =   "f";
	public static final String PROP_XSD_PARSE_COMPAT_MODE   =   "XsdParseCompatMode";

	//--------------------------------------------------------------
	// ------------------ Connection parameters --------------------
	//--------------------------------------------------------------
    public static final String PARAM_ADD_SCHEMA_PATH		=	"add_schema_path";
    /**
     * Abbreviations in this group are built from the initial letter of each underscore-separated
     * word of the long name: "add_schema_path" gives a, s, p, so "asp";
     * "back_compat_specific_keywords" gives "bcsk".
     */
    public static final String PARAM_ADD_SCHEMA_PATH_ABR	=	"asp";
    public static final String PARAM_ADD_SCHEMA_BUNDLE      =   "add_schema_bundle";
    public static final String PARAM_ADD_SCHEMA_BUNDLE_ABR  =   "asb";
    public static final String PARAM_BACK_COMPAT_KEYWORDS	=	"back_compat_specific_keywords";
    public static final String PARAM_BACK_COMPAT_KEYWORDS_ABR	=	"bcsk";
    public static final String PARAM_BLANK_ATTR_COLUMN      =   "blank_attribute_as_column";
    public static final String PARAM_BLANK_ATTR_COLUMN_ABR  =   "baac";
    public static final String PARAM_COMPAT_MODE		 	=	"compat_mode";
    public static final String PARAM_COMPAT_MODE_ABR		=   "cm";
    public static final String PARAM_DEFAULT_LENGTH_VARCHAR	=	"default_length_varchar";
    public static final String PARAM_DEFAULT_LENGTH_VARCHAR_ABR	=	"dlvc";
    public static final String PARAM_DEFAULT_TYPE_VARCHAR   =   "default_type_varchar";
    public static final String PARAM_DEFAULT_TYPE_VARCHAR_ABR	=	"dtvc";
    /**
     * Both the long name and the abbreviation repeat exactly in DB_PROP_DROP_ON_DISC and
     * DB_PROP_DROP_ON_DISC_ABR, so "drop_on_disconnect" and "dod" are listed in both the
     * connection and database groups.
     */
    public static final String PARAM_PROP_DROP_ON_DISC		=	"drop_on_disconnect";
    public static final String PARAM_PROP_DROP_ON_DISC_ABR	=	"dod";
    public static final String PARAM_IS_NXSD_BASED          =   "is_nxsd_based";
    public static final String PARAM_IS_NXSD_BASED_ABR      =   "inxb";
    public static final String PARAM_JAVA_ENDCODING         = "java_encoding";
    public static final String PARAM_JAVA_ENDCODING_ABR     = "je";
    public static final String PARAM_LOAD_DATA_CONNECT      =   "load_data_on_connect";
    public static final String PARAM_LOAD_DATA_CONNECT_ABR  =   "ldoc";

    public static final String PARAM_MAX_COL_NAME_LEN		=	"max_column_name_length";
    public static final String PARAM_MAX_COL_NAME_LEN_ABR	=	"mcnl";

    /**
     * The matching abbreviation, "mtnl", is declared after the no_batch_update and no_closing_tags
     * pairs rather than on the next line.
     */
    public static final String PARAM_MAX_TABLE_NAME_LEN		=	"max_table_name_length";

    public static final String PARAM_NO_BATCH_UPDATE        =   "no_batch_update";
    public static final String PARAM_NO_BATCH_UPDATE_ABR    =   "nobu";
    public static final String PARAM_NO_CLOSE_TAGS          =   "no_closing_tags";
    public static final String PARAM_NO_CLOSE_TAGS_ABR      =   "nct";


    public static final String PARAM_MAX_TABLE_NAME_LEN_ABR		=	"mtnl";


    public static final String PARAM_PIPLINE_CONF_FILE		=	"pipline_config_file";
    public static final String PARAM_PIPLINE_CONF_FILE_ABR	=	"pcf";
    public static final String PARAM_READ_ONLY              =       "read_only";
    public static final String PARAM_READ_ONLY_ABR          =       "ro";
    public static final String PARAM_ROOT_ELT               =	"root_elt";
    public static final String PARAM_ROOT_ELT_ABR	     	=	"re";
    public static final String PARAM_ROOT_KEY		     	=	"root_key";
    public static final String PARAM_ROOT_KEY_ABR	     	=	"rk";
    public static final String PARAM_ROOT_TAB		     	=	"root_table";
    public static final String PARAM_ROOT_TAB_ABR	    	=	"rt";
    public static final String PARAM_STANDALONE             =   "standalone";
    public static final String PARAM_STANDALONE_ABR         =   "st";
    public static final String PARAM_TRANSFRM_NONASCII      =   "transform_nonascii";
    public static final String PARAM_TRANSFRM_NONASCII_ABR  =   "tna";
    /**
     * The long name has no underscores, yet its abbreviation "uimv" still takes one letter per
     * word: use, implicit, max, value.
     */
    public static final String PARAM_USE_IMPL_MAX_VAL      =    "useimplicitmaxvalue";
    public static final String PARAM_USE_IMPL_MAX_VAL_ABR  =    "uimv";
    public static final String PARAM_V1_COMP		     	=	"v1_compatibility";
    public static final String PARAM_V1_COMP_ABR	     	=	"v1";
    public static final String PARAM_XML_ENC               =    "xml_encoding";
    public static final String PARAM_XML_ENC_ABR 	       =    "xe";
    /**
     * Neither PARAM_FILE nor PARAM_DTD has an abbreviation constant here; the one-letter forms "f"
     * and "d" are PROP_FILE_ABR and PROP_DTD_ABR among the property definitions.
     */
    public static final String PARAM_FILE                  =    "file";
    public static final String PARAM_DTD                   =    "dtd";

	//--------------------------------------------------------------
	// ------------------- Database parameters ---------------------
	//--------------------------------------------------------------

	public static final String PARAMETER_DB_PROPS	 			= "db_props";
	/**
	 * The abbreviation is "dp"; DB_PROP_PREFIX holds the same two letters followed by an
	 * underscore.
	 */
	public static final String PARAMETER_DB_PROPS_ABR 			= "dp";

    public static final String DB_PROP_BATCH_UPDATE_SIZE 		= "batch_update_size";
    public static final String DB_PROP_BATCH_UPDATE_SIZE_ABR 	= "bus";

	public static final String DB_PROP_CATALOG 					= "catalog";
	/**
	 * One of several single-letter abbreviations, along with "s", "d" and "f"; all are distinct
	 * from each other, though "s" is used in two groups.
	 */
	public static final String DB_PROP_CATALOG_ABR 				= "c";

	public static final String DB_PROP_COMMIT_PERIODICALLY 		= "commit_periodically";
	public static final String DB_PROP_COMMIT_PERIODICALLY_ABR 	= "cp";

	public static final String DB_PROP_CREATE_INDEXES 			= "create_indexes";
	public static final String DB_PROP_CREATE_INDEXES_ABR 		= "ci";

	public static final String DB_PROP_CREATE_TABLES 			= "create_tables";
	public static final String DB_PROP_CREATE_TABLES_ABR 		= "ct";

	/**
	 * The abbreviation follows the words of the value, not the constant name: "create_hsql_schema"
	 * gives c, h, s, so "chs".
	 */
	public static final String DB_PROP_CREATE_SCHEMA 			= "create_hsql_schema";
	public static final String DB_PROP_CREATE_SCHEMA_ABR 		= "chs";

	/**
	 * The driver, url, user and password names have no abbreviation constants; "url", "user" and
	 * "password" also equal the values of LDAP_PROP_URL, LDAP_PROP_USER and LDAP_PROP_PASSWORD.
	 */
	public static final String DB_PROP_DRIVER 					= "driver";

	public static final String DB_PROP_DROP_TABLES_ON_DROP_SCHEMA 			="drop_tables_on_drop_schema";
	public static final String DB_PROP_DROP_TABLES_ON_DROP_SCHEMA_ABR 		= "dtods";

	public static final String DB_PROP_IDS_IN_DB 				= "ids_in_db";
	public static final String DB_PROP_IDS_IN_DB_ABR 			= "iidb";

	public static final String DB_PROP_MULTI_USER_SAFE 			= "multi_user_safe";
	public static final String DB_PROP_MULTI_USER_SAFE_ABR 		= "mus";

	public static final String DB_PROP_NUM_INSERTS_BEFORE_COMMIT 	="num_inserts_before_commit";
	public static final String DB_PROP_NUM_INSERTS_BEFORE_COMMIT_ABR = "nibc";

	public static final String DB_PROP_NUMERIC_LENGTH 			= "numeric_length";
	public static final String DB_PROP_NUMERIC_LENGTH_ABR 		= "nl";

	public static final String DB_PROP_NUMERIC_SCALE 			= "numeric_scale";
	/**
	 * "ns" here is a numeric_scale abbreviation; the namespace-prefix abbreviation at the top is
	 * the longer "nspg", so the two do not clash.
	 */
	public static final String DB_PROP_NUMERIC_SCALE_ABR 		= "ns";

	public static final String DB_PROP_PASSWORD 				= "password";

	public static final String DB_PROP_RESERVE_CHARS_FOR_COLUMN 			= "reserve_chars_for_column";
	public static final String DB_PROP_RESERVE_CHARS_FOR_COLUMN_ABR 		= "rcfc";

	public static final String DB_PROP_RESERVE_CHARS_FOR_TABLE 				= "reserve_chars_for_table";
	public static final String DB_PROP_RESERVE_CHARS_FOR_TABLE_ABR			= "rcft";

    /**
     * Same value and abbreviation as PROP_SCHEMA and PROP_SCHEMA_ABR; a lookup on "s" or "schema"
     * alone cannot tell the two constants apart.
     */
    public static final String DB_PROP_SCHEMA                    = "schema";
    public static final String DB_PROP_SCHEMA_ABR                = "s";

	public static final String DB_PROP_TRUNCATE_BEFORE_LOAD 				= "truncate_before_load";
	public static final String DB_PROP_TRUNCATE_BEFORE_LOAD_ABR 			= "tbl";

	public static final String DB_PROP_UNICODE 							= "unicode";
	public static final String DB_PROP_UNICODE_ABR 						= "uni";

	public static final String DB_PROP_URL 								= "url";

	public static final String DB_PROP_USE_BATCH_UPDATE 					= "use_batch_update";
	public static final String DB_PROP_USE_BATCH_UPDATE_ABR 				= "ubu";

	public static final String DB_PROP_USE_PREPARED_STATEMENTS 			= "use_prepared_statements";
	public static final String DB_PROP_USE_PREPARED_STATEMENTS_ABR 		= "ups";

	public static final String DB_PROP_USER 								= "user";

	public static final String DB_PROP_VARCHAR_LENGTH 	                   = "varchar_length";
	public static final String DB_PROP_VARCHAR_LENGTH_ABR 	               = "vl";

	/**
	 * The constant name says wipe but the value is "drop_on_connect"; its abbreviation "doc"
	 * differs by one letter from "dod" for drop_on_disconnect.
	 */
	public static final String DB_PROP_WIPE_ON_CONNECT 	                    = "drop_on_connect";
	public static final String DB_PROP_WIPE_ON_CONNECT_ABR                  = "doc";

	// Additional properties and parameters
	public static final String PROP_ALIAS_BUNDLE                   ="AliasBundle";
	/**
	 * The CamelCase keys in this block pair with the snake_case PARAMETER_ names that follow, for
	 * instance "AliasBundleEncoding" with "alias_bundle_encoding", abbreviated "abe".
	 */
	public static final String PROP_ALIAS_BUNDLE_ENCODING          ="AliasBundleEncoding";
	public static final String PROP_GROUPING_FACTOR                ="GroupingFactor";
	public static final String PROP_KEY_COLUMN                     ="KeyColumn";
	public static final String PROP_LDAP_METADATA                  ="LdapMetadata";
	public static final String PROP_LDAP_PROPS                     ="LdapProps";
	public static final String PROP_PAGESIZE                       ="PageSize";
	public static final String PROP_TABLE_PREFIX                   ="TablePrefix";
	public static final String PARAMETER_ALIAS_BUNDLE                   ="alias_bundle";
	public static final String PARAMETER_ALIAS_BUNDLE_ABR               ="ab";
	public static final String PARAMETER_ALIAS_BUNDLE_ENCODING          ="alias_bundle_encoding";
	public static final String PARAMETER_ALIAS_BUNDLE_ENCODING_ABR     ="abe";
	/**
	 * Connection-parameter form of PROP_CASE_SENS, "CaseSens", from the property definitions.
	 */
	public static final String PARAMETER_CASE_SENS                      ="case_sens";
	public static final String PARAMETER_CASE_SENS_ABR                  ="cs";
	public static final String PARAMETER_GROUPING_FACTOR                ="grouping_factor";
	public static final String PARAMETER_GROUPING_FACTOR_ABR            ="gf";
	public static final String PARAMETER_ID_LENGTH                      ="id_length";
	public static final String PARAMETER_ID_LENGTH_ABR                  ="il";
	public static final String PARAMETER_KEY_COLUMN                     ="key_column";
	public static final String PARAMETER_KEY_COLUMN_ABR                 ="kc";
	public static final String PARAMETER_LDAP_MD                        ="ldap_metadata";
	/**
	 * "lm" is also the value of DB_PROP_LOAD_MODE_ABR, so the same abbreviation stands for
	 * ldap_metadata here and load_mode in the database names.
	 */
	public static final String PARAMETER_LDAP_MD_ABR                    ="lm";
	public static final String PARAMETER_LDAP_PROPS                     ="ldap_props";
	public static final String PARAMETER_LDAP_PROPS_ABR                 ="lp";
	public static final String PARAMETER_LOG_FILE                       ="log_file";
	public static final String PARAMETER_LOG_FILE_ABR                   ="lf";
	public static final String PARAMETER_LOG_LEVEL                      ="log_level";
	public static final String PARAMETER_LOG_LEVEL_ABR                  ="ll";
    public static final String PARAMETER_NUMERIC_IDS                    ="numeric_ids";
    public static final String PARAMETER_NUMERIC_IDS_ABR                ="ni";
	/**
	 * Page size has a long name but no abbreviation constant.
	 */
	public static final String PARAMETER_PAGESIZE                       ="page_size";
	public static final String PARAMETER_TABLE_PREFIX                   ="table_prefix";
	public static final String PARAMETER_TABLE_PREFIX_ABR               ="tp";
	/**
	 * Its value is "tna", the same text as PARAM_TRANSFRM_NONASCII_ABR, not the long form
	 * "transform_nonascii".
	 */
	public static final String PARAMETER_TRANSFORM_NON_ASCII            ="tna";
	/**
	 * Keys for LDAP connection settings; "url", "user" and "password" repeat the values of
	 * DB_PROP_URL, DB_PROP_USER and DB_PROP_PASSWORD.
	 */
	public static final String LDAP_PROP_AUTH                           ="auth";
	public static final String LDAP_PROP_URL                            ="url";
	public static final String LDAP_PROP_USER                           ="user";
	public static final String LDAP_PROP_PASSWORD                       ="password";
	public static final String LDAP_PROR_BASE_DN                        ="basedn";

	/**
	 * Duplicates the values of PARAM_PROP_DROP_ON_DISC and PARAM_PROP_DROP_ON_DISC_ABR exactly.
	 */
	public static final String DB_PROP_DROP_ON_DISC                    ="drop_on_disconnect";
	public static final String DB_PROP_DROP_ON_DISC_ABR                ="dod";
	public static final String DB_PROP_LOAD_MODE                       ="load_mode";
	/**
	 * Shares "lm" with PARAMETER_LDAP_MD_ABR.
	 */
	public static final String DB_PROP_LOAD_MODE_ABR                   ="lm";

	/**
	 * These keys and those below are upper case with underscores, a third naming style beside the
	 * CamelCase and snake_case groups.
	 */
	public static final String PROP_JMS_XML_ROWSEP                     ="JMSXML_ROWSEPARATOR";
	public static final String PROP_JMS_DEST                           ="JMS_DESTINATION";
	public static final String XML_CONTENT_SEPARATOR                   ="5B23245D";
	public static final String PROP_ENCODING                   		   ="ENCODING";

	/**
	 * Upper-case keys; "OPT" is the only one here whose value is shorter than its constant name
	 * suggests.
	 */
	public static final String PROP_OPTIMIZED                   	   ="OPT";
	public static final String PROP_TRUNC_FIXED_STRINGS                ="TRUNC_FIXED_STRINGS";
	public static final String PROP_TRUNC_DEL_STRINGS                  ="TRUNC_DEL_STRINGS";
	public static final String PROP_NO_PAD_DEL_NUMERIC                 ="NO_PAD_DEL_NUMERIC";
	public static final String PROP_ERR_FILE_PATH                      ="ERR_FILE_PATH";
	/**
	 * Key whose expected settings are the MULTIBYTES_ short constants declared just below the
	 * default encoding.
	 */
	public static final String PROP_MULTIBYTES                         ="MULTIBYTES_MODE";
	public static final String PROP_DATA_CONTAINS_LINE_SEPARATOR       ="DATA_CONTAINS_LINE_SEPARATOR";
	public static final String PROP_NO_RTRIM_DEL_STRING                ="NO_RTRIM_DEL_STRING";
	/**
	 * Same value as TRANS_TYPE at the top of the class; these two fields, unlike the others, are
	 * declared without final.
	 */
	public static String PROP_TRANSLATOR_TYPE_LNG                     ="translator_type";
	public static String PROP_TRANSLATOR_TYPE_ABR                     ="tt";
	// Default Encoding
	public static final String    DEFAULT_ENCODING="ISO8859_1";
	/**
	 * The three modes are distinct shorts 0, 1 and 2; OFF is 0, so a short field left at Java's
	 * default value of zero equals MULTIBYTES_OFF. The encoding constant just above names
	 * ISO-8859-1, which maps each byte to exactly one character.
	 */
	public static final short MULTIBYTES_OFF=0;
	public static final short MULTIBYTES_STRING_ONLY=1;
	public static final short MULTIBYTES_MIXED=2;


	/**
	 * The words are capitalized; String.equals is case-sensitive, so "true" does not equal
	 * BOOLEAN_TRUE, while equalsIgnoreCase does.
	 */
	public static final String BOOLEAN_TRUE = "True";
	public static final String BOOLEAN_FALSE = "False";

	/**
	 * Holds the two constants in the order True, False, so index 0 is "True" and index 1 is
	 * "False"; final fixes only the array reference, not its elements.
	 */
	public static final String[] booleanList = {BOOLEAN_TRUE,BOOLEAN_FALSE};

}
