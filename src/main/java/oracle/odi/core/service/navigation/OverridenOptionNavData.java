/*
 * Turns one navigation query row into a three-part composite key.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.Map;

/**
 * Navigation data of an overriden option, identified by a composite id.
 * <p/>
 */
class OverridenOptionNavData extends NavigationDataImpl implements IQualifyingNamesNavData, ICompositeIdNavDataHelper {

  @Override
  public Serializable getCompositeId(Object[] result, Map<String, Integer> selectMap) {
    // Each column position is looked up by alias in selectMap. The result is ordered user exit id,
    // instance id, origin id.
    Serializable iUserExit = (Serializable) result[selectMap.get("I_USER_EXIT")];
    Serializable iModel = (Serializable) result[selectMap.get("I_INSTANCE")];
    Serializable iUeOrig = (Serializable) result[selectMap.get("I_UE_ORIG")];
    return new Serializable[]{iUserExit, iModel, iUeOrig};
  }
}
