/*
 * Looks up load plan instances for the finder interface by building an EclipseLink expression and
 * handing it to the inherited single-result find.
 */
package oracle.odi.domain.runtime.lpi.finder.toplink;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.finder.IOdiLoadPlanInstanceFinder;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class OdiLoadPlanInstanceFinderImpl extends
        AbstractTopLinkOdiEntityManagerFinder<OdiLoadPlanInstance> implements
        IOdiLoadPlanInstanceFinder {

    /**
     * Constructs a new {@code OdiLoadPlanInstanceFinderImpl} class.
     */
    public OdiLoadPlanInstanceFinderImpl() {
        // Binds the generic finder base to the load plan instance entity class.
        super(OdiLoadPlanInstance.class);
    }

    @Override
    @Deprecated
    public OdiLoadPlanInstance findByName(String pLoadPlanName) {
        ExpressionBuilder builder = new ExpressionBuilder();

        // Compares the mapped name attribute with the argument exactly, with no case folding or
        // wildcards.
        Expression exp = builder.get("name") //$NON-NLS-1$
                .equal(pLoadPlanName);
        return doFind(exp);
    }
}
