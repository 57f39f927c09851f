package oracle.odi.domain.odireference;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.adapter.flexfields.IFlexFieldValue;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.mapping.generation.ArrayExpression;

import org.apache.commons.lang.StringUtils;

/**
 * This is a class with static functions, this class should never be instantiated.
 *
 * This class holds all the static functions which may be used many times by different
 * ODI Commands.
 */

public class OdiRefUtils
{

    public static final Logger JAVA_LOGGER = Logger.getLogger("oracle.odi.odireference");
	public static final String PK_SNP_TABLE = "PK_SNP_TABLE";
    public static final String SNPS_END_KEY   = "$$SNPS_END_KEY";
    public static final String SNPS_START_KEY = "$$SNPS_START_KEY";
    public static final String SNPSCRLF       = "SNP$CR";
	
 /**
  * This function replaces the <I>pattern</I> by the string <I>replacement</I> in
  * the given <I>source</I>.
  *<BR>
  *<UL>
  *<LI>A valid pattern has a matching opening braces ( just before the substitutee
  *and a matching closing braces ) after the substitutee.
  *<LI>The opening and closing braces are optional.
  *</UL>
  */
  public static String torrorixPatternReplace(String source, String pattern, String replacement)
  {
    return torrorixPatternReplace(source, pattern, replacement, 0);
  }

  private static String torrorixPatternReplace(String source, String pattern, String replacement, int fromIndex)
  {
    int indx = source.indexOf(pattern, fromIndex);
    if( indx < 0 )
      return source;

    boolean validMatch = true;
    //Check for Matching opening brace
    //NULL is treated as opening brace (only for previous element)
    if(indx > 0)
    {
      char precedingChar = source.charAt(indx - 1);
      if((precedingChar != '(') && !Character.isWhitespace(precedingChar))
        validMatch = false;
    }

    //Check for Matching closing brace
    //NULL is treated as closing brace (only for after element)
    if(validMatch && (indx + pattern.length()) < source.length())
    {
      char followingChar = source.charAt(indx + pattern.length());
      if((followingChar != ')') && !Character.isWhitespace(followingChar))
        validMatch = false;
    }
    // An occurrence that is not bounded is kept as it is, and the next one is tried; an empty
    // pattern stops at the end of the source.
    if(!validMatch)
    {
      return indx < source.length() ? torrorixPatternReplace(source, pattern, replacement, indx + 1) : source;
    }

    //requires string replacement
    StringBuffer ret = new StringBuffer(source.substring(0, indx));
    ret.append(replacement);

    // Recurse for the next object, in the rest of the source only
    if((indx + pattern.length()) < source.length())
      ret.append(torrorixPatternReplace(source.substring(indx + pattern.length(), source.length()), pattern, replacement));

    return ret.toString();
    
  }

  /** Removes the quotes from a given string.

      @param  s  String with quotes.
      @return  String without quotes.
   */
   public static String removeQuotes(String s)
   {
      //Handle Null return from the argument.
      if (s == null)
         return "";
      StringBuffer insb  = new StringBuffer(s);
      StringBuffer outsb = new StringBuffer();
         
      // This method uses a simple state machine to "protect" <% .. %> 
      // statements. 
      // States : 0 : no '%' found
      //          1 : '<' found ...
      //          2 : '%' found ...
      //          3 : '%' found (after a '%' also)
      char    escapeChar = ' ';
      int     state      = 0;
      
      for (int i = 0; i < insb.length(); i++)
      {
        char c = insb.charAt(i);
        // Toggle escaping 
        if (state==0) {
          if (c=='<') state = 1;
        }
        else if (state == 1) {
          state = 0;
          if (c == '%') {
            escapeChar = c;
            state      = 2;
          }
        }
        else if (state == 2) {
          // escapeChar is always '%' here, so state 2 waits for the '%' that may close the block.
          if (c==escapeChar) state = 3;
        }
        else if (state == 3) {
          if (c=='>') {
            escapeChar = ' ';
            state      = 0;
          }
          else state = 2;
        }
        // Delete quotes (but not inside % parse) 
        if (c != '\"' || state > 0) {
          outsb.append(c);
        }
      }
      // Return string no quotes 
      return outsb.toString();
   }


   /**
     *This function returns a string which is the result of replacing all occurances of the
     *<I>pattern</I> in <I>source</I> by <I>replacement</I>.
     */
   public static String replaceAll(String s, String p, String n)
   {
     // Case "no pattern to replace"
     int indx = s.indexOf(p);
     // An empty pattern replaces nothing.
     if (indx < 0 || p.length() == 0) return s;

     // Case pattern to be replaced
     StringBuffer ret = new StringBuffer(s.substring(0, indx));
     ret.append(n);
     // Recursive call on the rest after the pattern, so a replacement that holds the pattern is
     // not searched again
     if ((indx+p.length()) < s.length())
       ret.append(replaceAll(s.substring(indx+p.length(), s.length()), p, n));

     return ret.toString();
   }

 /**
  * Converts an array of Strings to a string, separated by a delimiter
  */
  public static String valueStringConstruct(String[] values, String delimiter,String prefix, String suffix)
  {
    if(values == null || values.length == 0)
      return "";

    // Trailing nulls are skipped so that no delimiter follows the last real value; for {"a", null,
    // "b", null} this gives "a,b" with ',' as delimiter.
    int lastNonNullIndex = values.length - 1;
    for(int j = values.length - 1; j >= 0; j--)
    {
      if(values[j] == null)
        lastNonNullIndex--;
      else
        break;
    }

    StringBuffer s = new StringBuffer();
    // If every value is null, neither prefix nor suffix is written and the result is empty.
    if (lastNonNullIndex >= 0 && prefix!=null)
    {
      s.append(prefix);
    }
    for(int i = 0; i < values.length; i++)
    {
      // Nulls in the middle add neither a value nor a delimiter.
      if(values[i] != null)
      {
        s.append(values[i]);
        if(i < lastNonNullIndex)
          s.append(delimiter);
      }
    }
    if(lastNonNullIndex >= 0 && suffix != null && suffix.length() > 0)
      s.append(suffix);
    // The joined text is unescaped after prefix and suffix are added, so escapes in them are
    // resolved too.
    return SnpsStringTools.unescape(s.toString());
  }

  public static String getHexValue(String s) 
  {
    char[] cArray = s.toCharArray();
    // Only the first character is used; an empty string throws StringIndexOutOfBoundsException.
    // For "A" the result is "41".
    int value = cArray[0];
    int result = new Integer(value);
    String hex = Integer.toHexString(result);
    return hex;
  }
  /**
   * The function below prefixes every character '\' and '$' with a '\', which escapes them.
   *
   * @param s The String where characters will be escaped.
   * @return String.
   */
  public static String escapeSpecialCharacters(String s)
  {

    StringBuffer insb  = new StringBuffer(s);
    StringBuffer outsb = new StringBuffer();

    for (int i = 0; i < insb.length(); i++)
    {
      char c = insb.charAt(i);
      // This is needed because Matcher.replaceAll treats backslash and '$' in the replacement as
      // escape and group-reference markers.
      if (c == '\\' || c=='$' ) outsb.append('\\');
      outsb.append(c);
    }

    return outsb.toString();
  }

  /**
   * This static method replaces a regex in a string by a string.
   *
   * @param str  The String where regex will be replaced.
   * @param regex The String to search for.
   * @param repl The String use to replace regex String found.
   * @return String.
   */
  public static String replacePattern(String str, String regex, String repl) {
      // An invalid regex or a null argument returns str unchanged instead of throwing.
      try {
         Pattern pc = Pattern.compile(regex);
         Matcher m = pc.matcher(str);
         return m.replaceAll(escapeSpecialCharacters(repl));
      } catch (Exception e) {
         return str;
      }
  }

    /**
     * Builds the file description block of the given datastore and its columns.
     */
    @SuppressWarnings("unchecked")
    public static String getMetadataForSnpsJDBCDrivers(OdiDataStore targetDataStore) {
        if (targetDataStore == null) {
            return "";
        }
        // Values are read from the real object, so a shortcut describes its target datastore.
        OdiDataStore realStore = targetDataStore.getRealObject();
        StringBuffer descTxt = new StringBuffer( "/*" );
        descTxt.append( SNPS_START_KEY ).append( SNPSCRLF );
        descTxt.append( "DWG_TABLE" ).append( SNPSCRLF );
        descTxt.append( "TABLE_NAME=" ).append( SnpsStringTools.replaceNVL(realStore.getName()) ).append( SNPSCRLF );
        descTxt.append( "LOAD_FILE=" ).append( SnpsStringTools.replaceNVL("<?=snpRef.getObjectName(" + SnpsStringTools.getQuotedString("L") + ", " + SnpsStringTools.getQuotedString(realStore.getResourceName()) + ", " + SnpsStringTools.getQuotedString("D") + ") ?>") ).append( SNPSCRLF );
        
        OdiDataStore.FileDescriptor fileDesc = realStore.getFileDescriptor();
        if(fileDesc != null) {
            descTxt.append( "FILE_FORMAT=" ).append( SnpsStringTools.replaceNVL(fileDesc.getFormatString()) ).append( SNPSCRLF );
            //for the field separator and row separator we need to convert them from a java string to a hex representation
            descTxt.append( "FILE_SEP_FIELD=" ).append( SnpsStringTools.replaceAll(SnpsStringTools.replaceNVL(fileDesc.getFieldSeparator()), "\\u", "0x") ).append( SNPSCRLF );
            descTxt.append( "FILE_SEP_LINE=" ).append( SnpsStringTools.replaceAll(SnpsStringTools.replaceNVL(fileDesc.getRowSeparator()), "\\u", "0x") ).append( SNPSCRLF );
            descTxt.append( "FILE_FIRST_ROW=" ).append( SnpsStringTools.replaceNVL(String.valueOf(fileDesc.getSkipHeadingLines())) ).append( SNPSCRLF );
            descTxt.append( "FILE_ENC_FIELD=" ).append( SnpsStringTools.replaceNVL(fileDesc.getTextDelimiter()) ).append( SNPSCRLF );
            descTxt.append( "FILE_DEC_SEP=" ).append( SnpsStringTools.replaceNVL(fileDesc.getDecimalSeparator()) ).append( SNPSCRLF );
        } else {
            descTxt.append( "FILE_FORMAT=" ).append( SNPSCRLF );
            descTxt.append( "FILE_SEP_FIELD=" ).append( SNPSCRLF );
            descTxt.append( "FILE_SEP_LINE=" ).append( SNPSCRLF );
            descTxt.append( "FILE_FIRST_ROW=" ).append( SNPSCRLF );
            descTxt.append( "FILE_ENC_FIELD=" ).append( SNPSCRLF );
            descTxt.append( "FILE_DEC_SEP=" ).append( SNPSCRLF );
        }
        List<OdiColumn> tabelColumns = realStore.getColumns();
        for(OdiColumn col: tabelColumns) {
            OdiColumn.FileDescriptor colFileDesc = col.getFileDescriptor();
            // Each column block opens with an extra separator, which leaves an empty line before
            // DWG_COL.
            descTxt.append( "SNP$CR" ).append( "DWG_COL" ).append( SNPSCRLF );
            descTxt.append( "COL_NAME=" ).append( SnpsStringTools.replaceNVL(col.getName()) ).append( SNPSCRLF );
            if(col.getDataType()!=null)
                descTxt.append( "TYPE_NAME=" ).append( SnpsStringTools.replaceNVL(col.getDataType().getName()) ).append( SNPSCRLF );
            descTxt.append(  "ORDER=" ).append( SnpsStringTools.replaceNVL(String.valueOf(col.getPosition())) ).append( SNPSCRLF );
            if(col.getScale()!=null)
                descTxt.append( "SCALE=" ).append( SnpsStringTools.replaceNVL(col.getScale().toString()) ).append( SNPSCRLF );
            if(col.getLength() != null)
                descTxt.append( "PRECISION=" ).append( SnpsStringTools.replaceNVL(col.getLength().toString()) ).append( SNPSCRLF );
            if(colFileDesc != null) {
                descTxt.append( "LENGTH=" ).append( SnpsStringTools.replaceNVL(String.valueOf(colFileDesc.getBytes())) ).append( SNPSCRLF );
                if(colFileDesc.getStartPosition() != null)
                    descTxt.append( "LINE_OFFSET=" ).append( SnpsStringTools.replaceNVL(colFileDesc.getStartPosition().toString()) ).append( SNPSCRLF );
                if(colFileDesc.getRecordCodeList() != null)
                    descTxt.append( "REC_CODE_LIST=" ).append( SnpsStringTools.replaceNVL(StringUtils.join(colFileDesc.getRecordCodeList(), ",")) ).append( SNPSCRLF );
                if(colFileDesc.getLogicalFormat() != null)
                    descTxt.append( "LOGICAL_FORMAT=" ).append( SnpsStringTools.replaceNVL(colFileDesc.getLogicalFormat())).append( SNPSCRLF );
                if(colFileDesc.getDecimalSeparator() != null)
                    descTxt.append( "DEC_SEP=" ).append( SnpsStringTools.replaceNVL(colFileDesc.getDecimalSeparator())).append( SNPSCRLF );
                if(colFileDesc.getOnErrorOptionString() != null)
                	descTxt.append( "ACTION_ON_ERROR=" ).append( SnpsStringTools.replaceNVL(colFileDesc.getOnErrorOptionString())).append( SNPSCRLF );
            }
        }    
        descTxt.append( SNPS_END_KEY ).append( "*/\n" );
        return descTxt.toString();
    }
	
	
 /**
  * This function checks : 
  *<li>any flex field found in string, and build a list with it. 
  *@param String, return List<String>
  *</li>
  */
  public static List<String> getFlexFieldPatternList(String str)
  {
    List<String> fieldList  = new ArrayList<String>();
    int startInd = 0;
    int endInd = 0 ;
    //find the flex field Pattern
    while(str.indexOf('[', endInd) > -1){
      startInd = str.indexOf('[', endInd);
      // An unclosed '[' ends the scan; codes found before it are kept.
      if(str.indexOf(']', startInd) <= -1){
        JAVA_LOGGER.warning("Flex field string has no matching ] "+ str );
        break;
      }else {
         endInd = str.indexOf(']', startInd);
         fieldList.add(str.substring(startInd + 1, endInd  ));
      }
    }
    return fieldList;
  }
  
       /**
  * This function returns the value of the flex field with the given code
  * for the given object, or an empty string if it is not found.
  */
  public static String getFlexFieldsValues(OdiRef odiRef, IFlexFieldUser flexFieldAwareObj, String flexFieldCode)
  {
      String flexFieldValue = "";
      try{
          IOdiEntityManager em = ((OdiAdapter) odiRef.mapping.getAdapter()).getEntityManager();
          IOdiFlexFieldFinder finder = (IOdiFlexFieldFinder) em.getFinder(OdiFlexField.class);
          flexFieldAwareObj.initFlexFields(finder);
      }catch(AdapterException e){
          JAVA_LOGGER.warning("Cannot find value for flex field "+ flexFieldCode  );
          // On adapter failure the result is empty, the same as for a code that is not found.
          return "";
      }
      for(Object flexValueObj :flexFieldAwareObj.getFlexFieldsValues()){
        IFlexFieldValue flexValue = (IFlexFieldValue)flexValueObj;
        // The code is compared case-sensitively here, unlike replaceFlexFieldPatterns; if several
        // values match, the last one wins.
        if (flexValue.getCode().equals(flexFieldCode))
           flexFieldValue = flexValue.getValue() == null ? "" : flexValue.getValue().toString();
      }
      
    return flexFieldValue;
  }
  
  
  @SuppressWarnings("unchecked")
  public static Collection<IFlexFieldValue> getAllFlexFieldsValues(OdiRef odiRef, IFlexFieldUser flexFieldAwareObj)
  {
    try{
        IOdiEntityManager em = ((OdiAdapter) odiRef.mapping.getAdapter()).getEntityManager();
        IOdiFlexFieldFinder finder = (IOdiFlexFieldFinder) em.getFinder(OdiFlexField.class);
        flexFieldAwareObj.initFlexFields(finder);
    }catch(AdapterException e){
        JAVA_LOGGER.warning("Cannot find value for flex field for model object "+ flexFieldAwareObj.getName()  );
        // On adapter failure an empty collection is returned, never null.
        return new ArrayList<IFlexFieldValue>(0);
    }
    
    return flexFieldAwareObj.getFlexFieldsValues();
  }
  
    /**
     * Replaces every [CODE] flex field pattern in the given string by the value
     * of the matching flex field of the given object.
     */
    @SuppressWarnings("unchecked")
    public static String replaceFlexFieldPatterns(OdiRef odiRef, IFlexFieldUser flexFieldValueAwareObj, String substitutee) {
        Collection<IFlexFieldValue> flexFieldsValues = getAllFlexFieldsValues(odiRef, flexFieldValueAwareObj);
        List<String> fieldCodes = getFlexFieldPatternList(substitutee);
        if (flexFieldsValues != null && flexFieldsValues.size() > 0) {
            if (fieldCodes.size() > 0) {
                for (String code : fieldCodes) {
                    // Bracket codes with no flex field of that name are left in the string
                    // unchanged.
                    boolean notFound = true;
                    Iterator it = flexFieldsValues.iterator();
                    while (it.hasNext() && notFound) {
                        IFlexFieldValue Value = (IFlexFieldValue) it.next();
                        // Codes match case-insensitively, and only the first matching value is
                        // used.
                        if (Value.getCode().equalsIgnoreCase(code)) {
                            notFound = false;
                            if (Value.getValue() != null) {
                                substitutee =
                                        replacePattern(substitutee, "\\[" + Pattern.quote(code) + "\\]", Value.getValue().toString());
                            } else {
                                substitutee = replacePattern(substitutee, "\\[" + Pattern.quote(code) + "\\]", "");
                            }
                        }
                    }
                }
            }
        }
        return substitutee;
    }
  
    /**
     * Strip parentheses from beginning and end of string
     * @param input
     * @return
     */
    public static String stripParentheses(String input) {
        // Null, empty and whitespace-only input comes back as it is.
        if (StringUtils.isBlank(input)) {
            return input;
        }
            if (input.startsWith("(") && input.endsWith(")")) {
            // Only one outer pair is removed per step, repeatedly; "((a))" gives "a". The first
            // "(" must close at the last character, so "(a)+(b)" stays as it is; parentheses in
            // quotes are not counted.
            int depth = 0;
            char quote = 0;
            for (int i = 0; i < input.length() - 1; i++) {
                char c = input.charAt(i);
                if (c == quote) quote = 0;
                else if (quote == 0 && (c == '\'' || c == '"')) quote = c;
                else if (quote == 0 && c == '(') depth++;
                else if (quote == 0 && c == ')' && --depth == 0) return input;
            }
            return stripParentheses(input.substring(1, input.length() - 1));
            } else {
                return input;
            }
    }
  
  /*
     * This function returns a list of components of the given type parsed from a given mapping.
     */
    @SuppressWarnings("unchecked")
    public static List<IMapComponent> getComponents(OdiRef odiRef, String componentType) {
        List<IMapComponent> componentsList;
        try {
            // Any failure yields an empty list, so callers cannot tell an error from having no
            // components.
            componentsList = odiRef.mapping.getAllComponentsOfType(componentType);
        } catch (Exception e) {
            JAVA_LOGGER.warning("Cannot find  get Components of " + componentType);
            return new ArrayList<IMapComponent>(0);
        }

        return componentsList;
    }
  
  /*
     * This function returns filter id abstracted from a Array expression .
     * @Param exp is the arrayExpression from where we need to get the id
     */
    @SuppressWarnings("unchecked")
    public static String getExpressionID(ArrayExpression exp) {
        String expressionID;
        try {
            // A missing mapping object, or one that is not an IRoot, gives an empty id.
            if (exp == null || exp.getMappingObject() == null ||
                !(exp.getMappingObject() instanceof IRoot)) {
                return "";
            }
            expressionID = ((IRoot) exp.getMappingObject()).getGUID();
        } catch (Exception e) {
            JAVA_LOGGER.warning("Cannot get exp id of " + exp);
            return "";
        }

        return expressionID;
    }
  
  /*
     * This function returns an array of string parsed from an Array expression list .
     * @Param expressions is the array passed from where we need to get the id
     */
    @SuppressWarnings("unchecked")
    public static String[] getArrayExpressionsIDS(List<ArrayExpression> expressions) {
        List<String> expressionIDS = new ArrayList<String>();
        if (expressions != null) {
            for (ArrayExpression expression : expressions) {
                // Every expression adds an entry, empty when it has no id, so positions stay
                // aligned with the input list.
                expressionIDS.add(getExpressionID(expression));
            }
        }
        return expressionIDS.toArray(new String[0]);
    }
	
 
  /** 
   * <P>Prepares a string object by adding delimiters to it when needed
   * (depending on the given technology) </P> 
   * 
   * @param s The string to process 
   * @param tech The technology the string may apply to 
   * 
   * @return The newly prepared string 
   */
    public static String addDelimiters(String s, ITechnology tech) {
        
        if (tech != null) {
            
            ILanguage language = tech.getDefaultLanguageImpl();
            
            if (language != null) {
                
                char[]  delimiters      = language.getObjectDelimeters();
                // Case folding uses the English locale so that locale-specific rules do not change
                // the comparison. PostgreSQL folds to lower case, every other technology to upper
                // case.
                String  name            = tech.getInternalName().equalsIgnoreCase("POSTGRESSQL") ? s.toLowerCase(Locale.ENGLISH) : s.toUpperCase(Locale.ENGLISH);
                boolean isCaseSensitive = language.isObjectNamesCaseSensitive();        
                
                boolean containWordSep = false;
                String wordSep = "";
                char[] wordSepChars = language.getWordSeparators();
                if (wordSepChars != null) {
                  wordSep = String.valueOf(wordSepChars);
                }
                // Space, tab, CR and LF always count as word separators, whatever the language
                // lists.
                wordSep = wordSep + " \t\r\n";
                for (char c : wordSep.toCharArray()) {
                  if (s.indexOf(c) >= 0) {
                    containWordSep = true;
                    break;
                  }
                }
                // Delimiters are added when the name contains a separator, or when its case
                // differs from the folded form in a case-insensitive language. They need exactly
                // an opening and a closing character.
                if (containWordSep || (!name.equals(s) && !isCaseSensitive)) {
                  if (delimiters != null && delimiters.length == 2) {
                    s = delimiters[0] + s + delimiters[1];
                  }
                }
            }
        }
        
        return s;
    }
	
}
