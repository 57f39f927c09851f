/*
 * Reports the complex-file driver's own product and driver names through JDBC metadata, taken from
 * the constants in ComplexFileDriver, while every other metadata call falls through to the XML
 * driver metadata it extends, built from the same connection, inner metadata and schema manager.
 */
package oracle.odi.jdbc.driver.file.complex;

import com.torrorix.jdbc.driver.xml.SnpsXmlConnection;
import com.torrorix.jdbc.driver.xml.SnpsXmlDatabaseMetaData;
import com.torrorix.jdbc.driver.xml.SnpsXmlSchemaManager;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class ComplexFileDatabaseMetadata extends SnpsXmlDatabaseMetaData {

    public ComplexFileDatabaseMetadata(SnpsXmlConnection pConnection, DatabaseMetaData pInternalDatabaseMetaData,
                                       SnpsXmlSchemaManager pSchemaManager) {
        super(pConnection, pInternalDatabaseMetaData, pSchemaManager);
    }

    @Override
    public String getDatabaseProductName() throws SQLException {
        return ComplexFileDriver.PRODUCT;
    }

    @Override
    public String getDriverName() throws SQLException {
        return ComplexFileDriver.DRIVER_NAME;
    }
}
