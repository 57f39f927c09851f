/*
 * Builds a file insert statement for a target-side node from the upstream SQL query. LOAD_TAP
 * resolves the target table name and JDBC metadata, then pairs a column list from tgtColList with
 * a re-projected select from tgtSelectQuery, and finally copies the node's TARGET option values
 * and location onto the statement. setBinding must run first, because every helper reads the
 * component, physical node and context fields it fills. Both helpers walk the same TAP target
 * physical column list, so insert column i lines up with select item i.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.component.FileComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalColumn;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Column;
import oracle.odi.mapping.generation.FileInsertStatement;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;

@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "FILE", descriptionKey = "GeneratorDelegateClass.SQLToFileCompKM")

public class SQLToFileCompKM extends GroovyComponentGeneratorDelegateBase {

	private Binding mBinding;
	/**
	 * Each field stays null when the binding lacks the matching variable, and a later call that
	 * reads physicalNode would then fail.
	 */
	private IMapComponent component;
	private MapPhysicalNode physicalNode;
	private GeneratorContext generatorContext;

	/**
	 * Sets the binding.
	 *
	 * @param binding  the binding.
	 */
        @Override
   	public void setBinding(Binding binding) {
    	    super.setBinding(binding);
	    mBinding = binding;
	    // Only variables present in the binding are read, since Groovy's getVariable throws for an
	    // unknown name.
	    Map variables = binding.getVariables();
	    if (variables.containsKey("component"))
	      component = (IMapComponent)mBinding.getVariable("component");
	    if (variables.containsKey("physicalNode"))
	      physicalNode = (MapPhysicalNode)mBinding.getVariable("physicalNode");
	    if (variables.containsKey("generatorContext"))
	      generatorContext = (GeneratorContext)mBinding.getVariable("generatorContext");
	}

	/**
	 * Yields one Column per TAP target physical column, resolved against tgtTab through the
	 * column's referenced attribute, in the order tgtSelectQuery uses.
	 */
	private ArrayList<Column> tgtColList(Table tgtTab)
		throws MappingException, AdapterException
	{
	        ArrayList<Column> result= new ArrayList<Column>();
                for (MapPhysicalColumn col : physicalNode.getTAPTargetPhysicalColumns()) {
                   result.add(Column.getColumn(tgtTab, col.getReferencedAttribute()));
                }
		return result;
	}

	/**
	 * Each target column contributes the expression that maps to it, evaluated against inputQuery
	 * and aliased by the column name; target columns A and B give two select items aliased A and
	 * B.
	 */
	private SqlQuery tgtSelectQuery(SqlQuery inputQuery)
		throws MappingException, GenerationException, AdapterException
	{
	        ArrayList<ISelectItem> newSelectList= new ArrayList<ISelectItem>();
	        ArrayList<StringExpression> newAliasList= new ArrayList<StringExpression>();
                for (MapPhysicalColumn col : physicalNode.getTAPTargetPhysicalColumns()) {
                   MapExpression expr= col.getContextualAttributeReference().getReferencingContextualExpression().getExpression();
                   newSelectList.add(new ArrayExpression(physicalNode, expr, inputQuery));
                   newAliasList.add(new StringExpression(col.getName(), col));
                }

		// The clone carries the input's other clauses; only the select and alias lists are
		// replaced.
		SqlQuery result= inputQuery.clone();
                result.setSelectList(newSelectList);
                result.setAliasList(newAliasList);

		return result;
	}

	private void initTargetAST(FileInsertStatement insertStmt)
		throws MappingException, GenerationException, AdapterException
	{
		// Every TARGET option becomes a named property on the statement.
		List<IOptionValue> optValues= physicalNode.getOptionValues("TARGET");
		for (IOptionValue optValue : optValues) {
		  insertStmt.setPropertyValue(optValue.getName(), optValue.getOptionValue());
		}
	}

	@AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.TARGET, producedASTType = FileInsertStatement.class, styleKey = "ProcessingStyleKey.SQLToFile.LOAD_TAP")
	public AbstractSyntaxTree LOAD_TAP(SqlQuery input)
		throws MappingException, AdapterException, GenerationException 
	{
		ILocation tgtLoc= physicalNode.getLocation();
		// The location is required later by setTargetLocation, so its absence stops generation
		// here.
		if (tgtLoc == null) throw new GenerationException("TAP node target location cannot be found.");
		//Determine the target table name and the JDBC metadata if available
		String jdbcMetadata = null;
		String tgtTableName = null;
		// If the unit is not a TAP unit, or any lookup fails, both values stay null and the Table
		// is built with a null name.
		try {
		  if (physicalNode.getExecutionUnit().isTAPUnit()) {
		    // Only the first TAP target node names the table.
		    tgtTableName = physicalNode.getExecutionUnit().getTAPTargetNodes().get(0).getSQLAccessName();
		    // A logical component that is not a FileComponent throws here and is absorbed by the
		    // catch below.
		    FileComponent fileComponent = (FileComponent) physicalNode.getLogicalComponent();
		    jdbcMetadata = fileComponent.getMetadataForSnpsJDBCDrivers();
		  }
		} catch (Exception e) {
		  //ok here - values that cannot be determined stay null
		}
		Table tgtTable = new Table(tgtTableName);
		FileInsertStatement result= new FileInsertStatement(tgtTable, tgtColList(tgtTable), tgtSelectQuery(input));
		initTargetAST(result);
		result.setJDBCMetadata(jdbcMetadata);
		result.setTargetLocation(tgtLoc);
		result.setHasSourceAndTargetText(true);
		return result;
	}
}
