package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.ExpressionParseException;
import oracle.odi.domain.mapping.expression.parser.SQLExpressionParserManager;
import oracle.odi.domain.mapping.expression.parser.sql_tree.SQLExpressionNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.JoinTable.JoinType;

public class JoinTree
{
	private Dataset dataset;

	private IMapComponent root;
	private IMapComponent lookupSource;
	private IMapComponent driverSource;
	private String order;

	private List<JoinTree> subtrees;

	private HashSet<String> sourceGlobalIDs;
	private List<IMapComponent> filters;

	private IMapComponent lastConnectedComponent;

	// Root constructor
	public JoinTree(Dataset dataset, IMapComponent root, String order) throws MappingException, AdapterException
	{
		this.dataset = dataset;
		this.root = root;
		this.order = order;
		this.subtrees = new ArrayList<JoinTree>();
		sourceGlobalIDs = new HashSet<String>();
		this.filters = new ArrayList<IMapComponent>();
		lastConnectedComponent = null;
		createSubtrees(root);
		setupSourceGlobalIDs();
	}

	// Subtree constructor
	public JoinTree(Dataset dataset, IMapComponent root, String order, List<JoinTree> existingSubtrees)
	{
		this.dataset = dataset;
		this.root = root;
		this.order = order;
		this.subtrees = new ArrayList<JoinTree>();
		sourceGlobalIDs = new HashSet<String>();
		this.filters = new ArrayList<IMapComponent>();
		lastConnectedComponent = null;
		if (existingSubtrees != null)
		{
			for (JoinTree subtree : existingSubtrees)
			{
				this.subtrees.add(subtree);
			}
		}
		setupSourceGlobalIDs();
	}

	private void createSubtrees(IMapComponent root) throws MappingException, AdapterException
	{
		// only consider the next '1' level
		if (root instanceof JoinComponent)
		{
			List<IMapComponent> joinSources = ((JoinComponent) root).getReferencedSources();
			for (IMapComponent comp : joinSources)
			{
				JoinTree subtree = new JoinTree(dataset, comp, null, null);
				subtrees.add(subtree);
			}
		}
	}

	private void setupSourceGlobalIDs()
	{
		if (root != null && !(root instanceof JoinComponent))
		{   // do not consider JOIN component
			sourceGlobalIDs.add(root.getGlobalId());
		}
		for (JoinTree subtree : subtrees)
		{
			sourceGlobalIDs.addAll(subtree.getSourceGlobalIds());
		}
	}

	public void cleanSourceGlobalIds()
	{   // this must be called only when discarding
		sourceGlobalIDs.clear();
	}

	public IMapComponent getRoot()
	{
		return root;
	}

	public void setRoot(IMapComponent root)
	{
		this.root = root;
	}

	public String getOrder()
	{
		return order;
	}

	public List<JoinTree> getSubtrees()
	{
		return subtrees;
	}

	public HashSet<String> getSourceGlobalIds()
	{
		return sourceGlobalIDs;
	}

	public List<IMapComponent> getFilters()
	{
		return filters;
	}

	public void addFilters(List<IMapComponent> filters)
	{
		this.filters.addAll(filters);
	}

	// puts a subtree at the end of the subtree list
	public void addSubTree(JoinTree newSubtree)
	{
		subtrees.add(newSubtree);
		// The new subtree's IDs are copied into this level's set only; ancestor trees are not
		// updated.
		sourceGlobalIDs.addAll(newSubtree.getSourceGlobalIds());
	}

	// puts a subtree at specific index of the subtree list
	public void addSubTree(int index, JoinTree newSubtree)
	{
		subtrees.add(index, newSubtree);
		sourceGlobalIDs.addAll(newSubtree.getSourceGlobalIds());
	}

	public void addJoin(JoinComponent join, List<IMapComponent> newSources, String order) throws MappingException, AdapterException
	{
		HashSet<String> joinedSourceGlobalIDs = new HashSet<String>();

		List<IMapComponent> notJoinedSources = new ArrayList<IMapComponent>();

		for (IMapComponent src : newSources)
		{
			if (sourceGlobalIDs.contains(src.getGlobalId()))
			{
				joinedSourceGlobalIDs.add(src.getGlobalId());
			}
			else
			{
				notJoinedSources.add(src);
			}
		}

		// None of the new sources is in this tree yet, so the join starts a separate tree and
		// nothing is hung below existing nodes.
		if (joinedSourceGlobalIDs.isEmpty())
		{
			// Leafs must be added first in strange cases
			// e.g. A JOIN B JOIN C JOIN F JOIN (D JOIN E) M
			
			if (this.root == null)
			{
				// Must be a root of a disconnected tree or a completely empty tree
				if (this.subtrees.isEmpty())
				{
					this.root = join;
					this.order = order;
					addLeaves(notJoinedSources);
				}
				else
				{ // a forest should not contain
					// singletons at multiple levels
					// treat as disconnected forest for robustness
					// add a new forest to the existing tree object
					JoinTree newForestMember = new JoinTree(dataset, join, order, null);
					newForestMember.addLeaves(notJoinedSources);
					this.addSubTree(newForestMember);
				}
			}
			else
			{ // having both notJoinedSources and singleton are
				// handled here
				// new join (no leaf)
				// separate current tree into its own subtree
				// add as new singleton to this tree object
				JoinTree oldJoinTree = packupThisAndCleanup(true);
				this.subtrees.add(oldJoinTree);
				JoinTree newJoinTree = new JoinTree(dataset, join, order, null);
				newJoinTree.addLeaves(notJoinedSources);
				this.addSubTree(newJoinTree);
			}
		}
		else
		{
			// some of the sources are joined already

			if (this.root != null)
			{ // this is a singleton tree
				JoinTree oldJoinTree = packupThisAndCleanup(true);
				// Index 1 is the right source, so newSources must hold at least two entries here
				// or get throws.
				if (notJoinedSources.contains(newSources.get(1)))
				{
					// if right source is not joined, the order number of the
					// right source is greater than that of the left source
					// place left after the right to conform to gap=0
					this.subtrees.add(oldJoinTree);
					addLeaves(notJoinedSources);
				}
				else
				{
					// right is already in the join tree, just put it first,
					// left second, wo/ changing order, act as if this is a new
					// singleton
					addLeaves(notJoinedSources);
					this.subtrees.add(oldJoinTree);
				}
				this.root = join;
				this.order = order;
			}
			else
			{ // multi-node tree or few element forest
				List<JoinTree> existingParticipants = new ArrayList<JoinTree>();
				for (JoinTree subtree : subtrees)
				{
					if (hasNonEmptyIntersection(subtree.getSourceGlobalIds(), joinedSourceGlobalIDs))
					{
						existingParticipants.add(subtree);
					}
				}

				// The new join covers the whole tree only when every subtree shares a source with
				// it; otherwise only the touching subtrees move under a new join.
				if (existingParticipants.size() == subtrees.size())
				{
					// any existing intersecting subtrees will fall under the
					// join
					this.root = join;
					this.order = order;

					if (!notJoinedSources.isEmpty())
					{  // 2 + (?) join
						if(notJoinedSources.contains(newSources.get(1)))
						{ // place right later
							for (IMapComponent srcComp : notJoinedSources)
							{   // order of joined sources is the same as that of
								// newSources
								JoinTree leafNode = new JoinTree(dataset, srcComp, null, null);
								subtrees.add(leafNode);
								sourceGlobalIDs.add(srcComp.getGlobalId());
							}
					} else { // right is joined, place left now
							int i = 0;
							for (IMapComponent srcComp : notJoinedSources)
							{ // order of joined sources is the same as that of
								// newSources
								JoinTree leafNode = new JoinTree(dataset, srcComp, null, null);
								// Unjoined left sources are inserted at the front in their given
								// order: with sources [L1, L2] and existing [X], the result is
								// [L1, L2, X].
								subtrees.add(i++, leafNode);
								sourceGlobalIDs.add(srcComp.getGlobalId());
							}
					}
					}
					else
					{  // 2-2 join
						// reorder if needed according to his assumed sequence
						// left, right sibling of joined pair should precede right
						// always get intersections in the order present in the
						// new join
						// sources
						subtrees.clear();
						JoinTree leftTree = null;
						JoinTree rightTree = null;
						for (JoinTree participant : existingParticipants)
						{
							// The leftTree check keeps only the first subtree holding the left
							// source as left; any later one falls through to the right or other
							// branches.
							if (participant.getSourceGlobalIds().contains(newSources.get(0).getGlobalId()) &&
								leftTree == null)
							{
								// set left and include here depending on flag
								leftTree = participant;
							}
							else if (participant.getSourceGlobalIds().contains(newSources.get(1).getGlobalId()))
							{
								// set right and include here depending on flag
								rightTree = participant;
							}
							else
							{
								// if not inc right or left then include here
								// unconditionally
								// This is to maintain other participants' sequence
								subtrees.add(participant);
							}
						}    // endfor

						if (leftTree != null)
						{
							this.subtrees.add(leftTree);
						}
						if (rightTree != null)
						{
							this.subtrees.add(rightTree);
						}
					}    // endif
				}
				else
				{
					// some of the participants in the 2-(>2) are not present in
					// the join
					// put them in a new subtree
					// these will have an order <= order
					subtrees.removeAll(existingParticipants);
					JoinTree newJoinTree = new JoinTree(dataset, join, order, existingParticipants);
					// for a new joined pair, insert at head or tail of subtree
					// list according to lower order element position
					if (notJoinedSources.contains(newSources.get(1)))
					{  // right last
						for (IMapComponent srcComp : notJoinedSources)
						{   // order of joined sources is the same as that of newSources
							JoinTree leafNode = new JoinTree(dataset, srcComp, null, null);
							newJoinTree.addSubTree(leafNode);
						}
				} else { // right is joined, place left now
						int i = 0;
						for (IMapComponent srcComp : notJoinedSources)
						{ // order of joined sources is the same as that of newSources
							JoinTree leafNode = new JoinTree(dataset, srcComp, null, null);
							newJoinTree.addSubTree(i++, leafNode);
						}
				}
					addSubTree(newJoinTree);
				}
			}    // endif
		}    // endif
	}

	public boolean addFilter(IMapComponent filter,
	                         Set<String> srcIds,
	                         boolean force,
	                         boolean checkLocHint) throws MappingException, PropertyException
	{

		// If we are not forcing, we avoid adding filters before joins
		if ( !sourceGlobalIDs.containsAll(srcIds))
		{ // root is not set at this point
			if (!force)
			{
				return false;
			}
			else
			{   // it is possible that source ids may have changed when the removed inc-placed joins were added again
				// check if the new source ids is a super set
				if ( !filters.contains(filter))
				{
					filters.add(filter);
				}
				return true;
			}
		}

		// A filter with no source IDs stays at this level.
		if (srcIds.isEmpty())
		{
			if ( !filters.contains(filter))
			{
				filters.add(filter);
			}
			return true;
		}

		// With no root this object is a forest; the first subtree that accepts the filter takes
		// it, before it falls back to this level.
		if (root == null)
		{
			// Disconnected graph, add the filter to the first
			// disconnected tree
			// Note : lookup is never connected at this time, so
			// filter
			// will never be added here
			// XXX Change this later, not able to follow fully though
			// For now !DO NOT TOUCH!

			// descend in to subtrees to see if some of these can take
			// it in
			// only if leaves have leafIds, this can happen
			// filter based on same business group will fall on this
			// condition (?)
			// but only if push into lookups or joins has taken place
			// (handled wherever required)
			// leaves will get expanded into larger join trees deeper
			// level
			// must be sorted, in this state, leaves will be expanded
			// in to 2-2 joins
			for (JoinTree subtree : subtrees)
			{
				if (subtree.addFilter(filter, srcIds, false, checkLocHint))
				{
					return true;
				}
			}
			if (!force)
			{
				return false;
			}
			if ( !filters.contains(filter))
			{
				filters.add(filter);
			}
			return true;
		}

		// When the root runs no earlier than the filter, the filter is kept above the root; this
		// compares only LOC_SRC against LOC_STG.
		if (checkLocHint && getLocationCode(root) <= getLocationCode(filter))
		{   // We are forcing, so there should not be anything to filter.
			if ( !filters.contains(filter))
			{   // avoid repetition of a filter, (e.g. duplicate same-business-group)
				filters.add(filter);
			}
			return true;
		}

		boolean placedIntoSubtree = false;
		for (JoinTree subtree : subtrees)
		{
			// Subtrees are tried without force, so a filter goes down only into a subtree that
			// holds all its sources, and the first such subtree wins.
			placedIntoSubtree = subtree.addFilter(filter, srcIds, false, checkLocHint);
			if (placedIntoSubtree)
			{
				break;
			}
		}
		if ( !placedIntoSubtree)
		{
			if ( !filters.contains(filter))
			{
				filters.add(filter);
			}
		}

		// Always true from here, because a filter that no subtree takes stays at this level.
		return true;
	}

	public IMapComponent getLastConnectedComponent()
	{
		return lastConnectedComponent;
	}

	public void removeAllConnections() throws MappingException, AdapterException
	{
		if (root != null)
		{
			if (root.isOfType("LOOKUP"))
			{
				// The lookup and driver sources are saved before connections are removed, since
				// connectComponents needs them to choose the lookup connector point.
				LookupComponent lookup = (LookupComponent) root.getDelegate();
				lookupSource = lookup.getLookupSource();
				driverSource = lookup.getDriverSource();
			}
			root.removeAllConnections();
		}
		for (JoinTree subtree : subtrees)
		{
			subtree.removeAllConnections();
		}
		for (IMapComponent filter : filters)
		{
			filter.removeAllConnections();
		}
	}

	public void connectComponents() throws MapComponentException, MappingException
	{
		if (root != null && root.isOfType("LOOKUP"))
		{
			((LookupComponent) root).setIsJoin(subtrees.size() == 1);
		}

		for (JoinTree subtree : subtrees)
		{
			// Subtrees are connected first so that each one reports its last connected component,
			// which is then linked into this root.
			subtree.connectComponents();
		}

		if (root != null)
		{

			for (JoinTree subtree : subtrees)
			{
				IMapComponent frComp = subtree.getLastConnectedComponent();
				if (frComp != null)
				{
					if (root.isOfType("LOOKUP"))
					{
						LookupComponent lookup = (LookupComponent) root.getDelegate();
						// Output that comes from the lookup source goes to the lookup point and
						// output from the driver goes to the driver point; anything else connects
						// to the root as a whole.
						if (frComp.equals(lookupSource) ||
							frComp.getUpstreamSources().contains(lookupSource))
						{
							frComp.connectTo(lookup.getLookupConnectorPoint());
						}
						else if (frComp.equals(driverSource) ||
							frComp.getUpstreamSources().contains(driverSource))
						{
							frComp.connectTo(lookup.getDriverConnectorPoint());
						}
						else
						{
							frComp.connectTo(root);
						}
					}
					else
					{
						frComp.connectTo(root);
					}
				}
			}
		}
		lastConnectedComponent = root;
		// A rootless tree takes the root of its first subtree that has one, and that component is
		// linked up elsewhere.
		if (lastConnectedComponent == null)
		{
			// Singleton detected, set the node as last connected
			// component, since it will be connected from elsewhere

			// check if sub tree roots are singletons
			for (JoinTree subtree : subtrees)
			{
				IMapComponent subtreeRoot = subtree.getRoot();
				if (subtreeRoot != null)
				{
					lastConnectedComponent = subtreeRoot;
				}
				if (lastConnectedComponent != null)
				{
					break;
				}
			}
		}
		if (lastConnectedComponent == null)
		{
			throw new MappingException("Cannot make connections.");
		}
		// process the filters
		for (IMapComponent filter : filters)
		{
			if (lastConnectedComponent != null)
			{
				lastConnectedComponent.connectTo(filter);
			}
			lastConnectedComponent = filter;
		}
	}

	// ------------------------------ Private Methods ------------------------------
	
	
	private boolean hasNonEmptyIntersection(HashSet<String> set1, HashSet<String> set2)
	{
		if (set1 != null && set2 != null)
		{
			for (String s : set1)
			{
				if (set2.contains(s))
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}

	private JoinTree packupThisAndCleanup(boolean keepSourceLookup)
	{
		// The copy takes the current subtrees list as it stands; after the clear below, this tree
		// keeps only its source IDs when keepSourceLookup is true.
		JoinTree joinTree = new JoinTree(dataset, root, order, subtrees);
		joinTree.addFilters(filters);

		// current tree now becomes empty
		root = null;
		order = null;
		subtrees.clear();
		filters.clear();

		if (!keepSourceLookup)
		{
			sourceGlobalIDs.clear();
		}
		return joinTree;
	}

	private void addLeaves(List<IMapComponent> sources) throws MappingException, AdapterException
	{
		for (IMapComponent src : sources)
		{
			addSubTree(new JoinTree(dataset, src, null, null));
		}
	}

	// returns the order of root or lowest order of any connected subtree with the root,
	// -1 for in-applicable
	private int minSrcOrder(List<IMapComponent> applicableSources)
	{
		if (root != null && !(root instanceof JoinComponent))
		{
			if (applicableSources.contains(root))
			{
				// A matching leaf reports order 0, and -1 means no applicable source; only source
				// leaves one level down are looked at.
				return 0;
			}
			return -1;
		} // don't go past the '1' level, implicit joins are left as-is
			
		int result = -1;
		for (JoinTree subtree : subtrees)
		{
			int subtreeMinOrder = subtree.minSrcOrder(applicableSources);
			if (subtreeMinOrder != -1 && (result == -1 || subtreeMinOrder < result))
			{
				result = subtreeMinOrder;
			}
		}
		return result;
	}

	// ------------------------------ Location Code ------------------------------
	private static int LOC_SRC = 0;
	private static int LOC_STG = 1;
	
	private int getLocationCode(IMapComponent comp) throws MappingException, PropertyException
	{
		if ((comp instanceof JoinComponent) && comp.getName().startsWith("DEFAULT_JOIN"))
		{
			return LOC_STG;
		}
		// Dataset location codes of 2 and above count as staging, and joins named from
		// DEFAULT_JOIN always do.
		if (dataset.getLocationCode(comp) >= 2)
		{
			return LOC_STG;
		}
		return LOC_SRC;
	}

	public void validate(List<RootIssue> issues) throws AdapterException, MappingException
	{
		adjustOuterJoinResponsibility();
		validateForANSIJoin(issues);
	}

	/** Issue a warning if ANSI join syntax is generated and
	*  there are two or more join orders with the same user-defined value */
	private void validateForANSIJoin(List<RootIssue> issues) throws PropertyException
	{
		if (root == null)
		{
			return;
		}

		if (root.isOfType("JOIN") &&
			!root.isOfType("LOOKUP") &&
			((JoinComponent)root).isGenerateANSISyntax())
		{
			// One set of used orders is shared across the whole ANSI join tree, so every repeat of
			// a user-defined order gets a warning.
			checkUserDefinedJoinOrders(issues, new HashSet<Integer>());
		}
		else
		{
			for (JoinTree subTree : subtrees)
			{
				subTree.validateForANSIJoin(issues);
			}
		}
	}
	
	private void checkUserDefinedJoinOrders(List<RootIssue> issues, Set<Integer> userDefinedJoinOrders)
		throws PropertyException
	{
		if (!root.isOfType("JOIN") || root.isOfType("LOOKUP"))
		{
			return;
		}
		
		JoinComponent join = (JoinComponent)root;
		
		// Derived joins are skipped, so only user-defined orders are compared.
		if (!join.isDerived() && join.hasUserDefinedJoinOrder())
		{
			int userDefinedJoinOrder = join.getJoinOrder();
			if (userDefinedJoinOrders.contains(userDefinedJoinOrder))
			{
				issues.add(new RootIssue(RootIssue.Level.WARNING, join,
					"MultipleJoinWithSameOrderNumber",
					userDefinedJoinOrder));
			}
			else
			{
				userDefinedJoinOrders.add(userDefinedJoinOrder);
			}
		}		
		
		for (JoinTree subTree : subtrees)
		{
			subTree.checkUserDefinedJoinOrders(issues, userDefinedJoinOrders);
		}
	}

	public void printTree(int level)
	{
		String indent0 = "<JoinTree> " + (level <= 0 ? "" : String.format("%" + level + "s", " "));
		String rootName = null;
		if (root == null)
		{
			rootName = "--";
		}
		else
		{
			rootName = root.getName();
		}
		MappingUtils.JAVA_LOGGER.info(indent0 + rootName);
		for (JoinTree subtree : subtrees)
		{
			subtree.printTree(level + 2);
		}

	}

	public void adjustDerivedJoinCondition()
		throws ExpressionParseException, MappingException, AdapterException
	{
		Map<JoinComponent, List<JoinComponent>> rjToDjs = new HashMap<JoinComponent, List<JoinComponent>>();
		for (IMapComponent comp : dataset.getTopLevelComponentsOfType("JOIN"))
		{
			JoinComponent joinComp = (JoinComponent)comp;
			List<JoinComponent> djs = joinComp.getDerivedJoins(dataset);
			if (djs == null || djs.isEmpty())
			{
				continue;
			}
			else
			{
				rjToDjs.put(joinComp, djs);
			}
		}

		Map<JoinComponent, JoinTree> djToJoinTree = new HashMap<JoinComponent, JoinTree>();
		if (!rjToDjs.isEmpty())
		{
			calculateDjToJoinTreeMap(djToJoinTree, this);
		}

		Map<JoinComponent, StringBuffer> djToNewExpr = new HashMap<JoinComponent, StringBuffer>();
		for (JoinComponent rj : rjToDjs.keySet())
		{
			MapExpression rjCond = rj.getJoinCondition();
			String rjCondText = rjCond.getText();
			String rjCondTextParsed = rjCond.getParsedText();

			try
			{
				SQLExpressionNode rjTextParseTree = SQLExpressionParserManager.parse(rjCondText);
				List<SQLExpressionNode> childTrees = rjTextParseTree.getChildNodes();
				// A real join condition with fewer than two top-level parts, or one whose raw and
				// parsed parse trees differ in part count, is left alone, since the parts cannot
				// be split across derived joins.
				if (childTrees == null || childTrees.size() < 2)
				{
					continue;
				}

				SQLExpressionNode rjParsedTextParseTree = SQLExpressionParserManager.parse(
					rjCondTextParsed);
				List<SQLExpressionNode> childTreesParsed = rjParsedTextParseTree.getChildNodes();
				if (childTrees.size() != childTreesParsed.size())
				{
					continue;
				}
				for (int i = 0; i <  childTreesParsed.size(); i++)
				{
					SQLExpressionNode childTreeParsed = childTreesParsed.get(i);
					Set<String> referredGIDs = new HashSet<String>();
					// The parsed text is used to find which components this part refers to, while
					// the raw text of the same part is what gets copied.
					for (String xrefKey : childTreeParsed.getXRefKeys())
					{
						MapExpressionXRef xref = rjCond.getCrossReference(xrefKey);
						MapAttribute attr = xref.getReferencedAttribute();
						if (attr != null)
						{
							IMapComponent ownerComp = attr.getOwningComponent();
							if (ownerComp != null)
							{
								referredGIDs.add(ownerComp.getGlobalId());
							}
						}
					}
					for (JoinComponent dj : rjToDjs.get(rj))
					{
						if (djToJoinTree.containsKey(dj))
						{
							JoinTree djTree = djToJoinTree.get(dj);
							if (djTree.sourceGlobalIDs.containsAll(referredGIDs))
							{ // djTree/subtree of djTree cover all nodes in this expression
								boolean notSupportedByChildTree = true;
								// A part goes to the highest derived join that covers all its
								// sources, unless a derived subtree below it covers them too, in
								// which case it is added there instead.
								for (JoinTree djSubtree : djTree.subtrees)
								{
									if (djSubtree.root != null && (djSubtree.root instanceof JoinComponent))
									{
										if (((JoinComponent)djSubtree.root).isDerived())
										{
											if (djSubtree.sourceGlobalIDs.containsAll(referredGIDs))
											{
												notSupportedByChildTree = false;
												break;
											}
										}
									}
								}
								if (notSupportedByChildTree)
								{
									String newJoinCond = childTrees.get(i).getText();
									StringBuffer newExpr = djToNewExpr.get(dj);
									if (newExpr == null)
									{
										String oldExpr = dj.getJoinConditionText();
										// A condition already at the start of the old text and not
										// repeated later is left alone; old text that is empty or
										// "1=1" is replaced, not extended.
										if (oldExpr != null && oldExpr.startsWith(newJoinCond))
										{
											if (oldExpr.indexOf(" and " + newJoinCond) > 0)
											{
												// if expression exists but after another condition
												newExpr = new StringBuffer();
												djToNewExpr.put(dj, newExpr);
												if (oldExpr != null && oldExpr.trim().length() != 0 &&
													!oldExpr.trim().equals("1=1"))
												{
													newExpr.append(oldExpr);
													newExpr.append(" and ");
												}
												newExpr.append(newJoinCond);
											}
											else
											{
												// exactly/already present, nothing to do
											}
										}
										else
										{
											newExpr = new StringBuffer();
											djToNewExpr.put(dj, newExpr);
											if (oldExpr != null && oldExpr.trim().length() != 0 &&
												!oldExpr.trim().equals("1=1"))
											{
												newExpr.append(oldExpr);
												newExpr.append(" and ");
											}
											newExpr.append(newJoinCond);
										}
									}
									else
									{
										newExpr.append(" and ");
										newExpr.append(newJoinCond);
									}
								}
							}
						}
					}
				}
				// The rewritten conditions are applied after each real join; the map is never
				// cleared, so earlier entries are written again.
				for (JoinComponent dj : djToNewExpr.keySet())
				{
					dj.setJoinConditionText(djToNewExpr.get(dj).toString());
				}
			}
			catch (Exception e)
			{
				// unparsable or other problem, continue
			}
		}
	}

	/**
	 * This is to identify if some implicit join became an inner join
	 * which is actually supposed to be between 2 components / sub-trees
	 * to which one of the original outer joined component belongs.
	 * This will situation will arise when split point lies in between them.
	 */
	private void adjustOuterJoinResponsibility() throws AdapterException, MappingException
	{
		// rj: real join (vs. derived join)
		// dj: derived join (vs. real join)
		if (root != null && (root instanceof JoinComponent) && !((JoinComponent)root).isDerived() &&
			subtrees.size() == 1) // do not check a root which should be outer joined elsewhere
		{
			JoinComponent rj = (JoinComponent)root;
			JoinType joinType = rj.getJoinTypeAsEnum();
			if (joinType == JoinType.LEFT_OUTER || joinType == JoinType.RIGHT_OUTER)
			{
				String joinSourceOrderText = rj.getJoinSourceOrderText();
				// The source order text is expected as "left,right"; with no comma the index is -1
				// and substring throws.
				int idx = joinSourceOrderText.indexOf(",");
				String lSrcName = joinSourceOrderText.substring(0, idx);
				String rSrcName = joinSourceOrderText.substring(idx + 1);
				String lSrcGid = dataset.findComponent(lSrcName).getGlobalId();
				String rSrcGid = dataset.findComponent(rSrcName).getGlobalId();
				
				// Throws when no join below accepts the outer type, since silently keeping an
				// inner join would drop rows.
				if (!findHomeForDisplacedOuterJoin(joinType, lSrcGid, rSrcGid))
				{
					// do not have a home, error
					throw new MappingException("JoinTypeCannotBeSupported",
						rj.getJoinType(),
						rj.getName(),
						dataset.getName());
				}
			}

		}

		// recurse
		for (JoinTree subtree : subtrees)
		{
			subtree.adjustOuterJoinResponsibility();
		}
	}

	private boolean findHomeForDisplacedOuterJoin(JoinType joinType, String lSrcGid, String rSrcGid)
		throws PropertyException
	{
		// recursion first so that less extra work is done
		// find (target) where the broken outer join can go
		int lSubtreeIdx = -1;
		int rSubtreeIdx = -1;
		for (int i = 0; i < subtrees.size(); i++)
		{
			JoinTree subtree = subtrees.get(i);
			// Deeper subtrees are tried first, so the lowest join that separates the two sources
			// is the one that gets adjusted.
			if (subtree.findHomeForDisplacedOuterJoin(joinType, lSrcGid, rSrcGid))
			{
				return true;
			}

			if (subtree.sourceGlobalIDs.contains(lSrcGid))
			{
				lSubtreeIdx = i;
			}
			if (subtree.sourceGlobalIDs.contains(rSrcGid))
			{
				rSubtreeIdx = i;
			}
		}

		// if no partial subtree, continue
		if (root == null || (root instanceof LookupComponent) ||
			!(root instanceof JoinComponent) || // root join
			lSubtreeIdx == rSubtreeIdx || // both same sub-tree or both not at this level
			(lSubtreeIdx == -1 || rSubtreeIdx == -1)) // one or both of src not found
		{
			return false;
		}

		JoinComponent join = (JoinComponent)root;

		// determine actual join type requested
		JoinType actualJoinTypeRequested = joinType;
		// Subtree order stands for left-to-right position, so when the left source sits in a later
		// subtree than the right, the requested outer side is mirrored.
		if (lSubtreeIdx > rSubtreeIdx)
		{
			// left is right outer join
			actualJoinTypeRequested =
				joinType == JoinType.LEFT_OUTER ? JoinType.RIGHT_OUTER : JoinType.LEFT_OUTER;
		}

		JoinType existingJoinType = join.getJoinTypeAsEnum();

		// have a home, check if it is compliant
		if (existingJoinType == actualJoinTypeRequested || existingJoinType == JoinType.FULL_OUTER)
		{
			// join type fine
			return true;
		}
		else if (existingJoinType == JoinType.INNER || existingJoinType == JoinType.CROSS)
		{
			// make it a join type to fit
			join.getConcreteComponent().internalSetPropertyValue("JOIN_TYPE",
				actualJoinTypeRequested.toString());
			return true;
		}
		else if ((existingJoinType == JoinType.LEFT_OUTER &&
			actualJoinTypeRequested == JoinType.RIGHT_OUTER) ||
			(existingJoinType == JoinType.RIGHT_OUTER &&
			actualJoinTypeRequested == JoinType.LEFT_OUTER))
		{
			// turn to full outer join
			join.getConcreteComponent().internalSetPropertyValue("JOIN_TYPE",
				JoinType.FULL_OUTER.toString());
			return true;
		}
		return false;
	}

	private void calculateDjToJoinTreeMap(Map<JoinComponent, JoinTree> result, JoinTree jt)
	{
		// Collects every derived join in this tree and below, keyed to the subtree it roots; later
		// entries for the same join replace earlier ones.
		if (jt.root != null && (jt.root instanceof JoinComponent) &&
			((JoinComponent)jt.root).isDerived())
		{
			result.put((JoinComponent)jt.root, jt);
		}
		for (JoinTree subtree : jt.subtrees)
		{
			calculateDjToJoinTreeMap(result, subtree);
		}
	}

}
