/*
 * Navigation data for a sub-model, whose composite id is rebuilt from a result row as {I_MOD, ID}.
 * This is the order, model first and then sub-model, that OdiSubModelNavQueries binds when a
 * sub-model parent id arrives as an array.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.Map;

class OdiSubModelNavData extends NavigationDataImpl implements IChangeNavData,
                                                               ICompositeIdNavDataHelper, IVcsNavData {
    OdiSubModelNavData() {
        super();
    }

    @Override
    public Serializable getCompositeId(Object[] result,
                                       Map<String, Integer> selectMap) {
        Number modelId = (Number)result[selectMap.get("I_MOD")];
        Number subModelId = (Number)result[selectMap.get("ID")];
        return new Serializable[] { modelId, subModelId };
    }

}
