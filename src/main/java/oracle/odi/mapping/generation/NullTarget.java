/*
 * An AST node that produces nothing. It generates no loading task, renders as an empty string and
 * returns an empty substitution map. It returns null for its type, children, expressions and
 * combined tree, and it ignores added path points. Its only state is a reference to the upstream
 * tree, which the copy constructor shares rather than copies.
 */
package oracle.odi.mapping.generation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.MapConnectorPoint;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name = "NullTarget")
public class NullTarget extends AbstractSyntaxTree {
	
	/**
	 * The upstream tree which is the child of this tree
	 */
	AbstractSyntaxTree mUpstreamAST = null;

	public NullTarget() {
		super();
	}

	public NullTarget(NullTarget otherNullTarget) {
		super(otherNullTarget);
		this.mUpstreamAST = otherNullTarget.mUpstreamAST;
	}

	@Override
	public AbstractSyntaxTree cloneAST() {
		return new NullTarget(this);
	}

	public AbstractSyntaxTree getUpstreamAST() {
		return mUpstreamAST;
	}

	@Override
	public boolean generateLoadingTask() {
		return false;
	}

	public void setUpstreamAST(AbstractSyntaxTree value) {
		mUpstreamAST = value;
	}


	@Override
	public String getType() {
		return null;
	}

	@Override
	public List<AbstractSyntaxTree> getChildren() {
		// Callers get null here, not an empty list, so they must check before iterating.
		return null;
	}

	@Override
	public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree)
			throws GenerationException {
		return null;
	}

	@Override
	public List<Expression> getExpressions() {
		return null;
	}

	/**
	 * A fresh empty map on each call, so a caller that fills it does not affect later calls.
	 */
	@Override
	public Map<String, Object> getTemplateSubstitutionMap() {
		
		Map<String, Object> map;
		
		map = new LinkedHashMap<String, Object>();
		
		return map;
	}

	@Override
	public String getText(TemplateUtils templateUtils) {
		return "";
	}

	@Override
	public void addPathPoint(MapConnectorPoint point) {
	}

}
