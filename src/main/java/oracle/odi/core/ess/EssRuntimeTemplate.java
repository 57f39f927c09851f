package oracle.odi.core.ess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;

import oracle.as.scheduler.MetadataObjectId;
import oracle.as.scheduler.RequestDetail;
import oracle.as.scheduler.RequestParameters;
import oracle.as.scheduler.SchedulerException;

import org.springframework.util.Assert;

/**
 * Runtime template for ESS. Each call obtains a runtime session and releases it afterwards.
 * 
 */
public class EssRuntimeTemplate
{
  /**
   * Source of runtime sessions. Each public operation gets one session and releases it in a
   * finally block.
   */
  private IRuntimeSessionFactory mRuntimeSessionFactory;
  
  /**
   * Constructor that sets the runtime session factory to use.
   * @param pRuntimeSessionFactory
   */
  public EssRuntimeTemplate(IRuntimeSessionFactory pRuntimeSessionFactory) {
    mRuntimeSessionFactory = pRuntimeSessionFactory;
  }


  /**
   * Submit an executable object with the specified job definition and schedule definition.
   * 
   * @param pJobId
   * @param pScheduleId
   * @param pStart
   * @param pEnd
   * @return The new request identifier.
   */
  public long submitRequest(MetadataObjectId pJobId, MetadataObjectId pScheduleId, Calendar pStart, Calendar pEnd) {
    // The session is obtained outside the try, so a failure to obtain it leaves nothing to
    // release.
    IRuntimeSession session = RuntimeSessionFactoryUtils.getRuntimeSession(mRuntimeSessionFactory);
    try {
      // The schedule id and the start and end calendars are passed through unchecked.
      return session.submitRequest(pJobId, pScheduleId, pStart, pEnd);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      RuntimeSessionFactoryUtils.releaseRuntimeSession(session, mRuntimeSessionFactory);
    }
  }
  
  /**
   * Submit an executable object with the given request parameters.
   * 
   * @param pJobId
   * @param pScheduleId
   * @param pStart
   * @param pEnd
   * @param pParameters
   * @return The new request identifier.
   */
  public long submitRequest(MetadataObjectId pJobId, MetadataObjectId pScheduleId, Calendar pStart, Calendar pEnd,
                            RequestParameters pParameters) {
    IRuntimeSession session = RuntimeSessionFactoryUtils.getRuntimeSession(mRuntimeSessionFactory);
    try {
      return session.submitRequest(pJobId, pScheduleId, pStart, pEnd, pParameters);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      RuntimeSessionFactoryUtils.releaseRuntimeSession(session, mRuntimeSessionFactory);
    }
  }
  
  /**
   * Cancel the given request.
   * @param pRequestId
   */
  public void cancelRequest(long pRequestId) throws IllegalRequestStateException {
    // Any SchedulerException, whatever its kind, surfaces as the RuntimeException built by
    // translateSchedulerException.
    IRuntimeSession session = RuntimeSessionFactoryUtils.getRuntimeSession(mRuntimeSessionFactory);
    try {
      session.cancelRequest(pRequestId);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);      
    } finally {
      RuntimeSessionFactoryUtils.releaseRuntimeSession(session, mRuntimeSessionFactory);
    }
  }
  
  /**
   * Wrap a SchedulerException into a RuntimeException carrying its localized message.
   * @param pE
   */
  public RuntimeException translateSchedulerException(SchedulerException pE) {
    // Unlike EssMetadataTemplate, there is no mapping to DataAccessException. The localized
    // message is used, and the original exception is kept as the cause.
    return new RuntimeException(pE.getLocalizedMessage(), pE);
  }

  /**
   * Delete the given request.
   * @param pRequestId
   */
  public void deleteRequest(long pRequestId) throws IllegalRequestStateException {
    IRuntimeSession session = RuntimeSessionFactoryUtils.getRuntimeSession(mRuntimeSessionFactory);
    try {
      session.deleteRequest(pRequestId);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);      
    } finally {
      RuntimeSessionFactoryUtils.releaseRuntimeSession(session, mRuntimeSessionFactory);
    }
  }
  
  /**
   * Get the request detail information.
   * @param pRequestId
   * @return Request detail information.
   */
  public RequestDetail getRequest(long pRequestId) {
    IRuntimeSession session = RuntimeSessionFactoryUtils.getRuntimeSession(mRuntimeSessionFactory);
    try {
      return session.getRequestDetail(pRequestId);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);      
    } finally {
      RuntimeSessionFactoryUtils.releaseRuntimeSession(session, mRuntimeSessionFactory);
    }
  }

  /**
   * Add or update the parameter on the specified request.
   * @param pRequestId
   * @param pParameterName
   * @param pParameter
   */
  public void setParameter(long pRequestId, String pParameterName, Object pParameter) {
    IRuntimeSession session = RuntimeSessionFactoryUtils.getRuntimeSession(mRuntimeSessionFactory);
    try {
      session.setParameter(pRequestId, pParameterName, pParameter);
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);      
    } finally {
      RuntimeSessionFactoryUtils.releaseRuntimeSession(session, mRuntimeSessionFactory);
    }
  }
  
  /**
   * Get the request detail information for each id in the list.
   * @param pIds
   * @return The request details, in the order of the ids.
   */
  public Collection<RequestDetail> getRequests(Collection<Long> pIds) {
    Assert.notNull(pIds, "ids cannot be null");
    
    // Each id is fetched through getRequest, so every lookup uses its own session. A null element
    // fails with NullPointerException when it is unboxed to long. The first failure aborts the
    // call and returns no partial results.
    Collection<RequestDetail> requests = new ArrayList<RequestDetail>(pIds.size());
    for (Long id : pIds) {
      requests.add(getRequest(id));
    }
    return requests;
  }

  /**
   * Query ESS for a list of requests made against the specified job.
   * @param pJobId
   * @return A list of request ids.
   */
  public Collection<Long> queryRequestsByJobDefinitionId(MetadataObjectId pJobId) {
    IRuntimeSession session = RuntimeSessionFactoryUtils.getRuntimeSession(mRuntimeSessionFactory);
    try {
      // The enumeration is copied before the session is released, so the returned list stays
      // readable afterwards. No matching request gives an empty list.
      return Collections.list(session.queryRequestsByJobDefinitionId(pJobId));
    } catch (SchedulerException e) {
      throw translateSchedulerException(e);
    } finally {
      RuntimeSessionFactoryUtils.releaseRuntimeSession(session, mRuntimeSessionFactory);
    }
  }
}
