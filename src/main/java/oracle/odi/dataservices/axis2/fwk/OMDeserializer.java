package oracle.odi.dataservices.axis2.fwk;

import com.torrorix.data.transform.IDataTransformer;
import com.torrorix.data.transform.exceptions.DataTransformationException;
import com.torrorix.data.transform.impl.DataTransformerString2Integer;
import com.torrorix.data.transform.impl.registry.XsdJdbcDataTypeConvertion;

import java.text.MessageFormat;
import java.util.Iterator;

import javax.xml.namespace.QName;

import oracle.odi.dataservices.fwk.CDCQuery;
import oracle.odi.dataservices.fwk.DataServiceMeta;
import oracle.odi.dataservices.fwk.DataServiceVoid;
import oracle.odi.dataservices.fwk.InvalidInputMessageException;
import oracle.odi.dataservices.fwk.ManagedEntity;
import oracle.odi.dataservices.fwk.ManagedEntityList;
import oracle.odi.dataservices.fwk.MissingChildException;
import oracle.odi.dataservices.fwk.QueryFilter;
import oracle.odi.dataservices.fwk.UpdateDeleteFilter;
import oracle.odi.dataservices.fwk.UpdateFilter;
import oracle.odi.dataservices.fwk.internal.DataServicesQNames;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;

/**
 * Turns incoming Axiom elements into data service framework objects. It checks element names, nil
 * markers and column values against the service metadata. Children are matched by local name only,
 * so their namespace is never checked.
 */
public class OMDeserializer {

    private DataServiceMeta mDataServiceMeta;
    private DataServicesQNames mQName;
    private XsdJdbcDataTypeConvertion mXsdJdbcConverter;
    
    /**
     * Constructor.
     * @param pDataServiceMeta the Data Service metadata
     */
    public OMDeserializer(DataServiceMeta pDataServiceMeta) {
        mDataServiceMeta = pDataServiceMeta;
        mQName = new DataServicesQNames(pDataServiceMeta);
    }
    
    /**
     * @return Data Service Metadata
     */
    protected DataServiceMeta getDataServiceMeta() {
        return mDataServiceMeta;
    }
    
    
    /**
     * @return Service object QNames
     */
    protected DataServicesQNames getQNames() {
        return mQName;
    }
    
    /**
     * Assertion of the element's QName.
     * @param pElement Element currently deserialized.
     * @param pExpectedQName the expected element QName.
     * @throws InvalidInputMessageException if the element's QName isn't pExpectedQName.
     */
    private void assertQName(OMElement pElement, QName pExpectedQName) throws InvalidInputMessageException {
        // QName equality compares the namespace URI and the local part; the prefix plays no part.
        if (!pElement.getQName().equals(pExpectedQName)) {
            MessageFormat form = new MessageFormat("{0} was expected, {1} encountered.");
            Object[] params = {pExpectedQName, pElement.getQName()};
            throw new InvalidInputMessageException(form.format(params));
        }
    }
    
        
    /**
     * @param pElement Element being deserialized.
     * @return true if the element has a nil value attribute.
     */
    private boolean isNil(OMElement pElement) {
        OMAttribute omAtt = pElement.getAttribute(getQNames().getXsiNilQName());
        // Only "true" in any letter case, or "1", counts as nil. "false", "0" or a missing xsi:nil
        // attribute all mean the element carries a value.
        return omAtt != null && (omAtt.getAttributeValue().equalsIgnoreCase("true") || omAtt.getAttributeValue().equals("1"));
    }
    
    /**
     * Assertion of the non nil element.
     * @param pElement Element being deserialized.
     * @throws InvalidInputMessageException if the element is nil.
     */
    private void assertNotNil(OMElement pElement) throws InvalidInputMessageException {
        if (isNil(pElement)) {
            MessageFormat form = new MessageFormat("{0} should not be nil.");
            Object [] params = {pElement.getQName()};
            throw new InvalidInputMessageException(form.format(params));
        }
    }
    
    /**
     * Search for child element by local name.
     * @param pElement Element being deserialized.
     * @param pChildElementName the child's local name
     * @param pMandatory enforce child presence.
     * @param pAuthorizeNil allow the child to be nil.
     * @return the child element or null if not present.
     * @throws InvalidInputMessageException if the child is mandatory but not present.
     */
    private OMElement getChildElement(OMElement pElement, 
                                      String pChildElementName, 
                                      boolean pMandatory, 
                                      boolean pAuthorizeNil) 
                                   throws InvalidInputMessageException {
    
        // The first child whose local name matches wins, and later duplicates are ignored. When
        // pAuthorizeNil is true a nil child is returned as is, so the caller has to test isNil
        // itself.
        Iterator iter = pElement.getChildElements();
        while(iter.hasNext()) {
            OMElement element = (OMElement)iter.next();        
            if(element.getLocalName().equals(pChildElementName)) {
                if (!pAuthorizeNil)
                    assertNotNil(element);
                return element;
            }
        }
        // An absent optional child yields null, which the value readers below treat the same as a
        // nil child.
        if(pMandatory) {
            throw new MissingChildException(pChildElementName, pElement.getQName());
        }
        
        return null;
    }
    
    
    /**
     * Extract NotEmpty String from element.
     * @param pElement the element to read.
     * @return the element's value or null if the element isn't present or is nil.
     * @throws InvalidInputMessageException if the element value is not a NotEmpty XSD string.
     */
    private String getNotEmptyStringValue(OMElement pElement) 
                                   throws InvalidInputMessageException {
    
        // Absent and nil both map to null. Only a present, non-nil element with zero-length text
        // is rejected, so whitespace-only text counts as not empty.
        if (pElement == null || isNil(pElement)) {
            return null;
        }
        else if (pElement.getText() == null || pElement.getText().length() == 0) {
            MessageFormat form = new MessageFormat("Invalid value for {0}. A not empty XSD string is expected.");
            Object[] params = {pElement.getQName()};
            throw new InvalidInputMessageException(form.format(params));
        }
        return pElement.getText();
    }
    
    
    
    
    /**
     * Extract XSD int from element.
     * @param pElement the element to read.
     * @return the element's value or null if the element isn't present or is nil.
     * @throws InvalidInputMessageException if the element value is not a XSD integer.
     */
    private Integer getIntegerValue(OMElement pElement) 
                             throws InvalidInputMessageException {
    
        if (pElement == null || isNil(pElement)) {
            return null;
        }
        else {
            try {
                IDataTransformer transformer = new DataTransformerString2Integer();
                // Parse failures are rethrown with the offending text and element name in the
                // message.
                return (Integer) transformer.to(pElement.getText());
            }
            catch (DataTransformationException e) {
                MessageFormat form = new MessageFormat("\"{0}\" is an invalid value for {1}. A XSD {2} is expected.");
                Object[] params = {pElement.getText(), pElement.getQName(), "int"};
                throw new InvalidInputMessageException(form.format(params), e);
            }
        }
    }
    
    
    
    
    /**
     * Transform a XSD type to object using XsdJdbcDataTypeConvertion
     * @param pXSDValue
     * @param pColName
     * @return Object value of the XSD value.
     * @throws InvalidInputMessageException if the input value is not a valid representation of the target JDBC type.
     */
    private Object xsdToObject(String pXSDValue, String pColName) throws InvalidInputMessageException {
        XsdJdbcDataTypeConvertion mConverter = new XsdJdbcDataTypeConvertion();
        // The accepted lexical form is chosen from the column's JDBC type in the metadata, and the
        // XSD type name is reported when the value does not fit it.
        int jdbcType = mDataServiceMeta.getColumnsMeta().getJDBCType(pColName);
        String xsdType = mConverter.getXSDType(jdbcType);
        IDataTransformer xsd2Jdbc = mConverter.getXsd2JdbcTransformer(xsdType);
        try {
            return xsd2Jdbc.to(pXSDValue);
        }
        catch (DataTransformationException e) {
            MessageFormat form = new MessageFormat("\"{0}\" is an invalid value for {1}. A XSD {2} is expected.");
            Object[] params = {pXSDValue, pColName, xsdType};
            throw new InvalidInputMessageException(form.format(params), e);
        }
    }    
    
    
    
    /**
     * Deserialize a <code>ManagedEntity</code> object.
     * @param pElement the element to deserialize.
     * @return deserialized ManagedEntity, or null if the element is nil.
     * @throws InvalidInputMessageException if a transformation error occurs.
     */
    private ManagedEntity deserializeManagedEntity(OMElement pElement) 
                                            throws InvalidInputMessageException {
        // The name is checked before the nil test, so even a nil entity must carry the expected
        // ManagedEntity QName.
        assertQName(pElement, getQNames().getQName(ManagedEntity.class, false));
        
        if (isNil(pElement)) {
            return null;
        }

        ManagedEntity managedEntity = new ManagedEntity();
        // Iterates the metadata columns, not the children. Child elements matching no column name
        // are ignored, and columns absent from the message stay undefined on the entity.
        Iterator iter = mDataServiceMeta.getColumnsMeta().getColumnsName().iterator();
    
        while(iter.hasNext()) {
            String colName = (String) iter.next();
            // A nil child is accepted only for nullable columns; nil on a non-nullable column
            // throws InvalidInputMessageException.
            OMElement elem = getChildElement(pElement, colName, false, mDataServiceMeta.getColumnsMeta().isNullable(colName));
            
            if (elem != null) {
                // Nil is stored as an explicit null, which differs from an absent column that is
                // left undefined.
                if(isNil(elem)) {
                    managedEntity.setColumnValue(colName, null);
                }
                else {
                    Object obj = xsdToObject(elem.getText(), colName);
                    managedEntity.setColumnValue(colName, obj);
                }
            }
        }
        
        return managedEntity;
    }

    
    /**
     * Deserialize a <code>ManagedEntityList</code> object.
     * @param pElement the element to deserialize.
     * @return deserialized ManagedEntityList.
     * @throws InvalidInputMessageException if a transformation error occurs.
     */
    private ManagedEntityList deserializeManagedEntityList(OMElement pElement) 
                                                    throws InvalidInputMessageException {
        assertQName(pElement, getQNames().getQName(ManagedEntityList.class, false));
        assertNotNil(pElement);
        ManagedEntityList managedEntityList = new ManagedEntityList();
    
        // Every child must be a ManagedEntity element, and any other name throws. A nil child adds
        // a null entry, and no children gives an empty list.
        Iterator iter = pElement.getChildElements();
        
        while(iter.hasNext()) {
            OMElement childeElement = (OMElement) iter.next();
            managedEntityList.addManagedEntity(deserializeManagedEntity(childeElement));
        }

        return managedEntityList;
    }
    
    /**
     * Deserialize a <code>QueryFilter</code> object.
     * @param pElement the element to deserialize.
     * @return deserialized QueryFilter.
     * @throws InvalidInputMessageException if a transformation error occurs.
     */
    private QueryFilter deserializeQueryFilter(OMElement pElement) 
                                        throws InvalidInputMessageException {
        assertQName(pElement, getQNames().getQName(QueryFilter.class, false));
        assertNotNil(pElement);
        
        // The child is mandatory and may not be nil, so whereEntity is never null here.
        ManagedEntity whereEntity = 
            deserializeManagedEntity(getChildElement(pElement, getQNames().getLocalName(ManagedEntity.class), true, false));
        String additionalWhereExpression = 
            getNotEmptyStringValue(getChildElement(pElement,"AdditionalWhereExpression" , false, false));
        
        String orderByExpression = getNotEmptyStringValue(getChildElement(pElement,"OrderByExpression" , false, false));
        // An absent or nil MaxRowCount is passed on as null.
        Integer maxRowCount = getIntegerValue(getChildElement(pElement,"MaxRowCount" , false, false));
        
        return new QueryFilter(whereEntity, additionalWhereExpression, orderByExpression, maxRowCount);
    
    }
    
    /**
     * Deserialize a <code>UpdateFilter</code> object.
     * @param pElement the element to deserialize.
     * @return deserialized UpdateFilter.
     * @throws InvalidInputMessageException if a transformation error occurs.
     */
    private UpdateFilter deserializeUpdateFilter(OMElement pElement) 
                                   throws InvalidInputMessageException {
    
        assertQName(pElement, getQNames().getQName(UpdateFilter.class, false));
        assertNotNil(pElement);
        ManagedEntity managed = 
            deserializeManagedEntity(getChildElement(pElement, getQNames().getLocalName(ManagedEntity.class), true, false));
        UpdateDeleteFilter updateDeleteFilter = 
            deserializeUpdateDeleteFilter(getChildElement(pElement, getQNames().getLocalName(UpdateDeleteFilter.class) , true, false));
        return new UpdateFilter(managed, updateDeleteFilter);
    }
    
    /**
     * Deserialize a <code>UpdateDeleteFilter</code> object.
     * @param pElement the element to deserialize.
     * @return deserialized UpdateDeleteFilter.
     * @throws InvalidInputMessageException if a transformation error occurs.
     */
    private UpdateDeleteFilter deserializeUpdateDeleteFilter(OMElement pElement)
                                              throws InvalidInputMessageException {
    
        assertQName(pElement, getQNames().getQName(UpdateDeleteFilter.class, false));
        assertNotNil(pElement);
        // Same rule as in deserializeQueryFilter: the where entity must be present and not nil.
        ManagedEntity whereEntity = 
            deserializeManagedEntity(getChildElement(pElement, getQNames().getLocalName(ManagedEntity.class), true, false));
        String additionalWhereExpression = 
            getNotEmptyStringValue(getChildElement(pElement, "AdditionalWhereExpression" , false, false));
        return new UpdateDeleteFilter(whereEntity, additionalWhereExpression);
    }
    
    /**
     * Deserialize a <code>CDCQuery</code> object.
     * @param pElement the element to deserialize.
     * @return deserialized CDCQuery.
     * @throws InvalidInputMessageException if a transformation error occurs.
     */
    private CDCQuery deserializeCDCQuery(OMElement pElement) 
                                   throws InvalidInputMessageException {
    
        assertQName(pElement, getQNames().getQName(CDCQuery.class, false));
        assertNotNil(pElement);
        
        // SubscriberName must be present, not nil and not empty, so subscriberName is never null.
        String subscriberName =
            getNotEmptyStringValue(getChildElement(pElement, "SubscriberName" , true, false));
        Integer maxRowCount =
            getIntegerValue(getChildElement(pElement, "MaxRowCount" , false, false));
        
        return new CDCQuery(subscriberName, maxRowCount);
    }
    
    /**
     * Deserialized incoming OMElement.
     * Supported classes :<ul>
     * <li><code>DataServiceVoid</code>
     * <li><code>QueryFilter</code>
     * <li><code>CDCQuery</code>
     * <li><code>UpdateFilter</code>
     * <li><code>ManagedEntity</code>
     * <li><code>ManagedEntityList</code>
     * </ul>
     * @param pTargetClass the class which we want to create.
     * @param pElement the element to deserialize.
     * @return the de-serialized object.
     * @throws InvalidInputMessageException if transformation error occurs.
     */
    public Object deserializeOMElement(Class pTargetClass, OMElement pElement)
                                         throws InvalidInputMessageException {
        // The element is not read for DataServiceVoid, so only in that case may pElement be null.
        if(DataServiceVoid.class.equals(pTargetClass)) {
            return new DataServiceVoid();
        }
        else if(CDCQuery.class.equals(pTargetClass)) {
            return deserializeCDCQuery(pElement);
        }
        else if (QueryFilter.class.equals(pTargetClass)) {
            return deserializeQueryFilter(pElement);
        }
        else if (UpdateFilter.class.equals(pTargetClass)) {
            return deserializeUpdateFilter(pElement);
        }
        else if(ManagedEntity.class.equals(pTargetClass)) {
            return deserializeManagedEntity(pElement);
        }
        else if(ManagedEntityList.class.equals(pTargetClass)) {
            return deserializeManagedEntityList(pElement);
        }            
        else {
            // Any other class is refused here, including UpdateDeleteFilter, which is only reached
            // through UpdateFilter.
            MessageFormat form = new MessageFormat("Can't deserialize class {0}.");
            Object [] params = {pTargetClass};
            throw new InvalidInputMessageException(form.format(params));
        }
    }
    
    /**
     * Returns a XSD to JDBC data  converter.
     * The converter is built on first call and then reused.
     * @return XSD to JDBC data converter.
     */
    protected XsdJdbcDataTypeConvertion getXsdJdbcConverter() {
        if(mXsdJdbcConverter==null) {
            mXsdJdbcConverter = new XsdJdbcDataTypeConvertion();
        }
        return mXsdJdbcConverter;
    }
}
