/*
 * Validates an 11g mapping together with the shape and temp-table reusable mappings that
 * CompatibleMappingHelper resolves from its hidden property. Each static call builds a fresh
 * instance and runs a fixed sequence of checks. First it checks metadata versions, and stops if
 * any error or fatal issue is present. Then it runs the mappings' own validate calls, connection,
 * type, structure, bound-object and attribute-order checks. Every check appends RootIssue entries
 * to the caller's list and catches its own exceptions as issues, so one failing check does not
 * stop the rest. The result is true only when the list holds no error or fatal issue.
 */
package oracle.odi.domain.mapping.compatibility;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.root.RootIssue;

/**
 * validate an 11g mapping together with its reusable mappings for shape and temp table
 */
public class CompatibleMappingValidator {

    /**
     * The mapping under validation, plus the shape (rms) and temp-table (rmt) reusable mappings
     * found for it. rms and rmt stay null when not set, and every check that uses them skips a
     * null one.
     */
    private Mapping mapping = null;
    private ReusableMapping rms = null;
    private ReusableMapping rmt = null;

    /**
     * Caller-owned list that every check appends to; it is never replaced.
     */
    private List<RootIssue> issueList = null;



    /**
     * A null mapping is accepted here and reported later as a fatal issue; a null issue list is
     * rejected at once.
     */
    private CompatibleMappingValidator(Mapping mapping, List<RootIssue> issueList)
    {
        this.mapping = mapping;

        if (issueList == null)
        {
            throw new RuntimeException("issueList is null");
        }
        this.issueList = issueList;
    }

    /**
     * Check if the 11g mapping is valid.
     */
    public static boolean validate11gMapping(Mapping mapping)
    {
        // Issues are collected into a throwaway list, so only the boolean reaches the caller.
        return validate11gMapping(mapping, new ArrayList<RootIssue>());
    }

    public static boolean validate11gMapping(Mapping mapping, List<RootIssue> issueList)
    {
        // A new instance per call keeps rms and rmt from carrying over between validations.
        return new CompatibleMappingValidator(mapping, issueList).validate11gMapping();
    }

    private boolean validate11gMapping()
    {
        // Must run first, because every later check reads rms and rmt.
        findReusableMappings();
        checkMetaVersionForAll();
        // Version problems end validation here, before the structural checks run. hasIssue scans
        // the whole list, so an error or fatal issue the caller placed in the list beforehand also
        // ends validation at this point.
        if (hasIssue())
        {
            return false;
        }

        // From here every check runs even after an earlier one fails, so a single call collects
        // all problems.
        callMappingValidateForAll();
        checkComponentConnectionsForAll();

        checkComponentTypesForAll();

        checkBasicStructureForMapping();
        checkBasicStructureForRMS();
        checkBasicStructureForRMT();

        checkBoundObjectForAll();

        checkMapAttributeForMapping();
        checkMapAttributeForRMS();
        checkMapAttributeForRMT();

        // True only when the list, including issues added by the mappings' own validate calls,
        // holds no error or fatal issue.
        return !hasIssue();
    }

    /* Check the following things:
     *  1. all components following DatasetX should have the same field list and order
     *  2. Distinct should have the same field list as DatasetX
     */
    private void checkMapAttributeForMapping()
    {
        try
        {
            // datasetX following attributes
            List<String> attrNames = getOutputAttributes(mapping, "DATASETX");
            // The first DATASETX supplies the reference names and so always matches itself; any
            // further DATASETX and every SET must repeat those names in the same order.
            checkComponentMapAttributes(mapping, attrNames, "DATASETX");
            checkComponentMapAttributes(mapping, attrNames, "SET");

            // Distinct attributes: only request attrs or all active attrs are OK
            attrNames = getActiveOutputAttributes(mapping, "DATASETX");
            // Distinct is compared only with the active attributes of the first DatasetX.
            checkComponentMapAttributes(mapping, attrNames, "DISTINCT");
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }
    }

    /* Check the following things:
     *  1. all components following DatasetX should have the same attr list and order
     *  2. Distinct should have the same attr list as DatasetX
     *  3. outputSignature should have the same attr list as DatasetX or Distinct
     */
    private void checkMapAttributeForRMS()
    {
        if (rms == null)
        {
            return;
        }

        try
        {
            // datasetX following attributes
            List<String> attrNames = getOutputAttributes(rms, "DATASETX");
            checkComponentMapAttributes(rms, attrNames, "DATASETX");
            checkComponentMapAttributes(rms, attrNames, "SET");
            // In the shape mapping the output signature must also carry the DatasetX attribute
            // names in order.
            checkComponentMapAttributes(rms, attrNames, "OUTPUTSIGNATURE");

            // Distinct attributes: only request attrs or all active attrs are OK
            attrNames = getActiveOutputAttributes(rms, "DATASETX");
            checkComponentMapAttributes(rms, attrNames, "DISTINCT");
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }
    }

    /* Check the following things:
     *  1. all components following Datastore should have the same attr list and order
     */
    private void checkMapAttributeForRMT()
    {
        if (rmt == null)
        {
            return;
        }

        try
        {
            // datastore following attributes
            List<String> attrNames = getOutputAttributes(rmt, "DATASTORE");
            // In the temp-table mapping the output signature must match the first datastore's
            // output attributes by name and order.
            checkComponentMapAttributes(rmt, attrNames, "OUTPUTSIGNATURE");
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }
    }

    /* Check the following things:
     *  1. all components specified by typeName  should have the match list and order as specified by attrName
     */
    private void checkComponentMapAttributes(MapRootContainer map, List<String> attrNames, String componentTypeName)
    {
        try
        {
            // At most one error is added per component: for a size mismatch, or at the first
            // position whose name differs. Example: the reference [ID, NAME] against a component
            // with [ID, CODE] fails at index 1 and stops comparing. With no reference component
            // the list is empty, so any component of this type that has output attributes is
            // flagged.
            List<IMapComponent> comps = map.getAllComponentsOfType(componentTypeName);
            for (IMapComponent comp:comps)
            {
                List<MapAttribute> attrs = comp.getOutputAttributes();
                if (attrNames.size() != attrs.size())
                {
                    addErrorIssue(componentTypeName+ " output attribute doesn't match with other components.");
                }
                else
                {
                    for (int i=0; i< attrNames.size(); i++)
                    {
                        if (!attrNames.get(i).equals(attrs.get(i).getName()))
                        {
                            addErrorIssue(componentTypeName+ " output attribute doesn't match with other components.");

                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }
    }

    /**
     * Only get the first component of the type typeName
     */
    private List<String> getOutputAttributes(MapRootContainer map, String typeName)
    {
        // Returns an empty list when the container has no component of that type. The loop breaks
        // after the first component and keeps its attributes in their declared order.
        List<String> attrNames = new ArrayList<String>();

        try
        {
            List<IMapComponent> comps = map.getAllComponentsOfType(typeName);
            for (IMapComponent comp:comps)
            {
                List<MapAttribute> attrs = comp.getOutputAttributes();
                for (MapAttribute attr:attrs)
                {
                    attrNames.add(attr.getName());
                }
                break;
            }
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }

        return attrNames;
    }

    /**
     * Only get the first component of the type typeName
     */
    private List<String> getActiveOutputAttributes(MapRootContainer map, String typeName)
    {
        List<String> attrNames = new ArrayList<String>();

        try
        {
            // Same first-component rule as getOutputAttributes, but inactive attributes are
            // dropped while the rest keep their order.
            List<IMapComponent> comps = map.getAllComponentsOfType(typeName);
            for (IMapComponent comp:comps)
            {
                List<MapAttribute> attrs = comp.getOutputAttributes();
                for (MapAttribute attr:attrs)
                {
                    if (attr.isActive())
                    {
                        attrNames.add(attr.getName());
                    }
                }
                break;
            }
        }
        catch (Exception e)
        {
           addExceptionIssue(e);
        }

        return attrNames;
    }

    /**
     * Check if all DatastoreComponents or ReusableMappingComponents has bound object
     */
    private void checkBoundObjectForAll()
    {
        checkBoundObject(mapping);
        checkBoundObject(rms);
        checkBoundObject(rmt);
    }

    /**
     * Check if all DatastoreComponents or ReusableMappingComponents has bound object
     */
    private void checkBoundObject(MapRootContainer map)
    {
        if (map == null)
        {
            return;
        }

        try
        {
            List<IMapComponent> comps = map.getAllComponents();
            for (IMapComponent comp:comps)
            {
                // Only datastore and reusable-mapping components must have a bound object; every
                // other type is skipped.
                if (!comp.isOfType("DATASTORE") && !comp.isOfType("REUSABLEMAPPING"))
                {
                    continue;
                }

                if (comp.getBoundObject() == null)
                {
                   // The message joins the container name and the component's qualified name so
                   // the issue can be located.
                   addErrorIssue(map.getName()+ "."+ comp.getQualifiedName()+" doesn't have bound object.");
                   continue;
                }
            }
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }
    }

    /**
     * Check if all components in Mapping, RMS, RMT have valid types
     */
    private void checkComponentTypesForAll()
    {
        checkComponentTypes(mapping, "DATASETX", "SET", "DISTINCT", "DATASTORE", "FILE", "REUSABLEMAPPING");
        checkComponentTypes(rms, "DATASETX", "SET", "DISTINCT", "OUTPUTSIGNATURE");
        checkComponentTypes(rmt, "DATASTORE", "OUTPUTSIGNATURE");
    }

    /**
     * Check if the component in map is in the valid type list.
     * The component in Mapping should be DatasetX, Set, Distinct, Datastore, File, ReusableMapping
     * The component in RMS should be DatasetX, Set, Distinct, OutputSignature
     * The component in RMT should be Datastore, OutputSignature
     */
    private void checkComponentTypes(MapRootContainer map, String ...typeName)
    {
        if (map == null)
        {
            return;
        }

        try
        {
            // Allowed type names, compared exactly with each component's type name; any other type
            // adds a fatal issue.
            Set<String> typeList = new LinkedHashSet<String>();
            for (String type : typeName)
            {
                typeList.add(type);
            }

            List<IMapComponent> comps = map.getComponents();
            for (IMapComponent comp:comps)
            {
                if (!typeList.contains(comp.getComponentTypeName()))
                {
                    addFatalIssue(map.getName()+"."+comp.getQualifiedName()+" has incorrect type "+comp.getComponentTypeName());
                }
            }
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }
    }

    /**
     * Check if all components are connected
     */
    private void checkComponentConnectionsForAll()
    {
        checkComponentConnections(mapping);
        checkComponentConnections(rms);
        checkComponentConnections(rmt);
    }

    private void checkComponentConnections(MapRootContainer map)
    {
        if (map == null)
        {
            return;
        }

        try
        {
            List<IMapComponent> comps = map.getAllComponents();
            for (IMapComponent comp:comps)
            {
                // A component is reported only when it has neither upstream nor downstream
                // connected leaf components; a connection on just one side is enough to pass.
                List<IMapComponent> upComps = comp.getUpstreamConnectedLeafComponents();
                List<IMapComponent> downComps = comp.getDownstreamConnectedLeafComponents();
                if (upComps.isEmpty() && downComps.isEmpty())
                {
                    addFatalIssue(map.getName()+"."+comp.getQualifiedName()+" is not connected to any other MapComponents.");
                }
            }
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }
    }

    /**
     * Check if RMT has a source Datastore and an OutputSignature
     */
    private void checkBasicStructureForRMT()
    {
        if (rmt == null)
        {
            return;
        }

        try
        {
            boolean containsSourceDatastore = false;
            boolean containsOutputSig = false;

            List<IMapComponent> comps = rmt.getComponents();
            for (IMapComponent comp:comps)
            {
                // A datastore counts here only when it is a source; a target datastore alone does
                // not satisfy the check.
                if (comp.isOfType("DATASTORE") && comp.isSource())
                {
                    containsSourceDatastore = true;
                    continue;
                }
                if (comp.isOfType("OUTPUTSIGNATURE"))
                {
                    containsOutputSig = true;
                    continue;
                }
            }

            if (!containsSourceDatastore)
            {
                addFatalIssue("ReusableMappingForShape doesn't contain source DatastoreComponent.");
            }

            if (!containsOutputSig)
            {
                addFatalIssue("ReusableMappingForShape doesn't contain OutputSignature.");
            }
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }
    }

    /**
     * Check if RMS contains DatasetX and OutputSignature
     */
    private void checkBasicStructureForRMS()
    {
        if (rms == null)
        {
            return;
        }

        try
        {
            boolean containsDatasetX = false;
            boolean containsOutputSig = false;

            List<IMapComponent> comps = rms.getComponents();
            for (IMapComponent comp:comps)
            {
                if (comp.isOfType("DATASETX"))
                {
                    containsDatasetX = true;
                    // Each DatasetX found is also checked for a source child, which can add errors
                    // without stopping this scan.
                    checkDatasetXStructure(comp);
                    continue;
                }
                if (comp.isOfType("OUTPUTSIGNATURE"))
                {
                    containsOutputSig = true;
                    continue;
                }
            }

            if (!containsDatasetX)
            {
                addFatalIssue("ReusableMappingForShape doesn't contain DatasetX.");
            }

            if (!containsOutputSig)
            {
                addFatalIssue("ReusableMappingForShape doesn't contain OutputSignature.");
            }
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }
    }

    /**
     * Check if mapping contains DatasetX or ReusableMappingComponent (SRC_RM)
     * and a target Datastore or File component.
     */
    private void checkBasicStructureForMapping()
    {
        try
        {
            boolean containsDatasetX = false;
            boolean containsRMC = false;
            boolean containsTargetDatastore = false;

            List<IMapComponent> comps = mapping.getComponents();
            for (IMapComponent comp:comps)
            {
                // The reusable mapping component must be named exactly SRC_RM. Other reusable
                // mapping components fall through to the remaining tests.
                if (comp.isOfType("REUSABLEMAPPING") && comp.getName().equals("SRC_RM"))
                {
                    containsRMC = true;
                    continue;
                }

                if (comp.isOfType("DATASETX"))
                {
                    containsDatasetX = true;
                    checkDatasetXStructure(comp);
                    continue;
                }

                // Only a target component of type DATASTORE or FILE satisfies the target
                // requirement.
                if (comp.isTarget())
                {
                    if (comp.isOfType("DATASTORE") || comp.isOfType("FILE"))
                    {
                        containsTargetDatastore = true;
                        continue;
                    }
                }
            }

            // Either a DatasetX or the SRC_RM component is enough as the source side.
            if (!containsDatasetX && !containsRMC)
            {
                addFatalIssue("Mapping doesn't contain DatasetX or ReusableMappingComponent as SRC_RM.");
            }

            if (!containsTargetDatastore)
            {
                addFatalIssue("Mapping doesn't contain target DatastoreComponent/FileComponent.");
            }
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }
    }

    /**
     * Check that a DatasetX has a source among its child components: a
     * DatastoreComponent, FileComponent, ReusableMappingComponent or
     * ExpressionComponent. A DatasetX without child components is accepted.
     */
    private void checkDatasetXStructure(IMapComponent dsx)
    {
        try
        {
            boolean hasSource = false;

            // A DatasetX with no child components passes. Otherwise at least one child must be a
            // datastore, reusable mapping, file or expression component, and the loop stops at the
            // first such child.
            if (dsx.getComponents().size() == 0)
            {
                hasSource = true;
            }

            List<IMapComponent> comps = dsx.getComponents();
            for (IMapComponent comp:comps)
            {
                if (comp.isOfType("DATASTORE") || comp.isOfType("REUSABLEMAPPING") || comp.isOfType("FILE") || comp.isOfType("EXPRESSION"))
                {
                    hasSource = true;
                    break;
                }
            }

            if (!hasSource)
            {
                addErrorIssue("DatasetX "+dsx.getName()+" doesn't have source DatastoreComponent, FileComponent, RMC or ExpressionComponent.");
            }
        }
        catch (Exception e)
        {
            addExceptionIssue(e);
        }
    }

    private void findReusableMappings()
    {
        // Both lookups yield null for a null mapping or a missing id, and the later checks treat
        // null as absent.
        this.rms = CompatibleMappingHelper.getReusableMappingForShape(mapping);
        this.rmt = CompatibleMappingHelper.getReusableMappingForTempTable(mapping);
    }

    private void checkMetaVersionForAll()
    {
        // A null mapping is recorded as a fatal issue instead of causing an exception here.
        if (mapping == null)
        {
            addFatalIssue("Mapping is null.");
        }
        else if (!mapping.is11gMapping())
        {
            addFatalIssue("Mapping metadata version is not 11.");
        }

        // rms and rmt are optional, so a fatal issue is added only when one is present and is not
        // an 11g mapping.
        if (rms != null && !rms.is11gMapping())
        {
            addFatalIssue("ReusableMappingForShape metadata version is not 11.");
        }

        if (rmt != null && !rmt.is11gMapping())
        {
            addFatalIssue("ReusableMappingForTempTable metadata version is not 11.");
        }
    }

    private void callMappingValidateForAll()
    {
        // The mapping's own validation appends to the same list, so any errors it reports also
        // make validate11gMapping return false.
        mapping.validate(issueList, false);

        if (rms != null)
        {
            rms.validate(issueList, false);
        }
        if (rmt != null)
        {
            rmt.validate(issueList, false);
        }
    }

    private void addFatalIssue(String msg)
    {
        RootIssue issue = new RootIssue(RootIssue.Level.FATAL, msg);
        this.issueList.add(issue);
    }

    private void addErrorIssue(String msg)
    {
        RootIssue issue = new RootIssue(RootIssue.Level.ERROR, msg);
        this.issueList.add(issue);
    }

    /**
     * Wraps a caught exception as an issue, so a failing check is recorded while the remaining
     * checks still run.
     */
    private void addExceptionIssue(Exception e)
    {
        RootIssue issue = new RootIssue(e);
        this.issueList.add(issue);
    }

    private boolean hasIssue()
    {
        // Examines the whole list, including issues that were already in it before validation
        // started.
        return RootIssue.isErrorOrFatal(this.issueList);
    }

}
