/*
 * Holds a rule that converts a source data type into a target data type of a target technology,
 * with an optional boolean condition and two optional integer expressions written over SIZE and
 * SCALE. Each condition or expression is first screened by checkExpressionIdentifiers, which
 * rejects any identifier outside a fixed set. It is then run by a fresh BeanShell Interpreter with
 * SIZE and SCALE bound to the caller's values. When no expression is set, evaluateExpression1 and
 * evaluateExpression2 fall back to the source length or scale, moved into the target type's
 * bounds. Two conversions are equal when their source type, target technology and target type are
 * equal.
 */
package oracle.odi.domain.topology;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The TypeConversion class describes how a source data type is converted to a data type of a target
 * technology, optionally under a condition and with expressions computing the target length and scale.
 */
public final class TypeConversion extends AbstractRepositoryEntity
{
   private static Logger JAVA_LOGGER = Logger.getLogger(TypeConversion.class.getName());

   /**
    * These are the only identifiers an expression may contain; true and false let boolean literals
    * pass, and AND and OR are turned into Java operators before a condition is evaluated.
    */
   private static final Set<String> EXPRESSION_IDENTIFIERS =
      new HashSet<String>(Arrays.asList("SIZE", "SCALE", "AND", "OR", "true", "false"));
   
   private OdiDataType mSourceType;
   private OdiDataType mTargetType;
   private OdiTechnology mTargetTechnology;
   private String mTargetTypeCondition;   // May be null - used in conditional type conversions only
   /**
    * expression1 yields the target length and expression2 the target scale; a null value makes
    * evaluateExpression1 or evaluateExpression2 use its fallback instead.
    */
   private String expression1, expression2; // May be null


   /**
    * Leaves every field null; main uses it to exercise evaluateCondition without real data types.
    */
   private TypeConversion()
   {
   }
   
   public TypeConversion(OdiDataType pSourceType, OdiTechnology pTargetTechnology, OdiDataType pTargetType)
   {
      mSourceType = pSourceType;
      mTargetType = pTargetType;
      mTargetTechnology = pTargetTechnology;
   }

   public TypeConversion(OdiDataType pSourceType, OdiDataType pTargetType)
   {
      mSourceType = pSourceType;
      mTargetType = pTargetType;
      // The technology comes from the target type, so later calls to setTargetType must pass a
      // type of that same technology.
      mTargetTechnology = pTargetType.getTechnology();
   }

   public OdiDataType getSourceType()
   {
      return mSourceType;
   }

   public OdiDataType getTargetType()
   {
      return mTargetType;
   }

   public void setTargetType(OdiDataType pTargetType)
   {
      Assert.notNull(pTargetType, "targetType");
      
      // The technology fixed at construction is never changed here; on an instance built with the
      // private constructor mTargetTechnology is null and this line throws NullPointerException.
      Assert.isTrue(mTargetTechnology.equals(pTargetType.getTechnology()), Messages.ERR_TOPOLOGY__DATA_TYPES_MUST_BE_CONSISTENT);
      mTargetType = pTargetType;
   }

   public OdiTechnology getTargetTechnology()
   {
      return mTargetTechnology;
   }

   public String getTargetTypeCondition()
   {
      return mTargetTypeCondition;
   }
   
   public String getExpression1( )
   {
     return expression1;
   }
   
   public String getExpression2( )
   {
     return expression2;
   }
   
   public void setExpression1(String expression1)
   {
      this.expression1 = expression1;
   }
   
   public void setExpression2(String expression2)
   {
     this.expression2 = expression2;
   }
   
   public void setTargetTypeCondition(String cond)
   {
      mTargetTypeCondition = cond;
   }
   
   @Override
   public boolean equals(Object o)
   {
      if(this == o) return true;
      if(o instanceof TypeConversion)
      {
        TypeConversion other = (TypeConversion)o;
        return (other.getSourceType().equals(this.getSourceType())
            && other.getTargetTechnology().equals(this.getTargetTechnology())
        && other.getTargetType().equals(this.getTargetType()));
      }
      return false;
   }
   
   @Override
   public int hashCode()
   {
     // The target type is not hashed, but equal objects still share source type and technology, so
     // they hash alike; conversions that differ only in target type land in the same bucket.
     return new HashCodeBuilder()
             .append(mSourceType)
             .append(mTargetTechnology)
             .toHashCode();
   }
   

   /**
    * Validates a boolean-valued expression of the form
    *      SIZE > 1000 AND SIZE < 2000
    * This condition may reference the SIZE and the SCALE qualifiers but cannot
    * access any other variables.
    */
   public static boolean validateConversionCondition(String condition)
   {
      try
      {
         // The sample values 100 and 100 only test that the text parses, passes the identifier
         // check and yields a Boolean; a null condition counts as valid because evaluation then
         // returns true.
         evaluateCondition(condition, 100,100);
         return true;
      }
      catch(OdiInvalidDataTypeConditionException ex)
      {
         return false;
      }
   }

   
   /**
    * Validates an integer-valued expression of the form
    *      SIZE + 10
    * This expression may reference the SIZE and the SCALE qualifiers but cannot
    * access any other variables. The expression must produce an integer result
    * otherwise it will be considered invalid.
    */
   public static boolean validateConversionExpression(String expression) {
     try {
       // A null expression evaluates to null without an exception, so it is reported as valid.
       evaluateIntegerExpression(expression, 100, 100);
       return(true);
     } catch(OdiInvalidDataTypeConditionException exception) {
       return(false);
     }
   }

   /**
    * Evaluates the target type condition, a boolean-valued expression of the form
    * 
    * SIZE > 1000 AND SIZE < 2000
    * 
    * This condition may reference the SIZE and the SCALE qualifiers and cannot
    * access any other variables. It returns either TRUE or FALSE. If no condition is set then the method
    * returns true by default.
    */
   public boolean evaluateCondition(Integer pColLength, Integer pColScale)
      throws OdiInvalidDataTypeConditionException
   {
      return(evaluateCondition(getTargetTypeCondition(),pColLength,pColScale));
   }

   public static boolean evaluateCondition(String condition, Integer pColLength, Integer pColScale)
      throws OdiInvalidDataTypeConditionException
   {
      // With no condition the conversion always applies.
      boolean res = true;

      if (condition != null)
      {
         condition = condition.trim();
         // The check runs before the AND/OR rewrite, so the keywords are still words when they are
         // matched against the allowed set.
         checkExpressionIdentifiers(condition);
         // Word boundaries limit the change to whole tokens: "SIZE > 100 AND SIZE < 1000" becomes
         // "SIZE > 100 && SIZE < 1000".
         condition = condition.replaceAll("\\bAND\\b", "&&").replaceAll("\\bOR\\b", "||");

         // A new interpreter per call keeps variables from one evaluation out of the next.
         Interpreter bsh = new Interpreter();
         
         Object resObj = null;
         try
         {
            bsh.set("SIZE", pColLength);
            bsh.set("SCALE",pColScale);

            resObj = bsh.eval(condition);
            // A result of another type, such as from "SIZE + 1", is rejected; this exception is
            // not an EvalError, so it leaves the method without the logging below.
            if(resObj instanceof Boolean)
            {
               res = (Boolean)resObj;
            }
            else
            {
               throw new OdiInvalidDataTypeConditionException("The conversion condition must have a boolean result: " + condition);
            }
         }
         catch(EvalError e)
         {
            String errorMsg = "Error when evaluating a conditional type conversion expression: ";
            errorMsg += e.getMessage();
            // A TargetError wraps an exception thrown by the evaluated code, so its message is
            // added to the report.
            if(e instanceof TargetError)
            {
               TargetError te = (TargetError)e;
               errorMsg += "\nTarget error:\n" + te.getTarget().getMessage();
            }
            JAVA_LOGGER.warning("bsh evaluation error result:\n" + errorMsg);
            e.printStackTrace();
            // Every evaluation failure becomes the checked exception, which
            // validateConversionCondition turns into false.
            throw new OdiInvalidDataTypeConditionException(errorMsg);
         }
      }
      
      return(res);
   }

   /**
    * Returns the target length: the expression's value when one is set, otherwise the source
    * length fitted to the target type's bounds.
    */
   public Integer evaluateExpression1(Integer pSourceLength, Integer pSourceScale) throws OdiInvalidDataTypeConditionException {
     if(getExpression1() != null) {
       return(evaluateIntegerExpression(getExpression1(), pSourceLength, pSourceScale));
     } else {
       Integer stagingLength;
       if(pSourceLength != null) {
         stagingLength = pSourceLength;
       } else { // Obtains the length from the metadata if it was not properly set
         stagingLength = getSourceType().getDefaultLength();
       }
       // A value above or below the bounds is replaced by the maximum when one is set, else by the
       // minimum; with min 1 and max 4000, both 5000 and 0 become 4000, and 300 stays 300.
       if((stagingLength == null) ||
            (((getTargetType().getMaxLength() != null) && (stagingLength > getTargetType().getMaxLength()))) ||
            (((getTargetType().getMinLength() != null) && (stagingLength < getTargetType().getMinLength())))) {
         // If neither the length nor either bound is known, null is returned.
         stagingLength = (getTargetType().getMaxLength() != null) ? getTargetType().getMaxLength() : getTargetType().getMinLength();
       }
       return(stagingLength);
     }
   }

   /**
    * Returns the target scale in the same way as evaluateExpression1, using the source scale, the
    * default scale and the target type's scale bounds.
    */
   public Integer evaluateExpression2(Integer pSourceLength, Integer pSourceScale) throws OdiInvalidDataTypeConditionException {
     if(getExpression2() != null) {
       return(evaluateIntegerExpression(getExpression2(), pSourceLength, pSourceScale));
     } else {
       Integer stagingScale;
       if(pSourceScale != null) {
         stagingScale = pSourceScale;
       } else {
         stagingScale = getSourceType().getDefaultScale();
       }
       if((stagingScale == null) ||
            (((getTargetType().getMaxScale() != null) && (stagingScale > getTargetType().getMaxScale()))) ||
            (((getTargetType().getMinScale() != null) && (stagingScale < getTargetType().getMinScale())))) {
         stagingScale = (getTargetType().getMaxScale() != null) ? getTargetType().getMaxScale() : getTargetType().getMinScale();
       }
       return(stagingScale);
     }
   }

   /**
    * Evaluates the specified integer-valued expression and returns its result, for instance
    *
    * SIZE * 2
    *
    * The expression may reference the SIZE and SCALE qualifiers.
    * If no expression is set then the method returns null by default.
    */
   public static Integer evaluateIntegerExpression(String condition, Integer pColLength, Integer pColScale)
      throws OdiInvalidDataTypeConditionException
   {
      Integer res = null;

      if (condition != null)
      {
         condition = condition.trim();
         // No AND/OR rewrite happens here, so those words pass the check but reach the interpreter
         // unchanged.
         checkExpressionIdentifiers(condition);

         Interpreter bsh = new Interpreter();
         
         Object resObj = null;
         try
         {
            bsh.set("SIZE", pColLength);
            bsh.set("SCALE",pColScale);

            resObj = bsh.eval(condition);
            // Only an Integer is accepted; an expression giving a floating-point value, such as
            // SIZE / 2.0, raises the exception below.
            if(resObj instanceof Integer)
            {
               res = (Integer)resObj;
            }
            else
            {
               throw new OdiInvalidDataTypeConditionException("The conversion condition must have a long result: " + condition);
            }
         }
         catch(EvalError e)
         {
            String errorMsg = "Error when evaluating a conditional type long expression: ";
            errorMsg += e.getMessage();
            if(e instanceof TargetError)
            {
               TargetError te = (TargetError)e;
               errorMsg += "\nTarget error:\n" + te.getTarget().getMessage();
            }
            JAVA_LOGGER.warning("bsh evaluation error result:\n" + errorMsg);
            e.printStackTrace();
            throw new OdiInvalidDataTypeConditionException(errorMsg);
         }
      }
      
      return(res);
   }  

   /**
    * Scans the text left to right and throws on the first identifier outside
    * EXPRESSION_IDENTIFIERS.
    */
   private static void checkExpressionIdentifiers(String expression)
      throws OdiInvalidDataTypeConditionException
   {
      int i = 0;
      int n = expression.length();
      while (i < n)
      {
         char c = expression.charAt(i);
         // A token that starts with a digit is consumed whole, so suffixed or hexadecimal literals
         // such as 10L or 0x1F are not taken for identifiers.
         if (Character.isDigit(c))
         {
            while (i < n && Character.isJavaIdentifierPart(expression.charAt(i))) i++;
         }
         else if (Character.isJavaIdentifierStart(c))
         {
            int start = i;
            while (i < n && Character.isJavaIdentifierPart(expression.charAt(i))) i++;
            String identifier = expression.substring(start, i);
            // Matching is case-sensitive: "size" or "and" is rejected.
            if (!EXPRESSION_IDENTIFIERS.contains(identifier))
            {
               // For example "LENGTH > 1000" fails here before any evaluation.
               throw new OdiInvalidDataTypeConditionException("The conversion expression may only reference SIZE and SCALE: " + expression);
            }
         }
         else
         {
            // Operators, spaces and parentheses are skipped one character at a time.
            i++;
         }
      }
   }
   
   /**
    * Self-check of evaluateCondition; the assert statements only run when the JVM has assertions
    * enabled, otherwise only thrown exceptions are printed.
    */
   public static void main(String[] args)
   {
      try
      {
         TypeConversion typeConv = new TypeConversion();
         typeConv.mTargetTypeCondition = "SIZE > 100";
         boolean result = typeConv.evaluateCondition(40, -1);
         assert(!result);
         result = typeConv.evaluateCondition(150, -1);
         assert(result);
         
         typeConv.mTargetTypeCondition = "SIZE > 100 AND SIZE < 1000";
         result = typeConv.evaluateCondition(40, -1);
         assert(!result);
         result = typeConv.evaluateCondition(150, -1);
         assert(result);
         result = typeConv.evaluateCondition(2000, -1);
         assert(!result);
         
         
         // LENGTH is not an allowed identifier, so the next evaluation must throw.
         typeConv.mTargetTypeCondition = "LENGTH > 1000";
         boolean caughtEx = false;

         try
         {
            result = typeConv.evaluateCondition(40, -1);
         }
         catch(OdiInvalidDataTypeConditionException ex)
         {
            caughtEx = true;
         }
         assert(caughtEx);
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
      }
      
   }

   @Override
   public Serializable getInternalId()
   {
      // The id combines the ids of the same three parts that equals compares.
      return new Serializable[] {getSourceType().getInternalId(), getTargetTechnology().getInternalId(), getTargetType().getInternalId()};
   }
   
   @Override
   public IRepositoryEntity getSecurityContainer()
   {
      // Returns null, so no containing entity is given for security.
      return null;
   }
   
}
