/*
 * A correlated query whose text is the parent query's text in parentheses, with a prefix before it
 * and a suffix after it.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;

/**
 * A CorrelatedQuery that wraps itself in prefix and suffix.
 */
@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable(name = "QUERY", type = WrappedCorrelatedQuery.class)
@AbstractSyntaxTree.KMTemplate(name = "WrappedCorrelatedQuery")
public class WrappedCorrelatedQuery extends CorrelatedQuery {

	private String prefixWrapped = "";
	private String suffixWrapped = "";

	public WrappedCorrelatedQuery(MapPhysicalNode sourcePhysicalNode,
			TemplateUtils templateUtils, Expression select,
			StringExpression alias, FromClause from,
			ArrayList<IConditionItem> where,
			IExpressionReferencedObject referenceObject, String prefix,
			String suffix) {
		// The mapping object passed to the parent comes from the select expression, so select must
		// not be null here.
		super(templateUtils, select, alias, from, where, referenceObject,
				select.getMappingObject());
		this.prefixWrapped = prefix;
		this.suffixWrapped = suffix;
		// The source physical node is set after the parent constructor runs, through
		// setSourcePhysicalNode rather than as an argument.
		setSourcePhysicalNode(sourcePhysicalNode);
	}

	public WrappedCorrelatedQuery(WrappedCorrelatedQuery query) {
		super(query);
		this.prefixWrapped = query.prefixWrapped;
		this.suffixWrapped = query.suffixWrapped;
	}

	@Override
	public ISelectItem cloneSelectItem() {
		// Cloning goes through the copy constructor, so a clone keeps this query's prefix and
		// suffix.
		return new WrappedCorrelatedQuery(this);
	}

	@Override
	public String getText() throws GenerationException {
		// A null prefix or suffix counts as empty; for example, prefix "EXISTS " with a null
		// suffix on the text "SELECT 1" gives "EXISTS (SELECT 1)".
		return (prefixWrapped == null ? "" : prefixWrapped) + "("
				+ super.getText() + ")"
				+ (suffixWrapped == null ? "" : suffixWrapped);
	}
}
