package oracle.odi.core.config;

/**
 * Contains core constants
 * 
 */
public class OdiCoreConstants 
{
    /** Name of system property (-D option when launching the JVM) that specifies the ODI Home location */
    public static final String ORACLE_ODI_HOME_PROP = "oracle.odi.home";

    /** Property in which the user.home is exposed to world. */
    public static final String ORACLE_USER_HOME_PROP = "user.home";

    /** Property in which the temporary directory is exposed to world. */
    public static final String ORACLE_USER_TMP_PROP = "java.io.tmpdir";

    /** Name of environment variable that contains the ODI Home location */
    public static final String ORACLE_ODI_HOME_ENV = "ORACLE_ODI_HOME";

    /** Property in which the Fusion Domain Home location is exposed to world. */
    public static final String DOMAIN_HOME = "domain.home";

    /** Name of ODI product */
    public static final String PRODUCT_NAME = "OracleDI";

    // --------------------
    // JMS related constants
    // --------------------
    public static final String JMS_XMLDB_PRODUCTNAME = PRODUCT_NAME + " for JMSXML";
    public static final String JMS_XMLDB_DRIVERNAME = PRODUCT_NAME + " for JMSXML Driver";
    public static final String LDAPCTX_FACTORY_CLASS = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * Characters that separate tokens in command text: space, operators, punctuation, quote, angle
     * brackets, parentheses and line and tab whitespace.
     */
    public static final String DEFAULT_SEPARATORS = " +-/*=,[]'<>();\n\t\r";
    
    /**
     * Command kind codes; each value must stay distinct.
     */
    public static final int CMDE_OTHER = 0;
    public static final int CMDE_SELECT_JMS = 1;
    public static final int CMDE_INSERT_JMS = 2;
    public static final int CMDE_COMMIT = 3;
    public static final int CMDE_ROLLBACK = 4;

    public static final String TOK_LOAD = "LOAD";
    public static final String TOK_SYNCHRONIZE = "SYNCHRONIZE";
    public static final String TOK_JMS = "JMS";
    public static final String TOK_COMMIT = "COMMIT";
    public static final String TOK_ROLLBACK = "ROLLBACK";

    public static final String FILE_STATUS_SUCCESS = "Success";
    public static final String RECORD_STATUS_INSERTED = "Record_Inserted";
    public static final String RECORD_STATUS_DELETED = "Record_Deleted";
    public static final String RECORD_STATUS_ERROR = "Record_Error";
    
}
