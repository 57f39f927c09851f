package oracle.odi.core.service.objectstorage;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Responsible for invoking the operations that can be performed for ObjectStorage
 * 
 */
public interface IOdiObjectStorageService {


  /**
   * Tests connectivity to the cloud service.
   * 
   * @return true if connection is successful.
   * @throws OdiObjectStorageServiceException
   */
  boolean testConnection() throws OdiObjectStorageServiceException;

  /**
   * Get list of ALL buckets in the cloud service.
   * 
   * @return a List containing the names of the buckets.
   * @throws OdiObjectStorageServiceException
   */
  List<String> getAllBuckets() throws OdiObjectStorageServiceException;

  /**
   * Upload file(s) to the cloud service.
   * 
   * @param props - the properties containing the information pertaining to the upload.
   * 
   * @return a Map containing the status of the files involved in the operation. 
   * @throws OdiObjectStorageServiceException
   */
  Map<String, String> upload(OdiObjectStorageProperties props) throws OdiObjectStorageServiceException;

  /**
   * Download file(s) from the cloud service.
   * 
   * @param props - the properties containing the information pertaining to the download.
   * 
   * @return a Map containing the status of the files involved in the operation. 
   * @throws OdiObjectStorageServiceException
   */
  Map<String, String> download(OdiObjectStorageProperties props) throws OdiObjectStorageServiceException;

  /**
   * Delete file(s) from the cloud service.
   * 
   * @param props - the properties containing the information pertaining to the delete.
   * 
   * @return a Map containing the status of the files involved in the operation. 
   * @throws OdiObjectStorageServiceException
   */
  Map<String, String> delete(OdiObjectStorageProperties props) throws OdiObjectStorageServiceException;

  /**
   * Get list of ALL objects from a Bucket in cloud service.
   * 
   * @param bucketName - bucket name along with compartment name.
   * 
   * @return a List containing the names of all objects present in the bucket. 
   * @throws OdiObjectStorageServiceException
   */
  List<String> listAllObjectsFromBucket(String bucketName) throws OdiObjectStorageServiceException;

  /**
   * Delete the contents of the bucket
   * 
   * @param bucketName - bucket name along with compartment name.
   * 
   * @throws OdiObjectStorageServiceException
   */
  void deleteAllObjects(String bucketName) throws OdiObjectStorageServiceException;

  /**
   * Delete a bucket in cloud service.
   * 
   * @param bucketName       - bucket name along with compartment name.
   * @param compartmentName  - compartment name of the bucket.
   * @param withObjects      - true, if non-empty bucket to be deleted including objects.
   * 
   * @throws OdiObjectStorageServiceException
   */
  void deleteBucket(String bucketName, String compartmentName, boolean withObjects) throws OdiObjectStorageServiceException;

  /**
   * Creates a bucket in cloud service.
   * 
   * @param bucketName       - bucket name along with compartment name.
   * @param compartmentName  - compartment name of the bucket.
   * 
   * @throws OdiObjectStorageServiceException
   */
  void createBucket(String bucketName, String compartmentName) throws OdiObjectStorageServiceException;
  
  /**
   * Get list of ALL file objects from a Bucket in cloud service.
   * 
   * @param bucketName - bucket name along with compartment name.
   * 
   * @return a List containing the file objects present in the bucket. 
   * @throws OdiObjectStorageServiceException
   */
  List<File> getAllObjectsFromBucket(String bucketName, String targetLocation)
    throws OdiObjectStorageServiceException;
  
  /**
   * Get single file object from a Bucket in cloud service.
   * 
   * @param bucketName - bucket name along with compartment name.
   * 
   * @return a File object present in the bucket. 
   * @throws OdiObjectStorageServiceException
   */
  File getObjectFromBucket(String bucketName, String objectName, String targetLocation, String tempDirPath)
    throws OdiObjectStorageServiceException;

}
