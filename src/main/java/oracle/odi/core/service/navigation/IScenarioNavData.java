package oracle.odi.core.service.navigation;

/**
 * Read and write access to a scenario's version, held as a string.
 */
public interface IScenarioNavData {
    String getScenarioVersion();
    void setScenarioVersion(String scenarioVersion);
}
