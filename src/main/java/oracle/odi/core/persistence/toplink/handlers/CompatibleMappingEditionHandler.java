/*
 * Blocks inserts and updates of mapping objects whose mapping holds ODI 11 metadata and is not
 * editable, by throwing ModificationOnCompatibleMappingNotAllowedException from the EclipseLink
 * descriptor callbacks. checkWritePermission dispatches on the runtime type of the event object.
 * Each check helper walks one step up its owner chain, for example attribute to connector point to
 * component, or physical node to physical design, until it reaches the root container. Only
 * checkMapRootContainer decides whether to refuse, and each helper returns silently on null. A
 * static flag shared by all instances turns the check off.
 */
package oracle.odi.core.persistence.toplink.handlers;

import oracle.odi.core.resources.Messages;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnector;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.MappingCompatibilityHelper;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.ExecutionUnitGroup;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.mapping.xreference.ReferencePathPoint;
import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

/** This class handles the restriction on editing "Compatible Mappings" (mappings with ODI 11 metadata).
 * 
 * The methods overridden here perform the necessary checks on the top level of a mapping and if needed throw a ModificationOnCompatibleMappingNotAllowedException
 *
 */
public class CompatibleMappingEditionHandler extends DescriptorEventAdapter 
{
 
  /**
   * Unchecked, so it can leave the event callbacks, which declare no checked exceptions, and abort
   * the write in progress.
   */
  public static class ModificationOnCompatibleMappingNotAllowedException extends OdiUncheckedException 
  {
    protected ModificationOnCompatibleMappingNotAllowedException(MessageHandle pErrorMsg, Object... pMsgArgs) 
    {
      super(pErrorMsg, pMsgArgs);
    }

    protected ModificationOnCompatibleMappingNotAllowedException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) 
    {
      super(pCause, pErrorMsg, pMsgArgs);
    }
  }

  /**
   * Runs before the object is inserted, so a refusal stops the insert for that object.
   */
  public void aboutToInsert(DescriptorEvent pDescriptorEvent) 
  {
    checkWritePermission(pDescriptorEvent);
  }

  public void aboutToDelete(DescriptorEvent pDescriptorEvent) 
  {
    // Deletions are not checked
  }

  /**
   * Applies the same check as inserts: an update of any object on an ODI 11 mapping that the
   * helper reports as not editable is refused.
   */
  public void aboutToUpdate(DescriptorEvent pDescriptorEvent) 
  {
    checkWritePermission(pDescriptorEvent);
  }

  /** Call the proper method check to verify if the object was part of a compatible mapping
   *  and editions. 
   * 
   *  The checks are done up the owner chain of the current object.
   * 
   * @param pDescriptorEvent event 
   */
  private void checkWritePermission(DescriptorEvent pDescriptorEvent)
  {
    Object obj = pDescriptorEvent.getObject();
    // Events that carry no object are ignored.
    if (obj == null) return;

    try
    {
      // The first matching branch wins, so a type that matches several branches is handled by the
      // earlier one. Objects of any other type are written without a check.
      if (obj instanceof MapRootContainer)
      {
        checkMapRootContainer((MapRootContainer) obj);
      }          
      else if (obj instanceof MapAttribute)
      {
        checkMapAttribute((MapAttribute) obj);
      }          
      else if (obj instanceof MapComponent)
      {
        checkMapComponent((MapComponent) obj);
      }          
      else if (obj instanceof MapConnector)
      {
        checkMapConnector((MapConnector) obj);
      }          
      else if (obj instanceof MapConnectorPoint)
      {
        checkMapConnectorPoint((MapConnectorPoint) obj);
      }          
      else if (obj instanceof MapPhysicalDesign)
      {
        checkPhysicalDesign((MapPhysicalDesign) obj);
      }          
      else if (obj instanceof ExecutionUnit)
      {
        checkExecutionUnit((ExecutionUnit) obj);
      }          
      else if (obj instanceof ExecutionUnitGroup)
      {
        checkExecutionUnitGroup((ExecutionUnitGroup) obj);
      }          
      else if (obj instanceof MapExpression)
      {
        checkMapExpression((MapExpression) obj);
      }          
      else if (obj instanceof MapExpressionXRef)
      {
        checkMapExpressionXRef((MapExpressionXRef) obj);
      }          
      else if (obj instanceof ReferencePathPoint)
      {
        checkReferencePathPoint((ReferencePathPoint) obj);
      }          
      else if (obj instanceof MapPhysicalExpression)
      {
        checkMapPhysicalExpression((MapPhysicalExpression) obj);
      }          
      else if (obj instanceof MapPhysicalNode)
      {
        checkMapPhysicalNode((MapPhysicalNode) obj);
      }          
      else if (obj instanceof Property)
      {
        checkProperty((Property) obj);
      }
      else if (obj instanceof MapReference)
      {
        checkMapReference((MapReference)obj);          
      }
    }
    catch(MapComponentException e)
    {
      // A MapComponentException raised while walking the owner chain is also reported as a refused
      // modification, with an empty name argument because the mapping is not resolved at this
      // point.
      throw new ModificationOnCompatibleMappingNotAllowedException(e, Messages.ERR_MODIFY_COMPATIBLE_MAPPING_NOT_ALLOWED,"");
    }
  }
  
  private void checkMapReference(MapReference ref)
  {
    if (ref == null) return;
    
    // A reference is checked through its owner, cast to the root container.
    checkMapRootContainer((MapRootContainer)ref.getOwner());        
  }

  private void checkProperty(Property prop)
  {
    if (prop == null) return;
    
    checkMapRootContainer(prop.getMapRootContainer());
  }

  private void checkMapPhysicalNode(MapPhysicalNode node)
  {
    if (node == null) return;
    
    checkPhysicalDesign(node.getPhysicalDesign());
  }

  private void checkMapPhysicalExpression(MapPhysicalExpression expr)
  {
    if (expr == null) return;
    
    checkMapPhysicalNode(expr.getOwningNode());
  }

  private void checkMapExpressionXRef(MapExpressionXRef ref) throws MapComponentException
  {
    if (ref == null) return;
    
    checkMapExpression(ref.getExpression());
  }

  private void checkMapExpression(MapExpression expr) throws MapComponentException
  {
    if (expr == null) return;
    
    // Any NullPointerException raised while resolving or checking the container is swallowed, so
    // the expression is then written without a check.
    try
    { 
      checkMapRootContainer(expr.getMapRootContainer());
    } catch(NullPointerException e)
    {
    }    
  }

  private void checkReferencePathPoint(ReferencePathPoint refPP) throws MapComponentException
  {
    // Reference path points are never refused.
    if (refPP == null) return;

    // Nothing to check
  }

  private void checkExecutionUnitGroup(ExecutionUnitGroup eug)
  {
    if (eug == null) return;
    
    checkPhysicalDesign(eug.getPhysicalDesign());
  }

  private void checkExecutionUnit(ExecutionUnit eu)
  {
    if (eu == null) return;
    
    checkPhysicalDesign(eu.getPhysicalDesign());
  }

  private void checkMapConnectorPoint(MapConnectorPoint cp) throws MapComponentException
  {
    if (cp == null) return;
    
    // Connector points are checked through their owning component, which in turn resolves its root
    // container.
    checkMapComponent(cp.getOwningComponent());
  }

  private void checkPhysicalDesign(MapPhysicalDesign ds)
  {
    if (ds == null) return;
    
    checkMapRootContainer(ds.getMapping());
  }

  private void checkMapConnector(MapConnector conn) throws MapComponentException
  {
    if (conn == null) return;
    
    // The connector is checked through its end point and the owner component of that point
    checkMapConnectorPoint(conn.getEndPoint());        
  }

  private void checkMapComponent(IMapComponent comp) throws MapComponentException
  {
    if (comp == null) return;
    
    checkMapRootContainer(comp.getMapRootContainer());
  }

  private void checkMapAttribute(MapAttribute attr) throws MapComponentException
  {
    if (attr == null) return;
    
    // Attributes reach the mapping through their connector point and then that point's owning
    // component, two steps before the root check.
    checkMapConnectorPoint( attr.getOwningConnectorPoint() );
  }

  /** When set, modifications of compatible mappings are not checked.
   */
  private static boolean mDisableCompatibleModificationChecking = false;
  /**
   * Static, so setting it affects every handler instance and every session in the JVM until it is
   * reset.
   */
  public static void setDisableCompatibleModificationChecking(boolean value){mDisableCompatibleModificationChecking = value;}
  public static boolean getDisableCompatibleModificationChecking(){return mDisableCompatibleModificationChecking;}
  
  /**
   * This is the only place that refuses a write. For example, a non-shortcut mapping with metadata
   * version "11" that MappingCompatibilityHelper reports as not editable throws, using the
   * mapping's name. The same mapping passes if its version is "12" or if it is a shortcut. Any
   * IMapRootContainer that is not a MapRootContainer also passes.
   */
  private void checkMapRootContainer(IMapRootContainer imap) 
  {
    if (imap == null) return;

    // When checking is disabled, the method returns before the shortcut, version or editability
    // lookups.
    if (mDisableCompatibleModificationChecking) return;
    
    if (imap instanceof MapRootContainer)
    {
      MapRootContainer map = (MapRootContainer)imap;
      
      // Exclude all shortcuts
      if (!map.isShortcut())
      {
        // Only ODI 11 metadata is checked
        if ("11".equals(map.getMetadataVersion()))
        {
          if (!MappingCompatibilityHelper.isCompatibleMappingEditable(map))
          {
            boolean throwException = true;
            if (throwException)
            {
              throw new ModificationOnCompatibleMappingNotAllowedException(Messages.ERR_MODIFY_COMPATIBLE_MAPPING_NOT_ALLOWED, map.getName());
            }
          }
        }          
      }
    }
  }
  
}
