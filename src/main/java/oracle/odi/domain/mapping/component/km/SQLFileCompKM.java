/*
 * Builds the source SELECT for a file component. setBinding copies the component, physical node
 * and generator context from a Groovy binding. It then precomputes the JDBC file metadata, table
 * name, location qualifier and a unique table alias. SELECT creates a FileSqlQuery that reads one
 * Table under that alias, selects each component attribute through its alias-qualified SQL access
 * name, and attaches the metadata. setBinding must run before SELECT, which depends on every
 * precomputed field.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.component.FileComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.FileSqlQuery;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;
import oracle.odi.mapping.generation.TableReference;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Registers this class as the generator delegate for components of type FILE.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType="FILE", descriptionKey="GeneratorDelegateClass.SQLFileCompKM")
public class SQLFileCompKM extends GroovyComponentGeneratorDelegateBase
{
  // Global variables for the component being generated
  private Binding                            mBinding;
  /**
   * The bound component is cast to FileComponent, so any other component type fails with a
   * ClassCastException in setBinding.
   */
  private FileComponent                      component;
  private MapPhysicalNode                    physicalNode;
  private GeneratorContext                   generatorContext;
  /**
   * Metadata handed to the JDBC file driver, attached to the query built by SELECT.
   */
  private String jdbcFileMetadata;
  private String tableName;
  private String tableQualifier;
  /**
   * Reserved once per binding; it names the FROM entry and qualifies every selected attribute.
   */
  private String tableAlias;

  /**
   * Reads each variable only when its key is present, then derives the table fields from the bound
   * objects.
   */
  public void setBinding(Binding binding)
  {
    super.setBinding(binding);

    mBinding = binding;
    Map vars = binding.getVariables();

    if (vars.containsKey("component"))
    {
      component = (FileComponent) mBinding.getVariable("component");
    }

    if (vars.containsKey("physicalNode"))
    {
      physicalNode = (MapPhysicalNode) mBinding.getVariable("physicalNode");
    }

    if (vars.containsKey("generatorContext"))
    {
      generatorContext = (GeneratorContext) mBinding.getVariable("generatorContext");
    }

    // Checked exceptions are wrapped as RuntimeException, since setBinding declares none; a
    // missing component, node or context also ends here.
    try {
      jdbcFileMetadata = component.getMetadataForSnpsJDBCDrivers();
      tableName = physicalNode.getBoundObjectName();
      // The qualifier stays null when the node has no location.
      tableQualifier = physicalNode.getLocation() == null ? null :physicalNode.getLocation().getName();
      tableAlias = generatorContext.generateUniqueAlias(physicalNode);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    } 
  }

  /**
   * Create an empty source <tt>AbstractSyntaxTree</tt> [<tt>FileSqlQuery</tt>].
   *
   * @param templateUtils The <tt>TemplateUtils</tt> object used by the generation.
   * @param subtype The subtype of component generation for which the object should be
   *                created.
   * @return An empty <tt>AbstractSyntaxTree</tt> object, or <tt>null</tt> for
   *         an unsupported subtype.
   */
  private AbstractSyntaxTree createSourceASTObject(TemplateUtils templateUtils,
                                                   String        subtype)
  {
    AbstractSyntaxTree result = null;

    // Only the subtype "SELECT" yields a query; any other value returns null, and a null subtype
    // throws.
    if (subtype.equals("SELECT"))
    {
      result = new FileSqlQuery(templateUtils);
    }

    return result;
  }

  /**
   * Return a new <tt>ArrayList</tt> containing the select expressions.
   * These expressions are just the individual attributes of the <tt>FileComponent</tt>
   * on the source side of the flow.
   *
   * @param srcTable The <tt>Table</tt> containing the SELECT source (not used).
   * @return The expression list for this component.
   */
  private List<ISelectItem> selectExprList(Table srcTable)
    throws MappingException, AdapterException
  {
    // Attributes are taken in the component's order, one select item each.
    ArrayList<ISelectItem> result = new ArrayList<ISelectItem>();

    for (MapAttribute attr : component.getAttributes())
    {
      // Access names are qualified by tableAlias, which matches the alias given to the FROM clause
      // in SELECT.
      result.add(new StringExpression(attr.getSQLAccessName(tableAlias), attr, attr));
    }

    return result;
  }

  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = FileSqlQuery.class, styleKey = "ProcessingStyleKey.SQLFile.SELECT")
  public AbstractSyntaxTree SELECT()
    throws GenerationException, MappingException, AdapterException
  {
    // The cast holds because the subtype passed is always "SELECT".
    FileSqlQuery result = (FileSqlQuery) createSourceASTObject(physicalNode.getTemplateUtils(),
      "SELECT");

   String customSrcText = OdiRef.getOdiGeneratedAccessName("SOURCE_NAME", physicalNode);

    // The table is identified by its bound name and its location qualifier, with the generated
    // source access name as custom text.
    Table srcTable = new Table(tableName, tableQualifier, customSrcText);

    // Links the table back to its physical node and logical component.
    srcTable.setSourcePhysicalNode(physicalNode);
    srcTable.setModelTable(physicalNode.getLogicalComponent());

    FromClause from = new FromClause(new TableReference(srcTable), tableAlias);

    List<FromClause> fromList = new ArrayList<FromClause>();

    fromList.add(from);

    // The source location is set only when the node has one, so a null location never reaches the
    // query.
    if ( physicalNode.getLocation() != null )
      result.setSourceLocation(physicalNode.getLocation());

    result.setFromList(fromList);

    result.setSelectList(selectExprList(srcTable));

    // Attaches the metadata read in setBinding.
    result.setJDBCMetadata(jdbcFileMetadata);

    return result;
  }
}
