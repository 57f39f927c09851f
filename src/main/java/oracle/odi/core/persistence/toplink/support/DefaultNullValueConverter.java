package oracle.odi.core.persistence.toplink.support;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * <code>Converter</code> that converts a null data value into a default object
 * value.  Note that the default non-null object value is given to the
 * constructor.
 */
public class DefaultNullValueConverter implements Converter
{
   private Object mDefaultValue;

   /**
    * Constructor that takes the non-null default object value.
    *
    * @param pDefaultValue non-null default object value.
    */
   public DefaultNullValueConverter(Object pDefaultValue)
   {
      mDefaultValue = pDefaultValue;
   }

   /**
    * {@inheritDoc}
    */
   public Object convertObjectValueToDataValue(Object pObjectValue, Session pSession)
   {
      return pObjectValue;
   }

   /**
    * {@inheritDoc}
    */
   public Object convertDataValueToObjectValue(Object pDataValue, Session pSession)
   {
      if (pDataValue == null)
      {
         // The same default instance is returned for every null read, so it should not be modified
         // by callers.
         return mDefaultValue;
      }

      // The target type is taken from the default's runtime class, so the default must be non-null
      // and of the attribute's type; e.g. a Long default turns a numeric column into Long.
      return (pSession.getDatasourcePlatform().convertObject(pDataValue, mDefaultValue.getClass()));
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
}
