package oracle.odi.domain.project;

/**
 * Defines scenario source, by which we mean a scenario generation source (for
 * example, an interface).
 */
public interface IOdiScenarioSource
{
}
