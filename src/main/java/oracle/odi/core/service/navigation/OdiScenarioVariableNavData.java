package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.Map;

/**
 * Scenario variables have no single-column ID, so each row is identified by scenario number plus
 * variable name.
 */
class OdiScenarioVariableNavData extends NavigationDataImpl implements ICompositeIdNavDataHelper {
    /**
     * Returns the scenario number and the variable name.
     * 
     * @param result    The object from the query, contains the ID (Number) and the name (String)
     * @param selectMap The index map for the result.
     * 
     * @return array holding the scenario number followed by the variable name
     */
    public Serializable getCompositeId(Object[] result, Map<String, Integer> selectMap) {
        Number id   = (Number) result[selectMap.get("ID")];
        String name = (String) result[selectMap.get("NAME")];

        // Order is fixed: scenario number first, then name, as the lookup of this ID expects.
        return new Serializable[] { id, name };
    }

}
