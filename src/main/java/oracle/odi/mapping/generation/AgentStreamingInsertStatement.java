package oracle.odi.mapping.generation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree.ASTClass;
import oracle.odi.mapping.generation.AbstractSyntaxTree.KMTemplate;
import oracle.odi.mapping.generation.AbstractSyntaxTree.LogCounter;
import oracle.odi.mapping.generation.AbstractSyntaxTree.SubstitutionVariable;
import oracle.odi.mapping.generation.AbstractSyntaxTree.SubstitutionVariables;
import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

@ASTClass
@SubstitutionVariables(
  {
    @SubstitutionVariable(name="INSERT", type=SqlInsertStatement.class), 
    @SubstitutionVariable(name="TABLE"  , type=Table.class),
    @SubstitutionVariable(name="QUERY"  , type=SqlQuery.class),
    @SubstitutionVariable(name="JOIN"   , type=JoinTable.class)})
@KMTemplate(name="AgentStreamingInsertStatement")
public class AgentStreamingInsertStatement extends SqlInsertStatement
{
  ILocation mTargetLocation;
  ILocation mSourceLocation;
  
  /**
   * Creates an insert statement whose source and target locations are taken
   * from the execution units of the given physical node.
   * 
   * @param papNode
   *          Physical node providing the source and target locations.
   * @param table
   *          Target table.
   * @param columnList
   *          Target columns.
   * @param query
   *          Select query providing the rows.
   */
  public AgentStreamingInsertStatement(MapPhysicalNode papNode, Table table, List<Column> columnList, SqlQuery query) throws AdapterException, MappingException
  {
    super(table, columnList, query);
    
    // Target comes from the node's own execution unit and source from its source execution unit,
    // so the two texts can run in different places.
    mTargetLocation = papNode.getExecutionUnit().getLocation(); 
    mSourceLocation = papNode.getAPNodeSourceExUnit().getLocation();

    // By default a sql insert is a target level log counter.
    // in case of local execution, update the logcounter as Local
    if(!papNode.isTargetNode())
    {
      setLogCounter(LogCounter.INSERT_LOCAL);    	
    }
    
  }
  
  @Override
  public String getText(TemplateUtils templateUtils) throws GenerationException
  {
    // The statement's text is its target side; the source side is only the select query.
    return getTargetText(templateUtils);
  }
  
  @Override
  public boolean hasSourceAndTargetText() 
  {
    return true;
  }
  
  @Override
  public String getSourceText(TemplateUtils templateUtils) throws GenerationException
  {
    // Source side is just the query text, run at the source location.
    return getQuery().getText(templateUtils);
  }
  
  @Override
  public String getTargetText(TemplateUtils templateUtils) throws GenerationException
  {
    // The template is looked up by the simple class name, so a subclass needs its own template
    // entry.
    String template = templateUtils.getTemplateText(this.getClass().getSimpleName());
    // LinkedHashMap keeps the insertion order of the variables handed to the parser.
    HashMap templateVar = new LinkedHashMap();
    //TODO: Check if the use of TARGET and QUERY in qualified as substitution variable 
    //has to be removed from AbstractSyntaxTree
    templateVar.put("TARGET", this.targetTable);
    templateVar.put("QUERY", this.selectQuery);
    templateVar.put("COLLIST", getColumnList() );
    templateVar.put("TGTCOLLISTTEXT", getText(templateUtils,this.targetColumnList, ",\n "));
    try
    {   
      // A parse failure returns null rather than throwing, so callers must handle a null text.
      return TemplateParser.mainCodeParser( templateUtils, templateVar, template);
    }
    catch(ParseException pe)
    {
      //TODO: localize
      return null;
    }
  }
  
  @Override
  public ILocation getTargetLocation() throws GenerationException
  {
    return mTargetLocation;
  }

  @Override
  public ILocation getSourceLocation() throws GenerationException
  {
    return mSourceLocation;
  }
  
  @Override
  public Map<String, Object> getTemplateSubstitutionMap()
  {
    TemplateUtils templateUtils = getTemplateUtils();
    HashMap<String,Object> templateVar = new LinkedHashMap<String,Object>() ;
    // Starts from the parent's variables, then COLLIST and TGTCOLLISTTEXT are added and override
    // any parent entries with the same keys.
    templateVar.putAll(super.getTemplateSubstitutionMap());
    templateVar.put("COLLIST",getColumnList() );
    
    try
    {
      // If building the column list text fails, the error is printed and the map is returned
      // without TGTCOLLISTTEXT.
      templateVar.put("TGTCOLLISTTEXT", getText(templateUtils,this.targetColumnList, ",\n "));
    } catch (Exception e)
    { 
      e.printStackTrace(); 
    }
    return templateVar;
  }
}
