/*
 * Converts a native-format input stream into SAX events. It parses the NXSD schema file, looks up
 * the named global root element in the schema's target namespace, builds a translator for that
 * pair and translates the stream straight into the supplied ContentHandler. The stage closes the
 * input stream it was given and clears the field, so each instance serves one call. Every failure
 * reaches the caller as the unchecked PipelineStageException.
 */
package oracle.odi.jdbc.driver.xml.io.impl;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.sax.SAXResult;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.CommonUtils;
import oracle.odi.jdbc.driver.xml.io.IInputProviderPipelineStage;
import oracle.odi.jdbc.driver.xml.io.IPipelineStage;
import oracle.odi.jdbc.driver.xml.io.exception.PipelineStageException;
import oracle.tip.pc.services.translation.framework.TranslationContext;
import oracle.tip.pc.services.translation.framework.TranslationException;
import oracle.tip.pc.services.translation.framework.Translator;
import oracle.tip.pc.services.translation.framework.TranslatorFactory;
import oracle.tip.pc.services.translation.framework.TranslatorType;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.schema.XSDException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;

public class ComplexFileToXmlInputStage extends AbstractPipelineStage implements
                                                                          IInputProviderPipelineStage<Object, ContentHandler> {

    private String mRootElementName;
    private File mNXSDFile;
    private InputStream mComplexFileInStream;
    private String mNXSDTranslatorType;

    /**
     * Creates an instance of ComplexFileToXmlInputStage and initializes all the variables
     * @param pPrevPipeline Previous Pipeline Stage
     * @param pNextPipeline Next Pipeline Stage
     * @param pPriority Priority of the stage.
     * @param pNXSDFile MetaModel For the file
     * @param pRootInput Input Source
     * @param pRootEltName The name of the root element
     * @param pNXSDTranslatorType String representing the Translator Type
     */
    public ComplexFileToXmlInputStage(IPipelineStage pPrevPipeline, IPipelineStage pNextPipeline, int pPriority,
                                      File pNXSDFile,InputStream pRootInput, String pRootEltName,
                                       String pNXSDTranslatorType){
        super(pPrevPipeline, pNextPipeline, pPriority);
        // The assert runs only when assertions are enabled; otherwise a null name passes unchecked
        // into schema.getElement.
        assert(pRootEltName != null);
        this.mNXSDFile = pNXSDFile;
        this.mComplexFileInStream = pRootInput;
        this.mRootElementName = pRootEltName;
        this.mNXSDTranslatorType = pNXSDTranslatorType;
    }


    @Override
    public Object provideInput(ContentHandler pHandler){

        FileInputStream nxsdFileInStream = null;
        try {
            TranslatorFactory translatorFactory = TranslatorFactory.getInstance();
            nxsdFileInStream = new FileInputStream(mNXSDFile);
            InputSource inputSource = new InputSource(nxsdFileInStream);
            // The system id gives the schema a base location, so relative includes or imports
            // inside the NXSD file resolve against the file's own directory.
            inputSource.setSystemId
                (CommonUtils.createURLStringFromFileLocation(mNXSDFile.getAbsolutePath()));
            XSDBuilder builder = new XSDBuilder();
            XMLSchema schema = builder.build(inputSource);
            
          
            // Only global elements in the target namespace are found. A local element, or one in
            // another namespace, yields null and the error below.
            XSDElement rootElement = schema.getElement(schema.getSchemaTargetNS(), mRootElementName);
            if( rootElement == null ){
                throw new PipelineStageException(ErrorMessageUtils.buildErrorMessage( "com.torrorix.jdbc.driver.resources.xmldrivermessages",
                "ComplexFileRootElementNotGlobal", mRootElementName));
            }
            
            Translator translator = null;
            // An empty or blank type uses the factory's default translator. Otherwise the name is
            // upper-cased first, so "json" and "JSON" pick the same translator type.
            if (!SnpsStringTools.isEmptyOrBlank(mNXSDTranslatorType))
                translator = translatorFactory.createTranslator(schema,rootElement,TranslatorType.getTranslatorTypeForVersion(mNXSDTranslatorType.toUpperCase()));
            else
                translator = translatorFactory.createTranslator(schema,rootElement);
            // The SAXResult pushes the translated content into the handler as events instead of
            // building a document; a fresh TranslationContext is used per call.
            translator.translateFromNative(mComplexFileInStream, new SAXResult(pHandler), new TranslationContext());
        } catch (TranslationException te) {
           throw new PipelineStageException(te);
        } catch (XSDException xe){
           throw new PipelineStageException(xe);
        } catch (FileNotFoundException fnfe){
           throw new PipelineStageException(fnfe);
        } catch (IOException ioe)    {
           throw new PipelineStageException(ioe);
        } catch(Exception e){
           // This also catches the PipelineStageException thrown for a missing root element, so
           // that case arrives wrapped, with the original as its cause.
           throw new PipelineStageException(e);
        } finally{
            // Close failures are swallowed so they cannot replace an exception already
            // propagating.
            if( nxsdFileInStream != null ){
                try {
                    nxsdFileInStream.close();
                    nxsdFileInStream = null;
                } catch (IOException e) {
                }
                
            }
            // The native input stream is closed on success and on failure alike, and the field is
            // nulled so the closed stream is not used again.
            if( mComplexFileInStream != null ){
                try {
                    mComplexFileInStream.close();
                    mComplexFileInStream = null;
                } catch (IOException e) {
                }
            }
        }
        
        return null;
    }
}
