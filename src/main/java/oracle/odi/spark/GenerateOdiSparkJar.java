/*
 * Builds and keeps current a Spark library directory: it assembles odi-spark.jar from odi-core.jar
 * and the generic token jar, and copies requested driver or library jars beside it. Static
 * initialisation works out ORACLE_HOME from where this class was loaded, the class file's
 * timestamp, and a build label from the upgrade plugin's manifest, and every later step reads
 * these shared fields. updateOdiSparkLibIfNeeded is the main path. It picks the directory with
 * getSparkLibDir, rebuilds the spark jar through generateIfNeeded and generate when its stamp or
 * times are stale, then resolves each key with getPathForName and copies it with copyFileIfNeeded.
 * main runs these steps as a console diagnostic.
 */
package oracle.odi.spark;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipException;

import oracle.odi.agent.logging.resources.AgentEventKey;

public class GenerateOdiSparkJar {
    private static final String ZIPFS  = "/";
    private static final String FS  = File.separator;
    private static final String ODI_SPARK_JAR  = "odi-spark.jar";

    private static final String DD_DIR = "oracle_common/modules/datadirect";
    /**
     * Joined to ORACLE_HOME with the platform separator in generateIfNeeded, and also matched as
     * text in copyJarContent's error messages.
     */
    private static final String FMW_GENERIC_TOKEN_JAR = DD_DIR + ZIPFS + "fmwgenerictoken.jar";
    /**
     * Resource path of SparkUtils, which sits in this package, giving
     * oracle/odi/spark/SparkUtils.class; generate copies this entry from odi-core.jar first.
     */
    private static final String ODI_SPARK_UTIL_CLASS
        = SparkUtils.class.getName().replaceAll("\\.","/") + ".class";
    private static final String ODI_CORE_JAR = "odi/sdk/lib/odi-core.jar";
    /**
     * Set only by the static initializer; it stays null if the class location could not be read,
     * and updateOdiSparkLibIfNeeded then throws.
     */
    private static String ORACLE_HOME = null;

    private static final String MANIFEST_MF = "META-INF/MANIFEST.MF";
    /**
     * Manifest attribute written into odi-spark.jar holding BUILD_LABEL; generateIfNeeded compares
     * it to decide whether the jar is current.
     */
    private static final String ODI_SPARK_JAR_VERSION = "ODI-Spark-Version";
    private static final String DOMAIN_HOME_PROPERTY = "domain.home";
    private static final String IDE_USER_DIR_PROPERTY = "ide.user.dir";
    /**
     * Overwritten on each getSparkLibDir call, so it reflects the system properties at the latest
     * call.
     */
    private static String sSparkLibDir = null;

    /**
     * Maps a driver key to a class inside its jar; getPathForName uses it to find the jar on the
     * class path when the fixed path under ORACLE_HOME is absent.
     */
    private static Map<String, String> nameToResource = new HashMap<String, String>();
    /**
     * Maps a driver key to a jar path relative to ORACLE_HOME, which getPathForName tries first.
     */
    private static Map<String, String> nameToPath = new HashMap<String, String>();
    static {
        // WebLogic Drivers
        nameToResource.put("wlcassandra","weblogic.jdbc.cassandra.CassandraDriver");
        nameToResource.put("wldb2",      "weblogic.jdbc.db2.DB2Driver");
        nameToResource.put("wlhive",     "weblogic.jdbc.hive.HiveDriver");
        nameToResource.put("wlinformix", "weblogic.jdbc.informix.InformixDriver");
        nameToResource.put("wlmongodb",  "weblogic.jdbc.mongodb.MongoDBDriver");
        nameToResource.put("wlredshift", "weblogic.jdbc.redshift.RedshiftDriver");
        nameToResource.put("wlsqlserver","weblogic.jdbc.sqlserver.SQLServerDriver");
        nameToResource.put("wlsybase",   "weblogic.jdbc.sybase.SybaseDriver");
        // Oracle Drivers
        nameToResource.put("ojdbc8",     "oracle.jdbc.OracleDriver");
        nameToResource.put("mysql",      "com.mysql.jdbc.Driver");
    }
    
    static {
        // WebLogic Drivers
        nameToPath.put("wlcassandra",    DD_DIR+"/wlcassandra.jar");
        nameToPath.put("wldb2",          DD_DIR+"/wldb2.jar");
        nameToPath.put("wlhive",         DD_DIR+"/wlhive.jar");
        nameToPath.put("wlinformix",     DD_DIR+"/wlinformix.jar");
        nameToPath.put("wlmongodb",      DD_DIR+"/wlmongodb.jar");
        nameToPath.put("wlredshift",     DD_DIR+"/wlredshift.jar");
        nameToPath.put("wlsqlserver",    DD_DIR+"/wlsqlserver.jar");
        nameToPath.put("wlsybase",       DD_DIR+"/wlsybase.jar");
        // Oracle Drivers
        nameToPath.put("ojdbc8",         "oracle_common/modules/oracle.jdbc/ojdbc8.jar");
        nameToPath.put("mysql",          "oracle_common/modules/mysql-connector-java-commercial-5.1.22/mysql-connector-java-commercial-5.1.22-bin.jar");
    }


    private static Logger logger = Logger.getLogger(GenerateOdiSparkJar.class.getName());
    /**
     * Last-modified time of this class's file, 0 if unknown; a generated odi-spark.jar older than
     * it is rebuilt.
     */
    static long classTimestamp = 0;
    /**
     * Ade-Label from the upgrade plugin's manifest; null when the plugin or label is absent, in
     * which case generateIfNeeded rebuilds on every call.
     */
    private static String BUILD_LABEL = null;
    private static final String ORACLE_ODI_HOME_PROP = "oracle.odi.home";

    static {
        // Finds this class's own .class resource so that both the timestamp and ORACLE_HOME come
        // from where it was loaded.
        Class<? extends GenerateOdiSparkJar> clazz = new GenerateOdiSparkJar().getClass();
        String className = clazz.getName().replaceAll("\\.","/") + ".class";
        URL url = clazz.getClassLoader().getResource(className);
        URLConnection con = null;
        try {
            con = url.openConnection();
            classTimestamp = con.getLastModified();
            if ( url != null ) {
                String uri = url.toString();
                // idx marks where the jar path ends in a jar: URL, as in
                // jar:file:/h/a/b/c/x.jar!/oracle/odi/spark/... .
                int idx = uri.indexOf('!');
                try {
                    if ( uri.startsWith("jar:file:") ) {
                        // Decodes escaped characters such as %20 in the jar path.
                        String fname =
                            URLDecoder.decode(uri.substring("jar:file:".length(),idx),
                                              Charset.defaultCharset().name());
                        String path = new File(fname).getAbsolutePath();
                        // Walks four levels above the jar, so a jar at /h/a/b/c/x.jar gives /h.
                        ORACLE_HOME = new File(path).getParentFile().getParentFile().getParentFile().getParent();
                    } else if ( uri.startsWith("bundleresource:") ) {
                            
                            // For a bundleresource: URL the code source location is used instead,
                            // again walking four levels up.
                            URL locUrl = clazz.getProtectionDomain().getCodeSource().getLocation();
                        ORACLE_HOME =
                                new File(locUrl.
                                                                                                                                        getPath()).getParentFile()
                                                                                                                                                  .getParentFile()
                                                                                                                                                  .getParentFile()
                                                                                                                                                  .getParent();
                    } else {
                        String fname =
                            URLDecoder.decode(uri.substring("file:".length()),
                                              Charset.defaultCharset().name());
                        String path = new File(fname).getAbsolutePath();
                        // For a class loaded from a directory, the .class file path is walked up
                        // eight levels and /mwh is appended; /v/a/b/c/d/e/f/g/K.class gives
                        // /v/mwh.
                        ORACLE_HOME = new File(path).getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getParentFile().getParent() + "/mwh";
                    }
                } catch ( UnsupportedEncodingException e ) {
                    // If the platform charset name is unsupported, this falls back to the
                    // oracle.odi.home system property.
                    ORACLE_HOME = System.getProperty(ORACLE_ODI_HOME_PROP);
                }
            }
        } catch ( IOException e ) { }
        if ( ORACLE_HOME != null ) {
            // The build label comes from odi/plugins/upgrade/OdiPlugin.jar under ORACLE_HOME; any
            // read failure leaves BUILD_LABEL null.
            File pluginFile = new File(ORACLE_HOME, "odi/plugins/upgrade/OdiPlugin.jar");
            if ( pluginFile.exists() ) {
                JarFile jarFile = null;
                try {
                    jarFile = new JarFile(pluginFile);
                    Manifest manifest = jarFile.getManifest();
                    jarFile.close();
                    if ( manifest != null ) {
                        Attributes attrs = manifest.getMainAttributes();
                        BUILD_LABEL = attrs.getValue("Ade-Label");
                    }
                } catch ( IOException e2 ) {  }
            }
        }
    }

    /**
     * Returns the paths of everything directly inside the spark lib directory, subdirectories
     * included, without recursing; the result is empty if the directory does not exist or cannot
     * be listed.
     */
    public static String[] listOdiSparkLib()
        throws IOException {
        String dirPath = getSparkLibDir();
        File[] files = new File(dirPath).listFiles();
        if ( files == null ) return new String[0];

        String[] filenames = new String[files.length];
        for ( int i = 0; i < files.length; i++ ) {
            filenames[i] = files[i].getPath();
        }
        return filenames;
    }

    /**
     * Makes sure the spark lib directory holds a current odi-spark.jar and up-to-date copies of
     * the named jars. It returns the spark jar's path followed by one path per key, in the given
     * order. For each key the returned path is the resolved source file, not the copy in the lib
     * directory. It throws if ORACLE_HOME is unknown or a key cannot be resolved; copies made
     * before the failing key remain.
     */
    public static String[] updateOdiSparkLibIfNeeded(String[] jarKeys)
        throws IOException {
        Vector<String> filenames = new Vector<String>();

        if ( ORACLE_HOME == null ) {
            throw new IOException(AgentEventKey.ORACLE_ODI_HOME_PROPERTY_NOT_DEFINED.
                                  getLocalizedMessage(ORACLE_ODI_HOME_PROP));
        }
        // ensure we have odi-spark-jar
        String dirPath = getSparkLibDir();
        File sparkLibDir = new File(dirPath);
        // Creates the directory if missing, before the spark jar is checked or written.
        sparkLibDir.mkdirs();
        String sparkFilename = generateIfNeeded(dirPath);
        filenames.add(sparkFilename);

        // for the other jar files copy if they are out of date
        for (String fileName : jarKeys) {
            File f = new File(fileName);
            // Absolute names are used as given; relative ones are keys or ORACLE_HOME-relative
            // paths resolved by getPathForName.
            if ( ! f.isAbsolute()) {
                f = new File(getPathForName(fileName));
            }
            // The copy keeps the source file name, so two keys that resolve to files with the same
            // name share one destination.
            copyFileIfNeeded(f, new File(dirPath,f.getName()));
            filenames.add(f.getPath());
        }

        return filenames.toArray(new String[0]);
    }
    /**
     * Resolves a key to an existing file by trying, in order, the fixed nameToPath path under
     * ORACLE_HOME, then the jar holding the nameToResource class, then the key itself as a path
     * under ORACLE_HOME. For example, ojdbc8 first tries
     * ORACLE_HOME/oracle_common/modules/oracle.jdbc/ojdbc8.jar. A key such as
     * oracle_common/modules/jps.jar has no map entries and goes straight to
     * ORACLE_HOME/oracle_common/modules/jps.jar.
     */
    private static String getPathForName(String jarKey) throws IOException {
        String path = null;

        // get relative path
        String relativePath = nameToPath.get(jarKey);
        if ( relativePath != null ) {
            path = new File(ORACLE_HOME,relativePath).getPath();
            File file = new File(path);
            if ( file.exists() ) return path;
        }

        // get a sample class
        String resourceName = nameToResource.get(jarKey);
        if ( resourceName != null ) {
            // Dotted class names become absolute resource paths, so oracle.jdbc.OracleDriver
            // becomes /oracle/jdbc/OracleDriver.class; values already containing a slash are used
            // as they are.
            if ( resourceName.indexOf("/") == -1 ) {
                resourceName = "/" + resourceName.replaceAll("[.]","/") + ".class";
            }
            // Looks the class file up through String.class; a null result means it is not visible
            // there, and resolution moves on to the next step.
            URL url = String.class.getResource(resourceName);
            if ( url != null ) {
                // extract jar file
                String uri = url.toString();
                int idx = uri.indexOf('!');
                try {
                    // Takes the jar file path between jar:file: and '!', decoded the same way as
                    // in the static initializer.
                    String fname =
                        URLDecoder.decode(uri.substring("jar:file:".length(), idx),
                                          Charset.defaultCharset().name());
                    path = new File(fname).getAbsolutePath();
                    return path;
                } catch ( UnsupportedEncodingException e ) {
                    throw new InternalError(e);
                }
            }
        }

        // put something together based on ORACLE_HOME and jarKey
        path = new File(ORACLE_HOME, jarKey).getPath();
        File file = new File(path);
        if ( file.exists() ) { return path; }

        // if we got this far create error message
        StringBuilder sb = new StringBuilder();
        sb.append(AgentEventKey.UNABLE_TO_RESOLVE_FILE.
                  getLocalizedMessage(jarKey));

        if ( nameToPath.get(jarKey) == null ) {
            sb.append(AgentEventKey.LOOKUP_OF_JAR_RETURNED_NULL.getLocalizedMessage(jarKey));
        } else {
            sb.append(AgentEventKey.LOOKUP_OF_JAR_RETURNED_BUT_JAR_NOT_FOUND.
                      getLocalizedMessage(jarKey, nameToPath.get(jarKey)));
        }

        if ( nameToResource.get(jarKey) == null ) {
            sb.append(AgentEventKey.LOOKUP_OF_CLASS_RETURNED_NULL.getLocalizedMessage(jarKey));
        } else {
            sb.append(AgentEventKey.LOOKUP_OF_CLASS_RETURNED_BUT_CLASS_NOT_FOUND.
                      getLocalizedMessage(jarKey, nameToResource.get(jarKey)));
        }

        sb.append(AgentEventKey.FILE_NOT_FOUND.getLocalizedMessage(jarKey, file.getPath()));

        throw new IOException(sb.toString());
    }

    /**
     * Returns the path of odi-spark.jar in dirPath, rebuilding it first unless every check passes.
     * The jar must open and have a manifest whose version equals a non-null BUILD_LABEL. Its file
     * time must be at least that of this class, the token jar and odi-core.jar. Its manifest entry
     * must be no older than the token jar's. Missing inputs report time 0, so they never force a
     * rebuild by themselves. Example: a matching label with jar time 200, class 150, core 180 and
     * token 190 keeps the jar.
     */
    private static String generateIfNeeded(String dirPath) throws IOException {
        boolean generate = true;
        File fmwFile = new File(ORACLE_HOME+FS+FMW_GENERIC_TOKEN_JAR);
        File odiCoreFile = new File(ORACLE_HOME+FS+ODI_CORE_JAR);
        File sparkFile = new File(new File(dirPath), ODI_SPARK_JAR);
        if ( sparkFile.exists() ) {
            JarFile jarFile = null;
            try {
                // An unreadable or corrupt jar leaves jarFile null, and the jar is then rebuilt.
                jarFile = new JarFile(sparkFile);
            } catch ( IOException e ) { }
            if ( jarFile != null ) {
                Manifest manifest = jarFile.getManifest();
                jarFile.close();
                if ( manifest != null ) {
                    Attributes attrs = manifest.getMainAttributes();
                    String version = attrs.getValue(ODI_SPARK_JAR_VERSION);
                    if ( BUILD_LABEL != null && BUILD_LABEL.equals(version) &&
                         sparkFile.lastModified() >= classTimestamp ) {
                        if ( sparkFile.lastModified() >= fmwFile.lastModified() &&
                             sparkFile.lastModified() >= odiCoreFile.lastModified() ) {
                            // Compares manifest entry times inside the jars rather than file
                            // times, so a newer token jar manifest forces a rebuild even when file
                            // times pass.
                            if ( getTime(sparkFile,MANIFEST_MF) >=
                                 getTime(fmwFile,MANIFEST_MF) ) {
                                generate = false;
                            }
                        }
                    }
                }
            }
        }
        if ( generate ) {
            if ( logger.isLoggable(Level.FINER) ) {
                logger.log(Level.FINER,"generating: " + sparkFile.getPath());
            }
            generate(fmwFile, odiCoreFile, sparkFile);
        } else {
            if ( logger.isLoggable(Level.FINER) ) {
                logger.log(Level.FINER, "already up to date: " +
                           sparkFile.getPath());
            }
        }
        return sparkFile.getPath();
    }
    /**
     * Writes sparkFile with the token jar's manifest, or an empty one if that jar is missing or
     * has none, plus ODI-Spark-Version set to BUILD_LABEL. Entries are merged in a fixed order:
     * the SparkUtils class, the first 1000 counted odi-core.jar entries, all token jar entries,
     * then the next 1000 odi-core.jar entries. Later entries whose name was already written are
     * skipped by copyJarContent. Only these two blocks of odi-core.jar are taken.
     */
    public static void generate(File fmwJarFile,  File odiCoreJarFile,
                                File sparkFile) throws IOException {
        sparkFile.getParentFile().mkdirs();
        Manifest manifest = null;
        Attributes attrs = null;
        if ( fmwJarFile.exists() ) {
            JarFile jarFile = new JarFile(fmwJarFile);
            manifest = jarFile.getManifest();
            jarFile.close();
            if ( manifest != null ) {
                attrs = manifest.getMainAttributes();
            }
        } 
        if ( manifest == null ) {
            manifest = new Manifest();
            attrs = manifest.getMainAttributes();
        }
        attrs.put(new java.util.jar.Attributes.Name(ODI_SPARK_JAR_VERSION),
                  BUILD_LABEL);

        // Opening the output truncates any existing odi-spark.jar.
        JarOutputStream js =
            new JarOutputStream(new FileOutputStream(sparkFile), manifest);

        // extract the spark utility class first
        String className = new String(ODI_SPARK_UTIL_CLASS);
        // With a name filter and offset -1, the whole of odi-core.jar is scanned but only the
        // entry with that exact name is written; its second appearance in the first block is then
        // skipped as a duplicate.
        copyJarContent(odiCoreJarFile, 0, -1, className, js);

        // copy the first block of odi-core entries
        copyJarContent(odiCoreJarFile, 0, 1000,
                       null, js);

        // copy all contents of the token jar
        copyJarContent(fmwJarFile, 0, -1,
                       null, js);

        // copy the next block of odi-core entries
        copyJarContent(odiCoreJarFile, 1000, 1000,
                       null, js);

        js.close();
    }

    /**
     * Copies entries from inFile into target. It skips the first start entries, then copies until
     * entryNo reaches start + offset, or to the end when offset is -1; a non-null entryName
     * restricts copying to that one name. Returns the skipped count plus the number of entries
     * written. An entry whose name is already in target is left out and not counted, so the scan
     * runs past it; any other ZIP error is rethrown.
     */
    private static int copyJarContent(File inFile, 
                                      int start, int offset, String entryName,
                                      JarOutputStream target) throws
        IOException {

        JarFile jar = null;
        int entryNo = 0;
        try {
            jar = new JarFile(inFile);
            Enumeration<JarEntry> enumEntries = jar.entries();

            // Exactly start entries are skipped, so entryNo equals start when copying begins.
            // For example, with start=0 and offset=1000, each copied entry adds one to a count
            // that began at 0, so the loop stops after 1000 of them.
            while ( entryNo < start && enumEntries.hasMoreElements() ) {
                enumEntries.nextElement();
                entryNo++;
            }
            while ( (entryNo < start + offset || offset == -1)  && enumEntries.hasMoreElements() ) {
                JarEntry entry = enumEntries.nextElement();

                String name = entry.getName();
                if ( entryName == null || entryName.equals(name) ) {
                    try {
                        // entryNo is raised only after putNextEntry succeeds, so a rejected
                        // duplicate is not counted.
                        target.putNextEntry(entry);
                        entryNo++;
                        // Directory entries, named with a trailing slash, carry no data.
                        if (!entry.getName().endsWith("/")) {
                            InputStream in =
                                new BufferedInputStream(jar.getInputStream(entry));
                            byte[] buffer = new byte[65536];
                            int count = 0;
                            // Reads to end of stream, writing each chunk of up to 64 KiB into the
                            // current target entry.
                            while ((count = in.read(buffer)) >= 0) {
                                target.write(buffer, 0, count);
                            }
                        }
                    } catch ( ZipException ze ) {
                        // entries already present in the target are skipped
                        if ( ze.getMessage() == null || ! ze.getMessage().contains("duplicate") ) {
                            throw ze;
                        }
                    }
                }
            }
        } catch ( IOException ioe ) {
            // hide the token jar path in the message
            if ( ioe.getMessage() != null &&
                 ioe.getMessage().contains(new String(FMW_GENERIC_TOKEN_JAR)) ) {
                IOException newIOE =
                    new IOException(ioe.getMessage().
                                    replaceAll(new String(FMW_GENERIC_TOKEN_JAR),
                                               "<source>"));
                // Keeps the original stack trace, so only the message changes.
                newIOE.setStackTrace(ioe.getStackTrace());
                ioe = newIOE;
            }
            throw ioe;
        } finally {
            // The source jar is closed on every path; target stays open for the caller's next
            // copy.
            if ( jar != null ) jar.close();
        }
        return entryNo;
    }
    /**
     * Picks the spark lib directory from the first defined of domain.home, ide.user.dir and
     * user.home. For example, domain.home=/d gives /d/lib/spark, and with only user.home=/u the
     * result is /u/.odi/oracledi/userlib/spark. The directory is not created here.
     */
    public static String getSparkLibDir() {
        if ( System.getProperty(DOMAIN_HOME_PROPERTY) != null ) {
            sSparkLibDir = System.getProperty(DOMAIN_HOME_PROPERTY) + "/lib/spark" ;
        } else if ( System.getProperty(IDE_USER_DIR_PROPERTY) != null ) {
            sSparkLibDir = System.getProperty(IDE_USER_DIR_PROPERTY) + "/oracledi/userlib/spark" ;
        } else if ( System.getProperty("user.home") != null ) {
            sSparkLibDir = System.getProperty("user.home") + "/.odi/oracledi/userlib/spark" ;
        } else {
            throw new 
                RuntimeException(AgentEventKey.ONE_OF_SYSTEM_PROPERTIES_MUST_BE_DEFINED.
                                 getLocalizedMessage(DOMAIN_HOME_PROPERTY,
                                                     IDE_USER_DIR_PROPERTY));
        }

        return sSparkLibDir;
    }
    /**
     * Copies sourceFile when destFile is missing or its modification time differs from the source.
     * After a complete copy it sets destFile's time to match, so equal times mean the file is up
     * to date. A missing source, or a source that is the same file as the destination, throws.
     */
    public static void copyFileIfNeeded(File sourceFile, File destFile) throws
        IOException {

        if ( !sourceFile.exists() ) {
            throw new FileNotFoundException(sourceFile.getPath());
        }
        // Canonical paths make two spellings of one file, such as a relative and an absolute path,
        // compare equal.
        if (sourceFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("destination is the same as source: " +
                                  sourceFile.getCanonicalPath());
        }
        long sourceLastModified = sourceFile.lastModified();
        if (!destFile.exists()) {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            destFile.createNewFile();
        } else {
            // Only exact equality counts as current, so a destination newer than the source is
            // still overwritten.
            if (destFile.lastModified() == sourceLastModified)
            {
                if (logger.isLoggable(Level.FINER))
                {
                    logger.log(Level.FINER, "already up to date: " +
                               destFile.getCanonicalPath());
                }
                return ;
            }
        }

        if ( logger.isLoggable(Level.FINER) ) {
            logger.log(Level.FINER,"copying: " + destFile.getCanonicalPath());
        }
        FileChannel source = null;
        FileChannel destination = null;
        boolean complete = false;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            // FileOutputStream truncates the destination before the transfer.
            destination = new FileOutputStream(destFile).getChannel();
            // transferFrom can move fewer bytes than asked for, so complete is true only when the
            // count equals the source size.
            complete = destination.transferFrom(source, 0, source.size()) == source.size();
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
        // Only a complete copy gets the source time, so a partial one is copied again later.
        if (complete) {
            destFile.setLastModified(sourceLastModified);
        }
    }

    /**
     * Returns the stored modification time of the named entry in jar f, in milliseconds, or 0 when
     * the file cannot be opened or the entry is absent, which makes such jars compare as oldest.
     */
    private static long getTime(File f, String entryName) {
        long time = 0;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(f);
            JarEntry jarEntry = (JarEntry)jarFile.getEntry(entryName);
            if ( jarEntry != null ) {
                time = jarEntry.getLastModifiedTime().toMillis();
            }
        } catch ( IOException e ) {
        } finally {
            if ( jarFile != null ) {
                try { jarFile.close(); } catch ( IOException e ) { }
            }
        }
        return time;
    }
    /**
     * Console diagnostic: it turns on FINER logging, prints the derived state, then runs
     * updateOdiSparkLibIfNeeded for several inputs, each in its own try so that one failure does
     * not stop the rest.
     */
    public static void main(String[] args) {
        logger.setLevel(Level.FINER);
        ConsoleHandler handler = new ConsoleHandler();
        handler.setLevel(Level.FINER);
        logger.addHandler(handler);
        System.err.println("sourceVersion: " + BUILD_LABEL);
        System.err.println("classTimestamp: " + new Date(classTimestamp)+" "+classTimestamp);
        System.err.println(ODI_SPARK_UTIL_CLASS);
        System.err.println("spark lib: "+getSparkLibDir());

        // Entry name checked for in the generated jar below.
        String className = 
            new String(new char[]{'o','r','a','c','l','e','/','f','m','w','/',
                                  'j','d','b','c','/','g','e','n','e','r','i',
                                  'c','/','A','c','c','e','s','s','T','o','k',
                                  'e','n','.','c','l','a','s','s'});
        JarFile jarFile = null;
        JarEntry jarEntry = null;
        try {
            // A path relative to ORACLE_HOME with no map entry, resolved by getPathForName's last
            // step.
            String[] paths =
                new String[]{"oracle_common/modules/jps.jar"};
            updateOdiSparkLibIfNeeded(paths);
        } catch ( Exception e ) {
            e.printStackTrace(); 
        }
        try {
            String[] paths =
                new String[]{"oracle_common/modules/oracle.jps/jps-api.jar"};
            updateOdiSparkLibIfNeeded(paths);
        } catch ( Exception e ) {
            e.printStackTrace(); 
        }
        try {
            // An absolute path is copied as given, with no lookup.
            String[] paths =
                new String[]{"/scratch/devuser/view_storage/devuser_odi8/odi/mwh/oracle_common/modules/oracle.jps/jps-api.jar"};
            updateOdiSparkLibIfNeeded(paths);
        } catch ( Exception e ) {
            e.printStackTrace(); 
        }
        try {
            // Passes every driver key from the two maps; the odi-spark.jar path in the result is
            // then opened to confirm that both entries are present.
            String[] paths =
                new String[]{"wlcassandra","wldb2","wlhive","wlinformix","wlmongodb","wlsqlserver","wlredshift","wlsybase","ojdbc8","mysql"};
            String[] fileNames = updateOdiSparkLibIfNeeded(paths);

            for (String fileName : fileNames) {
                System.err.println(fileName);
                if (fileName.contains(ODI_SPARK_JAR)) {
                    System.err.println("checking contents of "+ODI_SPARK_JAR);
                    jarFile = new JarFile(fileName);
                    jarEntry = (JarEntry)jarFile.getEntry(className);
                    if ( jarEntry == null ) {
                        System.err.println("could not find jarEntry");
                    }
                    // Next checks for the SparkUtils class entry that generate copies first.
                    className = 
                        new String(ODI_SPARK_UTIL_CLASS);
                    jarEntry = (JarEntry)jarFile.getEntry(className);
                    if ( jarEntry == null ) {
                        System.err.println("could not find jarEntry "+className);
                    }
                }
            }
            System.err.println("list:");
            // Lists the lib directory after all the updates.
            fileNames = listOdiSparkLib();
            for (String fileName : fileNames) {
                System.err.println(fileName);
            }
        } catch ( IOException ioe ) {
            ioe.printStackTrace();
        } catch ( Exception e ) {
            e.printStackTrace(); 
        } finally {
            if (jarFile != null) try {
                jarFile.close();
            } catch (IOException e) {
            }
        }
    }
}
