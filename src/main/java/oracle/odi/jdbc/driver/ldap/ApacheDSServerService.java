/*
 * Runs an embedded ApacheDS LDAP server, built on the server test base class, as one shared
 * instance. configureDirectoryService creates a working directory under the system temp directory
 * and extracts the schema there. It then loads that schema and creates the system partition plus
 * one JDBM partition per TESTDATA_PARTITIONS entry, recording each partition it creates. startUp
 * runs the base setUp and then imports results.ldif, while shutDown removes the recorded
 * partitions, tears down and deletes the working directory. m_workingDirectory is shared between
 * configuration and shutDown, so shutDown expects configuration to have run first.
 */
package oracle.odi.jdbc.driver.ldap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.directory.server.core.entry.ServerEntry;
import org.apache.directory.server.core.partition.Partition;
import org.apache.directory.server.core.partition.impl.btree.jdbm.JdbmIndex;
import org.apache.directory.server.core.partition.impl.btree.jdbm.JdbmPartition;
import org.apache.directory.server.core.partition.ldif.LdifPartition;
import org.apache.directory.server.core.schema.SchemaPartition;
import org.apache.directory.server.unit.AbstractServerTest;
import org.apache.directory.server.xdbm.Index;
import org.apache.directory.shared.ldap.schema.SchemaManager;
import org.apache.directory.shared.ldap.schema.ldif.extractor.SchemaLdifExtractor;
import org.apache.directory.shared.ldap.schema.ldif.extractor.impl.DefaultSchemaLdifExtractor;
import org.apache.directory.shared.ldap.schema.loader.ldif.LdifSchemaLoader;
import org.apache.directory.shared.ldap.schema.manager.impl.DefaultSchemaManager;
import org.apache.directory.shared.ldap.schema.registries.SchemaLoader;
import org.apache.directory.shared.ldap.util.ExceptionUtils;

/**
 * This class is used to run the Apache DS LDAP Server.
 *
 */
public class ApacheDSServerService extends AbstractServerTest {

	private static Log log = LogFactory.getLog(ApacheDSServerService.class);
	
	/**
	 * The partitions to create in the test data.
	 */
	public static final String[] TESTDATA_PARTITIONS = {
		"ou=Accounting, dc=oracle, dc=odi",
		"ou=Product Development, dc=oracle, dc=odi",
		"ou=Product Testing, dc=oracle, dc=odi",
		"ou=Human Resources, dc=oracle, dc=odi",
		"ou=Payroll, dc=oracle, dc=odi",
		"ou=Janitorial, dc=oracle, dc=odi",
		"ou=Management, dc=oracle, dc=odi",
		"ou=Administrative, dc=oracle, dc=odi",
		"ou=Peons, dc=oracle, dc=odi",
		"ou=Planning, dc=oracle, dc=odi"
	};
	
	/**
	 * Our temporary directory where the server can work.
	 */
	private String m_workingDirectory;
	
	/**
	 * Keep track of partitions created.
	 */
	private List<Partition> m_createdPartitions = new ArrayList<>();

	/**
	 * private constructor for singleton
	 */
	private ApacheDSServerService() {}
	
	/**
	 * Using the initialization-on-demand holder idiom for singleton instance
	 */
	private static class SingletonHolder {
		
		/**
		 * The holder class is initialised only on the first getInstance call, so the instance is
		 * created lazily and exactly once, with JVM class initialisation making that thread-safe.
		 */
		private static final ApacheDSServerService INSTANCE = new ApacheDSServerService();
	}

	/**
	 * Returns the instance of ApacheDSServerService.
	 *
	 * @return the instance of ApacheDSServerService.
	 */
	public static ApacheDSServerService getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Starts up the LDAP server, with the sample data.
	 */
	public void startUp() throws Exception {
		super.setUp();
		String resourceName = "results.ldif";
		// Without a leading slash the resource name is resolved relative to this class's package.
		importLdif(this.getClass().getResourceAsStream(resourceName));
	}

	/**
	 * Shuts down the LDAP server.
	 */
	public void shutDown() throws Exception {
		// Partitions are removed while the service is still up, and the list is then cleared so a
		// repeated shutDown does not remove them twice.
		removeTestDataPartitions();
		super.tearDown();
		// The directory path was set during configuration, and deletion comes only after teardown
		// has released it.
		doDelete(new File(m_workingDirectory));
	}

	/**
	 * Server config. Sets up the schema and the JDBM partitions.
	 */
	@Override
	protected void configureDirectoryService() throws Exception {
		// With a temp directory of /tmp this gives /tmp/ldap_test, the same fixed path on every
		// run.
		m_workingDirectory = new File(System.getProperty("java.io.tmpdir"), "ldap_test")
				.getPath();
		if(!new File(m_workingDirectory).exists()) {
			new File(m_workingDirectory).mkdirs();
		}
		directoryService.setWorkingDirectory(new File(m_workingDirectory));

		SchemaPartition schemaPartition = directoryService.getSchemaService().getSchemaPartition();
		
		// Init the LdifPartition
        LdifPartition ldifPartition = new LdifPartition();
        // The schema partition's LDIF files live in the same "schema" subdirectory that the
        // extractor writes to.
        ldifPartition.setWorkingDirectory( m_workingDirectory + "/schema" );
        
        // Extract the schema on disk 
        File schemaRepository = new File( m_workingDirectory, "schema" );
        
        SchemaLdifExtractor extractor = new DefaultSchemaLdifExtractor( new File( m_workingDirectory ) );
        // Writes the schema LDIF files under the working directory so that the LdifSchemaLoader
        // below can read them from schemaRepository.
        extractor.extractOrCopy( true );
        
        schemaPartition.setWrappedPartition(ldifPartition);

		SchemaLoader loader = new LdifSchemaLoader( schemaRepository );
		SchemaManager schemaManager = new DefaultSchemaManager( loader );
		// The schema manager must be set before any partition is built, because both partition
		// initialisers read it back from the service.
		directoryService.setSchemaManager( schemaManager );

		initSystemPartition();
		addTestDataPartitions();

		// load schemas
		schemaManager.loadAllEnabled();

		// The Schema partition
		schemaPartition.setSchemaManager(schemaManager);
		
		// Load problems are collected instead of thrown, and any non-empty list aborts
		// configuration with every message joined together.
		List<Throwable> errors = schemaManager.getErrors();

		if ( errors.size() != 0 )
		{
			throw new Exception( "Schema load failed : " + ExceptionUtils.printErrors(errors) );
		}
	}

	@Override
	protected void configureLdapServer() {
		super.configureLdapServer();
	}

	/**
	 * The partition directory is the working directory plus the name, e.g. "Accounting" becomes
	 * .../ldap_test/Accounting, and the partition is registered with the service at once.
	 */
	protected Partition initJdbmPartition(String name, String suffix) throws Exception {
		Partition partition = new JdbmPartition();
		partition.setId(name);
		partition.setSuffix(suffix);
		partition.setSchemaManager( directoryService.getSchemaManager() );

		((JdbmPartition)partition).setPartitionDir(new File(directoryService.getWorkingDirectory(), name)
		);

		// Add the new partition to the service.
		directoryService.addPartition(partition);

		return partition;
	}

	// Initialize the "system" partition.
	private Partition initSystemPartition() throws Exception
	{
		// Init the System Partition, JdbmPartition will be used
        Partition systemPartition = new JdbmPartition();
        systemPartition.setId( "system" );
        ((JdbmPartition)systemPartition).setCacheSize( 500 );
        systemPartition.setSuffix( "ou=system" );
        systemPartition.setSchemaManager( directoryService.getSchemaManager() );

        ((JdbmPartition)systemPartition).setPartitionDir(new File(directoryService.getWorkingDirectory(), "system")
        );
        
        // Only objectClass is indexed on the system partition.
        Set<Index<?, ServerEntry, Long>> indexedAttrs = new HashSet<>();
        indexedAttrs.add( new JdbmIndex( "objectClass" ) );
        ((JdbmPartition)systemPartition).setIndexedAttributes( indexedAttrs );
        // Installed as the service's system partition rather than added through addPartition like
        // the test partitions.
        directoryService.setSystemPartition(systemPartition);
        return systemPartition;
	}
	
	// Create the test data partitions.
	private void addTestDataPartitions()
	{
		for (String partitionSuffix : TESTDATA_PARTITIONS)
		{
			String elems[] = partitionSuffix.split(",");
			// Takes the text after the first '=' of the first comma part, so "ou=Product
			// Development, dc=oracle, dc=odi" yields the name "Product Development", while the
			// full string stays the suffix.
			String name = elems[0].substring(elems[0].indexOf("=") + 1);
			try
			{
				m_createdPartitions.add(initJdbmPartition(name, partitionSuffix));
			}
			catch (Exception e)
			{
				// A partition that fails is only logged at debug level and left out of
				// m_createdPartitions, and configuration carries on with the rest.
				log.debug("Error loading test data", e);
			}
		}
	}

	// Remove all of the test data partitions.
	private void removeTestDataPartitions()
	{
		for (Partition partition : m_createdPartitions)
		{
			try
			{
				directoryService.removePartition(partition);
			}
			catch (Exception e)
			{
				// A failed removal is logged, and the loop goes on with the remaining partitions.
				log.debug("Error removing test data", e);
			}
		}
		m_createdPartitions.clear();
	}
}
