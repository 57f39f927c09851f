package com.torrorix.dwg.dbobj;

import com.torrorix.core.SnpsZipTools;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.ICheckImportRepCoherenceCallback;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A solution: a set of repository objects exported together in one zip file.
 */
public class SnpSolution {

  /**
   * Imports the objects of the solution zip file pZipFile: unzips it into pUnzipDirName (a temporary folder when
   * null), then imports each export file it holds (in the order of their names, sub-folders included) through
   * DwgObject.importFromXml, in the import mode pImportMode and under pParentObject.
   */
  public static void importFromZip(URL pZipFile, int pImportMode, DwgObject pParentObject, DwgConnectConnection pWorkRepository,
                                   DwgConnectConnection pMasterRepository, DwgSecurityManager pSecurityToken, boolean pIsGui,
                                   ImportEventManager pEventManager, ICheckImportRepCoherenceCallback pCallBack,
                                   String pUnzipDirName, char[] pExportKey, boolean pImportWithoutCipherData) throws Exception
  {
    // createTempFile only reserves a unique name as an empty file. Deleting it and then calling
    // mkdirs reuses that name as the unpack folder.
    File directory = pUnzipDirName != null ? new File(pUnzipDirName) : File.createTempFile("solution", "");
    if (pUnzipDirName == null)
      directory.delete();
    // mkdirs does nothing when the caller's folder already exists, so files already in it are
    // imported too.
    directory.mkdirs();
    // The URL must use the file: scheme, because new File(URI) rejects any other URI with
    // IllegalArgumentException.
    SnpsZipTools.unzipFile(new File(pZipFile.toURI()).getPath(), "UTF-8", directory.getPath(), null);
    List<File> files = new ArrayList<File>();
    addExportFiles(directory, files);
    for (File file : files)
      DwgObject.importFromXml(file.getPath(), pImportMode, pParentObject, true, pIsGui, pWorkRepository, pMasterRepository,
                              pSecurityToken, pEventManager, pCallBack, pExportKey, pImportWithoutCipherData);
  }

  /** Adds the .xml files of pDirectory and of its sub-folders, in the order of their names. */
  private static void addExportFiles(File pDirectory, List<File> pFiles) {
    File[] files = pDirectory.listFiles();
    // Each level is sorted by File.compareTo, so a sub-folder's files are imported at the folder's
    // own sort position. For example x.xml, sub/a.xml and b.xml import as b.xml, sub/a.xml, x.xml.
    Arrays.sort(files);
    for (File file : files)
      if (file.isDirectory())
        addExportFiles(file, pFiles);
      else if (file.getName().toLowerCase().endsWith(".xml"))
        pFiles.add(file);
  }
}
