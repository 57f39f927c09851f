/*
 * Builds native SQL queries listing load plans (ID, NAME plus optional columns from
 * NavigationService's nav SQL) for navigation. Load plans are selected by scenario folder, by the
 * design object whose scenario a load plan step runs, or by schedules on a logical agent. Each
 * method starts from getSqlSelect, adds its join and where text, optionally an authorization
 * fragment on GLOBAL_ID, then the shared order. Each method binds at most one positional
 * parameter. getSelectList must stay aligned with the columns getSqlSelect produces.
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
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.topology.OdiLogicalAgent;

class OdiLoadPlanNavQueries {

    /**
     * Used-by joins each load plan to its steps, then to the scenario each step names by name and
     * version. Schedules match plan-agent rows whose SCEN_NAME is the load plan name.
     */
    private static final String sqlFromUsedBy  =
        " join SNP_LP_STEP lp on (t.I_LOAD_PLAN = lp.I_LOAD_PLAN) join SNP_SCEN s on (lp.SCEN_NAME = s.SCEN_NAME and lp.SCEN_VERSION = s.SCEN_VERSION)",
                                sqlFromSchedules = " join SNP_PLAN_AGENT pa on (pa.SCEN_NAME = t.LOAD_PLAN_NAME)",
                                sqlWhereSchedules = " where pa.LAGENT_NAME = ?";

    /**
     * Optional select, join, order and column names all come from this one NavSql, keyed on
     * OdiLoadPlan and I_LOAD_PLAN, which keeps the select text, order text and select list
     * consistent.
     */
    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiLoadPlan.class, "I_LOAD_PLAN");
    }

    private static String getSqlSelect() {
        String sqlSelect =
            " select t.I_LOAD_PLAN as ID, t.LOAD_PLAN_NAME as NAME" + getNavSql().getOptionalSqlSelect() +
            " from SNP_LOAD_PLAN t" + getNavSql().getOptionalSqlJoin();
        return sqlSelect;
    }

    /**
     * The columns after " order by" come wholly from the NavSql's order fragment.
     */
    private static String getSqlOrder() {
        return " order by" + getNavSql().getOptionalSqlOrder();
    }

    /**
     * Built fresh on each call: ID and NAME first, then the NavSql's optional names.
     */
    public static List<String> getSelectList() {
        List<String> selectList = new ArrayList<String>();
        selectList.add("ID");
        selectList.add("NAME");

        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }

    /**
     * A null parent lists load plans outside any scenario folder. An OdiScenarioFolder parent
     * binds parentId, which must be a Number, to the folder column.
     */
    static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                  IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        if (parentClass == null) {
            sqlStr.append(" where I_SCEN_FOLDER is null");
        } else if (parentClass.equals(OdiScenarioFolder.class)) {
            sqlStr.append(" where I_SCEN_FOLDER = ?");
        } else {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }

        // The authorization fragment is appended straight after the where condition and before the
        // order clause.
        if (authorizedInstances != null) {
            sqlStr.append(
                ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
        }

        sqlStr.append(getSqlOrder());
        Query query = em.createNativeQuery(sqlStr.toString());
        if (parentClass != null)
            query.setParameter(1, (Number) parentId);
        return query;
    }

    static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentIds, Class childClass,
                                IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        sqlStr.append(sqlFromUsedBy);

        // The parent type picks the scenario column compared with parentIds: scenario number,
        // package, mapping, procedure (any subclass, via isAssignableFrom) or variable. A null or
        // other parent throws before any query is built.
        if (parentClass == null) {
            throw new IllegalArgumentException("Missing parent.");
        } else if (parentClass.equals(OdiScenario.class)) {
            sqlStr.append(" where s.SCEN_NO = ?");
        } else if (parentClass.equals(OdiPackage.class)) {
            sqlStr.append(" where s.I_PACKAGE = ?");
        } else if (parentClass.equals(Mapping.class)) {
            sqlStr.append(" where s.I_MAPPING = ?");
        } else if (OdiProcedure.class.isAssignableFrom(parentClass)) {
            sqlStr.append(" where s.I_TRT = ?");
        } else if (parentClass.equals(OdiVariable.class)) {
            sqlStr.append(" where s.I_VAR = ?");
        } else {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }
        if (authorizedInstances != null) {
            sqlStr.append(
                ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
        }
        sqlStr.append(getSqlOrder());
        Query query = em.createNativeQuery(sqlStr.toString());
        // Every accepted parent adds exactly one placeholder, so the id, cast to Number, is bound
        // at position 1.
        query.setParameter(1, (Number) parentIds);

        return query;
    }

    static Query getSchedulesQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass,
                                   IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
        // A null parent lists every load plan that has a plan-agent row; a logical agent parent
        // restricts those rows to that agent's name.
        if (parentClass != null && (! parentClass.equals(OdiLogicalAgent.class)))
            throw new IllegalArgumentException("No such parent: " + parentClass);

        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        sqlStr.append(sqlFromSchedules);
        String agentName = null;
        if (parentClass != null) {
            sqlStr.append(sqlWhereSchedules);
            // The agent is loaded to get its name because schedule rows are matched on
            // LAGENT_NAME; an unknown id throws.
            OdiLogicalAgent lAgent = (OdiLogicalAgent) em.findById(OdiLogicalAgent.class, parentId);
            if (lAgent == null)
                throw new IllegalArgumentException("No logical agent associated with this ID: " + parentId);
            agentName = lAgent.getName();
        }

        if (authorizedInstances != null) {
            sqlStr.append(
                ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
        }

        sqlStr.append(getSqlOrder());
        Query query = em.createNativeQuery(sqlStr.toString());
        if (parentClass != null)
            query.setParameter(1, agentName);

        return query;
    }

}
