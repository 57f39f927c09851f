/*
 * Declares copy, move and append tool operations that take a source and a target path, and exposes
 * a source and a target IOdiHDFSClient through its two getters. Unlike copyTool and moveTool,
 * appendTool takes a single source path with no filter, plus an int size.
 */
package oracle.odi.hdfs.client.api;

import com.torrorix.core.FileAlreadyExistException;
import com.torrorix.core.SnpsInvalidValueException;

import java.io.IOException;

public abstract interface IOdiMultiHDFSClient
{
  public abstract void copyTool(String srcDir, String srcFilter, String trgDir, String trgName, boolean recursive, boolean overwrite, boolean option)
    throws FileAlreadyExistException, IOException, SnpsInvalidValueException;
  
  public abstract void moveTool(String srcDir, String srcFilter, String trgDir, String trgName, boolean recursive, boolean overwrite)
    throws FileAlreadyExistException, IOException, SnpsInvalidValueException;
  
  public abstract void appendTool(String srcPath, String trgFile, boolean recursive, boolean overwrite, boolean option, int size)
    throws IOException, SnpsInvalidValueException;
  
  public abstract IOdiHDFSClient getSrcHDFSClient();
  
  public abstract IOdiHDFSClient getTrgHDFSClient();
}
