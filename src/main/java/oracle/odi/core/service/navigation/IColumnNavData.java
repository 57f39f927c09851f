package oracle.odi.core.service.navigation;

/**
 * Read and write access to a column's short description, data type code and technology code.
 */
public interface IColumnNavData {
    String getShortDescription();
    void setShortDescription(String shortDescription);

    String getDataTypeCode();
    void setDataTypeCode(String dataTypeCode);

    String getTechnologyCode();
    void setTechnologyCode(String technologyCode);
}
