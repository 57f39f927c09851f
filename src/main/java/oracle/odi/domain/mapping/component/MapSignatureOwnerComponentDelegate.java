/*
 * Abstract delegate for a component that stands in for a signature owner, such as a reusable
 * mapping, and mirrors that owner's INPUTSIGNATURE and OUTPUTSIGNATURE components as its own input
 * and output connector points. customSyncComponent runs the input sync and then the output sync
 * and joins their change lists, each sync guarded by its own in-progress flag. Validation,
 * containsTarget and getReferencingComponents walk connector points and attribute references
 * across the owner boundary, recursing into signatures and nested signature owners. Subclasses
 * supply getSignatureOwner, which the sync, validation, containment and location methods all call.
 */
package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObjectChange;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.IMapSignatureOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentDelegate;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MapRootContainer.MappingChange;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IMappingObject;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;

public abstract class MapSignatureOwnerComponentDelegate extends DefaultDelegate implements IMapSignatureOwnerHolder {

	/**
	 * Property key written by setSubSelect as a boolean; it is set only after the connector point
	 * checks there pass.
	 */
	public final static String PROPKEY_SUBSELECT_ENABLED = "SUBSELECT_ENABLED";

	protected MapSignatureOwnerComponentDelegate(MapComponent pComponent)
	throws MappingException {
		super(pComponent);
	}
	
	protected MapSignatureOwnerComponentDelegate(
			IMapComponentOwner pOwner,
			String pComponentTypeName,
			String pName)
	throws MappingException, AdapterException {
		// The owner is cast to MapComponentOwner, so an owner of any other IMapComponentOwner
		// implementation fails here with a ClassCastException.
		super((MapComponentOwner) pOwner, pComponentTypeName, pName);
	}
	
	protected MapSignatureOwnerComponentDelegate(MapComponentType type) throws MapComponentException {
		super(type);
	}
	
	/**
	 * To be overridden in concrete class.
	 */
	@Override
	public abstract IMapSignatureOwner getSignatureOwner() throws MapComponentException, AdapterException;
	
	@Override
	public List<MappingChange> customSyncComponent(
			boolean resetCachedSyncStates, 
			boolean includeDeletions) throws MappingException, AdapterException {
		// Input point changes always come before output point changes in the returned list, and
		// both flags are passed through unchanged.
		List<MappingChange> result = new ArrayList<MappingChange>();
		
		List<MappingChange> inputCPChanges = syncInputConnectorPoints(resetCachedSyncStates, includeDeletions);
		result.addAll(inputCPChanges);
		
		List<MappingChange> outputCPChanges = syncOutputConnectorPoints(resetCachedSyncStates, includeDeletions);
		result.addAll(outputCPChanges);
		
		return result;
	}

	/**
	 * Reentrancy guards: each is true only while its sync runs and is reset in a finally block, so
	 * a nested call made during a sync returns an empty list instead of syncing the same points
	 * again.
	 */
	private boolean mSyncInputCPsInProgress = false;
	private boolean mSyncOutputCPsInProgress = false;

	/**
	 * Empty hook called once for each connector point after it has been matched and synced with
	 * its signature; subclasses may override it to bind the point further.
	 */
	protected void setCPBoundObject(MapConnectorPoint cp,
			IMapComponent signatureComp) throws MappingException, AdapterException {
	};
	
	protected SignatureComponentDelegate getBoundSignature(MapConnectorPoint cp) throws MappingException, AdapterException {
		// The point must already be bound to an IMapComponent whose delegate is a
		// SignatureComponentDelegate, or the casts throw.
		IMapComponent boundComp = (IMapComponent) cp.getBoundObject();
		return (SignatureComponentDelegate) boundComp.getDelegate();
	};
	
	/**
	 * This method will synchronize the InputConnectorPoints collection with the InputSignatures collection of the referenced
	 * signature owner.
	 * For each signature found in the referenced object, we will either update a pre-existing matching inputConnectorPoint,
	 * or create a new one as required.
	 * If an inputConnectorPoint exists for which no corresponding signature is found, it is reported as deleted.
	 * @param pResetCachedSyncStates specifies whether cached synchronization states should be reset.
	 * @param pRecurseOnInputScope specifies whether inputConnectorPoints without a matching signature are actually removed.
	 * @return the list of changes to inputConnectorPoints.
	 */
	protected List<MappingChange> syncInputConnectorPoints(boolean pResetCachedSyncStates, boolean pRecurseOnInputScope) {
		List<MappingChange> result = new ArrayList<MappingChange>();
		
		// A call made while this sync is already running gets an empty change list and changes
		// nothing.
		if (mSyncInputCPsInProgress) return result;
		
		mSyncInputCPsInProgress = true;
		try {
			// getRealObject gives the owner whose INPUTSIGNATURE components are listed below; the
			// points are matched against those components.
			IMapSignatureOwner reusableMapping = getSignatureOwner().getRealObject();
			getSignatureOwner();

			// Keyed by signature delegate, so each existing point can be found from the signature
			// it is bound to; the linked map keeps point order.
			HashMap<InputSignature, MapConnectorPoint> inputTable = new LinkedHashMap<InputSignature, MapConnectorPoint>();

			List<MapConnectorPoint> inputCPs = getInputConnectorPoints();
			List<MapConnectorPoint> toBeRemovedCPs = new ArrayList<MapConnectorPoint>();
			// Every existing point starts out as a removal candidate and is taken off the list
			// only when a signature matches it, so the points left over afterwards are the
			// orphans.
			for (MapConnectorPoint inputCP : inputCPs) {
				SignatureComponentDelegate signatureComp = getBoundSignature(inputCP);
				if (signatureComp != null)
					inputTable.put((InputSignature) signatureComp.getDelegate(), inputCP);
				toBeRemovedCPs.add(inputCP);
			}
			List<IMapComponent> isComps = reusableMapping.getAllComponentsOfType("INPUTSIGNATURE");
			for (IMapComponent mapComponent : isComps) {
				InputSignature is = (InputSignature) mapComponent.getDelegate();
				MapConnectorPoint cp = inputTable.get(is);
				// No point is bound to this signature yet: one is created with the signature's
				// name and bound to it. The INSERT change is reported only if the owning component
				// is not new or the point already reports its sync as done, so the first points of
				// a newly created component produce no INSERT entries.
				if (cp == null) {
					cp = createInputConnectorPoint(is.getName());
					cp.setBoundObject(is, getReusableMapping());
					if (!(getConcreteComponent().isNew()) || cp.isSyncConnectorPointDone()) {
						MappingChange mc = new MappingChange(
								cp,
								IModelObjectChange.ChangeType.INSERT);
						result.add(mc);
						cp.setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_CREATED);
					}
				} else {
					toBeRemovedCPs.remove(cp);
				}
				// The signature's description is copied only when the point has none (null or
				// empty), so a description already on the point is kept.
				String cpDescription = cp.getDescription();
				if ((cpDescription == null) || (cpDescription.length() == 0)) {
					cp.setDescription(is.getDescription());
				}
				// The point's name follows the signature's name; a rename is reported as UPDATE.
				// The point's name must be non-null for the comparison.
				String oldName = cp.getName();
				String newName = is.getName();
				if (!oldName.equals(newName)) {
					cp.setName(is.getName());
					MappingChange mc = new MappingChange(
							cp,
							IModelObjectChange.ChangeType.UPDATE);
					result.add(mc);
					cp.setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_UPDATED);
				}
				// When the point is bound to something other than this signature, the signature's
				// component receives the point's previous bound object and the point is rebound to
				// the signature.
				if (!is.equals(cp.getBoundObject())) {
					is.getConcreteComponent().setBoundObject(cp.getBoundObject(), null);
					cp.setBoundObject(is, getReusableMapping());
				}
				
				// Sync all attributes.
				List<MappingChange> attributeChanges = cp.syncConnectorPoint(pResetCachedSyncStates, pRecurseOnInputScope);
				result.addAll(attributeChanges);
				setCPBoundObject(cp, is);
			}
			// Orphans are always reported as DELETE, but they are physically removed only when the
			// second flag is true. Example: existing points A and B, owner signatures A and C: A
			// is matched, C is created (INSERT), and B is left over (DELETE).
			for (MapConnectorPoint toBeRemovedCP : toBeRemovedCPs) {
				MappingChange mc = new MappingChange(
						toBeRemovedCP,
						IModelObjectChange.ChangeType.DELETE);
				result.add(mc);
				toBeRemovedCP.setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_DELETED);
			}
			if (pRecurseOnInputScope) {
				for (MapConnectorPoint toBeRemovedCP : toBeRemovedCPs) {
					removeInputConnectorPoint(toBeRemovedCP);
				}
			}
		} catch (Exception ex) {
			// Any failure is logged as a warning and the changes collected so far are returned, so
			// callers never see an exception from this sync.
			JAVA_LOGGER.warning(OdiLogger.getStackTrace(ex));
			return result;
		} finally {
			mSyncInputCPsInProgress = false;
		}
		return result;
	}
	
	/**
	 * This method will synchronize the OutputConnectorPoints collection with the OutputSignatures collection of the referenced
	 * signature owner.
	 * For each signature found in the referenced object, we will either update a pre-existing matching outputConnectorPoint,
	 * or create a new one as required.
	 * If an outputConnectorPoint exists for which no corresponding signature is found, it is reported as deleted.
	 * @param pResetCachedSyncStates specifies whether cached synchronization states should be reset.
	 * @param pRecurseOnInputScope specifies whether outputConnectorPoints without a matching signature are actually removed.
	 * @return the list of changes to outputConnectorPoints.
	 */
	public List<MappingChange> syncOutputConnectorPoints(boolean pResetCachedSyncStates, boolean pRecurseOnInputScope) 
	{
		List<MappingChange> result = new ArrayList<MappingChange>();
		
		// Same guard as the input sync, but with its own flag, so the input and output syncs do
		// not block each other.
		if (mSyncOutputCPsInProgress) return result;

		mSyncOutputCPsInProgress = true;
		
		try {
			IMapSignatureOwner reusableMapping = getSignatureOwner().getRealObject();
			getSignatureOwner();

			HashMap<OutputSignature, MapConnectorPoint> outputTable = new LinkedHashMap<OutputSignature, MapConnectorPoint>();
	
			List<MapConnectorPoint> outputCPs = getOutputConnectorPoints();
			List<MapConnectorPoint> toBeRemovedCPs = new ArrayList<MapConnectorPoint>();
			// Unlike the input sync, there is no null check: each output point is expected to be
			// bound to a signature component. An unbound point throws here, and the catch block
			// then returns the list built so far.
			for (MapConnectorPoint outputCP : outputCPs) {
				IMapComponent signatureComp = (IMapComponent) outputCP.getBoundObject();

				outputTable.put((OutputSignature) signatureComp.getDelegate(),
						outputCP);
				toBeRemovedCPs.add(outputCP);
			}
			List<IMapComponent> osComps = reusableMapping.getAllComponentsOfType("OUTPUTSIGNATURE");
			// The steps match the input sync: create and bind a point for each unmatched
			// signature, copy an empty description, follow renames, then sync attributes. There is
			// no rebinding step for points already matched.
			for (IMapComponent mapComponent : osComps) {
				OutputSignature os = (OutputSignature) mapComponent.getDelegate();
				MapConnectorPoint cp = outputTable.get(os);
				if (cp == null) {
					cp = createOutputConnectorPoint(os.getName());
					cp.setBoundObject(os, getReusableMapping());
					if ((!(getConcreteComponent().isNew()))|| cp.isSyncConnectorPointDone()) {
						MappingChange mc = new MappingChange(
								cp,
								IModelObjectChange.ChangeType.INSERT);
						result.add(mc);
						cp.setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_CREATED);
					}
				} else {
					toBeRemovedCPs.remove(cp);
				}
				String cpDescription = cp.getDescription();
				if ((cpDescription == null) || (cpDescription.length() == 0)) {
					cp.setDescription(os.getDescription());
				}
				String oldName = cp.getName();
				String newName = os.getName();
				if (!oldName.equals(newName)) {
					cp.setName(os.getName());
					MappingChange mc = new MappingChange(
							cp,
							IModelObjectChange.ChangeType.UPDATE);
					result.add(mc);
					cp.setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_UPDATED);
				}
				
				List<MappingChange> attributeChanges = cp.syncConnectorPoint(pResetCachedSyncStates, pRecurseOnInputScope);
				result.addAll(attributeChanges);
				setCPBoundObject(cp, os);
			}

			for (MapConnectorPoint toBeRemovedCP : toBeRemovedCPs) {
				MappingChange mc = new MappingChange(
						toBeRemovedCP,
						IModelObjectChange.ChangeType.DELETE);
				result.add(mc);
				toBeRemovedCP.setCachedSyncState(IMappingObject.SyncState.MODEL_OBJECT_DELETED);
			}
			// As in the input sync, the DELETE entries above are reported in every case, but
			// removal happens only when the flag is true.
			if (pRecurseOnInputScope) {
				for (MapConnectorPoint toBeRemovedCP : toBeRemovedCPs) {
					removeOutputConnectorPoint(toBeRemovedCP);
				}
			}
		} catch (Exception ex) {
			JAVA_LOGGER.warning(OdiLogger.getStackTrace(ex));
			return result;
		} finally {
			mSyncOutputCPsInProgress = false;
		}
		return result;
	}
	
	/**
	 * Gives true when the component's owner is a ReusableMapping equal to this signature owner, or
	 * when any signature-owner holder inside that owner contains it, checked recursively with each
	 * nested delegate's own owner. Components whose owner is not a ReusableMapping give false.
	 */
	public boolean isContainerFor(IMapComponent component) throws MappingException, AdapterException {
		IMapComponentOwner owner = component.getComponentOwner();
		
		IMapSignatureOwner myRm = getSignatureOwner();
		
		if (owner instanceof ReusableMapping) {
			IMapSignatureOwner ownerRm = (ReusableMapping) owner;
			if (ownerRm.equals(myRm)) {
				return true;
			}
			else {
				List<IMapComponent> rmSubComps = myRm.getComponents();
				for (IMapComponent rmSubComp : rmSubComps) {
					if (rmSubComp.isSignatureOwnerHolder()) {
						MapSignatureOwnerComponentDelegate rmSoSubComp = (MapSignatureOwnerComponentDelegate) rmSubComp.getDelegate();
						if (rmSoSubComp.isContainerFor(component)) return true;						
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Follows the input attribute's bound signature attribute to every expression that references
	 * it. A reference from an OUTPUTSIGNATURE attribute passes through to the matching attribute
	 * on this component and collects the components that reference that attribute; any other
	 * referencing component is added directly. The result can hold duplicates, and it is empty
	 * when the attribute is unbound.
	 */
	public List<IMapComponent> getReferencingComponents(MapAttribute inputAttr) throws AdapterException, MappingException {
		List<IMapComponent> result = new ArrayList<IMapComponent>();
		
		MapAttribute inputSigAttr = (MapAttribute) inputAttr.getBoundObject();
		if (inputSigAttr == null) return result;
		List<MapExpressionXRef> refs = inputSigAttr.getForwardReferences();
		for (MapExpressionXRef ref : refs) {
			// deal with nested
			IRoot exprOwner = ref.getExpression().getOwner();
			MapAttribute refAttr = null;
			if (exprOwner instanceof MapAttribute) {
				refAttr = (MapAttribute) exprOwner;
			}
			
			IMapComponent refComp = ref.getExpression().getOwningComponent();
			// References whose expression has no owning component are skipped.
			if(refComp==null)continue;
			if (refComp.isOfType("OUTPUTSIGNATURE")) {
				// continue with the components referencing the matching component attribute
				if (refAttr != null) {
					MapAttribute outputAttr = findComponentAttributeForSignatureAttribute(refAttr);
					result.addAll(outputAttr.getReferencingComponents());
				}
			}
			else {
			  result.add(refComp);
			}
		}
		
		return result;
	}	

	@Override
	protected boolean customValidation(List<RootIssue> result, boolean debug,
			Mapping topLevelMapping) {
		// Issues are appended to the caller's list. The return value starts from the superclass
		// result and becomes true on any error found here or on any exception, which is recorded
		// as a RootIssue instead of being thrown.
		boolean foundError = super.customValidation(result, debug, topLevelMapping);
		try {
			IMapSignatureOwner rm = getSignatureOwner().getRealObject();
		//	for each input connector point, check if connected.
			List<MapConnectorPoint> points = getInputConnectorPoints();
			for (MapConnectorPoint point : points) {
				// An unconnected input point is an error only when neither it nor the signature
				// chain behind it supplies constant expressions.
				if (!point.isConnected()) {
					boolean hasConstantExprs = inputPointHasConstantExpressions(point);
					
					if (!hasConstantExprs) {
						result.add(new RootIssue(
								RootIssue.Level.ERROR,
								this,
								"RMUnconnectedInputPoint",
								getName(),
								point.getName()
								));
						foundError = true;
					}
				}
			}
			
			// for each referenced input signature attribute, warn if the bound component attribute has no expression.
			List<IMapComponent> inputSigs = rm.getAllComponentsOfType("INPUTSIGNATURE");
			for (IMapComponent inputSig : inputSigs) {
				List<MapAttribute> attrs = inputSig.getAttributes();
				for (MapAttribute attr : attrs) {
					// Only referenced signature attributes are checked. A warning is added when
					// the matching component attribute has no expression or empty expression text;
					// attributes with no matching component attribute are skipped.
					if(attr.isReferenced()){
						MapAttribute rmcAttr = findComponentAttributeForSignatureAttribute(attr);
						if (rmcAttr != null) {
							MapExpression expr = rmcAttr.getExpression();
							if ((expr == null) || (expr != null && expr.getText().length() == 0)) {
								result.add(new RootIssue(
										RootIssue.Level.WARNING,
										this,
										"RMCInputAttrNoExpression",
										rmcAttr.getFullName(),
										getName()
										));
							}
						}
					}
				}
			}
			
			// for each output connector point, warn if not connected;
			// report an error if no output point is connected or leads to a target
			List<MapConnectorPoint> outputPoints = getOutputConnectorPoints();
			// Counts output points that produce output: each connected point counts, and an
			// unconnected point counts only if a target lies upstream of it. Each unconnected
			// point still gets a warning. Example: two unconnected points with no upstream target
			// give two warnings and one RMNoConnectedOutputPoint error. With no output points,
			// this whole check is skipped.
			if (outputPoints.size() > 0) {
				int cDMLGeneratingPoints = 0;
				for (MapConnectorPoint point : getOutputConnectorPoints()) {
					if (point.getDownstreamConnectedLeafPoints().size() == 0) {
						result.add(new RootIssue(
								RootIssue.Level.WARNING,
								this,
								"RMOutputPointUnconnected",
								getName(),
								point.getName()
								));	
						
						if  (containsTarget(point)) {
							cDMLGeneratingPoints++;
						}
					}
					else {
						cDMLGeneratingPoints++;
					}
				}
				
				if (cDMLGeneratingPoints == 0) {
					result.add(new RootIssue(
							RootIssue.Level.ERROR,
							this,
							"RMNoConnectedOutputPoint",
							getName()
							));					
				}
			}
			
			// don't validate the signature owner for 11g mappings or expandable components
			if (!getMapRootContainer().is11gMapping() && !(getSignatureOwner() instanceof ExpandableComponentDelegate)) {
				List<RootIssue> rmIssues = new ArrayList<RootIssue>();
				// The owner's own validation result is ORed into foundError. If any of its issues
				// is an error, fatal or warning, one RMErrors warning is added, followed by all of
				// the owner's issues, infos included, and this is done only once.
				foundError |= rm.validate(rmIssues, debug, topLevelMapping);	
				for (RootIssue issue : rmIssues) {
					if (issue.isError() || issue.isFatal() || issue.isWarning()) {
						result.add(new RootIssue(
								RootIssue.Level.WARNING,
								this,
								"RMErrors", rm.getName(), getName()
								));
						result.addAll(rmIssues);
						break;
					}
				}
			}
			
			// A reusable mapping component inside a Dataset needs exactly one output point and no input points.
			IMapComponent owningComp = getOwningComponent();
			if( null !=owningComp && owningComp.getDelegate() instanceof oracle.odi.domain.mapping.component.Dataset){
				List<MapConnectorPoint > inputPoints = getInputConnectorPoints();
				// Inside a Dataset, anything other than exactly one output point and no input
				// points is an error.
				if(null==outputPoints || outputPoints.size()!=1 || (null !=inputPoints && inputPoints.size() !=0)){
					result.add(new RootIssue(RootIssue.Level.ERROR, this, "RMNotValidForDataset", rm.getName(), owningComp.getName()));
				}
			}
		} catch (Exception e) {
			result.add(new RootIssue(e));
			foundError = true;
		}	
		return foundError;
	}
	
	// supports constant expressions within signatures
	private static boolean inputPointHasConstantExpressions(MapConnectorPoint point) throws AdapterException, MappingException {
		// Gives true when some attribute of the point, or its matching signature attribute, has
		// non-empty expression text. Otherwise it follows the matching signature component's first
		// output point and gives true only when every point downstream of it has constants,
		// checked recursively. With no downstream points, the loop never runs and the result is
		// true. It gives false when the point's owner is not a signature-owner delegate.
		boolean hasConstantExprs  = false;
		
		MapComponentDelegate comp = point.getOwningComponent().getDelegate();
		
		if (! (comp instanceof MapSignatureOwnerComponentDelegate)) return false;
		MapSignatureOwnerComponentDelegate soComp = (MapSignatureOwnerComponentDelegate) comp;

		List<MapAttribute> attrs = point.getAttributes();
		for (MapAttribute attr : attrs) {
			if ((attr.getExpression() != null) && (attr.getExpression().getText() != null) && (attr.getExpression().getText().length() > 0) ) {
				hasConstantExprs = true;
				break;
			}
			else {
				MapAttribute isAttr = soComp.findSignatureAttributeForComponentAttribute(attr);
				if ((isAttr.getExpression() != null) && (isAttr.getExpression().getText() != null) && (isAttr.getExpression().getText().length() > 0) ) {
					hasConstantExprs = true;
					break;
				}								
			}
		}
		
		if (!hasConstantExprs) {
			SignatureComponentDelegate isComp = soComp.findSignatureComponent(point);
			MapConnectorPoint isOutputCP = isComp.getOutputConnectorPoint(0);
			List<MapConnectorPoint> isDownstreamPoints = isOutputCP.getDownstreamConnectedPoints();
			boolean dsHasConstantExprs = true;
			for (MapConnectorPoint isDownstreamPoint : isDownstreamPoints) {
				dsHasConstantExprs = dsHasConstantExprs && inputPointHasConstantExpressions(isDownstreamPoint);
				if (! dsHasConstantExprs) break;
			}
			hasConstantExprs = dsHasConstantExprs;
		}
		return hasConstantExprs;
	}
	

	/**
	 * Checks whether a target component is found upstream of the given output connector point,
	 * following into the signatures of reusable mapping components.
	 */
	public boolean containsTarget(MapConnectorPoint ocp) throws AdapterException, MappingException {
			MapComponentDelegate comp = ocp.getOwningComponent().getDelegate();

		// For a reusable mapping component, the search moves into the output signature matched to
		// this point and continues from the points that feed that signature.
		if (comp instanceof ReusableMappingComponent) {
			getSignatureOwner();
			OutputSignature os = (OutputSignature) findSignatureComponent(ocp);
			if (os != null) {
				List<MapConnectorPoint> upstreamPoints = os.getUpstreamConnectedPoints();
				for (MapConnectorPoint upstreamOCP : upstreamPoints) {
					if (containsTarget(upstreamOCP)) return true;
				}
			}
		}
		else {
			// For any other component, the search stops at the first target and otherwise recurses
			// over each upstream point, depth first.
			if  (comp.isTarget()) {
				return true; 
			}
			// continue traversing upstream
			List<MapConnectorPoint> upstreamPoints = comp.getUpstreamConnectedPoints();
			for (MapConnectorPoint upstreamOCP : upstreamPoints) {
				if (containsTarget(upstreamOCP)) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Sets whether the reusable mapping is in subselect mode.
	 * Subselect mode requires no input connector points and exactly one output connector point.
	 * @param value true to enable subselect mode
	 */
	public void setSubSelect(boolean value) throws PropertyException, MapComponentException {
		// The checks run in order: input points first, then more than one output, then no output.
		// Example: one input and two outputs throws RMSubselectWithIS. When the value is false, no
		// checks run and the property is simply cleared.
		if (value){
			if (getInputConnectorPointCount()>0){
				throw new MapComponentException("RMSubselectWithIS");
			} 
			if  (getOutputConnectorPointCount()>1){
				throw new MapComponentException("RMSubselectWithMoreThanOneOS");
			}
			
			if (getOutputConnectorPointCount()==0){
				throw new MapComponentException("RMSubselectWithoutOS");
			}
		}
		this.setBooleanPropertyValue(PROPKEY_SUBSELECT_ENABLED, value);
	}
	
	
	
	/**
	 * Returns the MapComponent associated with this MapSignatureOwnerComponentDelegate.
	 * 
	 * @return the MapComponent associated with this MapSignatureOwnerComponentDelegate
	 */
	@Override
	public MapComponent getConcreteComponent() {
		return getComponent();
	}


	/**
	 * Indicates whether or not the root container of a given component is a ReusableMapping
	 */
	public static boolean ownerIsReusableMapping(IMapComponent component) throws MapComponentException {
		// Checks the component's root container, not its direct owner, so a component nested
		// deeper inside a reusable mapping also gives true.
		IMapRootContainer owner = component.getMapRootContainer();
		if (owner instanceof ReusableMapping) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Adds an attribute to the scoping input point whose expression references the connected attribute,
	 * qualified with the path specifier only when the path from that attribute is split.
	 */
	@Override
	protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint, MapAttribute from, MapPathSpecifier pathSpec)
			throws AdapterException, MappingException {
		// When the scoping point does not allow new attributes, nothing is added.
		if (scopingInputPoint.isAddAttributeAllowed()) {
			MapAttribute newAttrib = scopingInputPoint.createAttribute(from.getName());
			MapPathSpecifier refNamePathSpec = null;
			// The path specifier goes into the reference name only when the path from the source
			// attribute is split; otherwise null is passed.
			if (getConcreteComponent().isSplitPathFrom(from)) {
				refNamePathSpec = pathSpec; // only if not default behavior
			}
			
			newAttrib.setExpressionText(from.getRefName(refNamePathSpec));
		}
	}

	@Override
	public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues)
			throws MappingException {
		// File technologies are rejected even when the superclass accepts them; the superclass
		// check runs first and records its issues.
		return super.isValidForTechnology(techno, issues) &&
				!techno.isFileTechnology();
	}

	@Override
	public ILocation getComponentCustomLocation(IContext contextAdapter,
			MapPhysicalNode node, boolean logicalOnly) throws AdapterException, MapComponentException, 
			MapPhysicalException {
		// Finds one location shared by all of the owner's components. Components with no location
		// are ignored, the first location found becomes the candidate, and any different location
		// gives null. Example: A at L1, B none, C at L1 gives L1; if C is at L2 instead, the
		// result is null. An owner with no located components also gives null.
		IMapSignatureOwner reusableMapping = getSignatureOwner();
		if (reusableMapping == null) return null;
		
		ILocation loc = null;
		List<IMapComponent> comps = reusableMapping.getAllComponents();
		for (IMapComponent comp : comps) {
			ILocation compLoc = comp.getDelegate().getComponentCustomLocation(contextAdapter, node, logicalOnly);
			if (compLoc != null) {
				if (loc == null) {
					loc = compLoc;
				}
				else {
					if (!loc.locationEquals(compLoc)) return null;
				}
			}
		}
		
		return loc;
	}

	@Override
	public SignatureComponentDelegate findSignatureComponent(MapConnectorPoint pPoint) {
		// A new issue list is passed and then dropped, so any issues from the lookup are lost; use
		// the two-argument form to keep them.
		return findSignatureComponent(new ArrayList<RootIssue>(), pPoint);
	}

	@Override
	public ReusableMapping getReusableMapping() throws MapComponentException, AdapterException,
	PropertyException {
		IMapSignatureOwner so = getSignatureOwner();
		// Null when the signature owner is not a ReusableMapping, for example when it is some
		// other IMapSignatureOwner.
		if (so instanceof ReusableMapping) return (ReusableMapping) so;
		return null;
	}
	
	@Override
	public OutputSignature findOutputSignature(MapConnectorPoint pPoint) {
		// Null when no signature is found or when the one found is not an output signature.
		SignatureComponentDelegate sig = findSignatureComponent(pPoint);
		if (sig instanceof OutputSignature)
			return (OutputSignature) sig;
		return null;
	}

	@Override
	public OutputSignature findOutputSignature(List<RootIssue> pResult,
			MapConnectorPoint pPoint) {
		SignatureComponentDelegate sig = findSignatureComponent(pResult, pPoint);
		if (sig instanceof OutputSignature)
			return (OutputSignature) sig;
		return null;
	}
	
	@Override
	public MapAttribute findRMCAttributeForSignatureAttribute(MapAttribute outputSignatureAttr) throws AdapterException, MappingException {
		// Alias for the generic component-attribute lookup, with the same result.
		return findComponentAttributeForSignatureAttribute(outputSignatureAttr);
	};
	
	@Override
	public MapAttribute findSignatureAttributeForRMCAttribute(MapAttribute outputAttr) throws AdapterException, MappingException {
		// Alias for the generic signature-attribute lookup, with the same result.
		return findSignatureAttributeForComponentAttribute(outputAttr);
	}


	
	@Override
	public MapConnectorPoint findRMCCPForSignature(IMapComponent signatureComp)
			throws AdapterException, MappingException {
		// Alias for the generic connector-point lookup, with the same result.
		return findConnectorPointForSignature(signatureComp);
	}
	
	@Override
	public boolean inputSignatureAttributeHasExpression(MapAttribute isAttr) throws AdapterException, MappingException {
		// Retrieving the value of the input signature attribute.
		if ((isAttr.getExpression() != null) && (isAttr.getExpression().getText() != null)) return true;

		//Since the input signature attribute does not have a value, retrieve the value of the component attribute.
		MapAttribute compAttr = findComponentAttributeForSignatureAttribute(isAttr);

		// Non-null text is enough here, so an empty expression counts as present, unlike
		// customValidation, which also requires non-zero length. The component attribute must
		// exist, or this line throws.
		return ((compAttr.getExpression() != null) && (compAttr.getExpression().getText() != null));
	}

}
