package oracle.odi.core.service.vcs.generic.utils;
import com.torrorix.dwg.DwgImportObjectNames;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.IDwgMasterPersistableEntity;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAction;
import com.torrorix.dwg.dbobj.SnpChildFCO;
import com.torrorix.dwg.dbobj.SnpKmTemplate;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.dwg.dbobj.SnpVcsVersion;
import com.torrorix.dwg.dbobj.SnpVcsVersionW;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.dwgobject.IMasterMaybeWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.core.service.impexp.LCMImportExportService;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.config.OdiVcsRepositoryConfiguration;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsException;
import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsOperationException;
import oracle.odi.core.service.vcs.operations.OdiVcsOperation;
import oracle.odi.core.service.vcs.resources.Messages;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnRepositoryInfo;
import oracle.odi.core.service.vcs.svn.config.OdiSvnRepositoryConnection;
import oracle.odi.core.service.vcs.svn.exceptions.OdiSvnConnectionException;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.internal.util.OdiLogger;

public class OdiVcsUtils
{

	protected static OdiLogger logger = OdiLogger.getLogger("oracle.odi.core.service.vcs");
	private static Set<String>	vcsFcoObjectNames;
	private static Set<String>	vcsMasterRepositoryObjectNames;
	

	/**
	 * method which get the last modified date from the database(if hasIndChangeFiled actual , else in memory object) of the odi Object passed in the parameter and compares it with the lastVersionDate of the versionInfo passed in
	 * the parameter
	 * 
	 * @param odiObject
	 * @param vInfo
	 * @return true if the lastmodifitedDate is not null and lastModifiedDate is after the lastVersionDate of versionInfo
	 * @throws Exception
	 */
	public static boolean isObjectModifiedAfterLastVersion(Object odiObject, OdiVcsVersionInfo vInfo) throws Exception
	{
		
		if (odiObject != null && vInfo != null)
		{
			Date objLastDate;
			String name;
			//Check for Dwgobject or IodiEntity
			if (odiObject instanceof DwgObject)
			{
				final DwgObject dwgObject = (DwgObject) odiObject;
				if (odiObject instanceof IDwgMasterPersistableEntity)
				{
					final DwgConnectConnection connection = dwgObject.getSecurityConnection();
					if (connection != null)
						dwgObject.setRepositoryConnection(connection);
				}
				// Element 0 holds the last date as a Timestamp and element 1 the ind_change value,
				// both read from the database. For a master repository object the security
				// connection is first set as the repository connection so that this read goes to
				// the master repository.
				final Object lastDate_IndChange[] = dwgObject.getLastDateIndChangeInDb();
				//if ind_change is null
				if (dwgObject.hasIndChangeField() && (lastDate_IndChange[1] == null || (dwgObject instanceof SnpKmTemplate && !dwgObject.isEditable() && lastDate_IndChange[1] != null)))
				{
					return false;
				}
				else
				{
					// Element 0 is cast without a null check, so a null last date from the
					// database throws here rather than returning false.
					objLastDate = new Date(((Timestamp) lastDate_IndChange[0]).getTime());
					name = dwgObject.getFullyQualifiedName();
				}

			}
			else if (odiObject instanceof IOdiEntity)
			{
				objLastDate = ((IOdiEntity) odiObject).getLastDate();
				name = ((IOdiEntity) odiObject).getName();
			}
			else
				return false;
			// The version date is compared against the object date here and again on the return
			// line. A null version date or a null entity date throws at this point.
			logger.info("is object " + name + " modified:" + objLastDate.after(vInfo.getVersionDate()));
			return objLastDate.after(vInfo.getVersionDate());
			
		}
		return false;
	}

	public static List<OdiVcsVersionInfo> getVersionInformationOfChildrenForDeleteSync(long instanceId, long objectId, OdiInstance instance) throws Exception
	{

		final List<OdiVcsVersionInfo> odiVersionInfos = new ArrayList<OdiVcsVersionInfo>();
		List<SnpVcsVersion> versionInfo = null;
		List<SnpVcsVersionW> versionInfoW = null;
		
		final DwgSecurityManager pSecurityToken = instance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
		DwgConnectConnection pMasterRepConn = null;
		DwgConnectConnection pWorkRepConn = null;
		try
		{
			if (instance.getMasterRepository() == null)
				return odiVersionInfos;
			pMasterRepConn = getMasterRepositoryConnection(instance);
			versionInfo = SnpVcsVersion.getChildrenVersionForDeleteSync(instanceId, objectId, pMasterRepConn, pMasterRepConn,pSecurityToken);
			if (instance.getWorkRepository() != null)
			{
				pWorkRepConn = getWorkRepositoryConnection(pMasterRepConn, instance);
				versionInfoW = SnpVcsVersionW.getChildrenVersionForDeleteSync(instanceId, objectId, pWorkRepConn, pMasterRepConn, pSecurityToken);
			}
			// Returns null, not an empty list, when neither repository yields a result list. When
			// no master repository exists, the caller gets an empty list instead.
			if(versionInfo==null && versionInfoW==null) return null;
			else {
				if ( versionInfo != null)
				{
					for (SnpVcsVersion snpVer : versionInfo)
					{
						final OdiVcsVersionInfo versionInfoTemp = getOdiVcsVersionInfo(snpVer);
						odiVersionInfos.add(versionInfoTemp);
					}
				}
				if (versionInfoW != null)
				{
					for (SnpVcsVersionW snpVerW : versionInfoW)
					{
						final OdiVcsVersionInfo versionInfoTemp = getOdiVcsVersionInfo(snpVerW);
						odiVersionInfos.add(versionInfoTemp);
					}
				}	
				return odiVersionInfos;
			}			
		}
		finally
		{
			// Runs on every path, including the early return, and disconnects whichever of the two
			// connections was opened.
			OdiVcsUtils.closeConnections(pMasterRepConn, pWorkRepConn);
		}
	}

	public static boolean isContainerObjectFileName(String fileName)
	{
		return LCMImportExportService.isContainerObjectFile(fileName);
	}

	/**
	 * method which returns true if the object is delete sync required or move sync required or object is modified after last vcs version
	 * 
	 * @param odiObject
	 * @param vcsVerInfo
	 * @throws Exception
	 */
	public static boolean isSyncRequired(Object odiObject, OdiVcsVersionInfo vcsVerInfo) throws Exception
	{
		// The move and delete flags are checked first, so the database read in
		// isObjectModifiedAfterLastVersion is skipped when either flag is set. A null vcsVerInfo
		// throws here.
		return (vcsVerInfo.isMoveSyncRequired() || vcsVerInfo.isDeleteSyncRequired() || isObjectModifiedAfterLastVersion(odiObject, vcsVerInfo));
	}
	
	
	
	/**
	 * Creates the vcs connection to enable operations
	 * @param repoInfo
	 * @param odiInstance
	 * @throws OdiVcsException 
	 */
	public  static void createVcsConnection(Object repoInfo,OdiInstance odiInstance) throws OdiVcsException
	{
		OdiVcsRepositoryConfiguration vcsRepoConfig = new OdiVcsRepositoryConfiguration(odiInstance); 
		// Only Subversion opens a connection. Any other VCS type is a no-op, and repoInfo must
		// then be an OdiSvnRepositoryInfo or the cast fails.
		switch (vcsRepoConfig.getSelectedVcsType())
		{
			case Subversion :
				try
				{
					OdiSvnRepositoryConnection repoConnection = new OdiSvnRepositoryConnection(odiInstance);
					repoConnection.createConnection((OdiSvnRepositoryInfo)repoInfo);
				}
				catch (OdiSvnConnectionException e)
				{
					logger.error(oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_ADAPTER_CONNECTION_ERR);
					throw new OdiVcsOperationException(oracle.odi.core.service.vcs.svn.resources.Messages.CONN_ERR_ADAPTER_CONNECTION_ERR);
				}
				break;
		
			default :
				break;
		}
		
	}

	
	public static List<SnpChildFCO> getChildrensVersionInfoFromContainerXml(String containterXmlPath,DwgSecurityManager securityToken) throws Exception
	{
		List<SnpChildFCO> childFCOs = new ArrayList<SnpChildFCO>();
		File file = new File(containterXmlPath);
		@SuppressWarnings({ "rawtypes", "unchecked" })
		DwgXmlObjectParser snpsparser = new DwgXmlObjectParser(securityToken);
		snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
		// The parser is limited to fetching 10 objects at a time. Only SnpChildFCO entries from
		// the parsed list are kept, and all other object types are dropped.
		snpsparser.setObjectFetchSize(10);
		snpsparser.parseXmlFile(file.toURI().toURL());
		List<?> objectList = snpsparser.getObjectList();
		if (objectList != null && !objectList.isEmpty())
		{
			for (int i = 0; i < objectList.size(); i++)
			{
				if (objectList.get(i) instanceof SnpChildFCO)
					childFCOs.add((SnpChildFCO) objectList.get(i));
			}
		}
		return childFCOs;

	}

	public final static boolean isVcsFcoObjectName(String pObjName)
	{
		return vcsFcoObjectNames.contains(pObjName);
	}

	public final static boolean isVcsFcoObject(DwgObject dwgObject)
	{
		if (vcsFcoObjectNames.contains(dwgObject.getObjectName()))
			return true;
		else
		{
			// An action that belongs to an action group counts as a first-class VCS object even
			// when its object name is not in the set.
			if (dwgObject instanceof SnpAction && !((SnpAction) dwgObject).getIGrpAction().isIsNull())
				return true;
		}
		return false;
	}

	public final static boolean isVcsFcoObject(IOdiEntity odiEntity)
	{
		String objType = getObjectType(odiEntity);
		return isVcsFcoObjectName(objType);
	}

	/**
	 * Removes all version information stored in the work repository.
	 * @param odiInstance
	 * @param workRepName
	 * @throws Exception
	 */
	public static void removeWorkRepositoryVersionInfo(OdiInstance odiInstance, String workRepName) throws Exception
	{
		// A null name clears version data for the instance's current work repository inside a
		// managed transaction. A named work repository is reached through the master repository
		// and committed by hand.
		if (workRepName == null)
		{
			DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);

			TransactionTemplate txnTemplate = new TransactionTemplate(odiInstance.getTransactionManager(), new DefaultTransactionDefinition());
			txnTemplate.execute(new ITransactionCallback()
			{
				@SuppressWarnings("synthetic-access")
				@Override
				public Object doInTransaction(ITransactionStatus pStatus)
				{
					dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback()
					{
						@Override
						public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
						{
							try
							{
								SnpVcsVersionW vcsVersionW = new SnpVcsVersionW(pSecurityToken);
								vcsVersionW.setSecurityConnection(pMasterRepository);
								vcsVersionW.setRepositoryConnection(pWorkRepository);
								vcsVersionW.removeAllVcsVersionInformation();
								return null;
							}
							catch (Exception e)
							{
								// Wrapping the error in an unchecked exception lets it leave the
								// callback, so the surrounding transaction template can see the
								// failure.
								throw new RuntimeException(e);
							}
						}
					});
					return null;
				}
			});
		}
		else
		{
			DwgConnectConnection pMasterRepConn = null;
			DwgConnectConnection pWorkRepConn = null;
			SnpsConnection snpsConnection = null;
			try
			{
				final DwgSecurityManager pSecurityToken = odiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
				pMasterRepConn = getMasterRepositoryConnection(odiInstance);
				SnpRemRep snpRemRep = SnpRemRep.getRemRepByName(workRepName, pMasterRepConn, pSecurityToken);

				pWorkRepConn = snpRemRep.getRemoteConnection();
				SnpVcsVersionW vcsVersionW = new SnpVcsVersionW(pSecurityToken);
				vcsVersionW.setRepositoryConnection(pWorkRepConn);
				vcsVersionW.removeAllVcsVersionInformation();
				// The commit is made on the work repository's own JDBC connection, after the
				// removal, because this branch runs outside the transaction template.
				snpsConnection = pWorkRepConn.getConnectConnection();
				snpsConnection.connect();
				snpsConnection.getdBConnection().commit();

			}
			catch (Exception e)
			{
				// The exception is not rethrown: after the rollback the method returns normally,
				// and the caller is not told the removal failed.
				if (snpsConnection != null)
					snpsConnection.getdBConnection().rollback();
			}
			finally
			{
				OdiVcsUtils.closeConnections(pMasterRepConn, pWorkRepConn);
			}
		}

	}

	public static void removeMasterRepositoryVersionInfo(OdiInstance odiInstance) throws Exception
	{
		DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
		TransactionTemplate txnTemplate = new TransactionTemplate(odiInstance.getTransactionManager(), new DefaultTransactionDefinition());
		txnTemplate.execute(new ITransactionCallback()
		{

			@Override
			public Object doInTransaction(ITransactionStatus pStatus)
			{
				dwgTemplate.execute(new IMasterRepositoryDwgObjectCallback()
				{
					@Override
					public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) throws SQLMasterReposException
					{
						try
						{
							SnpVcsVersion vcsVersion = new SnpVcsVersion(pSecurityToken);
							vcsVersion.setRepositoryConnection(pMasterRepository);
							vcsVersion.setSecurityConnection(pMasterRepository);
							vcsVersion.removeAllVcsVersionInformation();
							return null;
						}
						catch (Exception e)
						{
							throw new RuntimeException(e);
						}
					}
				});
				return null;
			}
		});

	}

	public static DwgConnectConnection getMasterRepositoryConnection(OdiInstance odiInstance) throws OdiVcsException
	{		
		DwgConnectConnection pMasterRepConn = null;
		try
		{
			MasterRepository pMasterRepository = odiInstance.getMasterRepository();
			pMasterRepConn = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(pMasterRepository.getDataSource(), pMasterRepository.getLegacyConnectionDef(), false);
		}
		catch (Exception e)
		{
			logger.error(Messages.CONN_ERR_FAILED_TO_GET_MASTER_CONN);
			throw new OdiVcsOperationException(Messages.CONN_ERR_FAILED_TO_GET_MASTER_CONN);
		}	
		return pMasterRepConn;
	}

	public static DwgConnectConnection getWorkRepositoryConnection(OdiInstance odiInstance) throws Exception
	{
		DwgConnectConnection pMasterRepConn = null;
		try
		{
			MasterRepository pMasterRepository = odiInstance.getMasterRepository();
			// The master connection is only needed to look up the work repository connection, and
			// it is disconnected in the finally block before the caller uses the returned work
			// connection.
			pMasterRepConn = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(pMasterRepository.getDataSource(), pMasterRepository.getLegacyConnectionDef(), false);
			return getWorkRepositoryConnection(pMasterRepConn, odiInstance);
		}
		finally
		{
			OdiVcsUtils.closeConnections(pMasterRepConn, null);
		}
	}

	public static DwgConnectConnection getWorkRepositoryConnection(DwgConnectConnection pMasterRepConn, OdiInstance odiInstance) throws OdiVcsException
	{
		DwgConnectConnection pWorkRepConn = null;
		try
		{
			WorkRepository workRepo = odiInstance.getWorkRepository();
			if (workRepo == null)
			{
				// A null result means the instance has no work repository attached. It is not an
				// error.
				return null;
			}
			pWorkRepConn = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(pMasterRepConn, workRepo, false);
		}
		catch (Exception e)
		{
			logger.error(Messages.CONN_ERR_FAILED_TO_GET_WORK_CONN);
			throw new OdiVcsOperationException(e,Messages.CONN_ERR_FAILED_TO_GET_WORK_CONN);
		}
		return pWorkRepConn;
	}

	public static boolean isMasterRepoObjectType(DbInt objectType)
	{
		String pObjName = DwgImportObjectNames.getIObjectObjectType(objectType);
		return vcsMasterRepositoryObjectNames.contains(pObjName);
	}

	public static boolean isMasterRepoObject(DwgObject dwgObject)
	{
		// The object name is mapped to its type id and then back to a type name, so that name can
		// be looked up in the master-repository set.
		String objIdStr = DwgImportObjectNames.getObjectTypeIObjectValue(dwgObject.getObjectName());
		String pObjName = DwgImportObjectNames.getIObjectObjectType(objIdStr);		
		return vcsMasterRepositoryObjectNames.contains(pObjName);
	}

	/**
	 * Returns the VCS key held by the current authentication.
	 */
	public static char[] getVcsKey(OdiInstance pOdiInstance)
	{
		// The cast assumes the current authentication is an InternalAuthentication. Any other
		// implementation throws ClassCastException.
		InternalAuthentication auth = (InternalAuthentication)pOdiInstance.getSecurityManager().getCurrentAuthentication();
			return auth.getVcsKey();
		
	}
	/**
	 * Method which will give the object from the correspondent repository based on the object type
	 * 
	 * @param pOdiInstance
	 * @param pSecurityToken
	 * @param pMasterRepConn
	 * @param workCon
	 * @param pVersionInfo
	 * @return
	 * @throws Exception
	 */
	public static DwgObject getDwgObjectFromVcsVersionInfo(OdiInstance pOdiInstance, DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepConn, DwgConnectConnection workCon, OdiVcsVersionInfo pVersionInfo)
			throws Exception
	{
		DwgObject dwgObject = null;
		// Objects that need a delete sync are never loaded, and the method returns null for them.
		// Master-repository types are read through the master connection for both the repository
		// and the security side.
		if (pOdiInstance != null && (pVersionInfo != null && !pVersionInfo.isDeleteSyncRequired()))
		{

			if (isMasterRepoObjectType(new DbInt(pVersionInfo.getType())))
				dwgObject = DwgObject.getInstanceFor(pVersionInfo.getType(), pVersionInfo.getInstanceId(), pVersionInfo.getParentInstanceId(), pMasterRepConn, pMasterRepConn, pSecurityToken);
			else
				dwgObject = DwgObject.getInstanceFor(pVersionInfo.getType(), pVersionInfo.getInstanceId(), pVersionInfo.getParentInstanceId(), workCon, pMasterRepConn, pSecurityToken);
			return dwgObject;
		}
		return dwgObject;
	}
	
	public static String getObjectTypeForFile(String filePath)
	{
		if (filePath == null) return null;
		String objectType = getObjectType(filePath, true);
		return DwgImportObjectNames.getObjectTypeDisplayName(objectType,true);
	}
	
	/**
	 * The type prefix is the text from just after the last '/' up to and including the first
	 * following '_'. For example "dir/MAP_x.xml" gives "MAP_".
	 */
	private static String getObjectType(String filePath,boolean isObjectTypeForFileType)
	{
		int beginIndex = filePath.lastIndexOf('/');
		if (beginIndex < 0)
		{
			beginIndex = 0;
		}
		int endIndex = filePath.indexOf('_', beginIndex);
		// With no '/', the substring starts at index 0 so the first character is kept. A path
		// whose only '/' is at index 0 also takes this branch and keeps the '/'. A name with no
		// '_' produces the prefix "", because endIndex + 1 is 0.
		String prefix = beginIndex != 0 ? filePath.substring(beginIndex + 1, endIndex + 1)
				: filePath.substring(beginIndex, endIndex + 1);

		// Project group file names carry a two-part prefix. For example "GRP_STATE_x.xml" gives
		// "GRP_STATE_".
		if (prefix.equals("GRP_"))
		{
			//Project group
			endIndex = filePath.indexOf('_', endIndex + 1);
			prefix = beginIndex != 0 ? filePath.substring(beginIndex + 1, endIndex + 1)
					: filePath.substring(beginIndex, endIndex + 1);

		}
		if (!isObjectTypeForFileType)
		{
			// These two prefixes map straight to repository table names, but only when the
			// file-type lookup is not requested.
			if ("KM_".equals(prefix))
			{
				return "SNP_TRT";
			}
			else if ("REUMAP_".equals(prefix))
			{
				return "SNP_MAPPING";
			}
		}
		// Returns null for a prefix that is not in the map.
		String objectType = objectPrefixDisplayNameMap.get(prefix);		
		return objectType;
	}
	
	private static Map<String, String>	objectPrefixDisplayNameMap;

	public static Pattern getPatternForRegex(String searchMsg, boolean exactMatch)
	{
		Pattern pattern = null;
		// Returns null for a null or empty search string, so callers must handle a null pattern.
		if ((searchMsg == null) || (searchMsg.length() == 0))
		{
			return pattern;
		}
		searchMsg = SnpsStringTools.getRegexSearchString(searchMsg, exactMatch);
		// Matching is always case-insensitive. exactMatch only changes how SnpsStringTools builds
		// the expression.
		pattern = Pattern.compile(searchMsg, Pattern.CASE_INSENSITIVE);

		return pattern;
	}

	public static void closeConnections(DwgConnectConnection pMasterRepConn, DwgConnectConnection pWorkRepConn)
	{
		if (pMasterRepConn != null)
			pMasterRepConn.getConnectConnection().disconnect();
		if (pWorkRepConn != null)
			pWorkRepConn.getConnectConnection().disconnect();
	}

	/**
	 * Get the utf-8 text encoding options
	 * @return the utf-8 encoding options
	 */
	public static EncodingOptions getUTF8EncodingOptions()
	  {
	    return new EncodingOptions("1.0", "UTF-8", "UTF-8");
	  }

	public static String getObjectInstanceName(String filePath)
	{
		// Takes the file name after the last '/', or the whole string when there is none.
		String name = filePath != null ? filePath.substring(filePath.lastIndexOf("/") + 1) : null;
		if (name == null)
			return null;
		// The name must contain ".xml", otherwise substring below throws because indx is -1.
		int indx = name.lastIndexOf(".xml");
		final String OBJ_MARKER_PREFIX = "GRP_STATE_";
		final String OBJ_PREFIX_UNDERSCORE = "_";
		int typeIndex = -1;
		if (name.startsWith(OBJ_MARKER_PREFIX))
		{
			// For a "GRP_STATE_" name, the instance name starts right after that marker, at index
			// 10. For example "GRP_STATE_abc.xml" gives "abc".
			typeIndex = OBJ_MARKER_PREFIX.length() - 1;
		}
		else
		{
			// For all other names, the instance name starts after the first underscore. For
			// example "MAP_my_map.xml" gives "my_map".
			typeIndex = name.indexOf(OBJ_PREFIX_UNDERSCORE);
		}
		return name.substring(typeIndex + 1, indx);
	}

	public  static void updateIndChangeToNull(final List<DwgObject> odiObjects,OdiInstance odiInstance) throws Exception
	{
		DwgObjectTemplate dwgTemplate = new DwgObjectTemplate(odiInstance);
		TransactionTemplate txnTemplate = new TransactionTemplate(odiInstance.getTransactionManager(),
		  new DefaultTransactionDefinition());
		txnTemplate.execute(new ITransactionCallback()
		  {
		    public Object doInTransaction(ITransactionStatus pStatus)
		    {
		      dwgTemplate.execute(new IMasterMaybeWorkRepositoryDwgObjectCallback()
		        {
		          public Object doAction(DwgSecurityManager pSecurityToken,
												DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
		          {
		            try
		            {
		              // Only objects with an ind_change field are touched. The choice of master or
		              // work connection follows the object's type.
		              for(DwgObject dwgObject :odiObjects)
		              {
		                if(dwgObject.hasIndChangeField())
		                {
		                  if(!OdiVcsOperation.isCalledFromTagOperation)
		                  {
												DwgConnectConnection repoConn = isMasterRepoObject(dwgObject) ? pMasterRepository : pWorkRepository;
												dwgObject.updateIndChange(null,false, repoConn);
		                    dwgObject.setIndChange(null);
		                  }
		                  else
		                  {
												// during a tag operation the update runs directly on the JDBC connection
												Connection repoConn = isMasterRepoObject(dwgObject)?pMasterRepository.getConnectConnection().getdBConnection():pWorkRepository.getConnectConnection().getdBConnection();
		                    String UPDATE_IND_QRY = dwgObject.getUpdateIndChangeQry(null);
		                    PreparedStatement stmt = repoConn.prepareStatement(UPDATE_IND_QRY);
		                    stmt.executeUpdate();
		                    // The statement is closed only when executeUpdate succeeds. On failure
		                    // the exception is wrapped and rethrown, and the transaction template
		                    // sees it.
		                    stmt.close();                    
		                  }
		                }
		              }
		              return null;
		            }
		            catch (Exception e)
		            {
		              throw new RuntimeException(e);
		            }
		          }
		        });
		      return null;
		    }
		  });
		
	}
	
	public static boolean isObjectAddedToVcs(DwgObject dwgObject)
	{
		// An object counts as added to VCS when any version information exists for it.
		return (OdiVcsUtils.getVersionInformation(dwgObject)==null?false:true);
	}
	
	public static boolean isObjectAddedToVcs(IOdiEntity odiEntity,OdiInstance odiInstance)
	{
		return (OdiVcsUtils.getVersionInformation(odiEntity,odiInstance)==null?false:true);
	}
	
	}
