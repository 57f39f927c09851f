/*
 * Builds native SQL queries that list filters in the navigator: those of one datastore, and those
 * used by a marker type, variable, sequence or user function. Every query starts from one select
 * over SNP_COND joined to its table and model, whose names come back as QUALIFIED_NAME1 and
 * QUALIFIED_NAME2, and keeps only rows with COND_TYPE 'F'. Marker parents reach filters through
 * the marker-type join. The other used-by parents go through the text header and cross-reference
 * rows of the filter's SQL text. Results are ordered by model name, then table name, then the
 * optional NavigationService order.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiFilter;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.texts.WorkTextOrig;

/**
 * Class in which all the queries used to navigate filters are centralized.
 */
class OdiFilterNavQueries {

  private static NavigationService.NavSql getNavSql()
  {
      return NavigationService.getNavSql(OdiFilter.class, "I_COND");
  }

  private static String getSqlSelect()
  {              
      String sqlSelect=" select t.I_COND as ID, t.COND_NAME as NAME" 
                       + ",  md.MOD_NAME as QUALIFIED_NAME1"
                       + ", ta.TABLE_NAME as QUALIFIED_NAME2"
                       + getNavSql().getOptionalSqlSelect()
                       + " from SNP_COND t"
                       + " join SNP_TABLE ta on (ta.I_TABLE = t.I_TABLE) join SNP_MODEL md on (md.I_MOD = t.I_MOD)"
                       + getNavSql().getOptionalSqlJoin();
  return sqlSelect;
                               
  }

  /**
   *  To get the Filters marked by a Marker Type.
   *  Will be placed after the Joins and before the wheres.
   */
  private static String getSqlJoinUsedByMarkerType()
  {
    // The appended condition extends the last clause of the marker-type join fragment; the marker
    // path adds no where clause, so this is where it keeps only type 'F'.
    return getNavSql().getSqlJoinUsedByMarkerType()+" and t.COND_TYPE = '"+"F"+"'";
  }
  
  /**
   * Links a filter's SQL text, through its text header, to the cross-reference rows that hold the
   * variable, sequence or user function ids tested below.
   */
  private static final String sqlFromUsedBy =
      " join SNP_TXT_HEADER sth on (sth.I_TXT = t.I_TXT_COND_SQL)"+
      " join SNP_TXT_CROSSR cr on (cr.I_TXT = sth.I_TXT)";

  private static final String sqlWhere = " where t.COND_TYPE = 'F'";

  /**
   * Restricts header rows to the origin id of condition SQL text, so only references made from the
   * filter's SQL count.
   */
  private static final String sqlWhereUsedBy = sqlWhere+" and sth.I_TXT_ORIG = "+WorkTextOrig.CONDITION_SQL_TXT.getOrigTxtId();

  private static String getSqlOrderBy()
  {
        // The optional order fragment follows a comma, so it must name at least one column.
        return " order by QUALIFIED_NAME1, QUALIFIED_NAME2," + getNavSql().getOptionalSqlOrder();
  }

  public static List<String> getSelectList()
  {
        List<String> selectList = new ArrayList<>();
        
        selectList.add("ID");
        selectList.add("NAME");
        selectList.add("QUALIFIED_NAME1");
        selectList.add("QUALIFIED_NAME2");
        selectList.addAll(getNavSql().getOptionalSelectList());
        
        return selectList;
  }

   static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                 IOdiSearchCriteria criteria, Set<String> authorizedInstances) 
    {
       // Authorization is not applicable to filters
       if (authorizedInstances != null)
       {
           throw new IllegalArgumentException("Autorization not aplicable for Filters. ");
       }
       
       StringBuilder sqlStr = new StringBuilder(getSqlSelect());
       // The where clause goes in before the parent check, but a missing or wrong parent still
       // throws before any query is created.
       sqlStr.append(sqlWhere);
       
      // Parent must be the DataStore
        if (parentClass==null)
        {
            throw new IllegalArgumentException("Missing parent.");
        }
        if (parentClass.equals(OdiDataStore.class))
        {
            sqlStr.append(" and t.I_TABLE = ?");
            sqlStr.append(getSqlOrderBy());
            
            Query query = em.createNativeQuery(sqlStr.toString());
            // The datastore id must be a Number, or the cast throws ClassCastException.
            query.setParameter(1, (Number)parentId);
            
            return query;
        }
       else
           throw new IllegalArgumentException("No such parent: "+parentClass);
    }
  
    static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, 
                                IOdiSearchCriteria criteria, Set<String> authorizedInstances) {

        // Authorization is not applicable to filters
        if (authorizedInstances != null)
        {
          throw new IllegalArgumentException("authorizedInstances should be null, not "+authorizedInstances);
        }
        
      if (parentClass==null)
      {
          throw new IllegalArgumentException("Missing parent.");
      }        

      StringBuilder sqlStr = new StringBuilder(OdiFilterNavQueries.getSqlSelect());
      
      // Markers are linked directly; other parents through the cross-references of the filter's SQL text
      if(parentClass.equals(OdiMarkerType.class))
      {
        // No where clause is added on this path; the 'F' type test rides on the join's own
        // condition.
        sqlStr.append(getSqlJoinUsedByMarkerType());
      }
      else
      {
          sqlStr.append(sqlFromUsedBy);
          sqlStr.append(sqlWhereUsedBy);

          if(parentClass.equals(OdiVariable.class))
          {
            sqlStr.append(" and cr.I_VAR = ?");
          }
          else if (parentClass.equals(OdiSequence.class))
          {
            sqlStr.append(" and cr.SEQ_ID = ?");
          }
          else if (parentClass.equals(OdiUserFunction.class))
          {
            sqlStr.append(" and cr.I_UFUNC = ?");
          }
          else
          {
            throw new IllegalArgumentException("No such parent: "+parentClass);
          }
      }

      sqlStr.append(getSqlOrderBy());
      
      Query query = em.createNativeQuery(sqlStr.toString());
      
      // Only one id is bound, whether its placeholder comes from the marker-type join or from the
      // cross-reference test. For a variable with id 42, the text ends with "cr.I_VAR = ?" plus
      // the ordering, and 42 is bound.
      query.setParameter(1, (Number)parentId);
      
      return query;
  }
  
}
