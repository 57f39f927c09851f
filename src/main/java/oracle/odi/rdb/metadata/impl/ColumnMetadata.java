/*
 * Builds one column's metadata from the raw text of a datastore XML entry, turning the type name
 * into an SQLType2JDBCType constant and the length and scale into integers. All parsing happens in
 * the constructor, so an instance either holds checked values or is never created. A bad type
 * throws OdiXmlIllegalDataTypeException and a bad number throws OdiXmlMetadataFormatException; the
 * getters only return the stored fields.
 */
package oracle.odi.rdb.metadata.impl;

import com.torrorix.tools.core.SnpsStringTools;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.rdb.metadata.IColumnMetadata;
import oracle.odi.rdb.metadata.IXmlEntityMetadata;
import oracle.odi.rdb.metadata.SQLType2JDBCTypeMap;
import oracle.odi.rdb.metadata.exceptions.OdiXmlIllegalDataTypeException;
import oracle.odi.rdb.metadata.exceptions.OdiXmlMetadataFormatException;

public class ColumnMetadata implements IColumnMetadata {
    private String mName;
    /**
     * Stays null when the XML gives no type or a blank one.
     */
    private SQLType2JDBCTypeMap.SQLType2JDBCType mColDataType = null;
    /**
     * -1 means no length was given; any parsed value, including a negative one, is stored
     * unchanged.
     */
    private int mColLength = -1;
    /**
     * -1 means no scale was given, following the same rule as the length.
     */
    private int mColScale = -1;

    /**
     * pIdentifier only feeds the error messages, naming the entry that failed; it is not stored.
     */
    public ColumnMetadata(String pIdentifier, String pColName,
                          String pColDataType, String pColLength,
                          String pColScale) {

        mName = pColName;

        // Null or blank input skips the lookup; otherwise the value is trimmed and upper-cased
        // first, so " varchar " is looked up as "VARCHAR".
        if (!SnpsStringTools.isEmptyOrBlank(pColDataType)) {
            // Validate Column Data-type
            mColDataType = validateColumnDataType(pColDataType.trim().toUpperCase());
        }

        if (!SnpsStringTools.isEmptyOrBlank(pColLength)) {
            // Unlike the type, the length is parsed without trimming, so "10" gives 10 but " 10"
            // fails and is rethrown as a format error with the parse exception as its cause.
            try {
                mColLength = Integer.parseInt(pColLength);
            } catch (NumberFormatException nfe) {
                throw new OdiXmlMetadataFormatException(ErrorMessageUtils.buildErrorMessage("com.torrorix.res.rdb",
                                                                                            "ColumnMetadata.IncorrectMetadataFormat",
                                                                                            pIdentifier,
                                                                                            "integer",
                                                                                            pColLength),
                                                        nfe);
            }
        }

        // Same rule as the length: the text is parsed untrimmed, and -1 is kept when it is blank.
        if (!SnpsStringTools.isEmptyOrBlank(pColScale)) {
            try {
                mColScale = Integer.parseInt(pColScale);
            } catch (NumberFormatException nfe) {
                throw new OdiXmlMetadataFormatException(ErrorMessageUtils.buildErrorMessage("com.torrorix.res.rdb",
                                                                                            "ColumnMetadata.IncorrectMetadataFormat",
                                                                                            pIdentifier,
                                                                                            "integer",
                                                                                            pColScale),
                                                        nfe);
            }
        }
    }

    @Override
    public String getName() {

        return mName;
    }

    @Override
    public SQLType2JDBCTypeMap.SQLType2JDBCType getDBColumnDataType() {

        return mColDataType;
    }

    @Override
    public int getColumnLength() {

        return mColLength;
    }

    @Override
    public int getColumnScale() {

        return mColScale;
    }

    @Override
    public IXmlEntityMetadata.Type getType() {

        return IXmlEntityMetadata.Type.COLUMN;
    }

    /**
     * valueOf accepts only an exact constant name; anything else is rethrown with the upper-cased
     * name in the message and without the original exception as its cause.
     */
    private SQLType2JDBCTypeMap.SQLType2JDBCType validateColumnDataType(String pDataType) {
        try {
            return SQLType2JDBCTypeMap.SQLType2JDBCType.valueOf(pDataType);
        } catch (java.lang.IllegalArgumentException iae) {
            throw new OdiXmlIllegalDataTypeException(ErrorMessageUtils.buildErrorMessage("com.torrorix.res.rdb",
                                                                                         "ColumnMetadata.IllegalDataType",
                                                                                         pDataType));
        }

    }

}
