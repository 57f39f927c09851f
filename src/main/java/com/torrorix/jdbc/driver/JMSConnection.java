package com.torrorix.jdbc.driver;

/**
 * Connection settings of the JMS drivers: the class loader that loads the JMS provider classes.
 */
public class JMSConnection
{
    /**
     * Static and shared by all connections; null until set.
     */
    private static ClassLoader sDefaultJMSClassLoader;

    /**
     * Not synchronized: set it before the connections that read it are made.
     */
    public static void setDefaultJMSClassLoader(ClassLoader pClassLoader)
    {
        sDefaultJMSClassLoader = pClassLoader;
    }

    public static ClassLoader getDefaultJMSClassLoader()
    {
        return sDefaultJMSClassLoader;
    }
}
