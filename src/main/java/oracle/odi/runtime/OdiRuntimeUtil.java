/*
 * Loads ODI environment properties from a properties file, keeps them in file order, and resolves
 * variable references in each value. Raw and resolved maps are cached in static fields on first
 * use. reinitOdiEnvProperties drops both caches so the next call rereads the file, and switching
 * to Oozie mode clears them because it changes which file is read.
 */
package oracle.odi.runtime;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;

public class OdiRuntimeUtil
{
  private static boolean c_isRuntimeOozieExecution = false;
  /**
   * Both cached maps are unmodifiable and are filled without locking, so concurrent first calls
   * may each build a map, and the last write is kept.
   */
  private static volatile Map<String, String> c_odiEnvProps_raw;
  private static volatile Map<String, String> c_odiEnvProps_resolved;
  
  public static void setRuntimeOozieExecution()
  {
    c_isRuntimeOozieExecution = true;
    reinitOdiEnvProperties();
  }
  
  public static boolean isRuntimeOozieExecution()
  {
    return c_isRuntimeOozieExecution;
  }
  
  public static void reinitOdiEnvProperties()
  {
    c_odiEnvProps_resolved = null;
    c_odiEnvProps_raw = null;
  }
  
  protected static Map<String, String> getRawOdiEnvProperties()
  {
    if (c_odiEnvProps_raw == null)
    {
      Map<String, String> odiEnvProps = getOdiEnvPropFileProperties();
      c_odiEnvProps_raw = Collections.unmodifiableMap(odiEnvProps);
    }
    return c_odiEnvProps_raw;
  }
  
  public static Map<String, String> getOdiEnvProperties()
  {
    if ((c_odiEnvProps_raw == null) || (c_odiEnvProps_resolved == null))
    {
      Map<String, String> resolvedOdiEnvProps = new LinkedHashMap<>();
      // Values can reference environment variables and earlier file entries, because each resolved
      // entry is added before the next is resolved; a later entry may use an earlier one, not the
      // reverse, and a file entry hides an environment variable of the same name.
      Map<String, String> envPropsSoFar = new LinkedHashMap<>(System.getenv());
      for (Map.Entry<String, String> entry : getRawOdiEnvProperties().entrySet())
      {
        String envPropName = entry.getKey();
        String value = entry.getValue();
        String resolvedValue = SnpsStringTools.replaceVarRefs(value, envPropsSoFar);
        envPropsSoFar.put(envPropName, resolvedValue);
        resolvedOdiEnvProps.put(envPropName, resolvedValue);
      }
      c_odiEnvProps_resolved = Collections.unmodifiableMap(resolvedOdiEnvProps);
    }
    return c_odiEnvProps_resolved;
  }
  
  public static String getOdiEnvProperty(String pEnvPropKey)
  {
    return getOdiEnvProperties().get(pEnvPropKey);
  }
  
  private static Map<String, String> getOdiEnvPropFileProperties()
  {
    final Map<String, String> linkedMap = new LinkedHashMap<>();
    // Mirrors every loaded property into linkedMap so the file order is kept
    Properties props = new Properties()
    {
      @Override
      public synchronized Object put(Object key, Object value)
      {
        Object prevValue = super.put(key, value);
        // If a key appears twice, the later value wins, but LinkedHashMap keeps the key at its
        // first position.
        linkedMap.put(String.valueOf(key), String.valueOf(value));
        return prevValue;
      }
    };
    // In Oozie mode the fixed relative name is resolved against the working directory; otherwise
    // the ODI_ENV_PROP_FILE system property takes precedence over the environment variable of that
    // name.
    String propFilePathName = isRuntimeOozieExecution() ? "odienv_config.properties" : System.getProperty("ODI_ENV_PROP_FILE", System.getenv("ODI_ENV_PROP_FILE"));
    if (!SnpsStringTools.isEmptyOrBlank(propFilePathName))
    {
      File propFile = new File(propFilePathName);
      // A missing, non-regular or unreadable file, like a blank path, yields an empty map without
      // any log entry.
      if ((propFile.exists()) && (propFile.isFile()) && (propFile.canRead()))
      {
        FileInputStream fis = null;
        try
        {
          fis = new FileInputStream(propFile);
          props.load(fis);
        }
        catch (IOException ex)
        {
          // Entries read before the failure stay in the returned map.
          AgentLogger.log(Level.WARNING, "Fail to load ODI Env properties file: " + propFilePathName, ex);
        }
        finally
        {
          if (fis != null) {
            try
            {
              fis.close();
            }
            catch (IOException e)
            {
              AgentLogger.log(Level.INFO, "Exception while closing file input stream of file: " + propFilePathName, e);
            }
          }
        }
      }
    }
    return linkedMap;
  }
}
