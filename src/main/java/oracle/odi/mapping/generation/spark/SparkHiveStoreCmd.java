/*
 * Specializes the SQL store command for Hive targets. It adds the Hive context name and partition
 * information to the template placeholders. Its substitution methods list target columns split by
 * partitioning and build a target definition from attribute expressions. All three helpers read
 * the target node's attributes and turn any failure into a GenerationException keyed
 * HiveStoreCmd.InvalidTargetSchema.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

import org.apache.commons.lang.StringUtils;

@AbstractSyntaxTree.ASTClass(descriptionKey="ASTClass.SparkHiveStoreCmd")
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkHiveStoreCmd.class)
public class SparkHiveStoreCmd extends SparkSQLStoreCmd {

    public static final String SQL_CONTEXT_TYPE = "HiveContext";
    /**
     * Published by getPlaceholderMap as the SQL_CONTEXT placeholder.
     */
    public static final String SQL_CONTEXT_NAME = "hiveCtx";
    
    public SparkHiveStoreCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }

    @Override
    protected SparkCommand createNewCommand() {
        return new SparkHiveStoreCmd(getTemplateUtils(), null);
    }    

   @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkHiveStoreCmd.generateTargetDefinition")
    public String generateTargetDefinitionHive() throws GenerationException {

        List<String> targetDef = new ArrayList<String>();
        try {
            for (MapAttribute attr : getTargetNode().getNodeAttributes()) {

                if (attr.getExpression() != null) {
                    targetDef.add("'" + attr.getName() + "' : " + getExprText(null, attr.getExpression()));
                }
            }
        } catch (Exception e) {
            throw new GenerationException("HiveStoreCmd.InvalidTargetSchema", e, new Object[] {});
        }


        return StringUtils.join(targetDef.toArray(), ",");
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkHiveStoreCmd.getPartitionColumns")
    public List<String> getPartitionColumns() throws GenerationException {

        List<String> partColList = new ArrayList<String>();

        try {
            for (MapAttribute attr : getTargetNode().getNodeAttributes()) {

                IColumn boundColumn = attr.getBoundColumn();
                if (boundColumn != null) {
                    if (boundColumn.isUsedForPartitioning()) {
                        partColList.add(attr.getBoundColumn().getName());
                    }
                }
            }
        } catch (Exception e) {
            throw new GenerationException("HiveStoreCmd.InvalidTargetSchema", e, new Object[] {});
        }
        return partColList;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey="SubstitutionAPIMethod.SparkHiveStoreCmd.getNonPartitionColumns")
    public List<String> getNonPartitionColumns() throws GenerationException {

        List<String> nopartColList = new ArrayList<String>();

        try {
            for (MapAttribute attr : getTargetNode().getNodeAttributes()) {

                IColumn boundColumn = attr.getBoundColumn();
                if (boundColumn != null) {
                    if ( ! boundColumn.isUsedForPartitioning()) {
                        nopartColList.add(attr.getBoundColumn().getName());
                    }
                }
            }
        } catch (Exception e) {
            throw new GenerationException("HiveStoreCmd.InvalidTargetSchema", e, new Object[] {});
        }
        return nopartColList;
    }

    @Override
    protected Map<String, Object> getPlaceholderMap() throws GenerationException {

        Map<String, Object> placeholderMap = super.getPlaceholderMap();

        placeholderMap.put("SQL_CONTEXT", SQL_CONTEXT_NAME);
        placeholderMap.put("PARTITION_COLUMNS", getPartitionColumns());
        placeholderMap.put("NON_PARTITION_COLUMNS", getNonPartitionColumns());
        // Calls getPartitionColumns again and rebuilds the list; the flag is true when at least
        // one bound column is used for partitioning.
        placeholderMap.put("IS_TARGET_PARTITIONED", getPartitionColumns().size() > 0);

        return placeholderMap;
    }

}
