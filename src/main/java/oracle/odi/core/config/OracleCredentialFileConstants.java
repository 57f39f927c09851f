/*
 * Collects, as public static final fields, the file names, suffixes, folder names, property keys
 * and text fragments used when reading credential wallet files and building JDBC connection
 * details; the class holds no state and no behavior.
 */
package oracle.odi.core.config;

public class OracleCredentialFileConstants {
	public static final int BUFFER_SIZE = 4096;

	public static final String CREDENTIAL_FILE_CWALLET = "cwallet.sso"; //NOI18N

	public static final String CREDENTIAL_FILE = "CredentialFile"; //NOI18N

	public static final String TNSNAMES = "tnsnames.ora"; //NOI18N

	public static final String TEMP_FOLDER = "oracle_cloud_config"; //NOI18N
	
	public static final String TEMP_PASSWORD = "SQLcl for Oracle Exadata Express"; //NOI18N

	public static final String TRUSTSTORE_JKS = "sqlclTrustStore.jks"; //NOI18N
	
	public static final String KEYSTORE_JKS = "sqlclKeyStore.jks"; //NOI18N

	/**
	 * This fragment leaves three brackets open, the same three that CLOSING_BRACKET closes, so a
	 * directory written between them gives a balanced entry, e.g. /w yields
	 * (SOURCE=(METHOD=file)(METHOD_DATA=(DIRECTORY=/w))).
	 */
	public static final String WALLET_LOCATION_PREFIX = "(SOURCE=(METHOD=file)(METHOD_DATA=(DIRECTORY="; //NOI18N

	public static final String CLOSING_BRACKET = ")))"; //NOI18N
	
	public static final String ZIP = ".zip"; //NOI18N
	
	public static final String WALLET_FILE = "ewallet.p12"; // NOI18N

	public static final String ORACLE_CREDENTIAL_INDICATOR_PROP_KEY = "CredentialFileInd";

	public static final String ORACLE_CREDENTIAL_URL_PROP_KEY = "CredentialFileUrl";

	public static final String ORACLE_CREDENTIAL_PWD_PROP_KEY = "CredentialFilePwd";
	
    public static final String P12 = ".p12"; //NOI18N
    
    public static final String FOLDER_APPDATA = "APPDATA"; //NOI18N
    
    public static final String FOLDER_WIN_ODI = "odi"; //NOI18N
    
    /**
     * Differs from FOLDER_WIN_ODI only by the leading dot.
     */
    public static final String FOLDER_LIN_ODI = ".odi"; //NOI18N
    
    public static final String FOLDER_ORACLEDI = "oracledi"; //NOI18N
    
    public static final String FOLDER_USERLIB = "userlib"; //NOI18N
    
    public static final String JDBC_URL_PREFIX = "jdbc:oracle:thin:@"; //NOI18N

}
