package oracle.odi.domain.mapping.component;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.di.util.DiLogger;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.IMapSignatureOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapChangeEvent;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentDelegate;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.RootIssue;

public abstract class ExpandableComponentDelegate extends MapSignatureOwnerComponentDelegate implements IMapSignatureOwner, IMapSignatureOwnerHolder
{
   /**
    * <p>The property name for the selected expansion pattern.
    */
   public static String SELECTED_PATTERN_PROPNAME = "SELECTED_PATTERN_CLASS";

   private Map<IModelObject, InputSignature> mInputSignatureMap = new LinkedHashMap<IModelObject, InputSignature>();

   private Map<IModelObject, OutputSignature> mOutputSignatureMap = new LinkedHashMap<IModelObject, OutputSignature>();

   /**
    * The sub-components built by the expansion; these are returned by {@link #getAllComponents()}.
    */   
   protected Map<String, IMapComponent> mSubComponentsMap = new LinkedHashMap<String, IMapComponent>();
   
   /**
    * Cache of sub components already found by name.
    */
   private Map<String, IMapComponent> mComponentsMap = new LinkedHashMap<String, IMapComponent>();
   
   protected static PatternRegistryService mPatternRegisterService = PatternRegistryService.getInstance();
   
   public boolean isHintOnExecutionUsed = true;
      
   /**
    * <p>Constructor.
    */
   public ExpandableComponentDelegate(MapComponent component) throws MappingException
   {
      super(component);
   }

   /**
    * <p>Constructor; binds the new component to the given object.
    */
   protected ExpandableComponentDelegate(IMapComponentOwner owner, String componentTypeName, IModelObject boundObject,
         String name) throws MappingException, AdapterException
   {
      super((MapComponentOwner) owner, componentTypeName, name);
      getComponent().bindTo(boundObject);
      
      
   }

   /**
    * <p>Constructor.
    */
   protected ExpandableComponentDelegate(IMapComponentOwner owner, String componentTypeName, String name) throws MappingException, AdapterException
   {
      super(owner, componentTypeName, name);
   }
   
   protected ExpandableComponentDelegate(MapComponentType componentType) throws MapComponentException
   {
      super(componentType);
   }

   /**
    * Does nothing; an expandable component has no default initialization.
    * @throws AdapterException if the adapter throws an error trying to sync attributes.
    * @throws MappingException if the mapping throws an error syncing attributes.
    */
   @Override
   protected void initialize() throws MappingException, AdapterException
   {
      // no defaults
   }
   
   /**
    * <p>Input connector points can always be added.</p>
    * @return always true.
    */
   @Override
   public boolean isAddInputConnectorPointAllowed()
   {
      return true;
   }
   
   /**
    * <p>Output connector points can always be added.</p>
    * @return always true.
    */
   @Override
   public boolean isAddOutputConnectorPointAllowed()
   {
      return true;
   }
   
   /**
    * <p>Connector points of any role can be added.</p>
    * @return always true.
    */
   @Override
   protected boolean isAddConnectorPointAllowed(MapConnectorPointRole role)
   {
      return true;
   }
  
   
   
   /**
    * <p>Hook for custom invalidation of expressions specific to this component;
    * does nothing here.
    * @param forceParse - whether the expressions should be re-parsed.
    */
   @Override
   public void customInvalidateExpressions(boolean forceParse)
   {
     
   }
   
   /**
    * <p>Whether the owner of a given component is expandable or any of 
    * its owners is expandable.
    */
   public static boolean ownerIsExpandableComponent(IMapComponent component) throws MapComponentException
   {
      // Walks up the owner chain until an owner that is not a component is reached.
      IMapComponentOwner owner = component.getComponentOwner();
      if (owner.isComponent())
      {
         IMapComponent ownerComp = (IMapComponent) owner;
         if (ownerComp.getDelegate() instanceof ExpandableComponentDelegate)
            return true;
         else
            return ownerIsExpandableComponent(ownerComp); // the recursive call
      }      
      else
         return false;
   }

   @Override
   protected void setCPBoundObject(MapConnectorPoint cp, IMapComponent signatureComp) throws AdapterException, MappingException
   {
      if (signatureComp.getBoundObject() == null)
         return;
      IModelObject signatureBoundObject = signatureComp.getBoundObject();
      // The connector point takes over the signature's bound object, and the signature component
      // is bound back to the connector point, so both directions of the lookup can match directly.
      if (signatureBoundObject != null && !signatureBoundObject.equals(cp))
      {
         cp.setBoundObject(signatureBoundObject, getAdapter().getFCOObject(signatureBoundObject));
         // also bind the signature component back to the connector point,
         // so that findSignatureComponent can match it directly
         signatureComp.getPersistentComponent().setBoundObject(cp, cp.getOwningComponent().getMapRootContainer());
      }

   }

   @Override
   protected SignatureComponentDelegate getBoundSignature(MapConnectorPoint cp) throws MappingException, AdapterException
   {
      // overloaded to handle the case that the signature might have been wrapped within the expandable component
      IModelObject cpBoundObj = cp.getBoundObject();
      // A connector point bound directly to a component is taken as already bound to its
      // signature; otherwise the signature is searched for among the top-level signature
      // components.
      if (cpBoundObj instanceof IMapComponent)
      {
         return (SignatureComponentDelegate) ((IMapComponent) cpBoundObj).getDelegate();
      }
      else // otherwise look the signature up
      {
         return findSignatureComponent(cp);         
      }
   }

   
   private boolean mCustomSyncInProgress = false;

   @Override
   public List<MapRootContainer.MappingChange> customSyncComponent(boolean resetCachedSyncState, boolean includeDeletes) throws MappingException,
         AdapterException
   {
      // Re-entrant syncs triggered from inside the expansion return an empty change list instead
      // of recursing; the flag is cleared in the finally block so a failed sync does not block
      // later ones.
      if (mCustomSyncInProgress)
         return new ArrayList<MapRootContainer.MappingChange>();
      mCustomSyncInProgress = true;
      try
      {
         // before doing the default sync, reset the expansion flags if the last date of the bound object changed
         IModelObject originalBoundObject = getBoundObject();
         if (originalBoundObject != null && originalBoundObject instanceof IOdiEntity)
         {
            Date newLastDate = ((IOdiEntity) originalBoundObject).getLastDate();
            // The signature is expanded again only when a previous expansion exists and the bound
            // object reports a different last date; a null last date never forces a new expansion.
            if (mIsExpandSignatureDone && newLastDate != null && !newLastDate.equals(boundObjectLastDate))
            {
               // the bound object changed, so the signature has to be expanded again
               mIsExpandSignatureDone = false;
               mIsExpandDone = false;
            }
            boundObjectLastDate = newLastDate;
         }
         callExpandSignature(originalBoundObject);
         // The concrete component is bound to itself only for the duration of the inherited sync
         // and rebound to the original object afterwards; if the inherited sync throws, the
         // rebinding on the next line is skipped.
         getConcreteComponent().setBoundObject(getConcreteComponent(), getMapRootContainer());
         List<MapRootContainer.MappingChange> result = super.customSyncComponent(resetCachedSyncState, includeDeletes);
         getConcreteComponent().setBoundObject(originalBoundObject, getAdapter().getFCOObject(originalBoundObject));
         // Any change reported by the inherited sync invalidates the body, so the next checkExpand
         // rebuilds it.
         if (result.size() > 0)
         {
            mIsExpandDone = false; // if any mapping change, reset expansion flag to be false
         }
         return result;
      }
      finally
      {
         mCustomSyncInProgress = false;
      }
   }

   
   /**
    * <p>The connector point delegate used for expandable components.</p>
    */
   public static class ExpandableComponentConnectorPointDelegate extends DefaultDelegate.DefaultConnectorPointDelegate
   {
      public ExpandableComponentConnectorPointDelegate(MapConnectorPoint point)
      {
         super(point);
      }

      @Override
      public boolean areAttributesAllowed()
      {
         return true;
      }

      boolean mIsInitializeAttributesInProgress = false;
      
      @Override
      public List<MapRootContainer.MappingChange> customSyncConnectorPoint(boolean resetCachedSyncState, boolean includeDeletions) throws MappingException,
            AdapterException
      {
         return super.customSyncConnectorPoint(resetCachedSyncState, includeDeletions);
         
      }

      @Override
      protected MapAttribute getBoundSignatureAttribute(MapAttribute attr) throws MappingException, AdapterException
      {
         IModelObject attrBoundObj = attr.getBoundObject();
         if (attrBoundObj instanceof MapAttribute)
            return (MapAttribute) attrBoundObj;
         else
            return getComponentDelegate().findSignatureAttributeForComponentAttribute(attr);

      }
      
      protected ExpandableComponentDelegate getComponentDelegate() throws MapComponentException
      {
         return (ExpandableComponentDelegate) getPoint().getOwningComponent().getDelegate();
      }
      
      @Override
      public boolean isSyncConnectorPointDone() throws MapComponentException
      {
         // A connector point's sync is never reported done while the owning component's body is
         // not expanded.
         if (!getComponentDelegate().isExpansionComplete())
            return false;
         
         return super.isSyncConnectorPointDone();
      }
   }
   
   /**
    * <p>Connector points of expandable components use {@link ExpandableComponentConnectorPointDelegate}.</p>
    */
   @Override
   public Class<? extends MapComponentDelegate.MapConnectorPointDelegate> getConnectorPointDelegateClass()
   {
      return ExpandableComponentConnectorPointDelegate.class;
   }

   
   /**
    * <p>The attribute delegate used for expandable components.
    */
   public static class ExpandableComponentAttributeDelegate extends DefaultDelegate.DefaultAttributeDelegate
   {
      public ExpandableComponentAttributeDelegate(MapAttribute attr)
      {
         super(attr);
      }

      @Override
      public List<MapRootContainer.MappingChange> customSyncAttribute(boolean resetCachedSyncState, boolean includeDeletions) throws MappingException,
            AdapterException
      {
         this.getAttribute().getBoundObject();
         MapAttribute compAttr = this.getAttribute();
         // A component attribute bound to a signature attribute swaps bindings: it takes over the
         // signature attribute's bound object, or none, the signature attribute is bound back to
         // it, and its datatype, size and scale are copied from the signature attribute.
         if (compAttr.getBoundObject() != null)
         // need to override the boundobject attribute with signature attribute in case it's needed.
         {
            IModelObject compAttrBoundObject = compAttr.getBoundObject();
            if (compAttrBoundObject instanceof MapAttribute)
            {
               MapAttribute signatureAttr = (MapAttribute) compAttrBoundObject;
               IModelObject signatureAttrBoundObject = signatureAttr.getBoundObject();
               IModelObject signatureAttrBoundFCOObject = signatureAttr.getBoundFCOObject();
               if (signatureAttrBoundObject != null)
               {
                  getAttribute().setBoundObject(signatureAttrBoundObject, signatureAttrBoundFCOObject);
                  signatureAttr.setBoundObject(compAttr, null);
                  // take datatype, size and scale from the signature attribute
                  getAttribute().setDataType(signatureAttr.getDelegate().getInternalDataType(), signatureAttr.getDelegate().getInternalSize(),
                        signatureAttr.getDelegate().getInternalScale());
               } else
               {
                  getAttribute().setBoundObject((IModelObject) null, (IModelObject) null);
                  signatureAttr.setBoundObject(compAttr, null);
                  // take datatype, size and scale from the signature attribute
                  getAttribute().setDataType(signatureAttr.getDelegate().getInternalDataType(), signatureAttr.getDelegate().getInternalSize(),
                        signatureAttr.getDelegate().getInternalScale());
               }
            }
         }

         return super.customSyncAttribute(resetCachedSyncState, includeDeletions);
      }
      
   }
   
   /**
    * <p>Attributes of expandable components use {@link ExpandableComponentAttributeDelegate}.</p>
    */
   @Override
   public Class<? extends MapComponentDelegate.AttributeDelegate> getAttributeDelegateClass()
   {
      return ExpandableComponentAttributeDelegate.class;
   }
   
   @Override
   public IMapSignatureOwner getSignatureOwner() throws MapComponentException, AdapterException
   {
      return this;
   }

   @Override
   public IMapSignatureOwner getRealObject()
   {
      return this;
   }

   @Override
   public void handleMapChangeEvent(MapChangeEvent event)
   {
      // Only CREATE, DELETE and UPDATE events fired AFTER the change on an object owned by this
      // component invalidate the body.
      if (!(equals(MappingUtils.getOwningComponent(event.getObject())) && event.getTime() == MapChangeEvent.EventTime.AFTER && (event.getType() == MapChangeEvent.EventType.CREATE
            || event.getType() == MapChangeEvent.EventType.DELETE || event.getType() == MapChangeEvent.EventType.UPDATE)))
         return;

      mIsExpandDone = false;
   }

   @Override
   public SignatureComponentDelegate findSignatureComponent(List<RootIssue> pResult, MapConnectorPoint pPoint)
   {
      // returns the first input or output signature that is bound to the point
      // or to the same object as the point
      try
      {
         // Input signatures are checked before output signatures; the first one bound to the point
         // itself or to the point's own bound object wins.
         List<IMapComponent> signatureComps = getTopLevelComponentsOfType("INPUTSIGNATURE");
         signatureComps.addAll(getTopLevelComponentsOfType("OUTPUTSIGNATURE"));
         for (IMapComponent signatureComp : signatureComps)
         {
            IModelObject signatureBoundObj = signatureComp.getDelegate().getBoundObject();
            if (pPoint.equals(signatureBoundObj))
               return (SignatureComponentDelegate) signatureComp.getDelegate();
            IModelObject boundObj = pPoint.getBoundObject();
            if (boundObj != null && boundObj.equals(signatureBoundObj))
               return (SignatureComponentDelegate) signatureComp.getDelegate();
         }
      }
      catch (MappingException ex)
      {
         // Checked mapping exceptions are rethrown unchecked because this method declares none.
         throw new RuntimeException(ex);
      }
      return null;

   }
   
   @Override
   public IMapComponent findComponent(String name) throws MapComponentException
   {      
      // Sub-components built by the expansion take precedence; other names are looked up through
      // the superclass and cached by name.
      if (this.mSubComponentsMap.get(name) != null)
         return mSubComponentsMap.get(name);
      
      if (this.mComponentsMap.get(name) != null)
         return mComponentsMap.get(name);
      
      IMapComponent component = super.findComponent(name);
      // The cache is cleared at the start of expand, so lookups made during the build do not
      // return components from the previous body.
      if(component != null)
      {
         // Only non-null results are cached, so a name not found is looked up again on every call.
         mComponentsMap.put(name, component);
      }
      return component;
   }
   
   public MapExpression findExpressionByQualifiedName(String exprQualifiedName, IMapComponent subComp)
         throws MappingException, AdapterException
   {
      if (exprQualifiedName == null)
         return null;

      List<MapAttribute> attrs = subComp.getAttributes();
      for (MapAttribute attr : attrs)
      {
         List<MapExpression> exprs = attr.getExpressions();
         for (MapExpression expr : exprs)
         {
            if (expr.getQualifiedName().equals(exprQualifiedName))
            {
               return expr;
            }
         }
      }

      return null;
   }
   
   @Override
   public List<IMapComponent> getAllComponents() throws MapComponentException
   {
      return new ArrayList<IMapComponent>(this.mSubComponentsMap.values());
   }

   @Override
   public MapAttribute findComponentAttributeForSignatureAttribute(MapAttribute signatureAttr) throws AdapterException, MappingException
   {
      IMapComponent signatureComponent = signatureAttr.getOwningConnectorPoint().getOwningComponent();
      MapConnectorPoint point = findConnectorPointForSignature(signatureComponent);
      if (point == null)
         return null;
      for (MapAttribute attr : point.getAttributes())
         if (attr.equals(signatureAttr.getBoundObject()))
            return attr;
      
      return null;
   }

   @Override
   public MapAttribute findSignatureAttributeForComponentAttribute(MapAttribute attribute) throws AdapterException, MappingException
   {
      MapConnectorPoint compCP = attribute.getOwningConnectorPoint();
      IMapComponent signatureComp = findSignatureComponent(compCP);
      if (signatureComp == null)
         return null;
      for (MapAttribute sigAttr : signatureComp.getAttributes())
         if (attribute.equals(sigAttr.getBoundObject()))
            return sigAttr;
      return null;
   }

   @Override
   public MapConnectorPoint findConnectorPointForSignature(IMapComponent signatureComp) throws AdapterException, MappingException
   {
      IModelObject signatureBoundObj = signatureComp.getBoundObject();
      if (signatureBoundObj == null)
      {
         return null;
      }
      else if (signatureBoundObj instanceof MapConnectorPoint)
         return (MapConnectorPoint) signatureBoundObj;
      else
      {
         return findConnectorPointForBoundObject(signatureBoundObj);
      }

   }

   protected MapConnectorPoint findConnectorPointForBoundObject(IModelObject boundObj)
   {
      List<MapConnectorPoint> cps = getConnectorPoints();
      try
      {
         for (MapConnectorPoint cp : cps)
         {
            if (boundObj.equals(cp.getBoundObject()))
               return cp;
         }
      }
      catch (Exception ex)
      {
         throw new RuntimeException(ex);
      }
      return null;
   }

   @Override
   public IMapComponent createComponent(String type, IModelObject boundObject) throws AdapterException, MappingException
   {
      return createComponent(type, boundObject, false);
   }

   @Override
   public IMapComponent createComponent(String type, IModelObject boundObject, boolean enableAutoJoin) throws AdapterException, MappingException
   {
      if (type.equals("INPUTSIGNATURE"))
         return createInputSignature(boundObject);
      else if (type.equals("OUTPUTSIGNATURE"))
         return createOutputSignature(boundObject);
      else
         return super.createComponent(type, boundObject, enableAutoJoin);
   }

   @Override
   public IMapComponent createComponent(String type, String name) throws AdapterException, MappingException
   {
      return super.createComponent(type, name);
   }


   public InputSignature createInputSignature(IModelObject boundObject) throws AdapterException, MappingException
   {
      // Signatures are recorded by bound object; a second signature for the same object replaces
      // the earlier entry in the map.
      InputSignature result = (InputSignature) super.createComponent("INPUTSIGNATURE", boundObject).getDelegate();
      mInputSignatureMap.put(boundObject, result);
      return result;
   }

   public OutputSignature createOutputSignature(IModelObject boundObject) throws AdapterException, MappingException
   {
      OutputSignature result = (OutputSignature) super.createComponent("OUTPUTSIGNATURE", boundObject).getDelegate();
      mOutputSignatureMap.put(boundObject, result);
      return result;
   }

   public List<InputSignature> getInputSignatures()
   {
      List<InputSignature> result = new ArrayList<InputSignature>();
      result.addAll(mInputSignatureMap.values());
      return result;
   }

   public List<OutputSignature> getOutputSignatures()
   {
      List<OutputSignature> result = new ArrayList<OutputSignature>();
      result.addAll(mOutputSignatureMap.values());
      return result;
   }

   public InputSignature findInputSignatureForBoundObject(IModelObject boundObject)
   {
      return mInputSignatureMap.get(boundObject);
   }

   public OutputSignature findOutputSignatureForBoundObject(IModelObject boundObject)
   {
      return mOutputSignatureMap.get(boundObject);
   }
   
  
   private Property mTransientTLOProperty = null;
   
   @Override
   public MapExpression getTargetLoadOrder()
         throws PropertyException
   {
      // the component TLO uses a transient property and is kept in memory only
      try
      {
         // The property is created once per delegate and kept only in memory; each call wraps the
         // current text in a new expression.
         if (mTransientTLOProperty == null)
            mTransientTLOProperty = new Property(PropertyDefinition.PropertyType.EXPRESSION, getConcreteComponent(), "TLO_PROP", "Mapping.TARGET_LOAD_ORDER");
         
         MapExpression result = new MapExpression(mTransientTLOProperty, getTargetLoadOrderText());
                  
         return result;

      }
      catch (PropertyException pex)
      {
         throw pex;
      }
      catch (Exception pex)
      {
         throw new RuntimeException(pex);
      }
   }

   public void setTargetLoadOrder(MapExpression tloExpr) throws PropertyException, AdapterException, MapComponentException, MappingException
   {
      // The text is validated against this component before it is stored.
      MappingUtils.validateLoadOrder(this, tloExpr.getText());
      setTargetLoadOrderText(tloExpr.getText());
   }
   
   private String mTargetLoadOrderText = null;
   
   @Override
   public String getTargetLoadOrderText() throws PropertyException
   {
      return mTargetLoadOrderText;
   }

   @Override
   public void setTargetLoadOrderText(String text)
   {
      mTargetLoadOrderText = text;      
   }
   
   /**
    * @return all the pattern names that are registered for this expandable
    * component.
    */
   public abstract List<String> getRegisteredPatternNames();

   /**
    * <p>Get the first pattern name from {@link #getRegisteredPatternNames()}.
    * 
    * @return an empty string if there are no patterns, otherwise the first pattern name
    * @throws AdapterException 
    * @throws MappingException 
    */
   public String getDefaultPatternName() throws MappingException, AdapterException
   {
      List<String> patterns = getRegisteredPatternNames();
      if (patterns != null && patterns.size() > 0)
         return patterns.get(0);

      return "";
   }

   public void setSelectedPatternName(String patternName) throws PropertyException
   {
      setPropertyValue(SELECTED_PATTERN_PROPNAME, patternName);
       
   }

   /**
    * @return the default pattern name, which is then stored, if
    * the selected pattern is empty.
    * @throws AdapterException 
    * @throws MappingException 
    */
   public String getSelectedPatternName() throws PropertyException, MappingException, AdapterException
   {

      String patternName = getStringPropertyValue(SELECTED_PATTERN_PROPNAME);
      // An empty selection falls back to the first registered pattern, which is then stored. With
      // no registered patterns the empty string is stored.
      if (patternName == null || patternName.length() == 0)
      {
         patternName = getDefaultPatternName();
         if (patternName != null)
         {
            setPropertyValue(SELECTED_PATTERN_PROPNAME, patternName);
         }
      }
      return patternName;
   }

   /**
    * <p>
    * Return the pattern class selected for this component.
    * </p>
    * 
    * @see {@link #getRegisteredPatternNames()}
    */
   public abstract Class<? extends AbstractPattern> getSelectedPatternClass() throws MappingException;

   /**
    * <p>
    * Creates a new instance of the selected pattern for this component.
    * </p>
    */
   public AbstractPattern getSelectedPatternInstance() throws MappingException
   {
      Class<? extends AbstractPattern> selectedPatternClass = getSelectedPatternClass();
      if (selectedPatternClass == null)
         throw new MappingException("No selected pattern can be found to expand the component: " + getFullName());

      AbstractPattern patternInstance = null;
      IModelObject boundObj = getBoundObject();
      Class<?> boundObjClass = null;
      if (boundObj != null)
      {
         boundObjClass = boundObj.getClass();
      }
      try
      {
         // find a constructor that matches what we need and call it
         Constructor<?> constructor = null;
         Constructor<?>[] constructors = selectedPatternClass.getConstructors();
         for (Constructor<?> c : constructors)
         {
            Class<?>[] parameterTypes = c.getParameterTypes();
            // The first public constructor taking (owner, bound object) is used; the first
            // parameter must accept an IMapComponentOwner and, when there is a bound object, the
            // second must accept its runtime class. Without a bound object any second parameter
            // type matches, and null is passed.
            if (parameterTypes.length == 2 && parameterTypes[0].isAssignableFrom(IMapComponentOwner.class)
                  && (boundObjClass == null || parameterTypes[1].isAssignableFrom(boundObjClass)))
            {
               constructor = c;
               break;
            }
         }
         
         if (constructor == null)
         {
            throw new MappingException("The pattern class must have a constructor with 2 arguments assignable by " + "types IMapComponentOwner, IModelObject: " + selectedPatternClass.getName());
         }

         patternInstance = (AbstractPattern) constructor.newInstance(this, boundObj);
         return patternInstance;
      }
      catch (Exception ex)
      {
         throw new MappingException("Error when creating pattern class: " + selectedPatternClass.getName() + ".  The class must have a "
               + "constructor that takes 2 parameters, of types IMapComponentOwner, <? extends IModelObject>", ex, new Object[0]);
      }
   }
   
   /**
    * <p>Override this method to create your signature members. Return true if the signature has been constructed. Return false if 
    * the signature can not be constructed because the required bound objects are not bound yet
    * 
    */
   protected boolean expandSignature(IModelObject object) throws MappingException
   {
      AbstractPattern patternInstance = getSelectedPatternInstance();
      return patternInstance.constructSignature();
   }
   
   private boolean mIsExpandSignatureDone = false;
   
   private boolean mExpandSignatureInProgress = false;
   
   private Date boundObjectLastDate = null;
   
   private void callExpandSignature(IModelObject boundObject) throws MappingException
   {
      if (mIsExpandSignatureDone)
         return;
      
      // A nested call made while the signature is being built returns without doing anything.
      if (mExpandSignatureInProgress)
         return;
      mExpandSignatureInProgress = true;
      try
      {
         // All sub-components and both signature maps are cleared before the pattern builds the
         // signature again, so a new expansion never sees stale signatures.
         removeAllComponents();
         expandSignature(boundObject);   // guarded against re-entrant calls     
         // The result of expandSignature is ignored, so the signature counts as done even when the
         // pattern reports that it could not be constructed.
         mIsExpandSignatureDone = true; 
      }
      finally
      {
         mExpandSignatureInProgress = false;
      }
   }
   
   private boolean mIsExpandDone = false;
   
   private boolean mExpandInProgress = false;
   
   /**
    * Override to ensure that the component's sub-components are added prior to performing this operation.
    * 
    * @throws MapComponentException if the expansion fails.
    */
   @Override
   protected void checkExpand() throws MapComponentException
   {
      this.checkExpand(false);
   }
   
   /**
    * Override to ensure that the component's sub-components are added prior to performing this operation.
    * 
    * @throws MapComponentException if the expansion fails.
    */
   @Override
   protected void checkExpand(boolean signatureOnly) throws MapComponentException
   {
      if (mIsExpandDone)
         return;
      
      if (mExpandInProgress)
         return;
      // Body expansion is skipped while a sync or a signature expansion is running, because both
      // can reach this method again and would otherwise rebuild the body on a half-built
      // signature.
      if (mCustomSyncInProgress)
         return;
      if (mExpandSignatureInProgress)
         return;
      mExpandInProgress = true;
      try
      {
         if (!mIsExpandSignatureDone)         
            this.syncComponent(false, false);
         if (!mIsExpandSignatureDone)
            throw new MapComponentException("expandSignature not done after sync for: " + getFullName());
         // With signatureOnly the done flag stays false, so a later full call still builds the
         // body.
         if (signatureOnly)
            return;
         
         // rebuild the body; the signature components are kept
         this.removeAllNonSignatureComponents();
         
         MappingUtils.JAVA_LOGGER.info("The real expanding happened for the component: " + this.getFullName());
         this.expand();
         
         // sync each expandable sub component with the cached state reset
         List<IMapComponent> subComponents = this.getComponents();
         // Each expandable sub-component is synced with the cached state reset and then asked for
         // its components, which makes it expand in turn, so nested expansion happens depth first.
         for (IMapComponent subComp: subComponents)
         {
            if (subComp.isExpandableComponent())
            {
               subComp.syncComponent(true, false);
               subComp.getComponents(); // forces the sub component to expand
            }
         }
         
         // Set only after every step succeeded; any exception leaves the flag false so the next
         // call retries.
         mIsExpandDone = true;
      }
      catch (MapComponentException mcEx)
      {
         throw mcEx;
      }
      catch (Exception ex)
      {
         DiLogger.logStackTrace(MappingUtils.JAVA_LOGGER, Level.WARNING, ex);
         throw new MapComponentException("Failure when calling expand method for: " + this.getFullName(), ex, new Object[0]);
      }
      finally
      {
         mExpandInProgress = false;
      }

   }
   
   private void removeAllNonSignatureComponents() throws MappingException {
      List<IMapComponent> components = this.getComponents();
      for (IMapComponent comp : components) {
        if (comp.getDelegate() instanceof SignatureComponentDelegate) continue;

        removeComponent(comp);
      }      
      this.setTargetLoadOrderText("");
    }
   
   private void removeAllComponents() throws MappingException
   {
      List<IMapComponent> components = this.getComponents();
      for (IMapComponent comp : components) {      
        removeComponent(comp);        
      }   
      this.mInputSignatureMap.clear();
      this.mOutputSignatureMap.clear();
    }
   
   /**
    * Override this method to build the body of the map component after the signature has been expanded.
    * 
    * @throws MappingException if the mapping throws an error syncing attributes.
    * @throws AdapterException if an adapter error occurs during the sync.
    */
   public void expand() throws MappingException, AdapterException
   {
      // we assume signature expansion will be run before body expansion
      
      this.mSubComponentsMap.clear();
      this.mComponentsMap.clear();
      
      AbstractPattern patternInstance = getSelectedPatternInstance();
      patternInstance.constructMapping();
   }
   
   /**
    * <p>Maps target attributes from source attributes of the same name.
    * The sourceCP/targetCP are CP's on components,
    * not signature components.</p>
    * @throws MappingException 
    * @throws AdapterException 
    */
   public void autoMapByName(MapConnectorPoint sourceCP, MapConnectorPoint targetCP) throws AdapterException, MappingException
   {
      List<MapAttribute> targetAttrs = targetCP.getAttributes();
      MapAttribute sourceAttr = null;      
      // Targets without a source attribute of the same name are left unchanged.
      for (MapAttribute targetAttr : targetAttrs) {
        sourceAttr = sourceCP.findAttribute(targetAttr.getName());
        if (sourceAttr != null) {
          targetAttr.setExpression(sourceAttr);
        }
      }
  
   }

   /**
    * <p>Maps target attributes from source attributes of the same business name.
    * The sourceCP/targetCP are CP's on components,
    * not signature components.</p>
    * @throws MappingException 
    * @throws AdapterException 
    */
   public void autoMapByBusinessName(MapConnectorPoint sourceCP, MapConnectorPoint targetCP) throws AdapterException, MappingException
   {
      List<MapAttribute> targetAttrs = targetCP.getAttributes();
      MapAttribute sourceAttr = null;      
      for (MapAttribute targetAttr : targetAttrs) {
        sourceAttr = sourceCP.findAttributeByBusinessName(targetAttr.getBusinessName());
        if (sourceAttr != null)
          targetAttr.setExpression(sourceAttr);  
      }
   }


   /**
    * <p>Automap source attributes of given names to target values</p>
    * @param namePairs two columns, the first is sourceName, the second is the targetName.
    * @throws MappingException 
    * @throws AdapterException 
    */
   public void autoMapByNamePair(MapConnectorPoint sourceCP, MapConnectorPoint targetCP, String[][] namePairs) throws AdapterException, MappingException
   {
      // Each pair holds the source name in column 0 and the target name in column 1; a name not
      // found on either side is logged as a warning and the pair is skipped.
      for (String[] namePair : namePairs)
      {
         String sourceAttrName = namePair[0];
         String targetAttrName = namePair[1];
         MapAttribute sourceAttr = sourceCP.findAttribute(sourceAttrName);
         if (sourceAttr == null)
         {
            MappingUtils.JAVA_LOGGER.warning("Cannot find source attribute: " + sourceAttrName + " inside autoMapByNamePair call");
         }
         else
         {
            MapAttribute targetAttr = targetCP.findAttribute(targetAttrName);
            if (targetAttr == null) 
            {
               MappingUtils.JAVA_LOGGER.warning("Cannot find target attribute: " + targetAttrName + " inside autoMapByNamePair call");
            }
            else
            {
               targetAttr.setExpression(sourceAttr);
            }
         }
      }
   }

   // when the selected pattern changes, reset the expansion flags, sync again and notify the listeners
   @Override
   public void afterPropertyChange(Property prop, Object oldValue, Object newValue)
   {
      // Only a real change between two non-null values triggers a new expansion; the first
      // assignment, where the old value is null, does not.
      if(prop.getName().equals(SELECTED_PATTERN_PROPNAME) && oldValue != null && newValue != null && !newValue.equals(oldValue))
      {
         // have to reset both flags to false
         mIsExpandSignatureDone = false;
         mIsExpandDone = false;
         this.setTargetLoadOrderText("");
         
         // expand the signature and the body again for the new pattern
         try
         {            
            // Two syncs are needed: the first rebuilds the signature with the new pattern and the
            // second runs with the signature in place.
            syncComponent(true, true); // the first sync expands the signature
            syncComponent(true, true);
         }
         catch (Exception ex)
         {
            // Failures are printed only; the listeners are still notified below.
            ex.printStackTrace();
         }

         // notify the listeners on both the map root and this component
         getMapRootContainer().getConcreteObject().notifyPropertyChangeListeners(true);
         getConcreteObject().notifyPropertyChangeListeners(true);
      }
   }
   
   public boolean isExpansionComplete() {
       return mIsExpandDone;
   }
   
   /**
    * <p>Validation for expandable component.</p>
    * <p>The code here does the following
    * <ul>
    *   <li>Call the inherited customValidation
    *   <li>Call {@link AbstractPattern#validate(List, boolean, Mapping)} on the selected pattern
    * </ul>
    * </p>
    * Any exception is added to the result as an issue.
    */
   @Override
   protected boolean customValidation(List<RootIssue> result, boolean debug, Mapping topLevelMapping)
   {
      boolean foundError = super.customValidation(result, debug, topLevelMapping);
           
      try
      {
         // The pattern's result is OR-ed in, so an error found by either validation is kept;
         // exceptions are turned into issues instead of being thrown.
         foundError |= getSelectedPatternInstance().validate(result, debug, topLevelMapping);
      } 
      catch (Exception e)
      {
         result.add(new RootIssue(e));
         foundError = true;
      } 
      return foundError; 
   }
   
   @Override
   public String getFirstUser()
   {
      return null;
   }

   @Override
   public boolean isInstanceLevelSecurityNeeded()
   {
      return false;
   }

   @Override
   public String getLastUser()
   {
      return null;
   }

   @Override
   public Date getFirstDate()
   {
      return null;
   }

   @Override
   public Date getLastDate()
   {
      return null;
   }
   
   @Override
   public <T> T invokeCustomizedPersistenceMethodFor(Object persistenceManager, String methodName, Object param)
   {
      // an expandable component is not persisted; persistence calls are only logged
      if (!hasCustomizedPersistenceMethodFor(methodName))
         return null;
      
      IOdiEntityManager em = (IOdiEntityManager) persistenceManager;
   
      if ("persist".equals(methodName) || "merge".equals(methodName) || "refresh".equals(methodName)
            || "remove".equals(methodName) || "initialize".equals(methodName) || "detach".equals(methodName)
            || "lock".equals(methodName))
      {
      }

      RuntimeException ex = new RuntimeException();
      JAVA_LOGGER.severe("Expandable component is a non-persistent object, it is not allowed to call persistence methods on it");
      DiLogger.getLogger(JAVA_LOGGER.getName()).logStackTrace(Level.SEVERE, ex);
      return null;
   }
   
   @Override

   public boolean hasCustomizedPersistenceMethodFor(String methodName)
   {
      return true;
   }

}
