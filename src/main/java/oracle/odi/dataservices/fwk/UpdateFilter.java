package oracle.odi.dataservices.fwk;

/** 
 *  UpdateFilter class defined update filter and value to be updated in an ODI entity.
 *  
 *
 */
public class UpdateFilter {

    /**
     * Selects the rows to change, while mManagedEntity supplies the new values. Note that the
     * constructor takes them in the opposite order.
     */
    private UpdateDeleteFilter mUpdateDeleteFilter;
    private ManagedEntity mManagedEntity;

    /**
     * 
     * @param pManagedEntity data entity associated with update filter which represent data to be updated to 
     *            data service calling UpdateFilter   
     * @param pUpdateDeleteFilter a UpdateDeleteFilter object which will be used to express the
     *            where clause of the query using available columns equality to identify the row to be updated.
     *            If null, then the query will contain no where clause with columns
     */
    public UpdateFilter(ManagedEntity pManagedEntity, UpdateDeleteFilter pUpdateDeleteFilter) {
        mUpdateDeleteFilter = pUpdateDeleteFilter;
        mManagedEntity = pManagedEntity;
    }

    public ManagedEntity getManagedEntity() {
        return mManagedEntity;
    }

    public UpdateDeleteFilter getUpdateDeleteFilter() {
        return mUpdateDeleteFilter;
    }

}
