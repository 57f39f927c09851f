package oracle.odi.dataservices.jaxws.fwk;

import com.torrorix.data.transform.IDataTransformer;
import com.torrorix.data.transform.exceptions.DataTransformationException;
import com.torrorix.data.transform.impl.registry.XsdJdbcDataTypeConvertion;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import oracle.odi.dataservices.fwk.CDCQuery;
import oracle.odi.dataservices.fwk.DataServiceMeta;
import oracle.odi.dataservices.fwk.DataServiceVoid;
import oracle.odi.dataservices.fwk.InvalidInputMessageException;
import oracle.odi.dataservices.fwk.ManagedEntity;
import oracle.odi.dataservices.fwk.ManagedEntityList;
import oracle.odi.dataservices.fwk.QueryFilter;
import oracle.odi.dataservices.fwk.UpdateDeleteFilter;
import oracle.odi.dataservices.fwk.UpdateFilter;
import oracle.odi.dataservices.fwk.internal.DataServicesQNames;

import org.w3c.dom.Element;

/**
 * Performs deserialization from a XML Node (DOM Element) to Data Service Java objects.
 *
 */
public class DOMDeserializer {
    
    /**
     * Sentinel for maxOccurs meaning no upper bound; DOMUtils.getChildElements skips the upper
     * cardinality check when it sees this value.
     */
    static final int UNBOUNDED = -1;
    
    private DataServiceMeta mMetaData;
    private DataServicesQNames mQNames;
    
    public DOMDeserializer(DataServiceMeta meta, DataServicesQNames qNames) {
        mMetaData = meta;
        mQNames = qNames;
    }    
    
    /**
     * Deserialize a XML Node into a Java Object.
     * 
     * @param targetClass Objects expected class, must be one of the supported Data Service classes
     * @param element
     * @return A new instance of targetClass.
     * @throws InvalidInputMessageException
     */
    public Object deserializeElement(Class targetClass, Element element) throws InvalidInputMessageException {
        // DataServiceVoid is built without reading the element at all, so its name and content are
        // never checked.
        if (DataServiceVoid.class.equals(targetClass)) {
            return new DataServiceVoid();

        } else {
            // Classes are matched by exact equality, so a subclass of a supported class falls
            // through to the exception below.
            if (CDCQuery.class.equals(targetClass)) {
                return deserializeCDCQuery(element);

            } else if (QueryFilter.class.equals(targetClass)) {
                return deserializeQueryFilter(element);

            } else if (UpdateDeleteFilter.class.equals(targetClass)) {
                return deserializeUpdateDeleteFilter(element);

            } else if (UpdateFilter.class.equals(targetClass)) {
                return deserializeUpdateFilter(element);

            } else if (ManagedEntity.class.equals(targetClass)) {
                return deserializeManagedEntity(element);

            } else if (ManagedEntityList.class.equals(targetClass)) {
                return deserializeManagedEntityList(element);

            } else {
                throw new InvalidInputMessageException(MessageFormat.format("Can't deserialize class {0}.", targetClass));
            }
        }
    }

    /**
     * Converts a XSD value into a Java value respecting the definition of the given column ("colname").
     * 
     * @param xsdColValue The XSD value to convert to a java object.
     * @param colname The name of the column for which the value should be converted.
     * @return A Java Object representing the given xsd value for colname.
     * @throws InvalidInputMessageException
     */
    private Object xsdToObject(String xsdColValue, String colname) throws InvalidInputMessageException {
        // The XSD type is derived from the column's JDBC type in the metadata, not from any type
        // declared in the incoming message.
        XsdJdbcDataTypeConvertion mConverter = new XsdJdbcDataTypeConvertion();
        int jdbcType = mMetaData.getColumnsMeta().getJDBCType(colname);
        String xsdType = mConverter.getXSDType(jdbcType);
        IDataTransformer xsd2Jdbc = mConverter.getXsd2JdbcTransformer(xsdType);
        try {
            return xsd2Jdbc.to(xsdColValue);
        } catch (DataTransformationException e) {
            // The message names the expected XSD type so the client can tell which lexical form
            // the column requires.
            throw new InvalidInputMessageException(
                    MessageFormat.format(
                            "\"{0}\" is an invalid value for {1}. A XSD {2} is expected.",
                            xsdColValue, colname, xsdType), e);
        }
    }

    /**
     * Returns {@link DataServicesQNames}.
     * 
     * @return
     */
    private DataServicesQNames getQNames() {
        return mQNames;
    }

    /**
     * Deserialize a XML {@link ManagedEntity} obtained from a DOM Element into a {@link ManagedEntity} 
     * instance.
     * 
     * @param element
     * @return
     * @throws InvalidInputMessageException
     */
    private ManagedEntity deserializeManagedEntity(Element element) throws InvalidInputMessageException {
        // The name is checked before nil, so a nil element with the wrong name is still rejected;
        // a matching nil element yields a null entity.
        DOMUtils.assertQName(element, getQNames().getLocalName(ManagedEntity.class));
        if (DOMUtils.isNil(element)) {
            return null;
        }
        ManagedEntity managedEntity = new ManagedEntity();
        // Only columns known to the metadata are read; child elements with other names are ignored
        // without error.
        Iterator iter = mMetaData.getColumnsMeta().getColumnsName().iterator();
        while (iter.hasNext()) {
            String colName = (String) iter.next();
            // A nillable column may be sent as xsi:nil; for a NOT NULL column a nil child fails
            // here. More than one child with the same column name also fails.
            Element colElement = DOMUtils.getOptionalChildElement(element, colName,
                    mMetaData.getColumnsMeta().isNullable(colName));
            // An absent column is left undefined on the entity, which differs from an explicit
            // null set below.
            if (colElement != null) {
                // Nil and empty text are both treated as null, so an empty string can never reach
                // the converter even for string columns.
                if (!DOMUtils.isNil(colElement) && colElement.getTextContent() != null
                    && !colElement.getTextContent().equals("")) {
                    Object obj = xsdToObject(colElement.getTextContent(), colName);
                    managedEntity.setColumnValue(colName, obj);
                } else {
                    managedEntity.setColumnValue(colName, null);
                }
            }
        }
        return managedEntity;
    }

    
    /**
     * Deserialize a XML {@link ManagedEntityList} obtained from a DOM Element into a 
     * {@link ManagedEntityList} instance.
     * 
     * @param element
     * @return
     * @throws InvalidInputMessageException
     */
    private ManagedEntityList deserializeManagedEntityList(Element element)
            throws InvalidInputMessageException {
        // Unlike a single entity, the list itself may not be nil, though each child entity may be.
        DOMUtils.assertQName(element, getQNames().getLocalName(ManagedEntityList.class));
        DOMUtils.assertNotNil(element);
        ManagedEntityList managedEntityList = new ManagedEntityList();
        // Zero entities gives an empty list. Children with other names are skipped, and a nil
        // child adds a null entry to the list.
        List<Element> childs = DOMUtils.getChildElements(element,
                getQNames().getLocalName(ManagedEntity.class), 0, UNBOUNDED, true);
        for (Element childElement : childs) {
            managedEntityList.addManagedEntity(deserializeManagedEntity(childElement));
        }
        return managedEntityList;
    }

    /**
     * Deserialize a XML {@link QueryFilter} obtained from a DOM Element into a {@link QueryFilter} instance.
     * 
     * @param element
     * @return
     * @throws InvalidInputMessageException
     */
    private QueryFilter deserializeQueryFilter(Element element) throws InvalidInputMessageException {
        DOMUtils.assertQName(element, getQNames().getLocalName(QueryFilter.class));
        DOMUtils.assertNotNil(element);
        // Exactly one entity is required and it may not be nil, so the where entity is never null.
        Element whereEntityElement = DOMUtils.getMandatoryChildElement(element,
                getQNames().getLocalName(ManagedEntity.class), false);
        ManagedEntity whereEntity = deserializeManagedEntity(whereEntityElement);

        // An absent or nil expression becomes null; one that is present but empty is rejected.
        String additionalWhereExpression = DOMUtils.getNotEmptyStringValue(DOMUtils
                .getOptionalChildElement(element, "AdditionalWhereExpression", false));

        String orderByExpression = DOMUtils.getNotEmptyStringValue(DOMUtils
                .getOptionalChildElement(element, "OrderByExpression", false));

        // An absent or nil MaxRowCount becomes null, so callers must allow no limit.
        Integer maxRowCount = DOMUtils.getIntegerValue(DOMUtils.getOptionalChildElement(element,
                "MaxRowCount", false));

        return new QueryFilter(whereEntity, additionalWhereExpression, orderByExpression,
                maxRowCount);
    }

    /**
     * Deserialize a XML {@link UpdateFilter} obtained from a DOM Element into a 
     * {@link UpdateFilter} instance.
     * 
     * @param element
     * @return
     * @throws InvalidInputMessageException
     */
    private UpdateFilter deserializeUpdateFilter(Element element) throws InvalidInputMessageException {
        DOMUtils.assertQName(element, getQNames().getLocalName(UpdateFilter.class));
        DOMUtils.assertNotNil(element);
        
        // The new values and the filter are both mandatory and not nillable; each is found by
        // name, so their order in the message does not matter.
        ManagedEntity managed = deserializeManagedEntity(DOMUtils.getMandatoryChildElement(element,
                getQNames().getLocalName(ManagedEntity.class), false));
        UpdateDeleteFilter queryFilter = deserializeUpdateDeleteFilter(DOMUtils
                .getMandatoryChildElement(element, getQNames().getLocalName(UpdateDeleteFilter.class), false));
        return new UpdateFilter(managed, queryFilter);
    }

    /**
     * Deserialize a XML {@link UpdateDeleteFilter} obtained from a DOM Element into a 
     * {@link UpdateDeleteFilter} instance.
     * 
     * @param element
     * @return
     * @throws InvalidInputMessageException
     */
    private UpdateDeleteFilter deserializeUpdateDeleteFilter(Element element) throws InvalidInputMessageException {
        DOMUtils.assertQName(element, getQNames().getLocalName(UpdateDeleteFilter.class));
        DOMUtils.assertNotNil(element);
        // Same where-entity rule as the query filter: exactly one, not nil.
        Element whereEntityElement = DOMUtils.getMandatoryChildElement(element,
                getQNames().getLocalName(ManagedEntity.class), false);
        ManagedEntity whereEntity = deserializeManagedEntity(whereEntityElement);
        String additionalWhereExpression = DOMUtils.getNotEmptyStringValue(DOMUtils
                .getOptionalChildElement(element, "AdditionalWhereExpression", false));

        return new UpdateDeleteFilter(whereEntity, additionalWhereExpression);
    }

    /**
     * Deserialize a XML {@link CDCQuery} obtained from a DOM Element into a {@link CDCQuery} instance.
     * 
     * @param element
     * @return
     * @throws InvalidInputMessageException
     */
    private CDCQuery deserializeCDCQuery(Element element) throws InvalidInputMessageException {
        DOMUtils.assertQName(element, getQNames().getLocalName(CDCQuery.class));
        DOMUtils.assertNotNil(element);
        // The subscriber name is mandatory and may not be nil. Because nillable is false, nil is
        // rejected before the string check, so the result is never null.
        String subscriberName = DOMUtils.getNotEmptyStringValue(DOMUtils.getMandatoryChildElement(
                element, "SubscriberName", false));
        Integer maxRowCount = DOMUtils.getIntegerValue(DOMUtils.getOptionalChildElement(element,
                "MaxRowCount", false));
        return new CDCQuery(subscriberName, maxRowCount);
    }
}
