package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.di.util.DiLogger;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

/**
 * Manages the Generated Table Name
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "TABLE", type = Table.class)
@AbstractSyntaxTree.KMTemplate(name = "Table")
public class Table extends AbstractSyntaxTree
{
  /**
   * An empty name makes getName fall back to a name derived from the class.
   */
  private String tableName = "";
  private String qualifier = null;

  /** Suffix added to tablename */
  private String suffix = "";

  /** Custom Text that appears instead of a Table in a query */
  private String generatedText = null; // generated text (used for temporary
                                       // indicator text)

  /** Custom Text that appears instead of a Table in CREATE TABLE Statements */
  private String creationText = null;

  /** Properties of the Table e.g. if it is a Temporary Indicator */
  private Map<String, String> tableProperties = new LinkedHashMap<String, String>();

  /** <mapping>-Model object resembling the Table, e.g. a Table datastore */
  // TODO: make this more specific, e.g. IDatastore
  private IModelObject mRefObject = null;

  /**
   * Technology specific Model of the Table
   */
  private String model = null;

  public Table(final String name)
  {
    this.tableName = name;
  }

  public Table(final String name, final String pQualifier)
  {
    this.tableName = name;
    this.qualifier = pQualifier;
  }

  /**
   * Constructor with custom temporary table indicator text
   * 
   * @param name
   * @param pQualifier
   * @param customText
   */
  public Table(final String name, final String pQualifier, final String customText)
  {
    this.tableName = name;
    this.qualifier = pQualifier;
    this.generatedText = customText;
  }

  public Table(final String name, final String pQualifier, final String customText,
      MapPhysicalNode physicalNode)
  {
    this(name, pQualifier, customText);
    // physicalNode must not be null, because its global id is read here.
    setTableProperty("PHYSICAL_NODE_ID", physicalNode.getGlobalId());
    setSourcePhysicalNode(physicalNode);
  }

  /**
   * Copy Constructor
   * 
   * @param otherTable
   *        The Table to be Copied
   */
  public Table(final Table otherTable)
  {
    super(otherTable);
    this.tableName = otherTable.tableName;
    this.qualifier = otherTable.qualifier;
    this.creationText = otherTable.creationText;
    this.generatedText = otherTable.generatedText;
    this.model = otherTable.model;
    this.mRefObject = otherTable.mRefObject;
    this.suffix = otherTable.suffix;
    this.tableProperties.putAll(otherTable.tableProperties);
  }

  /**
   * Set the Name of this table
   * 
   * @param tableName
   */
  public void setName(final String tableName)
  {
    this.tableName = tableName;
  }

  /**
   * Get the name of the Table with no Qualifier or Suffix
   * 
   * @return Name of the Table
   */
  public String getName()
  {
    // The fallback name is the simple class name minus its last character. For example, "Table"
    // gives "Tabl". The result is stored, so later calls return the same value.
    if ("".equals(tableName))
    {
      tableName = this.getClass().getSimpleName();
      // Cut off the last character of the class name
      tableName = tableName.substring(0, tableName.length() - 1);
    }

    return tableName;
  }

  /**
   * Get the Qualifier of the Table
   * 
   * @return
   */
  public String getQualifier()
  {
    // Returns null when no qualifier is set, so callers must check before prefixing.
    if (qualifier != null) { return qualifier; }

    return null;
  }

  public void setCustomText(final String text)
  {
    this.generatedText = text;
  }

  public String getCustomText()
  {
    return generatedText;
  }

  public void setCreationText(final String text)
  {
    creationText = text;
  }

  public String getCreationText()
  {
    return creationText;
  }

  /**
   * Get the valid name for the Table to be generated
   * 
   * @return
   */
  public String getGeneratedName()
  {
    return getGeneratedName(false);
  }

  @Override
  public String getText(final TemplateUtils templateUtils)
  {
    // Pushes a variable frame. The finally block pops it on every path, including parse errors, so
    // the frame stack stays balanced.
    final String template = templateUtils.getTemplateText("Table");
    Map templateVar = this.getTemplateSubstitutionMap();

    // Add the variables to the current stack frame
    templateVar = templateUtils.addVariablesToCurrentFrame(templateVar);
    // Recalculate the variables and push a new stack frame
    templateVar = templateUtils.recalculateVarsAndPush();
    try
    {
      // Add Optionmappings to the variable map
      final Map templateOptionMap = templateUtils.getTemplateOptionMap("Table");
      templateVar.putAll(templateOptionMap);

      final String result = TemplateParser.mainCodeParser(templateUtils, templateVar, template);

      return result;
    }
    catch (final ParseException e)
    {
      DiLogger.logStackTrace(MappingUtils.JAVA_LOGGER, Level.WARNING, e);
      // Wraps the checked GenerationException in a RuntimeException, because getText here declares
      // no checked exceptions.
      throw new RuntimeException(new GenerationException("Error when parsing Table template.", e));
    }
    finally
    {
      templateUtils.popVariableStackFrame();
    }
  }

  /**
   * Returns the Table Name with a Custom suffix
   * 
   * @param suffix
   * @return
   */
  @SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.Table.getGeneratedName_suffix")
  public String getGeneratedName(final String suffix)
  {
    return getGeneratedName(false, suffix);
  }

  /**
   * Return the Table name including all Qualifiers, Suffixes and TemporaryTable
   * indicators
   * 
   * @return
   */
  public String getFullGeneratedName()
  {
    return getGeneratedName(true);
  }

  /**
   * Returns the Text to be used within a CREATE TABLE clause
   * 
   * @return String
   */
  public String getCreationName()
  {
    // Same result as getFullGeneratedName: creationText when it is set, otherwise the generated
    // name.
    return getGeneratedName(true);
  }

  /**
   * Get the Name of the Generated Table
   * 
   * @param includePartition
   *        True, if the Temporary Indicator and the Partition should be included
   * @return
   */
  public String getGeneratedName(boolean includePartition)
  {
    return getGeneratedName(includePartition, null);
  }

  /**
   * Get the Name of the Generated Table
   * 
   * @param includePartition
   *        True, if the Temporary Indicator and the Partition should be included
   * @param pSuffix
   * @return
   */
  public String getGeneratedName(boolean includePartition, String pSuffix)
  {
    // evaluate the creation text fragment
    // if we require getting the specialized table name for the CREATE TABLE clause
    if ((includePartition) && (creationText != null)) { return creationText; }

    String result;
    // pSuffix temporarily replaces the field suffix and is restored before returning. The early
    // return of generatedText happens before the field is changed, so it needs no restore.
    String savedSuffix = this.suffix;
    if ((pSuffix != null) && (pSuffix.length() > 0)) // generated suffix
    {
      this.suffix = pSuffix;
    }
    else
    // generated text (used for temporary indicator text)
    if (generatedText != null) { return generatedText + suffix;

    }
    result = getName();

    result += suffix;

    // The name is cut to a valid length only when a call suffix is given. Otherwise names with a
    // stored suffix keep their full length.
    if ((pSuffix != null) && (pSuffix.length() > 0))
    {
      /*
       * only cut name when suffix is added
       */
      int maxLength = 30;
      MapPhysicalNode node = getMapPhysicalNode();
      if (node != null)
      {
        try
        {
          /*
           * Get the max table name length of execution technology for validate temporary
           * table name
           */
          ITechnology tableTechno = node.getExecutionUnit().getExecutionTechnology();
          if (tableTechno != null)
          {
            maxLength = tableTechno.getMaxTableNameLength();
          }
        }
        catch (MappingException ex)
        {
          // A failed technology lookup is only logged, and the default length still applies.
          MappingUtils.JAVA_LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        }
      }
      // The qualifier is added after the length check, so it does not count toward maxLength.
      result = MappingUtils.generateValidName(result, true, true, maxLength);
    }
    if (getQualifier() != null)
    {
      result = getQualifier() + "." + result;
    }

    this.suffix = savedSuffix;

    return result;
  }

  public NumericColumn addNumericColumn(final String name, final Integer precision,
      final Integer scale, IModelObject refObject)
  {
    NumericColumn column;
    // Builds a column that refers to this table. Nothing is stored in this Table object itself.
    column = new NumericColumn(this, name, precision, scale, refObject);
    return column;
  }

  public NumericColumn addNumericColumn(final String name, final Integer precision,
      IModelObject refObject)
  {
    return addNumericColumn(name, precision, null, refObject);
  }

  public VarcharColumn addVarcharColumn(final String name, final Integer length,
      IModelObject refObject)
  {
    VarcharColumn column;
    column = new VarcharColumn(this, name, length, refObject);

    return column;
  }

  /**
   * Sets a Table Property
   * 
   * @param name
   * @param value
   */
  public void setTableProperty(String name, String value)
  {
    tableProperties.put(name, value);
  }

  /**
   * Get the Table Property
   * 
   * @param name
   * @return
   */
  public String getTableProperty(String name)
  {
    return tableProperties.get(name);
  }

  /**
   * Get the <mapping> Table Object
   * 
   * @return
   */
  public IModelObject getModelTable()
  {
    return mRefObject;
  }

  /**
   * Set the <mapping> Table Object
   * 
   * @param ds
   */
  public void setModelTable(final IModelObject ds)
  {
    this.mRefObject = ds;
  }

  public IMapComponent getDatastoreComponent()
  {
    return (IMapComponent)mRefObject;
  }

  public IDataStore getBoundDatastore() throws MappingException, AdapterException
  {
    IMapComponent comp = null;
    // The logical component of the physical node is tried first. mRefObject is used only when
    // there is no node or no component.
    if (getMapPhysicalNode() != null)
    {
      comp = getMapPhysicalNode().getLogicalComponent();
    }
    if (comp == null && mRefObject != null && mRefObject instanceof IMapComponent)
    {
      comp = (IMapComponent)mRefObject;
    }
    if (comp != null)
    {
      IModelObject boundObj = comp.getBoundObject();
      // Returns null when the bound object is not a datastore.
      if (boundObj != null && boundObj instanceof IDataStore) { return (IDataStore)boundObj; }
    }
    return null;
  }

  /**
   * Set the Suffix associated with this table
   * 
   * @param suffix
   *        The Suffix associated with this table
   */
  public void setSuffix(final String suffix)
  {
    this.suffix = suffix;
  }

  @Override
  public String getType()
  {
    return this.getClass().getName();
  }

  @Override
  public List<AbstractSyntaxTree> getChildren()
  {
    return new ArrayList<AbstractSyntaxTree>();
  }

  @Override
  public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException
  {
    // Combining returns the given tree unchanged, so this table adds nothing to it.
    return tree;
  }

  @Override
  public AbstractSyntaxTree cloneAST() throws GenerationException
  {
    return new Table(this);
  }

  @Override
  public Map<String, Object> getTemplateSubstitutionMap()
  {
    Map<String, Object> result = new LinkedHashMap<String, Object>();
    // Variables from the parent FROM clause go in first, so the TABLE entry is put last and always
    // points to this table.
    FromClause fromClause = getFromClause();
    if (fromClause != null)
    {
      result.putAll(fromClause.getTemplateSubstitutionMap());
    }
    result.put("TABLE", this);
    return result;
  }

  /**
   * Return the list of Expressions contained in this AST. <i>null</i> should not
   * be returned.
   * For ASTs that do not reference Expression (e.g. a Connectionstring), then an
   * empty list should
   * be returned.
   * 
   * @return
   */
  @Override
  public List<Expression> getExpressions()
  {
    return new ArrayList<Expression>();
  }

  @Override
  public void addPathPoint(final MapConnectorPoint point)
  {
  }

  /**
   * Returns the FROM clause of the parent table reference, if any
   */
  public FromClause getFromClause()
  {
    AbstractSyntaxTree parent = getParentAST();
    if (parent != null && parent instanceof TableReference)
    {
      TableReference tableRef = (TableReference)parent;
      return tableRef.getFromClause();
    }
    return null;
  }
}
