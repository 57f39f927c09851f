package oracle.odi.mapping.generation.pig;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.mapping.generation.Field;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.JoinCmd;
import oracle.odi.mapping.generation.JoinTable;
import oracle.odi.mapping.generation.Schema;
import oracle.odi.mapping.generation.TemplateUtils;

/**
 * Pig Join Component-Specific Command
 */
public class PigJoinCmd extends JoinCmd implements PigCommand {

	/**
	 * Create a JoinCmd.
	 * 
	 * @param templateUtils          Template library
	 * @param physicalNode           Physical node
	 */
	public PigJoinCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
		super(templateUtils, physicalNode);
	}

	/**
	 * Set the join-by expressions for this join command.
	 * 
	 * @param joinByExprsList        List of list of join-by expressions, one group
	 *                               for each set of fields to be joined
	 */
	public void setJoinByExprsList(List<List<MapExpression>> joinByExprsList) {
		// An empty list is stored as null, so readers only need a null check; a non-empty list
		// replaces any single join condition, which is cleared so the two forms never coexist.
		if (joinByExprsList == null || joinByExprsList.size() == 0) {
			setPropertyValue("JOIN_BY_EXPRS_LIST", null);
		} else {
			setPropertyValue("JOIN_BY_EXPRS_LIST", joinByExprsList);
			joinCond = null;
		}
	}

	/**
	 * Set the join condition for this join command.
	 * 
	 * @param joinCond                 Join condition
	 */
	@Override
	public void setJoinCond(MapExpression joinCond) {
		// The condition is stored first because the conversion below reads it back through
		// getJoinCond().
		this.joinCond = joinCond;
		try {
			// A condition that converts to join-by groups clears joinCond again in
			// setJoinByExprsList, so this command then joins by keys only.
			setJoinByExprsList(convertToJoinByExprs(getPhysicalNode().getLogicalComponent().getInputConnectorPoints(),
					getJoinCond()));
		} catch (MapComponentException e) {
			// A condition that cannot be split into join-by groups is kept as a plain condition
			// with no join-by list.
			setJoinByExprsList(null);
		}
	}

	/**
	 * Get the join-by expressions for this join command.
	 * 
	 * @return               List of list of join-by expressions, one group for each
	 *                       set of fields to be joined
	 */
	public List<List<MapExpression>> getJoinByExprsList() {
		return (List<List<MapExpression>>) getPropertyValue("JOIN_BY_EXPRS_LIST");
	}

	/**
	 * Get the Pig Latin 'using' option to be used for this join command.
	 * 
	 * @return               Pig Latin 'using' option
	 */
	public String getUsingOption() {
		return (String) getPropertyValue("USING_OPTION");
	}

	/**
	 * Set the Pig Latin 'using' option for this join command.
	 * 
	 * @param usingOption       Pig Latin 'using' option
	 */
	public void setUsingOption(String usingOption) {
		setPropertyValue("USING_OPTION", usingOption);
	}

	/** 
	 * Get the name of the Java class that is to be used as the partitioner for this join command
	 * 
	 * @return            Name of partitioner class
	 */
	public String getPartitionerClass() {
		return (String) getPropertyValue("PARTITIONER_CLASS");
	}

	/**
	 * Set the name of the Java class that is to be used as the partitioner. Set 
	 * null if the default partitioner is to be used.
	 * 
	 * @param partitionerClass            Name of partitioner class
	 */
	public void setPartitionerClass(String partitionerClass) {
		setPropertyValue("PARTITIONER_CLASS", partitionerClass);
	}

	/**
	 * Get the parallel degree to be used with this join command
	 * 
	 * @return             Parallel degree,  0 or 1 for none
	 */
	public int getParallelDegree() {
		Integer result = (Integer) getPropertyValue("PARALLEL_DEGREE");
		// An unset degree reads as 0, which callers treat the same as 1: no parallel clause.
		return (result == null) ? 0 : result.intValue();
	}

	/**
	 * Set the parallel degree to be used with this join command.
	 * 
	 * @param parallelDegree    Parallel degree,  0 or 1 for none
	 */
	public void setParallelDegree(int parallelDegree) {
		setPropertyValue("PARALLEL_DEGREE", parallelDegree);
	}

	/**
	 * Return the list of paths in HDFS or MapFS/local FS that are to be registered
	 * into the Pig context so that JAR files there can be used for User-Defined
	 * Functions.
	 * 
	 * @return               Paths that will be added via 'register' statement
	 */
	@Override
	public List<String> getRegisterPaths() {
		return (List<String>) getPropertyValue("REGISTER_PATHS");
	}

	/**
	 * Set the list of paths in HDFS or MapFS/local FS that are to be registered
	 * into the Pig context so that JAR files there can be used for User-Defined
	 * Functions.
	 * 
	 * @param registerPaths   Paths to be added via 'register' statement
	 */
	@Override
	public void setRegisterPaths(List<String> registerPaths) {
		setPropertyValue("REGISTER_PATHS", registerPaths);
	}

	/**
	 * Add a path in HDFS or MapFS/local FS that is to be registered into the Pig
	 * context so that JAR files there can be used for User-Defined Functions.
	 * 
	 * @param registerPath      Path to be added via 'register' statement
	 */
	@Override
	public void addRegisterPath(String registerPath) {
		// The stored list is appended to in place when present, so any caller holding it sees the
		// new path too.
		List<String> existingRegisterPaths = getRegisterPaths();
		if (existingRegisterPaths == null) {
			existingRegisterPaths = new ArrayList<String>();
		}
		existingRegisterPaths.add(registerPath);
		setRegisterPaths(existingRegisterPaths);
	}

	/**
	 * Initialize the placeholder map.
	 * 
	 * @throws GenerationException if there is a problem retrieving expression text
	 */
	@Override
	protected void initPlaceholderMap() throws GenerationException {
		// Runs at most once; later calls keep the map built the first time.
		if (placeholderMap != null) {
			return;
		}

		super.initPlaceholderMap();

		placeholderMap.put("REGISTER_PATHS", getRegisterPaths());

		MapExpression joinCond = getJoinCond();
		String joinCondText = null;

		/*
		 * If not at least 2 inputs, no join; do a filter true expression
		 */
		if (getParentScript().getInputSchemas().size() < 2) {
			// With fewer than two inputs no join is emitted; the always-true condition lets the
			// template render a pass-through filter, and no other join placeholder is set.
			placeholderMap.put("CASE", "CASE0");
			placeholderMap.put("JOIN_COND", "1 == 1");
			placeholderKeys.add("REGISTER_PATHS");
			placeholderKeys.add("JOIN_COND");
			placeholderKeys.add("CASE");
			return;
		}

		/*
		 * If a derived join, will not be rendered for the parent. So combine parent's
		 * join condition
		 */
		try {
			MapPhysicalNode node = getPhysicalNode();
			IMapComponent comp = node.getLogicalComponent();
			if (comp != null) {
				JoinComponent join = (JoinComponent) comp.getDelegate();
				// A derived join is not rendered for its parent, so when the parent join has
				// exactly one connected input this join's condition is merged into the parent's
				// text; a derived join that joins by keys only has no condition to merge.
				if (join.isDerived() && joinCond != null) {
					MapPhysicalNode downstreamNode = node.getParentNode();
					if (downstreamNode != null) {
						IMapComponent downstreamComp = downstreamNode.getLogicalComponent();
						if (downstreamComp != null && downstreamComp.getComponentTypeName().equals("JOIN")) {
							int connectedInputPointsCount = 0;
							for (MapConnectorPoint inputPoint : downstreamComp.getInputConnectorPoints()) {
								if (inputPoint.isConnected()) {
									connectedInputPointsCount++;
								}
							}
							if (connectedInputPointsCount == 1) {
								String newJoinCondText = ((JoinComponent) downstreamComp.getDelegate())
										.getJoinConditionText();
								String thisJoinCondText = joinCond.getText();
								// Each spacing of the always-true "1=1" or "1==1" form is skipped,
								// as is a condition already contained in the parent's, so the
								// merge never appends a redundant term.
								if (!newJoinCondText.contains(thisJoinCondText) && !thisJoinCondText.equals("1=1")
										&& !thisJoinCondText.equals("1 = 1") && !thisJoinCondText.equals("1 =1")
										&& !thisJoinCondText.equals("1= 1") && !thisJoinCondText.equals("1==1")
										&& !thisJoinCondText.equals("1 == 1") && !thisJoinCondText.equals("1 ==1")
										&& !thisJoinCondText.equals("1== 1")) {
									newJoinCondText += " and " + thisJoinCondText;
								}
								// This overwrites the text of this command's own condition object,
								// so everything rendered below uses the combined condition.
								joinCond.setText(newJoinCondText);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure in the merge, including a cast of a non-join delegate, is reported as a
			// single generation error.
			throw new GenerationException(
					"Failed to do final processing for derived join.", e, new Object[0]);
		}

		/*
		 * Join-by field names
		 */
		List<List<String>> joinByExprTextsList = null;
		List<List<MapExpression>> joinByExprsList = getJoinByExprsList();
		if (joinByExprsList != null && joinByExprsList.size() > 0) {
			joinByExprTextsList = new ArrayList<List<String>>();
			for (List<MapExpression> joinByExprs : joinByExprsList) {
				List<String> joinByExprTexts = new ArrayList<String>();
				int inputSchemaIdx = 0;
				// The n-th expression of each group belongs to the n-th input schema, so each
				// group must list its expressions in input order.
				for (MapExpression joinByExpr : joinByExprs) {
					joinByExprTexts
							.add(getExprText(getParentScript().getInputSchemas().get(inputSchemaIdx++)
									.getConnectorPoint(), joinByExpr));
				}
				joinByExprTextsList.add(joinByExprTexts);
			}
		}

		if (joinByExprTextsList == null || joinByExprTextsList.size() == 0) {
			placeholderMap.put("JOIN_BY_EXPRS", null);
		} else {
			List<String> generatedExprTexts = new ArrayList<String>();
			// Transposes groups into one key per input: groups [[a1,b1],[a2,b2]] give "(a1, a2)"
			// for input 0 and "(b1, b2)" for input 1; a single group gives bare "a1" and "b1".
			for (int i = 0; i < joinByExprTextsList.get(0).size(); i++) {
				StringBuilder joinExprForOneSrc = new StringBuilder();
				int numJoinFieldsFromOneSrc = joinByExprTextsList.size();
				if (numJoinFieldsFromOneSrc > 1) {
					joinExprForOneSrc.append("(");
				}
				for (int j = 0; j < numJoinFieldsFromOneSrc; j++) {
					if (j > 0) {
						joinExprForOneSrc.append(", ");
					}
					joinExprForOneSrc.append(joinByExprTextsList.get(j).get(i));
				}
				if (numJoinFieldsFromOneSrc > 1) {
					joinExprForOneSrc.append(")");
				}
				generatedExprTexts.add(joinExprForOneSrc.toString());
			}
			placeholderMap.put("JOIN_BY_EXPRS", generatedExprTexts);
		}

		String leftJoinCondText = null;
		String rightJoinCondText = null;
		if (joinCond != null) {
			// Outer joins are rendered through tuple/bag aliases; for these the plain JOIN_COND
			// stays null and only LEFT_JOIN_COND and RIGHT_JOIN_COND are set.
			if (joinType == JoinTable.JoinType.LEFT_OUTER || joinType == JoinTable.JoinType.RIGHT_OUTER
					|| joinType == JoinTable.JoinType.FULL_OUTER) {
				// Outer joins: render the condition against the tuple/bag aliases of each side
				List<Schema> inputSchemas = getParentScript().getInputSchemas();
				Schema outputSchema = getParentScript().getOutputSchema();
				if (joinType == JoinTable.JoinType.LEFT_OUTER || joinType == JoinTable.JoinType.FULL_OUTER) {
					// Left join; temporarily replace field prefixes of both inputs
					outputSchema.replaceFieldPrefix(inputSchemas.get(0).getName(), "L_T::L_TPL");
					outputSchema.replaceFieldPrefix(inputSchemas.get(1).getName(), "R_B::R_BAG");
					// Only inputs 0 and 1 are rewritten, so outer joins assume exactly two inputs.
					leftJoinCondText = getExprText(null, joinCond, true);
					outputSchema.replaceFieldPrefix("L_T::L_TPL", inputSchemas.get(0).getName());
					outputSchema.replaceFieldPrefix("R_B::R_BAG", inputSchemas.get(1).getName());
					// Null fields on right-hand side
					StringBuilder nullsOnRight = new StringBuilder();
					// One "null" per right-side field, e.g. three fields give "null, null, null",
					// to pad rows with no right match.
					for (int i = 0; i < inputSchemas.get(1).getFields().size(); i++) {
						if (nullsOnRight.length() > 0) {
							nullsOnRight.append(", ");
						}
						nullsOnRight.append("null");
					}
					placeholderMap.put("NULLS_ON_RIGHT", nullsOnRight);
				}
				if (joinType == JoinTable.JoinType.RIGHT_OUTER || joinType == JoinTable.JoinType.FULL_OUTER) {
					// Right join; temporarily replace field prefixes of both inputs
					outputSchema.replaceFieldPrefix(inputSchemas.get(0).getName(), "L_B::L_BAG");
					outputSchema.replaceFieldPrefix(inputSchemas.get(1).getName(), "R_T::R_TPL");
					rightJoinCondText = getExprText(null, joinCond, true);
					outputSchema.replaceFieldPrefix("L_B::L_BAG", inputSchemas.get(0).getName());
					outputSchema.replaceFieldPrefix("R_T::R_TPL", inputSchemas.get(1).getName());
					// Null fields on left-hand side
					StringBuilder nullsOnLeft = new StringBuilder();
					for (int i = 0; i < inputSchemas.get(0).getFields().size(); i++) {
						if (nullsOnLeft.length() > 0) {
							nullsOnLeft.append(", ");
						}
						nullsOnLeft.append("null");
					}
					placeholderMap.put("NULLS_ON_LEFT", nullsOnLeft);
				}

				// Positional indexes, names and types of the output fields
				List<String> tgtFieldIdxes = new ArrayList<String>();
				List<String> tgtFieldNames = new ArrayList<String>();
				List<String> tgtFieldTypes = new ArrayList<String>();
				int idx = 0;
				for (Field outputField : outputSchema.getFields()) {
					// Pig positional references start at $0, so the third output field becomes
					// "$2".
					tgtFieldIdxes.add("$" + (idx++));
					tgtFieldNames.add(outputField.getName());
					tgtFieldTypes.add(outputField.getType());
				}
				placeholderMap.put("TGT_FIELD_IDXES", tgtFieldIdxes);
				placeholderMap.put("TGT_FIELD_NAMES", tgtFieldNames);
				placeholderMap.put("TGT_FIELD_TYPES", tgtFieldTypes);
			} else {
				joinCondText = getExprText(null, joinCond, true);
			}
		}
		placeholderMap.put("JOIN_COND", joinCondText);
		placeholderMap.put("LEFT_JOIN_COND", leftJoinCondText);
		placeholderMap.put("RIGHT_JOIN_COND", rightJoinCondText);

		/*
		 * Join type
		 */
		String joinTypeStr = "";
		// This local shadows the joinType field used above; both are expected to hold the same
		// value.
		JoinTable.JoinType joinType = getJoinType();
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

		/*
		 * Case
		 */
		String caseName = null;
		// Template case selection: CASE1 cross or no join keys at all, CASE2 and CASE3 join-by
		// keys only for inner and outer joins, CASE4 to CASE7 a condition with inner, left, right
		// or full join.
		if (joinTypeStr.equals("cross")) {
			caseName = "CASE1";
		} else if ((getJoinByExprsList() == null || getJoinByExprsList().size() == 0) && getJoinCond() == null) {
			caseName = "CASE1";
		} else if (joinCond == null) {
			if (joinTypeStr.equals("")) {
				caseName = "CASE2";
			} else {
				caseName = "CASE3";
			}
		} else if (joinTypeStr.equals("")) {
			caseName = "CASE4";
		} else if (joinTypeStr.equals("left")) {
			caseName = "CASE5";
		} else if (joinTypeStr.equals("right")) {
			caseName = "CASE6";
		} else {
			caseName = "CASE7";
		}

		placeholderMap.put("CASE", caseName);

		// Here only a null join-by list counts as missing; setJoinByExprsList never stores an
		// empty one.
		placeholderMap.put("CROSS_JOIN",
				(joinType == JoinTable.JoinType.CROSS) || (getJoinCond() == null && (joinByExprsList == null)));

		placeholderMap.put("USING_OPTION", getUsingOption());

		placeholderMap.put("PARTITIONER_CLASS", getPartitionerClass());

		// A degree of 0 or 1 is mapped to null so the template omits the parallel clause.
		if (getParallelDegree() > 1) {
			placeholderMap.put("PARALLEL_DEGREE", getParallelDegree());
		} else {
			placeholderMap.put("PARALLEL_DEGREE", null);
		}

		// Each key set above must also be listed here for the template to see it.
		placeholderKeys.add("REGISTER_PATHS");
		placeholderKeys.add("JOIN_BY_EXPRS");
		placeholderKeys.add("NULLS_ON_RIGHT");
		placeholderKeys.add("NULLS_ON_LEFT");
		placeholderKeys.add("TGT_FIELD_IDXES");
		placeholderKeys.add("TGT_FIELD_NAMES");
		placeholderKeys.add("TGT_FIELD_TYPES");
		placeholderKeys.add("JOIN_COND");
		placeholderKeys.add("LEFT_JOIN_COND");
		placeholderKeys.add("RIGHT_JOIN_COND");
		placeholderKeys.add("JOIN_TYPE");
		placeholderKeys.add("CASE");
		placeholderKeys.add("CROSS_JOIN");
		placeholderKeys.add("USING_OPTION");
		placeholderKeys.add("PARTITIONER_CLASS");
		placeholderKeys.add("PARALLEL_DEGREE");
	}

}
