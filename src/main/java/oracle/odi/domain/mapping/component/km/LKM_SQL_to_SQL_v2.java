/*
 * Generates SQL-to-SQL load steps as abstract syntax trees for a mapping access point. setBinding
 * copies the component, connector, physical node, generator context and related values out of a
 * Groovy binding. It then caches the node's stage table name, alias and access name, its
 * concurrency flag, and partition info for data storage components; the producers read these
 * fields. SELECT, the source-side producer, builds a query that reads every physical column, plus
 * any journal virtual columns, from the collection table. INSERT, the target-side producer, clones
 * that query, registers it in the generator context under the collection table access name, and
 * wraps it in an agent streaming insert into the stage table with the TARGET option values
 * applied.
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
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalColumn;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiDataSetRef;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.AgentStreamingInsertStatement;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Column;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SetQuery;
import oracle.odi.mapping.generation.SqlInsertStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;
import oracle.odi.mapping.generation.TableReference;
import oracle.odi.mapping.generation.TemplateUtils;

@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "AP", descriptionKey="GeneratorDelegateClass.LKM_SQL_to_SQL_v2")
public class LKM_SQL_to_SQL_v2 extends GroovyComponentGeneratorDelegateBase
{
 
  
  protected IMapComponent component;
  protected MapConnectorPoint connector;
  protected MapPhysicalNode physicalNode;
  protected String collTableName;
  protected List<AbstractSyntaxTree> upstreamASTList;
  protected GeneratorContext generatorContext;
  protected ComponentKM componentKM;
  protected String subtype;
  protected int x;
  protected String fullTableName;
  protected String tableName;
  protected String tableAlias;
  protected boolean isConcurrent;
  protected List<Column> colList;
  protected List<ISelectItem> selectExprList;
  protected List<Column> tgtColumnList;
  protected SqlQuery tgtSelectQuery;
  protected boolean initTargetAST;
  protected String collTableAccessName;


  protected String[] partitionInfo;

    private Binding mBinding = null;

    /**
     * A variable is copied only when the binding contains it, so an absent key leaves the field as
     * it was (null on a fresh instance). The derived values below always read physicalNode, and
     * any exception from these calls is rethrown wrapped in a RuntimeException.
     */
    @Override
    public void setBinding(Binding binding)
    {
        super.setBinding(binding);
        mBinding = binding;
        Map< String,Object > variables = binding.getVariables();
 
        if (variables.containsKey("component")) {
            this.component =  (IMapComponent)mBinding.getVariable("component");
        }
        if (variables.containsKey("connector")) {
            this.connector =  (MapConnectorPoint)mBinding.getVariable("connector");
        }
        if (variables.containsKey("physicalNode")) {
            this.physicalNode =  (MapPhysicalNode)mBinding.getVariable("physicalNode");
        }
        if (variables.containsKey("collTableName")) {
            this.collTableName =  (String)mBinding.getVariable("collTableName");
        }
        if (variables.containsKey("upstreamASTList")) {
            this.upstreamASTList =  (List<AbstractSyntaxTree>)mBinding.getVariable("upstreamASTList");
        }
        if (variables.containsKey("generatorContext")) {
            this.generatorContext =  (GeneratorContext)mBinding.getVariable("generatorContext");
        }
        if (variables.containsKey("componentKM")) {
            this.componentKM =  (ComponentKM)mBinding.getVariable("componentKM");
        }
        if (variables.containsKey("subtype")) {
            this.subtype =  (String)mBinding.getVariable("subtype");
        }

        try{

            x = 123;
            this.fullTableName = this.physicalNode.getSQLAccessName();
            this.tableName = this.physicalNode.getStageTableName();
            this.tableAlias = this.physicalNode.getStageTableAlias();
            this.isConcurrent = this.physicalNode.getPhysicalDesign().isConcurrent();

            // Only data storage components are cast to DataStorageDelegate; for any other
            // component partitionInfo stays null, and INSERT then sets no partition properties.
            if (this.component != null && this.component.getComponentType().isDataStorageComponent())
            {
              DataStorageDelegate dsd = (DataStorageDelegate) this.component;
              this.partitionInfo = dsd.getPartitionInfo();
            }

        }
        catch (Exception ex ) {
            throw new RuntimeException(ex);
        }
    }
    
    // Begin
	// Helper methods for the SELECT and INSERT style methods
	
	private List<ISelectItem> getSelectExprList(String tableAlias) throws MappingException, AdapterException
	{
		// Emits one select item per physical column, qualified with the given alias, followed by
		// one plain-text item per journal virtual column. Journal columns are added only when the
		// context has a journalized source whose JRN info for that source's execution technology
		// reports journaling.
		List<MapPhysicalColumn> cols;
		MapPhysicalNode jrnSource;
		OdiDataSetRef.JRNInfo jrnInfo;
		String jrnTableName;
		List<IColumn> virtualColumns;
		List<ISelectItem> result = new ArrayList<ISelectItem>();

		cols = physicalNode.getPhysicalColumns();
		for (MapPhysicalColumn col : cols)
		{
			result.add(new StringExpression(col.getSQLAccessName(tableAlias), col, col.getRefObject()));
		}

		// handle any journalized system columns
		jrnSource = generatorContext.getAPNodeJournalizedSource();
		if (jrnSource != null)
		{
			jrnInfo = generatorContext.getJRNInfo(jrnSource, jrnSource.getExecutionTechnology());
			if ((jrnInfo != null) && (jrnInfo.hasJrn()))
			{
				virtualColumns = null;
				virtualColumns = jrnInfo.getJRNVirtualColumns();
				// Virtual columns carry no physical column, so they are written as alias-qualified
				// text: alias SRC and column JRN_FLAG give SRC.JRN_FLAG.
				jrnTableName = tableAlias + ".";

				if (virtualColumns != null)
				{
					for (IColumn virtCol : virtualColumns) {
						result.add(new StringExpression(jrnTableName + virtCol.getName(), null));
					};
				}
			}
		}
		return result;

	}
	
	private List<Column> getTgtColList(Table tgtTab) throws MappingException, AdapterException
	{
		// Lists physical columns first, then the virtual journal columns from the context's JRN
		// info, in the same order getTgtSelectQuery uses, so each target column lines up with the
		// select item at the same position.
		OdiDataSetRef.JRNInfo jrnInfo;
		List<IColumn> virtualColumns;
		List<MapPhysicalColumn> cols;
		List<Column> result = new ArrayList<Column>();

		jrnInfo = generatorContext.getJRNInfo();
		virtualColumns = null;
		if ((jrnInfo != null) && (jrnInfo.hasJrn()))
		{
			virtualColumns = jrnInfo.getJRNVirtualColumns();
		}
		
		cols = physicalNode.getPhysicalColumns();
		for (MapPhysicalColumn col : cols)
		{
			result.add(Column.getColumn(tgtTab, col));
		}

		if (virtualColumns != null)
		{
			for (IColumn virtCol : virtualColumns)
			{
				result.add(Column.getColumn(tgtTab, virtCol));
			}
		}

		return result;
	}
	
	private SqlQuery getTgtSelectQuery(SqlQuery inputQuery) throws MappingException, GenerationException, AdapterException
	{
		// Builds the select for the insert: each physical column becomes an ArrayExpression over
		// the input query, aliased with the column's name, and journal virtual columns are
		// appended as plain text aliased with their own names. The new select and alias lists are
		// set on a clone, not on inputQuery.
		List<ISelectItem> newSelectList;
		List<StringExpression> newAliasList;
		List<MapPhysicalColumn> cols;
		OdiDataSetRef.JRNInfo jrnInfo;
		List<IColumn> virtualColumns;
		String jrnTableName;
		SqlQuery result;
		
		newSelectList = new ArrayList<ISelectItem>();
		newAliasList = new ArrayList<StringExpression>();

		cols = physicalNode.getPhysicalColumns();
		for (MapPhysicalColumn col : cols)
		{
			newSelectList.add(new ArrayExpression(col, inputQuery));

			newAliasList.add(new StringExpression(col.getName(), col));
		}

		// handle any journalized system columns
		jrnInfo = generatorContext.getJRNInfo();
		virtualColumns = null;
		if ((jrnInfo != null) && (jrnInfo.hasJrn()))
		{
			virtualColumns = jrnInfo.getJRNVirtualColumns();

			if (virtualColumns != null)
			{

				// A SetQuery gets bare column names; any other query qualifies them with its own
				// alias, so alias Q and column JRN_FLAG give Q.JRN_FLAG.
				jrnTableName = (inputQuery instanceof SetQuery) ? "" : inputQuery.getAliasName(false, null)  + ".";
				for (IColumn virtCol : virtualColumns)
				{
					newSelectList.add(new StringExpression(jrnTableName + virtCol.getName(), null));
					newAliasList.add(new StringExpression(virtCol.getName(), null));
				}
			}
		}

		result = inputQuery.clone();
		result.setSelectList(newSelectList);
		result.setAliasList(newAliasList);
		return result;
	}
	
	private void initTargetAST(SqlInsertStatement insertStmt) throws AdapterException, MappingException, GenerationException
	{
		// Copies every TARGET option value of the physical node onto the insert statement as a
		// property named after the option.
		List<IOptionValue> optValues;

		optValues = physicalNode.getOptionValues("TARGET");
		for (IOptionValue optValue : optValues)
		{
			insertStmt.setPropertyValue(optValue.getName(), optValue.getOptionValue());
		}
	}
	// End
	
	
  

  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = SqlQuery.class, styleKey = "ProcessingStyleKey.LKM_SQL_to_SQL.SELECT")
  AbstractSyntaxTree SELECT() throws MappingException, AdapterException, GenerationException
  {
		SqlQuery result;
		String accessName;
		Table srcTable;
		MapPhysicalNode jrnSource;
		String tableAliasSeparator;
		FromClause from;

		// Create the query object and set the from and select
		// clauses. Notice that the 'TableAlias' technological
		// options are used.
		
		result = createNewQueryForSelect(physicalNode.getTemplateUtils(true));

		// collection name
		accessName = generatorContext.getAPNodeCollTableAccessName();

		// The source table pairs the stage table name with the collection table access name from
		// the context. The journalized source is attached to the query, and INSERT later reads it
		// back from the query.
		srcTable = new Table(tableName, null, accessName, physicalNode);
		
		// handle any journalized system columns
		jrnSource = generatorContext.getAPNodeJournalizedSource();
		result.setJournalizedSource(jrnSource);

		tableAliasSeparator = physicalNode.getExecutionTechnology().getTableAliasSeparator();
		// A technology with no alias separator falls back to a single space between the table
		// reference and the alias.
		from = new FromClause(new TableReference(srcTable), tableAlias, (tableAliasSeparator == null) ? " " : tableAliasSeparator);
		List<FromClause> fromList = new ArrayList<FromClause>();
		fromList.add(from);
		result.setFromList(fromList);
		
		result.setSelectList(getSelectExprList(tableAlias));

		return result;
  }  
  
  /**
   * SELECT calls this factory hook; LKM_SQL_to_Oracle_v2 overrides it to return an OracleSqlQuery.
   */
  public SqlQuery createNewQueryForSelect(TemplateUtils templateUtils) {
	  return new SqlQuery(templateUtils);
  }
  

	@AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.TARGET, producedASTType = AgentStreamingInsertStatement.class, styleKey = "ProcessingStyleKey.LKM_SQL_to_SQL.INSERT")
	public AbstractSyntaxTree INSERT(SqlQuery input) throws AdapterException, MappingException, GenerationException
	{
        // The suffix is cleared on a clone of the input, so the caller's query object is not the
        // one modified.
        SqlQuery input2 = null;
        if (input != null){
            input2 = input.clone();
            input2.setSuffix("");
        }

        String accessName;
		String tableQualifier;
		MapPhysicalNode jrnSource;
		Table tgtTable;
		AgentStreamingInsertStatement result;
		
		// Register the cloned SELECT query as the upstream query of this access name

		accessName = generatorContext.getAPNodeCollTableAccessName();
		// Stores the cloned query in the context under the collection table access name, then
		// passes the query's journalized source back to the context.
		generatorContext.setAPNodeUpstreamQuery(accessName, input2);

		jrnSource = input2.getJournalizedSource();
		generatorContext.setAPNodeJournalizedSource(jrnSource);

		tableQualifier = OdiRef.getNodeLogicalSchemaName(physicalNode);

		// The target table is qualified with the node's logical schema name and uses the same
		// access name as the key above.
		tgtTable = new Table(tableName, tableQualifier, accessName);
		tgtTable.setSourcePhysicalNode(physicalNode);

        // Partition properties are set only when the first entry of partitionInfo is a non-empty
        // name; the second entry supplies the partition type.
        if (this.partitionInfo != null && this.partitionInfo[0] != null && this.partitionInfo[0].length() > 0)
        {
          tgtTable.setTableProperty("PARTITION_NAME", this.partitionInfo[0]);
          tgtTable.setTableProperty("PARTITION_TYPE", this.partitionInfo[1]);          
        }



            // Both helpers read the physical columns and then the journal columns in the same
            // order, so target column i receives select item i.
            result = new AgentStreamingInsertStatement(
    		physicalNode, // source physical node
    		tgtTable, // target table
    		getTgtColList(tgtTable), // target column list
    		getTgtSelectQuery(input2) // source select query
    		);
	

    	// The TARGET option values are applied to the statement after it has been constructed.
    	initTargetAST(result);
        

    	return result;

	}
	
	

}
