package oracle.odi.mapping.generation.parser;

import java.util.List;

import oracle.odi.domain.adapter.project.ITemplate;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Deparse the odi template parse tree and build the odi template text again.
 */
public class OdiTemplateDeparser implements OdiTemplateNodeVisitor {

	/**
	 * Output accumulates across calls and is never cleared, so reusing one deparser appends to
	 * earlier text.
	 */
	StringBuffer		mBuffer = new StringBuffer();
	boolean				mIsCollapse = false;
	boolean				mIsTextProductionEnabled = true;
	TemplateExpansionContext mExpansionContext = null;
	int					mIndentLevel = 0;
	
	public OdiTemplateDeparser() {
	}

	/**
	 * Deparse the tree from the given root.
	 * 
	 * @param startNode
	 *            Starting root.
	 * @return Deparsed text.
	 */
	public String deparse(OdiTemplateNode startNode) {
		return deparse(startNode, 0);
	}

	/**
	 * Deparse the tree.
	 * 
	 * @param startNode
	 *            Starting node.
	 * @param indentLevel Indent based on this.
	 * @return Deparsed text.
	 */
	public String deparse(OdiTemplateNode startNode, int indentLevel) {
		mIndentLevel = indentLevel;
		startNode.accept(this);

		return mBuffer.toString();
	}

	/**
	 * Deparse the children of a template node, discarding a trailing newline
	 * text child. Side effect: change the node.
	 * 
	 * @param node
	 *            Template node to deparse.
	 * @return Deparsed text of the node's children.
	 */
	public String deparseTemplateText(OdiTemplateTemplateNode node) {
		// Fails on a node with no children, since the last index would be -1.
		List<OdiTemplateNode> children = node.getChildren();
		OdiTemplateNode lastChild = children.get(children.size() - 1);
		// Only a text child consisting of exactly one newline is dropped, and it is removed from
		// the node itself.
		if (lastChild.getNodeType() == OdiTemplateNode.TEXT) {
			String text = ((OdiTemplateTextNode) lastChild).getText();

			if (text.equals("\n")) {
				children.remove(lastChild);
			}
		}

		for (OdiTemplateNode child : node.getChildren()) {
			child.accept(this);
		}

		return mBuffer.toString();
	}

	/**
	 * Collapse subtemplate text, folding nested subtemplates into single
	 *            virtual template, enable local overrides.
	 * 
	 * @param node
	 *            Node to collapse.
	 * @param templateExpansionContext Context of expansion, template utils, updated with locally overridden template nodes.
	 * @return Collapsed node text.
	 */
	public String collapseTemplateText(OdiTemplateNode node,
			TemplateExpansionContext templateExpansionContext) {
		// Turns on local-override detection in visit(OdiTemplateTemplateNode) for the rest of this
		// deparser's life.
		mIsCollapse = true;
		mExpansionContext = templateExpansionContext;

		node.accept(this);

		return mBuffer.toString();
	}

	/**
	 * Get the collapsed text of the template node's children.
	 * @param node Template node to scan.
	 * @return Text of the node's children, without the template declaration.
	 */
	public String getCollapsedTemplateNodeText(OdiTemplateTemplateNode node)
	{
		// Collapse mode without an expansion context, so nested template nodes are written out but
		// no overrides are recorded.
		mIsCollapse = true;
		
		for (OdiTemplateNode child : node.getChildren()) {
			child.accept(this);
		}

		return mBuffer.toString();	
	}
	
	/*
	 * Visitor methods for each node type
	 */

	@Override
	public void visit(OdiTemplateComparisonNode node) 
	{
		String leftLit = node.getLeftLiteral();
		OdiTemplateVariable leftVar = node.getLeftVar();

		// A literal wins over a variable; if both are null that side is left blank.
		if (leftLit != null) {
			mBuffer.append(leftLit);
		} else if (leftVar != null) {
			mBuffer.append(leftVar.toString());
		}

		mBuffer.append(" " + node.getOpString() + " ");

		String rLit = node.getRightLiteral();
		OdiTemplateVariable rVar = node.getRightVar();
		if (rLit != null) {
			mBuffer.append(rLit);
		} else if (rVar != null) {
			mBuffer.append(rVar.toString());
		}
	}

	/**
	 * Condition, branch, loop and variable nodes emit nothing here, so their text and children are
	 * absent from the output.
	 */
	@Override
	public void visit(OdiTemplateConditionNode node) 
	{
	}

	@Override
	public void visit(OdiTemplateElseNode node) 
	{
	}

	@Override
	public void visit(OdiTemplateElsifNode node) 
	{
	}
	
	@Override
	public void visit(OdiTemplateForNode node) 
	{
	}

	@Override
	public void visit(OdiTemplateIfNode node) 
	{
	}

	@Override
	public void visit(OdiTemplateIncludeNode node) 
	{
		mBuffer.append(TemplateUtils.getIncludeDeclaration(node
				.getSubtemplateName()));
	}

	@Override
	public void visit(OdiTemplateListNode node) 
	{
		// Nothing to do
	}

	@Override
	public void visit(OdiTemplateRootNode node) 
	{
		for (OdiTemplateNode childNode : node.getChildren()) {
			childNode.accept(this);
		}
	}

	@Override
	public void visit(OdiTemplateTemplateNode node) 
	{	
		// A template with no global counterpart, or whose text differs from the global one beyond
		// whitespace, is recorded as a local override.
		if (mIsCollapse && mExpansionContext != null) {
			ITemplate globalTemplate = mExpansionContext.getTemplateUtils()
					.getTemplate(node.getTemplateName(), true);
			if (globalTemplate == null) {
				mExpansionContext.addLocalOverriddenTemplateNode(node);
			} else {
				String originalTemplateText = globalTemplate.getTemplateText();
				// A fresh deparser keeps the nested text out of this buffer, which the declaration
				// and children are appended to next.
				String newTemplateText = new OdiTemplateDeparser()
						.getCollapsedTemplateNodeText(node);
				boolean modified = !MappingUtils.equalsIgnoreWhitespace(
						originalTemplateText, newTemplateText);

				if (modified) {
					mExpansionContext.addLocalOverriddenTemplateNode(node);
				}
			}
		}
		
		mBuffer.append(TemplateUtils.getTemplateDeclaration(node
				.getTemplateName(), node.getBaseLanguageName(), node
				.getTechnologyName(), node.isLocalOverride()));

		for (OdiTemplateNode child : node.getChildren()) {
			child.accept(this);
		}

		// Every declaration written above is closed here, so nested templates stay balanced.
		mBuffer.append("{# ENDTEMPLATE #}");

	}

	@Override
	public void visit(OdiTemplateTextNode node) 
	{
		// Always true here, so text nodes are always written.
		if (mIsTextProductionEnabled) {
			String text = node.getText();

			mBuffer.append(text);
		}
	}

	@Override
	public void visit(OdiTemplateVarNode node) 
	{
	}
	
}
