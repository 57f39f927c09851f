package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import com.torrorix.jdbc.driver.xml.SnpsXmlUnsupportedException;
import com.torrorix.jdbc.driver.xml.data.IXmlDataTranslator;
import com.torrorix.jdbc.driver.xml.model.ISnpsXmlType;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlComplexType;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlAmbiguousNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlDuplicateAttrException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlDuplicateReferenceException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlNamespaceNotFoundException;
import com.torrorix.jdbc.driver.xml.model.factories.xsd.SnpsXSDBaseParser;
import com.torrorix.rdb.manager.SnpsRDBDataInserter;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.CommonUtils;
import oracle.odi.jdbc.driver.xml.logging.SnpsXMLMessageLevel;
import oracle.odi.jdbc.driver.xml.model.exceptions.OdiXmlIllegalMetadataException;
import oracle.odi.jdbc.driver.xml.model.exceptions.OdiXmlRootElementNotFoundException;
import oracle.odi.jdbc.driver.xml.model.exceptions.OdiXmlTooManyAnyElementsException;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.ns.IOdiXmlNamespaceFactory;
import oracle.odi.logging.OdiLevels;
import oracle.odi.rdb.metadata.IXmlEntityMetadata;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XMLSchemaNode;
import oracle.xml.parser.schema.XSDAnnotation;
import oracle.xml.parser.schema.XSDAny;
import oracle.xml.parser.schema.XSDAttribute;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDComplexType;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.schema.XSDException;
import oracle.xml.parser.schema.XSDGroup;
import oracle.xml.parser.schema.XSDNode;
import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses an XSD and builds up the XML model for easy navigation and metadata
 * handling
 * 
 * Goes down the tree and sets up element and attribute nodes
 */
public class OdiXSDProcessor extends SnpsXSDBaseParser
{
   private static QName STRING_QNAME =
      new QName("http://www.w3.org/2001/XMLSchema", "string");

   private static XSDSimpleType STRING_SIMPLETYPE =
      XSDSimpleType.getBuiltInDatatype(new QName("http://www.w3.org/2001/XMLSchema", "string"));
      
   private IOdiXmlModel mXmlObjectModel;
   
   private SnpsRDBDataInserter.InserterType mDataInserterType;

   public OdiXSDProcessor(IOdiXmlModel pXmlObjectModel, 
                          IXmlDataTranslator pDataTranslator,
                          String pLocation, 
                          Logger pLogger,
                          IOdiXmlNamespaceFactory pNamespaceFactory,
                          String pRootEltName,
                          boolean pUseImplicitMaxValue,
                          SnpsRDBDataInserter.InserterType pDataInserterType)
   {
      super(pDataTranslator,
            pLocation,
            pLogger,
            pNamespaceFactory,
            pRootEltName,
            pUseImplicitMaxValue);
      mXmlObjectModel = pXmlObjectModel;
      mDataInserterType = pDataInserterType;
   }

   /**
    * Process the schema
    */
   public void doProcess(InputSource pInput) throws XSDException,
         java.net.MalformedURLException, Exception
   {
      // use XSDBuilder to build an XSD domain object
      XSDBuilder xsdBuilder = new XSDBuilder();
      XMLSchema xsd = xsdBuilder.build(pInput);
      
      processXSDObject(xsd);
   }

   /**
    * If the DTD is converted to XSD using transformer, invoke this method.
    */
   public void doProcess(XMLDocument pDTDAsXSDDoc) throws XSDException,
         java.net.MalformedURLException, Exception
   {
      if(mLogger.isLoggable(SnpsXMLMessageLevel.LEVEL_INNER_MAPPING))
      {
         // For debugging purposes, print the result.
         StringWriter sw = new StringWriter();
         java.io.PrintWriter pw = new java.io.PrintWriter(sw);
         pDTDAsXSDDoc.print(pw);
         mLogger.log(SnpsXMLMessageLevel.LEVEL_INNER_MAPPING,
            "Printing result of DTD converted to XSD by XDK \n" + sw.getBuffer());
      }
      
      XSDBuilder xsdBuilder = new XSDBuilder();
      XMLSchema schemadoc = xsdBuilder.build(pDTDAsXSDDoc, null);
      
      processXSDObject(schemadoc);
   }
   
   private void processXSDObject(XMLSchema pXSD)
      throws XSDException, java.net.MalformedURLException, Exception
   {      
      // Must run before getSchemaByTargetNS is used below, since schema lookups by namespace
      // depend on the path table.
      pXSD.buildSchemaPathTable();
      // get the target namespaces
      String[] targetNSs = pXSD.getAllTargetNS();
      if (targetNSs != null)
      {
         IOdiXmlNamespaceFactory nsFactory = (IOdiXmlNamespaceFactory) getNamespaceFactory();
         // store these in our XML data model together with their corresponding XMLSchemaNode
         // for further reference (they may e.g. hold schemaLocation info)
         for (String nsURI : targetNSs)
         {
            // 1.1) ignore namespace "http://www.w3.org/2001/XMLSchema"; we are optimistic here,
            // and assume this is the XML Schema Namespace
            if (!nsURI.equalsIgnoreCase("http://www.w3.org/2001/XMLSchema"))
            {
               mXmlObjectModel.addNamespace(nsFactory.createNamespace(nsURI, pXSD.getSchemaByTargetNS(nsURI)));
            }
         }
         // register the default ns unless it already exists
         // an unqualified schema declaration is in no namespace, which internally we represent
         // as namespace with URI ""
         if (!mXmlObjectModel.existsURI(""))
         {
            mXmlObjectModel.addNamespace(nsFactory.createNamespace(""));
         }         
         XMLSchemaNode schemaNode = null;
         XSDElement rootElement = null;
         XSDElement e;
         for (String nsURI : targetNSs)
         {
            // 1.1) ignore namespace "http://www.w3.org/2001/XMLSchema"; see reasoning above
            if (!nsURI.equalsIgnoreCase("http://www.w3.org/2001/XMLSchema"))
            {
               schemaNode = pXSD.getSchemaByTargetNS(nsURI);
               // get global elements
               XSDNode[] elements = schemaNode.getElementSet();
               for (XSDNode node : elements)
               {
                  e = (XSDElement) node;
                  // A non-blank root name picks the last global element with that local name
                  // across all target namespaces; without one, the first global element of the
                  // first non-XSD namespace wins.
                  if (getRootEltName() != null && !"".equals(getRootEltName()))
                  {
                     if (e.getName().equals(getRootEltName()))
                     {
                        rootElement = e;
                     }
                  }
                  else
                  {
                     if (rootElement == null)
                     {
                        rootElement = e;
                     }
                  }
               }
            }
         }
         // Null here means either no global element matched the requested name or the schema
         // declared no global elements at all; the message chosen depends on which.
         if (rootElement == null)
         {
            // if no matching root element was found, bail out
            // in that case, set requested root element name in error message
            if (getRootEltName() != null && !"".equals(getRootEltName().trim()))
            {
               throw new OdiXmlRootElementNotFoundException(ErrorMessageUtils.buildErrorMessage(
                     "com.torrorix.jdbc.driver.resources.xmldrivermessages",
                     "OdiXSDProcessor.RequestedRootElementNotFound",
                     getRootEltName()));                        
            }
            else // root element name is empty
            {
               throw new OdiXmlRootElementNotFoundException(ErrorMessageUtils.buildErrorMessage(
                     "com.torrorix.jdbc.driver.resources.xmldrivermessages",
                     "OdiXSDProcessor.NoGlobalElementsFound"));                        
            }
         }
         // A substitution group head cannot serve as root, because its substitutes would each need
         // to be modelled as alternative roots.
         if (!rootElement.getSubstitutionGroup().isEmpty())
         {
            throw new SAXException(ErrorMessageUtils.buildErrorMessage(
                  "com.torrorix.jdbc.driver.resources.xmldrivermessages",
                  "OdiXSDProcessor.RootElementIsSubstitutionGroupHead",
                  rootElement.getQName().toString()));                        
         }
         // 1.2) handle root element
         handleElementNode(null,
                           null,
                           rootElement,
                           0);
      }
   }
   
   /* 
    * TODO The call from handleElement node to handleTypeNode in case
    * of complexType should be combined*/
   private void handleTypeNode(OdiXmlModelElt pOwnerElt, 
                               XSDNode nodeType) 
      throws SnpsXmlUnsupportedException, SAXException
   {      
      // 1: complex type node
      if (nodeType.isNodeType(1))
      {
         XSDComplexType complex = (XSDComplexType) nodeType;
         // try getting the qualified name of the complex type; if that does not work, we assume that it is an
         // anonymous (nested) complex type declaration; in that case we create a type name of style
         // O_D_I_Anon_<elementName>; this will be needed in correctly modeling types for the element being processed
         String complexTypeName = complex.getName();
         OdiXmlComplexType complexType = 
            new OdiXmlComplexType(complex.getTargetNS(),
                                  complexTypeName == null ? "O_D_I_Anon_" + pOwnerElt.getLocalName() : complexTypeName,
                                  nodeType);
         pOwnerElt.setType(complexType);
         // for avoiding recursive elements to create a problem with attributes, like required Id-Type fields
         pOwnerElt.checkForRecursion(mXmlObjectModel);
         // A recursive element delegates to an earlier occurrence; building its content again
         // would recurse forever.
         if (pOwnerElt.getRecursionDelegate() != null)
         {
            return;
         }
         if (complex.isSimpleContent())
         {
            // only if content is simple can we obtain the base XSDSimpleType
            XSDSimpleType baseType = complex.getSimpleType();
            complexType.setSimpleContent(true);
            handleSimpleContent(pOwnerElt, complexType, baseType);
         }
         else
         {
            // get the XSDGroup (typeGroup) from the XSDComplexType
            XSDGroup typeGroup = complex.getTypeGroup();
            // we use "noTypeGroup" to keep track of whether we have found the definitive
            // group -- depending on that flag we can also choose to do a different
            //  handling of (global) simple types
            boolean noTypeGroup = false;
            // With no type group the group may hold a simple type particle, which handleTypeGroup
            // only maps when noTypeGroup is true.
            if (typeGroup == null)
            {
               // no type group: fall back to getGroup()
               typeGroup = complex.getGroup();
               noTypeGroup = true;
            }
            handleTypeGroup(pOwnerElt,
                            complexType,
                            typeGroup,
                            noTypeGroup);
         }
         // Attributes are added for both simple and complex content, after the content model so
         // element references come first.
         handleAttributes(pOwnerElt,
                          complexType,
                          complex);
      }
      // 2: simple type node
      else if (nodeType.isNodeType(2))
      {
         handleSimpleType(pOwnerElt,
                          (XSDSimpleType) nodeType);
      }
   }
   private void handleAttributes(OdiXmlModelElt pParentElt,
                                 OdiXmlComplexType pComplexType,
                                 XSDComplexType pComplex) throws 
            SAXException, SnpsXmlUnsupportedException
   {
      XSDAttribute[] attributes = pComplex.getAttributeDeclarations();
      // Declared attributes get indexes 0..n-1 in declaration order; the wildcard takes index n,
      // e.g. three attributes give the wildcard index 3.
      int attrIndex = 0;
      for (XSDAttribute attr : attributes)
      {
         handleAttributeDeclaration(pParentElt,
                                    pComplexType, 
                                    attr,
                                    attrIndex++);
      }
      // attribute wildcard (anyAttribute) is added after the declared attributes
      XSDAny anyAttribute = pComplex.getAttributeWildcard();
      if (anyAttribute != null)
      {
         handleAnyAttributeNode(pParentElt,
                                pComplexType,
                                anyAttribute,
                                attrIndex);
      }
   }
   private void handleAttributeDeclaration(OdiXmlModelElt pParentElt, 
                                           ISnpsXmlType pParentType, 
                                           XSDAttribute attr,
                                           int docIndex)
   throws SAXException
   {
      OdiXmlModelAttr attrModel = new OdiXmlModelAttr(pParentElt,
                                                      attr,
                                                      docIndex);
      // check for ODI-specific annotations at attribute declaration level
      String userTableName = attr.getDomNode().getAttributeNS("http://www.oracle.com/odi/xml-mapping", "tableName");
      String userColumnName = attr.getDomNode().getAttributeNS("http://www.oracle.com/odi/xml-mapping", "columnName");
      String userColDataType = attr.getDomNode().getAttributeNS("http://www.oracle.com/odi/xml-mapping", "columnDataType");
      String userColLength = attr.getDomNode().getAttributeNS("http://www.oracle.com/odi/xml-mapping", "columnLength");
      String userColScale = attr.getDomNode().getAttributeNS("http://www.oracle.com/odi/xml-mapping", "columnPrecision");
      // attribute declarations must not have table name specifications
      if (!SnpsStringTools.isEmptyOrBlank(userTableName))
      {
         throw new OdiXmlIllegalMetadataException(
            ErrorMessageUtils.buildErrorMessage(
               "com.torrorix.jdbc.driver.resources.xmldrivermessages",
               "OdiXSDProcessor.IllegalMetadataAttr",
               attrModel.getQName(),
               attrModel.getXPath()));
      }
      attrModel.setUserSettings(userColumnName, 
                                userColDataType, 
                                userColLength, 
                                userColScale,
                                mDataInserterType);      
      // add the attribute to the driver specific model
      try
      {
         // An element mapped to a column cannot own attributes, since a column has no place to
         // store them.
         if (pParentElt != null 
             && pParentElt.getMetadata() != null  
             && pParentElt.getMetadata().getType() == IXmlEntityMetadata.Type.COLUMN)
         {
            // this is not allowed
            throw new OdiXmlIllegalMetadataException(
               ErrorMessageUtils.buildErrorMessage(
                  "com.torrorix.jdbc.driver.resources.xmldrivermessages",
                  "OdiXSDProcessor.IncorrectMetadata",
                  pParentElt.getXPath(),
                  attrModel.getQName()));   
         }
         pParentType.addAttr(attrModel);
      }
      catch (SnpsXmlDuplicateAttrException sxdae)
      {
         mLogger.log(OdiLevels.ERROR, 
                     CommonUtils.convertExceptionToString(sxdae));
         throw new SAXException(sxdae);
      }
      catch (SnpsXmlUnsupportedException sxue)
      {
         mLogger.log(OdiLevels.ERROR, 
                     CommonUtils.convertExceptionToString(sxue));
         throw new SAXException(sxue);
      }
      mLogger.log(SnpsXMLMessageLevel.LEVEL_RDB_SHOW_CREATE_TABLES, 
                  "Attribute " + attrModel.getXPath() + " in " + pParentElt.getXPath());
      // Manage each simple Type element
      if(attr.getType().getNodeType() == 2)
      {
         handleSimpleType(attrModel,
                          (XSDSimpleType) attr.getType());
         // store any default value
         if (attr.getDefaultVal() != null)
         {
            attrModel.setDefaultValue(
               mDataTranslator.convertXmlStringToValue(attrModel, attr.getDefaultVal()));
         }
      }
   }
   private void handleSimpleContent(OdiXmlModelElt pParentElt, 
                                    OdiXmlComplexType pParentType,
                                    XSDSimpleType simple) 
   {
      // We'll introduce a OdiXmlSimpleType plus
      // map a (likely) appropriate JDBC type
      if (!simple.isBuiltInDataType())
      {
         // not a builtin type: list and union are kept as strings, others map via their builtin base
         if (simple.getVariety().equals("list"))
         {
            OdiXmlSimpleType simpleType = new OdiXmlSimpleType(STRING_QNAME, simple); 
            simpleType.setList(true);
            // Lists and unions use basic type 0 under the string QName, so their values are kept
            // as text.
            simpleType.setBasicType(0);
            pParentType.setBaseType(simpleType);
         }
         else if (simple.getVariety().equals("union"))
         {
            OdiXmlSimpleType simpleType = new OdiXmlSimpleType(STRING_QNAME, simple); 
            simpleType.setUnion(true);
            simpleType.setBasicType(0);      
            pParentType.setBaseType(simpleType);
         }
         else
         {
            XSDSimpleType builtin = simple;
            while (!builtin.isBuiltInDataType())
            {
               builtin = builtin.getBase();
            }
            OdiXmlSimpleType simpleType = new OdiXmlSimpleType(simple.getQName(), simple);
            validateBuiltinSimpleType(pParentElt, simpleType, builtin.getName());
            OdiXmlBuiltinTypeMapper.mapJDBCTypeOfSimpleType(simpleType, builtin.getName());
            pParentType.setBaseType(simpleType);
         }
      }
      else
      {
         OdiXmlSimpleType simpleType = new OdiXmlSimpleType(simple.getQName(), simple);
         validateBuiltinSimpleType(pParentElt, simpleType, simple.getName());
         OdiXmlBuiltinTypeMapper.mapJDBCTypeOfSimpleType(simpleType, simple.getName());  
         pParentType.setBaseType(simpleType);
      }
   }
   /**
    * Maps a simple type of an element or attribute to a JDBC type.
    */
   private void handleSimpleType(IOdiXmlSimpleTypeReferencer pParent, 
                                 XSDSimpleType simple) 
   {
      OdiXmlSimpleType simpleType = new OdiXmlSimpleType(simple.getQName(), simple);
      if (!simple.isBuiltInDataType())
      {
         // lists and unions are mapped as strings
         if (simple.getVariety().equals("list"))
         {
            simpleType.setList(true);
            OdiXmlBuiltinTypeMapper.mapJDBCTypeOfSimpleType(simpleType, "string");
         }
         else if (simple.getVariety().equals("union"))
         {
            simpleType.setUnion(true);
            OdiXmlBuiltinTypeMapper.mapJDBCTypeOfSimpleType(simpleType, "string");
         }
         else
         {
            // An anonymous restriction has no name; its named base type is used instead to find a
            // builtin.
            if (simple.getName() == null)
            {
               simple = simple.getNamedBaseType();
            }
            // the named base type may already be a builtin type; only walk up
            // the base chain when it is not
            if (!simple.isBuiltInDataType())
            {
               // Walks up the base chain until a builtin is reached, e.g. a type restricting
               // another user type restricting xs:int ends at "int".
               do
               {
                  simple = simple.getBase();
               }
               while (!simple.isBuiltInDataType());
            }
            validateBuiltinSimpleType(pParent, simpleType, simple.getName());
            OdiXmlBuiltinTypeMapper.mapJDBCTypeOfSimpleType(simpleType, simple.getName());  
         }
      }
      else
      {
         String builtinTypeName = simple.getName();
         validateBuiltinSimpleType(pParent, simpleType, builtinTypeName);
         OdiXmlBuiltinTypeMapper.mapJDBCTypeOfSimpleType(simpleType, simple.getName());         
      }
      // The simple type keeps the original QName of the declared type, while the JDBC mapping
      // comes from the builtin reached above.
      pParent.setSimpleType(simpleType);
   }
   
   /**
    * A no-op for XSD.
    * 
    * @param pParent
    * @param pSimple
    * @param typeLocalName 
    */
   private void validateBuiltinSimpleType(IOdiXmlSimpleTypeReferencer pParent,
                                          OdiXmlSimpleType pSimple,
                                          String typeLocalName)
   {
   }
   
   private void handleElementNode(OdiXmlModelElt parentElem, 
                                  SnpsXmlComplexType pParentType, 
                                  XSDElement elem,
                                  int docIndex) 
      throws SnpsXmlUnsupportedException, SAXException
   {
      // An element mapped to a column cannot contain child elements.
      if (parentElem != null 
          && parentElem.getMetadata() != null  
          && parentElem.getMetadata().getType() == IXmlEntityMetadata.Type.COLUMN)
      {
         // we cannot have children-elements
         throw new OdiXmlIllegalMetadataException(
               ErrorMessageUtils.buildErrorMessage(
                  "com.torrorix.jdbc.driver.resources.xmldrivermessages",
                  "OdiXSDProcessor.IncorrectMetadata",
                  parentElem.getXPath(),
                  elem.getQName()));   
      }
      int maxOccurs = elem.getMaxOccurs();
      // Only when implicit max values are enabled and the element is required does a missing
      // maxOccurs count as unbounded.
      if (mUseImplicitMaxValue && elem.getMinOccurs() > 0) 
      {
         // implicit maxOccurs requested
         // need to check DOM Element if the attribute is set
         if ("".equals(elem.getDomNode().getAttribute("maxOccurs"))) {
            maxOccurs = Integer.MAX_VALUE;
         }
      }
      
      // check for ODI-specific annotations at element definition node level
      String userTableName = elem.getDomNode().getAttributeNS("http://www.oracle.com/odi/xml-mapping", "tableName");
      String userColumnName = elem.getDomNode().getAttributeNS("http://www.oracle.com/odi/xml-mapping", "columnName");
      String userColDataType = elem.getDomNode().getAttributeNS("http://www.oracle.com/odi/xml-mapping", "columnDataType");
      String userColLength = elem.getDomNode().getAttributeNS("http://www.oracle.com/odi/xml-mapping", "columnLength");
      String userColScale = elem.getDomNode().getAttributeNS("http://www.oracle.com/odi/xml-mapping", "columnPrecision");
 
      OdiXmlModelElt modelElt =
         new OdiXmlModelElt(parentElem,
                            elem,
                            elem.getMinOccurs(),
                            maxOccurs,
                            docIndex,
                            mLogger);
      // visit each element only once
      // visiting more than once may result in infinite recursion
      try 
      {                          
         // Finding the XPath already registered means the element is skipped; the lookup throws
         // when it is new, and processing continues in the catch.
         OdiXmlModelElt found = 
            mXmlObjectModel.getElement(modelElt.getXPath());
        
         // A child element may have the same XPath as another series of 
         // elements, however its Type node has to be the same as these
         ISnpsXmlType foundType = found.getType();
         // A repeat with the same type node is expected and skipped silently; a differing type
         // node is still skipped but logged as a warning.
         if (foundType != null && 
             foundType instanceof IOdiXmlType)
         {
            XSDNode possibleTypeNode = 
               ((IOdiXmlType)foundType).getTypeNode();
            if (possibleTypeNode != null
                && possibleTypeNode.equals(elem.getType()))
            {
               return;
            }
         }          
         mLogger.log(OdiLevels.WARNING, "xpath " + 
            modelElt.getXPath().toAbbrString() + 
            " encountered again, but typenodes did not match");            
         return;          
      } 
      catch (SnpsXmlElementNotFoundException e) 
      {
         mLogger.log(SnpsXMLMessageLevel.LEVEL_INNER_DETAIL, "Found " + modelElt.getXPath().toAbbrString()); 
         mLogger.log(SnpsXMLMessageLevel.LEVEL_RDB_SHOW_CREATE_TABLES, "minOccurs : " + elem.getMinOccurs() + 
            " maxOccurs : " + (elem.getMaxOccurs() == 2147483640 ? "unbounded" : elem.getMaxOccurs()));            
      }
      // User settings are applied only to elements not seen before, after the duplicate check.
      modelElt.setUserSettings(userTableName, 
                               userColumnName, 
                               userColDataType, 
                               userColLength,
                               userColScale,
                               mDataInserterType);
      try
      {
         // register the element at the model
         // note that the method addElement has the side effect that it adds the
         // element to the namespaces Map of the ns obtained from the XPath of
         // the modelElt
         // having global elements registered for the correct namespace is important
         // we also register local elements with explicit reference state (0 or 1).
         // this is a heuristic: these local elements can be referenced by group or attribute
         // definitions that occur later in the schema; if they are part of a head-type substitution
         // chain for one of these later group or attribute definitions, then they would stay unregistered
         // unless being registered here
         boolean isGlobal = elem.isElementGlobal()
                            || (Object) elem.getParent() instanceof XMLSchemaNode
                            || elem.getRefState() == 0
                            || elem.getRefState() == 1;
         mXmlObjectModel.addElement(modelElt,
                                    isGlobal);            
         // Only the root call passes both null parent element and null parent type.
         if (parentElem == null && pParentType == null) // root element
         {
            try 
            {
               // note that we are explicitly setting the root here (vs. setting it implicitly as a result of
               // adding global elements to the model)
               // under no circumstances must both global and local elements be registered, otherwise the set
               // of potential root elements will suffer pollution by elements that are known globally, yet
               // are not suited as root because they are local to a complexType
               mXmlObjectModel.setRoot(modelElt);
            }
            catch (SnpsXmlAmbiguousNameException toUpdate) {}
            catch (SnpsXmlElementNotFoundException toUpdate) {} // Something else should have failed now   
         } 
      }
      catch (SnpsXmlNamespaceNotFoundException sxnnfe)
      {
         mLogger.log(OdiLevels.ERROR, 
                     CommonUtils.convertExceptionToString(sxnnfe));
         throw new SAXException(sxnnfe);
      }
      
      // 13: mixed content
      if (elem.getContent() == 13)
      {
         // element declarations that refer to the anyType definition are
         // handled as anyType, all others as mixed content
         if (isAnyTypeElement(elem))
         {
            handleMixedOrAnyType(modelElt, 
                                 elem.getType(), 
                                 false /*isMixed*/);
         } 
         else
         {
            // mixed content
            handleMixedOrAnyType(modelElt, 
                                 elem.getType(), 
                                 true /*isMixed*/);
         }
      }
      else
      {
         XSDNode nodeType = elem.getType();
         handleTypeNode(modelElt,
                        nodeType);
      }
      boolean alreadySeen = false;
      // When recursion was detected, the earlier element is referenced instead and its annotation,
      // table name and substitutes are not processed again.
      if (modelElt.getRecursionDelegate() != null
          && modelElt.getRecursionDelegate().getRecursionMetadataForReOccurringHead(
                modelElt.getXPath()) != null)
      {
         // use the delegated OdiXmlModelElt as the referenced element instead
         modelElt = modelElt.getRecursionDelegate();
         // modelElt is already processed/registered
         alreadySeen = true;
      } 
      // note on adding modelElt as reference to pParentType:
      // this also checks for correct referencing of non-global
      // (local explicit) elements - it is paramount to do so
      // the local explicit elements are referenced from all contexts
      // anyways, so an incorrect reference would inevitably break the
      // function of the whole model
      try
      {
         // Adding the reference also validates local explicit elements; a bad reference is
         // rethrown as SAXException rather than ignored.
         if (pParentType != null) // null for the root element
         {
            pParentType.addReferencedElement(modelElt);
         }
      }
      catch (SnpsXmlUnsupportedException sxue)
      {
         mLogger.log(OdiLevels.ERROR, 
                     CommonUtils.convertExceptionToString(sxue));
         throw new SAXException(sxue);
      }
      catch (SnpsXmlDuplicateReferenceException sxdre)
      {
         mLogger.log(OdiLevels.ERROR, 
                     CommonUtils.convertExceptionToString(sxdre));
         throw new SAXException(sxdre);
      }
      if (!alreadySeen)
      {
         // we need to add the user-specified table name to the modelElt in order
         // to maintain it together with the XPath
         if (!SnpsStringTools.isEmptyOrBlank(userTableName))
             ((OdiXmlModel)mXmlObjectModel).setUserSpecifiedTableName(
                 modelElt.getXPath(),
                 userTableName);
         
         XSDAnnotation annotation = elem.getAnnotation();
         if (annotation != null)
             handleAnnotation(modelElt, annotation);
               
         // Each substitute is processed as a sibling under the same parent element and type as its
         // head.
         Vector<?> substitutionGroups = elem.getSubstitutionGroup();
         if (!substitutionGroups.isEmpty()) 
         {
            Enumeration<?> substitutes = substitutionGroups.elements();
            while (substitutes.hasMoreElements()) 
            {
               handleSubstitute(substitutes.nextElement(), 
                                parentElem, 
                                pParentType);
            }
         }
      }
   }
   
   private boolean isAnyTypeElement(XSDElement pElem)
   {
      if ("anyType".equals(pElem.getRefLocalname()) ||
          "anyType".equals(pElem.getType().getName()))
      {
         return true;
      }
      // A complex type with no type group has no element content and is treated like anyType.
      if (pElem.getType().isNodeType(1) &&
          ((XSDComplexType)pElem.getType()).getTypeGroup()==null)
      {
         return true;
      }
      return false;
   }
   private void handleAnnotation(OdiXmlModelElt modelElt, 
        XSDAnnotation annotation) throws SAXException
   {
      StringBuilder builder = new StringBuilder();
      // The leading newline separates the annotation text from whatever precedes it in the stored
      // string.
      builder.append("\n");   // source representation starts here

      // appinfo, then documentation, then annotation attributes are appended in that order, each
      // entry followed by a newline.
      Vector members = annotation.getApplicationInformation();
      if (members != null && !members.isEmpty())
      {
    	  for (Object obj:members)
    		  appendNodeAsString(builder, (XMLElement) obj);    	  
      }

      members = annotation.getUserInformation();
      if (members != null && !members.isEmpty())
      {
    	  for (Object obj:members)
    		  appendNodeAsString(builder, (XMLElement) obj);
      }

      members = annotation.getAttributes();
      if (members != null && !members.isEmpty())
      {
          for (Object obj:members)
    		  appendNodeAsString(builder, (XMLAttr) obj);
      }
      
      modelElt.setAnnotationString(builder.toString());
   }
   /**
    * Serializes the node without XML declaration and appends it, followed by
    * a line break, to the builder.
    */
   private void appendNodeAsString(StringBuilder pBuilder,
                                   Node pNode) throws SAXException
   {
      try {
         
         //create a string from a node
         StringWriter buffer = new StringWriter();
         StreamResult result = new StreamResult(buffer);
         DOMSource source = new DOMSource(pNode);
         // A new transformer is created per node; each call serializes one node without an XML
         // declaration.
         Transformer tx =  TransformerFactory.newInstance().newTransformer();
         tx.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         
         tx.transform(source, result);
         
         pBuilder.append(buffer.toString()).append("\n");
      } catch (TransformerConfigurationException tce) {
         mLogger.log(OdiLevels.ERROR, 
               CommonUtils.convertExceptionToString(tce));
         throw new SAXException(tce);
      } catch (TransformerException te) {
         mLogger.log(OdiLevels.ERROR, 
               CommonUtils.convertExceptionToString(te));
         throw new SAXException(te);
      }
   }
   private void handleMixedOrAnyType(OdiXmlModelElt modelElt,
                                     XSDNode type,
                                     boolean pIsMixed) 
      throws SAXException, SnpsXmlUnsupportedException
   {
      // create complextype -- note that the complextype will only appear in the output
      // if the corresponding modelElt is added
      OdiXmlComplexType complexType = 
         new OdiXmlComplexType(type.getTargetNS(),
                               type.getName() == null 
                                     ? "O_D_I_Anon_" + modelElt.getLocalName() 
                                     : type.getName(),   
                               type);
      // Mixed content and anyType content are both handled with the same logic;
      // the complexType holds a string simpletype in every case
      complexType.setSimpleContent(true);
      modelElt.setType(complexType);
      if (pIsMixed) 
      {
          // Mixed
          modelElt.setMixed(true);
      }
      else 
      {
          // anyType
          modelElt.setAnyType(true);
      }
      handleSimpleContent(modelElt, complexType, STRING_SIMPLETYPE);
      // The following section is only for mixed content, not for anyType:
      // an anyType element gets no attribute list
      if (type.isNodeType(1) && !modelElt.isAnyType()) 
      {        
         // add attributes to the modelelt which are defined in the complextype.
         XSDComplexType nodeAsComplexType = (XSDComplexType) type;
         handleAttributes(modelElt, complexType, nodeAsComplexType);
      }
   }
   /**
    * Processes an element of a substitution group like an element
    * referenced by the head's parent type.
    * 
    * @param pSubstituter
    * @param pParentElem
    * @param pParentType
    */
   private void handleSubstitute(Object pSubstituter,
                                 OdiXmlModelElt pParentElem,
                                 SnpsXmlComplexType pParentType) 
      throws SnpsXmlUnsupportedException, SAXException
   {
      // -1 is used for padding in the sequencing of referenced elements;
      // here this is used to recognize a substitute element
      handleElementNode(pParentElem,
                        pParentType,
                        (XSDElement) pSubstituter,
                        -1);
   }
   
   private void handleTypeGroup(OdiXmlModelElt pParentElt,
                                SnpsXmlComplexType pParentType,
                                XSDGroup typeGroup,
                                boolean pNoTypeGroup) 
      throws SnpsXmlUnsupportedException, SAXException
   {
      // retrieve occurrence constraints
      int minOccurs = typeGroup.getMinOccurs();
      int maxOccurs = typeGroup.getMaxOccurs();
      boolean refGroup = false;

      // get refName of group
      String refLocalName = typeGroup.getRefLocalname();
      // A group with a ref local name refers to a named group; the log then names the referenced
      // group instead of the type.
      if (typeGroup.getRefLocalname() != null )
      {
         refGroup = true;
         mLogger.log(SnpsXMLMessageLevel.LEVEL_INNER_DETAIL,
            "Found Group referring to another group in type " + pParentType.getQName()
            + " from " +
            (pParentElt == null ? "unknown" : pParentElt.getXPath().toAbbrString())
            + " xpath referring to " + refLocalName);
      }
      // order: 2 = all, 0 = sequence, 1 = choice
      if (typeGroup.getOrder() == 2)
      {
         mLogger.log(SnpsXMLMessageLevel.LEVEL_RDB_SHOW_CREATE_TABLES, "Found All in "
            + (refGroup ? refLocalName :  pParentType.getQName()));
      }
      else if (typeGroup.getOrder() == 0)
      {
         mLogger.log(SnpsXMLMessageLevel.LEVEL_RDB_SHOW_CREATE_TABLES, "Found Sequence in "
            + (refGroup ? refLocalName :  pParentType.getQName()));
      }
      else if (typeGroup.getOrder() == 1)
      {
         mLogger.log(SnpsXMLMessageLevel.LEVEL_RDB_SHOW_CREATE_TABLES, "Found Choice in "
            + (refGroup ? refLocalName :  pParentType.getQName()));
      }
      else 
      {
         mLogger.log(SnpsXMLMessageLevel.LEVEL_RDB_SHOW_CREATE_TABLES, "Found Group in "
            + (refGroup ? refLocalName :  pParentType.getQName()) + " from "
            + (pParentElt == null ? " unknown" : pParentElt.getXPath().toAbbrString())
            + " xpath");
      }
      mLogger.log(SnpsXMLMessageLevel.LEVEL_RDB_SHOW_CREATE_TABLES, "minOccurs : " + 
         minOccurs + " maxOccurs : " + (maxOccurs == 2147483640 ? "unbounded" : maxOccurs));

      // traverse the group particles
      Vector<?> particles = typeGroup.getNodeVector();
      // count follows particle position, so non-element particles still consume an index, e.g.
      // element, group, element gives indexes 0 and 2.
      int count = 0;
      for (Object groupElem : particles) 
      {
         XSDNode node = (XSDNode) groupElem;
         // node types: 3 = element, 5 = group, 0 = any, 2 = simple type
         if (node.isNodeType(3))
         {
            handleElementNode(pParentElt,
                              pParentType,
                              (XSDElement) node,
                              count);
         }
         else if (node.isNodeType(5)) 
         {
            // nested group: its particles belong to the same parent type
            handleTypeGroup(pParentElt,
                            pParentType,
                            (XSDGroup) node,
                            false);
         } 
         else if (node.isNodeType(0)) 
         {
            handleAny(pParentElt, pParentType, (XSDAny) node, count);
         }
         else if (node.isNodeType(2) && pNoTypeGroup)
         {
            mLogger.log(OdiLevels.FINER, "complexType with complexContent deriving from " +
               "complexType with simpleContent? For element " + pParentElt +
               (pParentType == null ? "" : " in type " + pParentType.getQName()));
            handleSimpleType(pParentElt,
                             (XSDSimpleType) node);
         }
         count++;
      }
   }
   /**
    * Creates a model element for an "any" particle and gives it a string
    * simple type.
    * 
    * @param pParentElt
    * @param pParentType
    * @param anyNode
    * @param docIndex
    */
   private void handleAny(OdiXmlModelElt pParentElt, 
                          SnpsXmlComplexType pParentType, 
                          XSDAny anyNode, 
                          int docIndex) throws SAXException
   {
      // Only one any particle is allowed per parent element; the flag is set below once it is
      // added.
      if (pParentElt.hasAnyElemChild())
      {
         // within a given element, we only allow one "any" element
         throw new SAXException(
            new OdiXmlTooManyAnyElementsException(
               ErrorMessageUtils.buildErrorMessage(
                     "com.torrorix.jdbc.driver.resources.xmldrivermessages",
                     "SnpsXmlModelMapperLinks.TooManyAny",
                     pParentElt.getXPath().toString())));
      }
      int minOccurs = anyNode.getMinOccurs();
      int maxOccurs = anyNode.getMaxOccurs();
      if (mUseImplicitMaxValue && anyNode.getMinOccurs() > 0) 
      {
         // implicit maxOccurs requested
         // need to check DOM Element if the attribute is set
         if ("".equals(anyNode.getDomNode().getAttribute("maxOccurs"))) {
            maxOccurs = Integer.MAX_VALUE;
         }
      }
      OdiXmlModelElt anyElt =
         new OdiXmlModelElt(pParentElt,
                         anyNode,
                         minOccurs,
                         maxOccurs,
                         docIndex,
                         mLogger);
      // Set before the reference is added, so a failing add still blocks a second any in this
      // element.
      pParentElt.setHasAnyElemChild(true);
      try
      {
         pParentType.addReferencedElement(anyElt);
      }
      catch (SnpsXmlUnsupportedException sxue)
      {
         mLogger.log(OdiLevels.ERROR, 
                     CommonUtils.convertExceptionToString(sxue));
         throw new SAXException(sxue);
      }
      catch (SnpsXmlDuplicateReferenceException sxdre)
      {
         mLogger.log(OdiLevels.ERROR, 
                     CommonUtils.convertExceptionToString(sxdre));
         throw new SAXException(sxdre);
      }      
      OdiXmlSimpleType simpleType = new OdiXmlSimpleType(STRING_QNAME, anyNode);
      OdiXmlBuiltinTypeMapper.mapJDBCTypeOfSimpleType(simpleType, "string");
      anyElt.setSimpleType(simpleType);
	  
      mLogger.log(SnpsXMLMessageLevel.LEVEL_INNER_DETAIL, "Found \"any\"" + anyElt.getXPath());
   }
   private void handleAnyAttributeNode(OdiXmlModelElt pParentElt,
                                       ISnpsXmlType pParentType, 
                                       XSDAny anyAttrNode, 
                                       int docIndex) 
               throws SAXException, SnpsXmlUnsupportedException
   {
      OdiXmlModelAttr attributeNode = 
         new OdiXmlModelAttr(pParentElt, anyAttrNode, docIndex);
      try
      {
         // An anyAttribute wildcard is always modelled as a single string-typed attribute.
         OdiXmlSimpleType simpleType = new OdiXmlSimpleType(STRING_QNAME, anyAttrNode);
         OdiXmlBuiltinTypeMapper.mapJDBCTypeOfSimpleType(simpleType, 
                                                         simpleType.getLocalName());
         pParentType.addAttr(attributeNode);         
	      // The simple type is set only after addAttr succeeds; a duplicate leaves the attribute
	      // untyped and raises SAXException.
	      attributeNode.setSimpleType(simpleType);
      }
      catch (SnpsXmlDuplicateAttrException sxdae)
      {
         throw new SAXException(
            ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages","SnpsXmlDTD30"), sxdae); 
      }
     
   }

}
