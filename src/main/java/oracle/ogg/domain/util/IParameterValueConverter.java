package oracle.ogg.domain.util;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * An interface to serialize/deserialize parameter values into String.
 */
public interface IParameterValueConverter<V>
{
  /**
   * Convert a source string into a parameter value.
   * @param serializedValue serialized value
   * @return parsed value instance
   * @exception Exception if error
   */
  public V parse(String serializedValue)
    throws Exception;

  /**
   * Convert a value into a string.
   * @param value value instance
   * @return value as string
   * @exception Exception if serialization error
   */
  public String serialize(V value)
    throws Exception;

  
  /**
   * Pass-through; null serializes to null.
   */
  public static final IParameterValueConverter<CharSequence> TEXT = new
    IParameterValueConverter<CharSequence>()
    {
      public CharSequence parse (String serializedValue)
        throws Exception
      {
        return serializedValue;
      }

      public String serialize (CharSequence objectValue)
        throws Exception
      {
        return objectValue != null ? objectValue.toString() : null;
      }
    };
  
  /**
   * Discards values in both directions, always yielding null.
   */
  public static final IParameterValueConverter<?> NULL = new
    IParameterValueConverter<Object>()
    {
      public Object parse (String serializedValue)
        throws Exception
      {
        return null;
      }

      public String serialize (Object objectValue)
        throws Exception
      {
        return null;
      }    
    };
    
  public static final IParameterValueConverter<Number> NUMBER = new
    IParameterValueConverter<Number>()
    {
      // Fixed US locale, so the decimal point and grouping do not depend on the host locale.
      // NumberFormat instances are not thread-safe and this one is shared by all callers, so
      // parse and serialize are synchronized. No fraction digit is rounded away.
      private final NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
      { formatter.setMaximumFractionDigits(Integer.MAX_VALUE); }

      public synchronized Number parse (String serializedValue)
        throws Exception
      {
        if (serializedValue == null)
          return null;

        // Accepts US grouping, e.g. "1,234.5" parses to 1234.5.
        return formatter.parse(serializedValue);
      }

      public synchronized String serialize (Number objectValue)
        throws Exception
      {
        if (objectValue == null)
          return null;

        return formatter.format(objectValue);
      }
    };

  public static final IParameterValueConverter<java.lang.Boolean> BOOLEAN = new
    IParameterValueConverter<java.lang.Boolean>()
    {
      private final String TRUE = "1";
      private final String FALSE = "0";
      
      public java.lang.Boolean parse (String serializedValue)
        throws Exception
      {
        // Only "1" is true; null, "true" or any other text parse to FALSE.
        return TRUE.equals(serializedValue) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE;
      }

      public String serialize (java.lang.Boolean objectValue)
        throws Exception
      {
        // A null value throws a NullPointerException.
        return objectValue.booleanValue() ? TRUE : FALSE;
      }          
    };
}
