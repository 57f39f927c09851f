package oracle.odi.runtime.agent.processor.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.bind.JAXBElement;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.response.OdiGetLoadPlanStatusResponseType;
import oracle.odi.runtime.agent.invocation.response.OdiLoadPlanStatusType;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.loadplan.LoadPlanProcessor;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;

/**
 * Processor service for <code>OdiGetLoadPlanStatus</code> agent request.
 * 
 */
public class GetLoadPlanStatusRequestProcessor extends SimpleAgentRequestProcessor
{

    public GetLoadPlanStatusRequestProcessor()
    {
        // No session information is passed, so this processor relies only on the request and the
        // repository instance.
        super( "OdiGetLoadPlanStatus", null );
    }

    public GetLoadPlanStatusRequestProcessor( RuntimeAgent pInternalAgent )
    {
        super( "OdiGetLoadPlanStatus", null, pInternalAgent );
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
        // Obtain the comma separated list of load plan instance id / run number pairs, from the request
        String lpIdRunListCSV = pRequest.get( "LoadPlanIds" );

        // Contains the list of load plan instance ids
        List<Long> lpIds = new ArrayList<Long>();

        // Contains the list of load plan run numbers
        List<Long> lpRunNs = new ArrayList<Long>();

        // Use a Java string tokenizer
        StringTokenizer tokenizer = new StringTokenizer( lpIdRunListCSV, "," );

        // Populate the two List objects with the tokens
        while ( tokenizer.hasMoreTokens() )
        {
            // Tokens are read in pairs: an instance id followed by its run number. "11,1,12,3"
            // yields ids [11,12] and runs [1,3]. A trailing id without a run number is dropped,
            // and a token that is not a number throws NumberFormatException.
            Long lpId = new Long( tokenizer.nextToken() );

            if ( tokenizer.hasMoreTokens() )
            {
                // The id is added only together with its run number, so both lists always have the
                // same length and matching indexes.
                lpIds.add( lpId );

                lpRunNs.add( new Long( tokenizer.nextToken() ) );
            }
        }

        // Retrieves all load plan run status in one call
        java.util.List<LoadPlanProcessor.LPStatus> loadPlanInstanceRunInfo = LoadPlanProcessor
                .retrieveLoadPlanRunStatus( lpIds, lpRunNs, pOdiInstance );

        // One status entry is produced for each element returned by retrieveLoadPlanRunStatus, not
        // for each requested pair.
        JAXBElement< OdiGetLoadPlanStatusResponseType> resp = XmlBindHelper.getInstance()
                .createOdiGetLoadPlanStatusResponse();
        List<OdiLoadPlanStatusType> statusList = resp.getValue().getLoadPlanStatusResponse();

        // Loop through all the retrieved load plan statuses
        for ( LoadPlanProcessor.LPStatus lpStatus : loadPlanInstanceRunInfo )
        {
            OdiLoadPlanStatusType lpst = new OdiLoadPlanStatusType();
            lpst.setLoadPlanInstanceId( lpStatus.loadPlanInstanceId );
            lpst.setLoadPlanRunNumber( lpStatus.loadPlanRunNumber );
            lpst.setLoadPlanStatus( lpStatus.loadPlanStatus );
            lpst.setLoadPlanReturnCode( lpStatus.returnCode );
            lpst.setLoadPlanMessage( lpStatus.message );
            statusList.add( lpst );
        }

        return resp;
    }
}
