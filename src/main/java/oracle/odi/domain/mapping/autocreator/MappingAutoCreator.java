/*
 * Generates ODI mappings from datastore metadata and reads existing mappings back into chains of
 * attribute pairs. autoCreateMappingIn starts at a target datastore and follows each column's
 * source column to the stores that feed it. It creates one component per store, sets target
 * attribute expressions that name the feeding component and column, and joins sibling sources on
 * their key relationships or with "1=1" cross joins. autoCreateMappingOut walks a
 * MapAttributeConnectorTree from a node up through its parents, creating and wiring one component
 * per step. buildMapAttributeConnectorTree goes the other way: from a mapping's single final
 * target it traces attribute expressions upstream, using join conditions to pair unreached primary
 * keys with foreign keys. Both creation paths get datastore components from createDataStoreFor and
 * filters from buildFilters, and they persist the new Mapping before adding components to it.
 */
package oracle.odi.domain.mapping.autocreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IColumnRelationship;
import oracle.odi.domain.adapter.relational.ICondition;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IDataStoreRelationship;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILocation;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponentHelper;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyException;

import org.eclipse.persistence.jpa.jpql.Assert;

/**
 * This class is to create a map according to certain relationship. 
 * It contains two major methods:
 * autoCreateMappingIn(IOdiEntityManager entityManager, IDataStore store, IFolder folder, IContext context, String mappingName, boolean recurseEnabled)
 * is to build a mapping purely based on relationships inside datastores
 * 
 * autoCreateMappingOut(IOdiEntityManager entityManager, MapAttributeConnectorTree mapTree, IFolder folder, IContext context, String mappingName)
 * is to build a mapping purely according to user setting of mappings from source attributes to 
 * target attributes
 */
public class MappingAutoCreator
 {
    
    /**
     * Written to only when buildDatastoreForTarget meets a datastore that already has a component.
     */
    protected static Logger LOGGER = Logger.getLogger(MappingAutoCreator.class.getName());

    /**
     * 
     * @param entityManager entity manager used to persist the mapper object
     * @param store  Target datastore to build the mapping on
     * @param folder folder to build the new mapper on
     * @param context Context to be used to build the mapper
     * @param mappingName New mapper name
     * @param recurseEnabled if this is to scan source datastores and if those datastores source can also be
     * built upon
     * @return Mapper instance
     * @throws oracle.odi.domain.adapter.AdapterException 
     * @throws oracle.odi.domain.mapping.exception.MappingException 
     */
    public Mapping autoCreateMappingIn(IOdiEntityManager entityManager, IDataStore store, IFolder folder, IContext context,
                                       String mappingName, boolean recurseEnabled) 
    throws AdapterException, oracle.odi.domain.mapping.exception.MappingException {
        // Every argument is checked before any Mapping is created, so a bad argument leaves
        // nothing persisted.
        Assert.isNotNull(entityManager, "entityManager can not be null");
        Assert.isNotNull(store, "store can not be null");
        Assert.isNotNull(folder, "folder can not be null");
        Assert.isNotNull(context, "context can not be null");
        Assert.isNotNull(mappingName, "mappingName can not be null"); 
        
        // The mapping is persisted before any component is created on it.
        Mapping mapping = new Mapping(mappingName, folder, context);
        entityManager.persist(mapping);
        
        // A null compTarget marks storeTarget as the root: it gets no filters, and its direct
        // sources are always expanded even when recurseEnabled is false. The empty map is the
        // visited table shared by the whole recursion.
        buildDatastoreForTarget(entityManager, store, mapping, null, new HashMap<IDataStore, IMapComponent>(), recurseEnabled);
        return mapping;
    }  
        
    /**
     * Returns true as soon as one column has a source column whose table is non-null, the same
     * test buildDatastoreForTarget uses to pick sources; a null store or a store with no such
     * column gives false.
     */
    public boolean isCandidateForMappingIn(IDataStore storeTarget) throws AdapterException 
    {
        if ( storeTarget != null ) {
            for (IColumn column : storeTarget.getColumns()) {
                if ( column.getSourceColumn() != null ) {
                    IDataStore source = column.getSourceColumn().getTable();
                    if ( source != null ) {                      
                        return true;
                    }
                }
            }
        }        
        return false;
    }
    
    // build datastore for the map tree
    private void buildDatastoreForTarget(IOdiEntityManager entityManager, IDataStore storeTarget, Mapping mapping, IMapComponent compTarget, 
                                         Map<IDataStore, IMapComponent> visited, boolean recurseEnabled )                                                                                       
                                         throws oracle.odi.domain.mapping.exception.MappingException, AdapterException   
    {        
        IMapComponent compCreated = null;
        compCreated = createDataStoreFor(mapping, storeTarget);
        // Guards against building the same datastore twice; the map is keyed by IDataStore, so
        // this relies on the store objects' equals and hashCode.
        if(visited.containsKey(storeTarget)) {
            LOGGER.info("OdiDataStore:"+storeTarget.getQualifiedName()+" already have DatastoreComponent created");
            return;
        }
        
        // The store is registered before its columns are scanned, so a cycle back to it (a column
        // sourced from its own table, or A sourced from B sourced from A) finds it in visited and
        // is not expanded again.
        visited.put(storeTarget, compCreated);
        
        // Filters are built only for stores reached through recursion; the root target's
        // conditions are not turned into FILTER components.
        if(compTarget!=null)
            buildFilters(mapping, compCreated);

        // Distinct source stores whose component received at least one attribute expression;
        // joinSiblingSources combines exactly these.
        List<IDataStore> sources = new ArrayList<IDataStore>();
        
        for (IColumn column : storeTarget.getColumns()) {               
            if ( column.getSourceColumn() != null ) {
                IDataStore source = column.getSourceColumn().getTable();
                if ( source != null ) {
                                                                 
                    // The root's direct sources are always expanded, deeper levels only when
                    // recurseEnabled is true. With recurseEnabled false, a source's own sources
                    // get no component unless already visited, so those columns get no expression.
                    if ( (compTarget == null ||
                          recurseEnabled) &&
                        !visited.containsKey(source)) {
                        buildDatastoreForTarget(entityManager, source, mapping, compCreated, visited, recurseEnabled);
                    }
                    // Null when the source was not expanded; equal to compCreated when a column is
                    // sourced from its own table, in which case no self-referencing expression is
                    // set.
                    IMapComponent sourceComp = visited.get(source);                                                              
                    if ( sourceComp != null && !sourceComp.equals(compCreated)) {
                        // The expression is the component name, a dot and the source column name;
                        // a target column fed by column ID of a store whose component is named
                        // CUSTOMERS gets "CUSTOMERS.ID". buildMapAttributeConnectorTree later
                        // reads the text before the first dot as a component name.
                        compCreated.setAttributeExpressionText(column.getName(), 
                                                               sourceComp.getName() + "." + 
                                                               column.getSourceColumn().getName());
                        // Keeps one entry per store even when several columns come from it, so
                        // each source is joined only once.
                        if (!sources.contains(source) ) {
                            sources.add(source);
                        }
                    }
                }
            }
        }
        // Runs after every column is mapped and after all recursive calls return, so each source's
        // own upstream joins and filters are in place before the sources are joined here.
        joinSiblingSources(visited, compCreated, sources);
    }       
    
    /**
     * Adds one FILTER component per condition of the store bound to compCreated, named after the
     * condition and carrying its WHERE-clause text; compCreated must be bound to an IDataStore or
     * the cast fails.
     */
    private void buildFilters(Mapping mapping, IMapComponent compCreated)
        throws AdapterException, MappingException, MapComponentException {
        IDataStore storeTarget = (IDataStore)compCreated.getBoundObject();
        for (ICondition condition : storeTarget.getConditions()) {
            FilterComponent compFilter = (FilterComponent)mapping.createComponent("FILTER", condition.getName());
            compFilter.setFilterCondition(condition.getWhereClauseString());
            // Each filter is connected from the component
            // MapComponentHelper.getLastSourceStackable returns for compCreated, and the helper is
            // queried again for every condition.
            MapComponentHelper.getLastSourceStackable(compCreated).connectTo(compFilter);
        }
        
    }    
        
    // for target datastores find relationship between siblings sources, and 
    // add join between them as necessary
    private void joinSiblingSources(Map<IDataStore, IMapComponent> dsMappedComponents, IMapComponent compCreated, List<IDataStore> sources) 
            throws AdapterException, MappingException, MapComponentException 
    {    
        // Stays null when there are no sources, in which case nothing is connected to compCreated.
        IMapComponent compFinal = null;
        int size = sources.size();
        // A single source needs no join and feeds compCreated directly.
        if ( size == 1) {
            compFinal = dsMappedComponents.get(sources.get(0));
        } else if ( size > 1) {
            
            // Sources not yet in any join; whatever remains after the relationship pass is
            // cross-joined.
            List<IDataStore> aloneNodes = new ArrayList<IDataStore>();
            aloneNodes.addAll(sources);
            // Maps each source component to the outermost join that currently holds it; when two
            // joins merge, every entry pointing at either one is repointed, so a lookup always
            // gives the current top join.
            Map<IMapComponent, JoinComponent> joinEndPoints = new HashMap<IMapComponent, JoinComponent>();            
            // Top-level joins not yet combined with each other; a join is removed once a larger
            // join wraps it.
            Set<JoinComponent> joinsFinal = new HashSet<JoinComponent>();

            for (IDataStore source : sources) {                            
                for ( IDataStoreRelationship relationship : source.getOutboundRelationships()) {
                    IDataStore sourcePrimary = relationship.getPrimaryDataStore();
                    IDataStore sourceForeign = relationship.getForeignDataStore();
                    // Only relationships with both ends among this target's sources are used;
                    // links to other stores are ignored.
                    if ( sources.contains(sourcePrimary) && sources.contains(sourceForeign) ) {
                        IMapComponent compPrimary = dsMappedComponents.get(sourcePrimary);
                        IMapComponent compForeign = dsMappedComponents.get(sourceForeign);
                        JoinComponent joinEndPrimary = joinEndPoints.get(compPrimary);
                        JoinComponent joinEndForeign = joinEndPoints.get(compForeign);
                                                                                                   
                        // Built from one "P.pk=F.fk" term per column pair, joined with " AND " and
                        // using component names; primary CUSTOMERS with ID and foreign ORDERS with
                        // CUST_ID gives "CUSTOMERS.ID=ORDERS.CUST_ID". A relationship with no
                        // column pairs leaves it empty and is skipped.
                        String joinExpr = "";
                            for (IColumnRelationship colrel: relationship.getColumnRelationships()) {

                                String pkName = colrel.getPrimaryKeyColumn().getName();
                                String fkName = colrel.getForeignKeyColumn().getName();
                                if (!joinExpr.isEmpty()) {
                                    joinExpr += " AND ";
                                }
                                joinExpr += compPrimary.getName()+"."+pkName;
                                joinExpr += "="+compForeign.getName()+"."+fkName;
                            }
                            if(!joinExpr.isEmpty()) {
                                JoinComponent join = null;
                                // Four cases follow: both ends already joined (merge the two joins
                                // or extend the shared one), only the primary or only the foreign
                                // end joined (add the other as a new input), or neither joined
                                // (start a new join).
                                if(joinEndPrimary != null && joinEndForeign != null) {
                                    if (!joinEndPrimary.equals(joinEndForeign)) {
                                        // Two different joins are merged into a new one, which
                                        // replaces both in joinsFinal and in every joinEndPoints
                                        // entry.
                                        join = JoinComponent.joinSources(joinEndPrimary, joinEndForeign, joinExpr);
                                        joinsFinal.add(join);
                                        joinsFinal.remove(joinEndPrimary);
                                        joinsFinal.remove(joinEndForeign);
                                        for (Map.Entry<IMapComponent, JoinComponent> pair: joinEndPoints.entrySet()) {
                                            if (pair.getValue().equals(joinEndPrimary) || pair.getValue().equals(joinEndForeign)) {
                                                pair.setValue(join);
                                            }
                                        }
                                    } else {
                                        join = joinEndPrimary;
                                        // Both ends already sit in the same join, so the new
                                        // condition is ANDed onto its existing text instead of
                                        // adding another join.
                                        joinEndPrimary.setJoinConditionText(joinEndPrimary.getJoinConditionText() + " AND " + joinExpr);
                                    }
                                }
                                else if (joinEndPrimary != null) {
                                    // The unjoined foreign side becomes another input of the
                                    // primary side's join, and the condition is appended.
                                    addJoinSource(joinEndPrimary, MapComponentHelper.getLastSourceStackable(compForeign), joinExpr);
                                    join = joinEndPrimary;
                                }
                                else if (joinEndForeign != null) {
                                    addJoinSource(joinEndForeign, MapComponentHelper.getLastSourceStackable(compPrimary), joinExpr);
                                    join = joinEndForeign;
                                }
                                else {
                                    // Neither end is joined yet, so a new join of the two sources'
                                    // last stackable components starts a new group.
                                    join = JoinComponent.joinSources(MapComponentHelper.getLastSourceStackable(compPrimary),
                                                                     MapComponentHelper.getLastSourceStackable(compForeign),
                                                                     joinExpr) ;
                                    joinsFinal.add(join);
                                }
                                // Whichever case ran, both ends now resolve to the join that holds
                                // them.
                                joinEndPoints.put(compPrimary, join);
                                joinEndPoints.put(compForeign, join);
                                if(aloneNodes.contains(sourcePrimary)) {aloneNodes.remove(sourcePrimary);}
                                if(aloneNodes.contains(sourceForeign)) {aloneNodes.remove(sourceForeign);}                          
                            }
                        }                                            
                    }
             }    
            // Separate join groups share no relationship, so they are combined with "1=1" joins in
            // HashSet iteration order. For sources S1, S2, S3 where only S2 references S1, the
            // loop above made J1 over S1 and S2 and left S3 alone, and the result becomes a join
            // of J1 and S3 on "1=1".
            for(JoinComponent join : joinsFinal) {
                if (compFinal == null) {
                    compFinal = (IMapComponent)join;
                }
                else {
                    compFinal = JoinComponent.joinSources(compFinal,
                                                          (IMapComponent)join,
                                                          "1=1");                    
                }
            }
            
            // Sources related to no sibling are chained with "1=1" joins in list order, then
            // joined the same way to the result of the groups, if there is one.
            if(aloneNodes.size()>0) {
                IMapComponent aloneNode = dsMappedComponents.get(aloneNodes.get(0));
                for(int aidx =1; aidx < aloneNodes.size(); aidx++) {
                    IMapComponent node = dsMappedComponents.get(aloneNodes.get(aidx));
                    aloneNode = JoinComponent.joinSources(MapComponentHelper.getLastSourceStackable(aloneNode), 
                                                          MapComponentHelper.getLastSourceStackable(node), "1=1");
                }
                if (compFinal == null) {
                    compFinal = aloneNode;
                }
                else {
                    compFinal = JoinComponent.joinSources(MapComponentHelper.getLastSourceStackable(compFinal), 
                                                          MapComponentHelper.getLastSourceStackable(aloneNode), "1=1");                    
                }
            }                       
        }
        // The combined result feeds compCreated, the component of the target store.
        if(compFinal != null)
            MapComponentHelper.getLastSourceStackable(compFinal).connectTo(compCreated);
    }    
    
    
    // add a source component and condition to a join component
    private void addJoinSource(JoinComponent join, IMapComponent source, String conditionText) 
    throws MappingException 
    {
        // Takes the join's next free input, named after the source component, and connects the
        // source to it; the new condition is appended after the existing text with " AND ".
        MapConnectorPoint nextPoint = join.getNextAvailableInput(source.getName());
        source.connectTo(nextPoint);
        String oldConditionText = join.getJoinConditionText();
        String newConditionText = oldConditionText +  " AND " + conditionText;
        join.setJoinConditionText(newConditionText);
    }    
    
    /**
     * Auto create mapper based on MapAttributeConnectorTree
     * 
     * @param entityManager A valid entity manager
     * @param mapTree Map tree
     * @param folder Target folder to host the Mapper instance
     * @param context Context instance to be used
     * @param mappingName Mapper instance name
     * @return New Mapper instance
     * @throws AdapterException 
     * @throws MappingException 
     */
    public Mapping autoCreateMappingOut(IOdiEntityManager entityManager, MapAttributeConnectorTree mapTree, IFolder folder, IContext context,
                                        String mappingName)
    throws AdapterException, MappingException {
        
        // Same checks as autoCreateMappingIn, made before the mapping is created.
        Assert.isNotNull(entityManager, "entityManager can not be null");
        Assert.isNotNull(mapTree, "mapTree can not be null");
        Assert.isNotNull(folder, "folder can not be null");
        Assert.isNotNull(context, "context can not be null");
        Assert.isNotNull(mappingName, "mappingName can not be null"); 
        
        Mapping mapping = new Mapping(mappingName, folder, context);
        entityManager.persist(mapping);    
        
        // These carry over between iterations: each step's target component becomes the next
        // step's source component.
        IMapComponent srcCreated = null;
        IMapComponent tgtCreated = null;
        // Walks from the given node up toward the root; a node whose parent is null is not
        // processed, so passing such a node yields a persisted mapping with no components.
        while(mapTree != null && mapTree.getParent()!=null) {
            if(tgtCreated != null) {
                srcCreated = tgtCreated;
            }
            else {
                // Only the first step builds a component from the node's source component; later
                // steps reuse the previous target component and do not read the parent's source
                // component.
                IDataStore store = (IDataStore)mapTree.getSourceComponent().getBoundObject();
                srcCreated = createDataStoreFor(mapping, store);
            }
            tgtCreated = createDataStoreFor(mapping, (IDataStore)mapTree.getTargetComponent().getBoundObject());           
            // Filters are added to every target component created here, unlike
            // autoCreateMappingIn, where the root gets none.
            buildFilters(mapping, tgtCreated);
                                    
            // For each pair, the attribute named after the value gets, on the source-side
            // component, an expression naming the target-side component and the key's attribute
            // name, such as "ORDERS.CUST_ID". Attributes on the new components are matched by name
            // only.
            for (Map.Entry<MapAttribute, MapAttribute> tgtToSrcAttr: mapTree.getPairOfAttrs().entrySet()) {
                MapAttribute tgtAttr = tgtToSrcAttr.getKey();
                MapAttribute srcAttr = tgtToSrcAttr.getValue();
                srcCreated.setAttributeExpressionText(srcAttr.getName(),
                                                      tgtCreated.getName() + "." + tgtAttr.getName());
            }
            // Data flows from the component built for getTargetComponent into the one built for
            // getSourceComponent, which matches the expressions set above.
            MapComponentHelper.getLastSourceStackable(tgtCreated).connectTo(srcCreated);
            mapTree = mapTree.getParent();
        }              
        return mapping;
    }
    
    /**
     * Chooses "FILE" when the store's location has a technology that is a file technology,
     * otherwise "DATASTORE", which also covers a null location or a null technology.
     * buildUpstreamMapAttributeConnectors stops its upstream walk only at "DATASTORE" components.
     */
    private IMapComponent createDataStoreFor(Mapping mapping, IDataStore store)
        throws MappingException 
    {
        IMapComponent srcCreated = null;
        ILocation loc = store.getObjectLocation(null);
        if(loc != null && loc.getTechnology()!=null && loc.getTechnology().isFileTechnology()) {
            srcCreated = mapping.createComponent("FILE", store);
        }
        else {
            srcCreated = mapping.createComponent("DATASTORE", store);
        }
        return srcCreated;
    }

    /**
     * Build the up-stream chain of MapAttributeConnectorTree , which could be further 
     * used to build upstream code 
     * 
     * @param entityManager Valid entity manager
     * @param mapping Existing Mapper instance
     * @param endOf The downstream most target source datastore
     * @return The MapAttributeConnectorTree built for the requested targets
     * @throws AdapterException
     * @throws MappingException
     */
    public MapAttributeConnectorTree buildMapAttributeConnectorTree(IOdiEntityManager entityManager, Mapping mapping, IDataStore endOf ) 
            throws AdapterException, MappingException 
    {
        Assert.isNotNull(entityManager, "entityManager can not be null");
        Assert.isNotNull(endOf, "endOf can not be null"); 
        Assert.isNotNull(mapping, "mapping can not be null");         
        
        // Stays empty unless the mapping has exactly one final target and that target is bound to
        // endOf.
        MapAttributeConnectorTree chainTree = new MapAttributeConnectorTree();                                
        
        // Component name to that component's attributes keyed by attribute name; used to turn
        // "Comp.attr" strings back into MapAttribute objects.
        Map<String, Map<String,MapAttribute>> mappedAttributes = new HashMap<String, Map<String,MapAttribute>>();
        // Names of components that some attribute expression refers to, that is, components that
        // feed another component.
        List<String> sourceCompNames = new ArrayList<String>();
        Map<String, IMapComponent> compsByName = new HashMap<String, IMapComponent>();
        
        // Only components bound to an IDataStore are indexed, so other components are absent from
        // compsByName and mappedAttributes.
        for(IMapComponent comp : mapping.getAllComponents()) {
            if(comp.getBoundObject() != null
               && comp.getBoundObject() instanceof IDataStore) {
                compsByName.put(comp.getName(), comp);
                Map<String,MapAttribute> compAttrs = new HashMap<String,MapAttribute>();
                for(MapAttribute attr : comp.getAttributes()) {
                    compAttrs.put(attr.getName(), attr);
                    
                    if(attr.getExpression()!=null && attr.getExpression().getText()!=null) {
                        // Takes the text before the first dot as a component name; "CUSTOMERS.ID"
                        // yields CUSTOMERS, and text without a dot is taken whole.
                        String srcName = attr.getExpression().getText().split("\\.")[0];
                        if(!sourceCompNames.contains(srcName))
                            sourceCompNames.add(srcName);
                    }
                }
                mappedAttributes.put(comp.getName(), compAttrs);
            }
        }
  
        // Maps "Comp.attr" to "Comp.attr" as read from join conditions, in both directions.
        Map<String, String> fkMappedAttrs = buildFkMappedAttrs(mapping, compsByName);
                
        int targetsFound = 0;
        // A final target is one that is not a signature owner holder and whose name no expression
        // refers to.
        for(IMapComponent comp : mapping.getTargets()) {
            // Skip signature owner holders
            if(comp.isSignatureOwnerHolder())
                continue;
            
            // Skip over components that feed other components 
            // (which are usually intermediate targets)
            if(sourceCompNames.contains(comp.getName()))
                continue;
                      
            // A second final target makes the result ambiguous: the tree is reset to empty and the
            // search stops, even if a tree was already built for endOf from an earlier target.
            if(++targetsFound > 1) {
                chainTree = new MapAttributeConnectorTree();                
                break;
            }
            // Try to find ending target and use that to build the tree
            if(endOf.equals(comp.getBoundObject())) {
                // Starts with a null visited set; the recursive method creates it.
                buildMapAttributeConnectorTree(compsByName, mappedAttributes, fkMappedAttrs, chainTree, comp, null); 
            }
        }   
        
        return chainTree;                   
    }
    
    /**
     * Parses each join's condition text into pairs of "Comp.attr" names stored both ways, so
     * either side can be looked up; "CUSTOMERS.ID=ORDERS.CUST_ID and A.K = B.K" gives CUSTOMERS.ID
     * with ORDERS.CUST_ID and A.K with B.K.
     */
    private Map<String, String> buildFkMappedAttrs(Mapping mapping, Map<String, IMapComponent> compsByName)
        throws MapComponentException, PropertyException, MappingException, AdapterException 
    {
        Map<String, String> fkMappedAttrs = new HashMap<String, String>();

        for(IMapComponent comp : mapping.getComponents()) {
            if ( comp instanceof JoinComponent ) 
            {
                JoinComponent join = (JoinComponent)comp;
                String joinExpr = join.getJoinConditionText();
                if (joinExpr== null || joinExpr.isEmpty()) {
                    continue;
                }
                // split on the AND keyword only, not on "and" inside names
                String[] joinPairs = joinExpr.split("(?i)\\s+AND\\s+");
                
                for (String joinPair: joinPairs) {
                    // Only terms that split into exactly two parts on '=' are kept, trimmed; a
                    // "1=1" cross-join condition yields an entry from "1" to "1".
                    String[] tokens = joinPair.split("[=]");
                    if (tokens.length == 2) {
                        fkMappedAttrs.put(tokens[0].trim(), tokens[1].trim());
                        fkMappedAttrs.put(tokens[1].trim(), tokens[0].trim());                    
                    }
                }

                
            }
             
        }
        return fkMappedAttrs;            
    }

    /**
     * Depth-first walk upstream: for a datastore-bound projector, finds the upstream components
     * its attributes come from, adds one child tree per such component and recurses into each
     * child's source component.
     */
    private void buildMapAttributeConnectorTree(Map<String, IMapComponent> compsByName,
                                                Map<String, Map<String,MapAttribute>> mappedAttributes, Map<String, String> fkMappedAttrs,
                                                MapAttributeConnectorTree chainTree, IMapComponent target,
                                                Set<IDataStore> storesVisited)
            throws AdapterException, MappingException 
    {
        if(target.getBoundObject() == null || !(target.getBoundObject() instanceof IDataStore)) {
            return; 
        }
        IDataStore storeTarget = (IDataStore)target.getBoundObject();
        
        // Created on the first call and shared by all recursive calls, so each datastore is
        // expanded at most once per tree and cycles end.
        if(storesVisited==null)
            storesVisited = new HashSet<IDataStore>();
        if(storesVisited.contains(storeTarget))
            return;
        storesVisited.add(storeTarget);
        
        // Components that are not projectors end the walk on this branch.
        if(target.isProjector() && target.getBoundObject() instanceof IDataStore) {
            // Relies on the target's name being a key of mappedAttributes; the public method fills
            // compsByName and mappedAttributes together.
            Collection<MapAttribute> attributes = mappedAttributes.get(target.getName()).values();
            List<MapAttribute> limitedAttributes = new ArrayList<MapAttribute>();
            
            // At the root the tree has no pairs, so all target attributes are considered; further
            // down only attributes reached by the parent step (values of its pairs) are followed,
            // keeping each branch to columns that lead to the final target.
            Map<MapAttribute, MapAttribute> parentAttrs = chainTree.getPairOfAttrs();
            for (MapAttribute attr: attributes) {
                if(parentAttrs.isEmpty() || ( !parentAttrs.isEmpty() &&  parentAttrs.containsValue(attr)) ) {
                    limitedAttributes.add(attr);
                }
            }
            
            // A component none of whose attributes were reached gets no children.
            if(limitedAttributes.size()>0) {
                                
                Collection<MapAttributeConnectorTree> chains = buildUpstreamMapAttributeConnectors(compsByName, fkMappedAttrs, mappedAttributes, target, limitedAttributes);
                for (MapAttributeConnectorTree chain : chains) {
                    chainTree.addChild(chain);
                    buildMapAttributeConnectorTree(compsByName, mappedAttributes, fkMappedAttrs, chain, chain.getSourceComponent(), storesVisited);
                }            
            }
        }
    }                                           
    
    /**
     * Returns the members of attrs whose bound column belongs to a primary key (isGetPrimaryKey
     * true) or an alternate key (false) of the component's store, in the order of attrs; the
     * component must be bound to an IDataStore.
     */
    private List<MapAttribute> getKeyAttributes(IMapComponent comp, Collection<MapAttribute> attrs, boolean isGetPrimaryKey)
    throws AdapterException, MappingException 
    {
        List<MapAttribute> attributes = new ArrayList<MapAttribute>();
        
        IDataStore store = (IDataStore)comp.getBoundObject();
        List<IColumn> cols = new ArrayList<IColumn>();
        for (IKey key : store.getKeys()) {
            for (IColumn column : key.getColumns()) {
                if (isGetPrimaryKey && key.isPK()) {
                    cols.add(column);
                }
                else if (!isGetPrimaryKey && key.isAK()) {
                    cols.add(column);
                }
            }
        }
        for(MapAttribute attr : attrs) {
            if (attr.getBoundColumn()!=null && cols.contains(attr.getBoundColumn()))
                attributes.add(attr);
        }
        return attributes;
    }
    
    /**
     * For every attribute of target, follows single-reference expressions upstream to an attribute
     * of a DATASTORE component. Reached attributes that are in limitedAttributes are grouped by
     * owning component into one tree each, and primary keys not reached directly are added through
     * their join partners.
     */
    private Collection<MapAttributeConnectorTree> buildUpstreamMapAttributeConnectors(Map<String, IMapComponent> compsByName, 
                                                                                      Map<String, String> fkMappedAttrs, 
                                                                                      Map<String, Map<String, MapAttribute>> mappedAttributes, 
                                                                                      IMapComponent target,
                                                                                      List<MapAttribute> limitedAttributes) 
    throws MappingException, AdapterException 
    {   
        // Downstream attribute to its reached upstream attribute, restricted to limitedAttributes.
        Map<MapAttribute, MapAttribute> qualifiedAttrs = new HashMap<MapAttribute, MapAttribute>();
        Map<MapAttribute, MapAttribute> allDownToUpAttrs = new HashMap<MapAttribute, MapAttribute>();
        // Reverse of allDownToUpAttrs; if two downstream attributes reach the same upstream one,
        // the one iterated later wins.
        Map<MapAttribute, MapAttribute> allUpToDownAttrs = new HashMap<MapAttribute, MapAttribute>();

        for (MapAttribute downAttr : mappedAttributes.get(target.getName()).values()) {
          
            MapAttribute upAttr = downAttr;
            // The chain is followed only while each expression refers to exactly one object; no
            // expression, or one with zero or several references, stops the walk at the current
            // attribute.
            while (upAttr.getExpression()!=null && upAttr.getExpression().getReferenceCount()==1) {
                Object upObj = upAttr.getExpression().getReferencedObjects().get(0);
                if(!(upObj instanceof MapAttribute))
                    break;
                  
                upAttr = (MapAttribute)upObj;
                // The stop is inclusive: the first attribute owned by a DATASTORE component is
                // kept as the upstream end, so a chain passes through other component types but
                // not through a second datastore.
                if("DATASTORE".equals(upAttr.getOwningComponent().getTypeName()))
                    break;

            }
            // Attributes whose expression led nowhere are left out and never appear in any tree.
            if (upAttr != downAttr) {
                allDownToUpAttrs.put(downAttr, upAttr);
                allUpToDownAttrs.put(upAttr, downAttr);
            }
        }
        
        // Check limiting key attributes
        Map<MapAttribute, MapAttribute> pkDelegateToFk = new HashMap<MapAttribute, MapAttribute>();
        // With no limited attributes nothing qualifies and the result is empty.
        if (limitedAttributes != null && limitedAttributes.size()>0) {
  
            for (MapAttribute limitedAttr : limitedAttributes ) {
                 if(allDownToUpAttrs.containsKey(limitedAttr))
                     qualifiedAttrs.put(limitedAttr, allDownToUpAttrs.get(limitedAttr));
            }
            
            // handle if same target has different key attribute mapped from different source datastores                
            for (IMapComponent upComp : compsByName.values()) {
                // Checks the primary key attributes of every indexed component, including target
                // itself; keys already reached from target need nothing more.
                for(MapAttribute upKeyAttr : getKeyAttributes(upComp, mappedAttributes.get(upComp.getName()).values(), true)) {
                    if (!allUpToDownAttrs.containsKey(upKeyAttr)) {
                        MapAttribute fkAttr = null;
                        // The lookup uses the "Comp.attr" form of the join text, so it matches
                        // only when the join condition names the component and attribute exactly;
                        // an unreached CUSTOMERS.ID finds ORDERS.CUST_ID.
                        String fkName = fkMappedAttrs.get(upComp.getName() + "." + upKeyAttr.getName());
                        if (fkName != null) {
                            String[] fkNames = fkName.split("\\.");
                            if (mappedAttributes.containsKey(fkNames[0])) {
                                fkAttr = mappedAttributes.get(fkNames[0]).get(fkNames[1]);
                            }
                        }
                        // The key is delegated when its join partner is reached from target, e.g.
                        // T.CUST_ID reaches ORDERS.CUST_ID, so CUSTOMERS.ID is later paired with
                        // T.CUST_ID. Otherwise the break skips this component's remaining key
                        // attributes only, and the outer loop goes on to the next component.
                        if (fkAttr != null && allUpToDownAttrs.containsKey(fkAttr)) {
                            pkDelegateToFk.put(upKeyAttr, fkAttr);
                        }
                        else {
                            // target source ambiguity, have to break
                            break;
                        }
                    }
                }
            }
        }
        
        // One tree per upstream component, keyed by the owner of the reached attribute; the first
        // pair builds the tree and later pairs are added to it.
        Map<IMapComponent, MapAttributeConnectorTree> pairs = new HashMap<IMapComponent, MapAttributeConnectorTree>();
        for(Map.Entry<MapAttribute, MapAttribute> pair: qualifiedAttrs.entrySet()) {
            MapAttributeConnectorTree cPair = pairs.get(pair.getValue().getOwningComponent());
            if (cPair == null) {
                 cPair = new MapAttributeConnectorTree( pair.getKey(), pair.getValue()) ;              
                 pairs.put(pair.getValue().getOwningComponent(), cPair);
             }
             else {
                 cPair.addPair(pair.getKey(), pair.getValue()); 
             }
        }
        // Delegated keys extend existing trees only: the downstream attribute reaching the foreign
        // key is paired with the primary key, and a component with no qualified attribute gets no
        // tree from this step.
        for (MapAttribute upKeyAttr: pkDelegateToFk.keySet()) {
            MapAttribute fkAttr = pkDelegateToFk.get(upKeyAttr);
            if (fkAttr != null && allUpToDownAttrs.containsKey(fkAttr)) {
                MapAttribute tgtAttr = allUpToDownAttrs.get(fkAttr);
                MapAttributeConnectorTree cPair = pairs.get(upKeyAttr.getOwningComponent());
                if (cPair != null) {
                    cPair.addPair(tgtAttr, upKeyAttr); 
                }
            }
        }
        
        // Order follows HashMap iteration, so the order of children in the tree is not fixed.
        return pairs.values();
    }
}
