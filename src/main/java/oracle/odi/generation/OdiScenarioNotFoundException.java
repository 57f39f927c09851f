package oracle.odi.generation;

import oracle.odi.domain.runtime.scenario.Tag;

/**
 * InValid Exception when no scenario found through the scenario tag. Relevant
 * to Tag based regeneration.
 * 
 */
public class OdiScenarioNotFoundException extends OdiScenarioGeneratorException {

    public OdiScenarioNotFoundException(Tag pScenarioTag) {
        // The tag is concatenated through String.valueOf, so a null tag prints as "null" rather
        // than throwing.
        super("No Scenario found through the Tag :" + pScenarioTag);
    }
}
