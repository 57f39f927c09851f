/*
 * Holds one load plan instance run row for navigation: the instance id, run count, begin date and
 * status read from a result set. getCompositeId builds the run's two-part identity from the raw
 * row. setStatus(OdiInstance, String) turns a stored status value into the Status enum.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;

class OdiLoadPlanInstanceRunNavData extends NavigationDataImpl
	implements
	ILoadPlanInstanceRunNavData,
	ICompositeIdNavDataHelper
{
	
	// values from result set
	private Number lpInstId = null;
	private Number runCount = null;
	private Timestamp beginDate = null;
	private OdiLoadPlanInstanceRun.Status status = null;


	@Override
	public Number getLpInstId() {
		return lpInstId;
	}

	@Override
	public void setLpInstId(Number lpInstId) {
		this.lpInstId = lpInstId;
	}

	@Override
	public Number getRunCount() {
		return runCount;
	}

	@Override
	public void setRunCount(Number runCount) {
		this.runCount = runCount;
	}

	@Override
	public Timestamp getBeginDate() {
		return beginDate;
	}

	@Override
	public void setBeginDate(Timestamp beginDate) {
		this.beginDate = beginDate;
	}

	@Override
	public OdiLoadPlanInstanceRun.Status getStatus() {
		return status;
	}

	@Override
	public void setStatus(OdiLoadPlanInstanceRun.Status status) {
		this.status = status;
	}

	void setStatus(OdiInstance odiInstance, String status) {
		
		// A null value leaves the current status unchanged; otherwise ServiceUtils converts it
		// through the status attribute of OdiLoadPlanInstanceRun.
		if (status == null) {
			return;
		}
		this.status = (OdiLoadPlanInstanceRun.Status) ServiceUtils.getObjectValueFromDataValue (odiInstance, OdiLoadPlanInstanceRun.class, "status", status);

	}

	@Override
	public Serializable getCompositeId(Object[] result, Map<String, Integer> selectMap) {

		// Reads the row, not the fields; both names must be in selectMap, or unboxing a null index
		// throws. With I_LP_INST at 0 and NB_RUN at 3, row values 12 and 2 give {12, 2}.
		Number lpInstId = (Number) result[selectMap.get("I_LP_INST")];
		Number runCount = (Number) result[selectMap.get("NB_RUN")];

		return new Serializable[] { lpInstId, runCount }; 

	}

}
