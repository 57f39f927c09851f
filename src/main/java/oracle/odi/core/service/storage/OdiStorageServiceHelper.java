package oracle.odi.core.service.storage;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.service.objectstorage.OdiObjectStorageConnectionInfo;
import oracle.odi.core.service.objectstorage.OdiObjectStorageConstants;
import oracle.odi.core.service.objectstorage.OdiObjectStorageServiceException;
import oracle.odi.core.service.scs.OdiStorageCSConnectionInfo;
import oracle.odi.core.service.scs.OdiStorageCloudServiceException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;

/**
 * Shared by the storage cloud and object storage services: resolves a logical schema to its
 * physical schema in the default context, and reads from it the directories, the container or
 * bucket name and the connection information of its data server.
 */
public class OdiStorageServiceHelper {

  /** The kind of storage, by the internal name of its technology. */
  public static enum StorageType {
    /**
     * Compared exactly, case included, with the technology internal name of a logical or physical
     * schema.
     */
    STORAGE_CS("ORACLE_SCS"), OBJECT_STORAGE("ORACLE_OBJECT_STORAGE");

    private final String mTechnology;

    private StorageType(String pTechnology) {
      mTechnology = pTechnology;
    }
  }

  /** The storage class of a storage cloud container. */
  public static enum StorageContainerType {
    STANDARD, ARCHIVE
  }

  /** The system properties that are cleared while the storage client runs. */
  private static final String[] TRUST_STORE_PROPERTIES = { "javax.net.ssl.trustStore",
      "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType" };

  private final OdiInstance mOdiInstance;

  public OdiStorageServiceHelper(OdiInstance pOdiInstance) {
    mOdiInstance = pOdiInstance;
  }

  /**
   * The physical schema of the logical schema in the default context.
   */
  public SnpPschema getPhysicalSchema(String pLogicalSchemaName) {
    return (SnpPschema) getDwgObject(getOdiPhysicalSchema(pLogicalSchemaName));
  }

  /**
   * The data server of the physical schema of the logical schema in the default context.
   */
  public SnpConnect getDataServer(String pLogicalSchemaName) {
    return (SnpConnect) getDwgObject(getOdiPhysicalSchema(pLogicalSchemaName).getDataServer());
  }

  /** The directory (schema) of the physical schema. */
  public String getSourceDirectory(String pLogicalSchemaName) {
    return getOdiPhysicalSchema(pLogicalSchemaName).getSchemaName();
  }

  /** The work directory (work schema) of the physical schema. */
  public String getWorkDirectory(String pLogicalSchemaName) {
    return getOdiPhysicalSchema(pLogicalSchemaName).getWorkSchemaName();
  }

  /**
   * The container or bucket name (schema) of the physical schema; null when the logical schema
   * is not of the technology of the storage type.
   */
  public String getStorageHolderName(String pLogicalSchemaName, StorageType pStorageType) {
    OdiPhysicalSchema schema = getOdiPhysicalSchema(pLogicalSchemaName);
    // A schema of another technology gives null instead of an error.
    return isOfType(schema, pStorageType) ? schema.getSchemaName() : null;
  }

  /** True when the physical schema belongs to an HDFS data server. */
  public boolean isHDFS(String pLogicalSchemaName) {
    // The internal name must be exactly "HDFS".
    return "HDFS".equals(getOdiPhysicalSchema(pLogicalSchemaName).getTechnology().getInternalName());
  }

  /**
   * The connection information of the data server of the logical schema.
   */
  public Object getStorageConnectionInfo(String pLogicalSchemaName, StorageType pStorageType) throws Exception {
    return getStorageConnectionInfo(getDataServer(pLogicalSchemaName), pStorageType);
  }

  /**
   * The connection information of the data server: an OdiStorageCSConnectionInfo for the storage
   * cloud, an OdiObjectStorageConnectionInfo built from the data server properties for the object
   * storage. Passwords are decoded.
   */
  public Object getStorageConnectionInfo(SnpConnect pDataServer, StorageType pStorageType) throws Exception {
    // Any type other than STORAGE_CS is handled as object storage.
    if (pStorageType == StorageType.STORAGE_CS) {
      return new OdiStorageCSConnectionInfo(pDataServer.getJavaUrl(), pDataServer.getDservName(),
          pDataServer.getIdentityDomainName(), pDataServer.getUserName(), decode(pDataServer.getPass()));
    }
    // A repeated property key keeps its last value. A missing key gives null for that field.
    Map<String, String> props = new HashMap<String, String>();
    for (SnpConnectProp prop : pDataServer.getDataServerProperties()) {
      props.put(prop.getPropKey(), prop.getPropValue());
    }
    // Only the pass phrase is decoded; the private key contents and the other properties are
    // passed as stored.
    return new OdiObjectStorageConnectionInfo(props.get(OdiObjectStorageConstants.TENANT_OCID),
        props.get(OdiObjectStorageConstants.TENANT_NAME), props.get(OdiObjectStorageConstants.USER_OCID),
        props.get(OdiObjectStorageConstants.USER_NAME), props.get(OdiObjectStorageConstants.FINGERPRINT),
        props.get(OdiObjectStorageConstants.PRIVATE_KEY_PATH), props.get(OdiObjectStorageConstants.PRIVATE_KEY),
        decode(props.get(OdiObjectStorageConstants.PASSPHRASE)), props.get(OdiObjectStorageConstants.REGION));
  }

  /**
   * Checks that the logical schema on the storage side exists and is of the technology of the
   * storage type: the target one for an upload or a delete, the source one for a download.
   */
  public void validateSchemaProperties(String pSrcLogicalSchema, String pTrgLogicalSchema,
      StorageType pStorageType, String pOperationName) throws Exception {
    // The name must not be null. Only names ending in "Download" (case-sensitive) check the source
    // schema; every other operation checks the target.
    boolean isDownload = pOperationName.endsWith("Download");
    String storageSchema = isDownload ? pSrcLogicalSchema : pTrgLogicalSchema;
    String label = isDownload ? "Source logical schema" : "Target logical schema";
    OdiLogicalSchema schema = getLogicalSchemaFinder().findByName(storageSchema);
    // A missing schema and a wrong technology raise the same error. The exception class follows
    // the storage type, and the label names the side.
    if (schema == null || !pStorageType.mTechnology.equals(schema.getTechnology().getInternalName())) {
      if (pStorageType == StorageType.STORAGE_CS) {
        throw new OdiStorageCloudServiceException(Messages.ERR_STORAGECS_INVALID_ARGUMENT_EXCEPTION, label);
      }
      throw new OdiObjectStorageServiceException(Messages.OBJECT_STORAGE_INVALID_INPUT, label);
    }
  }

  /**
   * Clears the trust store system properties, keeping their values in pSettings.
   */
  public void clearAndGetTrustStoreProps(Map<String, String> pSettings) {
    // Only properties that are set are kept and cleared. Pass the same map to
    // setSystemPropertySettings afterwards to restore them. Meanwhile the JVM-wide properties stay
    // cleared for every thread.
    for (String name : TRUST_STORE_PROPERTIES) {
      String value = System.getProperty(name);
      if (value != null) {
        pSettings.put(name, value);
        System.clearProperty(name);
      }
    }
  }

  /**
   * Sets back the system properties kept in pSettings.
   */
  public void setSystemPropertySettings(Map<String, String> pSettings) {
    // Values must not be null, since System.setProperty rejects null. Maps filled by
    // clearAndGetTrustStoreProps meet this.
    for (Map.Entry<String, String> setting : pSettings.entrySet()) {
      System.setProperty(setting.getKey(), setting.getValue());
    }
  }

  /**
   * Deletes the contents of the directory, and the directory itself when pDeleteRootDir is true.
   * A null or missing path does nothing.
   */
  public static void deleteDirectory(String pPath, boolean pDeleteRootDir) {
    if (pPath == null) {
      return;
    }
    File file = new File(pPath);
    if (!file.exists()) {
      return;
    }
    if (file.isDirectory()) {
      // Children go first, depth first, so each directory is empty by the time it is deleted.
      for (File child : file.listFiles()) {
        deleteDirectory(child.getAbsolutePath(), true);
      }
    }
    // With pDeleteRootDir false, only a directory's contents go. A plain file passed with false is
    // kept.
    if (pDeleteRootDir) {
      file.delete();
    }
  }

  /**
   * The result of findByName is used directly, so the logical schema must exist. Only its physical
   * schema in the default context is used.
   */
  private OdiPhysicalSchema getOdiPhysicalSchema(String pLogicalSchemaName) {
    // The default context is looked up again on every call.
    OdiContext context = ((IOdiContextFinder) mOdiInstance.getTransactionalEntityManager()
        .getFinder(OdiContext.class)).findDefaultContext();
    return getLogicalSchemaFinder().findByName(pLogicalSchemaName).getPhysicalSchema(context);
  }

  private IOdiLogicalSchemaFinder getLogicalSchemaFinder() {
    return (IOdiLogicalSchemaFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiLogicalSchema.class);
  }

  private boolean isOfType(OdiPhysicalSchema pSchema, StorageType pStorageType) {
    return pStorageType.mTechnology.equals(pSchema.getTechnology().getInternalName());
  }

  private DwgObject getDwgObject(final IRepositoryEntity pEntity) {
    // The bridge runs inside a master repository callback with that connection and security token.
    // The entity's runtime class selects the bridge.
    return (DwgObject) new DwgObjectTemplate(mOdiInstance).execute(new IMasterRepositoryDwgObjectCallback() {
      public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterConnection) {
        return DwgObjectBridgeRegistry.getInstance().getDwgObjectBridge(pEntity.getClass())
            .getDwgObject(pEntity, pMasterConnection, pSecurityToken);
      }
    });
  }

  private char[] decode(String pEncoded) {
    // Null stays null, so a missing password or pass phrase never reaches snpsDecode.
    return pEncoded == null ? null : DwgObject.snpsDecode(pEncoded, mOdiInstance);
  }
}
