/*
 * Models one split step of a generated Spark script: split conditions in a plain form and a
 * DataFrame form, plus two groups of per-target option lists, the if-prefixed ones and the
 * ow-prefixed ones. Callers fill these lists through the setters, or copyFrom takes them from
 * another split command. getPlaceholderMap then turns that state into the key/value map a template
 * renders. While building the map it checks that every UseSQLExpressions flag in both groups
 * agrees, stores the agreed flag on the command, and uses it to choose qualified or unqualified
 * names for the DataFrame conditions. The option lists are held by reference and passed into the
 * map unchanged.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Registered with the AST as substitution variable CMD of this type and bound to the KM template
 * named SparkSplitCmd; the getters marked SubstitutionAPIMethod below are the ones exposed for
 * substitution.
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkSplitCmd.class)
@AbstractSyntaxTree.KMTemplate(name = "SparkSplitCmd")
public class SparkSplitCmd extends SparkCommand {

    /**
     * Rendered under SPLIT_CONDITIONS; the _DF list below is rendered under SPLIT_CONDITIONS_DF,
     * and the SQL expressions flag decides whether its column names are qualified.
     */
    private List<MapExpression> splitConditions;
    private List<MapExpression> splitConditions_DF;
    /**
     * If-group options, each put into the placeholder map as is under an IF_ key; only
     * ifUseSQLExpressions is also read by this class, for the consistency check in
     * getPlaceholderMap.
     */
    private List<String> ifTargetAliases;
    private List<String> ifCache;
    private List<String> ifCacheLevel;
    private List<String> ifRepartitionValue;
    private List<Integer>ifLevelParallelism;
    private List<String> ifPartitionKeyFunc;
    private List<String> ifIsMultiColumnKey;
    private List<String> ifSortPartitions;
    private List<String> ifRepartitionFunc;
    private List<String> ifPartitionSortType;
    private List<Boolean> ifUseSQLExpressions;
    /**
     * Ow-group counterparts of the if-group lists, mapped under OW_ keys; owUseSQLExpressions
     * takes part in the same consistency check as ifUseSQLExpressions.
     */
    private List<String> owTargetAlias;
    private List<String> owCache;
    private List<String> owCacheLevel;
    private List<String> owRepartitionValue;
    private List<Integer>owLevelParallelism;
    private List<String> owPartitionKeyFunc;
    private List<String> owIsMultiColumnKey;
    private List<String> owSortPartitions;
    private List<String> owRepartitionFunc;
    private List<String> owPartitionSortType;
    private List<Boolean> owUseSQLExpressions;
    
    /**
     * Name of property used to get list of registered paths.
     */
    public static final String PROPKEY_REGISTER_PATHS = "REGISTER_PATHS";

    /**
     * Parses the KM Option value; delegates to the parent command.
     * 
     * @param optionName
     *            the KM OptionName
     * @return the parsed option value
     * @throws {@link
     *             GenerationException GenerationException}
     */
    @Override
    public String parseKMOptionToMapExpression(String optionName) throws GenerationException {
        return super.parseKMOptionToMapExpression(optionName);
    }


    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this
     * command's conditions.
     */
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getSplitConditions")
    public List<MapExpression> getSplitConditions() {
        return splitConditions;
    }

    /**
     * Set the split condition expressions.
     * 
     * @param splitConditions
     *            the split conditions
     */
    public void setSplitConditions(List<MapExpression> splitConditions) {
        this.splitConditions = splitConditions;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getSplitConditions_DF")
    public List<MapExpression> getSplitConditions_DF() {
        return this.splitConditions_DF;
    }

    /**
     * Set the split condition expressions used for DataFrames.
     * 
     * @param splitConditions_DF
     *            the DataFrame split conditions
     */
    public void setSplitConditions_DF(List<MapExpression> splitConditions_DF) {
        this.splitConditions_DF = splitConditions_DF;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getIfTargetAliases")
    public List<String> getIfTargetAliases() {
        return ifTargetAliases;
    }
    
    /**
     * Stores the reference as given; a null list is kept and later placed in the placeholder map
     * as null.
     */
    public void setIfTargetAliases(List<String> ifTargetAliases) {
        this.ifTargetAliases = ifTargetAliases;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getIfCache")
    public List<String> getIfCache() {
        return ifCache;
    }
    
    public void setIfCache(List<String> ifCache) {
        this.ifCache = ifCache;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getIfCacheLevel")
    public List<String> getIfCacheLevel() {
        return ifCacheLevel;
    }
    
    public void setIfCacheLevel(List<String> ifCacheLevel) {
        this.ifCacheLevel = ifCacheLevel;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getIfRepartionValue")
    public List<String> getIfRepartitionValue() {
        return ifRepartitionValue;
    }
    
    public void setIfRepartitionValue(List<String> ifRepartitionValue) {
        this.ifRepartitionValue = ifRepartitionValue;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getifRepartitionFunc")
    public List<String> getIfRepartitionFunc() {
        return ifRepartitionFunc;
    }
    
    public void setIfRepartitionFunc(List<String> ifRepartitionFunc) {
        this.ifRepartitionFunc = ifRepartitionFunc;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getIfIsMultiColumnKey")
    public List<String> getIfIsMultiColumnKey() {
        return ifIsMultiColumnKey;
    }
    
    public void setIfIsMultiColumnKey(List<String> ifIsMultiColumnKey) {
        this.ifIsMultiColumnKey = ifIsMultiColumnKey;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getIfPartitionKeyFunc")
    public List<String> getIfPartitionKeyFunc() {
        return ifPartitionKeyFunc;
    }
    
    public void setIfPartitionKeyFunc(List<String> ifPartitionKeyFunc) {
        this.ifPartitionKeyFunc = ifPartitionKeyFunc;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getIfSortPartitions")
    public List<String> getIfSortPartitions() {
        return ifSortPartitions;
    }
    
    public void setIfSortPartitions(List<String> ifSortPartitions) {
        this.ifSortPartitions = ifSortPartitions;
    }
   
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getIfPartitionSortType")
    public List<String> getIfPartitionSortType() {
        return ifPartitionSortType;
    }
    
    public void setIfPartitionSortType(List<String> ifPartitionSortType) {
        this.ifPartitionSortType = ifPartitionSortType;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getIfLevelParallelism")
    public List<Integer> getIfLevelParallelism() {
        return ifLevelParallelism;
    }
    
    public void setIfLevelParallelism(List<Integer> ifLevelParallelism) {
        this.ifLevelParallelism = ifLevelParallelism;
    }
    
    /**
     * Every element must equal every element of the ow flag list as well, or getPlaceholderMap
     * throws.
     */
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getIfUseSQLExpressions")
    public List<Boolean> getIfUseSQLExpressions() {
        return ifUseSQLExpressions;
    }
    
    public void setIfUseSQLExpressions(List<Boolean> ifUseSQLExpressions) {
        this.ifUseSQLExpressions = ifUseSQLExpressions;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getOWTargetAlias")
    public List<String> getOWTargetAlias() {
        return owTargetAlias;
    }
    
    public void setOWTargetAlias(List<String> owTargetAlias) {
        this.owTargetAlias = owTargetAlias;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getOWCache")
    public List<String> getOWCache() {
        return owCache;
    }
    
    public void setOWCache(List<String> owCache) {
        this.owCache = owCache;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getOWCacheLevel")
    public List<String> getOWCacheLevel() {
        return owCacheLevel;
    }
    
    public void setOWCacheLevel(List<String> owCacheLevel) {
        this.owCacheLevel = owCacheLevel;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getOWRepartionValue")
    public List<String> getOWRepartitionValue() {
        return owRepartitionValue;
    }
    
    public void setOWRepartitionValue(List<String> owRepartitionValue) {
        this.owRepartitionValue = owRepartitionValue;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getOWRepartitionFunc")
    public List<String> getOWRepartitionFunc() {
        return owRepartitionFunc;
    }
    
    public void setOWRepartitionFunc(List<String> owRepartitionFunc) {
        this.owRepartitionFunc = owRepartitionFunc;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getOWIsMultiColumnKey")
    public List<String> getOWIsMultiColumnKey() {
        return owIsMultiColumnKey;
    }
    
    public void setOWIsMultiColumnKey(List<String> owIsMultiColumnKey) {
        this.owIsMultiColumnKey = owIsMultiColumnKey;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getOWPartitionKeyFunc")
    public List<String> getOWPartitionKeyFunc() {
        return owPartitionKeyFunc;
    }
    
    public void setOWPartitionKeyFunc(List<String> owPartitionKeyFunc) {
        this.owPartitionKeyFunc = owPartitionKeyFunc;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getOWSortPartitions")
    public List<String> getOWSortPartitions() {
        return owSortPartitions;
    }
    
    public void setOWSortPartitions(List<String> owSortPartitions) {
        this.owSortPartitions = owSortPartitions;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getOWPartitionSortType")
    public List<String> getOWPartitionSortType() {
        return owPartitionSortType;
    }
    
    public void setOWPartitionSortType(List<String> owPartitionSortType) {
        this.owPartitionSortType = owPartitionSortType;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getOWLevelParallelism")
    public List<Integer> getOWLevelParallelism() {
        return owLevelParallelism;
    }
    
    public void setOWLevelParallelism(List<Integer> owLevelParallelism) {
        this.owLevelParallelism = owLevelParallelism;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getOWUseSQLExpressions")
    public List<Boolean> getOWUseSQLExpressions() {
        return owUseSQLExpressions;
    }
    
    public void setOWUseSQLExpressions(List<Boolean> owUseSQLExpressions) {
        this.owUseSQLExpressions = owUseSQLExpressions;
    }
    
    
    /**
     * Always SPLIT, whatever the option lists hold.
     */
    @Override
    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkSplitCmd.getTypeEnum")
    public SparkCommandType getTypeEnum() {
        return SparkCommandType.SPLIT;
    }

    /**
     * Constant answer to the base SparkCommand: a split command is a selector.
     */
    @Override
    protected boolean isSelector() {
        return true;
    }

    /**
     * And never a decorator.
     */
    @Override
    protected boolean isDecorator() {
        return false;
    }

    public SparkSplitCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
        super(templateUtils, physicalNode);
    }
    /**
     * Returns a bare command on the same template utilities and physical node; its lists stay null
     * until setters or copyFrom fill them.
     */
    @Override
    protected SparkCommand createNewCommand() {
        return new SparkSplitCmd(getTemplateUtils(), getPhysicalNode());
    }
    

    @Override
    protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException
    {
        // Copying from any other command type does nothing at all, not even the base-class copy.
        if(fromCmd instanceof SparkSplitCmd)
        {
            // Base state is copied first, then the split-specific fields.
            super.copyFrom(fromCmd, deep);
            SparkSplitCmd fromSplitCmd = (SparkSplitCmd) fromCmd;
            // Option lists are copied by reference in both shallow and deep mode, so after this
            // call the two commands share the same list objects.
            setIfTargetAliases(fromSplitCmd.getIfTargetAliases());
            setIfCache(fromSplitCmd.getIfCache());
            setIfCacheLevel(fromSplitCmd.getIfCacheLevel());
            setIfRepartitionValue(fromSplitCmd.getIfRepartitionValue());
            setIfLevelParallelism(fromSplitCmd.getIfLevelParallelism());
            setIfPartitionKeyFunc(fromSplitCmd.getIfPartitionKeyFunc());
            setIfIsMultiColumnKey(fromSplitCmd.getIfIsMultiColumnKey());
            setIfSortPartitions(fromSplitCmd.getIfSortPartitions());
            setIfRepartitionFunc(fromSplitCmd.getIfRepartitionFunc());
            setIfPartitionSortType(fromSplitCmd.getIfPartitionSortType());
            setIfUseSQLExpressions(fromSplitCmd.getIfUseSQLExpressions());
            setOWTargetAlias(fromSplitCmd.getOWTargetAlias());
            setOWCache(fromSplitCmd.getOWCache());
            setOWCacheLevel(fromSplitCmd.getOWCacheLevel());
            setOWRepartitionValue(fromSplitCmd.getOWRepartitionValue());
            setOWLevelParallelism(fromSplitCmd.getOWLevelParallelism());
            setOWPartitionKeyFunc(fromSplitCmd.getOWPartitionKeyFunc());
            setOWIsMultiColumnKey(fromSplitCmd.getOWIsMultiColumnKey());
            setOWSortPartitions(fromSplitCmd.getOWSortPartitions());
            setOWRepartitionFunc(fromSplitCmd.getOWRepartitionFunc());
            setOWPartitionSortType(fromSplitCmd.getOWPartitionSortType());
            setOWUseSQLExpressions(fromSplitCmd.getOWUseSQLExpressions());
            
           
           // Shallow copy: both condition lists are shared with the source command.
           if(!deep)
           {
               setSplitConditions(fromSplitCmd.getSplitConditions());
               setSplitConditions_DF(fromSplitCmd.getSplitConditions_DF());
           }
           else
           {
               // Deep copy: new ArrayLists holding the same MapExpression elements, so adding or
               // removing conditions on one command leaves the other's list alone, though the
               // expression objects are still shared. A null plain condition list on the source
               // leaves both copies null.
               List<MapExpression> clonedSplitConditions = null;
               List<MapExpression>clonedSplitConditions_DF =null;
               if(fromSplitCmd.getSplitConditions() != null)
               {
                   clonedSplitConditions = new ArrayList<>();
                   clonedSplitConditions_DF= new ArrayList<>();
                   clonedSplitConditions.addAll(fromSplitCmd.getSplitConditions());
                   clonedSplitConditions_DF.addAll(fromSplitCmd.getSplitConditions_DF());
 
               }
               setSplitConditions(clonedSplitConditions);
               setSplitConditions_DF(clonedSplitConditions_DF);
           }
           
           

        } 
    }
    
    @Override
    protected Map<String, Object> getPlaceholderMap() throws GenerationException {
        // Starts from the base map, so the base-class keys are kept and the split keys are added
        // alongside them.
        Map<String, Object> placeholderMap = super.getPlaceholderMap();
        
        placeholderMap.put("SPLIT_CONDITIONS", convertExprs(null,getSplitConditions(),false));
        //setting the UseSQLExpressions flag for the command based on the input values in the target option array...
        boolean firstTime = false;
        // Starts true, so when both flag lists are empty the command ends with SQL expressions on.
        boolean currentUseSQLExpressions = true;
        boolean prevUseSQLExpressions = true;
        // The empty list created here is replaced at once by the if-group flag list; the second
        // pass reads the ow-group list instead.
        List<Boolean> tUseSQL = new ArrayList<>();
        tUseSQL =getIfUseSQLExpressions();
        
        // Two passes: the first over the if flags, the second over the ow flags. firstTime is not
        // reset between passes, so the first flag seen anywhere becomes the reference, and every
        // later flag in either list is compared with it. Example: if flags [true, true] pass the
        // first pass, then ow flags [false] fail on their first value with a GenerationException.
        for(int loop=0; loop < 2; loop++) {

            for(int x=0; x < tUseSQL.size(); x++){
            currentUseSQLExpressions = tUseSQL.get(x);
               if(!firstTime){ firstTime = true; prevUseSQLExpressions = currentUseSQLExpressions;}
               else if(prevUseSQLExpressions != currentUseSQLExpressions){
                   System.out.println("Values are different");
                   throw new GenerationException("Invalid values for KM option \"SQL_EXPRESSIONS\".");
               }
            }

            //second pass checks the overwrite option values against the same flag
            tUseSQL = getOWUseSQLExpressions();
        }        
        // After the loop this holds the last flag read; once the check has passed, that equals
        // every other flag.
        setUseSQLExpressions(currentUseSQLExpressions);        
        // SQL expressions on gives unqualified DataFrame conditions; off gives qualified ones.
        boolean qualified = true;
        if(this.useSQLExpressions()){
           qualified = false; 
        }    
        
        placeholderMap.put("SPLIT_CONDITIONS_DF", convertExprsDF(null, getSplitConditions_DF(),false,qualified));
        // Every if and ow option list goes into the map unchanged, null ones included.
        placeholderMap.put("IF_TGT_ALIASES",getIfTargetAliases());
        placeholderMap.put("IF_TGT_CACHES",getIfCache());
        placeholderMap.put("IF_TGT_CACHELEVELS", getIfCacheLevel());
        placeholderMap.put("IF_TGT_REPARTITIONS",getIfRepartitionValue());
        placeholderMap.put("IF_TGT_LEVEL_PARALLELISMS", getIfLevelParallelism());
        placeholderMap.put("IF_TGT_PARTITION_KEY_FUNCS", getIfPartitionKeyFunc());
        placeholderMap.put("IF_TGT_IS_MULTI_COLUMN_KEYS", getIfIsMultiColumnKey());
        placeholderMap.put("IF_TGT_SORT_PARTITIONS", getIfSortPartitions());
        placeholderMap.put("IF_TGT_REPARTITION_FUNCS", getIfRepartitionFunc());
        placeholderMap.put("IF_TGT_PARTITION_SORT_TYPES", getIfPartitionSortType());
        placeholderMap.put("IF_USE_SQL_EXPRESSIONS", getIfUseSQLExpressions());
        
        placeholderMap.put("OW_TGT_ALIAS",getOWTargetAlias());

        placeholderMap.put("OW_TGT_CACHES",getOWCache());

        placeholderMap.put("OW_TGT_CACHELEVELS", getOWCacheLevel());

        placeholderMap.put("OW_TGT_REPARTITIONS",getOWRepartitionValue());

        placeholderMap.put("OW_TGT_LEVEL_PARALLELISMS", getOWLevelParallelism());

        placeholderMap.put("OW_TGT_PARTITION_KEY_FUNCS", getOWPartitionKeyFunc());

        placeholderMap.put("OW_TGT_IS_MULTI_COLUMN_KEYS", getOWIsMultiColumnKey());

        placeholderMap.put("OW_TGT_SORT_PARTITIONS", getOWSortPartitions());

        placeholderMap.put("OW_TGT_REPARTITION_FUNCS", getOWRepartitionFunc());

        placeholderMap.put("OW_TGT_PARTITION_SORT_TYPES", getOWPartitionSortType());

        placeholderMap.put("OW_USE_SQL_EXPRESSIONS", getOWUseSQLExpressions());
        return placeholderMap;
    }

    
}
