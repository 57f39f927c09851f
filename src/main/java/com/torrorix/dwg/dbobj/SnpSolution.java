package com.torrorix.dwg.dbobj;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.security.DwgSecurityManager;

import java.net.URL;

/**
 * A solution: a set of repository objects exported together in one zip file.
 */
public class SnpSolution {

  /**
   * Would import the objects of the solution zip file pZipFile, unzipped into pUnzipDirName. This relies on the XML
   * import engine, which is not part of this code base, so this fails naming it.
   */
  public static void importFromZip(URL pZipFile, int pImportMode, DwgObject pParentObject, DwgConnectConnection pWorkRepository,
                                   DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken, boolean pIsGui,
                                   ImportEventManager pEventManager, ICheckImportRepCoherenceCallback pCallBack,
                                   String pUnzipDirName, char[] pExportKey, boolean pImportWithoutCipherData) throws Exception
  {
    throw new UnsupportedOperationException("SnpSolution.importFromZip : no XML import engine to import " + pZipFile);
  }
}
