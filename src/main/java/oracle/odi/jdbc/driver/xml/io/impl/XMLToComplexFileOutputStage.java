/*
 * Writes XML data out in a native format. It parses the NXSD schema, looks up the named global
 * root element in the schema's target namespace, builds a translator and translates the given
 * Source into the writer. Unlike the input stage, it closes only the schema file stream and leaves
 * the writer open for its owner to flush and close. Every failure reaches the caller as the
 * unchecked PipelineStageException.
 */
package oracle.odi.jdbc.driver.xml.io.impl;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;

import javax.xml.transform.Source;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.CommonUtils;
import oracle.odi.jdbc.driver.xml.io.IOutputProviderPipelineStage;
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

import org.xml.sax.InputSource;

/**
 * This class handles the writing of the data gathered to a complex file according to the specified NXSD
 *
 */
public class XMLToComplexFileOutputStage extends AbstractPipelineStage implements
                                                                      IOutputProviderPipelineStage<Object, Source> {

    private String mRootElementName;
    private File mNXSDFile;
    private Writer mComplexFileWriter;
    private String mNXSDTranslatorType;

    /**
     * Creates an instance of XMLToComplexFileOutputStage and initializes all the variables
     * @param pPrevPipeline Previous Pipeline Stage
     * @param pNextPipeline Next Pipeline Stage
     * @param pPriority Priority of the stage.
     * @param pNXSDFile MetaModel For the file
     * @param pComplexFileWriter Writer for the file
     * @param pRoootEltName The name of the root element
     * @param pNXSDTranslatorType String representing the Translator Type
     */
    public XMLToComplexFileOutputStage(IPipelineStage pPrevPipeline, IPipelineStage pNextPipeline, int pPriority,
                                       File pNXSDFile, Writer pComplexFileWriter, String pRoootEltName,
                                       String pNXSDTranslatorType) {

        
        // The root name is stored without any null check and is passed as given to
        // schema.getElement.
        super(pPrevPipeline, pNextPipeline, pPriority);
        this.mNXSDFile = pNXSDFile;
        this.mComplexFileWriter = pComplexFileWriter;
        this.mRootElementName = pRoootEltName;
        this.mNXSDTranslatorType = pNXSDTranslatorType;
    }

    @Override
    public Object provideOutput(Source pHelper) throws FileNotFoundException {

        FileInputStream nxsdFileInStream = null;
        try {
            TranslatorFactory translatorFactory = TranslatorFactory.getInstance();
            // The schema file is reopened and rebuilt on every call; nothing is cached between
            // calls.
            nxsdFileInStream = new FileInputStream(mNXSDFile);
            InputSource inputSource = new InputSource(nxsdFileInStream);
            // Setting a base location lets relative references inside the NXSD file resolve
            // against the file's own directory.
            inputSource.setSystemId(CommonUtils.createURLStringFromFileLocation(mNXSDFile.getAbsolutePath()));
            XSDBuilder builder = new XSDBuilder();
            XMLSchema schema = builder.build(inputSource);
            
            // A missing element, or one that is local or in another namespace, returns null and
            // triggers the error below.
            XSDElement rootElement = schema.getElement(schema.getSchemaTargetNS(), mRootElementName);
            if( rootElement == null ){
                throw new PipelineStageException(ErrorMessageUtils.buildErrorMessage( "com.torrorix.jdbc.driver.resources.xmldrivermessages",
                "ComplexFileRootElementNotGlobal", mRootElementName));
            }
            
            Translator translator = null;
            // A blank or empty type falls back to the default translator. Otherwise the
            // upper-cased name selects the type, so "json" and "JSON" behave alike.
            if (!SnpsStringTools.isEmptyOrBlank(mNXSDTranslatorType))
                translator = translatorFactory.createTranslator(schema,rootElement,TranslatorType.getTranslatorTypeForVersion(mNXSDTranslatorType.toUpperCase()));
            else
                translator = translatorFactory.createTranslator(schema,rootElement);
            // The translator reads the XML Source and writes native text to the writer, with a new
            // TranslationContext each time.
            translator.translateToNative(pHelper, mComplexFileWriter, new TranslationContext());
        } catch (TranslationException te) {
           throw new PipelineStageException(te);
        } catch (XSDException xe){
           throw new PipelineStageException(xe);
        } catch (FileNotFoundException fnfe){
           throw new PipelineStageException(fnfe);
        } catch (IOException ioe)    {
           throw new PipelineStageException(ioe);
        } catch(Exception e){
           // The root-element PipelineStageException thrown above is caught here too and wrapped
           // again, so its message sits in the cause.
           throw new PipelineStageException(e);
        } finally {
            // Only the schema stream is closed, and close errors are ignored so they cannot mask
            // an earlier failure.
            if( nxsdFileInStream != null ){
                try {
                    nxsdFileInStream.close();
                    nxsdFileInStream = null;
                } catch (IOException e) {
                }
            }
        }
        
        return null;
    }
}
