package oracle.odi.debugfwk.core;

/**
 * Represents a value entity. This interface must be extended by user defined value implementations
 */
public interface IValue
{
   /**
    * Represents any data type.
    */
    public static final String TYPE_ANY = "oracle.odi.debugfwk.common.ANY";
    
    /**
     * Gets the data type of this value. {@link IValueHandler#type()} must be respecting the namespace rules
     * An improper namespace may cause the value conversion request to bypass this as there would be no
     * IValue implementation found.
     * @return
     */
    public String type();
    
    /**
     * String representation of this value. The same would be used to initialize this by the {@link IValueHandler#toValue(String, Map)}
     * method.
     */    
    public String toString();
}
