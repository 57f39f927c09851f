package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import com.torrorix.jdbc.driver.xml.model.ISnpsXmlModel;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlNamespaceNotFoundException;

import java.util.List;
import java.util.Set;

public interface IOdiXmlModel extends ISnpsXmlModel {

    /**
     * The constants below name the mapping namespace and its attributes, which user annotations
     * use to set table and column names and column types.
     */
    public static final String X2R_MAPPING_NAMESPACE_URI = "http://www.oracle.com/odi/xml-mapping";
    public static final String X2R_MAPPING_NAMESPACE_PREFIX = "x2r";
    public static final String X2R_MAPPING_TABLENAME_ATTR = "tableName";
    public static final String X2R_MAPPING_COLUMNNAME_ATTR = "columnName";
    public static final String X2R_MAPPING_COL_DATATYPE = "columnDataType";
    public static final String X2R_MAPPING_COL_LEN = "columnLength";
    public static final String X2R_MAPPING_COL_PRECISION = "columnPrecision";
    /**
     * get the name of the table which has been specified by the user
     * @param xpath
     * @return name of the table or null if the xpath does not correspond to a table
     */
    public String getUserSpecifiedTableName(OdiXPath xpath);


    /**
     * get all the elements defined in the model.
     * @return
     */
    public Set<OdiXPath> getAllElementXPaths();

    /**
     * 
     * @param eltModel
     * @param bCheckXPATHS perform xpaths duplication check
     * @throws SnpsXmlNamespaceNotFoundException 
     */
    public void addElement(OdiXmlModelElt eltModel, boolean bCheckXPATHS)  throws SnpsXmlNamespaceNotFoundException ;

    /**
     * Throws when no element is registered under the given xpath.
     */
    public OdiXmlModelElt getElement(OdiXPath eltXPath) throws SnpsXmlElementNotFoundException;
    
    /**
     * get the xpaths mapped to a user specified table name.
     * @param pBaseUserSpecifiedTblName
     * @return
     */
    public List<OdiXPath> getXPathsForUserSpecifiedTableName(String pBaseUserSpecifiedTblName);
}
