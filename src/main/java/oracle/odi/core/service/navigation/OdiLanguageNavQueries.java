/*
 * Builds the root-level native SQL query that lists every language in SNP_LANG for navigation,
 * joining the shared NavSql fragments for OdiLanguage keyed on I_LANG. getSelectList names the
 * result columns in select order.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.language.OdiLanguage;

class OdiLanguageNavQueries {

	private static NavigationService.NavSql getNavSql() {

		return NavigationService.getNavSql(OdiLanguage.class, "I_LANG");

	}

	private static String getSqlStr() {

		// The order fragment is appended straight after "order by", so it must start with a space
		// and name the sort columns.
		String sqlStr =  " select t.I_LANG ID, t.LANG_NAME NAME"
				+ getNavSql().getOptionalSqlSelect()
				+ " from SNP_LANG t"
				
				+ getNavSql().getOptionalSqlJoin()
				+ " order by"
				+ getNavSql().getOptionalSqlOrder();

		return sqlStr;
	}
	
	public static List<String> getSelectList()
	{
		List<String> selectList = new ArrayList<String>();
		
		selectList.add("ID");
		selectList.add("NAME");

		selectList.addAll(getNavSql().getOptionalSelectList());

		return selectList;
	}	

	static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
			Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances) {

		if (authorizedInstances != null) {
			throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
		}

		// Languages sit at the root, so a non-null parent is rejected; the query has no where
		// clause and binds no parameters.
		if (parentClass != null) {
			throw new IllegalArgumentException("The parent of Context should be null, not " + parentClass);
		}

		Query query = em.createNativeQuery(getSqlStr());

		return query;
	}

}
