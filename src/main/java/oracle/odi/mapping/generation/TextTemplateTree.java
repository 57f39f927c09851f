package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.MapConnectorPoint;

/**
 * The text template tree is used to output arbitrary text. <br>
 * This could be function names of the RDBMS for example.
 *
 */
public class TextTemplateTree extends AbstractSyntaxTree {

    public TextTemplateTree(String templateText) {
        this.mTemplateText = templateText;
    }

    /**
     * Copy constructor. <br>
     * <br>
     * This copies the textual information of the tree and clones all its
     * children.
     */
    public TextTemplateTree(TextTemplateTree otherTree)
            throws GenerationException {
        this.mTemplateText = otherTree.mTemplateText;
        
        // Children are cloned deeply so edits to the copy leave the original tree alone.
        for(AbstractSyntaxTree otherChild : otherTree.mChildren)
        {
        	mChildren.add(otherChild.cloneAST());
        }
    }

    /**
     * Clones the tree. <br>
     * <br>
     * This implementation uses the copy constructor.
     */
    @Override
    public AbstractSyntaxTree cloneAST() throws GenerationException {
        return new TextTemplateTree(this);
    }

    @Override
    public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree)
            throws GenerationException {

        // Throws ClassCastException for any tree other than a TextTemplateTree.
        TextTemplateTree ret = (TextTemplateTree) tree;

        // add the templateText first and then the subtree with that
        mTemplateText += ret.mTemplateText;
        mChildren.addAll(ret.mChildren);

        return this;
    }

    @Override
    public List<AbstractSyntaxTree> getChildren() {
        // Callers cannot change the list; children are added only through addChild.
        return Collections.unmodifiableList(mChildren);
    }

    public void addChild(TextTemplateTree node) {
        mChildren.add(node);
    }

    @Override
    public String getType() {
        return TextTemplateTree.class.getName();
    }

    @Override
    public List<Expression> getExpressions() {
        return null;
    }

    @Override
    public Map<String, Object> getTemplateSubstitutionMap() {
        return new LinkedHashMap<String, Object>();
    }
    
    @Override
    public void addPathPoint(MapConnectorPoint point) {
        // The point goes to the children only; this node keeps no path of its own.
        for (AbstractSyntaxTree ast : mChildren) {
            ast.addPathPoint(point);
        }
    }

    String mTemplateText;

    List<AbstractSyntaxTree> mChildren = new ArrayList<AbstractSyntaxTree>();
}
