package oracle.odi.query;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSessTaskSql;
import com.torrorix.sql.SnpsConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.logging.OdiLevels;
import oracle.odi.query.typemapping.IPreparedStatementWriter;
import oracle.odi.query.typemapping.IResultSetReader;
import oracle.odi.query.typemapping.ReaderWriterProvider;
import oracle.odi.runtime.agent.execution.sql.SQLCommand;

/**
 * The template contains a source reader and a target generator.
 */
public class JDBCTemplate implements IPreparedStatementWriter,
    IResultSetReader
{

  /**
   * Database kinds that select the type-mapping reader and writer.
   */
  public enum JDBCDriverType
  {
    ORACLE, POSTGRESQL, ODI_FILE, ODI_JMS_XML, OTHERS
  };

  public JDBCDriverType getSourceDatabaseType()
  {
    return mReaderWriterProvider.getSourceDatabaseType();
  }

  public JDBCDriverType getTargetDatabaseType()
  {
    return mReaderWriterProvider.getTargetDatabaseType();
  }

  private ReaderWriterProvider mReaderWriterProvider;

  private IResultSetReader mReader;

  private IPreparedStatementWriter mWriter;

  /**
   * Creates a template for the given DB types.
   * 
   * @param pDbType database type of the source and target schemas.
   */
  public JDBCTemplate(JDBCDriverType pDbType)
  {
    // The same type is used for both source and target.
    this(new ReaderWriterProvider(pDbType));
  }

  /**
   * Creates an instance of template.
   * 
   * @param pReaderWriterProvider source and target type provider.
   */
  JDBCTemplate(ReaderWriterProvider pReaderWriterProvider)
  {
    mReaderWriterProvider = pReaderWriterProvider;
    mReader = mReaderWriterProvider.getResultSetReader();
    mWriter = mReaderWriterProvider.getPreparedStatementWriter();
  }

  /**
   * Execute the update and roll back the attempt if postgres and in non-autocommit mode.
   * 
   * @param pStmt the prepared statement ready to be updated.
   * 
   * @return the value from the underlying statement execution.
   * 
   * @throws SQLException
   */
  public int executeUpdate(PreparedStatement pStmt) throws SQLException
  {
    // Only a PostgreSQL target in a manual-commit transaction needs a savepoint; everything else
    // executes directly.
    if( !JDBCDriverType.POSTGRESQL.equals(
        mReaderWriterProvider.getTargetDatabaseType())
        || pStmt.getConnection().getAutoCommit() ){
      return pStmt.executeUpdate();
    }

    // PostgreSQL aborts the whole transaction after a failed statement, so rolling back to this
    // savepoint keeps the transaction usable.
    Savepoint savePoint = pStmt.getConnection().setSavepoint();

    try {
      // to support insert within a transaction
      // we create a savepoint, so that we can
      // rollback on error
      return pStmt.executeUpdate();
    }
    catch (SQLException sqle) {
      // Rollback precedes rethrow so the caller receives the original error with the transaction
      // usable.
      pStmt.getConnection().rollback(savePoint);
      throw sqle;
    }
    finally {
      // Released in both outcomes so savepoints do not accumulate over many calls.
      pStmt.getConnection().releaseSavepoint(savePoint);
    }
  }

  /**
   * Execute the query.
   * 
   * @param pOdiQuery query.
   * @param pVariables odi variables.
   * @param pStmt prepared statement.
   * 
   * @return the result set of the query.
   * 
   * @throws SQLException.
   */
  public ResultSet executeQuery(OdiSQLTranslator pOdiQuery,
      InputVariables pVariables, PreparedStatement pStmt) throws SQLException
  {
    // bindInputVariables with the prepared statement
    pOdiQuery.bindInputVariables(this, pStmt, pVariables);

    return executeQuery(pStmt);
  }

  /**
   * Execute the update.
   * 
   * @param pOdiQuery query.
   * @param pVariables odi variables.
   * @param pStmt prepared statement.
   * 
   * @return the number of changed records.
   * 
   * @throws SQLException.
   */
  public int executeUpdate(OdiSQLTranslator pOdiQuery,
      InputVariables pVariables, PreparedStatement pStmt) throws SQLException
  {
    // bindInputVariables with the prepared statement
    pOdiQuery.bindInputVariables(this, pStmt, pVariables);

    return executeUpdate(pStmt);
  }

  /**
   * Execute an update with the prepared statement.
   * 
   * @param pOdiQuery the query
   * @param pVariables the array of variables
   * @param pConnection the connection to use.
   * @return the int returned from the executed query
   * @throws SQLException
   */
  public int executeUpdate(String pOdiQuery, InputVariables pVariables,
      Connection pConnection) throws SQLException
  {

    // Translated with the target type because this statement runs on the target.
    OdiSQLTranslator query = new OdiSQLTranslator(pOdiQuery,
        mReaderWriterProvider.getTargetDatabaseType());

    PreparedStatement stmt = pConnection.prepareStatement(query.getJdbcSql());

    try {
      // now bindInputVariables the prepared statement with the actual
      // parameters
      query.bindInputVariables(this, stmt, pVariables);

      return executeUpdate(stmt);
    }
    finally {
      // The statement is closed even when binding or execution throws.
      stmt.close();
    }

  }

  /**
   * Execute the Query and roll back the attempt if postgres. The savepoint is
   * need as postgres will not allow any more exec calls if this throws
   * SQLException
   * 
   * @param pStmt the prepared statement to be run.
   * @param pSqlString the SQL text used when the statement is not prepared.
   * 
   * @return the value from the underlying executeQuery.
   */
  private ResultSet executeQuery(Statement pStmt, String pSqlString)
      throws SQLException
  {
    // Uses the source type, unlike executeUpdate, since queries read from the source.
    if( !JDBCDriverType.POSTGRESQL.equals(
        mReaderWriterProvider.getSourceDatabaseType())
        || pStmt.getConnection().getAutoCommit() ){
      // A prepared statement already holds its SQL; pSqlString is used only for a plain Statement.
      if( pStmt instanceof PreparedStatement ){
        return ((PreparedStatement)pStmt).executeQuery();
      }
      return pStmt.executeQuery(pSqlString);
    }

    // Same PostgreSQL transaction-recovery reasoning as in executeUpdate.
    Savepoint savepoint = pStmt.getConnection().setSavepoint();

    try {
      // to support select within a transaction
      // we create a savepoint, so that we can
      // rollback on error
      if( pStmt instanceof PreparedStatement ){
        return ((PreparedStatement)pStmt).executeQuery();
      }
      return pStmt.executeQuery(pSqlString);
    }
    catch (SQLException sqle) {
      pStmt.getConnection().rollback(savepoint);
      throw sqle;
    }
    finally {
      pStmt.getConnection().releaseSavepoint(savepoint);
    }
  }

  /**
   * Execute the Query.
   * 
   * @param pCommand the command wrapping the statement to be executed.
   * 
   * @return the value from the executeQuery, with postgres compatibility.
   */
  public ResultSet executeQuery(SQLCommand pCommand) throws SQLException
  {
    return executeQuery(pCommand.getStatement(), pCommand.getSQLText());
  }

  /**
   * Execute the Query.
   * 
   * @param pStmt the prepared statement to be run.
   * 
   * @return the value from the executeQuery, with postgres compatibility.
   */
  public ResultSet executeQuery(PreparedStatement pStmt) throws SQLException
  {
    // Null SQL is fine because the PreparedStatement branch never uses it.
    return executeQuery(pStmt, null);
  }

  @Override
  public void setValue(PreparedStatement pStmt, int pPos, Object pValue,
      int pType) throws SQLException
  {
    mWriter.setValue(pStmt, pPos, pValue, pType);
  }

  @Override
  public Object getValue(ResultSet pRs, int pPos, int pType)
      throws SQLException
  {
    return mReader.getValue(pRs, pPos, pType);
  }

  /**
   * Gets the JDBCDriverType for the given <code>SnpsConnection</code>
   * 
   * @param pConnection the target connection
   * @return the JDBCDriverType for the given Connection;
   *         JDBCDriverType.OTHERS if the type is unknown to this method.
   */
  public static JDBCDriverType getDriverType(SnpsConnection pConnection)
  {
    // Checks run in order; the first match wins.
    if( pConnection.isOracle() ){
      return JDBCDriverType.ORACLE;
    }
    else if( pConnection.isPostgresql() ){
      return JDBCDriverType.POSTGRESQL;
    }
    else {
      // ODI file and JMS XML drivers are recognized by the prefix of the
      // database product name
      try {
        DatabaseMetaData ptdbmetadata = pConnection.getdBConnection()
            .getMetaData();
        if( ptdbmetadata != null ){
          String productName = ptdbmetadata.getDatabaseProductName();
          if( productName != null ){

            // The product name is trimmed and upper-cased before the prefix test, so the file
            // database name constant is compared in upper case.
            if( productName.toUpperCase().trim().startsWith(
                SnpSessTaskSql.SNPS_FILE_DATABASE_NAME) ){
              return JDBCDriverType.ODI_FILE;
            }
            else if( productName.toUpperCase().startsWith(
                "OracleDI for JMSXML".toUpperCase()) ){
              return JDBCDriverType.ODI_JMS_XML;
            }

          }
          // otherwise check the driver name
          String driverName = ptdbmetadata.getDriverName();
          if( driverName != null ){
            // JMS queue and topic drivers are treated as the file driver type.
            if( "OracleDI for JMS QUEUE Driver".equals(driverName)
                || "OracleDI for JMS TOPIC Driver".equals(driverName) ){
              return JDBCDriverType.ODI_FILE;
            }
            else if( "OracleDI for JMSXML Driver".equals(driverName) ){
              return JDBCDriverType.ODI_JMS_XML;
            }
          }
        }
      }
      catch (Exception e) {
        // Metadata failures are logged only and fall through to OTHERS.
        if( AgentLogger.isLoggable(OdiLevels.FINER) ){
          AgentLogger.log(Level.FINER,
              "could not determine if connection is on odi file driver", e);
        }

      }
      return JDBCDriverType.OTHERS;
    }
  }

  public static JDBCDriverType getDriverType(Connection pConnection)
  {
    String className = pConnection.getClass().getName();
    // Connection class package identifies Oracle and PostgreSQL without a metadata call.
    if( className.startsWith("oracle.jdbc") ){
      return JDBCDriverType.ORACLE;
    }
    else if( className.startsWith("org.postgresql") ){
      return JDBCDriverType.POSTGRESQL;
    }
    else {
      // check the driver name first, then the prefix of the database
      // product name
      try {
        DatabaseMetaData ptdbmetadata = pConnection.getMetaData();
        if( ptdbmetadata != null ){
          if( ptdbmetadata.getDriverName() != null ){
            // The driver name is upper-cased here, so the mixed-case equality checks below cannot
            // match it; the product-name checks that follow still run.
            String driverName = ptdbmetadata.getDriverName().toUpperCase()
                .trim();

            if( driverName.startsWith("ORACLE") ){
              return JDBCDriverType.ORACLE;
            }
            else if( driverName.startsWith("POSTGRESQL") ){
              return JDBCDriverType.POSTGRESQL;
            }
            else if( "OracleDI for JMS QUEUE Driver".equals(driverName)
                || "OracleDI for JMS TOPIC Driver".equals(driverName) ){
              return JDBCDriverType.ODI_FILE;
            }
            else if( "OracleDI for JMSXML Driver".equals(driverName) ){
              return JDBCDriverType.ODI_JMS_XML;
            }
          }
          String productName = ptdbmetadata.getDatabaseProductName();
          if( productName != null ){
            if( productName.toUpperCase().trim().startsWith(
                SnpSessTaskSql.SNPS_FILE_DATABASE_NAME) ){
              return JDBCDriverType.ODI_FILE;
            }
            else if( productName.toUpperCase().startsWith(
                "OracleDI for JMSXML".toUpperCase()) ){
              return JDBCDriverType.ODI_JMS_XML;
            }
          }

        }
      }
      catch (Exception e) {
        if( AgentLogger.isLoggable(OdiLevels.FINER) ){
          AgentLogger.log(Level.FINER,
              "could not determine if connection is on odi file driver", e);
        }

      }
      return JDBCDriverType.OTHERS;
    }
  }

  /**
   * Creates one from an ODI connection.
   * 
   * @param pOdiConnection the target ODI connection.
   * 
   * @return return the JDBCTemplate
   */
  public static JDBCTemplate createJDBCTemplate(
      DwgConnectConnection pOdiConnection)
  {
    // Source and target both take the one connection's driver type.
    return new JDBCTemplate(getDriverType(pOdiConnection.getConnectConnection()));
  }

  /**
   * Creates one from a pair of ODI connections.
   * 
   * @param pOdiSourceConnection the source ODI connection.
   * @param pOdiTargetConnection the target ODI connection.
   * 
   * @return return the JDBCTemplate
   */
  public static JDBCTemplate createJDBCTemplate(
      DwgConnectConnection pOdiSourceConnection,
      DwgConnectConnection pOdiTargetConnection)
  {
    // Source and target may differ, so reads and writes each use their own type mapping.
    return new JDBCTemplate(new ReaderWriterProvider(
        getDriverType(pOdiSourceConnection.getConnectConnection()),
        getDriverType(pOdiTargetConnection.getConnectConnection())));
  }

  /**
   * Creates one from a JDBC connection.
   * 
   * @param pConnection the target connection
   * 
   * @return return the JDBCTemplate
   */
  public static JDBCTemplate createJDBCTemplate(Connection pConnection)
  {
    return new JDBCTemplate(getDriverType(pConnection));
  }

  @Override
  public Object getValue(ResultSet pRs, String pColLabel, int pType)
      throws SQLException
  {
    return mReader.getValue(pRs, pColLabel, pType);
  }

}
