/*
 * Clears table-mapping references to a mapping before the mapping is deleted. When the persistence
 * layer fires preDelete for an OggMapping, an UPDATE run in the event's own session sets
 * OGG_TABLE_MAPPING.I_COLUMN_MAPPING to NULL on each row holding that mapping's id.
 */
package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggMapping;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class MappingDeletionHandler
      extends DescriptorEventAdapter {

   public void preDelete( DescriptorEvent pDescriptorEvent ) {
      // Set relation to null
      DataModifyQuery lQuery = new DataModifyQuery("UPDATE OGG_TABLE_MAPPING SET I_COLUMN_MAPPING=NULL WHERE I_COLUMN_MAPPING=#I_COLUMN_MAPPING");
      lQuery.setSessionName("work-session");
      // The argument name must match the #I_COLUMN_MAPPING placeholder in the SQL.
      lQuery.addArgument("I_COLUMN_MAPPING");
      List<Object> lArgs = new ArrayList<Object>();
      lArgs.add(((OggMapping)pDescriptorEvent.getObject()).getMappingId()); 
      pDescriptorEvent.getSession().executeQuery( lQuery,
                                                  lArgs );
   }

}
