/*
 * Builds native SQL queries that list mappings (rows of SNP_MAPPING) for navigation trees: the
 * children of a folder, the mappings that use a given object, the shortcuts of a mapping, the
 * reusable mappings a mapping uses, and the mappings where a column is a source or a target. Each
 * query method starts from the shared select in getSqlSelect and appends a relation-specific join
 * or where fragment. It then narrows the rows to reusable or non-reusable mappings, optionally
 * keeps only authorized GLOBAL_IDs, and appends the shared order by. Finally it binds the parent
 * id to the positional placeholders. getSelectList gives callers the column names in the same
 * order as the select.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.finder.MappingCriteria;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;

/**
 * This class includes all navigation query generations for MapRootContainer
 * hierarchy.
 */

class MapRootContainerNavQueries
{

  /**
   * Looked up again on every call; keyed by MapRootContainer and its I_MAPPING id column, it
   * supplies the optional select, join and order fragments and the marker-type join used below.
   */
  private static NavigationService.NavSql getNavSql()
  {
    return NavigationService.getNavSql(MapRootContainer.class,
      "I_MAPPING");
  }

  private static String getSqlSelect()
  {
    // SHORTCUT is '1' when I_SC_MAPPING is set. QUALIFIED_NAME1 takes the mapping's own project,
    // or the project of its folder when that is null. The left outer joins keep mappings that have
    // no folder, project or base mapping. The string ends without a where clause, so every caller
    // must append one, directly or after its own joins.
    String sqlSelect = " select t.I_MAPPING as ID, t.NAME as NAME, sc.NAME as BASE_NAME, t.I_SC_BASE_MAPPING as BASE_ID, " +
                           "(case when t.I_SC_MAPPING is null then \'0\' else \'1\' end) as SHORTCUT, " +
                       "coalesce(p1.PROJECT_NAME, p2.PROJECT_NAME) as QUALIFIED_NAME1, f.FOLDER_NAME" +
                           " as QUALIFIED_NAME2" + getNavSql().getOptionalSqlSelect() + " FROM SNP_MAPPING" +
                       " t LEFT OUTER JOIN SNP_MAPPING sc ON (t.I_SC_BASE_MAPPING = sc.I_MAPPING)" +
                       " left outer join SNP_FOLDER f on (t.I_FOLDER = f.I_FOLDER)" +
                       " left outer join SNP_PROJECT p1 on (t.I_PROJECT = p1.I_PROJECT)" +
                       " left outer join SNP_PROJECT p2 on (f.I_PROJECT = p2.I_PROJECT)" +
                       getNavSql().getOptionalSqlJoin();
    return sqlSelect;
  }
  
  private static String getSqlOrderBy()
  {
    // The trailing comma relies on the optional order fragment being non-empty; rows sort by
    // project, then folder, then whatever NavSql adds.
    return " order by QUALIFIED_NAME1, QUALIFIED_NAME2," + getNavSql().getOptionalSqlOrder();
  }
  
  public static List<String> getSelectList()
  {
    // The names and their order mirror the aliases in getSqlSelect, including the optional NavSql
    // columns appended last; a column added to the select must be added here in the same position.
    List<String> selectList = new ArrayList<String>();

    selectList.add("ID");
    selectList.add("NAME");
    selectList.add("BASE_NAME");
    selectList.add("BASE_ID");
    selectList.add("SHORTCUT");
    selectList.add("QUALIFIED_NAME1");
    selectList.add("QUALIFIED_NAME2");
    selectList.addAll(getNavSql().getOptionalSelectList());
    
    return selectList;
  }

  /**
   * Lists the mappings held directly by a folder, or, with a null parent, the reusable mappings
   * that have no folder; at most one placeholder is bound.
   */
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    
    if (parentClass == null)
    {
      // A null parent is accepted only when the children are reusable mappings; any other child
      // class is rejected.
      if (!childClass.equals(ReusableMapping.class))
        throw new IllegalArgumentException("Missing parent.");
      sqlStr.append(" where t.I_FOLDER IS NULL");
    }
    else if (parentClass.equals(OdiFolder.class))
      sqlStr.append(" where t.I_FOLDER = ?");
    else
      throw new IllegalArgumentException("No such parent: " + parentClass);
    
    // The condition begins with " and", so it must follow the where clause appended just above.
    sqlStr.append(getMappingTypeCondition(childClass));
    
    // A null set means no authorization filter; otherwise the helper's fragment restricts
    // t.GLOBAL_ID to the given instances.
    if (authorizedInstances != null)
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));

    sqlStr.append(getSqlOrderBy());
    Query query = em.createNativeQuery(sqlStr.toString());
    // The no-folder query has no placeholder, so a parameter is bound only for the folder case;
    // parentId must be a Number or the cast throws ClassCastException.
    if (parentClass != null)
      query.setParameter(1, (Number) parentId);
    return query;
  }

  /**
   * Matches mappings that own a storage component whose reference points at the datastore either
   * directly (ref id with no shortcut id) or through a shortcut id; both placeholders receive the
   * same datastore id.
   */
  private static final String sqlWhereUsedByDataStore = " where t.I_MAPPING" +
                                                        " in (select distinct a.I_OWNER_MAPPING" +
                                                        " from SNP_MAP_REF a join" +
                                                        " SNP_MAP_COMP b on (a.I_MAP_REF" +
                                                        " = b.I_MAP_REF" +
                                                        ") join SNP_MAP_COMP_TYPE" +
                                                        " c on (b.I_MAP_COMP_TYPE" +
                                                        " = c.I_MAP_COMP_TYPE) " +
                                                        "where c.IS_STORAGE_COMP" +
                                                        " = 1 and ((a.I_REF_ID = ? and a.I_SC_ID is null) or a.I_SC_ID = ?))";
  /**
   * The %s is filled by String.format with a LIKE pattern, so for OdiSequence the test becomes
   * ADAPTER_INTF_TYPE like '%Sequence', matching any interface type ending in Sequence. The
   * fragment has a single placeholder.
   */
  private static final String sqlWhereUsedByVarSeqUFuncDimCube = " where t.I_MAPPING in (select M.I_MAPPING from" +
                            " SNP_MAP_REF R, SNP_MAPPING" +
                            " M where R.I_OWNER_MAPPING = M.I_MAPPING and R.ADAPTER_INTF_TYPE" +
                             " like \'%s\' and R.I_REF_ID = ? )";
  /**
   * Finds mappings holding a REUSABLEMAPPING component that references M2, the bound reusable
   * mapping: a plain M2 must match I_REF_ID with a null I_SC_ID, while a shortcut M2 must match
   * I_SC_ID.
   */
  private static final String sqlWhereUsedByReusableMapping = " where t.I_MAPPING in " +
                                                              " (select C.I_OWNER_MAPPING " +
                                                              " from SNP_MAP_COMP C inner join SNP_MAP_REF R ON (C.I_MAP_REF=R.I_MAP_REF) " +
                                                              " inner join  SNP_MAPPING  M2 on M2.I_MAPPING=? and C.TYPE_NAME=\'REUSABLEMAPPING\' " +
                                                              "  and ((M2.I_SC_MAPPING IS NULL AND R.I_REF_ID = M2.I_MAPPING AND R.I_SC_ID IS NULL)" +
                                                              "        OR (M2.I_SC_MAPPING IS NOT NULL AND R.I_SC_ID = M2.I_MAPPING))) ";
  /**
   * Global variant: matches REUSABLEMAPPING components on I_REF_ID alone, with no shortcut
   * distinction.
   */
  private static final String sqlWhereUsedByGlobalReusableMapping = " where t.I_MAPPING in " +
                                                                    " ( SELECT SNP_MAP_COMP.I_OWNER_MAPPING "+
                                                                   "\tFROM SNP_MAP_REF, SNP_MAP_COMP   " +
                                                                   "\tWHERE SNP_MAP_COMP.I_MAP_REF = SNP_MAP_REF.I_MAP_REF " +
                                                                   " and SNP_MAP_COMP.TYPE_NAME = \'REUSABLEMAPPING\' " +
                                                                   " and SNP_MAP_REF.I_REF_ID = ? )";
  /**
   * Links each mapping reference to a knowledge module by comparing REF_GUID with the module's
   * GLOBAL_ID, then filters on the module's I_TRT.
   */
  private static final String sqlWhereUsedByKMs = " join SNP_MAP_REF mr on (t.I_MAPPING" +
                                                  " = mr.I_OWNER_MAPPING" +
                                                  ") join SNP_TRT km on (mr.REF_GUID = km.GLOBAL_ID) where km.I_TRT = ?";
  /**
   * A reference counts as pointing at t through I_SC_ID when that is set, else through I_REF_ID.
   * Only references carried by REUSABLEMAPPING components are kept, so the rows are the reusable
   * mappings that some component refers to.
   */
  private static final String sqlWhereUses = " INNER JOIN SNP_MAP_REF mapref ON ((mapref.I_SC_ID is not null and mapref.I_SC_ID = t.I_MAPPING) " +
                                                 "      or (mapref.I_SC_ID is null and mapref.I_REF_ID = t.I_MAPPING)) " +
                                             " INNER JOIN SNP_MAP_COMP mapcomp ON mapcomp.I_MAP_REF = mapref.I_MAP_REF and " +
                                                  " mapcomp.TYPE_NAME = \'REUSABLEMAPPING\' ";
  
  /**
   * Source via connections: an attribute of a reference to the column whose owning connector point
   * is the start of a connection.
   */
  private static final String sqlAsSource1Join = " join SNP_MAP_REF r on (t.I_MAPPING = r.I_OWNER_MAPPING" +
                                                 ") join SNP_MAP_ATTR att on (r.I_MAP_REF" +
                                                 " = att.I_MAP_REF" +
                                                 ") join SNP_MAP_CP cp on (att.I_OWNER_MAP_CP" +
                                                 " = cp.I_MAP_CP" +
                                                 ") join SNP_MAP_CONN conn on (conn.I_START_MAP_CP" +
                                                 " = cp.I_MAP_CP" +
                                                 ")";
  /**
   * Source via nested connector points: an attribute whose owning connector point has a parent
   * connector point; no connection is required.
   */
  private static final String sqlAsSource2Join = " join SNP_MAP_REF r on (t.I_MAPPING = r.I_OWNER_MAPPING" +
                                                 ") join SNP_MAP_ATTR att on (r.I_MAP_REF" +
                                                 " = att.I_MAP_REF" +
                                                 ") join SNP_MAP_CP cp on (att.I_OWNER_MAP_CP" +
                                                 " = cp.I_MAP_CP" +
                                                 " and cp.I_PAR_MAP_CP is not null" +
                                                 ")";
  /**
   * Target: an attribute whose owning connector point belongs to a component that also has an
   * input ('I') connector point ending a connection.
   */
  private static final String sqlAsTargetJoin = " join SNP_MAP_REF r on (t.I_MAPPING = r.I_OWNER_MAPPING" +
                                                 ") join SNP_MAP_ATTR att on (r.I_MAP_REF" +
                                                 " = att.I_MAP_REF" +
                                                 ") join SNP_MAP_CP ocp on (att.I_OWNER_MAP_CP" +
                                                 " = ocp.I_MAP_CP" +
                                                 ") join SNP_MAP_COMP comp on (ocp.I_OWNER_MAP_COMP" +
                                                 " = comp.I_MAP_COMP" +
                                                 ") join SNP_MAP_CP icp on (icp.I_OWNER_MAP_COMP" +
                                                 " = comp.I_MAP_COMP" +
                                                 " and icp.DIRECTION = \'I\'" +
                                                 ") join SNP_MAP_CONN conn on (conn.I_END_MAP_CP" +
                                                 " = icp.I_MAP_CP" +
                                                 ")";
  /**
   * Shared where clause for the source and target joins; it keeps only references of type IColumn
   * and holds one placeholder for the column id.
   */
  private static final String sqlAsSourceOrTargetWhere = " where r.ADAPTER_INTF_TYPE = \'IColumn\' and r.I_REF_ID = ?";

  /**
   * Dispatches on the parent class to pick a where fragment, then appends the mapping-type
   * condition, authorization filter and ordering. Criteria, when given, must be a MappingCriteria,
   * and its isGlobal flag picks which reusable-mapping fragment is used.
   */
  static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    boolean globalMapping = false;

    if (criteria != null)
    {
      if (!(criteria instanceof MappingCriteria))
        throw new IllegalArgumentException("Invalid criteria, Expecting MappingCriteria");
      globalMapping = ((MappingCriteria)criteria).isGlobal();
    }

    if (parentClass == null)
      throw new IllegalArgumentException("Missing parent.");
    else if (parentClass.equals(OdiDataStore.class))
      sqlStr.append(sqlWhereUsedByDataStore);
    else if (parentClass.equals(OdiVariable.class))
      sqlStr.append(String.format(sqlWhereUsedByVarSeqUFuncDimCube, "%Variable"));
    else if (parentClass.equals(OdiSequence.class))
      sqlStr.append(String.format(sqlWhereUsedByVarSeqUFuncDimCube, "%Sequence"));
    else if (parentClass.equals(OdiUserFunction.class))
      sqlStr.append(String.format(sqlWhereUsedByVarSeqUFuncDimCube, "%Function"));
    else if (parentClass.equals(OdiDimension.class))
      sqlStr.append(String.format(sqlWhereUsedByVarSeqUFuncDimCube, "%Dimension"));
    else if (parentClass.equals(OdiCube.class))
      sqlStr.append(String.format(sqlWhereUsedByVarSeqUFuncDimCube, "%Cube"));
    else if (parentClass.equals(ReusableMapping.class))
		if(globalMapping)
			sqlStr.append(sqlWhereUsedByGlobalReusableMapping);
		else
			sqlStr.append(sqlWhereUsedByReusableMapping);
    else if (parentClass.equals(OdiCKM.class) || parentClass.equals(OdiIKM.class) || parentClass.equals(OdiLKM.class) || parentClass.equals(ComponentKM.class))
    {
      // Knowledge-module usage is only defined for regular mappings; asking for reusable mappings
      // here throws.
      if (!childClass.equals(Mapping.class))
        throw new IllegalArgumentException("No such child: " + childClass);
      sqlStr.append(sqlWhereUsedByKMs);
    }
    else if (parentClass.equals(OdiMarkerType.class))
    {
      // For marker types the join and where come from NavSql; the mapping-type condition is
      // appended after it.
      sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
    }
    else
      throw new IllegalArgumentException("No such parent: " + parentClass);
    
    sqlStr.append(getMappingTypeCondition(childClass));
    
    if (authorizedInstances != null)
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
    sqlStr.append(getSqlOrderBy());
    Query query = em.createNativeQuery(sqlStr.toString());
    // Placeholder 1 is bound for every parent, and parentId must be a Number or the cast throws
    // ClassCastException.
    query.setParameter(1, (Number) parentId);
    // Only the datastore fragment has a second placeholder (the shortcut id test), which receives
    // the same datastore id.
    if (parentClass.equals(OdiDataStore.class))
    {
      query.setParameter(2, (Number) parentId);
    }
    return query;
  }  
  
  /**
   * Lists the shortcuts of a mapping, meaning the rows whose I_SC_MAPPING equals the parent id.
   * The parent must be Mapping or ReusableMapping and the child class must be the same class; no
   * mapping-type condition is added.
   */
  static Query getShortcutsQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());

    if (parentClass == null)
      throw new IllegalArgumentException("Missing parent.");
    else if (parentClass.equals(Mapping.class) || parentClass.equals(ReusableMapping.class))
    {
      if (!parentClass.equals(childClass))
      {
        throw new IllegalArgumentException("Parent class should match the child class: <" + parentClass + "><" +
          childClass + ">");
      }
    }
    else
      throw new IllegalArgumentException("No such parent: " + parentClass);
    sqlStr.append(" where t.I_SC_MAPPING = ?");
    if (authorizedInstances != null)
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));

    sqlStr.append(getSqlOrderBy());

    Query query = em.createNativeQuery(sqlStr.toString());
    query.setParameter(1, (Number) parentId);
    return query;
  }
  
  /**
   * Lists the mappings referenced by REUSABLEMAPPING components owned by the parent mapping; the
   * where clause ties the component's owner to the bound parent id.
   */
  static Query getUsesQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());

    if (parentClass == null)
      throw new IllegalArgumentException("Missing parent.");
    else if (parentClass.equals(Mapping.class) || parentClass.equals(ReusableMapping.class))
      sqlStr.append(sqlWhereUses);
    else
      throw new IllegalArgumentException("No such parent: " + parentClass);
    
    // The where follows the inner joins of sqlWhereUses, and no mapping-type condition is appended
    // here.
    sqlStr.append(" where mapcomp.I_OWNER_MAPPING = ?");
    
    if (authorizedInstances != null)
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));

    sqlStr.append(getSqlOrderBy());

    Query query = em.createNativeQuery(sqlStr.toString());
    query.setParameter(1, (Number) parentId);
    return query;
  }
  
  /**
   * Combines two selects with union all, one matching through connections and one through nested
   * connector points, each with its own where clause, type condition and authorization filter. A
   * mapping matching both ways appears in both branches.
   */
  static Query getAsSourceQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    if (parentClass == null)
      throw new IllegalArgumentException("Missing parent.");
     else if (parentClass.equals(OdiColumn.class))
     {}
     else
       throw new IllegalArgumentException("No such parent: " + parentClass);
    
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    sqlStr.append(sqlAsSource1Join);
    sqlStr.append(sqlAsSourceOrTargetWhere);
    sqlStr.append(getMappingTypeCondition(childClass));
    // Each branch of the union is filtered on its own
    if (authorizedInstances != null)
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));

    // getSqlSelect begins with a space, so the second select reads "union all select".
    sqlStr.append(" union all");

    sqlStr.append(getSqlSelect());
    sqlStr.append(sqlAsSource2Join);
    sqlStr.append(sqlAsSourceOrTargetWhere);
    sqlStr.append(getMappingTypeCondition(childClass));
    
    if (authorizedInstances != null)
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
    // The order by follows the second branch and sorts the whole union through the column aliases.
    sqlStr.append(getSqlOrderBy());
    Query query = em.createNativeQuery(sqlStr.toString());
    // Each union branch carries one placeholder, so the same column id is bound twice, e.g. column
    // 42 to parameters 1 and 2.
    query.setParameter(1, (Number) parentId);
    query.setParameter(2, (Number) parentId);
    return query;
  }
  
  /**
   * Single-select counterpart of getAsSourceQuery: lists mappings in which the column's attribute
   * feeds a component that receives a connection.
   */
  static Query getAsTargetQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    if (parentClass == null)
      throw new IllegalArgumentException("Missing parent.");
    else if (parentClass.equals(OdiColumn.class))
    {}
    else
      throw new IllegalArgumentException("No such parent: " + parentClass);
    
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    sqlStr.append(sqlAsTargetJoin);
    sqlStr.append(sqlAsSourceOrTargetWhere);
    sqlStr.append(getMappingTypeCondition(childClass));
    
    if (authorizedInstances != null)
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
    sqlStr.append(getSqlOrderBy());
    Query query = em.createNativeQuery(sqlStr.toString());
    query.setParameter(1, (Number) parentId);
    return query;
  }

  /**
   * Maps the child class to an IS_REUSABLE test; both comparisons are unknown in SQL when
   * IS_REUSABLE is NULL, so such rows match neither class. Any other class is rejected.
   */
  private static String getMappingTypeCondition(Class childClass)
  {
    if (childClass.equals(Mapping.class))
      return " and t.IS_REUSABLE <> \'Y\'";
    else if (childClass.equals(ReusableMapping.class))
	{
      return " and t.IS_REUSABLE = \'Y\'";
	}
    else
	{
      throw new IllegalArgumentException("No such child: " + childClass);
	}
  }
}
