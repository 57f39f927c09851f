/*
 * Builds the classpath and the child-first package list for a dataserver's classloader.
 * getClassLoaderConfiguration starts from up-front jars and filters. It then walks from the given
 * dataserver up through its parents, taking each one's classpath text and either its child-first
 * property or, for Pig and Hadoop, built-in package lists. Each collected string is split on
 * newlines and expanded by getClassPathsURLsFromUnsplitString and getJarsZipsDirs into readable
 * directories, JARs and ZIPs, with Groovy archives removed; scripting JARs found through the BSF
 * classloader may then be appended. The static jar-path fields act as a cache shared by all calls,
 * and the last two methods only log classloader parent chains.
 */
package oracle.odi.core.classloading;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.hdfs.client.api.OdiHadoopClasspathHelper;
import oracle.odi.runtime.agent.execution.interpreter.OdiPigHelper;
import oracle.odi.scripting.BSFUtils;

/**
 * A static-only helper whose result is a DataserverClassLoaderConfig built from the requestor
 * text, the ordered URL list and an unmodifiable filter list.
 */
public class DataserverClasspathTraverser {
    /** Used to set method parameter name on SnpsParam objects. */
    public static final String I_CONNECT = "I_CONNECT";
    /**
     * Cached archive locations, filled lazily by getScriptingJarsLocations and kept for the life
     * of the class; a blank value triggers a new lookup on the next call.
     */
    private static String GROOVY_JAR_PATH = null;
    private static String BSF_JAR_PATH = null;
    private static String BSH_JAR_PATH = null;
    private static String JYTHON_JAR_PATH = null;
    
    // Matches Groovy jar or zip file names, which are excluded from the dataserver classpath
    private static String GROOVY_JAR_NAME_PATTERN = "(/|\\\\)groovy[^/\\\\]*.(jar|zip)";
    
    /**
     * Appended to the child-first filters together with the scripting JAR URLs when scripting jars
     * are requested.
     */
    private static final String[] SCRIPTING_PACKAGE_FILTERS ={"org.apache.bsf.engines", "org.python", "bsh",
        "org.codehaus.groovy", "groovy", "groovyjarjarantlr", "groovyjarjarasm" ,"groovyjarjarcommonscli", "org.apache.bsf.util", "com.ziclix"};
    /**
     * Can be used to mark any package that shall be preferentially loaded from child classloader.
     */
    public static final String CHILD_FIRST_FILTER_PROP = "oracle.odi.prefer.dataserver.packages";
    /**
     * Given a root dataserver and its hierarchy, traverse its classpath settings from the root to leaves and bring back {@link DataserverClassLoaderConfig}.
     * You can use {@link #getClassLoaderConfiguration(SnpConnect, String, List, boolean, boolean, String...)} to bring back {@link DataserverClassLoaderConfig}
     * and {@link #getClassPathsURLsFromUnsplitString(String, String, String...)} to resolve classpaths into URLs.
     * 
     * @param pTraverse - true to traverse the parent snpConnect recursively to find all classpath elements
     * @param pAddScriptingJars - true to add the ODI scripting jars and their child-first package filters
     * @param pAddlChildFirstPackages - package filters to add to child-first filters. 
     */
    public static DataserverClassLoaderConfig getClassLoaderConfiguration(SnpConnect pSnpConnect, String pRequestorInfo,
            List<String> pAdditionalJars, boolean pTraverse, boolean pAddScriptingJars, String ... pAddlChildFirstPackages) {
        // The requestor text only feeds this log line and the returned config; a null or blank
        // value is logged as "unknown".
        if (pSnpConnect != null) {
            OdiClassPathResolutionLogger.LOGGER.log(Level.FINE, "Asked to create classloader for dataserver: " + pSnpConnect.getConName()
                                                              + " by " + (SnpsStringTools.isEmptyOrBlank(
                                                                                                         pRequestorInfo) ?
                                                                          "unknown" :
                                                                          pRequestorInfo));
        }
        // Order is kept all the way to the URL list: up-front jars first, then the leaf
        // dataserver's classpath, then each parent's in turn.
        List<String> dataserverUnsplitClasspaths = new ArrayList<String>();
        if (pAdditionalJars != null && !pAdditionalJars.isEmpty()) {
            OdiClassPathResolutionLogger.LOGGER.log(Level.FINE, "Up-front classpaths supplied for classloader: " + pAdditionalJars);
            dataserverUnsplitClasspaths.addAll(pAdditionalJars);
        }
        // Filters accumulate in the same order and are never de-duplicated, so a package named at
        // several levels appears several times.
        List<String> childFirstFilters = new ArrayList<String>();
        if (pAddlChildFirstPackages != null && pAddlChildFirstPackages.length > 0) {
            OdiClassPathResolutionLogger.LOGGER.log(Level.FINE, "Up-front child-first package filters: " + Arrays.toString(pAddlChildFirstPackages));
            Collections.addAll(childFirstFilters, pAddlChildFirstPackages);
        }
        if (pSnpConnect != null) {
            // Traverse the hierarchy to resolve classpaths in dataserver hierarchy.
            // The order is leaf first and then parents
            Set<String> seenSnpConnect = new HashSet<String>();
            // The body runs at least once for a non-null dataserver; with pTraverse false it sets
            // pSnpConnect to null after the first pass and the loop ends.
            do {
                try {
                    // Break the cycle
                    if (seenSnpConnect.contains(pSnpConnect.getGlobalId()))
                        break;
                    // The global id, not the name, identifies a dataserver for cycle detection;
                    // for A→B→A the walk stops when A's id comes up a second time, after A and B
                    // have each contributed once.
                    seenSnpConnect.add(pSnpConnect.getGlobalId());
                    String dataserverClasspath = pSnpConnect.getClasspath();
                    if (!SnpsStringTools.isEmptyOrBlank(dataserverClasspath)) {
                        OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST, "Adding unsplit classpath: " + dataserverClasspath
                                                                            + " from dataserver: " + pSnpConnect.getConName());
                        dataserverUnsplitClasspaths.add(dataserverClasspath);
                    }
                    // A non-blank child-first property suppresses the Pig/Hadoop defaults for this
                    // level only, since the flag is reset for each parent; several matching
                    // properties are all added.
                    boolean foundFilterProp = false;
                    for (SnpConnectProp prop : pSnpConnect.getDataServerProperties()) {
                        if (CHILD_FIRST_FILTER_PROP.equals(prop.getPropKey()) && 
                                        !SnpsStringTools.isEmptyOrBlank(prop.getPropValue())) {
                            OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST, "Adding child-first filter: " +
                                                                        prop.getPropValue() + " from dataserver " +
                                                            pSnpConnect.getConName());
                            childFirstFilters.add(prop.getPropValue());
                            foundFilterProp = true;
                        }
                    }
                    // if child-first filter was not set on the dataserver we check for known technologies and add filters as needed.
                    if (!foundFilterProp) {
                        // The techno comparison is exact and case-sensitive, so only "PIG" and
                        // "HADOOP" get default filters; other technologies add nothing here.
                        if ("PIG".equals(pSnpConnect.getTechno())) {
                            Collections.addAll(childFirstFilters, OdiPigHelper.getPackagesToLoadOnlyFromPigClassloader());
                            OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST, "Adding default child-first filters for Pig: " + pSnpConnect.getConName());
                        } else if ("HADOOP".equals(pSnpConnect.getTechno())) {
                            Collections.addAll(childFirstFilters, OdiHadoopClasspathHelper.getPackagesToLoadOnlyFromHadoopClassloader());
                            OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST, "Adding default child-first filters for Hadoop: " + pSnpConnect.getConName());
                        }
                    }
                    // parent traverse
                    if (!DbInt.isNull(pSnpConnect.getParIConnect()) && pTraverse)
                        pSnpConnect =
                                (SnpConnect)SnpConnect.getObjectByIdent(new SnpsParam[] { new SnpsParam(pSnpConnect.getParIConnect(),
                                                                                                        Types.NUMERIC,
                                                                                                        I_CONNECT) },
                                                                        pSnpConnect.getRepositoryConnection(),
                                                                        pSnpConnect.getSecurityConnection(),
                                              pSnpConnect.getSecurityToken());
                    else
                        pSnpConnect = null;
                } catch (SnpsInexistantObjectException sne) {
                    // An inexistent-object error aborts the walk: it is wrapped with the parent id
                    // and this dataserver's name, logged, and rethrown. The method declares no
                    // checked exceptions, so OdiAgentException is unchecked and no config is
                    // returned.
                    OdiAgentException exceptionToReport =
                        new OdiAgentException(AgentExceptionKey.MISSING_HADOOP_DATASERVER, sne,
                                                                     pSnpConnect.getParIConnect().toString(),
                                              pSnpConnect.getConName());
                    AgentLogger.log(exceptionToReport);
                    pSnpConnect = null;
                    throw exceptionToReport;
                }                    
                catch (Exception e) {
                    // Any other failure during the walk is likewise logged and rethrown with the
                    // parent id, so a partial hierarchy never yields a config.
                    OdiAgentException exceptionToReport =
                        new OdiAgentException(AgentExceptionKey.ERROR_HADOOP_DATASERVER, e, pSnpConnect.getParIConnect().toString());
                    AgentLogger.log(exceptionToReport);
                    pSnpConnect = null;
                    throw exceptionToReport;
                }
            } while (pSnpConnect != null);
        }
        List<URL> dataserverClasspathURLs = new ArrayList<URL>();
        // Scripting JARs and filters are added only inside this branch. When neither up-front jars
        // nor any dataserver classpath were found, pAddScriptingJars has no effect and the URL
        // list stays empty.
        if (!dataserverUnsplitClasspaths.isEmpty()) {
            AgentLogger.log(Level.FINEST, "Found some classpaths that may need to be split");
            for (String maybeUnsplitPath : dataserverUnsplitClasspaths) {
                // Every collected entry, up-front jars included, is split one path per line and
                // filtered by GROOVY_JAR_NAME_PATTERN. For example, "/opt/lib/groovy-all.jar"
                // contains a match on "/groovy-all.jar" and is left out, while the scripting
                // Groovy jar can still be appended below.
                Collections.addAll(dataserverClasspathURLs, 
                                   getClassPathsURLsFromUnsplitString(maybeUnsplitPath, "\n", GROOVY_JAR_NAME_PATTERN));
            }
            OdiClassPathResolutionLogger.LOGGER.log(Level.FINE, "Resolved classpath URLs after splitting" + dataserverClasspathURLs);
            if (pAddScriptingJars) {
                OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST, "Adding ODI scripting JAR locations and corresponding child-first package filters");
                OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST, "Scripting JAR locations: " + getScriptingJarsLocations());
                OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST, "Scripting child-frst package filters: " + Arrays.toString(SCRIPTING_PACKAGE_FILTERS));
                // This second call reuses the paths cached by the logging call just above, so the
                // BSF classloader lookups are not repeated.
                dataserverClasspathURLs.addAll(getScriptingJarsLocations());
                // Scripting URLs go after all dataserver URLs, and their filters after all other
                // filters.
                Collections.addAll(childFirstFilters, SCRIPTING_PACKAGE_FILTERS);
            }
        }
        
        OdiClassPathResolutionLogger.LOGGER.log(Level.FINE, "Final child-frst package filters: " + childFirstFilters);
        // Only the filter list is wrapped read-only here; the URL list is passed as the ArrayList
        // built above.
        return new DataserverClassLoaderConfig(pRequestorInfo, dataserverClasspathURLs, Collections.unmodifiableList(childFirstFilters));
    }

    /**
     * These locations are resolved through the BSF scripting classloader to find the Groovy, BSF, BeanShell and Jython jars.
     * @return list of URLs representing scripting jar locations
     */
    private static List<URL> getScriptingJarsLocations() {
        // Each archive is located through the BSF classloader by finding a class held in it; a
        // lookup repeats only while its cached value is blank.
        if (SnpsStringTools.isEmptyOrBlank(BSF_JAR_PATH))
            BSF_JAR_PATH =
                    ClassPathUtils.getPathEntryFromClassName(BSFUtils.getClassLoader(),
                                                     "org.apache.bsf.engines.jython.JythonEngine");
        if (SnpsStringTools.isEmptyOrBlank(GROOVY_JAR_PATH))
            GROOVY_JAR_PATH =
                    ClassPathUtils.getPathEntryFromClassName(BSFUtils.getClassLoader(),
                                                     "org.codehaus.groovy.runtime.callsite.CallSiteClassLoader");
        if (SnpsStringTools.isEmptyOrBlank(BSH_JAR_PATH))
            BSH_JAR_PATH = ClassPathUtils.getPathEntryFromClassName(BSFUtils.getClassLoader(), "bsh.Interpreter");
        if (SnpsStringTools.isEmptyOrBlank(JYTHON_JAR_PATH))
            JYTHON_JAR_PATH =
                    ClassPathUtils.getPathEntryFromClassName(BSFUtils.getClassLoader(),
                                                             "org.python.util.InteractiveInterpreter");
        // The list order is fixed: Groovy, BSF, BeanShell, Jython.
        List<URL> locations = new ArrayList<URL>();
        File scriptJar = null;
        try {
            scriptJar = new File(GROOVY_JAR_PATH);
            // A missing or unreadable archive only logs a warning. Its URL is still added, so the
            // resulting classpath can hold a path that does not resolve.
            if (!scriptJar.exists() || !scriptJar.canRead())
                OdiClassPathResolutionLogger.LOGGER.log(Level.WARNING, 
                                                        GROOVY_JAR_PATH + " not found or not readable");
            // A MalformedURLException from this conversion is logged and rethrown as an
            // OdiAgentException naming the path, which stops the whole method; the same handling
            // repeats for the other three archives.
            locations.add(scriptJar.toURI().toURL());
        } catch (MalformedURLException mue) {
            OdiAgentException agentEx =
                new OdiAgentException(AgentExceptionKey.ODI_AGENT_SCRIPTING_JAR_LOC_ERROR, mue, GROOVY_JAR_PATH);
            AgentLogger.log(agentEx);
            throw agentEx;
        }
        try {
            scriptJar = new File(BSF_JAR_PATH);
            if (!scriptJar.exists() || !scriptJar.canRead())
                OdiClassPathResolutionLogger.LOGGER.log(Level.WARNING, 
                                                        BSF_JAR_PATH + " not found or not readable");
            locations.add(scriptJar.toURI().toURL());
        } catch (MalformedURLException mue) {
            OdiAgentException agentEx =
                new OdiAgentException(AgentExceptionKey.ODI_AGENT_SCRIPTING_JAR_LOC_ERROR, mue, BSF_JAR_PATH);
            AgentLogger.log(agentEx);
            throw agentEx;
        }
        try {
            scriptJar = new File(BSH_JAR_PATH);
            if (!scriptJar.exists() || !scriptJar.canRead())
                OdiClassPathResolutionLogger.LOGGER.log(Level.WARNING, 
                                                        BSH_JAR_PATH + " not found or not readable");
            locations.add(scriptJar.toURI().toURL());
        } catch (MalformedURLException mue) {
            OdiAgentException agentEx =
                new OdiAgentException(AgentExceptionKey.ODI_AGENT_SCRIPTING_JAR_LOC_ERROR, mue, BSH_JAR_PATH);
            AgentLogger.log(agentEx);
            throw agentEx;
        }
        try {
            scriptJar = new File(JYTHON_JAR_PATH);
            if (!scriptJar.exists() || !scriptJar.canRead())
                OdiClassPathResolutionLogger.LOGGER.log(Level.WARNING, 
                                                        JYTHON_JAR_PATH + " not found or not readable");
            locations.add(scriptJar.toURI().toURL());
        } catch (MalformedURLException mue) {
            OdiAgentException agentEx =
                new OdiAgentException(AgentExceptionKey.ODI_AGENT_SCRIPTING_JAR_LOC_ERROR, mue, JYTHON_JAR_PATH);
            AgentLogger.log(agentEx);
            throw agentEx;
        }
        OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST, "Located ODI scripting JARs to add to classpath: " + locations);
        // The result is read-only; callers copy it into their own lists rather than modifying it.
        return Collections.unmodifiableList(locations);
    }

    /**
     * Get class path URLs from a String representing a collection of (possibly wild-carded) unsplit file system paths.
     * Strategy employed here is to take a String that may be multiple paths separated by the given separator,
     * fully resolve and split that string and at the end return raw URLs.
     * 
     * @param pMaybeUnsplitClasspath not-necessarily-split group of classpath objects
     * @param pathSep separator (regular expression) between the paths
     * @param pFileExclusionPatterns case-insensitive patterns of paths to leave out
     * @return class path URLs associated with this path representation
     */
    public static URL[] getClassPathsURLsFromUnsplitString(String pMaybeUnsplitClasspath, String pathSep, 
                                                           String ... pFileExclusionPatterns) {
        // Patterns are compiled case-insensitively on every call; a null or empty varargs array
        // means nothing is excluded.
        List<Pattern> fileExclusionPatterns = new ArrayList<Pattern>();
        if(pFileExclusionPatterns != null && pFileExclusionPatterns.length > 0) {
            for(String exclusionPattern : pFileExclusionPatterns) {
                fileExclusionPatterns.add(Pattern.compile(exclusionPattern, Pattern.CASE_INSENSITIVE));
            }
        }
        ArrayList<File> jarsZipsDirs = new ArrayList<File>();
        if(!SnpsStringTools.isEmptyOrBlank(pMaybeUnsplitClasspath)) {
            // pathSep is a regular expression, so callers must escape characters such as "|" or
            // "."; with "\n" each line is one path.
            for(String path : pMaybeUnsplitClasspath.split(pathSep)) {
                if(!SnpsStringTools.isEmptyOrBlank(path)) {
                    // Trimming strips surrounding spaces and a trailing carriage return, so a
                    // Windows line like "C:\lib\a.jar\r" still resolves to the jar.
                    File item = new File(path.trim());
                    // Wildcards are expanded before exclusion, so each archive found under a "*"
                    // entry is then tested against the patterns individually.
                    getJarsZipsDirs(item, jarsZipsDirs);
                }
            }
        }
        ArrayList<URL> urls = new ArrayList<URL>();
        try {
            for(File jarZipDir : jarsZipsDirs) {
                boolean foundPat = false;
                for(Pattern p : fileExclusionPatterns) {
                    // find searches anywhere in the absolute path, so patterns need not match the
                    // whole path; the first matching pattern excludes the item.
                    if(p.matcher(jarZipDir.getAbsolutePath()).find()) {
                        foundPat = true;
                        OdiClassPathResolutionLogger.LOGGER.log(Level.FINEST, 
                                                                "Removing JAR exclusion pattern " + p.toString() + 
                                                                " filter match: " + jarZipDir.getAbsolutePath());
                        break;
                    }
                }
                if(!foundPat) {
                    // Duplicates are kept: the same jar listed twice, or reached both by a
                    // wildcard and by name, yields two URLs.
                    urls.add(jarZipDir.toURI().toURL());
                }
            }
        } catch (MalformedURLException e) {
            // Wrapped as unchecked, so one bad entry aborts the conversion of the whole string.
            throw new RuntimeException(e);
        }
        // Null or blank input returns an empty array, never null.
        return urls.toArray(new URL[0]);
    }

    /**
     * <p>
     * Adds the given item to the result if it is a readable directory, JAR or ZIP.
     * </p>
     * <p>
     * If the item is named "*", the readable JARs and ZIPs of its parent folder are added instead (non-recursive).
     * Anything else is ignored.
     * </p>
     *
     * @param item     a file, a folder or a "*" wildcard
     * @param result   list that contents detected will be appended to
     */
    private static void getJarsZipsDirs(File item, List<File> result) {
        // A directory is added as-is without looking inside it; one that cannot be read is
        // reported and skipped.
        if(item.isDirectory()) {
            if(item.exists() && item.canRead()) {
                result.add(item);
            } else {
                OdiClassPathResolutionLogger.LOGGER.log(Level.WARNING, MessageFormat.format(
                                                                            "The file: {0} either does not exist or doesn''t have access privileges and it is not added to Dataserver Classpath.", item.getPath()));
            }
        } else if((item.getName().endsWith(".jar") || item.getName().endsWith(".zip")) && isFileReadable(item)) {
            // The extension check is case-sensitive: "lib/a.jar" is kept, while "lib/A.JAR" falls
            // through to the wildcard test and is ignored.
            result.add(item);
        } else if("*".equals(item.getName())) {
            File[] subitems = item.getParentFile() == null ? null : item.getParentFile().listFiles();
            if(subitems != null) {
                for(File subitem : subitems) {
                    if((subitem.getName().endsWith(".jar") || subitem.getName().endsWith(".zip")) && isFileReadable(subitem)) {
                        result.add(subitem);
                    }
                }
            }
        }
    }
    
    /**
     * Returns true only for a readable file. Otherwise it logs one of two warnings, telling an
     * existing but inaccessible path apart from a missing one.
     */
    private static boolean isFileReadable(File pPath) {
        if (Files.isReadable(pPath.toPath())) {
          return true;
        } 
        else if (Files.exists(pPath.toPath())) {
            OdiClassPathResolutionLogger.LOGGER.log(Level.WARNING, MessageFormat.format(
                                                                        "The path: {0} exist, but doesn''t have access privileges and it is not added to Dataserver Classpath.", pPath));
        } 
        else {
            OdiClassPathResolutionLogger.LOGGER.log(Level.WARNING, MessageFormat.format(
                                                                        "The path: {0} doesn''t exist and it is not added to Dataserver Classpath.", pPath));
        }
        
        return false;
    }
    
    /**
     * Logs the given loader, then recurses up the chain until getParent returns null. Recursive
     * calls pass an empty separator, so the separator is logged once up front through AgentLogger
     * and again at the end only when the starting loader itself has no parent.
     */
    public static void logClassLoaderHierarchy(ClassLoader pClassLoader, Level pLogLevel, String pSeparator) {
        if(!SnpsStringTools.isEmptyOrBlank(pSeparator))
            AgentLogger.log(pLogLevel, pSeparator);
        OdiClassPathResolutionLogger.LOGGER.log(pLogLevel, "Examining classloader: " + pClassLoader);
        // pClassLoader must be non-null, because getParent is called on it without a check.
        ClassLoader parentCl = pClassLoader.getParent();
        if (parentCl != null) {
            OdiClassPathResolutionLogger.LOGGER.log(pLogLevel, "Examining parent classloader: " + parentCl + " of " + pClassLoader);
            logClassLoaderHierarchy(parentCl, pLogLevel, "");
        }
        else {
            if(!SnpsStringTools.isEmptyOrBlank(pSeparator))
                OdiClassPathResolutionLogger.LOGGER.log(pLogLevel, pSeparator);
        }
    }
    
    /**
     * Logs a divider, then the system classloader's chain; pCurrCL appears only in the message
     * text.
     */
    public static void logSystemClassLoaderHierarchy(ClassLoader pCurrCL, Level pLogLevel) {
        OdiClassPathResolutionLogger.LOGGER.log(pLogLevel, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        ClassLoader systemCL = ClassLoader.getSystemClassLoader();
        if (systemCL != null) {
            OdiClassPathResolutionLogger.LOGGER.log(pLogLevel, "Examining system classloader: " + systemCL + " of " + pCurrCL);
            logClassLoaderHierarchy(systemCL, pLogLevel, "");
        }
    }
}
