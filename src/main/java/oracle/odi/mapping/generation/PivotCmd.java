/*
 * Holds the settings of a pivot step in mapping generation: group-by expressions with their
 * aliases, sub-group values, expressions and aliases, one match expression and an aggregate
 * function name, all filled in through setters. It reports its command type as PIVOT and answers
 * false to both the selector and decorator checks. copyFrom copies these settings from another
 * PivotCmd after the superclass copies its own part. It either shares the source's lists (shallow)
 * or builds new lists holding the same elements (deep).
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class PivotCmd
  extends CustomizableCommand
{
  /**
   * The group-by settings are two separate lists, and nothing here checks that the expressions and
   * aliases line up in length or order.
   */
  private List<MapExpression> groupByExprs;
  private List<String> groupByAliases;
  /**
   * The sub-group values, expressions and aliases are likewise three independent lists with no
   * length check between them.
   */
  private List<String> subGrpValues;
  private List<MapExpression> subGrpExprs;
  private List<String> subGrpAliases;
  private MapExpression subGrpMatchExpr;
  private String subGrpAggrFunc;

  public PivotCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  public List<MapExpression> getGroupByExprs()
  {
    return this.groupByExprs;
  }

  public void setGroupByExprs(List<MapExpression> groupByExprs)
  {
    this.groupByExprs = groupByExprs;
  }

  public List<String> getGroupByAliases()
  {
    return this.groupByAliases;
  }

  public void setGroupByAliases(List<String> groupByAliases)
  {
    this.groupByAliases = groupByAliases;
  }

  public List<String> getSubGrpValues()
  {
    return this.subGrpValues;
  }

  public void setSubGrpValues(List<String> subGrpValues)
  {
    this.subGrpValues = subGrpValues;
  }

  public List<MapExpression> getSubGrpExprs()
  {
    return this.subGrpExprs;
  }

  public void setSubGrpExprs(List<MapExpression> subGrpExprs)
  {
    this.subGrpExprs = subGrpExprs;
  }

  public List<String> getSubGrpAliases()
  {
    return this.subGrpAliases;
  }

  public void setSubGrpAliases(List<String> subGrpAliases)
  {
    this.subGrpAliases = subGrpAliases;
  }

  public MapExpression getSubGrpMatchExpr()
  {
    return this.subGrpMatchExpr;
  }

  public void setSubGrpMatchExpr(MapExpression subGrpMatchExpr)
  {
    this.subGrpMatchExpr = subGrpMatchExpr;
  }

  public String getSubGrpAggrFunc()
  {
    return this.subGrpAggrFunc;
  }

  public void setSubGrpAggrFunc(String subGrpAggrFunc)
  {
    this.subGrpAggrFunc = subGrpAggrFunc;
  }

  @Override
  public CommandType getTypeEnum()
  {
    return CommandType.PIVOT;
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
  protected void copyFrom(Command fromCmd, boolean deep)
    throws GenerationException
  {
    // A source of any other command type is ignored entirely, so neither the superclass copy nor
    // any field copy runs.
    if ((fromCmd instanceof PivotCmd))
    {
      super.copyFrom(fromCmd, deep);
      PivotCmd fromPivotCmd = (PivotCmd)fromCmd;
      if (!deep)
      {
        // In a shallow copy both commands hold the same list objects, so adding to or removing
        // from a list through one is seen by the other.
        setGroupByExprs(fromPivotCmd.getGroupByExprs());
        setGroupByAliases(fromPivotCmd.getGroupByAliases());
        setSubGrpValues(fromPivotCmd.getSubGrpValues());
        setSubGrpExprs(fromPivotCmd.getSubGrpExprs());
        setSubGrpAliases(fromPivotCmd.getSubGrpAliases());
        setSubGrpMatchExpr(fromPivotCmd.getSubGrpMatchExpr());
        setSubGrpAggrFunc(fromPivotCmd.getSubGrpAggrFunc());
      }
      else
      {
        // A deep copy gives each list a fresh ArrayList, but the MapExpression and String elements
        // inside are the same objects as in the source. A null list stays null rather than
        // becoming empty.
        List<MapExpression> clonedGroupByExprs = null;
        if (fromPivotCmd.getGroupByExprs() != null)
        {
          clonedGroupByExprs = new ArrayList<>();
          clonedGroupByExprs.addAll(fromPivotCmd.getGroupByExprs());
        }
        setGroupByExprs(clonedGroupByExprs);
        List<String> clonedGroupByAliases = null;
        if (fromPivotCmd.getGroupByAliases() != null)
        {
          clonedGroupByAliases = new ArrayList<>();
          clonedGroupByAliases.addAll(fromPivotCmd.getGroupByAliases());
        }
        setGroupByAliases(clonedGroupByAliases);
        List<String> clonedSubGrpValues = null;
        if (fromPivotCmd.getSubGrpValues() != null)
        {
          clonedSubGrpValues = new ArrayList<>();
          clonedSubGrpValues.addAll(fromPivotCmd.getSubGrpValues());
        }
        setSubGrpValues(clonedSubGrpValues);
        List<MapExpression> clonedSubGrpExprs = null;
        if (fromPivotCmd.getSubGrpExprs() != null)
        {
          clonedSubGrpExprs = new ArrayList<>();
          clonedSubGrpExprs.addAll(fromPivotCmd.getSubGrpExprs());
        }
        setSubGrpExprs(clonedSubGrpExprs);
        List<String> clonedSubGrpAliases = null;
        if (fromPivotCmd.getSubGrpAliases() != null)
        {
          clonedSubGrpAliases = new ArrayList<>();
          clonedSubGrpAliases.addAll(fromPivotCmd.getSubGrpAliases());
        }
        setSubGrpAliases(clonedSubGrpAliases);
        // The single match expression and the aggregate function name are assigned by reference in
        // both modes, with no cloning.
        setSubGrpMatchExpr(fromPivotCmd.getSubGrpMatchExpr());
        setSubGrpAggrFunc(fromPivotCmd.getSubGrpAggrFunc());
      }
    }
  }
}
