/*
 * Finds every stored variable value whose variableName attribute equals the given name, across all
 * contexts, and wraps the result in a date-sorted history.
 */
package oracle.odi.domain.runtime.variable.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.variable.OdiVariableValue;
import oracle.odi.domain.runtime.variable.OdiVariableValueHistory;
import oracle.odi.domain.runtime.variable.finder.IOdiVariableValueFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiVariableValueFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiVariableValue> implements IOdiVariableValueFinder {

    public OdiVariableValueFinderImpl() {
        super(OdiVariableValue.class);
    }

    @Override
    public OdiVariableValueHistory lookupVariableHistory(String pVariableName) {
        Assert.hasLength(pVariableName, "pVariableName");
        // The condition is an exact match on the mapped variableName attribute with no context
        // filter; the history constructor copies and sorts the doFindAll results.
        return new OdiVariableValueHistory(doFindAll(new ExpressionBuilder().get("variableName").equal(pVariableName)));
    }

}
