/*
 * Looks up scenarios by building EclipseLink query expressions over the tag's name and version and
 * over the deploy-spec id. Each expression or query goes to the inherited doFind and doFindAll
 * helpers, which are bound to OdiScenario by the constructor. The methods share no state, and each
 * call builds a fresh ExpressionBuilder.
 */
package oracle.odi.domain.runtime.scenario.finder.toplink;

import java.util.Collection;
import java.util.List;

import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Finder for scenarios, on SNP_SCEN.
 */
public class OdiScenarioFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiScenario> implements IOdiScenarioFinder {

    public OdiScenarioFinderImpl() {
        super(OdiScenario.class);
    }

    @Override
    public OdiScenario findByTag(Tag pTag) {
        ExpressionBuilder eb = new ExpressionBuilder();
        // Both the name and the version must match. pTag must not be null, because getName would
        // throw before any query runs.
        return doFind(eb.get("tag").get("name").equal(pTag.getName()).and(eb.get("tag").get("version").equal(pTag.getVersion())));
    }

    @Override
    public OdiScenario findLatestByName(String pScenarioName) {
        ExpressionBuilder eb = new ExpressionBuilder();
        ReadAllQuery query = new ReadAllQuery(OdiScenario.class, eb.get("tag").get("name").equal(pScenarioName));
        // The database orders rows on the stored version value, so the first row returned is the
        // highest version under that ordering.
        query.addOrdering(eb.get("tag").get("version").descending());
        List<OdiScenario> scenarios = doFindAll(query);
        // A name with no scenarios yields null rather than an exception.
        return scenarios.isEmpty() ? null : scenarios.get(0);
    }

    @Override
    public Collection<OdiScenario> findByDeploySpec(Number pDeploySpecId) {
        return doFindAll(new ExpressionBuilder().get("scenarioDeploySpecId").equal(pDeploySpecId));
    }
}
