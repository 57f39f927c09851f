package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.project.interfaces.DataSet;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Before deleting a DataSet, deletes the rows that depend on it.
 */
public class DataSetDeletionHandler extends DescriptorEventAdapter {
    /** The name of the ODI work session used for the deletes. */
    protected static final String RUNTIME_SESSION_NAME = "work-session";

    /**
     * Runs before the DataSet row goes, so the dependent rows are gone by the time it is deleted.
     */
    @Override
    public void preDelete(DescriptorEvent pEvent) {

        // Find the dataset and call methods that find any 
        // child items that need to be deleted

        DataSet dataset = (DataSet) pEvent.getObject();

        deleteDataSetChildren(dataset, pEvent.getSession());
    }

    /**
     * Delete anything that is tied to the DataSet, such as its diagram.
     * @param pDataset The DataSet object that is being deleted
     * @param pSession The session that is performing the delete
     */
    private void deleteDataSetChildren(DataSet pDataset, AbstractSession pSession) {

        // Get the dataset ID

        Number dataSetId = pDataset.getDataSetId();

        // Diagrams are the only dependents removed here. Anything else tied to the DataSet is left
        // untouched.
        deleteDiagram(dataSetId, pSession);
    }

    /**
     * Delete any diagram information as well as any long text references used by it.
     * @param dataSetId The I_DATA_SET being deleted
     * @param pSession The session that is performing the delete
     */
    private void deleteDiagram(Number dataSetId, AbstractSession pSession) {

        // Delete any long text that the diagram references

        // Diagram Description
        deleteLongText(dataSetId, pSession, "SELECT I_TXT_DIAG_DESC FROM SNP_DIAGRAM WHERE I_DATA_SET=#I_DATA_SET");

        // XMI Data
        deleteLongText(dataSetId, pSession, "SELECT I_TXT_XMI_DATA FROM SNP_DIAGRAM WHERE I_DATA_SET=#I_DATA_SET");

    // Now delete the diagram

        deleteByDataSetId(dataSetId, pSession, "DELETE FROM SNP_DIAGRAM WHERE I_DATA_SET=#I_DATA_SET");
    }

    /**
     * Delete long text - deletes the I_TXT from the SNP_TXT_HEADER using the provided subquery.
     * @param dataSetId The I_DATA_SET being deleted
     * @param pSession The session that is performing the delete
     * @param inSelectStatement This statement is used to return 1 or more I_TXT values from the SNP_TXT_HEADER table
     */
    private void deleteLongText(Number dataSetId, AbstractSession pSession, String inSelectStatement) {

        // Delete the Long Text
        String deleteStatement = new StringBuffer("DELETE FROM SNP_TXT_HEADER WHERE I_TXT IN (").append(inSelectStatement).append(")").toString();

        deleteByDataSetId(dataSetId, pSession, deleteStatement);
    }

    /**
     * Generically deletes any row by the I_DATA_SET on the provided table (and statement).
     *
     * The full Delete statement if provided must include #I_DATA_SET in the appropriate column(s)
     * 
     * @param dataSetId The I_DATA_SET being deleted
     * @param pSession The session that is performing the delete
     * @param pDeleteStatement The full SQL statement to be executed
     */
    private void deleteByDataSetId(Number dataSetId, AbstractSession pSession, String pDeleteStatement) {

        // The statement may hold #I_DATA_SET only once, since a single argument is declared and
        // bound.
        DataModifyQuery query = new DataModifyQuery(pDeleteStatement);
        query.setSessionName(RUNTIME_SESSION_NAME);
        // The name must match the #I_DATA_SET token in the SQL. Zero matching rows is not an
        // error.
        query.addArgument("I_DATA_SET");

        // Now set up the list of variable substitutions for the
        // query execution
        List<Number> args = new ArrayList<>();
        args.add(dataSetId);

        // Execute the query
        pSession.executeQuery(query, args);
    }
}
