/*
 * Adapts the Spark SQL command so that the generated code runs through a Hive context. It reports
 * a fixed context type and variable name, creates new commands of its own class, and adds the
 * output schema definition to the placeholders it inherits.
 */
package oracle.odi.mapping.generation.spark;

import java.util.Map;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.TemplateUtils;

@AbstractSyntaxTree.ASTClass (descriptionKey="ASTClass.SparkHqlCmd")
@AbstractSyntaxTree.SubstitutionVariable(name="CMD", type=SparkHqlCmd.class)
public class SparkHqlCmd extends SparkSQLCmd {
    // Returned by getSparkContextType in place of the parent's value.
    public static final String HIVE_CONTEXT_TYPE = "HiveContext";
    // Returned by getSparkContextName as the name of the context variable in the generated code.
    public static final String HIVE_CONTEXT_NAME = "hiveCtx";

    /**
     * Create the command for a certain physical node
     */
    public SparkHqlCmd(TemplateUtils templateUtils,
                       MapPhysicalNode physicalNode, SqlQuery sqlToCall) {
        super(templateUtils, physicalNode, sqlToCall);
    }

    /**
     * Get the type of spark context to be used
     */
    @Override
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkHqlCmd.getSparkContextType")
    public String getSparkContextType() {
        return HIVE_CONTEXT_TYPE;
    }

    /**
     * The name of the spark context variable to be used
     */
    @Override
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkHqlCmd.getSparkContextName")
    public String getSparkContextName() {
        return HIVE_CONTEXT_NAME;
    }

    @Override
    protected SparkCommand createNewCommand() {
        // Builds a new command of this same class on the same template utilities, physical node
        // and SQL statement, so a command made through this hook still reports the Hive context
        // values.
        return new SparkHqlCmd(getTemplateUtils(), getPhysicalNode(),
                               getSQLStatement());
    }

    /* (non-Javadoc)
     * @see oracle.odi.mapping.generation.spark.SparkSQLCmd#getPlaceholderMap()
     */
    @Override
    public Map<String, Object> getPlaceholderMap() throws GenerationException {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();
        // Added on top of the parent's entries; a parent entry under the same key would be
        // replaced.
        placeholderMap.put("OUTPUT_SCHEMA_DEF_HQL", getOutputSchemaDefinition());
        return placeholderMap;
    }
}
