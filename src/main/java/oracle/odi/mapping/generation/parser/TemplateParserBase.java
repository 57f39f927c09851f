/*
 * Parses template text with parser subclasses and renders it against a variable map, expanding
 * IF/ELSIF/ELSE, FOR, LIST, variable references and INCLUDE directives into output text. The
 * static mainCodeParser family works in steps: build a parser for a template string, copy any
 * nested TEMPLATE_PARSER_OPTIONS entry into the parser's options, copy the variables into a fresh
 * varMap, call parse and then generate, and finally clear or restore varMap. generate walks the
 * root's children through processChild, which recurses into nested nodes and resolves variables by
 * reflection in getVariableResult and getMethodResult. Each INCLUDE starts a child parse through
 * the same static entry points, passing this parser as parent and its varMap as the child's
 * variables. A sorted table of syntax help entries is built when the class loads.
 */
package oracle.odi.mapping.generation.parser;

import com.torrorix.tools.core.SnpsStringTools;

import groovy.util.Proxy;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.project.ITemplate;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * The base class for mapping template parsers
 * 
 */
public class TemplateParserBase {
  /**
   * Shares the mapping utilities' logger; it receives the warnings written on parse, reflection
   * and loop-size problems.
   */
  private static final Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;

  /**
   * Used only by the include-only path, to record template text whose parse failed but was allowed
   * to continue.
   */
  private static final OdiLogger logger = OdiLogger.getLogger("oracle.odi.mapping");

  /**
   * Passed on to sub-parsers, set on AbstractSyntaxTree objects before their methods are invoked,
   * and used to look up included templates by name; main runs with it null.
   */
  private TemplateUtils mTemplateUtils = null;

  /**
   * Set when include-only parsing caught a parse failure and carried on, so callers can tell that
   * the generated text came from an incomplete tree.
   */
  private boolean misTemplateTextError = false;

  /**
   * Option name to string value, filled from the TEMPLATE_PARSER_OPTIONS entry of the variable
   * map. processChild copies it into the options of every include, so settings flow down to
   * sub-templates unless a later step overrides them.
   */
  private Map<String, String> templateParserOptions = new LinkedHashMap<String, String>();

  // Stores the list of sub-template names that are included in by this template
  // or in the
  // templates included by this template. Also aggregated to the top-level
  // parser.
  protected List<String> includedTemplateNames = new ArrayList<String>();

  // The text for the generated template. Set by the
  // TemplateParserIncludeOnly and TemplateParserTemplateOnly parsers.
  protected String generatedText = null;

  /**
   * Key under which the variable map carries a nested map of parser options; the mainCodeParser*
   * methods read it, and processChild rewrites it before each include.
   */
  public static final String TEMPLATE_PARSER_OPTIONS_VARKEY = "TEMPLATE_PARSER_OPTIONS";

  // The template parser option names:
  public static final String PARSER_OPT_REPLICATE_NEWLINE = "REPLICATE_NEWLINE";

  /**
   * Key for the per-level indent text that getIndentString reads; without it two spaces are used.
   */
  public static final String PARSER_OPT_INDENT_STRING = "INDENT_STRING";

  // Specifies the current indent level; used by the INC_INDENT/DEC_INDENT
  // directives to specify how much to indent each line, and also by the INDENT
  // directive to specify how much to indent the current line.
  private int indentLevel = 1;

  // Helper method to clear some of the members used by the compiler
  public void clearVars() {
    // Only the scratch fields for comparisons and variable references are reset; varMap, the
    // options, the indent level and the parse tree keep their values.
    leftLiteral = null;
    leftVarName = null;
    leftPropName = null;
    leftArgList = null;
    rightLiteral = null;
    rightVarName = null;
    rightPropName = null;
    rightArgList = null;
    op = 0;

    varName = null;
    propName = null;
    argList = null;
  }

  // Sets a value in the templateParserOptions map.
  public void setTemplateParserOption(String optionName, String value) {
    // Values are kept as strings, and a second call with the same name replaces the earlier value.
    templateParserOptions.put(optionName, value);
  }

  public static void addTemplateParserOptionToVars(Map<String, Object> vars, String optName,
      Object optValue) {
    // Options live in a nested map inside the variable map, created on first use so that repeated
    // calls add to one map; an existing entry under this key that is not a Map fails this cast.
    Map<String, Object> templateParserOpts = (Map<String, Object>) vars.get(TEMPLATE_PARSER_OPTIONS_VARKEY);
    if (templateParserOpts == null) {
      templateParserOpts = new LinkedHashMap<String, Object>();
      vars.put(TEMPLATE_PARSER_OPTIONS_VARKEY, templateParserOpts);
    }
    templateParserOpts.put(optName, optValue);
  }

  public void setTemplateUtils(TemplateUtils templateUtils) {
    mTemplateUtils = templateUtils;
  }

  /**
   * Set to true by mainCodeParserIncludeOnly when its parse throws and the failure is logged
   * instead of propagated.
   */
  public void setIsTemplateTextError(boolean flag) {
    misTemplateTextError = flag;
  }

  public boolean isReplicateNewline() {
    // With no option the result is true; only a value equal to "false", ignoring case, turns
    // replication off, so "no" or "0" still count as true.
    String optVal = templateParserOptions.get(PARSER_OPT_REPLICATE_NEWLINE);
    if (optVal == null) {
      return true;
    }

    return !"FALSE".equalsIgnoreCase(optVal.toString());
  }

  protected void setReplicateNewline(boolean value) {
    // Stored as lowercase text, the same form processChild writes when it passes a sub-template's
    // setting down.
    templateParserOptions.put(PARSER_OPT_REPLICATE_NEWLINE, (!value) ? "false" : "true");
  }

  protected void setIndentString(String value) {
    templateParserOptions.put(PARSER_OPT_INDENT_STRING, value);
  }

  protected String getIndentString() {
    // Default per-level indent of two spaces when no INDENT_STRING option was given.
    String result = templateParserOptions.get(PARSER_OPT_INDENT_STRING);
    if (result == null) {
      result = "  ";
    }
    return result;
  }

  public String getFullIndentString() {
    // Repeats the per-level indent text indentLevel times. For example, the default two-space text
    // at level 3 gives six spaces, and a level of 0 or below gives an empty string.
    String result = "";
    String partialIndentString = getIndentString();
    for (int i = 0; i < indentLevel; i++) {
      result += partialIndentString;
    }
    return result;
  }

  protected void incIndentLevel() {
    indentLevel++;
  }

  protected void decIndentLevel() {
    // Has no lower bound; once the level reaches zero or below, getFullIndentString returns an
    // empty string.
    indentLevel--;
  }

  public static void main(String args[]) throws ParseException {
    // Parses the template given as the first argument against the sample variables from
    // setupVarMap, with no TemplateUtils and no parent parser, and logs the generated text.
    String code = mainCodeParser((TemplateUtils) null, null, setupVarMap(), args[0], 0, false);
    JAVA_LOGGER.info(code);
  }

  public static TemplateParser getParser(String inTemplate) {
    // The reader given here is replaced by ReInit inside mainCodeParser, so the parser always
    // reads the template text passed there.
    TemplateParser newParser = new TemplateParser(new StringReader(inTemplate));

    return newParser;
  }

  public static String mainCodeParser(TemplateUtils templateUtils, Map inMap, String inTemplate)
      throws ParseException {
    // Root-level render: no parent parser, expand level 0 and full generation.
    return mainCodeParser(templateUtils, (TemplateParser) null, inMap, inTemplate, 0, false);
  }

  public static String mainCodeParser(TemplateUtils templateUtils, Map inMap, String inTemplate,
      boolean parseOnly) throws ParseException {
    // With parseOnly true, only the syntax is checked and the returned text is null.
    return mainCodeParser(templateUtils, (TemplateParser) null, inMap, inTemplate, 0, parseOnly);
  }

  public static String mainCodeParser(TemplateUtils templateUtils, Map inMap, String inTemplate,
      int expandedIncludeIndentLevel) throws ParseException {
    // The level seeds the new parser's expandLevel, which nested INCLUDE parses receive in turn.
    return mainCodeParser(templateUtils, (TemplateParser) null, inMap, inTemplate,
        expandedIncludeIndentLevel, false);
  }

  public static String mainCodeParser(TemplateUtils templateUtils, TemplateParser parentParser,
      Map inMap, String inTemplate, int expandedIncludeIndentLevel, boolean parseOnly)
      throws ParseException {
    TemplateParser newParser = getParser(inTemplate);
    // The seven-argument overload receives this level but does not apply it, so it is stored on
    // the parser here.
    newParser.setExpandedIncludeIndentLevel(expandedIncludeIndentLevel);
    return mainCodeParser(newParser, templateUtils, parentParser, inMap, inTemplate,
        expandedIncludeIndentLevel, parseOnly);
  }

  public static String mainCodeParser(TemplateParser newParser, TemplateUtils templateUtils,
      TemplateParser parentParser, Map inMap, String inTemplate, int expandedIncludeIndentLevel,
      boolean parseOnly) throws ParseException {
    // Option entries with null values are skipped, and the others are converted with toString, so
    // a Boolean false arrives as "false".
    Map options = (Map) inMap.get(TEMPLATE_PARSER_OPTIONS_VARKEY);
    Boolean recalculateVars = Boolean.FALSE;
    if (options != null) {
      for (Object optNameObj : options.keySet()) {
        String optName = optNameObj.toString();
        Object optValue = options.get(optNameObj);
        if (optValue != null) {
          newParser.setTemplateParserOption(optName, optValue.toString());
        }
      }

      // RECALCULATE_VARS counts only when it is a Boolean object; the string "true" leaves
      // recalculation off, although the loop above still copies it into the parser options.
      Object recalculateVarsObj = options.get("RECALCULATE_VARS");
      if (recalculateVarsObj != null && recalculateVarsObj instanceof Boolean) {
        recalculateVars = (Boolean) recalculateVarsObj;
      }
    }

    // The parent link lets getTopLevelParser reach the root parser.
    newParser.parentParser = parentParser;
    newParser.setTemplateUtils(templateUtils);
    // The parser works on its own map, so the loop values and option entries it writes do not
    // change inMap itself; the values inside are the same objects.
    newParser.varMap = new LinkedHashMap<String, Object>();
    newParser.varMap.putAll(inMap);
    if (recalculateVars != null && recalculateVars.booleanValue()) {
      // Recalculated variables override same-named entries from inMap; the stack frame pushed here
      // is popped in the finally block whether parsing succeeds or fails.
      newParser.varMap.putAll(templateUtils.recalculateVarsAndPush());
    }

    String text = null;
    try {
      // ReInit points the token stream at inTemplate, which matters when a caller passes in a
      // parser it built itself.
      newParser.ReInit(new StringReader(inTemplate));
      newParser.parse();
      if (!parseOnly) {
        text = newParser.generate();
      }
    } catch (ParseException pEx) {
      // ParseExceptions pass through unchanged, so an error from a nested include keeps its own
      // message.
      throw pEx;
    } catch (Exception e) {
      // Any other failure, such as a NumberFormatException from a greater-than or less-than
      // comparison on non-numeric text, is logged together with the template and wrapped in a
      // ParseException that keeps the original exception as its cause.
      JAVA_LOGGER.warning("ERROR with parsing: " + e.toString());
      JAVA_LOGGER.warning("Expression: " + inTemplate);
      e.printStackTrace();
      ParseException ex = new ParseException("ERROR with parsing template: " + inTemplate);
      ex.initCause(e);
      throw ex;
    } finally {
      // varMap is dropped only when no saved parent map is waiting on the stack; otherwise it is
      // left as it is.
      if (newParser.varMapStack.isEmpty()) {
        newParser.varMap = null;
      }

      if (recalculateVars != null && recalculateVars.booleanValue()) {
        // Balances the frame pushed by recalculateVarsAndPush above.
        templateUtils.popVariableStackFrame();
      }
    }

    return text;
  }

  public static TemplateParserIncludeOnly mainCodeParserIncludeOnly(TemplateUtils templateUtils,
      HashMap inMap, String inTemplate,
      TemplateExpansionContext.TemplateTextInfo parentTemplateTextNode, boolean expandAll)
      throws ParseException {
    return mainCodeParserIncludeOnly(templateUtils, (TemplateParserIncludeOnly) null, inMap,
        inTemplate, parentTemplateTextNode, expandAll, 0);
  }

  public static TemplateParserIncludeOnly mainCodeParserIncludeOnly(TemplateUtils templateUtils,
      TemplateParserIncludeOnly parentParser, HashMap inMap, String inTemplate,
      TemplateExpansionContext.TemplateTextInfo parentTemplateTextNode, boolean expandAll,
      int expandLevel) throws ParseException {
    // Unlike mainCodeParser, this path returns the parser itself, so callers read
    // getGeneratedText, getIncludedTemplateNames and getIsTemplateTextError from it.
    TemplateParserIncludeOnly newParser = new TemplateParserIncludeOnly(new StringReader(
        inTemplate));
    newParser.setTemplateUtils(templateUtils);
    newParser.parentParser = parentParser;
    // expandAll and expandLevel decide in processChild whether a nested include is expanded or
    // written back as a directive.
    newParser.expandAllIncludes = expandAll;
    newParser.expandLevel = expandLevel;
    newParser.parentTemplateTextInfo = parentTemplateTextNode;

    Map options = (Map) inMap.get(TEMPLATE_PARSER_OPTIONS_VARKEY);
    if (options != null) {
      for (Object optNameObj : options.keySet()) {
        String optName = optNameObj.toString();
        Object optValue = options.get(optNameObj);
        if (optValue != null) {
          newParser.setTemplateParserOption(optName, optValue.toString());
        }
      }
    }

    // The parent's map is saved on this parser's stack so that the finally block can reinstate it
    // as varMap; with no parent, varMap ends up null.
    if (parentParser != null && parentParser.varMap != null) {
      newParser.varMapStack.push(parentParser.varMap);
    }
    newParser.varMap = new LinkedHashMap<String, Object>();
    newParser.varMap.putAll(inMap);

    try {
      newParser.ReInit(new StringReader(inTemplate));
      try {
        // Parse failures here are not fatal: they set the error flag, are logged at info level,
        // and processing continues with whatever rootNode now holds.
        newParser.rootNode = newParser.parse();
      } catch (Exception pe) {
        newParser.setIsTemplateTextError(true);
        logger.info("INFORMATION:Error in Template Text saved in Template", pe);
      }
      if (newParser.includedTemplateNames != null) {
        // 10 = include node type
        List<OdiTemplateNode> nodes = getAllNodesOfType(
            (OdiTemplateNode) newParser.rootNode,
            10);
        for (OdiTemplateNode node : nodes) {
          OdiTemplateIncludeNode includeNode = (OdiTemplateIncludeNode) node;
          newParser.includedTemplateNames.add(includeNode.getSubtemplateName());
          if (parentParser != null) {
            newParser.getTopLevelParser().includedTemplateNames.add(
                includeNode.getSubtemplateName());
          }
        }
      }

      // Generation runs even after a caught parse error.
      newParser.generatedText = newParser.generate();
    } catch (Exception e) {
      JAVA_LOGGER.warning("ERROR with parsing: " + e.toString());
      JAVA_LOGGER.warning("Expression: " + inTemplate);
      e.printStackTrace();
      ParseException ex = new ParseException("ERROR with parsing template: " + inTemplate);
      ex.initCause(e);
      throw ex;
    } finally {
      if (newParser.varMapStack.isEmpty()) {
        newParser.varMap = null;
      } else {
        // After this method returns, varMap refers to the parent's map rather than to this
        // parser's copy.
        newParser.varMap = newParser.varMapStack.pop();
      }
    }

    return newParser;
  }

  public static TemplateParserTemplateOnly mainCodeParserTemplateOnly(
      TemplateUtils templateUtils, HashMap inMap, String inTemplate) throws ParseException {
    return mainCodeParserTemplateOnly(templateUtils, null, inMap, inTemplate);
  }

  public static TemplateParserTemplateOnly mainCodeParserTemplateOnly(
      TemplateUtils templateUtils, TemplateParserTemplateOnly parentParser, HashMap inMap,
      String inTemplate) throws ParseException {
    // Set-up mirrors the include-only path but has no expansion flags and no text-info node.
    TemplateParserTemplateOnly newParser = new TemplateParserTemplateOnly(new StringReader(
        inTemplate));
    newParser.setTemplateUtils(templateUtils);
    newParser.parentParser = parentParser;

    Map options = (Map) inMap.get(TEMPLATE_PARSER_OPTIONS_VARKEY);
    if (options != null) {
      for (Object optNameObj : options.keySet()) {
        String optName = optNameObj.toString();
        Object optValue = options.get(optNameObj);
        if (optValue != null) {
          newParser.setTemplateParserOption(optName, optValue.toString());
        }
      }
    }

    if (parentParser != null && parentParser.varMap != null) {
      newParser.varMapStack.push(parentParser.varMap);
    }
    newParser.varMap = new LinkedHashMap<String, Object>();
    newParser.varMap.putAll(inMap);

    try {
      newParser.ReInit(new StringReader(inTemplate));
      // Parse errors are not caught on their own here; the catch below wraps them like any other
      // failure.
      newParser.rootNode = newParser.parse();
      newParser.generatedText = newParser.generate();
    } catch (Exception e) {
      JAVA_LOGGER.warning("ERROR with parsing: " + e.toString());
      JAVA_LOGGER.warning("Expression: " + inTemplate);
      e.printStackTrace();
      ParseException ex = new ParseException("ERROR with parsing template: " + inTemplate);
      ex.initCause(e);
      throw ex;
    } finally {
      if (newParser.varMapStack.isEmpty()) {
        newParser.varMap = null;
      } else {
        newParser.varMap = newParser.varMapStack.pop();
      }
    }

    return newParser;
  }

  /**
   * Returns all nodes (descendents) of the node passed as an argument.
   * 
   * @param node The node whose descendents will be returned.
   * @return The list of descendent nodes.
   */
  public static List<OdiTemplateNode> getAllNodes(OdiTemplateNode node) {
    // Pre-order, depth-first, with the starting node excluded; for example, a root with children A
    // (which holds B) and C gives A, B, C.
    List<OdiTemplateNode> result = new ArrayList<OdiTemplateNode>();
    internalGetAllNodes(result, node);
    return result;
  }

  /**
   * Helper method for getAllNodes.
   * 
   * @param result The list of descendents to which the node passed as an argument will be added.
   * @param node The node whose children to be added.
   */
  private static void internalGetAllNodes(List<OdiTemplateNode> result, OdiTemplateNode node) {
    // Recursion ends at nodes whose child list is empty.
    List<OdiTemplateNode> children = node.getChildren();

    for (OdiTemplateNode child : children) {
      result.add(child);
      internalGetAllNodes(result, child);
    }
  }

  /**
   * Return a list of descendent nodes of the node passed in that are of the specified type.
   * 
   * @param node The node whose descendents will be returned.
   * @param nodeType The type of nodes to be returned.
   * @return The list of the requested node types matching the nodeType argument.
   */
  static public <T> List<T> getAllNodesOfType(OdiTemplateNode node, int nodeType) {
    // Matching uses getNodeType only; because the cast to T is unchecked, a wrong T fails only
    // where the caller uses an element.
    List<OdiTemplateNode> allNodes = getAllNodes(node);
    List<T> result = new ArrayList<T>();
    for (OdiTemplateNode theNode : allNodes) {
      if (nodeType == theNode.getNodeType()) {
        result.add((T) theNode);
      }
    }
    return result;
  }

  /**
   * Remove all nodes of the specified type from the tree passed in.
   * 
   * @param node The root node from which the descendents will be removed.
   * @param nodeType The type of node to be removed.
   */
  static public void removeAllNodesOfType(OdiTemplateNode node, int nodeType) {
    List<OdiTemplateNode> children = node.getChildren();

    // Make a copy of children in order to avoid concurrent modification
    // exceptions.
    List<OdiTemplateNode> children2 = new ArrayList<OdiTemplateNode>();
    // The copy lets removeChild change the node's own child list while this loop iterates.
    children2.addAll(children);

    for (OdiTemplateNode child : children2) {
      if (child.getNodeType() == nodeType) {
        // A matching child is removed together with its whole subtree, which is not visited; the
        // starting node itself is never removed.
        node.removeChild(child);
      } else {
        removeAllNodesOfType(child, nodeType);
      }
    }
  }

  public List<String> getIncludedTemplateNames() {
    // Returns the live list, so changes by the caller affect this parser.
    return includedTemplateNames;
  }

  public String getGeneratedText() {
    return generatedText;
  }

  public OdiTemplateNode getRootNode() {
    return rootNode;
  }

  // Setup the test vars
  protected static HashMap setupVarMap() {
    // Sample variables: string values, a user object, a location object and a two-element location
    // list; in this class only main uses them.
    HashMap map = new LinkedHashMap();

    map.put("MONTH", "MAY");
    map.put("YEAR", "2011");
    OdiTestUserObject userObj = new OdiTestUserObjectImpl("999", "JONES");
    map.put("USER", userObj);

    OdiTestLocationObject locObj = new OdiTestLocationObjectImpl("SEATTLE", "WA");
    OdiTestLocationObject locObj1 = new OdiTestLocationObjectImpl("ARCADIA", "CA");
    map.put("LOCATION", locObj);

    ArrayList locArray = new ArrayList(2);
    locArray.add(locObj);
    locArray.add(locObj1);
    map.put("LOCATIONLIST", locArray);

    return map;
  }

  protected boolean isVariableDefined(OdiTemplateVariable var) throws ParseException {
    // A variable counts as defined when its key is present, even if the value is null.
    return varMap.containsKey(var.getOrigVarName());
  }

  protected Object getVariableResult(OdiTemplateVariable var, int index) throws ParseException {
    // Starts from the variable's raw value, taking element index when the value is an ArrayList
    // and the index is 0 or more. Each method in methodList is then applied in order with the j-th
    // argument array, and each result is used whole because -999 never indexes. A property name P
    // finally calls getP() on the result, so "Name" calls getName().
    Object varResult = getElement(getVariable(var.getOrigVarName()), index);
    ArrayList<String> methodList = var.getMethodList();

    if (methodList != null) {
      for (int j = 0; j < methodList.size(); j++) {
        String methodName = methodList.get(j);

        String[] argList = null;
        if (var.getArgList() != null) {
          argList = var.getArgList().get(j);
        }

        Object methodResult = getElement(getMethodResult(varResult, methodName, argList), -999);
        varResult = methodResult;
      }
    }

    if (var.getPropName() != null) {
      varResult = getPropResult(varResult, var.getPropName());
    }

    return varResult;
  }

  protected Object getElement(Object obj, int index) {
    Object element = obj;

    // Only ArrayList instances are indexed; other List types and negative indexes return obj
    // unchanged, and an index past the end gives null, as with index 2 on a two-element list.
    if (obj instanceof ArrayList && index > -1) {
      ArrayList list = (ArrayList) obj;

      if (list.size() > index) {
        element = ((ArrayList) obj).get(index);
      } else {
        element = null;
      }
    }

    return element;
  }

  protected Object getPropResult(Object o, String propName) throws ParseException {
    // A property reference is the public no-argument getter named "get" plus the property name, as
    // written.
    return getMethodResult(o, "get" + propName, null);
  }

  protected Object getVariable(String pVarName) {
    // A missing name and a name mapped to null both give null here; isVariableDefined tells them
    // apart.
    return varMap.get(pVarName);
  }

  protected Object getMethodResult(Object obj, String methodName, String[] argList)
      throws ParseException {
    try {
      // A null obj fails here and falls through to the final catch, so the call returns null after
      // a warning.
      Class objClass = obj.getClass();
      Class[] partypes = null;
      Object[] invokeArgList = null;

      // Map each argument to a primitive boolean, a quoted String, an int,
      // or otherwise a plain String.
      if (argList != null && argList.length > 0) {
        partypes = new Class[argList.length];
        invokeArgList = new Object[argList.length];
        for (int i = 0; i < argList.length; ++i) {
          String arg = argList[i];
          // Examples: "TRUE" gives boolean true, "'abc'" gives the String abc, "42" gives int 42
          // and "4x" gives the String "4x". The types built here must match the target method's
          // parameters exactly, so a method that takes Integer or Boolean is not found.
          if (arg.equalsIgnoreCase("true") || arg.equalsIgnoreCase("false")) {
            partypes[i] = boolean.class;
            invokeArgList[i] = new Boolean(arg);
          } else {
            if (arg.startsWith("'") && arg.endsWith("'")) {
              partypes[i] = String.class;
              invokeArgList[i] = new String(SnpsStringTools.stripSingleQuotes(arg));
            } else {
              try {
                Integer.parseInt(arg);
                partypes[i] = int.class;
                invokeArgList[i] = new Integer(arg);
              } catch (NumberFormatException e) {
                partypes[i] = String.class;
                invokeArgList[i] = new String(arg);
              }
            }
          }
        }
      }

      Object retobj = null;

      // Only an object whose class is exactly Proxy goes through invokeMethod; subclasses take the
      // reflection path.
      if (objClass.equals(Proxy.class)) {
        retobj = ((Proxy) obj).invokeMethod(methodName, invokeArgList);
        return retobj;
      } else {
        Method meth = null;

        // getMethod finds public methods only, inherited ones included; with no arguments,
        // partypes is null and the no-argument method is selected.
        meth = objClass.getMethod(methodName, partypes);

        if (obj instanceof AbstractSyntaxTree) {

          AbstractSyntaxTree astObj = (AbstractSyntaxTree) obj;

          // AST objects get this parser's utilities before the call, when it has any, so that
          // their methods can resolve templates.
          if (mTemplateUtils != null) {
            astObj.setTemplateUtils(mTemplateUtils);
          }
        }

        retobj = meth.invoke(obj, invokeArgList);
        // A null return becomes the string "null", so a VAR reference prints null instead of
        // raising "Value not found".
        if (retobj == null) {
          retobj = "null";
        }
        return retobj;
      }
    } catch (NoSuchMethodException ne) {
      // When obj is a Collection and has no real foreach method, the single argument names a
      // no-argument method that is called on every element, with a trailing "()" removed. For
      // example, foreach(getText()) on three columns gives a list of three getText results.
      if ("foreach".equals(methodName) && obj instanceof Collection && argList.length == 1) {
        Collection objColl = (Collection) obj;
        String foreachMethodName = argList[0];
        if (foreachMethodName.endsWith("()")) {
          foreachMethodName = foreachMethodName.substring(0, foreachMethodName.length() - 2);
        }
        List<Object> result = new ArrayList<Object>();
        for (Object collObj : objColl) {
          Object methodResultObj = getMethodResult(collObj, foreachMethodName, new String[0]);
          if (methodResultObj == null) {
            methodResultObj = "null";
          }
          result.add(methodResultObj);
        }
        return result;
      }
      // Any other missing method is only logged, and the call returns null.
      JAVA_LOGGER.warning("Method not found: " + methodName + " for object: "
          + obj.getClass().getName());
    } catch (InvocationTargetException ivex) {
      JAVA_LOGGER.warning("Error when calling templated method: " + methodName);
      // An exception thrown by the invoked method becomes a ParseException that names the class,
      // the method and the underlying exception, with that exception as its cause.
      ParseException ex = new ParseException("Error when calling templated method "
          + obj.getClass().getName() + "." + methodName + "\ncaused by: "
          + ivex.getTargetException().getClass().getSimpleName() + ": "
          + ivex.getTargetException().getMessage());
      ex.initCause(ivex.getTargetException());
      throw ex;
    } catch (Throwable e) {
      // Any other failure, such as an access or argument problem, is logged and yields null.
      JAVA_LOGGER.warning("Error when calling templated method: " + methodName);
    }
    return null;
  }

  public void setVariableValue(String key, Object value) {
    // Writes into the current varMap, so later variable references see the value, and so do
    // includes, which receive this map.
    varMap.put(key, value);
  }

  protected String dropQuotes(String singleQuotedString) {
    // Only the leading quote is checked, and the last character is always removed, so "'abc'"
    // becomes abc while "'ab" becomes a.
    if (!singleQuotedString.startsWith("'")) {
      return singleQuotedString;
    }
    return singleQuotedString.substring(1, singleQuotedString.length() - 1);
  }

  protected OdiTemplateTextNode createTextNode() {
    // Node factory hooks; as protected methods, subclasses can override them to supply their own
    // node types.
    return new OdiTemplateTextNode();
  }

  protected OdiTemplateIfNode createIfNode() {
    return new OdiTemplateIfNode();
  }

  protected OdiTemplateElsifNode createElsifNode() {
    return new OdiTemplateElsifNode();
  }

  protected OdiTemplateElseNode createElseNode() {
    return new OdiTemplateElseNode();
  }

  protected OdiTemplateVarNode createVarNode() {
    return new OdiTemplateVarNode();
  }

  protected OdiTemplateForNode createForNode() {
    return new OdiTemplateForNode();
  }

  protected OdiTemplateComparisonNode createComparisonNode() {
    return new OdiTemplateComparisonNode();
  }

  protected OdiTemplateConditionNode createConditionNode() {
    return new OdiTemplateConditionNode();
  }

  protected OdiTemplateIncludeNode createIncludeNode() {
    return new OdiTemplateIncludeNode();
  }

  // Generates the output text from the parse tree
  public String generate() throws ParseException {
    // Each top-level child is processed as active, with no previous output and index -999, which
    // selects no list element; rootNode must already hold a parsed tree.
    String s = null;
    StringBuffer sb = new StringBuffer(); // accumulated text
    ArrayList children = rootNode.getChildren();

    for (int i = 0; i < children.size(); i++) {
      processChild((OdiTemplateNode) children.get(i), sb, true, false, -999, false);
    }

    return sb.toString();
  }

  // forIndex is needed to get the correct values from the for loop accessors.
  protected boolean processChild(OdiTemplateNode node, StringBuffer sb, boolean ifCond,
      boolean ifOutput, int forIndex, boolean parseOnly) throws ParseException {
    // ifCond tells whether this node's content is active. ifOutput is the value returned by the
    // immediately preceding sibling, which ELSIF and ELSE use to stay silent after output. The
    // return value reports whether this call emitted text.
    boolean b = false;
    boolean output = false;

    if (node.getNodeType() == OdiTemplateNode.TEMPLATE) {}

    if (node.getNodeType() == OdiTemplateNode.TEXT) {
      if (ifCond) {
        int startPos = 0;
        // During include-only expansion, consecutive text joins the last recorded segment unless
        // there is none or it is expandable, in which case a new segment is added.
        if (parentTemplateTextInfo != null) {
          startPos = sb.length();
        }
        String text = ((OdiTemplateTextNode) node).getText();
        sb.append(text);
        if (parentTemplateTextInfo != null) {
          TemplateExpansionContext.TemplateTextInfo child = parentTemplateTextInfo.getLastChildTextInfo();
          if (child != null && !child.isExpandable()) {
            child.appendText(text);
          } else {
            child = new TemplateExpansionContext.TemplateTextInfo(0, text);
            parentTemplateTextInfo.addChildTextInfo(child);
          }
        }
        output = true;
      }
    }

    if (node.getNodeType() == OdiTemplateNode.INCLUDE) {
      if (ifCond) {
        OdiTemplateIncludeNode includeNode = (OdiTemplateIncludeNode) node;
        String subtemplateName = includeNode.getSubtemplateName();
        ITemplate subtemplate = null;
        String subtemplateText = "";
        Map<String, Object> subtemplateOptions = new LinkedHashMap<String, Object>();
        // The sub-template starts with this parser's options; only the newline-replication setting
        // is replaced below.
        subtemplateOptions.putAll(templateParserOptions);
        // Order of resolution: a variable of that name holding template text or an AST, otherwise
        // a template looked up by name; any other variable type is an error.
        if (varMap.containsKey(subtemplateName)) {
          Object subtemplateObj = varMap.get(subtemplateName);
          if (subtemplateObj instanceof String) {
            subtemplateText = varMap.get(subtemplateName).toString();
          } else if (subtemplateObj instanceof AbstractSyntaxTree) {
            AbstractSyntaxTree astObj = (AbstractSyntaxTree) subtemplateObj;
            // If the tree has no TemplateUtils set yet, use
            // the top-level TemplateUtils in that case
            TemplateUtils subTemplateUtils = mTemplateUtils;
            if (astObj.getTemplateUtils() != null) {
              subTemplateUtils = astObj.getTemplateUtils();
            }
            // Uses the AST's own TemplateUtils when it has one, otherwise this parser's.
            subtemplate = astObj.getSelectedTemplateObject(subTemplateUtils);
            subtemplateText = subtemplate.getTemplateText();
            if (subtemplateText == null) {
              subtemplateText = "";
            }

            // Pass on the sub-template's replicateNewline setting
            subtemplateOptions.put(PARSER_OPT_REPLICATE_NEWLINE, (subtemplate.isReplicateNewlines()
                ? "true"
                : "false"));
          } else {
            throw new ParseException(
                "INCLUDE processing error for template: the include object is found in "
                    + "the variable map, but it is not an instance of AbstractSyntaxTree.");
          }
        } else {
          // If no template has that name, the text stays empty and the include expands to nothing.
          subtemplate = mTemplateUtils.getTemplate(subtemplateName);
          if (subtemplate != null) {
            // Pass on the sub-template's replicateNewline setting
            subtemplateOptions.put(PARSER_OPT_REPLICATE_NEWLINE, (subtemplate.isReplicateNewlines()
                ? "true"
                : "false"));
            subtemplateText = subtemplate.getTemplateText();
            if (subtemplateText == null) {
              subtemplateText = "";
            }
          }
          if (subtemplateText == null) {
            // If this is the include-only parser, just generate INCLUDE
            // statement without
            // expanding include
            if (this instanceof TemplateParserIncludeOnly) {
              String code = "{# INCLUDE = '" + subtemplateName + "' #}";
              sb.append(code);
              return true;
            } else {
              subtemplateText = subtemplateName;
            }
          }
        }

        try {
          String code = "";
          boolean isLocalSubtemplate = (subtemplate instanceof TemplateUtils.LocalTemplate);
          // A CUSTOM_TEMPLATE variable forces newline replication on for the sub-template,
          // whatever its own setting.
          if (varMap.containsKey("CUSTOM_TEMPLATE")) {
            subtemplateOptions.put(PARSER_OPT_REPLICATE_NEWLINE, "true");
          }
          // add sub-template options to set of variables -- will be
          // processed by mainCodeParser and used for processing any
          // subtemplate's text.
          varMap.put(TEMPLATE_PARSER_OPTIONS_VARKEY, subtemplateOptions);
          if (this instanceof TemplateParserIncludeOnly) {
            // Expand the sub-template if all includes are to be expanded or
            // this is the top-level call; otherwise just generate the INCLUDE
            // statement without performing sub-template expansion.
            if ((expandAllIncludes) || (expandLevel == 0)) {
              TemplateExpansionContext.TemplateExpandInfo expandInfo = null;
              // Records where the expansion starts in the output, for the expand info below.
              int startPos = sb.length();
              if (parentTemplateTextInfo != null) {
                String collapsedText = "{# INCLUDE = '" + subtemplateName + "' #}";
                // An empty sub-template expands to a single newline in the recorded segment and
                // the output.
                if (subtemplateText.length() == 0) {
                  subtemplateText = "\n";
                } else {
                  // prepend newline to subtemplate text if first include is
                  // on its own line
                  int newlineIndex = subtemplateText.indexOf("\n");
                  // With no newline, newlineIndex is -1 and nothing is prepended; with
                  // includeIndex 3 and newlineIndex 20, one newline is prepended.
                  int includeIndex = subtemplateText.indexOf("INCLUDE");
                  if (includeIndex >= 0 && includeIndex < newlineIndex) {
                    subtemplateText = "\n" + subtemplateText;
                  }
                }
                String subtemplateBaseLanguageName = ((subtemplate == null) ? null : subtemplate.getBaseLanguageName());
                String subtemplateTechnoName = (subtemplate == null) ? null : subtemplate.getTechnologyName();
                expandInfo = new TemplateExpansionContext.TemplateExpandInfo(subtemplateName,
                    subtemplateBaseLanguageName, subtemplateTechnoName, startPos, collapsedText,
                    subtemplateText, isLocalSubtemplate, subtemplate);
                parentTemplateTextInfo.addChildTextInfo(expandInfo);
              }

              // Recursive expansion with this parser as parent and one level deeper; varMap, which
              // now carries the sub-options, becomes the child's inMap.
              TemplateParserIncludeOnly parser = TemplateParserBase.mainCodeParserIncludeOnly(
                  mTemplateUtils, (TemplateParserIncludeOnly) this, varMap, subtemplateText,
                  expandInfo, expandAllIncludes, expandLevel + 1);

              code += parser.getGeneratedText();
            } else {
              // The directive is written back as text, with a newline before it unless the output
              // already ends with one, so it starts its own line.
              String includeStatement = new OdiTemplateDeparser().deparse(includeNode, 0);
              code += (((sb.length() > 0) && (sb.charAt(sb.length() - 1) == '\n')) ? "" : "\n")
                  + includeStatement;
            }
          } else {
            // The full parser renders the sub-template in place, passing its expandLevel as the
            // child's indent level.
            code = TemplateParserBase.mainCodeParser(mTemplateUtils, (TemplateParser) this,
                varMap, subtemplateText, expandLevel, parseOnly);
          }
          sb.append(code);
          output = true;
        } catch (ParseException e) {
          // The error is logged here and then rethrown, so each level it passes through also logs
          // it.
          JAVA_LOGGER.warning(e.getMessage());
          throw e;
        }
      }
    }

    if (node.getNodeType() == OdiTemplateNode.IF && ifCond) {
      OdiTemplateIfNode ifNode = (OdiTemplateIfNode) node;
      OdiTemplateConditionNode conditionRoot = ifNode.getCondition();
      // Each child gets this condition's result as ifCond, and each child's return value becomes
      // the ifOutput of the next sibling; an IF inside an inactive branch is not evaluated.
      b = processCondition(conditionRoot, forIndex);

      ArrayList children = ifNode.getChildren();
      for (int i = 0; i < children.size(); i++) {
        output = processChild((OdiTemplateNode) children.get(i), sb, b, output, forIndex, parseOnly);
      }
    }

    if (node.getNodeType() == OdiTemplateNode.ELSIF) {
      // Runs only when the enclosing IF condition was false and the previous sibling reported no
      // output; it returns whether its last child emitted text.
      if ((!ifCond) && (!ifOutput)) {
        OdiTemplateElsifNode elsifNode = (OdiTemplateElsifNode) node;
        OdiTemplateConditionNode conditionRoot = elsifNode.getCondition();
        b = processCondition(conditionRoot, forIndex);

        ArrayList children = elsifNode.getChildren();
        for (int i = 0; i < children.size(); i++) {
          output = processChild((OdiTemplateNode) children.get(i), sb, b, output, forIndex,
              parseOnly);
        }
      }
    }

    if (node.getNodeType() == OdiTemplateNode.ELSE) {
      // Uses the same gate as ELSIF; its children always render, but it returns false.
      if ((!ifCond) && (!ifOutput)) {
        OdiTemplateElseNode elseNode = (OdiTemplateElseNode) node;
        ArrayList children = elseNode.getChildren();

        for (int i = 0; i < children.size(); i++) {
          processChild((OdiTemplateNode) children.get(i), sb, true, output, forIndex, parseOnly);
        }
      }
    }

    if (node.getNodeType() == OdiTemplateNode.FOR) {
      if (ifCond) {
        ArrayList loopVar = null;
        OdiTemplateForNode forNode = (OdiTemplateForNode) node;
        ArrayList<OdiTemplateVariable> forVarList = forNode.getVarList();
        // Map with list of values for each variable in the FOR statement
        Map<String, List<Object>> forVarValueListMap = new LinkedHashMap<String, List<Object>>();

        for (int i = 0; i < forVarList.size(); i++) {
          OdiTemplateVariable forVar = forVarList.get(i);
          // Each list-valued variable is stored in varMap under its getVarName name and registered
          // for per-iteration values; a result that is not a list is only logged.
          Object varResult = getVariableResult(forVar, forIndex);

          // Register the list of values for each list-valued loop variable
          if (varResult instanceof ArrayList) {
            if (forVar.getVarName() != null) {
              varMap.put(forVar.getVarName(), varResult);
              forVarValueListMap.put(forVar.getVarName(), (List<Object>) varResult);
            }

            // A size mismatch is only warned about; the last list-valued variable sets the
            // iteration count.
            if ((loopVar != null) && (loopVar.size() != ((ArrayList) varResult).size())) {
              JAVA_LOGGER.warning("Loop variables sizes do not match");
            }

            loopVar = (ArrayList) varResult;
          } else {
            JAVA_LOGGER.warning("Loop variable does not contain list of items.");
          }
        }

        String s = forNode.getSeparator();
        if (s != null) {
          // The literal text 0x000A in a separator becomes a newline, so SEP = ',0x000A' puts a
          // comma and a line break between iterations.
          s = s.replaceAll("0x000A", "\n"); // newline string value
        }

        for (int i = 0; i < loopVar.size(); i++) {
          // The separator is added before every iteration except the first, so n items get n-1
          // separators.
          if ((i > 0) && (s != null)) {
            sb.append(s);
          }

          ArrayList children = forNode.getChildren();
          // Current values are set before the children run; after the loop, varMap keeps the last
          // element's values.
          for (String forVarName : forVarValueListMap.keySet()) {
            List<Object> forVarValueList = forVarValueListMap.get(forVarName);
            Object forVarCurrVal = forVarValueList.get(i);
            varMap.put(forVarName, forVarCurrVal);
          }

          for (int x = 0; x < children.size(); x++) {
            // Children are rendered as active with ifOutput true, and forIndex is passed on
            // unchanged.
            processChild((OdiTemplateNode) children.get(x), sb, true, true, forIndex, parseOnly);
          }
        }
      }
    }

    if (node.getNodeType() == OdiTemplateNode.LIST) {
      if (ifCond) {
        Collection loopVar = null;
        OdiTemplateListNode listNode = (OdiTemplateListNode) node;
        List<OdiTemplateVariable> listVariables = listNode.getVariables();

        Map<OdiTemplateVariable, Object> localVarMap = new LinkedHashMap<OdiTemplateVariable, Object>();

        for (int i = 0; i < listVariables.size(); i++) {
          OdiTemplateVariable forVar = listVariables.get(i);
          Object varResult = getVariableResult(forVar, forIndex);
          localVarMap.put(forVar, varResult);
          if (varResult instanceof Collection) {
            if (loopVar != null && loopVar.size() != ((Collection) varResult).size()) {
              JAVA_LOGGER.warning("Loop variables sizes do not match");
            }
            // The largest collection sets the iteration count, and a later collection wins a tie;
            // a mismatch in sizes is only warned about.
            if (loopVar == null || ((Collection) varResult).size() >= loopVar.size()) {
              loopVar = (Collection) varResult;
            }
          }
        }

        List<OdiTemplateNode> listItems = listNode.getChildren();

        int sepIndex = listNode.getSeparatorIndex();
        // We must take the last element separatly (because of the separator)
        for (int i = 0; i < loopVar.size(); i++) {
          for (int x = 0; x < listItems.size(); x++) {
            // On the last pass, items at or after the separator index are skipped. With 3 elements
            // and sepIndex 2, passes 0 and 1 emit every child, while pass 2 emits only children 0
            // and 1.
            if (sepIndex < 0 || i != loopVar.size() - 1 || x < sepIndex) {
              OdiTemplateNode currentListItem = listItems.get(x);
              // Must handle the following type of list:
              // {# LIST #}
              // subquery.getSelectFromUsage()
              // subquery.getGroupByUsage()
              // subquery.getHavingUsage()
              // {# ENDLIST #}
              OdiTemplateVariable currentVariable = null;
              if (currentListItem instanceof OdiTemplateVarNode) {
                currentVariable = ((OdiTemplateVarNode) currentListItem).getVar();
              }
              // Variables evaluated above are reused through localVarMap. A List value emits its
              // i-th element, or a single space once the list runs out; any other value is emitted
              // on every pass.
              Object varResult = (currentVariable == null ? null
                  : localVarMap.get(currentVariable));
              if (varResult != null) {
                if (varResult instanceof List) {
                  List listItemArray = (List) varResult;
                  if (listItemArray.size() > i) {
                    Object currentListItemResult = listItemArray.get(i);
                    sb.append(currentListItemResult.toString());
                  } else {
                    sb.append(" ");
                  }
                } else {
                  Object currentListItemResult = varResult;
                  sb.append(currentListItemResult.toString());
                }
              } else {
                // Children without a pre-evaluated value are rendered normally on each pass.
                processChild(currentListItem, sb, true, true, forIndex, parseOnly);
              }
            }
          }
        }
      }
    }

    if (node.getNodeType() == OdiTemplateNode.VAR) {
      OdiTemplateVarNode varNode = (OdiTemplateVarNode) node;
      if (ifCond) {
        String text = null;
        Object result = getVariableResult(varNode.getVar(), forIndex);
        // An undefined variable becomes empty text when it is optional and raises a ParseException
        // naming the variable otherwise; a defined variable holding null prints "null".
        if (result == null && !isVariableDefined(varNode.getVar())) {
          if (varNode.getVar().isOptional()) {
            result = "";
          } else {
            String varName = (varNode.getVar() == null
                || varNode.getVar().getOrigVarName() == null ? "?"
                : varNode.getVar().getOrigVarName());

            throw new ParseException("Value not found for variable: " + varName);
          }
        }
        text = (result == null ? "null" : result.toString());
        sb.append(text);
        output = true;
      }
    }

    return output;
  }

  protected boolean processCondition(OdiTemplateConditionNode conditionNode, int forIndex)
      throws ParseException {
    String conditionOp = null;
    boolean result = true; // result accumulator
    boolean compareResult = false; // individual comparison result

    // A single variable is true for Boolean true or for text equal to "true" ignoring case; null
    // and anything else are false, and isNot is applied at the end.
    if (conditionNode.isSimpleVarCondition()) {
      OdiTemplateVarNode varNode = (OdiTemplateVarNode) conditionNode.getChildren().get(0);
      OdiTemplateVariable var = varNode.getVar();
      Object res = getVariableResult(var, forIndex);
      if (res == null) {
        result = false;
      } else if (res instanceof Boolean) {
        result = ((Boolean) res).booleanValue();
      } else {
        result = "TRUE".equalsIgnoreCase(res.toString());
      }
    } else {
      // Otherwise the children are combined; with a null operator every child is evaluated and
      // AND-ed without early return.
      conditionOp = conditionNode.getOp();

      ArrayList conditions = conditionNode.getChildren();

      for (int i = 0; i < conditions.size(); i++) {
        OdiTemplateNode condition = (OdiTemplateNode) conditions.get(i);

        // 7 = nested condition node
        if (condition.getNodeType() == OdiTemplateNode.CONDITION) {
          OdiTemplateConditionNode childConditionNode = (OdiTemplateConditionNode) condition;
          compareResult = processCondition(childConditionNode, forIndex);
        } else {
          compareResult = getComparisonResult((OdiTemplateComparisonNode) condition, forIndex);
        }

        // For OR, reaching the end of the loop means every child was false, so the AND
        // accumulation gives false.
        result = result && compareResult;

        // AND and OR short-circuit, and an early return applies the isNot negation itself.
        if (conditionOp != null) {
          // For example, NOT (a AND b) with a false returns true here, without evaluating b.
          if (conditionOp.equals("AND")) {
            if (!compareResult) {
              return conditionNode.isNot();
            }
          } else if (conditionOp.equals("OR")) {
            if (compareResult) {
              return !conditionNode.isNot();
            }
          }
        }
      }
    }

    if (conditionNode.isNot()) {
      result = !result;
    }
    return result;
  }

  protected boolean getComparisonResult(OdiTemplateComparisonNode compNode, int forIndex)
      throws ParseException {
    int op = 0; // comparison OP
    String leftVarResult = null;
    String rightVarResult = null;
    boolean ifTrue = false; // set to true or false depending on result of
    // the comparison

    // Comparison statement can be either var,literal comp literal,var or
    // var,literal comp var,literal
    // either variable could be a property ref or method ref (or nested?)

    if (compNode.getLeftLiteral() != null) {
      // Literals have their quotes stripped; variables are resolved, and a Boolean result is
      // negated when that side is marked not.
      leftVarResult = dropQuotes(compNode.getLeftLiteral());
    } else if (compNode.getLeftVar() != null) {
      Object res = getVariableResult(compNode.getLeftVar(), forIndex);
      if (compNode.isLeftNot() && res instanceof Boolean) {
        res = !((Boolean) res).booleanValue();
      }
      if (res != null) {
        leftVarResult = res.toString();
      }
    }

    if (compNode.getRightLiteral() != null) {
      rightVarResult = dropQuotes(compNode.getRightLiteral());
    } else if (compNode.getRightVar() != null) {
      Object res = getVariableResult(compNode.getRightVar(), forIndex);
      if (compNode.isRightNot() && res instanceof Boolean) {
        res = !((Boolean) res).booleanValue();
      }
      if (res != null) {
        rightVarResult = res.toString();
      }
    }

    // A missing side becomes "null", so comparing with the literal 'null' matches an absent value.
    if (leftVarResult == null) {
      leftVarResult = "null";
    }
    if (rightVarResult == null) {
      rightVarResult = "null";
    }

    op = compNode.getOp();

    // Codes 1 and 2 compare strings, while 3 and 4 parse both sides as int, so "10" > "9" is true
    // although it is false as a string comparison; non-numeric text throws NumberFormatException,
    // and any other code gives false.
    switch (op) {
    case 1: // equal; currently assume string comparison
      if (leftVarResult.equals(rightVarResult)) {
        ifTrue = true;
      }
      break;
    case 2: // not equal; currently assume string comparison
      if (!leftVarResult.equals(rightVarResult)) {
        ifTrue = true;
      }
      break;
    case 3: // greater than; currently assume numeric comparison
      if (Integer.parseInt(leftVarResult) > Integer.parseInt(rightVarResult)) {
        ifTrue = true;
      }
      break;
    case 4: // less than; currently assume numeric comparison
      if (Integer.parseInt(leftVarResult) < Integer.parseInt(rightVarResult)) {
        ifTrue = true;
      }
      break;
    default:
      break;
    }

    return ifTrue;
  }

  public TemplateParserBase getTopLevelParser() {
    // Follows parentParser links to the root; a parser with no parent returns itself.
    TemplateParserBase result = this;
    while (result.parentParser != null) {
      result = result.parentParser;
    }
    return result;
  }

  int getExpandedIncludeIndentLevel() {
    // The same expandLevel field also governs include-only expansion depth.
    return expandLevel;
  }

  void setExpandedIncludeIndentLevel(int level) {
    expandLevel = level;
  }

  void incExpandedIncludeIndentLevel() {
    expandLevel++;
  }

  void decExpandedIncludeIndentLevel() {
    // The level never drops below zero.
    if (expandLevel == 0) {
      return;
    }

    expandLevel--;
  }

  public List<TemplateExpansionContext.TemplateTextInfo> getTemplateTextInfoList() {
    // Reads from parentTemplateTextInfo, which in this class only mainCodeParserIncludeOnly
    // assigns.
    return parentTemplateTextInfo.getChildTextInfoList();
  }

  public TemplateExpansionContext.TemplateTextInfo getParentTemplateTextNode() {
    return parentTemplateTextInfo;
  }

  public boolean getIsTemplateTextError() {
    return misTemplateTextError;
  }

  /**
   * Variables visible to the current parse: each entry point replaces it with a copy of its input
   * map, then nulls it or restores the parent's map afterwards.
   */
  protected HashMap varMap = null;

  /**
   * Saved parent maps: the include-only and template-only entry points push the parent's map and
   * pop it back in their finally blocks.
   */
  protected Stack<HashMap> varMapStack = new Stack<HashMap>();

  protected boolean ifExists = false;

  protected boolean elseExists = false;

  protected boolean ifTrue = false;

  protected String leftLiteral = null;

  protected String leftVarName = null;

  protected String leftPropName = null;

  protected String[] leftArgList = null;

  protected String rightLiteral = null;

  protected String rightVarName = null;

  protected String rightPropName = null;

  protected String[] rightArgList = null;

  protected int op = 0;

  protected String varName = null;

  protected String propName = null;

  protected String[] argList = null;

  protected LinkedList conditionList = new LinkedList();

  protected LinkedList loopVarList = new LinkedList();

  protected HashSet loopElem = new HashSet();

  /**
   * Null for a top-level parse; set to the including parser for a sub-template.
   */
  protected TemplateParserBase parentParser;

  /**
   * Root of the parse tree; generate reads its children, and the include-only and template-only
   * entry points assign it from parse().
   */
  protected OdiTemplateRootNode rootNode;

  // Used by TemplateParserTemplateOnly and TemplateParserIncludeOnly to specify
  // that ALL
  // includes shall be expanded, not only the one immediately referenced by the
  // template
  // that includes this template. Note that even with this set to "false", the
  // generated
  // text _might_ have-further expanded includes, in the case where the
  // generated text
  // contains an INCLUDE "include-only directive" (e.g. {# INCLUDE =
  // "templateName" #}).
  // For example, P1.tmpl contains an include-only directive {# INCLUDE =
  // 'includeA' #}.
  // This include-only directive expands to the text of includeA, which itself
  // contains
  // the directive {# INCLUDE = 'includeB' #} which will NOT be expanded when
  // processing P1.
  // Note that P1.tmpl does not directly contain any include-only directives,
  // but rather
  // obtains this indirectly from includeA.
  protected boolean expandAllIncludes = false;

  // Used by TemplateParserIncludeOnly to determine how many levels of nested
  // includes to
  // expand
  protected int expandLevel = 0;

  // Used by TemplateParserIncludeOnly and TemplateParserTemplateOnly to
  // specify whether or not template declarations should be preserved (i.e.
  // not deleted) in the post-expanded output.
  protected boolean mShowTemplateDeclarations = false;

  // Used by TemplateParserIncludeOnly to store the TemplateTextInfo object that
  // is the parent
  // for this parser's children.
  protected TemplateExpansionContext.TemplateTextInfo parentTemplateTextInfo = null;

  /**
   * Contains information about a template syntax block, including an example.
   */
  public static class TemplateSyntaxInfo {
    String mSyntax;

    String mCommandName;

    String mDescription;

    String mExample;

    /**
     * Looked up once, when the class is loaded, and shared by all entries.
     */
    public static final String EXAMPLE_TEXT = MappingUtils.getTranslatedString("TemplateSyntax.Example");

    public TemplateSyntaxInfo(String commandName, String syntax, String descriptionKey,
        String example) {
      mSyntax = syntax;
      mCommandName = commandName;
      // Only the description key is translated, when the entry is created; the syntax and the
      // example are kept as given.
      mDescription = MappingUtils.getTranslatedString(descriptionKey);
      mExample = example;
    }

    public String getSyntax() {
      return mSyntax;
    }

    public String getCommandName() {
      return mCommandName;
    }

    public String getDescription() {
      return mDescription;
    }

    public String getFullDescriptionWithExample() {
      // Layout: description, a space, the example label, a newline, then the example text.
      return mDescription + " " + EXAMPLE_TEXT + "\n" + mExample;
    }
  }

  /**
   * Public, mutable list, filled and sorted once in the static block below.
   */
  public static List<TemplateSyntaxInfo> TEMPLATE_SYNTAX_INFO_LIST = new ArrayList<TemplateSyntaxInfo>();

  static {
    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo("IF",
        "{# IF condition #} text [{# ELSIF condition #} text [{# ELSIF condition #} text ...]] [{# ELSE #} text] {# ENDIF #}",
        "TemplateSyntax.IF.description",
        "{# IF $[QUERY.isConstantQuery()] #} " + "\n{# INCLUDE = 'ConstantFromClauseText' #} "
            + "\n{# ELSE #}FROM {#NL#}\n{# LIST #}  $[QUERY.getFromList().foreach(getText())]{# SEP #} ,{#NL#} {# ENDLIST #}"
            + "\n{# ENDIF #}"));

    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo("INCLUDE", "{# INCLUDE 'templateName' #}",
        "TemplateSyntax.INCLUDE.description",
        "{# INCLUDE = 'PreInsertList' #}"));

    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo("TEMPLATE",
        "{# TEMPLATE name='templateName' technology='technoName' #}",
        "TemplateSyntax.TEMPLATE.description",
        "{# TEMPLATE name='ANSIJoinText' technology='GENERIC' #}\ntemplateText\n{# ENDTEMPLATE #}"));

    // This entry's command name is a translated string, so its position after sorting depends on
    // the translation.
    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo(
        MappingUtils.getTranslatedString("TemplateSyntax.variableRef.commandName"),
        "$[variableName"
            + "[.methodName([primitiveArg[,primitiveArg...]])]]",
        "TemplateSyntax.variableRef.description",
        "$[QUERY.getSetOperation()]"));

    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo("LIST",
        "{# LIST #} listVariablesAndListText {#SEP#}separatorChars{# ENDLIST #}",
        "TemplateSyntax.LIST.description",
        "{# LIST #}    $[INSERT.getColumnList().foreach(getText())] {#SEP#},{#NL#}{# ENDLIST #}"));

    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo(
        "FOR",
        "{# FOR (listVar[, listVar ...]) IN ($[listItemAlias][,$[listItemAlias]]) SEP = 'separatorChars' #}  text $[listItemAlias] [text $[listItemAlias]] {# ENDFOR #}",
        "TemplateSyntax.FOR.description",
        "{# FOR ($[QUERY.getSelectList()],$[QUERY.getAliasList()]) IN ($[SL],$[AL]) SEP = ',0x000A' #}"
            + "  $[SL] $[QUERY.getColumnAliasSeparator()] $[AL] {# ENDFOR #}"));

    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo("INDENT", "{# INDENT #}",
        "TemplateSyntax.INDENT.description", "{# INDENT #}"));

    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo("INC_INDENT", "{# INC_INDENT #}",
        "TemplateSyntax.INC_INDENT.description", "{# INC_INDENT #}"));

    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo("DEC_INDENT", "{# DEC_INDENT #}",
        "TemplateSyntaxInfo.DEC_INDENT.description", "{# DEC_INDENT #}"));

    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo("NL", "{#NL#}",
        "TemplateSyntaxInfo.NL.description", "{#NL#}"));

    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo("TEMPLATE_OPTIONS",
        "{# TEMPLATE OPTIONS optName='optValue'[ optName='optValue' ...]",
        "TemplateSyntax.TEMPLATE_OPTIONS.description",
        "{# TEMPLATE_OPTIONS REPLICATE_NEWLINE='false' #}"));

    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo("COMMENT(LINE)", "## commentText",
        "TemplateSyntax.LINE_COMMENT.description", "## This is a comment."));

    TEMPLATE_SYNTAX_INFO_LIST.add(new TemplateSyntaxInfo("COMMENT(MULTI-LINE)", "#* commentText *#",
        "TemplateSyntax.MULTI_LINE_COMMENT.description", "#* This is \na comment. *#"));

    // Sort the template syntax info list by name.
    Collections.sort(TEMPLATE_SYNTAX_INFO_LIST, new Comparator<TemplateSyntaxInfo>() {
      @Override
      public int compare(TemplateSyntaxInfo o1, TemplateSyntaxInfo o2) {
        // String.compareTo orders by character value and is case-sensitive, so "COMMENT(LINE)"
        // comes before "COMMENT(MULTI-LINE)".
        return o1.getCommandName().compareTo(o2.getCommandName());
      }
    });
  }
}
