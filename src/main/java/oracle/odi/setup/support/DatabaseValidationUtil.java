/*
 * Checks a target database against the prerequisites listed in the ComponentInfo.xml descriptor
 * before a repository is created there. validateDatabase finds the descriptor relative to the
 * oracle.odi.home property and walks its DBPrerequisite elements. For each one whose ValidIf
 * DBTYPE matches the technology, it builds a query and an expected value. isSupported opens a
 * fresh JDBC connection per query and compares the first returned column, either by equality or by
 * padded version order. A failing check becomes a DatabaseValidationException whose message key is
 * found by matching the descriptor's error text against the English message bundle.
 */
package oracle.odi.setup.support;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.MessageHandle;
import oracle.odi.setup.DatabaseValidationException;
import oracle.odi.setup.TechnologyName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DatabaseValidationUtil {

	private static final String ORACLE_COMMON = "oracle_common";
    private static final String COMPONENT_INFO_FILE = "ComponentInfo.xml";
    private static final String TECHNAME_ORACLE = "ORACLE";
    private static final String RCU = "rcu";
    private static final String CONFIG = "config";
    private static final char SEPARATOR = File.separatorChar;
	
	private static final String DB_PREREQ = "DBPrerequisite";
	private static final String VALID_IF = "ValidIf";
	private static final String DBTYPE = "DBTYPE";
	private static final String PREREQ_TYPE = "PREREQ_TYPE";
	
	private static final String COMPARE_OPERATOR = "COMPARE_OPERATOR";
	
	private static final String CUSTOM_SQL = "CustomSQL";
	private static final String PREREQ_IDENTIFIER = "PrereqIdentifier";
	private static final String PREREQ_VALUE = "PrereqValue";
	private static final String PREREQ_ERROR = "PrereqErrorMsg";

	private static final String DB_VERSION = "DBVersion";
	private static final String INIT_PARAMETER = "InitParameter";
	private static final String CUSTOM_QRY_FILTER = "CustomQueryFilter";
	
	private static final String FILTER_REQ_VALUE = "VALUE";
	
	
	/**
     *  SQL for getting the version of the Oracle database
    */
	private static final String ORACLE_VERSION_SQL = "SELECT version FROM PRODUCT_COMPONENT_VERSION where PRODUCT like 'Oracle%'"; 
	
	/**
	 * Key for default value
	 */
	private static final String DEFAULT_ERROR_KEY = "repositoryValidation.errorDefault";
	
	
	/**
	 * Returns normally when every applicable check passes or is skipped, and throws on the first
	 * failing one. XML, IO and driver class lookup errors are reported as ERR_PARSING_XML.
	 */
	public static void validateDatabase(String dbaUser, String dbaPass, String masterUrl, String technologyName,
			String driver,String pRegistry) throws DatabaseValidationException {

		try {
			if (TechnologyName.HYPERSONIC_SQL.getDbName().equals(technologyName)) {
				// Skip validation for Hypersonic SQL
				return;
			}
			String ComponentInfoFile = getComponentInfoFile();
			File fXmlFile = new File(ComponentInfoFile);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			// optional, but recommended
			doc.getDocumentElement().normalize();

			// getElementsByTagName returns all descendants in document order, so DBPrerequisite
			// elements at any depth are checked.
			NodeList newList = doc.getElementsByTagName(DB_PREREQ);


			for (int i = 0; i < newList.getLength(); i++) {
				Node node = newList.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element nElement = (Element) node;
					NodeList validIfNodeList = getnodeListWithTagName(nElement, VALID_IF);
					for (int j = 0; j < validIfNodeList.getLength(); j++) {
						// A case-sensitive suffix test: a DBTYPE equal to or ending with the
						// technology name selects this prerequisite, and each matching ValidIf
						// evaluates it.
						if (((Element) validIfNodeList.item(j)).getAttribute(DBTYPE).endsWith(technologyName)) {

							String preReqType = nElement.getAttribute(PREREQ_TYPE);
							String compareOperator = nElement.getAttribute(COMPARE_OPERATOR);

							String sql = null;
							String reqValue = null;
							String errorMessage = null;

							if (preReqType.equals(CUSTOM_SQL)) {

								NodeList qryFilterNodelist = getnodeListWithTagName(nElement, CUSTOM_QRY_FILTER);

								// if custom query filter is present, evaluate
								// result of it before proceeding further
								if (qryFilterNodelist != null && qryFilterNodelist.getLength() > 0) {

									Node customQryFilterNode = qryFilterNodelist.item(0);
									// Only the first CustomQueryFilter counts. Its text is the
									// query, and its VALUE and COMPARE_OPERATOR attributes feed
									// the same comparison as the main check.
									String customQryFilter = customQryFilterNode.getTextContent().toString();
									String qryFilterReqValue = (((Element) customQryFilterNode).getAttribute(FILTER_REQ_VALUE));
									String customQryOperator = (((Element) customQryFilterNode).getAttribute(COMPARE_OPERATOR));
									if (!isSupported(dbaUser, dbaPass, masterUrl, driver, customQryFilter, qryFilterReqValue,
											customQryOperator)) {
										// break leaves the ValidIf loop, so when the filter is not
										// met this prerequisite is skipped and the scan moves to
										// the next DBPrerequisite.
										break;
									}
								}

								// A CustomSQL prerequisite needs PrereqIdentifier and PrereqValue
								// elements, since item(0) is dereferenced without a check.
								sql = getnodeListWithTagName(nElement, PREREQ_IDENTIFIER).item(0).getTextContent()
										.toString();
								// This test is case-insensitive, unlike the DBTYPE suffix test.
								// The placeholder is substituted only for MySQL with a non-empty
								// registry name.
								if(technologyName.equalsIgnoreCase("MYSQL") && pRegistry != null  && !pRegistry.isEmpty())
								{
									sql = replaceDbName(sql, pRegistry);
								}

								reqValue = getnodeListWithTagName(nElement, PREREQ_VALUE).item(0).getTextContent()
										.toString();

							} else if (preReqType.equals(INIT_PARAMETER)) {
								// Init parameter prerequisites are not validated
								break;
							} else if (preReqType.equals(DB_VERSION)) {
								// Version prerequisites are evaluated only for ORACLE. For any
								// other technology sql stays null and the check below skips it.
								if (technologyName.equals(TECHNAME_ORACLE)) {
									sql = ORACLE_VERSION_SQL;
									reqValue = getnodeListWithTagName(nElement, PREREQ_VALUE).item(0).getTextContent()
											.toString();
								}
								if (sql == null || reqValue == null) {
									break;
								}
							} else {
								break;
							}

							// When there is no PrereqErrorMsg element, errorMessage stays null and
							// getMessageHandle falls back to the default key.
							if (!isSupported(dbaUser, dbaPass, masterUrl, driver, sql, reqValue, compareOperator)) {
								if (getnodeListWithTagName(nElement, PREREQ_ERROR).item(0) != null) {
									errorMessage = normalizeMessageString(
											getnodeListWithTagName(nElement, PREREQ_ERROR).item(0).getTextContent()
													.toString());
								}
								throw new DatabaseValidationException(getMessageHandle(errorMessage));
							}
						}
					}
				}
			}

		} catch (ParserConfigurationException e) {
			throw new DatabaseValidationException(e, Messages.ERR_PARSING_XML, e.getCause());

		} catch (SAXException e) {
			throw new DatabaseValidationException(e, Messages.ERR_PARSING_XML, e.getCause());

		} catch (IOException e) {
			throw new DatabaseValidationException(e, Messages.ERR_PARSING_XML, e.getCause());
		} catch (SQLException e) {
			// The SQLException is not attached; the caller receives only the fixed message key.
			throw new DatabaseValidationException(Messages.ERR_EXECUTING_SQLQUERY);
		} catch (ClassNotFoundException e) {
			throw new DatabaseValidationException(e, Messages.ERR_PARSING_XML, e.getCause());
		}
	}


	//In the sQuery placeholder for database name is %DATABASE_NAME%.
	//We need to replace this placeholder with the name of the registry database.
	private static String replaceDbName(String sql,String registryDBname) 
	{
		if(sql.contains("%DATABASE_NAME%"))
		{
			// String.replace swaps every occurrence literally. For example, with registry reg,
			// TABLE_SCHEMA='%DATABASE_NAME%' becomes TABLE_SCHEMA='reg'.
			sql=sql.replace("%DATABASE_NAME%",registryDBname);
		}
		return sql;
	}
	
	
	
	/**
	 * Lets error text wrapped over indented XML lines compare equal to one-line bundle strings.
	 * For example, "Foo\n\t\tbar  baz " becomes "Foo\n bar  baz ", then "Foo bar  baz ", then "Foo
	 * bar baz". A newline is dropped without a space, so "a\nb" becomes "ab".
	 */
	private static String normalizeMessageString(String message) {
		if (message != null) {
			message = message.replaceAll("(\\t)+", " ");
			message = message.replaceAll("(\\n)", "");
			message = message.replaceAll("( )+", " ");
			return message.trim();
		}
		return message;
	}

	private static NodeList getnodeListWithTagName(Element element, String tagName) {

		return element.getElementsByTagName(tagName);

	}

	private static String getComponentInfoFile() {
		String oracleHome = getOracleHome();
		// With oracle.odi.home=/u01/odi this yields
		// /u01/odi/../oracle_common/rcu/config/ComponentInfo.xml. If the property is unset, the
		// path starts with the text null.
		String odiHome = oracleHome + SEPARATOR + ".."+SEPARATOR;
		return odiHome+ORACLE_COMMON+SEPARATOR+RCU+SEPARATOR+CONFIG+SEPARATOR+COMPONENT_INFO_FILE;
	}

	private static String getOracleHome() {
		return System.getProperty("oracle.odi.home");
	}

	private static boolean isSupported(String dbaUser, String dbaPass, String masterUrl, String driver, String sql,
			String reqValue, String compareOperator) throws SQLException, ClassNotFoundException {
		
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		
		try{
		Class.forName(driver);
		// A new connection is opened and closed for each query, so a prerequisite with a filter
		// connects twice.
		con = DriverManager.getConnection(masterUrl, dbaUser, dbaPass);
		st = con.createStatement();
		rs = st.executeQuery(sql);
		ResultSetMetaData md = rs.getMetaData();
		// Only the first column of the first row decides, because both branches return at once.
		// With any other operator, or with no rows, the loops run out and the method reports true.
		while (rs.next()) {
			for (int i = 1; i <= md.getColumnCount(); i++) {
				if ("EQ".equals(compareOperator)) {
					if (reqValue.equals(rs.getString(i))) {
						return true;
					} else {
						return false;
					}
				} else if ("GE".equals(compareOperator)) {
					if (greaterThanOrEqaul(rs.getString(i), reqValue)) {
						return true;
					} else {
						return false;
					}
				}
			}
		}

	} finally {
			// This also runs after the early returns, closing result set, statement and connection
			// in reverse order of creation.
			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}
			if (con != null) {
				con.close();
			}
		}
		return true;
	}

	/**
	 * Scans the keys of the English bundle and returns the first whose normalised text equals the
	 * error, in the bundle's enumeration order. If no key matches, DEFAULT_ERROR_KEY is returned.
	 */
	private static String getErrorKey(String error, String baseName) {
		String errorKey = DEFAULT_ERROR_KEY;
		Locale locale = new Locale("en");
		ResourceBundle rb = ResourceBundle.getBundle(baseName, locale);
		Enumeration<String> keys = rb.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			if (error.equals(normalizeMessageString(rb.getString(key)))) {
				return key;
			}
		}
		return errorKey;
	}
	
	private static MessageHandle getMessageHandle(String errorMessage )
	{
		final String BUNDLE_BASE_NAME = "oracle.odi.core.resources.messages";
		String key = DEFAULT_ERROR_KEY;
		if (errorMessage != null) {
			key = getErrorKey(errorMessage,BUNDLE_BASE_NAME);
		}
		
		// The local subclass pairs the chosen key with the core messages bundle base name.
		class ErrorMessageHandle extends MessageHandle {
			protected ErrorMessageHandle(String pErrorKey)
			{
				super(pErrorKey);
			}
			
			@Override
			protected String getBundleBaseName() {
				return BUNDLE_BASE_NAME;
			}
			
			
		}
		
		return new ErrorMessageHandle(key);
		
	}
	//Checking if version v1 is greater than or equal to version v2
	
	public static boolean greaterThanOrEqaul(String v1, String v2) {
		
		String s1 = normalisedVersion(v1);
		String s2 = normalisedVersion(v2);
  
		int cmp = s1.compareTo(s2);
		if(cmp >= 0)
		{
			return true;
		}
		else
		{
			return false;
		}
				
			}
		

	private static String normalisedVersion(String version) {
    return normalisedVersion(version, ".", 5);
}
	
	private static String normalisedVersion(String version, String sep, int maxWidth) {
		// LITERAL makes the separator a plain dot rather than a regex wildcard. %5s pads each part
		// on the left but never cuts it, so the order holds only for parts of up to five
		// characters.
		String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
		StringBuilder sb = new StringBuilder();
		for (String s : split) {
		sb.append(String.format("%" + maxWidth + 's', s));
		}
		return sb.toString();
	}

	
}
