/*
 * Holds an unpivot's settings and turns them into Pig template placeholders. The settings are the
 * group-by expressions and aliases, the subgroup values and alias, one expression list per
 * transform set sharing a single alias list, and a flag for including nulls. Callers fill the
 * state through the setters. getPlaceholderMap then converts the expressions to text with
 * convertExprs and adds derived lists: one alias list per transform set and generated subgroup
 * names. createNewPigCommand and copyFrom together duplicate a command, sharing or copying its
 * lists.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class PigUnpivotCmd extends PigCommand
{
  private List<MapExpression> groupByExprs;
  private List<String> groupByAliases;
  private List<String> subGrpValues;
  private List<MapExpression> subGrpExprs;
  private String subGrpAlias;
  /**
   * Each inner list is one transform set; every set is paired with the single transformAliases
   * list rather than an alias list of its own.
   */
  private List<List<MapExpression>> transformExprsList;
  private List<String> transformAliases;
  /**
   * Defaults to false and reaches the template as the INCLUDING_NULLS entry.
   */
  private boolean includingNulls = false;
  
  public PigUnpivotCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
  {
    super(templateUtils, physicalNode);
  }

  @Override
  public PigCommandType getTypeEnum()
  {
    return PigCommandType.UNPIVOT;
  }
  
  public List<MapExpression> getGroupByExprs()
  {
    return groupByExprs;
  }

  public void setGroupByExprs(List<MapExpression> groupByExprs)
  {
    this.groupByExprs = groupByExprs;
  }

  public List<String> getGroupByAliases()
  {
    return groupByAliases;
  }

  public void setGroupByAliases(List<String> groupByAliases)
  {
    this.groupByAliases = groupByAliases;
  }

  public List<String> getSubGrpValues()
  {
    return subGrpValues;
  }

  public void setSubGrpValues(List<String> subGrpValues)
  {
    this.subGrpValues = subGrpValues;
  }

  public String getSubGrpAlias()
  {
    return subGrpAlias;
  }

  public void setSubGrpAlias(String subGrpAlias)
  {
    this.subGrpAlias = subGrpAlias;
  }

  public List<List<MapExpression>> getTransformExprsList()
  {
    return transformExprsList;
  }

  public void setTransformExprsList(
    List<List<MapExpression>> transformExprsList)
  {
    this.transformExprsList = transformExprsList;
  }

  public List<String> getTransformAliases()
  {
    return transformAliases;
  }

  public void setTransformAliases(List<String> transformAliases)
  {
    this.transformAliases = transformAliases;
  }

  public boolean isIncludingNulls()
  {
    return includingNulls;
  }

  public void setIncludingNulls(boolean includingNulls)
  {
    this.includingNulls = includingNulls;
  }

  @Override
  protected Map<String, Object> getPlaceholderMap() throws GenerationException
  {
    Map<String, Object> placeholderMap = super.getPlaceholderMap();
    placeholderMap.put("GROUPBY_EXPRS", 
      convertExprs(null, getGroupByExprs(), false));
    placeholderMap.put("GROUPBY_ALIASES", getGroupByAliases());
    placeholderMap.put("SUBGRP_VALUES", getSubGrpValues());
    placeholderMap.put("SUBGRP_ALIAS", getSubGrpAlias());
    List<List<String>> transformExprTextsList = new ArrayList<List<String>>();
    // transformExprsList must be non-null; each set is converted separately and outer order is
    // kept, so entry i of TRANSFORM_EXPRS_LIST matches set i.
    for (List<MapExpression> transformExprs : getTransformExprsList())
    {
      transformExprTextsList.add(convertExprs(null, transformExprs, false));
    }
    placeholderMap.put("TRANSFORM_EXPRS_LIST", transformExprTextsList);
    List<List<String>> transformAliasesList = new ArrayList<List<String>>();
    // The same alias list is repeated once per transform set, so 3 sets give 3 references to one
    // list and the two placeholder lists have equal length for walking side by side.
    for (int i = 0; i < getTransformExprsList().size(); i++)
    {
      transformAliasesList.add(getTransformAliases());
    }
    placeholderMap.put("TRANSFORM_ALIASES_LIST", transformAliasesList);
    placeholderMap.put("INCLUDING_NULLS", isIncludingNulls());
    List<String> subGrpNames = new ArrayList<String>();
    // Names are one-based, one per subgroup value, so 3 values give SUBGRP_1, SUBGRP_2, SUBGRP_3;
    // subGrpValues must be non-null here.
    for (int i = 1; i <= getSubGrpValues().size(); i++)
    {
      subGrpNames.add("SUBGRP_" + i);
    }
    placeholderMap.put("SUBGRP_NAMES", subGrpNames);
    return placeholderMap;
  }

  @Override
  protected PigCommand createNewPigCommand()
  {
    return new PigUnpivotCmd(getTemplateUtils(), getPhysicalNode());
  }

  @Override
  protected void copyFrom(PigCommand fromCmd, boolean deep) 
    throws GenerationException
  {
    // Only a source of the same type is copied; for any other type nothing is copied, including
    // inherited state.
    if (fromCmd instanceof PigUnpivotCmd)
    {
      super.copyFrom(fromCmd, deep);
      PigUnpivotCmd fromPigUnpivotCmd = (PigUnpivotCmd)fromCmd;
      // Shallow copy shares every list reference with the source, so later edits to those lists
      // affect both commands.
      if (! deep)
      {
        setGroupByExprs(fromPigUnpivotCmd.getGroupByExprs());
        setGroupByAliases(fromPigUnpivotCmd.getGroupByAliases());
        setSubGrpValues(fromPigUnpivotCmd.getSubGrpValues());
        setSubGrpAlias(fromPigUnpivotCmd.getSubGrpAlias());
        setTransformExprsList(fromPigUnpivotCmd.getTransformExprsList());
        setTransformAliases(fromPigUnpivotCmd.getTransformAliases());
        setIncludingNulls(fromPigUnpivotCmd.isIncludingNulls());
      }
      else
      {
        // Deep copy rebuilds each list, the nested transform lists at both levels, while a null
        // list or null inner list stays null; the MapExpression elements themselves are the same
        // objects as in the source.
        List<MapExpression> clonedGroupByExprs = null;
        if (fromPigUnpivotCmd.getGroupByExprs() != null)
        {
          clonedGroupByExprs = new ArrayList<MapExpression>();
          clonedGroupByExprs.addAll(fromPigUnpivotCmd.getGroupByExprs());
        }
        setGroupByExprs(clonedGroupByExprs);
        List<String> clonedGroupByAliases = null;
        if (fromPigUnpivotCmd.getGroupByAliases() != null)
        {
          clonedGroupByAliases = new ArrayList<String>();
          clonedGroupByAliases.addAll(fromPigUnpivotCmd.getGroupByAliases());
        }
        setGroupByAliases(clonedGroupByAliases);
        List<String> clonedSubGrpValues = null;
        if (fromPigUnpivotCmd.getSubGrpValues() != null)
        {
          clonedSubGrpValues = new ArrayList<String>();
          clonedSubGrpValues.addAll(fromPigUnpivotCmd.getSubGrpValues());
        }
        setSubGrpValues(clonedSubGrpValues);
        setSubGrpAlias(fromPigUnpivotCmd.getSubGrpAlias());
        List<List<MapExpression>> clonedTransformExprsList = null;
        if (fromPigUnpivotCmd.getTransformExprsList() != null)
        {
          clonedTransformExprsList = new ArrayList<List<MapExpression>>();
          for (List<MapExpression> transformExprs : 
            fromPigUnpivotCmd.getTransformExprsList())
          {
            List<MapExpression> clonedTransformExprs = null;
            if (transformExprs != null)
            {
              clonedTransformExprs = new ArrayList<MapExpression>();
              clonedTransformExprs.addAll(transformExprs);
            }
            clonedTransformExprsList.add(clonedTransformExprs);
          }
        }
        setTransformExprsList(clonedTransformExprsList);
        List<String> clonedTransformAliases = null;
        if (fromPigUnpivotCmd.getTransformAliases() != null)
        {
          clonedTransformAliases = new ArrayList<String>();
          clonedTransformAliases.addAll(fromPigUnpivotCmd.getTransformAliases());
        }
        setTransformAliases(clonedTransformAliases);
        setIncludingNulls(fromPigUnpivotCmd.isIncludingNulls());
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
