package oracle.odi.domain.project;

/**
 * Defines scenario source container, by which we mean a scenario generation
 * source container (for example, a project).
 */
public interface IOdiScenarioSourceContainer
{

}
