package oracle.odi.core.classloading;

import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipException;

import oracle.odi.core.logging.CoreLogger;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.logging.OdiLevels;
import oracle.odi.scripting.BSFUtils;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Utility methods to help with accessing the classpath and class classloader resources. This class contains
 * different entry points that can be used to obtain classloader instances
 * <ul>
 *   <li>getOrCreateClassLoader (SnpConnect ....) {@link #getOrCreateClassLoader(SnpConnect, String, String[], boolean,
 *   boolean, String...)}</li>
 *   <li>getClassLoaderForKey(String key) {@link #getClassLoaderForKey(String)}</li>
 * </ul>
 */

public abstract class ClassPathUtils
{
  /**
   * Guards sClassLoaderMap, a plain HashMap shared by all callers.
   */
  private static Lock sClassLoaderLock = new ReentrantLock();
  /**
   * Mapping from the classloader configuration key (which includes the classpath etc.)
   * to the classloader created for it, so that it is reused while the configuration does not change.
   */
  private static final Map<String, SoftReference<ClassLoader>> sClassLoaderMap =
    new HashMap<String, SoftReference<ClassLoader>>();

  /**
   * Lists all the classpath entries that are supplied in a classpath info
   * file.
   * The classpath info file should be a text file containing a line separated
   * list of classpath entries
   * @param pPathFile path of the classpath info file
   * @return List of classpaths from the info file
   */
  public static List<String> listPathEntry(File pPathFile)
  {

    List<String> list = new ArrayList<String>();

    if (pPathFile.exists() && pPathFile.canRead())
    {
      try
      {
        List<String> lines = readLines(pPathFile, "UTF-8");
        for (String line : lines)
        {
          // Blank lines and lines starting with ";" are treated as comments.
          if (StringUtils.hasText(line) && !line.startsWith(";"))
          {
            // A .jar or .zip line is an Ant pattern whose root is the text up to the first
            // separator.
            if (line.endsWith(".jar") || line.endsWith(".zip"))
            {
              try
              {
                list.addAll(computeJarList(line));
              } catch (Exception e)
              {
                CoreLogger.LOGGER.log(OdiLevels.FINE, "Ignoring line {0} due to exception {1}", new Object[] { line, e });
              }
            }
            else
            {
              File directory = new File(line);
              if (directory.exists())
              {
                list.add(line);
              }
              else
              {
                CoreLogger.LOGGER.log(OdiLevels.FINE, "Ignoring line {0} because it is not an existing directory",
                                      line);
              }

            }

          }
        }
      }
      catch (Throwable t)
      {
        // Any failure reading the file yields the entries collected so far, or an empty list.
        CoreLogger.LOGGER.log(OdiLevels.FINE, "Error while reading {0} for classpath creation", pPathFile.toString());
      }
    }
    return list;
  }

  public static List<String> listJarAndZipInDirectory(File pDirectory, boolean pRecursive)
  {
    if (pRecursive)
    {
      return computeJarList(pDirectory, new String[] { "**/*.jar", "**/*.zip" });
    }
    else
    {
      return computeJarList(pDirectory, new String[] { "*.jar", "*.zip" });
    }
  }

  /**
   * Returns the lines contained in the pAdditionalFile file
   * @param pAdditionalFile the file to read
   * @param pString the charset name
   * @return list of lines
   */
  private static List<String> readLines(File pAdditionalFile, String pString)
  {
    InputStream in = null;
    try
    {
      in = new FileInputStream(pAdditionalFile);
      InputStreamReader reader = new InputStreamReader(in, pString);
      BufferedReader bufferedReader = new BufferedReader(reader);

      List<String> list = new ArrayList<String>();

      String line = bufferedReader.readLine();
      while (line != null)
      {
        list.add(line);
        line = bufferedReader.readLine();
      }

      return list;
    }
    catch (Throwable e)
    {
      throw new RuntimeException(e);
    }
    finally
    {

      try
      {
        if (in != null)
        {
          in.close();
        }
      }
      catch (Exception e)
      {
        // ignore
      }
    }
  }

  private static List<String> computeJarList(String pAntPattern)
  {
    int idx = pAntPattern.indexOf("/");
    if (idx == -1)
    {
      idx = pAntPattern.indexOf("\\");
      if (idx == -1)
      {
        throw new RuntimeException("Invalid file pattern. No root directory." + pAntPattern);
      }
    }

    String fromDir = pAntPattern.substring(0, idx + 1);
    String filePattern = pAntPattern.substring(fromDir.length(), pAntPattern.length());

    return computeJarList(new File(fromDir), new String[] { filePattern });
  }

  private static List<String> computeJarList(File pBaseDir, String[] pAntPatterns)
  {
    FileSet fs = new FileSet();
    fs.setDir(pBaseDir);
    for (String antPattern : pAntPatterns)
    {
      fs.createInclude().setName(antPattern);
    }

    String[] fileNames = fs.getDirectoryScanner(new Project()).getIncludedFiles();
    String[] fullPathNames = new String[fileNames.length];
    for (int i = 0; i < fileNames.length; i++)
    {
      String fileName = fileNames[i];
      // Joins with the platform separator; Ant returns names relative to the base directory.
      fullPathNames[i] = pBaseDir + System.getProperty("file.separator") + fileName;
    }

    return new ArrayList<String>(Arrays.asList(fullPathNames));
  }

  /**
   * Lists the files of the full classpath that are jars, with their Implementation-Version.
   * @return map from absolute file path to version (empty string if the manifest has none)
   */
  public static Map<String, String> listExternalLibrariesVersion() throws IOException
  {
    OdiLogger LOGGER = OdiLogger.getLogger(ClassPathUtils.class);
    // The ordered jar name and version (or empty string if none found)
    Map<String, String> fileAndVersion = new LinkedHashMap<String, String>();
    List<String> listJars =
          ClassPathUtils.getFullClassPathEntries();
          // Non-file entries such as directories are skipped; order follows core, scripting, then
          // user lib entries.
          for (String filePathEntry : listJars)
          {
            File isItFile = new File(filePathEntry);
            filePathEntry = isItFile.getAbsolutePath();
            if (isItFile.isFile())
            {
              try
              {
                // Only a malformed archive is logged and skipped; other IO errors propagate to the
                // caller.
                JarFile jFile = new JarFile(filePathEntry);
                try
                {
                if(jFile != null)
                {
                  Manifest manifestInfo = jFile.getManifest();
                  // A jar without a manifest is left out of the map entirely, not mapped to "".
                  if(manifestInfo != null)
                  {
                    Attributes attributes = manifestInfo.getMainAttributes();
                    String versionValue = attributes.getValue("Implementation-Version");
                    if(versionValue != null)
                    {
                      fileAndVersion.put(filePathEntry, versionValue);
                    } else
                    {
                      fileAndVersion.put(filePathEntry, "");
                    }
                  }
                }
                }
                finally
                {
                  jFile.close();
                }
              } catch(ZipException ze)
              {
                LOGGER.debug(ze, "This resource is not a well formed jar library: " + filePathEntry);
              }
            }
          }
    return fileAndVersion;
  }
  private static List<String> sUserLibClassPathEntries = new ArrayList<String>();
  private static List<String> sCoreScriptingClassPathEntries = new ArrayList<String>();

  public static void setCoreScriptingClassPathEntries(List<String> pCoreScriptingClassPathEntries)
  {
    sCoreScriptingClassPathEntries = pCoreScriptingClassPathEntries;
  }

  private static List<String> sCoreClassPathEntries = new ArrayList<String>();
  private static final String PKG_FILTER_SEP = "(\\s)*,(\\s)*";

  public static void setUserLibClassPathEntries(List<String> pUserLibClassPathEntries)
  {
    ClassPathUtils.sUserLibClassPathEntries = pUserLibClassPathEntries;
  }

  public static List<String> getUserLibClassPathEntries()
  {
    return sUserLibClassPathEntries;
  }

  public static void setCoreClassPathEntries(List<String> pCorePathEntries)
  {
    ClassPathUtils.sCoreClassPathEntries = pCorePathEntries;
  }

  public static List<String> getFullClassPathEntries()
  {
    // Copies into a new list so callers cannot change the stored entries through the result.
    List<String> fullList = new ArrayList<String>(sCoreClassPathEntries);
    fullList.addAll(sCoreScriptingClassPathEntries);
    fullList.addAll(sUserLibClassPathEntries);
    return fullList;
  }

  /**
   * Find the classpath entry (jar or directory) in pCl corresponding to pClassName class.
   * Fails with an IllegalArgumentException if the located entry does not exist.
   * @param pCl ClassLoader used to load the class.
   * @param pClassName className fully qualified.
   *
   * @return absolute path of the jar or directory containing the class.
   */
  public static String getPathEntryFromClassName(ClassLoader pCl, String pClassName)
  {
    try
    {
      Class<?> clzz = Class.forName(pClassName, true, pCl);

      URL classURL = null;
      String entryPathFileName = null;
      // The code source location is preferred; the resource lookup is only used when the class has
      // none.
      if (clzz.getProtectionDomain() != null && clzz.getProtectionDomain().getCodeSource() != null)
      {
        /* Get the URL where the loaded class resides. */

        classURL = clzz.getProtectionDomain().getCodeSource().getLocation();
        entryPathFileName = classURL.getFile();
      }
      else
      {
        /* Else its expected that the classloader will know where the class file is. */

        String classFileResourceName = pClassName.replace('.', '/').concat(".class");

        // A missing resource makes classURL null here and the next line fails.
        classURL = pCl.getResource(classFileResourceName);
        entryPathFileName = classURL.getFile();
        // Strip path
        // Returned resource is in the format:-
        //  - Escaped spaces %20 ex:-  Some%20Dir/My%20Stuff/FunAll.jar
        //  - File resource: file:C:/Some Dir/My Stuff/FunAll.jar
        //  - Jar resource: file:C:/Some Dir/My Stuff/FunAll.jar!/com/example/MyClass.class
        entryPathFileName = URLDecoder.decode(entryPathFileName, "UTF8");
        Assert.isTrue(entryPathFileName.endsWith(classFileResourceName), MessageFormat
                                                                             .format("entryPathFileName has to end end with {0}",
                                                                                     classFileResourceName));

        // Example: "file:/a/b.jar!/x/Y.class" minus "x/Y.class" gives "file:/a/b.jar!/", then
        // "file:/a/b.jar" below.
        entryPathFileName =
          entryPathFileName.substring(0, entryPathFileName.length() - classFileResourceName.length());
        entryPathFileName = removeSuffix(entryPathFileName, "!/");
      }
      // Remove the file: prefix
      entryPathFileName = removePrefix(entryPathFileName, "file:");

      // Transform escaped space back to actual space
      entryPathFileName = entryPathFileName.replaceAll("%20", " ");

      File fileForPathEntry = new File(entryPathFileName);

      // Fails with IllegalArgumentException rather than return a path that does not exist.
      Assert.isTrue(fileForPathEntry.exists(), MessageFormat.format("File {0} does not exist", entryPathFileName));

      return fileForPathEntry.getAbsoluteFile().getAbsolutePath();
    }
    catch (ClassNotFoundException exp)
    {
      throw new RuntimeException(exp);
    }
    catch (UnsupportedEncodingException exp)
    {
      throw new RuntimeException(exp);
    }
  }

  private static String removeSuffix(String pEntryPathFileName, String pSuffix)
  {
    if (pEntryPathFileName.endsWith(pSuffix))
    {
      return pEntryPathFileName.substring(0, pEntryPathFileName.length() - pSuffix.length());
    }
    return pEntryPathFileName;
  }

  private static String removePrefix(String pEntryPathFileName, String pPrefix)
  {
    if (pEntryPathFileName.startsWith(pPrefix))
    {
      return pEntryPathFileName.substring(pPrefix.length());
    }
    return pEntryPathFileName;
  }

  /**
   * Helper method to normalize a list of file classpaths. The files directly contained in a directory
   * entry are added after the directory entry. The paths are resolved in the order they are present in the input list.
   * @param pFilePaths a list of file paths
   * @return A linked list of the path entries, or null if the input is null or empty.
   * @throws Exception
   *
   */
  public static List<String> resolveClassPaths(List<String> pFilePaths) throws Exception
  {
    if (pFilePaths == null || pFilePaths.isEmpty())
    {
      // Callers must handle null, not an empty list, for empty input.
      return null;
    }
    List<String> resources = new LinkedList<String>();
    for (String path : pFilePaths)
    {
      File file = new File(path);
      if (file.exists())
      {
        resources.add(path);
        if (file.isDirectory())
        {
          // Only direct children are added, without recursion, in the order listFiles returns
          // them.
          File[] filesInDir = file.listFiles();

          for (File resource : filesInDir)
          {
            if (resource.isFile())
            {
              resources.add(resource.getAbsolutePath());
            }
          }
        }
      }
      else
      {
        /* Non existing paths are kept as they are. */
        resources.add(path);
      }

    }
    return resources;
  }

  /**
   * Entry point to obtain a classloader that can load the jars of the dataserver classpath.
   *
   * @param pDataServer non null dataserver object
   * @param pRequestorInfo an appropriate string representing the caller
   * @param pAdditionalCPs additional classpath entries to be added to the dataserver classpath.
   * @param pTraverse whether the dataserver classpath entries are traversed.
   * @param pAddScriptingJars whether the scripting jars are added.
   * @param pChildPackageFilters package filters to load child-first
   * @return a ClassLoader for this dataserver config. If no classpath is found the default scripting loader is returned.
   */
  public static ClassLoader getOrCreateClassLoader(SnpConnect pDataServer,
                                                   String pRequestorInfo,
                                                   String[] pAdditionalCPs,
                                                   boolean pTraverse,
                                                   boolean pAddScriptingJars,
                                                   String... pChildPackageFilters)
  {
    List<String> additionalJars = new ArrayList<String>();
    if (pAdditionalCPs != null && pAdditionalCPs.length > 0)
    {
      for (String cp : pAdditionalCPs)
      {
        additionalJars.add(cp);
      }
    }

    DataserverClassLoaderConfig collectedInfo =
      DataserverClasspathTraverser.getClassLoaderConfiguration(pDataServer,
                                                               pRequestorInfo,
                                                               additionalJars,
                                                               pTraverse,
                                                               pAddScriptingJars,
                                                               pChildPackageFilters);
    // The dataserver name is only used in log messages.
    return getOrCreateClassLoader(collectedInfo, pDataServer.getDservName());
  }


   public static ClassLoader getOrCreateClassLoader(DataserverClassLoaderConfig pClassloaderConfig, String pDataServerName)
  {
    // No classpath means no custom loader; callers get the shared scripting loader.
    if (pClassloaderConfig.getClasspaths().size() <= 0)
    {
      OdiClassPathResolutionLogger.LOGGER.log(Level.FINE,
                                       "Classpath empty for " + pDataServerName + ". Using default loader");
      return BSFUtils.getClassLoader();

    }

    // Configs with equal classpaths, strategy and filters share one key and so one loader.
    String key = pClassloaderConfig.getKey();
    ClassLoader customLoader = null;

    sClassLoaderLock.lock();
    try
    {
      // The cached loader is softly referenced and may have been collected
      customLoader = sClassLoaderMap.get(key) == null ? null : sClassLoaderMap.get(key).get();
      if (customLoader == null)
      {
        OdiClassPathResolutionLogger.LOGGER.log(Level.FINE,
                                         "Creating custom classloader with " + key + " for " +
                                         pDataServerName);
        OdiClassPathResolutionLogger.LOGGER.log(Level.FINE, "Number of classloaders on stack now: " + sClassLoaderMap.size());
        // Parent is the scripting loader; which names go to the child first is up to the strategy.
        customLoader =
            new StrategyBasedClassLoader(BSFUtils.getClassLoader(),
                                         pClassloaderConfig.getClasspaths().toArray(new URL[0]),
                                         pClassloaderConfig.getClassLoadingStrategy());
        // A soft reference lets an unused loader be collected under memory pressure; it is then
        // rebuilt on the next request.
        sClassLoaderMap.put(key, new SoftReference<ClassLoader>(customLoader));
      }
    }
    finally
    {
      sClassLoaderLock.unlock();
    }

    return customLoader;
  }

  /**
   * Retrieve the classloader against the key if it is present or return null if its
   * not. An empty key returns the default scripting classloader.
   * @param pKey the classloader key
   * @return Classloader if there for the key or null if its not present.
   */
  public static ClassLoader getClassLoaderForKey(String pKey)
  {
    sClassLoaderLock.lock();
    try
    {
      if (SnpsStringTools.isEmptyOrBlank(pKey))
      {
        OdiClassPathResolutionLogger.LOGGER.log(Level.FINE,
                                         "Empty classloader key. Returning default classloader");
        return BSFUtils.getClassLoader();
      }
      OdiClassPathResolutionLogger.LOGGER.log(Level.FINE,
                                       "Trying to find classloader for key: " + pKey + " found =" +
                                       sClassLoaderMap.containsKey(pKey));
      // Also returns null when the loader was cached but its soft reference has been cleared.
      return sClassLoaderMap.get(pKey) == null ? null : sClassLoaderMap.get(pKey).get();
    } finally
    {
      sClassLoaderLock.unlock();
    }
  }

  /**
   * Splits the dataserver filter strings on commas.
   * Each token is trimmed; empty tokens are dropped and duplicates within a filter string removed.
   *
   * @param pFilters a non null list of filters
   * @return one array of names
   */
  public static String[] getPackageFilters(List<String> pFilters)
  {
   List<String> filters = new ArrayList<String>();
    for (String pFullFilter : pFilters)
    {
      if (isTokenStrNotEmpty(pFullFilter))
      {
        // Duplicates are removed within one filter string only; the same name in two strings
        // appears twice.
        filters.addAll(PKG_FILTER_SEP_PATTERN.splitAsStream(pFullFilter).map(String::trim).filter(
                         ClassPathUtils::isTokenStrNotEmpty).distinct().collect(Collectors.toList()));
      }
    }

    OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST,"The following child-first filters are set on the Dataserver");
    OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST, filters.toString());
    return filters.toArray(new String[filters.size()]);
  }

  static boolean isTokenStrNotEmpty(String pPathStr)
  {
    return !SnpsStringTools.isEmptyOrBlank(pPathStr);
  }

  /**
   * Commas with any surrounding whitespace split the tokens, e.g. "a.b , c.d" gives "a.b" and
   * "c.d".
   */
  private static final Pattern PKG_FILTER_SEP_PATTERN = Pattern.compile("(\\s)*,(\\s)*");
  public static final String CLASSPATH_SEP = "\n";
}
