/*
 * Builds the SQL query tree for an output-signature node of a reusable mapping. It either appends
 * the node's attribute expressions to the incoming query or wraps the incoming query as an aliased
 * subquery under a new outer select. setBinding must run before either producer method, because
 * both read physicalNode, generatorContext and componentKM from the fields it fills. An attribute
 * is emitted only when its matching attribute in the signature owner holder has forward references
 * in the parent contexts, that is, the holder stack without its last entry. On the subquery path
 * the inner query may be rendered through a custom template taken from the generator context or
 * the component KM.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.generator.MapComponentGenerator;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.odireference.OdiRef;
import oracle.odi.domain.odireference.OdiTemplateParser;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Expression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.TableReference;
import oracle.odi.mapping.generation.TemplateUtils;

@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "OUTPUTSIGNATURE", descriptionKey = "GeneratorDelegateClass.SQLOutputSignatureCompKM")
public class SQLOutputSignatureCompKM extends GroovyComponentGeneratorDelegateBase {
	/**
	 * Each of these fields is filled only by setBinding and stays null when its variable is absent
	 * from the binding.
	 */
	protected IMapComponent component;
	protected MapPhysicalNode physicalNode;
	protected List<AbstractSyntaxTree> upstreamASTList;
	protected GeneratorContext generatorContext;
	protected ComponentKM componentKM;
	protected String subtype;
	protected List<Expression> selectExprList;

	private Binding mBinding = null;

	public SQLOutputSignatureCompKM() {
		super();
	}
	
	/**
	 * Reads the binding variables that will be used in the groovy code
	 * into the fields of this delegate.
	 */
	@Override
	public void setBinding(final Binding binding) {
		// A field is assigned only when its key is present, so a missing key leaves the value from
		// any earlier binding in place.
		mBinding = binding;
		Map variables = binding.getVariables();
		if (variables.containsKey("component"))
			component=(IMapComponent)mBinding.getVariable("component");
		if (variables.containsKey("physicalNode"))
			physicalNode=(MapPhysicalNode)mBinding.getVariable("physicalNode");
		if (variables.containsKey("upstreamASTList"))
			upstreamASTList=(List<AbstractSyntaxTree>)mBinding.getVariable("upstreamASTList");
		if (variables.containsKey("generatorContext"))
			generatorContext=(GeneratorContext)mBinding.getVariable("generatorContext");
		if (variables.containsKey("componentKM"))
			componentKM=(ComponentKM)mBinding.getVariable("componentKM");
		if (variables.containsKey("subtype"))
			subtype=(String)mBinding.getVariable("subtype");
	}
	/**
	 * Returns one ArrayExpression per referenced attribute that has forward references in the
	 * parent contexts and a non-null expression. Attributes without an expression are skipped
	 * here, whereas SUBSELECT replaces them with NULL. Each item carries the matching holder
	 * attribute as its ref object.
	 */
	public List<ISelectItem> getSelectExprList(SqlQuery  inputQuery) throws MappingException, GenerationException, AdapterException  {
		List<ISelectItem> result = new ArrayList<ISelectItem>();
		IMapSignatureOwnerHolder rmc = physicalNode.getSignatureOwnerHolder();
		List<MapAttribute> attrs = physicalNode.getRefAttributes();
		
		Stack<IMapSignatureOwnerHolder> parentRMCStack = new Stack<IMapSignatureOwnerHolder>();
		// The holder stack is copied into a local Stack, so the pop below changes only this copy.
		parentRMCStack.addAll(physicalNode.getSignatureOwnerHolderStack());
		if (parentRMCStack.size() > 0){
			// pop removes the last element added: for a copied stack [A, B, C], C is dropped and
			// forward references are looked up against [A, B].
			parentRMCStack.pop(); // Not interested in the last RMC context
		}
		for (MapAttribute attr : attrs) {
			MapAttribute RMCAttr = rmc.findRMCAttributeForSignatureAttribute(attr);
			// An attribute is kept only when getForwardReferences over the remaining parent
			// contexts returns at least one entry.
			if (RMCAttr.getForwardReferences(parentRMCStack).size() > 0) {
				MapExpression OSAttrExpr = attr.getExpression();
				if(OSAttrExpr != null) 
				{
					ArrayExpression arrayExpr = new ArrayExpression(physicalNode, OSAttrExpr, inputQuery);
					arrayExpr.setRefObject(RMCAttr);
					result.add(arrayExpr);
				}
			}
		}
		return result;
	}

	@AbstractSyntaxTree.ASTProducerMethod(processingType=IKnowledgeModule.ProcessingType.SOURCE, producedASTType=SqlQuery.class, styleKey="ProcessingStyleKey.SQLOutputSignature.SELECT")
 	public AbstractSyntaxTree SELECT(SqlQuery inputQuery) throws AdapterException, MappingException, GenerationException {
		// Subselect nodes are handed to SUBSELECT. All other nodes extend the incoming query's
		// select list instead of nesting it.
		if (ReusableMappingComponent.isSubSelectNode(physicalNode)) {
			return SUBSELECT(inputQuery);
		} else {
			// With no upstream query, a new query is built with an empty TableReference in its
			// FROM list and placed at the node's execution location. This gives the attribute
			// expressions a query to attach to.
			if (inputQuery == null) {
				inputQuery = createNewQueryForSubSelect(physicalNode.getTemplateUtils(true));
				inputQuery.addFrom(new FromClause(new TableReference(), null));
				inputQuery.setSourceLocation(physicalNode.getExecutionUnit().getExecutionLocation());
			}
			// The clone is taken before the list is extended. The list returned by
			// inputQuery.getSelectList(), with the new items appended, is then set on the clone.
			SqlQuery result = inputQuery.clone();
			List<ISelectItem> selectList = getSelectExprList(inputQuery);
			List<ISelectItem> inputSelectList = inputQuery.getSelectList();
			inputSelectList.addAll(selectList);
			result.setSelectList(inputSelectList);
			result.resetReferencePath();
			return result;		
		}
	}
	@AbstractSyntaxTree.ASTProducerMethod(processingType=IKnowledgeModule.ProcessingType.SOURCE, producedASTType=SqlQuery.class, styleKey="ProcessingStyleKey.SQLOutputSignature.SUBSELECT")
 	public AbstractSyntaxTree SUBSELECT(SqlQuery inputQuery)  throws GenerationException, MappingException, AdapterException {
		ArrayList<FromClause> fromList = new ArrayList<FromClause>();
		boolean isConstantSource = false;
		if (inputQuery == null) {
			inputQuery = createNewQueryForSubSelect(physicalNode.getTemplateUtils(true));
			inputQuery.addFrom(new FromClause(new TableReference(), null));
			isConstantSource = true;
			inputQuery.setSourceLocation(physicalNode.getExecutionUnit().getExecutionLocation());
		}
		SqlQuery subQuery = inputQuery.clone();
		List<ISelectItem> topLevelSelectList = new ArrayList<ISelectItem>();
		List<ISelectItem> subSelectList = new ArrayList<ISelectItem>();
		List<StringExpression> aliasList = new ArrayList<StringExpression>();
		Stack<IMapSignatureOwnerHolder> parentRMCStack = new Stack<IMapSignatureOwnerHolder>();
		parentRMCStack.addAll(physicalNode.getSignatureOwnerHolderStack());
		if (parentRMCStack.size() > 0){
			parentRMCStack.pop(); // Not interested in the last RMC context
		}
		List<MapAttribute> attrs = physicalNode.getRefAttributes();
		IMapSignatureOwnerHolder rmc = physicalNode.getSignatureOwnerHolder();
		Boolean useLastAttrForCrossJoin = false;
		// One alias is generated per call and serves both as the FROM alias of the inner query and
		// as the prefix of every outer select item.
		String subQueryAlias = generatorContext.generateUniqueAlias(physicalNode);
		for (int i=0; i<attrs.size(); i++) {
			MapAttribute attr = attrs.get(i);
			MapExpression OSAttrExpr = attr.getExpression();
			MapAttribute RMCAttr = rmc.findRMCAttributeForSignatureAttribute(attr);

			// If nothing has been selected so far, include the last attribute
			// when the query is a cross join.
			//
			if (i == attrs.size() - 1 && subSelectList.isEmpty()) {

				// We check if the parent node is a cross join
				//
				IMapComponent downComponentType = physicalNode.getParentNode().getLogicalComponent();
				// The parent is inspected only on the last attribute, and only when nothing has
				// been selected yet. For attributes X and Y with no forward references, Y is
				// selected when the parent is a cross join; otherwise the subquery's select list
				// stays empty.
				if (downComponentType instanceof JoinComponent && ((JoinComponent)downComponentType).isCrossJoin()) {
					useLastAttrForCrossJoin = true;
				}
			}
			if (RMCAttr.getForwardReferences(parentRMCStack).size() > 0 || useLastAttrForCrossJoin) {

				// Allow NULL attributes in cross join if necessary
				if(OSAttrExpr == null)
					OSAttrExpr = new MapExpression(attr, "NULL");

				// The inner expression and the outer alias reference both carry RMCAttr as their
				// ref object. The same aliasList is later given to both the inner and the outer
				// query.
				ArrayExpression arrayExpr = new ArrayExpression(physicalNode, OSAttrExpr, inputQuery);
				arrayExpr.setRefObject(RMCAttr);
				StringExpression aliasExpr = new StringExpression(attr.getName(), attr);
				subSelectList.add(arrayExpr);
				aliasList.add(aliasExpr);
				String exprTemplateWithSubQueryAlias = subQueryAlias + "." + aliasExpr.getTemplate();
				StringExpression selectExpr = new StringExpression(exprTemplateWithSubQueryAlias, RMCAttr, RMCAttr);
				selectExpr.setRefObject(RMCAttr);
				topLevelSelectList.add(selectExpr);
			}
		}
		subQuery.setSelectList(subSelectList);
		subQuery.setAliasList(aliasList);
		// The custom template is applied only when getSubSelectTemplate yields non-empty text and
		// the OdiRef built from the input query has a non-empty source select list. Otherwise the
		// inner query keeps its default rendering.
		String ssTemplate = getSubSelectTemplate();
		if (ssTemplate != null && ssTemplate.length() > 0) {
			OdiRef ssOdiRef = getOdiRef(physicalNode, inputQuery, generatorContext);
			String ssTemplateNew = new OdiTemplateParser().transform(ssOdiRef, ssTemplate);
			if (!ssOdiRef.getSourceQuery().getSelectList().isEmpty()) {
				subQuery.setCustomTemplate(ssTemplateNew);
			}
		}
		subQuery.setQuerySourceComponent(rmc);
		fromList.add(new FromClause(subQuery, subQueryAlias));
		// The outer query reuses aliasList, so its columns carry the same names as the inner
		// query's columns.
		SqlQuery result = createNewQueryForSubSelect(physicalNode.getTemplateUtils(true), topLevelSelectList, aliasList, fromList);
		result.setSourceLocation(physicalNode.getExecutionUnit().getExecutionLocation());
		return result;
	}

	/**
	 * Query creation is kept in a protected method so that subclasses can supply a different
	 * SqlQuery.
	 */
	protected SqlQuery createNewQueryForSubSelect(TemplateUtils templateUtils) {
		SqlQuery result;
		result = new SqlQuery(templateUtils);
		return result;
	}

	protected SqlQuery createNewQueryForSubSelect(TemplateUtils templateUtils, List<ISelectItem> topLevelSelectList, List<StringExpression> aliasList, List<FromClause> fromList) {
		SqlQuery result;
		result = new SqlQuery(templateUtils,topLevelSelectList,aliasList,fromList);
		return result;
	}
	public String getSubSelectTemplate() throws GenerationException {
		// A non-empty SubSelectTemplate object in the generator context takes precedence over
		// anything the component KM supplies.
		String ikmSubSelectTemplate = (String)generatorContext.getObject("SubSelectTemplate");
		if (ikmSubSelectTemplate != null && ikmSubSelectTemplate.length() > 0)
			return ikmSubSelectTemplate;
		
		MapComponentGenerator compKMGenerator = new MapComponentGenerator(componentKM);
		String kmOptCustomTemplate=compKMGenerator.getCustomTemplate(IKnowledgeModule.ProcessingType.SOURCE, physicalNode);
		
		// A null KM template yields "", which the caller treats as no custom template. A non-empty
		// template is returned unchanged. An empty one selects the built-in template below.
		if (kmOptCustomTemplate == null) {
			return "";
		} else if (kmOptCustomTemplate.length() > 0) {
			return kmOptCustomTemplate;
		} else {
			// The built-in template loops over the data sets. For each one it emits the set
			// operator, a select with the DISTINCT_ROWS option and the column list, the from
			// clause, then where (1=1) followed by the join, filter, group-by and having
			// fragments. The whole result is wrapped in parentheses.
			return 
			"(<%for (int i=0; i < odiRef.getDataSetCount(); i++){%>\n" +
			"<%=odiRef.getDataSet(i, \"Operator\")%>\n" +
			"select \t<%=snpRef.getPop(\"DISTINCT_ROWS\")%>\n"+
			"\t<%=snpRef.getColList(i, \"\",       \"[EXPRESSION] [ALIAS_SEP] [COL_NAME]\", \",\t\", \"\", \"\")%>\n" +
			"from\t<%=snpRef.getFrom(i)%>\n" +
			"where\t(1=1)\n" +
			"<%=snpRef.getJoin(i)%>\n" +
			"<%=snpRef.getFilter(i)%>\n" +
			"<%=snpRef.getGrpBy(i)%>\n" +
			"<%=snpRef.getHaving(i)%>\n" +
			"<%}%>)";
		}
	}
	
}
