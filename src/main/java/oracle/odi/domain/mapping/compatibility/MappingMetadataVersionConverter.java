/*
 * Upgrades a mapping or reusable mapping from metadata version "11" to "12" in place, and records
 * failures in a shared RootIssue list instead of throwing. convert11To12 runs fixed stages:
 * optional conversion of shortcuts and package steps, nested conversion of derived reusable
 * mappings, and clearing of hidden compatibility values. For non-shortcuts it then snapshots
 * physical settings, flattens DATASETX containers into plain flow, rewrites expressions and
 * aggregates, regroups the flow into DATASET components, and resyncs and restores the physical
 * design. It finally sets version "12", persists and flushes. The inner helper keeps the snapshot
 * keyed by component global id between preserve and restore.
 */
package oracle.odi.domain.mapping.compatibility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.IMapRootContainer;
import oracle.odi.domain.mapping.IMapSignatureOwnerHolder;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingCompatibilityHelper;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.Aggregate11gComponent;
import oracle.odi.domain.mapping.component.AggregateComponent;
import oracle.odi.domain.mapping.component.Dataset;
import oracle.odi.domain.mapping.component.DatasetX;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.DistinctComponent;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.component.SetComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.finder.IMappingFinder;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.physical.TemporaryIndexPropertyManager;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.StepMapping;
import oracle.odi.domain.project.finder.IOdiPackageFinder;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.Root;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.shortcuts.IOdiShortcutable;

/**
 * Converts mappings and reusable mappings from metadata version 11 to metadata version 12.
 */
public class MappingMetadataVersionConverter
{
    /**
     * Shared logger. Every recorded issue is logged here at WARNING level; debug text goes out at
     * FINE level only while DEBUG_MODE is true.
     */
    private static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;
    /**
     * Gates debug(), debugMappingStructure, debugMapExpressionXRef, debugCalculatedDatasetMap and
     * the dumpToString calls. Nothing in this class sets it to true, so all of that output is off
     * by default.
     */
    private static boolean DEBUG_MODE = false;

    /**
     * The root container this instance converts, either a Mapping or a ReusableMapping. Nested
     * conversions of shortcuts and derived reusable mappings each get their own converter instance
     * and container.
     */
    private MapRootContainer mapping = null;
    /**
     * Shared by reference with every nested converter created from this one, so one list gathers
     * the issues of the whole conversion tree. It must not be null, because addExceptionIssue
     * appends to it unconditionally.
     */
    private List<RootIssue> issueList = null;

    /**
     * Holds the physical-design snapshot between preservePhysicalDesignSettings and
     * restorePhysicalDesignSettings. Preserve has to run before clearPhysicalDesigns renews the
     * design, or there is nothing left to save.
     */
    private MapPhysicalDesignSettingHelper dsSettingHelper = new MapPhysicalDesignSettingHelper();

    /**
     * Maps the global id of each component that sat inside a DATASETX to that DATASETX's name.
     * convertFlowToDataset uses it to give a new DATASET its old container's name, and falls back
     * to "DATASET" otherwise.
     */
    private Map<String, String> mapCompOwningDatasetMap = new LinkedHashMap<>();

    /**
     * Maps the global id of each component renamed by resolveComponentNamingClash to its original
     * name, so convertFlowToDataset can put the name back once the component sits inside a
     * DATASET.
     */
    private Map<String, String> mapCompNameMap = new LinkedHashMap<>();

    /**
     * Only the public convert11to12 entry points set this flag and convertRelatedStepInterfaces to
     * true. Converters for derived reusable mappings always get false for both.
     */
    private boolean convertRelatedShortcuts = false;
    private boolean convertRelatedStepInterfaces = false;

    /**
     * Set when a DATASTORE or FILE component had to be renamed in a DATASETX run that follows a
     * derived join. It triggers an extra validate before flattening, and the replacement of the
     * first physical design at the end of convertFlowToDataset.
     */
    private boolean hasDerivedJoinAndDuplicateCompName = false;
    /**
     * Once resolveComponentNamingClash finds a derived JOIN in any DATASETX, this stays true for
     * every DATASETX it processes afterwards in this instance.
     */
    private boolean hasDerivedJoin = false;
    /**
     * Set by convertReusableMappings after it has saved settings and renewed the design.
     * convert11To12 then does not snapshot the already renewed design a second time.
     */
    private boolean physicalDesignSettingsPreserved = false;


    /**
     * Runs without converting shortcuts or package steps. The detailed issues stay in a local list
     * and reach the caller only through the logger warnings. Changes made before the throw,
     * including the persist in stage 4, are not undone here.
     */
    public static Mapping internalConvert11to12(Mapping mapping) throws MappingMetadataVersionConversionException
    {
        List<RootIssue> issueList = new ArrayList<>();
        Mapping map12c = internalConvert11to12(mapping, issueList);
        if (RootIssue.isErrorOrFatal(issueList)) {
            // Any ERROR or FATAL issue turns the whole call into this exception. Lesser issues are
            // dropped silently.
            throw new MappingMetadataVersionConversionException("MappingMetadataVersionConverter.InternalError");
        }
        return map12c;
    }


    /**
     * Same as internalConvert11to12(Mapping), except that shortcuts referring to this mapping and
     * package steps pointing at it are converted too, before the mapping itself.
     */
    public static Mapping convert11to12(Mapping mapping) throws MappingMetadataVersionConversionException
    {
        List<RootIssue> issueList = new ArrayList<>();
        Mapping map12c = convert11to12(mapping, issueList);
        if (RootIssue.isErrorOrFatal(issueList)) {
            throw new MappingMetadataVersionConversionException("MappingMetadataVersionConverter.InternalError");
        }
        return map12c;
    }


    /**
     * Returns the same instance it was given, modified in place. Conversion errors never throw
     * here; the caller has to inspect issueList. A null issueList makes the constructor throw
     * RuntimeException.
     */
    public static Mapping internalConvert11to12(Mapping mapping, List<RootIssue> issueList)
    {
        // Both flags are false, so shortcuts and package steps that refer to this mapping are left
        // at their current state.
        MappingMetadataVersionConverter converter = new MappingMetadataVersionConverter(mapping, issueList, false, false);
        Mapping map12c = (Mapping) converter.convert11To12();
        return map12c;
    }


    /**
     * Like internalConvert11to12(Mapping, List), but with both related-object flags on. Shortcuts
     * are converted recursively with the same flags, sharing issueList.
     */
    public static Mapping convert11to12(Mapping mapping, List<RootIssue> issueList)
    {
        MappingMetadataVersionConverter converter = new MappingMetadataVersionConverter(mapping, issueList, true, true);
        Mapping map12c = (Mapping) converter.convert11To12();
        return map12c;
    }


    /**
     * A null mapping is accepted here and reported later by checkMapping. A null issueList is
     * rejected at once, since every later failure is recorded in it.
     */
    private MappingMetadataVersionConverter(MapRootContainer mapping, List<RootIssue> issueList, boolean convertRelatedShortcuts, boolean convertRelatedStepInterfaces)
    {
        this.mapping = mapping;
        if (issueList == null) {
            throw new RuntimeException("RootIssue list is null.");
        }
        else {
            this.issueList = issueList;
        }
        this.convertRelatedShortcuts = convertRelatedShortcuts;
        this.convertRelatedStepInterfaces = convertRelatedStepInterfaces;
    }


    /**
     * Converts the reusable mappings that CompatibleMappingHelper reports for this mapping's shape
     * and temp table. Each runs through its own nested converter that shares issueList. The two
     * parts sit in separate try blocks, so a failure in the shape part does not stop the
     * temp-table part.
     */
    private void convertReusableMappings()
    {
        // Reusable mappings and other containers have no derived reusable mappings to convert.
        if (!(mapping instanceof Mapping)) return;

        try {
            ReusableMapping rmShape = CompatibleMappingHelper.getReusableMappingForShape((Mapping) mapping);
            if (rmShape != null) {

                //remember user settings before dealing with the physical design of the current Mapping
                if (!((IOdiShortcutable) mapping).isShortcut()) {
                    // For the shape case the current mapping's settings are saved and its physical
                    // design renewed before the shape reusable mapping is converted. Shortcuts
                    // skip this step, as they do in convert11To12.
                    dsSettingHelper.preservePhysicalDesignSettings();
                    clearPhysicalDesigns();
                    // Tells convert11To12 that the snapshot already exists, so it will not
                    // preserve again from the renewed, empty design.
                    physicalDesignSettingsPreserved = true;
                }
                rmShape.setDescription("This Reusable Mapping is created for Mapping " + mapping.getName());

                // Neither shortcut nor step conversion applies to the derived reusable mapping.
                // Its own convert11To12 returns at once if its version is not "11".
                MappingMetadataVersionConverter rmShapeConverter = new MappingMetadataVersionConverter(rmShape, issueList, false, false);
                rmShapeConverter.convert11To12();
            }
        }
        catch (Exception e) {addExceptionIssue(e);}

        try {
            ReusableMapping rmTempTable = CompatibleMappingHelper.getReusableMappingForTempTable((Mapping) mapping);
            if (rmTempTable != null) {
                rmTempTable.setDescription("This Reusable Mapping is created for Mapping " + mapping.getName());
                MappingMetadataVersionConverter rmTempTableConverter = new MappingMetadataVersionConverter(rmTempTable, issueList, false, false);
                rmTempTableConverter.convert11To12();
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Returns the same container it holds. If checkMapping records a problem, or the version is
     * not "11", it returns before touching anything. A second call after a successful run is
     * therefore a no-op, because the version is then "12".
     */
    private MapRootContainer convert11To12()
    {
        //Stage 0.0 - check mapping
        checkMapping();
        // hasIssue scans the whole shared list. An error recorded earlier by another converter on
        // the same list, such as a shortcut converted first, also stops this one.
        if (hasIssue()) return mapping;

        //Stage 0.1 - check metadataVersion
        if (!"11".equals(mapping.getMetadataVersion())) return mapping;

        // Shortcuts are converted before the mapping they point to. They start while this
        // mapping's version is still "11".
        if (convertRelatedShortcuts) {
            convertRelatedShortcuts();
        }

        // Package steps are updated before the mapping's own content changes, and each touched
        // package is flushed and reloaded inside that call.
        if (convertRelatedStepInterfaces) {
            convertRelatedStepInterfaces();
        }

        //Stage 1.0 - convert the real mapping/reusable mapping
        try {
            // Stage 1 runs in one try block. The first exception skips the rest of the
            // restructuring, but stage 4 still sets the version and persists.
            debug("MappingMetadataVersionConverter -> start converting " + mapping.getName());

            setMappingEditable();
            // This can already have saved settings and renewed this mapping's physical design,
            // which is recorded in physicalDesignSettingsPreserved.
            convertReusableMappings();

            // Clears the hidden compatibility value on the container. For non-shortcuts it also
            // clears it on every component, attribute and expression, before any structure
            // changes.
            nullifyMappingPropValues();

            // A shortcut gets no logical or physical restructuring. It only has its root value
            // cleared, its version changed and its state persisted.
            if (!((IOdiShortcutable) mapping).isShortcut()) {
                if (!physicalDesignSettingsPreserved) {
                    dsSettingHelper.preservePhysicalDesignSettings();
                }
                // Renews the first physical design, so the design regenerated after the logical
                // changes starts empty and is filled from the snapshot.
                clearPhysicalDesigns();

                //Stage 2.0 - change logical component structure
                if (hasDatasetX()) {
                    // The three steps run in this order: flattening DATASETX content to the root,
                    // rewriting expressions and aggregates on that plain flow, then regrouping the
                    // flow into DATASET components.
                    convertDatasetXToFlow();
                    fixFlow();
                    convertFlowToDataset();
                }

                //Stage 3.0 - sync the physical design with logical design
                refreshMappingReferenceInFolder();
                // Restore runs after the sync, because the sync creates the physical nodes that
                // the saved settings are matched against by component global id.
                dsSettingHelper.restorePhysicalDesignSettings();
            }
        }
        catch (Exception e) {addExceptionIssue(e);}

        //Stage 4.0 - change metadata version and persist
        try {
            // Runs even when stage 1 recorded issues, so a partly converted container is still
            // marked "12" and made editable.
            changeMetadataVersion();
            persist();
            // flush is called after persist, so the changed version and structure are pushed to
            // the persistence layer in this call.
            flush();

            debug("MappingMetadataVersionConverter -> done! Converted " + mapping.getName() + " to metadataVersion->" + mapping.getMetadataVersion());
        }
        catch (Exception e) {addExceptionIssue(e);}

        return mapping;
    }


    /**
     * Finds the packages that use this mapping directly, or through a shortcut when this container
     * is one. Steps whose private action field holds "F" and that point at this container have it
     * changed to "M". Each package is then flushed, detached, reloaded by id, and its parent
     * folder refreshed.
     */
    private void convertRelatedStepInterfaces()
    {
        if (!(mapping instanceof Mapping)) return;

        try {
            // The finder comes from the entity manager behind the container's adapter; see
            // getEntityManager.
            IOdiPackageFinder finder = (IOdiPackageFinder) getEntityManager().getFinder(OdiPackage.class);
            Collection<OdiPackage> packages = null;
            if (mapping.isShortcut()) {
                packages = finder.findByMappingShortcut(mapping.getInternalId());
            }
            else {
                packages = finder.findByMapping(mapping.getInternalId());
            }

            for (OdiPackage pkg : packages) {
                for (Step step : pkg.getSteps()) {
                    // getStepAction returns null after a reflection failure, and "F".equals(null)
                    // is false, so such steps are skipped.
                    if ("F".equals(getStepAction(step))) {
                        StepMapping stepMap = (StepMapping) step;
                        // A shortcut is matched against the step's mapping shortcut and a
                        // non-shortcut against the step's mapping, so a step that names the base
                        // mapping is not changed while a shortcut is converted.
                        if ((mapping.isShortcut() && stepMap.getMappingShortcut() != null && stepMap.getMappingShortcut().equals(mapping))
                            || (!mapping.isShortcut() && stepMap.getMapping().equals(mapping))) {
                            setStepAction(stepMap, "M");
                        }
                    }
                }

                //reload the detached package and refresh its parent folder
                flush();
                // The flush just before this writes the changed action values before the package
                // entity is detached. The reload gives a fresh instance that reflects them.
                mapping.getAdapter().detach(pkg);
                pkg = (OdiPackage) finder.findById(pkg.getInternalId());
                // Reassigning pkg changes only the local variable; the loop itself continues with
                // the next package from the original collection.
                mapping.getAdapter().refresh(pkg.getParentFolder());
            }
        }
        catch (Exception e) {addExceptionIssue(e);}

    }

    /**
     * Writes the private "action" field declared on Step through reflection, since no setter is
     * used. A failure is recorded as an issue and leaves the step unchanged.
     */
    private void setStepAction(Step step, String action)
    {
        try {
            Field field = Step.class.getDeclaredField("action");
            field.setAccessible(true);
            field.set(step, action);
        }
        catch (Exception e) {addExceptionIssue(e);}

    }

    /**
     * Reads the same private field through reflection. Any failure is recorded, and null is
     * returned.
     */
    private String getStepAction(Step step)
    {
        try {
            Field field = Step.class.getDeclaredField("action");
            field.setAccessible(true);
            String action = (String) field.get(step);
            return action;
        }
        catch (Exception e) {addExceptionIssue(e);}

        return null;
    }


    /**
     * Every Mapping found by findByShortcutReference for this mapping's internal id gets its own
     * converter with the same flags and the shared issue list. This runs before the referenced
     * mapping itself is converted.
     */
    private void convertRelatedShortcuts()
    {
        if (!(mapping instanceof Mapping)) return;

        try {
            IMappingFinder finder = (IMappingFinder) getEntityManager().getFinder(Mapping.class);
            Collection<Mapping> shortcuts = finder.findByShortcutReference(mapping.getInternalId());

            for (Mapping shortcut : shortcuts) {
                MappingMetadataVersionConverter shortcutConverter = new MappingMetadataVersionConverter(shortcut, issueList, convertRelatedShortcuts, convertRelatedStepInterfaces);
                shortcutConverter.convert11To12();
            }
        }
        catch (Exception e) {addExceptionIssue(e);}

    }


    /**
     * Assumes the container's adapter is an OdiAdapter; any other adapter makes the cast throw,
     * which the callers record as an issue.
     */
    private IOdiEntityManager getEntityManager()
    {
        return ((OdiAdapter) mapping.getAdapter()).getEntityManager();
    }


    /**
     * Failures are recorded and not rethrown, so flush is still attempted after a failed persist.
     */
    private void persist()
    {
        try {
            mapping.getAdapter().persist(mapping);
        }
        catch (Exception e) {addExceptionIssue(e);}

    }


    private void flush()
    {
        try {
            mapping.getAdapter().flush();
        }
        catch (Exception e) {addExceptionIssue(e);}

    }


    /**
     * Despite its name, this synchronizes the first physical design of a plain Mapping with the
     * now changed logical design. Reusable mappings have no physical design and are skipped.
     */
    private void refreshMappingReferenceInFolder()
    {
        try {
            //ONLY Mapping has physical design
            if (!(mapping instanceof ReusableMapping) && mapping instanceof Mapping) {
                MapPhysicalDesign ds = ((Mapping) mapping).internalGetFirstPhysicalDesign();
                if (ds != null) {
                    // Sync findings go into the shared issue list, so ERROR issues raised here
                    // make the public single-argument entry points throw.
                    ds.syncWithLogicalMapping(issueList, true);
                }
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * On any exception it records the issue and returns false, so the whole DATASETX restructuring
     * is skipped for this container.
     */
    private boolean hasDatasetX()
    {
        try {
            return (mapping.getAllComponentsOfType("DATASETX").size() > 0);
        }
        catch (Exception e) {addExceptionIssue(e);}

        return false;
    }


    /**
     * Flattens every DATASETX. For each one it records the inner components, disconnects its first
     * downstream input point, and detaches the inner component linked as child of its first output
     * point. It rewrites references in the downstream component, moves the inner components to the
     * root, deletes the emptied DATASETX, and reconnects each detached inner component to the
     * saved input point.
     */
    private void convertDatasetXToFlow()
    {
        if (DEBUG_MODE) {debug("Before convertDatasetXToFlow->");debug(mapping.dumpToString());}
        try {
            // Collected for the emptiness check at the end of the id-saving step.
            Set<String> compGlobalIds = new LinkedHashSet<>();

            // Maps the global id of the inner component that fed the DATASETX output to the global
            // id of the downstream input point it must be wired to after the move. Ids are used
            // because the objects change owner in between.
            Map<String, String> EXPRToDownstreamConnectionMap = new LinkedHashMap<>();

            // Names must be unique before inner components join the root level; original names are
            // kept in mapCompNameMap for later.
            resolveComponentNamingClash();
            if (hasDerivedJoinAndDuplicateCompName) {
                mapping.validate();
            }

            //0.0 - Save the affected ids into a 1D set
            List<IMapComponent> dsxComps = mapping.getAllComponentsOfType("DATASETX");
            for (IMapComponent dsxComp : dsxComps) {
                DatasetX dsx = (DatasetX) dsxComp.getDelegate();

                for (IMapComponent comp : dsx.getComponents()) {
                    compGlobalIds.add(comp.getGlobalId());
                    mapCompOwningDatasetMap.put(comp.getGlobalId(), dsx.getName());
                }

                //0.1 - Find the first downstream connected point
                IMapComponent downstreamComp = dsx.getDownstreamConnectedLeafComponents().get(0);
                // Only the first downstream leaf component and the first downstream point are
                // handled. A DATASETX with no downstream connection makes get(0) throw, and the
                // outer catch then records the issue and stops the remaining DATASETX handling.
                MapConnectorPoint downstreamCompInputCP = dsx.getDownstreamConnectedPoints().get(0);
                //0.2 - Remove all links from dsx to its downstream connected unit
                downstreamCompInputCP.removeAllConnections();

                //0.3 - Find the right most CP's first child point
                MapConnectorPoint dsxOutput = dsx.getOutputConnectorPoint(0);
                // The child connector point of the DATASETX's first output belongs to the inner
                // component that produced its output. A null child means no inner component is
                // recorded for reconnection.
                MapConnectorPoint childPoint = dsxOutput.getChildConnectorPoint();
                IMapComponent EXPR = null;
                if (childPoint != null) EXPR = childPoint.getOwningComponent();

                //0.4 - Remove parent-child links between dsx and EXPR
                dsx.getOutputConnectorPoint(0).setChildConnectorPoint(null);
                // Without an inner producer the downstream input point stays disconnected after
                // the connections were removed at the step above.
                if (EXPR != null) {
                    EXPR.getOutputConnectorPoint(0).setParentConnectorPoint(null);
                    //0.5 - Record EXPR name and downstream CP
                    String EXPRName = EXPR.getName();
                    // Keyed by global id so connectComponentsUsingConnectionMap can find both ends
                    // again after the move to the root container.
                    EXPRToDownstreamConnectionMap.put(EXPR.getGlobalId(), downstreamCompInputCP.getGlobalId());
                    //0.6 - Replace downstream expression reference string
                    //PS: assumption is dsx always has one output connector point
                    for (MapAttribute downAttr : downstreamComp.getOutputAttributes()) {
                        // Only the expression the downstream attribute holds for the saved input
                        // point is rewritten; expressions for its other input points keep their
                        // text.
                        Map<MapConnectorPoint, MapExpression> downExprMap = downAttr.getExpressionMap();
                        if (downExprMap != null) {
                            MapExpression downExpr = downExprMap.get(downstreamCompInputCP);
                            if (downExpr != null && !(downExpr.getText() == null || downExpr.getText().trim().length() == 0)) {
                                // String.replace is literal and replaces every occurrence. With
                                // DATASETX "DS1" and inner component "EXPR1", the text "DS1.A +
                                // DS1.B" becomes "EXPR1.A + EXPR1.B". Null or blank text is left
                                // alone.
                                downExpr.setText(downExpr.getText().replace(dsx.getName() + ".", EXPRName + "."));
                            }
                        }
                    }
                }
            }

            //1 - Move the components inside dsx up to the mapping
            if (compGlobalIds.size() == 0 && mapping.getAllComponentsOfType("DATASETX").size() == 0) return;

            // Children are moved before the container is removed, so removeComponent deletes only
            // an empty DATASETX.
            for (IMapComponent dsxComp : mapping.getAllComponentsOfType("DATASETX")) {
                internalChangeComponentOwnerToMapping(dsxComp);
                mapping.removeComponent(dsxComp);
            }

            //2 - make the new connections per enhanced EXPRToDownstreamConnectionMap
            connectComponentsUsingConnectionMap(EXPRToDownstreamConnectionMap);
            // Validates the flat structure before fixFlow starts relying on its connections.
            mapping.validate();
            debugMappingStructure();
        }
        catch (Exception e) {addExceptionIssue(e);}

        if (DEBUG_MODE) {debug("After convertDatasetXToFlow->");debug(mapping.dumpToString());}
    }


    /**
     * Moves the components of the given DatasetX to the map root container and
     * renumbers the positions, placing the moved components right after the DatasetX.
     */
    private void internalChangeComponentOwnerToMapping(IMapComponent dsx)
    {
        try {
            IMapRootContainer mapRoot = dsx.getMapRootContainer();

            // The list is taken before any component is re-owned, so the moved components are not
            // visited again as root components in this loop.
            List<IMapComponent> rootComps = mapRoot.getRootContainer().getSortedComponents();
            dsx.getConcreteComponent().getPosition();
            // Positions are rewritten from 0 upward in sorted order, with the DATASETX's children
            // inserted right after it. For roots A, D, B where D holds X and Y, the result is A=0,
            // D=1, X=2, Y=3, B=4.
            int index = 0;
            for (IMapComponent rootComp : rootComps) {
                rootComp.getConcreteComponent().setPosition(index++);
                if (rootComp.equals(dsx)) {
                    List<IMapComponent> dsxComps = dsx.getConcreteComponent().getSortedComponents();
                    for (IMapComponent dsxComp : dsxComps) {
                        // Re-owns the child to the root container through the non-public setter;
                        // see callSetComponentOwner.
                        callSetComponentOwner(dsxComp.getConcreteComponent(), mapRoot);
                        dsxComp.getConcreteComponent().setPosition(index++);
                    }
                }
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Calls the setComponentOwner method declared on MapComponent through reflection, since it is
     * not called directly here. Any failure is rethrown as RuntimeException, so the caller's catch
     * records it and skips the remaining moves in that call.
     */
    private void callSetComponentOwner(MapComponent component, IMapComponentOwner compOwner)
    {
        Class mapComponentClass = MapComponent.class;
        try {
            Method m = mapComponentClass.getDeclaredMethod("setComponentOwner", new Class[]{IMapComponentOwner.class});
            m.setAccessible(true);
            m.invoke(component, compOwner);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }


    /**
     * Makes every component inside a DATASETX unique against the names already at root level and
     * those handled before it. Each rename is remembered in mapCompNameMap, and the
     * JOIN_SOURCE_ORDER text of the sibling non-derived joins is adjusted. The renamed component
     * is then name-checked, and its reference text minimized.
     */
    private void resolveComponentNamingClash()
    {
        try {
            Map<String, String> uniqueNameMap = new LinkedHashMap<>();
            // Seeded with the names of the container's direct components, which include the
            // DATASETX components themselves.
            for (IMapComponent comp : mapping.getComponents()) {
                uniqueNameMap.put(comp.getName(), comp.getGlobalId());
            }

            List<IMapComponent> dsxComps = mapping.getAllComponentsOfType("DATASETX");
            for (IMapComponent dsxComp : dsxComps) {
                DatasetX dsx = (DatasetX) dsxComp.getDelegate();

                // Detects whether this DATASETX holds a derived JOIN; the result only feeds
                // hasDerivedJoinAndDuplicateCompName.
                for (IMapComponent innerComp : dsx.getComponents()) {
                    if (!innerComp.getComponentTypeName().equals("JOIN")) continue;
                    JoinComponent join = (JoinComponent) innerComp;
                    if (join.isDerived()) {
                        hasDerivedJoin = true;
                        break;
                    }
                }

                for (IMapComponent comp : dsx.getComponents()) {
                    // A clash exists when the name is already in uniqueNameMap. That holds for
                    // root names and for inner names processed earlier, including those of
                    // previous DATASETX components.
                    if (uniqueNameMap.get(comp.getName()) != null) {
                        mapCompNameMap.put(comp.getGlobalId(), comp.getName());
                        String compName = comp.getName();
                        // Each retry appends the next suffix to the previous candidate. A clashing
                        // "SRC" is tried as "SRC" and then "SRC1"; if that is also taken, the next
                        // candidate is "SRC12".
                        int suffix = 1;
                        while (true) {
                            //step1 - name must not clash inside the dsx
                            boolean shouldBreak = true;
                            // Step 1 compares against the other components in the same DATASETX
                            // only, excluding the component itself.
                            for (IMapComponent comp1 : dsx.getComponents()) {
                                if (comp1.equals(comp)) continue;
                                if (comp1.getName().equals(compName)) {
                                    shouldBreak = false;
                                    break;
                                }
                            }

                            //step2 - name must not clash with names already used
                            if (shouldBreak && uniqueNameMap.get(compName) != null) shouldBreak = false;
                            // The candidate is free of both the siblings and the names already
                            // recorded.
                            if (shouldBreak) {
                                String oldName = comp.getName();
                                String newName = compName;

                                // Records that a DATASTORE or FILE was renamed in a run where a
                                // derived join had been seen.
                                if (hasDerivedJoin && (comp.getComponentTypeName().equals("DATASTORE") || comp.getComponentTypeName().equals("FILE")))
                                    hasDerivedJoinAndDuplicateCompName = true;

                                // A non-derived join whose JOIN_SOURCE_ORDER holds "left,right"
                                // gets the old name swapped for the new one on either side, split
                                // at the first comma. With SRC renamed to SRC1, "SRC,TGT" becomes
                                // "SRC1,TGT", and the join condition text is then fixed.
                                for (IMapComponent innerComp : dsx.getComponents()) {
                                    if (innerComp.getComponentTypeName().equals("JOIN")) {
                                        JoinComponent join = (JoinComponent) innerComp;
                                        if (!join.isDerived()) {
                                            MapExpression joinSourceOrderMapExpr = join.getExpressionPropertyValue("JOIN_SOURCE_ORDER");
                                            String joinSourceOrderText = joinSourceOrderMapExpr.getText();
                                            if (joinSourceOrderText != null) {
                                                int index = joinSourceOrderText.indexOf(",");
                                                if (index != -1) {
                                                    String leftSourceName = joinSourceOrderText.substring(0, index);
                                                    String rightSourceName = joinSourceOrderText.substring(index+1);
                                                    if (leftSourceName.equals(oldName)) leftSourceName = newName;
                                                    if (rightSourceName.equals(oldName)) rightSourceName = newName;
                                                    String newJoinSourceOrderText = leftSourceName + "," + rightSourceName;
                                                    if (!joinSourceOrderText.equals(newJoinSourceOrderText)) {
                                                        // The component is renamed with change-event
                                                        // handling switched off around setName, before the
                                                        // order text and join condition are rewritten.
                                                        comp.disableMapChangeEventHandling();
                                                        comp.setName(compName);
                                                        comp.enableMapChangeEventHandling();
                                                        joinSourceOrderMapExpr.setText(newJoinSourceOrderText);
                                                        MapExpression joinCondMapExpr = join.getJoinCondition();
                                                        joinCondMapExpr.fixExpressionText(false, false, false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Renamed again, this time with change events on. This also covers
                                // components that no join refers to; the reference text is then
                                // minimized.
                                comp.setName(compName);
                                comp.getConcreteComponent().minimizeRefText();
                                break;
                            }
                            else {
                                compName = compName + (suffix++);
                            }
                        }
                    }
                    // Every inner component's final name is added, so later components and later
                    // DATASETX components are checked against it.
                    uniqueNameMap.put(comp.getName(), comp.getGlobalId());
                }
            }

        }
        catch (Exception e) {addExceptionIssue(e);}

    }


    /**
     * Each root-level component whose global id is a key is connected to the input point, on any
     * root-level component, whose global id is the mapped value. That point's existing connections
     * are removed first. Unmatched keys are skipped without an issue.
     */
    private void connectComponentsUsingConnectionMap(Map<String, String> connectionMap)
    {
        try {
            nextStartComp:
            for (IMapComponent startComp : mapping.getComponents()) {
                if (connectionMap.containsKey(startComp.getGlobalId())) {
                    for (IMapComponent endComp : mapping.getComponents()) {
                        for (MapConnectorPoint endCompInputCP : endComp.getInputConnectorPoints()) {
                            if (endCompInputCP.getGlobalId().equals(connectionMap.get(startComp.getGlobalId()))) {
                                debug("Make connection:" + startComp.getName() + "->" + endComp.getName() + "." + endCompInputCP.getName());
                                endCompInputCP.removeAllConnections();
                                startComp.connectTo(endCompInputCP);
                                // Stops at the first matching input point and moves on to the next
                                // start component.
                                continue nextStartComp;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * expression removal and the staging rewrite run before convertAggregate11gTo12c, because the
     * upstream aggregate search looks for the "AGGREGATE11G" type name, which that step changes to
     * "AGGREGATE".
     */
    private void fixFlow()
    {
        try {
            //1 - remove EXPRESSION components that could appear in sub-flows
            removeEXPR();

            //2 Staging execution design change
            fixStagingFilterJoin();
            // Runs after the staging rewrite, so a filter condition has already been rewritten
            // before it is moved into an aggregate's HAVING.
            moveFilterToHavingClause();

            //3 AGGREGATE11G -> AGGREGATE
            convertAggregate11gTo12c();

            if (DEBUG_MODE) {debug("After fixFlow, before validate->");debug(mapping.dumpToString());}
            mapping.validate();
            if (DEBUG_MODE) {debug("After fixFlow->");debug(mapping.dumpToString());}
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Rewrites the conditions of FILTER and JOIN components whose execute-on hint is STAGING,
     * replacing references that match an upstream AGGREGATE11G attribute's expression with that
     * attribute.
     */
    private void fixStagingFilterJoin()
    {
        try {
            for (IMapComponent comp : mapping.getAllComponentsOfType("FILTER")) {
                FilterComponent filter = (FilterComponent) comp;
                MapExpression expr = filter.getFilterCondition();
                if (MapExpression.ExecuteOnLocation.STAGING.equals(filter.getExecuteOnHint())) {
                    // The technology used to detect aggregation functions is resolved with the
                    // filter's own hint forced. A staging filter that contains an aggregation
                    // function ignores upstream aggregates that themselves run on staging.
                    if (expr != null && expr.containsAggregationFunction(getTechnology(expr, filter.getExecuteOnHint()))) {
                        fixStagingExpression(expr, comp, true);
                    }
                    else {
                        fixStagingExpression(expr, comp);
                    }
                }
            }

            for (IMapComponent comp : mapping.getAllComponentsOfType("JOIN")) {
                JoinComponent join = (JoinComponent) comp;
                MapExpression expr = join.getJoinCondition();
                // Staging joins never skip staging aggregates.
                if (MapExpression.ExecuteOnLocation.STAGING.equals(join.getExecuteOnHint())) {
                    fixStagingExpression(expr, comp);
                }
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Each cross-reference whose ref text equals the expression text of an output attribute of an
     * upstream AGGREGATE11G is replaced by "aggregateName.attributeName"; other references keep
     * their own ref text. The placeholders in the parsed text are then substituted and the result
     * written back as the new text.
     */
    private void fixStagingExpression(MapExpression expr, IMapComponent comp, boolean skippedStagingAgg)
    {
        try {
            // Null or empty text, or no upstream aggregate, leaves the expression untouched.
            if (expr == null || expr.getText() == null || expr.getText().isEmpty()) return;

            Set<Aggregate11gComponent> aggs = findAllUpstreamAggregate11gComponent(comp);
            if (aggs.size() == 0) return;

            Map<String, String> substMap = new LinkedHashMap<>();
            nextXref:
            for (MapExpressionXRef xref : expr.getCrossReferences()) {
                for (Aggregate11gComponent agg : aggs) {
                    // With skippedStagingAgg set, aggregates that execute on STAGING are not
                    // considered for substitution.
                    if (skippedStagingAgg && MapExpression.ExecuteOnLocation.STAGING.equals(agg.getExecuteOnHint())) continue;
                    for (MapAttribute aggAttr : agg.getOutputAttributes()) {
                        if (xref.getRefText().equals(aggAttr.getExpression().getText())) {
                            String replacement = agg.getName() + "." + aggAttr.getName();
                            substMap.put(xref.getRefKey(), replacement);
                            // The first matching aggregate attribute wins, in the upstream
                            // traversal order kept by the LinkedHashSet.
                            continue nextXref;
                        }
                    }
                }
                //keep the old one
                substMap.put(xref.getRefKey(), xref.getRefText());
            }

            //update expr
            debug("fixStagingExpression -> " + comp.getName());
            debug("oldExprText[" + expr.getText());
            debug("oldParsedText[" + expr.getParsedText());
            String exprText = expr.getParsedText();
            for (String refKey : substMap.keySet()) {
                // Both "@{key}" and "#{key}" placeholders are replaced. quoteReplacement keeps "$"
                // and "\" in the substitute literal. With parsed text "#{k1} > 10", where k1's ref
                // text equals the expression of TOTAL on AGG1, the result is "AGG1.TOTAL > 10".
                exprText = exprText.replaceAll(
                    "[\\@#]\\{" + refKey + "\\}",
                    Matcher.quoteReplacement(substMap.get(refKey)));
            }
            expr.setText(exprText);
            debug("newExprText[" + exprText);
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    private void fixStagingExpression(MapExpression expr, IMapComponent comp)
    {
        fixStagingExpression(expr, comp, false);
    }


    /**
     * Turns each AGGREGATE11G into an AGGREGATE by changing the concrete component's type name,
     * then validates it through the delegate the component now returns.
     */
    private void convertAggregate11gTo12c()
    {
        try {
            for (IMapComponent comp : mapping.getAllComponentsOfType("AGGREGATE11G")) {
                MapComponent agg11g = comp.getConcreteComponent();
                agg11g.setTypeName("AGGREGATE");

                // The cast assumes the delegate follows the new type name; a ClassCastException is
                // recorded and stops the remaining aggregates.
                AggregateComponent agg12c = (AggregateComponent) agg11g.getDelegate();
                agg12c.validate();
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * A FILTER whose condition contains an aggregation function for its technology is merged into
     * the HAVING of the first upstream AGGREGATE11G. It is then spliced out of the flow and
     * removed from its owner. Without such an aggregate, only a warning is logged and the filter
     * stays.
     */
    private void moveFilterToHavingClause()
    {
        try {
            for (IMapComponent comp : mapping.getAllComponentsOfType("FILTER")) {
                FilterComponent filter = (FilterComponent) comp;
                MapExpression cond = filter.getFilterCondition();
                if (cond != null && cond.containsAggregationFunction(getTechnology(cond, filter.getExecuteOnHint()))) {
                    Aggregate11gComponent agg = findUpstreamAggregate11gComponent(filter);
                    if (agg == null) {
                        JAVA_LOGGER.warning("Filter " + filter.getName() + " contains aggregate expression, but no Aggregate11g component found in the upstream.");
                    }
                    else {
                        // Passes the condition object itself; appendHavingExpression reads its
                        // text and combines it with any existing HAVING text.
                        appendHavingExpression(agg.getHaving(), filter.getFilterCondition());

                        // Only the first upstream leaf point and the first downstream point are
                        // rewired, so a filter with more connections loses the rest.
                        MapConnectorPoint upCP = filter.getUpstreamConnectedLeafPoints().get(0);
                        MapConnectorPoint downCP = filter.getDownstreamConnectedPoints().get(0);
                        upCP.removeAllConnections();
                        downCP.removeAllConnections();
                        upCP.connectTo(downCP);

                        // Removed from its actual owner, which may be a container other than the
                        // root.
                        filter.getComponentOwner().removeComponent(filter);
                    }
                }
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * With a SOURCE hint, the technology is the one bound to the owner of the first
     * cross-referenced attribute. With any other hint, it is the technology bound to the first
     * target, or null if there are none. Exceptions return null without being recorded.
     */
    private ITechnology getTechnology(MapExpression expr, MapExpression.ExecuteOnLocation forceExecuteOnHint)
    {
        if (expr == null) return null;

        try {
            ITechnology tech = null;
            // A non-null forced hint takes precedence over the expression's own hint.
            MapExpression.ExecuteOnLocation executeOnHint = forceExecuteOnHint;
            if (executeOnHint == null) {
                executeOnHint = expr.getExecuteOnHint();
            }
            if (executeOnHint == MapExpression.ExecuteOnLocation.SOURCE) {
                for (MapExpressionXRef xref : expr.getCrossReferences()) {
                    MapAttribute srcAttr = xref.getReferencedAttribute();
                    if (srcAttr != null) {
                        IMapComponent srcComp = srcAttr.getOwningComponent();
                        tech = srcComp.getBoundTechnology();
                        break;
                    }
                }
            }
            else {
                List<IMapComponent> targets = mapping.getTargets();
                if (targets.size() != 0) {
                    tech = targets.get(0).getBoundTechnology();
                }
            }

            return tech;
        }
        catch (Exception e) {return null;}
    }


    /**
     * @param havingExpr - expression with old or null text
     * @param filterCondition - never null
     */
    private void appendHavingExpression(MapExpression havingExpr, MapExpression filterCondition)
    {
        // With old HAVING "COUNT(*) > 1" and filter "SUM(AMT) > 0", the result is "(COUNT(*) > 1)
        // and (SUM(AMT) > 0)". An empty old HAVING takes the filter text as is; an empty filter
        // text leaves the old HAVING unchanged.
        try {
            String oldExpr = havingExpr.getText();
            String filterCond = filterCondition.getText();

            debug("appendHavingExpression -> oldExpr[" + oldExpr + "], filterCond[" + filterCond + "]");

            String newExpr = null;
            if (oldExpr == null || oldExpr.isEmpty()) {
                newExpr = filterCond;
            }
            else if (filterCond == null || filterCond.isEmpty()) {
                newExpr = oldExpr;
            }
            else {
                newExpr = "(" + oldExpr + ") and (" + filterCond + ")";
            }

            debug("newExpr[" + newExpr + "]");
            havingExpr.setText(newExpr);
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Returns the first AGGREGATE11G reached in upstream traversal order, or null if there is none
     * or the search failed.
     */
    private Aggregate11gComponent findUpstreamAggregate11gComponent(IMapComponent comp)
    {
        try {
            for (Aggregate11gComponent agg : findAllUpstreamAggregate11gComponent(comp)) {
                return agg;
            }
        }
        catch (Exception e) {addExceptionIssue(e);}

        return null;
    }


    /**
     * Collects AGGREGATE11G delegates from comp and everything upstream of it. The set keeps
     * insertion order, and a component reached through two paths is stored once.
     */
    private Set<Aggregate11gComponent> findAllUpstreamAggregate11gComponent(IMapComponent comp)
    {
        Set<Aggregate11gComponent> aggs = new LinkedHashSet<>();
        try {
            collectAllUpstreamComponents(aggs, comp, "AGGREGATE11G");

            debug("findAllUpstreamAggregate11gComponent -> " + comp.getName());
            for (Aggregate11gComponent agg : aggs) {
                debug("Aggregate11g -> " + agg.getName());
            }
        }
        catch (Exception e) {addExceptionIssue(e);}

        return aggs;
    }


    /**
     * Removes every EXPRESSION component that has an upstream component. Each output attribute's
     * expression text and hint are copied into the same-named downstream attribute's expression
     * for the connecting input point. The upstream component is then connected straight to that
     * point. The inactive attribute names of the first DATASTORE marked as target decide which
     * unmatched attributes are tolerated.
     */
    private void removeEXPR()
    {
        try {
            //remove EXPRESSION components
            IMapComponent targetComp = null;
            // Only the first DATASTORE marked as target is used; FILE and other target types are
            // not consulted.
            for (IMapComponent datastoreComp : mapping.getAllComponentsOfType("DATASTORE")) {
                if (datastoreComp.isTarget()) {
                    targetComp = datastoreComp;
                    break;
                }
            }

            Set<String> inactiveTargetAttrNames = new HashSet<>();
            if (targetComp != null) {
                for (MapAttribute targetAttr : targetComp.getOutputAttributes()) {
                    if (!targetAttr.isActive()) {
                        inactiveTargetAttrNames.add(targetAttr.getName());
                    }
                }
            }

            for (IMapComponent exprComp : mapping.getAllComponentsOfType("EXPRESSION")) {
                // Only the first downstream leaf component and point are used. An EXPRESSION with
                // no downstream connection makes get(0) throw, which ends the whole loop as one
                // recorded issue.
                IMapComponent downstreamComp = exprComp.getDownstreamConnectedLeafComponents().get(0);
                MapConnectorPoint downstreamCompInputCP = exprComp.getDownstreamConnectedPoints().get(0);
                IMapComponent upstreamComp = exprComp.getUpstreamConnectedLeafComponents().size() > 0 ?
                    exprComp.getUpstreamConnectedLeafComponents().get(0) : null;
                // An EXPRESSION without upstream components is left in place.
                if (upstreamComp == null) continue;

                for (MapAttribute exprAttr : exprComp.getOutputAttributes()) {
                    List<MapAttribute> downAttrs = new ArrayList<>();
                    // For an OutputSignature downstream, the attributes of the input point itself
                    // are matched; for other components, their output attributes are matched.
                    if (downstreamComp.getDelegate() instanceof OutputSignature) {
                        downAttrs.addAll(downstreamCompInputCP.getAttributes());
                    }
                    else {
                        downAttrs.addAll(downstreamComp.getOutputAttributes());
                    }

                    boolean downAttrProcessed = false;
                    for (MapAttribute downAttr : downAttrs) {
                        if (exprAttr.getName().equals(downAttr.getName())) {
                            Map<MapConnectorPoint, MapExpression> downExprMap = downAttr.getExpressionMap();
                            if (downExprMap != null) {
                                MapExpression downExpr = downExprMap.get(downstreamCompInputCP);
                                if (downExpr != null) {
                                    downExpr.setText(exprAttr.getExpression().getText());
                                    downExpr.setExecuteOnHint(exprAttr.getExpression().getExecuteOnHint());
                                }
                            }
                            downAttrProcessed = true;
                            break;
                        }
                    }

                    //allow inactive attributes to be dangling when downstream is DISTINCT or SET
                    if (!downAttrProcessed) {
                        // A missing downstream match is tolerated only when the downstream is
                        // DISTINCT or SET and the attribute is inactive on the target. Any other
                        // miss throws.
                        if ((downstreamComp.getDelegate() instanceof DistinctComponent || downstreamComp.getDelegate() instanceof SetComponent)
                                && inactiveTargetAttrNames.contains(exprAttr.getName())) {
                            continue;
                        }
                        else {
                            // The throw is caught by this method's own catch. EXPRESSION
                            // components handled earlier stay removed, while this one and later
                            // ones stay in place.
                            throw new MappingMetadataVersionConversionException("Downstream attribute references to " + exprAttr.getFullName() + " not found!");
                        }
                    }
                }

                //remove and reconnect
                mapping.removeComponent(exprComp);
                // The upstream component is connected after the EXPRESSION is removed.
                upstreamComp.connectTo(downstreamCompInputCP);
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Groups the flat flow into DATASET components. Starting from each target or OutputSignature,
     * it walks upstream to the nearest components whose subtrees can form a dataset, and creates
     * one DATASET per such component. It moves the subtree's components into it and wires the
     * dataset to the point the subtree fed. Finally it re-sets derived join texts, validates, and
     * restores the original names.
     */
    private void convertFlowToDataset()
    {
        try {
            // Maps each terminal component to every component in its compatible upstream subtree,
            // itself included, in traversal order.
            Map<IMapComponent, Set<IMapComponent>> termCompToDSMap = new LinkedHashMap<>();

            for (IMapComponent targetComp : mapping.getComponents()) {
                //8.1 - constructTermCompToDSMap
                if (!(targetComp.isTarget() || (targetComp.getDelegate() instanceof OutputSignature))) continue;
                // Walking starts from the direct upstream leaf components of each target, so the
                // targets themselves never go into a dataset.
                for (IMapComponent upstreamComp : targetComp.getUpstreamConnectedLeafComponents()) {
                    constructTermCompToDSMap(termCompToDSMap, upstreamComp);
                }
            }

            //9.1 - construct datasetMap and datasetToDownstreamConnectionMap
            Map<Dataset, Set<IMapComponent>> datasetMap = new LinkedHashMap<>();
            Map<String, String> datasetToDownstreamConnectionMap = new LinkedHashMap<>();
            for (IMapComponent comp : termCompToDSMap.keySet()) {
                // A terminal component that came from a DATASETX gives the new dataset that
                // container's name. Null or blank falls back to "DATASET".
                String dsName = mapCompOwningDatasetMap.get(comp.getGlobalId());
                if (dsName == null || dsName.trim().isEmpty()) dsName = "DATASET";
                Dataset ds = (Dataset) mapping.createComponent("DATASET", dsName);
                datasetMap.put(ds, termCompToDSMap.get(comp));
                // The terminal's first downstream point is captured now, while the terminal is
                // still at root level and still connected there.
                datasetToDownstreamConnectionMap.put(ds.getGlobalId(), comp.getDownstreamConnectedPoints().get(0).getGlobalId());
            }

            debugCalculatedDatasetMap(datasetMap);

            //9.2 - change component owner
            for (Dataset ds : datasetMap.keySet()) {
                Set<String> compGlobalIds = new LinkedHashSet<>();
                List<IMapComponent> dsComps = new ArrayList<>();

                for (IMapComponent comp : datasetMap.get(ds)) {
                    compGlobalIds.add(comp.getGlobalId());
                    dsComps.add(comp);
                }
                // Re-owns the subtree's components to the dataset and renumbers positions inside
                // it.
                internalChangeComponentOwnerToDataSet(ds, dsComps);
            }

            //9.3 - connect mapping to dataset
            connectComponentsUsingConnectionMap(datasetToDownstreamConnectionMap);
            // Runs after the datasets are wired, so each derived join's DERIVED_FROM text is set
            // while it already sits in its dataset.
            fixDerivedJoinsXref(datasetMap.keySet());

            // Validation findings go into the shared list with the second argument false.
            mapping.validate(issueList, false);

            //restore the original names of renamed components
            for (IMapComponent dsComp : mapping.getAllComponentsOfType("DATASET")) {
                // Only components inside a DATASET are renamed back; components left at root level
                // keep the names given by resolveComponentNamingClash.
                Dataset ds = (Dataset) dsComp.getDelegate();
               for (IMapComponent comp : ds.getComponents()) {
                   String origName = mapCompNameMap.get(comp.getGlobalId());
                   if (origName != null) {
                       String oldName = comp.getName();
                       String newName = origName;

                       // Same JOIN_SOURCE_ORDER rewrite as in resolveComponentNamingClash, in
                       // reverse: with SRC1 restored to SRC, "SRC1,TGT" becomes "SRC,TGT", and the
                       // join condition text is fixed afterwards.
                       for (IMapComponent innerComp : ds.getComponents()) {
                           if (innerComp.getComponentTypeName().equals("JOIN")) {
                               JoinComponent join = (JoinComponent) innerComp;
                               if (!join.isDerived()) {
                                   MapExpression joinSourceOrderMapExpr = join.getExpressionPropertyValue("JOIN_SOURCE_ORDER");
                                   String joinSourceOrderText = joinSourceOrderMapExpr.getText();
                                   if (joinSourceOrderText != null) {
                                       int index = joinSourceOrderText.indexOf(",");
                                       if (index != -1) {
                                           String leftSourceName = joinSourceOrderText.substring(0, index);
                                           String rightSourceName = joinSourceOrderText.substring(index+1);
                                           if (leftSourceName.equals(oldName)) leftSourceName = newName;
                                           if (rightSourceName.equals(oldName)) rightSourceName = newName;
                                           String newJoinSourceOrderText = leftSourceName + "," + rightSourceName;
                                           if (!joinSourceOrderText.equals(newJoinSourceOrderText)) {
                                               comp.disableMapChangeEventHandling();
                                               comp.setName(origName);
                                               comp.enableMapChangeEventHandling();
                                               joinSourceOrderMapExpr.setText(newJoinSourceOrderText);
                                               MapExpression joinCondMapExpr = join.getJoinCondition();
                                               joinCondMapExpr.fixExpressionText(false, false, false);
                                           }
                                       }
                                   }
                               }
                           }
                       }

                       // Renamed again with change events on, covering components that no join
                       // refers to; the reference text is minimized afterwards.
                       comp.setName(origName);
                       comp.getConcreteComponent().minimizeRefText();
                   }
               }
            }

            // This runs before refreshMappingReferenceInFolder and the restore in convert11To12,
            // so those steps work on the new design. With no physical design, getPhysicalDesign(0)
            // throws and the issue is recorded.
            if (hasDerivedJoinAndDuplicateCompName && mapping instanceof Mapping) {
                Mapping map = (Mapping) mapping;
                String physicalDesignName = map.getPhysicalDesign(0).getName();
                map.removePhysicalDesign(map.getPhysicalDesign(0));
                map.createPhysicalDesign(physicalDesignName);
            }

            if (DEBUG_MODE) {debugMappingStructure(); debug("After convertFlowToDataset->");debug(mapping.dumpToString());}
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Each derived JOIN inside the new datasets has its DERIVED_FROM text assigned its own current
     * value. The text does not change; only the setter runs again after the move.
     */
    private void fixDerivedJoinsXref(Set<Dataset> datasets)
    {
        try {
            for (Dataset ds : datasets) {
                List<IMapComponent> joinComps = ds.getAllComponentsOfType("JOIN");
                for (IMapComponent joinComp : joinComps) {
                    JoinComponent join = (JoinComponent) joinComp;
                    if (join.isDerived()) {
                        MapExpression expr = join.getConcreteComponent().getExpressionPropertyValue("DERIVED_FROM");
                        expr.setText(expr.getText());
                    }
                }
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Re-owns each component to the dataset's concrete component, then numbers every dataset
     * member from 0 in the order getComponents returns.
     */
    private void internalChangeComponentOwnerToDataSet(Dataset ds, List<IMapComponent> comps)
    {
        try {
            for (IMapComponent comp : comps) {
                callSetComponentOwner(comp.getConcreteComponent(), ds.getConcreteComponent());
            }

            //reset position
            int index = 0;
            for (IMapComponent dsComp : ds.getComponents()) {
                dsComp.getConcreteComponent().setPosition(index++);
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * A component with no upstream components is never a terminal, so a source that feeds a
     * boundary component directly stays at root level. For target ← FILTER ← JOIN ← (A, B), the
     * FILTER is a boundary, so the walk recurses, and the JOIN maps to {JOIN, A, B}.
     */
    private void constructTermCompToDSMap(Map<IMapComponent, Set<IMapComponent>> termCompToDSMap, IMapComponent comp)
    {
        try {
            if (comp.getUpstreamConnectedLeafComponents().isEmpty()) return;

            if (isDatasetCompatibleTree(comp)) {
                Set<IMapComponent> comps = new LinkedHashSet<>();
                // A null type name collects every upstream component, including comp itself.
                collectAllUpstreamComponents(comps, comp, null);
                termCompToDSMap.put(comp, comps);
            }
            else {
                // Recurses past a boundary component into each of its upstream branches
                // separately, so one boundary can produce several datasets.
                for (IMapComponent upstreamComp : comp.getUpstreamConnectedLeafComponents()) {
                    constructTermCompToDSMap(termCompToDSMap, upstreamComp);
                }
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * SET, DISTINCT, AGGREGATE, AGGREGATE11G and FILTER are boundary components;
     * joins with different execute-on hints in the upstream tree also form a boundary.
     */
    private boolean isDatasetCompatibleTree(IMapComponent comp)
    {
        try {
            // The component itself is checked first; a mixed-hint subtree under it also fails the
            // check, even when every single component type is allowed.
            if ("SET".equals(comp.getTypeName()) ||
                "DISTINCT".equals(comp.getTypeName()) ||
                "AGGREGATE".equals(comp.getTypeName()) ||
                "AGGREGATE11G".equals(comp.getTypeName()) ||
                "FILTER".equals(comp.getTypeName()) ||
                isMixedExecutionLocationTree(comp, MapExpression.ExecuteOnLocation.NO_HINT)) {
                return false;
            }

            // Every upstream branch must be compatible too, checked recursively; a source with no
            // upstream passes.
            for (IMapComponent upstreamComp : comp.getUpstreamConnectedLeafComponents()) {
                if (!isDatasetCompatibleTree(upstreamComp)) return false;
            }

            return true;
        }
        catch (Exception e) {addExceptionIssue(e);}

        return false;
    }


    /**
     * The first JOIN met, while still at NO_HINT, fixes the reference hint for its upstream; any
     * later JOIN with a different hint returns true. A STAGING join above a SOURCE join gives
     * true. A join whose own hint is NO_HINT leaves the reference unset for the joins below it.
     */
    private boolean isMixedExecutionLocationTree(IMapComponent comp, MapExpression.ExecuteOnLocation existingExecuteOnLocation)
    {
        try {
            if (comp.getDelegate() instanceof JoinComponent) {
                JoinComponent joinComp = (JoinComponent) comp.getDelegate();
                if (existingExecuteOnLocation == MapExpression.ExecuteOnLocation.NO_HINT) {
                    existingExecuteOnLocation = joinComp.getExecuteOnHint();
                }
                else {
                    if (existingExecuteOnLocation != joinComp.getExecuteOnHint()) return true;
                }
            }

            // Each branch receives the hint fixed on this path only, so sibling branches are
            // checked independently against it.
            for (IMapComponent upstreamComp : comp.getUpstreamConnectedLeafComponents()) {
                if (isMixedExecutionLocationTree(upstreamComp, existingExecuteOnLocation)) return true;
            }

            return false;
        }
        catch (Exception e) {addExceptionIssue(e);}
        return false;
    }


    private <T> void collectAllUpstreamComponents(Set<T> comps, IMapComponent comp, String compTypeName)
    {
        try {
            // The delegate is added, not the component itself, and the unchecked cast assumes T
            // matches the delegate type for the requested type name.
            if (compTypeName == null || comp.getTypeName().equals(compTypeName)) {
                comps.add((T) comp.getDelegate());
            }

            // There is no visited check, so a component reachable through several paths is walked
            // again each time, while the set stores it once.
            for (IMapComponent upstreamComp : comp.getUpstreamConnectedLeafComponents()) {
                collectAllUpstreamComponents(comps, upstreamComp, compTypeName);
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    private void changeMetadataVersion()
    {
        try {
            // Sets the version that convert11To12 tests, so later runs on this container return
            // immediately.
            mapping.setMetadataVersion("12");
            MappingCompatibilityHelper.setCompatibleMappingEditable(mapping, true);
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * A null container or a container without a folder is recorded as an ERROR issue;
     * convert11To12 then returns before converting anything.
     */
    private void checkMapping()
    {
        try {
            if (mapping == null) {
                addExceptionIssue(new MappingMetadataVersionConversionException("The Mapping/ReusableMapping to be converted is null."));
            }
            else if (mapping.getFolder() == null) {
                addExceptionIssue(new MappingMetadataVersionConversionException("Mapping.getFolder() is null"));
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * No try block here, so a failure propagates to the stage 1 catch in convert11To12 and skips
     * the restructuring.
     */
    private void setMappingEditable()
    {
        MappingCompatibilityHelper.setCompatibleMappingEditable(mapping, true);
    }


    /**
     * Clears the hidden compatibility field on the container and, for non-shortcuts, on every
     * component. It does the same for every attribute of their input and output connector points,
     * and for every expression of those attributes.
     */
    private void nullifyMappingPropValues()
    {
        try {
            //mapping
            nullifyPropValues(mapping);

            // Shortcuts only have the container-level value cleared.
            if (((IOdiShortcutable)mapping).isShortcut()) return;

            for (IMapComponent comp : mapping.getAllComponents()) {
                //mapComp
                nullifyPropValues(comp.getConcreteComponent());

                List<MapConnectorPoint> cps = new ArrayList<>();
                cps.addAll(comp.getInputConnectorPoints());
                cps.addAll(comp.getOutputConnectorPoints());

                for (MapConnectorPoint cp : cps) {
                    for (MapAttribute attr : cp.getAttributes()) {
                        //mapAttr
                        nullifyPropValues(attr);

                        for (MapExpression expr : attr.getExpressions()) {
                            //mapExpression
                            nullifyPropValues(expr);
                        }
                    }
                }
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Sets the private field "hiddenPropertyFor11gBackwardCompatibility" declared on Root to null
     * through reflection. For property owners it repeats this for each property's expression
     * value. Null objects are skipped; a failure on one object is recorded and skips that object's
     * properties.
     */
    private void nullifyPropValues(Root object)
    {
        try {
            if (object == null) return;
            Field field = Root.class.getDeclaredField("hiddenPropertyFor11gBackwardCompatibility");
            field.setAccessible(true);
            field.set(object, null);

            if (object instanceof IPropertyOwner) {
                for (Property prop : ((IPropertyOwner) object).getProperties()) {
                    nullifyPropValues(prop.getExpressionValue());
                }
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Only the first physical design of a plain Mapping is renewed; any later designs are left as
     * they are.
     */
    private void clearPhysicalDesigns()
    {
        try {
            if (mapping instanceof Mapping) {
                Mapping theMapping = (Mapping) mapping;
                MapPhysicalDesign spec = theMapping.internalGetFirstPhysicalDesign();
                if (spec != null) {
                    spec.internalRenewPhysicalDesign();
                }
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Logging walk over every component, its join, filter or aggregate expressions and their
     * cross-references, and its output attributes; it returns at once unless DEBUG_MODE is true.
     */
    private void debugMappingStructure()
    {
        if (!DEBUG_MODE) return;

        try {
            for (IMapComponent comp : mapping.getAllComponents()) {
                if (comp instanceof JoinComponent) {
                    JoinComponent join = (JoinComponent) comp;
                    MapExpression expr = join.getJoinCondition();
                    debug(join.getName() + "->" + expr.getText());
                    debugMapExpressionXRef(expr);
                }
                else if (comp instanceof FilterComponent) {
                    FilterComponent filter = (FilterComponent) comp;
                    MapExpression expr = filter.getFilterCondition();
                    debug(filter.getName() + "->" + expr.getText());
                    debugMapExpressionXRef(expr);
                }
                else if (comp instanceof Aggregate11gComponent) {
                    Aggregate11gComponent agg = (Aggregate11gComponent) comp;
                    MapExpression having = agg.getHaving();
                    debug(agg.getName() + ".HAVING->" + having.getText());
                    debugMapExpressionXRef(having);
                    MapExpression groupby = agg.getManualGroupBy();
                    debug(agg.getName() + ".GROUPBY->" + groupby.getText());
                    debugMapExpressionXRef(groupby);
                }
                else if (comp instanceof AggregateComponent) {
                    AggregateComponent agg =(AggregateComponent) comp;
                    MapExpression having = agg.getHaving();
                    debug(agg.getName() + ".HAVING->" + having.getText());
                    debugMapExpressionXRef(having);
                    MapExpression groupby = agg.getManualGroupBy();
                    debug(agg.getName() + ".GROUPBY->" + groupby.getText());
                    debugMapExpressionXRef(groupby);
                }

                debug("-MapComp:" + comp.getName() + "=" + comp.getInternalId());
                debug("-MapComp.id->" + System.identityHashCode(comp));
                debug("-MapCompOwner:" + comp.getComponentOwner().getName() + "="
                    + comp.getComponentOwner().getInternalId());

                for (MapConnectorPoint ocp : comp.getOutputConnectorPoints()) {
                    debug("-" + comp.getName() + "." + ocp.getName() + ".ownerComp="
                        + ocp.getOwningComponent().getComponentOwner().getName());
                    for (MapAttribute attr : ocp.getAttributes()) {
                        debug("-MapAttr:" + attr.getName() + "=" + attr.getInternalId());
                        debug("-MapAttr.id->" + System.identityHashCode(attr));
                        debug("-MapCP=" + attr.getOwningConnectorPoint().getInternalId());
                        debug("-MapCP.id->" + System.identityHashCode(attr.getOwningConnectorPoint()));

                        for (MapExpression expr : attr.getExpressions()) {
                            debugMapExpressionXRef(expr);
                        }
                    }
                }
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Logs owner, attribute, connector point and component details for each cross-reference. A
     * cross-reference without a referenced attribute throws, and the issue is recorded.
     */
    private void debugMapExpressionXRef(MapExpression expr)
    {
        if (!DEBUG_MODE) return;

        try {
            for (MapExpressionXRef xref : expr.getCrossReferences()) {
                debug("XRef MapAttr Owner->"
                    + xref.getReferencedAttribute().getOwningComponent().getComponentOwner().getName());
                debug("MapAttr:" + xref.getReferencedAttribute().getName() + "=" + xref.getReferencedAttribute().getInternalId());
                debug("MapAttr.id->" + System.identityHashCode(xref.getReferencedAttribute()));
                debug("MapCP=" + xref.getReferencedAttribute().getOwningConnectorPoint().getInternalId());
                debug("MapCP.id->" + System.identityHashCode(xref.getReferencedAttribute().getOwningConnectorPoint()));
                debug("MapComp:" + xref.getReferencedAttribute().getOwningComponent().getName() + "="
                    + xref.getReferencedAttribute().getOwningComponent().getInternalId());
                debug("MapComp.id->" + System.identityHashCode(xref.getReferencedAttribute().getOwningComponent()));
                debug("MapCompOwner:" + xref.getReferencedAttribute().getOwningComponent().getComponentOwner().getName() + "="
                    + xref.getReferencedAttribute().getOwningComponent().getComponentOwner().getInternalId());
            }
        }
        catch (Exception e) {addExceptionIssue(e);}
    }


    /**
     * Logs each computed dataset with the components planned for it, only while DEBUG_MODE is
     * true.
     */
    private void debugCalculatedDatasetMap(Map<Dataset, Set<IMapComponent>> dsMap)
    {
        if (!DEBUG_MODE) return;

        for (Dataset ds : dsMap.keySet()) {
            for (IMapComponent comp : dsMap.get(ds)) {
                debug("Dataset:" + ds.getName() + "->" + comp.getName());
            }
        }
    }


    /**
     * FINE-level output appears only if DEBUG_MODE is true and the logger's level lets FINE
     * through.
     */
    private void debug(String str)
    {
        if (DEBUG_MODE) {
            JAVA_LOGGER.fine(str);
        }
    }


    /**
     * Saves KM choices, non-default option values and temporary-index types from the old physical
     * design, keyed by global ids of logical components or signature-owner holders. It later
     * writes them onto the regenerated nodes of the matching components. As an inner class it
     * works on the outer converter's container and records failures in the outer issue list.
     */
    private class MapPhysicalDesignSettingHelper
    {
        /**
         * Target component global id to the IKM chosen on its target node.
         */
        private Map<String, OdiIKM> ikmMap = new LinkedHashMap<>();
        /**
         * Target component global id to option name and value, holding only options that were not
         * at their default.
         */
        private Map<String, Map<String, Object>> ikmOptionValueMap = new LinkedHashMap<>();
        private Map<String, OdiLKM> lkmMap = new LinkedHashMap<>();
        /**
         * The LKM of the staging access-point node is kept apart from lkmMap, because restore
         * finds that node through the staging execution unit, not through an upstream source.
         */
        private OdiLKM stagingAPLKM = null;
        /**
         * Upstream source component global id to its non-default LKM option values, stored
         * together with lkmMap.
         */
        private Map<String, Map<String, Object>> lkmOptionValueMap = new LinkedHashMap<>();
        private Map<String, Object> stagingAPLKMOptions = new LinkedHashMap<>();
        private Map<String, OdiCKM> ckmMap = new LinkedHashMap<>();
        private Map<String, Map<String, Object>> ckmOptionValueMap = new LinkedHashMap<>();
        /**
         * Signature-owner holder global id to the XKM of its sub-select node.
         */
        private Map<String, OdiIKM> xkmMap = new LinkedHashMap<>();
        private Map<String, Map<String, Object>> xkmOptionValueMap = new LinkedHashMap<>();

        //temporary index settings
        //filterId->typedefName
        private Map<String, String> filterIndexMap = new LinkedHashMap<>();
        //joinId->refNodeId->typedefName
        private Map<String, Map<String, String>> joinIndexMapForDatstore = new LinkedHashMap<>();
        /**
         * Join global id to a map from upstream source component global id to the index type name,
         * for references that pointed at an access-point node.
         */
        private Map<String, Map<String, String>> joinIndexMapForAP = new LinkedHashMap<>();

        /**
         * Order: IKM, CKM, LKM, XKM, temporary index. A missing first physical design is recorded
         * as an issue, and nothing is saved.
         */
        private void preservePhysicalDesignSettings()
        {
            if (!(mapping instanceof Mapping)) return;

            try {
                Mapping map = (Mapping) mapping;

                MapPhysicalDesign spec = map.internalGetFirstPhysicalDesign();
                if (spec == null) throw new MappingMetadataVersionConversionException("No physical design found.");

                preserveIKMAndOptions(spec);
                preserveCKMAndOptions(spec);
                preserveLKMAndOptions(spec);

                preserveXKM(spec);

                preserveTempIndex(spec);
            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        /**
         * For FILTER and JOIN nodes, the FILTER index type is saved by filter id. Every other
         * temporary-index property is named after an upstream physical node; that name is resolved
         * to the node, then stored by the node's logical component id, or by its upstream source
         * id for access-point nodes. The regenerated design can have different node names.
         */
        private void preserveTempIndex(MapPhysicalDesign spec)
        {
            try {
                for (MapPhysicalNode node : spec.getPhysicalNodes()) {
                    //ONLY Filter and Join implemented
                    IMapComponent mapComp = node.getLogicalComponent();
                    if (mapComp == null) continue;
                    if (mapComp instanceof FilterComponent || mapComp instanceof JoinComponent) {
                        List<Property> tempIndexProps = node.internalGetTemporaryIndexProperties();
                        for (Property prop : tempIndexProps) {
                            if (prop.getName().equals(TemporaryIndexPropertyManager.FILTER_INDEX_TYPE_PROPERTY_NAME)) {
                                filterIndexMap.put(mapComp.getGlobalId(), prop.getStringValue());
                            }
                            else {
                                // A property whose name matches no node in this node's subtree is
                                // skipped.
                                MapPhysicalNode refNode = findUpstreamMapPhysicalNode(node, prop.getName());
                                if (refNode == null) continue;
                                if (refNode.isAPNode()) {
                                    Map<String, String> typeMap = joinIndexMapForAP.get(mapComp.getGlobalId());
                                    if (typeMap == null) {
                                        typeMap = new LinkedHashMap<>();
                                        joinIndexMapForAP.put(mapComp.getGlobalId(), typeMap);
                                    }
                                    IMapComponent upstreamComp = findUpstreamSource(refNode);
                                    if (upstreamComp != null) {
                                        typeMap.put(upstreamComp.getGlobalId(), prop.getStringValue());
                                    }
                                }
                                else {
                                    Map<String, String> typeMap = joinIndexMapForDatstore.get(mapComp.getGlobalId());
                                    if (typeMap == null) {
                                        typeMap = new LinkedHashMap<>();
                                        joinIndexMapForDatstore.put(mapComp.getGlobalId(), typeMap);
                                    }
                                    IMapComponent refComp = refNode.getLogicalComponent();
                                    if (refComp != null) {
                                        typeMap.put(refComp.getGlobalId(), prop.getStringValue());
                                    }
                                }
                            }
                        }
                    }
                }

            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        /**
         * Depth-first search starting at the node itself and moving through its child nodes; the
         * first node with the given name wins.
         */
        private MapPhysicalNode findUpstreamMapPhysicalNode(MapPhysicalNode node, String name)
        {
            if (name.equals(node.getName())) {
                return node;
            }
            else {
                for (MapPhysicalNode child : node.getChildNodes()) {
                    MapPhysicalNode found = findUpstreamMapPhysicalNode(child, name);
                    if (found != null) return found;
                }
            }

            return null;
        }


        private void preserveXKM(MapPhysicalDesign spec)
        {
            try {
                for (MapPhysicalNode node : spec.getPhysicalNodes()) {
                    // Only sub-select nodes carry an XKM; isSubSelectNode also marks their
                    // referenced mapping editable.
                    if (!isSubSelectNode(node)) continue;
                    IMapSignatureOwnerHolder rmc = node.getSignatureOwnerHolder();
                    IKnowledgeModule km = node.getXKM();
                    // Saved only when the node has a signature-owner holder and its XKM is an
                    // OdiIKM.
                    if (rmc != null && km != null && km instanceof OdiIKM) {
                        OdiIKM xkm = (OdiIKM) km;
                        xkmMap.put(rmc.getGlobalId(), xkm);
                        // Without the KM_PROCEDURE_OPTIONS property, only the XKM itself is kept
                        // and no option map is stored.
                        if (!node.isPropertyDefined("KM_PROCEDURE_OPTIONS")) continue;
                        Map<String, Object> optionValueMap = new LinkedHashMap<>();
                        for (IOptionValue option : node.getOptionValues(IKnowledgeModule.ProcessingType.SOURCE)) {
                            if (!option.isDefaultValue()) {
                                optionValueMap.put(option.getName(), option.getOptionValue());
                            }
                        }
                        xkmOptionValueMap.put(rmc.getGlobalId(), optionValueMap);
                    }
                }
            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        /**
         * Side effect: the node's referenced mapping is made editable before the sub-select check.
         * Failures are recorded and count as false.
         */
        private boolean isSubSelectNode(MapPhysicalNode node)
        {
            try {
                MappingCompatibilityHelper.setReferencedMappingEditable(node, true);
                return ReusableMappingComponent.isSubSelectNode(node);
            }
            catch (Exception e) {addExceptionIssue(e);}
            return false;
        }


        private void preserveLKMAndOptions(MapPhysicalDesign spec)
        {
            try {
                //skip LKM SQL Multi-Connect
                final String virtualLKM = "LKM SQL Multi-Connect";
                // Found before the loop, so the staging node can be told apart from the other
                // access-point nodes.
                MapPhysicalNode stagingAPNode = getStagingAPNode(spec);
                for (MapPhysicalNode node : spec.getAllAPNodes()) {
                    if (!node.isLKMNode()) continue;

                    IKnowledgeModule km = node.getLKM();
                    // Nodes using "LKM SQL Multi-Connect" are skipped, so that LKM is never
                    // carried over.
                    if (km != null && km instanceof OdiLKM && !km.getName().equals(virtualLKM)) {
                        OdiLKM lkm = (OdiLKM) km;
                        Map<String, Object> optionValueMap = getLKMOptionValues(node);
                        if (node.equals(stagingAPNode)) {
                            this.stagingAPLKM = lkm;
                            this.stagingAPLKMOptions = optionValueMap;
                        }
                        else {
                            // A null upstream source makes getGlobalId throw, which ends the loop
                            // for the remaining nodes and is recorded as an issue.
                            String id = findUpstreamSource(node).getGlobalId();
                            lkmMap.put(id, lkm);
                            lkmOptionValueMap.put(id, optionValueMap);
                        }
                    }
                }
            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        /**
         * Looks at the endpoint nodes of the preset staging execution unit and returns the first
         * downstream access-point node that belongs to a different execution unit. Returns null
         * when there is no preset staging unit or no such node.
         */
        private MapPhysicalNode getStagingAPNode(MapPhysicalDesign spec)
            throws AdapterException, MappingException
        {
            //find staging AP node - get Endnodes of staging EU and the DownstreamConnectedAPNode of the EndNode
            ExecutionUnit stagingEU = spec.getPresetStagingExecutionUnit();
            if (stagingEU != null) {
                List<MapPhysicalNode> endNodes = stagingEU.getEndpointNodes();
                for (MapPhysicalNode endNode : endNodes) {
                    List<MapPhysicalNode> downstreamNodes = endNode.getDownstreamConnectedNodes();
                    for (MapPhysicalNode dsNode : downstreamNodes) {
                        if (dsNode.getExecutionUnit() != null && !dsNode.getExecutionUnit().equals(stagingEU)
                            && dsNode.isAPNode()) {
                            return dsNode;
                        }
                    }
                }
            }

            return null;
        }


        /**
         * Returns only non-default LKM option values. The map is empty, never null, when
         * KM_PROCEDURE_OPTIONS is not defined or every option is at its default.
         */
        private Map<String, Object> getLKMOptionValues(MapPhysicalNode node)
            throws AdapterException, MappingException
        {
            Map<String, Object> optionValueMap = new LinkedHashMap<>();
            //lkm options
            if (node.isPropertyDefined("KM_PROCEDURE_OPTIONS")) {
                for (IOptionValue option : node.getLKMOptionValues()) {
                    if (!option.isDefaultValue()) {
                        optionValueMap.put(option.getName(), option.getOptionValue());
                    }
                }
            }
            return optionValueMap;
        }


        /**
         * Prefers the node's signature-owner holder, then its logical component if that is a
         * source. Otherwise it searches the child nodes depth-first. Returns null when nothing
         * matches or on failure.
         */
        private IMapComponent findUpstreamSource(MapPhysicalNode node)
        {
            try {
                IMapComponent mapComp = node.getSignatureOwnerHolder();
                if (mapComp != null) return mapComp;
                mapComp = node.getLogicalComponent();
                if (mapComp != null && mapComp.isSource()) return mapComp;

                for (MapPhysicalNode child : node.getChildNodes()) {
                    IMapComponent childMapComp = findUpstreamSource(child);
                    if (childMapComp != null) return childMapComp;
                }
            }
            catch (Exception e) {addExceptionIssue(e);}

            return null;
        }


        private void preserveCKMAndOptions(MapPhysicalDesign spec)
        {
            try {
                // Only IKM nodes among the target nodes, whose logical component is a target, have
                // their CKM saved.
                for (MapPhysicalNode node : spec.getTargetNodes()) {
                    if (!node.isIKMNode()) continue;
                    IMapComponent mapComp = node.getLogicalComponent();
                    if (mapComp == null || !mapComp.isTarget()) continue;

                    IKnowledgeModule km = node.getCheckKM();
                    if (km != null && km instanceof OdiCKM) {
                        OdiCKM ckm = (OdiCKM) km;
                        ckmMap.put(mapComp.getGlobalId(), ckm);

                        //ckm options
                        if (!node.isPropertyDefined("CKM_PROCEDURE_OPTIONS")) continue;
                        // Only options that differ from their default are kept, by name.
                        Map<String, Object> optionValueMap = new LinkedHashMap<>();
                        for (IOptionValue option : node.getCheckKMOptionValues()) {
                            if (!option.isDefaultValue()) {
                                optionValueMap.put(option.getName(), option.getOptionValue());
                            }
                        }
                        ckmOptionValueMap.put(mapComp.getGlobalId(), optionValueMap);
                    }
                }
            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        private void preserveIKMAndOptions(MapPhysicalDesign spec)
        {
            //0.1 - save the ikm history
            try {
                // Same node selection as the CKM pass; the IKM must be an OdiIKM to be saved.
                for (MapPhysicalNode node : spec.getTargetNodes()) {
                    if (!node.isIKMNode()) continue;
                    IMapComponent mapComp = node.getLogicalComponent();
                    if (mapComp == null || !mapComp.isTarget()) continue;

                    IKnowledgeModule km = node.getIKM();
                    if (km != null && km instanceof OdiIKM) {
                        OdiIKM ikm = (OdiIKM) km;
                        ikmMap.put(mapComp.getGlobalId(), ikm);

                        //ikm options
                        if (!node.isPropertyDefined("KM_PROCEDURE_OPTIONS")) continue;
                        Map<String, Object> optionValueMap = new LinkedHashMap<>();
                        for (IOptionValue option : node.getIKMOptionValues()) {
                            if (!option.isDefaultValue()) {
                                optionValueMap.put(option.getName(), option.getOptionValue());
                            }
                        }
                        ikmOptionValueMap.put(mapComp.getGlobalId(), optionValueMap);
                    }
                }
            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        /**
         * Order: LKM, IKM, CKM, XKM, temporary index, journalized flag. Unlike preserve, a missing
         * design returns silently without recording an issue.
         */
        private void restorePhysicalDesignSettings()
        {
            if (!(mapping instanceof Mapping)) return;

            try {
                Mapping map = (Mapping) mapping;

                MapPhysicalDesign spec = map.internalGetFirstPhysicalDesign();
                if (spec == null) return;

                restoreLKMAndOptions(spec);
                restoreIKMAndOptions(spec);
                restoreCKMAndOptions(spec);

                restoreXKM(spec);

                restoreTempIndex(spec);

                // Not taken from the snapshot; the flag is derived from the logical datastore
                // components.
                restoreJournalizedSetting(spec);
            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        /**
         * Sets NODE_IS_JOURNALIZED to true on every physical node whose datastore component is
         * journalized; nodes without one are skipped, and the flag is never set to false here.
         */
        private void restoreJournalizedSetting(MapPhysicalDesign spec)
        {
            try {
                for (MapPhysicalNode node : spec.getPhysicalNodes())
                {
                    //mark the node as journalized when its datastore component is journalized
                    DatastoreComponent dsComp = DatastoreComponent.getDatastoreComponent(node);
                    if (dsComp == null) continue;
                    if (dsComp.isJournalized())
                    {
                        node.setBooleanPropertyValue("NODE_IS_JOURNALIZED", true);
                    }
                }
            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        /**
         * FILTER nodes get their saved index type back by filter id. For JOIN nodes, each saved
         * reference is resolved to the node now holding the referenced component, or for
         * access-point entries to the nearest access-point ancestor of the upstream source's node.
         * That node's current name becomes the property name.
         */
        private void restoreTempIndex(MapPhysicalDesign spec)
        {
            try {
                for (MapPhysicalNode node : spec.getPhysicalNodes()) {
                    //ONLY Filter and Join implemented
                    IMapComponent mapComp = node.getLogicalComponent();
                    // Access-point nodes never carry filter or join temporary indexes here.
                    if (node.isAPNode() || mapComp == null) continue;

                    if (mapComp instanceof FilterComponent) {
                        String filterIndexType = filterIndexMap.get(mapComp.getGlobalId());
                        if (filterIndexType != null) {
                            node.setTemporaryIndexPropertyValue(TemporaryIndexPropertyManager.FILTER_INDEX_TYPE_PROPERTY_NAME, filterIndexType);
                        }
                    }
                    else if (mapComp instanceof JoinComponent){
                        //joinId->refNodeId->typedefName
                        Map<String, String> typeMapForDatastore = joinIndexMapForDatstore.get(mapComp.getGlobalId());
                        if (typeMapForDatastore != null && !typeMapForDatastore.isEmpty()) {
                            for (String refCompGlobalId : typeMapForDatastore.keySet()) {
                                // A referenced component that has no node in the new design, or
                                // whose node has no name, is skipped.
                                MapPhysicalNode refNode = findMapPhysicalNodeByMapComponentGlobalId(spec, refCompGlobalId);
                                if (refNode == null || refNode.getName() == null) continue;
                                node.setTemporaryIndexPropertyValue(refNode.getName(), typeMapForDatastore.get(refCompGlobalId));
                            }
                        }

                        Map<String, String> typeMapForAP = joinIndexMapForAP.get(mapComp.getGlobalId());
                        if (typeMapForAP != null && !typeMapForAP.isEmpty()) {
                            for (String upstreamCompGlobalId : typeMapForAP.keySet()) {
                                MapPhysicalNode upstreamNode = findMapPhysicalNodeByMapComponentGlobalId(spec, upstreamCompGlobalId);
                                // A null upstream node gives a null access-point node, so the
                                // entry is skipped.
                                MapPhysicalNode refAPNode = findDownstreamAPNode(upstreamNode);
                                if (refAPNode == null || refAPNode.getName() == null) continue;
                                node.setTemporaryIndexPropertyValue(refAPNode.getName(), typeMapForAP.get(upstreamCompGlobalId));
                            }
                        }
                    }
                }

            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        /**
         * Walks the parent chain starting at the parent, not at the node itself, and returns the
         * first access-point node found, or null at the top.
         */
        private MapPhysicalNode findDownstreamAPNode(MapPhysicalNode node)
        {
            if (node == null) return null;

            MapPhysicalNode currentNode = node.getParentNode();
            MapPhysicalNode apNode = null;
            while (currentNode != null) {
                if (currentNode.isAPNode()) {
                    apNode = currentNode;
                    break;
                }
                currentNode = currentNode.getParentNode();
            }

            return apNode;
        }


        /**
         * Returns the first node whose signature-owner holder or logical component has the given
         * global id, checking the holder first; null if none matches or on failure.
         */
        private MapPhysicalNode findMapPhysicalNodeByMapComponentGlobalId(MapPhysicalDesign spec, String refCompGlobalId)
        {
            try {
                for (MapPhysicalNode node : spec.getPhysicalNodes()) {
                    IMapComponent mapComp = node.getSignatureOwnerHolder();
                    if (mapComp != null && mapComp.getGlobalId().equals(refCompGlobalId)) {
                        return node;
                    }
                    mapComp = node.getLogicalComponent();
                    if (mapComp != null && mapComp.getGlobalId().equals(refCompGlobalId)) {
                        return node;
                    }
                }
            }
            catch (Exception e) {addExceptionIssue(e);}

            return null;
        }


        private void restoreXKM(MapPhysicalDesign spec)
        {
            try {
                for (MapPhysicalNode node : spec.getPhysicalNodes()) {
                    if (!isSubSelectNode(node)) continue;
                    IMapSignatureOwnerHolder rmc = node.getSignatureOwnerHolder();
                    if (rmc == null) continue;
                    // Nodes whose holder had no saved XKM keep whatever the regenerated design
                    // chose.
                    OdiIKM xkm = xkmMap.get(rmc.getGlobalId());
                    if (xkm != null) {
                        node.setXKM(xkm);
                        Map<String, Object> optionValueMap = xkmOptionValueMap.get(rmc.getGlobalId());
                        if (optionValueMap != null) {
                            // Only options present in the new XKM and with a saved value are set;
                            // saved names missing from the new option list are ignored.
                            for (IOptionValue option : node.getOptionValues(IKnowledgeModule.ProcessingType.SOURCE)) {
                                Object value = optionValueMap.get(option.getName());
                                if (value != null) {
                                    option.setValue(value);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        private void restoreLKMAndOptions(MapPhysicalDesign spec)
        {
            try {
                // The staging access-point node is looked up again in the new design; its LKM is
                // restored only when both that node and a saved staging LKM exist.
                MapPhysicalNode stagingAPNode = getStagingAPNode(spec);
                if (stagingAPNode != null && stagingAPLKM != null) {
                    stagingAPNode.setLKM(stagingAPLKM);
                    restoreLKMOptions(stagingAPNode, stagingAPLKMOptions);
                }

                // The staging node is excluded, so it is not overwritten by a match through its
                // upstream sources.
                for (MapPhysicalNode node : spec.getAllAPNodes()) {
                    if (node.isLKMNode() && !node.equals(stagingAPNode)) {

                        // Matching uses findMatchedUpstreamSourceForLKMMap, which accepts a
                        // component only if lkmMap has an entry for it. Unlike preserve, it does
                        // not require the component to be a source.
                        IMapComponent comp = findMatchedUpstreamSourceForLKMMap(node);
                        if (comp == null) continue;
                        OdiLKM lkm = lkmMap.get(comp.getGlobalId());
                        if (lkm != null) {
                            node.setLKM(lkm);
                            restoreLKMOptions(node, lkmOptionValueMap.get(comp.getGlobalId()));
                        }
                    }
                }
            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        /**
         * Sets each current LKM option that has a non-null saved value; null or empty maps leave
         * the options alone.
         */
        private void restoreLKMOptions(MapPhysicalNode node, Map<String, Object> optionValueMap)
            throws AdapterException, MappingException
        {
            //lkm options
            if (optionValueMap != null && optionValueMap.size() > 0) {
            for (IOptionValue option : node.getLKMOptionValues()) {
                    Object value = optionValueMap.get(option.getName());
                    if (value != null) {
                        option.setValue(value);
                    }
                }
            }
        }


        /**
         * Checks the signature-owner holder, then the logical component, against lkmMap, then
         * searches the child nodes depth-first. Returns the first component with a saved LKM, or
         * null.
         */
        private IMapComponent findMatchedUpstreamSourceForLKMMap(MapPhysicalNode node){
            try {
                IMapComponent mapComp = node.getSignatureOwnerHolder();
                if (mapComp != null && lkmMap.get(mapComp.getGlobalId()) != null) return mapComp;

                mapComp = node.getLogicalComponent();
                if (mapComp != null && lkmMap.get(mapComp.getGlobalId()) != null) return mapComp;

                for (MapPhysicalNode child : node.getChildNodes()) {
                    IMapComponent childMapComp = findMatchedUpstreamSourceForLKMMap(child);
                    if (childMapComp != null) return childMapComp;
                }
            }
            catch (Exception e) {addExceptionIssue(e);}

            return null;
        }


        private void restoreCKMAndOptions(MapPhysicalDesign spec)
        {
            try {
                //1.3 - restore ckm
                for (MapPhysicalNode node : spec.getTargetNodes()) {
                    // Uses the same target-node selection as preserveCKMAndOptions, so saved
                    // entries line up with the nodes being restored.
                    if (!node.isIKMNode()) continue;
                    IMapComponent mapComp = node.getLogicalComponent();

                    if (mapComp == null || !mapComp.isTarget()) continue;
                    OdiCKM ckm = ckmMap.get(mapComp.getGlobalId());
                    if (ckm != null) {
                        node.setCheckKM(ckm);
                        //ckm options
                        Map<String, Object> optionValueMap = ckmOptionValueMap.get(mapComp.getGlobalId());
                        if (optionValueMap != null) {
                            for (IOptionValue option : node.getCheckKMOptionValues()) {
                                Object value = optionValueMap.get(option.getName());
                                if (value != null) {
                                    option.setValue(value);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {addExceptionIssue(e);}
        }


        /**
         * Unlike the CKM pass, a component counts as a target here also when it is the only
         * component in its root owner, per is11gTargetComponent.
         */
        private void restoreIKMAndOptions(MapPhysicalDesign spec)
        {
            //1.2 - restore ikm
            try {
                for (MapPhysicalNode node : spec.getTargetNodes()) {
                    if (!node.isIKMNode()) continue;
                    IMapComponent mapComp = node.getLogicalComponent();

                    // A target node whose component has no saved IKM keeps the regenerated choice.
                    if (mapComp == null || !is11gTargetComponent(mapComp)) continue;
                    OdiIKM ikm = ikmMap.get(mapComp.getGlobalId());
                    if (ikm != null) {
                        node.setIKM(ikm);
                        //ikm options
                        Map<String, Object> optionValueMap = ikmOptionValueMap.get(mapComp.getGlobalId());
                        if (optionValueMap != null) {
                            for (IOptionValue option : node.getIKMOptionValues()) {
                                Object value = optionValueMap.get(option.getName());
                                if (value != null) {
                                    option.setValue(value);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e) {addExceptionIssue(e);}
        }
    }


    /**
     * Wraps the exception with the current container, which may be null when checkMapping reports
     * a null container. The RootIssue is appended to the shared list and logged at WARNING level.
     */
    private void addExceptionIssue(Exception e)
    {
        RootIssue issue = new RootIssue(e, mapping);
        issueList.add(issue);

        //java logger
        JAVA_LOGGER.log(Level.WARNING, issue.getMessage(), issue.getException());
    }


    /**
     * Only ERROR or FATAL issues count, anywhere in the shared list and not just those this
     * instance added.
     */
    private boolean hasIssue()
    {
        return RootIssue.isErrorOrFatal(issueList);
    }


    /**
     * A component that is the only one in its root owner is treated as a target even if isTarget
     * would say otherwise; any other component defers to isTarget.
     */
    private boolean is11gTargetComponent(IMapComponent comp)
        throws MapComponentException, MappingException
    {
        if (comp.getRootComponentOwner().getComponentCount() == 1) {
            return true;
        }
        else {
            return comp.isTarget();
        }
    }
}
