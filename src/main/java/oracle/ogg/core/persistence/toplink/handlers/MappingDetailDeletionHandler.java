/*
 * Before an OggMappingDetail is deleted, its preDelete handler nulls
 * OGG_EXPRESSION_PARAMETER.I_MAPPING_DETAIL_REFERENCE on every row that still holds the detail's
 * id. No expression parameter is left pointing at the removed detail.
 */
package oracle.ogg.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.ogg.domain.OggMappingDetail;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

public class MappingDetailDeletionHandler
      extends DescriptorEventAdapter {

   public void preDelete( DescriptorEvent pDescriptorEvent ) {
      // Set relation to null
      DataModifyQuery lQuery = new DataModifyQuery("UPDATE OGG_EXPRESSION_PARAMETER SET I_MAPPING_DETAIL_REFERENCE=NULL WHERE I_MAPPING_DETAIL_REFERENCE=#I_MAPPING_DETAIL_REFERENCE");
      lQuery.setSessionName("work-session");
      lQuery.addArgument("I_MAPPING_DETAIL_REFERENCE");
      List<Object> lArgs = new ArrayList<Object>();
      // The cast assumes the handler is registered only for OggMappingDetail; any other event
      // object throws ClassCastException.
      lArgs.add(((OggMappingDetail)pDescriptorEvent.getObject()).getMappingDetailId()); 
      pDescriptorEvent.getSession().executeQuery( lQuery,
                                                  lArgs );
   }

}
