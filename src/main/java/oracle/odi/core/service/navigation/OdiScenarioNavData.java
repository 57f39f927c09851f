/*
 * Holds navigation data for a scenario node, including the scenario version as a string that stays
 * null until setScenarioVersion is called.
 */
package oracle.odi.core.service.navigation;

class OdiScenarioNavData extends NavigationDataImpl implements IScenarioNavData, IChangeNavData, IEncryptedInDesNavData,
                                                               IVcsNavData, IMissingReferenceNavData {
    private String scenarioVersion = null;
    
    public String  getScenarioVersion() { return scenarioVersion; }

    public void    setScenarioVersion(String scenarioVersion) { this.scenarioVersion = scenarioVersion; }

}
