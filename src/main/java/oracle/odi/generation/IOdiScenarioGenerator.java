package oracle.odi.generation;

import java.util.List;

import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.project.IOdiScenarioSourceContainer;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;

/**
 * Generates and regenerates scenarios.
 * 
 */
public interface IOdiScenarioGenerator {

    /**
     * Generates scenario for specified <code>IOdiScenarioSource</code> &
     * scenarioName.
     * 
     * @param pScenarioSource
     *            {@link IOdiScenarioSource}
     * @param pScenarioName
     *            Name for the scenario
     * @param pScenarioVersion
     *            Version for the scenario
     * @return OdiScenario generate scenario instance
     * @throws OdiScenarioGeneratorException
     */
    public OdiScenario generateScenario(IOdiScenarioSource pScenarioSource, String pScenarioName, String pScenarioVersion) throws OdiScenarioGeneratorException;

    /**
     * Generates scenario for specified <code>IOdiScenarioSource</code> &
     * scenarioName.
     * 
     * @param pScenarioSource
     *            {@link IOdiScenarioSource}
     * @param pScenarioName
     *            Name for the scenario
     * @param pScenarioVersion
     *            Version for the scenario
     * @param pGenerationLog
     *            log
     * @return OdiScenario generate scenario instance
     * @throws OdiScenarioGeneratorException
     */
    public OdiScenario generateScenario(IOdiScenarioSource pScenarioSource, String pScenarioName, String pScenarioVersion, List<RootIssue> pGenerationLog)
            throws OdiScenarioGeneratorException;

    /**
     * Generates scenario for specified <code>IOdiScenarioSource</code> &
     * scenarioName.
     * 
     * @param pScenarioSource
     *            {@link IOdiScenarioSource}
     * @param pScenarioName
     *            Name for the scenario
     * @param pScenarioVersion
     *            Version for the scenario
     * @param pForceRegeneration
     *            Boolean defines if generation should be forced despite of
     *            issues
     * @return OdiScenario generate scenario instance
     * @throws OdiScenarioGeneratorException
     */
    public OdiScenario generateScenario(IOdiScenarioSource pScenarioSource, String pScenarioName, String pScenarioVersion, boolean pForceRegeneration)
            throws OdiScenarioGeneratorException;
    

    /**
     * Generates scenario for specified <code>IOdiScenarioSource</code> &
     * scenarioName.
     * 
     * @param pScenarioSource
     *            {@link IOdiScenarioSource}
     * @param pScenarioName
     *            Name for the scenario
     * @param pScenarioVersion
     *            Version for the scenario
     * @param pForceRegeneration
     *            Boolean defines if generation should be forced despite of
     *            issues
     * @param pGenerationLog
     *            log
     * @return OdiScenario generate scenario instance
     * @throws OdiScenarioGeneratorException
     */
    public OdiScenario generateScenario(IOdiScenarioSource pScenarioSource, String pScenarioName, String pScenarioVersion, boolean pForceRegeneration,
            List<RootIssue> pGenerationLog) throws OdiScenarioGeneratorException;

    /**
     * Generates scenarios for all objects of the given container, taking into
     * account the generation options.
     * 
     * @param pScenarioContainer
     *            container of the scenario sources
     * @param pOptions
     *            generation options
     * @return OdiScenario generate scenario instances
     * @throws OdiScenarioGeneratorException
     */
    public OdiScenario[] generateAllScenarios(IOdiScenarioSourceContainer pScenarioContainer, GenerationOptions pOptions) throws OdiScenarioGeneratorException;
    
    
    /**
     * Generates scenarios for all objects of the given container, taking into
     * account the generation options.
     * 
     * @param pScenarioContainer
     *            container of the scenario sources
     * @param pOptions
     *            generation options
     * @param pForceRegeneration
     *            Boolean defines if generation should be forced despite of
     *            issues
     * @return OdiScenario generate scenario instances
     * @throws OdiScenarioGeneratorException
     */
    public OdiScenario[] generateAllScenarios(
			IOdiScenarioSourceContainer pScenarioContainer,
			GenerationOptions pOptions, boolean pForceRegeneration)
			throws OdiScenarioGeneratorException;

    /**
     * Re generates the given scenario.
     * 
     * @param pScenario
     *            the scenario to regenerate
     * @throws OdiScenarioGeneratorException
     */
    public void regenerateScenario(final OdiScenario pScenario) throws OdiScenarioGeneratorException;

    /**
     * Re generates the given scenario.
     * 
     * @param pScenario
     *            the scenario to regenerate
     * @param pForceRegeneration
     *            Boolean defines if generation should be forced despite of
     *            issues
     * @param pGenerationLog
     *            log
     * @throws OdiScenarioGeneratorException
     */
    public void regenerateScenario(final OdiScenario pScenario, boolean pForceRegeneration, List<RootIssue> pGenerationLog)
            throws OdiScenarioGeneratorException;

    /**
     * Re generates the given scenario.
     * 
     * @param pScenario
     *            the scenario to regenerate
     * @param pForceRegeneration
     *            Boolean defines if generation should be forced despite of
     *            issues
     * @throws OdiScenarioGeneratorException
     */
    public void regenerateScenario(final OdiScenario pScenario, boolean pForceRegeneration) throws OdiScenarioGeneratorException;

    /**
     * Regenerates the existing Scenario through the Scenario Tag.
     * 
     * @param pScenarioTag
     * 
     * @throws OdiScenarioGeneratorException
     */
    public void regenerateScenario(final Tag pScenarioTag) throws OdiScenarioGeneratorException;

    /**
     * Regenerates the existing Scenario through the Scenario Tag.
     * 
     * @param pScenarioTag
     * @param pForceRegeneration
     * 
     * @throws OdiScenarioGeneratorException
     */
    public void regenerateScenario(final Tag pScenarioTag, boolean pForceRegeneration) throws OdiScenarioGeneratorException;

    /**
     * Regenerates the latest scenario with the given name.
     * 
     * @param pScenarioName
     * 
     * @throws OdiScenarioGeneratorException
     */
    public void regenerateLatestScenario(final String pScenarioName) throws OdiScenarioGeneratorException;

    /**
     * Regenerates the latest scenario with the given name.
     * 
     * @param pScenarioName
     * @param pForceRegeneration
     * 
     * @throws OdiScenarioGeneratorException
     */
    public void regenerateLatestScenario(final String pScenarioName, boolean pForceRegeneration) throws OdiScenarioGeneratorException;

}
