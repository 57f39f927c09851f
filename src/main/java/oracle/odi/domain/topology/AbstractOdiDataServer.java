package oracle.odi.domain.topology;

import com.torrorix.dwg.DwgObject;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.core.security.internal.AutoLoginWalletUtils;
import oracle.odi.core.security.internal.PasswordProtectedWalletUtils;
import oracle.odi.core.topology.OdiDataServerPropertyDefinition;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.IConnectionInfo;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.TransactionChannel;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.MasterText;
import oracle.odi.domain.texts.MasterTextOrig;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.security.pki.OracleSecretStoreException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jgit.util.StringUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Domain : Data server component.
 */
public abstract class AbstractOdiDataServer extends AbstractOdiEntity implements IMasterOdiEntity {
	
	AuthenticationMethod authenMethod;
	
	private String identityDomainName; 

	/**
	 * Represent the type of autthentication used for connection to the data server.
	 */
	public enum AuthenticationMethod {
		SIMPLE_AUTH,
		KERBEROS_PRINCIPAL,
		KERBEROS_CACHE,
		BDC_BASIC,
		BDC_IDCS;
	}
	
	/**
	 * Connection settings for BigDataCloud data servers.
	 */
	public static class BigDataCloudConnectionSettings extends DummyConnectionSettings implements IConnectionSettings {
		
		private String mIdentityDomainName;
		
		private BigdataAuthenticationMethod mbdcAuthenMethod;
		
		public static final String BDC_URL = "BDC URL";
		public static final String SERVICE_INSTANCE = "Service Instance";
		public static final String PHYSICAL_SCHEMA = "Physical Schema";
		
		/**
		 * Represent the type of autthentication used for connection to the Big data cloud data server.
		 */
		public enum BigdataAuthenticationMethod {
			BDC_BASIC,
			BDC_IDCS;
		}
		
		/**
		 * Crates connection settings for Big Data Cloud Service data servers.
		 * @param pOracleBigDataCloudServiceURL the URL of the Big Data Cloud Service. Must not be null.
		 * @param pServiceInstance the name of the Big Data Cloud Service Instance. Must not be null.
		 * @param pPhysicalSchema the physical schema to user for Big Data Cloud Service. Must not be null.
		 * @param pIdentityDomainName the Identity domain name that therr server is associated with.
		 * @param pBigdataCloudAuthenMethod the authentication method used by the data server.
		 */
		public BigDataCloudConnectionSettings(String pOracleBigDataCloudServiceURL, String pServiceInstance, 
				String pPhysicalSchema, String pIdentityDomainName, BigdataAuthenticationMethod pBigdataCloudAuthenMethod) {
			Assert.notNull(pOracleBigDataCloudServiceURL, BDC_URL);
			Assert.notNull(pServiceInstance, SERVICE_INSTANCE);
			Assert.notNull(pPhysicalSchema, PHYSICAL_SCHEMA);
			mIdentityDomainName = pIdentityDomainName;
			mbdcAuthenMethod = pBigdataCloudAuthenMethod;
			// A LinkedHashMap keeps the insertion order: URL, service instance, physical schema.
			Map<String, String> props = new LinkedHashMap<String, String>(); 
			props.put(BDC_URL, pOracleBigDataCloudServiceURL);
			props.put(SERVICE_INSTANCE, pServiceInstance);
			props.put(PHYSICAL_SCHEMA, pPhysicalSchema);
			mConnectionProperties = props;
		}
		
		/**
		 * Creates connection settings for Big Data Cloud Service data servers.
		 * @param connectionProperties the map of all the connection properties.
		 * @param pIdentityDomainName the Identity domain name that the server is associated with. Must not be null.
		 * @param pBigdataCloudAuthenMethod the authentication method used by the data server. Must not be null.
		 */
		public BigDataCloudConnectionSettings(Map<String, String> connectionProperties, String pIdentityDomainName, BigdataAuthenticationMethod pBigdataCloudAuthenMethod) {
			// Unlike the other constructor, the identity domain and authentication method are
			// required here, and the URL keys are not checked.
			Assert.notNull(connectionProperties, "connectionProperties");
			Assert.notNull(pIdentityDomainName, "pIdentityDomainName");
			Assert.notNull(pBigdataCloudAuthenMethod, "pBigdataCloudAuthenMethod");
			mIdentityDomainName = pIdentityDomainName;
			mbdcAuthenMethod = pBigdataCloudAuthenMethod;
			mConnectionProperties = connectionProperties;
		}
		
		public String getBdcURL() {
			return mConnectionProperties.get(BDC_URL);		
		}
		
		public String getServiceInstance() {
			return mConnectionProperties.get(SERVICE_INSTANCE);
		}
		
		public String getPhysicalSchema() {
			return mConnectionProperties.get(PHYSICAL_SCHEMA);
		}
		

		/**
		 * Gets the name of the identity domain associated with the Big data server.
		 * @return the name of the identity domain.
		 */
		public String getIdentityDomainName() {
			return mIdentityDomainName;
		}
		
		/**
		 * Gets the authentication method used by the data server.
		 * @return the authentication method for the server.
		 */
		public BigdataAuthenticationMethod getbdcAuthenMethod() {
			return mbdcAuthenMethod;
		}
	}
	
	/**
	 * Connection settings for Object Storage data servers.
	 */
	public static class ObjectStorageConnectionSettings extends DummyConnectionSettings implements IConnectionSettings {
		private JdbcSettings mJdbcSettings;
		public static final String TENANT_OCID = "Tenant OCID";
		public static final String USER_OCID = "User OCID";
		public static final String TENANT_NAME = "Tenant Name";
		public static final String USER_NAME = "User Name";
		public static final String FINGERPRINT = "Fingerprint";
		public static final String PRIVATE_KEY_PATH = "Private Key Path";
		public static final String PRIVATE_KEY = "Private Key";
		public static final String PASSPHRASE = "Passphrase";
		public static final String REGION = "Region";
		public static final String SWIFT_PASSWORD = "Swift Password";
		
		public ObjectStorageConnectionSettings(String pTenantOCID, String pTenantName, String pUserOCID,
				String pUserName, String pFingerPrint, String pPrivateKeyPath,
				ObfuscatedString pPassPhrase, String pRegionID, ObfuscatedString pSwiftPassword,
				JdbcSettings pJdbcSettings) {
			Assert.notNull(pTenantOCID, "tenantOCID");
			Assert.notNull(pTenantName, "tenantName");
			Assert.notNull(pUserOCID, "userOCID");
			Assert.notNull(pUserName, "userName");
			Assert.notNull(pFingerPrint, "fingerPrint");
			Assert.notNull(pPrivateKeyPath, "privateKeyPath");
			// The passphrase and Swift password are dereferenced here, so passing null for either
			// throws a NullPointerException before the assertion runs.
			Assert.notNull(pPassPhrase.toString(), "passphrase");
			Assert.notNull(pRegionID, "region");
			Assert.notNull(pSwiftPassword.toString(), "swiftPwd");
			Assert.notNull(pJdbcSettings, "jdbcSettings");
			Assert.notNull(pJdbcSettings.getJdbcUrl(), "jdbcUrl");
			Assert.notNull(pJdbcSettings.getDriverName(), "driverName");
			
			String fileString = null;
			// The private key file is read once, as UTF-8, and its contents are stored in the
			// properties under PRIVATE_KEY along with the path. Any read failure becomes a
			// DomainRuntimeException naming PRIVATE_KEY.
			try (FileInputStream fisTargetFile = new FileInputStream(new File(pPrivateKeyPath))) {
			fileString = IOUtils.toString(fisTargetFile, "UTF-8");
			}catch (IOException e) {
				 throw new DomainRuntimeException(Messages.ERR_PROP_PERSITENCE_FAILED, PRIVATE_KEY);
			}
			Map<String, String> props = new LinkedHashMap<String, String>();
			props.put(TENANT_OCID, pTenantOCID);
			props.put(TENANT_NAME, pTenantName);
			props.put(USER_OCID, pUserOCID);
			props.put(USER_NAME, pUserName);
			props.put(FINGERPRINT, pFingerPrint);
			props.put(PRIVATE_KEY_PATH, pPrivateKeyPath);
			props.put(PRIVATE_KEY, fileString);
			props.put(PASSPHRASE, pPassPhrase.toString());
			props.put(REGION, pRegionID);
			props.put(SWIFT_PASSWORD, pSwiftPassword.toString());			
			mConnectionProperties = props;
			mJdbcSettings = pJdbcSettings;
		}
		
		/**
		 * Rebuild path from stored properties. It does not re-read the key file or check
		 * individual keys.
		 */
		public ObjectStorageConnectionSettings(Map<String, String> connectionProperties, JdbcSettings jdbcSettings)
		 {
			Assert.notNull(connectionProperties, "connectionProperties");
			Assert.notNull(jdbcSettings, "jdbcSettings");
			mConnectionProperties = connectionProperties;
		 mJdbcSettings = jdbcSettings;
		}
		
		/**
		 * Gets the OCID for the tenant.
		 * @return the OCID of the tenant.
		 */
		public String getTenantOCID() {
			return mConnectionProperties.get(TENANT_OCID);
		}
		
		/**
		 * Gets the name of the tenant.
		 * @return the name of the tenant.
		 */
		public String getTenantName() {
			return mConnectionProperties.get(TENANT_NAME);
		}

		/**
		 * Gets the OCID for the user.
		 * @return the OCID of the user.
		 */
		public String getUserOCID() {
			return mConnectionProperties.get(USER_OCID);
		}

		/**
		 * Gets the name of the user logging in.
		 * @return the name of the user.
		 */
		public String getUserName() {
			return mConnectionProperties.get(USER_NAME);
		}

		/**
		 * Gets the fingerprint for the key pair.
		 * @return the fingerprint of the key pair.
		 */
		public String getFingerPrint() {
			return mConnectionProperties.get(FINGERPRINT);
		}

		/**
		 * Gets the location of the private key file.
		 * @return the location of the private key file.
		 */
		public String getPrivateKeyFilePath() {
			return mConnectionProperties.get(PRIVATE_KEY_PATH);
		}

		/**
		 * Gets the contents of the private key file.
		 * @return the contents of the private key file.
		 */
		public String getPrivateKey() {
			return mConnectionProperties.get(PRIVATE_KEY);
		}

		/**
		 * Gets the passphrase for the private key file.
		 * @return the passphrase for the private key file.
		 */
		public String getPassPhrase() {
			return mConnectionProperties.get(PASSPHRASE);
		}

		/**
		 * Gets the region ID for the ObjectStorage Cloud server.
		 * @return the region ID for the Cloud server.
		 */
		public String getRegionID() {
			return mConnectionProperties.get(REGION);
		}

		/**
		 * Gets the swift password for connecting to the ObjectStorage Cloud server.
		 * @return the swift password connecting to the Cloud server.
		 */
		public String getSwiftPassword() {
			return mConnectionProperties.get(SWIFT_PASSWORD);
		}
		
		/**
		 * Gets the JDBC settings.
		 * @return the settings for JDBCs.
		 */
		public JdbcSettings getJdbcSettings() {
			return mJdbcSettings;
		}

		/**
		 * Gets the JDBC driver name used to connect to the Cloud server.
		 * @return the JDBC driver name used to connect to the Cloud server.
		 */
		@Override public String getDriverName() {
			return mJdbcSettings.getDriverName();
		}

		/**
		 * Gets the JDBC URL.
		 * @return the JDBC URL.
		 */
		@Override public String getJdbcUrl() {
			return mJdbcSettings.getJdbcUrl();
		}
	}
	
	/**
	 * Connection settings for BICS data servers.
	 */
	public static class BICSConnectionSettings extends DummyConnectionSettings implements IConnectionSettings {
		private String mIdentityDomainName;
		private String mBICSRESTRootPath;
		private String mDataLoaderPathSegment;
		public static final String BICS_SCHEMA_ALIVENESS_PATH = "/schema";
		public static final String BICS_DATALOADED_PATH_SEGMENT = "/dataload/v1";
		public static final String IDENTITY_DOMAIN_HEADER_KEY = "X-ID-TENANT-NAME";
		
		/**
		 * Creates connection settings for BICS data servers.
		 * @param pIdentityDomainName the name of the identity  domain associated with the data server (optional).
		 * @param pBICSRESTRootPath  the root path of the BICS REST APIs Cannot be empty or blank.
		 * @param pDataLoaderPathSegment the data loader REST path segment (Optional). 
		 * If null or empty, it defaults to {@link #BICS_DATALOADED_PATH_SEGMENT "/dataload/v1"}. 
		 * @param pConnectionProperties the connection properties of the BICS data server.
		 * @throws IllegalArgumentException if the connection rootPath is null or blank. 
		 */
		public BICSConnectionSettings(String pIdentityDomainName, String pBICSRESTRootPath, String pDataLoaderPathSegment, 
				Map<String, String> pConnectionProperties) {
			// The root path must be non-blank. The identity domain and connection properties are
			// not checked.
			Assert.isFalse(SnpsStringTools.isEmptyOrBlank(pBICSRESTRootPath), "pBICSRESTRootPath");
			mIdentityDomainName = pIdentityDomainName;
			mBICSRESTRootPath = pBICSRESTRootPath;
			// Null or empty selects the default "/dataload/v1". A blank string of spaces is kept
			// as given.
			if (pDataLoaderPathSegment != null  && !pDataLoaderPathSegment.isEmpty()) {
				mDataLoaderPathSegment = pDataLoaderPathSegment;
			}
			else {
				mDataLoaderPathSegment = BICS_DATALOADED_PATH_SEGMENT;
			}
			mConnectionProperties = pConnectionProperties;
		}
		
		/**
		 * Gets the name of the identity  domain associated with the BICS data server.
		 * @return the name of the identity  domain associated with the BICS data server.
		 */
		public String getIdentityDomainName() {
			return mIdentityDomainName;
		}
		
		/**
		 * Gets the BICS REST root path.
		 * @return the BICS REST root path.
		 */
		public String getBICSRESTRootPath() {
			return mBICSRESTRootPath;
		}
		
		/**
		 * Gets the BICS data loader REST path segment.
		 * @return the BICS data loader REST path segment.
		 */
		public String getDataLoaderPathSegment() {
			return mDataLoaderPathSegment;
		}
		
		/**
		 * Gets the REST path used to test the aliveness of the connection to the BICS data server.
		 * @return the BICS aliveness REST path 
		 */
		public String getBICSSchemaAlivenessPath() {
			return BICS_SCHEMA_ALIVENESS_PATH;
		}
		
		/**
		 * Gets the key name used as the header key for the identity domain value.
		 * @return the key name used as the header key for the identity domain value.
		 */
		public static String getIdentityDomainHeaderKey() {
			return IDENTITY_DOMAIN_HEADER_KEY;
		}
	}
	
	/**
	 * Connection settings for storage cloud service
	 */
	public static class StorageCSConnectionSettings extends DummyConnectionSettings implements IConnectionSettings {
		private String mIdentityDomainName;
		private String mServiceUrl;
		private String mUserName;
		private ObfuscatedString mPassword;
		private String mServiceName;

		public StorageCSConnectionSettings(String pServiceUrl, String pServiceName, String pUserName, 
				ObfuscatedString pPassword, String pIdentityDomainName) {
			mServiceUrl = pServiceUrl;
			mServiceName = pServiceName;
			mUserName = pUserName;
			mPassword = pPassword;
			mIdentityDomainName = pIdentityDomainName;
		}

		/**
		 * Gets the name of the Storage Cloud Service.
		 * @return the name of the Storage Cloud Service.
		 */
		public String getServiceName() {
			return mServiceName;
		}

		/**
		 * Gets the identity domain of the Storage Cloud Service.
		 * @return the identity domain of the Storage Cloud Service.
		 */
		public String getIdentityDomainName() {
			return mIdentityDomainName;
		}

		/**
		 * Gets the URL of the Storage Cloud Service.
		 * @return the URL of the Storage Cloud Service.
		 */
		public String getServiceUrl() {
			return mServiceUrl;
		}

		/**
		 * Gets the userName of the Storage Cloud Service.
		 * @return the userName of the Storage Cloud Service.
		 */
		public String getUserName() {
			return mUserName;
		}

		/**
		 * Gets the password for Storage Cloud Service connection.
		 * @return the password for Storage Cloud Service connection.
		 */
		public ObfuscatedString getPassword() {
			return mPassword;
		}
	}
	
	/**
	 * Connection settings for Oracle Wallet
	 */
	public static class OracleWalletConnectionSettings extends DummyConnectionSettings implements IConnectionSettings {	
		private JdbcSettings mJdbcSetting;
		private String userNameFromWallet;
		private ObfuscatedString passwordFromWallet;
		
		public OracleWalletConnectionSettings(String pCredFileUrl, ObfuscatedString pCredFilePwd, 
				JdbcSettings pJdbcSetting, OdiInstance odiInstance) {
			
			// The file must be either a password-protected wallet or a credential zip; anything
			// else is rejected before any properties are built.
			if (!PasswordProtectedWalletUtils.isWalletFile(pCredFileUrl) 
					&& !AutoLoginWalletUtils.isCredentialZip(pCredFileUrl)) {
				throw new DomainRuntimeException(Messages.INVALID_CREDENTIAL_FILE_TYPE, pCredFileUrl);
			}
			Map<String, String> props = new LinkedHashMap<String, String>();
			props.put("CredentialFileInd", String.valueOf(Boolean.TRUE));
			props.put("CredentialFileUrl", pCredFileUrl);
			if (PasswordProtectedWalletUtils.isWalletFile(pCredFileUrl)) {
				if (!PasswordProtectedWalletUtils.isWalletFileAccessible(pCredFileUrl)) {
					throw new DomainRuntimeException(Messages.WALLET_FILE_NOT_ACCESSIBLE, pCredFileUrl);
				}
				// Check whether the password entered is correct
				char[] credentialFilePassword=DwgObject.snpsDecode(pCredFilePwd.toString(), odiInstance);
				try {
					if(PasswordProtectedWalletUtils.checkWalletPassword(pCredFileUrl, credentialFilePassword)) {
						props.put("CredentialFilePwd", pCredFilePwd.toString());
					}
					else {
						throw new DomainRuntimeException(Messages.WALLET_INCORRECT_PASSWORD);
					}
					// Looks up the user name and password for this JDBC URL inside the wallet.
					// Both must be present, or construction fails.
					char[][] userCredentials = PasswordProtectedWalletUtils.getODIOracleDBConnectionUserNamePassword(pCredFileUrl, credentialFilePassword, pJdbcSetting.getJdbcUrl());
					if (userCredentials[0] != null && userCredentials[1] !=null) {
						this.userNameFromWallet = String.valueOf(userCredentials[0]);
						this.passwordFromWallet = ObfuscatedString.obfuscate(userCredentials[1], odiInstance);
					}
					else {
						throw new DomainRuntimeException(Messages.CREDENTIALS_NOT_FOUND_IN_WALLET, pCredFileUrl);
					}
				} catch (IOException ioe) {
					throw new DomainRuntimeException(Messages.WALLET_FILE_NOT_FOUND, pCredFileUrl, ioe);
				} catch (OracleSecretStoreException e) {
					throw new DomainRuntimeException(Messages.ERR_FETCH_WALLET_DETAILS, e);
				} catch(Exception e) {
					// DomainRuntimeExceptions thrown above are rethrown unchanged so their
					// specific message survives. Any other exception is wrapped as a fetch error.
					if(e instanceof DomainRuntimeException) {
						throw e;
					}
					throw new DomainRuntimeException(Messages.ERR_FETCH_WALLET_DETAILS, e);
				}
				finally {
					DwgObject.snpsCleanPasswordCharArray(credentialFilePassword);
				}
			}
			else if (AutoLoginWalletUtils.isCredentialZip(pCredFileUrl)){
				try {
					List<String> connections = AutoLoginWalletUtils.getConnectionsFromCredentialZip(pCredFileUrl);
					// Auto-login zips take the wallet location and DN matching from JVM system
					// properties at construction time. A value is null if the property is not set.
					props.put("oracle.net.wallet_location", System.getProperty("oracle.net.wallet_location"));
			        props.put("oracle.net.ssl_server_dn_match", System.getProperty("oracle.net.ssl_server_dn_match"));
					if(connections.isEmpty() || connections.equals(null)) {
						throw new DomainRuntimeException(Messages.CONNECTION_INFORMATION_NOT_FOUND, pCredFileUrl);	
					}
				} catch(Exception e) {
					if(e instanceof DomainRuntimeException) {
						throw (DomainRuntimeException) e;
					}
					throw new DomainRuntimeException(Messages.ERR_FETCH_WALLET_DETAILS, e);
				}
			}
			mJdbcSetting = pJdbcSetting;
			mConnectionProperties = props;
		}
		
		/**
		 * This rebuild path does no file checks. The wallet user name and password stay null, so
		 * applying it keeps the server's existing credentials.
		 */
		public OracleWalletConnectionSettings(Map<String, String> connectionProperties, JdbcSettings jdbcSetting) {
			mJdbcSetting = jdbcSetting;
			mConnectionProperties = connectionProperties;
		}
		
		/**
		 * Returns <code>true</code> if the connection is a credentials File connection.
		 * @return  <code>true</code> if the connection is a credentials File connection
		 */
		public boolean isWalletConnection() {
			// Boolean.valueOf returns false when the key is missing, so only a stored "true" marks
			// a wallet connection.
			return Boolean.valueOf(mConnectionProperties.get("CredentialFileInd"));
		}
		
		/**
		 * Gets the location of the Wallet 
		 * @return the location of the credential file
		 */
		public String getWalletUrl() {
			return mConnectionProperties.get("CredentialFileUrl");
		}
		
		/**
		 * Gets the user name read from the wallet.
		 * @return the user name read from the wallet or <code>null</code> if none was read
		 */
		private String getUserNameFromWallet() {
			return this.userNameFromWallet;
		}

		/**
		 * Gets the password read from the wallet.
		 * @return the password read from the wallet or <code>null</code> if none was read
		 */
		private ObfuscatedString getPasswordFromWallet() {
			return this.passwordFromWallet;
		}	
		
		/**
		 * Gets the credential file password.
		 * @return the password for the credential file or <code>null</code> if it's not a wallet connection
		 */
		public ObfuscatedString getWalletPwd() {
			return ObfuscatedString.valueOf(mConnectionProperties.get("CredentialFilePwd"));
		}	
		
		public JdbcSettings getJdbcSetting() {
			return this.mJdbcSetting;
		}
		
		public void setJdbcSetting(JdbcSettings mJdbcSetting) {
			this.mJdbcSetting = mJdbcSetting;
		}
	}
	
	/**
	 * This interface is the parent of all connection settings classes.
	 */
	public static interface IConnectionSettings extends IConnectionInfo {
		//Marker interface for all connection settings classes
	}
	
	/**
	 * Dummy implementation of {@link IConnectionSettings}.
	 * Subclasses only override the methods relevant to their type of connection settings.
	 */
	public static class DummyConnectionSettings implements IConnectionSettings {
		/**
		 * Connection properties.
		 */
		protected Map<String, String> mConnectionProperties = new LinkedHashMap<String, String>();

		/**
		 * Gets connection property.
		 */
		@Override public Map<String, String> getConnectionProperties() {
			// A subclass may have set the map to null; in that case an empty map is returned. The
			// view is read-only, but it still reflects later changes to the underlying map.
			if (mConnectionProperties == null)
				mConnectionProperties = new LinkedHashMap<String, String>();
			return Collections.unmodifiableMap(mConnectionProperties);
		}
		@Override public String getJdbcUrl() {return null;}
		@Override public String getDriverName() {return null;}
		@Override public String getProviderUrl() {return null;}
		@Override public String getInitialContextFactory() {return null;}
		@Override public String getSecurityPrincipal() {return null;}
		@Override public String getSecurityAuthentication() {return null;}
		@Override public String getDataSourceJndiName() {return null;}
		@Override public String getWsBaseUrl() {return null;}
		@Override public String getDeploymentUrl() {return null;}
		@Override public String getDeploymentPath() {return null;}
		@Override public boolean isDirectory() {return false;}
		@Override public boolean isAxis2() {return false;}
		@Override public boolean isFtp() {return false;}
		@Override public boolean isJdbcConnection() {return false;}
		@Override public boolean isJndiConnection() {return false;}
	}

	
	/**
	 * Abstract super class for the Web service deployment settings classes.
	 */
	public abstract static class WsContainerSettings extends DummyConnectionSettings implements IConnectionSettings {
		private String mWsBaseUrl;
		protected WsContainerSettings(String pWsBaseUrl) {
			mWsBaseUrl = pWsBaseUrl;
		}
		@Override public String getWsBaseUrl() {return mWsBaseUrl;}
	}

	/**
	 * Settings for Web service deployment in a directory.
	 */
	public static class DirectoryDeploymentSettings extends WsContainerSettings {
		private String mDeploymentPath;
		public DirectoryDeploymentSettings(String pWsBaseUrl, String pDeploymentPath) {
			super(pWsBaseUrl);
			mDeploymentPath = pDeploymentPath;
		}
		@Override public String getDeploymentPath() {return mDeploymentPath;}
	}

	/**
	 * Settings for Web service deployment as a Axis2 archive.
	 */
	public static class Axis2DeploymentSettings extends WsContainerSettings {
		private String mDeploymentUrl;
		public Axis2DeploymentSettings(String pWsBaseUrl, String pDeploymentUrl) {
			super(pWsBaseUrl);
			mDeploymentUrl = pDeploymentUrl;
		}
		@Override public String getDeploymentUrl() {return mDeploymentUrl;}
	}

	/**
	 * Settings for Web service deployment on a FTP server.
	 */
	public static class FtpDeploymentSettings extends WsContainerSettings {
		private String mDeploymentUrl;
		public FtpDeploymentSettings(String pWsBaseUrl, String pDeploymentUrl) {
			super(pWsBaseUrl);
			mDeploymentUrl = pDeploymentUrl;
		}
		@Override public String getDeploymentUrl() {return mDeploymentUrl;}
	}

	/**
	 * Connection settings for JDBC connections
	 */
	public static class JdbcSettings extends DummyConnectionSettings implements IConnectionSettings {
		private String mJdbcUrl;
		private String mDriverName;
		private OdiOnConnectConfig mOnConnectConfig;
		private OdiOnDisconnectConfig mOnDisconnectConfig;

		@Deprecated 
		public JdbcSettings() {
			// Leaves the URL and driver name null, with an empty property map.
			this (null, null);
		}
		
		public JdbcSettings(String pJdbcUrl, String pDriverName) {
			this(pJdbcUrl, pDriverName, new LinkedHashMap<String, String>());
		}
		
		/**
		 * Creates JDBC connection settings.
		 * @param pJdbcUrl the jdbc url of the connection.
		 * @param pDriverName the driver name of the connection.
		 * @param pConnectionProperties the connection properties. Must not be null.
		 */
		public JdbcSettings(String pJdbcUrl, String pDriverName, Map<String, String> pConnectionProperties) {
			Assert.notNull(pConnectionProperties, "pConnectionProperties");
			mJdbcUrl = pJdbcUrl;
			mDriverName = pDriverName;
			mConnectionProperties = pConnectionProperties; 
		}

		/**
		 * Creates JDBC connection settings without additional connection properties.
		 * @param pUrl the Jdbc url of the connection. 
		 * @param pDriverName the driver name
		 * @param pOnConnectConfig the onConnect configuration information of the connection
		 * @param pOnDisconnectConfig  the onDisconnect configuration of the connection
		 */
		public JdbcSettings(String pUrl, String pDriverName, OdiOnConnectConfig pOnConnectConfig, OdiOnDisconnectConfig pOnDisconnectConfig) {
			this(pUrl, pDriverName, new LinkedHashMap<String, String>());
			mOnConnectConfig = pOnConnectConfig;
			mOnDisconnectConfig = pOnDisconnectConfig;
		}

		/**
		 * Creates JDBC connection settings.
		 * @param pJdbcUrl the jdbc url of the connection.
		 * @param pDriverName the driver name of the connection.
		 * @param pConnectionProperties the connection properties.
		 * @param pOnConnectConfig the onConnect configuration information of the connection
		 * @param pOnDisconnectConfig  the onDisconnect configuration of the connection
		 */
		public JdbcSettings(String pJdbcUrl, String pDriverName, Map<String, String> pConnectionProperties, 
				OdiOnConnectConfig pOnConnectConfig, OdiOnDisconnectConfig pOnDisconnectConfig) {
			this(pJdbcUrl, pDriverName, pConnectionProperties);
			mOnConnectConfig = pOnConnectConfig;
			mOnDisconnectConfig = pOnDisconnectConfig;
		}

		
		/**
		 * Gets the onConnect configuration.
		 * @return the onConnect configuration or <code>null</code> if it isn't defined.
		 */
		public OdiOnConnectConfig getOnConnectConfig() {
			return mOnConnectConfig;
		}

		/**
		 * Gets the onDisconnect configuration.
		 * @return the onDisconnect configuration or <code>null</code> if it isn't defined.
		 */
		public OdiOnDisconnectConfig getOnDisconnectConfig() {
			return mOnDisconnectConfig;
		}
		@Override public String getDriverName() {return mDriverName;}
		@Override public String getJdbcUrl() {return mJdbcUrl;}
		@Deprecated public void setDriverName(String pDriverName) {mDriverName = pDriverName;}
		@Deprecated public void setJdbcUrl(String pJdbcUrl) {mJdbcUrl = pJdbcUrl;}
	}

	/**
	 * Connection settings for JNDI connections.
	 */
	public static class JndiSettings extends DummyConnectionSettings implements IConnectionSettings {
		private String mInitialContextFactory;
		private String mSecurityAuthentication;
		private String mProviderUrl;
		private String mDataSourceJndiName;
		private String mSecurityPrincipal;
		private ObfuscatedString mSecurityCredentials;
		private OdiOnConnectConfig mOnConnectConfig;
		private OdiOnDisconnectConfig mOnDisconnectConfig;
		
		@Deprecated 
		public JndiSettings() {
		}

		/**
		 * @param pInitialContextFactory the {@link #getInitialContextFactory() Initial context factory}
		 * @param pProviderUrl  the {@link #getProviderUrl() JNDI provider URL}
		 * @param pPrincipal  the {@link #getSecurityPrincipal() Security Principal}
		 * @param pCredentials  the {@link #getSecurityCredentials() Security Credentials}
		 * @param pAuthentication  the {@link #getSecurityAuthentication() Security Authentication}
		 * @param pProtocole Not used
		 * @param pJndiResourceName the {@link #getDataSourceJndiName() Data Source JNDI Name}
		 * @param odiInstance the ODI instance used to obfuscate the credentials
		 * @deprecated use {@link #JndiSettings(String, String, String, ObfuscatedString, String, String, OdiOnConnectConfig, OdiOnDisconnectConfig)} instead.
		 */
		@Deprecated 
		public JndiSettings (String pInitialContextFactory, String pProviderUrl, String pPrincipal, String pCredentials, String pAuthentication, String pProtocole, String pJndiResourceName, OdiInstance odiInstance) {
			mInitialContextFactory = pInitialContextFactory;
			mProviderUrl = pProviderUrl;
			mSecurityPrincipal = pPrincipal;
			// Throws a NullPointerException if pCredentials is null.
			mSecurityCredentials = ObfuscatedString.obfuscate(pCredentials.toCharArray(), odiInstance);
			mSecurityAuthentication = pAuthentication;
			mDataSourceJndiName = pJndiResourceName;
		}

		/**
		 * @param pInitialContextFactory the {@link #getInitialContextFactory() Initial context factory}
		 * @param pProviderUrl the {@link #getProviderUrl() JNDI provider URL}
		 * @param pPrincipal the {@link #getSecurityPrincipal() Security Principal}
		 * @param pCredentials the {@link #getSecurityCredentials() Security Credentials}
		 * @param pAuthentication the {@link #getSecurityAuthentication() Security Authentication}
		 * @param pJndiResourceName the {@link #getDataSourceJndiName() Data Source JNDI Name}
		 */
		public JndiSettings (String pInitialContextFactory, String pProviderUrl, String pPrincipal, ObfuscatedString pCredentials, String pAuthentication,  String pJndiResourceName) {
			mInitialContextFactory = pInitialContextFactory;
			mProviderUrl = pProviderUrl;
			mSecurityPrincipal = pPrincipal;
			mSecurityCredentials = pCredentials; 
			mSecurityAuthentication = pAuthentication;
			mDataSourceJndiName = pJndiResourceName;
		}

		/**
		 * Creates JNDI connection settings.
		 * @param pInitialContextFactory the {@link #getInitialContextFactory() Initial context factory}
		 * @param pProviderUrl the {@link #getProviderUrl() JNDI provider URL}
		 * @param pPrincipal the {@link #getSecurityPrincipal() Security Principal}
		 * @param pCredentials the {@link #getSecurityCredentials() Security Credentials}
		 * @param pAuthentication the {@link #getSecurityAuthentication() Security Authentication}
		 * @param pJndiResourceName the {@link #getDataSourceJndiName() Data Source JNDI Name}
		 * @param pOnConnectConfig the {@link #getOnConnectConfig() onConnect} configuration of the connection
		 * @param pOnDisconnectConfig the {@link #getOnDisconnectConfig() onDisconnect} configuration of the connection
		 * @param pConnectionProperties the connection properties.
		 */
		public JndiSettings (String pInitialContextFactory, String pProviderUrl, String pPrincipal, ObfuscatedString pCredentials, String pAuthentication,  String pJndiResourceName, 
				OdiOnConnectConfig pOnConnectConfig, OdiOnDisconnectConfig pOnDisconnectConfig, Map<String, String> pConnectionProperties) {
			this(pInitialContextFactory, pProviderUrl, pPrincipal, pCredentials, pAuthentication, pJndiResourceName);
			mOnConnectConfig = pOnConnectConfig;
			mOnDisconnectConfig = pOnDisconnectConfig;
			mConnectionProperties = pConnectionProperties;
		}

		/**
		 * Creates JNDI connection settings.
		 * No additional connection properties.
		 * @param pInitialContextFactory the {@link #getInitialContextFactory() Initial context factory}
		 * @param pProviderUrl the {@link #getProviderUrl() JNDI provider URL}
		 * @param pPrincipal the {@link #getSecurityPrincipal() Security Principal}
		 * @param pCredentials the {@link #getSecurityCredentials() Security Credentials}
		 * @param pAuthentication the {@link #getSecurityAuthentication() Security Authentication}
		 * @param pJndiResourceName the {@link #getDataSourceJndiName() Data Source JNDI Name}
		 * @param pOnConnectConfig the {@link #getOnConnectConfig() onConnect} configuration of the connection
		 * @param pOnDisconnectConfig the {@link #getOnDisconnectConfig() onDisconnect} configuration of the connection
		 */
		public JndiSettings (String pInitialContextFactory, String pProviderUrl, String pPrincipal, ObfuscatedString pCredentials, String pAuthentication,  String pJndiResourceName, 
				OdiOnConnectConfig pOnConnectConfig, OdiOnDisconnectConfig pOnDisconnectConfig) {
			// Passes null properties, so getConnectionProperties falls back to an empty map on
			// first access.
			this(pInitialContextFactory, pProviderUrl, pPrincipal, pCredentials, pAuthentication, pJndiResourceName, pOnConnectConfig, pOnDisconnectConfig, null);
		}

		/**
		 * Gets the onConnect configuration.
		 * @return the onConnect configuration or <code>null</code> if it isn't defined.
		 */
		public OdiOnConnectConfig getOnConnectConfig() {
			return mOnConnectConfig;
		}

		/**
		 * Gets the onDisconnect configuration.
		 * @return the onDisconnect configuration or <code>null</code> if it isn't defined.
		 */
		public OdiOnDisconnectConfig getOnDisconnectConfig() {
			return mOnDisconnectConfig;
		}
		@Override public String getInitialContextFactory() {return mInitialContextFactory;}
		@Override public String getSecurityAuthentication() {return mSecurityAuthentication;}
		@Override public String getProviderUrl() {return mProviderUrl;}
		@Override public String getDataSourceJndiName() {return mDataSourceJndiName;}
		@Override public String getSecurityPrincipal() {return mSecurityPrincipal;}

		/**
		 * Gets the connection password.
		 * @return the obfuscated password.
		 */
		public ObfuscatedString getSecurityCredentials() {return mSecurityCredentials;}

		@Deprecated public void setAuthentication(String pAuthentication) {mSecurityAuthentication = pAuthentication;}
		/**@return The same value as {@link #getSecurityAuthentication()}
		 * @deprecated use {@link #getSecurityAuthentication()}*/
		@Deprecated public String getAuthentication() {return mSecurityAuthentication;}

		@Deprecated public void setJndiFactory(String pJndiFactory) {mInitialContextFactory = pJndiFactory;}
		/**@return The same value as {@link #getInitialContextFactory()}
		 * @deprecated use {@link #getInitialContextFactory()}*/
		@Deprecated public String getJndiFactory() {return mInitialContextFactory;}

		@Deprecated public void setJndiPassword(String pJndiPassword, OdiInstance odiInstance) {mSecurityCredentials = ObfuscatedString.obfuscate(pJndiPassword.toCharArray(), odiInstance);}
		/**@return The same value as {@link #getSecurityCredentials()}
		 * @deprecated use {@link #getSecurityCredentials()}*/
		@Deprecated public String getJndiPassword() {return mSecurityCredentials == null ? null : mSecurityCredentials.toString();}

		@Deprecated public void setJndiUrl(String pJndiUrl) {mProviderUrl = pJndiUrl;}
		/**@return The same value as {@link #getProviderUrl()}
		 * @deprecated use {@link #getProviderUrl()}*/
		@Deprecated public String getJndiUrl() {return mProviderUrl;}

		@Deprecated public void setJndiUsername(String pJndiUsername) {mSecurityPrincipal = pJndiUsername;}
		/**@return The same value as {@link #getSecurityPrincipal()}
		 * @deprecated use {@link #getSecurityPrincipal()}*/
		@Deprecated public String getJndiUsername() {return mSecurityPrincipal;}

		/**@deprecated this field is not used anymore*/
		@Deprecated public void setProtocole(String pProtocole) {}
		/**@return null
		 * @deprecated this field is not used anymore*/
		@Deprecated public String getProtocole() {return null;}

		@Deprecated public void setResourceName(String pResourceName) {mDataSourceJndiName = pResourceName;}
		/**@return The same value as {@link #getDataSourceJndiName()}
		 * @deprecated use {@link #getDataSourceJndiName()}*/
		@Deprecated public String getResourceName() {return mDataSourceJndiName;}
	}

	private ValueHolderInterface technology = new ValueHolder();

	private ValueHolderInterface jdbcUrl = new ValueHolder();
	private String jdbcDriverName;
	
	private Collection<OdiDataServerProperty> dataServerProperties = new ArrayList<OdiDataServerProperty>();

	private String initialContextFactory;
	private String jndiAuthentication;
	private ValueHolderInterface jndiProviderUrl = new ValueHolder();
	private String jndiResourceName;
	private String jndiPrincipal;
	private String jndiCredentials;
	
	protected boolean isJndiConnection;
	protected boolean isWalletConnection;
	protected String wsDeployMode;
	private ValueHolderInterface wsBaseUrl = new ValueHolder(); 

	private static final String NO_TX = "NO_TX";
	private static final String AUTOCOMMIT = "AUTOCOMMIT";

	/**
	 * Channels are stored as the digit strings "0" through "9", or AUTOCOMMIT. The two maps must
	 * stay inverse to each other so a stored apply condition round-trips.
	 */
	private static final Map<TransactionChannel, String> TXN_CHANNEL_TO_NUMBER = new Hashtable<TransactionChannel, String>();
	private static final Map<String, TransactionChannel> TXN_NUMBER_TO_CHANNEL = new Hashtable<String, TransactionChannel>();

	private static final Map<LogLevel, String> LOG_LEVEL_TO_NUMBER = new Hashtable<LogLevel, String>();
	private static final Map<String, LogLevel> LOG_NUMBER_TO_LEVEL = new Hashtable<String, LogLevel>();

	private String onConnectCmd;
	private boolean onConnectIgnorError;
	private boolean onConnectCommit;
	/**
	 * "3" maps to LogLevel.LEVEL_3 through LOG_NUMBER_TO_LEVEL. doCleanOnConnectConfig resets the
	 * level to the same value.
	 */
	private String onConnectLogLevel = "3";
	private String onConnectApplyCond;
	private String onDisconnectCmd;
	private boolean onDisconnectIgnorError;
	private boolean onDisconnectCommit;
	private String onDisconnectLogLevel = "3";
	private String onDisconnectApplyCond;
	private Collection<OdiPhysicalAgentDataSource> datasources = new ArrayList<OdiPhysicalAgentDataSource>();

	static{
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_0, "0");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_1, "1");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_2, "2");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_3, "3");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_4, "4");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_5, "5");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_6, "6");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_7, "7");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_8, "8");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_9, "9");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_AUTOCOMMIT, AUTOCOMMIT);

		TXN_NUMBER_TO_CHANNEL.put("0", TransactionChannel.CHANNEL_0);
		TXN_NUMBER_TO_CHANNEL.put("1", TransactionChannel.CHANNEL_1);
		TXN_NUMBER_TO_CHANNEL.put("2", TransactionChannel.CHANNEL_2);
		TXN_NUMBER_TO_CHANNEL.put("3", TransactionChannel.CHANNEL_3);
		TXN_NUMBER_TO_CHANNEL.put("4", TransactionChannel.CHANNEL_4);
		TXN_NUMBER_TO_CHANNEL.put("5", TransactionChannel.CHANNEL_5);
		TXN_NUMBER_TO_CHANNEL.put("6", TransactionChannel.CHANNEL_6);
		TXN_NUMBER_TO_CHANNEL.put("7", TransactionChannel.CHANNEL_7);
		TXN_NUMBER_TO_CHANNEL.put("8", TransactionChannel.CHANNEL_8);
		TXN_NUMBER_TO_CHANNEL.put("9", TransactionChannel.CHANNEL_9);
		TXN_NUMBER_TO_CHANNEL.put(AUTOCOMMIT, TransactionChannel.CHANNEL_AUTOCOMMIT);

		// These entries repeat the puts above with identical keys and values, so the map contents
		// stay the same.
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_0, "0");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_1, "1");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_2, "2");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_3, "3");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_4, "4");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_5, "5");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_6, "6");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_7, "7");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_8, "8");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_9, "9");
		TXN_CHANNEL_TO_NUMBER.put(TransactionChannel.CHANNEL_AUTOCOMMIT, AUTOCOMMIT);

		// Log levels are stored as the strings "0" through "5", in both directions, for LEVEL_0
		// through LEVEL_5.
		LOG_NUMBER_TO_LEVEL.put("0", LogLevel.LEVEL_0);
		LOG_NUMBER_TO_LEVEL.put("1", LogLevel.LEVEL_1);
		LOG_NUMBER_TO_LEVEL.put("2", LogLevel.LEVEL_2);
		LOG_NUMBER_TO_LEVEL.put("3", LogLevel.LEVEL_3);
		LOG_NUMBER_TO_LEVEL.put("4", LogLevel.LEVEL_4);
		LOG_NUMBER_TO_LEVEL.put("5", LogLevel.LEVEL_5);

		LOG_LEVEL_TO_NUMBER.put(LogLevel.LEVEL_0, "0");
		LOG_LEVEL_TO_NUMBER.put(LogLevel.LEVEL_1, "1");
		LOG_LEVEL_TO_NUMBER.put(LogLevel.LEVEL_2, "2");
		LOG_LEVEL_TO_NUMBER.put(LogLevel.LEVEL_3, "3");
		LOG_LEVEL_TO_NUMBER.put(LogLevel.LEVEL_4, "4");
		LOG_LEVEL_TO_NUMBER.put(LogLevel.LEVEL_5, "5");
	}

	private Number dataServerId;
	private String password;
	private String username;
	private String serverInstanceName;
	protected AbstractOdiDataServer() {
	}
	
	/**
	 * Creates a data server with the given connection settings.
	 * @param pConnectionSettings the connection settings.
	 */
	protected AbstractOdiDataServer(IConnectionSettings pConnectionSettings) {
		setConnectionSettings(pConnectionSettings);
	}

	
	/**
	 * Gets the unique Id of the data server. 
	 * 
	 * @return Id of the data server.
	 */
	public Number getDataServerId() {
		return dataServerId;
	}

	// internal utilities

	@Override
	public Serializable getInternalId() {
		return getDataServerId();
	}

	// JDBC

	/**
	 * Gets the connection settings for the Data server
	 * @return the connection settings or <code>null</code> if not all the values have been defined.
	 */
	public abstract IConnectionSettings getConnectionSettings();

	/**
	 * Sets the connection settings for the Data server
	 * @param pConnectionSettings the JDBC connection settings. Must not be null.
	 * @throws IllegalArgumentException if the connection settings is null.
	 */
	public abstract void setConnectionSettings(IConnectionSettings pConnectionSettings) throws IllegalArgumentException;
	
	/**
	 * Creates or resets the onConnect confguration
	 * @param pOnConnConfig the onConnect config or <code>null</code> to reset the onConnect configuration.
	 * @throws IllegalArgumentException if the log level of the configuration is null.
	 */
	void doSetOnConnectConfig(OdiOnConnectConfig pOnConnConfig) throws IllegalArgumentException {
		// A null config resets to defaults (no command, level "3", no flags) instead of leaving
		// the old values.
		if (pOnConnConfig == null) {
			doCleanOnConnectConfig();
			return;
		}
		
		this.onConnectCmd = pOnConnConfig.getCommand();
		this.onConnectIgnorError = pOnConnConfig.isShouldIgnoreErrors();
		this.onConnectCommit = pOnConnConfig.isShouldCommitCommand();
		// getLogLevelStr asserts the level is not null, so a config without a log level is
		// rejected here.
		this.onConnectLogLevel = getLogLevelStr(pOnConnConfig.getLogLevel());
		this.onConnectApplyCond = getApplyCondStr(pOnConnConfig.getTransactionChannels(), pOnConnConfig.isShouldBePerformedOutsideTransactionChannels());
	}

	/**
	 * Creates or resets the onDisconnect confguration
	 * @param pOnDisconnConfig the onDisconnect config or <code>null</code> to reset the onDisconnect configuration.
	 * @throws IllegalArgumentException if the log level of the configuration is null.
	 */
	void doSetOnDisconnectConfig(OdiOnDisconnectConfig pOnDisconnConfig) throws IllegalArgumentException {
		if (pOnDisconnConfig == null) {
			doCleanOnDisconnectConfig();
			return;
		}

		this.onDisconnectCmd = pOnDisconnConfig.getCommand();
		this.onDisconnectIgnorError = pOnDisconnConfig.isShouldIgnoreErrors();
		this.onDisconnectCommit = pOnDisconnConfig.isShouldCommitCommand();
		this.onDisconnectLogLevel = getLogLevelStr(pOnDisconnConfig.getLogLevel());
		this.onDisconnectApplyCond = getApplyCondStr(pOnDisconnConfig.getTransactionChannels(), pOnDisconnConfig.isShouldBePerformedOutsideTransactionChannels());
	}

	/**
	 * Removes the onConnect configuration.
	 */
	void doCleanOnConnectConfig() {
		this.onConnectCmd = null;
		this.onConnectLogLevel = "3";
		this.onConnectApplyCond = null;
		this.onConnectCommit = false;
		this.onConnectIgnorError = false;
	}

	/**
	 * Removes the onDisconnect configuration.
	 */
	void doCleanOnDisconnectConfig() {
		this.onDisconnectCmd = null;
		this.onDisconnectLogLevel = "3";
		this.onDisconnectApplyCond = null;
		this.onDisconnectCommit = false;
		this.onDisconnectIgnorError = false;
	}

	String getChannelStrFromNumr(TransactionChannel tc) {
		return TXN_CHANNEL_TO_NUMBER.get(tc);
	}

	String getApplyCondStr(Set<TransactionChannel> pChs, boolean no_tx) {
		if (pChs == null && ! no_tx) {
			return null;
		}

		Vector<String> v = new Vector<String>();
		if (pChs != null) {
			for (TransactionChannel tc : pChs){
				String chstr = getChannelStrFromNumr(tc);
				v.add(chstr);
			}
		}
		if (no_tx) {
			v.add(NO_TX);
		}

		// Joins the channel codes, then NO_TX, with commas. For example, channels 1 and 3 plus
		// no_tx give "1,3,NO_TX" (set iteration order decides the channel order). Returns null
		// only when there are no channels and no_tx is false.
		String result = "";
		for (int i = 0; i < v.size(); i++) {
			result = result + v.elementAt(i) + ",";
		}
		// Strips the trailing comma. An empty set with no_tx false gives "", because lastIndexOf
		// returns -1.
		int last = result.lastIndexOf(",");
		if (last > 0) {
			result = result.substring (0, last);
		}
		return result;
	}

	
	/**
	 * @param logLevel the log level for the connection.
	 * @throws IllegalArgumentException if the specified log level is null.
	 */
	String getLogLevelStr(LogLevel logLevel) throws IllegalArgumentException {
		Assert.notNull(logLevel, "logLevel");
		return LOG_LEVEL_TO_NUMBER.get(logLevel);
	}

	
	/**
	 * Creates or resets the JNDI connection settings.
	 * @param pSettings the JNDI connection settings. Must not be null.
	 */
	void doSetJndiSettings(JndiSettings pSettings) {
		isJndiConnection = true;
		wsDeployMode = null;
		// JNDI connections reuse jndiProviderUrl. BICS connections also store their REST root path
		// in it.
		MasterText.setText(jndiProviderUrl, MasterTextOrig.JNDI_URL, pSettings.getProviderUrl());
		this.initialContextFactory = pSettings.getInitialContextFactory();
		this.jndiAuthentication = pSettings.getSecurityAuthentication();
		this.jndiPrincipal = pSettings.getSecurityPrincipal(); 
		if (pSettings.getSecurityCredentials() == null) {
			this.jndiCredentials = null;
		} else {
			this.jndiCredentials = pSettings.getSecurityCredentials().toString();
		} 
		this.jndiResourceName = pSettings.getDataSourceJndiName();
		setConnectionProperties(pSettings.getConnectionProperties());
		OdiOnConnectConfig onCon = pSettings.getOnConnectConfig();
		doSetOnConnectConfig(onCon);
		OdiOnDisconnectConfig onDiscon = pSettings.getOnDisconnectConfig();
		doSetOnDisconnectConfig(onDiscon);
	}
	
	/**
	 * Creates or resets the JDBC connection settings.
	 * @param pSettings the JDBC connection settings. Must not be null.
	 */
	void doSetJdbcSettings(JdbcSettings pSettings) {
		isJndiConnection = false;
		wsDeployMode = null;
		MasterText.setText(jdbcUrl, MasterTextOrig.JDBC_URL, pSettings.getJdbcUrl());
		this.jdbcDriverName = pSettings.getDriverName();
		setConnectionProperties(pSettings.getConnectionProperties());
		OdiOnConnectConfig onCon = pSettings.getOnConnectConfig();
		doSetOnConnectConfig(onCon);
		OdiOnDisconnectConfig onDiscon = pSettings.getOnDisconnectConfig();
		doSetOnDisconnectConfig(onDiscon);
	}
	
	/**
	 * Creates or resets the BICS connection settings.
	 * @param pSettings the BICS connection settings. Must not be null.
	 */
	void doSetBICSConnectionSettings(BICSConnectionSettings pSettings) {
		isJndiConnection = false;
		wsDeployMode = null;
		// BICS has no fields of its own; it reuses the JNDI URL holder for the REST root path and
		// jndiResourceName for the data loader segment. doGetBICSSettings reads them back from the
		// same places.
		MasterText.setText(jndiProviderUrl, MasterTextOrig.JNDI_URL, pSettings.getBICSRESTRootPath());
		this.jndiResourceName = pSettings.getDataLoaderPathSegment();
		this.identityDomainName = pSettings.getIdentityDomainName(); 
		setConnectionProperties(pSettings.getConnectionProperties());
	}
	
	/**
	 * Creates or resets the Storage Cloud connection settings.
	 * @param pSettings the Storage Cloud connection settings. Must not be null.
	 */
	void doSetStorageCSConnectionSettings(StorageCSConnectionSettings pSettings) {
		setUsername(pSettings.getUserName());
		setPassword(pSettings.getPassword());
		// The storage service URL is kept in the jdbcUrl holder, and the password in the shared
		// password field.
		MasterText.setText(jdbcUrl, MasterTextOrig.JDBC_URL, pSettings.getServiceUrl());
		this.identityDomainName = pSettings.getIdentityDomainName();
		setServerInstanceName(pSettings.getServiceName());
	}
	
	/**
	 * Creates or resets the Oracle Wallet connection settings.
	 * @param pSettings the Oracle Wallet connection settings. Must not be null.
	 */
	void doSetOracleWalletConnectionSettings(OracleWalletConnectionSettings pSettings) {
		isJndiConnection = false;
		this.isWalletConnection = true;
		wsDeployMode = null;
		JdbcSettings jdbcSetting = pSettings.getJdbcSetting();
		// The JDBC settings are applied first, and then the wallet properties replace the
		// connection properties that call set. Swapping the order would lose the wallet keys.
		doSetJdbcSettings(jdbcSetting);
		setConnectionProperties(pSettings.getConnectionProperties());
		// The user name and password are overwritten only when the wallet supplied a user name.
		// Settings rebuilt from stored properties carry none, so the existing credentials stay.
		if(!StringUtils.isEmptyOrNull(pSettings.getUserNameFromWallet())) {
			setUsername(pSettings.getUserNameFromWallet());
			setPassword(pSettings.getPasswordFromWallet());
		}
	}
	
	/**
	 * Creates or resets the Object Storage cloud connection settings.
	 * @param pSettings the Object Storage cloud connection settings. Must not be null.
	 */
	void doSetObjectStorageConnectionSettings(ObjectStorageConnectionSettings pSettings) {
		isJndiConnection = false;
		wsDeployMode = null;
		JdbcSettings jdbcSetting = pSettings.getJdbcSettings();
		doSetJdbcSettings(jdbcSetting);
		setConnectionProperties(pSettings.getConnectionProperties());
	}
	
	/**
	 * Creates or resets the BigDataCloud connection settings.
	 * @param pSettings the BigDataCloud connection settings. Must not be null.
	 */
	void doSetBigDataCloudConnectionSettings(BigDataCloudConnectionSettings pSettings) {
		isJndiConnection = false;
		wsDeployMode = null;
		identityDomainName = pSettings.getIdentityDomainName();
		if (pSettings.getbdcAuthenMethod()  != null) {
			// The two enums are mapped by name. This relies on BigdataAuthenticationMethod
			// constants also existing in AuthenticationMethod; otherwise valueOf throws
			// IllegalArgumentException.
			authenMethod = AuthenticationMethod.valueOf(pSettings.getbdcAuthenMethod().name());
		}
		setConnectionProperties(pSettings.getConnectionProperties());
	}

	/**
	 * Creates or resets the Web service container settings (Directory deployment).
	 * @param pSettings the Web service container settings (Directory deployment). Must not be null.
	 */
	void doSetDirectoryDeploymentSettings(DirectoryDeploymentSettings pSettings) {
		isJndiConnection = false;
		// The deploy mode letter decides which settings class doGetWsContainerSettings rebuilds:
		// "C" for directory, "U" for Axis2, "F" for FTP.
		wsDeployMode = "C";
		MasterText.setText(wsBaseUrl, MasterTextOrig.WS_BASE_URL, pSettings.getWsBaseUrl());
		// The deployment path or URL reuses the jdbcUrl holder.
		MasterText.setText(jdbcUrl, MasterTextOrig.JDBC_URL, pSettings.getDeploymentPath());
	}
	
	/**
	 * Creates or resets the Web service container settings (Axis2 deployment).
	 * @param pSettings the Web service container settings (Axis2 deployment). Must not be null.
	 */
	void doSetAxis2DeploymentSettings(Axis2DeploymentSettings pSettings) {
		isJndiConnection = false;
		wsDeployMode = "U";
		MasterText.setText(wsBaseUrl, MasterTextOrig.WS_BASE_URL, pSettings.getWsBaseUrl());
		MasterText.setText(jdbcUrl, MasterTextOrig.JDBC_URL, pSettings.getDeploymentUrl());
	}
	
	/**
	 * Creates or resets the Web service container settings (FTP deployment).
	 * @param pSettings the Web service container settings (FTP deployment). Must not be null.
	 */
	void doSetFtpDeploymentSettings(FtpDeploymentSettings pSettings) {
		isJndiConnection = false;
		wsDeployMode = "F";
		MasterText.setText(wsBaseUrl, MasterTextOrig.WS_BASE_URL, pSettings.getWsBaseUrl());
		MasterText.setText(jdbcUrl, MasterTextOrig.JDBC_URL, pSettings.getDeploymentUrl());
	}

	LogLevel getLogLevel(boolean onConnect) {
		String target;
		if(onConnect) {
			target = onConnectLogLevel;
		} else {
			target = onDisconnectLogLevel;
		}
		// A blank or null stored level gives null. An unknown number also gives null, because
		// LOG_NUMBER_TO_LEVEL only holds "0" through "5".
		if (target != null && ! target.trim().equals("")) {
			return LOG_NUMBER_TO_LEVEL.get(target.trim());
		}
		return null;
	}
	
	TransactionChannel getTransactionChannel(String channelStr) {
		Assert.notNull(channelStr, "channelStr");
		return TXN_NUMBER_TO_CHANNEL.get(channelStr);
	}
	
	Set<TransactionChannel> getTxnChannels(boolean onConnect) {
		String target;
		if(onConnect) {
			target = onConnectApplyCond;
		} else {
			target = onDisconnectApplyCond;
		}
		Vector<String> channels = new Vector<String>();
		// A TreeSet returns the channels in enum order, whatever order they were stored in.
		Set<TransactionChannel> result = new TreeSet<TransactionChannel>();
		if (target != null && ! target.trim().equals("")) {
			// Parses the comma-separated string written by getApplyCondStr. NO_TX is skipped here
			// and reported by getShouldBePerformedOutsideTransactionChannels. Unknown tokens are
			// ignored because their lookup returns null.
			StringTokenizer st = new StringTokenizer(target, ",");
			while (st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				if(token != null && token.trim().equals(NO_TX)) {
					continue;
				}
				channels.add(token);
			}

			for (int i = 0; i < channels.size(); i++) {
				String channel = channels.elementAt(i);
				TransactionChannel txn_ch = this.getTransactionChannel(channel);
				if(txn_ch != null) {
					result.add(txn_ch);
				}
			}
			return result;
		}
		return result;
	}
	
	boolean getShouldBePerformedOutsideTransactionChannels(boolean onConnect) {
		boolean result = false;
		String target;
		if(onConnect) {
			target = onConnectApplyCond;
		} else {
			target = onDisconnectApplyCond;
		}
		if (target != null && ! target.trim().equals("")) {
			StringTokenizer st  = new StringTokenizer(target, ",");
			while(st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				if(token != null && token.trim().equals(NO_TX)) {
					result = true;
					break;
				}
			}
			return result;
		}
		return result;
	}
	
	/**
	 * @return the onConnect config.
	 */
	OdiOnConnectConfig doGetOnConnectConfig() {
		boolean onConnect = true;
		LogLevel loglevel = this.getLogLevel(onConnect);
		Set<TransactionChannel> txnChannels = this.getTxnChannels(onConnect);
		boolean shouldBePerformedOutsideTransactionChannels = this.getShouldBePerformedOutsideTransactionChannels(onConnect);
		return new OdiOnConnectConfig(onConnectCmd, loglevel, txnChannels, shouldBePerformedOutsideTransactionChannels, onConnectCommit, onConnectIgnorError);
	}
	
	/**
	 * @return the onDisconnect config.
	 */
	protected OdiOnDisconnectConfig doGetOnDisconnectConfig() {
		boolean onConnect = false;
		LogLevel loglevel = this.getLogLevel(onConnect);
		Set<TransactionChannel> txnChannels = this.getTxnChannels(onConnect);
		boolean shouldBePerformedOutsideTransactionChannels = this.getShouldBePerformedOutsideTransactionChannels(onConnect);
		return new OdiOnDisconnectConfig(onDisconnectCmd, loglevel, txnChannels, shouldBePerformedOutsideTransactionChannels, onDisconnectCommit, onDisconnectIgnorError);
	}
	
	/**
	 * @return the JDBC Settings.
	 */
	JdbcSettings doGetJdbcSettings() {
		OdiOnConnectConfig onConnConfig = this.doGetOnConnectConfig();
		OdiOnDisconnectConfig onDisconnConfig = this.doGetOnDisconnectConfig();
		// The URL, driver and properties are rebuilt from stored fields, with the onConnect and
		// onDisconnect configs parsed from their string forms.
		return new JdbcSettings(MasterText.getText(jdbcUrl), this.jdbcDriverName, getConnectionProperties(), onConnConfig, onDisconnConfig); 
	}
	
	/**
	 * @return the BICS connection settings.
	 */
	BICSConnectionSettings doGetBICSSettings() {
		return new BICSConnectionSettings(this.identityDomainName,
				MasterText.getText(jndiProviderUrl), this.jndiResourceName, getConnectionProperties());
	}
	
	/**
	 * @return the Object Storage connection settings.
	 */
	ObjectStorageConnectionSettings doGetObjectStorageConnectionSettings() {
		JdbcSettings jdbcSetting = this.doGetJdbcSettings();
		return new ObjectStorageConnectionSettings(getConnectionProperties(), jdbcSetting);
	}
	
	/**
	 * @return the Storage Cloud connection settings.
	 */
	StorageCSConnectionSettings doGetStorageCSConnectionSettings() {
		ObfuscatedString pwd = password != null ? ObfuscatedString.valueOf(password) : null;
		return new StorageCSConnectionSettings(MasterText.getText(jdbcUrl), getServerInstanceName(), username, pwd, identityDomainName);
	}
	
	/**
	 * @return the Oracle Wallet connection settings.
	 */
	OracleWalletConnectionSettings doGetOracleWalletSettings() {
		JdbcSettings jdbcSetting = this.doGetJdbcSettings();
		return new OracleWalletConnectionSettings(getConnectionProperties(), jdbcSetting);
	}
	
	BigDataCloudConnectionSettings doGetBigDataCloudConnectionSettings() { 
		// authenMethod must be set beforehand, or calling name() throws a NullPointerException. A
		// constant such as SIMPLE_AUTH has no Bigdata counterpart, so valueOf throws.
		return new BigDataCloudConnectionSettings(getConnectionProperties(), identityDomainName,
				BigDataCloudConnectionSettings.BigdataAuthenticationMethod.valueOf(authenMethod.name()));
	}
	
	/**
	 * @return the JNDI connection settings.
	 */
	JndiSettings doGetJndiSettings() {
		ObfuscatedString jndiCredentialsArg = null;
		if (this.jndiCredentials != null) {
			jndiCredentialsArg = ObfuscatedString.valueOf(this.jndiCredentials);
		}
		OdiOnConnectConfig onConnConfig = this.doGetOnConnectConfig();
		OdiOnDisconnectConfig onDisconnConfig = this.doGetOnDisconnectConfig();
		return new JndiSettings(this.initialContextFactory, 
				MasterText.getText(jndiProviderUrl), 
				this.jndiPrincipal, 
				jndiCredentialsArg, 
				this.jndiAuthentication,
				this.jndiResourceName,
				onConnConfig,
				onDisconnConfig,
				getConnectionProperties()); 
	}
	
	/**
	 * @return the Web service container settings.
	 */
	WsContainerSettings doGetWsContainerSettings() {
		if ("C".equals(wsDeployMode)) {
			return new DirectoryDeploymentSettings(MasterText.getText(wsBaseUrl), MasterText.getText(jdbcUrl));
		} else if ("F".equals(wsDeployMode)) {
			return new FtpDeploymentSettings(MasterText.getText(wsBaseUrl), MasterText.getText(jdbcUrl));
		} else if ("U".equals(wsDeployMode)) {
			return new Axis2DeploymentSettings(MasterText.getText(wsBaseUrl),  MasterText.getText(jdbcUrl));			
		} else {
			// A null or unknown mode means this server holds no web service container settings.
			return null;
		}		
	}
	
	/**
	 * Gets the default data server properties applied to the current data server instance.
	 * @return The defined properties or <code>null</code> if no predefined properties exist.
	 */
	protected Map<String, OdiDataServerPropertyDefinition> getDefaultDataServerProperties() {
		return null;
	}


	/**
	 * Gets all the data server properties for the Data Server including the overridden properties.
	 * Includes the default predefined data server properties of the current data server.
	 * @return the collection of data server properties. This collection is not modifiable.
	 */
	public Collection<OdiDataServerProperty> getDataServerProperties() {
		// Starts from the stored overrides, then adds defaults that are not stored. Overridden
		// defaults marked undefined are removed, so a deleted default disappears from the result.
		Collection<OdiDataServerProperty> allProperties = new ArrayList<OdiDataServerProperty>();
		allProperties.addAll(dataServerProperties);		
		Map<String, OdiDataServerPropertyDefinition> defaultProperties = getDefaultDataServerProperties();		
		if (defaultProperties != null) {
			for (Map.Entry<String, OdiDataServerPropertyDefinition> entry : defaultProperties.entrySet()) {
				OdiDataServerPropertyDefinition propDef = entry.getValue();
				OdiDataServerProperty property = new OdiDataServerProperty(this, propDef.getPropName(), propDef.getDefaultValue());
				// contains relies on OdiDataServerProperty equality. The loop below matches on the
				// key, so a stored override with the same key hides the default entry.
				if (!allProperties.contains(property)) {
					// Field-init defaults and optional defaults are never added implicitly; only
					// mandatory or pre-seeded ones are.
					if (!propDef.isFieldInitProp() && (propDef.isMandatory() || propDef.isPreseeded())) {
						allProperties.add(property);
					}
				} else {// the default property has been overridden: hide it if it is marked as undefined
					for (OdiDataServerProperty overriddenProperty : dataServerProperties) {
						if(overriddenProperty.getPropertyKey().equals(propDef.getPropName())) {
							if (overriddenProperty.isUndefined()) {
								allProperties.remove(overriddenProperty);	 
							}	 
							break;
						}
					}
				}
			}
		}
		// Callers get a read-only view of a fresh list, so they cannot change dataServerProperties
		// through it.
		return Collections.unmodifiableCollection(allProperties);
	}

	/**
	 * Removes the data server property from the data server.
	 * @param pPropertyKey the key of property to remove. Must not be null.
	 * @throws IllegalArgumentException if the property key is null.
	 * @throws DomainRuntimeException if the property to remove is a mandatory data server property.
	 */
	public void removeDataServerProperty(String pPropertyKey) {
		Assert.notNull(pPropertyKey, "pPropertyKey");
		OdiDataServerProperty propToDelete = null;
		for (OdiDataServerProperty prop: dataServerProperties) {
			if (prop.getPropertyKey().equals(pPropertyKey)) {
				propToDelete = prop;
				break;
			}
		}

		// No stored property has this key. A predefined default is handled by adding an undefined
		// marker rather than by removal. This lookup assumes getDefaultDataServerProperties is not
		// null.
		if (propToDelete == null) {
			// try to find a predefined default property.
			OdiDataServerPropertyDefinition propDef = getDefaultDataServerProperties().get(pPropertyKey);
			if (propDef != null) {
				// Field-init defaults cannot be hidden, so the call does nothing for them.
				if (propDef.isFieldInitProp()) {
					// do not delete the properties for the 'field init' predefined Data Server properties.
					return;
				}
				// Mandatory defaults cannot be hidden at all.
				if (propDef.isMandatory()) {
					throw new DomainRuntimeException(Messages.PROP_CANNOT_BE_DELETED_MANDATORY, propDef.getPropName());
				}

				// we proceed with marking the overridden predefined default property as 'undefined'.
				propToDelete = new OdiDataServerProperty(this, propDef.getPropName(), null);
				// The marker has a null value and the undefined flag set. getDataServerProperties
				// uses it to hide the default.
				propToDelete .setIsUndefined(true);
				dataServerProperties.add(propToDelete);
			}
		} else { // the property is user defined - just delete it from the properties container
			// An existing undefined marker is left in place, so deleting a hidden default twice
			// changes nothing.
			if (!propToDelete.isUndefined()) {
				dataServerProperties.remove(propToDelete);
			}
		}
	}
	
	/**
	 * Validates the custom-defined values of pre-defined default properties against their property definitions, namely:
	 * a) they can be modified only if are not defined with {@link OdiDataServerPropertyDefinition#isFieldInitProp()}.
	 * b) if they are not specified as {@link OdiDataServerPropertyDefinition#isMandatory()} or {@link OdiDataServerPropertyDefinition#isPreseeded()}
	 *  
	 * @param pPropDef the corresponding default property definition.
	 * @param pOverriddenProp the overridden property to validate.
	 * @return <code>true</code> if the given property can be overridden, <code>false</code> if the property is not overridable:
	 * its value should be ignored and property shouldn't be persisted.
	 */
	private boolean isPropertyOverriddenByUser(OdiDataServerPropertyDefinition pPropDef, OdiDataServerProperty pOverriddenProp) {
		// Keys with no predefined definition are user properties and are always kept.
		if (pPropDef == null) { return true; } // properties without a definition are kept

		if (pPropDef.isFieldInitProp()) {// [def#1] only if the property is not 'field init property'
			return false;// this is a 'field init property'
		}
		// Mandatory or pre-seeded properties are persisted only when the user value differs from
		// the default. For example, with default "true", a value "false" is kept and "true" is
		// dropped.
		if (pPropDef.isMandatory() || pPropDef.isPreseeded()) {// [def#2]: mandatory or pre-seeded property,
			// kept only if its value differs from the default value.
			if (pPropDef.getDefaultValue() != null) {
				// With a closed value list, a differing value must be one of the predefined
				// values. Otherwise the update fails with an exception instead of being silently
				// dropped.
				if (!pPropDef.getDefaultValue().equals(pOverriddenProp.getPropertyValue())) {
					//property default value is not null and it's defined by the user:
					if(!pPropDef.isClosedValueList() || pPropDef.getPredefinedValues().contains(pOverriddenProp.getPropertyValue())) {
						return true;
					}
					else {
						throw new DomainRuntimeException(Messages.ERR_INVALID_DEFAULT_PROP_VALUE, pPropDef.getPropName(), pPropDef.getPredefinedValues().toString());
					}
				}
			} else if (pOverriddenProp.getPropertyValue() != null) {
				// property default value is null and it's set by the user to not null.
				return true;
			} 
			// value equals the default: ignore it and do not persist it.
			return false;
		}
		// property is neither mandatory nor pre-seeded: keep it.
		return true;
	}

	/**
	 * Input properties will override the default data server properties.
	 * @param pConnectionProperties the connection properties to apply.
	 */
	protected void setConnectionProperties(Map<String, String> pConnectionProperties) {
		Collection<OdiDataServerProperty> newProperties = new ArrayList<OdiDataServerProperty>();
		// collect all given properties into the 'tmp' storage.
		for (Map.Entry<String, String> entry : pConnectionProperties.entrySet()) {
			OdiDataServerProperty property = new OdiDataServerProperty(this, entry.getKey(), entry.getValue());
			newProperties.add(property);
		}

		Map<String, OdiDataServerPropertyDefinition> allDefaultPropDefs = getDefaultDataServerProperties();
		if (allDefaultPropDefs == null) {
			allDefaultPropDefs = Collections.emptyMap();
		}
		// On the first fill nothing is diffed; each given property is kept only if it passes
		// isPropertyOverriddenByUser, so values equal to a mandatory or pre-seeded default are not
		// stored. If getDefaultDataServerProperties returns null, as the base version does, an
		// empty map of definitions is used instead.
		if (dataServerProperties.isEmpty()) {
			// nothing stored yet: keep the given properties that pass the validation.
			for (OdiDataServerProperty property: newProperties) {
				OdiDataServerPropertyDefinition defaultPropDef = allDefaultPropDefs.get(property.getPropertyKey());
				if (isPropertyOverriddenByUser(defaultPropDef, property)) {
					dataServerProperties.add(property);
				}
			}
			// we performed fill-in all properties set by user into current Data Server instance.
			return;
		}

		// find the properties to delete: all the properties found in (current property list AND not found in 'new properties').
		Collection<OdiDataServerProperty> propsToBeDeleted = CollectionUtils.subtract(dataServerProperties, newProperties);
		Iterator<OdiDataServerProperty> propsToBeDeletedIter = propsToBeDeleted.iterator();
		while(propsToBeDeletedIter.hasNext()) {
			OdiDataServerProperty pToDelete = propsToBeDeletedIter.next();
			// Undefined markers record that a predefined default was removed by the user. They are
			// dropped from the deletion set so a later call cannot bring the hidden default back.
			if(pToDelete.isUndefined()) {
				propsToBeDeletedIter.remove();// never delete undefined properties
			} 
		}
		// update properties list: after ignoring undefined properties from deletion, delete them from the current properties list.
		dataServerProperties = CollectionUtils.subtract(dataServerProperties, propsToBeDeleted);

		// check if we found any property that should be modified.
		for(OdiDataServerProperty property: newProperties) {
			// When a property with the same name exists, its value is updated in place if it
			// passes validation. Otherwise the stored entry is removed, for example a value reset
			// to its default.
			if (dataServerProperties.contains(property)) {// same name
				//check if we have to keep the existing property
				Iterator<OdiDataServerProperty> propIter = dataServerProperties.iterator();
				while(propIter.hasNext()) {
					OdiDataServerProperty prop = propIter.next();
					if (prop.equals(property)) {// same entry found
						OdiDataServerPropertyDefinition defaultPropDef = allDefaultPropDefs.get(property.getPropertyKey());
						if (isPropertyOverriddenByUser(defaultPropDef, property)) {
							// Clearing the undefined flag turns a previously hidden default back
							// into a real override.
							prop.setIsUndefined(false);// for predefined properties defined by the user.
							prop.setPropertyValue(property.getPropertyValue());// make a 'modification'.
							break;
						} else {
							propIter.remove(); // delete invalid property that doesn't pass the validation.
							break;						
						}
					}
				}
			} else {
				// a new property (property that was not saved until now) has been found: give it a chance
				// to be created if it passes a 'property overriding' validation.
				OdiDataServerPropertyDefinition defaultPropDef = allDefaultPropDefs.get(property.getPropertyKey());
				// This is a brand new key. It is added only if it passes the override validation.
				if(isPropertyOverriddenByUser(defaultPropDef, property)) {
					dataServerProperties.add(property);	
				}	
			}	
		}
	}

	/**
	 * Gets default and non-default properties of the Data Server.
	 * @return Data Server properties (default and specific ones).
	 */
	protected Map<String, String> getConnectionProperties() {
		Map<String, String> connectionProperties = new LinkedHashMap<String, String>();
		for (OdiDataServerProperty property : getDataServerProperties()) {
			connectionProperties.put(property.getPropertyKey(), property.getPropertyValue());
		}
		return connectionProperties;
	}



	public String getUsername() {
		return username;
	}

	public void setUsername(String pUsername) {
		this.username = pUsername;
	}

	public String getServerInstanceName() {
		return serverInstanceName;
	}

	public void setServerInstanceName(String pServerInstanceName) {
		this.serverInstanceName = pServerInstanceName;
	}

	public ObfuscatedString getPassword() {
		if (password == null) {
			return null;
		} else {
			return ObfuscatedString.valueOf(password);
		}
	}

	public void setPassword(ObfuscatedString pPassword) {
		if (pPassword == null) {
			this.password = null;
		} else {
			this.password = pPassword.toString();
		}
	}

	@Override
	public IRepositoryEntity getSecurityContainer() {
		return getTechnology();
	}

	/**
	 * Returns true if the data server has been created using a JNDI connection
	 * @return true if the data server has been created using a JNDI connection
	 */
	public boolean isJndiConnection() {
		return isJndiConnection;
	}
	
	/**
	 * Returns true if the data server has been created using a Oracle Wallet connection
	 * @return true if the data server has been created using a Oracle Wallet connection
	 */
	public boolean isWalletConnection() {
		// The flag is recomputed from the stored "CredentialFileInd" property on every call, so it
		// follows the persisted properties and not the field set earlier.
		isWalletConnection = Boolean.valueOf(getConnectionProperties().get("CredentialFileInd"));
		return isWalletConnection;
	}

	/**
	 * Get the technology used by the Data Server.
	 * @return The technology.
	 */
	public OdiTechnology getTechnology() {
		return (OdiTechnology) ValueHolderHelper.getValue(technology);
	}

	protected void setTechnology(OdiTechnology pTechnology) {
		this.technology.setValue(pTechnology);
	}

}
