/*
 * Builds the command that starts streaming in a generated Spark script; its only own state is a
 * timeout string. The static factory reads the timeout from the parent script's option
 * spark.streaming.timeout, with "60" as the default. The instance createNewCommand carries the
 * current timeout over to the new command. getPlaceholderMap exposes only the flex fields plus
 * TIMEOUT.
 */
package oracle.odi.mapping.generation.spark;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkStartStreamingCmd.class)
@AbstractSyntaxTree.KMTemplate(name = "SparkStartStreamingCmd")
public class SparkStartStreamingCmd extends SparkCommand {

    private String timeout = null;

    public SparkStartStreamingCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }

    public static SparkStartStreamingCmd createNewCommand(SparkScript parentScript) throws GenerationException, MappingException {
        SparkStartStreamingCmd cmd = new SparkStartStreamingCmd(parentScript.getTemplateUtils(), parentScript.getPhysicalNode());
        // Kept as a string and not parsed, so the option text reaches the template as is.
        cmd.setTimeout(parentScript.getEkmOptionValue("spark.streaming.timeout", "60"));
        return cmd;
    }

    @Override
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStartStreamingCmd.getTypeEnum")
    public SparkCommandType getTypeEnum()
    {
        return SparkCommandType.STARTSTREAMING;
    }

    @Override
    protected SparkCommand createNewCommand()
    {
        SparkStartStreamingCmd cmd = new SparkStartStreamingCmd(getTemplateUtils(), getPhysicalNode());
        cmd.setTimeout(getTimeout());
        return cmd;
    }

    @Override
    protected Map<String, Object> getPlaceholderMap() throws GenerationException
    {
        // A new map instead of the base class's, so only the flex fields and TIMEOUT reach the
        // template, and a flex field named TIMEOUT is overwritten.
        Map<String, Object> placeholderMap = new LinkedHashMap<>();

        placeholderMap.putAll(flexFields);
        placeholderMap.put("TIMEOUT", timeout);
        return placeholderMap;
    }

    @Override
    protected boolean isSelector()
    {
        return false;
    }

    @Override
    protected boolean isDecorator()
    {
        return false;
    }

    public void setTimeout(String timeout)
    {
        this.timeout = timeout;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkStartStreamingCmd.getTimeout")
    public String getTimeout()
    {
        return this.timeout;
    }

}
