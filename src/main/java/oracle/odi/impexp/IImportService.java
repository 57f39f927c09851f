package oracle.odi.impexp;

import java.io.IOException;

import oracle.odi.domain.impexp.IImportRoot;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.runtime.scenario.OdiScenario;

/**
 * Service importing repository objects from XML files, folders and zip files.
 */

public interface IImportService
{
	/**
	 * Import mode codes are distinct ints but not in declaration order: insert is 1, duplication
	 * 2, update 3, insert-update 4.
	 */
	public static final int IMPORT_MODE_SYNONYM_INSERT = 1;
	public static final int IMPORT_MODE_SYNONYM_INSERT_UPDATE = 4;
	public static final int IMPORT_MODE_SYNONYM_UPDATE = 3;
	public static final int IMPORT_MODE_DUPLICATION = 2;
	
	/**
	 * Number of attempts allowed for entering an export key; callers prompting for a key should
	 * stop after this count.
	 */
	public static final int EXPORT_KEY_TRIES = 3;
	
	/**
	 * Imports an Object From a XmL into the Repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFile
	 *            the XML file to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite true, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws IOException
	 */
	public void importObjectFromXml(int pImportMode, String pFile,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted) throws OdiImportException, IOException;

	/**
	 * Keyless import; a file whose encrypted content needs a key cannot be shown back in clear
	 * through this overload.
	 */
	@Deprecated
	public void importObjectFromXml(int pImportMode, String pFile,
			boolean pOverwrite) throws OdiImportException, IOException;

	/**
	 * Imports an Object From a XmL into the Repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFile
	 *            the XML file to import
	 * @param pRoot
	 *            an empty object that is used to represent a root object that
	 *            might not exist in the repository.
	 * @param pOverwrite
	 *            true if we are allowed to overwrite true, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws IOException
	 */
	public void importObjectFromXml(int pImportMode, String pFile, IImportRoot pRoot,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted) throws OdiImportNotSupportedException,
			OdiImportException, IOException;

	/**
	 * Keyless overload taking an import root; it throws OdiImportNotSupportedException like the
	 * keyed overload.
	 */
	@Deprecated
	public void importObjectFromXml(int pImportMode, String pFile, IImportRoot pRoot,
			boolean pOverwrite) throws OdiImportNotSupportedException,
			OdiImportException, IOException;

	/**
	 * Imports an WORK Repository From a list of XmL file into a target
	 * repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importWorkRepositoryFromFolder(int pImportMode, String pFolder,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;

	/**
	 * Keyless overload of importWorkRepositoryFromFolder; prefer the overload taking a key.
	 */
	@Deprecated
	public void importWorkRepositoryFromFolder(int pImportMode, String pFolder,
			boolean pOverwrite)
			throws OdiImportException;

	
	/**
	 * Imports an WORK Repository From a list of XmL file into a target
	 * repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pDestFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importWorkRepositoryFromZipFile(int pImportMode, String pDestFolder,
			boolean pOverwrite, String pFile, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;

	/**
	 * Keyless overload with a destination folder; pFile is the zip, and pDestFolder receives the
	 * extracted files.
	 */
	@Deprecated
	public void importWorkRepositoryFromZipFile(int pImportMode, String pDestFolder,
			boolean pOverwrite, String pFile)
			throws OdiImportException;
		
	/**
	 * Imports an WORK Repository From a list of XmL file into a target
	 * repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted 
	 * @throws OdiImportException
	 */
	public void importWorkRepositoryFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;
		
	/**
	 * Keyless overload taking only the zip file; the second String here is the zip, not a folder.
	 */
	@Deprecated
	public void importWorkRepositoryFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite)
			throws OdiImportException;
	
	
	/**
	 * Imports the SECURITY section of a repository From a list of XmL file into
	 * a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importSecurityFromFolder(int pImportMode, String pFolder,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted) 
			throws OdiImportException;

	
	/**
	 * Keyless overload of importSecurityFromFolder; prefer the overload taking a key.
	 */
	@Deprecated
	public void importSecurityFromFolder(int pImportMode, String pFolder,
			boolean pOverwrite)
			throws OdiImportException;
	
	
	/**
	 * Imports the SECURITY section of a repository From a list of XmL file into
	 * a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pDestFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importSecurityFromZipFile(int pImportMode, String pDestFolder,
			boolean pOverwrite, String pFile, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;

	/**
	 * Keyless overload of importSecurityFromZipFile with a destination folder and zip file.
	 */
	@Deprecated
	public void importSecurityFromZipFile(int pImportMode, String pDestFolder,
			boolean pOverwrite, String pFile)
			throws OdiImportException;
	
	/**
	 * Imports the SECURITY section of a repository From a list of XmL file into
	 * a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted 
	 * @throws OdiImportException
	 */
	public void importSecurityFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;
	
	
	/**
	 * Keyless overload of importSecurityFromZipFile taking only the zip file.
	 */
	@Deprecated
	public void importSecurityFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite)
			throws OdiImportException;
	

	/**
	 * Imports the TOPOLOGY section of a repository From a list of XmL file into
	 * a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importTopologyFromFolder(int pImportMode, String pFolder,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;

	/**
	 * Keyless overload of importTopologyFromFolder; prefer the overload taking a key.
	 */
	@Deprecated
	public void importTopologyFromFolder(int pImportMode, String pFolder,
			boolean pOverwrite)
			throws OdiImportException;


	/**
	 * Imports the TOPOLOGY section of a repository From a list of XmL file into
	 * a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pDestFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importTopologyFromZipFile(int pImportMode, String pDestFolder,
			boolean pOverwrite, String pFile, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;
	
	/**
	 * Keyless overload of importTopologyFromZipFile with a destination folder.
	 */
	@Deprecated
	public void importTopologyFromZipFile(int pImportMode, String pDestFolder,
			boolean pOverwrite, String pFile)
			throws OdiImportException;

	
	/**
	 * Imports the TOPOLOGY section of a repository From a list of XmL file into
	 * a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted 
	 * @throws OdiImportException
	 */
	public void importTopologyFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;
	
	/**
	 * Keyless overload of importTopologyFromZipFile taking only the zip file.
	 */
	@Deprecated
	public void importTopologyFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite)
			throws OdiImportException;

	
	/**
	 * Imports the TOPOLOGY and SECURITY section of a repository From a list of
	 * XmL file into a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importMasterFromFolder(int pImportMode, String pFolder,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;

	/**
	 * Keyless overload of importMasterFromFolder; prefer the overload taking a key.
	 */
	@Deprecated
	public void importMasterFromFolder(int pImportMode, String pFolder,
			boolean pOverwrite)
			throws OdiImportException;

	
	/**
	 * Imports the TOPOLOGY and SECURITY section of a repository From a list of
	 * XmL file into a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pDestFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importMasterFromZipFile(int pImportMode, String pDestFolder,
			boolean pOverwrite, String pFile, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;
	
	
	/**
	 * Keyless overload of importMasterFromZipFile with a destination folder.
	 */
	@Deprecated
	public void importMasterFromZipFile(int pImportMode, String pDestFolder,
			boolean pOverwrite, String pFile)
			throws OdiImportException;
	
	
	/**
	 * Imports the TOPOLOGY and SECURITY section of a repository From a list of
	 * XmL file into a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted 
	 * @throws OdiImportException
	 */
	public void importMasterFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;

	
	/**
	 * Keyless overload of importMasterFromZipFile taking only the zip file.
	 */
	@Deprecated
	public void importMasterFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite)
			throws OdiImportException;

	
	/**
	 * Imports the CONTEXT section of a repository From a list of XmL file into
	 * a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importExecutionEnvironmentFromFolder(int pImportMode,
			String pFolder, boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;

	/**
	 * Keyless overload of importExecutionEnvironmentFromFolder; prefer the overload taking a key.
	 */
	@Deprecated
	public void importExecutionEnvironmentFromFolder(int pImportMode,
			String pFolder, boolean pOverwrite)
			throws OdiImportException;

	/**
	 * Imports the CONTEXT section of a repository From a list of XmL file into
	 * a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pDestFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importExecutionEnvironmentFromZipFile(int pImportMode,
			String pDestFolder, boolean pOverwrite, String pFile, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;
	
	
	/**
	 * Keyless overload of importExecutionEnvironmentFromZipFile with a destination folder.
	 */
	@Deprecated
	public void importExecutionEnvironmentFromZipFile(int pImportMode,
			String pDestFolder, boolean pOverwrite, String pFile)
			throws OdiImportException;
	
	/**
	 * Imports the CONTEXT section of a repository From a list of XmL file into
	 * a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted 
	 * @throws OdiImportException
	 */
	public void importExecutionEnvironmentFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;
	
	/**
	 * Keyless overload of importExecutionEnvironmentFromZipFile taking only the zip file.
	 */
	@Deprecated
	public void importExecutionEnvironmentFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite)
			throws OdiImportException;


	/**
	 * Imports the LOGICAL_TOPOLOGY section of a repository From a list of XmL
	 * file into a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importLogicalTopologyFromFolder(int pImportMode, String pFolder,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;

	/**
	 * Keyless overload of importLogicalTopologyFromFolder; prefer the overload taking a key.
	 */
	@Deprecated
	public void importLogicalTopologyFromFolder(int pImportMode, String pFolder,
			boolean pOverwrite)
			throws OdiImportException;
	
	/**
	 * Imports the LOGICAL_TOPOLOGY section of a repository From a list of XmL
	 * file into a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pDestFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importLogicalTopologyFromZipFile(int pImportMode, String pDestFolder,
			boolean pOverwrite, String pFile, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;
	
	/**
	 * Keyless overload of importLogicalTopologyFromZipFile with a destination folder.
	 */
	@Deprecated
	public void importLogicalTopologyFromZipFile(int pImportMode, String pDestFolder,
			boolean pOverwrite, String pFile)
			throws OdiImportException;
	
	/**
	 * Imports the LOGICAL_TOPOLOGY section of a repository From a list of XmL
	 * file into a target repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFile
	 *            the zip file containing the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted 
	 * @throws OdiImportException
	 */
	public void importLogicalTopologyFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;

	/**
	 * Keyless overload of importLogicalTopologyFromZipFile taking only the zip file.
	 */
	@Deprecated
	public void importLogicalTopologyFromZipFile(int pImportMode, String pFile,
			boolean pOverwrite)
			throws OdiImportException;

	/**
	 * Imports a DataServer from a list of XML files into the target repository,
	 * while preserving the datasources matching the datasources from the
	 * database using a technology that matches the hints. The repository is
	 * scanned and information is collected each time a physical server is
	 * imported. If the new server defines datasources with an identical name to
	 * datasources on the current server then the old datasource are added to
	 * remapping database. Do not use this function to import an entire
	 * repository.
	 * 
	 * @param pImportMode
	 *            the import mode: one of the IMPORT_MODE constants
	 * @param pFolder
	 *            the folder where are the xml files to import
	 * @param pOverwrite
	 *            true if we are allowed to overwrite, else false
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 */
	public void importSolution(int pImportMode, String pFolder, boolean pOverwrite, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;

	/**
	 * Keyless overload of importSolution; like the keyed overload, it is not for whole-repository
	 * imports.
	 */
	@Deprecated
	public void importSolution(int pImportMode, String pFolder, boolean pOverwrite)
			throws OdiImportException;

	/**
	 * Replace a procedure and transfer existing associations on the underlying
	 * version.
	 * 
	 * @param pProcedureToReplace
	 *            procedure to replace
	 * @param pFolder
	 *            source folder
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 *             an error occurs at the time of execution
	 */
	public void importReplaceProcedure(OdiProcedure pProcedureToReplace,
			String pFolder, boolean pKeepGlobalIds, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)
			throws OdiImportException;
	
	/**
	 * Keyless overload of importReplaceProcedure; pKeepGlobalIds has the same meaning as in the
	 * keyed overload.
	 */
	@Deprecated
	public void importReplaceProcedure(OdiProcedure pProcedureToReplace,
			String pFolder, boolean pKeepGlobalIds)
			throws OdiImportException;
	
	/**
	 * Replace a scenario and transfer existing scheduling info on the new
	 * scenario version.
	 * 
	 * @param pScenarioToReplace
	 *            scenario to replace
	 * @param pFolder
	 *            source folder
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 *             an error occurs at the time of execution
	 */
	public void importReplaceScenario(OdiScenario pScenarioToReplace,
			String pFolder, boolean pKeepGlobalId, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)  throws OdiImportException;
	
	/**
	 * Keyless overload of importReplaceScenario; the scheduling transfer is the same as in the
	 * keyed overload.
	 */
	@Deprecated
	public void importReplaceScenario(OdiScenario pScenarioToReplace,
			String pFolder, boolean pKeepGlobalId)  throws OdiImportException;
	
	/**
	 * Replace a SKM and transfer existing associations on the new
	 * KM version.
	 * 
	 * @param pKMToReplace
	 *            KM to replace
	 * @param pFolder
	 *            source folder
	 * @param pRepKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise information cannot be presented back in clear
	 * @param pRepKeyMayBeOmitted Do not forget key, in import, an old key can be omitted even if the file is encrypted
	 * @throws OdiImportException
	 *             an error occurs at the time of execution
	 */
	public void importReplaceSKM(OdiSKM pKMToReplace,
			String pFolder, boolean pKeepGlobalId, char[] pRepKeyOld, boolean pRepKeyMayBeOmitted)  throws OdiImportException;
	
	/**
	 * Keyless overload of importReplaceSKM; prefer the overload taking a key.
	 */
	@Deprecated
	public void importReplaceSKM(OdiSKM pKMToReplace,
			String pFolder, boolean pKeepGlobalId)  throws OdiImportException;
	
	/**
	 * Reimports all the reference data from the topology, notably the technologies, and their data types.
	 * Warning: This function should not be used when importing topology data afterwards.
	 * @throws OdiImportException If an error occurs.
	 */
	public void reimportTopologyReferenceData() throws OdiImportException;


	/**
	 * Imports the session logs from the folder pFolder. The rules to import the logs are:
	 * 1) files in pFolder which are not log files are ignored
	 * 2) log files in pFolder are only considered if the session name is not yet existing in the work repository
	 * 3) in case a session with the same name exist in the work rep and has the same date (except for the milliseconds) an error is logged and the log file is ignored.
	 *  
	 * @param pFolder Project folder containing the session logs.
	 * @throws OdiImportException If an error occurs.
	 */
	public void importSessionsFromFolder(String pFolder)throws OdiImportException;
	
	/**
	 * Imports the session logs from the zip file pZipFile. The rules to import the logs are:
	 * 1) entries in pZipFile which are not log files are ignored
	 * 2) log files in pZipFile are only considered if the session name is not yet existing in the work repository
	 * 3) in case a session with the same name exist in the work rep and has the same date (except for the milliseconds) an error is logged and the log file is ignored.
	 * @param pZipFile zip file containing the session logs.
	 * @throws OdiImportException If an error occurs.
	 */
	public void importSessionsFromZipFile(String pFolder, String pZipFile)throws OdiImportException;
	
	/**
	 * Imports the session logs from the zip file pZipFile. The rules to import the logs are:
	 * 1) entries in pZipFile which are not log files are ignored
	 * 2) log files in pZipFile are only considered if the session name is not yet existing in the work repository
	 * 3) in case a session with the same name exist in the work rep and has the same date (except for the milliseconds) an error is logged and the log file is ignored.
	 * @param pZipFile zip file containing the session logs.
	 * @throws OdiImportException If an error occurs.
	 */
	public void importSessionsFromZipFile(String pZipFile)throws OdiImportException;
	
	/**
	 * Imports the logs(session and load plan runs) from the folder pFolder.(Reference to scen) 
	 * @param pPasscode Encryption code can be used if the import file is signed
	 * @param pForce See javadoc of {@link #importSessionsFromFolder(String)}
	 * The rules to import the logs are:
	 * 1) entries in pFolder which are not log files are ignored
	 * 2) log files in pFolder are only considered if the session name is not yet existing in the work/commit repository
	 * 3) in case a session with the same name exist in the work rep and has the same date (except for the milliseconds) an error is logged and the log file is ignored.
	 * @param pFolder folder containing the session logs.
	 * @throws OdiImportException If an error occurs.
	 */
	public void importLogsFromFolder(String pFolder, char[] pPasscode, boolean pForce)throws OdiImportException;
	
	/**
	 * Overload without a passcode or force flag; signed files that need a passcode cannot be
	 * handled here.
	 */
	@Deprecated
	public void importLogsFromFolder(String pFolder)throws OdiImportException;
	
	
	/**
	 * Imports the logs(session and load plan runs) from the zip file pZipFile.(Reference to scen) 
	 * @param pPasscode Encryption code can be used if the import file is signed
	 * @param pForce See javadoc of {@link #importSessionsFromFolder(String)}
	 * The rules to import the logs are:
	 * 1) entries in pZipFile which are not log files are ignored
	 * 2) log files in pZipFile are only considered if the session name is not yet existing in the work/commit repository
	 * 3) in case a session with the same name exist in the work rep and has the same date (except for the milliseconds) an error is logged and the log file is ignored.
	 * @param pZipFile zip file containing the session logs.
	 * @throws OdiImportException If an error occurs.
	 */
	public void importLogsFromZipFile(String pFolder, String pZipFile, char[] pPasscode, boolean pForce)throws OdiImportException;
	
	/**
	 * Overload of importLogsFromZipFile without a passcode, taking a folder and a zip file.
	 */
	@Deprecated
	public void importLogsFromZipFile(String pFolder, String pZipFile)throws OdiImportException;
	
	/**
	 * Imports the logs (session and load plan runs) from the zip file pZipFile.
	 * @param pPasscode Encryption code can be used if the import file is signed
	 * @param pForce See javadoc of {@link #importSessionsFromFolder(String)}
	 * @param pZipFile zip file containing the session logs.
	 * @throws OdiImportException If an error occurs
	 */
	public void importLogsFromZipFile(String pZipFile, char[] pPasscode, boolean pForce)throws OdiImportException;
	
	/**
	 * Overload of importLogsFromZipFile without a passcode, taking only the zip file.
	 */
	@Deprecated
	public void importLogsFromZipFile(String pZipFile)throws OdiImportException;

	/**
	 * Record an export key on the import service so that import of encrypted artifacts can be imported.
	 * Specific schemes exist and must be respected :
	 * <ul>
	 * <li>The Secret key (also presented with other authorized schemes) must be the exact same as the one used at export time.
	 * An error may arise if encryption took place with a key having several characters long and if the flow and the connection
	 * used use different encoding systems.</li>
	 * <li>Authenticated key with a simple Base64 encoding : first seven chars are randomly generated, then preceded either by a positive number, e.g. 4
	 * or a negative one, e.g. -2. Positive means the real secret key is at position X and negative means the secret key
	 * is from the right, counting X from the end.</li>
	 * <li>Authenticated key with a Key Store string (open format Java) :
	 * first seven chars are randomly generated, then preceded either by a positive number, e.g. 4
	 * or a negative one, e.g. -2. Positive means the real secret key is at position X and negative means  the secret key
	 * is from the right, counting X from the end. After this digit, a hexadecimal string of a byte followed by the password protecting the store is required.
	 * We recommend for this encoding scheme to use a strong password. Example : 3410thisisthekeystorepwd<br>
     * where 34 stand for the first 34 chars to skip to get the key store</li>
	 * </ul>
	 * @param pKey
	 */
	public void setUpgradeKey(String pKey);
	
	/**
	 * Indicates that the interface current upgraded support a new mapping to 11g compatible 
	 * technology data.
	 * @param pIsInterfaceUpgradedTo11gCompatibleMapping
	 */
	public void setIsInterfaceUpgradedTo11gCompatibleMapping(boolean pIsInterfaceUpgradedTo11gCompatibleMapping);
	
	
	/**
	 * Tells whether the file at pPathFile needs an export key to import; call it before importing
	 * to decide whether to ask for a key.
	 */
	public boolean isExportKeyRequired(String pPathFile) throws OdiImportException;
	
	/**
	 * Checks that an XML file representing a Master artifact is compatible with 
	 * the current Master Repository table structure , which might contain columns that
	 * are not already present in this version of ODI.
	 * If any piece of information is present within the XML file that does not 
	 * have a representative column in the Master Repository, then the XML file is
	 * NOT compatible.
	 * @param pPathFile Path to the XML file describing one or more Master rows
	 * @return true If the file can be used to import rows, false otherwise.
	 */
	public boolean isMasterImportFileLegacyCompatible(String pPathFile) throws OdiImportException;
	
	
	/**
	 * Recomputes all the source global ids of the conversion datatypes before
	 * any import. It is particularly useful to maintain consistency of
	 * language descriptions from topologies imported from previous
	 * versions.
	 * This method should NOT be used in normal use.
	 * @throws OdiImportException
	 */
	public void upgradeSnpConvDtGlobalIds() throws OdiImportException;
	
}
