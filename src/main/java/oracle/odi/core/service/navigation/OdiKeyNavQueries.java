/*
 * Builds native SQL queries over SNP_KEY for navigation: the keys of one datastore, restricted to
 * a key type, and the keys used by a marker type. Both queries reuse getSqlSelect and
 * getSqlOrderBy, which wrap the shared NavSql fragments for OdiKey keyed on I_KEY. getSelectList
 * names the result columns in select order.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.finder.OdiKeyCriteria;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;

class OdiKeyNavQueries {
	
	/**
	 * Maps each key type to the CONS_TYPE code written as a literal into the datastore query; only
	 * these three types have a code.
	 */
	private static Map<OdiKey.KeyType, String> keyMap = new HashMap<OdiKey.KeyType, String>(); 
	static {
		keyMap.put(OdiKey.KeyType.PRIMARY_KEY,"PK");
		keyMap.put(OdiKey.KeyType.ALTERNATE_KEY,"AK");
		keyMap.put(OdiKey.KeyType.INDEX,"I");
	}
	

	private static NavigationService.NavSql getNavSql() {
		return NavigationService.getNavSql(OdiKey.class, "I_KEY");
	}

	private static String getSqlSelect() {

		String sqlSelect = "select t.I_KEY as ID, t.KEY_NAME as NAME"
				+ getNavSql().getOptionalSqlSelect()
				+ " from SNP_KEY t" + getNavSql().getOptionalSqlJoin();

		return sqlSelect;
	}
	
	private static String getSqlOrderBy() {
		// No space follows "order by", so the optional order fragment must begin with its own.
		return " order by" + getNavSql().getOptionalSqlOrder();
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

		// Criteria is checked before the parent: a missing value or one that is not OdiKeyCriteria
		// fails first, and authorizedInstances must be null.
		if (criteria == null) {
			throw new IllegalArgumentException("Criteria cannot be null");
		}

		if (! (criteria instanceof OdiKeyCriteria)) {
			throw new IllegalArgumentException("No such criteria: " + criteria.getClass());
		}
		
		if (authorizedInstances != null) {
			throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
		}

		StringBuilder sqlStr = new StringBuilder(getSqlSelect());

		if (parentClass == null) {
			throw new IllegalArgumentException("Missing parent.");
		}
		else if (parentClass.equals(OdiDataStore.class)) {
			sqlStr.append(" where t.I_TABLE = ?");
			
			//Add a where clause on the key type 
			OdiKey.KeyType keyType =((OdiKeyCriteria) criteria).getKeyType();
			// The code is concatenated, not bound: PRIMARY_KEY gives " and t.CONS_TYPE = 'PK'",
			// while the datastore id fills the single placeholder of the I_TABLE test.
			sqlStr.append(" and t.CONS_TYPE = '" + keyMap.get(keyType) + "'") ;
			
			sqlStr.append(getSqlOrderBy());
			Query query = em.createNativeQuery(sqlStr.toString());
			// A parentId that is not a Number makes this cast throw ClassCastException.
			query.setParameter(1, (Number) parentId);
			return query;
		}
		else {
			throw new IllegalArgumentException("No such parent: " + parentClass);
		}

	}
	
	/**
	 * Select list of keys Used By a given marker type
	 * @param em
	 * @param parentClass Marker type class
	 * @param parentId Marker type ID
	 * @param childClass
	 * @param criteria
	 * @param authorizedInstances null
	 * @return the query
	 */
	static Query getUsedByQuery( JpaOdiEntityManager em, Class parentClass, 
			Serializable parentId, Class childClass, 
			IOdiSearchCriteria criteria, Set<String> authorizedInstances) {

		if (authorizedInstances != null) {
			throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
		}

		if (parentClass == null) {
			throw new IllegalArgumentException("Missing parent.");
		}
		else if (!parentClass.equals(OdiMarkerType.class)) {
			throw new IllegalArgumentException("No such parent: " + parentClass);
		}

		StringBuilder sqlStr = new StringBuilder(getSqlSelect());
		// None of the text this file adds has a placeholder, so binding the marker type id as
		// parameter 1 below relies on this join fragment supplying one.
		sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
		sqlStr.append(getSqlOrderBy());

		Query query = em.createNativeQuery(sqlStr.toString());

		query.setParameter(1, (Number) parentId);

		return query;
	}

}
