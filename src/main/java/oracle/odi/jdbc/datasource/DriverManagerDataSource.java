/*
 * Supplies JDBC connections by creating an instance of the configured driver class itself and
 * calling its connect method with the URL and the properties that the Spring base class builds.
 * The driver is loaded on the first connection and cached in mDriver. Setting the class name or
 * the class loader clears that cache, so the next connection loads the driver again. The loader is
 * taken from this instance first, then from a static default shared by every instance, then from
 * the calling thread's context class loader.
 */
package oracle.odi.jdbc.datasource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import org.springframework.jdbc.datasource.AbstractDriverBasedDataSource;

/**
 * A data source that opens a new connection on each request straight from the JDBC driver class,
 * loaded through the driver class loader, or else the default class loader set for all of them.
 */
public class DriverManagerDataSource extends AbstractDriverBasedDataSource {

    /**
     * This static loader is read only when a driver is loaded, so instances that already cached a
     * driver keep it after the default changes.
     */
    private static ClassLoader sDefaultClassLoader;

    private String mDriverClassName;
    private ClassLoader mDriverClassLoader;
    private Driver mDriver;

    public DriverManagerDataSource() {
    }

    public DriverManagerDataSource(String pDriverClassName, String pUrl, String pUsername, String pPassword) {
        setDriverClassName(pDriverClassName);
        setUrl(pUrl);
        setUsername(pUsername);
        setPassword(pPassword);
    }

    public DriverManagerDataSource(String pDriverClassName, String pUrl, String pUsername, char[] pPassword) {
        setDriverClassName(pDriverClassName);
        setUrl(pUrl);
        setUsername(pUsername);
        setPasswordAsCharArray(pPassword);
    }

    public static ClassLoader getDefaultClassLoader() {
        return sDefaultClassLoader;
    }

    /**
     * Sets the class loader of the drivers of the data sources that have none of their own.
     */
    public static void setDefaultClassLoader(ClassLoader pClassLoader) {
        sDefaultClassLoader = pClassLoader;
    }

    public synchronized void setDriverClassName(String pDriverClassName) {
        // Surrounding spaces are trimmed, and null stays null. Clearing mDriver makes the next
        // getDriver load the new class.
        mDriverClassName = pDriverClassName == null ? null : pDriverClassName.trim();
        mDriver = null;
    }

    public synchronized void setDriverClassLoader(ClassLoader pClassLoader) {
        // The cached driver is dropped so that the next connection reloads the class through the
        // new loader.
        mDriverClassLoader = pClassLoader;
        mDriver = null;
    }

    public void setPasswordAsCharArray(char[] pPassword) {
        // A null array gives a null password; otherwise the chars become a String.
        setPassword(pPassword == null ? null : new String(pPassword));
    }

    @Override
    protected Connection getConnectionFromDriver(Properties pProps) throws SQLException {
        Connection connection = getDriver().connect(getUrl(), pProps);
        // Under JDBC, connect returns null when the driver does not accept the URL. This turns
        // that null into an SQLException instead of returning it.
        if (connection == null) {
            throw new SQLException("Driver " + mDriverClassName + " does not accept the URL " + getUrl());
        }
        return connection;
    }

    /**
     * The method is synchronized on the same monitor as the two setters, so loading the driver and
     * resetting mDriver never interleave.
     */
    private synchronized Driver getDriver() throws SQLException {
        if (mDriver == null) {
            // Example: with no instance loader and no default set, the class comes from the
            // current thread's context class loader.
            ClassLoader loader = mDriverClassLoader != null ? mDriverClassLoader
                : sDefaultClassLoader != null ? sDefaultClassLoader : Thread.currentThread().getContextClassLoader();
            try {
                // Passing true runs the class's static initializers. A null or unknown name, a
                // missing no-arg constructor, or a class that is not a Driver each end in the
                // SQLException below.
                mDriver = (Driver) Class.forName(mDriverClassName, true, loader).newInstance();
            } catch (Exception e) {
                throw new SQLException("Cannot load the JDBC driver class " + mDriverClassName, e);
            }
        }
        return mDriver;
    }
}
