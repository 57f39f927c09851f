/*
 * Keeps a static registry of adapter factories keyed by repository type name and returns the first
 * adapter any of them produces for a connection object. Further static methods forward location
 * and model object requests to a given AdapterBase, tolerating a null adapter or factory where
 * noted. The rest builds and reads qualified names. Each element is an optional type followed by a
 * colon, then a name; elements are joined by periods. A name holding a quote, period or colon is
 * wrapped in quotes with inner quotes doubled, and parseQualifiedName splits that form back into
 * elements.
 */
package oracle.odi.domain.adapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;

public class AdapterManager {

  /**
   * A factory returns null when it cannot serve the connection object or throws AdapterException;
   * in either case getAdapter moves on to the next factory.
   */
  public static abstract class AdapterFactory {
    public abstract AdapterBase getAdapter(Object repositoryConnectionObject)
                                    throws AdapterException;
  }

  /**
   * LinkedHashMap keeps registration order, which is the order getAdapter tries factories in.
   * Registering an existing name again replaces its factory but keeps its original position.
   */
  private static Map<String, AdapterFactory> mAdapterFactoryMap = new LinkedHashMap<String, AdapterFactory>();

  public static void registerAdapterFactory(String repositoryTypeName,
                                            AdapterFactory factory) {
    mAdapterFactoryMap.put(repositoryTypeName, factory);
  }

  public static AdapterBase getAdapter(Object repositoryConnectionObject)
                                throws AdapterException {
    // The first non-null adapter wins. An AdapterException from a factory is swallowed so the next
    // factory gets a chance, while any other exception reaches the caller.
    for (String repositoryType : mAdapterFactoryMap.keySet()) {
      AdapterFactory factory =
        mAdapterFactoryMap.get(repositoryType);
      try {
        AdapterBase adapter = factory.getAdapter(repositoryConnectionObject);
        if (adapter == null) {
          continue;
        } else {
          return adapter;
        }
      } catch (AdapterException ex) {
        // try the next registered factory
      }
    }

    // Reached when no factory is registered, or when every factory returned null or threw
    // AdapterException.
    throw new AdapterException("Could not find adapter for connection object: " + repositoryConnectionObject.toString());
  }

  static private Logger JAVA_LOGGER = Logger.getLogger("oracle.odi.adapter");

  
  /**
   * A null adapter is reported as an AdapterException; the logical schema is passed on as the
   * model object whose location is wanted.
   */
  public static ILocation getLocationAdapter(AdapterBase adapter,
                                             ILogicalSchema logSchemaAdapter, IContext contextAdapter)
                                      throws AdapterException {
    if (adapter == null) {
      throw new AdapterException("Adapter must not be null.");
    }
    return adapter.getLocationAdapter(logSchemaAdapter, contextAdapter);
  }

  /**
   * Uses the same adapter method as getLocationAdapter, with the physical schema as the model
   * object and a null context.
   */
  public static ILocation getLocationAdapterForPhysicalSchema(AdapterBase adapter,
                                                              IPhysicalSchema physSchemaAdapter)
                                                       throws AdapterException {

    return adapter.getLocationAdapter(physSchemaAdapter, null);
  }

  /**
   * Returns null for a null adapter or a missing object adapter factory; otherwise the factory
   * builds the object from the whole reference.
   */
  public static IModelObject getModelObject(AdapterBase adapter,
                                            IModelObjectReference<?> objReference)
                                     throws AdapterException {
    if (adapter == null) {
      return null;
    }
    if (adapter.getObjectAdapterFactory() == null) {
      return null;
    }
    return adapter.getObjectAdapterFactory().createObjectAdapter(objReference);
  }

  /**
   * Builds the same global-id-only request as AdapterBase.getModelObjectUsingGlobalId, but also
   * accepts a null adapter.
   */
  public static IModelObject getModelObjectByGlobalId(AdapterBase adapter,
                                                      IModelObjectReference<?> objReference)
                                               throws AdapterException {
    if (adapter == null) {
      return null;
    }
    if (adapter.getObjectAdapterFactory() == null) {
      return null;
    }
    return adapter.getObjectAdapterFactory().createObjectAdapter(objReference.getDomainInterfaceType(),
                                                                          objReference.getFCOObject(),
                                                                          objReference.getFCOGlobalId(),
                                                                          null,
                                                                          null,
                                                                          objReference.getRefObjectGlobalId(),
                                                                          null,
                                                                          null);
  }

  /**
   * Passes the FCO qualified name and FCO big numeric id, the shortcut target's global id and the
   * reference's qualified name, with null in the last slot. AdapterBase.getShortcutModelObject
   * instead passes null in the fifth slot and the shortcut target's big numeric id last.
   */
  public static IModelObject getShortcutModelObject(AdapterBase adapter,
                                                           IModelObjectReference<?> objReference)
                                                    throws AdapterException {
    if (adapter == null) {
      return null;
    }
    if (adapter.getObjectAdapterFactory() == null) {
      return null;
    }
    return adapter.getObjectAdapterFactory()
      .createObjectAdapter(objReference.getDomainInterfaceType(),
                           objReference.getFCOObject(),
                           objReference.getFCOGlobalId(),
                           objReference.getFCOQualifiedName(),
                           objReference.getFCOBigNumericId(),
                           objReference.getShortcutRefObjectGlobalId(),
                           objReference.getQualifiedName(),
                           null);
  }

  /**
   * One step of a qualified name: a type, which may be null, and a raw, unescaped name.
   */
  static public class QualifiedNameElement {

    public QualifiedNameElement(String elementType, String elementName) {
      mElementType = elementType;
      mElementName = elementName;
    }

    public String getElementType() {
      return mElementType;
    }

    public String getElementName() {
      return mElementName;
    }

    /**
     * The type is written as is and only the name is escaped. For example ("T", "a.b") gives
     * T:"a.b", and (null, "x") gives x.
     */
    public String getElementString() {
      String result = "";

      if (mElementType != null) {
        result = mElementType + ":";
      }
      result = result + getEscapedName(mElementName);

      return result;
    }

    String mElementType = null;
    String mElementName = null;
  }

  /**
   * Null becomes the empty string. Names without quote, period or colon are returned unchanged;
   * others are quoted with inner quotes doubled, so a.b becomes "a.b" and say"hi becomes
   * "say""hi".
   */
  static public String getEscapedName(String rawName) {
    if (rawName == null) {
      return "";
    }
    boolean hasSpecialCharacters = false;
    int quoteIndex = rawName.indexOf("\"");
    int periodIndex = rawName.indexOf(".");
    int colonIndex = rawName.indexOf(":");

    if (quoteIndex >= 0 ||
        periodIndex >= 0 ||
        colonIndex >= 0) {
      hasSpecialCharacters = true;
    }

    String result = rawName;

    if (hasSpecialCharacters) {
      result = "\"" + rawName.replaceAll("\"", "\"\"") + "\"";
    }
    return result;
  }

  /**
   * Reverses getEscapedName: "say""hi" becomes say"hi. Text that does not both start and end with
   * a quote is returned unchanged, and null becomes the empty string.
   */
  static public String getRawName(String escapedName) {
    if (escapedName == null) {
      return "";
    }
    String result = escapedName;

    if (escapedName.length() >= 2 && escapedName.startsWith("\"") && escapedName.endsWith("\"")) {
      String s =
        escapedName.substring(1, escapedName.length() - 1);
      result = s.replaceAll("\"\"", "\"");
    }
    return result;
  }

  /**
   * Elements are separated by periods, as parseQualifiedName reads them; for example "x","y" gives
   * x.y and no names give "".
   */
  static public String createQualifiedName(String... rawNames) {
    String result = "";

    for (String rawName : rawNames) {
      result = result + getEscapedName(rawName);
      result = result + ".";
    }
    return result.length() == 0 ? result : result.substring(0, result.length() - 1);
  }

  /**
   * Joins element strings with periods, so ("T","x") and (null,"a.b") give T:x."a.b", and no
   * elements give the empty string.
   */
  static public String createQualifiedName(QualifiedNameElement... elements) {
    String result = "";

    for (QualifiedNameElement element : elements) {
      result = result + element.getElementString();
      result = result + ".";
    }
    return result.length() == 0 ? result : result.substring(0, result.length() - 1);
  }

  /**
   * Splits on periods and colons outside quotes. For example "a.b".c yields names a.b and c, T:x.y
   * yields x and y both typed T, and "a""b" yields the name a"b. The type is not reset between
   * elements, so it carries over to later elements until another colon sets a new one.
   */
  static public List<QualifiedNameElement> parseQualifiedName(String qualifiedName) {
    StringTokenizer tkz =
      new StringTokenizer(qualifiedName, "\".:", true);
    List<QualifiedNameElement> result =
      new ArrayList<QualifiedNameElement>();
    String currentType = null;
    String currentName = "";
    String currentText = "";
    String lookaheadChar = "";
    String currentQuotedString = "";

    final String BEGIN_TEXT = "BEGIN_TEXT";
    final String IN_QUOTED_STRING = "IN_QUOTED_STRING";

    String state = BEGIN_TEXT;
    List<String> tokenList = new ArrayList<String>();

    // All tokens are collected first so that a quote inside a quoted section can look one token
    // ahead.
    while (tkz.hasMoreTokens()) {
      tokenList.add(tkz.nextToken());
    }

    for (int i = 0; i < tokenList.size(); i++) {
      String token = tokenList.get(i);
      if (token.equals("\"")) {
        if (BEGIN_TEXT.equals(state)) {
          state = IN_QUOTED_STRING;
        } else if (IN_QUOTED_STRING.equals(state)) {
          try {
            // At the end of the token list there is nothing ahead, so the quote is taken as
            // closing.
            lookaheadChar = tokenList.get(i + 1);
          } catch (IndexOutOfBoundsException ex) {
            lookaheadChar = "";
          }
          if ("\"".equals(lookaheadChar)) {
            // A doubled quote is collapsed back to one and kept in place.
            currentText = currentText + "\"";
            i++;
          } else {
            // Quoted text, including collapsed quotes, goes straight to currentText.
            currentText = currentText + currentQuotedString;
            state = BEGIN_TEXT;
          }
        }
      } else if (":".equals(token)) {
        if (IN_QUOTED_STRING.equals(state)) {
          currentText = currentText + ":";
        } else {
          // A colon outside quotes ends a type; the text before it becomes the type for this and
          // following elements.
          currentType = currentText;

          currentText = "";
          state = BEGIN_TEXT;
        }
      } else if (".".equals(token)) {
        if (IN_QUOTED_STRING.equals(state)) {
          currentText = currentText + ".";
        } else {
          // A period outside quotes ends an element with the current type and the text gathered so
          // far.
          currentName = currentText;
          QualifiedNameElement element = new QualifiedNameElement(currentType, currentName);
          currentText = "";
          result.add(element);
          state = BEGIN_TEXT;
        }
      } else {
        currentText = currentText + token;
      }
    }
    // Trailing text always forms the last element, so an empty string gives one element with an
    // empty name, and a. gives a second element named "".
    currentName = currentText;
    QualifiedNameElement element = new QualifiedNameElement(currentType, currentText);

    result.add(element);

    return result;
  }

  /**
   * Null or empty lists give the empty string; otherwise the last element's raw name is returned.
   */
  static public String getObjectName(List<QualifiedNameElement> qualifiedNameElements) {
    if (qualifiedNameElements == null) {
      return "";
    }
    if (qualifiedNameElements.size() == 0) {
      return "";
    }
    QualifiedNameElement lastElem =
      qualifiedNameElements.get(qualifiedNameElements.size() - 1);

    return lastElem.getElementName();
  }

  /**
   * For example T:x."a.b" yields a.b.
   */
  static public String getNameFromQualifiedName(String qualifiedName) {
    List<QualifiedNameElement> qualifiedNameElements =
      parseQualifiedName(qualifiedName);
    return getObjectName(qualifiedNameElements);
  }
}
