package oracle.odi.core.service.vcs.resources;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A resource getter wrapper. Returns strings from the VCS resource bundle.
 */
public class VcsRes
{
  /**
   * Loaded lazily on first use and then kept for the life of the class, so the locale at first
   * call decides the bundle for all later calls.
   */
  private static ResourceBundle mBundle;

  /**
   * Return a string from the resources
   * @param pResourceKey the string key
   * @return the string value
   */
  public static String getString(String pResourceKey)
  {
    // The null check and the assignment are not synchronized; two first callers may both load the
    // bundle, and either result is kept.
    if (mBundle == null)
    {
      // If the bundle itself is absent, getBundle throws MissingResourceException here, outside
      // the try, so the caller receives the exception.
      mBundle = ResourceBundle.getBundle("oracle.odi.core.service.vcs.resources.vcs");
    }
    try
    {
      return mBundle.getString(pResourceKey);
    }
    catch (MissingResourceException x)
    {
      // A missing key yields a visible marker instead of an exception, so the UI shows the gap
      // rather than failing.
      return "#Missing: " + x.getClassName() + " / " + pResourceKey + "#";
    }
  }
  
  /**
   * Return a formatted string from the resources
   * @param pResourceKey the string key
   * @param pArguments to be substituted into the string
   * @return the formatted string value
   */
  public static String getString(String pResourceKey, Object... pArguments)
  {
    if (mBundle == null)
    {
      mBundle = ResourceBundle.getBundle("oracle.odi.core.service.vcs.resources.vcs");
    }
    try
    {
      // MessageFormat treats single quotes and braces in the bundle text as syntax; for example,
      // "{0} items" with argument 3 yields "3 items".
      return MessageFormat.format(mBundle.getString(pResourceKey), pArguments);
    }
    catch (MissingResourceException x)
    {
      return "#Missing: " + x.getClassName() + " / " + pResourceKey + "#";
    }
  }

}
