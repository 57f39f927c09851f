/*
 * After a data server row is inserted, this handler maps the server technology's internal name to
 * a one-letter connection type. For six listed technologies it then writes that type into the
 * server's SNP_CONNECT row, using the server's ID as the key. Any other technology leaves the row
 * as it was.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.topology.OdiDataServer;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * After inserting a data server, sets its connection type from its technology.
 */

public class DataServerInsertUpdateHandler extends DescriptorEventAdapter
{

    @Override
    public void postInsert(DescriptorEvent pEvent)
    {

        Object obj = pEvent.getObject();

        OdiDataServer dataServer = (OdiDataServer) obj;

        boolean isUpdateNeeded = false;
        // "D" is only a starting value: when no branch matches, isUpdateNeeded stays false and
        // nothing is written.
        String dataServerType = "D";

        // The matching is exact and case-sensitive, and the first equal name wins; for example, a
        // technology named "HIVE" sets "I" and triggers the update.
        if (dataServer.getTechnology().getInternalName().equals("HADOOP"))
        {
            dataServerType = "H";
            isUpdateNeeded = true;
        } else if (dataServer.getTechnology().getInternalName().equals("HBASE"))
        {
            dataServerType = "B";
            isUpdateNeeded = true;
        } else if (dataServer.getTechnology().getInternalName().equals("HIVE"))
        {
            dataServerType = "I";
            isUpdateNeeded = true;
        } else if (dataServer.getTechnology().getInternalName().equals("PIG"))
        {
            dataServerType = "P";
            isUpdateNeeded = true;
        } else if (dataServer.getTechnology().getInternalName().equals("KAFKA"))
        {
            dataServerType = "K";
            isUpdateNeeded = true;
        } else if (dataServer.getTechnology().getInternalName().equals("SPARK_PYTHON"))
        {
            dataServerType = "S";
            isUpdateNeeded = true;
        }
        if (isUpdateNeeded)
        {

            // Each #-name is bound by position to the arguments added below, so CONNECT_TYPE must
            // come before I_CONNECT, matching the order of the values in args.
            DataModifyQuery query = new DataModifyQuery(
                    "UPDATE SNP_CONNECT SET CONNECT_TYPE = #CONNECT_TYPE WHERE I_CONNECT = #I_CONNECT");
            query.setSessionName("master-session");
            
            query.addArgument("CONNECT_TYPE");
            query.addArgument("I_CONNECT");
            List args = new ArrayList();
            args.add(dataServerType);
            args.add(dataServer.getDataServerId());

            // The update runs through the event's own session, after the insert has already
            // written the row it targets.
            pEvent.getSession().executeQuery(query, args);

        }

    }
}
