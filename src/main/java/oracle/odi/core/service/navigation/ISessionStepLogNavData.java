package oracle.odi.core.service.navigation;

import java.sql.Timestamp;

import oracle.odi.domain.runtime.session.Status;

/**
 * Identifies a session step log by a Number id, with its begin timestamp and its status, typed as
 * the session Status.
 */
public interface ISessionStepLogNavData {
    public Number getStepId();
    public void setStepId(Number stepId);

    public Timestamp getBeginDate();
    public void setBeginDate(Timestamp beginDate);

    public Status getStatus();
    public void setStatus(Status status);
}
