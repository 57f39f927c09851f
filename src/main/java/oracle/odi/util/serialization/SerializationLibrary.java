package oracle.odi.util.serialization;

import com.torrorix.jdbc.driver.file.ColDesc;
import com.torrorix.jdbc.driver.file.FileConnection;
import com.torrorix.jdbc.driver.file.FileDriver;
import com.torrorix.jdbc.driver.file.TableDesc;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import groovy.util.Proxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.sql.rowset.RowSetFactory;
import javax.sql.rowset.RowSetProvider;
import javax.sql.rowset.WebRowSet;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.InputConnectorPoint;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.component.FileComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.util.Assert;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Column;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.NestedSqlQuery;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.Table;
import oracle.odi.mapping.generation.TableReference;
import oracle.odi.rdb.metadata.SQLType2JDBCTypeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.hsqldb.jdbc.JDBCDataSource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 
 * 
 * * Utility for serializing and deserializing. *
 * 
 * 
 */

public class SerializationLibrary {
	public static final String serializationLibrary = "serializationLibrary";

	// lazily initialized holder of the singleton
	private static class Wrapper {
		/**
		 * The holder class is initialized on the first getLibrary call, and JVM class
		 * initialization runs the constructor exactly once.
		 */
		private static final SerializationLibrary instance = new SerializationLibrary();
	}

	public static SerializationLibrary getLibrary() {
		return Wrapper.instance;
	}

	private static Logger LOGGER = Logger
			.getLogger(SerializationLibrary.class.getName());

	private String dataDir = null;
	private ConcurrentHashMap<String, SessionComponentMetadata> metadatas = new ConcurrentHashMap<String, SessionComponentMetadata>();

	private static final ConnectorPointURI.ICleanupHandler fileCleaner = new ConnectorPointURI.ICleanupHandler() {

		// Deletes the data file and its .query sibling; files that do not exist are skipped.
		public void cleanup(String fileURI) {
			// delete dwg file
			File theFile = new File(fileURI);
			if (theFile.exists()) {
				theFile.delete();
			}
			// delete query file
			theFile = new File(fileURI + ".query");
			if (theFile.exists()) {
				theFile.delete();
			}
		}
	};

	private static final ConnectorPointURI.ICleanupHandler tableCleaner = new ConnectorPointURI.ICleanupHandler() {

		public void cleanup(String tableName) {
			// remove table
			buildHSQLTemplate().execute(
					String.format("DROP TABLE %s IF EXISTS CASCADE; ",
							tableName));
		}
	};

	private static final ConnectorPointURI.ICleanupHandler resultSetCleaner = new ConnectorPointURI.ICleanupHandler() {

		public void cleanup(String resultSetSerializedFile) {
			// delete serialized resultset files
			File theFile = new File(resultSetSerializedFile);
			if (theFile.exists()) {
				theFile.delete();
			}
		}
	};

	private SerializationLibrary() {
		LOGGER.info("serializationLibrary initialized");
		// Default output files go to .odi/data under user.home, which is created here if missing.
		dataDir = java.lang.System.getProperty("user.home") + File.separator
				+ ".odi" + File.separator + "data";
		File dataDirFile = new File(dataDir);
		if (!dataDirFile.exists()) {
			dataDirFile.mkdirs();
		}
	}

	/***
	 * Stringify the given query, which can be used in jdbc.
	 * 
	 * @param inputQuery
	 *            -- must be legal sql query
	 * @return -- stringified query
	 */
	public String stringifyQuery(SqlQuery inputQuery)
			throws GenerationException, MapComponentException {
		if (inputQuery == null) {
			throw new NullPointerException("inputQuery cannot be null");
		}

		String sqlText = inputQuery.getText();

		if (StringUtils.isEmpty(sqlText)) {
			throw new IllegalArgumentException("inputQuery cannot be empty");
		}

		// remove all the \n
		sqlText = StringUtils.replace(sqlText, "\n", " ");
		// trim it
		sqlText = StringUtils.trim(sqlText);
		// add quote at the start and the end
		sqlText = "\"" + sqlText + "\"";

		return escapeSpecialCharacters(sqlText);
	}

	public String stringifyQuery(Proxy inputQueryProxy)
			throws GenerationException, MapComponentException {
		// The proxy's adaptee must be a SqlQuery, otherwise the cast throws ClassCastException.
		SqlQuery inputQuery = (SqlQuery) inputQueryProxy.getAdaptee();
		return stringifyQuery(inputQuery);
	}

	/***
	 * Build the Nested Query according to the given physicalNode, selecting
	 * the attributes of its component as :NAME[TYPE] parameters
	 * 
	 * @param physicalNode
	 *            -- must be not null
	 * @return -- the NestedSqlQuery
	 * @throws GenerationException
	 * @throws MappingException
	 * @throws AdapterException
	 */
	public AbstractSyntaxTree buildNestedQuery(MapPhysicalNode physicalNode)
			throws AdapterException, MappingException, GenerationException {
		IMapComponent component = physicalNode.getLogicalComponent();
		List<MapAttribute> sortedTopAttrs = new ArrayList<MapAttribute>();

		// This keeps, in the target's order and without duplicates, only the referenced attributes
		// owned by this component. When none qualify, all of the component's attributes are
		// selected instead.
		if (physicalNode.getNonAPTargetNode() != null) {
			for (MapAttribute attr : physicalNode
					.getNonAPTargetNode().getSortedReferencedAttributes()) {
				if (!sortedTopAttrs.contains(attr)
						&& component.equals(attr.getOwningComponent())) {
					sortedTopAttrs.add(attr);
				}
			}
		}

		if (sortedTopAttrs.isEmpty()) {
			sortedTopAttrs = component.getAttributes();
		}

		NestedSqlQuery theQuery = new NestedSqlQuery(
				physicalNode.getTemplateUtils(), physicalNode,
				new ArrayList(),
				new ArrayList(),
				new ArrayList());

		// Each selected attribute is emitted as a ":NAME[TYPE]" marker, the same form that
		// serializeToTable parses.
		for (MapAttribute item : sortedTopAttrs) {
			ArrayExpression outputField = new ArrayExpression(physicalNode,
					new MapExpression(item, ":" + item.getName() + "["
							+ item.getDataTypeString() + "]"), theQuery);
			theQuery.addSelect(outputField);
		}
		// Add the from table.
		Table table = new Table(component.getAlias());
		TableReference tr = new TableReference(table);
		theQuery.addFrom(new FromClause(tr, ""));
		return theQuery;
	}

	/***
	 * Get mcpNames of the given MapConnectorPoint, which is used as unique id
	 * to identify datafile or temptable or resultset serialized
	 * 
	 * @param cp -- the given MapConnectorPoint
	 * @return -- mcpNames
	 * @throws MapComponentException
	 */
	public String mcpNames(MapConnectorPoint cp) throws MapComponentException {
		IMapComponent comp = cp.getOwningComponent();
		IMapRootContainer map = comp.getMapRootContainer();
		StringBuffer strBuffer = new StringBuffer();
		// An input point names itself as map/component/point. An output point lists its downstream
		// points separated by commas, for example "M/C2/IN1,M/C3/IN1" in quotes. An output point
		// with nothing downstream yields an empty quoted string.
		if (cp instanceof InputConnectorPoint) {
			strBuffer.append("\"" + map.getName() + "/" + comp.getName() + "/"
					+ cp.getName() + "\"");
		} else {
			strBuffer.append("\"");
			boolean isFirst = true;
			for (MapConnectorPoint point : cp.getDownstreamConnectedPoints()) {
				if (!isFirst) {
					strBuffer.append(",");
				}
				strBuffer.append(map.getName() + "/"
						+ point.getOwningComponent().getName() + "/"
						+ point.getName());
				isFirst = false;
			}
			strBuffer.append("\"");
		}
		return strBuffer.toString();
	}

	/***
	 * Build the quoted insert clause into the target of the given physicalNode,
	 * attributes of other components are referenced as :NAME[TYPE] parameters
	 * 
	 * @param physicalNode
	 * @return -- the quoted insert clause
	 * @throws MappingException
	 * @throws AdapterException
	 * @throws GenerationException
	 */
	public String buildInsertClause(MapPhysicalNode physicalNode)
			throws AdapterException, MappingException, GenerationException {
		String customizedTgtText = OdiRef.getOdiGeneratedAccessName(
				"TARG_NAME", physicalNode, "D");
		Table tgtTable = new Table(
				physicalNode.getBoundObjectName(),
				physicalNode.getLogicalLocation(true) == null ? null
						: physicalNode.getLogicalLocation(true).getName(),
				customizedTgtText);
		DataStorageDelegate component = (DataStorageDelegate) physicalNode
				.getLogicalComponent();
		String[] partitionInfo = component.getPartitionInfo();
		// A non-empty partition name sets creation text and partition properties. partitionInfo[1]
		// is then read as the type, so the array needs at least two entries.
		if (partitionInfo[0] != null && partitionInfo[0].length() > 0) {
			String creationText;
			creationText = OdiRef.getOdiGeneratedAccessName("CREATE_TARG",
					physicalNode);
			tgtTable.setCreationText(creationText);
			tgtTable.setTableProperty("PARTITION_NAME", partitionInfo[0]);
			tgtTable.setTableProperty("PARTITION_TYPE", partitionInfo[1]);
		}

		List<String> tgtColList = new ArrayList<String>();
		List<String> valColList = new ArrayList<String>();

		Set<MapAttribute> processed = new HashSet<MapAttribute>();
		for (MapPhysicalExpression expr : physicalNode
				.getSortedTargetPhysicalExpressions()) {
			MapAttribute attr = (MapAttribute) expr.getRefLogicalExpression()
					.getOwner();
			// An attribute targeted by several physical expressions contributes only its first
			// expression, so the column list and the value list always have the same length.
			if (processed.contains(attr)) {
				continue;
			}
			processed.add(attr);
			tgtColList.add(Column.getColumn(tgtTable, attr).getText());
			String valExpr = expr.getRefText();
			// References to attributes of other components are rewritten as ":NAME[TYPE]" markers,
			// which serializeToTable turns into bind parameters filled from source rows.
			// References within the same component stay as plain SQL text.
			if (attr.getExpression() != null) {
				for (IExpressionReferencedObject refExpr : attr.getExpression()
						.getReferencedObjects()) {
					if (refExpr instanceof MapAttribute) {
						MapAttribute refAttr = (MapAttribute) refExpr;
						if (!refAttr.getOwningComponent().equals(
								attr.getOwningComponent())) {
							valExpr = SnpsStringTools.replaceAll(
									valExpr,
									refAttr.getSQLAccessName(), ":"
											+ refAttr.getSQLAccessName() + "["
											+ refAttr.getDataTypeString() + "]");
						}
					}
				}
			}
			valColList.add(valExpr);
		}
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("INSERT INTO ").append(tgtTable.getGeneratedName(true));
		// With no target expressions, neither the column list nor the VALUES part is written, and
		// the clause is just INSERT INTO plus the table name.
		for (int idx = 0; idx < tgtColList.size(); idx++) {
			if (idx == 0) {
				strBuffer.append(" ( ");
			} else {
				strBuffer.append(" , ");
			}
			strBuffer.append(tgtColList.get(idx));
			if (idx == tgtColList.size() - 1) {
				strBuffer.append(" ) ");
			}
		}
		for (int idx = 0; idx < valColList.size(); idx++) {
			if (idx == 0) {
				strBuffer.append(" VALUES ( ");
			} else {
				strBuffer.append(" , ");
			}
			strBuffer.append(valColList.get(idx));
			if (idx == valColList.size() - 1) {
				strBuffer.append(" ) ");
			}
		}

		String fileJDBCMetaData = getFileComponentJDBCMetaData(physicalNode
				.getLogicalComponent());
		// The file metadata goes after the closing parenthesis, and the whole clause is wrapped in
		// double quotes. The metadata part is empty for components that are not file components.
		return "\"" + strBuffer.toString() + fileJDBCMetaData + "\"";
	}

	/***
	 * Serialize the data in the given data file into the tgt table
	 * 
	 * @param tgtConnection
	 * @param insertClause
	 * @param dataFile
	 * @throws IOException
	 * @throws SQLException
	 */
	public void serializeFromFile(Connection tgtConnection,
			String insertClause, String dataFile) throws IOException,
			SQLException {
		ResultSet source = null;
		try {
			source = buildResultSetFromFile(dataFile);
			serializeToTable(tgtConnection, insertClause, source);
			// Closing here and clearing the reference means finally closes only on failure, never
			// a second time.
			source.close();
			source = null;
		} finally {
			if (source != null) {
				source.close();
			}
		}
	}

	/***
	 * Serialzie the given ResultSet into the table, whose insert clause is
	 * given
	 * 
	 * @param tgtConnection
	 * @param insertClause
	 * @param source
	 * @throws IOException
	 * @throws SQLException
	 */
	public void serializeToTable(Connection tgtConnection,
			String insertClause, ResultSet source) throws IOException,
			SQLException {
		List<String> paramNames = new ArrayList<String>();
		List<Integer> paramTypes = new ArrayList<Integer>();

		StringBuffer strBuffer = new StringBuffer();
		char theChar;
		int count = insertClause.length();
		boolean paramFound = false;
		String param = "";

		// The clause is scanned once: each ':' outside a marker becomes a '?' and opens a marker
		// that runs to the next ']'. The marker text is split at its first '[' into name and SQL
		// type. For example, "VALUES ( :SRC.COL1[VARCHAR] , 1 )" becomes "VALUES ( ? , 1 )", with
		// name COL1 and the JDBC code mapped from VARCHAR. Every ':' in the clause is read this
		// way, wherever it appears.
		for (int idx = 0; idx < count; idx++) {
			theChar = insertClause.charAt(idx);
			if (paramFound) {
				if (theChar == ']') {
					int x = param.indexOf('[');
					String paramName = param.substring(0, x);
					String paramType = param.substring(x + 1);
					// keep only the part after the first dot
					if (paramName.indexOf('.') > 0) {
						paramName = paramName.substring(paramName.indexOf('.')
								+ 1);
					}
					paramNames.add(paramName);
					paramTypes.add(SQLType2JDBCTypeMap.getJDBCType(paramType));
					paramFound = false;
					param = "";
				} else {
					param = param + theChar;
				}
			} else {
				if (theChar == ':') {
					strBuffer.append('?');
					paramFound = true;
				} else {
					strBuffer.append(theChar);
				}
			}
		}

		// prepare to execute insertClause
		PreparedStatement ps = null;
		try {
			ps = tgtConnection.prepareStatement(strBuffer.toString());

			while (source.next()) {
				// Parameters are bound in the order their markers appear, and each value is read
				// from the source row by column name. A name used in two markers is read and bound
				// twice.
				for (int idx = 0; idx < paramNames.size(); idx++) {
					int dataType = paramTypes.get(idx);
					if (dataType == Types.VARCHAR
							|| dataType == Types.NCHAR
							|| dataType == Types.CHAR) {
						ps.setObject(idx + 1, source.getString(paramNames
								.get(idx)));
					} else if (dataType == Types.DOUBLE) {
						ps.setObject(idx + 1, source.getDouble(paramNames
								.get(idx)));
					} else if (dataType == Types.FLOAT) {
						ps.setObject(idx + 1, source.getFloat(paramNames
								.get(idx)));
					} else if (dataType == Types.INTEGER
							|| dataType == Types.DECIMAL
							|| dataType == Types.NUMERIC
							|| dataType == Types.SMALLINT) {
						ps.setObject(idx + 1, source.getBigDecimal(paramNames
								.get(idx)));
					} else if (dataType == Types.DATE) {
						ps.setObject(idx + 1, source.getDate(paramNames
								.get(idx)));
					} else if (dataType == Types.TIME) {
						ps.setObject(idx + 1, source.getTime(paramNames
								.get(idx)));
					} else if (dataType == Types.TIMESTAMP) {
						ps.setObject(idx + 1, source.getTimestamp(paramNames
								.get(idx)));
					} else if (dataType == Types.BLOB) {
						ps.setObject(idx + 1, source.getBlob(paramNames
								.get(idx)));
					} else if (dataType == Types.CLOB) {
						ps.setObject(idx + 1, source.getClob(paramNames
								.get(idx)));
					} else {
						ps.setObject(idx + 1, source
								.getString(paramNames.get(idx)));
					}
				}
				// There is one executeUpdate per source row. An empty source inserts nothing, and
				// the statement is still closed.
				ps.executeUpdate();
			}
			ps.close();
			ps = null;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	/***
	 * Serialize the result of the given inputQuery running on connection into
	 * the file
	 * 
	 * @param connection
	 * @param inputQuery
	 * @return -- the file no if succeed
	 * @throws Exception
	 */
	public String serializeToFile(Connection connection, String inputQuery)
			throws Exception {
		return serializeToFile(connection, inputQuery, null);
	}

	public String serializeToXML(Connection connection, String inputQuery)
			throws Exception {
		return serializeToXML(connection, inputQuery, null);
	}

	/***
	 * Serialize the result of the given inputQuery running on connection into
	 * the file of targetFile
	 * 
	 * @param connection
	 * @param inputQuery
	 * @param targetFile
	 * @return -- the file no if succeed, this path will be same to the given
	 *         targetFile if targetFile is given by user
	 * @throws Exception
	 */
	public String serializeToFile(Connection connection, String inputQuery,
			String targetFile) throws Exception {
		Assert.notNull(connection, "connection cannot be null");
		Assert.hasText(inputQuery, "inputQuery cannot be empty");

		Statement statQuery = null;
		ResultSet resultQuery = null;
		try {
			statQuery = connection.createStatement();
			resultQuery = statQuery.executeQuery(inputQuery);
			// Only the statement and result set are closed here; the connection stays with the
			// caller.
			targetFile = serializeToFile(resultQuery, targetFile);
			resultQuery.close();
			resultQuery = null;
			statQuery.close();
			statQuery = null;
		} finally {
			try {
				if (resultQuery != null) {
					resultQuery.close();
				}
			} finally {
				if (statQuery != null) {
					statQuery.close();
				}
			}
		}
		return targetFile;
	}

	public String serializeToXML(Connection connection, String inputQuery,
			String targetFile) throws Exception {
		Assert.notNull(connection, "connection cannot be null");
		Assert.hasText(inputQuery, "inputQuery cannot be empty");

		Statement statQuery = null;
		ResultSet resultQuery = null;
		try {
			statQuery = connection.createStatement();
			resultQuery = statQuery.executeQuery(inputQuery);
			targetFile = serializeToXML(resultQuery, targetFile);
			resultQuery.close();
			resultQuery = null;
			statQuery.close();
			statQuery = null;
		} finally {
			try {
				if (resultQuery != null) {
					resultQuery.close();
				}
			} finally {
				if (statQuery != null) {
					statQuery.close();
				}
			}
		}
		return targetFile;
	}

	/***
	 * Serialize the given resultSet into the file targetFile.
	 * 
	 * @param resultSet
	 * @return -- the file no if succeed, this path will be same to the given
	 *         targetFile if targetFile is given by user
	 * @throws Exception
	 */
	public String serializeToFile(ResultSet resultSet) throws Exception {
		return serializeToFile(resultSet, null);
	}

	public String serializeToXML(ResultSet resultSet) throws Exception {
		return serializeToXML(resultSet, null);
	}

	public String serializeToXML(ResultSet resultSet, String targetFile)
			throws Exception {
		Assert.notNull(resultSet, "resultSet cannot be null");

		String tableName = UUID.randomUUID().toString();
		// The returned path always ends with ".xml".
		if (targetFile == null || targetFile.isEmpty()) {
			targetFile = this.dataDir + File.separator + tableName;
		}
		if (!targetFile.endsWith(".xml")) {
			targetFile = targetFile + ".xml";
		}
		ResultSetMetaData meta;
		meta = resultSet.getMetaData();
		// get column info then serialize to file
		int idx;
		String[] columns = new String[meta.getColumnCount()];
		Integer[] sizes = new Integer[columns.length];

		for (idx = 0; idx < columns.length; idx++) {
			columns[idx] = meta.getColumnName(idx + 1);
			sizes[idx] = meta.getColumnDisplaySize(idx + 1);
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(targetFile));

			StringBuffer strBuffer = new StringBuffer(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			strBuffer.append("<root>\n");
			// process columns
			strBuffer.append("<columns>\n");
			for (idx = 0; idx < columns.length; idx++) {
				strBuffer.append("<column name=\"").append(columns[idx])
						.append("\" size=\"").append(sizes[idx])
						.append("\"/>\n");
			}
			strBuffer.append("</columns>\n");
			fos.write(strBuffer.toString().getBytes());
			// begin to proecess records
			fos.write("<records>\n".getBytes());

			while (resultSet.next()) {
				strBuffer = new StringBuffer("<record>\n");
				for (idx = 0; idx < columns.length; idx++) {
					strBuffer.append("<").append(columns[idx]).append(">")
							.append(StringEscapeUtils.escapeXml(resultSet.getString(idx + 1))).append("</")
							.append(columns[idx]).append(">\n");
				}
				strBuffer.append("</record>\n");
				fos.write(strBuffer.toString().getBytes());
				// Each record is flushed as it is written, so a failure midway leaves the records
				// written so far on disk.
				fos.flush();
			}
			fos.write("</records>\n".getBytes());
			fos.write("</root>\n".getBytes());
			fos.flush();
			fos.close();
			fos = null;
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		return targetFile;

	}

	/***
	 * 
	 * Serialize the given resultSet into the file targetFile.
	 * 
	 * @param resultSet
	 * @param targetFile
	 *            -- the path of output file, if it is empty, the path will be
	 *            default folder of the workspace, if user prepares the path,
	 *            the fileNo is the prepared path. Otherwise, the fileNo will be
	 *            uuid
	 * @return - the file no if succeed, this path will be same to the given
	 *         targetFile if targetFile is given by user
	 * @throws Exception
	 */
	public String serializeToFile(ResultSet resultSet, String targetFile)
			throws Exception {
		Assert.notNull(resultSet, "resultSet cannot be null");

		Connection insertConn = null;
		PreparedStatement statInsert = null;
		try {
			String tableName = UUID.randomUUID().toString();
			// A given path is used even if it does not exist yet, unlike the List overloads. The
			// UUID also serves as the table name in the file metadata.
			if (targetFile == null || targetFile.isEmpty()) {
				targetFile = this.dataDir + File.separator + tableName;
			}

			// get column info from the resultSet
			String strFileQuery;
			ResultSetMetaData meta = null;
			String metaOfFile;
			meta = resultSet.getMetaData();
			metaOfFile = buildFileJdbcMeta(meta, tableName, targetFile);
			String insertQuery = buildFileJdbcInsert(meta, tableName)
					+ metaOfFile;

			insertConn = buildFileJdbcConnection();
			statInsert = insertConn.prepareStatement(insertQuery);
			boolean recordsFound = false;
			int columns = meta.getColumnCount();
			while (resultSet.next()) {
				for (int i = 0; i < columns; i++) {
					statInsert.setString(i + 1, resultSet.getString(i + 1));
				}
				statInsert.execute();
				recordsFound = true;
			}
			// An empty result still leaves an empty data file, so the returned path names an
			// existing file next to its .query file.
			if (!recordsFound) {
				FileUtils.writeStringToFile(new File(targetFile), "", "UTF-8");
			}

			// generate query file, it should be same to the query file name
			// without .query
			if (!new File(targetFile + ".query").exists()) {
				// write code template to file
				strFileQuery = buildFileJdbcQuery(meta, tableName) + metaOfFile;
				FileUtils.writeStringToFile(new File(targetFile + ".query"),
						strFileQuery, "UTF-8");
			}
			statInsert.close();
			statInsert = null;
			insertConn.close();
			insertConn = null;
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (statInsert != null) {
					statInsert.close();
				}
			} finally {
				if (insertConn != null) {
					insertConn.close();
				}
			}
		}
		return targetFile;
	}

	public String serializeToFile(List<String[]> recordsTable) throws Exception {
		return serializeToFile(recordsTable, null);
	}

	public String serializeToXML(List<String[]> recordsTable) throws Exception {
		return serializeToXML(recordsTable, null);
	}

	public String serializeToXML(List<String[]> recordsTable, String targetFile)
			throws Exception {
		Assert.notNull(recordsTable, "recordsTable cannot be null");
		// The given target is used only if the path already exists; otherwise a new UUID-named
		// file in the data folder is written, even when a path was passed. ".xml" is then appended
		// if missing, so the returned path can differ from the argument.
		boolean targetFound = targetFile != null && !targetFile.isEmpty()
				&& new File(targetFile).exists();

		String tableName = UUID.randomUUID().toString();
		if (!targetFound) {
			targetFile = this.dataDir + File.separator + tableName;
		}
		if (!targetFile.endsWith(".xml")) {
			targetFile = targetFile + ".xml";
		}
		// the first record holds the column names
		String[] columns = recordsTable.get(0);
		// An empty list has already failed on get(0) with IndexOutOfBoundsException; at least the
		// header row is required.
		Integer[] sizes = new Integer[columns.length];

		// Only data rows are measured here. With no data rows, every size stays null and is
		// written as size="null".
		for (int rdx = 1; rdx < recordsTable.size(); rdx++) {
			String[] record = recordsTable.get(rdx);
			for (int idx = 0; idx < record.length; idx++) {
				if (sizes[idx] == null || sizes[idx] <= record[idx].length()) {
					sizes[idx] = record[idx].length();
				}
			}
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(targetFile));

			StringBuffer strBuffer = new StringBuffer(
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			strBuffer.append("<root>\n");
			// process columns
			strBuffer.append("<columns>\n");
			int idx;
			for (idx = 0; idx < columns.length; idx++) {
				strBuffer.append("<column name=\"").append(columns[idx])
						.append("\" size=\"").append(sizes[idx])
						.append("\"/>\n");
			}
			strBuffer.append("</columns>\n");
			fos.write(strBuffer.toString().getBytes());
			// begin to proecess records
			fos.write("<records>\n".getBytes());
			for (int rdx = 1; rdx < recordsTable.size(); rdx++) {
				String[] record = recordsTable.get(rdx);
				strBuffer = new StringBuffer("<record>\n");
				for (idx = 0; idx < record.length; idx++) {
					strBuffer.append("<").append(columns[idx]).append(">")
							.append(StringEscapeUtils.escapeXml(record[idx])).append("</")
							.append(columns[idx]).append(">\n");
				}
				strBuffer.append("</record>\n");
				fos.write(strBuffer.toString().getBytes());
				fos.flush();
			}
			fos.write("</records>\n".getBytes());
			fos.write("</root>\n".getBytes());
			fos.flush();
			fos.close();
			fos = null;
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
		return targetFile;
	}

	public String serializeToFile(List<String[]> recordsTable, String targetFile)
			throws Exception {
		Assert.notNull(recordsTable, "recordsTable cannot be null");
		// The given target is used only if it already exists; otherwise a new UUID-named file in
		// the data folder is written, even when a path was passed.
		boolean targetFound = targetFile != null && !targetFile.isEmpty()
				&& new File(targetFile).exists();

		Connection insertConn = null;
		PreparedStatement statInsert = null;
		try {
			String tableName = UUID.randomUUID().toString();
			if (!targetFound) {
				targetFile = this.dataDir + File.separator + tableName;
			}
			// the first record holds the column names
			String metaOfFile;
			String[] columns = recordsTable.get(0);
			Integer[] sizes = new Integer[columns.length];

			// Unlike serializeToXML(List, String), the header row is measured too. A header ID,
			// NAME with one row 7, abc gives sizes 2 and 4 here but 1 and 3 there. Every cell must
			// be non-null, and no row may be longer than the header.
			for (String[] record : recordsTable) {
				for (int idx = 0; idx < record.length; idx++) {
					if (sizes[idx] == null || sizes[idx] <= record[idx].length()) {
						sizes[idx] = record[idx].length();
					}
				}

			}
			metaOfFile = buildFileJdbcMeta(tableName, targetFile,columns,sizes);
			String insertQuery = buildFileJdbcInsert(tableName, columns)
					+ metaOfFile;

			insertConn = buildFileJdbcConnection();
			statInsert = insertConn.prepareStatement(insertQuery);
			for (int rdx = 1; rdx < recordsTable.size(); rdx++) {
				String[] record = recordsTable.get(rdx);
				for (int idx = 0; idx < record.length; idx++) {
					statInsert.setString(idx + 1, record[idx]);;
				}
				statInsert.execute();
			}

			// Only a newly created target gets a query file. An existing target keeps the one it
			// already has, which buildResultSetFromFile reads.
			if (!targetFound) {
				// write code template to file
				String strFileQuery = buildFileJdbcQuery(tableName, columns,
						null) + metaOfFile;
				FileUtils.writeStringToFile(new File(targetFile + ".query"),
						strFileQuery, "UTF-8");
			}
			statInsert.close();
			statInsert = null;
			insertConn.close();
			insertConn = null;
		} catch (SQLException e) {
			throw e;
		} finally {
			try {
				if (statInsert != null) {
					statInsert.close();
				}
			} finally {
				if (insertConn != null) {
					insertConn.close();
				}
			}
		}
		return targetFile;
	}

	/***
	 * Build the ResultSet according to the serialized file, postcondition: make
	 * sure the .query path exists
	 * 
	 * @param pathOfDataFile
	 *            -- path of serialized data file
	 * @return -- the ResultSet of the data in the serialized file
	 * @throws IOException
	 * @throws SQLException
	 */
	public ResultSet buildResultSetFromFile(String pathOfDataFile)
			throws IOException, SQLException {
		String strQuery = getFileQuery(pathOfDataFile);
		Connection connection = buildFileJdbcConnection();
		// The connection and statement opened here are not closed by this method; only the
		// ResultSet is returned.
		ResultSet resultSet = connection.prepareStatement(strQuery)
				.executeQuery();
		return resultSet;
	}

	public void cleanup(String sessionNo) {
		Assert.hasText(sessionNo, "sessionNo should not be empty");
		// Removing the entry before cleaning means a session is cleaned at most once, even with
		// concurrent calls. An unknown session is ignored.
		SessionComponentMetadata vcs = metadatas.remove(sessionNo);
		if (vcs != null) {
			vcs.cleanup();
		}
	}

	/***
	 * Get the last registered data URI belonging to the given sessionNo
	 * 
	 * @param sessionNo
	 * @return -- the last data URI
	 */
	public String getLastDataURI(String sessionNo) {
		Assert.hasText(sessionNo, "sessionNo should not be empty");
		// Assert throws when the session or its last URI is missing; isDataURIExists is the
		// non-throwing check.
		SessionComponentMetadata vcs = metadatas.get(sessionNo);
		Assert.notNull(vcs, "no metadata found for session:" + sessionNo);
		ConnectorPointURI lastDataURI = vcs.getLastDataURI();
		Assert.notNull(lastDataURI, "no lastDataFile found for session:"
				+ sessionNo);
		Assert.notNull(lastDataURI.getDataURI(),
				"no lastDataFile found for session:" + sessionNo);
		return lastDataURI.getDataURI();
	}

	/***
	 * Get dwg file of the given mcpName, belonging to the given sessionNo
	 * 
	 * @param sessionNo
	 * @param mcpName
	 * @return -- the last data URI of the mcpName
	 */
	public String getLastDataURI(String sessionNo, String mcpName) {
		Assert.hasText(sessionNo, "sessionNo should not be empty");
		SessionComponentMetadata vcs = metadatas.get(sessionNo);
		Assert.notNull(vcs, "no SessionComponentMetadata found for session:"
				+ sessionNo);
		ConnectorPointURI lastDataURI = vcs.getLastDataURI(mcpName);
		Assert.notNull(lastDataURI, "no lastDataFile found for session:"
				+ sessionNo);
		Assert.notNull(lastDataURI.getDataURI(),
				"no lastDataFile found for session:" + sessionNo);
		return lastDataURI.getDataURI();
	}

	public boolean isDataURIExists(String sessionNo, String mcpName) {
		Assert.hasText(sessionNo, "sessionNo should not be empty");
		SessionComponentMetadata vcs = metadatas.get(sessionNo);
		if (vcs == null || vcs.getLastDataURI(mcpName) == null) {
			return false;
		}
		return true;
	}

	/***
	 * Merge the dwg files belonging to sessionNo and respectively relating to
	 * mcpName1 and mcpName2 into a new dwg file. Rows of both files are
	 * appended; only the columns found in both files are kept, each with the
	 * larger of the two lengths.
	 * 
	 * @param sessionNo
	 * @param mcpName1
	 * @param mcpName2
	 * @return -- path of the merged data file
	 * @throws SQLException
	 * @throws Exception
	 */
	public String mergeDataFiles(String sessionNo, String mcpName1,
			String mcpName2) throws SQLException, Exception {
		Assert.hasText(sessionNo, "sessionNo should not be empty");
		Assert.hasText(mcpName1, "mcpName1 should not be empty");
		Assert.hasText(mcpName2, "mcpName2 should not be empty");
		SessionComponentMetadata vcs = metadatas.get(sessionNo);
		Assert.notNull(vcs, "no SessionComponentMetadata found for session:"
				+ sessionNo);

		ConnectorPointURI dataFile1 = vcs.getLastDataURI(mcpName1);
		ConnectorPointURI dataFile2 = vcs.getLastDataURI(mcpName2);

		Assert.notNull(dataFile1, "no lastDataFile found for session:"
				+ sessionNo + " mcpName:" + mcpName1);
		Assert.notNull(dataFile2, "no lastDataFile found for session:"
				+ sessionNo + " mcpName:" + mcpName2);

		String pathOfFile1 = dataFile1.getDataURI();
		String pathOfFile2 = dataFile2.getDataURI();

		List<String> names = new ArrayList<String>();
		List<Integer> sizes = new ArrayList<Integer>();

		FileConnection connection = (FileConnection) buildFileJdbcConnection();

		String query1 = getFileQuery(pathOfFile1);
		String query2 = getFileQuery(pathOfFile2);

		TableDesc d1 = connection.getMetaDataExtractor()
				.buildTableDescFromRequestSQLExceptionOnly(query1);

		TableDesc d2 = connection.getMetaDataExtractor()
				.buildTableDescFromRequestSQLExceptionOnly(query2);

		// Columns follow the order of the first file and must also exist in the second. Each
		// column takes the larger of its two lengths, so 5 and 8 give 8. Columns found in only one
		// file are dropped.
		for (Object colObj : d1.getColLst()) {
			ColDesc col1 = (ColDesc) colObj;
			ColDesc col2 = d2.getCol(col1.getColName());
			if (col2 != null) {
				names.add(col1.getColName());
				sizes.add(col1.getLength() > col2.getLength() ? col1.getLength()
						: col2.getLength());
			}
		}

		// The merged file always gets a new name in the data folder, so its .query file never
		// exists yet and is always written below.
		String tableName = UUID.randomUUID().toString();
		String targetFile = this.dataDir + File.separator + tableName;

		String metaOfFile = buildFileJdbcMeta(tableName, targetFile,
				names.toArray(new String[] {}), sizes.toArray(new Integer[] {}));
		String insertQuery = buildFileJdbcInsert(tableName,
				names.toArray(new String[] {})) + metaOfFile;

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = connection.prepareStatement(insertQuery);
			// Rows of the first file are written before those of the second. Each source opens its
			// own file connection through buildResultSetFromFile.
			for (String dataFile : new String[] { pathOfFile1, pathOfFile2 }) {
				rs = buildResultSetFromFile(dataFile);
				while (rs.next()) {
					for (int idx = 0; idx < names.size(); idx++) {
						ps.setString(idx + 1, rs.getString(names.get(idx)));
					}
					ps.execute();
				}
				rs.close();
				rs = null;
			}
			ps.close();
			ps = null;
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		}

		// generate query file, it should be same to the query file name without
		// .query
		if (!new File(targetFile + ".query").exists()) {
			// write code template to file
			String strFileQuery = buildFileJdbcQuery(tableName,
					names.toArray(new String[] {}), null) + metaOfFile;

			FileUtils.writeStringToFile(new File(targetFile + ".query"),
					strFileQuery, "UTF-8");
		}

		return targetFile;
	}

	/***
	 * Add cleanup resourcehandler of dwg type, belonging to sessionNo
	 * 
	 * @param sessionNo
	 * @param mcpName
	 * @param dataURI
	 */
	public void registerDataFile(String sessionNo, String mcpName,
			String dataURI) {
		Assert.hasText(sessionNo, "sessionNo should not be empty");
		if (!metadatas.contains(sessionNo)) {
			metadatas.putIfAbsent(sessionNo, new SessionComponentMetadata(
					sessionNo));
		}
		metadatas.get(sessionNo).addDataURI(
				new ConnectorPointURI(mcpName, dataURI, fileCleaner));
	}

	/***
	 * Add cleanup resourcehandler of temp table type, belonging to sessionNo
	 * 
	 * @param sessionNo
	 * @param mcpName
	 * @param tableName
	 */
	public void registerTempTable(String sessionNo, String mcpName,
			String tableName) {
		Assert.hasText(sessionNo, "sessionNo should not be empty");
		Assert.hasText(mcpName, "mcpName should not be empty");
		Assert.hasText(tableName, "tableName should not be empty");
		// putIfAbsent keeps the first metadata object when two threads register the same session
		// at once, so all URIs of a session land in one object.
		metadatas.putIfAbsent(sessionNo, new SessionComponentMetadata(
				sessionNo));
		metadatas.get(sessionNo).addDataURI(
				new ConnectorPointURI(mcpName, tableName, tableCleaner));
	}

	/***
	 * Add cleanup resourcehandler of serialized resultset type, belonging to
	 * sessionNo
	 * 
	 * @param sessionNo
	 * @param mcpName
	 * @param fileName
	 */
	public void registerResultSet(String sessionNo, String mcpName,
			String fileName) {
		Assert.hasText(sessionNo, "sessionNo should not be empty");
		Assert.hasText(mcpName, "mcpName should not be empty");
		Assert.hasText(fileName, "fileName should not be empty");

		metadatas.putIfAbsent(sessionNo, new SessionComponentMetadata(
				sessionNo));
		metadatas.get(sessionNo).addDataURI(
				new ConnectorPointURI(mcpName, fileName, resultSetCleaner));
	}

	/***
	 * 
	 * Serialize the result of the given query running on connection conn in the
	 * Temp Table
	 * 
	 * @param conn
	 * @param query
	 * @return -- the temp table name if succeed
	 * @throws SQLException
	 */
	public String serializeToTable(Connection conn, String query)
			throws SQLException {
		Assert.notNull(conn, "connection cannot be null");
		Assert.hasText(query, "query cannot be empty");

		Statement statQuery = null;
		ResultSet resultQuery = null;
		PreparedStatement statInsert = null;
		PreparedStatement schemaState = null;
		try {
			String tableName = makeTempTableName();
			statQuery = conn.createStatement();
			resultQuery = statQuery.executeQuery(query);
			ResultSetMetaData metaData = resultQuery.getMetaData();
			String[] columns = columnNames(metaData);

			String schemaStatement = buildHSQLSchema(tableName, metaData);
			String insertStatement = buildFileJdbcInsert(tableName, columns,
					false);
			schemaState = conn.prepareStatement(schemaStatement);
			schemaState.executeUpdate();
			schemaState.close();
			schemaState = null;
			// insert data
			statInsert = conn.prepareStatement(insertStatement);
			while (resultQuery.next()) {
				for (int idx = 1; idx <= columns.length; idx++) {
					// Values are copied with getObject in column order.
					statInsert.setObject(idx, resultQuery.getObject(idx));
				}
				statInsert.execute();
			}
			// remember to close each resource.
			resultQuery.close();
			resultQuery = null;
			statQuery.close();
			statQuery = null;
			statInsert.close();
			statInsert = null;
			// This method closes the connection it was given, both on success and in finally, so
			// callers must not reuse it.
			conn.close();
			conn = null;
			return tableName;
		} catch (SQLException ex) {
			LOGGER.warning("Error occurs when serialize the given query "
					+ query + " into temp table:" + ex.getMessage());
			throw ex;
		} finally {
			try {

				if (resultQuery != null)
					resultQuery.close();
			} finally {
				if (statQuery != null)
					statQuery.close();
				if (conn != null)
					conn.close();
			}
		}
	}

	/***
	 * Serialize the result of the given query running on connection conn, this
	 * api will serialize the given query snapsot in to the file
	 * 
	 * @param conn
	 * @param query
	 * @return -- path of the serialized file if succeed
	 * @throws IOException
	 * @throws SQLException
	 */
	public String serializeToResultSet(Connection conn, String query)
			throws IOException, SQLException {
		Assert.notNull(conn, "connection cannot be null");
		Assert.hasText(query, "query cannot be empty");

		ResultSet resultQuery = null;
		try {
			resultQuery = conn.createStatement().executeQuery(query);
			return serializeResultSet(resultQuery);
		} catch (IOException ex) {
			LOGGER.warning("Error occurs when serialize the given query "
					+ query + " into serialized file:" + ex.getMessage());
			throw ex;
		} catch (SQLException ex) {
			LOGGER.warning("Error occurs when serialize the given query "
					+ query + " into serialized file:" + ex.getMessage());
			throw ex;
		} finally {
			try {

				if (resultQuery != null)
					resultQuery.close();

			} finally {
				// The caller's connection is closed here whether serialization succeeds or fails.
				if (conn != null)
					conn.close();

			}
		}

	}

	/***
	 * Serialize the data in the given filePath into the temp table
	 * 
	 * @param filePath
	 * @return -- the temp table name if succeed
	 * @throws IOException
	 * @throws SQLException
	 */
	public String serializeToTable(String filePath) throws IOException,
			SQLException {
		Assert.hasText(filePath, "filePath cannot be empty");
		// begin to copy source to tgt
		Connection conn = null;
		PreparedStatement statInsert = null;
		PreparedStatement schemaState = null;

		try {
			String tableName = makeTempTableName();
			ResultSet rs = buildResultSetFromFile(filePath);
			ResultSetMetaData metaData = rs.getMetaData();
			String[] columns = columnNames(rs.getMetaData());
			String schemaStatement = buildHSQLSchema(tableName, metaData);
			String insertStatement = buildFileJdbcInsert(tableName, columns,
					false);
			conn = buildHSQLConnection();
			schemaState = conn.prepareStatement(schemaStatement);
			schemaState.executeUpdate();
			schemaState.close();
			schemaState = null;
			// insert data
			statInsert = conn.prepareStatement(insertStatement);
			while (rs.next()) {
				for (int idx = 1; idx <= columns.length; idx++) {
					// All values are passed as strings, and HSQL converts them to the column types
					// taken from the file's metadata.
					statInsert.setString(idx, rs.getString(idx));
				}
				statInsert.execute();
			}
			rs.close();
			rs = null;
			statInsert.close();
			statInsert = null;
			conn.close();
			conn = null;
			return tableName;
		} catch (IOException ex) {
			LOGGER.warning("Error occurs when serialize data according to given temp file "
					+ filePath + " into temp table:" + ex.getMessage());
			throw ex;
		} catch (SQLException ex) {
			LOGGER.warning("Error occurs when serialize data according to given temp file "
					+ filePath + " into temp table:" + ex.getMessage());
			throw ex;
		} finally {
			try {

				if (statInsert != null)
					statInsert.close();

			} finally {
				if (conn != null)
					conn.close();
			}
		}
	}

	/***
	 * Serialize the data in the given filePath into the serialized file
	 * 
	 * @param filePath
	 * @return -- path of the serialized file if succeed
	 * @throws IOException
	 * @throws SQLException
	 */
	public String serializeToResultSet(String filePath) throws IOException,
			SQLException {
		Assert.hasText(filePath, "filePath cannot be empty");

		try {
			ResultSet rs = buildResultSetFromFile(filePath);
			return serializeResultSet(rs);
		} catch (IOException ex) {
			LOGGER.warning("Error occurs when serialize data according to given temp file "
					+ filePath + " into serialized file:" + ex.getMessage());
			throw ex;
		} catch (SQLException ex) {
			LOGGER.warning("Error occurs when serialize data according to given temp file "
					+ filePath + " into serialized file:" + ex.getMessage());
			throw ex;
		}
	}

	/***
	 * Serialize the given data into the temp table based on columns
	 * 
	 * @param columns
	 * @param columnTypes
	 * @param data
	 * @return -- the temp table name if succeed
	 * 
	 * @throws SQLException
	 */
	public String serializeToTable(String[] columns, String[] columnTypes,
			List<Object[]> data) throws SQLException {
		Assert.notNull(columns, "columns cannot be null");
		Assert.notNull(columnTypes, "columnTypes cannot be null");
		Assert.isTrue(columns.length == columnTypes.length,
				"columns length should be same to types length");
		// begin to copy source to tgt
		Connection conn = null;
		PreparedStatement statInsert = null;
		PreparedStatement schemaState = null;

		try {
			String tableName = makeTempTableName();
			String schemaStatement = buildHSQLSchema(tableName, columns,
					columnTypes);
			String insertStatement = buildFileJdbcInsert(tableName, columns,
					false);
			conn = buildHSQLConnection();
			schemaState = conn.prepareStatement(schemaStatement);
			schemaState.executeUpdate();
			schemaState.close();
			schemaState = null;
			// insert data
			statInsert = conn.prepareStatement(insertStatement);
			for (int i = 0; i < data.size(); i++) {
				Object[] record = data.get(i);
				// Values bind by position, so each record must follow the order of columns.
				for (int idx = 0; idx < record.length; idx++) {
					statInsert.setObject(idx + 1, record[idx]);
				}
				statInsert.execute();
			}
			statInsert.close();
			statInsert = null;
			conn.close();
			conn = null;
			return tableName;
		} catch (SQLException ex) {
			LOGGER.warning("Error occurs when serialize data into temp table:"
					+ ex.getMessage());
			throw ex;
		} finally {
			try {

				if (statInsert != null)
					statInsert.close();

			} finally {
				if (conn != null)
					conn.close();

			}
		}

	}

	/***
	 * Serialize the given data into the serialized file based on columns
	 * 
	 * @param columns
	 * @param columnTypes
	 * @param data
	 * @return -- path of the serialized file if succeed
	 * @throws SQLException
	 * @throws IOException
	 */
	public String serializeToResultSet(String[] columns, String[] columnTypes,
			List<Object[]> data) throws SQLException, IOException {
		Assert.notNull(columns, "columns cannot be null");
		Assert.notNull(columnTypes, "columnTypes cannot be null");
		Assert.isTrue(columns.length == columnTypes.length,
				"columns length should be same to types length");

		String tableName = serializeToTable(columns, columnTypes, data);
		// The HSQL connection opened here is closed by serializeToResultSet. The temp table is
		// dropped once its rows have been serialized.
		String fileName = serializeToResultSet(buildHSQLConnection(),
				"SELECT * FROM " + tableName);
		// drop temp table
		tableCleaner.cleanup(tableName);
		return fileName;
	}

	/***
	 * Serialize data in the temp table into the tgt table
	 * 
	 * @param tgtConnection
	 * @param insertClause
	 * @param tableName
	 * @throws IOException
	 * @throws SQLException
	 */
	public void serializeFromTable(Connection tgtConnection,
			String insertClause, String tableName) throws IOException,
			SQLException {
		Connection conn = null;
		ResultSet source = null;
		try {
			conn = buildHSQLConnection();
			// The temp table is read in full with select *, so every marker name in insertClause
			// must match one of its columns.
			source = conn.createStatement().executeQuery(
					"select * from " + tableName);
			serializeToTable(tgtConnection, insertClause, source);
			source.close();
			source = null;
		} finally {
			if (source != null) {
				source.close();
			}
			if (conn != null)
				conn.close();
		}

	}

	/***
	 * Serialize data in the serialized file into the tgt table
	 * 
	 * @param tgtConnection
	 * @param insertClause
	 * @param fileName
	 * @throws IOException
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 */
	public void serializeFromResultSet(Connection tgtConnection,
			String insertClause, String fileName) throws IOException,
			SQLException, ClassNotFoundException {
		ResultSet source = null;
		try {
			ObjectInputStream is = new ObjectInputStream(new FileInputStream(
					fileName));
			// The file must hold an object written by serializeResultSet, which is used here
			// through its ResultSet view.
			source = (ResultSet) is.readObject();
			serializeToTable(tgtConnection, insertClause, source);
			source.close();
			source = null;
		} finally {
			if (source != null) {
				source.close();
			}
		}

	}

	/**
	 * Private Methods Connect to the file reader / writer.
	 */
	private Connection buildFileJdbcConnection() throws SQLException {
		FileDriver fileDriver = new FileDriver();
		// A new driver and connection are created on every call with no properties. Each statement
		// carries its own file's metadata comment.
		Connection connection = fileDriver.connect("jdbc:snps:dbfile",
				new Properties());
		return connection;
	}

	/***
	 * Build the quoted insert statement for the columns of the given metadata
	 * 
	 * @param meta
	 * @param tableName
	 * @return -- the insert statement
	 * @throws SQLException
	 */
	private String buildFileJdbcInsert(ResultSetMetaData meta, String tableName)
			throws SQLException {
		return buildFileJdbcInsert(tableName, columnNames(meta));
	}

	/***
	 * Build the insert statement with a quoted table name
	 * 
	 * @param tableName
	 * @param columnNames
	 * @return -- the insert statement
	 * @throws SQLException
	 */
	private String buildFileJdbcInsert(String tableName, String[] columnNames)
			throws SQLException {
		return buildFileJdbcInsert(tableName, columnNames, true);
	}

	private String buildFileJdbcInsert(String tableName, String[] columnNames,
			boolean includeQuotation) throws SQLException {
		Assert.hasText(tableName, "tableName cannot be null");
		Assert.notNull(columnNames, "columnNames cannot be null");
		// At least one column is required.
		Assert.isTrue(columnNames.length > 0, "columnNames cannot be null");

		StringBuffer insertBefore = new StringBuffer();
		StringBuffer insertAfter = new StringBuffer();

		for (int idx = 0; idx < columnNames.length; idx++) {
			if (idx != 0) {
				insertBefore.append(",");
				insertAfter.append(",");
			}
			insertBefore.append(columnNames[idx]);
			insertAfter.append("?");
		}

		StringBuilder result = new StringBuilder();
		result.append("insert into ");
		if (includeQuotation) {
			// The table name is written inside double quotes with a space on each side, giving for
			// example: insert into " T " (A,B ) values (?,?). HSQL callers pass false and get the
			// bare name.
			result.append(String.format("\" %s \"", tableName));
		} else {
			result.append(tableName);
		}
		result.append(" (").append(insertBefore).append(" ) values (")
				.append(insertAfter).append(")");
		return result.toString();
	}

	/***
	 * Build the select query for the columns of the given metadata
	 * 
	 * @param meta
	 * @param tableName
	 * @return -- the select query
	 * @throws SQLException
	 */
	private String buildFileJdbcQuery(ResultSetMetaData meta, String tableName)
			throws SQLException {
		String[] names = columnNames(meta);
		return buildFileJdbcQuery(tableName, names, null);
	}

	private String[] columnNames(ResultSetMetaData meta) throws SQLException {
		int columns = meta.getColumnCount();
		String[] names = new String[columns];
		for (int idx = 0; idx < columns; idx++) {
			names[idx] = meta.getColumnName(idx + 1);
		}
		return names;
	}

	private String buildFileJdbcQuery(String tableName, String[] columnNames,
			String filter) throws SQLException {
		Assert.hasText(tableName, "tableName cannot be empty");
		Assert.notNull(columnNames, "columnNames cannot be null");
		Assert.isTrue(columnNames.length > 0, "columnNames cannot be null");
		StringBuffer strBuffer = new StringBuffer();
		for (int idx = 0; idx < columnNames.length; idx++) {
			if (idx != 0) {
				strBuffer.append(",");
			}
			strBuffer.append(columnNames[idx]);
		}
		String strQuery = "select " + strBuffer.toString() + " from \""
				+ tableName + "\"";

		// filter goes through replaceNVL before the emptiness check; every caller here passes
		// null.
		filter = SnpsStringTools.replaceNVL(filter);
		if (!filter.isEmpty()) {
			strQuery = strQuery + " where " + filter;
		}
		return strQuery;
	}

	/***
	 * Build the [metadata part of] the query for the Temp dwg file
	 * 
	 * @param meta
	 * @param tableName
	 * @param loadFile
	 * @return
	 * @throws SnpsSimpleMessageException
	 * @throws Exception
	 */
	private String buildFileJdbcMeta(ResultSetMetaData meta, String tableName,
			String loadFile) throws SnpsSimpleMessageException, Exception {

		// collect column names and display sizes from the metadata
		int columns = meta.getColumnCount();
		String[] names = new String[columns];
		Integer[] sizes = new Integer[columns];
		for (int idx = 0; idx < columns; idx++) {
			names[idx] = meta.getColumnName(idx + 1);
			sizes[idx] = meta.getColumnDisplaySize(idx + 1);
		}
		return buildFileJdbcMeta(tableName, loadFile, names, sizes);
	}

	private String buildFileJdbcMeta(String tableName, String loadFile,
			String[] columnNames, Integer[] sizes)
			throws SnpsSimpleMessageException, Exception {
		Assert.hasText(tableName, "tableName cannot be empty");
		Assert.hasText(loadFile, "loadFile cannot be empty");
		Assert.notNull(columnNames, "columnNames cannot be null");
		Assert.isTrue(columnNames.length > 0, "columnNames cannot be null");
		// sizes not matching the columns fall back to a delimited file
		if (sizes != null && sizes.length != columnNames.length) {
			sizes = null;
		}
		// Offsets are 1-based and cumulative: sizes 5, 10 and 3 give LINE_OFFSET 1, 6 and 16.
		// Without sizes, no offsets or lengths are written and the format is D instead of F.
		int len = 1;
		StringBuffer metaBuffer = new StringBuffer("/*")
				.append("$$SNPS_START_KEY").append("SNP$CR");
		metaBuffer.append("DWG_TABLE").append("SNP$CR").append("TABLE_NAME=")
				.append(SnpsStringTools.replaceNVL(tableName))
				.append("SNP$CR").append("LOAD_FILE=").append(loadFile)
				.append("SNP$CR").append("FILE_FORMAT=")
				.append(SnpsStringTools.replaceNVL(sizes == null ? "D" : "F"))
				.append("SNP$CR").append("FILE_SEP_FIELD=").append("0x003A")
				.append("SNP$CR").append("FILE_SEP_LINE=").append("0x000D")
				.append("SNP$CR").append("FILE_FIRST_ROW=").append("0")
				.append("SNP$CR").append("FILE_ENC_FIELD=").append("")
				.append("SNP$CR").append("FILE_DEC_SEP=").append("")
				.append("SNP$CR");
		for (int idx = 0; idx < columnNames.length; idx++) {
			metaBuffer.append("SNP$CRDWG_COL").append("SNP$CR")
					.append("COL_NAME=")
					.append(SnpsStringTools.replaceNVL(columnNames[idx]))
					.append("SNP$CR");
			if (sizes != null) {
				metaBuffer.append("LINE_OFFSET=").append(len).append("SNP$CR");
				metaBuffer.append("LENGTH=").append(sizes[idx])
						.append("SNP$CR");
				len += sizes[idx];
			}
		}

		metaBuffer.append("$$SNPS_END_KEY").append("*/\n");
		return metaBuffer.toString();
	}

	/***
	 * Build hsql schema
	 * 
	 * @param tableName
	 * @param metaData
	 * @return -- the create table statement
	 * @throws SQLException
	 */
	private String buildHSQLSchema(String tableName, ResultSetMetaData metaData)
			throws SQLException {
		Assert.hasText(tableName, "tablename cannot be empty");
		Assert.notNull(metaData, "metadata cannot be null");
		StringBuilder builder = new StringBuilder();
		// put the table name and the column definitions
		builder.append("create table ").append(tableName).append(" (");
		for (int index = 1; index <= metaData.getColumnCount(); index++) {
			builder.append(metaData.getColumnName(index)).append(" ")
					.append(transformToHSQLDataType(metaData
							.getColumnTypeName(index)));
			// only character and decimal types take a length
			switch (metaData.getColumnType(index)) {
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
				builder.append(" (")
						.append(metaData.getColumnDisplaySize(index))
						.append(")");
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				builder.append(" (").append(metaData.getPrecision(index))
						.append(",").append(metaData.getScale(index))
						.append(")");
				break;
			}
			builder.append(",");
		}
		// The last character is the comma after the final column, so it is cut before the closing
		// parenthesis. With no columns, the opening parenthesis is cut instead.
		return builder.substring(0, builder.length() - 1) + ")";
	}

	private String buildHSQLSchema(String tableName, String[] columns,
			String[] types) throws SQLException {
		Assert.hasText(tableName, "tablename cannot be empty");
		Assert.notNull(columns, "columns cannot be null");
		Assert.notNull(types, "types cannot be null");
		Assert.isTrue(columns.length == types.length,
				"columns length should be same to types length");
		StringBuilder builder = new StringBuilder();
		// put the table name and the column definitions
		builder.append("create table ").append(tableName).append(" (");
		// Types are used as given apart from NUMBER. Columns A and B with types VARCHAR(10) and
		// number give: create table T (A VARCHAR(10) ,B NUMERIC ).
		for (int index = 0; index < columns.length; index++) {
			builder.append(columns[index]).append(" ")
					.append(transformToHSQLDataType(types[index])).append(" ,");
		}
		return builder.substring(0, builder.length() - 1) + ")";
	}

	/***
	 * replace NUMBER in source code type by NUMERIC
	 * 
	 * @param type
	 * @return
	 */
	private String transformToHSQLDataType(String type) {
		// The type is upper-cased only when it contains NUMBER in any case, so number(10) becomes
		// NUMERIC(10). All other types keep their case.
		if (type != null && type.toUpperCase().contains("NUMBER")) {
			return type.toUpperCase().replaceAll("NUMBER", "NUMERIC");
		} else {
			return type;
		}
	}

	/***
	 * Get the SQL of the serialized file
	 * 
	 * @param pathOfDataFile
	 *            -- path of serialized data file
	 * @return -- query sql stored in the [file].query
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private String getFileQuery(String pathOfDataFile)
			throws FileNotFoundException, IOException {
		Assert.hasText(pathOfDataFile, "pathOfDataFile cannot be empty");
		// A data file and its query are paired by name: the SQL for X is stored in X.query,
		// written when X is serialized. A missing query file raises FileNotFoundException.
		File queryFile = new File(pathOfDataFile + ".query");
		if (!queryFile.exists()) {
			throw new FileNotFoundException("cannot find query file for file "
					+ pathOfDataFile);
		}
		return FileUtils.readFileToString(queryFile, "UTF-8");
	}

	/***
	 * Get the escaped jdbc metadata of the file component, with new lines
	 * replaced by spaces; empty if the component is not a file component.
	 * 
	 * @param component
	 * @return
	 */
	private String getFileComponentJDBCMetaData(IMapComponent component) {
		try {
			// Any exception while reading the file metadata yields an empty string, and the insert
			// clause is then built without it.
			if (!(component.getDelegate() instanceof FileComponent)) {
				return "";
			}
			return escapeSpecialCharacters(StringUtils.replace(
					((FileComponent) component.getDelegate())
							.getMetadataForSnpsJDBCDrivers(), "\n", " "));
		} catch (Exception e) {
			return "";
		}
	}

	/***
	 * Escape backslash and dollar characters with a backslash.
	 * 
	 * @param s
	 * @return
	 */
	private String escapeSpecialCharacters(String s) {
		// Each backslash or dollar sign gets a backslash in front of it, so a\b$c becomes a\\b\$c.
		// Running the result through again doubles the escapes.
		StringBuffer insb = new StringBuffer(s);
		StringBuffer outsb = new StringBuffer();

		for (int i = 0; i < insb.length(); i++) {
			char c = insb.charAt(i);
			if ((c == '\\') || (c == '$')) {
				outsb.append('\\');
			}
			outsb.append(c);
		}
		return outsb.toString();
	}

	/***
	 * Connect to the hsql database as SA
	 * 
	 * @return -- the hsql connection
	 */
	public Connection buildHSQLConnection() throws SQLException {
		try {
			// A missing driver class is only printed, after which getConnection fails with
			// SQLException.
			Class.forName("org.hsqldb.jdbc.JDBCDriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace(java.lang.System.out);
		}
		// Every HSQL connection uses this URL as SA with an empty password, so temp tables created
		// here are visible to tableCleaner.
		return DriverManager.getConnection("jdbc:hsqldb:.", "SA", "");
	}

	private static JdbcTemplate buildHSQLTemplate() {
		try {
			Class.forName("org.hsqldb.jdbc.JDBCDriver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace(java.lang.System.out);
		}
		JDBCDataSource datasource = new JDBCDataSource();
		datasource.setDatabase("jdbc:hsqldb:.");
		datasource.setUser("SA");
		return new JdbcTemplate(datasource);
	}

	/***
	 * Serialize the input ResultSet into the serialized file
	 * 
	 * @param rs
	 * @return -- path of the serialized file
	 * @throws IOException
	 * @throws SQLException
	 */
	private String serializeResultSet(ResultSet rs) throws IOException,
			SQLException {
		String fileName = makeSerializedFileFullPath();
		RowSetFactory rowSetFactory = RowSetProvider.newFactory();
		WebRowSet webRS = rowSetFactory.createWebRowSet();
		// populate reads every row of rs before anything is written. The row set is stored with
		// Java serialization and read back as a ResultSet by serializeFromResultSet.
		webRS.populate(rs);
		ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(
				fileName));
		os.writeObject(webRS);
		os.close();
		return fileName;
	}

	/***
	 * Make a temp table name
	 * 
	 * @return
	 */
	private String makeTempTableName() {
		// The name is T plus the UUID without dashes: 33 characters starting with a letter, so it
		// can be used unquoted in HSQL statements.
		return "T" + UUID.randomUUID().toString().replaceAll("-", "");
	}

	/***
	 * Make the full path of a new serialized resultset file in the data folder
	 * 
	 * @return
	 */
	private String makeSerializedFileFullPath() {
		return this.dataDir + File.separator + "R"
				+ UUID.randomUUID().toString() + ".ser";
	}
}
