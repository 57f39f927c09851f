/*
 * Generates the SQL that calls a table function for a mapping component. setBinding copies the
 * generation variables from a Groovy binding into fields. getSqlQuery turns each input connector
 * into scalar arguments or a REF_CURSOR subquery argument, then selects the component's output
 * attributes from the function call. SELECT returns that query as is, while INSERT wraps it in an
 * insert statement whose target table is named by the component alias. setBinding must run before
 * either producer method, because getSqlQuery reads component, physicalNode, generatorContext and
 * compAlias, and it may replace entries of the caller's inputQueries list in place.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.TableFunctionComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SqlInsertStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.Table;
import oracle.odi.mapping.generation.TableFunctionReference;

/**
 * Registered as the generator delegate for components of type TABLEFUNCTION.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "TABLEFUNCTION", descriptionKey = "GeneratorDelegateClass.OracleTableFunctionCompKM")
public class OracleTableFunctionCompKM extends GroovyComponentGeneratorDelegateBase {
    /**
     * Mapping component.
     */
    protected IMapComponent component;

    /**
     * Connector point.
     */
    protected MapConnectorPoint connector;

    /**
     * Physical mapping node.
     */
    protected MapPhysicalNode physicalNode;

    /**
     * Predecessor ASTs.
     */
    protected List<AbstractSyntaxTree> upstreamASTList;

    /**
     * Generator context.
     */
    protected GeneratorContext generatorContext;

    /**
     * Component KM for this mapping.
     */
    protected ComponentKM componentKM;

    /**
     * Subtype of the processing style.
     */
    protected String subtype;

    /**
     * Alias of the bound component, captured in setBinding. It is the FROM alias of the function
     * call and also the target table name in INSERT.
     */
    protected String compAlias;

    /**
     * Binding last passed to setBinding; every field below is read from its variables.
     */
    private Binding mBinding = null;

    /**
     * Setter for binding class members.
     * @param binding binding object.
     **/
    @Override
    public void setBinding(final Binding binding) {
        super.setBinding(binding);
        mBinding = binding;
        // Each field is assigned only when its key is present, so a missing key keeps whatever
        // value the field already held, which is null on the first call.
        final Map variables = binding.getVariables();
        if (variables.containsKey("component")) {
            this.component = (IMapComponent) mBinding.getVariable("component");
        }
        if (variables.containsKey("connector")) {
            this.connector =
                (MapConnectorPoint) mBinding.getVariable("connector");
        }
        if (variables.containsKey("physicalNode")) {
            this.physicalNode =
                (MapPhysicalNode) mBinding.getVariable("physicalNode");
        }
        if (variables.containsKey("upstreamASTList")) {
            this.upstreamASTList =
                (List) mBinding.getVariable("upstreamASTList");
        }
        if (variables.containsKey("generatorContext")) {
            this.generatorContext =
                (GeneratorContext) mBinding.getVariable("generatorContext");
        }
        if (variables.containsKey("componentKM")) {
            this.componentKM =
                (ComponentKM) mBinding.getVariable("componentKM");
        }
        if (variables.containsKey("subtype")) {
            this.subtype = (String) mBinding.getVariable("subtype");
        }
        // Runs whether or not "component" was in this binding, so component must already be set by
        // this or an earlier binding.
        compAlias = component.getAlias();
    }

    /**
     * Produces one select item per output attribute, in attribute order. An attribute whose
     * expression text is non-empty contributes that text, for example "A+1". An attribute with a
     * null or empty expression falls back to its reference name.
     */
    public List<ISelectItem> getSelectExprList() throws MappingException,
                                                        AdapterException {
        List<ISelectItem> result = new ArrayList<ISelectItem>();
        final List<MapAttribute> attrs =
            component.getOutputPoint().getAttributes();
        for (MapAttribute attr : attrs) {
            if (attr.getExpression() != null &&
                attr.getExpression().getText().length() > 0) {
                result.add(new StringExpression(attr.getExpression().getText(),
                                                attr, attr));
            } else {
                result.add(new StringExpression(attr.getRefName(), attr, attr));
            }
        }
        return result;
    }

    /**
     * Aliases line up one-to-one with getSelectExprList, in the same attribute order, and use each
     * attribute's plain name.
     */
    public List<StringExpression> getSelectExprAliasList() throws MappingException,
                                                                  AdapterException {
        List<StringExpression> result = new ArrayList<StringExpression>();
        final List<MapAttribute> attrs =
            component.getOutputPoint().getAttributes();
        for (MapAttribute attr : attrs) {
            result.add(new StringExpression(attr.getName(), attr));
        }
        return result;
    }

    public SqlQuery getSqlQuery(List<SqlQuery> inputQueries) throws GenerationException,
                                                                    MappingException,
                                                                    AdapterException {
        // These two lists grow in step, one type string per argument, and both are handed to the
        // function reference built below.
        List parameters = new ArrayList();
        List<String> parameterTypes = new ArrayList<String>();
        final TableFunctionComponent tfComponent =
            (TableFunctionComponent) component;

        TableFunctionReference tableFunction =
            new TableFunctionReference(tfComponent.getFunctionName(),
                                       parameters, parameterTypes,
                                       physicalNode.getTemplateUtils());
        final List<MapConnectorPoint> inputPoints =
            component.getInputConnectorPoints();
        SqlQuery newQuery = new SqlQuery(physicalNode.getTemplateUtils());
        if (inputPoints != null) {
            // Counts only the input queries actually consumed. With inputs A unconnected, B
            // connected and C connected and two queries, A gets none, B takes index 0 and C takes
            // index 1.
            int inputQueryIndex = 0;
            for (MapConnectorPoint input : inputPoints) {
                SqlQuery inputQuery = null;

                if (input.isConnected() &&
                    inputQueryIndex < inputQueries.size()) {
                    // Works on a clone of the matched query. The caller's list entry changes only
                    // through the set call in the scalar branch.
                    inputQuery = inputQueries.get(inputQueryIndex).clone();
                    inputQueryIndex++;
                }

                String parameterType = tfComponent.getParameterType(input);
                if (parameterType.equals("SCALAR")) {
                    if (inputQuery != null &&
                        inputQuery.getGroupByList().size() > 0) {
                        // A grouped scalar source is wrapped in an inline view and written back at
                        // the index just consumed, inputQueryIndex - 1. The ArrayExpressions built
                        // next therefore see the wrapped query in inputQueries.
                        inputQuery.pushThisQueryToInlineView(generatorContext.getAliasSet());
                        inputQueries.set(inputQueryIndex - 1, inputQuery);
                        // scalar parameter is coming from a group by query
                        newQuery.setIsScalarTableFunctionWithAggregate(true);
                    }
                    List<MapExpression> expressions =
                        input.getAttributeExpressions();
                    // Each non-null attribute expression becomes one SCALAR argument and null
                    // entries are skipped. An expression with no physical counterpart stops
                    // generation with a GenerationException.
                    for (MapExpression expression : expressions) {
                        if (expression != null) {
                            MapPhysicalExpression physExpr =
                                physicalNode.findPhysicalExpression(expression);
                            if (physExpr == null) {
                                throw new GenerationException("Cannot find physical expression for mapping expression: " +
                                                              expression.toString());
                            }
                            ArrayExpression expr =
                                new ArrayExpression(physicalNode, physExpr,
                                                    inputQueries);
                            parameters.add(expr);
                            parameterTypes.add("SCALAR");
                        }
                    }

                    // A non-constant scalar source lends its FROM and WHERE entries to the outer
                    // query, so the scalar argument columns resolve within the same query block.
                    if (inputQuery != null && !inputQuery.isConstantQuery()) {
                        newQuery.getFromList().addAll(inputQuery.getFromList());
                        newQuery.getWhereList().addAll(inputQuery.getWhereList());
                    }
                } else {
                    // Non-scalar inputs become REF_CURSOR arguments only when a query was matched;
                    // an unconnected or unmatched input adds no argument.
                    if (inputQuery != null) {
                        List<MapExpression> expressions =
                            input.getAttributeExpressions();
                        // The cursor query's select list is rebuilt from this connector's
                        // attribute expressions, with the same null skipping and
                        // missing-expression failure as the scalar branch.
                        List<ISelectItem> newSelectList =
                            new ArrayList<ISelectItem>();
                        for (MapExpression expression : expressions) {
                            if (expression != null) {
                                MapPhysicalExpression physExpr =
                                    physicalNode.findPhysicalExpression(expression);
                                if (physExpr == null) {
                                    throw new GenerationException("Cannot find physical expression for mapping expression: " +
                                                                  expression.toString());
                                }
                                ArrayExpression expr =
                                    new ArrayExpression(physicalNode, physExpr,
                                                        inputQueries);
                                newSelectList.add(expr);
                            }
                        }
                        inputQuery.setSelectList(newSelectList);
                        // Aliases are cleared because the rebuilt select list no longer matches
                        // the old alias list.
                        inputQuery.setAliasList(null);
                        // A query with its own custom template is wrapped in an inline view before
                        // it is passed as the cursor argument.
                        if (inputQuery.hasCustomTemplate()) {
                            inputQuery.pushThisQueryToInlineView(generatorContext.getAliasSet());
                        }
                        parameters.add(inputQuery);
                        parameterTypes.add("REF_CURSOR");
                    }
                }
            }
        }
        // The outer query selects the component's output attributes, aliased by their names, from
        // the function call.
        List<ISelectItem> selectList = getSelectExprList();
        List<StringExpression> aliases = getSelectExprAliasList();

        newQuery.setSelectList(selectList);
        newQuery.setAliasList(aliases);

        // The function reference goes into FROM under compAlias, carrying the arguments appended
        // during the loop.
        newQuery.addFrom(new FromClause(tableFunction, compAlias));
        return newQuery;
    }

    /**
     * Source-side producer: the table function call serves as a query feeding downstream
     * components.
     */
    @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType =
                       SqlQuery.class, styleKey =
                       "ProcessingStyleKey.OracleTableFunction.SELECT")
    public AbstractSyntaxTree SELECT(List<SqlQuery> inputQueries) throws GenerationException,
                                                                         MappingException,
                                                                         AdapterException {
        return getSqlQuery(inputQueries);

    }

    /**
     * Target-side producer: the same function query feeds an insert instead of being returned
     * directly.
     */
    @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.TARGET, producedASTType =
                       SqlInsertStatement.class, styleKey =
                       "ProcessingStyleKey.OracleTableFunction.INSERT")
    public AbstractSyntaxTree INSERT(final List<SqlQuery> inputQueries) throws AdapterException,
                                                                               MappingException,
                                                                               GenerationException {
        SqlQuery query = getSqlQuery(inputQueries);

        // The target table is named by the component alias, and the insert gets an empty column
        // list.
        Table table = new Table(compAlias);
        SqlInsertStatement result =
            new SqlInsertStatement(table, new ArrayList(), query);
        // The insert adopts the template selected from the generated query, passing null as the
        // second argument.
        result.setCustomTemplate(query.getSelectedTemplate(physicalNode.getTemplateUtils(),
                                                           null));
        return result;
    }

}
