package oracle.odi.interfaces.interactive.support.sourceset.computers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.support.IElementInExecutionArea;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IExecutionArea;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKM;
import oracle.odi.interfaces.interactive.support.km.optionretainer.KMOptionRetainerCopy;
import oracle.odi.interfaces.interactive.support.km.optionretainer.KMOptionRetainerHomonymy;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;
import oracle.odi.util.collections.HashHelperIdentityHashCode;
import oracle.odi.util.collections.MapWithObjectWrappers;
import oracle.odi.util.collections.SetWithObjectWrappers;

/**
 * The source Dataset Computer computes the source sets from the execution areas of a data set.
 * It first breaks down and deletes all existing source sets, remembering which ss held each rs.
 * For each execution area not located on the staging area:
 * an unused old ss holding one of its rs is reused (its LKM is replaced by a default one if missing or incompatible);
 * otherwise, if an old ss holding one of its rs was already reused, a new ss is created and the old
 * LKM and its options are copied when compatible;
 * otherwise a new ss is created.
 */
public class SourceSetComputerRetainer
    extends SourceSetComputerAbstract
{

    public SourceSetComputerRetainer(OdiInterface pOdiInterface)
    {
        super(pOdiInterface);
    }

    /**
     * Compute the normal source sets (deletes existing ones) if they are dirty
     */
    @Override
    public void computeSourceSets(DataSet pDataSet,
                                  IInterfaceActionListener pActionListener,
                                  IInterfaceUndoListener pUndoListener,
                                  IActionHelper pActionHelper)
        throws InexistentMappingException
    {
        // Recomputing is skipped unless a listener below has marked this data set dirty; the flag
        // is cleared only after every execution area has been processed, so an exception leaves it
        // dirty and the next call starts over.
        if (!isSourceSetsDirty(pDataSet)) // only if they are dirty
        {
            return;
        }

        // save map from source rs to ss
        Map<SourceDataStore, SourceSet> sourceDataStoresToSourceSet =
            MapWithObjectWrappers.<SourceDataStore, SourceSet>getBasicHashMap(new HashHelperIdentityHashCode<SourceDataStore>());
        // keep set of previously found ss
        Set<SourceSet> reusedSourceSets =
                SetWithObjectWrappers.<SourceSet>getBasicHashSet(new HashHelperIdentityHashCode<SourceSet>());
        // keep set to unprocessed ss
        Set<SourceSet> unusedSourceSets = SetWithObjectWrappers.<SourceSet>getBasicHashSet(new HashHelperIdentityHashCode<SourceSet>());

        // break down all the source sets
        List<SourceSet> allSourceSets = new ArrayList<SourceSet>(pDataSet.getSourceSets());
        // The list is a copy, so the data set's own collection can be emptied by deleteSourceSets
        // while the old source sets are still walked here.
        for (Iterator iterator = allSourceSets.iterator(); iterator.hasNext(); )
        {
            SourceSet sourceSet = (SourceSet)iterator.next();
            unusedSourceSets.add(sourceSet);
            for (Iterator iterationRS = sourceSet.getSourceDataStores().iterator(); iterationRS.hasNext(); )
            {
                SourceDataStore rs = (SourceDataStore)iterationRS.next();
                // Each source datastore belongs to at most one source set, so one put per
                // datastore is enough; the maps and sets compare by identity hash code, so only
                // the very same instances match.
                sourceDataStoresToSourceSet.put(rs, sourceSet); //ss m:1 rs
            }
            sourceSet.removeJoins();
            sourceSet.removeFilters();
            // Stripping joins, filters, datastores and mappings first leaves a reused source set
            // empty, ready to be filled again by attachAllElementsToSourceSet.
            sourceSet.removeSourceDataStores();
            sourceSet.removeMappings();
        }
        // After this the data set holds no source sets; a reused one must be added back
        // explicitly.
        deleteSourceSets(pDataSet);

        // empty previous source sets, create new ones based on the location of the source rs's
        Collection<IExecutionArea> executionAreas = pActionHelper.getExecutionAreas(pDataSet);
        for (Iterator<IExecutionArea> iterator = executionAreas.iterator(); iterator.hasNext(); )
        {
            IExecutionArea execArea = iterator.next();
            // Every execution area must resolve to a data server, or no source set can be computed
            // at all.
            if (execArea.getDataServer() == null)
            {
                throw new InexistentMappingException(new InterfaceExceptionMsgHandle("SRC_SETS_NOT_COMPUTED_EXECUTION_AREA_NO_PSCHEMA"));
            }
            if (InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(pDataSet.getInterface()) == null)
            {
                throw new InexistentMappingException(new InterfaceExceptionMsgHandle("SRC_SETS_NOT_COMPUTED_STAGING_PSCHEMA"));
            }
            // Areas sharing the staging area's data server are read in place and get no source
            // set.
            if (execArea.getDataServer().equals(InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(pDataSet.getInterface())
                .getDataServer()))
            {
                // source area = staging area: no source set
                continue;
            }
            SourceSet sourceSet = null;
            List<SourceDataStore> rss = new ArrayList<SourceDataStore>();
            for (Iterator<IElementInExecutionArea> iterationRS = execArea.getElements().iterator(); iterationRS.hasNext(); )
            {
                IElementInExecutionArea iExecutionArea = iterationRS.next();
                if (iExecutionArea.getUnderlyingComponent() instanceof SourceDataStore )
                {
                    rss.add((SourceDataStore)iExecutionArea.getUnderlyingComponent());
                }
            }
            SourceDataStore[] rsArray = rss.toArray(new SourceDataStore[rss.size()]);
            // 1. look for an unused old ss holding one of the rs: reuse it
            for (Iterator iterationRS = rss.iterator(); iterationRS.hasNext(); )
            {
                SourceDataStore rs = (SourceDataStore)iterationRS.next();
                SourceSet ss = sourceDataStoresToSourceSet.get(rs);
                if (ss != null && unusedSourceSets.contains(ss))
                { // found a match: associate it to the current ss
                    sourceSet = ss;
                    // check if the KM is compatible with tech
                    boolean lkmSelectionNeeded = false;
                    // The source technology comes from the datastore's physical schema here, while
                    // steps 2 and 3 use its logical schema.
                    OdiTechnology sourceTechnology = InteractiveInterfaceHelperWithActions.getSourceDataStorePhysicalSchema(rs).
                        getDataServer().getTechnology();
                    OdiTechnology targetTechnology =
                        InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(pActionHelper.getOdiInterface()).getDataServer().
                        getTechnology();

                    if (sourceSet.getLKM() == null)
                    {
                        lkmSelectionNeeded = true;
                    }
                    else
                    {
                        // An LKM that does not accept the source/staging technology pair is
                        // swapped out the same way a missing one is filled in.
                        if (!InteractiveInterfaceHelperWithActions.checkAcceptsKMTechnologies(sourceSet.getLKM(), null, sourceTechnology,
                            targetTechnology))
                        {
                            lkmSelectionNeeded = true;
                        }
                    }
                    if (lkmSelectionNeeded)
                    {
                        OdiLKM lkm =
                            (OdiLKM)InteractiveInterfaceHelperWithActions.chooseKM(pActionHelper.getOdiInterface().getFolder().getProject().
                                                                           getCode(), pActionHelper.getEntityManager(), sourceTechnology,
                                                                           targetTechnology, OdiLKM.class, true);
                        // When no compatible LKM is found, the reused source set keeps its old,
                        // possibly incompatible or null, LKM.
                        if (lkm != null)
                        {
                            InterfaceActionSetKM actionSetKM =
                                new InterfaceActionSetKM(lkm, sourceSet, InterfaceActionSetKM.KMType.LKM, new KMOptionRetainerHomonymy());
                            actionSetKM.performAction(pActionListener, pUndoListener, pActionHelper);
                        }
                    }
                    // rename the reused ss after its new contents
                    sourceSet.setName(pActionHelper.getSourceSetNameProvider().giveNewName(rsArray));
                    pDataSet.addSourceSet(sourceSet); // it was removed, need to add it again
                    reusedSourceSets.add(ss);
                    unusedSourceSets.remove(ss);
                    // Marking the set reused is what lets step 2 find it for a second area that
                    // held datastores from the same old set.
                    break;
                }
            }
            // 2. look for ss with one matching rs: create a new one, copy the LKM options
            if (sourceSet == null)
            {
                // Step 2: an old source set already reused by an earlier area is split, e.g. old
                // set {A,B} with A and B now in different areas: the first area reuses it, the
                // second gets a new set with a copy of its LKM.
                for (Iterator iterationRS = rss.iterator(); iterationRS.hasNext(); )
                {
                    SourceDataStore rs = (SourceDataStore)iterationRS.next();
                    SourceSet ss = sourceDataStoresToSourceSet.get(rs);
                    if (ss != null && reusedSourceSets.contains(ss))
                    { // if there, it was used as an exact match before, if it was used before, its definition is complete, we can build a new option retainer
                        sourceSet = pActionHelper.getSourceSetCreator()
                                                 .createSourceSetFor(rsArray, pActionHelper.getEntityManager(),
                                                                     pActionHelper.getSourceSetNameProvider());
                        // copy KM options
                        if (ss.getLKM() != null)
                        {
                            OdiTechnology sourceTechnology = rs.getLogicalSchema().getTechnology();
                            OdiTechnology targetTechnology =
                                InteractiveInterfaceHelperWithActions.getStagingAreaPhysicalSchema(pActionHelper.getOdiInterface()).getDataServer().
                                getTechnology();
                            if (InteractiveInterfaceHelperWithActions.checkAcceptsKMTechnologies(ss.getLKM(), null, sourceTechnology,
                                targetTechnology))
                            {
                                InterfaceActionSetKM actionSetKM =
                                    new InterfaceActionSetKM(ss.getLKM(), sourceSet, InterfaceActionSetKM.KMType.LKM, new KMOptionRetainerCopy(
                                        InterfaceActionSetKM.buildDetachedOptionValues(ss.getLKMOptions())));
                                actionSetKM.performAction(pActionListener, pUndoListener, pActionHelper);
                            }
                        }
                        break;
                    }
                }
            }
            // Step 3 also covers areas with no source datastores; rss is then empty and
            // createSourceSetFor is handed an empty array.
            if (sourceSet == null)
            {
                // 3. otherwise create a new one, do not copy the LKM options
                sourceSet = pActionHelper.getSourceSetCreator().createSourceSetFor(rsArray,
                                                                                   pActionHelper.getEntityManager(),
                                                                                   pActionHelper.getSourceSetNameProvider());
            }
            attachAllElementsToSourceSet(execArea, sourceSet);
        }
        sourceSetsDirty(pDataSet, false);
    }

    @Override
    public void locationChanged(IExecutableTextHolder pExecutableTextHolder,
                                OdiInterface.ExecutionLocation pOldExecutionLocation,
                                OdiInterface.ExecutionLocation pNewExecutionLocation)
    {
        if (pExecutableTextHolder.getDataSet() != null)                    // the tile needs to be connected to a dataset
            {
            sourceSetsDirty(pExecutableTextHolder.getDataSet(), true);
        }
    }

    @Override
    public void locationChanged(SourceDataStore pSourceDataStore, OdiPhysicalSchema pOldSchema,
                                OdiPhysicalSchema pNewSchema)
    {
        sourceSetsDirty(pSourceDataStore.getDataSet(), true);
    }

    @Override
    public void objectAdded(IInterfaceSubComponent pInterfaceSubComponent)
    {
        // With no data set to hand, all source sets are marked dirty.
        sourceSetsDirty(true);
    }

    @Override
    public void objectChanged(IInterfaceSubComponent pInterfaceSubComponent)
    {
        if (pInterfaceSubComponent instanceof SourceDataStore)
        {
            SourceDataStore sourceDataStore = (SourceDataStore)pInterfaceSubComponent;
            sourceSetsDirty(sourceDataStore.getDataSet(), true);
        }
    }

    @Override
    public void objectRemoved(IInterfaceSubComponent pInterfaceSubComponent)
    {
        if (pInterfaceSubComponent instanceof SourceDataStore)
        {
            SourceDataStore sourceDataStore = (SourceDataStore)pInterfaceSubComponent;
            sourceSetsDirty(sourceDataStore.getDataSet(), true);
        }
        else if (ExecutableTextHolderFactory.hasTextHolderComponent(pInterfaceSubComponent))
        {
            IExecutableTextHolder holder = ExecutableTextHolderFactory.getExecutableTextHolderFor(pInterfaceSubComponent);
            if (holder.getDataSet() != null)                    // the tile needs to be connected to a dataset
                {
                sourceSetsDirty(holder.getDataSet(), true);
            }
        }
    }

    @Override
    public void objectRenamed(IInterfaceSubComponent pInterfaceSubComponent, String pOriginalName, String pNewName)
    {
        if (pInterfaceSubComponent instanceof DataSet)
        {
            renameDataSet(pOriginalName, pNewName);
        }
    }

    @Override
    public void stagingAreaMoved(OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
    {
        sourceSetsDirty(true);
    }

    @Override
    public void targetDataStoreMoved(OdiPhysicalSchema pOldSchema, OdiPhysicalSchema pNewSchema)
    {
        // Moving the target matters only when the staging area sits on the target, since only then
        // does the staging data server change.
        if (mOdiInterface.getStagingArea().isOnTarget())
        {
            sourceSetsDirty(true);
        }
    }

    @Override
    public void textChanged(IExecutableTextHolder pExecutableTextHolder, String pOldString, String pNewString)
    {
        if (pExecutableTextHolder.getDataSet() != null)                    // the tile needs to be connected to a dataset
            {
            sourceSetsDirty(pExecutableTextHolder.getDataSet(), true);
        }
    }

    @Override
    public void textEnabled(IExecutableTextHolder pExecutableTextHolder)
    {
        if (pExecutableTextHolder.getDataSet() != null)                    // the tile needs to be connected to a dataset
            {
            sourceSetsDirty(pExecutableTextHolder.getDataSet(), true);
        }
    }   
}
