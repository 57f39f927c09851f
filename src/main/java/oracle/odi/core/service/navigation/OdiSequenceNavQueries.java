/*
 * Builds native SQL queries for sequence nodes: the sequences of a project or of no project, and
 * the sequences that use a given variable, sequence, user function or marker type. Each query
 * starts from a shared select over SNP_SEQUENCE left-joined to SNP_PROJECT, plus the optional
 * columns and joins supplied by the NavSql for OdiSequence. It then adds a parent filter, an
 * optional GLOBAL_ID restriction and the ordering, in that order. Parameter 1 carries the parent
 * id whenever the SQL holds a placeholder.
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
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.texts.WorkTextOrig;

class OdiSequenceNavQueries
{
  private static NavigationService.NavSql getNavSql()
  {
    // Looked up on each call rather than stored, keyed by OdiSequence and its id column SEQ_ID.
    return NavigationService.getNavSql(OdiSequence.class, "SEQ_ID");
  }  
  private static String getSqlSelect()
  {
    // The left outer join keeps sequences that have no project; their QUALIFIED_NAME1 is NULL. The
    // optional fragments are concatenated directly, so they carry their own separators.
    String sqlSelect = " select " +
                       "t.SEQ_ID as ID, " +
                       "t.SEQ_NAME as NAME, " + 
                       "p.PROJECT_NAME as QUALIFIED_NAME1" + 
                       getNavSql().getOptionalSqlSelect() +
                       " from SNP_SEQUENCE t" +  
                       " LEFT OUTER JOIN SNP_PROJECT p" + 
                       " ON p.I_PROJECT = t.I_PROJECT" + 
                       getNavSql().getOptionalSqlJoin();
    return sqlSelect;
  }

  /**
   * Joins each sequence to the text header of its specific where clause, limited to the
   * SEQUENCE_SPC_WHERE origin, and then to that text's cross-reference rows, which the used-by
   * where clauses filter on.
   */
  private static final String sqlJoinUsedBy = " inner join SNP_TXT_HEADER TXT on t.I_TXT_SPC_WHERE = TXT.I_TXT" +
                                              " and TXT.I_TXT_ORIG=" + WorkTextOrig.SEQUENCE_SPC_WHERE.getOrigTxtId() +    
                                              " inner join SNP_TXT_CROSSR CR on  TXT.I_TXT = CR.I_TXT";  

  private static String getSqlOrderBy()
  {
    // The CASE yields 0 for a sequence without a project and 1 otherwise, so unattached sequences
    // sort first and the rest are grouped by project name before the optional ordering.
    return " ORDER BY (CASE WHEN p.PROJECT_NAME IS NULL THEN 0 ELSE 1 END), " +
           "QUALIFIED_NAME1," + getNavSql().getOptionalSqlOrder();
  }  
  
  public static List<String> getSelectList()
  {
    // A new list is built on each call because the optional columns come from NavSql; its order
    // follows the select aliases.
    List<String> selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
    selectList.add("QUALIFIED_NAME1");
    selectList.addAll(getNavSql().getOptionalSelectList());
    return selectList;
  }
  
  @SuppressWarnings({"rawtypes","unchecked"})
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
                                Class childClass, IOdiSearchCriteria criteria,Set<String> authorizedInstances)
  {
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    if (parentClass == null)
    {
      // A null parent selects the sequences that belong to no project, and this filter needs no
      // bound parameter.
      sqlStr.append(" where t.I_PROJECT is NULL");
    }
    else if (parentClass.equals(OdiProject.class))
    {
      sqlStr.append(" where t.I_PROJECT = ?");
    }
    else
    {
      throw new IllegalArgumentException("No such parent: "+parentClass);
    }
    
    if (authorizedInstances!=null)  //If authorizedInstances==null, it means "all are authorized"
    {
        String instanceList = ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID",authorizedInstances,false);
        sqlStr.append(instanceList);
    }    

    sqlStr.append(getSqlOrderBy());
    
    Query query = em.createNativeQuery(sqlStr.toString());
    // Bound only when the project filter and its ? were appended; the null-parent SQL has no
    // placeholder to bind.
    if (parentClass!=null) query.setParameter(1, (Number)parentId);
    
    return query;
  }  
  
  @SuppressWarnings({"rawtypes","unchecked"})
  static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
                              Class childClass, IOdiSearchCriteria criteria,Set<String> authorizedInstances)
  {
    if (parentClass == null) throw new IllegalArgumentException("Missing parent.");
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    if (parentClass.equals(OdiMarkerType.class))
    {
      //utilize already existing code
      sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
    }
    else if (parentClass.equals(OdiVariable.class) || parentClass.equals(OdiSequence.class)|| parentClass.equals(OdiUserFunction.class))
    {
      //Join with SNP_TXT_CROSSR
      sqlStr.append(sqlJoinUsedBy); 
      //Where clause
      if (parentClass.equals(OdiVariable.class))  // parent is OdiVariable
      {
        // The CR column follows the parent type: I_VAR for variables, SEQ_ID for sequences and
        // I_UFUNC for user functions. Each clause holds the one placeholder.
        sqlStr.append("  where CR.I_VAR = ?");
      }
      else if(parentClass.equals(OdiSequence.class)) // parent is OdiSequence
      {
        sqlStr.append("  where CR.SEQ_ID  = ?");
      }
      else // parent is OdiUserFunction
      {
        sqlStr.append("  where CR.I_UFUNC  = ?");
      }
    }
    else
    {
      throw new IllegalArgumentException("No such parent: "+parentClass);
    }
    
    if (authorizedInstances!=null)  //If authorizedInstances==null, it means "all are authorized"
    {
        String instanceList = ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID",authorizedInstances,false);
        sqlStr.append(instanceList);
    } 
    //Order by
    sqlStr.append(getSqlOrderBy());

    Query query = em.createNativeQuery(sqlStr.toString());
    //set parent id
    query.setParameter(1, (Number)parentId);
    
    return query;
  }      
}
