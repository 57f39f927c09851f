/*
 * Re-points one mapping reference from its current datastore or reusable mapping to another
 * shortcutable object, on both the materialize and the de-materialize path, and repairs the other
 * references in the owning mapping that depend on it. setShortcutable and
 * setShortcutableForDeMaterialize branch on the reference's domain type. Datastore references go
 * through fixColumnIds, which re-binds column, key and logical schema references. Reusable mapping
 * references go through fixAttributeCompIds, which re-ids attribute, expression, component and
 * connector point references and returns maps of logical schema and nested reusable mapping
 * replacements for fixReusableChildMapRef. Both fix methods read the reference's current targets
 * as the old side, so they must run before the reference itself is re-pointed.
 */
package oracle.odi.domain.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.shortcuts.IOdiShortcutConsumer;
import oracle.odi.domain.shortcuts.IOdiShortcutable;
import oracle.odi.domain.topology.OdiLogicalSchema;

/**
 * Each instance serves one MapReference, and its owner, read through getConsumerEntity, supplies
 * the full list of sibling references that get repaired. Most repository exceptions are printed
 * and the current step is skipped, so a failed lookup usually leaves some references unchanged
 * rather than aborting the whole re-point.
 */
public class MapReferenceShortcutAdapter implements IOdiShortcutConsumer
{
    /**
     * The reference being re-pointed. Until setShortcutable or setShortcutableForDeMaterialize
     * replaces its targets, its referenced and shortcut objects act as the old side in every
     * comparison.
     */
    private MapReference mMapReference;

    private OdiInstance mOdiInstance;

    private MapReferenceShortcutAdapter()
    {
    }

    public MapReferenceShortcutAdapter(MapReference pMapReference, OdiInstance pOdiInstance)
    {
        this.mMapReference = pMapReference;
        this.mOdiInstance = pOdiInstance;
    }

    /**
     * Reads the real object the reference points at now. Returns null when the lookup throws (the
     * AdapterException is printed) or when the object is not an IOdiShortcutable.
     */
    @Override
    public IOdiShortcutable getBaseObject()
    {
        IModelObject modelObject = null;
        try
        {
            modelObject = this.mMapReference.getReferencedObject();
        }
        catch (AdapterException ae)
        {
            ae.printStackTrace();
        }
        if (modelObject instanceof IOdiShortcutable) { return (IOdiShortcutable)modelObject; }
        return null;
    }

    /**
     * Same pattern as getBaseObject, but reads the shortcut the reference points at, so this is
     * null when the reference targets a real object directly.
     */
    @Override
    public IOdiShortcutable getShortcut()
    {
        IModelObject modelObject = null;
        try
        {
            modelObject = this.mMapReference.getReferencedShortcutObject();
        }
        catch (AdapterException ae)
        {
            ae.printStackTrace();
        }
        if (modelObject instanceof IOdiShortcutable) { return (IOdiShortcutable)modelObject; }
        return null;
    }

    /**
     * Renames a staging location in every physical design of the mapping. A design changes only if
     * its STAGING_LOCATION value equals oldName exactly; any other value is left alone.
     */
    private static void setDeploySpecStagingLocation(Mapping map, String oldName, String newName)
    {
        // A missing name on either side, or an unchanged name, means there is nothing to rename,
        // so the physical designs are not even loaded.
        if ((oldName == null) || (newName == null)) { return; }

        if (oldName.equals(newName)) { return; }

        List<MapPhysicalDesign> list = map.internalGetPhysicalDesigns();

        // A mapping without physical designs has no staging locations to update.
        if (null == list) { return; }

        Iterator<MapPhysicalDesign> it = list.iterator();

        while (it.hasNext())
        {
            MapPhysicalDesign ds = it.next();
            try
            {
                // The property value is assumed to be a String. For example, with oldName "LS_A"
                // and newName "LS_B", a design staged on "LS_A" becomes "LS_B" and one staged on
                // "LS_C" is untouched.
                Object curloc = ds.getPropertyValue("STAGING_LOCATION");
                if (curloc != null)
                {
                    String cloc = (String)curloc;
                    if (cloc.equals(oldName))
                    {
                        ds.getProperty("STAGING_LOCATION").internalSetValue(newName);
                    }
                }

            }
            catch (PropertyException pe)
            {
                // A property failure on one design is printed and the loop moves on, so the
                // remaining designs are still updated.
                pe.printStackTrace();
            }
        }

    }

    /**
     * Re-binds the owner's column, key and logical schema references after this reference moves to
     * newDs. Column and key references are matched by qualified name, first under the old
     * datastore's name and then under the new one. isMaterialized is true on the materialize path,
     * where FCO ids are moved to newDs and logical schema changes are applied, and false on the
     * de-materialize path, where newDs is resolved to its real object first.
     */
    private void fixColumnIds(OdiDataStore newDs, boolean isMaterialized)
    {
        OdiDataStore oldRefDs = null;
        OdiDataStore oldDs = null;
        OdiDataStore nDs = newDs;

        try
        {
            IModelObject oldRefModel = null;
            // The old side is the shortcut datastore when the reference has one, otherwise the
            // real datastore. oldRefDs feeds the column matching and oldDs feeds the key matching.
            oldRefModel = this.mMapReference.getReferencedShortcutObject();
            if ((oldRefModel != null) && (oldRefModel instanceof OdiDataStore))
            {
                oldRefDs = (OdiDataStore)oldRefModel;
            }
            IModelObject oldModel = null;
            oldModel = this.mMapReference.getReferencedObject();
            if ((oldModel != null) && (oldModel instanceof OdiDataStore))
            {
                oldDs = (OdiDataStore)oldModel;
                if (oldRefDs == null)
                {
                    // With no shortcut on the old side, the real datastore also serves as
                    // oldRefDs, so column matching still has an old name and id to work with.
                    oldRefDs = oldDs;
                }
            }

            // On de-materialize the incoming object is a shortcut, so its real datastore supplies
            // the FCO id given to references that cannot be resolved. If the lookups above throw
            // first, nDs stays as newDs.
            if (isMaterialized == false)
            {
                nDs = newDs.getRealObject();
            }
        }
        catch (AdapterException ae)
        {
            ae.printStackTrace();
        }

        // These two ids decide which column references belong to this datastore: a reference's FCO
        // id must equal one of them.
        Number oldRefDsInternalId = null;
        if (oldRefDs != null)
        {
            oldRefDsInternalId = oldRefDs.getBigNumericId();
        }

        Number newDsInternalId = null;
        if (newDs != null)
        {
            newDsInternalId = newDs.getBigNumericId();
        }

        Number logicalSchemaId = null;
        String logicalSchemaGuid = null;
        String logicalSchemaName = null;

        String oldLogicalSchemaName = null;
        String oldLogicalSchemaGuid = null;
        Number oldLogicalSchemaId = null;
        OdiLogicalSchema nLschema = null;
        // On materialize, the old and new datastores' model logical schemas are compared.
        // logicalSchemaId and logicalSchemaName are set only when both schemas exist and their
        // global ids differ, and logicalSchemaId then acts as the switch for rewiring logical
        // schema references below.
        if (isMaterialized == true)
        {
            // Materialize
            OdiLogicalSchema oLschema = oldRefDs.getModel()
                    .getLogicalSchema();
            nLschema = newDs.getModel().getLogicalSchema();

            if ((oLschema != null) && (nLschema != null))
            {
                oldLogicalSchemaGuid = oLschema.getGlobalId();
                oldLogicalSchemaName = oLschema.getName();
                oldLogicalSchemaId = oLschema.getBigNumericId();
                logicalSchemaGuid = nLschema.getGlobalId();
                if (!oldLogicalSchemaGuid.equals(logicalSchemaGuid))
                {
                    logicalSchemaId = nLschema.getLogicalSchemaId();
                    logicalSchemaName = nLschema.getName();
                }
            }
        }

        // Groups of references to re-bind, keyed by qualified name. Several references can share
        // one key, hence the lists. Insertion order is kept, so unresolved groups are reset in the
        // order they were found.
        LinkedHashMap<String, List<MapReference>> mapRefMap = new LinkedHashMap<String, List<MapReference>>();
        LinkedHashMap<String, List<MapReference>> keyMapRefMap = new LinkedHashMap<String, List<MapReference>>();

        List<MapReference> refs = null;
        // Only a Mapping or a ReusableMapping owner yields references. For any other owner refs
        // stays null, no reference is collected, and the column and key passes below find nothing
        // to re-bind.
        IOdiEntity obj = getConsumerEntity();
        if (obj instanceof Mapping)
        {
            Mapping mapping = (Mapping)getConsumerEntity();
            refs = mapping.internalGetAllReferences();
        }

        else
            if (obj instanceof ReusableMapping)
            {
                ReusableMapping mapping = (ReusableMapping)getConsumerEntity();
                refs = mapping.internalGetAllReferences();
            }

        if (refs != null)
        {
            // One pass over all references sorts them by domain type: columns of this datastore,
            // logical schemas to rewire immediately, and keys of the old datastore.
            for (MapReference ref : refs)
            {

                String interfaceClassName = ref.getDomainInterfaceType();
                if (ObjectAdapterBase.isTypeEquals(
                        ObjectAdapterBase.COLUMN_TYPE_FULLNAME, interfaceClassName))
                {

                    // A column reference counts only if its FCO id matches the new or the old
                    // datastore. References without an FCO id, or tied to other datastores, are
                    // skipped.
                    Number refFCOInternalId = ref.getFCOBigNumericId();
                    if ((refFCOInternalId != null))
                    {
                        if (refFCOInternalId.equals(newDsInternalId)
                                || refFCOInternalId.equals(oldRefDsInternalId))
                        {
                            // Keyed by the full qualified name, which the column pass below
                            // rebuilds from datastore name plus column name.
                            List<MapReference> mlist = mapRefMap.get(ref
                                    .getFullQualifiedName());
                            if (mlist == null)
                            {
                                mlist = new ArrayList<MapReference>(1);
                                mapRefMap.put(ref.getFullQualifiedName(), mlist);
                            }
                            mlist.add(ref);
                        }
                    }
                }
                else
                    if (ObjectAdapterBase.isTypeEquals(
                            ObjectAdapterBase.LOGICALSCHEMA_TYPE_FULLNAME,
                            interfaceClassName))
                    {
                        String refObjectGlobalId = ref.getRefObjectGlobalId();
                        // Logical schema references are rewired only when the materialize
                        // comparison above found a changed schema, and only those that still point
                        // at the old schema's global id.
                        if ((logicalSchemaId != null) && (refObjectGlobalId != null))
                        {
                            if (refObjectGlobalId.equals(oldLogicalSchemaGuid))
                            {
                                // Staging locations are renamed only for a Mapping owner, because
                                // setDeploySpecStagingLocation reads a Mapping's physical designs.
                                ref.setReferencedObject(nLschema);
                                if (this.getConsumerEntity() instanceof Mapping)
                                {
                                    // get and update staging locations, if any
                                    setDeploySpecStagingLocation(
                                            (Mapping)this.getConsumerEntity(),
                                            oldLogicalSchemaName, logicalSchemaName);
                                }

                            }
                        }
                    }
                    else
                        if (ObjectAdapterBase.isTypeEquals(
                                ObjectAdapterBase.KEY_TYPE_FULLNAME, interfaceClassName))
                        {
                            // A key reference is kept only if its qualified name equals that of a
                            // key on the old real datastore. It is then stored under that shared
                            // name.
                            String refKeyQualifiedName = ref.getQualifiedName();

                            Collection<OdiKey> keys = oldDs.getRealObject().getKeys();
                            if (keys != null)
                            {
                                for (OdiKey key : keys)
                                {
                                    String kqname = key.getQualifiedName();
                                    if ((kqname != null) && kqname.equals(refKeyQualifiedName))
                                    {
                                        List<MapReference> mlist = keyMapRefMap.get(refKeyQualifiedName);
                                        if (mlist == null)
                                        {
                                            mlist = new ArrayList<MapReference>(1);
                                            keyMapRefMap.put(kqname, mlist);
                                        }
                                        mlist.add(ref);
                                    }
                                }
                            }

                        }

            }
        }

        // Records which mapRefMap keys were matched to a column of the new datastore, so the
        // unmatched groups can be reset afterwards.
        Set<String> usedSet = new HashSet<String>();
        //check column by hashing

        List<OdiColumn> cols = newDs.getRealObject().getColumns();
        if (cols != null)
        {
            for (OdiColumn col : cols)
            {
                String qualifiedName = col.getQualifiedName();
                if (oldRefDs != null)
                {
                    // Tries the old datastore's name first. For example, if
                    // oldRefDs.getQualifiedName() returns "M1.CUST" and the column is named "ID",
                    // the first key looked up is "M1.CUST.ID"; the column's own qualified name is
                    // used only when there is no oldRefDs.
                    qualifiedName = oldRefDs.getQualifiedName() + "." + col.getName(); //old qualified name
                }
                List<MapReference> mref = null;
                if (qualifiedName != null)
                {
                    mref = mapRefMap.get(qualifiedName);
                }

                // Falls back to the new datastore's name, e.g. "M2.CUST.ID", for references that
                // were already written against the new datastore.
                if (mref == null)
                {
                    qualifiedName = newDs.getQualifiedName() + "." + col.getName(); // new qualified name
                    mref = mapRefMap.get(qualifiedName);
                }

                if (mref != null)
                {
                    // Stores whichever of the two keys actually matched, so it is always a real
                    // mapRefMap key and the reset loop below can test membership directly.
                    usedSet.add(qualifiedName);
                    for (MapReference mr : mref)
                    {
                        mr.setReferencedObject(col);
                        // A column reference's qualified name is set to the bare column name,
                        // whereas key references below get the key's full qualified name.
                        String newQualifiedName = col.getName() //new QName
                        ;
                        mr.setQualifiedName(newQualifiedName);

                        // Only on materialize are matched column references moved onto the new
                        // datastore's id. On de-materialize they keep their existing FCO id.
                        if (isMaterialized)
                        {
                            mr.setFCONumericId(nDs.getBigNumericId());
                        }
                    }
                }

            }
        }

        // check usedSet against the mapRefMap for any mapRefMap is not resolved, reset fco id & refObjectBigNumericId
        if (usedSet.size() < mapRefMap.size())
        {
            // usedSet holds only mapRefMap keys, so a smaller size means at least one group found
            // no column of that name in the new datastore. For example, 3 groups with 2 used
            // leaves one group whose references are reset.
            Iterator<Map.Entry<String, List<MapReference>>> entryIterator = mapRefMap.entrySet().iterator();
            while (entryIterator.hasNext())
            {
                Map.Entry<String, List<MapReference>> entry = entryIterator.next();
                String key = entry.getKey();
                if (!usedSet.contains(key))
                {
                    List<MapReference> list = entry.getValue();
                    for (MapReference mr : list)
                    {
                        mr.setRefObjectGlobalId(null);
                        mr.setRefObjectBigNumericId(null);
                        // Unmatched references lose their target ids but stay attached to the
                        // datastore that is now referenced.
                        mr.setFCONumericId(nDs.getBigNumericId());
                    }

                }
            }
        }

        // Keys
        Collection<OdiKey> keys = newDs.getRealObject().getKeys();
        // Keys are matched the same way as columns, except that the old prefix comes from the real
        // datastore oldDs rather than from the shortcut.
        if (keys != null)
        {
            for (OdiKey key : keys)
            {
                String qualifiedName = key.getQualifiedName();
                if (oldDs != null)
                {
                    // For example, oldDs named "M1.CUST" and a key named "PK" gives the lookup key
                    // "M1.CUST.PK". Unlike columns, key references with no match are left as they
                    // are.
                    qualifiedName = oldDs.getQualifiedName() + "." + key.getName();
                }
                List<MapReference> mref = null;
                if (qualifiedName != null)
                {
                    mref = keyMapRefMap.get(qualifiedName);
                }
                if (mref == null)
                {
                    qualifiedName = newDs.getQualifiedName() + "." + key.getName();
                    mref = keyMapRefMap.get(qualifiedName);
                }
                if (mref != null)
                {
                    for (MapReference mr : mref)
                    {
                        mr.setReferencedObject(key);
                        mr.setQualifiedName(key.getQualifiedName());
                    }
                }
            }
        }

    }

    /**
     * Collects a component's attributes from its input connector points, then its output connector
     * points, into a map keyed by attribute qualified name. If two attributes share a name, the
     * later one replaces the value but keeps the first one's position in the order. Any failure,
     * checked or not, is rethrown wrapped in a RuntimeException.
     */
    public Map<String, MapAttribute> getAttributes(IMapComponent input)
    {
        Map<String, MapAttribute> inputs = new LinkedHashMap<String, MapAttribute>();
        try
        {
            List<MapAttribute> mapAttributeLst = new ArrayList<MapAttribute>();;
            List<MapConnectorPoint>  icp = input.getInputConnectorPoints();
            for( MapConnectorPoint mapConnectorPoint: icp )
            {
                mapAttributeLst.addAll(mapConnectorPoint.getAttributes());
            }
            icp = input.getOutputConnectorPoints();
            for( MapConnectorPoint mapConnectorPoint: icp )
            {
                mapAttributeLst.addAll(mapConnectorPoint.getAttributes());
            }
            for (MapAttribute mapAttribute : mapAttributeLst)
            {
                mapAttribute.getMapRootContainer();
                inputs.put(mapAttribute.getQualifiedName(), mapAttribute);
            }
            return inputs;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Fills the three caller-supplied maps with the reusable mapping's components by name,
     * connector points by full name and expressions by qualified name, and returns the attributes
     * of its INPUTSIGNATURE and OUTPUTSIGNATURE components keyed by qualified name. Returns null
     * when reusableMapping is null, before any map is touched.
     */
    private Map<String, MapAttribute> getReusableMappingAttributes(
            ReusableMapping reusableMapping, 
            Map<String, IMapComponent> mapCompMap, 
            Map<String, MapConnectorPoint> mapConnectorPointMap,
            Map<String, MapExpression> mapExpressionMap)
    {
        try
        {
            if (reusableMapping == null) { return null; }

            // The owner is assumed to be a MapRootContainer; fixAttributeCompIds relies on the
            // same cast.
            MapRootContainer mapping = (MapRootContainer)this.getConsumerEntity();
            List<IMapComponent> mclist = mapping.getAllComponents();
            for (IMapComponent mc : mclist)
            {
                // Components of the owner that are bound to a reusable mapping are added first, so
                // they can be matched by name when the owner references them.
                if (mc.getBoundObject() instanceof ReusableMapping)
                {
                    mapCompMap.put(mc.getName(), mc);
                }
            }

            // Components are read from the real reusable mapping, so a shortcut argument still
            // yields the components of its base.
            ReusableMapping rm = reusableMapping.getRealObject();

            List<IMapComponent> mclist1 = rm.getAllComponents();

            for (IMapComponent mc1 : mclist1)
            {
                String mcName = mc1.getName();
                // A component of the reusable mapping replaces an owner component with the same
                // name in mapCompMap.
                mapCompMap.put( mcName, mc1 );
                List<MapConnectorPoint> cplist = mc1.getConnectorPoints();
                for (MapConnectorPoint cp : cplist)
                {
                    mapConnectorPointMap.put( cp.getFullName(), cp );
                }
                List<MapExpression> exprs = null;

                try
                {
                    // If a component's expressions cannot be read, the error is printed and only
                    // that component's expressions are missing from the map.
                    exprs = mc1.getAllExpressions();
                }
                catch(MappingException me)
                {
                    me.printStackTrace();
                }
                if (exprs != null)
                {
                    for (MapExpression expr : exprs)
                    {
                        mapExpressionMap.put(expr.getQualifiedName(), expr);
                    }
                }
            }

        }
        catch (MapComponentException me)
        {
            me.printStackTrace();
        }
        catch (AdapterException ae)
        {
            ae.printStackTrace();
        }

        // The signature attributes are gathered separately from the map-filling step above, so a
        // failure there (printed) still lets this part run.
        Map<String, MapAttribute> maps = new LinkedHashMap<String, MapAttribute>();

        List<IMapComponent> inputs = new ArrayList<IMapComponent>();
        try
        {
            // Resolves to the real object again before asking for components of a given type.
            if( reusableMapping != null)
                reusableMapping = reusableMapping.getRealObject();
            if( reusableMapping != null)
                inputs = reusableMapping.getAllComponentsOfType("INPUTSIGNATURE");
            
            if( inputs != null )
            for (IMapComponent input : inputs)
            {
                maps.putAll( getAttributes(input ));
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        
        List<IMapComponent> outputs = new ArrayList<IMapComponent>();
        try
        {
            if( reusableMapping != null)
                reusableMapping = reusableMapping.getRealObject();
            if( reusableMapping != null)
                outputs = reusableMapping.getAllComponentsOfType("OUTPUTSIGNATURE");
            
            // Output attributes are added after input ones, so an output attribute replaces an
            // input attribute with the same qualified name.
            for( IMapComponent output: outputs )
            {
                maps.putAll( getAttributes(output ));
            }
            return maps;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
       
    }

    /*
     * find all datastores used by RM's
     */
    private static void getAllDatastores(ReusableMapping pMapping, Map<String, OdiDataStore> pDatastoreMap, boolean pIsDeMaterialized)
    {
        // Walks the reusable mapping's references and records every datastore under its global id,
        // recursing into nested reusable mappings that are referenced directly. On the materialize
        // path the real object is walked; on de-materialize the mapping is walked as given.
        if (pMapping == null) { return; }
        if (pIsDeMaterialized == false)
        {
            pMapping = pMapping.getRealObject();
        }

        if (pMapping == null) { return; }

        List<MapReference> refList = pMapping.internalGetAllReferences();

        for (MapReference ref : refList)
        {
            String type = ref.getDomainInterfaceType();
            if (ObjectAdapterBase.isTypeEquals(
                    ObjectAdapterBase.DATASTORE_TYPE_FULLNAME, type))
            {
                try
                {
                    // A datastore reached through a shortcut is recorded as the shortcut itself;
                    // the real datastore is used only when there is no shortcut.
                    OdiDataStore ds = (OdiDataStore)ref.getReferencedShortcutObject();
                    if (ds == null)
                    {
                        ds = (OdiDataStore)ref.getReferencedObject();
                    }
                    // Keyed by global id, so a datastore referenced twice is stored once.
                    pDatastoreMap.put(ds.getGlobalId(), ds);
                }
                catch (AdapterException ae)
                {
                }
            }
            else
                if (ObjectAdapterBase.isTypeEquals(
                        ObjectAdapterBase.REUSABLE_MAPPING_TYPE_FULLNAME, type))
                {

                    try
                    {
                        ReusableMapping rm = (ReusableMapping)ref
                                .getReferencedShortcutObject();
                        // Only directly referenced reusable mappings are descended into. A nested
                        // mapping reached through a shortcut contributes none of its datastores,
                        // and a lookup error silently drops that branch.
                        if (rm == null)
                        {
                            rm = (ReusableMapping)ref.getReferencedObject();
                            getAllDatastores(rm, pDatastoreMap, pIsDeMaterialized);
                        }
                    }
                    catch (AdapterException ae)
                    {
                    }
                }
        }
    }

    /*
     * find if there are changes for logicalchema of data stores for all sub rm's
     */
    public static Map<String, OdiLogicalSchema> findRMLogicalSchema(
            ReusableMapping pOldMapping, ReusableMapping pNewMapping,
            boolean pIsDeMaterialized)
    {
        // Builds a map from an old logical schema global id to the logical schema that should
        // replace it, by pairing the datastores of the two reusable mappings through their
        // shortcut origin. Returns null if either mapping is null.
        if ((pOldMapping == null) || (pNewMapping == null)) { return null; }

        Map<String, OdiLogicalSchema> lsmap = new HashMap<String, OdiLogicalSchema>();
        Map<String, OdiDataStore> oldDsMap = new HashMap<String, OdiDataStore>();
        Map<String, OdiDataStore> newDsMap = new HashMap<String, OdiDataStore>();

        // When materializing between two objects that resolve to the same real mapping there is
        // nothing to compare, and an empty map is returned.
        if ((pIsDeMaterialized == true)
                || (pOldMapping.getRealObject() != pNewMapping.getRealObject()))
        {

            getAllDatastores(pOldMapping, oldDsMap, pIsDeMaterialized);
            getAllDatastores(pNewMapping, newDsMap, pIsDeMaterialized);

            Map<String, OdiDataStore> nDsMap = newDsMap;
            Map<String, OdiDataStore> oDsMap = oldDsMap;
            // On de-materialize the roles swap: the loop walks the old mapping's datastores and
            // looks up their counterparts among the new mapping's, since here the old side holds
            // the plain datastores.
            if (pIsDeMaterialized)
            {
                nDsMap = oldDsMap;
                oDsMap = newDsMap;
            }

            Set<Map.Entry<String, OdiDataStore>> dset = nDsMap.entrySet();
            Iterator<Map.Entry<String, OdiDataStore>> dit = dset.iterator();

            while (dit.hasNext())
            {
                Map.Entry<String, OdiDataStore> dentry = dit.next();
                OdiDataStore ds = dentry.getValue();
                // The counterpart's key is the original global id: the shortcut's origin tag when
                // set, otherwise the global id of the datastore's shortcut origin object.
                // Datastores with neither are skipped.
                String origGuid = ds.getShortcutOrigTag();
                if (origGuid == null)
                {
                    // this is not shortcut
                    OdiDataStore origDs = ds.getShortcutOrigObject();
                    if (origDs != null)
                    {
                        origGuid = origDs.getGlobalId();
                    }
                }

                if (origGuid != null) //orig GUID found
                {
                    // No datastore with that origin on the other side means no counterpart, and
                    // the loop moves on.
                    OdiDataStore oldDs = oDsMap.get(origGuid);
                    if (oldDs == null)
                    { //orig OdiDataStore not found
                        continue;
                    }

                    // check logicalSchema
                    OdiLogicalSchema oLschema = oldDs.getModel()
                            .getLogicalSchema();
                    OdiLogicalSchema nLschema = ds.getModel()
                            .getLogicalSchema();

                    if ((oLschema != null) && (nLschema != null))
                    {
                        String oguid = oLschema.getGlobalId();
                        String nguid = nLschema.getGlobalId();
                        // Only a changed schema is recorded; equal global ids add nothing.
                        if (!oguid.equals(nguid))
                        {
                            // Both branches key the map by the old mapping's schema id and store
                            // the new mapping's schema. For example, on materialize old schema
                            // "G1" and new schema S2 gives G1→S2; on de-materialize the loop
                            // variables are swapped, so nguid is the old side's id and the result
                            // has the same shape.
                            if (pIsDeMaterialized)
                            {
                                lsmap.put(nguid, oLschema);
                            }
                            else
                            {
                                lsmap.put(oguid, nLschema);
                            }
                        }
                    }
                }

            }
        }

        return lsmap;

    }

    /**
     * Re-ids the owner's attribute, expression, component and connector point references that
     * belong to the old or new reusable mapping, matching them by their name relative to the
     * mapping. Returns a two-slot array: slot 0 is the logical schema replacement map and slot 1
     * the nested reusable mapping replacement map, both later handed to fixReusableChildMapRef.
     */
    private Object[] fixAttributeCompIds(ReusableMapping reusableMapping,
            boolean pIsDeMaterialized)
    {
        ReusableMapping oldRefRM = null;
        ReusableMapping oldRM = null;
        ReusableMapping newRM = reusableMapping;

        String oldRMName = null;
        String newRMName = null;

        Object[] mapList = new Object[2];

        // Defaults to an empty name when there is no old reference, and is reset to empty when the
        // old mapping has no qualified name.
        String oldRefRMName = "";

        try
        {
            // As in fixColumnIds, the shortcut on the old side wins and the real reusable mapping
            // is the fallback for oldRefRM, while oldRM is always the real one.
            IModelObject oldRefModel = this.mMapReference.getReferencedShortcutObject();
            if ((oldRefModel != null) && (oldRefModel instanceof ReusableMapping))
            {
                oldRefRM = (ReusableMapping)oldRefModel;
            }
            IModelObject oldModel = null;
            oldModel = this.mMapReference.getReferencedObject();
            if ((oldModel != null) && (oldModel instanceof ReusableMapping))
            {
                oldRM = (ReusableMapping)oldModel;
                if (oldRefRM == null)
                {
                    oldRefRM = oldRM;
                }
            }

        }
        catch (AdapterException ae)
        {
            ae.printStackTrace();
        }

        // find logicalschema changes from re-used Reusable Mapping
        Map<String, OdiLogicalSchema> lsmap = null;

        // On de-materialize the incoming object is a shortcut, so the comparison is made against
        // its base object rather than the shortcut.
        if (pIsDeMaterialized == true)
        {
            lsmap = findRMLogicalSchema(oldRM, newRM
                    .getShortcutBaseObject(), pIsDeMaterialized);
        }
        else
        {
            lsmap = findRMLogicalSchema(oldRM, newRM, pIsDeMaterialized);
        }
        // Stored before any reference is changed, so the schema map reflects the state before the
        // re-point.
        mapList[0] = lsmap;

        Number oldRefRMInternalId = null;
        if (oldRefRM != null)
        {
            oldRefRMInternalId = oldRefRM.getBigNumericId();
            oldRefRMName = oldRefRM.getQualifiedName();
            if (oldRefRMName == null)
            {
                oldRefRMName = "";
            }
        }

        Number newRMInternalId = null;
        if (newRM != null)
        {
            newRMInternalId = newRM.getBigNumericId();
            newRMName = newRM.getQualifiedName();
        }

        if (oldRM != null)
        {
            oldRMName = oldRM.getQualifiedName();
        }

        // Four groups, one per domain type, each keyed by full qualified name. The LinkedHashMap
        // keeps the references' original order.
        HashMap<String, List<MapReference>> mapRefMap = new LinkedHashMap<String, List<MapReference>>();
        HashMap<String, List<MapReference>> mapRefExprMap = new LinkedHashMap<String, List<MapReference>>();

        HashMap<String, List<MapReference>> mapRefComponentAMap = new LinkedHashMap<String, List<MapReference>>();
        HashMap<String, List<MapReference>> mapRefConnectorPointAMap = new LinkedHashMap<String, List<MapReference>>();

        // all mapping references..
        MapRootContainer mapping = (MapRootContainer)getConsumerEntity();

        List<MapReference> refs = mapping.internalGetAllReferences();

        for (MapReference ref : refs)
        {

            String interfaceClassName = ref.getDomainInterfaceType();
            Number refFCOInternalId = ref.getFCOBigNumericId();
            // References without an FCO id are ignored, and the four branches accept only
            // references whose FCO id is the new or the old reusable mapping's id.
            if (refFCOInternalId != null)
            {
                // Mapping Attribute
                if (ObjectAdapterBase.isTypeEquals(
                        ObjectAdapterBase.MAP_ATTRIBUTE_TYPE_FULLNAME, interfaceClassName))
                {
                    if (refFCOInternalId.equals(newRMInternalId)
                            || refFCOInternalId.equals(oldRefRMInternalId))
                    {
                        List<MapReference> mlist = mapRefMap.get(ref.getFullQualifiedName());
                        if (mlist == null)
                        {
                            mlist = new ArrayList<MapReference>(1);
                            mapRefMap.put(ref.getFullQualifiedName(), mlist);
                        }
                        mlist.add(ref);
                    }
                }
                else

                    // Mapping Expression
                    if (ObjectAdapterBase.isTypeEquals(
                            ObjectAdapterBase.MAP_EXPRESSION_TYPE_FULLNAME,
                            interfaceClassName))
                    {
                        if (refFCOInternalId.equals(newRMInternalId)
                                || refFCOInternalId.equals(oldRefRMInternalId))
                        {
                            List<MapReference> mlist = mapRefExprMap.get(ref
                                    .getFullQualifiedName());
                            if (mlist == null)
                            {
                                mlist = new ArrayList<MapReference>(1);
                                mapRefExprMap.put(ref.getFullQualifiedName(), mlist);
                            }
                            mlist.add(ref);
                        }
                    }
                    else

                        // Component
                        if (ObjectAdapterBase.isTypeEquals(
                                ObjectAdapterBase.MAP_COMPONENT_TYPE_FULLNAME,
                                interfaceClassName))
                        {
                            if (refFCOInternalId.equals(newRMInternalId)
                                    || refFCOInternalId.equals(oldRefRMInternalId))
                            {
                                List<MapReference> mlist = mapRefComponentAMap.get(ref
                                        .getFullQualifiedName());
                                if (mlist == null)
                                {
                                    mlist = new ArrayList<MapReference>(1);
                                    mapRefComponentAMap.put(ref.getFullQualifiedName(),
                                            mlist);
                                }
                                mlist.add(ref);
                            }
                        }
                        else

                            // ConnectorPoint
                            if (ObjectAdapterBase.isTypeEquals(
                                    ObjectAdapterBase.MAP_CONNECTOR_POINT_TYPE_FULLNAME,
                                    interfaceClassName))
                            {
                                if (refFCOInternalId.equals(newRMInternalId)
                                        || refFCOInternalId.equals(oldRefRMInternalId))
                                {
                                    List<MapReference> mlist = mapRefConnectorPointAMap
                                            .get(ref.getFullQualifiedName());
                                    if (mlist == null)
                                    {
                                        mlist = new ArrayList<MapReference>(1);
                                        mapRefConnectorPointAMap.put(ref
                                                .getFullQualifiedName(), mlist);
                                    }
                                    mlist.add(ref);
                                }
                            }

            }
        }

        Map<String, MapExpression> mapExpressions = new LinkedHashMap<String, MapExpression>();
        Map<String, IMapComponent> mapComps = new LinkedHashMap<String, IMapComponent>();
        Map<String, MapConnectorPoint> mapConnectPoint = new LinkedHashMap<String, MapConnectorPoint>();
        // Besides returning the signature attributes, this fills mapComps, mapConnectPoint and
        // mapExpressions, which the component, connector point and expression passes below look
        // up.
        Map<String, MapAttribute> maps = getReusableMappingAttributes(
                reusableMapping,
                mapComps, mapConnectPoint, mapExpressions);

        Set<Map.Entry<String, List<MapReference>>> dset = mapRefMap.entrySet();
        Iterator<Map.Entry<String, List<MapReference>>> dit = dset.iterator();

        while (dit.hasNext())
        {
            Map.Entry<String, List<MapReference>> dentry = dit.next();
            List<MapReference> mapRef = dentry.getValue();
            String key = dentry.getKey();

            String partkey = key;
            // Strips the old mapping's name plus one separator character from the front of the
            // key. For example, with oldRefRMName "P.RM1", the key "P.RM1.X.Y" becomes "X.Y". A
            // key that does not start with that name is looked up unchanged.
            int index = key.indexOf(oldRefRMName, 0);
            if (index == 0)
            {
                partkey = key.substring(oldRefRMName.length() + 1);
            }

            MapAttribute mapAttr = maps.get(partkey);
            // If nothing matched, the same stripping is tried with the new mapping's name, for
            // references already written against the new mapping.
            if (mapAttr == null)
            {
                index = key.indexOf(newRMName, 0);
                if (index == 0)
                {
                    partkey = key.substring(newRMName.length() + 1);
                    mapAttr = maps.get(partkey);
                }
            }

            if ((mapRef != null) && (mapAttr != null))
            {
                for (MapReference mr : mapRef)
                {
                    // A matched reference takes the attribute's global and numeric ids, and its
                    // FCO becomes the new mapping. Unmatched references are left unchanged.
                    mr.setRefObjectGlobalId(mapAttr.getGlobalId());
                    mr.setRefObjectBigNumericId(mapAttr.getBigNumericId());
                    mr.setFCONumericId(newRM.getBigNumericId());
                }
            }

        }

        // Map Expression
        Set<Map.Entry<String, List<MapReference>>> eset = mapRefExprMap.entrySet();
        Iterator<Map.Entry<String, List<MapReference>>> eit = eset.iterator();

        while (eit.hasNext())
        {
            Map.Entry<String, List<MapReference>> eentry = eit.next();
            List<MapReference> mapRef = eentry.getValue();
            String key = eentry.getKey();

            String partkey = key;

            // Expressions use the same two-step prefix matching as attributes, against the
            // qualified names collected from the mapping's components.
            int index = key.indexOf(oldRefRMName, 0);
            if (index == 0)
            {
                partkey = key.substring(oldRefRMName.length() + 1);
            }

            MapExpression mapExpr = mapExpressions.get(partkey);

            if (mapExpr == null)
            {
                index = key.indexOf(newRMName, 0);
                if (index == 0)
                {
                    partkey = key.substring(newRMName.length() + 1);
                    mapExpr = mapExpressions.get(partkey);
                }
            }

            if ((mapRef != null) && (mapExpr != null))
            {
                for (MapReference mr : mapRef)
                {
                    mr.setRefObjectGlobalId(mapExpr.getGlobalId());
                    mr.setRefObjectBigNumericId(mapExpr.getBigNumericId());
                    mr.setFCONumericId(newRM.getBigNumericId());
                }
            }
        }

        // Map Component
        Set<Map.Entry<String, List<MapReference>>> dset1 = mapRefComponentAMap.entrySet();
        Iterator<Map.Entry<String, List<MapReference>>> dit1 = dset1.iterator();

        while (dit1.hasNext())
        {
            Map.Entry<String, List<MapReference>> dentry1 = dit1.next();
            List<MapReference> mapRef = dentry1.getValue();
            String key = dentry1.getKey();

            String partkey = key;

            // reference name
            int index = key.indexOf(oldRefRMName, 0);
            // The component map also holds the owner's components that are bound to reusable
            // mappings, so component references can match those as well as components inside the
            // mapping.
            if (index == 0)
            {
                partkey = key.substring(oldRefRMName.length() + 1);
            }

            IMapComponent mapComp = mapComps.get(partkey);

            if (mapComp == null)
            {
                index = key.indexOf(newRMName, 0);
                if (index == 0)
                {
                    partkey = key.substring(newRMName.length() + 1);
                }
            }

            // After this lookup, partkey is the old-prefix strip, or the new-prefix strip when the
            // old one found nothing and the key starts with the new name.
            mapComp = mapComps.get(partkey);
            
            if (mapComp == null)
            {
                index = key.indexOf(newRMName, 0);
                if (index == 0)
                {
                    partkey = key.substring(newRMName.length() + 1);
                }
            }

            mapComp = mapComps.get(partkey);
            
            if ((mapRef != null) && (mapComp != null))
            {
                for (MapReference mr : mapRef)
                {
                    mr.setRefObjectGlobalId(mapComp.getGlobalId());
                    mr.setRefObjectBigNumericId(mapComp.getBigNumericId());
                    mr.setFCONumericId(newRM.getBigNumericId());
                }
            }

        }

        // Connector Point
        Set<Map.Entry<String, List<MapReference>>> dset2 = mapRefConnectorPointAMap
                .entrySet();
        Iterator<Map.Entry<String, List<MapReference>>> dit2 = dset2.iterator();

        while (dit2.hasNext())
        {
            Map.Entry<String, List<MapReference>> dentry2 = dit2.next();
            List<MapReference> mapRef = dentry2.getValue();
            String key = dentry2.getKey();

            String partkey = key;

            // Connector points are matched against their full names as collected from every
            // component of the mapping.
            int index = key.indexOf(oldRefRMName, 0);
            if (index == 0)
            {
                partkey = key.substring(oldRefRMName.length() + 1);
            }

            MapConnectorPoint connectorPoint = mapConnectPoint.get(partkey);

            if (connectorPoint == null)
            {
                index = key.indexOf(newRMName, 0);
                if (index == 0)
                {
                    partkey = key.substring(newRMName.length() + 1);
                    connectorPoint = mapConnectPoint.get(partkey);
                }
            }

            if ((mapRef != null) && (connectorPoint != null))
            {
                for (MapReference mr : mapRef)
                {
                    mr.setRefObjectGlobalId(connectorPoint.getGlobalId());
                    mr.setRefObjectBigNumericId(connectorPoint.getBigNumericId());
                    mr.setFCONumericId(newRM.getBigNumericId());
                }
            }
        }

        // Reusable Mappings in case some were shortcuted or not shortcuted
        Map<String, ReusableMapping> rmMap = null;
        // Nested reusable mappings are paired the same way as logical schemas, with the
        // de-materialize side again compared against the shortcut's base object.
        if (pIsDeMaterialized)
        {
            rmMap = findAllReusableMappings(oldRM, newRM
                    .getShortcutBaseObject(), pIsDeMaterialized);
        }
        else
        {
            rmMap = findAllReusableMappings(oldRM, newRM, pIsDeMaterialized);
        }

        // The returned map may be null (a missing old or new mapping) or empty (no pairs found);
        // callers test only for null.
        mapList[1] = rmMap;

        return mapList;
    }

    /**
     * Materialize path: repairs the dependent references first, then points this reference at
     * pShortcutable. Always returns true, even when a repair step has printed an error.
     */
    @Override
    public boolean setShortcutable(IOdiShortcutable pShortcutable)
    {
        Object[] mapList = null;

        String type = this.mMapReference.getDomainInterfaceType();
        // Datastores take the materialize branch of fixColumnIds (true). Reusable mappings pass
        // false because that parameter means de-materialize. Any other type only gets the re-point
        // below.
        if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATASTORE_TYPE_FULLNAME,
                type))
        {
            fixColumnIds((OdiDataStore)pShortcutable, true);
        }
        else
            if (ObjectAdapterBase.isTypeEquals(
                    ObjectAdapterBase.REUSABLE_MAPPING_TYPE_FULLNAME, type))
            {
                mapList = fixAttributeCompIds((ReusableMapping)pShortcutable, false);

            }

        // The repair steps above must run first because they read the reference's old shortcut and
        // real targets, which these setters overwrite.
        if (pShortcutable instanceof IModelObject)
        {
            // A shortcut argument is stored as the shortcut target and its real object as the
            // referenced target. A plain object clears the shortcut target and is stored as both
            // the real target and the source of the name.
            IModelObject scObject = pShortcutable.isShortcut() ? (IModelObject)pShortcutable
                    : null;
            this.mMapReference.setShortcutReferencedObject(scObject);
            IModelObject refObject = (IModelObject)pShortcutable.getRealObject();
            this.mMapReference.setReferencedObject(refObject);
            // The reference's name follows the shortcut when there is one, otherwise the real
            // object.
            if (scObject != null)
            {
                this.mMapReference.setQualifiedName(scObject.getQualifiedName());
            }
            else
            {
                this.mMapReference.setQualifiedName(refObject.getQualifiedName());
            }

        }

        if (mapList != null)
        {
            @SuppressWarnings("unchecked")
            Map<String, OdiLogicalSchema> lsMap = (Map<String, OdiLogicalSchema>)mapList[0];
            @SuppressWarnings("unchecked")
            Map<String, ReusableMapping> rmMap = (Map<String, ReusableMapping>)mapList[1];

            // re-wired to logicalSchemas and ReusableMapping if changed
            if (((rmMap != null) || (lsMap != null))
                    && (pShortcutable instanceof ReusableMapping)
                    && (this.getConsumerEntity() instanceof Mapping))
            {
                // The replacement maps apply only to a Mapping owner re-pointed to a reusable
                // mapping. matObject is null here, so every FCO match comes from rmMap.
                fixReusableChildMapRef((Mapping)this.getConsumerEntity(), null, rmMap,
                        lsMap);
            }

        }

        // The result does not reflect failures inside the repair steps; those are printed and
        // skipped.
        return true;
    }

    /**
     * The owner whose references are scanned and repaired is the reference's root container owner.
     */
    @Override
    public IOdiEntity getConsumerEntity()
    {
        return this.mMapReference.getRootContainerOwner();
    }

    /**
     * De-materialize path: same order as setShortcutable (repair, re-point, apply maps), with the
     * mode flags inverted for both fix methods.
     */
    @Override
    public boolean setShortcutableForDeMaterialize(IOdiShortcutable pShortcutable)
    {
        Object[] mapList = null;

        String type = this.mMapReference.getDomainInterfaceType();
        if (ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATASTORE_TYPE_FULLNAME,
                type))
        {
            // false selects the de-materialize behaviour in fixColumnIds: no logical schema
            // rewiring, and matched column references keep their FCO id.
            fixColumnIds((OdiDataStore)pShortcutable, false);
        }
        else
            if (ObjectAdapterBase.isTypeEquals(
                    ObjectAdapterBase.REUSABLE_MAPPING_TYPE_FULLNAME, type))
            {
                // true makes both pairing helpers walk the mappings as given and compare against
                // the shortcut's base object.
                mapList = fixAttributeCompIds((ReusableMapping)pShortcutable, true);

            }

        if (pShortcutable instanceof IModelObject)
        {
            IModelObject scObject = pShortcutable.isShortcut() ? (IModelObject)pShortcutable
                    : null;
            this.mMapReference.setShortcutReferencedObject(scObject);
            IModelObject refObject = (IModelObject)pShortcutable.getRealObject();
            this.mMapReference.setReferencedObject(refObject);
            if (scObject != null)
            {
                this.mMapReference.setQualifiedName(scObject.getQualifiedName());
            }
            else
            {
                this.mMapReference.setQualifiedName(refObject.getQualifiedName());
            }

        }

        // Applied only after the reference has been re-pointed, exactly as on the materialize
        // path.
        if (mapList != null)
        {
            @SuppressWarnings("unchecked")
            Map<String, OdiLogicalSchema> lsMap = (Map<String, OdiLogicalSchema>)mapList[0];
            @SuppressWarnings("unchecked")
            Map<String, ReusableMapping> rmMap = (Map<String, ReusableMapping>)mapList[1];

            // re-wired to logicalSchemas and ReusableMapping if changed
            if (((rmMap != null) || (lsMap != null))
                    && (pShortcutable instanceof ReusableMapping)
                    && (this.getConsumerEntity() instanceof Mapping))
            {
                fixReusableChildMapRef((Mapping)this.getConsumerEntity(), null, rmMap,
                        lsMap);
            }

        }

        return true;
    }

    /**
     * The consumer reported to the shortcut framework is the map reference itself, not its owning
     * mapping.
     */
    @Override
    public IRepositoryEntity getConsumer()
    {
        return this.mMapReference;
    }

    /**
     * Applies replacement maps to every reference of a mapping. Logical schema references whose
     * target global id is a key of lsMap are rewired to the mapped schema. Other references whose
     * FCO global id matches matObject or a key of rmMap are re-bound, by qualified name, to the
     * same-named object in that reusable mapping's real object.
     */
    public static void fixReusableChildMapRef(Mapping mapping,
            ReusableMapping matObject, Map<String, ReusableMapping> rmMap,
            Map<String, OdiLogicalSchema> lsMap)
    {
        // all mapping references..

        List<MapReference> refs = mapping.internalGetAllReferences();

        for (MapReference ref : refs)
        {

            String interfaceClassName = ref.getDomainInterfaceType();

            // With lsMap null, logical schema references fall through to the FCO branch below
            // instead of being skipped.
            if ((lsMap != null)
                    && ObjectAdapterBase.isTypeEquals(
                            ObjectAdapterBase.LOGICALSCHEMA_TYPE_FULLNAME,
                            interfaceClassName))
            {
                String refGuid = ref.getRefObjectGlobalId();
                if (refGuid != null)
                {
                    OdiLogicalSchema ls = lsMap.get(refGuid);
                    if (ls != null)
                    {
                        // The old name must be read before the reference is rewired, because it is
                        // the value the staging locations are matched against.
                        String oldName = ref.getReferencedObjectName();
                        ref.setReferencedObject(ls);
                        // get and update staging locations, if any
                        setDeploySpecStagingLocation(mapping, oldName, ls.getName());
                    }
                }
            }
            else
            {

                // References without an FCO global id are not tied to a reusable mapping and are
                // left alone.
                String refFCOGlobalId = ref.getFCOGlobalId();
                if (refFCOGlobalId != null)
                {

                    ReusableMapping rm = null;
                    // matObject takes priority over rmMap when its global id matches the
                    // reference's FCO.
                    if ((matObject != null) && refFCOGlobalId.equals(matObject.getGlobalId()))
                    {
                        rm = matObject;
                    }
                    else
                        if (rmMap != null)
                        {
                            rm = rmMap.get(refFCOGlobalId);
                        }

                    if (rm != null)
                    {
                        // Lookups run against the real reusable mapping, while the FCO id is taken
                        // from rm itself, which may be a shortcut.
                        ReusableMapping rmReal = rm.getRealObject();

                        if (rmReal != null)
                        {
                            // Mapping Attribute
                            String qualifiedName = ref.getQualifiedName();
                            try
                            {

                                if (ObjectAdapterBase.isTypeEquals(
                                        ObjectAdapterBase.MAP_ATTRIBUTE_TYPE_FULLNAME,
                                        interfaceClassName))
                                {
                                    // The attribute is looked up by the reference's stored
                                    // qualified name. No match leaves the reference untouched.
                                    MapAttribute attr = rmReal
                                            .findAttributeByName(qualifiedName);
                                    if (attr != null)
                                    {
                                        // The referenced object is replaced only when the numeric
                                        // id differs, but the FCO id is updated on every match.
                                        if (!ref.getRefObjectBigNumericId().equals(
                                                attr.getBigNumericId()))
                                        {
                                            ref.setReferencedObject(attr);
                                        }
                                        ref.setFCONumericId(rm.getBigNumericId());
                                    }
                                }
                                else

                                    if (ObjectAdapterBase.isTypeEquals(
                                            ObjectAdapterBase.MAP_EXPRESSION_TYPE_FULLNAME,
                                            interfaceClassName))
                                    {
                                        // Expressions are found by qualified name, while
                                        // components and connector points below are found by name;
                                        // the same qualified name string is passed to each lookup.
                                        MapExpression expr = rmReal
                                                .findExpressionByQualifiedName(qualifiedName);
                                        if (expr != null)
                                        {
                                            if (!ref.getRefObjectBigNumericId().equals(
                                                    expr.getBigNumericId()))
                                            {
                                                ref.setReferencedObject(expr);
                                            }
                                            ref.setFCONumericId(rm.getBigNumericId());
                                        }
                                    }
                                    else
                                        if (ObjectAdapterBase.isTypeEquals(
                                                ObjectAdapterBase.MAP_COMPONENT_TYPE_FULLNAME,
                                                interfaceClassName))
                                        {
                                            // Component references follow the same rule: re-bind
                                            // only on an id change, and always move the FCO.
                                            IMapComponent comp = rmReal
                                                    .findComponentByName(qualifiedName);
                                            if (comp != null)
                                            {
                                                if (!ref.getRefObjectBigNumericId()
                                                        .equals(comp.getBigNumericId()))
                                                {
                                                    ref.setReferencedObject(comp);
                                                }
                                                ref.setFCONumericId(rm.getBigNumericId());
                                            }
                                        }
                                        else
                                            if (ObjectAdapterBase
                                                    .isTypeEquals(
                                                            ObjectAdapterBase.MAP_CONNECTOR_POINT_TYPE_FULLNAME,
                                                            interfaceClassName))
                                            {
                                                // Connector points complete the four types handled
                                                // here. References of any other domain type pass
                                                // through untouched.
                                                MapConnectorPoint cpoint = rmReal
                                                        .findConnectorPointByName(qualifiedName);
                                                if (cpoint != null)
                                                {
                                                    if (!ref
                                                            .getRefObjectBigNumericId()
                                                            .equals(cpoint
                                                                    .getBigNumericId()))
                                                    {
                                                        ref.setReferencedObject(cpoint);
                                                    }
                                                    ref.setFCONumericId(rm
                                                            .getBigNumericId());
                                                }
                                            }

                            }
                            catch (MappingException me)
                            {
                                // A lookup failure on one reference is printed and the loop
                                // continues with the next reference.
                                me.printStackTrace();
                            }
                            catch (AdapterException ae)
                            {
                                ae.printStackTrace();
                            }
                        }
                    }

                }
            }
        }
    }

    /*
     * find all ReusableMappings used by RM's
     */
    private static void getAllRMs(ReusableMapping pMapping,
            Map<String, ReusableMapping> pRMMap, boolean pIsDeMaterialized)
    {
        // Collects the reusable mappings referenced by this mapping, keyed by global id. Shortcuts
        // are recorded without descending into them; directly referenced mappings are recorded and
        // then walked in turn.
        if (pMapping == null) { return; }
        if (pIsDeMaterialized == false)
        {
            pMapping = pMapping.getRealObject();
        }

        if (pMapping == null) { return; }

        List<MapReference> refList = pMapping.internalGetAllReferences();

        for (MapReference ref : refList)
        {
            String type = ref.getDomainInterfaceType();
            if (ObjectAdapterBase.isTypeEquals(
                    ObjectAdapterBase.REUSABLE_MAPPING_TYPE_FULLNAME, type))
            {

                try
                {
                    ReusableMapping rm = (ReusableMapping)ref
                            .getReferencedShortcutObject();
                    // A null shortcut means the reference points straight at a real reusable
                    // mapping, whose own nested references are then gathered too.
                    if (rm == null)
                    {
                        rm = (ReusableMapping)ref.getReferencedObject();
                        pRMMap
                                .put(rm.getGlobalId(), rm);
                        // Nested levels always pass false, so below the first level the real
                        // objects are walked, whatever the caller's mode.
                        getAllRMs(rm, pRMMap, false);
                    }
                    else
                    {
                        pRMMap.put(rm.getGlobalId(), rm);
                    }
                }
                catch (AdapterException ae)
                {
                }
            }
        }
    }

    /*
     * find all rm's on Materialize and DeMaterialize scenarios
     */

    public static Map<String, ReusableMapping> findAllReusableMappings(
            ReusableMapping pOldMapping, ReusableMapping pNewMapping,
            boolean pIsDeMaterialized)
    {
        // Pairs the nested reusable mappings of the old and new mappings through their shortcut
        // origin and returns old global id → replacement mapping. Returns null if either argument
        // is null.
        if ((pOldMapping == null) || (pNewMapping == null)) { return null; }

        Map<String, ReusableMapping> rmMap = new HashMap<String, ReusableMapping>();
        Map<String, ReusableMapping> oldRmMap = new HashMap<String, ReusableMapping>();
        Map<String, ReusableMapping> newRmMap = new HashMap<String, ReusableMapping>();

        // As with logical schemas, two objects that resolve to the same real mapping on
        // materialize yield an empty map.
        if ((pIsDeMaterialized == true)
                || (pOldMapping.getRealObject() != pNewMapping.getRealObject()))
        {
            getAllRMs(pOldMapping, oldRmMap, pIsDeMaterialized);
            getAllRMs(pNewMapping, newRmMap, pIsDeMaterialized);

            Map<String, ReusableMapping> nRMMap = newRmMap;
            Map<String, ReusableMapping> oRMMap = oldRmMap;

            // Swapped on de-materialize so the loop walks the old side, as in findRMLogicalSchema.
            if (pIsDeMaterialized)
            {
                nRMMap = oldRmMap;
                oRMMap = newRmMap;
            }

            Set<Map.Entry<String, ReusableMapping>> dset = nRMMap.entrySet();
            Iterator<Map.Entry<String, ReusableMapping>> dit = dset.iterator();

            while (dit.hasNext())
            {
                Map.Entry<String, ReusableMapping> dentry = dit.next();
                ReusableMapping rm = dentry.getValue();
                // The origin key is the shortcut's global id when present, otherwise the global id
                // of the shortcut origin object. Mappings with neither are skipped.
                String orgGuid = rm.getShortcutGlobalId();
                if (orgGuid == null)
                {
                    // this is not shortcut
                    ReusableMapping origRm = rm.getShortcutOrigObject();
                    if (origRm != null)
                    {
                        orgGuid = origRm.getGlobalId();
                    }
                }
                if (orgGuid != null) //orig GUID found
                {
                    ReusableMapping oldRm = oRMMap.get(orgGuid);
                    if (oldRm == null)
                    { //orig ReusableMapping not found
                        continue;
                    }

                    // Both branches key the map by the old side's global id and store the new
                    // side's mapping. For example, on materialize an old "R1" paired with new R2
                    // gives R1→R2, which fixReusableChildMapRef then finds through a reference's
                    // FCO global id.
                    if (pIsDeMaterialized)
                    {
                        rmMap.put(rm.getGlobalId(), oldRm);
                    }
                    else
                    {
                        rmMap.put(oldRm.getGlobalId(), rm);
                    }
                }

            }
        }
        // Empty when nothing paired up, which is different from the null returned for a missing
        // argument.
        return rmMap;
    }

}
