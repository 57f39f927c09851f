/*
 * Package-private hook that builds a serializable id from an array of key values, using a map from
 * names to integer positions.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.Map;

interface ICompositeIdNavDataHelper {
    Serializable getCompositeId(Object[] keyValues, Map<String, Integer> columnIndexes);
}
