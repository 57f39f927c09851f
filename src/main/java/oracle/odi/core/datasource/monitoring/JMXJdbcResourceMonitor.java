package oracle.odi.core.datasource.monitoring;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import oracle.odi.internal.util.OdiLogger;

import org.springframework.jmx.export.MBeanExporter;
import org.springframework.jmx.export.assembler.MethodExclusionMBeanInfoAssembler;

/**
 * Concrete implementation of the @AbstractJdbcResourceMonitor.
 * This class exports the JDBC resource monitoring data using JMX.
 */
public class JMXJdbcResourceMonitor extends AbstractJdbcResourceMonitor {

    // The base name for the MBean
    public static final String MBEAN_BASE_NAME = "oracle.odi.core.datasource:name=ResourceMonitor_";

    // MBean exporter
    private MBeanExporter mMbeanExporter = new MBeanExporter();

    /**
     * Default constructor : it registers this monitor as an MBean, excluding
     * the methods defined in the IJdbcResourceMonitor interface.
     */
    public JMXJdbcResourceMonitor() {
        // Only the method names are collected, so every overload of an interface method is also
        // hidden from the MBean's operations.
        MethodExclusionMBeanInfoAssembler assembler =
            new MethodExclusionMBeanInfoAssembler();
        Method[] methods = IJdbcResourceMonitor.class.getMethods();
        String[] methodNames = new String[methods.length];
        for (int i = 0; i < methods.length; i++) {
            String methodName = methods[i].getName();
            methodNames[i] = methodName;
        }
        // The names listed here are left out of the exported management interface; the report and
        // summary methods stay visible.
        assembler.setIgnoredMethods(methodNames);
        mMbeanExporter.setAssembler(assembler);

        // The key is the JMX object name. Adding the UUID gives each monitor instance its own
        // name, so two monitors never clash when they register.
        Map<String, Object> beans = new LinkedHashMap<String, Object>();
        beans
                .put(MBEAN_BASE_NAME +
                     this.getUUID().toString(),
                     this);
        mMbeanExporter.setBeans(beans);
        // The constructor calls afterPropertiesSet itself because the exporter is not a
        // container-managed bean. Registration therefore happens as soon as the object is built,
        // and a duplicate name fails the constructor.
        mMbeanExporter.afterPropertiesSet();
    }


    /**
     * Close method: clean up all the MBeans
     * registered.
     */
    public void close() {
        // This unregisters the MBean. Without it the platform MBean server keeps a reference to
        // the monitor after it is no longer used.
        mMbeanExporter.destroy();
    }


    /**
     * Helper method that appends an objects class identityHashCode followed by
     * the toString methods value to a StringBuffer.
     * @param sb - the string buffer to append the info to
     * @param pObject - the Object that will have it's info appended
     * @return a StringBuffer with the classIdAndToString appended
     */
    private StringBuffer appendClassIdAndToString(StringBuffer sb,
                                                  Object pObject) {
        // The identity hash code stays stable even when hashCode is overridden, so the same object
        // can be recognised across reports. The call fails with a NullPointerException on a null
        // object.
        sb.append(pObject.getClass()).append("@").append(System.identityHashCode(pObject)).append(" ").append(pObject.toString());
        return sb;
    }


    /**
     * Method that creates a string containing all the monitoring info
     * currently known to this monitor. Each layer will be
     * prepended with a tab so you know it's in relation to the above object.
     * A summary of what's going on is shown first, followed with the details
     * of the connections held by each container.
     * @param pWithStackTraces true if stack traces will be included in the
     * report
     * @return a String containing the full report of the monitored
     * DataSources, Connections and Statements
     */
    public synchronized String jdbcResourceReport(boolean pWithStackTraces) {
        // The method is synchronized so the maps are not changed while they are being walked.
        // Monitor callbacks that change them must lock on this same object, or iteration can fail.
        StringBuffer report = new StringBuffer();
        report.append(">>>>>>>>>>JDBC RESOURCE FULL REPORT>>>>>>>>>>\n");
        report.append("##SUMMARY##\n");
        report.append(this.jdbcResourceSummary());
        report.append("##DETAILS##\n");
        // Indentation shows nesting: data sources have no tab, connections one tab, statements two
        // tabs.
        report.append(mDataSourceMap.size()).append(" DataSources:\n");
        // Go over all datasources
        for (Iterator<Map.Entry<DataSource, DataSourceDebugInformation>> dataSourceMapEntryDIterator =
             mDataSourceMap.entrySet().iterator();
             dataSourceMapEntryDIterator.hasNext(); ) {
            Map.Entry<DataSource, DataSourceDebugInformation> entry =
                dataSourceMapEntryDIterator.next();
            DataSource dataSource = entry.getKey();
            report.append("DataSource: ");
            this.appendClassIdAndToString(report, dataSource);
            report.append("\n");
            DataSourceDebugInformation dataSourceDebugInformation =
                entry.getValue();
            // Dump datasource creation stack trace
            if (pWithStackTraces &&
                dataSourceDebugInformation.getCreationStackTrace() != null) {
                report.append("DataSource Creation StackTrace\n").append(dataSourceDebugInformation.getCreationStackTrace()).append("\n");
            }
            report.append(dataSourceDebugInformation.getConnections().size()).append(" Connections:\n");
            for (Iterator<Connection> connectionsIterator =
                 dataSourceDebugInformation.getConnections().iterator();
                 connectionsIterator.hasNext(); ) {
                Connection connection = connectionsIterator.next();
                report.append("\tConnection: ");
                this.appendClassIdAndToString(report, connection);
                report.append("\n");
                // This assumes every listed connection has debug information; a missing entry
                // would cause a NullPointerException on the next line.
                ConnectionDebugInformation connectionDebugInformation =
                    dataSourceDebugInformation.getConnectionDebugInformation(connection);
                Collection<Statement> statements =
                    connectionDebugInformation.getStatements();

                // Dump connections creation stack trace
                if (pWithStackTraces &&
                    connectionDebugInformation.getCreationStackTrace() !=
                    null) {
                    report.append("\tConnection Creation StackTrace\n").append(connectionDebugInformation.getCreationStackTrace()).append("\n");
                }
                report.append("\t").append(statements.size()).append(" Statements:\n");
                for (Iterator<Statement> statementsIterator =
                     connectionDebugInformation.getStatements().iterator();
                     statementsIterator.hasNext(); ) {
                    Statement statement = statementsIterator.next();
                    StatementDebugInformation statementDebugInformation =
                        connectionDebugInformation.getStatementDebugInformation(statement);
                    report.append("\t\tStatement: ");
                    this.appendClassIdAndToString(report, statement);
                    report.append("\n");
                    // Dump statements creation stack trace
                    if (pWithStackTraces &&
                        statementDebugInformation.getCreationStackTrace() !=
                        null) {
                        report.append("\t\tStatement Creation StackTrace\n").append(statementDebugInformation.getCreationStackTrace()).append("\n");
                    }
                }
            }
        }
        report.append("<<<<<<<<<<<JDBC RESOURCE FULL REPORT<<<<<<<<<<<\n");
        return report.toString();
    }


    /**
     * return a String representing the number of connections and statements
     * in this IJdbcResourceMonitor.
     */
    public synchronized String jdbcResourceSummary() {
        StringBuffer report = new StringBuffer();
        // The summary is also embedded in the full report, so a change to its format shows up in
        // both.
        report.append(mDataSourceMap.size()).append(" Open Datasources:\n");
        report.append(getOpenConnectionCount()).append(" Open Connections\n");
        report.append(getOpenStatementCount()).append(" Open Statements\n");
        return report.toString();
    }

    /**
     * log this Jdbc Resource report, with stack traces, only when debug
     * logging is enabled.
     * @see #jdbcResourceReport(boolean)
     */

    public void logFullJdbcResourceReport() {
        // The check avoids building the whole report, with its stack traces, when debug logging is
        // off.
        if (LOGGER.isDebugEnabled())
            LOGGER.debug(this.jdbcResourceReport(true));
    }

}
