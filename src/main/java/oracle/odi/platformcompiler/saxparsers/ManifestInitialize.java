/*
 * Reads an exported XML file with a SAX parser and fills a TranslationManifest from the objects it
 * holds. loadFile drives the parse. startElement opens an export object or one of its fields,
 * characters gathers the field text, and endElement stores each finished field on its object. When
 * an object closes, endElement files it in the manifest according to its class. The project id and
 * name, the last interface object and the first interface's context are kept between objects, so
 * the order of the export matters: projects or folders before source sets and sequences, knowledge
 * modules before their options, and an interface before its source sets.
 */
package oracle.odi.platformcompiler.saxparsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.core.OdiInstance;
import oracle.odi.platformcompiler.OdiTechnologySwitchException;
import oracle.odi.platformcompiler.exceptions.EnumNotFoundException;
import oracle.odi.platformcompiler.exceptions.SAXExceptionHelper;
import oracle.odi.platformcompiler.objects.OdiExportField;
import oracle.odi.platformcompiler.objects.OdiExportObject;
import oracle.odi.platformcompiler.objects.enums.FieldName;
import oracle.odi.platformcompiler.objects.enums.ObjectType;
import oracle.odi.platformcompiler.translation.TranslationManifest;
import oracle.odi.platformcompiler.translation.objects.KM;
import oracle.odi.platformcompiler.translation.objects.KMOption;
import oracle.odi.platformcompiler.translation.objects.SourceSet;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This Class is used to parse an xml export file and to populate a
 * translation manifest from the xml file
 * 
 */
public class ManifestInitialize extends DefaultHandler {

	private OdiInstance mOdiInstance;

	/**
	 * Object being assembled from its Object start tag until its end tag, where it is filed in the
	 * manifest; fields are attached to it as each Field element closes.
	 */
	private OdiExportObject mCurrentObject;
	private OdiExportField mCurrentField;
	/**
	 * Text of the open Field; characters appends to it because the parser may deliver one
	 * element's text in several chunks.
	 */
	private StringBuffer mCurrentFieldData;
	/**
	 * True from a Field start tag until the next end tag of any element, so only text inside a
	 * field is gathered.
	 */
	private boolean mGetData;
	/**
	 * Project id shared by later objects. It is set by a Project object, or by the first Folder
	 * when no Project came first, and it is read when source sets and source tables are filed.
	 */
	private Long mIProject;
	/**
	 * Used to qualify project sequence names; when the id comes from a Folder with id 42, the name
	 * becomes PROJECTID_42.
	 */
	private String mProjectName;
	private TranslationManifest mTranslationManifest;
	private String mSourceFilePath;
	/**
	 * Most recent interface object; source sets take their logical schema from it, so each source
	 * set must follow its interface in the file.
	 */
	private OdiExportObject mLastPopObject;
	/**
	 * Interface whose context first set the manifest's context code; it is named in the error when
	 * a later interface uses another context.
	 */
	private OdiExportObject mFirstPopContext;

	/**
	 * The Constructor takes in the FileName, the translation manifest to
	 * populate and an ODI instance
	 * 
	 * @param pSourceFilePath
	 *            - the name of the export file to be parsed
	 * @throws OdiTechnologySwitchException
	 *            - if the file is not an XML export
	 */
	public ManifestInitialize(String pSourceFilePath,
			TranslationManifest pTranslationManifest,
			OdiInstance pOdiInstance) throws OdiTechnologySwitchException {
		// The path is trimmed and compared without regard to case, so "Export.XML " passes and
		// "export.zip" is rejected; a null path fails here with a NullPointerException.
		if (!pSourceFilePath.trim().toLowerCase().endsWith(".xml")) {
			throw new OdiTechnologySwitchException("The file " + pSourceFilePath
					+ " cannot be converted. Only XML exports are supported.");
		}
		mTranslationManifest = pTranslationManifest;
		mSourceFilePath = pSourceFilePath;
		mOdiInstance = pOdiInstance;
	}

	public void characters(char[] ch, int start, int length) {
		// Text outside a Field, or text arriving after any end tag has cleared mGetData, is
		// ignored.
		if (mGetData && (mCurrentField != null)) {
			StringBuffer data = new StringBuffer();
			// Only the slice from start to start+length belongs to this call; the rest of ch may
			// hold other data.
			for (int i = start; i < start + length; i++) {
				data.append(ch[i]);
			}
			mCurrentFieldData.append(data);
		}
	}

	public void startElement(String uri, String name, String qName, Attributes atts)
			throws SAXException {
		try {
		    if (qName.equals("Object")) {
		        // The object is built from its first attribute by position, whatever that
		        // attribute is called.
		        mCurrentObject = new OdiExportObject(atts.getValue(0));
		    }
		    if (qName.equals("Field")) {
                // Each Field replaces the current field and starts a fresh text buffer; the field
                // joins mCurrentObject only when its end tag arrives.
                mCurrentField = new OdiExportField(atts.getValue("name"),
                        atts.getValue("type"));
                mGetData = true;
		        mCurrentFieldData = new StringBuffer();
		    }
			
		} catch (EnumNotFoundException e) {
			// Unknown enum values and bad arguments from the object or field constructors go to
			// SAXExceptionHelper; for an IllegalArgumentException the field's name attribute is
			// printed first.
			SAXExceptionHelper.translateException(e);
		} catch (IllegalArgumentException e) {
			System.err.println("Error Getting Name " + atts.getValue("name"));
			SAXExceptionHelper.translateException(e);
		}
	}
	
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	try {
    		// Cleared at every end tag so that text between elements is not added to a field.
    		mGetData=false;
    		if (qName.equals("Object")) {
    		    
    			// Any of four logical schema fields marks the object as using a logical schema.
    			// The name is taken from LschemaName, then DefLschemaName, then WsLschemaName, so
    			// an object carrying only ColLschemaName leaves the name null and no logical
    			// schema is added.
    			if (mCurrentObject.containsField(FieldName.LschemaName, false) || mCurrentObject.containsField(FieldName.DefLschemaName, false) || mCurrentObject.containsField(FieldName.ColLschemaName, false) || mCurrentObject.containsField(FieldName.WsLschemaName, false)) {
    				//We have a logical schema so get the name of the logical schema
    				String lSchemaName = null;
    				if (mCurrentObject.containsField(FieldName.LschemaName, false)) {
    					lSchemaName = mCurrentObject.getFieldByName(FieldName.LschemaName).getDataString();
    				} else if (mCurrentObject.containsField(FieldName.DefLschemaName, false)) {
    					lSchemaName = mCurrentObject.getFieldByName(FieldName.DefLschemaName).getDataString();				
    				} else if (mCurrentObject.containsField(FieldName.WsLschemaName, false)) {
    					lSchemaName = mCurrentObject.getFieldByName(FieldName.WsLschemaName).getDataString();						
    				}
    				
    				//The default technology of the logical schema is the technology marked as technology oracle unless overridden in the config file
    				String techCode = "ORACLE";
    				
    				// The technology starts as ORACLE and is replaced by this schema's entry in
    				// the override map when one exists.
    				if (mTranslationManifest.getOrigLSchemaTech().get(lSchemaName) != null) {
    					techCode = mTranslationManifest.getOrigLSchemaTech().get(lSchemaName);
    				}
    				
    				//If we have a model (the ODI object type) we can find the technology code in the model rather than defaulting it
    				if (mCurrentObject.getClassName().equals(ObjectType.MODEL.getClassName())) {
    					// A Model's own technology takes precedence over both the default and any
    					// override, and its default action group is recorded under the schema
    					// name.
    					techCode = mCurrentObject.getFieldByName(FieldName.TechIntName).getDataString();
    					if (lSchemaName != null) {
    						mTranslationManifest.addActionGroup(lSchemaName,mCurrentObject.getFieldByName(FieldName.DefActionGrp).getDataString());
    					} else {
    						SAXExceptionHelper.translateException("Logical Schema Cannot be null in a Model Object");
    					}
    				}
    				// For example, a non-model object with schema SRC and no override adds SRC
    				// with technology ORACLE.
    				if (lSchemaName != null) {
    					mTranslationManifest.addLogicalSchema(lSchemaName,techCode);
    				}
    			}
    			// A Project's id and ProjectName replace any earlier values; the Folder branch
    			// below fills them only when no id is set yet.
    			if (mCurrentObject.getClassName().equals(ObjectType.PROJECT.getClassName())) {
    				mIProject = mCurrentObject.getFieldByName(FieldName.IProject).getDataNumeric();
    				mProjectName = mCurrentObject.getFieldByName("ProjectName").getDataString();
    			} else if (mCurrentObject.getClassName().equals(ObjectType.FOLDER.getClassName())) {
    				if (mIProject == null) {
    					mIProject = mCurrentObject.getFieldByName(FieldName.IProject).getDataNumeric();
    					mProjectName = "PROJECTID_" + mIProject;
    				}
        		} else if (mCurrentObject.getClassName().equals(ObjectType.TABLE.getClassName())) {
					// Tables add their model id only when the export file's name starts with TAB_,
					// as in TAB_ORDERS.xml.
					if (isFileDataStoreExport()) {
	    				mTranslationManifest.addIMod(mCurrentObject.getFieldByName(FieldName.IMod).getDataNumeric());
	    			}
        		} else if (mCurrentObject.getClassName().equals(ObjectType.TRT.getClassName()) && mCurrentObject.getFieldByName(FieldName.TrtType).getDataString().contains("K") ) {
        			// Only procedures whose type contains K get here. Multi-connect is true when
        			// KimMultiDserver is 1 and is forced off for type KR, so a KR module with flag
        			// 1 is still single-connect.
        			boolean multiConnect = mCurrentObject.getFieldByName(FieldName.KimMultiDserver).getDataString().equals("1");
        			
        			if (mCurrentObject.getFieldByName(FieldName.TrtType).getDataString().equals("KR")) {
        				multiConnect = false;
        			}
    				KM kmToAdd = new KM(mCurrentObject.getFieldByName(FieldName.IProject).getDataNumeric(),
        						mCurrentObject.getFieldByName(FieldName.ITrt).getDataNumeric(),
        						mCurrentObject.getFieldByName(FieldName.TrtName).getDataString(), 
        						multiConnect);
        			mTranslationManifest.addKMtoList(kmToAdd);
        		} else if (mCurrentObject.getClassName().equals(ObjectType.USEREXIT.getClassName())) {
        			// Options attach to a KM already in the manifest with the same id; an option
        			// whose module has not been added yet is dropped without an error.
        			KM kmToAddOptionsTo = mTranslationManifest.getKMById(mCurrentObject.getFieldByName(FieldName.ITrt).getDataNumeric());
        			
        			if (kmToAddOptionsTo != null) {
	        			kmToAddOptionsTo.addOption(new KMOption(mCurrentObject.getFieldByName(FieldName.IUserExit).getDataNumeric(),
	        					mCurrentObject.getFieldByName(FieldName.UeName).getDataString()));
        			} 
        		} else if (mCurrentObject.getClassName().equals(ObjectType.POP.getClassName())) {
        			// The first interface sets the manifest's context code; any later interface
        			// with a different optimization context is reported with both interface names.
        			mLastPopObject = mCurrentObject;
        			String optimizationContext = mCurrentObject.getFieldByName(FieldName.OptCtxCode).getDataString();
        			if (mTranslationManifest.getContextCode() == null) {
        				mTranslationManifest.setContextCode(optimizationContext);
        				mFirstPopContext = mLastPopObject;
        			} else {
        				if (!mTranslationManifest.getContextCode().equals(optimizationContext)) {
        					SAXExceptionHelper.translateException("Interface " + mLastPopObject.getFieldByName(FieldName.PopName).getDataString() +
        							" references a different context than interface " + mFirstPopContext.getFieldByName(FieldName.PopName).getDataString());
        				}
        			}
        		} else if (mCurrentObject.getClassName().equals(ObjectType.SRCSET.getClassName())) {
        			// Each source set is keyed by the current project id and its own id. It is
        			// paired with the last interface's logical schema and with a KM built from its
        			// ITrtKlm id, with no name and multi-connect on.
        			mTranslationManifest.addLSchemaConvToSourceSetList(
	        				new SourceSet(mIProject,mCurrentObject.getFieldByName(FieldName.ISrcSet).getDataNumeric()),null, 
	        				mLastPopObject.getFieldByName(FieldName.LschemaName).getDataString(),
	        				new KM(mIProject,mCurrentObject.getFieldByName(FieldName.ITrtKlm).getDataNumeric(),null,true));

        		} else if (mCurrentObject.getClassName().equals(ObjectType.SEQUENCE.getClassName())) {
        			// Only sequences whose IndStd is 2 are added as native sequences; those with a
        			// project id are prefixed with the project name, so SEQ_ID in project SALES
        			// becomes SALES.SEQ_ID.
        			if ("2".equals(mCurrentObject.getFieldByName("IndStd").getDataString())) {
        				String seqName = mCurrentObject.getFieldByName("SeqName").getDataString();
        				if (mCurrentObject.containsField(FieldName.IProject, false)) {
        					seqName = mProjectName + "." + seqName;
        				}
        				mTranslationManifest.addNativeSequence(mCurrentObject.getFieldByName(FieldName.LschemaName).getDataString(), seqName);
        			}

        		} else if  (mCurrentObject.getClassName().equals(ObjectType.SOURCETAB.getClassName())) {
        			// Source tables without a source set id are skipped; the others map their
        			// source set, under the current project id, to their logical schema.
        			if (mCurrentObject.getFieldByName(FieldName.ISrcSet).getDataNumeric() != null) {
	        			mTranslationManifest.addLSchemaConvFromSourceSetList(
	        					new SourceSet(mIProject,
	        					mCurrentObject.getFieldByName(FieldName.ISrcSet).getDataNumeric()),
	        					mCurrentObject.getFieldByName(FieldName.LschemaName).getDataString());
        			}
        		}
    		}
    		if (qName.equals("Field")) {
    			// A field whose text is exactly null keeps no data but is still added to the
    			// object.
    			if (!mCurrentFieldData.toString().equals("null")) {
    				switch (mCurrentField.getType()) {
    					case NUMBER :
    						// NUMBER fields are parsed as Long, so the text 12 becomes 12L;
    						// non-numeric text throws here and is handled by the catch below.
    						mCurrentField.setData(Long.valueOf(mCurrentFieldData.toString()));
    						break;
    					default :
    						mCurrentField.setData(mCurrentFieldData.toString());
    						break;
    				}
    			}
    			// A Field that arrives before any Object finds mCurrentObject null and goes to the
    			// catch below.
    			mCurrentObject.addField(mCurrentField);
    		}
    	} catch (Exception e) {
			// Any exception raised while filing an object or a field is passed to
			// SAXExceptionHelper.
			SAXExceptionHelper.translateException(e);
    	}

    }

    public void endDocument() throws SAXException {
    }
    
    /**
     * Runs the parse after construction; every callback above runs inside this call and fills the
     * manifest in place.
     */
    public void loadFile() throws FileNotFoundException, SAXException, IOException{
    	// Secure processing limits what the parser will expand or resolve while reading the
    	// export. It is set on the factory, which every JAXP parser accepts, not on the reader.
    	XMLReader xr;
    	try {
    		SAXParserFactory factory = SAXParserFactory.newInstance();
    		factory.setNamespaceAware(true);
    		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    		xr = factory.newSAXParser().getXMLReader();
    	} catch (ParserConfigurationException e) {
    		throw new SAXException(e);
    	}
    	// This handler also serves as the error handler, so parse errors reach error and
    	// fatalError below.
    	xr.setContentHandler(this);
        xr.setErrorHandler(this);
        // The file is read as bytes, so the parser decodes it with the encoding the XML declares.
        FileInputStream r = new FileInputStream(mSourceFilePath);
        // The stream is closed whether parsing ends normally or with an exception.
        try {
        	xr.parse(new InputSource(r));
        } finally {
        	r.close();
        }
    }
    
    private boolean isFileDataStoreExport() {
		// Decided by the file's own name alone; the directory part of the path is ignored.
		return getFileName().startsWith("TAB_");
	}

	private String getFileName() {
		return new File(mSourceFilePath).getName();
	}

    /**
     * Recoverable errors are printed, and the method returns without rethrowing.
     */
    public void error(SAXParseException s) throws SAXParseException {
        s.printStackTrace();
    }
    
    /**
     * Fatal errors are printed and are not rethrown from here.
     */
    public void fatalError(SAXParseException s) throws SAXException {
    	s.printStackTrace();
    }

	/**
	 * Returns the manifest passed to the constructor, which is filled only once loadFile has run.
	 */
	public TranslationManifest getTranslationManifest() {
		return mTranslationManifest;
	}

}
