package oracle.odi.dataservices.jaxws.fwk;

import com.torrorix.data.transform.IDataTransformer;
import com.torrorix.data.transform.exceptions.DataTransformationException;
import com.torrorix.data.transform.impl.DataTransformerString2UtilDate;
import com.torrorix.data.transform.impl.registry.XsdJdbcDataTypeConvertion;

import java.text.MessageFormat;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Performs serialization of Java objects returned by the Data Service, to a XML Node (DOM Element)
 * representing the Data Service output message part.
 * 
 */

public class DOMSerializer {

    /** A reference to the data service meta data */
    private DataServiceMeta mMetaData;

    /** An encapsulation of the data service XML schema definition QNames */
    private DataServicesQNames mQNames;

    /** A reference on the document in progress */
    private Document mDocument;

    /**
     * Constructor.
     * 
     * @param pDocument
     *            A Document
     * @param pMetaData
     *            The Data Service meta data
     * @param pDataServiceQNames
     *            Ecapsulation of the Data Service QNames
     */
    public DOMSerializer(Document pDocument, DataServiceMeta pMetaData, DataServicesQNames pDataServiceQNames) {
        mDocument = pDocument;
        mMetaData = pMetaData;
        mQNames = pDataServiceQNames;
    }

    /**
     * Entry point of the serializer. Serializes the Java object "pObject" of class "pObjectClass" to a new DOM
     * Element. Throws an exception if the class or the object is invalid.
     * 
     * @param pObjectClass
     * @param pObject
     * @return A Doment Element representing the serialized object "pObject".
     * @throws InvalidOutputMessageException
     *             One of the object/class to (de)serialize is invalid. The fault is server sided.
     */
    public Element serializeToElement(Class pObjectClass, Object pObject) throws InvalidOutputMessageException {
        // The class argument, not the runtime type of pObject, selects the branch; a mismatched
        // object fails with ClassCastException.
        if (pObjectClass.equals(DataServiceVoid.class)) {
            DataServiceVoid object = (DataServiceVoid) pObject;
            return serializeDataServiceVoid(object);
        } else if (pObjectClass.equals(QueryResponse.class)) {
            QueryResponse object = (QueryResponse) pObject;
            return serializeQueryResponse(object);
        } else if (pObjectClass.equals(ManagedEntity.class)) {
            ManagedEntity object = (ManagedEntity) pObject;
            // Top-level entities enforce NOT NULL constraints; only the CDC path turns this off.
            return serializeManagedEntity(object, true);
        } else if (pObjectClass.equals(ManagedEntityList.class)) {
            ManagedEntityList object = (ManagedEntityList) pObject;
            return serializeManagedEntityList(object);
        } else if (pObjectClass.equals(CDCManagedEntityList.class)) {
            CDCManagedEntityList object = (CDCManagedEntityList) pObject;
            return serializeCDCManagedEntityList(object);
        } else {
            throw new InvalidOutputMessageException(MessageFormat.format("Can't serialize class {0}.", pObjectClass));
        }
    }

    /**
     * Converts the java object "pColValue" representing a value of the database column "pColName" into a XSD value.
     * Throws an exception if the java value is invalid in the Column SQL type context.
     * 
     * @param pColValue
     * @param pColName
     * @return
     * 
     * @throws InvalidOutputMessageException
     *             One of the object is invalid. The fault is server sided.
     */
    private String objectToXsd(Object pColValue, String pColName) throws InvalidOutputMessageException {
        // A fresh converter is made on each call; the transformer is chosen from the column's JDBC
        // type in the metadata.
        XsdJdbcDataTypeConvertion mConverter = new XsdJdbcDataTypeConvertion();
        int jdbcType = mMetaData.getColumnsMeta().getJDBCType(pColName);
        IDataTransformer jdbc2Xsd = mConverter.getJdbc2XsdTransformer(jdbcType);
        try {
            // The transformer result is cast to String, so it must produce a string for every JDBC
            // type.
            return (String) jdbc2Xsd.to(pColValue);
        } catch (DataTransformationException e) {
            throw new InvalidOutputMessageException(e);
        }
    }

    /**
     * Serializes the object pManagedEntity into a new DOM Document Element.
     * 
     * The serialization process is sequential: all known columns of the entity (Meta Data in parameter: mMetaData) are
     * serialized sequentially, in a single call.
     * 
     * This method also check if the element to serialize can be null, if it is NULLABLE.
     * 
     * A null pManagedEntity means this managed element is nil.
     * 
     * @param pManagedEntity
     * @param checkNullable
     *            true<br>
     *            NULLable columns are checked. If a NOT NULL column has a null value, an exception is raised.<br>
     *            false<br>
     *            null values are serialized as nil regardless of the column nullability.
     * @return
     * 
     * @throws InvalidOutputMessageException
     */
    private Element serializeManagedEntity(ManagedEntity pManagedEntity, boolean checkNullable)
            throws InvalidOutputMessageException {
        Element managedEntityEl = DOMUtils.createElement(mDocument,
                getQNames().getQName(ManagedEntity.class, false));
        if (pManagedEntity != null) {
            // Columns are written in metadata order, not in the entity's own order, which keeps
            // output order stable.
            Iterator iter = mMetaData.getColumnsMeta().getColumnsName().iterator();
            while (iter.hasNext()) {
                String colName = (String) iter.next();
                // Undefined columns are left out altogether, while defined nulls are written as
                // xsi:nil, so the two states stay distinct in the output.
                if (pManagedEntity.isColumnDefined(colName)) {
                    Object obj = pManagedEntity.getColumnValue(colName);
                    Element colEl = DOMUtils.createElement(mDocument, new QName(colName));
                    if (obj == null) {
                        if (checkNullable && !mMetaData.getColumnsMeta().isNullable(colName)) {
                            // This is an unchecked exception, not InvalidOutputMessageException,
                            // so it passes through this method's declared throws.
                            throw new IllegalArgumentException(colName + " can't be null");
                        }
                        // setNil writes an "xsi:" prefix without declaring it; the namespace must
                        // already be declared on an ancestor in the document.
                        DOMUtils.setNil(colEl);
                    } else {
                        DOMUtils.setText(colEl, objectToXsd(obj, colName));
                    }
                    appendChild(managedEntityEl, colEl);
                }
            }
        } else {
            // A null entity is still written as an element, marked nil, not dropped.
            DOMUtils.setNil(managedEntityEl);
        }
        return managedEntityEl;
    }

    /**
     * Returns {@link DataServicesQNames}, the Data Service meta-data QNames definitions.
     * 
     * @return
     */
    private DataServicesQNames getQNames() {
        return mQNames;
    }

    /**
     * Serializes the pManagedEntityList into a new XML Document Element.
     * 
     * @param pManagedEntityList
     * @return
     * @throws InvalidOutputMessageException
     */
    private Element serializeManagedEntityList(ManagedEntityList pManagedEntityList)
            throws InvalidOutputMessageException {
        if (pManagedEntityList == null) {
            throw new InvalidOutputMessageException("Can't serialize null ManagedEntityList");
        } else {
            Element managedEntityListEl = DOMUtils.createElement(mDocument,
                    getQNames().getQName(ManagedEntityList.class, false));
            // A null list entry passes the null check and is written as a nil entity element.
            for (int i = 0; i<pManagedEntityList.size(); i++) {
                ManagedEntity managedEntity = pManagedEntityList.getManagedEntity(i);
                Element element = serializeManagedEntity(managedEntity, true);
                appendChild(managedEntityListEl, element);
            }
            return managedEntityListEl;
        }
    }

    /**
     * Serialize the pQueryResponse object to a new DOM Document Element.
     * 
     * @param pQueryResponse
     * @return
     * @throws InvalidOutputMessageException
     */
    private Element serializeQueryResponse(QueryResponse pQueryResponse) throws InvalidOutputMessageException {
        if (pQueryResponse == null) {
            throw new InvalidOutputMessageException("Can't serialize null QueryResponse");
        } else {
            Element queryResponseEl = DOMUtils.createElement(mDocument,
                    getQNames().getQName(QueryResponse.class, false));
            Element nbAffectedEl = DOMUtils.createElement(mDocument, new QName("NbAffected"));
            // NbAffected is written as the decimal text of the count; for example, 3 rows gives
            // "3".
            DOMUtils.setText(nbAffectedEl, String.valueOf(pQueryResponse.getNbAffected()));
            appendChild(queryResponseEl, nbAffectedEl);
            return queryResponseEl;
        }
    }

    /**
     * Appends a pChild to the pParent element.
     * 
     * @param pParent
     * @param pChild
     */
    private void appendChild(Element pParent, Element pChild) {
        pParent.appendChild(pChild);
    }

    /**
     * Serializes the pCDCManagedEntity into a new XML Document Element.
     * 
     * @param pCDCManagedEntity
     * @return
     * @throws InvalidOutputMessageException
     */
    private Element serializeCDCManagedEntity(CDCManagedEntity pCDCManagedEntity)
            throws InvalidOutputMessageException {
        // Unlike list entries of plain entities, a null CDC entry aborts the whole serialization.
        if (pCDCManagedEntity == null) {
            throw new InvalidOutputMessageException("Can't serialize null CDCManagedEntity");
        } else {
            Element cDCManagedEntityEl = DOMUtils.createElement(mDocument, getQNames().getQName(
                    CDCManagedEntity.class, false));
            // Nullability is not checked here, so journalized rows can carry nulls in NOT NULL
            // columns. Order of the children is entity, JrnFlag, JrnDate.
            appendChild(cDCManagedEntityEl, serializeManagedEntity(pCDCManagedEntity.getManagedEntity(), false));
            Element jrnFlagEl = DOMUtils.createElement(mDocument, new QName("JrnFlag"));
            DOMUtils.setText(jrnFlagEl, pCDCManagedEntity.getJrnFlag());
            appendChild(cDCManagedEntityEl, jrnFlagEl);
            Element jrnDateEl = DOMUtils.createElement(mDocument, new QName("JrnDate"));
            try {
                // The date is formatted with milliseconds and no zone, for example
                // "2001-02-03T04:05:06.007"; "from" runs the transformer in the date-to-string
                // direction.
                DOMUtils
                        .setText(jrnDateEl, (String) new DataTransformerString2UtilDate("yyyy-MM-dd'T'HH:mm:ss.SSS").from(pCDCManagedEntity.getJrnDate()));
            } catch (DataTransformationException e) {
                throw new InvalidOutputMessageException(e);
            }
            appendChild(cDCManagedEntityEl, jrnDateEl);
            return cDCManagedEntityEl;
        }
    }

    /**
     * Serializes the pCDCManagedEntityList into a new XML Document Element.
     * 
     * @param pCDCManagedEntityList
     * @return
     * @throws InvalidOutputMessageException
     */
    private Element serializeCDCManagedEntityList(CDCManagedEntityList pCDCManagedEntityList)
            throws InvalidOutputMessageException {
        if (pCDCManagedEntityList == null) {
            throw new InvalidOutputMessageException("Can't serialize null CDCManagedEntityList");
        } else {
            Element cDCManagedEntityListEl = DOMUtils.createElement(mDocument, getQNames().getQName(
                    CDCManagedEntityList.class, false));
            for (int i = 0; i<pCDCManagedEntityList.size(); i++) {
                CDCManagedEntity cdcManagedEntity = pCDCManagedEntityList.getCDCManagedEntity(i);
                appendChild(cDCManagedEntityListEl, serializeCDCManagedEntity(cdcManagedEntity));
            }
            return cDCManagedEntityListEl;
        }
    }

    /**
     * Creates an empty element representing a void result.
     * 
     * @param pObject
     * @return
     */
    private Element serializeDataServiceVoid(DataServiceVoid pObject) {
        // The void result is an empty element with no children; pObject is not read.
        Element cDCManagedEntityListEl = DOMUtils.createElement(mDocument,
                getQNames().getQName(DataServiceVoid.class, false));
        return cDCManagedEntityListEl;
    }

}
