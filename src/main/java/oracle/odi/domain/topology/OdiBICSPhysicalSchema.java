/*
 * Builds a physical schema for a BICS target whose REST operations are set once, at construction.
 * The constructor picks the schema name from the target type, gets that type's operations from
 * OdiBICSUtils and copies each into an OdiRestOperation. It must add them through
 * super.addRestOperation, because this class's own add and remove overrides always throw.
 */
package oracle.odi.domain.topology;

import java.util.List;

import oracle.odi.core.utils.OdiBICSOperation;
import oracle.odi.core.utils.OdiBICSUtils;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

public class OdiBICSPhysicalSchema extends OdiRestPhysicalSchema {
    private TargetType targetType;
    public static final String RESOURCE_URI_TABLE="/tables/";
    public static final String RESOURCE_URI_DATASET="/datasets/";

    private OdiBICSPhysicalSchema() {
        super();
    }

    /**
     * @param pDataServer
     * @param pTargetType
     */
    public OdiBICSPhysicalSchema(OdiDataServer pDataServer, TargetType pTargetType) {
        super(pDataServer);
        Assert.notNull(pTargetType, "pTargetType");
        
        // Operations are fetched before targetType is set; a null list leaves the schema with no
        // operations instead of failing.
        OdiBICSUtils bicsUtils=new OdiBICSUtils();
        List<OdiBICSOperation> bicsOperationList=bicsUtils.getOperations(pTargetType);        
        this.targetType = pTargetType;

        // Any type other than DATASET, which here means TABLE, gets the "/tables/" schema name.
        if (this.targetType == TargetType.DATASET) {
            this.setSchemaName(RESOURCE_URI_DATASET);
        } else {
            this.setSchemaName(RESOURCE_URI_TABLE);
        }
        
        if(bicsOperationList != null) {
            for(OdiBICSOperation bicsOperation:bicsOperationList) {
                // Each OdiBICSOperation's name, HTTP method and URI are copied into a new
                // OdiRestOperation.
                OdiRestOperation odiRestOperation = new OdiRestOperation(bicsOperation.getName());
                odiRestOperation.setMethod(bicsOperation.getMethod());
                odiRestOperation.setResourceUri(bicsOperation.getUri());               
                //adding the supported operations.
                super.addRestOperation(odiRestOperation);
            }
        }             
        
    }

    public static enum TargetType {
        /**
         * TABLE carries indicator "T" and DATASET "D".
         */
        TABLE("T"), DATASET("D");
        String mVal;

        TargetType(String pVal) {
            Assert.notNull(pVal, "pVal");
            this.mVal = pVal;
        }
        
        public String getTypeIndicator(){
           return mVal;
        }
    }

    public TargetType getTargetType() {
        return this.targetType;
    }
    

    @Override
    public void addRestOperation(OdiRestOperation restOperation) {        
        // Refused so the schema keeps exactly the operations built in the constructor.
        throw new DomainRuntimeException(new UnsupportedOperationException(),Messages.BICS_ADD_OPERATION_UNSUPPORTED);          
    }

    @Override
    public void removeRestOperation(OdiRestOperation restOperation) {        
        throw new DomainRuntimeException(new UnsupportedOperationException(),Messages.BICS_REMOVE_OPERATION_UNSUPPORTED);
    }
}
