package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

/**
 * This class represents a PigLatin join statement.
 */
public class PigJoinCmd extends PigCommand
{
    /**
     * List of join expressions.
     */
    private List<List<MapExpression>> joinByExprsList;

    /**
     * Join condition.
     */
    private MapExpression joinCond;

    /**
     * Join type.
     */
    private JoinTable.JoinType joinType;
    
    /**
     * The "using" option for Join.
     * Possible values include "repl", "merge", "skewed".
     */
    private String usingOption = null;
    
    /**
     * The custom partitioner class.
     */
    private String partitionerClass = null;

    /**
     * The degree of parallel execution.
     */
    private int parallelDegree;

    /**
     * Create a join command.
     * 
     * @param physicalNode
     *            Map physical node from which this command is created.
     */
    public PigJoinCmd(TemplateUtils templateUtils,
            MapPhysicalNode physicalNode)
    {
        super(templateUtils, physicalNode);
    }

    /** 
     * Get the command type.
     * 
     * @return Pig command type.
     * 
     * @see PigCommand#getTypeEnum()
     */
    public PigCommandType getTypeEnum()
    {
        return PigCommandType.JOIN;
    }

    /**
     * Get the join expressions associated with this command.
     * 
     * @return Join by expressions list.
     */
    public List<List<MapExpression>> getJoinByExprsList()
    {
        return this.joinByExprsList;
    }

    /**
     * Set the join expressions associated with this command.
     * 
     * @param joinByExprsList Join by expressions list.
     */
    public void setJoinByExprsList(List<List<MapExpression>> joinByExprsList)
    {
        // A null or empty list is stored as null, and the join condition is kept. A non-empty list
        // clears the condition.
        if (joinByExprsList == null || joinByExprsList.size() == 0) {
            this.joinByExprsList = null;
        } else {
            this.joinByExprsList = joinByExprsList;
            this.joinCond = null;
        }
    }    

    /**
     * Get the join condition.
     * 
     * @return Join condition.
     */
    public MapExpression getJoinCond()
    {
        return this.joinCond;
    }

    /**
     * Set the join condition.
     * 
     * @param joinCond Join condition.
     */
    public void setJoinCond(MapExpression joinCond)
    {
        // The condition is kept in this field while the setter below clears it; the assignment
        // that follows restores it for later reads.
        this.joinCond = joinCond;
        try
        {
            // The condition is also split into per-input join-by expressions. If that fails, the
            // join falls back to the condition alone.
            this.setJoinByExprsList(convertToJoinByExprs(
                    this.getPhysicalNode().getLogicalComponent().getInputConnectorPoints(), 
                    this.getJoinCond()));
            this.joinCond = joinCond;
        }
        catch (MapComponentException e)
        {
            // Clears the join-by list but keeps the condition, so templates use the condition
            // path.
            this.joinByExprsList = null;
        }
    }
    
    /**
     * Get the join type.
     * 
     * @return Join type.
     */
    public JoinTable.JoinType getJoinType()
    {
        return this.joinType;
    }

    /**
     * Set the join type.
     * 
     * @param joinType Join type.
     */
    public void setJoinType(JoinTable.JoinType joinType)
    {
        this.joinType = joinType;
    }

    /**
     * Get the "using" option for JOIN.
     * Possible values include "repl", "merge", "skewed".
     */
    public String getUsingOption()
    {
        return this.usingOption;
    }
    
    /**
     * Set the "using" option for JOIN.
     * Sample values include "repl", "merge", "skewed".
     */
    public void setUsingOption(String usingOption)
    {
        this.usingOption = usingOption;
    }
    
    /**
     * Get the custom hadoop partitioner class.
     */
    public String getPartitionerClass() 
    {
        return this.partitionerClass;
    }

    /**
     * Set the custom hadoop partitioner class.
     */
    public void setPartitionerClass(String partitionerClass) 
    {
        this.partitionerClass = partitionerClass;
    }
    
    /**
     * Get the degree of parallel execution.
     * 
     * @return Degree of parallel execution.
     */
    public int getParallelDegree()
    {
        return this.parallelDegree;
    }
    
    /**
     * Set the degree of parallel execution.
     * 
     * @param parallelDegree Degree of parallel execution.
     */
    public void setParallelDegree(int parallelDegree)
    {
        this.parallelDegree = parallelDegree;
    }

    /**
     * Get a map that associates keys with template parameter attributes.
     * 
     * @return Map of keys and template parameter values.
     * 
     * @throws GenerationException
     *             Error generating script content.
     * 
     * @see PigCommand#getPlaceholderMap()
     */
    protected Map<String, Object> getPlaceholderMap()
            throws GenerationException
    {
        Map<String, Object> placeholderMap = super.getPlaceholderMap();
        
        MapExpression joinCond = this.getJoinCond();
        
        String joinCondText = null;

        // Special case if we have one input
        if (this.getParentScript().getInputSchemas().size() < 2) {
          // With fewer than two inputs, CASE0 and an always-true condition are returned early, and
          // none of the other placeholders are set.
          placeholderMap.put("CASE", "CASE0");
          placeholderMap.put("JOIN_COND", "1 == 1");
          return placeholderMap;
        }
        
        // Special case if we have derived join, do final processing
        try {
          MapPhysicalNode node = this.getPhysicalNode();
          IMapComponent comp = node.getLogicalComponent();
          if((comp != null)) {
            // The delegate is assumed to be a JoinComponent; any other type fails the cast and is
            // reported as a derived-join failure.
            JoinComponent join = (JoinComponent) comp.getDelegate();
            if(join.isDerived()) {
              MapPhysicalNode downstreamNode = node.getParentNode();
              if(downstreamNode != null) {
                IMapComponent downstreamComp = downstreamNode.getLogicalComponent();
                if ((downstreamComp != null) && downstreamComp.getComponentTypeName().equals("JOIN")) {
                  // cannot apply derived join if downstream join still has a separate input (i.e. cartesian join)
                  int connectedInputPointsCount = 0;
                  for (MapConnectorPoint inputPoint : downstreamComp.getInputConnectorPoints()) {
                    if (inputPoint.isConnected())
                      connectedInputPointsCount++;
                  }
                  // The condition is merged only when the downstream join has exactly one
                  // connected input.
                  if (connectedInputPointsCount == 1) {
                    String newJoinCondText = ((JoinComponent) downstreamComp.getDelegate())
                        .getJoinConditionText();
                    String thisJoinCondText = joinCond.getText();
                    // This join's condition is appended with "and" unless the downstream condition
                    // already contains it or it is a trivial 1=1 or 1==1 form in one of the listed
                    // spacings.
                    if (!newJoinCondText.contains(thisJoinCondText)
                        && !thisJoinCondText.equals("1=1")
                        && !thisJoinCondText.equals("1 = 1")
                        && !thisJoinCondText.equals("1 =1")
                        && !thisJoinCondText.equals("1= 1")
                        && !thisJoinCondText.equals("1==1")
                        && !thisJoinCondText.equals("1 == 1")
                        && !thisJoinCondText.equals("1 ==1")
                        && !thisJoinCondText.equals("1== 1")) {
                      newJoinCondText += " and " + thisJoinCondText;
                    }
                    // This rewrites the text of this command's own condition expression, so the
                    // change lasts beyond this call.
                    joinCond.setText(newJoinCondText);
                  }
                }
              }
            }
          }
        }
        catch (Exception e) {
            // The derived-join steps run without a null check on joinCond, so a null condition on
            // a derived join surfaces here as this error.
            throw new GenerationException("Failed to do final processing for derived join.", e, new Object[0]);
        }

        List<List<String>> joinByExprTextsList = null;
        List<List<MapExpression>> joinByExprsList = this.getJoinByExprsList();
        if (joinByExprsList != null && joinByExprsList.size() > 0) {
          joinByExprTextsList = new ArrayList<List<String>>();
          for (List<MapExpression> joinByExprs : joinByExprsList) {
            List<String> joinByExprTexts = new ArrayList<String>();
            // The n-th expression in each inner list is rendered against the n-th input schema, so
            // each inner list holds one expression per input in input order.
            int inputSchemaIdx = 0;
            for (MapExpression joinByExpr : joinByExprs) {
              joinByExprTexts.add(this.getExprText(this.getParentScript()
                  .getInputSchemas().get(inputSchemaIdx++)
                  .getConnectorPoint(), joinByExpr));
            }
            joinByExprTextsList.add(joinByExprTexts);
          }
        }

      // Join by - one for each input in the join
      if(joinByExprTextsList == null || joinByExprTextsList.size() == 0) {
        placeholderMap.put("JOIN_BY_EXPRS", null);
      } else {
        List<String> generatedExprTexts = new ArrayList<String>();
        // The result is transposed into one text per input. For example, a list of 2 keys over 2
        // inputs, [[a1,b1],[a2,b2]], gives "(a1, a2)" and "(b1, b2)". A single key is emitted
        // without parentheses.
        for(int i = 0; i < joinByExprTextsList.get(0).size(); i++) {
          StringBuilder joinExprForOneSrc = new StringBuilder();
          int numJoinFieldsFromOneSrc = joinByExprTextsList.size();
          if (numJoinFieldsFromOneSrc > 1) joinExprForOneSrc.append("(");
          for (int j = 0; j < numJoinFieldsFromOneSrc; j++) {
            if (j > 0) joinExprForOneSrc.append(", ");
            joinExprForOneSrc.append(joinByExprTextsList.get(j).get(i));
          }
          if (numJoinFieldsFromOneSrc > 1) joinExprForOneSrc.append(")");
          generatedExprTexts.add(joinExprForOneSrc.toString());
        }
        placeholderMap.put("JOIN_BY_EXPRS", generatedExprTexts);
      }
      
      String leftJoinCondText = null;
      String rightJoinCondText = null;    
      if(joinCond != null) {
        // Handle null-based outer join conditions differently
        if (this.joinType == JoinTable.JoinType.LEFT_OUTER
            || this.joinType == JoinTable.JoinType.RIGHT_OUTER
            || this.joinType == JoinTable.JoinType.FULL_OUTER) {

          // Outer joins read inputs 0 and 1 only and assume at least two inputs.
          List<PigSchema> inputSchemas = this.getParentScript()
              .getInputSchemas();
          PigSchema outputSchema = this.getParentScript().getOutputSchema();

          if (this.joinType == JoinTable.JoinType.LEFT_OUTER
              || this.joinType == JoinTable.JoinType.FULL_OUTER) {
            // create left outer join join-cond
            outputSchema.replaceFieldPrefix(inputSchemas.get(0).getName(), "L_T::L_TPL");
            // Input prefixes are swapped for the template's tuple and bag aliases while the
            // condition is rendered, then swapped back. The order must be kept or the output
            // schema stays renamed.
            outputSchema.replaceFieldPrefix(inputSchemas.get(1).getName(), "R_B::R_BAG");
            leftJoinCondText = this.getExprText(null, this.joinCond, true);
            outputSchema.replaceFieldPrefix("L_T::L_TPL" , inputSchemas.get(0).getName());
            outputSchema.replaceFieldPrefix("R_B::R_BAG" , inputSchemas.get(1).getName());
            StringBuilder nullsOnRight = new StringBuilder();
            // One "null" per right-input field pads unmatched left rows. For example, 3 fields
            // give "null, null, null".
            for (int i = 0; i < inputSchemas.get(1).getFields().size(); i++) {
              if (nullsOnRight.length() > 0)
                nullsOnRight.append(", ");
              nullsOnRight.append("null");
            }
            placeholderMap.put("NULLS_ON_RIGHT", nullsOnRight);
          }

          if (this.joinType == JoinTable.JoinType.RIGHT_OUTER
              || this.joinType == JoinTable.JoinType.FULL_OUTER) {
            // create right outer join join-cond
            outputSchema.replaceFieldPrefix(inputSchemas.get(0).getName(), "L_B::L_BAG");
            outputSchema.replaceFieldPrefix(inputSchemas.get(1).getName(), "R_T::R_TPL");
            rightJoinCondText = this.getExprText(null, this.joinCond, true);
            outputSchema.replaceFieldPrefix("L_B::L_BAG" , inputSchemas.get(0).getName());
            outputSchema.replaceFieldPrefix("R_T::R_TPL" , inputSchemas.get(1).getName());
            StringBuilder nullsOnLeft = new StringBuilder();
            // One "null" per left-input field pads unmatched right rows.
            for (int i = 0; i < inputSchemas.get(0).getFields().size(); i++) {
              if (nullsOnLeft.length() > 0)
                nullsOnLeft.append(", ");
              nullsOnLeft.append("null");
            }
            placeholderMap.put("NULLS_ON_LEFT", nullsOnLeft);
          }
          
          // Get target field details - index / name / type
          List<String> tgtFieldIdxes = new ArrayList<String>();
          List<String> tgtFieldNames = new ArrayList<String>();
          List<String> tgtFieldTypes = new ArrayList<String>();
          int idx = 0;
          for (PigField outputField : outputSchema.getFields()) {
            // Positional references start at $0, in output-schema field order.
            tgtFieldIdxes.add("$" + idx++);
            tgtFieldNames.add(outputField.getName());
            tgtFieldTypes.add(outputField.getType());
          }
          placeholderMap.put("TGT_FIELD_IDXES", tgtFieldIdxes);
          placeholderMap.put("TGT_FIELD_NAMES", tgtFieldNames);
          placeholderMap.put("TGT_FIELD_TYPES", tgtFieldTypes);
        }
        else  // inner join
        { 
          // For inner joins only JOIN_COND is set; LEFT_JOIN_COND and RIGHT_JOIN_COND stay null.
          joinCondText = this.getExprText(null, this.joinCond, true); 
        }
      }
      
      placeholderMap.put("JOIN_COND", joinCondText);
      placeholderMap.put("LEFT_JOIN_COND", leftJoinCondText);
      placeholderMap.put("RIGHT_JOIN_COND", rightJoinCondText);

      // TODO Convert to enum
      String joinTypeStr = "";
      JoinTable.JoinType joinType = this.getJoinType();
      if (joinType == JoinTable.JoinType.CROSS) {
        joinTypeStr = "cross";
      } else if (joinType == JoinTable.JoinType.LEFT_OUTER) {
        joinTypeStr = "left";
      } else if (joinType == JoinTable.JoinType.RIGHT_OUTER) {
        joinTypeStr = "right";
      } else if (joinType == JoinTable.JoinType.FULL_OUTER) {
        joinTypeStr = "full";
      }
      placeholderMap.put("JOIN_TYPE", joinTypeStr);

      String caseName = null;
      // CASE1 is a cross join, or a join with neither keys nor a condition. CASE2 and CASE3 use
      // keys only (inner or outer), CASE4 is an inner join with a condition, CASE5 to CASE7 are
      // left, right and full joins with a condition.
      if (joinTypeStr.equals("cross")
          || ((getJoinByExprsList() == null || getJoinByExprsList().size() == 0) && getJoinCond() == null)) {
        caseName = "CASE1";
      } else if(joinCond == null) {
        if (joinTypeStr.equals(""))
          caseName = "CASE2";
        else
          caseName = "CASE3";
      } else if(joinTypeStr.equals("")) {
        caseName = "CASE4";
      } else if(joinTypeStr.equals("left")) {
        caseName = "CASE5";
      } else if(joinTypeStr.equals("right")) {
        caseName = "CASE6";
      } else {
        caseName = "CASE7";
      }
      placeholderMap.put("CASE", caseName);

      // crossJoin flag (Regardless of the fact whether or not the join condition is set,
      // if join type is CROSS, it's considered as a cross join
      placeholderMap.put("CROSS_JOIN", joinType == JoinTable.JoinType.CROSS 
                                        || (this.getJoinCond() == null && joinByExprsList == null));
      
      // The "using" option for Join
      String usingOption = this.getUsingOption();
      placeholderMap.put("USING_OPTION", usingOption);
      placeholderMap.put("PARTITIONER_CLASS", this.getPartitionerClass());
      
      // Parallel
      if(this.getParallelDegree() > 1)
        placeholderMap.put("PARALLEL_DEGREE", this.getParallelDegree());
      else
        placeholderMap.put("PARALLEL_DEGREE", null);
      
      return placeholderMap;
    }


    /**
     * Creates a new PigJoinCmd instance.
     * 
     * @returns PigJoinCmd instance.
     * 
     */
    protected PigCommand createNewPigCommand()
    {
        return new PigJoinCmd(this.getTemplateUtils(), this.getPhysicalNode());
    }


    /**
     * Copy values of one PigCommand to another.
     * 
     * @param fromCmd
     *            PigCommand to copy values from.
     * 
     * @param deep
     *            deep copy or not
     * 
     * @throws GenerationException
     *             Error copying values.
     * 
     * @see PigCommand#copyFrom(PigCommand, boolean)
     */
    protected void copyFrom(PigCommand fromCmd, boolean deep) throws GenerationException
    {
        if (fromCmd instanceof PigJoinCmd) {
            super.copyFrom(fromCmd, deep);
            PigJoinCmd fromJoinCmd = (PigJoinCmd) fromCmd;
            // Both paths go through the setter, so a null or empty source list becomes null.
            if(!deep)
              this.setJoinByExprsList(fromJoinCmd.getJoinByExprsList());
            else {
              List<List<MapExpression>> clonedJoinByExprsList = null;
              if(fromJoinCmd.getJoinByExprsList() != null) {
                clonedJoinByExprsList = new ArrayList<List<MapExpression>>();
                for(List<MapExpression> joinByExprs : fromJoinCmd.getJoinByExprsList()) {
                  List<MapExpression> clonedJoinByExprs = new ArrayList<MapExpression>();
                  // The inner lists are new, but the expressions in them are shared with the
                  // source.
                  clonedJoinByExprs.addAll(joinByExprs);
                  clonedJoinByExprsList.add(clonedJoinByExprs);
                }
              }
              this.setJoinByExprsList(clonedJoinByExprsList);
            }
            // Setting the condition recomputes the join-by list from the logical component,
            // replacing the copy just made whenever the condition is non-null.
            this.setJoinCond(fromJoinCmd.getJoinCond());
            this.setJoinType(fromJoinCmd.getJoinType());
            this.setUsingOption(fromJoinCmd.getUsingOption());
            this.setPartitionerClass(fromJoinCmd.getPartitionerClass());
            this.setParallelDegree(fromJoinCmd.getParallelDegree());
        }
    }

    
    @Override
    protected boolean isSelector()
    {
      return true;
    }
    
    
    @Override
    protected boolean isDecorator()
    {
      return false;
    }
}
