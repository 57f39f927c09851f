package com.torrorix.dwg.diffing;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.service.vcs.generic.OdiVcsType;
import oracle.odi.core.service.vcs.generic.OdiVcsVersionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.IOdiVersionInfo;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.vcs.git.adapter.impl.OdiGitVersionInfo;
import oracle.odi.core.service.vcs.svn.adapter.impl.OdiSvnVersionInfo;

import com.torrorix.dwg.diffing.resources.Messages;

/**
 * Reads the objects that the smart diff and merge compare: from export files and from the versions of the
 * version control system configured in the master repository.
 */
public class OdiDiffUtils {

  /** A new, empty version information of the version control system of the master repository. */
  public static IOdiVersionInfo createVersionInfo(OdiInstance pOdiInstance) {
    // Any version control system other than Git gets the Subversion version information.
    if (OdiVcsType.getVcsType(pOdiInstance.getMasterRepository().getVcsName()) == OdiVcsType.Git)
      return new OdiGitVersionInfo();
    return new OdiSvnVersionInfo();
  }

  /** The version in version control of an object of the repository: its path and revision. */
  public static IOdiVersionInfo getVersionForMergeConflict(OdiInstance pOdiInstance,
                                                           DwgObject pEntityWithMergeConflict) throws OdiSmartDiffException {
    OdiVcsVersionInfo info = OdiVcsUtils.getVersionInformation(pEntityWithMergeConflict);
    // An object not under version control has no version information.
    if (info == null)
      throw new OdiSmartDiffException(Messages.OSDM_ERROR_READING_OBJECTS,
                                      pEntityWithMergeConflict.getObjectInstanceName());
    IOdiVersionInfo res = createVersionInfo(pOdiInstance);
    res.setPath(info.getObjCurrentPath());
    res.setRevisionFromString(info.getVersionIdentifier());
    return res;
  }

  /** The branches that can be merged into the branch of the repository: the others. */
  public static List<String> getSourceVcsBranchesForMerge(OdiInstance pOdiInstance) throws OdiSmartDiffException {
    List<String> res;
    try {
      res = new OdiVcsDelegate(pOdiInstance).getNonEmptyBranches();
    } catch (Exception e) {
      throw new OdiSmartDiffException(e, Messages.OSDM_ERROR_ACCESSING_VCS);
    }
    // The list must be modifiable; remove drops the first entry equal to the current branch, so a
    // branch is never offered for merging into itself.
    res.remove(pOdiInstance.getMasterRepository().getVcsBranchName());
    return res;
  }

  public static List<String> getVcsTags(OdiInstance pOdiInstance) throws OdiSmartDiffException {
    try {
      return new OdiVcsDelegate(pOdiInstance).getNonEmptyTags();
    } catch (Exception e) {
      throw new OdiSmartDiffException(e, Messages.OSDM_ERROR_ACCESSING_VCS);
    }
  }

  /** Copies the objects of a branch or tag into a folder; returns their versions. */
  public static List<IOdiVersionInfo> copyOdiObjectsInVcsToFolder(OdiInstance pOdiInstance, String pName,
                                                                 boolean pIsTag,
                                                                 String pFolder) throws OdiSmartDiffException {
    try {
      return new OdiVcsDelegate(pOdiInstance).copyOdiObjectsInVcsToFolder(pName, pIsTag, pFolder, false);
    } catch (Exception e) {
      throw new OdiSmartDiffException(e, Messages.OSDM_ERROR_ACCESSING_VCS);
    }
  }

  /** The objects of a version, its root first. */
  public static List<DwgObject> getObjectListFromLabelVersion(OdiInstance pOdiInstance,
                                                              IOdiVersionInfo pVersion) throws OdiSmartDiffException {
    File folder = null;
    try {
      // A new temporary folder per call; the finally below deletes it on success and on failure
      // alike.
      folder = Files.createTempDirectory("odidiff").toFile();
      new OdiVcsDelegate(pOdiInstance).copyOdiObjectToFolder(pVersion, folder.getAbsolutePath());
      List<DwgObject> res = new ArrayList<DwgObject>();
      addObjectsOfFiles(pOdiInstance, folder, res);
      return res;
    } catch (OdiSmartDiffException e) {
      // Passed on as it is, so an error that names a file is not wrapped again with the version
      // path.
      throw e;
    } catch (Exception e) {
      // Any other failure is reported with the path of the version.
      throw new OdiSmartDiffException(e, Messages.OSDM_ERROR_READING_OBJECTS, pVersion.getPath());
    } finally {
      delete(folder);
    }
  }

  /**
   * Adds to pObjLst the objects of the version of a container, its root first.
   * @param pIsWithChildren with the objects under the root
   * @param pIsWithLookupObjects with the texts, states, flex field values and cross references they refer to
   */
  public static void getContainerObjectListFromSvnForImport(OdiInstance pOdiInstance, IOdiVersionInfo pVersion,
                                                            List pObjLst, boolean pIsWithChildren,
                                                            boolean pIsWithLookupObjects) throws OdiSmartDiffException {
    List<DwgObject> objects = getObjectListFromLabelVersion(pOdiInstance, pVersion);
    // An object is kept when children are wanted, or when it is the first (root) object or a
    // lookup object; lookup objects are then dropped unless wanted. An empty version adds nothing.
    for (DwgObject obj : objects)
      if ((pIsWithChildren || obj == objects.get(0) || DwgDiffLookupLists.isLookupObject(obj))
          && (pIsWithLookupObjects || !DwgDiffLookupLists.isLookupObject(obj)))
        pObjLst.add(obj);
  }

  /**
   * The objects of an export file, in the order of the file.
   * @param pExportKey the key of the export, pImportWithoutCipherData and pFromVcs as for an import; the file is
   *        read as it is
   */
  public static List getObjectListWithExpSummaryFromFile(DwgSecurityManager pSecurityToken, File pFile,
                                                         oracle.odi.core.security.SecurityManager pSecurityManager,
                                                         char[] pExportKey, boolean pImportWithoutCipherData,
                                                         boolean pFromVcs, DwgConnectConnection pRepositoryConnection,
                                                         DwgConnectConnection pSecurityConnection) throws OdiSmartDiffException {
    return parse(pSecurityToken, pFile);
  }

  static List<DwgObject> getObjectListFromFile(OdiInstance pOdiInstance, File pFile) throws OdiSmartDiffException {
    return parse(new DwgObjectTemplate(pOdiInstance).getDwgSecurityManager(), pFile);
  }

  private static void addObjectsOfFiles(OdiInstance pOdiInstance, File pFolder,
                                        List<DwgObject> pObjects) throws OdiSmartDiffException {
    File[] files = pFolder.listFiles();
    // Null when the folder cannot be listed; nothing is added then.
    if (files == null)
      return;
    // Sorted by path so the objects come in the same order on every run, whatever order the file
    // system lists them in.
    java.util.Arrays.sort(files);
    for (File file : files)
      if (file.isDirectory())
        addObjectsOfFiles(pOdiInstance, file, pObjects);
      else if (file.getName().toLowerCase().endsWith(".xml"))
        pObjects.addAll(getObjectListFromFile(pOdiInstance, file));
  }

  private static List<DwgObject> parse(DwgSecurityManager pSecurityToken, File pFile) throws OdiSmartDiffException {
    DwgXmlObjectParser<DwgObject> parser = new DwgXmlObjectParser<DwgObject>(pSecurityToken);
    parser.setParseSourceLength(pFile.length());
    try {
      parser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
      parser.parseXmlFile(pFile.toURI().toURL());
    } catch (Exception e) {
      throw new OdiSmartDiffException(e, Messages.OSDM_ERROR_READING_OBJECTS, pFile.getAbsolutePath());
    }
    // The objects in the order the parser read them.
    return parser.getObjectList();
  }

  private static void delete(File pFile) {
    if (pFile == null)
      return;
    // Contents go first, since File.delete removes only an empty folder.
    File[] files = pFile.listFiles();
    if (files != null)
      for (File file : files)
        delete(file);
    pFile.delete();
  }
}
