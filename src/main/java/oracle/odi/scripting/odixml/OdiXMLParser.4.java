package oracle.odi.scripting.odixml;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.scripting.MultiCallTransactionTemplate;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class OdiXMLParser
  extends DefaultHandler
{
  public static class LocatorInfo
    implements Locator
  {
    public String m_publicId;
    public String m_systemId;
    public int m_lineNumber;
    public int m_columnNumber;

    public LocatorInfo(String publicId, int line, int col)
    {
      m_publicId = publicId;
      m_lineNumber = line;
      m_columnNumber = col;
    }

    public LocatorInfo(Locator locator)
    {
      m_publicId = locator.getPublicId();
      m_lineNumber = locator.getLineNumber();
      m_columnNumber = locator.getColumnNumber();
    }

    public void setSystemId(String id)
    {
      m_systemId = id;
    }

    public String getPublicId()
    {
      return m_publicId;
    }

    public String getSystemId()
    {
      return m_systemId;
    }

    public int getLineNumber()
    {
      return m_lineNumber;
    }

    public int getColumnNumber()
    {
      return m_columnNumber;
    }
  }

  public static Logger JAVA_LOGGER = Logger.getLogger(OdiXMLParser.class.getName());

  protected Locator m_locator = null;
  protected MultiCallTransactionTemplate m_currentTxn = null;
  private OdiContext m_currentContext = null;
  private OdiModel m_currentModel = null;
  private OdiDataStore m_currentDataStore = null;
  protected OdiProject m_currentProject = null;
  protected String m_currentProjectCode = null;
  protected OdiFolder m_currentFolder = null;
  private String m_currentResourceBundleName = null;
  private ResourceBundle m_currentResourceBundle = null;
  protected HashMap<String,Object> m_currentUserDefinedProperties =
        new LinkedHashMap<String,Object>();
  private BigInteger m_currentSessionId = null;
  private Object m_returnValue = null;
  protected OdiKMTemplate m_currentKMTemplate = null;
  protected Stack<ElementInfo> m_elementStack = new Stack<ElementInfo>();


  /**
   * Callbacks are only queued on the current transaction and run when that transaction runs. A
   * current transaction must exist; with none, the call fails with a NullPointerException.
   */
  public void doInTransaction(ITransactionCallback callback)
  {
    LocatorInfo locatorInfo = new LocatorInfo(m_locator);
    m_currentTxn.addCallback(callback);
  }

  public void warning(SAXParseException spe)
  {
    JAVA_LOGGER.log(Level.WARNING, "Warning at line " + spe.getLineNumber(),
                    spe);
  }

  /**
   * Rethrowing stops the parse on the first validation error. Warnings, by contrast, are only
   * logged.
   */
  public void error(SAXParseException spe) throws SAXException
  {
    JAVA_LOGGER.log(Level.SEVERE, "XML Error at line " +
                    spe.getLineNumber(), spe);
    throw spe;
  }

  public void fatalError(SAXParseException spe) throws SAXException
  {
    JAVA_LOGGER.log(Level.SEVERE, "XML Error at line " +
                    spe.getLineNumber(), spe);
    throw spe;
  }

  /**
   * Tries the exact name first and then its upper-case form. A missing attribute is a script error
   * reported with the source position. Found values go through property substitution.
   */
  protected String getAttribute(Attributes attrs, String elementName,
                                String attrName) throws SAXException
  {
    String value = attrs.getValue(attrName);

    if (value == null)
    {
      value = attrs.getValue(attrName.toUpperCase());
    }
    if (value == null)
    {
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": attribute '" + attrName +
                             "' not found for element '" + elementName +
                             "'");
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  /**
   * Returns the first of the given names present on the element, in array order. The error message
   * lists every accepted name.
   */
  protected String getAttribute(Attributes attrs, String elementName,
                                String attrNames[]) throws SAXException
  {
    String value = null;
    String attrName = null;
    for (String lAttrName: attrNames)
    {
      value = attrs.getValue(lAttrName);
      if (value == null)
      {
        value = attrs.getValue(lAttrName.toUpperCase());
      }
      if (value != null)
      {
        attrName = lAttrName;
        break;
      }
    }

    if (value == null)
    {
      String attrNameStr = "";
      for (String lAttrName: attrNames)
      {
        attrNameStr += (attrNameStr.length() > 0 ? ", " : "") + lAttrName;
      }
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": attribute '" + attrNameStr +
                             "' not found for element '" + elementName +
                             "'");
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  /**
   * Same lookup as getAttribute, but a missing attribute gives null instead of an exception.
   */
  protected String getAttributeNoErr(Attributes attrs, String elementName,
                                     String attrName) throws SAXException
  {
    String value = attrs.getValue(attrName);
    if (value == null)
    {
      value = attrs.getValue(attrName.toUpperCase());
    }
    if (value == null)
    {
      return null;
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  protected String getAttributeNoErr(Attributes attrs, String elementName,
                                     String attrNames[]) throws SAXException
  {
    String value = null;
    String attrName = null;
    for (String lAttrName: attrNames)
    {
      value = attrs.getValue(lAttrName);
      if (value == null)
      {
        value = attrs.getValue(lAttrName.toUpperCase());
      }
      if (value != null)
      {
        attrName = lAttrName;
        break;
      }
    }
    if (value == null && attrName != null)
    {
      if (attrName.equals("contextcode"))
      {
        return "GLOBAL";
      }
      return null;
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  protected String getAttribute(HashMap<String,String> attrs,
                                String elementName,
                                String attrName) throws SAXException
  {
    String value = attrs.get(attrName);

    if (value == null)
    {
      value = attrs.get(attrName.toUpperCase());
    }
    if (value == null)
    {
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": attribute '" + attrName +
                             "' not found for element '" + elementName +
                             "'");
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  protected String getAttribute(HashMap<String,String> attrs,
                                String elementName,
                                String attrNames[]) throws SAXException
  {
    String value = null;
    String attrName = null;
    for (String lAttrName: attrNames)
    {
      value = attrs.get(lAttrName);
      if (value == null)
      {
        value = attrs.get(lAttrName.toUpperCase());
      }
      if (value != null)
      {
        attrName = lAttrName;
        break;
      }
    }

    if (value == null)
    {
      String attrNameStr = "";
      for (String lAttrName: attrNames)
      {
        attrNameStr += (attrNameStr.length() > 0 ? ", " : "") + lAttrName;
      }
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": attribute '" + attrNameStr +
                             "' not found for element '" + elementName +
                             "'");
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;

  }

  /**
   * A missing "contextcode" falls back to the code of the repository's default context. Any other
   * missing attribute gives null.
   */
  protected String getAttributeNoErr(HashMap<String,String> attrs,
                                     String elementName,
                                     String attrName)
  {
    String value = attrs.get(attrName);

    if (value == null)
    {
      value = attrs.get(attrName.toUpperCase());
    }
    if (value == null)
    {
      if (attrName.equals("contextcode"))
      {
        return getETLHelper().getContextFinder().findDefaultContext().getCode();
      }
      return null;
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  protected String getAttributeNoErr(HashMap<String,String> attrs,
                                     String elementName,
                                     String attrNames[])
  {
    String value = null;
    String attrName = null;
    for (String lAttrName: attrNames)
    {
      value = attrs.get(lAttrName);
      if (value == null)
      {
        value = attrs.get(lAttrName.toUpperCase());
      }
      if (value != null)
      {
        attrName = lAttrName;
        break;
      }
    }
    if (value == null && attrName != null)
    {
      if (attrName.equals("contextcode"))
      {
        return "GLOBAL";
      }
      return null;
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  /**
   * A null string gives -1. Text that is not a base-10 integer, such as "12a" or "", throws an
   * exception naming the element and attribute.
   */
  protected int getIntValue(String elementName,
                            String valueName,
                            String valueStr)
  {
    return getIntValue(elementName, valueName, valueStr, -1);
  }

  protected int getIntValue(String elementName,
                            String valueName,
                            String valueStr, int defaultValue)
  {
    int result = 0;
    if (valueStr == null)
    {
      return defaultValue;
    }
    try
    {
      result = Integer.parseInt(valueStr);
    }
    catch (Exception ex)
    {
      throw new OdiRuntimeException("Translating string value '" + valueStr + "' with name '" + valueName +
                                    "' in element '" + elementName + "' to integer failed: " + ex.getMessage());
    }
    return result;
  }

  /**
   * Matches "${key}" where the key is one or more non-whitespace characters other than '}'.
   * "${db.user}" matches, but "${db user}" does not, so its "${" stays in the result and is
   * reported as a missing right brace.
   */
  protected static Pattern m_pattern =
    Pattern.compile("\\$\\{[[\\S]&&[^\\}]]*\\}");

  /**
   * Returns null when the attribute name or value is null. Otherwise it returns the value with
   * each "${key}" placeholder replaced by the value from getPropertyValue.
   */
  protected String internalGetAttributeValue(String elemName,
                                             String attribName,
                                             String value)
  {
    if (attribName == null || value == null)
    {
      return null;
    }
    // The literal text "<null>" is how a script passes a null attribute value. It is checked
    // before substitution, so "<null>" is never expanded.
    if ("<null>".equals(value))
    {
      return null;
    }
    Matcher matcher = m_pattern.matcher(value);
    StringBuffer resultBuffer = new StringBuffer();
    while (matcher.find())
    {
      String matchStr = matcher.group();
      // Strips the leading "${" and the trailing "}". For "${db.user}" the key is "db.user".
      String key = matchStr.substring(2, matchStr.length() - 1);
      // Every key must resolve to something. An unresolved key aborts the attribute with an
      // exception rather than leaving the placeholder in place.
      Object rawValue = getPropertyValue(key);
      String subValue =
        (rawValue == null ? null : rawValue.toString());
      if (subValue == null)
      {
        throw new OdiRuntimeException("Cannot find property with key='" + key
                                      + "' in resource bundle '" +
                                      m_currentResourceBundleName +
                                      "' or in java system properties, when processing attribute '" +
                                      attribName + "' in element '" +
                                      elemName + "'");
      }
      try
      {
        // The property value is inserted literally; '$' and '\' are not treated as group references
        matcher.appendReplacement(resultBuffer, Matcher.quoteReplacement(subValue));
      }
      catch (Exception ex)
      {
        JAVA_LOGGER.log(Level.SEVERE, "Error when substituting value for property with key name '" +
                        key + "' and value '" + subValue + "'.  " +
                        ex.getMessage());
        throw new OdiRuntimeException(ex);
      }
    }
    matcher.appendTail(resultBuffer);
    String result = resultBuffer.toString();
    // Any "${" left after substitution is rejected. This covers an unclosed "${abc", a key
    // containing whitespace, and a substituted value that itself contains "${", since values are
    // not expanded a second time.
    if (result.indexOf("${") >= 0)
    {
      throw new OdiRuntimeException("Attribute value '" + result +
                                    "' is missing right brace, when processing attribute '" +
                                    attribName + "' in element '" +
                                    elemName + "'");
    }
    return result;
  }

  /**
   * Lookup order is user-defined properties, then the current resource bundle, then Java system
   * properties, then environment variables. The first non-null value wins, so a user-defined
   * property overrides an environment variable of the same name. A missing bundle key or a failing
   * system property lookup falls through to the next source instead of throwing.
   */
  public Object getPropertyValue (String key)
  {
    Object value = null;
    if (m_currentUserDefinedProperties != null)
    {
      value = m_currentUserDefinedProperties.get(key);
    }
    if (value == null && m_currentResourceBundle != null)
    {
      try
      {
        value = m_currentResourceBundle.getString(key);
      }
      catch (Exception ex)
      {
        value = null;
      }
    }
    if (value == null)
    {
      try
      {
        value = System.getProperty(key);
      }
      catch (Exception ex)
      {
        value = null;
      }
    }
    if (value == null)
    {
      value = System.getenv(key);
    }
    return value;
  }
  
  /**
   * Elements that change the repository call this so they run only inside a <transaction> block.
   */
  protected void assertTxn(String elementName) throws SAXException
  {
    if (m_currentTxn == null)
    {
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": element '" + elementName +
                             "' must be executed inside a transaction.  Use the 'transaction' element to enclose the element.");
    }
  }

  protected void assertNoTxn(String elementName) throws SAXException
  {
    if (m_currentTxn != null)
    {
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": element '" + elementName +
                             "' must be executed outside a transaction.");
    }
  }

  /**
   * Only logs a warning. Such elements still run, but only after the repository transaction has
   * finished.
   */
  protected void txnWarning(String elementName) throws SAXException
  {
    if (m_currentTxn != null)
    {
      JAVA_LOGGER.warning("Element '" + elementName +
                          "' can be placed inside a transaction block, but it will actually be executed after the repository transaction is done.  It is better practice to place this element outside of a transaction block." );
    }
  }

  /**
   * Unlike txnWarning, this rejects the element, because it opens its own transaction.
   */
  protected void txnError(String elementName) throws SAXException
  {
    if (m_currentTxn != null)
    {
      throw new SAXException("Element '" + elementName +
                             "' creates its own transaction, it should not be inside a transaction block.");
    }
  }

  protected void assertProcessingParent(String elementName, String parentElementName) throws SAXException
  {
    // No parent element specified and an empty element stack: succeed
    if (parentElementName.length() == 0 && m_elementStack.empty())
    {
      return;
    }
    // If the parent element is <odixml>, succeed
    if (parentElementName.equals("odixml"))
    {
      return;
    }
    // Otherwise, search the parent in our stack of parent elements
    int stackPos = m_elementStack.search(new ElementInfo(parentElementName));
    // Stack.search is 1-based from the top, and position 1 is the element being processed.
    // Position 2 is its direct parent. Position 3 is accepted only when the direct parent is
    // <transaction>, so an element may sit inside a transaction block under its required parent.
    if (stackPos != 2 && !(stackPos == 3 && m_elementStack.search(new ElementInfo("transaction")) == 2))
    {
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": element '" + elementName +
                             "' found, parent element must be '" +
                             parentElementName + "'.");
    }
  }

  protected String getProcessingParent() throws SAXException
  {
    // If our element stack is empty, we must be at the top level
    if (m_elementStack == null ||  m_elementStack.empty())
    {
      return "";
    }
    // Otherwise, get the parent element from our stack
    int stackSize = m_elementStack.size();
    // Fewer than two elements means there is no parent
    if (stackSize < 2)
    {
      return "";
    }
    return ((ElementInfo)m_elementStack.get(stackSize - 2)).getName();
  }


  protected void assertProcessingParents(String elementName, String [] parentElementNames) throws SAXException
  {
    boolean foundParent = false;
    int stackSize = m_elementStack.size();
    for (String parentElementName: parentElementNames)
    {
      if (parentElementName.length() == 0 && m_elementStack.empty())
      {
        foundParent = true;
        break;
      }
      // If the parent element is <odixml>, succeed
      if (parentElementName.equals("odixml"))
      {
        foundParent = true;
        break;
      }

      // Otherwise, search the parent in our stack of parent elements.
      // lastIndexOf() starts at the second element from the top, skipping the
      // current element; the index is then turned into a position counted
      // from the top of the stack, like search() returns.
      int vectIndex = m_elementStack.lastIndexOf(new ElementInfo(parentElementName), stackSize-2);
      int stackPos = (vectIndex == -1 ? -1 : (stackSize - vectIndex));

      // We can either be processing directly under the parent (stackpos == 2), or under <transaction>
      // under the parent(stackpos == 3), when we are inside of a <transaction> block.
      if (stackPos == 2 ||
          (stackPos == 3 && m_elementStack.search(new ElementInfo("transaction")) == 2))
      {
        foundParent = true;
        break;
      }
    }
    if (!foundParent)
    {
      String actualParent = "";
      // Determine the actual parent of the element
      if (stackSize > 2)
      {
        actualParent = m_elementStack.elementAt(stackSize-2).getName();
      }
      // If we fail, the parent may be '<transaction>', so test one previous
      if (actualParent.equals("transaction") && stackSize > 3)
      {
        actualParent = m_elementStack.elementAt(stackSize-3).getName();
      }

      // Build a comma-separated list of potential parents for the error message
      String parentElemNamesStr = "";
      for (String parentElementName : parentElementNames) {
        parentElemNamesStr +=
            (parentElemNamesStr.length() > 0 ? "," : "") + "'" + parentElementName + "'";
      }
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() + " LINE " + m_locator.getLineNumber() + ", COLUMN " +
                             m_locator.getColumnNumber() + ": element '" + elementName + "' found under parent element '" + actualParent + "', parent element must be one of the following: " +
                             parentElemNamesStr + ".");
    }
  }

  /**
   * True when the named element is any ancestor of the current element at any depth. Position 1,
   * the current element itself, is excluded.
   */
  protected boolean isProcessingParent(String parentElementName) throws SAXException
  {
    int stackPos = m_elementStack.search(new ElementInfo(parentElementName));
    if (stackPos > 1) {
        return true;
    }
    return false;
  }

  protected static HashMap<String,String> m_emptyHashMap = new LinkedHashMap<String,String>(0);

  /**
   * Each attribute is stored under its own name and under its upper-case name. Lookups then
   * succeed for either spelling, as the Attributes-based getters allow. LinkedHashMap keeps
   * document order.
   */
  protected HashMap<String,String> convertAttributes(Attributes attrs)
  {
    if (attrs.getLength() == 0) {
      // Returns one shared static instance for every attribute-less element. Callers must not add
      // entries to the returned map.
      return m_emptyHashMap;
    }
    // The capacity is sized for the entry count only; the map may grow once, because each
    // attribute adds two keys.
    HashMap<String,String> result = new LinkedHashMap<String,String>(attrs.getLength() * 3/2);
    int il = attrs.getLength();
    for (int i = 0; i < il; i++)
    {
      result.put(getAttributeName(attrs, i), attrs.getValue(i));
      result.put(getAttributeName(attrs, i).toUpperCase(), attrs.getValue(i));
    }
    return result;
  }

  /**
   * Uses the local name when the parser reports one. Otherwise it falls back to the qualified
   * name, which is all a non-namespace-aware parser provides.
   */
  private String getAttributeName (Attributes attrs, int i) {
    return (attrs.getLocalName(i) == null || attrs.getLocalName(i).length() == 0 ? attrs.getQName(i) : attrs.getLocalName(i));
  }

  /**
   * Only the exact upper-case names are accepted; "primary_key" is rejected.
   */
  protected OdiKey.KeyType convertKeyTypeText(String keyType)
  {
    OdiKey.KeyType result;
    if (keyType.equals("PRIMARY_KEY"))
    {
      result = OdiKey.KeyType.PRIMARY_KEY;
    }
    else if (keyType.equals("ALTERNATE_KEY"))
    {
      result = OdiKey.KeyType.ALTERNATE_KEY;
    }
    else if (keyType.equals("INDEX")) {
      result = OdiKey.KeyType.INDEX;
    }
    else
    {
      throw new OdiRuntimeException("Unknown key type: " + keyType +
                                    ".  Must be one of: PRIMARY_KEY, ALTERNATE_KEY, INDEX");
    }
    return result;
  }

  protected OdiReference.ReferenceType convertReferenceTypeText(String refType)
  {
    OdiReference.ReferenceType result;
    if (refType.equals("DB_REFERENCE"))
    {
      result = OdiReference.ReferenceType.DB_REFERENCE;
    }
    else if (refType.equals("ODI_REFERENCE"))
    {
      result = OdiReference.ReferenceType.ODI_REFERENCE;
    }
    else if (refType.equals("COMPLEX_REFERENCE"))
    {
      result = OdiReference.ReferenceType.COMPLEX_REFERENCE;
    }
    else
    {
      throw new OdiRuntimeException("Unknown reference type: " +
                                    refType +
                                    ".  Must be one of: DB_REFERENCE,  ODI_REFERENCE, COMPLEX_REFERENCE");
    }
    return result;
  }


  public MultiCallTransactionTemplate getCurrentTransaction()
  {
    return m_currentTxn;
  }

  public IProject getCurrentProject() {
    return m_currentProject;
  }

  public IFolder getCurrentFolder() {
    return m_currentFolder;
  }

  public OdiKMTemplate getCurrentKMTemplate() {
    return m_currentKMTemplate;
  }

  public IContext getCurrentContext() {
    return m_currentContext;
  }

  public BigInteger getCurrentSessionId() {
    return m_currentSessionId;
  }

  public OdiModel getCurrentModel() {
    return m_currentModel;
  }

  public IDataStore getCurrentDataStore() {
    return m_currentDataStore;
  }

  public Object getReturnValue() {
    return m_returnValue;
  }

  public void setReturnValue(Object value) {
    m_returnValue = value;
  }

  /**
   * "VARCHAR(20)" becomes "VARCHAR". A '(' at index 0 or no '(' leaves the text unchanged.
   */
  private String getStrippedDatatype(String datatype)
  {
    int leftParenIndex = datatype.indexOf("(");
    String result = datatype;
    if (leftParenIndex > 0)
    {
      result = datatype.substring(0,leftParenIndex);
    }
    return result;
  }

  private int m_javaGenIndentLevel = 0;
  private String m_javaGenLastStartNode = null;
  private boolean m_javaGenIOErrorFound = false;
  /**
   * Static, so every parser instance writes to the same output file. It stays null, and generation
   * stays off, until setJavaGenPathName succeeds.
   */
  private static FileWriter m_javaGenFile = null;
  /**
   * A file that cannot be opened only prints a stack trace and leaves generation off.
   */
  public static void setJavaGenPathName(String path)
  {
    try {
      m_javaGenFile = new FileWriter(path);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * After the first I/O error the flag is set, and all later elements are skipped. One failure
   * disables generation for the rest of this parser's run.
   */
  public void generateJavaElement(boolean startNode,
                                  String elemName, Attributes attributes)
  {
    try
    {
      internalGenerateJavaElement(startNode, elemName, attributes);
    }
    catch (IOException ex)
    {
      System.err.println(ex.getMessage());
      ex.printStackTrace();
      m_javaGenIOErrorFound = true;
    }
  }

  public void internalGenerateJavaElement(boolean startNode,
                                          String elemName, Attributes attributes)
    throws IOException
  {
    if (m_javaGenFile == null || m_javaGenIOErrorFound)
    {
      return;
    }
    boolean isLeaf = false;
    if (startNode)
    {
      m_javaGenFile.write("\n");
      for (int i = 0; i < m_javaGenIndentLevel; i++)
      {
        m_javaGenFile.write("  ");
      }
      m_javaGenFile.write("  type(\"" + elemName + "\"");
      if (attributes != null)
      {
        int attrCount = attributes.getLength();
        for (int i = 0; i < attrCount; i++)
        {
          String qName = attributes.getQName(i);
          String value = attributes.getValue(i);
          // One pair of surrounding single quotes is removed, so "'abc'" is written as abc. A lone
          // "'" is left as is.
          if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
          {
            value = value.substring(1,value.length() - 1);
          }
        
          m_javaGenFile.write(", p(\"" +
                              qName +
                              "\",\"" +
                              value +
                              "\")");
        }
      }
      m_javaGenFile.write(");");
      m_javaGenLastStartNode = elemName;
      // The indent level counts open elements. Each start adds one level and each end removes one,
      // so nesting of two indents four spaces plus the fixed two.
      m_javaGenIndentLevel++;
    }
    else
    {
      m_javaGenIndentLevel--;
      // An end tag matching the most recent start tag means the element had no children. Its end()
      // is then written on the same line as its type(...) call.
      if (elemName.equals(m_javaGenLastStartNode))
      {
        isLeaf = true;
      }
      if (isLeaf)
      {
        m_javaGenFile.write("end();");
      }
      else
      {
        m_javaGenFile.write("\n");
        for (int i = 0; i < m_javaGenIndentLevel; i++)
        {
          m_javaGenFile.write("  ");
        }
        m_javaGenFile.write("  end(\"" + elemName + "\");");
        // Output is flushed only after a non-leaf end, so a whole subtree is written out at once.
        m_javaGenFile.flush();
      }
    }
    
  }

  /**
   * Creates a fresh parser for every call, so no state from an earlier file carries over.
   */
  public static void loadXMLFile(String pathName)
  {
    createParser().parseXML(pathName);
  }

  public String getCurrentProjectCode() {
    return m_currentProjectCode;
  }

  /**
   * Sets the global Id of an entity by invoking the non-public
   * initGlobalId method of AbstractRepositoryEntity via reflection.
   *
   * @param entity  The entity whose global Id is set
   * @param globalId  The global Id to set
   */
  protected static void callSetGlobalId(AbstractRepositoryEntity entity, String globalId)
  {
    Class abstractRepositoryEntityClass = AbstractRepositoryEntity.class;
    try
    {
      // initGlobalId is looked up on AbstractRepositoryEntity itself, since getDeclaredMethod does
      // not search superclasses. Any reflection failure is rethrown unchecked.
      Method m = abstractRepositoryEntityClass.getDeclaredMethod("initGlobalId", String.class);
      // Needed because initGlobalId is not public; without it invoke throws
      // IllegalAccessException.
      m.setAccessible(true);
      m.invoke(entity, globalId);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public void setCurrentResourceBundle(ResourceBundle bundle)
  {
    m_currentResourceBundle = bundle;
  }
}
