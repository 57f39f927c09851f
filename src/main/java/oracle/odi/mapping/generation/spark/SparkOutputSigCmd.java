/*
 * Holds the target attribute expressions and names for an output-signature Spark command and
 * exposes them to generation templates. Its placeholder map starts from the superclass map and
 * adds the converted expression texts under TGT_ATTREXPRS and the stored names under
 * TGT_ATTRNAMES. copyFrom moves both lists between commands of this type, either sharing them or
 * rebuilding them.
 */
package oracle.odi.mapping.generation.spark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;

@AbstractSyntaxTree.ASTClass(descriptionKey = "ASTClass.SparkOutputSigCmd")
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkOutputSigCmd.class)
public class SparkOutputSigCmd extends SparkCommand {
	/**
	 * Null until setTgtAttrExprs is called, and the setter stores the caller's list by reference,
	 * so later changes to that list show up here.
	 */
	private List<MapExpression> tgtAttrExprs;
	private List<String> tgtAttrNames;

	public SparkOutputSigCmd(TemplateUtils templateUtils,
			MapPhysicalNode physicalNode) {
		super(templateUtils, physicalNode);

	}

	@Override
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkOutputSigCmd.getTypeEnum")
	public SparkCommandType getTypeEnum() {
		return SparkCommandType.OUTPUTSIG;
	}


	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkOutputSigCmd.getTgtAttrExprs")
	public List<MapExpression> getTgtAttrExprs() {
		return tgtAttrExprs;
	}

	public void setTgtAttrExprs(List<MapExpression> tgtAttrExprs) {
		this.tgtAttrExprs = tgtAttrExprs;
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkOutputSigCmd.getTgtAttrNames")
	public List<String> getTgtAttrNames() {
		return tgtAttrNames;
	}

	public void setTgtAttrNames(List<String> tgtAttrNames) {
		this.tgtAttrNames = tgtAttrNames;
	}

	@Override
	protected Map<String, Object> getPlaceholderMap()
			throws GenerationException {
		Map<String, Object> placeholderMap = super.getPlaceholderMap();

		// Expressions go through convertExprs (null first argument, false flag), so the template
		// gets text for them, while the names are placed unchanged.
		placeholderMap.put("TGT_ATTREXPRS",
				convertExprs(null, getTgtAttrExprs(), false));
		placeholderMap.put("TGT_ATTRNAMES", getTgtAttrNames());
		return placeholderMap;

	}

	@Override
	protected SparkCommand createNewCommand() {
		// Creates an instance bound to the same template utilities and physical node, with both
		// attribute lists still unset.
		return new SparkOutputSigCmd(getTemplateUtils(), getPhysicalNode());
	}

	@Override
	protected void copyFrom(SparkCommand fromCmd, boolean deep)
			throws GenerationException {
		// A source of any other command type is ignored entirely, superclass fields included.
		if (fromCmd instanceof SparkOutputSigCmd) {
			super.copyFrom(fromCmd, deep);
			SparkOutputSigCmd outputSigCmd = (SparkOutputSigCmd) fromCmd;
			if (!deep) {
				this.setTgtAttrExprs(outputSigCmd.getTgtAttrExprs());
				this.setTgtAttrNames(outputSigCmd.getTgtAttrNames());
			} else {
				// A deep copy builds new ArrayLists holding the same element objects as the
				// source, and a null source list stays null, whereas the shallow branch above
				// shares the source's list objects.
				List<MapExpression> clonedTgtAttrExprs = null;
				if (outputSigCmd.getTgtAttrExprs() != null) {
					clonedTgtAttrExprs = new ArrayList<MapExpression>();
					clonedTgtAttrExprs.addAll(outputSigCmd.getTgtAttrExprs());
				}
				this.setTgtAttrExprs(clonedTgtAttrExprs);

				List<String> clonedTgtAttrNames = null;
				if (outputSigCmd.getTgtAttrNames() != null) {
					clonedTgtAttrNames = new ArrayList<String>();
					clonedTgtAttrNames.addAll(outputSigCmd.getTgtAttrNames());
				}
				this.setTgtAttrNames(clonedTgtAttrNames);
			}
		}
	}
	@Override
	protected boolean isSelector() {
	    return false;
	}
	@Override
	protected boolean isDecorator() {
	    return false;
	}
}
