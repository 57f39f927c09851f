/*
 * Supplies the Oracle form of the lookup component's default-value handling, otherwise inheriting
 * all behaviour from the generic SQL lookup generator.
 */
package oracle.odi.domain.mapping.component.km;

import java.util.ArrayList;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.mapping.generation.Expression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.IConditionItem;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.WrappedCorrelatedQuery;

@KMGeneratorDelegateRegistry.GeneratorDelegateClass(
        componentType = "LOOKUP",
        descriptionKey = "GeneratorDelegateClass.OracleLookupCompKM")
public class OracleLookupCompKM extends SQLLookupCompKM {

    public OracleLookupCompKM() {
        super();
    }

    @Override
    protected WrappedCorrelatedQuery wrapDefaultValues(
        Expression ae,
        StringExpression se,
        FromClause selectList,
        ArrayList<IConditionItem> aLwhereList,
        IExpressionReferencedObject attr,
        String sDefault)
        throws GenerationException, MappingException, AdapterException {

        // Builds the correlated query from this component's physical node and its template
        // utilities, passing "NVL(" and "," + sDefault + ")" as the surrounding text; with
        // sDefault "0" these are "NVL(" and ",0)". sDefault is concatenated as given, so a null
        // default becomes ",null)".
        return new WrappedCorrelatedQuery(this.physicalNode, this.physicalNode.getTemplateUtils(), ae, se, selectList, 
                                          aLwhereList, attr, "NVL(", "," + sDefault + ")");
    }
}
