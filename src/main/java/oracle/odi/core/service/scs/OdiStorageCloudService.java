/*
 * Moves files between local or HDFS directories and containers of a cloud object storage service,
 * and lists, creates and deletes those containers and their objects. Upload, download and delete
 * each validate their properties, resolve logical schemas to directories and container names
 * through OdiStorageServiceHelper, optionally retest the connection with retryOnError, and then
 * open a file transfer manager. Upload and download can encrypt or decrypt with an RSA key pair
 * kept in a JKS keystore under an alias the caller supplies. Upload generates that entry with
 * keytool when the alias is missing. A static counter shared by all instances is raised after
 * upload and download open their manager and lowered in closeManager, which shuts the manager down
 * only when the count returns to zero. Upload and delete report a map from object name to
 * "Success" or a message, and download does the same for local targets.
 */
package oracle.odi.core.service.scs;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.framework.util.SnpsFileUtils;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.SnpsTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloudstorage.api.ISession;
import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.CloudStorageClass;
import oracle.cloudstorage.ftm.DownloadConfig;
import oracle.cloudstorage.ftm.EncryptedFileTransferManager;
import oracle.cloudstorage.ftm.FileObjectTransferConfig;
import oracle.cloudstorage.ftm.FileTransferAuth;
import oracle.cloudstorage.ftm.FileTransferManager;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;
import oracle.cloudstorage.ftm.MultiFileTransferResult;
import oracle.cloudstorage.ftm.TransferResult;
import oracle.cloudstorage.ftm.TransferState;
import oracle.cloudstorage.ftm.TransferTask;
import oracle.cloudstorage.ftm.UploadConfig;
import oracle.cloudstorage.ftm.exception.AuthenticationFailure;
import oracle.cloudstorage.ftm.exception.ClientException;
import oracle.cloudstorage.ftm.exception.ContainerStorageClassValidationFailed;
import oracle.cloudstorage.ftm.exception.ServiceException;
import oracle.cloudstorage.ftm.internal.RestApiUtils;
import oracle.cloudstorage.ftm.model.CloudContainer;
import oracle.cloudstorage.ftm.model.DeleteObjectsResult;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.service.scs.generic.constants.OdiStorageCloudServiceConstants;
import oracle.odi.core.service.storage.OdiStorageServiceHelper;
import oracle.odi.hdfs.client.api.IOdiHDFSClient;
import oracle.odi.hdfs.client.api.OdiHadoopClasspathHelper;
import oracle.odi.runtime.agent.execution.interpreter.OdiPigHelper;

import org.apache.commons.lang.StringUtils;

import sun.security.tools.keytool.Main;

/**
 * Every operation builds its own OdiStorageServiceHelper from the OdiInstance, and most operations
 * use the connection info held by this instance rather than an argument.
 */
public class OdiStorageCloudService implements IOdiStorageCloudService {

    /**
     * Delegate service, stored and returned by setOdiStorageCloudService and
     * getOdiStorageCloudService.
     */
    public IOdiStorageCloudService ics;
    /**
     * Localized labels, such as "StorageCS.containerName", that are inserted into exception
     * messages and result maps; loaded once for the class.
     */
    private static ResourceBundle repositoryRes = ResourceBundle.getBundle("com/torrorix/res/repository");

    public static Logger logger = Logger.getLogger("oracle.odi.core.service.scs");

    private OdiInstance instance;
    /**
     * Connection info used by upload, download, delete, listContainers and the container methods;
     * the one-argument constructor leaves it null, so those operations need the two-argument
     * constructor.
     */
    private OdiStorageCSConnectionInfo connInfo;
    /**
     * Name of the system property holding the default level of the SLF4J simple logger; download
     * sets it to ERROR for the length of a transfer.
     */
    private final String DEFAULT_LOG_LEVEL = "org.slf4j.simpleLogger.defaultLogLevel";

    //handle multiple calls to getFileTransferManger
    private static AtomicInteger fileTransferManagerExecutions  = new AtomicInteger(0);


    public OdiStorageCloudService(OdiInstance instance, OdiStorageCSConnectionInfo connectionInfo) {
        this.instance = instance;
        this.connInfo = connectionInfo;
    }

    public OdiStorageCloudService(OdiInstance instance) {
        this.instance = instance;
    }

    public OdiInstance getOdiInstance() {
        return instance;
    }

    public OdiStorageCSConnectionInfo getConnectionInfo() {
        return this.connInfo;
    }

    /**
     * Test the connection to the Storage Cloud Service.
     *
     * @return true if connection is successful or false for a connection failure
     */
    @Override
    public boolean testConnection(OdiStorageCSConnectionInfo connectionInfo) throws OdiStorageCloudServiceException {
        // Builds a manager from the given info, which first checks that every field is present,
        // then makes a live account request; a null manager yields false, and every other failure
        // surfaces as an exception rather than false. retryOnError calls this once per attempt.
        AbstractFileTransferManager manager = null;
        try {

            manager = getStorageCSConnection(connectionInfo);
            if (manager == null) {
                return false;
            }
            validateAccount(manager, connectionInfo);
            return true;

        } catch (OdiStorageCloudServiceException e) {
            throw e;
        }
    }

    /**
     * establish Storage Cloud Service Connection
     *
     * @return FileTransferManager
     * 
     */
    public FileTransferManager getStorageCSConnection(OdiStorageCSConnectionInfo connectionInfo) throws OdiStorageCloudServiceException {
        // Validates the fields before any network work, then returns an unencrypted manager
        // because no key pair is passed. Callers in this class do not raise the shared counter for
        // managers obtained here.
        try {
            logger.fine("getStorageCSConnection invoked with ServiceName : " + connectionInfo.toString());
            validateConnectionParameters(connectionInfo);

            return (FileTransferManager) getFileTransferManager(connectionInfo, null);
        } catch (OdiStorageCloudServiceException se) {
            throw se;
        }

    }

    /**
     * upload - wrapper for Upload Utility
     *
     * @param prop properties required for the upload operation
     * @throws OdiStorageCloudServiceException if internal error occurred
     */
    @Override
    public Map<String, String> upload(OdiStorageCloudServiceProperties prop) throws OdiStorageCloudServiceException {

        // Steps run in a fixed order: property and connection checks, source directory and
        // container lookup, optional connection retries, key pair setup, manager creation,
        // container check, then the transfer. Failures before the manager exists leave the shared
        // counter untouched, because closeManager ignores a null manager.
        logger.fine("OdiStorageCloudService.upload invoked with properties." + prop.toString());

        // Upload needs source and target logical schemas and a non-empty file filter; the
        // operation name is forwarded to the helper's schema validation.
        validateStorageCloudProperties(prop, "StorageCSUpload");

        Map<String, String> UploadResult = new HashMap<String, String>();
        AbstractFileTransferManager manager = null;

        String srcLSchema = prop.getSrcLSchema();
        String tgtLSchema = prop.getTargetLSchema();
        String fileNamesFilter = prop.getFilesNameFilter();
        int retryOnError = prop.getRetryOnError();
        long retrySec = prop.getRetryIntervalSeconds();

        boolean overwrite = prop.isOverwrite();
        boolean hdfs = false;
        String localDirPath = null;
        String storageType = null;
        KeyPair keyPair = null;
        try {
            OdiStorageServiceHelper csHelper = new OdiStorageServiceHelper(getOdiInstance());

            // Checked here because upload builds its manager through getFileTransferManager
            // directly and so never passes through getStorageCSConnection's validation.
            validateConnectionParameters(this.connInfo);

            // The source schema's directory is the local or HDFS path that files are read from; a
            // blank value is reported together with the physical schema's name.
            String srcDir = csHelper.getSourceDirectory(srcLSchema);
            if (StringUtils.isBlank(srcDir)) {
                String physicalSchemaName = csHelper.getPhysicalSchema(srcLSchema).getObjectInstanceName();
                throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_INVALID_PS_FIELD, physicalSchemaName,
                        OdiStorageCloudService.repositoryRes.getString("StorageCS.sourceDirectory"));
            }

            // The container to upload into comes from the target logical schema.
            String containerName = csHelper.getStorageHolderName(tgtLSchema, OdiStorageServiceHelper.StorageType.STORAGE_CS);
            if (StringUtils.isBlank(containerName)) {
                String physicalSchemaName = csHelper.getPhysicalSchema(tgtLSchema).getObjectInstanceName();
                throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_INVALID_PS_FIELD, physicalSchemaName,
                        OdiStorageCloudService.repositoryRes.getString("StorageCS.containerName"));
            }

            // RetryOnError
            retryOnError(retryOnError, retrySec);

            // The retryOnError call just above tests the connection only when the retry count is
            // at least 1, and may sleep between attempts. A non-null encrypt key turns on
            // encryption; its characters serve as the keystore alias, not as a password.
            if (prop.getEncryptKey() != null)
            {

                // Upload and download use the same keystore path, so an entry created by an upload
                // is the one a later download decrypts with.
                File configDir = new File(OdiStorageCloudServiceConstants.ODI_SCS_CONFIG_FILE_PATH);
                File keystoreFile = new File(configDir + File.separator + "SCSKeystore.jks");
                char[] alias = prop.getEncryptKey();

                if (!configDir.exists()) // create the config directory if missing
                    configDir.mkdirs();

                // An entry is generated when no keystore file exists, or when a non-empty one
                // lacks the alias, matched without regard to case. For example, encrypt key "k1"
                // against a keystore holding only "k0" creates "k1"; a later upload with "K1"
                // finds and reuses it.
                if ((keystoreFile.exists() && keystoreFile.length() != 0 && !checkIfAliasExists(keystoreFile, alias)) || (!keystoreFile.exists())) // create the key entry if the keystore is missing or lacks the alias
                {
                    if (!createJKSEntry(keystoreFile, alias))
                        throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_ENCRYPTION_FAILED);
                }

                // Loads the RSA pair for the alias; the store and the key both use the same fixed
                // password that createJKSEntry wrote.
                keyPair = getKeyPair(keystoreFile.getAbsolutePath(), alias);
            }

            // get the FileTransferManager
            manager = getFileTransferManager(this.connInfo, keyPair);
            // Raised only after getFileTransferManager has returned; if it throws, manager stays
            // null, the finally block's closeManager does nothing, and the count is unchanged.
            fileTransferManagerExecutions.incrementAndGet();

            // check if container exists
            if (!manager.containerExists(containerName)) {
                // A missing container is reported with the target label, the container name and
                // the physical schema it came from.
                String physicalSchemaName = csHelper.getPhysicalSchema(tgtLSchema).getObjectInstanceName();
                throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_CONTAINER_NOT_EXISTS,
                        OdiStorageCloudService.repositoryRes.getString("StorageCS.target"), containerName,
                        OdiStorageCloudService.repositoryRes.getString("StorageCS.containerName"), physicalSchemaName);
            }

            // Initialize UploadConfig
            UploadConfig uploadConfig = new UploadConfig();
            // Whether existing objects may be replaced is left to the transfer library through
            // this flag.
            uploadConfig.setOverwrite(overwrite);
            // use the storage class of the target container
            CloudContainer containerObj = manager.getContainer(containerName);
            // The storage class follows the container's own. A class equal to STANDARD or ARCHIVE,
            // ignoring case, selects Standard or Archive. Any other value, or a missing container
            // object, leaves the config's default.
            if (containerObj != null) {
                storageType = containerObj.getStorageClass();
            }

            if (storageType != null) {
                if (storageType.equalsIgnoreCase(OdiStorageServiceHelper.StorageContainerType.STANDARD.toString())) {
                    uploadConfig.setStorageClass(CloudStorageClass.Standard);
                } else {
                    if (storageType.equalsIgnoreCase(OdiStorageServiceHelper.StorageContainerType.ARCHIVE.toString())) {
                        uploadConfig.setStorageClass(CloudStorageClass.Archive);
                    }
                }
            }

            // Segments are directed to a container named after the target, for example container
            // "sales" uses "sales-segments".
            uploadConfig.setSegmentsContainer(containerName + "-segments");

            // check whether the source is HDFS
            hdfs = csHelper.isHDFS(srcLSchema);
            // HDFS sources are first staged in a local directory; local sources are listed in
            // place.
            List<FileObjectTransferConfig> fileObjectTransferConfigs = new ArrayList<FileObjectTransferConfig>();

            if (!hdfs) {

                // Local branch: the directory must exist, then the filter selects files or
                // directories in it. Matched directories are expanded recursively, with object
                // names relative to srcDir.
                File sourceDirFile = new File(srcDir);
                if (!sourceDirFile.exists()) {
                    String physicalSchemaName = csHelper.getPhysicalSchema(srcLSchema).getObjectInstanceName();
                    throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_DIR_NOT_EXISTS,
                            OdiStorageCloudService.repositoryRes.getString("StorageCS.source"), srcDir,
                            OdiStorageCloudService.repositoryRes.getString("StorageCS.dir"), physicalSchemaName);
                }
                List<File> localFileLst = SnpsFileUtils.listLocalFilesOrDirBasedOnFilter(srcDir, fileNamesFilter);

                fileObjectTransferConfigs = addFilesToFileObjectTransferConfig(fileObjectTransferConfigs, localFileLst, srcDir);
            }

            else {

                // HDFS branch: the staging area lives in the work directory of the target schema,
                // not the source, and is created if absent.
                String sHdfsLocalDir = csHelper.getWorkDirectory(tgtLSchema);
                if (StringUtils.isBlank(sHdfsLocalDir)) {
                    String physicalSchemaName = csHelper.getPhysicalSchema(tgtLSchema).getObjectInstanceName();
                    throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_INVALID_PS_FIELD, physicalSchemaName,
                            OdiStorageCloudService.repositoryRes.getString("StorageCS.workDir"));
                }

                File hdfsWorkDir = new File(sHdfsLocalDir);

                if (!hdfsWorkDir.exists()) {
                    hdfsWorkDir.mkdirs();
                }

                // A fixed subdirectory "storagecs" is wiped and recreated so that only files
                // copied in this run are uploaded; the finally block deletes it again. For
                // example, work directory /tmp/w gives /tmp/w/storagecs.
                localDirPath = sHdfsLocalDir + File.separatorChar + "storagecs";
                File localDir = new File(localDirPath);
                if (localDir.exists()) {
                    SnpsTools.deleteRecursive(localDir);
                }
                localDir.mkdirs(); // to create a local temporary directory

                // The source schema's data server leads to its Hadoop data server, from which the
                // HDFS client is built.
                SnpConnect snpconnectFile = csHelper.getDataServer(srcLSchema);

                SnpConnect snpConnectHadoop = OdiPigHelper.getHadoopDataServer(snpconnectFile);
                IOdiHDFSClient hdfsClient = OdiHadoopClasspathHelper.getOdiHDFSClient(snpConnectHadoop);

                //download file from the hdfs and store it in work dir
                hdfsClient.downloadFromHDFSToLocal(localDir.getAbsolutePath(), srcDir, fileNamesFilter, overwrite);

                // list the files downloaded to the local directory
                List<File> localFileLst = Arrays.asList(localDir.listFiles());

                // The listing is taken from the staging directory after the HDFS copy, so object
                // names are relative to localDirPath, not to the HDFS source path.
                fileObjectTransferConfigs = addFilesToFileObjectTransferConfig(fileObjectTransferConfigs, localFileLst, localDirPath);

            }

            // Completed, failed and skipped results are read in that order and merged into one
            // map, so a name that appears in more than one list keeps the later message.
            TransferTask<MultiFileTransferResult> uploadTask = manager.uploadMultipleFilesAsync(uploadConfig, containerName, fileObjectTransferConfigs);

            List<TransferResult> uploadCompleteList = uploadTask.getResult().getCompletedTransferResults();

            for (TransferResult result : uploadCompleteList) {
                UploadResult.put(result.getObjectName(), "Success");
            }

            List<TransferResult> uploadFailedList = uploadTask.getResult().getFailedTransferResults();

            for (TransferResult result : uploadFailedList) {
                UploadResult.put(result.getObjectName(), result.getMessage());
            }

            List<TransferResult> uploadSkippedList = uploadTask.getResult().getSkippedTransferResults();
            for (TransferResult result : uploadSkippedList) {
                UploadResult.put(result.getObjectName(), result.getMessage());
            }

        } catch (AuthenticationFailure ae) {
            // AuthenticationFailure and storage-class failures thrown directly by the library get
            // their own messages; OdiStorageCloudServiceException passes through unchanged.
            throw new OdiStorageCloudServiceException(ae, Messages.ERR_STORAGECS_AUTHENTICATION_EXCEPTION);
        } catch (ContainerStorageClassValidationFailed e) {
            throw new OdiStorageCloudServiceException(e, Messages.ERR_STORAGECS_INVALID_CONTAINER_EXCEPTION, "Upload");
        } catch (OdiStorageCloudServiceException sce) {
            throw sce;
        } catch (Exception e) {
            Throwable cause = e;
            // The cause is inspected two levels down, where the transfer library wraps a
            // storage-class failure. Any other exception is reported as an operation failure.
            if ((cause = cause.getCause()) != null) {
                cause = cause.getCause();

                // For example, an exception whose cause's cause is
                // ContainerStorageClassValidationFailed becomes the invalid-container message. If
                // the first cause exists but has no cause of its own, instanceof is false and the
                // operation-failed message is used.
                if (cause instanceof ContainerStorageClassValidationFailed) {

                    throw new OdiStorageCloudServiceException(e, Messages.ERR_STORAGECS_INVALID_CONTAINER_EXCEPTION, "Upload");
                }

                throw new OdiStorageCloudServiceException(e, Messages.ERR_STORAGECS_OPERATION_FAILED,
                        OdiStorageCloudService.repositoryRes.getString("StorageCSupload"));
            } else {
                throw new OdiStorageCloudServiceException(e, Messages.ERR_STORAGECS_OPERATION_FAILED,
                        OdiStorageCloudService.repositoryRes.getString("StorageCSupload"));
            }
        } finally {
            // Runs on success and on failure: closeManager lowers the shared counter, and the HDFS
            // staging directory is removed. For a local source, localDirPath is still null at this
            // point.
            closeManager(manager);
            OdiStorageServiceHelper.deleteDirectory(localDirPath, true);
        }

        return UploadResult;

    }

    /**
     * download - download file from storage cloud service
     *
     * @param properties properties required for the download operation
     * @throws OdiStorageCloudServiceException if internal error occurred
     */
    @Override
    public Map<String, String> download(OdiStorageCloudServiceProperties properties) throws OdiStorageCloudServiceException {

        // Resolves the source container and the target directory, optionally loads a decryption
        // key pair, and lists the objects matching the filter. It downloads them to the target
        // directory or to an HDFS staging area, polls archived objects until their restore ends,
        // and for HDFS targets pushes the staged files on to HDFS.
        logger.fine("OdiStorageCloudService.download invoked with properties." + properties.toString());
        // For download the source schema names the container and the target schema names the
        // directory; both, and a filter, are required.
        validateStorageCloudProperties(properties, "StorageCSDownload");
        Map<String, String> downloadResult = new HashMap<String, String>();

        AbstractFileTransferManager manager = null;

        String srcLSchema = properties.getSrcLSchema();
        String tgtLSchema = properties.getTargetLSchema();
        String fileNamesFilter = properties.getFilesNameFilter();
        int retryOnError = properties.getRetryOnError();
        long retrySec = properties.getRetryIntervalSeconds();

        boolean overwrite = properties.isOverwrite();
        boolean hdfs = false;
        String targetDirectoryPath = null;
        String localDirPath = null;
        boolean isMatching = false;
        IOdiHDFSClient hdfsClient = null;
        KeyPair keyPair = null;
        String originalLogLevel = null;

        try {
            OdiStorageServiceHelper csHelper = new OdiStorageServiceHelper(getOdiInstance());
            validateConnectionParameters(this.connInfo);

            String containerName = csHelper.getStorageHolderName(srcLSchema, OdiStorageServiceHelper.StorageType.STORAGE_CS);
            if (StringUtils.isBlank(containerName)) {
                String physicalSchemaName = csHelper.getPhysicalSchema(srcLSchema).getObjectInstanceName();
                throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_INVALID_PS_FIELD, physicalSchemaName,
                        OdiStorageCloudService.repositoryRes.getString("StorageCS.containerName"));
            }

            // The _final list holds only the configs that are really downloaded; the other holds
            // every match, including files skipped because they already exist locally.
            List<FileObjectTransferConfig> fileObjectTransferConfigs_final = new ArrayList<FileObjectTransferConfig>();

            List<FileObjectTransferConfig> fileObjectTransferConfigs = new ArrayList<FileObjectTransferConfig>();

            String TgtDir;
            // The target may be a literal existing directory path instead of a logical schema
            // name; such a path is used as-is and is always treated as local below.
            if (new File(tgtLSchema).isDirectory()) {
                TgtDir = tgtLSchema;
            } else {
                // get the target physical schema directory path
                TgtDir = csHelper.getSourceDirectory(tgtLSchema);
            }

            // Errors up to this point leave originalLogLevel null, so the finally block clears the
            // logger property; from disableLogs on, the previous value is restored instead.
            if (StringUtils.isBlank(TgtDir)) {
                String physicalSchemaName = csHelper.getPhysicalSchema(tgtLSchema).getObjectInstanceName();
                throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_INVALID_PS_FIELD, physicalSchemaName,
                        OdiStorageCloudService.repositoryRes.getString("StorageCS.dir"));
            }

            // Disable logs
            originalLogLevel = disableLogs();

            // RetryOnError
            retryOnError(retryOnError, retrySec);

            // Decryption needs an existing, non-empty keystore that holds the given alias; unlike
            // upload, nothing is created here. A missing directory or file gives the
            // decryption-failed message, and a missing alias gives the invalid-key message.
            if (properties.getDecryptKey() != null)
            {
                File configDir = new File(OdiStorageCloudServiceConstants.ODI_SCS_CONFIG_FILE_PATH);
                File keystoreFile = new File(configDir + File.separator + "SCSKeystore.jks");
                char[] alias = properties.getDecryptKey();
                if (configDir.exists() && keystoreFile.exists() && keystoreFile.length() != 0) // config directory and non-empty keystore exist
                {
                    if (checkIfAliasExists(keystoreFile, alias)) // If alias exists in the keystore
                    {
                        keyPair = getKeyPair(keystoreFile.getAbsolutePath(), alias);
                    } else {
                        throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_INVALID_DECRYPT_KEY);
                    }
                } else {
                    throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_DECRYPTION_FAILED);
                }
            }

            // get the FileTransferManager
            manager = getFileTransferManager(this.connInfo, keyPair);
            // Raised only once the manager exists, matching the decrement done by closeManager in
            // the finally block.
            fileTransferManagerExecutions.incrementAndGet();

            // check if container exists
            if (!manager.containerExists(containerName)) {
                String physicalSchemaName = csHelper.getPhysicalSchema(srcLSchema).getObjectInstanceName();
                throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_CONTAINER_NOT_EXISTS,
                        OdiStorageCloudService.repositoryRes.getString("StorageCS.source"), containerName,
                        OdiStorageCloudService.repositoryRes.getString("StorageCS.containerName"), physicalSchemaName);
            }

            DownloadConfig downloadConfig = new DownloadConfig();
            // check whether the target is HDFS

            if (new File(tgtLSchema).isDirectory()) {
                // A literal directory path skips the HDFS lookup; otherwise the target schema's
                // technology decides.
                hdfs = false;
            } else {
                hdfs = csHelper.isHDFS(tgtLSchema);
            }

            if (!hdfs) {
                // Local branch: files are written directly into the target directory, which must
                // already exist.
                localDirPath = TgtDir;

                File targetDirFile = new File(localDirPath);
                if (!targetDirFile.exists()) {
                    String physicalSchemaName = csHelper.getPhysicalSchema(tgtLSchema).getObjectInstanceName();
                    throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_DIR_NOT_EXISTS,
                            OdiStorageCloudService.repositoryRes.getString("StorageCS.target"), localDirPath,
                            OdiStorageCloudService.repositoryRes.getString("StorageCS.dir"), physicalSchemaName);
                }

            }

            else {
                // HDFS branch: the HDFS target path is validated first. Files are then downloaded
                // into a "storagecs" subdirectory of the source schema's work directory and pushed
                // to HDFS at the end.
                SnpConnect snpconnectFile = csHelper.getDataServer(tgtLSchema);

                SnpConnect snpConnectHadoop = OdiPigHelper.getHadoopDataServer(snpconnectFile);
                hdfsClient = OdiHadoopClasspathHelper.getOdiHDFSClient(snpConnectHadoop);
                //Check file exists in HDFS
                hdfsClient.validateHDFSPath(TgtDir);

                // Intermediate directory - Work Directory
                targetDirectoryPath = csHelper.getWorkDirectory(srcLSchema);
                if (StringUtils.isBlank(targetDirectoryPath)) {
                    String physicalSchemaName = csHelper.getPhysicalSchema(srcLSchema).getObjectInstanceName();
                    throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_INVALID_PS_FIELD, physicalSchemaName,
                            OdiStorageCloudService.repositoryRes.getString("StorageCS.workDir"));
                }

                File hdfsWorkDir = new File(targetDirectoryPath);
                if (!hdfsWorkDir.exists()) {
                    hdfsWorkDir.mkdirs();
                }

                // For example, work directory /tmp/w gives /tmp/w/storagecs; the finally block
                // deletes it for HDFS targets.
                localDirPath = targetDirectoryPath + File.separatorChar + "storagecs";
            }

            // Every object in the container is listed, and the filter is applied here in the
            // client.
            List<String> objectNames = manager.listObjects(containerName);

            List<String> matchedObjectNames = new ArrayList<String>();

            for (String objectName : objectNames) {
                // Only the first '/'-separated segment is matched, so for "dir/a.csv" the filter
                // sees "dir", and a match brings in the full object path. A name with no '/' is
                // matched whole. isMatching stays false when nothing matches, which later skips
                // the HDFS push.
                String objectNameSplitted = objectName.split("/")[0];
                // Checks ObjectName matches with wildcard
                if (isMatchingFileFilter(objectNameSplitted, fileNamesFilter)) {
                    isMatching = true;
                    logger.fine("OdiStorageCSService: downloading file: " + objectName);
                    matchedObjectNames.add(objectName);
                }
            }

            // Matched names become files under localDirPath. Names that would resolve outside it
            // are dropped by addDownloadFilesToFileObjectTransferConfig and get no entry in the
            // result.
            if (matchedObjectNames != null && matchedObjectNames.size() > 0) {
                fileObjectTransferConfigs = addDownloadFilesToFileObjectTransferConfig(fileObjectTransferConfigs, matchedObjectNames, localDirPath);
            }

            // Existing local files are reported with the localized already-exists text and left
            // out of the transfer unless overwrite is set. For HDFS targets this checks the
            // staging directory, not HDFS.
            for (FileObjectTransferConfig config : fileObjectTransferConfigs) {
                File obj = config.getFile();
                if (obj.exists() && !overwrite) {
                    downloadResult.put(config.getObjectName(), OdiStorageCloudService.repositoryRes.getString("StorageCS.FileAlreadyExists"));
                } else {
                    fileObjectTransferConfigs_final.add(config);
                }
            }

            // All remaining configs go in one batch, with DownloadConfig left at its defaults.
            TransferTask<MultiFileTransferResult> downloadTask = manager.downloadMultipleFilesAsync(downloadConfig, containerName, fileObjectTransferConfigs_final);

            List<TransferResult> downloadCompleteList = downloadTask.getResult().getCompletedTransferResults();

            for (TransferResult result : downloadCompleteList) {

                // For HDFS targets success is not recorded here; the map returned by
                // uploadFromLocalToHDFS at the end becomes the result.
                if (!hdfs) {
                    downloadResult.put(result.getObjectName(), "Success");
                }
            }

            // Failed results include archived objects whose restore is still running. Each one is
            // polled here in turn until it leaves RestoreInProgress.
            List<TransferResult> downloadFailedList = downloadTask.getResult().getFailedTransferResults();
            for (TransferResult result : downloadFailedList) {
                String resultMessage = null;
                TransferState ts = result.getState();

                try {
                    // The first progress line is always logged; the 25, 50 and 75 thresholds then
                    // log once each. If a poll jumps from 10 to 60, the 25 and 50 lines are both
                    // written in that iteration, and both show 60.
                    int percentage = result.getRestoreCompletedPercentage();

                    logger.info("Restore is in progress for object " + result.getObjectName() + ". % completed: " + percentage);
                    boolean isLogged25 = false;
                    boolean isLogged50 = false;
                    boolean isLogged75 = false;

                    while (ts.equals(TransferState.RestoreInProgress)) {

                        if (percentage >= 25 && !isLogged25) {
                            logger.info("Restore is in progress for object " + result.getObjectName() + ". % completed: " + percentage);
                            isLogged25 = true;
                        }
                        if (percentage >= 50 && !isLogged50) {
                            logger.info("Restore is in progress for object " + result.getObjectName() + ". % completed: " + percentage);
                            isLogged50 = true;
                        }
                        if (percentage >= 75 && !isLogged75) {
                            logger.info("Restore is in progress for object " + result.getObjectName() + ". % completed: " + percentage);
                            isLogged75 = true;
                        }
                        // Each round waits 60000 ms, then requests the same object to the same
                        // local path and takes the new state and percentage from that result.
                        // Failed objects after this one wait until its polling ends.
                        Thread.sleep(60000);

                        result = manager.download(downloadConfig, containerName, result.getObjectName(), new File(result.getAbsoluteFilePath()));

                        ts = result.getState();
                        percentage = result.getRestoreCompletedPercentage();
                    }
                } catch (Exception ex) {
                    // Any exception stops polling, including an interrupt during the sleep. Its
                    // message becomes the result text, and ts keeps the state it had before the
                    // exception.
                    resultMessage = ex.getMessage();
                }

                // Reaching Completed, whether by polling or not, logs 100% and, for local targets,
                // records Success.
                if (ts.equals(TransferState.Completed)) {
                    logger.info("Restore is in progress for object " + result.getObjectName() + ". % completed: " + 100);
                }
                if (ts.equals(TransferState.Completed)) {
                    if (!hdfs) {
                        downloadResult.put(result.getObjectName(), "Success");
                    }
                } else {
                    // A message from an exception during polling takes precedence over the
                    // result's own message.
                    if (resultMessage == null) {
                        resultMessage = result.getMessage();
                    }
                    // A decryption failure reported by the library is replaced by the localized
                    // invalid-decrypt-key text. The local file written for that object is removed,
                    // along with any directories it leaves empty.
                    if (resultMessage.contains("java.lang.IllegalArgumentException: Unable to decrypt")) {

                        resultMessage = OdiStorageCloudService.repositoryRes.getString("StorageCS.InvalidDecryptKey");
                        deleteUnneededFiles(localDirPath, result.getObjectName());

                    }
                    downloadResult.put(result.getObjectName(), resultMessage);
                }
            }

            // push files from tmp location to user specified HDFS location
            if (hdfs && isMatching) {

                // Runs only for HDFS targets with at least one matched object: the staging
                // directory is copied to the HDFS target path.
                downloadResult = hdfsClient.uploadFromLocalToHDFS(localDirPath, TgtDir, fileNamesFilter, overwrite, downloadResult);

            }
        } catch (AuthenticationFailure ae) {
            throw new OdiStorageCloudServiceException(ae, Messages.ERR_STORAGECS_AUTHENTICATION_EXCEPTION);
        } catch (ContainerStorageClassValidationFailed e) {
            throw new OdiStorageCloudServiceException(e, Messages.ERR_STORAGECS_INVALID_CONTAINER_EXCEPTION, "Download");
        } catch (OdiStorageCloudServiceException se) {
            throw se;
        } catch (Exception e) {
            throw new OdiStorageCloudServiceException(e, Messages.ERR_STORAGECS_OPERATION_FAILED,
                    OdiStorageCloudService.repositoryRes.getString("StorageCSdownload"));
        } finally {

            // closeManager lowers the shared counter. The staging directory is deleted only for
            // HDFS targets, because for local targets localDirPath is the user's own target
            // directory.
            closeManager(manager);

            if (hdfs) {
                OdiStorageServiceHelper.deleteDirectory(localDirPath, true);
            }

            // Enable the logs
            resetLoggerSetting(originalLogLevel);

        }

        return downloadResult;
    }

    /**
     * Opens an unencrypted manager with this instance's connection info. Every failure, including
     * missing fields, is reported as the same list-failed message, without the cause.
     */
    @Override
    public List<String> listContainers() throws OdiStorageCloudServiceException {
        FileTransferManager manager = null;
        try {
            manager = getStorageCSConnection(this.connInfo);
            List<String> containerNamesLst = manager.listContainers();

            return containerNamesLst;

        } catch (Exception e) {
            throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_LIST_CONTAINER_FAILED);
        }

    }

    public void setOdiStorageCloudService(IOdiStorageCloudService iscs) {
        ics = iscs;
    }

    public IOdiStorageCloudService getOdiStorageCloudService() {
        return ics;
    }

    /**
     * Collects every blank field before throwing, so one message names them all: a blank URL and
     * user name give "Service Url,User Name". The password is a char array, checked for null and
     * then for whitespace-only content. A service name containing '-' is rejected only once all
     * fields are present.
     */
    private void validateConnectionParameters(OdiStorageCSConnectionInfo osci) throws OdiStorageCloudServiceException {
        String arg = null;
        if (StringUtils.isBlank(osci.getServiceURL())) {
            arg = "Service Url";
        }
        if (StringUtils.isBlank(osci.getServiceName())) {
            arg = (arg != null) ? arg + "," + "Service Name" : "Service Name";
        }
        if (StringUtils.isBlank(osci.getUserName())) {
            arg = (arg != null) ? arg + "," + "User Name" : "User Name";
        }
        if ((osci.getPassword() == null) || (StringUtils.isBlank(new String(osci.getPassword())))) {
            arg = (arg != null) ? arg + "," + "Password" : "Password";
        }
        if (StringUtils.isBlank(osci.getIdentityDomain())) {
            arg = (arg != null) ? arg + "," + "Identity Domain" : "Identity Domain";
        }

        if (arg != null) {
            throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_INVALID_ARGUMENT_EXCEPTION, arg);
        }

        if (osci.getServiceName().indexOf('-') != -1) {
            throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_INVALID_SERVICE_NAME, osci.getServiceName());
        }
    }

    /**
     * Reads the private key entry for the alias using the fixed key password and pairs it with the
     * public key from the alias's certificate. The password array is wiped in finally on success
     * and failure alike. Callers check the alias with checkIfAliasExists, or create it, first.
     */
    private KeyPair getKeyPair(String keyStoreFile, char[] keyAlias) throws Exception {
        char[] keyPass = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
        try {

            KeyStore keystore = getKeystore(keyStoreFile);

            KeyStore.ProtectionParameter protParam = new KeyStore.PasswordProtection(keyPass);

            // get my private key
            KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) keystore.getEntry(String.valueOf(keyAlias), protParam);
            PrivateKey myPrivateKey = pkEntry.getPrivateKey();

            // return the KeyPair
            return new KeyPair(keystore.getCertificate(String.valueOf(keyAlias)).getPublicKey(), myPrivateKey);
        } finally {
            DwgObject.snpsCleanPasswordCharArray(keyPass);
        }
    }

    /**
     * Opens the file as a JKS keystore with the fixed store password and rereads it on every call.
     * The stream is closed even when load fails, and the password characters are wiped afterwards.
     */
    private KeyStore getKeystore(String keyStoreFile) throws Exception {

        char[] storePass = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
        try {
            FileInputStream jksIs = null;

            // initialize the key store
            KeyStore keystore = KeyStore.getInstance("JKS");
            jksIs = new FileInputStream(keyStoreFile);
            try {
                keystore.load(jksIs, storePass);
            } finally {
                jksIs.close();
            }
            return keystore;
        } finally {
            DwgObject.snpsCleanPasswordCharArray(storePass);
        }

    }

    /**
     * @param fileObjectTransferConfigsToUpload
     * @param filesToUpload
     * @param sourceDirRoot root directory stripped from the file paths to build the object names
     * @return
     */
    public List<FileObjectTransferConfig> addFilesToFileObjectTransferConfig(List<FileObjectTransferConfig> fileObjectTransferConfigsToUpload, List<File> filesToUpload,
            String sourceDirRoot) {

        // Walks the list depth-first: directories are expanded through listFiles and recursed into
        // with the same root, and only plain files become configs. The passed list is appended to
        // and returned, so callers can pass and reassign the same list.
        for (File file : filesToUpload) {

            if (file.isDirectory()) {
                File[] dirFileslst = file.listFiles();

                List<File> dirFiles = Arrays.asList(dirFileslst);

                fileObjectTransferConfigsToUpload = addFilesToFileObjectTransferConfig(fileObjectTransferConfigsToUpload, dirFiles, sourceDirRoot);

                continue;
            }

            String completeFilePath = file.getAbsolutePath();

            // Source file/ dir path is /etc/test
            // then files under dir are /etc/test/test2/a.txt
            // Here we want to remove /etc/test/ and store only test2/a.txt as objectName in the cloud storage
            int sourceDirLen = sourceDirRoot.length();
            // Cuts the root plus one separator character from the absolute path, so the root must
            // be the exact leading part of each path, with no trailing separator. On Windows, root
            // C:\data and file C:\data\sub\b.csv give sub\b.csv, then sub/b.csv after the replace.
            String completeFileName = completeFilePath.substring(sourceDirLen + 1);
            completeFileName = completeFileName.replace(File.separator, "/");

            fileObjectTransferConfigsToUpload.add(new FileObjectTransferConfig(file, completeFileName));

        }

        return fileObjectTransferConfigsToUpload;

    }

    /**
     * @param fileObjectTransferConfigsToDownload
     * @param destinationFilesToDownload This is a list of Files already present in the Storage
     * @return
     */
    public List<FileObjectTransferConfig> addDownloadFilesToFileObjectTransferConfig(List<FileObjectTransferConfig> fileObjectTransferConfigsToDownload,
            List<String> destinationFilesToDownload, String sLocalDir) {

        // Each object name is appended to the local directory as a relative path, keeping its '/'
        // separators. Names that normalize to the directory itself or to a place outside it, such
        // as "../x" or "a/../..", are skipped and logged at FINE.
        for (String objectName : destinationFilesToDownload) {

            String filename = objectName;
            File localFile = new File(sLocalDir + File.separatorChar + filename);
            if (!isInsideDirectory(new File(sLocalDir), localFile)) {
                logger.fine("OdiStorageCSService: skipping object outside of the local directory: " + objectName);
                continue;
            }
            fileObjectTransferConfigsToDownload.add(new FileObjectTransferConfig(localFile, objectName));

        }
        return fileObjectTransferConfigsToDownload;

    }

    /**
     * Both paths are made absolute and normalized, so '.' and '..' segments are resolved before
     * comparing. Path.startsWith compares whole name elements, so /w/storagecs2/f is not inside
     * /w/storagecs. The base itself counts as outside, and the comparison is purely on path text.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        Path base = baseDir.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return !target.equals(base) && target.startsWith(base);
    }

    /**
     * Validate the source dir, and target dir of upload or download related properties
     * 
     * @param operationName - is needed because upload properties are targetLSchema and source directory, download properties are targetDirectory and source LSchema
     * @throws OdiStorageCloudServiceException
     */

    private void validateStorageCloudProperties(OdiStorageCloudServiceProperties storageProperties, String operationName) throws OdiStorageCloudServiceException {
        // Missing fields are gathered into one comma-separated list: a blank target schema and
        // filter give "Target Logical Schema,File filter". The source schema check is skipped only
        // for "StorageCSDelete". A non-zero retry count with a zero interval is rejected. Errors
        // from the helper's schema validation are wrapped with no message key.
        String arg = null;

        OdiStorageServiceHelper csHelper = new OdiStorageServiceHelper(getOdiInstance());

        if (!operationName.equals("StorageCSDelete")) {
            if (StringUtils.isBlank(storageProperties.getSrcLSchema())) {
                arg = "Source Logical Schema";
            }
        }

        if (StringUtils.isBlank(storageProperties.getTargetLSchema())) {
            arg = (arg != null) ? arg + "," + "Target Logical Schema" : "Target Logical Schema";
        }

        if (StringUtils.isBlank(storageProperties.getFilesNameFilter())) {
            arg = (arg != null) ? arg + "," + "File filter" : "File filter";
        }

        if (arg != null) {
            throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_INVALID_ARGUMENT_EXCEPTION, arg);
        }

        if ((storageProperties.getRetryOnError() != 0) && (storageProperties.getRetryIntervalSeconds() == 0L)) {
            throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_INVALID_ARGUMENT_EXCEPTION, "Retry interval");
        }

        try {
            csHelper.validateSchemaProperties(storageProperties.getSrcLSchema(), storageProperties.getTargetLSchema(), OdiStorageServiceHelper.StorageType.STORAGE_CS, operationName);

        } catch (Exception e) {
            throw new OdiStorageCloudServiceException(e, null);
        }
    }

    /**
     * Tests the connection up to max_retries times, stopping at the first success.
     *
     * @param max_retries
     * @param retry_delay_sec
     * @throws OdiStorageCloudServiceException the first error if every attempt fails
     */
    public void retryOnError(int max_retries, long retry_delay_sec) throws OdiStorageCloudServiceException {
        // Tries testConnection up to max_retries times and returns at the first success; a count
        // of zero or less returns at once without testing. When every attempt fails, the error
        // from the first attempt is thrown, not the last. With 3 retries and 5 seconds, attempts 1
        // and 2 fail and are each followed by a 5 second wait and a line on standard output, then
        // attempt 3 fails and the first error is thrown after 10 seconds of waiting.
        OdiStorageCloudServiceException firstErr = null;

        for (int n = 1; n <= max_retries; n++) {
            try {
                testConnection(this.connInfo);
                return;
            } catch (OdiStorageCloudServiceException err) {
                if (firstErr == null) {
                    firstErr = err;
                }

                if (n < max_retries) {

                    delay(retry_delay_sec);
                    System.out.print("retrying :" + n);
                } else {
                    throw firstErr;
                }
            }
        }

    }

    /**
     * Seconds become milliseconds by multiplying by 1000; an interrupt ends the wait early and the
     * method returns normally.
     */
    private void delay(long sec) {
        try {
            Thread.sleep(sec * 1000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * System property settings that the helper collects into the map before the build are written
     * back in finally, but only when the map is not empty. A key pair selects the encrypting
     * manager; otherwise a plain one is built. Library exceptions map to messages:
     * ServiceException to the malformed-URL text, AuthenticationFailure to authentication,
     * ClientException to the client error, and anything else to the generic error.
     */
    private AbstractFileTransferManager getFileTransferManager(OdiStorageCSConnectionInfo connInfo, KeyPair keyPair) throws OdiStorageCloudServiceException {
        AbstractFileTransferManager manager = null;
        Object fileTransferManager = null;
        Map<String, String> systemSettingsMap = new HashMap<String, String>();

        OdiStorageServiceHelper csHelper = new OdiStorageServiceHelper(getOdiInstance());
        try {
            // 1. set the trust store properties
            csHelper.clearAndGetTrustStoreProps(systemSettingsMap);

            // 2. create the FileTransferAuth by passing all user inputs
            FileTransferAuth auth = new FileTransferAuth(connInfo.getUserName(), connInfo.getPassword(), connInfo.getServiceName(), connInfo.getServiceURL(),
                    connInfo.getIdentityDomain());
            FileTransferManagerConfig managerConfig = new FileTransferManagerConfig();
            managerConfig.setReadTimeout(360000);
            managerConfig.setConnectTimeout(3600000);


            // 3. invoke getDefaultFileTransferManager
            // encrypted manager when a key pair is given
            if (keyPair != null) {
                // The same config object is used in both branches, so the timeouts above apply to
                // both kinds of manager.
                managerConfig.setKeyPair(keyPair);
                fileTransferManager = EncryptedFileTransferManager.getDefaultFileTransferManager(auth, managerConfig);

            } else {
                fileTransferManager = FileTransferManager.getDefaultFileTransferManager(auth, managerConfig);

            }

        } catch (ServiceException me) {
            throw new OdiStorageCloudServiceException(me, Messages.ERR_STORAGECS_MALFORMED_URL_EXCEPTION, connInfo.getServiceURL());
        } catch (AuthenticationFailure ae) {
            throw new OdiStorageCloudServiceException(ae, Messages.ERR_STORAGECS_AUTHENTICATION_EXCEPTION);
        } catch (ClientException ue) {
            throw new OdiStorageCloudServiceException(ue, Messages.ERR_STORAGECS_CLIENT_EXCEPTION, connInfo.getServiceURL());
        } catch (Exception e) {
            throw new OdiStorageCloudServiceException(e, Messages.ERR_STORAGECS_GENERIC_EXCEPTION);
        } finally {
            if (!systemSettingsMap.isEmpty()) {
                // 4. reset the trust store settings
                csHelper.setSystemPropertySettings(systemSettingsMap);
            }
        }

        // The cast is needed because both factory results are held as Object; a null result passes
        // through, and testConnection reports it as false.
        manager = (AbstractFileTransferManager) fileTransferManager;

        return manager;
    }

    /**
     * This method should be used for List Operation
     * @param containerName
     * @return names of the objects in the container
     * @throws OdiStorageCloudServiceException
     */
    public List<String> listAllObjectsFromContainer(String containerName) throws OdiStorageCloudServiceException {

        // A blank container name is rejected before any connection is opened; the manager comes
        // from getStorageCSConnection, so the connection fields are validated too.
        logger.fine("OdiStorageCloudService:listAllObjectsFromContainer() invoked for container " + containerName);
        AbstractFileTransferManager manager = null;
        List<String> objectNames = null;
        try {

            if (StringUtils.isBlank(containerName)) {
                throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_INVALID_CONTAINER_EXCEPTION);
            }

            manager = (AbstractFileTransferManager) getStorageCSConnection(this.connInfo);
            objectNames = manager.listObjects(containerName);

            return objectNames;

        } catch (OdiStorageCloudServiceException oe) {
            throw oe;
        }

    }

    /**
     * The filter may hold several patterns separated by '|', and each is trimmed before matching.
     * "*.csv | data?.txt" gives the patterns "*.csv" and "data?.txt". '?' and '*' are passed to
     * SnpsStringTools.wildEquals as the wildcard characters, and the method returns at the first
     * pattern that matches.
     */
    private boolean isMatchingFileFilter(String fileName, String fileFilter) {
        boolean isMatching = false;

        String[] filter_split = fileFilter.split("\\|");

        for (String filter : filter_split) {

            filter = filter.trim();

            isMatching = SnpsStringTools.wildEquals(filter, fileName, 0, 0, '?', '*');
            if (isMatching) {
                return true;
            }
        }

        return false;
    }

    /**
     * Delete given container
     * 
     * @param containerName
     * @param forceDelete - if true deletes objects in the given container also before deleting the container
     * @throws OdiStorageCloudServiceException
     */
    @Override
    public void deleteContainer(String containerName, boolean forceDelete) throws OdiStorageCloudServiceException {

        // With forceDelete the library's forceDeleteContainer is used, otherwise deleteContainer.
        // Any failure other than OdiStorageCloudServiceException becomes the delete-failed message
        // naming the container, without the cause.
        logger.fine("OdiStorageCloudService:deleteContainer() invoked for container " + containerName);
        AbstractFileTransferManager manager = null;
        try {

            if (StringUtils.isBlank(containerName)) {
                throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_INVALID_CONTAINER_EXCEPTION);
            }

            manager = (AbstractFileTransferManager) getStorageCSConnection(this.connInfo);
            if (forceDelete) {
                manager.forceDeleteContainer(containerName);
            } else {
                manager.deleteContainer(containerName);
            }
        } catch (OdiStorageCloudServiceException sce) {
            throw sce;
        } catch (Exception oe) {
            throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_DELETE_CONTAINER_FAILED, containerName);
        }

    }

    /**
     * delete a object/file from storage cloud service
     *
     * @param prop properties required for the delete operation
     * @throws OdiStorageCloudServiceException if internal error occurred
     */
    @Override
    public Map<String, String> delete(OdiStorageCloudServiceProperties prop) throws OdiStorageCloudServiceException {
        // Deletes the objects whose names match the filter from the target schema's container; no
        // source schema is needed. The connection fields are checked inside getStorageCSConnection
        // after the container name lookup and the optional retries, and the shared counter is not
        // used.
        logger.fine("OdiStorageCloudService.delete invoked with properties." + prop.toString());

        validateStorageCloudProperties(prop, "StorageCSDelete");
        Map<String, String> deleteResult = new HashMap<String, String>();
        AbstractFileTransferManager manager = null;
        String tgtLSchema = prop.getTargetLSchema();
        String fileNamesFilter = prop.getFilesNameFilter();
        int retryOnError = prop.getRetryOnError();
        long retrySec = prop.getRetryIntervalSeconds();
        try {
            OdiStorageServiceHelper csHelper = new OdiStorageServiceHelper(getOdiInstance());

            String containerName = csHelper.getStorageHolderName(tgtLSchema, OdiStorageServiceHelper.StorageType.STORAGE_CS);
            if (StringUtils.isBlank(containerName)) {
                String physicalSchemaName = csHelper.getPhysicalSchema(tgtLSchema).getObjectInstanceName();
                throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_INVALID_PS_FIELD, physicalSchemaName,
                        OdiStorageCloudService.repositoryRes.getString("StorageCS.containerName"));
            }

            // RetryOnError
            retryOnError(retryOnError, retrySec);

            // get the FileTransferManager
            manager = (AbstractFileTransferManager) getStorageCSConnection(this.connInfo);

            // check if container exists
            if (!manager.containerExists(containerName)) {
                String physicalSchemaName = csHelper.getPhysicalSchema(tgtLSchema).getObjectInstanceName();
                throw new OdiStorageCloudServiceException(Messages.STORAGE_CS_CONTAINER_NOT_EXISTS,
                        OdiStorageCloudService.repositoryRes.getString("StorageCS.target"), containerName,
                        OdiStorageCloudService.repositoryRes.getString("StorageCS.containerName"), physicalSchemaName);
            }

            List<String> objectsToDelete = new ArrayList<String>();
            List<String> allObjects = new ArrayList<String>();

            allObjects = manager.listObjects(containerName);

            for (String object : allObjects) {
                // The filter sees the last path element here, while download uses the first. For
                // "dir/a.txt", delete matches on "a.txt" and download on "dir".
                String objectName = new File(object).getName().split("/")[0];
                // Checks ObjectName matches with wildcard
                if (isMatchingFileFilter(objectName, fileNamesFilter)) {
                    logger.fine("OdiStorageCloudService: deleting file: " + objectName);
                    objectsToDelete.add(object);
                }
            }

            // All matches go to the service in one batch request. Each deleted name maps to
            // Success, and each failed one maps to its exception's message.
            DeleteObjectsResult deleteTask = manager.deleteObjects(containerName, objectsToDelete);
            List<String> deletedObjects = deleteTask.getObjectsDeleted();
            for (String result : deletedObjects) {
                deleteResult.put(result, "Success");
            }
            List<DeleteObjectsResult.DeleteObjectError> erroredObjects = deleteTask.getDeleteObjectErrors();
            for (DeleteObjectsResult.DeleteObjectError result : erroredObjects) {
                deleteResult.put(result.getObjectName(), result.getException().getMessage());
            }

            return deleteResult;
        } catch (AuthenticationFailure ae) {
            throw new OdiStorageCloudServiceException(ae, Messages.ERR_STORAGECS_AUTHENTICATION_EXCEPTION);
        } catch (ContainerStorageClassValidationFailed e) {
            throw new OdiStorageCloudServiceException(e, Messages.ERR_STORAGECS_INVALID_CONTAINER_EXCEPTION, "Delete");
        } catch (OdiStorageCloudServiceException sce) {
            throw sce;
        } catch (Exception e) {
            throw new OdiStorageCloudServiceException(e, Messages.ERR_STORAGECS_OPERATION_FAILED,
                    OdiStorageCloudService.repositoryRes.getString("StorageCSDelete"));
        }
    }

    /**
     * STANDARD and ARCHIVE map to the library's storage classes; any other type creates nothing
     * and returns normally. A null storage type throws inside the try block and is reported as the
     * create-failed message.
     */
    @Override
    public void createContainer(String containerName, OdiStorageServiceHelper.StorageContainerType storageType) throws OdiStorageCloudServiceException {
        logger.fine("OdiStorageCloudService:CreateContainer() invoked for container " + containerName + " and Storage type " + storageType);
        AbstractFileTransferManager manager = null;
        try {

            if (StringUtils.isBlank(containerName)) {
                throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_INVALID_CONTAINER_EXCEPTION);
            }

            manager = (AbstractFileTransferManager) getStorageCSConnection(this.connInfo);
            if (storageType.equals(OdiStorageServiceHelper.StorageContainerType.STANDARD)) {
                manager.createContainer(containerName, CloudStorageClass.Standard);
            } else {
                if (storageType.equals(OdiStorageServiceHelper.StorageContainerType.ARCHIVE)) {
                    manager.createContainer(containerName, CloudStorageClass.Archive);
                }
            }
        } catch (OdiStorageCloudServiceException sce) {
            throw sce;
        } catch (Exception oe) {
            throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_CREATE_CONTAINER_FAILED, containerName);
        }
    }

    /**
     * Makes a live account request over the manager's session with a fresh default config,
     * handling system property settings as getFileTransferManager does. HTTP 404 is reported as an
     * invalid service and names the service; any other ServiceException becomes the generic error
     * with its cause.
     */
    private void validateAccount(AbstractFileTransferManager manager, OdiStorageCSConnectionInfo connectionInfo) throws OdiStorageCloudServiceException {
        Map<String, String> systemSettingsMap = new HashMap<String, String>();
        OdiStorageServiceHelper csHelper = new OdiStorageServiceHelper(getOdiInstance());
        try {
            csHelper.clearAndGetTrustStoreProps(systemSettingsMap);
            ISession session = manager.getSession();
            FileTransferManagerConfig managerConfig = new FileTransferManagerConfig();
            RestApiUtils.getAccount(managerConfig, session);
        } catch (ServiceException e) {
            if (e.getHttpStatusCode() == 404) {
                throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_INVALID_SERVICE, connectionInfo.getServiceName());
            }

            throw new OdiStorageCloudServiceException(e, Messages.ERR_STORAGECS_GENERIC_EXCEPTION);
        } finally {
            // Written back only when the helper collected something, so no property is set when
            // nothing was saved.
            if (!systemSettingsMap.isEmpty()) {
                // reset the trust store settings
                csHelper.setSystemPropertySettings(systemSettingsMap);

            }


        }

    }

    /**
     * Loads the keystore again and scans every alias, comparing without regard to case, so "Key1"
     * matches a stored "key1".
     */
    private boolean checkIfAliasExists(File keystoreFile, char[] alias) throws Exception {
        KeyStore keystore = getKeystore(keystoreFile.getAbsolutePath());
        Enumeration<String> enumeration = keystore.aliases();
        while (enumeration.hasMoreElements()) {
            String aliasInKeystore = enumeration.nextElement();
            if ((String.valueOf(alias)).equalsIgnoreCase(aliasInKeystore)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the JDK keytool in-process to generate an RSA 2048-bit key pair with a self-signed
     * certificate valid for 3650 days, creating the keystore file when it is absent. Key and store
     * share the fixed password that getKeyPair and getKeystore rely on. Any exception is logged at
     * FINE and turned into false, which upload reports as an encryption failure.
     */
    private boolean createJKSEntry(File keystoreFile, char[] alias) throws OdiStorageCloudServiceException {
        char[] storepass = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray();
        try {
            // each value is passed as its own keytool argument
            String[] command = new String[] {
                    "-genkey",
                    "-keyalg", "RSA",
                    "-alias", String.valueOf(alias),
                    "-dname", "CN=OracleSCS",
                    "-keypass", String.valueOf(storepass),
                    "-validity", "3650",
                    "-keysize", "2048",
                    "-keystore", keystoreFile.getAbsolutePath(),
                    "-storepass", String.valueOf(storepass) };

            Main.main(command);
        } catch (Exception e) {
            logger.fine("Unable to encrypt files during Upload : " + e.getMessage());
            return false;
        } finally {
            DwgObject.snpsCleanPasswordCharArray(storepass);
        }

        return true;
    }

    /**
     * Removes the file written for an object, then walks up its parents one level at a time. For
     * object "a/b/c.txt" under L it deletes L/a/b/c.txt, then L/a/b if it is empty, then L/a if it
     * is empty, and stops when no separator is left; L itself is never removed. Objects that
     * resolve outside L are ignored.
     */
    private void deleteUnneededFiles(String locPath, String objectStorageCSPath) {
        File dirToDelete = null;
        String dirPathToDelete = null;
        int lastIndex = -1;
        try {
            objectStorageCSPath = objectStorageCSPath.replace("/", File.separator);
            File fileToDelete = new File(locPath + File.separator + objectStorageCSPath);
            if (!isInsideDirectory(new File(locPath), fileToDelete)) {
                return;
            }
            Files.deleteIfExists(fileToDelete.toPath());
            // delete the now empty parent directories of the object
            while ((lastIndex = objectStorageCSPath.lastIndexOf(File.separator)) != -1) {
                dirPathToDelete = objectStorageCSPath.substring(0, lastIndex);
                dirToDelete = new File(locPath + File.separator + dirPathToDelete);
                // A non-empty directory is kept, and its parents then stay as well because they
                // still contain it.
                if (!dirPathToDelete.isEmpty() && dirToDelete.isDirectory() && dirToDelete.list().length <= 0) // directory is empty
                {
                    OdiStorageServiceHelper.deleteDirectory(dirToDelete.getAbsolutePath(), true);
                }
                objectStorageCSPath = dirPathToDelete;
            }
        } catch (IOException ex) {
            logger.log(Level.FINE, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Returns the previous value, which may be null, so resetLoggerSetting can restore it. System
     * properties are visible to the whole JVM, so other threads also see ERROR until then.
     */
    private String disableLogs() {
        String origLogLevel = System.getProperty(DEFAULT_LOG_LEVEL);
        System.setProperty(DEFAULT_LOG_LEVEL, "ERROR");
        return origLogLevel;
    }

    /**
     * A blank or null previous value clears the property rather than setting it to an empty
     * string.
     */
    private void resetLoggerSetting(String origLogLevel) {

        if (!StringUtils.isBlank(origLogLevel)) {
            System.setProperty(DEFAULT_LOG_LEVEL, origLogLevel);
        } else {
            System.clearProperty(DEFAULT_LOG_LEVEL);
        }
    }

    /**
     * Shuts the manager down once no running transfer uses it any more.
     * @param manager
     */
    private void closeManager(AbstractFileTransferManager manager) {
        // Lowers the counter shared by all instances and shuts the given manager down only when
        // the count reaches zero. With two transfers in flight, the first to finish takes the
        // count from 2 to 1 and its manager is not shut down; the second takes it to 0 and shuts
        // down its own.
        if (manager != null) {
            if (fileTransferManagerExecutions.decrementAndGet() == 0) {
                manager.shutdown();
            }
        }

    }
}
