package oracle.odi.mapping.generation;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IUserFunction;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.relational.IVariable;
import oracle.odi.domain.adapter.topology.ILanguageElement;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionDeParser;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.expression.parser.ExpressionParserManager;
import oracle.odi.domain.mapping.expression.parser.ExpressionRefVisitor;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNodeBase;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionListNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.ObjectRefNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;

public class MappingGenerationUtils {
    static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;
    
   /*
    * Gets a list of UserFunctionInfo's for a IUserFunction (from the SDK)
    */
    public static List<UserFunctionInfo> parseUserFunctionSyntax(IUserFunction ufunc, MapRootContainer mapping) throws ExpressionParseException, AdapterException {
        // User-function syntax is taken as written: the false flag skips splitting on optional [ ]
        // clauses, so exactly one info is returned.
        return parseFunctionSyntax(new FunctionSyntaxWrapper(ufunc, mapping), false);
    }

    /*
     * Gets a list of UserFunctionInfo's for an ILanguageElement (from the SDK)
     */
     public static List<UserFunctionInfo> parseLanguageElementSyntax(ILanguageElement langElem, MapRootContainer mapping) throws ExpressionParseException, AdapterException {
         // Language elements may declare optional [ ] clauses, so one info is built per
         // bracket-stripped variant of the syntax.
         return parseFunctionSyntax(new FunctionSyntaxWrapper(langElem, mapping), true);
     }

    /*
     * Gets a list of UserFunctionInfo's for either a IUserFunction or ILanguageElement (from the SDK)
     */
     private static List<UserFunctionInfo> parseFunctionSyntax(FunctionSyntaxWrapper funcWrapper, boolean isLanguageElement) throws ExpressionParseException, AdapterException {
        // The list holds one entry for a user function; a language element adds one per variant
        // from preParseOptionalClauses, which always yields at least one.
        String syntax = funcWrapper.getSyntaxString();
        List<UserFunctionInfo> result = new ArrayList<UserFunctionInfo>(1);
        
        if (isLanguageElement) {
            // The first entry keeps every optional clause with only the bracket characters
            // removed; each later entry drops the last remaining clause, e.g. "F($a[,$b][,$c])"
            // gives "F($a,$b,$c)", "F($a,$b)", "F($a)".
            List<String> syntaxList = preParseOptionalClauses(syntax);

            for (String ppSyntax : syntaxList) {
                // A copy is made so the overridden syntax of one variant cannot leak into the
                // shared wrapper or into the other variants.
                FunctionSyntaxWrapper funcWrapper2 = new FunctionSyntaxWrapper(funcWrapper);
                funcWrapper2.setOverriddenSyntax(ppSyntax);
                UserFunctionInfo funcInfo = internalParseFunctionSyntax(funcWrapper2);
                result.add(funcInfo);
            }
        } else {
            // For a user function, we will consider the syntax specification in the user
            // function definition to be authoritative.
            FunctionSyntaxWrapper syntaxWrapper = new FunctionSyntaxWrapper(funcWrapper);
            UserFunctionInfo funcInfo = internalParseFunctionSyntax(syntaxWrapper);
            result.add(funcInfo);
        }
        return result;
    }

    /**
     * Builds the info for one syntax string: a bare punctuation operator, a single object
     * reference, column or function call, or otherwise the last top-level function call or,
     * failing that, the wrapper's own name.
     */
    public static UserFunctionInfo internalParseFunctionSyntax(FunctionSyntaxWrapper funcWrapper)
            throws ExpressionParseException, AdapterException {

        final String syntax = funcWrapper.getSyntaxString();

        // Support "punctuation operators" as well
        // How are these handled when dealing with unary operators?
        if (syntax.matches("[\\!\\@\\#\\$\\%\\^\\&\\*\\>\\<\\|\\+\\-\\=\\?\\:\\~\\/]*")) {
            // Return the user function info.
            return new UserFunctionInfo(funcWrapper, syntax);
        }

        ExpressionNode tree = ExpressionParserManager.parse(syntax);
        // Whitespace nodes are trimmed first so that the single-child test below sees only
        // meaningful nodes.
        FreeFormExpression.trimWhitespaceNodes(tree);
        if (JAVA_LOGGER.isLoggable(Level.FINEST)) {
            if (tree instanceof FreeFormExpression) {
                JAVA_LOGGER.finest("Parsing function syntax."
                        + "  Tree:\n" + ((FreeFormExpression) tree).dump());
            }
        }
        List<ExpressionNode> childNodes = tree.getChildren();

        // Treat as named function or function by object reference if it contains
        // only one child element of type OBJECTREF or FUNCTION
        UserFunctionInfo result = null;
        // With exactly one meaningful child, an object reference, a column or a function call
        // becomes the function's call name. Any other single child falls through to the general
        // search below.
        if (childNodes.size() == 1) {
            tree = childNodes.get(0);
            if (tree instanceof ObjectRefNode) {
                // handle object reference-based function
                ObjectRefNode rNode = (ObjectRefNode)tree;
                result = new UserFunctionInfo(funcWrapper,
                        rNode.getReferenceType()+rNode.getReferenceName());
            } else if (tree instanceof ColumnNode) {
                // handle column-based function
                ColumnNode cNode = (ColumnNode)tree;
                result = new UserFunctionInfo(funcWrapper,
                        cNode.getFullColumnName());
            } else if (tree instanceof FunctionNode) {
                // handle named function
                FunctionNode fNode = (FunctionNode)tree;
                result = new UserFunctionInfo(funcWrapper, fNode.getName());
                internalProcessParameters(fNode.getParameters().getExpressions(),
                        result, funcWrapper.getSyntaxString());
            }
            
            // Return the user function info.
            if (result != null) return result;
        }
        // Acquire top-level function.
        FunctionNode topLevelFunctionNode = null;
        // No break here, so if several top-level function calls appear, the last one wins.
        for (ExpressionNode childNode : childNodes) {
            if (childNode instanceof FunctionNode) topLevelFunctionNode = (FunctionNode)childNode;
        }

        if (topLevelFunctionNode != null) {
            // Retrieve its parameter list
            result = new UserFunctionInfo(funcWrapper, topLevelFunctionNode.getName()); // this assumes there is no qualifier on the function name.  Do we need to allow that?
            List<ExpressionNode> params = topLevelFunctionNode.getParameters().getExpressions();
            internalProcessParameters(params, result, funcWrapper.getSyntaxString());
        } else {
            // No top level function - use the function's own name.
            result = new UserFunctionInfo(funcWrapper, funcWrapper.getName());
        }

        return result;
    }

    /**
     * Collects parameter names from a function call's argument list in order. Each argument is a
     * free-form run (for example "$(p) n1"), a nested call, or a "$"-prefixed column.
     */
    private static void internalProcessParameters(List<ExpressionNode> childNodes,
            UserFunctionInfo result, String syntax)
            throws ExpressionParseException, AdapterException {
        // Bare "$" arguments get generated names "$0", "$1", and so on, in the order they appear.
        int unnamedParamCount = 0;
        for (ExpressionNode param : childNodes) {
            try {
                // The node-type string is compared exactly as the parser spells it, so it must not
                // be changed on its own.
                if (param.getNodeType().equals("FREE_FORM_EXPRESION")) {
                    parseParameterInfo(result, param.getChildren(), syntax);
                } else if (param instanceof FunctionNode) {
                    List<ExpressionNode> nodeList = new ArrayList<ExpressionNode>(1);
                    nodeList.add(param);
                    parseParameterInfo(result, nodeList, syntax);
                } else if (param instanceof ColumnNode) {
                    ColumnNode paramNameNode = (ColumnNode)param;
                    String paramName = paramNameNode.getColumnName();
                    // Only "$"-prefixed column names are parameters. The prefix is stripped, so
                    // "$abc" is recorded as "abc", while a bare "$" becomes a generated name.
                    if (paramName.startsWith("$")) {
                        paramName = paramName.substring(1);
                        if (paramName.length() == 0) {
                            // generate unnamed parameter name.
                            paramName = "$" + unnamedParamCount++;
                        }
                        result.addParameterName(paramName, null);
                    } else {
                        // A plain column with no "$" cannot stand as a parameter, so the whole
                        // syntax is rejected.
                        throw new ExpressionParseException(
                                "CannotParseUDFSyntax",
                                    null, result.getFunction().getQualifiedName(), syntax);
                    }
                }
            } catch (ExpressionParseException paramEx) {
                // Any parse failure is rewrapped so the message names the function and its full
                // syntax, keeping the original as the cause.
                throw new ExpressionParseException("CannotParseUDFSyntax",
                        paramEx, result.getFunction().getQualifiedName(), syntax);
            }
        }
    }
    
    
    /**
     * Small state machine over the nodes of one argument. A "$(name)" call opens a parameter; a
     * following column starting with s, n or d records its type; text inside [ ] is ignored. A
     * parameter is written out when the next "$(...)" call begins or when the list ends.
     */
    public static void parseParameterInfo(UserFunctionInfo userFuncInfo, List<ExpressionNode> nodeList, String syntax)
            throws ExpressionParseException, AdapterException {
        String state = "BEGIN";
        String parameterName = null;
        String parameterTypeIndex = null;

        for (ExpressionNode node : nodeList) {
            ExpressionNode funcNameNode = node;
            if (funcNameNode instanceof ExpressionListNode) {
                // Only the first child of a list node, or of nested free-form wrappers, is
                // inspected. This assumes those children are never empty.
                funcNameNode = node.getChildren().get(0);
            }

            while (funcNameNode instanceof FreeFormExpression) {
                funcNameNode = funcNameNode.getChildren().get(0);
            }

            if (funcNameNode instanceof FunctionNode) {
                FunctionNode paramFuncNode = (FunctionNode) funcNameNode;

                // A new function node closes the parameter still pending, so it is added before
                // the state is reset.
                if (parameterName != null)  {
                    userFuncInfo.addParameterName(parameterName, parameterTypeIndex);
                }

                parameterName = null;
                parameterTypeIndex = null;

                // Any other function node just clears the pending parameter and leaves the state
                // as it is.
                if (paramFuncNode.getFullFunctionName().equals("$")) {
                    // Get parameter name from node under dollar sign.
                    parameterName = getParameterName(paramFuncNode, "InvalidUDFSyntaxParameter", syntax);

                    // Now look for the parameter type
                    state = "FOUND_PARAM_FUNC";
                }
            } else if (funcNameNode instanceof StringNode) {
                StringNode strNode = (StringNode) funcNameNode;
                String text = strNode.getText();

                if (text.equals("[")) {
                    state = "IN_OPTIONAL_BRACKETS";
                } else if (text.equals("]")) {
                    state = "END_OPTIONAL_BRACKETS";
                }
            } else if (funcNameNode instanceof ColumnNode) {
                ColumnNode colNode = (ColumnNode) funcNameNode;
                String text = colNode.getText();

                if (state.equals("FOUND_PARAM_FUNC")) {
                    // In FOUND_PARAM_FUNC a column not starting with s, n or d is skipped
                    // outright; it neither becomes a type nor a name.
                    if (!text.startsWith("s") && !text.startsWith("n") && !text.startsWith("d")) continue;
                    // The type text is kept whole, for example "n1" or "s", and is not split into
                    // letter and number.
                    parameterTypeIndex = text;
                } else if (state.equals("IN_OPTIONAL_BRACKETS")) {
                    // names inside optional brackets are ignored
                } else {
                    // Outside both states a bare column is taken as the parameter name; a later
                    // bare column before the next "$" call overrides it.
                    parameterName = text;
                }
            } else if (funcNameNode instanceof ObjectRefNode) {
                // This means that the parameter references an object, but the
                // parameter type is not declared.

                ObjectRefNode objRefNode = (ObjectRefNode) funcNameNode;
                IModelObject refObj;

                // The lookup result only registers a reference on the function's mapping; it adds
                // no parameter.
                refObj = MapExpression.findModelObjectForNode(null, true,
                        userFuncInfo.getFunction().getAdapter(),
                        objRefNode, userFuncInfo.getFunction().getProject());

                // getReference is called only for this side effect on the mapping; its return
                // value is discarded.
                if (refObj != null) userFuncInfo.getFunction().getMapping().getReference(
                        null, refObj);  // update the UDF's mapping.
            } else {
                JAVA_LOGGER.warning("Unexpected node type " + funcNameNode.getNodeType() +
                        " in UDF syntax " + syntax);
                // Any other node type makes the syntax invalid and stops parsing.
                throw new ExpressionParseException("InvalidUDFSyntaxParameter", null, syntax);
            }
        }

        // The last parameter has no following "$" call to close it, so it is written out here.
        if (parameterName != null)  {
            userFuncInfo.addParameterName(parameterName, parameterTypeIndex);
        }
    }

     /**
      * Returns the syntax with every optional clause kept, then again with the last "[...]"
      * removed, repeating until no "[" is left. Each entry has its bracket characters stripped.
      * With n clauses there are n+1 entries, and the output is never empty.
      */
     public static List<String> preParseOptionalClauses(String syntax) {
        // Break syntax string up into pieces - with and without bracketed optional clauses.

        List<String> syntaxList = new ArrayList<String>(1);
        StringBuffer remainder = new StringBuffer();
        remainder.append(syntax);
        StringBuffer remainderNoBrackets = new StringBuffer();

        int index = 0;
        while (true) {
            // Add non-optional version of syntax to list.
            remainderNoBrackets.setLength(0);
            remainderNoBrackets.append(remainder);
            removeChars(remainderNoBrackets, '[');
            removeChars(remainderNoBrackets, ']');
            syntaxList.add(remainderNoBrackets.toString());

            // Now eliminate last bracketed optional clause
            int lastLBracketIndex = remainder.lastIndexOf("[");
            if (lastLBracketIndex < 0) break;  // no more optional clauses
            // This finds the first "]" after the last "[", so clauses that are nested are cut out
            // starting from the innermost one.
            int matchingRBracketIndex = remainder.indexOf("]", lastLBracketIndex);
            String firstPart = remainder.substring(0, lastLBracketIndex);
            String secondPart = "";
            // If there is no closing "]", everything from the last "[" to the end is dropped. This
            // still shortens the buffer on every pass, so the loop always ends.
            if (matchingRBracketIndex >= 0 &&  matchingRBracketIndex < remainder.length()) {
                secondPart = remainder.substring(matchingRBracketIndex + 1);
            }
            remainder.setLength(0); // empty it out.
            remainder.append(firstPart);
            remainder.append(secondPart);
            index++;

            if (index > 100) {
                int i = 0;
            }
        }

        return syntaxList;
     }

     /**
      * Removes characters from the end toward the start so that deleting one does not shift the
      * indexes still to be checked.
      */
     private static void removeChars(StringBuffer buffer, char c) {
        for (int i = buffer.length() - 1; i >= 0; i--) {
            if (buffer.charAt(i) == c) buffer.deleteCharAt(i);
        }
     }

     /**
      * Returns the name written inside "$(...)" by joining the texts of the free-form children, or
      * a single column's text. Any other argument shape throws with the given message key.
      */
     public static String getParameterName(FunctionNode fnNode, String errorMsgKey, String text)
             throws ExpressionParseException {
        if (fnNode.isPartOfWhitespace()) {
            // Whitespace-flagged nodes are cloned before their flag is cleared, so the shared tree
            // is left unchanged and trimming still removes the inner whitespace.
            fnNode = (FunctionNode) fnNode.cloneTree();
            fnNode.setIsPartOfWhitespace(false);
        }
        FreeFormExpression.trimWhitespaceNodes(fnNode);
        List<ExpressionNode> subParams = fnNode.getParameters().getExpressions();

        // The argument count is enforced only when the function is named "$". For any other name
        // an empty argument list would fail at get(0) below.
        if (subParams.size() != 1 && fnNode.getFullFunctionName() != null && fnNode.getFullFunctionName().equals("$")) {
            throw new ExpressionParseException(errorMsgKey, null, text);
        }
        StringBuffer paramName = new StringBuffer();
        ExpressionNode subParam1 = subParams.get(0);
        if (subParam1.getNodeType().equals("FREE_FORM_EXPRESION")) {
            List<ExpressionNode> childNodes = subParam1.getChildren();
            for (ExpressionNode childNode : childNodes) {
                paramName.append(childNode.getText());
            }
        } else if (subParam1.getNodeType().equals("COLUMN")) {
            paramName.append(subParam1.getText());
        } else {
            throw new ExpressionParseException(errorMsgKey, null, text);
        }
        return paramName.toString();
     }
     
     /**
      * Expands user-function calls in the expression text until nothing changes, with at most 30
      * passes. It then substitutes parameterless functions, re-resolves object references and
      * deparses the tree. The parse tree is cloned, so the expression's own tree is not changed
      * here.
      */
     public static String expandUserFunctions(MapExpression expr, ITechnology techno, Map<String, Object> expChildren)
             throws MappingException, AdapterException {
         ExpressionNode tree = expr.getParseTree();
         // An expression that has no parse tree is returned as its text, with no expansion done.
         if (tree == null) return expr.getText();

         String oldParsedText = expr.getParsedText();
         tree = tree.cloneTree();

         // Convert all double quoted strings into AngleBracketedIdentifierNode's.
         // That way the test in getFunctionCallList which excludes function calls
         // in quoted strings will be bypassed when searching for function calls.
         // We'll return them to double quoted strings at the end.
         ExpressionParserManager.reparseAngleBracketedIdentifiers(tree);

         MapRootContainer rootContainer = expr.getRootContainer();
         AdapterBase adapter = rootContainer.getAdapter(); // does not change
         boolean expansionNeeded = true;

         int maxIterations = 30; // Protect against infinite loops
         // A pass repeats only if some replacement changed the parent's text. The counter caps the
         // work at 30 passes, which stops recursive functions from looping forever.
         while (expansionNeeded && maxIterations-- != 0) {
             expansionNeeded = false;

             List<ExpressionParserManager.FunctionCallInfo> functionCallList = ExpressionParserManager.getFunctionCallList(tree);

             List<IModelObject> allModelObjs = null;
             List<ITechnology> allTechnos = null;

             Map<ExpressionNode, ExpressionNode> processedCalls = new LinkedHashMap<ExpressionNode, ExpressionNode>();
             for (ExpressionParserManager.FunctionCallInfo fnCall : functionCallList) {
                 FunctionNode funcCallNode = fnCall.getFunctionNode();

                 // We skip the function call node if the parent is the same as
                 // one which we already processed.  This happens because we can
                 // potentially pick up function call nodes inside quoted strings
                 // which are already under the AngleBracketedIdentifierNode.
                 // Because of this, there will be duplicates in our list.

                 ExpressionNode parentNode = funcCallNode.getParentNode();
                 // The same call node can be listed twice under the same parent when it is reached
                 // through a quoted string too, so repeats are skipped.
                 if (processedCalls.get(funcCallNode) == parentNode) continue;
                 processedCalls.put(funcCallNode, parentNode);

                 List<UserFunctionInfo> userFunctionInfoList;

                 String funcCallName = fnCall.getFunctionName();
                 String funcCallQualifier = fnCall.getFunctionQualifier();
                 int paramCount = fnCall.getParameterCount();

                 userFunctionInfoList = rootContainer.getUserFunctionInfos(
                         funcCallQualifier, funcCallName, paramCount, techno);

                 // A call that matches no user function is left as it is.
                 if (userFunctionInfoList == null || userFunctionInfoList.size() == 0) continue;

                 // We assume that the first user function info on the list
                 // should always be the same one.  So we only retrieve the
                 // parameter information from the first user function info
                 // in the list.
                 UserFunctionInfo userFuncInfo = userFunctionInfoList.get(0);

                 // Now get function implementation.
                 FunctionSyntaxWrapper func = userFuncInfo.getFunction();
                 // Get implementation locally first - if not found there use techno.

                 if (allTechnos == null) {
                     // On first iteration initialization, get user functions.
                     // todo: Remember root container and check if it has changed
                     // on subsequent iterations.
                     allModelObjs = adapter.findAllModelObjectsOfType(ITechnology.class.getName());
                     allTechnos = AdapterBase.convertList(allModelObjs);
                 }

                 String implString = func.getImplementationString(techno, allTechnos);

                 // If there is no implementation for this technology, the call is left unexpanded.
                 if (implString == null) continue;

                 FunctionSyntaxWrapper implWrapper = new FunctionSyntaxWrapper(
                         func.getName(), func.getQualifiedName(), implString,
                         rootContainer);

                 // If the implementation uses named parameters, we must make sure we
                 // retrieve the correct parameter list - which means we must parse the
                 // function implementation, and then retrieve the right user function
                 // info from the list that is returned.

                 List<UserFunctionInfo> implInfoList = parseFunctionSyntax(implWrapper, false);
                 // Retrieve info from list that has same parameter count as call.
                 UserFunctionInfo theImplInfo = null;
                 // The implementation variant whose parameter count matches the call is used. If
                 // none matches, the raw implementation string is kept.
                 for (UserFunctionInfo implInfo : implInfoList) {
                     int implParamCount = implInfo.getParameterCount();
                     if (implParamCount == fnCall.getParameterCount()) {
                         theImplInfo = implInfo;
                         break;
                     }
                 }

                 if (theImplInfo != null) {
                     implString = theImplInfo.getFunction().getSyntaxString();
                 }

                 // Want to determine if we've already expanded the function call so it
                 // does not happen again.

                 ExpressionNode implTree = parseImplementation(implString,
                         userFuncInfo, funcCallNode, expChildren);
                 if (JAVA_LOGGER.isLoggable(Level.FINEST)) {
                     if (implTree instanceof FreeFormExpression) {
                         JAVA_LOGGER.finest("UDF implementation parse tree:\n" +
                                 ((FreeFormExpression)implTree).dump());
                     }
                 }
                 // Expansion is detected by comparing the parent's text before and after
                 // replacement, not by whether a replacement took place.
                 String beforeReplacement = parentNode.getText();
                 parentNode.replaceChildNode(funcCallNode, implTree);
                 String afterReplacement = parentNode.getText();

                 if (!afterReplacement.equals(beforeReplacement)) {
                     // func call was expanded.
                     expansionNeeded = true;
                 }
             }
         }

         // now expand parameterless functions.
         ExpressionRefVisitor refVisitor = new ExpressionRefVisitor();
         tree.accept(refVisitor);
         List<IModelObject> allModelObjs = null;
         List<ITechnology> allTechnos = null;

         // A zero-parameter function written as an object reference is replaced by its
         // implementation text. Only the first zero-parameter match is used.
         for (ObjectRefNode refNode : refVisitor.getObjectRefList()) {
             List<UserFunctionInfo> userFunctionInfoList =
                 rootContainer.getUserFunctionInfos(null,
                     refNode.getReferenceType() + refNode.getReferenceName(),
                     null,
                     techno);
             if (userFunctionInfoList != null) {
                 for (UserFunctionInfo userFuncInfo : userFunctionInfoList) {
                     if (userFuncInfo.getParameterCount() != 0) continue;
                     if (allTechnos == null) {
                         // On first iteration initialization, get user functions.
                         // todo: Remember root container and check if it has changed
                         // on subsequent iterations.
                         allModelObjs = adapter.findAllModelObjectsOfType(ITechnology.class.getName());
                         allTechnos = AdapterBase.convertList(allModelObjs);
                     }

                     String implString = userFuncInfo.getImplementationString(techno, allTechnos);
                     refNode.getParentNode().replaceChildNode(refNode, new StringNode(implString));
                     break;
                 }
             }

             // Only resolve the reference if it has no XRef key yet.
             if (refNode.getXRefKey() == null || refNode.getXRefKey().equals(""))
                 processRefObject(refNode, expr, adapter, expChildren);
         }

         // now expand parameterless functions (with column refs)
         refVisitor = new ExpressionRefVisitor();
         tree.accept(refVisitor);

         for (ColumnNode colNode : refVisitor.getColumnList()) {
             // only deal with 0 or 1 qualifier for now
             if (colNode.getQualifierCount() > 1) continue;
             String qual = ((colNode.getQualifierCount() == 1) ? colNode.getQualifier(0) : null);
             List<UserFunctionInfo> userFunctionInfoList =
                 rootContainer.getUserFunctionInfos(qual, colNode.getFullColumnName(), null, techno);
             if (userFunctionInfoList != null) {
                 for (UserFunctionInfo userFuncInfo : userFunctionInfoList) {
                   
                     if (userFuncInfo.getParameterCount() == 0) {
                         if (allTechnos == null) {
                             // On first iteration initialization, get user functions.
                             // todo: Remember root container and check if it has changed
                             // on subsequent iterations.
                             allModelObjs = adapter.findAllModelObjectsOfType(ITechnology.class.getName());
                             allTechnos = AdapterBase.convertList(allModelObjs);
                         }

                         String implString = userFuncInfo.getImplementationString(techno, allTechnos);

                         // we need to handle the case where there are quotes -around- the object ref.  In that case, we need
                         // to reparse the string and add all those nodes instead.  (UDF "UDF_5")
                         String colText = colNode.getColumnName();
                         // A column written in double quotes keeps its quotes around the
                         // substituted implementation text.
                         if (colText.startsWith("\"") && colText.endsWith("\"")) {
                             FreeFormExpression ffTree = new FreeFormExpression();
                             ffTree.addNode(new StringNode("\""));
                             ffTree.addNode(new StringNode(implString));
                             ffTree.addNode(new StringNode("\""));
                             colNode.getParentNode().replaceChildNode(colNode, ffTree);
                         } else {
                             // wasn't quotes
                             colNode.getParentNode().replaceChildNode(colNode, new StringNode(implString));
                         }
                         break;
                     }
                 }
             }
         }

         // return double quoted strings to their initial state.
         ExpressionParserManager.reparseDoubleQuotedIdentifiers(tree, false, true);
         ExpressionParserManager.reparseSingleQuotedIdentifiers(tree);

         // Make sure all objects references have correct type and qualifier.
         refVisitor = new ExpressionRefVisitor();
         tree.accept(refVisitor);

         // Every remaining object reference gets a qualifier and an XRef, which also registers it
         // in expChildren when that map is given.
         for (ObjectRefNode objRefNode : refVisitor.getObjectRefList()) {
             processRefObject(objRefNode, expr,adapter, expChildren);
         }
         ExpressionDeParser deparser = new ExpressionDeParser(expChildren != null);
         tree.accept(deparser);

         String result = deparser.toString();
         // The expression is invalidated only when it had parsed text and that text differs from
         // the result, which forces a reparse afterwards.
         if (oldParsedText != null) {
             if (!oldParsedText.equals(result)) {
                 expr.invalidateExpression();  // force reparsing after modifying
             }
         }
         if (JAVA_LOGGER.isLoggable(Level.FINEST)) {
             JAVA_LOGGER.finest("UDF expansion result: " + result);
         }
         return result;
     }

     /**
      * Resolves a reference to a model object and attaches an XRef, or stores it in expChildren
      * when that map is given. If the object is not found but the reference has a qualifier, it
      * retries by treating the qualifier as the name. Returns whether anything was resolved.
      */
     private static boolean processRefObject(ObjectRefNode refNode,
             MapExpression expr, AdapterBase adapter,
             Map<String, Object> expChildren) throws MappingException {
         IModelObject modelObj = refNode.getReferencedObject();
         String projectCode = null;

         if (expr != null) {
             // Reaching past this point with a null expr would fail at getReferenceCount below.
             projectCode = expr.getMapRootContainer().getProject().getCode();
         }

         if (modelObj == null) modelObj = findRefObject(refNode, null, expr, adapter);
         if (modelObj != null) {
             // An unqualified reference takes the part of the object's qualified name before the
             // first dot, e.g. "PROJ.VAR" gives "PROJ".
             if (refNode.getQualifier() == null) {
                 String qualifiedName = modelObj.getQualifiedName();
                 int index = qualifiedName.indexOf('.');
                 if (index >= 0) {
                     // set type to fully qualified type.
                     refNode.setQualifier(qualifiedName.substring(0, index));
                 }
             }
             // Our qualifier must be explicit - it cannot be a synonym.
              refNode.setIsExplicitQualifier(true);
             // A qualifier other than GLOBAL and other than the project code is marked as a table
             // alias.
             if (refNode.getQualifier() != null &&
                 !refNode.getQualifier().equals("GLOBAL") &&
                 projectCode != null &&
                 !refNode.getQualifier().equals(projectCode)) {
                 // If the qualifier is not the project or global space,
                 // then it must be a table alias in this context.

                 refNode.setQualifierIsTableAlias(true);
             }
             String fullRefName = refNode.getFullReferenceName();
             // Add xref to referenced object.
             MapExpressionXRef xRef = new MapExpressionXRef(
                     expr, modelObj, fullRefName,
                     "R" + expr.getReferenceCount(), (expChildren == null));
             if (expChildren != null) {
                 expChildren.put(xRef.getRefKey(), xRef.getReferencedObject());
             } else {
                 expr.addXRef(xRef);
             }

             return true;

         } else {
             String qualifier = refNode.getQualifier();
             if (qualifier != null) {
                 // The qualifier is retried as the reference name. If that resolves, the node is
                 // rewritten as "resolvedRef.originalName".
                 ObjectRefNode newRefNode = new ObjectRefNode(
                         null, refNode.getReferenceType(), qualifier);
                 if (processRefObject(newRefNode, expr,adapter, expChildren)) {
                     // Sometimes the reference type doesn't match the qualifier
                     // (e.g. variables allow a project code qualifier.)
                     // If we came up with the right qualified name, we should
                     // assume the qualifier is correct, but the reference type
                     // is wrong.
                     FreeFormExpression ff = new FreeFormExpression();
                     ff.addNode(newRefNode);
                     ff.addNode(new StringNode("."));
                     ff.addNode(new ColumnNode(refNode.getReferenceName(), null));
                     refNode.getParentNode().replaceChildNode(refNode, ff);
                     return true;
                 }
             }
             return false;
         }
     }

     /**
      * Looks the name up first as a sequence and then as a variable. For each, an unqualified name
      * is tried as "projcode.name" before the bare name. A project-code hit adds the project code
      * as the node's qualifier.
      */
     private static IModelObject findRefObject(ObjectRefNode refNode,
             ColumnNode colNode,  MapExpression expr, AdapterBase adapter) {
         String qualifiedName = refNode.getQualifiedName();
         String projQualifiedName = null;
         String projCode = null;

         if (refNode.getQualifierCount() == 0) {
             // expr is needed for unqualified names; a null expr fails here.
             projCode = expr.getRootContainer().getProject().getCode();
             // An unqualified name is looked up as projcode.name
             projQualifiedName = projCode + "." + refNode.getColumnName();
         }
         boolean addQual = false;

         String refObjGuid = null;
         String adapterInterfaceType = ISequence.class.getName();
         IModelObject modelObj = null;

         if (modelObj == null) {
             // We interpret a reference to an object w/o qualifier as projcode.varname
             if (projQualifiedName != null) {
                 modelObj = adapter.findModelObject(adapterInterfaceType,
                                 refObjGuid, projQualifiedName);
                 if (modelObj != null) {
                     refNode.addQualifier(projCode);
                     addQual = true;
                 }
             }
             if (modelObj == null) {
                 modelObj = adapter.findModelObject(adapterInterfaceType,
                                 refObjGuid, qualifiedName);
             }
         }

         adapterInterfaceType = IVariable.class.getName();
         if (modelObj == null) {
             if (projQualifiedName != null) {
                 modelObj = adapter.findModelObject(adapterInterfaceType,
                         refObjGuid, projQualifiedName);
                 if (modelObj != null) {
                     refNode.addQualifier(projCode);
                     addQual = true;
                 }
             }
             if (modelObj == null) {
                 modelObj = adapter.findModelObject(adapterInterfaceType,
                                 refObjGuid, qualifiedName);
             }
         }

         // A column node is rewritten only when the match came from the project-qualified name.
         if (modelObj != null && colNode != null && addQual) {
             // Need to fully qualify the column name.
             String colName = colNode.getColumnName();
             colName = colName.replace(qualifiedName, projQualifiedName);
             colNode.setColumnName(colName);
         }

         return modelObj;
     }

     /**
      * Get map from parameter name string to expression node.
      * @param callNode the function call node
      * @param userFuncInfo the function info for the called function
      * @return map from parameter name to the call's parameter expression
      * @throws ExpressionParseException if the parameter counts differ
      */
     public static Map<String, ExpressionNode> getCallParameterMap(
             FunctionNode callNode, UserFunctionInfo userFuncInfo)
             throws ExpressionParseException {
         // Maps each declared parameter name to the call's argument in the same position, e.g.
         // names [a, b] and call f(1, x) give {a=1, b=x}. The insertion order is kept.
         Map<String, ExpressionNode> result = new LinkedHashMap<String, ExpressionNode>();
         List<ExpressionNode> params = callNode.getParameters().getExpressions();
         List<String> paramNames = userFuncInfo.getParameterNames();

         if (params.size() != paramNames.size()) {
             throw new ExpressionParseException(
                     "CannotCallUDFMismatchParameterCount",
                     null, callNode.toString(),
                     userFuncInfo.getFunctionCallName());
         }

         Iterator<String> paramNameIter = paramNames.iterator();

         for (ExpressionNode param : params) {
             String paramName = paramNameIter.next();
             result.put(paramName, param);
         }
         return result;
     }

     /**
      * When a function is called, we want to take the function
      * implementation - and replace the parameters with the values
      * received in the function call.  This will return the resulting
      * tree structure.
      *
      * @param implString the function implementation string
      * @param functionInfo the function info for the function
      * @param callNode the function call node
      * @param expChildren map from xref keys to referenced objects, or null
      * @return the expanded function implementation syntax tree 
      * @throws ExpressionParseException if a parameter cannot be resolved
      */
     public static ExpressionNode parseImplementation(String implString, UserFunctionInfo functionInfo,
             FunctionNode callNode, Map<String, Object> expChildren) throws ExpressionParseException {

         // Parse function implementation string.
         ExpressionNode tree = ExpressionParserManager.parse(implString);

         // We want to make sure any table aliases are parsed correctly
         // Otherwise, the function will get translated incorrectly
         // if the table alias has the same name as a user function.
         ExpressionParserManager.reparseAngleBracketedIdentifiers(tree);

         // Allow double quoted strings which are not refs to
         // eventually get converted to CSTRING's
         ExpressionParserManager.reparseDoubleQuotedIdentifiers(tree, false, true);
         ExpressionParserManager.reparseSingleQuotedIdentifiers(tree, true);

         if (JAVA_LOGGER.isLoggable(Level.FINEST)) {
             if (tree instanceof FreeFormExpression) {
                 JAVA_LOGGER.finest("UDF implementation parse tree (before substitution):\n" +
                         ((FreeFormExpression)tree).dump());
             }
         }

         // Now get function calls from the implementation.
         List<ExpressionParserManager.FunctionCallInfo> funcCalls = ExpressionParserManager.getFunctionCallList(tree);

         // Retrieve a map from parameter names to parameter values.
         Map<String, ExpressionNode> callParamMap =
             getCallParameterMap(callNode, functionInfo);

         // Each "$(name)" call in the implementation is replaced by a copy of the matching call
         // argument. A name with no argument in the call throws.
         for (ExpressionParserManager.FunctionCallInfo funcCall : funcCalls) {
             if (funcCall.getFunctionName().equals("$")) {
                 String paramName = getParameterName(funcCall.getFunctionNode(), "InvalidUDFImplementationParameter", implString);
                 ExpressionNode paramNode = callParamMap.get(paramName);
                 if (paramNode != null) {
                     // At this point, before we replace the function with the parameter
                     // substitution, we remove any extra parameter types that might be
                     // in a following free form expression.

                     ExpressionNode functionParentNode = funcCall.getFunctionNode().getParentNode();
                     if (functionParentNode instanceof FreeFormExpression) {
                         FreeFormExpression functionParentFF = (FreeFormExpression)functionParentNode;
                         List<ExpressionNode> childNodes = functionParentFF.getNodes();
                         ExpressionNode prevNode = null;
                         int index = 0;
                         // A type marker such as "n1" or "s" that comes right after a function
                         // node is removed from the tree. The loop keeps iterating over the live
                         // node list while nodes are removed, so this depends on getNodes
                         // returning a list that can be iterated this way.
                         for (ExpressionNode childNode : childNodes) {
                             if (prevNode instanceof FunctionNode && childNode instanceof ColumnNode) {
                                 ColumnNode colNode = (ColumnNode)childNode;
                                 String colText = colNode.getText();
                                 if (colText.startsWith("n") || colText.startsWith("s") || colText.startsWith("d")) {
                                     // What follows n, s, or d should be a number.
                                     boolean colTextEndIsNumber = true;
                                     // A lone "n", "s" or "d" counts as a type marker. A longer
                                     // one counts only if the rest decodes as an integer, e.g.
                                     // "n2" but not "name".
                                     if (colText.length() > 1) {
                                         // What follows n, s, or d should be a number.
                                         String colTextEnd = colText.substring(1, colText.length());
                                         try {
                                             Integer.decode(colTextEnd);
                                         } catch (NumberFormatException ex) {
                                             colTextEndIsNumber = false;
                                         }
                                     }
                                     if (colTextEndIsNumber) {
                                         // Remove from functionParentFF, not from the child node's parent.
                                         functionParentFF.removeNode(childNode);   
                                     }
                                 }
                             }
                             prevNode = childNode;
                             index++;
                         }
                     }

                     // This handles the case where parameter substitution occurs in a function with a type
                     // specification.  For instance: udf1(p, i).  (-5)  nvl($i, 0)  ->  nvl(-5, 0)
                     ExpressionNode newSubTreeForParam = null;

                     // Match a clause of the form   (.+)\$\(.*\)   to see if our parameter usage is a function
                     // call on $(nsd...).  If it is then we just want the parameter call replaced by the parameter
                     // value
                     Matcher matcher = Pattern.compile("(.+)\\$\\(.*\\)").matcher(funcCall.toString());
                     if (matcher.matches()) {
                         // udf1(p, i).  nvl($i, 0)  ->  nvl(5, 0)
                         StringNode prefixNode = new StringNode(matcher.group(1));
                         FreeFormExpression newSubTree = new FreeFormExpression();
                         newSubTree.addNode(prefixNode);
                         newSubTree.addNode(paramNode.cloneTree()); // so we don't reference the same node twice
                         newSubTreeForParam = newSubTree;

                     } else {
                         // Each substitution uses a clone so that one argument node is never
                         // attached at two places in the tree.
                         newSubTreeForParam = paramNode.cloneTree();    // so we don't reference the same node twice
                     }

                     // If we are inside a string, we have to resolve all column nodes
                     // to their string substitutes, and then replace the column node with
                     // another string node.

                     if (funcCall.getFunctionNode().isInsideReparsedQuotedString()) {
                         ExpressionRefVisitor refVisitor = new ExpressionRefVisitor();
                         refVisitor.visit(newSubTreeForParam);
                         List<ColumnNode> colList = refVisitor.getColumnList();
                   for (ColumnNode colNode : colList) {
                        String xrefKey = colNode.getXRefKey();
                        colNode.setXRefKey("");
                                if (expChildren != null && xrefKey != null) {
                                     Object childObj = expChildren.get(xrefKey);
                                        if (childObj != null && childObj instanceof Expression &&
                                            colNode.getParentNode() != null) {
                                              String expandedText = ((Expression)childObj).getText();
                                      colNode.getParentNode().replaceChildNode(colNode, new StringNode(expandedText));
                                                                             }
                           }
                     }
                     
                     }
                     newSubTreeForParam.trim();  // remove extra whitespace
                     funcCall.getFunctionNode().getParentNode().replaceChildNode(funcCall.getFunctionNode(), newSubTreeForParam);
                 } else {
                     throw new ExpressionParseException(
                             "UDFImplementationParameterNotFoundInSyntax",
                             null, paramName, functionInfo.getFunction().getQualifiedName());
                 }
             }
         }

         if (JAVA_LOGGER.isLoggable(Level.FINEST)) {
             if (tree instanceof FreeFormExpression) {
                 JAVA_LOGGER.finest("UDF implementation parse tree (after substitution):\n" +
                         ((FreeFormExpression)tree).dump());
             }
         }

         // Now iterate through all variable references and published columns to
         // substitute parameter values.  UPDATE: Now iterate through
         // all columns and parameter references which appear as low level
         // names without qualifiers - some of these low level names are
         // actually varrefs which will get reparsed later - and that is where
         // the parameter substitution actually occurs as we readd the column
         // nodes to the tree (which are the first qual of the X.Y.Z names.)

         ExpressionRefVisitor refVisitor = new ExpressionRefVisitor();
         tree.accept(refVisitor);
         int unnamedParamCount = 0;

         // The column name and each of its qualifiers are checked as possible "$" parameters.
         // Names starting with "$$" are skipped, and empty names get generated names "$0", "$1",
         // and so on.
         for (ColumnNodeBase columnNode : refVisitor.getColumnBaseList()) {
             List<String> nameAndQualifiers = columnNode.getQualifiers();
             nameAndQualifiers.add(0, columnNode.getColumnName());
             for (String paramName : nameAndQualifiers) {
                 if (paramName.startsWith("$$")) continue;
                 if (paramName.length() == 0) paramName = "$" + unnamedParamCount++;
                 if (paramName.startsWith("$") && paramName.length() > 1) {
                    ExpressionNode paramNode = callParamMap.get(paramName);
                    if (paramNode != null) {
                        if (columnNode.isInsideReparsedQuotedString()) {
                            // replace nested columns with already generated replacement xref's

                            ExpressionRefVisitor refVisitor2 = new ExpressionRefVisitor();
                            refVisitor2.visit(paramNode);
                            List<ColumnNode> colList = refVisitor2.getColumnList();
                            for (ColumnNode colNode : colList) {
                                String xrefKey = colNode.getXRefKey();
                                colNode.setXRefKey("");
                                if (expChildren != null && xrefKey != null) {
                                    Object childObj = expChildren.get(xrefKey);
                                    if (childObj != null && childObj instanceof Expression &&
                                        colNode.getParentNode() != null) {
                                        String expandedText = ((Expression)childObj).getText();
                                               colNode.getParentNode().replaceChildNode(colNode, new StringNode(expandedText));
                                                                     }
                                   }
                            }
                        }
                        ExpressionNode paramCopy = paramNode.cloneTree();
                        paramCopy.trim();
                        // A clone of the call's argument node is put into the tree, as in the
                        // "$(...)" substitution above.
                        columnNode.getParentNode().replaceChildNode(columnNode, paramCopy);
                        continue;
                    }
                 }
             }
         }

       return tree;
     }
     
     /**
      * Returns an alias not yet in aliasSet and adds it to the set. Length is measured in UTF-8
      * bytes. On a clash it appends "_1", "_2" and so on, shortening the base so the result still
      * fits, e.g. max 8 and "CUSTOMERS" taken gives "CUSTOM_1".
      */
     public static String getUniqueAlias(String proposedName, int maxLength, Set<String> aliasSet) throws MappingException, AdapterException {
         //Generate a unique alias by adding a number to the end if the proposed name already exists
         int suffix = 1;
         String newAlias = null;
         //Make sure proposed name isn't too long, but keep in mind that we might have to tweak length again below
         //even if it is short enough when we find an alias that is already used, in order to add a number to the end
         if (SnpsStringTools.getByteLength(proposedName) > maxLength) {
             proposedName = SnpsStringTools.truncateWhenUTF8(proposedName, maxLength);
         }
         newAlias = proposedName;
         //If alias is already used, add a number and see if that is available, and if not, try one number higher...
         while (aliasSet.contains(newAlias)) {
             //If proposed name plus suffix is too long, chop off the end of the proposed name
             int maxLength1 = maxLength - 1 - Integer.toString(suffix).length();
             if (SnpsStringTools.getByteLength(proposedName) > maxLength1) {
                 proposedName =  SnpsStringTools.truncateWhenUTF8(proposedName, maxLength1);
             }
             newAlias = proposedName + "_" + suffix++;
         }
         // The set is changed in place, so later calls with the same set will not hand out this
         // alias again.
         aliasSet.add(newAlias);
         return newAlias;
     }


}
