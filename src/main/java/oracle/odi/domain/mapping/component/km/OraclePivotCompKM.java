/*
 * Generates an Oracle pivot for a pivot component as three nested queries. setBinding copies the
 * generation context from a Groovy binding, then derives the attribute list and a unique component
 * alias. SELECT clones the incoming query into an inner query projecting the attribute expressions
 * and the row locator, and wraps it in a PivotQuery that turns matching rows into columns, or
 * produces XML output when that option is true. It then wraps that in a top query selecting
 * compAlias-qualified columns. When the input is journalized, the two helper methods thread
 * journal columns through the inner and pivot queries; setBinding must run before SELECT.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.PivotComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionRefVisitor;
import oracle.odi.domain.mapping.expression.parser.tree.ColumnNode;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiDataSetRef;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.MappingGenerationUtils;
import oracle.odi.mapping.generation.PivotQuery;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;

@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "PIVOT", descriptionKey = "GeneratorDelegateClass.OraclePivotCompKM")
public class OraclePivotCompKM extends GroovyComponentGeneratorDelegateBase {

  /**
   * Binding from the latest setBinding call, read by variable name.
   */
  private Binding mBinding = null;
  
  protected PivotComponent component;
  protected MapConnectorPoint connector;
  protected MapPhysicalNode physicalNode;
  protected List<AbstractSyntaxTree> upstreamASTList;
  protected GeneratorContext generatorContext;
  protected ComponentKM componentKM;
  protected String subtype;
  /**
   * Filled from the component at the end of setBinding; SELECT iterates it in this order at every
   * query level.
   */
  protected List<MapAttribute> attributes;
  /**
   * Names the pivot subquery inside the top query and prefixes every top-level select item.
   */
  protected String compAlias;

  public OraclePivotCompKM() {
    super();
  }
  
  @Override
  public void setBinding(Binding binding) {
    super.setBinding(binding);
    
    mBinding = binding;
    // Each context field is assigned only if its key is present, so a missing key leaves the field
    // unchanged.
    Map variables = binding.getVariables();
    if (variables.containsKey("component"))
      this.component = (PivotComponent) mBinding.getVariable("component");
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

    // Both calls run after the fields above are set; any failure, including a NullPointerException
    // when component or generatorContext was not bound, is rethrown as an unchecked
    // RuntimeException.
    try {
      attributes = component.getAttributes();
      compAlias = generatorContext.generateUniqueAlias(physicalNode);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }

  }

    /**
     * Names a column after the first column reference that the visitor collected from the
     * expression's parse tree; an expression with no column reference gets the fallback "COL",
     * which then passes through getUniqueAlias like any other base name.
     */
    public String getAliasFromExpression(MapExpression mapExpr)
            throws AdapterException, MappingException {
        String alias = null;
        ExpressionNode rootNode = mapExpr.getParseTree();
        ExpressionRefVisitor visitor = new ExpressionRefVisitor();
        visitor.visit(rootNode);

        List<ColumnNode> columnNodes = visitor.getColumnList();

        if (columnNodes != null && columnNodes.size() > 0) {
            ColumnNode colNode = columnNodes.get(0);
            alias = colNode.getColumnName();
        } else {
            alias = "COL";
        }

        return alias;
    }

    /**
     * Inner-query aliases are drawn from innerQueryAliasSet and pivot and top-level aliases from
     * pivotQueryAliasSet, so the two namespaces are kept apart; the returned AST is the top query,
     * not the pivot.
     */
    @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE,
            producedASTType = SqlQuery.class,
            styleKey = "ProcessingStyleKey.OraclePivot.SELECT")
    AbstractSyntaxTree SELECT(SqlQuery inputQuery) throws GenerationException,
            MappingException, AdapterException {
        // Check if XML generation option is turned ON

        int maxLength = generatorContext.getMaxColumnAliasLength(physicalNode.getExecutionTechnology());
        // Half the alias limit, less one, leaves room for joining two aliases with "_": a limit of
        // 30 gives 14, and two 14-character parts plus the separator make 29. A limit of 0 or 1
        // gives -1.
        int halfMaxLength = (maxLength / 2) - 1;
        // The option value is turned into a string and later compared case-insensitively to
        // "true", so "TRUE" and "True" also select the XML branch; a null option value fails here
        // with NullPointerException.
        String isGenerateXML =
                physicalNode.getOptionValue(IKnowledgeModule.ProcessingType.SOURCE, "GENERATE_XML_OUTPUT")
                .getOptionValue()
                .toString();


        // The clone becomes the inner query; only its select and alias lists are replaced further
        // down.
        SqlQuery sqlquery = inputQuery.clone();
        List<ISelectItem> selectList = new ArrayList<ISelectItem>();
        List<StringExpression> aliasesList = new ArrayList<StringExpression>();

        Map<String, String> expressionMap = new HashMap<String, String>();
        List<ISelectItem> selectListNew = new ArrayList<ISelectItem>();
        List<StringExpression> aliasListNew = new ArrayList<StringExpression>();
        ArrayList<ISelectItem> topLevelSelectList = new ArrayList<ISelectItem>();


        // Built against the original inputQuery and appended to the inner select list after all
        // attribute columns.
        ArrayExpression rowLocatorExpression =
            new ArrayExpression(physicalNode, component.getRowLocator(), inputQuery);
        // matchingRowAliases and matchingRows are always appended together, so index i of one
        // pairs with index i of the other when both are handed to PivotQuery.
        ArrayList<StringExpression> matchingRowAliases = new ArrayList<StringExpression>();
        ArrayList<StringExpression> matchingRows = new ArrayList<StringExpression>();
        ArrayList<StringExpression> aggregateExpressions = new ArrayList<StringExpression>();

        // Separate sets keep inner-query names and pivot-output names unique independently, so an
        // attribute can carry the same name at both levels.
        Set<String>  innerQueryAliasSet = new HashSet<String>();
        Set<String> pivotQueryAliasSet = new HashSet<String>();
        Map<String, String> matchingRowsMap = new HashMap<String, String>();
        String alias;
        String attrNameForXML = "";
        String subQueryForXML = null;
        String rowLocatorAlias = "";

        if (isGenerateXML.equalsIgnoreCase("true")) {
            // The limit is cut by 4 when possible so the row-locator alias still fits after the
            // "_XML" suffix added below: a limit of 30 allows 26 + 4 = 30 characters. At a limit
            // of 4 or less the full limit is used.
            rowLocatorAlias =
                    MappingGenerationUtils.getUniqueAlias(
                            getAliasFromExpression(component.getRowLocator()),
                            (maxLength > 4 ? (maxLength - 4) : maxLength),
                            innerQueryAliasSet);
            attrNameForXML =
                    (String) physicalNode.getOptionValue(IKnowledgeModule.ProcessingType.SOURCE,
                            "XMLTYPE_ATTRIBUTE_NAME").getOptionValue();
            // The SUBQUERY text is used only when the option holds a MapExpression; otherwise
            // subQueryForXML stays null.
            Object subqueryValue =
            physicalNode.getOptionValue(IKnowledgeModule.ProcessingType.SOURCE,
                    "SUBQUERY").getOptionValue();
            if (subqueryValue instanceof MapExpression) {
                subQueryForXML = ((MapExpression) subqueryValue).getText();
            }

            // Every attribute with an expression is projected in the inner query; attributes
            // without one are skipped at all three levels.
            for (MapAttribute attr : attributes) {
                if (attr.getExpression() != null) {
                    alias = null;

                    ISelectItem expression =
                        new ArrayExpression(physicalNode, physicalNode.findPhysicalExpression(attr.getExpression()),
                                            inputQuery);

                    // The attribute named by XMLTYPE_ATTRIBUTE_NAME (compared case-insensitively)
                    // becomes the aggregated value, aliased after its first column reference, and
                    // appears in the pivot output as rowLocatorAlias + "_XML"; every other
                    // attribute keeps an alias derived from its own name.
                    if (attr.getName().equalsIgnoreCase(attrNameForXML)) {
                        alias =
                                MappingGenerationUtils.getUniqueAlias(
                                        getAliasFromExpression(attr.getExpression()), maxLength, innerQueryAliasSet);
                        aggregateExpressions.add(new StringExpression(alias, attr));
                        String newAttrName = rowLocatorAlias + "_XML";
                        selectListNew.add(new StringExpression(newAttrName, attr, attr));
                    } else {
                        alias =
                                MappingGenerationUtils.getUniqueAlias(attr.getName(), maxLength,
                                                                      innerQueryAliasSet);
                        selectListNew.add(new StringExpression(alias, attr, attr));
                    }


                    selectList.add(expression);
                    aliasesList.add(new StringExpression(alias, attr));
                    // alias is reassigned from the pivot-level set, so the top-level column
                    // compAlias.alias can differ from the inner-query alias chosen above.
                    alias =
                            MappingGenerationUtils.getUniqueAlias(attr.getName(), maxLength,
                                                                  pivotQueryAliasSet);
                    aliasListNew.add(new StringExpression(alias, attr));
                    topLevelSelectList.add(new StringExpression((compAlias + "." + alias), attr,
                                                                attr));
                }


            }

        } else {
            // Numbers the distinct matching-row values, starting at 1.
            int count = 1;

            rowLocatorAlias =
                    MappingGenerationUtils.getUniqueAlias(
                            getAliasFromExpression(component.getRowLocator()), maxLength, innerQueryAliasSet);
            for (MapAttribute attr : attributes) {
                if (attr.getExpression() != null) {
                    // An attribute whose matching row is null or empty passes straight through:
                    // the same alias names it in the inner select and in the pivot select list.
                    if (attr.getPivotMatchingRow() == null ||
                        attr.getPivotMatchingRow().length() == 0) {
                        ArrayExpression expression =
                            new ArrayExpression(physicalNode, physicalNode.findPhysicalExpression(attr.getExpression()),
                                                inputQuery);

                        selectList.add(expression);
                        alias =
                                MappingGenerationUtils.getUniqueAlias(attr.getName(), maxLength, innerQueryAliasSet);
                        aliasesList.add(new StringExpression(alias, attr));
                        selectListNew.add(new StringExpression(alias, attr, attr));
                    } else {
                        String expressionText = attr.getExpression().getText();
                        // Keyed by expression text, so attributes sharing an expression share one
                        // inner column and one aggregate. For example, attributes Q1_AMT and
                        // Q2_AMT with the same expression and matching rows 'Q1' and 'Q2' add that
                        // expression once, while each matching row gets its own alias below.
                        if (!expressionMap.containsKey(expressionText)) {
                            ArrayExpression expression =
                                new ArrayExpression(physicalNode,
                                                    physicalNode.findPhysicalExpression(attr.getExpression()),
                                                    inputQuery);
                            selectList.add(expression);

                            String newAlias =
                                MappingGenerationUtils.getUniqueAlias(
                                                   getAliasFromExpression(attr.getExpression()),
                                                   halfMaxLength, innerQueryAliasSet);
                            aliasesList.add(new StringExpression(newAlias, attr));
                            aggregateExpressions.add(new StringExpression(newAlias, attr));
                            expressionMap.put(expressionText, newAlias);
                        }

                        String expressionAlias = expressionMap.get(expressionText);
                        String matchingRow = attr.getPivotMatchingRow();
                        String matchingRowAlias = null;

                        // A matching-row value seen before reuses its alias; a new one requests
                        // base name rowLocatorAlias_count and increments count, so distinct values
                        // get suffixes _1, _2 and so on in first-seen order.
                        if (matchingRowsMap.containsKey(matchingRow)) {
                            matchingRowAlias = matchingRowsMap.get(matchingRow);
                        } else {
                            matchingRowAlias =
                                    MappingGenerationUtils.getUniqueAlias(rowLocatorAlias + "_" +
                                                                          count++, halfMaxLength, innerQueryAliasSet);
                            matchingRowsMap.put(matchingRow, matchingRowAlias);
                            matchingRowAliases.add(new StringExpression(matchingRowAlias, attr));
                            matchingRows.add(new StringExpression(matchingRow, attr));
                        }

                        // The pivot-level item joins the matching-row alias and the expression
                        // alias with "_", so base names R_1 and AMT give R_1_AMT; both parts were
                        // sized with halfMaxLength for this join.
                        String selectItem = matchingRowAlias + "_" + expressionAlias;

                        selectListNew.add(new StringExpression(selectItem, attr, attr));
                    }
                    alias = MappingGenerationUtils.getUniqueAlias(attr.getName(), maxLength,
                                                                  pivotQueryAliasSet);
                    topLevelSelectList.add(new StringExpression((compAlias + "." + alias), attr,
                                                                attr));
                    aliasListNew.add(new StringExpression(alias, attr, attr));
                }
            }

        }

        // In both branches the row locator comes after all attribute columns, and its alias
        // carries no attribute.
        selectList.add(rowLocatorExpression);
        aliasesList.add(new StringExpression(rowLocatorAlias, null));

        sqlquery.setAliasList(aliasesList);
        sqlquery.setSelectList(selectList);

        // The pivot query receives the aggregate aliases, the row-locator alias, and the paired
        // matching-row aliases and values.
        PivotQuery pivotQuery =
            new PivotQuery(physicalNode.getTemplateUtils(), aggregateExpressions,
                           rowLocatorAlias, matchingRowAliases, matchingRows);
        pivotQuery.setSelectList(selectListNew);
        pivotQuery.setAliasList(aliasListNew);

        // For a journalized source, journal column names are added where absent to both the inner
        // and pivot queries, so they reach the pivot output; the top query only takes over the
        // journalized-source reference.
        if (null != inputQuery.getJournalizedSource()) {
            List<String> jrnColumns = this.getJrnColumnNames(inputQuery);
            this.enrichJrnColumns(sqlquery, jrnColumns);
            this.enrichJrnColumns(pivotQuery, jrnColumns);
        }
        // The inner query is the pivot's only source and gets no alias.
        pivotQuery.getFromList().add(new FromClause(sqlquery, null));
        pivotQuery.setIsPivot(true);
        pivotQuery.setAggregateFunction(component.getAggregateFunction());
        if (isGenerateXML.equalsIgnoreCase("true")) {
            pivotQuery.setGenerateXML(true);
            pivotQuery.setSubQuerytoGenerateXML(subQueryForXML);

        }


        // The top query is a plain SqlQuery whose single source is the pivot query aliased
        // compAlias, which matches the compAlias prefix on every item of topLevelSelectList.
        SqlQuery topSqlQuery = new SqlQuery(physicalNode.getTemplateUtils());
        topSqlQuery.setSelectList(topLevelSelectList);
          topSqlQuery.getFromList().add(new FromClause(pivotQuery,compAlias));
      
        topSqlQuery.setJournalizedSource(inputQuery.getJournalizedSource());

        return topSqlQuery;
    }


    /**
     * Returns the names of the journal virtual columns for the given query on the node's execution
     * technology, in the order provided. The list is empty when there is no JRN info or it reports
     * no journal.
     */
    protected List<String> getJrnColumnNames(SqlQuery rawQuery)
        throws MappingException, AdapterException {
        List<String> jrnColumns = new ArrayList<String>();
        // Retrieve the JRN info
        OdiDataSetRef.JRNInfo jrnInfo = OdiDataSetRef.getJRNInfo(rawQuery, physicalNode.getExecutionTechnology());

        if (jrnInfo != null && jrnInfo.hasJrn()) {

            for (IColumn col : jrnInfo.getJRNVirtualColumns()) {
                jrnColumns.add(col.getName());
            }
        }
        return jrnColumns;
    }

    /**
     * Adds each journal column as both a select item and an alias unless an existing alias
     * template equals it exactly (case-sensitive); the existing aliases are collected once, before
     * any are added.
     */
    protected void enrichJrnColumns(SqlQuery selectQuery, List<String> jrnColumns) {

        // List of aliases
        List<String> aliases = new ArrayList<String>();

        if (selectQuery.getAliasList() != null) {
            for (StringExpression expr : selectQuery.getAliasList()) {
                aliases.add(expr.getTemplate());
            }
        }

        // Then we add all jrn column if they are not already present in
        // select list
        for (String jrnColumn : jrnColumns) {
            if (!aliases.contains(jrnColumn)) {
                selectQuery.addSelect(new StringExpression(jrnColumn));
                selectQuery.addAlias(new StringExpression(jrnColumn));
            }
        }
    }


}
