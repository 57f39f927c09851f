/*
 * Moves file data between a source and a target Hadoop FileSystem chosen at construction: the HDFS
 * file system of a data server's client, the raw local file system for a side with no data server,
 * or an FTP file system opposite one HDFS side. copyTool and moveTool check the source and
 * destination shape, expand the source path by glob, then pass the matched statuses to copy.
 * appendTool joins the matched files into one target file through append, optionally dropping
 * header lines. Each tool reads mSrcFS and mTrgFS, so a constructor must have set both.
 */
package oracle.odi.hdfs.client.api.impl;

import com.torrorix.core.SnpsInvalidValueException;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.function.SnpsFunctionBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;

import oracle.odi.hdfs.client.api.IOdiMultiHDFSClient;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.LocalFileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.ftp.FTPFileSystem;
import org.apache.hadoop.hdfs.DistributedFileSystem;
import org.apache.hadoop.io.IOUtils;

public class OdiMultiHDFSClient implements IOdiMultiHDFSClient {

  private OdiHDFSClient mSrcHDFSClient = null;
  private OdiHDFSClient mTrgHDFSClient = null;

  private FileSystem mSrcFS = null;
  private FileSystem mTrgFS = null;

  /**
   * A null SnpConnect leaves that side's client null, so getFileSystem gives it the local file
   * system; with both null the copy runs local to local.
   */
  public OdiMultiHDFSClient(SnpConnect src_snpConnect, SnpConnect tgt_snpConnect) throws Exception {
    if (null != src_snpConnect) {
      mSrcHDFSClient = new OdiHDFSClient(src_snpConnect);
    }
    if (null != tgt_snpConnect) {
      mTrgHDFSClient = new OdiHDFSClient(tgt_snpConnect);
    }
    mSrcFS = getFileSystem(mSrcHDFSClient);
    mTrgFS = getFileSystem(mTrgHDFSClient);
  }

  /**
   * One side is HDFS and the other FTP; the FTP side is built from the object returned by the HDFS
   * side's getConf(), so the FTP mode set in getFTPFileSystem is written into that object.
   */
  public OdiMultiHDFSClient(SnpConnect snpConnect, URI uri, boolean source, boolean passive, int timeOut) throws Exception {
    if (null != snpConnect && null != uri) {
      if (source) {
        mSrcHDFSClient = new OdiHDFSClient(snpConnect);
        mSrcFS = getFileSystem(mSrcHDFSClient);
        mTrgFS = getFTPFileSystem(uri, mSrcFS.getConf(), passive, timeOut);
      } else {
        mTrgHDFSClient = new OdiHDFSClient(snpConnect);
        mTrgFS = getFileSystem(mTrgHDFSClient);
        mSrcFS = getFTPFileSystem(uri, mTrgFS.getConf(), passive, timeOut);
      }
    } else {
      // A null snpConnect or uri is rejected, because neither side could be built.
      throw new IllegalArgumentException();
    }
  }

  private FileSystem getFileSystem(OdiHDFSClient odiHDFSClient) throws IOException {
    if (null == odiHDFSClient) {
      // getRawFileSystem bypasses the checksumming LocalFileSystem wrapper, so local reads and
      // writes skip its checksum files.
      return FileSystem.getLocal(getLocalConf()).getRawFileSystem();
    }
    return odiHDFSClient.getHDFSFileSystem();
  }

  private FileSystem getFTPFileSystem(URI uri, Configuration conf, boolean passive, int timeOut) throws IOException {
    FTPFileSystem ftpfs = new FTPFileSystem();

    // passive true selects local_passive and false selects local_active for the FTP data
    // connection.
    if(passive) {
      conf.set("fs.ftp.data.connection.mode", "local_passive");
    } else {
      conf.set("fs.ftp.data.connection.mode", "local_active");
    }

    // initialize must run before the file system is used, since it takes the server details from
    // uri and conf.
    ftpfs.initialize(uri, conf);
    return ftpfs;
  }

  public FileSystem getSrcFS() {
    return mSrcFS;
  }

  public FileSystem getTrgFS() {
    return mTrgFS;
  }

  /**
   * Maps the hdfs and file schemes to their implementation classes explicitly, in a fresh
   * Configuration used only for the local fallback.
   */
  protected Configuration getLocalConf() {
    Configuration conf = new Configuration();
    conf.set("fs.hdfs.impl", DistributedFileSystem.class.getName());
    conf.set("fs.file.impl", LocalFileSystem.class.getName());
    return conf;
  }

  /**
   * Copies each non-directory entry into destPath and skips directories, so no copy recurses. A
   * failure does not stop the loop: each message is kept on its own line and one IOException is
   * thrown at the end. deleteSource true makes FileUtil.copy remove the source afterwards, which
   * is how moveTool moves.
   */
  private void copy(FileStatus[] arrayStatus, String dest, boolean deleteSource, boolean overwrite) throws IOException {

    Path destPath = new Path(dest);
    boolean gotException = false;
    StringBuffer exceptions = new StringBuffer();
    Path[] paths = FileUtil.stat2Paths(arrayStatus);
    for(Path path : paths) {
      try {
        if(!getSrcFS().isDirectory(path)) {
          FileUtil.copy(getSrcFS(), path, getTrgFS(), destPath, deleteSource, overwrite, getSrcFS().getConf());
        }
      } catch (IOException e) {
        gotException = true;
        exceptions.append(e.getMessage());
        exceptions.append("\n");
      }
    }
    if (gotException)
      throw new IOException(exceptions.toString());
  }

  private void append(FileStatus[] arrayStatus, String destFile, boolean overWrite, boolean keepFirstHeader,
                      int removeHeaderLines) throws IOException {

    Path destPath = new Path(destFile);
    // The target is created once before the loop, so every matched file goes into the same stream
    // in glob order.
    OutputStream out = getTrgFS().create(destPath, overWrite);
    boolean gotException = false;
    StringBuffer exceptions = new StringBuffer();
    boolean isFirstFile = true;
    Path[] paths = FileUtil.stat2Paths(arrayStatus);
    
    for(Path path : paths) {
      if(!getSrcFS().isDirectory(path)) {
        InputStream in = null;
        try {
          in = getSrcFS().open(path);
          // Headers are stripped when removeHeaderLines is positive, except for the first file
          // when keepFirstHeader is set. Example: removeHeaderLines 2 with keepFirstHeader true
          // copies file one unchanged and drops two lines from each later file.
          if (0 < removeHeaderLines && (!isFirstFile || !keepFirstHeader)) {
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;

            // skip the header lines
            int readLineCounter = 1;
            while ((line = br.readLine()) != null && readLineCounter < removeHeaderLines) {
              readLineCounter++;
            }

            // A null line means the file was shorter than the header, so nothing is written; other
            // lines are rewritten with the platform separator and default charset rather than
            // copied as raw bytes.
            while (null != line && (line = br.readLine()) != null) {
              out.write((line + System.getProperty("line.separator")).getBytes());
            }
            IOUtils.closeStream(br);
          } else {
            // The false flag keeps out open so later files can still append to it.
            IOUtils.copyBytes(in, out, getTrgFS().getConf(), false);
          }
        } catch (IOException e) {
          gotException = true;
          exceptions.append(e.getMessage());
          exceptions.append("\n");
        } finally {
          IOUtils.closeStream(in);
          // Cleared even when the read failed, so only the first file attempted can keep its
          // header.
          isFirstFile = false;
        }
      }
    }
    
    // Errors from every file are reported together only after the output is closed.
    IOUtils.closeStream(out);
    if (gotException)
      throw new IOException(exceptions.toString());
  }

  @Override
  public void copyTool(String srcDir, String srcFile, String destDir, String destFile, boolean overwrite, boolean casesen,
                       boolean deleteSource) throws IOException, SnpsInvalidValueException {

    try {
      FileStatus[] status = null;
      // Whether destDir is non-null picks directory mode; otherwise destFile is the target.
      if (destDir != null) { //Case: Dir2Dir or File2Dir

        Path destDirPath = new Path(destDir);

        // A missing destination directory is created before any checks or copying.
        if (!getTrgFS().exists(destDirPath)) {
          getTrgFS().mkdirs(destDirPath);
        }

        if (srcDir != null) {//Case: Dir2Dir
          if (!getTrgFS().isDirectory(destDirPath)) {
            throw new SnpsInvalidValueException(SnpsFunctionBase.buildErrorMessage("filecopy_cannotcopy_dir_to_file", srcDir,
                                                                                   destDir));

          }
          Path srcDirPath = new Path(srcDir);
          if (!getSrcFS().isDirectory(srcDirPath)) {
            throw new SnpsInvalidValueException(SnpsFunctionBase.buildErrorMessage("filecopy_srcdir_not_directory", srcDir));
          }

          status = getSrcFS().listStatus(srcDirPath);
        } else {//Case: File2Dir

          Path srcFilePath = new Path(srcFile);

          // Rejects a non-file source, such as a wildcard pattern, when the destination already
          // exists as a regular file.
          if (!getSrcFS().isFile(srcFilePath) && getTrgFS().isFile(destDirPath)) {//for wildcards
            throw new SnpsInvalidValueException(SnpsFunctionBase.buildErrorMessage("file_copy_cannotcopy_file_regex_regular_file",
                                                                                   srcFile));
          }

          status = listFiles(getSrcFS(), srcFilePath);
        }
        copy(status, destDir, deleteSource, overwrite);
      } else { //Case: File2File

        Path srcFilePath = new Path(srcFile);

        // File-to-file mode needs srcFile to exist as a plain file, so wildcards are refused here.
        if (!getSrcFS().isFile(srcFilePath)) {
          throw new SnpsInvalidValueException(SnpsFunctionBase.buildErrorMessage("file_copy_cannotcopy_file_regex_regular_file",
                                                                                 srcFilePath));
        }
        status = listFiles(getSrcFS(), srcFilePath);

        copy(status, destFile, deleteSource, overwrite);
      }
    } catch (SnpsInvalidValueException e) {
      throw e;
    } catch (Throwable e) {
      throw new IOException(e);
    }
  }

  @Override
  public void moveTool(String srcDir, String srcFile, String destDir, String destFile, boolean overwrite, boolean casesen) throws IOException,
                                                                                                                            SnpsInvalidValueException {
    // A move is a copy with deleteSource true, so each source is deleted only after its own copy
    // succeeds.
    copyTool(srcDir, srcFile, destDir, destFile, overwrite, casesen, true);
  }

  @Override
  public void appendTool(String srcFile, String destFile, boolean overWrite, boolean caseSensitive, boolean keepFirstHeader,
                         int removeHeaderLines) throws IOException {
    // srcFile may be a glob; each match is appended to destFile.
    FileStatus[] status = listFiles(getSrcFS(), new Path(srcFile));
    append(status, destFile, overWrite, keepFirstHeader, removeHeaderLines);
  }

  @Override
  public OdiHDFSClient getSrcHDFSClient() {
    return mSrcHDFSClient;
  }

  @Override
  public OdiHDFSClient getTrgHDFSClient() {
    return mTrgHDFSClient;
  }
  
  private FileStatus[] listFiles(FileSystem fs, Path path) throws IOException{
    // When globStatus returns null, listStatus on the same path is tried and its result returned
    // as is.
    FileStatus[] fileStatusArray = fs.globStatus(path);
    if (null == fileStatusArray){
      fileStatusArray = fs.listStatus(path);
    }
    return fileStatusArray;
  }
  
}
