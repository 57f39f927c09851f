/*
 * Copies files between a local directory and an HDFS directory through an IOdiHDFSClient, with a
 * file name filter and an overwrite flag. Both public methods trim and validate their arguments,
 * and they require the HDFS directory to exist and the local path to be an existing directory.
 * They then process each matched entry and wrap any IOException in OdiHDFSException. Uploads
 * record a status per file in the caller's map, using putDirFileInMapForLogging for directory
 * contents. Downloads record nothing, and use removeDirectory to clear a local copy before
 * overwriting it.
 */
package oracle.odi.hdfs.client.api;

import com.torrorix.framework.util.SnpsFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.odi.core.resources.Messages;

public class OdiHDFSClientHelper
{
  /**
   * The bundle is loaded once, when the class is initialised, and supplies the
   * hdfs.FILE_ALREADY_EXISTS status text for skipped uploads.
   */
  private static ResourceBundle repositoryRes = ResourceBundle.getBundle("com/torrorix/res/repository");
  
  /**
   * Fills and returns the same allFiles map the caller passed in, so the caller sees every status
   * even without the return value.
   */
  public Map<String, String> uploadFromLocalToHDFS(IOdiHDFSClient ihdfsclient, String local_dir, String hdfs_dir, String file_names_filter, boolean overwriteFlag, Map<String, String> allFiles)
    throws OdiHDFSException
  {
    hdfs_dir = hdfs_dir.trim();
    local_dir = local_dir.trim();
    if ((hdfs_dir == "") || (hdfs_dir == null) || (hdfs_dir.length() == 0)) {
      throw new OdiHDFSException(Messages.MANDATORY_FIELD, new Object[] { hdfs_dir });
    }
    if ((local_dir == "") || (local_dir == null) || (local_dir.length() == 0)) {
      throw new OdiHDFSException(Messages.MANDATORY_FIELD, new Object[] { local_dir });
    }
    // The remote directory is checked before anything is read locally, so an absent target fails
    // before any copy starts.
    if (!ihdfsclient.checkIfHDFSPathExists(hdfs_dir)) {
      throw new OdiHDFSException(Messages.HDFS_DIR_NOT_EXISTS, new Object[] { hdfs_dir });
    }
    File localDir = new File(local_dir);
    if ((!localDir.exists()) || (!localDir.isDirectory())) {
      throw new OdiHDFSException(Messages.LOCAL_DIR_IS_A_FILE_OR_DIR_NOT_EXISTS, new Object[] { localDir });
    }
    if ((file_names_filter == "") || (file_names_filter == null)) {
      throw new OdiHDFSException(Messages.MANDATORY_FIELD, new Object[] { file_names_filter });
    }
    try
    {
      putAllMatchedFilesOrDir(ihdfsclient, local_dir, hdfs_dir, file_names_filter, overwriteFlag, allFiles);
    }
    catch (IOException e)
    {
      // The original IOException is kept as the cause, but the message always names the HDFS
      // directory as missing, whatever actually failed.
      throw new OdiHDFSException(e, Messages.HDFS_DIR_NOT_EXISTS, new Object[] { hdfs_dir });
    }
    return allFiles;
  }
  
  public void downloadFromHDFSToLocal(IOdiHDFSClient ihdfsclient, String local_dir, String hdfs_dir, String file_names_filter, boolean overwriteFlag)
    throws OdiHDFSException
  {
    hdfs_dir = hdfs_dir.trim();
    local_dir = local_dir.trim();
    if ((hdfs_dir == "") || (hdfs_dir == null) || (hdfs_dir.length() == 0)) {
      throw new OdiHDFSException(Messages.MANDATORY_FIELD, new Object[] { hdfs_dir });
    }
    if ((local_dir == "") || (local_dir == null) || (local_dir.length() == 0)) {
      throw new OdiHDFSException(Messages.MANDATORY_FIELD, new Object[] { local_dir });
    }
    if (!ihdfsclient.checkIfHDFSPathExists(hdfs_dir)) {
      throw new OdiHDFSException(Messages.HDFS_DIR_NOT_EXISTS, new Object[] { hdfs_dir });
    }
    File localDir = new File(local_dir);
    if ((!localDir.exists()) || (!localDir.isDirectory())) {
      throw new OdiHDFSException(Messages.LOCAL_DIR_IS_A_FILE_OR_DIR_NOT_EXISTS, new Object[] { localDir });
    }
    if ((file_names_filter == "") || (file_names_filter == null)) {
      throw new OdiHDFSException(Messages.MANDATORY_FIELD, new Object[] { file_names_filter });
    }
    try
    {
      // Each listed path becomes a local target named local_dir plus its last path element, so
      // /in/a.csv with local_dir /tmp maps to /tmp/a.csv.
      List<String> list = ihdfsclient.listHDFSFilesOrDirBasedOnFilter(hdfs_dir, file_names_filter);
      if (list != null)
      {
        for (String str : list)
        {
          File file = new File(str);
          File localFile = new File(local_dir + File.separator + file.getName());
          // An existing local target is replaced only when overwriteFlag is set; otherwise it is
          // silently left as is and nothing is downloaded for that entry.
          if (localFile.exists())
          {
            if (overwriteFlag)
            {
              removeDirectory(localFile);
              ihdfsclient.get(str, local_dir);
            }
          }
          else {
            ihdfsclient.get(str, local_dir);
          }
        }
      }
    }
    catch (IOException e)
    {
      throw new OdiHDFSException(e, Messages.HDFS_DIR_NOT_EXISTS, new Object[] { hdfs_dir });
    }
  }
  
  /**
   * Deletes depth first, because File.delete does not remove a non-empty directory; the results of
   * delete are not checked.
   */
  private void removeDirectory(File dir)
  {
    if (dir.isDirectory())
    {
      File[] files = dir.listFiles();
      if ((files != null) && (files.length > 0)) {
        for (File aFile : files) {
          removeDirectory(aFile);
        }
      }
      dir.delete();
    }
    else
    {
      dir.delete();
    }
  }
  
  /**
   * For each local entry matching the filter, an existing remote entry of the same name is either
   * removed (overwrite) or left in place and logged as already existing. Directories go through
   * copyDirFromLocal and files through put. Top-level files are keyed by their name, while files
   * inside directories are keyed by their path relative to local_Dir.
   */
  private void putAllMatchedFilesOrDir(IOdiHDFSClient ihdfsclient, String local_Dir, String hdfs_Dir, String file_filter, boolean overwriteFlag, Map<String, String> allFiles)
    throws OdiHDFSException, IOException
  {
    List<File> sourceFiles = SnpsFileUtils.listLocalFilesOrDirBasedOnFilter(local_Dir, file_filter);
    
    for (File file : sourceFiles)
    {
      boolean createFileDir = true;
      // The remote path is always joined with "/", whatever the local separator is.
      if (ihdfsclient.checkIfHDFSPathExists(hdfs_Dir + "/" + file.getName())) {
        if (overwriteFlag)
        {
          ihdfsclient.removeRemoteDir(hdfs_Dir + "/" + file.getName(), true);
        }
        else
        {
          if (file.isDirectory()) {
            putDirFileInMapForLogging(allFiles, Arrays.asList(file.listFiles()), new File(local_Dir).getAbsolutePath(), repositoryRes.getString("hdfs.FILE_ALREADY_EXISTS"));
          } else {
            allFiles.put(file.getName(), repositoryRes.getString("hdfs.FILE_ALREADY_EXISTS"));
          }
          createFileDir = false;
        }
      }
      if (createFileDir) {
        if (file.isDirectory())
        {
          ihdfsclient.copyDirFromLocal(file.getAbsolutePath(), hdfs_Dir, false, overwriteFlag, false);
          putDirFileInMapForLogging(allFiles, Arrays.asList(file.listFiles()), new File(local_Dir).getAbsolutePath(), "Success");
        }
        else
        {
          String filePath = file.getAbsolutePath();
          ihdfsclient.put(filePath, hdfs_Dir);
          allFiles.put(file.getName(), "Success");
        }
      }
    }
  }
  
  /**
   * Walks the directory tree recursively and records only regular files, each under its path
   * relative to sourceDirRoot with the given message.
   */
  private void putDirFileInMapForLogging(Map<String, String> allFiles, List<File> filesToDownload, String sourceDirRoot, String message)
  {
    for (File file : filesToDownload)
    {
      if (file.isDirectory()) {
        putDirFileInMapForLogging(allFiles, Arrays.asList(file.listFiles()), sourceDirRoot, message);
      } else {
        String completeFilePath = file.getAbsolutePath();
        // With sourceDirRoot /data/in (length 8) and file /data/in/logs/a.txt, substring(9) yields
        // logs/a.txt.
        int sourceDirLen = sourceDirRoot.length();
        // path relative to sourceDirRoot, without the leading separator
        String completeFileName = completeFilePath.substring(sourceDirLen + 1);
        allFiles.put(completeFileName, message);
      }
    }
  }
}
