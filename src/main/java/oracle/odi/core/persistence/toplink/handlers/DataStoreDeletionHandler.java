/*
 * Before a data store is deleted, this handler sets I_TABLE to null in every OGG_TABLE_NAME row
 * that points at the store's ID. Those rows are kept but no longer refer to the store.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.model.OdiDataStore;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Before deleting a data store, clears its references in OGG_TABLE_NAME.
 */
public class DataStoreDeletionHandler extends DescriptorEventAdapter
{

    @Override
    public void preDelete(DescriptorEvent pDescriptorevent)
    {
                
        DataModifyQuery query = new DataModifyQuery("UPDATE OGG_TABLE_NAME SET I_TABLE=null WHERE I_TABLE = #I_TABLE");
        query.setSessionName("work-session");
        query.addArgument("I_TABLE");
        
        List args = new ArrayList<>(); 
                                 
        OdiDataStore dataStore = (OdiDataStore) pDescriptorevent.getObject();
        // The store's ID is the only value, and it is bound to #I_TABLE.
        args.add(dataStore.getDataStoreId());        
        pDescriptorevent.getSession().executeQuery(query, args);

    }
}
