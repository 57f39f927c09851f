package oracle.odi.impexp;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.project.IOdiScenarioSourceContainer;
import oracle.odi.domain.runtime.session.Status;

/**
 * Service exporting repository objects to XML files, folders and zip files.
 */

public interface IExportService
{

	/**
	 * Selects which part of the repository exportDeltaArtifactsInZipFile includes: project only,
	 * model only, or all.
	 */
	public enum ExportDelta
	{
		PROJECT, MODEL, ALL
	}

	/**
	 * Selects whether log exports cover load plan runs, sessions, or both.
	 */
	public enum ExportLogType
	{
		LOAD_PLAN_RUN, SESSION, ALL 
	}

	/**
	 * Export selected objects to XML. If a problem occurs during export then an
	 * IOException will be thrown.
	 * 
	 * @param pObject
	 * @param pFolderPath
	 * @param pOverwrite
	 * @param pRecursively
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 * @throws IOException
	 */
	public void exportToXml(IExportable pObject, String pFolderPath, boolean pOverwrite,
			boolean pRecursively, EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins)
			throws IOException;
	
	/**
	 * Same export without a key or login encryption; per the key documentation, exported
	 * information may be lost without a key.
	 */
	@Deprecated
	public void exportToXml(IExportable pObject, String pFolderPath, boolean pOverwrite,
			boolean pRecursively, EncodingOptions pEncodingOptions)
			throws IOException;

	/**
	 * Export selected object to XML, child and parenet will be exported as well. If a problem
	 * occurs during export then an IOException will be thrown.
	 * 
	 * @param pObject
	 * @param pFolderPath
	 * @param pOverwrite
	 * @param pRecursively
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 * @throws IOException
	 */
	public void exportToXmlWithParents(IExportable pObject, String pFolderPath,
			boolean pOverwrite, boolean pRecursively, EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins)
			throws IOException;
	
	/**
	 * Keyless overload of exportToXmlWithParents; it cannot encrypt logins, and data needing a key
	 * may be lost.
	 */
	@Deprecated
	public void exportToXmlWithParents(IExportable pObject, String pFolderPath,
			boolean pOverwrite, boolean pRecursively, EncodingOptions pEncodingOptions)
			throws IOException;


	/**
	 * Exports a list of scenarii in the work repository to the selected folder,
	 * recursively.
	 * 
	 * @param pProject
	 *            Project or folder from which to export all scenarii
	 * @param pFolder
	 *            FolderPath
	 * @param pSubfolders
	 *            Do we export scenarii in the subfolders of the selected
	 *            project/folders?
	 * @param pKeepVersions
	 * @param pKeepDeleted
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportAllScenarii(IOdiScenarioSourceContainer pProject,
			String pFolder, boolean pOverwrite, boolean pSubfolders,
			boolean pKeepVersions, boolean pKeepDeleted,
			EncodingOptions pEncodingOptions, boolean pKeepSequences, boolean pKeepSchedules, char[] pExportKeyOld, boolean pEncryptLogins);

	/**
	 * Keyless overload of exportAllScenarii; prefer the overload taking pExportKeyOld and
	 * pEncryptLogins.
	 */
	@Deprecated
	public void exportAllScenarii(IOdiScenarioSourceContainer pProject,
			String pFolder, boolean pOverwrite, boolean pSubfolders,
			boolean pKeepVersions, boolean pKeepDeleted,
			EncodingOptions pEncodingOptions, boolean pKeepSequences, boolean pKeepSchedules);
	
	/**
	 * Exports a list of scenarios in the work repository to the selected folder,
	 * recursively.
	 * 
	 * @param pProject
	 *            Project or folder from which to export all scenarios
	 * @param pFolder
	 *            FolderPath
	 * @param pSubfolders
	 *            Do we export scenarios in the subfolders of the selected
	 *            project/folders?
	 * @param pKeepVersions
	 * @param pKeepDeleted
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportAllScenarios(IOdiScenarioSourceContainer pProject,
			String pFolder, boolean pOverwrite, boolean pSubfolders,
			boolean pKeepVersions, boolean pKeepDeleted,
			EncodingOptions pEncodingOptions, boolean pKeepSequences, boolean pKeepSchedules, char[] pExportKeyOld, boolean pEncryptLogins);

	/**
	 * Keyless overload of exportAllScenarios; it has the same parameters as exportAllScenarii
	 * apart from the key arguments.
	 */
	@Deprecated
	public void exportAllScenarios(IOdiScenarioSourceContainer pProject,
			String pFolder, boolean pOverwrite, boolean pSubfolders,
			boolean pKeepVersions, boolean pKeepDeleted,
			EncodingOptions pEncodingOptions, boolean pKeepSequences, boolean pKeepSchedules);

	/**
	 * Exports the work repository to the selected folder.
	 * 
	 * @param pFolder
	 *            FolderPath
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportWorkInFolder(String pFolder, EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins);

	/**
	 * Keyless overload of exportWorkInFolder; no key is given, so login encryption cannot be
	 * requested.
	 */
	@Deprecated
	public void exportWorkInFolder(String pFolder, EncodingOptions pEncodingOptions);

	/**
	 * Exports the work repository in a zipped file.
	 * 
	 * @param pFolderPath
	 * @param pZipFileName
	 * @param pOverwrite
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportWorkInZipfile(String pFolderPath, String pZipFileName,
			boolean pOverwrite, EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins)
			throws IOException;

	/**
	 * Keyless overload of exportWorkInZipfile; it has no pEncryptLogins parameter.
	 */
	@Deprecated
	public void exportWorkInZipfile(String pFolderPath, String pZipFileName,
			boolean pOverwrite, EncodingOptions pEncodingOptions)
			throws IOException;
	
	
	/**
	 * Exports the objects in the SECURITY section of the work repository to the
	 * selected folder.
	 * 
	 * @param pFolder
	 *            FolderPath
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportSecurityInFolder(String pFolder,
			EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins);

	/**
	 * Keyless overload of exportSecurityInFolder; prefer the overload taking a key.
	 */
	@Deprecated
	public void exportSecurityInFolder(String pFolder,
			EncodingOptions pEncodingOptions);

	/**
	 * Exports the objects in the SECURITY section of the work repository in a
	 * zipped file.
	 * 
	 * @param pFolderPath
	 * @param pZipFileName
	 * @param pOverwrite
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportSecurityInZipfile(String pFolderPath,
			String pZipFileName, boolean pOverwrite,
			EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins)
			throws IOException;

	/**
	 * Keyless overload of exportSecurityInZipfile; prefer the overload taking a key.
	 */
	@Deprecated
	public void exportSecurityInZipfile(String pFolderPath,
			String pZipFileName, boolean pOverwrite,
			EncodingOptions pEncodingOptions)
			throws IOException;
	
	/**
	 * Exports the objects in the SECURITY section of the master repository to the
	 * selected folder.
	 * 
	 * @param pFolder
	 *            FolderPath
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pWithSecurity
	 * @param pWithTopology
	 *            Whether one should also export Context
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportMasterInFolder(String pFolder,
			EncodingOptions pEncodingOptions, boolean pWithSecurity,
			boolean pWithTopology, char[] pExportKeyOld, boolean pEncryptLogins);

	/**
	 * Keyless overload of exportMasterInFolder; it keeps the security and topology flags but takes
	 * no key.
	 */
	@Deprecated
	public void exportMasterInFolder(String pFolder,
			EncodingOptions pEncodingOptions, boolean pWithSecurity,
			boolean pWithTopology);

	/**
	 * Exports all the objects in SECURITY and TOPOLOGY sections of the master
	 * repository in a zipped file.
	 * 
	 * @param pFolderPath
	 * @param pZipFileName
	 * @param pOverwrite
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pWithSecurity
	 * @param pWithTopology
	 *            Whether one should also export Context
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportMasterInZipfile(String pFolderPath, String pZipFileName,
			boolean pOverwrite, EncodingOptions pEncodingOptions,
			boolean pWithSecurity, boolean pWithTopology, char[] pExportKeyOld, boolean pEncryptLogins)
			throws IOException;

	/**
	 * Keyless overload of exportMasterInZipfile; it keeps the security and topology flags but
	 * takes no key.
	 */
	@Deprecated
	public void exportMasterInZipfile(String pFolderPath, String pZipFileName,
			boolean pOverwrite, EncodingOptions pEncodingOptions,
			boolean pWithSecurity, boolean pWithTopology)
			throws IOException;

	/**
	 * Exports the objects in the TOPOLOGY section of the master repository to
	 * the selected folder.
	 * 
	 * @param pFolder
	 *            FolderPath
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportTopologyInFolder(String pFolder,
			EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins);

	/**
	 * Keyless overload of exportTopologyInFolder; prefer the overload taking a key.
	 */
	@Deprecated
	public void exportTopologyInFolder(String pFolder,
			EncodingOptions pEncodingOptions);

	/**
	 * Exports the objects in the TOPOLOGY section of the master repository in a
	 * zipped file.
	 * 
	 * @param pFolderPath
	 * @param pZipFileName
	 * @param pOverwrite
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportTopologyInZipfile(String pFolderPath,
			String pZipFileName, boolean pOverwrite,
			EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins)
			throws IOException;

	/**
	 * Keyless overload of exportTopologyInZipfile; prefer the overload taking a key.
	 */
	@Deprecated
	public void exportTopologyInZipfile(String pFolderPath,
			String pZipFileName, boolean pOverwrite,
			EncodingOptions pEncodingOptions)
			throws IOException;

	/**
	 * Exports the objects in the LOGICAL_TOPOLOGY section of the master repository to
	 * the selected folder.
	 * 
	 * @param pFolder
	 *            FolderPath
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportLogicalTopologyInFolder(String pFolder,
			EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins);

	/**
	 * Keyless overload of exportLogicalTopologyInFolder; prefer the overload taking a key.
	 */
	@Deprecated
	public void exportLogicalTopologyInFolder(String pFolder,
			EncodingOptions pEncodingOptions);

	/**
	 * Exports the objects in the LOGICAL_TOPOLOGY section of the master repository in a
	 * zipped file.
	 * 
	 * @param pFolderPath
	 * @param pZipFileName
	 * @param pOverwrite
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportLogicalTopologyInZipfile(String pFolderPath,
			String pZipFileName, boolean pOverwrite,
			EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins)
			throws IOException;

	/**
	 * Keyless overload of exportLogicalTopologyInZipfile; prefer the overload taking a key.
	 */
	@Deprecated
	public void exportLogicalTopologyInZipfile(String pFolderPath,
			String pZipFileName, boolean pOverwrite,
			EncodingOptions pEncodingOptions)
			throws IOException;
	
	

	/**
	 * Exports the execution environment to the selected folder.
	 * 
	 * @param pFolder
	 *            FolderPath
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportExecutionEnvironmentInFolder(String pFolder,
			EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins);

	/**
	 * Keyless overload of exportExecutionEnvironmentInFolder; prefer the overload taking a key.
	 */
	@Deprecated
	public void exportExecutionEnvironmentInFolder(String pFolder,
			EncodingOptions pEncodingOptions);

	/**
	 * Exports the execution environment in a zipped file.
	 * 
	 * @param pFolderPath
	 * @param pZipFileName
	 * @param pOverwrite
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */
	public void exportExecutionEnvironmentInZipfile(String pFolderPath,
			String pZipFileName, boolean pOverwrite,
			EncodingOptions pEncodingOptions, char[] pExportKeyOld, boolean pEncryptLogins)
			throws IOException;

	/**
	 * Keyless overload of exportExecutionEnvironmentInZipfile; prefer the overload taking a key.
	 */
	@Deprecated
	public void exportExecutionEnvironmentInZipfile(String pFolderPath,
			String pZipFileName, boolean pOverwrite,
			EncodingOptions pEncodingOptions)
			throws IOException;

	/**
	 * Export the Logs concerning sessions or load plan runs according to the parameters.
	 * 
	 * @param pFolder Folder where the session logs will be exported into.
	 * @param pEncodingOptions Encoding options for the export
	 * @param pSessionName Session name (mask can be used, e.g.: "Interface%")
	 * @param pSessionNumber Artificial session number (used for instance with keywords like "Reference to scen" in message)
	 * @param pStatus Session status criterion (can be null when not used)
	 * @param pAgentName Name of the agent (mask can be used, e.g.: "Agent%")
	 * @param pContextCode Context code of the session (mask can be used, e.g.: "Context1%")
	 * @param pFromDate Start of the date window to select sessions. The startdate has to be superior or equal to this date. The param can be null to only consider second param.
	 * @param pToDate End of the window to select sessions. The startdate has to be inferior to this date. The param can be null to only consider previous param.
	 * @param pExportKeyOld Use this new method. Use of this export key is almost obligatory, a key has to be provided otherwise valuable information may be lost
	 * @param pEncryptLogins When set to true, logins and passwords will be encrypted.
	 */	
	public void exportLogsInFolder(String pFolder, EncodingOptions pEncodingOptions,
			String pSessionName, String pSessionNumber, Status pStatus,
			String pAgentName, String pContextCode, Date pFromDate,
			Date pToDate, ExportLogType pExportLogType, char[] pExportKeyOld, boolean pEncryptLogins);
	
	/**
	 * Keyless overload of exportLogsInFolder; the date window is half-open: from-date included,
	 * to-date excluded.
	 */
	@Deprecated
	public void exportLogsInFolder(String pFolder, EncodingOptions pEncodingOptions,
			String pSessionName, String pSessionNumber, Status pStatus,
			String pAgentName, String pContextCode, Date pFromDate,
			Date pToDate, ExportLogType pExportLogType);

	/**
	 * Export the sessions according to the parameters. 
	 * @param pFolder Folder where the session logs will be exported into.
	 * @param pEncodingOptions Encoding options for the export
	 * @param pSessionName Session name (mask can be used, e.g.: "Interface%")
	 * @param pSessionNumber Artificial session number (used for instance with keywords like "Reference to scen" in message)
	 * @param pStatus Session status criterion (can be null when not used)
	 * @param pAgentName Name of the agent (mask can be used, e.g.: "Agent%")
	 * @param pContextCode Context code of the session (mask can be used, e.g.: "Context1%")
	 * @param pFromDate Start of the date window to select sessions. The startdate has to be superior or equal to this date. The param can be null to only consider second param.
	 * @param pToDate End of the window to select sessions. The startdate has to be inferior to this date. The param can be null to only consider previous param.
	 */	
	public void exportSessionsInFolder(String pFolder, EncodingOptions pEncodingOptions,
			String pSessionName, String pSessionNumber, Status pStatus,
			String pAgentName, String pContextCode, Date pFromDate,
			Date pToDate);

	/**
	 * Export the Logs concerning sessions or load plan runs according to the parameters. 
	 * 
	 * @param pFolderPath
	 * @param pZipFileName
	 * @param pOverwrite
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pSessionName Session name (mask can be used, e.g.: "Interface%")
	 * @param pSessionNumber Artificial session number (used for instance with keywords like "Reference to scen" in message)
	 * @param pStatus Session status criterion (can be null when not used)
	 * @param pAgentName Name of the agent (mask can be used, e.g.: "Agent%")
	 * @param pContextCode Context code of the session (mask can be used, e.g.: "Context1%")
	 * @param pFromDate Start of the date window to select sessions. The startdate has to be superior or equal to this date. The param can be null to only consider second param.
	 * @param pToDate End of the window to select sessions. The startdate has to be inferior to this date. The param can be null to only consider previous param.
	 */	
	public void exportLogsInZipFile(String pFolderPath, String pZipFileName, boolean pOverwrite,
			EncodingOptions pEncodingOptions, String pSessionName, String pSessionNumber,
			Status pStatus, String pAgentName, String pContextCode,
			Date pFromDate, Date pToDate, ExportLogType pExportLogType, char[] pExportKeyOld, boolean pEncryptLogins);

	/**
	 * Keyless overload of exportLogsInZipFile; the filters are the same as those of the keyed
	 * overload.
	 */
	@Deprecated
	public void exportLogsInZipFile(String pFolderPath, String pZipFileName, boolean pOverwrite,
			EncodingOptions pEncodingOptions, String pSessionName, String pSessionNumber,
			Status pStatus, String pAgentName, String pContextCode,
			Date pFromDate, Date pToDate, ExportLogType pExportLogType);
	
	/**
	 * Export the sessions according to the parameters. 
	 * 
	 * @param pFolderPath
	 * @param pZipFileName
	 * @param pOverwrite
	 * @param pEncodingOptions
	 *            unicode options used to configure the way XmlWriter will deal
	 *            with unicode
	 * @param pSessionName Session name (mask can be used, e.g.: "Interface%")
	 * @param pSessionNumber Artificial session number (used for instance with keywords like "Reference to scen" in message)
	 * @param pStatus Session status criterion (can be null when not used)
	 * @param pAgentName Name of the agent (mask can be used, e.g.: "Agent%")
	 * @param pContextCode Context code of the session (mask can be used, e.g.: "Context1%")
	 * @param pFromDate Start of the date window to select sessions. The startdate has to be superior or equal to this date. The param can be null to only consider second param.
	 * @param pToDate End of the window to select sessions. The startdate has to be inferior to this date. The param can be null to only consider previous param.
	 */	
	public void exportSessionsInZipFile(String pFolderPath, String pZipFileName, boolean pOverwrite,
			EncodingOptions pEncodingOptions, String pSessionName, String pSessionNumber,
			Status pStatus, String pAgentName, String pContextCode,
			Date pFromDate, Date pToDate);
	
	/**
	 * Export all the changed artifacts in the repo.
	 *
	 *
	 * @param pSinceDate
	 * 		the last time the repo was exported.
	 * @param pOverwrite
	 * 		whether to overwrite or not the file in the repo.
	 * @param pRecursively
	 * 		whether to export all of the children (subfolders) or not.
	 * @param pDelta
	 * 		which part of the repo to include in the export (project only,
	 * 		model only, or all).
	 */
	public void exportDeltaArtifactsInZipFile(Timestamp pSinceDate, boolean pOverwrite,
			boolean pRecursively, ExportDelta pDelta,  List<String> pPathList, String pFolderPath, String pExportKey, String pComment);
}
