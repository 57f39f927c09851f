/*
 * Holds the settings of one Spark unpivot step and turns them into placeholder values for the
 * SparkUnpivotCmd template. Callers fill the group-by expressions and aliases, the sub-group
 * values and alias, the transform expression groups, the shared transform aliases and the null
 * flag through the setters. getPlaceholderMap then converts the expressions to text and adds
 * everything under fixed keys on top of the parent's map. copyFrom takes these settings from
 * another unpivot command, either by sharing its lists or by building new list containers.
 * createNewCommand yields an empty command bound to the same template utilities and physical node.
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

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.SubstitutionVariable (name = "CMD" ,
                       type = SparkUnpivotCmd.class)
@AbstractSyntaxTree.KMTemplate (
   name = "SparkUnpivotCmd")
public class SparkUnpivotCmd extends SparkCommand
{
    private List<MapExpression> groupByExprs;
    private List<String> groupByAliases;
    private List<String> subGrpValues;
    private String subGrpAlias;
    // Each inner list is one group of transform expressions. getPlaceholderMap iterates this outer
    // list with no null check, so it must be set before placeholders are built.
    private List<List<MapExpression>> transformExprsList;
    // A single alias list that applies to every group in transformExprsList; it is repeated once
    // per group when placeholders are built.
    private List<String> transformAliases;
    // Starts false on every new command, including one from createNewCommand, and is published
    // unchanged as INCLUDING_NULLS.
    private boolean includingNulls = false;
    
    public SparkUnpivotCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
    {
        super(templateUtils, physicalNode);
    }
    
    @Override
    public SparkCommandType getTypeEnum()
    {
        return SparkCommandType.UNPIVOT;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod (
       descKey = "SubstitutionAPIMethod.SparkUnpivotCmd.getGroupByExprs")
    public List<MapExpression> getGroupByExprs()
    {
        return groupByExprs;
    }

    public void setGroupByExprs(List<MapExpression> groupByExprs)
    {
        this.groupByExprs = groupByExprs;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod (
       descKey = "SubstitutionAPIMethod.SparkUnpivotCmd.getGroupByAliases")
    public List<String> getGroupByAliases()
    {
        return groupByAliases;
    }

    public void setGroupByAliases(List<String> groupByAliases)
    {
        this.groupByAliases = groupByAliases;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod (
       descKey = "SubstitutionAPIMethod.SparkUnpivotCmd.getSubGrpValues")
    public List<String> getSubGrpValues()
    {
        return subGrpValues;
    }

    public void setSubGrpValues(List<String> subGrpValues)
    {
        this.subGrpValues = subGrpValues;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod (
       descKey = "SubstitutionAPIMethod.SparkUnpivotCmd.getSubGrpAlias")
    public String getSubGrpAlias()
    {
        return subGrpAlias;
    }

    public void setSubGrpAlias(String subGrpAlias)
    {
        this.subGrpAlias = subGrpAlias;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod (
       descKey = "SubstitutionAPIMethod.SparkUnpivotCmd.getTransformExprsList")
    public List<List<MapExpression>> getTransformExprsList()
    {
        return transformExprsList;
    }

    public void setTransformExprsList(List<List<MapExpression>> transformExprsList)
    {
        this.transformExprsList = transformExprsList;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod (
       descKey = "SubstitutionAPIMethod.SparkUnpivotCmd.getTransformAliases")
    public List<String> getTransformAliases()
    {
        return transformAliases;
    }

    public void setTransformAliases(List<String> transformAliases)
    {
        this.transformAliases = transformAliases;
    }
    
    @AbstractSyntaxTree.SubstitutionAPIMethod (
       descKey = "SubstitutionAPIMethod.SparkUnpivotCmd.isIncludingNulls")
    public boolean isIncludingNulls()
    {
        return includingNulls;
    }

    public void setIncludingNulls(boolean includingNulls)
    {
        this.includingNulls = includingNulls;
    }

    @Override
    protected Map<String,Object> getPlaceholderMap() throws GenerationException
    {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();
        // Group-by expressions are converted to text with convertExprs, while the aliases,
        // sub-group values and sub-group alias go to the template exactly as stored.
        placeholderMap.put("GROUPBY_EXPRS", convertExprs(null,getGroupByExprs(),false));
        placeholderMap.put("GROUPBY_ALIASES", getGroupByAliases());
        placeholderMap.put("SUBGRP_VALUES", getSubGrpValues());
        placeholderMap.put("SUBGRP_ALIAS", getSubGrpAlias());
        List<List<String>> transformExprTextsList = new ArrayList<List<String>>();
        // Each transform group becomes its own list of texts in the same outer order, so
        // TRANSFORM_EXPRS_LIST has one entry per group.
        for (List<MapExpression> transformExprs : getTransformExprsList())
        {
            transformExprTextsList.add(convertExprs(null, transformExprs, false));
        }
        placeholderMap.put("TRANSFORM_EXPRS_LIST", transformExprTextsList);
        List<List<String>> transformAliasesList = new ArrayList<List<String>>();
        // Adds the same aliases list once per transform group so both placeholder lists line up
        // index by index; with three groups the result holds three references to one alias list.
        for (int i=0; i<getTransformExprsList().size(); i++)
            transformAliasesList.add(getTransformAliases());
        placeholderMap.put("TRANSFORM_ALIASES_LIST", transformAliasesList);
        placeholderMap.put("INCLUDING_NULLS", isIncludingNulls());
        return placeholderMap;
    }

    @Override
        protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException
    {
        // Anything that is not an unpivot command is ignored completely, and the parent's copy is
        // skipped as well.
        if (fromCmd instanceof SparkUnpivotCmd)
        {
            super.copyFrom(fromCmd, deep);
            SparkUnpivotCmd fromSparkUnpivotCmd = (SparkUnpivotCmd)fromCmd;
            if (!deep)
            {
                // Shallow copy: both commands now share the same list objects, so a later change
                // to one list is seen by both commands.
                setGroupByExprs(fromSparkUnpivotCmd.getGroupByExprs());
                setGroupByAliases(fromSparkUnpivotCmd.getGroupByAliases());
                setSubGrpValues(fromSparkUnpivotCmd.getSubGrpValues());
                setSubGrpAlias(fromSparkUnpivotCmd.getSubGrpAlias());
                setTransformExprsList(fromSparkUnpivotCmd.getTransformExprsList());
                setTransformAliases(fromSparkUnpivotCmd.getTransformAliases());
                setIncludingNulls(fromSparkUnpivotCmd.isIncludingNulls());
            }
            else
            {
                // Deep copy builds new list containers but copies element references, so
                // MapExpression objects stay shared; a null source list stays null.
                List<MapExpression> clonedGroupByExprs = null;
                if (fromSparkUnpivotCmd.getGroupByExprs() != null)
                {
                    clonedGroupByExprs = new ArrayList<MapExpression>();
                    clonedGroupByExprs.addAll(fromSparkUnpivotCmd.getGroupByExprs());
                }
                setGroupByExprs(clonedGroupByExprs);
                List<String> clonedGroupByAliases = null;
                if (fromSparkUnpivotCmd.getGroupByAliases() != null)
                {
                    clonedGroupByAliases = new ArrayList<String>();
                    clonedGroupByAliases.addAll(fromSparkUnpivotCmd.getGroupByAliases());
                }
                setGroupByAliases(clonedGroupByAliases);
                
                List<String> clonedSubGrpValues = null;
                if (fromSparkUnpivotCmd.getSubGrpValues() != null)
                {
                    clonedSubGrpValues = new ArrayList<String>();
                    clonedSubGrpValues.addAll(fromSparkUnpivotCmd.getSubGrpValues());
                }
                setSubGrpValues(clonedSubGrpValues);
                setSubGrpAlias(fromSparkUnpivotCmd.getSubGrpAlias());
                
                List<List<MapExpression>> clonedTransformExprsList = null;
                if (fromSparkUnpivotCmd.getTransformExprsList() != null)
                {
                    clonedTransformExprsList = new ArrayList<List<MapExpression>>();
                    // Inner lists are copied one by one, and a null inner list is kept as a null
                    // entry so the group positions do not shift.
                    for (List<MapExpression> transformExprs : fromSparkUnpivotCmd.getTransformExprsList())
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
                if (fromSparkUnpivotCmd.getTransformAliases() != null)
                {
                    clonedTransformAliases = new ArrayList<String>();
                    clonedTransformAliases.addAll(fromSparkUnpivotCmd.getTransformAliases());
                }
                setTransformAliases(clonedTransformAliases);
                setIncludingNulls(fromSparkUnpivotCmd.isIncludingNulls());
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

    @Override
    protected SparkCommand createNewCommand()
    {
        // The new command starts with null lists and includingNulls false; only the template
        // utilities and physical node are carried over.
        return new SparkUnpivotCmd(getTemplateUtils(), getPhysicalNode());
    }
}
