package oracle.odi.core.security.support;

import com.torrorix.core.FileAlreadyExistException;
import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.core.SnpsI18NAccessor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;
import java.util.Vector;

import javax.sql.DataSource;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.IOdiUserConnectionActivityService;
import oracle.odi.core.security.UserConnectedRecord;

/**
 * This class implements the functionalities to manage the repository user connections to logs, report and purge.
 */
public class OdiUserConnectionActivityServiceImpl implements IOdiUserConnectionActivityService
{
	private OdiInstance mOdiInstance;
	private static final String BUNDLE_NAME = "oracle.odi.core.resources.messages";

	private static final String SNP_HOST = "SNP_HOST";

	private static final String SNP_USER_CONNECTED= "SNP_USER_CONNECTED";

	public OdiUserConnectionActivityServiceImpl (OdiInstance pOdiInstance)
	{
		this.mOdiInstance = pOdiInstance;
	}


	@Override
	public Collection<String> getAllHostNames() throws SQLException 
	{
		DataSource masterDs = mOdiInstance.getMasterRepository().getDataSource();
		Connection conn = null;
		PreparedStatement stmt = null;
		// These lookup lists apply no permission check. Values come back distinct and sorted, and
		// a NULL column value is added as a null entry.
		Vector<String> result = new Vector<String>();
		try {
			conn = masterDs.getConnection();
			String request = "SELECT DISTINCT HOST_NAME FROM " + SNP_HOST + " ORDER BY HOST_NAME";
			stmt = conn.prepareStatement(request);
			ResultSet reset = stmt.executeQuery();
			while (reset.next()) {
				String hostname = reset.getString(1);
				result.add(hostname);
			}
			stmt.close();
			return result;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	@Override
	public Collection<String> getAllApplicationNames() throws SQLException 
	{
		DataSource masterDs = mOdiInstance.getMasterRepository().getDataSource();
		Connection conn = null;
		PreparedStatement stmt = null;
		Vector<String> result = new Vector<String>();
		try {
			conn = masterDs.getConnection();
			String request = "SELECT DISTINCT APPLICATION_NAME FROM " + SNP_USER_CONNECTED + " ORDER BY APPLICATION_NAME";
			stmt = conn.prepareStatement(request);
			ResultSet reset = stmt.executeQuery();
			while (reset.next()) {
				String appname = reset.getString(1);
				result.add(appname);
			}
			stmt.close();
			return result;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	
	@Override
	public Collection<String> getAllUserNames() throws SQLException 
	{
		DataSource masterDs = mOdiInstance.getMasterRepository().getDataSource();
		Connection conn = null;
		PreparedStatement stmt = null;
		Vector<String> result = new Vector<String>();
		try {
			conn = masterDs.getConnection();
			String request = "SELECT DISTINCT USERNAME FROM " + SNP_USER_CONNECTED + " ORDER BY USERNAME";
			stmt = conn.prepareStatement(request);
			ResultSet reset = stmt.executeQuery();
			while (reset.next()) {
				String uname = reset.getString(1);
				result.add(uname);
			}
			stmt.close();
			return result;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	@Override
	public Collection<String> getAllWorkRepositories() throws SQLException 
	{
		DataSource masterDs = mOdiInstance.getMasterRepository().getDataSource();
		Connection conn = null;
		PreparedStatement stmt = null;
		Vector<String> result = new Vector<String>();
		try {
			conn = masterDs.getConnection();
			String request = "SELECT DISTINCT WORK_REPOSITORY FROM " + SNP_USER_CONNECTED + " ORDER BY WORK_REPOSITORY";
			stmt = conn.prepareStatement(request);
			ResultSet reset = stmt.executeQuery();
			while (reset.next()) {
				String uname = reset.getString(1);
				result.add(uname);
			}
			stmt.close();
			return result;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	@Override
	public Collection<UserConnectedRecord> retrieveUserConnectedInfo(
			UserActivitySearchFilter pUserActivitySearchFilter) throws SQLException 
	{
		
		Vector<UserConnectedRecord> result = new Vector<UserConnectedRecord>();

		// check permission
		checkPermission("report");
		
		// The report permission is checked before a connection is taken, so a denied caller never
		// opens one. Rows come back sorted by user name.
		DataSource masterDs = mOdiInstance.getMasterRepository().getDataSource();
		Connection conn = null;
		PreparedStatement stmt = null;
		new LinkedList<Number>();
		
		try 
		{

			conn = masterDs.getConnection();
			
			// build the query string to retrieve the USER_CONNECTED info
			boolean isQuery = true;
			stmt = buildPreparedStatement(conn, pUserActivitySearchFilter, isQuery);
			ResultSet reset = stmt.executeQuery();
			while (reset.next()) 
			{
				UserConnectedRecord oneRecord = getOneUserConnected(reset);
				result.add(oneRecord);
			}
			return result;
			
		}
		catch (SQLException e) 
		{
			throw e;
		}
		finally
		{
			if (conn != null) {
				conn.close();
			}
		}
	}

	
	/**
	 * Check the permission on the Method based on current login user.
	 * @param pMethodName The method name. The possible value is 'report' and 'purge'.
	 */
	private void checkPermission(String pMethodName)
	{
		DataSource masterDs = mOdiInstance.getMasterRepository().getDataSource();
		DwgSecurityManager dwgSecMgr = mOdiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
		
		SnpConnect masterSnpConnect = mOdiInstance.getMasterRepository().getLegacyConnectionDef();
		DwgConnectConnection masterConnect = null;
		try
		{
			masterConnect = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(masterDs, masterSnpConnect, true);

			SnpMethod meth = dwgSecMgr.getMethodByObject(masterConnect, masterConnect, pMethodName, "com.torrorix.dwg.dbobj.SnpUserConnected", null, null);
			// When no method definition is found, no check is applied and access is granted.
			if (meth !=null)
			{
				if (!meth.isAuthorized()) 
				{
					String message = MessageFormat.format(
					         SnpsI18NAccessor.getSingleton().getFailSafeKey(
					                 BUNDLE_NAME, "security.noPermissionOnUserActivity"), pMethodName);
					throw new SecurityAccessException(message);
				}
			}
		}
		catch (SecurityAccessException secE)
		{
			// Rethrown unchanged so the generic catch below does not wrap it again.
			throw secE;
		}
		catch (Exception e) {
			// any other failure denies access
			String message = MessageFormat.format(
			         SnpsI18NAccessor.getSingleton().getFailSafeKey(
			                 BUNDLE_NAME, "security.noPermissionOnUserActivity"), pMethodName);
			throw new SecurityAccessException(message);
		}
		finally
		{
			if (masterConnect != null){
				// The legacy master connection opened for the check is always disconnected,
				// whether access was granted or denied.
				masterConnect.getConnectConnection().disconnect();
			}
		}
	}
	
	/**
	 * Build a UserConnectedRecord object from the data of each row.
	 * @param reset The ResultSet object which has the cursor to the current row.
	 * @return a UserConnectedRecord with information populated.
	 * @throws SQLException
	 */
	private UserConnectedRecord getOneUserConnected(ResultSet reset) throws SQLException 
	{
		// Columns are read by label, so the SELECT in buildPreparedStatement must keep these
		// names. getLong gives 0 for a SQL NULL id.
		Number pUserConnectedId = reset.getLong("I_USER_CONNECTED");
		String pUsername = reset.getString("USERNAME");
		String pHostname = reset.getString("HOST_NAME");
		String pWorkRepository = reset.getString("WORK_REPOSITORY");
		String pApplicationName = reset.getString("APPLICATION_NAME");
		Timestamp pLoginTime = reset.getTimestamp("LOGIN_TIME");
		Timestamp pLogoutTime = reset.getTimestamp("LOGOUT_TIME");
		// The constructor takes the application name before the work repository, unlike the order
		// of the reads above.
		UserConnectedRecord userconnected =  new UserConnectedRecord(pUserConnectedId, pUsername,
			          pHostname, pApplicationName, pWorkRepository, pLoginTime, pLogoutTime);
		return userconnected;
	}
	
	/**
	 * 
	 * @param conn
	 * @param pUserActivitySearchFilter
	 * @param isQuery
	 * @return a PreparedStatement with query or delete SQL.
	 * @throws SQLException
	 */
	private static PreparedStatement buildPreparedStatement(Connection conn,
			UserActivitySearchFilter pUserActivitySearchFilter, boolean isQuery) 
	throws SQLException 
	{
		StringBuffer querystr = new StringBuffer();
		if (isQuery) {
			querystr
					.append("SELECT I_USER_CONNECTED, USERNAME, HOST_NAME, APPLICATION_NAME, LOGIN_TIME, LOGOUT_TIME, WORK_REPOSITORY  FROM SNP_USER_CONNECTED, SNP_HOST WHERE SNP_USER_CONNECTED.I_HOST=SNP_HOST.I_HOST ");
		} else {
			// The constant true condition lets every optional filter start with AND. When no
			// filter is set, the delete removes every row of SNP_USER_CONNECTED.
			querystr.append("DELETE FROM SNP_USER_CONNECTED WHERE 1=1 ");
		}
		
		// build the conditions clause value for each non-empty parameter
		
		int usernameindex = 0; int curmaxindex = 0;
		// Each optional clause takes the next placeholder position after the last one appended,
		// and an index left at 0 means the clause is absent. The bind calls further down must
		// therefore follow the same order as the appends. With only a user name and a login start
		// date set, USERNAME LIKE gets position 1 and LOGIN_TIME >= gets position 2. A null or
		// blank filter string adds no clause, but a non-blank one is bound as given, untrimmed,
		// and LIKE lets the caller pass SQL wildcards.
		if (pUserActivitySearchFilter.mUserName!=null && !pUserActivitySearchFilter.mUserName.trim().equals("")) {
			String nameFilter = " AND  USERNAME LIKE ? ";
			querystr.append(nameFilter);
			usernameindex = 1; curmaxindex = usernameindex;
		}
		
		int hostindex = 0; 
		if (pUserActivitySearchFilter.mHostName!= null && !pUserActivitySearchFilter.mHostName.trim().equals("")){
			String nameFilter = null;
			if (isQuery) {
				nameFilter = " AND  HOST_NAME LIKE ? ";
			} else {
				// The delete has no join with SNP_HOST, so the host name is matched through a
				// subquery on I_HOST instead of the HOST_NAME column used by the query form.
				nameFilter = " AND  I_HOST IN ( SELECT I_HOST FROM SNP_HOST WHERE HOST_NAME LIKE ?  ) ";
			}
			querystr.append(nameFilter);
			hostindex = curmaxindex + 1; curmaxindex = hostindex;
		}
		
		int appindex = 0; 
		if (pUserActivitySearchFilter.mApplicationName!= null && !pUserActivitySearchFilter.mApplicationName.trim().equals("")){
			String nameFilter = " AND  APPLICATION_NAME LIKE ? ";
			querystr.append(nameFilter);
			appindex = curmaxindex + 1; curmaxindex = appindex;
		}
		
		int workreposindex = 0;
		if (pUserActivitySearchFilter.mWorkReposName != null && !pUserActivitySearchFilter.mWorkReposName.trim().equals("")) {
			String nameFilter = " AND  WORK_REPOSITORY LIKE ? ";
			querystr.append(nameFilter);
			workreposindex = curmaxindex + 1; curmaxindex = workreposindex;
		}
		
		int loginFromIndex = 0;
		if (pUserActivitySearchFilter.mLoginDateFrom!= null) {
			String dateFilter = " AND LOGIN_TIME >= ? ";
			loginFromIndex = curmaxindex + 1; curmaxindex = loginFromIndex;
			querystr.append(dateFilter);
		}
		
		int loginToIndex = 0; 
		if (pUserActivitySearchFilter.mLoginDateTo!= null) {
			String dateFilter = " AND LOGIN_TIME <= ? ";
			loginToIndex = curmaxindex + 1; curmaxindex = loginToIndex;
			querystr.append(dateFilter);
		}

		int logoutFromIndex = 0; int logoutToIndex = 0;
		// if pConnType is "ActiveConnection", create condition "logout_time is NULL
		if (pUserActivitySearchFilter .mConnType == UserConnectionType.ActiveConnection) {
			// For active connections the logout date bounds are ignored, since only rows with no
			// logout time are kept.
			querystr.append(" AND LOGOUT_TIME IS NULL ");
		}
		// if pConnType is " InActiveConnection",  use "logout_time => ? " and "logout_time <= ?"
		else if (pUserActivitySearchFilter.mConnType == UserConnectionType.InActiveConnection) {

			// pFromLogoutTime!=null, use "logout_time >= ?"
			if (pUserActivitySearchFilter.mLogoutDateFrom!= null) {
				// For inactive connections each logout bound applies only when it is set. Without
				// either bound this branch adds no clause, so rows are not limited by logout time.
				String dateFilter = " AND LOGOUT_TIME >= ?  ";
				 logoutFromIndex = curmaxindex + 1; curmaxindex = logoutFromIndex;
				querystr.append(dateFilter);
			}

			// if pToLogoutTime!=null, use logout_time <= ?"
			if (pUserActivitySearchFilter.mLogoutDateTo!= null) {
				String dateFilter = " AND LOGOUT_TIME <= ?  ";
				 logoutToIndex = curmaxindex + 1; curmaxindex = logoutToIndex;
				querystr.append(dateFilter);
			}
		}
		// if pConnType == "AllConnections", use "( logout_time => ? or logout_time is null) "   or  "(logout_time <= ? or logout_time is null) "
		else {
			// pFromLogoutTime !=null, use "( logout_time => ? or logout_time is null) "
			if (pUserActivitySearchFilter.mLogoutDateFrom!= null) 
			{
				// In this mode connections still open, with no logout time, pass the logout
				// bounds, so a date range does not hide them.
				String dateFilter = " AND (LOGOUT_TIME >= ? OR LOGOUT_TIME IS NULL) ";
				 logoutFromIndex = curmaxindex + 1; curmaxindex = logoutFromIndex;
				querystr.append(dateFilter);
			}

			// if pToLogoutTime !=null, use "( logout_time <= ? or logout_time is null) "
			if (pUserActivitySearchFilter.mLogoutDateTo!= null) {
				String dateFilter = " AND (LOGOUT_TIME <= ? OR LOGOUT_TIME IS NULL) ";
				 logoutToIndex = curmaxindex + 1; curmaxindex = logoutToIndex;
				querystr.append(dateFilter);
			}
		}

		// finish building the query; append order clause
		if (isQuery) {
			// Ordering is added only for the query, because the same builder also produces the
			// DELETE.
			querystr.append(" ORDER BY USERNAME ");
		}

		// prepare the statement
		PreparedStatement stmt = conn.prepareStatement(querystr.toString());
				
		// for each conditions clause, put in the value for each where ?
		if (usernameindex>0) {stmt.setString(usernameindex, pUserActivitySearchFilter.mUserName);}
		if (hostindex>0) {stmt.setString(hostindex, pUserActivitySearchFilter.mHostName);}
		if (appindex > 0) {stmt.setString(appindex, pUserActivitySearchFilter.mApplicationName);}
		if (workreposindex>0) { stmt.setString(workreposindex, pUserActivitySearchFilter.mWorkReposName); }
		if (loginFromIndex>0) { stmt.setTimestamp(loginFromIndex, pUserActivitySearchFilter.mLoginDateFrom); } 
		if (loginToIndex>0) { stmt.setTimestamp(loginToIndex, pUserActivitySearchFilter.mLoginDateTo); } 
		if (logoutFromIndex>0) {stmt.setTimestamp(logoutFromIndex, pUserActivitySearchFilter.mLogoutDateFrom);}
		if (logoutToIndex>0) {stmt.setTimestamp(logoutToIndex, pUserActivitySearchFilter.mLogoutDateTo);}

		return stmt;
	}

	@Override
	public PurgeUserActivityResult purgeUserConnectedInfo(
			final UserActivitySearchFilter pUserActivitySearchFilter)
	{
		
		// check permission
		checkPermission("purge");

		// run the purge in a new transaction
		ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW);

		TransactionTemplate template = new TransactionTemplate( mOdiInstance.getTransactionManager(), transactionDefinition );

		// Permission is checked before the transaction starts. SQL errors come back inside the
		// result rather than being thrown.
		return (PurgeUserActivityResult) template.execute( new ITransactionCallback() { 
							
							@Override
							public Object doInTransaction( ITransactionStatus pStatus ) {
								return doPurgeSnpUserConnectedInfo(pUserActivitySearchFilter);
							}
						}); 
	}
	/**
	 * delete USER_CONNECTION info matching the search filter
	 * @return the purge result with its message, or the SQL error.
	 */
	private synchronized PurgeUserActivityResult doPurgeSnpUserConnectedInfo(
			UserActivitySearchFilter pUserActivitySearchFilter)
	{
		DataSource masterDs = mOdiInstance.getMasterRepository().getDataSource();
	
		Connection conn = null;
		
		PreparedStatement stmt = null;
		try { 
			conn = masterDs.getConnection();
			conn.setAutoCommit(false);

			// build the delete string to purge the USER_CONNECTED info
			boolean isQuery = false;
			stmt = buildPreparedStatement(conn, pUserActivitySearchFilter, isQuery);	
			int noOfRecords = stmt.executeUpdate();
			// The delete is committed on its own connection before the row count is formatted into
			// the message.
			conn.commit();
			stmt.close();

			PurgeUserActivityResult result = new PurgeUserActivityResult();
			result.message = MessageFormat.format(SnpsI18NAccessor.getSingleton().getFailSafeKey(
		                BUNDLE_NAME, "security.userActivityPurged"), noOfRecords);
			return result;
		} catch (SQLException e) {
			// The SQL error is returned in the result with its message instead of being thrown.
			PurgeUserActivityResult result = new PurgeUserActivityResult();
			result.message = e.getMessage();
			result.exception = e;
			return result;
		}
		finally
		{
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {}
		}
	}
	
	@Override
	public PurgeUserActivityResult purgeUserConnectedInfo(
			final Collection<Number> pUserConnectedIds)
	{
		// check permission
		checkPermission("purge");


		// run the purge in a new transaction
		ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW);

		TransactionTemplate template = new TransactionTemplate( mOdiInstance.getTransactionManager(), transactionDefinition );

		return (PurgeUserActivityResult) template.execute( new ITransactionCallback() { 
							
							@Override
							public Object doInTransaction( ITransactionStatus pStatus ) {
								return doPurgeSnpUserConnctedInfo(pUserConnectedIds);
							}
						}); 
	}
	/**
	 * delete USER_CONNECTION info for the given ids, or all of it when no id is given
	 * @return the purge result with its message, or the SQL error.
	 */
	private synchronized PurgeUserActivityResult doPurgeSnpUserConnctedInfo(
			Collection<Number> pUserConnectedIds)
	{
		DataSource masterDs = mOdiInstance.getMasterRepository().getDataSource();
		Connection conn = null;
		PreparedStatement stmt = null;
		try { 
			conn = masterDs.getConnection();
			conn.setAutoCommit(false);

			boolean isQuery = false;
			StringBuffer deleteStr = new StringBuffer();
			deleteStr.append("DELETE FROM SNP_USER_CONNECTED ");
			
			// A null or empty collection leaves out the WHERE clause, so every row of
			// SNP_USER_CONNECTED is deleted.
			if (pUserConnectedIds!=null && pUserConnectedIds.size()>0)
			{				
				// Each id is read through longValue, so a fractional Number is cut to its integer
				// part.
				Iterator<Number> ids = pUserConnectedIds.iterator();
				deleteStr.append(" WHERE I_USER_CONNECTED IN ( ");
				while(ids.hasNext()) {
					Number id = ids.next();
					long idValue = id.longValue();
					// Ids are written into the SQL text as long values rather than bound. For ids
					// 5 and 9 the text becomes "IN ( 5,9," and the trailing comma is then
					// replaced, giving "IN ( 5,9)". That replacement relies on at least one id,
					// which the size check above guarantees.
					deleteStr.append("" + idValue + ",");
				}
				// replace the trailing comma by the closing parenthesis
				deleteStr.setCharAt(deleteStr.length()-1, ')');

			}

			stmt = conn.prepareStatement(deleteStr.toString());
			int noOfRecords = stmt.executeUpdate();
			conn.commit();
			stmt.close();
			PurgeUserActivityResult result = new PurgeUserActivityResult();
			result.message = MessageFormat.format(SnpsI18NAccessor.getSingleton().getFailSafeKey(
		                BUNDLE_NAME, "security.userActivityPurged"), noOfRecords);
			return result;
		} catch (SQLException e) {
			PurgeUserActivityResult result = new PurgeUserActivityResult();
			result.message = e.getMessage();
			result.exception = e;
			return result;
		}
		finally
		{
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {}
		}
	}

	@Override
	public void writeUserActivityToFile(
			Collection<UserConnectedRecord> pUserActivityRecords, String pFilePathName, String pFileName,
			String pJavaCharset, boolean pOverWrite)  throws FileAlreadyExistException 
	{
		String masterName = mOdiInstance.getConfig().getMasterRepositoryDbInfo().getJdbcUsername();
		String masterReposUrl = mOdiInstance.getConfig().getMasterRepositoryDbInfo().getJdbcUrl();
		String masterRepoJndi = mOdiInstance.getConfig().getMasterRepositoryDbInfo().getJndiName();
		String masterReposConnection = "";
		
		String nlsName = SnpsI18NAccessor.getSingleton().getFailSafeKey(
                BUNDLE_NAME, "security.userConnFileHeaderNameTag");
		
		// With no JDBC user name the master repository is reached through JNDI, so the header
		// names the JNDI resource instead.
		if (masterName != null) 
		{
			masterReposConnection = nlsName + ": " +  masterName + " , URL: " + masterReposUrl;
		}
		else
		{
			masterReposConnection = "JNDI " + nlsName + ": " + masterRepoJndi;
		}
		
		writeUserActivityToFile(pUserActivityRecords, pFilePathName,pFileName, pJavaCharset, masterReposConnection, pOverWrite);
	}
	
	private void writeUserActivityToFile(
			Collection<UserConnectedRecord> pUserActivityRecords, String pFilePathName, String pFileName,
			String pJavaCharset, String pMasterConnectionStr, boolean pOverWrite)  throws FileAlreadyExistException 
	{

		checkPermission("report");
		
		String pathSeparator = System.getProperty("file.separator");
	
		// build the file name 	
		String fileName = pFilePathName + pathSeparator + pFileName;
		
		// if the file exists and overwrite is false, throw an exception
		File testfile = new File(fileName);
		// An existing file without overwrite fails before anything is opened. Otherwise the stream
		// below, opened without append, truncates it.
		if (testfile.exists() && !pOverWrite) {
			throw new FileAlreadyExistException("This file already exists.");
		}

		BufferedWriter writer = null;
		try
		{
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, false), pJavaCharset));
			String fileHeaderDesc = SnpsI18NAccessor.getSingleton().getFailSafeKey(
		                BUNDLE_NAME, "security.userConnFileHeaderDesc");

			String filerHeaderColumns = SnpsI18NAccessor.getSingleton().getFailSafeKey(
	                BUNDLE_NAME, "security.userConnFileHeaderColumns");
			
			String fileHeader = fileHeaderDesc + " " + pMasterConnectionStr + "\n"
				+ filerHeaderColumns + "\n";
			
			writer.write(fileHeader);
			
			if (pUserActivityRecords != null && pUserActivityRecords.size()>0) 
			{
				Iterator<UserConnectedRecord> users = pUserActivityRecords.iterator();
				while(users.hasNext()) {
					 UserConnectedRecord user = users.next();
					// Fields are separated by "|", one record per line. A null field prints as
					// "null", and times use the default Timestamp text form.
					String oneLine = 
						 user.getUsername()+ "|" +
						 user.getHostname() + "|" + 
						 user.getApplicationName() + "|" +
						 user.getLoginTime() + "|" + 
						 user.getLogoutTime() + "|" + 
						 user.getWorkRepositoryName() + "\n";
					writer.write(oneLine);
				}
			}
		}
		catch(Exception e)
		{
			// Any failure, including an unsupported charset name, is wrapped in an unchecked
			// exception. The lines written so far stay in the file.
			throw new RuntimeException(e);
		}
		finally
		{
			if (writer != null)
			{
				try 
				{
					// Flushing before close pushes out buffered lines. Errors here are ignored so
					// they do not replace an exception thrown above.
					writer.flush();
					writer.close();
				} 
				catch (Exception e) {}
			}
		}
	}

	@Override
	public void writeUserActivityToFile(
			UserActivitySearchFilter pUserActivitySearchFilter,
			String pFilePathName, String pFileName, String pJavaCharset, boolean pOverWrite) 
	throws SQLException, FileAlreadyExistException 
	{
		
		// Retrieval checks the report permission, and the file writer checks it again.
		Collection<UserConnectedRecord> result = retrieveUserConnectedInfo(pUserActivitySearchFilter);
		
		String masterName = mOdiInstance.getConfig().getMasterRepositoryDbInfo().getJdbcUsername();
		String masterReposUrl = mOdiInstance.getConfig().getMasterRepositoryDbInfo().getJdbcUrl();
		String nlsName = SnpsI18NAccessor.getSingleton().getFailSafeKey(
                BUNDLE_NAME, "security.userConnFileHeaderNameTag");
		// This overload always writes the JDBC user and URL form of the header.
		String masterReposConnection = nlsName + ": " +  masterName + " , URL: " + masterReposUrl;
		
		writeUserActivityToFile(result, pFilePathName, pFileName, pJavaCharset, masterReposConnection, pOverWrite);

		
	}

	@Override
	public long recordLoginHost() 
	{
		// run the recording in a new transaction
		ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW);

		TransactionTemplate template = new TransactionTemplate(mOdiInstance.getTransactionManager(), transactionDefinition);

		Long result = (Long) template.execute(new ITransactionCallback() { 
							
							@Override
							public Object doInTransaction( ITransactionStatus pStatus ) {
								long hostId = doRecordLoginHostInfo();
								return new Long(hostId);
							}
						}); 

		// The value is -1 when the host could not be recorded.
		return result.longValue();
	}

	
	/**
	 * synchronized method to log the host information into the SNP_HOST table. If 
	 * the host name is already present, update its host IP; otherwise, create 
	 * a new record.
	 * @return The I_HOST if the host name is found, or the new I_HOST created; -1 on failure.
	 */
	private synchronized long doRecordLoginHostInfo()
	{
		DataSource masterDs = mOdiInstance.getMasterRepository().getDataSource();
		Connection conn = null;
		PreparedStatement stmt = null;
		
		long result = -1;
		boolean found = false;
		try { 
			// synchronized keeps callers of this service instance from reading and incrementing
			// the same SNP_ENT_ID row at once. It gives no ordering across other JVMs.
			conn = masterDs.getConnection();
			conn.setAutoCommit(false);

			// build the query string to look up the host name
			String queryStr = " SELECT I_HOST FROM " + SNP_HOST + " WHERE HOST_NAME= ? ";
			// The host is identified by the local host name. Its address is written again on every
			// login because it may differ from the stored HOST_IP_NAME.
			InetAddress currentInetAdress = InetAddress.getLocalHost();
			String hostName = currentInetAdress.getHostName();
			String hostIp = currentInetAdress.getHostAddress();
			stmt = conn.prepareStatement(queryStr.toString());
			stmt.setString(1, hostName);

			ResultSet reset = stmt.executeQuery();
			if (reset.next()) 
			{
				found = true;
				result = reset.getLong(1);
				stmt.close(); 
				reset.close();
				// if we find this host name, we have the I_HOST value now
				}
				
				// if the host name is found, update HOST_IP_NAME in SNP_HOST for the host name
				if (found)
				{
					queryStr = "UPDATE " + SNP_HOST + " SET HOST_IP_NAME = ? WHERE HOST_NAME=?";
					stmt = conn.prepareStatement(queryStr.toString());
					stmt.setString(1, hostIp);
					stmt.setString(2, hostName);
					stmt.executeUpdate();
					conn.commit();
					stmt.close(); 
					return result;
				}
				else 
				{
					// The new SNP_HOST row and its sequence increment share this connection and
					// are committed in one step.
					long hostId = insertSnpHostRecord(hostIp, hostName, conn);
					conn.commit();
					return hostId;
				}
		
		} catch (SQLException e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) { }
			// Any failure, including a local host name that cannot be resolved, rolls back and
			// yields -1 instead of an exception, so callers must test for -1.
			return -1;
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) { }
			return -1;
		}
		finally
		{
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {}
		}
	}
	
	/**
	 * create new host name record in SNP_HOST
	 * @param hostIp The IP address.
	 * @param hostName The host name. 
	 * @param conn The connection to the master repository database, with a transaction started.
	 * @return the new I_HOST value inserted into SNP_HOST.
	 * @throws SQLException
	 */
	private long insertSnpHostRecord(String hostIp, String hostName, Connection conn) throws SQLException 
	{
		long id = getNextId(SNP_HOST, conn);
		String globalId = UUID.randomUUID().toString();

		StringBuffer sb = new StringBuffer(1500);		
		sb.append("insert into ").append(SNP_HOST).append(" (GLOBAL_ID,HOST_IP_NAME,HOST_NAME,I_HOST) values (?, ?, ?, ?)");

		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, globalId);
			stmt.setString(2, hostIp);
			stmt.setString(3, hostName);
			stmt.setLong(4, id);
			stmt.executeUpdate();
			stmt.close();
			return id;
		} catch (SQLException e) {
			throw e;
		} 
	}
	
	/**
	 * Generate the next ID in SNP_ENT_ID for the given table.
	 * @param pTableName the table name
	 * @param conn The connection to the master repository database, with a transaction started. 
	 * @return nextId The new ID for the new record.
	 * @throws SQLException
	 */
	private long getNextId(String pTableName, Connection conn)
	throws SQLException 
	{
		long id_to_use = 0;
		// SNP_ENT_ID holds, per table name, the last id handed out. The first call for a table
		// creates the row with 1 and returns 1. Later calls return ID_NEXT + 1 and store it, so
		// with ID_NEXT at 7 the caller gets 8 and the row then holds 8.
		if (!hasSeqenceRecord(pTableName, conn)) 
		{
			id_to_use = initializeSequenceRecord(pTableName, conn);
		} 
		else
		{
			id_to_use = updateNextId(pTableName, conn);
		}
		return id_to_use;
	}
	
	/**
	 * 
	 * @param pTableName the table name
	 * @param conn The connection to the master repository database, with a transaction started.
	 * @return true if the sequence record for the table exists, false otherwise.
	 * @throws SQLException
	 */
	private boolean hasSeqenceRecord(String pTableName, Connection conn) 
	throws SQLException 
	{
		String sql = "SELECT COUNT(*) FROM SNP_ENT_ID WHERE ID_TBL=?";
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, pTableName);
			ResultSet reset = stmt.executeQuery();
			int result = 0;
			if (reset.next()) {
				result = reset.getInt(1);
				stmt.close();
				reset.close();
			}
			// A count of zero means no sequence row exists yet for the table.
			if (result <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			throw e;
		} 
	}
	
	/**
	 * When the first record is inserted into the table, there is no sequence record for it.
	 * Create a new sequence record. The new sequence ID is 1.
	 * @param pTableName the table name
	 * @param conn The connection to the master repository database, with a transaction started.
	 * @return long value 1 for initial sequence ID.
	 * @throws SQLException
	 */
	private long initializeSequenceRecord(String pTableName, Connection conn)
	throws SQLException 
	{
		String sql = "INSERT INTO SNP_ENT_ID (ID_NEXT , ID_SEQ , ID_TBL) VALUES ( ?, ? , ?)";
		// The returned 1 matches the ID_NEXT written, so the following call through updateNextId
		// returns 2.
		int initialSeq = 1;
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(sql.toString());
			stmt.setLong(1, initialSeq);
			stmt.setInt(2, 1);
			stmt.setString(3, pTableName);
			stmt.executeUpdate();
			return initialSeq;
		} catch (SQLException e) {
			throw e;
		}
	}
	
	/**
	 * Increment sequence ID for the given table.
	 * @param pTableName the table name.
	 * @param conn The connection to the master repository database,  with a transaction.
	 * @return the next sequence ID.
	 * @throws SQLException
	 */
	private long updateNextId(String pTableName, Connection conn)
	throws SQLException 
	{
		String sql = "SELECT ID_NEXT FROM SNP_ENT_ID  WHERE ID_TBL= ?";
		// The read and the increment run on the caller's connection and transaction, so the id and
		// the record that uses it are committed or rolled back together.
		String sql2 = "UPDATE SNP_ENT_ID SET ID_NEXT=ID_NEXT+1  WHERE ID_TBL= ?";
		long result = 0;
		PreparedStatement stmt = null;
		try 
		{
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, pTableName);
			ResultSet reset = stmt.executeQuery();
			if (reset.next()) 
			{
				result = reset.getLong(1);
				stmt.close();
				reset.close();
			}
			// When no row is found, result stays 0, the caller gets 1, and the update touches
			// nothing.
			result = result +1;
			stmt = conn.prepareStatement(sql2.toString());
			stmt.setString(1, pTableName);
			stmt.executeUpdate();
			stmt.close();
			return result;
		} catch (SQLException e) {
			throw e;
		} 
	}

	@Override
	public long recordUserConnectionInfo(final long pHostId, final String pUsername) 
	{
		// run the recording in a new transaction
		ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW);

		TransactionTemplate template = new TransactionTemplate(mOdiInstance.getTransactionManager(), transactionDefinition);

		Long result = (Long) template.execute(new ITransactionCallback() { 
							
							@Override
							public Object doInTransaction( ITransactionStatus pStatus ) {
								long userConnectedId = doRecordUserConnectionInfo(pHostId, pUsername);
								return new Long(userConnectedId);
							}
						}); 

		// The value is -1 when the connection could not be recorded.
		return result.longValue();
	}

	
	/**
	 * synchronized method to log the user connection information into the SNP_USER_CONNECTED table. 
	 * @return The I_USER_CONNECTED value created, or -1 on failure.
	 */
	private synchronized long doRecordUserConnectionInfo(long hostId, String pUsername)
	{
		DataSource masterDs = mOdiInstance.getMasterRepository().getDataSource();
		Connection conn = null;
		PreparedStatement stmt = null;
		
		long result = -1;
		boolean found = false;

		try { 
			conn = masterDs.getConnection();
			conn.setAutoCommit(false);

			// Id allocation and the insert share this transaction. A failure rolls back both and
			// returns -1.
			long id = getNextId(SNP_USER_CONNECTED, conn);
			String globalId = UUID.randomUUID().toString();
			
			String datefct = getDataFunctiona(conn);
			StringBuffer sb = new StringBuffer(1500);		
			// The login time comes from the database date function placed in the SQL, so it reads
			// the database clock. That function sits between the fourth and fifth placeholders,
			// which is why USERNAME binds to 5 and WORK_REPOSITORY to 6.
			sb.append("insert into ").append(SNP_USER_CONNECTED).append(" (APPLICATION_NAME,GLOBAL_ID,I_HOST,I_USER_CONNECTED,LOGIN_TIME,USERNAME, WORK_REPOSITORY) values (?,?,?,?,").append(datefct).append(",?,?)");

			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, mOdiInstance.getLoginApplicationName());
			stmt.setString(2, globalId);
			stmt.setLong(3, hostId);
			stmt.setLong(4, id);
			stmt.setString(5, pUsername);
			
			// set the work repository name
			if (mOdiInstance.getWorkRepository() != null) {	
				stmt.setString(6,mOdiInstance.getWorkRepository().getName());
			} else {
				// Without an attached work repository the column is written as NULL.
				stmt.setString(6,null);
			}
			
			stmt.executeUpdate();
			stmt.close(); 
			conn.commit();

			return id;
		} catch (SQLException e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) { }
			return -1;
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) { }
			return -1;
		}
		finally
		{
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {}
		}
	}
	
	/**
	 * Reads the date function text of the master repository's technology so the calling SQL can
	 * use it verbatim. Returns null when no row matches or the query fails.
	 */
	private String getDataFunctiona(Connection conn) 
	{

		SnpConnect masterSnpConnect = mOdiInstance.getMasterRepository().getLegacyConnectionDef();

		// query the date function of the master repository technology
		PreparedStatement stmt = null;
		String result = null;
		try {
			String sql = "select  DATE_FCT from SNP_TECHNO, SNP_CONNECT where SNP_CONNECT.I_TECHNO = SNP_TECHNO.I_TECHNO and SNP_CONNECT.I_CONNECT = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, masterSnpConnect.getIConnect().getLongValue());
			stmt.executeQuery();
			ResultSet rset = stmt.getResultSet();
			if (rset.next()) {
				result = rset.getString(1);
			}
			return result;
		} catch (SQLException e) {
			return null;
		} 
	}
	
	
	@Override
	public void recordLogoutTimeOnUserConnectionInfo(final long pUserConnectedId) 
	{
		// run the recording in a new transaction
		ITransactionDefinition transactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW);

		TransactionTemplate template = new TransactionTemplate(mOdiInstance.getTransactionManager(), transactionDefinition);

		// The callback returns null, so nothing from the update reaches the caller.
		template.execute(new ITransactionCallback() { 
							
							@Override
							public Object doInTransaction( ITransactionStatus pStatus ) {

								doRecordLogoutTimeOnUserConnectionInfo(pUserConnectedId);
								return null;
							}
						}); 

	}

	
	/**
	 * synchronized method to log the logout time information into the SNP_USER_CONNECTED table. 
	 * @param pUserConnectedId The I_USER_CONNECTED value for the current user activity record.
	 */
	private synchronized void doRecordLogoutTimeOnUserConnectionInfo(long pUserConnectedId)
	{
		DataSource masterDs = mOdiInstance.getMasterRepository().getDataSource();
		Connection conn = null;
		PreparedStatement stmt = null;
		try { 
			conn = masterDs.getConnection();
			conn.setAutoCommit(false);

			String dateFnct = getDataFunctiona(conn);
			
			StringBuffer sb = new StringBuffer(1500);
			sb.append("update ").append(SNP_USER_CONNECTED)
				.append(" set LOGOUT_TIME=" + dateFnct + "  where I_USER_CONNECTED= ? ");

			stmt = conn.prepareStatement(sb.toString());
			stmt.setLong(1, pUserConnectedId);
			// An unknown id updates zero rows without error. Failures are rolled back and not
			// reported to the caller.
			stmt.executeUpdate();
			stmt.close();
			conn.commit();

		} catch (SQLException e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) { }
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e1) { }
		}
		finally
		{
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {}
		}
	}	
}
