/*
 * Carries the settings for a command that filters a driver source by a subquery: aggregate
 * function names, a join condition, output and subquery expression lists, an input role and a
 * match modifier. Callers fill these through the setters and read them back through the getters,
 * and nothing here evaluates them. The two source aliases live in the inherited alias list, with
 * the driver first and the subquery second. copyFrom duplicates the command either by sharing its
 * lists or by copying them.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class SubqueryFilterCmd extends CustomizableCommand
{
  // Command variables
  private List<String> subqAggrFunctions = null;
  private MapExpression subqJoinCond; 
  private List<MapExpression> outputExprs;
  private List<MapExpression> subqExprs;

  /**
   * Defaults to "NO_CONDITION" until a caller sets another role, and copyFrom carries it over in
   * both shallow and deep modes.
   */
  private String subqInputRole = "NO_CONDITION";
  private String subqMatchModifier;
  
  public SubqueryFilterCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  // The first source alias is the driver, the second one the subquery
  public String getDriverSourceAlias()
  {
    // Reads position 0 of the inherited alias list, so the result is the driver only when
    // setSourceAliases added the first two aliases; any alias added earlier shifts both positions.
    return getSourceAliases().get(0);
  }
  public String getSubquerySourceAlias() 
  {
    return getSourceAliases().get(1);
  }

  /**
   * Appends rather than replaces, so calling it twice leaves four aliases while the getters still
   * read the first two.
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
  public CommandType getTypeEnum()
  {
    return CommandType.SUBQUERYFILTER;
  }

  @Override
  public boolean isSelector()
  {
    return false;
  }
  
  @Override
  public boolean isDecorator()
  { 
    return false;
  }


  
  @Override
  protected void copyFrom(Command fromCmd, boolean deep) throws GenerationException
  {
    // A source of any other command type is ignored entirely, and not even the inherited state is
    // copied.
    if (fromCmd instanceof SubqueryFilterCmd)
    {
      super.copyFrom(fromCmd, deep);
      SubqueryFilterCmd fromSubqueryFilterCmd = (SubqueryFilterCmd)fromCmd;
      setSubqInputRole(fromSubqueryFilterCmd.getSubqInputRole());
      // Shallow mode shares the same list and expression objects with the source, so a later
      // change to a list shows up in both commands.
      if (!deep)
      {
        setSubqAggrFunctions(fromSubqueryFilterCmd.getSubqAggrFunctions());
        setSubqJoinCond(fromSubqueryFilterCmd.getSubqJoinCond());
        setOutputExprs(fromSubqueryFilterCmd.getOutputExprs());
        setSubqExprs(fromSubqueryFilterCmd.getSubqExprs());
        setSubqMatchModifier(fromSubqueryFilterCmd.getSubqMatchModifier());
      }
      else
      {
        // Deep mode gives this command its own ArrayList copies holding the same element objects;
        // a null aggregate function list becomes an empty list, while null output and subquery
        // expression lists stay null.
        List<String> clonedSubqAggrFunctions = new ArrayList<String>();
        if (fromSubqueryFilterCmd.getSubqAggrFunctions() != null)
        {
          clonedSubqAggrFunctions = new ArrayList<String>();
          clonedSubqAggrFunctions.addAll(fromSubqueryFilterCmd.getSubqAggrFunctions());
        }
        setSubqAggrFunctions(clonedSubqAggrFunctions);
        // The join condition and match modifier are shared references in both modes.
        setSubqJoinCond(fromSubqueryFilterCmd.getSubqJoinCond());
        List<MapExpression> clonedOutputExprs = null;
        if (fromSubqueryFilterCmd.getOutputExprs() != null)
        {
          clonedOutputExprs = new ArrayList<MapExpression>();
          clonedOutputExprs.addAll(fromSubqueryFilterCmd.getOutputExprs());
        }
        setOutputExprs(clonedOutputExprs);

        List<MapExpression> clonedSubqExprs = null;
        if (fromSubqueryFilterCmd.getSubqExprs() != null)
        {
          clonedSubqExprs = new ArrayList<MapExpression>();
          clonedSubqExprs.addAll(fromSubqueryFilterCmd.getSubqExprs());
        }
        setSubqExprs(clonedSubqExprs);
        setSubqMatchModifier(fromSubqueryFilterCmd.getSubqMatchModifier());
      }
    }
  }

}
