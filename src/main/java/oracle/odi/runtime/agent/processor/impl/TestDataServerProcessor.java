/*
 * Tests a data server's connectivity on behalf of the agent and returns a text report.
 * doProcessRequest resolves a connection definition in one of three ways: from the master
 * repository by id, from an XML snapshot, or from raw user, password, driver, URL and technology
 * fields. It then branches on the connection's technology. Hadoop, Kafka, GoldenGate, EDQ, SOAP,
 * the REST variants, BICS, object storage and storage cloud each get their own probe, and every
 * other technology opens a JDBC connection and dumps its DatabaseMetaData through extractDetails.
 * Failures raised inside the repository callback come back as OdiRuntimeException, which is logged
 * and rethrown as ExecutionException.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.oracle.goldengate.jmx.util.JMXClientUtil;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.tools.edq.EDQClientUtil;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringPair;
import com.torrorix.tools.core.SnpsStringPairComparator;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.wsinvocation.client.WebServiceFactory;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.management.remote.JMXConnector;
import javax.sql.DataSource;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.Response;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.service.objectstorage.OdiObjectStorageConnectionInfo;
import oracle.odi.core.service.objectstorage.OdiObjectStorageService;
import oracle.odi.core.service.scs.OdiStorageCSConnectionInfo;
import oracle.odi.core.service.scs.OdiStorageCloudService;
import oracle.odi.core.service.storage.OdiStorageServiceHelper;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.finder.IOdiDataServerFinder;
import oracle.odi.interfaces.data.impl.BridgeHelper;
import oracle.odi.kafka.client.api.OdiKafkaServerHelper;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;
import oracle.odi.runtime.agent.support.InternalAgentUtils;

import org.glassfish.jersey.internal.util.Base64;

/**
 * Agent request processor for the OdiTestDataServer request. Its REST helpers share setResult, so
 * every reported outcome is a level-name line followed by a localized message that carries the
 * tested URL.
 */
public class TestDataServerProcessor
  extends SimpleAgentRequestProcessor
{
  private static final String BASIC_AUTH_HEADER_NAME = "Authorization";
  private static final String BASIC_AUTH_HEADER_PREFIX = "Basic ";
  
  public static enum RestDataServerTestStatus {OK, ERROR, WARNING;}
  
  /**
   * Both constructors register the same request name, OdiTestDataServer, which is also the name
   * given to the ExecutionException thrown on failure. This one takes no agent.
   */
  public TestDataServerProcessor()
  {
    super("OdiTestDataServer", null);
  }
  
  /**
   * Same registration as the no-arg constructor, but bound to the given runtime agent.
   */
  public TestDataServerProcessor(RuntimeAgent pInternalAgent)
  {
    super("OdiTestDataServer", null, pInternalAgent);
  }
  
  /**
   * Reads these request keys: DataServerId, DataServerUser, DataServerPassword, DataServerDriver,
   * DataServerUrl, DataServerTechno, TransactionId, SnpConnectAsString, and any key prefixed with
   * Ext. The returned object is the response built by XmlBindHelper from the callback's result.
   */
  protected Object doProcessRequest(final Map<String, String> pRequest, OdiInstance pOdiInstance)
    throws AgentRequestException
  {
    // A missing or empty DataServerId leaves id null, which sends resolution to the XML or
    // raw-field path. Long.valueOf runs before the try block, so a non-numeric id throws
    // NumberFormatException directly instead of becoming an ExecutionException.
    final Long id = !SnpsStringTools.isEmpty(pRequest.get("DataServerId")) ? Long.valueOf(pRequest.get("DataServerId")) : null;
    
    final String user = pRequest.get("DataServerUser");
    final String password = pRequest.get("DataServerPassword");
    final String driver = pRequest.get("DataServerDriver");
    final String url = pRequest.get("DataServerUrl");
    final String techno = pRequest.get("DataServerTechno");
    final String txn = pRequest.get("TransactionId");
    final String strSnpConnect = pRequest.get("SnpConnectAsString");
    // The template hands the callback a security token and the master repository connection.
    // Whatever doAction returns becomes details, whose toString is the response text.
    DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
    
    try
    {
      Object details = template.execute(new IMasterRepositoryDwgObjectCallback()
      {
        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
        {
          StringBuilder result = new StringBuilder();
          try
          {
            SnpConnect connect = null;
            // Precedence is id first, then the XML snapshot, then the raw fields. A request that
            // carries both an id and XML therefore tests the stored definition and ignores the
            // XML.
            if (id != null) {
              connect = (SnpConnect)SnpConnect.getObjectByIdent(new SnpsParam[] { new SnpsParam(new DbInt(id.longValue()), Types.NUMERIC) }, pMasterRepository, pMasterRepository, pSecurityToken);
            } else if (SnpsStringTools.hasText(strSnpConnect)) {
              connect = BridgeHelper.createSnpConnectFromXml(strSnpConnect, pSecurityToken);
              // These three setters give the XML-built object the same repository connection,
              // security connection and token that the id path passes to getObjectByIdent, so
              // later repository lookups work alike for both sources.
              connect.setRepositoryConnection(pMasterRepository);
              connect.setSecurityConnection(pMasterRepository);
              connect.setSecurityToken(pSecurityToken);
            } else {
              // The raw-field path looks up the technology by the internal name from
              // DataServerTechno. It then builds a connection named TEST_CONNECTION from the plain
              // request fields.
              SnpTechno snpTechnology = SnpTechno.getSnpTechnoByTechIntName(techno, pMasterRepository, pMasterRepository, pSecurityToken);
              connect = SnpConnect.createSnpConnect(pSecurityToken, pMasterRepository, "TEST_CONNECTION", user, password, driver, url, snpTechnology);
            }
            // Whatever the source, the technology is re-read from the repository by the
            // connection's numeric technology id. This local techno shadows the request's
            // technology string from here on.
            SnpTechno techno = (SnpTechno)SnpTechno.getObjectByIdent(new SnpsParam[] { new SnpsParam(new DbInt(connect.getITechno()), Types.NUMERIC) }, pMasterRepository, pMasterRepository, pSecurityToken);
            
            // Order matters in the dispatch below. Exact internal-name matches come first, then
            // the BDC REST flag, then the generic REST flag, then BICS. A technology for which
            // both REST flags hold therefore gets the BDC test.
            String techIntName = techno.getTechIntName();
            if ("HADOOP".equals(techIntName)) {
              // Hadoop and Kafka return their helper's text directly, without the host and user
              // header lines that the other branches add.
              return TestDataServerProcessor.this.testHadoopDS(pOdiInstance, connect);
            }
            if ("KAFKA".equals(techIntName)) {
              return TestDataServerProcessor.this.testKafkaDS(pOdiInstance, connect, pSecurityToken, pMasterRepository);
            }
            // For GoldenGate, the test is opening a JMX connection to the JAgent host and port
            // with the decoded password. The connector is closed at once, and any failure to
            // connect propagates as an exception. The report lists host, port and user, but never
            // the password.
            if ("GOLDENGATE".equals(techIntName))
            {
              result.append("Host: " + connect.getJagentHost() + "\n");
              result.append("Port: " + connect.getJagentPort().getValue() + "\n");
              result.append("User: " + connect.getUserName() + "\n");
              JMXConnector tgtJmxConnector = JMXClientUtil.create(connect.getJagentHost(), connect.getJagentPort().getValue(), connect.getUserName(), String.valueOf(DwgObject.snpsDecode(connect.getPass(), pOdiInstance)));
              tgtJmxConnector.close();
              return result.toString();
            }
            if ("EDQ".equals(techIntName))
            {
              String EdqHost = connect.getJagentHost();
              // The EDQ port is taken as text here and parsed back to an int for
              // EDQClientUtil.create, while the report line uses getValue.
              String EdqPort = connect.getJagentPort().toString();
              String EdqUser = connect.getUserName();
              connect.getOggInstallPath();
              result.append("Host: " + connect.getJagentHost() + "\n");
              result.append("Port: " + connect.getJagentPort().getValue() + "\n");
              result.append("User: " + connect.getUserName() + "\n");
              // The decoded password array is turned into a String because EDQClientUtil.create
              // takes the password as text.
              String EdqPwd = new String(DwgObject.snpsDecode(connect.getPass(), pOdiInstance));
              JMXConnector jmxConnector = EDQClientUtil.create(EdqHost, Integer.parseInt(EdqPort), EdqUser, EdqPwd);
              jmxConnector.close();
              return result.toString();
            }
            if ("SOAP_WEB_SERVICE".equals(techIntName))
            {
              String ws_user = connect.getUserName();
              String ws_pass = connect.getPass();
              result.append("URL:  " + connect.getJavaUrl() + "\n");
              result.append("User: " + ws_user + "\n");
              // Building the web service parser for the WSDL URL is the whole SOAP test. A null
              // user becomes an empty string and a null password an empty array, so services
              // without credentials can still be tested.
              WebServiceFactory.getParserIstance(connect.getJavaUrl(), ws_user == null ? "" : ws_user, ws_pass == null ? new char[0] : DwgObject.snpsDecode(ws_pass, pOdiInstance));
              return result.toString();
            }
            if (techno.isBDCRestTechnology())
            {
              // Each REST-style branch appends the helper's report, made of level lines, messages
              // and allowed methods, to the otherwise empty result.
              result.append(TestDataServerProcessor.this.testBDCRestDS(pOdiInstance, connect));
              return result.toString();
            }
            if (techno.isRestTechnology())
            {
              result.append(TestDataServerProcessor.this.testRestDS(pOdiInstance, connect));
              return result.toString();
            }
            if (techno.isBICSTechnology())
            {
              result.append(TestDataServerProcessor.this.testBICSDS(pOdiInstance, connect));
              return result.toString();
            }
            // The storage tests return a boxed Boolean, so the response text is "true" or "false".
            // Because the response is always built with success true, a false here still produces
            // a success response.
            if ("ORACLE_OBJECT_STORAGE".equals(techIntName)) {
              return TestDataServerProcessor.this.testObjectStoreDS(pOdiInstance, connect);
            }
            if ("ORACLE_SCS".equals(techIntName)) {
              return TestDataServerProcessor.this.testStoreCSDS(pOdiInstance, connect);
            }
            // Fallback for JDBC technologies. The report starts with the data server name and
            // user, but the returned value is details, so these two lines never reach the
            // response.
            result.append("DataServer: " + connect.getDservName() + "\n");
            result.append("User:       " + connect.getUserName() + "\n");
            
            AgentTracker.notify(new OdiAgentMessage(AgentEventKey.AGENT_RECVD_DS_TEST, TestDataServerProcessor.this.getAgentName(), new Object[] { connect.getConName() }));
            DataSource ds = null;
            // An id of 0 means the master repository itself. Its existing data source is reused
            // instead of creating a new connection from the definition.
            if ((id != null) && (id.equals(Long.valueOf("0")))) {
              ds = pOdiInstance.getMasterRepository().getDataSource();
            } else {
              // request entries prefixed with "Ext." are passed on as "#"-variables of the connection
              SnpsSortedVector<SnpsStringPair> sortedVector = new SnpsSortedVector(new SnpsStringPairComparator());
              Iterator<String> it = pRequest.keySet().iterator();
              while (it.hasNext())
              {
                String param = it.next();
                String varname;
                if (param.startsWith("Ext."))
                {
                  // The prefix is stripped and a # is put in its place. For example, key
                  // Ext.SCHEMA with value HR becomes the pair (#SCHEMA, HR). Keys without the
                  // prefix are skipped.
                  int prefixLength = "Ext.".length();
                  varname = param.substring(prefixLength);
                  String varvalue = pRequest.get(param);
                  sortedVector.add(new SnpsStringPair("#" + varname, varvalue));
                }
              }
              // Four connection-creator overloads are chosen by two questions: were any Ext.
              // variables found, and was a TransactionId supplied.
              if (!sortedVector.isEmpty()) {
                if (txn == null) {
                  ds = new DwgConnectConnectionCreatorImpl(pOdiInstance).createDwgConnectConnection(connect, sortedVector).getDataSource();
                } else {
                  ds = new DwgConnectConnectionCreatorImpl(pOdiInstance).createDwgConnectConnection(connect, sortedVector, txn).getDataSource();
                }
              } else if (txn == null) {
                ds = new DwgConnectConnectionCreatorImpl(pOdiInstance).createDwgConnectConnection(connect).getDataSource();
              } else {
                ds = new DwgConnectConnectionCreatorImpl(pOdiInstance).createDwgConnectConnection(connect, txn).getDataSource();
              }
            }
            // The physical connection is opened only to read metadata. If extractDetails hits a
            // metadata failure it returns the Exception instead of throwing, so that exception's
            // text becomes the success response's details.
            Connection conn = ds.getConnection();
            Object details = TestDataServerProcessor.extractDetails(conn);
            conn.close();
            return details;
          }
          catch (Exception e)
          {
            // Wrapping in the unchecked OdiRuntimeException lets checked failures leave doAction;
            // the outer catch then turns them into an ExecutionException.
            throw new OdiRuntimeException(e);
          }
        }
      });
      // The first two arguments are fixed, true and "success"; only the details text varies
      // between technologies.
      return 
        XmlBindHelper.getInstance().createOdiTestDataServerResponse(true, "success", details.toString());
    }
    catch (OdiRuntimeException e)
    {
      // The failure is logged first with the agent name as message argument. It is then rethrown
      // as ExecutionException with code 0 and the original exception as cause.
      OdiAgentException ex = new OdiAgentException(AgentExceptionKey.ODI_AGENT_TEST_DATASERVER_ERROR, e, new String[] { getAgentName() });
      AgentLogger.log(ex);
      ExecutionException ex2 = new ExecutionException("OdiTestDataServer", 0, e);
      throw ex2;
    }
  }
  
  /**
   * Builds a multi-line "label: value" report from the connection's DatabaseMetaData. It returns
   * the String on success. If any metadata call outside the two guarded blocks fails, it returns
   * that Exception object itself and discards the partial report.
   */
  static Object extractDetails(Connection conn)
    throws Exception
  {
    // The same buffer is passed into getResultSetBuffer, so listed rows land in place, right under
    // their heading line.
    StringBuffer buff = new StringBuffer();
    try
    {
      DatabaseMetaData meta = conn.getMetaData();
      buff.append("Can all procedures be called: ").append(meta.allProceduresAreCallable())
        .append("\n");
      buff.append("Can all tables be SELECTed: ").append(meta.allTablesAreSelectable()).append("\n");
      

      buff.append("Does a data definition statement within a transaction force the transaction to commit: ").append(meta.dataDefinitionCausesTransactionCommit()).append("\n");
      
      buff.append("Is a data definition statement within a transaction ignored: ").append(meta.dataDefinitionIgnoredInTransactions()).append("\n");
      
      buff.append("List of all existing catalogs: ").append("\n");
      // Catalogs are dumped with every column. A failure here is not caught locally, so it ends
      // the whole report.
      getResultSetBuffer(meta.getCatalogs(), buff);
      buff.append("Catalog separator: ").append(meta.getCatalogSeparator()).append("\n");
      
      buff.append("Catalog term: ").append(meta.getCatalogTerm()).append("\n");
      
      buff.append("Database product name: ").append(meta.getDatabaseProductName()).append("\n");
      
      buff.append("Database version: ").append(meta.getDatabaseProductVersion()).append("\n");
      
      buff.append("Database's default transaction isolation level: ");
      
      // The codes are the JDBC isolation constants: NONE 0, READ_UNCOMMITTED 1, READ_COMMITTED 2,
      // REPEATABLE_READ 4 and SERIALIZABLE 8. Any other value leaves connTypStr null, which
      // StringBuffer appends as the text "null".
      int connTyp = meta.getDefaultTransactionIsolation();
      
      String connTypStr = null;
      if (connTyp == 0) {
        connTypStr = "transactions are not supported";
      }
      if (connTyp == 2) {
        connTypStr = "Transaction read committed";
      }
      if (connTyp == 1) {
        connTypStr = "Transaction read uncommitted";
      }
      if (connTyp == 4) {
        connTypStr = "Transaction reads and non-repeatable reads are prevented";
      }
      if (connTyp == 8) {
        connTypStr = "Dirty reads, non-repeatable reads and phantom reads are prevented";
      }
      buff.append(connTypStr).append("\n");
      
      buff.append("JDBC Driver's name: ").append(meta.getDriverName()).append("\n");
      
      buff.append("JDBC Driver's version: ").append(meta.getDriverVersion()).append("\n");
      
      buff.append("JDBC Driver's major version number: ").append(meta.getDriverMajorVersion()).append("\n");
      

      buff.append("JDBC Driver's minor version number: ").append(meta.getDriverMinorVersion()).append("\n");
      

      buff.append("Extra name Characters: ").append(meta.getExtraNameCharacters()).append("\n");
      
      buff.append("Quote SQL identifiers: ").append(meta.getIdentifierQuoteString()).append("\n");
      
      buff.append("Max hex characters in an inline binary literal: ").append(meta.getMaxBinaryLiteralLength()).append("\n");
      
      buff.append("Max length of catalog name: ").append(meta.getMaxCatalogNameLength()).append("\n");
      
      buff.append("Max length of column name: ").append(meta.getMaxColumnNameLength()).append("\n");
      
      buff.append("Max number of column in a GROUP BY clause: ").append(meta.getMaxColumnsInGroupBy()).append("\n");
      

      buff.append("Max number of columns allowed in an index: ").append(meta.getMaxColumnsInIndex()).append("\n");
      
      buff.append("Max number of columns in an ORDER BY clause: ").append(meta.getMaxColumnsInOrderBy()).append("\n");
      

      buff.append("Max number of columns in an SELECT list: ").append(meta.getMaxColumnsInSelect()).append("\n");
      
      buff.append("Max number of columns in a table: ").append(meta.getMaxColumnsInTable()).append("\n");
      
      buff.append("Max number of active connection: ").append(meta.getMaxConnections()).append("\n");
      
      buff.append("Max cursor name length: ").append(meta.getMaxCursorNameLength()).append("\n");
      
      buff.append("Max index length: ").append(meta.getMaxIndexLength()).append("\n");
      
      buff.append("Max procedure name length: ").append(meta.getMaxProcedureNameLength()).append("\n");
      
      buff.append("Max row size: ").append(meta.getMaxRowSize()).append("\n");
      
      buff.append("Max schema name length: ").append(meta.getMaxSchemaNameLength()).append("\n");
      
      buff.append("Max statement length: ").append(meta.getMaxStatementLength()).append("\n");
      
      buff.append("Max statements: ").append(meta.getMaxStatements()).append("\n");
      
      buff.append("Max table name length: ").append(meta.getMaxTableNameLength()).append("\n");
      
      buff.append("Max tables in select: ").append(meta.getMaxTablesInSelect()).append("\n");
      
      buff.append("Max user name length: ").append(meta.getMaxUserNameLength()).append("\n");
      

      buff.append("Comma-separated list of math functions: ").append(meta.getNumericFunctions()).append("\n");
      
      buff.append("Procedure term: ").append(meta.getProcedureTerm()).append("\n");
      
      buff.append("Schema list: ").append("\n");
      try
      {
        // Schema and table-type listing failures are swallowed, so drivers that reject these calls
        // still get the rest of the report. The heading line is already written by then.
        getResultSetBuffer(meta.getSchemas(), buff);
      }
      catch (Exception e) {}
      buff.append("Schema term: ").append(meta.getSchemaTerm()).append("\n");
      
      buff.append("String used to escape wildcard characters: ").append(meta.getSearchStringEscape()).append("\n");
      

      buff.append("Comma-separated list of all a database's SQL keywords that are not also SQL92 keywords: ").append(meta.getSQLKeywords()).append("\n");
      

      buff.append("Comma-separated list of string functions: ").append(meta.getStringFunctions()).append("\n");
      

      buff.append("Comma-separated list of system functions: ").append(meta.getSystemFunctions()).append("\n");
      
      buff.append("Table types list: ").append("\n");
      try
      {
        getResultSetBuffer(meta.getTableTypes(), buff);
      }
      catch (Exception e) {}
      buff.append("Description of all the standard SQL types: ").append("\n");
      // Type info rows carry many columns, so only TYPE_NAME is listed, one line per type.
      getResultSetBuffer(meta.getTypeInfo(), buff, new String[] { "TYPE_NAME" });
      
      buff.append("Comma-separated list of time and date functions: ").append(meta.getTimeDateFunctions()).append("\n");
      
      buff.append("URL for this database: ").append(meta.getURL()).append("\n");
      
      buff.append("User name: ").append(meta.getUserName()).append("\n");
      
      buff.append("Does a catalog appear at the start of a qualified table name: ").append(meta.isCatalogAtStart()).append("\n");
      

      buff.append("Database in read-only mode: ").append(meta.isReadOnly()).append("\n");
      
      buff.append("Concatenations between NULL and non-NULL values NULL: ").append(meta.nullPlusNonNullIsNull()).append("\n");
      

      buff.append("Null values sorted at the end regardless of sort order: ").append(meta.nullsAreSortedAtEnd()).append("\n");
      

      buff.append("Null values sorted at the start regardless of sort order: ").append(meta.nullsAreSortedAtStart()).append("\n");
      

      buff.append("Null values sorted high: ").append(meta.nullsAreSortedHigh()).append("\n");
      
      buff.append("Null values sorted low: ").append(meta.nullsAreSortedLow()).append("\n");
      
      buff.append("Stores lower case identifiers: ").append(meta.storesLowerCaseIdentifiers()).append("\n");
      

      buff.append("Stores lower case quoted identifiers: ").append(meta.storesLowerCaseQuotedIdentifiers()).append("\n");
      

      buff.append("Stores mixed case identifiers: ").append(meta.storesMixedCaseIdentifiers()).append("\n");
      

      buff.append("Stores mixed case quoteed identifiers: ").append(meta.storesMixedCaseQuotedIdentifiers()).append("\n");
      

      buff.append("Stores upper case identifiers: ").append(meta.storesUpperCaseIdentifiers()).append("\n");
      

      buff.append("Stores upper case identifiers: ").append(meta.storesUpperCaseIdentifiers()).append("\n");
      

      buff.append("Stores upper case quote identifiers: ").append(meta.storesUpperCaseQuotedIdentifiers()).append("\n");
      

      buff.append("Supports alter table with add column: ").append(meta.supportsAlterTableWithAddColumn()).append("\n");
      

      buff.append("Supports alter table with drop column: ").append(meta.supportsAlterTableWithDropColumn()).append("\n");
      

      buff.append("Supports ANSI92 entry level SQL: ").append(meta.supportsANSI92EntryLevelSQL()).append("\n");
      
      buff.append("Supports ANSI92 full SQL: ").append(meta.supportsANSI92FullSQL()).append("\n");
      
      buff.append("Supports ANSI92 intermediate SQL: ").append(meta.supportsANSI92IntermediateSQL()).append("\n");
      

      buff.append("Supports catalog in data manipulation: ").append(meta.supportsCatalogsInDataManipulation()).append("\n");
      

      buff.append("Supports catalog in index definitions: ").append(meta.supportsCatalogsInIndexDefinitions()).append("\n");
      

      buff.append("Supports catalog in privilege definitions: ").append(meta.supportsCatalogsInPrivilegeDefinitions()).append("\n");
      

      buff.append("Supports catalog in procedure calls: ").append(meta.supportsCatalogsInProcedureCalls()).append("\n");
      

      buff.append("Supports catalog in table definitions: ").append(meta.supportsCatalogsInTableDefinitions()).append("\n");
      

      buff.append("Supports column aliasing: ").append(meta.supportsColumnAliasing()).append("\n");
      
      buff.append("Supports converts: ").append(meta.supportsConvert()).append("\n");
      
      buff.append("Supports core SQL grammar: ").append(meta.supportsCoreSQLGrammar()).append("\n");
      
      buff.append("Supports correlated sub queries: ").append(meta.supportsCorrelatedSubqueries()).append("\n");
      

      buff.append("Supports data definition and data manipulation transactions: ").append(meta.supportsDataDefinitionAndDataManipulationTransactions()).append("\n");
      

      buff.append("Supports data manipulation transactions only: ").append(meta.supportsDataManipulationTransactionsOnly()).append("\n");
      

      buff.append("Supports different table correlation names: ").append(meta.supportsDifferentTableCorrelationNames()).append("\n");
      

      buff.append("Supports expressions in order by: ").append(meta.supportsExpressionsInOrderBy()).append("\n");
      

      buff.append("Supports extended SQL grammar: ").append(meta.supportsExtendedSQLGrammar()).append("\n");
      
      buff.append("Supports full outer joins: ").append(meta.supportsFullOuterJoins()).append("\n");
      
      buff.append("Supports group by: ").append(meta.supportsGroupBy()).append("\n");
      
      buff.append("Supports group by beyond select: ").append(meta.supportsGroupByBeyondSelect()).append("\n");
      

      buff.append("Supports group by by unrelated: ").append(meta.supportsGroupByUnrelated()).append("\n");
      

      buff.append("Supports integrity enhancement facility: ").append(meta.supportsIntegrityEnhancementFacility()).append("\n");
      

      buff.append("Supports like escape clause: ").append(meta.supportsLikeEscapeClause()).append("\n");
      
      buff.append("Supports limited outer joins: ").append(meta.supportsLimitedOuterJoins()).append("\n");
      
      buff.append("Supports minimum SQL grammar: ").append(meta.supportsMinimumSQLGrammar()).append("\n");
      

      buff.append("Supports mixed case identifiers: ").append(meta.supportsMixedCaseIdentifiers()).append("\n");
      

      buff.append("Supports mixed case quoted identifiers: ").append(meta.supportsMixedCaseQuotedIdentifiers()).append("\n");
      

      buff.append("Supports multiple ResultSets: ").append(meta.supportsMultipleResultSets()).append("\n");
      

      buff.append("Supports multiple tansactions: ").append(meta.supportsMultipleTransactions()).append("\n");
      

      buff.append("Supports non nullable columns: ").append(meta.supportsNonNullableColumns()).append("\n");
      

      buff.append("Supports open cursors accross commit: ").append(meta.supportsOpenCursorsAcrossCommit()).append("\n");
      

      buff.append("Supports open cursors accross rollback: ").append(meta.supportsOpenCursorsAcrossRollback()).append("\n");
      

      buff.append("Supports open statement accross commit: ").append(meta.supportsOpenStatementsAcrossCommit()).append("\n");
      

      buff.append("Supports open statement accross rollback: ").append(meta.supportsOpenStatementsAcrossRollback()).append("\n");
      

      buff.append("Supports order by unrelated: ").append(meta.supportsOrderByUnrelated()).append("\n");
      
      buff.append("Supports outer joins: ").append(meta.supportsOuterJoins()).append("\n");
      
      buff.append("Supports schema in data manipulation: ").append(meta.supportsSchemasInDataManipulation()).append("\n");
      

      buff.append("Supports schema in index definitions: ").append(meta.supportsSchemasInIndexDefinitions()).append("\n");
      

      buff.append("Supports schema in privilege definitions: ").append(meta.supportsSchemasInPrivilegeDefinitions()).append("\n");
      

      buff.append("Supports schema in procedure calls: ").append(meta.supportsSchemasInProcedureCalls()).append("\n");
      

      buff.append("Supports schema in table definition: ").append(meta.supportsSchemasInTableDefinitions()).append("\n");
      

      buff.append("Supports select for update: ").append(meta.supportsSelectForUpdate()).append("\n");
      
      buff.append("Supports stored procedures: ").append(meta.supportsStoredProcedures()).append("\n");
      
      buff.append("Supports subqueries in comparisons: ").append(meta.supportsSubqueriesInComparisons()).append("\n");
      

      buff.append("Supports subqueries in exists: ").append(meta.supportsSubqueriesInExists()).append("\n");
      
      buff.append("Supports subqueries in insert: ").append(meta.supportsSubqueriesInIns()).append("\n");
      
      buff.append("Supports subqueries in quantifieds: ").append(meta.supportsSubqueriesInQuantifieds()).append("\n");
      

      buff.append("Supports named table correlation: ").append(meta.supportsTableCorrelationNames()).append("\n");
      

      buff.append("Supports transactions: ").append(meta.supportsTransactions()).append("\n");
      
      buff.append("Supports union: ").append(meta.supportsUnion()).append("\n");
      
      buff.append("Supports union all: ").append(meta.supportsUnionAll()).append("\n");
      
      buff.append("Uses local file per table: ").append(meta.usesLocalFilePerTable()).append("\n");
      
      buff.append("Uses local files: ").append(meta.usesLocalFiles()).append("\n");
    }
    catch (Exception ex)
    {
      return ex;
    }
    return buff.toString();
  }
  
  /**
   * Appends one "COLUMN : value" line for each non-null cell of each row. For example, a catalog
   * row with TABLE_CAT SALES gives "TABLE_CAT : SALES". A null result set adds nothing.
   */
  private static void getResultSetBuffer(ResultSet pRes, StringBuffer pBuff)
    throws Exception
  {
    if (pRes == null) {
      return;
    }
    try
    {
      // Columns are 1-based in JDBC, hence the loop from 1 to the column count inclusive.
      int count = pRes.getMetaData().getColumnCount();
      while (pRes.next()) {
        for (int i = 1; i <= count; i++)
        {
          Object obj = pRes.getObject(i);
          if (obj != null) {
            pBuff.append(pRes.getMetaData().getColumnName(i)).append(" : ").append(obj.toString()).append("\n");
          }
        }
      }
    }
    finally
    {
      // The result set is closed in finally, so it is released even when reading a row throws. The
      // exception still propagates to extractDetails.
      pRes.close();
    }
  }
  
  /**
   * Like the all-columns version, but reads only the named columns, by label. A name absent from
   * the result set makes getObject throw; the set is still closed before the exception propagates.
   */
  private static void getResultSetBuffer(ResultSet pRes, StringBuffer pBuff, String[] pColumnNameLst)
    throws Exception
  {
    if (pRes == null) {
      return;
    }
    try
    {
      while (pRes.next()) {
        for (String columnName : pColumnNameLst)
        {
          Object obj = pRes.getObject(columnName);
          if (obj != null) {
            pBuff.append(columnName).append(" : ").append(obj.toString()).append("\n");
          }
        }
      }
    }
    finally
    {
      pRes.close();
    }
  }
  
  /**
   * Runs the Hadoop server test through reflection by class name, so this class has no
   * compile-time reference to the Hadoop helper. It expects a public constructor taking
   * (OdiInstance, SnpConnect) and a no-arg testHadoopServer method that returns a String.
   */
  private String testHadoopDS(OdiInstance pOdiInstance, SnpConnect connect)
    throws Exception
  {
    try
    {
      Class<?> clazz = Class.forName("oracle.odi.runtime.hadoop.OdiHadoopServerHelper");
      Constructor<?> constructor = clazz.getConstructor(new Class[] { OdiInstance.class, SnpConnect.class });
      Object hadoopHelper = constructor.newInstance(new Object[] { pOdiInstance, connect });
      Method testHadoopServer_method = clazz.getMethod("testHadoopServer", new Class[0]);
      
      return (String)testHadoopServer_method.invoke(hadoopHelper, new Object[0]);
    }
    catch (Exception e)
    {
      Exception causeEx = e;
      // Reflection wraps the helper's own exception in InvocationTargetException. Unwrapping it
      // lets callers see the real cause. A cause that is not an Exception, such as an Error, is
      // wrapped in a plain Exception, because this method may only throw Exception.
      if ((e instanceof InvocationTargetException))
      {
        Throwable causeTh = ((InvocationTargetException)e).getCause();
        causeEx = (causeTh instanceof Exception) ? (Exception)causeTh : new Exception(causeTh);
      }
      // The exception is logged at FINE with a short trace, then rethrown so the callback can wrap
      // it.
      AgentLogger.log(Level.FINE, AgentLogger.getShortTrace(causeEx), causeEx);
      throw causeEx;
    }
  }
  
  /**
   * Returns the Kafka topic names joined by newlines. Reaching the broker and listing its topics
   * is the connectivity test.
   */
  private String testKafkaDS(OdiInstance pOdiInstance, SnpConnect connect, DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
    throws Exception
  {
    OdiInstance jpaOdiInstance = null;
    try
    {
      OdiInstance localOdiInstance;
      // With limited persistence support configured, a separate instance is created to get a
      // transactional entity manager. That instance is owned here and closed in finally. Otherwise
      // the caller's instance is used and left open.
      if (pOdiInstance.getConfig().isLimitedPersistenceSupport())
      {
        jpaOdiInstance = InternalAgentUtils.createOdiInstance(pOdiInstance, false);
        localOdiInstance = jpaOdiInstance;
      }
      else
      {
        localOdiInstance = pOdiInstance;
      }
      OdiDataServer ds = null;
      IOdiDataServerFinder finder = (IOdiDataServerFinder)localOdiInstance.getTransactionalEntityManager().getFinder(OdiDataServer.class);
      
      // A saved data server is found by the connection's name. An unsaved definition, such as one
      // built from XML or raw fields, falls back to an OdiDataServer converted from the
      // SnpConnect.
      ds = finder.findByName(connect.getConName());
      if (null == ds) {
        ds = BridgeHelper.getKafkaDataServerFromSnpConnect(connect, localOdiInstance);
      }
      // Topic listing is given the caller's instance, not the local one, together with the data
      // server found above.
      return SnpsStringTools.arrayToDelimitedString(OdiKafkaServerHelper.getTopics(pOdiInstance, ds).toArray(), "\n");
    }
    catch (Exception e)
    {
      AgentLogger.log(Level.FINE, AgentLogger.getShortTrace(e), e);
      throw e;
    }
    finally
    {
      if (jpaOdiInstance != null) {
        jpaOdiInstance.close();
      }
    }
  }
  
  /**
   * Tests a Big Data Cloud REST data server by calling its jobs-summary endpoint with the
   * connection's user and decoded password. Success returns the report; any failure is logged at
   * FINE and rethrown.
   */
  private String testBDCRestDS(OdiInstance pOdiInstance, SnpConnect connect)
    throws Exception
  {
    char[] rs_pass = null;
    
    String resultString = null;
    try
    {
      String rs_user = connect.getUserName();
      // A null stored password becomes an empty array, so an empty password is sent instead of
      // failing to decode. The array is wiped in finally whether the call succeeds or throws.
      rs_pass = connect.getPass() == null ? new char[0] : DwgObject.snpsDecode(connect.getPass(), pOdiInstance);
      String tRs_pass = new StringBuilder("").append(rs_pass).toString();

      String url = null;
        // The settings of the supplied connection are tested, saved or not.
        Map<String, String> props = new LinkedHashMap();
        // Properties are copied into a key-to-value map so the URL parts can be read by key. A key
        // that is missing yields the text "null" in the built URL.
        for (SnpConnectProp prop : connect.getDataServerProperties()) {
          props.put(prop.getPropKey(), prop.getPropValue());
        }
        url = props.get(AbstractOdiDataServer.BigDataCloudConnectionSettings.BDC_URL) + "/bdcsce/api/v1.1/clustermgmt/" + connect.getIdentityDomainName() + "/instances/" + props.get(AbstractOdiDataServer.BigDataCloudConnectionSettings.SERVICE_INSTANCE) + "/jobs/summary";
        resultString = performBDCRestCall(url, rs_user, tRs_pass, Collections.emptyMap());
    }
    catch (Exception exception)
    {
      AgentLogger.log(Level.FINE, AgentLogger.getShortTrace(exception), exception);
      throw exception;
    }
    finally
    {
      DwgObject.snpsCleanPasswordCharArray(rs_pass);
    }
    AgentLogger.finer(resultString);
    return resultString;
  }
  
  /**
   * Sends one GET with a JSON accept header through RestfulClient and treats its integer return as
   * the HTTP status. Any status other than 200 throws IOException whose message is the level and
   * localized text, so a failed BDC test reaches the caller as an error, not as a report.
   */
  private String performBDCRestCall(String pUrl, String pUser, String pRs_pass, Map<String, String> pHeaders)
    throws Exception
  {
    StringBuilder result = new StringBuilder();
    AgentLogger.finer(String.format("Testing dataserver for BDC REST URL : %s", new Object[] { pUrl }));
    RestfulClient rc = new RestfulClient();
    rc.setURL(pUrl);
    rc.addAuthenticationInformation(pUser, pRs_pass);
    rc.addHeader("accept", "application/json");
    int retValue = rc.get("");
    AgentLogger.finer(String.format("%s call response code : %s", new Object[] { "GET", Integer.valueOf(retValue) }));
    if (!validateBDCRestUrl(retValue, result, pUrl)) {
      throw new IOException(result.toString());
    }
    return result.toString();
  }
  
  /**
   * Only 200 counts as success. 401 and 403 share the auth-failed message, and every status
   * appends exactly one level line and one message line.
   */
  private boolean validateBDCRestUrl(int response, StringBuilder result, String url)
  {
    boolean isSuccess = false;
    switch (Response.Status.fromStatusCode(response))
    {
    case UNAUTHORIZED: 
      setResult(result, url, AgentEventKey.BDC_REST_DATASERVER_TEST_AUTH_FAILED);
      break;
    case FORBIDDEN: 
      setResult(result, url, AgentEventKey.BDC_REST_DATASERVER_TEST_AUTH_FAILED);
      break;
    case BAD_REQUEST: 
      setResult(result, url, AgentEventKey.BDC_REST_DATASERVER_TEST_BAD_REQUEST);
      break;
    case NOT_FOUND: 
      setResult(result, url, AgentEventKey.BDC_REST_DATASERVER_TEST_RESOURCE_NOT_FOUND);
      break;
    case METHOD_NOT_ALLOWED: 
      setResult(result, url, AgentEventKey.BDC_REST_DATASERVER_TEST_METHOD_NOT_ALLOWED);
      break;
    case OK: 
      setResult(result, url, AgentEventKey.BDC_REST_DATASERVER_TEST_VALID_PATH);
      isSuccess = true;
      break;
    default: 
      setResult(result, url, AgentEventKey.BDC_REST_DATASERVER_TEST_UNKNOWN);
    }
    return isSuccess;
  }
  
  /**
   * Tests a generic REST data server by probing the connection's Java URL as given, with no extra
   * headers. The decoded password array is wiped in finally.
   */
  private String testRestDS(OdiInstance pOdiInstance, SnpConnect connect)
    throws Exception
  {
    char[] rs_pass = null;
    String resultString = null;
    try
    {
      String rs_user = connect.getUserName();
      rs_pass = connect.getPass() == null ? new char[0] : DwgObject.snpsDecode(connect.getPass(), pOdiInstance);
      String url = connect.getJavaUrl();
      resultString = performRestCall(url, rs_user, rs_pass, Collections.emptyMap());
    }
    catch (Exception exception)
    {
      AgentLogger.log(Level.FINE, AgentLogger.getShortTrace(exception), exception);
      throw exception;
    }
    finally
    {
      DwgObject.snpsCleanPasswordCharArray(rs_pass);
    }
    AgentLogger.finer(resultString);
    return resultString;
  }
  
  /**
   * Tests a BICS data server at the JNDI URL plus the JNDI resource plus /schema. The identity
   * domain is sent as the X-ID-TENANT-NAME header; a blank domain omits that header, because
   * performRestCall skips blank values.
   */
  private String testBICSDS(OdiInstance pOdiInstance, SnpConnect connect)
    throws Exception
  {
    char[] rs_pass = null;
    String resultString = null;
    try
    {
      String rs_user = connect.getUserName();
      rs_pass = connect.getPass() == null ? new char[0] : DwgObject.snpsDecode(connect.getPass(), pOdiInstance);
      StringBuilder url = new StringBuilder(connect.getJndiUrl());
      url.append(connect.getJndiRessource());
      url.append("/schema");
      Map<String, String> headers = new LinkedHashMap();
      headers.put("X-ID-TENANT-NAME", connect.getIdentityDomainName());
      resultString = performRestCall(url.toString(), rs_user, rs_pass, headers);
    }
    catch (Exception exception)
    {
      AgentLogger.log(Level.FINE, AgentLogger.getShortTrace(exception), exception);
      throw exception;
    }
    finally
    {
      DwgObject.snpsCleanPasswordCharArray(rs_pass);
    }
    AgentLogger.finer(resultString);
    return resultString;
  }
  
  /**
   * Probes the URL with OPTIONS first and sends a GET only when OPTIONS gives no decisive status.
   * Unlike the BDC call, it never throws for an HTTP status; the outcome appears only as report
   * text, followed by the HTTP method used and any allowed methods.
   */
  private String performRestCall(String pUrl, String pUser, char[] pRs_pass, Map<String, String> pHeaders)
    throws Exception
  {
    Client client = null;
    Response optionsCallResponse = null;
    Response getCallResponse = null;
    StringBuilder allowedMethods = new StringBuilder();
    StringBuilder result = new StringBuilder();
    AgentLogger.finer(String.format("Testing dataserver for REST URL : %s", new Object[] { pUrl }));
    try
    {
      client = ClientBuilder.newClient();
      Invocation.Builder callBuilder = client.target(pUrl).request(new String[0]);
      // Basic authentication is added only when a user has text. It is Base64 of "user:password";
      // for example, user u and password p encode "u:p". A password with no user sends no
      // credentials.
      if (SnpsStringTools.hasText(pUser)) {
        callBuilder = callBuilder.header("Authorization", 
          "Basic " + Base64.encodeAsString(new StringBuilder(pUser).append(":").append(pRs_pass).toString()));
      }
      if (!pHeaders.isEmpty()) {
        for (Map.Entry<String, String> entry : pHeaders.entrySet())
        {
          // Blank header values are skipped, so an empty tenant name never becomes an empty
          // header.
          if (SnpsStringTools.isEmptyOrBlank(entry.getValue())) {
            continue;
          }
          callBuilder = callBuilder.header(entry.getKey(), entry.getValue());
        }
      }
      optionsCallResponse = callBuilder.options();
      AgentLogger.finer(String.format("%s call response code : %s", new Object[] { "OPTIONS", Integer.valueOf(optionsCallResponse.getStatus()) }));
      allowedMethods.append(getAllowedMethodsString(optionsCallResponse));
      // In lenient mode only 400, 401 and 403 return true, after appending their message, so the
      // report then names OPTIONS. For 200, 404, 405 and any other status nothing is appended, and
      // the GET below decides the reported status.
      if (!validateRestUrl(optionsCallResponse, result, pUrl, true))
      {
        getCallResponse = callBuilder.get();
        AgentLogger.finer(String.format("%s call response code : %s", new Object[] { "GET", Integer.valueOf(getCallResponse.getStatus()) }));
        allowedMethods.append(getAllowedMethodsString(getCallResponse));
        // The GET result is checked in strict mode, so its status is always reported. Its boolean
        // is not needed, because a report is returned either way.
        validateRestUrl(getCallResponse, result, pUrl, false);
        result.append(AgentEventKey.HTTP_METHOD.getLocalizedMessage(new String[] { "GET" })).append("\n");
      }
      else
      {
        result.append(AgentEventKey.HTTP_METHOD.getLocalizedMessage(new String[] { "OPTIONS" })).append("\n");
      }
      String allowedMethodsString = allowedMethods.toString();
      if (SnpsStringTools.hasText(allowedMethodsString)) {
        // The allowed methods come from the Allow header of each response received.
        result.append(AgentEventKey.REST_DATASERVER_TEST_ALLOWED_METHODS.getLocalizedMessage(new String[] { allowedMethodsString }));
      }
    }
    finally
    {
      // Both responses and the client are closed in finally, so connections are released even when
      // a call throws.
      if (optionsCallResponse != null) {
        optionsCallResponse.close();
      }
      if (getCallResponse != null) {
        getCallResponse.close();
      }
      if (client != null) {
        client.close();
      }
    }
    return result.toString();
  }
  
  /**
   * When pFailOnSevereStatusOnly is true, only 400, 401 and 403 append a message and return true;
   * every other status returns false with nothing appended. When it is false, every status appends
   * a message and the method returns true.
   */
  private boolean validateRestUrl(Response response, StringBuilder result, String url, boolean pFailOnSevereStatusOnly)
  {
    boolean isSuccess = true;
    switch (Response.Status.fromStatusCode(response.getStatus()))
    {
    case UNAUTHORIZED: 
      setResult(result, url, AgentEventKey.REST_DATASERVER_TEST_AUTH_FAILED);
      break;
    case FORBIDDEN: 
      setResult(result, url, AgentEventKey.REST_DATASERVER_TEST_AUTH_FAILED);
      break;
    case BAD_REQUEST: 
      setResult(result, url, AgentEventKey.REST_DATASERVER_TEST_BAD_REQUEST);
      break;
    case NOT_FOUND: 
      if (pFailOnSevereStatusOnly) {
        isSuccess = false;
      } else {
        setResult(result, url, AgentEventKey.REST_DATASERVER_TEST_RESOURCE_NOT_FOUND);
      }
      break;
    case METHOD_NOT_ALLOWED: 
      if (pFailOnSevereStatusOnly) {
        isSuccess = false;
      } else {
        setResult(result, url, AgentEventKey.REST_DATASERVER_TEST_METHOD_NOT_ALLOWED);
      }
      break;
    case OK: 
      if (pFailOnSevereStatusOnly) {
        isSuccess = false;
      } else {
        setResult(result, url, AgentEventKey.REST_DATASERVER_TEST_VALID_PATH);
      }
      break;
    default: 
      if (pFailOnSevereStatusOnly) {
        isSuccess = false;
      } else {
        setResult(result, url, AgentEventKey.REST_DATASERVER_TEST_UNKNOWN);
      }
      break;
    }
    return isSuccess;
  }
  
  /**
   * Writes two lines: the event key's level name, then its localized message with the URL as its
   * only argument. Each outcome in the report is therefore preceded by its level.
   */
  private void setResult(StringBuilder result, String url, AgentEventKey messageKey)
  {
    String statusLevel = messageKey.getLevel().getName();
    result.append(statusLevel).append("\n");
    result.append(messageKey.getLocalizedMessage(new String[] { url })).append("\n");
  }
  
  /**
   * Joins the response's allowed methods with commas, for example GET,OPTIONS. It returns null
   * only when the response gives a null set.
   */
  private String getAllowedMethodsString(Response response)
  {
    Set<String> allowedMethods = response.getAllowedMethods();
    if (allowedMethods != null) {
      return SnpsStringTools.arrayToCommaDelimitedString(allowedMethods.toArray());
    }
    return null;
  }
  
  /**
   * Extracts object-storage connection info from the connection definition and runs the storage
   * service's own connection test. The boolean result is returned boxed.
   */
  private Object testObjectStoreDS(OdiInstance pOdiInstance, SnpConnect connect)
    throws Exception
  {
    OdiStorageServiceHelper helper = new OdiStorageServiceHelper(pOdiInstance);
    
    OdiObjectStorageConnectionInfo connInfo = (OdiObjectStorageConnectionInfo)helper.getStorageConnectionInfo(connect, 
      OdiStorageServiceHelper.StorageType.OBJECT_STORAGE);
    
    OdiObjectStorageService objectService = new OdiObjectStorageService(connInfo, pOdiInstance);
    
    boolean output = objectService.testConnection();
    return Boolean.valueOf(output);
  }
  
  /**
   * Same pattern for the storage cloud service. The connection info is given both to the service's
   * constructor and to its testConnection call.
   */
  private Object testStoreCSDS(OdiInstance pOdiInstance, SnpConnect connect)
    throws Exception
  {
    OdiStorageServiceHelper helper = new OdiStorageServiceHelper(pOdiInstance);
    
    OdiStorageCSConnectionInfo connInfo = (OdiStorageCSConnectionInfo)helper.getStorageConnectionInfo(connect, 
      OdiStorageServiceHelper.StorageType.STORAGE_CS);
    
    OdiStorageCloudService storageCSService = new OdiStorageCloudService(pOdiInstance, connInfo);
    
    boolean output = storageCSService.testConnection(connInfo);
    return Boolean.valueOf(output);
  }
}
