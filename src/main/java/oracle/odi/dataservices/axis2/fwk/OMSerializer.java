package oracle.odi.dataservices.axis2.fwk;

import com.torrorix.data.transform.IDataTransformer;
import com.torrorix.data.transform.exceptions.DataTransformationException;
import com.torrorix.data.transform.impl.DataTransformerString2UtilDate;
import com.torrorix.data.transform.impl.registry.XsdJdbcDataTypeConvertion;

import java.util.Iterator;

import javax.xml.namespace.QName;

import oracle.odi.dataservices.fwk.CDCManagedEntity;
import oracle.odi.dataservices.fwk.CDCManagedEntityList;
import oracle.odi.dataservices.fwk.DataServiceMeta;
import oracle.odi.dataservices.fwk.DataServiceVoid;
import oracle.odi.dataservices.fwk.InvalidOutputMessageException;
import oracle.odi.dataservices.fwk.ManagedEntity;
import oracle.odi.dataservices.fwk.ManagedEntityList;
import oracle.odi.dataservices.fwk.QueryResponse;
import oracle.odi.dataservices.fwk.internal.DataServicesQNames;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;

/**
 * Builds Axiom elements from data service framework objects. Column values are converted through
 * the column's JDBC type. A nil is written as xsi:nil="true", which OMDeserializer reads back as
 * nil.
 */
public class OMSerializer {

    private DataServiceMeta mDataServiceMeta;
    private DataServicesQNames mQName;
    private OMFactory mFactory;
    
    /**
     * Constructor.
     * @param pDataServiceMeta the Data Service metadata
     * @param pOMFactory Object Model Factory
     */
    public OMSerializer(DataServiceMeta pDataServiceMeta, OMFactory pOMFactory) {
        mDataServiceMeta = pDataServiceMeta;
        mQName = new DataServicesQNames(pDataServiceMeta);
        mFactory = pOMFactory;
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
     * @return axis omFactory
     */
    private OMFactory getFactory() {
        return mFactory;
    }
    
    
    /**
     * Transform an Object to XSD format using XsdJdbcDataTypeConvertion.
     * @param pColValue
     * @param pColName
     * @return XSD representation of the object.
     * @throws InvalidOutputMessageException if the input value is not a valid representation of the target XSD type.
     */
    private String objectToXsd(Object pColValue, String pColName) throws InvalidOutputMessageException {
        
        XsdJdbcDataTypeConvertion mConverter = new XsdJdbcDataTypeConvertion();
        int jdbcType = mDataServiceMeta.getColumnsMeta().getJDBCType(pColName);
        IDataTransformer jdbc2Xsd = mConverter.getJdbc2XsdTransformer(jdbcType);
        
        try {
            return (String) jdbc2Xsd.to(pColValue);
        }
        catch (DataTransformationException e) {
            throw new InvalidOutputMessageException(e);
        }
    }
    
    /**
     * Set an element's value to NIL
     * @param pElement the element whose value is set to NIL.
     */
    private void setNil(OMElement pElement) {
        // The xsi namespace is declared on the element itself so the nil attribute stays bound
        // wherever the element is attached or written.
        OMNamespace xsi = getFactory().createOMNamespace(getQNames().getXsiNilQName().getNamespaceURI(), "xsi");
        pElement.declareNamespace(xsi);
        pElement.addAttribute(getQNames().getXsiNilQName().getLocalPart(), "true", xsi);
    }

    /**
     * Serialize a managed entity to <code>OMElement</code>.
     * @param pManagedEntity managed entity to serialize.
     * @param pCheckNullable check if none null column are defined as null.
     * @return serialized element. 
     * @throws InvalidOutputMessageException if transformation error occurs.
     */
    private OMElement serializeManagedEntity(ManagedEntity pManagedEntity, boolean pCheckNullable)
                                      throws InvalidOutputMessageException {
    
        // Created without a parent; the caller attaches it or returns it as the root.
        OMElement managedEntityEl = getFactory().createOMElement(getQNames().getQName(ManagedEntity.class, false), null);
        
        if (pManagedEntity != null) {
        // Column order follows the metadata, not the entity. Undefined columns are left out
        // entirely rather than written as nil.
        Iterator iter = mDataServiceMeta.getColumnsMeta().getColumnsName().iterator();
        
            while(iter.hasNext()) {
                String colName = (String) iter.next();
                
                // Serialize only defined columns
                if(pManagedEntity.isColumnDefined(colName)) {
                    Object obj = pManagedEntity.getColumnValue(colName);
                    // Passing the parent appends the child, so child order is creation order.
                    OMElement colEl = getFactory().createOMElement(new QName(colName), managedEntityEl);
                    
                    if (obj == null) {
                        // With pCheckNullable, a null in a non-nullable column throws an unchecked
                        // IllegalArgumentException, not InvalidOutputMessageException. Without it
                        // the null is written as nil.
                        if (pCheckNullable && !mDataServiceMeta.getColumnsMeta().isNullable(colName)) {
                            throw new IllegalArgumentException(colName + " can't be null");
                        }
                        setNil(colEl);
                    }
                    else {
                        colEl.setText(objectToXsd(obj, colName));
                    }
                }
            }
        }
        else {
            // A null entity becomes an empty ManagedEntity element marked nil.
            setNil(managedEntityEl);
        }
        return managedEntityEl;
    }
    
    /**
     * Serialize a managed entity list .
     * @param pManagedEntityList managed entity to serialize.
     * @return serialized element. 
     * @throws InvalidOutputMessageException if transformation error occurs.
     */
    private OMElement serializeManagedEntityList(ManagedEntityList pManagedEntityList)
                                          throws InvalidOutputMessageException {
    
        if (pManagedEntityList == null) {
            throw new InvalidOutputMessageException("Can't serialize null ManagedEntityList");
        }
        OMElement managedEntityListEl = getFactory().createOMElement(getQNames().getQName(ManagedEntityList.class, false), null);                                               
        for(int i=0; i<pManagedEntityList.size(); i++) {
            ManagedEntity managedEntity = pManagedEntityList.getManagedEntity(i);
            // A null entry is written as a nil ManagedEntity element rather than rejected, while
            // nullability of each column is enforced.
            managedEntityListEl.addChild(serializeManagedEntity(managedEntity, true));
        }
        
        return managedEntityListEl;
    }
    
    
    /**
     * Serialize a DataService response to <code>OMElement</code>. 
     * Add the <code>NbAffected</code> value to a <code>QueryResponse</code> element.
     * @param pQueryResponse response to serialize.
     * @return serialized element.
     * @throws InvalidOutputMessageException if transformation error occurs.
     */
    private OMElement serializeQueryResponse(QueryResponse pQueryResponse)
                                      throws InvalidOutputMessageException {
        if (pQueryResponse == null) {
            throw new InvalidOutputMessageException("Can't serialize null QueryResponse");
        }
        
        OMElement queryResponseEl = getFactory().createOMElement(getQNames().getQName(QueryResponse.class, false), null);
        OMElement nbAffectedEl = getFactory().createOMElement(new QName("NbAffected"), queryResponseEl);
        // Written as the decimal string of the count, e.g. 3 becomes "3".
        nbAffectedEl.setText(String.valueOf(pQueryResponse.getNbAffected()));
    
        return queryResponseEl;
    }
    
    
    /**
     * Serialize a cdc managed entity: its managed entity followed by the
     * <code>JrnFlag</code> and <code>JrnDate</code> fields.
     * @param pCdcManagedEntity cdc managed entity to serialize.
     * @return serialized element.
     * @throws InvalidOutputMessageException if transformation error occurs.
     */
    private OMElement serializeCDCManagedEntity(CDCManagedEntity pCdcManagedEntity) 
                                         throws InvalidOutputMessageException {
        if (pCdcManagedEntity == null) {
            throw new InvalidOutputMessageException("Can't serialize null CDCManagedEntity");
        }
        
        OMElement cDCManagedEntityEl = getFactory().createOMElement(getQNames().getQName(CDCManagedEntity.class, false), null);
        // Nullability is not checked here, so a null in a non-nullable column is written as nil
        // instead of failing. The ManagedEntity element comes first, then JrnFlag, then JrnDate,
        // following creation order.
        cDCManagedEntityEl.addChild(serializeManagedEntity(pCdcManagedEntity.getManagedEntity(), false));

        OMElement jrnFlagEl = getFactory().createOMElement(new QName("JrnFlag"), cDCManagedEntityEl);
        jrnFlagEl.setText(pCdcManagedEntity.getJrnFlag());
    
        OMElement jrnDateEl = getFactory().createOMElement(new QName("JrnDate"), cDCManagedEntityEl);
        try {
            // The pattern writes three-digit milliseconds and no time zone part.
            jrnDateEl.setText((String) new DataTransformerString2UtilDate("yyyy-MM-dd'T'HH:mm:ss.SSS").from(pCdcManagedEntity.getJrnDate()));
        }
        catch (DataTransformationException e) {
            throw new InvalidOutputMessageException(e);
        }
        
        return cDCManagedEntityEl;
    }
    
    
    /**
     * Serialize a cdc managed entity list. 
     * @param pCDCManagedEntityList cdc managed entity to serialize.
     * @return serialized element.
     * @throws InvalidOutputMessageException if transformation error occurs.
     */
    private OMElement serializeCDCManagedEntityList(CDCManagedEntityList pCDCManagedEntityList)
                                             throws InvalidOutputMessageException {
        if (pCDCManagedEntityList == null) {
            throw new InvalidOutputMessageException("Can't serialize null CDCManagedEntityList");
        }
        
        OMElement cDCManagedEntityListEl = getFactory().createOMElement(getQNames().getQName(CDCManagedEntityList.class, false), null);                                                

        for(int i=0; i<pCDCManagedEntityList.size(); i++) {

                // A null entry throws InvalidOutputMessageException, unlike ManagedEntityList,
                // where it becomes a nil element.
                CDCManagedEntity cdcManagedEntity = pCDCManagedEntityList.getCDCManagedEntity(i);
                cDCManagedEntityListEl.addChild(serializeCDCManagedEntity(cdcManagedEntity));
             }
        
        return cDCManagedEntityListEl;
    }    
    
    /**
     * Serialize a response without outgoing parameters.
     * @param pObject DataServiceVoid
     * @return serialized element.
     */
    private OMElement serializeDataServiceVoid(DataServiceVoid pObject) {        
        OMElement cDCManagedEntityListEl = getFactory().createOMElement(getQNames().getQName(DataServiceVoid.class, false), null);
        return cDCManagedEntityListEl;
    }
    
    /**
     *Serialize DataService results.
     * Supported classes :<ul>
     * <li><code>DataServiceVoid</code>
     * <li><code>QueryResponse</code>
     * <li><code>CDCManagedEntityList</code>
     * <li><code>ManagedEntity</code>
     * <li><code>ManagedEntityList</code>
     * </ul>
     * @param pObjectClass the class of the object which we want to serialize - used to disambiguish cast.
     * @param pObject the object which we want to serialize.
     * @return serialized object.
     * @throws InvalidOutputMessageException if transformation error occurs.
     */
    public OMElement serializeOMElement(Class pObjectClass, Object pObject)
                                     throws InvalidOutputMessageException {
        
        // Dispatch uses pObjectClass, not the runtime class of pObject, and an object of another
        // type fails the cast with ClassCastException. pObject may be null for DataServiceVoid.
        if (pObjectClass.equals(DataServiceVoid.class)) {
            DataServiceVoid object = (DataServiceVoid)pObject;
            return serializeDataServiceVoid(object);
        }
        
        else if (pObjectClass.equals(QueryResponse.class)) {
            QueryResponse object = (QueryResponse)pObject;
            return serializeQueryResponse(object);
        }
        
        else if (pObjectClass.equals(ManagedEntity.class)) {
            ManagedEntity object = (ManagedEntity)pObject;
            return serializeManagedEntity(object, true);
        }
        
        else if (pObjectClass.equals(ManagedEntityList.class)) {
            ManagedEntityList object = (ManagedEntityList)pObject;
            return serializeManagedEntityList(object);
        }
        
        else if (pObjectClass.equals(CDCManagedEntityList.class)) {
            CDCManagedEntityList object = (CDCManagedEntityList)pObject;
            return serializeCDCManagedEntityList(object);
        }
        
        // Reached for any other class, including a single CDCManagedEntity. The message shows
        // pObject itself, not its class.
        throw new InvalidOutputMessageException("Can't serialize " + pObject);
    }
}
