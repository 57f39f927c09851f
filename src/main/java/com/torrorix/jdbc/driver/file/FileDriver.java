/*
 * Registers itself with DriverManager when the class loads. For a URL with its prefix, it returns
 * a FileConnection wrapping a connection to an in-memory HSQLDB database.
 */
package com.torrorix.jdbc.driver.file;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver that reads and writes flat files (URL jdbc:snps:dbfile). Each statement carries the
 * description of its file; see {@link FileConnection}.
 */
public class FileDriver implements Driver
{
    public static final String URL_PREFIX = "jdbc:snps:dbfile";

    static
    {
        try
        {
            // Loading the class is enough to register it; a failure aborts class initialization
            // with the SQLException as its cause.
            DriverManager.registerDriver(new FileDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public FileDriver()
    {
    }

    public Connection connect(String pUrl, Properties pInfo) throws SQLException
    {
        // Under the JDBC contract, null lets DriverManager try other drivers for a URL this driver
        // does not accept.
        if (!acceptsURL(pUrl))
        {
            return null;
        }
        // Every connection names the same in-memory database; the text after the prefix and pInfo
        // are ignored.
        return new FileConnection(DriverManager.getConnection("jdbc:hsqldb:mem:snpsdbfile", "SA", ""));
    }

    public boolean acceptsURL(String pUrl)
    {
        // Only the prefix is checked, and null is refused.
        return pUrl != null && pUrl.startsWith(URL_PREFIX);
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
