/*
 * Gathers the Oozie workflow context from JVM system properties and the repository connection
 * settings from HDFS into static fields, then offers HDFS path builders, read/write helpers and
 * XML importers for one workflow action. init must run before anything else. It parses the
 * application path into the name node URI, master repository directory and id, and work repository
 * name, and it reads the job, run and action ids. It then loads connect_config.properties from the
 * master directory, re-encodes both passwords with a wallet copied to a local temp directory, and
 * copies the jps config files locally. Log and script locations are built as sb_<id> directories
 * next to the application path, keyed by the Oozie job id, and the import methods parse the XML
 * files found there back into repository objects.
 */
package oracle.odi.oozie.util;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpSessStepLv;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSessTaskLs;
import com.torrorix.dwg.xml.DwgXmlObjectParser;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.tools.xml.SnpsXmlObjectParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.security.cryptography.CipherTextMigrationUtility;
import oracle.odi.runtime.oozie.util.IOdiOozieConstants;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.apache.hadoop.io.IOUtils;
import org.xml.sax.InputSource;

/**
 * Static class to hold ODI Oozie properties for use across the Oozie workflow.
 * Oozie contextual properties are retrieved from system properties.
 * Repository connection properties are retrieved from an HDFS file, which in turn comes from an exported
 * ODI connect_config.properties file.
 * 
 */
public class OdiOozieProperties implements IOdiOozieConstants {
    // ODI Oozie properties
    private static String c_odiOozieWfAppPath;
    /**
     * Set by loadOdiOozieWfConfigValues and loadOozieWfIds during init. They stay null until init
     * runs, so every getter below returns null before then.
     */
    private static String c_nameNodeURI;
    private static String c_odiHdfsRoot;
    private static String c_odiVersionDir;
    private static String c_masterRepoDir;
    private static String c_masterRepoId;
    private static String c_workRepoName;
    private static String c_oozieWfJobId;
    private static String c_oozieWfRunId;
    private static String c_oozieWfActionName;
    private static String c_repoConnConfigPath;
    /**
     * Starts as an empty Properties rather than null, so the connection getters return null
     * instead of throwing before init has replaced it.
     */
    private static Properties c_repoConnProps = new Properties();
    
    /**
     * The order matters. loadOdiOozieWfConfigValues must come first because the HDFS path below
     * needs c_masterRepoDir, and the credential conversion needs c_masterRepoId. Any failure
     * throws a RuntimeException or IllegalArgumentException and aborts init.
     */
    public static void init() {
        loadOdiOozieWfConfigValues();
        loadOozieWfIds();
        // Location of the exported master repository connection property file.
        c_repoConnConfigPath = c_masterRepoDir + "/system/security/connect_config.properties";
        // A missing file or an HDFS read error becomes a RuntimeException here, so init stops
        // before credentials are touched.
        Properties repoConnProps = loadPropertiesFromHDFS(c_repoConnConfigPath);
        // Preprocess to convert ODI Master Repo and ODI credentials.
        convertRepoCredentialProperties(repoConnProps);
        // Adds odiJpsConfigDir to the same Properties when jps-config-jse.xml exists on HDFS.
        loadJpsConfigProp(repoConnProps);
        // The loaded set is published only after every step succeeded, so a failure above leaves
        // the earlier (initially empty) properties in place.
        c_repoConnProps = repoConnProps;
    }
    
    // Prevent instantiating
    private OdiOozieProperties() {
        
    }

    public static String getOdiOozieWfAppPath() {
        return c_odiOozieWfAppPath;
    }

    public static String getNameNodeURI() {
        return c_nameNodeURI;
    }

    public static String getOdiHdfsRoot() {
        return c_odiHdfsRoot;
    }

    public static String getOdiVersionDir() {
        return c_odiVersionDir;
    }

    public static String getMasterRepositoryDir() {
        return c_masterRepoDir;
    }

    public static String getMasterRepositoryId() {
        return c_masterRepoId;
    }

    public static String getWorkRepositoryName() {
        return c_workRepoName;
    }

    public static String getWfJobId() {
        return c_oozieWfJobId;
    }

    public static String getWfRunId() {
        return c_oozieWfRunId;
    }

    public static String getWfActionName() {
        return c_oozieWfActionName;
    }

    public static String getRepoConnConfigPath() {
        return c_repoConnConfigPath;
    }

    /**
     * Keys are read exactly as they appear in the exported connect_config.properties.
     */
    public static String getOdiMasterDriver() {
        return c_repoConnProps.getProperty("odiMasterDriver");
    }

    public static String getOdiMasterUrl() {
        return c_repoConnProps.getProperty("odiMasterUrl");
    }

    public static String getOdiMasterUserName() {
        return c_repoConnProps.getProperty("odiMasterUserName");
    }

    /**
     * After init this holds the ciphertext produced by reEncodeInTransientCipher, not the value
     * read from the file.
     */
    public static String getOdiMasterPassword() {
        return c_repoConnProps.getProperty("odiMasterPassword");
    }

    public static String getOdiUserName() {
        return c_repoConnProps.getProperty("odiUserName");
    }

    public static String getOdiPassword() {
        return c_repoConnProps.getProperty("odiPassword");
    }
    
    /**
     * The local temp directory filled by loadJpsConfigProp, or null when jps-config-jse.xml was
     * not found on HDFS.
     */
    public static String getJpsConfigFileDir() {
        return c_repoConnProps.getProperty("odiJpsConfigDir");
    }
    
    private static void loadOdiOozieWfConfigValues() {
        c_odiOozieWfAppPath = System.getProperty("odi.oozie.wf.app.path");
        c_odiHdfsRoot = System.getProperty("odi.hdfs.root");
        String odiVersion = System.getProperty("odi.version");
        c_odiVersionDir = c_odiHdfsRoot + "/" + odiVersion;

        // The appPath includes the masterRepo and workRepo ids.
        int idx = c_odiOozieWfAppPath.indexOf(c_odiHdfsRoot);
        // The first occurrence of the root inside the app path is where the name node URI ends. If
        // the root is absent, nothing can be split, so the method rejects the path.
        if (idx < 0)
            throw new IllegalArgumentException("Odi Oozie workflow application path " +
                    "[" + c_odiOozieWfAppPath + "] is not under ODI HDFS root directory " +
                    "[" + c_odiHdfsRoot + "].");
        c_nameNodeURI = c_odiOozieWfAppPath.substring(0, idx);
        String hdfsPath = c_odiOozieWfAppPath.substring(idx + c_odiHdfsRoot.length());
        // The remainder, such as "/m_1/work/WR_5/x", must begin with a master directory segment.
        if (!hdfsPath.startsWith("/m_"))
            throw new IllegalArgumentException("Odi Oozie workflow application path " +
                    "[" + c_odiOozieWfAppPath + "] is not in an ODI master_<id> directory under ODI HDFS root directory " +
                    "[" + c_odiHdfsRoot + "].");
        // substring(1) drops the leading slash so segments[0] is the master directory. The check
        // below then requires at least four segments, such as [m_1, work, WR_5, x], so the path
        // must go one level below the work repository directory.
        String[] segments = hdfsPath.substring(1).split("/");
        if (segments.length <= 3)
            throw new IllegalArgumentException("Odi Oozie workflow application path " +
                    "[" + c_odiOozieWfAppPath + "] is not in an ODI master_<id>/work/<workrepo> or master_<id>/system directory " +
                    "under ODI HDFS root directory " +
                    "[" + c_odiHdfsRoot + "].");
        String masterRepoDirSegment = segments[0];
        c_masterRepoDir = c_odiHdfsRoot + "/" + masterRepoDirSegment;
        // The id is the text after the first "m_" in the segment, so "m_1" gives "1".
        c_masterRepoId = masterRepoDirSegment.substring(masterRepoDirSegment.indexOf("m_") + "m_".length());
        // segments[2] is the third segment, the work repository directory in the
        // master/work/<repo> layout.
        String workRepoDirSegment = segments[2];
        String workRepoidWithName = workRepoDirSegment;
        // Everything before the last underscore is kept, so "WR_5" gives "WR" and "A_B_5" gives
        // "A_B". A segment without an underscore is used whole.
        c_workRepoName = (workRepoidWithName.lastIndexOf("_") > -1) ? 
                workRepoidWithName.substring(0, workRepoidWithName.lastIndexOf("_")) :
                    workRepoidWithName;
    }
    
    private static void loadOozieWfIds() {
        c_oozieWfJobId = System.getProperty("oozie.job.id");      // e.g. 0000008-120927125855974-oozie-oozi-W
        c_oozieWfRunId = System.getProperty("odi.oozie.wf.run"); // e.g. 627241
        String wfActionId = System.getProperty("oozie.action.id");  // e.g. 0000008-120927125855974-oozie-oozi-W@odi
        // When the action id has no "@", indexOf returns -1 and the +1 makes the start 0, so the
        // whole id is kept as the action name.
        c_oozieWfActionName = wfActionId.substring(wfActionId.indexOf("@") + 1);   // e.g. "odi"
    }
    
    /**
     * The path is resolved against the default FileSystem from getHDFS. An IOException from
     * opening or parsing is rethrown as a RuntimeException naming the path.
     */
    public static Properties loadPropertiesFromHDFS(String pPropFileHDFSPath) {
        Properties props = new Properties();
        InputStream instream = null;
        try {
            FileSystem fs = getHDFS();
            instream = fs.open(new Path(pPropFileHDFSPath));
            props.load(instream); 
            instream.close();
            return props;
        }
        catch (IOException ioe) {
            throw new RuntimeException("IOException acquiring properties from path: " + pPropFileHDFSPath, ioe);
        }
    }
    
    /**
     * A fresh Configuration picks up the Hadoop site files on the classpath. FileSystem.get
     * returns Hadoop's cached, shared instance for that configuration, which is why callers in
     * this class never close it. On IOException the error is printed and null is returned.
     */
    public static FileSystem getHDFS() {
        FileSystem hdfs = null;
        try {
            Configuration conf = new Configuration();
            hdfs = FileSystem.get(conf);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            System.err.println("IOException acquiring HDFS FileSystem instance: "+ioe.toString());
        }
        return hdfs;
    }
    
    /**
     * Returns only bare file names, not full paths, in whatever order listStatus yields them.
     * Passing a null HDFS root makes getLogFileLocation use pAppPath as given, without stripping a
     * scheme.
     */
    public static List<String> listTaskLogFiles(long pSbId, String pAppPath, String pJobId) {
        List<String> result = new ArrayList<String>();
        String root = getLogFileLocation(pSbId, pAppPath, null, pJobId);
        try {
            FileSystem fs = getHDFS();
            final PathFilter xmlFilter =  new PathFilter() {

                public boolean accept(Path pPath) {

                    // Keeps both the begin and end task-log exports and skips every other file in
                    // the log directory.
                    return (pPath.getName().endsWith(".BEGIN.xml") || pPath.getName().endsWith(".END.xml"));

                }
            };

            FileStatus[] xmlFiles = fs.listStatus(new Path(root), xmlFilter);
            for (int i = 0; i < xmlFiles.length; ++i) {
                result.add(xmlFiles[i].getPath().getName());
            }

        }
        catch (IOException ioe) {
            // A listing failure, such as a missing log directory, surfaces as a RuntimeException
            // naming the directory.
            throw new RuntimeException("IOException list files from path: " + root, ioe);
        }
        return result;
    }

    public static String getCurrentLogFileLocation() {
        // The session id is parsed from the last app path segment by getCurrentSbId. A non-numeric
        // or empty id makes Long.parseLong throw NumberFormatException.
        return getLogFileLocation(Long.parseLong(getCurrentSbId()),
                       c_odiOozieWfAppPath, c_odiHdfsRoot, c_oozieWfJobId);
    }

    public static String getLogFileLocation(long pSbId) {
        return getLogFileLocation(pSbId,
                       c_odiOozieWfAppPath, c_odiHdfsRoot, c_oozieWfJobId);
    }

    public static String getAppPathNoScheme(String pWfAppPath, String pOdiHdfsRoot) {
        try {
            return pWfAppPath.substring(pWfAppPath.indexOf(pOdiHdfsRoot));
        }
        catch(Exception e) {
            AgentLogger.log(Level.WARNING, "pWfAppPath=" + pWfAppPath + " pOdiHdfsRoot=" + pOdiHdfsRoot + '\n' + AgentLogger.getShortTrace(e), e);
            return null;
        }
    }

    /**
     * Returns null when either the app path or the job id is null. Example: app path
     * "/odi/m_1/work/WR_5/x", session 7 and job "J" give "/odi/m_1/work/WR_5/x/../sb_7/logs/J".
     * The ".." is left in the string, so the directory is a sibling of the app directory only
     * after path resolution.
     */
    private static String getLogFileLocation(long pSbId, String pWfAppPath, String pOdiHdfsRoot, String pWfJobId) {
        String logFileAppPath = null;
        if (null != pWfAppPath && null != pWfJobId ) {
            String appPathNoScheme = (null == pOdiHdfsRoot) ? 
                    // no HDFS root given: the path is taken as having no scheme
                    pWfAppPath : getAppPathNoScheme(pWfAppPath, pOdiHdfsRoot);

            logFileAppPath 
                    = new StringBuilder()
                                 .append(appPathNoScheme)
                                 .append("/")
                                 .append("..")
                                 .append("/")
                                 .append("sb_")
                                 .append(pSbId)
                                 .append("/")
                                 .append("logs")
                                 .append("/")
                                 .append(pWfJobId)
                                 .toString();
        }
        return logFileAppPath;

    }
    
    /**
     * Get a unique ODI scenario script file name for the current Oozie action and Oozie run.
     */
    public static String getCurrentOdiScriptFilePath(long pSbId, String actionName, String pFilenameSuffix) {
        // Example: action "odi", run "627241" and suffix "s.xml" give "odi-627241-s.xml".
        // Combining the action and run keeps names distinct across actions and reruns of the same
        // job.
        String filename = actionName + "-" +
            getWfRunId() + "-" + pFilenameSuffix;
        return getCurrentOdiScriptDirPath(pSbId) + "/" + filename;
    }

    public static String getCurrentSbId()  {
        // Takes the text after the last "/", so "…/sb_7" gives "sb_7". A path ending in "/" gives
        // an empty string.
        String SbId = getOdiOozieWfAppPath().substring(getOdiOozieWfAppPath().lastIndexOf("/") + 1, getOdiOozieWfAppPath().length());
        // Keeps what follows the first underscore, so "sb_7" gives "7". Without an underscore,
        // indexOf returns -1 and the whole segment is kept.
        SbId = SbId.substring(SbId.indexOf("_") + 1);
        return SbId;
    }

    /**
     * Returns a HDFS path to contain scripts files, of the form
     * <app_path>/../sb_<session_id>/scripts/<oozie_job_id>
     * 
     * @param pSbId session id
     * @return the script directory path
     */
    public static String getCurrentOdiScriptDirPath(long pSbId) {
        // Strips the scheme the same way getAppPathNoScheme does, but without catching errors.
        // init has already checked that the root occurs in the app path.
        String appPath = c_odiOozieWfAppPath.substring(c_odiOozieWfAppPath.indexOf(c_odiHdfsRoot));
        String scriptFilesDir = new StringBuilder(appPath)
                                 .append("/")
                                 .append("..")
                                 .append("/")
                                 .append("sb_")
                                 .append(pSbId)
                                 .append("/")
                                 .append("scripts")
                                 .append("/")
                                 .append(c_oozieWfJobId)
                                 .toString();
        return scriptFilesDir;
    }

    public static void persistDwgObjectInHDFS(DwgObject pObject, String pDwgObjHDFSAbsFilePath, boolean pOverwrite) {
        try {
            // The same charset names the XML declaration and encodes the bytes, so the declared
            // encoding matches the file content.
            Charset charset = Charset.forName("UTF-8");

            String dwgObjBegXml = "<?xml version=\"1.0\" encoding=\""+charset.name()+"\"?>\n<SunopsisExport>\n";
            // Runs before toXml so the exported XML reflects the migrated cipher text.
            CipherTextMigrationUtility.doCipherTextMigrationOnExport(pObject, (String)null, (String)null, true);
            String dwgObjXml = pObject.toXml();
            String dwgObjEndXml = "</TorrorixExport>\n";

            StringBuilder sb = new StringBuilder();
            sb.append(dwgObjBegXml).append(dwgObjXml).append(dwgObjEndXml);
            writeHdfsFile(pDwgObjHDFSAbsFilePath, sb.toString().getBytes(charset), pOverwrite);

        } catch (IOException e) {
            // The IOException is logged and not rethrown, so the method returns normally even when
            // nothing was written.
            AgentLogger.severe(e, "Error writing session task log to HDFS.");
        }
    }

    public static void writeHdfsFile(String hdfsFilePath, String text) throws IOException {
        // Always UTF-8 and never overwrites. Hadoop's create with overwrite false fails with an
        // IOException when the file already exists, and that exception propagates to the caller.
        writeHdfsFile(hdfsFilePath, text.getBytes(Charset.forName("UTF-8").name()), false);
    }

    public static void writeHdfsFile(String hdfsFilePath, byte[] bytes, boolean overwrite) throws IOException {
        FileSystem hdfs = null;
        InputStream is = null;
        try {
            hdfs = getHDFS();
            is = new BufferedInputStream(new ByteArrayInputStream(bytes));
            Path path = new Path(hdfsFilePath);
            FSDataOutputStream os = hdfs.create(path, overwrite);
            // This Hadoop copyBytes overload closes both the input and the output stream when it
            // finishes, which flushes the new HDFS file. The finally block below only covers an
            // input stream left open on an earlier failure.
            IOUtils.copyBytes(is, os, hdfs.getConf());
        } finally {
            // hdfs cache must not be closed
            if (is != null) {
               try {
                      is.close();
                } catch (IOException e) {
                    // A failure to close the in-memory stream is only logged at FINE because the
                    // bytes are already written or the original exception is propagating.
                    AgentLogger.log(Level.FINE, AgentLogger.getShortTrace(e), e);
                }
            }

        }
        
    }

    public static SnpSessTaskLog importSessionTaskLog(long pSbId, String pAppPath, String pJobId, String pTaskLogFilePart) {
        SnpSessTaskLog result = null;
        // pTaskLogFilePart is the file name stem; importObjects appends the suffix.
        String root = getLogFileLocation(pSbId, pAppPath, null, pJobId) + '/'
                + pTaskLogFilePart;
        try {
            // .END.xml is tried first, so the finished task's record is preferred and .BEGIN.xml
            // is read only when the end file is missing or unparsable.
            String[] paths ={".END.xml", ".BEGIN.xml"};
            List<?> objectList = importObjects(root, paths);
            
            if (null != objectList) {
                // If several task logs are present, the last one in the list wins. The result
                // stays null when neither file parses or no task log is found.
                for (Object obj : objectList) {
                    if (obj instanceof SnpSessTaskLog) {
                        SnpSessTaskLog stl = (SnpSessTaskLog) obj;
                        result = stl;
                    }
                }
            }

        }
        catch (Exception e) {
            AgentLogger.severe(e, "Error importing TaskLog files from root: "
                    + root);
            // Any failure is logged with the root path and rethrown wrapped, so callers receive a
            // RuntimeException rather than null.
            throw new RuntimeException(e);
        }
        return result;
    }

    private static List<?> importObjects(String pRoot, String[] pSuffices) {
        // A new parser is created per call, so object lists from different imports never mix.
        DwgXmlObjectParser snpsparser = new DwgXmlObjectParser<>(new InternalSecurityManager());

        boolean debug = false;
        List<?> result = null;
        try {
            FileSystem hdfsInstance = getHDFS();
            snpsparser.setObjectFetchSize(50);
            snpsparser.setSchema(SnpsXmlObjectParser.OdiXsdSchema.ODI_TORRORIX_EXPORT);
            // use the first suffix whose file can be parsed
            for (int i = 0; i < pSuffices.length; ++i) {
                // Each suffix is appended to the same root, giving root + ".END.xml" and so on.
                Path filePath = new Path(pRoot + pSuffices[i]);
                try {
                    if (debug) {
                        System.out.println("Importing HDFS File from URI: "
                                + filePath.toUri());
                    }
                    snpsparser
                            .parseXmlFile(new InputSource(hdfsInstance.open(filePath)));

                } catch (Exception ex) {
                    // Any failure on one file, including a missing file or a parse error, moves on
                    // to the next suffix. The list is null when every suffix fails.
                    continue;
                }
                // Only the first file that parses is used; the remaining suffixes are not read.
                result = snpsparser.getObjectList();
                break;
            }
            return result;
        } catch (Exception e) {
            // Reached only for errors outside the per-file attempts, such as getting the file
            // system or configuring the parser.
            AgentLogger.info("Error importing Files from root " + pRoot + " "
                    + e);
            throw new RuntimeException(e);
        }
    }
                
    /**
     * Import the Step's SessStepLvs
     * @param pSbId long
     * @param pAppPath String
     * @param pJobId String
     * @param pStepActionId String, distinct for each action, typically <ACTION_NAME>-<RUN>-<STEP_ID>-<STEP_NAME> 
     * @return SnpSessStepLv[]
     */
    public static SnpSessStepLv[] importStepVariableData(long pSbId, String pAppPath, String pJobId, String pStepActionId) {
        // Slot 0 holds the variable value at step start and slot 1 the value at step end. Either
        // slot can be null. Example root: "<logdir>/odi-627241-3-Load" reads
        // "<logdir>/odi-627241-3-Load.LV_START.xml".
        SnpSessStepLv[] result = new SnpSessStepLv[2];
        String root =  getLogFileLocation(pSbId, pAppPath, null, pJobId) + '/' + pStepActionId;
        try {
             String[] suffix = new String[1];
             suffix[0] = ".LV_START.xml";
             List<?> startResultList = importObjects(root, suffix);
             
             if (null != startResultList && (startResultList.size() > 0)) {

                 for (Object obj : startResultList) {
                     // The first matching object in the start file is taken.
                     if (obj instanceof SnpSessStepLv) {
                         SnpSessStepLv stl = (SnpSessStepLv) obj;
                         result[0] = stl;
                         break;                                       
                     }
                 }                    
             }

             // The end file is read only when a start value was found, so a filled slot 1 always
             // implies a filled slot 0.
             if (null != result[0]) {
                 suffix[0] = ".LV_END.xml";
                List<?> endResultList = importObjects(root, suffix);
                 if (null != endResultList) {
                     // Unlike the start file, the last matching object in the end file is kept.
                     for (Object obj : endResultList) {
                         if (obj instanceof SnpSessStepLv) {
                             SnpSessStepLv stl = (SnpSessStepLv) obj;
                             result[1] = stl;
                         }
                     }                    
                 }
             }
            }
          catch (Exception e) {
            AgentLogger.severe(e, "Error importing StepVariableData from root : "
                    + root);
            // Failures from importObjects are already RuntimeExceptions; they are logged again
            // here with this root and wrapped once more.
            throw new RuntimeException(e);
        }
      return result; 
    }


    /**
     * Import the Step's SessTaskLs
     * @param pSbId long
     * @param pAppPath String
     * @param pJobId String
     * @param pStepActionId String, distinct for each action, typically <ACTION_NAME>-<RUN>-<STEP_ID>-<STEP_NAME> 
     * @return SnpSessTaskLs[]
     */
    public static SnpSessTaskLs[] importStepSequenceData(long pSbId, String pAppPath, String pJobId, String pStepActionId) {
        // Same two-slot layout and lookup order as importStepVariableData, using the .LS_START.xml
        // and .LS_END.xml files and SnpSessTaskLs objects.
        SnpSessTaskLs[] result = new SnpSessTaskLs[2];
        String root =  getLogFileLocation(pSbId, pAppPath, null, pJobId) + '/' + pStepActionId;
        try {
             String[] suffix = new String[1];
             suffix[0] = ".LS_START.xml";
             List<?> startResultList = importObjects(root, suffix);

             if (null != startResultList && (startResultList.size() > 0)) {

                 for (Object obj : startResultList) {
                     if (obj instanceof SnpSessTaskLs) {
                         SnpSessTaskLs stls = (SnpSessTaskLs) obj;
                         result[0] = stls;
                         break;                                       
                     }
                 }                    
             }

             // Slot 1 is looked up only when slot 0 was found, so a filled end slot always implies
             // a filled start slot.
             if (null != result[0]) {
                 suffix[0] = ".LS_END.xml";
                List<?> endResultList = importObjects(root, suffix);
                 if (null != endResultList) {
                     for (Object obj : endResultList) {
                         if (obj instanceof SnpSessTaskLs) {
                             SnpSessTaskLs stls = (SnpSessTaskLs) obj;
                             result[1] = stls;
                         }
                     }                    
                 }
             }
            }
          catch (Exception e) {
            AgentLogger.severe(e, "Error importing StepSequenceData from root : "
                    + root);
            throw new RuntimeException(e);
        }
      return result; 
    }
    /**
     * Re-encodes the master repository and ODI user passwords in the transient cipher,
     * using the wallet file copied from the HDFS master repository directory.
     *                              
     * @param pRepoConnectProps Properties containing repository connection property 
     *                          names and values exported from the ODI Connect Dialog.
     * @throws RuntimeException if anything is wrong.
     */
    private static void convertRepoCredentialProperties(Properties pRepoConnectProps) {
        // Needs c_masterRepoDir and c_masterRepoId, so it runs only after
        // loadOdiOozieWfConfigValues. The passwords are replaced in place in pRepoConnectProps.
        File tmpWalletDir = null;
        try {
            tmpWalletDir = getWalletFiletoLocal();
            String walletPathStr = tmpWalletDir.getAbsolutePath();
            String masterId = getMasterRepositoryId();
            // Both passwords are re-encoded with the same local wallet path and master repository
            // id.
            char[] masterCiphertxt = OdiEncryptionUtil.reEncodeInTransientCipher(walletPathStr, masterId, pRepoConnectProps.getProperty("odiMasterPassword"));
            char[] userCiphertxt = OdiEncryptionUtil.reEncodeInTransientCipher(walletPathStr, masterId, pRepoConnectProps.getProperty("odiPassword"));
            pRepoConnectProps.put("odiMasterPassword",  new String(masterCiphertxt));
            pRepoConnectProps.put("odiPassword", new String(userCiphertxt));
        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace is printed before wrapping, so the cause appears in the task's
            // stderr even if a caller discards the exception.
            throw new RuntimeException(e);
        }
        finally {
           // The finally block removes the local wallet copy whether or not re-encoding succeeded.
           if (null != tmpWalletDir) {
               deleteRecursive(tmpWalletDir);               
           }
            
        }
    }

    /**
     * Copy jps-config files from HDFS to a local temp directory, using the master repository
     * directory to find the files on HDFS.  
     * 
     * @param pRepoConnectProps Properties containing repository connection property
     *                          names and values exported from the ODI Connect Dialog. If jps-config-jse.xml
     *                          exists, the local directory holding the copied files is added under
     *                          the key odiJpsConfigDir.
     * @throws RuntimeException if anything is wrong.
     */
    private static void loadJpsConfigProp(Properties pRepoConnectProps) {
        try {
            FileSystem pFileSystem = OdiOozieProperties.getHDFS();
            // createTempFile reserves a unique name. Deleting it and calling mkdirs turns that
            // name into a directory.
            File tmpDir = File.createTempFile("odioozie-", null);
            String pMasterRepoPath = c_masterRepoDir;
            
            // make into a directory
            tmpDir.delete();
            tmpDir.deleteOnExit();
            tmpDir.mkdirs();

            String fromHdfsPath = pMasterRepoPath + "/" + "system" + "/" 
                    + "security" + "/" + "jpsconfig" + "/" 
                    + "jps-config-jse.xml";
            // Without jps-config-jse.xml the method returns before odiJpsConfigDir is set, so
            // getJpsConfigFileDir stays null.
            if (!pFileSystem.exists(new Path(fromHdfsPath))) {
                return; 
            }
            // copy the file to the tmpDir
            String toLocalPath = tmpDir.getAbsolutePath();
            // delSrc false keeps the HDFS copy. The last argument selects Hadoop's raw local file
            // system, so no .crc checksum files are written next to the copy.
            pFileSystem.copyToLocalFile(false, new Path(fromHdfsPath), new Path(toLocalPath), true);
            // The key is set as soon as the main config file is copied, before the optional files.
            // A later early return therefore still leaves it pointing at a usable directory.
            pRepoConnectProps.put("odiJpsConfigDir",  tmpDir.getAbsolutePath());
            
            // copy system-jazn-data.xml, if it exists
            fromHdfsPath = pMasterRepoPath + "/" + "system" + "/" 
                    + "security" + "/" + "jpsconfig" + "/" 
                    + "system-jazn-data.xml";
            if (pFileSystem.exists(new Path(fromHdfsPath))) {
                // copy the file to the tmpDir, overwrite
                pFileSystem.copyToLocalFile(false, new Path(fromHdfsPath), new Path(toLocalPath), true);
            }

            fromHdfsPath = pMasterRepoPath + "/" + "system" + "/" 
                    + "security" + "/" + "jpsconfig" + "/" 
                    + "bootstrap" + "/" + "cwallet" + ".sso";
            // A missing cwallet.sso ends the method; the config directory key is already recorded.
            if (!pFileSystem.exists(new Path(fromHdfsPath))) {
                return; 
            }
            // copy the file to the new tmpDir
            File localwalletdir = new File(tmpDir, "bootstrap");
            // The wallet goes into a bootstrap subdirectory of the config copy, matching the HDFS
            // jpsconfig/bootstrap layout.
            localwalletdir.mkdir();
            toLocalPath = localwalletdir.getAbsolutePath();
            pFileSystem.copyToLocalFile(false, new Path(fromHdfsPath), new Path(toLocalPath), true);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        
    }

    /**
     * Copy the file ewallet.p12 from the HDFS master repo directory path to
     * a new local temp directory.
     * 
     * @return File representing the temp directory holding the copied file.
     * @throws IOException, RuntimeException
     */
    private static File getWalletFiletoLocal() throws IOException {
        try {
            String fromHdfsPath = c_masterRepoDir + "/system/security/ewallet/" + "ewallet.p12";
            
            // Uses the same temp-file-to-directory conversion as loadJpsConfigProp. The caller
            // owns the returned directory and must delete it, as convertRepoCredentialProperties
            // does.
            File tmpWalletDir = File.createTempFile("odioozie-", null);

            // make into a directory
            tmpWalletDir.delete();
            tmpWalletDir.deleteOnExit();
            tmpWalletDir.mkdirs();

            // copy the wallet file to the tmpDir
            String toLocalPath = tmpWalletDir.getAbsolutePath();
            FileSystem pFileSystem = OdiOozieProperties.getHDFS();
            // Any failure, including a missing ewallet.p12 on HDFS, surfaces as a RuntimeException
            // from the catch below.
            pFileSystem.copyToLocalFile(false, new Path(fromHdfsPath), new Path(toLocalPath), true);

            return tmpWalletDir;
        } 
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * prerequisite: ONLY called to remove the local temp wallet directory 
     * @param file File, is a non-symlink directory or file to delete
     */
    private static void deleteRecursive(File file) {
        // Children are deleted first because File.delete only removes a directory once it is
        // empty.
        if (file.isDirectory())
            for (File f : file.listFiles()) 
                deleteRecursive(f);
        file.delete();  

    }

}
