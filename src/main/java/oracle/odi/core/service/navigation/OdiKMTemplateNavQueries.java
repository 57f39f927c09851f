/*
 * Builds native SQL queries over SNP_KM_TEMPLATE for navigation: a root listing of templates
 * filtered by language, and a list of the templates used by a given KM component. Both queries
 * start from getSqlSelect, which adds the shared NavSql fragments to fixed columns. They then
 * append where clauses, an optional IN-list on GLOBAL_ID and the order-by from getSqlOrderBy.
 * getSelectList names the columns in the order the select returns them.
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
import oracle.odi.domain.finder.OdiKMTemplateCriteria;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.OdiKMTemplate;

class OdiKMTemplateNavQueries {
	
	/**
	 * Links templates to SNP_TRT rows through SNP_KM_TEMPLATE_JOIN; only getUsesQuery uses it.
	 */
	private static String sqlJoinForProcedure =
		" left outer join SNP_KM_TEMPLATE_JOIN j on (t.I_KM_TEMPLATE = j.I_SNP_KM_TEMPLATE) "
		+ " left outer join SNP_TRT p on (p.I_TRT = j.I_SNP_TRT) ";


	private static NavigationService.NavSql getNavSql() {
		return NavigationService.getNavSql(OdiKMTemplate.class, "I_KM_TEMPLATE");
	}

	private static String getSqlSelect() {

		String sqlSelect =" select t.I_KM_TEMPLATE as ID, t.NAME as NAME,"
				+" t.LANG_NAME as LANGUAGE, t.TECHNO_NAME as TECHNOLOGY, t.IND_IS_SEEDED as SEEDED "
				+ getNavSql().getOptionalSqlSelect()
				+ " from SNP_KM_TEMPLATE t" + getNavSql().getOptionalSqlJoin();

		return sqlSelect;
	}

	private static String getSqlOrderBy() {
		// LANGUAGE is the alias set in getSqlSelect, so rows sort by language first and then by
		// the optional NavSql order.
		return " ORDER BY LANGUAGE, " + getNavSql().getOptionalSqlOrder();
	}
	
	public static List<String> getSelectList()
	{
		List<String> selectList = new ArrayList<String>();
		
		selectList.add("ID");
		selectList.add("NAME");
		selectList.add("LANGUAGE");
		selectList.add("TECHNOLOGY");
		selectList.add("SEEDED");

		selectList.addAll(getNavSql().getOptionalSelectList());

		return selectList;
	}

	static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
			Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances) {

		StringBuilder sqlStr = new StringBuilder(getSqlSelect());

		String language = null;

		// Templates are listed only at the root, so any parent class is rejected.
		if (parentClass != null) {
			throw new IllegalArgumentException("No such parent: " + parentClass);
		}

		if (criteria != null && (criteria instanceof OdiKMTemplateCriteria)) {
			OdiKMTemplateCriteria templateCriteria = (OdiKMTemplateCriteria) criteria;
			// A null or empty language selects templates that have no language; a language of
			// "SQL", for example, appends the LANG_NAME = ? test and binds "SQL" as parameter 1.
			if( templateCriteria.getLanguage() != null && !templateCriteria.getLanguage().equals("")) 
			{
				sqlStr.append(" where t.LANG_NAME = ? ");
				language = templateCriteria.getLanguage();
			}
			else
			{
				sqlStr.append(" where t.LANG_NAME is null ");
			}
		} 

		if(authorizedInstances != null) {
			// Without the typed criteria no where clause has been written yet, so "where 1=1"
			// gives the IN-list fragment a clause to extend.
			if (!(criteria instanceof OdiKMTemplateCriteria)) {
				sqlStr.append(" where 1=1 ");
			}
			sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
		}

		// Ordering is added only when some criteria is given.
		if(criteria != null) {
			sqlStr.append(getSqlOrderBy());
		}
		
		Query query = em.createNativeQuery(sqlStr.toString());

		if(language != null) {
			query.setParameter(1, language);
		}

		return query;
	}

	
	static Query getUsesQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
            Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances) {
		
        // Accepts AbstractComponentKM or any subclass of it; parentId is bound as given, with no
        // Number cast.
        if (parentClass == null || !AbstractComponentKM.class.isAssignableFrom(parentClass)) {
			throw new IllegalArgumentException("No such parent: " + parentClass);
		}

        StringBuilder sqlStr = new StringBuilder(getSqlSelect());

        // templates joined to the given procedure
        sqlStr.append(sqlJoinForProcedure);
        // Testing p.I_TRT here drops templates with no matching join row, so the outer joins act
        // as inner joins for this query.
        sqlStr.append(" where  p.I_TRT  = ?");

        if (authorizedInstances != null) {
            sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
        }

        sqlStr.append(getSqlOrderBy());

        
        Query query = em.createNativeQuery(sqlStr.toString());

        // set the parameter
        query.setParameter(1, parentId);

        return query;
    }

}
