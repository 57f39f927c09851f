package oracle.odi.core.service.scs;

import java.util.List;
import java.util.Map;

import oracle.odi.core.service.storage.OdiStorageServiceHelper;

/**
 * Connecting ODI to Storage Cloud Service for file upload and download
 * 
 */
public interface IOdiStorageCloudService {

	/**
	 * This method is responsible for initializing the authentication for using
	 * the Cloud Service REST API's
	 */
	boolean testConnection(OdiStorageCSConnectionInfo cSConnectionInfo)
			throws OdiStorageCloudServiceException;

	/**
	 * This method will upload all the files adhering to the passed in filter to
	 * the target container.
	 * 
	 * @param aOdiStorageCloudServiceProperties
	 * @return uploaded Filemeta
	 */

	Map<String, String> upload(
			OdiStorageCloudServiceProperties aOdiStorageCloudServiceProperties)
			throws OdiStorageCloudServiceException;

	/**
	 * This method will download all the files adhering to the passed in filter
	 * from the source container to the target location.
	 * 
	 * @param aOdiStorageCloudServiceProperties
	 *            source, target and file name filter of the download
	 * @return downloaded Filepath reference
	 * @throws OdiStorageCloudServiceException
	 */
	public Map<String, String> download(
			OdiStorageCloudServiceProperties aOdiStorageCloudServiceProperties)
			throws OdiStorageCloudServiceException;

	/**
	 * This method will list all the Containers in result
	 * 
	 * @return container names
	 */
	public List<String> listContainers() throws OdiStorageCloudServiceException;

	/**
	 * This method will delete the specified container in result
	 */
	public void deleteContainer(String containerName, boolean isChildFileExist)
			throws OdiStorageCloudServiceException;

	/**
	 * This method will delete all the files adhering to the passed in filter
	 * from the source container.
	 * 
	 * @param aOdiStorageCloudServiceProperties
	 *            source and file name filter of the delete
	 * @throws OdiStorageCloudServiceException
	 */
	public Map<String, String> delete(
			OdiStorageCloudServiceProperties aOdiStorageCloudServiceProperties)
			throws OdiStorageCloudServiceException;

	/**
	 * This method will create a container
	 */
	public void createContainer(String containerName,
			OdiStorageServiceHelper.StorageContainerType containerType)
			throws OdiStorageCloudServiceException;

}
