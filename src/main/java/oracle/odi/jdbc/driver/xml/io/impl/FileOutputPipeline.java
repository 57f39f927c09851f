package oracle.odi.jdbc.driver.xml.io.impl;

import java.io.Writer;

import oracle.odi.jdbc.driver.xml.io.IPipelineStage;
import oracle.odi.jdbc.driver.xml.io.Pipeline;

/**
 * Represents a File Output Pipeline. if output file is an xml, then it has to
 * go through various pipeline stages to be converted to a context and other stages can
 * handle the content.
 *
 */
public abstract class FileOutputPipeline extends Pipeline
{
    /**
     * Output reference for this Pipeline
     */
    protected final Writer m_finalOutput;

    /**
     * Creates new instance of FileOutputPipline
     * @param finalOutput Writer receiving the outputs.
     * @param encoding Encoded File.
     * @param startStage First starting stage for this pipeline.     
     */
    public FileOutputPipeline(Writer finalOutput,String encoding, IPipelineStage startStage){
        // encoding is accepted but not stored, so it has no effect here.
        this.m_finalOutput = finalOutput;
        this.m_startStage = startStage;
    }
}
