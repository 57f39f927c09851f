/*
 * Declares the HDFS operations a client must offer: listing, existence and type checks, copies
 * between the local file system and HDFS, streams, deletion, and filter-based upload and download.
 * OdiHDFSClientHelper drives an implementation through checkIfHDFSPathExists,
 * listHDFSFilesOrDirBasedOnFilter, get, put, removeRemoteDir and copyDirFromLocal, so the helper's
 * upload and download behaviour rests on how these six are implemented.
 */
package oracle.odi.hdfs.client.api;

import com.torrorix.core.SnpsInvalidValueException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IOdiHDFSClient {
  public abstract List<String> listHDFSDir(String hdfsDir, boolean recursive)
    throws IOException;
  
  public abstract void copyFileFromLocal(String localPath, String hdfsPath, boolean deleteSource, boolean overwrite, boolean option)
    throws IOException, FileNotFoundException;
  
  public abstract void copyDirFromLocal(String localDir, String hdfsDir, boolean deleteSource, boolean overwrite, boolean option)
    throws IOException;
  
  public abstract void copyDirFromLocal(String localDir, String hdfsDir, boolean deleteSource, boolean overwrite)
    throws IOException;
  
  /**
   * The helper calls this on the target directory before copying in either direction, and again
   * for each matched entry during an upload; false is reported as HDFS_DIR_NOT_EXISTS.
   */
  public abstract boolean checkIfHDFSPathExists(String hdfsPath);
  
  public abstract void makeRemoteDir(String hdfsDir)
    throws IOException;
  
  public abstract OutputStream makeRemoteDir(String hdfsPath, boolean overwrite)
    throws IOException;
  
  /**
   * The helper calls this with recursive set to true to clear an existing remote file or directory
   * before an overwriting upload.
   */
  public abstract void removeRemoteDir(String hdfsPath, boolean recursive)
    throws IOException;
  
  public abstract boolean isDirectory(String hdfsPath)
    throws IOException;
  
  public abstract OutputStream getOutputStream(String hdfsPath, boolean overwrite)
    throws IOException;
  
  public abstract InputStream getInputStream(String hdfsPath)
    throws IOException;
  
  public abstract Long getLength(String hdfsPath)
    throws IOException;
  
  public abstract void mkdir(String hdfsDir)
    throws IOException;
  
  /**
   * The helper passes an absolute local file path and the target HDFS directory, and records the
   * file as Success once this returns without error.
   */
  public abstract void put(String localPath, String hdfsDir)
    throws IOException;
  
  public abstract void get(String hdfsPath, String localDir)
    throws IOException;
  
  public abstract void deleteTool(String hdfsPath, String fileFilter, boolean recursive, boolean deleteDir, Date fromDate, Date toDate)
    throws IOException, SnpsInvalidValueException;
  
  public abstract Map<String, String> uploadFromLocalToHDFS(String localDir, String hdfsDir, String fileNamesFilter, boolean overwrite, Map<String, String> allFiles)
    throws OdiHDFSException;
  
  public abstract void downloadFromHDFSToLocal(String localDir, String hdfsDir, String fileNamesFilter, boolean overwrite)
    throws OdiHDFSException;
  
  public abstract List<String> listHDFSFilesOrDirBasedOnFilter(String hdfsDir, String fileFilter)
    throws FileNotFoundException, IllegalArgumentException, IOException;
  
  public abstract long getLastModified(String hdfsPath)
    throws IOException;
  
  public abstract void validateHDFSPath(String hdfsPath)
    throws OdiHDFSException;
}
