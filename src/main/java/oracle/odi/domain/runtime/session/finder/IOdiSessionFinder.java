package oracle.odi.domain.runtime.session.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.Status;

/**
 * Lookups and counts over runtime sessions.
 */
public interface IOdiSessionFinder extends IFinder
{
    public Collection<OdiSession> findChildSessions(
        OdiSession pParentSession);

    public int countAll();

    public int countByAgentNameAndStatus(String agentName, Status status);

    public int countByStatus(Status status);

    public OdiSession findBySessionId(Number pSessionId);

    public Collection<OdiSession> findByCriteria(
        OdiSessionCriteria criteria,
        int    maxResults);

    /**
     * Returns the number of sessions executed/running in the Load Plan Instance
     *
     * @param pOdilprunId              Load Plan Instance Run ID.
     * @return Number of Sessions.
     */
    public int countByLoadPlanInstanceRun (
        OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId pOdilprunId);

    /**
     * Returns the list of sessions  executed/running in the Load Plan Instance
     *
     * @param pOdilprunId              Load Plan Instance Run ID.
     * @return Collection of OdiSession.
     */
    public Collection<OdiSession> sessionsByLoadPlanInstanceRun (
        OdiLoadPlanInstanceRun.OdiLoadPlanInstanceRunId pOdilprunId);

    /**
     * Find the ODI Sessions that are debuggable but not connected to a debug client.  
     * The sessions are ordered by last-to-first.
     * 
     * @return Collection of OdiSession
     */
    public Collection<OdiSession> findDebuggableSessions();

    /**
     * This method finds all debuggable sessions that are connected to a client.
     */
    public Collection<OdiSession> findConnectedDebugSessions(String pDebugClientId);

    /**
     *
     * @param pBlueprintNumber Blueprint Number
     * @return Session List created by BlueprintNumber
     */
    public Collection<OdiSession> findByBlueprintNumber(Number pBlueprintNumber);

}
