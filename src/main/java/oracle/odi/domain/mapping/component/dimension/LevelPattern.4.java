package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.DimensionComponent;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.SubqueryFilterComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;

public class LevelPattern extends AbstractPattern {

    private ILevel level = null;
    private Enum storageType = null;

    private boolean isSurrogateKeyIndicated = false;


    //These class member will hold on to important information during the pattern generation

    /**
     * Represents the staging / inflow or previous map component being passed to the pattern.
     * <p>
     * The output of this is mapped based on the level attributes.
     * </p>
     */
    private IMapComponent currentInflowRefComp = null;


    /**
     * Represents the parent lookups data stories used in the pattern.
     * <p>
     * Parents can be shared, therefore the key is the level here.
     * </p>
     */
    private Map<ILevel, DatastoreComponent> parentLvlLookupDs = new LinkedHashMap<ILevel, DatastoreComponent>();

    /**
     * Can be used to control the sharing of parent lookup
     * <p>
     * Mappings with similar lookups may be preferable to share common lookups. However, sometimes it might me preferable to have separate instances.
     * Some examples, when a filter is applied to the datastore in a lookup branch, it is not desirable to share the datastore.
     * Therefore the sharing of the parent lookups can be enabled/disabled.
     * </p>
     */
    private boolean enableSharingLookupSource = true;

    /**
     * Whether the current level is being relinked to its parents.
     */
    private boolean relinkCurrentLevel = false;


    /**
     * Represents the  parent or parents used in the pattern.
     * <p>
     * LevelPattern can have multiple map components or none depending on the parents.
     * </p>
     */
    private ArrayList<ILevel> parentList = null;


    /**
     * CLS closes an existing row version by updating only its end date.
     */
    private enum SCD2TargetLoadType{ UPD, INS, CLS /* Close*/};


    /**
     * Method to set the datastore properties of a target for SCD2 loading.
     *
     * @param dc  - The datastore map component that needs to be configured
     * @param loadtype - whether the target inserts, updates or closes rows
     * @throws MappingException
     * @throws  AdapterException
     */
    private void setDatasorePropertiesForSCD2(DatastoreComponent dc, SCD2TargetLoadType loadtype) throws AdapterException, MappingException {
        // Cleared first; for UPD and CLS, rows are matched through the key indicators set on the
        // business and surrogate keys below.
        dc.setUpdateKey(null);
        if (loadtype.equals(SCD2TargetLoadType.INS)) {
            dc.setIntegrationType("CONTROL_APPEND");
            for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
                // Attributes that reference a parent are looked up by the referenced column name,
                // not by their own bound column.
                String attrName = levelAttrWrapper.isReferenceToParentAttribute() ? levelAttrWrapper.getRefBoundColumnName() : levelAttrWrapper.getBoundColumnName();
                MapAttribute attr = dc.findOutputAttribute(attrName);
                if (attr != null) {
                    attr.setUpdateIndicator(false);
                }
            }
        } else {
            dc.setIntegrationType("INCREMENTAL_UPDATE");
            for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
                String attrName = levelAttrWrapper.isReferenceToParentAttribute() ? levelAttrWrapper.getRefBoundColumnName() : levelAttrWrapper.getBoundColumnName();
                MapAttribute attr = dc.findOutputAttribute(attrName);
                if (attr != null) {
                    attr.setInsertIndicator(false);
                }
            }
            // The target must carry the dimension key column, since the result is used without a
            // null check; on update and close the key is neither inserted nor checked for null.
            MapAttribute dimensionKeyAttr = dc.findOutputAttribute(getDimensionKeyBoundColumnName());
            dimensionKeyAttr.setInsertIndicator(false);
            dimensionKeyAttr.setCheckNotNullIndicator(false);
            //the own business and surrogate keys of the level are the update keys
            for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList()) {
                if (!levelAttrWrapper.isReferenceToParentAttribute() && (levelAttrWrapper.isBusinessKey() || levelAttrWrapper.isSurrogateKey())) {
                    MapAttribute attr = dc.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
                    if (attr != null) {
                        attr.setKeyIndicator(true);
                    }
                }
            }
        }
        // CLS has already gone through the UPD setup in the else branch above; this pass then
        // stops updates on every staging attribute except the end date.
        if (loadtype.equals(SCD2TargetLoadType.CLS)) {
            //closing a row only updates the end date
            for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
                String attrName = levelAttrWrapper.isReferenceToParentAttribute() ? levelAttrWrapper.getRefBoundColumnName() : levelAttrWrapper.getBoundColumnName();
                if (!levelAttrWrapper.isEndDate()) {
                    MapAttribute attr = dc.findOutputAttribute(attrName);
                    if (attr != null) {
                        attr.setUpdateIndicator(false);
                    }
                }
            }
        }
        // Attributes without an expression are deactivated first, because setUpdateAndInsertOption
        // only adjusts attributes that are still active.
        unsetActiveOption(dc);
        unsetUpdateOption(dc);
        setUpdateAndInsertOption(dc);
        appendTargetLoadOrderText(dc.getName());
    }


    /**
     * Method to create a target datastore when STAR storage is used and no generation of surrogate key is desired.
     * The map attributes will be set from the inflow source datastore.
     *
     * @param upstreamComp - The map component that will be connected to map component will be created, i.e. map component before the target STAR datastore
     * @param  doValidate - validate expression
     * @throws  AdapterException
     * @throws MappingException
     * @return MapConnectorPoint - representing the STAR datastore
     */
    private MapConnectorPoint createTargetDatastoreStarNoSK(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        // The target is named after the level with a "_TGT" suffix and marked as a temporary
        // dimension target.
        DatastoreComponent targetComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_TGT", getBoundDatastore());
        setPropertyValue(targetComp, "DIM_TEMP_TARGET_DATASTORE", "true");

        // Expressions are taken from currentInflowRefComp, which must already point at the inflow
        // before this call.
        if (upstreamComp instanceof IMapComponent) {
            ((IMapComponent)upstreamComp).connectTo(targetComp);
        } else if (upstreamComp instanceof MapConnectorPoint) {
            upstreamComp.connectTo(targetComp);
        }
        setMapAttrExprFromAttrWrappers(targetComp, currentInflowRefComp, doValidate);

        setDatasorePropertiesForLoad(targetComp);
        return targetComp.getOutputPoint();
    }

    /**
     * Method to create a STAR target datastore when STAR storage desired when surrogate key is needed.
     *<p>Surrogate key can be populated natively via a sequence or updated using a post target load technique.
     *<p>Regardless, this method will always create a target datastore.
     *
     * @param upstreamComp - The map component that will be connected to map component will be created, i.e. map component before the target STAR datastore
     * @param  doValidate - validate expression
     * @throws  AdapterException
     * @throws MappingException
     * @return MapConnectorPoint - representing the STAR datastore
     */

    private MapConnectorPoint createTargetDatastoreStarSK(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        DatastoreComponent targetComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_TGT", getBoundDatastore());
        setPropertyValue(targetComp, "DIM_TEMP_TARGET_DATASTORE", "true");

        upstreamComp.connectTo(targetComp);
        // With a sequence the dimension key is filled from its current value during the load, and
        // no extra step is needed.
        if (isNativeSequenceSupported()) {
            MapAttribute dimensionKeyAttr = targetComp.findOutputAttribute(getDimensionKeyBoundColumnName());
            dimensionKeyAttr.setExpressionText(getSequenceCurrentValue(), doValidate);
        }
        // currentInflowRefComp must be a DatastoreComponent here, e.g. the staging datastore, not
        // a subquery filter, or the cast fails.
        createExprsForTargetDatastoreFromStaging(targetComp, (DatastoreComponent )currentInflowRefComp, doValidate);
        setDatasorePropertiesForLoad(targetComp);
        // From here on the STAR target is the inflow, so the surrogate key update step below and
        // later steps read from it.
        currentInflowRefComp = targetComp;
        // A second load fills the surrogate key only for STAR storage with a surrogate key and no
        // sequence bound to the dimension.
        if (isExtraLoadForSurrogateKeyNeeded()) {
            createSurrogateKeyUpdateForTarget(targetComp.getOutputPoint(), doValidate);
        }
        return targetComp.getOutputPoint();
    }


    /**
     * Determines whether an extra load should be performed to populate the Dimension Key
     * @return true if extra load needed otherwise false
     * @throws MapComponentException
     * @throws AdapterException
     */
    private boolean isExtraLoadForSurrogateKeyNeeded() throws MapComponentException, AdapterException {
        return isSurrogateKeyIndicated() &&  storageType.equals(IDimension.ImplementationType.STAR) && !isNativeSequenceSupported();
    }


    private boolean isNativeSequenceSupported() throws MapComponentException, AdapterException {
        DimensionComponent dc = (DimensionComponent)getContainer();
        // True only when the dimension has a sequence bound to it.
        return dc.getBoundDimension().getBoundSequence() != null ? true : false;
    }


    /**
     * Method to create a map expression for generating a surrogate key. This method only when a surrogate is required but a native sequence is not available.
     * <p> Typically used in a second loading step.
     * @param upstreamComp - The map component that will be connected to SK generation map component, i.e. map component before the target STAR datastore
     * @param  doValidate - validate expression
     * @throws  AdapterException
     * @throws MappingException
     * @return MapConnectorPoint - representing the surrogate key update datastore
     */

    private MapConnectorPoint createSurrogateKeyUpdateForTarget(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        FilterComponent filterUPdSK = (FilterComponent)createUnboundMapComponent("FILTER", "CURR_SK");
        upstreamComp.connectTo(filterUPdSK);
        String currenNatureAttrName = "";
        String currenSurrogateAttrName = "";

        //we have to find the business key for the current level
        for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList()) {
            // The loop stops at the first business key, so a surrogate key name is captured only
            // if that attribute comes before the business key in the list.
            if  (levelAttrWrapper.isBusinessKey()) {
                currenNatureAttrName = levelAttrWrapper.getBoundColumnName();
                break;
            } else if (levelAttrWrapper.isSurrogateKey()) {
                currenSurrogateAttrName = levelAttrWrapper.getBoundColumnName();
            }
        }
        // Selects rows whose business key is set but whose surrogate key is still empty, e.g. with
        // business key column B and surrogate column S the text is "(<ref B> IS NOT NULL ) AND (
        // <ref S> IS NULL )".
        String filterCond = "(" +  getMapAttributeRefName(upstreamComp.getOwningComponent(), currenNatureAttrName) +  " IS NOT NULL " + ") AND " +
                "( " + getMapAttributeRefName(upstreamComp.getOwningComponent(), currenSurrogateAttrName) + " IS NULL )" ;

        filterUPdSK.setFilterCondition(filterCond, doValidate);

        //Now Create the target datastore with the surrogate key filtering
        DatastoreComponent skUpdComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName()+ "_SK_UPD" , getBoundDatastore());
        filterUPdSK.connectTo(skUpdComp);
        //Now only map the SK and NK

        for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList()) {
            // In the update datastore the surrogate key column is filled from the dimension key,
            // while the business key maps through unchanged.
            if  (levelAttrWrapper.isSurrogateKey()) {
                //The SK attribute from the table will be the key
                MapAttribute attrToset =  skUpdComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());

                if (attrToset != null) {
                    //Use the dimension key in this case
                    attrToset.setExpressionText(getMapAttributeRefName(upstreamComp.getOwningComponent(), getDimensionKeyBoundColumnName()), doValidate);
                }

            } else if (levelAttrWrapper.isBusinessKey()){
                //This is the the NK from the table
                MapAttribute attrToset =  skUpdComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());


                if (attrToset != null) {
                    attrToset.setExpressionText(getMapAttributeRefName(upstreamComp.getOwningComponent(), levelAttrWrapper), doValidate);
                }

            }
        }
        //now map the dimensionkey
        MapAttribute dimensionKeyAttr = skUpdComp.findOutputAttribute(getDimensionKeyBoundColumnName());
        // The dimension key is mapped to itself so the update writes it back unchanged.
        dimensionKeyAttr.setExpressionText(getMapAttributeRefName(upstreamComp.getOwningComponent(), getDimensionKeyBoundColumnName()), doValidate);

        // Rows are updated in place and matched on the level's own business keys set by setKeys.
        skUpdComp.setIntegrationType("INCREMENTAL_UPDATE");
        setKeys(skUpdComp);
        appendTargetLoadOrderText(skUpdComp.getName());
        return skUpdComp.getOutputPoint();
    }


    void setKeys(DatastoreComponent targetComp) throws AdapterException, MappingException {
        for (LevelAttributeWrapper levelAttrWrapper : getBusinessKeyLevelAttributeWrapperList()) {
            // Only the level's own business keys become keys; those referencing a parent are
            // skipped.
            if (!levelAttrWrapper.isReferenceToParentAttribute()) {
                MapAttribute attr =  targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
                if (attr != null) {
                    attr.setKeyIndicator(true);
                }
            }
        }
    }

    void unsetActiveOption(DatastoreComponent targetComp) throws AdapterException, MappingException {
        for (MapAttribute attr :  targetComp.getOutputAttributes()) {
            // An attribute counts as mapped only when it has an expression with non-empty text;
            // all others are deactivated.
            if (null != attr.getExpression() && attr.getExpression().getText().length() != 0) {

            } else {
                attr.setActive(false);

            }
        }
    }


    void unsetUpdateOption(DatastoreComponent targetComp) throws AdapterException, MappingException {
        for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
            MapAttribute attr =  targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
            // The level's own business and surrogate keys are never updated; parent references
            // keep their update flag.
            if (levelAttrWrapper.isSurrogateKey() || levelAttrWrapper.isBusinessKey() ) {
                if (!levelAttrWrapper.isReferenceToParentAttribute()) {
                    if (attr != null) {
                        attr.setUpdateIndicator(false);
                    }
                }
            }
        }

        // The dimension key is never updated on the target.
        MapAttribute dimensionKeyAttr =  targetComp.findOutputAttribute(getDimensionKeyBoundColumnName());
        if (dimensionKeyAttr != null) {
            dimensionKeyAttr.setUpdateIndicator(false);
        }
    }

    void setUpdateAndInsertOption(DatastoreComponent targetComp) throws AdapterException, MappingException {


        DimensionComponent dimenCom = (DimensionComponent)getContainer();

        for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
            MapAttribute attr =  targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
            if (attr != null && attr.isActive()) {
                //first find the input signature for driver level
                //now find the insert and update indicator from the dimension component
                MapAttribute sourceAttr = null;
                // Assumes the dimension component has an input signature for the current level;
                // the wrapper's signature attribute is mapped back to the component attribute that
                // carries the flags.
                sourceAttr = dimenCom.findInputSignatureForBoundObject(level).findOutputAttribute(levelAttrWrapper.getInputSigAttrName());
                if (sourceAttr != null) {
                    sourceAttr = dimenCom.findComponentAttributeForSignatureAttribute(sourceAttr);
                    // Flags are only turned off here, never turned on, so a setting made earlier
                    // on the target stays unless the dimension component disables it.
                    if (sourceAttr != null && !sourceAttr.isInsertIndicator()) {
                        attr.setInsertIndicator(false);
                    }

                    if (sourceAttr != null  && !sourceAttr.isUpdateIndicator()) {
                        attr.setUpdateIndicator(false);
                    }
                }
            }
        }


    }




    /**
     * Method to create a subquery filter map component by comparing a datastore to the current driver map component.
     * <p> Subquery filter will be created with the following structure :
     * <ul>
     * <li> <b>SUBQUERYFILTER Component</b> will be created to transform the inflow. </li>
     * <li> <b>Datastore</b> will be created to run the subquery against </li>
     * <li> <b>Filter condition</b> will be set using an NOT EXISTS condition </li>
     * </ul>
     * @param upstreamComp - the map component before this component
     * @param doValidate - whether to validate the filter condition
     * @throws  AdapterException
     * @throws  MappingException
     * @return MapConnectorPoint - representing the output of the subquery filter.
     */

    private MapConnectorPoint createSubqueryFilter(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        DatastoreComponent levelDatastoreForSubquery = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_SUBQUERY", getBoundDatastore());
        SubqueryFilterComponent subqueryFilter = (SubqueryFilterComponent)createUnboundMapComponent("SUBQUERYFILTER", "SUBQUERY_FILTER");

        upstreamComp.connectTo(subqueryFilter.getDriverConnectorPoint());
        levelDatastoreForSubquery.getOutputPoint().connectTo(subqueryFilter.getSubqueryFilterConnectorPoint());

        // NOT_EXISTS passes on only inflow rows with no matching row in the level datastore.
        subqueryFilter.setSubqueryFilterInputRole("NOT_EXISTS");
        //Now setting a filter condition
        subqueryFilter.setSubqueryFilterCondition(createSubqueryFilterCondition(subqueryFilter, levelDatastoreForSubquery), doValidate);

        // The reassignment must come after the condition is built, because
        // createSubqueryFilterCondition reads currentInflowRefComp as the inflow side of each
        // equality; from here on, later steps reference the subquery filter's attributes instead.
        currentInflowRefComp = subqueryFilter;
        return subqueryFilter.getOutputPoint();

    }

    /**
     * Method to create a subquery filter expression for the subquery filter component.
     * <p> This will typically equate the driver and lookup datastores based on the business keys.
     * @param subqueryFilter - The subquery filter being created. This will be used to map the attributes
     * @param levelDatastoreForSubquery - The lookup datastore to the subquery filter
     * @throws  AdapterException
     * @throws  MappingException
     * @return String - boolean expression for filtering.
     */


    private String createSubqueryFilterCondition(SubqueryFilterComponent subqueryFilter, DatastoreComponent levelDatastoreForSubquery) throws AdapterException, MappingException {
        String filterCond = "";
        for (LevelAttributeWrapper levelAttrWrapper : getInflowLevelAttributeWrapperList()) {
            String exprText = getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper);
            String matchingExprText = getMapAttributeRefName(levelDatastoreForSubquery  , levelAttrWrapper);

            // Only attributes that have an expression in the dimension component take part in the
            // match.
            if (attrHasExprInDimensionComponent(levelAttrWrapper.getLevelAttribute())) {  //only match if the inflow attr is being populated


                // The attribute is added to the subquery filter even when it has no matching
                // expression, but only a non-empty match adds an equality.
                subqueryFilter.addAttribute(levelAttrWrapper.getName(), exprText, matchingExprText, levelAttrWrapper.getDataType(), levelAttrWrapper.getSize(), levelAttrWrapper.getScale());

                if (!matchingExprText.isEmpty()) {
                    if (!filterCond.isEmpty()) {
                        filterCond = filterCond + " AND ";
                    }
                    // Equalities are ANDed, e.g. two matching attributes A and B give " (<in A> =
                    // <ds A>) AND  (<in B> = <ds B>)"; with no match the result is an empty
                    // string.
                    filterCond = filterCond + " (" + exprText + " = " + matchingExprText + ")";
                }
            }

        }
        return filterCond;

    }



    private Boolean isSharedLookupSouceUsed(ILevel parentLevel) {


        // When both the current and the parent level use SCD2 versioning, a parent that has
        // parents of its own gets a private lookup unless the current level is being relinked.
        if (isLevelSCD2Versioning(level) && isLevelSCD2Versioning(parentLevel))  {

            if ((parentLevel.getParentRefs().size() > 0) && !relinkCurrentLevel) {

                return false;

            }

        }
        return enableSharingLookupSource;
    }


    /**
     * Method to get or create a source datastore component to pull data from. This is used for creating the parent lookup for the current level.
     * <p> The source datastore is checked to see if it has already been added to the level. If not it will be created.
     * @param findLevel - level for which the datastore is required
     * @param  sourceDs - the datastore that can source this level
     * @param isInflowSource - inflow is set to this source
     * @param  doValidate - validate the component expressions
     * @throws  AdapterException
     * @throws MappingException
     * @return MapConnectorPoint - representing the output connector point of the datastore
     */


    private MapConnectorPoint getOrFindSourceDatastoreCp(ILevel findLevel, IDataStore sourceDs, boolean isInflowSource, boolean doValidate) throws AdapterException, MappingException {
        MapConnectorPoint cp = null;

        DatastoreComponent parentLevelDatastore = null;

        if (!isSharedLookupSouceUsed(findLevel)) {


            // A private lookup is recorded only in this pattern's map and overwrites any earlier
            // entry for the same level.
            parentLevelDatastore = (DatastoreComponent)createBoundMapComponent("DATASTORE", findLevel.getName() + "_SRC", sourceDs);
            //with a surrogate key the lookup goes through a filter

            if  (isSurrogateKeyIndicated) {
                FilterComponent filterLookup = createFilterLookup(parentLevelDatastore, findLevel, doValidate);
                cp = filterLookup.getOutputPoint();
            } else {
                cp = parentLevelDatastore.getOutputPoint();
            }

            parentLvlLookupDs.put(findLevel, parentLevelDatastore);
       } else if ( (getOdiParentLevelLookupConnectorPointMap().get(findLevel) != null) && (isSurrogateKeyIndicated || !isSCD3EnabledOnLevels(parentList))) {
           parentLevelDatastore =  getOdiParentLevelLookupDatastoreMap().get(findLevel);
           cp = getOdiParentLevelLookupConnectorPointMap().get(findLevel);
       } else { //create the lookup source and register it for sharing
           parentLevelDatastore = (DatastoreComponent)createBoundMapComponent("DATASTORE", findLevel.getName() + "_SRC", sourceDs);
           if (isSurrogateKeyIndicated) {
               FilterComponent filterLookup = createFilterLookup(parentLevelDatastore, findLevel, doValidate);
               cp = filterLookup.getOutputPoint();
           } else {
               cp = parentLevelDatastore.getOutputPoint();
           }
           // Datastore and connector point are registered together so that a later reuse gets both
           // from the same entry.
           getOdiParentLevelLookupDatastoreMap().put(findLevel, parentLevelDatastore);
           getOdiParentLevelLookupConnectorPointMap().put(findLevel, cp);
       }

        // The inflow points at the datastore itself even when the returned connector point is the
        // output of a lookup filter.
        if (isInflowSource) {
            currentInflowRefComp = parentLevelDatastore;
        }

        return cp;
    }

    private MapConnectorPoint getDefaultSourceCp(ILevel findLevel, IDataStore sourceDs,  boolean doValidate) throws AdapterException, MappingException {

        MapConnectorPoint cp = null;

        DatastoreComponent parentLevelDatastore = (DatastoreComponent)createBoundMapComponent("DATASTORE", findLevel.getName() + "_SRC_DEFAULT", sourceDs);

        // A default source is always newly created and registered only in the default datastore
        // map, never in the connector point map.
        getOdiDefaultParentLevelLookupDatastoreMap().put(findLevel, parentLevelDatastore);
        if  (isSurrogateKeyIndicated) {
            FilterComponent filterLookup = createFilterLookup(parentLevelDatastore, findLevel, doValidate);
            cp = filterLookup.getOutputPoint();
        } else {
            cp = parentLevelDatastore.getOutputPoint();
        }

        return  cp;
    }

    /**
     * This method creates a filter component to relink.
     *
     * <p> Filter based on the end date againt the current system date
     * @param  lvl - Filter created for this level
     * @param  upstreamCp - The map component which will be connected to filter
     * @param  doValidate - Perform validation in the expression
     * @throws  AdapterException
     * @throws MappingException
     * @return  MapConnectorPoint  representing the SCD2Filter component
     */


    private MapConnectorPoint createFilterForRelink(ILevel lvl, MapConnectorPoint upstreamCp, boolean doValidate) throws AdapterException, MappingException {
        if (isLevelSCD2Versioning(lvl) ) {
            ILevelAttribute startDate = lvl.getSCD2StartDateAttribute();
            ILevelAttribute endDate = lvl.getSCD2EndDateAttribute();

            // Column references use the lookup branch datastore, not the upstream filter, so the
            // condition names the datastore columns.
            DatastoreComponent parentDs = getLookupBranchDatastoreComp(lvl);
            FilterComponent filterSCD2 = (FilterComponent)createUnboundMapComponent("FILTER", "FLTR_SCD2_" + lvl.getName());
            upstreamCp.connectTo(filterSCD2);

            String filterCond_SCD2 = "";
            // A row is current when its end date is null, or when the system date lies between its
            // start and end date.
            filterCond_SCD2 = filterCond_SCD2 + "( " + getMapAttributeRefName(parentDs, endDate.getBoundColumn().getName()) + " IS NULL ) \n";
            filterCond_SCD2 = filterCond_SCD2 + " OR \n(\n";
            filterCond_SCD2 =  filterCond_SCD2 + "( " +  getMapAttributeRefName(parentDs, endDate.getBoundColumn().getName()) + " IS NOT NULL ) AND ( " + getFunctionNameForSysdate() + " BETWEEN " + getMapAttributeRefName(parentDs, startDate.getBoundColumn().getName()) +  " AND " + getMapAttributeRefName(parentDs, endDate.getBoundColumn().getName()) + ")\n)";

            filterSCD2.setFilterCondition(filterCond_SCD2, doValidate);
            return filterSCD2.getOutputPoint();
        } else {
            // Levels without SCD2 versioning get no filter, and the upstream point is returned
            // unchanged.
            return upstreamCp;
        }
    }


    /**
     * This method creates a linkage between parent and current level when no surrogate key is needed.
     * <p> The map attributes between current and parent lookup are mapped via the attribute name
     * @param  upstreamComp - The component that is the driver for current level
     * @param  parentLevel - parent level for the current level
     * @param  doValidate - Perform validation in the expression
     * @throws  AdapterException
     * @throws MappingException
     * @return   MapConnectorPoint - The parent lookup component
     */
    private MapConnectorPoint createParentLookupWithoutSk(MapConnectorPoint upstreamComp, ILevel parentLevel,  boolean doValidate) throws AdapterException, MappingException {
        IDataStore ds = null;
        // For STAR storage without a surrogate key the parent is looked up in its staging
        // datastore; every other case uses the parent's bound datastore.
        if (storageType.equals(IDimension.ImplementationType.STAR)) {
            ds = parentLevel.getBoundStagingDataStore();
        } else {
            ds = parentLevel.getBoundDataStore();
        }
        MapConnectorPoint cp = getOrFindSourceDatastoreCp(parentLevel, ds, false, doValidate);
        MapConnectorPoint joinLookup = createCurrentParentLookup(upstreamComp, cp, parentLevel, doValidate);
         return joinLookup;
    }

    /**
     * This method creates a linkage between parent and current level when a surrogate key is needed.
     *
     * <p> An SCD2 versioned parent gets its own lookup, a relinked level gets a filtered join lookup.
     * @param upstreamComp - The component that is the driver for current level
     * @param parentLevel  - parent level for the current level
     * @param  doValidate - perform validation in the expression
     * @throws  AdapterException
     * @throws MappingException
     * @return MapConnectorPoint - The parent lookup component
     */

    private MapConnectorPoint createParentLookupWithSk(MapConnectorPoint upstreamComp, ILevel parentLevel, boolean doValidate) throws AdapterException, MappingException {
        IDataStore ds = parentLevel.getBoundDataStore();
        MapConnectorPoint joinLookup = null;

        MapConnectorPoint cp = getOrFindSourceDatastoreCp(parentLevel, ds, false, doValidate);

        //Check if SCD2 is being used by the parent
        if (isLevelSCD2Versioning(parentLevel) && !relinkCurrentLevel) {
            // An SCD2 versioned parent gets its own lookup unless the current level is being
            // relinked; relinking takes precedence over the plain join.
            joinLookup = createParentLookupForSCD2ParentVersioned(upstreamComp, cp, parentLevel, doValidate);
        } else if (relinkCurrentLevel) {

            // For relinking, the lookup is first reduced to the parent's current rows.
            cp = createFilterForRelink(parentLevel, cp, doValidate);
            joinLookup = createJoinLookupForRelink(upstreamComp, cp, parentLevel, doValidate);
        } else {
            joinLookup = createCurrentParentLookup(upstreamComp, cp, parentLevel, doValidate);
        }

        return joinLookup;
    }
    /**
     * This method loop through all the parents to the level and  creates a branch for each parent.
     *
     * <p>The branch will have a datastore and  join component getting created.
     * <p>This will also also populate the lookupdatastore map for future use
     * <ul>
     * <li> For non-SK simple equijoins created </li>
     * <li> For SK simple equijoin with an additional filter for SCD2 enabled level created </li>
     * </ul>
     * @param  upstreamComp - The component that is the driver for current level
     * @param  doValidate - perform validation in the expression
     * @throws  AdapterException
     * @throws MappingException
     * @return  MapConnectorPoint - The last parent lookup component
     */


    private MapConnectorPoint createParentLookupBranches(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        MapConnectorPoint joinLookup = null;

        List<IParentRef> refs = level.getParentRefs();

        for (IParentRef ref : refs) {
            //we need to treat each parent as a branch

                if  (!isSurrogateKeyIndicated) {
                        joinLookup = createParentLookupWithoutSk(upstreamComp, ref.getReferencedParentLevel(), doValidate);
                } else {
                    joinLookup = createParentLookupWithSk(upstreamComp, ref.getReferencedParentLevel(), doValidate);
                }
               // Each parent lookup takes the previous lookup's output as its driver, so the
               // branches are chained in series rather than fanned out from the original driver.
               upstreamComp = joinLookup;
        }
        // Returns the last lookup in the chain, or null when the level has no parent references.
        return joinLookup;
    }
}
