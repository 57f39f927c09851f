/*
 * Navigation node for a column, adding a short description, a data type code and a technology code
 * to the base node data; all three start null and are plain properties whose accessors implement
 * the column navigation interface.
 */
package oracle.odi.core.service.navigation;

/**
 * OdiColumn navigation data.
 */
class OdiColumnNavData extends NavigationDataImpl implements IChangeNavData, IMemoNavData, IColumnNavData,
        IMarkerNavData, IMissingReferenceNavData
{
    private String shortDescription = null;
    private String dataTypeCode = null;
    private String technologyCode = null;

    @Override
    public String getShortDescription()
    {
        return shortDescription;
    }

    @Override
    public void setShortDescription(String desc)
    {
        this.shortDescription = desc;
    }

    @Override
    public String getDataTypeCode()
    {
        return dataTypeCode;
    }

    @Override
    public void setDataTypeCode(String dataTypeCode)
    {
        this.dataTypeCode = dataTypeCode;
    }

    @Override
    public String getTechnologyCode()
    {
        return technologyCode;
    }

    @Override
    public void setTechnologyCode(String techCode)
    {
        this.technologyCode = techCode;
    }
}
