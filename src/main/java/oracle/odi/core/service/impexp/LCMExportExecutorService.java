/*
 * Exports a batch of repository objects to files, each into the directory its map entry gives, or
 * regenerates scenarios instead when asked. The constructor only stores its inputs, and call()
 * walks the path map once and does all the work, so the class can run on a worker thread as a
 * Callable. For each export, the object's own security connection, repository connection and
 * security token are swapped for the ones passed in and restored afterwards in a finally block.
 */
package oracle.odi.core.service.impexp;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;

import org.apache.commons.io.FileUtils;

public class LCMExportExecutorService implements Callable {

    @Override
    public Object call() throws Exception {
        boolean recursiveExport = false;
        // The recursive flag is recomputed for each entry: a non-container object is exported with
        // it set, a container without it.
        for (DwgObject dwgObject : completeFilePaths.keySet()) {
            if (!OdiVcsUtils.isContainerObject(dwgObject)) {
                recursiveExport = true;
            } else {
                recursiveExport = false;
            }
            String outputDirPath = completeFilePaths.get(dwgObject);

            // When regeneration is on, scenarios are regenerated rather than written to a file;
            // when it is off, they take the export path like any other object.
            if (regenerateScenarios && dwgObject instanceof SnpScen) {
                SnpScen scen = (SnpScen) dwgObject;
                // The stored authentication is set on the current thread only if none is present,
                // so an identity already there is kept.
                if (odiInstance.getSecurityManager().getCurrentAuthentication() == null) {
                    odiInstance.getSecurityManager().setCurrentThreadAuthentication(authentication);
                }
                OdiVcsUtils.regenerateScen(scen, odiInstance);
            } else {
                // The originals are saved first so the finally block can put them back even when
                // the export or the copy throws.
                DwgConnectConnection masterConnOrig = dwgObject.getSecurityConnection();
                DwgConnectConnection workConnOrig = dwgObject.getRepositoryConnection();
                DwgSecurityManager securityTokenOrig = dwgObject.getSecurityToken();
                try {
                    dwgObject.setRepositoryConnection(workConn);
                    dwgObject.setSecurityConnection(masterConn);
                    dwgObject.setSecurityToken(securityToken);

                    String fileName = OdiVcsUtils.getExportFileName(dwgObject);
                    dwgObject.exportContainerToXmlFileForLCM(
                        outputDirPath + File.separator + fileName, true, recursiveExport, "1.0", "UTF-8", "UTF-8",
                        exportKey, exportWithoutCipherData, false);

                    // The extra copy is made only when the execution-only option is on and the
                    // object qualifies under the given physical-topology setting; destFile is a
                    // directory taken from the second map, and the copied file keeps its name.
                    if (createExecutionOnlyDa && LCMImportExportService.isExecDAObject(dwgObject, includePhysicalTopologyData)) {
                        String destFile = completeFilePathForExecDA.get(dwgObject);
                        FileUtils.copyFile(new File(outputDirPath + File.separatorChar + fileName),
                                           new File(destFile + File.separatorChar + fileName));
                    }
                } finally {
                    dwgObject.setSecurityConnection(masterConnOrig);
                    dwgObject.setRepositoryConnection(workConnOrig);
                    dwgObject.setSecurityToken(securityTokenOrig);
                }
            }
        }

        // Nothing is returned; an exception from any object ends the loop and leaves the remaining
        // entries unprocessed.
        return null;
    }

    /**
     * Each argument is stored by reference, including the key array, so later changes made by the
     * caller are seen here.
     */
    LCMExportExecutorService(Map<DwgObject, String> pCompleteFilePaths,
                                    boolean pRegenerateScenarios,
                                    OdiInstance pOdiInstance, boolean pCreateExecutionOnlyDa,
                                    boolean pIncludePhysicalTopologyData, char[] pExportKey,
                                    Map<DwgObject, String> pCompleteFilePathForExecDA,
                                    boolean pExportWithoutCipherData,
                                    Authentication pAuthentication, DwgConnectConnection masterConn, DwgConnectConnection workConn, DwgSecurityManager securityToken) {
        completeFilePaths = pCompleteFilePaths;
        odiInstance = pOdiInstance;
        regenerateScenarios = pRegenerateScenarios;
        createExecutionOnlyDa = pCreateExecutionOnlyDa;
        includePhysicalTopologyData = pIncludePhysicalTopologyData;
        exportKey = pExportKey;
        completeFilePathForExecDA = pCompleteFilePathForExecDA;
        exportWithoutCipherData = pExportWithoutCipherData;
        authentication = pAuthentication;
        this.masterConn = masterConn;
        this.workConn = workConn;
        this.securityToken = securityToken;
    }

    Map<DwgObject, String> completeFilePaths;
    boolean regenerateScenarios;
    OdiInstance odiInstance;
    boolean createExecutionOnlyDa;
    boolean includePhysicalTopologyData;
    char[] exportKey;
    Map<DwgObject, String> completeFilePathForExecDA;
    boolean exportWithoutCipherData;
    Authentication authentication;
    DwgConnectConnection masterConn;
    DwgConnectConnection workConn;
    DwgSecurityManager securityToken;
}
