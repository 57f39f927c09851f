package oracle.odi.testframework.generation;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import junit.framework.Assert;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.runtime.agent.RuntimeAgent;

/**
 * Exports artifacts and compare against the existing reference file<br/>
 * 
 */
public abstract class TestGenerationHelper {

    /**
     * Reads the whole stream into a string
     * 
     * @param pInput The input stream
     * @param pEncoding The character encoding of the stream
     * @return The stream content
     * @throws IOException If the stream cannot be read
     */
    private static String toString(InputStream pInput, String pEncoding) throws IOException {
        // Reads in 4096-character chunks until end of stream; the count is accumulated but never
        // returned.
        StringWriter sw = new StringWriter();
        InputStreamReader in = new InputStreamReader(pInput, pEncoding);
        char[] buffer = new char[1024 * 4];
        int count = 0;
        int n = 0;
        while (-1 != (n = in.read(buffer))) {
            sw.write(buffer, 0, n);
            count += n;
        }
        return sw.toString();
    }

    /**
     * Applies the XSLT found in a input stream to the data located at another
     * input stream.
     * 
     * @param xmlInputStream XML input stream
     * @param xslInputStream XSL input stream
     * @param resultWriter The result data in writer.
     */
    protected static void applyXSLT(InputStream xmlInputStream, InputStream xslInputStream,
                                  Writer resultWriter) {

        Source xmlSource = new StreamSource(xmlInputStream);
        Source xsltSource = new StreamSource(xslInputStream);
        Result result = new StreamResult(resultWriter);

        // create a transformer factory
        TransformerFactory transFact = TransformerFactory.newInstance();

        try {
            // Create the transformer
            Transformer trans = transFact.newTransformer(xsltSource);

            // The encoding is fixed here, so the declaration branch is always taken and the
            // omit-declaration branch is never reached.
            String pXMLEncoding = "UTF-8";
            if (pXMLEncoding != null) {// XML declaration wanted
                trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
                trans.setOutputProperty(OutputKeys.ENCODING, pXMLEncoding);
            } else {
                trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            }
            // Indented output keeps the transformed text stable line by line, which the string
            // comparison relies on.
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            // Transform the Document
            trans.transform(xmlSource, result);

        } catch (Exception ex) {
            // Any configuration or transform error is wrapped as a runtime exception.
            throw new OdiRuntimeException(ex);
        }
    }

    /**
     * Compares an actual result against a reference
     * 
     * @param pInputStream The reference file
     * @param pActualResult The actual result
     */
    private static void compareToReferenceFile(InputStream pInputStream, String pActualResult) {
        try {
            InputStream lInput = pInputStream;
            try {
                // The reference is decoded as UTF-8, matching the encoding used when reference
                // files are written.
                String lExpected = toString(lInput, "UTF8");
                // The whole reference text must equal the result exactly, whitespace and line
                // endings included.
                Assert.assertEquals(lExpected, pActualResult);
            } finally {
                // The stream is closed even when the assertion fails.
                lInput.close();
            }
        } catch (IOException ex) {
            throw new OdiRuntimeException(ex);
        }

    }

    /**
     * Creates a reference file on disk, cannot create on JAR
     * 
     * @param pReferenceFileURL The reference file URL
     * @param pContent The content of the reference file
     * 
     */
    private static void createReferenceFile(String pReferenceFileURL, String pContent) {
        try {
            String fileProtocolPrefix = "file:";
            String lFileName = null;
            if (pReferenceFileURL.startsWith(fileProtocolPrefix)) {
                lFileName = new File(new URL(pReferenceFileURL).toURI()).getPath();
            }

            // Any other URL form, such as an entry in a JAR, cannot be created on disk.
            if (lFileName == null) {
                throw new IOException("Cannot create reference file for " + pReferenceFileURL);
            }
            File file = new File(lFileName);
            FileOutputStream fos = new FileOutputStream(file);

            try {
                fos.write(pContent.getBytes("UTF8"));
            } finally {
                fos.close();
            }
        } catch (IOException ex) {
            throw new OdiRuntimeException(ex);
        } catch (URISyntaxException ex) {
            throw new OdiRuntimeException(ex);
        }

    }

    /**
     * Complete test to check against a given reference file
     * 
     * @param pSession The session we need to compare
     * @param pTempDirectory A temporary directory to store the export
     * @param pReferenceURL The reference URL that could be the golden one
     * @see #computeSessionInvariantExport(SnpSession, String)
     * 
     */
    protected static void doTestSessionAgainstReference(SnpSession pSession,
                                                      String pTempDirectory, String pReferenceURL) {
        // The session is exported and normalized first, then compared with or stored as the
        // reference.
        String lResult = computeSessionInvariantExport(pSession, pTempDirectory);
        compareOrCreate(pReferenceURL, lResult);

    }

    /**
     * Compare result (string content since we don't export to a file) with an
     * existing File (File URL) or else create the referred file if file is not
     * existing
     * 
     * @param pReferenceURL The reference URL to a FILE or JAR directory that
     *            contains the golden file for comparison
     * @param pResult The result as a textual content
     */
    private static void compareOrCreate(String pReferenceURL, String pResult) {
        URL url = null;
        InputStream inputStream = null;

        try {
            // A malformed URL fails the test, while a reference that cannot be opened leads to it
            // being created.
            url = new URL(pReferenceURL);
            inputStream = url.openStream();
        } catch (MalformedURLException e) {
            throw new OdiRuntimeException(e);
        } catch (IOException e) {
            // file does not exist, create it, we cannot create an entry in a JAR though.
        }

        // A missing reference is recorded from the current result, so the first run always passes
        // and later runs compare against it.
        if (inputStream != null) {
            compareToReferenceFile(inputStream, pResult);
        } else {
            // The reference file for comparison does not exist yet, so we create it.
            createReferenceFile(pReferenceURL, pResult);
        }
    }

    /**
     * Compute the invariant export for a session
     * 
     * @param pSession The session we want to export this session
     * @param pTempDirectory A temporary directory to store the export
     * @return The invariant export (in-memory string) for the session
     *         given as a parameter.
     */
    private static String computeSessionInvariantExport(SnpSession pSession, String pTempDirectory) {

        // Every session export goes to the same temporary file name, so each call overwrites the
        // last one.
        String lTempFileXml = pTempDirectory + System.getProperty("file.separator") + "TEMP_SESSION" + ".xml";

        //Export the session to temporary directory
        try {
            // The export is written to disk first because the transform reads it back from that
            // file.
            pSession.exportToXmlFile(lTempFileXml, true, true, "1.0", "UTF8", "UTF-8");

            //Transform the invariant export using an XSL
            InputStream lXslStream = TestGenerationHelper.class.getResourceAsStream("session.xsl");
            // Neither stream opened here is closed in this method.
            InputStream lXmlStream = new FileInputStream(lTempFileXml);
            StringWriter lWriter = new StringWriter();

            applyXSLT(lXmlStream, lXslStream, lWriter);
            return lWriter.toString();
        } catch (Exception e) {
            throw new OdiRuntimeException(e);
        }

    }

    /**
     * Test a session agains a reference one
     * @param pInstance The instance we use to load the session
     * @param sessionId The session identifier
     * @param pTempDirectory The temporary directory to write the export. It can then be safely purged.
     * @param pReferenceUrl The reference URL agains which we compare our session
     */
    public static void testSessionAgainstReference(OdiInstance pInstance, final long sessionId,
                                                   final String pTempDirectory, final String pReferenceUrl) {
        DwgObjectTemplate lTemplate = new DwgObjectTemplate(pInstance);
        lTemplate.execute(new IWorkRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository) {

                try {
                    // Sessions are looked up by their numeric identifier alone, passed as an
                    // integer parameter.
                    SnpsParam[] lParams = {
                                           new SnpsParam(new DbInt(sessionId, false), java.sql.Types.INTEGER)
                    };
                    SnpSession lSession =
                        (SnpSession) SnpSession.getObjectByIdent(lParams, pWorkRepository, pMasterRepository,
                                                                 pSecurityToken);
                    // Comparison runs inside the callback while the repository connections are
                    // still open.
                    doTestSessionAgainstReference(lSession, pTempDirectory, pReferenceUrl);
                } catch (Exception e) {
                    throw new OdiRuntimeException(e);
                }
                return null;
            }
        });
    }

    /**
     * Test a Scenario from a work repository agains a reference scenario
     * @param pOdiInstance The instance we use to load the scenario
     * @param pScenName The scenario Name
     * @param pScenVersion The Scenario version
     * @param pTempFolder The temporary directory to write the export. It can then be safely purged.
     * @param pReferenceURL The reference URL agains which we compare our scenario
     */
    public static void testScenarioAgainstReference(OdiInstance pOdiInstance,
                                                    final String pScenName, final String pScenVersion,
                                                   final String pTempFolder, final String pReferenceURL) {

        String lInvariantScenarioExport =
            computeScenarioInvariantExport(pOdiInstance, pScenName, pScenVersion, pTempFolder);
        compareOrCreate(pReferenceURL, lInvariantScenarioExport);
    }

    /**
     * Computes the scenario invariant export
     * @param pOdiInstance The ODI instance
     * @param pScenName The scenario name
     * @param pScenVersion The scenario version
     * @param pTempFolder A temporary folder to store the export
     * @return The invariant export (in-memory string) for the scenario
     */
    private static String computeScenarioInvariantExport(final OdiInstance pOdiInstance, final String pScenName,
                                                         final String pScenVersion, final String pTempFolder) {
        // The finder and export run inside one transaction so the scenario stays attached while it
        // is exported.
        TransactionTemplate lTxTemplate = new TransactionTemplate(pOdiInstance.getTransactionManager());
        String lInvariantScenarioExport = (String) lTxTemplate.execute(new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                IOdiScenarioFinder lFinder =
                    (IOdiScenarioFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiScenario.class);
                // The scenario is found by its name and version tag.
                OdiScenario lScenario = lFinder.findByTag(new Tag(pScenName, pScenVersion));
                try {
                    new ExportServiceImpl(pOdiInstance).exportToXml(lScenario, pTempFolder, true, true, new EncodingOptions("1.0", "UTF8", "UTF-8"));
                    // The file name must match the name the export service writes, "SCEN_" plus
                    // name and version; for name LOAD and version 001 that is
                    // "SCEN_LOADVERSION"-style "SCEN_LOAD001.xml".
                    String lExportedFileName = pTempFolder + System.getProperty("file.separator") +  "SCEN_" + lScenario.getName()+lScenario.getVersion()+ ".xml";
                    // Scenario exports are normalized with the same session stylesheet.
                    InputStream lXslStream = TestGenerationHelper.class.getResourceAsStream("session.xsl");
                    InputStream lXmlStream =
                        new FileInputStream(lExportedFileName);
                    StringWriter lWriter = new StringWriter();
        
                    applyXSLT(lXmlStream, lXslStream, lWriter);
                    return lWriter.toString();
                } catch (IOException e) {
                    throw new OdiRuntimeException(e);
                }
            }
        });
        return lInvariantScenarioExport;
    }

    /**
     * executes a scenario and test the resulting session
     * @param pOdiInstance The ODI instance
     * @param pOdiUserName The ODI user name
     * @param pOdiPassword The password
     * @param pScenName The Scenario Name
     * @param pScenVersion The scenario version
     * @param pContextCode The context code 
     * @param pWorkRepCode The work repository code
     * @param pTempFolder A temporary folder
     * @param referenceFile The reference file for an invariant export of session
     */
    public static void executeAndTestSessionFromScenario(OdiInstance pOdiInstance,
                                                         final String pOdiUserName, final String pOdiPassword,
                                                         final String pScenName, final String pScenVersion,
                                                         final String pContextCode,
                                                         final String pWorkRepCode, final String pTempFolder,
                                                         final String referenceFile) {
        try {
             // A scenario that fails to start stops the test before the session check.
             RuntimeAgent runtimeAgent = new RuntimeAgent(pOdiInstance,pOdiUserName,(pOdiPassword.toCharArray()));
             runtimeAgent.startScenario(
                   pScenName, pScenVersion, null,
                  null,pContextCode ,
                   5,
                  null, true);              
         } catch (Exception e) {
             throw new OdiRuntimeException(e);
         }
       // The session checked is whichever one is newest for the scenario after the run.
       testLastSessionOfScenario(pOdiInstance, pScenName, pScenVersion, pTempFolder,
                                 referenceFile);
    }
    /**
     * Test the latest session of a scenario
     * @param pInstance An instance for the work  repository
     * @param pScenName A scenario Name
     * @param pScenVersion A scenario Version
     * @param tempDirectory The temporary directory
     * @param referenceFile The invariant export you want to compare to.
     */
    public static void testLastSessionOfScenario(OdiInstance pInstance,
                                                 final String pScenName, final String pScenVersion,
                                                 final String tempDirectory, final String referenceFile) {
        DwgObjectTemplate lTemplate = new DwgObjectTemplate(pInstance);
        lTemplate.execute(new IWorkRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken,
                                   DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository) {

                try {
                      SnpsParam[] lParams = 
                                     {new SnpsParam(pScenName, java.sql.Types.VARCHAR, "SCEN_NAME"), 
                                      new SnpsParam(pScenVersion, java.sql.Types.VARCHAR, "SCEN_VERSION")};
                       // A session matches on scenario name or on session name equal to the
                       // scenario name, and sessions are ordered newest first by number.
                       Vector lSessions = SnpSession.getObjectLst(lParams, pWorkRepository, 
                              pMasterRepository, pSecurityToken, 
                                       "(( SCEN_NAME is not null and  SCEN_NAME=:SCEN_NAME)  or (SESS_NAME = :SCEN_NAME))  and SCEN_VERSION=:SCEN_VERSION ORDER BY SESS_NO DESC");
                   // When no session matches, nothing is compared and the test passes silently.
                   if (!lSessions.isEmpty()) 
                   {
                   // Get the very first session which is the last one 
                   SnpSession snpSession = (SnpSession) lSessions.get(0);
                   doTestSessionAgainstReference(snpSession, tempDirectory, referenceFile);
                           }
                } catch (Exception e) {
                    throw new OdiRuntimeException(e);
                }
                return null;
            }
        });
    }
    /**
     * Test the sessions of a scenario
     * @param pInstance An instance for the work  repository
     * @param pScenName A scenario Name
     * @param pScenVersion A scenario Version
     * @param tempDirectory The temporary directory
     * @param referenceFile The invariant export you want to compare to.
     */
    public static void testSessionsOfScenario( OdiInstance pInstance,final String pScenName, final String pScenVersion,
                                              final String tempDirectory, final String referenceFile) {
        DwgObjectTemplate lTemplate = new DwgObjectTemplate(pInstance);
        lTemplate.execute(new IWorkRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository) {

                try {
                    SnpScen lScenario = 
                        SnpScen.getScenarionByCodeAndVersion(pScenName, pScenVersion, pWorkRepository,
                                                             pMasterRepository, pSecurityToken);
                    // Every session linked to the scenario is compared against the same reference
                    // file, so all of them must give an identical normalized export.
                    Vector lSessions = lScenario.getLinkScenSession().getInstanceLst();
                    for (int i= 0; i< lSessions.size(); i++) {
                        SnpSession snpSession = (SnpSession) lSessions.get(i);
                        doTestSessionAgainstReference(snpSession, tempDirectory, referenceFile);
                    }
                } catch (Exception e) {
                    throw new OdiRuntimeException(e);
                }
                return null;
            }
        });
    }
}
