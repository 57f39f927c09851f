/*
 * Builds, once when the class loads, two fixed catalogues of OdiTopologyObjectProperty
 * definitions: one for the XML driver's own settings and one for the settings of an external
 * database, whose entries all carry the "dp_" string. Each entry gets a shared validator instance,
 * short and long help text from the driverPropertiesDesc resource bundle, and a driver-type label
 * read from the same bundle. After both lists are filled, the static block replaces each with a
 * copy ordered by ODIDriverProperties.compareByName. The two accessors then hand out each list in
 * a fresh single-entry map keyed by its label.
 */
package oracle.odi.jdbc.driver.common;

import static oracle.odi.jdbc.driver.common.SpecialDriverPropertiesConstants.booleanList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import oracle.odi.dataservers.config.IOdiTopologyObjectProperties;
import oracle.odi.dataservers.config.OdiTopologyObjectProperty;

public class XmlProperties {
    /**
     * One instance of each validator is created here and shared by every entry below that names
     * it, so no entry builds its own. They are package-private, so other classes in this package
     * can reach the same instances. Static fields initialize in textual order, so these already
     * exist when the static block reads them.
     */
    static final CommonPropertyValidators.PropertyValidator booleanValidator              = new CommonPropertyValidators.BooleanPropertyValidator();
    static final CommonPropertyValidators.PropertyValidator integerValidator              = new CommonPropertyValidators.IntegerPropertyValidator();
    static final CommonPropertyValidators.PropertyValidator noOpValidator                 = new CommonPropertyValidators.NoOpPropertyValidator();
    static final CommonPropertyValidators.PropertyValidator booleanOrAutoValidator        = new CommonPropertyValidators.BooleanOrAutoPropertyValidator();
    static final CommonPropertyValidators.PropertyValidator nsPrefixGenerationValidator   = new CommonPropertyValidators.NSPrefixGenerationValidator();
    static final CommonPropertyValidators.PropertyValidator compatFlagValidator           = new CommonPropertyValidators.CompatFlagValidator();
    static final CommonPropertyValidators.PropertyValidator nxsdTranslatorTypeValidator   = new CommonPropertyValidators.NXSDTranslatorTypeValidator();
    /**
     * Loaded while the class initializes, and every label and description below is read from it
     * through getString. getString throws MissingResourceException for an absent key, so a key
     * missing from the bundle fails class initialization with ExceptionInInitializerError instead
     * of yielding a null text.
     */
    private static ResourceBundle driverPropDesc                                                 = ResourceBundle.getBundle("oracle/odi/jdbc/driver/common/driverPropertiesDesc");
       /**
        * Not final because the static block replaces it with a sorted copy. Callers of the
        * accessors therefore only ever see that sorted copy, never this first ArrayList.
        */
       private static List<OdiTopologyObjectProperty> XML_PROPS_LIST        = new ArrayList<OdiTopologyObjectProperty>();
       /**
        * Filled and replaced the same way as XML_PROPS_LIST, but holds the external-database
        * entries, each tagged with DriverTypeDB.
        */
       private static List<OdiTopologyObjectProperty> EXT_DB_PROP_LIST      = new ArrayList<OdiTopologyObjectProperty>();
       /**
        * Driver-type labels read from the bundle. Each entry passes one of them, and the accessors
        * use them as map keys. They sit below driverPropDesc because a static initializer may use
        * a field by simple name only if that field is declared above it.
        */
       public static final String DriverTypeXML        = driverPropDesc.getString("DriverTypeXML");
       public static final String DriverTypeDB   = driverPropDesc.getString("DriverTypeExternalDB");


      static {
        // Entries in this shorter constructor form pass no choice array and no default string, so
        // the validator is the only constraint they supply. The longer form, starting at
        // back_compat_specific_keywords, adds both.
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("add_schema_bundle", "asb", "add_schema_bundle", noOpValidator, true, driverPropDesc.getString("XmlDriver.addSchemaBundleShort"), driverPropDesc.getString("XmlDriver.addSchemaBundleLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("add_schema_path", "asp", "add_schema_path", noOpValidator, true, driverPropDesc.getString("XmlDriver.addSchemaPathShort"), driverPropDesc.getString("XmlDriver.addSchemaPathLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        // Longer form: booleanList from SpecialDriverPropertiesConstants and a default written as
        // a capitalized word ("False" here, "True" for case_sens) come before the validator.
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("back_compat_specific_keywords", "bcsk", "MakeResWordsHandlingBackCompat", booleanList, "False", false, booleanValidator, false, driverPropDesc.getString("XmlDriver.bcskShort"), driverPropDesc.getString("XmlDriver.bcskLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("blank_attribute_as_column", "baac", "BlankAttributeAsColumn", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.blankAttAsColmShort"), driverPropDesc.getString("XmlDriver.blankAttAsColmLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("case_sens", "cs", "CaseSens", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.csShort"), driverPropDesc.getString("XmlDriver.csLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        // The choice array is inline, and the default "v3" is one of its three members. The array
        // and compatFlagValidator are passed separately, so a mode added to one is not thereby
        // added to the other.
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("compat_mode", "cm", "XsdParseCompatMode", new String[] {"v1", "v2", "v3"}, "v3", false, compatFlagValidator, true, driverPropDesc.getString("XmlDriver.compatModeShort"), driverPropDesc.getString("XmlDriver.compatModeLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        // With no choice array, the numeric default is still passed as the string "255", and
        // integerValidator is the only constraint supplied.
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("default_length_varchar", "dlvc", "DefaultLengthVarChar", null, "255", false, integerValidator, true, driverPropDesc.getString("XmlDriver.dlvcShort"), driverPropDesc.getString("XmlDriver.dlvcLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("default_type_varchar", "dtvc", "DefaultTypeVarChar", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.dtvcShort"), driverPropDesc.getString("XmlDriver.dtvcLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("drop_on_disconnect", "dod", "DropOnDisconnect", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.dropOnDiscShort"), driverPropDesc.getString("XmlDriver.dropOnDiscLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("db_props", "dp", "DBProps", noOpValidator, true, driverPropDesc.getString("XmlDriver.dbPropsShort"), driverPropDesc.getString("XmlDriver.dbPropsLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        // Choices "Yes", "No", "auto" with default "auto" go to booleanOrAutoValidator.
        // create_tables in the external list uses the same validator instance with "Y", "N",
        // "AUTO", so one validator serves two differently spelled choice sets.
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("generate_dtd", "gd", "GenDTD", new String[] {"Yes", "No", "auto"}, "auto", false, booleanOrAutoValidator, true, driverPropDesc.getString("XmlDriver.generateDtdShort"), driverPropDesc.getString("XmlDriver.generateDtdLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("id_length", "il", "IdLength", integerValidator, true, driverPropDesc.getString("XmlDriver.idLengthShort"), driverPropDesc.getString("XmlDriver.idLengthLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("is_nxsd_based", "inxb", "IsNXSDBased", booleanValidator, false, driverPropDesc.getString("XmlDriver.isNxsdBasedShort"), driverPropDesc.getString("XmlDriver.isNxsdBasedLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        // The default "UTF8" is a plain string, and noOpValidator is passed, so no check on the
        // encoding name is supplied here. xml_encoding below uses the same pair.
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("java_encoding", "je", "JavaEncoding", null, "UTF8", false, noOpValidator, true, driverPropDesc.getString("XmlDriver.javaEncodingShort"), driverPropDesc.getString("XmlDriver.javaEncodingLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("load_data_on_connect", "ldoc", "LoadOnConnect", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.loadDataOnConShort"), driverPropDesc.getString("XmlDriver.loadDataOnConLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("log_file", "lf", "LogFile", noOpValidator, false, driverPropDesc.getString("XmlDriver.logFileShort"), driverPropDesc.getString("XmlDriver.logFileLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.FILE));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("log_level", "ll", "LogLevel", integerValidator, false, driverPropDesc.getString("XmlDriver.logLevelShort"), driverPropDesc.getString("XmlDriver.logLevelLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("ignore_unknown_elements", "iue", "IgnoreUnknownElements", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.iueShort"), driverPropDesc.getString("XmlDriver.iueLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("max_column_name_length", "mcnl", "MaxColNameLength", integerValidator, true, driverPropDesc.getString("XmlDriver.maxColNameLenShort"), driverPropDesc.getString("XmlDriver.maxColNameLenLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("max_table_name_length", "mtnl", "MaxTabNameLength", integerValidator, true, driverPropDesc.getString("XmlDriver.maxTabNameLenShort"), driverPropDesc.getString("XmlDriver.maxTabNameLenLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("no_batch_update", "nobu", "NoBatchUpdate", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.nobuShort"), driverPropDesc.getString("XmlDriver.nobuLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("no_closing_tags", "nct", "NoClosingTags", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.noCloseTagsShort"), driverPropDesc.getString("XmlDriver.noCloseTagsLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("no_default_ns", "ndns", "NoDefaultNS", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.noDefaultNSShort"), driverPropDesc.getString("XmlDriver.noDefaultNSLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("ns_prefix_generation", "nspg", "NSPrefixGeneration", new String[] {"auto", "xml", "xsd"}, "auto", false, nsPrefixGenerationValidator, true, driverPropDesc.getString("XmlDriver.ncPrefixGenShort"), driverPropDesc.getString("XmlDriver.ncPrefixGenLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("numeric_ids", "ni", "NumericIDs", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.numericIdsShort"), driverPropDesc.getString("XmlDriver.numericIdsLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        // This entry and file are the only long-form entries in this list that pass a null default
        // with true before the validator. Every other long-form XML entry passes false there.
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("pipline_config_file", "pcf", "PipelineConfigFile", null, null, true, noOpValidator, true, driverPropDesc.getString("XmlDriver.pipelineConfigShort"), driverPropDesc.getString("XmlDriver.pipelineConfigLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.FILE));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("read_only", "ro", "ReadOnly", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.readOnlyShort"), driverPropDesc.getString("XmlDriver.readOnlyLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("root_elt", "re", "RootEltName", noOpValidator, true, driverPropDesc.getString("XmlDriver.rootEltShort"), driverPropDesc.getString("XmlDriver.rootEltLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        // root_key and root_table use a form with two trailing arguments, true and "root_elt".
        // "root_elt" is the name of the entry just above. The link is by string only, so renaming
        // root_elt without changing these two strings leaves them naming an entry that no longer
        // exists.
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("root_key", "rk", "RootKeyName", noOpValidator, false, driverPropDesc.getString("XmlDriver.rootKeyShort"), driverPropDesc.getString("XmlDriver.rootKeyLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING, true, "root_elt"));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("root_table", "rt", "RootTableName", noOpValidator, false, driverPropDesc.getString("XmlDriver.rootTableShort"), driverPropDesc.getString("XmlDriver.rootTableLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING, true, "root_elt"));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("standalone", "st", "Standalone", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.standaloneShort"), driverPropDesc.getString("XmlDriver.standaloneLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("transform_nonascii", "tna", "TransformNonAscii", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.transNonAsciiShort"), driverPropDesc.getString("XmlDriver.transNonAsciiLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        // Its short code comes from SpecialDriverPropertiesConstants.PROP_TRANSLATOR_TYPE_ABR
        // rather than a literal. Its texts are read under the ComFileDriver prefix instead of
        // XmlDriver, and it is the only entry checked by nxsdTranslatorTypeValidator.
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("translator_type", SpecialDriverPropertiesConstants.PROP_TRANSLATOR_TYPE_ABR, "TranslatorType", nxsdTranslatorTypeValidator, false, driverPropDesc.getString("ComFileDriver.translatorTypeShort"), driverPropDesc.getString("ComFileDriver.translatorTypeLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("useimplicitmaxvalue", "uimv", "UseImplicitMaxValue", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.useImplicitMaxValShort"), driverPropDesc.getString("XmlDriver.useImplicitMaxValLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("v1_compatibility", "v1", "V1Comp", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDriver.v1CompatShort"), driverPropDesc.getString("XmlDriver.v1CompatLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        // This schema entry uses code "s", the same name and code as the schema entry in the
        // external list. The two stay in separate lists with different type labels, so they do not
        // meet in one map.
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("schema", "s", "Schema", noOpValidator, true, driverPropDesc.getString("XmlDriver.schemaShort"), driverPropDesc.getString("XmlDriver.schemaLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("xml_encoding", "xe", "XMLEncoding", null, "UTF8", false, noOpValidator, true, driverPropDesc.getString("XmlDriver.xmlEncodeShort"), driverPropDesc.getString("XmlDriver.xmlEncodeLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("file", "f", "XMLFileName", null, null, true, noOpValidator, true, driverPropDesc.getString("XmlDriver.fileShort"), driverPropDesc.getString("XmlDriver.fileLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.FILE));
        XML_PROPS_LIST.add(new OdiTopologyObjectProperty("dtd", "d", "DTDFileName", noOpValidator, true, driverPropDesc.getString("XmlDriver.dtdShort"), driverPropDesc.getString("XmlDriver.dtdLong"), DriverTypeXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.FILE));

        // Every external-database entry passes "dp_" after the third name string. That third
        // string repeats the short code ("bus" here) instead of giving a separate name as the XML
        // list does. Texts come from XmlDbDriver keys, and the label is DriverTypeDB.
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("batch_update_size", "bus", "bus", "dp_", null, "30", false, integerValidator, true, driverPropDesc.getString("XmlDbDriver.batchUpdateSizeShort"), driverPropDesc.getString("XmlDbDriver.batchUpdateSizeLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("catalog", "c", "c", "dp_", null, null, true, noOpValidator, true, driverPropDesc.getString("XmlDbDriver.catalogShort"), driverPropDesc.getString("XmlDbDriver.catalogLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("reserve_chars_for_column", "rcfc", "rcfc", "dp_", null, "3", false, integerValidator, true, driverPropDesc.getString("XmlDbDriver.resCharsForColShort"), driverPropDesc.getString("XmlDbDriver.resCharsForColLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("reserve_chars_for_table", "rcft", "rcft", "dp_", null, "3", false, integerValidator, true, driverPropDesc.getString("XmlDbDriver.resCharsForTabShort"), driverPropDesc.getString("XmlDbDriver.resCharsForTabShort"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("commit_periodically", "cp", "cp", "dp_", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDbDriver.cpShort"), driverPropDesc.getString("XmlDbDriver.cpLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("create_indexes", "ci", "ci", "dp_", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDbDriver.ciShort"), driverPropDesc.getString("XmlDbDriver.ciLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("create_tables", "ct", "ct", "dp_", new String [] {"Y", "N", "AUTO"}, "AUTO", false, booleanOrAutoValidator, true, driverPropDesc.getString("XmlDbDriver.ctShort"), driverPropDesc.getString("XmlDbDriver.ctLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("driver", "driver", "driver", "dp_", null, null, true, noOpValidator, true, driverPropDesc.getString("XmlDbDriver.driverShort"), driverPropDesc.getString("XmlDbDriver.driverShort"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("drop_tables_on_drop_schema", "dtods", "dtods", "dp_", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDbDriver.dtodsShort"), driverPropDesc.getString("XmlDbDriver.dtodsLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("ids_in_db", "iidb", "iidb", "dp_", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDbDriver.iidbShort"), driverPropDesc.getString("XmlDbDriver.iidbLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("multi_user_safe", "mus", "mus", "dp_", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDbDriver.musShort"), driverPropDesc.getString("XmlDbDriver.musLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("num_inserts_before_commit", "nibc", "nibc", "dp_", null, "1000", false, integerValidator, true, driverPropDesc.getString("XmlDbDriver.nibcShort"), driverPropDesc.getString("XmlDbDriver.nibcLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("numeric_length", "nl", "nl", "dp_", null, "10", false, integerValidator, true, driverPropDesc.getString("XmlDbDriver.nlShort"), driverPropDesc.getString("XmlDbDriver.nlLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        // numeric_scale is the only numeric entry here with a null default. It still passes false
        // before the validator, whereas catalog, driver, password, schema, url and user pair their
        // null defaults with true.
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("numeric_scale", "ns", "ns", "dp_", null, null, false, integerValidator, true, driverPropDesc.getString("XmlDbDriver.nsShort"), driverPropDesc.getString("XmlDbDriver.nsLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("password", "password", "password", "dp_", null, null, true, noOpValidator, true, driverPropDesc.getString("XmlDbDriver.passwordShort"), driverPropDesc.getString("XmlDbDriver.passwordLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("schema", "s", "s", "dp_", null, null, true, noOpValidator, true, driverPropDesc.getString("XmlDbDriver.schemaShort"), driverPropDesc.getString("XmlDbDriver.schemaLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("truncate_before_load", "tbl", "tbl", "dp_", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDbDriver.tblShort"), driverPropDesc.getString("XmlDbDriver.tblLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("unicode", "uni", "uni", "dp_", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDbDriver.uniShort"), driverPropDesc.getString("XmlDbDriver.uniLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("url", "url", "url", "dp_", null, null, true, noOpValidator, true, driverPropDesc.getString("XmlDbDriver.urlShort"), driverPropDesc.getString("XmlDbDriver.urlShort"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("use_batch_update", "ubu", "ubu", "dp_", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDbDriver.ubuShort"), driverPropDesc.getString("XmlDbDriver.ubuLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("use_prepared_statements", "ups", "ups", "dp_", booleanList, "True", false, booleanValidator, true, driverPropDesc.getString("XmlDbDriver.upsShort"), driverPropDesc.getString("XmlDbDriver.upsLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("user", "user", "user", "dp_", null, null, true, noOpValidator, true, driverPropDesc.getString("XmlDbDriver.userShort"), driverPropDesc.getString("XmlDbDriver.userLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("varchar_length", "vl", "vl", "dp_", null, "255", false, integerValidator, true, driverPropDesc.getString("XmlDbDriver.vlShort"), driverPropDesc.getString("XmlDbDriver.vlLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        // Appended last and out of alphabetical position by name. The sort that follows decides
        // where it is published, so insertion order in this block carries no meaning for callers.
        EXT_DB_PROP_LIST.add(new OdiTopologyObjectProperty("drop_on_connect", "doc", "doc", "dp_", booleanList, "False", false, booleanValidator, true, driverPropDesc.getString("XmlDbDriver.docShort"), driverPropDesc.getString("XmlDbDriver.docLong"), DriverTypeDB, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));

        // Sorting runs only after both lists are complete, and entries appear in whatever order
        // ODIDriverProperties.compareByName gives. Stream.sorted is stable, so entries that
        // compare equal keep their insertion order. The Collectors.toList result replaces the
        // ArrayList, and that collector promises nothing about the list's type or mutability.
        XML_PROPS_LIST = XML_PROPS_LIST.stream().sorted(ODIDriverProperties.compareByName).collect(Collectors.toList());
        EXT_DB_PROP_LIST = EXT_DB_PROP_LIST.stream().sorted(ODIDriverProperties.compareByName).collect(Collectors.toList());
    }


     /**
      * Builds a new HashMap on each call with one entry: DriverTypeXML mapped to the shared sorted
      * list itself, not a copy, so any change made through that list is seen by every later
      * caller. Example: map.get(DriverTypeXML) yields the XML entries, while map.get(DriverTypeDB)
      * yields null unless the two bundle labels are equal strings.
      */
     public static Map<String, List<OdiTopologyObjectProperty>> getAllXMLProperties() {
       Map<String, List<OdiTopologyObjectProperty>> map = new HashMap<>();
       map.put(DriverTypeXML,XML_PROPS_LIST);
       return map;
     }
    /**
     * Same shape as getAllXMLProperties, but keyed by DriverTypeDB and holding the shared
     * external-database list. The two maps are separate, so a caller that needs both must merge
     * them, for example with putAll. If the two labels were equal strings, the second put would
     * replace the first.
     */
    public static Map<String, List<OdiTopologyObjectProperty>> getAllDBProperties() {
      Map<String, List<OdiTopologyObjectProperty>> map = new HashMap<>();
      map.put(DriverTypeDB,EXT_DB_PROP_LIST);
      return map;
    }
}
