package oracle.odi.core.service.navigation;

import java.sql.Timestamp;

/**
 * Read and write access to a step report's begin timestamp and its status string.
 */
public interface IStepReportNavData {
    Timestamp getBeginDate();
    void setBeginDate(Timestamp beginDate);

    String getStatus();
    void setStatus(String status);
}
