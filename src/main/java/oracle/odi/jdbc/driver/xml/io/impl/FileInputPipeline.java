package oracle.odi.jdbc.driver.xml.io.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import oracle.odi.jdbc.driver.xml.io.IPipelineStage;
import oracle.odi.jdbc.driver.xml.io.Pipeline;

/**
 * Represents a File Input Pipeline. File has to go through various
 * pipeline stages to be converted to a context and other stages can
 * handle the content.
 *
 */
public abstract class FileInputPipeline extends Pipeline {

    /**
     * Input reference for this Pipeline
     */
    protected final InputStream m_inputStream;

    /**
     * Creates new instance of FileInputPipline
     *
     * @param in Stream providing the inputs.
     * @param startStage First starting stage for this pipeline.
     */
    public FileInputPipeline(InputStream in, IPipelineStage startStage) {
        // Stores the stream without opening or checking it. doProcess closes it when it ends.
        this.m_inputStream = in;
        this.m_startStage = startStage;
    }

    /**
     * Creates new instance of FileInputPipline
     *
     * @param file File who is providing inputs.
     * @param startStage First starting stage for this pipeline.
     * @throws FileNotFoundException
     */
    public FileInputPipeline(File file, IPipelineStage startStage) throws FileNotFoundException {
        // The file is opened right away, so a missing file fails when the pipeline is built, not
        // when doProcess runs.
        this(new FileInputStream(file), startStage);
    }


}
