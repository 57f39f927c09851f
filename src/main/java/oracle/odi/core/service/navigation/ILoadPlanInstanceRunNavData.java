package oracle.odi.core.service.navigation;

import java.sql.Timestamp;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;

/**
 * Identifies a load plan instance run by its instance id and run count, both held as Number,
 * together with its begin timestamp and a status from OdiLoadPlanInstanceRun.Status.
 */
public interface ILoadPlanInstanceRunNavData {
    public Number getLpInstId();
    public void setLpInstId(Number lpInstId);

    public Number getRunCount();
    public void setRunCount(Number runCount);

    public Timestamp getBeginDate();
    public void setBeginDate(Timestamp beginDate);

    public OdiLoadPlanInstanceRun.Status getStatus();
    public void setStatus(OdiLoadPlanInstanceRun.Status status);
}
