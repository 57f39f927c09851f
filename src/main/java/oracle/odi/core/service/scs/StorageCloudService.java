/*
 * Static entry points that run one upload or download against the storage cloud service. Each call
 * resolves connection details from a logical schema through the storage helper, builds a new
 * service client and a properties object from the arguments, turns the wrapped key into a plain
 * char array with the instance's default cipher, and then delegates. Service exceptions pass
 * through unchanged, and any other exception is wrapped with an operation-failed message that
 * names the operation.
 */
package oracle.odi.core.service.scs;

import java.util.Map;
import java.util.ResourceBundle;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.core.service.storage.OdiStorageServiceHelper;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.ObfuscatedString;

public class StorageCloudService {
	
	private static ResourceBundle repositoryRes = ResourceBundle.getBundle("com/torrorix/res/repository");
	
	/**
	 * Connecting ODI to Storage Cloud Service for file upload
	 * 
	 *
	 */
	public static Map<String, String> upload(OdiInstance odiInstance,
			String srcLogicalSchema, String trgLogicalSchema,
			String fileFilter, boolean overWrite, Integer retryNumber,
			Integer retryIntervalSeconds, ObfuscatedString encryptKey)
			throws OdiStorageCloudServiceException {
		try {

			OdiStorageServiceHelper serviceHelper = new OdiStorageServiceHelper(
					odiInstance);

			// The target schema supplies the connection because upload writes into it. If the
			// helper returns another kind of connection info, the cast throws ClassCastException,
			// which the generic catch below wraps.
			OdiStorageCSConnectionInfo connInfo = (OdiStorageCSConnectionInfo) serviceHelper
					.getStorageConnectionInfo(trgLogicalSchema, OdiStorageServiceHelper.StorageType.STORAGE_CS);

			IOdiStorageCloudService storageCloudService = new OdiStorageCloudService(
					odiInstance, connInfo);

			OdiStorageCloudServiceProperties props = new OdiStorageCloudServiceProperties();

			props.setSrcLSchema(srcLogicalSchema);
			props.setTargetLSchema(trgLogicalSchema);
			props.setFilesNameFilter(fileFilter);
			props.setOverwrite(overWrite);
			// retryNumber and retryIntervalSeconds are auto-unboxed here, so a null Integer throws
			// NullPointerException, and the generic catch reports that as an operation failure.
			props.setRetryOnError(retryNumber);
			props.setRetryIntervalSeconds(retryIntervalSeconds);
			IOdiCipher odiCipher = CipherFactory.getCipherFactory(
					odiInstance.getSecurityManager()).getDefaultOdiCipher();
			// A null key leaves the property null; otherwise the stored value is decrypted into
			// characters before the upload uses it.
			props.setEncryptKey(encryptKey != null ? odiCipher
					.decryptPassword(encryptKey.getObfuscatedValue()) : null);

			return storageCloudService.upload(props);

		} catch (final OdiStorageCloudServiceException se) {
			// Rethrown as is so that the service's own message is not nested inside the generic
			// failure message.
			throw se;
		} catch (Exception e) {

			// Every other exception, runtime ones included, becomes a service exception whose
			// argument is the localized upload operation name from the resource bundle.
			throw new OdiStorageCloudServiceException(
					e, Messages.ERR_STORAGECS_OPERATION_FAILED, repositoryRes.getString("StorageCSupload"));
		}
	}

	/**
	 * This method will download all the files adhering to the passed in filter
	 * from the source container to the target location.
	 */
	public static Map<String, String> download(OdiInstance odiInstance,
			String srcLogicalSchema, String trgLogicalSchema,
			String fileFilter, boolean overWrite, Integer retryNumber,
			Integer retryIntervalSeconds, ObfuscatedString decryptKey)
			throws OdiStorageCloudServiceException {
		try {
			OdiStorageServiceHelper serviceHelper = new OdiStorageServiceHelper(
					odiInstance);

			// Download takes its connection from the source schema, the reverse of upload.
			OdiStorageCSConnectionInfo connInfo = (OdiStorageCSConnectionInfo) serviceHelper
					.getStorageConnectionInfo(srcLogicalSchema, OdiStorageServiceHelper.StorageType.STORAGE_CS);

			IOdiStorageCloudService storageCloudService = new OdiStorageCloudService(
					odiInstance, connInfo);

			OdiStorageCloudServiceProperties props = new OdiStorageCloudServiceProperties();

			props.setSrcLSchema(srcLogicalSchema);
			props.setTargetLSchema(trgLogicalSchema);
			props.setFilesNameFilter(fileFilter);
			props.setOverwrite(overWrite);
			props.setRetryOnError(retryNumber);
			props.setRetryIntervalSeconds(retryIntervalSeconds);
			IOdiCipher odiCipher = CipherFactory.getCipherFactory(
					odiInstance.getSecurityManager()).getDefaultOdiCipher();
			// Same handling as upload, but the decrypted key is stored as the decryption key.
			props.setDecryptKey(decryptKey != null ? odiCipher
					.decryptPassword(decryptKey.getObfuscatedValue()) : null);

			return storageCloudService.download(props);

		} catch (final OdiStorageCloudServiceException se) {
			throw se;
		} catch (Exception e) {

			throw new OdiStorageCloudServiceException(e,
					Messages.ERR_STORAGECS_OPERATION_FAILED, repositoryRes.getString("StorageCSdownload"));
		}
	}

}
