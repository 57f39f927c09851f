/*
 * Links a mapping to a reusable mapping by binding one component to a ReusableMapping object. Its
 * connector points and attributes are bound to the input and output signature components, and
 * their attributes, inside that reusable mapping. Lookups in both directions compare bound
 * objects. Signature to component scans this component's points or attributes for a matching bound
 * object; component to signature reads the bound object directly. The delegate also exposes a
 * sub-select property, and when it is on, validation walks the reusable mapping's expressions and
 * reports each reference to a NATIVE sequence.
 */
package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.relational.ISequence;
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
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.RootIssue;

public class ReusableMappingComponent extends MapSignatureOwnerComponentDelegate
  implements IMapSignatureOwnerHolder
{
  /**
   * Type name used when creating a new component of this kind in an owner.
   */
  public static final String COMPONENT_TYPE_NAME = "REUSABLEMAPPING";

  public ReusableMappingComponent(MapComponent pComponent)
    throws MappingException
  {
    super(pComponent);
  }

  protected ReusableMappingComponent(MapComponentType pType)
    throws MappingException
  {
    super(pType);
  }

  public ReusableMappingComponent(IMapComponentOwner pOwner,
    ReusableMapping pReusableMapping, String pName) throws MappingException,
    AdapterException
  {
    super((MapComponentOwner) pOwner, COMPONENT_TYPE_NAME, pName);

    // Binding runs before the null check, so a null argument first reaches the component's bindTo.
    // The IllegalArgumentException is thrown only if that call returns normally.
    setReusableMapping(pReusableMapping);
    if (pReusableMapping == null) {
      throw new IllegalArgumentException(
        "Reusable Mapping shouldn't be null");
    }
  }

  /**
   * enableAutoJoin is ignored, and an object that is not a ReusableMapping fails the cast with a
   * ClassCastException.
   */
  public void bindTo(IModelObject boundObject, boolean enableAutoJoin)
    throws MappingException, AdapterException, MapPhysicalException
  {
    setReusableMapping((ReusableMapping) boundObject);
  }

  /**
   * Makes the base class create RMCConnectorPointDelegate instances for this component's connector
   * points.
   */
  protected Class<? extends MapComponentDelegate.MapConnectorPointDelegate> getConnectorPointDelegateClass()
  {
    return RMCConnectorPointDelegate.class;
  }

  public static class RMCConnectorPointDelegate extends
    DefaultDelegate.DefaultConnectorPointDelegate {
    public RMCConnectorPointDelegate(MapConnectorPoint point) {
      super(point);
    }

    /**
     * Narrows the owning component's delegate back to this type so callers on a point can reach
     * the reusable mapping methods.
     */
    public ReusableMappingComponent getComponent() throws MapComponentException {
      return (ReusableMappingComponent) getPoint().getOwningComponent()
          .getDelegate();
    }
  }

  public ReusableMapping getReusableMapping() throws MapComponentException,
      AdapterException {
    // Returns whatever setReusableMapping bound, cast to ReusableMapping.
    return (ReusableMapping) this.getBoundObject();
  }

  public IMapSignatureOwner getSignatureOwner() throws MapComponentException,
      AdapterException {
    return getReusableMapping();
  }

  public void setReusableMapping(ReusableMapping pReusableMapping)
    throws MappingException, AdapterException
  {
    getComponent().bindTo(pReusableMapping);
  }

  /**
   * Any issue found is collected in a throwaway list and lost; the cast assumes the point is bound
   * to an output signature.
   */
  public OutputSignature findOutputSignature(MapConnectorPoint pPoint) {
    return findOutputSignature(new ArrayList<RootIssue>(), pPoint);
  }

  public OutputSignature findOutputSignature(List<RootIssue> pResult,
    MapConnectorPoint pPoint) {
    return (OutputSignature) findSignatureComponent(pResult, pPoint);
  }

  /**
   * Searches the real reusable mapping's output signatures first, then its input signatures. It
   * returns the first whose equals matches the point's bound object. When nothing matches, an
   * ERROR issue naming the point is added and null returned. Any of the three caught exception
   * types is also recorded as an issue with a null result.
   */
  public SignatureComponentDelegate findSignatureComponent(
    List<RootIssue> pResult, MapConnectorPoint pPoint) {
    try {
      IMapSignatureOwner reusableMapping = getSignatureOwner()
          .getRealObject();
      List<IMapComponent> signatureComps = reusableMapping
          .getAllComponentsOfType("OUTPUTSIGNATURE");
      signatureComps.addAll(reusableMapping
          .getAllComponentsOfType("INPUTSIGNATURE"));
      for (IMapComponent comp : signatureComps) {
        // The cast assumes every component returned for these two types is a
        // SignatureComponentDelegate.
        SignatureComponentDelegate signatureComp = (SignatureComponentDelegate) comp;
        if (signatureComp.equals(pPoint.getBoundObject())) {
          return signatureComp;
        }
      }
    } catch (MapComponentException e) {
      pResult.add(new RootIssue(e));
      return null;
    } catch (MappingException e) {
      pResult.add(new RootIssue(e));
      return null;
    } catch (AdapterException e) {
      pResult.add(new RootIssue(e));
      return null;
    }
    pResult.add(new RootIssue(RootIssue.Level.ERROR, this.getComponent(),
        "CouldNotFindOutputSignatureForPoint", pPoint.getName()));
    return null;
  }

  /**
   * Generic name for findRMCAttributeForSignatureAttribute, with identical behavior.
   */
  public MapAttribute findComponentAttributeForSignatureAttribute(
    MapAttribute signatureAttr) throws AdapterException, MappingException {
    return this.findRMCAttributeForSignatureAttribute(signatureAttr);
  }

  public MapAttribute findRMCAttributeForSignatureAttribute(
    MapAttribute signatureAttr) throws AdapterException, MappingException {
    List<MapConnectorPoint> RMCPoints = null;
    // The side is chosen from the signature attribute's owner: an output signature attribute is
    // searched among output points, anything else among input points.
    if (signatureAttr.getOwningComponent().isOfType("OUTPUTSIGNATURE"))
      RMCPoints = getOutputConnectorPoints();
    else
      RMCPoints = getInputConnectorPoints();
    MapAttribute result = null;
    for (MapConnectorPoint RMCCP : RMCPoints) {
      List<MapAttribute> RMCAttrs = RMCCP.getAttributes();
      for (MapAttribute attr : RMCAttrs) {
        // Each attribute on the searched points must have a bound object, since equals is called
        // on it directly.
        Object boundObj = attr.getBoundObject();
        if (boundObj.equals(signatureAttr)) {
          result = attr;
          break;
        }
      }
      // The inner break only leaves the attribute loop; this check stops the point loop at the
      // first match. null is returned when no attribute matches.
      if (result != null)
        return result;
    }
    return result;
  }

  public MapAttribute findSignatureAttributeForComponentAttribute(
    MapAttribute attr) throws AdapterException, MappingException {
    return this.findSignatureAttributeForRMCAttribute(attr);
  }

  public MapAttribute findSignatureAttributeForRMCAttribute(MapAttribute attr)
    throws AdapterException, MappingException {
    // The reverse lookup needs no search because each component attribute is bound to its
    // signature attribute.
    return (MapAttribute) attr.getBoundObject();
  }

  public MapConnectorPoint findConnectorPointForSignature(
    IMapComponent signatureComp) throws AdapterException, MappingException {
    return this.findRMCCPForSignature(signatureComp);
  }

  /**
   * Same side selection as for attributes: an output signature is matched against output points,
   * any other component against input points. Returns null when no point's bound object is equal.
   */
  public MapConnectorPoint findRMCCPForSignature(IMapComponent signatureComp)
    throws AdapterException, MappingException {
    MapConnectorPoint result = null;
    if (signatureComp.isOfType("OUTPUTSIGNATURE")) {
      List<MapConnectorPoint> outputCPs = getOutputConnectorPoints();
      for (MapConnectorPoint outputCP : outputCPs) {
        Object boundObj = outputCP.getBoundObject();
        if (boundObj.equals(signatureComp)) {
          result = outputCP;
          break;
        }
      }
    } else {
      List<MapConnectorPoint> inputCPs = getInputConnectorPoints();
      for (MapConnectorPoint inputCP : inputCPs) {
        Object boundObj = inputCP.getBoundObject();
        if (boundObj.equals(signatureComp)) {
          result = inputCP;
          break;
        }
      }
    }
    return result;
  }

  public boolean isSubSelect() {
    // A PropertyException, for example when the property cannot be read, is treated as sub-select
    // disabled.
    try {
      return
        this.getBooleanPropertyValue("SUBSELECT_ENABLED");
    } catch (PropertyException e) {
      return false;
    }
  }

  public boolean isSubSelectReadOnly() {
    // The sub-select setting is editable only for a component with exactly zero inputs and one
    // output. Example: 0 inputs and 1 output return false; 1 input and 1 output return true.
    if ((this.getInputConnectorPointCount() == 0) && 
        (this.getOutputConnectorPointCount() == 1)) {
      return false;
    }
    return true;
  }

  public static boolean isSubSelectNode(MapPhysicalNode node)
    throws AdapterException, MappingException
  {
    // check sub-select on the reusable mapping logical node
    IMapComponent logComp = node.getLogicalComponent();
    // Only a node whose logical component is an output signature can be a sub-select node; a null
    // logical component returns false.
    if ((logComp == null) || 
        (!logComp.isOfType("OUTPUTSIGNATURE"))) {
      return false;
    }
    OutputSignature os = (OutputSignature) logComp;
    IMapSignatureOwnerHolder soh = node.getSignatureOwnerHolder();
    // The answer then comes from the holder's own sub-select property, and any other holder type
    // gives false.
    if ((soh instanceof ReusableMappingComponent)) {
      return ((ReusableMappingComponent) soh).isSubSelect();
    }

    return false;
  }

  public static boolean ownerIsReusableMapping(IMapComponent component)
    throws MapComponentException
  {
    // True when the component sits directly in a reusable mapping rather than in a regular
    // mapping.
    IMapRootContainer owner = component.getMapRootContainer();
    return owner instanceof ReusableMapping;
  }

  public boolean supportComponentOfType(String type) {
    try {
      if (type == null)
        return false;
      // null is rejected, and "DATASETX" is allowed only when the root container is an 11g
      // mapping. Every other type is accepted, and any exception while checking yields false.
      if ((type.equals("DATASETX")) && 
           (!getMapRootContainer().is11gMapping()))
      {
        return false;
      }
      return true;
    } catch (Exception e) {
    }
    return false;
  }

  protected boolean customValidation(List<RootIssue> result, boolean debug,
    Mapping topLevelMapping) {
    // Starts from the inherited result, so an error found by the superclass keeps the return value
    // true even if the checks below pass.
    boolean foundError = super.customValidation(result, debug, topLevelMapping);
    try {
      if (isSubSelect()) {
        ReusableMapping rm = getReusableMapping().getRealObject();
        // Visits every cross reference of every expression in every component of the real reusable
        // mapping. Each one that points to a model object the adapter resolves to a sequence is
        // examined.
        for (IMapComponent comp : rm.getAllComponents()) {
          for (MapExpression expr : comp.getAllExpressions()) {
            for (MapExpressionXRef xref : expr.getCrossReferences()) {
              IExpressionReferencedObject ref = xref.getReferencedObject();
              if ((ref instanceof MapReference)) {
                MapReference mapref = (MapReference) xref.getReferencedObject();
                Object refObj = mapref.getReferencedObject();
                IModelObject modelObj = getAdapter().getModelObject(refObj);
                if ((modelObj != null) && 
                  ((modelObj instanceof ISequence))) {
                  ISequence seq = (ISequence) modelObj;
                  // One issue is added per reference, so a NATIVE sequence used in two expressions
                  // produces two issues.
                  if ("NATIVE".equals(seq.getSequenceType())) {
                    result.add(new RootIssue(RootIssue.Level.ERROR, this,
                      "RMNativeSeqSubselect", getName()));
                    foundError = true;
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure during the walk stops it, is recorded as an issue and counts as an error.
      result.add(new RootIssue(e));
      foundError = true;
    }
    return foundError;
  }
}
