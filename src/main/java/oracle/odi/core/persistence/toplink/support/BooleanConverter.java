package oracle.odi.core.persistence.toplink.support;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Converts an indicator column ('1'/'0') in a Boolean.
 * The mapping can be inverted, and a default value is used for null or unknown values.
 */
public class BooleanConverter implements Converter
{
   private boolean mDefaultValue;
   private boolean mInverted;

   /**
    * Constructor,
    * by default, the mapping needed to be built with this converter return false
    * if null is found in the database, and TRUE if '1' is found in the database.
    */
   public BooleanConverter()
   {
      this(false, false);
   }

   /**
    * Constructor,
    * by default, the mapping needed to be built with this converter return pDefaultValue
    * if null is found in the database, and TRUE if '1' is found in the database.
    * @param pDefaultValue
    */
   public BooleanConverter(boolean pDefaultValue)
   {
      this(pDefaultValue, false);
   }

   /**
    * Constructor,
    * the mapping needed to be built with this converter return pDefaultValue
    * if null is found in the database, and TRUE if '1' is found in the database
    * (FALSE if pInverted is true).
    * @param pDefaultValue
    * @param pInverted
    */
   public BooleanConverter(boolean pDefaultValue, boolean pInverted)
   {
      mDefaultValue = pDefaultValue;
      mInverted = pInverted;
   }
   
   
   /**
    * {@inheritDoc}
    */
   public boolean isMutable()
   {
      return false;
   }

   /**
    * {@inheritDoc}
    */
   public void initialize(DatabaseMapping pMapping, Session pSession)
   {
   }


   /**
    * {@inheritDoc}
    */
   public Object convertObjectValueToDataValue(Object pObjectValue, Session pSession)
   {
      Boolean value = (Boolean) pObjectValue;
      
      // A null object value is written as the configured default, so the attribute may be null
      // when written.
      if (value == null ? mDefaultValue : value.booleanValue())
      {
         // With inversion, TRUE is stored as "0" and FALSE as "1", the mirror of the read mapping
         // below.
         return !mInverted ? "1" : "0";
      }
      else
      {
         return !mInverted ? "0" : "1";
      }
   }


   /**
    * {@inheritDoc}
    */
   public Object convertDataValueToObjectValue(Object pDataValue, Session pSession)
   {
      String indValue = (String) pDataValue;
      
      // A null column yields the configured default, and inversion is not applied to it.
      if (indValue==null)
      {
    	  // The boolean is autoboxed, so callers receive a Boolean like the other branches.
    	  return mDefaultValue;
      }
      if (indValue.equals("1"))
      {
    	  return (!mInverted ? Boolean.TRUE : Boolean.FALSE);
      }
      else
      {
    	  // Any value other than "1" or "0", such as " " or "Y", falls through to the default
    	  // rather than failing.
    	  if (indValue.equals("0"))
    	  {
    		  return (!mInverted ? Boolean.FALSE : Boolean.TRUE);
    	  }
      }
      return mDefaultValue;
   }
   
}
