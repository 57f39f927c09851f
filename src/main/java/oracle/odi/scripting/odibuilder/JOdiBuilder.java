/*
 * Lets a script build an ODI repository's topology, models, projects, mappings, knowledge modules
 * and executions by sending start- and end-element events with attributes to a
 * MappingBuilderXMLParser, instead of writing the XML. Each type call starts an element and pushes
 * its name on m_currentOpenType, and each end call checks and pops it, so calls must nest like XML
 * elements. The helpers read the parser's return value for the element just started, cast it and
 * return it. Failures pass through processException, which logs them with the locator's position
 * and rethrows them unchecked.
 */
package oracle.odi.scripting.odibuilder;

import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.service.dimension.DimensionHelper;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiLevelAttribute;
import oracle.odi.domain.dimension.OdiParentRef;
import oracle.odi.domain.dimension.OdiRefMember;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.Dataset;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.scripting.ETLHelper;
import oracle.odi.scripting.odixml.MappingBuilderXMLParser;
import oracle.odi.scripting.odixml.OdiXMLParser;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class JOdiBuilder
{
  /**
   * Receives every element event. Return values, transactions, properties and the current mapping
   * all come from it, and the copy constructor shares it between builders.
   */
  MappingBuilderXMLParser m_parser = null;
  /**
   * Supplies the public id, line and column used in error messages. type, end and end() call
   * initLineNumber on it before they hand an event to the parser.
   */
  JOdiBuilderLocator m_locator = null;
  /**
   * Names of elements that have been started but not yet ended, with the innermost on top.
   * end(name) compares against the top ignoring case, while end() closes whatever is on top.
   */
  Stack<String> m_currentOpenType = new Stack<String>();
  /**
   * Uses the name of OdiXMLParser's class, so records go to that logger's handlers and level.
   * processException logs every failure here at SEVERE.
   */
  public static Logger JAVA_LOGGER = Logger.getLogger(OdiXMLParser.class.getName());
  
  public JOdiBuilder()
  {
    // Passes a null helper, so the parser is built without an ETLHelper; the helper- and
    // instance-based constructors supply one.
    init(null);
  }
  
  public JOdiBuilder(Object theCase)
  {
    init(null);
  }
  
  public JOdiBuilder(ETLHelper helper) {
    init(helper);
  }
  
  public JOdiBuilder(OdiInstance instance) {
    // Gets the helper for the given instance through ETLHelper.getInstance and builds the parser
    // around it, so getETLHelper and getOdiInstance reach that instance.
    ETLHelper helper = ETLHelper.getInstance(instance);
    init(helper);
  }
  
  /**
   * Shares the other builder's parser and locator but starts with an empty open-type stack and no
   * constant file. Elements opened through the other builder therefore cannot be closed here,
   * because peek on the empty stack throws EmptyStackException.
   */
  public JOdiBuilder(JOdiBuilder otherBuilder) {
    m_parser = otherBuilder.m_parser;
    m_locator = otherBuilder.m_locator;
    myClass = getClass();
  }
  


  /**
   * Any failure is printed and swallowed, which can leave m_parser or m_locator null. The
   * accessors below check for a null parser, but type and end use both without a check.
   */
  private void init(ETLHelper helper)
  {
    try
    {
      m_parser = new MappingBuilderXMLParser(helper);
      m_locator = new JOdiBuilderLocator();
      m_parser.init();
      // The locator is attached before the first event, so positions are available to the parser
      // from the root element on.
      m_parser.setDocumentLocator(m_locator);
      // Opens the root element that every later element nests inside. No method in this class
      // closes it by name.
      type("odixml");
      // Set only after type("odixml"). At that point m_constGenFileWriter is still null, so
      // generateStaticConstant returns before it would use the still-null myClass.
      myClass = getClass();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  



  /**
   * Optional sink for generated constant declarations. It is null after construction, and null
   * disables generation.
   */
  FileWriter m_constGenFileWriter = null;
  
  /**
   * Closes any earlier writer before opening the new file, and FileWriter truncates an existing
   * file. If opening fails, the writer is left null and later type calls skip generation without
   * any error.
   */
  public void setConstantGenFileName(String fileName) {
    if (m_constGenFileWriter != null) {
      try {
        m_constGenFileWriter.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    try {
      m_constGenFileWriter = new FileWriter(fileName);
    } catch (Exception ex) {
      ex.printStackTrace();
      m_constGenFileWriter = null;
    }
  }
  
  public MappingBuilderXMLParser getParser() {
    return m_parser;
  }
  


  /**
   * Starts one element. Each attribute must be a two-entry array of name and value, and a null
   * value becomes the empty string. Names and values are turned into strings with toString, so
   * p("length", 20) gives length="20". Returns the parser's return value for the new element,
   * which may be null, and the element stays open until end is called. Parser exceptions go to
   * processException, which always throws.
   */
  public Object type(String name, Object[]... attrs)
  {
    if (attrs == null)
    {
      // A null varargs array, as from type(name, (Object[][]) null), is treated as no attributes.
      attrs = new String[0][0];
    }
    int attrCount = attrs.length;
    String constName = null;
    Field f = null;
    Object result = null;
    
    if (m_locator == null) {
      int i = 0;
    }
    m_locator.initLineNumber();
    // Emits a constant for the element name with an empty prefix; for example, "model" gives
    // MODEL.
    generateStaticConstant("", name, name);
    
    AttributesImpl xmlAttrs = new AttributesImpl();
    
    if (attrs != null) {
      for (Object[] attrArray : attrs)
      {
        // A null row, or a row whose length is not two, stops the call before any event is sent,
        // so no element is started and the stack is unchanged. This exception is thrown outside
        // the try, so processException does not log it. A null attribute name is not checked and
        // fails in toString with a NullPointerException.
        if ((attrArray == null) || (attrArray.length != 2)) {
          throw new JOdiBuilderSyntaxException("LINE " + m_locator.getLineNumber() + ": Attributes must be specified as an Object array of size 2, where the first value is a string.  The attr method can be safely used to generate attribute value pairs.");
        }
        String attrValue = attrArray[1] == null ? "" : attrArray[1].toString();
        xmlAttrs.addAttribute("", attrArray[0].toString(), attrArray[0].toString(), "String", attrValue);
        // Attribute constants are prefixed by the element name, so type("model", p("name", x))
        // gives MODELNAME.
        generateStaticConstant(name, attrArray[0].toString(), attrArray[0].toString());
      }
    }
    try {
      m_parser.startElement("", "", name, xmlAttrs);
      // The push comes only after startElement returns, so an element the parser rejected is never
      // left on the stack.
      m_currentOpenType.push(name);
      if (m_constGenFileWriter != null) {
        try {
          // Writes a blank line after each element's constants, which groups them in the generated
          // file. Write failures are only printed.
          m_constGenFileWriter.write("\n");
          m_constGenFileWriter.flush();
        } catch (Exception ex) {
          System.err.println(ex.getMessage());
        }
      }
      
      result = m_parser.getReturnValue();
    } catch (Exception ex) {
      processException(ex);
    }
    return result;
  }
  
  /**
   * Turns a list into the attribute array for type. If the first entry is an ArrayList, each
   * ArrayList entry becomes one row, so [["name","X"],["code","Y"]] gives two rows. On the first
   * entry that is not an ArrayList, any rows built so far are dropped and the first two entries of
   * the whole list form the only pair, so ["name","X"] gives name="X". An empty list leaves the
   * array null, which type treats as no attributes.
   */
  public Object groovyType(String name, List attrs)
  {
    Object[][] attrArray = (Object[][])null;
    
    int index = 0;
    for (Object attr : attrs) {
      if ((attr instanceof ArrayList)) {
        if (attrArray == null) {
          attrArray = new Object[attrs.size()][];
        }
        attrArray[(index++)] = ((ArrayList)attr).toArray();
      } else {
        attrArray = new Object[1][2];
        Object[] pair = attrs.toArray();
        attrArray[0][0] = pair[0];
        attrArray[0][1] = pair[1];
        break;
      }
    }
    return type(name, attrArray);
  }
  





  /**
   * Starts the element and closes it at once, for elements that get no children.
   */
  public void ltype(String name, Object[]... attrs)
    throws JOdiBuilderSyntaxException
  {
    type(name, attrs);
    end(name);
  }
  
  /**
   * Closes the innermost element only if its name matches, ignoring case. A mismatch throws a
   * syntax exception naming both types, and an empty stack makes peek throw EmptyStackException;
   * processException logs both and rethrows them. The pop follows endElement, so if the parser
   * fails the element stays on the stack.
   */
  public void end(String name)
  {
    try {
      m_locator.initLineNumber();
      String currentOpenType = m_currentOpenType.peek();
      if ((currentOpenType == null) || (!currentOpenType.equalsIgnoreCase(name))) {
        throw new JOdiBuilderSyntaxException("LINE " + m_locator.getLineNumber() + ": end called with mismatched open type.  end type='" + name + "', current open type='" + currentOpenType + "'");
      }
      m_parser.endElement("", "", name);
      m_currentOpenType.pop();
    } catch (Exception ex) {
      processException(ex);
    }
  }
  
  public void end() {
    // Closes the innermost element without checking its name. Here peek runs outside the try, so
    // on an empty stack EmptyStackException reaches the caller without being logged.
    String currentOpenType = m_currentOpenType.peek();
    if (currentOpenType == null) {
      throw new JOdiBuilderSyntaxException("LINE " + m_locator.getLineNumber() + ": end called with no open type.");
    }
    try {
      m_locator.initLineNumber();
      m_parser.endElement("", "", currentOpenType);
      m_currentOpenType.pop();
    } catch (Exception ex) {
      processException(ex);
    }
  }
  
  /**
   * Builds one attribute pair for type. This overload is picked for values that are not Strings,
   * such as the results of getSize and getScale, and type later turns them into strings with
   * toString.
   */
  public Object[] p(String name, Object value) { Object[] result = { name, value };
    return result;
  }
  
  /**
   * Picked over the Object overload when the value is statically a String. The String[] it returns
   * still fits the Object[][] attribute arrays.
   */
  public String[] p(String name, String value) {
    return new String[] { name, value };
  }
  
  public String[] ps(String name, String value) {
    return new String[] { name, value };
  }
  
  /**
   * Writes a public static final String declaration named <BASE><NAME> unless the builder's
   * runtime class already has a public field of that name; getField also finds inherited public
   * fields. Only compiled fields are checked, not lines already written, so an element used twice
   * has its constants written twice.
   */
  private void generateStaticConstant(String baseName, String name, String value) {
    if (m_constGenFileWriter == null) {
      return;
    }
    // A null baseName counts as empty and both parts are uppercased, so "map_component" with
    // "boundObject" gives MAP_COMPONENTBOUNDOBJECT.
    String constName = (baseName == null ? "" : baseName.toUpperCase()) + name.toUpperCase();
    boolean createConstant = false;
    try {
      myClass.getField(constName);
    } catch (Exception ex) {
      createConstant = true;
    }
    if (createConstant) {
      try {
        m_constGenFileWriter.write("  public static final String " + constName + " = \"" + name + "\"\n");
        m_constGenFileWriter.flush();
      } catch (Exception ex) {
        System.err.println(ex.getMessage());
      }
    }
  }
  




  /**
   * Hands the callback to the parser's transaction handling. The create helpers call this between
   * transaction() and endTransaction().
   */
  public void doInTransaction(ITransactionCallback callback)
  {
    m_parser.doInTransaction(callback);
  }
  

  ITransactionManager m_currentTransactionManager = null;
  ITransactionStatus m_currentTransactionStatus = null;
  
  /**
   * Opens a "transaction" element. Close it with endTransaction only after everything opened
   * inside it has been closed, or end will report a mismatch.
   */
  public void startTransaction() {
    type("transaction");
    
  }
  
  public void endTransaction() {
    end("transaction");
  }
  













  /**
   * Always throws. A SAXException is wrapped in a syntax exception carrying the locator's public
   * id, line and column. Syntax exceptions are rethrown unchanged, since they already carry a LINE
   * prefix. Other runtime exceptions are logged with the position and rethrown unchanged, and
   * checked exceptions are wrapped in a RuntimeException. The stack trace is printed to standard
   * error first in every case.
   */
  private void processException(Exception ex)
    throws JOdiBuilderSyntaxException
  {
    String exMsg = ex.getMessage();
    // Falls back to toString when an exception has no message, so the logged text names at least
    // the exception class.
    exMsg = exMsg == null ? ex.toString() : exMsg;
    



    ex.printStackTrace();
    if ((ex instanceof SAXException)) {
      String errMsg = "ERROR at SCRIPT SOURCE: " + m_locator.getPublicId() + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber() + ".  Parser Error:\n" + exMsg;
      JAVA_LOGGER.log(Level.SEVERE, errMsg, ex);
      throw new JOdiBuilderSyntaxException(errMsg, ex); }
    // This check must come before the RuntimeException check because the syntax exception extends
    // RuntimeException; in the other order it would be logged under the generic source-position
    // message.
    if ((ex instanceof JOdiBuilderSyntaxException)) {
      JAVA_LOGGER.log(Level.SEVERE, exMsg, ex);
      throw ((JOdiBuilderSyntaxException)ex);
    }
    if ((ex instanceof RuntimeException)) {
      String errMsg = "ERROR at SCRIPT SOURCE: " + m_locator.getPublicId() + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber() + ":\n" + exMsg;
      JAVA_LOGGER.log(Level.SEVERE, errMsg, ex);
      throw ((RuntimeException)ex);
    }
    String errMsg = "ERROR at SCRIPT SOURCE: " + m_locator.getPublicId() + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber() + ":\n" + exMsg;
    JAVA_LOGGER.log(Level.SEVERE, errMsg);
    throw new RuntimeException(errMsg, ex);
  }
  



  /**
   * Runtime class of this builder, used by generateStaticConstant's getField check, so constants
   * declared on a subclass also suppress generation. It is null until init or the copy constructor
   * sets it.
   */
  Class<? extends JOdiBuilder> myClass = null;
  

  /**
   * Unchecked, so builder calls need no throws clauses. It reports nesting and attribute-shape
   * errors and wraps SAX parser errors.
   */
  public static class JOdiBuilderSyntaxException
    extends RuntimeException
  {
    public JOdiBuilderSyntaxException(String msg)
    {
      super(msg);
    }
    
    public JOdiBuilderSyntaxException(String msg, Exception cause) {
      super(msg, cause);
    }
  }
  
  /**
   * Returns null instead of failing when init left the parser unset.
   */
  public Object getPropertyValue(String key) { if (m_parser == null) { return null;
    }
    return m_parser.getPropertyValue(key);
  }
  
  public String getStringPropertyValue(String key) {
    // Calls toString on the value, so a null value, including the one returned when the parser is
    // unset, throws NullPointerException.
    return getPropertyValue(key).toString();
  }
  
  public ETLHelper getETLHelper() {
    if (m_parser == null) { return null;
    }
    return m_parser.getETLHelper();
  }
  
  public OdiAdapter getAdapter() {
    if (m_parser == null) { return null;
    }
    return m_parser.getAdapter();
  }
  
  /**
   * Guards only on the parser. The helper returned by getETLHelper is not checked for null before
   * getOdiInstance is called on it.
   */
  public OdiInstance getOdiInstance() {
    if (m_parser == null) { return null;
    }
    return getETLHelper().getOdiInstance();
  }
  

  /**
   * Emits one complete topology block and closes everything it opens. The block holds a logical
   * schema and a data server whose driver, URL and credentials are SRC or TRG placeholder strings
   * chosen by isSource. It also holds a physical schema whose work schema appends _WORK (STAGE
   * gives STAGE_WORK), and a mapping in the default context that ties the logical schema to that
   * physical schema.
   */
  public void createTopology(String technoName, String serverName, String logicalSchemaName, String physicalSchemaName, boolean isSource)
  {
    type("topology");
    

    type("logicalschema", new Object[][] { p("technology", technoName), p("name", logicalSchemaName) });
    // end() closes the leaf just opened. Containers are closed with the named form, which also
    // checks the nesting.
    end();
    
    type("dataserver", new Object[][] {
      p("technology", technoName), 
      p("name", serverName) });
    if (isSource) {
      type("jdbcconnection", new Object[][] { p("driver", "${sSRCDataServerDriverClass}"), p("url", "${sSRCDataServerURL}") });
      end();
      type("connection", new Object[][] { p("username", "${sSRCDataServerUsername}"), p("password", "${pSRCDataServerPassword}") });
      end();
    } else {
      type("jdbcconnection", new Object[][] { p("driver", "${sTRGDataServerDriverClass}"), p("url", "${sTRGDataServerURL}") });
      end();
      type("connection", new Object[][] { p("username", "${sTRGDataServerUsername}"), p("password", "${pTRGDataServerPassword}") });
      end();
    }
    
    type("physicalschema", new Object[][] { p("technology", technoName), 
      p("schemaname", physicalSchemaName), 
      p("workschemaname", physicalSchemaName + "_WORK") });
    end();
    // Closes dataserver only after the connection elements and the physical schema, so those are
    // nested inside it.
    end("dataserver");
    

    // The default context is looked up twice, once for its name and once for its code. This needs
    // a builder whose parser has an ETLHelper.
    type("context", new Object[][] { p("name", getETLHelper().getContextFinder().findDefaultContext().getName()), p("code", getETLHelper().getContextFinder().findDefaultContext().getCode()) });
    
    type("contextmapping");
    



    type("contextlogicalschema", new Object[][] { p("technology", technoName), p("name", logicalSchemaName) });
    end();
    
    type("contextphysicalschema", new Object[][] { p("technology", technoName), 
      p("dataserver", serverName), 
      p("schemaname", physicalSchemaName) });
    end();
    end("contextmapping");
    
    end("context");
    
    end("topology");
  }
  
  /**
   * Static, so schema creation runs at most once per loaded class, across all builders. It is set
   * only after every statement has been emitted, so a failure partway leaves it false and the next
   * call starts over.
   */
  public static boolean isCreateSourceAndTargetSchemaDone = false;
  
  /**
   * Connects as the system user through placeholder properties and emits CREATE USER and GRANT
   * statements for the source user and the target user. Each statement is marked
   * ignore_error=true.
   */
  public void createSourceAndTargetSchema() {
    if (isCreateSourceAndTargetSchemaDone) return;
    type("admin", new Object[][] {
      p("technology", "ORACLE") });
    
    type("jdbcconnection", new Object[][] { p("driver", "${sSRCDataServerDriverClass}"), p("url", "${sSRCDataServerURL}") });
    end();
    type("connection", new Object[][] { p("username", "${sSystemMSTUsername}"), p("password", "${sSystemMSTPassword}") });
    end();
    
    type("statement", new Object[][] {
      p("text", "CREATE USER ${sSRCDataServerUsername} IDENTIFIED BY ${pSRCDataServerPassword}"), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "GRANT UNLIMITED TABLESPACE TO  ${sSRCDataServerUsername}"), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "GRANT DBA TO ${sSRCDataServerUsername}"), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "GRANT SELECT ANY TABLE TO ${sSRCDataServerUsername}"), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "CREATE USER ${sTRGDataServerUsername} IDENTIFIED BY ${pTRGDataServerPassword}"), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "GRANT UNLIMITED TABLESPACE TO  ${sTRGDataServerUsername}"), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "GRANT DBA TO ${sTRGDataServerUsername}"), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "GRANT CREATE ANY VIEW TO ${sTRGDataServerUsername}"), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "GRANT SELECT ANY TABLE TO ${sTRGDataServerUsername}"), 
      p("ignore_error", "true") });
    end();
    end("admin");
    
    isCreateSourceAndTargetSchemaDone = true;
  }
  



  /**
   * Builds design, then model, then a datastore with alias <name>_A, its columns and an optional
   * single-column primary key, and closes all of them. Each columnInfo row is either name and
   * datatype, or name, datatype and description. Rows of any other length are skipped without
   * error. When keyName is null no key is made and keyColumnName is ignored.
   */
  public void createDesign(String technoName, String logicalSchemaName, String modelName, String datastoreName, String[][] columnInfo, String keyName, String keyColumnName)
  {
    type("design");
    
    type("model", new Object[][] { p("technology", technoName), p("logicalschema", logicalSchemaName), p("name", modelName), p("code", modelName) });
    

    type("datastore", new Object[][] { p("name", datastoreName), p("defaultalias", datastoreName + "_A") });
    
    for (String[] dsInfoLine : columnInfo) {
      if (dsInfoLine.length == 2) {
        type("column", new Object[][] { p("name", dsInfoLine[0]), p("datatype", dsInfoLine[1]) });
        end();
      }
      else if (dsInfoLine.length == 3) {
        type("column", new Object[][] { p("name", dsInfoLine[0]), p("datatype", dsInfoLine[1]), p("description", dsInfoLine[2]) });
        end();
      }
    }
    
    if (keyName != null) {
      type("key", new Object[][] { p("name", keyName), 
        p("type", "PRIMARY_KEY"), 
        p("active", "true"), 
        p("flowcheckenabled", "true"), 
        p("indatabase", "false"), 
        p("staticcheckenabled", "false") });
      type("keycolumn", new Object[][] { p("name", keyColumnName) });
      end();
      end("key");
    }
    
    end("datastore");
    
    end("model");
    
    end("design");
  }
  
  /**
   * Creates only the model shell inside design, with modelName used as the code too.
   */
  public void createModel(String technoName, String logicalSchemaName, String modelName) {
    type("design");
    
    type("model", new Object[][] { p("technology", technoName), p("logicalschema", logicalSchemaName), p("name", modelName), p("code", modelName) });
    
    end("model");
    
    end("design");
  }
  
  /**
   * Uses the schema name as the password and grants no DBA rights.
   */
  public void createDatabaseSchema(String technology, String schemaName) {
    createDatabaseSchema(technology, schemaName, schemaName, false);
  }
  
  /**
   * Connects as the system user and emits DROP USER ... CASCADE, then CREATE USER ... ACCOUNT
   * UNLOCK and the base grants, all marked ignore_error=true. When isDBA is set, GRANT DBA and
   * GRANT SELECT ANY TABLE are added.
   */
  public void createDatabaseSchema(String technology, String schemaName, String schemaPassword, boolean isDBA) {
    type("admin", new Object[][] {
      p("technology", technology) });
    
    type("jdbcconnection", new Object[][] { p("driver", "${sSRCDataServerDriverClass}"), p("url", "${sSRCDataServerURL}") });
    end();
    type("connection", new Object[][] { p("username", "${sSystemMSTUsername}"), p("password", "${sSystemMSTPassword}") });
    end();
    
    type("statement", new Object[][] {
      p("text", "DROP USER " + schemaName + " CASCADE"), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "CREATE USER " + schemaName + " IDENTIFIED BY " + schemaPassword + " ACCOUNT UNLOCK"), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "GRANT CREATE SESSION, CONNECT, RESOURCE, CREATE VIEW TO " + schemaName), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "GRANT UNLIMITED TABLESPACE TO " + schemaName), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "GRANT CREATE DATABASE LINK TO " + schemaName), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "GRANT execute on dbms_lock to " + schemaName), 
      p("ignore_error", "true") });
    end();
    if (isDBA) {
      type("statement", new Object[][] {
        p("text", "GRANT DBA TO " + schemaName), 
        p("ignore_error", "true") });
      end();
      type("statement", new Object[][] {
        p("text", "GRANT SELECT ANY TABLE TO " + schemaName), 
        p("ignore_error", "true") });
      end();
    }
    end("admin");
  }
  
  public void createDatabaseTable(String technology, String schemaName, String datastoreName, String[][] columnInfo)
  {
    createDatabaseTable(technology, schemaName, datastoreName, columnInfo, false);
  }
  
  /**
   * Drops and recreates schema.table through an admin connection whose URL is ${sMasterDBUrl}
   * rather than the source URL used elsewhere. When caseSensitive is false, table and column names
   * are wrapped in double quotes; when it is true, they are used bare. Example: schema S, table T,
   * rows {ID, NUMBER} and {NAME, VARCHAR}, caseSensitive false, give CREATE TABLE S."T"("ID"
   * NUMBER, "NAME" VARCHAR(50)).
   */
  public void createDatabaseTable(String technology, String schemaName, String datastoreName, String[][] columnInfo, boolean caseSensitive) {
    String QUOTE = null;
    if (!caseSensitive) {
      QUOTE = "\"";
    }
    else {
      QUOTE = "";
    }
    type("admin", new Object[][] {
      p("technology", technology) });
    
    type("jdbcconnection", new Object[][] { p("driver", "${sSRCDataServerDriverClass}"), p("url", "${sMasterDBUrl}") });
    end();
    type("connection", new Object[][] { p("username", "${sSystemMSTUsername}"), p("password", "${sSystemMSTPassword}") });
    end();
    String fullTableName = schemaName + "." + QUOTE + datastoreName + QUOTE;
    // Only the DROP carries ignore_error=true; the CREATE below has no ignore_error attribute.
    type("statement", new Object[][] {
      p("text", "DROP TABLE " + fullTableName), 
      p("ignore_error", "true") });
    end();
    String createTableDDL = "CREATE TABLE " + fullTableName + "(";
    boolean first = true;
    for (String[] dsInfoLine : columnInfo) {
      if (!first) createTableDDL = createTableDDL + ", ";
      // Rewrites an exact VARCHAR to VARCHAR(50) inside the caller's columnInfo array, so the
      // change is still visible after the call. Other types, including VARCHAR(20), are used as
      // given.
      if (dsInfoLine[1].equals("VARCHAR")) dsInfoLine[1] = "VARCHAR(50)";
      createTableDDL = createTableDDL + QUOTE + dsInfoLine[0] + QUOTE + " " + dsInfoLine[1];
      first = false;
    }
    createTableDDL = createTableDDL + ")";
    
    type("statement", new Object[][] {
      p("text", createTableDDL) });
    end();
    end("admin");
  }
  
  /**
   * Makes sure the users exist, generates a DDL session for the model through the helper, then
   * emits an execution that runs that session by id on the local agent as the supervisor
   * placeholder user.
   */
  public void generateAndExecuteModelDDL(OdiModel model, OdiContext context, OdiFolder procFolder) {
    createSourceAndTargetSchema();
    OdiSession session = getETLHelper().generateDDL(model, context, procFolder);
    String sessionId = session.getSessionId().toString();
    
    execution();
    execute_session(sessionId, "SESSION_EXEC_1", false);
    executionparams("true", "GLOBAL");
    // Closes executionparams. The later end() closes odiuser, and the named ends then close agent,
    // execute_session and execution, innermost first.
    end();
    agent("local");
    odiuser("${sDefaultSupervisorUsername}", "${sDefaultSupervisorPass}");
    end();
    
    end("agent");
    end("execute_session");
    end("execution");
  }
  
  /**
   * Runs one arbitrary statement over the system-user connection; ignoreError is sent as the
   * string true or false.
   */
  public void executeAdminStatement(String technology, String statementText, boolean ignoreError)
  {
    type("admin", new Object[][] {
      p("technology", technology) });
    
    type("jdbcconnection", new Object[][] { p("driver", "${sSRCDataServerDriverClass}"), p("url", "${sSRCDataServerURL}") });
    end();
    type("connection", new Object[][] { p("username", "${sSystemMSTUsername}"), p("password", "${sSystemMSTPassword}") });
    end();
    type("statement", new Object[][] { p("text", statementText), p("ignore_error", ignoreError ? "true" : "false") });
    end();
    end("admin");
  }
  




  /**
   * Creates datastores and columns for a dimension in three passes and binds each created
   * datastore and column back to the dimension, level, attribute or reference member. A STAR
   * dimension puts all level columns into one datastore named after the dimension in passes 0 and
   * 2, plus a DIMKEY primary key. Pass 1 of a STAR dimension, and every pass of other types, make
   * one datastore per level. Example: STAR PRODUCT with levels BRAND and ITEM gives PRODUCT, then
   * BRAND_STG and ITEM_STG, then PRODUCT_ERR.
   */
  public void createAndBindDimensionTables(OdiDimension dim, String technoName, String logicalSchemaName, String modelName)
  {
    type("design");
    
    type("model", new Object[][] { p("technology", technoName), p("logicalschema", logicalSchemaName), p("name", modelName), p("code", modelName) });
    



    // pass 0 builds the main tables, pass 1 the staging tables, pass 2 the error tables
    for (int i = 0; i < 3; i++) {
      String suffix = "";
      if (i == 1) suffix = "_STG";
      if (i == 2) { suffix = "_ERR";
      }
      if ((dim.getImplementationType() == OdiDimension.ImplementationType.STAR) && (i != 1)) {
        String dimTableName = dim.getName() + suffix;
        // Opens the shared dimension datastore and leaves it open across the level loop; it is
        // closed after the DIMKEY key below.
        type("datastore", new Object[][] { p("name", dimTableName), p("defaultalias", dimTableName + "_A") });
        // The datastore is read from the parser right after type, before any child element
        // replaces the return value.
        OdiDataStore dimTable = (OdiDataStore)getParser().getReturnValue();
        if (i == 0) {
          dim.setBoundDataStore(dimTable);
        } else {
          dim.setBoundErrorDataStore(dimTable);
        }
      }
      
      // True only for STAR in passes 0 and 2, the passes in which columns go into the shared
      // dimension datastore instead of per-level ones.
      boolean isDimTableDef = (i != 1) && (dim.getImplementationType() == OdiDimension.ImplementationType.STAR);
      

      for (OdiLevel level : dim.getLevelsOrderedByPosition()) {
        // Per-level datastores are made for non-STAR dimensions in every pass, and for STAR only
        // in the staging pass.
        if ((!isDimTableDef) || (i == 1))
        {
          String tableName = level.getName() + suffix;
          type("datastore", new Object[][] { p("name", tableName), p("defaultalias", tableName + "_A") });
          OdiDataStore levelTable = (OdiDataStore)getParser().getReturnValue();
          if (i == 0) {
            level.setBoundDataStore(levelTable);
          } else if (i == 1) {
            level.setBoundStagingDataStore(levelTable);
          } else {
            level.setBoundErrorDataStore(levelTable);
          }
        }
        

        // Key names take the form <dim>_<level><attr>_KEY, so PRODUCT, BRAND and ID give
        // PRODUCT_BRANDID_KEY. Column names take the form <level>_<attr>, such as BRAND_ID.
        String keyBaseName = dim.getName() + "_" + level.getName();
        for (OdiLevelAttribute levelAttr : level.getLevelAttributes()) {
          type("column", new Object[][] { p("name", level.getName() + "_" + levelAttr.getName()), 
            p("datatype", levelAttr.getDataType().getName()), 
            p("length", levelAttr.getSize()), 
            p("scale", levelAttr.getScale()) });
          
          end();
          // Read after end(), so the parser's return value must still refer to the column just
          // closed.
          OdiColumn col = (OdiColumn)getParser().getReturnValue();
          if (i == 0) {
            levelAttr.setBoundColumn(col);
          } else if (i == 1) {
            levelAttr.setBoundStagingColumn(col);
          } else {
            levelAttr.setBoundErrorColumn(col);
          }
          
          // Surrogate key attributes get a primary key only in per-level datastores. The shared
          // STAR datastore gets the single DIMKEY key instead.
          if ((!isDimTableDef) && (levelAttr.isSurrogateKeyAttr())) {
            type("key", new Object[][] { 
              p("name", keyBaseName + levelAttr.getName() + "_KEY"), 
              p("type", "PRIMARY_KEY"), 
              p("active", "true"), 
              p("flowcheckenabled", "true"), 
              p("indatabase", "false"), 
              p("staticcheckenabled", "false") });
            type("keycolumn", new Object[][] { p("name", level.getName() + "_" + levelAttr.getName()) });
            end();
            end("key");
          }
        }
        for (OdiParentRef parRef : level.getParentRefs()) {
          for (OdiRefMember refMember : parRef.getRefMembers()) {
            // Reference member columns default to INTEGER and take the natural key attribute's
            // datatype when a natural key member is set.
            String refMemberDataType = "INTEGER";
            if (refMember.getNaturalKeyMember() != null)
            {
              refMemberDataType = refMember.getNaturalKeyMember().getLevelAttribute().getDataType().getName();
            }
            type("column", new Object[][] { p("name", DimensionHelper.generateRefMemberColumnName(refMember)), p("datatype", refMemberDataType) });
            
            end();
            OdiColumn col = (OdiColumn)getParser().getReturnValue();
            if (i == 0) {
              refMember.setBoundColumn(col);
            } else if (i == 1) {
              refMember.setBoundStagingColumn(col);
            } else {
              refMember.setBoundErrorColumn(col);
            }
          }
          
        }
        // For the shared STAR datastore this skips end("datastore"), so the next level's columns
        // go into the same datastore. Pass 1 never reaches here with isDimTableDef true.
        if ((isDimTableDef) && (i != 1)) {
          continue;
        }
        end("datastore");
      }
      
      // Finishes the shared STAR datastore. The error pass first adds four VARCHAR(100)
      // bookkeeping columns; then DIMKEY and its primary key are added and the datastore is
      // closed.
      if (isDimTableDef) {
        if (i == 2) {
          type("column", new Object[][] { p("name", "ODI_ORIGIN"), p("datatype", "VARCHAR"), p("length", "100"), p("scale", "0") });
          end();
          type("column", new Object[][] { p("name", "ODI_ERR_TYPE"), p("datatype", "VARCHAR"), p("length", "100"), p("scale", "0") });
          end();
          type("column", new Object[][] { p("name", "ODI_SESS_NO"), p("datatype", "VARCHAR"), p("length", "100"), p("scale", "0") });
          end();
          type("column", new Object[][] { p("name", "ODI_ERR_MESS"), p("datatype", "VARCHAR"), p("length", "100"), p("scale", "0") });
          end();
        }
        type("column", new Object[][] { p("name", "DIMKEY"), p("datatype", "INTEGER") });
        end();
        OdiColumn col = (OdiColumn)getParser().getReturnValue();
        type("key", new Object[][] { p("name", dim.getName() + "_DIMKEY"), 
          p("type", "PRIMARY_KEY"), 
          p("active", "true"), 
          p("flowcheckenabled", "true"), 
          p("indatabase", "false"), 
          p("staticcheckenabled", "false") });
        type("keycolumn", new Object[][] { p("name", "DIMKEY") });
        end();
        end("key");
        end("datastore");
      }
    }
    end("model");
    
    end("design");
  }
  

  /**
   * Emits a NATIVE sequence element inside design. When projectCode is non-null, the sequence is
   * wrapped in a project whose name and code are both projectCode; when it is null, the sequence
   * sits directly under design. Extra parameters follow the fixed ones.
   */
  public void nativeSequence(String projectCode, String name, String nativeName, String logicalSchema, String[]... extraParams)
  {
    String[][] args = buildArgs(extraParams, new String[] {
      "name", name, 
      "type", "NATIVE", 
      "nativeName", nativeName, 
      "logicalSchema", logicalSchema });
    
    type("design");
    if (projectCode != null) {
      type("project", new Object[][] { p("name", projectCode), p("code", projectCode) });
    }
    
    type("sequence", args);
    end("sequence");
    if (projectCode != null) {
      end("project");
    }
    end("design");
  }
  
  /**
   * Drops and recreates schema.sequence. Only the DROP ignores errors; the CREATE has no
   * ignore_error attribute.
   */
  public void createDatabaseSequence(String technology, String schemaName, String sequenceName) {
    type("admin", new Object[][] {
      p("technology", technology) });
    
    type("jdbcconnection", new Object[][] { p("driver", "${sSRCDataServerDriverClass}"), p("url", "${sSRCDataServerURL}") });
    end();
    type("connection", new Object[][] { p("username", "${sSystemMSTUsername}"), p("password", "${sSystemMSTPassword}") });
    end();
    String fullSequenceName = schemaName + "." + sequenceName;
    type("statement", new Object[][] {
      p("text", "DROP SEQUENCE " + fullSequenceName), 
      p("ignore_error", "true") });
    end();
    type("statement", new Object[][] {
      p("text", "CREATE SEQUENCE " + fullSequenceName) });
    
    end();
    end("admin");
  }
  
  /**
   * Opens design and leaves it open; close it with end("design").
   */
  public void design() {
    type("design");
  }
  
  public void transaction() {
    type("transaction");
  }
  
  /**
   * Pairs args into two-entry rows in order, then appends each extraParams row as the same array
   * object, not a copy. Example: args name,X,code,Y with extra {a,b} give
   * {{name,X},{code,Y},{a,b}}. An odd-length args loses its last element through the integer
   * division, and null extraParams counts as none.
   */
  private String[][] buildArgs(String[][] extraParams, String... args) {
    int extraParamCount = extraParams == null ? 0 : extraParams.length;
    String[][] result = new String[args.length / 2 + extraParamCount][2];
    String[] entry = null;
    int resultIndex = 0;
    for (int i = 0; i < args.length / 2; i++) {
      entry = new String[2];
      entry[0] = args[(i * 2)];
      entry[1] = args[(i * 2 + 1)];
      result[resultIndex] = entry;
      resultIndex++;
    }
    if (extraParams != null) {
      for (int j = 0; j < extraParams.length; j++) {
        entry = extraParams[j];
        result[resultIndex] = entry;
        resultIndex++;
      }
    }
    return result;
  }
  
  /**
   * Opens a project element and leaves it open for children; the caller must end it. Returns null
   * when the parser's return value is not an OdiProject.
   */
  public OdiProject project(String name, String code, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "code", code });
    type("project", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof OdiProject)) return (OdiProject)result;
    return null;
  }
  
  public OdiProject project(String name, String[]... extraParams) {
    return project(name, name, extraParams);
  }
  
  public OdiProject createProject(String name, String[]... extraParams) {
    type("design");
    transaction();
    OdiProject result = project(name, extraParams);
    // end() closes the project before endTransaction, matching the stack order design,
    // transaction, project.
    end();
    endTransaction();
    end("design");
    return result;
  }
  
  public OdiFolder folder(String name, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name });
    type("folder", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof OdiFolder)) return (OdiFolder)result;
    return null;
  }
  
  /**
   * Constructs the OdiFolder inside the parser's transaction instead of through a folder element.
   * The one-entry array carries the result out of the anonymous callback, since captured locals
   * must be final.
   */
  public OdiFolder createFolder(final OdiProject proj, final String name, String[]... extraParams) {
    type("design");
    transaction();
    final OdiFolder[] resultArray = new OdiFolder[1];
    doInTransaction(new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus) {
        OdiFolder folder = new OdiFolder(proj, name);
        resultArray[0] = folder;
        return null;
      }
    });
    endTransaction();
    end("design");
    return resultArray[0];
  }
  

  /**
   * Leaves the model_folder element open; returns null unless the result is an OdiModelFolder.
   */
  public OdiModelFolder model_folder(String name, String[]... extraParams)
  {
    String[][] args = buildArgs(extraParams, new String[] { "name", name });
    type("model_folder", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof OdiModelFolder)) return (OdiModelFolder)result;
    return null;
  }
  

  /**
   * Leaves the model element open so datastores can nest inside it. The three-string overload
   * below reuses the name as the code.
   */
  public OdiModel model(String name, String code, String technoName, String logicalSchemaName, String[]... extraParams)
  {
    String[][] args = buildArgs(extraParams, new String[] {
      "name", name, 
      "code", code, 
      "technology", technoName, 
      "logicalschema", logicalSchemaName });
    type("model", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof OdiModel)) return (OdiModel)result;
    return null;
  }
  
  public OdiModel model(String name, String technoName, String logicalSchemaName, String[]... extraParams) {
    return model(name, name, technoName, logicalSchemaName, extraParams);
  }
  
  /**
   * Uses the uppercased name as the code, so sales gives SALES. The model is added to the folder
   * only when a folder is given.
   */
  public OdiModel createModel(final OdiLogicalSchema logicalSchema, final OdiModelFolder modelFolder, final String name) {
    type("design");
    transaction();
    final OdiModel[] resultArray = new OdiModel[1];
    doInTransaction(new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus) {
        OdiModel model = new OdiModel(logicalSchema, name, name.toUpperCase());
        if (modelFolder != null) {
          modelFolder.addModel(model);
        }
        resultArray[0] = model;
        return null;
      }
    });
    endTransaction();
    end("design");
    return resultArray[0];
  }
  
  /**
   * Same design, transaction, element, end sequence as createProject; end() closes the model
   * folder.
   */
  public OdiModelFolder createModelFolder(String name, String[]... extraParams)
  {
    OdiModelFolder result = null;
    type("design");
    transaction();
    result = model_folder(name, extraParams);
    end();
    endTransaction();
    end("design");
    return result;
  }
  

  /**
   * Leaves the userfunction element open; returns null unless the result is an OdiUserFunction.
   */
  public OdiUserFunction userFunction(String name, String groupName, String functionSyntaxString)
  {
    String[][] args = buildArgs((String[][])null, new String[] {
      "name", name, 
      "groupName", groupName, 
      "functionString", functionSyntaxString });
    type("userfunction", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof OdiUserFunction)) return (OdiUserFunction)result;
    return null;
  }
  

  /**
   * Leaves the datastore open for nested column elements; returns null unless the result is an
   * OdiDataStore.
   */
  public OdiDataStore datastore(String name)
  {
    String[][] args = buildArgs((String[][])null, new String[] { "name", name });
    
    type("datastore", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof OdiDataStore)) return (OdiDataStore)result;
    return null;
  }
  

  /**
   * Constructs the datastore inside the parser's transaction and passes it out through a one-entry
   * array.
   */
  public OdiDataStore createDataStore(final OdiModel model, final String name)
  {
    type("design");
    transaction();
    final OdiDataStore[] resultArray = new OdiDataStore[1];
    doInTransaction(new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus) {
        OdiDataStore datastore = new OdiDataStore(model, name);
        resultArray[0] = datastore;
        return null;
      }
    });
    endTransaction();
    end("design");
    return resultArray[0];
  }
  

  /**
   * The length is sent as a string attribute, and the column element stays open until end.
   */
  public OdiColumn column(String name, String dataType, String length)
  {
    String[][] args = buildArgs((String[][])null, new String[] {
      "name", name, 
      "datatype", dataType, 
      "length", length });
    type("column", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof OdiColumn)) return (OdiColumn)result;
    return null;
  }
  

  /**
   * Looks the datatype up by name on the datastore's model technology and leaves it unset when
   * nothing matches. The length is parsed with Integer.decode, so 20 gives 20, 0x14 gives 20 and
   * 020 gives 16 (octal). A length that is not a number throws NumberFormatException inside the
   * callback.
   */
  public OdiColumn createColumn(final OdiDataStore datastore, final String name, final String dataType, final String length)
  {
    type("design");
    transaction();
    final OdiColumn[] resultArray = new OdiColumn[1];
    doInTransaction(new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus) {
        OdiColumn col = new OdiColumn(datastore, name);
        OdiDataType dt = datastore.getModel().getTechnology().getDataType(dataType);
        if (dt != null) {
          col.setDataType(dt);
        }
        if (length != null) {
          col.setLength(Integer.decode(length).intValue());
        }
        resultArray[0] = col;
        return null;
      }
    });
    endTransaction();
    end("design");
    return resultArray[0];
  }
  


  /**
   * Emits the implementation element with its technology include and exclude lists and leaves it
   * open.
   */
  public void userFunctionImpl(String implString, String includedTechnoList, String excludedTechnoList)
  {
    String[][] args = buildArgs((String[][])null, new String[] {
      "implString", implString, 
      "includedTechnoList", includedTechnoList, 
      "excludedTechnoList", excludedTechnoList });
    type("userfunctionimpl", args);
  }
  
  public void removeUserFunction(String projectName, String name) {}
  
  /**
   * Opens a mapping and leaves it open, so components, connections and physical designs can nest
   * inside it.
   */
  public Mapping mapping(String name, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name });
    type("mapping", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof Mapping)) return (Mapping)result;
    return null;
  }
  
  /**
   * Selects the physical design by position; the index is sent as its decimal string.
   */
  public MapPhysicalDesign physical_design(int index, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "index", Integer.toString(index) });
    type("physical_design", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof MapPhysicalDesign)) return (MapPhysicalDesign)result;
    return null;
  }
  
  public MapPhysicalDesign physical_design(String name, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name });
    type("physical_design", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof MapPhysicalDesign)) return (MapPhysicalDesign)result;
    return null;
  }
  
  /**
   * With no extras, the physical_design element is sent with no attributes.
   */
  public MapPhysicalDesign physical_design(String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[0]);
    type("physical_design", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof MapPhysicalDesign)) return (MapPhysicalDesign)result;
    return null;
  }
  
  public ReusableMapping reusable_mapping(String name, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name });
    type("reusable_mapping", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof ReusableMapping)) return (ReusableMapping)result;
    return null;
  }
  


  /**
   * Sends a remove_mapping element naming the mapping, folder and project inside design, closes
   * both, and returns null in every case.
   */
  public Mapping remove_mapping(String name, String projectName, String folderName, String[]... extraParams)
  {
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "folder", folderName, "project", projectName });
    
    type("design");
    type("remove_mapping", args);
    end();
    end("design");
    return null;
  }
  


  public Mapping remove_reusable_mapping(String name, String projectName, String folderName, String[]... extraParams)
  {
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "folder", folderName, "project", projectName });
    
    type("design");
    type("remove_reusable_mapping", args);
    end();
    end("design");
    return null;
  }
  
  public void map_component(String type, String name, String boundObjectQualifiedName, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "type", type, "name", name, "boundObject", boundObjectQualifiedName });
    
    type("map_component", args);
  }
  
  /**
   * Sets the bound object on the parser before the element starts, so it is in place when
   * startElement runs. The element itself carries only the type and the extras.
   */
  public void map_component(String type, IModelObject boundObject, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "type", type });
    
    getParser().setCurrentModelObject(boundObject);
    type("map_component", args);
  }
  
  public void map_component(String type, IModelObject boundObject, String name, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "type", type, "name", name });
    
    getParser().setCurrentModelObject(boundObject);
    type("map_component", args);
  }
  
  public Dataset map_dataset(String name, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "type", "DATASET", "name", name });
    // Uses type's own return value, which is the same value the other helpers read from
    // getReturnValue afterwards.
    Object result = type("map_dataset", args);
    if ((result instanceof Dataset)) return (Dataset)result;
    return null;
  }
  
  public void dataset_join_condition(String condition, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "condition", condition });
    
    type("dataset_join_condition", args);
  }
  
  public DatastoreComponent datastore_component(String boundObjectQualifiedName, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "type", "DATASTORE", "boundObject", boundObjectQualifiedName });
    
    Object result = type("map_component", args);
    if ((result instanceof DatastoreComponent)) return (DatastoreComponent)result;
    return null;
  }
  
  public DatastoreComponent datastore_component(String name, String boundObjectQualifiedName, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "type", "DATASTORE", "boundObject", boundObjectQualifiedName });
    
    // Casts directly, unlike the overload above, so a result that is not a DatastoreComponent
    // throws ClassCastException instead of returning null.
    return (DatastoreComponent)type("map_component", args);
  }
  

  public ReusableMappingComponent reusablemapping_component(String name, String boundObjectQualifiedName, String[]... extraParams)
  {
    String[][] args = buildArgs(extraParams, new String[] { "type", "REUSABLEMAPPING", "boundObject", boundObjectQualifiedName, "name", name });
    

    // Casts directly, so a result of another type throws ClassCastException; the overload below
    // returns null instead.
    return (ReusableMappingComponent)type("map_component", args);
  }
  


  public ReusableMappingComponent reusablemapping_component(String boundObjectQualifiedName, String[]... extraParams)
  {
    String[][] args = buildArgs(extraParams, new String[] { "type", "REUSABLEMAPPING", "boundObject", boundObjectQualifiedName });
    

    Object result = type("map_component", args);
    if ((result instanceof ReusableMappingComponent)) return (ReusableMappingComponent)result;
    return null;
  }
  
  public void map_component(String type, String name, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "type", type, "name", name });
    type("map_component", args);
  }
  
  public void map_connector_point(String name, String direction, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "direction", direction });
    type("map_connector_point", args);
  }
  
  public void map_property(String name, String value) {
    String[][] args = buildArgs((String[][])null, new String[] { "name", name, "value", value });
    type("map_property", args);
  }
  
  public void connect_to(String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[0]);
    type("connect_to", args);
  }
  
  public void connect_split(String[]... extraParams) {
    // Both connect_split and connect_join emit a connect_to element, with split or join set to
    // true ahead of any extras.
    String[][] args = buildArgs(extraParams, new String[] { "split", "true" });
    type("connect_to", args);
  }
  
  public void connect_join(String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "join", "true" });
    type("connect_to", args);
  }
  
  public void connect_to(String target, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "target", target });
    type("connect_to", args);
  }
  
  public void map_connection(String source, String target, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "source", source, "target", target });
    type("map_connection", args);
  }
  
  public void map_connection(String source, String target, String sourceAttrList, String tgtAttrList, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "source", source, "target", target, "srcAttrList", sourceAttrList, "tgtAttrList", tgtAttrList });
    
    type("map_connection", args);
  }
  
  public void map_attribute(String name, String datatype, String expression, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "datatype", datatype, "expression", expression });
    
    type("map_attribute", args);
  }
  
  public void map_attribute(String name, String datatype, int length, String expression, String[]... extraParams) {
    // The int length is sent as its decimal string between datatype and expression.
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "datatype", datatype, "length", Integer.toString(length), "expression", expression });
    
    type("map_attribute", args);
  }
  
  public void map_attribute(String name, String expression, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "expression", expression });
    
    type("map_attribute", args);
  }
  
  public void map_attribute(String name, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name });
    type("map_attribute", args);
  }
  
  public void map_checkresults_physical() {
    type("map_checkresults_physical");
  }
  
  public void physical_node(String name) {
    type("physical_node", new Object[][] { p("name", name) });
  }
  
  public void physical_node(String logical_component, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "logical_component", logical_component });
    type("physical_node", args);
  }
  

  /**
   * XKM defaults to SOURCE processing; every other KM type defaults to TARGET.
   */
  public void km(String name, IKnowledgeModule.KMType kmType)
  {
    IKnowledgeModule.ProcessingType processingType = IKnowledgeModule.ProcessingType.TARGET;
    if (kmType == IKnowledgeModule.KMType.XKM) {
      processingType = IKnowledgeModule.ProcessingType.SOURCE;
    }
    km(name, kmType, processingType);
  }
  

  public void km(String name, IKnowledgeModule.KMType kmType, IKnowledgeModule.ProcessingType processingType)
  {
    type("km", new Object[][] { p("name", name), p("km_type", kmType.toString()), p("processing_type", processingType.toString()) });
  }
  

  public AbstractComponentKM componentKM(String name, IKnowledgeModule.KMType kmType, String componentType, String[]... extraParams)
  {
    // Sends empty strings as the expected and produced AST class names.
    return componentKM(name, kmType, componentType, "", "", extraParams);
  }
  

  public AbstractComponentKM componentKM(String name, IKnowledgeModule.KMType kmType, String componentType, String expectedASTClass, String producedASTClass, String[]... extraParams)
  {
    String[][] args = buildArgs(extraParams, new String[] {
      "name", name, 
      "kmTypevalue", kmType.toString(), 
      "componentType", componentType, 
      "expectedASTClass", expectedASTClass, 
      "producedASTClass", producedASTClass });
    


    type("componentkm", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof AbstractComponentKM)) return (AbstractComponentKM)result;
    return null;
  }
  
  /**
   * The component type is fixed here: IKM uses DATASTORE and LKM uses AP, while componentXKM takes
   * it from the caller.
   */
  public AbstractComponentKM componentIKM(String name, String[]... extraParams) {
    return componentKM(name, IKnowledgeModule.KMType.IKM, "DATASTORE", extraParams);
  }
  
  public AbstractComponentKM componentLKM(String name, String[]... extraParams) {
    return componentKM(name, IKnowledgeModule.KMType.LKM, "AP", extraParams);
  }
  
  public AbstractComponentKM componentXKM(String name, String componentType, String[]... extraParams) {
    return componentKM(name, IKnowledgeModule.KMType.XKM, componentType, extraParams);
  }
  
  public void km_option(String name, String value, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "value", value });
    type("km_option", args);
  }
  
  public ComponentKMLine componentKMLine(String name, IProcedureLine.LineType lineType, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "lineType", lineType.toString() });
    
    type("componentkmline", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof ComponentKMLine)) return (ComponentKMLine)result;
    return null;
  }
  

  public OdiKMTemplate km_template(String name, String technoCode, String languageName, String templateText, String[]... extraParams)
  {
    // GENERIC technology and NONE language become null, which type then sends as empty attribute
    // values.
    if ("GENERIC".equals(technoCode)) technoCode = null;
    if ("NONE".equals(languageName)) languageName = null;
    String[][] args = buildArgs(extraParams, new String[] {
      "name", name, 
      "technology", technoCode, 
      "language", languageName, 
      "templateText", templateText });
    


    Object result = type("km_template", args);
    if ((result instanceof OdiKMTemplate)) return (OdiKMTemplate)result;
    return null;
  }
  
  public OdiSession generate_session(String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[0]);
    type("generate_session", args);
    Object result = getParser().getReturnValue();
    if ((result instanceof OdiSession)) return (OdiSession)result;
    return null;
  }
  
  public void map_checkresults_session(String task_name, String results_name, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "task_name", task_name, "results_name", results_name });
    
    type("map_checkresults_session", args);
  }
  
  public void execution() {
    type("execution");
  }
  
  /**
   * ignore_error is sent as the string true or false; the execute_session element stays open for
   * executionparams and agent children.
   */
  public void execute_session(String sessionId, String executionId, boolean ignore_error, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "sessionId", sessionId, "executionId", executionId, "ignore_error", ignore_error ? "true" : "false" });
    
    type("execute_session", args);
  }
  
  public void executionparams(String synchronous, String contextcode, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "synchronous", synchronous, "contextcode", contextcode });
    
    type("executionparams", args);
  }
  
  public void agent(String name, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name });
    type("agent", args);
  }
  
  public void topology() {
    type("topology");
  }
  
  public OdiContext context(String name, String code, String[]... extraParams) {
    return context(name, code, false, extraParams);
  }
  
  /**
   * Opens the context element and leaves it open; isDefault is sent as true or false.
   */
  public OdiContext context(String name, String code, boolean isDefault, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "code", code, "isDefault", isDefault ? "true" : "false" });
    
    Object result = type("context", args);
    if ((result instanceof OdiContext)) return (OdiContext)result;
    return null;
  }
  
  /**
   * Closes the context by name before the transaction, so the stack unwinds in the order context,
   * transaction, topology.
   */
  public OdiContext createContext(String name, String code, boolean isDefault) {
    type("topology");
    transaction();
    OdiContext result = context(name, code, isDefault, new String[0][]);
    end("context");
    endTransaction();
    end("topology");
    return result;
  }
  
  /**
   * Closes both schema children but leaves contextmapping itself open for the caller to end.
   * Unlike createTopology, the logical schema here carries no technology attribute.
   */
  public void contextmapping(String logicalSchemaName, String technologyName, String dataserverName, String physicalSchemaName)
  {
    type("contextmapping");
    
    type("contextlogicalschema", new Object[][] { p("name", logicalSchemaName) });
    end();
    type("contextphysicalschema", new Object[][] { p("technology", technologyName), 
      p("dataserver", dataserverName), 
      p("schemaname", physicalSchemaName) });
    end();
  }
  
  /**
   * Builds the mapping with the OdiContextualSchemaMapping constructor inside the transaction and
   * keeps no reference to it. Returns the same context that was passed in.
   */
  public OdiContext createContextSchemaMapping(final OdiContext odicontext, final OdiPhysicalSchema pSchema, final OdiLogicalSchema lSchema) {
    type("topology");
    transaction();
    
    doInTransaction(new ITransactionCallback()
    {
      public Object doInTransaction(ITransactionStatus pStatus) {
        new OdiContextualSchemaMapping(odicontext, lSchema, pSchema);
        return null;
      }
    });
    endTransaction();
    end("topology");
    return odicontext;
  }
  

  /**
   * Uses the uppercased name as the code and does not make the context the default.
   */
  public OdiContext createContext(String name)
  {
    return createContext(name, name.toUpperCase(), false);
  }
  
  public void odiuser(String name, String password, String[]... extraParams) {
    String[][] args = buildArgs(extraParams, new String[] { "name", name, "password", password });
    type("odiuser", args);
  }
  
  /**
   * Each removal sends a self-closing element wrapped in design, and the whole wrapper is closed
   * before the method returns.
   */
  public void remove_project(String code) {
    String[][] args = buildArgs((String[][])null, new String[] { "code", code });
    type("design");
    type("remove_project", args);
    end();
    end("design");
  }
  
  public void remove_folder(String name, String projectCode) {
    String[][] args = buildArgs((String[][])null, new String[] { "name", name, "projectCode", projectCode });
    type("design");
    type("remove_folder", args);
    end();
    end("design");
  }
  
  public void remove_model(String code) {
    String[][] args = buildArgs((String[][])null, new String[] { "code", code });
    type("design");
    type("remove_model", args);
    end();
    end("design");
  }
  
  public void remove_model_folder(String name) {
    String[][] args = buildArgs((String[][])null, new String[] { "name", name });
    type("design");
    type("remove_model_folder", args);
    end();
    end("design");
  }
  
  /**
   * Topology removals nest inside topology instead of design.
   */
  public void remove_logical_schema(String name) {
    String[][] args = buildArgs((String[][])null, new String[] { "name", name });
    type("topology");
    type("remove_logicalschema", args);
    end();
    end("topology");
  }
  
  public void remove_dataserver(String name) {
    String[][] args = buildArgs((String[][])null, new String[] { "name", name });
    type("topology");
    type("remove_dataserver", args);
    end();
    end("topology");
  }
  
  public void remove_context(String code) {
    String[][] args = buildArgs((String[][])null, new String[] { "code", code });
    type("topology");
    type("remove_context", args);
    end();
    end("topology");
  }
  
  public void remove_km(String name, IKnowledgeModule.KMType kmType) {
    String[][] args = buildArgs((String[][])null, new String[] { "name", name, "kmtype", kmType.toString() });
    
    type("design");
    type("remove_km", args);
    end();
    end("design");
  }
  
  public void remove_kmtemplate(String name, String technoCode, String languageName) {
    String[][] args = buildArgs((String[][])null, new String[] { "name", name, "technology", technoCode, "language", languageName });
    
    type("design");
    type("remove_kmtemplate", args);
    end();
    end("design");
  }
  
  /**
   * The variable element is opened and closed at once, so nothing can nest inside it.
   */
  public void variable(String name, OdiVariable.DataType datatype, String defaultvalue) {
    String[][] args = buildArgs((String[][])null, new String[] { "name", name, "datatype", datatype.toString(), "defaultvalue", defaultvalue });
    
    type("variable", args);
    end();
  }
  

  /**
   * Inside the parser's transaction, loads the object's flex fields through the adapter's flex
   * field finder, then sets the value on every field whose name matches exactly. If no name
   * matches, nothing changes.
   */
  public void setFlexFieldValue(final IFlexFieldUser object, final String flexFieldName, final Object value)
  {
    doInTransaction(new ITransactionCallback() {
      public Object doInTransaction(ITransactionStatus pStatus) {
        IOdiFlexFieldFinder finder = (IOdiFlexFieldFinder)JOdiBuilder.this.getAdapter().getEntityManager().getFinder(OdiFlexField.class);
        object.initFlexFields(finder);
        Collection<IFlexFieldValue> ffValues = object.getFlexFieldsValues();
        for (IFlexFieldValue ffValue : ffValues) {
          if (ffValue.getName().equals(flexFieldName))
          {
            ffValue.setValue(value);
          }
        }
        return null;
      }
    });
  }
  
  /**
   * Uses the null-helper constructor; init prints initialisation errors rather than throwing them.
   */
  public static JOdiBuilder getNewInstance() throws AdapterException {
    return new JOdiBuilder();
  }
  
  public static JOdiBuilder getNewInstance(OdiInstance instance) throws AdapterException {
    return new JOdiBuilder(instance);
  }
  
  /**
   * Loads a KM file at design level inside a transaction, closing the xmlfile, transaction and
   * design elements in reverse order.
   */
  public void loadGlobalKM(String kmPath) {
    design();
    transaction();
    type("xmlfile", new Object[][] { p("pathName", kmPath) });
    end("xmlfile");
    endTransaction();
    end("design");
  }
  
  public void importIKM(String ikmName) {
    String[][] args = buildArgs((String[][])null, new String[] { "name", ikmName });
    type("importikm", args);
    end();
  }
  
  /**
   * Opens the project with its name used as the code too, nests the xmlfile under it, then closes
   * project, transaction and design in reverse order.
   */
  public void loadProjectKM(String projectName, String kmPath) {
    design();
    transaction();
    project(projectName, projectName);
    type("xmlfile", new Object[][] { p("pathName", kmPath) });
    end("xmlfile");
    end("project");
    endTransaction();
    end("design");
  }
  
  /**
   * The resourceBundle element takes a name and a filename and is closed at once.
   */
  public void resourceBundle(String name, String fileName) {
    type("resourceBundle", new Object[][] { p("name", name), p("filename", fileName) });
    end("resourceBundle");
  }
  
  public Mapping getCurrentMapping() {
    return getParser().getCurrentMapping();
  }
  
  public ReusableMapping getCurrentReusableMapping() {
    return getParser().getCurrentReusableMapping();
  }
  
  public Dataset getCurrentDataset() {
    return getParser().getCurrentDataset();
  }
  
  /**
   * Wraps any failure in a RuntimeException directly, without processException, so no script
   * position is logged.
   */
  public IOdiEntity duplicateEntity(IOdiEntity entity, IOdiEntity parentEntity) {
    try {
      return getETLHelper().duplicateEntity(entity, parentEntity);
    }
    catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }
}
