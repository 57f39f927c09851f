/*
 * Generates the same load steps as the SQL-to-SQL generator it extends, and changes only the query
 * object created for the source SELECT.
 */
package oracle.odi.domain.mapping.component.km;

import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.mapping.generation.OracleSqlQuery;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.TemplateUtils;

@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "AP", descriptionKey="GeneratorDelegateClass.LKM_SQL_to_Oracle_v2")
public class LKM_SQL_to_Oracle_v2 extends LKM_SQL_to_SQL_v2 {

	/**
	 * The inherited SELECT producer calls this hook, so the source query is built on
	 * OracleSqlQuery.
	 */
	@Override
	public SqlQuery createNewQueryForSelect(TemplateUtils templateUtils) {
		return new OracleSqlQuery(templateUtils);
	}
	
}
