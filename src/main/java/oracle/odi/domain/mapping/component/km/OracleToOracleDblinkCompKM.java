/*
 * Generates SQL syntax trees for a component node that moves rows between two Oracle locations
 * over a database link, either through a stage table or with one direct query. setBinding copies
 * the node, context and KM values from the Groovy binding into fields, and the four annotated
 * producer methods read them. Each producer checks the node's LKM options and returns one of three
 * things: an insert into the stage table, a select from that table, or a direct query tied to a db
 * link name. The insert path records its query and journalized source in the shared
 * GeneratorContext, and the stage select reads the journalized source back from there. The db link
 * name comes from an explicit option or from a logical schema name, and is wrapped in an
 * odiRef.getFormattedName template expression.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalColumn;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiDataSetRef;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.NullTarget;
import oracle.odi.mapping.generation.OracleInsertStatement;
import oracle.odi.mapping.generation.OracleSqlQuery;
import oracle.odi.mapping.generation.SetQuery;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;
import oracle.odi.mapping.generation.TableReference;

/**
 * Oracle to Oracle Component KM.
 */

@KMGeneratorDelegateRegistry.GeneratorDelegateClass( componentType = "AP", descriptionKey = "GeneratorDelegateClass.OracleToOracleDblinkCompKM")
public class OracleToOracleDblinkCompKM extends GroovyComponentGeneratorDelegateBase {
	
	/**
	 * Set only by setBinding; each field keeps its previous value (null at first) when the binding
	 * has no variable of that name.
	 */
	protected IMapComponent component;
	protected MapConnectorPoint connector;
	
	protected MapPhysicalNode physicalNode;
	protected String collTableName;
	
	protected List<AbstractSyntaxTree> upstreamASTList;
	
	protected GeneratorContext generatorContext;
	protected ComponentKM componentKM;
	
	protected String subtype;

    /**
     * The last binding given to setBinding, read back while the fields are filled.
     */
    private Binding mBinding=null;

    /* (non-Javadoc)
     * @see oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase#setBinding(groovy.lang.Binding)
     */
    @Override
    public void setBinding(final Binding binding) {
        // The base class gets the binding first, so its own state is set before the fields here
        // are filled.
        super.setBinding(binding);

        mBinding = binding;
        Map<String, Object> variables = binding.getVariables();
        // Each variable is checked before it is read because Groovy's Binding.getVariable throws
        // MissingPropertyException for a name that is absent.
        if (variables.containsKey("component")) {
        	component = (IMapComponent) mBinding.getVariable("component");
        }

        if (variables.containsKey("connector")) {
        	connector = (MapConnectorPoint) mBinding.getVariable("connector");
        }
        if (variables.containsKey("physicalNode")) {
        	physicalNode = (MapPhysicalNode) mBinding.getVariable("physicalNode");
        }
        if (variables.containsKey("collTableName")) {
        	collTableName = (String) mBinding.getVariable("collTableName");
        }
        if (variables.containsKey("upstreamASTList")) {
        	upstreamASTList = (List<AbstractSyntaxTree>) mBinding.getVariable("upstreamASTList");
        }
        if (variables.containsKey("generatorContext")) {
        	generatorContext = (GeneratorContext) mBinding.getVariable("generatorContext");
        }
        if (variables.containsKey("componentKM")) {
        	componentKM = (ComponentKM) mBinding.getVariable("componentKM");
        }
        if (variables.containsKey("subtype")) {
        	subtype = (String) mBinding.getVariable("subtype");
        }
    }

    /**
     * Target-side pull: builds an insert into the stage table whose inner select reads the source
     * through the db link, or returns a pass-through NullTarget when USE_STAGE_TABLE is off.
     */
    @AbstractSyntaxTree.ASTProducerMethod(
     	processingType = IKnowledgeModule.ProcessingType.TARGET,
            producedASTType = OracleInsertStatement.class,
            styleKey = "ProcessingStyleKey.Oracle.Dblink.PULL_TO_STAGE"
)
    public AbstractSyntaxTree PULL_TO_STAGE(SqlQuery input) throws MappingException, AdapterException, GenerationException {
		IOptionValue useStageTableOptionValue = physicalNode.getLKMOptionValue("USE_STAGE_TABLE");
		// setValue changes the option on the node itself, so SELECT_FOR_TARGET on this node later
		// reads USE_STAGE_TABLE as true as well.
		if (noTarget()) {  // the TAP node is the target of the mapping so make sure USE_STAGE is ON
			useStageTableOptionValue.setValue(true);
		}
		// Unboxing the option value means a null value throws NullPointerException here.
		boolean useStageTable = (Boolean)useStageTableOptionValue.getOptionValue();

    	if (useStageTable) {
            boolean selectFromSourceView = (Boolean)physicalNode.getLKMOptionValue("SELECT_FROM_SOURCE_VIEW").getOptionValue();
            boolean addDrivingSiteHint = (Boolean)physicalNode.getLKMOptionValue("ADD_DRIVING_SITE_HINT").getOptionValue();

        	// Rewrites the select list to one entry per physical column before the optional view
        	// or hint wrapping.
        	OracleSqlQuery input2 = adjustSourceQueryForTarget(input);
        	
            OracleInsertStatement insertStage = createInsertToStage(input2, selectFromSourceView, addDrivingSiteHint);
            // The suffix is set after createInsertToStage, so it goes on the query that any view
            // or hint wrapping produced.
            insertStage.getQuery().setSuffix("@"+getSourceDblinkName());
            
            return insertStage;
    	} else {		// this is a target node and USE_STAGE is OFF, so just return a NullTarget node
			// The upstream query passes through unchanged, and the target side generates no
			// statement.
			NullTarget passThroughTarget = new NullTarget();
			passThroughTarget.setUpstreamAST(input);
			return passThroughTarget;    		
    	}
    }

    /**
     * Source-side pull: either selects straight from the source over the link, or selects from the
     * stage table that PULL_TO_STAGE filled.
     */
    @AbstractSyntaxTree.ASTProducerMethod(
            processingType = IKnowledgeModule.ProcessingType.SOURCE,
            producedASTType = OracleSqlQuery.class,
            styleKey = "ProcessingStyleKey.Oracle.Dblink.SELECT_FOR_TARGET"
    )
    public AbstractSyntaxTree SELECT_FOR_TARGET(SqlQuery input) throws AdapterException, MappingException, GenerationException {
		boolean useStageTable = (Boolean)physicalNode.getLKMOptionValue("USE_STAGE_TABLE").getOptionValue();
		
    	if (!useStageTable) {
            boolean selectFromSourceView = (Boolean)physicalNode.getLKMOptionValue("SELECT_FROM_SOURCE_VIEW").getOptionValue();
            boolean addDrivingSiteHint = (Boolean)physicalNode.getLKMOptionValue("ADD_DRIVING_SITE_HINT").getOptionValue();

            // SELECT_FROM_SOURCE_VIEW takes priority over ADD_DRIVING_SITE_HINT inside
            // createSourceQueryForTarget.
            OracleSqlQuery input2 = createSourceQueryForTarget(input, selectFromSourceView, addDrivingSiteHint);
            
            input2.setSuffix("@"+getSourceDblinkName());
            
            return input2;
    		
    	} else {		// this is NOT a target node and USE_STAGE is ON, so return a SELECT from the stage table
            OracleSqlQuery stageQuery = createStageQuery();
            
        	// With no target in this execution unit, the stage table is read through the source
        	// link; otherwise the suffix is blanked so the table is read locally.
        	if (this.noTarget()) {	// This is an implicit TAP node so set it to source
        		stageQuery.setSuffix("@"+getSourceDblinkName());
        	} else {				// The next node is ON_TARGET
        		stageQuery.setSuffix("");
        	}
	        	
            return stageQuery;
    	}
    }

    /**
     * Target-side push: the query runs on the source and inserts over the target link into the
     * stage table, unless USE_STAGE_TABLE is off.
     */
    @AbstractSyntaxTree.ASTProducerMethod(
            processingType = IKnowledgeModule.ProcessingType.TARGET,
            producedASTType = OracleInsertStatement.class,
            styleKey = "ProcessingStyleKey.Oracle.Dblink.PUSH_TO_STAGE"
    )
    public AbstractSyntaxTree PUSH_TO_STAGE(SqlQuery input) throws  MappingException, AdapterException, GenerationException {
		IOptionValue useStageTableOptionValue = physicalNode.getLKMOptionValue("USE_STAGE_TABLE");
    	
		// Same forcing as in PULL_TO_STAGE, and it also mutates the node's option.
		if (noTarget()) {  // the TAP node is the target of the mapping so make sure USE_STAGE is ON
			useStageTableOptionValue.setValue(true);
		}
		
		boolean useStageTable = (Boolean)useStageTableOptionValue.getOptionValue();
		
		// A staging query reads a local table, so any link suffix it carried is cleared before it
		// is reused.
		if(input.isStagingQuery()) {
			input.setSuffix("");
		}
		
		if (!useStageTable) {
			return createPassThroughNullTarget(input);
		}	
        OracleSqlQuery input2=adjustSourceQueryForTarget(input);
        // Marks the query as pushed from the source and gives it the "@target" link name, rather
        // than adding the source link suffix as the pull path does.
        input2.setIsPushFromSource(true);
        //@targetName
        input2.setTargetDblinkName(getTargetDblinkName());
   
        // The push path never wraps the query in a source view or adds a driving-site hint; both
        // flags are passed as false.
        OracleInsertStatement insertStage = createInsertToStage(input2, false, false);
        insertStage.checkAndRelocateToSource();
        
        return insertStage;
    }

    /**
     * Source-side push: returns a source query aimed at the target link, or a select from the
     * stage table when USE_STAGE_TABLE is on.
     */
    @AbstractSyntaxTree.ASTProducerMethod(
            processingType = IKnowledgeModule.ProcessingType.SOURCE,
            producedASTType = OracleSqlQuery.class,
            styleKey = "ProcessingStyleKey.Oracle.Dblink.PUSH_TO_TARGET"
    )
    public AbstractSyntaxTree PUSH_TO_TARGET(SqlQuery input) throws  MappingException, AdapterException, GenerationException {
        boolean useStageTable = (Boolean)physicalNode.getLKMOptionValue("USE_STAGE_TABLE").getOptionValue();
		
        if (!useStageTable){
	        List<MapPhysicalNode> downStreamNodes = physicalNode.getDownstreamConnectedNodes();
	        // Without a stage table, exactly one downstream node is allowed, and it must be a
	        // target node. Otherwise an ERROR issue is recorded and generation continues. With no
	        // downstream node, the issue names it "?".
	        if(downStreamNodes.size()!=1||!downStreamNodes.get(0).isTargetNode()){
	        	//ERROR
	        	generatorContext.getIssueList().add( new RootIssue(RootIssue.Level.ERROR
	                    , physicalNode
	                    , "PushAPNodeMustHaveATargetNodeImmediatelyDownstream"
	                    , downStreamNodes.size()==0 ? "?" : downStreamNodes.get(0).getName()
	                    , physicalNode.getName()));
	        }
	        
	        OracleSqlQuery input2 = createSourceQueryForTarget(input,false,false);
	        // Takes the first upstream node's location as the source location; get(0) throws if
	        // the node has no upstream connection.
	        MapPhysicalNode srcNode = physicalNode.getUpstreamConnectedNodes().get(0);
            ILocation srcLoc = srcNode.getLocation();
	        
	        input2.setSourceLocation(srcLoc);
	        input2.setIsPushFromSource(true);
	        //@targetName
            input2.setTargetDblinkName(getTargetDblinkName());
            return input2;        	
        	
        } else {
			OracleSqlQuery stageQuery = createStageQuery();
            return stageQuery;        	
        }
    }
    

    /**
     * Resolves the link name used as the "@" suffix. An existing link named in
     * SOURCE_ACCESS_DB_LINK (CREATE_DB_LINK false) is returned wrapped right away. Otherwise the
     * option name or the source logical schema name is cleaned, tagged and wrapped. Example:
     * option " SRC1 " with CREATE_DB_LINK false gives <?=odiRef.getFormattedName("SRC1")?>, with
     * no space stripping and no session tag.
     */
    private String getSourceDblinkName() throws MappingException, AdapterException, GenerationException {
    	String dblinkName = "";
        // A missing option value fails on unboxing with NullPointerException.
        boolean createDBLink = (Boolean) physicalNode.getLKMOptionValue("CREATE_DB_LINK").getOptionValue();
    	IOptionValue opValue = physicalNode.getLKMOptionValue("SOURCE_ACCESS_DB_LINK");
    	
    	//if the opValue is null, there's something wrong
    	if(opValue!=null){
    		String sourceAccessDblink = opValue.getOptionValueString();
    		if(sourceAccessDblink==null||sourceAccessDblink==""){
    			// With no link option given, CREATE_DB_LINK must be true, because the schema-name
    			// fallback below only applies when a link is being created.
    			if(!createDBLink){
    				//The option setting is wrong
    				throw new GenerationException("KM option SOURCE_ACCESS_DB_LINK cannot be empty if CREATE_DB_LINK = false.");
    			}
    		} else {
    			sourceAccessDblink = sourceAccessDblink.trim();
    			// A trimmed name longer than 30 characters is not used, and dblinkName stays as it
    			// was so the schema-name fallback below applies.
    			if(sourceAccessDblink.length()>0&&sourceAccessDblink.length()<=30){
       				//valid length db link name and is defined as: format string
    				if(!createDBLink){		//if we don't need to create the dblink (if it exists already) then we just use it
    					dblinkName = "<?=odiRef.getFormattedName(\""+sourceAccessDblink+"\")?>";
    					return dblinkName;
    				} else{		//if we need to create the dblink, then we directly use the name value without format string
    					// A name for a link that will be created goes through the same cleanup and
    					// session tag as a schema-derived name.
    					dblinkName = sourceAccessDblink; 
    				}
    			}
    		}
    	} else if(!createDBLink) {
    		//The option setting is wrong
			throw new GenerationException("KM option SOURCE_ACCESS_DB_LINK cannot be empty if CREATE_DB_LINK = false.");
		}
    	//Otherwise, just use the source schema name as the db link name.
    	if(dblinkName==""){
            // The source is taken as the first upstream node; get(0) throws if there is none.
            MapPhysicalNode srcNode = physicalNode.getUpstreamConnectedNodes().get(0);
            ILocation srcLoc = srcNode.getLocation();
            if(srcLoc==null){
            	throw new GenerationException("TAP node source location cannot be found.");
            }
        	dblinkName= srcLoc.getLogicalSchema().getName();
    	}
    	
    	//remove all the spaces and \- in dblinkName
        dblinkName = dblinkName.replaceAll("\\s+","").replaceAll("\\-","");
        //if concurrent processing mode is on, we need to append unique session id
        if(physicalNode.getPhysicalDesign().isConcurrent()){
        	// In concurrent designs the %UNIQUE_SESSION_TAG token is added to the end of the name
        	// before it is wrapped.
        	dblinkName = dblinkName + "%UNIQUE_SESSION_TAG";
        }
        String dblinkToSrc = "<?=odiRef.getFormattedName(\""+dblinkName+"\")?>";
		return dblinkToSrc;
    }

    /**
     * Same resolution as getSourceDblinkName, but it uses TARGET_ACCESS_DB_LINK and falls back to
     * the target side's logical schema name.
     */
    private String getTargetDblinkName() throws MappingException, AdapterException, GenerationException {
    	String dblinkName = "";
        boolean createDBLink = (Boolean) physicalNode.getLKMOptionValue("CREATE_DB_LINK").getOptionValue();
    	IOptionValue opValue = physicalNode.getLKMOptionValue("TARGET_ACCESS_DB_LINK"); 
    	
    	//if the opValue is null, there's something wrong
    	if(opValue!=null){
    		String targetAccessDblink = opValue.getOptionValueString();
    		if(targetAccessDblink==null||targetAccessDblink==""){
    			if(!createDBLink){
    				//The option setting is wrong
    				throw new GenerationException("KM option TARGET_ACCESS_DB_LINK cannot be empty if CREATE_DB_LINK = false.");
    			}
    		} else {
    			targetAccessDblink = targetAccessDblink.trim();
    			if(targetAccessDblink.length()>0&&targetAccessDblink.length()<=30){
       				//valid length db link name and is defined as: format string
    				if(!createDBLink){		//if we don't need to create the dblink (if it exists already) then we just use it
    					dblinkName = "<?=odiRef.getFormattedName(\""+targetAccessDblink+"\")?>";
    					return dblinkName;
    				} else{		//if we need to create the dblink, then we directly use the name value without format string
    					dblinkName = targetAccessDblink; 
    				}
    			}
    		}
    	} else if(!createDBLink) {
    		//The option setting is wrong
			throw new GenerationException("KM option TARGET_ACCESS_DB_LINK cannot be empty if CREATE_DB_LINK = false.");
		}
    	//Otherwise, just use the target schema name as the db link name.
    	if(dblinkName==""){
    		ILocation tgtLoc = null;
    		// An implicit TAP node has no target in its execution unit, so the execution unit's
    		// location stands in for the target.
    		if (this.noTarget()) {	// This is an implicit TAP node so use the location of the EXECUTION_UNIT
    			tgtLoc= physicalNode.getExecutionUnit().getExecutionLocation();
    		} else {				// The next node is ON_TARGET
	            // Takes the first downstream target node; get(0) throws if the list is empty.
	            MapPhysicalNode tgtNode = physicalNode.getDownstreamTargetNodes().get(0);
	            tgtLoc = tgtNode.getLocation(); 
    		}
    		
            if(tgtLoc==null){
            	throw new GenerationException("TAP node target location cannot be found.");
            }
        	dblinkName= tgtLoc.getLogicalSchema().getName();
    	}
    	//remove all the spaces and \- in dblinkName
    	dblinkName = dblinkName.replaceAll("\\s+","").replaceAll("\\-","");
    	
        if(physicalNode.getPhysicalDesign().isConcurrent()){
        	dblinkName = dblinkName + "%UNIQUE_SESSION_TAG";
        }
        String dblinkToTgt = "<?=odiRef.getFormattedName(\""+dblinkName+"\")?>";
    	return dblinkToTgt;
    	
    }
    
    /**
     * Builds the select and alias lists from this node's physical columns. Each column becomes an
     * ArrayExpression over the input query, aliased by its column name. Journal virtual columns
     * are then added when the context reports journalizing. Both lists are set on a new
     * OracleSqlQuery filled from the input.
     */
    private OracleSqlQuery adjustSourceQueryForTarget(SqlQuery inputQuery) throws MappingException, AdapterException, GenerationException {

        List<ISelectItem> newSelectList = new ArrayList<ISelectItem>();
        List<StringExpression> newAliasList = new ArrayList<StringExpression>();

        List<MapPhysicalColumn> cols = physicalNode.getPhysicalColumns();
        for (MapPhysicalColumn col : cols) {
            newSelectList.add(
            		new ArrayExpression(physicalNode, col.getReferencedAttribute(), col.getPathSpecifier(),inputQuery));
            newAliasList.add(new StringExpression(col.getName(), col));
        }
        //Retrieve jrn columns
        OdiDataSetRef.JRNInfo jrnInfo = generatorContext.getJRNInfo();
        List<IColumn> virtualColumns = null;
        if(jrnInfo!=null && jrnInfo.hasJrn()){
        	virtualColumns = jrnInfo.getJRNVirtualColumns();
            if (virtualColumns!=null) {
            	//If query type is set query, then the jrn table name is unknown
            	String jrnTableName = inputQuery instanceof SetQuery? "" : inputQuery.getAliasName(false, null)+ ".";
    	        for (IColumn virtCol : virtualColumns) {
    	            newSelectList.add(new StringExpression(jrnTableName+virtCol.getName(), null));
    	            // The journal column's own name is reused as its alias, so these columns keep
    	            // their names after the node's physical columns.
    	            newAliasList.add(new StringExpression(virtCol.getName(), null));
    	        }
            }
        }
        OracleSqlQuery result = copyOracleSqlQuery(inputQuery);
        result.setSelectList(newSelectList);
        result.setAliasList(newAliasList);

        return result;
    }

    private OracleSqlQuery copyOracleSqlQuery(SqlQuery sqlQuery) throws GenerationException {
        OracleSqlQuery result = new OracleSqlQuery(sqlQuery.getTemplateUtils());
        result.copyFrom(sqlQuery);
        return result;
    }

    /**
     * One select item per physical column, using its SQL access name qualified by tableAlias and
     * keeping the column and its reference object.
     */
    private  List<ISelectItem>   getSelectExprList(String tableAlias) throws MappingException, AdapterException {

        List<ISelectItem> result = new ArrayList<ISelectItem>();
        for (MapPhysicalColumn col : physicalNode.getPhysicalColumns()) {
                result.add(new StringExpression(col.getSQLAccessName(tableAlias), col, col.getRefObject()));
        }
        return result;
    }
    
    /**
     * Replaces the query's FROM with the source view under a new alias and rewrites column
     * expressions against that alias.
     */
    private OracleSqlQuery createSelectFromSourceViewQuery(SqlQuery input) throws GenerationException, MappingException, AdapterException {
        //We add a select from source view when "SELECT_FROM_SOURCE_VIEW" is enabled
        //SELECT * FROM (ORIG_SQL) ${ref}_VIEW
        String srcViewAccessName = generatorContext.getAPNodeSourceViewAccessName(30);
        String srcViewAlias = physicalNode.getName();
        // Keeps the base alias within 30 characters. A 35-character node name becomes its first 28
        // characters plus "_V" (30 characters); a 10-character name becomes 12.
        if(srcViewAlias.length()>28){
        	srcViewAlias = srcViewAlias.substring(0, 28)+"_V";
        } else {
        	srcViewAlias = physicalNode.getName()+"_V";
        }
        //Make alias unique to avoid duplicated alias caused by reuse
        ITechnology techno = physicalNode.getExecutionTechnology();
        int maxAliasNameLength = generatorContext.getMaxAliasNameLength(techno);
        // The alias is then made unique and limited to the technology's maximum alias length, so
        // it can still change from the value built above.
        srcViewAlias = generatorContext.generateUniqueAlias(srcViewAlias, maxAliasNameLength, techno);

        OracleSqlQuery result = copyOracleSqlQuery(input);
        result.modifyColumnExpressionsWithAlias(srcViewAlias);
        
        Table srcTable = new Table(srcViewAlias, null, srcViewAccessName);
        
        FromClause from = new FromClause(new TableReference(srcTable), srcViewAlias);
        //Set the source view query as inline view
        result.getFromList().clear();
        result.addFrom(from);
        if(result.getWhereList()!=null){
        	result.getWhereList().clear();
        }
        if(result.getGroupByList()!=null){
            result.getGroupByList().clear();
        }
        if(result.getOrderByList()!=null){
        	result.getOrderByList().clear();
        }
        return result;
    }

    private NullTarget createPassThroughNullTarget(SqlQuery input) {
    	NullTarget passThroughTarget = new NullTarget();
		passThroughTarget.setUpstreamAST(input);
		return passThroughTarget;
    }
    
    /**
     * Adjusts the select list, then applies at most one wrapping: the source view when
     * selectFromSourceView is set, or else the driving-site inline view. The source location is
     * copied from the original input, whatever the rewrites returned.
     */
    private OracleSqlQuery createSourceQueryForTarget(SqlQuery input, boolean selectFromSourceView, boolean addDrivingSiteHint) throws MappingException, AdapterException, GenerationException {
    	OracleSqlQuery input2 = adjustSourceQueryForTarget(input);
  	
    	if (selectFromSourceView) {
    		input2 = createSelectFromSourceViewQuery(input2); 
    	} else if (addDrivingSiteHint) {
    		input2 = input2.createInlineViewForRunningOnSource();
    	}
    	
    	input2.setSourceLocation(input.getSourceLocation());
    	return input2;
    }

    /**
     * Applies the same view or hint choice as createSourceQueryForTarget, then builds the insert
     * into the node's stage table.
     */
    private OracleInsertStatement createInsertToStage(OracleSqlQuery input, boolean selectFromSourceView, boolean addDrivingSiteHint) throws GenerationException, MappingException, AdapterException{
        if (selectFromSourceView) {
            input = createSelectFromSourceViewQuery(input);
        } else if (addDrivingSiteHint) {
            input = input.createInlineViewForRunningOnSource();
        }
        String stageTableAccessName = generatorContext.getAPNodeCollTableAccessName();
        // Stores the source query in the context under the stage table's access name, and stores
        // its journalized source, which createStageQuery later reads back.
        generatorContext.setAPNodeUpstreamQuery(stageTableAccessName, input);              

        MapPhysicalNode jrnSource = input.getJournalizedSource();
        generatorContext.setAPNodeJournalizedSource(jrnSource);     
        
        Table stageTable = new Table(physicalNode.getStageTableName(), null, stageTableAccessName);
        
        // The insert's column list comes from the context for this stage table rather than from
        // the query's select list.
        OracleInsertStatement insertStage = new OracleInsertStatement(stageTable, generatorContext.getAPNodeStageTableColumns(stageTable), input);
        insertStage.setInsertHints(physicalNode);
        insertStage.setSelectHints(physicalNode);
      
        // The insert is placed at the execution unit's location, the side where the stage table
        // lives.
        insertStage.setTargetLocation(physicalNode.getExecutionUnit().getLocation());
        insertStage.setLogCounter(AbstractSyntaxTree.LogCounter.INSERT_LOCAL);
        
        // Copies the first downstream node's TARGET option values onto the insert as properties;
        // get(0) needs at least one downstream node.
        List<IOptionValue> optValues = physicalNode.getDownstreamConnectedNodes().get(0).getOptionValues("TARGET");
        for (IOptionValue optValue : optValues) {
            insertStage.setPropertyValue(optValue.getName(), optValue.getOptionValue());
        }
        
        return insertStage;
    }
    
    /**
     * Builds a SELECT of every physical column from the stage table, under the node's stage table
     * alias. It is marked as a staging query, which PUSH_TO_STAGE uses to clear its suffix.
     */
    private OracleSqlQuery createStageQuery() throws AdapterException, MappingException, GenerationException{
        OracleSqlQuery stageQuery = new OracleSqlQuery(physicalNode.getTemplateUtils());

        Table stageTable = new Table(physicalNode.getStageTableName(), null, generatorContext.getAPNodeCollTableAccessName());

        // Passes on the journalized source that createInsertToStage stored, so journal handling
        // carries through the stage table.
        MapPhysicalNode jrnSource = generatorContext.getAPNodeJournalizedSource();
        stageQuery.setJournalizedSource(jrnSource);
        
        FromClause from = new FromClause(new TableReference(stageTable), physicalNode.getStageTableAlias(), " ");
        List<FromClause> fromList = new ArrayList<FromClause>();
        fromList.add(from);
        stageQuery.setFromList(fromList);

        stageQuery.setSelectList(getSelectExprList(physicalNode.getStageTableAlias()));
        // The stage table is read at the execution unit's location, the same location the insert
        // writes to.
        stageQuery.setSourceLocation(physicalNode.getExecutionUnit().getLocation());
        stageQuery.setIsStagingQuery(true);
        return stageQuery;
    }
    
    /**
     * True unless some downstream target node has this node's execution unit, compared by
     * reference. No downstream targets at all also gives true, which marks the node as an implicit
     * TAP node.
     */
    private boolean noTarget() throws MappingException {
    	boolean result=true;
    	
    	List<MapPhysicalNode> tgtNodes = physicalNode.getDownstreamTargetNodes(); // get next target (if any)
    	for (MapPhysicalNode node : tgtNodes) {
    		if (node.getExecutionUnit()==physicalNode.getExecutionUnit()) {
    			result = false; // a target node is downstream from the TAP node and has the same EXECUTION_UNIT
    			break;
    		}
    	}
    	return result;
    }
    
}
