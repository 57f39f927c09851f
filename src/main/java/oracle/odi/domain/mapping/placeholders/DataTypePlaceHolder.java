/*
 * Represents a data type known only by a technology code and a data type code. Technology,
 * conversion, DDL pattern and icon lookups all yield null, so only the codes carry information.
 */
package oracle.odi.domain.mapping.placeholders;

import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;

public class DataTypePlaceHolder extends ModelObjectPlaceHolder implements IDataType {

    /**
     * Technology code from the constructor, returned unchanged by getTechnologyName.
     */
    private String mTechnoCode;


    public DataTypePlaceHolder(final String technoCode, final String dataTypeCode, final String adapterName) {
        // The data type code fills both the name and the qualified name, so getName and getCode
        // return the same string.
        super(dataTypeCode, dataTypeCode, adapterName);
        mTechnoCode = technoCode;
    }

    @Override
    public String getDomainInterfaceType() {
        return IDataType.class.getCanonicalName();
    }

    @Override
    public ConvertedDataType getConvertedDataType(final ITechnology pTargetTechnology, final Integer pColLength, final Integer pColScale) {
        return null;
    }

    @Override
    public IDataType getConvertedDataType(final ITechnology pTargetTechnology) {
        return null;
    }

    @Override
    public String getTechnologyName() {
        return mTechnoCode;
    }

    @Override
    public ITechnology getTechnology() {
        return null;
    }

    @Override
    public String getCode() {
        return getQualifiedName();
    }

    @Override
    public String getDdlPattern() {
        return null;
    }

    @Override
    public String getIconLetter() {
        return null;
    }

    @Override
    public IDataType getRealObject() {
        return this;
    }
}
