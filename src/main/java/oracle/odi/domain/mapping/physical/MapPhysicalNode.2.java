package oracle.odi.domain.mapping.physical;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.IPhysicalSchema;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey="MappingASTClass.MapPhysicalNode")
@AbstractSyntaxTree.SubstitutionVariable(name="physicalNode", type=MapPhysicalNode.class)
public class MapPhysicalNode extends PropertyOwner
  implements IProcedureUser, IMapReferenceOwner {

  public static MapComponentType APComponentType;
  public static enum PhysicalNodeType {
    BASIC, AP, REFERENCE
  }

  // Holder of the referenced logical component (used by getLogicalComponent()).
  private ValueHolderInterface mRefLogicalComponent = new ValueHolder();
  // Holder of the referenced logical component connector point.
  private ValueHolderInterface mRefConnectorPoint = new ValueHolder();
  private String mRefLogicalComponentName = null;
  private String mRefLogicalCPName = null;

  // Physical Node Execution unit assignment
  private ValueHolderInterface mExecutionUnit = new ValueHolder();
  private PhysicalNodeType mNodeType;
  private String mStageTableName = null;

  /**
   * For a PAP node with a stage table name, the name is used with any "C$_" prefix dropped, e.g.
   * "C$_ORDERS" becomes "ORDERS". Otherwise the bound object name is used.
   */
  public String getSQLAccessName() throws MapComponentException, AdapterException {
    String result = null;
    if (this.isPAPNode() && (getStageTableName()!=null)){
      result = getStageTableName();
      if (result!=null && result.startsWith("C$_")){
        result = result.substring(3);
      }
    }
    else{
      // A bound datastore returns "schema.datastore" at once and never gets the execution unit
      // qualification below. With no physical schema the result starts with a bare dot, e.g.
      // ".ORDERS".
      Object obj = getLogicalComponent().getBoundObject();
      if (obj instanceof IDataStore) {
        IDataStore datastore = (IDataStore)obj;
        ILocation datastoreLocation =
          datastore.getObjectLocation(getExecutionUnit().getPhysicalDesign().getExecutionContext());
        String psName = "";
        if (datastoreLocation.getPhysicalSchema() != null)
          psName = datastoreLocation.getPhysicalSchema().getSchemaName();
        String dsName = datastore.getName();
        return psName + "." + dsName;
      }
      result = this.getLogicalComponent().getBoundObjectName();
    }
    ExecutionUnit exUnit = this.getExecutionUnit();
    if (exUnit == null)
      return result;

    ILocation exUnitLoc = exUnit.getLocation();
    if (exUnitLoc == null)
      return result;

    IPhysicalSchema physSchema = exUnitLoc.getPhysicalSchema();
    if (physSchema == null)
      return result;

    // Qualifies the name with the execution unit's physical schema. File technologies join with
    // the platform file separator, adding it only when the schema name lacks one, so "/data/" and
    // "/data" both give "/data/ORDERS" on Unix. Schema technologies join with a dot. Any exception
    // leaves the name unqualified.
    try {
      if (physSchema.getTechnology().isFileTechnology()) {
        String fileSep = System.getProperty("file.separator");
        if (physSchema.getSchemaName().endsWith(fileSep))
          result = physSchema.getSchemaName() + result;
        else
          result = physSchema.getSchemaName() + fileSep + result;
      } else if (physSchema.getTechnology().isSchemaSupported())
        result = physSchema.getSchemaName() + "." + result;
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Not persisted.
   */
  @Transient
  private boolean mCrossRefMapInitDone = false;

  @OneToOne
  private ValueHolderInterface mExtractComponentKM = new ValueHolder();
  @OneToOne
  private ValueHolderInterface mTargetComponentKM = new ValueHolder();
  @OneToOne
  private ValueHolderInterface mCheckComponentKM = new ValueHolder();

  /**
   * Only resets the cross-reference flag.
   */
  public void initForGeneration() throws MapComponentException,
                                         PropertyException,
                                         AdapterException {
    mCrossRefMapInitDone = false;
  }

  /**
   * Null until a type has been assigned.
   */
  public PhysicalNodeType getNodeType() {
    return mNodeType;
  }

  /**
   * A null type gives an empty string.
   */
  public static String getNodeTypeString(PhysicalNodeType nodeType) {
    String result = "";
    if (nodeType == PhysicalNodeType.BASIC)
      result = "BASIC";
    else if (nodeType == PhysicalNodeType.AP)
      result = "AP";
    else if (nodeType == PhysicalNodeType.REFERENCE)
      result = "REFERENCE";
    return result;
  }

  /**
   * Unlike the static overload, this can also return "MULTI-CONNECT_TARGET" (a BASIC node whose
   * target KM is a multi-connection IKM) and "TAP". Failure to read the KM falls back to "BASIC".
   */
  public String getNodeTypeString() {
    String result = "";
    PhysicalNodeType nodeType = this.getNodeType();
    if (nodeType == PhysicalNodeType.BASIC) {
      try {
        IKnowledgeModule targetKM = this.getTargetComponentKM();
        if (targetKM != null &&
            targetKM.getKMType() == IKnowledgeModule.KMType.IKM &&
            targetKM.isMultiConnectionSupported())
          return "MULTI-CONNECT_TARGET";
      } catch (Exception e) {
      }
      result = "BASIC";
    } else if (nodeType == PhysicalNodeType.AP) {
      if (this.isTAPNode())
        result = "TAP";
      else
        result = "AP";
    } else if (nodeType == PhysicalNodeType.REFERENCE)
      result = "REFERENCE";
    return result;
  }

  /**
   * "MULTI-CONNECT_TARGET" and "TAP" match none of the branches and are returned as they are.
   */
  public String getComponentTypeString() throws MappingException {
    String result = this.getNodeTypeString();
    if ("BASIC".equals(result)) {
      IMapComponent comp = this.getLogicalComponent();
      if (comp != null) {
        result = comp.getComponentType().getName();
      }
    } else if ("AP".equals(result)) {
      result = MappingUtils.getTranslatedString("MapPhysicalNode.apNode");
    } else if ("REFERENCE".equals(result)) {
      result =
          MappingUtils.getTranslatedString("MapPhysicalNode.reference");
      result = result + " -> " + this.getReferencedNode().getFullName();
    }
    return result;
  }

  // Whether the logical component of this node is passive
  public boolean isPassive() throws MapComponentException {
    if (this.getLogicalComponent() == null)
      return false;
    return this.getLogicalComponent().isPassive();
  }

  /**
   * Drops everything from the last colon on, e.g. "C$_T:2" becomes "C$_T". A colon only at
   * position 0 leaves the name unchanged.
   */
  public String getStageTableName() {
    String result = mStageTableName;
    if(mStageTableName!=null){
      int colonIndex = mStageTableName.lastIndexOf(":");
      if(colonIndex > 0 && colonIndex <= mStageTableName.length()){
        result=mStageTableName.substring(0,colonIndex);
      }
    }
    return result;
  }

  public void setStageTableName(String name) {
    mStageTableName = name;
  }
  
  /**
   * Any other string, including null, "TAP" and "MULTI-CONNECT_TARGET", maps to BASIC, so the
   * instance getNodeTypeString() output does not always round-trip.
   */
  public static PhysicalNodeType getNodeType(String nodeTypeString) {
    PhysicalNodeType result = PhysicalNodeType.BASIC;
    if ("AP".equals(nodeTypeString)) {
      result = PhysicalNodeType.AP;
    } else if ("REFERENCE".equals(nodeTypeString)) {
      result = PhysicalNodeType.REFERENCE;
    }
    return result;
  }

  /**
   * Sources are tried in a fixed order: stored component name, then external reference, then the
   * value holders. When a name is stored but cannot be resolved, null is returned and the other
   * sources are never consulted.
   */
  public IMapComponent getLogicalComponent() throws MapComponentException {
    MapReference extCompRef = getExternalComponentReference();
    if (mRefLogicalComponentName != null) {
      IMapSignatureOwnerHolder ec = null;
      try {
        ec = this.getSignatureOwnerHolder();
      } catch (MappingException e) {
      }
      if (ec != null) {
        IMapComponent result = ec.findComponent(mRefLogicalComponentName);
        if (result != null)
          return result;
      }
    } else if (extCompRef != null) {
      IModelObject refObj = null;
      try {
        refObj = extCompRef.getReferencedObject();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (refObj != null) {
        if (refObj instanceof IMapComponent)
          return ((IMapComponent)refObj).getDelegate();
        else if (refObj instanceof MapConnectorPoint) {
          MapConnectorPoint refCP = (MapConnectorPoint)refObj;
          if (refCP.getOwningComponent() != null)
            return refCP.getOwningComponent().getDelegate();
        }
      }
    } else {
      // A referenced connector point takes precedence over a directly referenced component. Either
      // way the delegate is returned.
      MapConnectorPoint refCP = (MapConnectorPoint)mRefConnectorPoint.getValue();
      IMapComponent refComp = (IMapComponent)mRefLogicalComponent.getValue();
      if (refCP != null)
        return refCP.getOwningComponent().getDelegate();
      else if (refComp != null)
        return refComp.getDelegate();
    }
    return null;
  }

  private MapConnectorPoint internalGetRefCP() {
    return getValueHolderValue(mRefConnectorPoint);
  }

  private MapComponent internalGetRefLogicalComponent() {
    return getValueHolderValue(mRefLogicalComponent);
  }

  public String getLogicalComponentName() throws MapComponentException {
    if (mRefLogicalComponentName != null)
      return mRefLogicalComponentName;
    IMapComponent comp = this.getLogicalComponent();
    if (comp == null)
      return "";
    return comp.getFullName();
  }

  public void setLogicalComponentName(String logCompName) {
    mRefLogicalComponentName = logCompName;
  }

  public String getLogicalConnectorPointName() throws MapComponentException {
    if (mRefLogicalCPName != null)
      return mRefLogicalCPName;
    MapConnectorPoint cp = getLogicalConnectorPoint();
    if (cp == null)
      return "";
    return cp.getFullName();
  }

  public void setRefLogicalCPName(String refCPName) {
    mRefLogicalCPName = refCPName;
  }

  public MapPhysicalDesign.ContextualComponentTreeNode getContextualComponentTreeNode() throws MappingException,
                                                                                AdapterException {
    this.getContextualComponent();
    return mContextualComponentTreeNode;
  }

  /**
   * Built once and cached, together with the subtree for every child node, which is built
   * recursively. initForGeneration does not clear this cache. A node without a connector point or
   * component still gets a tree node, holding a null contextual component.
   */
  public ContextualComponent getContextualComponent() throws MappingException,
                                                            AdapterException {
    if (mContextualComponentTreeNode == null) {
      Stack<IMapSignatureOwnerHolder> rmcStack = internalReloadRMCStack();
      MapConnectorPoint cp = this.getLogicalConnectorPoint();
      ContextualComponent ctxComp = null;
      if (cp != null)
        ctxComp = new ContextualComponent(cp, rmcStack);
      else {
        IMapComponent comp = this.getLogicalComponent();
        if (comp != null)
          ctxComp = new ContextualComponent(comp, rmcStack);
      }
      mContextualComponentTreeNode =
          new MapPhysicalDesign.ContextualComponentTreeNode(ctxComp);
      List<MapPhysicalNode> childNodes = this.getChildNodes();
      for (MapPhysicalNode childNode : childNodes) {
        MapPhysicalDesign.ContextualComponentTreeNode childCtxNode =
          childNode.getContextualComponentTreeNode();
        if (childCtxNode != null)
          mContextualComponentTreeNode.addChild(childCtxNode);
      }
    }
    return mContextualComponentTreeNode.getContextualComponent();
  }

  // Non-persistent contextual component tree, built lazily
  @Transient
  private MapPhysicalDesign.ContextualComponentTreeNode mContextualComponentTreeNode =
    null;

  /**
   * Holder names are joined with ":" in stack iteration order, bottom first, e.g. "OUTER:INNER". A
   * null or empty stack gives "".
   */
  public String getReusableMappingComponentName() throws MappingException, AdapterException {
    Stack<IMapSignatureOwnerHolder> rmcStack = this.getSignatureOwnerHolderComponents();
    if (rmcStack == null)
      return "";
    String result = "";
    for (IMapSignatureOwnerHolder rmc : rmcStack){
      if(result.length() > 0){
        result = result + ":";
      }
      result = result + rmc.getFullName();
    }
    return result;
  }

  protected String getLogicalCPKey() throws MappingException,
                                            AdapterException {
    MapConnectorPoint refCP = this.getLogicalConnectorPoint();
    if (refCP != null)
      return MapPhysicalDesign.getLogicalKey(refCP,
                                             this.getSignatureOwnerHolderComponents());
    else
      return null;
  }

  /**
   * Only signature components (input or output) produce a key. That key belongs to the matching
   * connector point on the owning holder, computed without a holder stack. Errors are printed and
   * give null.
   */
  protected String getLogicalSignatureOwnerHolderCPKey() {
    String result = null;
    MapConnectorPoint nodeCP = this.getLogicalConnectorPoint();
    if (nodeCP != null) {
      IMapComponent component = nodeCP.getOwningComponent();
      if (component != null &&
          (component.isOfType("OUTPUTSIGNATURE") ||
           component.isOfType("INPUTSIGNATURE"))) {
        try {
          IMapSignatureOwnerHolder RMC =
            this.getSignatureOwnerHolder();
          if (RMC != null) {
            MapConnectorPoint RMCCP =
              RMC.findConnectorPointForSignature(component);
            result = MapPhysicalDesign.getLogicalKey(RMCCP, null);
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Falls back to the fixed key "DEFAULT_KEY" when there is no logical component, whereas
   * getLogicalCPKey returns null.
   */
  protected String getLogicalComponentKey() throws AdapterException,
                                                   MappingException {
    IMapComponent refComp = this.getLogicalComponent();
    if (refComp != null)
      return MapPhysicalDesign.getLogicalKey(refComp,
                                             this.getSignatureOwnerHolderComponents());
    else
      return "DEFAULT_KEY";
  }

  public String getBoundObjectName() throws MapComponentException,
                                            AdapterException {
    IMapComponent comp = this.getLogicalComponent();
    if (comp == null)
      return "";
    return comp.getBoundObjectName();
  }

  /**
   * All AP nodes share the single static APComponentType.
   */
  public MapComponentType getComponentType() throws MappingException {
    if (isAPNode())
      return APComponentType;
    else
      return this.getLogicalComponent().getComponentType();
  }

  /**
   * Prefixed with the execution unit name when one is assigned, e.g. "EU1.NODE".
   */
  @Override
  public String getFullName() {
    String result = "";

    ExecutionUnit unit = internalGetEU();
    if (unit != null)
      result += unit.getName() + ".";
    result += this.getName();
    return result;
  }

  private ExecutionUnit internalGetEU() {
    return getValueHolderValue(mExecutionUnit);
  }
  @Override
  public String getQualifiedName() {
    return this.getPhysicalDesign().getName() + "." + this.getName();
  }

  /**
   * Only the first downstream node is examined.
   */
  public boolean isConnectedToTAPUnit() {
    List<MapPhysicalNode> downstreamNodes =
      this.getDownstreamConnectedNodes();
    if (downstreamNodes.size() > 0) {
      MapPhysicalNode downstreamNode = downstreamNodes.get(0);
      ExecutionUnit downstreamExUnit = downstreamNode.getExecutionUnit();
      return downstreamExUnit.isTAPUnit();
    } else
      return false;
  }

  // Sets the XKM component KM for the input node after verifying the KM.
  public void setXKM(IKnowledgeModule compKM) throws AdapterException {
    // Verification may substitute a different KM for the one passed in. The result is stored and
    // the XKM is marked as user-assigned.
    compKM =
        verifyComponentKM(compKM, IKnowledgeModule.ProcessingType.SOURCE);
    internalSetXKM(compKM);
    this.setIsDefaultXKM(false);
  }
  
  protected void internalSetXKM(IKnowledgeModule compKM) throws AdapterException {
    this.getRootContainer().setReferenceValue(this, "mExtractComponentKM", this.getPhysicalDesign().getMapping().getReference(compKM));
  }

  // Set the XKM on this Map Node using the default assignment algorithm
  public void setXKM() throws AdapterException {
    // The current XKM is kept as a candidate only if it was user-assigned. For a default XKM, null
    // goes to verification. The default flag itself is not changed.
    IKnowledgeModule currentKM = null;
    if (!this.isDefaultXKM())
      currentKM = this.getXKM();
    IKnowledgeModule compKM = verifyComponentKM(currentKM, IKnowledgeModule.ProcessingType.SOURCE);
    this.getRootContainer().setReferenceValue(this, "mExtractComponentKM", this.getPhysicalDesign().getMapping().getReference(compKM));
  }


  // Gets the extract KM component KM for the input node, without verifying it.
  public IKnowledgeModule getXKM() throws AdapterException {
    MapReference<IKnowledgeModule> extractCompKMRef =
      this.getExtractCompKMReference();
    if (extractCompKMRef == null)
      return null;
    IKnowledgeModule compKM = extractCompKMRef.getReferencedObject();
    return compKM;
  }


  // Gets the extract KM component KM for the input node after verifying it,
  // storing the verified KM if it differs from the current one.
  public IKnowledgeModule getVerifiedXKM() throws AdapterException {
    MapReference<IKnowledgeModule> extractCompKMRef =
      this.getExtractCompKMReference();
    IKnowledgeModule oldXKM = extractCompKMRef == null ? null : extractCompKMRef.getReferencedObject();
    IKnowledgeModule xkm = verifyComponentKM(oldXKM, IKnowledgeModule.ProcessingType.SOURCE);
    // Stored only when verification returns a non-null KM that differs from the current one. A
    // null result leaves the stored reference in place.
    if (xkm != null && !xkm.equals(oldXKM))
      this.getRootContainer().setReferenceValue(this, "mExtractComponentKM", this.getPhysicalDesign().getMapping().getReference(xkm));
    return xkm;
  }

  // Gets the target component KM for the input node. 
  public IKnowledgeModule getTargetComponentKM() throws AdapterException {
    MapReference<IKnowledgeModule> tgtCompKMRef =
      this.getTargetCompKMReference();
    if (tgtCompKMRef == null)
      return null;
    IKnowledgeModule compKM = tgtCompKMRef.getReferencedObject();
    return compKM;
  }

  private MapReference<IKnowledgeModule> getTargetCompKMReference() {
    return getValueHolderValue(mTargetComponentKM);
  }

  private MapReference<IKnowledgeModule> getExtractCompKMReference() {
    return getValueHolderValue(mExtractComponentKM);
  }

@SuppressWarnings("unused")
  private MapReference<IKnowledgeModule> getCheckCompKMReference() {
    return getValueHolderValue(mCheckComponentKM);
  }

  // Check whether the target component KM is assigned automatically.
  // Defaults to true when the property is not defined or cannot be read.
  public boolean isDefaultTargetComponentKM(){
    // The default flag counts as true when unset or unreadable.
    if (!this.isPropertyDefined("IS_DEFAULT_TARGET_KM")) return true;
    try{
      return this.getBooleanPropertyValue("IS_DEFAULT_TARGET_KM");
    }
    catch (PropertyException ex){
      return true;
    }
  }

  // Set whether the target component KM is assigned automatically.
  protected void setIsDefaultTargetComponentKM(boolean value) {
    // Write failures are printed and otherwise ignored.
    try {
      this.setBooleanPropertyValue("IS_DEFAULT_TARGET_KM", value);
    }
    catch (PropertyException ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * The default flag counts as true when unset or unreadable.
   */
  public boolean isDefaultXKM(){
    if (!this.isPropertyDefined("IS_DEFAULT_XKM")) return true;
    try{
      return this.getBooleanPropertyValue("IS_DEFAULT_XKM");
    }
    catch (PropertyException ex){
      return true;
    }
  }

  protected void setIsDefaultXKM(boolean value) {
    try {
      this.setBooleanPropertyValue("IS_DEFAULT_XKM", value);
    }
    catch (PropertyException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * The default flag counts as true when unset or unreadable.
   */
  public boolean isDefaultCKM(){
    if (!this.isPropertyDefined("IS_DEFAULT_CKM")) return true;
    try{
      return this.getBooleanPropertyValue("IS_DEFAULT_CKM");
    }
    catch (PropertyException ex){
      return true;
    }
  }

  protected void setIsDefaultCKM(boolean value) {
    try {
      this.setBooleanPropertyValue("IS_DEFAULT_CKM", value);
    }
    catch (PropertyException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Unlike getVerifiedXKM, the verified KM is returned but never stored.
   */
  public IKnowledgeModule getVerifiedTargetComponentKM() throws AdapterException,
                                                                    MappingException {
    MapReference<IKnowledgeModule> tgtCompKMRef =
      this.getTargetCompKMReference();
    IKnowledgeModule oldKM = tgtCompKMRef == null ? null : tgtCompKMRef.getReferencedObject();
    IKnowledgeModule verifiedKM = verifyComponentKM(oldKM,
                                                    IKnowledgeModule.ProcessingType.TARGET);
    return verifiedKM;
  }

  protected void verifyAllComponentKMs() {
  }

  /**
   * Every direction other than SOURCE reads the target KM.
   */
  public IKnowledgeModule getComponentKM(IKnowledgeModule.ProcessingType direction) throws AdapterException {
    if (direction == IKnowledgeModule.ProcessingType.SOURCE)
      return getXKM();
    return getTargetComponentKM();
  }

  public void setComponentKM(IKnowledgeModule.ProcessingType direction,
                             IKnowledgeModule km) throws MappingException, AdapterException {
    // SOURCE goes through setXKM and its verification. Every other direction sets the target KM
    // after checking the KM type against the node role.
    if (direction == IKnowledgeModule.ProcessingType.SOURCE)
      this.setXKM(km);
    else {
      if (this.isIKMNode() &&
          km.getKMType() != IKnowledgeModule.KMType.IKM)
        throw new MapPhysicalException("KM assigned to a target data storage node must be an IKM.");
      if (this.isLKMNode() &&
          km.getKMType() != IKnowledgeModule.KMType.LKM)
        throw new MapPhysicalException("KM assigned to an access point (AP) node must be an LKM.");
      this.setTargetComponentKM(km);
    }
  }

  //Get KM role
  public IKnowledgeModule.KMType getSupportedKMType() throws MappingException {
    // The AP check comes first, so an AP node reports LKM even if it is also a data storage node.
    if (this.isAPNode())
      return IKnowledgeModule.KMType.LKM;
    else if (this.isDataStorageNode())
      return IKnowledgeModule.KMType.IKM;
    else
      return IKnowledgeModule.KMType.COMPONENT_KM;
  }

  //Compute the Integration Type for the operation
  public String getIntegrationType() throws MappingException, AdapterException {
    if (isAPNode())
      return "LKM";
    else
      return getLogicalComponent().getIntegrationType();
  }

  //Compute the Extract Type for the operation
  public String getExtractType() throws MappingException {
    // Always "SELECT", whatever the node.
    return "SELECT";
  }

  public String getXKMName() throws AdapterException {
    MapReference<IKnowledgeModule> extractCompKMRef =
      this.getExtractCompKMReference();
    if (extractCompKMRef == null)
      return "";

    return extractCompKMRef.getName();
  }

  /**
   * Does nothing without an adapter.
   */
  public void setXKMByName(String name) throws AdapterException, MappingException {
    AdapterBase odiAdapter = this.getAdapter();
    if (odiAdapter == null)
      return;
    setKMByName(name, IKnowledgeModule.KMType.COMPONENT_KM,
                IKnowledgeModule.ProcessingType.SOURCE);
  }

  public String getTargetComponentKMName() throws AdapterException {
    MapReference<IKnowledgeModule> tgtCompKMRef =
      this.getTargetCompKMReference();
    if (tgtCompKMRef == null)
      return "";
    // The verification result is discarded, and the stored reference name is returned.
    verifyComponentKM(tgtCompKMRef.getReferencedObject(),
                      IKnowledgeModule.ProcessingType.TARGET);
    return tgtCompKMRef.getName();
  }

  public void setTargetComponentKMByName(String name) throws MappingException,
                                                 AdapterException {
    AdapterBase odiAdapter = this.getAdapter();
    if (odiAdapter == null)
      return;
    IKnowledgeModule cmpkm =
      (IKnowledgeModule)odiAdapter.findModelObject(IKnowledgeModule.class.getName(),
                                                   null, name);
    // An unknown name leaves the current target KM unchanged.
    if (cmpkm != null)
      setTargetComponentKM(cmpkm);
  }

  /**
   * Retrieves the names of the matching KMs by direction instead of by type,
   * preceded by an empty entry.
   */
  public List<String> getMatchingComponentKMNames(IKnowledgeModule.ProcessingType direction) throws AdapterException {
    // The empty first entry is always present. Without an adapter the list is just that entry.
    List<String> result = new ArrayList<>();
    result.add("");
    AdapterBase odiAdapter = this.getAdapter();
    if (odiAdapter == null)
      return result;
    IGlobalObjectHelper globalObjectHelper =
      odiAdapter.getGlobalObjectHelper();
    List<? extends IKnowledgeModule> matchingKms =
      globalObjectHelper.findMatchingKMs(this, direction);
    for (IKnowledgeModule km : matchingKms) {
      result.add(km.getName());
    }
    return result;
  }

  public List<String> getMatchingXKMNames() throws AdapterException {
    return this.getMatchingComponentKMNames(IKnowledgeModule.ProcessingType.SOURCE);
  }
}
