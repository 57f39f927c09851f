/*
 * Turns a subquery filter node (a driver input filtered against a subquery input) into Pig script
 * text by filling the placeholder map that a template reads. initPlaceholderMap builds its values
 * only on the first call, while placeholderMap is still null. It takes the driver and subquery
 * schemas from the first two input schemas of the parent script and picks source aliases. It then
 * maps the input role to a comparison operator, pairs the output and subquery expressions, and
 * picks a case number from the role and match modifier. The register-path accessors store a list
 * of paths as a property of the command.
 */
package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.SubqueryFilterCmd;
import oracle.odi.mapping.generation.TemplateUtils;

public class PigSubqueryFilterCmd extends SubqueryFilterCmd implements PigCommand
{
	public PigSubqueryFilterCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
	{
		super(templateUtils, physicalNode);
	}
	
	public List<String> getRegisterPaths()
	{
		return (List<String>)getPropertyValue("REGISTER_PATHS");
	}
	
	public void setRegisterPaths(List<String> registerPaths)
	{
		setPropertyValue("REGISTER_PATHS", registerPaths);
	}
	
	/**
	 * Reads the current list, creating one when none is stored, appends the path and writes the
	 * list back; the write-back is what stores a newly created list.
	 */
	public void addRegisterPath(String registerPath)
	{
		List<String> existingRegisterPaths = getRegisterPaths();
		if (existingRegisterPaths == null)
		{
			existingRegisterPaths = new ArrayList<String>();
		}
		existingRegisterPaths.add(registerPath);
		setRegisterPaths(existingRegisterPaths);
	}
	
	@Override
	protected void initPlaceholderMap() throws GenerationException
	{
		// Guards against rebuilding: after the first call the map is non-null and the whole body
		// is skipped.
		if (placeholderMap == null)
		{
			super.initPlaceholderMap();
			
			List<Schema> inputSchemas = getParentScript().getInputSchemas();
			// Needs at least two input schemas; index 0 is the driver and index 1 is the subquery,
			// and anything less throws at the end.
			if (inputSchemas != null && inputSchemas.size() >= 2)
			{
				Schema drvSchema = inputSchemas.get(0);
				Schema sbqSchema = inputSchemas.get(1);
				
				// Prefixes are set on the schema fields before any expression below is converted
				// to text.
				for (Field field : drvSchema.getFields())
				{
					field.setPrefix("TEMP1::DRV");
				}
				
				for (Field field : sbqSchema.getFields())
				{
					field.setPrefix("TEMP2::SBQ");
				}
				
				String drvSrcAlias = null;
				String sbqSrcAlias = null;
				
				// Source aliases win only when more than one exists; otherwise the schema names
				// are used, and a null from either route throws.
				if (getSourceAliases() != null && getSourceAliases().size() > 1)
				{
					drvSrcAlias = getSourceAliases().get(0);
					sbqSrcAlias = getSourceAliases().get(1);
				}
				else
				{
					drvSrcAlias = drvSchema.getName();
					sbqSrcAlias = sbqSchema.getName();
				}
				
				if (drvSrcAlias == null || sbqSrcAlias == null)
				{
					throw new GenerationException("Failed to find driver or subquery sources in subquery filter command.");
				}
				
				placeholderMap.put("DRV_SRC_ALIAS", drvSrcAlias);
				placeholderMap.put("SBQ_SRC_ALIAS", sbqSrcAlias);
				placeholderMap.put("SUBQ_AGGR_FUNCS", getSubqAggrFunctions());
				placeholderMap.put("SUBQ_JOIN_COND", getExprText(null, getSubqJoinCond()));
				
				String relationalOperator = null;
				
				// Each supported role maps to one Pig operator, e.g. LESS_OR_GREATER becomes "!="
				// and EQUAL_OR_LESS becomes "<="; any other role leaves the operator null and
				// fails below.
				if (getSubqInputRole().equals("IN") || getSubqInputRole().equals("EXISTS") || getSubqInputRole().equals("NOT_IN") || getSubqInputRole().equals("NOT_EXISTS") || getSubqInputRole().equals("EQUAL"))
				{
					relationalOperator = "==";
				}
				else if (getSubqInputRole().equals("UNEQUAL") || getSubqInputRole().equals("LESS_OR_GREATER"))
				{
					relationalOperator = "!=";
				}
				else if (getSubqInputRole().equals("LESS"))
				{
					relationalOperator = "<";
				}
				else if (getSubqInputRole().equals("GREATER"))
				{
					relationalOperator = ">";
				}
				else if (getSubqInputRole().equals("EQUAL_OR_LESS"))
				{					
					relationalOperator = "<=";
				}
				else if (getSubqInputRole().equals("EQUAL_OR_GREATER"))
				{
					relationalOperator = ">=";
				}
				
				if (relationalOperator == null)
				{
					throw new GenerationException("Failed to calculate subquery input role.");
				}
				
				placeholderMap.put("SUBQ_INPUT_ROLE", relationalOperator);
				
				List<String> outputExprTexts = convertExprs(null, getOutputExprs(), false);
				List<String> subqExprTexts = convertExprs(null, getSubqExprs(), false);
				
				List<String> drvExprTexts = new ArrayList<String>();
				List<String> matchingSbqExprTexts = new ArrayList<String>();
				
				// Keeps only the positions where the subquery expression is non-null, so both
				// lists stay aligned. For example, output [a, b, c] with subquery [x, null, y]
				// gives driver [a, c] and subquery [x, y].
				for (int i=0; i<outputExprTexts.size(); i++)
				{
					if (subqExprTexts.get(i) != null)
					{
						drvExprTexts.add(outputExprTexts.get(i));
						matchingSbqExprTexts.add(subqExprTexts.get(i));
					}
				}
				
				StringBuilder drvExprStr = new StringBuilder();
				StringBuilder sbqExprStr = new StringBuilder();
				
				// One pair is written bare, e.g. "a"; otherwise the texts are joined in
				// parentheses, e.g. "(a, c)" and "(x, y)", and an empty list yields "()".
				if (drvExprTexts.size() == 1)
				{
					drvExprStr.append(drvExprTexts.get(0));
					sbqExprStr.append(matchingSbqExprTexts.get(0));
				}
				else
				{
					drvExprStr.append("(");
					sbqExprStr.append("(");
					
					for (int i=0; i<drvExprTexts.size(); i++)
					{
						if (i > 0)
						{
							drvExprStr.append(", ");
							sbqExprStr.append(", ");
						}
						
						drvExprStr.append(drvExprTexts.get(i));
						sbqExprStr.append(matchingSbqExprTexts.get(i));
					}
					
					drvExprStr.append(")");
					sbqExprStr.append(")");
				}
				
				placeholderMap.put("DRV_EXPRS_STR", drvExprStr.toString());
				placeholderMap.put("SBQ_EXPRS_STR", sbqExprStr.toString());
				
				placeholderMap.put("DRV_EXPRS", drvExprTexts);
				placeholderMap.put("SBQ_EXPRS", matchingSbqExprTexts);
				
				List<String> matchIdxs = new ArrayList<String>();
				List<String> sbqMatchIdxs = new ArrayList<String>();
				
				// Driver positions count from 0 and subquery positions follow them; with two
				// pairs, driver gets "0","1" and subquery gets "2","3".
				for (int i=0; i<drvExprTexts.size(); i++)
				{
					matchIdxs.add("" + i);
					sbqMatchIdxs.add("" + (drvExprTexts.size() + i));
				}
				
				placeholderMap.put("MATCH_IDXS", matchIdxs);
				// Carries the same value as SUBQ_AGGR_FUNCS under a second key.
				placeholderMap.put("SBQ_AGGR_FUNCS", getSubqAggrFunctions());
				
				StringBuilder drvMatchStr = new StringBuilder();
				StringBuilder sbqMatchStr = new StringBuilder();
				
				// With a single pair the text is "$0" and "$1" with no parentheses, unlike the tuple form
				// "($0, $1)" and "($2, $3)".
				if (matchIdxs.size() == 1)
				{
					drvMatchStr.append("$" + matchIdxs.get(0));
					sbqMatchStr.append("$" + sbqMatchIdxs.get(0));
				}
				else
				{
					drvMatchStr.append("(");
					sbqMatchStr.append("(");
					
					for (int i=0; i<matchIdxs.size(); i++)
					{
						if (i > 0)
						{
							drvMatchStr.append(", ");
							sbqMatchStr.append(", ");
						}
						
						drvMatchStr.append("$" + matchIdxs.get(i));
						sbqMatchStr.append("$" + sbqMatchIdxs.get(i));
					}
					
					drvMatchStr.append(")");
					sbqMatchStr.append(")");
				}
				
				placeholderMap.put("DRV_MATCH_STR", drvMatchStr.toString());
				placeholderMap.put("SBQ_MATCH_STR", sbqMatchStr.toString());
		
				List<String> subqExprFieldNames = new ArrayList<String>();
				Set<String> usedFieldNames = new HashSet<String>();
				
				// Collects every field name from both inputs so the generated names below cannot
				// collide with them.
				for (Field drvField : drvSchema.getFields())
				{
					usedFieldNames.add(drvField.getName());
				}
				
				for (Field sbqField : sbqSchema.getFields())
				{
					usedFieldNames.add(sbqField.getName());
				}
				
				int idx = 0;
				String stem = "SBQEXPR";
				
				// Each new name is SBQEXPR plus the lowest unused counter value, and the counter
				// is not reset between names. If SBQEXPR0 already exists, two pairs get SBQEXPR1
				// and SBQEXPR2.
				for (int i=0; i<matchIdxs.size(); i++)
				{
					while (usedFieldNames.contains(stem + idx))
					{
						idx++;
					}
					
					String uniqueFieldName = stem + idx;
					usedFieldNames.add(uniqueFieldName);
					subqExprFieldNames.add(uniqueFieldName);
				}
				
				placeholderMap.put("SBQ_EXPR_FIELD_NAMES", subqExprFieldNames);
				
				String caseNumber = null;
				
				// IN and EXISTS give case 1, NOT_IN and NOT_EXISTS give case 2, and comparison
				// roles give case 3 when the match modifier is ALL and case 4 otherwise.
				if (getSubqInputRole().equals("IN") || getSubqInputRole().equals("EXISTS"))
				{
					caseNumber = "1";
				}
				else if (getSubqInputRole().equals("NOT_IN") || getSubqInputRole().equals("NOT_EXISTS"))
				{
					caseNumber = "2";
				}
				else
				{
					if (getSubqMatchModifier().equals("ALL"))
					{
						caseNumber = "3";
					}
					else
					{
						caseNumber = "4";
					}
				}
				
				placeholderMap.put("CASE", caseNumber);
				
				placeholderMap.put("OUTPUT_EXPRS", outputExprTexts);
				
				List<String> tgtFieldNames = new ArrayList<String>();
				
				for (Field outputField : getParentScript().getOutputSchema().getFields())
				{
					// Uses the raw names of the output schema fields, not the prefixed names.
					tgtFieldNames.add(outputField.getRawName());
				}
				
				placeholderMap.put("TGT_FIELD_NAMES", tgtFieldNames);
				
				// Lists the keys that were just filled in the map.
				placeholderKeys.add("DRV_SRC_ALIAS");
				placeholderKeys.add("SBQ_SRC_ALIAS");
				placeholderKeys.add("SUBQ_AGGR_FUNCS");
				placeholderKeys.add("SUBQ_JOIN_COND");
				placeholderKeys.add("SUBQ_INPUT_ROLE");
				placeholderKeys.add("DRV_EXPRS_STR");
				placeholderKeys.add("SBQ_EXPRS_STR");
				placeholderKeys.add("DRV_EXPRS");
				placeholderKeys.add("SBQ_EXPRS");
				placeholderKeys.add("MATCH_IDXS");
				placeholderKeys.add("SBQ_AGGR_FUNCS");
				placeholderKeys.add("DRV_MATCH_STR");
				placeholderKeys.add("SBQ_MATCH_STR");
				placeholderKeys.add("SBQ_EXPR_FIELD_NAMES");
				placeholderKeys.add("CASE");
				placeholderKeys.add("OUTPUT_EXPRS");
				placeholderKeys.add("TGT_FIELD_NAMES");
			}
			else
			{
				throw new GenerationException("Failed to get input schemas for subquery filter command.");
			}
		}
	}

}
