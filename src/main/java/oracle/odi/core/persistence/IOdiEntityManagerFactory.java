package oracle.odi.core.persistence;

import javax.sql.DataSource;

/**
 * Interface representing class responsible for creating instances of OdiEntityManager.  An OdiEntityManager
 * provides the interface used to manipulate and persist domain objects.  IOdiEntityManagerFactory is an example of the
 * factory pattern.  IOdiEntityManagerFactory is to IOdiEntityManager as a ConnectionManager is to a Connection.
 * <p/>
 * IOdiEntityManagerFactory instances are thread safe provided, of course, that their underlying DataSources are
 * also.  See IOdiEntityManager for notes on the thread safety characteristics of IOdiEntityManager instances.
 *
 * @see IOdiEntityManager
 */
public interface IOdiEntityManagerFactory
{
    /**
     * Returns a new IOdiEntityManager instance.
     *
     * @return an IOdiEntityManager instance
     */
    IOdiEntityManager createOdiEntityManager();

    /**
     * Returns the master repository DataSource.
     *
     * @return the master repository DataSource.
     */
    DataSource getMasterRepositoryDataSource();

    /**
     * Returns the work repository DataSource or null if none is set.
     *
     * @return the work repository DataSource or null if none is set.
     */
    DataSource getWorkRepositoryDataSource();

    /**
     * Returns true if a work repository DataSource is set.
     */
    boolean hasWorkRepositoryDataSource();
}
