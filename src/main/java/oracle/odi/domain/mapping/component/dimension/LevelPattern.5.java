package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.SplitterComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyException;

public class LevelPattern extends AbstractPattern {

    private ILevel level = null;
    private boolean isBottomLevel = false;
    private boolean isSurrogateKeyIndicated = false;

    private IMapComponent currentInflowRefComp = null;
    /**
     * LinkedHashMap keeps the iteration order equal to the order in which levels were added.
     */
    private Map<ILevel, DatastoreComponent> parentLvlLookupDs = new LinkedHashMap<ILevel, DatastoreComponent>();

    private boolean relinkCurrentLevel = false;
    private ArrayList<ILevel> parentList = null;
    private static enum SCD2TargetLoadType {
        UPD, INS, CLS
    };
    
    /**
     * This is the condition text for the HVorRelink splitter branch. The UPDATE branch uses its
     * negation.
     */
    private String relinkSkNotEqual="";

    /**
     * Creates the UPDATE branch of the splitter, loading the parent target
     * datastore for an SCD2 target load, and returns the output point of the
     * other (HVorRelink) branch.
     */
    private MapConnectorPoint createParentUpdateSplitterOutputGroup(SplitterComponent splitterComponent, boolean doValidate) throws AdapterException, MappingException {
        
        DatastoreComponent targetDs = (DatastoreComponent) createBoundMapComponent("DATASTORE",
                getLevelName() + "_TGT_PARENT_UPDATE", getBoundDatastore());
        setPropertyValue(targetDs, "DIM_TEMP_TARGET_DATASTORE", "true");
        
        MapConnectorPoint currOutputPointForUpdate = null;
        MapConnectorPoint currOutputPointForHVorRelink= null;
        
        //Create two OG's with following names:
        //1. UPDATE
        //2. HVorRelink
        if (!splitterComponent.getOutputConnectorPoint(0).isConnected()) {
            currOutputPointForUpdate = splitterComponent.getOutputConnectorPoint(0);
            currOutputPointForUpdate.setName("UPDATE");
        }

        if (!splitterComponent.getOutputConnectorPoint(1).isConnected()) {
            currOutputPointForHVorRelink = splitterComponent.getOutputConnectorPoint(1);
            currOutputPointForHVorRelink.setName("HVorRelink");
        }

        //Connect datastore to the connectorpoint with name UPDATE
        currOutputPointForUpdate.connectTo(targetDs);
        
        //Rows matching the relink condition go to HVorRelink, all others to UPDATE
        splitterComponent.setSplitterCondition(currOutputPointForHVorRelink, relinkSkNotEqual, doValidate);
        String UpdateSplitterConditon = "NOT(" + relinkSkNotEqual + ")";
        splitterComponent.setSplitterCondition(currOutputPointForUpdate, UpdateSplitterConditon, doValidate);
        
        //Set the attribute expressions of the target datastore
        setMapAttrExprFromAttrWrappers(targetDs, currentInflowRefComp, doValidate);
        //Set target datastore properties for an SCD2 update
        setDatasorePropertiesForSCD2(targetDs, SCD2TargetLoadType.UPD);

        Map<ILevelAttribute, List<LevelAttributeWrapper>> deduplicateLevelAttrMap = getDedupLevelAttributeMap();
        for (ILevelAttribute levelAttr : deduplicateLevelAttrMap.keySet()) {
            List<LevelAttributeWrapper> wrappers = deduplicateLevelAttrMap.get(levelAttr);
            for (LevelAttributeWrapper levelAttrWrapper : wrappers) {
                String attrName = levelAttrWrapper.isReferenceToParentAttribute() ? levelAttrWrapper.getRefBoundColumnName() : levelAttrWrapper
                        .getBoundColumnName();
                //Unset insert indicator
                MapAttribute attr = targetDs.findOutputAttribute(attrName);
                if (attr != null) {
                    attr.setInsertIndicator(false);
                }
            }
        }
        return currOutputPointForHVorRelink;
    }

    private DatastoreComponent getLookupBranchDatastoreComp(ILevel lvl) {
        DatastoreComponent dsC = null;
        // Levels that use a shared lookup source are read from the shared map, others from this
        // pattern's own map. Returns null when the level has no entry.
        if (isSharedLookupSouceUsed(lvl)) {
            dsC = getOdiParentLevelLookupDatastoreMap().get(lvl);
        }else{
            dsC = parentLvlLookupDs.get(lvl);
        }
        return dsC;
    }

    private DatastoreComponent getDefaultLookupBranchDatastoreComp(ILevel lvl) {
        return getOdiDefaultParentLevelLookupDatastoreMap().get(lvl);
    }

    //This API helps in case the attribute has a single source, i.e. parent, lookup or current.
    private void setExprsFromOnlyOneSource(DatastoreComponent dsToLoad, LevelAttributeWrapper wrapper, IMapComponent refExprComp, boolean doValidate)
            throws AdapterException, MappingException {

        // Current-level attributes read straight from refExprComp. Lookup attributes read from the
        // lookup branch of their own level.
        if (wrapper.isCurrentLevelAttribute()) {
            setAttrExpressionForDatastore(dsToLoad, wrapper, getMapAttributeRefName(refExprComp, wrapper), doValidate);
        }
        else if (wrapper.isReferenceToLookupAttribute()) {
            for (ILevel lvl : getParentAndCurrentLevels()) {
                if (wrapper.getLevelAttribute().getLevel() == lvl) {
                    setAttrExpressionForDatastore(dsToLoad, wrapper, getMapAttributeRefName(getLookupBranchDatastoreComp(lvl), wrapper),
                            doValidate);
                }
            }
            // An attribute whose level is not itself in parentList is taken from any parent on its
            // lookup path that has a lookup datastore. When several match, the last one in
            // parentList wins because each call overwrites the previous one.
            if (!parentList.contains(wrapper.getLevelAttribute().getLevel())) {
                for (ILevel lvl : parentList) {
                    if (wrapper.getLookupPath().contains(lvl) && getLookupBranchDatastoreComp(lvl) != null) {
                        setAttrExpressionForDatastore(dsToLoad, wrapper, getMapAttributeRefName(getLookupBranchDatastoreComp(lvl), wrapper),
                                doValidate);
                    }
                }
            }
        }
    }
    
    /**
     * The result holds the parent levels in getParentRefs order, with the current level always
     * appended last.
     */
    private List<ILevel> getParentAndCurrentLevels() {
        List<ILevel> parentLevels = new ArrayList<ILevel>();
        List<IParentRef> parentRefs = level.getParentRefs();
        for (IParentRef ref : parentRefs) {
            parentLevels.add(ref.getReferencedParentLevel());
        }
        parentLevels.add(level);
        return parentLevels;
    }

    private void setExprsFromMultipleSources(DatastoreComponent dsToLoad, List<LevelAttributeWrapper> wrappers, IMapComponent refExprComp,
            boolean doValidate) throws AdapterException, MappingException {
        LevelAttributeWrapper lookupAttrWrapper = null;
        for (LevelAttributeWrapper wrapper : wrappers) {
            if (wrapper.isReferenceToLookupAttribute()) {
                lookupAttrWrapper = wrapper;
                break;
            }
        }

        List<String> expressions = new ArrayList<String>();
        List<IMapComponent> refLookupComps = new ArrayList<IMapComponent>();
        // Add parent business key attribute expression first for NVL
        for (LevelAttributeWrapper wrapper : wrappers) {
            if (wrapper.isReferenceToParentBusinessKey()) {
                expressions.add(getMapAttributeRefName(refExprComp, wrapper));
            }
            else if (wrapper.isReferenceToLookupAttribute()) {
                // Add each lookup component to the NVL expression only once
                for (ILevel lvl : parentList) {
                    if (wrapper.getLevelAttribute().getLevel() == lvl && (wrapper.getLookupPath().size() == 1)
                            && !refLookupComps.contains(getLookupBranchDatastoreComp(lvl))) {
                        refLookupComps.add(getLookupBranchDatastoreComp(lvl));
                        expressions.add(getMapAttributeRefName(getLookupBranchDatastoreComp(lvl), wrapper));

                    }
                }
                // Add the lookup in between ref lookup component with lookup paths with size >=2
                if ((wrapper.getLookupPath().size() >= 2)) {
                    for (ILevel lvl : parentList) {
                        if (wrapper.getLookupPath().contains(lvl) && !refLookupComps.contains(getLookupBranchDatastoreComp(lvl))) {
                            refLookupComps.add(getLookupBranchDatastoreComp(lvl));
                            expressions.add(getMapAttributeRefName(getLookupBranchDatastoreComp(lvl), wrapper));

                        }
                    }
                }

            }
        }
        // Null when no wrapper produced a term. The result is written to the column of the first
        // wrapper that references a lookup attribute.
        String exprText = createNvlExpression(expressions);
        setAttrExpressionForDatastore(dsToLoad, lookupAttrWrapper, exprText, doValidate);
    }

    //If the attributre bound to staging get staging column name otherwise get real column name
    private void setAttrExpressionForDatastore(DatastoreComponent ds, LevelAttributeWrapper attrWrapper, String exprText, boolean doValidate)
            throws MappingException {
        String columnName = "";
        // The staging column name is used only for datastores marked as staging. A
        // PropertyException or an empty staging name falls back to the bound column name.
        try {
            if ("true".equals(ds.getPropertyValue("DIM_TEMP_STAGING_DATASTORE"))) {
                columnName = attrWrapper.getBoundStagingColumnName();
            }
        } catch (PropertyException ex) {
        }

        if (columnName.isEmpty()) {
            columnName = attrWrapper.getBoundColumnName();
        }
        // If no output attribute has that column name, nothing is set.
        MapAttribute attr = ds.findOutputAttribute(columnName);
        if (attr != null) {
        	// The orphan default replaces exprText only when orphan management is on, this is not
        	// a relink of the current level, the attribute belongs to another level, exprText is
        	// non-empty, and the datastore is either staging, or the target of a bottom level
        	// without a surrogate key indicator.
        	if(isOrphanManagementEnabled() && !relinkCurrentLevel){
        		if (level != attrWrapper.getLevelAttribute().getLevel()) {
        			if((null !=exprText) && (!exprText.isEmpty())
            		        && (getDatasotreTempPropFromDimension(ds).equals("STAGING_DATASTORE")
            		          || ((!isSurrogateKeyIndicated) && isBottomLevel && getDatasotreTempPropFromDimension(ds).equals("TARGET_DATASTORE")))) {
                    attr.setExpressionText(createExpressionForOrphanWithDefaultValue(attrWrapper), doValidate);
        		}else{
        			attr.setExpressionText(exprText, doValidate);
        		}
        	 }else{
        		attr.setExpressionText(exprText, doValidate);
        	 }
        	}else{
        		attr.setExpressionText(exprText, doValidate);
        	}
        }
    }

    /**
     * Checked in the order staging, target, error, and the first property equal to "true" wins.
     * Returns null when none is set.
     */
    private String getDatasotreTempPropFromDimension(DatastoreComponent ds) {
        try {
            if ("true".equals(ds.getPropertyValue("DIM_TEMP_STAGING_DATASTORE"))) {
                return "STAGING_DATASTORE";
            }
        } catch (PropertyException ex) {
            // ignore
        }
        try {
            if ("true".equals(ds.getPropertyValue("DIM_TEMP_TARGET_DATASTORE"))) {
                return "TARGET_DATASTORE";
            }
        } catch (PropertyException ex) {
            // ignore
        }
        try {
            if ("true".equals(ds.getPropertyValue("DIM_TEMP_ERROR_DATASTORE"))) {
                return "ERROR_DATASTORE";
            }
        } catch (PropertyException ex) {
            // ignore
        }
        return null;
    }

    //Sets attrbute expressions for parent attributes
    private void setExprsForParentRefBinding(DatastoreComponent dsToLoad, List<LevelAttributeWrapper> wrappers, boolean doValidate)
            throws AdapterException, MappingException {
        // ParentRef Mapping
        for (LevelAttributeWrapper wrapper : wrappers) {
            if (wrapper.isReferenceToParentAttribute()) {
                MapAttribute attr = null;
                try {
                    if ("true".equals(dsToLoad.getPropertyValue("DIM_TEMP_STAGING_DATASTORE"))) {
                        attr = dsToLoad.findOutputAttribute(wrapper.getRefBoundStagingColumnName());
                    }
                } catch (PropertyException ex) {
                }

                // Falls back to the non-staging reference column when the datastore is not
                // staging, the property is unreadable, or no staging column matches.
                if (attr == null) {
                    attr = dsToLoad.findOutputAttribute(wrapper.getRefBoundColumnName());
                }
                if (attr != null) {
                    for (ILevel lvl : parentList) {
                        if (wrapper.getLevelAttribute().getLevel() == lvl) {
                            // The comparison is written as "ERROR_DATASTORE".equals(...) because
                            // the property lookup can return null. Error datastores always get the
                            // plain lookup reference and never the orphan default.
                            if (isOrphanManagementEnabled() && !relinkCurrentLevel
                                    && !"ERROR_DATASTORE".equals(getDatasotreTempPropFromDimension(dsToLoad))) {
                                getMapAttributeRefName(getLookupBranchDatastoreComp(lvl),
                                        wrapper.getBoundColumnName());
                                attr.setExpressionText(createExpressionForOrphanWithDefaultValue(wrapper), doValidate);
                            }
                            else {
                                attr.setExpressionText(
                                        getMapAttributeRefName(getLookupBranchDatastoreComp(lvl), wrapper.getBoundColumnName()),
                                        doValidate);
                            }
                        }
                    }
                }
            }
        }
    }

    private void setMapAttrExprFromAttrWrappers(DatastoreComponent dsToLoad, IMapComponent refExprComp, boolean doValidate) throws AdapterException,
            MappingException {
        Map<ILevelAttribute, List<LevelAttributeWrapper>> deduplicateLevelAttrMap = getDedupLevelAttributeMap();
        for (ILevelAttribute levelAttr : deduplicateLevelAttrMap.keySet()) {
            List<LevelAttributeWrapper> wrappers = deduplicateLevelAttrMap.get(levelAttr);
            // With several wrappers, the NVL from setExprsFromMultipleSources runs last. If both
            // calls target the same column, its expression is the one that remains.
            if (wrappers.size() == 1) {
                // it is determinate from which store the attribute should be populated.
                LevelAttributeWrapper wrapper = wrappers.get(0);
                // populate with info from appropriate lookup.
                setExprsFromOnlyOneSource(dsToLoad, wrapper, refExprComp, doValidate);
                // parent ref binding.
                setExprsForParentRefBinding(dsToLoad, wrappers, doValidate);
            }
            else {
                // parent ref binding.
                setExprsForParentRefBinding(dsToLoad, wrappers, doValidate);
                // parent business key and lookup or multiple lookup
                setExprsFromMultipleSources(dsToLoad, wrappers, refExprComp, doValidate);

            }
        }
    }

    /**
     * Creates a nested NVL expression based on the input List of expressions.
     * Returns null for an empty list and the only expression for a list of one.
     */
    public String createNvlExpression(List<String> expressions) {
        if (expressions.isEmpty()) {
            return null;
        }
        else if (expressions.size() == 1) {
            return expressions.get(0);
        }
        String firstExpression = expressions.get(0);
        String secondExpression = expressions.get(1);
        // Nesting keeps the list order as priority: the first non-null value wins. For
        // ["a","b","c"] the result is FUNC_NVL(FUNC_NVL(a,b),c).
        String str = "FUNC_NVL" + "(" + firstExpression + "," + secondExpression + ")";
        for (int i = 2; i < expressions.size(); i++) {
            str = "FUNC_NVL" + "(" + str + "," + expressions.get(i) + ")";
        }
        return str;
    }

    protected String getFunctionNameForSysdate() {
        return "FUNC_SYSDATE" + "()";
    }
    
	 private MapConnectorPoint createCurrentParentLookup(MapConnectorPoint upstreamComp, MapConnectorPoint parentSourceCp, ILevel parent,
	            boolean doValidate) throws AdapterException, MappingException {

	        LookupComponent lookup = (LookupComponent) createUnboundMapComponent("LOOKUP",
	                "LKP_PAR_FOR_" + getLevelName());
	        // setup the driver connector point
	        upstreamComp.connectTo(lookup.getDriverConnectorPoint());
	        // setup the lookup connector point to the parent source
	        parentSourceCp.connectTo(lookup.getLookupConnectorPoint());

	        // Set parent lookup join condition
	        String joinCond = "";
	        // This adds one ANDed equality per parent business key, for example "(IN.K1 = PAR.K1)
	        // AND (IN.K2 = PAR.K2)".
	        for (LevelAttributeWrapper levelAttrWrapper : getParentBusinessKeyLevelAttributeWrapperList(parent)) {
	            if (!joinCond.isEmpty()) {
	                joinCond += " AND ";
	            }
	            joinCond += "(" + getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper) + " = "
	                    + getMapAttributeRefName(getLookupBranchDatastoreComp(parent), levelAttrWrapper) + ")";
	        }
	        lookup.setJoinConditionText(joinCond, doValidate);
	        // ALL_ROWS together with DEFAULT_VALUES keeps driver rows that have no matching
	        // parent, filling the lookup columns with default values.
	        lookup.setLookupType(LookupComponent.LookupType.ALL_ROWS);
	        lookup.setNoMatchRows(LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES);
	        return lookup.getOutputPoint();
	    }

	    private JoinComponent createSCD3JoinLookup(MapConnectorPoint upstreamComp, MapConnectorPoint parentSourceCp,ILevel parent,
	            boolean doValidate) throws AdapterException, MappingException {
   
	        LookupComponent lookup = (LookupComponent) createUnboundMapComponent("LOOKUP",
	                "LKP_CUR_SCD3_" + getLevelName());
	       
	        // setup the driver connector point
	        upstreamComp.connectTo(lookup.getDriverConnectorPoint());
	        //Connect the parent source to the lookup connector point
	        parentSourceCp.connectTo(lookup.getLookupConnectorPoint());
	        
	        // Set join condition with lookup bkey attributes and business-key attributes
	        String joinCond = "";
	        for (LevelAttributeWrapper levelAttrWrapper : getCurrentBusinessKeyLevelAttributeWrapperList()) {
	            if (!joinCond.isEmpty()) {
	                joinCond += " AND ";
	            }
	            // The current business keys are compared against the same-named bound columns of
	            // the parent level's lookup datastore.
	            joinCond += "("+ getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper);
	            joinCond += " = "
	                    + getMapAttributeRefName(getLookupBranchDatastoreComp(parent), levelAttrWrapper.getBoundColumnName())+")";
	        }

	        lookup.setJoinConditionText(joinCond, doValidate);
	        // ANY_ROW applies when no surrogate key is indicated, and ALL_ROWS otherwise.
	        if (!isSurrogateKeyIndicated) {
	            lookup.setLookupType(LookupComponent.LookupType.ANY_ROW);
	        }else{
	            lookup.setLookupType(LookupComponent.LookupType.ALL_ROWS);
	        }
	        lookup.setNoMatchRows(LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES);
	        // Unlike the other lookup builders, this one returns the component rather than its
	        // output point.
	        return lookup;
	    }

	    private String getScd2StartDateExpression() throws AdapterException, MappingException {

	        String flowStartDate = null;
	        // With SCD2 versioning, the inflow's start-date attribute is used. If several are
	        // flagged the last one wins, and if none is flagged the result is null. Otherwise the
	        // current system date is used.
	        if (isCurrentLevelSCD2Versioning()) {
	            for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList()) {
	                if (levelAttrWrapper.isStartDate()) {
	                    flowStartDate = getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper);
	                }
	            }
	        }
	        else {
	            flowStartDate = getFunctionNameForSysdate();
	        }
	        return flowStartDate;
	    }

	    private String generateSCD2LookupCondition(DatastoreComponent dsForLookup, ILevel lookupLevel, boolean isLookupCurrentLevel) throws AdapterException, MappingException{
	        String lookupCondition ="";
	        String historyLookupCond = "";
	        List<LevelAttributeWrapper> lookupKeyAttrs = new ArrayList<LevelAttributeWrapper>();

	        //Get list of level attributes depending on whether current level or parent level
	        if(isLookupCurrentLevel){
	            lookupKeyAttrs = getBusinessKeyLevelAttributeWrapperList();
	        }
	        else{
	            lookupKeyAttrs = getParentBusinessKeyLevelAttributeWrapperList(lookupLevel);
	        }
	        //Prepare lookup condition matching business key attributes 
	        for (LevelAttributeWrapper levelAttrWrapper : lookupKeyAttrs) {
	            if(!lookupCondition.isEmpty()){
	                lookupCondition += " AND ";
	            }
	            lookupCondition += "(" + getMapAttributeRefName(currentInflowRefComp,levelAttrWrapper) + " = " +
	                    getMapAttributeRefName(dsForLookup,levelAttrWrapper) +")";
	        }
	        //Prepare lookup condition for historic data i.e. matching business key attributes with nulls 
	        if(isLookupCurrentLevel){
	            historyLookupCond = "(" + getMapAttributeRefName(dsForLookup, lookupLevel.getSCD2StartDateAttribute()
	                    .getBoundColumn().getName()) + " IS NULL )";
	        }
	        else{
	            for (LevelAttributeWrapper levelAttrWrapper : getParentBusinessKeyLevelAttributeWrapperList(lookupLevel)) {
	                if(!historyLookupCond.isEmpty()){
	                    historyLookupCond += " AND ";
	                }
	                historyLookupCond += "(" + getMapAttributeRefName(dsForLookup,levelAttrWrapper) + " IS NULL )";
	            }
	        }
	        historyLookupCond += "\n OR \n ";
	        historyLookupCond += generateSCD2DateCondition(dsForLookup, lookupLevel);
	        
	        if (historyLookupCond != null)
	        {
	            // The final shape is: business key match AND (null branch OR date branch).
	            lookupCondition += "\n AND \n (" + historyLookupCond + "\n )";
	        }
	        
	        return lookupCondition;
	    }
	    
	    private String generateSCD2DateCondition(IMapComponent odiMapComponent, ILevel dimLevel)
	            throws AdapterException, MappingException
	    {
	        String result = "";
	        String endDate = dimLevel.getSCD2EndDateAttribute().getBoundColumn().getName();
	        String startDate = dimLevel.getSCD2StartDateAttribute().getBoundColumn().getName();

	        String flowStartDate = getScd2StartDateExpression();

	        // An open row (end date null) matches when the flow start is on or after its start. A
	        // closed row matches when the flow start lies between its start and end, with both
	        // ends included. For start 1 and end 5, a flow start of 5 matches.
	        result += "(" + getMapAttributeRefName(odiMapComponent, endDate) + " IS NULL AND ";
	        result += flowStartDate + " >= " + getMapAttributeRefName(odiMapComponent, startDate) + ")";
	        result += "\n OR \n ";
	        result += "(" + getMapAttributeRefName(odiMapComponent, endDate) + " IS NOT NULL AND ";
	        result += flowStartDate + " BETWEEN " + getMapAttributeRefName(odiMapComponent, startDate) + " AND " + getMapAttributeRefName(odiMapComponent, endDate)
	                + ")";
	        return result;
	    }
	    
	    private MapConnectorPoint createParentLookupForSCD2ParentVersioned(MapConnectorPoint upstreamComp, MapConnectorPoint parentSourceCp,
	            ILevel parentLevel, boolean doValidate) throws AdapterException, MappingException {

	        LookupComponent lookup = (LookupComponent) createUnboundMapComponent("LOOKUP",
	                "LKP_SCD2_PAR_FOR_" + getLevelName());
	       

	        // setup the driver connector point
	        upstreamComp.connectTo(lookup.getDriverConnectorPoint());
	        // setup the lookup connector point to the lookup
	        parentSourceCp.connectTo(lookup.getLookupConnectorPoint());

	        // Generate parent lookup join condition
	        String lookupCondition = getSCD2LookupConditionForParenttLevel(getLookupBranchDatastoreComp(parentLevel), parentLevel);
	        lookup.setJoinConditionText(lookupCondition, doValidate);

	        // As with the non-versioned parent lookup, unmatched driver rows are kept with default
	        // values.
	        lookup.setLookupType(LookupComponent.LookupType.ALL_ROWS);
	        lookup.setNoMatchRows(LookupComponent.NO_MATCH_ROWS.DEFAULT_VALUES);
	        return lookup.getOutputPoint();
	    }

}
