/*
 * Holds the connection cache that tasks use to fetch their JDBC connections by connection id.
 */
package oracle.odi.dataservices.fwk.jkm;

public class TaskContext{

    private TaskConnectionCache mConnectionCache;

    public TaskContext(TaskConnectionCache pTaskConnectionCache) {
        super();
        mConnectionCache = pTaskConnectionCache;
    }
    
    public TaskConnectionCache getConnectionCache(){
        return mConnectionCache;
    }
}
