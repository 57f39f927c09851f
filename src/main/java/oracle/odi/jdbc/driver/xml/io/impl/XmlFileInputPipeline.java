package oracle.odi.jdbc.driver.xml.io.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import oracle.odi.jdbc.driver.xml.io.IPipelineStage;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Xml file input pipeline is a pipeline which calls multiple input pipeline stages
 * for each invocation of XmlFileInputPipelineStage.
 *
 *
 */
public class XmlFileInputPipeline extends FileInputPipeline {

    /**
     * Creates instance of XmlFileInputPipline
     * @param file  File who is providing inputs in xml format.
     * @param startStage First starting stage for this pipeline.
     * @throws FileNotFoundException
     */
    public XmlFileInputPipeline(File file, IPipelineStage startStage) throws FileNotFoundException {
        super(file, startStage);
    }

    public XmlFileInputPipeline(InputStream in, IPipelineStage startStage) {
        super(in, startStage);
    }

    /**
     * Executes the pipeline, starting from its first stage.
     */
    @Override
    public Object doProcess(Object pParam) throws IOException, SAXException{        
        try {
            ((XmlFileInputPipelineStage)getStartingStage()).provideInput((ContentHandler) pParam);
        } finally {
            if (m_inputStream != null)
                m_inputStream.close();
        }
        return null;
    }


}
