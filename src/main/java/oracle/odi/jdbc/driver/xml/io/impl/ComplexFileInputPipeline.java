package oracle.odi.jdbc.driver.xml.io.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import oracle.odi.jdbc.driver.xml.io.IPipelineStage;

import org.xml.sax.ContentHandler;

/**
 * Represents Complex File Input Pipeline. if input is a complex file,lets say EDI, then it has to
 * go through various pipeline stages to be converted to a context and other stages can
 * handle the content.
 *
 */
public class ComplexFileInputPipeline extends FileInputPipeline
{
    /**
     * Creates new instance of Complex FileInputPipline
     *
     * @param file File who is providing inputs in Complex format.
     * @param startStage First starting stage for this pipeline.
     * @throws FileNotFoundException
     */
    public ComplexFileInputPipeline(File file, IPipelineStage startStage) throws FileNotFoundException
    {
        super(file,startStage);
    }

    /**
     * Both the stage type and the parameter are fixed by casts. The starting stage must be a
     * ComplexFileToXmlInputStage and pParam a ContentHandler, or a ClassCastException is thrown.
     */
    @Override
   public Object doProcess(Object pParam) throws Exception {
        try {
            ((ComplexFileToXmlInputStage)getStartingStage()).provideInput((ContentHandler) pParam);
        } finally {
            if (m_inputStream != null)
                m_inputStream.close();
        }
        return null;
    }

   /**
    * Takes an already open stream. The stage reads input from its own stream, not from
    * m_inputStream.
    */
   public ComplexFileInputPipeline(InputStream in,
                                   IPipelineStage startStage) {
      super(in,startStage);
   }
}
