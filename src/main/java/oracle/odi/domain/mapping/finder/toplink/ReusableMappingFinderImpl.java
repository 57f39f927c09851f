/*
 * Looks up ReusableMapping entities by project, folder, shortcut, release tag, MapRef GUID and
 * datastore usage. Simple lookups are EclipseLink expressions passed to the inherited doFind and
 * doFindAll. The datastore source and target lookups are JPQL strings run through
 * executeFindAllJPQLQuery. The metadataVersion field is shared state: once set through
 * setMetadataVersion, it adds a version clause and a bound parameter to each JPQL query and
 * narrows findAll. It also makes findById and findByGlobalId fail when the entity found carries
 * another version. Set it before querying, since each call reads it afresh.
 */
package oracle.odi.domain.mapping.finder.toplink;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.finder.IReusableMappingFinder;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

public class ReusableMappingFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<ReusableMapping> implements IReusableMappingFinder
{
    /**
     * Null means no version filtering; a non-null value is compared with each entity's
     * metadataVersion attribute, and every caller sharing this finder instance gets the same
     * filter.
     */
    private String metadataVersion = null;

    /**
     * <p>
     * Constructor with the ReusableMapping class.
     * </p>
     */
    public ReusableMappingFinderImpl()
    {
        super(ReusableMapping.class);
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public ReusableMapping findByName(OdiProject pProject, String pName)
    {
        // pName must have text; pProject is dereferenced for its code, so a null project throws
        // NullPointerException. The match is on the project code, not a folder, so the name is
        // looked up across all folders of that project.
        Assert.hasText(pName, "pName"); //$NON-NLS-1$

        ExpressionBuilder expB = new ExpressionBuilder();
        return doFind(expB.get("mProject").get("code").equal(pProject.getCode()).and(expB.get("mName").equal(pName)));  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public ReusableMapping findGlobalByName(String pName)
    {
        Assert.hasText(pName, "pName"); //$NON-NLS-1$
        ExpressionBuilder expB = new ExpressionBuilder();

        // A global reusable mapping is one with no parent folder, so the condition is
        // mParentFolder IS NULL combined with the exact name.
        return doFind(expB.get("mParentFolder").isNull().and(expB.get("mName").equal(pName))); //$NON-NLS-1$//$NON-NLS-2$

    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Collection<ReusableMapping> findAllGlobals()
    {
        ExpressionBuilder expression = new ExpressionBuilder();
        return doFindAll(expression.get("mParentFolder").isNull()); //$NON-NLS-1$
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public ReusableMapping findByName(IFolder pFolder, String pName)
    {
        Assert.hasText(pName, "pName"); //$NON-NLS-1$

        ExpressionBuilder expB = new ExpressionBuilder();
        // The folder is matched through its globalId rather than the object itself; pFolder must
        // be non-null since getGlobalId is called on it.
        return doFind(expB.get("mParentFolder").get("globalId").equal(pFolder.getGlobalId()).and(expB.get("mName").equal(pName))); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
    }

    /**
     * Returns a collection of objects that are the shortcuts of the object passed in.
     * 
     * @param pOriginatorId
     *            the object to find shortcuts of
     * @return The shortcut objects found.
     */
    @Override
    public Collection<ReusableMapping> findByShortcutReference(Number pOriginatorId)
    {
        Expression expression = new ExpressionBuilder();
        // Follows the mShortcutReference relation to its mInternalId, so each result refers to an
        // original with the given ID.
        return doFindAll(expression.get("mShortcutReference").get("mInternalId").equal(pOriginatorId)); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Collection<ReusableMapping> findByProject(String pProjectCode, String pFolderName)
    {
        Assert.hasText(pProjectCode, "pProjectCode"); //$NON-NLS-1$
        Assert.hasText(pFolderName, "pFolderName"); //$NON-NLS-1$

        Expression expr = new ExpressionBuilder();
        // Both conditions go through mParentFolder: its name must equal pFolderName and its
        // project's code must equal pProjectCode; both arguments must have text.
        return doFindAll(expr.get("mParentFolder").get("name").equal(pFolderName).and(
                                                                                             expr.get(
                                                                                                      "mParentFolder").get("project").get("code").equal(pProjectCode))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Collection<ReusableMapping> findByReleaseTagValue(String pReleaseTagValue,
                                                                                   String pProjectCode,
                                                                                   Number pOriginatorId)
    {
        Expression expression = new ExpressionBuilder();
        // Three conditions are combined: the parent folder's project code, the parent folder's
        // releaseTag, and the internal ID reached through mShortcutOrig, unlike
        // findByShortcutReference, which goes through mShortcutReference.
        return doFindAll(expression.get("mParentFolder").get("project").get("code").equal(pProjectCode) //$NON-NLS-1$
                                   .and(expression.get("mParentFolder").get("releaseTag").equal(pReleaseTagValue))
                                   .and(expression.get("mShortcutOrig").get("mInternalId").equal(//$NON-NLS-1$
                                                                                                  pOriginatorId)));
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Collection<ReusableMapping> findByMapRefRefGuid(String pGuid)
    {
        Expression expression = new ExpressionBuilder();
        // anyOf matches a mapping when at least one element of its mReferences collection has an
        // mRefObjGuid equal to pGuid, compared without regard to case.
        return doFindAll(expression.anyOf("mReferences").get("mRefObjGuid").equalsIgnoreCase(pGuid));//$NON-NLS-1$
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Collection<ReusableMapping> findByMapRefScGuid(String pGuid)
    {
        Expression expression = new ExpressionBuilder();
        // Same as findByMapRefRefGuid, but tests each reference's mShortcutRefObjGuid instead of
        // mRefObjGuid.
        return doFindAll(expression.anyOf("mReferences").get("mShortcutRefObjGuid").equalsIgnoreCase(pGuid)); //$NON-NLS-1$
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Collection<ReusableMapping> findByProject(String projectCode)
    {
        ExpressionBuilder expB = new ExpressionBuilder();
        // Unlike the two-argument findByProject, this matches on the mapping's own mProject, so no
        // folder is involved and projectCode gets no text check.
        return doFindAll(expB.get("mProject").get("code").equal(projectCode));  //$NON-NLS-1$//$NON-NLS-2$
    }

    
    @Override
    public Collection<ReusableMapping> findBySourceDataStore(Number pDataStoreId)
    {
        // First query: a DATASTORE component placed directly in the mapping, bound to a
        // MapReference whose mRefObjNumericId is the id. It must also have some connector that
        // starts at one of its output points and has an end, so the datastore feeds something. The
        // version clause is appended under the same condition that makes buildQueryParams add its
        // parameter.
        String sourceDataStoresInMapping ="Select m from oracle.odi.domain.mapping.ReusableMapping m "+
        							      "Join m.mComponents c Join c.mBoundObject r, "+
                                          " oracle.odi.domain.mapping.MapConnector ctr "+
                                          "where c.mComponentTypeName = 'DATASTORE' and ctr.mStartOf IN (c.mOutputConnectorPoints) and ctr.mEndOf is not null " +
        								  " and r.mRefObjNumericId = :pDataStoreId" + 
        								  (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
         // Second query: a DATASTORE component dscomp owned by a component c of the mapping and
         // bound to r; here the outgoing-connector test is made on the owner c, not on dscomp
         // itself.
         String sourceDataStoresInDataset = "Select m from oracle.odi.domain.mapping.ReusableMapping m "+
                                            "Join m.mComponents c, "+
                                            " oracle.odi.domain.mapping.MapReference r, "+ 
                                            " oracle.odi.domain.mapping.MapComponent dscomp, "+
            								" oracle.odi.domain.mapping.MapConnector ctr "+
                                            " where dscomp.ownerComp=c and r=dscomp.mBoundObject "+
                                            " and dscomp.mComponentTypeName = 'DATASTORE' and ctr.mStartOf IN (c.mOutputConnectorPoints) and ctr.mEndOf is not null " +
                                            " and r.mRefObjNumericId = :pDataStoreId" + 
        								  (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        List<ReusableMapping> maps = this.executeFindAllJPQLQuery(sourceDataStoresInMapping, buildQueryParams("pDataStoreId", pDataStoreId));
        List<ReusableMapping> maps2 =  this.executeFindAllJPQLQuery(sourceDataStoresInDataset, buildQueryParams("pDataStoreId", pDataStoreId));
        // Second-query results are appended only when contains finds them absent, so a mapping
        // matched both ways appears once and direct matches come first. Example: maps [A, B] and
        // maps2 [B, C] give [A, B, C].
        for (ReusableMapping map : maps2)
        {
        	if (!maps.contains(map))
        	{
        		maps.add(map);
        	}
        }
        return maps;
    }


    @Override
    public Collection<ReusableMapping> findBySourceDataStoreShortcut(Number pDataStoreShortcutId)
    {
        // Same two-query pattern and merge as findBySourceDataStore, but the bound reference is
        // matched on mShortcutRefObjNumericId.
        String sourceDataStoresInMapping ="Select m from oracle.odi.domain.mapping.ReusableMapping m "+
            							  "Join m.mComponents c Join c.mBoundObject r, "+
            							  " oracle.odi.domain.mapping.MapConnector ctr "+
                                          "where c.mComponentTypeName = 'DATASTORE' and ctr.mStartOf IN (c.mOutputConnectorPoints) and ctr.mEndOf is not null " +
        								  " and r.mShortcutRefObjNumericId = :pDataStoreShortcutId"+ 
            							  (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
            String sourceDataStoresInDataset = "Select m from oracle.odi.domain.mapping.ReusableMapping m "+
            								"Join m.mComponents c, "+
            								" oracle.odi.domain.mapping.MapReference r, "+ 
            								" oracle.odi.domain.mapping.MapComponent dscomp, "+
            								" oracle.odi.domain.mapping.MapConnector ctr "+
                                            " where dscomp.ownerComp=c and r=dscomp.mBoundObject "+
                                            " and dscomp.mComponentTypeName = 'DATASTORE' and ctr.mStartOf IN (c.mOutputConnectorPoints) and ctr.mEndOf is not null " +
            								" and r.mShortcutRefObjNumericId = :pDataStoreShortcutId"+ 
            								(metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        List<ReusableMapping> maps =  this.executeFindAllJPQLQuery(sourceDataStoresInMapping, buildQueryParams("pDataStoreShortcutId", pDataStoreShortcutId));
        List<ReusableMapping> maps2 =  this.executeFindAllJPQLQuery(sourceDataStoresInDataset, buildQueryParams("pDataStoreShortcutId", pDataStoreShortcutId));
        for (ReusableMapping map : maps2)
        {
        	if (!maps.contains(map))
        	{
        		maps.add(map);
        	}
        }
        return maps;
    }

    @Override
    public Collection<ReusableMapping> findByTargetDataStore(Number pDataStoreId)
    {
        // A target is a DATASTORE component with a connector that ends at one of its input
        // connector points and has a start; unlike the source lookups, there is no second query
        // for datastores owned by another component.
        String jpql =   "Select m from oracle.odi.domain.mapping.ReusableMapping m " +
        		        "Join m.mComponents c Join c.mBoundObject r, oracle.odi.domain.mapping.MapConnector ctr " +
        		        "where c.mComponentTypeName = 'DATASTORE' and ctr.mEndOf IN (c.mInputConnectorPoints) and ctr.mStartOf is not null " + 
        			    " and r.mRefObjNumericId = :pDataStoreId" + 
                        (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        @SuppressWarnings("unchecked")
		List<ReusableMapping> maps =  this.executeFindAllJPQLQuery(jpql, buildQueryParams("pDataStoreId", pDataStoreId));
        return maps;
    }

    @Override
    public Collection<ReusableMapping> findByTargetDataStoreShortcut(Number pDataStoreShortcutId)
    {
        // Same connector test as findByTargetDataStore, with the reference matched on
        // mShortcutRefObjNumericId.
        String jpql =   "Select m from oracle.odi.domain.mapping.ReusableMapping m " +
                		"Join m.mComponents c Join c.mBoundObject r, oracle.odi.domain.mapping.MapConnector ctr " +
                		"where c.mComponentTypeName = 'DATASTORE' and ctr.mEndOf IN (c.mInputConnectorPoints) and ctr.mStartOf is not null " +
					    " and r.mShortcutRefObjNumericId = :pDataStoreShortcutId" +
                        (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        @SuppressWarnings("unchecked")
		List<ReusableMapping> maps =  this.executeFindAllJPQLQuery(jpql, buildQueryParams("pDataStoreShortcutId", pDataStoreShortcutId));
        return maps;
    }
    
    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public Collection<ReusableMapping> findAll()
    {
    	// Without a version, the inherited findAll is used unchanged; otherwise only mappings
    	// whose metadataVersion equals the field are read through doFindAll.
    	if (metadataVersion == null)
    	{
    		return super.findAll();
    	}
    	
    	Expression expr = new ExpressionBuilder();        
        return doFindAll(expr.get("metadataVersion").equal(metadataVersion));
    }

    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public IOdiEntity findByGlobalId(String pGlobalId)
    {
    	// With a version set, the entity is still loaded by global id alone and then checked. A
    	// found mapping whose getMetadataVersion differs, including a null one, fails
    	// Assert.isTrue with the mismatch message and both versions as arguments. A null result is
    	// returned as is.
    	if (metadataVersion == null)
    		return super.findByGlobalId(pGlobalId);
    	
    	
    	ReusableMapping rm = (ReusableMapping) super.findByGlobalId(pGlobalId);
    	
    	if (rm != null)
    		Assert.isTrue(metadataVersion.equals(rm.getMetadataVersion()), Messages.ERR_REUSABLE_MAPPING_METADATA_VERSION_MISMATCH, new Object[] {metadataVersion, rm.getMetadataVersion()});
    	
    	return rm;
    }
    
    /**
     * <p>
     * {@inheritDoc}
     * </p>
     */
    @Override
    public IOdiEntity findById(Serializable pId)
    {
    	// Same version check as findByGlobalId, applied after loading by id.
    	if (metadataVersion == null)
    		return super.findById(pId);
    	
    	ReusableMapping rm =  (ReusableMapping) super.findById(pId);
    	
    	if (rm != null)
    		Assert.isTrue(metadataVersion.equals(rm.getMetadataVersion()), Messages.ERR_REUSABLE_MAPPING_METADATA_VERSION_MISMATCH, new Object[] {metadataVersion, rm.getMetadataVersion()});
    	
    	return rm;
    }


    @Override
    protected List<ReusableMapping> doFindAll(Expression expression)
    {
        // Every Expression-based collection finder in this class reaches the two-argument
        // doFindAll through this override, with true as the second argument.
        return doFindAll(expression, true);
    }

    /**
     * The value affects all later queries on this instance. In the JPQL methods it is bound as a
     * query parameter. Passing null turns the
     * version filtering off.
     */
    public void setMetadataVersion(String metadataVersion) {
        // findById and findByGlobalId read this value too, checking each loaded mapping against
        // it.
        this.metadataVersion = metadataVersion;
    }

    /**
     * Builds the named-parameter rows for executeFindAllJPQLQuery. Example: ("pDataStoreId", 42)
     * with no version gives {{pDataStoreId, 42}}; with version "v1" it gives {{pDataStoreId, 42},
     * {pMetadataVersion, "v1"}}, matching the clause the JPQL adds.
     */
    private Object[][] buildQueryParams(String pName, Object pValue)
    {
        if (metadataVersion == null)
        {
            return new Object[][] {{pName, pValue}};
        }
        return new Object[][] {{pName, pValue}, {"pMetadataVersion", metadataVersion}};
    }

    private Expression appendCheckForMetaDataVersionIfNeeded(Expression finalExpr, Expression exprForMap)
    {
        if (metadataVersion == null)
        {
            return finalExpr;
        }

        return finalExpr.and(exprForMap.get("metadataVersion").equal(metadataVersion));
    }
}
