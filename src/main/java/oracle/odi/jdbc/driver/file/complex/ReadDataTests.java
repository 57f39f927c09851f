/*
 * Runs the complex-file JDBC driver against each schema and data file pair found in the test data
 * directory. setUp loads the driver class by name and pairs every .xsd file with a .text file of
 * the same base name. Each test then parses every schema to find its root element, fills a URL
 * template and connects. testReadData passes the data file in the URL and queries the resulting
 * table, while testReadDataCommands connects with the schema alone and loads data through the
 * driver's own SQL commands.
 */
package oracle.odi.jdbc.driver.file.complex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import junit.framework.TestCase;

import oracle.odi.jdbc.driver.TestsHelper;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XMLSchemaNode;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

public class ReadDataTests extends TestCase {

    private static Log log = LogFactory.getLog( ReadDataTests.class );

    /**
     * Created fresh in every setUp by reflection; both tests assert it is non-null before use.
     */
    private Driver jdbcDriver;

    /*
     * Connects with each schema and data file pair in the driver URL and
     * checks that the data was loaded into the in-memory database.
     */
    public void testReadData() {
        assertTrue( "Complex File JDBC driver not instantiated", jdbcDriver != null );
        // An empty map means setUp found no .xsd file with a matching .text file, so there is
        // nothing to test.
        assertFalse( "No data files found at " + DATA_LOCATION_URI, TEST_FILES.isEmpty() );
        Set<String> xmlSchemas = TEST_FILES.keySet();
        XSDBuilder schemaBuilder = null;
        try {
            schemaBuilder = new XSDBuilder();
        } catch (XSDException xsde) {
            fail( "Could not create XSDBuilder" );
        }
        XMLSchema xmlSchema = null;
        Iterator<String> itor = xmlSchemas.iterator();
        while ( itor.hasNext() ) {
            String schemaFileName = itor.next();
            String dataFileName = TEST_FILES.get( schemaFileName );
            // Read and parse errors are swallowed here, so a bad schema does not fail the test by
            // itself.
            try {
                xmlSchema = schemaBuilder.build( new InputSource(
                        new FileInputStream(
                                DATA_LOCATION_URI.getPath() + schemaFileName ) ) );
            } catch (XSDException e) {
                // ignore exception
            } catch (FileNotFoundException e) {
                // ignore exception
            }
            if ( xmlSchema != null ) {
                // Looks up the schema node for the schema's own target namespace and takes the
                // first element declared in it as the root element name, which both the URL and
                // the table name use.
                XMLSchemaNode node = xmlSchema.getSchemaByTargetNS( xmlSchema
                        .getSchemaTargetNS() );
                String rootElementName = node.getElementSet()[0].getName();
                // Fills the template by plain text substitution, e.g. schema "a.xsd", data
                // "a.text" and root "order" give f=<dir>a.text, d=<dir>a.xsd and re=order.
                String url = URL_PATTERN
                        .replace( XSD_FILE_PATTERN,
                                DATA_LOCATION_URI.getPath() + schemaFileName ).replace(
                                DATA_FILE_PATTERN,
                                DATA_LOCATION_URI.getPath() + dataFileName ).replace(
                                ROOT_ELEM_PATTERN, rootElementName );
                Connection c = null;
                try {
                    System.out.println( "Processing " + dataFileName );
                    // Connecting is what loads the file, so the difference is the load time;
                    // dividing the milliseconds by 1000 in integer arithmetic truncates, e.g. 2750
                    // ms prints as 2s.
                    long time = System.currentTimeMillis();
                    c = jdbcDriver.connect( url, new Properties() );
                    long time2 = System.currentTimeMillis();
                    log.debug( "Time taken for " + dataFileName + " = " + ( time2 - time ) / 1000 + "s" );
                    System.out.println( ( ( time2 - time ) / 1000 ) + "s" );
                    System.out.println( "" );
                    // check DB to ensure data was loaded
                    PreparedStatement p = c.prepareStatement( "SELECT * FROM COMPLEX_FILES." + rootElementName.toUpperCase() );
                    // The data is expected in table COMPLEX_FILES.<ROOT>, the schema named in the
                    // URL plus the upper-cased root element; execute returns true only when the
                    // first result is a result set, so false here fails the test.
                    if ( !p.execute() ) {
                        fail( "Data from file not inserted into in-memory database" );
                    }
                    c.close();
                } catch (SQLException e) {
                    // Any SQLException from connecting, preparing or querying ends up here and
                    // fails the test with the URL that was used.
                    fail( "Failed to connect to " + url );
                    if ( c != null ) {
                        try {
                            c.close();
                        } catch (SQLException e1) {
                            // nothing to do here, just ignore.
                        }
                    }
                }
            }
        }
    }

    /*
     * Connects with each schema only, then loads the data file and creates
     * the schema using the driver's LOAD FILE and CREATE SCHEMA commands.
     */
    public void testReadDataCommands() {
        assertTrue( "Complex File JDBC driver not instantiated", jdbcDriver != null );
        assertFalse( "No data files found at " + DATA_LOCATION_URI, TEST_FILES.isEmpty() );
        Set<String> xmlSchemas = TEST_FILES.keySet();
        XSDBuilder schemaBuilder = null;
        try {
            schemaBuilder = new XSDBuilder();
        } catch (XSDException xsde) {
            fail( "Could not create XSDBuilder" );
        }
        XMLSchema xmlSchema = null;
        Iterator<String> itor = xmlSchemas.iterator();
        while ( itor.hasNext() ) {
            String schemaFileName = itor.next();
            String dataFileName = TEST_FILES.get( schemaFileName );
            try {
                xmlSchema = schemaBuilder.build( new InputSource(
                        new FileInputStream(
                                DATA_LOCATION_URI.getPath() + schemaFileName ) ) );
            } catch (XSDException e) {
                // ignore exception
            } catch (FileNotFoundException e) {
                // ignore exception
            }
            if ( xmlSchema != null ) {
                XMLSchemaNode node = xmlSchema.getSchemaByTargetNS( xmlSchema
                        .getSchemaTargetNS() );
                String rootElementName = node.getElementSet()[0].getName();
                // Uses the template without an f= parameter, so the connection gets the schema and
                // root element but no data file; ldoc=false and ro=true are appended afterwards.
                String url = URL_PATTERN_TO_LOAD
                        .replace( XSD_FILE_PATTERN,
                                DATA_LOCATION_URI.getPath() + schemaFileName ).replace(
                                ROOT_ELEM_PATTERN, rootElementName );
                url = url + "&ldoc=false&ro=true";
                Connection c = null;
                try {
                    System.out.println( "Processing " + dataFileName );
                    long time = System.currentTimeMillis();
                    c = jdbcDriver.connect( url, new Properties() );
                    long time2 = System.currentTimeMillis();
                    log.debug( "Time taken for " + dataFileName + " = " + ( time2 - time ) / 1000 + "s" );
                    System.out.println( ( ( time2 - time ) / 1000 ) + "s" );
                    System.out.println( "" );
                    Statement s = c.createStatement();
                    // execute LOAD command
                    try {
                        // LOAD FILE reads the data file, validated by the schema, into the
                        // COMPLEX_FILES schema with REPLACE; the schema is dropped right after so
                        // the CREATE SCHEMA step below starts with that name free.
                        s.execute( "LOAD FILE \"" + DATA_LOCATION_URI.getPath() + dataFileName +
                                "\" WITH DTD \"" + DATA_LOCATION_URI.getPath() + schemaFileName + "\" ON SCHEMA \"" +
                                COMPLEX_FILES_SCHEMA + "\" REPLACE" );
                        s.execute( "DROP SCHEMA \"" + COMPLEX_FILES_SCHEMA + "\"");
                    } catch (SQLException sqle) {
                        // Rewraps the error with a message naming the LOAD step; the outer catch
                        // turns it into a test failure.
                        throw new SQLException( "Exception loading file to schema using XML commands", sqle );
                    }
                    // execute CREATE command
                    try {
                        // CREATE SCHEMA builds the COMPLEX_FILES schema from the .xsd and the root
                        // element alone, with no data file; dropping it afterwards leaves nothing
                        // behind before the connection closes.
                        s.execute( "CREATE SCHEMA \"" + COMPLEX_FILES_SCHEMA + "\" WITH DTD \"" +
                                DATA_LOCATION_URI.getPath() + schemaFileName + "\" ROOTELT \"" + rootElementName +
                                "\"" );
                        s.execute( "DROP SCHEMA \"" + COMPLEX_FILES_SCHEMA + "\"");
                    } catch (SQLException sqle) {
                        throw new SQLException( "Exception creating schema using XML commands", sqle );
                    }
                    c.close();
                } catch (SQLException e) {
                    fail( "Failed to connect to " + url );
                    if ( c != null ) {
                        try {
                            c.close();
                        } catch (SQLException e1) {
                            // nothing to do here, just ignore.
                        }
                    }
                }
            }
        }

    }


    /**
     * Runs before each test: fails unless the driver class named in TestsHelper can be loaded and
     * instantiated through its no-argument constructor, then fills TEST_FILES from the data
     * directory listing.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
        // determine if driver instantiated correctly.
        Class<?> driverClass = null;
        try {
            driverClass = Class.forName( TestsHelper.COMPLEX_FILE_JDBC_DRIVER_CLASS );
        } catch (ClassNotFoundException cnfe) {
            fail( "Expected to find driver class in classpath" );
        }
        assertNotNull( "Failed in getting class instance " + driverClass.getName(), driverClass );
        try {
            jdbcDriver = (Driver) driverClass.newInstance();
        } catch (IllegalAccessException iae) {
            fail( "Current classloader unable to use driver class : " +
                    driverClass.getName() );
        } catch (InstantiationException ie) {
            fail( driverClass.getName() + " class not in correct form to be instantiated." );
        }
        assertNotNull( "Failed in instantiating driver " + driverClass.getName(), jdbcDriver );

        // find all the test data files
        assertNotNull( "Data location is null", DATA_LOCATION_URI);
        // DATA_LOCATION_URI must be an absolute file URI for this constructor; the directory must
        // then exist and list at least one entry.
        File dataRoot = new File( DATA_LOCATION_URI );
        assertTrue( "Specified data location does not exist " + DATA_LOCATION_URI,
                dataRoot.exists() );
        assertTrue( "Data location is empty or not a directory " + DATA_LOCATION_URI,
                dataRoot.isDirectory() && dataRoot.list() != null &&
                        dataRoot.list().length > 0 );
        // get list of data files to process.
        List<String> files = Arrays.asList( dataRoot.list() );
        Iterator<String> itor = files.iterator();
        while ( itor.hasNext() ) {
            String fileName = itor.next();
            if ( fileName.endsWith( TestsHelper.XML_SCHEMA_FILE_EXT ) ) {
                // Builds the partner name from the text before the first ".xsd", so "orders.xsd"
                // becomes "orders.text"; a schema whose .text file is not in the same listing is
                // skipped.
                String dataFileName = fileName.substring( 0,
                        fileName.indexOf( TestsHelper.XML_SCHEMA_FILE_EXT ) ) +
                        TestsHelper.C_DATA_FILE_EXT;
                // only add the schema if its corresponding data file exists.
                if ( files.contains( dataFileName ) ) {
                    TEST_FILES.put( fileName, dataFileName );
                }
            }
        }
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        TEST_FILES.clear();
    }


    /**
     * Maps each schema file name to its data file name, both relative to DATA_LOCATION_URI; filled
     * in setUp, iterated by both tests and emptied in tearDown.
     */
    private Map<String,String> TEST_FILES = new HashMap<String,String>();
    /**
     * Resolved once per class load as the directory named odi.jdbc.driver.xml above the code
     * location, plus /data/complex/; a malformed URI leaves it null, which setUp's assertNotNull
     * then reports.
     */
    private static URI DATA_LOCATION_URI;
    static {
        try {
            DATA_LOCATION_URI = new URI(
                    TestsHelper.getClassLocation( "odi.jdbc.driver.xml" ) + TestsHelper.C_DATA_DIR );
        } catch (URISyntaxException urise) {
            // leave the data location null
        }
    }
    /**
     * Marker tokens that the tests swap for real paths and the root element name with
     * String.replace; they must not occur anywhere else in the templates.
     */
    private String DATA_FILE_PATTERN = "@#data_file_pattern@#";
    private String XSD_FILE_PATTERN = "@#xsd_file_pattern@#";
    private String ROOT_ELEM_PATTERN = "@#root_elem_pattern@#";
    /**
     * Connection URL template where f is the data file, d the schema file, re the root element and
     * s the target schema; COMPLEX_FILES_SCHEMA is static, so it is already set when this instance
     * field is initialised even though declared further down.
     */
    private String URL_PATTERN = TestsHelper.COMPLEX_FILE_JDBC_URL_START
            + "?f="
            + DATA_FILE_PATTERN
            + "&d="
            + XSD_FILE_PATTERN
            + "&re="
            + ROOT_ELEM_PATTERN
            + "&s="
            + COMPLEX_FILES_SCHEMA
            + "&drop_on_disconnect=true"
            + "&ro=true";


    /**
     * Same as URL_PATTERN minus the f= data file parameter, for connections that load data with
     * commands instead.
     */
    private String URL_PATTERN_TO_LOAD = TestsHelper.COMPLEX_FILE_JDBC_URL_START
            + "?d="
            + XSD_FILE_PATTERN
            + "&re="
            + ROOT_ELEM_PATTERN
            + "&s="
            + COMPLEX_FILES_SCHEMA
            + "&drop_on_disconnect=true"
            + "&ro=true";

    /**
     * Target schema name for URLs and commands; the SELECT in testReadData spells the same name
     * literally, so the two must change together.
     */
    private static String COMPLEX_FILES_SCHEMA = "COMPLEX_FILES";

}
