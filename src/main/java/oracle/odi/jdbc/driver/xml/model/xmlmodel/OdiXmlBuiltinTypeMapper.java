/*
 * Assigns a basic type code to a simple type from the name of an XML Schema built-in type:
 * text-like, date, time and binary names map to string, double and float to float, decimal to big
 * decimal, boolean to boolean, and every other name to int.
 */
package oracle.odi.jdbc.driver.xml.model.xmlmodel;

public class OdiXmlBuiltinTypeMapper
{

    // Basic types: 0 string, 1 int, 3 float, 4 boolean, 5 big decimal
    static void mapJDBCTypeOfSimpleType( OdiXmlSimpleType pSimpleType, String pXmlType)
    {
        // Default set first, so a null type name leaves the code at 0.
        pSimpleType.setBasicType( 0 );
        
        if ( pXmlType != null )
        {
             // Matching is exact and case-sensitive on the bare name, so a prefixed name such as
             // xs:string does not match here and falls through to the last branch.
             if (  pXmlType.equals("anyURI")
            || pXmlType.equals("base64Binary")
        || pXmlType.equals("date")
        || pXmlType.equals("dateTime")
        || pXmlType.equals("duration")
        || pXmlType.equals("ENTITY")
        || pXmlType.equals("ENTITIES")
        || pXmlType.equals("hexBinary")
        || pXmlType.equals("gDay")
        || pXmlType.equals("gMonth")
        || pXmlType.equals("gMonthDay")
        || pXmlType.equals("gYear")
        || pXmlType.equals("gYearMonth")
        || pXmlType.equals("ID")
        || pXmlType.equals("IDREF")
        || pXmlType.equals("IDREFS")
        || pXmlType.equals("language")
        || pXmlType.equals("Name")
        || pXmlType.equals("NCName")
        || pXmlType.equals("NMTOKEN")
        || pXmlType.equals("NMTOKENS")
        || pXmlType.equals("normalizedString")
        || pXmlType.equals("NOTATION")
        || pXmlType.equals("QName")
        || pXmlType.equals("string")
        || pXmlType.equals("time")
        || pXmlType.equals("token")
        || pXmlType.equals("anySimpleType"))
            {
                pSimpleType.setBasicType(0);
            }        
            else if ( pXmlType.equals("double")
                    || pXmlType.equals("float"))
            {
                pSimpleType.setBasicType(3);        
            }
            else if ( pXmlType.equals("decimal") )
            {
                pSimpleType.setBasicType(5);
            }
            else if (pXmlType.equals("boolean") )
            {
                pSimpleType.setBasicType(4);
            }
            else
            {
                // Catch-all: integer, long, short, byte and any unrecognised name all get 1; for
                // example nonNegativeInteger yields 1.
                pSimpleType.setBasicType(1); 
            }

        }
        
    }
}
