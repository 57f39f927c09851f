/*
 * Reads a column value by asking the session platform to convert it to the attribute class of the
 * mapping given to initialize, and writes object values back unchanged. initialize must therefore
 * run before any read.
 */
package oracle.odi.core.persistence.toplink.support;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Converts data values to the attribute classification of the mapping, using the session platform.
 */
public class DefaultConverter implements Converter
{
   private DatabaseMapping mMapping;

   /**
    * {@inheritDoc}
    */
   public Object convertDataValueToObjectValue(Object pDataValue, Session pSession)
   {
      // mMapping is null until initialize has run, so a read before that throws a
      // NullPointerException.
      return pSession.getPlatform().convertObject(pDataValue, mMapping.getAttributeClassification());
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
   public void initialize(DatabaseMapping pMapping, Session pSession)
   {
      mMapping = pMapping;
   }

   /**
    * {@inheritDoc}
    */
   public boolean isMutable()
   {
      return false;
   }
}
