/*
 * Pairs a mapping component, and optionally one of its connector points, with the stack of
 * signature-owner holders it is reached through, so one component seen under different holder
 * stacks gives unequal contexts. ContextualAttribute ties an attribute to such a context,
 * ContextualExpression ties an expression to a contextual owner, and ContextualAttributeReference
 * records which contextual attribute an expression refers to and along which path. equals and
 * hashCode are built from the component, connector point and stack. Constructors store the stack
 * they are given by reference, and addParentRMC changes it in place, so every object holding that
 * stack sees the change.
 */
package oracle.odi.domain.mapping;

import java.util.Stack;

import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;

/**
 * Contextual component uniquely identifying a map component or connector point
 * (for flow map components) with its ReusableMapping context (if any). Contextual
 * component used to identify any component from the model to any processing tree in which
 * the component is contained. Used in processing tree visitors to identify the current
 * processing node.
 */
public class ContextualComponent implements IContextualMappingObject {

    /**
     * Attribute seen inside a contextual component: the attribute supplies names and its owning
     * component, the owning context supplies the holder stack.
     */
    static public class ContextualAttribute implements IContextualMappingObject {

        public ContextualAttribute(MapAttribute pAttribute, ContextualComponent pOwningComponent) {
            mOwningComponent = pOwningComponent;
            mAttribute = pAttribute;
        }

        @SuppressWarnings(value={"deprecation"})
        public ContextualAttribute(MapAttribute pAttribute, Stack<IMapSignatureOwnerHolder> pRMCList) {
            // The owning context is built from the attribute's owning connector point, so in
            // equals it compares by connector point; the stack passed in is stored as is, not
            // duplicated.
            mOwningComponent = new ContextualComponent(pAttribute.getOwningConnectorPoint(), pRMCList);
            mAttribute = pAttribute;
        }

        public ContextualAttribute(ContextualAttribute pContextualAttribute) {
            // Shallow copy: both instances share the same owning context and, through it, the same
            // holder stack.
            mOwningComponent = pContextualAttribute.mOwningComponent;
            mAttribute = pContextualAttribute.mAttribute;
        }

        public ContextualComponent getContextualComponent() {
            return mOwningComponent;
        }

        public MapAttribute getAttribute() {
            return mAttribute;
        }

        /**
         * Equality needs both the same owning context and the same attribute. hashCode uses the
         * attribute only, so equal instances land in the same hash bucket.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof ContextualAttribute)) {
                return false;
            }
            ContextualAttribute otherAttr = (ContextualAttribute)obj;
            // mOwningComponent must be non-null here, since it is dereferenced without a check.
            return mOwningComponent.equals(otherAttr.mOwningComponent) && mAttribute.equals(otherAttr.mAttribute);
        }

        public int hashCode() {
            return mAttribute.hashCode();
        }

        public String getFullName() {
            return mAttribute.getFullName();
        }

        public String toString() {
            return getClass().getSimpleName() + " " + getFullName();
        }

        ContextualComponent mOwningComponent;
        MapAttribute mAttribute;

        public IMapComponent getComponent() {            
            // Taken from the attribute itself rather than from the owning context.
            return mAttribute.getOwningComponent();
        }

        @SuppressWarnings(value={"deprecation"})
        public Stack<IMapSignatureOwnerHolder> getSignatureOwnerHolderStack() {
            // Delegates to the owning context, so this is the same stack instance that
            // addParentRMC on that context modifies.
            return mOwningComponent.getSignatureOwnerHolderStack();
        }

        public Stack getRMCStack() {
            return getSignatureOwnerHolderStack();
        }
    }

    /**
     * Records that a contextual expression refers to a contextual attribute, with the path
     * specifier through which the reference was reached.
     */
    static public class ContextualAttributeReference {
        public ContextualAttributeReference(ContextualAttribute pAttr, ContextualExpression pContextualExpression, MapPathSpecifier pPathSpec) {
            mReferencedCtxAttribute = pAttr;
            mReferencingCtxExpression = pContextualExpression;
            mPathSpecifier = pPathSpec;
        }
        
        public ContextualAttribute getReferencedContextualAttribute() {
            return mReferencedCtxAttribute;
        }
        
        public ContextualExpression getReferencingContextualExpression() {
            return mReferencingCtxExpression;
        }
        
        public MapPathSpecifier getRefPath() {
        	return mPathSpecifier;
        }
        
        public String toString() {
            // The referencing expression may be null; then only the referenced attribute's full
            // name is printed.
            return getClass().getSimpleName() + " " + mReferencedCtxAttribute.getFullName() + 
                    (mReferencingCtxExpression==null ? "" : ", referenced from:" + mReferencingCtxExpression.getComponent().getFullName());
        }
        
        ContextualAttribute mReferencedCtxAttribute;
        ContextualExpression mReferencingCtxExpression;
        MapPathSpecifier mPathSpecifier;        
    }

    static public class ContextualExpression implements IContextualMappingObject {
        public ContextualExpression(MapExpression pExpression, Stack<IMapSignatureOwnerHolder> pRMCStack) throws MapComponentException {
            // The owner's context is derived from the expression's owner and the given stack
            // through MappingUtils, which may throw MapComponentException.
            mExpressionOwner = MappingUtils.createContextualMappingObject(pExpression.getOwner(), pRMCStack);
            mExpression = pExpression;
        }

        /**
         * Takes an owner that is already contextual, so an existing context is reused instead of
         * derived.
         */
        public ContextualExpression(IContextualMappingObject pOwningMappingObject, MapExpression pExpression) {
            mExpressionOwner = pOwningMappingObject;
            mExpression = pExpression;
        }

        public IContextualMappingObject getExpressionOwner() {
            return mExpressionOwner;
        }
        
        public IMapComponent getComponent() {
            return mExpressionOwner.getComponent();
        }
        
        public MapAttribute getAttribute() {
            return mExpressionOwner.getAttribute();
        }
        
        public Stack<IMapSignatureOwnerHolder> getSignatureOwnerHolderStack() {
            return mExpressionOwner.getSignatureOwnerHolderStack();
        }
        
        public MapExpression getExpression() {
            return mExpression;
        }
        
        /**
         * Get leaf component owning this expression
         */
        public ContextualComponent getLeafContextualComponent() throws MappingException {
            ContextualComponent result = null;
            // A leaf connector point wins over a leaf component; if the expression has neither,
            // null is returned. Either result reuses the owner's holder stack.
            MapConnectorPoint exprCP = mExpression.getOwningLeafConnectorPoint();
            if (exprCP != null) {
                result = new ContextualComponent(exprCP, getSignatureOwnerHolderStack());
            }
            else {
                IMapComponent exprComp = mExpression.getOwningLeafComponent();
                if (exprComp != null) {
                    result = new ContextualComponent(exprComp, getSignatureOwnerHolderStack());
                }
            }
            return result;            
        }
        
        public ContextualComponent getContextualComponent() {
            return mExpressionOwner.getContextualComponent();
        }
        
        public String toString() {
            return getClass().getSimpleName() + " " + mExpression.toString() + " Owner: " + mExpressionOwner.toString();
        }

        private IContextualMappingObject mExpressionOwner;
        private MapExpression mExpression;

        @SuppressWarnings(value={"deprecation"})
        public Stack getRMCStack() {
            return getSignatureOwnerHolderStack();
        }        
    }

    /**
     * Constructor for connector point owning component
     */
    @SuppressWarnings(value={"deprecation"})
    public ContextualComponent(IMapComponent pComponent,  Stack<IMapSignatureOwnerHolder> pReusableMappings) throws MapComponentException
    {
        mComponent = pComponent;
        mRMCStack = pReusableMappings;
        // Only a component with exactly one output connector point gets that point stored; with
        // zero or several outputs mConnectorPoint stays null and equals falls back to comparing
        // components.
        if ((pComponent != null) && (pComponent.getOutputConnectorPointCount() == 1))
        {
            mConnectorPoint = pComponent.getOutputConnectorPoint(0);
        }
    }

    /**
     * Constructor for specific connector point (currently for flow components only)
     */
    @SuppressWarnings(value={"deprecation"})
    public ContextualComponent(MapConnectorPoint pConnectorPoint,  Stack<IMapSignatureOwnerHolder> pReusableMappings)
    {
        mConnectorPoint = pConnectorPoint;
        // The connector point must be non-null, since it is dereferenced; the component is always
        // its owner.
        mComponent = mConnectorPoint.getOwningComponent();
        mRMCStack = pReusableMappings;
    }

    public ContextualComponent(IMapComponent pComponent, MapConnectorPoint pConnectorPoint, Stack<IMapSignatureOwnerHolder> pReusableMappings)
    {
        // When no component is given it is taken from the connector point; if neither is given,
        // both fields stay null.
        if (pComponent == null && pConnectorPoint != null) {
            pComponent = pConnectorPoint.getOwningComponent();
        }
        mConnectorPoint = pConnectorPoint;
        mComponent = pComponent;
        mRMCStack = pReusableMappings;
    }

    /**
     * Constructor for a component without reusable mapping context
     */
    public ContextualComponent(IMapComponent pComponent) throws MapComponentException
    {
        // Starts with an empty stack, which equals treats the same as a null stack.
        this(pComponent, new Stack<IMapSignatureOwnerHolder>());
    }

    /**
     * Get lis of reusable mapping holder
     */
    @SuppressWarnings(value={"deprecation"})
    public Stack<IMapSignatureOwnerHolder> getSignatureOwnerHolderStack()
    {
        return mRMCStack;
    }

    public String getRMCStackString()
    {
        // A null or empty stack yields the empty string; otherwise full names are joined with
        // commas in stack order, e.g. holders named A then B give "A,B".
        if (mRMCStack == null || mRMCStack.size() == 0)
        {
            return "";
        }
        String result = "";
        for (IMapSignatureOwnerHolder rmc : mRMCStack)
        {
            if (result.length() > 0)
            {
                result += ",";
            }
            result += rmc.getFullName();
        }
        return result;
    }

    /**
     * return owning component of the connector point if applicable, otherwise the component
     */
    public IMapComponent getComponent() {
        // The connector point's owner is preferred, so the stored mComponent is only reported when
        // no connector point is set.
        if (mConnectorPoint != null) {
            return mConnectorPoint.getOwningComponent();
        }
        return mComponent;
    }

    /**
     * return if applicable connector point
     */
    public MapConnectorPoint getConnectorPoint() {
        return mConnectorPoint;
    }

    /**
     * Add reusable mapping holder to beginning of list.
     * @param pRMC the reusable mapping holder
     */
    public void addParentRMC(IMapSignatureOwnerHolder pRMC)
    {
        // Index 0 is the bottom of a java.util.Stack, so push, pop and peek reach the added holder
        // last. The stack is shared by reference, so every object holding it sees the change.
        mRMCStack.add(0, pRMC);
    }


    /**
     * Check if components are equal, ignore reusable holder context
     */
    public boolean componentsEqual(ContextualComponent other) {
        // Ignores both the connector point and the holder stack; mComponent must be non-null.
        return mComponent.equals(other.mComponent);
    }

    /**
     * Check if two components are equal.
     * Equality verified component-wise and for the stack of reusable mapping holders
     */
    public boolean equals(Object pObj)
    {
        if (pObj == this)
        {
            return true;
        }
        if (pObj instanceof ContextualComponent)
        {
            ContextualComponent targ = (ContextualComponent) pObj;
            boolean rmEquals = false;
            // Null and empty stacks count as equal; a non-empty stack must match the other element
            // by element through Stack.equals.
            if (mRMCStack == null || mRMCStack.size() == 0)
            {
                rmEquals = (targ.mRMCStack == null || targ.mRMCStack.size() == 0);
            }
            else
            {
                rmEquals = mRMCStack.equals(targ.mRMCStack);
            }
            // If either side lacks a connector point, components decide; only when both have one
            // do connector points decide. Example: two contexts for one single-output component,
            // one built from the component and one from its connector point, compare by connector
            // point because the first constructor stored that point.
            if (mConnectorPoint == null || targ.mConnectorPoint == null)
            {
                return mComponent.equals(targ.mComponent) && rmEquals;
            }
            return targ.mConnectorPoint.equals(mConnectorPoint) && rmEquals;
        }
        return false;
    }

    /**
     * Use component hashcode for our hashcode
     */
    public int hashCode()
    {
        // Hashes only mComponent; neither the stack nor the connector point affects the hash.
        return mComponent.hashCode();
    }

    public String toString()
    {
        return getClass().getSimpleName() + " " + (mConnectorPoint == null ? mComponent.toString() : mConnectorPoint.toString()) + 
                " RMCStack: " + (mRMCStack == null ? "null" : mRMCStack.toString());
    }

    public MapAttribute getAttribute() {
        // A component context carries no attribute.
        return null;
    }

    public ContextualComponent getContextualComponent() {
        return this;
    }

    /**
     * Return the number of inputs connection for the current component
     */
    public int getInputConnectionCount() {
        // Counts input connector points whose isConnected is true, e.g. three inputs with two
        // connected give 2; getComponent means the connector point's owner is used when one is
        // set.
        IMapComponent comp = getComponent();
        int result = 0;
        for (MapConnectorPoint cp: comp.getInputConnectorPoints()) {
            if (cp.isConnected()) {
                result++;
            }
        }
        return result;
    }

    // For temporary objects
    private IMapComponent mComponent;

    // only available for components registered with connector points (for now flow components)
    private MapConnectorPoint mConnectorPoint;

    /**
     * Holder stack for this context, stored by reference from the constructors and changed in
     * place by addParentRMC.
     */
    private Stack<IMapSignatureOwnerHolder> mRMCStack;

    @SuppressWarnings(value={"deprecation"})
    public Stack getRMCStack() {
        // Raw-typed accessor returning the same stack as getSignatureOwnerHolderStack.
        return getSignatureOwnerHolderStack();
    }
}
