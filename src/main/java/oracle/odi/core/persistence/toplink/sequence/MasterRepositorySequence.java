/*
 * Ties the shared sequence logic to table SNP_ENT_ID and supplies the query that reads the
 * repository short ID, which can be appended to generated IDs.
 */
package oracle.odi.core.persistence.toplink.sequence;

import org.eclipse.persistence.queries.ValueReadQuery;

public class MasterRepositorySequence extends RepositorySequence {

    private static final String MASTER_SEQUENCE_TABLE = "SNP_ENT_ID";

    public MasterRepositorySequence(String pName) {
        super(MASTER_SEQUENCE_TABLE, pName);
    }

    protected ValueReadQuery buildRepositoryIdQuery() {
    ValueReadQuery query = new ValueReadQuery();
    // The base class reads this once and caches it; with suffixing on, next value 42 and
    // repository ID 7 give 42007.
    query.setSQLString("SELECT REP_SHORT_ID FROM SNP_LOC_REP");
    return query;
  }
}
