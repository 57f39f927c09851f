/*
 * Ties the shared sequence logic to table SNP_ID and supplies the query that reads the repository
 * short ID, which can be appended to generated IDs.
 */
package oracle.odi.core.persistence.toplink.sequence;

import org.eclipse.persistence.queries.ValueReadQuery;

public class WorkRepositorySequence extends RepositorySequence {

    private static final String WORK_SEQUENCE_TABLE = "SNP_ID";

    public WorkRepositorySequence(String pName) {
        super(WORK_SEQUENCE_TABLE, pName);
    }

    protected ValueReadQuery buildRepositoryIdQuery() {
        ValueReadQuery query = new ValueReadQuery();
        // Takes no arguments, and a null result fails the base class's assertion; the value is
        // read once per sequence instance and cached.
        query.setSQLString("SELECT REP_SHORT_ID FROM SNP_LOC_REPW");
        return query;
    }
}
