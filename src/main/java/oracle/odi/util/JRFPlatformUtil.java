/*
 * Looks up the JRF server platform API by reflection and caches what it reports about the running
 * server in static fields, so callers can query it without compiling against that API. The static
 * initializer loads the factory class and gets the platform object, then calls
 * initializePlatformValues. That method reads names and flags, then calls initHttpURL and
 * initJMXport to pick ports from the port configuration. Failures are logged rather than thrown:
 * fields read before a failure keep their values, the rest keep Java defaults, and initialized
 * stays false. The public getters return these cached values, which no longer change once class
 * loading finishes.
 */
package oracle.odi.util;

import java.lang.reflect.Method;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.ApplicationServer;

/**
 * Utility methods to get access to JRF platform utilities. JRFPlatformUtil will
 * get initialized only if oracle.jrf.ServerPlatformSupportFactory is available.
 * 
 * Following information will be available through this class.
 * 
 * <pre>
 * -- Is WebLogic
 * -- Is Clustered
 * -- Cluster Name
 * -- Server Name
 * -- Domain Name
 * -- HTTP/HTTPS Port
 * -- JMX Port&Protocol
 * -- Application Deployment Name
 * </pre>
 */
public class JRFPlatformUtil
{
    /**
     * Stays UNKNOWN unless the platform reports WebLogic during initialization.
     */
    private static ApplicationServer appServerType = ApplicationServer.UNKNOWN;

    // Class/Methods into oracle.jrf.ServerPlatformSupportFactory
    private static String CLASS_PlatformSupportFactory = "oracle.jrf.ServerPlatformSupportFactory";
    /**
     * Static no-argument factory method, invoked with a null target in the static initializer.
     */
    private static String METHOD_getInstance = "getInstance";

    // Methods into oracle.jrf.ServerPlatformSupport
    private static String METHOD_getDomainName = "getDomainName";
    /**
     * Each name is looked up on the platform object's runtime class. A missing method raises
     * NoSuchMethodException, which initializePlatformValues catches and logs, leaving initialized
     * false.
     */
    private static String METHOD_getPlatformName = "getPlatformName";
    private static String METHOD_isWebLogic = "isWebLogic";
    private static String METHOD_getPortConfig = "getPortConfig";
    private static String METHOD_isClustered = "isClustered";
    private static String METHOD_getClusterName = "getClusterName";
    private static String METHOD_getApplicationIdentifier = "getApplicationIdentifier";
    private static String METHOD_getDeploymentName = "getDeploymentName";
    private static String METHOD_getServerName = "getServerName";

    // Methods from oracle.jrf.PortConfig
    private static String METHOD_getPort = "getPort";
    private static String METHOD_getHost = "getHost";
    private static String METHOD_getProtocol = "getProtocol";
    /**
     * Unlike the other port-config methods, getServerPort takes a protocol string argument.
     */
    private static String METHOD_getServerPort = "getServerPort";
    private static String METHOD_getHttpPort = "getHttpPort";
    private static String METHOD_getHttpSslPort = "getHttpSslPort";
    private static String METHOD_getURLString = "getURLString";
    /**
     * initHttpURL tries the front-end and plain HTTP(S) getters in turn until one returns a
     * non-null port.
     */
    private static String METHOD_getFrontEndHttpPort = "getFrontEndHttpPort";
    private static String METHOD_getFrontEndHttpSslPort = "getFrontEndHttpSslPort";
    private static String METHOD_getClusterFrontEndHttpPort = "getClusterFrontEndHttpPort";
    private static String METHOD_getClusterFrontEndHttpSslPort = "getClusterFrontEndHttpSslPort";

    // Protocol identifiers
    private static final String RMI = "rmi";
    private static final String IIOP = "iiop";

    // JRF Platform Specific entities
    private static Object platform;
    /**
     * Null when the platform reports no port configuration; isClustered, the HTTP fields and the
     * JMX fields then keep their defaults.
     */
    private static Object portConfig;
    private static Object applicationIdentifier;

    // Platform Values
    private static String platformName;
    private static String domainName;
    private static boolean isWebLogic;
    private static boolean isClustered;
    private static String clusterName;
    private static String httpUrl;
    private static int httpPort;
    private static String httpHost;
    private static String httpProtocol;
    private static String deploymentName;
    private static String serverName;
    /**
     * Stays 0 when neither protocol yields a server port.
     */
    private static int jmxPort;
    private static String jmxProtocol;

    /**
     * Prefix for this class's log messages.
     */
    private static String cName = "JRFPlatformUtil";
    /**
     * Set true only at the end of initializePlatformValues, after every reflective call has
     * succeeded; isOnJEEContainer depends on it.
     */
    private static boolean initialized = false;

    static
    {

        try
        {
            // The class is loaded by name, so this code loads without the JRF library. In a plain
            // JSE run forName throws, and the catch below logs at FINE.
            Class ServerPlatformSupportFactory = Class
                    .forName(CLASS_PlatformSupportFactory);
            Method getInstance = ServerPlatformSupportFactory
                    .getMethod(METHOD_getInstance);
            // getInstance is static, so the target argument is null.
            platform = getInstance.invoke(null);
        } catch (Exception ple)
        {
            AgentLogger
                    .log(Level.FINE,
                            cName
                                    + ":Unable to obtain JRF server platform. Probably because you are in JSE mode "
                                    + "where oracle.jrf.ServerPlatformSupportFactory is not available "
                                    + "which is expected.");
        }

        // Skipped when the platform lookup failed, which leaves every value at its default and
        // initialized false.
        if (platform != null)
        {
            initializePlatformValues();

            // initializePlatformValues swallows its own exceptions, so this flag is the only sign
            // that it stopped early.
            if (!initialized)
            {
                AgentLogger.log(Level.WARNING, cName
                        + ":JRF server platform NOT initialized properly.");
            }
        }
    }

    private static void initializePlatformValues()
    {
        try
        {
            if (platform != null)
            {
                Class ServerPlatformSupport = platform.getClass();
                Method method;

                method = ServerPlatformSupport.getMethod(METHOD_getPlatformName);
                // Each result is cast to its expected type; a different return type throws
                // ClassCastException, which the catch below handles.
                platformName = (String) method.invoke(platform);

                method = ServerPlatformSupport.getMethod(METHOD_getDomainName);
                domainName = (String) method.invoke(platform);

                method = ServerPlatformSupport.getMethod(METHOD_isWebLogic);
                // A null Boolean here would throw NullPointerException on unboxing and end
                // initialization at this point.
                isWebLogic = ((Boolean) method.invoke(platform)).booleanValue();

                if (isWebLogic)
                    appServerType = ApplicationServer.WEBLOGIC;

                method = ServerPlatformSupport.getMethod(METHOD_getClusterName);
                clusterName = (String) method.invoke(platform);

                method = ServerPlatformSupport.getMethod(METHOD_getPortConfig);
                portConfig = method.invoke(platform);
                // isClustered is read only when a port configuration exists; otherwise it stays
                // false and a warning is logged.
                if (portConfig != null)
                {
                    method = ServerPlatformSupport.getMethod(METHOD_isClustered);
                    isClustered = ((Boolean) method.invoke(platform))
                            .booleanValue();
                } else
                {
                    AgentLogger.log(Level.WARNING, cName
                            + ":Unable to get port-configurations");
                }

                method = ServerPlatformSupport
                        .getMethod(METHOD_getApplicationIdentifier);
                // The deployment name is read from this separate identifier object, so a null
                // identifier leaves deploymentName null.
                applicationIdentifier = method.invoke(platform);
                if (applicationIdentifier != null)
                {
                    method = applicationIdentifier.getClass().getMethod(
                            METHOD_getDeploymentName);
                    deploymentName = (String) method
                            .invoke(applicationIdentifier);
                } else
                {
                    AgentLogger.log(Level.WARNING, cName
                            + ":Unable to get application-identifier");
                }

                method = ServerPlatformSupport.getMethod(METHOD_getServerName);
                serverName = (String) method.invoke(platform);

                // Both helpers throw on any reflective failure, and such an exception skips the
                // line that sets initialized.
                initHttpURL();

                initJMXport();

                // Reached only when every preceding call returned without throwing.
                initialized = true;
                AgentLogger.log(Level.FINE,
                        "JRFPlatformUtil initialized with following values:"
                                + getPlatformValues());
            }
        } catch (Exception e)
        {
            // Catches every Exception, so class loading does not fail here; values assigned before
            // the exception remain set.
            AgentLogger
                    .log(Level.WARNING, cName
                            + ":Error while accessing the server platform utilities",
                            e);
        }

    }

    /*
     * This method attempts to intialize HTTP URL.
     * 
     * May be best to use getHttpURL() method to look at the latest value of the
     * JRF HTTP URL.
     */
    private static void initHttpURL() throws Exception
    {
        AgentLogger.log(Level.FINE, "ENTRY: initHttpURL");

        // Without a port configuration the HTTP fields keep null and 0.
        if (portConfig == null)
        {
            AgentLogger.log(Level.FINE, "EXIT: portConfig is null");
            return;
        }

        Method method = null;
        Object jrfPort = null;

        Class portConfigCls = portConfig.getClass();

        String logMsgPfx1 = "Invoking: " + portConfigCls.getName() + "::";

        // Note: Give preference to cluster front-end ports, then server
        // front-end ports, then plain HTTP ports

        AgentLogger.log(Level.FINE, logMsgPfx1 + METHOD_getClusterFrontEndHttpPort);
        method = portConfigCls.getMethod(METHOD_getClusterFrontEndHttpPort);
        jrfPort = method.invoke(portConfig);

        // Each fallback runs only while no port has been found. Example: both cluster front-end
        // getters return null and getFrontEndHttpPort returns a port; that port is used, and the
        // two plain HTTP getters are never called.
        if (jrfPort == null)
        {
            AgentLogger.log(Level.FINE, logMsgPfx1 + METHOD_getClusterFrontEndHttpSslPort);
            method = portConfigCls.getMethod(METHOD_getClusterFrontEndHttpSslPort);
            jrfPort = method.invoke(portConfig);
        }

        if (jrfPort == null)
        {
            AgentLogger.log(Level.FINE, logMsgPfx1 + METHOD_getFrontEndHttpPort);
            method = portConfigCls.getMethod(METHOD_getFrontEndHttpPort);
            jrfPort = method.invoke(portConfig);

            if (jrfPort == null)
            {
                AgentLogger.log(Level.FINE, logMsgPfx1 + METHOD_getFrontEndHttpSslPort);
                method = portConfigCls.getMethod(METHOD_getFrontEndHttpSslPort);
                jrfPort = method.invoke(portConfig);
            }
        }

        if (jrfPort == null)
        {
            AgentLogger.log(Level.FINE, logMsgPfx1 + METHOD_getHttpPort);
            method = portConfigCls.getMethod(METHOD_getHttpPort);
            jrfPort = method.invoke(portConfig);

            if (jrfPort == null)
            {
                AgentLogger.log(Level.FINE, logMsgPfx1 + METHOD_getHttpSslPort);
                method = portConfigCls.getMethod(METHOD_getHttpSslPort);
                jrfPort = method.invoke(portConfig);
            }
        }

        // If all six getters return null, the HTTP fields are left untouched and the log line
        // below shows their defaults.
        if (jrfPort != null)
        {
            Class jrfPortClass = jrfPort.getClass();

            if (jrfPortClass != null)
            {
                AgentLogger.log(Level.FINE, "Invoking methods of class: "
                        + jrfPortClass.getName());

                // URL, port, host and protocol all come from the same chosen port object, so
                // together they describe one endpoint.
                method = jrfPortClass.getMethod(METHOD_getURLString);
                httpUrl = (String) method.invoke(jrfPort);

                method = jrfPortClass.getMethod(METHOD_getPort);
                // getPort is cast to Integer and unboxed into the primitive field.
                httpPort = ((Integer) method.invoke(jrfPort)).intValue();

                method = jrfPortClass.getMethod(METHOD_getHost);
                httpHost = (String) method.invoke(jrfPort);

                method = jrfPortClass.getMethod(METHOD_getProtocol);
                httpProtocol = (String) method.invoke(jrfPort);
            }
        }

        AgentLogger.log(Level.FINE, "httpProtocol=[" + httpProtocol + "], httpHost=["
                + httpHost + "], httpPort=[" + httpPort + "], httpUrl=[" + httpUrl
                + "]");

    }

    /**
     * Picks the JMX protocol and port from the port configuration: IIOP if the server reports a
     * port for it, else RMI, else none.
     */
    private static void initJMXport() throws Exception
    {
        if (portConfig == null)
            return;

        Object jrfPort = null;

        Class portConfigCls = portConfig.getClass();
        // One Method handle serves both protocol queries, since only the argument differs.
        Method method = portConfigCls.getMethod(METHOD_getServerPort, String.class);
        jrfPort = method.invoke(portConfig, IIOP);
        if (jrfPort != null)
        {
            jmxProtocol = IIOP;
        }
        else
        {
            jrfPort = method.invoke(portConfig, RMI);
            // The protocol is set to RMI before the result is checked; the else branch below
            // clears it if RMI also returned null.
            jmxProtocol = RMI;
        }
        if (jrfPort != null)
        {
            method = jrfPort.getClass().getMethod(METHOD_getPort);
            jmxPort = ((Integer) method.invoke(jrfPort)).intValue();
        }
        else
        {
            // Example: with no IIOP port and no RMI port, jmxProtocol ends up null and jmxPort
            // stays 0.
            jmxProtocol = null;
        }
    }

    private static String getPlatformValues()
    {
        // Builds the multi-line summary logged at FINE after a successful initialization; null
        // fields print as "null".
        StringBuffer sb = new StringBuffer();

        sb.append("\nPlatform Name  : ").append(platformName);
        sb.append("\nDomain Name    : ").append(domainName);
        sb.append("\nisClustered    : ").append(isClustered);
        // The cluster name is printed only when the server is clustered.
        if (isClustered) sb.append("\nCluster Name   : ").append(clusterName);
        // Shows a placeholder instead of "null" when the server name was never read.
        String lServerName = (serverName != null) ? serverName : "<not-initialized>";
        sb.append("\nServer Name    : ").append(lServerName);
        sb.append("\nHTTP URL       : ").append(httpUrl);
        sb.append("\nJMX Port       : ").append(jmxPort);
        sb.append("\nJMX Protocol   : ").append(jmxProtocol);
        sb.append("\nDeployment Name   : ").append(deploymentName);

        return sb.toString();
    }

    // ----------------- Public API's

    public static String getPlatformName()
    {
        // Null when the platform was never found or failed before this value was read.
        return platformName;
    }
    /**
     * Returns the type of application server the agent runs on.
     */

    public static ApplicationServer getApplicationServerType()
    {
        return appServerType;
    }

    public static boolean isWebSphere()
    {
        // Compares against the server type cached during initialization.
        return appServerType == ApplicationServer.WEBSPHERE;
    }

    public static String getDomainName()
    {
        return domainName;
    }

    public static boolean isWebLogic()
    {
        return isWebLogic;
    }

    /**
     * This method check whether the agent is on JEE container.
     */
    public static boolean isOnJEEContainer()
    {
        // Stays false until initialization has fully succeeded, even if isWebLogic was read as
        // true before a later failure.
        boolean isOnContainer = false;
        if (isInitialized())
        {
            isOnContainer = isWebLogic();
        }

        return isOnContainer;
    }

    public static boolean isClustered()
    {
        return isClustered;
    }

    public static String getClusterName()
    {
        return clusterName;
    }

    public static String getHttpURL()
    {
        // Null when there is no port configuration or none of the HTTP getters returned a port.
        return httpUrl;
    }

    public static String getJmxProtocol()
    {
        return jmxProtocol;
    }

    public static int getJmxPort()
    {
        // 0 when no JMX port was found.
        return jmxPort;
    }

    public static boolean isInitialized()
    {
        return initialized;
    }

    public static String getDeploymentName()
    {
        // Null when the application identifier was missing.
        return deploymentName;
    }

    public static String getServerName()
    {
        return serverName;
    }

    public static int getHttpPort()
    {
        // 0 until an HTTP port is resolved.
        return httpPort;
    }

    public static String getHttpHost()
    {
        return httpHost;
    }

    public static String getHttpProtocol()
    {
        return httpProtocol;
    }
}
