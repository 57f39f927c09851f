/*
 * Calls operations of a REST physical schema as a tool whose steps must run in order: stateManager
 * counts them, so execution or result fails unless the check ran first. actionSetProperty sorts
 * names into plain parameters and into header, query, template and body-part maps. actionExecute
 * resolves the schema, its connection and its REST definition, opens the optional response and
 * trace files, builds one client, and calls the pre-operation, the main operation and the
 * post-operation in that order through invoke. invoke merges stored and given parameters, builds
 * the URI and body, and fails on a status of 400 or more; only the main response is kept and
 * written.
 */
package com.torrorix.dwg.tools;

import com.torrorix.core.SnpsObject;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.dwg.dbobj.SnpPschemaCont;
import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.dwg.function.SnpsFunctionBaseException;
import com.torrorix.dwg.function.SnpsFunctionParam;
import com.torrorix.sql.SnpsMissingParametersException;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.topology.OdiRestOperation;
import oracle.odi.domain.topology.OdiRestParameter;
import oracle.odi.domain.topology.OdiRestPhysicalSchema;
import oracle.odi.runtime.rest.RestReqBodyPart;
import oracle.odi.runtime.rest.SnpsRSInvocationException;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;

/**
 * Core tool OdiInvokeRESTfulService: calls an operation of a REST physical schema (given by
 * -LSCHEMA in -CONTEXT, or set by a subclass), optionally preceded and followed by other
 * operations of the same schema. The operation gives the method and the resource URI; its query,
 * header and template parameters are completed by the -REQUEST_QUERY.&lt;name&gt;,
 * -HEADER.&lt;name&gt; and -REQUEST_TEMPLATE.&lt;name&gt; parameters of the tool ({name} in the
 * URI is replaced by the template value). The request body is -REQUEST_BODY or the content of
 * -REQUEST_BODY_FILE; the response goes to -RESPONSE_FILE and a trace of the calls to
 * -TRACE_FILE. A response status of 400 or more makes the tool fail.
 * <p>
 * The tool goes through its steps in order (see {@link #stateManager}): parameters, check,
 * execution, result; it runs only once checked.
 */
public class InvokeRESTfulService extends SnpsFunctionBase
{
    /**
     * Order of the steps; stateManager stores the index of a step plus one in State, so the
     * position here decides which steps must come first.
     */
    private static final String[] STEPS = { "setParameters", "verifyProperty", "actionExecute", "actionGetResult" };

    /**
     * Plain parameter names, upper case because actionSetProperty upper-cases a name before
     * looking it up here; getFunctionParams lists exactly these.
     */
    private static final String[] PARAMETERS = { "-CONTEXT", "-LSCHEMA", "-PRE_OPERATION", "-PRE_OPERATION_BODY", "-OPERATION",
        "-POST_OPERATION", "-POST_OPERATION_BODY", "-REQUEST_BODY_FILE", "-REQUEST_BODY", "-REQUEST_HDFS_LSCHEMA",
        "-ENCODED_REQUEST_QUERY_STRING", "-CHUNK_SIZE", "-CHUNK_PREFIX", "-NEXT_REQUEST_RESOLVER", "-TOTAL_COUNT_FIELD_RESOLVER",
        "-RESOLVER_OVERWRITE_CLASS", "-RESPONSE_DATA_CONTAINER_RESOLVER", "-RESPONSE_FILE", "-TRACE_FILE" };             //$NON-NLS-1$

    /**
     * The prefixes are compared with the upper-cased name, so they must stay upper case; the text
     * after a prefix keeps the case the caller wrote and becomes the header, query, template or
     * body-part name.
     */
    private static final String HEADER_PREFIX = "-HEADER.";                    //$NON-NLS-1$
    private static final String QUERY_PREFIX = "-REQUEST_QUERY.";              //$NON-NLS-1$
    private static final String TEMPLATE_PREFIX = "-REQUEST_TEMPLATE.";        //$NON-NLS-1$
    private static final String BODY_PART_PREFIX = "-REQUEST_BODY_PART.";      //$NON-NLS-1$

    /** Number of the steps done (see {@link #stateManager}). */
    protected int State;

    /**
     * A subclass may set this before verifyProperty, so that -LSCHEMA is neither required nor
     * looked up.
     */
    protected SnpPschema mPschema;
    /**
     * URI of the latest invoke, taken before the query parameters are added; after a
     * post-operation it holds that call's URI, not the main one's.
     */
    protected String mRequestURI;
    /**
     * Body of the main operation: -REQUEST_BODY, replaced in actionExecute by the file content
     * when -REQUEST_BODY_FILE is given.
     */
    protected String mRequestBody;
    protected List<RestReqBodyPart> mRequestBodyParts;
    /**
     * Response of the main operation only; the pre- and post-operation responses are closed at
     * once.
     */
    protected Response mResponse;
    /**
     * Null when the matching file parameter is empty; closed at the end of actionExecute.
     */
    protected OutputStream mResponseFileOutputStream;
    protected OutputStream mTraceFileOutputStream;

    private Map<String, String> mProperties = new LinkedHashMap<String, String>();
    /**
     * Headers and queries collect every value given for a name; templates and body parts keep only
     * the last value set for a name.
     */
    private MultivaluedMap<String, String> mHeaders = new MultivaluedHashMap<String, String>();
    private MultivaluedMap<String, String> mQueries = new MultivaluedHashMap<String, String>();
    private Map<String, String> mTemplates = new LinkedHashMap<String, String>();
    private Map<String, String> mBodyParts = new LinkedHashMap<String, String>();

    public InvokeRESTfulService()
    {
    }

    /**
     * Records that a step of the tool is done.
     * @param pStep one of setParameters, verifyProperty, actionExecute, actionGetResult.
     * @param pCheckOrder true to fail when the step before it was not done.
     */
    protected void stateManager( String pStep, boolean pCheckOrder )
        throws SnpsFunctionBaseException
    {
        // Example: verifyProperty records index 1, so State becomes 2; actionExecute checks index
        // 2, finds State 2 not below it and sets 3; actionGetResult then passes and sets 4.
        // Without verifyProperty State is 0 and actionExecute fails, naming setParameters. An
        // unknown step gives index -1, which never fails the check and resets State to 0.
        int step = java.util.Arrays.asList( STEPS ).indexOf( pStep );
        if( pCheckOrder && State < step )
            throw new SnpsFunctionBaseException( getFunctionAPIName() + ": " + STEPS[State] + " must be done before " + pStep );
        State = step + 1;
    }

    protected static Vector<String[]> extractParametersLine( String pText )
    {
        return SnpsObject.extractParametersLine( pText );
    }

    @Override
    public boolean actionSetProperty( String pName, String pValue )
        throws SnpsFunctionBaseException
    {
        // Upper-casing serves only the comparisons; for example -header.Accept matches the header
        // prefix and is stored under Accept.
        String name = pName.trim();
        String upperName = name.toUpperCase();
        if( upperName.startsWith( HEADER_PREFIX ) )
            mHeaders.add( name.substring( HEADER_PREFIX.length() ), pValue );
        else if( upperName.startsWith( QUERY_PREFIX ) )
            mQueries.add( name.substring( QUERY_PREFIX.length() ), pValue );
        else if( upperName.startsWith( TEMPLATE_PREFIX ) )
            mTemplates.put( name.substring( TEMPLATE_PREFIX.length() ), pValue );
        else if( upperName.startsWith( BODY_PART_PREFIX ) )
            mBodyParts.put( name.substring( BODY_PART_PREFIX.length() ), pValue );
        else if( java.util.Arrays.asList( PARAMETERS ).contains( upperName ) )
        {
            // Stored under the upper-case name, which is how getProperty and actionGetProperty
            // look it up.
            mProperties.put( upperName, pValue );
            // -REQUEST_BODY also becomes the main body directly; a -REQUEST_BODY_FILE still
            // replaces it in actionExecute.
            if( upperName.equals( "-REQUEST_BODY" ) )
                mRequestBody = pValue;
        }
        else
            return false;
        // true means the name was taken; an unknown name returns false to the caller.
        return true;
    }

    @Override
    public Object actionGetProperty( String pName )
        throws Exception
    {
        // Only plain parameters are found here; prefixed names give null because they are not kept
        // in mProperties.
        return mProperties.get( pName.trim().toUpperCase() );
    }

    private String getProperty( String pName )
    {
        // Callers compare the result with the empty string to tell whether a parameter was given.
        return SnpsStringTools.replaceNVL( mProperties.get( pName ) );
    }

    @Override
    public void verifyProperty()
        throws SnpsMissingParametersException
    {
        // -OPERATION is always required; -LSCHEMA only when no physical schema was set beforehand.
        if( getProperty( "-OPERATION" ).equals( "" ) )
            throw new SnpsMissingParametersException( MSG_OBLIGATORY_PARAMETER + "-OPERATION" );
        if( mPschema == null && getProperty( "-LSCHEMA" ).equals( "" ) )
            throw new SnpsMissingParametersException( MSG_OBLIGATORY_PARAMETER + "-LSCHEMA" );
        try
        {
            // Recorded without an order check; the catch only converts the declared exception
            // type.
            stateManager( STEPS[1], false );
        }
        catch( SnpsFunctionBaseException e )
        {
            throw new SnpsMissingParametersException( e.getMessage() );
        }
    }

    /** Opens -RESPONSE_FILE, if given, for the response. */
    protected void initializeResponseFileStream()
        throws SnpsRSInvocationException
    {
        mResponseFileOutputStream = openFile( getProperty( "-RESPONSE_FILE" ) );
    }

    /** Opens -TRACE_FILE, if given, for the trace of the calls. */
    protected void initializeTraceFileStream()
        throws SnpsRSInvocationException
    {
        mTraceFileOutputStream = openFile( getProperty( "-TRACE_FILE" ) );
    }

    /** Builds the body parts of a multipart request from the -REQUEST_BODY_PART.&lt;name&gt; parameters. */
    protected void initializeRequestBodyParts()
    {
        // A new list on each call, with the parts in the order their names were first set.
        mRequestBodyParts = new ArrayList<RestReqBodyPart>();
        for( Map.Entry<String, String> part : mBodyParts.entrySet() )
            mRequestBodyParts.add( new RestReqBodyPart( part.getKey(), part.getValue() ) );
    }

    private static OutputStream openFile( String pFile )
        throws SnpsRSInvocationException
    {
        try
        {
            // An empty name means no file: the null result makes callers skip writing and closing.
            // An existing file is truncated.
            return pFile.equals( "" ) ? null : new FileOutputStream( pFile );
        }
        catch( IOException e )
        {
            throw new SnpsRSInvocationException( e );
        }
    }

    @Override
    public void actionExecute()
        throws Exception
    {
        // Fails unless verifyProperty ran first.
        stateManager( STEPS[2], true );
        OdiInstance odiInstance = getSecurityToken().getOdiInstance();
        if( mPschema == null )
        {
            SnpPschemaCont pschemaCont = SnpPschemaCont.getSnpPSchemaCont( getProperty( "-LSCHEMA" ), getProperty( "-CONTEXT" ),
                getSecurityConnection(), getSecurityConnection(), getSecurityToken() );
            mPschema = (SnpPschema) pschemaCont.getLinkPschemaContPschema().getInstance();
        }
        SnpConnect connect = (SnpConnect) mPschema.getLinkPschemaConnect().getInstance();
        Number pschemaId = null;
        // The loop keeps the last identifier's value, parsed as a long, as the id used to find the
        // REST physical schema.
        for( SnpsParam identifier : mPschema.getObjectIdentfiers() )
            pschemaId = Long.valueOf( identifier.getValue().toString() );
        OdiRestPhysicalSchema restSchema = (OdiRestPhysicalSchema) odiInstance.getTransactionalEntityManager()
            .findById( OdiRestPhysicalSchema.class, pschemaId );

        // A body file replaces any -REQUEST_BODY; its bytes are read as UTF-8.
        if( !getProperty( "-REQUEST_BODY_FILE" ).equals( "" ) )
            mRequestBody = new String( Files.readAllBytes( new File( getProperty( "-REQUEST_BODY_FILE" ) ).toPath() ), StandardCharsets.UTF_8 );
        // The files are opened before the client is built, so a bad path fails before any call is
        // made.
        initializeResponseFileStream();
        initializeTraceFileStream();
        initializeRequestBodyParts();

        Client client = ClientBuilder.newClient().register( MultiPartFeature.class );
        // Basic authentication is added only when the connection has a user name; a missing
        // password becomes an empty one.
        if( !SnpsStringTools.replaceNVL( connect.getUserName() ).equals( "" ) )
        {
            char[] password = connect.getPass() == null ? new char[0] : DwgObject.snpsDecode( connect.getPass(), odiInstance );
            client.register( HttpAuthenticationFeature.basic( connect.getUserName(), new String( password ) ) );
        }
        try
        {
            String baseUri = connect.getJavaUrl();
            // The pre-operation gets its own body and no body parts; its response is closed
            // unread, and an error status stops the tool before the main call.
            if( !getProperty( "-PRE_OPERATION" ).equals( "" ) )
                close( invoke( client, baseUri, restSchema, getProperty( "-PRE_OPERATION" ), getProperty( "-PRE_OPERATION_BODY" ), null ) );
            // Only the main operation receives the body parts, which turn it into a multipart
            // request.
            mResponse = invoke( client, baseUri, restSchema, getProperty( "-OPERATION" ), mRequestBody, mRequestBodyParts );
            if( mResponseFileOutputStream != null && mResponse.hasEntity() )
            {
                InputStream entity = mResponse.readEntity( InputStream.class );
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read returns -1.
                for( int read = entity.read( buffer ); read >= 0; read = entity.read( buffer ) )
                    mResponseFileOutputStream.write( buffer, 0, read );
                entity.close();
            }
            // Reached only when the main call succeeded, since invoke throws on an error status.
            if( !getProperty( "-POST_OPERATION" ).equals( "" ) )
                close( invoke( client, baseUri, restSchema, getProperty( "-POST_OPERATION" ), getProperty( "-POST_OPERATION_BODY" ), null ) );
        }
        finally
        {
            // Runs on failure too, so the files and the client are closed whichever call fails.
            if( mResponseFileOutputStream != null )
                mResponseFileOutputStream.close();
            if( mTraceFileOutputStream != null )
                mTraceFileOutputStream.close();
            client.close();
        }
    }

    private static void close( Response pResponse )
    {
        pResponse.close();
    }

    /**
     * Calls an operation of the REST schema.
     * @return the response, whose status is below 400.
     */
    private Response invoke( Client pClient, String pBaseUri, OdiRestPhysicalSchema pRestSchema, String pOperationName, String pBody,
                             List<RestReqBodyPart> pBodyParts )
        throws Exception
    {
        // Exact, case-sensitive name match; if names repeat, the last operation wins.
        OdiRestOperation operation = null;
        for( OdiRestOperation restOperation : pRestSchema.getRestOperations() )
            if( restOperation.getName().equals( pOperationName ) )
                operation = restOperation;
        if( operation == null )
            throw new SnpsRSInvocationException( "Unknown operation " + pOperationName + " in physical schema " + mPschema.getSchemaName() );

        Map<String, String> templates = new LinkedHashMap<String, String>();
        MultivaluedMap<String, String> queries = new MultivaluedHashMap<String, String>();
        MultivaluedMap<String, String> headers = new MultivaluedHashMap<String, String>();
        // The operation's stored parameters give default values: TEMPLATE and QUERY types go to
        // their maps, any other type becomes a header.
        for( OdiRestParameter parameter : operation.getRestParameters() )
        {
            if( parameter.getType() == OdiRestParameter.RestParameterType.TEMPLATE )
                templates.put( parameter.getName(), parameter.getValue() );
            else if( parameter.getType() == OdiRestParameter.RestParameterType.QUERY )
                queries.add( parameter.getName(), parameter.getValue() );
            else
                headers.add( parameter.getName(), parameter.getValue() );
        }
        // Tool values replace the operation's values for the same name, the whole value list for
        // headers and queries.
        templates.putAll( mTemplates );
        queries.putAll( mQueries );
        headers.putAll( mHeaders );

        // Example: base svc/, schema v1, resource items/{id} and template id=7 give
        // svc/v1/items/{id}, then svc/v1/items/7. A template with no matching placeholder changes
        // nothing.
        String uri = joinPath( joinPath( pBaseUri, SnpsStringTools.replaceNVL( mPschema.getSchemaName() ) ),
                               SnpsStringTools.replaceNVL( operation.getResourceUri() ) );
        for( Map.Entry<String, String> template : templates.entrySet() )
            uri = uri.replace( "{" + template.getKey() + "}", SnpsStringTools.replaceNVL( template.getValue() ) );
        // The pre-encoded string is appended as is, after ? or after & when the URI already has a
        // query.
        if( !getProperty( "-ENCODED_REQUEST_QUERY_STRING" ).equals( "" ) )
            uri = uri + ( uri.indexOf( '?' ) < 0 ? "?" : "&" ) + getProperty( "-ENCODED_REQUEST_QUERY_STRING" );
        mRequestURI = uri;

        WebTarget target = pClient.target( uri );
        // Query values go through the client, which encodes them; one name may carry several
        // values.
        for( Map.Entry<String, List<String>> query : queries.entrySet() )
            target = target.queryParam( query.getKey(), query.getValue().toArray() );
        Invocation.Builder request = target.request();
        for( Map.Entry<String, List<String>> header : headers.entrySet() )
            for( String value : header.getValue() )
                request = request.header( header.getKey(), value );

        // Read from the merged headers and used only as the type of a plain body.
        String contentType = headers.getFirst( "Content-Type" );
        Entity entity = null;
        // Body parts win over a plain body; a part with a stream is sent as octet-stream, others
        // as plain values. With neither, the request has no entity.
        if( pBodyParts != null && !pBodyParts.isEmpty() )
        {
            FormDataMultiPart multiPart = new FormDataMultiPart();
            for( RestReqBodyPart part : pBodyParts )
                if( part.getBodyPartInputStream() != null )
                    multiPart.field( part.getBodyPartName(), part.getBodyPartInputStream(), MediaType.APPLICATION_OCTET_STREAM_TYPE );
                else
                    multiPart.field( part.getBodyPartName(), part.getBodyPartValue() );
            entity = Entity.entity( multiPart, MediaType.MULTIPART_FORM_DATA_TYPE );
        }
        else if( !SnpsStringTools.replaceNVL( pBody ).equals( "" ) )
            entity = Entity.entity( pBody, contentType == null ? MediaType.TEXT_PLAIN : contentType );

        // The stored method is upper-cased, so get becomes GET.
        Response response = request.method( operation.getMethod().toUpperCase(), entity );
        if( mTraceFileOutputStream != null )
        {
            // A new auto-flushing UTF-8 writer over the shared trace stream on each call, so every
            // call, pre and post included, adds one line: method, full URI with queries, status.
            PrintStream trace = new PrintStream( mTraceFileOutputStream, true, "UTF-8" );
            trace.println( operation.getMethod().toUpperCase() + " " + target.getUri() + " -> " + response.getStatus() );
        }
        if( response.getStatus() >= 400 )
        {
            // The error body, if any, goes into the message before the response is closed.
            String message = response.hasEntity() ? response.readEntity( String.class ) : "";
            response.close();
            throw new SnpsRSInvocationException( pOperationName + ": HTTP " + response.getStatus() + " " + message );
        }
        return response;
    }

    private static String joinPath( String pStart, String pEnd )
    {
        // An empty end returns the start unchanged, trailing slash included.
        if( pEnd.equals( "" ) )
            return pStart;
        // Exactly one slash joins the parts: a/ with b, a with /b and a/ with /b all give a/b.
        if( pStart.endsWith( "/" ) )
            pStart = pStart.substring( 0, pStart.length() - 1 );
        return pStart + ( pEnd.startsWith( "/" ) ? pEnd : "/" + pEnd );
    }

    @Override
    public void actionGetResult()
        throws Exception
    {
        // Fails unless actionExecute ran; there is nothing else to collect.
        stateManager( STEPS[3], true );
    }

    @Override
    public List getFunctionParams()
    {
        List fctParamLst = new ArrayList();
        // One entry per plain parameter, described by its name without the dash; the last argument
        // is true only for -OPERATION. Prefixed parameters are not listed.
        for( int i = 0; i < PARAMETERS.length; i++ )
            fctParamLst.add( new SnpsFunctionParam( PARAMETERS[i], PARAMETERS[i], PARAMETERS[i].substring( 1 ), 5, PARAMETERS[i].equals( "-OPERATION" ) ) );
        return fctParamLst;
    }
}
