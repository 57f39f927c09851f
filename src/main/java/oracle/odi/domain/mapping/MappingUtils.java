package oracle.odi.domain.mapping;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import junit.framework.Assert;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IMapping;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IDataStoreRelationship;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ILanguageElement;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ILogicalSchema;
import oracle.odi.domain.adapter.topology.ISubLanguage;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.tree.ExpressionNode;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.properties.TargetLoadOrderException;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.RootMessageHandle;
import oracle.odi.internal.util.ErrorMessageUtils;

/**
 * This class contains static utility methods used by the mapping domain.
 * 
 */
public class MappingUtils
{
	private static final String MAPPING_BUNDLE_BASE_NAME = "oracle.odi.domain.mapping.resources.messages"; //$NON-NLS-1$
	private static final String ODI_BUNDLE_BASE_NAME = "oracle.odi.domain.resources.messages"; //$NON-NLS-1$
	private static final String ODI_OBJECT_BUNDLE_BASE_NAME = "com.torrorix.res.object"; //$NON-NLS-1$
	/**
	 *  Array of base names for all the bundles that are used for ODI.	 
	 */

    private static final String[] BUNDLE_BASE_NAMES = { 
    MAPPING_BUNDLE_BASE_NAME,
    ODI_BUNDLE_BASE_NAME,
    ODI_OBJECT_BUNDLE_BASE_NAME
    };
    public static final String SUBSTITUTION_API_BUNDLE_BASE_NAME =  "oracle.odi.mapping.generation.resources.substitutionAPIMessages";
    public static final String PUBLIC_API_BUNDLE_BASE_NAME =  "oracle.odi.core.resources.publicAPIMessages";
	
	public final static Logger JAVA_LOGGER = Logger.getLogger("oracle.odi.mapping");

	private static final String REUSABLE_MAPPING_COMPONENT_SEPARATOR = "->";

		
	
	public static boolean isMappingDebugEnabled() {
		// Any value at all enables debugging, even an empty string or "false". The environment
		// variable is checked before the system property.
		String odiMappingDebug = System.getenv("ODI_MAPPING_DEBUG");
		if(odiMappingDebug == null)
		{
		   odiMappingDebug = System.getProperty("ODI_MAPPING_DEBUG");
		}
		boolean isEnabled = (odiMappingDebug != null) ? true : false;		
		return isEnabled;
	}
	
	/**
	 * Returns all "leaf level" objects directly connected to the component passed in.  
	 * If a reusable mapping component is used as an endpoint, this call recurses into the
	 * reusable mapping component and returns its leaf level endpoints instead.
	 *  
	 * @param pRoot The root map container
	 * @return A list of contextual components that are stored endpoints in the map container
	 * @throws MappingException 
	 * @throws AdapterException 
	 */

	public static List<ContextualComponent> getLeafLevelContextualEndpoints(MapRootContainer pRoot) throws AdapterException, MappingException
	{
		return getLeafLevelContextualEndpoints((IMapComponentOwner)pRoot);
	}


	/**
	 * Returns all "leaf level" objects directly connected to the component passed in.  If a reusable mapping component is used as an endpoint, this call recurses into the
	 * reusable mapping component and returns its leaf level endpoints instead.
	 *  
	 * @param pCompOwner The component owner
	 * @return A list of contextual components that are stored endpoints in the component owner
	 * @throws MappingException 
	 * @throws AdapterException 
	 */

	public static List<ContextualComponent> getLeafLevelContextualEndpoints(IMapComponentOwner pCompOwner) throws AdapterException, MappingException
	{

		// get the leaf level endpoints
		List<IMapComponent> localEndpoints = pCompOwner.getLeafLevelEndpoints();
		
		List<ContextualComponent> endpoints = new ArrayList<ContextualComponent>();

		Iterator<IMapComponent> it = localEndpoints.iterator();
		while (it.hasNext())
		{
			// create a ContextualComponent and add it to our list
			IMapComponent iMapComponent = it.next();
			
			// A reusable mapping holder is never returned itself. It is replaced by the endpoints
			// inside it, and each of those records the holder in its parent stack.
			if (iMapComponent.isSignatureOwnerHolder())
			{
				IMapSignatureOwnerHolder reusableMappingComponent = (IMapSignatureOwnerHolder)iMapComponent.getDelegate();
				//recurse into reusable mapping component, and add on its leaf level endpoints
				List<ContextualComponent> extractedEndpoints = getLeafLevelContextualEndpoints(reusableMappingComponent.getSignatureOwner().getRealObject());
				
				//add this reusable mapping component to each endpoint's stack for reference
				for (ContextualComponent contextualEndpoint : extractedEndpoints)
				{
					// Recursion pushes the innermost holder first, so after unwinding each stack
					// lists holders from the innermost outwards as addParentRMC is called.
					contextualEndpoint.addParentRMC(reusableMappingComponent);
				}
				
				endpoints.addAll(extractedEndpoints); 
			}
			else
			{
				endpoints.add(new ContextualComponent(iMapComponent, new Stack<IMapSignatureOwnerHolder>()));
			}
						
		}

		return endpoints;
	}
	
	
	
	/**
	 * Returns a list of all load ordered endpoints ( ContextualComponents ) on the component passed in.
	 * This includes endpoints connected directly to that component or connected generically to any
	 * nested ancestor components (reusable mapping or otherwise).
	 * This call recurses into any reusable mapping component objects if their
	 * 
	 * "Load Order" property indicates there are target(s) to be ordered.
	 * 
	 * This method will order any endpoints not defined in the "Load Order" by using the
	 * getLeafLevelContextualEndpoints() call.
	 *   
	 * 
	 * 1.	Fill first with the targets of the component defined in the compOwner's  Load Order property.

	 *	2.	Append the load order targets of all referenced reusable mapping/interface components attached to the object passed

	 *	3.	Append all endpoints NOT already defined in the Load Order via a normal recursive search through the map container

	 *	4.	In situations where there are endpoints directly associated with a  nested reusable mapping object but defined as a part of the Load Order,
	 *we currently have endpoints listed in the orderedEndpoints list twice:  once as themselves, and again as a transitively connected endpoint used by the nested component.  
 
	 * @param compOwner The root map container object
	 * @return A list of all the contextual components that correspond to the endpoints on the map container.
	 * @throws AdapterException 
	 * @throws MappingException 
	 */

	public static List<ContextualComponent> getLoadOrderedEndpoints(MapRootContainer compOwner) throws MappingException, AdapterException, MapComponentException
	{
		return getLoadOrderedEndpoints((IMapComponentOwner)compOwner);
	}

	/**
	 * Returns a list of all load ordered endpoints ( ContextualComponents ) on the component passed in.
	 * This includes endpoints connected directly to that component or connected generically to any
	 * nested ancestor components (reusable mapping or otherwise).
	 * This call recurses into any reusable mapping component objects if their
	 * 
	 * "Load Order" property indicates there are target(s) to be ordered.
	 * 
	 * This method will order any endpoints not defined in the "Load Order" by using the
	 * getLeafLevelContextualEndpoints() call.
	 *   
	 * 
	 * 1.	Fill first with the targets of the component defined in the compOwner's  Load Order property.

	 *	2.	Append the load order targets of all referenced reusable mapping/interface components attached to the object passed

	 *	3.	Append all endpoints NOT already defined in the Load Order via a normal recursive search through the map container

	 *	4.	In situations where there are endpoints directly associated with a  nested reusable mapping object but defined as a part of the Load Order,
	 *we currently have endpoints listed in the orderedEndpoints list twice:  once as themselves, and again as a transitively connected endpoint used by the nested component.  
 
	 * @param compOwner The component owner
	 * @return A list of all the contextual components that correspond to the endpoints on the component owner.
	 * @throws AdapterException 
	 * @throws MappingException 
	 */

	public static List<ContextualComponent> getLoadOrderedEndpoints(IMapComponentOwner compOwner) throws MappingException, AdapterException, MapComponentException
	{
		List<ContextualComponent> orderedEndpoints = new ArrayList<ContextualComponent>();
		String loadOrder = "";
		if (compOwner instanceof Mapping)
		{
			loadOrder = ((Mapping)compOwner).getTargetLoadOrderText();
		}
		else if (compOwner instanceof IMapSignatureOwner)
		{
			loadOrder = ((IMapSignatureOwner)compOwner).getTargetLoadOrderText();
		}
		
		// This check uses trim, unlike getLoadOrderedTargets, so a load order made only of blanks
		// is recomputed here.
		if (loadOrder == null || loadOrder.trim().length() == 0)
		{
			// load order is not defined; recompute default load order
			loadOrder = computeDefaultLoadOrder(compOwner);
		}
		// Empty tokens cannot occur, because StringTokenizer collapses adjacent commas, but a name
		// that is not found makes findComponent's result null, and that name is then skipped.
		StringTokenizer st = new StringTokenizer(loadOrder, ",");
		while (st.hasMoreTokens())
		{
			String token = st.nextToken();
			token = token.trim();
			IMapComponent target = compOwner.findComponent(token);
			if (target != null && target.isEndpoint()) // only attempt to find targets since this option is for data movement
			{
				String name = target.getName();
				String ofType = target.getTypeName();
				// Check for reusable mapping components in the load order field
				if (target.isSignatureOwnerHolder())
				{
					//recurse into target, and append all our stuff.
					List<ContextualComponent> orderedTargets = getLoadOrderedEndpoints(((IMapSignatureOwnerHolder)target.getDelegate()).getSignatureOwner());
					for (ContextualComponent contextualTarget : orderedTargets)
					{ 
						contextualTarget.addParentRMC((IMapSignatureOwnerHolder)target.getDelegate());
					}
					orderedEndpoints.addAll(orderedTargets); 
				}
				else
				{					
					orderedEndpoints.add(new ContextualComponent(target, new Stack<IMapSignatureOwnerHolder>()));
				}
			}
		}
		
		// now add all the endpoints that were not explicitly defined in the load order
		List<ContextualComponent> endpoints = getLeafLevelContextualEndpoints(compOwner);
		
		// compare against the list that we have already - will not need a generic compare method if we
		// could guarantttee object identity - do generic compare for now
		Iterator<ContextualComponent> it = endpoints.iterator();
		while (it.hasNext())
		{
			ContextualComponent endpoint = it.next();
			
			// do not add the output signature endpoints
			if(endpoint.getComponent().isOfType("OUTPUTSIGNATURE") )
			{
				continue;
			}
			
			// The first endpoint added to an empty list skips the duplicate scan; every later
			// endpoint is compared with equals against a copy of the current list. This costs time
			// proportional to the endpoint count times the list length.
			if (orderedEndpoints.size() == 0)
			{
				orderedEndpoints.add(endpoint);
			}
			else
			{
				List<ContextualComponent> orderedEndpoints2 = new ArrayList<ContextualComponent>();
				orderedEndpoints2.addAll(orderedEndpoints);
				boolean foundEndpoint = false;
				Iterator<ContextualComponent> it2 = orderedEndpoints2.iterator();
				while (it2.hasNext())
				{
					ContextualComponent orderedEndpoint = 
						it2.next();
					
					if (orderedEndpoint.equals(endpoint) )
					{
						foundEndpoint = true;
						break;
					}
				}
				if (!foundEndpoint)
				{
					orderedEndpoints.add(endpoint);
				}
			}
		}
		return orderedEndpoints;
	}
	
	public static List<ContextualComponent> getUpstreamConnectedLeafContextualComponents(ContextualComponent ctxTarget)
			throws AdapterException, MappingException {
		List<ContextualComponent> result = new ArrayList<ContextualComponent>();
		IMapComponent target = ctxTarget.getComponent();
		Stack<IMapSignatureOwnerHolder> rmcStack = ctxTarget.getSignatureOwnerHolderStack();
       	// The return value is ignored, and the call is made only for its effect, if it has one.
       	target.getRootContainer();
       	List<IMapComponent> upstreamSources = target.getUpstreamConnectedLeafComponents();
		for (IMapComponent upstreamSource: upstreamSources)
		{
			if(upstreamSource.isSignatureOwnerHolder()){
				// Input Node case
				MapConnector conn = upstreamSource.getConnectorTo(target);
				MapConnectorPoint connSrc = conn.getStartPoint();
				IMapSignatureOwnerHolder rmc = (IMapSignatureOwnerHolder)upstreamSource.getDelegate();
    			IMapComponent osComp = rmc.findSignatureComponent(connSrc);
    			// create a different rmcStack
    			Stack<IMapSignatureOwnerHolder> osCompRMCStack = new Stack<IMapSignatureOwnerHolder>();
    			if(rmcStack != null){
    				osCompRMCStack.addAll(rmcStack);
    			}
    			osCompRMCStack.push(rmc);
    			ContextualComponent osCtxComp = new ContextualComponent(osComp, osCompRMCStack);
    			result.add(osCtxComp); // should only return one leaf level endpoint connected from this
			}
			else{
			// Most cases
				ContextualComponent ctxComp = new ContextualComponent(upstreamSource, rmcStack);
				result.add(ctxComp);
			}
		}
		return result;
	}
	
	/**
	 * Returns all "leaf level" targets of the component passed in.  
	 * If a reusable mapping component is used as a target, this call recurses into the
	 * reusable mapping component and returns its leaf level targets instead.
	 *  
	 * @param pRoot The root map container
	 * @return A list of contextual components that are stored targets in the map container
	 * @throws MappingException 
	 * @throws AdapterException 
	 */

	public static List<ContextualComponent> getLeafLevelContextualTargets(MapRootContainer pRoot) throws AdapterException, MappingException
	{
		return getLeafLevelContextualTargets((IMapSignatureOwner)pRoot);
	}

	/**
	 * Returns all "leaf level" targets of the signature owner passed in.  If a reusable mapping component is used as a target, this call recurses into the
	 * reusable mapping component and returns its leaf level targets instead.
	 *  
	 * @param pSignatureOwner The signature owner
	 * @return A list of contextual components that are stored targets in the signature owner
	 * @throws MappingException 
	 * @throws AdapterException 
	 */

	public static List<ContextualComponent> getLeafLevelContextualTargets(IMapSignatureOwner pSignatureOwner) throws AdapterException, MappingException
	{

		// get the leaf level endpoints
		List<IMapComponent> localTargets = pSignatureOwner.getLeafLevelTargets();
		
		List<ContextualComponent> targets = new ArrayList<ContextualComponent>();

		Iterator<IMapComponent> it = localTargets.iterator();
		while (it.hasNext())
		{
			// create a ContextualComponent and add it to our list
			IMapComponent iMapComponent = it.next();
			
			if (iMapComponent.isSignatureOwnerHolder())
			{
				IMapSignatureOwnerHolder reusableMappingComponent = (IMapSignatureOwnerHolder)iMapComponent.getDelegate();
				//recurse into reusable mapping component, and add on its leaf level targets
				List<ContextualComponent> extractedTargets = getLeafLevelContextualTargets(reusableMappingComponent.getSignatureOwner());
				
				//add this reusable mapping component to each targets's stack for reference
				for (ContextualComponent contextualTarget : extractedTargets)
				{
					contextualTarget.addParentRMC(reusableMappingComponent);
				}
				
				targets.addAll(extractedTargets); 
			}
			else
			{
				targets.add(new ContextualComponent(iMapComponent, new Stack<IMapSignatureOwnerHolder>()));
			}
						
		}

		return targets;
	}

	public static List<ContextualComponent> getLoadOrderedTargets(IMapComponentOwner compOwner) throws MappingException, AdapterException, MapComponentException
	{
		List<ContextualComponent> orderedTargets = new ArrayList<ContextualComponent>();
		String loadOrder = "";
		if(compOwner instanceof Mapping)
		{
			loadOrder = ((Mapping)compOwner).getTargetLoadOrderText();
		}
		else if (compOwner instanceof IMapSignatureOwner)
		{
			loadOrder = ((IMapSignatureOwner)compOwner).getTargetLoadOrderText();			
		}
		// This check does not trim, so text made only of blanks is tokenized as is rather than
		// recomputed. Names that are not found are skipped silently.
		if (loadOrder == null || loadOrder.length() == 0)
		{
			// load order is not defined; recompute default load order
			loadOrder = computeDefaultLoadOrder(compOwner);
		}
		
			StringTokenizer st = new StringTokenizer(loadOrder, ",");
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				token = token.trim();
				IMapComponent target = compOwner.findComponent(token);
				if (target != null)
				{
					// Check for reusable mapping components in the load order field
					if (target.isSignatureOwnerHolder())
					{
						//recurse into target, and append all our stuff.
						List<ContextualComponent> rmcLoadOrderedTargets = getLoadOrderedTargets(((IMapSignatureOwnerHolder)target.getDelegate()).getSignatureOwner());
						for (ContextualComponent rmcTarget : rmcLoadOrderedTargets)
						{
							rmcTarget.addParentRMC((IMapSignatureOwnerHolder)target.getDelegate());
							orderedTargets.add(rmcTarget);
						}
					}
					else
					{
						orderedTargets.add(new ContextualComponent(target, new Stack<IMapSignatureOwnerHolder>()));
					}
				}
			}
		
		return orderedTargets;
	}

	public static List<ContextualComponent> getDefaultLoadOrder(MapRootContainer compOwner) throws AdapterException, MappingException
	{
		List<ContextualComponent> orderedTargets = new ArrayList<ContextualComponent>();
		String loadOrder = "";
		if(compOwner instanceof Mapping)
		{
			loadOrder = ((Mapping)compOwner).getTargetLoadOrderText();
		}
		else if (compOwner instanceof IMapSignatureOwner)
		{
			loadOrder = ((IMapSignatureOwner)compOwner).getTargetLoadOrderText();			
		}
		if (loadOrder == null || loadOrder.length() == 0)
		{
			// load order is not defined; recompute default load order
			loadOrder = computeDefaultLoadOrder(compOwner);
		}
		
			StringTokenizer st = new StringTokenizer(loadOrder, ",");
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				token = token.trim();
				IMapComponent target = compOwner.findComponent(token);

				// Unlike getLoadOrderedTargets, there is no null check and no expansion of
				// reusable mappings, so a name that is not found yields a contextual component
				// wrapping null.
				orderedTargets.add(new ContextualComponent(target, new Stack<IMapSignatureOwnerHolder>()));
			}
		
		return orderedTargets;
	}

	/**********computeDefaultLoadOrder**********/
    public static String computeDefaultLoadOrder(MapRootContainer compOwner) throws AdapterException, MappingException
    {
    	return computeDefaultLoadOrder((IMapComponentOwner)compOwner);
    }
	

	
	public static String computeDefaultLoadOrder(IMapComponentOwner compOwner) throws AdapterException, MappingException
	{	
		// Older style mappings get no computed order, so every caller that gets "" back tokenizes
		// nothing and falls back to the plain endpoint search.
		if (compOwner.is11gMapping()) {
			return "";
		}
		
		List<MapPhysicalDesign.ContextualComponentTreeNode> result = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
		List<MapPhysicalDesign.ContextualComponentTreeNode> skippedTargets = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
		List<IMapComponent> localEndpoints = compOwner.getLeafLevelEndpoints();	
			
		for (IMapComponent localEndpoint:localEndpoints)
		{
			MapPhysicalDesign.ContextualComponentTreeNode targetTree = internalComputeLoadOrderTree(localEndpoint,null);
			// An endpoint with nothing upstream adds nothing to the order. It can still be picked
			// up later by the callers' endpoint search.
			if (targetTree == null || targetTree.getChildren().size() == 0) continue;
			result = internalComputeLoadOrder(result, targetTree, null, skippedTargets);
		}
		// spin through once more after the first go round to take care of possible out of order dependencies
		List<MapPhysicalDesign.ContextualComponentTreeNode> orderedTargets = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
		// orderedTargets is result followed by the skipped targets. It is a snapshot taken before
		// this pass, so later insertions into result do not change what gets scanned.
		orderedTargets.addAll(result);
		orderedTargets.addAll(skippedTargets);
		List<MapPhysicalDesign.ContextualComponentTreeNode> orderedTargets2 = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
		orderedTargets2.addAll(orderedTargets);
		List<MapPhysicalDesign.ContextualComponentTreeNode> skippedTargets2 = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
		skippedTargets2.addAll(skippedTargets);
		
		for (MapPhysicalDesign.ContextualComponentTreeNode skippedTarget:skippedTargets)
		{
			// For a target that was skipped, the method collects the already seen targets whose
			// datastores reference it, along with their dependents, and places them after it.
			List<MapPhysicalDesign.ContextualComponentTreeNode> additionalChildren = internalProcessLoadOrderRelationships(skippedTarget, orderedTargets, result);
			if (additionalChildren != null && additionalChildren.size() > 0)
			{
				// add skipped target itself
				additionalChildren.add(0, skippedTarget);
				// The list is walked from the back. Each missing node goes in front of the
				// earliest position that any node after it in the list already holds. For example,
				// with additionalChildren = [S, A, B] where B is already at index 2 and A is
				// missing, A is inserted at 2 and S is then inserted before A.
				for (int x=additionalChildren.size() - 1; x>-1; x--)
				{
					MapPhysicalDesign.ContextualComponentTreeNode ch = additionalChildren.get(x);
					if (!result.contains(ch))
					{
						int pos = result.size();
						for (int y=x+1; y<additionalChildren.size(); y++)
						{
							MapPhysicalDesign.ContextualComponentTreeNode ch1 = additionalChildren.get(y);
							if (result.indexOf(ch1) < pos)
							{
								pos = result.indexOf(ch1);
							}
						}
						result.add(pos, ch);
					}
				}
			}
		}

		// These removals go through the copies so that skippedTargets can be changed without
		// breaking the for-each loop over it.
		for (MapPhysicalDesign.ContextualComponentTreeNode skippedTarget:skippedTargets2)
		{
			if (result.contains(skippedTarget))
			{
				skippedTargets.remove(skippedTarget);
			}
		}

		skippedTargets2 = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
		skippedTargets2.addAll(skippedTargets);
		for (MapPhysicalDesign.ContextualComponentTreeNode orderedTarget:orderedTargets2)
		{
			List<IMapComponent> potentialParents = new ArrayList<IMapComponent>();
			potentialParents = internalGetAllTargets(orderedTarget.getComponent(), potentialParents);

			for (MapPhysicalDesign.ContextualComponentTreeNode skippedTarget:skippedTargets)
			{
				boolean addChild = false;
				List<IMapComponent> potentialChildren = new ArrayList<IMapComponent>();
				// Child targets are taken from skippedTarget, while potentialParents come from
				// orderedTarget.
				potentialChildren = internalGetAllTargets(skippedTarget.getComponent(), potentialChildren);
				for (IMapComponent child:potentialChildren)
				{
					Object childBoundObject = child.getBoundObject();
					if (childBoundObject != null && childBoundObject instanceof IDataStore) 
					{
						IDataStore childDataStore = (IDataStore)childBoundObject;
						childDataStore = childDataStore.getRealObject();
						Collection<? extends IDataStoreRelationship> refs = childDataStore.getOutboundRelationships();
						for (IDataStoreRelationship ref:refs)
						{
							if (IDataStoreRelationship.RelationshipType.COMPLEX_REFERENCE == ref.getType()) break;

							IDataStore primaryDataStore = ref.getPrimaryDataStore();
							
							if (primaryDataStore == childDataStore)
							{
								continue;
							}

							for (IMapComponent parent:potentialParents)
							{
								Object parentBoundObject = parent.getBoundObject();
								if (parentBoundObject != null && parentBoundObject instanceof IDataStore) 
								{
									IDataStore parentDataStore = (IDataStore)parentBoundObject;
									parentDataStore = parentDataStore.getRealObject();
									if (primaryDataStore != null && primaryDataStore.equals(parentDataStore))
									{
										addChild = true;
										break;
									}
								}
							}
							if (addChild) break;
						}
					}
					if (addChild) break;
				}

				if (addChild)
				{
					result.add(skippedTarget);
				}
			}
		}
		
		for (MapPhysicalDesign.ContextualComponentTreeNode skippedTarget:skippedTargets2)
		{
			if (result.contains(skippedTarget))
			{
				skippedTargets.remove(skippedTarget);
			}
		}

		// add remaining skipped targets that have target children
		for (MapPhysicalDesign.ContextualComponentTreeNode skippedTarget:skippedTargets)
		{
			List<MapPhysicalDesign.ContextualComponentTreeNode> childNodes = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
			childNodes = internalGetTargetChild(skippedTarget, childNodes);
			if (childNodes != null && childNodes.size() > 0)
			{
				result.add(skippedTarget);
			}
		}

		for (MapPhysicalDesign.ContextualComponentTreeNode skippedTarget:skippedTargets2)
		{
			if (result.contains(skippedTarget))
			{
				skippedTargets.remove(skippedTarget);
			}
		}

		// add remaining reusable mapping components to the load order
		for (MapPhysicalDesign.ContextualComponentTreeNode skippedTarget:skippedTargets)
		{
			if (skippedTarget.getComponent().isSignatureOwnerHolder())
			{
				result.add(skippedTarget);							
			}
		}

		
		String loadOrder = "";
		boolean addDelim = false;
		for (MapPhysicalDesign.ContextualComponentTreeNode orderedTarget:result)
		{
			String targetName = orderedTarget.getComponent().getName();

			boolean addTarget = true;
			StringTokenizer st = new StringTokenizer(loadOrder, ",");
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				token = token.trim();
				if (token.equals(targetName))
				{
					addTarget = false;
					break;
				}
			}
			if (addTarget)
			{
				if (addDelim)
				{
					loadOrder += ",";
				}
				loadOrder += targetName;
				addDelim = true;
			}
		}
		// Only a plain mapping stores the computed text. For a signature owner, the text is
		// returned but never persisted, so it is recomputed on every call.
		if (!compOwner.isSignatureOwner())
		{
			Mapping map = (Mapping)compOwner;
			map.setTargetLoadOrderText(loadOrder);
		}
		return loadOrder;
    }

    private static List<MapPhysicalDesign.ContextualComponentTreeNode> internalProcessLoadOrderRelationships(MapPhysicalDesign.ContextualComponentTreeNode parentNode, List<MapPhysicalDesign.ContextualComponentTreeNode> orderedTargets, List<MapPhysicalDesign.ContextualComponentTreeNode> result) throws AdapterException, MappingException, MapComponentException
    {
		List<MapPhysicalDesign.ContextualComponentTreeNode> additionalChildren = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();

    	List<IMapComponent> potentialParents = new ArrayList<IMapComponent>();
		potentialParents = internalGetAllTargets(parentNode.getComponent(), potentialParents);

    	for (MapPhysicalDesign.ContextualComponentTreeNode orderedTarget:orderedTargets)
		{
			// Skipping the node itself stops the recursion below from immediately revisiting its
			// own start.
			if (orderedTarget == parentNode) continue;

			boolean addChild = false;
			int childPos = -1;
			List<IMapComponent> potentialChildren = new ArrayList<IMapComponent>();
			potentialChildren = internalGetAllTargets(orderedTarget.getComponent(), potentialChildren);
			for (IMapComponent child:potentialChildren)
			{
				Object childBoundObject = child.getBoundObject();
				if (childBoundObject != null && childBoundObject instanceof IDataStore) 
				{
					IDataStore childDataStore = (IDataStore)childBoundObject;
					childDataStore = childDataStore.getRealObject();
					Collection<? extends IDataStoreRelationship> refs = childDataStore.getOutboundRelationships();
					for (IDataStoreRelationship ref:refs)
					{
						if (IDataStoreRelationship.RelationshipType.COMPLEX_REFERENCE == ref.getType()) break;

						IDataStore primaryDataStore = ref.getPrimaryDataStore();

						if (primaryDataStore == childDataStore)
						{
							continue;
						}


						for (IMapComponent parent:potentialParents)
						{
							Object parentBoundObject = parent.getBoundObject();
							if (parentBoundObject != null && parentBoundObject instanceof IDataStore) 
							{
								IDataStore parentDataStore = (IDataStore)parentBoundObject;
								parentDataStore = parentDataStore.getRealObject();
								if (primaryDataStore != null && primaryDataStore.equals(parentDataStore))
								{
						    		addChild = true;
						    		additionalChildren.add(orderedTarget);
						    		// A referencing target is only kept if none of the parent
						    		// node's upstream targets is already at or after its index. A
						    		// childPos of 0 or -1 skips that check.
						    		childPos = result.indexOf(orderedTarget);
									List<MapPhysicalDesign.ContextualComponentTreeNode> childNodes = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
									childNodes = internalGetTargetChild(parentNode, childNodes);
						    		if (childPos > 0)
						    		{
						    			for (MapPhysicalDesign.ContextualComponentTreeNode childNode:childNodes)
						    			{
						        			if (childPos <= result.indexOf(childNode))
						        			{
						        				addChild = false;
						        				break;
						        			}
						    			}
						    		}
						    		if (addChild)
						    		{
						    			// The target was already added just above, so a kept
						    			// target appears twice in the list. The recursion then
						    			// collects targets that reference it, removes them from
						    			// earlier in the list and appends them at the end, so
						    			// dependents follow what they depend on.
						    			additionalChildren.add(orderedTarget);
						    			List<MapPhysicalDesign.ContextualComponentTreeNode> children = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
						    			// The recursion has no visited set, so a reference cycle
						    			// among the datastores of the ordered targets would
						    			// recurse without end.
						    			children = internalProcessLoadOrderRelationships(orderedTarget, orderedTargets, result);
						    			for (MapPhysicalDesign.ContextualComponentTreeNode ch:children)
						    			{
						    				if (additionalChildren.contains(ch))
						    				{
						    					additionalChildren.remove(ch);
						    				}
						    			}
						    			additionalChildren.addAll(children);
						    		}
									break;
								}
							}
						}
						if (addChild) break;
					}
				}
				if (addChild) break;
			}
		}
    	return additionalChildren;
    }
    
	private static MapPhysicalDesign.ContextualComponentTreeNode internalComputeLoadOrderTree(IMapComponent target, MapPhysicalDesign.ContextualComponentTreeNode parentNode) throws AdapterException, MappingException, MapComponentException
	{
		MapPhysicalDesign.ContextualComponentTreeNode result = null;
		
		result = new MapPhysicalDesign.ContextualComponentTreeNode(new ContextualComponent(target, new Stack<IMapSignatureOwnerHolder>()));
		if (parentNode != null)
		{
			parentNode.addChild(result);
		}
		if ( target.getDelegate() instanceof IMapSignatureOwnerHolder )
		{
			IMapSignatureOwnerHolder comp = (IMapSignatureOwnerHolder) target.getDelegate();
			IMapSignatureOwner rm = comp.getSignatureOwner().getRealObject();
			{
				// A nested reusable mapping gets its own default order computed first. That way
				// the recursion in getLoadOrderedEndpoints and getLoadOrderedTargets finds text to
				// tokenize.
				if (rm.getTargetLoadOrderText() == null || rm.getTargetLoadOrderText().length() == 0)
				{
					computeDefaultLoadOrder(rm);
				}
			}
		}
		List<MapConnectorPoint> upstreamLeafPoints = target.getUpstreamConnectedLeafPoints();
		for ( MapConnectorPoint upstreamPoint : upstreamLeafPoints)
		{
				// The recursion follows upstream leaf points with no visited set. It relies on the
				// mapping flow being acyclic, since a cycle would recurse without end.
				internalComputeLoadOrderTree(upstreamPoint.getOwningComponent(), result);
		}
		return result;
	}

	private static List<MapPhysicalDesign.ContextualComponentTreeNode> internalComputeLoadOrder(List<MapPhysicalDesign.ContextualComponentTreeNode> result, MapPhysicalDesign.ContextualComponentTreeNode target, MapPhysicalDesign.ContextualComponentTreeNode parentNode, List<MapPhysicalDesign.ContextualComponentTreeNode> skippedTargets) throws AdapterException, MappingException, MapComponentException
	{
		MapPhysicalDesign.ContextualComponentTreeNode parentTarget = parentNode;
		// When this node is already placed, it becomes the anchor for its children. Upstream
		// targets are then inserted at or before its position.
		if (result.contains(target))
		{
			parentTarget = target;
		}
		// The default insert position is the end of the list. When the parent is already placed,
		// its index is used instead, which puts the upstream target just before its downstream
		// parent.
		int parentNodePos = result.size();

		if (parentNode != null && result.indexOf(parentNode) != -1)
		{
				parentNodePos =  result.indexOf(parentNode);
		}
		List<MapPhysicalDesign.ContextualComponentTreeNode> orderedNodes = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
		orderedNodes.addAll(result);
		
		if (target.getComponent().isTarget() && 
				((target.getComponent().getComponentType().isDataStorageComponent()) || 
						((target.getComponent().isSignatureOwnerHolder()))))
		{
			if (!result.contains(target))
			{
				int finalPos = parentNodePos;
				boolean addToChildPos = false;
				boolean addChild = false;
		    	List<IMapComponent> potentialParents = new ArrayList<IMapComponent>();
				potentialParents = internalGetAllTargets(target.getComponent(), potentialParents);
				if (parentNodePos>0)
				{
					// The scan walks backwards over targets placed before the parent. If an
					// earlier target's datastore references this target's datastore, the insert
					// position moves to that earlier index, so a primary table loads before the
					// tables that reference it. The move is cancelled if one of this target's own
					// upstream targets is already at or after that index.
					for (int i=parentNodePos-1; i>-1; i--)
					{
						MapPhysicalDesign.ContextualComponentTreeNode childTarget = 
								((ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>)orderedNodes).get(i);
						int childPos = 0;
						List<IMapComponent> potentialChildren = new ArrayList<IMapComponent>();
						potentialChildren = internalGetAllTargets(childTarget.getComponent(), potentialChildren);
						for (IMapComponent child:potentialChildren)
						{
							Object childBoundObject = child.getBoundObject();
							if (childBoundObject != null && childBoundObject instanceof IDataStore) 
							{
								IDataStore childDataStore = (IDataStore)childBoundObject;
								childDataStore = childDataStore.getRealObject();
								Collection<? extends IDataStoreRelationship> refs = childDataStore.getOutboundRelationships();
								for (IDataStoreRelationship ref:refs)
								{
									if (IDataStoreRelationship.RelationshipType.COMPLEX_REFERENCE == ref.getType()) break;

									IDataStore primaryDataStore = ref.getPrimaryDataStore();
									
									if (primaryDataStore == childDataStore)
									{
										continue;
									}

									for (IMapComponent parent:potentialParents)
									{
										Object parentBoundObject = parent.getBoundObject();
										if (parentBoundObject != null && parentBoundObject instanceof IDataStore) 
										{
											IDataStore parentDataStore = (IDataStore)parentBoundObject;
											parentDataStore = parentDataStore.getRealObject();
											if (primaryDataStore != null && primaryDataStore.equals(parentDataStore))
											{
												childPos = i;
												List<MapPhysicalDesign.ContextualComponentTreeNode> childNodes = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
												childNodes = internalGetTargetChild(target, childNodes);
												addToChildPos = true;
												for (MapPhysicalDesign.ContextualComponentTreeNode childNode:childNodes)
								    			{
								        			if (childPos <= result.indexOf(childNode))
								        			{
								        				addToChildPos = false;
								        				break;
								        			}
								    			}
													break;
											}
										}
									}
									if (addToChildPos) break;
								}
							}
							if (addToChildPos) break;
						}
						if (addToChildPos)
						{
							finalPos = childPos;
						}
					}
					// Only when nothing moved the position are the deferred targets checked for a
					// reference to this one, which forces it to be placed instead of deferred.
					if (parentNode == null || finalPos == parentNodePos)
					{
						for (MapPhysicalDesign.ContextualComponentTreeNode skippedTarget:skippedTargets)
						{
							int childPos = 0;
							List<IMapComponent> potentialChildren = new ArrayList<IMapComponent>();
							potentialChildren = internalGetAllTargets(skippedTarget.getComponent(), potentialChildren);
							for (IMapComponent child:potentialChildren)
							{
								Object childBoundObject = child.getBoundObject();
								if (childBoundObject != null && childBoundObject instanceof IDataStore) 
								{
									IDataStore childDataStore = (IDataStore)childBoundObject;
									childDataStore = childDataStore.getRealObject();
									Collection<? extends IDataStoreRelationship> refs = childDataStore.getOutboundRelationships();
									for (IDataStoreRelationship ref:refs)
									{
										if (IDataStoreRelationship.RelationshipType.COMPLEX_REFERENCE == ref.getType()) break;

										IDataStore primaryDataStore = ref.getPrimaryDataStore();
										
										if (primaryDataStore == childDataStore)
										{
											continue;
										}

										for (IMapComponent parent:potentialParents)
										{
											Object parentBoundObject = parent.getBoundObject();
											if (parentBoundObject != null && parentBoundObject instanceof IDataStore) 
											{
												IDataStore parentDataStore = (IDataStore)parentBoundObject;
												parentDataStore = parentDataStore.getRealObject();
												if (primaryDataStore != null && primaryDataStore.equals(parentDataStore))
												{
													addChild = true;
													break;
												}
											}
										}
										if (addChild) break;
									}
								}
								if (addChild) break;
							}
							if (addChild) break;
						}
					}
				}
				// Only top level targets, those with no parent, are ever deferred. A nested
				// upstream target is always inserted at finalPos.
				if ((parentNode == null) && (addToChildPos == false) && (addChild == false))
				{
					skippedTargets.add(target);
				}
				else
				{
					result.add(finalPos, target);
				}
				parentTarget = target;
			}
		}

		List<MapPhysicalDesign.ContextualComponentTreeNode> children = target.getChildren();
		for (MapPhysicalDesign.ContextualComponentTreeNode child:children)
		{
			result = internalComputeLoadOrder(result, child,parentTarget,skippedTargets);
		}
		return result;
	}

	private static List<MapPhysicalDesign.ContextualComponentTreeNode> internalGetTargetChild(MapPhysicalDesign.ContextualComponentTreeNode target, List<MapPhysicalDesign.ContextualComponentTreeNode> children) throws MappingException
	{							
		List<MapPhysicalDesign.ContextualComponentTreeNode> targetChildren = target.getChildren();
		for (MapPhysicalDesign.ContextualComponentTreeNode child:targetChildren)
		{
			// Every target in the subtree is collected in depth-first order, not only direct
			// children; non-target nodes are walked through.
			if (child.getComponent().isTarget())
			{
    			children.add(child);
			}
			children = internalGetTargetChild(child, children);
		}
		return children;
	}

	private static List<IMapComponent> internalGetAllTargets(IMapComponent pComp, List<IMapComponent> result) throws AdapterException, MappingException, MapComponentException
	    {
		// Reusable mapping holders are flattened into the targets inside them, recursively, so
		// that references are compared between real datastores.
		if (pComp.isSignatureOwnerHolder())
		{
			// recurse into the hierarchy of reusable mapping component's target(s)
			IMapSignatureOwnerHolder rmComp = (IMapSignatureOwnerHolder)pComp.getDelegate();
			for (IMapComponent innerComp : rmComp.getSignatureOwner().getRealObject().getTargets())
			{
				result = internalGetAllTargets(innerComp, result);
		}
		}
		else
		{
			result.add(pComp);
	    	}
	    	
		return result;
	    }


	/**
	 * Orders an unsorted list of MapPhysicalNodes based on the supplied MapRootContainer's computed load order.
	 * @return An ordered list of MapPhysicalNodes.
	 * @throws MappingException 
	 * @throws AdapterException 
	 */
	public static List<MapPhysicalNode> getLoadOrderedPhysicalNodes(List<MapPhysicalNode> nodes, MapRootContainer map) throws AdapterException, MappingException
	{
		List<ContextualComponent> targets = getLoadOrderedTargets(map);
		List<MapPhysicalNode> sortedNodes = new ArrayList<MapPhysicalNode>();
		List<MapPhysicalNode> unsortedNodes = new ArrayList<MapPhysicalNode>();
		unsortedNodes.addAll(nodes);
		for(ContextualComponent target : targets)
		{
			IMapComponent targetMapComponent = target.getComponent().getDelegate();
			for(MapPhysicalNode node : unsortedNodes)
			{
				IMapComponent nodeMapComponent = node.getLogicalComponent();
				if(targetMapComponent.equals(nodeMapComponent))
				{
					// Matching the component alone is not enough, because the same component
					// inside a reusable mapping that is used twice gives two physical nodes. The
					// stack string tells the contexts apart. Removing the node and then breaking
					// out at once keeps the for-each loop from hitting a
					// ConcurrentModificationException.
					if(target.getRMCStackString().equals(node.getContextualComponent().getRMCStackString())) 
					{
						sortedNodes.add(node);
						unsortedNodes.remove(node);
						break;
					}
				}
			}
		}
		
		// Nodes that match no ordered target keep their incoming relative order and are placed
		// after all ordered ones.
		for(MapPhysicalNode unsortedNode : unsortedNodes)
		{
			sortedNodes.add(unsortedNode);
		}
		
		return sortedNodes;
	}
	
	/** Orders an unsorted list of execution units based on the supplied MapRootContainer's computed load order
	 * 
	 * @throws MappingException 
	 * @throws MapComponentException 
	 * @throws AdapterException 
	 * @throws PropertyException 
	 */
	public static List<ExecutionUnit> getLoadOrderedExUnits(List<ExecutionUnit> exUnits, MapRootContainer map) throws PropertyException, AdapterException, MapComponentException, MappingException
	{
		List<ContextualComponent> targets = getLoadOrderedTargets(map);
		List<ExecutionUnit> sortedExUnits = new ArrayList<ExecutionUnit>();
		List<ExecutionUnit> unsortedExUnits = new ArrayList<ExecutionUnit>();
		unsortedExUnits.addAll(exUnits);
		
		for(ContextualComponent target : targets)
		{
			IMapComponent targetMapComponent = target.getComponent().getDelegate();
			// The loop iterates over a snapshot so that unsortedExUnits can shrink while it runs.
			// Units that no target reaches are dropped from the result, unlike in
			// getLoadOrderedPhysicalNodes, where they are appended at the end.
			List<ExecutionUnit> origUnsortedExUnits = new ArrayList<ExecutionUnit>();
			origUnsortedExUnits.addAll(unsortedExUnits);
			for(ExecutionUnit exUnit : origUnsortedExUnits)
			{
				List<MapPhysicalNode> unsortedTargetNodes = exUnit.getEndpointNodes();
				for(MapPhysicalNode node : unsortedTargetNodes)
				{
					if(!node.isAPNode())
					{
						IMapComponent nodeMapComponent = node.getLogicalComponent();
						// Components are compared by identity here, while
						// getLoadOrderedPhysicalNodes uses equals and also checks the reusable
						// mapping stack.
						if(targetMapComponent == nodeMapComponent)
						{
							// An execution unit may hold endpoints for several targets; it is
							// placed at the position of the first target in the load order that
							// reaches it.
							if(!sortedExUnits.contains(exUnit))
							{
								sortedExUnits.add(exUnit);
								unsortedExUnits.remove(exUnit);
							}
							break;
						}
					}
				}
			}
		}
		
		return sortedExUnits;
	}
	
	public static void validateLoadOrder(MapRootContainer compOwner, String loadOrder) throws PropertyException, AdapterException, MapComponentException, MappingException
		{				
			validateLoadOrder((IMapComponentOwner)compOwner, loadOrder);
		}
		
	public static void validateLoadOrder(IMapComponentOwner compOwner, String loadOrder) throws PropertyException, AdapterException, MapComponentException, MappingException
		{
			List<IMapComponent> orderedTargets = new ArrayList<IMapComponent>();
			// Unknown names are only logged. Components that are neither data storage nor reusable
			// mapping holders are silently left out of the check.
			StringTokenizer st = new StringTokenizer(loadOrder, ",");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				token = token.trim();
				IMapComponent target = compOwner.findComponent(token);
				
				if (target == null) {
					JAVA_LOGGER.warning("Target load order target not found: " + token);
					continue;
				}
				else if (target.getComponentType().isDataStorageComponent() || target.isSignatureOwnerHolder() )
				{
					orderedTargets.add(target);
				}
			}
						
			// for each target in the target list, work backwards to see if
			// anything is a parent of me that is located below me
			// if so, flag it
	    	boolean graphOrderViolation = false;
			List<IMapComponent> parentOrderedTargets = new ArrayList<IMapComponent>();
			parentOrderedTargets.addAll(orderedTargets);
			// The loop walks from the last entry back to the second one. For each target it builds
			// the upstream tree of every earlier target. If that tree contains the later target,
			// then the later target feeds a target listed before it, which is a graph order
			// violation.
			for (int i=orderedTargets.size()-1; i>0; i--)
			{
				IMapComponent orderedTarget = 
					orderedTargets.get(i);
				for (int j=i-1; j>-1; j--)
				{
					IMapComponent parentOrderedTarget = 
						parentOrderedTargets.get(j);
					
					// The tree is rebuilt for every (i, j) pair, so the cost grows with the square
					// of the number of ordered targets.
					MapPhysicalDesign.ContextualComponentTreeNode targetTree = internalComputeLoadOrderTree(parentOrderedTarget,null);							
					List<MapPhysicalDesign.ContextualComponentTreeNode> childNodes = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
					childNodes = internalGetTargetChild(targetTree, childNodes);
					for (MapPhysicalDesign.ContextualComponentTreeNode childNode:childNodes)
					{
						// Nodes are matched by component name rather than identity, since the tree
						// wraps fresh contextual components.
						if (childNode.getComponent().getName().equals(orderedTarget.getName()))
						{
							graphOrderViolation = true;
							break;
						}
					}
					if (graphOrderViolation) break;
				}
				if (graphOrderViolation) break;
			}
			if (graphOrderViolation)
			{
				// work backwards in the target load order list
				// check to be sure that each target does not join (directly or indirectly)
				// to a parent target falling later in the sequence (out of order)
				throw new TargetLoadOrderException("MappingUtils.TargetLoadOrderGraphOrderError");
			}
			
			// for each target in the target list, work backwards to see if
			// anything is a parent of me that is located below me
			// if so, flag it
	    	boolean parentChildOrderViolation = false;
	    	List<IMapComponent> potentialParents = new ArrayList<IMapComponent>();
			// This is the second pass. A later target whose datastore is the primary side of a
			// reference from an earlier target's datastore is out of foreign key order, unless the
			// later target is upstream of the earlier one in the flow graph. This violation only
			// produces a warning exception, flagged by the second constructor argument.
			for (int i=orderedTargets.size()-1; i>0; i--)
			{
				IMapComponent orderedTarget = 
					orderedTargets.get(i);
				    	// Both lists are rebuilt for every target because internalGetAllTargets
				    	// appends to the list it is given.
				    	potentialParents = new ArrayList<IMapComponent>();
						potentialParents = internalGetAllTargets(orderedTarget, potentialParents);
				for (int j=i-1; j>-1; j--)
				{
					IMapComponent parentOrderedTarget = 
						parentOrderedTargets.get(j);
					List<IMapComponent> potentialChildren = new ArrayList<IMapComponent>();
					potentialChildren = internalGetAllTargets(parentOrderedTarget, potentialChildren);
					for (IMapComponent child:potentialChildren)
					{
						Object childBoundObject = child.getBoundObject();
						if (childBoundObject != null && childBoundObject instanceof IDataStore) 
						{
			    			IDataStore childDataStore = (IDataStore)childBoundObject;
			    			childDataStore = childDataStore.getRealObject();
			    			Collection<? extends IDataStoreRelationship> refs = childDataStore.getOutboundRelationships();
			    			for (IDataStoreRelationship ref:refs)
			    			{
			        			// Reaching a complex reference stops the scan of the remaining
			        			// relationships of this datastore, not just this one.
			        			if (IDataStoreRelationship.RelationshipType.COMPLEX_REFERENCE == ref.getType()) break;

			        			IDataStore primaryDataStore = ref.getPrimaryDataStore();
			        			
			        			// Self references are skipped so that a table that references
			        			// itself never orders against itself.
			        			if (primaryDataStore == childDataStore)
			        			{
			        				continue;
			        			}

			        			for (IMapComponent parent:potentialParents)
			        			{
									Object parentBoundObject = parent.getBoundObject();
									if (parentBoundObject != null && parentBoundObject instanceof IDataStore) 
									{
										IDataStore parentDataStore = (IDataStore)parentBoundObject;
					        			parentDataStore = parentDataStore.getRealObject();
					        			if (primaryDataStore != null && primaryDataStore.equals(parentDataStore))
					        			{
					        				parentChildOrderViolation = true;
											MapPhysicalDesign.ContextualComponentTreeNode targetTree = internalComputeLoadOrderTree(orderedTarget,null);							
											List<MapPhysicalDesign.ContextualComponentTreeNode> childNodes = new ArrayList<MapPhysicalDesign.ContextualComponentTreeNode>();
											childNodes = internalGetTargetChild(targetTree, childNodes);
											for (MapPhysicalDesign.ContextualComponentTreeNode childNode:childNodes)
											{
												if (childNode.getComponent().getName().equals(parentOrderedTarget.getName()))
												{
							        				parentChildOrderViolation = false;
													break;
												}
											}
					        				if (parentChildOrderViolation)
					        				{
					        					break;
					        				}
										}
									}
								}
			        			if (parentChildOrderViolation) break;
			    			}
						}
						if (parentChildOrderViolation) break;
					}
					if (parentChildOrderViolation) break;
				}
				if (parentChildOrderViolation) break;
			}
			if (parentChildOrderViolation)
			{
				throw new TargetLoadOrderException("MappingUtils.TargetLoadOrderWarn", true);
			}
	    }
		
	/**
	 * Returns the translated string for the key passed in.  This uses ResourceBundle and is internationalized based on the 
	 * default locale found in the operating system.  If the key is not found, or the bundle is not found, the pKey passed
	 * in is retuned.
	 * 
	 * @param pKey The key used to retrieve the translated string
	 * @return The internationalized string
	 */
	public static String getTranslatedString(String pKey)
	{
		return getTranslatedString(pKey, Locale.getDefault());
	}


	/**
	 * Returns the translated string for the key passed in.  This uses ResourceBundle and is internationalized based on the
	 * locale passed in.  If the key is not found, or the bundle is not found, the pKey passed in is retuned.
	 * 
	 * @param pKey The key used to retrieve the translated string
	 * @param pLocale The locale used to retrieve the translated string
	 * @return The internationalized string
	 * @throws MissingResourceException
	 */
	public static String getTranslatedString(String pKey, Locale pLocale) throws MissingResourceException
	{
		return getTranslatedString(pKey, null, pLocale);
	}
	
	
	/**
	 * Returns the translated string for the key passed in, the object substutions are loosely stack with the 
	 * original message format parameter {0}, {1}, etc
	 * This version of the method can be used for generic expected Java exceptions (those not from an application bundle)
	 * The Locale used will be the default locale for the JVM
	 * 
	 * @param pKey The bundle key used to retrieve the translated string
	 * @param pArgs an array of String objects that can perform substitution against the original message format 
	 * parameter template  using {}
	 * @return The internationalized string
	 */
	public static String getTranslatedString(String pKey, Object[] pArgs) throws MissingResourceException
	{
	   return MappingUtils.getTranslatedString(pKey, pArgs, null);
	}
	
	
	/**
	 * Returns the translated string for the key passed in, the object substutions are loosely stack with the 
	 * original message format parameter {0}, {1}, etc
	 * This version of the method can be used for generic expected Java exceptions (those not from an application bundle)
	 * 
	 * @param pKey The bundle key used to retrieve the translated string
	 * @param pArgs an array of String objects that can perform substitution against the original message format 
	 * parameter template  using {}
	 * @param pLocale The requested locale. If null, the default locale will be used
	 * @return The internationalized string
	 */
	public static String getTranslatedString(String pKey, Object[] pArgs, Locale pLocale) throws MissingResourceException
	{
	    String msg = null;  
	    // Check in all of the bundle base names
	    for (String bundleBaseName : BUNDLE_BASE_NAMES)
	    {
            try
            {
                ResourceBundle bundle = ResourceBundle.getBundle(bundleBaseName, pLocale != null ? pLocale : Locale.getDefault());
                msg = bundle.getString(pKey);
            }
            catch (MissingResourceException e)
            {
                // ignored
            }          
	    }    
        // The loop does not stop at the first hit. A key found in a later bundle in
        // BUNDLE_BASE_NAMES overrides one found earlier, so the object bundle wins over the domain
        // bundle, and the domain bundle wins over the mapping bundle.
        if (msg == null)
        {
            //Escape single quotes
            return pKey.replaceAll("'", "''").replaceAll("\\{", "'{'"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (pArgs != null)
        {
            // pArgs is only applied to messages found in a bundle. The untranslated key fallback
            // above returns before any argument substitution happens.
            msg = MessageFormat.format(msg, pArgs);
        }
        return msg;
	}
	

	public static String getTranslatedErrorMessage(String pKey) {
		return getTranslatedErrorMessage(pKey, null, null);
	}

	public static String getTranslatedErrorMessage(String pKey, Object[] pArgs,
			Locale pLocale) {

		for (final String bundleBaseName : BUNDLE_BASE_NAMES) {
			try {
				ResourceBundle bundle = ResourceBundle.getBundle(
						bundleBaseName, pLocale != null ? pLocale : Locale
								.getDefault());
				String value = bundle.getString(pKey);
				// ResourceBundle.getString throws for a missing key rather than returning null, so
				// a missing key reaches the catch block and the next bundle is tried. Unlike
				// getTranslatedString, the first bundle that has the key wins here.
				if (value == null) {
					continue;
				}

				RootMessageHandle messageHandle = new RootMessageHandle(pKey,
						pArgs) {
					// The anonymous handle fixes the bundle to the one where the key was found, so
					// the error message is built from that same bundle.
					@Override
					protected String getBundleBaseName() {
						return bundleBaseName;
					}
				};

				return ErrorMessageUtils.buildErrorMessage(pLocale,
						messageHandle, pArgs);
			} catch (MissingResourceException e) {
				// ignored
			}
		}
		// Escape single quotes
		return pKey.replaceAll("'", "''").replaceAll("\\{", "'{'"); // $NON-NLS-1$
																	// //$NON-NLS-2$
	}
	/**
	 * Returns all locations in an ODI repository 
	 * 
	 * This method is usually required when selecting a target location for a 
	 * mapping.  
	 *   
     * @param adapter  The adapter to access an ODI repository, which must be 
     *                 initialized with connection information of a master
     *                 repositoty. 
	 * @return
	 * @throws AdapterException 
	 */
	public static List<String> getAllLocationNames(AdapterBase adapter) throws AdapterException
	{
		List<String> result = new ArrayList<String>();
		IGlobalObjectHelper helper = adapter.getGlobalObjectHelper();
		List<ILogicalSchema> logSchemas = helper.getAllLocations();
		
		// all mappings can accept an empty string as a valid location name
		result.add("");
		
		for (ILogicalSchema lSchema: logSchemas)
		{
			String locName = lSchema.getName();
			result.add(locName);
		}
		Collections.sort(result);
		return result;
	}
			
	/**
	 * Returns all Logical Schemas in an ODI repository 
     *
     * @param adapter  The adapter to access an ODI repository, which must be 
     *                 initialized with connection information of a master
     *                 repositoty. 
	 * @return
	 * @throws AdapterException 
	 */
	public static List<ILogicalSchema> getAllLogicalSchemas(AdapterBase adapter) throws AdapterException
	{
		return adapter.getGlobalObjectHelper().getAllLocations();
	}

	/**
	 * Create appropriate IContextualMappingObject depending on the concrete type of object passed in.
	 * 
	 * @param object
	 * @return sub type
	 * @throws MapComponentException 
	 */
    public static IContextualMappingObject createContextualMappingObject(IRoot object, Stack<IMapSignatureOwnerHolder> rmcStack) throws MapComponentException
    {
        IContextualMappingObject result = null;
        
        if (object instanceof IMapComponent) 
        {
            result = new ContextualComponent((IMapComponent) object, rmcStack); 
        }
        else if (object instanceof MapConnectorPoint) 
        {
            result = new ContextualComponent((MapConnectorPoint) object, rmcStack);
        }        
        else if (object instanceof MapAttribute) 
        {
            result = new ContextualComponent.ContextualAttribute((MapAttribute) object, rmcStack);
        }	
        else if (object instanceof Property) {
        	Property owningProp = (Property)object;
        	return MappingUtils.createContextualMappingObject(owningProp.getOwner(), rmcStack);
        }
        
        return result;
        
    }

	/***

	 * Gets the local name (data type + qualifiers) of a column
	 * 
	 */
	
	
	public static String getDdlDataType(IColumn col) throws AdapterException
	{
		String result = col.getDdlDataType();

		//to avoid getting column default expressions treated as data type name, manually create the DDL data type.
		IDataType type = col.getDataType();

		boolean isNumeric = isNumericDataType(type);
		// Numeric types with no length are reduced to the bare type name, so that a default
		// expression reported by getDdlDataType is not taken as the type.
		if (isNumeric && ((col.getLength() == null) || (col.getLength().intValue() == 0)))
		{
			result = type.getName();
		}
		
		return result;
	}
	
	public static String getDdlDataType(MapPhysicalNode sourceNode, ITechnology targetTechno, MapAttribute sourceAttr, String fullColumnName) throws AdapterException, MappingException
    {
	    /***
	     * Check if this is an input or output signature component, in which cases we should 
	     * lookup the referenced attributes to the actual source attribute and duplicate the datatype
	     * of that source attribute
	     */
		IMapComponent refComponent = null;
		MapAttribute refAttrbute = sourceAttr;
		// A signature attribute bound to another attribute is resolved to that attribute before
		// its owner is tested for being a signature.
		if (sourceAttr.getBoundObject() != null && sourceAttr.getBoundObject() instanceof MapAttribute)
		{
			refAttrbute = (MapAttribute)sourceAttr.getBoundObject();
		}
		refComponent = refAttrbute.getOwningComponent();
	    if ((refComponent != null && sourceNode != null && 
	            (refComponent.isOfType("INPUTSIGNATURE") || 
	             refComponent.isOfType("OUTPUTSIGNATURE"))) ) 
	    {
	    	boolean hasFunction = hasFunctionNode(refAttrbute.getExpression());
	    	if (!hasFunction)
	        {
	    		// The first referenced attribute that is not on a signature supplies the data
	    		// type. Expressions with a function at the top level are not followed, since their
	    		// type may differ from the source.
	    		List<MapAttribute> refAttrs = refAttrbute.getReferences(sourceNode.getSignatureOwnerHolderStack(),false);
	    		for (MapAttribute refAttr:refAttrs) {
	    			if(refAttr.getOwningComponent() == null || refAttr.getOwningComponent().isOfType("INPUTSIGNATURE") ||
	    					refAttr.getOwningComponent().isOfType("OUTPUTSIGNATURE"))
	    			{
	    				continue;
	    			}
	    			sourceAttr = refAttr;
	    			break;
	    		}
	        }
	    }
		String result = sourceAttr.getDdlDataType();
		IDataType sourceType = sourceAttr.getDataType();
		ITechnology sourceTechno = null;
		if (sourceNode != null) sourceTechno = sourceNode.getExecutionTechnology();
		
		
		// Conversion is done for generic types, when the technology changes, or when no DDL text
		// exists. A null sourceNode leaves sourceTechno null, so the technologies never count as
		// equal.
		if (sourceType != null && (sourceType.getTechnology().isGeneric()
										|| !targetTechno.equals(sourceTechno)
										|| result == null || result.length() == 0))
		{
			Integer colSize = sourceAttr.getSize();
			Integer colScale = sourceAttr.getScale();
			IDataType.ConvertedDataType convertedType = null;
			try 
			{
				convertedType = sourceType.getConvertedDataType(targetTechno, colSize, colScale);
			}
			catch(RuntimeException e)
			{
				throw new MapPhysicalException("MapPhysicalNode.DDLDataTypeError", e, new Object[]{fullColumnName});
			}
			if (convertedType != null && convertedType.dataType != null)
			{
                if (convertedType.expression1 != null)
                {
                    colSize = convertedType.expression1.intValue();
                }
                if (convertedType.expression2 != null)
                {
                    colScale = convertedType.expression2.intValue();
                }
                //Now construct the DDL String out of this
				return MappingUtils.getDdlDataType(convertedType.dataType, colSize, colScale, fullColumnName);
			}
		}
		if (result == null || result.length() == 0)
        {
            throw new MapPhysicalException("MapPhysicalNode.DDLDataTypeError", fullColumnName); //$NON-NLS-1$
		}
		return result;
    }

	
	/**
	 * Builds the DDL data type string for the given data type, size and scale, using the
	 * data type's DDL pattern. If no size is given, only the data type name is returned.
	 * 
	 * @return The DDL data type string
	 */
	public static String getDdlDataType(IDataType datatype, Integer size, Integer scale, String attrFullName) throws MappingException
	{
		try {
			String ddlPattern = datatype.getDdlPattern();
			Integer sizeParam = size;
			// Scale is only used when a size is present. A size of 0 is treated as undefined, so,
			// for example, NUMBER with size 0 and scale 2 yields only "NUMBER".
			Integer scaleParam = (sizeParam != null ? scale : null);
			
			// If the size is not defined, return the type.
			if (sizeParam == null || sizeParam.intValue() == 0)
			{
			    return datatype.getName();
			}
			
			String sizeParamStr = sizeParam != null ? sizeParam.toString() : "";
            String scaleParamStr = scaleParam != null ? scaleParam.toString() : "";
            return SnpsStringTools.getDdlDataType(ddlPattern, sizeParamStr, scaleParamStr, true); 			
		} catch (Exception ex) {
		    throw new MapComponentException("Cannot create DDL datatype string for attribute: " + attrFullName, ex);
		}
	}
	
	/**
	 * Identifies whether the attribute expression has a function node
	 * 
	 * @return
	 * @throws AdapterException
	 * @throws MappingException
	 */
	public static boolean hasFunctionNode(MapExpression expression) throws AdapterException, MappingException{
		if(expression != null){
			ExpressionNode exprNode = expression.getParseTree();
			if(exprNode != null){
				List<ExpressionNode> children = exprNode.getChildren();
				for(ExpressionNode child : children){
					// This compares strings by identity, not with equals, so it only matches when
					// getNodeType returns the same interned constant "FUNCTION". Only the direct
					// children of the parse tree root are inspected, not deeper descendants.
					if(child.getNodeType() == "FUNCTION"){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	///////////////////////////////////////////////////////////////////////////
	///////////////////////  Data Type helpers  ///////////////////////////////
	///////////////////////////////////////////////////////////////////////////
    
	static boolean isNumericDataType(IDataType type)
    {
        boolean result = false;
        // The test matches substrings case-insensitively, so a type name such as "INTERVAL" counts
        // as numeric because it contains "INT".
        result = type.getName().toUpperCase().indexOf("NUMBER") >= 0;
        result = result || type.getName().toUpperCase().indexOf("FLOAT") >= 0;
        result = result || type.getName().toUpperCase().indexOf("INT") >= 0;
        result = result || type.getName().toUpperCase().indexOf("LONG") >= 0;
        result = result || type.getName().toUpperCase().indexOf("NUMERIC") >= 0;
        return result;
    }
        
    static boolean isCharacterDataType(IDataType type)
    {
        boolean result = false;
        // Substring matching means "VARCHAR2" and "LONG RAW" are character types, and "LONG RAW"
        // is numeric as well.
        result = type.getName().toUpperCase().indexOf("CHAR") >= 0 ||
                type.getName().toUpperCase().indexOf("STRING") >= 0 ||
                type.getName().toUpperCase().indexOf("RAW") >= 0;
        return result;
    }
    
    static boolean isDateDataType(IDataType type)
    {
        boolean result = false;
        // "TIMESTAMP" matches through "TIME".
        result = type.getName().toUpperCase().indexOf("DATE") >= 0;
        result = result || type.getName().toUpperCase().indexOf("TIME") >= 0;

        return result;
    }
    
    /**
     * Determines if the given name is matches the given baseName exactly, 
     * or following conflict resolution.
     * @param comp The component to determine it's components owner
     * @param name The existing name that may match the base name
     * @param baseName The base name that may be matched
     * @return true if the once name or its conflict resolved version matches the baseName
     * @throws MapComponentException
     */
    public static boolean isMatchingBaseName( IMapComponent comp, String name, String baseName )
		throws MapComponentException
    {
		if ( name == null || baseName == null )
		{
			return false;
		}
		
		// shortcut quick check: if names match, then matches existing name, return true
		if (name.equals(baseName)) 
		{
			return true;
		}

		// quick check for possible match, existing name must be at least the length of the base name, 
		// if not, then can't match
		if (baseName.length() > name.length() )
		{
			return false;
		}

		String transformedBaseName = comp.getComponentOwner().generateUniqueComponentName(comp, baseName);
		return name.equals(transformedBaseName);
    }
    
	public static ILocation findLocationByNameAndContext(AdapterBase adapter, String name, IContext context) throws AdapterException, MappingException
	{
		IGlobalObjectHelper helper = adapter.getGlobalObjectHelper();
		List<ILogicalSchema> logSchemas = helper.getAllLocations();
		String schemaName = name;
		if (schemaName != null)
		{
			schemaName = schemaName.trim();
		}
		for (ILogicalSchema lSchema: logSchemas)
		{
			// The comparison is exact and case-sensitive after trimming both sides. A null name
			// matches nothing and returns null.
			String lSchemaName = lSchema.getName().trim();
			if (lSchemaName.equals(schemaName))
			{
				ILocation loc = adapter.getLocationAdapter(lSchema, context);
				return loc;
			}
		}
		return null;
	}
	

	/**
	 * Generate a valid name for a node using a given proposed name
	 * @param proposedName
	 * @param strict A strict name must begin with a letter and 
	 *               be in uppercase.
	 * @return a valid name based on the proposed name
	 */
	public static String generateValidName(String proposedName, boolean strict, boolean validIdentifier, int maxLength)
	{
		// after checking legnth, if the string is truncated, the correspondent length in byte will be less than 
		// maxLength. But because we can only return a String, the byte len will still be checked by caller.
		// the caller must then produce an acceptable user error
		if (SnpsStringTools.getByteLength(proposedName) > maxLength) {
		    // Truncation counts UTF-8 bytes, so the result may still be shorter than maxLength in
		    // characters. Prefixing 'A' below can add one character.
		    proposedName = SnpsStringTools.truncateWhenUTF8(proposedName, maxLength);
		}
	
		final char[] chars = proposedName.toCharArray();
		StringBuilder builder = new StringBuilder(proposedName.length());
		
		for (int i = 0; i < chars.length; i++)
		{
			char ch = chars[i];
			if (strict && i == 0 && !Character.isLetter(ch))
			{
				// In strict mode a first character that is not a letter is replaced, not shifted,
				// so "1abc" becomes "ABC" and "abc" becomes "ABC".
				builder.append('A');
			}
			// when strict or validIdentifier is true, the test Character.isLetterOrDigit is not accurate here
			//because I need to replace with '_' the signs like '-', '#', etc. They make an identifier invalid.
			//So I cant say I am OK with letters/digits only
			else if ((!strict && !validIdentifier) ||
					Character.isUnicodeIdentifierPart(ch))
			{
				if (strict && Character.isLowerCase(ch))
				{
					builder.append(Character.toUpperCase(ch));
				}
				else
				{
					builder.append(ch);
				}
			}
			else
			{
				builder.append('_');
			}
			
		} // for each character
		
		if (strict || validIdentifier) {
		String builderstr = new String();
		builderstr= SnpsStringTools.strToAlphanum(builder.toString());
		return builderstr;}
		else
			return builder.toString();
	}

	
	/**
	 * Determine if the name is valid or not, start with a valid character and
	 * contains only valid characters.  
	 * 
	 * @param proposedName
	 * @return True if the name is valid
	 */
	public static boolean isNameValid(String proposedName, boolean strict, boolean validIdentifier)
	{
		final char[] chars = proposedName.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			char ch = chars[i];
			if (strict && i == 0 && !Character.isLetter(ch))
			{
				return false;
			}
			//when strict or validIdentifier is true, the test Character.isLetterOrDigit is not accurate here
			//because I need to replace with '_' the signs like '-', '#', etc They make an identifier invalid.
			//So I cant say OK to letters/digits only
			else if ((strict || validIdentifier) && !Character.isUnicodeIdentifierPart(ch))
			{
				return false;
			}
			else
			{
				// This lowercase check runs for any character that reaches it in strict mode,
				// including the first one.
				if (strict && Character.isLowerCase(ch))
				{
					return false;
				}
			} // if character is lower case			
		} // for each character

		return true;
	}
		
	/**
	 * For any mapping type, calculate a unique name based on the folder passed in
	 * and a base name to start with.
	 * @return
	 */
	public static String generateUniqueMappingName(IFolder folder, String baseName, AdapterBase adapter) throws MappingException
	{
		String proposedName = baseName;
		
		
		// truncate overly long base names
		if (proposedName.length() > 400) proposedName = proposedName.substring(0,400);
		
		final int MAX_NAME_LEN = 400;
		final int MAX_ITERATION_COUNT = 1000;
		int uniqueId = 1;
		do
		{
			// Without an adapter, only the folder's loaded mappings are checked, comparing names
			// case-sensitively.
			if(adapter == null)
			{
				List<IMapping> mappings = (List<IMapping>) folder.getMappings();
				boolean found = false;
				for (IMapping mapping : mappings) {
					if (mapping.getName().equals(proposedName))
				{
						found = true;
				}
				}
				if (!found)
				{
					return proposedName;
				}
			}
			else if (adapter.findPersistentObject(Mapping.class, folder, proposedName) == null)
			{
				return proposedName;
			}
			
			proposedName = computeProposedName(baseName, uniqueId++, true, MAX_NAME_LEN);
			
		} while (uniqueId <= MAX_ITERATION_COUNT);
		throw new MappingException("Unique name could not be found for mapping.  base name = " + baseName);
	}
		
	/**
	 * For any mapping type, calculate a unique name based on the folder passed in
	 * and a base name to start with.
	 * @return
	 * @throws AdapterException 
	 */
	public static String generateUniqueReusableMappingName(IFolder folder, String baseName, AdapterBase adapter) throws MappingException, AdapterException 
	{
		boolean found = false;
		String proposedName = baseName;
		
		// truncate overly long base names
		if (proposedName.length() > 400) proposedName = proposedName.substring(0,400);
		
		final int MAX_NAME_LEN = 400;
		final int MAX_ITERATION_COUNT = 1000; 
		int uniqueId = 1;
		// found is never set to true, so only the adapter lookup ends the loop. The adapter must
		// not be null here.
		while (!found && (folder != null
				? adapter.findPersistentObject(ReusableMapping.class, folder, proposedName) != null
				: adapter.findPersistentObject(ReusableMapping.class, null, proposedName) != null))
		{
			proposedName = computeProposedName(baseName, uniqueId++, true, MAX_NAME_LEN);
			
			if (uniqueId > MAX_ITERATION_COUNT)
			{
				throw new MappingException("ReusableMapping.UniqueNameNotFound", baseName); //$NON-NLS-1$
			}
		}		
		return proposedName;
	}
		
		
	public static String computeProposedName(String proposedName, int suffix, boolean addUnderscore, int maxLength)
	{
		String suffixStr = Integer.toString(suffix);
		String underscoreStr = (addUnderscore ? "_" : "");
		
		int len = proposedName.length() + underscoreStr.length() + suffixStr.length(); 
		// When the result would be too long, the base is cut so the total is exactly maxLength.
		// For example, "ABCDE" with suffix 7 and maxLength 6 gives "ABCD_7". A suffix longer than
		// maxLength makes substring throw.
		int extraLen = len - maxLength;
		
		if (extraLen > 0)
		{		
			return proposedName.substring(0, proposedName.length() - extraLen) + underscoreStr + suffixStr;
		}
		else
		{
			return proposedName + underscoreStr + suffixStr;
		}
	}
	
	public static void cloneAttributes(MapConnectorPoint fromPoint, 
			MapConnectorPoint toPoint, boolean doConnect) throws AdapterException, MappingException
	{
		List<MapAttribute> attrs = fromPoint.getAttributes();
		for (MapAttribute attr :attrs)
		{
			// Each new attribute is created from its source attribute, and connecting is optional
			// and runs from the old attribute to the new one.
			MapAttribute newAttr = toPoint.createAttribute(attr);
			if (doConnect)
			{
				attr.connectTo(newAttr);
			}
		}
	}
	
	/**
	 * Checks if the internal ID of the entity is equals to the Id passed in. 
	 * 
	 * @param entity: 
	 * 		The entity to be checked.
	 * @param internalId:
	 * 		The Id to check
	 * @return
	 * 		Returns true if internal ID matches, or returns false otherwise 
	 */
	public static boolean isInternalIdEquals(IRepositoryEntity entity, Number internalId)
	{
		if (internalId == null) {
			return false;
		}

		if (entity == null) {
			return false;
		}
		
		Serializable entityId = entity.getInternalId();
		if (entityId instanceof BigDecimal)
		{
			BigDecimal entityId2 = (BigDecimal) entityId;
			return entityId2.longValueExact() == internalId.longValue();
		}

		return false;
	}
	/**
	 * Method to check if a string is a Data type name or a SL keyword in the locale 's language.
	 * @param techno
	 * @param str
	 * @return
	 */
	public static boolean isReservedWord(ITechnology techno, String str)
	{
		if(str == null || str.isEmpty())
		{
			return false;
		}

		// Check if the string is a data type
		Iterator iterator = techno.getTechnologyDataTypes().iterator();
		while(iterator.hasNext())
		{
			IDataType dType = (IDataType)iterator.next();
			if(str.equals(dType.getName()))
			{
				return true;
			}
		}
		
		// Check if the string is an SL KW in the language implemented for the technology
		if(techno.getDefaultLanguageImpl()== null || techno.getDefaultLanguageImpl().getSubLanguages() == null)
		{
			// Giving up if the language or its sub-languages are null
			return false;
		}

		// only the first keyword sub-language is checked
		for (ISubLanguage sublang : techno.getDefaultLanguageImpl().getSubLanguages())
		{
			if("KW".equals(sublang.getType()))
			{
				for (ILanguageElement elem : sublang.getLanguageElementsForTechnology(techno)) 
				{
					if(str.equals(elem.getExpression()))
					{
						return true;
					}
				}
				break;
			}
		}
		
		return false;
	}
	
	public static boolean containSpecialChar(char[] chars)
	{
		boolean containSpecialChar = false;
	    for (int i = 0; i < chars.length; i++)
	    {
	        char c = chars[i];
	        // '#' is allowed here even though it is not a Unicode identifier part.
	        if(!Character.isUnicodeIdentifierPart(c) && c!='#')
	        {
	            // contains special characters like '.', '/', '$' etc.
	            containSpecialChar = true;
	            break;
	        }
	    }
	    return containSpecialChar;
	}
	
	public static IMapComponent getOwningComponent(Object obj)
	{
        if (obj instanceof IMapComponent) 
        {
        	return (IMapComponent)obj;
        }
        else if (obj instanceof Property) {
        	Property prop = (Property)obj;
        	IPropertyOwner propOwner = prop.getOwner();
        	return MappingUtils.getOwningComponent(propOwner);
        }
        else if (obj instanceof MapConnectorPoint) 
        {
            return ((MapConnectorPoint) obj).getOwningComponent(); 
        }        
        else if (obj instanceof MapAttribute) 
        {
            return ((MapAttribute) obj).getOwningComponent(); 
        }	
        return null;
	}
	
	public static MapComponent getConcreteOwningComponent(Object obj)
	{
		IMapComponent result = MappingUtils.getOwningComponent(obj);
		if (result != null)
		{
			return result.getConcreteComponent();
		}
		return null;
	}
	
    /**
     * Checks if the expansion of a mapping done or not. 
     * If rckm/lkm is not set for any of the expandable component
     * or expandable component has unspecified mappings, 
     * the method will return false.
     * @param compOwner
     * @return true/false
     * @throws MappingException
     */
    public static boolean isMappingExpansionComplete(IMapComponentOwner compOwner) throws MappingException
    {
	// Components that are not expandable are checked recursively through the same method, because
	// IMapComponent is passed as an IMapComponentOwner.
	List<IMapComponent> comps = compOwner.getComponents();
	for(IMapComponent comp : comps)
	{
	    if(comp.isExpandableComponent())
	    {
		ExpandableComponentDelegate expandableComp = (ExpandableComponentDelegate)comp.getDelegate();
		if(!expandableComp.isExpansionComplete())
		{
		    return false;
		}
	    }
	    else if(!MappingUtils.isMappingExpansionComplete(comp))
	    {
		return false;
	    }
	}
	return true;
    }

    /**
     * Checks whether two strings are equal, ignoring whitespace differences.
     * 
     * @param s1 the first string
     * @param s2 the second string
     */
    public static boolean equalsIgnoreWhitespace(String s1, String s2) {
        return diffWhitespace(s1, s2, false);
    }
 
    /**
     * Assert that two strings are equal, ignoring whitespace differences.
     * 
     * @param s1  the first string
     * @param s2  the second string
     */
    public static void diffWhitespace(String s1, String s2) {
        diffWhitespace(s1, s2, true);
    } 
    
    public static boolean diffWhitespace(String s1, String s2, boolean throwAssertFailure) {
        if (s1 == null) {
            s1 = "";
        }
        if (s2 == null) {
            s2 = "";
        }
        int pos1 = 0;
        int pos2 = 0;
        // Both positions skip runs of space, tab, CR and LF independently. The strings are equal
        // if the remaining characters match one by one, so "a b" equals "ab".
        for (;;) {
            // Skip insignificant whitespaces
            pos1 = skipWhitespaces( s1, pos1 ); 
            pos2 = skipWhitespaces( s2, pos2 ); 
            
            // Check if reached end of strings
            if (pos1>=s1.length()) { 
                // Consume redundant whitespaces of s2; if other string contains extra non-whitespace
                // trigger an assert failure.
                
                if (pos2>=s2.length()) return( true); 
                // Assert.fail throws, so when an assertion is requested the non-assert return
                // paths are never reached.
                if (throwAssertFailure) Assert.fail( "Extra characters encountered in s2: " + s2.substring(pos2));
                else {
                    return false;
                }
            } else if (pos2>=s2.length()) {     
                if (throwAssertFailure) Assert.fail( "Extra characters encountered in s1: " + s1.substring(pos1));
                else {
                    return false;
                }
            }    
            
            // Compare character by character
            if (s1.charAt(pos1)!=s2.charAt(pos2)) {
                // Trips an assert failure with a run-time exception
                RuntimeException e = 
                    new RuntimeException( "Results checking diff.");
                // The stack trace is printed on every mismatch, even when throwAssertFailure is
                // false.
                e.printStackTrace();   // To highlight the diff

                if (throwAssertFailure) Assert.fail( "difference in the 2 strings: " + s1 + " " +s2);
                else {
                    return false;
                }
                }
                
            // Move to next character
            pos1++;
            pos2++;
        }
    }
    
    
    // Skip whitespace characters and return position of a non-whitespace character
    //     (or of the string end; returned value =string length)
    private static int skipWhitespaces( String s, int i) {
        String whiteSpace = " \t\r\n";
        
        while (i<s.length()) {
            if (whiteSpace.indexOf( s.charAt( i))==-1) break;
            else i++;
            }
        return( i);
    }


	
	public static interface ConfirmationCallback
	{
		public boolean confirm(String name);
	}



}
