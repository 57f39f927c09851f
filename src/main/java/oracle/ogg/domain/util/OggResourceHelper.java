package oracle.ogg.domain.util;

import javax.persistence.Query;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.topology.OdiDataServer;

import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Helper utilities for OGG resources.
 */
public class OggResourceHelper
{

  /**
   * Checks if a data server is referenced by a physical replication element.
   * @param odi a reference to an ODI Instance.
   * @param ds an ODI data server.
   * @return true if the specified ds has an assignment, or false otherwise
   */
  public static boolean isDataServerAssigned(OdiInstance odi, OdiDataServer ds) {
    if (odi == null)
      throw new IllegalArgumentException("Reference to ODI Instance cannot be null.");
    
    // A missing data server counts as unassigned instead of failing.
    if (ds == null)
      return false;
    // Native SQL query using EXISTS; the data server id is bound as a parameter.
    JpaOdiEntityManager em = (JpaOdiEntityManager) odi.createEntityManager();
    boolean exists = false;
    try {
      Query query = em.createNativeQuery(SQL_QUERY);
      query.setParameter(1, ds.getDataServerId());
      ServiceUtils.setJDBCFetchSize(query);
      ServiceUtils.setWorkSession(query);        
      // The result only matters as empty or not; any returned row means some physical element uses
      // a schema of this server.
      exists = !query.getResultList().isEmpty();
    }
    finally {
      // The entity manager is closed even when the query throws.
      em.close();
    }
    return exists;
  }

  private static ReadAllQuery query = null;
  
  /**
   * Data store element parameter
   */
  private static final String DATASTORE_PARAMETER = "ds"; //$NON-NLS-1$
  
  /**
   * Query to check if a physical replication element references a data server
   */
  private static final String SQL_QUERY = "select 1 from OGG_PHYSICAL_ELEMENT PE " + //$NON-NLS-1$
                                          "where exists ( " +  //$NON-NLS-1$
                                          "select 1 from SNP_PSCHEMA PS where PS.EXT_NAME = PE.PSCHEMA_NAME and PS.I_CONNECT = ?" + //$NON-NLS-1$
                                          ")"; //$NON-NLS-1$

}
