/*
 * Builds the native query that lists sub-models of one model, excluding rows whose SMOD_TYPE is
 * 'D'. It returns either the top-level ones, those with no parent sub-model, or those under a
 * given sub-model. getSqlSelect supplies the shared select, the NavSql joins and the model filter.
 * getChildrenQuery then appends the parent filter and the NavSql ordering and binds the
 * parameters. getSelectList names ID, I_MOD, NAME and the optional columns in the same order.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiSubModel;

class OdiSubModelNavQueries {

    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiSubModel.class, "I_SMOD");
    }

    private static String getSqlSelect() {
        String sqlSelect =
            " select t.I_SMOD ID, t.I_MOD, t.SMOD_NAME as NAME" + getNavSql().getOptionalSqlSelect() +
            " from SNP_SUB_MODEL t" + getNavSql().getOptionalSqlJoin() + " where t.I_MOD= ? and t.SMOD_TYPE <> 'D'";
        return sqlSelect;
    }
    private static String getSqlOrderBy() {
        return " order by" + getNavSql().getOptionalSqlOrder();
    }

    public static List<String> getSelectList() {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("I_MOD");
        selectList.add("NAME");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }  

    /**
     * parentClass must be non-null, since equals is called on it directly.
     */
    static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass,
                                  Serializable parentId, Class childClass, IOdiSearchCriteria criteria,
                                  Set<String> authorizedInstances) {

        if (authorizedInstances != null) {
            throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
        }
        
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        // An OdiModel parent uses only the model placeholder, which yields the top-level
        // sub-models.
        if (parentClass.equals(OdiModel.class)) {
            sqlStr.append(" and t.I_SMOD_PARENT is null");
        } else if (parentClass.equals(OdiSubModel.class)) {
            sqlStr.append(" and t.I_SMOD_PARENT = ?");
        } else {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }

        sqlStr.append(getSqlOrderBy());

        Query q = em.createNativeQuery(sqlStr.toString());

        if (parentClass.equals(OdiModel.class)) {
            q.setParameter(1, parentId);
        } else if (parentClass.equals(OdiSubModel.class)) {
            // Example: parentId {7, 15} binds I_MOD=7 and I_SMOD_PARENT=15, the same order that
            // OdiSubModelNavData.getCompositeId produces.
            if (parentId instanceof Serializable[]) {
                Serializable[] ids = (Serializable[])parentId;
                q.setParameter(1, ids[0]);
                q.setParameter(2, ids[1]);
            } else {
                q.setParameter(1, parentId);
            }
        }
        return q;
    }

}
