/*
 * Fills the placeholder map that a Pig template uses to render an unpivot node. The map is built
 * once, guarded by the null check on placeholderMap, after the inherited entries are added.
 * Group-by expressions and each list of transform expressions are converted to text. Aliases and
 * sub-group values are added from the node's own properties. The register-path accessors store a
 * list of paths as a property of the command.
 */
package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.mapping.generation.UnpivotCmd;

public class PigUnpivotCmd extends UnpivotCmd implements PigCommand
{
	public PigUnpivotCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode)
	{
		super(templateUtils, physicalNode);
	}

	public static final String PROPKEY_REGISTER_PATHS = "REGISTER_PATHS";
	
	public List<String> getRegisterPaths()
	{
		return (List<String>)getPropertyValue(PROPKEY_REGISTER_PATHS);
	}

	public void setRegisterPaths(List<String> registerPaths)
	{
		setPropertyValue(PROPKEY_REGISTER_PATHS, registerPaths);
	}

	/**
	 * Reads the current list, creating one when none is stored, appends the path and writes the
	 * list back so a new list is stored.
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
		if (placeholderMap == null)
		{
			super.initPlaceholderMap();
			
	        placeholderMap.put("GROUPBY_EXPRS", convertExprs(null, getGroupByExprs(), false));
	        placeholderMap.put("GROUPBY_ALIASES", getGroupByAliases());
	        placeholderMap.put("SUBGRP_VALUES", getSubGrpValues());
	        placeholderMap.put("SUBGRP_ALIAS", getSubGrpAlias());
	        
	        List<List<String>> transformExprTextsList = new ArrayList<List<String>>();
	        
	        // Converts each transform-expression list separately, keeping one text list per entry
	        // in order.
	        for (List<MapExpression> transformExprs : getTransformExprsList())
	        {
	            transformExprTextsList.add(convertExprs(null, transformExprs, false));
	        }
	        
	        placeholderMap.put("TRANSFORM_EXPRS_LIST", transformExprTextsList);
	        
	        List<List<String>> transformAliasesList = new ArrayList<List<String>>();
	        
	        // Repeats the same alias list once per transform-expression list, so both lists have
	        // the same length and can be read by the same index.
	        for (int i=0; i < getTransformExprsList().size(); i++)
	        {
	            transformAliasesList.add(getTransformAliases());
	        }
	        
	        placeholderMap.put("TRANSFORM_ALIASES_LIST", transformAliasesList);
	        placeholderMap.put("INCLUDING_NULLS", isIncludingNulls());
	        
	        List<String> subGrpNames = new ArrayList<String>();
	        
	        // Names count from 1, so three sub-group values give SUBGRP_1, SUBGRP_2 and SUBGRP_3.
	        for (int i=1; i<=getSubGrpValues().size(); i++)
	        {
	            subGrpNames.add("SUBGRP_" + i);
	        }
	        
	        placeholderMap.put("SUBGRP_NAMES", subGrpNames);
			
	        placeholderKeys.add("GROUPBY_EXPRS");
	        placeholderKeys.add("GROUPBY_ALIASES");
	        placeholderKeys.add("SUBGRP_VALUES");
	        placeholderKeys.add("SUBGRP_ALIAS");
	        placeholderKeys.add("TRANSFORM_EXPRS_LIST");
	        placeholderKeys.add("TRANSFORM_ALIASES_LIST");
	        placeholderKeys.add("INCLUDING_NULLS");
	        placeholderKeys.add("SUBGRP_NAMES");
		}
	}
	
}
