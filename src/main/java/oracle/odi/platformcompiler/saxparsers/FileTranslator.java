/*
 * Streams an ODI export XML file through a SAX parser and writes a translated copy, rebuilding
 * each Object element from its Field children before printing it. It rewrites model technologies
 * and action groups, knowledge-module (KM) ids, column datatypes and lengths, KM option ids,
 * source-set KMs and reference objects according to a TranslationManifest. Objects are fixed in
 * document order, so later objects read state left by earlier ones: the last model, table,
 * interface (pop) and source set, two skip flags, and a map from original KM ids to the fields
 * that were rewritten. The constructor writes the header and prepares the manifest's datatype
 * matrix, translateFile drives the parse, and endDocument writes the footer and closes the output.
 */
package oracle.odi.platformcompiler.saxparsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.platformcompiler.OdiTechnologySwitchException;
import oracle.odi.platformcompiler.exceptions.EnumNotFoundException;
import oracle.odi.platformcompiler.exceptions.SAXExceptionHelper;
import oracle.odi.platformcompiler.objects.OdiExportDocument;
import oracle.odi.platformcompiler.objects.OdiExportField;
import oracle.odi.platformcompiler.objects.OdiExportGeneric;
import oracle.odi.platformcompiler.objects.OdiExportObject;
import oracle.odi.platformcompiler.objects.enums.FieldName;
import oracle.odi.platformcompiler.objects.enums.ObjectType;
import oracle.odi.platformcompiler.translation.DestDatatype;
import oracle.odi.platformcompiler.translation.TranslationManifest;
import oracle.odi.platformcompiler.translation.objects.KM;
import oracle.odi.platformcompiler.translation.objects.SourceSet;
import oracle.odi.platformcompiler.translation.objects.TechnoConv;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Translates an ODI export XML file into the target file.
 */
public class FileTranslator extends DefaultHandler
{
    /**
     * Passed to the manifest in the constructor to build the datatype matrix and check overridden
     * datatypes.
     */
    private OdiInstance      mOdiInstance;
    /**
     * Set by the parser before parsing starts; it is read only to print the current input line in
     * error output.
     */
    Locator                  mLocator;
    /**
     * Opened in the constructor, which writes the header; endDocument writes the footer and closes
     * it.
     */
    private PrintWriter      mOutWrite;
    private String           mSourceFilePath;
    /**
     * Source of the header and footer text that wrap the translated objects.
     */
    private OdiExportDocument mExpDocument;
    /**
     * The Object element being assembled; Field elements are added to it, and it is reset to null
     * once the object has been written.
     */
    private OdiExportObject  mCurrentObject;
    private OdiExportField   mCurrentField;
    private OdiExportGeneric mCurrentGeneric;
    /**
     * Collects the text of the open Field or Include element; characters() appends to it only
     * while mGetData is true.
     */
    private StringBuffer     mCurrentData;
    private boolean          mGetData;

    /**
     * Supplies every mapping used here: logical schemas, KMs, KM options, source sets, action
     * groups and datatypes.
     */
    private TranslationManifest mTranslationManifest;
    private int              mCount = 0;

    // stored objects for translation
    private OdiExportObject  mLastModelObject;
    /**
     * Lets columns of a standalone datastore export find their model id when no model object was
     * seen.
     */
    private OdiExportObject  mLastTableObject;
    /**
     * Read by fixPopCol and fixKMOptions, so the export must list an interface before its columns
     * and option usages.
     */
    private OdiExportObject  mLastPopObject;
    /**
     * Null unless the last source set had a translation, so option usages of an untranslated set
     * are left unchanged.
     */
    private OdiExportObject  mLastSourceSetObject;

    // set when a model is translated, so the next matching reference objects are skipped
    private boolean          mGetNextReferenceModelLschema;
    /**
     * Companion of the flag above, consumed by the first reference object of type 2100 after a
     * translated model.
     */
    private boolean          mGetNextReferenceModelTech;
    
    // remembers which object and field referenced a KM, together with the translated KM,
    // so that later KM reference objects can be updated.
    // original KM id -> List of referencers
    private static class KMReferencer {
        /**
         * Object whose KM field was rewritten; that field's getOldData still holds the original
         * id, which fixReference matches against.
         */
        private OdiExportObject mReferencerObject;
        private FieldName       mReferencerField;
        /**
         * Translated KM whose id and name replace the original in the matching reference object.
         */
        private KM              mNewReference;
        
        public KMReferencer(OdiExportObject pReferencerObject, FieldName pReferencerField, KM pNewReference) {
            mReferencerObject = pReferencerObject;
            mReferencerField = pReferencerField;
            mNewReference = pNewReference;
        }
    }
    /**
     * Insertion-ordered, with one list per original KM id; fixReference removes entries as
     * reference objects consume them and drops a list once it is empty.
     */
    private Map<Long, List<KMReferencer>> mKMReferencers = new LinkedHashMap<Long, List<KMReferencer>>();

    /**
     * Objects of these classes still pass through every fixer, but endElement never writes them to
     * the output.
     */
    private static final Set<String> EXCLUDED_CLASSES = new HashSet<String>();

    static
    {
        // Each entry is the fixed class-name prefix plus a suffix, so it must equal what
        // OdiExportObject.getClassName returns.
        EXCLUDED_CLASSES.add(buildClassName("Connect"));
        EXCLUDED_CLASSES.add(buildClassName("Lschema"));
        EXCLUDED_CLASSES.add(buildClassName("Pschema"));
        EXCLUDED_CLASSES.add(buildClassName("PschemaCont"));
        EXCLUDED_CLASSES.add(buildClassName("Context"));
        EXCLUDED_CLASSES.add(buildClassName("ReferencedObject"));
        EXCLUDED_CLASSES.add(buildClassName("Mtxt"));
        EXCLUDED_CLASSES.add(buildClassName("MorigTxt"));
    }

    /**
     * The target file is created, or truncated, before any parsing happens; a bad target path
     * fails here with an IOException.
     */
    public FileTranslator(String pSourceFilePath, String pTargetFilePath, TranslationManifest pTranslationManifest, OdiInstance pOdiInstance) throws IOException, OdiTechnologySwitchException
    {
        	mOdiInstance = pOdiInstance;
            mExpDocument = new OdiExportDocument();
            mSourceFilePath = pSourceFilePath;
            mTranslationManifest = pTranslationManifest;
            // ISO-8859-1 output: characters that cannot be encoded are written as the writer's
            // replacement character.
            mOutWrite = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pTargetFilePath), "ISO-8859-1"));
            mOutWrite.print(mExpDocument.getHeader());
            
            mTranslationManifest.buildDtMatrix(mOdiInstance);
            mTranslationManifest.checkOverriddenDataTypes(mOdiInstance);

    }

    /**
     * Appends the suffix to a fixed prefix, e.g. "Context" becomes the prefix followed by
     * "Context".
     */
    private static String buildClassName(String pString)
    {
        return "com.torrorix.dwg.dbobj.Snp" + pString;
    }

    /**
     * Recognises a datastore export by file name, e.g. "TAB_ORDERS.xml" gives true and "MOD_X.xml"
     * gives false.
     */
    private boolean isFileDataStoreExport() {
        return getFileName().startsWith("TAB_");
    }
    
    /**
     * Only the last path component is checked, so directory names never affect the TAB_ test.
     */
    private String getFileName() {
        File f = new File(mSourceFilePath);
        return f.getName();
    }
    
    /**
     * SAX may split one element's text into several calls, so each chunk is appended instead of
     * replacing the buffer.
     */
    @Override
    public void characters(char ch[], int start, int length)
    {
        if ((mGetData) && ((mCurrentField != null) || (mCurrentGeneric != null)))
        {
            StringBuffer data = new StringBuffer();
            for (int i = start; i < start + length; i++)
            {
                data.append(ch[i]);
            }
            mCurrentData.append(data);

        }
    }

    @Override
    public void setDocumentLocator(Locator pLocator)
    {
        mLocator = pLocator;
    }

    /**
     * Only Object, Field, Admin, SmartExportList and Include open any state; every other element
     * is ignored on start.
     */
    @Override
    public void startElement(String pUri, String pName, String pQName, Attributes pAtts) throws SAXException
    {

        try
        {
            if (pQName.equals("Object"))
            {
                // The class name is taken from the first attribute by position, so the export must
                // put it first.
                mCurrentObject = new OdiExportObject(pAtts.getValue(0));

            } else if (pQName.equals("Field"))
            {
                // An unknown name or type is reported by the catch blocks below through
                // SAXExceptionHelper.
                mCurrentField = new OdiExportField(pAtts.getValue("name"), pAtts.getValue("type"));
                mGetData = true;
                mCurrentData = new StringBuffer();
            }
            else if (pQName.equals("Admin") || pQName.equals("SmartExportList")) {
	            	// All attributes are copied by qualified name and value so the generic element
	            	// can be re-emitted unchanged.
	            	String[] attributes = new String[pAtts.getLength()];
	            	String[] values = new String[pAtts.getLength()];
	            	for (int i = 0; i < pAtts.getLength(); i++) {
	            		attributes[i] = pAtts.getQName(i);
	            		values[i] = pAtts.getValue(i);
	            	}
	                mCurrentGeneric = new OdiExportGeneric(pName, attributes,  values);
	            	if (!mCurrentGeneric.getQName().equals("Admin")) { // Admin node should be printed only at the end.
	            		mOutWrite.println(mCurrentGeneric.getStartingTag());
	            	}
            } else if (pQName.equals("Include")) {
            	// Include text is collected here and written as an indented Include element when
            	// the element ends.
            	mGetData = true;
            	mCurrentData = new StringBuffer();
            }
        } catch (EnumNotFoundException e)
        {
            SAXExceptionHelper.translateException(e);
        } catch (IllegalArgumentException e)
        {
            System.err.println("Error Getting Name " + pAtts.getValue("name"));
            SAXExceptionHelper.translateException(e);
        }

    }

    /**
     * Ends of Object, Field and generic elements drive all translation and output; other closing
     * tags write nothing.
     */
    @Override
    public void endElement(String pUri, String pLocalName, String pQName) throws SAXException
    {
        try
        {
            if (pQName.equals("Object"))
            {

                // Each fixer checks the object's class itself and returns without changes when it
                // does not apply.
                fixModel();
                fixDatastore();
                fixCol();
                fixPop();
                fixPopCol();
                fixSourceSet();
                fixReference();
                fixKMOptions();
                fixVarSeq();
                
                // The object is written once all fixers have run, so the output carries the
                // translated field values.
                if (!EXCLUDED_CLASSES.contains(mCurrentObject.getClassName()))
                {
                    mOutWrite.print(mCurrentObject.getXmlString());
                }
                if (mCount > 0)
                {
                    if (mCount++ % 1000 == 0)
                    {
                        System.out.println(mCount - 1);
                    }
                }
                mCurrentObject = null;
            } else if (pQName.equals("Field"))
            {
                if (mGetData)
                {
                    // The literal text "null" leaves the field without data; NUMBER fields are
                    // parsed as Long and all other types keep the text.
                    if (!mCurrentData.toString().equals("null"))
                    {
                        switch (mCurrentField.getType())
                        {
                            case NUMBER:
                                mCurrentField.setData(Long.valueOf(mCurrentData.toString()));
                                break;
                            default:
                            	mCurrentField.setData(mCurrentData.toString());
                                break;
                        }
                    }

                    mGetData = false;
                    mCurrentData = null;
                }
                // The field is added even when it has no data, so the object keeps every field of
                // the input.
                mCurrentObject.addField(mCurrentField);
                mCurrentField = null;

            }
            else if (mCurrentGeneric != null)
            {
            	// Still collecting text here means an Include element closed inside the open
            	// generic element.
            	if (mGetData) {
            		mOutWrite.print("\t"); // indent
            		mOutWrite.println(new OdiExportGeneric("Include", new String[0], new String[0]).getXmlString(mCurrentData.toString()));
                    mGetData = false;
                    mCurrentData = null;
            	}
            	else {
	            	// Admin was not printed on start, so the whole element is written now; other
	            	// generics only need their end tag.
	            	if (mCurrentGeneric.getQName().equals("Admin")) {
	            		mOutWrite.println(mCurrentGeneric.getXmlString(null));
	            	}
	            	else {
	            		mOutWrite.println(mCurrentGeneric.getEndTag());
	            	}
            		mCurrentGeneric = null;
            	}
            }
        } catch (SAXException e)
        {
            SAXExceptionHelper.translateException(e);
        }

    }

    /**
     * Acts only when the model's logical schema is in the manifest: it swaps the technology to the
     * target one, translates the action group and the three model KMs, then arms both skip flags
     * for fixReference.
     */
    private void fixModel() throws SAXException
    {
        if (ObjectType.MODEL.getClassName().equals(mCurrentObject.getClassName()))
        {
            String lSchema = mCurrentObject.getFieldByName(FieldName.LschemaName).getDataString();
            String actionGroup = mCurrentObject.getFieldByName(FieldName.DefActionGrp).getDataString();

            if (mTranslationManifest.getLSchemas().keySet().contains(lSchema))
            {
                // E.g. a schema mapped from technology A to technology B sets TechIntName to B.
                mCurrentObject.getFieldByName(FieldName.TechIntName).setData(mTranslationManifest.getLSchemas().get(lSchema).getTechnoTo());
                // translate also the ACTION_GROUP association
                if ((actionGroup != null) && (!actionGroup.equals("null"))) {
                	// The action group is looked up per logical schema, so the same group name can
                	// map differently for different schemas.
                	mCurrentObject.getFieldByName(FieldName.DefActionGrp).setData(mTranslationManifest.getActionGroup(lSchema, actionGroup));
                }
                // A model KM field without an id is left as it is; a KM id with no translation
                // raises an error.
                translateKMForCurrentObject(FieldName.ITrtKcm);
                translateKMForCurrentObject(FieldName.ITrtKjm);
                translateKMForCurrentObject(FieldName.ITrtKdm);
                mLastModelObject = mCurrentObject;
                mGetNextReferenceModelLschema = true;
                mGetNextReferenceModelTech = true;
            }
        }
    }
    /**
     * Every table is remembered, translated or not, for the standalone export case in fixCol.
     */
    private void fixDatastore()
    {
        if (ObjectType.TABLE.getClassName().equals(mCurrentObject.getClassName()))
        {
        	mLastTableObject = mCurrentObject;
        }
    }

    private void fixVarSeq() throws SAXException
    {
    }

    /**
     * Maps a column's datatype and length from the source to the target technology of its logical
     * schema; any failure, including a lookup on a missing object, is passed to
     * SAXExceptionHelper.
     */
    private void fixCol() throws SAXException 
    {
    	try {
	        if (ObjectType.COL.getClassName().equals(mCurrentObject.getClassName()))
	        {
	        	String lSchemaName;
	        	// With no model object in a TAB_ file, the schema comes from the manifest's
	        	// model-id map, keyed by the IMod of the last table.
	        	if (mLastModelObject == null && isFileDataStoreExport()) {
	        		// datastore export without its model: resolve the logical schema from the model id
	        		if (mTranslationManifest.getIModLogicalSchemaMaps().containsKey(mLastTableObject.getFieldByName(FieldName.IMod).getDataNumeric()) == false) {
	        			throw new SAXException("Model with ID " + mLastTableObject.getFieldByName(FieldName.IMod).getDataNumeric() + " is undefined");
	        		}
	        		lSchemaName = mTranslationManifest.getIModLogicalSchemaMaps().get(mLastTableObject.getFieldByName(FieldName.IMod).getDataNumeric());
	        	}
	        	else {
	        		lSchemaName = mLastModelObject.getFieldByName(FieldName.LschemaName).getDataString();
	        	}
	        	
	        	if (lSchemaName == null) {
	                SAXExceptionHelper.translateException("You are attempting to translate for a Model that has no defined Logical Schema");
	        	}
	        			
        		// Columns of schemas absent from the manifest are written unchanged.
        		if (mTranslationManifest.getLSchemas().containsKey(lSchemaName))
	            {
	                OdiExportField datatype = mCurrentObject.getFieldByName(FieldName.SourceDt);
	                OdiExportField length = mCurrentObject.getFieldByName(FieldName.Longc);
	
	                if (datatype.getDataString() != null)
	                {
	                    TechnoConv lSchemaXForm = mTranslationManifest.getLSchemas().get(lSchemaName);
	                    // The current length is passed, or null when the column has none, so the
	                    // datatype mapping can depend on length.
	                    DestDatatype targetDt = mTranslationManifest.getXLateDT(lSchemaXForm.getTechnoFrom(), datatype.getDataString(), lSchemaXForm.getTechnoTo(), length.getDataNumeric() != null ? Long.valueOf(length.getDataNumeric().longValue()) : null);
	
	                    // A null result means the manifest has no rule for this source datatype,
	                    // and translation stops with an error.
	                    if (targetDt == null)
	                    {
	                        throw new SAXException("Unmapped Datatype conversion (" + lSchemaXForm.getTechnoFrom() + "."  + datatype.getDataString() + "->" + lSchemaXForm.getTechnoTo() + ")");
	                    }
	
	                    datatype.setData(targetDt.getDatatypeCode());
	                    // The length is overwritten only when the mapping yields one, e.g. if the
	                    // mapping returns null for a length of 30, Longc keeps 30.
	                    Long len = targetDt.getLength(length.getDataNumeric() != null ? Long.valueOf(length.getDataNumeric().toString()) : null);
	                    if (len != null) {
	                    	length.setData(len);
	                    }
	                }
	            }
	
	        }
    	}
    	catch (Exception e) {
    		SAXExceptionHelper.translateException(e);
    	}
    }

    /**
     * Translates an interface's integration KM, which must have a translation, and its check KM,
     * which is optional, when the manifest covers its logical schema.
     */
    private void fixPop() throws SAXException
    {
        if (ObjectType.POP.getClassName().equals(mCurrentObject.getClassName()))
        {
        	// Interfaces outside translated schemas are still remembered below for their columns
        	// and option usages.
        	if (mTranslationManifest.doTranslateLogicalSchema(mCurrentObject.getFieldByName(FieldName.LschemaName).getDataString())) {
	            // there are two knowledge modules to translate
	            if (mTranslationManifest.containsKM(mCurrentObject.getFieldByName(FieldName.LschemaName).getDataString(), mCurrentObject.getFieldByName(FieldName.ITrtKim).getDataNumeric()))
	            {
	                translateKMForCurrentObject(FieldName.ITrtKim);
	            }
	            else {
	            	// The error names the interface, the schema and the untranslatable KM to help
	            	// locate the problem.
	            	SAXExceptionHelper.translateException("Issue with interface " +  mCurrentObject.getFieldByName(FieldName.PopName).getDataString() + " - Logical Schema " + mCurrentObject.getFieldByName(FieldName.LschemaName).getDataString() + " has no translation for KM "
                                                                          + mTranslationManifest.getKMById(mCurrentObject.getFieldByName(FieldName.ITrtKim).getDataNumeric()));
	            }
	            // KCM may be null
	            if (mCurrentObject.getFieldByName(FieldName.ITrtKcm).getData() != null) {
		            if (mTranslationManifest.containsKM(mCurrentObject.getFieldByName(FieldName.LschemaName).getDataString(),
	                                                    mCurrentObject.getFieldByName(FieldName.ITrtKcm).getDataNumeric()))
		            {
		                translateKMForCurrentObject(FieldName.ITrtKcm);
		            }
		            else
		            {
		            	SAXExceptionHelper.translateException("Logical Schema " + mCurrentObject.getFieldByName(FieldName.LschemaName).getDataString() + " has no translation for KM "
                                                                          + mTranslationManifest.getKMById(mCurrentObject.getFieldByName(FieldName.ITrtKcm).getDataNumeric()));
		            }
	            }
        	}
            // Set for every interface so fixPopCol and fixKMOptions always use the closest
            // preceding one.
            mLastPopObject = mCurrentObject;
        }
    }

    /**
     * A field without a KM id is skipped; otherwise the translated KM is looked up by the object's
     * logical schema and id.
     */
    private void translateKMForCurrentObject(FieldName pFieldName) throws SAXException
    {
    	Long km = mCurrentObject.getFieldByName(pFieldName).getDataNumeric();
    	if (km != null) {
	        KM xLatekm = mTranslationManifest.getKM(mCurrentObject.getFieldByName(FieldName.LschemaName).getDataString(), km);
	        translateKMForCurrentObject(pFieldName, xLatekm);
    	}
    }

    /**
     * The referencer is registered before the field is overwritten, because the map key is the
     * field's current, still original, KM id.
     */
    private void translateKMForCurrentObject(FieldName pFieldName, KM pTranslatedKM) throws SAXException
    {
        if (pTranslatedKM == null) {
            throw new SAXException("Could not translate KM referenced by field " + pFieldName.toString() + " on current object " + mCurrentObject.getXmlString().toString());
        }
        addKMReferencer(mCurrentObject.getFieldByName(pFieldName).getDataNumeric(), new KMReferencer(mCurrentObject, pFieldName, pTranslatedKM));
        // After this the field holds the new id while its old data keeps the original, which
        // fixReference and fixKMOptions read.
        mCurrentObject.getFieldByName(pFieldName).setData(pTranslatedKM.getITrt());
    }

    // returns false if a user exit could not be mapped to an option of the translated KM
    private boolean fixKMOptions() throws SAXException
    {
        boolean result = true;
        try {
	        if (ObjectType.UEUSED.getClassName().equals(mCurrentObject.getClassName()))
	        {
	            OdiExportObject lastObject = null;
	            
	            if (mCurrentObject.getFieldByName(FieldName.FkType).getDataString().equals("SNP_POP")) {
	            	lastObject = mLastPopObject;
	            }
	            else if (mCurrentObject.getFieldByName(FieldName.FkType).getDataString().equals("SNP_MODEL")) {
	            	lastObject = mLastModelObject;
	            }
	            
	            if (lastObject != null) { // option usage for an interface or a model
	                if (mTranslationManifest.doTranslateLogicalSchema(lastObject.getFieldByName(FieldName.LschemaName).getDataString())) {
		            	OdiExportField iUserExit = mCurrentObject.getFieldByName(FieldName.IUserExit);
		                String lSchemaName = lastObject.getFieldByName(FieldName.LschemaName).getDataString();
		                // The original KM is found from the option id, then translated through the
		                // parent's logical schema to get the destination KM.
		                KM origKM = mTranslationManifest.getKMbyOptionID(iUserExit.getDataNumeric());
		                KM destKM = mTranslationManifest.getKM(lSchemaName, origKM.getITrt());
		    			result = convertUserExit(iUserExit, origKM.getITrt(), destKM.getITrt());
	                }
	            }
	            else if (mCurrentObject.getFieldByName(FieldName.FkType).getDataString().equals("SNP_SRC_SET") && mLastSourceSetObject != null) {
	        		// For a source set the field's old and new KM ids already give the original
	        		// and destination KMs.
	        		result = convertUserExit(mCurrentObject.getFieldByName(FieldName.IUserExit), mLastSourceSetObject.getFieldByName(FieldName.ITrtKlm).getOldDataNumeric(), mLastSourceSetObject.getFieldByName(FieldName.ITrtKlm).getDataNumeric());
	            }
	        }
        }
        catch (Exception e) {
        	System.out.println(mCurrentObject.getXmlString());
        	SAXExceptionHelper.translateException(e);
        }
        return result;
    }

    /**
     * Asks the manifest for the destination KM's option matching this option of the original KM;
     * with no match the field keeps its id and false is returned.
     */
    private boolean convertUserExit(OdiExportField pUserExit, Long pOrigLKM, Long pDestLKM) throws OdiTechnologySwitchException {
        Long newOptionId = mTranslationManifest.getNewKMOptionID(pUserExit.getDataNumeric(), mTranslationManifest.getKMById(pOrigLKM), mTranslationManifest.getKMById(pDestLKM));
        if (newOptionId != null) {
        	pUserExit.setData(newOptionId);
        	return true;
        }
    	return false;
    }
	
    /**
     * Same datatype and length mapping as fixCol, but the logical schema comes from the last
     * interface instead of a model.
     */
    private void fixPopCol() throws SAXException
    {
    	try {
	        if (ObjectType.POPCOL.getClassName().equals(mCurrentObject.getClassName())) {
		        // Interface columns are translated only when their interface's schema is
		        // translated.
		        if (mTranslationManifest.doTranslateLogicalSchema(mLastPopObject.getFieldByName(FieldName.LschemaName).getDataString())) {
		            OdiExportField datatype = mCurrentObject.getFieldByName(FieldName.SourceDt);
		            OdiExportField length = mCurrentObject.getFieldByName(FieldName.Longc);
		
		            if (datatype.getDataString() != null)
		            {
			                TechnoConv lSchemaXForm = mTranslationManifest.getLSchemas().get(mLastPopObject.getFieldByName(FieldName.LschemaName).getDataString());
			                DestDatatype targetDt = mTranslationManifest.getXLateDT(lSchemaXForm.getTechnoFrom(), datatype.getDataString(), lSchemaXForm.getTechnoTo(), length.getDataNumeric() != null ? Long.valueOf(length.getDataNumeric()
			                                                                                                                                                               .longValue()) : null);
			
			                if (targetDt == null)
			                {
			                    throw new SAXException("Unmapped Datatype conversion (" + lSchemaXForm.getTechnoFrom() + "."  + datatype.getDataString() + "->" + lSchemaXForm.getTechnoTo() + ")");
			                }
			
			                datatype.setData(targetDt.getDatatypeCode());
			                Long len = targetDt.getLength(length.getDataNumeric() != null ? Long.valueOf(length.getDataNumeric().toString()) : null);
			                if (len != null) {
			                	length.setData(len);
			                }
		            }
		        }
	        }
    	}
    	catch (Exception e) {
    		SAXExceptionHelper.translateException(e);
    	}
    }

    /**
     * Source sets found in the manifest get their KLM field translated and become the source set
     * used by later option usages.
     */
    private void fixSourceSet() throws SAXException {
    	try {
	    	if (ObjectType.SRCSET.getClassName().equals(mCurrentObject.getClassName())) {
	    		Long iSrcSet = mCurrentObject.getFieldByName(FieldName.ISrcSet).getDataNumeric();
	    		// Reset for every source set so an untranslated one never passes on the previous
	    		// set's KMs.
	    		mLastSourceSetObject = null;
	    		// The probe key is built from the source-set id alone, with no other value.
	    		if (mTranslationManifest.getSourceSets().containsKey(new SourceSet(null, iSrcSet))) {
	    			KM xLatekm = mTranslationManifest.getSourceSets().get(new SourceSet(null, iSrcSet));
	    			translateKMForCurrentObject(FieldName.ITrtKlm, xLatekm);
	    			mLastSourceSetObject = mCurrentObject;
	    		}
	    	}
    	}
	   	catch (Exception e) {
	   		System.err.println("Line:" + mLocator.getLineNumber());
			SAXExceptionHelper.translateException(e);
		}
    }
   
    /**
     * Several objects can share one original KM id; their referencers are kept in encounter order
     * under that id.
     */
    private void addKMReferencer(Long pITrt, KMReferencer pKmReferencer) {
    	List<KMReferencer> referencers = mKMReferencers.get(pITrt);
    	if (referencers == null) {
    		mKMReferencers.put(pITrt, referencers = new ArrayList<KMReferencer>() );
    	}
    	referencers.add(pKmReferencer);
    }
    
    /**
     * Rewrites reference objects: the first 1200 and the first 2100 after a translated model are
     * marked ignored, and each 3600 is pointed at its translated KM.
     */
    private void fixReference() throws SAXException {
    	try {
	    	if (ObjectType.REFERENCEOBJECT.getClassName().equals(mCurrentObject.getClassName())) {
	    		// A reference object without IObject data fails here and goes to the catch below.
	    		Integer iObject = mCurrentObject.getFieldByName(FieldName.IObject).getDataNumeric().intValue();
	    		OdiExportField objectPKasString = mCurrentObject.getFieldByName(FieldName.ObjectPKasString);
	    		OdiExportField description = mCurrentObject.getFieldByName(FieldName.Description);
	    		switch (iObject) {
	    		    case 1200:
	    		    	// skip the first such reference following a translated model
	    		    	if (mGetNextReferenceModelLschema) {
	    		    		mCurrentObject.setIgnore(true);
	    		    		mGetNextReferenceModelLschema = false;
	    		    	}
	    		    	break;	
	    		    
	    		    case 2100:
	    		    	if (mGetNextReferenceModelTech) {
	    		    		mCurrentObject.setIgnore(true);
	    		    		mGetNextReferenceModelTech = false;
	    		    	}
	    		    	break;

	    		    case 3600: // SNP_TRT
		    			// The primary-key text is the original KM id, so a non-numeric value
		    			// raises an exception handled below.
		    			Long kmId = Long.valueOf(objectPKasString.getDataString());
		    			if (mKMReferencers.containsKey(kmId)) {
		    	    		Iterator<KMReferencer> it = mKMReferencers.get(kmId).iterator();
		    	    		while (it.hasNext()) {
		    	    			KMReferencer kmReferencer = it.next();
		    	    			// Matches the first remaining referencer whose original field
		    	    			// value equals the key text.
		    	    			if (objectPKasString.getDataString().equals(String.valueOf(kmReferencer.mReferencerObject.getFieldByName(kmReferencer.mReferencerField).getOldData()))) {
		    	    				objectPKasString.setData(kmReferencer.mNewReference.getITrt().toString());
		    	    				// Replaces everything after "#SNP_TRT : " with the new name,
		    	    				// e.g. "#SNP_TRT : KM A" becomes "#SNP_TRT : KM B".
		    	    				description.setData(description.getDataString().replaceAll("\\Q#SNP_TRT : \\E(.+)", "#SNP_TRT : " + kmReferencer.mNewReference.getName()));
		    	    				// The used referencer is removed so the next reference to the
		    	    				// same original KM matches the next referencer.
		    	    				it.remove();
		    	    				break;
		    	    			}
		    	    		}
		    	    		if (mKMReferencers.get(kmId).isEmpty()) {
		    	    			mKMReferencers.remove(kmId);
		    	    		}
		    			}
	    		    	break;
	    		}
	    	}
        }
        catch (Exception e) {
            // Prints the line, the manifest's KMs and the last interface's schema and original KM
            // before passing the error on.
            System.err.println("Line: " + mLocator.getLineNumber());
            System.err.println(mTranslationManifest.getKMs());
            System.err.println(mLastPopObject.getFieldByName(FieldName.LschemaName).getDataString() + ","+ mLastPopObject.getFieldByName(FieldName.ITrtKim).getOldDataNumeric());
            e.printStackTrace();
            SAXExceptionHelper.translateException(e);
        }
    }
    /**
     * Only reached when parsing completes; closing the writer flushes every translated object to
     * the file.
     */
    @Override
    public void endDocument() throws SAXException
    {

        mOutWrite.print(mExpDocument.getFooter());
        mOutWrite.close();
    }


    /**
     * Parses the source file with this object as both the content handler and the error handler.
     */
    public void translateFile() throws FileNotFoundException, SAXException, IOException
    {
        /* Get a parser that we can configure */
        XMLReader xr = XMLReaderFactory.createXMLReader();
        // External general and parameter entities are not loaded, so parsing reads only the source
        // file.
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        /* Register this class as content and error handler */
        xr.setContentHandler(this);
        xr.setErrorHandler(this);

        /* Parse the XML data */
        FileInputStream r = new FileInputStream(mSourceFilePath);
        try
        {

            // The input stream is closed in the finally block whether or not parsing succeeds.
            xr.parse(new InputSource(r));
        } finally
        {
            r.close();
        }
    }


}
