/*
 * Collects Jython start-up settings (home, path entries, package entries, cache directory) through
 * setters and adders, and buildProperties turns them into a Properties object, also copying each
 * value into the system properties when asked. Each list setting is joined with a separator before
 * it is stored, and a setting that is null or empty is left out entirely. A static Properties slot
 * is held apart from the instance settings and has only get and set.
 */
package oracle.odi.scripting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class JythonProperties
{
  /**
   * <p>
   * These are the properties used to force the Jython execution environment.
   * </p><p>
   * Default: <code>null</code>
   */
  private static Properties sForcedJythonProperties = null;
  
  public static Properties getForcedJythonProperties()
  {
    return sForcedJythonProperties;
  }
  
  public static void setForcedJythonProperties(Properties forcedJythonProperties)
  {
    sForcedJythonProperties = forcedJythonProperties;
  }
  
  /**
   * The getters return these lists themselves, so callers that change them change what
   * buildProperties uses.
   */
  private List mPythonPath = new ArrayList();
  private List mPythonPackageEntries = new ArrayList();
  private String mPythonHome = null;
  private String mCacheDir = null;
  
  public String getCacheDir()
  {
    return mCacheDir;
  }
  
  public void setCacheDir(String cacheDir)
  {
    mCacheDir = cacheDir;
  }
  
  public void setPythonHome(String pPythonHome)
  {
    mPythonHome = pPythonHome;
  }

  public List getPythonPath()
  {
    return mPythonPath;
  }

  public List getPythonPackageEntries()
  {
    return mPythonPackageEntries;
  }
  
  public String getPythonHome()
  {
    return mPythonHome;
  }

  public void addPythonPath(String pPythonPath)
  {
    mPythonPath.add(pPythonPath);
  }
  
  public void addPythonPackageEntry(String pPathEntry)
  {
    mPythonPackageEntries.add(pPathEntry);
  }
  
  /**
   * Builds a new Properties on each call, so it can be called again after more entries are added;
   * with pSetSystemProperties false the system properties are read but never written.
   */
  public Properties buildProperties(boolean pSetSystemProperties)
  {
    Properties props = new Properties();
    
    if(mPythonHome != null)
    {
      props.put("python.home", mPythonHome);
      if(pSetSystemProperties)
      {
        System.setProperty("python.home", mPythonHome);
      }
    }

    if(mPythonPath.size() != 0)
    {
      // Starts from any existing system python.path. With "x" already set, entries "a" and "b",
      // and ":" as separator, the result is "x:a:b"; with nothing set it is "a:b".
      StringBuffer pythonPathSB = new StringBuffer(
        System.getProperty("python.path", "")
        );
      
      for(Iterator iterator = mPythonPath.iterator(); iterator.hasNext();)
      {
        String path = (String) iterator.next();
        appendPath(pythonPathSB, path);
      }
      props.put("python.path", pythonPathSB.toString());
      if(pSetSystemProperties)
        System.setProperty("python.path", pythonPathSB.toString());
    }
    
    // With no package entries, neither odi.class.path nor python.packages.paths is produced.
    if(mPythonPackageEntries.size() != 0)
    {
      StringBuffer odiClassPathSB = new StringBuffer();
      for(
        Iterator iterator = mPythonPackageEntries.iterator(); 
        iterator.hasNext();
        )
      {
        appendPath(odiClassPathSB, (String) iterator.next());
      }
      props.put("odi.class.path", odiClassPathSB.toString());

      // If not set, then do the defaults
      StringBuffer pythonPackagePathsSB = new StringBuffer(
        System.getProperty("python.packages.paths", "")
        );
      // With no system value the result is "java.class.path,sun.boot.class.path,odi.class.path";
      // with a system value "p" it becomes "p,odi.class.path". These are property names joined by
      // commas, not the paths themselves.
      if(pythonPackagePathsSB.length() == 0)
      {
        // Add system defaults
        appendPath(pythonPackagePathsSB, "java.class.path", ",");
        appendPath(pythonPackagePathsSB, "sun.boot.class.path", ",");
      }
      
      // And custom paths
      appendPath(pythonPackagePathsSB, "odi.class.path", ",");
      props.put("python.packages.paths", pythonPackagePathsSB.toString());
      if(pSetSystemProperties)
        System.setProperty("python.packages.paths", pythonPackagePathsSB.toString());
    }

    if (mCacheDir != null)
    {
      props.put("python.cachedir", mCacheDir);
      if (pSetSystemProperties)
      {
        System.setProperty("python.cachedir", mCacheDir);
      }
    }
      
    return props;
  }
  
  /**
   * The separator is only written between items, so an empty buffer never gets a leading
   * separator.
   */
  private static void appendPath(StringBuffer pStringBufferPath, String pAdditionalPath, String pSeparator)
  {
    if(pStringBufferPath.length() > 0)
      pStringBufferPath.append(pSeparator);
    pStringBufferPath.append(pAdditionalPath);
  }
  
  private static void appendPath(StringBuffer pStringBufferPath, String pAdditionalPath)
  {
    appendPath(pStringBufferPath, pAdditionalPath, System.getProperty("path.separator"));
  }
}
