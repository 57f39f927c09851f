/*
 * Expands a cube map component into a chain of generated components that loads the cube's bound
 * datastore. constructSignature builds the input signature: one attribute per level natural-key
 * member of each used dimension, an active-date attribute when any level has both SCD2 dates, and
 * one attribute per measure. constructMapping then runs init, which fills the shared maps from
 * that signature. It then adds one lookup per used dimension, an optional splitter that sends
 * orphan rows to the error datastore, an optional aggregate, and the target datastore. Each step
 * takes the upstream connector point and returns the new tail. tgtExpressionMap carries each
 * target column's expression and is rewritten by later steps, so the steps must run in the order
 * constructMapping calls them.
 */
package oracle.odi.domain.mapping.component.dimension;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.ICube;
import oracle.odi.domain.adapter.dimensional.ICubeUsesDimension;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.IKeyPartUse;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.IMeasure;
import oracle.odi.domain.adapter.dimensional.INaturalKeyMember;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingGenericTechnology;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.AggregateComponent;
import oracle.odi.domain.mapping.component.CubeComponent;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.InputSignature;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.SplitterComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.root.RootMessageHandle;
import oracle.odi.internal.util.ErrorMessageUtils;

/**
 * Pattern delegate attached to one CubeComponent. The maps below are filled while constructMapping
 * runs and are never cleared; they link the components created by one step to the expressions
 * built in the next.
 */
public class CubePattern extends AbstractPattern
{
    /**
     * Cube the component is bound to. validate reports an issue when it is null.
     */
    private ICube cube = null;

    /**
     * Component being expanded. Every generated component is created in it, because the
     * constructor makes it the container.
     */
    private CubeComponent cubeComponent = null;

    /**
     * Keyed by uses-dimension name, which is the dimension name plus "_role" when a role is set.
     * Each value maps a level natural-key bound column name to the matching input-signature
     * attribute. Insertion order is kept, so join and orphan conditions list the keys in
     * natural-key member order.
     */
    private Map<String, Map<String, MapAttribute>> naturalKeyMap = new LinkedHashMap<String, Map<String, MapAttribute>>();

    /**
     * Uses-dimension name to the name of the datastore component created for that dimension's
     * level in createDimensionLookup. findComponentByUsesDimensionName resolves it back to the
     * component.
     */
    private Map<String, String> dimBoundComponentMap = new LinkedHashMap<String, String>();

    /**
     * Target column bound name to the expression text that column receives. createDimensionLookup
     * and init seed it. The default-record branch wraps entries in FUNC_NVL, and the aggregate
     * replaces them with its own attribute references. createTargetDatastoreComponent applies
     * whatever is left.
     */
    private Map<String, String> tgtExpressionMap = new LinkedHashMap<String, String>();

    /**
     * Error datastore column name to expression text. It is filled only when enableOrphan is set
     * and is applied by createErrorTargetDatastoreComponent.
     */
    private Map<String, String> errTgtExpressionMap = new LinkedHashMap<String, String>();

    /**
     * Uses-dimension name to the bound column of the level's surrogate key attribute, for levels
     * that have one. A key's presence adds the level filter in createDimensionLookup and the
     * default-record lookup in the orphan branch.
     */
    private Map<String, String> surrogateKeyMap = new LinkedHashMap<String, String>();

    /**
     * Measure bound column name to measure name. createAggregateComponent uses it to tell measure
     * columns apart and to find their aggregation function.
     */
    private Map<String, String> measureBoundMap = new LinkedHashMap<String, String>();

    /**
     * Name of the input-signature attribute that constructSignature adds when any used level has
     * both SCD2 dates. The lookup join compares the dimension row's validity window against it.
     */
    public static String ACTIVE_DATE_ATTRIBUTE = "ACTIVE_DATE";

    /**
     * Column names of the error datastore. createErrorTargetDatastoreComponent fills each of them
     * only when the error datastore has a column of that name.
     */
    public static String ERROR_TABLE_ORIGIN = "ODI_ORIGIN";

    public static String ERROR_TABLE_ERROR_TYPE = "ODI_ERR_TYPE";

    public static String ERROR_TABLE_SESSION_NO = "ODI_SESS_NO";

    public static String ERROR_TABLE_ERROR_MESS = "ODI_ERR_MESS";

    /**
     * Function names written into generated expression text as they are. FUNC_SYSDATE() becomes
     * the default value of the active-date signature attribute.
     */
    private static String FUNC_NVL_NAME = "FUNC_NVL";

    private static String FUNC_SYSDATE = "FUNC_SYSDATE()";

    private static String FUNC_CONCAT_KEY_VALUE_NAME = "FUNC_CONCAT_KEY_VALUE";

    private static String FUNC_CONCAT_VALUES = "FUNC_CONCAT_VALUES";

    /**
     * Set by init when at least one of the two orphan options is not NO_MAINTENANCE. It gates the
     * error-datastore expressions and the orphan split.
     */
    private boolean enableOrphan = false;

    /**
     * Casts the owner to IMapComponent and its delegate to CubeComponent, so any other owner fails
     * with a ClassCastException.
     */
    public CubePattern(IMapComponentOwner compOwner, ICube cube) throws MapComponentException, AdapterException
    {
        cubeComponent = (CubeComponent)((IMapComponent)compOwner).getDelegate();
        cubeComponent.isHintOnExecutionUsed = false;
        // Makes the cube component the container that createUnboundMapComponent and
        // createBoundMapComponent add their components to.
        setContainer(cubeComponent);
        this.cube = cube;
    }

    /**
     * Appends issues to result instead of throwing and returns foundError. That flag is set by the
     * checks below that assign it, or by any exception, which is itself turned into an issue.
     */
    public boolean validate(List<RootIssue> result, boolean debug, Mapping topLevelMapping)
    {
        boolean foundError = false;
        try
        {
            // Check Bound Cube
            if (cube == null)
            {
                result.add(new RootIssue(RootIssue.Level.ERROR, this, "CubeComponent.BoundCubeNotExist", cubeComponent.getName()));
            }
            else
            {
                // The error and warning cases are exclusive, so a cube with both states gets only
                // the error issue.
                if (cube.hasValidationError())
                {
                    result.add(new RootIssue(RootIssue.Level.ERROR, this, "CubeComponent.BoundCubeHasValidationError", cube.getQualifiedName(), cubeComponent.getName()));
                    foundError = true;
                }
                else if (cube.hasValidationWarning())
                {
                    result.add(new RootIssue(RootIssue.Level.WARNING, this, "CubeComponent.BoundCubeHasValidationWarning", cube.getQualifiedName(), cubeComponent.getName()));
                }
                // Warns when either orphan option uses the default dimension record while source
                // aggregation is off.
                if ((ICube.OrphanRowOption.DEFAULT_DIMENSION_RECORD.equals(cube.getNullDimensionKeyOption()) || ICube.OrphanRowOption.DEFAULT_DIMENSION_RECORD.equals(cube.getInvalidDimensionKeyOption())) && !cubeComponent.isEnableSourceAggregation())
                {
                    result.add(new RootIssue(RootIssue.Level.WARNING, this, "CubeComponent.defaultDimensionRecordAggregationDisable", cube.getQualifiedName(), cubeComponent.getName()));
                }
            }

            // Check Attributes
            boolean hasMeasureExpression = false;
            boolean hasMeasureAttribute = false;
            for (MapAttribute attribute : cubeComponent.getAttributes())
            {
                MapExpression attrExpression = attribute.getExpression();
                // A null expression, null text and empty text all count as unmapped.
                if (attrExpression == null || attrExpression.getText() == null || attrExpression.getText().isEmpty())
                {
                    // Check Key Attribute
                    if (attribute.getBoundObject() instanceof ILevelAttribute)
                    {
                        result.add(new RootIssue(RootIssue.Level.ERROR, this, "CubeComponent.KeyAttributeHasNoExpression", attribute.getName(), cubeComponent.getName()));
                        foundError = true;
                    }
                    else if (cubeComponent.isCubeMeasure(attribute))
                    {
                        hasMeasureAttribute = true;
                    }
                }
                else
                {
                    // Check Measure Attribute
                    if (cubeComponent.isCubeMeasure(attribute))
                    {
                        hasMeasureAttribute = true;
                        hasMeasureExpression = true;

                        // Without an aggregation function, createAggregateComponent passes this
                        // measure's expression through unwrapped.
                        if (cubeComponent.isEnableSourceAggregation() && cubeComponent.getSourceAggregationFunction(attribute) == null)
                        {
                            result.add(new RootIssue(RootIssue.Level.WARNING, this, "CubeComponent.MeasureAttributeHasNoAggFunction", attribute.getName(), cubeComponent.getName()));
                        }
                    }
                }
            }
            if (!hasMeasureExpression && hasMeasureAttribute)
            {
                result.add(new RootIssue(RootIssue.Level.ERROR, this, "CubeComponent.MeasureAttributeHasNoExpression", cubeComponent.getName()));
                foundError = true;
            }
        }
        catch (Exception e)
        {
            result.add(new RootIssue(e));
            foundError = true;
        }

        return foundError;
    }

    /**
     * Builds the generated flow. A cube with validation errors is rejected before any component is
     * created.
     */
    public void constructMapping() throws MappingException
    {
        if (cube.hasValidationError())
        {
            throw new MapComponentException("Cube.BoundCubeHasValidationError", cube.getQualifiedName(), cubeComponent.getName());
        }
        // Must run first: it fills the measure, natural-key and surrogate-key maps and sets
        // enableOrphan, which all later steps read.
        init();

        // Create Dimension lookups to get the Key Attributes.
        MapConnectorPoint currentCP = cubeComponent.getInputSignatures().get(0).getOutputPoint();
        currentCP = createDimensionLookup(currentCP);
        // Comes after the lookups because the orphan conditions test the lookup outputs, for
        // example a surrogate key reference IS NULL.
        if (enableOrphan)
        {
            currentCP = createOrphanManagementComponents(currentCP);
        }
        // Placed after the orphan split, so only rows on the ACCEPTED output are aggregated. It
        // also rewrites tgtExpressionMap to point at the aggregate's attributes.
        if (cubeComponent.isEnableSourceAggregation())
        {
            // Create an aggregate component to aggregate data at the grain of the cube
            currentCP = createAggregateComponent(currentCP);
        }

        // Create Target Datastore
        createTargetDatastoreComponent(currentCP);

    }

    /**
     * Handles rows whose dimension key is null or has no match, according to the cube's two orphan
     * options. Default-record columns are patched first, then a splitter is added. ACCEPTED keeps
     * every row that is not rejected, so default-record rows are both loaded with defaults and
     * copied to the error datastore through ORPHAN. Only the ACCEPTED point is returned, so the
     * error datastore ends its own branch.
     */
    private MapConnectorPoint createOrphanManagementComponents(MapConnectorPoint upstreamCP) throws MappingException
    {
        boolean invalidReject = cube.getInvalidDimensionKeyOption().equals(ICube.OrphanRowOption.REJECT_ORPHAN);
        boolean nullReject = cube.getNullDimensionKeyOption().equals(ICube.OrphanRowOption.REJECT_ORPHAN);
        boolean invalidDefault = cube.getInvalidDimensionKeyOption().equals(ICube.OrphanRowOption.DEFAULT_DIMENSION_RECORD);
        boolean nullDefault = cube.getNullDimensionKeyOption().equals(ICube.OrphanRowOption.DEFAULT_DIMENSION_RECORD);
        if (invalidDefault || nullDefault)
        {
            upstreamCP = createOrphanDefaultRecordBranch(upstreamCP, invalidDefault, nullDefault);
        }
        // getOrphanExpression returns an empty string when both of its flags are false, and the
        // empty cases below rely on that.
        String defaultExpr = getOrphanExpression(invalidDefault, nullDefault);
        String rejectExpr = getOrphanExpression(invalidReject, nullReject);
        SplitterComponent splitComponent = (SplitterComponent)createUnboundMapComponent("SPLITTER", "SPLIT_ORPHAN_MGMT");
        upstreamCP.connectTo(splitComponent);
        MapConnectorPoint cpOne = splitComponent.getOutputConnectorPoint(0);
        cpOne.setName("ACCEPTED");
        String acceptedSplitCond = null;
        // With no reject rule every row is accepted. Otherwise, for a reject text R the condition
        // is NOT (R).
        if (rejectExpr.isEmpty())
        {
            acceptedSplitCond = "1=1";
        }
        else
        {
            acceptedSplitCond = "NOT (" + rejectExpr + ")";
        }
        splitComponent.setSplitterCondition(cpOne, acceptedSplitCond);
        MapConnectorPoint cpTwo = splitComponent.getOutputConnectorPoint(1);
        cpTwo.setName("ORPHAN");
        String orphanSplitCond = null;
        // Both texts set gives (D) OR (R); both empty gives 1<>1, which matches no row, so the
        // error datastore receives nothing; otherwise whichever text is set is used alone.
        if (!rejectExpr.isEmpty() && !defaultExpr.isEmpty())
        {
            orphanSplitCond = "(" + defaultExpr + ") OR (" + rejectExpr + ")";
        }
        else if (rejectExpr.isEmpty() && defaultExpr.isEmpty())
        {
            orphanSplitCond = "1<>1";
        }
        else if (rejectExpr.isEmpty())
        {
            orphanSplitCond = defaultExpr;
        }
        else
        {
            orphanSplitCond = rejectExpr;
        }
        splitComponent.setSplitterCondition(cpTwo, orphanSplitCond);
        // The error datastore reads from ORPHAN. It also receives both texts so it can build the
        // error-message CASE.
        createErrorTargetDatastoreComponent(cpTwo, defaultExpr, rejectExpr);
        return cpOne;
    }

    /**
     * For each used dimension, wraps the target expression of every key part in FUNC_NVL so a
     * failed lookup falls back to a default. A level attribute's default is its declared default
     * value text. A surrogate key's default is the surrogate key column of a separate lookup on
     * the dimension's default row. When only one orphan option uses defaults, the fallback is
     * guarded by a CASE on that dimension's orphan condition, so other null cases stay null.
     */
    private MapConnectorPoint createOrphanDefaultRecordBranch(MapConnectorPoint upstreamCP, boolean invalidDefault, boolean nullDefault) throws MappingException
    {
        // Separate from dimBoundComponentMap so default values reference the <dimension>_DEFAULT
        // datastore, not the main dimension lookup.
        LinkedHashMap<String, String> defaultDimensionTabMap = new LinkedHashMap<String, String>();
        List<ICubeUsesDimension> usesDimensions = cube.getOrderedCubeUsesDimensions();
        IDataStore tgtDatastore = cube.getBoundDataStore();
        for (int i = 0; i < usesDimensions.size(); i++)
        {
            ICubeUsesDimension usesDimension = usesDimensions.get(i);
            String usesDimensionName = getUsesDimensionName(usesDimension);
            // Default-row lookups are added only for levels with a surrogate key. Each one is
            // chained onto upstreamCP, which is returned as the new tail.
            if (surrogateKeyMap.containsKey(usesDimensionName))
            {
                upstreamCP = createDimensionDefaultRecordLookup(upstreamCP, usesDimension, defaultDimensionTabMap);
            }
            List<IKeyPartUse> kpus = usesDimension.getOrderedKeyPartUses();
            for (IKeyPartUse kpu : kpus)
            {
                String boundColumnName = kpu.getBoundColumn().getName();
                String defaultValue = kpu.getLevelAttribute().getDefaultValue();
                // The surrogate key default is not a literal: it is the key read from the
                // looked-up default row in this dimension's _DEFAULT datastore.
                if (kpu.getLevelAttribute().isSurrogateKeyAttr())
                {
                    String dimKeyBoundColumnName = surrogateKeyMap.get(usesDimensionName);
                    IMapComponent dimTableComponent = findComponentByUsesDimensionName(usesDimensionName, defaultDimensionTabMap);
                    defaultValue = dimTableComponent.findOutputAttribute(dimKeyBoundColumnName).getRefName();
                }
                IColumn col = tgtDatastore.getColumn(boundColumnName);
                // Key parts whose bound column is absent from the cube's datastore are skipped, so
                // tgtExpressionMap keeps its previous entry for them.
                if (col != null)
                {
                    String previousExpr = tgtExpressionMap.get(boundColumnName);
                    String attributeExpr = null;
                    // With previous expression P and default V: FUNC_NVL(P,V) when both options
                    // use defaults. Otherwise FUNC_NVL(P, CASE WHEN (orphan condition) THEN (V)
                    // ELSE (NULL) END).
                    if (invalidDefault && nullDefault)
                    {
                        attributeExpr = FUNC_NVL_NAME + "(" + previousExpr + "," + defaultValue + ")";
                    }
                    else
                    {
                        String orphanExpr = getOrphanExpressionByDimension(usesDimension, invalidDefault, nullDefault);
                        attributeExpr = FUNC_NVL_NAME + "(" + previousExpr + ", CASE WHEN (" + orphanExpr + ") THEN (" + defaultValue + ") ELSE (NULL) END)";
                        System.out.println(attributeExpr);
                    }
                    tgtExpressionMap.put(boundColumnName, attributeExpr);
                }
            }
        }
        return upstreamCP;
    }

    /**
     * Adds a second datastore on the level's table, named <uses-dimension>_DEFAULT, and a lookup
     * whose condition references only that datastore. Every driver row therefore matches the same
     * default row. The condition is the level filter for that copy, ANDed with each natural key
     * column equal to its declared default value. The lookup type makes more than one matching row
     * an error.
     */
    private MapConnectorPoint createDimensionDefaultRecordLookup(MapConnectorPoint upstreamCP, ICubeUsesDimension usesDimension, LinkedHashMap<String, String> defaultDimensionTabMap) throws AdapterException, MappingException
    {
        String usesDimensionName = getUsesDimensionName(usesDimension);
        IMapComponent dimComponent = createBoundMapComponent("DATASTORE", usesDimensionName + "_DEFAULT", usesDimension.getLevel().getBoundDataStore());
        // Registered before getDimensionFilterCondition, because that resolves the surrogate key
        // reference through this same map.
        defaultDimensionTabMap.put(usesDimensionName, dimComponent.getName());
        String filterCond = getDimensionFilterCondition(dimComponent, usesDimension, defaultDimensionTabMap);
        List<INaturalKeyMember> appKeyMemebers = usesDimension.getLevel().getNaturalKeyMembers();

        for (INaturalKeyMember keyMember : appKeyMemebers)
        {
            ILevelAttribute levelAttribute = keyMember.getLevelAttribute();
            String defaultValue = levelAttribute.getDefaultValue();
            MapAttribute keyMapAttribute = dimComponent.findOutputAttribute(levelAttribute.getBoundColumn().getName());
            // Joins each natural-key test onto the existing text with AND, so the result looks
            // like (filter) AND (KEY1 = default1) AND (KEY2 = default2).
            if (!filterCond.isEmpty())
            {
                filterCond += " AND ";
            }
            filterCond += "(" + keyMapAttribute.getRefName() + " = " + defaultValue + ")";
        }
        // Named from the level name, not the uses-dimension name.
        String lookupCompName = "DEFAULT_" + usesDimension.getLevel().getName() + "_LOOKUP";
        LookupComponent lookupComponent = (LookupComponent)createUnboundMapComponent("LOOKUP", lookupCompName);
        lookupComponent.setLookupType(LookupComponent.LookupType.ERROR_WHEN_MULTIPLE_ROW);
        upstreamCP.connectTo(lookupComponent.getDriverConnectorPoint());
        dimComponent.connectTo(lookupComponent.getLookupConnectorPoint());
        lookupComponent.setJoinConditionText(filterCond);
        return lookupComponent.getOutputPoint();
    }

    /**
     * ORs together the per-dimension orphan conditions of every used dimension. With two
     * dimensions giving A and B the result is (A) OR (B); a single dimension yields A without
     * parentheses. It returns an empty string when both flags are false or the cube uses no
     * dimensions.
     */
    private String getOrphanExpression(boolean isInvalid, boolean isNull) throws AdapterException, MappingException
    {
        String result = "";
        if (isInvalid || isNull)
        {
            List<ICubeUsesDimension> usesDimensions = cube.getOrderedCubeUsesDimensions();
            int dimSize = usesDimensions.size();
            for (int i = 0; i < dimSize; i++)
            {
                ICubeUsesDimension usesDimension = usesDimensions.get(i);
                String dimOrphanExpr = getOrphanExpressionByDimension(usesDimension, isInvalid, isNull);
                if (i == 0)
                {
                    result = dimOrphanExpr;
                    if (dimSize > 1)
                    {
                        result = "(" + result + ")";
                    }
                }
                else
                {
                    result += (" OR (" + dimOrphanExpr + ")");
                }

            }

        }
        return result;
    }

    /**
     * Builds one dimension's orphan test. The invalid part checks that the lookup found nothing:
     * the surrogate key reference IS NULL or, without one, every natural key column of the
     * dimension datastore IS NULL. The natural-key part checks the source values and is omitted
     * when both flags are set, since the invalid part already covers null keys. Example for
     * invalid only, with surrogate key D.ID and source keys S.A, S.B: D.ID IS NULL AND (S.A IS NOT
     * NULL OR S.B IS NOT NULL).
     */
    private String getOrphanExpressionByDimension(ICubeUsesDimension usesDimension, boolean isInvalid, boolean isNull) throws AdapterException, MappingException
    {
        String result = "";
        String usesDimensionName = getUsesDimensionName(usesDimension);
        // When this yields null, the natural-key columns of the dimension datastore are tested
        // instead.
        String surrogateKeyRefName = getSurrogateKeyBoundColumnRefName(usesDimensionName, dimBoundComponentMap);
        Map<String, MapAttribute> map = naturalKeyMap.get(usesDimensionName);
        if (isInvalid)
        {
            if (surrogateKeyRefName != null)
            {
                result = surrogateKeyRefName + " IS NULL";
            }
            else if (map != null)
            {
                int count = 0;
                for (String naturalKeyBoundName : map.keySet())
                {
                    String natrualKeyBoundColRefName = getDimensionAttributeBoundColumnRefName(usesDimensionName, naturalKeyBoundName, dimBoundComponentMap);
                    if (count != 0)
                    {
                        result += " AND ";
                    }
                    result += (natrualKeyBoundColRefName + " IS NULL");
                    count++;
                }
            }
        }
        String naturalKeyCondition = "";
        // Invalid only: the source key is present but did not match (key IS NOT NULL, joined by
        // OR). Null only: every source key is null (key IS NULL, joined by AND).
        if (!(isInvalid && isNull))
        {
            int count = 0;
            if (map != null)
            {
                for (String naturalKeyBoundName : map.keySet())
                {
                    String isNullCondition = " IS NULL";
                    String isNotNullCondition = " IS NOT NULL";
                    MapAttribute signatureAttribute = map.get(naturalKeyBoundName);
                    MapAttribute compAttribute = cubeComponent.findComponentAttributeForSignatureAttribute(signatureAttribute);
                    MapExpression expr = cubeComponent.getNullDataValue(compAttribute);
                    // A null data value configured on the component attribute replaces the SQL
                    // null test. For example, a value of -1 turns the tests into = -1 and != -1.
                    // An empty value or NULL in any letter case keeps IS NULL.
                    if (expr != null)
                    {
                        String nullDataValue = expr.getText() == null ? "" : expr.getText();
                        if (!nullDataValue.isEmpty() && !nullDataValue.equalsIgnoreCase("NULL"))
                        {
                            isNullCondition = " = " + nullDataValue;
                            isNotNullCondition = " != " + nullDataValue;
                        }
                    }
                    if (isInvalid)
                    {
                        if (count != 0)
                        {
                            naturalKeyCondition += " OR ";
                        }
                        naturalKeyCondition += (signatureAttribute.getRefName() + isNotNullCondition);
                    }
                    else
                    {
                        if (count != 0)
                        {
                            naturalKeyCondition += " AND ";
                        }
                        naturalKeyCondition += (signatureAttribute.getRefName() + isNullCondition);
                    }
                    count++;
                }
                // Parenthesised when there are several keys, so an OR list stays grouped once it
                // is ANDed onto the invalid part.
                if (map.size() > 1)
                {
                    naturalKeyCondition = "(" + naturalKeyCondition + ")";
                }
            }
        }
        // The two parts are combined with AND. When only one of them is set, that part is used
        // alone.
        if (!naturalKeyCondition.isEmpty())
        {
            if (!result.isEmpty())
            {
                result += " AND ";
                result += (naturalKeyCondition);
            }
            else
            {
                result = naturalKeyCondition;
            }

        }
        return result;
    }

    /**
     * Inserts an aggregate named AGG_SRC with one attribute for each tgtExpressionMap entry whose
     * column exists in the cube's datastore, typed from that column. Measure expressions are
     * wrapped in the component's source aggregation function; for example, text E with function
     * SUM becomes SUM(E). Each entry is then replaced by the aggregate attribute's reference, so
     * the target reads from the aggregate.
     */
    private MapConnectorPoint createAggregateComponent(MapConnectorPoint upstreamCP) throws AdapterException, MappingException
    {
        AggregateComponent aggregateComponent = (AggregateComponent)createUnboundMapComponent("AGGREGATE", "AGG_SRC");
        upstreamCP.connectTo(aggregateComponent);
        IDataStore tgtDatastore = cube.getBoundDataStore();

        for (String boundName : tgtExpressionMap.keySet())
        {
            IColumn col = tgtDatastore.getColumn(boundName);
            if (col != null)
            {
                MapAttribute aggAttribute = createMapAttribute(aggregateComponent.getOutputPoint(), boundName, col.getDataType(), col.getRawLength(), col.getRawScale());
                String exprText = tgtExpressionMap.get(boundName);
                // Only measure columns are wrapped. Key columns pass through with their lookup
                // expressions unchanged.
                if (measureBoundMap.containsKey(boundName))
                {
                    MapAttribute measureAttr = cubeComponent.getInputPoint().findAttribute(measureBoundMap.get(boundName));
                    if (measureAttr != null)
                    {
                        String aggFunction = cubeComponent.getSourceAggregationFunction(measureAttr);
                        if (aggFunction != null)
                        {
                            exprText = aggFunction + "(" + exprText + ")";
                        }
                    }
                }
                // A null expression leaves the aggregate attribute without text, but the map entry
                // is still replaced with its reference.
                if (exprText != null)
                {
                    aggAttribute.setExpressionText(exprText);
                }
                tgtExpressionMap.put(boundName, aggAttribute.getRefName());
            }
        }
        return aggregateComponent.getOutputPoint();
    }

    /**
     * Adds the cube's bound datastore as the final target, named after the cube, and copies each
     * expression from tgtExpressionMap into the matching attribute. Names with no matching
     * attribute are skipped.
     */
    private MapConnectorPoint createTargetDatastoreComponent(MapConnectorPoint upstreamCP) throws MappingException
    {
        DatastoreComponent tgtComponent = (DatastoreComponent)createBoundMapComponent("DATASTORE", cube.getName(), cube.getBoundDataStore());
        upstreamCP.connectTo(tgtComponent);
        for (String tgtAttrBoundName : tgtExpressionMap.keySet())
        {
            MapAttribute tgtAttribute = tgtComponent.findOutputAttribute(tgtAttrBoundName);
            if (tgtAttribute != null)
            {
                tgtAttribute.setExpressionText(tgtExpressionMap.get(tgtAttrBoundName));
            }
        }

        // Every key-part column of every used dimension is flagged as a key and excluded from
        // updates, so rows are identified by their dimension keys.
        List<ICubeUsesDimension> usesDimensions = cube.getOrderedCubeUsesDimensions();
        for (ICubeUsesDimension usesDimension : usesDimensions)
        {
            List<IKeyPartUse> kpus = usesDimension.getOrderedKeyPartUses();
            for (IKeyPartUse kpu : kpus)
            {
                MapAttribute tgtAttribute = tgtComponent.findOutputAttribute(kpu.getBoundColumn().getName());
                if (tgtAttribute != null)
                {
                    tgtAttribute.setKeyIndicator(true);
                    tgtAttribute.setUpdateIndicator(false);
                }
            }
        }
        // The integration type comes from the cube component's setting.
        tgtComponent.setIntegrationType(cubeComponent.getIntegrationType());
        return tgtComponent.getOutputPoint();
    }

    /**
     * Adds the cube's error datastore on the ORPHAN branch and copies the values from
     * errTgtExpressionMap. It then fills the bookkeeping columns that exist. The origin is the
     * quoted qualified names of the root owner and the input signature joined by a dot. The
     * session number is a template expression reading the session's SESS_GUID. The error type is
     * 'P', and the message is a CASE built from the two orphan texts.
     */
    private MapConnectorPoint createErrorTargetDatastoreComponent(MapConnectorPoint upstreamCP, String defaultExpr, String rejectExpr) throws MappingException
    {
        DatastoreComponent tgtErrorComponent = (DatastoreComponent)createBoundMapComponent("DATASTORE", cube.getBoundErrorDataStore().getName(), cube.getBoundErrorDataStore());
        upstreamCP.connectTo(tgtErrorComponent);
        for (String tgtAttrBoundName : errTgtExpressionMap.keySet())
        {
            MapAttribute tgtAttribute = tgtErrorComponent.findOutputAttribute(tgtAttrBoundName);
            if (tgtAttribute != null)
            {
                tgtAttribute.setExpressionText(errTgtExpressionMap.get(tgtAttrBoundName));
            }
        }

        MapAttribute odiOriginAttr = tgtErrorComponent.findOutputAttribute(ERROR_TABLE_ORIGIN);
        if (odiOriginAttr != null)
        {
            odiOriginAttr.setExpressionText("'" + cubeComponent.getRootComponentOwner().getQualifiedName() + "." + cubeComponent.getInputSignatures().get(0).getQualifiedName() + "'");
        }
        MapAttribute odiSessionNumber = tgtErrorComponent.findOutputAttribute(ERROR_TABLE_SESSION_NO);
        if (odiSessionNumber != null)
        {
            odiSessionNumber.setExpressionText("'<%=odiRef.getSession(\"SESS_GUID\")%>'");
        }
        MapAttribute odiErrorType = tgtErrorComponent.findOutputAttribute(ERROR_TABLE_ERROR_TYPE);
        if (odiErrorType != null)
        {
            odiErrorType.setExpressionText("'P'");
        }

        MapAttribute odiErrorMessage = tgtErrorComponent.findOutputAttribute(ERROR_TABLE_ERROR_MESS);
        if (odiErrorMessage != null)
        {
            // Both texts set gives CASE WHEN (R) THEN ('invalid') WHEN (D)THEN ('default') ElSE
            // ('undefined') END. Reject is tested first, so a row matching both gets the
            // invalid-key message. With neither text set, the message is just the quoted
            // undefined-error text.
            String errorMessage = null;
            if (!rejectExpr.isEmpty())
            {
                errorMessage = "CASE WHEN (" + rejectExpr + ") THEN ('" + getErrorMessage("CubePattern.OrphanMgmtInvalidDimensionKey") + "')";
            }
            if (!defaultExpr.isEmpty())
            {
                if (errorMessage == null)
                {
                    errorMessage = "CASE WHEN (" + defaultExpr + ")THEN ('" + getErrorMessage("CubePattern.OrphanMgmtUseDefaultDimensionKey") + "')";
                }
                else
                {
                    errorMessage += " WHEN (" + defaultExpr + ")THEN ('" + getErrorMessage("CubePattern.OrphanMgmtUseDefaultDimensionKey") + "')";
                }
            }
            if (errorMessage == null)
            {
                errorMessage = "'" + getErrorMessage("CubePattern.OrphanMgmtUndefinedError") + "'";
            }
            else
            {
                errorMessage += " ElSE ('" + getErrorMessage("CubePattern.OrphanMgmtUndefinedError") + "') END";
            }
            odiErrorMessage.setExpressionText(errorMessage);
        }
        // Rows are appended to the error datastore instead of merged.
        tgtErrorComponent.setIntegrationType("CONTROL_APPEND");
        return tgtErrorComponent.getOutputPoint();
    }

    /**
     * Resolves a message key with no arguments to text in the JVM's default locale. The result is
     * embedded between single quotes in generated expressions.
     */
    private String getErrorMessage(String messageTitle)
    {
        RootMessageHandle messageHandle = new RootMessageHandle(messageTitle);
        return ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), messageHandle, messageHandle.getMessageArguments());
    }

    /**
     * For each used dimension in cube order, adds a datastore bound to the level's table and
     * points each key-part target column at the matching dimension column. It records error-column
     * expressions when orphan handling is on. It then chains a lookup whose driver is the previous
     * component. With dimensions A and B the chain is input, A_LOOKUP, B_LOOKUP, and the last
     * lookup's output is returned.
     */
    private MapConnectorPoint createDimensionLookup(MapConnectorPoint upstreamCP) throws AdapterException, MappingException
    {
        IMapComponent previousComponent = upstreamCP.getOwningComponent();
        List<ICubeUsesDimension> usesDimensions = cube.getOrderedCubeUsesDimensions();
        for (ICubeUsesDimension usesDimension : usesDimensions)
        {
            ILevel referencedLevel = usesDimension.getLevel();
            String usesDimensionName = getUsesDimensionName(usesDimension);
            IMapComponent workingComponent = createBoundMapComponent("DATASTORE", usesDimensionName, referencedLevel.getBoundDataStore());
            // Recorded before createDimensionFilter and createJoinLookup, which both resolve
            // dimension attributes through this map.
            dimBoundComponentMap.put(usesDimensionName, workingComponent.getName());
            Map<String, MapAttribute> naturalKeyInUsesDimMap = naturalKeyMap.get(usesDimensionName);
            List<IKeyPartUse> kpus = usesDimension.getOrderedKeyPartUses();
            for (IKeyPartUse kpu : kpus)
            {
                ILevelAttribute refLevelAttribute = kpu.getLevelAttribute();
                if (refLevelAttribute != null)
                {
                    String levelAttrBoundColName = refLevelAttribute.getBoundColumn().getName();
                    String tgtKeyAttributeExpression = null;
                    MapAttribute attribute = workingComponent.findOutputAttribute(levelAttrBoundColName);
                    // The target key column takes the dimension table's value. It is therefore
                    // null when the lookup finds no row, which is what the orphan conditions test.
                    tgtKeyAttributeExpression = attribute.getRefName();

                    tgtExpressionMap.put(kpu.getBoundColumn().getName(), tgtKeyAttributeExpression);

                    if (enableOrphan)
                    {
                        // For a surrogate key part, the error column receives the looked-up key. A
                        // companion column named <error column>_NAT receives the source natural
                        // keys as name/value pairs. For keys X and Y this gives
                        // FUNC_CONCAT_VALUES(FUNC_CONCAT_KEY_VALUE('X',refX),FUNC_CONCAT_KEY_VALUE('Y',refY)).
                        if (refLevelAttribute.isSurrogateKeyAttr()) // Surrogate Key Field
                        {
                            errTgtExpressionMap.put(kpu.getBoundErrorColumn().getName(), tgtKeyAttributeExpression);
                            if (naturalKeyInUsesDimMap != null)
                            {
                                String errNaturalKeyValue = "";
                                for (String naturalKeyBoundName : naturalKeyInUsesDimMap.keySet())
                                {
                                    MapAttribute leftAttribute = naturalKeyInUsesDimMap.get(naturalKeyBoundName);
                                    String naturalKeyName = "'" + leftAttribute.getName() + "'";
                                    String keyValue = getConcatString(FUNC_CONCAT_KEY_VALUE_NAME, naturalKeyName, leftAttribute.getRefName());
                                    if (errNaturalKeyValue.isEmpty())
                                    {
                                        errNaturalKeyValue = keyValue;
                                    }
                                    else
                                    {
                                        errNaturalKeyValue = getConcatString(FUNC_CONCAT_VALUES, errNaturalKeyValue, keyValue);
                                    }
                                }
                                String naturalKeyBoundErrorName = getNaturalKeysBoundErrorName(kpu.getBoundErrorColumn().getName());
                                errTgtExpressionMap.put(naturalKeyBoundErrorName, errNaturalKeyValue);
                            }
                        }
                        else
                        {
                            // For a non-surrogate key part, the error column receives the source
                            // value from the input signature, not the lookup result.
                            if (naturalKeyInUsesDimMap != null)
                            {
                                MapAttribute signatureAttribute = naturalKeyInUsesDimMap.get(refLevelAttribute.getBoundColumn().getName());
                                if (signatureAttribute != null)
                                {
                                    errTgtExpressionMap.put(kpu.getBoundErrorColumn().getName(), signatureAttribute.getRefName());
                                }
                            }
                        }
                    }
                }
            }
            // Levels with a surrogate key are filtered before the lookup, so the lookup side
            // becomes the filter, not the datastore.
            if (surrogateKeyMap.containsKey(usesDimensionName))
            {
                workingComponent = createDimensionFilter(workingComponent, usesDimension, dimBoundComponentMap);
            }
            previousComponent = createJoinLookup(previousComponent, workingComponent, usesDimension);
        }
        return previousComponent.getOutputPoint();
    }

    /**
     * Suffix that names the error column holding the concatenated natural keys.
     */
    private String getNaturalKeysBoundErrorName(String name)
    {
        return (name + "_NAT");
    }

    /**
     * Builds NAME(value1,value2) as plain text; for example, F, 'K' and S.K give F('K',S.K).
     */
    private String getConcatString(String concatFunctionName, String value1, String value2)
    {
        return (concatFunctionName + "(" + value1 + "," + value2 + ")");
    }

    /**
     * Places a filter named ONLY_<level> after the dimension datastore and returns it as the new
     * lookup side. The condition references the upstream datastore's attributes, so
     * dimBoundCompMap must already map this uses-dimension.
     */
    public IMapComponent createDimensionFilter(IMapComponent upstreamComponent, ICubeUsesDimension usesDimension, Map<String, String> dimBoundCompMap) throws AdapterException, MappingException
    {
        FilterComponent filterLookup = (FilterComponent)createUnboundMapComponent("FILTER", "ONLY_" + usesDimension.getLevel().getName());
        upstreamComponent.connectTo(filterLookup);

        String filterCond = getDimensionFilterCondition(upstreamComponent, usesDimension, dimBoundCompMap);
        filterLookup.setFilterCondition(filterCond);
        return filterLookup;
    }

    /**
     * Snowflake dimensions only require a non-null surrogate key. For other dimensions, the filter
     * also requires the table's primary-key column to equal the level's surrogate key column. This
     * keeps only rows whose own key is this level's key.
     */
    private String getDimensionFilterCondition(IMapComponent upstreamComponent, ICubeUsesDimension usesDimension, Map<String, String> dimBoundCompMap) throws AdapterException, MappingException
    {
        String filterCond = "";
        String usesDimensionName = getUsesDimensionName(usesDimension);
        IDimension referencedDimension = usesDimension.getLevel().getDimension();
        String surrogateKeyRefAttrName = getSurrogateKeyBoundColumnRefName(usesDimensionName, dimBoundCompMap);
        if (referencedDimension.getImplementationType().equals(IDimension.ImplementationType.SNOWFLAKE))
        {
            filterCond = surrogateKeyRefAttrName + " IS NOT NULL";
        }
        else
        {
            String dimensionKeyRefName = null;
            String dimensionKeyBoundName = getDimensionKeyBoundColumnName(usesDimension.getLevel());
            MapAttribute dimensionKeyAttr = upstreamComponent.findOutputAttribute(dimensionKeyBoundName);
            if (dimensionKeyAttr != null)
            {
                dimensionKeyRefName = dimensionKeyAttr.getRefName();
            }
            filterCond = "(" + dimensionKeyRefName + " = " + surrogateKeyRefAttrName + ")";
            filterCond += " AND (" + surrogateKeyRefAttrName + " IS NOT NULL)";
        }
        return filterCond;
    }

    /**
     * Resolves the level's surrogate key column, as recorded in surrogateKeyMap, to an attribute
     * reference on the dimension's datastore component.
     */
    private String getSurrogateKeyBoundColumnRefName(String usesDimensionName, Map<String, String> dimBoundCompMap) throws AdapterException, MappingException
    {
        String surrogateKeyBoundName = surrogateKeyMap.get(usesDimensionName);

        return getDimensionAttributeBoundColumnRefName(usesDimensionName, surrogateKeyBoundName, dimBoundCompMap);

    }

    /**
     * Returns null when the component has no attribute for that bound column name.
     */
    private String getDimensionAttributeBoundColumnRefName(String usesDimensionName, String boundColumnName, Map<String, String> dimBoundCompMap) throws AdapterException, MappingException
    {
        String result = null;
        IMapComponent mapComponent = findComponentByUsesDimensionName(usesDimensionName, dimBoundCompMap);
        MapAttribute attribute = mapComponent.findOutputAttribute(boundColumnName);
        if (attribute != null)
        {
            result = attribute.getRefName();
        }
        return result;

    }

    /**
     * Adds a lookup named <uses-dimension>_LOOKUP, driven by the upstream component, with the
     * dimension side attached as the lookup input. The join matches each source natural key with
     * the same-named dimension column, for example (S.A = D.A) AND (S.B = D.B). References always
     * come from the datastore in dimBoundComponentMap, even when the lookup side is the filter.
     */
    private IMapComponent createJoinLookup(IMapComponent firstComponent, IMapComponent secondComponent, ICubeUsesDimension usesDimension) throws AdapterException, MappingException
    {
        String usesDimensionName = getUsesDimensionName(usesDimension);

        String joinComponentName = usesDimensionName + "_LOOKUP";
        LookupComponent lookupComponent = (LookupComponent)createUnboundMapComponent("LOOKUP", joinComponentName);
        firstComponent.connectTo(lookupComponent.getDriverConnectorPoint());
        secondComponent.connectTo(lookupComponent.getLookupConnectorPoint());

        // Setup JoinCondition
        StringBuffer joinCondBuffer = new StringBuffer();
        Map<String, MapAttribute> map = naturalKeyMap.get(usesDimensionName);
        IMapComponent dimRefComponent = findComponentByUsesDimensionName(usesDimensionName, dimBoundComponentMap);
        if (map != null)
        {
            for (String naturalKeyBoundName : map.keySet())
            {
                MapAttribute leftAttribute = map.get(naturalKeyBoundName);
                if (joinCondBuffer.length() != 0)
                {
                    joinCondBuffer.append(" AND ");
                }
                joinCondBuffer.append("(");
                joinCondBuffer.append(leftAttribute.getRefName());
                joinCondBuffer.append(" = ");
                MapAttribute rightAttribute = dimRefComponent.findOutputAttribute(naturalKeyBoundName);
                joinCondBuffer.append(rightAttribute.getRefName());
                joinCondBuffer.append(")");
            }
        }

        ILevel referencedLevel = usesDimension.getLevel();

        // Handle SCD2 dimensions
        ILevelAttribute scd2EndLevelAttribute = referencedLevel.getSCD2EndDateAttribute();
        ILevelAttribute scd2StartLevelAttribute = referencedLevel.getSCD2StartDateAttribute();
        // SCD2 handling applies only when the level has both start and end attributes. A version
        // matches when it is open (end IS NULL and start <= active date) or closed with the active
        // date between start and end. The active date comes from the ACTIVE_DATE signature
        // attribute, which defaults to FUNC_SYSDATE().
        if ((scd2EndLevelAttribute != null) && (scd2StartLevelAttribute != null))
        {
            MapAttribute activeDateAttribute = cubeComponent.getInputSignatures().get(0).findOutputAttribute(ACTIVE_DATE_ATTRIBUTE);
            String activeExpressionText = activeDateAttribute.getRefName();
            // The active date used for matching is also copied to the error datastore's
            // ACTIVE_DATE column.
            if (enableOrphan)
            {
                errTgtExpressionMap.put(ACTIVE_DATE_ATTRIBUTE, activeExpressionText);
            }
            MapAttribute endAttribute = dimRefComponent.findOutputAttribute(scd2EndLevelAttribute.getBoundColumn().getName());
            MapAttribute startAttribute = dimRefComponent.findOutputAttribute(scd2StartLevelAttribute.getBoundColumn().getName());
            if (joinCondBuffer.length() != 0)
            {
                joinCondBuffer.append(" AND ");
            }
            joinCondBuffer.append("( (");
            joinCondBuffer.append(endAttribute.getRefName());
            joinCondBuffer.append(" IS NULL");
            joinCondBuffer.append(" AND ");
            joinCondBuffer.append(startAttribute.getRefName());
            joinCondBuffer.append(" <= ");
            joinCondBuffer.append(activeExpressionText);
            joinCondBuffer.append(")");
            joinCondBuffer.append(" OR (");
            joinCondBuffer.append(endAttribute.getRefName());
            joinCondBuffer.append(" IS NOT NULL AND ");
            joinCondBuffer.append(activeExpressionText);
            joinCondBuffer.append(" BETWEEN ");
            joinCondBuffer.append(startAttribute.getRefName());
            joinCondBuffer.append(" AND ");
            joinCondBuffer.append(endAttribute.getRefName());
            joinCondBuffer.append(") )");
        }
        // With no natural keys and no SCD2 dates, the join condition text is empty.
        lookupComponent.setJoinConditionText(joinCondBuffer.toString());
        return lookupComponent;
    }

    /**
     * A null map falls back to dimBoundComponentMap. Callers pass the default-record map to reach
     * the _DEFAULT copies instead.
     */
    private IMapComponent findComponentByUsesDimensionName(String usesDimensionName, Map<String, String> dimBoundCompMap) throws MapComponentException
    {
        if (dimBoundCompMap == null)
        {
            dimBoundCompMap = dimBoundComponentMap;
        }
        String datastoreCompName = dimBoundCompMap.get(usesDimensionName);
        IMapComponent datastoreComponent = getContainer().findComponent(datastoreCompName);
        return datastoreComponent;
    }

    /**
     * Sets enableOrphan unless both orphan options are NO_MAINTENANCE. It records the target and
     * error expressions of each mapped measure. For every used dimension it collects the
     * natural-key signature attributes and the surrogate key column. Signature attributes are
     * found by the <uses-dimension>_<attribute> names that constructSignature created.
     */
    private void init() throws AdapterException, MappingException
    {
        List<IMeasure> measures = cube.getOrderedMeasures();
        InputSignature inSignature = cubeComponent.getInputSignatures().get(0);
        if (!(cube.getInvalidDimensionKeyOption().equals(ICube.OrphanRowOption.NO_MAINTENANCE) && cube.getNullDimensionKeyOption().equals(ICube.OrphanRowOption.NO_MAINTENANCE)))
        {
            enableOrphan = true;
        }

        for (IMeasure measure : measures)
        {
            MapAttribute attribute = inSignature.findOutputAttribute(measure.getName());
            String boundColumnName = measure.getBoundColumn().getName();
            MapAttribute compAttribute = cubeComponent.findComponentAttributeForSignatureAttribute(attribute);
            // Only measures whose component attribute has non-null expression text get a target
            // column, so the others receive no expression.
            if ((compAttribute != null) && (compAttribute.getExpression() != null) && (compAttribute.getExpression().getText() != null))
            {
                // The target reads the signature attribute's reference, not the component
                // attribute's.
                tgtExpressionMap.put(boundColumnName, attribute.getRefName());
                measureBoundMap.put(boundColumnName, measure.getName());
                if (enableOrphan)
                {
                    errTgtExpressionMap.put(measure.getBoundErrorColumn().getName(), attribute.getRefName());
                }
            }
        }

        List<ICubeUsesDimension> usesDimensions = cube.getOrderedCubeUsesDimensions();
        for (ICubeUsesDimension usesDimension : usesDimensions)
        {
            ILevel referencedLevel = usesDimension.getLevel();
            List<INaturalKeyMember> appKeyMemebers = referencedLevel.getNaturalKeyMembers();
            String usesDimensionName = getUsesDimensionName(usesDimension);
            for (INaturalKeyMember appKeyMemeber : appKeyMemebers)
            {
                ILevelAttribute levelAttribute = appKeyMemeber.getLevelAttribute();
                // Same naming rule as constructSignature, so a cube changed after the signature
                // was built can yield a null attribute here.
                String attrName = getUniqueAttributeName(usesDimensionName, levelAttribute.getName());
                MapAttribute attribute = inSignature.findOutputAttribute(attrName);
                putAttributeInMap(usesDimensionName, levelAttribute.getBoundColumn().getName(), attribute);
            }

            ILevelAttribute surrogateKeyAttr = referencedLevel.getSurrogateKeyAttribute();
            if (surrogateKeyAttr != null)
            {
                surrogateKeyMap.put(usesDimensionName, surrogateKeyAttr.getBoundColumn().getName());
            }

        }
    }

    /**
     * Creates the per-dimension inner map on first use. A repeated bound column name replaces the
     * earlier attribute.
     */
    private void putAttributeInMap(String usesDimensionName, String attrBoundName, MapAttribute attribute)
    {
        Map<String, MapAttribute> map = naturalKeyMap.get(usesDimensionName);
        if (map == null)
        {
            map = new LinkedHashMap<String, MapAttribute>();
            naturalKeyMap.put(usesDimensionName, map);
        }

        map.put(attrBoundName, attribute);
    }

    /**
     * For example, uses-dimension CUST_SHIP and attribute CODE give CUST_SHIP_CODE.
     */
    private String getUniqueAttributeName(String usesDimensionName, String attributeName)
    {
        return usesDimensionName + "_" + attributeName;
    }

    /**
     * Creates the attribute on the given connector point and sets its type, length and scale from
     * the caller's values.
     */
    private MapAttribute createMapAttribute(MapConnectorPoint cp, String name, IDataType dataType, Integer size, Integer scale) throws AdapterException, MapComponentException, MappingException
    {
        MapAttribute attr = cp.createAttribute(name);
        attr.setDataType(dataType, size, scale);

        return attr;
    }

    /**
     * Returns the first column of a key flagged as primary on the level's table. If several keys
     * are flagged, the last one wins; with none, the result is null.
     */
    private String getDimensionKeyBoundColumnName(ILevel level)
    {
        String dimensionKeyBoundColumnName = null;
        for (IKey key : level.getBoundDataStore().getKeys())
        {
            if (key.isPK())
            {
                dimensionKeyBoundColumnName = ((IColumn)key.getColumns().get(0)).getName();
            }
        }
        return dimensionKeyBoundColumnName;
    }

    /**
     * Returns at once when a signature bound to the cube already exists, so repeated calls create
     * nothing. Otherwise it adds, in order: one attribute per natural-key member of each used
     * level, a single TIMESTAMP ACTIVE_DATE attribute when any level has both SCD2 dates, and one
     * input attribute per measure. Every path that completes returns true.
     */
    public boolean constructSignature() throws MappingException
    {
        ExpandableComponentDelegate expandable = cubeComponent;
        InputSignature inputSig = expandable.findInputSignatureForBoundObject(cube);

        if (inputSig != null)
        {
            return true;
        }

        // Create the Input Signature
        inputSig = expandable.createInputSignature(cube);

        List<ICubeUsesDimension> usesDimensions = cube.getOrderedCubeUsesDimensions();
        boolean hasSCD2Dimension = false;
        for (ICubeUsesDimension useDim : usesDimensions)
        {
            ILevel level = useDim.getLevel();
            IDimension dimension = level.getDimension();
            String useDimName = getUsesDimensionName(useDim);

            List<INaturalKeyMember> appKeyMembers = level.getNaturalKeyMembers();
            for (INaturalKeyMember keyMember : appKeyMembers)
            {
                ILevelAttribute levelAttr = keyMember.getLevelAttribute();
                String attrName = useDimName + "_" + levelAttr.getName();
                MapAttribute attr = inputSig.getOutputPoint().createAttribute(attrName);
                attr.setDataType(attr.getDataType(), attr.getSize(), attr.getScale());
                // Binding to the level attribute and its dimension is what makes validate treat
                // these as key attributes.
                attr.setBoundObject(levelAttr, dimension);
            }

            ILevelAttribute scd2EndLevelAttribute = level.getSCD2EndDateAttribute();
            ILevelAttribute scd2StartLevelAttribute = level.getSCD2StartDateAttribute();

            if ((scd2EndLevelAttribute != null) && (scd2StartLevelAttribute != null))
            {
                hasSCD2Dimension = true;
            }
        }

        // One active-date attribute serves every SCD2 dimension, typed with the generic
        // TIMESTAMP's default length and scale.
        if (hasSCD2Dimension)
        {
            IDataType datatype = MappingGenericTechnology.getInstance(inputSig.getAdapter()).getDataType(MappingGenericTechnology.GenericDataType.TIMESTAMP.toString());
            int defaultLength = MappingGenericTechnology.getDefaultLength(datatype);
            int defaultScale = MappingGenericTechnology.getDefaultScale(datatype);
            MapAttribute activeDateAttr = inputSig.getOutputPoint().createAttribute(ACTIVE_DATE_ATTRIBUTE);
            activeDateAttr.setDataType(datatype, defaultLength, defaultScale);
            inputSig.setDefaultValue(activeDateAttr, FUNC_SYSDATE);

        }

        List<IMeasure> measures = cube.getOrderedMeasures();
        for (IMeasure measure : measures)
        {
            inputSig.createInputAttribute(measure, measure.getDataType(), measure.getSize(), measure.getScale());
        }

        return true;
    }

    /**
     * Distinguishes two uses of one dimension by role. For example, dimension D used with roles R1
     * and R2 gives D_R1 and D_R2, and a null role gives just D. The result names components and
     * keys every per-dimension map.
     */
    private String getUsesDimensionName(ICubeUsesDimension usesDimension)
    {
        String result = usesDimension.getLevel().getDimension().getName();
        String roleName = usesDimension.getRole();
        if (roleName != null)
        {
            result = result + "_" + roleName;
        }
        return result;
    }

    /**
     * Runs only when orphan handling is active. It finds the first physical target node whose
     * logical component is bound to the error datastore. It always requests creation of the target
     * table and requests truncation only when the component asks for it. Each option is set only
     * if the node's integration module exposes it, and any exception ends the method without
     * reporting.
     */
    public void afterCreatePhysicalDesign(MapPhysicalDesign physDesign)
    {
        try
        {
            if ((this.cubeComponent == null) || (cube == null) || ((cube.getInvalidDimensionKeyOption().equals(ICube.OrphanRowOption.NO_MAINTENANCE)) && (cube.getNullDimensionKeyOption().equals(ICube.OrphanRowOption.NO_MAINTENANCE))))
            {
                return;
            }
            MapPhysicalNode errTargetNode = null;
            for (MapPhysicalNode node : physDesign.getTargetNodes())
            {
                IMapComponent logicalComponent = node.getLogicalComponent();
                // Target nodes without a logical component or a bound object are skipped, as are
                // nodes bound to any other datastore.
                if ((logicalComponent == null) || (logicalComponent.getBoundObject() == null) || (!logicalComponent.getBoundObject().equals(cube.getBoundErrorDataStore())))
                {
                    continue;
                }
                errTargetNode = node;
                break;
            }
            if (errTargetNode == null)
            {
                return;
            }
            if (cubeComponent.isTruncateErrorDatastore())
            {
                IOptionValue optionValue = errTargetNode.getIKMOptionValue("TRUNCATE_TARGET_TABLE");
                if (optionValue != null)
                {
                    optionValue.setValue("True");
                }
            }
            IOptionValue optionValue = errTargetNode.getIKMOptionValue("CREATE_TARGET_TABLE");
            if (optionValue != null)
            {
                optionValue.setValue("True");
            }
        }
        catch (Exception e)
        {
            return;
        }
    }
}
