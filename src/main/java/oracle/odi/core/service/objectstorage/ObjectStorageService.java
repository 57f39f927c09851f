/*
 * Offers static entry points for object storage upload, download, delete and bucket file listing,
 * each resolving storage settings from a logical schema through OdiStorageServiceHelper. Each call
 * builds a new helper and a new OdiObjectStorageService from the resolved connection info. It
 * fills an OdiObjectStorageProperties where needed and hands the work to that service. No state is
 * kept between calls apart from the resource bundle. Errors that are already
 * OdiObjectStorageServiceException pass through unchanged; any other exception is wrapped as the
 * cause with a null message handle.
 */
package oracle.odi.core.service.objectstorage;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.service.storage.OdiStorageServiceHelper;
import oracle.odi.domain.util.Assert;

import org.apache.commons.lang.StringUtils;

/**
 * This is the external API for logical ObjectStorage Service.
 * It instantiates the proper service implementation class and forwards the request to it for all the operations.
 */
public class ObjectStorageService {
  
  /**
   * Loaded once at class initialization; it supplies the field labels used in error messages when
   * a bucket name or work directory is blank.
   */
  private static ResourceBundle repositoryRes = ResourceBundle.getBundle("com/torrorix/res/repository");
  
  public static Map<String,String> upload(final OdiInstance odiInstance, final String srcLogicalSchema, final String trgLogicalSchema,
    final String fileFilter, final boolean overWrite, final Integer retryNumber, final Integer retryIntervalSeconds)
    throws OdiObjectStorageServiceException {

    try {
      OdiStorageServiceHelper serviceHelper = new OdiStorageServiceHelper(odiInstance);
      // Upload resolves the connection from the target schema, download from the source schema.
      // Connection info of another type fails the cast, and the generic catch wraps that failure.
      OdiObjectStorageConnectionInfo connInfo = (OdiObjectStorageConnectionInfo) serviceHelper
          .getStorageConnectionInfo(trgLogicalSchema,
              OdiStorageServiceHelper.StorageType.OBJECT_STORAGE);

      IOdiObjectStorageService objectStorageService = new OdiObjectStorageService(connInfo, odiInstance);

      OdiObjectStorageProperties props = new OdiObjectStorageProperties();
      props.setSrcLogicalSchema(srcLogicalSchema);
      props.setTrgLogicalSchema(trgLogicalSchema);
      props.setFileFilter(fileFilter);
      props.setOverwrite(overWrite);
      props.setRetryOnError(retryNumber);
      props.setRetryIntervalSeconds(retryIntervalSeconds);

      return objectStorageService.upload(props);
    } catch (OdiObjectStorageServiceException se) {
      // Rethrown as is, so the original message handle and arguments are not hidden under a
      // wrapper.
      throw se;
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e, null);
    }
  }

  public static List<File> getAllFilesFromBucket(OdiInstance pOdiInstance, String objectStorageLogicalSchema) throws OdiObjectStorageServiceException {
    try {
      // These checks run inside the try, so anything they throw other than
      // OdiObjectStorageServiceException is wrapped by the last catch.
      Assert.notNull(pOdiInstance, "pOdiInstance");
      Assert.notNull(objectStorageLogicalSchema,  "objectStorageLogicalSchema");
      
      OdiStorageServiceHelper serviceHelper = new OdiStorageServiceHelper(pOdiInstance);

      OdiObjectStorageConnectionInfo connInfo = (OdiObjectStorageConnectionInfo) serviceHelper
          .getStorageConnectionInfo(objectStorageLogicalSchema,
              OdiStorageServiceHelper.StorageType.OBJECT_STORAGE);

      IOdiObjectStorageService objectStorageService = new OdiObjectStorageService(connInfo, pOdiInstance);
      
      // The bucket name is the storage holder of the schema. A blank or null value stops the call
      // with an error naming the physical schema and the bucket-name field label.
      String bucketName = serviceHelper.getStorageHolderName(objectStorageLogicalSchema, OdiStorageServiceHelper.StorageType.OBJECT_STORAGE);
      if (StringUtils.isBlank(bucketName)) {
        String physicalSchemaName = serviceHelper.getPhysicalSchema(objectStorageLogicalSchema).getObjectInstanceName();
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_PS_FIELD, physicalSchemaName, repositoryRes.getString("ObjStorage.bucketName"));
      }

      // The work directory is passed as the target location for the fetched files, and a blank one
      // is rejected the same way.
      String workDir = serviceHelper.getWorkDirectory(objectStorageLogicalSchema);
      if (StringUtils.isBlank(workDir)) {
        String physicalSchemaName = serviceHelper.getPhysicalSchema(objectStorageLogicalSchema).getObjectInstanceName();
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_PS_FIELD, physicalSchemaName, repositoryRes.getString("ObjStorage.workDir"));
      }
      
      return objectStorageService.getAllObjectsFromBucket(bucketName, workDir);
      
    } catch (OdiObjectStorageServiceException se) {
      throw se;
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e, null);
    }
  }

  public static Map<String,String> download(OdiInstance odiInstance, String srcLogicalSchema, final String trgLogicalSchema,
      final String fileFilter, final boolean overWrite, final Integer retryNumber, final Integer retryIntervalSeconds)
          throws OdiObjectStorageServiceException {

    try {
      OdiStorageServiceHelper serviceHelper = new OdiStorageServiceHelper(odiInstance);
      // The connection comes from the source schema here, not the target as in upload.
      OdiObjectStorageConnectionInfo connInfo = (OdiObjectStorageConnectionInfo) serviceHelper
          .getStorageConnectionInfo(srcLogicalSchema,
              OdiStorageServiceHelper.StorageType.OBJECT_STORAGE);

      IOdiObjectStorageService objectStorageService = new OdiObjectStorageService(connInfo, odiInstance);

      OdiObjectStorageProperties props = new OdiObjectStorageProperties();
      props.setSrcLogicalSchema(srcLogicalSchema);
      props.setTrgLogicalSchema(trgLogicalSchema);
      props.setFileFilter(fileFilter);
      props.setOverwrite(overWrite);
      // Retry values may be null; they replace the 0 defaults of OdiObjectStorageProperties as
      // given.
      props.setRetryOnError(retryNumber);
      props.setRetryIntervalSeconds(retryIntervalSeconds);

      return objectStorageService.download(props);
    } catch (OdiObjectStorageServiceException se) {
      throw se;
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e, null);
    }
  }

  /**
   * To delete an object in the given objectStorage.
   * 
   * @param odiInstance
   *  -- The odiInstance for current context.
   * @param objectStorageLogicalSchema
   *  -- Logical schema of objectStorage object to be deleted.
   * @param fileFilter
   *  -- pattern of the objects to be deleted.
   *  Accepts * and ? wildcard characters.
   *  Multiple filters to be separated by ;
   *  example: file1;file*To*Delete.*;file?ToDelete.*
   * @param retryNumber
   *  -- Number of retries
   * @param retryIntervalSeconds
   * @throws OdiObjectStorageServiceException
   * @return Map<String,String>
   *  -- Response containing key as the name of the object deleted and value as the operation status.
   */
  public static Map<String,String> delete(OdiInstance odiInstance, String objectStorageLogicalSchema,
      final String fileFilter, final Integer retryNumber, final Integer retryIntervalSeconds)
      throws OdiObjectStorageServiceException {

    try {
      OdiStorageServiceHelper serviceHelper = new OdiStorageServiceHelper(odiInstance);
      OdiObjectStorageConnectionInfo connInfo = (OdiObjectStorageConnectionInfo) serviceHelper
          .getStorageConnectionInfo(objectStorageLogicalSchema, OdiStorageServiceHelper.StorageType.OBJECT_STORAGE);

      IOdiObjectStorageService objectStorageService = new OdiObjectStorageService(connInfo, odiInstance);

      OdiObjectStorageProperties props = new OdiObjectStorageProperties();
      // Delete sets only the target schema, filter and retries. The source schema stays null and
      // overwrite stays false.
      props.setTrgLogicalSchema(objectStorageLogicalSchema);
      props.setFileFilter(fileFilter);
      props.setRetryOnError(retryNumber);
      props.setRetryIntervalSeconds(retryIntervalSeconds);

      return objectStorageService.delete(props);
    } catch (OdiObjectStorageServiceException se) {
      throw se;
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e, null);
    }
  }
}
