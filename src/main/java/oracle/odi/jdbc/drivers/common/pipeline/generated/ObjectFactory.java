package oracle.odi.jdbc.drivers.common.pipeline.generated;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the oracle.odi.jdbc.drivers.common.pipeline.generated package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: oracle.odi.jdbc.drivers.common.pipeline.generated
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Pipeline }
     * 
     */
    public Pipeline createPipeline() {
        // Each call returns a fresh instance; nothing is cached or shared between calls.
        return new Pipeline();
    }

    /**
     * Create an instance of {@link PipelineStagesType }
     * 
     */
    public PipelineStagesType createPipelineStagesType() {
        // The stage list of the new instance starts null and is created on first access.
        return new PipelineStagesType();
    }

    /**
     * Create an instance of {@link CodeDefinitionType }
     * 
     */
    public CodeDefinitionType createCodeDefinitionType() {
        return new CodeDefinitionType();
    }

    /**
     * Create an instance of {@link oracle.odi.jdbc.drivers.common.pipeline.generated.StageType }
     * 
     */
    public StageType createStageType() {
        // Name and codeDefinition start null although the schema marks both as required.
        return new StageType();
    }

    /**
     * Create an instance of {@link PropsType.Property }
     * 
     */
    public PropsType.Property createPropsTypeProperty() {
        // Nested type, so it is created through the outer class name.
        return new PropsType.Property();
    }

    /**
     * Create an instance of {@link DebugOutputType }
     * 
     */
    public DebugOutputType createDebugOutputType() {
        return new DebugOutputType();
    }

    /**
     * Create an instance of {@link PropsType }
     * 
     */
    public PropsType createPropsType() {
        return new PropsType();
    }

}
