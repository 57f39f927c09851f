package oracle.odi.core.datasource.dwgobject;

import com.torrorix.dwg.dbobj.SnpConnect;

import oracle.odi.core.datasource.DataSourceDefinition;

/**
 * Builds a {@link DataSourceDefinition} from a {@link SnpConnect}.
 */
public interface IDataSourceDefinitionBuilder
{
	/**
	 * Implementations here return a definition or throw an unchecked exception; they do not
	 * declare a checked one.
	 */
	DataSourceDefinition buildDataSourceDefinition(SnpConnect pSnpConnect);
}
