package oracle.odi.domain.mapping.component;

import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.root.RootIssue;

/**
  * 
  * Reusable mapping outputsignature component.
  * 
  *
  */
public class OutputSignature extends SignatureComponentDelegate
{
	/**
	 * Component Type: "OUTPUTSIGNATURE"
	 */
	public static final String COMPONENT_TYPE_NAME = "OUTPUTSIGNATURE";

	/**
	 * KM code template used to generate the sub-select of a sub-interface.
	 */
	public static final String PATTERN_KM_SUB_INTERFACE = "(<%for (int i=0; i < odiRef.getDataSetCount(); i++){%>\n<%=odiRef.getDataSet(i, \"Operator\")%>\nselect \t<%=snpRef.getPop(\"DISTINCT_ROWS\")%>\n\t<%=snpRef.getColList(i, \"\",       \"[EXPRESSION] [ALIAS_SEP] [COL_NAME]\", \",\t\", \"\", \"\")%>\nfrom\t<%=snpRef.getFrom(i)%>\nwhere\t(1=1)\n<%=snpRef.getJoin(i)%>\n<%=snpRef.getFilter(i)%>\n<%=snpRef.getGrpBy(i)%>\n<%=snpRef.getHaving(i)%>\n<%}%>)";


	/**
	 * Constructor for Jdev persistence layer
	 * @param pComponent the Jdev component
	 * @throws MappingException
	 */
	public OutputSignature(MapComponent pComponent) throws MappingException
	{
		super (pComponent);
	}

	protected OutputSignature(MapComponentType type) throws MapComponentException {
		super(type);
	}

  public OutputSignature(MapComponentOwner pOwner, String pName) throws MappingException, AdapterException
  {
    // The type name is fixed to OUTPUTSIGNATURE, so callers only choose the owner and the name.
    super(pOwner, COMPONENT_TYPE_NAME, pName);

    // component is signature owner holder check
    if (pOwner.isComponent() && (((IMapComponent)pOwner).getDelegate() instanceof ExpandableComponentDelegate))
    {
      throw new MappingException("Output signature constructor call is not supported for an expandable component.  Please use the createInputSignature or createComponent calls.");
    }
  }

  /**
   * Check whether the reusable mapping is a target.
   * 
   * @return <CODE>true</CODE> if the reusable mapping is a target.
   * @throws MappingException
   */
  public boolean isTarget() throws MappingException
  {
    // An output signature never reports itself as a target.
    return false;
  }
  
  /**
   * after the attribute 'a' is connected to an attribute of type attributeType, 
   * this method will be called. Its up to the component to decide, what to do with this attribute, 
   * whether to create output attributes for the same or some other attributes. 
   * These output attributes will then be connected to other attribute(s)
   * @param scopingInputPoint  the connector point where the fromAttr is created.
   * @param from       the fromAttr that is created.
   * @param pathSpec either input or output path specifier where the from attribute was created
   * @throws MappingException
   */
  protected void afterAttributeConnectTo(MapConnectorPoint scopingInputPoint, MapAttribute from, MapPathSpecifier pathSpec)
    throws MappingException, AdapterException
  {
    MapAttribute newAttr;
    // The new input attribute takes the same name and data type, size and scale as the connected
    // source attribute.
    newAttr = getInputConnectorPoint(0).createAttribute(from.getName());
    newAttr.setDataType(from.getDataType(), from.getSize(), from.getScale());
    MapPathSpecifier refNamePathSpec = null;
    // A path specifier is passed to getRefName only when the source attribute is on a split path;
    // otherwise it gets null.
    if (getConcreteComponent().isSplitPathFrom(from))
    {
      refNamePathSpec = pathSpec;
    }
    // The expression refers back to the source attribute, so the signature passes its value
    // through unchanged.
    newAttr.setExpressionText(from.getRefName(refNamePathSpec));  
  }

  /**
   * In case this component is a node in a physical map, check whether 
   * it is a "SubSelect" or not.
   * @param node - Physical node whose delegate is
   *               calling this predicate.
   */
  public Boolean isSubselectNode(MapPhysicalNode node) throws MappingException, AdapterException
  {
    // A node with no signature owner holder is never a subselect.
    if (node.getSignatureOwnerHolder() == null)
    {
      return false;
    }
    IMapSignatureOwnerHolder msoh = node.getSignatureOwnerHolder();
    // Only a reusable mapping component holder can mark a subselect; any other holder type gives
    // false.
    if (msoh instanceof ReusableMappingComponent)
    {
      return ((ReusableMappingComponent)msoh).isSubSelect();
    }
    else
    {
      return false;
    }
  }
  
  
   /**
   * Hook method for custom validation
   *
   * @param result pass in the result. The component should append the issues in the result
   * and based on the level ie validationResult, fatal, warning or info, return true(fatal, error,  warning...)false(if there are none e.g just info or nothing found or severe)
   * @param debug if <CODE>true</CODE>, will also run the low-priority validations that are only appropriate
   *              for developers of this component or discriminating mapping developers, but might confuse some novices.
   * @return <CODE>true</CODE> (and appends the issues) if we have issues with severity greater > or = level Warning, and false otherwise.
   */
   protected boolean customValidation(List<RootIssue> result, boolean debug)
  {                              
    // Issues from the base validation are kept, and the error flag from it is carried forward.
    boolean foundError = super.customValidation(result, debug);
    try
    {
      MapConnectorPoint icp = getInputPoint();
      // An unconnected input point only adds a warning and leaves foundError unchanged, so this
      // case alone returns false.
      if (!icp.isConnected())
      {
        result.add(new RootIssue(RootIssue.Level.WARNING, this, "RMOutputSigNoSrcConn", getName(), getOwner().getName()));
      }
    }catch (MapComponentException mce)
    {
      // A failure reading the input point is recorded as an issue and counts as an error.
      result.add(new RootIssue(mce));
      foundError = true;
    }
      return foundError;
    }

   /**
   * Can the provide component be defined on the specified technology?
   * It may be recommended to have the component on the given techno but this can
   * solely be specialized in the recommendedForTechnology method.
   *
   * @param techno technology which is tested for compatibility
   * @param issues issues when not valid 
   * @return <CODE>true</CODE> if it is valid to define on this technology, <CODE>false</CODE> if problematic
   */
  public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException
  {
    return super.isValidForTechnology(techno, issues);
  }

   /**
   * Recommended for technology:
   * -> specific to component type
   *
   * @param techno technology which is tested for compatibility
   * @param issues (potential) issues when compatibility test returns <CODE>false</CODE
   * @return <CODE>true</CODE> if it is recommended to define this on this technology, <CODE>false</CODE> if problematic
   */
  public boolean isRecommendedForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException
  {
    // Kafka is never recommended for this component; every other technology is decided by the base
    // class.
    if (techno.getInternalName().equals("KAFKA"))
    {
      return false;
    }

    return super.isRecommendedForTechnology(techno, issues);
  }
  
  /**
  * Can the component be moved up (if {@code skippedComponent} is <CODE>null</CODE>) or down
  * (if {@code skippedComponent} is not <CODE>null</CODE>, and specifies which component
  * is skipped). Only moving up is allowed.
  *
  * @param skippedComponent if <CODE>null</CODE>, check moving up, otherwise Skipped dependent component when moving down
  * @param reason holder for the reason for invalid reordering
  * 
  * @return <CODE>true</CODE> if valid, <CODE>false</CODE> if problematic
  */
  @Override
  public boolean validateReorderComponent(IMapComponent skippedComponent, MappingException.MessageHolder reason)
  {
    // Only moving up is allowed; a request to move down past any component is refused.
    if(skippedComponent == null)
    {
      return true;
    }

    return false;
  }
  
  public MapAttribute createInputAttribute (IModelObject boundObject, IDataType datatype, Integer size, Integer scale) 
    throws AdapterException, MappingException
  {
    MapAttribute result = null;   
    // When the owner is a component that holds signatures, an input attribute with the same name
    // is reused and rebound instead of creating a duplicate.
    if(getComponentOwner().isComponent() && ((IMapComponent)getComponentOwner()).isSignatureOwnerHolder())
    {
      result = findInputAttribute(boundObject.getName());
      if (result != null)
      {
        result.setBoundObject(boundObject, getAdapter().getFCOObject(boundObject));
        return result;
      }
    }
    // Reached only when no existing attribute was found; the new attribute is named after the
    // bound object.
    if (result == null) // if sig(owner)holder, not found. Really creating a new attribute
    {
      result = getInputPoint().createAttribute(boundObject.getName());
      result.setDataType(datatype, size, scale);
      result.bindTo(boundObject);
    }
    return result;
  }
}
