/*
 * Reverse-engineers source metadata into a repository model, either for a whole model or for one
 * file datastore. Each public method stores its IDs and options in instance fields. It then runs a
 * callback in a transactional template with required propagation, and that callback first calls
 * setSnpObjects to load the model and table from those IDs. The reverse itself always runs
 * getMetaData or the file reader, then reverseManageShortcut, then setMetaData, in that order.
 * IDs, options and loaded objects stay in the fields after a call, so later calls on the same
 * instance see them.
 */
package oracle.odi.generation.support;

import com.torrorix.core.SnpsBadReverseFileFormatException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.reverse.Reverse;
import com.torrorix.jdbc.driver.SnpsDrivers;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.core.SnpsStringPair;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.progress.SnpsProgressListenerLazy;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.runtime.agent.execution.AgentContext;

import org.springframework.util.Assert;

/**
 * A Default implementation of Reverse Engineering.
 **/
public class ReverseEngineeringImpl {

	private OdiInstance mOdiInstance;
	private DwgObjectBridgeRegistry mDwgObjectBridgeRegistry;
	/**
	 * -1 means unset, and setSnpObjects does not load the object while the ID equals -1. The ID is
	 * never reset, so a later call reuses the last value given.
	 */
	private Number mModelId = -1;
	private Number mTableId = -1;
    /**
     * Only reverseModel sets this field. reverseDelimitedFile therefore uses the value from an
     * earlier reverseModel call on the same instance, or false if there was none.
     */
    boolean mTableNameMode;
    Reverse.ShortcutConflictMode mShortcutMode;
	/**
	 * Filled by setSnpObjects inside the callback. The reverse helpers read these fields instead
	 * of taking parameters.
	 */
	SnpModel mSnpModel;
	SnpTable mSnpTable;

	public ReverseEngineeringImpl(OdiInstance pOdiInstance) {
		mOdiInstance = pOdiInstance;
		mDwgObjectBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
	}

	/**
	 * Reverses every object of the model that matches the model's own object pattern and type. The
	 * model ID, table-name mode and shortcut mode are stored first, so the callback can read them.
	 */
	public void reverseModel(final Number pModelId, final boolean pTableNameMode, final Reverse.ShortcutConflictMode pShortcutMode) {
		Assert.notNull(pModelId, "pModelId must not be null.");

		mModelId = pModelId;
		mTableNameMode = pTableNameMode;
		mShortcutMode = pShortcutMode;

		ITransactionDefinition defaultTransactionDefinition =
			new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED);
		TransactionalDwgObjectTemplate template =
			new TransactionalDwgObjectTemplate(mOdiInstance, defaultTransactionDefinition);
		template.execute(new IWorkRepositoryDwgObjectCallback() {

			public Object doAction(DwgSecurityManager pSecurityToken,
				DwgConnectConnection pMasterRepository,
				DwgConnectConnection pWorkRepository) {
				// The model must be loaded before the assertion and the reverse steps below, which
				// all read mSnpModel.
				setSnpObjects(pSecurityToken, pMasterRepository,
					pWorkRepository);
				SnpsProgressListenerLazy progressListener = new SnpsProgressListenerLazy();
				
				// Sits outside the try block, so a missing model surfaces as
				// IllegalArgumentException and is not wrapped in "Error in reverse".
				Assert.notNull(mSnpModel,
                    "Model cannot be found found from pOdiModelId.");
				try {
	                // Clears the logical schema cache for the agent context before any metadata is
	                // read.
	                SnpLschema.resetCache(AgentContext.getInstance());
					DwgConnectConnectionCreatorImpl dataDwgConnectConnectionCreator =
		                  new DwgConnectConnectionCreatorImpl(mOdiInstance);

	                // The model's existing tables are registered for the reverse before metadata
	                // is fetched.
	                Vector<SnpsStringPair> revTableLst = mSnpModel.getExistingTables();
	                Reverse.populateRevForTable(mSnpModel, revTableLst);				
	    
	                // The model supplies the name pattern and a single object type, together with
	                // its own repository connection, security connection and token.
	                Reverse.getMetaData(mSnpModel,
	                      mSnpModel.getRevObjPatt(),
	                      new String[] { mSnpModel.getRevObjType() },
	                      mSnpModel.getRepositoryConnection(),
	                      mSnpModel.getSecurityConnection(),
	                      mSnpModel.getSecurityToken(),
	                      progressListener, 
	                      dataDwgConnectConnectionCreator, 
	                      null, null);
	                // Shortcut conflicts are settled after metadata is read and before it is
	                // written.
	                Reverse.reverseManageShortcut(mSnpModel,
		                  mShortcutMode,
		                  mTableNameMode,
		                  mSnpModel.getRepositoryConnection(),
		                  mSnpModel.getSecurityConnection(),
		                  mSnpModel.getSecurityToken(),
		                  progressListener,
		                  null);
	                // Writes the reversed metadata into the model, using the stored table-name
	                // mode.
	                Reverse.setMetaData(mSnpModel,
		                  mTableNameMode,
		                  mSnpModel.getRepositoryConnection(),
		                  mSnpModel.getSecurityConnection(),
		                  mSnpModel.getSecurityToken(), progressListener, null, null);
				} catch (Exception e) {
					e.printStackTrace();
					// Any checked or unchecked failure in the three steps becomes a
					// RuntimeException with the original as its cause. The stack trace is also
					// printed.
					throw new RuntimeException("Error in reverse", e);
				}
	              return null;
	        } 
       }); 
              
	}

	/**
	 * Reverses one datastore of a model from its file. Both IDs are stored, so setSnpObjects loads
	 * the model and the table.
	 */
	public void reverseDelimitedFile(final Number pTableId, final Number pModelId, final Reverse.ShortcutConflictMode pShortcutMode) {
		Assert.notNull(pTableId, "pTableId must not be null.");
		Assert.notNull(pModelId, "pModelId must not be null.");

		mModelId = pModelId;
		mTableId = pTableId;
        mShortcutMode = pShortcutMode;

		ITransactionDefinition defaultTransactionDefinition =
			new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED);
		TransactionalDwgObjectTemplate template =
			new TransactionalDwgObjectTemplate(mOdiInstance, defaultTransactionDefinition);
		template.execute(new IWorkRepositoryDwgObjectCallback() {

			public Object doAction(DwgSecurityManager pSecurityToken,
				DwgConnectConnection pMasterRepository,
				DwgConnectConnection pWorkRepository) {
				setSnpObjects(pSecurityToken, pMasterRepository,
					pWorkRepository);

				// The table's file format is passed through replaceNVL before the comparison.
				String fileFormat = SnpsStringTools.replaceNVL(mSnpTable.getFileFormat());

				// Only the value "F" is rejected; every other format goes on to the delimited
				// reverse.
				if (fileFormat.equals("F")) {
					throw new RuntimeException("Cannot reverse fixed file format");
				} else {
					// Always called with true here, so the physical schema directory is validated
					// first.
					doReverseFromTable(true);
				}

	              return null;
	        } 
       }); 
              
	}

	/**
	 * Reverse from a table or an existing file for an already valued SnpModel.
	 *
	 * @param isFile
	 *                true when reversing a file
	 */
	private void doReverseFromTable(boolean isFile) throws RuntimeException {

		// Stays empty unless isFile is true.
		String dir = "";

		//             get the current Table and Model
		SnpTable currentTable = mSnpTable;
		SnpModel currentModel = mSnpModel;

		try {
			// Initialize the path (in the case of a file path of driver with
			// fileSchema)
			if (isFile) {
				// initializeFromSchema throws when the schema is not a usable local directory, and
				// that aborts the reverse before any flag is set. The table's resource name is
				// then appended to the returned path.
				dir = initializeFromSchema();

				dir = dir + System.getProperty("file.separator")
						+ currentTable.getResName();
			}

			// Set the revUpdate and revInsert flags
			currentModel.setRevUpdate("1");
			currentModel.setRevInsert("1");

			// The connection is found from the model's logical schema and reverse context. Its
			// driver decides which branch reads the metadata.
			SnpConnect currentConnect = SnpConnect.getSnpConnect(currentModel
					.getLschemaName(), currentModel.getRevContext(),
					currentTable.getRepositoryConnection(), currentTable
							.getSecurityConnection(), currentTable
							.getSecurityToken());

			// A one-entry list holding only this table's resource name and type, so only this
			// table is reversed.
			Vector<SnpsStringPair> revTableLst = new Vector<SnpsStringPair>();
			revTableLst.addElement(new SnpsStringPair(currentTable
					.getResName(), currentTable.getTableType()));

			Reverse.populateRevForTable(currentModel, revTableLst);
					
			// If driver is the file driver
			if (SnpsDrivers.isSnpsFileDriver(currentConnect.getJavaDriver())) {
				try {
					currentTable.fileDataStoreReversePhase1();
				} catch (SnpsBadReverseFileFormatException e) {
					// Both file errors become plain Exceptions here, and the catch at the end then
					// turns them into a RuntimeException.
					throw new Exception("Bad format ", e);
				} catch (FileNotFoundException e) {
					throw new Exception("File not found" + e);
				}
			} else {
				DwgConnectConnectionCreatorImpl dataDwgConnectConnectionCreator =
		                  new DwgConnectConnectionCreatorImpl(mOdiInstance);

				Reverse.getMetaData(currentModel,
					revTableLst,
					currentTable.getRepositoryConnection(),
					currentTable.getSecurityConnection(),
					currentTable.getSecurityToken(), 
					new SnpsProgressListenerLazy(),
					dataDwgConnectConnectionCreator,					
					null, null);
			}
					
			Reverse.reverseManageShortcut(currentModel,
				mShortcutMode,
				mTableNameMode,
				currentTable.getRepositoryConnection(),
				currentTable.getSecurityConnection(),
				currentTable.getSecurityToken(),
				new SnpsProgressListenerLazy(),
				null);
				
			 // Unlike reverseModel, this call always passes false for table-name mode and a null
			 // progress listener.
			 Reverse.setMetaData(currentModel,
					  false,
					  currentTable.getRepositoryConnection(),
					  currentTable.getSecurityConnection(),
					  currentTable.getSecurityToken(), null, null, 
				null);

				// Runs only after the metadata has been written.
				currentTable.getLinkTableCol().setInstanceRetrieve(true);				

		} catch (Exception e) {
			// Only the message "Exception" followed by the exception's text is kept; the original
			// exception is not attached as a cause.
			throw new RuntimeException("Exception" + e);
		}
	}

	/**
	 * Returns the canonical directory of the physical schema that the model's logical schema
	 * resolves to in the reverse context. It throws if the name starts with ftp, http or file, or
	 * if the name is not an existing directory.
	 */
	private String initializeFromSchema() throws Exception {
		SnpPschema snpPschema;
		String dir = "";
		try {
			// Physical schema of the model's logical schema in the reverse context
			snpPschema = SnpPschema.getSnpPSchemaCont(mSnpModel.getLschemaName(),
					mSnpModel.getRevContext(), mSnpModel
							.getSecurityConnection(), mSnpModel
							.getSecurityConnection(), mSnpModel
							.getSecurityToken());
			dir = snpPschema.getSchemaName();
		} catch (Exception e) {
			throw e;
		}

		// Check formats and paths
		String cheminToTest = "";

		// A null or empty schema name becomes "". new File("") is not a directory, so that case
		// ends with "Invalid directory ".
		if ((dir != null) && (dir.length() > 0)) {
			cheminToTest = dir.toLowerCase();
		} else {
			dir = "";
		}

		if (cheminToTest.startsWith("ftp") || cheminToTest.startsWith("http")
			|| cheminToTest.startsWith("file")) {
			throw new Exception("Invalid format" + cheminToTest);
		}

		File chemin = new File(dir);

		if (!chemin.isDirectory()) {
			throw new Exception("Invalid directory " + dir);
		}

		// getCanonicalPath resolves relative segments such as "..". Its IOException is passed to
		// the caller.
		return chemin.getCanonicalPath();
	}

	/**
	 * Loads the model and the table for the stored IDs through their registered bridges. An ID
	 * still equal to -1 is skipped, and the field keeps whatever object it held before.
	 */
	private void setSnpObjects(DwgSecurityManager pSecurityToken,
								  DwgConnectConnection pMasterRepository,
								  DwgConnectConnection pWorkRepository) {

		  if (!mModelId.equals(-1))
		  {
			  IDwgObjectBridge bridge =
				mDwgObjectBridgeRegistry.getDwgObjectBridge(OdiModel.class);
			  mSnpModel = (SnpModel) bridge.getDwgObject(mModelId,
				pMasterRepository, pWorkRepository, pSecurityToken);
		  }
		  if (!mTableId.equals(-1)) {
		  	IDwgObjectBridge bridge =
		  		mDwgObjectBridgeRegistry.getDwgObjectBridge(OdiDataStore.class);
		  	mSnpTable = (SnpTable) bridge.getDwgObject(mTableId,
				  pMasterRepository, pWorkRepository, pSecurityToken);
		  }
	  }

}
