/*
 * Exports repository objects, release tags or both to a smart export XML file, optionally zipped.
 * The public exportToXml first validates that at least one of the two lists is non-empty. It then
 * checks READ permission on each listed repository entity and decides whether master repository
 * connections alone are enough. Inside a transaction template it flushes pending entity changes,
 * and the private exportToXML maps each object to its repository object before passing the list to
 * SmartExportUtils. Failures inside the callback reach the caller as OdiRuntimeException.
 */
package oracle.odi.impexp.smartie.impl;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.dwg.smartie.SmartExportUtils;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.core.SnpsComparisonException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.ResourceBundle;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.logging.RepositorySetupLogger;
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
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.smartie.ISmartExportService;
import oracle.odi.impexp.smartie.ISmartExportable;
import oracle.odi.internal.util.MessageHandle;

import org.springframework.util.Assert;

public final class SmartExportServiceImpl
  implements ISmartExportService
{
  private OdiInstance mOdiInstance;
  /**
   * Singleton fetched once. It supplies the bridge that maps an entity's class to its repository
   * object.
   */
  private DwgObjectBridgeRegistry mBridgeRegistry;
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle("com/torrorix/res/repository");

  public SmartExportServiceImpl(OdiInstance pOdiInstance)
  {
    this.mOdiInstance = pOdiInstance;
    this.mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
  }

  /**
   * A null entity passes with no check. Otherwise the instance's security manager decides on READ
   * permission.
   */
  void checkPermission(IRepositoryEntity entity) throws PermissionDeniedException, InvalidAuthenticationAPIUsageException
  {
    if (entity == null)
    {
      return;
    }

    oracle.odi.core.security.SecurityManager sm = this.mOdiInstance.getSecurityManager();

    sm.checkPermission(entity, PermissionType.READ);
  }

  /**
   * Exportables that are not IRepositoryEntity pass with no check at all.
   */
  void checkPermission(ISmartExportable entity) throws PermissionDeniedException, InvalidAuthenticationAPIUsageException
  {
    if (entity == null)
    {
      return;
    }

    if ((entity instanceof IRepositoryEntity))
      checkPermission((IRepositoryEntity)entity);
  }

  /**
   * In the master-only path, pMasterRepository and pWorkRepository are the same connection.
   */
  private void exportToXML(List<ISmartExportable> pExportableList, String pFilePath, String pFileName, boolean pforceOverwrite, boolean pIsZip, EncodingOptions pEncodingDetails, boolean pMaterializeShortcut, List<String> pReleaseTagLst, DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository, char[] pExportKey, boolean pExportWithoutCipherData)
    throws OdiRuntimeException
  {
    try
    {
      List<ISnpSmartExportable> dwgLst = new ArrayList<ISnpSmartExportable>();
      if (pExportableList != null) {
        IDwgObjectBridge bridge = null;
        SnpMapping map = null;
        DwgObject dwgObject = null;
        for (ListIterator<ISmartExportable> it = pExportableList.listIterator(); it.hasNext(); ) {
          ISmartExportable exportable = it.next();
          // In redirect mode an interface is looked up as an SnpMapping by its global id,
          // bypassing the bridge registry.
          if ((OdiInterface.isRedirectMode()) && ((exportable instanceof OdiInterface))) {
            String guid = ((OdiInterface)exportable).getGlobalId();
            map = (SnpMapping)SnpMapping.getObjectByGlobalId(guid, pWorkRepository, pMasterRepository, pSecurityToken);
            dwgObject = map;
          }
          else
          {
            // The bridge is chosen by the exportable's runtime class, and the cast assumes every
            // other exportable is an IOdiEntity.
            bridge = this.mBridgeRegistry.getDwgObjectBridge(exportable.getClass());
            dwgObject = bridge.getDwgObject((IOdiEntity)exportable, pMasterRepository, pWorkRepository, pSecurityToken);
          }

          // Anything that is not ISnpSmartExportable, including a null lookup result, is dropped
          // without notice, so the file can hold fewer objects than the list.
          if ((dwgObject instanceof ISnpSmartExportable)) {
            dwgLst.add((ISnpSmartExportable)dwgObject);
          }
        }
      }

      // pEncodingDetails must be non-null, since it is split here into the XML version, the Java
      // charset and the XML charset.
      SmartExportUtils.exportToXml(null, this.mOdiInstance, dwgLst, null, null, pFilePath, pFileName, pforceOverwrite, pIsZip, pEncodingDetails.getXmlVersion(), pEncodingDetails.getJavaCharset(), pEncodingDetails.getXmlCharset(), null, pMaterializeShortcut, pReleaseTagLst, pExportKey, pExportWithoutCipherData);
    }
    catch (SnpsComparisonException e) {
      throw new OdiRuntimeException(e);
    } catch (SQLException e) {
      throw new OdiRuntimeException(e);
    } catch (IOException e) {
      throw new OdiRuntimeException(e);
    } catch (Exception e) {
      throw new OdiRuntimeException(e);
    }
  }

  /** @deprecated */
  @Deprecated
  public void exportToXml(List<ISmartExportable> pExportableList, String pFilePath, String pFileName, boolean pforceOverwrite, boolean pIsZip, EncodingOptions pEncodingDetails, boolean pMaterializeShortcut, List<String> pReleaseTagLst) throws IOException {
    // Logs the deprecation warning, then delegates with a null export key and
    // pExportWithoutCipherData set to true.
    showWarningMessageForDeprecatedAPIs();
    exportToXml(pExportableList, pFilePath, pFileName, pforceOverwrite, pIsZip, pEncodingDetails, pMaterializeShortcut, pReleaseTagLst, null, true);
  }

  public void exportToXml(List<ISmartExportable> pExportableList, String pFilePath, String pFileName, boolean pforceOverwrite, boolean pIsZip, EncodingOptions pEncodingDetails, boolean pMaterializeShortcut, List<String> pReleaseTagLst, char[] pExportKey, boolean pExportWithoutCipherData) throws IOException
  {
    // Spring's Assert throws IllegalArgumentException. Example: null objects with an empty tag
    // list fail at the next check, empty objects with null tags fail at the following one, and two
    // empty lists fail at the last one.
    Assert.isTrue((pExportableList != null) || (pReleaseTagLst != null), "Both oboject list and release tag list can't be null.");
    if (pExportableList == null) {
      Assert.isTrue(pReleaseTagLst.size() > 0, "Release tag list should be greater than 0.");
    }
    if (pReleaseTagLst == null) {
      Assert.isTrue(pExportableList.size() > 0, "Exportable list should be greater than 0.");
    }
    if ((pExportableList != null) && (pReleaseTagLst != null))
    {
      Assert.isTrue((pExportableList.size() > 0) || (pReleaseTagLst.size() > 0), "Exportable or release tag list should be greater than 0.");
    }

    ISmartExportable exportable = null;

    // The start time is taken only when debug logging is on, matching the guard on the end-time
    // log.
    long exportStartTime = 0L;

    if (RepositorySetupLogger.LOGGER.isDebugEnabled()) {
      exportStartTime = System.currentTimeMillis();
      MessageHandle loggingMessage = RepositorySetupLogger.getMessageHandle("export.file");
      RepositorySetupLogger.LOGGER.info(loggingMessage, new Object[] { pFileName });
    }

    // Stays true only when there are no release tags (null or empty) and every listed object is an
    // IMasterOdiEntity. Two master entities with no tags stay master-only, while adding one tag
    // switches to the work-repository path.
    boolean isMasterOnly = true;
    if ((pReleaseTagLst != null) && (pReleaseTagLst.size() > 0))
    {
      isMasterOnly = false;
    }
    if (pExportableList != null) {
      for (ListIterator<ISmartExportable> it = pExportableList.listIterator(); it.hasNext(); ) {
        exportable = it.next();
        if (!(exportable instanceof IMasterOdiEntity)) {
          isMasterOnly = false;
        }

        // Permissions are checked for every listed object, with or without release tags. Every
        // check runs before any transaction starts.
        checkPermission(exportable);
      }
    }

    try
    {
      ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

      // Final copies let the anonymous callbacks capture the parameters.
      final List<ISmartExportable> pExportableList1 = pExportableList;
      final String pFilePath1 = pFilePath;
      final String pFileName1 = pFileName;
      final boolean pforceOverwrite1 = pforceOverwrite;
      final boolean pIsZip1 = pIsZip;
      final EncodingOptions pEncodingDetails1 = pEncodingDetails;
      final boolean pMaterializeShortcut1 = pMaterializeShortcut;
      final List<String> pReleaseTagLst1 = pReleaseTagLst;
      final char[] pExportKey1 = pExportKey;
      final boolean pExportWithoutCipherData1 = pExportWithoutCipherData;

      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(this.mOdiInstance, defaultTransactionDefinition);

      if (isMasterOnly) {
        template.execute(new IMasterRepositoryDwgObjectCallback() {
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) {
            // Flushing first writes pending entity changes to the repository, so the export, which
            // reads through the raw connections, sees them.
            SmartExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
            // The master connection is passed as both master and work repository.
            SmartExportServiceImpl.this.exportToXML(pExportableList1, pFilePath1, pFileName1, pforceOverwrite1, pIsZip1, pEncodingDetails1, pMaterializeShortcut1, pReleaseTagLst1, pSecurityToken, pMasterRepository, pMasterRepository, pExportKey1, pExportWithoutCipherData1);
            return null;
          } } );
      }
      else {
        template.execute(new IWorkRepositoryDwgObjectCallback() {
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
            SmartExportServiceImpl.this.mOdiInstance.getTransactionalEntityManager().flush();
            SmartExportServiceImpl.this.exportToXML(pExportableList1, pFilePath1, pFileName1, pforceOverwrite1, pIsZip1, pEncodingDetails1, pMaterializeShortcut1, pReleaseTagLst1, pSecurityToken, pMasterRepository, pWorkRepository, pExportKey1, pExportWithoutCipherData1);
            return null;
          }
        });
      }
    }
    catch (OdiRuntimeException e)
    {
      // Rethrown unchanged, with no unwrapping of the cause.
      throw e;
    }

    if (RepositorySetupLogger.LOGGER.isDebugEnabled()) {
      long exportEndTime = System.currentTimeMillis();
      // Elapsed milliseconds, widened to double for the logging call.
      double elapsedTime_milliSecs = exportEndTime - exportStartTime;
      DwgObject.logElapseTime("export.end.time", elapsedTime_milliSecs, new Object[] { pFileName });
    }
  }

  private void showWarningMessageForDeprecatedAPIs() {
    CoreLogger.LOGGER.warning(sResourceBundle.getString("ExportService.Warning.UsingDeprecatedApi"));
  }
}
