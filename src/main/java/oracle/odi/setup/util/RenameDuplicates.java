/*
 * Finds objects in an ODI master repository and in each of its work repositories that share a name
 * within the same scope, and renames all but one so each name becomes unique. renameDuplicates
 * runs the profile pass on a master-only instance, then reads the work repository names and opens
 * a separate instance for each one. That instance goes through interfaces, folders, diagrams,
 * KMs/procedures and packages in turn. Each pass runs a GROUP BY query to find duplicate names,
 * then lists every row in that scope and updates the extra rows through shared query and update
 * helpers.
 */
package oracle.odi.setup.util;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.persistence.dwgobject.MasterRepositoryDwgObjectCallbackWithoutResult;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.WorkRepositoryDwgObjectCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.Authentication;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.setup.JdbcProperties;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.support.JdbcUtils;

public class RenameDuplicates {
	/**
	 * Must be set before getOdiInstance is called, because every instance builds its master
	 * connection from these properties.
	 */
	public JdbcProperties mMasterRepositoryJdbcProperties = null ;
	public String odiUserName = null;
	/**
	 * Must be non-null when getOdiInstance runs, since it is turned into a char array for
	 * authentication.
	 */
	public String odiUserPassword = null;
	
	/**
	 * Each name returned here gets its own ODI instance and its own full work-repository pass in
	 * renameDuplicates.
	 */
	public static final String SELECT_WORK="SELECT REP_NAME FROM SNP_REM_REP WHERE REP_TYPE='W'";

	
	// for interface
	public static final String SELECT_DUP_POP="SELECT POP_NAME, I_FOLDER, COUNT(*) FROM SNP_POP GROUP BY POP_NAME, I_FOLDER HAVING COUNT(POP_NAME) > 1 ";
	/**
	 * fixDuplicates reads the id from column 1 and the name from column 2; column 3, the shortcut
	 * reference, is read only when the pass is flagged as a shortcut pass.
	 */
	public static final String SELECT_POP="SELECT I_POP, POP_NAME, I_SC_POP FROM SNP_POP WHERE I_FOLDER=:I_FOLDER";
	/**
	 * Placeholders named "1" and "2" match the SnpsParam names that fixDuplicates binds: the new
	 * name, then the object id.
	 */
	public static final String UPDATE_POP="UPDATE SNP_POP SET POP_NAME=:1 WHERE I_POP=:2";
	
	
	// for profile
	public static final String SELECT_DUP_PROFILE="SELECT PROF_NAME, COUNT(*) FROM SNP_PROFILE " +
			"GROUP BY PROF_NAME HAVING COUNT(PROF_NAME) > 1";
	/**
	 * Has no filter, so profile names are compared across the whole master repository, matching
	 * the single-column grouping of SELECT_DUP_PROFILE.
	 */
	public static final String SELECT_PROFILE="SELECT I_PROF, PROF_NAME FROM SNP_PROFILE";
	public static final String UPDATE_PROF="UPDATE SNP_PROFILE SET PROF_NAME=:PROF_NAME WHERE I_PROF=:I_PROF";

	
	// for folder
	public static final String SELECT_DUP_FOLDER="SELECT FOLDER_NAME, I_PROJECT, PAR_I_FOLDER, COUNT(*) FROM SNP_FOLDER " +
			"GROUP BY FOLDER_NAME, I_PROJECT, PAR_I_FOLDER HAVING COUNT(FOLDER_NAME) > 1";
	/**
	 * renameFolder uses this form when the duplicate group has a parent folder;
	 * SELECT_FOLDER_NULL_PAR_FOL covers root folders, where an equality test against NULL would
	 * match nothing.
	 */
	public static final String SELECT_FOLDER="SELECT I_FOLDER, FOLDER_NAME FROM SNP_FOLDER WHERE I_PROJECT=:I_PROJECT AND PAR_I_FOLDER=:PAR_I_FOLDER";
	public static final String SELECT_FOLDER_NULL_PAR_FOL="SELECT I_FOLDER, FOLDER_NAME FROM SNP_FOLDER WHERE I_PROJECT=:I_PROJECT AND PAR_I_FOLDER IS NULL";
	public static final String UPDATE_FOLDER="UPDATE SNP_FOLDER SET FOLDER_NAME=:1 WHERE I_FOLDER=:2";

	
	// for diagram
	public static final String SELECT_DUP_DIAGRAM="SELECT DIAG_NAME, I_MOD, I_SMOD, COUNT(*) FROM SNP_DIAGRAM " +
			" WHERE I_MOD IS NOT NULL " +
			"GROUP BY  I_MOD, I_SMOD, DIAG_NAME HAVING COUNT(DIAG_NAME) > 1";
	/**
	 * Chosen by renameDiagram only when the grouped sub-model id is non-zero; otherwise the IS
	 * NULL variant below is used and I_SMOD is not bound.
	 */
	public static final String SELECT_DIAGRAM="SELECT I_DIAGRAM, DIAG_NAME FROM SNP_DIAGRAM WHERE I_MOD=:I_MOD AND I_SMOD=:I_SMOD";
	private static final String SELECT_DIAGRAM_NULL_SMOD="SELECT I_DIAGRAM, DIAG_NAME FROM SNP_DIAGRAM WHERE I_MOD=:I_MOD AND I_SMOD IS NULL";
	public static final String UPDATE_DIAGRAM="UPDATE SNP_DIAGRAM SET DIAG_NAME=:1 WHERE I_DIAGRAM=:2";
	
	
	// for procedure, km
	public static final String SELECT_DUP_TRT="SELECT TRT_NAME, I_PROJECT, I_FOLDER, TRT_TYPE, COUNT(*) FROM SNP_TRT " +
			" GROUP BY TRT_NAME, I_PROJECT, I_FOLDER, TRT_TYPE HAVING COUNT(TRT_NAME) > 1";
	/**
	 * renameTrt picks one of these three queries depending on which of project and folder came
	 * back as zero from getLong, and binds only the parameters that query names.
	 */
	public static final String SELECT_TRT="SELECT I_TRT, TRT_NAME FROM SNP_TRT WHERE TRT_TYPE=:TRT_TYPE AND I_PROJECT=:I_PROJECT AND I_FOLDER=:I_FOLDER ";
	public static final String SELECT_TRT_NULL_PROJ_FOLD="SELECT I_TRT, TRT_NAME FROM SNP_TRT WHERE TRT_TYPE=:TRT_TYPE AND I_PROJECT IS NULL AND I_FOLDER IS NULL ";
	public static final String SELECT_TRT_NULL_FOLD="SELECT I_TRT, TRT_NAME FROM SNP_TRT WHERE TRT_TYPE=:TRT_TYPE AND I_PROJECT=:I_PROJECT AND I_FOLDER IS NULL ";
	
	
	public static final String UPDATE_TRT="UPDATE SNP_TRT SET TRT_NAME=:1 WHERE I_TRT=:2";
	
	// for package
	public static final String SELECT_DUP_PACKAGE="SELECT PACK_NAME, I_FOLDER, COUNT(*) FROM SNP_PACKAGE " +
			"GROUP BY PACK_NAME, I_FOLDER HAVING COUNT(PACK_NAME) > 1";
	public static final String SELECT_PACKAGE="SELECT I_PACKAGE, PACK_NAME FROM SNP_PACKAGE WHERE I_FOLDER=:I_FOLDER";
	public static final String UPDATE_PACKAGE="UPDATE SNP_PACKAGE SET PACK_NAME=:1 WHERE I_PACKAGE=:2";

	/**
	 * Length caps passed to computeName: MAX_NAME for every work-repository object, MAX_PROF_NAME
	 * for profile names.
	 */
	public static final int MAX_NAME=400;
	public static final int MAX_PROF_NAME=35;
	
	//-----------------------------------------------------------------------------
	/**
	 * Creates an {@link oracle.odi.core.OdiInstance} configuration using the
	 * specified JDBC configuration for the master repository and, if given,
	 * the specified work repository.
	 * 
	 * @param masterDBJdbcProperties
	 *            the JDBC configuration that we need to build the OdiInstance.
	 * @param workRepositoryName
	 *            the work repository name, or null for none
	 * @return an instance configuration based on created configuration.
	 */
	protected OdiInstanceConfig createOdiInstanceConfig(JdbcProperties masterDBJdbcProperties,String workRepositoryName) {
		// Add master rep properties
		MasterRepositoryDbInfo masterInfo = new MasterRepositoryDbInfo(masterDBJdbcProperties.getUrl(),
				masterDBJdbcProperties.getDriver(), masterDBJdbcProperties .getUsername(),
				masterDBJdbcProperties.getPassword().toCharArray(),
				new PoolingAttributes());
		// A null work repository name leaves workInfo null, giving a master-only configuration;
		// renameDuplicates uses that for the profile pass and for listing work repositories.
		WorkRepositoryDbInfo workInfo = null;
		if (workRepositoryName != null) {
			workInfo = new WorkRepositoryDbInfo(workRepositoryName,
					new PoolingAttributes());
		}

		return new OdiInstanceConfig(masterInfo, workInfo);

	}

	//-----------------------------------------------------------------------------
	/**
	 * Convenience method for getting access to the ODI instance used
	 * by this utility to access the Oracle Data Integrator repositories.
	 * 
	 * @param pWorkRepoName
	 *            the work repository name
	 * @return OdiInstance represents an OdiInstance that we could
	 *         work on
	 */
	public OdiInstance getOdiInstance(String pWorkRepoName) {
		// Each call creates a new instance, so renameDuplicates ends up with one master instance
		// plus one per work repository.
		OdiInstance odiInstance = OdiInstance
				.createInstance(createOdiInstanceConfig(
						mMasterRepositoryJdbcProperties, pWorkRepoName));

		try {
			// Authentication is attached to the current thread, so the transactional passes that
			// follow must run on the thread that called this method.
			Authentication auth = odiInstance.getSecurityManager()
					.createAuthentication(odiUserName,
							odiUserPassword.toCharArray());
			odiInstance.getSecurityManager().setCurrentThreadAuthentication(
					auth);
		} catch (RuntimeException e) {
			System.out.println("Error while creating authentication for ODI instance.");
			// The instance is closed before rethrowing so a failed login does not leave the newly
			// created instance open.
			odiInstance.close();
			throw e;
		}
		return odiInstance;
	}

	//-----------------------------------------------------------------------------
	/**
	 * Convenience method for looking up any persisted entity in the repository.
	 * 
	 * @param odiInstance
	 *            the odi instance
	 * @param <T>
	 *            the type of entity we want to look up
	 * @param clazz
	 *            the type of entity we want to look up
	 * @param id
	 *            the numerical ID of the entity we want to look up
	 * @return the entity we wanted to look up identified by <code>id<code>
	 */
	protected static <T> T findOdiEntityById(OdiInstance odiInstance,Class<T> clazz, Long id) {
		// clazz.cast checks the type of the entity returned by findById and returns it typed as T.
		IOdiEntity entity = odiInstance.getTransactionalEntityManager().findById(clazz,id);
		return clazz.cast(entity);
	}

	/**
	 * Convenience method for processing a row in the given sql
	 * 
	 * @param pDesignRepoConnection
	 *            the design repository connection
	 * @param pSqlQuery
	 *            the sql that we want to execute
	 * @param pParams
	 *            the sql query parameters
	 * @param pRowCallbackHandler
	 *            the call back handler when we operate on each row in the
	 *            result set
	 */
	protected static void executeQuery(
			DwgConnectConnection pDesignRepoConnection, String pSqlQuery,
			Vector<SnpsParam> pParams,
			RowCallbackHandler pRowCallbackHandler) throws SQLException,
			DataAccessException, SnpsQueryException {
		// Builds a fresh SnpsQuery on the caller's connection for each call; a null parameter
		// vector runs the SQL without binding anything.
		SnpsQuery query = new SnpsQuery();
		query.setDbConnection(pDesignRepoConnection.getConnectConnection());
		query.setSqlTxt(pSqlQuery);
		if (pParams != null) {
			query.setParams(pParams);
		}
		try {

			// Every row is handed to the callback while the result set is still open, so callbacks
			// such as the duplicate-group handlers can run further queries and updates before the
			// next row is read.
			ResultSet rs = query.executeQuery();
			try {
				while (rs.next()) {
					pRowCallbackHandler.processRow(rs);
				}
			} finally {
				// The nested finally blocks close the result set first and the query second, even
				// if the callback throws.
				JdbcUtils.closeResultSet(rs);
			}

		} finally {
			query.close();
		}
	}

	// -----------------------------------------------------------------------------
	/**
	 * Convenience method for updating rows with the given parameter.
	 * 
	 * @param pDesignRepoConnection
	 *            the design repository connection
	 * @param pSqlQuery
	 *            the sql that we want to execute
	 * @param pParams
	 *            the sql query parameters
	 */

	protected static int executeUpdate(
			DwgConnectConnection pDesignRepoConnection, String pSqlQuery,
			Vector<SnpsParam> pParams) throws SQLException,
			SnpsQueryException {

		SnpsQuery query = new SnpsQuery();

		query.setDbConnection(pDesignRepoConnection.getConnectConnection());
		query.setSqlTxt(pSqlQuery);
		if (pParams != null) {
			query.setParams(pParams);
		}
		try {
			// Returns the value of query.executeUpdate(); callers here ignore it.
			return query.executeUpdate();
		} catch (SQLException e) {
			// On failure the SQL text and every bound name=value pair are printed before the
			// original exception is rethrown, so the row that failed can be identified.
			StringBuilder builder = new StringBuilder();
			Vector<SnpsParam> params = query.getParams();
			for (SnpsParam snpsParam : params) {
				builder.append(snpsParam.getName()).append("=").append(
						snpsParam.getRawValue()).append(", ");
			}
			System.out.println("Query: " + pSqlQuery + ", Parameter: "
					+ builder.toString());
			throw e;
		} finally {
			query.close();
		}

	}
	/**
	 * Appends "_" plus the suffix, cutting the end of proposedName just enough to stay within
	 * maxLength. The underscore and suffix together must fit inside maxLength; otherwise the
	 * substring end index goes negative.
	 */
	public static String computeName(String proposedName, int suffix, int maxLength) {
		String suffixStr = Integer.toString(suffix);
		String underscoreStr = "_";
		int len = proposedName.length() + underscoreStr.length() + suffixStr.length();
		int extraLen = len - maxLength;
		// Example: a 34-character name, suffix 12 and maxLength 35 give len 37 and extraLen 2, so
		// the first 32 characters plus "_12" are kept, exactly 35 characters.
		if (extraLen > 0) {
			return proposedName.substring(0, proposedName.length() - extraLen) + underscoreStr + suffixStr;
		} else {
			return proposedName + underscoreStr + suffixStr;
		}
	}
	
	private void fixDuplicates(String pName, Vector<SnpsParam> params, final DwgConnectConnection pTargetConnection,
			String selectSql, String updateSql)  {	
		// Convenience overload for passes without shortcut handling; it forwards with isShortcut
		// false.
		fixDuplicates(pName, params, pTargetConnection,
				selectSql,updateSql,false);
	}

	private void fixDuplicates(String pName, Vector<SnpsParam> params, final DwgConnectConnection pTargetConnection,
			String selectSql, String updateSql, boolean isShortcut) {		
		try {
			// nameSet collects every name already used in the scope; list collects the ids of rows
			// that carry the duplicated name, in the order the query returned them.
			final String duplicatedName = pName;
			final Set<String> nameSet = new HashSet<String>();
			final List<Long> list = new ArrayList<Long>();
			// Holds the shortcut references already seen for this name, so a second shortcut to
			// the same reference can be spotted.
			final Set<Long> scSet = new HashSet<Long>();
			executeQuery(pTargetConnection, selectSql, params,
				new RowCallbackHandler() {
					
					@Override
					public void processRow(ResultSet rs) throws SQLException {
						boolean isRename = true;
						long ipop = rs.getLong(1);
						String name = rs.getString(2);
						long isc=0;
						// Rows with the duplicated name become rename candidates; every other name
						// goes into nameSet so generated names never collide with it.
						if (duplicatedName.equals(name)) {						
							if (isShortcut) {
								isc = rs.getLong(3);
								// A zero reference, which is how getLong reports NULL, means the
								// row is not a shortcut, so it is always kept as a candidate.
								if (isc != 0) {
									if (scSet.contains(isc)) {
										// A second shortcut with the same name and the same
										// reference is left out of list, so it is neither renamed
										// nor counted as the kept original; only a warning is
										// printed.
										isRename = false;
										System.out.println("!!!! WARNING: Please remove the shortcut interface as there is other shortcut in the same folder with same reference interface: id = " + ipop + ", name =" + name);
									} else {
										scSet.add(isc);
									}
								}
							}
							if (isRename) {
								list.add(ipop);
							}
						} else {
							nameSet.add(name);
						}
					}
				});

			// popCount is shared across all candidates, so suffixes keep growing instead of
			// restarting for each row.
			int popCount = 1;
			for (Long id : list) {
				// The first candidate finds the name missing from nameSet, keeps it, and adds it;
				// every later candidate is renamed.
				if (nameSet.contains(duplicatedName)) {				
					String newName = null;
					while (newName == null) {
						// Example: rows A, B and C are all named LOAD and LOAD_1 already exists. A
						// keeps LOAD. For B, LOAD_1 is taken, so B becomes LOAD_2. For C, popCount
						// is now 3, so C becomes LOAD_3.
						String nName = computeName(duplicatedName, popCount, MAX_NAME);
						if (!nameSet.contains(nName)) {
							newName = nName;					
							// Adding the new name at once stops a later candidate, or a later loop
							// turn, from choosing the same name.
							nameSet.add(newName);
						}
						popCount++;					
					}
					Vector<SnpsParam> updateParams = new Vector<SnpsParam>();						
					updateParams = new Vector<SnpsParam>();
					// Parameter names "1" and "2" match the placeholders in the update SQL; the id
					// is wrapped in DbInt and bound as NUMERIC.
					updateParams.add(new SnpsParam(newName,
							Types.VARCHAR, "1"));
					updateParams.add(new SnpsParam(new DbInt(id.longValue()), Types.NUMERIC,
							"2"));
					System.out.println("**** Object id =" + id + ", new name="
							+ newName);
					// The update runs on the same connection and inside the same transaction as
					// the duplicate scan that led here.
					executeUpdate(pTargetConnection, updateSql, updateParams);
				} else {				
					nameSet.add(duplicatedName);
				}
			}
		} catch (Exception e) {
			// Checked exceptions from the query and update helpers are wrapped, so they pass
			// unchanged through the RowCallbackHandler and transaction callbacks that call this
			// method.
			throw new RuntimeException(e);
		}			
	}

	
	
	public void renameDuplicates() {
		// A null work repository name gives a master-only instance, used both for the profile pass
		// and for reading the work repository list.
		OdiInstance masterOdiInstance = getOdiInstance(null);		
		renameMasterDuplicates(masterOdiInstance);		
		List<String> wlist = getWorkNames(masterOdiInstance);
		for (String w : wlist) {
			System.out.println("== work repo name :" + w);
			// Each work repository is handled one at a time, with its own instance and its own set
			// of transactions.
			renameWorkDuplicates(w);
		}
	}
	
	
	/**
	 * Same keep-first, rename-the-rest algorithm as fixDuplicates, except that the whole profile
	 * table is one scope, parameters are bound by column name, and names are capped at
	 * MAX_PROF_NAME.
	 */
	private void fixDuplicatedProfile(String pName, final DwgConnectConnection pTargetConnection)  {		
		
		try {
			final String duplicatedName = pName;
			final Set<String> nameSet = new HashSet<String>();
			final List<Long> list = new ArrayList<Long>();
			executeQuery(pTargetConnection, SELECT_PROFILE, null,
					new RowCallbackHandler() {
						
						@Override
						public void processRow(ResultSet rs) throws SQLException {
							long iprof = rs.getLong(1);
							String name = rs.getString(2);
							if (duplicatedName.equals(name)) {						
								list.add(iprof);
							} else {
								nameSet.add(name);
							}
						}
					});

			// The counter is shared across candidates, as in fixDuplicates, so every renamed
			// profile gets a larger suffix than the one before.
			int count = 1;
			for (Long id : list) {
				if (nameSet.contains(duplicatedName)) {				
					String newName = null;
					while (newName == null) {
						// Example: a 34-character profile name with suffix 1 is 36 characters
						// long, so computeName cuts one character from the base to stay within 35.
						String nName = computeName(duplicatedName, count, MAX_PROF_NAME);
						if (!nameSet.contains(nName)) {
							newName = nName;					
							nameSet.add(newName);
						}		
						count++;
					}
					
					Vector<SnpsParam> updateParams = new Vector<SnpsParam>();
					updateParams = new Vector<SnpsParam>();
					updateParams.add(new SnpsParam(newName, Types.VARCHAR,
							"PROF_NAME"));
					updateParams.add(new SnpsParam(new DbInt(id.longValue()), Types.NUMERIC,
							"I_PROF"));
					System.out.println("==== prof id =" + id + ", name="
							+ newName);
					
					executeUpdate(pTargetConnection, UPDATE_PROF, updateParams);
				} else {				
					nameSet.add(duplicatedName);
				}
			}		
		} catch (Exception e) {
			throw new RuntimeException(e);
		}			
	}
	
	/**
	 * Every duplicate profile group is found and fixed inside one outer transaction that the
	 * nested DWG template joins.
	 */
	private void renameMasterDuplicates(final OdiInstance odiInstance) {
		System.out.println("==== Check Duplicate Profiles ====");
		TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
		template.execute(new ITransactionCallback()  {
			@Override
			public Object doInTransaction(ITransactionStatus pStatus) {				
				try {
				    
					// PROPAGATION_REQUIRED lets the DWG object template join the transaction
					// already opened by TransactionTemplate instead of starting a second one.
					TransactionalDwgObjectTemplate tx = new TransactionalDwgObjectTemplate(odiInstance,
							new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED));				
					tx.execute(new MasterRepositoryDwgObjectCallbackWithoutResult() {				
						@Override
						public void doActionWithoutResult(DwgSecurityManager pSecurityToken, final DwgConnectConnection pMasterRepository)
								throws SQLMasterReposException {								
							try {
								// fixDuplicatedProfile is called from inside the row callback, so
								// each group's updates run while the duplicate-group cursor is
								// still open on the same master connection.
								executeQuery(pMasterRepository, SELECT_DUP_PROFILE, null,
										new RowCallbackHandler() {							
											@Override
											public void processRow(ResultSet rs) throws SQLException {								
												String name = rs.getString(1);
												long count = rs.getLong(2);	
												System.out.println("==== Duplicate Profile name: " +  name + ", count:" + count);
												fixDuplicatedProfile(name, pMasterRepository);						
											}
										});						
							} catch (Exception e) {
							  throw new RuntimeException("Exception:", e);
							}	
						}					
					});
					return null;
				} catch (Exception e) {
				  throw new RuntimeException(e);
				}		
			}
		});

	}
	
	/**
	 * Reads the work repository names through the same transaction setup as the profile pass; the
	 * list is filled by the row callback and returned after the transaction ends.
	 */
	private List<String> getWorkNames(final OdiInstance odiInstance) {

		final List<String> wlist = new ArrayList<String>();
		TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
		template.execute(new ITransactionCallback()  {
			@Override
			public Object doInTransaction(ITransactionStatus pStatus) {				
				try {
					TransactionalDwgObjectTemplate tx = new TransactionalDwgObjectTemplate(odiInstance,
							new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED));				
					tx.execute(new MasterRepositoryDwgObjectCallbackWithoutResult() {				
						@Override
						public void doActionWithoutResult(DwgSecurityManager pSecurityToken, final DwgConnectConnection pMasterRepository)
								throws SQLMasterReposException {								
							try {
								executeQuery(pMasterRepository, SELECT_WORK, null,
										new RowCallbackHandler() {							
											@Override
											public void processRow(ResultSet rs) throws SQLException {								
												wlist.add(rs.getString(1));
											}
								});						
							} catch (Exception e) {
							  throw new RuntimeException("Exception:", e);
							}	
						}					
					});
					return null;
				} catch (Exception e) {
				  throw new RuntimeException(e);
				}		
			}
		});	

		return wlist;
	}



	/**
	 * Shared pass for object types whose duplicate query returns name, folder id and count in that
	 * order. The select SQL must take exactly one :I_FOLDER parameter, because that is the only
	 * one bound.
	 */
	private void renameObject(final OdiInstance odiInstance, final String selectDupSql, 
			final String selectSql, final String updateSql, final boolean isShortcut) {
		
		TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
		template.execute(new ITransactionCallback()  {
			@Override
			public Object doInTransaction(ITransactionStatus pStatus) {				
				try {
				    
					TransactionalDwgObjectTemplate tx = new TransactionalDwgObjectTemplate(odiInstance,
							new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED));				
					tx.execute(new WorkRepositoryDwgObjectCallbackWithoutResult() {				
						@Override
						public void doActionWithoutResult(DwgSecurityManager pSecurityToken,
								final DwgConnectConnection pMasterRepository,
								final DwgConnectConnection pWorkRepository) {						
							try {								
								// The whole pass for one object type runs in one transaction on
								// the work repository connection; the master connection the
								// callback receives is not used.
								executeQuery(pWorkRepository, selectDupSql, null,
										new RowCallbackHandler() {							
											@Override
											public void processRow(ResultSet rs) throws SQLException {								
												String name = rs.getString(1);
												long ifolder = rs.getLong(2);
												long count = rs.getLong(3);
												System.out.println("==== Duplicate object name: " +  name + ", count:" + count);
												Vector<SnpsParam> params = new Vector<SnpsParam>();												
												// The folder id from column 2 is the only scope
												// value, so the duplicate query has to group by name
												// and folder alone.
												params.add(new SnpsParam(ifolder,
														Types.NUMERIC, "I_FOLDER"));											
												
												fixDuplicates(name, params, pWorkRepository, selectSql, 
														updateSql, isShortcut);
											}								
										});						
							} catch (Exception e) {
							  throw new RuntimeException("Exception:", e);
							}	
						}				
					});
					return null;
				} catch (Exception e) {
				  throw new RuntimeException(e);
				}	
			}
		});
	}
	
	
	/**
	 * Folder duplicates are scoped by project and parent folder, so the folder pass builds its own
	 * parameters and picks its query per group instead of using renameObject.
	 */
	private void renameFolder(final OdiInstance odiInstance) {
		TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
		template.execute(new ITransactionCallback()  {
			@Override
			public Object doInTransaction(ITransactionStatus pStatus) {				
				try {
				    
					TransactionalDwgObjectTemplate tx = new TransactionalDwgObjectTemplate(odiInstance,
							new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED));				
					tx.execute(new WorkRepositoryDwgObjectCallbackWithoutResult() {				
						@Override
						public void doActionWithoutResult(DwgSecurityManager pSecurityToken,
								final DwgConnectConnection pMasterRepository,
								final DwgConnectConnection pWorkRepository) {						
							try {								
								executeQuery(pWorkRepository, SELECT_DUP_FOLDER, null,
										new RowCallbackHandler() {							
											@Override
											public void processRow(ResultSet rs) throws SQLException {								
												String name = rs.getString(1);
												long iproject = rs.getLong(2);
												long ifolder = rs.getLong(3);
												long count = rs.getLong(4);	
												System.out.println("==== Duplicate Folder name: " + name  +  ", count:" + count);
												Vector<SnpsParam> params = new Vector<SnpsParam>();
												params.add(new SnpsParam(iproject,
														Types.NUMERIC, "I_PROJECT"));
												
												String selectSql=null;
												// getLong returns 0 for a NULL parent folder, so
												// zero selects the root-folder query and
												// PAR_I_FOLDER is left unbound.
												if (ifolder==0) {
													selectSql=SELECT_FOLDER_NULL_PAR_FOL;
												} else {
													params.add(new SnpsParam(ifolder,
														Types.NUMERIC, "PAR_I_FOLDER"));
													selectSql=SELECT_FOLDER;
												}
												
												fixDuplicates(name, params, pWorkRepository, selectSql, UPDATE_FOLDER);
											}								
										});						
							} catch (Exception e) {
							  throw new RuntimeException("Exception:", e);
							}	
						}				
					});
					return null;
				} catch (Exception e) {
				  throw new RuntimeException(e);
				}			
			}
		});

	}


	private void renameDiagram(final OdiInstance odiInstance) {

		TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
		template.execute(new ITransactionCallback()  {
			@Override
			public Object doInTransaction(ITransactionStatus pStatus) {				
				try {
				    
					TransactionalDwgObjectTemplate tx = new TransactionalDwgObjectTemplate(odiInstance,
							new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED));				
					tx.execute(new WorkRepositoryDwgObjectCallbackWithoutResult() {				
						@Override
						public void doActionWithoutResult(DwgSecurityManager pSecurityToken,
								final DwgConnectConnection pMasterRepository,
								final DwgConnectConnection pWorkRepository) {						
							try {								
								executeQuery(pWorkRepository, SELECT_DUP_DIAGRAM, null,
										new RowCallbackHandler() {							
											@Override
											public void processRow(ResultSet rs) throws SQLException {		
												String name = rs.getString(1);
												long imod = rs.getLong(2);
												long ismod = rs.getLong(3);
												long count = rs.getLong(4);										
												System.out.println("==== Duplicate Diagram name: " +  name + ", count:" + count);
												Vector<SnpsParam> params = new Vector<SnpsParam>();
												params.add(new SnpsParam(imod,
														Types.NUMERIC, "I_MOD"));
												// The null-sub-model query is the default, and I_MOD
												// is always bound; SELECT_DUP_DIAGRAM already drops
												// rows with a null I_MOD.
												String selectSql=SELECT_DIAGRAM_NULL_SMOD;
												// A zero here stands for a NULL sub-model
												// because getLong maps NULL to 0.
												if (ismod!=0) {
													params.add(new SnpsParam(ismod,
														Types.NUMERIC, "I_SMOD"));
													selectSql=SELECT_DIAGRAM;
												}
												
												fixDuplicates(name, params, pWorkRepository, selectSql, UPDATE_DIAGRAM);
											}								
										});						
							} catch (Exception e) {
							  throw new RuntimeException("Exception:", e);
							}	
						}				
					});
					return null;
				} catch (Exception e) {
				  throw new RuntimeException(e);
				}	
			
			}
		});
	}


	private void renameTrt(final OdiInstance odiInstance) {
		TransactionTemplate template = new TransactionTemplate(odiInstance.getTransactionManager());
		template.execute(new ITransactionCallback()  {
			@Override
			public Object doInTransaction(ITransactionStatus pStatus) {				
				try {
				    
					TransactionalDwgObjectTemplate tx = new TransactionalDwgObjectTemplate(odiInstance,
							new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRED));				
					tx.execute(new WorkRepositoryDwgObjectCallbackWithoutResult() {				
						@Override
						public void doActionWithoutResult(DwgSecurityManager pSecurityToken,
								final DwgConnectConnection pMasterRepository,
								final DwgConnectConnection pWorkRepository) {						
							try {								
								executeQuery(pWorkRepository, SELECT_DUP_TRT, null,
										new RowCallbackHandler() {							
											@Override
											public void processRow(ResultSet rs) throws SQLException {								
												String name = rs.getString(1);
												long iproject = rs.getLong(2);
												long ifolder = rs.getLong(3);
												String type = rs.getString(4);
												long count = rs.getLong(5);										
												// Each group is keyed by name, project, folder and
												// type, so TRT_TYPE is always bound and the other
												// bindings depend on which ids are zero.
												System.out.println("==== Duplicate km, procedure name: " +  name + ", count:" + count);
												String selectsql=null;
												Vector<SnpsParam> params = new Vector<SnpsParam>();
												params.add(new SnpsParam(type,
														Types.VARCHAR, "TRT_TYPE"));
												// Zero folder and zero project select the global
												// query; zero folder alone selects the project-level
												// query; otherwise both ids are bound.
												if (ifolder==0) {
													if (iproject==0) {
														selectsql=SELECT_TRT_NULL_PROJ_FOLD;
													} else {
														selectsql=SELECT_TRT_NULL_FOLD;
														params.add(new SnpsParam(iproject,
																Types.NUMERIC, "I_PROJECT"));
													}	
												} else {
													params.add(new SnpsParam(ifolder,
														Types.NUMERIC, "I_FOLDER"));
													params.add(new SnpsParam(iproject,
														Types.NUMERIC, "I_PROJECT"));
													selectsql=SELECT_TRT;
												}
												
												fixDuplicates(name, params, pWorkRepository, selectsql, UPDATE_TRT);
											}								
										});						
							} catch (Exception e) {
							  throw new RuntimeException("Exception:", e);
							}	
						}				
					});
					return null;
				} catch (Exception e) {
				  throw new RuntimeException(e);
				}	
			}
		});
	}

	private void renameWorkDuplicates(String pWorkRepoName) {		
		// Each pass below opens its own transaction, so a failure stops the later passes but does
		// not undo passes that have already finished.
		OdiInstance odiInstance = getOdiInstance(pWorkRepoName);			
			//Interface
			System.out.println("==== Check Duplicate Interfaces ====");
			// Only the interface pass sets isShortcut, so only it reads the shortcut reference
			// column and skips repeated shortcuts.
			renameObject(odiInstance, SELECT_DUP_POP, SELECT_POP, UPDATE_POP, true);
			
			//Folder
			System.out.println("==== Check Duplicate Folders ====");
			renameFolder(odiInstance);
			
			
			//Diagram
			System.out.println("==== Check Duplicate Diagrams ====");
			renameDiagram(odiInstance);
			
			
			//KM and Procedure
			System.out.println("==== Check Duplicate KMs/Procedures ====");
			renameTrt(odiInstance);
			
			//Package
			System.out.println("==== Check Duplicate Packages ====");
			renameObject(odiInstance, SELECT_DUP_PACKAGE, SELECT_PACKAGE, UPDATE_PACKAGE, false);
			
	}

	/**
	 * Takes six positional arguments: master JDBC URL, driver, user and password, then the ODI
	 * user and password; it fills the fields and starts the full rename run.
	 */
	public static void main(String[] args) {
		if (args==null || args.length!=6) { 
			System.out.println("Usage: RenameDuplicates <master repos jdbc url> <master repos jdbc driver> <master user> <master pwd> <odi user> <odi pwd>");
			System.out.println(" e.g.: RenameDuplicates jdbc:oracle:thin:@<host:port:sid> oracle.jdbc.OracleDriver master masterpwd odi odipwd");
		}
		
		RenameDuplicates rd = new RenameDuplicates();
		
		// The placeholder defaults apply only when no arguments are given.
		String masterRepositoryJdbcUrl= args.length>0? args[0]: "jdbc:oracle:thin:@<host:port:sid>";
		String masterRepositoryJdbcDriver= args.length>0? args[1]: "oracle.jdbc.OracleDriver";
		String masterRepositoryJdbcUser= args.length>0? args[2]: "<Master User>";
		String masterRepositoryJdbcPassword= args.length>0? args[3]: "<Master Pwd>";
		
		rd.odiUserName= args.length>0? args[4]: "<ODI User>";
		rd.odiUserPassword= args.length>0? args[5]: "<ODI Pwd>";
		
		rd.mMasterRepositoryJdbcProperties = new JdbcProperties(
				masterRepositoryJdbcUrl, masterRepositoryJdbcDriver,
				masterRepositoryJdbcUser, masterRepositoryJdbcPassword);
		rd.renameDuplicates();
	}
	
}
