package oracle.odi.domain.mapping.generator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.CorrelatedQuery;
import oracle.odi.mapping.generation.FilterSubQuery;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.IConditionItem;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.SourceASTList;
import oracle.odi.mapping.generation.SqlInsertStatement;
import oracle.odi.mapping.generation.SqlMultiInsertStatement;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.scripting.GroovyScriptingException;

/**
 * Generates each physical target node's code through its target KM, and can merge inserts that
 * share sources into one multi-table insert.
 */
public class MappingGenerator {

	private static Logger JAVA_LOGGER = GenerationUtils.JAVA_LOGGER;

	/*
	 *   Output AST generated for each target node.
	 */
	Map<MapPhysicalNode, AbstractSyntaxTree> mOutputASTMap = new LinkedHashMap<MapPhysicalNode, AbstractSyntaxTree>();

	/*
	 *   Generated target code text. Key: node name; Value: command.
	 */
	private Map<String, String> mTargetCommandMap = new LinkedHashMap<String, String>();

	/**
	 * Builds the target AST for one node. Throws when no target KM is assigned. Returns null,
	 * recording nothing, when there are no upstream ASTs. If the KM produces no AST, the upstream
	 * ASTs are returned wrapped in a SourceASTList.
	 */
	public AbstractSyntaxTree generateTarget(GeneratorContext generatorCtx,
			ExecutionUnitKMUsage ekmUsage, MapPhysicalNode node)
			throws AdapterException, MappingException, GenerationException,
			GroovyScriptingException {

		ComponentKM compKM = GenerationUtils.getTargetComponentKM(node); // target KM for component
		if (compKM == null) {
			throw new GenerationException("MapGenerator.NoAssignedTargetIKM",
					node.getFullName());
		}
		List<RootIssue> issues = generatorCtx.getIssueList();

		// Validate KnowledgeModule
		doKMValidation(issues, node, compKM);

		// Recorded on the context before upstream ASTs are gathered and the KM runs.
		setProcessingTargetNode(generatorCtx, node);

		List<AbstractSyntaxTree> upstreamASTList = getUpstreamSourceASTList(generatorCtx, ekmUsage, node,
						compKM.getExpectedUpstreamASTClassName(),
						new ArrayList<AbstractSyntaxTree>());
		Map<String, Object> nodeVariableBindings = getNodeVariableMap(node); // all node variables
		// Only AP nodes expose their stage table to the KM as collTableName.
		if (node.isAPNode()) {
			nodeVariableBindings.put("collTableName",
					node.getStageTableName());
		}

		if ((upstreamASTList != null) && (upstreamASTList.size() != 0)) {

			nodeVariableBindings.put("upstreamASTList", upstreamASTList);
			nodeVariableBindings.put("generatorContext", generatorCtx);

			AbstractSyntaxTree targetAST = null;
			String expectedASTClassName = null;

			// Call generation Engine to create component's target code
			MapComponentGenerator targetGenerator = new MapComponentGenerator(
					compKM);
			targetGenerator.initForGeneration();

			targetAST = targetGenerator.generateComponent(
					IKnowledgeModule.ProcessingType.TARGET, generatorCtx,
					nodeVariableBindings, upstreamASTList, ekmUsage,
					expectedASTClassName);
			if (targetAST != null) {
				targetAST.setKMName(compKM.getName()); // Store IKM Name on generated AST
				// Insertion order is kept, so iteration follows generation order.
				mOutputASTMap.put(node, targetAST);
			}

			/*
			 * ======== Update text/command properties for each node in
			 * mOutputASTMap ========
			 */
			String targetQueryText = "";
			if (targetAST != null) {

				// Make sure we always have one TemplateUtils for target
				// generation
				TemplateUtils tgtTemplateUtils = targetAST.getTemplateUtils();
				// Guarantees a TemplateUtils on the target AST for the text rendering below and
				// for later users of the AST.
				if (tgtTemplateUtils == null) {
					tgtTemplateUtils = new TemplateUtils(node.getAdapter(),
							compKM.getTargetLanguage(),
							node.getExecutionTechnology());
					targetAST.setTemplateUtils(tgtTemplateUtils);
				}

				// Command text is only rendered in debug mode and never for a synthesized 11g AST;
				// otherwise an empty string is stored.
				if (!isSynthesized11gAST(targetAST) && GenerationUtils.isDebug()) {
					if (targetAST.hasSourceAndTargetText()) {
						TemplateUtils srcTemplateUtils = targetAST
								.getSourceTemplateUtils();
						targetQueryText = targetAST
								.getSourceText(srcTemplateUtils); // select
																	// query
						targetQueryText += "\n"; //$NON-NLS-1$
						targetQueryText += targetAST
								.getTargetText(tgtTemplateUtils); // target
																	// code
					} else {
						targetQueryText = targetAST
								.getText(tgtTemplateUtils); // target
															// code
															// (only)
					}
				}

				if (targetAST instanceof SqlInsertStatement) {
					SqlInsertStatement insertAST = (SqlInsertStatement) targetAST;
					// This flag decides whether generateMTI may later merge this insert.
					insertAST.setIsMTICandidate(compKM.getGenerateMTI());
					// Only aggregate when the technology is capable of doing it
					// or there are no source tables (constants only)
					ITechnology techno = ekmUsage.getExecutionUnit()
							.getExecutionTechnology();
					if ((insertAST.getSelectQuery() != null)
							&& insertAST.getSelectQuery()
									.hasFilterWithAggregation()) {
						// A filter with aggregation is rejected when the execution technology
						// cannot aggregate in the insert and the query reads from a real source.
						// Constant-only queries pass.
						if (!(insertAST.hasAggregation(techno) || !insertAST
								.getSelectQuery().hasSourceReference())) {
							throw new GenerationException(
									"MapGenerator.TargetGenerationFilterAggregationError", //$NON-NLS-1$
									node.getName());
						}
					}
				}
			}
			// Keyed by node name, so a later node with the same name replaces the earlier text.
			// Nodes without a generated AST still get an empty entry.
			mTargetCommandMap.put(node.getName(), targetQueryText);

			if (targetAST == null) {
				targetAST = new SourceASTList(upstreamASTList);
			}
			return targetAST;
		}
		int x = 0;
		return null;
	}

	private void doKMValidation(List<RootIssue> issues,
			MapPhysicalNode node, ComponentKM km) {
	}

	/**
	 * Returns a copy of whereExp in which each child whose text equals a select item's text is
	 * replaced by the alias at that item's index. aliasList must follow selectList's order.
	 * Children of other types get a null text and never match. Only the first matching item
	 * counts.
	 */
	private ArrayExpression updateExpression(final TemplateUtils templateUtils,
			final ArrayExpression whereExp, final List<ISelectItem> selectList,
			final List<StringExpression> aliasList)
			throws GenerationException {

		ArrayExpression arrayExp = new ArrayExpression(whereExp);
		Map<String, Object> newhm = new HashMap();
		Map<String, Object> hm = arrayExp.getChildMap();
		for (String key : hm.keySet()) {
			int selIndex = 0;
			Object o = hm.get(key);
			String wexp = null;
			if (o instanceof ArrayExpression) {
				wexp = ((ArrayExpression) o).getText(templateUtils);
			} else if (o instanceof StringExpression) {
				wexp = ((StringExpression) o).getText(templateUtils);
			} else if (o instanceof CorrelatedQuery) {
				wexp = ((CorrelatedQuery) o).getText(templateUtils);
			}
			// Replace a child matching a select item by that item's alias
			for (ISelectItem selectItem : selectList) {
				if (selectItem.getText(templateUtils).equals(wexp)) {
					StringExpression news = new StringExpression(
							aliasList.get(selIndex));
					newhm.put(key, news);
					break;
				}
				selIndex++;
			}
		}
		// Replacements are applied after the scan, so the map is not changed while its key set is
		// being iterated.
		hm.putAll(newhm);
		return arrayExp;
	}

	/**
	 * Tries to merge targetAST into a candidate from targetASTList that has the same FROM and
	 * GROUP BY texts. Returns {merged statement, matched target} on success, and {null, null} when
	 * targetAST is null or nothing matches.
	 */
	private AbstractSyntaxTree[] generateMTI(final TemplateUtils templateUtils,
			final SqlInsertStatement targetAST,
			final List<AbstractSyntaxTree> targetASTList)
			throws GenerationException {

		SqlMultiInsertStatement finalTargetAST = null;
		boolean isInsert = false;
		boolean foundMatch = false;
		SqlQuery currentQuery = null;
		SqlQuery compareQuery = null;
		AbstractSyntaxTree tgtAST = null;

		if (targetAST != null) {

			currentQuery = targetAST.getQuery();
			isInsert = true;

			// Find a target with the exact same from and group by clauses
			boolean setupCurrentList = false;
			List<String> currentFromTextList = new ArrayList<String>();
			List<String> currentGroupByTextList = new ArrayList<String>();

			for (AbstractSyntaxTree ast : targetASTList) {
				tgtAST = ast;
				List<String> compareFromTextList = new ArrayList<String>();
				List<String> compareGroupByTextList = new ArrayList<String>();

				// Only inserts flagged as MTI candidates, or existing multi-insert statements, can
				// take part in a merge.
				if (tgtAST == null || !((tgtAST instanceof SqlInsertStatement && ((SqlInsertStatement) tgtAST)
						.getIsMTICandidate()) || (tgtAST instanceof SqlMultiInsertStatement))) {
					continue;
				}

				// compare from clauses.
				compareQuery = ((SqlInsertStatement) tgtAST).getQuery();

				for (FromClause fc : compareQuery.getFromList()) {
					compareFromTextList.add(fc.getText(templateUtils));
				}

				for (ArrayExpression gb : compareQuery.getGroupByList()) {
					compareGroupByTextList.add(gb.getText());
				}

				if (!setupCurrentList) {
					for (FromClause fc : currentQuery.getFromList()) {
						currentFromTextList.add(fc.getText(templateUtils));
					}

					// check group by conditions.
					for (ArrayExpression gb : currentQuery.getGroupByList()) {
						currentGroupByTextList.add(gb.getText());
					}

					setupCurrentList = true;
				}

				List<String> fl1 = new ArrayList<String>();
				List<String> fl2 = new ArrayList<String>();

				fl1.addAll(currentFromTextList);
				fl2.addAll(compareFromTextList);
				// Each current FROM text cancels one equal compare text, so both lists must hold
				// the same texts the same number of times; for example, [A, A, B] against [A, B]
				// leaves one A on the current side and is no match.
				for (String ct : fl1) {
					String currentText = ct;
					fl2.clear();
					fl2.addAll(compareFromTextList);

					for (String pt : fl2) {
						String compareText = pt;
						if (compareText.equals(currentText)) {
							compareFromTextList.remove(pt);
							currentFromTextList.remove(ct);
							break;
						}
					}
				}

				// GROUP BY texts are compared only when the FROM texts cancel out completely, and
				// they are matched the same way, as a multiset.
				if (currentFromTextList.size() == 0
						&& compareFromTextList.size() == 0) {

					// When neither query has a GROUP BY, equal FROM texts are enough for a match.
					if (currentGroupByTextList.size() <= 0
							&& compareGroupByTextList.size() <= 0) {
						foundMatch = true;
						break;
					}

					List<String> gl1 = new ArrayList<String>();
					List<String> gl2 = new ArrayList<String>();

					gl1.addAll(currentGroupByTextList);
					gl2.addAll(compareGroupByTextList);

					for (String ct : gl1) {
						String currentText = ct;
						gl2.clear();
						gl2.addAll(compareGroupByTextList);

						for (String pt : gl2) {
							String compareText = pt;

							if (compareText.equals(currentText)) {
								compareGroupByTextList.remove(pt);
								currentGroupByTextList.remove(ct);
								break;
							}
						}
					}

					if (currentGroupByTextList.size() == 0
							&& compareGroupByTextList.size() == 0) {
						foundMatch = true;
						break;
					}
				}
			}
		}

		boolean MTIExist = false;
		List<IConditionItem> compareWhereList = new ArrayList<IConditionItem>();
		List<IConditionItem> currentWhereList = new ArrayList<IConditionItem>();

		// If found target with same sources then add the current target columns and conditions
		if (foundMatch) {

			SqlQuery newQuery;

			if (tgtAST instanceof SqlMultiInsertStatement) {
				MTIExist = true;
				finalTargetAST = (SqlMultiInsertStatement) tgtAST;
				newQuery = ((SqlMultiInsertStatement) tgtAST)
						.getQuery();
				compareWhereList.addAll(compareQuery.getWhereList());
				currentWhereList.addAll(currentQuery.getWhereList());
				// The existing multi-insert's shared WHERE already holds these conditions, so
				// identical ones are dropped from the current WHEN list. Its own WHEN clauses are
				// already in place, so compareWhereList is emptied.
				for (IConditionItem pwe : compareQuery.getWhereList()) {
					if (pwe instanceof ArrayExpression) {
						if (((ArrayExpression) pwe).isLookupRowMatchCond() || ((ArrayExpression) pwe).isNonOrderedJoinCondition() ) {
							String compareWhereText = ((IConditionItem)pwe).getText(templateUtils);
							for (IConditionItem cwe : currentQuery.getWhereList()) {
								String currentWhereText = ((IConditionItem)cwe).getText(templateUtils);
								if (compareWhereText.equals(currentWhereText)) {
									currentWhereList.remove(cwe);
									break;
								}

							}
						}
					}

				}
				compareWhereList.clear();
			} else {
				// Starts a new multi-insert from a clone of the matched query. Its select list is
				// rebuilt, and its WHERE keeps only the conditions shared by both queries.
				finalTargetAST = new SqlMultiInsertStatement();
				newQuery = compareQuery.clone();
				// Clears the select and where expressions
				newQuery.getWhereList().clear();
				newQuery.getSelectList().clear();

				// need to copy the sequence.nextval column and return it
				List<ISelectItem> compareSelectList = compareQuery.getSelectList();

				// Items for which hasSeq reports a sequence are replaced by the child items it
				// collects, each added once.
				for (ISelectItem selectItem : compareSelectList) {
					boolean addItem = true;

					// Check for seq.nextval in the expression
					if (selectItem instanceof ArrayExpression) {
						List<ISelectItem> childSelectList = new ArrayList<ISelectItem>();
						boolean foundSeq = false;
						foundSeq = hasSeq((ArrayExpression) selectItem, childSelectList);

						if (foundSeq) {

							for (ISelectItem childItem : childSelectList) {

								if (!newQuery.getSelectList().contains(childItem)) {
									newQuery.getSelectList().add(childItem);
								}
							}

							addItem = false;
						}
					}

					// Add regular column
					if (addItem) {
						newQuery.getSelectList().add(selectItem);
					}
				} // for

				compareWhereList.addAll(compareQuery.getWhereList());
				currentWhereList.addAll(currentQuery.getWhereList());

				ArrayList<IConditionItem> newWhereList = new ArrayList<IConditionItem>();
				// Lookup row-match and non-ordered join conditions with identical text in both
				// queries move into the shared query's WHERE and leave both WHEN lists. All other
				// conditions stay as per-target WHEN clauses.
				for (IConditionItem pwe : compareQuery.getWhereList()) {
					if (pwe instanceof ArrayExpression) {
						if (((ArrayExpression) pwe).isLookupRowMatchCond() || ((ArrayExpression) pwe).isNonOrderedJoinCondition() ) {
							String compareWhereText = ((IConditionItem)pwe).getText(templateUtils);
							for (IConditionItem cwe : currentQuery.getWhereList()) {
								String currentWhereText = ((IConditionItem)cwe).getText(templateUtils);
								if (compareWhereText.equals(currentWhereText)) {
									compareWhereList.remove(pwe);
									currentWhereList.remove(cwe);
									newWhereList.add(pwe);
									break;
								}

							}
						}
					}

				}
				// Conditions shared by both queries stay in the select query
				newQuery.setWhereList(newWhereList);

				finalTargetAST.setSelectQuery(newQuery);
			}

			List<ISelectItem> currentSelectList = currentQuery
					.getSelectList();
			List<ISelectItem> checkSelectList = new ArrayList(currentSelectList);

			// The current query's items are merged in with the same sequence handling, skipping
			// items already present.
			for (ISelectItem selectItem : currentSelectList) {
				if (newQuery.getSelectList().contains(selectItem)) {
					continue;
				}

				boolean addItem = true;

				// Check for seq.nextval returned in the expression
				if (selectItem instanceof ArrayExpression) {
					List<ISelectItem> childSelectList = new ArrayList<ISelectItem>();
					boolean foundSeq = false;
					foundSeq = hasSeq(
							(ArrayExpression) selectItem, childSelectList);

					if (foundSeq) {

						for (ISelectItem childItem : childSelectList) {
							if (!newQuery.getSelectList().contains(childItem)) {
								newQuery.getSelectList().add(childItem);
							}
						}

						addItem = false;
					}
				}

				// Add regular column
				if (addItem) {
					newQuery.getSelectList().add(selectItem);
				}
			}

			// Every child of a remaining WHEN condition, including filter subquery reference and
			// IN expressions, must be available as a select item so it can later be replaced by
			// its alias. Children are added only when no select item has the same text and the
			// child is itself an ISelectItem.
			for (IConditionItem whereCondition : compareWhereList) {
				List<ArrayExpression> whereExprList = new ArrayList<ArrayExpression>();
				if (whereCondition instanceof ArrayExpression) {
					whereExprList.add((ArrayExpression) whereCondition);
				} else if (whereCondition instanceof FilterSubQuery) {
					FilterSubQuery query = (FilterSubQuery) whereCondition;
					whereExprList.addAll(query.getRefObjectExpressionList());
					whereExprList.addAll(query.getSubqueryInExpressionList());
				}
				for (ArrayExpression whereExp : whereExprList) {
					Map<String, Object> hm = whereExp.getChildMap();
					for (String key : hm.keySet()) {
						Object o = hm.get(key);
						String wexp = null;
						boolean foundItem = false;
						if (o instanceof ArrayExpression) {
							wexp = ((ArrayExpression) o)
									.getText(templateUtils);
						} else if (o instanceof StringExpression) {
							wexp = ((StringExpression) o)
									.getText(templateUtils);
						} else if (o instanceof CorrelatedQuery) {
							wexp = ((CorrelatedQuery) o).getText(templateUtils);
						}
						for (ISelectItem si : newQuery.getSelectList()) {
							if (si.getText(templateUtils).equals(wexp)) {
								foundItem = true;
								break;
							}
						}
						if (!foundItem && (o instanceof ISelectItem)) {
							newQuery.getSelectList().add((ISelectItem) o);
						}
					}
				}
			}

			for (IConditionItem whereCondition : currentWhereList) {
				List<ArrayExpression> whereExprList = new ArrayList<ArrayExpression>();
				if (whereCondition instanceof ArrayExpression) {
					whereExprList.add((ArrayExpression) whereCondition);
				} else if (whereCondition instanceof FilterSubQuery) {
					FilterSubQuery query = (FilterSubQuery) whereCondition;
					whereExprList.addAll(query.getRefObjectExpressionList());
					whereExprList.addAll(query.getSubqueryInExpressionList());
				}
				for (ArrayExpression whereExp : whereExprList) {
					Map<String, Object> hm = whereExp.getChildMap();
					for (String key : hm.keySet()) {
						Object o = hm.get(key);
						boolean foundItem = false;
						String wexp = null;
						if (o instanceof ArrayExpression) {
							wexp = ((ArrayExpression) o)
									.getText(templateUtils);
						} else if (o instanceof StringExpression) {
							wexp = ((StringExpression) o)
									.getText(templateUtils);
						} else if (o instanceof CorrelatedQuery) {
							wexp = ((CorrelatedQuery) o).getText(templateUtils);
						}
						for (ISelectItem si : newQuery.getSelectList()) {
							if (si.getText(templateUtils).equals(wexp)) {
								foundItem = true;
								break;
							}
						}
						if (!foundItem && (o instanceof ISelectItem)) {
							newQuery.getSelectList().add((ISelectItem) o);
						}
					}
				}
			}

			// Aliases are generated only after the select list is final. updateExpression and
			// getNewExpressionForMTI look up aliases by position in newAliasList, which must run
			// parallel to newSelectList.
			newQuery.generateUniqueAliases();

			// Update the refRedirectionMap so the conditions in the MTI statements can be updated
			newQuery.getRefRedirectionMap(true);

			// Take the SELECT hints of the current query
			if (currentQuery.getSelectHints() != null) {
				newQuery.addSelectHints(currentQuery.getSelectHints());
			}

			List<ISelectItem> newSelectList = newQuery.getSelectList();
			List<StringExpression> newAliasList = newQuery.getAliasList();

			// add an insert item for the matched target
			if (!MTIExist) {
				// The matched target gets its own insert item only for a new multi-insert. An
				// existing one already carries it.
				SqlMultiInsertStatement.InsertItem item1 = finalTargetAST.createInsertItem();
				finalTargetAST.addTargetTable(((SqlInsertStatement) tgtAST).getTargetTable());

				item1.setTargetTable(((SqlInsertStatement) tgtAST).getTargetTable());
				item1.setTargetTableColumns(((SqlInsertStatement) tgtAST).getTargetColumns());

				// Target Columns and aliases list
				List<StringExpression> newExpList = new ArrayList<StringExpression>();
				for (ISelectItem selectItem : compareQuery.getSelectList()) {

					// now get the new column expression
					StringExpression newExp = getNewExpressionForMTI(selectItem, newSelectList,
							newAliasList, templateUtils);
					newExpList.add(newExp);
				}
				item1.setTargetColumnExpressions(newExpList);

				List<IConditionItem> newWhenList = new ArrayList<IConditionItem>();
				for (IConditionItem whereExp : compareWhereList) {

					if (whereExp instanceof ArrayExpression) {
						ArrayExpression newWhereExpr = updateExpression(
								templateUtils, (ArrayExpression) whereExp,
								newSelectList, newAliasList);
						newWhenList.add(newWhereExpr);
						continue;
					} else if (whereExp instanceof FilterSubQuery) {
						FilterSubQuery subQuery = (FilterSubQuery) whereExp;

						// The FilterSubQuery itself is updated in place and reused as the WHEN
						// clause.
						List<ArrayExpression> newInExpressionList = new ArrayList(subQuery.getSubqueryInExpressionList().size());

						for (ArrayExpression inExpr : subQuery.getSubqueryInExpressionList()) {

							ArrayExpression newExpr = updateExpression(templateUtils, inExpr, newSelectList, newAliasList);
							newInExpressionList.add(newExpr);

						}

						subQuery.setSubqueryInExpressionList(newInExpressionList);

						ArrayList<IConditionItem> newWhereList = new ArrayList(subQuery.getSelectQuery().getWhereList().size());
						for (IConditionItem whereExpr : subQuery.getSelectQuery().getWhereList()) {

							if (whereExpr instanceof ArrayExpression) {
								ArrayExpression newExpr = updateExpression(templateUtils, (ArrayExpression) whereExpr, newSelectList, newAliasList);
								newWhereList.add(newExpr);
							}
						}
						subQuery.getSelectQuery().setWhereList(newWhereList);
						newWhenList.add(subQuery);
					}
				}
				item1.setTargetWhenClauses(newWhenList);

			}

			// The current target is always appended as the last insert item.
			SqlMultiInsertStatement.InsertItem item2 = finalTargetAST.createInsertItem();
			finalTargetAST.addTargetTable(targetAST.getTargetTable());

			item2.setTargetTable(targetAST.getTargetTable());
			item2.setTargetTableColumns(targetAST.getTargetColumns());

			// Target Columns and aliases list
			List<StringExpression> newExpList1 = new ArrayList<StringExpression>();
			for (ISelectItem selectItem : currentSelectList) {

				// now get the new column expression
				StringExpression newExp = getNewExpressionForMTI(selectItem, newSelectList,
						newAliasList, templateUtils);
				newExpList1.add(newExp);

			}
			item2.setTargetColumnExpressions(newExpList1);

			List<IConditionItem> newWhenList1 = new ArrayList<IConditionItem>();
			for (IConditionItem whereExp : currentWhereList) {

				if (whereExp instanceof ArrayExpression) {
					ArrayExpression newWhereExpr = updateExpression(
							templateUtils, (ArrayExpression) whereExp,
							newSelectList, newAliasList);
					newWhenList1.add(newWhereExpr);
					continue;
				} else if (whereExp instanceof FilterSubQuery) {

					FilterSubQuery subQuery = (FilterSubQuery) whereExp;

					List<ArrayExpression> newInExpressionList = new ArrayList(subQuery.getSubqueryInExpressionList().size());

					for (ArrayExpression inExpr : subQuery.getSubqueryInExpressionList()) {

						ArrayExpression newExpr = updateExpression(templateUtils, inExpr, newSelectList, newAliasList);
						newInExpressionList.add(newExpr);

					}

					subQuery.setSubqueryInExpressionList(newInExpressionList);

					ArrayList<IConditionItem> newWhereList = new ArrayList(subQuery.getSelectQuery().getWhereList().size());
					for (IConditionItem whereExpr : subQuery.getSelectQuery().getWhereList()) {

						if (whereExpr instanceof ArrayExpression) {
							ArrayExpression newExpr = updateExpression(templateUtils, (ArrayExpression) whereExpr, newSelectList, newAliasList);
							newWhereList.add(newExpr);
						}
					}
					subQuery.getSelectQuery().setWhereList(newWhereList);
					newWhenList1.add(subQuery);

				}
			}
			item2.setTargetWhenClauses(newWhenList1);

			JAVA_LOGGER.fine("            MTI: " + finalTargetAST.getText(templateUtils)); //$NON-NLS-1$

			// The matched target is now part of the merged statement, so it is taken out of the
			// caller's list and returned as the second element.
			targetASTList.remove(tgtAST);

			return new AbstractSyntaxTree[] { finalTargetAST, tgtAST };
		}

		return new AbstractSyntaxTree[] { finalTargetAST, null };
	}

}
