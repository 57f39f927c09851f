package oracle.odi.core.datasource;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Definition of data source.
 */
public class DataSourceDefinition implements Serializable, Cloneable {

  /**
   * Instantiates a new DataSourceDefinition.
   */
  public DataSourceDefinition() {
    // empty default constructor
  }

  /**
   * Instantiates a new DataSourceDefinition.
   * 
   * @param pUrl URL of data source
   */
  public DataSourceDefinition(String pUrl) {
    setUrl(pUrl);
  }

  /**
   * Instantiates a new DataSourceDefinition.
   * 
   * @param pUrl       URL of data source
   * @param pSettings  connection settings
   */
  public DataSourceDefinition(String pUrl, Map<String,String> pSettings) {
    setUrl(pUrl);
    // HashMap.putAll throws NullPointerException on a null map. Settings, unlike classpaths and
    // filters, have no null fallback.
    mSettings.putAll(pSettings);
  }

  /**
   * Instantiates a new DataSourceDefinition.
   * 
   * @param pUrl           URL of data source
   * @param pSettings      connection settings
   * @param pClassPaths    classpaths
   * @param pChildFirstFilters  child-first filters
   */
  public DataSourceDefinition(
    String pUrl,
    Map<String,String> pSettings,
    URL[] pClassPaths,
    List<String> pChildFirstFilters
  ) {
    setUrl(pUrl);
    mSettings.putAll(pSettings);
    // The array is stored by reference, so later changes to the caller's array show through here.
    mClassPaths = pClassPaths == null ? new URL[0] : pClassPaths;
    if (pChildFirstFilters != null) {
      mChildFirstFilters.addAll(pChildFirstFilters);
    }
  }

  /**
   * Determines equality.
   * 
   * @param pObj
   * @return true iff both are equal data source definitions
   */
  public boolean equals(Object pObj) {
    if (pObj instanceof DataSourceDefinition) {
      DataSourceDefinition def = (DataSourceDefinition)pObj;
      // URLs compare ignoring case; the edition takes no part in equality.
      return (def.getUrl() == null ? mUrl == null : def.getUrl().equalsIgnoreCase(mUrl))
          && Objects.equals(def.getSettings(), mSettings)
          && Objects.deepEquals(def.getClassPaths(), this.getClassPaths())
          && Objects.equals(def.getChildFirstFilters(), this.getChildFirstFilters());
    }
    return false;
  }

  /**
   * Returns hash code.
   * 
   * @return hash code
   */
  @Override
  public int hashCode() {
    // HashCodeBuilder hashes the array element by element, in line with deepEquals in equals; the
    // edition is left out, as in equals.
    return new HashCodeBuilder()
      .append(foldCase(mUrl))
      .append(mSettings)
      .append(mClassPaths)
      .append(mChildFirstFilters)
      .toHashCode();
  }

  /**
   * Return a URL, e.g. "jndi://odi/WorkRepository1"
   * 
   * @return URL
   */
  public String getUrl() {
    return mUrl;
  }

  /**
   * Set a URL
   * 
   * @param pUrl URL
   */
  public void setUrl(String pUrl) {
    mUrl = pUrl;
  }

  /**
   * Return classpath array
   * 
   * @return classpaths
   */
  public URL[] getClassPaths() {
    return mClassPaths;
  }

  /**
   * Set classpath array
   * 
   * @param pClassPaths classpaths
   */
  public void setClassPaths(URL[] pClassPaths) {
    // Null becomes an empty array, so getClassPaths never returns null and clone can copy it
    // safely.
    mClassPaths = pClassPaths == null ? new URL[0] : pClassPaths;
  }

  /**
   * Set child-first filters
   *
   * @param pChildFirstFilters child-first filters
   */
  public void setChildFirstFilters(List<String> pChildFirstFilters) {
    // Clearing first replaces the filters rather than appending to them; null leaves the list
    // empty.
    mChildFirstFilters.clear();
    if (pChildFirstFilters != null) {
      mChildFirstFilters.addAll(pChildFirstFilters);
    }
  }

  /**
   * Get edition
   * 
   * @return edition
   */
  public String getEdition() {
    return mEdition;
  }

  /**
   * Set edition
   * 
   * @param pEdition edition
   */
  public void setEdition(String pEdition) {
    mEdition = pEdition;
  }

  /**
   * Returns URL
   * 
   * @return URL
   */
  public String toString() {
    // Returns null when no URL has been set.
    return getUrl();
  }

  /**
   * Get settings as map string-string
   * 
   * @return settings
   */
  public Map<String,String> getSettings() {
    // This is the live map, so changes made by a caller alter this definition's equality and hash
    // code.
    return mSettings;
  }

  /**
   * Get child-first filters as list
   *
   * @return child-first filters
   */
  public List<String> getChildFirstFilters() {
    return mChildFirstFilters;
  }

  /**
   * Clone the DataSourceDefinition
   */
  public Object clone() throws CloneNotSupportedException {
    // The settings map, classpath array and filter list are copied so the clone shares none of
    // them, though the URL elements are shared. Cloning a LinkedHashMap keeps its insertion order.
    DataSourceDefinition copy = new DataSourceDefinition(
      mUrl, 
      (HashMap<String,String>)mSettings.clone(), 
      Arrays.copyOf(mClassPaths, mClassPaths.length),
      (ArrayList<String>)mChildFirstFilters.clone());
    copy.setEdition(mEdition);
    return copy;
  }

  // Case-folds a string so that strings equal ignoring case fold to the same value.
  private static String foldCase(String pStr) {
    if (pStr == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(pStr.length());
    for (int i = 0; i < pStr.length(); ) {
      int cp = pStr.codePointAt(i);
      sb.appendCodePoint(Character.toLowerCase(Character.toUpperCase(cp)));
      i += Character.charCount(cp);
    }
    return sb.toString();
  }

  // PRIVATE
  // Settings
  private HashMap<String,String> mSettings = new LinkedHashMap<>();
  // ClassPaths
  private URL[] mClassPaths = new URL[0];
  // Child-first filters
  private ArrayList<String> mChildFirstFilters = new ArrayList<>();
  // URL of data source
  private String mUrl;
  // Edition
  private String mEdition;

}
