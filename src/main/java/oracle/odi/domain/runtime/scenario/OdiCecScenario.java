/*
 * Entity that carries only a scenario identifier, which it returns as its internal id, and reports
 * no security container.
 */
package oracle.odi.domain.runtime.scenario;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkRuntimeOdiEntity;
import oracle.odi.domain.support.AbstractOdiEntity;

public class OdiCecScenario  extends AbstractOdiEntity implements IWorkRuntimeOdiEntity {
    private Number scenarioId;

    public Serializable getInternalId() {
        // Returns null while scenarioId has not been set.
        return getScenarioId();
    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        return null;
    }

    public Number getScenarioId() {
        return scenarioId;
    }
}
