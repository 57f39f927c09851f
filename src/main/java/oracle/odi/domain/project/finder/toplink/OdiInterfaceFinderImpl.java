/*
 * Looks up OdiInterface entities in one of two ways, chosen on each call by
 * OdiInterface.isRedirectMode(). In redirect mode a query goes to a MappingFinderImpl, and
 * source-datastore searches also use a ReusableMappingFinderImpl. Each returned Mapping is then
 * turned into an OdiInterface by retrieveOdiInterfaces, using the current entity manager.
 * Otherwise a query is a TopLink expression over the interface's own attributes, run through
 * doFindAll. The delegate finders exist only if redirect mode was on at construction, and
 * setTopLinkOdiEntityManager gives them the entity manager, so it must run before any redirected
 * query.
 */
package oracle.odi.domain.project.finder.toplink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.finder.toplink.MappingFinderImpl;
import oracle.odi.domain.mapping.finder.toplink.ReusableMappingFinderImpl;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.interfaces.compatibility.TempInterfaceHelper;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * 
 * <p>Finder for interfaces. In redirect mode the queries are delegated to the
 * mapping and reusable mapping finders and the results are converted back to
 * interfaces; otherwise they run directly against the interface entities.</p>
 *
 */
public class OdiInterfaceFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<OdiInterface> implements IOdiInterfaceFinder{

	/**
	 * Used only by invokeCustomizedFinderMethodFor, to log calls to read or readAll.
	 */
	public static Logger JAVA_LOGGER = Logger.getLogger("oracle.odi.odiinterface");

	// mapping finders
	private MappingFinderImpl mapFinder = null;
	// ReusableMapping finders;
	private ReusableMappingFinderImpl rmFinder = null;

	/**
	 * The delegate finders are built only if redirect mode is on at this moment, and each gets
	 * metadata version "11"; otherwise both stay null. The redirected branches below dereference
	 * them, so they rely on the mode having been on when this finder was created.
	 */
	public OdiInterfaceFinderImpl() {
		super(OdiInterface.class);
		if (OdiInterface.isRedirectMode()){
			mapFinder = new MappingFinderImpl();
			mapFinder.setMetadataVersion("11");
            rmFinder = new ReusableMappingFinderImpl();
            rmFinder.setMetadataVersion("11");
		}
	}
	
	/**
	 * Passes the manager to the base finder and, when the delegates exist, to both of them;
	 * checking mapFinder alone covers rmFinder because the constructor creates the two together.
	 */
	@Override
    public void setTopLinkOdiEntityManager(ITopLinkOdiEntityManager pTopLinkOdiEntityManager) {
		super.setTopLinkOdiEntityManager(pTopLinkOdiEntityManager);
		if (mapFinder != null){
			mapFinder.setTopLinkOdiEntityManager(pTopLinkOdiEntityManager);
			rmFinder.setTopLinkOdiEntityManager(pTopLinkOdiEntityManager);
		}
	}

    @Override
    @SuppressWarnings("unchecked")
	public Collection<OdiInterface> findBySourceDataStore( Number pDataStoreId) {
        // The builder is used only by the direct branch; the redirected branch ignores it.
        Expression expression = new ExpressionBuilder();
    	if (OdiInterface.isRedirectMode()){
    		// Starts from the mappings that read the datastore directly. It then adds, for each
    		// reusable mapping that reads it, the mapping whose global id TempInterfaceHelper
    		// reports as that reusable mapping's owner.
    		Collection<Mapping> maps = mapFinder.findBySourceDataStore(pDataStoreId);
    		Collection<ReusableMapping> rms = rmFinder.findBySourceDataStore(pDataStoreId);
    		for (ReusableMapping rm : rms){
    			String mapGlobalId = TempInterfaceHelper.getOwnerMappingGlobalIdOfReusableMapping(rm);
				// A reusable mapping with no owner id is skipped. An owner mapping that is found
				// is added only if not already present, so it is not listed a second time.
				if (mapGlobalId != null){
					Mapping map = (Mapping)mapFinder.findByGlobalId(mapGlobalId);
					if (map != null && !maps.contains(map))
						maps.add(map);
				}
    		}
    		return retrieveOdiInterfaces(maps);
    	} else {
            // Matches an interface when any source datastore of any of its datasets has an
            // underlying datastore with this id.
            return doFindAll(
                    expression
        	         .anyOf("dataSets").anyOf("sourceDataStores")
                     .get("underlyingOdiDataStore").get("dataStoreId").equal(pDataStoreId));
    	}
       	
    }

    @Override
    @SuppressWarnings("unchecked")
	public Collection<OdiInterface> findBySourceDataStoreShortcut( Number pDataStoreShortcutId) {
        Expression expression = new ExpressionBuilder();
    	if (OdiInterface.isRedirectMode()){
    		// Same merge as findBySourceDataStore, with both delegate searches keyed on the
    		// shortcut id.
    		Collection<Mapping> maps = mapFinder.findBySourceDataStoreShortcut(pDataStoreShortcutId);
    		Collection<ReusableMapping> rms = rmFinder.findBySourceDataStoreShortcut(pDataStoreShortcutId);
    		for (ReusableMapping rm : rms){
    			String mapGlobalId = TempInterfaceHelper.getOwnerMappingGlobalIdOfReusableMapping(rm);
				if (mapGlobalId != null){
					Mapping map = (Mapping)mapFinder.findByGlobalId(mapGlobalId);
					if (map != null && !maps.contains(map))
						maps.add(map);
				}
    		}
    		return retrieveOdiInterfaces(maps);
    	} else {
	        // The direct branch compares the dataStoreId reached through
	        // underlyingOdiDataStoreShortcut instead of underlyingOdiDataStore.
	        return doFindAll(
    	            expression
    	                .anyOf("dataSets")
                        .anyOf("sourceDataStores")
                        .get("underlyingOdiDataStoreShortcut").get("dataStoreId").equal(pDataStoreShortcutId));
    	}
    }

    @Override
    @SuppressWarnings("unchecked")
	public Collection<OdiInterface> findByTargetDataStore( Number pDataStoreId) {
        Expression expression = new ExpressionBuilder();
        // Only the mapping finder is asked here; target lookups have no reusable-mapping merge
        // step.
        if (OdiInterface.isRedirectMode())
        	return retrieveOdiInterfaces(mapFinder.findByTargetDataStore(pDataStoreId));  
        else 
	        return doFindAll(
        		expression.get("underlyingTable")
        			.get("dataStoreId").equal(pDataStoreId));
    }

    @Override
    @SuppressWarnings("unchecked")
	public Collection<OdiInterface> findByTargetDataStoreShortcut( Number pDataStoreShortcutId) {
        Expression expression = new ExpressionBuilder();
        // A target datastore shortcut is redirected to the mapping finder, or else matched on the
        // dataStoreId of underlyingScTable.
        if (OdiInterface.isRedirectMode())
        	return retrieveOdiInterfaces(mapFinder.findByTargetDataStoreShortcut(pDataStoreShortcutId));
        else
            return doFindAll(
        		expression.get("underlyingScTable")
        			.get("dataStoreId").equal(pDataStoreShortcutId));
    }

	@Override
    @SuppressWarnings("unchecked")
	public Collection<OdiInterface> findBySourceInterface( Number pInterfaceId) {
        Expression expression = new ExpressionBuilder();
    	if (OdiInterface.isRedirectMode()){
    		// A null id, or an id that resolves to no interface, yields an immutable empty list
    		// without any mapping search.
    		if (pInterfaceId == null)
    			return Collections.emptyList();
    		// findById is this class's redirect-aware override, so the source interface is itself
    		// rebuilt from a mapping.
    		OdiInterface sourceIntf = (OdiInterface)findById(pInterfaceId);
    		if (sourceIntf == null)
    			return Collections.emptyList();
    		Collection<Mapping> allMaps = new ArrayList<Mapping>();
    		// mapping shape
			if (sourceIntf.getReusableMappingForShape() != null){
				for (Mapping map : mapFinder.findByReusableMappingAsSource(sourceIntf.getReusableMappingForShape().getInternalId())){
					if (!map.getInternalId().equals(sourceIntf.getInterfaceId()))
						allMaps.add(map);
				}
			}
			// temp table
			if (sourceIntf.getReusableMappingForTempTable() != null){
				for (Mapping map : mapFinder.findByReusableMappingAsSource(sourceIntf.getReusableMappingForTempTable().getInternalId())){
					if (!allMaps.contains(map))
						allMaps.add(map);
				}
			}
			// Candidates are narrowed to those where TempInterfaceHelper finds the interface's
			// global id used as a source. For example, three candidates of which one passes give a
			// one-element result.
			Collection<Mapping> filteredMaps = new ArrayList<Mapping>();
			// only keep mappings that use the source interface as a source
			String validGlobalId = sourceIntf.getGlobalId();
			for (Mapping map : allMaps){
				if (TempInterfaceHelper.isTempInterfaceUsedAsSourceInMapping(validGlobalId, map)){
					filteredMaps.add(map);
				}
			}
			return retrieveOdiInterfaces(filteredMaps);
    	} else {
            // Matches an interface when any source datastore of any dataset has an underlying
            // interface with this id.
            return doFindAll(
                    expression
                        .anyOf("dataSets")
                        .anyOf("sourceDataStores")
                        .get("underlyingOdiInterface").get("interfaceId").equal(pInterfaceId));
    	}
	}

    @Override
    @SuppressWarnings("unchecked")
	public Collection<OdiInterface> findBySourceInterfaceShortcut( Number pInterfaceShortcutId) {
        Expression expression = new ExpressionBuilder();
    	if (OdiInterface.isRedirectMode()){
    		// In redirect mode the shortcut id is passed on unchanged and handled as an interface
    		// id.
    		return findBySourceInterface(pInterfaceShortcutId);
    	} else {
	        return doFindAll(
                expression
                    .anyOf("dataSets")
                    .anyOf("sourceDataStores")
                    .get("underlyingOdiInterfaceShortcut").get("interfaceId").equal(pInterfaceShortcutId));
    	}
	}

    @Override
    @SuppressWarnings("unchecked")
	public Collection<OdiInterface> findByName( String pName, String pProjectCode) {
        Expression expression = new ExpressionBuilder();
    	if (OdiInterface.isRedirectMode()){
    		// Name and project code go straight to the mapping finder, and each result is
    		// converted one to one.
    		return retrieveOdiInterfaces(mapFinder.findByName(pName, pProjectCode));
    	} else {
            // The project code is reached through the folder, and both conditions are built from
            // the same builder, so they must hold for the same interface.
            return doFindAll(
                    expression
                        .get("folder").get("project").get("code").equal(pProjectCode)
                        .and(expression.get("name").equal(pName)));
    	}
	}

    @Override
    @SuppressWarnings("unchecked")
    public Collection<OdiInterface> findByName(String pName,
                    String pProjectCode, String pFolderName) {
        Expression expression = new ExpressionBuilder();
    	if (OdiInterface.isRedirectMode()){
    		return retrieveOdiInterfaces(mapFinder.findByName(pName, pProjectCode, pFolderName));
    	} else {
            // Adds the folder name to the two conditions used by the two-argument findByName.
            return doFindAll(
                    expression
                        .get("folder").get("project").get("code").equal(pProjectCode)
                        .and(expression.get("name").equal(pName))
                        .and(expression.get("folder").get("name").equal(pFolderName)));
    	}
    }

    @Override
    @SuppressWarnings("unchecked")
	public Collection<OdiInterface> findUsedInInterface( Number pInterfaceId) {
        Expression expression = new ExpressionBuilder();
    	if (OdiInterface.isRedirectMode()){
    		// Redirected just like findBySourceInterface; the direct branch also runs the same
    		// expression as that method's direct branch.
    		return findBySourceInterface(pInterfaceId);
    	} else {
            return doFindAll(
                    expression
                        .anyOf("dataSets")
                        .anyOf("sourceDataStores")
                        .get("underlyingOdiInterface").get("interfaceId").equal(pInterfaceId));
    	}
	}

    @Override
    @SuppressWarnings("unchecked")
	public Collection<OdiInterface> findByProject( String pProjectCode, String pFolderName) {

      Expression expression = new ExpressionBuilder();
  	  if (OdiInterface.isRedirectMode()){
  		  return retrieveOdiInterfaces(mapFinder.findByProject(pProjectCode, pFolderName));
  	  } else {
          // The folder is matched by name here and by folderId in the overload below.
          return doFindAll(
                  expression
                      .get("folder").get("project").get("code").equal(pProjectCode)
                      .and(expression.get("folder").get("name").equal(pFolderName)));
  	  }
    }

    @Override
    @SuppressWarnings("unchecked")
	public Collection<OdiInterface> findByProject( String pProjectCode, Number pFolderId) {

      Expression expression = new ExpressionBuilder();
  	  if (OdiInterface.isRedirectMode()){
  		  return retrieveOdiInterfaces(mapFinder.findByProject(pProjectCode, pFolderId));
  	  } else {
          // Same project-code condition as the overload above, with the folder matched on its
          // folderId.
          return doFindAll(
                  expression
                      .get("folder").get("project").get("code").equal(pProjectCode)
                      .and(expression.get("folder").get("folderId").equal(pFolderId)));
  	  }
    }
	
	/**
	 * this query is not needed in redirect mode.
	 */
	@Override
    @SuppressWarnings("unchecked")
	public Collection<OdiInterface> findTargetColumnUsed( Number pTargetColumnId) {
		// Filled only in the direct branch.
		List<OdiInterface> all = new ArrayList<OdiInterface>();
		
		if (OdiInterface.isRedirectMode()){
			// In redirect mode no target-column lookup is made, and the result is always empty.
			return Collections.emptyList();
		} else {
			// Results of the join, filter and mapping searches are appended in that order, without
			// removing an interface found by more than one of them.
			all.addAll(doFindAll(buildExpressionFor("joins", pTargetColumnId)));
			all.addAll(doFindAll(buildExpressionFor("filters", pTargetColumnId)));
			all.addAll(doFindAll(buildExpressionFor("mappings", pTargetColumnId)));
			return all;
		}

    }
	@Override
	@SuppressWarnings("unchecked")
	public Collection<OdiInterface> findByReleaseTagValue(String pReleaseTagValue, String pProjectCode, Number pOriginatorId){
		 Expression expression = new ExpressionBuilder();
		if (OdiInterface.isRedirectMode()){
			return retrieveOdiInterfaces(mapFinder.findByReleaseTagValue(pReleaseTagValue, pProjectCode, pOriginatorId));
		} else {
	        // All three conditions must hold: the project code, the folder's release tag, and an
	        // interfaceId of shortcutOrig equal to the originator id.
	        return doFindAll(
	                expression
	                	.get("folder").get("project").get("code").equal(pProjectCode)
	                	.and(expression.get("folder").get("releaseTag").equal(pReleaseTagValue))
	                    .and(expression.get("shortcutOrig").get("interfaceId").equal(pOriginatorId)));	
		}

	}
    
	@Override
	@SuppressWarnings("unchecked")
	public Collection<OdiInterface> findByShortcutReference(Number pOriginatorId){
		 Expression expression = new ExpressionBuilder();
		if (OdiInterface.isRedirectMode()){
			return retrieveOdiInterfaces(mapFinder.findByShortcutReference(pOriginatorId));
		} else {
	        // Matches interfaces whose shortcutReference has this interface id.
	        return doFindAll(
	                expression
	                	.get("shortcutReference").get("interfaceId").equal(pOriginatorId));
		}

	}

	
	/**
	 * this query is not used in redirect mode.
	 * @param pObjectType one of "joins", "filters" or "mappings"
	 * @param pTargetColumnId id of the target column to look for
	 * @return Expression object
	 */
	private Expression buildExpressionFor(String pObjectType, Number pTargetColumnId) {
		// Path: any dataset, then any element of the named collection, then its sql, then any
		// cross-reference in txtXRefs, ending at the targetColumnId of popcol.
		return new ExpressionBuilder()
		       .anyOf("dataSets")
		       .anyOf(pObjectType)
		       .get("sql").anyOf("txtXRefs").get("popcol").get("targetColumnId").equal(pTargetColumnId);
	}
	
	private Collection<OdiInterface> retrieveOdiInterfaces(Collection<Mapping> mappings){
		// Null or empty input gives an immutable empty list, so callers of the redirected branches
		// get one even when the delegate returns null.
		if (mappings == null || mappings.size() == 0)
			return Collections.emptyList();
		
		// Each mapping becomes one interface in the same order, converted with the entity manager
		// currently set on this finder.
		List<OdiInterface> intfList = new ArrayList<OdiInterface>(mappings.size());
		for (Mapping map : mappings){
			intfList.add(OdiInterface.retrieveOdiInterface(map, getTopLinkOdiEntityManager()));
		}
		return intfList;
	}

	@Override
	public <T> T invokeCustomizedFinderMethodFor(String methodName, Object param){
		// Dispatches by method name to this class's redirect-aware findById, findByGlobalId and
		// findAll. For the first two, param must be a Serializable or a String respectively, or
		// the cast fails.
		if ("findById".equals(methodName))
			return (T)findById((Serializable)param);
		if ("findByGlobalId".equals(methodName))
			return (T)findByGlobalId((String)param);
		if ("findAll".equals(methodName))
			return (T)findAll();
		// read and readAll are only logged; they, and any name not recognised, return null.
		if ("read".equals(methodName) || "readAll".equals(methodName))
			JAVA_LOGGER.info("[devuser] Internal error -> " + methodName + " method called");
			
		return null;
	}

    @SuppressWarnings("unchecked")
    @Override
    public IOdiEntity findById(Serializable pId){
    	// Outside redirect mode the base lookup is used; otherwise the id is looked up as a
    	// mapping, and that mapping is wrapped as an interface.
    	if (!OdiInterface.isRedirectMode()) return super.findById(pId);
    	Mapping mapping = (Mapping)mapFinder.findById(pId);
    	return OdiInterface.retrieveOdiInterface(mapping, getTopLinkOdiEntityManager());
	}

	@Override
    public IOdiEntity findByGlobalId(String pGlobalId) {
		// Same two-way choice as findById, keyed on the global id.
		if (!OdiInterface.isRedirectMode()) return super.findByGlobalId(pGlobalId);
    	Mapping mapping = (Mapping)mapFinder.findByGlobalId(pGlobalId);
    	return OdiInterface.retrieveOdiInterface(mapping, getTopLinkOdiEntityManager());
    }
    
	@Override
	public Collection<OdiInterface> findAll(){
		// In redirect mode every mapping is fetched and converted one to one.
		if (!OdiInterface.isRedirectMode()) return super.findAll();
    	Collection<Mapping> mapList = mapFinder.findAll();
    	return retrieveOdiInterfaces(mapList);
	}
}
