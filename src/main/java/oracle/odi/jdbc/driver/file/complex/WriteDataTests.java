/*
 * Checks that the complex-file JDBC driver can write a schema's contents back out as a file. setUp
 * loads the driver, pairs each .xsd in the test data directory with its .text file, and recreates
 * an empty generated subdirectory. The test connects with each pair, issues CREATE FILE into that
 * subdirectory and checks that the file appears. tearDown deletes the subdirectory and its files
 * and empties the pair map.
 */
package oracle.odi.jdbc.driver.file.complex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Driver;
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

public class WriteDataTests extends TestCase {

    private static Log log = LogFactory.getLog( WriteDataTests.class );

    private Driver jdbcDriver;


    /**
     * For every schema and data pair, connects with both files, then writes the schema to
     * generated/<data file name> and fails if that file does not exist afterwards.
     */
    public void testWriteDataCommands() {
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
            // Errors reading or parsing a schema are swallowed; only a non-null schema is used
            // below.
            try {
                xmlSchema = schemaBuilder.build( new InputSource(
                        new FileInputStream( DATA_LOCATION_URI.getPath() + schemaFileName ) ) );
            } catch (XSDException e) {
                // ignore exception
            } catch (FileNotFoundException e) {
                // ignore exception
            }
            if ( xmlSchema != null ) {
                // The first element declared in the schema's own target namespace is used as the
                // root element.
                XMLSchemaNode node = xmlSchema.getSchemaByTargetNS( xmlSchema.getSchemaTargetNS() );
                String rootElementName = node.getElementSet()[0].getName();
                // Fills URL_PATTERN_FULL, which has no ro=true, unlike the read tests' templates.
                String url = URL_PATTERN_FULL
                        .replace( XSD_FILE_PATTERN, DATA_LOCATION_URI.getPath() + schemaFileName )
                        .replace( DATA_FILE_PATTERN, DATA_LOCATION_URI.getPath() + dataFileName )
                        .replace( ROOT_ELEM_PATTERN, rootElementName );
                Connection c = null;
                try {
                    System.out.println( "Processing " + dataFileName );
                    c = jdbcDriver.connect( url, new Properties() );
                    Statement s = c.createStatement();
                    // execute CREATE command
                    File generationFile = new File( DATA_LOCATION_URI.getPath() + NEW_DATA_DIR + dataFileName );
                    try {
                        // CREATE FILE writes the COMPLEX_FILES schema to the absolute path of the
                        // generated file, keeping the data file's name, with the NO_DEFAULT_NS
                        // option; the existence check is the only verification of the output.
                        s.execute( "CREATE FILE \"" + generationFile.getAbsolutePath() + "\" FROM SCHEMA \"" +
                                COMPLEX_FILES_SCHEMA + "\" NO_DEFAULT_NS" );
                        if ( !generationFile.exists() ) {
                            fail( "Failed to create data file" );
                        }
                    } catch (SQLException sqle) {
                        // Wraps the error with a message naming the CREATE FILE step; the outer
                        // catch converts it into a test failure.
                        throw new SQLException( "Exception creating file using XML commands", sqle );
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
     * Same driver and pair discovery as ReadDataTests, followed by preparation of an empty output
     * directory.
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
                // Pairs "x.xsd" with "x.text" only when both are in the listing.
                String dataFileName = fileName.substring( 0,
                        fileName.indexOf( TestsHelper.XML_SCHEMA_FILE_EXT ) ) +
                        TestsHelper.C_DATA_FILE_EXT;
                // only add the schema if its corresponding data file exists.
                if ( files.contains( dataFileName ) ) {
                    TEST_FILES.put( fileName, dataFileName );
                }
            }
        }

        // Clears output left by an earlier run: plain files are deleted, then the directory
        // itself. File.delete on a directory only succeeds when it is empty, so a leftover
        // subdirectory keeps it in place and the mkdir below then fails the setup.
        File generationDir = new File(DATA_LOCATION_URI.getPath() + NEW_DATA_DIR);
        if (generationDir.exists()) {
            // if it already exists, then delete it and add new.
            File[] contents = generationDir.listFiles();
            for (File file : contents) {
                if (!file.isDirectory()) {
                    file.delete();
                }
            }
            generationDir.delete();
        }
        // mkdir creates only the last path element, so the data directory checked above must
        // already exist; false here means the output directory could not be made.
        if (!generationDir.mkdir()) {
            fail("Unable to create file generation directory at " + generationDir.getPath());
        }
    }

    /**
     * Deletes the generated files and the output directory with the same steps as setUp, then
     * empties the pair map.
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        File generationDir = new File(DATA_LOCATION_URI.getPath() + NEW_DATA_DIR);
        if (generationDir.exists()) {
            // remove the generated files and the directory.
            File[] contents = generationDir.listFiles();
            for (File file : contents) {
                if (!file.isDirectory()) {
                    file.delete();
                }
            }
            generationDir.delete();
        }
        TEST_FILES.clear();
    }


    /**
     * Schema file name to data file name, relative to DATA_LOCATION_URI.
     */
    private Map<String,String> TEST_FILES = new HashMap<String,String>();
    /**
     * Same location as in ReadDataTests; null if the URI is malformed, which setUp reports.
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
     * Tokens replaced with String.replace when a URL is built.
     */
    private String DATA_FILE_PATTERN = "@#data_file_pattern@#";
    private String XSD_FILE_PATTERN = "@#xsd_file_pattern@#";
    private String ROOT_ELEM_PATTERN = "@#root_elem_pattern@#";
    private static String DATA_FILE_SUFFIX = "_new";
    /**
     * Appended to the data directory path; generated files keep the input data file name inside
     * it.
     */
    private static String NEW_DATA_DIR = "/generated/";
    /**
     * Template with f, d, re and s parameters; COMPLEX_FILES_SCHEMA is static and therefore set
     * before this instance field is built, though declared below.
     */
    private String URL_PATTERN_FULL = TestsHelper.COMPLEX_FILE_JDBC_URL_START
            + "?f="
            + DATA_FILE_PATTERN
            + "&d="
            + XSD_FILE_PATTERN
            + "&re="
            + ROOT_ELEM_PATTERN
            + "&s="
            + COMPLEX_FILES_SCHEMA
            + "&drop_on_disconnect=true";
    private String URL_PATTERN_NO_DATA_FILE = TestsHelper.COMPLEX_FILE_JDBC_URL_START
            + "?d="
            + XSD_FILE_PATTERN
            + "&re="
            + ROOT_ELEM_PATTERN
            + "&s="
            + COMPLEX_FILES_SCHEMA
            + "&drop_on_disconnect=true";

    /**
     * Schema name used both in the URLs and in the CREATE FILE command.
     */
    private static String COMPLEX_FILES_SCHEMA = "COMPLEX_FILES";

}
