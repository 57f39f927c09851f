/*
 * Makes the generic output-signature generator build its sub-select queries as OracleSqlQuery
 * objects, through two factory overrides: one for an empty query and one for a query seeded with a
 * select list, an alias list and a from list.
 */
package oracle.odi.domain.mapping.component.km;

import java.util.List;

import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.OracleSqlQuery;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.TemplateUtils;

@KMGeneratorDelegateRegistry.GeneratorDelegateClass(
				componentType="OUTPUTSIGNATURE",
				descriptionKey="GeneratorDelegateClass.OracleOutputSignatureCompKM")
public class OracleOutputSignatureCompKM extends SQLOutputSignatureCompKM {

	public OracleOutputSignatureCompKM() {
		super();
	}
	
	@Override
	protected SqlQuery createNewQueryForSubSelect(TemplateUtils templateUtils) {
	    // Creates an empty Oracle query tied to the given template utilities.
	    return new OracleSqlQuery(templateUtils);
	}

	@Override
	protected SqlQuery createNewQueryForSubSelect(TemplateUtils templateUtils, List<ISelectItem> topLevelSelectList,
	        List<StringExpression> aliasList, List<FromClause> fromList) {
	    // The lists are passed to the constructor as received, in the order select list, alias
	    // list, from list.
	    return new OracleSqlQuery(templateUtils, topLevelSelectList, aliasList, fromList);
	}
}
