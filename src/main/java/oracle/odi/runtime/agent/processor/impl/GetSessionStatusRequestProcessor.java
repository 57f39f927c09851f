/*
 * Answers OdiGetSessionStatus by parsing a comma-separated SessionIds value into session numbers
 * and loading each session from the work repository. For each session it reports the status, error
 * message and return code. doProcessRequest parses the input and builds the response;
 * getSessionStatusList runs one repository callback that fills a result list, which is returned
 * after the template's execute returns. Results keep the order of the ids in the request.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBElement;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.response.OdiGetSessionStatusAckType;
import oracle.odi.runtime.agent.invocation.response.OdiGetSessionStatusType;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;

/**
 * Processor service for <code>OdiGetSessionStatus</code> agent request.
 * 
 */
public class GetSessionStatusRequestProcessor extends SimpleAgentRequestProcessor
{

    /**
     * No session information is passed to the base class; the second constructor also hands it an
     * internal runtime agent.
     */
    public GetSessionStatusRequestProcessor()
    {
        super( "OdiGetSessionStatus", null );
    }

    public GetSessionStatusRequestProcessor( RuntimeAgent pInternalAgent )
    {
        super( "OdiGetSessionStatus", null, pInternalAgent );
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor#doProcessRequest(java.util.Map,
     * oracle.odi.core.OdiInstance )
     */
    @Override
	protected Object doProcessRequest( Map<String,String> pRequest, OdiInstance pOdiInstance )
            throws AgentRequestException
    {
        // Obtain the comma separated list of session ids, from the request
        String sessionIdListCSV = pRequest.get( "SessionIds" );

        // Contains the list of session Ids
        List<Long> sessionIds = new ArrayList<Long>();

        // Use a Java string tokenizer
        StringTokenizer tokenizer = new StringTokenizer( sessionIdListCSV, "," );

        // Populate the collection with the tokens
        while ( tokenizer.hasMoreTokens() )
        {
            // Tokens are not trimmed, so "1, 2" fails with NumberFormatException on " 2", while
            // empty tokens are skipped, so "1,,2" yields 1 and 2. A missing SessionIds value fails
            // with NullPointerException when the tokenizer is created.
            Long sessionId = new Long( tokenizer.nextToken() );
            // Duplicate ids are kept, so a session listed twice is looked up and reported twice.
            sessionIds.add( sessionId );
        }

        // Create the response object
        JAXBElement< OdiGetSessionStatusAckType> resp = XmlBindHelper.getInstance()
                .createOdiGetSessionStatusResponse();

        // Perform the session status operations
        resp.getValue().getSessionStatusInfos().addAll( getSessionStatusList( sessionIds, pOdiInstance ) );

        return resp;
    }

    private List<OdiGetSessionStatusType> getSessionStatusList(
            final List<Long> pSessionIds, OdiInstance pOdiInstance )
    {

        // Declared final so the anonymous callback can add to it; it is filled during execute and
        // returned afterwards.
        final List<OdiGetSessionStatusType> res = new ArrayList<OdiGetSessionStatusType>();

        DwgObjectTemplate template = new DwgObjectTemplate( pOdiInstance );
        template.execute( new IWorkRepositoryDwgObjectCallback()
        {

            @Override
			public Object doAction( DwgSecurityManager pSecurityToken,
                    DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository )
            {
                Iterator<Long> iterator = pSessionIds.iterator();

                while ( iterator.hasNext() )
                {
                    // Each id becomes a NUMERIC parameter for getObjectByIdent, which loads the
                    // session through the work and master repository connections.
                    long sessionId = iterator.next().longValue();

                    try
                    {

                        // Retrieving session
                        SnpSession session = ( SnpSession ) SnpSession.getObjectByIdent(
                                new SnpsParam[] { new SnpsParam( Long.valueOf( sessionId ),
                                        Types.NUMERIC ) }, pWorkRepository, pMasterRepository,
                                pSecurityToken );

                        // Retrieving session status values
                        String sessionStatus = session.getSessStatus();
                        String sessionMessage = session.getErrorMessage();
                        String sessionReturnCode = session.getSessRc();

                        // Create session status object
                        OdiGetSessionStatusType sessionStatusInfo = new OdiGetSessionStatusType();
                        sessionStatusInfo.setSessionId( sessionId );
                        sessionStatusInfo.setSessionStatus( sessionStatus );
                        sessionStatusInfo.setSessionMessage( sessionMessage );
                        sessionStatusInfo.setSessionReturnCode( sessionReturnCode );
                        res.add( sessionStatusInfo );
                    }
                    catch ( Exception e )
                    {
                        // Any failure for one id, such as a lookup that throws, is rethrown as
                        // OdiRuntimeException and stops the loop at that id.
                        throw new OdiRuntimeException( e );
                    }
                } // while

                // The callback's return value is unused; its output is the entries it added to
                // res.
                return null;
            }

        } );

        return res;
    }
}
