/*
 * Builds native queries over SNP_SCEN that list scenarios either under a parent (folder,
 * procedure, variable, package or mapping) or scheduled on a logical agent. Both queries share one
 * SELECT, which adds a per-scenario task count plus NavSql's optional columns and joins for
 * OdiScenario keyed on SCEN_NO. Both end with the same ORDER BY, which starts with name and
 * version. getSelectList names the columns in SELECT order.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.topology.OdiLogicalAgent;

class OdiScenarioNavQueries {

    /**
     * Schedules match a scenario by name and version rather than by scenario number. Because this
     * is an inner join, a scenario appears once for each matching schedule row.
     */
    private static final String  sqlFromSchedules = " join SNP_PLAN_AGENT pa on (pa.SCEN_NAME = t.SCEN_NAME and pa.SCEN_VERSION = t.SCEN_VERSION)";

    /**
     * Schedule rows hold the logical agent name, so the agent id must be turned into a name before
     * binding.
     */
    private static final String  sqlWhereSchedules = " where pa.LAGENT_NAME = ?";

    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiScenario.class, "SCEN_NO");
    }

    /**
     * DES_ENCRYPT_COUNT counts this scenario's tasks where DEF_IND_ENC is '1' with a null
     * DEF_ENC_KEY_VECT, or COL_IND_ENC is '1' with a null COL_ENC_KEY_VECT.
     */
    private static String getSqlSelect() {
        String sqlSelect =
            " select t.SCEN_NO as ID, t.SCEN_NAME as NAME, t.SCEN_VERSION as VERSION, " +
            "(select count(*) from SNP_SCEN_TASK ts where ts.SCEN_NO = t.SCEN_NO and ((DEF_IND_ENC = '1' and DEF_ENC_KEY_VECT is null) OR (COL_IND_ENC = '1' and COL_ENC_KEY_VECT is null))) as DES_ENCRYPT_COUNT" +
            getNavSql().getOptionalSqlSelect() + " from SNP_SCEN t" + getNavSql().getOptionalSqlJoin();

        return sqlSelect;
    }

    /**
     * Removes the first 'NAME,' from NavSql's sort keys so that NAME is not listed twice after the
     * fixed NAME, VERSION. For example, ' NAME, ID' becomes '  ID', which gives ' order by NAME,
     * VERSION,  ID'. If 'NAME,' is absent, the keys are appended unchanged.
     */
    private static String getSqlOrderBy() {
        String optionalSqlOrder = getNavSql().getOptionalSqlOrder();
        String remove           = "NAME" + ",";

        int    idx = optionalSqlOrder.indexOf(remove);

        if (idx != -1) {
            optionalSqlOrder = optionalSqlOrder.substring(0, idx) + optionalSqlOrder.substring(idx + remove.length());
        }
        return " order by NAME, VERSION," + optionalSqlOrder;
    }

    public static List<String> getSelectList() {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");
        selectList.add("VERSION");
        selectList.add("DES_ENCRYPT_COUNT");
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }


    static javax.persistence.Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                                    IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        // A null parent class lists scenarios that are in no folder and adds no placeholder. Every
        // other parent filters on its own id column.
        if (parentClass == null) {
            sqlStr = sqlStr.append(" where I_SCEN_FOLDER is null");
        } else if (parentClass.equals(OdiScenarioFolder.class)) {
            sqlStr = sqlStr.append(" where I_SCEN_FOLDER = ?");
        } else if (parentClass.equals(OdiUserProcedure.class)) {
            sqlStr = sqlStr.append(" where I_TRT = ?");
        } else if (parentClass.equals(OdiVariable.class)) {
            sqlStr = sqlStr.append(" where I_VAR = ?");
        } else if (parentClass.equals(OdiPackage.class)) {
            sqlStr = sqlStr.append(" where I_PACKAGE = ?");
        } else if (parentClass.equals(Mapping.class)) {
            sqlStr = sqlStr.append(" where I_MAPPING = ?");
        } else {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }

        // Optionally limits the rows to the given GLOBAL_IDs, appended after the WHERE clause.
        if (authorizedInstances != null) {
            sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
        }
        sqlStr.append(getSqlOrderBy());
        javax.persistence.Query q = em.createNativeQuery(sqlStr.toString());

        // Skips binding for the null-parent query, which has no placeholder; otherwise parentId
        // must be a Number.
        if (parentClass != null) {
            q.setParameter(1, (Number) parentId);
        }
        return q;
    }


    static javax.persistence.Query getSchedulesQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                                     IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        // A null parent class lists every scheduled scenario, whatever its agent; a logical agent
        // is the only parent accepted.
        if (parentClass != null && !parentClass.equals(OdiLogicalAgent.class)) {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }

        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        sqlStr.append(sqlFromSchedules);

        String agentName = null;

        if (parentClass != null) {
            sqlStr.append(sqlWhereSchedules);
            // Loads the agent to read its name, so an unknown id throws here instead of giving an
            // empty list.
            OdiLogicalAgent lAgent = (OdiLogicalAgent) em.findById(OdiLogicalAgent.class, parentId);

            if (lAgent == null) {
                throw new IllegalArgumentException("No logical agent associated with this ID: " + parentId);
            }
            agentName = lAgent.getName();
        }

        if (authorizedInstances != null) {
            sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
        }

        sqlStr.append(getSqlOrderBy());

        javax.persistence.Query q = em.createNativeQuery(sqlStr.toString());

        if (parentClass != null) {
            // The only placeholder comes from sqlWhereSchedules and takes the agent name, not the
            // id.
            q.setParameter(1, agentName);
        }
        return q;
    }
}
