/*
 * Navigation node for a condition, adding its condition type, which starts as ODI_CONDITION and
 * can be set either directly or from a one-letter code.
 */
package oracle.odi.core.service.navigation;

import java.util.HashMap;
import java.util.Map;

import oracle.odi.domain.model.OdiCondition;

/**
 * OdiCondition navigation data.
 */
class OdiConditionNavData extends NavigationDataImpl implements IChangeNavData, IMemoNavData, IMarkerNavData,
        IConditionNavData, IQualifyingNamesNavData
{
    private static Map<String, OdiCondition.ConditionType> conditionMap = new HashMap<String, OdiCondition.ConditionType>();
    static
    {
        conditionMap.put("D", OdiCondition.ConditionType.DB_CONDITION);
        conditionMap.put("C", OdiCondition.ConditionType.ODI_CONDITION);
    }
    private OdiCondition.ConditionType conditionType = OdiCondition.ConditionType.ODI_CONDITION;

    @Override
    public OdiCondition.ConditionType getConditionType()
    {
        return conditionType;
    }

    @Override
    public void setConditionType(OdiCondition.ConditionType conditionType)
    {
        this.conditionType = conditionType;
    }

    void setConditionType(String conditionType)
    {
        // Maps D to DB_CONDITION and C to ODI_CONDITION; any other code, including null, finds no
        // entry and sets the type to null.
        this.conditionType = conditionMap.get(conditionType);   
    }

}
