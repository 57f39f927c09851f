/*
 * Holds navigation data for a reference: its type, its direction and a table name, alongside the
 * change, memo, marker, qualifying-name and missing-reference interfaces it implements. The public
 * accessors take typed values. The package-private setters convert the raw strings taken from a
 * query row.
 */
package oracle.odi.core.service.navigation;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.model.OdiReference;

/**
 * Custom navigation data for references.
 *
 */
public class OdiReferenceNavData extends NavigationDataImpl 
                                       implements IChangeNavData,
                                                  IMemoNavData, 
                                                  IMarkerNavData,
                                                  IReferenceNavData,
                                                  IQualifyingNamesNavData,
                                                  IMissingReferenceNavData
{
    /**
     * All three fields stay null until a setter runs.
     */
    private OdiReference.ReferenceType referenceType = null;
    private ReferenceDirection referenceDirection = null;
    private String tableName = null;
    
    public OdiReferenceNavData() {
        super();
    }
        
    /**
     * @return the referenceType
     */
    public OdiReference.ReferenceType getReferenceType() {
        return referenceType;
    }

    /**
     * @param referenceType the referenceType to set
     */
    public void setReferenceType(OdiReference.ReferenceType referenceType) {
        this.referenceType = referenceType;
    }
    
    void setReferenceType(OdiInstance odiInstance, String referenceType) {
        // Converts the stored data value into the matching value of OdiReference's referenceType
        // property through ServiceUtils, using the given instance.
        this.referenceType = (OdiReference.ReferenceType)ServiceUtils.getObjectValueFromDataValue(odiInstance, OdiReference.class, "referenceType", referenceType);
    }

    /**
     * @return the referenceDirection
     */
    public ReferenceDirection getReferenceDirection() {
        return referenceDirection;
    }

    /**
     * @param referenceDirection the referenceDirection to set
     */
    public void setReferenceDirection(ReferenceDirection referenceDirection) {
        this.referenceDirection = referenceDirection;
    }

    void setReferenceDirection(String referenceDirection) {
        // A null string leaves the current direction as it is, so a row with no direction keeps
        // the default null rather than failing in valueOf.
        if (referenceDirection == null) {
            return;
        }
        this.referenceDirection = ReferenceDirection.valueOf(referenceDirection);
    }

    /**
     * @return the tableName
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * @param tableName the tableName to set
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
