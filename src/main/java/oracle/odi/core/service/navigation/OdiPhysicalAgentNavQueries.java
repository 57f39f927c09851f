/*
 * Builds the native SQL that lists physical agents of one engine type as ID and NAME plus the
 * NavSql optional columns, ordered by the NavSql ordering. getChildrenQuery validates its
 * arguments and binds the engine type to the single placeholder in that SQL.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.finder.OdiPhysicalAgentCriteria;
import oracle.odi.domain.topology.OdiPhysicalAgent;

class OdiPhysicalAgentNavQueries {
    
    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiPhysicalAgent.class, "I_AGENT");
    }
    
    private static String getSqlSelect() {
        // The engine-type condition is part of the select text itself, so every query built from
        // it has exactly one placeholder.
        String sqlSelect = 
            " select t.I_AGENT ID, t.AGENT_NAME NAME" + getNavSql().getOptionalSqlSelect() + " from SNP_AGENT t"  + 
             getNavSql().getOptionalSqlJoin()  +  " where t.ENGINE_TYPE = ? order by" + getNavSql().getOptionalSqlOrder();
        return sqlSelect;
    }
    
    public static List<String> getSelectList() {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }

    @SuppressWarnings("rawtypes")
    static Query getChildrenQuery(JpaOdiEntityManager em,
                                  Class parentClass, Serializable parentId,
                                  Class childClass, IOdiSearchCriteria criteria,
                                  Set<String> authorizedInstances) {
        // Agents are top-level: criteria must be an OdiPhysicalAgentCriteria, and both parentClass
        // and authorizedInstances must be null. parentId and childClass are not read.
        if (criteria == null)
            throw new IllegalArgumentException("Criteria cannot be null");
        else if (!(criteria instanceof OdiPhysicalAgentCriteria))
            throw new IllegalArgumentException("No such criteria: " + criteria.getClass());
        if (authorizedInstances != null)
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
        if (parentClass != null)
            throw new IllegalArgumentException("The parent of PhysicalAgent should be null, not " + parentClass);
        Query query = em.createNativeQuery(getSqlSelect());
        // The engine type's persisted value is bound, since that is the form compared with
        // ENGINE_TYPE.
        query.setParameter(1, ((OdiPhysicalAgentCriteria) criteria).getEngineType().getPersistedValue() );
        return query;
    }
}
