/*
 * Turns a result row into a composite id of its ID and NAME values, found through selectMap by
 * alias. A missing alias fails when the null index is unboxed.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.Map;

class OdiSessionBlueprintVariableNavData extends NavigationDataImpl implements
                                                                    ICompositeIdNavDataHelper
{
  @Override
  public Serializable getCompositeId(Object[] result, Map<String, Integer> selectMap)
  {
    Number id = (Number) result[selectMap.get("ID")];
    String name = (String) result[selectMap.get("NAME")];
    return new Serializable[]
      { id, name };
  }
}
