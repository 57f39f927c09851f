/*
 * Before a data type is deleted, this handler removes every SNP_CONV_DT row whose TARG_DT equals
 * the type's ID. The delete runs through the master session.
 */
package oracle.odi.core.persistence.toplink.handlers;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.topology.OdiDataType;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;
import org.eclipse.persistence.queries.DataModifyQuery;

/**
 * Before deleting a data type, deletes the conversions that target it.
 */
public class DataTypeDeletionHandler extends DescriptorEventAdapter
{

    @Override
    public void preDelete(DescriptorEvent pDescriptorevent)
    {
        // The placeholder is named I_DT although the column is TARG_DT; binding depends only on
        // the name passed to addArgument.
        DataModifyQuery query = new DataModifyQuery("DELETE FROM SNP_CONV_DT WHERE TARG_DT = #I_DT");
        query.setSessionName("master-session");
        query.addArgument("I_DT");
        List args = new ArrayList<>();
        OdiDataType dataType = (OdiDataType) pDescriptorevent.getObject();
        args.add(dataType.getDataTypeId());
        pDescriptorevent.getSession().executeQuery(query, args);
    }
}
