package oracle.odi.runtime.agent.instrumentation;

/**
 * Instrumentation of load plan execution, as found by {@link AbstractAgentInstrumenter}.
 */
public interface ILoadPlanInstrumenter extends oracle.odi.runtime.agent.loadplan.ILoadPlanInstrumenter
{
}
