/*
 * Builds the native SQL query that lists the language elements of one sub-language, for
 * navigation. The fixed ID and NAME columns are combined with the shared NavSql fragments for
 * OdiLanguageElement keyed on I_LANG_ELT. getSelectList returns the column names in that same
 * order.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.language.OdiLanguageElement;
import oracle.odi.domain.topology.language.OdiSubLanguage;

class OdiLanguageElementNavQueries {

	private static NavigationService.NavSql getNavSql() {

		return NavigationService.getNavSql(OdiLanguageElement.class, "I_LANG_ELT");

	}

	private static String getSqlStr() {

		// The table takes no alias, and nothing follows "order by", so the optional order fragment
		// must supply both its leading space and the sort columns.
		String sqlStr =  " select I_LANG_ELT ID, LE_NAME NAME"
				+ getNavSql().getOptionalSqlSelect()
				+ " from SNP_LANG_ELT"
				+ getNavSql().getOptionalSqlJoin()
				+ " where I_SUB_LANG = ? order by"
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

		// authorizedInstances must be null and the parent must be OdiSubLanguage; the id, cast to
		// Number, fills the I_SUB_LANG placeholder.
		if (authorizedInstances != null) {
			throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
		}

		if (parentClass == null) {
			throw new IllegalArgumentException("Missing parent.");
		}
		else if (!parentClass.equals(OdiSubLanguage.class)) {
			throw new IllegalArgumentException("No such parent: " + parentClass);
		}

		Query query = em.createNativeQuery(getSqlStr());
		query.setParameter(1, (Number) parentId);

		return query;
	}

}
