package oracle.odi.core.datasource.dwgobject;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringPair;

/**
 * Factory to create {@link DwgConnectConnection}. Create instances of available DataSources/<br>
 * Available DataSources are loaded using the information of {@link SnpDatasource} or from a
 * {@link SnpConnect}<br>
 */
public interface IDwgConnectConnectionCreator
{

	/**
	 * Create a {@link DwgConnectConnection}.
	 * 
	 * @param pConnectDef Configuration details ( {@link SnpConnect)} to load the shared DataSource
	 * @return DwgConnectConnection
	 * @exception ConnectionDefinitionException if any problem occurs while detecting/creating
	 *              {@link DataSourceDefinition}.
	 */
	DwgConnectConnection createDwgConnectConnection(SnpConnect pConnectDef)
	    throws ConnectionDefinitionException;

	/**
	 * Create a {@link DwgConnectConnection}.
	 * 
	 * @param pConnectDef Configuration details ( {@link SnpConnect)} to load the shared DataSource
	 * @param pVariables Variable to bind to datasource definition
	 * @return DwgConnectConnection
	 * @exception ConnectionDefinitionException if any problem occurs while detecting/creating
	 *              {@link DataSourceDefinition}.
	 */
	DwgConnectConnection
	    createDwgConnectConnection(SnpConnect pConnectDef,
	                               SnpsSortedVector<SnpsStringPair> pVariables)
	        throws ConnectionDefinitionException;

	/**
	 * Create a {@link DwgConnectConnection}.
	 * 
	 * @param pConnectDef Configuration details ( {@link SnpConnect)} to load the shared DataSource
	 * @return DwgConnectConnection
	 * @exception ConnectionDefinitionException if any problem occurs while detecting/creating
	 *              {@link DataSourceDefinition}.
	 */
	DwgConnectConnection createDwgConnectConnection(SnpConnect pConnectDef, String pTransactionId)
	    throws ConnectionDefinitionException;

	/**
	 * Create a {@link DwgConnectConnection}.
	 * 
	 * @param pConnectDef Configuration details ( {@link SnpConnect)} to load the shared DataSource
	 * @param pVariables Variable to bind to datasource definition
	 * @return DwgConnectConnection
	 * @exception ConnectionDefinitionException if any problem occurs while detecting/creating
	 *              {@link DataSourceDefinition}.
	 */
	DwgConnectConnection
	    createDwgConnectConnection(SnpConnect pConnectDef,
	                               SnpsSortedVector<SnpsStringPair> pVariables, String pTransactionId)
	        throws ConnectionDefinitionException;

}
