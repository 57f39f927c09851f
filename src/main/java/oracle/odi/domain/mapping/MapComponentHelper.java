package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.component.Dataset;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.registration.ComponentRegistryHelper;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;

public class MapComponentHelper
{

   static ComponentRegistryHelper _registryHelper = null;

   public static ComponentRegistryHelper getComponentRegistryHelper(AdapterBase _adapterBase)
   {
      // This is a lazy, unsynchronized static cache. The adapter passed on the first call decides
      // the helper for all later calls, and later adapters are ignored.
      if (_registryHelper == null)
      {
         _registryHelper = ComponentRegistryHelper.getInstance(_adapterBase);
      }
      return _registryHelper;
   }
   
   public static IMapComponent addFilterToSource(MapComponentOwner owner, String sourceName, String name, String filterCondition)
      throws MappingException, AdapterException
      {
         IMapComponent source = findSource(owner, sourceName);
         return addFilterToSource(source, name, filterCondition);
      }
   

   public static IMapComponent addFilterToSource(IMapComponent source, String name, String filterCondition)
   throws MappingException, AdapterException
   {

      // The insertion point is computed before the filter is created, so the new filter cannot
      // appear in the chain being walked.
      IMapComponent lastStackable = getLastSourceStackable(source);
      IMapComponentOwner owner = source.getComponentOwner();

      // For a Dataset owner, conversion is switched off while the filter condition is set, then
      // switched back on and validated. Components owned by a Dataset are not wired by
      // insertComponentAfter.
      FilterComponent newFilter = (FilterComponent) owner.createComponent( "FILTER", name);
      
      //Suspend the validations
      
      if (owner instanceof Dataset)
         ((Dataset) owner).setConversionNeeded(false);
      else 
         insertComponentAfter(lastStackable, newFilter);
      
      newFilter.setFilterCondition(filterCondition);
      //Resume the validations
      
      if (owner instanceof Dataset)
      {
         ((Dataset) owner).setConversionNeeded(true);
         ((Dataset) owner).validate();      
      }
      
      return newFilter;
   }


   public static void insertComponentAfter(IMapComponent existingComp, IMapComponent newComp)
   throws MappingException
   {

      // The new component takes over every downstream connection of the existing one, so the
      // existing component must have exactly one output point to reconnect from.
      if (existingComp.getOutputConnectorPointCount() != 1)
         throw new MapComponentException("MapComponentHelper.MultipleOutPointsError" , newComp.getFullName());

      if (newComp.getInputConnectorPointCount() == 1 && newComp.getOutputConnectorPointCount() == 1)
      {

         List<MapConnectorPoint> downstreamConnectedPoints = existingComp.getDownstreamConnectedPoints();
         for ( MapConnectorPoint downstreamPoint : downstreamConnectedPoints)
         {
            // The downstream point is cleared before the new component connects to it. Otherwise
            // it would keep its old link from existingComp and feed from two places.
            downstreamPoint.removeAllConnections();
            newComp.connectTo(downstreamPoint);
         }
         MapConnectorPoint existingOutputPoint = existingComp.getOutputConnectorPoint(0);
         // This link is made last, after the old downstream links have been moved, so the old
         // links are not captured among the downstream points. The resulting chain is existing ->
         // new -> old downstream.
         existingOutputPoint.connectTo(newComp);

      }
      else
      {
         throw new MapComponentException("MapComponentHelper.NewCompnentMoreThanOneIpOrOpError", newComp.getFullName());
      }
   }

   public static IMapComponent findSource(MapComponentOwner owner, String name)
   throws MappingException
   {
      return owner.findComponentOfType(name, "DATASTORE");
   }

   public IMapComponent addExpressionToSource(MapComponent source, String name, String expressionText)
   throws MappingException, AdapterException
   {

      // An existing expression component further down the chain is reused, so repeated calls add
      // attributes to one component instead of stacking new ones.
      IMapComponent exprComp = getExpressionStackable(source); 

      if (exprComp == null)
      {
         exprComp = source.getComponentOwner().createComponent("EXPRESSION", name);
         IMapComponent lastSourceStackable = getLastSourceStackable(source);
         insertComponentAfter(lastSourceStackable, exprComp);
      }

                  
      // The new attribute is named the same as the component name passed in. This holds also when
      // an existing expression component was reused.
      MapAttribute exprAttr = exprComp.getOutputConnectorPoint(0).createAttribute(name);
      exprAttr.setExpressionText(expressionText);

      return exprComp;
   }

   public static IMapComponent getLastSourceStackable(IMapComponent source) throws MapComponentException
   {

      // Follows the chain of stackable components that share the source's owner and returns the
      // last one, where a new component should be inserted. Only the first qualifying downstream
      // component on each level is followed. When none qualifies, the source itself is returned.
      List<IMapComponent> downstreamComps = source.getDownstreamConnectedLeafComponents();
      if (downstreamComps.size() > 0)
      {
         for (IMapComponent downstreamComp : downstreamComps)
         {
            if (isStackable(downstreamComp) && downstreamComp.getComponentOwner().equals(source.getComponentOwner()))
            {
               return getLastSourceStackable(downstreamComp);
            }
         }
      }

      return source;
   }

   public static boolean isStackable(IMapComponent comp) throws MapComponentException
   {
      // Stackable means the component is not a projector, not a join-like multi-input selector and
      // not passive.
      return !comp.isProjector() && !comp.isMultiInputSelector() && !comp.isPassive();
   }


   /** Method to get from a source point the longest series of connections
    * that lead to one or more selector. One path is specified for every
    * connection leading from the source point, so the list of paths 
    * will typically contain as many path specifications as output connections
    * from the source point exist.
    *  
    * @param sourceComponent The source component
    * @return a list of MapPathSpecifier objects describing each path.
    * @throws MapComponentException
    */

   public static List<MapPathSpecifier> getLongestSourceSelectorPaths(IMapComponent sourceComponent)
      throws MapComponentException
   {
      return getLongestSourceSelectorPaths(sourceComponent, true);
   }
   
   /**
    * @param includeJoins -  should the path include join components?
    */
   public static List<MapPathSpecifier> getLongestSourceSelectorPaths(IMapComponent sourceComponent, boolean includeJoins)
      throws MapComponentException
   {
      List<MapConnectorPoint> outputPoints = sourceComponent.getOutputConnectorPoints();
      List<MapPathSpecifier> result = new ArrayList<MapPathSpecifier>();
      for (MapConnectorPoint point : outputPoints)
      {
         result.addAll(getLongestSourceSelectorPaths(point, includeJoins));
      }
      return result;
   }
   
   public static List<MapPathSpecifier> getLongestSourceSelectorPaths(MapConnectorPoint sourceConnector, boolean includeJoins)
      throws MapComponentException
   {
      List<MapPathSpecifier> result = getSourceSelectorPaths(sourceConnector, includeJoins);
      // Longest length starts at 0, so when every path has length 0 all of them are returned. Ties
      // are all kept, so for lengths 2, 4, 4 the two paths of length 4 are returned.
      int longestLength = 0;
      for (MapPathSpecifier pathSpec : result)
      {
         int length = pathSpec.getPathLength();
         if (length > longestLength)
         {
            longestLength = length;
         }
      }
      
      List<MapPathSpecifier> longestResult = new ArrayList<MapPathSpecifier>();
      for (MapPathSpecifier pathSpec : result)
      {
         if (pathSpec.getPathLength() == longestLength)
         {
            longestResult.add(pathSpec);
         }
      }
      return longestResult;
   }


   public static List<MapPathSpecifier> getLongestSourceSelectorPaths(MapConnectorPoint sourceConnector)
      throws MapComponentException
   {
      return getLongestSourceSelectorPaths(sourceConnector, true);
   }
   
   /**
    * Method to get from a source point all paths that end up
    * at one or more selectors. Starting from the source connector point,
    * a MapPathSpecifier is created with the source connector point as the
    * first point on the path. As connections are followed leading to 
    * selector components, further points are added to the MapPathSpecifier
    * which is added to the result. If these connections split into multiple
    * branches, the current point is branched off into a new MapPathSpecifier
    * which is added to the result instead, and so on for further split
    * points. 
    *  
    * @param sourceConnector The source connector point
    * @param includeJoins -  should the path include join components?
    * @return a list of MapPathSpecifier objects describing each path.
    * @throws MapComponentException
    */
   public static List<MapPathSpecifier> getSourceSelectorPaths(MapConnectorPoint sourceConnector, boolean includeJoins)
      throws MapComponentException
   {
      List<MapPathSpecifier> result = new ArrayList<MapPathSpecifier>();
      MapPathSpecifier currentPath = new MapPathSpecifier(sourceConnector);
      internalGetSourceSelectorPaths(currentPath, result, includeJoins);
      // A source with no qualifying downstream component still yields one path holding just the
      // source point.
      if (result.size() == 0)
         result.add(currentPath);
      return result;
   }
   
   protected static void internalGetSourceSelectorPaths(MapPathSpecifier currentPath, List<MapPathSpecifier> result, boolean includeJoins)
      throws MapComponentException
   {
      MapConnectorPoint source = currentPath.getLastPathPoint();
      List<MapComponent> downstreamComps = source.getDownstreamConnectedLeafComponents();
      boolean addedOnePath = false;
      if (downstreamComps.size() > 0)
      {
         // The entry for currentPath, if it is in the list, is the last one on entry. It is
         // replaced by its extended copies on the first branch taken. The top-level call starts
         // with an empty list, so the index is -1 and the starting path is not removed here;
         // getSourceSelectorPaths adds it back only when nothing was found.
         int resultIndex = result.size()-1;
         boolean removedCurrent = false;
         MapPathSpecifier newPath = null;
         for (MapComponent downstreamComp : downstreamComps)
         {
            // Projectors end the walk. Multi-input selectors (joins) are crossed only when
            // includeJoins is true.
            if (!downstreamComp.isProjector() && (includeJoins || !downstreamComp.isMultiInputSelector()))
            {
               List<MapConnectorPoint> cplist = downstreamComp.getOutputConnectorPoints();
               for (MapConnectorPoint cp : cplist)
               {
                  newPath = new MapPathSpecifier(currentPath);
                  result.add(newPath);
                  if (!removedCurrent && resultIndex>=0)
                  {
                     result.remove(resultIndex);
                     removedCurrent = true;
                  }
                  addedOnePath = true;
                  newPath.addPoint(cp);
                  internalGetSourceSelectorPaths(newPath, result, includeJoins);
               }
            }
         }
      }
   }

   /**
    * Method to get from a source point all paths that end up
    * at zero, one or more selectors (still depending on split branches). Starting from the source connector point,
    * a MapPathSpecifier is created with the source connector point as the
    * first point on the path. As connections are followed leading to 
    * selector components, further points are added to the MapPathSpecifier
    * which is added to the result. If these connections split into multiple
    * branches, the current point is branched off into a new MapPathSpecifier
    * which is added to the result instead, and so on for further split
    * points. 
    *  
    * @param source The source component connector point.
    * @return a list of MapPathSpecifier objects describing each path.
    * @throws MapComponentException
    */
   public static List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint source) throws MapComponentException
   {
     return getAllPathsFrom( source, null);
   }

   /**
    * Method to get all paths from a source connector to a target connector.
    * Starting from the source connector point,
    * a MapPathSpecifier is created with the source connector point as the
    * first point on the path. As connections are followed leading to 
    * selector components, further points are added to the MapPathSpecifier
    * which is added to the result. If these connections split into multiple
    * branches, the current point is branched off into a new MapPathSpecifier
    * which is added to the result instead, and so on for further split
    * points. If the target connector point is reached, the process stops
    * for that path. However there may be other path specifiers in the list
    * that do not reach the target - this is valid as the source may map to
    * more than just the target.
    *  
    * @param source The source component connector point.
    * @param endPoint The target component connector point.
    * @return a list of MapPathSpecifier objects describing each path.
    * @throws MapComponentException
    */
   public static List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint source, MapConnectorPoint endPoint) throws MapComponentException
   {
      return getAllPathsFrom(source, endPoint, false);
   }

   /**
    * Method to get all paths from a source connector to a target connector.
    * Starting from the source connector point,
    * a MapPathSpecifier is created with the source connector point as the
    * first point on the path. As connections are followed leading to 
    * selector components, further points are added to the MapPathSpecifier
    * which is added to the result. If these connections split into multiple
    * branches, the current point is branched off into a new MapPathSpecifier
    * which is added to the result instead, and so on for further split
    * points. If the target connector point is reached, the process stops
    * for that path. However there may be other path specifiers in the list
    * that do not reach the target - this is valid as the source may map to
    * more than just the target.
    *  
    * @param source The source component connector point.
    * @param endPoint The target component connector point.
    * @param stopWhenMultiple -  Should the process stop when multiple paths to the target have already been found?
    * @return a list of MapPathSpecifier objects describing each path.
    * @throws MapComponentException
    */
   public static List<MapPathSpecifier> getAllPathsFrom(MapConnectorPoint source, MapConnectorPoint endPoint, boolean stopWhenMultiple) throws MapComponentException
   {
     List<MapPathSpecifier> result = new ArrayList<MapPathSpecifier>();
     List<MapPathSpecifier> finalResult = new ArrayList<MapPathSpecifier>();

     // An input point has no outgoing connections of its own, so the walk starts from each output
     // point of its component. The paths from every output are merged into one result. A component
     // with no output points gives an empty list.
     if( source.isInputPoint() )
     {
       IMapComponent  sourceComp = source.getOwningComponent();
       if( sourceComp.getOutputConnectorPointCount() >= 1 )
       {
         /* Input points such as those found on ExpressionComponent can be used as a source for
          * a getAllPathFrom call.  However, the outputPoint for each of the attributes 
          * of the ExpressionComponent will have connections made to them instead of the input point
          * itself.  This loop handles that by calling internalGetAllPathsFrom for every outputpoint that's part
          * of the ExpressionComponent.  
          */
         List<MapConnectorPoint> targetList = sourceComp.getOutputConnectorPoints();
         for( MapConnectorPoint outputCP : targetList )
         {
            source = outputCP;
            MapPathSpecifier currentPath = new MapPathSpecifier(source);
            List<MapPathSpecifier> outputPointPaths = new ArrayList<MapPathSpecifier>();
            // call internal method
            internalGetAllPathsFrom( currentPath , endPoint, stopWhenMultiple , outputPointPaths, finalResult );
            result.addAll(outputPointPaths);
         }
       }
     }
     else
     {
         MapPathSpecifier currentPath = new MapPathSpecifier(source);
       // call internal method
         internalGetAllPathsFrom( currentPath , endPoint, stopWhenMultiple , result, finalResult );
     }     
     
      return result;
   }
   /**
    * Recursive walk used by getAllPathsFrom. The path list is grown in place: each downstream
    * branch copies currentPath into a new specifier, and the unextended parent entry (the last one
    * in result on entry) is dropped once, so only the extended copies remain. finalResult collects
    * only the paths whose last added point equals endPoint.
    */
   protected static void internalGetAllPathsFrom(MapPathSpecifier currentPath, MapConnectorPoint endPoint, boolean stopWhenMultiple, List<MapPathSpecifier> result, List<MapPathSpecifier> finalResult)
      throws MapComponentException
   {
      if (currentPath == null)
         return ;
         // With stopWhenMultiple, recursion stops once two or more paths have reached endPoint.
         // The caller only needs to know that the count exceeds one, so the result is then
         // incomplete on purpose.
         if (endPoint != null && stopWhenMultiple == true && finalResult.size() > 1 ) 
            return;

      MapConnectorPoint source = currentPath.getLastPathPoint();
      List<MapConnectorPoint> downstreamPoints = null;
         // The index is taken before any branch is added, so it still points at the entry for
         // currentPath when the first branch triggers its removal. An index of -1 means there is
         // no parent entry to remove.
         int resultIndex = result.size()-1;
         boolean removedCurrent = false;
         downstreamPoints = source.getDownstreamConnectedLeafPoints();
      if (downstreamPoints.size() > 0)
      {
         MapPathSpecifier newPath = null;
         for (MapConnectorPoint downstreamPoint : downstreamPoints)
         {
            // Add this path first, without splitting.
            if (endPoint != null && endPoint.equals(downstreamPoint))
            {
               newPath = new MapPathSpecifier(currentPath);
               result.add(newPath);
               finalResult.add(newPath);
               
               newPath.addPoint(downstreamPoint);
               newPath.setFullPathList(newPath.getPath());
               if (!removedCurrent && resultIndex>=0)
               {
                  result.remove(resultIndex);
                  removedCurrent = true;
               }
            }
            else if (downstreamPoint.getOwningComponent().isProjector())
            {
               /*
                *  Now continue with a projector path.
                * If it has no endpoint - evaluate that now
                * And if the Projector is also the target
                * Else add the path without split and use it for the next point
                */
               if ( (endPoint == null) || (endPoint != null && endPoint.getOwningComponent() == null) || (endPoint != null && endPoint.getOwningComponent().equals(downstreamPoint.getOwningComponent())) )
               {
                  newPath = new MapPathSpecifier(currentPath);                  
                  if (endPoint != null && endPoint.equals(downstreamPoint))
                     finalResult.add(newPath); 
                  result.add(newPath);
                  newPath.addPoint(downstreamPoint);
                  newPath.setFullPathList(newPath.getPath());

               }
               if (!removedCurrent && resultIndex>=0)
               {
                  result.remove(resultIndex);
                  removedCurrent = true;
               }
            }
            else
            {
               newPath = new MapPathSpecifier(currentPath);
               if (endPoint != null && endPoint.equals(downstreamPoint))
                  finalResult.add(newPath); 
               result.add(newPath);
               newPath.addPoint(downstreamPoint);
               newPath.setFullPathList(newPath.getPath());
               if (!removedCurrent && resultIndex>=0)
               {
                  result.remove(resultIndex);
                  removedCurrent = true;
               }
               // A non-projector component is crossed by stepping from its input point to each of
               // its output points. Each output starts a new branch, so a component with 3 outputs
               // turns one path into 3.
               IMapComponent downstreamComp = downstreamPoint.getOwningComponent();
               //
               // now continue
               MapPathSpecifier nextCurrentPath = newPath;
               // Reset so that the entry just added for the input point is the one replaced by the
               // output branches below.
               resultIndex = result.size()-1;
               removedCurrent = false;
               boolean hitEndPoint = false;
               // This pre-scan means that when any output of the component is the target, no
               // output branch recurses any further, including the outputs that are not the
               // target.
               for (MapConnectorPoint cp : downstreamComp.getOutputConnectorPoints())
               {
                  if (endPoint != null && endPoint.equals(cp))
                     hitEndPoint = true;
               }
               for (MapConnectorPoint cp : downstreamComp.getOutputConnectorPoints())
               {
                  newPath = new MapPathSpecifier(nextCurrentPath);
                  if (endPoint != null && endPoint.equals(cp))
                     finalResult.add(newPath);                
                  result.add(newPath);
                  newPath.addPoint(cp);
                  newPath.setFullPathList(newPath.getPath());
                  if (!removedCurrent && resultIndex>=0)
                  {
                     result.remove(resultIndex);
                     removedCurrent = true;
                  }
                  if ( !hitEndPoint )
                           internalGetAllPathsFrom(newPath, endPoint, stopWhenMultiple, result, finalResult);
               }
            }
         }
      }
      else
      {
         // A dead end that is not the target is removed from the result. Without a target
         // (endPoint null), every dead-end path is kept.
         if (endPoint != null && !endPoint.equals(source))
         {
            if (!removedCurrent && resultIndex>=0)
            {
               result.remove(resultIndex);
               removedCurrent = true;
            }
         }
      }
   }
   
   /**
    * Method to get the path between two components.
    * Used to find out what components lie between one component and another.
    * @param sourcePoint The source connector point where the path starts.
    * @param targetPoint The target connector point where the path ends.
    * @return MapPathSpecifier describing the path
    * @throws MappingException
    */
   public static MapPathSpecifier getPathBetween(MapConnectorPoint sourcePoint, MapConnectorPoint targetPoint) throws MappingException
   {
      if (sourcePoint==null || targetPoint==null)
         return null;
      // Without stopWhenMultiple all paths are collected. The first one that contains the target
      // is copied and cut at the target, so the stored path list is left unchanged.
      List<MapPathSpecifier> allPathsFromSource = getAllPathsFrom(sourcePoint, targetPoint);
      
      for (MapPathSpecifier path : allPathsFromSource)
      {
         if (path.containsPoint(targetPoint))
         {
            MapPathSpecifier result = new MapPathSpecifier(path);
            result.terminatePathAt(targetPoint);
            return result;
         }
      }
      return null;
   }

   /**
    * Checks if there are multiple paths between two components.
    * @param sourcePoint The source connector point where the path starts.
    * @param targetPoint The target connector point where the path ends.
    * @return boolean indicator
    * @throws MappingException
    */
   public static boolean hasSplitPathBetween(MapConnectorPoint sourcePoint, MapConnectorPoint targetPoint) throws MappingException
   {
      if (sourcePoint==null || targetPoint==null)
      {
         return false;
      }
      // The search stops early after two hits, which is enough to tell whether there is more than
      // one path.
      List<MapPathSpecifier> allPathsFromSource = getAllPathsFrom(sourcePoint, targetPoint, true);
      return allPathsFromSource.size()>1;
   }

   public static IMapComponent getExpressionStackable(IMapComponent source) throws MapComponentException{
      /* If immediate succeeding component is an ExpressionComponent return it else 
       * call the method recursively over its downstream connected component
       */
      
      
      if ("EXPRESSION".equals(source.getTypeName()))
       return source;
      
    List<IMapComponent> downstreamComps = source.getDownstreamConnectedLeafComponents();
    if (downstreamComps.size() > 0)
    {
       // Only the first downstream component is followed, and the search stops at a projector or a
       // multi-input selector.
       IMapComponent downstreamComp = downstreamComps.get(0);
       if(!downstreamComp.isProjector() && !downstreamComp.isMultiInputSelector(  ))
       {
      return  getExpressionStackable(downstreamComp);

       }
    }
    return null;    
  }

   /** Get the original (delegate) ODI map component from a wrapper component if
    * it is a wrapper, or return the same component if not.
    * @param component
    * @return delegate IMapComponent
    * @throws MapComponentException
    */
   public static IMapComponent getDelegate(IMapComponent component) throws MapComponentException
   {
      if (component instanceof MapComponent)
      {
         component = ((MapComponent)component).getDelegate();
      }
      return component;
   }
   /**
    * Checks whether an xreference follows a path to an attribute via a reference as
    * opposed to mapping through to the attribute via component connections.
    * This can occur for example in an expression attribute defined on a component in
    * the same path as the referenced attribute. E.g.
    * ODI Dataset
    * +--dstore
    *    +--FILTER
    * The FILTER component's attributes are references to the attributes in dstore, and
    * the component connections map into these attributes.
    * 
    * @param targetComponent The component that contains attributes that are expected to be connected from the reference component.
    * @param referenceComponent The component that has expression referencing target component attributes.
    * @return boolean true if an explicit reference exists, not an implicit connection.
    * @throws MappingException
    * @throws AdapterException
    */
   public static boolean isReferencePath(IMapComponent targetComponent, IMapComponent referenceComponent) throws MappingException, AdapterException
   {
      List<MapExpressionXRef> targetXRefs = targetComponent.getExpressionReferences();
      return isReferencePath(targetXRefs, referenceComponent);
   }

   /**
    * Checks whether an xreference follows a path to an attribute via a reference as
    * opposed to mapping through to the attribute via component connections.
    * This can occur for example in an expression attribute defined on a component in
    * the same path as the referenced attribute. E.g.
    * ODI Dataset
    * +--dstore
    *    +--FILTER
    * The FILTER component's attributes are references to the attributes in dstore, and
    * the component connections map into these attributes. This also applies to selector
    * components that can only be passive pass-through components.
    * 
    * @param targetXRefs The list of MapExpressionXRef expression references used in the expression.
    * @param referenceComponent The component that has expression referencing target component attributes.
    * @return boolean true if an explicit reference exists, not an implicit connection.
    * @throws MappingException
    * @throws AdapterException
    */

   public static boolean isReferencePath(List<MapExpressionXRef> targetXRefs, IMapComponent referenceComponent) throws MappingException, AdapterException
   {
      List<MapAttribute> refAttrs = new ArrayList<MapAttribute>();
      List<MapExpressionXRef> pendingXRefs = new ArrayList<MapExpressionXRef>();
      pendingXRefs.addAll(targetXRefs);
      // This is a breadth-first expansion. References that land on a selector attribute are
      // followed through that attribute's own expressions, so chains of pass-through selectors are
      // resolved. References with no resolved attribute are skipped. A cycle among selector
      // expressions would loop without end, because visited references are not tracked.
      while (pendingXRefs.size() > 0)
      {
         MapExpressionXRef xref = pendingXRefs.remove(0);
         MapAttribute attr = xref.getReferencedAttribute();
         if (attr != null)
         {
            refAttrs.add(attr);
            if (attr.getOwningConnectorPoint().getOwningComponent().isSelector())
            {
               for (MapExpression expr : attr.getExpressions())
               {
                  pendingXRefs.addAll(expr.getCrossReferences());
               }
            }
         }
      }

      List<MapAttribute> inScopeAttributes = referenceComponent.getProjectedAttributes();
      // A match with any referenced attribute, at any depth, in the projected attributes of
      // referenceComponent counts as a reference path. An empty reference list gives false.
      for (MapAttribute attr : refAttrs)
      {
         if (inScopeAttributes.contains(attr))
         {
            return true;
         }
      }
      return false;
   }

}
