package oracle.odi.domain.mapping;

import java.util.Stack;

import oracle.odi.domain.mapping.component.IReusableMappingHolder;

/**
 * Interface implemented by classes which are context aware
 */
public interface IContextualMappingObject {
    /**
     * Get component owning the mapping object (if any)
     * @return the owning component
     */
    IMapComponent getComponent();

    /**
     * Get attribute associated with the context
     * @return the associated attribute
     */
    MapAttribute getAttribute();

    /**
     * Get the stack of reusable components and parent components which owns this mapping object 
     * @return stack of owning MapSignatureOwnerHolder starting from the owner
     */
    Stack<IMapSignatureOwnerHolder> getSignatureOwnerHolderStack();

    /**
     * get leaf contextual component which is either the leaf component or the deep connector point owner
     * @return the contextual component associated with the mapping object
     */
    ContextualComponent getContextualComponent();
    
    /**
     * Use getSignatureOwnerHolderStack instead; implementations return that same stack.
     */
    @Deprecated
    public Stack<IReusableMappingHolder> getRMCStack();
}
