package oracle.odi.generation;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.runtime.agent.loadplan.LPInfo;

/**
 * Interface for the Variable Text Generator.
 * 
 */
public interface IOdiVariableTextGenerator {

    /**
     * Generates the variable text for the given load plan.
     * 
     * @param _pLoadPlanId
     * @return the generated text
     */
    public String generateLoadPlanVarText(final Number _pLoadPlanId) throws OdiVariableTextGeneratorException, OdiRuntimeException;

    /**
     * Generates the Variable Runtime Text for the text specified.
     * 
     * @param _variableText
     * @param _pExecLogicalAgentName
     * @param _pLpInfo
     * @param _pContext
     * @return The variable value as String.
     * @throws OdiRuntimeException
     */
	public String generateLoadPlanVarRuntimeText(String _variableText, String _pExecLogicalAgentName, LPInfo _pLpInfo,
            String _pContext) throws OdiRuntimeException;
	/**
     * Generates the Variable Execution Text for the text specified.
     * 
     * @param _variableText
     * @param _pExecLogicalAgentName
     * @param _pLpInfo
     * @param _pContext
     * @return The variable value as String.
     * @throws OdiRuntimeException
     */
	public String generateLoadPlanVarExecutionText(String _variableText, String _pExecLogicalAgentName,
            LPInfo _pLpInfo, String _pContext) throws OdiRuntimeException;
}
