package oracle.odi.rdb.metadata;

/**
 * This is the Data model for the XML Metadata.
 */
public interface IXmlEntityMetadata {

    /**
     * Type of Metadata supported.
     */
    enum Type {
        /** Table Metadata */
        TABLE,
        /** Column Metadata */
        COLUMN,
        /** Composite Metadata */
        COMPOSITE
    };

    /**
     * Gets the name of the metadata.
     * @return The name of the metadata.
     */
    String getName();
    
    /**
     * 
     * Gets the actual type of metadata.
     * @return The actual type of metadata
     */
    Type getType();
}
