package oracle.odi.core.service.navigation;

import java.sql.Timestamp;

/**
 * Read and write access to a scenario report's begin timestamp, plus its context, agent and
 * status, all three held as strings.
 */
public interface IScenarioReportNavData {
    Timestamp getBeginDate();
    void setBeginDate(Timestamp beginDate);

    String getContext();
    void setContext(String context);

    String getAgent();
    void setAgent(String agent);

    String getStatus();
    void setStatus(String status);
}
