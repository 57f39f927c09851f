/*
 * Groups several source syntax trees under one node so they can be cloned, combined and given path
 * points together. Copying clones each child through cloneAST, combineTree appends another list's
 * children, and addPathPoint passes each point to every child; the node adds no expressions and no
 * template variables of its own.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.MapConnectorPoint;

/**
 * @see {@link AbstractSyntaxTree}
 * 
 */
@AbstractSyntaxTree.ASTClass
public class SourceASTList extends AbstractSyntaxTree {
  /**
   * getChildren returns this list itself, so changes made through that result change this node's
   * children.
   */
  List<AbstractSyntaxTree> mChildren = new ArrayList<AbstractSyntaxTree>();

  public SourceASTList(List<AbstractSyntaxTree> children) {
    if (children != null)
      mChildren.addAll(children);
  }
  
  public SourceASTList(SourceASTList otherASTList) throws GenerationException {
    super(otherASTList);
    for (AbstractSyntaxTree otherChild : otherASTList.mChildren) {
      mChildren.add(otherChild.cloneAST());
    }
  }
  
  @Override
  public AbstractSyntaxTree cloneAST() throws GenerationException {
    return new SourceASTList(this);
  }
  
  @Override
  public String getType() {
    return getClass().getName();
  }

  @Override
  public List<AbstractSyntaxTree> getChildren() {
    return mChildren;
  }

  @Override
  public void addChild(AbstractSyntaxTree node) {
    mChildren.add(node);
    // addChild also registers the node with the base class, whereas the constructor, addChildren
    // and combineTree only append to this list.
    super.addChild(node);
  }

  @Override
  public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException {
    // Any other tree type is ignored and this node is returned unchanged.
    if (tree instanceof SourceASTList) {
      SourceASTList other = (SourceASTList)tree;
      addChildren(other.getChildren());
    }
    return this;
  }

  @Override
  public List<Expression> getExpressions() {
    return new ArrayList<Expression>();
  }

  public void addChildren(List<AbstractSyntaxTree> children) {
    mChildren.addAll(children);
  }

  @Override
  public void addPathPoint(MapConnectorPoint point) {
    for (AbstractSyntaxTree ast : mChildren) {
      ast.addPathPoint(point);
    }
  }

  @Override
  public Map<String, Object> getTemplateSubstitutionMap() {
    return new LinkedHashMap<String, Object>();
  }
}
