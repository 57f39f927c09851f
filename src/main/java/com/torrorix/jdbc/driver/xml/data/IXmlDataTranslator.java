package com.torrorix.jdbc.driver.xml.data;

import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelAttr;

import oracle.odi.rdb.metadata.SQLType2JDBCTypeMap.SQLType2JDBCType;

/**
 * Converts values between their XML text and the Java objects stored in the database, by the
 * simple type of the attribute or by a type the user chose for the column.
 */
public interface IXmlDataTranslator
{
    /**
     * Converts the XML text of an attribute or element text into the value stored for it.
     */
    public Object convertXmlStringToValue(SnpsXmlModelAttr pAttr, String pValue);

    public String convertValueToXmlString(SnpsXmlModelAttr pAttr, Object pValue);

    /**
     * Same as above, but by the JDBC type the user chose instead of the model type.
     */
    public Object convertXmlString2UserJDBCValue(SQLType2JDBCType pUserDataType, String pValue);

    public String convertUserJDBCData2XmlString(SQLType2JDBCType pUserDataType, Object pValue);
}
