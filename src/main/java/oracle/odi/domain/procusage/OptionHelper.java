package oracle.odi.domain.procusage;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.project.ProcedureOption.OptionType;
import oracle.odi.domain.project.interfaces.compatibility.EmptyExpression;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;

/**
 * This class helps manage options values: 
 *  transform them from a database format to a more user-friendly format
 * 
 */
public class OptionHelper {

    private static final String OPTION_TYPE = "OptionType";
    
    public static final int MAX_SHORT_TEXT_LENGTH = 250;
    public static final String CHECKBOX_TRUE = "1";
    public static final String CHECKBOX_FALSE = "0";
    
    /**
     * Verify the type of the value
     * 
     * @param pValue value to set
     * @param pOptionType option type of the calling option
     * @return a value which is the good type
     */
    public static Object checkValueType(Object pValue, OptionType pOptionType) {
        
        // LONG_TEXT accepts either a String or an Expression. The other types each require one
        // Java type, and an unknown type throws.
        if( pOptionType == OptionType.LONG_TEXT ){
            if( pValue instanceof String ){
                return pValue;
            } else {
                Assert.isInstanceOf(Expression.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE
                    , Expression.class.getSimpleName()
                    , OPTION_TYPE
                    , "EXPRESSION");
                return pValue;
            }
        } else if( pOptionType == OptionType.SHORT_TEXT ){
            Assert.isInstanceOf(String.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE 
                                    , String.class.getSimpleName()
                                    , OPTION_TYPE
                                    , OptionType.SHORT_TEXT.name());
            return pValue;
        } else if( pOptionType == OptionType.CHECKBOX ){
            Assert.isInstanceOf(Boolean.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE 
                , Boolean.class.getSimpleName()
                , OPTION_TYPE
                , OptionType.CHECKBOX.name());
            return pValue;
        } else if( pOptionType == OptionType.CHOICE){
            Assert.isInstanceOf(String.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE 
                , String.class.getSimpleName()
                , OPTION_TYPE
                , OptionType.CHOICE.name());
            return pValue;
        }
        
        throw new DomainRuntimeException(Messages.ERR_PROCUSAGE_UNKNOWN_OPTION_TYPE);
    }
    
    /**
     * Create a value of the option from a value stored in the database 
     * 
     * @param pShortValue short value to parse
     * @param pLongValue long value to parse
     * @param pOptionType option type of the calling option
     * @return a value which is the good type
     */    
    public static Object getValue(String pShortValue, String pLongValue, OptionType pOptionType) {
        Object result = null;
        switch (pOptionType) {
        case LONG_TEXT:
            // Null database values read back as "" for text types. CHECKBOX is true only for
            // exactly "1".
            result = (pLongValue == null) ? "" : pLongValue;
            break;
        case SHORT_TEXT:
        case CHOICE:
            result = (pShortValue == null) ? "" : pShortValue;
            break;
        case CHECKBOX:
            result = "1".equals(pShortValue);
            break;
        default:
            throw new DomainRuntimeException(Messages.ERR_PROCUSAGE_UNKNOWN_OPTION_TYPE);
        }
        return result;
    }

    /**
     * Compute the short value stored in the database for the option
     * 
     * @param pCheckedValue value returned from checkValueType 
     * @param pOptionType option type of the calling option
     * @return the short value, or null for long text options
     */  
    public static String getShortValue(Object pCheckedValue, OptionType pOptionType) {
        
        String result = null;
     
        if( pOptionType == OptionType.LONG_TEXT )
        {
            result = null;  // always null
        }
        else if( pOptionType == OptionType.SHORT_TEXT || pOptionType == OptionType.CHOICE )
        {
            // Short and choice values are cut to MAX_SHORT_TEXT_LENGTH (250) characters before
            // they are stored.
            result = SnpsStringTools.truncate((String)pCheckedValue, MAX_SHORT_TEXT_LENGTH);
        }
        else if( pOptionType == OptionType.CHECKBOX )
        {
            // A CHECKBOX value must be a Boolean, as checkValueType enforces. A null value would
            // fail when unboxed.
            result = ((Boolean)pCheckedValue ? CHECKBOX_TRUE : CHECKBOX_FALSE);
        }
        else
        {
            throw new DomainRuntimeException(Messages.ERR_PROCUSAGE_UNKNOWN_OPTION_TYPE);
        }
        
        return result;
    }

    public static String getLongValue(Object pCheckedValue, OptionType pOptionType) {
        if( pOptionType == OptionType.LONG_TEXT )
        {
            return (String)pCheckedValue;
        }
        
        return null;
    }
    
    public static Expression getExpressionValue(Object pCheckedValue, OptionType pOptionType)
    {
        if (pCheckedValue == null)
        {
            return null;
        }
        // Only LONG_TEXT and CHOICE produce an expression, and other types return null. A plain
        // String is wrapped as a constant expression with no cross-references, and "" becomes an
        // EmptyExpression.
        if( pOptionType == OptionType.LONG_TEXT || pOptionType == OptionType.CHOICE )
        {
            //backward compatible
            if (pCheckedValue instanceof String)
            {
                if ("".equals(pCheckedValue)) {
                    return new EmptyExpression();
                }
                return new Expression((String)pCheckedValue, new CrossRef[0], Expression.SqlGroupType.CONSTANT);
            }
            else
            {
                return (Expression) pCheckedValue;
            }
        }
        return null;
    }
    
    public static String convertToStringFormat(Set<String> defaultChoice){
    	String result = null;
    	
    	if( defaultChoice != null) {
    		// Set.toString gives "[a, b]", so stripping the brackets leaves "a, b". An empty set
    		// gives "".
    		result = defaultChoice.toString().replace("[", "").replace("]", "");
    	}
    	
    	return result;
    }
    
    public static Set<String> convertToSetFormat(String defaultChoice){
    	Set<String> result = null;
    	
		if(defaultChoice != null){
			// A single space means an empty set. Any other value is split on commas, with
			// surrounding whitespace trimmed and duplicates dropped while keeping order. For
			// example, "a , b,a" gives [a, b].
			if( defaultChoice.equals(" ") ){
				result = new LinkedHashSet<String>(); // empty set
			} else {
				result = new LinkedHashSet<String>(Arrays.asList(defaultChoice.split("\\s*,\\s*")));
			}
		}
		
    	return result;
    }

}
