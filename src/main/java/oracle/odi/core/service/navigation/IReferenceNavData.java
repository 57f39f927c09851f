package oracle.odi.core.service.navigation;

import oracle.odi.domain.model.OdiReference;

/**
 * Describes a reference with an IN, OUT or SELF direction, a table name and a type from
 * OdiReference.ReferenceType.
 */
public interface IReferenceNavData {
    enum ReferenceDirection {
        IN,
        OUT,
        SELF
    }

    ReferenceDirection getReferenceDirection();
    void setReferenceDirection(ReferenceDirection referenceDirection);

    String getTableName();
    void setTableName(String tableName);

    OdiReference.ReferenceType getReferenceType();
    void setReferenceType(OdiReference.ReferenceType referenceType);
}
