/*
 * Generates Oracle-flavoured SQL for a datastore component by extending the generic SQL datastore
 * generator. setBinding copies the generation context (component, connector, physical node,
 * upstream ASTs, generator context, KM, subtype) out of a Groovy binding into inherited fields and
 * prepares fixed hint values. The producer methods then call the superclass to build each
 * statement, cast it to its Oracle class and attach hints read from physicalNode. setBinding must
 * therefore run before any producer method. Target expressions that use a sequence are kept out of
 * the select list and rendered directly from the physical expression.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.OracleInsertStatement;
import oracle.odi.mapping.generation.OracleMergeStatement;
import oracle.odi.mapping.generation.OracleSqlQuery;
import oracle.odi.mapping.generation.OracleUpdateStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.TemplateUtils;

@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "DATASTORE", descriptionKey = "GeneratorDelegateClass.OracleDatastoreCompKM")
public class OracleDatastoreCompKM extends SQLDatastoreCompKM {

  /**
   * Binding from the most recent setBinding call; the context variables are read from it by name.
   */
  private Binding mBinding = null;
  
  protected int y;
  protected StringExpression hintExpr1;
  protected StringExpression hintExpr2;
  /**
   * Rebuilt on each setBinding call as a new list holding hintExpr1 then hintExpr2, so it is null
   * until the first binding.
   */
  protected List<StringExpression> hintList;

  public OracleDatastoreCompKM() {
    super();
  }
  
  @Override
  public void setBinding(Binding binding) {
    super.setBinding(binding);
    
    mBinding = binding;
    // Each field is assigned only when its key is present, so a key missing from the binding
    // leaves the field unchanged instead of nulling it; a value of the wrong type fails its cast
    // with ClassCastException.
    Map variables = binding.getVariables();
    if (variables.containsKey("component"))
      this.component = (DataStorageDelegate) mBinding.getVariable("component");
    if (variables.containsKey("connector"))
      this.connector = (MapConnectorPoint) mBinding.getVariable("connector");
    if (variables.containsKey("physicalNode"))
      this.physicalNode = (MapPhysicalNode) mBinding.getVariable("physicalNode");
    if (variables.containsKey("upstreamASTList"))
      this.upstreamASTList = (List<AbstractSyntaxTree>) mBinding.getVariable("upstreamASTList");
    if (variables.containsKey("generatorContext"))
      this.generatorContext = (GeneratorContext) mBinding.getVariable("generatorContext");
    if (variables.containsKey("componentKM"))
      this.componentKM = (ComponentKM) mBinding.getVariable("componentKM");
    if (variables.containsKey("subtype"))
      subtype = (String) mBinding.getVariable("subtype");

    // Set component predefined value(s)
    y = 456;

    // Set component predefined value(s)
    hintExpr1 = new StringExpression("APPEND", null);
    // The hint values are recreated on every call, so rebinding replaces the previous objects
    // rather than reusing them.
    hintExpr2 = new StringExpression("PARALLEL", null);

    // Set component predefined value(s)
    hintList = new ArrayList<StringExpression>();

    // Add predefined value to list
    hintList.add(hintExpr1);

    // Add predefined value to list
    hintList.add(hintExpr2);

  }
  
    @Override
  public AbstractSyntaxTree createSourceASTObject(TemplateUtils templateUtils, String subtype) throws AdapterException {
        AbstractSyntaxTree result = null;
        
        // Only the exact, case-sensitive "SELECT" subtype produces a query; any other value
        // returns null, and a null subtype throws NullPointerException from equals.
        if (subtype.equals("SELECT")) {
            result = new OracleSqlQuery(templateUtils);
        }
        
        return result;
    }
    
  @Override
  public AbstractSyntaxTree createTargetASTObject(String subtype) {
        AbstractSyntaxTree result = null;

        // Matching is exact and case-sensitive: "INSERT", "UPDATE" and "MERGE" map to their Oracle
        // statement classes, while for example "insert" or "DELETE" falls through and returns
        // null.
        if (subtype.equals("INSERT")) {
            result = new OracleInsertStatement();
        } 
        else if (subtype.equals("UPDATE")) {
          result = new OracleUpdateStatement();
        }
        else if (subtype.equals("MERGE")) {
          result = new OracleMergeStatement();
        }
        
        return result;
    }

  
  @Override
  @AbstractSyntaxTree.ASTProducerMethod(
              processingType = IKnowledgeModule.ProcessingType.SOURCE,
              producedASTType = OracleSqlQuery.class,
              styleKey = "ProcessingStyleKey.Oracle.SELECT")
  public AbstractSyntaxTree SELECT() throws MappingException, AdapterException, GenerationException {
      // The cast requires the superclass to have produced an OracleSqlQuery, otherwise
      // ClassCastException; the select hints come from the node set in setBinding.
      OracleSqlQuery result = (OracleSqlQuery) super.SELECT();
      result.setSelectHints(physicalNode);
      return result;
  }
  
  @Override
  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.TARGET,
              producedASTType = OracleInsertStatement.class,
              styleKey = "ProcessingStyleKey.Oracle.INSERT")
  public AbstractSyntaxTree INSERT(SqlQuery input) throws MappingException, AdapterException, GenerationException  {
    // Hints for the insert itself and for its select part are both taken from the same physical
    // node before relocation is checked, the same order that UPDATE and MERGE use.
    OracleInsertStatement result = (OracleInsertStatement) super.INSERT(input);
    result.setInsertHints(physicalNode);
    result.setSelectHints(physicalNode);
    if (result instanceof OracleInsertStatement) {
    result.checkAndRelocateToSource();
  }
    return result;
  }

  @Override
  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.TARGET,
              producedASTType = OracleUpdateStatement.class,
              styleKey = "ProcessingStyleKey.Oracle.UPDATE")
  public AbstractSyntaxTree UPDATE(SqlQuery input) throws AdapterException, MappingException, GenerationException  {
    // As with INSERT, the cast needs the superclass to return an OracleUpdateStatement.
    OracleUpdateStatement result = (OracleUpdateStatement) super.UPDATE(input);
    result.setUpdateHints(physicalNode);
    result.setSelectHints(physicalNode);
    result.checkAndRelocateToSource();
    return result;
  }

  @Override
  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.TARGET,
              producedASTType = OracleMergeStatement.class,
              styleKey = "ProcessingStyleKey.Oracle.MERGE")
  public AbstractSyntaxTree MERGE(SqlQuery input) throws AdapterException, MappingException, GenerationException  {
    OracleMergeStatement result = (OracleMergeStatement) super.MERGE(input);
    result.setMergeHints(physicalNode);
    result.setSelectHints(physicalNode);
    result.checkAndRelocateToSource();
    return result;
  }


  @Override
  protected StringExpression getTargetAttributeExpression(MapAttribute attr,
          String subQueryAlias, MapPhysicalExpression tgtPhysicalExpr,
          SqlQuery inputQuery) throws MappingException, GenerationException, AdapterException {
    
    // For a sequence-backed target the text comes from an ArrayExpression over the physical node,
    // the expression and the input query, and attr and subQueryAlias are not used; every other
    // case defers to the superclass.
    if (tgtPhysicalExpr.hasSequence()) {
      // Sequence expressions are rendered directly from the physical expression
      return new StringExpression(new ArrayExpression(physicalNode, tgtPhysicalExpr, inputQuery).getText(),
                                  tgtPhysicalExpr);
    }
    else {
      return super.getTargetAttributeExpression(attr, subQueryAlias, tgtPhysicalExpr, inputQuery);
    }
  }


  @Override
  protected boolean shouldAddToSelectList(MapPhysicalExpression tgtPhysicalExpr)
          throws MappingException, AdapterException {
    // Pairs with getTargetAttributeExpression: sequence-backed expressions are never added to the
    // select list, so their value is not projected by the input query; all other expressions
    // follow the superclass rule.
    if (tgtPhysicalExpr.hasSequence()) {
      return false;
    }
    else {
      return super.shouldAddToSelectList(tgtPhysicalExpr);
    }
  }
  
}
