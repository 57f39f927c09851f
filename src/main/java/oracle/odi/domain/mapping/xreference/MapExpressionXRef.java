package oracle.odi.domain.mapping.xreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapExpressionOwner;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.parser.tree.ObjectRefNode;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.Root;
import oracle.odi.mapping.generation.MapAttributeWithPath;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class manages a cross reference from a mapping expression to another map component in the mapping.
 */
@Entity
public class MapExpressionXRef extends Root implements IMapReferenceOwner {
	// Non-persistent variables
	IExpressionReferencedObject mRefObject = null;		// Cannot be persisted, but can be recovered from persisted variables
	// Internal variables
	private ValueHolderInterface mRefObjectAttr = new ValueHolder();
	/**
	 * Only one of the three referenced-object holders is set for a given reference (attribute,
	 * component or MapReference); getReferencedObject checks them in that order.
	 */
	private ValueHolderInterface mRefObjectComp = new ValueHolder();
	private ValueHolderInterface mRefObjectRef = new ValueHolder();
	// Persistent variables
	String mRefKey = "R0";								// Reference number/key as used in the expression text
	String mRefText;									// Original expression reference text (with reference key and path)
	boolean mIsValid;									// Validity flag
	boolean mIsPersistent = true;
	// Reference owner variables
	private ValueHolderInterface mOwner = new ValueHolder();	// The current owner expression
	// Scoping input point variables
	private ValueHolderInterface mScopingInputPoint = new ValueHolder();
	@Transient // Used for transient mappings
	private MapConnectorPoint mTransientScopingInputPoint;
	@Transient // Used for transient mappings
	private boolean mTransientScopingInputPointValid = false;
	// Reference path variables
	private List<ReferencePathPoint> mRefPathPoints = new ArrayList<ReferencePathPoint>();
	/**
	 * Nothing in this class writes this holder except clearing it in removeAllReferencePathPoints;
	 * the path start is taken from the first entry of mRefPathPoints instead.
	 */
	private ValueHolderInterface mRefPathStartPoint = new ValueHolder();	// Starting point of reference path
	/**
	 * Cached path derived from mRefPathPoints; it must be cleared or replaced whenever the points
	 * change, or getPathSpecifier returns a stale path.
	 */
	@Transient
	private MapPathSpecifier mPathSpecifier = null;
	
	/** Required constructor for JPA **/
	private MapExpressionXRef() {
		super(false);
	}
	
	/**
	 * Primary constructor
	 * 
	 * @param owner
	 * @param modelObj		IModelObject
	 * @param refText		Reference text, which may include the reference text, path, and/or reference key. 
	 * @param refKey		Reference number (e.g. "R0")
	 * @throws MappingException
	 * @throws AdapterException
	 */
	public MapExpressionXRef(MapExpression owner, IModelObject modelObj, String refText, String refKey)
			throws MappingException, AdapterException
	{
		this(owner, modelObj, refText, refKey, true);
	}
	
	/**
	 * Full item constructor
	 * @param owner
	 * @param modelObj
	 * @param refText
	 * @param refKey
	 * @param isPersistent
	 * @throws MappingException
	 * @throws AdapterException
	 */
	public MapExpressionXRef(MapExpression owner, IModelObject modelObj, String refText, String refKey, boolean isPersistent)
			throws MappingException, AdapterException
	{
		super(true);
		mOwner.setValue(owner);
		mIsPersistent = isPersistent;
		
		// The reference is looked up before mRefText and mRefKey are assigned. If it fails, the
		// exception leaves the owner set but no referenced object.
		mRefObject = getExpression().getRootContainer().
			getReference(modelObj, isPersistentReferenceOwner());
		if (mRefObject == null) {
			throw new AdapterException("Cannot create reference to model object: " + modelObj.getQualifiedName());
		}
		// A MapReference goes through the root container so that it is registered under the name
		// "mRefObjectRef"; attributes and components are stored directly. Only attributes also get
		// a back link through addForwardReference.
		if (mRefObject instanceof MapReference) {
			getRootContainer().setReferenceValue(this, "mRefObjectRef", (MapReference)mRefObject);
		} else if (mRefObject instanceof MapAttribute) {
			mRefObjectAttr.setValue((MapAttribute)mRefObject);
			((MapAttribute)mRefObject).addForwardReference(this);
		} else if (mRefObject instanceof MapComponent) {
			mRefObjectComp.setValue((MapComponent)mRefObject);
		}
		mRefText = refText;
		mRefKey = refKey;
	}
	
	/**
	 * Constructor taking the reference text from an ObjectRefNode.
	 * 
	 * @param owner
	 * @param modelObj
	 * @param objRefNode
	 * @param refKey
	 * @throws MappingException
	 * @throws AdapterException
	 */
	public MapExpressionXRef(MapExpression owner, IModelObject modelObj, ObjectRefNode objRefNode, String refKey)
			throws MappingException, AdapterException
	{
		this(owner, modelObj, objRefNode.getFullReferenceName(), refKey);
		
		// This runs after the delegated constructor, so mRefObject is already resolved here; only
		// MapReference targets keep the parse node.
		if (mRefObject instanceof MapReference) {
			((MapReference)mRefObject).setObjectRefNode(objRefNode);
		}
	}
	
	/**
	 * Constructor for an already existing referenced object, without a reference path.
	 * @param refObj	IExpressionReference object
	 * @param refText	Expression reference text
	 * @param refKey	Expression reference key text
	 * @throws MappingException
	 */
	public MapExpressionXRef(MapExpression owner, IExpressionReferencedObject refObj, String refText, String refKey) 
			throws MappingException
	{
		// This overload takes no path, so it passes a null path specifier;
		// setReferencePathSpec(null) leaves the path empty.
		this(owner, refObj, null, refText, refKey);
	}
	
	/**
	 * Constructor for an already existing referenced object with a reference path.
	 * 
	 * @param owner MapExpression
	 * @param refObj IExpressionReferencedObject
	 * @param pathSpec Reference path
	 * @param refText
	 * @param refKey
	 * @throws MappingException
	 */
	public MapExpressionXRef(MapExpression owner, IExpressionReferencedObject refObj, 
			 MapPathSpecifier pathSpec, String refText, String refKey) 
			throws MappingException
	{
		super(true);
		mOwner.setValue(owner);
		// refObj may be null here. In that case no holder is set and getReferencedObject returns
		// null until one is assigned elsewhere.
		mRefObject = refObj;
		
		// Initialize reference path, if applicable
		setReferencePathSpec(pathSpec);
		
		// Add attribute reference, if applicable	
		if (mRefObject != null) {
			if (mRefObject instanceof MapReference) {
				getRootContainer().setReferenceValue(this, "mRefObjectRef", (MapReference)mRefObject);
			} else if (mRefObject instanceof MapAttribute) {
				mRefObjectAttr.setValue((MapAttribute)mRefObject);
				((MapAttribute)mRefObject).addForwardReference(this);
			} else if (mRefObject instanceof MapComponent) {
				mRefObjectComp.setValue((MapComponent)mRefObject);
			}
		}
		mRefText = refText;
		mRefKey = refKey;
	}
	
	public void setRefKey(String value) {
		mRefKey = value;
	}
	
	/**
	 * Retrieve the referenced object
	 * @return IExpressionReferencedObject
	 */
	public IExpressionReferencedObject getReferencedObject() {
		// Each call re-reads the persisted holders and refreshes the transient cache, so
		// mRefObject is usable after loading from the store. If all holders are empty, the
		// previous cached value is returned unchanged.
		MapAttribute refObjectAttr = (MapAttribute)getValueHolderValue(mRefObjectAttr);
		MapComponent refObjectComp = null;
		MapReference refObjectRef = null;
		if (refObjectAttr != null) {
			mRefObject = refObjectAttr;
		} else if ((refObjectComp = (MapComponent)getValueHolderValue(mRefObjectComp)) != null) {
			mRefObject = refObjectComp;
		} else if ((refObjectRef = (MapReference)getValueHolderValue(mRefObjectRef)) != null) {
			mRefObject = refObjectRef;
		}
		return mRefObject;
	}
	
	/**
	 * If it exists, retrieve the referenced output attribute
	 * @return MapAttribute, or null if not applicable.
	 */
	public MapAttribute getReferencedAttribute() {
		// Called for its side effect: it refreshes mRefObject before the instanceof checks below.
		getReferencedObject();
		
		if (mRefObject instanceof MapAttribute)
		{
			return (MapAttribute)getReferencedObject();
		}
		// A MapReference pointing at an attribute also counts as an attribute reference here, but
		// isAttributeReference and getReferencedAttributeWithPath do not treat it that way.
		if (mRefObject instanceof MapReference) {
			MapReference mapRef = (MapReference)mRefObject;
			IModelObject refObj = mapRef.getReferencedObject();
			if (refObj instanceof MapAttribute) {
				return (MapAttribute)refObj;
			}
		}
		return null;
	}
	
	/**
	 * Return a MapAttributeWithPath object (null for all objects other than MapAttributes).
	 * @return MapAttributeWithPath object, or null if not applicable.
	 * @throws AdapterException
	 */
	public MapAttributeWithPath getReferencedAttributeWithPath() throws AdapterException, MappingException {
		getReferencedObject();
		
		if (mRefObject instanceof MapAttribute) {
			return new MapAttributeWithPath((MapAttribute)getReferencedObject(), getPathSpecifier());
		}
		return null;
	}
	
	public boolean isAttributeReference() {
		getReferencedObject();
		return mRefObject != null && mRefObject instanceof MapAttribute;
	}
	
	/**
	 * Return full qualified name of referenced object. For attributes this includes the owning map component
	 * name and the attribute name.
	 */
	public String getQualifiedName() {
		getReferencedObject();
		if (isAttributeReference())
		{
			return getReferencedAttribute().getFullName();
		} else if (mRefObject != null) {
			return mRefObject.getQualifiedName();
		}
		return null;
	}
	
	/**
	 * Return contextual qualified name of referenced object, relative to the component owning the expression.
	 */
	public String getContextualName() {
		getReferencedObject();
		if (isAttributeReference()) {
			// Without an owning component there is no context, so the attribute's qualified name
			// is used instead of a relative one.
			IMapComponent contextComp = (getExpression() == null ? null : getExpression().getOwningComponent());
			return (contextComp == null ? getReferencedAttribute().getQualifiedName() :
				getReferencedAttribute().getContextualName(contextComp));
		}
		if (mRefObject instanceof IMapComponent) {
			IMapComponent comp = (IMapComponent)mRefObject;
			return comp.getFullName();
		} else if (mRefObject != null) {
			return mRefObject.getQualifiedName();
		}
		return null;
	}
	
	/**
	 * Retrieve the reference key (e.g. R1)
	 * @return String
	 */
	public String getRefKey() {
		return mRefKey;
	}
	
	/**
	 * Return the validity flag of this cross reference.
	 * 
	 * @return
	 */
	public boolean isValid() {
		return mIsValid;
	}
	
	public MapConnectorPoint getScopingInputPoint() {
		// The transient copy takes precedence once setScopingInputPoint has been called, so
		// transient mappings never rely on the persisted holder.
		if (mTransientScopingInputPointValid) {
			return mTransientScopingInputPoint;
		}
		return (MapConnectorPoint)getValueHolderValue(mScopingInputPoint);
	}
	
	public void setScopingInputPoint(MapConnectorPoint point) {
		mTransientScopingInputPoint = point;
		mTransientScopingInputPointValid = true;
		// For transient mappings only the in-memory copy is written, which keeps the persistent
		// holder untouched.
		if (! getRootContainer().isTransientMapping()) {
			mScopingInputPoint.setValue(point);
		}
	}
	
	/**
	 * Add a reference path point to the end of the existing path
	 * @param point
	 */
	public void addReferencePathPoint(ReferencePathPoint point) {
		// Duplicate points are ignored. Because of this, the list index equals a point's position
		// only if points are appended in path order.
		if (! mRefPathPoints.contains(point)) {
			mRefPathPoints.add(point);
		}
	}
	
	/**
	 * Removes all reference path points
	 */
	public void removeAllReferencePathPoints() {
		// Points are removed from last to first. The list is a copy, so removing from
		// mRefPathPoints while iterating is allowed.
		List<ReferencePathPoint> points = getOrderedReferencePathPoints();
		Collections.reverse(points);
		
		for (ReferencePathPoint point : points) {
			removePathPoint(point);
		}
		mRefPathStartPoint.setValue(null);
	}
	
	/**
	 * Clears the point to orphan state.
	 * @param point
	 */
	private void removePathPoint(ReferencePathPoint point) {
		point.setOwner(null);
		mRefPathPoints.remove(point);
	}
	
	/**
	 * Retrieve a copy of the list of reference path points.
	 * @return List<ReferencePathPoint>
	 */
	public List<ReferencePathPoint> getReferencePathPoints() {
		List<ReferencePathPoint> points = new ArrayList<ReferencePathPoint>();
		
		points.addAll(mRefPathPoints);
		return points;
	}
	
	/**
	 * Retrieve a pathpoint at a specific position
	 * @param index
	 * @return ReferencePathPoint object, or null if the index is invalid.
	 */
	public ReferencePathPoint getReferencePathPoint(int index) {
		if (mRefPathPoints == null || mRefPathPoints.size() == 0 || mRefPathPoints.size() <= index) {
			return null;
		}
		return mRefPathPoints.get(index);
	}
	
	/**
	 * Replace the current reference path. The existing path points will be removed,
	 * unless the existing path already matches and all its connector points are still owned.
	 * 
	 * @param refPathSpec New reference path (which is converted to ReferencePathPoint objects).
	 * @throws MappingException
	 */
	public void setReferencePathSpec(MapPathSpecifier refPathSpec) throws MappingException {
		ReferencePathPoint prevPoint;
		ReferencePathPoint pathPoint;
		ReferencePathPoint firstPathPoint = null;
		ReferencePathPoint existingPoint;
		int pointIndex;
		int existingPointCount;
		
		MapPathSpecifier existingPathSpec = getPathSpecifier();
		// This shortcut keeps existing ReferencePathPoint objects when the path is unchanged. A
		// point whose connector point has lost its owner forces a full rebuild.
		if (existingPathSpec != null && existingPathSpec.isMatchingPath(refPathSpec, false)) {
			// Assume we have a match and exit (but check that all connector references are live first)
			boolean isValidPath = true;
			List<ReferencePathPoint> existingRefPoints = getReferencePathPoints();
			for (ReferencePathPoint existingRefPoint : existingRefPoints) {
				// A point already orphaned by setOwner(null) has a null connector point, which
				// would make this call throw.
				if (existingRefPoint.getConnectorPoint().getOwner() == null) {
					isValidPath = false;
					break;
				}
			}
			if (isValidPath) {
				return;
			}
		}
		
		// The points are cleared here, so the reuse lookup below always sees an empty list and
		// every point is created anew.
		removeAllReferencePathPoints();
		if (refPathSpec == null) {
			mPathSpecifier = null;
			return;
		}
		
		MapConnectorPoint scopingInputPoint = refPathSpec.getFinalInputPoint();
		List<MapConnectorPoint> pathPoints = refPathSpec.getMinimizedPath();
		prevPoint = null;
		// Because of the clearing above, this list is always empty.
		List<ReferencePathPoint> existingPoints = getOrderedReferencePathPoints();
		existingPointCount = existingPoints.size();
		pointIndex = 0;
		for (MapConnectorPoint point : pathPoints) {
			scopingInputPoint = null;
			existingPoint = (existingPointCount > pointIndex ? existingPoints.get(pointIndex) : null);
			
			// If there's a match, reuse the existing point
			if (existingPoint != null && existingPoint.equals(point)) {
				pathPoint = existingPoint;
			} else {
				// Create a new path point
				pathPoint = new ReferencePathPoint(this, point, prevPoint);
			}
			addReferencePathPoint(pathPoint);
			prevPoint = pathPoint;
			
			if (firstPathPoint == null) {
				firstPathPoint = pathPoint;
			}
			pointIndex++;
		}
		
		// The given specifier is cached as it is, rather than rebuilt from the points, so later
		// getPathSpecifier calls return this same object.
		mPathSpecifier = refPathSpec;
	}
	
	/**
	 * Return the reference string originally passed to
	 * this mapping in the constructor. This may contain a '@' reference
	 * and/or a NEXTVAL/CURRVAL reference suffix.
	 * 
	 * @return Original reference text.
	 */
	public String getOriginalRefText() {
		return mRefText;
	}
	
	/**
	 * Get the current reference text for this object.
	 * If a path is defined, it is appended after '@'. The result
	 * is stored as the new reference text.
	 * 
	 * @return String reference text
	 */
	public String getRefText() throws AdapterException {
		// getReferencedObject may return null, in which case this call throws a
		// NullPointerException. The text built from the live object replaces mRefText as a side
		// effect.
		String result = getReferencedObject().getRefText();
		
		if (result == null) {
			result = mRefText;
		} else {
			MapPathSpecifier pathSpec = getPathSpecifier();
			if (pathSpec != null) {
				// Example: an object ref text "X" with a minimized path "P" gives "X@P".
				result += ("@" + pathSpec.getMinimizedPathString());
			}
		
			mRefText = result;
		}
		return result;
	}
	
	/**
	 * Get the current minimized reference text for this object.
	 * The result is stored as the new reference text.
	 * 
	 * @return String minimized reference text
	 */
	public String getMinimizedRefText() throws AdapterException {
		// Unlike getRefText, no path suffix is appended to the minimized text.
		String result = getReferencedObject().getMinimizedRefText();
		
		if (result == null) {
			result = mRefText;
		} else {
			mRefText = result;
		}
		return result;
	}
	
	@Override
	public IRoot getOwner() {
		return (IRoot)getValueHolderValue(mOwner);
	}
	
	/**
	 * Retrieve the current owner of this cross reference
	 * @return MapExpression
	 */
	public MapExpression getExpression() {
		return (MapExpression)getValueHolderValue(mOwner);
	}
	
	/**
	 * Change the owner reference.
	 * When the owner is cleared, the referenced objects and path points are cleared as well.
	 */
	public void setOwner(MapExpression expr) {
		MapExpression oldOwner = (MapExpression)getValueHolderValue(mOwner);
		
		// Detaching clears every link to the target and the path, so an orphaned cross reference
		// keeps nothing alive.
		if (expr == null) {
			mRefObjectAttr.setValue(null);
			mRefObjectComp.setValue(null);
			// The old owner's root container is used because this object's own container may no
			// longer be reachable once it is detached.
			if (oldOwner != null && oldOwner.getRootContainer() != null) {
				oldOwner.getRootContainer().setReferenceValue(this, "mRefObjectRef", null);
			}
			mScopingInputPoint.setValue(null);
			
			// removeAllReferencePathPoints below also orphans each point, so this loop repeats
			// that step.
			for (ReferencePathPoint refPathPoint : mRefPathPoints) {
				if (refPathPoint != null) {
					refPathPoint.setOwner(null);
				}
			}
			
			removeAllReferencePathPoints();
			mPathSpecifier = null;
		}
		mOwner.setValue(expr);
	}
	
	/**
	 * Return the prefix needed to reference this object within an expression.
	 * @return "" or "@{"
	 */
	public String getReferencePrefix() {
		String result = "";
		String firstChar;
		
		// The check needs at least two characters. For example, "@{R0}" gives "@{" while "@" gives
		// "".
		if (mRefText != null && mRefText.length() > 1) {
			firstChar = mRefText.substring(0, 1);
			if (firstChar.equals("@") && mRefText.charAt(1) == '{') {
				result = "@{";
			}
		}
		return result;
	}
	
	/**
	 * Get required reference suffix.
	 * This is "}" if the reference is inline, otherwise one of the NEXTVAL/CURRVAL strings.
	 * 
	 * @return "}", "+NEXTVAL", "+CURRVAL", ".NEXTVAL", ".CURRVAL", or empty string.
	 */
	public String getReferenceSuffix() {
		String result = "";
		
		if (mRefText != null) {
			// Only the first matching form is used. The underscore forms in the stored text map to
			// "+" suffixes, e.g. "S_NEXTVAL" gives "+NEXTVAL".
			if (mRefText.indexOf(".NEXTVAL") >= 0) {
				result += ".NEXTVAL";
			} else if (mRefText.indexOf(".CURRVAL") >= 0) {
				result += ".CURRVAL";
			} else if (mRefText.indexOf("_NEXTVAL") >= 0) {
				result += "+NEXTVAL";
			} else if (mRefText.indexOf("_CURRVAL") >= 0) {
				result += "+CURRVAL";
			}
		}
		// A closing brace overrides any NEXTVAL/CURRVAL suffix found above. For example,
		// "@{S.NEXTVAL}" gives "}".
		if (mRefText != null && mRefText.length() > 1) {
			char lastChar = mRefText.charAt(mRefText.length() - 1);
			if (lastChar == '}') {
				result = "}";
			}
		}
		return result;
	}
	
	private void postMapChangeEvent(MapChangeEvent event) {
	}
	
	/**
	 * Handle change event and fix the owning expression text if the
	 * referenced object was changed.
	 * 
	 * @param event
	 */
	@Override
	public void handleMapChangeEvent(MapChangeEvent event) {
		// Only events after the change are handled, since fixing the text before the change would
		// use the old state.
		if (event.getTime() == MapChangeEvent.EventTime.BEFORE) {
			return;
		}
		
		if (event.getType() == MapChangeEvent.EventType.UPDATE) {
			// fixExpressionText may fail in the middle of a map change; errors are printed and
			// swallowed so the event dispatch can continue.
			if (event.getObject().equals(getReferencedObject()) )
			{
				try {
					getExpression().fixExpressionText();
				} catch (Exception ex) {
					// Ignore. Any exceptions here may be related to the map changes.
					ex.printStackTrace();
				}
			}
		} else if (event.getType() == MapChangeEvent.EventType.MINIMIZE_REF_TEXT) {
			if (event.getObject().equals(getReferencedObject())) {
				try {
					// This branch only rewrites the text in minimized form; the flags are passed
					// to the owning expression as they stand.
					getExpression().fixExpressionText(true, false);
				} catch (Exception ex) {
					// Ignore. Any exceptions here may be related to the map changes.
					ex.printStackTrace();
				}
			}
		}
	}
	
	public void initializeReference() throws MappingException {
		// This re-registers the back link on the attribute, for example after loading from the
		// store, when the constructor has not run.
		MapAttribute attr = getReferencedAttribute();
		if (attr != null) {
			attr.addForwardReference(this);
		}
	}
	
	public void removeForwardReference() throws MapComponentException {
		MapAttribute attr = getReferencedAttribute();
		if (attr != null) {
			attr.removeForwardReference(this);
		}
	}
	
	/**
	 * Provides a reasonably complete string indicating the owner
	 * and target of this cross reference.
	 */
	@Override
	public String toString() {
		IMapExpressionOwner owner;
		String refObjectText;
		String ownerText;
		
		// The fallback avoids null dereferences while the object is only partly initialised or is
		// being detached.
		if (getExpression() == null || getExpression().getExpressionOwner() == null || getReferencedObject() == null) {
			return super.toString();
		}
		// Report attribute ref objects as full attribute names. (For other object-types, use qualified names.)
		refObjectText = getReferencedObject().getClass().getSimpleName() + " " + 
			(getReferencedAttribute() == null ? getReferencedObject().getQualifiedName() : getReferencedAttribute().getFullName())
			+ "[" + getReferencedObject().getNumericId() + "]";
		
		owner = getExpression().getExpressionOwner();
		ownerText = owner.getClass().getSimpleName() + " " + (owner instanceof MapAttribute ? ((MapAttribute)owner).getFullName() : owner.getName());
		// getPathSpecifier fills the mPathSpecifier cache, so reading the field directly right
		// after that call is valid.
		return getClass().getSimpleName() + "[" + getInternalId() + "] To: " + refObjectText + ", Path: " + (getPathSpecifier() == null ? "null" : mPathSpecifier.getSimplifiedPathString()) + ", Key:" + getRefKey() + ", Owner: " +
			ownerText + ", Expression text: " + getExpression().getText();
	}
	
	@Override
	public String getDisplayableTypeName() {
		return MappingUtils.getTranslatedString("Mapping_Expression_Xref");
	}

	@Override
	public List<MapReference> getAllMapReferences() {
		List<MapReference> result = new ArrayList<MapReference>();
		
		MapReference refObjRef = getRefObjectReference();
		if (refObjRef != null) {
			result.add(refObjRef);
		}
		return result;
	}
	
	@Override
	public List<String> getAllMapReferenceNames() {
		List<String> result = new ArrayList<String>();
		
		result.add("mRefObjectRef");
		return result;
	}

	@Override
	public void setReferenceValue(String refName, MapReference value) {
		if ("mRefObjectRef".equals(refName)) {
			mRefObjectRef.setValue(value);
		} else {
			// Only "mRefObjectRef" is a valid reference name for this class, matching
			// getAllMapReferenceNames; any other name is a programming error.
			throw new RuntimeException("Reference name does not exist in class " + this.getClass().getName() + ":" + refName);
		}
	}

	@Override
	public MapReference getReferenceValue(String refName) {
		if ("mRefObjectRef".equals(refName)) {
			return getRefObjectReference();
		} else {
			throw new RuntimeException("Reference name does not exist in class " + this.getClass().getName() + ":" + refName);
		}
	}

	/**
	 * Return false if this reference is not persistent or has no owner;
	 * otherwise delegate to the owner expression.
	 * @return
	 */
	@Override
	public boolean isPersistentReferenceOwner() {
		// A non-persistent reference stays non-persistent even when its owner expression is
		// persistent.
		if (! mIsPersistent) {
			return false;
		}
		
		MapExpression owner = (MapExpression)getValueHolderValue(mOwner);
		if (owner == null) {
			return false;
		}
		return owner.isPersistentReferenceOwner();
	}
	
	@Override
	public String getFullName() {
		return toString();
	}
	
	/**
	 * Retrieve the current path specifier object for this reference.
	 * This typically returns a pre-existing path specifier, but
	 * if that is not present, it creates one, caches it, and returns it.
	 * 
	 * @return MapPathSpecifier object from reference path points, or null if the path is not defined.
	 */
	public MapPathSpecifier getPathSpecifier() {
		int index;
		
		if (mPathSpecifier != null) {
			return mPathSpecifier;
		}
		ReferencePathPoint startPoint = getFirstPathPoint();
		// With an empty path, or with a first point that has been orphaned, there is no path at
		// all.
		if (startPoint == null || startPoint.getConnectorPoint() == null) {
			return null;
		}
		
		MapConnectorPoint startCP = null;
		MapAttribute referencedAttr = getReferencedAttribute();
		boolean addStartPoint = false;
		// For attribute targets, the path starts at the attribute's own connector point, and the
		// first stored point is added as a second step. For other targets, the first stored point
		// is the start.
		if (referencedAttr != null) {
			startCP = referencedAttr.getOwningConnectorPoint();
			addStartPoint = true;
		} else { 
			startCP = startPoint.getConnectorPoint();
		}
		
		MapPathSpecifier result = new MapPathSpecifier(startCP);
		if (addStartPoint) {
			result.addPoint(startPoint.getConnectorPoint());
		}
		ReferencePathPoint nextRefPoint = startPoint;
		index = 0;
		// Each step looks up the next point by position + 1 in the owner's list. Positions that do
		// not match list indices can skip points or end the walk early.
		while ((nextRefPoint = nextRefPoint.getNextPathPoint()) != null) {
			result.addPoint(nextRefPoint.getConnectorPoint());
			index++;
			// Caps the walk at about 100 steps in case the position links form a cycle.
			if (index > 100) {	// Guard against infinite loops
				break;
			}
		}
		
		mPathSpecifier = result;
		return result;
	}
	
	/**
	 * Return a list of ordered reference path points
	 * 
	 * @return List<ReferencePathPoint>
	 */
	public List<ReferencePathPoint> getOrderedReferencePathPoints() {
		List<ReferencePathPoint> result = new ArrayList<ReferencePathPoint>();
		
		result.addAll(mRefPathPoints);
		return result;
	}
	
	/**
	 * Return first point in reference path.
	 * @return ReferencePathPoint
	 */
	private ReferencePathPoint getFirstPathPoint() {
		if (mRefPathPoints == null || mRefPathPoints.size() == 0) {
			return null;
		}
		return mRefPathPoints.get(0);
	}
	
	/**
	 * Return last point in reference path.
	 * @return ReferencePathPoint
	 */
	private ReferencePathPoint getLastPathPoint() {
		if (mRefPathPoints == null || mRefPathPoints.size() == 0) {
			return null;
		}
		return mRefPathPoints.get(mRefPathPoints.size() - 1);
	}

	/**
	 * Retrieve RefObjectRef. The value should only be non-null for MapReference objects.
	 * @return
	 */
	private MapReference getRefObjectReference() {
		return (MapReference)getValueHolderValue(mRefObjectRef);
	}
	
	public void afterPersistXRef() {
		MapReference refObjRef = getRefObjectReference();
		if (refObjRef != null) {
			// Only a MapReference target needs explicit registration with the root container after
			// persisting; attribute and component targets are stored directly.
			getRootContainer().persistReferenceOwner(this, "mRefObjectRef", refObjRef);
		}
	}
	
	/**
	 * Unpersist map reference 
	 */
	public void afterUnpersistXRef() {
		MapReference refObjRef = getRefObjectReference();
		if (refObjRef != null) {
			refObjRef.unpersistReferenceOwner(this, "mRefObjectRef");
		}
	}
} // MapExpressionXRef
