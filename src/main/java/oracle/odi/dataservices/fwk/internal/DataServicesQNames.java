package oracle.odi.dataservices.fwk.internal;

import javax.xml.namespace.QName;

import oracle.odi.dataservices.fwk.DataServiceMeta;
import oracle.odi.dataservices.fwk.InvalidInputMessageException;

/**
 * Internal Static list of QNames.
 */
public class DataServicesQNames {

   /**
    * Nil QName - used for nillable elements.
    */
   public static final QName XSI_NIL_QNAME =
      new QName("http://www.w3.org/2001/XMLSchema-instance", "nil");   // NOI18N

   /**
    * Additional Where clause used externally in Query Request
    * QueryFilter Section.
    */
   public static final String QUERY_FILTER_ADDITIONAL_WHERE_EXPRESSION =
      "AdditionalWhereExpression";   // NOI18N

   /**
    * Count Order by clause used externally in Query Request Count QueryFilter Section.
    */
   public static final String QUERY_FILTER_COUNTORDER_BY_EXPRESSION =
      "OrderByExpression";   // NOI18N

   /**
    * Maximum number of records used externally in Query Request
    * QueryFilter Section.
    */
   public static final String QUERY_FILTER_MAX_ROW_COUNT =
      "MaxRowCount";   // NOI18N

   /**
    * Maximum number of records remaining in an CDC Subscriber tables Metadata.
    */
   public static final String CDC_QUERY_MAX_ROW_COUNT =
      "MaxRowCount";   // NOI18N

   /**
    * Subscriber Name used in CDC requests.
    */
   public static final String CDC_QUERY_SUBSCRIBER_NAME =
      "SubscriberName";   // NOI18N

   /**
    * Journalized Record Status Flag Information in CDC requests.
    */
   public static final String CDC_ME_JRN_FLAG =
      "JrnFlag";   // NOI18N

   /**
    * Journalized Record Timestamp Information in CDC requests.
    */
   public static final String CDC_ME_JRN_DATE =
      "JrnDate";   // NOI18N

   /**
    * Resulting Query Record Affected Count.
    */
   public static final String QUERY_RESPONSE_NB_AFFECTED =
      "NbAffected";   // NOI18N


   /**
    * Suffix shared by getRequestElementName and getMethodName, so the two stay inverse:
    * "getOrders" becomes "getOrdersRequestElement" and back.
    */
   private static final String REQUEST_ELEMENT_SUFFIX = "RequestElement";   // NOI18N

   private DataServiceMeta mDataServiceMeta;


   /**
    * Constructor.
    *
    * @param pDataServiceMeta Data Service Metadata
    */
   public DataServicesQNames(DataServiceMeta pDataServiceMeta) {
      mDataServiceMeta = pDataServiceMeta;
   }


   /**
    * Retrieve a class local QName.
    *
    * @param pClass class
    *
    * @return local name
    */
   public String getLocalName(Class pClass) {
      // The simple class name is kept: "a.b.FooManagedEntityList" becomes "FooManagedEntityList"
      // before substitution.
      StringBuffer sb = new StringBuffer(pClass.getName());
      int pointIdx = sb.lastIndexOf(".");
      if (pointIdx != -1) {
         sb.delete(0, pointIdx + 1);
      }

      // Only the first occurrence of "ManagedEntity" is replaced; with an entity name "Customer",
      // "FooManagedEntityList" yields "FooCustomerList". Names without it are returned unchanged.
      String s = "ManagedEntity";   // NOI18N
      int idx = sb.indexOf("ManagedEntity"); // NOI18N
      if (idx != -1) {
         sb.replace(idx, idx + "ManagedEntity".length(),   // NOI18N
            mDataServiceMeta.getManagedEntityName());
      }

      return sb.toString();
   }


   /**
    * Retrieve a Class QName.
    *
    * @param pClass Managed Entity Class.
    * @param pLocal generate a local qname.
    *
    * @return qname that jaxb can use to identify the class
    */
   public QName getQName(Class pClass, boolean pLocal) {
      // A local QName has an empty namespace; otherwise the service schema namespace is used,
      // which must match what getMethodName expects on input.
      if (pLocal) {
         return new QName(getLocalName(pClass));
      }
      return new QName(mDataServiceMeta.getServiceSchemaNamespace(),
         getLocalName(pClass));
   }


   /**
    * Retrieve a nillable element QName.
    *
    * @return Generic nillable element QName
    */
   public QName getXsiNilQName() {
      return XSI_NIL_QNAME;
   }


   /**
    * Retrieve QName for a Web Service Request Wrapping Element.
    *
    * @param pMethodName method name
    *
    * @return request wrapping element qname
    */
   public QName getRequestElementName(String pMethodName) {
      // The namespace and suffix here must stay in step with the checks in getMethodName.
      return new QName(mDataServiceMeta.getServiceSchemaNamespace(),
         pMethodName + REQUEST_ELEMENT_SUFFIX);
   }

   /**
    * Retrieve QName for a Web Service Response Wrapping Element.
    *
    * @param pMethodName method name
    *
    * @return response wrapping element qname
    */
   public QName getResponseElementName(String pMethodName) {
      return new QName(mDataServiceMeta.getServiceSchemaNamespace(),
         pMethodName + "ResponseElement");   // NOI18N
   }
   
   /**
    * Retrieve the Original Method from an input message parameter Qname.
    *
    * @param   pRequestWrappingElementQName   Request Wrapping Element QName.
    *
    * @return       the method name
    *
    * @exception   InvalidInputMessageException   Exception
    *                   
    */
   public String getMethodName(QName pRequestWrappingElementQName)
      throws InvalidInputMessageException {
         
         // The namespace is checked before the suffix, so a foreign element reports "Invalid
         // Namespace" even if its suffix is right.
         String serviceNamespace = pRequestWrappingElementQName.getNamespaceURI();     
         if (serviceNamespace.equals(mDataServiceMeta.getServiceSchemaNamespace())) { 
             // A local part that is exactly "RequestElement" passes and yields an empty method
             // name.
             if (pRequestWrappingElementQName.getLocalPart().endsWith(REQUEST_ELEMENT_SUFFIX)) {             
                 return pRequestWrappingElementQName.getLocalPart().substring(0, pRequestWrappingElementQName.getLocalPart().length() - REQUEST_ELEMENT_SUFFIX.length());             
             }else {
                 throw new InvalidInputMessageException("Bad Request Wrapping Element QName : Invalid Suffix");
             }
         }else {
             throw new InvalidInputMessageException("Bad Request Wrapping Element QName : Invalid Namespace");
         }         
   }
 

}
