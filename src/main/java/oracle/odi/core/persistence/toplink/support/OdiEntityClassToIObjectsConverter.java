/*
 * Maps an entity class to a numeric database code and back through the static lookups of
 * OdiEntityClassToIObjects. The converter holds no state of its own.
 */
package oracle.odi.core.persistence.toplink.support;

import oracle.odi.domain.support.OdiEntityClassToIObjects;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Converter to map DB values to Odi entity class, and inverse
 * 
 */
public class OdiEntityClassToIObjectsConverter implements Converter {
	  public OdiEntityClassToIObjectsConverter() {
	    super();
	  }

	  public Object convertObjectValueToDataValue(Object pObjectValue,
	                                              Session session) {
	    return OdiEntityClassToIObjects.getIObjects((Class)pObjectValue);
	  }

	  public Object convertDataValueToObjectValue(Object pDataValue,
	                                              Session session) {
		  // The column may come back as any Number type. It is narrowed to a long before lookup,
		  // so 12 and 12.0 both give 12. A null value throws a NullPointerException at longValue.
		  Number n = (Number)pDataValue;
		  Long longValue = n.longValue();
	    return OdiEntityClassToIObjects.getOdiEntityClass(longValue);
	  }

	  public boolean isMutable() {
	    return false;
	  }

	  public void initialize(DatabaseMapping databaseMapping, Session s) {
	  }
	}
