package oracle.odi.domain.adapter.relational;

import java.util.Collection;
import java.util.List;

import oracle.odi.domain.adapter.IModelObjectWithLocation;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;

/**
 * Defines a datastore.
 */
public interface IDataStore extends IModelObjectWithLocation
{

    /**
     * Gets the columns defined for this datastore.
     * @return
     */
    List<? extends IColumn>	getColumns();

    /**
     * Looks up one column by name among those returned by getColumns.
     */
    IColumn getColumn(String name);

    /**
     * Gets the keys defined for this table.  This contains all types of keys or indexes, including the primary key, alternate keys and indexes.
     * @return
     */
    Collection<? extends IKey>	getKeys();

    /**
	 * Gets the outbound relationships (exposed foreign keys) defined for this table.
	 * @return
	 */
	Collection<? extends IDataStoreRelationship> getOutboundRelationships();

	/**
	 * Gets the filters defined on this datastore.
	 * @return
	 */
	Collection<? extends IFilter> getFilters();

	/**
	 * Gets the check conditions defined for this datastore.
	 * @return
	 */
	Collection<? extends ICondition> getConditions();

	/**
	 * Gets the partitions defined for this datastore.
	 * @return
	 */
	Collection<? extends IPartition> getPartitions();

	/**
	 * Gets the file descriptor for the datastore
	 * @return
	 */
    IFileDescriptor getFileDescriptor();

	/**
	 * Indicates whether this datastore has its journal enabled.
	 * @return boolean
	 */
	boolean isChangeDataCaptureEnabled();

	/**
	 * Indicates whether this datastore is virtual.
	 * @return boolean
	 */
	boolean isVirtual();
	
	/**
	 * Gets the object location <merge during model and datastore inheritance for capture>
	 * with remote CDC support for repository mode
	 * @param context
	 * @return
	 */
	public ILocation getObjectLocationWithRemoteCDC( IContext context );

    /**
     * Returns true if this datastore is a shortcut to another.
     * @return boolean
     */
    boolean isShortcut();

    /**
     * Gets the reference object if {@link #isShortcut()} is true.
     * @return
     * @see #isShortcut()
     */
    IDataStore getRealObject();

    /**
     * Gets the model to which this datastore belongs.
     * @return
     */
    IModel getModel();

    /**
     * Gets the sub-model to which this datastore belongs.
     * @return
     */
    IModel getSubModel();

    /** The default alias for this datastore when used in a dataset */
    String getDefaultAlias();   
}
