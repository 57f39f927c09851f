/*
 * Returns the schedules attached to one load plan by building a single EclipseLink expression and
 * passing it to the inherited doFindAll, whose entity type the constructor fixes to
 * OdiLoadPlanSchedule.
 */
package oracle.odi.domain.runtime.loadplan.finder.toplink;

import java.util.Collection;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanSchedule;
import oracle.odi.domain.runtime.loadplan.finder.IOdiLoadPlanScheduleFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * implementation of IOdiLoadPlanScheduleFinder.
 * 
 */
public class OdiLoadPlanScheduleFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiLoadPlanSchedule> 
        implements
            IOdiLoadPlanScheduleFinder {

    /**
     * constructor.
     */
    public OdiLoadPlanScheduleFinderImpl() {
        super(OdiLoadPlanSchedule.class);
    }

    /** {@inheritDoc} */
    @Override
    public Collection<OdiLoadPlanSchedule> findByLoadPlan(OdiLoadPlan pLoadPlan) {
        ExpressionBuilder exp = new ExpressionBuilder();
        // The loadPlan relationship is compared with the plan object itself rather than with an id
        // attribute, leaving EclipseLink to match on the plan's key.
        return doFindAll(exp.get("loadPlan").equal(pLoadPlan));
    }

}
