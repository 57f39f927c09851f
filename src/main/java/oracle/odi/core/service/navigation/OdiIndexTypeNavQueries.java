/*
 * Builds the native SQL query that lists the index types belonging to one technology, for
 * navigation. The select, join and order parts come from the shared NavSql fragments for
 * OdiIndexType keyed on I_INDEX_TYPE. getSelectList names the result columns in the same order as
 * the select. getChildrenQuery checks its arguments before it creates the query and binds the
 * technology id.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.OdiIndexType;
import oracle.odi.domain.topology.OdiTechnology;

class OdiIndexTypeNavQueries {

	private static NavigationService.NavSql getNavSql() {
		return NavigationService.getNavSql(OdiIndexType.class, "I_INDEX_TYPE");
	}

	private static String getSqlStr() {

		// Nothing follows "order by" here, so the optional order fragment must supply its own
		// leading space and the sort columns.
		String sqlStr = " select t.I_INDEX_TYPE ID, t.INDEX_TYPE_NAME NAME"
				+ getNavSql().getOptionalSqlSelect() + " from SNP_INDEX_TYPE t"
				+ getNavSql().getOptionalSqlJoin() + " where t.I_TECHNO = ? order by"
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
		
		// Only a null set is accepted, and childClass and criteria are ignored.
		if (authorizedInstances != null) {
			throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
		}
		
		if (parentClass == null) {
			throw new IllegalArgumentException("Missing parent.");
		}
		else if (!parentClass.equals(OdiTechnology.class)) {
			throw new IllegalArgumentException("No such parent: " + parentClass);
		}

		Query query = em.createNativeQuery(getSqlStr());
		// This cast throws ClassCastException when parentId is not a Number; the value fills the
		// single I_TECHNO placeholder.
		query.setParameter(1, (Number) parentId);

		return query;
	}

}
