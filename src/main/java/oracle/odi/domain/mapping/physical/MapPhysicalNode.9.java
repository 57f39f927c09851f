package oracle.odi.domain.mapping.physical;

import com.torrorix.tools.core.SnpsStringTools;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedureOption;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.TemplateUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Physical counterpart of a logical mapping component. It holds the KM references, the physical
 * expressions and the attribute-to-column lookup for one node.
 */
@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalNode")
@AbstractSyntaxTree.SubstitutionVariable(
    name = "physicalNode",
    type = MapPhysicalNode.class)
public class MapPhysicalNode extends PropertyOwner implements IProcedureUser,
    IMapReferenceOwner {

  /**
   * Static, so one setting decides for every node whether the template text properties are shown.
   */
  public static boolean mShowTemplateProperties;

  private ValueHolderInterface mRefLogicalComponent = new ValueHolder();

  // References
  @OneToMany(
      cascade = { CascadeType.ALL },
      mappedBy = "mOwner")
  private List<MapPhysicalExpression> mPhysicalExpressions = new ArrayList<MapPhysicalExpression>();

  /**
   * Not persisted; it has to be refilled after load. Keys keep insertion order, so a lookup checks
   * columns in the order they were added.
   */
  @Transient
  private Map<MapAttribute, List<MapPhysicalColumn>> mColumnMap = new LinkedHashMap<MapAttribute, List<MapPhysicalColumn>>();

  @OneToOne
  private ValueHolderInterface mExtractComponentKM = new ValueHolder();

  @OneToOne
  private ValueHolderInterface mTargetComponentKM = new ValueHolder();

  @OneToOne
  private ValueHolderInterface mCheckComponentKM = new ValueHolder();

  private ValueHolderInterface mExternalComponentRef = new ValueHolder();

  @Transient
  private ExecutionUnit mFixedAPNodeSourceExUnit = null;

  private List<ExecutionUnit> mFixedAPNodeTargetExUnits = null;

  private MapExpression.ExecuteOnLocation mLastHandledHint = MapExpression.ExecuteOnLocation.NO_HINT;

  @Transient
  private boolean mSetMultiConnectIKMInProgress = false;

  /**
   * Keeps a node's RMC stack in its hidden RMC_STACK property. The first element is stored in
   * mRefLogicalComponent, and each later one in a child property RMC_STACK_n.
   */
  public static class RMCStackPropertyManager {

    MapPhysicalNode mNode;

    Property mRMCStackProperty = null;

    Stack<IMapSignatureOwnerHolder> mCachedRMCStack = null;

    RMCStackPropertyManager(MapPhysicalNode node) throws MappingException {
      this.mNode = node;
    }

    /**
     * Reuses an existing RMC_STACK property before creating one, so a node never ends up with two.
     */
    public void initRMCStackProperty() throws MappingException {
      if (this.mRMCStackProperty == null) {
        if (this.mNode.isPropertyDefined("RMC_STACK")) {
          this.mRMCStackProperty = this.mNode.getProperty("RMC_STACK");
        }
        if (this.mRMCStackProperty == null) {
          this.mRMCStackProperty =
              this.mNode.createProperty(PropertyDefinition.PropertyType.STRING, "RMC_STACK");
        }
      }
      // Runs even when the property was already found, so a reused property is hidden too.
      this.mRMCStackProperty.setIsHidden(true);
    }

    public void setRMCStack(Stack<IMapSignatureOwnerHolder> rmcStack)
        throws MappingException {
      // Don't persist an empty stack
      if (rmcStack == null || rmcStack.size() == 0) {
        this.mRMCStackProperty = null;
        return;
      }
      // Make sure that persistent property has been initialized first
      initRMCStackProperty();
      // Skips rewriting the child properties when the stack equals the cached or persisted one.
      Stack<IMapSignatureOwnerHolder> oldStack = getRMCStack();
      if (oldStack != null && oldStack.equals(rmcStack)) {
        return; // Nothing to do
      }
      // copy the original stack, so we can work with the copy and leave
      // original one intact
      Stack<IMapSignatureOwnerHolder> remainingRMCStack =
        new Stack<IMapSignatureOwnerHolder>();
      // Elements are removed from this copy only; the caller's stack keeps its first element.
      remainingRMCStack.addAll(rmcStack);

      IMapSignatureOwnerHolder firstRMCStackElement = null;
      // The first element is stored as the reference logical component only when it belongs to
      // this node's root container. Otherwise it stays in the list and is written as RMC_STACK_1.
      if (rmcStack.size() >= 1) {
        firstRMCStackElement = remainingRMCStack.firstElement();
        if (firstRMCStackElement.getRootComponentOwner()
            .equals(this.mNode.getRootContainer())) {
          IMapComponent refLogComp =
            rmcStack.get(0).getConcreteComponent();
          this.mNode.mRefLogicalComponent.setValue(refLogComp);
          firstRMCStackElement =
              (IMapSignatureOwnerHolder)refLogComp.getDelegate();
          // Drops the element that is now held by mRefLogicalComponent.
          remainingRMCStack.remove(0);
        }
      }

      // Caches the caller's own stack object, not the copy, so later changes to that object show
      // up in getRMCStack.
      this.mCachedRMCStack = rmcStack;
      // Clears the old entries first, so a shorter stack leaves no stale RMC_STACK_n entries
      // behind.
      this.mRMCStackProperty.removeAllProperties();
      int index = 1;
      // We start index at 1 when persisting the stack, because the reference
      // logical component will be persisted
      // when setting the mRefLogicalComponent property above.
      for (IMapSignatureOwnerHolder rmc : remainingRMCStack) {
        if (rmc.equals(firstRMCStackElement)) {
          continue;
        }
        // Example: stack [A in this root, B persistent, C not persistent] stores A in
        // mRefLogicalComponent, RMC_STACK_1 as an XREF to B, and RMC_STACK_2 as the string name of
        // C.
        if (rmc.getConcreteComponent().isPersistentComponent()) {
          Property rmcProp =
            this.mRMCStackProperty.createProperty(PropertyDefinition.PropertyType.XREF,
                                                  "RMC_STACK_" + index++);
          rmcProp.setValue(rmc);
        } else {
          Property rmcProp =
            this.mRMCStackProperty.createProperty(PropertyDefinition.PropertyType.STRING,
                                                  "RMC_STACK_" + index++);
          rmcProp.setValue(rmc.getName());
        }
      }
    }

    /**
     * Rebuilds the stack from persisted data when nothing is cached, and returns null when the
     * node has no RMC_STACK property.
     */
    public Stack<IMapSignatureOwnerHolder> getRMCStack()
        throws MappingException {
      if (this.mCachedRMCStack != null) {
        return this.mCachedRMCStack;
      }
      if (this.mRMCStackProperty == null &&
          this.mNode.isPropertyDefined("RMC_STACK")) {
        this.mRMCStackProperty = this.mNode.getProperty("RMC_STACK");
      }
      if (this.mRMCStackProperty == null) {
        return null;
      }
      Stack<IMapSignatureOwnerHolder> result =
        new Stack<IMapSignatureOwnerHolder>();
      IMapSignatureOwnerHolder firstRMCStackElement = null;
      IMapComponent refLogComp =
        (IMapComponent)this.mNode.mRefLogicalComponent.getValue();
      // Without a signature-owner reference component, the rebuilt stack starts with the first
      // child property.
      if (refLogComp != null && refLogComp.isSignatureOwnerHolder()) {
        firstRMCStackElement =
            (IMapSignatureOwnerHolder)refLogComp.getDelegate();
      }
      if (firstRMCStackElement != null) {
        result.add(firstRMCStackElement);
      }

      IMapComponent rmcComp = null;

      List<Property> rmcProps = this.mRMCStackProperty.getProperties();
      // Each name-only entry is looked up inside the component found just before it. The first one
      // falls back to the root container.
      rmcComp = firstRMCStackElement;
      for (Property rmcProp : rmcProps) {
        if (rmcProp.getType() == PropertyDefinition.PropertyType.XREF) {
          rmcComp = (IMapComponent)rmcProp.getValue();
        } else {
          String rmcCompName = rmcProp.getStringValue();
          rmcComp =
              rmcComp != null ? rmcComp.findComponent(rmcCompName) :
              this.mNode.getRootContainer().findComponent(rmcCompName);
        }
        // One unresolvable entry fails the whole rebuild, so the stack is never returned with a
        // gap.
        if (rmcComp == null) {
          throw new MappingException("Cannot find previously persisted Reusable Mapping Component when initializing node RMC stack.");
        }
        IMapSignatureOwnerHolder rmc =
          (IMapSignatureOwnerHolder)rmcComp.getDelegate();
        result.add(rmc);
      }
      // Cached so later calls skip the lookups.
      this.mCachedRMCStack = result;
      return result;
    }
  }

  public TemplateUtils getTemplateUtils() throws AdapterException,
                                                MappingException {
    return getTemplateUtils(false);
  }

  /**
   * The KM is the XKM for an XKM node, else the target component KM. With isGeneric the utilities
   * get no execution technology.
   */
  public TemplateUtils getTemplateUtils(boolean isGeneric) throws
                                                           AdapterException,
                                                           MappingException {
    ILanguage baseLanguage = null;
    IKnowledgeModule km = null;
    if (isXKMNode()) {
      km = getXKM();
    } else {
      km = getTargetComponentKM();
    }
    if (km != null) {
      baseLanguage = km.getTargetLanguage();
    }
    if (isGeneric) {
      return new TemplateUtils(getAdapter(), baseLanguage, null);
    }
    return new TemplateUtils(getAdapter(), baseLanguage,
                             getExecutionTechnology());
  }

  /**
   * Returns null when there is no target KM, when the KM has no AST class, or when the class name
   * has no package part.
   */
  public String getTargetTemplateText() throws GenerationException,
                                               AdapterException,
                                               MappingException {
    IKnowledgeModule km = getTargetComponentKM();
    if (km == null) {
      return null; // no km assigned
    }
    // First check for a custom template option in the KM, if it exists.
    IProcedureOption opt = km.getProcedureOption("CUSTOM_TEMPLATE");
    // A non-blank CUSTOM_TEMPLATE value takes priority over the AST class template. A failed
    // option lookup is ignored and falls through to the AST template.
    if (opt != null) {
      IOptionValue optValue = null;
      try {
        optValue =
            getOptionValue(IKnowledgeModule.ProcessingType.TARGET, "CUSTOM_TEMPLATE");
      } catch (Exception ex) {
      }
      if (optValue != null) {
        Object valueObj = optValue.getOptionValue();
        if (valueObj != null) {
          String value = valueObj.toString();
          if (value != null && SnpsStringTools.hasText(value)) {
            return value;
          }
        }
      }
    }
    String astClassName = km.getProducedASTClassName();
    if (astClassName == null) {
      return null;
    }
    // For "com.x.FooAST" the period is at index 5, giving the simple name "FooAST". A name with no
    // period returns null.
    int lastPeriodIndex = astClassName.lastIndexOf(".");
    if (lastPeriodIndex < 0) {
      return null;
    }
    String simpleASTClassName = astClassName.substring(lastPeriodIndex + 1);
    TemplateUtils templateUtils =
      new TemplateUtils(getAdapter(), km.getTargetLanguage(),
                        getExecutionTechnology());
    String result = null;
    // The class must be loadable here, because its simple name selects the template. A load or
    // expansion failure is printed and yields null.
    try{
        @SuppressWarnings("unchecked")
        Class astClass = Class.forName(astClassName);
        
        result =
            templateUtils.getExpandedTemplateText(astClass.getSimpleName(), true);
    }
    catch(Exception ex)
    {
        ex.printStackTrace();
    }
    return result;

  }

  /**
   * Writes only when the KM defines CUSTOM_TEMPLATE and an option value is found; otherwise
   * nothing happens. A non-null value is needed once an option value exists.
   */
  protected void setTargetTemplateText(MapExpression value) throws AdapterException {
    IKnowledgeModule km = getTargetComponentKM();
    if (km == null) {
      return; // no km assigned
    }
    IProcedureOption opt = km.getProcedureOption("CUSTOM_TEMPLATE");
    if (opt != null) {
      IOptionValue optValue = null;
      try {
        optValue =
            getOptionValue(IKnowledgeModule.ProcessingType.TARGET, "CUSTOM_TEMPLATE");
      } catch (Exception ex) {
      }
      if (optValue != null) {
        optValue.setValue(value.getText());
      }
    }
  }

  /**
   * Hidden unless the static flag is on and the target KM produces an AST class.
   */
  protected boolean isTargetTemplateTextHidden() throws AdapterException {
    if (!mShowTemplateProperties) {
      return true;
    }
    IKnowledgeModule km = getTargetComponentKM();
    if (km == null) {
      return true;
    }
    String astClassName = km.getProducedASTClassName();
    if (astClassName == null) {
      return true;
    }
    return false;
  }

  /**
   * Same lookup as the target version but uses the XKM, its source language and the SOURCE option.
   * The simple name is taken from the string without loading the class.
   */
  public String getSourceTemplateText() throws GenerationException,
                                               AdapterException,
                                               MappingException {
    IKnowledgeModule km = getXKM();
    if (km == null) {
      return null; // no km assigned
    }
    // First check for a custom template option in the KM, if it exists.
    IProcedureOption opt = km.getProcedureOption("CUSTOM_TEMPLATE");
    if (opt != null) {
      IOptionValue optValue = null;
      try {
        optValue =
            getOptionValue(IKnowledgeModule.ProcessingType.SOURCE, "CUSTOM_TEMPLATE");
      } catch (Exception ex) {
      }
      if (optValue != null) {
        Object valueObj = optValue.getOptionValue();
        if (valueObj != null) {
          String value = valueObj.toString();
          if (value != null && SnpsStringTools.hasText(value)) {
            return value;
          }
        }
      }
    }
    String astClassName = km.getProducedASTClassName();
    if (astClassName == null) {
      return null;
    }
    int lastPeriodIndex = astClassName.lastIndexOf(".");
    if (lastPeriodIndex < 0) {
      return null;
    }
    String simpleASTClassName = astClassName.substring(lastPeriodIndex + 1);
    TemplateUtils templateUtils =
      new TemplateUtils(getAdapter(), km.getSourceLanguage(),
                        getExecutionTechnology());
    String result = null;
    try {
      result =
          templateUtils.getExpandedTemplateText(simpleASTClassName, true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;

  }

  /**
   * Same rules as setTargetTemplateText, using the XKM and the SOURCE option.
   */
  protected void setSourceTemplateText(MapExpression value) throws AdapterException {
    IKnowledgeModule km = getXKM();
    if (km == null) {
      return; // no km assigned
    }
    IProcedureOption opt = km.getProcedureOption("CUSTOM_TEMPLATE");
    if (opt != null) {
      IOptionValue optValue = null;
      try {
        optValue =
            getOptionValue(IKnowledgeModule.ProcessingType.SOURCE, "CUSTOM_TEMPLATE");
      } catch (Exception ex) {
      }
      if (optValue != null) {
        optValue.setValue(value.getText());
      }
    }
  }

  /**
   * A null technology is always valid. Issues are only collected when the list is not null, and
   * all checks run even after one fails.
   */
  public boolean isValidNodeTechno(ITechnology nodeTechno,
                                   List<RootIssue> issues) throws MappingException,
                                                                  AdapterException {
    if (nodeTechno == null) {
      return true;
    }
    boolean isValid = true;

    boolean winFncFound = false;
    MapAttribute mapAttr = null;
    Property property = null;
    List<MapPhysicalExpression> exprs = getSourcePhysicalExpressions();
    // Stops at the first window function, so at most one such issue is reported per node.
    for (MapPhysicalExpression expr : exprs) {
      MapExpression mapExpr = expr.getRefLogicalExpression();
      if (mapExpr == null) {
        continue;
      }
      if (mapExpr.containsWindowFunction(nodeTechno)) {
        mapAttr = mapExpr.getOwningAttribute();
        if (mapAttr == null) {
          property = mapExpr.getOwningProperty();
        }
        winFncFound = true;
        break;
      }
    }
    if (winFncFound && !nodeTechno.isWindowFunctionSupported()) {
      if (issues != null) {
        // Uses the attribute message when the expression belongs to an attribute, else the one
        // naming the owning property.
        if (mapAttr != null) {
          issues.add(new RootIssue(RootIssue.Level.ERROR, this,
                                   "WinFncNotValidForTech", getName(),
                                   mapAttr, nodeTechno.getName()));
        } else {
          issues.add(new RootIssue(RootIssue.Level.ERROR, this,
                                   "WinFncNotValidForTech2", getName(),
                                   property, nodeTechno.getName()));
        }
      }
      isValid = false;
    }

    // For other node types. the node technology is determined by the logical
    // component.
    if (isTargetNode()) {
      // The target node is checked itself; other nodes defer to their logical component, and nodes
      // without one skip this check.
      isValid &= isValidForTechnology(nodeTechno, issues);
    } else if (getLogicalComponent() != null) {
      isValid &= getLogicalComponent().isValidForTechnology(nodeTechno, issues);
    }

    return isValid;
  }

  protected boolean isSourceTemplateTextHidden() throws AdapterException {
    if (!mShowTemplateProperties) {
      return true;
    }
    IKnowledgeModule km = getXKM();
    if (km == null) {
      return true;
    }
    String astClassName = km.getProducedASTClassName();
    if (astClassName == null) {
      return true;
    }
    return false;
  }

  protected void setFixedAPNodeTargetExUnits(List<ExecutionUnit> mAPNodeExUnits) {
    this.mFixedAPNodeTargetExUnits = mAPNodeExUnits;
  }

  protected List<ExecutionUnit> getFixedAPNodeTargetExUnits() {
    return this.mFixedAPNodeTargetExUnits;
  }

  protected void setFixedAPNodeSourceExUnit(ExecutionUnit mAPNodeExUnit) {
    this.mFixedAPNodeSourceExUnit = mAPNodeExUnit;
  }

  protected ExecutionUnit getFixedAPNodeSourceExUnit() {
    return this.mFixedAPNodeSourceExUnit;
  }

  @Override
  public List<MapReference> getAllMapReferences() {
    // Order is extract, target, check, then external. The external reference is added without a
    // null check.
    List<MapReference> result = new ArrayList<MapReference>();
    MapReference<IKnowledgeModule> tgtCompKMRef = getTargetCompKMReference();
    MapReference<IKnowledgeModule> extractCompKMRef =
      getExtractCompKMReference();
    MapReference<IKnowledgeModule> checkCompKMRef =
      getCheckCompKMReference();
    if (extractCompKMRef != null) {
      result.add(extractCompKMRef);
    }
    if (tgtCompKMRef != null) {
      result.add(tgtCompKMRef);
    }
    if (checkCompKMRef != null) {
      result.add(checkCompKMRef);
    }
    result.add(getExternalComponentReference());
    return result;
  }

  @Override
  public List<String> getAllMapReferenceNames() {
    // These names must match the strings in setReferenceValue and getReferenceValue; an unlisted
    // name throws there.
    List<String> result = new ArrayList<String>();
    // Add all references that could potentially be used, regardless of 
    // whether or not they're initialized
    result.add("mExtractComponentKM");
    result.add("mTargetComponentKM");
    result.add("mCheckComponentKM");
    result.add("mExternalComponentRef");
    return result;
  }

  @Override
  public void setReferenceValue(String refName, MapReference value) {
    if ("mExtractComponentKM".equals(refName)) {
      mExtractComponentKM.setValue(value);
    } else if ("mTargetComponentKM".equals(refName)) {
      mTargetComponentKM.setValue(value);
    } else if ("mCheckComponentKM".equals(refName)) {
      mCheckComponentKM.setValue(value);
    } else if ("mExternalComponentRef".equals(refName)) {
      mExternalComponentRef.setValue(value);
    } else {
      throw new RuntimeException("Reference name does not exist in class " +
                                 this.getClass().getSimpleName() + ":" +
                                 refName);
    }
  }

  @Override
  public MapReference getReferenceValue(String refName) {
    if ("mExtractComponentKM".equals(refName)) {
      return getExtractCompKMReference();
    }
    if ("mTargetComponentKM".equals(refName)) {
      return getTargetCompKMReference();
    }
    if ("mCheckComponentKM".equals(refName)) {
      return getCheckCompKMReference();
    }
    if ("mExternalComponentRef".equals(refName)) {
      return getExternalComponentReference();
    }
    throw new RuntimeException("Reference name does not exist in class " +
                               this.getClass().getSimpleName() + ":" +
                               refName);
  }

  @Override
  public boolean isPersistentReferenceOwner() {
    return true;
  }

  /**
   * Indicates whether this node represents a target loading node.
   * 
   * @return flag
   */
  public boolean isTargetLoadingNode() throws MappingException {
    // Access point nodes are never target loading nodes.
    return (!isAPNode() &&
            getLogicalComponent() != null &&
            getLogicalComponent().getDelegate().isTargetLoadingSupported(this));
  }

  /**
   * Duplicates are not filtered; adding the same column twice stores it twice.
   */
  public void putColumnMapItem(MapAttribute key, MapPhysicalColumn column) {
    List<MapPhysicalColumn> columnList = this.mColumnMap.get(key);
    if (columnList == null) {
      columnList = new ArrayList<MapPhysicalColumn>();
      this.mColumnMap.put(key, columnList);
    }
    columnList.add(column);
  }

  /**
   * Removes one occurrence. An emptied list stays in the map.
   */
  public void removeColumnMapItem(MapAttribute key, MapPhysicalColumn column) {
    List<MapPhysicalColumn> columnList = this.mColumnMap.get(key);
    if (columnList == null) {
      return; // nothing to do
    }
    columnList.remove(column);
  }

  public void putAllColumnMapItems(Map<MapAttribute, List<MapPhysicalColumn>> sourceMap) {
    for (MapAttribute key : sourceMap.keySet()) {
      List<MapPhysicalColumn> colList = sourceMap.get(key);
      if (colList != null) {
        for (MapPhysicalColumn col : colList) {
          putColumnMapItem(key, col);
        }
      }
    }
  }

  /**
   * Path portions are compared relative to this node's logical connector point, and only when both
   * paths are non-empty. Otherwise the first column on the same attribute wins. Returns null when
   * nothing matches.
   */
  public MapPhysicalColumn getMatchingPhysicalColumn(MapAttribute refAttr,
                                                     MapPathSpecifier refPath) 
    throws MappingException
  {
      List<MapPhysicalColumn> colList = this.mColumnMap.get(refAttr);
      if (colList == null) {
          return null;
      }
      for (MapPhysicalColumn col : colList) {
          ContextualComponent.ContextualAttributeReference colCtxAttrRef =
              col.getContextualAttributeReference();
          ContextualComponent.ContextualAttribute colCtxAttr =
              colCtxAttrRef.getReferencedContextualAttribute();
          if (colCtxAttr.getAttribute().equals(refAttr)) {
              // An exact match isn't required here. the physical path should be
              // ignored as long as it's compatible with the logical one.
              if (refPath != null && !refPath.isEmptyPath() &&
                  colCtxAttrRef.getRefPath() != null &&
                  !colCtxAttrRef.getRefPath().isEmptyPath()) {
                  if(colCtxAttrRef.getRefPath() != null &&
                     refPath != null &&
                     colCtxAttrRef.getRefPath().getPathPortion(this.getLogicalConnectorPoint(), false)
                                  .isMatchingPath(refPath.getPathPortion(this.getLogicalConnectorPoint(), false))
                                            ) {
                      return col;
                  }
              } else {
                  return col;
              }
          }
      }
      return null;
  }
  
  /**
   * The connector point's bound name is used when it is non-empty, then the component's. An empty
   * string means there is no logical component.
   */
  public String getBoundObjectFullName() 
    throws MappingException, AdapterException 
  {
    MapConnectorPoint refLogCP = getLogicalConnectorPoint();
    String result = null;
    if (refLogCP != null) {
        result = refLogCP.getBoundObjectFullName();
        if (result != null && result.length() > 0) {
            return result;
        }
    }
    IMapComponent refLogComp = getLogicalComponent();
    if (refLogComp != null) {
        return refLogComp.getConcreteComponent().getBoundObjectFullName();
    }
    return "";
  }

  /**
   * Returns an empty string for nodes that are not JOIN or LOOKUP.
   */
  protected String getNodeJoinConditionText() 
    throws MappingException, AdapterException {
    IMapComponent refLogComp = getLogicalComponent();
    if (refLogComp != null) {
      if (refLogComp.isOfType("JOIN") || refLogComp.isOfType("LOOKUP")) {
        JoinComponent joinComp =
          (JoinComponent)refLogComp.getDelegate();
        return joinComp.getJoinConditionText();
      }
    }
    return "";
  }

  /**
   * Returns an empty string for nodes that are not FILTER.
   */
  protected String getNodeFilterConditionText() 
    throws MappingException, AdapterException {
    IMapComponent refLogComp = getLogicalComponent();
    if (refLogComp != null) {
      if (refLogComp.isOfType("FILTER")) {
        FilterComponent filterComp =
          (FilterComponent)refLogComp.getDelegate();
        return filterComp.getFilterConditionText();
      }
    }
    return "";
  }

  public boolean hasUpstreamSplitPath() 
    throws MappingException {
    return internalHasUpstreamSplitPath(new ArrayList<MapPhysicalNode>());
  }
  
  /**
   * pathNodes is shared across the whole recursion. Meeting an already visited node means two
   * paths join, so it returns true. The same check also stops the walk from revisiting a node.
   */
  private boolean internalHasUpstreamSplitPath(List<MapPhysicalNode> pathNodes) 
    throws MappingException 
  {
    List<MapPhysicalNode> upstreamNodes = getUpstreamConnectedNodes();
    for (MapPhysicalNode upstreamNode : upstreamNodes) {            
        for (MapPhysicalNode pathNode : pathNodes) {
            if (pathNode.equals(upstreamNode)) {
                // a node in the same execution unit has an input connected, with a 
                // different source (thus different path).
                return true;
            }
        }    
        if (pathNodes.contains(upstreamNode)) {
            // a node in the same execution unit has an input connected, with a 
            // different source (thus different path).
            return true;
        }    
        // Example: a set component with two connectors from one upstream output counts as a split
        // even though that node was seen once.
        IMapComponent logicalComp = this.getLogicalComponent();
        if (logicalComp != null && logicalComp.getInputConnectorPointCount() > 1 && 
            upstreamNode.getLogicalConnectorPoint() != null &&
            upstreamNode.getLogicalConnectorPoint().getAllConnectorsTo(logicalComp).size() > 1) 
        {
          return true; // two connectors from the same input (e.g. set components)
        }
        pathNodes.add(upstreamNode);
    }
    for (MapPhysicalNode upstreamNode : upstreamNodes) {
        // The walk stops at projector nodes and does not search past them.
        if (upstreamNode.isProjectorNode()) {
            continue;
        }
        if (upstreamNode.internalHasUpstreamSplitPath(pathNodes))
        {
            return true;
        }
    }
    return false;
  }

  protected void setHandledHint(MapExpression.ExecuteOnLocation hint) {
    mLastHandledHint = hint;
  }

  protected MapExpression.ExecuteOnLocation getHandledHint() {
    return mLastHandledHint;
  }

  public boolean isSetMultiConnectIKMInProgress() {
    return this.mSetMultiConnectIKMInProgress;
  }

  // Protected:

  /**
   * Returns whether the specified expression is a persistent (not derived  
   * from a reference) child of the current node.
   */
  protected boolean isPersistentPhysicalExpression(MapPhysicalExpression expr) {
      // Only expressions in the cascaded list count as persistent; expressions built from
      // references are not in it.
      return mPhysicalExpressions.contains(expr);
  }

}
