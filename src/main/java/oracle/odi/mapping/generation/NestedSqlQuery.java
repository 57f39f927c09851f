/*
 * An SQL query tied to one physical mapping node, which it uses to tell whether an attribute
 * belongs to that node's logical component. The copy constructor and clone share the same node
 * reference instead of copying it.
 */
package oracle.odi.mapping.generation;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name = "NestedSqlQuery")
@AbstractSyntaxTree.SubstitutionVariables({
  @AbstractSyntaxTree.SubstitutionVariable(name = "QUERY", type = SqlQuery.class),
  @AbstractSyntaxTree.SubstitutionVariable(name = "JOIN", type = JoinTable.class)
})
public class NestedSqlQuery extends SqlQuery {
	
	protected MapPhysicalNode physicalNode;

	public NestedSqlQuery(TemplateUtils templateUtils, MapPhysicalNode physicalNode, List<ISelectItem> select, List<StringExpression> alias, List<FromClause> from) {
		super(templateUtils, select, alias, from);
		this.physicalNode = physicalNode;
	}

	public NestedSqlQuery(NestedSqlQuery otherQuery) {
		super(otherQuery);
		this.physicalNode = otherQuery.physicalNode;
	}
	

	@Override
	public SqlQuery clone() {
		return new NestedSqlQuery(this);
	}

	// Walks the logical component's attributes and compares each with equals, stopping at the
	// first match. It returns false when the component has no attributes. The physical node is
	// dereferenced without a check, so it must be set.
	public boolean isAttrNested(MapAttribute attr) throws MapComponentException, MappingException, AdapterException {
		
		for (MapAttribute mAttr : this.physicalNode.getLogicalComponent().getAttributes()) {
			if (mAttr.equals(attr)) {
				return true;
			}
		}
		return false;
	}
	
}
