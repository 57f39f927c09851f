/*
 * Validates and stores temporary index type codes for a physical mapping node as hidden child
 * properties under a hidden "TEMPORARY_INDEX_TYPES" container property on the node.
 * checkPropertyOwner creates and caches the container, and checkPropertyName limits the child
 * names. A node whose logical component is a FILTER accepts only "INDEX_TYPE_1", and a JOIN node
 * accepts only the names of the upstream nodes gathered for join temporary indexes. When a value
 * is set, the name check also drops upstream nodes the join condition no longer references. The
 * code is then matched against the execution technology's index types, and stale children are
 * purged before the write.
 */
package oracle.odi.domain.mapping.physical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IIndexType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;

/**
 * Temporary Index Property Manager
 */
public class TemporaryIndexPropertyManager
{
    /**
     * Node whose properties hold the container and whose logical component drives the name checks.
     */
    private MapPhysicalNode owner;
    /**
     * Cached container; null until checkPropertyOwner first runs.
     */
    private Property indexTypePropOwner = null;

    /**
     * Name of the hidden property holding the temporary index type properties
     */
    public static String INDEX_TYPE_PROPERTY_NAME = "TEMPORARY_INDEX_TYPES";

    /**
     * Property name of index type when source component is 'FILTER'
     */
    public static String FILTER_INDEX_TYPE_PROPERTY_NAME = "INDEX_TYPE_1";
    
    public TemporaryIndexPropertyManager(MapPhysicalNode pOwner)
    {
        owner = pOwner;
    }

    /**
     * Create properties container if needed.
     */
    private void checkPropertyOwner() throws MappingException
    {
        // Once cached, the container is reused without checking the owner again.
        if (indexTypePropOwner != null)
        {
            return;
        }

        if (!owner.isPropertyDefined(INDEX_TYPE_PROPERTY_NAME))
        {
            // init. if has not been done yet
            Property indexTypeOwnerProp = new Property(PropertyDefinition.PropertyType.STRING, owner, INDEX_TYPE_PROPERTY_NAME, null);
            indexTypeOwnerProp.setIsHidden(true);
            owner.addProperty(indexTypeOwnerProp);
        }     
        
        indexTypePropOwner = owner.getProperty (INDEX_TYPE_PROPERTY_NAME);
    }  

    /**
     * Checking temporary index property name
     */    
    private void checkPropertyName(String propertyName, boolean checkUnreferencedNode) 
                                   throws MappingException, AdapterException
    {
        // Nodes with no logical component, and components that are neither FILTER nor JOIN, accept
        // any name.
        if (owner.getLogicalComponent() == null)
        {
            return;
        }
        if (owner.getLogicalComponent().isOfType("FILTER"))
        {
            if (!FILTER_INDEX_TYPE_PROPERTY_NAME.equals(propertyName))
            {
                throw new MappingException(
                   "TemporaryIndexPropertyManager.InvalidTemporaryIndexPropertyName", owner.getName());            
            }
        }
        else if (owner.getLogicalComponent().isOfType("JOIN"))
        {
            List<MapPhysicalNode> physicalNodes = new ArrayList<MapPhysicalNode>();                    
            owner.internalGetUpstreamPAPAndDatastoreNodesForJoinTempIndex(physicalNodes);
            // Only the setter passes true, so reading a value still works for a node the join
            // condition has stopped referencing.
            if (checkUnreferencedNode)
            {
                physicalNodes = removeUnreferencedNodeForJoin(physicalNodes);
            }
            boolean hasFound = false;
            for (MapPhysicalNode p : physicalNodes)
            {
                if (p.getName().equals(propertyName))
                {
                    hasFound = true;
                    break;
                }
            }
            if (!hasFound)
            {
                throw new MappingException(
                   "TemporaryIndexPropertyManager.InvalidTemporaryIndexPropertyName", owner.getName());
            }
        }
    }
    
    /**
     * Remove unreferenced node for join
     */
    private List<MapPhysicalNode> removeUnreferencedNodeForJoin(List<MapPhysicalNode> inputPhysicalNodes)
                                      throws MappingException, AdapterException
    {
        // Works on a copy so nodes can be removed from the result while the input list is
        // iterated.
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();                    
        result.addAll(inputPhysicalNodes);
        JoinComponent ownerJoin = (JoinComponent) owner.getLogicalComponent().getDelegate();
        List<MapExpressionXRef> crossRefList = ownerJoin.getJoinCondition().getCrossReferences();
        for (MapPhysicalNode p : inputPhysicalNodes)
        {
            boolean isFound = false;
            // For an AP node, a match needs one of its physical columns to reference an attribute
            // whose owning component's delegate owns an attribute referenced by the join
            // condition.
            if (p.isAPNode())
            {
                for (MapPhysicalColumn physicalCol : p.getPhysicalColumns())
                {
                    IMapComponent logicalComp = physicalCol.getReferencedAttribute().getOwningComponent();
                    // Compare the upstream component
                    for (MapExpressionXRef crossRef : crossRefList)
                    {
                        if (logicalComp.getDelegate().equals(crossRef.getReferencedAttribute().getOwningComponent()))
                        {
                            isFound = true;
                            break;
                        }
                    }
                    if (isFound)
                    {
                        break;
                    }
                }
            }             
            else
            {
                // For other nodes, the node's own logical component must be referenced directly.
                // When the reference goes through an input or output signature, the node must
                // instead lie upstream of that signature. Example: datastore node D feeds
                // signature S and the condition references an attribute of S; D is kept if it is
                // among the nodes collected upstream of S's physical node.
                for (MapExpressionXRef crossRef : crossRefList)
                {
                    IMapComponent refComp = crossRef.getReferencedAttribute().getOwningComponent();
                    // Compare node with upstream component
                    if (p.getLogicalComponent().getDelegate().equals(refComp))
                    {
                        isFound = true;
                        break;
                    }
                    // Comparing node with upstream datastore for signature
                    if (refComp.isOfType("INPUTSIGNATURE") ||
                        refComp.isOfType("OUTPUTSIGNATURE") )
                    {
                       isFound = findUpstreamSourceDatastore(refComp, p);
                       if (isFound)
                       {
                           break;
                       }
                    }
                }
            }             
            if (!isFound)
            {
                // The node or upstream component is nolonger referenced by
                // the join condition, so remove it from the list
                result.remove(p);
            }
        }
        
        return result;
    }
    
    /**
     * Find out the node is upstream of signature datastore
     */ 
    private boolean findUpstreamSourceDatastore(IMapComponent refComp, MapPhysicalNode node)
                            throws MappingException
    {
        List<MapPhysicalNode> upStreamSourceNodes = new ArrayList<MapPhysicalNode>();
        // Only the first in-scope upstream node whose logical component matches the signature is
        // expanded; if none matches, the collected list stays empty and the result is false.
        List<MapPhysicalNode> allUpstreamNodes = owner.getAllInScopeUpstreamNodes();
        for (MapPhysicalNode upStreamNode : allUpstreamNodes)
        {
            if (refComp.getDelegate().equals(upStreamNode.getLogicalComponent()))
            {
                upStreamNode.internalGetUpstreamPAPAndDatastoreNodesForJoinTempIndex(upStreamSourceNodes);
                break;
            }
        }
        if (upStreamSourceNodes.contains(node))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
      
    /**
     * Remove the invalid temporary index properties when the component of owner node is 'JOIN'  
     */ 
    private void removeInvalidProperties() throws MappingException, AdapterException
    {
        // Only JOIN nodes are purged: a child property whose name matches no current upstream node
        // name is removed. This uses the full upstream list, without the join-condition filter
        // applied by checkPropertyName.
        checkPropertyOwner();
        
        if ( (owner.getLogicalComponent() == null) ||
             (!owner.getLogicalComponent().isOfType("JOIN")))
        {
            return; 
        }
                
        List<MapPhysicalNode> physicalNodes = owner.getUpstreamPAPAndDatastoreNodesForJoinTempIndex();
        List<Property> properties = indexTypePropOwner.getAllProperties();
        for (Property p : properties)
        {
            boolean hasFound = false;    
            for (MapPhysicalNode node : physicalNodes)
            {                
                if (node.getName().equals(p.getName()))
                {
                    hasFound = true;
                    break;
                }
            }
            
            if (!hasFound)
            {
                indexTypePropOwner.removeProperty(p.getName());
            }
        }
    }
       
    /**
     * Checking the temporary index type code
     */ 
    private void checkIndexTypeCode(String pIndexTypeCode) throws MappingException, AdapterException
    {
        // A null code passes, because setTemporaryIndexPropertyValue uses null to mean removing
        // the entry.
        if (pIndexTypeCode == null)
        {
            return;
        }
        
        ITechnology technology = owner.getExecutionTechnology();
        // With no execution technology the code is not checked at all; otherwise it must exactly
        // equal the code of one of the technology's index types.
        if (technology != null)
        {
            boolean hasFound = false;
            Collection<IIndexType> indexTypes = technology.getTechnologyIndexTypes();
            for (IIndexType type : indexTypes)
            {
                if (type.getCode().equals(pIndexTypeCode))
                {
                    hasFound = true;
                    break;
                }
            }
            if (!hasFound)
            {
                throw new MappingException(
                   "TemporaryIndexPropertyManager.InvalidTemporaryIndexTypeCode", owner.getName());
            }
        }        
    }

    /**
     * get the value of temporary index property
     *
     * @param  propertyName the name of temporary index property.
     *
     */     
    public String getTemporaryIndexPropetyValue(String propertyName) throws MappingException, AdapterException
    {
        // Reading creates the container if it is missing and validates the name without the
        // join-condition filter; an unset entry returns null.
        checkPropertyOwner();
        checkPropertyName(propertyName, false);
        
        if (indexTypePropOwner != null && indexTypePropOwner.isPropertyDefined(propertyName))
        {
            return indexTypePropOwner.getStringPropertyValue(propertyName);
        }
        else
        {
            return null;
        }
    }
        
    /**
     * set the value of temporary index property.
     *
     * @param  pIndexTypeCode the code of temporary index type.
     *
     */ 
    public void setTemporaryIndexPropertyValue(String propertyName, String pIndexTypeCode) 
                                  throws MappingException, AdapterException
    {
        // The container must exist before any lookup. The name and code are validated before
        // anything changes, and stale entries are purged before the write, so an invalid call
        // throws and leaves the stored entries as they were.
        checkPropertyOwner();
        
        checkPropertyName(propertyName, true);
        
        checkIndexTypeCode(pIndexTypeCode);
        
        removeInvalidProperties();
        
        if (indexTypePropOwner != null)
        {
            Property property = null;
            try
            {
                if (indexTypePropOwner.isPropertyDefined(propertyName))
                {
                    property = indexTypePropOwner.getProperty(propertyName);
                    // A null code deletes an existing entry and returns; with no existing entry, a
                    // null code does nothing.
                    if (pIndexTypeCode == null)
                    {
                        indexTypePropOwner.removeProperty(propertyName);
                        return;
                    }
                }
                if (property == null && pIndexTypeCode != null)
                {
                    property = new Property(PropertyDefinition.PropertyType.STRING, indexTypePropOwner, propertyName, null);
                    property.setIsHidden(true);
                    indexTypePropOwner.addProperty(property);
                }
                if (property != null)
                {
                    // internalSetValue writes the code into the new or existing child property;
                    // exceptions in this block are printed, not thrown.
                    property.internalSetValue(pIndexTypeCode);
                } 
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }              
        }
    }
    
    /**
     * Get all temporary index properties 
     * @return existing properties
     */
    List<Property> internalGetTemporaryIndexProperties() throws PropertyException
    {
        // Reads the container straight from the owner rather than through the cache and never
        // creates it, returning an empty new list when the container is absent.
        List<Property> properties = new ArrayList<Property>();
        if (owner.isPropertyDefined(TemporaryIndexPropertyManager.INDEX_TYPE_PROPERTY_NAME))
        {
            Property propOwner = owner.getProperty(TemporaryIndexPropertyManager.INDEX_TYPE_PROPERTY_NAME);
            if (propOwner != null)
            {
                properties.addAll(propOwner.getProperties());
            }
        }
        return properties;
    }   
}
