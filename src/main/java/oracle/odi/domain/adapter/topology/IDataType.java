package oracle.odi.domain.adapter.topology;

import oracle.odi.domain.adapter.IModelObject;

/**
 * IDataType
 *
 */
public interface IDataType extends IModelObject
{
    /**
     * Result holder for a conversion: the converted type together with its two adjusted
     * expressions, which default to null.
     */
    public static class ConvertedDataType
    {
        public IDataType dataType;
        public Integer expression1 = null;
        public Integer expression2 = null;
    }
        
    /**
     * Gets converted datatype in specified target technology
     * @param targetTechnology    target converted technology
     * @return converted data type 
     */
    IDataType getConvertedDataType  (ITechnology targetTechnology);
    
    /**
     * Gets converted datatype in specified target technology
     * @param targetTechnology    target converted technology
     * @param expression1         first expression
     * @param expression2         second expression
     * @return converted data type 
     */
    ConvertedDataType getConvertedDataType  (ITechnology targetTechnology, Integer expression1, Integer expression2);
    
    String getTechnologyName ();
    
    ITechnology getTechnology ();
    
    @Override
    String getName();
    
    String getCode();
    
    String getDdlPattern();
    
    /**
     * Single letter used to label the type.
     */
    String getIconLetter();
}
