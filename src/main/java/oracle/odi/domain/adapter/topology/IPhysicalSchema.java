/*
 * A location tied to one data server that carries its catalog and schema names and their work
 * counterparts. It also holds the prefixes used for error, loading, integration, journal and
 * temporary-index objects, and the masks for object, partition and sequence names.
 */
package oracle.odi.domain.adapter.topology;

/**
 * IPhysicalSchema. cf Odi domainObject + NativeServer + NativeLocal
 *
 */
public interface IPhysicalSchema extends ILocation
{    
    boolean isDefaultPhysicalSchema ();
       
    /**
     * Narrows ILocation's no-argument getDataServer by dropping its AdapterException clause, so
     * callers holding an IPhysicalSchema need not catch it.
     */
    @Override
    IDataServer getDataServer();
    
    String getCatalogName ();
    
    String getSchemaName ();
    
    String getWorkCatalogName ();
    
    String getWorkSchemaName ();    
    
    @Override
    String getName();
    
    boolean isNameComputed ();
    
    String getErrorTablePrefix ();

    String getTemporaryIndexPrefix ();

    String getIntegrationTablePrefix ();

    String getJournalTablePrefix ();

    String getJournalTriggerPrefix ();

    String getJournalViewPrefix ();

    String getLoadingTablePrefix ();
    
    String getLocalObjectMask ();
    
    String getRemoteObjectMask ();
    
    String getPartitionMask ();

    String getSubPartitionMask ();
    
    String getLocalSequenceMask();
    
    String getRemoteSequenceMask();
}
