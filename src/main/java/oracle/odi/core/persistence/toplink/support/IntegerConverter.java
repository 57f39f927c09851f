package oracle.odi.core.persistence.toplink.support;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Converts a character column holding a number in an Integer.
 */
public class IntegerConverter implements Converter
{
   private Integer mDefaultValue;

   /**
    * Constructor,
    * by default, the mapping needed to be built with this converter return 0
    * if null is found in the database.
    */
   public IntegerConverter()
   {
      this(0);
   }

   /**
    * Constructor,
    * by default, the mapping needed to be built with this converter return pDefaultValue
    * if null is found in the database.
    */
   public IntegerConverter(Integer pDefaultValue)
   {
      mDefaultValue = pDefaultValue;
   }

   /**
    * Constructor,
    * by default, the mapping needed to be built with this converter return pDefaultValue
    * if null is found in the database.
    */
   public IntegerConverter(int pDefaultValue)
   {
      mDefaultValue = pDefaultValue;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isMutable()
   {
      // Reports the value as mutable, unlike the other converters here, which affects how the
      // framework compares it for changes.
      return true;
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
      Integer value = (Integer) pObjectValue;
      // A null Integer is stored as null, e.g. 42 is stored as "42".
      return value == null ? null : value.toString();
   }


   /**
    * {@inheritDoc}
    */
   public Object convertDataValueToObjectValue(Object pDataValue, Session pSession)
   {
      String indValue = (String) pDataValue;

      if (indValue == null)
      {
         // A null column reads as the default; the default is not written back, so the column
         // stays null until the object is saved.
         return mDefaultValue;
      }

      // Non-numeric text throws NumberFormatException; surrounding spaces are not trimmed.
      return Integer.valueOf(indValue);
   }
}
