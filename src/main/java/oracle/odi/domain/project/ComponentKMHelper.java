package oracle.odi.domain.project;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;

/**
 * <p>
 * This class provides special queries on ComponentKM objects.
 * </p>
 */
public class ComponentKMHelper {

  
  /**
   * The outer select returns rows only when an EXISTS holds, so a non-empty result means a
   * reference was found. The first branch finds KMs using this one as base, the second finds KM
   * lines referencing it. UNION collapses the repeated 1s.
   */
  private static final String KM_QUERY = "SELECT 1 FROM SNP_LOC_REPW WHERE EXISTS (SELECT 1 FROM SNP_TRT WHERE I_BASE_COMP_KM = ?) UNION "
                                                                           + "SELECT 1 FROM SNP_LOC_REPW WHERE EXISTS (SELECT 1 FROM SNP_LINE_TRT WHERE I_REF_TRT = ?)";
  
  
  /**
   * A non-empty result means some KM line references the given line.
   */
  private static final String KMLINE_QUERY = "SELECT 1 FROM SNP_LOC_REPW WHERE EXISTS (SELECT 1 FROM SNP_LINE_TRT WHERE I_REF_LINE_TRT = ?)";
  
  /**
   * List of all beta KMS (by name).
   */
  public static final List<String> ALL_BETA_KMS_NAME = new ArrayList<String>();
  
  static {
    ALL_BETA_KMS_NAME.add("XKM Spark Aggregate");
    ALL_BETA_KMS_NAME.add("XKM Spark Distinct");
    ALL_BETA_KMS_NAME.add("XKM Spark Expression");
    ALL_BETA_KMS_NAME.add("XKM Spark Filter");
    ALL_BETA_KMS_NAME.add("XKM Spark Flatten");
    ALL_BETA_KMS_NAME.add("XKM Spark Input Signature");
    ALL_BETA_KMS_NAME.add("XKM Spark Join");
    ALL_BETA_KMS_NAME.add("XKM Spark Lookup");
    ALL_BETA_KMS_NAME.add("XKM Spark Output Signature");
    ALL_BETA_KMS_NAME.add("XKM Spark Pivot");
    ALL_BETA_KMS_NAME.add("XKM Spark Set");
    ALL_BETA_KMS_NAME.add("XKM Spark Sort");
    ALL_BETA_KMS_NAME.add("XKM Spark Split");
    ALL_BETA_KMS_NAME.add("XKM Spark Table Function");
    ALL_BETA_KMS_NAME.add("XKM Spark Unpivot");
  }
  /**
   * Queries if a km is used as the base KM of another KM or is referenced by a KM line.
   * @param odiInstance ODI Instance
   * @param componentKM ComponentKM
   * @return If the KM is included.
   * @throws IllegalArgumentException if the odiInstance is null.
   */
  public static boolean isIncluded(final OdiInstance odiInstance, final ComponentKM componentKM) {
    // A missing instance is an error, but a null KM just returns false without touching the
    // database.
    if (odiInstance == null) {
      throw new IllegalArgumentException(
          "Reference to ODI Instance cannot be null.");
    }
    if (componentKM == null)
    {
      return false;
    }
    boolean isIncluded = false;
    // A new entity manager is opened per call and closed in finally, even when the query throws.
    JpaOdiEntityManager em = (JpaOdiEntityManager) odiInstance.createEntityManager();
    try {
      Query query = em.createNativeQuery(KM_QUERY);
      // The same id is bound to both placeholders, one for each UNION branch.
      query.setParameter(1, componentKM.getBigNumericId());
      query.setParameter(2, componentKM.getBigNumericId());
      ServiceUtils.setJDBCFetchSize(query);
      ServiceUtils.setWorkSession(query);
      
      
      // Only whether rows exist matters. The selected constant is never read.
      isIncluded = !query.getResultList().isEmpty();
    }
    finally {
      em.close();
    }
    return isIncluded;
    
  }
  
  
  /**
   * Queries if a km line is referenced by another KM line.
   * @param odiInstance ODI Instance
   * @param componentKMLine ComponentKMLine
   * @return If the KM line is included.
   * @throws IllegalArgumentException if the odiInstance is null.
   */
  public static boolean isIncluded(final OdiInstance odiInstance, final ComponentKMLine componentKMLine) {
    if (odiInstance == null) {
      throw new IllegalArgumentException(
          "Reference to ODI Instance cannot be null.");
    }
    if (componentKMLine == null)
    {
      return false;
    }
    boolean isIncluded = false;
    JpaOdiEntityManager em = (JpaOdiEntityManager) odiInstance.createEntityManager();
    try {
    Query query = em.createNativeQuery(KMLINE_QUERY);
    // The single placeholder takes the line's id. The rest follows the KM overload.
    query.setParameter(1, componentKMLine.getBigNumericId());
    ServiceUtils.setJDBCFetchSize(query);
    ServiceUtils.setWorkSession(query);
    
    isIncluded =  !query.getResultList().isEmpty();
    }
    finally {
      em.close();
    }
    return isIncluded;
  }
  
  
}
