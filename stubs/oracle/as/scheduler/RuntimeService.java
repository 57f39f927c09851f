// Stand-in for the enterprise scheduler client API: runtime (request) service contract; its implementation lives on the scheduler server (not rebuilt).
package oracle.as.scheduler;

import java.util.Calendar;
import java.util.Enumeration;

public interface RuntimeService {
  enum QueryField {
    REQUESTID, DEFINITION, STATE, SCHEDULE;

    public String fieldName() { return name(); }
  }

  RuntimeServiceHandle open() throws RuntimeServiceException;
  void close(RuntimeServiceHandle pHandle, boolean pAbort) throws RuntimeServiceException;
  long submitRequest(RuntimeServiceHandle pHandle, String pDescription, MetadataObjectId pJobId, MetadataObjectId pScheduleId,
      MetadataObjectId pTriggerId, Calendar pStart, Calendar pEnd, RequestParameters pParameters) throws SchedulerException;
  void cancelRequest(RuntimeServiceHandle pHandle, long pRequestId) throws SchedulerException;
  void deleteRequest(RuntimeServiceHandle pHandle, long pRequestId) throws SchedulerException;
  RequestDetail getRequestDetail(RuntimeServiceHandle pHandle, long pRequestId) throws SchedulerException;
  void updateRequestParameter(RuntimeServiceHandle pHandle, long pRequestId, String pName, Object pValue) throws SchedulerException;
  Enumeration<Long> queryRequests(RuntimeServiceHandle pHandle, Filter pFilter, QueryField pOrderBy, boolean pAscending) throws SchedulerException;
}
