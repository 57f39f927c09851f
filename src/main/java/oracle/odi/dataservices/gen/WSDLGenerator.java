/*
 * Builds a WSDL 1.1 document for one data service class and writes it to a file. init loads the
 * class through a ServiceClassLoader and turns each public method that DataServicesParameters
 * accepts into an operation, described by its first parameter class and its return class. It also
 * collects every class those operations use, adds the classes they refer to, and reads the
 * service's column metadata. generate then builds a DOM tree containing the schema types,
 * messages, portType, binding and service, and serializes it as UTF-8. Every builder reads the
 * state that init sets, so init must run first; generate always calls it before anything else.
 */
package oracle.odi.dataservices.gen;

import com.torrorix.data.transform.impl.registry.XsdJdbcDataTypeConvertion;
import com.torrorix.res.SnpResObject;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.exception.SnpsRuntimeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.odi.dataservices.fwk.CDCManagedEntity;
import oracle.odi.dataservices.fwk.CDCManagedEntityList;
import oracle.odi.dataservices.fwk.CDCQuery;
import oracle.odi.dataservices.fwk.ColumnsMeta;
import oracle.odi.dataservices.fwk.DataServiceMeta;
import oracle.odi.dataservices.fwk.DataServiceVoid;
import oracle.odi.dataservices.fwk.DataServicesParameters;
import oracle.odi.dataservices.fwk.IDataService;
import oracle.odi.dataservices.fwk.ManagedEntity;
import oracle.odi.dataservices.fwk.ManagedEntityList;
import oracle.odi.dataservices.fwk.QueryFilter;
import oracle.odi.dataservices.fwk.QueryResponse;
import oracle.odi.dataservices.fwk.UpdateDeleteFilter;
import oracle.odi.dataservices.fwk.UpdateFilter;
import oracle.odi.dataservices.fwk.internal.DataServicesQNames;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * Implementation that generates a WSDL.
 * </p>
 * 
 */
public class WSDLGenerator implements IWSDLGenerator {
	/**
	 * Holds an operation name, the class of its first request parameter and its return class. The
	 * message, portType, binding and schema builders all read these three values, so a name change
	 * here renames the operation in every section consistently.
	 */
	public class WSDLOperationDescription {
		private String mOpName;

		private Class mInputType;

		private Class mOutputType;

		public WSDLOperationDescription(String pOpName, Class pInputType,
				Class pOutputType) {
			mOpName = pOpName;
			mInputType = pInputType;
			mOutputType = pOutputType;
		}

		public Class getInputType() {
			return mInputType;
		}

		public String getOpName() {
			return mOpName;
		}

		public Class getOutputType() {
			return mOutputType;
		}
	}

	/**
	 * Operations appear here in the order Class.getMethods returned their methods. That order is
	 * kept for the messages, portType operations, binding operations and wrapper elements.
	 */
	private List mOperations = new ArrayList();

	/**
	 * Holds each class that needs a schema element, stored once even when several operations share
	 * it. In createSchemaElement, each type block runs only when its class is present in this set.
	 */
	private Set mUsedTypes = new HashSet();

	private Document mDocument;
  
  private ColumnsMeta mColumnsMeta;

  private File mServiceClassPath;

  private String mServiceClassName;
  
  private File mWSDLFile;

  private DataServicesQNames mSnpsQNames;

	private DataServiceMeta mServiceMeta;
  
  private String mServiceName;
  
  private static final String LOCAL_TYPES_PREFIX = "types";

  /**
   * When true, message parts point straight at the type elements and no per-operation
   * Request/Response wrapper elements are written to the schema.
   */
  private boolean mOldStyle = false;

  public WSDLGenerator() {
    this(false);
  }

  public WSDLGenerator(boolean pOldStyle) {
    mOldStyle = pOldStyle;
  }

  private Document getDomDoc() {
		return mDocument;
	}
	
	/**
	 * Resets and fills all the shared state for one run: a fresh DOM document, the service name,
	 * the operations, the used types, the service metadata, the column metadata and the QNames.
	 * Parser, class-loading and instantiation failures are rethrown wrapped in
	 * SnpsRuntimeException.
	 */
	private void init(
      File pServiceClassPath
      , String pServiceClassName
      , String pJavaPackage
      , File pWSDLFile) {
    mServiceClassPath = pServiceClassPath;
    mServiceClassName = pServiceClassName;
    mWSDLFile = pWSDLFile;
    
		try {
			mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (ParserConfigurationException e) {
			throw new SnpsRuntimeException(e);
		} catch (FactoryConfigurationError e) {
			throw new SnpsRuntimeException(e);
		}

		try {
      // The service name is the part after the last dot, so "com.acme.CustomerService" gives
      // "CustomerService"; a name with no dot is used whole. This name prefixes the binding,
      // portType and port names.
      int idx = mServiceClassName.lastIndexOf('.');
      if (idx != -1) {
        mServiceName = mServiceClassName.substring(mServiceClassName.lastIndexOf('.') + 1);  
      } else {
        mServiceName = mServiceClassName;
      }

      // The loader is built from the service class path and the Java package, with this class's
      // own loader as its parent.
      ClassLoader myClassLoader = 
        new ServiceClassLoader(
            getServiceClassPath()
            , pJavaPackage
            , ServiceClassLoader.class.getClassLoader());

      // Passing true runs the service class's static initializers as it loads.
      Class wsClass = Class.forName(mServiceClassName, true, myClassLoader);

      Method[] methods = wsClass.getMethods();
			
      // Clearing both collections lets the same generator run generate again without carrying over
      // operations or types from an earlier service.
      mOperations.clear();
      mUsedTypes.clear();

			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				if (DataServicesParameters.isDataServicesValidMethod(method)) {
					// The first parameter class becomes the request type and the return class
					// becomes the response type. Both go into the set because the schema needs an
					// element for each of them.
					mUsedTypes.add(method.getParameterTypes()[0]);
					mUsedTypes.add(method.getReturnType());
					mOperations.add(
              new WSDLOperationDescription(
                  method.getName()
                  , method.getParameterTypes()[0]
                  , method.getReturnType()));
				}
			}

      // The schema types for these classes contain references to other elements: lists and filters
      // refer to ManagedEntity, and UpdateFilter also refers to UpdateDeleteFilter. The referenced
      // classes are added so their elements get declared too.
      if (mUsedTypes.contains(ManagedEntityList.class)) {
        mUsedTypes.add(ManagedEntity.class);
      }
      
      if (mUsedTypes.contains(UpdateFilter.class)) {
        mUsedTypes.add(UpdateDeleteFilter.class);
        mUsedTypes.add(ManagedEntity.class);
      }
      
      if (mUsedTypes.contains(QueryFilter.class)) {
        mUsedTypes.add(ManagedEntity.class);
      }
      
      // A CDCManagedEntityList refers to CDCManagedEntity, which in turn refers to ManagedEntity;
      // both steps are added here so every referenced element is declared.
      if (mUsedTypes.contains(CDCManagedEntityList.class)) {
        mUsedTypes.add(CDCManagedEntity.class);
        mUsedTypes.add(ManagedEntity.class);
      }

      // The service is instantiated only to read its metadata. It needs an accessible no-argument
      // constructor; otherwise InstantiationException or IllegalAccessException is thrown and
      // wrapped.
      IDataService dataService = (IDataService) wsClass.newInstance();
      mServiceMeta = dataService.getMetaData();
      
			mColumnsMeta = mServiceMeta.getColumnsMeta();

      // The QNames supply the local element name for each class and the Request/Response wrapper
      // names for each operation, which are used by both the schema and the messages.
      mSnpsQNames = new DataServicesQNames(mServiceMeta);

		} catch (ClassNotFoundException e) {
			throw new SnpsRuntimeException(e);
		} catch (InstantiationException e) {
			throw new SnpsRuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new SnpsRuntimeException(e);
		}
	}

  @Override
  public void generate(
      File pJavaBaseDir
      , String pServiceClassName
      , String pJavaPackage
      , File pWSDLFile) {
	  
    // init must come first: every create and append call below reads the document, operations,
    // metadata and QNames that it sets.
    init(pJavaBaseDir, pServiceClassName, pJavaPackage, pWSDLFile);

    // The DOM elements carry prefixed names such as "wsdl:definitions", and the namespaces are
    // declared as plain xmlns attributes. The "types" prefix is bound to the schema namespace, and
    // every "types:" reference below relies on that binding.
    Element wsdlDef = mDocument.createElement("wsdl:definitions");
		wsdlDef.setAttribute("xmlns:wsdl", "http://schemas.xmlsoap.org/wsdl/");
		wsdlDef.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/wsdl/soap/");
		wsdlDef.setAttribute("targetNamespace", mServiceMeta.getServiceWSDLNamespace());
		wsdlDef.setAttribute("xmlns:tns", mServiceMeta.getServiceWSDLNamespace());
		wsdlDef.setAttribute("xmlns:" + LOCAL_TYPES_PREFIX, mServiceMeta.getServiceSchemaNamespace() );

		// The children are appended in WSDL order: types, messages, portType, binding, service.
		wsdlDef.appendChild(createWSDLTypesElement());

		appendWSDLMessages(wsdlDef);

		wsdlDef.appendChild(createPortType());

		wsdlDef.appendChild(createBinding());
		
		wsdlDef.appendChild(createService());

		mDocument.appendChild(wsdlDef);

    // Save the WSDL document
		try {
			// A default transformer copies the DOM unchanged to the file. Setting ENCODING to
			// UTF-8 makes the XML declaration match the UTF8 writer below.
			Transformer xformer = TransformerFactory.newInstance().newTransformer();

			xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      OutputStream os = new FileOutputStream(getWSDLFile());
      Writer writer = new OutputStreamWriter(os, "UTF8");
			xformer.transform(new DOMSource(mDocument), new StreamResult(writer));
      os.close();
		} catch (TransformerConfigurationException e) {
			throw new SnpsRuntimeException(e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new SnpsRuntimeException(e);
		} catch (TransformerException e) {
			throw new SnpsRuntimeException(e);
		} catch (FileNotFoundException e) {
      throw new SnpsRuntimeException(e);
    } catch (IOException e) {
      throw new SnpsRuntimeException(e);
    }
	}

	/**
	 * Appends one request message and one response message per operation directly under the
	 * definitions element.
	 */
	private void appendWSDLMessages(Element pWsdlDef) {
		ListIterator iter = mOperations.listIterator();

		while (iter.hasNext()) {
			WSDLOperationDescription op = (WSDLOperationDescription) iter
					.next();

			addWSDLMessagesForOperation(pWsdlDef, op);
		}
	}

	/**
	 * Declares the service with one port that points at the binding by its tns-qualified name.
	 */
	private Element createService() {
		Element service = mDocument.createElement("wsdl:service");
		service.setAttribute("name", getServiceName());
		Element port = mDocument.createElement("wsdl:port");
		port.setAttribute("binding", "tns:" + getBindingName());
		port.setAttribute("name", getSOAPPortName(getServiceName()));
		Element soapBinding = mDocument.createElement("soap:address");
		soapBinding.setAttribute("location", "REPLACE_WITH_ACTUAL_URL");
		port.appendChild(soapBinding);
		service.appendChild(port);
		return service;
	}

  /**
   * Builds the port name from the service name alone, for example "CustomerService" gives
   * "CustomerServiceSoapPort". Because it is static, callers can compute the same name without
   * creating a generator.
   */
  public static String getSOAPPortName(String pServiceName) {
    return pServiceName + "SoapPort";
  }

  /**
   * Declares a document-style SOAP binding over HTTP transport, with one binding operation for
   * each operation.
   */
  private Element createBinding() {
		Element binding = mDocument.createElement("wsdl:binding");
		binding.setAttribute("name", getBindingName());
		binding.setAttribute("type", "tns:" + getPortTypeName());
		Element soapBinding = mDocument.createElement("soap:binding");
		soapBinding.setAttribute("style", "document");
		soapBinding.setAttribute("transport",
				"http://schemas.xmlsoap.org/soap/http");
		binding.appendChild(soapBinding);
		ListIterator iter = mOperations.listIterator();

		while (iter.hasNext()) {
			WSDLOperationDescription opDesc = (WSDLOperationDescription) iter
					.next();
			binding.appendChild(createBindingOperation(opDesc));
		}

		return binding;
	}

	/**
	 * The soapAction is the operation name itself. Both the input and output bodies use literal
	 * encoding, which matches the document style set on the binding.
	 */
	private Element createBindingOperation(
			WSDLOperationDescription pOperationDescription) {
		Element op = mDocument.createElement("wsdl:operation");
		op.setAttribute("name", pOperationDescription.getOpName());
		Element soapOp = mDocument.createElement("soap:operation");
		soapOp.setAttribute("soapAction", getSoapAction(pOperationDescription
				.getOpName()));
		op.appendChild(soapOp);

		Element in = mDocument.createElement("wsdl:input");
		Element inBody = mDocument.createElement("soap:body");
		inBody.setAttribute("use", "literal");
		in.appendChild(inBody);
		op.appendChild(in);

		Element out = mDocument.createElement("wsdl:output");
		Element outBody = mDocument.createElement("soap:body");
		outBody.setAttribute("use", "literal");
		out.appendChild(outBody);
		op.appendChild(out);

		return op;
	}

	private String getSoapAction(String pOpName) {
		return pOpName;
	}

	private String getBindingName() {
		return getServiceName() + "SoapBinding";
	}

	private String getPortTypeName() {
		return getServiceName() + "PortType";
	}

	/**
	 * The message references here must match the names that addWSDLMessagesForOperation gives its
	 * messages. Both sides build those names from the same two getters, so changing a getter keeps
	 * them in step.
	 */
	private Element createPortTypeOperation(
			WSDLOperationDescription pOperationDescription) {
		Element op = mDocument.createElement("wsdl:operation");
		op.setAttribute("name", pOperationDescription.getOpName());

		Element in = mDocument.createElement("wsdl:input");
		in.setAttribute("message", "tns:"
				+ getOperationInputMessageName(pOperationDescription));
		op.appendChild(in);

		Element out = mDocument.createElement("wsdl:output");
		out.setAttribute("message", "tns:"
				+ getOperationOutputMessageName(pOperationDescription));
		op.appendChild(out);

		return op;
	}

	private String getOperationOutputMessageName(
			WSDLOperationDescription pOperationDescription) {
		return pOperationDescription.getOpName() + "Response";
	}

	private String getOperationInputMessageName(
			WSDLOperationDescription pOperationDescription) {
		return pOperationDescription.getOpName() + "Request";
	}

	private Element createPortType() {
		Element portType = mDocument.createElement("wsdl:portType");
		portType.setAttribute("name", getPortTypeName());

		ListIterator iter = mOperations.listIterator();

		while (iter.hasNext()) {
			WSDLOperationDescription opDesc = (WSDLOperationDescription) iter
					.next();
			portType.appendChild(createPortTypeOperation(opDesc));
		}

		return portType;
	}

	/**
	 * In old style, each part refers to the element of the operation's request and response
	 * classes. Otherwise it refers to the per-operation wrapper elements that createSchemaElement
	 * adds when old style is off.
	 */
	private void addWSDLMessagesForOperation(Element pWsdlDef,
			WSDLOperationDescription pOperationDescription) {

		String opName = pOperationDescription.getOpName();

    String inputElement = null;
    String outputElement = null;

    if (mOldStyle) {
      inputElement = getLocalName(pOperationDescription.getInputType());      
      outputElement = getLocalName(pOperationDescription.getOutputType());      
    } else {
      inputElement = mSnpsQNames.getRequestElementName(opName).getLocalPart();
      outputElement = mSnpsQNames.getResponseElementName(opName).getLocalPart();
    }
		
    // Add the input and output messages
		String inputMessageName = getOperationInputMessageName(pOperationDescription);
		pWsdlDef.appendChild(createSimpleMessage(inputMessageName, inputElement));
		String outputMessageName = getOperationOutputMessageName(pOperationDescription);
		pWsdlDef.appendChild(createSimpleMessage(outputMessageName, outputElement));
	}

	/**
	 * Creates a message with one part named after the message. For example, "queryRequest" gives
	 * part "queryRequestPart", whose element is "types:" followed by the referenced element name.
	 */
	private Element createSimpleMessage(String pMessageName, String pReferencedElement) {
		Element message = mDocument.createElement("wsdl:message");
		message.setAttribute("name", pMessageName);
		Element part = mDocument.createElement("wsdl:part");
		part.setAttribute("name", getPartNameFromMessageName(pMessageName));
		part.setAttribute("element", LOCAL_TYPES_PREFIX + ":" + pReferencedElement);
		message.appendChild(part);
		return message;
	}

	private String getLocalName(Class pClass) {
    return mSnpsQNames.getLocalName(pClass);
	}

	private String getPartNameFromMessageName(String pMessageName) {
		return pMessageName + "Part";
	}

	private Element createWSDLTypesElement() {
		Element wsdlTypes = mDocument.createElement("wsdl:types");
		wsdlTypes.appendChild(createSchemaElement());
		return wsdlTypes;
	}

	/**
	 * Adds a schema block only for classes in mUsedTypes. In new style it then adds the wrapper
	 * elements. References use the "types" prefix, which generate binds to this schema's target
	 * namespace.
	 */
	private Element createSchemaElement() {
		SchemaElementFactory xsFactory = 
			new SchemaElementFactory(getDomDoc(), "xs", 
					"http://www.w3.org/2001/XMLSchema");
		Element schemaEl = xsFactory.createSchema(mServiceMeta.getServiceSchemaNamespace());

		// The void type is declared as a sequence with no children.
		if (mUsedTypes.contains(DataServiceVoid.class)) {
			schemaEl.appendChild(
          xsFactory.createSequenceElement(
              getLocalName(DataServiceVoid.class)
				      , new Element[] {}));
		}

		// QueryFilter gets an optional int MaxRowCount, a reference to the entity element, and
		// optional string where and order-by expressions. Each one carries documentation text read
		// from resource keys.
		if (mUsedTypes.contains(QueryFilter.class)) {
			Element[] elems = new Element[] {
					xsFactory.addDoc(
							xsFactory.createOptionalElement("MaxRowCount", "xs:int")
              , SnpResObject.getString("WSDLGenerator.QueryFilterMaxRowCountDoc")
          )
          ,
          xsFactory.addDoc(
              xsFactory.createRefElement(LOCAL_TYPES_PREFIX + ":" + getLocalName(ManagedEntity.class))
              , SnpResObject.getString("WSDLGenerator.QueryFilterManagedEntityDoc")
          )
          ,
					xsFactory.addDoc(
              xsFactory.createOptionalElement("AdditionalWhereExpression", "xs:string")
					    , SnpResObject.getString("WSDLGenerator.QueryFilterAdditionalWhereExpressionDoc")
          )
          ,
					xsFactory.addDoc(
              xsFactory.createOptionalElement("OrderByExpression", "xs:string")
						  , SnpResObject.getString("WSDLGenerator.QueryFilterOrderByExpressionDoc")
          )
			};
			schemaEl.appendChild(
				xsFactory.createSequenceElement(
					getLocalName(QueryFilter.class)
					, elems));
		}


		// UpdateDeleteFilter gets a reference to the entity element and an optional string where
		// expression.
		if (mUsedTypes.contains(UpdateDeleteFilter.class)) {
			Element[] elems = new Element[] {
					xsFactory.addDoc(
							xsFactory.createRefElement(
									LOCAL_TYPES_PREFIX + ":" + getLocalName(ManagedEntity.class))
								, SnpResObject.getString("WSDLGenerator.UpdateDeleteFilterManagedEntityDoc")
            )
					,
					xsFactory.addDoc(
						xsFactory.createOptionalElement("AdditionalWhereExpression"
																						, "xs:string")
            , SnpResObject.getString("WSDLGenerator.UpdateDeleteFilterAdditionalWhereExpressionDoc")
          )
			};
			schemaEl.appendChild(
				xsFactory.createSequenceElement(
					getLocalName(UpdateDeleteFilter.class)
					, elems));
		}

		// QueryResponse holds only a required int NbAffected.
		if (mUsedTypes.contains(QueryResponse.class)) {
			Element[] elems = new Element[] {
					xsFactory.addDoc(
							xsFactory.createElement("NbAffected"
																						, "xs:int")
              , SnpResObject.getString("WSDLGenerator.QueryResponseNbAffectedDoc")
          )
			};
			schemaEl.appendChild(
				xsFactory.createSequenceElement(
					getLocalName(QueryResponse.class)
					, elems));
		} 
		
		// The entity gets one child element per column. Each child takes its XSD type from the
		// column's JDBC type, with the column description as its documentation.
		if (mUsedTypes.contains(ManagedEntity.class)) {
			
			// The array is sized to the column count and filled by index in iteration order, so
			// the element order follows the order getColumnsName returns.
			Element[] elems = new Element[mColumnsMeta.getColumnsName().size()];
			
			XsdJdbcDataTypeConvertion conv = 
				new XsdJdbcDataTypeConvertion();
			
			int i = 0;
			for (Iterator iter = mColumnsMeta.getColumnsName().iterator();
				iter.hasNext();) {
				String colName = (String) iter.next();
				
				int jdbcType = mColumnsMeta.getJDBCType(colName);			
				
				// The converter's type name gets the "xs:" prefix, for example a result of
				// "string" becomes "xs:string".
				String xsType = "xs:" + conv.getXSDType(jdbcType);
				
				// nullable is true for every column whatever the metadata says. The entity
				// sequence itself is also built nillable.
				boolean nullable = true;
        
        // Escape the XML special characters in the description, so that
        // the WSDL will be valid.
        String colDescription = 
          SnpsStringTools.escapeXMLChars(
              mColumnsMeta.getDescription(colName));
				
				elems[i++] = 
					xsFactory.addDoc(
							xsFactory.createElement(colName, xsType, "0", null, nullable)
              , colDescription);
			}
			
			schemaEl.appendChild(
				xsFactory.createNillableSequenceElement(
					getLocalName(ManagedEntity.class)
					, elems));
		}
		
		// ManagedEntityList holds only a list reference to the entity element.
		if (mUsedTypes.contains(ManagedEntityList.class)) {
			Element[] elems = new Element[] {
					xsFactory.createListRefElement(
							LOCAL_TYPES_PREFIX + ":" + getLocalName(ManagedEntity.class))
			};
      
			schemaEl.appendChild(
				xsFactory.createSequenceElement(
					getLocalName(ManagedEntityList.class), elems));
		}

		// UpdateFilter refers to the entity element for the new values and to the
		// UpdateDeleteFilter element for row selection. init added both of those classes whenever
		// UpdateFilter is used.
		if (mUsedTypes.contains(UpdateFilter.class)) {
			Element[] elems = new Element[] {
					xsFactory.addDoc(
							xsFactory.createRefElement(
									LOCAL_TYPES_PREFIX + ":" + getLocalName(ManagedEntity.class))
								,
                SnpResObject.getString("WSDLGenerator.UpdateFilterManagedEntityDoc")),
					xsFactory.addDoc(
							xsFactory.createRefElement(
									LOCAL_TYPES_PREFIX + ":" + getLocalName(UpdateDeleteFilter.class))
                ,
                SnpResObject.getString("WSDLGenerator.UpdateFilterUpdateDeleteFilterDoc")
            )
			};
			schemaEl.appendChild(
				xsFactory.createSequenceElement(getLocalName(UpdateFilter.class)
					, elems));
		} 

		// CDCQuery holds a required string SubscriberName and an optional int MaxRowCount.
		if (mUsedTypes.contains(CDCQuery.class)) {
			Element[] elems = new Element[] {
					xsFactory.addDoc(
							xsFactory.createElement(
									"SubscriberName"
									, "xs:string")
                  ,
                  SnpResObject.getString("WSDLGenerator.CDCQuerySubscriberNameDoc"))
					,
					xsFactory.addDoc(
							xsFactory.createOptionalElement("MaxRowCount"
																						, "xs:int")
                  ,
                  SnpResObject.getString("WSDLGenerator.CDCQueryMaxRowCountDoc"))
			};
			schemaEl.appendChild(
				xsFactory.createSequenceElement(getLocalName(CDCQuery.class)
					, elems));
		} 

		 
		// CDCManagedEntity wraps an entity reference with a string JrnFlag and a dateTime JrnDate.
		if (mUsedTypes.contains(CDCManagedEntity.class)) {
			Element[] elems = new Element[] {
					xsFactory.addDoc(
							xsFactory.createRefElement(LOCAL_TYPES_PREFIX + ":" + getLocalName(ManagedEntity.class))
                ,
                SnpResObject.getString("WSDLGenerator.CDCManagedEntityManagedEntityDoc"))
					,
					xsFactory.addDoc(
							xsFactory.createElement("JrnFlag", "xs:string")
						,
						SnpResObject.getString("WSDLGenerator.CDCManagedEntityJrnFlagDoc"))
					,
					xsFactory.addDoc(
							xsFactory.createElement("JrnDate", "xs:dateTime")
						,
						SnpResObject.getString("WSDLGenerator.CDCManagedEntityJrnDateDoc"))
			};
			schemaEl.appendChild(
				xsFactory.createSequenceElement(getLocalName(CDCManagedEntity.class), 
					elems));
		} 
		 
		// CDCManagedEntityList holds only a list reference to the CDCManagedEntity element.
		if (mUsedTypes.contains(CDCManagedEntityList.class)) {
			Element[] elems = new Element[] {
					xsFactory.createListRefElement(
							LOCAL_TYPES_PREFIX + ":" + getLocalName(CDCManagedEntity.class))
			};
			schemaEl.appendChild(
				xsFactory.createSequenceElement(getLocalName(CDCManagedEntityList.class)
					, elems));
		} 
		
		
		// For each operation, adds a Request element that references the input class's element and
		// a Response element that references the output class's element. These are the names the
		// messages point at when old style is off.
		if (!mOldStyle) {
      // Generate the Request/Response elements.
      ListIterator iter = mOperations.listIterator();

      while (iter.hasNext()) {
        WSDLOperationDescription operationDescription =
          (WSDLOperationDescription) iter.next();

        Element[] inputElem = new Element[] {
          xsFactory.createRefElement(
            LOCAL_TYPES_PREFIX + ":"
            + getLocalName(operationDescription.getInputType()))
        };
        schemaEl.appendChild(
          xsFactory.createSequenceElement(
            mSnpsQNames.getRequestElementName(
                operationDescription.getOpName()).getLocalPart()
            , inputElem));
        Element[] outputElem = new Element[] {
          xsFactory.createRefElement(
            LOCAL_TYPES_PREFIX + ":"
            + getLocalName(operationDescription.getOutputType()))
        };
        schemaEl.appendChild(
          xsFactory.createSequenceElement(
            mSnpsQNames.getResponseElementName(
                operationDescription.getOpName()).getLocalPart()
            , outputElem));
      }
    }
		
		return schemaEl;
	}

  protected String getServiceClassName() {
    return mServiceClassName;
  }

  /**
   * init overwrites this value on every generate call, so a value set here is replaced before any
   * generation uses it.
   */
  protected void setServiceClassName(String pServiceClassName) {
    mServiceClassName = pServiceClassName;
  }

  protected File getServiceClassPath() {
    return mServiceClassPath;
  }

  /**
   * init replaces this value from generate's first argument, and the ServiceClassLoader reads it
   * during the same init call.
   */
  protected void setServiceClassPath(File pServiceGenerationPath) {
    mServiceClassPath = pServiceGenerationPath;
  }

  protected String getServiceName() {
    return mServiceName;
  }

  protected File getWSDLFile() {
    return mWSDLFile;
  }
  
  /**
   * init replaces this value on each generate call, and generate then writes the serialized WSDL
   * to the file it holds.
   */
  protected void setWSDLFile(File pFile) {
    mWSDLFile = pFile;
  }
  
}
