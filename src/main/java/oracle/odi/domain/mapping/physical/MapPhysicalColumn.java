package oracle.odi.domain.mapping.physical;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.Stack;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.ContextualComponent;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapPathSpecifier;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.xreference.IExpressionReferencedObject;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.NamedObject;

/**
 * <p>Class representing the physical column of a Map Physical Node.</p>
 * <PRE>
 * A MapPhysicalNode is composed of physical columns which are references
 * to the logical component attributes.
 * MapPhysicalColumn is the element that the resulting query will access.
 * For example, it implements the logic to return the qualified columns names
 * or the DDL data type for target.
 * References to attributes can involve paths
 * (if the node is not formed by the exact output signature of the contextual component
 *  it represents)
 * </PRE>
 */
public class MapPhysicalColumn extends NamedObject implements IExpressionReferencedObject
{
    
    /**
     * Maximum length for the physical column name.
     */
    public static final int NAME_MAX_LENGTH = 128;
    
    /**
     * The physical node.
     */
    MapPhysicalNode mOwner;
    
    /**
     * The contextual attribute reference that this column is pointing to.
     */
    ContextualComponent.ContextualAttributeReference mCtxAttributeRef;

    /**
     * The signature attribute matching the referenced attribute when the
     * referenced attribute is owned by a signature owner holder.
     */
    MapAttribute mReferencedOSAttribute = null;

    /**
     * The attribute of the parent Reusable Mapping Component matching the
     * referenced attribute when it belongs to an input signature.
     */
    MapAttribute mReferencedRMCInputAttribute = null;

    /**
     * The signature owner holder stack of the referenced contextual attribute.
     */
    Stack<IMapSignatureOwnerHolder> mRMCStack = null;

    /**
     * Path outside the current node to a given component/attribute which may differ from the natural
     * path to the contextual attribute
     */
    private MapPathSpecifier mRefPath = null;

    /**
     * Constructor for the ODI Map Physical Column class.
     *
     * @param pOwner        Owner of the column.
     * @param pName         Name of the column
     *
     * @throws AdapterException  if there is a problem
     * @throws MappingException  if there is a problem
     */
    public MapPhysicalColumn(MapPhysicalNode pOwner, String pName)
                                    throws AdapterException, MappingException
    {
        // This branch is used to create columns that do not provide a reference
        super(MapPhysicalColumn.getUniqueName(pOwner, pName, pOwner.getMaxColumnNameLength()));
        // A column built from a name alone has no attribute reference, so calls that read
        // mCtxAttributeRef, other than toString, will fail on it.
        mOwner = pOwner;
        initAttributeReference(pOwner, null);
    }

    /**
     * Constructor for the ODI Map Physical Column class.
     *
     * @param pOwner        Owner of the column.
     * @param pCtxAttrRef   The contextual attribute reference represents by the column.
     *
     * @throws AdapterException  if there is a problem
     * @throws MappingException  if there is a problem
     */
    public MapPhysicalColumn(MapPhysicalNode pOwner, ContextualComponent.ContextualAttributeReference pCtxAttrRef)
                                        throws AdapterException, MappingException
    {
        // The column name comes from the referenced attribute's name, made unique in the node and
        // cut to the node's maximum column name length.
        super(getUniqueName(pOwner,
                            pCtxAttrRef.getReferencedContextualAttribute().getAttribute().getName(),
                            pOwner.getMaxColumnNameLength()));
        // mOwner has to be set before initAttributeReference, which looks up the parent RMC
        // through the owner.
        mOwner = pOwner;

        // Keep only the portion of the reference path starting at the node's logical connector point
        mRefPath = pCtxAttrRef.getRefPath() == null ? null : pCtxAttrRef.getRefPath().getPathPortion(pOwner.getLogicalConnectorPoint(), false);

        initAttributeReference(pOwner, pCtxAttrRef);
    }

    /**
     * Initializes the attribute reference building the secondary relationships for the reference and RMC chain.
     * @param pOwner the map physical node on which the physical column will belong
     * @param pCtxAttrRef the reference provided for this physical column, could be null
     * @throws AdapterException
     * @throws MappingException
     */
    private void initAttributeReference(MapPhysicalNode pOwner, ContextualComponent.ContextualAttributeReference pCtxAttrRef) throws AdapterException, MappingException
    {
        // Initialize the referenced context attribute
        mCtxAttributeRef = pCtxAttrRef;

        if (pCtxAttrRef == null)
        {
            return; // For fake columns, we have nothing to initialize
        }

        // Attribute reference should belong to the signature owner holder stack
        mRMCStack = pCtxAttrRef.getReferencedContextualAttribute().getSignatureOwnerHolderStack();
        
        ContextualComponent.ContextualAttribute attr = pCtxAttrRef.getReferencedContextualAttribute();
        IMapComponent osatOwner = attr.getAttribute().getOwningComponent();

        // Only a signature owner holder has a signature attribute matching its component
        // attribute; for other owners mReferencedOSAttribute stays null.
        if (osatOwner.isSignatureOwnerHolder())
        {
            // Find the signature attribute matching the component attribute
            IMapSignatureOwnerHolder rmc = (IMapSignatureOwnerHolder) osatOwner.getDelegate();
            MapAttribute osAttr = rmc.findSignatureAttributeForComponentAttribute(attr.getAttribute());
            mReferencedOSAttribute = osAttr;
        }

        // If we are accessing an input signature, find the matching
        // attribute of the parent RMC
        if (osatOwner.isOfType("INPUTSIGNATURE"))
        {
            // With no parent RMC in the stack, mReferencedRMCInputAttribute stays null and
            // getSourceAttribute uses the direct reference.
            IMapSignatureOwnerHolder rmc = pOwner.getParentRMC(mRMCStack);
            if (rmc != null)
            {
                MapAttribute rmcAttr = rmc.findComponentAttributeForSignatureAttribute(attr.getAttribute());
                mReferencedRMCInputAttribute = rmcAttr;
            }
        }
    }

    public IExpressionReferencedObject getRefObject()
    {
        return mCtxAttributeRef.getReferencedContextualAttribute().getAttribute();
    }

    /**
     * Get the Parent Node that Physical column is associated with.
     * 
     * @return MapPhysicalNode
     */
    public MapPhysicalNode getOwningNode()
    {
        return mOwner;
    }


    /**
     * Return the string used to access this column.
     * The format of the name is tableAlias.name where tableAlias is the node alias
     * or the name of the node when not alias is defined.
     *
     * @return    String to be used to access this column
     */
    public String getSQLAccessName()
                            throws MappingException
    {
        String tableAlias = getOwningNode().getStageTableAlias();
        if (tableAlias == null)
        {
            tableAlias = getOwningNode().getName();  // use the node name by default
        }
        // Falls back to the stage table name only when both the alias and the node name are null.
        if (tableAlias != null)
        {
            return getSQLAccessName(tableAlias);
        }
        else
        { // if there is no alias fully qualify
            return mOwner.getStageTableName() + "." + this.getName();
        }
    }

    /**
     * Return the string used to access this column using the table alias provided
     *
     * @param    pTableName    Table name to use
     *
     * @return    String to be used to access this attribute.
     */
    public String getSQLAccessName(String pTableName) throws MapPhysicalException
    {
        return pTableName + "." + this.getName();
    }


    /**
     *  Is the attribute of a numeric data type.
     *
     * @return true if the attribute is of a numeric data type
     *
     * @throws AdapterException if there is a problem
     * @throws MappingException if there is a problem
     */
    public boolean isNumericDataType()
                                    throws AdapterException, MappingException
    {
        ContextualComponent.ContextualAttribute ctxAttr = this.getSourceAttribute();
        return ctxAttr.getAttribute().isNumericDataType();
    }

    /**
     * Is the attribute of a character data type.
     *
     * @return true if the attribute is of a character data type
     *
     * @throws AdapterException if there is a problem
     * @throws MappingException if there is a problem
     */
    public boolean isCharacterDataType()
                                      throws AdapterException, MappingException
    {
        ContextualComponent.ContextualAttribute ctxAttr = this.getSourceAttribute();
        return ctxAttr.getAttribute().isCharacterDataType();
    }

    /**
     * Get the data type of the attribute.
     *
     * @return data type
     *
     * @throws AdapterException if there is a problem
     * @throws MappingException if there is a problem
     */
    public IDataType getDataType()
                           throws AdapterException, MappingException
    {
        ContextualComponent.ContextualAttribute ctxAttr = this.getSourceAttribute();
        return ctxAttr.getAttribute().getDataType();
    }

    /**
     * Return the size of the source attribute.
     *
     * @return size, or null if there is no source attribute
     *
     * @throws AdapterException if there is a problem
     * @throws MappingException if there is a problem
     */
    public Integer getSize()
                    throws AdapterException, MappingException
    {
        ContextualComponent.ContextualAttribute ctxAttr = getSourceAttribute();
        MapAttribute attr = ctxAttr.getAttribute();
        // Only a null attribute gives a null size; a missing source attribute throws before this
        // line.
        Integer size = (attr !=  null) ? attr.getSize() : null;
        return size;
    }

    /**
     * Return the scale of the source attribute.
     *
     * @return scale, or null if there is no source attribute
     *
     * @throws AdapterException if there is a problem
     * @throws MappingException if there is a problem
     */
    public Integer getScale()
                    throws AdapterException, MappingException
    {
        ContextualComponent.ContextualAttribute ctxAttr = getSourceAttribute();
        MapAttribute attr = ctxAttr.getAttribute();
        Integer scale = (attr !=  null) ? attr.getScale() : null;
        return scale;
    }

    /**
     * Gets the execution technology of the column
     *
     * @return the execution technology of the owning node's execution unit, or null if there is none
     * @throws MappingException
     */
    public ITechnology getExecutionTechnology()
                                    throws AdapterException, MappingException
    {
        ExecutionUnit exUnit = getOwningNode().getExecutionUnit();
        if (exUnit != null)
        {
            return exUnit.getExecutionTechnology();
        }
        return null;
    }
    
    /**
     * Gets the physical node from where this column originates.
     *
     * @throws MappingException
     */
    public MapPhysicalNode findSourceNode()
    	                            throws MappingException, AdapterException
    {
        ContextualComponent.ContextualAttribute ctxAttr = getSourceAttribute();
        MapAttribute sourceAttr = ctxAttr.getAttribute();

        MapPhysicalNode sourceNode = getOwningNode().getPhysicalDesign().findNode(sourceAttr.getOwningConnectorPoint(),
                ctxAttr.getSignatureOwnerHolderStack());
        return sourceNode;
    }

    /**
     * Determine the contextual attribute representing the source of this column.
     * If the column is referencing an input signature attribute, retrieve the column representing the source column instead.
     *
     * @return     Tuple with the attribute and the stack of signatures to reach it
     *
     * @throws MappingException
     * @throws AdapterException
     */
    public ContextualComponent.ContextualAttribute getSourceAttribute()
                            throws MappingException, AdapterException
    {
        ContextualComponent.ContextualAttribute ctxAttr = mCtxAttributeRef.getReferencedContextualAttribute();

        if (mReferencedRMCInputAttribute !=  null)
        {
            // Get the referenced attribute of the IS (inside RMC) expression and use the current stack without its top RMC
            MapExpression exp = mReferencedRMCInputAttribute.getExpression();
            // The source is traced through the input signature only when the RMC attribute's
            // expression is a plain one-to-one reference; any other expression keeps the reference
            // to the input signature attribute itself.
            if (exp.getReferenceCount() == 1 && // exactly 1 reference, we have a 1:1 mapping between the RMC IS attribute and the expression
                exp.getCrossReferences().get(0).getReferencedAttribute() != null // and that attribute is valid
            )
            {
                MapAttribute sourceAttr = exp.getCrossReferences().get(0).getReferencedAttribute();
                // The stack is copied before popping so the referenced contextual attribute's own
                // stack is left unchanged.
                java.util.Stack<IMapSignatureOwnerHolder> stackOfRMC = new Stack<IMapSignatureOwnerHolder>();
                stackOfRMC.addAll(ctxAttr.getSignatureOwnerHolderStack());
                // Dropping the top RMC moves the attribute out to the enclosing level, where the
                // expression's referenced attribute lives.
                stackOfRMC.pop(); // Remove the top RMC
                ctxAttr = new ContextualComponent.ContextualAttribute(sourceAttr, stackOfRMC);
            }
        }

        return ctxAttr;
    }

    /**
     * Returns the appropriate DDL data type to use, based on the source attribute,
     * the source node and the execution technology.
     *
     * @return the DDL data type
     *
     * @throws MappingException if there is a problem
     * @throws AdapterException 
     */
    public String getDdlDataType()
                          throws AdapterException, MappingException
    {
        // Get the attribute on which the reference is defined
        ContextualComponent.ContextualAttribute ctxAttr = getSourceAttribute();
        MapAttribute sourceAttr = ctxAttr.getAttribute();

        ITechnology targetTechno = this.getExecutionTechnology();

        // The source node is looked up from the resolved source attribute's connector point and
        // RMC stack, so it can lie outside this column's RMC.
        MapPhysicalNode sourceNode = findSourceNode();

        return MappingUtils.getDdlDataType(sourceNode, targetTechno, sourceAttr, this.getFullName());
    }

    /**
     * Indicates if the datatype is some sort of character type
     *
     * @param dataType
     * @return true if the type name contains CHAR, STRING or RAW
     */
    private static boolean isCharacterDataType(IDataType dataType)
    {
        boolean isCharacterType = false;
        // Plain substring match on the upper-cased name, so a type such as VARCHAR2 or LONG RAW
        // counts as character.
        isCharacterType = dataType.getName().toUpperCase().indexOf("CHAR") >=0 ||
                          dataType.getName().toUpperCase().indexOf("STRING") >=0 ||
                          dataType.getName().toUpperCase().indexOf("RAW") >=0;
        return isCharacterType;
    }


    @Override
    public String getFullName()
    {
        // Full and qualified names come from the referenced attribute, so a column without a
        // reference cannot produce them.
        return this.getReferencedAttribute().getFullName() ;
    }

    public MapAttribute getReferencedAttribute()
    {
        return mCtxAttributeRef.getReferencedContextualAttribute().getAttribute();
    }

    /**
     * The path specifier associated with this column (it can differ from the contextual attribute path)
     */
    public MapPathSpecifier getPathSpecifier()
    {
        return mRefPath;
    }

    public ContextualComponent.ContextualAttribute getReferencedContextualAttribute()
    {
        return mCtxAttributeRef.getReferencedContextualAttribute();
    }

    /**
     * Returns the contextual attribute reference for the physical column.
     * Can be used to retrieve the stack and path of the referenced attribute with the column node
     */
    public ContextualComponent.ContextualAttributeReference getContextualAttributeReference()
    {
    	return mCtxAttributeRef;
    }

    /**
     * Return the owner of this column (physical node)
     *
     */
    @Override
    public IRoot getOwner()
    {
        return this.mOwner;
    }

    /**
     * Generate a unique name (different from all existing in the given
     * physical node) for this physical column.
     * <p>
     * The name is generated based on the base name given but if it is
     * a reserved word or if it collided with another column it might be
     * modified. The new name is different from any column existing in the node.
     * </p>
     *
     * @param node Physical node containing the column
     * @param baseName Base name to use for the internal name generation
     * @param maxNameLength Maximum output length for generated names
     * @return     Valid unique name for the attribute.
     *
     * @throws MappingException if there is a problem
     */
    protected static String getUniqueName(MapPhysicalNode node, String baseName, int maxNameLength)
                            throws MappingException
    {
        // The name is validated and cut to the length limit first; the loop then only adds
        // suffixes.
        String proposedName = MappingUtils.generateValidName(baseName, true, true, maxNameLength);

        // Check unicity in the node
        int index = 0;
        String suffix = null;

        while (true)
        {
           // Create the suffix
           if (index == 0)
           {
              // With no collision yet, a reserved word only gets a trailing underscore, so a
              // reserved name such as SELECT would become SELECT_.
              suffix = MappingUtils.isReservedWord(node.getExecutionTechnology(), proposedName) ? "_" : "";
           }
           else
           {
               // Suffixes start at "_1" and count up until the name is free in the node.
               suffix = "_" + String.valueOf(index);
           }

           // Concatenate the name : we want to make sure that the available
           // number of chars in the name is the maxNameLength : we truncate the
           // concatenated name in case it is too long
           proposedName = SnpsStringTools.truncateWhenUTF8(proposedName, maxNameLength - suffix.length()) + suffix;

           MapPhysicalColumn column = node.findPhysicalColumn(proposedName);
           if (column == null)
           {
              break;
           }
           index++;
        }
        return proposedName;
    }

    @Override
    public void setName(String newName)
                    throws MappingException
    {
        int maxLength = MapPhysicalColumn.NAME_MAX_LENGTH;

        try
        {
            // The owner's technology limit replaces NAME_MAX_LENGTH; adapter failures come back
            // wrapped in a MappingException.
            maxLength = this.mOwner.getMaxColumnNameLength();
        }
        catch (AdapterException e)
        {
            throw new MappingException(e);
        }

        super.checkName(newName, maxLength);

        // Nothing to do when the name is unchanged
        if (newName != null && newName.equals(this.getName()))
        {
        	return;
        }

        if (!MappingUtils.isNameValid(newName, true, true))
        {
            throw new MapComponentException("MappingObject.InvalidName", newName);
        }

        MapPhysicalColumn col = this.mOwner.findPhysicalColumn(newName);

        // Finding this same column is not a duplicate; any other column with that name is
        // rejected.
        if (col != null && !col.equals(this))
        {
            throw new MapComponentException("MappingObject.Duplicate_Err", newName, mOwner.getDisplayableTypeName(), mOwner.getName());
        }

        super.setName(newName);
    }

    @Override
    public String getQualifiedName()
    {
    	return this.getFullName();
    }

    // == IExpressionReferencedObject implementation == //

    @Override
    public String getRefText()
                 throws AdapterException
    {
        return this.getReferencedAttribute().getRefText();
    }

    @Override
    public String getMinimizedRefText()
                            throws AdapterException
    {
        return this.getReferencedAttribute().getMinimizedRefText();
    }

    @Override
    public String getDisplayableTypeName()
    {
        return MappingUtils.getTranslatedString("Mapping_Physical_Column");
    }

	@Override
	public String toString() {
		return MapPhysicalColumn.class.getSimpleName() + " " + this.getName() +
				(mCtxAttributeRef == null || this.getReferencedContextualAttribute() == null ? "" : " attr: " + this.getReferencedContextualAttribute().getFullName());
	}
}
