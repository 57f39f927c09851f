package oracle.odi.core.service.search;

import java.io.Serializable;
import java.util.Map;

/**
 * An interface for building up ODI composite Id from Object[] result 
 * returned from native query to generate
 * search result tree
 * 
 */
interface ICompositeIdHelper {
	/**
	 * 
	 * This method builds up ODI composite Id from Object[] result 
	 * returned from native query 
	 * <p>
	 * @param row Object[] rows from NativeQuery.getResultList()
	 * @param idColumnIndexMap A Map with ODI id names as key and position in the row of object[]
	 * 
	 */
	Serializable getCompositeId(Object[] row, Map<String, Integer> idColumnIndexMap);
}
