package oracle.odi.core.classloading;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.security.DwgSecurityManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.interfaces.data.impl.BridgeHelper;
import oracle.odi.scripting.BSFUtils;

/**
 * AbstractOdiClasspathHelper is base class that helps ODI clients to dynamically create classloader based on the
 * information stored in Master Repository. This classloader will have the following classpath:
 * 1. The location of the concrete helper class and of the client class.
 * 2. Classpath for configured dataserver.
 * <br> It is expected that the subclass will provide classes (generally a Thin client) that would be used to
 * access the SDK/API libraries via reflection.
 */
public abstract class AbstractOdiClasspathHelper
{
  private ClassLoader mClassLoader = null;
  private URL[] mClassPathURLs = null;
  private OdiInstance mOdiInstance;
  /**
   * Constructor called with the ODI SDK objects.
   *
   * @param pOdiInstance OdiInstance used to access the master repository.
   * @param pDataserver The dataserver stored in the repository.
   */
  public AbstractOdiClasspathHelper(OdiInstance pOdiInstance, OdiDataServer pDataserver)
  {
    mOdiInstance = pOdiInstance;
    // The URLs come only from the dataserver's own classpath string split on newlines; the loader
    // built later may hold more entries.
    mClassPathURLs =
        DataserverClasspathTraverser
            .getClassPathsURLsFromUnsplitString(pDataserver.getClasspath(),
                                                ClassPathUtils.CLASSPATH_SEP);
    // Needs mOdiInstance to be set already, since the overload opens a repository template with
    // it.
    initClassLoader(pDataserver);
  }

  /**
   * Constructor called with the master repository dataserver object.
   *
   * @param pDataserver SnpConnect object stored in the master repository.
   */
  public AbstractOdiClasspathHelper(SnpConnect pDataserver)
  {
    // This constructor leaves mOdiInstance null, so only the SnpConnect path of initClassLoader
    // can run.
    mClassPathURLs =
        DataserverClasspathTraverser
            .getClassPathsURLsFromUnsplitString(pDataserver.getClasspath(),
                                                ClassPathUtils.CLASSPATH_SEP);
    initClassLoader(pDataserver);
  }

  /**
   * Resolves the SDK dataserver to its master repository SnpConnect inside a repository callback,
   * then builds the loader from it.
   */
  private void initClassLoader(OdiDataServer pDataServer)
  {
    DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);
    template.execute(new IMasterRepositoryDwgObjectCallback() {

      @Override
      public SnpConnect doAction(DwgSecurityManager pSecurityToken,
                                 DwgConnectConnection pMasterRepository)
          throws SQLMasterReposException
      {
        SnpConnect snpConnect;
        try {
          // Any exception from the lookup, not only a missing name, falls through to the
          // conversion below.
          snpConnect =
            SnpConnect.getSnpConnectByName(pDataServer.getName(),
                                           pMasterRepository, pMasterRepository, pSecurityToken);
        } catch (Exception e)
        {
          // Not found by name: build the SnpConnect from the SDK dataserver
          snpConnect =
            BridgeHelper.convertToSnpConnect(pDataServer, pMasterRepository, pSecurityToken);
        }

        // The loader is built inside the callback so the SnpConnect is used while the repository
        // connection is open.
        initClassLoader(snpConnect);
        // The result is unused; the callback exists only for its effect on mClassLoader.
        return null;
      }
    });

  }

  protected void initClassLoader(SnpConnect pDataServer)
  {

    /*
     * The path entries are looked up through the default scripting classloader, so the
     * given class names must be visible from it.
     */
    String odiCoreProjectLoc =
      ClassPathUtils.getPathEntryFromClassName(BSFUtils.getClassLoader(),
                                               this.getClass().getName());
    String clientLoc =
      ClassPathUtils.getPathEntryFromClassName(BSFUtils.getClassLoader(), getClientClassName());
    // The same client class is also located through this class's own loader, so the entry is found
    // even when the scripting loader resolves it elsewhere.
    String clientFromAbstractLoc =
      ClassPathUtils.getPathEntryFromClassName(AbstractOdiClasspathHelper.class.getClassLoader(),
                                               getClientClassName());

    /* The requestor info uses the simple name of the concrete subclass. */
    mClassLoader =
        ClassPathUtils.getOrCreateClassLoader(pDataServer, this.getClass().getSimpleName()
            + ".initClassLoader", new String[] { odiCoreProjectLoc, clientLoc,
                                                 new File(clientFromAbstractLoc)
                                                     .getAbsolutePath() },
                                              false,
                                              false,
                                              getDefaultPkgsToLoadFromSBClassLoader());
  }

  /*
    * Creates an instance of the given class through the helper classloader, using it
    * as the thread context classloader while the constructor runs.
    */

  public Object getNewInstance(String className, Class<?>[] args, Object... argValues)
  {
    // Saved first so the finally block can restore it on every exit, including a thrown
    // constructor.
    ClassLoader oldClassLoader = Thread.currentThread().getContextClassLoader();
    try
    {
      ClassLoader currentCL = getSBClassLoader();
      if (null == currentCL)
      {
        // With no helper loader built, the class is loaded through the caller's current context
        // loader.
        currentCL = oldClassLoader;
      }

      // Set before loading and constructing, so code that reads the context loader during static
      // init or construction sees the helper loader.
      Thread.currentThread().setContextClassLoader(currentCL);
      Class<?> klass = Class.forName(className, true, currentCL);

      Constructor<?> klassKonstr = klass.getConstructor(args);
      try
      {
        return klassKonstr.newInstance(argValues);
      } catch (InvocationTargetException tgtEx)
      {
        // Unwraps the constructor's own exception so callers see it directly; checked causes end
        // up wrapped below.
        throw tgtEx.getCause();
      }

    } catch (RuntimeException e)
    {
      // Runtime exceptions and errors pass through unchanged; only checked throwables are wrapped.
      throw e;
    } catch (Error e)
    {
      throw e;
    } catch (Throwable e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(oldClassLoader);
    }
  }

  public ClassLoader getSBClassLoader()
  {
    return mClassLoader;
  }

  public URL[] getClassPathURLs()
  {
    return mClassPathURLs;
  }

  /**
   * To be overriden to return the packages that need to be loaded from the child loader even when
   * part of parent loader.
   * @return the package prefixes to load child-first
   */
  public abstract String[] getDefaultPkgsToLoadFromSBClassLoader();

  /**
   * Fully qualified name of the client class.
   * @return the client class name
   */
  public abstract String getClientClassName();
}
