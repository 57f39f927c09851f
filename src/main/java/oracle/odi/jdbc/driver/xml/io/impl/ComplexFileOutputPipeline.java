package oracle.odi.jdbc.driver.xml.io.impl;

import java.io.Writer;

import javax.xml.transform.Source;

import oracle.odi.jdbc.driver.xml.io.IPipelineStage;

/**
  * Represents a File Output Pipeline. if output is a complex file,lets say EDI, then it has to
  * go through various pipeline stages to be converted to a context and other stages can
  * handle the content.
  *
  */
public class ComplexFileOutputPipeline extends FileOutputPipeline
{
    /**
     * Creates new instance of FileOutputPipline
     * @param finalOutput Writer receiving the outputs in Complex format.
     * @param encoding Encoded File.
     * @param startStage First starting stage for this pipeline.
     */
    public ComplexFileOutputPipeline(Writer finalOutput,String encoding, IPipelineStage startStage){
        super(finalOutput,encoding,startStage);
    }

    /**
     * The starting stage must be an XMLToComplexFileOutputStage and pParam a Source. The stage
     * writes to its own Writer.
     */
    @Override
   public Object doProcess(Object pParam) throws Exception {      
        ((XMLToComplexFileOutputStage)getStartingStage()).provideOutput((Source)pParam);
        return null;
    }
}
