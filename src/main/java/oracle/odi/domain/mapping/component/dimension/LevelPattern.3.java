package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.DimensionComponent;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.InputSignature;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.properties.PropertyException;

public class LevelPattern extends AbstractPattern {
    private ILevel level = null;
    private boolean isBottomLevel = false;
    /**
     * This is compared against IDimension.ImplementationType STAR and SNOWFLAKE.
     */
    private Enum storageType = null; //STAR, SNOWFLAKE
    
    private boolean isSurrogateKeyIndicated = false;
    /**
     * This is the component whose attributes feed expressions for the next step.
     * createStagingDatastore replaces it.
     */
    private IMapComponent currentInflowRefComp = null;
    private ArrayList<ILevel> parentList = null;

    
    private MapConnectorPoint createComponentsDelicateToSCD3(
            MapConnectorPoint workingConnectPoint, boolean doValidate) throws AdapterException, MappingException {
      
        // create a source component for the the current level, with lookup capabilities
        MapConnectorPoint cp = getOrFindSourceDatastoreCp(level, getBoundDatastore(), false, doValidate);
        
        //create a join with source = upstreamComponent, and lookup = parent
        //Please note: Ssource and lookup order is important to retain SCD3 logic
        IMapComponent joinLookup = createSCD3JoinLookup(workingConnectPoint, cp, level, doValidate);
        
        // Named level_SCD3_TGT and marked as a temporary target.
        DatastoreComponent targetComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_SCD3_TGT", getBoundDatastore());
        //set temp table prop
        setPropertyValue(targetComp,"DIM_TEMP_TARGET_DATASTORE","true");
        joinLookup.connectTo(targetComp);

        ILevelAttribute sKAttr = null;
        // The own surrogate key gets the sequence's next value and is remembered for the dimension
        // key and the SCD3 expressions. Parent references map by their reference column, and
        // everything else by its bound column. All of them read from currentInflowRefComp.
        for (LevelAttributeWrapper levelAttrWrapper : getStagingLevelAttributeWrapperList()) {
            MapAttribute attr = null;
            
            if (levelAttrWrapper.isSurrogateKey() && !levelAttrWrapper.isReferenceToParentAttribute()) {
                attr = targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
                if(attr != null){
                    attr.setExpressionText(getSequenceNextValue(),doValidate);
                }
                sKAttr = levelAttrWrapper.getLevelAttribute();

            } else if(levelAttrWrapper.isReferenceToParentAttribute()){
                attr = targetComp.findOutputAttribute(levelAttrWrapper.getRefBoundColumnName());                
                if(attr != null){
                    attr.setExpressionText(getMapAttributeRefName(currentInflowRefComp, levelAttrWrapper),doValidate);
                }
            } else{
                attr = targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());
                if (attr != null) {
                    attr.setExpressionText(getMapAttributeRefName(currentInflowRefComp,levelAttrWrapper),doValidate); 
                }
            }
        }
        
        // Within one row, the dimension key takes the sequence's current value, so it matches the
        // number the level's own surrogate key just drew.
        if (storageType.equals(IDimension.ImplementationType.STAR) ) {
            //set Dimension Key attribute expression to sequence.currval, when the sequence use for the bottom level stc is used
            MapAttribute dimensionKeyAttr  = targetComp.findOutputAttribute(getDimensionKeyBoundColumnName());
            
            if(dimensionKeyAttr != null && isNativeSequenceSupported() && sKAttr != null){
                // The identity check skips the case where the dimension key and the surrogate key
                // are the same column, which already holds the next value.
                if (targetComp.findOutputAttribute(sKAttr.getBoundColumn().getName()) !=  dimensionKeyAttr) {
                    dimensionKeyAttr.setExpressionText(getSequenceCurrentValue(),doValidate); 
                }
            }
        }
        
        // For each SCD3 trigger attribute, the prior-value column and, if present, the
        // effective-date column get CASE expressions. These compare the inflow against the stored
        // row.
        for (LevelAttributeWrapper levelAttrWrapper : getCurrentLevelAttributeWrapperList()) {
            MapAttribute mapAttrPri = null;
            MapAttribute mapAttrEffDateAttr = null;
            MapAttribute sk = targetComp.findOutputAttribute(sKAttr.getBoundColumn().getName());
            if (isAttribiteSCD3Trigger(levelAttrWrapper.getLevelAttribute())) {
                ILevelAttribute lvlAttrPriValue = levelAttrWrapper.getLevelAttribute().getSCD3PriorValueAttr() ; 
                ILevelAttribute lvlAttrEffDateAttr = levelAttrWrapper.getLevelAttribute().getSCD3EffectiveDateAttr(); 
                
                mapAttrPri = targetComp.findOutputAttribute(lvlAttrPriValue.getBoundColumn().getName());
                mapAttrPri.setExpressionText(getPriorValueAttrExpression(lvlAttrPriValue,lvlAttrEffDateAttr, sk),doValidate); 
                if(lvlAttrEffDateAttr != null ){
                    mapAttrEffDateAttr = targetComp.findOutputAttribute(lvlAttrEffDateAttr.getBoundColumn().getName());
                    mapAttrEffDateAttr.setExpressionText(getEffDateAttrExpressionForSCD3(lvlAttrPriValue,lvlAttrEffDateAttr, sk),doValidate); 
                }
            }
        }
        // Load properties are applied after all expressions; this also adds the target to the load
        // order.
        setDatasorePropertiesForLoad(targetComp);
        return targetComp.getOutputPoint();
    }
    
    /**
     * Builds the SCD3 effective-date CASE. When a stored row exists (surrogate key found in the
     * lookup) and any trigger attribute of this effective date changed, the inflow start date is
     * used. Otherwise it falls back to getEffDateExpression. Each trigger contributes a three-way
     * test ORed with the others, because a null on only one side counts as a change that <> alone
     * would not report in SQL.
     */
    private String getEffDateAttrExpressionForSCD3(ILevelAttribute attrPriorValue, ILevelAttribute attrEffDateAttr, MapAttribute surrogateKey) throws AdapterException, MappingException {
        DatastoreComponent lookupSrc = (DatastoreComponent) getOdiParentLevelLookupDatastoreMap().get(level);
        
        String caseExpr ="( CASE WHEN \n(\n";
        
        //surrogate key is not null
        String sourceSk = getMapAttributeRefName(lookupSrc,surrogateKey.getBoundColumn().getName());
        caseExpr += "( "+sourceSk + " IS NOT NULL ) \n";
        caseExpr += " AND (\n";
        //if ((1) stg match exist)
        String triggerChangeExpr = "";
        List<ILevelAttribute> triggers = getSCD3TriggerAttrs(attrEffDateAttr);
        for(ILevelAttribute trigAttr : triggers){
            // The separator goes only between trigger blocks, so a single trigger produces no
            // leading OR.
            if(!triggerChangeExpr.isEmpty()){
                triggerChangeExpr += " \n OR";
            }
            triggerChangeExpr += "((" + getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName()) + " IS NULL ) AND ("+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName()) + " IS NOT NULL ))";
            triggerChangeExpr += "\n OR \n";
            triggerChangeExpr += "(("+ getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName())+" IS NOT NULL ) AND ("+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName())+" IS NULL ))";
            triggerChangeExpr += "\n OR \n";
            triggerChangeExpr += "("+ getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName()) + " <> "+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName())+") ";
        }
        String inflowStartDate = getMapAttributeRefName(currentInflowRefComp,attrEffDateAttr.getBoundStagingColumn().getName());
        caseExpr += triggerChangeExpr;
        caseExpr += "  \n)\n) THEN \n";
        caseExpr += inflowStartDate ;
        caseExpr += "\n ELSE \n";
        //get source EffectiveDateAttr col
        String sourceEffDate = getMapAttributeRefName(lookupSrc,attrEffDateAttr.getBoundColumn().getName());
        caseExpr += getEffDateExpression(sourceSk,sourceEffDate,inflowStartDate)+ "\n END \n )";

        return caseExpr;
    }

    /**
     * For a new row (surrogate key null), this uses the earlier of the inflow start date and the
     * default effective time. For an existing row, it keeps the stored effective date. The
     * delegate container is cast to DimensionComponent.
     */
    private String getEffDateExpression(String skExpr,String sourceEffDate,String inflowStartDate) throws AdapterException, MappingException {
        if (getContainer() instanceof ExpandableComponentDelegate) {
            DimensionComponent dimComp = (DimensionComponent) getContainer();
            String defaultEffectiveTime = dimComp.getDefaultEffectiveTimeInit().getText();
            String useDefaultEffectTime = "CASE WHEN "+inflowStartDate+" < "+defaultEffectiveTime+" THEN "+inflowStartDate+" ELSE "+defaultEffectiveTime+" END"; 
            return "CASE WHEN \n"+skExpr + " is NULL \nTHEN " + useDefaultEffectTime +" \nELSE \n("+sourceEffDate+")\nEND";
        }
        return null;
    }
    
    /**
     * Builds the SCD3 prior-value CASE for one trigger attribute. When a stored row exists and
     * that trigger changed, the prior value column takes the stored current value of the trigger,
     * the one being replaced. Otherwise it keeps the stored prior value. For example, stored city
     * X and inflow city Y make the prior value X.
     */
    private String getPriorValueAttrExpression(ILevelAttribute attrPriorValue, ILevelAttribute attrEffDateAttr, MapAttribute surrogateKey) throws AdapterException, MappingException{
        DatastoreComponent lookupSrc = (DatastoreComponent) getOdiParentLevelLookupDatastoreMap().get(level);
        
        String caseExpr ="( CASE WHEN \n(\n";
        
        //surrogate key is not null
        caseExpr += "( "+getMapAttributeRefName(lookupSrc,surrogateKey.getBoundColumn().getName()) + " IS NOT NULL ) \n";
        caseExpr += " AND (\n";
        //if ((1) stg match exist)
        String triggerChangeExpr = "";
        ILevelAttribute trigAttr = getSCD3TriggerAttr(attrPriorValue);
            triggerChangeExpr += "((" + getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName()) + " IS NULL ) AND ("+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName()) + " IS NOT NULL ))";
            triggerChangeExpr += "\n OR \n";
            triggerChangeExpr += "(("+ getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName())+" IS NOT NULL ) AND ("+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName())+" IS NULL ))";
            triggerChangeExpr += "\n OR \n";
            triggerChangeExpr += "("+ getMapAttributeRefName(currentInflowRefComp,trigAttr.getBoundStagingColumn().getName()) + " <> "+getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName())+") ";
        caseExpr += triggerChangeExpr;
        caseExpr += "  \n)\n) THEN \n";
        caseExpr +=  getMapAttributeRefName(lookupSrc,trigAttr.getBoundColumn().getName()) ;
        caseExpr +="\n ELSE \n";
        caseExpr += getMapAttributeRefName(lookupSrc,attrPriorValue.getBoundColumn().getName())+" \n END )";

        return caseExpr;

    }
  
    /**
     * A staging datastore is created in three cases. For snowflake, only when the level is SCD2-
     * or SCD3-versioned. For star with surrogate keys, always. For star without surrogate keys,
     * only for non-bottom or SCD3-versioned levels. && binds before ||, which gives the first
     * clause its grouping. Otherwise the input point is returned unchanged.
     */
    private MapConnectorPoint createStagingDatastores(MapConnectorPoint workingConnectPoint, boolean doValidate) throws AdapterException, MappingException {
        if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE) && (isCurrentLevelSCD2Versioning() || isLevelSCD3Versioning(level)) ||
            (storageType.equals(IDimension.ImplementationType.STAR) && !isSurrogateKeyIndicated && (!isBottomLevel || isLevelSCD3Versioning(level))) || 
            (storageType.equals(IDimension.ImplementationType.STAR) && isSurrogateKeyIndicated)) {
                workingConnectPoint = createStagingDatastore(workingConnectPoint, doValidate);
          }
          return workingConnectPoint;
    }

    /**
     * At most one target is created per storage case. A star level without surrogate keys that is
     * not the bottom level gets none here and returns its input point.
     */
    private MapConnectorPoint createTargetDatastoresForSCD1(MapConnectorPoint workingConnectPoint, boolean doValidate) throws AdapterException, MappingException{
        if (storageType.equals(IDimension.ImplementationType.SNOWFLAKE)) {
            workingConnectPoint = createTargetDatastoreForSnowflake(workingConnectPoint, doValidate);
          } else if ((storageType.equals(IDimension.ImplementationType.STAR) && !isSurrogateKeyIndicated && isBottomLevel)) {
              workingConnectPoint = createTargetDatastoreStarNoSK(workingConnectPoint, doValidate);
          } else if ((storageType.equals(IDimension.ImplementationType.STAR) && isSurrogateKeyIndicated)) {
            workingConnectPoint = createTargetDatastoreStarSK(workingConnectPoint, doValidate);
          }
        return workingConnectPoint;
    }
    
   
    /**
     * Orphan handling is on only when at least one of the invalid-parent and null-parent options
     * is not NONE and the level has parents. parentList must be set before this is called.
     */
    private boolean isOrphanManagementEnabled() throws MapComponentException, AdapterException{
        if((getInvalidParentOptionString().equals(IDimension.OrphanRowOption.NONE.toString()) && 
                getNullParentOptionString().equals(IDimension.OrphanRowOption.NONE.toString())) || parentList.size() <=0){
            return false;
        }
        return true;
    }

    /**
     * Only attributes without a user expression are filled. SCD2 start dates and SCD3 effective
     * dates get the default open effective time, SCD2 end dates get the default open expiration
     * time, and other attributes are left as they are.
     */
    private void setDefaultValueForInputSignature(MapConnectorPoint inputSig) throws AdapterException, MappingException {
        DimensionComponent dc = (DimensionComponent)getContainer();
        //set the effective, expiration date attribute based on their types
        for(LevelAttributeWrapper levelAttributeWrapper: getInflowLevelAttributeWrapperList()) {
            MapAttribute attr = inputSig.getOwningComponent().findOutputAttribute(levelAttributeWrapper.getInputSigAttrName());
            if(attr != null){
                //if user have set the value for attribute then following codes do not take any action
               if(dc.inputSignatureAttributeHasExpression(attr)){
                   continue;
               } else {
                   if (levelAttributeWrapper.getLevelAttribute().getSCD2Type().equals(ILevelAttribute.SCD2LevelAttributeType.SCD2_START_DATE) || 
                           levelAttributeWrapper.getLevelAttribute().getSCD3Type().equals(ILevelAttribute.SCD3LevelAttributeType.SCD3_EFFECTIVE_DATE)) {
                       attr.setExpressionText(dc.getDefaultEffectiveTimeOpen().getText());
                   } else if(levelAttributeWrapper.getLevelAttribute().getSCD2Type().equals(ILevelAttribute.SCD2LevelAttributeType.SCD2_END_DATE) ) {
                       attr.setExpressionText(dc.getDefaultExpirationTimeOpen().getText());
                   }
               }
            }
        }
    }

    private boolean isSCD2EndDate(ILevelAttribute attr) {
        if (attr.getSCD2Type().equals(ILevelAttribute.SCD2LevelAttributeType.SCD2_END_DATE)) {
            return true;
        }
        return false;
    }  

    /**
     * The input signature becomes the inflow reference only when none is set yet, so a reference
     * already chosen is kept.
     */
    private MapConnectorPoint findInputSignatureOutputCp() throws AdapterException, MappingException {
        InputSignature inSig = null;  
        //get ref to the input sig to this level only if the current level does not have a staging component
        //If the component does not, then the input signatures ouput should be the current inflow reference for the new level.
        if(getContainer() instanceof ExpandableComponentDelegate) {
            ExpandableComponentDelegate expandable = (ExpandableComponentDelegate) getContainer();
            inSig = expandable.findInputSignatureForBoundObject(level);
            if(inSig != null){
                if(currentInflowRefComp == null) currentInflowRefComp = inSig;
                return inSig.getOutputPoint();
            }       
        }
          return inSig.getOutputPoint();
    }
    
    /**
     * The filter drops only rows whose business keys are all null. With keys K1 and K2 the
     * condition is NOT ((K1 IS NULL) AND (K2 IS NULL)), so a row with only some keys null passes.
     */
    private MapConnectorPoint createFilterSourceComponent(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {

        FilterComponent filterSrc = (FilterComponent) createUnboundMapComponent("FILTER", "FLTR_SRC_" + getLevelName());
        upstreamComp.connectTo(filterSrc);
        String filterCond = "";
        for (LevelAttributeWrapper levelAttrWrapper : getInflowLevelAttributeWrapperList()) {
            if (levelAttrWrapper.isBusinessKey()) {
                if(!filterCond.isEmpty()){
                    filterCond+= " AND ";
                }
                filterCond += "("+ getMapAttributeRefNameForInputSignature(currentInflowRefComp,levelAttrWrapper)+" IS NULL)";
            }
        }
        filterCond = "NOT ("+filterCond+")";
        filterSrc.setFilterCondition(filterCond, doValidate);
        return filterSrc.getOutputPoint();
    }
    
     
    /**
     * The column name depends on the component kind. Datastores marked as staging use staging
     * column names. Other datastores use bound columns, input signatures use their own attribute
     * name, and anything else uses the wrapper name. Any failure to find the attribute yields an
     * empty string, which then appears as-is in generated expressions.
     */
    private String getMapAttributeRefName(IMapComponent mapComp,LevelAttributeWrapper wrapper) throws AdapterException, MappingException{
        String name = "";
        //getting name of parentSK attrib is confusing,, use current sk if parent sk is not staged in the parent component
        if(mapComp instanceof DatastoreComponent){
            try {
                if("true".equals(mapComp.getPropertyValue("DIM_TEMP_STAGING_DATASTORE"))){
                    if(wrapper.isReferenceToParentAttribute()){
                        name = wrapper.getRefBoundStagingColumnName();
                    }else{
                        name = wrapper.getBoundStagingColumnName();
                    }
                }
            } catch(PropertyException e){}
            if(name.isEmpty()){
                if(wrapper.isReferenceToParentAttribute()){
                    name = wrapper.getRefBoundColumnName();
                }else{
                    name = wrapper.getBoundColumnName();
                }
            }
        } else if(mapComp instanceof InputSignature){
            //getting name of parentSK attrib is confusing,, use current sk as input sig is based on the current level
            name = wrapper.getInputSigAttrName(); 
        } else{
            name = wrapper.getName();    
        }
        
        
        String refName = "";
        try{
            refName =  mapComp.findOutputAttribute(name).getRefName();  
        } catch (Exception e){
           //leave the reference name empty
        }
        return refName;
    }
    
    private String getMapAttributeRefName(IMapComponent mapComp,String name) throws AdapterException, MappingException{
        String refName = "";
        try{
            refName =  mapComp.findOutputAttribute(name).getRefName();  
        } catch (Exception e){
           //leave the reference name empty
        }
        return refName;
    }
    
    /**
     * Input signature attributes are named level_attribute, with a REF_ prefix for references to a
     * parent business key. For example, level CITY and attribute ID give CITY_ID or REF_CITY_ID.
     */
    private String getMapAttributeRefNameForInputSignature(IMapComponent mapComp,LevelAttributeWrapper wrapper) throws AdapterException, MappingException{
        String refName = "";
        try{
            if(mapComp instanceof InputSignature){
                if (wrapper.isReferenceToParentBusinessKey()) {
                    refName = mapComp.findOutputAttribute("REF_"+wrapper.getLevelAttribute().getLevel().getName()+"_"+wrapper.getLevelAttributeName()).getRefName();
                } else {
                    refName = mapComp.findOutputAttribute(wrapper.getLevelAttribute().getLevel().getName()+"_"+wrapper.getLevelAttributeName()).getRefName();
                }
            } else {
                refName = mapComp.findOutputAttribute(wrapper.getName()).getRefName();
            }
        } catch (Exception e){
           //leave the reference name empty
        }
        return refName;
    }

    /**
     * The DIM_TEMP_STAGING_DATASTORE property is what makes getMapAttributeRefName pick staging
     * column names for this component. Expressions are set from the previous inflow reference
     * before this component replaces it, so the order of these steps matters.
     */
    private MapConnectorPoint createStagingDatastore(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        DatastoreComponent stgComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_STG",getBoundStagingDatastore());
        setPropertyValue(stgComp,"DIM_TEMP_STAGING_DATASTORE","true");
        // upstreamComp is declared as a MapConnectorPoint, so the first branch runs only when it
        // also implements IMapComponent.
        if(upstreamComp instanceof IMapComponent){
            ((IMapComponent)upstreamComp).connectTo(stgComp);
        } else if(upstreamComp instanceof MapConnectorPoint){
            ((MapConnectorPoint)upstreamComp).connectTo(stgComp);
        }
        //set the attribute expressions from the inflow reference, and use the level attribute wrappers as source in ref attributes
        setMapAttrExprFromAttrWrappers(stgComp, currentInflowRefComp, doValidate);

        unsetActiveOption(stgComp);        
    
        //add to the ordered list to be loaded
        appendTargetLoadOrderText(stgComp.getName());
        //set the new inflow reference for inflow to the next level 
        currentInflowRefComp = stgComp;
   
        return stgComp.getOutputPoint();
    }
    
 
     
    private MapConnectorPoint createTargetDatastoreForSnowflake(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
        DatastoreComponent targetComp = (DatastoreComponent)createBoundMapComponent("DATASTORE", getLevelName() + "_TGT", getBoundDatastore());
        //set temp table prop
        setPropertyValue(targetComp,"DIM_TEMP_TARGET_DATASTORE","true");
        if(upstreamComp instanceof IMapComponent){
            ((IMapComponent)upstreamComp).connectTo(targetComp);
        } else if(upstreamComp instanceof MapConnectorPoint){
            ((MapConnectorPoint)upstreamComp).connectTo(targetComp);
        }
        //set the attribute expressions from the inflow reference, and use the level attribute wrappers as source in ref attributes
        setMapAttrExprFromAttrWrappers(targetComp, currentInflowRefComp, doValidate);
        
        
        // The sequence's next value is applied after the general expressions so that it overwrites
        // them.
        for(LevelAttributeWrapper levelAttrWrapper : getCurrentAndParenRefLevelAttributeWrapperList()){
             MapAttribute attr = targetComp.findOutputAttribute(levelAttrWrapper.getBoundColumnName());

            //overwrite any surrogate key expressions with seq.next value
            if(levelAttrWrapper.isSurrogateKey() && !levelAttrWrapper.isReferenceToParentAttribute()){
                attr.setExpressionText(getSequenceNextValue(),doValidate);
            }
        }
                
        setDatasorePropertiesForLoad(targetComp);
        return targetComp.getOutputPoint();
    }

    /**
     * Sets incremental-update loading. The update key is cleared before setKeys, and the component
     * is appended to the load order, so the load order follows the order of calls.
     */
    private void setDatasorePropertiesForLoad(DatastoreComponent dc) throws AdapterException, MappingException{
        unsetActiveOption(dc);
        unsetUpdateOption(dc);        
        setUpdateAndInsertOption(dc);
        
        dc.setIntegrationType("INCREMENTAL_UPDATE");
        dc.setUpdateKey(null);

        setKeys(dc);

        appendTargetLoadOrderText(dc.getName());

    }
}
