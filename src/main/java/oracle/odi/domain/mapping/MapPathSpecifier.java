package oracle.odi.domain.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.root.RootIssue;

/**
 * This class keeps track of a path through one or more MapConnectorPoints from the start to the end of the path.
 * The starting point of the path can be:
 * 1) The name of one or more NEW (to be created) MapConnectorPoints on a MapComponent.
 * 2) A specific MapComponent.
 * 3) A specific MapConnectorPoint
 * 4) A specific MapAttribute.
 * 
 * The endpoint of the path will be represented as the last point added to the MapConnectorPoint path list.
 * 
 **/

public class MapPathSpecifier {
    // List of MapConnectorPoints that comprise the path.
    private List<MapConnectorPoint> mPath = new ArrayList<MapConnectorPoint>();
    // List of every MapConnectorPoint that exists on the expanded path (i.e. filled in).
    private List<MapConnectorPoint> mFullPath = new ArrayList<MapConnectorPoint>();
    // If this object specifies a new connector point or source component.
    private MapComponent mStartComponent = null;
    // If this object specifies a new connector point name.
    private String mNewConnectorPointName = null;
    // If this is a brand new path that does not yet exist in the mapping.
    private boolean mIsNewPath = false;
    // The starting source attribute, which is used in the path string to give a more fully qualified name
    private MapAttribute mStartAttribute = null;
    
    public MapPathSpecifier(MapConnectorPoint point) {
        mPath.add(point);
        // Only an output point sets the start component; a path starting at an input point finds
        // its start component from the first point later.
        if (point.isOutputPoint()) {
            mStartComponent = point.getOwningComponent();
        }
    }
    
    public MapPathSpecifier() {}
    
    public MapPathSpecifier(MapAttribute startAttr) {
        mStartAttribute = startAttr;
        MapConnectorPoint startPoint = startAttr.getOwningConnectorPoint();
        mPath.add(startPoint);
        mStartComponent = startPoint.getOwningComponent();
    }
    public MapPathSpecifier(MapComponent startComponent) {
        mStartComponent = startComponent;
        mIsNewPath = true;
        try {
            // The new name is made unique among this component's output points; on failure it
            // stays null and isNewConnectorPointSpecifier returns false.
            mNewConnectorPointName = mStartComponent.generateUniqueConnectorPointName("NEW_OUTPUT", MapConnectorPoint.Direction.OUTPUT);
        }
        catch (MapComponentException e) {
            e.printStackTrace();
        }
    }
    public boolean isNewConnectorPointSpecifier() {
        return ((mStartComponent != null) && (mNewConnectorPointName != null));
    }
    // TODO: Can a new connector point path be converted to contain more than one point if it is only specified with
    // the component and connector point name without specifying the source attribute?
    public boolean isSinglePointSpecifier() {
        return (mPath.size() <= 1);
    }
    public boolean isNewPath() {
        return mIsNewPath; 
    }
    public boolean isAttributePath() {
        return (mStartAttribute != null);
    }
    public void setStartAttribute(MapAttribute startAttr) {
        mStartAttribute = startAttr;
    }
    public MapAttribute getStartAttribute() {
        return mStartAttribute;
    }
    /**
     * mIsNewPath and mNewConnectorPointName are not copied, so a copy of a new-point path is not a
     * new path.
     */
    public MapPathSpecifier(MapPathSpecifier pathSpec) {
        if (pathSpec != null) {
            mPath.addAll(pathSpec.mPath);
            mFullPath.addAll(pathSpec.mFullPath);
            mStartComponent = pathSpec.mStartComponent;
            mStartAttribute = pathSpec.mStartAttribute;
        }
    }
    public void setNewConnectorPointName(String name) {
        mNewConnectorPointName = name;
    }
    public String getNewConnectorPointName() {
        return mNewConnectorPointName;
    }
    // TODO: Should we have the option to always return the IExtractComponent for an extract?
    /**
     * Return the IMapComponent that starts the path.   If the path only specifies the component and the new
     * connector point name with no explicit attribute or connector point specified there is no actual path to the
     * component yet.   In this case we will return the component object to be the starting point of the path.
     * @return  The starting point of the path.
     */
    public IMapComponent getStartComponent() {
        if (mStartComponent == null) {
            // Try to return an IMapComponent based on the path information provided.
            MapConnectorPoint firstPoint = getFirstPathPoint();
            if (firstPoint != null) {
                if (firstPoint.isOutputPoint())
                    return firstPoint.getOwningComponent();
            }
            return null;
        }
        else {
            try {
                // The delegate is preferred; if getting it throws, the component itself is
                // returned.
                return mStartComponent.getDelegate();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return mStartComponent;
        }
    }
    public String getConnectedToString() {
        MapConnectorPoint lastPoint = getLastPathPoint();
        String result = "";
        if (lastPoint != null) {
            if (!lastPoint.isConnected())
                return "";
            // An output end lists every downstream point joined with ", "; an input end gives its
            // own name.
            if (lastPoint.isOutputPoint()) {
                MapConnectorPoint dsPoint;
                List<MapConnectorPoint> downstreamPoints = lastPoint.getDownstreamConnectedPoints();
                for (Iterator<MapConnectorPoint> dsPoints=downstreamPoints.iterator(); dsPoints.hasNext() ;) {
                    dsPoint = dsPoints.next();
                    if (result.length() > 0)
                        result += ", ";
                    result += dsPoint.getFullName();
                }
            }
            else
                result = lastPoint.getFullName();
        }
        return result;
    }
    /**
     * Add a new MapConnectorPoint to the end of this path.   For connectorpoint paths the order is important and
     * typically reflects the foward direction of the path.   For inputpoint paths the order is reversed because
     * the converger components point backwards to their outputs instead of their inputs.
     * @param point          The point to add.
     */
    public void addPoint(MapConnectorPoint point) {
        // Duplicates are ignored, so adding the same point twice leaves the path and the cached
        // full path unchanged.
        if (mPath.contains(point))
            return;
        
        // The cached expansion no longer matches mPath once a point is added, so it is dropped
        // before any early return below can skip the clear.
        mFullPath.clear();
        if (mPath.size() == 0)
            mStartComponent = point.getOwningComponent();
        else {
            // Check to see if this is actually a side branch from somewhere else in the path and not an entire new path.
            MapConnectorPoint prevPoint = mPath.get(mPath.size() - 1);
            try {
                // If prevPoint can be reached from the new point, the new point lies upstream of
                // the current end; appending it would make the path run backwards, so it is
                // ignored.
                if (prevPoint.getAllPathsFrom(point).size() > 0)
                    // new point is backwards along path from prevPoint, so this must be an unintended external connection
                    // to the path.
                    return;
            }
            catch (MappingException ex) {
                ex.printStackTrace();
            }
        }
        IMapComponent pointComp = point.getOwningComponent();
        MapConnectorPoint existingPathPoint;
        List<MapConnectorPoint> computedPath = new ArrayList<MapConnectorPoint>();
        for (int i=0; i < mPath.size(); i++) {
            existingPathPoint = mPath.get(i);
            // A component holds at most one point of each direction on the path: a point with the
            // same direction replaces the old one in place, and an input point on a component
            // whose output is already listed goes just before that output.
            if (pointComp.equals(existingPathPoint.getOwningComponent())) {
                if (point.getDirection() == existingPathPoint.getDirection()) {
                    mPath.set(i, point);
                    return;
                }
                else if (existingPathPoint.isOutputPoint() && point.isInputPoint()) {
                    // Inserting at i moves the existing output point one place later, so the order
                    // stays input then output for that component.
                    mPath.add(i, point);
                    return;
                }
            }
        }
        // Reached only when no listed point shares the component, so the path grows by one.
        mPath.add(point);
    }
    /**
     * Set the entire path by specifying a complete list of all MapConnectorPoints that lead from start to finish
     * for this path.
     * @param pathList   List of points representing this entire path.
     */
    public void setPathList(List<MapConnectorPoint> pathList) {
        // Clearing mFullPath here keeps the cache in step with the new list; setFullPathList can
        // then set it to a known expansion.
        mPath.clear();
        mPath.addAll(pathList);
        mFullPath.clear();
    }
    /**
     * Set the FULL path by specifying a complete list of all MapConnectorPoints that lead from start to finish
     * for this path.
     * @param pathList   List of points representing this entire path.
     */
    public void setFullPathList(List<MapConnectorPoint> pathList) {
        // The given list is trusted as the expansion and is returned as-is by getAllPointsOnPath
        // until mPath changes.
        mFullPath.clear();
        mFullPath.addAll(pathList);
    }
    /**
     * Insert a new MapConnectorPoint at the start of this path.
     * For inputpoint paths this function allows you to back track from the output to the input part of the path
     * when you are building the path.
     * @param point   The point to insert.
     */
    public void insertPointAtStart(MapConnectorPoint point) {
        if (mPath.contains(point))
            return;
        // As in addPoint, the cached expansion no longer matches mPath once a point is inserted,
        // so it is dropped.
        mFullPath.clear();
        mPath.add(0, point);
    }
    /**
     * Get a copy of the list of MapConnectorPoints that make up the path.
     * @return The list.
     */
    public List<MapConnectorPoint> getPath() {
        List<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
        result.addAll(mPath);
        return result;
    }
    /**
     * Get the number of points in our path list.
     * @return The number of MapConnectorPoints in mPath.
     */
    public int getPathLength() {
        return mPath.size();
    }
    /**
     * Get the first point in our path list.
     * @return   The first MapConnectorPoint.   Returns null if the array is empty.
     */
    public MapConnectorPoint getSource() {
        if (mPath.size() == 0)
            return null;
        return mPath.get(0);
    }
    /**
     * Get the nth point in our path list.
     * @param index   Index into the array to return (0 .. mPath.size() - 1).
     * @return        The nth MapConnectorPoint (or null if index out of bounds).
     */
    public MapConnectorPoint getPoint(int index) {
        if (index >= mPath.size())
            return null;
        return mPath.get(index);
    }
    /**
     * Get the last point in our path list.
     * @return   The last MapConnectorPoint in the list.   
     * Returns null if the array is empty.
     */
    public MapConnectorPoint getLastPathPoint() {
        if (mPath.size() == 0)
            return null;
        return mPath.get(mPath.size() - 1);
    }
    
    /**
     * Get the last output point that is on the path list.
     * @return   The final MapConnectorPoint in the path that represents an output point.  If no output point is found
     * null is returned.
     */
    public MapConnectorPoint getLastPathOutputPoint() {
        if (mPath == null)
            return null;
        int index;
        MapConnectorPoint point;
        for (index = mPath.size()-1; index >= 0; index--) {
            point = mPath.get(index);
            if (point.isOutputPoint())
                return point;
        }
        return null;
    }
    
    /**
     * Get the last point of the path list if it is an input point.
     * @return   The final MapConnectorPoint in the path if it is an input point, otherwise null.
     */
    public MapConnectorPoint getFinalInputPoint() {
        MapConnectorPoint lastPoint = getLastPathPoint();
        if (lastPoint != null && lastPoint.isInputPoint())
            return lastPoint;
        return null;
    }
    
    /**
     * Get the input point on the path for a specific IMapComponent. 
     * @param comp   The component to get the path input connector point for.
     * @return       The MapConnectorPoint for the comp input on this path.   If the last point of this path is not
     * connected to the comp, then null is returned.
     */
    public MapConnectorPoint getComponentInputPointOnPath(IMapComponent comp) throws MappingException{
        // The expansion is searched from the end, so the input point nearest the end of the path
        // wins.
        List<MapConnectorPoint> allPoints = this.getAllPointsOnPath(true);
        Collections.reverse(allPoints);
        for (MapConnectorPoint point: allPoints) {
            if (point.isInputPoint() && comp.getInputConnectorPoints().contains(point)) {
                return point;
            }
        }
        return null;
    }
    /**
     * Get name of the starting point of this path.   If the starting point is new then we will return the full name
     * of the starting point.   If the starting point is not new then we will simply return the name of the
     * starting component to indicate that the entire path might change when this point is saved.
     * @return  The name of the starting point of this path.
     */
    public String getStartingPointName() {
        if (getFirstPathPoint() != null) {
            return getFirstPathPoint().getFullName();
        }
        else if (isNewConnectorPointSpecifier()) {
            if (mNewConnectorPointName != null)
                return ((mStartComponent == null) ? "" : mStartComponent.getName() + ".") + mNewConnectorPointName;
            else if (mStartAttribute != null)
                return mStartAttribute.getFullName();
            else if (mStartComponent != null)
                return mStartComponent.getName();
        }
        return "";
    }
    
    /**
     * Create a new connector point according to the input data passed to this object as new connector point path.
     * @return   The new connector point and add it to the path.
     */
    public MapConnectorPoint createNewPoint() {
        // Nothing is created without a name, a component, or permission to add outputs; any
        // failure during creation returns null.
        if ((mNewConnectorPointName == null) || (mStartComponent == null) || !mStartComponent.isAddOutputConnectorPointAllowed())
            return null;
        try {
            MapConnectorPoint result = mStartComponent.createOutputConnectorPoint(mNewConnectorPointName);
            addPoint(result);
            return result;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Get the first point in our path list.
     * @return   The first MapConnectorPoint.   Returns null if the array is empty.
     */
    public MapConnectorPoint getFirstPathPoint() {
        if (mPath.size() == 0)
            return null;
        return mPath.get(0);
    }
    /**
     * Check to see if a given MapConnectorPoint is on our path list.
     * @param point    The MapConnectorPoint to look for.
     * @return         true   Point is on our path.
     * @return         false  Point is not on our path.
     */
    public boolean containsPoint(MapConnectorPoint point) {
        return (mPath.contains(point));
    }
    
    /**
     * Check to see if a given MapConnectorPoint is on this path or a possible path from this path.
     * @param point    The MapConnectorPoint to look for.
     * @return         true if the point is part of this path or a possible path.
     */
    public boolean isPointOnPath(MapConnectorPoint point) throws MappingException {
        if (mPath.contains(point))
            return true;
        List<MapConnectorPoint> points = getAllPointsOnPath(true);
        return points.contains(point);
    }
    /**
     * Get the position of a specified element in this path.
     * @return     The position (0 .. path.size - 1)
     * @return     -1 if the point is not found on the path.
     */
    public int indexOfPoint(MapConnectorPoint point) {
        return mPath.indexOf(point);
    }
    /**
     * Get the count of different pieces that comprise the entire path.
     * @return The number of pieces.
     */
    public int getPathCount() {
        // A known start component counts as one extra piece on top of the listed points.
        int extra = (mStartComponent == null) ? 0 : 1;
        return mPath.size() + extra;
    }
    /**
     * Get a displayable string version of our path.
     * @return A string representation of all the points and components on the path.
     */
    public String toString() {
        return MapPathSpecifier.class.getSimpleName() + " " + getSimplifiedPathString();
    }
    
    /**
     * Get a simplified version of the path that only lists the explicitly defined invocation points on the path.
     * @return    A string representation of the simplified version of the path.
     */
    public String getSimplifiedPathString() {
        MapConnectorPoint point;
        MapComponent comp;
        String pathPointStr = null;
        String prevPathPointStr = null;
        String result = "";
        if (mIsNewPath && (mStartComponent != null)) {
            // Calculate the point name used by the start component for this new potential connector point.   This name
            // may be different from that really used for this new candidate point due to repetitive new point names
            // being requested by the user.   We must display point name computed by the component in the actual
            // path member.
            try {
                // The name is generated again at display time, so the shown name may differ from
                // the stored one when names repeat.
                result = mStartComponent.generateUniqueConnectorPointName(mNewConnectorPointName, MapConnectorPoint.Direction.OUTPUT) + " (NEW)->";
            }
            catch (MapComponentException e) {
                e.printStackTrace();
            }
        }
        if (mStartAttribute != null)
            result += mStartAttribute.getFullName(); 
        for (Iterator<MapConnectorPoint> pointsIt = mPath.iterator(); pointsIt.hasNext(); ) {
            point = pointsIt.next();
            if ((mStartAttribute != null) && point.equals(mStartAttribute.getOwningConnectorPoint()))
                continue;
            comp = point.getOwningComponent();
            // The point name is shown only when the component has several inputs or outputs;
            // otherwise the component name is enough, and repeated names are collapsed.
            if ((comp.getOutputConnectorPointCount() > 1) || (comp.getInputConnectorPointCount() > 1))
                pathPointStr = point.getFullName();
            else
                pathPointStr = comp.getFullName();
            if (!pathPointStr.equals(prevPathPointStr)) {
                if (result.length() > 0)
                    result += "@";
                result += pathPointStr;
                prevPathPointStr = pathPointStr;
            }
        }
        if (result.equals(""))
            result = "EMPTY PATH";
        return result;
    }
    /**
     * Get the string representation of the path that includes all points and components passed by the path.
     * @return      A String representation of the path.
     */
    public String getPathString(boolean fullPath) {
        List<MapConnectorPoint> pointList;
        String result = "";
        if (mIsNewPath && (mStartComponent != null)) {
            // Calculate the point name used by the start component for this new potential connector point.   This name
            // may be different from that really used for this new candidate point due to repetitive new point names
            // being requested by the user.   We must display point name computed by the component in the actual
            // path member.
            try {
                result = mStartComponent.generateUniqueConnectorPointName(mNewConnectorPointName, MapConnectorPoint.Direction.OUTPUT) + " (NEW)->";
            }
            catch (MapComponentException e) {
                e.printStackTrace();
            }
        }
        if (mStartAttribute != null)
            result += mStartAttribute.getFullName(); 
        
        // Get the full expanded path if requested.
        pointList = mPath;
        if (fullPath) {
            try {
                // If the expansion throws, the listed points are shown instead.
                pointList = getAllPointsOnPath(true);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        IMapComponent comp;
        for (Iterator<MapConnectorPoint> pointsIt = pointList.iterator(); pointsIt.hasNext(); ) {
            MapConnectorPoint point = pointsIt.next();
            if ((mStartAttribute != null) && point.equals(mStartAttribute.getOwningConnectorPoint()))
                continue; // skip the starting attribute we already displayed above
            comp = point.getOwningComponent();
            if (result.length() > 0)
                result += "@";
            result += point.getFullName();
        }
        return result;
    }
    
    public List<MapConnectorPoint> getSplitMergeInputs() throws MappingException {
        return getMinimizedPath(true, true);
    }
    public List<MapConnectorPoint> getMinimizedPath() throws MappingException {
        return getMinimizedPath(true, false);
    }
    public List<MapConnectorPoint> getMinimizedPath(boolean isFullyConnected) throws MappingException {
        return getMinimizedPath(isFullyConnected, false);
    }
    
    public List<MapConnectorPoint> getMinimizedPath(boolean isFullyConnected, boolean splitMergeInputsOnly) throws MappingException {
        if (isEmptyPath())
            return new ArrayList<MapConnectorPoint>();
        IMapComponent comp;
        boolean prevSplitMergeFound = false, splitMergeFound = false, pointAdded;
        List<MapConnectorPoint> includePoints = new ArrayList<MapConnectorPoint>();
        List<MapConnectorPoint> splitMergePoints = new ArrayList<MapConnectorPoint>();
        List<MapConnectorPoint> siblings = null;
        MapConnectorPoint currPoint = null;
        MapConnectorPoint currInputPoint = null;
        MapConnectorPoint prevPoint = null;
        MapConnectorPoint prevInputPoint = null;
        List<MapConnectorPoint> allPointsOnPath = getAllPointsOnPath(isFullyConnected);
        for (MapConnectorPoint point : allPointsOnPath) {
            prevPoint = currPoint;
            currPoint = point;
            comp = point.getOwningComponent();
            // Output points are only remembered as prevPoint; the work is done when the following
            // input point is met.
            if (point.isOutputPoint())
                continue; //We will handle the inputpoint when we hit the next component.
            
            prevInputPoint = currPoint;
            currInputPoint = point;
            // An input is split/merge when a sibling input on the same component has a common
            // upstream leaf source that lies on this path.
            splitMergeFound = isSplitMergeInputPoint(point, this);
            
            if (splitMergeFound) {
                splitMergePoints.add(point);
                pointAdded = false;
                // Include prevPoint in the minimized path when it is an output point that is not a split
                // output point on this path.
                try {
                    // The output feeding the split/merge input is kept when it is not itself split
                    // on this path, since that output names the branch; otherwise the input point
                    // is kept.
                    if (!pointAdded &&
                        (prevPoint != null) &&
                        prevPoint.isOutputPoint() &&
                        !isSplitOutputPoint(prevPoint)) {
                        
                        if (!includePoints.contains(prevPoint)) {
                            includePoints.add(prevPoint);
                            pointAdded = true;
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!pointAdded) {
                    // Otherwise some other condition has put this point on the minimized path. 
                    // It could be a shared search path that is off the main path thereby creating a split condition.  
                    // It could be a split condition on the main path somewhere along the way.
                    // Or it could be a synonym condition on the main path somewhere along the way.
                    if (!includePoints.contains(point))
                        includePoints.add(point);
                    else if (!includePoints.contains(prevPoint))
                        includePoints.add(prevPoint);
                }
            }
        }
        // When there are no split/merge points on the path then we will just include the entire path. 
        if ((includePoints.size() == 0) && (mPath != null))
            includePoints.addAll(mPath);
        if (splitMergeInputsOnly)
            return splitMergePoints;
        else 
            return includePoints;
    }
    
    public static boolean isSplitMergeInputPoint(MapConnectorPoint inputPoint) throws AdapterException, MappingException {
        return isSplitMergeInputPoint(inputPoint, null);
    }
    public static boolean isSplitMergeInputPoint(MapConnectorPoint inputPoint, MapPathSpecifier path) throws AdapterException, MappingException {
        boolean splitMergeFound = false;
        IMapComponent comp = inputPoint.getOwningComponent();
        if (inputPoint.isOutputPoint())
            return false;
        List<MapConnectorPoint> siblings = comp.getInputConnectorPoints();
        for (MapConnectorPoint sibling: siblings) {
            if (!sibling.equals(inputPoint)) {
                // Execute this when an input has siblings (more than one input/merge point for the component during the original parse).
                if (isCommonSourcePointFound(inputPoint, sibling, path)) {
                    splitMergeFound = true;
                    break;
                }
            }
        }
        return splitMergeFound;
    }
    /**
     * Check to see if two Merge points share a common source on a particular path.
     * @return   True if a common linked source is found.
     */
    public static boolean isCommonSourcePointFound(MapConnectorPoint point1, MapConnectorPoint point2, MapPathSpecifier path) throws AdapterException, MappingException {
        // This call should always return the one original source (the join key)
        List<MapConnectorPoint> inScopeSources1 = point1.getUpstreamInScopeLeafConnectorPoints();
        List<MapConnectorPoint> inScopeSources2 = point2.getUpstreamInScopeLeafConnectorPoints();
        for (MapConnectorPoint sourcePoint1: inScopeSources1) {
            // With no path given, any shared upstream source counts; with a path, the shared
            // source must also lie on that path.
            if (inScopeSources2.contains(sourcePoint1) && ((path == null) || (path != null && path.isPointOnPath(sourcePoint1)))) {
                return true;
            }
        }
        return false;
    }
    /**
     * Get a displayable string version of the minimized version of our path.
     * A minimized path is the set of components and parts on a fully expanded path where all pass through components and 
     * single path input/output parts are removed.  This path represents the parts of the path that one should
     * consider important for understanding the significant input/output points of the components that this path passes through.
     * @return A string representation of the minimized path.
     */
    public String getMinimizedPathString() {
        return getMinimizedPathString(true);
    }
    
    public String getMinimizedPathString(boolean isFullyConnected) {
        List<MapConnectorPoint> includePoints = null;
        try {
            includePoints = getMinimizedPath(isFullyConnected);
        }
        catch (MappingException ex) {
            ex.printStackTrace();
            // If minimizing throws, the listed path string is used instead.
            return getPathString(false);
        }
        String result = "";
        IMapComponent comp;
        for (Iterator<MapConnectorPoint> includePointsIt = includePoints.iterator(); includePointsIt.hasNext(); ) {
            MapConnectorPoint point = includePointsIt.next();
            comp = point.getOwningComponent();
            if (result.length() > 0)
                result += "@";
            if ((comp.getOutputConnectorPointCount() > 1) || (comp.getInputConnectorPointCount() > 1))
                result += point.getFullName();
            else
                result += comp.getFullName();
        }
        return result;
    }
    /**
     * Check to see if an OutputPoint from this path is connected to more than once.
     * @param point   The output conector point that may have links returning to the same output component.
     * @return        true  The specified point is used more than once on this path to reach a destination.
     * @return        false The specified point is used once (or less often) on this path to reach a destination.
     */
    private boolean isSplitOutputPoint(MapConnectorPoint point) throws MappingException {
        MapConnectorPoint endPoint = getLastPathPoint();
        IMapComponent endPointComponent = (endPoint == null) ? null : endPoint.getOwningComponent();
        // Get all the possible immediate downstream points.
        List<MapConnectorPoint> dsPoints = point.getDownstreamConnectedLeafPoints();
        // If point is connected to fewer than 2 points then it will not provide a split through its output.
        if (dsPoints.size() <= 1)
            return false;
        int candidateCount = 0;
        for (Iterator<MapConnectorPoint> dsPointsIt = dsPoints.iterator(); dsPointsIt.hasNext(); ) {
            MapConnectorPoint dsPoint = dsPointsIt.next();
            // If the final path point is on the dsPoints we counted it.
            if (dsPoint.equals(endPoint)) {
                candidateCount++;
                continue;
            }
            // If the component of the endPoint is one of the other possible downstream points increment our count
            // of candidate paths.
            if (endPointComponent.equals(dsPoint.getOwningComponent())) {
                candidateCount++;
                continue;
            }
            if (endPointComponent.getAllPathsFrom(dsPoint, false).size() > 0)
                candidateCount++;        
        }
        // If this point is used twice on the current path at least then we have found a split output point.
        return (candidateCount > 1);
    }
    
    /**
     * Get the full path between components and points for all points specified on the defined path.
     * @param isFullyConnected false means that the path does not need to specifify every component that it points to
     * and the attribute path could be incomplete.   In such a case the endPoint of the path might not be on the
     * returned list.
     * @return     A list containing every MapConnectorPoint that exists on the path from the start to the end point 
     * for the path.
     */
    private List<MapConnectorPoint> getAllPointsOnPath(boolean isFullyConnected) throws MappingException {
        List<MapConnectorPoint> result = new ArrayList<MapConnectorPoint>();
        // mFullPath is a cache of the expanded path; every method that changes mPath must clear
        // it, or this returns a stale expansion.
        if (mFullPath.size() > 0) {
            result.addAll(mFullPath);
            return result;
        }
        int pathIndex = 1;
        MapConnectorPoint nextFullPathPoint;
        MapConnectorPoint firstPoint = getFirstPathPoint();
        if ((mPath == null) || (firstPoint == null))
            return result;
        MapConnectorPoint nextPathPoint;
        nextFullPathPoint = null;
        
        // Add the single starting point to the path if defined.
        result.add(firstPoint);
        // Each listed point after the first is reached by walking one full-path point at a time
        // from the current position, filling in pass-through components between listed points.
        for (; pathIndex < mPath.size(); pathIndex++) {
            nextPathPoint = mPath.get(pathIndex);
            // The walk ends only when findNextFullPathPoint returns nextPathPoint itself; in the
            // not-fully-connected case it jumps straight there, so the loop still ends.
            while (!firstPoint.equals(nextPathPoint)) {
                nextFullPathPoint = findNextFullPathPoint(firstPoint, nextPathPoint, isFullyConnected, false);
                if (nextFullPathPoint != null)
                    result.add(nextFullPathPoint);
                // A null result would make the next equals call fail, so findNextFullPathPoint
                // must always return a point or throw.
                firstPoint = nextFullPathPoint;
            }
        }
        MapConnectorPoint lastPoint = getLastPathPoint();
        // An input-point end on a component with a single output is treated as that output, so
        // split/merge inputs further downstream still get appended.
        if ((lastPoint != null) && lastPoint.isInputPoint()) {
            MapComponent lastComponent = lastPoint.getOwningComponent();
            if (lastComponent.getOutputConnectorPointCount() == 1)
                lastPoint = lastComponent.getOutputConnectorPoint(0);
        }
        if ((lastPoint != null) && lastPoint.isOutputPoint()) {
            List<MapConnectorPoint> downstreamSplitMergePoints = getDownstreamSplitMergePoints(lastPoint);
            if (downstreamSplitMergePoints != null)
                result.addAll(downstreamSplitMergePoints);
        }
        // The cache is filled only after a complete expansion; a thrown MappingException leaves it
        // empty so the next call tries again.
        mFullPath.addAll(result);
        return result;
    }
    /**
     * Check to see if this is a valid path.
     * @param  isFullyConnected true if we should test for a path to an actual output point.
     * @param  issues An optional output list that, if provided, will tell us what is wrong with the path.
     * @return   true if no exceptin is thrown in trying to create the full path between the startpoint and the end
     * point (or where an end point would be pointed to.
     */
    public boolean isValidPath(boolean isFullyConnected, List<RootIssue> issues) {
        try {
            getAllPointsOnPath(isFullyConnected);
            return true;
        } catch (MappingException ex) {
            if (issues != null)
                issues.add(new RootIssue(ex, this));
            return false;
        }
    }
    
    protected List<MapConnectorPoint> getDownstreamSplitMergePoints(MapConnectorPoint outputPoint) throws AdapterException, MappingException {
        // Projector outputs stop the downstream search and give no split/merge points.
        if (outputPoint.getOwningComponent().isProjector())
            return null;  // Projectors cannot be split points.
        
        List<MapConnectorPoint> result, dsPoints = outputPoint.getDownstreamConnectedLeafPoints();
        
        if ((dsPoints == null) || (dsPoints.size() == 0))
            return null;
        else if (dsPoints.size() > 1)
            // Return null if there is a "split" condition below us. TODO: go deeper to check for false split conditions?
            return null;
        
        MapConnectorPoint dsPoint = dsPoints.get(0);
        result = null;
        if (isSplitMergeInputPoint(dsPoint)) {
            result = new ArrayList<MapConnectorPoint>();
            result.add(dsPoint);
        }
        // The search goes on through components with exactly one output, collecting every
        // split/merge input along that single chain.
        if (dsPoint.getOwningComponent().getOutputConnectorPointCount() == 1) {
            List<MapConnectorPoint> result2 = getDownstreamSplitMergePoints(dsPoint.getOwningComponent().getOutputConnectorPoint(0));
            if (result2 != null) {
                if (result == null)
                    result = new ArrayList<MapConnectorPoint>();
                result.addAll(result2);
            }
        }
        return result;
    }
    /**
     * Grab the next path point that is part of the expanded "full path".  This is necessary because the
     * path is stored with only the 'significant' paths list and all pass through components are eliminated.   
     * @param firstPoint        The previous full path point found.
     * @param nextPathPoint     The nextPathPoint that we are trying to reach from firstPoint.
     * @return                  The next point on the full path.
     * @throws MappingException If the path cannot be completed unambiguously and isFullyConnected is true.
     */
    public MapConnectorPoint findNextFullPathPoint(MapConnectorPoint firstPoint, 
                                                   MapConnectorPoint nextPathPoint,
                                                   boolean isFullyConnected,
                                                   boolean isIncludeProjector) throws MappingException { 
        // Equal points mean the target is reached; getAllPointsOnPath's loop depends on this to
        // stop.
        if (firstPoint.equals(nextPathPoint)) {
            // We found the next point we are looking for!
            return nextPathPoint;
        }
        List<MapConnectorPoint> dsInputPoints, outputPoints, candidatePoints; 
        if (firstPoint.isOutputPoint()) {
            dsInputPoints = firstPoint.getDownstreamConnectedLeafPoints();
            int dsInputPointCount = dsInputPoints.size();
            candidatePoints = new ArrayList<MapConnectorPoint>();
            IMapComponent nextPathPointComp = nextPathPoint.getOwningComponent();
            // If the firstPoint output is only linked to one input, return that input point when it is on the path.
            if (dsInputPoints.size() == 1) {
                MapConnectorPoint dsInputPoint = dsInputPoints.get(0);
                IMapComponent dsInputPointComp = dsInputPoint.getOwningComponent();
                // If the only link is to the next point specified on the path then we must have found the output
                // part of the path point since the only choice is on this path point.
                if (dsInputPoint.equals(nextPathPoint) || dsInputPointComp.equals(nextPathPointComp))
                    return dsInputPoint;
                // The one downstream link must lead to the nextPathPoint.
                if (nextPathPoint.getAllPathsFrom(dsInputPoint, false).size() == 0)
                    throw new MappingException("Internal error in MapPathSpecifier.findNextFullPathPoint, the specified firstPoint is incorrect.");
                int dsInputPointCount2 = dsInputPointComp.getInputConnectorPointCount();
            }
            for (Iterator<MapConnectorPoint> dsInputPointsIt = dsInputPoints.iterator(); dsInputPointsIt.hasNext(); ) {
                MapConnectorPoint dsInputPoint = dsInputPointsIt.next();
                // If the next path point is a direct downstream point of our firstPoint then we must have found
                // a direct link to the next output point anyway.
                if (dsInputPoint.equals(nextPathPoint))
                    return dsInputPoint;
                IMapComponent dsInputPointComp = dsInputPoint.getOwningComponent();
                // If they are both different output points on the same component then use the next path point (assumes
                // that the path is only as specific as it needs to be.   If the next path point is the input part of a
                // component in the future, we will follow the multiple links.
                if (dsInputPointComp.equals(nextPathPointComp) && nextPathPoint.isOutputPoint()) // TODO: We probably can simplify this!
                    return dsInputPoint;
                // Projector components are skipped unless asked for, so a route through them never
                // counts as a candidate.
                if (!isIncludeProjector && dsInputPoint.getOwningComponent().isProjector())
                    continue;
                // Keep dsInputPoint as a candidate if nextPathPoint can be reached from it.
                if (nextPathPoint.getAllPathsFrom(dsInputPoint, false).size() > 0)
                    candidatePoints.add(dsInputPoint);
            }
            // Exactly one route must remain; zero or several throw when full connection is
            // required, otherwise the walk jumps straight to nextPathPoint.
            if (candidatePoints.size() != 1) {
                if (isFullyConnected)
                    throw new MappingException("Path specifier is ambiguously defined.   There are too many (or no) possible downstream candidate points starting from: " + firstPoint.toString());
                else
                    return nextPathPoint;
            }
            return candidatePoints.get(0);
        }
        else {
            // From an input point the walk moves to an output of the same component; a component
            // with one output needs no search.
            outputPoints = firstPoint.getOwningComponent().getOutputConnectorPoints();
            int outputPointCount = outputPoints.size();
            if (outputPointCount == 0) {
                if (isFullyConnected)
                    throw new MappingException("Path specifier is incorrectly defined.   There is no way to complete a path starting from: " + firstPoint.toString());
                else
                    return nextPathPoint;
            }
            else if (outputPointCount == 1)
                // Only one output.   Must have found next output point
                return outputPoints.get(0);
            else {
                candidatePoints = new ArrayList<MapConnectorPoint>();
                for (Iterator<MapConnectorPoint> outputPointsIt = outputPoints.iterator(); outputPointsIt.hasNext(); ) {
                    MapConnectorPoint outputPoint = outputPointsIt.next();
                    if (nextPathPoint.equals(outputPoint)) {
                        candidatePoints.add(outputPoint);
                        continue;
                    }
                    if (!isIncludeProjector && outputPoint.getOwningComponent().isProjector())
                        continue;
                    if (nextPathPoint.getAllPathsFrom(outputPoint, false).size() > 0)
                        candidatePoints.add(outputPoint);
                }
                // Same rule as downstream: one reachable output, or an exception, or a jump to
                // nextPathPoint when gaps are allowed.
                if (candidatePoints.size() != 1) {
                    if (isFullyConnected)
                        throw new MappingException("Path specifier " + getSimplifiedPathString() + " is ambiguously defined.   There are too many (or no) possible output candidate points starting from: " + firstPoint.toString());
                    else
                        return nextPathPoint;
                }
                return candidatePoints.get(0);
            }
        }
    }
    
    /**
     * Check to see if this path matches another path, meaning that it yields the same path as defined by the simpleified path section.
     * Since we can have paths that are defined differently, but they are still 'equal' we can't simply check to see if the list
     * of points in mPath matches that of otherPath's list.   This is especially true for paths that contain split/merge situations.  
     * The split/merge input points are those points on the path that must be processed in order as they always
     * define the route for at least one input on a merge point.   The non split/merge points on the path can simply
     * be ignored since they must appear in a different order and would never form a separate path without the help
     * of a split/merge point.   So we can group all the split/merge points on the path together based on their
     * output point and if those lists are equal then the path is the same.
     * @param  otherPath     The other path to compare against.
     * @return true  if the paths are the same.
     * @return false if the paths are not the same.
     */
    public boolean isMatchingPath(MapPathSpecifier otherPath) throws MappingException {
        return isMatchingPath(otherPath, false);
    }
    
    /**
     * Check to see if this path matches another path, meaning that it yields the same path as defined by the simpleified path section.
     * Since we can have paths that are defined differently, but they are still 'equal' we can't simply check to see if the list
     * of points in mPath matches that of otherPath's list.   This is especially true for paths that contain split/merge situations.  
     * The split/merge input points are those points on the path that must be processed in order as they always
     * define the route for at least one input on a merge point.   The non split/merge points on the path can simply
     * be ignored since they must appear in a different order and would never form a separate path without the help
     * of a split/merge point.   So we can group all the split/merge points on the path together based on their
     * output point and if those lists are equal then the path is the same.
     * @param  otherPath     The other path to compare against.
     * @return true  if the paths are the same.
     * @return false if the paths are not the same.
     */
    public boolean isMatchingPath(MapPathSpecifier otherPath, boolean exactMatchRequired) throws MappingException {
        // A null path matches only an empty one.
        if (otherPath == null)
            return isEmptyPath();
        // First check to see if the simple path represented by mPath is the same as the one represented by otherPath.
        if (mPath.size() == otherPath.mPath.size()) {
            boolean simplePathMatchFound = true;
            int pathIdx = 0;
            for (MapConnectorPoint pathPoint : mPath)
                if (!pathPoint.equals(otherPath.mPath.get(pathIdx++))) {
                    simplePathMatchFound = false;
                    break;
                }
            if (simplePathMatchFound)
                return true;
        }
        // TODO: Alter this part so that it does just does a hierarchical search instead of first computing the insides and ends of each path.
        // Compare the inner split/merge path points so long as they are the same and in the same order.
        List<MapConnectorPoint> splitMergeInputs = getSplitMergeInputs();
        List<MapConnectorPoint> otherSplitMergeInputs = otherPath.getSplitMergeInputs();
        // Otherwise both must have the same split/merge inputs in the same order.
        if (splitMergeInputs.size() != otherSplitMergeInputs.size())
            return false;
        int index = 0;
        for (MapConnectorPoint splitMergeInput : splitMergeInputs) {
            if (!splitMergeInput.equals(otherSplitMergeInputs.get(index)))
                return false;
            index++;
        }
        // At this point, we know that the only thing left to check is the portion after the last split/merge output
        // point.   If the endings are different, we will use the last common output point if it exists otherwise it
        // is not a match.
        if (exactMatchRequired) {
            MapConnectorPoint lastPoint = getLastPathPoint();
            MapConnectorPoint otherLastPoint = otherPath.getLastPathPoint();
            if (!lastPoint.equals(otherLastPoint)) {
                IMapComponent lastPathComp = lastPoint.getOwningComponent();
                IMapComponent otherLastPathComp = otherLastPoint.getOwningComponent();
                if (!lastPathComp.equals(otherLastPathComp)) // component needs to be the same in both cases.
                    return false;
                // There must be exactly 1 path from the lastPathComp output to the last path points.
                if (lastPathComp.getInputConnectorPointCount() > 1)
                    return false;
                if ((lastPoint.isOutputPoint() || otherLastPoint.isOutputPoint()) && (lastPathComp.getOutputConnectorPointCount() > 1))
                    return false;
            }
        }
        return true;
    }
    public boolean isEmptyPath() {
        return mPath.size() == 0;
    }
    
    /**
     * Get the path that matches this one.
     * @param fullPathList   The thorough path list to search for a match for this one.
     * @param path           This path to match.
     * @return               Matching path if it is found
     * @return               null if a match is not found.
     */
    public static MapPathSpecifier getMatchingPath(List<MapPathSpecifier> fullPathList, MapPathSpecifier path) throws MappingException {
        return getMatchingPath(fullPathList, path, false);
    }
    /**
     * Get the path that matches this one.
     * @param fullPathList   The thorough path list to search for a match for this one.
     * @param path           This path to match.
     * @return               Matching path if it is found
     * @return               null if a match is not found.
     */
    public static MapPathSpecifier getMatchingPath(List<MapPathSpecifier> fullPathList, MapPathSpecifier path, boolean exactMatchRequired) throws MappingException {
        MapPathSpecifier matchingPath = null;
        for (MapPathSpecifier fullPath : fullPathList) {
            if (path.isMatchingPath(fullPath, exactMatchRequired)) {
                // A second match is ambiguous: the search is repeated once with exact matching,
                // and if that still finds two, null is returned.
                if (matchingPath != null) {
                    // We found a second matching path, let's try again by check to see if the paths are exactly the same.
                    if (exactMatchRequired)
                        return null;
                    else 
                        return getMatchingPath(fullPathList, path, true);
                }
                matchingPath = fullPath;
            }
        }
        return matchingPath;
    }
    
    public void terminatePathAt(MapConnectorPoint point) throws MappingException {
        if (mPath == null)
            return;
        int pointIndex = mPath.indexOf(point);
        List<MapConnectorPoint> newPath = new ArrayList<MapConnectorPoint>();
        // When the point is not listed, the listed points seen in the expansion up to it are kept;
        // the point itself is kept only if it is also listed.
        if (pointIndex < 0) {
            List<MapConnectorPoint> allPoints = getAllPointsOnPath(true);
            for (Iterator<MapConnectorPoint> allPointsIt = allPoints.iterator(); allPointsIt.hasNext(); ) {
                MapConnectorPoint point2 = allPointsIt.next();
                if (mPath.contains(point2))
                    newPath.add(point2);
                if (point2.equals(point))
                    break;
            }
        }
        else {
            // A listed point keeps everything up to and including itself.
            for (int i=0; i <= pointIndex; i++)
                newPath.add(mPath.get(i));
        }
        // setPathList also clears the cached expansion, so the shorter path is expanded again when
        // needed.
        setPathList(newPath);
    }
    /**
     * Check this path to another object for equality
     * @return true if the path is the same as the other object.
     */
    public boolean equals(Object otherObj) {
        if (!(otherObj instanceof MapPathSpecifier))
            return false;
        MapPathSpecifier otherPath = (MapPathSpecifier) otherObj;
        try {
          // Equality follows isMatchingPath, so paths with different point lists can still be
          // equal.
          return this.isMatchingPath(otherPath);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // If matching throws, equality falls back to object identity.
        return super.equals(otherObj);
    }
    
    public int hashCode() {
        // The hash comes from the split/merge inputs, which isMatchingPath compares, so paths that
        // match without identical expansions still hash alike.
        try {
            return getSplitMergeInputs().hashCode();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return mPath.hashCode();
    }
    
    public MapConnectorPoint getDownstreamCP(MapConnectorPoint sourceCP) throws MappingException {
        List<MapConnectorPoint> fullPathList = getAllPointsOnPath(true);
        boolean found = false;
        for (MapConnectorPoint point : fullPathList) {
            // Returns the point right after sourceCP in the expansion, or null when sourceCP is
            // last or absent.
            if (found) 
                return point;
            if (point.equals(sourceCP)) {
                found = true;
            }
        }
        return null;
    }
    /**
     * Return only the portion of the path from before, up to, and sometimes including newEndPoint.   This portion
     * will include all points up the to the first point encountered that cannot be used further upstream from 
     * newEndPoint
     * @param newEndPoint        The loose MapConnectorPoint that represents a new potential end point for our path
     * @param includeEndPoint    Use true if you want the endpoint to be included as a part of the returned path.
     * @return                   A copy of the path from the begining of this path up to the new endpoint as specified.
     */
    public MapPathSpecifier getPathPortion(MapConnectorPoint newEndPoint, boolean includeEndPoint) throws MappingException {
        // A null end point returns this object itself, not a copy.
        if (newEndPoint == null)
            return this;
        List<MapConnectorPoint> pathPoints = getAllPointsOnPath(true);
        IMapComponent endPointComp = newEndPoint.getOwningComponent();
        MapPathSpecifier result = new MapPathSpecifier();
        for (MapConnectorPoint point: pathPoints) {
            // Points are copied from the start until the first one that is not in scope for
            // newEndPoint.
            if (!point.isInScopeFor(newEndPoint, true))
                break;
            result.addPoint(point);
        }
        if (newEndPoint.equals(result.getLastPathPoint())) {
            // A removal here does not clear result's mFullPath; the result has not been expanded
            // yet, so the cache is still empty.
            if (!includeEndPoint)
                result.mPath.remove(result.mPath.size() - 1);
        }
        else {
            if (includeEndPoint)
                result.addPoint(newEndPoint);
        }
        return result;
    }

    /**
     * Check to see if a given path exists (partially) on this path.  
     * @return  true if the otherPath exists, at least partially in this path.
     * @throws MappingException 
     */
    public boolean containsPath(MapPathSpecifier otherPath) throws MappingException {
        // Both expansions are computed first so the mFullPath caches below are filled.
        getAllPointsOnPath(true);
        otherPath.getAllPointsOnPath(true);
        // Containment is strict: a path never contains one whose expansion is as long as or longer
        // than its own.
        if (mFullPath.size() <= otherPath.mFullPath.size())
            return false;
        for (MapConnectorPoint point : otherPath.mFullPath)
            if (!mFullPath.contains(point))
                return false;
        return true;
    }
}
