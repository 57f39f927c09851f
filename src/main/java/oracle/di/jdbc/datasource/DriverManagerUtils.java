/*
 * Loads a JDBC driver class through a caller-supplied class loader and creates an instance of it.
 * It then registers that instance with DriverManager inside a proxy that forwards every Driver
 * call except getParentLogger.
 */
package oracle.di.jdbc.datasource;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class DriverManagerUtils {

	/**
	 * Wraps a driver instance so that it can be registered with
	 * DriverManager; all calls are delegated to the wrapped driver.
	 */
	public static final class DriverProxy implements Driver {

		/**
		 * The driver that all calls are forwarded to; it is set once by the private constructor.
		 */
		private Driver mUnderlyinDriver;
		

		@Override
		public boolean acceptsURL(String pUrl) throws SQLException {
			return mUnderlyinDriver.acceptsURL(pUrl);			
		}

		@Override
		public Connection connect(String pUrl, Properties pInfo)
				throws SQLException {
			return mUnderlyinDriver.connect(pUrl, pInfo);
		}

		@Override
		public int getMajorVersion() {
			return mUnderlyinDriver.getMajorVersion();
		}

		@Override
		public int getMinorVersion() {
			return mUnderlyinDriver.getMinorVersion();
		}

		@Override
		public DriverPropertyInfo[] getPropertyInfo(String pUrl, Properties pInfo)
				throws SQLException {
			return mUnderlyinDriver.getPropertyInfo(pUrl, pInfo);
		}

		@Override
		public boolean jdbcCompliant() {
			return mUnderlyinDriver.jdbcCompliant();
		}
		
		public String getUnderLyingDriverClassName() {
			return mUnderlyinDriver.getClass().getName();
		}

		private DriverProxy(Driver pUnderlyingDriver) {
			mUnderlyinDriver = pUnderlyingDriver;
		}

		/**
		 * Always throws instead of delegating, so the underlying driver's logger is never exposed.
		 */
		@Override
		public Logger getParentLogger() throws SQLFeatureNotSupportedException {			
			throw new SQLFeatureNotSupportedException("Not Supported");
		}

	}

	public static void registerDriver(String pClassName, ClassLoader pClassLoader) throws ClassNotFoundException {
		// Passing true runs the driver's static initializers within pClassLoader; a missing class
		// reaches the caller as ClassNotFoundException, not as the RuntimeException below.
		Class driverClass = Class.forName(pClassName, true, pClassLoader);
		try {
			Driver driver = (Driver) driverClass.newInstance();
			// DriverManager only hands out drivers whose class is visible to the caller's loader;
			// the proxy class comes from this class's loader, so a driver from a separate loader
			// can still be found.
			DriverManager.registerDriver(new DriverProxy(driver));
		} catch (Exception e) {
			// Instantiation failures, a class that is not a Driver, and registration SQLExceptions
			// all become unchecked.
			throw new RuntimeException(e);
		}
	}



}
