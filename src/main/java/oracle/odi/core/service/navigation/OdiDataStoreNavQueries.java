/*
 * Builds native SQL over SNP_TABLE for the navigator's data store nodes: children of a model or
 * sub-model, shortcuts of a data store, a join-based hierarchy, mapping lineage in both
 * directions, and data stores tied to a marker type. Each query method starts from the shared
 * select in getSqlSelect, appends its own WHERE or JOIN text, optionally narrows rows to
 * authorized GLOBAL_IDs, closes with the NavSql ordering and then binds the parent id
 * positionally. getSelectList gives the column aliases in select order, and unsupported parent
 * classes or criteria raise IllegalArgumentException.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.finder.OdiDataStoreCriteria;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiSubModel;

class OdiDataStoreNavQueries {

  /**
   * Lists data stores on the foreign-key side of a join whose primary-key side is the parent data
   * store; self-joins are excluded so a table never appears under itself, and the single
   * placeholder takes the parent id.
   */
  private static final String sqlHierachyDataStore = " join SNP_JOIN sj on (t.I_TABLE = sj.I_TABLE_FK) " +
                                                     "where sj.I_TABLE_FK != sj.I_TABLE_PK and sj.I_TABLE_PK = ?";
  
  /**
   *  Remove Child Components from Hierarchy
   *  1. Remove Table referenced as FK in a Join within the same Data Store of Type Database
   *  2. Remove Table referenced as FK in a Join outside the Data Store of Type Database
   */  
  private static final String hierarchyFilter = " and t.I_TABLE not in (select distinct sj.I_TABLE_FK from SNP_JOIN sj JOIN SNP_TABLE tpk ON (tpk.I_TABLE = sj.I_TABLE_PK) where sj.I_TABLE_FK != sj.I_TABLE_PK)" +
                                                " and (t.I_SC_BASE_TABLE is NULL or t.I_SC_BASE_TABLE not in( select distinct I_TABLE_FK from SNP_JOIN sj JOIN SNP_TABLE tpk ON (tpk.I_SC_BASE_TABLE =sj.I_TABLE_PK)" +
                                                " JOIN SNP_SUB_MODEL smpk ON (tpk.I_SUB_MODEL = smpk.I_SMOD)" +
                                                " and smpk.SMOD_TYPE = 'D' and sj.I_TABLE_FK != sj.I_TABLE_PK)) ";
  
  /**
   * Finds data stores that, in some mapping, are storage components with an output connector point
   * starting a connection, limited to mappings in which the parent data store (the placeholder) is
   * a storage component with an input connector point ending a connection. It opens with JOIN and
   * carries its own WHERE, so it must follow the select directly.
   */
  private static final String populatedByQuery = " JOIN SNP_MAP_REF smr on (smr.I_REF_ID = t.I_TABLE) " +
      "JOIN SNP_MAP_COMP smc on (smc.I_MAP_REF = smr.I_MAP_REF) " +
      "JOIN SNP_MAP_COMP_TYPE smct on (smct.I_MAP_COMP_TYPE = smc.I_MAP_COMP_TYPE) " +
      "JOIN SNP_MAP_CP on (SNP_MAP_CP.I_OWNER_MAP_COMP = smc.I_MAP_COMP) " +
      "JOIN SNP_MAP_CONN on (I_START_MAP_CP = SNP_MAP_CP.I_MAP_CP) " +
      "where SNP_MAP_CP.DIRECTION = 'O' and smct.IS_STORAGE_COMP = 1 and smc.I_OWNER_MAPPING in ( " +
      "SELECT DISTINCT SNP_MAP_COMP.I_OWNER_MAPPING FROM  SNP_MAP_REF " +
      "JOIN SNP_MAP_COMP on (SNP_MAP_COMP.I_MAP_REF = SNP_MAP_REF.I_MAP_REF) " +
      "JOIN SNP_MAP_COMP_TYPE on (SNP_MAP_COMP_TYPE.I_MAP_COMP_TYPE = SNP_MAP_COMP.I_MAP_COMP_TYPE) " +
      "JOIN SNP_MAP_CP on (SNP_MAP_CP.I_OWNER_MAP_COMP = SNP_MAP_COMP.I_MAP_COMP) " +
      "JOIN SNP_MAP_CONN on (I_END_MAP_CP = SNP_MAP_CP.I_MAP_CP) " +
      "WHERE SNP_MAP_COMP_TYPE.IS_STORAGE_COMP = 1 and SNP_MAP_REF.I_REF_ID = ? and SNP_MAP_CP.DIRECTION = 'I')";
  
  /**
   * Mirror of populatedByQuery: the listed data store uses input points ending connections, and
   * the parent uses output points starting them.
   */
  private static final String usedToPopulateQuery = " JOIN SNP_MAP_REF smr on (smr.I_REF_ID = t.I_TABLE) " +
      "JOIN SNP_MAP_COMP smc on (smc.I_MAP_REF = smr.I_MAP_REF) " +
      "JOIN SNP_MAP_COMP_TYPE smct on (smct.I_MAP_COMP_TYPE = smc.I_MAP_COMP_TYPE) " +
      "JOIN SNP_MAP_CP on (SNP_MAP_CP.I_OWNER_MAP_COMP = smc.I_MAP_COMP) " +
      "JOIN SNP_MAP_CONN on (I_END_MAP_CP = SNP_MAP_CP.I_MAP_CP) " +
      "where SNP_MAP_CP.DIRECTION = 'I' and smct.IS_STORAGE_COMP = 1 and smc.I_OWNER_MAPPING in ( "
      +
      "SELECT DISTINCT SNP_MAP_COMP.I_OWNER_MAPPING FROM  SNP_MAP_REF " +
      "JOIN SNP_MAP_COMP on (SNP_MAP_COMP.I_MAP_REF = SNP_MAP_REF.I_MAP_REF) " +
      "JOIN SNP_MAP_COMP_TYPE on (SNP_MAP_COMP_TYPE.I_MAP_COMP_TYPE = SNP_MAP_COMP.I_MAP_COMP_TYPE) " +
      "JOIN SNP_MAP_CP on (SNP_MAP_CP.I_OWNER_MAP_COMP = SNP_MAP_COMP.I_MAP_COMP) " +
      "JOIN SNP_MAP_CONN on (I_START_MAP_CP = SNP_MAP_CP.I_MAP_CP) " +
      "WHERE SNP_MAP_COMP_TYPE.IS_STORAGE_COMP = 1 and SNP_MAP_REF.I_REF_ID = ? and SNP_MAP_CP.DIRECTION = 'O')";

  /**
   * The NavSql keyed on I_TABLE supplies the optional columns, joins, aliases and ordering that
   * every query method here shares.
   */
  @SuppressWarnings("rawtypes")
  private static NavigationService.NavSql getNavSql() {
    return NavigationService.getNavSql(
      OdiDataStore.class,
      "I_TABLE"
      );
  }

  /**
   * The select stops after the joins, leaving the WHERE clause to the caller. SHORTCUT is 1 when
   * I_SC_TABLE is set, and QUALIFIED_NAME3 is null for sub-models of type 'D', so the qualified
   * name then ends at the model.
   */
  private static String getSqlSelect() {
    String sqlSelect = "select t.I_TABLE as ID"
      + ", t.TABLE_NAME as NAME, sc.TABLE_NAME as BASE_NAME," +
      " t.I_SC_BASE_TABLE as BASE_ID, (case when t.I_SC_TABLE is null then 0 else 1 end) as SHORTCUT," +
      " mf.MOD_FOLDER_NAME as QUALIFIED_NAME1, md.MOD_NAME as QUALIFIED_NAME2," +
      " (case when sm.SMOD_TYPE = 'D' then null else sm.SMOD_NAME end) as QUALIFIED_NAME3," +
      " t.IND_JRN as JOURNALIZED, t.RES_NAME as RESOURCE_NAME, t.TABLE_TYPE as TABLE_TYPE, t.IND_SHOW, t.IND_WS" +
      getNavSql().getOptionalSqlSelect() +
      " from SNP_TABLE t" +
      " LEFT OUTER JOIN SNP_TABLE sc ON (t.I_SC_BASE_TABLE = sc.I_TABLE)" +
      " join SNP_SUB_MODEL sm ON (t.I_MOD = sm.I_MOD and t.I_SUB_MODEL = sm.I_SMOD)" +
      " join SNP_MODEL md on (sm.I_MOD = md.I_MOD)" +
      " left outer join SNP_MOD_FOLDER mf on (md.I_MOD_FOLDER = mf.I_MOD_FOLDER)" +
      getNavSql().getOptionalSqlJoin();
    return sqlSelect;
  }

  private static String getSqlOrderBy() {
    return " ORDER BY " + getNavSql().getOptionalSqlOrder();
  }

  /**
   * Aliases follow the select's column order, with the NavSql optional aliases last, matching
   * where getOptionalSqlSelect is spliced into getSqlSelect.
   */
  public static List<String> getSelectList() {
    List<String> selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
    selectList.add("BASE_NAME");
    selectList.add("BASE_ID");
    selectList.add("SHORTCUT");
    selectList.add("QUALIFIED_NAME1");
    selectList.add("QUALIFIED_NAME2");
    selectList.add("QUALIFIED_NAME3");
    selectList.add("JOURNALIZED");
    selectList.add("RESOURCE_NAME");
    selectList.add("TABLE_TYPE");
    selectList.add("IND_SHOW");
    selectList.add("IND_WS");
    selectList.addAll(getNavSql().getOptionalSelectList());
    return selectList;
  }

  @SuppressWarnings("rawtypes")
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
      Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
  {
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    // Starts at 0, but every accepted parent branch below overwrites it before binding.
    Number id = 0;
    // Visibility filter: with OdiDataStoreCriteria, isHidden picks IND_SHOW '0' rows instead of
    // '1'; with no criteria only '1' rows are listed, and any other criteria type is refused.
    if (null != criteria) {
      if (!(criteria instanceof OdiDataStoreCriteria)) {
        throw new IllegalArgumentException("No such criteria: " + criteria.getClass());
      }
   
      if (((OdiDataStoreCriteria) criteria).isHidden()) {
        sqlStr.append(" where t.IND_SHOW = '0'");
      }
      else {
        sqlStr.append(" where t.IND_SHOW = '1'");
      }
    }
    else {
      sqlStr.append(" where t.IND_SHOW = '1'");
    }

    if (null == parentClass) {
      throw new IllegalArgumentException("Missing parent.");
    }
    else if (parentClass.equals(OdiModel.class)) {
      // Under a model, only data stores whose sub-model has type 'D' are direct children.
      sqlStr.append(" and t.I_MOD = ? and sm.SMOD_TYPE = 'D'");
      id = (Number) parentId;
    }
    else if (parentClass.equals(OdiSubModel.class)) {
      sqlStr.append(" and sm.I_SMOD = ?");
      // A sub-model parent id may arrive as a pair whose index 1 holds the sub-model id (index 0
      // is the model id, as getHierarchyQuery binds it); a plain id is used as is.
      if (parentId instanceof Serializable[]) {
        Serializable[] parentIds = (Serializable[]) parentId;
        id = (Number) parentIds[1];
      }
      else {
        id = (Number) parentId;
      }
    }
    else {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    // The authorization list on t.GLOBAL_ID goes after all WHERE conditions and before ORDER BY.
    if (null != authorizedInstances_guid) {
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances_guid,false));
    }

    sqlStr.append(getSqlOrderBy());
    Query query = em.createNativeQuery(sqlStr.toString());

    if (null != parentClass) {
      query.setParameter(1, id);
    }

    return query;
  }

  @SuppressWarnings("rawtypes")
  static Query getShortcutsQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
      Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
  {
    // Shortcuts take no criteria, and parentClass must be non-null since equals is called on it
    // directly.
    if (null != criteria) {
      throw new IllegalArgumentException("Criteria should be null for Shortcuts query of OdiDataStore, not " + criteria.getClass());
    }

    if (!parentClass.equals(OdiDataStore.class)) {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    // Rows are shortcuts whose I_SC_TABLE points at the parent data store id.
    sqlStr.append(" where t.I_SC_TABLE = ?");

    if (null != authorizedInstances_guid) {
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances_guid,false));
    }

    sqlStr.append(getSqlOrderBy());
    Query query = em.createNativeQuery(sqlStr.toString());
    query.setParameter(1, (Number) parentId);
    return query;
  }

  @SuppressWarnings("rawtypes")
  static Query getHierarchyQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
      Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
  {
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    if (null == parentClass) {
      throw new IllegalArgumentException("Missing parent.");
    }
    else if (parentClass.equals(OdiDataStore.class)) {
      // A data store parent lists its join-dependent data stores; none of the hierarchy branches
      // filter on IND_SHOW.
      sqlStr.append(sqlHierachyDataStore);
    }
    else if (parentClass.equals(OdiModel.class)) {
      // Model and sub-model parents list only root data stores, because hierarchyFilter drops
      // those on the foreign-key side of a join to another table.
      sqlStr.append(" where t.I_MOD = ? and sm.SMOD_TYPE = 'D' ");
      sqlStr.append(hierarchyFilter);
    }
    else if (parentClass.equals(OdiSubModel.class)) {
      // Two placeholders, model id then sub-model id, so parentId must be a two-element array for
      // this parent.
      sqlStr.append(" where t.I_MOD = ? and sm.I_SMOD = ?");
      sqlStr.append(hierarchyFilter);
    }
    else {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    if (null != authorizedInstances_guid) {
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances_guid,false));
    }

    sqlStr.append(getSqlOrderBy());
    Query query = em.createNativeQuery(sqlStr.toString());

    // A model id is bound without a Number cast, unlike the other branches; a sub-model pair binds
    // ids[0] to I_MOD and ids[1] to I_SMOD, so {5, 12} gives t.I_MOD = 5 and sm.I_SMOD = 12.
    if (parentClass.equals(OdiModel.class)) {
      query.setParameter(1, parentId);
    }
    else if (parentClass.equals(OdiDataStore.class)) {
      query.setParameter(1, (Number) parentId);    	
    }
    else if (parentClass.equals(OdiSubModel.class)) {
      Serializable[] ids = (Serializable[]) parentId;
      query.setParameter(1, ids[0]);
      query.setParameter(2, ids[1]);
    }

    return query;
  }

  @SuppressWarnings("rawtypes")
  static Query getPopulatedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
      Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
  {
    if (null == parentClass) {
      throw new IllegalArgumentException("Missing parent.");
    }
    else if (parentClass.equals(OdiDataStore.class)) {
      // criteria and childClass are not consulted; the lineage text already holds its WHERE, so
      // only the authorization list and ordering follow.
      StringBuilder sqlStr = new StringBuilder(getSqlSelect()).append(populatedByQuery);

      if (null != authorizedInstances_guid) {
        sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances_guid,false));
      }

      sqlStr.append(getSqlOrderBy());
      Query query = em.createNativeQuery(sqlStr.toString());
      query.setParameter(1, (Number) parentId);
      return query;
    }
    else {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }
  }

  @SuppressWarnings("rawtypes")
  static Query getUsedToPopulateQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
      Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid)
  {
    if (null == parentClass) {
      throw new IllegalArgumentException("Missing parent.");
    }
    else if (parentClass.equals(OdiDataStore.class)) {
      // Same assembly as getPopulatedByQuery, with the connector directions reversed.
      StringBuilder sqlStr = new StringBuilder(getSqlSelect()).append(usedToPopulateQuery);

      if (null != authorizedInstances_guid) {
        sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances_guid,false));
      }

      sqlStr.append(getSqlOrderBy());
      Query query = em.createNativeQuery(sqlStr.toString());
      query.setParameter(1, (Number) parentId);
      return query;
    }
    else {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }
  }

	@SuppressWarnings("rawtypes")
	static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
			Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances_guid) {
		if (parentClass == null) {
			throw new IllegalArgumentException("Missing parent.");
		} else if (parentClass.equals(OdiMarkerType.class)) {
			StringBuilder sqlStr = new StringBuilder(getSqlSelect());
			// The marker-type join comes from NavSql; binding position 1 to parentId requires that
			// fragment to hold the first placeholder.
			sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
			if (null != authorizedInstances_guid) {
				sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances_guid, false));
			}

			sqlStr.append(getSqlOrderBy());
			Query query = em.createNativeQuery(sqlStr.toString());
			query.setParameter(1, (Number) parentId);
			return query;
		} else {
			throw new IllegalArgumentException("No such parent: " + parentClass);
		}
	}
}
