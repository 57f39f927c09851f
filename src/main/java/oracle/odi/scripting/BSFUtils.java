/*
 * Builds BSFManager instances for scripting and keeps one static class loader for them. The
 * language names are upper-case constants collected into BSF_SUPPORTED_LANGUAGES. createBSFManager
 * gives a new manager its loader and registers the BeanShell and Groovy engines under lower-case
 * names. The loader defaults to the one that loaded BSFManager, so setClassLoader changes it for
 * every later manager created without its own loader.
 */
package oracle.odi.scripting;

import java.util.ArrayList;
import java.util.List;

import org.apache.bsf.BSFManager;

/**
 * Utility methods to help register the ODI scripting engines.
 *
 */
public abstract class BSFUtils
{
  public static final String BSF_LANG_BEANSHELL = "BEANSHELL";
  public static final String BSF_LANG_GROOVY = "GROOVY";
  public static final String BSF_LANG_PIG = "PIG";
  public static final String BSF_LANG_JYTHON = "JYTHON";
  public static final String BSF_LANG_NETREXX = "NETREXX";

  /**
   * A mutable ArrayList filled in the static block; it lists five names, but only BEANSHELL and
   * GROOVY get engines in registerOdiEngines.
   */
  public static final List<String> BSF_SUPPORTED_LANGUAGES;
  static
  {
    BSF_SUPPORTED_LANGUAGES = new ArrayList<String>();
    BSF_SUPPORTED_LANGUAGES.add(BSF_LANG_BEANSHELL);
    BSF_SUPPORTED_LANGUAGES.add(BSF_LANG_GROOVY);
    BSF_SUPPORTED_LANGUAGES.add(BSF_LANG_PIG);
    BSF_SUPPORTED_LANGUAGES.add(BSF_LANG_JYTHON);
    BSF_SUPPORTED_LANGUAGES.add(BSF_LANG_NETREXX);
  }

  /**
   * Registration goes through BSFManager's static method, so pManager itself is not used and each
   * new manager repeats the same registration.
   */
  private static void registerOdiEngines(BSFManager pManager)
  {
    // Beanshell / Groovy
    BSFManager.registerScriptingEngine(BSF_LANG_BEANSHELL.toLowerCase(),
                            "bsh.util.BeanShellBSFEngine", new String[] { "bsh" });

    // The Groovy engine is registered as "groovy" for the file extensions groovy and gy.
    BSFManager.registerScriptingEngine(BSF_LANG_GROOVY.toLowerCase(),
                            "org.codehaus.groovy.bsf.GroovyEngine",
                            new String[] { "groovy", "gy" });
  }

  private static ClassLoader classLoader;

  static
  {
    classLoader = BSFManager.class.getClassLoader();
  }

  /**
   * A null pCl falls back to the static loader from getClassLoader.
   */
  public static BSFManager createBSFManager(ClassLoader pCl)
  {
    // Create an instance
    BSFManager bsfm = new BSFManager();

    // Set the classloader
    bsfm.setClassLoader(pCl == null ? getClassLoader() : pCl);

    // Register the supported engines
    registerOdiEngines(bsfm);
    return bsfm;
  }

  public static ClassLoader getClassLoader()
  {
    return classLoader;
  }

  public static void setClassLoader(final ClassLoader pClassLoader)
  {
    // Null restores the default loader rather than being stored, so later managers still get a
    // loader.
    if (pClassLoader == null)
    {
      classLoader = BSFManager.class.getClassLoader();
    }
    else
    {
      classLoader = pClassLoader;
    }
  }
}
