/*
 * Reads locations, execution tasks and task parameters from repository views over one JDBC
 * connection that is prepared once for a workspace. getInstance wraps the given DataSource in a
 * SingleConnectionDataSource unless it already is one, enables the OWB_USER role and selects the
 * workspace on that connection, and only then builds the explorer, so every later query runs in
 * that session. Each query maps rows through a small row mapper and turns Spring's
 * DataAccessException into OwbAccessException naming the object and workspace. Callers must call
 * release when done.
 */
package oracle.odi.owb.support;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import oracle.odi.owb.IOwbRuntimeRepositoryExplorer;
import oracle.odi.owb.OwbAccessException;
import oracle.odi.owb.model.OwbExecTask;
import oracle.odi.owb.model.OwbExecTaskParameter;
import oracle.odi.owb.model.OwbLocation;
import oracle.odi.owb.model.OwbParameterKind;
import oracle.odi.owb.model.OwbParameterMode;
import oracle.odi.owb.model.OwbTaskType;
import oracle.odi.owb.resources.Messages;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * OWB Runtime repository browsing implementation.
 * 
 * Works directly on the OWB Runtime repository. Uses OWBSYS views.
 * 
 * 
 */
public class OwbRuntimeRepositoryExplorerImpl implements IOwbRuntimeRepositoryExplorer {

	/**
	 * Built over repositoryDataSource, so queries run on the session where the role and workspace
	 * were set.
	 */
	private SimpleJdbcTemplate simpleJdbcTemplate;

	/**
	 * Used only as an argument to error messages.
	 */
	private String workspaceName;

	/**
	 * Holds the single connection; release destroys it.
	 */
	private SingleConnectionDataSource repositoryDataSource;


	/**
	 * Joins location and task names in error messages, e.g. location L1 and task T1 give "L1/T1".
	 */
	private static final String NAME_SEP = "/";

	/**
	 * Prevent instantiation.
	 */
	private OwbRuntimeRepositoryExplorerImpl(SingleConnectionDataSource pOwbRepositoryDataSource, String pWorkspaceName) {
		// Reached only from getInstance after the session is prepared; the template shares this
		// same single connection.
		this.repositoryDataSource = pOwbRepositoryDataSource;
		this.simpleJdbcTemplate = new SimpleJdbcTemplate(pOwbRepositoryDataSource);
		this.workspaceName = pWorkspaceName;
	}


	/**
	 * A SingleConnectionDataSource from the caller is reused as is; any other DataSource has one
	 * connection taken and wrapped with suppressClose true, so close calls from the templates
	 * leave it open. If setup fails, only a connection opened here is destroyed before the
	 * exception is rethrown.
	 */
	public static OwbRuntimeRepositoryExplorerImpl getInstance(DataSource pOwbRepositoryDataSource, final String pWorkspaceName) throws OwbAccessException {
		SingleConnectionDataSource singleConnectionDataSource;
		try {
			singleConnectionDataSource = pOwbRepositoryDataSource instanceof SingleConnectionDataSource ? (SingleConnectionDataSource) pOwbRepositoryDataSource : new SingleConnectionDataSource(pOwbRepositoryDataSource.getConnection(), true);
		} catch (SQLException e) {
			throw new OwbAccessException(e,  Messages.OWB_UNEXPECTED_ERROR, pWorkspaceName);
		}
		JdbcTemplate jdbcTemplate = new JdbcTemplate(singleConnectionDataSource);

		try {
			// All setup steps run on the one shared connection, so their session state carries
			// into later queries.
			initOwbRuntimeRepository(jdbcTemplate, pWorkspaceName);
		} catch (RuntimeException e) {
			// Reference comparison that is true only when a new wrapper was created above, so a
			// caller-supplied data source is left to its owner.
			if (singleConnectionDataSource != pOwbRepositoryDataSource) {
				singleConnectionDataSource.destroy();
			}
			throw e;
		}

		return new OwbRuntimeRepositoryExplorerImpl(singleConnectionDataSource, pWorkspaceName);
	}


	/**
	 * Runs three steps in order: enable the OWB_USER role, select the workspace through
	 * SET_WORKSPACE, then call START_ENABLE_OWB_ROLES. Each failure becomes an OwbAccessException
	 * with its own message, and the remaining steps are skipped.
	 */
	private static void initOwbRuntimeRepository(JdbcTemplate pJdbcTemplate, final String pWorkspaceName) {
		try {
			pJdbcTemplate.execute("SET ROLE OWB_USER");
		} catch (DataAccessException e) {
			throw new OwbAccessException(e,  Messages.OWB_CANNOT_SET_OWB_USER_ROLE);
		}
		try {
			pJdbcTemplate.call(
					new CallableStatementCreator() {
						public CallableStatement createCallableStatement(Connection con) throws SQLException {
							CallableStatement cs = con.prepareCall("{CALL OWBSYS.WB_WORKSPACE_MANAGEMENT.SET_WORKSPACE(?)}");
							// The workspace name is bound as a parameter rather than joined into
							// the call text.
							cs.setString(1, pWorkspaceName);
							return cs;
						}
					},
					Collections.EMPTY_LIST);	
		} catch (DataAccessException e) {
			throw new OwbAccessException(e,  Messages.OWB_CANNOT_SET_OWB_WORKSPACE, pWorkspaceName);
		}
		try {
			pJdbcTemplate.call(
					new CallableStatementCreator() {
						public CallableStatement createCallableStatement(Connection con) throws SQLException {
							return con.prepareCall("{CALL OWBSYS.START_ENABLE_OWB_ROLES}");
							}
					},
					Collections.EMPTY_LIST);
		} catch (DataAccessException e) {
			throw new OwbAccessException(e,  Messages.OWB_UNEXPECTED_ERROR, pWorkspaceName);
		}
	}


	/**
	 * Returns the single-connection source the explorer itself queries through, so users share its
	 * session.
	 */
	public DataSource getRepositoryDataSource() {
		return this.repositoryDataSource;
	}

	/**
	 * When getInstance did the wrapping, close on the returned connection is suppressed, so only
	 * release ends the session.
	 */
	public Connection getOwbConnection() throws OwbAccessException {
		try {
			return this.repositoryDataSource.getConnection();
		} catch (SQLException e) {
			throw new OwbAccessException(e,  Messages.OWB_UNEXPECTED_ERROR, workspaceName);
		}
	}

	/**
	 * This method must be called by the consumer to release resources. Here it is the JDBC connection.
	 */
	public void release() {
		// Destroys the data source even when the caller supplied it already wrapped, which closes
		// its connection.
		this.repositoryDataSource.destroy();
	}

	/**
	 * No WHERE clause; an empty view yields an empty collection rather than an error.
	 */
	@Override
	public Collection<OwbLocation> getAllLocations() throws OwbAccessException {
		try {
			String sql = "SELECT LOCATION_NAME, LOCATION_TYPE, LOCATION_TYPE_VERSION FROM OWBSYS.OWB_ODI_LOCATIONS";
			return simpleJdbcTemplate.query(sql, new OwbLocationRowMapper());
		} catch (DataAccessException e) {
			throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_ERROR, workspaceName);
		}
	}

	/**
	 * queryForObject needs exactly one row, so no match or duplicate names raise a
	 * DataAccessException, reported with the location name.
	 */
	@Override
	public OwbLocation getLocation(String pLocationName) throws OwbAccessException {
		try {
			String sql = "SELECT LOCATION_NAME, LOCATION_TYPE, LOCATION_TYPE_VERSION FROM OWBSYS.OWB_ODI_LOCATIONS WHERE LOCATION_NAME = ?";
			return simpleJdbcTemplate.queryForObject(sql, new OwbLocationRowMapper(), pLocationName);
		} catch (DataAccessException e) {
			throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_OBJECT_ERROR, pLocationName, workspaceName);
		}
	}

	/**
	 * Every mapped task gets the passed location object itself, not a location rebuilt from the
	 * row.
	 */
	@Override
	public Collection<OwbExecTask> getAllExecTasks(OwbLocation pLocation) throws OwbAccessException {
		try {
			String sql = "SELECT FULL_TASK_NAME, TASK_NAME, TASK_TYPE FROM OWBSYS.OWB_ODI_TASKS WHERE LOCATION_NAME = ?";
			return simpleJdbcTemplate.query(sql, new OwbExecTaskRowMapper(pLocation), pLocation.getName());
		} catch (DataAccessException e) {
			throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_OBJECT_ERROR, pLocation.getName(), workspaceName);
		}
	}

	/**
	 * Matches on FULL_TASK_NAME; as in getLocation, zero or several rows end in OwbAccessException
	 * whose object argument is "location/fullName".
	 */
	@Override
	public OwbExecTask getExecTask(OwbLocation pLocation, String pExecTaskName) throws OwbAccessException {
		try {
			String sql = "SELECT FULL_TASK_NAME, TASK_NAME, TASK_TYPE FROM OWBSYS.OWB_ODI_TASKS WHERE LOCATION_NAME = ? AND FULL_TASK_NAME = ?";
			return simpleJdbcTemplate.queryForObject(sql, new OwbExecTaskRowMapper(pLocation), pLocation.getName(), pExecTaskName);
		} catch (DataAccessException e) {
			throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_OBJECT_ERROR, pLocation.getName() + NAME_SEP + pExecTaskName, workspaceName);
		}
	}

	/**
	 * Filters by the type's stored text, e.g. PLSQL_MAP binds "PLSQLMap".
	 */
	@Override
	public Collection<OwbExecTask> getExecTasks(OwbLocation pLocation, OwbTaskType pExecTaskType) throws OwbAccessException {
		try {
			String sql = "SELECT FULL_TASK_NAME, TASK_NAME, TASK_TYPE FROM OWBSYS.OWB_ODI_TASKS WHERE LOCATION_NAME = ? AND TASK_TYPE = ?";
			return simpleJdbcTemplate.query(sql, new OwbExecTaskRowMapper(pLocation), pLocation.getName(), pExecTaskType.getDbValue());
		} catch (DataAccessException e) {
			throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_OBJECT_ERROR, pLocation.getName(), workspaceName);
		}
	}

	/**
	 * Filters on all four identifying values of the task and drops OUT parameters, so only IN and
	 * INOUT rows come back, sorted by name. The :1 to :4 markers are bound by position, in the
	 * order of the arguments after the mapper.
	 */
	@Override
	public List<OwbExecTaskParameter> getExecTaskParameters(OwbExecTask pExecTask) throws OwbAccessException {
		try {
			String sql = "SELECT * FROM OWBSYS.Owb_ODI_TASK_PARAMETERS WHERE TASK_TYPE=:1 AND FULL_TASK_NAME=:2 AND TASK_NAME=:3 AND LOCATION_NAME=:4 AND PARAMETER_MODE!='OUT' ORDER BY PARAMETER_NAME";
			return simpleJdbcTemplate.query(sql, new OwbExecTaskParameterRowMapper(pExecTask), pExecTask.getType().getDbValue(), pExecTask.getFullName(), pExecTask.getName(), pExecTask.getLocation().getName());
		} catch (DataAccessException e) {
			throw new OwbAccessException(e, Messages.OWB_UNEXPECTED_OBJECT_ERROR, pExecTask.getLocation().getName() + NAME_SEP + pExecTask.getFullName(), workspaceName);
		}
	}

	/**
	 * Inner class handling location resultsets mapping.
	 */
	private static class OwbLocationRowMapper implements ParameterizedRowMapper<OwbLocation> {

		/**
		 * Column names must match the view; a missing column raises SQLException, which Spring
		 * turns into the DataAccessException the calling method catches.
		 */
		@Override
		public OwbLocation mapRow(ResultSet rs, int rowNum) throws SQLException {
			return new OwbLocation(rs.getString("LOCATION_NAME"), rs.getString("LOCATION_TYPE"), rs.getString("LOCATION_TYPE_VERSION"));
		}

	}

	/**
	 * Inner class handling execution task resultsets mapping.
	 */
	private static class OwbExecTaskRowMapper implements ParameterizedRowMapper<OwbExecTask> {

		/**
		 * Attached to every task this mapper instance builds.
		 */
		private OwbLocation location;

		private OwbExecTaskRowMapper(OwbLocation pLocation) {
			this.location = pLocation;	
		}

		@Override
		public OwbExecTask mapRow(ResultSet rs, int rowNum) throws SQLException {
			// Unknown TASK_TYPE text gives a null type rather than failing the query.
			return new OwbExecTask(location, rs.getString("FULL_TASK_NAME"), rs.getString("TASK_NAME"), OwbTaskType.fromDbValue(rs.getString("TASK_TYPE")));
		}

	}

	/**
	 * Inner class handling execution task parameter resultsets mapping.
	 */
	private static class OwbExecTaskParameterRowMapper implements ParameterizedRowMapper<OwbExecTaskParameter> {

		/**
		 * Attached to every parameter this mapper instance builds.
		 */
		private OwbExecTask execTask;

		private OwbExecTaskParameterRowMapper(OwbExecTask pExecTask) {
			this.execTask = pExecTask;
		}

		@Override
		public OwbExecTaskParameter mapRow(ResultSet rs, int rowNum) throws SQLException {
			// Boolean.parseBoolean gives true only for "true" in any case, and false for other
			// text or NULL. Mode and kind use valueOf, so text that does not equal a constant
			// name, or NULL, throws and aborts the whole query.
			return new OwbExecTaskParameter(execTask, rs.getString("PARAMETER_NAME"), rs.getString("PARAMETER_DATATYPE"), rs.getString("DEFAULT_VALUE"),
					Boolean.parseBoolean(rs.getString("IS_FIXED")), Boolean.parseBoolean(rs.getString("IS_FIXED")),
					OwbParameterMode.valueOf(rs.getString("PARAMETER_MODE")), OwbParameterKind.valueOf(rs.getString("PARAMETER_KIND")));		
		}
	}

}
