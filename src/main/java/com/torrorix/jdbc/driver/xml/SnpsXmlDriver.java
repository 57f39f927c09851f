/*
 * Registers itself with DriverManager when the class loads and answers for URLs that start with
 * the jdbc:snps:xml prefix. connect copies the given properties, lets SnpsXmlConnection.parseUrl
 * read the URL into that copy, and opens the connection from it.
 */
package com.torrorix.jdbc.driver.xml;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver for XML files (URL jdbc:snps:xml?f=file&amp;s=schema...): the data of the file is
 * loaded into an internal in-memory database, and the connection works on that database. See
 * {@link SnpsXmlConnection}.
 */
public class SnpsXmlDriver implements Driver
{
    public static final String JDBC_URL_PREFIX = "jdbc:snps:xml";

    /**
     * Loading the class is enough to make the driver known to DriverManager; a failed registration
     * turns into an error of class initialization.
     */
    static
    {
        try
        {
            DriverManager.registerDriver(new SnpsXmlDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public SnpsXmlDriver() throws SQLException
    {
    }

    public Connection connect(String pUrl, Properties pInfo) throws SQLException
    {
        // Returning null tells DriverManager that this driver does not handle the URL, so it goes
        // on to the next registered driver.
        if (pUrl == null || !pUrl.startsWith(JDBC_URL_PREFIX))
        {
            return null;
        }
        // Works on a copy, so the caller's pInfo is never the object handed to parseUrl and open.
        Properties props = new Properties();
        if (pInfo != null)
        {
            props.putAll(pInfo);
        }
        SnpsXmlConnection.parseUrl(pUrl, props);
        return SnpsXmlConnection.open(props);
    }

    public boolean acceptsURL(String pUrl) throws SQLException
    {
        return pUrl != null && pUrl.startsWith(JDBC_URL_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String pUrl, Properties pInfo)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
