/*
 * Builds the placeholder values for a Pig template that filters a driver input by comparing its
 * expressions with those of a subquery input. Callers first fill the command through its setters:
 * the two source aliases, the input role, the output and subquery expressions, the match modifier,
 * the aggregate functions and the join condition. getPlaceholderMap then reads the parent script's
 * two input schemas and its output schema. From these it derives alias, operator,
 * expression-tuple, positional-match, unique-field-name and case entries. createNewPigCommand and
 * copyFrom together duplicate a command, either sharing its lists or copying them.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class PigSubqueryFilterCmd extends PigCommand
{
  private List<String> subqAggrFunctions = null;
  private MapExpression subqJoinCond;
  /**
   * The default "NO_CONDITION" matches none of the roles that getPlaceholderMap turns into an
   * operator, so a role must be set before generation or generation throws.
   */
  private String subqInputRole = "NO_CONDITION";
  private List<MapExpression> outputExprs;
  private List<MapExpression> subqExprs;
  private String subqMatchModifier;

  public PigSubqueryFilterCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  @Override
  public PigCommandType getTypeEnum()
  {
    return PigCommandType.SUBQUERYFILTER;
  }

  /**
   * Position 0 is the driver and position 1 the subquery, which holds only if setSourceAliases
   * added them in that order.
   */
  public String getDriverSourceAlias()
  {
    return getSourceAliases().get(0);
  }

  public String getSubquerySourceAlias()
  {
    return getSourceAliases().get(1);
  }

  /**
   * Order matters: the driver is added before the subquery so that the two getters above find each
   * at its fixed position.
   */
  public void setSourceAliases(String driverAlias, String subqAlias)
  {
    addSourceAlias(driverAlias);
    addSourceAlias(subqAlias);
  }

  public List<String> getSubqAggrFunctions()
  {
    return subqAggrFunctions;
  }

  public void setSubqAggrFunctions(List<String> subqAggrFunctions)
  {
    this.subqAggrFunctions = subqAggrFunctions;
  }

  public MapExpression getSubqJoinCond()
  {
    return subqJoinCond;
  }

  public void setSubqJoinCond(MapExpression subqJoinCond)
  {
    this.subqJoinCond = subqJoinCond;
  }

  public String getSubqInputRole()
  {
    return subqInputRole;
  }

  public void setSubqInputRole(String subqInputRole)
  {
    this.subqInputRole = subqInputRole;
  }

  public List<MapExpression> getOutputExprs()
  {
    return outputExprs;
  }

  public void setOutputExprs(List<MapExpression> outputExprs)
  {
    this.outputExprs = outputExprs;
  }

  public List<MapExpression> getSubqExprs()
  {
    return subqExprs;
  }

  public void setSubqExprs(List<MapExpression> subqExprs)
  {
    this.subqExprs = subqExprs;
  }

  public String getSubqMatchModifier()
  {
    return subqMatchModifier;
  }

  public void setSubqMatchModifier(String subqMatchModifier)
  {
    this.subqMatchModifier = subqMatchModifier;
  }

  @Override
  protected Map<String, Object> getPlaceholderMap() throws GenerationException
  {
    Map<String, Object> placeholderMap = super.getPlaceholderMap();
    // At least two input schemas are required, with index 0 the driver and index 1 the subquery;
    // fewer, or null, aborts generation.
    List<PigSchema> inputSchemas = getParentScript().getInputSchemas();
    if (inputSchemas == null || inputSchemas.size() < 2)
    {
      throw new GenerationException(
        "Failed to get input schemas for subquery filter command.");
    }
    PigSchema drvSchema = inputSchemas.get(0);
    PigSchema sbqSchema = inputSchemas.get(1);
    // Driver fields and subquery fields get different prefixes, so the two inputs' fields are
    // rendered under distinct names in the template.
    for (PigField field : drvSchema.getFields())
    {
      field.setPrefix("TEMP1::DRV");
    }
    for (PigField field : sbqSchema.getFields())
    {
      field.setPrefix("TEMP2::SBQ");
    }
    String drvSrcAlias = null, sbqSrcAlias = null;
    // Explicit source aliases are used only when two or more are present; otherwise the schema
    // names are used, and a null from either path aborts below.
    if (getSourceAliases() != null && getSourceAliases().size() > 1)
    {
      drvSrcAlias = getSourceAliases().get(0);
      sbqSrcAlias = getSourceAliases().get(1);
    }
    else
    {
      // use alias names from the schemas
      drvSrcAlias = drvSchema.getName();
      sbqSrcAlias = sbqSchema.getName();
    }
    if (drvSrcAlias == null || sbqSrcAlias == null)
    {
      throw new GenerationException(
        "Failed to find driver or subquery sources in subquery filter command.");
    }
    placeholderMap.put("DRV_SRC_ALIAS", drvSrcAlias);
    placeholderMap.put("SBQ_SRC_ALIAS", sbqSrcAlias);
    placeholderMap.put("SUBQ_AGGR_FUNCS", getSubqAggrFunctions());
    placeholderMap.put("SUBQ_JOIN_COND", 
      getExprText(null, getSubqJoinCond()));
    String relationalOperator = null;
    // Maps the role to a Pig relational operator; IN, EXISTS, NOT_IN and NOT_EXISTS all yield
    // "==", so negation is not carried by this operator and those roles are told apart only by
    // CASE below.
    if (getSubqInputRole().equals("IN") ||
      getSubqInputRole().equals("EXISTS") ||
      getSubqInputRole().equals("NOT_IN") ||
      getSubqInputRole().equals("NOT_EXISTS") ||
      getSubqInputRole().equals("EQUAL"))
    {
      relationalOperator = "==";
    }
    else if (getSubqInputRole().equals("UNEQUAL") ||
      getSubqInputRole().equals("LESS_OR_GREATER"))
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
    // Any role outside the listed ones, including the default "NO_CONDITION", ends here.
    if (relationalOperator == null)
    {
      throw new GenerationException(
        "Failed to calculate subquery input role.");
    }
    placeholderMap.put("SUBQ_INPUT_ROLE", relationalOperator);
    List<String> outputExprTexts = 
      convertExprs(null, getOutputExprs(), false);
    List<String> subqExprTexts = 
      convertExprs(null, getSubqExprs(), false);
    List<String> drvExprTexts = new ArrayList<String>();
    List<String> matchingSbqExprTexts = new ArrayList<String>();
    // Pairs output and subquery expressions by position and keeps only positions whose subquery
    // text is non-null, so subqExprs must be at least as long as outputExprs; outputs [a, b, c]
    // with subquery [x, null, z] give driver [a, c] and subquery [x, z].
    for (int i = 0; i < outputExprTexts.size(); i++)
    {
      if (subqExprTexts.get(i) != null)
      {
        drvExprTexts.add(outputExprTexts.get(i));
        matchingSbqExprTexts.add(subqExprTexts.get(i));
      }
    }
    StringBuilder drvExprStr = new StringBuilder();
    StringBuilder sbqExprStr = new StringBuilder();
    // One pair renders bare, as "a" and "x"; otherwise each side becomes a parenthesized comma
    // list, as "(a, c)" and "(x, z)"; with zero pairs both become "()".
    if (drvExprTexts.size() == 1)
    {
      drvExprStr.append(drvExprTexts.get(0));
      sbqExprStr.append(matchingSbqExprTexts.get(0));
    } 
    else
    {
      drvExprStr.append("(");
      sbqExprStr.append("(");
      for (int i = 0; i < drvExprTexts.size(); i++)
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
    // Driver positions run 0..n-1 and subquery positions continue at n; for n=2 they are 0, 1 and
    // 2, 3, which the block below renders as "($0, $1)" and "($2, $3)".
    for (int i = 0; i < drvExprTexts.size(); i++)
    {
      matchIdxs.add("" + i);
      sbqMatchIdxs.add("" + (drvExprTexts.size() + i));
    }
    placeholderMap.put("MATCH_IDXS", matchIdxs);
    // The same aggregate list is published under a second key, alongside SUBQ_AGGR_FUNCS.
    placeholderMap.put("SBQ_AGGR_FUNCS", getSubqAggrFunctions());

    StringBuilder drvMatchStr = new StringBuilder();
    StringBuilder sbqMatchStr = new StringBuilder();
    // The single-match case writes one bare field reference, unlike the tuple form below.
    if (matchIdxs.size() == 1)
    {
      drvMatchStr.append("$" + matchIdxs.get(0));
      sbqMatchStr.append("$" + sbqMatchIdxs.get(0));
    } 
    else
    {
      drvMatchStr.append("(");
      sbqMatchStr.append("(");
      for (int i = 0; i < matchIdxs.size(); i++)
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
    // Every field name from both schemas is collected first, so no generated name can repeat an
    // input field.
    for (PigField drvField : drvSchema.getFields())
    {
      usedFieldNames.add(drvField.getName());
    }
    for (PigField sbqField : sbqSchema.getFields())
    {
      usedFieldNames.add(sbqField.getName());
    }
    // pick field names not already used by either input schema
    int idx = 0;
    final String stem = "SBQEXPR";
    // idx is not reset between iterations, so one distinct, increasing name is made per match
    // position; if the schemas hold SBQEXPR0 and two names are needed, the result is SBQEXPR1,
    // SBQEXPR2.
    for (int i = 0; i < matchIdxs.size(); i++)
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
    // Membership roles pick CASE 1 (IN, EXISTS) or 2 (NOT_IN, NOT_EXISTS); comparison roles split
    // on the match modifier, "ALL" giving 3 and anything else 4, so those roles need a non-null
    // modifier.
    if (getSubqInputRole().equals("IN") || getSubqInputRole().equals("EXISTS"))
    {
      caseNumber = "1";
    }
    else if (getSubqInputRole().equals("NOT_IN") || 
      getSubqInputRole().equals("NOT_EXISTS"))
    {
      caseNumber = "2";
    }
    else if (getSubqMatchModifier().equals("ALL"))
    {
      caseNumber = "3";
    }
    else
    {
      caseNumber = "4";
    }
    placeholderMap.put("CASE", caseNumber);
    placeholderMap.put("OUTPUT_EXPRS", outputExprTexts);
    // Target names are the raw names of the parent script's output schema fields, in schema order.
    List<String> tgtFieldNames = new ArrayList<String>();
    for (PigField outputField : getParentScript().getOutputSchema().getFields())
    {
      tgtFieldNames.add(outputField.getRawName());
    }
    placeholderMap.put("TGT_FIELD_NAMES", tgtFieldNames);
    return placeholderMap;
  }

  @Override
  protected PigCommand createNewPigCommand()
  {
    return new PigSubqueryFilterCmd(getTemplateUtils(), getPhysicalNode());
  }

  @Override
  protected void copyFrom(PigCommand fromCmd, boolean deep) 
    throws GenerationException
  {
    // Only a source of the same type is copied; for any other type this command, including its
    // inherited state, is left unchanged.
    if (fromCmd instanceof PigSubqueryFilterCmd)
    {
      super.copyFrom(fromCmd, deep);
      PigSubqueryFilterCmd fromPigSubqueryFilterCmd = 
        (PigSubqueryFilterCmd)fromCmd;
      // The input role is copied on both paths.
      setSubqInputRole(fromPigSubqueryFilterCmd.getSubqInputRole());
      // Shallow copy shares the list references with the source, so later changes to those lists
      // show in both commands.
      if (! deep)
      {
        setSubqAggrFunctions(fromPigSubqueryFilterCmd.getSubqAggrFunctions());
        setSubqJoinCond(fromPigSubqueryFilterCmd.getSubqJoinCond());
        setOutputExprs(fromPigSubqueryFilterCmd.getOutputExprs());
        setSubqExprs(fromPigSubqueryFilterCmd.getSubqExprs());
        setSubqMatchModifier(fromPigSubqueryFilterCmd.getSubqMatchModifier());
      }
      else
      {
        // Deep copy makes new lists holding the same elements, and the join condition is shared on
        // both paths; a null aggregate list becomes an empty list, while null expression lists
        // stay null.
        List<String> clonedSubqAggrFunctions = new ArrayList<String>();
        if (fromPigSubqueryFilterCmd.getSubqAggrFunctions() != null)
        {
          clonedSubqAggrFunctions = new ArrayList<String>();
          clonedSubqAggrFunctions.addAll(
            fromPigSubqueryFilterCmd.getSubqAggrFunctions());
        }
        setSubqAggrFunctions(clonedSubqAggrFunctions);
        setSubqJoinCond(fromPigSubqueryFilterCmd.getSubqJoinCond());
        List<MapExpression> clonedOutputExprs = null;
        if (fromPigSubqueryFilterCmd.getOutputExprs() != null)
        {
          clonedOutputExprs = new ArrayList<MapExpression>();
          clonedOutputExprs.addAll(fromPigSubqueryFilterCmd.getOutputExprs());
        }
        setOutputExprs(clonedOutputExprs);
        List<MapExpression> clonedSubqExprs = null;
        if (fromPigSubqueryFilterCmd.getSubqExprs() != null)
        {
          clonedSubqExprs = new ArrayList<MapExpression>();
          clonedSubqExprs.addAll(fromPigSubqueryFilterCmd.getSubqExprs());
        }
        setSubqExprs(clonedSubqExprs);
        setSubqMatchModifier(fromPigSubqueryFilterCmd.getSubqMatchModifier());
      }
    }
  }

  @Override
  protected boolean isSelector()
  {
    return false;
  }

  @Override
  protected boolean isDecorator()
  {
    return false;
  }
  
}
