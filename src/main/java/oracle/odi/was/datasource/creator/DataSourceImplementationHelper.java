/*
 * Checks that a JDBC data source can connect by loading the named DataSource class by reflection,
 * creating it through its public no-argument constructor, setting user, password and URL through
 * setters found by name, then asking for a connection.
 */
package oracle.odi.was.datasource.creator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import javax.sql.DataSource;

public class DataSourceImplementationHelper {

	private String mUrl;

	private String mUser;

	private String mPassword;

	private String mImplClass;

	private static final String SET_USER = "setUser";

	private static final String SET_PASS = "setPassword";

	private static final String SET_URL = "setURL";

	private static final String SET_DATABASE = "setDatabase";

	/**
	 * @param url
	 * @param user
	 * @param password
	 * @param implClass
	 */
	public DataSourceImplementationHelper(String url, String user,
			String password, String implClass) {
		mUrl = url;
		mUser = user;
		mPassword = password;
		mImplClass = implClass;
	}

	public void testDataSourceConnection() throws ClassNotFoundException,
			SecurityException, NoSuchMethodException, IllegalArgumentException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException, SQLException {
		Class<?> clasz = Class.forName(mImplClass);
		Constructor<?> constructor = clasz.getConstructor(null);
		// The cast fails with ClassCastException if the named class does not implement DataSource.
		DataSource obj = (DataSource) constructor.newInstance(null);
		Method method = clasz.getMethod(SET_USER, String.class);
		method.invoke(obj, mUser);
		method = clasz.getMethod(SET_PASS, String.class);
		method.invoke(obj, mPassword);
		// Implementations take the URL through either setURL or setDatabase; if neither exists,
		// the second NoSuchMethodException propagates.
		try {
			method = clasz.getMethod(SET_URL, String.class);
			method.invoke(obj, mUrl);
		} catch (NoSuchMethodException e1) {
			method = clasz.getMethod(SET_DATABASE, String.class);
			method.invoke(obj, mUrl);
		}
		// Success means no exception; bad credentials or URL surface here as SQLException.
		obj.getConnection();
	}

}
