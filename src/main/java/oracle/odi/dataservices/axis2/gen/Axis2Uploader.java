/*
 * Deploys an archive through the Axis2 admin console in three HTTP requests on one client: a form
 * login, a multipart upload of the file, then a logout. Every request must answer 200, otherwise
 * Axis2UploaderException is thrown with the status line. A login page that contains the
 * invalid-credentials text stops the run before the upload. Transport and I/O failures are
 * rewrapped as SnpsRuntimeException with a localized message.
 */
package oracle.odi.dataservices.axis2.gen;

import com.torrorix.res.SnpResObject;
import com.torrorix.tools.core.exception.SnpsRuntimeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

/**
 * Uploads the Data Services aar to a remote Axis2 instance for deployment.
 * 
 */
public class Axis2Uploader
{
    /**
     * The base URL is joined directly to login, upload and logout, so it must already end with the
     * path separator.
     */
    private String mAxisBaseUrl;
    private File mAarToUpload;
    private String mUser;
    private String mPassword;

    public class Axis2UploaderException extends SnpsRuntimeException
    {
        public Axis2UploaderException(HttpMethod pMethod)
        {
            // The message is the raw status line, for example HTTP/1.1 404 Not Found.
            super(pMethod.getStatusLine().toString());
        }
        
        public Axis2UploaderException(String pMessage)
        {
            super(pMessage);
        }        
    }


    public Axis2Uploader(File pAarToUpload, String pAxisBaseUrl, String pUser, String pPassword)
    {
        mAxisBaseUrl = pAxisBaseUrl;
        mAarToUpload = pAarToUpload;
        mUser = pUser;
        mPassword = pPassword;
    }
    
    /**
     * Returns the method used to log out from the Axis2 Admin Console.
     * @return
     */
    private HttpMethod logoutMethod()
    {
        return new GetMethod(mAxisBaseUrl + "logout");
    }
    
    /**
     * Returns the method used to log in to the Axis2 Admin Console.
     * @return
     */
    private HttpMethod loginMethod()
    {
        PostMethod method = new PostMethod(mAxisBaseUrl + "login");
        // The two fields go as a form-encoded POST body named userName and password.
        method.setRequestBody(new NameValuePair[] {
                new NameValuePair("userName", mUser),
                new NameValuePair("password", mPassword),
        });
        return method;
    }    

    
    /**
     * Returns the method used to POST the *.aar to Axis2.
     * @return
     * @throws FileNotFoundException 
     */
    private HttpMethod filePostMethod() throws FileNotFoundException
    {
        PostMethod filePost = new PostMethod(mAxisBaseUrl + "upload");
        // The multipart part is named after the file, so SALES.aar is posted under the part name
        // SALES.aar; a missing file throws FileNotFoundException, which upload reports as an I/O
        // failure.
        Part[] parts = {new FilePart(mAarToUpload.getName(), mAarToUpload)};
        filePost.setRequestEntity(
                new MultipartRequestEntity(parts, filePost.getParams())
                );
        return filePost;
    }
    
    private String executeMethod(HttpClient pClient, HttpMethod pMethod) throws Axis2UploaderException, HttpException, IOException
    {
        int status = pClient.executeMethod(pMethod);
        // Only 200 is accepted, so a redirect such as 302 or a 500 error ends the deployment.
        if (status != HttpStatus.SC_OK)
        {
            throw new Axis2UploaderException(pMethod);
        }
        
        // The body is read before releasing the connection, because the response stream is no
        // longer readable after release.
        String result = pMethod.getResponseBodyAsString();        
        pMethod.releaseConnection();
        return result;
    }
    
    public void upload()
    {
        // A single HttpClient keeps its HTTP state, such as a session cookie set at login, for the
        // upload and logout that follow.
        HttpClient client = new HttpClient();
        try
        {
            String result = executeMethod(client, loginMethod());
            String invalidCredential = "Invalid auth credentials!";
            // A 200 status alone does not confirm the login, so the page text is searched, and any
            // occurrence of the message aborts before the archive is sent.
            if (result.indexOf(invalidCredential) != -1)
            {
                throw new Axis2UploaderException(invalidCredential);
            }
            
            // The upload and logout bodies are not inspected; only their status codes decide
            // success.
            executeMethod(client, filePostMethod());
            executeMethod(client, logoutMethod());
        }
        catch (HttpException e)
        {
            throw new SnpsRuntimeException(SnpResObject.getString("Axis2Uploader.ErrorWhileDeploying"), e);
        }
        catch (IOException e)
        {
            throw new SnpsRuntimeException(SnpResObject.getString("Axis2Uploader.ErrorWhileDeploying"), e);
        }
    }

}
