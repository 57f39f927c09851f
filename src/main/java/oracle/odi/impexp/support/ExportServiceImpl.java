/*
 * Exports repository content to XML files or zip archives, either one entity at a time, whole
 * repositories, scenarios, session logs, or only objects changed since a given timestamp. Each
 * operation builds a transaction template with mandatory propagation and runs a callback that
 * receives repository connections and a security token. Inside the callback, it flushes the entity
 * manager, turns API entities into DwgObject instances through the bridge registry, and calls
 * their export methods or a RepositoryManager. Each deprecated overload logs a warning, then
 * delegates with a null export key and the cipher-free flag set to true. Two instance flags shape
 * output: one governs how file names are cleaned, and one decides whether scenario logs are
 * written.
 */
package oracle.odi.impexp.support;

import com.torrorix.core.FileAlreadyExistException;
import com.torrorix.core.FileTools;
import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.core.SnpsZipTools;
import com.torrorix.core.WildcardFilenameFilter;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ExportEventManager;
import com.torrorix.dwg.IExportCoherenceCallback;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpModFolder;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpProject;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsComparisonException;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.security.InvalidAuthenticationAPIUsageException;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.PermissionType;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.IWorkRuntimeOdiEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.project.IOdiScenarioSourceContainer;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.IExportService;
import oracle.odi.internal.util.ErrorMessageUtils;

import org.springframework.util.Assert;

/**
 * Class implementing the IExportService
 */
public class ExportServiceImpl implements IExportService
{
    /**
     * Supplies the security manager for read checks and the transactional entity manager flushed
     * before each export. It also provides the project finder used by delta export, and it is
     * handed to every transaction template built here.
     */
    private OdiInstance              mOdiInstance;
    /**
     * Looked up by the runtime class of an entity to get the bridge that turns it into the
     * DwgObject the export methods work on. It is taken from the shared singleton at construction.
     */
    private DwgObjectBridgeRegistry  mBridgeRegistry;
    /**
     * Loaded once when the class initializes and read only for the deprecation warning text. If
     * getBundle cannot find the bundle, it throws MissingResourceException, which makes class
     * initialization itself fail.
     */
    private static ResourceBundle    sResourceBundle = ResourceBundle.getBundle("com/torrorix/res/repository");
    /**
     * Bundle name used with the default locale to build the DeltaExport.InvalidValue messages
     * raised when delta export arguments are missing.
     */
    protected final static String CORE_MESSAGES_BUNDLE_NAME =  "oracle/odi/core/resources/messages";
 
    /**
     * False by default, so getFileName also runs names through strToAlphanum.
     * setNeverTransformNonAsciiChars is the only shown way to change it, and it affects every
     * later export on this instance.
     */
    private boolean mNeverTransformNonASCIIChars = false; 
    // by default, scenario logs should be included
    private boolean sExportLogsWithScenario = true; 
    
    /**
     * Event manager and callback for the export session
     */
    protected ExportEventManager mExportEventManager;
    /**
     * This class reads these two fields but never assigns them. They are passed into every
     * DwgObject, SnpScen and RepositoryManager export call made from the public operations. The
     * delta export helpers do not use them.
     */
    protected IExportCoherenceCallback mExportCoherenceCallback;
    
    /**
     * Keeps the instance and captures the registry singleton. There is no null check, so a null
     * instance only fails when the first export tries to use it.
     */
    public ExportServiceImpl(OdiInstance pOdiInstance)
    {
        this.mOdiInstance = pOdiInstance;
        this.mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
    }
    
    /**
     * Requires READ permission on the entity through the instance's security manager. A null
     * entity returns without any check. A refusal surfaces as one of the two declared exceptions
     * and aborts the export before any transaction starts.
     */
    void checkPermission(IRepositoryEntity entity) throws PermissionDeniedException, InvalidAuthenticationAPIUsageException {
        if (entity == null)
            return;

        oracle.odi.core.security.SecurityManager sm = this.mOdiInstance.getSecurityManager();
        sm.checkPermission(entity, PermissionType.READ);
    }
    
    /**
     * Only exportables that are also repository entities are checked. Any other exportable passes
     * with no permission check at all.
     */
    void checkPermission(IExportable entity) throws PermissionDeniedException, InvalidAuthenticationAPIUsageException {
        if (entity == null)
            return;
        
        if (entity instanceof IRepositoryEntity) {
            checkPermission((IRepositoryEntity) entity);
        }
            
    }

    /**
     * All public scenario exports end here. The five kind flags choose which scenarios of the
     * container are collected, and the key and cipher flag are passed through to the scenario
     * export unchanged.
     */
    private void exportAllScenarii(final IOdiScenarioSourceContainer pScenarioContainer, final String pFolderPath,
            final boolean pExportScenarioOfPackages, final boolean pExportScenarioOfInterfaces,
            final boolean pExportScenarioOfMappings, final boolean pExportScenarioOfProcedures,
            final boolean pExportScenarioOfVariables, final EncodingOptions pEncodingDetails,
            final boolean pRecursiveExport, final boolean pOverwrite, final char[] pExportKey,
            final boolean pExportWithoutCipherData) {

        // The read check applies only to entity containers. The bridge call below still casts the
        // container to IOdiEntity, so in practice a non-entity container cannot be exported.
        if (pScenarioContainer instanceof IOdiEntity) {
            checkPermission((IOdiEntity) pScenarioContainer);
        }

        // Every operation in this class uses the same mandatory-propagation transaction definition.
        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

        // The template runs the callback inside the caller's transaction and supplies the security
        // token plus the master and work connections. The bridge needs both connections.
        TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                defaultTransactionDefinition);

        template.execute(new IWorkRepositoryDwgObjectCallback()
        {
            @Override
            public Object doAction(final DwgSecurityManager pSecurityToken, final DwgConnectConnection pMasterRepository,
                    final DwgConnectConnection pWorkRepository)
            {
                // Writes pending entity changes to the database, so the legacy objects read
                // through the same connections see the current state.
                ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                // The bridge is chosen by the container's concrete class. A class with no
                // registered bridge cannot be resolved here.
                IDwgObjectBridge bridge = ExportServiceImpl.this.mBridgeRegistry.getDwgObjectBridge(pScenarioContainer
                        .getClass());

                DwgObject dwgObject = bridge.getDwgObject((IOdiEntity) pScenarioContainer, pMasterRepository,
                        pWorkRepository, pSecurityToken);

                try
                {
                    // Builds a Vector of SnpScen objects from the container according to the five
                    // flags. For example, setting only the packages flag to true collects just
                    // package scenarios.
                    Vector scenariiToExport = SnpScen.computeScenListToExport(dwgObject, pExportScenarioOfPackages,
                            pExportScenarioOfInterfaces, pExportScenarioOfMappings, pExportScenarioOfProcedures,
                            pExportScenarioOfVariables);

                    // Takes the XML version and both charsets from the encoding options, so
                    // pEncodingDetails must not be null. The overwrite and recursive flags are
                    // passed straight through.
                    SnpScen.exportListOfScenarii(scenariiToExport, pFolderPath, pEncodingDetails.getXmlVersion(),
                            pEncodingDetails.getJavaCharset(), pEncodingDetails.getXmlCharset(), pOverwrite,
                            pRecursiveExport, ExportServiceImpl.this.mExportEventManager,
                            ExportServiceImpl.this.mExportCoherenceCallback, pExportKey, pExportWithoutCipherData);

                    
                    return null;
                } catch (SecurityAccessException e)
                {
                    // Turns the legacy access error into the API's permission exception. It keeps
                    // the object class, permission type, database id and the original cause.
                    PermissionDeniedException deniedException = PermissionDeniedException.permissionDeniedForSnpClass(
                            e.getSnpClass(), e.getPermissionType(), e.getDatabaseId(), e);

                    throw deniedException;
                } catch (FileAlreadyExistException e)
                {
                    // doAction declares no checked exceptions, so each checked failure is wrapped
                    // in an unchecked one to get out of the callback. The catch-all below covers
                    // anything the specific clauses miss.
                    throw new RuntimeException(e);
                } catch (UnsupportedEncodingException e)
                {
                    throw new RuntimeException(e);
                } catch (IOException e)
                {
                    throw new RuntimeException(e);
                } catch (SQLException e)
                {
                    throw new RuntimeException(e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            }
        });

    }

    @Override
    @Deprecated
    public void exportAllScenarii(IOdiScenarioSourceContainer pScenarioContainer, String pFolderPath,
            boolean pExportScenarioOfPackages, boolean pExportScenarioOfMapping, boolean pExportScenarioOfProcedures,
            boolean pExportScenarioOfVariables, EncodingOptions pEncodingDetails, boolean pRecursiveExport,
            boolean pOverwrite)  {
    	// Logs the deprecation warning, then forwards with a null key and true, meaning the export
    	// is done without cipher data.
    	showWarningMessageForDeprecatedAPIs();
        // With eleven arguments this resolves to the public overload below, not the private
        // worker, so the interface flag gets forced to false on the way.
        exportAllScenarii(pScenarioContainer, pFolderPath, pExportScenarioOfPackages, pExportScenarioOfMapping,
                pExportScenarioOfProcedures, pExportScenarioOfVariables, pEncodingDetails, pRecursiveExport,
                pOverwrite, null, true);
    }

    @Override
    public void exportAllScenarii(IOdiScenarioSourceContainer pScenarioContainer, String pFolderPath,
            boolean pExportScenarioOfPackages, boolean pExportScenarioOfMapping, boolean pExportScenarioOfProcedures,
            boolean pExportScenarioOfVariables, EncodingOptions pEncodingDetails, boolean pRecursiveExport,
            boolean pOverwrite, char[] pExportKey, boolean pExportWithoutCipherData)  {

	        // Fills the worker's interface-scenario slot with false and moves the mapping flag
	        // into the mapping slot. For example, (true, true, false, false) becomes packages
	        // true, interfaces false, mappings true, procedures false, variables false.
	        exportAllScenarii(pScenarioContainer, pFolderPath, pExportScenarioOfPackages, false,
	                	pExportScenarioOfMapping, pExportScenarioOfProcedures,
	                pExportScenarioOfVariables, pEncodingDetails, pRecursiveExport, pOverwrite, pExportKey,
	                pExportWithoutCipherData);

    }

    @Override
    @Deprecated
    public void exportExecutionEnvironmentInFolder(final String pFolderPath, final EncodingOptions pEncodingDetails)
    {
    	// Logs the warning, then forwards with no key and with cipher data left out.
    	showWarningMessageForDeprecatedAPIs();
        exportExecutionEnvironmentInFolder(pFolderPath, pEncodingDetails, null, true);
    }
    
    @Override
    public void exportExecutionEnvironmentInFolder(final String pFolderPath, final EncodingOptions pEncodingDetails,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
    {
        try
        {
            // Master-level exports need only the master connection, so a master callback is used.
            // It receives the token and that one connection.
            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                    defaultTransactionDefinition);

            template.execute(new IMasterRepositoryDwgObjectCallback()
            {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository)
                {
                    // Flushes pending entity changes before RepositoryManager reads the master
                    // repository through the connection.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    // export type 3: execution environment
                    exportTopoMasterInFolder(pFolderPath, pEncodingDetails.getJavaCharset(), pEncodingDetails
                            .getXmlCharset(), false, false, 3, pMasterRepository,
                            pSecurityToken, pExportKey, pExportWithoutCipherData);

                    // The template's return value is not used by any operation in this class, so
                    // each callback returns null.
                    return null;
                }
            });
        } catch (OdiRuntimeException e)
        {
            throw e;
        }
    }

    @Override
    @Deprecated
    public void exportExecutionEnvironmentInZipfile(final String pFolderPath, final String pZipFileName,
            final boolean pOverwrite, final EncodingOptions pEncodingDetails)
            throws IOException
    {
    	// Same delegation as the other deprecated overloads: a warning, then a null key and
    	// cipher-free export.
    	showWarningMessageForDeprecatedAPIs();
        exportExecutionEnvironmentInZipfile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails, null, true);
    }

    /**
     * The zip variant leaves the existence check on the target archive to
     * exportTopoMasterInZipFile. That check wraps FileAlreadyExistException in a RuntimeException.
     */
    @Override
    public void exportExecutionEnvironmentInZipfile(final String pFolderPath, final String pZipFileName,
            final boolean pOverwrite, final EncodingOptions pEncodingDetails,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
            throws IOException
    {
        try
        {

            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                    defaultTransactionDefinition);

            // Runs under the caller's mandatory transaction, like the folder variant, and receives
            // only master access.
            template.execute(new IMasterRepositoryDwgObjectCallback()
            {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository)
                {
                    // The flush must come before the export so entity changes made in this
                    // transaction reach the exported files.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    // export type 3: execution environment
                    exportTopoMasterInZipFile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails.getJavaCharset(),
                            pEncodingDetails.getXmlCharset(), false, false, 3,
                            pMasterRepository, pSecurityToken, pExportKey, pExportWithoutCipherData);

                    return null;
                }
            });
        } catch (OdiRuntimeException e)
        {
            throw e;
        }
    }

    @Override
    @Deprecated
    public void exportLogicalTopologyInFolder(String pFolderPath, EncodingOptions pEncodingDetails)
    {
    	showWarningMessageForDeprecatedAPIs();
        // Warning first, then the key-aware overload with a null key and true.
        exportLogicalTopologyInFolder(pFolderPath, pEncodingDetails, null, true);
    }

    @Override
    public void exportLogicalTopologyInFolder(final String pFolderPath, final EncodingOptions pEncodingDetails,
            final char[] pExportKey,final boolean pExportWithoutCipherData)
    {
        try
        {
            // Same transaction setup as the other topology exports. Only the integer export type
            // passed below differs.
            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                    defaultTransactionDefinition);

            template.execute(new IMasterRepositoryDwgObjectCallback()
            {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository)
                {
                    // Flushes before RepositoryManager queries the master connection.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    // export type 1: logical topology
                    exportTopoMasterInFolder(pFolderPath, pEncodingDetails.getJavaCharset(), pEncodingDetails
                            .getXmlCharset(), false, false, 1, pMasterRepository,
                            pSecurityToken, pExportKey, pExportWithoutCipherData);

                    return null;
                }
            });
        } catch (OdiRuntimeException e)
        {
            throw e;
        }
    }

    @Override
    @Deprecated
    public void exportLogicalTopologyInZipfile(final String pFolderPath, final String pZipFileName,
            final boolean pOverwrite, final EncodingOptions pEncodingDetails)
            throws IOException
    {
	    showWarningMessageForDeprecatedAPIs();
        // Logs the deprecation warning and delegates with a null key, excluding cipher data.
        exportLogicalTopologyInZipfile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails,null,true);
    }
    
    @Override
    public void exportLogicalTopologyInZipfile(final String pFolderPath, final String pZipFileName,
            final boolean pOverwrite, final EncodingOptions pEncodingDetails,
            final char[] pExportKey,final boolean pExportWithoutCipherData)
            throws IOException
    {
        try
        {

            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                    defaultTransactionDefinition);

            template.execute(new IMasterRepositoryDwgObjectCallback()
            {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository)
                {
                    // Pending entity changes are flushed so the zipped files reflect them.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    // export type 1: logical topology
                    exportTopoMasterInZipFile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails.getJavaCharset(),
                            pEncodingDetails.getXmlCharset(), false, false,
                            1, pMasterRepository, pSecurityToken, 
                              pExportKey,pExportWithoutCipherData);

                    return null;
                }
            });

        } catch (OdiRuntimeException e)
        {
            throw e;
        }
    }

    @Override
    @Deprecated
    public void exportMasterInFolder(final String pFolderPath, final EncodingOptions pEncodingDetails,
            final boolean pExportVersions, final boolean pExportSolutions)
    {
    	showWarningMessageForDeprecatedAPIs();
        // Forwards the versions and solutions flags unchanged and adds a null key with the
        // cipher-free flag.
        exportMasterInFolder(pFolderPath, pEncodingDetails, pExportVersions, pExportSolutions, null, true);
    }
    
    /**
     * Only the master exports forward pExportVersions and pExportSolutions. Every other
     * topology-style export in this class passes false for both.
     */
    @Override
    public void exportMasterInFolder(final String pFolderPath, final EncodingOptions pEncodingDetails,
            final boolean pExportVersions, final boolean pExportSolutions,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
    {
        try
        {
            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                    defaultTransactionDefinition);

            template.execute(new IMasterRepositoryDwgObjectCallback()
            {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository)
                {
                    // Flush before reading, as in every callback here.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    // export type 2: master repository
                    exportTopoMasterInFolder(pFolderPath, pEncodingDetails.getJavaCharset(), pEncodingDetails
                            .getXmlCharset(), pExportVersions, pExportSolutions,
                            2, pMasterRepository, pSecurityToken,
                            pExportKey, pExportWithoutCipherData);

                    return null;
                }
            });
        } catch (OdiRuntimeException e)
        {
            throw e;
        }

    }

    @Override
    @Deprecated
    public void exportMasterInZipfile(final String pFolderPath, final String pZipFileName, final boolean pOverwrite,
            final EncodingOptions pEncodingDetails, final boolean pExportVersions, final boolean pExportSolutions)
            throws IOException
    {
        showWarningMessageForDeprecatedAPIs();
        // Logs the warning, then delegates with the versions and solutions flags plus a null key
        // and true.
        exportMasterInZipfile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails, pExportVersions, pExportSolutions, null, true);
    }

    @Override
    public void exportMasterInZipfile(final String pFolderPath, final String pZipFileName, final boolean pOverwrite,
            final EncodingOptions pEncodingDetails, final boolean pExportVersions, final boolean pExportSolutions,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
            throws IOException
    {
        try
        {

            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                    defaultTransactionDefinition);

            template.execute(new IMasterRepositoryDwgObjectCallback()
            {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository)
                {
                    // Pending changes are written before the zipped master export reads them.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    // export type 2: master repository
                    exportTopoMasterInZipFile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails.getJavaCharset(),
                            pEncodingDetails.getXmlCharset(), pExportVersions, pExportSolutions,
                            2, pMasterRepository, pSecurityToken, 
                            pExportKey,pExportWithoutCipherData);

                    return null;
                }
            });
        } catch (OdiRuntimeException e)
        {
            throw e;
        }
    }

    @Override
    @Deprecated
    public void exportSecurityInFolder(String pFolderPath, EncodingOptions pEncodingDetails)
    {
    	showWarningMessageForDeprecatedAPIs();
        // Logs the warning and forwards with a null key and true.
        exportSecurityInFolder(pFolderPath, pEncodingDetails, null, true);
    }
    
    @Override
    public void exportSecurityInFolder(final String pFolderPath, final EncodingOptions pEncodingDetails,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
    {
        try
        {
            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                    defaultTransactionDefinition);

            template.execute(new IMasterRepositoryDwgObjectCallback()
            {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository)
                {
                    // Flushes entity changes before the security export reads the master
                    // repository.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    // export type 4: security
                    exportTopoMasterInFolder(pFolderPath, pEncodingDetails.getJavaCharset(), pEncodingDetails
                            .getXmlCharset(), false, false, 4, pMasterRepository,
                            pSecurityToken, pExportKey, pExportWithoutCipherData);

                    return null;
                }
            });
        } catch (OdiRuntimeException e)
        {
            throw e;
        }
    }

    @Override
    @Deprecated
    public void exportSecurityInZipfile(final String pFolderPath, final String pZipFileName, final boolean pOverwrite,
            final EncodingOptions pEncodingDetails)
            throws IOException
    {
    	showWarningMessageForDeprecatedAPIs();
        // Warning, then the key-aware zip overload with a null key.
        exportSecurityInZipfile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails, null,true);
    }
    
    @Override
    public void exportSecurityInZipfile(final String pFolderPath, final String pZipFileName, final boolean pOverwrite,
            final EncodingOptions pEncodingDetails,
            final char[] pExportKey,final boolean pExportWithoutCipherData)
            throws IOException
    {
        try
        {

            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                    defaultTransactionDefinition);

            template.execute(new IMasterRepositoryDwgObjectCallback()
            {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository)
                {
                    // The flush precedes the export so that the archive holds the current state.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    // export type 4: security
                    exportTopoMasterInZipFile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails.getJavaCharset(),
                            pEncodingDetails.getXmlCharset(), false, false,
                            4, pMasterRepository, pSecurityToken, 
                            pExportKey, pExportWithoutCipherData);

                    return null;
                }
            });
        } catch (OdiRuntimeException e)
        {
            throw e;
        }
    }

    /**
     * Single-entity export shared by exportToXml and exportToXmlWithParents. pIsExportWithParents
     * picks which DwgObject export method is called, and the entity's repository side picks the
     * callback type.
     */
    private void internalExportToXml(final IExportable pExportable, final String pFolderPath,
            final boolean pforceOverwrite, final boolean pRecursiveExport, final EncodingOptions pEncodingDetails,
            final boolean pIsExportWithParents, final char[] pExportKey, final boolean pExportWithoutCipherData)
            throws IOException {
        // Spring's Assert.notNull throws IllegalArgumentException with this message, before any
        // permission check or transaction work.
        Assert.notNull(pExportable, "An object null can't be exported");
        // The read check runs before the transaction template executes. A refused entity therefore
        // writes no file.
        checkPermission(pExportable);
        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

        TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                defaultTransactionDefinition);

        // Entities are routed by where they live. Master entities get a master-only callback, and
        // work development or runtime entities get a callback with both connections. Anything else
        // is rejected below.
        if (pExportable instanceof IMasterOdiEntity) {
            template.execute(new IMasterRepositoryDwgObjectCallback() {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository) {
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    try {
                        IDwgObjectBridge bridge = ExportServiceImpl.this.mBridgeRegistry
                                .getDwgObjectBridge(pExportable.getClass());

                        // Only the master connection exists in this callback, so it is passed in
                        // both connection positions to the bridge.
                        DwgObject dwgObject = bridge.getDwgObject((IOdiEntity) pExportable, pMasterRepository,
                                pMasterRepository, pSecurityToken);

                        // The target path is folder, platform separator and computed file name
                        // joined by plain concatenation. A folder that already ends in a separator
                        // therefore yields two in a row.
                        String pathSeparator = System.getProperty("file.separator"); 
                        
                        String fileName = getFileName(dwgObject);
                        // The with-parents method is used when the caller asked for parent
                        // objects; otherwise the object alone is exported. Both receive the same
                        // path, flags, encoding, event manager, callback and key.
                        if (pIsExportWithParents)
                        {
                            dwgObject.exportToXmlFileWithParents(pFolderPath + pathSeparator + fileName, pforceOverwrite,
                                    pRecursiveExport, pEncodingDetails.getXmlVersion(), pEncodingDetails
                                            .getJavaCharset(), pEncodingDetails.getXmlCharset(),
                                    ExportServiceImpl.this.mExportEventManager,
                                    ExportServiceImpl.this.mExportCoherenceCallback, pExportKey, pExportWithoutCipherData);
                        } else
                        {
                            dwgObject.exportToXmlFile(pFolderPath + pathSeparator + fileName, pforceOverwrite, pRecursiveExport,
                                    pEncodingDetails.getXmlVersion(), pEncodingDetails.getJavaCharset(), pEncodingDetails
                                            .getXmlCharset(), ExportServiceImpl.this.mExportEventManager,
                                    ExportServiceImpl.this.mExportCoherenceCallback, pExportKey, pExportWithoutCipherData);
                        }

                        return null;
                    } catch (SQLException e)
                    {
                        // Checked failures are wrapped because doAction cannot throw them.
                        throw new RuntimeException(e);
                    } catch (IOException e)
                    {
                        throw new RuntimeException(e);
                    }  catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            });
        } else if (pExportable instanceof IWorkDevelopmentOdiEntity || pExportable instanceof IWorkRuntimeOdiEntity)
        {
            template.execute(new IWorkRepositoryDwgObjectCallback()
            {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository, final DwgConnectConnection pWorkRepository)
                {
                    // Flushes pending entity changes before any legacy lookup or export in the
                    // work repository.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    try
                    {
                        DwgObject dwgObject = null;
                        String pathSeparator = System.getProperty("file.separator");
                        // In redirect mode an interface is not resolved through the bridge.
                        // Instead, its global id is used to load the SnpMapping, and that mapping
                        // becomes the object exported below.
                        if (OdiInterface.isRedirectMode() && pExportable instanceof OdiInterface) {
                            String guid = ((OdiInterface)pExportable).getGlobalId();
                            SnpMapping map = (SnpMapping) SnpMapping.getObjectByGlobalId(guid, pWorkRepository, pMasterRepository, pSecurityToken);
                            dwgObject = map;

                            // export also RMS and RMT, if exist
                            String[] rmval = map.getPropValues_RMS_RMT();
                            // A null array means the mapping has no companion mappings. Element 0
                            // holds the RMS global id and element 1 the RMT global id, and either
                            // may be null.
                            if (rmval != null) {
                                // export the rms mods
                                String rmsGuid = rmval[0];
                                if (rmsGuid != null) {
                                                // A missing RMS mapping is swallowed, so the export
                                                // carries on with the target datastore and the main
                                                // mapping.
                                                try {
                                            SnpMapping rmsmap = (SnpMapping) SnpMapping.getObjectByGlobalId(rmsGuid, pWorkRepository, pMasterRepository, pSecurityToken);
                                            String sfileName = getFileName(rmsmap);
                                        rmsmap.exportToXmlFile(pFolderPath + pathSeparator + sfileName, pforceOverwrite,
                                                               pRecursiveExport, pEncodingDetails.getXmlVersion(),
                                                               pEncodingDetails.getJavaCharset(), pEncodingDetails.getXmlCharset(),
                                                               ExportServiceImpl.this.mExportEventManager,
                                                               ExportServiceImpl.this.mExportCoherenceCallback,
                                                               pExportKey, pExportWithoutCipherData);
                                        } catch (SnpsInexistantObjectException e) {
                                        }

                                    // The target datastore is exported only inside the branch that
                                    // has an RMS id. A null table is skipped.
                                    DwgObject table = map.getTargetDataStore();
                                    if (table != null) {
                                        String dfileName = getFileName(table);
                                        table.exportToXmlFile(pFolderPath + pathSeparator + dfileName, pforceOverwrite,
                                                              pRecursiveExport, pEncodingDetails.getXmlVersion(),
                                                              pEncodingDetails.getJavaCharset(), pEncodingDetails.getXmlCharset(),
                                                              ExportServiceImpl.this.mExportEventManager,
                                                              ExportServiceImpl.this.mExportCoherenceCallback,
                                                              pExportKey, pExportWithoutCipherData);
                                    }
                                }
                                // The RMT mapping is handled the same way as the RMS one: loaded
                                // by global id, written to its own file, and skipped if it no
                                // longer exists.
                                String rmtGuid = rmval[1];
                                if (rmtGuid != null) {
                                    // Each companion file name comes from getFileName, so it
                                    // follows the same non-ASCII rule as the main file.
                                    try {
                                        SnpMapping rmtmap = (SnpMapping) SnpMapping.getObjectByGlobalId(rmtGuid, pWorkRepository, pMasterRepository, pSecurityToken);
                                        String tfileName = getFileName(rmtmap);
                                        rmtmap.exportToXmlFile(pFolderPath + pathSeparator + tfileName, pforceOverwrite,
                                                               pRecursiveExport, pEncodingDetails.getXmlVersion(),
                                                               pEncodingDetails.getJavaCharset(), pEncodingDetails.getXmlCharset(),
                                                               ExportServiceImpl.this.mExportEventManager,
                                                               ExportServiceImpl.this.mExportCoherenceCallback,
                                                               pExportKey, pExportWithoutCipherData);
                                    } catch (SnpsInexistantObjectException e) {
                                    }                            
                                }
                            }
                            
                        } else {
                            // Ordinary path: the bridge for the entity's concrete class builds the
                            // DwgObject from both connections. Scenarios then take the
                            // instance-wide logs flag before being written.
                            IDwgObjectBridge bridge = ExportServiceImpl.this.mBridgeRegistry
                                    .getDwgObjectBridge(pExportable.getClass());

                            dwgObject = bridge.getDwgObject((IOdiEntity) pExportable, pMasterRepository, pWorkRepository,
                                                            pSecurityToken);
                            // if the scenario has  to be exported without the logs
                            if (dwgObject instanceof SnpScen) {
                                    ((SnpScen) dwgObject).setExportLogsWithScenario(getExportLogsWithScenario());
                            }
                        }
                        
                        // The main object's file is written after any companion files in redirect
                        // mode, using the same folder and separator.
                        String fileName = getFileName(dwgObject);

                        // Same parent versus standalone choice as on the master side, with
                        // identical arguments.
                        if (pIsExportWithParents) {
                            dwgObject.exportToXmlFileWithParents(pFolderPath + pathSeparator + fileName, pforceOverwrite,
                                                                 pRecursiveExport, pEncodingDetails.getXmlVersion(), pEncodingDetails
                                                                         .getJavaCharset(), pEncodingDetails.getXmlCharset(),
                                                                 ExportServiceImpl.this.mExportEventManager,
                                                                 ExportServiceImpl.this.mExportCoherenceCallback,
                                                                 pExportKey, pExportWithoutCipherData);
                        } else {
                            dwgObject.exportToXmlFile(pFolderPath + pathSeparator + fileName, pforceOverwrite, pRecursiveExport,
                                    pEncodingDetails.getXmlVersion(), pEncodingDetails.getJavaCharset(), pEncodingDetails
                                            .getXmlCharset(), ExportServiceImpl.this.mExportEventManager,
                                    ExportServiceImpl.this.mExportCoherenceCallback, pExportKey, pExportWithoutCipherData);
                        }

                        return null;
                    } catch (SQLException e)
                    {
                        // Wrapped for the same reason as in the master callback.
                        throw new RuntimeException(e);
                    } catch (IOException e)
                    {
                        throw new RuntimeException(e);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } else
        {
            // Reached only for exportables that are neither master nor work entities. Nothing has
            // been exported at this point, because the template was never executed.
            throw new UnsupportedOperationException("Object location (master/work/runtime) hasn't been defined.");
        }
    }
    
    @Override
    @Deprecated
    public void exportToXml(IExportable pExportable, String pFolderPath, boolean pforceOverwrite,
            boolean pRecursiveExport, EncodingOptions pEncodingDetails) throws IOException {
    	// Logs the warning and delegates without a key, excluding cipher data.
    	showWarningMessageForDeprecatedAPIs();
    	exportToXml(pExportable, pFolderPath,  pforceOverwrite,
            pRecursiveExport, pEncodingDetails, null, true);
    	
    }
    
    @Override
    public void exportToXml(IExportable pExportable, String pFolderPath, boolean pforceOverwrite,
                         boolean pRecursiveExport, EncodingOptions pEncodingDetails, 
                         final char[] pExportKey, final boolean pExportWithoutCipherData)
            throws IOException {


        // Exports the object alone, without parents.
        internalExportToXml(pExportable, pFolderPath, pforceOverwrite, pRecursiveExport, pEncodingDetails, false, pExportKey,pExportWithoutCipherData);

    }

    /**
     * An extra overload, not part of the interface, that controls whether scenario logs are
     * written. The flag lives on the instance, so it applies to any export on this instance until
     * the finally block resets it.
     */
    public void exportToXml(IExportable pExportable, String pFolderPath, boolean pforceOverwrite,
            boolean pRecursiveExport, EncodingOptions pEncodingDetails, 
            final char[] pExportKey, final boolean pExportWithoutCipherData,
            final boolean exportScenarioLogs)
            throws IOException {
        // set the export without logs setting
        setExportLogsWithSenario(exportScenarioLogs);
        // The finally block restores true even if the export throws. For example, passing false
        // writes a scenario without its logs, and the next plain exportToXml includes logs again.
        try {
            internalExportToXml(pExportable, pFolderPath, pforceOverwrite, pRecursiveExport, pEncodingDetails, false, pExportKey,pExportWithoutCipherData);
        } finally {
            // back to the default, so later exports include scenario logs again
            setExportLogsWithSenario(true);
        }
    }

        
    @Override
    @Deprecated
    public void exportToXmlWithParents(IExportable pExportable, String pFolderPath, boolean pforceOverwrite,
            boolean pRecursiveExport, EncodingOptions pEncodingDetails) throws IOException{
        // Warning, then the key-aware with-parents overload with a null key and true.
        showWarningMessageForDeprecatedAPIs();
    	exportToXmlWithParents( pExportable,  pFolderPath,  pforceOverwrite,
                pRecursiveExport,  pEncodingDetails, null, true);
        
    }
    
    @Override
    public void exportToXmlWithParents(IExportable pExportable, String pFolderPath, boolean pforceOverwrite,
            boolean pRecursiveExport, EncodingOptions pEncodingDetails, char[] pExportKey, boolean pExportWithoutCipherData)
            throws IOException {
    	// Same worker as exportToXml, with the parents flag set to true.
    	internalExportToXml(pExportable, pFolderPath, pforceOverwrite, pRecursiveExport, pEncodingDetails, true, pExportKey,pExportWithoutCipherData);
    }
    
    

    @Override
    @Deprecated
    public void exportTopologyInFolder(final String pFolderPath, final EncodingOptions pEncodingDetails)
    {
    	showWarningMessageForDeprecatedAPIs();
    	// Forwards with a null key and cipher-free export after logging the warning.
    	exportTopologyInFolder(pFolderPath, pEncodingDetails, null, true);
    }
    
    @Override
    public void exportTopologyInFolder(final String pFolderPath, final EncodingOptions pEncodingDetails,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
    {
        try
        {
            // Same mandatory transaction setup used by every export here.
            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                    defaultTransactionDefinition);

            template.execute(new IMasterRepositoryDwgObjectCallback()
            {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository)
                {
                    // Flush so the topology export sees pending entity changes.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    // export type 0: topology
                    exportTopoMasterInFolder(pFolderPath, pEncodingDetails.getJavaCharset(), pEncodingDetails
                            .getXmlCharset(), false, false, 0, pMasterRepository,
                            pSecurityToken, pExportKey, pExportWithoutCipherData);

                    return null;
                }
            });
        } catch (OdiRuntimeException e)
        {
            throw e;
        }
    }

    @Override
    @Deprecated
    public void exportTopologyInZipfile(final String pFolderPath, final String pZipFileName, final boolean pOverwrite,
            final EncodingOptions pEncodingDetails)
            throws IOException
    {
    	showWarningMessageForDeprecatedAPIs();
    	// Logs the warning and delegates with a null key.
    	exportTopologyInZipfile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails, null,true);
    }
    
    @Override
    public void exportTopologyInZipfile(final String pFolderPath, final String pZipFileName, final boolean pOverwrite,
            final EncodingOptions pEncodingDetails,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
            throws IOException
    {
        try
        {
            // Only the export type differs from the other zip exports of the master repository.
            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                    defaultTransactionDefinition);

            template.execute(new IMasterRepositoryDwgObjectCallback()
            {
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                        final DwgConnectConnection pMasterRepository)
                {
                    // Pending changes are flushed before the archive is produced.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    // export type 0: topology
                    exportTopoMasterInZipFile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails.getJavaCharset(),
                            pEncodingDetails.getXmlCharset(), false, false,
                            0, pMasterRepository, pSecurityToken,
                            pExportKey, pExportWithoutCipherData);

                    return null;
                }
            });
        } catch (OdiRuntimeException e)
        {
            throw e;
        }
    }

    @Override
    @Deprecated
    public void exportWorkInFolder(final String pFolderPath, final EncodingOptions pEncodingDetails)
    {
    	showWarningMessageForDeprecatedAPIs();
        // Warning, then delegation with a null key and true.
        exportWorkInFolder(pFolderPath, pEncodingDetails, null, true);
    }
    
    @Override
    public void exportWorkInFolder(final String pFolderPath, final EncodingOptions pEncodingDetails,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
    {
        // The work repository export needs both connections, so a work callback is used, unlike
        // the topology exports.
        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

        TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                defaultTransactionDefinition);

        template.execute(new IWorkRepositoryDwgObjectCallback()
        {

            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                    DwgConnectConnection pWorkRepository)
            {
                // Flushes before RepositoryManager reads the work repository.
                ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                // Work connection first and master second, matching the order used by the other
                // work-side RepositoryManager calls.
                RepositoryManager rm = new RepositoryManager(pWorkRepository, pMasterRepository, pSecurityToken);
                try
                {
                    // A null zip name makes this a folder export. The zip variant passes the
                    // archive name in the same position.
                    rm.workRepositoryExport(pFolderPath, null, pEncodingDetails.getJavaCharset(), pEncodingDetails
                            .getXmlCharset(), ExportServiceImpl.this.mExportEventManager,
                            ExportServiceImpl.this.mExportCoherenceCallback, pExportKey, pExportWithoutCipherData);
                    // Returns null because the template result is unused.
                    return null;
                } catch (SnpsComparisonException e)
                {
                    // All checked errors become RuntimeException because doAction cannot declare
                    // them.
                    throw new RuntimeException(e);
                } catch (IOException e)
                {
                    throw new RuntimeException(e);
                } catch (SQLException e)
                {
                    throw new RuntimeException(e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    @Override
    @Deprecated
    public void exportWorkInZipfile(final String pFolderPath, final String pZipFileName, final boolean pOverwrite,
            final EncodingOptions pEncodingDetails)
            throws IOException
    {
    	showWarningMessageForDeprecatedAPIs();
    	// Logs the warning and forwards with a null key, excluding cipher data.
    	exportWorkInZipfile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails, null, true);
    	
    }
    
    @Override
    public void exportWorkInZipfile(final String pFolderPath, final String pZipFileName, final boolean pOverwrite,
            final EncodingOptions pEncodingDetails,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
            throws IOException
    {
        // Same transaction setup as the folder variant.
        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

        TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                defaultTransactionDefinition);

        template.execute(new IWorkRepositoryDwgObjectCallback()
        {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken,
                    DwgConnectConnection pMasterRepository,
                    DwgConnectConnection pWorkRepository)
            {
                try
                {
                    // Here the flush sits inside the try, so a failure while flushing is wrapped
                    // in a RuntimeException like the export errors.
                    ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                    RepositoryManager rm = new RepositoryManager(pWorkRepository, pMasterRepository, pSecurityToken);

                    // When overwriting is off, an existing archive at folder, separator and zip
                    // name aborts the export before anything is written. The exception thrown is
                    // wrapped by the catch-all below.
                    if (!pOverwrite) {
                        String pathSeparator = System.getProperty("file.separator"); 
                        File testfile = new File(pFolderPath + pathSeparator + pZipFileName);
                        if (testfile.exists()) throw new FileAlreadyExistException("This file already exists.");
                    }

                    // Same call as the folder export, but with the archive name in place of null.
                    rm.workRepositoryExport(pFolderPath, pZipFileName, pEncodingDetails.getJavaCharset(),
                            pEncodingDetails.getXmlCharset(), ExportServiceImpl.this.mExportEventManager,
                            ExportServiceImpl.this.mExportCoherenceCallback, pExportKey, pExportWithoutCipherData);

                    return null;
                } catch (SnpsComparisonException e)
                {
                    throw new RuntimeException(e);
                } catch (IOException e)
                {
                    throw new RuntimeException(e);
                } catch (SQLException e)
                {
                    throw new RuntimeException(e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }

    // --------------- Used by part of public IExportService API

    protected void exportTopoMasterInFolder(final String pFolderPath, final String pJavaCharset,
            final String pXmlCharset, final boolean pExportVersions,
            final boolean pExportSolutions, final int pExportType, final DwgConnectConnection pMasterConnection,
            final DwgSecurityManager pSecurityToken,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
    {
        // Only a master connection is available to these helpers, so it is given in both positions
        // of the RepositoryManager.
        RepositoryManager rm = new RepositoryManager(pMasterConnection, pMasterConnection, pSecurityToken);
        try
        {
            // The callers pass 0 to 4 as the export type. A null zip name writes plain files into
            // the folder.
            rm.masterRepositoryExport(pFolderPath, pExportType, null, pJavaCharset, pXmlCharset, pExportVersions,
                    pExportSolutions, this.mExportEventManager, this.mExportCoherenceCallback, pExportKey, pExportWithoutCipherData);
        } catch (Exception e) {
            // Every failure, including the checked ones, leaves as RuntimeException with the
            // original as its cause.
            throw new RuntimeException(e);
        }
    }

    protected void exportTopoMasterInZipFile(final String pFolderPath, final String pZipFileName,
            final boolean pOverwrite, final String pJavaCharset, final String pXmlCharset,
            final boolean pExportVersions, final boolean pExportSolutions,
            final int pExportType, final DwgConnectConnection pMasterConnection,
            final DwgSecurityManager pSecurityToken,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
    {
        // Zip counterpart of the folder helper, called by the zip-producing topology, security and
        // master exports.
        RepositoryManager rm = new RepositoryManager(pMasterConnection, pMasterConnection, pSecurityToken);
        try
        {
            // Same existence check as the work export. Passing true for overwrite skips it, and
            // the existing archive is left to the export call.
            if (!pOverwrite) {
                String pathSeparator = System.getProperty("file.separator"); 
                File testfile = new File(pFolderPath + pathSeparator + pZipFileName);
                if (testfile.exists()) throw new FileAlreadyExistException("This file already exists.");
            }

            // The archive name is passed where the folder helper passes null.
            rm.masterRepositoryExport(pFolderPath, pExportType, pZipFileName, pJavaCharset, pXmlCharset,
                    pExportVersions, pExportSolutions, this.mExportEventManager, this.mExportCoherenceCallback, 
                    pExportKey, pExportWithoutCipherData);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void exportSessionsInFolder(final String pFolderPath, final EncodingOptions pEncodingDetails,
            final String pAgentName, final String pContextCode, final Status pSessionStatus,
            final String pSessionUserName, final String pSessionName, final Date pFromDate, final Date pToDate)
    {
        // Passes a null zip name with overwrite set to true, so the existence check is skipped and
        // the export goes to plain files.
        exportSessionsInZipFile(pFolderPath, null, true, pEncodingDetails, pAgentName, pContextCode, pSessionStatus,
                pSessionUserName, pSessionName, pFromDate, pToDate);
    }

    @Override
    public void exportSessionsInZipFile(final String pFolderPath, final String pZipFileName, final boolean pOverwrite,
            final EncodingOptions pEncodingDetails, final String pAgentName, final String pContextCode,
            final Status pSessionStatus, final String pSessionUserName, final String pSessionName,
            final Date pFromDate, final Date pToDate)
    {
        // Uses the overload without a key, which is deprecated. That path therefore also logs the
        // deprecation warning and exports with a null key and cipher data left out.
        exportLogsInZipFile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails, pAgentName, pContextCode,
                pSessionStatus, pSessionUserName, pSessionName, pFromDate, pToDate,
                IExportService.ExportLogType.SESSION);
    }

    // Maps a session status to its legacy one-letter status code
    private String getLegacySnpSessionStatus(Status pStatus)
    {
        // Switching on a null status would throw NullPointerException, which is why the only
        // caller checks for null first.
        switch (pStatus)
        {
        case WAITING:
            // WAITING maps to "W". Note that WARNING maps to "M", not "W".
            return "W";
        case ERROR:
            return "E";
        case RUNNING:
            return "R";
        case DONE:
            return "D";
        case WARNING:
            return "M";
        case QUEUED:
            return "Q";
        }
        // Any status without a case here yields null, the same value passed when no status filter
        // is given.
        return null;
    }

    /**
     * Sets the instance-wide flag read by internalExportToXml. Only the logs-aware exportToXml
     * overload calls it.
     */
    private void setExportLogsWithSenario(final boolean flag) {
    	ExportServiceImpl.this.sExportLogsWithScenario = flag;
    }
    
    /**
     * Applied to each SnpScen right after the bridge builds it.
     */
    private boolean getExportLogsWithScenario() {
    	return ExportServiceImpl.this.sExportLogsWithScenario;
    }
    
    @Override
    @Deprecated
    public void exportLogsInFolder(String pFolderPath, EncodingOptions pEncodingDetails, String pAgentName,
            String pContextCode, Status pSessionStatus, String pSessionUserName, String pSessionName, Date pFromDate,
            Date pToDate, ExportLogType pLogType) {
        // Logs the warning and forwards the same filters with a null key and true.
        showWarningMessageForDeprecatedAPIs();
        exportLogsInFolder(pFolderPath, pEncodingDetails, pAgentName, pContextCode, pSessionStatus, pSessionUserName, pSessionName, pFromDate, pToDate, pLogType, null, true);
    }
    
    @Override
    public void exportLogsInFolder(String pFolderPath, EncodingOptions pEncodingDetails, String pAgentName,
            String pContextCode, Status pSessionStatus, String pSessionUserName, String pSessionName, Date pFromDate,
            Date pToDate, ExportLogType pLogType, char[] pExportKey, boolean pExportWithoutCipherData)
    {
        // Folder variant of the log export: a null zip name with overwrite set to true bypasses
        // the archive existence check.
        exportLogsInZipFile(pFolderPath, null, true, pEncodingDetails, pAgentName, pContextCode, pSessionStatus,
                pSessionUserName, pSessionName, pFromDate, pToDate, pLogType, pExportKey, pExportWithoutCipherData);
    }
    
    @Override
    @Deprecated
    public void exportLogsInZipFile(final String pFolderPath, final String pZipFileName, final boolean pOverwrite,
            final EncodingOptions pEncodingDetails, final String pAgentName, final String pContextCode,
            final Status pSessionStatus, final String pSessionUserName, final String pSessionName,
            final Date pFromDate, final Date pToDate, final ExportLogType pLogType)
    {
        // Warning, then the key-aware overload with identical filters.
        showWarningMessageForDeprecatedAPIs();
        exportLogsInZipFile(pFolderPath, pZipFileName, pOverwrite, pEncodingDetails, pAgentName, pContextCode,
                pSessionStatus, pSessionUserName, pSessionName, pFromDate, pToDate, pLogType, null, true);
    }
    
    @Override
    public void exportLogsInZipFile(final String pFolderPath, final String pZipFileName, final boolean pOverwrite,
            final EncodingOptions pEncodingDetails, final String pAgentName, final String pContextCode,
            final Status pSessionStatus, final String pSessionUserName, final String pSessionName,
            final Date pFromDate, final Date pToDate, final ExportLogType pLogType,
            final char[] pExportKey, final boolean pExportWithoutCipherData)
    {

        // Log export reads the work repository, so it uses the same transaction and callback type
        // as the work export.
        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

        TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance,
                defaultTransactionDefinition);

        template.execute(new IWorkRepositoryDwgObjectCallback()
        {

            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                    DwgConnectConnection pWorkRepository)
            {
                // Flush comes before the existence check and the export, outside the try, so a
                // flush failure is not wrapped here.
                ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();

                try
                {
                    // With overwrite off, an existing file at folder, separator and zip name stops
                    // the export. The exception is wrapped by the catch below.
                    if (!pOverwrite) {
                        String pathSeparator = System.getProperty("file.separator");
                        File testfile = new File(pFolderPath + pathSeparator + pZipFileName);
                        if (testfile.exists()) throw new FileAlreadyExistException("This file already exists.");
                    }
                    
                    // Each null filter is passed as null. The status becomes its one-letter code,
                    // and each Date becomes a Timestamp of the same millisecond instant; for
                    // example, getTime() of 86400000 gives a Timestamp at 86400000 ms.
                    RepositoryManager rm = new RepositoryManager(pWorkRepository, pMasterRepository, pSecurityToken);
                    rm.logExport(pFolderPath, pZipFileName, pEncodingDetails.getJavaCharset(), pEncodingDetails
                            .getXmlCharset(), pAgentName, pContextCode,
                            pSessionStatus != null ? getLegacySnpSessionStatus(pSessionStatus) : null,
                            pSessionUserName, pSessionName, pFromDate != null ? new Timestamp(pFromDate.getTime())
                                    : null, pToDate != null ? new Timestamp(pToDate.getTime()) : null, pLogType,
                            ExportServiceImpl.this.mExportEventManager, ExportServiceImpl.this.mExportCoherenceCallback,                        
                            pExportKey, pExportWithoutCipherData);
                    return null;
                } catch (Exception e)
                {
                    // Any failure, including the existence check, leaves as RuntimeException.
                    throw new RuntimeException(e);
                } 
            }
        });
    }

    @Override
    @Deprecated
    public void exportAllScenarios(IOdiScenarioSourceContainer pScenarioContainer, String pFolderPath,
            boolean pExportScenarioOfPackages, boolean pExportScenarioOfMappings, boolean pExportScenarioOfProcedures,
            boolean pExportScenarioOfVariables, EncodingOptions pEncodingDetails, boolean pRecursiveExport,
            boolean pOverwrite) {
        // Logs the warning and forwards to the key-aware exportAllScenarios with a null key and
        // true.
        showWarningMessageForDeprecatedAPIs();
        exportAllScenarios(pScenarioContainer, pFolderPath, pExportScenarioOfPackages, pExportScenarioOfMappings, 
                pExportScenarioOfProcedures,
                pExportScenarioOfVariables, pEncodingDetails, pRecursiveExport, pOverwrite,
                null, true);
    }
    
    @Override
    public void exportAllScenarios(IOdiScenarioSourceContainer pScenarioContainer, String pFolderPath,
            boolean pExportScenarioOfPackages, boolean pExportScenarioOfMappings, boolean pExportScenarioOfProcedures,
            boolean pExportScenarioOfVariables, EncodingOptions pEncodingDetails, boolean pRecursiveExport,
            boolean pOverwrite, char[] pExportKey, boolean pExportWithoutCipherData)  {

	        // Same mapping as the eleven-argument exportAllScenarii: interface scenarios are
	        // always excluded, and the remaining flags go to their own slots.
	        exportAllScenarii(pScenarioContainer, pFolderPath, pExportScenarioOfPackages, false, pExportScenarioOfMappings,
	                pExportScenarioOfProcedures,
	                pExportScenarioOfVariables, pEncodingDetails, pRecursiveExport, pOverwrite,
	                pExportKey, pExportWithoutCipherData);
    }

    private void showWarningMessageForDeprecatedAPIs()
    {
        // getString throws MissingResourceException if the key is absent from the bundle, which
        // would replace the deprecated call's normal result.
        CoreLogger.LOGGER.warning(sResourceBundle.getString("ExportService.Warning.UsingDeprecatedApi"));
    }

    /**
     * When set, export file names keep their non-alphanumeric characters.
     */
    public void setNeverTransformNonAsciiChars(boolean flag) {
	    // Read by getFileName on every export that names its file through it. The delta export
	    // helpers build names another way and are not affected.
	    mNeverTransformNonASCIIChars = flag;
	}

	/**
	 * @return
	 *     True means that export file names are not converted to alphanumeric characters
	 */
	public boolean isNeverTransformNonAsciiChars() {
	    // Returns the same flag the setter writes, false unless changed.
	    return mNeverTransformNonASCIIChars;
	}

	/**
	 * Compute the filename to be used in the export
	 */
	private String getFileName(DwgObject dwgObj) {
		// Takes the object's export file name and compacts it with the two slash characters. It
		// then replaces each ':' with a space, optionally reduces the result to alphanumerics, and
		// finally lets the object add its real file name suffix.
		try {
	        if (mNeverTransformNonASCIIChars) {
					// With the flag set, non-alphanumeric characters survive; only the compaction
					// and the colon replacement apply.
					return dwgObj.getExportRealFileNameSuffix(SnpsStringTools.buildCompactString(dwgObj.getExportFileName(), "/\\").replace(':', ' '));
	        } else {
					// Default path: strToAlphanum runs on the compacted, colon-free name before
					// the suffix is added.
					return dwgObj.getExportRealFileNameSuffix(SnpsStringTools.strToAlphanum(SnpsStringTools.buildCompactString(dwgObj.getExportFileName(), "/\\").replace(':', ' ')));
	        }
		} catch (SnpsComparisonException e) {
			// Wrapped so getFileName can be called from callbacks without declaring the checked
			// exception.
			throw new RuntimeException(e);
		}
		
	}
    
    /**
     * Delta export. The arguments are checked outside any transaction, then a work callback
     * exports projects, models and optionally scenarios changed after baseTimeStamp as XML.
     * Finally, the design files and the scenario files are zipped into separate archives.
     */
    @Override
	public void exportDeltaArtifactsInZipFile(
			final Timestamp baseTimeStamp, final boolean exportRuntimeObjects, final boolean exportAllScen, 
			final IExportService.ExportDelta objType, final List<String> ObjNameLst,
			final String pFolderPath, final String pDesignObjectsZipFileName, final String pRuntimeObjectsZipfileName)
	{
    	// Declared final outside the callback so the anonymous class can use it. The project and
    	// model branches both add to this one list.
    	final Vector objectLst = new Vector();

    	try {

		    // target folder must exist
		    File testDir = new File(pFolderPath);
		    // The folder is created before argument validation, so it can exist even when
		    // validation then fails. mkdir makes only the last level, and its false return on
		    // failure is ignored.
		    if (testDir.exists() == false) {
		        CoreLogger.LOGGER.info("Creating the Folder "+testDir);
		        testDir.mkdir();
		    }

		    // The design archive name is always required. The runtime archive name is required
		    // only when runtime objects are requested.
		    if (pDesignObjectsZipFileName == null) {
	            String errorMessage = ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME, Locale.getDefault(), "DeltaExport.InvalidValue", "pDesignObjectsZipFileName");
                throw new SnpsSimpleMessageException(errorMessage);
		    }

		    if (exportRuntimeObjects == true && pRuntimeObjectsZipfileName == null) {
	            String errorMessage = ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME, Locale.getDefault(), "DeltaExport.InvalidValue", "pRuntimeObjectsZipfileName");
                throw new SnpsSimpleMessageException(errorMessage);
		    }

		    // Without a base time no object could be compared, so the export stops here.
		    if (baseTimeStamp == null) {
	            String errorMessage = ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME, Locale.getDefault(), "DeltaExport.InvalidValue", "baseTimeStamp");
                throw new SnpsSimpleMessageException(errorMessage);
		    }

		    // A name list is needed for PROJECT and MODEL, while ALL ignores it. objType must be
		    // non-null because equals is called on it.
		    if (( (objType.equals(ExportDelta.PROJECT)) || (objType.equals(ExportDelta.MODEL))) && ObjNameLst == null) {
	            String errorMessage = ErrorMessageUtils.buildErrorMessage(CORE_MESSAGES_BUNDLE_NAME, Locale.getDefault(), "DeltaExport.InvalidValue", "ObjNameLst");
                throw new SnpsSimpleMessageException(errorMessage);
		    }

		} catch (Exception e) {
			// Validation errors, raised as SnpsSimpleMessageException, become the cause of a
			// RuntimeException before any transaction work starts.
			throw new RuntimeException(e);
		}
        // The export itself runs under the same mandatory transaction as every other operation.
        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

    	TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);
        template.execute(new IWorkRepositoryDwgObjectCallback()
        {
            @Override
            public Object doAction(final DwgSecurityManager pSecurityToken, final DwgConnectConnection pMasterRepository,
                    final DwgConnectConnection pWorkRepository)
            {
            	try {
                // Flush pending entity changes so the queries below see them.
                ExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
                

                // Enum constants are singletons, so identity comparison picks the branch reliably.
                if (objType == IExportService.ExportDelta.PROJECT) {
				for(String ObjName: ObjNameLst){
                    
                    // Loads projects whose PROJECT_NAME equals the name, bound as a VARCHAR named
                    // parameter.
                    objectLst.addAll(SnpProject.getObjectLst(new SnpsParam[] { new SnpsParam(ObjName, Types.VARCHAR) }, pWorkRepository, pMasterRepository,
                    	    pSecurityToken, "PROJECT_NAME = :PROJECT_NAME"));
                    
                    // Each project newer than the base time is written to pFolderPath followed
                    // directly by its file name. The folder argument is expected to end with a
                    // separator for the file to land inside it.
                    exportDeltaProjectArtifact(objectLst,baseTimeStamp,exportRuntimeObjects,exportAllScen,pFolderPath);
                    
                	}
                }
                if (objType == IExportService.ExportDelta.MODEL) {
                	
                	// Collects the objects actually exported for models: model folders when
                	// present, otherwise the models themselves.
                	Vector finaModelobjectLst = new Vector();
                	
                    for(String ObjName: ObjNameLst){
                        
                        // Same lookup as for projects, but by MOD_NAME against models.
                        objectLst.addAll(SnpModel.getObjectLst(new SnpsParam[] { new SnpsParam(ObjName, Types.VARCHAR) }, pWorkRepository, pMasterRepository,
                        	    pSecurityToken,"MOD_NAME = :MOD_NAME"));
                        
                        // getAllModelWithModFolders appends to and returns the vector it is given,
                        // so finaModelobjectLst keeps growing across names.
                        finaModelobjectLst = getAllModelWithModFolders(objectLst,finaModelobjectLst);
                            
                        exportDeltaModelArtifact(finaModelobjectLst,baseTimeStamp,pFolderPath);
                    
                    }
                }
                
                // ALL exports every project, then every model. The list is cleared before each
                // query so the two kinds do not mix.
                if (objType == IExportService.ExportDelta.ALL) {
                	objectLst.clear();
                    
                    // Null parameters and a null condition ask SnpProject for all projects.
                    objectLst.addAll(SnpProject.getObjectLst(null, pWorkRepository, pMasterRepository,pSecurityToken, null));
                    exportDeltaProjectArtifact(objectLst,baseTimeStamp,exportRuntimeObjects,exportAllScen,pFolderPath);
                    
                    objectLst.clear();
                    
                    objectLst.addAll(SnpModel.getObjectLst(null,pWorkRepository, pMasterRepository,pSecurityToken, null));
                    
                    Vector<DwgObject> finaModelobjectLst = new Vector<DwgObject>();
                    
                    // Models are again expanded into their folders before the timestamp filter.
                    finaModelobjectLst = getAllModelWithModFolders(objectLst,finaModelobjectLst);
                    exportDeltaModelArtifact(finaModelobjectLst,baseTimeStamp,pFolderPath);
                }
                
                // Validation already rejected a null design archive name, so this block always
                // runs.
                if(pDesignObjectsZipFileName != null) {
                	File d = new File(pFolderPath);
                	// listFiles returns null when the path is not a readable directory, which the
                	// null checks below handle.
                	File[] fileLst = d.listFiles(new WildcardFilenameFilter("*.xml"));
                	// The archive is written only if at least one XML file exists, so no empty
                	// archive is produced.
                	if(fileLst != null && fileLst.length > 0) {
                		SnpsZipTools.zipDirectoryXmlFiles(
                    			pFolderPath, pDesignObjectsZipFileName,
                    			pFolderPath, "UTF8");
                	}
                	if (fileLst != null) {
        			// The XML files are deleted whether or not an archive was written, leaving
        			// only archives in the folder. Each delete result is ignored.
        			for (File file : fileLst) {
          				 file.delete(); 
          			}
                	}
        		}

                if(exportRuntimeObjects) {
                	// Scenario files are written under the Scen subfolder by
                	// exportDeltaProjectArtifact, so that is where the runtime archive collects
                	// them.
                	String scenFolderName = "Scen";
                	File d = new File(pFolderPath+"/"+scenFolderName+"/");
                	File[] fileLst = d.listFiles(new WildcardFilenameFilter("*.xml"));
                	// Same rule as for design files: zip only when files exist, then delete them.
                	if(fileLst != null && fileLst.length > 0) {
                    	SnpsZipTools.zipDirectoryXmlFiles(
                    			pFolderPath+"/"+scenFolderName+"/", pRuntimeObjectsZipfileName,
                    			pFolderPath, "UTF8");
                	}
                	if (fileLst != null) {
        			for (File file : fileLst) {
          				 file.delete(); 
          			}
                	}
        		}
                    
            	} catch (Exception e) {
        			// Any export, zip or delete failure becomes a RuntimeException that leaves the
        			// transaction callback.
        			throw new RuntimeException(e);
        		}
                return null;
            }
            	
        });	
        	
	}
    
    /**
     * For each project in the list, exports the project if changed after the base time. If runtime
     * objects are wanted, it also exports either all its scenarios or only changed ones. Elements
     * must be SnpProject objects because of the casts.
     */
    private void exportDeltaProjectArtifact(Vector objectLst, Timestamp baseTimeStamp, boolean exportRuntimeObject, boolean exportScen, String pFolderPath) {
    	try {
    	int n = objectLst.size();
        for (int i = 0; i < n; i++)
        {
            DwgObject obj = (DwgObject) objectLst.elementAt(i);
            
            // The comparison is strict: with a base of 1000 ms, a project last dated 1500 ms is
            // exported and one dated 1000 ms is not.
            if (((SnpProject) obj).getLastDate().getTime() > baseTimeStamp.getTime()) {
            	// Sets a static flag on DwgObject, not on this object. It is not reset here, so it
            	// stays true after the first changed object.
            	DwgObject.setDeltaFlag(true);
            	obj.setDeltaExportTimeStamp(baseTimeStamp);
            	// Names the file from the object instance name through FileTools, not through
            	// getFileName, so setNeverTransformNonAsciiChars has no effect here.
            	String fileName = obj.getExportRealFileNameSuffix(FileTools.generateNewFileNameFromObjectName(obj.getObjectInstanceName()));
            	// Default encoding options are used for every delta file; no caller-supplied
            	// encoding exists for this export.
            	EncodingOptions pEncodingDetails = new EncodingOptions();                
            	// Export with overwrite and recursion both on.
            	obj.exportToXmlFile(pFolderPath+fileName,true,true,pEncodingDetails.getXmlVersion(), pEncodingDetails.getJavaCharset(), pEncodingDetails.getXmlCharset(),null,true);
            	
            	
            }
            
            if(exportRuntimeObject) {
            	
            	if(exportScen) {
            		// Looks up the API project by the legacy project's code so the scenario export
            		// can accept it.
            		OdiProject project = ((IOdiProjectFinder) mOdiInstance
                    .getTransactionalEntityManager().getFinder(OdiProject.class))
                    .findByCode(((SnpProject) obj).getProjectCode());
            		
            		// The nine-argument overload is deprecated and logs a warning. It exports
            		// every kind of scenario recursively with overwrite, regardless of the base
            		// time, into the Scen folder.
            		exportAllScenarii(project,pFolderPath+"Scen/",true,true,true,true,new EncodingOptions(),true,true);
            		
            	}else {
            		Vector scenLst = new Vector();
            		// All five flags are true, so every scenario kind of the project is considered
            		// before the date filter.
            		scenLst = SnpScen.computeScenListToExport((SnpProject)obj, true, true, true, true, true);
            		for (int k = 0; k < scenLst.size(); k++)
                    {
                        DwgObject scen = (DwgObject) scenLst.elementAt(k);
                        // Only scenarios last changed strictly after the base time are written.
                        if (((SnpScen) scen).getLastDate().getTime() > baseTimeStamp.getTime()) {
                        	
                        	String fileName = scen.getExportRealFileNameSuffix(FileTools.generateNewFileNameFromObjectName(scen.getObjectInstanceName()));
                        	EncodingOptions pEncodingDetails = new EncodingOptions(); 
                        	// This path adds a slash before Scen, unlike the exportAllScenarii
                        	// branch, so the scenario file lands under Scen whether or not
                        	// pFolderPath ends with a separator.
                        	scen.exportToXmlFile(pFolderPath+"/Scen/"+fileName,true,true,
                        			pEncodingDetails.getXmlVersion(), pEncodingDetails.getJavaCharset(),
                        			pEncodingDetails.getXmlCharset(),null,true);
                        	
                        }
                    }
            	}
            }
        }
    	} catch (Exception e) {
			// Failures leave as RuntimeException, which the delta callback wraps again.
			throw new RuntimeException(e);
		}
    	
    }
    
    /**
     * Exports each model or model folder whose last date is strictly after the base time, with the
     * same static delta flag and file naming as for projects.
     */
    private void exportDeltaModelArtifact(Vector objectLst, Timestamp baseTimeStamp, String pFolderPath) {
    	try {
    	int n = objectLst.size();
        for (int i = 0; i < n; i++)
        {
            DwgObject obj = (DwgObject) objectLst.elementAt(i);
            
            // Objects that are neither a folder nor a model keep -1, so they are skipped for any
            // non-negative base time.
            long timestamp = -1;
            
            if (obj instanceof SnpModFolder)
            {

                timestamp = ((SnpModFolder) obj).getLastDate().getTime();
            }
            else if (obj instanceof SnpModel)
            {

                timestamp = ((SnpModel) obj).getLastDate().getTime();
            }

            // For example, with a base of 1000 ms, a folder last dated 2000 ms is exported and a
            // model dated 900 ms is not.
            if (timestamp > baseTimeStamp.getTime()) {
            	DwgObject.setDeltaFlag(true);
            	obj.setDeltaExportTimeStamp(baseTimeStamp);
            	
            	String fileName = obj.getExportRealFileNameSuffix(FileTools.generateNewFileNameFromObjectName(obj.getObjectInstanceName()));
            	EncodingOptions pEncodingDetails = new EncodingOptions();                
            	// Output goes to pFolderPath followed directly by the file name, with overwrite
            	// and recursion on.
            	obj.exportToXmlFile(pFolderPath+fileName,true,true,pEncodingDetails.getXmlVersion(), pEncodingDetails.getJavaCharset(), pEncodingDetails.getXmlCharset(),null,true);
            	
            }
        }
    	} catch (Exception e) {
			throw new RuntimeException(e);
		}
    	
    }
    
    /**
     * For each model, adds its linked model folders if it has any, otherwise the model itself.
     * Results are appended to the given vector, which is also returned.
     */
    private Vector<DwgObject> getAllModelWithModFolders(Vector<DwgObject> objectLst, Vector<DwgObject> finaModelobjectLst) throws SecurityAccessException, Exception
    {
        int n = objectLst.size();
        for (int i = 0; i < n; i++) {
            DwgObject obj = objectLst.elementAt(i);
             
            // Every element is cast to SnpModel, so the input list must hold only models.
            Vector<SnpModFolder> ModFolder = ((SnpModel)obj).getLinkModelModFolder().getInstanceLst();
             
            // A null or empty folder list keeps the model itself. For example, a model with two
            // folders contributes those two folders and not the model.
            if (ModFolder != null && ModFolder.size() > 0)
            {
                for (SnpModFolder modfol : ModFolder)
                {
                    finaModelobjectLst.add(modfol);
                }
            }
            else
            {
                finaModelobjectLst.add(obj);
            }
        }
        // This is the same vector passed in, now with the new entries appended.
        return finaModelobjectLst;
    }

}
