package oracle.odi.core.service.navigation;

import oracle.odi.domain.model.OdiCondition;

/**
 * Read and write access to a condition's type, using OdiCondition.ConditionType.
 */
public interface IConditionNavData {
    OdiCondition.ConditionType getConditionType();
    void setConditionType(OdiCondition.ConditionType conditionType);
}
