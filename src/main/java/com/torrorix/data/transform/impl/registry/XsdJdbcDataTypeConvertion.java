/*
 * Maps java.sql.Types codes to XSD type names and converts values both ways between JDBC objects
 * and XSD text. getXSDType picks the XSD name, and both transformer factories key their
 * transformers by that name. Jdbc2XsdTransformer turns dates, decimals, binaries and LOBs into
 * text by Java type, formatting dates by the XSD type. Xsd2JdbcTransformer parses text by the XSD
 * name it was built with. It turns every parse failure into DataTransformationException.
 */
package com.torrorix.data.transform.impl.registry;

import com.torrorix.data.transform.IDataTransformer;
import com.torrorix.data.transform.exceptions.DataTransformationException;
import com.torrorix.data.transform.impl.DataTransformerString2Object;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * Maps JDBC types to XSD types, and converts values between JDBC objects and the XSD lexical
 * forms (for example a TIMESTAMP to and from an xs:dateTime text).
 */
public class XsdJdbcDataTypeConvertion {

    /**
     * Local names without a namespace prefix; Xsd2JdbcTransformer compares the name it was given
     * against these exactly, case included.
     */
    private static final String XSD_STRING = "string";
    private static final String XSD_DECIMAL = "decimal";
    private static final String XSD_BOOLEAN = "boolean";
    private static final String XSD_BYTE = "byte";
    private static final String XSD_SHORT = "short";
    private static final String XSD_INT = "int";
    private static final String XSD_LONG = "long";
    private static final String XSD_FLOAT = "float";
    private static final String XSD_DOUBLE = "double";
    private static final String XSD_DATE = "date";
    private static final String XSD_TIME = "time";
    private static final String XSD_DATE_TIME = "dateTime";
    private static final String XSD_BASE64_BINARY = "base64Binary";

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "HH:mm:ss";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * Parsing stops at the seconds; the fraction of a dateTime is read separately so that more
     * than three digits are kept.
     */
    private static final String DATE_TIME_SHORT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    public XsdJdbcDataTypeConvertion() {
    }

    /**
     * @return the XSD type (without prefix) of a JDBC type of java.sql.Types; string for the
     *         types with no closer XSD type.
     */
    public String getXSDType(int pJdbcType) {
        switch (pJdbcType) {
            case Types.NUMERIC:
            case Types.DECIMAL:
                return XSD_DECIMAL;
            case Types.BIT:
            case Types.BOOLEAN:
                return XSD_BOOLEAN;
            case Types.TINYINT:
                return XSD_BYTE;
            case Types.SMALLINT:
                return XSD_SHORT;
            case Types.INTEGER:
                return XSD_INT;
            case Types.BIGINT:
                return XSD_LONG;
            case Types.REAL:
                return XSD_FLOAT;
            // REAL maps to xs:float, while JDBC FLOAT and DOUBLE are both double precision and map
            // to xs:double.
            case Types.FLOAT:
            case Types.DOUBLE:
                return XSD_DOUBLE;
            case Types.DATE:
                return XSD_DATE;
            case Types.TIME:
                return XSD_TIME;
            case Types.TIMESTAMP:
                return XSD_DATE_TIME;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return XSD_BASE64_BINARY;
            // Character and CLOB types, among others, end here as xs:string.
            default:
                return XSD_STRING;
        }
    }

    /**
     * @return a transformer from the values of a JDBC type to their XSD text.
     */
    public IDataTransformer getJdbc2XsdTransformer(int pJdbcType) {
        // The transformer is built from the XSD type, so NUMERIC and DECIMAL, for instance, are
        // written the same way.
        return new Jdbc2XsdTransformer(getXSDType(pJdbcType));
    }

    /**
     * @return a transformer from the texts of an XSD type to JDBC values.
     */
    public IDataTransformer getXsd2JdbcTransformer(String pXsdType) {
        // pXsdType is not checked; a name it does not know gives the value's text back untrimmed.
        return new Xsd2JdbcTransformer(pXsdType);
    }

    /**
     * Writes JDBC values as XSD texts.
     */
    private static class Jdbc2XsdTransformer implements IDataTransformer {

        private String mXsdType;

        Jdbc2XsdTransformer(String pXsdType) {
            mXsdType = pXsdType;
        }

        public Object to(Object pValue) throws DataTransformationException {
            if (pValue == null) {
                return null;
            }
            if (pValue instanceof Date) {
                // Any java.util.Date, including the java.sql subclasses, is formatted by the XSD
                // type in the default time zone with no offset written. A Timestamp keeps only
                // milliseconds: 123456789 nanos is written as ".123".
                String pattern = XSD_DATE.equals(mXsdType) ? DATE_PATTERN
                        : XSD_TIME.equals(mXsdType) ? TIME_PATTERN : DATE_TIME_PATTERN;
                return new SimpleDateFormat(pattern).format((Date) pValue);
            }
            if (pValue instanceof BigDecimal) {
                // toPlainString avoids exponent form: BigDecimal "1E+3" is written "1000", as an
                // XSD decimal needs.
                return ((BigDecimal) pValue).toPlainString();
            }
            if (pValue instanceof byte[]) {
                return Base64.getEncoder().encodeToString((byte[]) pValue);
            }
            if (pValue instanceof Blob) {
                Blob blob = (Blob) pValue;
                try {
                    // Blob positions start at 1; the whole length is read, cast to int.
                    return Base64.getEncoder().encodeToString(blob.getBytes(1, (int) blob.length()));
                } catch (SQLException e) {
                    throw new DataTransformationException("Unable to read the BLOB", e);
                }
            }
            // Reads CLOB contents; other types, such as Integer or Boolean, give their toString.
            return DataTransformerString2Object.stringValue(pValue);
        }
    }

    /**
     * Reads XSD texts as JDBC values.
     */
    private static class Xsd2JdbcTransformer implements IDataTransformer {

        private String mXsdType;

        Xsd2JdbcTransformer(String pXsdType) {
            mXsdType = pXsdType;
        }

        public Object to(Object pValue) throws DataTransformationException {
            if (pValue == null) {
                return null;
            }
            // Trimmed text is used for parsing; the untyped fallback at the end returns the text
            // untrimmed.
            String text = pValue.toString().trim();
            try {
                if (XSD_DECIMAL.equals(mXsdType)) {
                    return new BigDecimal(text);
                } else if (XSD_BOOLEAN.equals(mXsdType)) {
                    // Only these four lexical forms are valid, with case checked, so "TRUE" is
                    // refused. This exception is not among those caught below and propagates with
                    // its own message.
                    if (!text.equals("true") && !text.equals("false") && !text.equals("1") && !text.equals("0")) {
                        throw new DataTransformationException("Not an xs:boolean: " + text);
                    }
                    return Boolean.valueOf(text.equals("true") || text.equals("1"));
                } else if (XSD_BYTE.equals(mXsdType)) {
                    return Byte.valueOf(text);
                } else if (XSD_SHORT.equals(mXsdType)) {
                    return Short.valueOf(text);
                } else if (XSD_INT.equals(mXsdType)) {
                    return Integer.valueOf(text);
                } else if (XSD_LONG.equals(mXsdType)) {
                    return Long.valueOf(text);
                } else if (XSD_FLOAT.equals(mXsdType)) {
                    return Float.valueOf(text);
                } else if (XSD_DOUBLE.equals(mXsdType)) {
                    return Double.valueOf(text);
                } else if (XSD_DATE.equals(mXsdType)) {
                    return new java.sql.Date(new SimpleDateFormat(DATE_PATTERN).parse(text).getTime());
                } else if (XSD_TIME.equals(mXsdType)) {
                    return new java.sql.Time(new SimpleDateFormat(TIME_PATTERN).parse(text).getTime());
                } else if (XSD_DATE_TIME.equals(mXsdType)) {
                    // The short pattern parses up to the seconds, since DateFormat.parse(String)
                    // ignores trailing text. The digits after the first dot then set the
                    // nanoseconds.
                    int dot = text.indexOf('.');
                    Timestamp timestamp = new Timestamp(new SimpleDateFormat(DATE_TIME_SHORT_PATTERN).parse(text).getTime());
                    if (dot != -1) {
                        int end = dot + 1;
                        // Digit scanning stops at a time zone suffix such as "Z".
                        while (end < text.length() && Character.isDigit(text.charAt(end))) {
                            end++;
                        }
                        // ".25" gives "0.25", moved nine places right: 250000000 nanos. Digits
                        // past the ninth are cut off by intValue.
                        timestamp.setNanos(new BigDecimal("0" + text.substring(dot, end)).movePointRight(9).intValue());
                    }
                    return timestamp;
                } else if (XSD_BASE64_BINARY.equals(mXsdType)) {
                    // Bad Base64 text raises IllegalArgumentException, which is caught below.
                    return Base64.getDecoder().decode(text);
                }
                return pValue.toString();
            } catch (NumberFormatException e) {
                throw new DataTransformationException("Not an xs:" + mXsdType + ": " + text, e);
            } catch (ParseException e) {
                throw new DataTransformationException("Not an xs:" + mXsdType + ": " + text, e);
            } catch (IllegalArgumentException e) {
                throw new DataTransformationException("Not an xs:" + mXsdType + ": " + text, e);
            }
        }
    }
}
