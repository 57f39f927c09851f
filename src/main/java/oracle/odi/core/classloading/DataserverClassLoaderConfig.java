package oracle.odi.core.classloading;

import com.torrorix.tools.core.SnpsStringTools;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * Consolidated wrapper for a classpath entries extracted during the dataserver traversal and
 * its child-first package filters along with the strategy to use for the classloader.
 */
public class DataserverClassLoaderConfig
{
  private final List<URL> mClasspaths;
  private final List<String> mChildFirstFilters;
  private ClassLoadingStrategy mClassLoadingStrategy;
  private String mRequestorInfo;

  /**
  *
  * @param pRequestorInfo any string including null which would represent the requestor of this method
  * @param pClasspaths a non null URL list
  * @param pChildFirstFilters a non null list of comma separated package filters
  */
  public DataserverClassLoaderConfig(String pRequestorInfo,
                                     List<URL> pClasspaths,
                                     List<String> pChildFirstFilters)
  {
    // Checked only when assertions are enabled; otherwise a null list fails later on use.
    assert(pClasspaths != null);
    assert(pChildFirstFilters != null);

    mClasspaths = pClasspaths;
    mChildFirstFilters = pChildFirstFilters;
    // Blank or null requestor info is stored as "unknown".
    mRequestorInfo = SnpsStringTools.isEmptyOrBlank(pRequestorInfo) ? "unknown" : pRequestorInfo;
    if (mChildFirstFilters == null || mChildFirstFilters.isEmpty())
    {
      if (!pClasspaths.isEmpty())
      {
        OdiClassPathResolutionLogger.LOGGER.log(Level.WARNING,
                                         "Found configuration without child-first filters. All classes will be loaded from child.");
      }
      // No filters means every class is tried in the child first, not just selected packages.
      mClassLoadingStrategy = ClassLoadingStrategy.loadAllFromParentLastStrategy();
    }
    else
    {
      OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST,
                                       "Found child-first package filters. SELECTIVE_LOAD_FROM_CHILD strategy will be used");

      // Filters are split and trimmed here; the raw strings stay in mChildFirstFilters and in the
      // key.
      mClassLoadingStrategy =
          ClassLoadingStrategy.preventLoadingFromParentStrategy(ClassPathUtils.getPackageFilters(mChildFirstFilters));

    }

    if (pClasspaths.isEmpty())
    {
      OdiClassPathResolutionLogger.LOGGER.log(Level.FINE,
                                       "Classpaths list is empty. No custom classloader will be created");
    }
  }

  /**
  * Return an unmodifiable view of the extracted dataserver classpath
  * @return a List<URL>
  */
  public List<URL> getClasspaths()
  {
    // A view, not a copy: later changes to the caller's list show through and alter getKey.
    return Collections.unmodifiableList(mClasspaths);
  }


  /**
   * Return an unmodifiable view of the child-first package filters
   * @return a List<String>
   */
  public List<String> getChildFirstFilters()
  {
    return Collections.unmodifiableList(mChildFirstFilters);
  }

  public ClassLoadingStrategy getClassLoadingStrategy()
  {
    return mClassLoadingStrategy;
  }

  public String getRequestorInfo()
  {
    return mRequestorInfo;
  }

  public String getKey()
  {
    // Depends on List and strategy toString; e.g.
    // "[file:/a.jar]#strategy#ALWAYS_PARENT_LAST&filters&[]".
    return getClasspaths() + "#strategy#" + getClassLoadingStrategy() + "&filters&" +
      getChildFirstFilters();
  }

  public static final boolean isCustomClassLoaderNeeded(DataserverClassLoaderConfig pClassLoaderConfig)
  {
    // A null config also counts as not needing a custom loader.
    return pClassLoaderConfig != null && !pClassLoaderConfig.getClasspaths().isEmpty();
  }
}
