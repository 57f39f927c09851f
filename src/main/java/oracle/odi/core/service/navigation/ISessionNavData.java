package oracle.odi.core.service.navigation;

import java.sql.Timestamp;

import oracle.odi.domain.runtime.session.Status;

/**
 * Read and write access to a session's begin timestamp and its status, typed as the session Status
 * enum.
 */
public interface ISessionNavData {
    Timestamp getBeginDate();
    void setBeginDate(Timestamp beginDate);

    Status getStatus();
    void setStatus(Status status);
}
