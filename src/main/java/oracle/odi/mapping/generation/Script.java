package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * Template's AST Script node 
 */
public class Script extends AbstractSyntaxTree {
    // parent Script for which this Script is an input one
    private Script parentScript;  
    // relation aliases used by all this script descendants (not me); only used at top level 
    private Set<String> relationAliases;
    // list of child input Scripts
    private List<Script> inputScripts=new ArrayList<Script>(); 
    // list of boolean, each of them being the mask value for respective child Script (ie: if false, we do not generate
    // code for that input Script); this is used in Join/Lookup in the case a shared branch needs to be assigned to only one of its descendants, for code generation purpose! 
    private List<Boolean> inputScriptMasks=new ArrayList<Boolean>(); 
    // list of child input Schemas; if there are no child input Scripts, in some contexts, we may still want to attach Schemas coming from some technology views directly
    private List<Schema> inputSchemas;
    // last child command if any; one per Script
    private Command lastCommand;
    // Schema reflecting this Script output field mapping
    private Schema outputSchema;    
    // Physical node which this script generates code for: has same component/outCp path as the last command (if any), or is set
    // by us otherwise (in the case we group several scripts e.g under the same join)
    private MapPhysicalNode physicalNode;    
    // tells whether this script is a selector (as opposed to a simple pass-through one, e.g having source columns only)
    boolean isSelector = true;
    
    // lookup to map Input SourceAttributes to Fields in the input Schemas; lazy-init; useful in the context of a mapping expression
    // referencing some input sources
    private Map<SourceAttribute, Field> inputAttrToFieldMap = null;
    
    // lookup to map Output SourceAttributes to Fields in the output Schema; lazy-init
    private Map<SourceAttribute, Field> outputAttrToFieldMap = null;
    
    // lookup to map MapAttributes to SourceAttributes; two attrs may have the same source if their map expressions have same abbreviated signature, or for 
    // a key type of join when 2 expressions considered the same ignoring case
    private Map<MapAttribute, List<SourceAttribute>> inputAttrToSpecMap = null;
    private Map<MapAttribute, List<SourceAttribute>> outputAttrToSpecMap = null;
    
    // list of all generated (ie top level only) input select statements, i.e in join/lookup components, etc.
    private List<SqlQuery> inputSqlQueries = null;
    
    // select clause (derived table) that emulates the output of this Script
    private SqlQuery outputSqlQuery = null;
    
    // in the case this script is shared this other input script will be processed (typi at split points) 
    private Script sharedInputScript = null;
    
    // this is used to avoid processing twice a shared input script tree 
    private boolean sharedInputScriptProcessed=false;
    
    // names of the target components this script leads to; lazy-init
    private Set<String> destinationTargets = null;
    

    /** Constructor
     * @param templateUtils
     * @param inputScripts list of input's Scripts, if any <BR> 
     * @param lastCommand if any
     * @param inputScriptMasks list of boolean: each of them being the mask value for respective child Script (ie: if false, we do not generate
     * code for that input Script); this is used in Join/Lookup in the case a shared branch needs to be assigned to only one of its descendants, for code generation purpose! 
     */
    public Script(TemplateUtils templateUtils, List<Script> inputScripts, Command lastCommand, List<Boolean> inputScriptMasks) {
        
        setTemplateUtils(templateUtils);
        
        // With no input scripts, inputScripts stays an empty list, relationAliases stays null, and
        // no masks are added.
        if (inputScripts != null) {
            this.inputScripts = inputScripts;
            
            // mark ourself as parent for all child nodes and collect their relation aliases, if any
            relationAliases = new HashSet<String>();
            for (Script inputScript : inputScripts) {
                
                inputScript.setParentScript(this);
                
                // The relation aliases of the children are moved up to this script and then
                // cleared on each child, so that only the topmost script holds the registered set
                // and nextUniqueRelationAlias can find it by walking to the root.
                if (inputScript.getRelationAliases() != null)
                    relationAliases.addAll(inputScript.getRelationAliases());
                
                // init aliases to null as otherwise we will have some useless duplicates when calling method
                // getRelationAliases from the top level script
                inputScript.setRelationAliases(null);
            }
            // An empty alias set is stored as null, which callers treat as "no aliases
            // registered".
            if (relationAliases.size() == 0)
                relationAliases = null;
            
            // Masks are used only when there is exactly one mask per input script; otherwise every
            // input is enabled. This keeps inputScriptMasks index-aligned with inputScripts, which
            // getDestinationTargets relies on.
            if (inputScriptMasks != null && inputScriptMasks.size() == inputScripts.size())
                this.inputScriptMasks = inputScriptMasks;
            else {
                // init all masks to true
                for (int i=0; i<inputScripts.size(); i++)
                    this.inputScriptMasks.add(true);
            }
        }
        
        this.lastCommand = lastCommand;
        
        // The command is re-parented to this script, so its getParentAST() walk reaches this
        // script.
        if (lastCommand != null)
            lastCommand.setParentScript(this);
    }

    
    /** Constructor
     * @param templateUtils
     * @param inputScripts list of input's Scripts, if any 
     * @param lastCommand if any
     */
    public Script(TemplateUtils templateUtils, List<Script> inputScripts, Command lastCommand) {
        
        this(templateUtils, inputScripts, lastCommand, null);
    }

    
    /** Constructor
     * @param templateUtils
     * @param inputScripts list of input's Scripts, if any
     */
    public Script(TemplateUtils templateUtils, List<Script> inputScripts) {
        
        this(templateUtils, inputScripts, null, null);
    }

    
    /**
     * @return parent script if exists
     */
    public Script getParentScript() {
        return parentScript;
    }
    
    /**
     * @param parentScript
     * pass parent script as param of setParentAST() method so that we can use getParentAST() method in hierarchy
     */
    public void setParentScript(Script parentScript) {
        this.parentScript = parentScript;
        // The parent is also recorded in the generic AST parent, so walks through getParentAST()
        // from this node reach the parent script.
        setParentAST(parentScript);
    }

    /**
     * @return list of involved source/input relations aliases
     */
    public Set<String> getRelationAliases() {
        return relationAliases;
    }

    /**
     * @param relationAliases list of involved relation aliases
     */
    public void setRelationAliases(Set<String> relationAliases) {
        this.relationAliases = relationAliases;
    }

    /**
     * @return list of input Scripts
     */
    public List<Script> getInputScripts() {
        return inputScripts;
    }

    
    /**
     * @param inputScripts
     */
    public void setInputScripts(List<Script> inputScripts) {
        this.inputScripts = inputScripts;
    }


    /**
     * @return last child command if exists
     */
    public Command getLastCommand() {
        return lastCommand;
    }


    /**
     * @param lastCommand 
     */
    public void setLastCommand(Command lastCommand) {
        this.lastCommand = lastCommand;
    }


    /** Get my Physical node: if lastCommand exists, then return its physical node, else return our own.<BR>
     * The latter indicates this Script generates code for this physical node. <BR>
     * Otherwise (null value) code obviously will be generated by one of our input Scripts. 
     * @return physical node or null
     */
    public MapPhysicalNode getPhysicalNode() {
        // The physical node of the last command takes precedence over the node set by
        // setPhysicalNode(); the stored node is used only when there is no command.
        if (lastCommand != null)
            return lastCommand.getPhysicalNode();
        else
            return physicalNode;
    }
    
    
    /**
     * @param physicalNode that "owns" this script. It may run work for it or it may run work for its input scripts though.  
     */
    public void setPhysicalNode(MapPhysicalNode physicalNode) {
        this.physicalNode = physicalNode;
    }

    
    /** 
     * @return whether this script is a selector (be it main or secondary), as opposed to a simple pass-through one having source expressions only. <BR>
     * E.g: a FILE source script is a pass-through script.
     */
    public boolean isSelector() {
        // The selector state of the last command takes precedence over the local isSelector flag.
        if (lastCommand != null)
            return lastCommand.isSelector();
        return isSelector;
    }

    public void setIsSelector(boolean isSelector) {
        this.isSelector = isSelector;
    }


    /**
     * @return list of boolean mask values associated with input Scripts; if a value is false, this means the
     *  input Script must be "ignored" when performing the analysis on this Script.<BR>
     *  This list may be shorter or null if it does not apply.
     */
    public List<Boolean> getInputScriptMasks() {
        return inputScriptMasks;
    }

    
    /**
     * @param inputScriptMasks list of mask values match appropriately the input Scripts. Ignore
     *  if size does not match inputScripts size (or if some of them are null, in which case this
     *  is not applicable).
     */
    public void setInputScriptMasks(List<Boolean> inputScriptMasks) {
        // The masks are replaced only when their count matches the number of input scripts;
        // otherwise the call is silently ignored.
        if (this.inputScripts != null && inputScriptMasks != null && inputScriptMasks.size() == inputScripts.size())
            this.inputScriptMasks = inputScriptMasks;
    }
    

    /** this sets the mask value of provided input Script to the provided one. <BR>
     * Ignore if either the provided input is not one of the list of input Scripts or the list is null.
     * @param inputScript
     * @param maskValue
     */
    public void setInputScriptMask(Script inputScript, boolean maskValue) {
        if (this.inputScripts != null) {
            // The lookup uses indexOf, so it follows equals() of Script; a script that is not an
            // input leaves the masks unchanged.
            int idx = this.inputScripts.indexOf(inputScript);
            if (idx != -1)
                this.inputScriptMasks.set(idx, maskValue);
        }
    }

    
    @Override
    public String getType() {        
        return null;
    }

    
    public List<Command> getCommands() throws GenerationException {
        
        List<Command> result = new ArrayList<Command>();
        
        // When this split's shared input tree was already emitted through another script, return
        // nothing at all, not even the split command, so the shared branch and its split appear
        // only once in the generated text.
        if ((lastCommand instanceof SplitCmd) && sharedInputScript != null && sharedInputScript.sharedInputScriptProcessed)
            return result;
        
        List<Script> candidateInputScripts = new ArrayList<Script>();
        if (inputScripts != null)
            candidateInputScripts.addAll(inputScripts);
        // The shared input script is added to the candidates only by the first script that reaches
        // it; the flag is set on the shared script itself, so every other consumer of that tree
        // skips it until initSharedInputScriptProcessedFlags() clears the flags again.
        if (sharedInputScript != null && !sharedInputScript.sharedInputScriptProcessed) {
            candidateInputScripts.add(sharedInputScript);
            sharedInputScript.sharedInputScriptProcessed = true;
        }
        
        if (!candidateInputScripts.isEmpty()) {
            List<Script> orderedInputScripts = candidateInputScripts;
            Map<String, Integer> tgtNameToOrderMap = null;
            Mapping mapping = getMapping();
            
            try {
                // The target load order text is read as a comma-separated list of target names,
                // each mapped to its position. Example: "TGT_A,TGT_B" gives TGT_A=0 and TGT_B=1.
                // Any failure while reading it is rethrown as a GenerationException.
                if (mapping != null && mapping.getTargetLoadOrderText() != null) {
                    String[] tgtNamesArray = mapping.getTargetLoadOrderText().split(",");
                    if (tgtNamesArray.length > 0) {
                        tgtNameToOrderMap = new LinkedHashMap<String, Integer>();
                        for (int i=0;i<tgtNamesArray.length;i++) {
                            tgtNameToOrderMap.put(tgtNamesArray[i].trim(), i);
                        }
                    }
                }
            }
            catch (Exception e) {
                throw new GenerationException("", e);
            }
            // With a load order, input scripts are grouped into buckets by the highest position
            // among the targets they lead to, and the buckets are emitted in ascending order.
            // Example: with "TGT_A,TGT_B", a script leading to {TGT_A, TGT_B} goes into bucket 1
            // and is emitted after a script leading only to {TGT_A}, which goes into bucket 0.
            if (tgtNameToOrderMap != null) {
                orderedInputScripts = new ArrayList<Script>();
                Map<Integer,List<Script>> orderToScriptsMap = new LinkedHashMap<Integer,List<Script>>();
                for (Script inputScript : candidateInputScripts) {
                    // A script with no destination targets stays in bucket -1, so it is emitted
                    // before every ordered bucket. Within a bucket, the original input order is
                    // kept.
                    Integer maxOrder = -1;
                    Set<String> destinationTargets = inputScript.getDestinationTargets();
                    if (destinationTargets != null && !destinationTargets.isEmpty()) {
                        for (String tgtName:destinationTargets) {
                            Integer tgtOrder = tgtNameToOrderMap.get(tgtName);
                            if (tgtOrder != null && maxOrder < tgtOrder)
                                maxOrder = tgtOrder;
                        }
                    }
                    List<Script> scriptsOfThisOrder = null;
                    if (orderToScriptsMap.containsKey(maxOrder)) {
                        scriptsOfThisOrder = orderToScriptsMap.get(maxOrder);
                    }
                    else {
                        scriptsOfThisOrder = new ArrayList<Script>();
                        orderToScriptsMap.put(maxOrder,scriptsOfThisOrder);
                    }
                    scriptsOfThisOrder.add(inputScript);
                }
                // iterate with target load order, get from orderToScriptsMap
                for(int i=-1;i<tgtNameToOrderMap.keySet().size();i++) {
                    if (orderToScriptsMap.containsKey(i))
                        orderedInputScripts.addAll(orderToScriptsMap.get(i));
                }
            }

            // Input commands come first, depth first, and this script's own last command comes
            // after them, so every producer is generated before its consumer.
            for (Script inputScript : orderedInputScripts) {
                List<Command> inputCommands = inputScript.getCommands();
                if (inputCommands != null)
                    result.addAll(inputCommands);
            }
        }

        if (lastCommand != null) {
            result.add(lastCommand);
        }

        return result;
    }

    
    @Override
    public List<AbstractSyntaxTree> getChildren() {
        
        List<AbstractSyntaxTree> result = new ArrayList<AbstractSyntaxTree>(); 
        if (inputScripts != null)
            result.addAll(inputScripts);
        if (lastCommand != null)
            result.add(lastCommand);
        
        return result;
    }
    
    
    @Override
    public void addChild(AbstractSyntaxTree node) {
        
        // A Script child is appended with mask true, so masks stay index-aligned with inputs; the
        // field maps are reset so they are rebuilt from the new input on next access.
        if (node instanceof Script) {
            if (inputScripts == null) { 
                inputScripts = new ArrayList<Script>();
                inputScriptMasks = new ArrayList<Boolean>();
            }
            inputScripts.add((Script) node);
            
            // add as well associated input script mask, all true by default
            inputScriptMasks.add(true);
            
            ((Script) node).setParentScript(this);
            
            // make sure we will recalculate these maps again lazily
            inputAttrToFieldMap = null;
            outputAttrToFieldMap = null;
        }
        // if it is a Command, then keep it as lastCommand
        else if (node instanceof Command) {
            lastCommand = (Command) node;
            ((Command) node).setParentScript(this);

            // force resetting of maps, as chances are we will put in the latter
            // the source attr of node just added
            inputAttrToFieldMap = null;
            outputAttrToFieldMap = null;
        }
    }

    
    @Override
    public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException {
        
        // Only two Scripts are combined. A new parent receives both scripts, each with mask true,
        // and any other node type returns this script unchanged.
        if (tree instanceof Script) {
            
            Script result = new Script(getTemplateUtils(), null);
            
            Script scriptToAdd = this;
            // a script having a last command is wrapped into a script without command before being added
            if (scriptToAdd.getLastCommand() != null) {
                Script scriptWrapper = new Script(scriptToAdd.getTemplateUtils(), null);
                scriptWrapper.getInputScripts().add(scriptToAdd);
                scriptWrapper.getInputScriptMasks().add(true);
                scriptToAdd = scriptWrapper;
            }
            result.getInputScripts().add(scriptToAdd);
            result.getInputScriptMasks().add(true);

            scriptToAdd = (Script) tree;
            if (scriptToAdd.getLastCommand() != null) {
                Script scriptWrapper = new Script(scriptToAdd.getTemplateUtils(), null);
                scriptWrapper.getInputScripts().add(scriptToAdd);
                scriptWrapper.getInputScriptMasks().add(true);
                scriptToAdd = scriptWrapper;
            }
            result.getInputScripts().add(scriptToAdd);
            result.getInputScriptMasks().add(true);
            
            return result;
        }
        else
            return this;
    }
    
    
    @Override
    public AbstractSyntaxTree cloneAST() throws GenerationException {
        
        // The clone reuses the same input script list, last command and masks. The constructor
        // re-parents those children to the clone and resets their relation aliases to null, so
        // after cloning the children point to the clone, not to this script.
        Script clonedScript = new Script(getTemplateUtils(), getInputScripts(), getLastCommand(), getInputScriptMasks());

        clonedScript.setPhysicalNode(getPhysicalNode());
    
        // this case happens when we clone a shallow script, meaning its input Schemas
        // do not come from any inputScripts, but from some other source: and we want to keep
        // these Schemas references in the cloned script
        if ((inputScripts == null || inputScripts.isEmpty()) && (inputSchemas != null || outputSchema != null)) {
            clonedScript.setInputSchemas(getInputSchemas());
            clonedScript.setOutputSchema(getOutputSchema());
        }
        clonedScript.setSharedInputScript(getSharedInputScript());
        
        // Only a load script gets its own copy of the output schema, owned by the clone. In every
        // other case the output schema is either left to be recomputed or shared by reference.
        if (lastCommand instanceof LoadCmd && outputSchema != null) {
            
            Schema clonedOutputSchema = outputSchema.clone(clonedScript);
            clonedScript.setOutputSchema(clonedOutputSchema);
        }
        
        return clonedScript;
    }

    
    @Override
    public List<Expression> getExpressions() {
        return null;
    }
    
    
    @Override
    public void addPathPoint(MapConnectorPoint point) {        
    }
    
    
    @Override
    public Map<String, Object> getTemplateSubstitutionMap() {
        return new LinkedHashMap<String, Object>();
    }

    
    @Override
    public String getText() throws GenerationException {
        
        StringBuilder result = new StringBuilder();

        // initialize shared input processed flags before so that we can check that same shared scripts are
        // processed only once
        initSharedInputScriptProcessedFlags();
        
        List<Command> commands = this.getCommands();
        
        // A newline is appended for every command, even one whose text is blank, so the output
        // always holds one line break per command.
        for (Command cmd : commands) {
            result.append("\n");
            String cmdText = cmd.getText(); 
            if (cmdText != null && cmdText.trim().length() > 0)
                result.append(cmdText);
        }
        
        return result.toString();
    }

    @Override
    public String getText(TemplateUtils templateUtils) throws GenerationException {
        return getText();
    }
    
    
    /**
     * @return calculated output schema reflecting us, if it applies
     */
    public Schema getOutputSchema() throws GenerationException {
        
        // The output schema is computed once from the last command and cached. A script without a
        // command returns only what was set explicitly, and may return null.
        if (outputSchema == null && lastCommand != null)
            outputSchema = lastCommand.calculateOutputSchema();
        
        return outputSchema;
    }
    
    
    /**
     * @param outputSchema
     */
    public void setOutputSchema(Schema outputSchema) {
        this.outputSchema = outputSchema;
    }
    
    
    /** Get input Schemas which this Script reads from as sources.<BR>
     *  They reflect the output Schemas of our child input Scripts (and of the shared input Script, if any), each cloned
     *  and given the connector point through which we are connected to it, if it applies.
     *  
     * @return list of input Schemas
     */
    public List<Schema> getInputSchemas() throws GenerationException {
        
        // The input schemas are built once and cached; a later addChild does not clear this cache.
        if (inputSchemas == null) {
            
            inputSchemas = new ArrayList<Schema>();
            
            // consider self and shared input scripts as we may have/need a unique Schema for this latter in
            // the context of a split component
            List<Script> effectiveInputScripts = new ArrayList<Script>();
            // The shared input script's output schema is appended after those of the regular
            // inputs, so a split can read from one schema of its own.
            if (inputScripts != null)
                effectiveInputScripts.addAll(inputScripts);
            if (sharedInputScript != null)
                effectiveInputScripts.add(sharedInputScript);
            
            for (Script inputScript : effectiveInputScripts) {
                
                Schema inputSchema = inputScript.getOutputSchema();
                
                // An input script with a null output schema contributes no entry, so the positions
                // in this list may not match the positions in inputScripts.
                if (inputSchema != null) {
                    
                    // we need here not to simply use directly the child input schema instance, as the path point added
                    // below is specific to us, while the child Schema may be shared by other Scripts (e.g in the context of a split)
                    Schema clonedInputSchema = inputSchema.clone(inputSchema.getOwnerScript());
                    
                    // add connector path point if it applies, i.e when we are connected from the input Schema output point (case of mono-component) OR intermediate point
                    // (in the case of a multi-component mapping where there is an intermediate component [ie: store]  along the way).
                    MapConnectorPoint inputCP = getInputConnectorPoint(inputSchema);
                    if (inputCP != null)
                        clonedInputSchema.addPathPoint(inputCP);
                    
                    inputSchemas.add(clonedInputSchema);
                }
            }
        }
        return inputSchemas;
    }

    
    /**
     * @param inputSchema
     * @return connector point of input source on its physical node input Schema
     */
    public MapConnectorPoint getInputConnectorPoint(Schema inputSchema) {
        
        // add connector path point if it applies
        MapConnectorPoint inputSchemaOutputCP = inputSchema.getConnectorPoint();
        MapConnectorPoint inputCP = null;
        try {
            // If there is no connector leading down to this script's logical component, a
            // MapComponentException is thrown and swallowed, and null is returned; callers then
            // add no path point. The physical node must be non-null here.
            inputCP = inputSchemaOutputCP.getConnectorToLeaf(getPhysicalNode().getLogicalComponent()).getEndPoint();
        }
        // in the case there is no connectorToLeaf (meaning intermediate connector path is null), ie if we are connected right from inputSchema
        // with no intermediate component, that's fine, in this case we will managed the schema fields directly without any particular part!
        catch (MapComponentException e) {}
        return inputCP;
    }
    

    /** get input connector point of provided input sources index
     * @param inputSchemaIdx
     * @return input connector point, or null if the index is out of range
     * @throws GenerationException
     */
    public MapConnectorPoint getInputConnectorPoint(int inputSchemaIdx) throws GenerationException {
        
        List<Schema> inputSchemas = getInputSchemas();
        // An index that is negative or past the end returns null rather than throwing.
        if (inputSchemas != null && inputSchemas.size() > inputSchemaIdx && inputSchemaIdx >= 0)
            return getInputConnectorPoint(inputSchemas.get(inputSchemaIdx));
        
        return null;
    }

    /**
     * @param inputSchemas
     */
    public void setInputSchemas(List<Schema> inputSchemas) {
        this.inputSchemas = inputSchemas;
    }


    /** Return a new script only including our input and output schemas, without any command or input Scripts.
     * @param newOutputSchemaName name of new cloned output Schema; if null, the cloned Schema keeps its name
     * @return new Script
     */
    public Script createSchemaOnlyScript(String newOutputSchemaName) throws GenerationException {
        
        // The new script has no inputs, no command and no shared script. Its input schemas are
        // copies that keep their original owners, while its output schema is re-owned by the new
        // script.
        Script newScript = new Script(getTemplateUtils(), null);
        
        // clone input schema only
        if (inputSchemas != null) {
            List<Schema> newInputSchemas = new ArrayList<Schema>();
            for (Schema inputSchema : inputSchemas)
                newInputSchemas.add(inputSchema.clone(inputSchema.getOwnerScript()));
            newScript.setInputSchemas(newInputSchemas);
        }
        
        if (outputSchema != null) {

            Schema newOutputSchema = outputSchema.clone(newScript);
            if (newOutputSchemaName != null)
                newOutputSchema.setName(newOutputSchemaName);
            newScript.setOutputSchema(newOutputSchema);
        }
        newScript.setPhysicalNode(getPhysicalNode());
        newScript.setIsSelector(isSelector());
        
        return newScript;
    }
    
    
    /** this lazy-init public accessor method initializes the input attrToFieldMap (and attrToSpecMap) of this Script from all its input Schemas.
     * @return HashMap associating to a source attribute (source relation + path spec) the respective field in the input Schemas
     * @throws GenerationException 
     */
    public Map<SourceAttribute, Field> getInputAttrToFieldMap() throws GenerationException {
        
        // Fields are keyed by their source attribute spec. When two fields share a spec, the later
        // one (in schema order, then field order) wins; fields without a spec are skipped.
        if (inputAttrToFieldMap == null) {
            
            inputAttrToFieldMap = new LinkedHashMap<SourceAttribute, Field>();
            
            for (Schema inputSchema : getInputSchemas()) {
                for (Field inputField : inputSchema.getFieldsWithXRef()) {
                    if (inputField.getSourceAttrSpec() != null)
                        inputAttrToFieldMap.put(inputField.getSourceAttrSpec(), inputField);
                }
            }
            
            // we also initialize attrToSpecMap for convenience, grouping the source attribute specs by attribute
            inputAttrToSpecMap = new LinkedHashMap<MapAttribute, List<SourceAttribute>>();
            for (SourceAttribute sourceAttrSpec : inputAttrToFieldMap.keySet()) {
                MapAttribute attr = sourceAttrSpec.getAttr();
                List<SourceAttribute> specsForAttr = inputAttrToSpecMap.get(attr);
                if (specsForAttr == null) {
                    specsForAttr = new ArrayList<SourceAttribute>();
                    inputAttrToSpecMap.put(attr, specsForAttr);
                }
                specsForAttr.add(sourceAttrSpec);
            }
        }
        return inputAttrToFieldMap;
    }
    
    
    /**
     * @param inputAttrToFieldMap
     */
    public void setInputAttrToFieldMap(Map<SourceAttribute, Field> inputAttrToFieldMap) {
        this.inputAttrToFieldMap = inputAttrToFieldMap;
    }


    /**
     * @return map of input attributes to their source attribute specs
     * @throws GenerationException
     */
    public Map<MapAttribute, List<SourceAttribute>> getInputAttrToSpecMap() throws GenerationException {
        
        // just call the lazy-init method to populate this
        getInputAttrToFieldMap();
        
        return inputAttrToSpecMap;
    }
    
    
    /**
     * @param inputAttrToSpecMap 
     */
    public void setInputAttrToSpecMap(Map<MapAttribute, List<SourceAttribute>> inputAttrToSpecMap) {
        this.inputAttrToSpecMap = inputAttrToSpecMap;
    }
    
    
    /** this lazy-init public accessor method initializes the output attrToFieldMap (and attrToSpecMap) of this Script from its output Schema.<BR>
     * @return HashMap associating to a source attribute (source relation + path spec) the respective field in the output Schema
     * @throws GenerationException 
     */
    public Map<SourceAttribute, Field> getOutputAttrToFieldMap() throws GenerationException {
        
        if (outputAttrToFieldMap == null) {
            
            outputAttrToFieldMap = new LinkedHashMap<SourceAttribute, Field>();
            
            // The output schema must be non-null here; a script without a command and without a
            // set schema fails on this line.
            for (Field outputField : this.getOutputSchema().getFieldsWithXRef()) {
                if (outputField.getSourceAttrSpec() != null)
                    outputAttrToFieldMap.put(outputField.getSourceAttrSpec(), outputField);
            }
            
            // we also initialize attrToSpecMap for convenience, grouping the source attribute specs by attribute
            outputAttrToSpecMap = new LinkedHashMap<MapAttribute, List<SourceAttribute>>();
            for (SourceAttribute sourceAttrSpec : outputAttrToFieldMap.keySet()) {
                MapAttribute attr = sourceAttrSpec.getAttr();
                List<SourceAttribute> specsForAttr = outputAttrToSpecMap.get(attr);
                if (specsForAttr == null) {
                    specsForAttr = new ArrayList<SourceAttribute>();
                    outputAttrToSpecMap.put(attr, specsForAttr);
                }
                specsForAttr.add(sourceAttrSpec);
            }
        }
        return outputAttrToFieldMap;
    }

    


    /**
     * @return map of output attributes to their source attribute specs
     * @throws GenerationException
     */
    public Map<MapAttribute, List<SourceAttribute>> getOutputAttrToSpecMap() throws GenerationException {
        
        // just call the lazy-init method to populate this
        getOutputAttrToFieldMap();
        
        return outputAttrToSpecMap;
    }
    


    /** this method will find and return a unique relation alias of this template data transformation, starting with provided stem string and
     * ensuring it was not used beforehand  
     * @param stem
     * @return relation alias unique identifier
     */
    public String nextUniqueRelationAlias(String stem) throws GenerationException {
        
        // Aliases are always registered on the topmost script, so uniqueness covers the whole
        // tree.
        Script topLevelScript = this;
        while (topLevelScript.getParentScript() != null)
            topLevelScript = topLevelScript.getParentScript();
        
        Set<String> registeredRelAliases = topLevelScript.getRelationAliases();
        
        List<String> keywordsList = null;
                
        try {
            keywordsList = getTemplateUtils().getTechno().getKeywordsList();
        }
        catch (Exception e) {
            throw new GenerationException("Error: failed in getting keyword list.");
        }
        
        // try the stem first, then stem0, stem1, ... until neither registered nor a keyword
        int i = 0;
        String result = stem;
        while ((registeredRelAliases != null && registeredRelAliases.contains(result)) ||
                (keywordsList != null && keywordsList.contains(result.toUpperCase())))
            result = stem + i++;
            
        // The chosen alias is registered before it is returned, so two successive calls with the
        // same stem never return the same alias.
        if (registeredRelAliases == null) {
            registeredRelAliases = new HashSet<String>();
            topLevelScript.setRelationAliases(registeredRelAliases);
        }
        registeredRelAliases.add(result);
        return result;
    }
    
    
    /** this method retrieves among the set of Script's input fields (in that latter we assume that they are ordered following input schemas list in 
     * case there are several) the one that corresponds to provided attribute with path spec.
     * @param attrSpec
     * @return input field, or null if not found
     * @throws GenerationException
     */
    public Field getInputField(MapAttributeWithPath attrSpec) throws GenerationException {
        
        Map<MapAttribute, List<SourceAttribute>> inputAttrToSpecMap = this.getInputAttrToSpecMap();
        Map<SourceAttribute, Field> inputAttrToFieldMap = this.getInputAttrToFieldMap();
        
        MapAttribute attr = attrSpec.getAttribute();  
    
        List<SourceAttribute> sourceAttrSpecs = inputAttrToSpecMap.get(attr);
        
        // An attribute that no input field is sourced from gives null.
        if (sourceAttrSpecs == null)
            return null;
        
        MapPathSpecifier pathSpec = attrSpec.getPathSpecifier();
        
        // no path spec: take the first spec for this attribute
        if (pathSpec == null)
            return inputAttrToFieldMap.get(sourceAttrSpecs.get(0));
        
        // we want to find the spec with same path spec
        else {
            for (SourceAttribute sourceAttrSpec : sourceAttrSpecs) {
                // The path spec is compared with equals() on the source spec, so the first spec
                // with an equal path is the one returned.
                if (sourceAttrSpec.getPathSpec().equals(pathSpec))
                    return inputAttrToFieldMap.get(sourceAttrSpec);
            }
        }

        // not found
        return null;
    }
    
    
    /** this method returns text of an expression, which may contain several distinct source references; each reference
     * is replaced with the name of the corresponding input or output field.
     * @param scopingInputPoint connector point of input source the target expression must reference to; if we are connected from several input sources,
     * just set null, otherwise it helps find exactly the right field corresponding to provided expression
     * @param expr expression to process
     * @param referenceOutputFields whether we must reference output fields
     * @return text of expression, may include e.g source relation names and operators
     * @throws GenerationException 
     */
    public String getExprText(MapConnectorPoint scopingInputPoint, MapExpression expr, boolean referenceOutputFields) throws GenerationException {
        
        if (expr == null)
            return null;
        
        try {
            // A script without a command returns the expression text unchanged, with no field
            // substitution.
            if (this.getLastCommand() == null)
                return expr.getText();
            
            CommandHelper cmdHelper = CommandHelper.getInstance(this.getTemplateUtils().getTechno());
            
            cmdHelper.parseExpression(expr);
                        
            List<SqlQuery> inputSqlQueries = this.getInputSqlQueries();
            
            ArrayExpression arrayExpr = new ArrayExpression(this.getPhysicalNode(), expr, inputSqlQueries);
    
            Map<String,MapAttributeWithPath> xrefKeyToAttrMap = arrayExpr.getAttributesWithPath();
            
            if (xrefKeyToAttrMap != null && !xrefKeyToAttrMap.isEmpty()) {
                
                Map<String,String> columnRefKeyToGeneratedTextMap = new LinkedHashMap<String,String>();
    
                // parse this because we need to link src attributes to their fields
                Map<MapAttribute, List<SourceAttribute>> attrToSpecMap = null;
                Map<SourceAttribute, Field> attrToFieldMap = null;
                
                // The flag selects which side is resolved: output fields of this script, or fields
                // of its input schemas.
                if (referenceOutputFields) {
                    attrToSpecMap = this.getOutputAttrToSpecMap();
                    attrToFieldMap = this.getOutputAttrToFieldMap();
                }
                else {
                    attrToSpecMap = this.getInputAttrToSpecMap();
                    attrToFieldMap = this.getInputAttrToFieldMap();
                }
                
                for (String xrefKey : xrefKeyToAttrMap.keySet()) {
                    
                    MapAttributeWithPath srcAttrWithPath = xrefKeyToAttrMap.get(xrefKey);
                    
                    // find the corresponding Field
                    
                    MapAttribute srcAttr = srcAttrWithPath.getAttribute();
                    MapPathSpecifier pathSpec = srcAttrWithPath.getPathSpecifier();
                    
                    SourceAttribute matchingSrcAttrSpec = null;
    
                    List<SourceAttribute> srcAttrSpecs = attrToSpecMap.get(srcAttr);
    
                    // With an explicit path spec, only an exact match is accepted; if none is
                    // found, matchingSrcAttrSpec stays null and the exception below is raised.
                    if (pathSpec != null) {
                        // find right source attribute with right path spec 
                        for (SourceAttribute srcAttrSpec : srcAttrSpecs) {
                            if (pathSpec.equals(srcAttrSpec.getPathSpec())) {
                                matchingSrcAttrSpec = srcAttrSpec;
                                break;
                            }
                        }
                    }
                    else {
                        // use provided scoping input cp point if any, to help find the right one
                        matchingSrcAttrSpec = srcAttrSpecs.get(0);
                        if (scopingInputPoint != null) {
                            for (SourceAttribute srcAttrSpec : srcAttrSpecs) {
                                if (srcAttrSpec.getPathSpec().isPointOnPath(scopingInputPoint)) {
                                    matchingSrcAttrSpec = srcAttrSpec;
                                    break;                                    
                                }
                            }
                        }
                    }
                    
                    if (matchingSrcAttrSpec == null)
                        throw new GenerationException(
                                "Fatal error: cannot find source attribute " + srcAttr.getName() + (" with path " + ((pathSpec==null) ? "null" : pathSpec.toString())));
                    
                    // Each reference key is replaced by the name of the matching field.
                    columnRefKeyToGeneratedTextMap.put(xrefKey, attrToFieldMap.get(matchingSrcAttrSpec).getName());
                }
                arrayExpr.setColumnRefKeyToGeneratedTextMap(columnRefKeyToGeneratedTextMap);
            }
            
            return arrayExpr.getText();
        }
        // cast any exception into GenerationException
        catch (Exception e) {
            throw new GenerationException("Error in conversion of expression " + expr.getText(), e);
        }
    }
    
    
    /** get input SqlQuery objects corresponding to derived table artifacts emulating our input Scripts!
     * @return list of input SqlQuery objects
     */
    public List<SqlQuery> getInputSqlQueries() throws GenerationException {
        
        // One query per input schema, in the same order, is built once and cached.
        if (inputSqlQueries == null) {
            
            inputSqlQueries = new ArrayList<SqlQuery>();
            
            // get the output SqlQuery of the owner script of each input schema
            for (Schema inputSchema : this.getInputSchemas()) {
                
                // clone the SqlQuery to avoid adding same connector point subsequently on the same path!
                SqlQuery inputSqlQuery = inputSchema.getOwnerScript().getOutputSqlQuery().clone();
                
                // add connector path point if it applies, ie in the case there are other freshly created components in between Script and Schema
                MapConnectorPoint inputCP = this.getInputConnectorPoint(inputSchema);
                if (inputCP != null)
                    inputSqlQuery.addPathPoint(inputCP);
                
                inputSqlQueries.add(inputSqlQuery);
            }
        }
        return inputSqlQueries;        
    }
    
    
    /** get select clause/SqlQuery emulating our output, the only to be used as fromClause object for downstream components, i.e until a store or a replicator for instance is encountered.
     * @return SqlQuery:
     *  1- SELECT CS_1."Nation Key" AS "Nation Key", CS_1."postal code" AS "postal code", CS_1."Name" AS "Name", CS_1."C_PHONE" AS "C_PHONE" FROM UIS.D_CUSTOMER CS_1
     *  2- SELECT CS_1."Customer Key" AS "Customer Key", CS_1."Customer Id" AS "Customer Id", CS_1."Name" AS "Name", CS_1."Address Line 1" AS "Address Line 1", CS_1."Address Line 2" AS "Address Line 2", 
     *     CS_1."City" AS "City", CS_1."postal code" AS "postal code", CS_1."Last Name" AS "Last Name", CS_1."First Name" AS "First Name", CS_1."Email" AS "Email", CS_1."Phone Number" AS "Phone Number", 
     *     CS_1."Gender" AS "Gender", CS_1."Security Code" AS "Security Code", CS_1."Date of Birth" AS "Date of Birth", CS_1."Date joined" AS "Date joined", CS_1."Last update" AS "Last update", CS_1."C_PHONE" AS "C_PHONE" 
     *     FROM DEL.D_CUSTOMER CS_1 WHERE (CS_1."Customer Key" = 2)
     */
    public SqlQuery getOutputSqlQuery() throws GenerationException {
        
        // The query is built once and cached; it always selects FROM a single relation named after
        // the output schema.
        if (outputSqlQuery == null) {
            
            try {
                List<SqlQuery> inputSqlQueries = this.getInputSqlQueries();
                
                List<ISelectItem> selectList = new ArrayList<ISelectItem>();
                List<StringExpression> aliasList = new ArrayList<StringExpression>();
                
                Map<SourceAttribute, Field> outputAttrToFieldMap = getOutputAttrToFieldMap();
    
                for (SourceAttribute sourceAttrSpec : outputAttrToFieldMap.keySet()) {
                    
                    ISelectItem selectItem = null;
                    Field field = outputAttrToFieldMap.get(sourceAttrSpec);
                    
                    // NOTE: we need also to consider the case of an output derived table - ie: isSelector() == true - with no FROM clause, i.e when we analyze e.g a table or a topic!!
                    
                    // we must consider the case of expression being of any kind, eg: CONCAT (SPACE (1 + 1),"testtable_15"."ID")
                    // => in this case, we must create an arrayExpression object to generate text for it
                    if (!inputSqlQueries.isEmpty() && this.isSelector()) {
                        
                        selectItem = new ArrayExpression(this.getPhysicalNode(), sourceAttrSpec.getAttr(), sourceAttrSpec.getPathSpec(), inputSqlQueries);
                    }
                    // otherwise, this must be an attribute or a text expression
                    // => we keep the same assumption made before, i.e an SQL column will be generated.
                    else {
                        selectItem = new StringExpression(field.getName(), sourceAttrSpec.getAttr(), sourceAttrSpec.getAttr());
                    }
                        
                    selectList.add(selectItem);
                    
                    // the list of aliases to be used as derived table columns!
                    aliasList.add(new StringExpression(field.getName(), sourceAttrSpec.getAttr()));   
                }
                
                List<FromClause> fromList = new ArrayList<FromClause>();
                
                String relationName = this.getOutputSchema().getName();
    
                // add the output Schema SqlQuery artifact to the FROM clause
                TableReference tableRef = new TableReference(new Table(relationName));
                FromClause fromClause  = new FromClause(tableRef, relationName, " ");
                fromList.add(fromClause);
                
                outputSqlQuery = new SqlQuery(getTemplateUtils(), selectList, aliasList, fromList);
            }
            catch (Exception e) {
                throw new GenerationException("Failed creating emulated SqlQuery for  script." , e);
            }
        }
        return outputSqlQuery;
    }
    
    
    /**
     * @return logical connector point corresponding to our output (ie: the one from the physical node that relates to this script)
     */
    public MapConnectorPoint getOutputConnectorPoint() throws GenerationException {
        
        MapPhysicalNode physicalNode = this.getPhysicalNode();
        // A script with neither a command nor an assigned node has no output point and returns
        // null.
        if (physicalNode == null)
            return null;
        
        return physicalNode.getLogicalConnectorPoint();
    }
    

    
    /** set of all destination target logical component names (constructed based on original
     * target corresponding components of the mapping); this is a break point for all the
     * upstream analyze.
     * <BR>
     * This effectively makes sure that for any boundary between a component leading to target A
     * and other downstream components leading to target B, then that boundary will be non shared
     * virtual data. <BR>
     * Example: let us say a shared C has 2 target output (A and B) and consider implicit RSs and shared branches removed
     * C(Q+) A(3sided) 
     * C(Q-) B(3sided)
     * => real target components: 
     * C(Q-) A ; C(Q-) B; C(Q+) [A,B]
     * 1- "B" has got another parent input S => group B[S], C[S]
     * 1- "A" has got another parent input S' => group A[S'], C[S']
     * 
     *  ------------------------------------------ 
     *  ==> we will get a new artifact: the union of S and S' in order to be able to create code for both
     *  targets at the same time
     *  ------------------------------------------
     */
    public Set<String> getDestinationTargets() {

        // The targets are computed once and cached; changes to inputs or masks later are not
        // reflected.
        if (destinationTargets == null) {
            
            destinationTargets = new HashSet<String>();
            
            if (inputScripts != null) {
                
                for (int i=0; i<inputScripts.size(); i++) {
                    
                    // only consider enabled branches
                    if (inputScriptMasks.get(i)) {
                        
                        Set<String> childDestTargets = inputScripts.get(i).getDestinationTargets();
                        
                        // if first time, just add all of these targets
                        if (destinationTargets.isEmpty()) {
                            
                            destinationTargets.addAll(childDestTargets);
                        }
                        // else, remove from collected list targets that were not in this child targets list!!
                        else {
                            
                            Set<String> toRemove = new HashSet<String>();
                            for (String destinationTarget : destinationTargets) {
                                if (!childDestTargets.contains(destinationTarget))
                                    toRemove.add(destinationTarget);
                            }
                            
                            destinationTargets.removeAll(toRemove);
                        }
                    }
                }
            }
        }

        return destinationTargets;
    }

    /**
     * @param destinationTargets 
     */
    public void setDestinationTargets(Set<String> destinationTargets) {
        this.destinationTargets = destinationTargets;
    }

    
    /**
     * @return mapping which we are leading to
     */
    public Mapping getMapping() throws GenerationException {
        
        try {
            // The mapping is taken from this script's own node when it has a command; otherwise
            // the inputs are searched in order and the first non-null result wins. Any exception
            // yields null.
            if (this.lastCommand != null && this.getPhysicalNode().getMapRootContainer() instanceof Mapping) {
                
                return (Mapping) this.getPhysicalNode().getMapRootContainer();
            }
            else {
                
                Mapping result = null;
                
                if (this.inputScripts != null) {
                    
                    for (Script inputScript : inputScripts) {
                        
                        result = inputScript.getMapping();
                        
                        if (result != null)
                            break;
                    }
                }
                
                return result;
            }
        }
        catch (Exception e) {}
        
        return null;
    }

    /**
     * returns "<-->" if the physical node accessors fail with a MapComponentException
     */
    @Override
    public String toString() {
        
        try {
            StringBuilder result = new StringBuilder();

            // The physical node, when present, takes precedence over the output schema name in the
            // description.
            if (this.getPhysicalNode() != null) {
                result.append("Comp: ");
                result.append(this.getPhysicalNode().getLogicalComponent().getName());
                result.append("\nOutCP: ");
                result.append(this.getPhysicalNode().getLogicalConnectorPointName() + "\n");
            }
            else if (outputSchema != null) {
                result.append("Output Schema: ");
                result.append(outputSchema.getName() + "\n");
            }
            else
                result.append("Empty.");

            return result.toString();
        }
        catch (MapComponentException e) {
            return "<-->";
        }
    }


    /**
     * @return shared input Script object
     */
    public Script getSharedInputScript() {
        return sharedInputScript;
    }


    /**
     * @param inputScript
     */
    public void setSharedInputScript(Script inputScript) {
        this.sharedInputScript = inputScript;
    }
    
    
    /** make sure to reset all shared input script processed flags so that we can process again
     * the shared scripts when creating code (i.e for SPLITTER)
     */
    public void initSharedInputScriptProcessedFlags() {
        
        // The reset is recursive through both regular and shared inputs, so a shared tree reached
        // from several parents is cleared more than once, which does no harm.
        sharedInputScriptProcessed = false;
        
        if (inputScripts != null) {

            for (Script inputScript : inputScripts) {
                inputScript.initSharedInputScriptProcessedFlags();
            }
        }

        if (getSharedInputScript() != null) {
            getSharedInputScript().initSharedInputScriptProcessedFlags();
        }
    }
}
