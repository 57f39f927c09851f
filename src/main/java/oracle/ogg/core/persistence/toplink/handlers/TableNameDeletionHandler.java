/*
 * Before an OggTableName is deleted, preDelete nulls OGG_TABLE_MAPPING.I_TABLE_NAME_SOURCE and
 * then I_TABLE_NAME_TARGET on every row that references the table name's id. A mapping row that
 * uses it on either side survives with that column empty.
 */
package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggTableName;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class TableNameDeletionHandler
      extends DescriptorEventAdapter {

   public void preDelete( DescriptorEvent pDescriptorEvent ) {
      // Set relation to null
      DataModifyQuery lQuery = new DataModifyQuery("UPDATE OGG_TABLE_MAPPING SET I_TABLE_NAME_SOURCE=NULL WHERE I_TABLE_NAME_SOURCE=#I_TABLE_NAME_SOURCE");
      lQuery.setSessionName("work-session");
      lQuery.addArgument("I_TABLE_NAME_SOURCE");
      List<Object> lArgs = new ArrayList<Object>();
      lArgs.add(((OggTableName)pDescriptorEvent.getObject()).getTableNameId()); 
      pDescriptorEvent.getSession().executeQuery( lQuery,
                                                  lArgs );
      // A new query is built because each DataModifyQuery carries its own SQL and its own argument
      // names.
      lQuery = new DataModifyQuery("UPDATE OGG_TABLE_MAPPING SET I_TABLE_NAME_TARGET=NULL WHERE I_TABLE_NAME_TARGET=#I_TABLE_NAME_TARGET");
      lQuery.setSessionName("work-session");
      lQuery.addArgument("I_TABLE_NAME_TARGET");
      // Reuses lArgs from the source query; binding is positional, so the one id also fills
      // #I_TABLE_NAME_TARGET.
      pDescriptorEvent.getSession().executeQuery( lQuery,
                                                  lArgs );
   }

}
