package oracle.odi.domain.mapping.expression.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNodeBase;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionListNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.expression.parser.tree.FreeFormExpression;
import oracle.odi.domain.mapping.expression.parser.tree.FunctionNode;
import oracle.odi.domain.mapping.expression.parser.tree.StringNode;

/**
 * Parses expression text into expression trees and re-parses quoted or
 * angle-bracketed identifiers found within those trees.
 */
public class ExpressionParserManager
{
    public static class FunctionCallInfo
    {
        FunctionNode mFuncNode;
        int mParameterCount;

        public FunctionCallInfo(FunctionNode funcNode)
        {
            mFuncNode = funcNode;
        }

        public String getFunctionName()
        {
            return mFuncNode.getName();
        }

        public int getParameterCount()
        {
            return mFuncNode.getParameters().getExpressionCount();
        }

        public String getFunctionQualifier()
        {
            return mFuncNode.getQualifier();
        }

        public List<ExpressionNode> getParameterNodes()
        {
            ExpressionListNode paramNode = mFuncNode.getParameters();
            return paramNode.getExpressions();
        }

        public FunctionNode getFunctionNode()
        {
            return mFuncNode;
        }

        @Override
        public String toString()
        {
            if (mFuncNode == null)
            {
                return "";
            }

            return mFuncNode.toString();
        }
    }

    public ExpressionParserManager()
    {
    }

    /**
     * Parses a string and returns the expression tree for the passed in string.
     *
     * @param text the text to parse
     * @return the expression tree, or null if the text is null
     * @throws ExpressionParseException if the parser fails to read the text
     */
    public static ExpressionNode parse(String text) throws ExpressionParseException
    {
        // Handle null scenario
        if (text == null)
        {
            return null;
        }

        // parsedLength is the number of characters of text already turned into nodes; each round
        // parses only the remainder, so it must grow every round or the loop would not end.
        int parsedLength = 0;
        // Holds the token at which the previous round stopped; its text has not been added to the
        // result yet and is added at the start of the next round.
        Token lastTokenOfPreviousSection = null;
        FreeFormExpression result = new FreeFormExpression();
        while (parsedLength < text.length())
        {
            // The token the parser stopped on is kept as plain text and parsing resumes after it,
            // so text the grammar cannot read never ends the whole parse.
            if (lastTokenOfPreviousSection != null)
            {
                /* Text wasn't parsed in last round, so we need to add this token's text. */
                result.addNode(new StringNode(lastTokenOfPreviousSection.image));
                lastTokenOfPreviousSection = null;
            }
            // Each round starts a fresh parser on the unparsed tail, so token line and column
            // positions are relative to textToParse, not to text.
            String textToParse = text.substring(parsedLength);
            Reader statementReader = new StringReader(textToParse);
            FreeFormExpressionParser parser =
                new FreeFormExpressionParser(statementReader);

            // A tab size of 1 makes the parser count a tab as one column, so endColumn matches the
            // character offset that endLength relies on.
            parser.setTabSize(1);
            try
            {
                // Reset reader to beginning of string
                statementReader.reset();
                ExpressionListNode listNode = parser.ExpressionList(null);
                // A single free-form result is flattened into the outer result instead of nested,
                // which keeps the tree one level deep across rounds.
                if (listNode.getExpressions().size() == 1 && listNode.getExpressions().get(0) instanceof FreeFormExpression)
                {
                    result.addAllNodes((FreeFormExpression)listNode.getExpressions().get(0));
                }
                else
                {
                    result.addNode(listNode);
                }
                lastTokenOfPreviousSection = listNode.getLastToken();

                if (lastTokenOfPreviousSection == null)
                {
                    parsedLength +=
                        textToParse.length(); // Whole text is parsed, so we are done.
                }
                else
                {
                    // endLength turns the token's end line and column into a character count
                    // within textToParse; for example, a token ending at line 2, column 3 in
                    // "ab\ncde" gives 3 + 3 = 6.
                    parsedLength +=
                            endLength(textToParse, lastTokenOfPreviousSection.endLine,
                                      lastTokenOfPreviousSection.endColumn);
                    // When the stopping token is the last text, no further round would run to add
                    // it, so it is added here.
                    if (parsedLength == text.length())
                    {
                        // We have just parsed last token.  Now we just need to add its text and return
                        // the tree.
                        result.addNode(new StringNode(lastTokenOfPreviousSection.image));
                        lastTokenOfPreviousSection = null;
                    }
                }
            }
            catch (IOException ioEx)
            {
                // The reader could not be reset for parsing
                throw new ExpressionParseException(ioEx, textToParse);
            }
            catch (ParseException parseEx)
            {
                // Character count up to the end of the token where parsing failed, measured in
                // textToParse.
                int errorTextLength =
                    endLength(textToParse, parseEx.currentToken.endLine,
                              parseEx.currentToken.endColumn);
                // The error is at the very end of the remaining text.
                if (errorTextLength == textToParse.length())
                {
                    // A trailing "(" is split off and the text before it is parsed again, so the
                    // part that does parse keeps its structure; only the "(" is kept as plain
                    // text.
                    if(textToParse.substring(errorTextLength - 1).equals("("))
                    {
                        // This recursion is shorter by one character, so it always ends; its
                        // result is a FreeFormExpression because parse only returns null for null
                        // input.
                        result.addAllNodes((FreeFormExpression)parse(textToParse.substring(0, errorTextLength - 1)));
                        result.addNode(new StringNode(textToParse.substring(errorTextLength - 1)));                        
                    }
                    else
                    {
                        result.addNode(new StringNode(textToParse));
                    }
                    parsedLength += errorTextLength; // jump to end of string
                }
                else if (errorTextLength < 2)
                {
                    // We have thrown a ParseException at the beginning of the string
                    // This usually means we might just have a piece of random text in the 
                    // expression (e.g. table alias)  We don't want to fail immediately here,
                    // So we will consider this a random character and continue.
                    result.addNode(new StringNode(Character.toString(text.charAt(parsedLength))));
                    // Skipping one character guarantees progress, so input the grammar never
                    // accepts still ends the loop, one character at a time.
                    parsedLength++;
                }
                else
                {
                    // Parses only the text before the failing token; the failing token then starts
                    // the next round, since parsedLength stops just before its last character.
                    result.addAllNodes((FreeFormExpression)parse(textToParse.substring(0, errorTextLength - 1)));
                    parsedLength += (errorTextLength -1); //jump errorTextLength - 1
                }
            }
        }
        return result;
    }

    /**
     * Finds all column/function nodes within the tree that have names enclosed
     * in angular brackets such as "<%#XREF.TABLE.COLUMN%>" and re-parses them
     * so that the XREFs are handled properly by exposing the "#XREF.TABLE.COLUMN"
     * elements as a separate nodes.
     * 
     * @param tree the tree to search
     * @return For client info only.  Indicates if there was a reparse or not
     * @throws ExpressionParseException 
     */
    public static boolean reparseAngleBracketedIdentifiers(ExpressionNode tree) throws ExpressionParseException
    {
        boolean result = false;
        List<ExpressionNode> children = tree.getChildren();
        if (children == null)
        {
            // If there are no children, then we have no work to do
            return result;
        }
        
        // A copy is iterated because replaceChildNode changes the child list of tree during the
        // loop.
        List<ExpressionNode> children2 = new ArrayList<ExpressionNode>(children);
        for (ExpressionNode child : children2)
        {
            boolean childrenNeedReparsing = true;
            if (child instanceof ColumnNode || child instanceof FunctionNode)
            {
                boolean colTextEnclosedInAngularBrackets = false;
                boolean colTextIsQualifiedName = false;
                String colText = "";
                if (child instanceof ColumnNode)
                {
                    ColumnNode colChild = (ColumnNode)child;
                    colText = colChild.getText();
                    colTextEnclosedInAngularBrackets = isColTextEnclosedInAngularBrackets(colText);
                    if(!colTextEnclosedInAngularBrackets)
                    {
                        // Fall back to checking the column's qualifier
                        colText = colChild.getQualifier();
                        colTextIsQualifiedName = true;
                        colTextEnclosedInAngularBrackets = isColTextEnclosedInAngularBrackets(colText);
                    }
                    // Column nodes have no children to search, so there is no recursion for them.
                    childrenNeedReparsing = false;
                }
                else if (child instanceof FunctionNode)
                {
                    FunctionNode funChild = (FunctionNode)child;
                    colText = funChild.getQualifiedName();
                    colTextIsQualifiedName = true;
                    colTextEnclosedInAngularBrackets = isColTextEnclosedInAngularBrackets(colText);
                }
                
                if (colTextEnclosedInAngularBrackets)
                {
                    // The markers are always two characters long;
                    // isColTextEnclosedInAngularBrackets requires more than 4 characters, so the
                    // inner text is never empty.
                    String escapeType = colText.substring(0, 2);
                    String escapeEndType = colText.substring(colText.length()-2, colText.length());
                    String escapedText = colText.substring(2, colText.length()-2);
                    ExpressionNode newTree = null;
                    try
                    {
                        newTree = ExpressionParserManager.parse(escapedText);
                    }
                    catch (ExpressionParseException ex)
                    {
                        // If we get a parse error, don't escape with angle brackets
                        MappingUtils.JAVA_LOGGER
                                .finest("Parse error when parsing inside angle-bracketed identifiers.  Text="
                                        + escapedText);
                        // The node is left unchanged when its inner text fails to parse, and its
                        // children are not searched.
                        continue;
                    }

                    // Need to reparse new tree for additional entities
                    reparseAngleBracketedIdentifiers(newTree);
                    
                    FreeFormExpression ffTree = new FreeFormExpression();
                    ffTree.addNode(new StringNode(escapeType));
                    ffTree.addNode(newTree);
                    ffTree.addNode(new StringNode(escapeEndType));
                    
                    // For a qualified name only the bracketed part goes into ffTree, so the rest
                    // of the node is cloned and added after it without its qualifiers.
                    if(colTextIsQualifiedName)
                    {
                        // If we have a qualified column name, we also need to connect to and reparse the
                        // column outside the angular brackets
                        ColumnNodeBase newChild = (ColumnNodeBase) child.cloneTree();
                        newChild.clearQualifiers();
                        newChild.setColumnName("");
                        if (child instanceof ColumnNode)
                        {
                            // Columns keep their own name, preceded by an empty qualifier
                            newChild.setColumnName(((ColumnNode)child).getColumnName());
                            // The empty qualifier makes the column print with a leading "." after
                            // the closing marker.
                            newChild.addQualifier("");
                        }
                        // Need to reparse new tree for additional entities
                        reparseAngleBracketedIdentifiers(newChild);
                        ffTree.addNode(newChild);
                        childrenNeedReparsing = false;
                    }
                    tree.replaceChildNode(child, ffTree);
                    result = true;
                }
            }
            if(childrenNeedReparsing)
            {
                boolean subResult = reparseAngleBracketedIdentifiers(child);
                result = result || subResult;
            }
        }
        return result;
    }
    
    /**
     * True only for text longer than 4 characters that opens and closes with the same marker pair,
     * for example "<%x%>"; null gives false.
     */
    private static boolean isColTextEnclosedInAngularBrackets(String colText)
    {
        if (colText != null && colText.length() > 4
            && ((colText.startsWith("<%") && colText.endsWith("%>"))
                || (colText.startsWith("<$") && colText.endsWith("$>"))
                || (colText.startsWith("<?") && colText.endsWith("?>"))
                || (colText.startsWith("<@") && colText.endsWith("@>"))))
        {
            return true;
        }
        return false;
    }

    /**
     * Calls reparseDoubleQuotedIdentifiers(ExpressionNode, boolean, boolean) with 'checkForUDFParams' defaulting to false
     * @param tree the tree to search
     * @param firstCharOnly only reparse identifiers whose quoted text begins with a reference
     * @return true if any identifiers were found
     * @throws ExpressionParseException
     */
    public static boolean reparseDoubleQuotedIdentifiers(ExpressionNode tree, boolean firstCharOnly) throws ExpressionParseException
    {
        return reparseDoubleQuotedIdentifiers(tree, firstCharOnly, false);
    }
    
    /**
     * Finds all column/function nodes within the tree that have names enclosed
     * in double quotes such as "#XREF.TABLE"."#XREF.COLUMN" and re-parses them
     * so that the XREFs are handled properly by exposing the "#XREF.TABLE" and
     * "#XREF.COLUMN" elements as separate nodes.
     * 
     * @param tree the tree to search
     * @param firstCharOnly only reparse identifiers whose quoted text begins with a reference
     * @param checkForUDFParams also reparse identifiers containing user function parameter references
     * @return true if any identifiers were found
     * @throws ExpressionParseException
     */
    public static boolean reparseDoubleQuotedIdentifiers(ExpressionNode tree, boolean firstCharOnly, boolean checkForUDFParams) throws ExpressionParseException
    {
        boolean result = false;
        List<ExpressionNode> children = tree.getChildren();
        if (children == null)
        {
            // If there are no children, then we have no work to do
            return result;
        }
        
        // A copy is iterated because replaceChildNode changes the child list during the loop.
        List<ExpressionNode> children2 = new ArrayList<ExpressionNode>(children);
        for (ExpressionNode child : children2)
        {
            StringNode outerJoinNode = null;
            List<String> qualifiers = null;
            int qualCount = 0;
            if (child instanceof ColumnNodeBase)
            {
                ColumnNodeBase colChild2 = (ColumnNodeBase)child;
                String colChild2XRefKey =colChild2.getXRefKey(); 
                // Nodes that already have a non-blank XREF key are skipped, and their children are
                // not searched.
                if(colChild2XRefKey  != null && colChild2XRefKey.trim().length() > 0)
                {
                    // Skip nodes that already carry an XREF key
                   continue; 
                }
                // Entries below qualCount are qualifiers, and the last entry is the column name.
                // qualCount marks where "." separators stop and the outer join marker may follow.
                qualifiers = colChild2.getQualifiers();
                qualCount = qualifiers.size();
                qualifiers.add(colChild2.getColumnName());
                outerJoinNode = colChild2.getOuterJoinMarker();
            }
            if(qualifiers != null && qualifiers.size() > 0)
            {
                FreeFormExpression ffTree = new FreeFormExpression();
                ffTree.setIsQuotedSubtree(true);
                boolean error = false;
                boolean found = false;
                for(int qi=0; qi < qualifiers.size(); qi++)
                {
                    String colText = qualifiers.get(qi);
                    boolean reparse = false;
                    if (colText.startsWith("\"") && colText.endsWith("\"") && colText.length() > 2)
                    {
                        String unquotedColText = colText.substring(1, colText.length()-1);
                        // This tests the quoted text, so index 0 is the quote; "> 0" finds a "#"
                        // or ":" anywhere inside the quotes.
                        boolean colTextContainsObjRef = colText.indexOf("#") > 0 || colText.indexOf(":") > 0;
                        boolean colTextStartsWithObjRef = unquotedColText.startsWith("#") || unquotedColText.startsWith(":");
                        // A parameter reference is "$" at the start, or "$" followed by optional
                        // spaces or tabs and "(".
                        boolean colTextContainsParamRef = unquotedColText.matches(".*\\$[ \t]*\\(.*") || unquotedColText.startsWith("$");
                        boolean colTextStartsWithParamRef = colTextContainsParamRef && unquotedColText.startsWith("$");
                        if (firstCharOnly)
                        {
                            // Only check if the text begins with an object or parameter reference
                            reparse = colTextStartsWithObjRef || (checkForUDFParams && colTextStartsWithParamRef);
                        }
                        else
                        {
                            reparse = colTextContainsObjRef || (checkForUDFParams && colTextContainsParamRef);
                        }
                    }
                    if (reparse)
                    {
                        found = true;
                        String escapedText = colText.substring(1, colText.length()-1);
                        
                        ExpressionNode newTree = null;
                        try
                        {
                            newTree = ExpressionParserManager.parse(escapedText);
                        }
                        catch (ExpressionParseException ex)
                        {
                            // If we get a parse error, don't reparse inside the double quotes
                            MappingUtils.JAVA_LOGGER
                                    .finest("Parse error when parsing inside double quotes.  Text="
                                            + escapedText);
                            error = true;
                            break;
                        }

                        ffTree.addNode(new StringNode("\""));
                        ffTree.addNode(newTree);
                        ffTree.addNode(new StringNode("\""));
                        // We checked for presence of outer join marker earlier, so we
                        //  add it to the last token here if we find it to indicate this
                        //  column uses the outer join special token notation
                        if(qi < qualCount)
                        {
                            ffTree.addNode(new StringNode("."));
                        }
                        else if(outerJoinNode != null)
                        {
                            ffTree.addNode(outerJoinNode);
                        }
                        result = true;
                    }
                    else
                    {
                        if (qi < qualCount)
                        {
                            // Pass through this element if it can't be reparsed
                            ffTree.addNode(new StringNode(colText));
                            ffTree.addNode(new StringNode("."));
                        }
                        else
                        {
                            /* The column name itself isn't reparsable; if a qualifier was,
                               pass in the column without its qualifiers */
                            if(found)
                            {
                                ExpressionNode newChild = child.cloneTree();
                                /* We had to clear out the original qualifiers since we
                                 added them to the FreeFormTree above. */
                                if (newChild instanceof ColumnNode)
                                {
                                    ((ColumnNode)newChild).clearQualifiers();
                                }
                                else if (newChild instanceof FunctionNode)
                                {
                                    ((FunctionNode)newChild).clearQualifiers();
                                }
                                
                                ffTree.addNode(newChild);
                            }
                        }
                        
                    }
                }
                if(found && !error)
                {
                    // The node is replaced only if at least one part was parsed again and none
                    // failed; a failed parse leaves the original node in place.
                    child.getParentNode().replaceChildNode(child, ffTree);
                }
            }
            // Runs on the original child even when it was replaced, so nodes nested in its
            // parameters are still searched.
            boolean subResult = reparseDoubleQuotedIdentifiers(child, firstCharOnly, checkForUDFParams);
            result = result || subResult;
        }
        return result;
    }
    
    /**
     * Finds all StringNodes that are recognized as complete single-quoted strings
     * and re-parses them for object references and user function invocations.
     * 
     * @param tree the tree to search
     * @return If any modification to the tree occurred
     * @throws ExpressionParseException 
     */
    public static boolean reparseSingleQuotedIdentifiers(ExpressionNode tree) throws ExpressionParseException
    {
        return reparseSingleQuotedIdentifiers(tree, false);
    }
    
    /**
     * Finds all StringNodes that are recognized as complete single-quoted strings
     * and re-parses them for object references and user function invocations.
     *
     * @param tree the tree to search
     * @param isUserFunctionImpl if "true", strings containing a "$" user function parameter
     *  reference are also reparsed.
     * @return If any modification to the tree occurred
     * @throws ExpressionParseException 
     */
    public static boolean reparseSingleQuotedIdentifiers(ExpressionNode tree, boolean isUserFunctionImpl) throws ExpressionParseException
    {
        boolean result = false;
        List<ExpressionNode> children = tree.getChildren();
        if (children == null)
        {
            // If there are no children, then we have no work to do
            return result;
        }
        
        // A copy is iterated because replaceChildNode changes the child list during the loop.
        List<ExpressionNode> children2 = new ArrayList<ExpressionNode>(children);
        for (ExpressionNode child : children2)
        {
            if(child instanceof StringNode)
            {
                StringNode strChild = (StringNode)child;
                FreeFormExpression ffTree = new FreeFormExpression();
                ffTree.setIsQuotedSubtree(true);
                boolean error = false;
                boolean found = false;
                String strText = strChild.getText();
                
                boolean reparse = false;
                String unquotedStrText = "";
                // Only a complete quoted string longer than two characters counts; "''" and a lone
                // "'" are never parsed again.
                if (strText.startsWith("'") && strText.endsWith("'") && strText.length() > 2)
                {
                    unquotedStrText = strText.substring(1, strText.length()-1);
                    boolean strTextContainsObjRef = ((strText.indexOf("#") >= 0) || (strText.indexOf(":") >= 0));
                    boolean strTextContainsUserFuncParam = strText.indexOf("$") >= 0;
                    // Looks like a call when "(" comes after the opening quote and the next
                    // character, with a ")" somewhere after it.
                    boolean strTextContainsUserFuncInvoc = (strText.indexOf("(") > 1) && (strText.indexOf(")") > strText.indexOf("("));
                    reparse = strTextContainsObjRef || (strTextContainsUserFuncParam && isUserFunctionImpl) || strTextContainsUserFuncInvoc;
                }
                if (reparse)
                {
                    found = true;
                    ExpressionNode newTree = null;
                    try
                    {
                        newTree = ExpressionParserManager.parse(unquotedStrText);
                    }
                    catch (ExpressionParseException ex)
                    {
                        // If we get a parse error, stop reparsing
                        MappingUtils.JAVA_LOGGER
                                .finest("Parse error when parsing inside single quotes.  Text="
                                        + unquotedStrText);
                        error = true;
                        // A parse failure stops the whole scan at this level; any remaining
                        // siblings are not examined.
                        break;
                    }
                    ffTree.addNode(new StringNode("'"));
                    ffTree.addNode(newTree);
                    ffTree.addNode(new StringNode("'"));
                    result = true;
                }
                else
                {
                    ffTree.addNode(new StringNode(strText));
                }
                // Strings that do not need parsing again are left in place; ffTree is then
                // discarded.
                if(found && !error)
                {
                    strChild.getParentNode().replaceChildNode(strChild, ffTree);
                }
            }
            else
            {
                boolean subResult = reparseSingleQuotedIdentifiers(child, isUserFunctionImpl);
                result = result || subResult;
            }
        }
        return result;        
    }

    /** Returns the length in characters of the passed in multi-line text up to
     *  the given column of the given line.
     */
    private static int endLength(String text, int numLines, int numCharsOnLastLine)
    {
        int result = 0;
        BufferedReader reader =
            new BufferedReader(new StringReader(text));
        try
        {
            String line = null;
            int lineCount = 0;
            while ((line = reader.readLine()) != null)
            {
                if (++lineCount < numLines)
                {
                    result += line.length() + 1;
                }
                else
                {
                    // A column past the end of a non-empty line is clamped to the whole text, so
                    // the result never exceeds text.length().
                    if(line.length() > 0  && numCharsOnLastLine > line.length())
                    {
                        // The column lies past the end of the line, so treat the
                        //  whole text as consumed
                        result = text.length();
                        break;
                    }
                    result += numCharsOnLastLine;
                    break;
                }
            }
        }
        catch (IOException e)
        {
            // Bail and return text length
            result = text.length();
        }
        return result;
    }

    /** Gets a List of all function calls within the given tree and returns them
     *  
     * @param expression the tree to search
     * @return the function calls found, empty if the expression is null
     */
    public static List<FunctionCallInfo> getFunctionCallList(ExpressionNode expression)
    {
        List<FunctionCallInfo> result = new ArrayList<FunctionCallInfo>();
        if (expression == null)
        {
            return result;
        }

        ExpressionRefVisitor refVisitor = new ExpressionRefVisitor();
        expression.accept(refVisitor);
        List<FunctionNode> funcNodes = refVisitor.getFunctionList();
        for (FunctionNode funcNode : funcNodes)
        {
            // Parameters are not needed here; FunctionCallInfo reads them when asked.
            funcNode.getParameters();
            result.add(new FunctionCallInfo(funcNode));
        }
        return result;
    }

    /**
     * Replaces the last qualifier of every column whose last qualifier equals oldTableName,
     * changing parseTree itself, and returns the tree printed as text again. The match is
     * case-sensitive.
     */
    public static String substituteTableName(FreeFormExpression parseTree, String oldTableName, String newTableName){
        ExpressionRefVisitor refVisitor = new ExpressionRefVisitor();
        refVisitor.visit(parseTree);
        List<ColumnNode> colNodes=refVisitor.getColumnList();
        for(ColumnNode colNode:colNodes){
            if(colNode.getQualifierCount()>0){
                String lastQualifier=colNode.getLastQualifier();
                if(lastQualifier!=null && lastQualifier.equals(oldTableName)){
                    colNode.setQualifier(colNode.getQualifierCount()-1, newTableName);
                }
            }
        }
        ExpressionDeParser deparser = new ExpressionDeParser();
        deparser.visit(parseTree);

        return deparser.toString();
    }
}
