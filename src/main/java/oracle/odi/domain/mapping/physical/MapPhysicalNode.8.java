package oracle.odi.domain.mapping.physical;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import javax.persistence.Entity;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.IPropertyDefinitionOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey = "MappingASTClass.MapPhysicalNode")
@AbstractSyntaxTree.SubstitutionVariable(name = "physicalNode", type = MapPhysicalNode.class)
public class MapPhysicalNode extends PropertyOwner implements IProcedureUser, IMapReferenceOwner
{
    public static MapComponentType APComponentType = null;

    public static boolean mShowTemplateProperties = false;

    static 
    {
      try
      {
        // If this component type cannot be created, the JVM exits while the class is loading.
        APComponentType = new MapComponentType(false, "AP", "APComponentType", "AP", null, IMapComponent.ComponentCategory.PROJECTOR);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        System.exit(1);
      }
      // Template properties are shown only when enabled through the environment
      String showTemplatePropStr = System.getenv("ODI_SHOW_TEMPLATE_PROPERTIES");
      // Only the value "true", in any case, enables template properties. Any other value, or no
      // variable at all, leaves them hidden.
      if (showTemplatePropStr != null)
      {
        mShowTemplateProperties = "true".equalsIgnoreCase(showTemplatePropStr);
      }
    }

    /**
     * EclipseLink indirection holder for the referenced logical component.
     */
    private ValueHolderInterface mRefLogicalComponent = new ValueHolder();

    private ValueHolderInterface mRefConnectorPoint = new ValueHolder();

    private String mRefLogicalComponentName = null;

    private String mRefLogicalCPName = null;

    /**
     * This is not persisted; a new manager is built for every instance.
     */
    @Transient
    private TemporaryIndexPropertyManager mTemporaryIndexManager = new TemporaryIndexPropertyManager(this);

    /**
     * Indicates if this physical node is a LKM node or not. Returns true if
     * this node is an AP node, otherwise returns false.
     * 
     * @return true if the node is a LKM node.
     * 
     * @throws MappingException
     */
    public boolean isLKMNode() throws MappingException
    {
      // LKM nodes are exactly AP nodes.
      if (isAPNode())
      {
        return true;
      }
      return false;
    }

    /**
     * Returns the name of the IKM currently used by this node.
     * 
     * @return The name of the IKM used by this node
     * @throws AdapterException 
     */
    public String getIKMName() throws AdapterException
    {
      // Both IKM and LKM accessors read the target component KM. Each returns null when that KM is
      // of the other type.
      IKnowledgeModule km = getTargetComponentKM();
      if (km != null)
      {
        if (km.getKMType() == IKnowledgeModule.KMType.IKM)
        {
          return km.getName();
        }
      }
      return null;
    }

    /**
     * Returns the IKM currently used by this node.
     * 
     * @return The IKM used by this node
     * @throws AdapterException 
     */
    public IKnowledgeModule getIKM() throws AdapterException
    {
      IKnowledgeModule km = getTargetComponentKM();
      if (km != null)
      {
        if (km.getKMType() == IKnowledgeModule.KMType.IKM)
        {
          return km;
        }
      }
      return null;
    }

    /**
     * Returns the name of the LKM currently used by this node.
     * 
     * @return The name of the LKM used by this node
     * @throws AdapterException 
     */
    public String getLKMName() throws AdapterException
    {
      IKnowledgeModule km = getTargetComponentKM();
      if (km != null)
      {
        if (km.getKMType() == IKnowledgeModule.KMType.LKM)
        {
          return km.getName();
        }
      }
      return null;
    }

    /**
     * Returns the LKM currently used by this node.
     * 
     * @return The LKM used by this node
     * @throws AdapterException 
     */
    public IKnowledgeModule getLKM() throws AdapterException
    {
      IKnowledgeModule km = getTargetComponentKM();
      if (km != null)
      {
        if (km.getKMType() == IKnowledgeModule.KMType.LKM)
        {
          return km;
        }
      }
      return null;
    }

    /**
     * Set an IKM physical property for this node given the IKM name
     * 
     * @param name
     *          Name of the IKM
     * @throws MappingException 
     * @throws AdapterException 
     */
    public void setIKMByName(String name) throws MappingException, AdapterException
    {
      // This returns silently for non-IKM nodes, whereas setIKM throws. Output signature nodes are
      // accepted by setIKM but not here.
      if (!isIKMNode())
      {
        return;
      }

      setKMByName(name, IKnowledgeModule.KMType.IKM, IKnowledgeModule.ProcessingType.TARGET);
    }

    /**
     * Set an LKM physical property for this node given the LKM name. If the LKM
     * is not found nothing is set.
     * 
     * @param name
     *          Name of the LKM
     * @throws MappingException 
     * @throws AdapterException 
     */
    public void setLKMByName(String name) throws MappingException, AdapterException
    {
      if (!isLKMNode())
      {
        return;
      }
      setKMByName(name, IKnowledgeModule.KMType.LKM, IKnowledgeModule.ProcessingType.TARGET);
    }

    public boolean isOutputSignatureNode() throws MapComponentException
    {
      IMapComponent logComp = getLogicalComponent();
      if (logComp != null)
      {
        if (logComp.isOfType("OUTPUTSIGNATURE"))
        {
          return true;
        }
      }
      return false;
    }

    public boolean isInputSignatureNode() throws MapComponentException
    {
      IMapComponent logComp = getLogicalComponent();
      if (logComp != null)
      {
        if (logComp.isOfType("INPUTSIGNATURE"))
        {
          return true;
        }
      }
      return false;
    }

    public boolean isDerivedSubSelectNode() throws MappingException, AdapterException
    {
      if (!this.isOutputSignatureNode())
      {
        return false;
      }
      OutputSignature os = (OutputSignature) getLogicalComponent().getDelegate(); //NOPMD
      IMapSignatureOwnerHolder rmc = getSignatureOwnerHolder();
      if (rmc instanceof ReusableMappingComponent)
      {
        return ((ReusableMappingComponent)rmc).isSubSelect();
      }
      return false;
    }

    /**
     * Set's on this node physical settings an IKM. Cannot be invoked if the
     * node's logical component is not compatible with an IKM
     * @throws MappingException 
     * @throws AdapterException 
     */
    public void setIKM() throws MappingException, AdapterException
    {
      // Output signature nodes accept an IKM even when they are not IKM nodes.
      if (!isIKMNode() && !isOutputSignatureNode())
        throw new MapPhysicalException("Cannot set IKM for node: " + this.getName());
      setTargetComponentKM();
    }

    /**
     * Set's on this node physical settings an IKM. Cannot be invoked if the
     * node's logical component is not compatible with an IKM
     * 
     * @param ikm
     *          IKM to be set
     * @throws MappingException 
     * @throws AdapterException 
     */
    public void setIKM(IKnowledgeModule ikm) throws MappingException, AdapterException
    {
      if (!isIKMNode() && !isOutputSignatureNode())
        throw new MapPhysicalException("Cannot set IKM for node: " + this.getName());
      setTargetComponentKM(ikm);
    }

    /**
     * Set's on this node physical settings an LKM. Cannot be invoked if the
     * node's logical component is not compatible with an LKM
     * 
     * @param lkm
     *          LKM to be set
     * @throws MappingException 
     * @throws AdapterException 
     */
    public void setLKM(IKnowledgeModule lkm) throws MappingException, AdapterException
    {
      // Only AP nodes can take an LKM.
      if (!isLKMNode())
      {
        throw new MapPhysicalException("Cannot set LKM for node: " + this.getName());
      }
      setTargetComponentKM(lkm);
    }

    public void setKMByName(String name, IKnowledgeModule.KMType kmType, IKnowledgeModule.ProcessingType direction) throws MappingException, AdapterException
    {
      // The project KM is looked up by its qualified name: project code P1 and name X give P1."X".
      // Only when that fails is a global KM of kmType searched by name.
      IKnowledgeModule km = (IKnowledgeModule) getAdapter().findModelObject(IKnowledgeModule.class.getName(), null,
        getMapRootContainer().getProject().getCode() + ".\"" + name + "\"");
      if (km == null)
      {
        // Lookup any global KM
        IGlobalObjectHelper globalObjHelper = getAdapter().getGlobalObjectHelper();
        km = globalObjHelper.findKM(kmType, name);
      }
      if (km != null)
      {
        // Any direction other than TARGET, including null, sets the SOURCE KM.
        if (direction == IKnowledgeModule.ProcessingType.TARGET)
        {
          setComponentKM(IKnowledgeModule.ProcessingType.TARGET, km);
        }
        else
        {
          setComponentKM(IKnowledgeModule.ProcessingType.SOURCE, km);
        }
      }
    }

    private void checkAPNode() throws MappingException, MapComponentException
    {
      // This throws unless the node is an AP node.
      if (!isAPNode())
      {
        throw new MappingException("This component is not a datastore component");
      }
    }

    /**
     * Invokes a method through its name. Uses Java reflection.
     * 
     * @param methodName 
     *        The name of the method to call.
     * @param args
     *        The methods parameters.
     * 
     * @return The result of the method invocation (null for a void method)
     * 
     * @throws PropertyException - If the invocation fails because of a MappingException
     */
    @Override
    public Object invokeMethod(String methodName, Object... args) throws PropertyException
    {
      Object resultObj = null;
      boolean isMethodInvoked = false;
      try
      {
        resultObj = super.invokeMethod(methodName, true, args);
        isMethodInvoked = true;
      }
      catch (PropertyException ex)
      {
        // Ok, we'll look into the logical component, but only for non-MappingExceptions
        Throwable cause = ex.getCause();
        // Only a MappingException anywhere in the cause chain stops the fallback. Any other
        // failure of the node's own method lets the call be retried on the logical component's
        // property owner.
        while (cause != null)
        {
          if (cause instanceof MappingException)
          {
            throw ex;
          }
          cause = cause.getCause();
        }
      }

      // AP nodes are not looked up in the logical component
      try
      {
        // A successful call on the node, or any call on an AP node, returns here. AP nodes are
        // never looked up in the logical component, so a failed call on them returns null.
        if (isMethodInvoked || isAPNode())
        {
          return resultObj;
        }
        // Invoke on the physical node, then check if exists as a Property Owner
        // method in the logical component
        IMapComponent icomponent = getLogicalComponent();

        MapComponent component = icomponent == null ? null : icomponent.getConcreteComponent();  
  
        if (component == null)
        {
          return resultObj;
        }
        try
        {
          // Get access to the core propety owner object
          Object corePropertyOwner = component.getPropertyMetadataOwner();
          Class[] paramTypes = null;
          Class[] paramTypesWithNode = new Class[]
          { MapPhysicalNode.class };
          Object[] argsWithNode = new Object[]
          { this };
          Object[] actualArgs = new Class[]
          {};
          paramTypesWithNode[0] = MapPhysicalNode.class;
          if (args != null)
          {
            paramTypes = new Class[args.length];
            paramTypesWithNode = new Class[args.length + 1];
            paramTypesWithNode[0] = MapPhysicalNode.class;
            argsWithNode = new Object[args.length + 1];
            argsWithNode[0] = this;
            int i = 0;
            for (Object arg : args)
            {
              // A null element in args makes getClass throw. That lands in the warning catch
              // below, and the method returns null.
              paramTypes[i] = arg.getClass();
              paramTypesWithNode[i + 1] = arg.getClass();
              argsWithNode[i + 1] = arg;
              i++;
            }
          }
          // determine the getter/setter

          Method fieldGetter;
          try
          {
            // Lookup order: first a method that takes this node as an extra leading argument, then
            // one without it. getMethod finds public methods including inherited ones, while
            // getDeclaredMethod finds any method declared on that class only. Parameter types are
            // the exact runtime classes of the arguments, so a method declared with a supertype or
            // primitive parameter is not matched.
            fieldGetter = corePropertyOwner.getClass().getMethod(methodName, paramTypesWithNode);
            actualArgs = argsWithNode;
          }
          catch (NoSuchMethodException ex)
          {
            try
            {
              fieldGetter = corePropertyOwner.getClass().getDeclaredMethod(methodName, paramTypesWithNode);
              actualArgs = argsWithNode;
            }
            catch (NoSuchMethodException ex2)
            {
              try
              {
                fieldGetter = corePropertyOwner.getClass().getMethod(methodName, paramTypes);
              }
              catch (NoSuchMethodException ex3)
              {
                fieldGetter = corePropertyOwner.getClass().getDeclaredMethod(methodName, paramTypes);
              }
              actualArgs = args;
            }
          }
          // This is needed so that non-public methods found through getDeclaredMethod can be
          // invoked.
          fieldGetter.setAccessible(true);
          resultObj = fieldGetter.invoke(corePropertyOwner, actualArgs);
        }
        catch (Exception ex)
        {
          // When the fallback fails, resultObj is still null because the first invocation also
          // failed. The caller gets null instead of an exception.
          JAVA_LOGGER.warning("Cannot invoke method " + methodName + " on PropertyOwner object: " + getClass().getName());
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }

      return resultObj;
    }

    public String getTemporaryIndexPropetyValue(String name) throws MappingException, AdapterException
    {
      return mTemporaryIndexManager.getTemporaryIndexPropetyValue(name);
    }


    public void setTemporaryIndexPropertyValue(String name, String indexTypeCode) throws MappingException, AdapterException
    {
      mTemporaryIndexManager.setTemporaryIndexPropertyValue(name, indexTypeCode);
    }


    public List<Property> internalGetTemporaryIndexProperties() throws PropertyException
    {
      return mTemporaryIndexManager.internalGetTemporaryIndexProperties();
    }


    public List<MapPhysicalNode> getInScopeUpstreamPAPAndDatastoreNodes() throws MappingException
    {
      List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
      List<MapPhysicalNode> upstreamNodes = getInScopeNodes();
      

      // Only PAP and data storage nodes are kept, and only when they are in the same execution
      // unit instance as this node.
      for (MapPhysicalNode node : upstreamNodes)
      {
        if (!node.isPAPNode() && !node.isDataStorageNode())
        {
          continue;
        }
        if (this.getExecutionUnit() != node.getExecutionUnit())
        {
          continue;
        }
        result.add(node);
      }
      return result;
    }

    /* Only join and lookup nodes collect upstream nodes; those not used by the join condition are dropped */
    public List<MapPhysicalNode>getUpstreamPAPAndDatastoreNodesForJoinTempIndex() throws MappingException,  AdapterException
    {
      List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
      IMapComponent refComponent = this.getLogicalComponent();
      
      // Only join and lookup nodes collect upstream nodes; for any other component the result
      // stays empty.
      if(refComponent.isOfType("JOIN")||refComponent.isOfType("LOOKUP"))
        this.internalGetUpstreamPAPAndDatastoreNodesForJoinTempIndex(result);
      
      // The loop below removes from result, so it iterates over this copy to avoid a
      // ConcurrentModificationException on the list being changed.
      List<MapPhysicalNode> tempNodes = new ArrayList<MapPhysicalNode>();   
      tempNodes.addAll(result);
      IMapComponent owner = this.getLogicalComponent().getDelegate();
      // Filtering by the join condition applies only when the delegate is a JoinComponent. For a
      // LOOKUP, every collected node is kept.
      if (owner instanceof JoinComponent)  
      {
        JoinComponent ownerJoin = (JoinComponent)this.getLogicalComponent().getDelegate();
        List<MapExpressionXRef> crossRefList = ownerJoin.getJoinCondition().getCrossReferences();
        for(MapPhysicalNode node:tempNodes)
        {
          boolean found = false;
          // An AP node is kept when the owning component of any of its physical columns'
          // referenced attributes is the owner of an attribute used in the join condition.
          if(node.isAPNode())
          {
            for (MapPhysicalColumn physicalCol : node.getPhysicalColumns())
            {
              IMapComponent logicalComp = physicalCol.getReferencedAttribute().getOwningComponent();
              for (MapExpressionXRef crossRef : crossRefList)
              {
                
                if (crossRef.getReferencedAttribute() != null && logicalComp.getDelegate().equals(crossRef.getReferencedAttribute().getOwningComponent()))
                {
                  found = true;
                  break;
                }
              }
              if(found)
                break;
            }
          }
          else
          {
            for (MapExpressionXRef crossRef : crossRefList)
            {
              if (crossRef.getReferencedAttribute() != null)
              {
                // Other nodes are matched against the referenced attribute itself and every
                // attribute it resolves to through the current signature owner holder stack.
                List<MapAttribute> refAttrs = crossRef.getReferencedAttribute().getReferences(this.getSignatureOwnerHolderStack(), false);
                refAttrs.add(crossRef.getReferencedAttribute());
                for (MapAttribute refAttr : refAttrs)
                {
                  if (node.getLogicalComponent().getConcreteComponent().equals(refAttr.getOwningComponent()))
                  {
                    found = true;
                    break;
                  }
                }
              }
            }
          }
          if(!found)
              result.remove(node);            
        }
      }
      return result;
    }    

    @Transient
    private MapPhysicalDesign.ContextualComponentTreeNode mContextualComponentTreeNode = null;

    void internalGetUpstreamPAPAndDatastoreNodesForJoinTempIndex(List<MapPhysicalNode> result) throws MappingException
    {
      IMapComponent refComponent = this.getLogicalComponent();
      // Recursion stops at AP nodes, at nodes without a logical component, and at projector nodes.
      // Input and output signature projectors are still traversed.
      if (!isAPNode() && refComponent != null && !(isProjectorNode() && !refComponent.isOfType("INPUTSIGNATURE") && !refComponent.isOfType("OUTPUTSIGNATURE")))
      {
        List<MapPhysicalNode> upstreamNodes = this.getUpstreamConnectedNodes();

        for (MapPhysicalNode node : upstreamNodes)
        {
          if ((node.isPAPNode() || node.isDataStorageNode()) && this.getExecutionUnit() == node.getExecutionUnit())
          {
            result.add(node);
          }
          // The walk continues through every upstream node, whether or not it was added. A node
          // reachable on two paths is added twice.
          node.internalGetUpstreamPAPAndDatastoreNodesForJoinTempIndex(result);
        }
      }
    }

    public boolean isValidForTechnology(ITechnology techno, List<RootIssue> issues) throws MappingException, AdapterException
    {
      boolean result = true;
      // The &= keeps evaluating every check, so the logical component always adds its issues even
      // when a later check fails.
      result &= getLogicalComponent().isValidForTechnology(techno, issues);
      ILocation loc = this.getLogicalLocation();

      // A null or generic technology skips the location check. A node without a logical location
      // also passes it.
      if (techno != null && !techno.isGeneric())
      {
        if (loc != null)
        {
          result &= loc.getTechnology().equals(techno);
        }
      }

      return result;
    }

    /**
     * Verifies that the currently assgined KM is correct for this node.
     * If not selects the default KM
     * 
     * @param km
     *        The KM currently assigned
     * @throws AdapterException 
     */
    public IKnowledgeModule verifyComponentKM(IKnowledgeModule km, IKnowledgeModule.ProcessingType direction) throws AdapterException
    {
      IKnowledgeModule result = km;
      AdapterBase odiAdapter = this.getAdapter();
      if (odiAdapter == null)
      {
        return result;
      }
      IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
      boolean isMatchingKM = globalObjectHelper.isMatchingKM(this, km, direction, true);
      // A null KM, or one that does not match this node and direction, is replaced by the default
      // KM. If no default exists, the original KM, which may be null, is returned unchanged.
      if (km == null || !isMatchingKM)
      {
        IKnowledgeModule newKM = globalObjectHelper.findDefaultKM(this, null, direction);
        if (newKM != null)
        {
          result = newKM;
          ProcedureUsagePropertyManager manager = getProcedureUsageManager(direction);
          // SOURCE writes the extract KM reference and marks it as the default XKM. Any other
          // direction writes the target KM reference.
          if (direction == IKnowledgeModule.ProcessingType.SOURCE)
          {
            this.getRootContainer().setReferenceValue(this, "mExtractComponentKM", getPhysicalDesign().getMapping().getReference(newKM));
            this.setIsDefaultXKM(true);
            if (km != null)
            {
              JAVA_LOGGER.warning("Attempt to set extract KM for " + this.getFullName() + "to " + km.getName() + " failed, will set default KM instead: " + newKM.getName());
            }
          }
          else
          {
            this.getRootContainer().setReferenceValue(this, "mTargetComponentKM", getPhysicalDesign().getMapping().getReference(newKM));
            this.setIsDefaultTargetComponentKM(true);
            if (km != null)
            {
              JAVA_LOGGER.warning("Attempt to set target KM for " + this.getFullName() + "to " + km.getName() + " failed, will set default KM instead: " + newKM.getName());
            }
            else
            {
              JAVA_LOGGER.warning("Target KM for " + this.getFullName() + " has been set to " + newKM.getName());
            }
          }
          // Option values are carried from the old KM to the new one only when there was an old
          // KM. A MappingException there is printed, and the new KM stays set.
          if (km != null)
          {
            try
            {
              manager.setProcedure(km, newKM, true);
            }
            catch (MappingException ex)
            {
              ex.printStackTrace();
            }
          }
        }
      }
      return result;
    }

    public IKnowledgeModule verifyCheckKM(IKnowledgeModule km) throws AdapterException
    {
      IKnowledgeModule result = km;
      // Unlike verifyComponentKM, a null check KM is returned as is and no default is chosen.
      if (km == null)
      {
        return result;
      }
      AdapterBase odiAdapter = this.getAdapter();
      if (odiAdapter == null)
      {
        return result;
      }
      IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
      List<IKnowledgeModule> matchingKms = globalObjectHelper.findMatchingCheckKMs(this);
      // A null list of matching check KMs means no verification is done.
      if (matchingKms != null)
      {
        if (!matchingKms.contains(km))
        {
          // If no default CKM exists, this returns null and leaves the stored check KM reference
          // unchanged.
          result = globalObjectHelper.findDefaultKM(this, IKnowledgeModule.KMType.CKM, null);
          if (result != null)
          {
            this.getRootContainer().setReferenceValue(this, "mCheckComponentKM", getPhysicalDesign().getMapping().getReference(result));
            try
            {
              // Failures while carrying over option values are ignored; the new CKM reference is
              // already stored.
              mCKMProcedureUsageManager.setProcedure(km, result, true);
            }
            catch (MappingException ex)
            {
            }
          }
        }
      }
      return result;
    }

    @Transient
    private ProcedureUsagePropertyManager mCKMProcedureUsageManager = new ProcedureUsagePropertyManager(this);

    protected void deleteReferencesTo(IMapComponent comp)
    {
      MapComponent refLogComp = internalGetRefLogicalComponent();
      if (refLogComp != null)
      {
        // A reference to the deleted component is cleared in three places: the logical component
        // holder, the signature owner holder names, and the external component reference.
        if (refLogComp.equals(comp))
        {
          mRefLogicalComponent.setValue(null);
        }
      }

      // Check if we reference the component as the signature owner holder

      try
      {
        IMapSignatureOwnerHolder ec = getSignatureOwnerHolder();
        if (ec != null)
        {
          // Clearing both names drops the link to the deleted signature owner holder. Lookup
          // failures are ignored so the remaining references are still cleared.
          if (ec.equals(comp))
          {
            mRefLogicalComponentName = null;
            mRefLogicalCPName = null;
          }
        }
      }
      catch (AdapterException e)
      {// NOPMD
      }
      catch (MappingException e)
      {// NOPMD
      }
      // Check if is external component ref
      MapReference extCompRef = getExternalComponentReference();
      if (extCompRef != null)
      {
        try
        {
          IModelObject refObj = extCompRef.getReferencedObject();
          if (refObj != null && refObj instanceof MapComponent)
          {
            if (comp.equals(refObj))
            {
              getRootContainer().setReferenceValue(this, "mExternalComponentRef", null);
            }
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }

    protected void deleteReferencesTo(MapConnectorPoint point)
    {
      MapConnectorPoint refCP = internalGetRefCP();
      if (refCP != null)
      {
        // Clears the connector point holder and any external reference pointing to the deleted
        // point.
        if (refCP.equals(point))
        {
          mRefConnectorPoint.setValue(null);
        }
      }
      // Check if is external component ref
      MapReference extCompRef = getExternalComponentReference();
      if (extCompRef != null)
      {
        try
        {
          IModelObject refObj = extCompRef.getReferencedObject();
          if (refObj != null && refObj instanceof MapConnectorPoint)
          {
            if (point.equals(refObj))
            {
              getRootContainer().setReferenceValue(this, "mExternalComponentRef", null);
            }
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
    }

    protected void deleteReferencesTo(MapExpression expr)
    {
      // Removes the physical expression that corresponds to the deleted logical expression, if
      // there is one.
      MapPhysicalExpression physExpr = this.findPhysicalExpression(expr);
      if (physExpr != null)
      {
        this.removePhysicalExpression(physExpr);
      }
    }

    public List<MapRootContainer.MappingChange> syncReferences()
    {
      // Always returns a new, empty list of changes.
      return new ArrayList<MapRootContainer.MappingChange>();
    }

    @Override
    public IPropertyDefinitionOwner getPropertyDefinitionOwner()
    {
      // AP nodes and nodes without a logical component have no property definition owner. Lookup
      // errors are logged and also give null.
      if (this.isAPNode())
      {
        return null;
      }
      try
      {
        IMapComponent owningComponent = this.getLogicalComponent();
        if (owningComponent == null)
        {
          return null;
        }
        return owningComponent.getComponentType();
      }
      catch (Exception ex)
      {
        OdiLogger.logStackTrace(JAVA_LOGGER, Level.WARNING, ex);
      }
      return null;
    }

    @Override
    public String toString()
    {
      String result = this.getClass().getSimpleName() + " " + this.getName() + "[" + this.getInternalId() + "]";
      if (this.isAPNode())
      {
        result += "(AP)";
      }
      MapConnectorPoint cp = this.getLogicalConnectorPoint();
      if (cp != null)
      {
        result += " CP:" + cp.toString();
      }
      // Failures while describing the component are swallowed, so toString never throws from this
      // part.
      try
      {
        IMapComponent comp = getLogicalComponent();
        if (comp != null)
        {
          result += " Component:" + comp.toString();
        }
        if (mContextualComponentTreeNode != null)
          result += "rmcStack:" + mContextualComponentTreeNode.getContextualComponent().getRMCStackString();
      }
      catch (Exception ex)
      {
      }
      return result;
    }

    /* Utility methods for persisting/reloading the RMCStack at which that node is 
     * located in the context of the mapping being generated.
     */

    public RMCStackPropertyManager rmcStackPropMgr = null;

    protected void initRMCStackPropertyManager() throws MappingException
    {
      // The manager is created on first use and reused afterwards.
      if (rmcStackPropMgr == null)
      {
        rmcStackPropMgr = new RMCStackPropertyManager(this);
      }
    }

    protected void internalPersistRMCStack(Stack<IMapSignatureOwnerHolder> rmcStack) throws MappingException
    {
      // A null stack is ignored, and any stack already stored is kept.
      if (rmcStack == null)
        return;
      initRMCStackPropertyManager();
      rmcStackPropMgr.setRMCStack(rmcStack);
    }

    protected Stack<IMapSignatureOwnerHolder> internalReloadRMCStack() throws MappingException
    {
      initRMCStackPropertyManager();
      return rmcStackPropMgr.getRMCStack();
    }
}
