package oracle.odi.core.service.navigation;

/**
 * Read and write access to a schedule's context, agent and status, all held as strings.
 */
public interface IScheduleNavData {
    String getContext();
    void setContext(String context);

    String getAgent();
    void setAgent(String agent);

    String getStatus();
    void setStatus(String status);
}
