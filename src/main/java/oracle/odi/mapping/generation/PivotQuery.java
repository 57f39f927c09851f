/*
 * Carries the parts of a pivot query for SQL generation: aggregate expressions, the alias of a row
 * locator expression, the aliases and matching-row values of the IN columns, an aggregate function
 * name, and a flag with a subquery string for the XML form. It is filled either through the
 * five-argument constructor or through setters. The copy constructor, clone and copyFields all
 * make copies by going through internalCopyFields after the superclass has copied its own state.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;

public class PivotQuery
  extends SqlQuery
  implements SqlStatement
{
  private ArrayList<StringExpression> aggregateExpressions;
  private String rowLocatorExpressionAlias;
  private ArrayList<StringExpression> inColumnAliases;
  private ArrayList<StringExpression> inColumnMatchingRows;
  private boolean isGenerateXML;
  private String subQuerytoGenerateXML;
  private String aggregateFunction;

  public boolean isGenerateXML()
  {
    return this.isGenerateXML;
  }

  public void setGenerateXML(boolean isGenerateXML)
  {
    this.isGenerateXML = isGenerateXML;
  }

  public String getSubQuerytoGenerateXML()
  {
    return this.subQuerytoGenerateXML;
  }

  public void setSubQuerytoGenerateXML(String subQuerytoGenerateXML)
  {
    this.subQuerytoGenerateXML = subQuerytoGenerateXML;
  }

  public PivotQuery(TemplateUtils templateUtils)
  {
    super(templateUtils);
  }

  /**
   * The lists passed in are stored as given, not copied. The aggregate function and XML settings
   * are left unset and must be supplied through their setters.
   */
  public PivotQuery(TemplateUtils templateUtils, ArrayList<StringExpression> aggregateExpressions, String rowLocatorExpressionAlias, ArrayList<StringExpression> inColumnAliases, ArrayList<StringExpression> inColumnMatchingRows)
    throws GenerationException
  {
    super(templateUtils);
    this.aggregateExpressions = aggregateExpressions;
    this.rowLocatorExpressionAlias = rowLocatorExpressionAlias;
    this.inColumnAliases = inColumnAliases;
    this.inColumnMatchingRows = inColumnMatchingRows;
  }

  public PivotQuery(PivotQuery otherQuery)
  {
    super(otherQuery);
    // The call is made on the source object, so internalCopyFields reads from otherQuery and
    // writes into this new instance.
    otherQuery.internalCopyFields(this);
  }

  private final void internalCopyFields(PivotQuery toQuery)
  {
    toQuery.aggregateFunction = this.aggregateFunction;
    // aggregateExpressions is passed by reference, so the original and the copy share one list.
    // The two IN column lists below get new ArrayLists holding the same StringExpression elements,
    // and null is kept as null.
    toQuery.aggregateExpressions = this.aggregateExpressions;
    toQuery.rowLocatorExpressionAlias = this.rowLocatorExpressionAlias;
    toQuery.inColumnAliases = (this.inColumnAliases == null ? null : new ArrayList<>(this.inColumnAliases));
    toQuery.inColumnMatchingRows = (this.inColumnMatchingRows == null ? null : new ArrayList<>(this.inColumnMatchingRows));
    toQuery.isGenerateXML = this.isGenerateXML;
    toQuery.subQuerytoGenerateXML = this.subQuerytoGenerateXML;
  }

  @Override
  public void copyFields(SqlQuery toQuery)
  {
    super.copyFields(toQuery);
    // When the target is a plain SqlQuery, only the superclass fields are copied; the pivot fields
    // are written only into another PivotQuery.
    if ((toQuery instanceof PivotQuery)) {
      internalCopyFields((PivotQuery)toQuery);
    }
  }

  @Override
  public SqlQuery clone()
  {
    return new PivotQuery(this);
  }

  public ArrayList<StringExpression> getAggregateExpressions()
  {
    return this.aggregateExpressions;
  }

  public void setAggregateExpressions(ArrayList<StringExpression> aggregateExpressions)
  {
    this.aggregateExpressions = aggregateExpressions;
  }

  public String getRowLocatorExpressionAlias()
  {
    return this.rowLocatorExpressionAlias;
  }

  public void setRowLocatorExpressionAlias(String rowLocatorExpressionAlias)
  {
    this.rowLocatorExpressionAlias = rowLocatorExpressionAlias;
  }

  public ArrayList<StringExpression> getInColumnAliases()
  {
    return this.inColumnAliases;
  }

  public void setInColumnAliases(ArrayList<StringExpression> inColumnAliases)
  {
    this.inColumnAliases = inColumnAliases;
  }

  public ArrayList<StringExpression> getInColumnMatchingRows()
  {
    return this.inColumnMatchingRows;
  }

  public void setInColumnMatchingRows(ArrayList<StringExpression> inColumnMatchingRows)
  {
    this.inColumnMatchingRows = inColumnMatchingRows;
  }

  public String getAggregateFunction()
  {
    return this.aggregateFunction;
  }

  public void setAggregateFunction(String aggregateFunction)
  {
    this.aggregateFunction = aggregateFunction;
  }
}
