package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.model.OdiColumn;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/** This class handles the integrity constraint:
 * <ul>
 * <li> Null the source column pointer of the columns that reference the deleted column.
 * <li> Null a column pointer on all the Ogg Expression Parameter in case of associated column deletion
 * </ul>
 *
 */
public class ColumnDeletionHandler extends DescriptorEventAdapter {
    /**
     * {@inheritDoc}
     */
    @Override
    public void preDelete(DescriptorEvent pDescriptorevent) {
        // Null the source column pointer of the columns referencing this column in SNP_COL
        DataModifyQuery query = new DataModifyQuery(
            "UPDATE SNP_COL SET I_SRC_COL=NULL WHERE I_SRC_COL=#I_COL");
        query.setSessionName("work-session");
        query.addArgument("I_COL");
        // The same one-element argument list is reused for both updates, so both statements bind
        // the id of the column being deleted.
        List columnId = new ArrayList();
        columnId.add(((OdiColumn)pDescriptorevent.getObject()).getColumnId());
        // Runs before the row is removed, so no column is left pointing at a deleted source
        // column.
        pDescriptorevent.getSession().executeQuery(query, columnId);        
        // Nulls all columns pointer from OGG_EXPRESSION_PARAMETER that point to this column
        query = new DataModifyQuery(
            "UPDATE OGG_EXPRESSION_PARAMETER SET I_COL=null WHERE I_COL = #I_COL");
        query.setSessionName("work-session");
        query.addArgument("I_COL");

        // Parameters keep their row and lose only the column pointer.
        pDescriptorevent.getSession().executeQuery(query, columnId);        

    }    
}
