/*
 * Holds the begin date and status of a step report row for navigation, and rebuilds that row's
 * composite id from a query result. getCompositeId finds column positions by name in selectMap, so
 * the names it reads must be among those selected by OdiStepReportNavQueries.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

class OdiStepReportNavData extends NavigationDataImpl implements IStepReportNavData,
                                                                 ICompositeIdNavDataHelper {
    
    private Timestamp beginDate = null;
    private String status = null;
            
    OdiStepReportNavData() {
        super();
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
    public String getStatus() {
        return status;
    }

    @Override
    public void setStatus(String status) {
        this.status = status;
    }
    
    @Override
        public Serializable getCompositeId(Object[] result,
                                           Map<String, Integer> selectMap) {
            // Produces {SCEN_NO, SCEN_RUN_NO, NNO, NB_RUN}; a name absent from selectMap yields
            // null, and unboxing it as an index throws NullPointerException.
            Number scenNo = (Number)result[selectMap.get("SCEN_NO")];
            Number scenRunNo = (Number)result[selectMap.get("SCEN_RUN_NO")];
            Number nno = (Number)result[selectMap.get("NNO")];
            Number nbRun = (Number)result[selectMap.get("NB_RUN")];
            return new Serializable[]{scenNo, scenRunNo, nno, nbRun};
        }

}
