package oracle.odi.domain.mapping.finder.toplink;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.finder.IMappingFinder;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.queries.ObjectLevelReadQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

public class MappingFinderImpl extends AbstractTopLinkOdiEntityManagerFinder<Mapping> implements IMappingFinder
{
    private static final String FINDBYNAME                      = "findByName";
    private static final String FINDBYNAMEPRJCODE               = "findByNamePrjCode";
    private static final String FINDBYNAMELKIGNRCASE            = "findByNameLikeIgnoreCase";
    private static final String FINDBYNAMEPRJFLDR               = "findByNamePrjFldr";
    private static final String FINDBYPROJECT                   = "findByProject";
    private static final String FINDBYPRJFLDRID                 = "findByPrjFldrID";
    private static final String FINDBYMAPREFREFGUID             = "findByMapRefGuid";
    private static final String FINDBYMAPREFREFIDANDTYPE        = "findByMapRefIdAndType";
    private static final String FINDBYMAPREFSCGUID              = "findByMapRefScGuid";
    private static final String FINDBYSHORTCUTREFERENCE         = "findByShortcutReference";
    private static final String FINDBYRELEASETAGVALUE           = "findByReleaseTagValue";
    private static final String FINDBYTARGETDATASTORE           = "findByTargetDataStore";
    private static final String FINDBYTARGETDATASTORESHORTCUT   = "findByTargetDataStoreShortcut";
    private static final String FINDBYCONTAINSCOMPONENTTYPE     = "findByContainsComponentType";
    private static final String GETCOUNTOFUSAGEOFCOMPONENTTYPE  = "getCountOfUsageOfComponentType";
    private static final String FINDALL                      = "findAll";

    /**
     * If set, this will filter all queries to return only objects whose metadata version matches this value. If
     * <code>null</code>, no metadata versioning filter will be applied for any query.
     */
    private String              metadataVersion              = null;

    /**
     * Default constructor. Just needs to pass to super constructor.
     */
    public MappingFinderImpl()
    {
        super(Mapping.class);
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findByName(IFolder, String)
     */
    @Override
    public Mapping findByName(IFolder folder, String pName)
    {
        // validate non-null arguments
        Assert.hasText(pName, "pName");

        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYNAME);
        // Queries are built once per finder under their name and reused, so every value that
        // varies per call, including the metadata version, must be a bound argument rather than
        // part of the expression.
        if (query == null)
        {
            query = new ReadObjectQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            Expression expression = builder.get("mParentFolder").get("globalId").equal(
                    builder.getParameter("folderID")).and(builder.get("mName").equal(builder.getParameter("pName")));

            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // set the arguments that will be used by the query
            query.addArgument("folderID");
            // Arguments are bound by position: the order of addArgument calls must match the order
            // of values passed to executeQuery.
            query.addArgument("pName");

            // add it to the query cache
            addQuery(FINDBYNAME, query);
        }

        // execute query and return result
        return (Mapping) executeQuery(query, folder.getGlobalId(), pName);
    }

    @Override
    public Collection<Mapping> findByName(String pName, String pProjectCode)
    {

        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYNAMEPRJCODE);
        if (query == null)
        {

            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            Expression expression = builder.get("mParentFolder").get("project").get("code").equal(
                    builder.getParameter("projCode")).and(builder.get("mName").equal(builder.getParameter("pName")));

            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // set the arguments that will be used by the query
            query.addArgument("projCode");
            query.addArgument("pName");

            // add it to the query cache
            addQuery(FINDBYNAMEPRJCODE, query);
        }

        // execute query and return result
        return (Collection<Mapping>) executeQuery(query, pProjectCode, pName);
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findByNameLikeIgnoreCase(String)
     */
    @Override
    public Collection<Mapping> findByNameLikeIgnoreCase(String pName)
    {

        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYNAMELKIGNRCASE);
        if (query == null)
        {

            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            Expression expression = builder.get("mName").likeIgnoreCase(builder.getParameter("pName"));

            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // set the arguments that will be used by the query
            query.addArgument("pName");

            // add it to the query cache
            addQuery(FINDBYNAMELKIGNRCASE, query);
        }

        // execute query and return result
        return (Collection<Mapping>) executeQuery(query, pName);
    }

    @Override
    public Collection<Mapping> findByName(String pName, String pProjectCode, String pFolderName)
    {

        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYNAMEPRJFLDR);
        if (query == null)
        {

            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            Expression expression = builder.get("mParentFolder").get("name").equal(builder.getParameter("fldrName"))
                    .and(
                            builder.get("mParentFolder").get("project").get("code")
                                    .equal(builder.getParameter("prjCode"))).and(
                            builder.get("mName").equal(builder.getParameter("name")));

            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // set the arguments that will be used by the query
            query.addArgument("name");
            query.addArgument("prjCode");
            query.addArgument("fldrName");

            // add it to the query cache
            addQuery(FINDBYNAMEPRJFLDR, query);
        }

        // execute query and return result
        return (Collection<Mapping>) executeQuery(query, pName, pProjectCode, pFolderName);
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findByProject(String, String)
     */
    @Override
    public Collection<Mapping> findByProject(String pProjectCode, String pFolderName)
    {

        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYPROJECT);
        if (query == null)
        {

            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            // The metadata version term is always part of the expression; passing a null version
            // turns it into a no-op rather than requiring a second cached query.
            Expression expression = builder.get("mParentFolder").get("name").equal(builder.getParameter("fldrName"))
                    .and(
                            builder.get("mParentFolder").get("project").get("code")
                                    .equal(builder.getParameter("prjCode"))).and(
                            appendCheckForMetaDataVersion(builder, "metadataVer"));

            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // set the arguments that will be used by the query
            query.addArgument("prjCode");
            query.addArgument("fldrName");
            // Always bound from the field at call time, so changing metadataVersion later still
            // filters this cached query correctly.
            query.addArgument("metadataVer");

            // add it to the query cache
            addQuery(FINDBYPROJECT, query);
        }

        // execute query and return result
        return (Collection<Mapping>) executeQuery(query, pProjectCode, pFolderName, metadataVersion);

    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findByProject(String, Number)
     */
    @Override
    public Collection<Mapping> findByProject(String pProjectCode, Number pFolderId)
    {

        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYPRJFLDRID);
        if (query == null)
        {

            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            Expression expression = builder.get("mParentFolder").get("folderId").equal(builder.getParameter("fldrId"))
                    .and(
                            builder.get("mParentFolder").get("project").get("code")
                                    .equal(builder.getParameter("prjCode"))).and(
                            appendCheckForMetaDataVersion(builder, "metadataVer"));

            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // set the arguments that will be used by the query
            query.addArgument("prjCode");
            query.addArgument("fldrId");
            query.addArgument("metadataVer");

            // add it to the query cache
            addQuery(FINDBYPRJFLDRID, query);
        }

        // execute query and return result
        return (Collection<Mapping>) executeQuery(query, pProjectCode, pFolderId, metadataVersion);
    }

    @Override
    public Collection<Mapping> findByMapRefRefGuid(String pGuid)
    {

        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYMAPREFREFGUID);
        if (query == null)
        {

            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            // anyOf joins the references, so a mapping with several matching references comes back
            // once per match because distinct is switched off below; callers may see duplicates.
            Expression expression = builder.anyOf("mReferences").get("mRefObjGuid").equalsIgnoreCase(
                    builder.getParameter("guid")).and(appendCheckForMetaDataVersion(builder, "metadataVer"));

            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // so that distinct table is not used...we don't want "select distinct <table>"...simply SELECT
            ((ObjectLevelReadQuery) query).dontUseDistinct();

            // set the arguments that will be used by the query
            query.addArgument("guid");
            query.addArgument("metadataVer");

            // add it to the query cache
            addQuery(FINDBYMAPREFREFGUID, query);
        }

        // execute query and return result
        return (Collection<Mapping>) executeQuery(query, pGuid, metadataVersion);
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findByMapRefRefIdAndType(java.lang.Number,
     *      java.lang.String)
     */
    @Override
    public Collection<Mapping> findByMapRefRefIdAndType(Number pId, String pType)
    {
        // convert the type to the correct form if necessary
        pType = MapRootContainer.getShortAdapterInterfaceType(pType);

        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYMAPREFREFIDANDTYPE);
        if (query == null)
        {
            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            // anyOf is called once and its expression reused for both reference conditions
            Expression refs = builder.anyOf("mReferences");

            Expression expression = refs.get("mRefObjNumericId").equalsIgnoreCase(builder.getParameter("id")).and(
                    refs.get("mAdapterInterfaceType").equal(builder.getParameter("type"))).and(
                    appendCheckForMetaDataVersion(builder, "metadataVer"));

            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // so that distinct table is not used...we don't want "select distinct <table>"...simply SELECT
            ((ObjectLevelReadQuery) query).dontUseDistinct();

            // set the arguments that will be used by the query
            query.addArgument("id");
            query.addArgument("type");
            query.addArgument("metadataVer");

            // add it to the query cache
            addQuery(FINDBYMAPREFREFIDANDTYPE, query);
        }

        // execute query and return result
        return (Collection<Mapping>) executeQuery(query, pId, pType, metadataVersion);
    }

    @Override
    public Collection<Mapping> findByMapRefScGuid(String pGuid)
    {

        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYMAPREFSCGUID);
        if (query == null)
        {

            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            // Matches on the reference's shortcut GUID, case-insensitively, rather than its own
            // GUID.
            Expression expression = builder.anyOf("mReferences").get("mShortcutRefObjGuid").equalsIgnoreCase(
                    builder.getParameter("guid")).and(appendCheckForMetaDataVersion(builder, "metadataVer"));
            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // so that distinct table is not used...we don't want "select distinct <table>"...simply SELECT
            ((ObjectLevelReadQuery) query).dontUseDistinct();

            // set the arguments that will be used by the query
            query.addArgument("guid");
            query.addArgument("metadataVer");

            // add it to the query cache
            addQuery(FINDBYMAPREFSCGUID, query);
        }

        // execute query and return result
        return (Collection<Mapping>) executeQuery(query, pGuid, metadataVersion);
    }

    @Override
    public Collection<Mapping> findByShortcutReference(Number pOriginatorId)
    {
        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYSHORTCUTREFERENCE);
        if (query == null)
        {
            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            Expression expression = builder.get("mShortcutReference").get("mInternalId").equal(
                    builder.getParameter("origID")).and(appendCheckForMetaDataVersion(builder, "metadataVer"));

            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // set the arguments that will be used by the query
            query.addArgument("origID");
            query.addArgument("metadataVer");

            // add it to the query cache
            addQuery(FINDBYSHORTCUTREFERENCE, query);
        }

        // execute query and return result
        return (Collection<Mapping>) executeQuery(query, pOriginatorId, metadataVersion);
    }

    @Override
    public Collection<Mapping> findByReleaseTagValue(String pReleaseTagValue, String pProjectCode, Number pOriginatorId)
    {
        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYRELEASETAGVALUE);
        if (query == null)
        {

            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            // The release tag comparison is built by addNullEqualsExpression, so a null release
            // tag value is handled by that helper rather than by a plain equality.
            Expression expression = builder.get("mParentFolder").get("project").get("code").equal(
                    builder.getParameter("prjCode")).and(
                    addNullEqualsExpression(builder, "mParentFolder", "releaseTag", "relTag")).and(
                    builder.get("mShortcutOrig").get("mInternalId").equal(builder.getParameter("origID"))).and(
                    appendCheckForMetaDataVersion(builder, "metadataVer"));

            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // set the arguments that will be used by the query
            query.addArgument("prjCode");
            // Argument order project code, release tag, originator id, version must match the
            // values passed to executeQuery below, which differ from the parameter order of this
            // method.
            query.addArgument("relTag");
            query.addArgument("origID");
            query.addArgument("metadataVer");

            // add it to the query cache
            addQuery(FINDBYRELEASETAGVALUE, query);
        }

        // execute query and return result
        return (Collection<Mapping>) executeQuery(query, pProjectCode, pReleaseTagValue, pOriginatorId,
                metadataVersion);
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findByTargetDataStore(Number)
     */
    @SuppressWarnings("nls")
    @Override
    public Collection<Mapping> findByTargetDataStore(Number pDataStoreId)
    {
        // Selects a mapping when one of its DATASTORE or FILE components is bound to the given
        // data store and some connector that has a start point ends at one of that component's
        // input connector points, so the data store is fed, i.e. used as a target. The query text
        // is rebuilt on every call, so a change to metadataVersion takes effect immediately; when
        // it is null no version clause is appended.
        String jpql = "Select m from oracle.odi.domain.mapping.Mapping m "
                + "Join m.mComponents c Join c.mBoundObject r, "
                + "oracle.odi.domain.mapping.MapConnector ctr " + "where "
                + "c.mComponentTypeName IN ('DATASTORE', 'FILE') " + "and ctr.mEndOf IN (c.mInputConnectorPoints) "
                + "and ctr.mStartOf is not null  " + "and r.mRefObjNumericId = :pDataStoreId"
                + (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        List<Mapping> maps = executeFindAllJPQLQuery(jpql,
                                                     buildQueryParams("pDataStoreId", pDataStoreId));
        return maps;
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findByTargetDataStoreShortcut(Number)
     */
    @SuppressWarnings("nls")
    @Override
    public Collection<Mapping> findByTargetDataStoreShortcut(Number pDataStoreShortcutId)
    {
        // Unlike the data store finder, only DATASTORE components are considered here, and the
        // shortcut id of the bound reference is compared.
        String jpql = "Select m from oracle.odi.domain.mapping.Mapping m "
                + "Join m.mComponents c Join c.mBoundObject r, "
                + "oracle.odi.domain.mapping.MapConnector ctr " + "where "
                + "c.mComponentTypeName = 'DATASTORE' "
                + "and ctr.mEndOf IN (c.mInputConnectorPoints) "
                + "and ctr.mStartOf is not null  "
                + "and r.mShortcutRefObjNumericId = :pDataStoreShortcutId"
                + (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        List<Mapping> maps = executeFindAllJPQLQuery(jpql,
                                                     buildQueryParams("pDataStoreShortcutId", pDataStoreShortcutId));
        return maps;

    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findBySourceDataStore(Number)
     */
    @SuppressWarnings("nls")
    @Override
    public Collection<Mapping> findBySourceDataStore(Number pDataStoreId)
    {
        // Source usage is found two ways: a DATASTORE or FILE component bound directly in the
        // mapping, and a DATASTORE component owned by another component (a dataset). In both, a
        // connector with an end point must start at an output connector point of the mapping-level
        // component.
        String sourceDataStoresInMapping = "Select m from oracle.odi.domain.mapping.Mapping m "
                + "Join m.mComponents c " + "Join c.mBoundObject r, "
                + " oracle.odi.domain.mapping.MapConnector ctr " + "where "
                + "c.mComponentTypeName  IN ('DATASTORE', 'FILE') "
                + "and ctr.mStartOf IN (c.mOutputConnectorPoints) " + "and ctr.mEndOf is not null  "
                + "and r.mRefObjNumericId = :pDataStoreId"
                + (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        // Here the data store component is matched through ownerComp, while the connector is
        // tested against the owning component c, since c is the one wired into the mapping.
        String sourceDataStoresInDataset = "Select m from oracle.odi.domain.mapping.Mapping m "
                + "Join m.mComponents c, " + " oracle.odi.domain.mapping.MapReference r, "
                + " oracle.odi.domain.mapping.MapComponent dscomp, "
                + " oracle.odi.domain.mapping.MapConnector ctr " + " where dscomp.ownerComp=c "
                + "and r=dscomp.mBoundObject " + " and dscomp.mComponentTypeName = 'DATASTORE' "
                + "and ctr.mStartOf IN (c.mOutputConnectorPoints) " + "and ctr.mEndOf is not null  "
                + "and r.mRefObjNumericId = :pDataStoreId"
                + (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        List<Mapping> maps = executeFindAllJPQLQuery(sourceDataStoresInMapping,
                                                     buildQueryParams("pDataStoreId", pDataStoreId));
        List<Mapping> mapsInDataset = executeFindAllJPQLQuery(sourceDataStoresInDataset,
                                                              buildQueryParams("pDataStoreId", pDataStoreId));
        // Merges the dataset matches into the direct matches, skipping mappings already present,
        // so each mapping appears once with direct matches first. This relies on the list returned
        // by executeFindAllJPQLQuery being mutable, and contains() makes the merge linear per
        // item, so cost grows with the product of the two result sizes.
        for (Mapping map : mapsInDataset)
        {
            if (!maps.contains(map))
            {
                maps.add(map);
            }
        }
        return maps;
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findBySourceDataStoreShortcut(Number)
     */
    @SuppressWarnings("nls")
    @Override
    public Collection<Mapping> findBySourceDataStoreShortcut(Number pDataStoreShortcutId)
    {
        String sourceDataStoresInMapping = "Select m from oracle.odi.domain.mapping.Mapping m "
                + "Join m.mComponents c " + "Join c.mBoundObject r, "
                + " oracle.odi.domain.mapping.MapConnector ctr " + "where "
                + "c.mComponentTypeName = 'DATASTORE' "
                + "and ctr.mStartOf IN (c.mOutputConnectorPoints) " + "and ctr.mEndOf is not null  "
                + "and r.mShortcutRefObjNumericId = :pDataStoreShortcutId"
                + (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        String sourceDataStoresInDataset = "Select m from oracle.odi.domain.mapping.Mapping m "
                + "Join m.mComponents c, " + " oracle.odi.domain.mapping.MapReference r, "
                + " oracle.odi.domain.mapping.MapComponent dscomp, "
                + " oracle.odi.domain.mapping.MapConnector ctr " + " where dscomp.ownerComp=c "
                + "and r=dscomp.mBoundObject " + " and dscomp.mComponentTypeName = 'DATASTORE' "
                + "and ctr.mStartOf IN (c.mOutputConnectorPoints) " + "and ctr.mEndOf is not null  "
                + "and r.mShortcutRefObjNumericId = :pDataStoreShortcutId"
                + (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        List<Mapping> maps = executeFindAllJPQLQuery(sourceDataStoresInMapping,
                                                     buildQueryParams("pDataStoreShortcutId", pDataStoreShortcutId));
        List<Mapping> mapsInDataset = executeFindAllJPQLQuery(sourceDataStoresInDataset,
                                                              buildQueryParams("pDataStoreShortcutId", pDataStoreShortcutId));
        // Same merge as for data stores: dataset matches are added only when not already found
        // directly, which keeps the first query's order and needs a mutable list.
        for (Mapping map : mapsInDataset)
        {
            if (!maps.contains(map))
            {
                maps.add(map);
            }
        }
        return maps;
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findByReusableMappingAsSource(Number)
     */
    @SuppressWarnings("nls")
    @Override
    public Collection<Mapping> findByReusableMappingAsSource(Number pReusableMappingId)
    {
        // A reusable mapping counts as a source when a component of type REUSABLEMAPPING bound to
        // it has an output connector point that starts a connector with an end point.
        String sourceReusableMappingsInMapping = "Select m from oracle.odi.domain.mapping.Mapping m "
                + "Join m.mComponents c " + "Join c.mBoundObject r, "
                + " oracle.odi.domain.mapping.MapConnector ctr " + "where "
                + "c.mComponentTypeName = 'REUSABLEMAPPING' "
                + "and ctr.mStartOf IN (c.mOutputConnectorPoints) " + "and ctr.mEndOf is not null  "
                + "and r.mRefObjNumericId = :pReusableMappingId"
                + (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        String sourceReusableMappingsInDataset = "Select m from oracle.odi.domain.mapping.Mapping m "
                + "Join m.mComponents c, " + " oracle.odi.domain.mapping.MapReference r, "
                + " oracle.odi.domain.mapping.MapComponent dscomp, "
                + " oracle.odi.domain.mapping.MapConnector ctr " + " where dscomp.ownerComp=c "
                + "and r=dscomp.mBoundObject " + " and dscomp.mComponentTypeName = 'REUSABLEMAPPING' "
                + "and ctr.mStartOf IN (c.mOutputConnectorPoints) " + "and ctr.mEndOf is not null  "
                + "and r.mRefObjNumericId = :pReusableMappingId"
                + (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        List<Mapping> maps = executeFindAllJPQLQuery(sourceReusableMappingsInMapping,
                                                     buildQueryParams("pReusableMappingId", pReusableMappingId));
        List<Mapping> mapsInDataset = executeFindAllJPQLQuery(sourceReusableMappingsInDataset,
                                                              buildQueryParams("pReusableMappingId", pReusableMappingId));
        // Same merge rule: a mapping found both directly and through a dataset is returned once,
        // in its position from the direct query.
        for (Mapping map : mapsInDataset)
        {
            if (!maps.contains(map))
            {
                maps.add(map);
            }
        }
        return maps;
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findByReusableMappingShortcutAsSource(Number)
     */
    @SuppressWarnings("nls")
    @Override
    public Collection<Mapping> findByReusableMappingShortcutAsSource(Number pReusableMappingShortcutId)
    {
        String sourceReusableMappingsInMapping = "Select m from oracle.odi.domain.mapping.Mapping m "
                + "Join m.mComponents c " + "Join c.mBoundObject r, "
                + " oracle.odi.domain.mapping.MapConnector ctr " + "where "
                + "c.mComponentTypeName = 'REUSABLEMAPPING' "
                + "and ctr.mStartOf IN (c.mOutputConnectorPoints) " + "and ctr.mEndOf is not null  "
                + "and r.mShortcutRefObjNumericId = :pReusableMappingShortcutId"
                + (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");
        String sourceReusableMappingsInDataset = "Select m from oracle.odi.domain.mapping.Mapping m "
                + "Join m.mComponents c, " + " oracle.odi.domain.mapping.MapReference r, "
                + " oracle.odi.domain.mapping.MapComponent dscomp, "
                + " oracle.odi.domain.mapping.MapConnector ctr " + " where dscomp.ownerComp=c "
                + "and r=dscomp.mBoundObject " + " and dscomp.mComponentTypeName = 'REUSABLEMAPPING' "
                + "and ctr.mStartOf IN (c.mOutputConnectorPoints) " + "and ctr.mEndOf is not null  "
                + "and r.mShortcutRefObjNumericId = :pReusableMappingShortcutId"
                + (metadataVersion == null ? "" : " and m.metadataVersion = :pMetadataVersion");

        List<Mapping> maps = executeFindAllJPQLQuery(sourceReusableMappingsInMapping,
                                                     buildQueryParams("pReusableMappingShortcutId", pReusableMappingShortcutId));
        List<Mapping> mapsInDataset = executeFindAllJPQLQuery(sourceReusableMappingsInDataset,
                                                              buildQueryParams("pReusableMappingShortcutId", pReusableMappingShortcutId));
        // Same merge rule as the other source finders; the direct query's list is extended in
        // place and returned.
        for (Mapping map : mapsInDataset)
        {
            if (!maps.contains(map))
            {
                maps.add(map);
            }
        }
        return maps;
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findAll()
     */
    @Override
    public Collection<Mapping> findAll()
    {
        // no additional filtering is necessary if no metadataVersion is set
        if (metadataVersion == null)
        {
            return super.findAll();
        }

        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDALL);
        if (query == null)
        {
            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            // entities must match metadataVersion to appear in this finder method
            Expression expression = builder.get("metadataVersion").equal(
                    builder.getParameter("metadataVer"));

            // set the selection criteria for the query
            query.setSelectionCriteria(expression);

            // set the arguments that will be used by the query
            query.addArgument("metadataVer");

            // add it to the query cache
            addQuery(FINDALL, query);
        }

        // execute query and return result
        return (Collection<Mapping>) executeQuery(query, metadataVersion);
    }

    /**
     * @see oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder#findByGlobalId(java.lang.String)
     */
    @Override
    public IOdiEntity findByGlobalId(String pGlobalId)
    {
        // no additional checks required if no metadata version is set
        if (metadataVersion == null)
        {
            return super.findByGlobalId(pGlobalId);
        }

        // The lookup itself is not version-filtered; a mapping of another version makes the Assert
        // fail instead of returning null.
        Mapping mapping = (Mapping) super.findByGlobalId(pGlobalId);

        // make sure that if we get a non-null result, it matches the metadata version
        if (mapping != null)
        {
            // Fails with a version mismatch message that names both the expected and the found
            // version.
            Assert.isTrue(metadataVersion.equals(mapping.getMetadataVersion()),
                    Messages.ERR_MAPPING_METADATA_VERSION_MISMATCH,
                    new Object[] { metadataVersion, mapping.getMetadataVersion() });
        }

        // return the result
        return mapping;
    }

    /**
     * @see oracle.odi.domain.finder.toplink.AbstractTopLinkOdiEntityManagerFinder#findById(java.io.Serializable)
     */
    @Override
    public IOdiEntity findById(Serializable pId)
    {
        // no additional checks required if no metadata version is set
        if (metadataVersion == null)
        {
            return super.findById(pId);
        }

        // As for the global id lookup, a found mapping of another version makes the Assert fail
        // rather than being hidden.
        Mapping mapping = (Mapping) super.findById(pId);

        // make sure that if we get a non-null result, it matches the metadata version
        if (mapping != null)
        {
            Assert.isTrue(metadataVersion.equals(mapping.getMetadataVersion()),
                    Messages.ERR_MAPPING_METADATA_VERSION_MISMATCH,
                    new Object[] { metadataVersion, mapping.getMetadataVersion() });
        }

        // return the result
        return mapping;
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#findByContainsComponentType(oracle.odi.domain.mapping.MapComponentType)
     */
    @Override
    public Collection<Mapping> findByContainsComponentType(MapComponentType type)
    {
        // ensure non-null component type
        Assert.notNull(type, "type");

        // check if query already exists; if not, create it
        DatabaseQuery query = findQuery(FINDBYCONTAINSCOMPONENTTYPE);
        if (query == null)
        {
            query = new ReadAllQuery(Mapping.class);

            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();

            // build the expression for the component, then get its containing Mapping
            Expression componentExpression = builder.anyOf("mComponents");
            // One row per matching component is returned since distinct is off, so a mapping with
            // several components of this type appears several times until deduplicated below.
            Expression mappingExpression = componentExpression.get("mComponentTypeName").equal(
                    builder.getParameter("typeName"));

            // so that distinct table is not used...we don't want "select distinct <table>"...simply SELECT
            ((ObjectLevelReadQuery) query).dontUseDistinct();

            // set the selection criteria for the query
            query.setSelectionCriteria(mappingExpression);

            // set the arguments that will be used by the query
            query.addArgument("typeName");

            // add it to the query cache
            addQuery(FINDBYCONTAINSCOMPONENTTYPE, query);
        }

        List<Mapping> result = (List<Mapping>) executeQuery(query, type.getName());

        // remove duplicates, if any
        Set<Mapping> resultNoDuplicate = new LinkedHashSet<Mapping>(result);
        result.clear();
        return resultNoDuplicate;
    }

    /**
     * @see oracle.odi.domain.mapping.finder.IMappingFinder#getCountOfUsageOfComponentType(oracle.odi.domain.mapping.MapComponentType)
     */
    @Override
    public long getCountOfUsageOfComponentType(MapComponentType type)
    {
        // ensure non-null component type
        Assert.notNull(type, "type");

        // check if query already exists; if not, create it
        ReportQuery query = (ReportQuery) findQuery(GETCOUNTOFUSAGEOFCOMPONENTTYPE);
        // The cached query is stored as a DatabaseQuery and cast back, so the name
        // GETCOUNTOFUSAGEOFCOMPONENTTYPE must only ever hold this ReportQuery.
        if (query == null)
        {
            // build the query's expression
            ExpressionBuilder builder = new ExpressionBuilder();
            // Counts MapComponent rows of the given type across all mappings; this count is not
            // limited by metadataVersion.
            query = new ReportQuery(MapComponent.class, builder);

            query.addCount("mComponentTypeName");
            query.addArgument("typeName");
            query.setSelectionCriteria(builder.get("mComponentTypeName").equal(
                    builder.getParameter("typeName")));

            // add it to the query cache
            addQuery(GETCOUNTOFUSAGEOFCOMPONENTTYPE, query);
        }

        List<ReportQueryResult> results = (List<ReportQueryResult>) executeQuery(query, type.getName());
        // An aggregate count without grouping yields exactly one row, read here by the counted
        // attribute name; the count comes back as a BigDecimal and is narrowed to long.
        ReportQueryResult result = results.get(0);
        return ((BigDecimal) result.get("mComponentTypeName")).longValue();
    }

    /**
     * Include duplicates on find-all.
     * 
     * @param expression the expression
     * @return all - including duplicates
     */
    @Override
    protected List<Mapping> doFindAll(Expression expression)
    {
        // Passing true keeps duplicate rows in the find-all result.
        return doFindAll(expression, true);
    }

    /**
     * Set the metadata version for this instance. If non-null, this metadata version will be applied to all find-all
     * calls return only values whose metadata version matches this value.
     * <p/>
     * Use <code>null</code> to disable metadata-version filtering.
     * 
     * @param metadataVersion the metadataVersion to set
     */
    public void setMetadataVersion(String metadataVersion)
    {
        // Affects every later call on this instance: cached queries pick it up through their bound
        // argument, and JPQL finders through the rebuilt query text and its bound parameter.
        this.metadataVersion = metadataVersion;
    }

    private Object[][] buildQueryParams(String pName, Object pValue)
    {
        if (metadataVersion == null)
        {
            return new Object[][] { { pName, pValue } };
        }
        return new Object[][] { { pName, pValue }, { "pMetadataVersion", metadataVersion } };
    }

    /**
     * Helper for appending metadata version checks.
     * 
     * @param builder the expression builder
     * @param pArgName the argument name
     * @return the new expression
     */
    private Expression appendCheckForMetaDataVersion(ExpressionBuilder builder, String pArgName)
    {
        // When the bound version parameter is null the first branch is true for every row, so one
        // cached query serves both the filtered and the unfiltered case; a non-null value keeps
        // only rows whose metadataVersion equals it.
        return builder.getParameter(pArgName).isNull().or(
                builder.get("metadataVersion").equal(builder.getParameter(pArgName)));
    }
}
