/*
 * Before an OggSchemaName is deleted, preDelete clears it from both sides of OGG_SCHEMA_MAPPING.
 * One UPDATE nulls I_SCHEMA_NAME_SOURCE and a second nulls I_SCHEMA_NAME_TARGET wherever they hold
 * this schema name's id.
 */
package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggSchemaName;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class SchemaNameDeletionHandler
      extends DescriptorEventAdapter {

   public void preDelete( DescriptorEvent pDescriptorEvent ) {
      // Set relation to null
      DataModifyQuery lQuery = new DataModifyQuery("UPDATE OGG_SCHEMA_MAPPING SET I_SCHEMA_NAME_SOURCE=NULL WHERE I_SCHEMA_NAME_SOURCE=#I_SCHEMA_NAME_SOURCE");
      lQuery.setSessionName("work-session");
      lQuery.addArgument("I_SCHEMA_NAME_SOURCE");
      List<Object> lArgs = new ArrayList<Object>();
      lArgs.add(((OggSchemaName)pDescriptorEvent.getObject()).getSchemaNameId()); 
      pDescriptorEvent.getSession().executeQuery( lQuery,
                                                  lArgs );
      lQuery = new DataModifyQuery("UPDATE OGG_SCHEMA_MAPPING SET I_SCHEMA_NAME_TARGET=NULL WHERE I_SCHEMA_NAME_TARGET=#I_SCHEMA_NAME_TARGET");
      lQuery.setSessionName("work-session");
      lQuery.addArgument("I_SCHEMA_NAME_TARGET");
      // lArgs still holds the single id from the first query, and values bind by position, so the
      // differently named target placeholder receives it. For id 7, rows with source 7 are cleared
      // first, then rows with target 7.
      pDescriptorEvent.getSession().executeQuery( lQuery,
                                                  lArgs );
   }

}
