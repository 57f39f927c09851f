/*
 * Binds a mapping component to a dimensional level and builds the flow that loads that level's
 * table. When the signature is expanded, the default pattern is selected, and input attributes are
 * created from the level's attributes if the superclass did not already build the signature. The
 * nested pattern then creates a null-key filter, one lookup join for each parent reference, and a
 * target datastore, and maps attributes to the target by business name. Pattern names for listing
 * come from a static map, while the selected pattern class is resolved through a registry service
 * set up for level patterns.
 */
package oracle.odi.domain.mapping.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.INaturalKeyMember;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.adapter.dimensional.IRefMember;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.properties.PropertyException;

public class LevelComponent extends ExpandableComponentDelegate {
    public static final String COMPONENT_TYPE_NAME = "LEVEL";

    /**
     * Matches the simple name of the nested TestLevelPattern class; expandSignature selects it on
     * every call.
     */
    public static final String DEFAULT_PATTERN_NAME = "TestLevelPattern";

    public LevelComponent(MapComponent component) throws MappingException {
        super(component);
    }

    public LevelComponent(IMapComponentOwner componentOwner,
            String componentTypeName, ILevel boundObject, String name)
            throws MappingException, AdapterException {
        super(componentOwner, componentTypeName, boundObject, name);
    }

    public LevelComponent(IMapComponentOwner componentOwner,
            String componentTypeName, String name) throws MappingException, AdapterException {
        super(componentOwner, componentTypeName, name);
    }

    public LevelComponent(MapComponentType componentType)
            throws MapComponentException {
        super(componentType);
    }

    /**
     * Level components have no target load order text, so an empty string is returned.
     */
    @Override
    public String getTargetLoadOrderText() throws PropertyException {
        return "";
    }

    private Map<InputSignature, IParentRef> mParentRefMap =
        new LinkedHashMap<InputSignature, IParentRef>();

    /**
     * Selects the default pattern and, if the superclass did not create the signature,
     * builds an input signature with one attribute per level attribute.
     */
    @Override
    protected boolean expandSignature(IModelObject signatureObject)
            throws MappingException {
        // The pattern is set before the superclass call, so it is selected even when the
        // superclass builds the signature and the method returns early.
        setSelectedPatternName(DEFAULT_PATTERN_NAME); 

        // The level-specific signature is built only when the superclass returns false.
        boolean signatureCreated = super.expandSignature(signatureObject);
        if (signatureCreated) {
            return true;
        }

        // The cast requires the signature object to be an ILevel; any other type throws
        // ClassCastException.
        ILevel level = (ILevel)signatureObject;
        InputSignature inputSig =
            this.createInputSignature(level);

        List<? extends ILevelAttribute> levelAttrs =
            level.getLevelAttributes();

        // Creates one input attribute per level attribute, in the order getLevelAttributes returns
        // them, carrying over data type, size, scale and default value; a level with three
        // attributes yields three input attributes.
        for (ILevelAttribute levelAttr : levelAttrs) {
            MapAttribute attr =
                inputSig.createInputAttribute(levelAttr, levelAttr.getDataType(), levelAttr.getSize(),
                                levelAttr.getScale());
            inputSig.setDefaultValue(attr, levelAttr.getDefaultValue());
        }

        // Reaching this point always reports the signature as created.
        return true;
    }

    @Override
    public void expand() throws MappingException, AdapterException {
        super.expand();
    }

    public static class TestLevelPattern extends AbstractPattern {

        private LevelComponent mLevelComp = null;

        /**
         * Casts the owner to IMapComponent and its delegate to LevelComponent, wraps any failure
         * in a RuntimeException, then uses the delegate's concrete component as the pattern
         * container.
         */
        public TestLevelPattern(IMapComponentOwner compOwner, ILevel level) {
            try {
                mLevelComp =
                        (LevelComponent)((IMapComponent)compOwner).getDelegate();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
            setContainer(mLevelComp.getConcreteComponent());
        }


        /**
         * Uses only the first input signature; the bound object of its connector point must be the
         * level being loaded.
         */
        private void testExpand() throws MappingException, AdapterException {
            InputSignature mainLevelInputSig =
                        mLevelComp.getInputSignatures().get(0);
            MapConnectorPoint cp =
                        mLevelComp.findConnectorPointForSignature(mainLevelInputSig);
            ILevel <ILevelAttribute, IParentRef, IDataStore, INaturalKeyMember > 
                level = (ILevel<ILevelAttribute,IParentRef, IDataStore, INaturalKeyMember>)cp.getBoundObject();
            IDataStore ds =
                        level.getBoundDataStore();
            // Falls back to the dimension's datastore when the level has none; if both are null,
            // building stops with a RuntimeException.
            if (ds == null) {
                ds =
                        level.getDimension().getBoundDataStore();
            }
            if (ds == null) {
                throw new RuntimeException("Cannot find level bound table for level: " +
                                           level.getName());
            }

            //create a filter to exclude records where the natural key is null
            FilterComponent filterComp =
                (FilterComponent)mLevelComp.createComponent("FILTER",
                                               "FILT1");
            // The filter is the first step of the chain, so every later join reads only rows that
            // pass the null-key test.
            mainLevelInputSig.connectTo(filterComp);
            String levelNaturalKeyName =
                level.getNaturalKeyMembers().get(0).getLevelAttribute().getName();
            // Only the first natural key member is used. For a signature named LVL with key CODE,
            // the condition is "LVL.CODE IS NOT NULL"; an empty member list throws
            // IndexOutOfBoundsException.
            filterComp.setFilterCondition(mainLevelInputSig.getName() + "." +
                                          levelNaturalKeyName + " IS NOT NULL");

            // get the integration type 
            String INTEGRATION_TYPE = mLevelComp.getComponentOwner().getStringPropertyValue("INTEGRATION_TYPE");

            /**
             * For each parent ref create a lookup with the table representing its level NOTE: There is no
             * referential integrity check done here, just straight joins
             */
            IMapComponent currentSource = filterComp;
            // currentSource starts as the filter and is replaced by each join. With two parent
            // refs the chain is filter → join1 → join2 → target.
            List<? extends IParentRef> parentRefs =
                level.getParentRefs();
            for (IParentRef pRef : parentRefs) {
                ILevel parentLevel = pRef.getReferencedParentLevel();
                IDataStore parentLevelBoundTable =
                    parentLevel.getBoundDataStore();
                //if we can't find a physical table for parent level level, use dimension
                if (parentLevelBoundTable == null) {
                    // When the parent level has no bound table, the lookup reads from the
                    // dimension's table.
                    parentLevelBoundTable =
                            level.getDimension().getBoundDataStore();
                }
                DatastoreComponent parentLevelTableComp =
                    (DatastoreComponent)mLevelComp.createComponent("DATASTORE",
                                                      parentLevelBoundTable);
                // The _LKPSRC name is reused as the table qualifier in the join condition below.
                parentLevelTableComp.setName(parentLevel.getName() +
                                             "_LKPSRC");
                JoinComponent parentLookupJoin =
                    (JoinComponent)mLevelComp.createComponent("JOIN",
                                                 parentLevel.getName() +
                                                 "_LOOKUP");

                //connect the join inputs
                currentSource.connectTo(parentLookupJoin.getNextAvailableInput());
                // Input order matters: the running source fills the first free join input and the
                // parent table fills the next.
                parentLevelTableComp.connectTo(parentLookupJoin.getNextAvailableInput());

                IRefMember refMem =
                    (IRefMember)pRef.getRefMembers().get(0);
                String parentLevelSKName =
                    parentLevel.getSurrogateKeyAttribute().getName();

                List<INaturalKeyMember> parentNatKeyMembers =
                    parentLevel.getNaturalKeyMembers();
                //for now just support 1 natural key mem
                INaturalKeyMember parentNatKeyMember =
                    parentNatKeyMembers.get(0);
                String parentLevelNatKeyName =
                    parentNatKeyMember.getLevelAttribute().getName();
                // Qualifies the parent's natural key name with the signature on one side and with
                // the parent level name as a prefix on the other. For signature LVL, parent REGION
                // with key CODE, the condition is "LVL.CODE = REGION_LKPSRC.REGION_CODE".
                String joinCond =
                    mainLevelInputSig.getName() + "." + parentLevelNatKeyName +
                    " = " + parentLevelTableComp.getName() + "." +
                    parentLevel.getName() + "_" + parentLevelNatKeyName;
                parentLookupJoin.setJoinConditionText(joinCond);
                currentSource = parentLookupJoin;

            }
            DatastoreComponent levelTargetComp =
                (DatastoreComponent)mLevelComp.createComponent("DATASTORE",
                                                  ds);
            // The target reads from the end of the chain: the last join, or the filter when the
            // level has no parent refs.
            levelTargetComp.setName(level.getName() + "_TGT");
            currentSource.connectTo(levelTargetComp);

            //set the integration type for the target datastore
            if (INTEGRATION_TYPE.equals("INCREMENTAL_UPDATE")) {
                levelTargetComp.setIntegrationType("INCREMENTAL_UPDATE");
            }

            //map up exposed level attributes to the level target table
            DimensionComponent.associateBoundAttributes(level,
                                           levelTargetComp.getOutputPoint());
            // Bound attributes are associated on both the target and the signature output points
            // before the business-name auto-map pairs them.
            DimensionComponent.associateBoundAttributes(level,
                                           mainLevelInputSig.getOutputPoint());
            mLevelComp.autoMapByBusinessNameAddComplexExpressions(mainLevelInputSig.getOutputPoint(),
                                                   levelTargetComp.getOutputPoint());

            // Parent reference attributes are associated on the target after auto-mapping, so they
            // are not part of the business-name pass.
            DimensionComponent.associateBoundParentRefAttributes(level,
                                              levelTargetComp.getOutputPoint());
        }

        /**
         * This pattern does nothing after the physical design is created.
         */
        @Override
        public void afterCreatePhysicalDesign(MapPhysicalDesign physDesign) {
        }

        @Override
        public void constructMapping() throws MappingException {
            // All logical flow construction for this pattern happens here, through testExpand.
            testExpand();
        }
    }

    /**
     * For each target attribute, looks up the source attribute with the same business name and,
     * when one exists, sets the target's expression to it; unmatched target attributes keep their
     * current expression.
     */
    public void autoMapByBusinessNameAddComplexExpressions(MapConnectorPoint sourceCP,
                                                  MapConnectorPoint targetCP) throws AdapterException, MappingException {

        List<MapAttribute> targetAttrs =
            targetCP.getAttributes();
        MapAttribute sourceAttr = null;
        for (MapAttribute targetAttr : targetAttrs) {
            sourceAttr =
                    sourceCP.findAttributeByBusinessName(targetAttr.getBusinessName());
            if (sourceAttr != null) {
                targetAttr.setExpression(sourceAttr);
            }
        }
    }

    /**
     * Static and public, so all LevelComponent instances share one map of pattern name to class
     * name; the LinkedHashMap keeps names in insertion order.
     */
    public static Map<String, String> mRegisteredPatternClassMap =
        new LinkedHashMap<String, String>();

    @Override
    public List<String> getRegisteredPatternNames() {

        // Copies the keys into a new list, so changes callers make to the result do not touch the
        // shared map.
        List<String> result = new ArrayList<String>();
        result.addAll(mRegisteredPatternClassMap.keySet());
        return result;
    }

    public String getPatternClassName(String patternName) {
        // Returns null for a name that is not in the map.
        return mRegisteredPatternClassMap.get(patternName);
    }

    /**
     * Reconfigures the shared service on every call: it sets the LEVEL pattern type and the
     * default pattern name, then loads all patterns before returning the service.
     */
    private PatternRegistryService getPatternRegisterService() {
        mPatternRegisterService.patternType =
                PatternRegistryService.PatternType.LEVEL;
        mPatternRegisterService.setDefaultPatternName(DEFAULT_PATTERN_NAME);
        mPatternRegisterService.loadAllPatterns();
        return mPatternRegisterService;
    }

    @Override
    public Class<? extends AbstractPattern> getSelectedPatternClass() throws MappingException {
        // The selected class comes from the registry service, not from mRegisteredPatternClassMap.
        return getPatternRegisterService().getSelectedPatternClass(getSelectedPatternName());
    }
}
