package oracle.odi.domain.mapping.physical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.persistence.Entity;
import javax.persistence.Transient;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IGlobalObjectHelper;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedureUser;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapReferenceOwner;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MapPhysicalException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;

import org.apache.commons.lang.Validate;

/**
 * One node of the physical design tree. The parent lies downstream and the children are upstream
 * sources.
 */
@Entity
@AbstractSyntaxTree.MappingASTClass(descriptionKey="MappingASTClass.MapPhysicalNode")
@AbstractSyntaxTree.SubstitutionVariable(name="physicalNode", type = MapPhysicalNode.class)
public class MapPhysicalNode
    extends PropertyOwner
    implements IProcedureUser, IMapReferenceOwner
{
    ////
    //// declarations
    ////
    private List<MapPhysicalNode> mChildNodes = new ArrayList<MapPhysicalNode>();

    // used for re-finding the reference CP on the signature owner holder
    private String mRefLogicalComponentName = null;  //e.g. INPUT
    private String mRefLogicalCPName = null;         //e.g. "Input"

    /**
     * When mExternalDownstreamCP is set, getDownstreamCP resolves the external component reference
     * instead of returning this field.
     */
    private MapConnectorPoint mDownstreamCP = null;
    private MapReference<MapConnectorPoint> mExternalDownstreamCP = null;

    /**
     * Not persisted; a new manager bound to this node is created with each instance.
     */
    @Transient
    private ProcedureUsagePropertyManager mCKMProcedureUsageManager =
        new ProcedureUsagePropertyManager(this);

    @Transient
    private boolean mSetMultiConnectIKMInProgress = false;


    ////
    //// public methods
    ////

    /**
     * Gets the names of the KMs that match processing this Component.
     *
     * @return a list that will contain the TargetComponentKM names
     *         when this method has been completed successfully.
     *
     * @exception AdapterException
     *             if any adapter error occurred
     */
    public List<String> getMatchingTargetComponentKMNames()
        throws AdapterException
    {
        return getMatchingComponentKMNames(IKnowledgeModule.ProcessingType.TARGET);
    }

    /**
     * Gets the KMs that match this node for the given processing direction.
     *
     * @return list of matching component kms, or null if there is no adapter
     */
    public List<IKnowledgeModule> getMatchingComponentKMs(IKnowledgeModule.ProcessingType direction) throws AdapterException
    {
        // With no adapter this returns null, not an empty list, so callers must check for it.
        AdapterBase odiAdapter = getAdapter();
        if (odiAdapter == null)
            return null;

        IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
        return globalObjectHelper.findMatchingKMs(this, direction);
    }

    /**
     *
     * Finds the matching extract KMs
     *
     * @return List of matching extract KMs
     * @throws AdapterException 
     */
    public List<? extends IKnowledgeModule> getMatchingExtractKMs() throws AdapterException
    {
        return getMatchingComponentKMs(IKnowledgeModule.ProcessingType.SOURCE);
    }

    /**
     *
     * Finds the matching target component KMs
     *
     * @return List of matching target KMs
     * 
     */
    public List<IKnowledgeModule> getMatchingTargetKMs() throws AdapterException
    {
        return getMatchingComponentKMs(IKnowledgeModule.ProcessingType.TARGET);
    }

    /**
     * Sets the Target Component KM to be used.
     *
     * @exception AdapterException
     *             if any adapter error occurred
     */
    public void setTargetComponentKM() throws AdapterException
    {
        // For a default node the current KM is ignored, so verifyComponentKM gets null and picks
        // one itself. The stored KM stays marked as default.
        IKnowledgeModule currentKM = null;
        if (!isDefaultTargetComponentKM())
        {
            currentKM = getTargetComponentKM();
        }
        IKnowledgeModule result = verifyComponentKM(currentKM, IKnowledgeModule.ProcessingType.TARGET);
        // intentionally avoid setIsDefaultTargetComponentKM()
        getRootContainer().setReferenceValue(this, "mTargetComponentKM",
                getPhysicalDesign().getMapping().getReference(result));
    }

    /**
     * Sets the Target Component KM to be used.
     *
     * @exception MappingException
     *             if any mapping error occurred
     */
    public void setTargetComponentKM(
            IKnowledgeModule compKM)
                throws MappingException, AdapterException
    {
        // A null KM only clears the reference. The default flag and the upstream LKMs are left
        // untouched.
        if (compKM == null)
        {
            // intentionally avoid setIsDefaultTargetComponentKM()
            getRootContainer().setReferenceValue(this, "mTargetComponentKM", null);
            return;
        }
        IKnowledgeModule previousKM = getTargetComponentKM();

        //swap the lkm if this KM is MultiConnectionEnabled
        if (!isAPNode() && compKM != null && compKM.isMultiConnectionSupported())
        {
            IGlobalObjectHelper globalObjectHelper = getAdapter().getGlobalObjectHelper();
            IKnowledgeModule multiConnectLKM = globalObjectHelper.findKM(IKnowledgeModule.KMType.LKM, "LKM SQL Multi-Connect");

            // In 11g mappings the target reference is cleared and every upstream AP node gets
            // whatever findKM returned, even null. Other mappings swap the LKM only when the
            // multi-connect KM was found.
            if (getPhysicalDesign().getMapping().is11gMapping()) {
                    // clear the current reference for 11g mappings
                    getRootContainer().setReferenceValue(this, "mTargetComponentKM", null);
                    // if a new KM supports multiconnection, then set the
                    // upstream apnodes with the multi-connect lkm

                    List<MapPhysicalNode> upstreamAPNodes = getUpstreamAPNodes();

                    for( MapPhysicalNode apNode : upstreamAPNodes)
                    {
                        mSetMultiConnectIKMInProgress = true;
                        apNode.setLKM(multiConnectLKM);
                    }
            } else if ( multiConnectLKM != null) {
                
                List<MapPhysicalNode> upstreamAPNodes = getUpstreamAPNodes();
    
                for (MapPhysicalNode apNode : upstreamAPNodes)
                {
                    apNode.setLKM(multiConnectLKM);
                }
            }
        }
        IKnowledgeModule result = verifyComponentKM(
            compKM, IKnowledgeModule.ProcessingType.TARGET);
        // verifyComponentKM may hand back a different KM. Rather than store a substitute, this
        // throws. It runs after the upstream LKM swap above, so those LKM changes stay in place
        // when it throws.
        if (result != null && !result.equals(compKM))
        {
            throw new MapPhysicalException("MapPhysicalDesign.InvalidCompKM",
                compKM.getName(), getName(), result.getName());
        }
        getRootContainer().setReferenceValue(this, "mTargetComponentKM",
            getPhysicalDesign().getMapping().getReference(result));

        // If a user selected a IKM on a logical component that has connection points
        // correct the outgoing XKM type.
        if (isAPNode() && compKM != null)
        {
            // A KM whose processing type is BOTH, NONE or unset is also set as this AP node's XKM.
            // SOURCE or TARGET KMs are not.
            if (compKM.getProcessingType() == IKnowledgeModule.ProcessingType.BOTH
                ||
                compKM.getProcessingType() == IKnowledgeModule.ProcessingType.NONE
                ||
                compKM.getProcessingType() == null)
            {
                setXKM(compKM);
            }

            // When an AP node leaves the multi-connect LKM, downstream targets in the same
            // execution unit whose IKM needs multi-connection are re-verified through the
            // no-argument setter.
            if (previousKM != null && previousKM.getName().equals("LKM SQL Multi-Connect")
                && compKM != null && !compKM.getName().equals("LKM SQL Multi-Connect"))
            {
                 List<MapPhysicalNode> dsTargetNodes = getDownstreamTargetNodes();
                 for (MapPhysicalNode dsNode : dsTargetNodes)
                {
                    IKnowledgeModule dsNodeKM = dsNode.getTargetComponentKM();
                    // only check the km to see if it supports MC
                    if (dsNodeKM != null && dsNodeKM.isMultiConnectionSupported())
                        dsNode.setTargetComponentKM();
                }
            }
        }
        // After the check above, result is either null or equal to compKM. The default flag is
        // therefore cleared only when a KM was actually stored.
        if (compKM != null && compKM.equals(result))
            setIsDefaultTargetComponentKM(false);
    }

    /**
     * sets a missing reference on a physical node.
     *
     * @param missingRef the reference to set
     * @param kmType CKM sets the check KM reference; any other type sets
     *               the target component KM reference
     */
    public void setKMToMissingReference(MapReference missingRef, IKnowledgeModule.KMType kmType)
    {
        // Only null is rejected; Validate.notNull throws IllegalArgumentException.
        Validate.notNull(missingRef, "Knowledge Module name cannot be empty.");
        Validate.notNull(kmType, "Knowledge Module type cannot be null");

        // CKM sets the check reference. Every other type, LKM included, sets the target component
        // reference.
        if (IKnowledgeModule.KMType.CKM.equals(kmType))
        {
            getRootContainer().setReferenceValue(this, "mCheckComponentKM",
                missingRef);
        }
        else
        {
            getRootContainer().setReferenceValue(this, "mTargetComponentKM",
                missingRef);
        }

    }

    /**
     * Stores the KM without verifying it and without the multi-connect LKM handling. On an AP node
     * compKM must not be null, because its processing type is read.
     */
    protected void internalSetTargetComponentKM(
            IKnowledgeModule compKM)
                throws MappingException, AdapterException
    {
        getRootContainer().setReferenceValue(this, "mTargetComponentKM",
            getPhysicalDesign().getMapping().getReference(compKM));
        if (isAPNode() &&
        (
            compKM.getProcessingType() == IKnowledgeModule.ProcessingType.BOTH
            ||
            compKM.getProcessingType() == IKnowledgeModule.ProcessingType.NONE
            ||
            compKM.getProcessingType() == null)
        )
        {
            setXKM(compKM);
        }
    }

    /**
     * AP nodes skip this check. On other nodes lkm must not be null. A transparent-target LKM
     * needs exactly one node in the whole downstream set, referencing paths included, not just one
     * target.
     */
    protected void doLKMValidation(
        IKnowledgeModule lkm)
            throws MappingException
    {
        if (isAPNode())
            return;
        if (lkm.getLKMType() == IKnowledgeModule.LKMType.TRANSPARENT_TARGET)
        {
            List<MapPhysicalNode> dsNodes = getAllDownstreamNodes();
            if (dsNodes.size() != 1)
            {
                throw new MapPhysicalException(
                        "TransparentLKMPickedWithMultipleTargets",
                        getFullName());
            }
        }
    }

    /**
     * Gets the extract component KMs that match processing this Component.
     *
     * @return null for this class
     */
    public List<IKnowledgeModule> getMatchingExtractComponentKMs()
    {
       //override in inheriting for behaviors
        return null;
    }


    /**
     * Gets the actual check KM used
     *
     * @return the selected Check KM
     *
     * @exception AdapterException
     *             if any adapter error occurred
     *
     * @see #getMatchingCheckKMNames
     * @see #setCheckKM
     */
    public IKnowledgeModule getCheckKM()
            throws AdapterException
    {
        MapReference<IKnowledgeModule> checkCompKMRef = getCheckCompKMReference();
        if (checkCompKMRef == null)
            return null;
        // The return value of verifyCheckKM is not used. The stored KM is returned as is, after
        // verification has had its chance to throw.
        verifyCheckKM(checkCompKMRef.getReferencedObject());
        return checkCompKMRef.getReferencedObject();
    }

    /**
     * Gets the name of the actual check KM used.
     *
     * @return the selected check KM name, or an empty string if none
     *
     * @exception AdapterException
     *             if any adapter error occurred
     *
     * @see #getMatchingCheckKMNames
     * @see #setCheckKMByName
     */
    public String getCheckKMName()
            throws AdapterException
    {
        MapReference<IKnowledgeModule> checkCompKMRef = getCheckCompKMReference();
        if (checkCompKMRef == null)
            return "";
        verifyCheckKM(checkCompKMRef.getReferencedObject());
        // The name comes from the reference itself. An empty string therefore only means no
        // reference is stored.
        return checkCompKMRef.getName();
    }

    /**
     * Sets the check KM to use by name
     *
     * @throws AdapterException 
     * @throws MappingException 
     * @see #getMatchingCheckKMNames
     */
    public void setCheckKMByName(String name) throws AdapterException, MappingException
    {
        AdapterBase odiAdapter = getAdapter();
        if(odiAdapter == null)
            return;

        IKnowledgeModule km = null;
        // first look in the same project
        IProject project = getPhysicalDesign().getMapping().getParentFolder().getProject();
        km = (IKnowledgeModule) odiAdapter.findModelObjectWithParent(IKnowledgeModule.class.getName(), project, name);
        if(km == null)
        {
            // look in global scope
            km = (IKnowledgeModule) odiAdapter.findModelObjectWithParent(IKnowledgeModule.class.getName(), null, name);
        }

        if(km != null)
            setCheckKM(km);
    }

    /**
     * Sets the Check KM to be used, picking the default CKM when none is set.
     *
     * @throws MappingException
     *             if any error occurred while trying to set the Knowledge
     *             Module. Unable to find a Knowledge Module will not result
     *             in an exception.
     */
    public void setCheckKM() throws MappingException, AdapterException
    {

        IKnowledgeModule currentCKM = null;
        // A non-default check KM is kept and only re-verified. A default or missing one is
        // replaced by the adapter's default CKM. If none is found, nothing changes.
        if (!isDefaultCKM())
        {
            currentCKM = getCheckKM();
        }
        if (currentCKM == null)
        {
            AdapterBase odiAdapter = getAdapter();

            IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
            currentCKM = globalObjectHelper.findDefaultKM(
                this, IKnowledgeModule.KMType.CKM, null);
            if (currentCKM != null)
            {
                getRootContainer().setReferenceValue(this, "mCheckComponentKM",
                    getPhysicalDesign().getMapping().getReference(currentCKM));
                // Keeps the CKM option values in step with the new default.
                // setCheckKM(IKnowledgeModule) does not make this call.
                mCKMProcedureUsageManager.setProcedure(currentCKM, currentCKM, true);
            }
        }
        else
        {
            verifyCheckKM(currentCKM);
        }
    }

    /**
     * Sets the check KM to use. The method setCheckKMByName will do a
     * lookup of Check KM by name and if found, call setCheckKM.
     *
     * @param checkKM Check Knowledge Module
     *
     * @throws MappingException
     *             if any error occurred while trying to set the Knowledge
     *             Module.
     * @throws AdapterException 
     *
     * @see #setCheckKMByName
     */
    public void setCheckKM(IKnowledgeModule checkKM) throws MappingException, AdapterException
    {
        IKnowledgeModule result = verifyCheckKM(checkKM);
        // intentionally avoid setIsDefaultCKM()
        getRootContainer().setReferenceValue(this, "mCheckComponentKM",
            getPhysicalDesign().getMapping().getReference(result));
        // The default flag is cleared only when verification kept the requested KM. Passing null
        // leaves the flag as it was.
        if (checkKM != null && checkKM.equals(result))
            setIsDefaultCKM(false);
    }


    /**
     * Gets the names of the check KMs that can be used for this node.
     * The first entry is always an empty string.
     *
     * @return list of check km names
     *
     * @throws AdapterException 
     *
     * @see #setCheckKM
     */
    public List<String> getMatchingCheckKMNames()
            throws AdapterException
    {
        List<String> result = new ArrayList<String>();
        // The leading empty entry matches what getCheckKMName returns when no check KM is set.
        // With no adapter the list is just [""].
        result.add("");
        AdapterBase odiAdapter = getAdapter();
        if (odiAdapter == null)
            return result;

        IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
        List<IKnowledgeModule> matchingKms = globalObjectHelper.findMatchingCheckKMs(this);

        for (IKnowledgeModule km : matchingKms)
            result.add(km.getName());
        return result;
    }

    /**
     * Gets a list of check KMs that can be used for this node.
     *
     * @return list of check kms, or null if there is no adapter
     *
     * @throws AdapterException
     *
     * @see #setCheckKM
     */
    public List<IKnowledgeModule> getMatchingCheckKMs()
            throws AdapterException
    {
        AdapterBase odiAdapter = getAdapter();
        if (odiAdapter == null)
            return null;

        IGlobalObjectHelper globalObjectHelper = odiAdapter.getGlobalObjectHelper();
        return globalObjectHelper.findMatchingCheckKMs(this);
    }

    ////
    //// public methods: option values
    ////
    /**
     * Get an option value for the Check Knowledge Module assigned to this node
     *
     * @param optionName the name of the option
     *
     * @return the IOptionValue found
     */
    public IOptionValue getCheckKMOptionValue(String optionName)
        throws GenerationException, AdapterException, MappingException
    {
        verifyCKMProcedureUsageManager();
        return mCKMProcedureUsageManager.getOptionValue(optionName);
    }

    /**
     * Get all option values for the Check Knowledge Module assigned to this node
     *
     * @return the List of option values, or null if no check KM is set
     */
    public List<IOptionValue> getCheckKMOptionValues()
        throws AdapterException, MappingException, GenerationException
    {
        verifyCKMProcedureUsageManager();
        IKnowledgeModule compKM = getCheckKM();
        if (compKM == null)
            return null;
        return mCKMProcedureUsageManager.getOptions(compKM);
    }

    /**
     * Get an option value for the current IKnowledgeModule assigned to this node
     *
     * @param optionName the name of the option
     *
     * @return the IOptionValue found
     */
    public IOptionValue getIKMOptionValue(
        String optionName)
            throws GenerationException, AdapterException, MappingException
    {
        if(!isIKMNode())
            return null;

        verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET);
        return getProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET).getOptionValue(optionName);
    }

    /**
     * Get the value for an option of the KM assigned to this node as a boolean
     *
     * @param optionName the name of the option
     *
     * @return true if the option value is "true", ignoring case
     */
    public boolean getKMOptionValueBoolean(
        String optionName)
            throws GenerationException, AdapterException, MappingException
    {
        String strValue = getKMOptionValueString(optionName);
        // The literal comes first, so a null or missing value gives false. Example: "TRUE" gives
        // true, "yes" gives false.
        if ("true".equalsIgnoreCase(strValue))
            return true;
        return false;
    }

    /**
     * Get the value for an option of the KM assigned to this node: the source
     * KM for XKM nodes, the target component KM otherwise
     *
     * @param optionName the name of the option
     *
     * @return the value of the option, or an empty string if not found
     */
    public String getKMOptionValueString(String optionName)
        throws GenerationException, AdapterException, MappingException
    {
        String result = "";
        IOptionValue optValue = null;
        // XKM nodes read from the SOURCE usage manager and all others from TARGET. A missing
        // option gives "", never null.
        if (isXKMNode())
        {
            verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.SOURCE);
            optValue = getProcedureUsageManager(IKnowledgeModule.ProcessingType.SOURCE).getOptionValue(optionName);
        }
        else
        {
            verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET);
            optValue = getProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET).getOptionValue(optionName);
        }
        if (optValue != null)
            result = optValue.getOptionValueString();
        return result;
    }

    /**
     * Get all option values for the IKnowledgeModule assigned to this node
     *
     * @return the option values; empty if this is not an IKM node, null if no KM is set
     */
    public List<IOptionValue> getIKMOptionValues()
        throws AdapterException, MappingException, GenerationException
    {
        // Callers must handle two results: an empty list for a node of the wrong kind, and null
        // for a node of the right kind with no KM set.
        if(!isIKMNode())
            return new ArrayList<IOptionValue>();
        
        verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET);
        IKnowledgeModule compKM = getTargetComponentKM();
        if(compKM == null)
            return null;
        return getProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET).getOptions(compKM);
    }

    /**
     * Get an option value for the LKM Knowledge Module assigned to this node
     *
     * @param optionName the name of the option
     *
     * @return the IOptionValue found
     */
    public IOptionValue getLKMOptionValue(String optionName)
            throws AdapterException, MappingException
    {
        if(!isLKMNode())
            return null;

        // LKM options are read from the TARGET usage manager, the same one the IKM uses.
        verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET);
        return getProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET).getOptionValue(optionName);
    }

    /**
     * Get all option values for the LKM Knowledge Module assigned to this node
     *
     * @return the option values; empty if this is not an LKM node, null if no KM is set
     */
    public List<IOptionValue> getLKMOptionValues()
            throws AdapterException, MappingException
    {
        if(!isLKMNode())
            return new ArrayList<IOptionValue>();
        
        verifyProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET);
        IKnowledgeModule compKM = getTargetComponentKM();
        if(compKM == null)
            return null;
        return getProcedureUsageManager(IKnowledgeModule.ProcessingType.TARGET).getOptions(compKM);
    }


    /**
     * A mapping CP that this node represents.  Not to be confused with the
     * referenced CP.
     *
     * If a logical CP name is stored, the CP is looked up on the named component
     * of the signature owner holder. Otherwise the external component reference
     * is resolved, or the reference CP is returned when there is none.
     * @return the connector point, or null if none is found
     */
    public MapConnectorPoint getLogicalConnectorPoint()
    {
        MapReference extCompRef = getExternalComponentReference();
        // With a stored CP name, only the named component is searched. If it is not found, this
        // returns null without falling back to the external reference.
        if (mRefLogicalCPName != null)
        {
            IMapSignatureOwnerHolder ec = null;
            IMapComponent comp = null;
            try
            {
                ec = getSignatureOwnerHolder();
                if (ec != null)
                    comp = ec.findComponent(mRefLogicalComponentName);

            }
            catch (MappingException e)
            {
                // OK
            }
            if (comp != null)
            {
                // OUTPUT is tried before INPUT, so if both directions share a name the output CP
                // is returned.
                MapConnectorPoint result =
                    comp.findConnectorPoint(mRefLogicalCPName, MapConnectorPoint.Direction.OUTPUT);
                if (result != null)
                    return result;
                result =
                    comp.findConnectorPoint(mRefLogicalCPName, MapConnectorPoint.Direction.INPUT);
                if (result != null)
                    return result;
            }
        }
        else
        {
            if (extCompRef == null)
                return internalGetRefCP();
            else
            {
                IModelObject refObj = null;
                try {
                    // Any failure while resolving is printed and treated as unresolved, which ends
                    // in null.
                    refObj = extCompRef.getReferencedObject();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (refObj != null)
                {
                    if (refObj instanceof MapConnectorPoint)
                    {
                        MapConnectorPoint refCP =(MapConnectorPoint)refObj;
                        return refCP;
                    }
                    else
                    {
                        // no semantic CP to return in the case of an ExternalComp w/o a CP
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public boolean shouldHaveRefConnectorPoint()
    {
        MapReference extCompRef = getExternalComponentReference();
        MapConnectorPoint refCP = internalGetRefCP();
        // The reference's interface type is compared as a plain string.
        return (refCP != null || (extCompRef != null && extCompRef.getDomainInterfaceType().equals("IMapConnectorPoint")));
    }

    public MapConnectorPoint getDownstreamCP() {
        // A non-null mExternalDownstreamCP only selects this branch. The object returned comes
        // from getExternalComponentReference(), and mDownstreamCP is not used here.
        if (mExternalDownstreamCP != null) {
            IModelObject refObj = null;
            try {
                MapReference extCompRef = getExternalComponentReference();
                if (extCompRef != null)
                    refObj = extCompRef.getReferencedObject();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (refObj != null)
            {
                if (refObj instanceof MapConnectorPoint)
                {
                    MapConnectorPoint refCP =(MapConnectorPoint)refObj;
                    return refCP;
                }
                else
                {
                    // no semantic CP to return in the case of an ExternalComp w/o a CP
                    return null;
                }
            }
            else
                return null;
        }
        return mDownstreamCP;
    }


    ////
    //// node tree
    ////
    protected void addChildNode(MapPhysicalNode childNode)
    {
        // Duplicates are skipped, but the parent is always reassigned, so adding an existing child
        // again only re-points its parent.
        if(!mChildNodes.contains(childNode))
        {
            mChildNodes.add(childNode);
        }
        childNode.setParentNode(this);
    }
    //This is arguably an anti-pattern.  The caller really should be calling setParentNode
    protected void addChildNode(MapPhysicalNode childNode, int index)
    {
        if(!mChildNodes.contains(childNode))
        {
            // An index past the end appends instead of failing. A negative index still makes
            // ArrayList throw.
            if (index > mChildNodes.size())
                mChildNodes.add(childNode);
            else
                mChildNodes.add(index, childNode);
        }
        childNode.setParentNode(this);
    }

    protected void addChildNodes(Collection<MapPhysicalNode> childNodes)
    {
        for (MapPhysicalNode node : childNodes)
        {
            addChildNode(node);
        }
    }

    public List<MapPhysicalNode> getChildNodes()
    {
        return getChildNodes(false);
    }
    /**
     * For a reference node with the flag set, the referenced node's children are returned,
     * following references further. If the referenced node is null, its own children are used.
     */
    public List<MapPhysicalNode> getChildNodes(boolean includeRefChildren)
    {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        //If flag set and I am a reference node, defer request to referenced node.
        if (includeRefChildren && isReferenceNode())
        {
            MapPhysicalNode refNode = getReferencedNode();
            if (refNode != null)
                return refNode.getChildNodes(includeRefChildren);
        }
        // Returns a copy, so changing the list does not change the tree.
        result.addAll(mChildNodes);
        return result;
    }

    /**
     * Counts only this node's own children, never referenced ones.
     */
    public int getChildNodeCount()
    {
        return mChildNodes.size();
    }

    public List<MapPhysicalNode> getAPSourceNodes()
    {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        for (MapPhysicalNode child : mChildNodes)
        {
            if (child.isAPNode())
            {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * Remove childNode from list of child nodes. This will also setParentNode null
     * @param childNode
     */
    public void removeChildNode(MapPhysicalNode childNode)
    {
        mChildNodes.remove(childNode);
        MapPhysicalNode parentNode = childNode.getParentNode();
        // The parent is cleared only if it still points here, so a child already moved under
        // another node keeps its new parent.
        if (equals(parentNode))
        {
            childNode.setParentNode(null);
        }
    }

    public void removeAllChildNodes()
    {
        // Iterates over a copy, so removing children during the loop cannot raise a
        // ConcurrentModificationException.
        List<MapPhysicalNode> childNodes = getChildNodes();
        for (MapPhysicalNode childNode : childNodes)
        {
            removeChildNode(childNode);
        }
    }

    /**
     * Determine whether this node is a "child" of the input.
     *
     * Checks whether the input is among the downstream nodes of this node.
     * This includes traversing the parent nodes, and
     * any nodes that reference them.
     *
     * @param downstreamNode
     * @return true if the input is downstream of this node
     */
    public boolean isChildOf(MapPhysicalNode downstreamNode) throws MapPhysicalException
    {
        List<MapPhysicalNode> downstreamNodes = getAllDownstreamNodes();
        return downstreamNodes.contains(downstreamNode);
    }


    /**
     * Returns a list of the parent node of this node and the
     * parent nodes of the nodes that reference this node.
     *
     * @return a List of downstream connected nodes, which is never null.
     */
    public List<MapPhysicalNode> getDownstreamConnectedNodes()
    {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        // Results are not deduplicated. Two referencing nodes with the same parent add that parent
        // twice.
        if (getParentNode() != null)
            result.add(getParentNode());

        List<MapPhysicalNode> referencingNodes = getReferencingNodes();
        for (MapPhysicalNode referencingNode : referencingNodes)
        {
            if (referencingNode.getParentNode() != null)
                result.add(referencingNode.getParentNode());
        }

        return result;
    }

    public MapPhysicalNode getTargetProjectorNode()
       throws MapComponentException
    {
        // Walks up the parents to the first projector that is not an input or output signature
        // node. If none qualifies, the top of the chain is returned, so the result is never null.
        if (getParentNode() == null)
        {
            // no target, make no assumption about returning a page
            return this;
        }
        else if(getParentNode().isProjectorNode() && !getParentNode().isInputSignatureNode() && !getParentNode().isOutputSignatureNode())
        {
            return getParentNode();
        }
        else
        {
            return getParentNode().getTargetProjectorNode();
        }
    }

    /**
     * Returns the list of all downstream nodes, this includes
     * nodes that reference this node for their value and nodes to which
     * this nodes's target belongs.
     *
     * @return A List of MapPhysicalNode's, which is never null.
     */
    public List<MapPhysicalNode> getAllDownstreamNodes() throws MapPhysicalException
    {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();

        internalGetAllDownstreamNodes(this, result);

        return result;
    }

    public List<MapPhysicalNode> getDownstreamTargetNodes() throws MappingException
    {
        List<MapPhysicalNode> allDSNodes = getAllDownstreamNodes();
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        for(MapPhysicalNode dsNode: allDSNodes)
        {
            // Keeps only targets in this node's execution unit, which must not be null.
            if((getExecutionUnit().equals(dsNode.getExecutionUnit())) && (dsNode.isTargetNode()))
                result.add(dsNode);
        }
        return result;
    }

    public List<MapPhysicalNode> getDownstreamAPNodes() throws MappingException
    {
        List<MapPhysicalNode> allDSNodes = getAllDownstreamNodes();
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();
        for(MapPhysicalNode dsNode: allDSNodes)
        {
            if(dsNode.isAPNode())
                result.add(dsNode);
        }
        return result;
    }

    protected void internalGetAllDownstreamNodes(
        MapPhysicalNode node,
        List<MapPhysicalNode> result)
        throws MapPhysicalException
    {
        MapPhysicalNode parentNode = node.getParentNode();

        // end of graph reached for parent chain
        if (parentNode == null)
        {
            return;
        }

        // Every node reached so far is already in result, so finding the parent there means the
        // parent chain loops. It warns and stops this branch rather than recursing without end.
        if (result.contains(parentNode))
        {
            // The tree is malformed and we need to break out.
            // Issue a warning instead of an exception, and continue without attempting
            // to process the parent.
            addCachedIssue(new RootIssue (
                new MapPhysicalException("Circular dependency detected in physical graph."),
                    null, RootIssue.Level.WARNING));
            JAVA_LOGGER.warning("Circular dependency detected in physical graph.  May be a transient condition that will be corrected when the graph calculation is complete.");
            return;
        }

        // The parent is added before recursing, and result doubles as the visited set. Example:
        // A's parent is B and B's parent is C, so the chain gives [B, C]. If D references A and
        // D's parent is E, the referencing path is [A, E], and the merge below gives [B, C, A, E].
        result.add(parentNode);
        internalGetAllDownstreamNodes(parentNode, result);

        // collect the downstream paths of the nodes that reference this node
        List<List<MapPhysicalNode>> refNodePathResults = new ArrayList<List<MapPhysicalNode>>();
        List<MapPhysicalNode> referencingParents = node.getReferencingNodes();
        for (MapPhysicalNode refParent : referencingParents)
        {
            // Each referencing path starts with this node and uses its own list. The loop check
            // above therefore only sees nodes on that one path, and the node itself shows up in
            // the merged result only when something references it.
            List<MapPhysicalNode> refParentResult = new ArrayList<MapPhysicalNode>();
            refParentResult.add(node);

            internalGetAllDownstreamNodes(refParent, refParentResult);

            refNodePathResults.add(refParentResult);
        }

        // The merge keeps first-seen order and skips nodes already collected, so a node shared by
        // several paths is listed once.
        for (List<MapPhysicalNode> singleRefNodePathResult : refNodePathResults)
            for (MapPhysicalNode refPathNode : singleRefNodePathResult)
                if (!result.contains(refPathNode))
                    result.add(refPathNode);
    }

    /**
     * Internal use for phys node equivalent of Data Reference calculation.
     *
     * Returns all nodes that reference this node as their value.
     *
     * @return the referencing nodes, which is never null
     */
    public List<MapPhysicalNode> getReferencingNodes()
    {
        List<MapPhysicalNode> result = new ArrayList<MapPhysicalNode>();

        // The physical design is reached through the owner, so a node without one fails fast.
        if(getOwner() == null)
        {
            throw new NullPointerException("Node owner is null.");

        }

        // Scans every node in the design. This runs for each referencing step of the downstream
        // walk.
        List<MapPhysicalNode> nodes = getPhysicalDesign().getPhysicalNodes();
        for(MapPhysicalNode node : nodes)
        {
            if(this.equals(node.getReferencedNode()))
            {
                result.add(node);
            }
        }

        return result;
    }


}
