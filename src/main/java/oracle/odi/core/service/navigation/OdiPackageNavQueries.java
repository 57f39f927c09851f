/*
 * Builds native SQL navigation queries that list packages: those in a folder, the shortcuts of a
 * package, and the packages whose steps use a given model, datastore, procedure, mapping or marker
 * type. Each query method starts from the shared select-and-join text, appends a where clause for
 * the parent type, an optional GLOBAL_ID restriction from the authorized set and the ordering,
 * then binds the parent id. getSelectList names the result columns in the same order as the select
 * text.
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
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedure;

class OdiPackageNavQueries {
    
    /**
     * Joins each package to its steps, so a package yields one row for every step that matches the
     * used-by condition; two matching steps give two rows.
     */
    private final static String sqlFromUsedBy = " join SNP_STEP st on (t.I_PACKAGE = st.I_PACKAGE)";
    
    private static NavigationService.NavSql getNavSql() {
        return NavigationService.getNavSql(OdiPackage.class, "I_PACKAGE");
    }
    
    private static String getSqlSelect() {
        // The left outer join keeps packages with no base package, leaving BASE_NAME and BASE_ID
        // null, while the inner joins to folder and project drop any package lacking those rows.
        // SHORTCUT is '0' when I_SC_PACKAGE is null, otherwise '1'. The NavSql fragments follow
        // the fixed columns and joins.
        String sqlSelect = 
            " select t.I_PACKAGE as ID, t.PACK_NAME as NAME, " +
            "sc.PACK_NAME as BASE_NAME, t.I_SC_BASE_PACKAGE as BASE_ID, (case when t.I_SC_PACKAGE is null then '0' else '1' end) as SHORTCUT, " +
            "p.PROJECT_NAME as QUALIFIED_NAME1, f.FOLDER_NAME as QUALIFIED_NAME2" + getNavSql().getOptionalSqlSelect() +
            " from SNP_PACKAGE t LEFT OUTER JOIN SNP_PACKAGE sc ON (t.I_SC_BASE_PACKAGE = sc.I_PACKAGE) " + 
            "JOIN SNP_FOLDER f ON (t.I_FOLDER = f.I_FOLDER) JOIN SNP_PROJECT p ON (f.I_PROJECT = p.I_PROJECT)" + getNavSql().getOptionalSqlJoin();
        return sqlSelect;
    }
    
    private static String getSqlOrderBy() {
        return " ORDER BY" + getNavSql().getOptionalSqlOrder();
    }

    /**
     * Aliases are listed in select order, with the seven fixed ones first and then the NavSql
     * optional ones, matching where getSqlSelect places the optional select text.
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
        selectList.addAll(getNavSql().getOptionalSelectList());
        return selectList;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    static Query getChildrenQuery(JpaOdiEntityManager em,
                                  Class parentClass, Serializable parentId,
                                  Class childClass, IOdiSearchCriteria criteria,
                                  Set<String> authorizedInstances) {
        
        StringBuilder sqlStr=new StringBuilder(getSqlSelect());

        // All of our queries with criteria optional require a parent
        if (parentClass == null)
            throw new IllegalArgumentException("Missing parent.");
        
        // Only a folder parent is accepted, and its id is bound as the folder key; it must be a
        // Number or the cast fails.
        if (parentClass.equals(OdiFolder.class)) {
            sqlStr.append(" where t.I_FOLDER = ?");
            if(null != authorizedInstances){
            	// A non-null authorizedInstances set adds a restriction on t.GLOBAL_ID after the
            	// where clause and before ordering; a null set leaves the rows unrestricted.
            	sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
            }
            sqlStr.append(getSqlOrderBy());
            
            Query query = em.createNativeQuery(sqlStr.toString());
            
            if (parentClass != null)
                query.setParameter(1, (Number) parentId);
            return query;
        } else {
            throw new IllegalArgumentException("No such parent: " + parentClass);
        }
    }

    // returns the package shortcuts of the given package
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Query getShortcutsQuery(JpaOdiEntityManager em,
			  Class parentClass, Serializable parentId,
			  Class childClass, IOdiSearchCriteria criteria,
			  Set<String> authorizedInstances) {
		StringBuilder sqlStr=new StringBuilder(getSqlSelect());

		// All of our queries with criteria optional require a parent
		if (parentClass == null)
			throw new IllegalArgumentException("Missing parent.");
		
		if (parentClass.equals(OdiPackage.class)) {
			// Matches packages whose I_SC_PACKAGE holds the given package id.
			sqlStr.append(" where t.I_SC_PACKAGE = ?");
		} else {
			throw new IllegalArgumentException("No such parent: " + parentClass);
		}
		if(null != authorizedInstances){
			sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
		}
		sqlStr.append(getSqlOrderBy());
		
		Query query = em.createNativeQuery(sqlStr.toString());
		query.setParameter(1, (Number) parentId);
		return query;
	}
    
    @SuppressWarnings({ "rawtypes" })
    static Query getUsedByQuery(JpaOdiEntityManager em,
                                Class parentClass, Serializable parentId,
                                Class childClass, IOdiSearchCriteria criteria,
                                Set<String> authorizedInstances) {
        
        // All of our queries with criteria optional require a parent
        if (parentClass == null)
            throw new IllegalArgumentException("Missing parent.");
        
        StringBuilder sqlStr=new StringBuilder(getSqlSelect());

        // Marker types use a join fragment from NavSql in place of the step join; every other
        // parent type goes through SNP_STEP.
        if (parentClass.equals(OdiMarkerType.class)) {
            sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
        } else {
            sqlStr.append(sqlFromUsedBy);
            // The step column tested depends on the parent type. Procedure parents match through
            // isAssignableFrom, so subclasses count too, and test both the direct and the shortcut
            // procedure column, giving two placeholders.
            if (parentClass.equals(OdiModel.class))
                sqlStr.append(" where st.I_MOD = ?");
            else if (parentClass.equals(OdiDataStore.class))
                sqlStr.append(" where st.I_TABLE = ?");
            else if (OdiProcedure.class.isAssignableFrom(parentClass))
                sqlStr.append(" where (st.I_TRT = ? or st.I_SC_TRT = ?)");
            else if (parentClass.equals(Mapping.class))
                sqlStr.append(" where st.I_MAPPING = ?");
            else
                throw new IllegalArgumentException("No such parent: " + parentClass);
        }
        if(null != authorizedInstances){
        	sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
        }
        sqlStr.append(getSqlOrderBy());
        Query query = em.createNativeQuery(sqlStr.toString());
        // Parameter 1 is bound for every parent type, including marker types, for which this
        // method writes no placeholder itself.
        query.setParameter(1, (Number) parentId);
        
        // Only the procedure condition has a second placeholder, so the same id is bound there as
        // well.
        if (OdiProcedure.class.isAssignableFrom(parentClass)) 
            query.setParameter(2, (Number) parentId);
        
        return query;
    }
}
