/*
 * Connects ODI to OCI Object Storage and Identity through the OCI SDK to test credentials, list,
 * create and delete buckets, and move files between buckets and local or HDFS directories that are
 * resolved from logical schemas. Most public operations first call getConnection, which validates
 * connInfo, writes the private key to a file when only its contents are usable and builds a
 * region-bound client; they then fetch the namespace through getNameSpaceObj and close the client
 * in a finally block. Bulk upload, download and delete return a map from object name to a status
 * text, and route per-object SDK failures through handleObjectStorageDown, which either retries or
 * records the error. connInfo is shared mutable state, because getConnection can repoint its
 * private key path for every later authentication build. Trust store system properties are cleared
 * around namespace and identity calls and restored afterwards.
 */
package oracle.odi.core.service.objectstorage;

import com.google.common.base.Supplier;
import com.oracle.bmc.Region;
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.bmc.auth.SimplePrivateKeySupplier;
import com.oracle.bmc.identity.IdentityAsync;
import com.oracle.bmc.identity.IdentityAsyncClient;
import com.oracle.bmc.identity.model.Compartment;
import com.oracle.bmc.identity.model.Tenancy;
import com.oracle.bmc.identity.model.User;
import com.oracle.bmc.identity.requests.GetTenancyRequest;
import com.oracle.bmc.identity.requests.GetUserRequest;
import com.oracle.bmc.identity.requests.ListCompartmentsRequest;
import com.oracle.bmc.identity.responses.GetTenancyResponse;
import com.oracle.bmc.identity.responses.GetUserResponse;
import com.oracle.bmc.identity.responses.ListCompartmentsResponse;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.objectstorage.ObjectStorage;
import com.oracle.bmc.objectstorage.ObjectStorageClient;
import com.oracle.bmc.objectstorage.model.BucketSummary;
import com.oracle.bmc.objectstorage.model.CreateBucketDetails;
import com.oracle.bmc.objectstorage.model.ObjectSummary;
import com.oracle.bmc.objectstorage.requests.CreateBucketRequest;
import com.oracle.bmc.objectstorage.requests.DeleteBucketRequest;
import com.oracle.bmc.objectstorage.requests.DeleteObjectRequest;
import com.oracle.bmc.objectstorage.requests.GetBucketRequest;
import com.oracle.bmc.objectstorage.requests.GetNamespaceRequest;
import com.oracle.bmc.objectstorage.requests.GetObjectRequest;
import com.oracle.bmc.objectstorage.requests.ListBucketsRequest;
import com.oracle.bmc.objectstorage.requests.ListObjectsRequest;
import com.oracle.bmc.objectstorage.requests.PutObjectRequest;
import com.oracle.bmc.objectstorage.responses.GetNamespaceResponse;
import com.oracle.bmc.objectstorage.responses.GetObjectResponse;
import com.oracle.bmc.objectstorage.responses.ListBucketsResponse;
import com.oracle.bmc.objectstorage.responses.ListObjectsResponse;
import com.oracle.bmc.objectstorage.transfer.UploadConfiguration;
import com.oracle.bmc.objectstorage.transfer.UploadManager;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.framework.util.SnpsFileUtils;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.SnpsTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.service.storage.OdiStorageServiceHelper;
import oracle.odi.hdfs.client.api.IOdiHDFSClient;
import oracle.odi.hdfs.client.api.OdiHadoopClasspathHelper;
import oracle.odi.runtime.agent.execution.interpreter.OdiPigHelper;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * ODI Object Storage Impl class
 */
public class OdiObjectStorageService implements IOdiObjectStorageService {


  /**
   * Logger.
   */
  public static Logger logger =
    Logger.getLogger("oracle.odi.core.service.objectstorage");

  /**
   * Resource Bundle
   */
  private static ResourceBundle repositoryRes =
    ResourceBundle.getBundle("com/torrorix/res/repository");

  /**
   * Object Storage Connection properties
   */
  private static HashSet<String> objectStorageConnectionProperties = new HashSet<String>();

  static {
    // These ten names are exactly the set for which isObjectStorageConnectionProperty answers
    // true; HashSet.contains compares with String.equals, so a name that differs in case or
    // spacing is not recognized.
    objectStorageConnectionProperties.add("Tenant OCID");
    objectStorageConnectionProperties.add("Tenant Name");
    objectStorageConnectionProperties.add("User OCID");
    objectStorageConnectionProperties.add("User Name");
    objectStorageConnectionProperties.add("Fingerprint");
    objectStorageConnectionProperties.add("Private Key");
    objectStorageConnectionProperties.add("Private Key Path");
    objectStorageConnectionProperties.add("Passphrase");
    objectStorageConnectionProperties.add("Swift Password");
    objectStorageConnectionProperties.add("Region");

  }

  /** Instance of OdiInstance provided by the processor */
  private OdiInstance odiInstance;

  /**
   * Supplies credentials, region and key location to every call on this instance. getConnection
   * may replace its private key path with a temp file path, and buildSimpleAuthentication and
   * getAllCompartments read the path as it stands, so they see that temp file only after
   * getConnection has run on this instance.
   */
  private OdiObjectStorageConnectionInfo connInfo;

  /**
   * Only stores the two references; nothing is validated or contacted until an operation calls
   * getConnection. odiInstance is handed to each OdiStorageServiceHelper created later for schema,
   * trust store and directory lookups.
   */
  public OdiObjectStorageService(
    OdiObjectStorageConnectionInfo connectionInfo, OdiInstance odiInstace) {
    connInfo = connectionInfo;
    odiInstance = odiInstace;
  }

  /**
   * Returns true only when the Object Storage namespace can be fetched and
   * validateSwiftConnectivity accepts whichever tenant and user names are set. SDK failures become
   * OdiObjectStorageServiceException messages, and region problems are reported as an invalid
   * Region input so the user sees which field to correct.
   */
  @Override
  public boolean testConnection() throws OdiObjectStorageServiceException {
    logger.info("OdiObjectStorageService invoked with connection info:  " +
                connInfo.toString());

    // Blank tenant, user, fingerprint, key path or region are rejected inside getConnection before
    // any network traffic, and the private key file is resolved there, so the identity calls in
    // validateSwiftConnectivity find a key path that names a written file.
    ObjectStorage client = getConnection();

    GetNamespaceResponse namespaceResponse = null;
    try {
      namespaceResponse = getNameSpaceObj(client);
    } catch (BmcException e) {
      // An unresolvable host two causes deep, whose wrapping message contains the region id, is
      // taken as a mistyped region because the service host name is built from the region; any
      // other SDK failure is wrapped as a failed test-connection operation with the original
      // exception kept as its cause.
      Throwable cause = e.getCause();
      if (cause != null && cause.getCause() instanceof UnknownHostException &&
          e.getCause().getMessage().contains(connInfo.getRegionID()))
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_INPUT,
                                                   "Region");
      else
        throw new OdiObjectStorageServiceException(e,
                                                   Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                   repositoryRes.getString("ObjStorage.testConnection"));

    } catch (IllegalArgumentException e) {

      // getNameSpaceObj passes the region id to Region.fromRegionId before calling the service, so
      // an IllegalArgumentException naming the region is reported as an invalid Region. One whose
      // message lacks the region id is not rethrown: namespaceResponse stays null and the method
      // returns false.
      if (e.getMessage().contains(connInfo.getRegionID()))
        // Invalid Region..Show Pretty msg
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_INPUT,
                                                   "Region");
    }

    // Proceed with Swift connectivity check now
    if (namespaceResponse != null) {
      // The identity checks run only after the namespace call succeeded, so credential and region
      // failures surface from the storage check before any identity call is made.
      validateSwiftConnectivity();
      return true;
    }

    // Reached through the IllegalArgumentException branch above when its message did not mention
    // the region id.
    return false;
  }

  /**
   * Validates Tenant and User OCID / Name Mismatch
   * @throws OdiObjectStorageServiceException
   */
  private void validateSwiftConnectivity() throws OdiObjectStorageServiceException {
    logger.fine("OdiObjectStorageService.validateSwiftConnectivity invoked with connection info");
    IdentityAsync identitySync = null;


    // Clear the truststore if present and set it back later
    OdiStorageServiceHelper serviceHelper =
      new OdiStorageServiceHelper(odiInstance);

    // An empty map after this call means nothing was cleared, which is why the finally block skips
    // the restore in that case; when values were saved they are put back even if a name check
    // throws.
    Map<String, String> systemSettingsMap = new HashMap<String, String>();
    serviceHelper.clearAndGetTrustStoreProps(systemSettingsMap);

    try {
      // The tenant check is optional: with a blank tenant name no tenancy request is made. When
      // set, the tenancy fetched by Tenant OCID must have the same name ignoring case, so a
      // tenancy named "MyTenancy" matches an entered "mytenancy", while "OtherTenancy" raises the
      // Tenant Name / Tenant OCID mismatch.
      if (!StringUtils.isBlank(connInfo.getTenantName())) {
        // Validate Tenant name
        GetTenancyRequest tenancyRequest =
          GetTenancyRequest.builder().tenancyId(connInfo.getTenantOCID()).build();

        SimpleAuthenticationDetailsProvider provider =
          buildSimpleAuthentication();

        identitySync = new IdentityAsyncClient(provider);
        // The identity client gets an explicit endpoint built from the region id by
        // getApiEndPoint, so a wrong region here shows up as a call failure that the generic catch
        // below reports as a failed test connection.
        identitySync.setEndpoint(getApiEndPoint());

        Future<GetTenancyResponse> tenRes =
          identitySync.getTenancy(tenancyRequest, null);

        // Future.get blocks until the asynchronous call finishes; an ExecutionException or
        // InterruptedException from it lands in the generic catch below.
        Tenancy tenant = tenRes.get().getTenancy();
        if (!tenant.getName().equalsIgnoreCase(connInfo.getTenantName())) {
          throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INPUT_NOT_MATCHING,
                                                     "Tenant Name", "Tenant OCID");
        }
      }


      // Same optional rule for the user: skipped when the user name is blank, otherwise the user
      // fetched by User OCID must carry the entered name ignoring case. The identity client is
      // created lazily, so at most one is built per call and it serves both checks.
      if (!StringUtils.isBlank(connInfo.getUserName())) {
        // Validate User name
        GetUserRequest userRequest =
          GetUserRequest.builder().userId(connInfo.getUserOCID()).build();

        // reuse identitySync

        if (identitySync == null) {
          SimpleAuthenticationDetailsProvider provider =
            buildSimpleAuthentication();

          identitySync = new IdentityAsyncClient(provider);
          identitySync.setEndpoint(getApiEndPoint());
        }

        Future<GetUserResponse> userRes =
          identitySync.getUser(userRequest, null);

        User user = userRes.get().getUser();
        if (!user.getName().equalsIgnoreCase(connInfo.getUserName())) {
          throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INPUT_NOT_MATCHING,
                                                     "User Name", "User OCID");
        }
      }

    } catch (OdiObjectStorageServiceException se) {
      // Rethrown unchanged so the specific mismatch message survives; without this clause the
      // generic catch below would wrap it as a failed operation.
      throw se;
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e,
                                                 Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                 repositoryRes.getString("ObjStorage.testConnection"));

    } finally {
      // Closing and restoring happen on every exit path, including mismatch exceptions;
      // closeIdentitySync accepts the null left when neither name was set.
      closeIdentitySync(identitySync);
      if (!systemSettingsMap.isEmpty())
        serviceHelper.setSystemPropertySettings(systemSettingsMap);
    }

  }

  /**
   * Builds simple auth obj using connection info
   * @return
   */
  private SimpleAuthenticationDetailsProvider buildSimpleAuthentication() {
    // Setup Object Storage Connection Object
    Supplier<InputStream> privateKeySupplier =
      (Supplier) new SimplePrivateKeySupplier(connInfo.getPrivateKeyFilePath());

    // The key supplier reads connInfo's current key path, so the credentials reflect any temp key
    // file getConnection wrote earlier. This builder is used by getConnection after the path is
    // resolved and by validateSwiftConnectivity, which testConnection calls only after
    // getConnection.
    SimpleAuthenticationDetailsProvider provider =
      SimpleAuthenticationDetailsProvider.builder().tenantId(connInfo.getTenantOCID()).userId(connInfo.getUserOCID()).fingerprint(connInfo.getFingerPrint()).privateKeySupplier(privateKeySupplier)
      .passPhrase(new String(connInfo.getPassPhrase())).build();
    return provider;
  }

  /**
   * Produces a new ObjectStorageClient on each call; the caller owns it and closes it through
   * closeObjectStorageClient. The steps run as required-field check, key file resolution,
   * authentication build, then region selection. Any other exception, such as an I/O failure while
   * writing the temp key file, becomes OBJECT_STORAGE_CONN_FAILED with the cause attached.
   */
  private ObjectStorage getConnection() throws OdiObjectStorageServiceException {
    ObjectStorage client = null;

    try {
      validateConnectionParams();

      // if the Private Key content is available
      // , it is used to construct the contents to local file path
      File privateKeyFile = new File(connInfo.getPrivateKeyFilePath());
      // An existing file at the configured path is used as the private key. Otherwise the
      // configured contents are written to a new temp file, and connInfo is repointed to it for
      // later calls.
      if (privateKeyFile.exists()) {
        String privateKeyFilePath = connInfo.getPrivateKeyFilePath();
      } else {
        // Create a new temp file
        // holding the private key contents and
        // re-update connection info with the new path
        File tmpFolder =
          new File(OdiObjectStorageConstants.OBJECT_STORAGE_TMP_FOLDER);

        // Create parent paths if not exists
        tmpFolder.mkdirs();

        // Unique file, readable and writable by the owner only
        File newFile =
          Files.createTempFile(tmpFolder.toPath(), "oci_api_key", ".pem").toFile();
        newFile.setReadable(false, false);
        newFile.setReadable(true, true);
        newFile.setWritable(false, false);
        newFile.setWritable(true, true);

        // Write private key contents into the file
        FileUtils.writeStringToFile(newFile,
                                    connInfo.getPrivateKeyFileContents());

        String filePath = newFile.getAbsolutePath();
        // After this update the next getConnection finds the written file and takes the first
        // branch, so the key contents are written once per connInfo rather than on every
        // operation. For example, a configured path that does not exist leads to a file named
        // oci_api_key<random>.pem in the temp folder being used from then on.
        connInfo.setPrivateKeyFilePath(filePath);
      }

      SimpleAuthenticationDetailsProvider provider =
        buildSimpleAuthentication();


      ObjectStorageClient objectStorageClient =
        new ObjectStorageClient(provider);

      if (objectStorageClient == null)
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_CONN_FAILED);


      // The region is set from the raw region id string and the SDK derives the service host from
      // it, which is why testConnection treats an unresolvable host that mentions the region as a
      // bad region.
      objectStorageClient.setRegion(connInfo.getRegionID());

      logger.info("OdiObjectStorageService:getConnection() successfully retrieved connection to Object Storage");


      return objectStorageClient;

    } catch (OdiObjectStorageServiceException e) {
      // Exceptions already of the service's own type, mainly the invalid-input error from
      // validateConnectionParams, pass through unchanged so the user sees which fields are missing
      // instead of a generic connection failure.
      throw e;
    } catch (Exception ex) {
      throw new OdiObjectStorageServiceException(ex,
                                                 Messages.OBJECT_STORAGE_CONN_FAILED);


    }

  }

  /**
   * Validates pre-requisite connection params
   * @throws OdiObjectStorageServiceException
   */
  private void validateConnectionParams() throws OdiObjectStorageServiceException {

    // Every blank field is collected before failing so that one message names them all. For
    // example, a blank tenant OCID and fingerprint with everything else set give the argument
    // "Tenant OCID,Fingerprint".
    String arg = null;

    if (StringUtils.isBlank(connInfo.getTenantOCID())) {
      arg = "Tenant OCID";
    }

    if (StringUtils.isBlank(connInfo.getUserOCID())) {
      arg =
          arg == null ? "User OCID" : arg + "," + "User OCID";
    }

    if (StringUtils.isBlank(connInfo.getFingerPrint())) {
      arg =
          arg == null ? "Fingerprint" : arg + "," + "Fingerprint";
    }


    // Only the key path is required here, under the label "Private Key"; whether it names an
    // existing file or the key contents must be written out is decided afterwards in
    // getConnection.
    if (StringUtils.isBlank(connInfo.getPrivateKeyFilePath())) {
      arg =
          arg == null ? "Private Key" : arg + "," + "Private Key";
    }

    if (StringUtils.isBlank(connInfo.getRegionID())) {
      arg =
          arg == null ? "Region" : arg + "," + "Region";
    }

    if (arg != null)
      throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_INPUT,
                                                 arg);

  }

  /**
   * Both close helpers accept null and turn any close failure into a warning, so they can sit in
   * finally blocks without replacing an exception that is already propagating.
   */
  private void closeObjectStorageClient(ObjectStorage client) {
    try {
      if (client != null)
        client.close();
    } catch (Exception e) {
      logger.warning("Failed to close Object Storage Client connection");
    }
  }

  private void closeIdentitySync(IdentityAsync identitySync) {
    try {
      if (identitySync != null)
        identitySync.close();
    } catch (Exception e) {
      logger.warning("Failed to close Object Storage identity connection");
    }
  }

  /**
   * Collects bucket names across the compartment IDs from getAllCompartments, following page
   * tokens within each compartment and reusing one namespace for every request. Names are appended
   * in compartment then page order, and duplicates are not removed. A BmcException other than 404
   * leaves this method unwrapped, since only the service's own exception type is caught and
   * rethrown here.
   */
  @Override
  public List<String> getAllBuckets() throws OdiObjectStorageServiceException {
    logger.fine("OdiObjectStorageService:getAllBuckets() invoked");

    ObjectStorage client = null;
    List<String> allBucketNames = new ArrayList<String>();
    try {
      client = getConnection();
      GetNamespaceResponse namespaceResponse = getNameSpaceObj(client);

      // Fetch all compartments
      List<String> allCompartments = getAllCompartments();

      // Forming request object for every compartment recursively
      for (String compId : allCompartments) {
        // One builder per compartment serves all of its pages; only the page token changes between
        // requests, starting from null for the first page.
        ListBucketsRequest.Builder listBucketsBuilder =
          ListBucketsRequest.builder().namespaceName(namespaceResponse.getValue()).compartmentId(compId);
        String nextToken = null;
        do {
          listBucketsBuilder.page(nextToken);
          ListBucketsResponse listBucketsResponse = null;
          try {
            // On a 404 the continue jumps to the do-while condition with nextToken unchanged; on
            // the first page that token is null, so listing moves on to the next compartment.
            listBucketsResponse = client.listBuckets(listBucketsBuilder.build());
          } catch (BmcException be) {
            // Compartment Does not exists or not accessible to this user
            // Skipping this compartment
            logger.warning("Compartment with ID:" + compId + " does not exist or is not authorized for this user");
            // A 404 skips the compartment. Any other status is rethrown.
            if (be.getStatusCode() == 404)
              continue;
            else
              throw be;
          }


          // Retrieves all bucket IDs
          for (BucketSummary bucket : listBucketsResponse.getItems())
            allBucketNames.add(bucket.getName());

          // opcNextPage is null on the last page, which ends the loop for this compartment; three
          // pages of results mean three listBuckets calls with the tokens null, then the first and
          // then the second returned token.
          nextToken = listBucketsResponse.getOpcNextPage();

        } while (nextToken != null);
      }
      logger.fine("OdiObjectStorageService.getAllBuckets: successfully retrieved all buckets.");

    } catch (OdiObjectStorageServiceException e) {
      throw e;
    } finally {
      closeObjectStorageClient(client);
    }
    return allBucketNames;
  }

  /**
   * Fetches namespace from OCI
   * @param client
   * @return name space string
   */
  private String getNameSpace(ObjectStorage client) {
    // Returns only the namespace string for callers that do not need the response object; it
    // inherits the trust store handling and region id check of getNameSpaceObj.
    logger.fine("OdiObjectStorageService.getNameSpace invoked for client." +
                client);


    return getNameSpaceObj(client).getValue();

  }

  /**
   * Copies files matching the filter from the source logical schema's directory into the bucket
   * named by the target logical schema, and returns object name to status. Checks run in the order
   * properties, connection, source directory, bucket name, bucket existence, then the work
   * directory for HDFS, so the first missing piece is the one reported. An HDFS source is first
   * staged in a local folder and uploaded from there.
   */
  @Override
  public Map<String, String> upload(OdiObjectStorageProperties storageProperties) throws OdiObjectStorageServiceException {

    logger.fine("OdiObjectStorageService.upload invoked with properties." +
                storageProperties.toString());

    validateObjectStorageProperties(storageProperties,
                                    "ObjectStorageUpload");
    // One entry is added per attempted object name, with "Success" or an error text; this map is
    // the method's result.
    Map<String, String> allFiles = new HashMap<String, String>();

    ObjectStorage client = null;
    String localDirPath = null;
    File hdfsWorkDir = null;
    boolean isHDFS = false;
    String workDirPath = null;
    OdiStorageServiceHelper serviceHelper = null;

    try {

      serviceHelper = new OdiStorageServiceHelper(odiInstance);

      client = getConnection();
      GetNamespaceResponse namespaceResponse = getNameSpaceObj(client);

      String namespaceName = namespaceResponse.getValue();

      String sourceDir =
        serviceHelper.getSourceDirectory(storageProperties.getSrcLogicalSchema());

      // A blank directory is reported against the physical schema behind the source logical
      // schema, together with the field name to fill in.
      if (StringUtils.isBlank(sourceDir)) {
        String physicalSchemaName =
          serviceHelper.getPhysicalSchema(storageProperties.getSrcLogicalSchema()).getObjectInstanceName();
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_PS_FIELD,
                                                   physicalSchemaName,
                                                   repositoryRes.getString("ObjStorage.sourceDirectory"));
      }

      String bucketName =
        serviceHelper.getStorageHolderName(storageProperties.getTrgLogicalSchema(),
                                           OdiStorageServiceHelper.StorageType.OBJECT_STORAGE);

      if (StringUtils.isBlank(bucketName)) {
        String physicalSchemaName =
          serviceHelper.getPhysicalSchema(storageProperties.getTrgLogicalSchema()).getObjectInstanceName();

        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_PS_FIELD,
                                                   physicalSchemaName,
                                                   repositoryRes.getString("ObjStorage.bucketName"));

      }

      // isBucketExists opens and closes its own client through getConnection, separate from client
      // above; a missing bucket becomes OBJECT_STORAGE_BUCKET_NOT_EXISTS, while other SDK errors
      // it rethrows fall into the generic catch below.
      if (!isBucketExists(bucketName)) {

        String physicalSchemaName =
          serviceHelper.getPhysicalSchema(storageProperties.getTrgLogicalSchema()).getObjectInstanceName();


        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_BUCKET_NOT_EXISTS,
                                                   repositoryRes.getString("ObjectStorage.target"),
                                                   bucketName,
                                                   repositoryRes.getString("ObjStorage.bucketName"),
                                                   physicalSchemaName);

      }

      // Only the source schema's technology decides whether staging is needed; the target side is
      // resolved as an Object Storage bucket regardless.
      isHDFS = serviceHelper.isHDFS(storageProperties.getSrcLogicalSchema());

      List<File> filesToUpload = new ArrayList<File>();

      // if the source is on HDFS
      // download the source directory to local
      if (isHDFS) {

        // The staging area lives in the work directory of the target (bucket) logical schema, not
        // of the HDFS source.
        workDirPath =
            serviceHelper.getWorkDirectory(storageProperties.getTrgLogicalSchema());

        if (StringUtils.isBlank(workDirPath)) {
          String physicalSchemaName =
            serviceHelper.getPhysicalSchema(storageProperties.getTrgLogicalSchema()).getObjectInstanceName();

          throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_PS_FIELD,
                                                     physicalSchemaName,
                                                     repositoryRes.getString("ObjStorage.workDir"));
        }

        hdfsWorkDir = new File(workDirPath);
        if (!hdfsWorkDir.exists())
          hdfsWorkDir.mkdirs();


        // For example, a work directory "/tmp/odi" gives the staging folder
        // "/tmp/odi/objectstorage" with a '/' separator.
        localDirPath =
            (workDirPath + File.separatorChar + "objectstorage");


        File localDir = new File(localDirPath);
        // Leftovers from an earlier run are removed first so that only files downloaded now are
        // uploaded; the folder is deleted again in the finally block.
        if (localDir.exists())
          SnpsTools.deleteRecursive(localDir);

        localDir.mkdirs();


        // Source directory is on HDFS
        // Download it first to local folder

        SnpConnect snpconnectFile =
          serviceHelper.getDataServer(storageProperties.getSrcLogicalSchema());

        SnpConnect snpConnectHadoop =
          OdiPigHelper.getHadoopDataServer(snpconnectFile);

        IOdiHDFSClient hdfsClient =
          OdiHadoopClasspathHelper.getOdiHDFSClient(snpConnectHadoop);

        // The file filter is applied on the HDFS side, so everything that lands in the staging
        // folder is uploaded without being filtered again.
        hdfsClient.downloadFromHDFSToLocal(localDir.getAbsolutePath(),
                                           sourceDir,
                                           storageProperties.getFileFilter(),
                                           false);

        // Only the top level of the staging folder is listed here; subdirectories are expanded by
        // uploadFilesRecursively. Switching sourceDir to the staging folder makes object names
        // relative to it rather than to the HDFS path.
        filesToUpload = Arrays.asList(localDir.listFiles());
        // make local directory as src directory for upload
        sourceDir = localDir.getAbsolutePath();

      } else {
        // Local file system
        // Ensure Source dir exists

        File sourceDirFile = new File(sourceDir);


        if (!sourceDirFile.exists()) {
          String physicalSchemaName =
            serviceHelper.getPhysicalSchema(storageProperties.getSrcLogicalSchema()).getObjectInstanceName();


          throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_DIR_NOT_EXISTS,
                                                     repositoryRes.getString("ObjectStorage.source"),
                                                     sourceDir,
                                                     repositoryRes.getString("ObjStorage.dir"),
                                                     physicalSchemaName);
        }

        // For a local source the filter is applied while listing; any directory in the returned
        // list is uploaded with its whole contents by uploadFilesRecursively.
        filesToUpload =
            SnpsFileUtils.listLocalFilesOrDirBasedOnFilter(sourceDir,
                                                           storageProperties.getFileFilter());

      }

      // Multipart and parallel uploads let UploadManager split large files into parts sent
      // concurrently; this configuration applies to every file in the run.
      UploadConfiguration uploadConfiguration =
        UploadConfiguration.builder().allowMultipartUploads(true).allowParallelUploads(true).build();

      UploadManager uploadManager =
        new UploadManager(client, uploadConfiguration);


      // sourceDir is the root from which object names are derived: the configured directory for a
      // local source, the staging folder for HDFS.
      uploadFilesRecursively(uploadManager, filesToUpload, bucketName,
                             namespaceName, storageProperties, allFiles,
                             sourceDir);

      logger.fine("Source directory is : " + sourceDir);
      logger.fine("Target Bucket is : " + bucketName);
      logger.fine("Filter used is : " + storageProperties.getFileFilter());

    } catch (OdiObjectStorageServiceException se) {
      throw se;
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e,
                                                 Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                 repositoryRes.getString("ObjectStorageUpload"));
    } finally {
      closeObjectStorageClient(client);

      // localDirPath is assigned only for an HDFS source, so for a local source this cleanup
      // receives null; for HDFS it runs on failure too, leaving no staged copies behind.
      OdiStorageServiceHelper.deleteDirectory(localDirPath, true);


    }

    return allFiles;

  }

  /**
   * Validates storage run time properties
   * @param storageProperties
   * @param operationName
   * @throws OdiObjectStorageServiceException
   */
  private void
  validateObjectStorageProperties(OdiObjectStorageProperties storageProperties,
                                  String operationName) throws
    OdiObjectStorageServiceException {

    // Common input check for upload, download and delete, run before any connection is opened.
    // Blank fields are accumulated as in validateConnectionParams; a delete with blank target
    // schema and filter reports "Target logical schema,File filter", and the source schema is not
    // checked for delete.
    String arg = null;

    OdiStorageServiceHelper serviceHelper = null;
    serviceHelper = new OdiStorageServiceHelper(odiInstance);

    // Validate the parameters
    // for Delete, Source storage is fetched from target logical schema itself
    // Only target logical schema is validated
    if (!operationName.equals("ObjectStorageDelete")) {
      if (StringUtils.isBlank(storageProperties.getSrcLogicalSchema())) {
        arg = "Source logical schema";
      }
    }

    if (StringUtils.isBlank(storageProperties.getTrgLogicalSchema())) {
      arg =
          arg == null ? "Target logical schema" : arg + "," + "Target logical schema";
    }

    if (StringUtils.isBlank(storageProperties.getFileFilter())) {
      arg =
          arg == null ? "File filter" : arg + "," + "File filter";
    }

    if (arg != null)
      throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_INPUT,
                                                 arg);

    // if Retry on error non-zero
    // retry interval must be entered
    if (storageProperties.getRetryOnError().intValue() != 0) {
      // A non-zero retry count needs a non-zero interval: retryOnError 3 with retryIntervalSeconds
      // 0 is rejected, while retryOnError 0 accepts any interval because handleObjectStorageDown
      // then never calls retry.
      if (storageProperties.getRetryIntervalSeconds().intValue() == 0) {
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_RETRY_SECS_NOT_SPECIFIED,
                                                   "Retry interval",
                                                   "Retry on error");
      }
    }

    try {
      serviceHelper.validateSchemaProperties(storageProperties.getSrcLogicalSchema(),
                                             storageProperties.getTrgLogicalSchema(),
                                             OdiStorageServiceHelper.StorageType.OBJECT_STORAGE,
                                             operationName);

    } catch (Exception e) {
      // Any failure from the helper's schema checks is wrapped with a null message key, so the
      // helper's own error travels as the cause.
      throw new OdiObjectStorageServiceException(e, null);

    }


  }


  /**
   * Walks the list depth-first, uploading each regular file and descending into directories with
   * the same root, so each object name keeps the file's path below the root. Every attempted file
   * gets an entry in allFiles: "Success", a retry outcome or an error text. Exceptions other than
   * BmcException propagate to upload's generic catch and end the whole run.
   */
  private void uploadFilesRecursively(UploadManager uploadManager,
                                      List<File> filesToUpload,
                                      String bucketName, String nameSpaceName,
                                      OdiObjectStorageProperties storageProperties,
                                      Map<String, String> allFiles,
                                      String sourceDirRoot) throws OdiObjectStorageServiceException {

    for (File file : filesToUpload) {

      if (file.isDirectory()) {
        // Upload all files recursively
        List<File> nestedFiles = Arrays.asList(file.listFiles());
        uploadFilesRecursively(uploadManager, nestedFiles, bucketName,
                               nameSpaceName, storageProperties, allFiles,
                               sourceDirRoot);
        continue;
      }

      // For a file, upload it now

      String completeFilePath = file.getAbsolutePath();
      // sourceDirRoot is taken as the absolute path of the upload root. The substring also skips
      // the separator after it, so with root "/w/src", "/w/src/d/a.txt" becomes the object name
      // "d/a.txt".
      int sourceDirLen = new File(sourceDirRoot).getAbsolutePath().length();

      String completeFileName =
        completeFilePath.substring(sourceDirLen + 1);


      // replace the '\' in the intermediate file paths
      // since OCI file path is always '/' based
      completeFileName =
          completeFileName.replace(File.separator, "/");

      PutObjectRequest request =
        PutObjectRequest.builder().bucketName(bucketName).namespaceName(nameSpaceName).objectName(completeFileName).build();


      // allowOverwrite comes from the run's overwrite property; when it is false and the object
      // exists the upload fails, and handleObjectStorageDown records a 412 status as already
      // existing.
      UploadManager.UploadRequest uploadDetails =
        UploadManager.UploadRequest.builder(file).allowOverwrite(storageProperties.isOverwrite()).build(request);
      try {
        uploadManager.upload(uploadDetails);
        allFiles.put(completeFileName, "Success");

      } catch (BmcException be) {
        handleObjectStorageDown(be, storageProperties, null, null, null,
                                uploadManager, uploadDetails, null,
                                "ObjectStorageUpload", allFiles,
                                completeFileName);

      }

    }
  }

  /**
   * To Check if object store is down
   * Status 500: Internal Server Error
   * Status 429: Too Many Requests
   * @param be
   * @return true if any of these status code
   */
  private boolean isObjectStorageDown(BmcException be) {
    // These two statuses are the only ones that retry and handleObjectStorageDown treat as
    // transient; every other status fails at once.
    return (be.getStatusCode() == 500 || be.getStatusCode() == 429);
  }

  /**
   * Facilitates in retrying the operation up to retryNo times
   * @param uploadManager
   * @param request
   * @param listObjRequest
   * @param getObjectRequest
   * @param delObjectRequest
   * @param client
   * @param operationName
   * @param retryNo
   * @param retryInterval
   * @param fileName
   * @param fileList
   * @return
   * @throws OdiObjectStorageServiceException
   */
  private Object retry(UploadManager uploadManager,
                       UploadManager.UploadRequest request,
                       ListObjectsRequest listObjRequest,
                       GetObjectRequest getObjectRequest,
                       DeleteObjectRequest delObjectRequest,
                       ObjectStorage client, String operationName,
                       int retryNo, int retryInterval, String fileName,
                       Map<String, String> fileList) throws OdiObjectStorageServiceException {

    logger.fine("OdiObjectStorageService.retry invoked with retry number:" +
                retryNo + "retry interval seconds:" + retryInterval);

    // Each pass first sleeps retryInterval seconds, then repeats the operation chosen by
    // operationName and returns its response. A 500 or 429 counts one attempt and loops; any other
    // BmcException fails at once. With retryNo 3 and interval 10, up to three attempts follow the
    // original failure about 10 seconds apart, and the third transient failure is thrown.
    int count = 0;
    int maxTries = retryNo;

    while (true) {
      try {
        logger.fine("OdiObjectStorageService.retry invoked for operation:" +
                    operationName);
        // Sleeping before the first attempt puts a full interval between the failure that led here
        // and the repeat.
        TimeUnit.SECONDS.sleep(retryInterval);
        if (operationName.equals("ObjectStorageUpload")) {
          UploadManager.UploadResponse status = uploadManager.upload(request);
          fileList.put(fileName, "Success");
          return status;

        } else if (operationName.equals("ObjectStorageListAllObjects")) {
          // Listing returns its response without touching fileList, since it has no single file
          // name; callers cast the Object result to the response type that matches operationName.
          return client.listObjects(listObjRequest);
        } else if (operationName.equals("ObjectStorageDownload")) {
          GetObjectResponse status = client.getObject(getObjectRequest);
          fileList.put(fileName, "Success");
          return status;
        } else if (operationName.equals("ObjectStorageDelete")) {
          Object status = client.deleteObject(delObjectRequest);
          fileList.put(fileName, "Success");
          return status;
        }
      } catch (BmcException e) {
        // When count reaches maxTries after its increment, the last transient error is thrown as
        // the cause of a failed operation named by operationName.
        if (!isObjectStorageDown(e))
          throw new OdiObjectStorageServiceException(e,
                                                     Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                     repositoryRes.getString(operationName));

        else {
          // Its a Object Server Down exception
          // Retry based on max maxtries.
          if (isObjectStorageDown(e) && ++count == maxTries)
            throw new OdiObjectStorageServiceException(e,
                                                       Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                       repositoryRes.getString(operationName));
        }
      } catch (InterruptedException e) {
        // An interrupted sleep is logged and the loop goes on without incrementing count, so that
        // pass does not use up an attempt.
        logger.warning("Sleeping thread interrupted.");
      }
    }
  }


  /**
   * Lists compartments whose parent is the tenancy with a single asynchronous Identity call and no
   * page token, and returns their IDs in response order. Authentication is built inline with the
   * same fields as buildSimpleAuthentication. Any failure, including one raised through
   * Future.get, becomes OBJECT_STORAGE_OPERATION_FAILED.
   */
  public List<String> getAllCompartments() throws OdiObjectStorageServiceException {
    logger.fine("OdiObjectStorageService:getAllCompartments() invoked");

    IdentityAsync identitySync = null;
    List<String> allCompartmentIds = new ArrayList<String>();

    try {

      ListCompartmentsRequest listCompartmentRequest =
        ListCompartmentsRequest.builder().compartmentId(connInfo.getTenantOCID()).build();


      Supplier<InputStream> privateKeySupplier =
        (Supplier) new SimplePrivateKeySupplier(connInfo.getPrivateKeyFilePath());

      SimpleAuthenticationDetailsProvider provider =
        SimpleAuthenticationDetailsProvider.builder().tenantId(connInfo.getTenantOCID()).userId(connInfo.getUserOCID()).fingerprint(connInfo.getFingerPrint()).privateKeySupplier(privateKeySupplier)
        .passPhrase(new String(connInfo.getPassPhrase())).build();


      identitySync = new IdentityAsyncClient(provider);
      // The Identity client is directed at the region's identity endpoint, and the key file comes
      // from connInfo's current path, which getConnection may have replaced with a temp file.
      identitySync.setEndpoint(getApiEndPoint());
      Future<ListCompartmentsResponse> listCompartmentsResponseFut =
        identitySync.listCompartments(listCompartmentRequest, null);

      // Get back the results
      ListCompartmentsResponse listCompartmentsResponse =
        listCompartmentsResponseFut.get();

      List<Compartment> allCompartments =
        listCompartmentsResponse.getItems();
      for (Compartment compartment : allCompartments)
        allCompartmentIds.add(compartment.getId());
      
      
      
    } catch (OdiObjectStorageServiceException oe) {
      throw oe;
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e,
                                                 Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                 repositoryRes.getString("ObjStorage.listAllCompartments"));
    } finally {
      closeIdentitySync(identitySync);
    }

    return allCompartmentIds;
  }

  private String getApiEndPoint() throws OdiObjectStorageServiceException {
    logger.fine("OdiObjectStorageService:getApiEndPoint() invoked");

   
    // The region id becomes the second label of the identity host name; it is not checked here, so
    // a wrong id only fails once the host cannot be resolved.
    String apiEndpoint = "https://identity." + connInfo.getRegionID() + ".oraclecloud.com";

    return apiEndpoint;
  }

  /**
   * Creates the bucket in the given compartment within the connection's namespace, passing null
   * for every other CreateBucketDetails field. SDK errors are not caught here and reach the caller
   * as BmcException; the client is closed either way.
   */
  @Override
  public void createBucket(String bucketName,
                           String compartmentId) throws OdiObjectStorageServiceException {

    logger.fine("OdiObjectStorageService:createBucket() invoked for bucket " +
                bucketName + "compartmentID:" + compartmentId);

    ObjectStorage client = null;

    try {
      client = getConnection();


      CreateBucketDetails bucketDetails =
        new CreateBucketDetails(bucketName, compartmentId, null, null, null,
                                null, null);

      CreateBucketRequest createBucketRequest =
        CreateBucketRequest.builder().namespaceName(getNameSpace(client)).createBucketDetails(bucketDetails).build();

      client.createBucket(createBucketRequest);


    } finally {
      closeObjectStorageClient(client);
    }

  }

  /**
   * With forceDelete, deleteAllObjects empties the bucket through its own connection before the
   * bucket delete is sent; compartmentId is only logged. Every exception, including a service
   * exception from deleteAllObjects, is rewrapped as a failed deleteBucket operation.
   */
  @Override
  public void deleteBucket(String bucketName, String compartmentId,
                           boolean forceDelete) throws OdiObjectStorageServiceException {
    logger.fine("OdiObjectStorageService:deleteBucket() invoked for bucket " +
                bucketName + "compartmentID:" + compartmentId);

    ObjectStorage client = null;

    try {
      client = getConnection();


      if (forceDelete)
        deleteAllObjects(bucketName);


      DeleteBucketRequest deleteBucketRequest =
        DeleteBucketRequest.builder().namespaceName(getNameSpace(client)).bucketName(bucketName).build();

      client.deleteBucket(deleteBucketRequest);

    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e,
                                                 Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                 repositoryRes.getString("ObjStorage.deleteBucket"));

    } finally {
      closeObjectStorageClient(client);
    }
  }

  /**
   * Downloads every object of one listObjects page into workDirPath, with no filter, and returns
   * the written files in listing order. Object names containing '/' produce subdirectories under
   * the work directory. A blank bucket or work path is rejected before any connection is opened,
   * and a missing work directory is created.
   */
  @Override
  public List<File> getAllObjectsFromBucket(String bucketName,
                                            String workDirPath) throws OdiObjectStorageServiceException {

    logger.fine("OdiObjectStorageService:getAllObjectsFromBucket() invoked for bucket " +
                bucketName);

    ObjectStorage client = null;
    List<File> allFiles = new ArrayList<File>();
    try {

      if (StringUtils.isBlank(bucketName))
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_INPUT,
                                                   repositoryRes.getString("ObjStorage.bucketName"));


      if (StringUtils.isBlank(workDirPath))
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_EMPTY_PS_FIELD,
                                                   repositoryRes.getString("ObjStorage.workDir"));

      // Validate Work Dir
      File workDir = new File(workDirPath);

      if (!workDir.exists())
        workDir.mkdirs();


      client = getConnection();
      String nameSpace = getNameSpace(client);

      ListObjectsRequest listObjectsRequest =
        ListObjectsRequest.builder().namespaceName(nameSpace).bucketName(bucketName).build();

      ListObjectsResponse res = client.listObjects(listObjectsRequest);

      List<ObjectSummary> allObjects = res.getListObjects().getObjects();

      for (ObjectSummary objectSummary : allObjects) {

        GetObjectRequest getObjectRequest =
          GetObjectRequest.builder().namespaceName(nameSpace).bucketName(bucketName).objectName(objectSummary.getName()).build();

        GetObjectResponse objectRes = client.getObject(getObjectRequest);


        InputStream inputStream = objectRes.getInputStream();
        String filePath =
          workDirPath + File.separatorChar + objectSummary.getName();
        File targetFile = new File(filePath);
        // Runs before any bytes are written, so an object name that climbs out of the work
        // directory ends the whole call through the generic catch instead of writing outside it.
        ensureWithinDirectory(workDirPath, targetFile);


        // FileUtils.copyInputStreamToFile creates missing parent directories, so nested object
        // names need no separate mkdirs here.
        FileUtils.copyInputStreamToFile(inputStream, targetFile);
        allFiles.add(targetFile);
      }


    } catch (OdiObjectStorageServiceException oe) {
      throw oe;
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e,
                                                 Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                 repositoryRes.getString("ObjStorage.getAllObjects"));
    } finally {
      closeObjectStorageClient(client);
    }

    return allFiles;
  }

  /**
   * Whether the object matches the file filter
   * @param fileName
   * @param fileFilter
   * @return
   */
  private boolean isMatchingFileFilter(String fileName, String fileFilter) {

    boolean isMatching = false;

    // The filter holds patterns separated by '|', each trimmed of surrounding spaces; the first
    // pattern that wildEquals accepts returns true and later ones are not tried. For example
    // "*.csv | *.txt" is tested as "*.csv" and then "*.txt".
    String[] filter_split = fileFilter.split("\\|");

    for (String filter : filter_split) {
      filter = filter.trim();
      isMatching =
          SnpsStringTools.wildEquals(filter, fileName, 0, 0, '?', '*');
      if (isMatching)
        return true;
    }
    return false;

  }

  /**
   * Ensures that the given file resolves to a location inside the base directory
   * @param baseDirPath
   * @param targetFile
   * @throws IOException if the file lies outside the base directory
   */
  private static void ensureWithinDirectory(String baseDirPath,
                                            File targetFile) throws IOException {
    // Both paths are canonicalized, which resolves ".." segments and symbolic links, before
    // Path.startsWith compares whole name elements. With base "/w", an object named "../wx/a"
    // resolves to "/wx/a" and is rejected even though the string begins with "/w", because the
    // first element is "wx", not "w".
    File baseDir = new File(baseDirPath).getCanonicalFile();
    File resolved = targetFile.getCanonicalFile();
    if (!resolved.toPath().startsWith(baseDir.toPath()))
      throw new IOException("Object name resolves outside of directory " +
                            baseDirPath + ": " + targetFile.getPath());
  }

  /**
   * Copies objects from the bucket of the source logical schema into the target schema's directory
   * or, for an HDFS target, into a local staging folder under the source schema's work directory
   * and from there into HDFS. Returns object name to status; for an HDFS target the map returned
   * by uploadFromLocalToHDFS takes its place. Only one listObjects page is read.
   */
  @Override
  public Map<String, String> download(OdiObjectStorageProperties storageProperties) throws OdiObjectStorageServiceException {

    logger.fine("OdiObjectStorageService.download invoked with properties." +
                storageProperties.toString());
    validateObjectStorageProperties(storageProperties,
                                    "ObjectStorageDownload");

    
    Map<String, String> allFiles = new HashMap<String, String>();

    ObjectStorage client = null;
    boolean isHDFS = false;
    String localDirPath = null;
    File hdfsWorkDir = null;
    boolean isMatching = false;
    String targetDirectoryPath = null;
    String targetDirectoryFrLogs = "";
    OdiStorageServiceHelper serviceHelper = null;

    try {

      serviceHelper = new OdiStorageServiceHelper(odiInstance);
      client = getConnection();
      GetNamespaceResponse namespaceResponse = getNameSpaceObj(client);

      String namespaceName = namespaceResponse.getValue();

      String bucketName =
        serviceHelper.getStorageHolderName(storageProperties.getSrcLogicalSchema(),
                                           OdiStorageServiceHelper.StorageType.OBJECT_STORAGE);

      logger.fine("OdiObjectStorageService: downloading from bucket: " +
                  bucketName);


      if (StringUtils.isBlank(bucketName)) {
        String physicalSchemaName =
          serviceHelper.getPhysicalSchema(storageProperties.getSrcLogicalSchema()).getObjectInstanceName();

        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_PS_FIELD,
                                                   physicalSchemaName,
                                                   repositoryRes.getString("ObjStorage.bucketName"));

      }

      if (!isBucketExists(bucketName)) {

        String physicalSchemaName =
          serviceHelper.getPhysicalSchema(storageProperties.getSrcLogicalSchema()).getObjectInstanceName();


        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_BUCKET_NOT_EXISTS,
                                                   repositoryRes.getString("ObjectStorage.source"),
                                                   bucketName,
                                                   repositoryRes.getString("ObjStorage.bucketName"),
                                                   physicalSchemaName);

      }


      // Unlike upload, the HDFS test is on the target side here, since that is where the files end
      // up.
      isHDFS = serviceHelper.isHDFS(storageProperties.getTrgLogicalSchema());

     
      
      if (isHDFS) {

        // if HDFS, the target directory should use work directory
        // and then upload it to HDFS from Local
        targetDirectoryPath =
            serviceHelper.getWorkDirectory(storageProperties.getSrcLogicalSchema());

        // For an HDFS target the staging area is the work directory of the source (bucket) logical
        // schema.
        if (StringUtils.isBlank(targetDirectoryPath)) {
          String physicalSchemaName =
            serviceHelper.getPhysicalSchema(storageProperties.getSrcLogicalSchema()).getObjectInstanceName();

          throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_PS_FIELD,
                                                     physicalSchemaName,
                                                     repositoryRes.getString("ObjStorage.workDir"));
        }

        hdfsWorkDir = new File(targetDirectoryPath);
        if (!hdfsWorkDir.exists())
          hdfsWorkDir.mkdirs();

        logger.fine("OdiObjectStorageService: downloading to temp directory for uploadig to HDFS: " +
                    targetDirectoryPath);


      } else {
        targetDirectoryPath =
            serviceHelper.getSourceDirectory(storageProperties.getTrgLogicalSchema());

        targetDirectoryFrLogs = targetDirectoryPath;
        
        if (StringUtils.isBlank(targetDirectoryPath)) {
          String physicalSchemaName =
            serviceHelper.getPhysicalSchema(storageProperties.getSrcLogicalSchema()).getObjectInstanceName();
          throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_PS_FIELD,
                                                     physicalSchemaName,
                                                     repositoryRes.getString("ObjStorage.dir"));
        }

        File targetDirFile = new File(targetDirectoryPath);

        // Ensure Target dir exists
        if (!targetDirFile.exists()) {
          String physicalSchemaName =
            serviceHelper.getPhysicalSchema(storageProperties.getTrgLogicalSchema()).getObjectInstanceName();

          throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_DIR_NOT_EXISTS,
                                                     repositoryRes.getString("ObjectStorage.target"),
                                                     targetDirectoryPath,
                                                     repositoryRes.getString("ObjStorage.dir"),
                                                     physicalSchemaName);
        }

        logger.fine("OdiObjectStorageService: downloading to directory: " +
                    targetDirectoryPath);
      }
      
      if (!new File(targetDirectoryPath).exists())
        new File(targetDirectoryPath).mkdir();
      
      ListObjectsRequest listObjectsRequest = null;
      
      List<ObjectSummary> allObjects = new ArrayList();
      
      listObjectsRequest =
          ListObjectsRequest.builder().namespaceName(namespaceName).bucketName(bucketName).build();

      ListObjectsResponse res = null;
      try {
        // Listing failures go through handleObjectStorageDown with the list operation name, which
        // either returns a retried listing or throws, so res is not left null for the loop below.
        res = client.listObjects(listObjectsRequest);
      } catch (BmcException be) {

        res =
            (ListObjectsResponse) handleObjectStorageDown(be, storageProperties,
                                                          client,
                                                          listObjectsRequest,
                                                          null, null, null, null,
                                                          "ObjectStorageListAllObjects",
                                                          allFiles,
                                                          null);
      }

      
        allObjects = res.getListObjects().getObjects();

        for (ObjectSummary objectSummary : allObjects) {

          // Filter out based on name
          String objectName = objectSummary.getName().split("/")[0];

          // Only the first path segment is matched, so nested objects are selected by their top
          // folder: "in/a.csv" is tested as "in", so the filter "*.csv" skips it while "in"
          // selects it together with everything under that folder.
          if (isMatchingFileFilter(objectName, storageProperties.getFileFilter())) {

            // Records that at least one object matched; without a match the HDFS upload step below
            // is skipped entirely.
            isMatching = true;
            logger.fine("OdiObjectStorageService: downloading file: " +
                        objectSummary.getName());

            GetObjectRequest getObjectRequest =
              GetObjectRequest.builder().namespaceName(namespaceName).bucketName(bucketName).objectName(objectSummary.getName()).build();

            GetObjectResponse objectRes = null;
            try {
              objectRes = client.getObject(getObjectRequest);
            } catch (BmcException be) {
              objectRes =
                  (GetObjectResponse) handleObjectStorageDown(be, storageProperties,
                                                              client, null,
                                                              getObjectRequest,
                                                              null, null, null,
                                                              "ObjectStorageDownload",
                                                              allFiles,
                                                              objectSummary.getName());

            }

            // In case the objects contains the '/' path
            // always replace with File separator char - important in case of
            // windows
            String fName = objectSummary.getName().replace("/", File.separator);
            // If the get failed and handleObjectStorageDown returned null, the failure is already
            // handled and this object is skipped.
            if (objectRes == null)
              continue;
            InputStream inputStream = objectRes.getInputStream();
            String filePath = "";
            // Object names with '/' become nested local paths: object "in/a.csv" goes to
            // "<target>/in/a.csv" locally or to "<work>/objectstorage/in/a.csv" when staging for
            // HDFS.
            if (isHDFS)
              filePath =
                  targetDirectoryPath + File.separatorChar + "objectstorage" +
                  File.separatorChar + fName;
            else
              filePath =
                  targetDirectoryPath + File.separatorChar + fName;
            File targetFile = new File(filePath);
            // The containment check uses the same base as the path above and sits outside the
            // copy's try, so a name resolving outside it ends the whole download as a failed
            // operation instead of being recorded for one file.
            ensureWithinDirectory(isHDFS ?
                                  targetDirectoryPath + File.separatorChar +
                                  "objectstorage" : targetDirectoryPath,
                                  targetFile);

            // Check on folder creation
            File parentFolder = targetFile.getParentFile();
            // Needed because Files.copy, used for local targets, does not create parent
            // directories, unlike FileUtils.copyInputStreamToFile.
            if (!parentFolder.exists())
              parentFolder.mkdirs();


            String fileNameForStatus = objectSummary.getName();


            // For HDFS, the overwrite option is applied later
            // on the upload to HDFS
            try {
              // For HDFS staging the file is written unconditionally and no status is recorded
              // yet; overwrite handling and status come from uploadFromLocalToHDFS.
              if (isHDFS) {
                FileUtils.copyInputStreamToFile(inputStream, targetFile);
              } else {
                // local download
                if (targetFile.exists()) {
                  // For a local target an existing file is replaced only when overwrite is set;
                  // otherwise it is left untouched and its status says it already exists, while
                  // the object's stream is still closed in the finally.
                  if (storageProperties.isOverwrite()) {
                    Files.copy(inputStream, Paths.get(filePath),
                               StandardCopyOption.REPLACE_EXISTING);
                    allFiles.put(fileNameForStatus, "Success");
                  } else
                    allFiles.put(fileNameForStatus,
                                 repositoryRes.getString("ObjStorage.FileAlreadyExists"));


                } else {
                  Files.copy(inputStream, Paths.get(filePath));
                  allFiles.put(fileNameForStatus, "Success");
                }

              }
            } catch (IOException ie) {
              // An I/O failure affects only this object: its message becomes the object's status
              // and the loop continues.
              allFiles.put(fileNameForStatus, ie.getMessage());
            } finally {
              IOUtils.closeQuietly(inputStream);
            }

          }
        }

      // If target is HDFS
      // Upload the local temp directory to HDFS now
      if (isHDFS) {

        // The HDFS target directory is the target schema's configured directory, read through
        // getSourceDirectory; a blank value is reported only when at least one object matched.
        String targetHDFSDir =
          serviceHelper.getSourceDirectory(storageProperties.getTrgLogicalSchema());
        
        targetDirectoryFrLogs = targetHDFSDir; 
        // Upload the objects only if any match found in previous step
        if (isMatching) {

          // Setting localDirPath here is what lets the finally block delete the staging folder
          // afterwards.
          localDirPath =
              targetDirectoryPath + File.separatorChar + "objectstorage";


          if (StringUtils.isBlank(targetHDFSDir)) {
            String physicalSchemaName =
              serviceHelper.getPhysicalSchema(storageProperties.getTrgLogicalSchema()).getObjectInstanceName();

            throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_PS_FIELD,
                                                       physicalSchemaName,
                                                       repositoryRes.getString("ObjStorage.dir"));

          }


          SnpConnect snpconnectFile =
            serviceHelper.getDataServer(storageProperties.getTrgLogicalSchema());

          SnpConnect snpConnectHadoop =
            OdiPigHelper.getHadoopDataServer(snpconnectFile);

          IOdiHDFSClient hdfsClient =
            OdiHadoopClasspathHelper.getOdiHDFSClient(snpConnectHadoop);

          // The returned map replaces allFiles, so the statuses reported for an HDFS target are
          // those produced by the HDFS upload, which receives the earlier map as input.
          allFiles =
              hdfsClient.uploadFromLocalToHDFS(localDirPath, targetHDFSDir,
                                               storageProperties.getFileFilter(),
                                               storageProperties.isOverwrite(),
                                               allFiles);
        }
      }


      logger.fine("Source Bucket is : " + bucketName);
      logger.fine("Target directory is : " + targetDirectoryFrLogs);
      logger.fine("Filter used is : " + storageProperties.getFileFilter());

    } catch (OdiObjectStorageServiceException se) {
      throw se;
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e,
                                                 Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                 repositoryRes.getString("ObjectStorageDownload"));
    } finally {
      closeObjectStorageClient(client);
      // clear local dir even in case of exception
      OdiStorageServiceHelper.deleteDirectory(localDirPath, true);

    }

    return allFiles;

  }

  /**
   * Shared failure handling for upload, list, download and delete: the arguments relevant to
   * operationName are forwarded to retry and the rest are null. It returns the retried response
   * when retry succeeds and null otherwise. A list failure that is not retried throws, because
   * without a listing the caller has nothing to process.
   */
  private Object handleObjectStorageDown(BmcException be,
                                         OdiObjectStorageProperties storageProperties,
                                         ObjectStorage client,
                                         ListObjectsRequest listObjectsRequest,
                                         GetObjectRequest getObjectRequest,
                                         UploadManager uploadManager,
                                         UploadManager.UploadRequest uploadRequest,
                                         DeleteObjectRequest delObjectRequest,
                                         String operationName,
                                         Map<String, String> filesList,
                                         String fileName) throws OdiObjectStorageServiceException {
    // Only 500 and 429 lead to a retry, and only when retryOnError is non-zero. Any other failure
    // is handled below, and the method returns null.
    if (isObjectStorageDown(be) && storageProperties.getRetryOnError().intValue() != 0) {
        return retry(uploadManager, uploadRequest, listObjectsRequest,
                     getObjectRequest, delObjectRequest, client, operationName,
                     storageProperties.getRetryOnError().intValue(),
                     storageProperties.getRetryIntervalSeconds().intValue(),
                     fileName, filesList);
    } else {
      if (operationName.equals("ObjectStorageListAllObjects"))
        throw new OdiObjectStorageServiceException(be,
                                                   Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                   repositoryRes.getString(operationName));
      else if (operationName.equals("ObjectStorageUpload")) {

        // Status 412 is what an upload gets when allowOverwrite is false and the object exists, so
        // it is recorded as "already exists". Other upload failures record their message.
        if (be.getStatusCode() == 412)
          filesList.put(fileName,
                        repositoryRes.getString("ObjStorage.FileAlreadyExists"));
        else
          filesList.put(fileName, be.getMessage());

      } else
        filesList.put(fileName, be.getMessage());
    }

    // Download checks for null and skips the object; upload and delete do not use the return
    // value.
    return null;

  }

  /**
   * Deletes objects matching the filter from the bucket of the target logical schema; the source
   * schema is not needed. Each matching object gets "Success", a retry result or an error text in
   * the returned map, and a failure on one object does not stop the others. Only one listObjects
   * page is examined.
   */
  @Override
  public Map<String, String> delete(OdiObjectStorageProperties storageProperties) throws OdiObjectStorageServiceException {

    logger.fine("OdiObjectStorageService.delete invoked with properties." +
                storageProperties.toString());
    validateObjectStorageProperties(storageProperties, "ObjectStorageDelete");

    Map<String, String> allFiles = new HashMap<String, String>();

    ObjectStorage client = null;
    OdiStorageServiceHelper serviceHelper = null;

    try {

      serviceHelper = new OdiStorageServiceHelper(odiInstance);

      client = getConnection();

      GetNamespaceResponse namespaceResponse = getNameSpaceObj(client);

      String namespaceName = namespaceResponse.getValue();
      // For Delete, target logical schema will contains the bucket info
      String bucketName =
        serviceHelper.getStorageHolderName(storageProperties.getTrgLogicalSchema(),
                                           OdiStorageServiceHelper.StorageType.OBJECT_STORAGE);

      logger.fine("OdiObjectStorageService: deleting from bucket: " +
                  bucketName);

      if (StringUtils.isBlank(bucketName)) {
        String physicalSchemaName =
          serviceHelper.getPhysicalSchema(storageProperties.getSrcLogicalSchema()).getObjectInstanceName();

        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_PS_FIELD,
                                                   physicalSchemaName,
                                                   repositoryRes.getString("ObjStorage.bucketName"));

      }

      if (!isBucketExists(bucketName)) {

        String physicalSchemaName =
          serviceHelper.getPhysicalSchema(storageProperties.getTrgLogicalSchema()).getObjectInstanceName();


        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_BUCKET_NOT_EXISTS,
                                                   repositoryRes.getString("ObjectStorage.target"),
                                                   bucketName,
                                                   repositoryRes.getString("ObjStorage.bucketName"),
                                                   physicalSchemaName);

      }

      ListObjectsRequest listObjectsRequest = null;
      
      List<ObjectSummary> allObjects = new ArrayList();
      
      listObjectsRequest =
          ListObjectsRequest.builder().namespaceName(namespaceName).bucketName(bucketName).build();


      ListObjectsResponse res = null;
      try {
        res = client.listObjects(listObjectsRequest);
      } catch (BmcException be) {

        res =
            (ListObjectsResponse) handleObjectStorageDown(be, storageProperties,
                                                          client,
                                                          listObjectsRequest,
                                                          null, null, null, null,
                                                          "ObjectStorageListAllObjects",
                                                          allFiles,
                                                          null);
      }

            // As in download, a failed listing either produced a retried response or threw inside
            // handleObjectStorageDown, so res is not null here.
            allObjects = res.getListObjects().getObjects();

      for (ObjectSummary objectSummary : allObjects) {

        // Filter out based on name
        String objectName = objectSummary.getName().split("/")[0];

        // Matching uses only the first path segment, so a filter naming a folder deletes every
        // object under it: "tmp" removes both "tmp/a" and "tmp/b/c".
        if (isMatchingFileFilter(objectName, storageProperties.getFileFilter())) {
          logger.fine("OdiObjectStorageService: deleting file: " +
                      objectSummary.getName());

          DeleteObjectRequest delReq =
            DeleteObjectRequest.builder().namespaceName(namespaceName).bucketName(bucketName).objectName(objectSummary.getName()).build();

          try {
            client.deleteObject(delReq);
            allFiles.put(objectSummary.getName(), "Success");
          } catch (BmcException e) {
            handleObjectStorageDown(e, storageProperties, client, null, null,
                                    null, null, delReq,
                                    "ObjectStorageDelete", allFiles,
                                    objectSummary.getName());

          }
        }
      }


      logger.fine("Target Bucket is : " + bucketName);
      logger.fine("Filter used is : " + storageProperties.getFileFilter());

    } catch (OdiObjectStorageServiceException se) {
      throw se;

    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e,
                                                 Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                 repositoryRes.getString("ObjectStorageDelete"));
    } finally {
      closeObjectStorageClient(client);

    }

    return allFiles;

  }

  /**
   * Checks if the connection property belongs to object storage
   * @param propertyName
   * @return
   */
  public static boolean isObjectStorageConnectionProperty(String propertyName) {
    return objectStorageConnectionProperties.contains(propertyName);
  }

  /**
   * Returns object names from a single listObjects call in the order the service lists them; a
   * blank bucket name is rejected before connecting, and SDK errors are wrapped as a failed
   * getAllObjects operation.
   */
  @Override
  public List<String> listAllObjectsFromBucket(String bucketName) throws OdiObjectStorageServiceException {
    logger.fine("OdiObjectStorageService:listAllObjectsFromBucket() invoked for bucket " +
                bucketName);

    ObjectStorage client = null;
    List<String> allFiles = new ArrayList<String>();
    try {

      if (StringUtils.isBlank(bucketName))
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_INPUT,
                                                   repositoryRes.getString("ObjStorage.bucketName"));


      client = getConnection();
      String nameSpace = getNameSpace(client);

      ListObjectsRequest listObjectsRequest =
        ListObjectsRequest.builder().namespaceName(nameSpace).bucketName(bucketName).build();

      ListObjectsResponse res = client.listObjects(listObjectsRequest);

      List<ObjectSummary> allObjects = res.getListObjects().getObjects();

      for (ObjectSummary objectSummary : allObjects) {
        allFiles.add(objectSummary.getName());
      }
       

    } catch (OdiObjectStorageServiceException oe) {
      throw oe;
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e,
                                                 Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                 repositoryRes.getString("ObjStorage.getAllObjects"));
    } finally {
      closeObjectStorageClient(client);
    }

    return allFiles;
  }

  /**
   * Downloads one named object into workDirPath, creating the work directory when missing, and
   * returns the written file. fileName serves both as the object name and as the relative path
   * under the work directory, so "in/a.csv" lands in "<work>/in/a.csv", and a name that resolves
   * outside the work directory fails before anything is written.
   */
  @Override
  public File getObjectFromBucket(String bucketName, String workDirPath,
                                  String fileName,
                                  String physicalSchemaName) throws OdiObjectStorageServiceException {

    logger.fine("OdiObjectStorageService:getObjectFromBucket() invoked for bucket " +
                bucketName);

    ObjectStorage client = null;
    File targetFile = null;
    try {

      // Validate Bucket name
      if (StringUtils.isBlank(bucketName))
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_INPUT,
                                                   repositoryRes.getString("ObjStorage.bucketName"));

      // Validate WorkDir
      if (StringUtils.isBlank(workDirPath))
        throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_EMPTY_PS_FIELD,
                                                   repositoryRes.getString("ObjStorage.workDir"));

      // Validate Work Dir
      File workDir = new File(workDirPath);

      if (!workDir.exists())
        workDir.mkdirs();


      client = getConnection();
      String nameSpace = getNameSpace(client);

      GetObjectRequest getObjectRequest =
        GetObjectRequest.builder().namespaceName(nameSpace).bucketName(bucketName).objectName(fileName).build();

      GetObjectResponse objectRes = client.getObject(getObjectRequest);


      InputStream inputStream = objectRes.getInputStream();
      String filePath =
        workDirPath + File.separatorChar + fileName;
      targetFile = new File(filePath);
      ensureWithinDirectory(workDirPath, targetFile);


      FileUtils.copyInputStreamToFile(inputStream, targetFile);

    } catch (OdiObjectStorageServiceException oe) {
      throw oe;
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e,
                                                 Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                 repositoryRes.getString("ObjStorage.getObject"));
    } finally {
      closeObjectStorageClient(client);
    }

    return targetFile;
  }

  /**
   * Checks whether the bucket exists
   * @param bucketName
   * @return false if the bucket is not found
   * @throws OdiObjectStorageServiceException
   */
  public boolean isBucketExists(String bucketName) throws OdiObjectStorageServiceException {

    // Uses its own connection and namespace lookup on each call. Only a 404 whose message contains
    // "BucketNotFound" yields false; any other SDK error, including a 404 for another reason, is
    // rethrown unwrapped, and callers such as upload wrap it in their generic catch.
    logger.fine("OdiObjectStorageService:bucketExists() invoked for bucket " +
                bucketName);

    ObjectStorage client = null;
    try {
      client = getConnection();
      String nameSpace = getNameSpace(client);


      GetBucketRequest getBucketRequest =
        GetBucketRequest.builder().namespaceName(nameSpace).bucketName(bucketName).build();

      try {
        client.getBucket(getBucketRequest);
        return true;
      } catch (BmcException e) {

        if (e.getStatusCode() == 404 &&
            e.getMessage().contains("BucketNotFound"))
          return false;
        else
          throw e;
      }
    } finally {
      closeObjectStorageClient(client);
    }
  }

  /**
   * Fetches the Object Storage namespace for the client's credentials. Region.fromRegionId is
   * called only as a check of the region id, its result unused, so an unknown id fails before the
   * network call and testConnection can report it as an invalid Region.
   */
  private GetNamespaceResponse getNameSpaceObj(ObjectStorage client) {

    OdiStorageServiceHelper serviceHelper = null;

    // Clear the truststore if present and set them back later

    Map<String, String> systemSettingsMap = new HashMap<String, String>();
    // If creating the helper throws, the map is still empty, so the finally block never calls
    // methods on the null helper.
    try {
      serviceHelper = new OdiStorageServiceHelper(odiInstance);
      serviceHelper.clearAndGetTrustStoreProps(systemSettingsMap);

      logger.fine("OdiObjectStorageService.getNameSpaceObj invoked for client." +
                  client);

      String regionName = connInfo.getRegionID();
      Region.fromRegionId(regionName);

      return client.getNamespace(GetNamespaceRequest.builder().build());

    } finally {

      // set the trust store
      // even case of UnknownHost exception
      if (!systemSettingsMap.isEmpty())
        serviceHelper.setSystemPropertySettings(systemSettingsMap);

    }
  }

  /**
   * Deletes every object from one listObjects page of the bucket, with no filter and no retry. The
   * first failing delete stops the loop; its exception is wrapped as a failed delete and wrapped
   * again by the outer catch as a failed deleteAllObjects, so the SDK error sits two causes deep.
   */
  @Override
  public void deleteAllObjects(String bucketName) throws OdiObjectStorageServiceException {

    logger.fine("OdiObjectStorageService:deleteAllObjects() invoked for bucket " +
                bucketName);

    ObjectStorage client = null;
    List<ObjectSummary> allObjects = new ArrayList();
    try {


      client = getConnection();
      String nameSpace = getNameSpace(client);

      ListObjectsRequest listObjectsRequest =
        ListObjectsRequest.builder().namespaceName(nameSpace).bucketName(bucketName).build();

      ListObjectsResponse res = client.listObjects(listObjectsRequest);

      allObjects = res.getListObjects().getObjects();

    for (ObjectSummary objectSummary : allObjects) {
      DeleteObjectRequest delReq =
        DeleteObjectRequest.builder().namespaceName(nameSpace).bucketName(bucketName).objectName(objectSummary.getName()).build();

      try {
        client.deleteObject(delReq);
      } catch (Exception e) {
        logger.fine(e.getMessage());
        throw new OdiObjectStorageServiceException(e,
                                                   Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                   repositoryRes.getString("ObjectStorageDelete"));

      }


    }
    } catch (Exception e) {
      throw new OdiObjectStorageServiceException(e,
                                                 Messages.OBJECT_STORAGE_OPERATION_FAILED,
                                                 repositoryRes.getString("ObjStorage.deleteAllObjects"));
    } finally {
      closeObjectStorageClient(client);
    }

  }

}
