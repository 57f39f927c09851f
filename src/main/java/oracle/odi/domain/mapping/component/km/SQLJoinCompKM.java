/*
 * Builds the SQL query tree for a join component during mapping code generation. setBinding copies
 * the component, physical node, generator context and related objects from a Groovy binding into
 * fields, and it must run before SELECT, which relies on them. SELECT tags each input query with
 * its connector point and builds the join condition, adding conditions from single-input joins
 * further downstream. It checks the execution technology, then folds each later input into the
 * first query through addJoin. It then records temporary indexes in the shared generator context,
 * whose "indexCount" counter and index lists carry over between components; most problems are
 * added to the context's issue list.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.topology.IIndexType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Expression;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.JoinTable.JoinType;
import oracle.odi.mapping.generation.MapAttributeWithPath;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;
import oracle.odi.mapping.generation.TemporaryIndex;

/**
 * Registers this delegate for components of type JOIN with the KM generator delegate registry,
 * described by the given resource key.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "JOIN", descriptionKey = "GeneratorDelegateClass.SQLJoinCompKM")
public class SQLJoinCompKM extends GroovyComponentGeneratorDelegateBase {

  /**
   * These fields are filled by setBinding from the binding variables of the same names; SELECT and
   * its helpers call methods on component, physicalNode and generatorContext with no null checks.
   */
  protected JoinComponent component;
  protected MapPhysicalNode physicalNode;
  protected List<AbstractSyntaxTree> upstreamASTList;
  protected GeneratorContext generatorContext;
  protected ComponentKM componentKM;
  protected String subtype;
  
  /**
   * Keeps the binding most recently passed to setBinding.
   */
  private Binding mBinding = null;

  @Override
  public void setBinding(Binding ibinding)
  {
    mBinding = ibinding;
    // Only keys present in the new binding are copied, so a field keeps its earlier value when a
    // later binding lacks that variable.
    Map variables = ibinding.getVariables();
    if(variables.containsKey("component")) this.component = (JoinComponent)mBinding.getVariable("component");
    if(variables.containsKey("physicalNode")) this.physicalNode = (MapPhysicalNode)mBinding.getVariable("physicalNode");
    if(variables.containsKey("upstreamASTList")) this.upstreamASTList = (List)mBinding.getVariable("upstreamASTList");
    if(variables.containsKey("generatorContext")) this.generatorContext = (GeneratorContext)mBinding.getVariable("generatorContext");
    if(variables.containsKey("componentKM")) this.componentKM = (ComponentKM)mBinding.getVariable("componentKM");
    if(variables.containsKey("subtype")) this.subtype = (String)mBinding.getVariable("subtype");  
  }
  
	/**
	 * Walks downstream from node and appends the condition of each reachable join to
	 * masterJoinCond as an accompanying expression, so one query carries all of them. A branch is
	 * followed only through nodes with exactly one upstream node whose logical component has
	 * owningComp as its owner. Non-join components on that path are passed through without adding
	 * anything. For example, join A to a filter to a single-input join B, all in the same owner,
	 * gives A's condition plus B's.
	 */
	protected void absorbSingleInputJoins(ArrayExpression masterJoinCond,
			MapPhysicalNode node, List<SqlQuery> inputQueries, IMapComponent owningComp)
			throws MappingException, GenerationException, AdapterException {
		List<MapPhysicalNode> nextNodes = node.getDownstreamConnectedNodes();
		// A null list means there is nothing downstream, which ends this branch of the recursion.
		if (nextNodes == null)
			return;
		for (MapPhysicalNode nextNode : nextNodes) {
			MapPhysicalNode nextNonAPNode = nextNode;
			// An AP node is skipped by taking only its first downstream node; any further
			// downstream nodes of the AP node are not visited.
			if (nextNode.isAPNode())
			{
				nextNonAPNode = nextNode.getDownstreamConnectedNodes().get(0);
			}
			List<MapPhysicalNode> upstreamNodes = nextNonAPNode.getUpstreamConnectedNodes();
			// A node fed by more than one input is a separate multi-input join, so the walk stops
			// on that branch.
			if (upstreamNodes.size() == 1) {
				IMapComponent comp = nextNonAPNode.getLogicalComponent();
				// Reference comparison: the walk stays inside the same owning component and stops
				// at its boundary.
				if (comp.getOwningComponent() == owningComp) {
					if (comp instanceof JoinComponent) {
						JoinComponent joinComp = (JoinComponent) comp;
						ArrayExpression singleInputJoinCond = new ArrayExpression(
								nextNonAPNode, joinComp.getJoinCondition(),
								inputQueries);
						singleInputJoinCond.setIsANSIJoinGenerate(joinComp
								.isGenerateANSISyntax());

						masterJoinCond
								.addAccompanyingExpression(singleInputJoinCond);
					}
					absorbSingleInputJoins(masterJoinCond, nextNonAPNode,
							inputQueries, owningComp);
				}
			}
		}
	}


  /**
   * Uses the join type set on the component itself.
   */
  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = SqlQuery.class, styleKey = "ProcessingStyleKey.SQLJoin.SELECT")
  public AbstractSyntaxTree SELECT(List<SqlQuery> inputQueries) throws PropertyException, MappingException, AdapterException, GenerationException {
    return SELECT(inputQueries, component.getJoinType());
  }

  /**
   * Joins the input queries in list order, reusing the first query as the running result, and
   * returns it, or null when the technology check fails. inputQueries must not be empty, since its
   * first element is read directly.
   */
  @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = SqlQuery.class, styleKey = "ProcessingStyleKey.SQLJoin.SELECT")
  public AbstractSyntaxTree SELECT(List<SqlQuery> inputQueries, String joinType) throws PropertyException, MappingException, AdapterException, GenerationException {
    SqlQuery source1 = inputQueries.get(0);
    ArrayExpression joinCond = null;
    int inputCount = inputQueries.size();
    SqlQuery result = source1;
    // Ends up holding the first non-null journalized source in input order, because later inputs
    // are consulted only while it is still null.
    MapPhysicalNode oneOfJrnSources = inputQueries.get(0).getJournalizedSource();
    SqlQuery.SelectMapContainer selectMapContainer = new SqlQuery.SelectMapContainer();
     // The condition is handed to addJoin inside a one-element array, the form that addJoin takes.
     ArrayExpression[] joinConditionHolder = new ArrayExpression[1];
     int connectedIndex = 0;
     // Pairs connected connector points with queries by position, skipping unconnected points and
     // stopping once every query has one. For example, with P0 connected, P1 unconnected, P2
     // connected and two queries, query 0 gets P0 and query 1 gets P2.
     for (MapConnectorPoint joinInput : this.component.getInputConnectorPoints()) {
       if (connectedIndex >= inputCount) {
         break;
       }
       if (joinInput.isConnected())
       {
        inputQueries.get(connectedIndex).addPathPoint(joinInput);
        if (connectedIndex < inputCount) connectedIndex++;
      }
    }

    joinCond = new ArrayExpression(physicalNode, component.getJoinCondition(), inputQueries);
    joinCond.setIsANSIJoinGenerate(component.isGenerateANSISyntax());
    joinConditionHolder[0] = joinCond;

    // addJoinCondition turns true only on the last join, so the full condition is attached once;
    // isCombinedQuery turns true from the third input onward.
    boolean addJoinCondition = false;
    boolean isCombinedQuery = false;

		int inputIndex = -1;
    for (int i = 1; i < inputCount; i++) {
      SqlQuery source2 = inputQueries.get(i);
      if (i > 1)
        isCombinedQuery = true;
      if (oneOfJrnSources == null)
        oneOfJrnSources = source2.getJournalizedSource();
      // On the last input, conditions of downstream single-input joins are merged in just before
      // the final addJoin that attaches the condition.
      if (i == inputCount - 1) {
        addJoinCondition = true;
        component.getJoinCondition();
        IMapComponent owningComp = component.getOwningComponent();
        if (owningComp != null) {
          absorbSingleInputJoins(joinCond, this.physicalNode, inputQueries, owningComp);
        }
      }


      // Any failure has already been logged as an issue in the generator context; generation ends
      // with a null result rather than an exception.
      if (technoValidation())
      {
        return null;
      }

      // For a natural join, both select lists are rebuilt with column prefixes removed from
      // StringExpression and ArrayExpression items; other items are kept unchanged but must still
      // be Expressions, or the cast fails.
      if (this.component.isNaturalJoin()) {
        List<ISelectItem> select1List = result.getSelectList();
        List<ISelectItem> select2List = source2.getSelectList();
        List<ISelectItem> select1NewList = new ArrayList();
        List<ISelectItem> select2NewList = new ArrayList();
        for (ISelectItem select1 : select1List) {
          Expression newSelectExp = (Expression) select1;
          if ((select1 instanceof StringExpression)) {
            StringExpression selectExp = (StringExpression) select1;
            newSelectExp = selectExp.removeColumnPrefix();
          } else if ((select1 instanceof ArrayExpression)) {
            ArrayExpression selectExp = (ArrayExpression) select1;
            newSelectExp = selectExp.removeColumnPrefix();
          }
          select1NewList.add(newSelectExp);
        }

        for (ISelectItem select2 : select2List) {
          Expression newSelectExp = (Expression) select2;
          if ((select2 instanceof StringExpression)) {
            StringExpression selectExp = (StringExpression) select2;
            newSelectExp = selectExp.removeColumnPrefix();
          } else if ((select2 instanceof ArrayExpression)) {
            ArrayExpression selectExp = (ArrayExpression) select2;
            newSelectExp = selectExp.removeColumnPrefix();
          }
          select2NewList.add(newSelectExp);
        }
        result.setSelectList(select1NewList);
        source2.setSelectList(select2NewList);
      }

    	try {
            // JoinType.valueOf throws IllegalArgumentException when joinType is not the exact name
            // of a JoinType constant. Non-ANSI outer joins inside a dataset have each component
            // already in the result checked for stacked outer joins.
            if (this.component.isJoinInsideDataset() && !this.component.isGenerateANSISyntax() && JoinType.valueOf(joinType) != JoinType.INNER)
    			{
    				for (IMapComponent comp : result.getNonOrderedComponents())
    				{
    					checkNonANSIComponent(comp, JoinType.valueOf(joinType));
    				}
    			}
    			MapConnectorPoint leftPoint = null;
    			// inputIndex starts at -1, so on the first join this loop stops at the first
    			// connected point, the left side; later joins pass a null leftPoint.
    			if (i == 1)
    			{
    			  while (true)
    		      {
    		        ++inputIndex;
    		        leftPoint = component.getInputConnectorPoint(inputIndex);
    		        if ((leftPoint.isConnected()) || (inputIndex >= component.getInputConnectorPointCount()))
    		          break;
    		      }
    			}
    			
    			MapConnectorPoint rightPoint;
    			// Advances to the next connected point after the previous one, the right side. For
    			// example, with points 0 and 2 connected, the first join gets left 0 and right 2.
    			while (true)
    			{
    				++inputIndex;
                    rightPoint = this.component.getInputConnectorPoint(inputIndex);
    				if ((rightPoint.isConnected()) || (inputIndex >= this.component.getInputConnectorPointCount())) break;
    			}

                // addJoin returns the combined query, which becomes the left side of the next
                // join; the LEFT and RIGHT role components and the context alias set are passed
                // along.
                result = result.addJoin(physicalNode, JoinType.valueOf(joinType), source2, joinConditionHolder, addJoinCondition, component.isGenerateANSISyntax(), selectMapContainer,
                        component.getComponentForRole("LEFT"), component.getComponentForRole("RIGHT"), leftPoint, rightPoint, this.component.isJoinInsideDataset(), this.generatorContext.getAliasSet(), true, isCombinedQuery);                
    	}
    	catch (GenerationException e)
    	{
    		// A failed join is logged as an error with the exception's message key, and the loop
    		// goes on with the result unchanged.
    		this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this, e.getMessageKey()));
    	}
    }

    // Runs once, after every input has been joined, with the final list of input queries.
    updateTempIndex(inputQueries);
    
    result.setJournalizedSource(oneOfJrnSources);
    // The joined query takes the first input's source location.
    result.setSourceLocation(source1.getSourceLocation());

    return result;
  }

  /**
   * For each upstream PAP or datastore node that has a temporary index property on this join,
   * creates one TemporaryIndex per group of attributes referenced by the join condition that
   * belongs to that node. The index goes to the context's target list for AP nodes and to its
   * source list otherwise.
   */
  protected void updateTempIndex(List<SqlQuery> inputQueries) throws PropertyException, MappingException, GenerationException, AdapterException, MapComponentException, MapPhysicalException {
    String clauseType = "1";
    if (component.isGenerateANSISyntax()) {
      clauseType = "2";
    }
    
    List<MapPhysicalNode> upstreamNodes = physicalNode.getUpstreamPAPAndDatastoreNodesForJoinTempIndex();
    for (MapPhysicalNode pNode : upstreamNodes)
    {
      String name = pNode.getName();
      // Nodes with no temporary index property value are skipped.
      if (physicalNode.getTemporaryIndexPropetyValue(name) != null)
      {
        String indexTypeCode = physicalNode.getTemporaryIndexPropetyValue(name);
        IIndexType iIndexType = physicalNode.getExecutionTechnology().getTechnologyIndexType(indexTypeCode);
        List<List<MapAttributeWithPath>> refAttrList = component.getBlockExpressionReferencedAttributesWithPath(component.getJoinCondition());
        for (List<MapAttributeWithPath> list : refAttrList)
        {
          // Only the first attribute of a group decides whether the group belongs to pNode.
          MapAttributeWithPath attr = list.get(0);
          boolean found = false;
          // A group matches a datastore node whose logical component has the same GUID as the
          // attribute's owner, or an AP node that has a physical column for the attribute and
          // path.
          if ((pNode.isDataStorageNode() && (pNode.getLogicalComponent().getGUID().equals(attr.getAttribute().getOwningComponent().getGUID())) || 
              (pNode.isAPNode() && pNode.findPhysicalColumn(attr.getAttribute(), attr.getPathSpecifier()) != null)))
          {
            found = true;
          } else if (pNode.isDataStorageNode() && attr.getAttribute().getOwningComponent().isOfType("INPUTSIGNATURE")) {
              List<MapAttribute> refAttrs = attr.getAttribute().getReferences(physicalNode.getSignatureOwnerHolderStack(), false);
              for (MapAttribute refAttr : refAttrs) {
                if (pNode.getLogicalComponent().getPersistentComponent().equals(refAttr.getOwningComponent())) {
                  found = true;
                  break;
                }
              }
          }
          if (found)
          {
            // Every attribute in the matching group becomes one index column.
            List<ArrayExpression> indexColumnExprList = new ArrayList();
            for (MapAttributeWithPath attribute : list) {
              ArrayExpression expression = new ArrayExpression(physicalNode, attribute.getAttribute(), attribute.getPathSpecifier(), inputQueries);
              indexColumnExprList.add(expression);
            }
            
            List<String> targetGuidList = new ArrayList();
            // An index on an AP node targets that node. Otherwise it targets each target node of
            // the execution unit that lies downstream of this join.
            if(pNode.isAPNode())
            {
              targetGuidList.add(pNode.getGUID());
            }
            else
            {
              List<MapPhysicalNode> downstreamNodes = physicalNode.getAllDownstreamNodes();
              List<MapPhysicalNode> tgtNodes = physicalNode.getExecutionUnit().getTargetNodes();
              for (MapPhysicalNode tgt : tgtNodes) {
                if (downstreamNodes.contains(tgt))
                {
                  targetGuidList.add(tgt.getGUID());
                }
              }
            }
            
            // The context must already hold a Number under "indexCount" and lists under both index
            // keys; the counter is incremented and stored back, so indexes get consecutive numbers
            // across components.
            int indexCount = ((Number)generatorContext.getObject("indexCount")).intValue();
            TemporaryIndex temporaryIndex = new TemporaryIndex(indexCount, iIndexType, indexTypeCode, indexColumnExprList, targetGuidList, pNode, component);
            if(pNode.isAPNode())
            {
              List<TemporaryIndex> indexOnTargetList = (List)generatorContext.getObject("indexOnTargetList");
              indexOnTargetList.add(temporaryIndex);
            }
            else
            {
              List<TemporaryIndex> indexOnSourceList = (List)generatorContext.getObject("indexOnSourceList");
              indexOnSourceList.add(temporaryIndex);
            }
            
            
            indexCount++;
            generatorContext.putObject("indexCount", indexCount);
          }
        }
      }
    }
    
  }

  /**
   * Checks the join kind against the capability flags of the target loading technology, unwrapping
   * an adapter to its native OdiTechnology. The checks run in a fixed order and only the first
   * matching branch applies. Each error branch logs an issue and returns true; one branch only
   * logs a warning and returns false.
   */
  private boolean technoValidation()
  throws PropertyException, MappingException, AdapterException
  {
    boolean foundError = false;
    ITechnology nodeTech = physicalNode.getTargetLoadingTechnology();
    OdiTechnology techno;
    if ((nodeTech instanceof ObjectAdapterBase)) {
      techno = (OdiTechnology)((ObjectAdapterBase)nodeTech).getNativeModelObject();
    } else {
      techno = (OdiTechnology)nodeTech;
    }
    boolean technoOrdered = techno.isSupportsOrderedJoin();
    boolean technoNonOrdered = techno.isSupportsNonOrderedJoin();
    // Any join other than a cross join needs a technology that can both SELECT and WHERE.
    if ((!this.component.isCrossJoin()) && ((!techno.isSqlSelectCapable()) || (!techno.isSqlWhereCapable())))
    {
      this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this.component, "JoinNotSupported", new Object[] { techno.getName() }));
      foundError = true;
    }
    else if ((this.component.isGenerateANSISyntax()) && (!technoOrdered))
    {
      this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this.component, "OrderedJoinNotSupported", new Object[] { techno.getName() }));
      foundError = true;
    }
    else if ((this.component.isCrossJoin()) && (this.component.isGenerateANSISyntax()) && (!(technoOrdered)|| !techno.isCrossCapable() || !technoOrdered))
    {
      this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this.component, "CrossJoinNotSupported", new Object[] { techno.getName() }));
      foundError = true;
    }
    else if ((this.component.isNaturalJoin()) && (!techno.isNaturalJoinCapable()))
    {
      this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this.component, "NaturalJoinNotSupported", new Object[] { techno.getName() }));
      foundError = true;
    }
    else if ((this.component.isNaturalJoin()) && (!(this.component.isGenerateANSISyntax())))
    {
      this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this.component, "NonOrderedNaturalJoinNotSupported", new Object[] { techno.getName() }));
      foundError = true;
    }
    else if ((!((this.component.isLeftOuterJoin()) || (this.component.isRightOuterJoin()) || (this.component.isFullOuterJoin()))) || (this.component.isGenerateANSISyntax()) || ((techno.isOuterJoinCapable()) && (technoNonOrdered)))
    {
      // A left or right outer join needs an ordered technology with left or right outer
      // capability, or a non-ordered one with outer-join capability.
      if (((this.component.isLeftOuterJoin()) || (this.component.isRightOuterJoin())) && !(((technoOrdered) && ((techno.isLeftOuterJoinCapable()) || (techno.isRightOuterJoinCapable())))|| ((technoNonOrdered) && (techno.isOuterJoinCapable()))))
      {
        this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this.component, "OuterJoinNotSupported", new Object[] { techno.getName() }));
        foundError = true;
      }
      else if ((this.component.isFullOuterJoin()) && (!techno.isFullJoinCapable()))
      {
        this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this.component, "FullOuterJoinNotSupported", new Object[] { techno.getName() }));
        foundError = true;
      }
      else if ((this.component.isInnerJoin()) && (this.component.isGenerateANSISyntax()) && (!techno.isInnerJoinCapable()))
      {
        this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this.component, "InnerJoinNotSupported", new Object[] { techno.getName() }));
        foundError = true;

      }
      else if (((!(this.component.isInnerJoin())) && (!(this.component.isCrossJoin()))) || ((this.component.isGenerateANSISyntax()) || (technoNonOrdered)))
      {

        if ((!(this.component.isGenerateANSISyntax())) && (!technoNonOrdered))
        {
          this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this.component, "NonOrderedJoinNotSupported", new Object[] { techno.getName() }));
          foundError = true;
        }
      }
      
      else {
        // Reached by a non-ANSI inner or cross join on a technology without non-ordered join
        // support: logged as a warning only, so generation goes on.
        this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.WARNING, this.component,  "NonOrderedJoinNotSupported", new Object[] { techno.getName() }));
      }
    }
    else
    {
      this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.ERROR, this.component, "NonOrderedOuterJoinNotSupported", new Object[] { techno.getName() }));
      foundError = true;
    }
    return foundError;
  }

  /**
   * For a left outer join, looks at the component in the RIGHT role, and for a right outer join at
   * the one in the LEFT role; other join types return at once. A warning is logged when comp is
   * that outer component. When it is not and the outer component is a JOIN, the call repeats with
   * the outer component itself as comp. The warning can be logged more than once, since SELECT
   * calls this for each component in the result.
   */
  private void checkNonANSIComponent(IMapComponent comp, JoinType joinType) throws PropertyException, MappingException, MapComponentException
  {
    if (joinType == JoinType.LEFT_OUTER)
    {
      IMapComponent outerComp = this.component.getComponentForRole("RIGHT");
      if (comp == outerComp)
      {
        this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.WARNING, this.component, "MultipleOuterJoinInDatasetNotSupported", new Object[] { comp.getName() }));
      } else {
        // An outer component that is not a JOIN logs nothing.
        if (!(outerComp.getComponentType().getName().equals("JOIN"))) return;
        checkNonANSIComponent(outerComp, JoinType.valueOf(joinType.name()));
      }
    } else {
      if (joinType != JoinType.RIGHT_OUTER) return;
      IMapComponent outerComp = this.component.getComponentForRole("LEFT");
      if (comp == outerComp)
      {
        this.generatorContext.getIssueList().add(new RootIssue(RootIssue.Level.WARNING, this.component, "MultipleOuterJoinInDatasetNotSupported", new Object[] { comp.getName() }));
      } else {
        if (!(outerComp.getComponentType().getName().equals("JOIN"))) return;
        checkNonANSIComponent(outerComp, JoinType.valueOf(joinType.name()));
      }
    }
  }
}
