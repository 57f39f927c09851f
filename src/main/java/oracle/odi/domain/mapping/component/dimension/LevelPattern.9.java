package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.IHierarchyMember;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.DimensionComponent;
import oracle.odi.domain.mapping.component.ExpandableComponentDelegate;
import oracle.odi.domain.mapping.component.InputSignature;
import oracle.odi.domain.mapping.component.SplitterComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.root.RootMessageHandle;
import oracle.odi.internal.util.ErrorMessageUtils;

public class LevelPattern extends AbstractPattern {
  
  private ILevel level = null;
  private boolean isBottomLevel = false;
  private Enum storageType = null;
  private boolean isSurrogateKeyIndicated = false;
  private IMapComponent currentInflowRefComp = null;
  private ArrayList<ILevel> parentList = null;
  
  private boolean rejectNull = false;
  private boolean rejectInvalid = false;
  private boolean defaultNull = false;
  private boolean defaultInvalid = false;
  private LinkedHashMap<IHierarchyMember, ArrayList<ILevel>> hierarchyParentMap = null;
  private LinkedHashMap<ILevel, ArrayList<ILevel>> instanceCheckLevelMap = null;
  private HashMap<ILevel, Boolean> needToCheckOmUsageMap = null;
  
  private void createErrorDataStoreComp(MapConnectorPoint splitOutCp, boolean doValidate) throws AdapterException, MappingException {
    
    DatastoreComponent errorDsComp = (DatastoreComponent) createBoundMapComponent("DATASTORE", "ERR_TABLE_"+level.getName(), getBoundErrorTableDataStore());
    setPropertyValue(errorDsComp, "DIM_TEMP_ERROR_DATASTORE", "true");
    splitOutCp.connectTo(errorDsComp);
    // The error datastore is added to the target load order under its generated name, "ERR_TABLE_"
    // plus the level name.
    appendTargetLoadOrderText(errorDsComp.getName());
    
    setMapAttrExprFromAttrWrappers(errorDsComp, currentInflowRefComp, doValidate);
    
    MapAttribute odiOriginAttr = errorDsComp.findOutputAttribute("ODI_ORIGIN");
    // The origin is written as an SQL string literal built from the root owner's qualified name
    // and the input signature connector point name.
    odiOriginAttr.setExpressionText("'"+((DimensionComponent) getContainer()).getRootComponentOwner().getQualifiedName()+"."+findInputSignatureOutputCp().getQualifiedName()+"'", doValidate);
    
    MapAttribute odiSessionNumber = errorDsComp.findOutputAttribute("ODI_SESS_NO");
    // The <%= %> block is substituted with the session GUID when code is generated, and the quotes
    // keep it a string literal.
    odiSessionNumber.setExpressionText("'<%=odiRef.getSession(\"SESS_GUID\")%>'", doValidate);
    
    MapAttribute odiErrorType = errorDsComp.findOutputAttribute("ODI_ERR_TYPE");
    odiErrorType.setExpressionText("'P'", doValidate);
    
    //error message
    String errMessageExpr = buildOmErrorMessage();
    MapAttribute odiErrorMessage = errorDsComp.findOutputAttribute("ODI_ERR_MESS");
    odiErrorMessage.setExpressionText(errMessageExpr, doValidate);
    
    unsetActiveOption(errorDsComp);
    
    
  }

  private String buildOmErrorMessage() throws MapComponentException, AdapterException,
      MappingException {
    
    String errMessageExpr = null;
    // With no reject option every row reaching the error table took a default parent, and with no
    // default option every row was rejected. Only when both are on is the message chosen per row.
    if (!isRejectUsedForOrphan()) {
      errMessageExpr = "'"+getErrorTableDefaultParentMessage()+"'";
    } else if (!isDefaultParentUsedForOrphan()) {
      errMessageExpr = "'"+getErrorTableRejectMessage()+"'";
    } else {
      
      ArrayList<IHierarchyMember> hierList = new ArrayList<IHierarchyMember>(hierarchyParentMap.keySet());
      // isOnlyRejectLeafLevelRecords always returns true here, so the else branch is reached only
      // for the bottom level. Non-bottom levels test for default use, and the bottom level tests
      // for rejection.
      if (isOnlyRejectLeafLevelRecords() && !isBottomLevel) {
        String shouldUseDefaultExpr = null;
        // A single hierarchy uses its own parent list. With null defaults every parent must pass
        // the 'n' check (AND); otherwise any 'o' check suffices (OR).
        if (hierList.size() == 1) {
          if (defaultNull) {
            shouldUseDefaultExpr = buildReferenceCheckExpr(hierarchyParentMap.get(hierList.get(0)), 'n', "AND");
          } else {
            shouldUseDefaultExpr = buildReferenceCheckExpr(hierarchyParentMap.get(hierList.get(0)), 'o', "OR");
          }
          
        } else {
          // With several hierarchies, each deduplicated parent list contributes one condition and
          // the conditions are ORed.
          ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(new ArrayList<IHierarchyMember>(hierarchyParentMap.keySet()));
          
          ArrayList<String> conditionList = new ArrayList<String>();
          
          for (ArrayList<ILevel> parentsInOneHier : deduplicatedHiers) {
            
            if (parentsInOneHier.size() == 1) {
              conditionList.add(buildOrphanCondition(parentsInOneHier.get(0), 'u', (defaultNull) ? 'l':'i'));
            } else {
              String cond = null;
              if (defaultNull) {
                // A CASE without ELSE gives NULL when no WHEN matches. The outer CASE WHEN treats
                // that as not true, so the row falls to ELSE.
                cond = "(CASE WHEN "+buildReferenceCheckExpr(parentsInOneHier, 'n', "AND")+" THEN "+buildOrphanCondition(parentsInOneHier.get(0), 'n', 'l')+" END)";
                
              } else {
                cond = "(CASE";
                for (ILevel parent : parentsInOneHier) {
                  cond += " WHEN "+buildReferenceCheckExpr(parent, 'o')+" THEN "+buildOrphanCondition(parent, 'o', 'i');
                }
                cond += " END)";
              }
              conditionList.add(cond);
            }
            
          }
          
          shouldUseDefaultExpr = concatExpressions(null, "OR", true, conditionList);
          
        }
        
        errMessageExpr = "(CASE WHEN "+shouldUseDefaultExpr+"\n"+
                         "    THEN '"+getErrorTableDefaultParentMessage()+"'\n"+
                         "  ELSE '"+getErrorTableRejectMessage()+"'\n"+
                         "  END)";
      } else {
        String shouldRejectExpr = null;
        
        if (hierList.size() == 1) { 
          if (rejectNull) {
            shouldRejectExpr = buildReferenceCheckExpr(hierarchyParentMap.get(hierList.get(0)), 'n', "AND");
          } else {
            shouldRejectExpr = buildReferenceCheckExpr(hierarchyParentMap.get(hierList.get(0)), 'o', "OR");
          }
        } else {
          ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(new ArrayList<IHierarchyMember>(hierarchyParentMap.keySet()));
          
          ArrayList<String> conditionList = new ArrayList<String>();
          
          for (ArrayList<ILevel> parentsInOneHier : deduplicatedHiers) {
            
            if (parentsInOneHier.size() == 1) {
              conditionList.add(buildOrphanCondition(parentsInOneHier.get(0), 'u', (rejectNull) ? 'l':'i'));
            } else {
              String cond = null;
              if (rejectNull) {
                cond = "(CASE WHEN "+buildReferenceCheckExpr(parentsInOneHier, 'n', "AND")+" THEN "+buildOrphanCondition(parentsInOneHier.get(0), 'n', 'l')+" END)";
                
              } else {
                cond = "(CASE";
                for (ILevel parent : parentsInOneHier) {
                  cond += " WHEN "+buildReferenceCheckExpr(parent, 'o')+" THEN "+buildOrphanCondition(parent, 'o', 'i');
                }
                cond += " END)";
              }
              conditionList.add(cond);
            }
          }
          
          shouldRejectExpr = concatExpressions(null, "OR", true, conditionList);
        }
        
        errMessageExpr = "(CASE WHEN "+ shouldRejectExpr+
                         "\nTHEN '"+getErrorTableRejectMessage()+"'\n"+
                         "ELSE '"+getErrorTableDefaultParentMessage()+"'\n"+
                         "END)";
      }
    }
    return errMessageExpr;
  }

  private MapConnectorPoint createOrphanManagementBranch(MapConnectorPoint upstreamComp, boolean doValidate) throws AdapterException, MappingException {
    
    // These maps must be built before the splitter and error datastore are created.
    // buildOmErrorMessage and the expression helpers read them and would hit null fields
    // otherwise.
    initHierarchyMaps();
    initInstanceCheckLevelMap();
    initNeedToCheckOmUsageMap();
    
    SplitterComponent splitComp = createOmSplitComp(upstreamComp, doValidate);
    
    createErrorDataStoreComp(splitComp.getOutputConnectorPoint("ERROR_TABLE"), doValidate);
    
    // Connector point leading to the target datastore; the default parent lookup is attached
    // here when default parents are used and surrogate keys are indicated.
    MapConnectorPoint cpToTargetDs = splitComp.getOutputConnectorPoint("TARGET_TABLE");
    
    // The default parent lookup is added only with surrogate keys. Without them
    // getParentDefaultValueExpression uses the attribute's literal default instead of a lookup
    // column.
    if (isDefaultParentUsedForOrphan() && isSurrogateKeyIndicated) {
      cpToTargetDs = createDefaultParentLookupForOrphanManagement(cpToTargetDs, doValidate);
    }

    return cpToTargetDs;
    
  }

  private String buildParentLookupValueNvlExpr(LevelAttributeWrapper attrWrap) throws AdapterException, MappingException {
    
    ILevelAttribute attr = attrWrap.getLevelAttribute();
    ILevel upperLevel = attr.getLevel();
    
    ArrayList<String> exprList = new ArrayList<String>();
    if (parentList.contains(upperLevel)) {
      DatastoreComponent parentDs = getLookupBranchDatastoreComp(upperLevel);
      String exprFromOwnDs = getMapAttributeRefName(parentDs, getBoundColumnOfUpperLevelKey(upperLevel,upperLevel,attr));
      exprList.add(exprFromOwnDs);
    }
    
    // instanceCheckLevelMap must hold an entry for upperLevel, or this loop dereferences null.
    // upperLevel itself is skipped because its own datastore was already added first.
    for (ILevel instanceCheckLevel : instanceCheckLevelMap.get(upperLevel)) {
      if(instanceCheckLevel.equals(upperLevel)) {
        continue;
      }
      DatastoreComponent parentDs = getLookupBranchDatastoreComp(instanceCheckLevel);
      String exprFromOtherDs = getMapAttributeRefName(parentDs, getBoundColumnOfUpperLevelKey(instanceCheckLevel,upperLevel,attr));
      exprList.add(exprFromOtherDs);
      
    }

    // NVL takes the first non-null candidate, so the level's own lookup outranks the other
    // instance check levels.
    return createNvlExpression(exprList);
  }
  
  /**
   * Order follows the insertion order of hierarchyParentMap, which later CASE branches inherit.
   */
  private ArrayList<IHierarchyMember> getRelatedHierarchies(ILevel parent) {
    ArrayList<IHierarchyMember> hiersRelatedToThisParent = new ArrayList<IHierarchyMember>();
    for (IHierarchyMember member : hierarchyParentMap.keySet()) {
      if (hierarchyParentMap.get(member).contains(parent)) {
        hiersRelatedToThisParent.add(member);
      }
    }
    return hiersRelatedToThisParent;
  }


  private String createExpressionForOrphanWithDefaultValue(LevelAttributeWrapper attrWrap) throws AdapterException, MappingException {
    ILevelAttribute attr = attrWrap.getLevelAttribute();
    ILevel upperLevel = attr.getLevel();
    
    String attrValueExpr = null;
    if (parentList.contains(upperLevel)) {
      attrValueExpr = buildExprForParentLevelAttribute(attrWrap);
      // Unboxing a missing map entry throws, so needToCheckOmUsageMap must hold every parent
      // level.
      if (needToCheckOmUsageMap.get(upperLevel)) {
        attrValueExpr = "(CASE WHEN \n"
                        + buildOmUseCheckingExpr(upperLevel)
                        + "\nTHEN \n"
                        + attrValueExpr
                        + "\nELSE \n"
                        + buildExprForNonParentUpperLevelAttribute(attrWrap)
                        + "\nEND)";
      }
    } else {
      //it must be the instanceCheckLevel
      attrValueExpr = buildExprForNonParentUpperLevelAttribute(attrWrap);
    }
     
    return attrValueExpr;
  }

  private String buildExprForParentLevelAttribute(LevelAttributeWrapper attrWrap) throws AdapterException, MappingException {
    ILevelAttribute attr = attrWrap.getLevelAttribute();
    ILevel upperLevel = attr.getLevel();
    
    String valueFromParentLookupExpr = buildParentLookupValueNvlExpr(attrWrap);
    
    String valueFromSourceExpr = null;
    String attrValueExpr = null;
    
    // Natural key attributes may also fall back to the business key on the inflow. A snowflake
    // storage without surrogate keys gets no such fallback.
    if(attrWrap.getLevelAttribute().isNaturalKeyAttr() 
        && (!storageType.equals(IDimension.ImplementationType.SNOWFLAKE) || isSurrogateKeyIndicated)) {
      
      valueFromSourceExpr = getMapAttributeRefName(currentInflowRefComp, LevelAttributeWrapper.newParentLevelBusinessKeyWrapper(attr));
    }
    
    if (isDefaultParentUsedForOrphan()) {
      String shouldUseDefaultExpr = buildDefaultValueCheckingExpr(upperLevel);
      
      String defaultValue = getParentDefaultValueExpression(upperLevel, attrWrap);
  
      // This opens a CASE that is closed only at line 288. Both places must test
      // isDefaultParentUsedForOrphan the same way or the SQL is left unbalanced. With defaults the
      // result reads (CASE WHEN cond THEN default ELSE NVL(lookup, source) END).
      attrValueExpr = "(CASE WHEN "+ shouldUseDefaultExpr+"\n"
                      + "THEN "+defaultValue+"\n";
    }
    
    if (valueFromSourceExpr != null) {
      valueFromParentLookupExpr = createNvlExpression(Arrays.asList(valueFromParentLookupExpr,valueFromSourceExpr));
    }
    
    if (!isDefaultParentUsedForOrphan()) {
      attrValueExpr = valueFromParentLookupExpr;
    } else {
      attrValueExpr += "ELSE "+valueFromParentLookupExpr+"\n"
                       + "END)";
    }
    return attrValueExpr;
  }

  private String buildExprForNonParentUpperLevelAttribute(LevelAttributeWrapper attrWrap) throws AdapterException, MappingException {
    ILevelAttribute attr = attrWrap.getLevelAttribute();
    ILevel upperLevel = attr.getLevel();
    
    String valueFromParentLookupExpr = buildParentLookupValueNvlExpr(attrWrap);
    
    String attrValueExpr = null;
    
    String canFindValidValue = buildParentDsCheckExpr(upperLevel, false," IS NOT NULL","AND","OR");
    
    if (!isDefaultParentUsedForOrphan()) {
      attrValueExpr = valueFromParentLookupExpr;
    } else {
      attrValueExpr = "(CASE WHEN "+ canFindValidValue+"\n"
                      + "THEN "+valueFromParentLookupExpr+"\n";
    }
    
    
    // The WHENs follow the order of instanceCheckLevelMap, and the first true one wins. There is
    // no ELSE, so a row matching none of them yields NULL.
    if (isDefaultParentUsedForOrphan()) { //if onOrphan=DEFAULT, attrValueExpr contains start of CASE expr.
      for (ILevel instanceCheckLevel : instanceCheckLevelMap.get(upperLevel)) {
        if (instanceCheckLevel.equals(upperLevel)) {
          continue; //current level is added as the first restriction
        }
        
        String thisLevelShouldUseDefault = null;
        if (needToCheckOmUsageMap.get(instanceCheckLevel)) {
          thisLevelShouldUseDefault = concatExpressions("AND", true, buildOmUseCheckingExpr(instanceCheckLevel), buildDefaultValueCheckingExpr(instanceCheckLevel));
        } else {
          thisLevelShouldUseDefault = buildDefaultValueCheckingExpr(instanceCheckLevel);
        }
        
        String valueFromDefaultExpr = getParentDefaultValueExpression(instanceCheckLevel, attrWrap);
        attrValueExpr += "WHEN "+thisLevelShouldUseDefault+"\n"+
                         "THEN "+valueFromDefaultExpr+"\n";
      }
      
      attrValueExpr += "END)";
    }
    return attrValueExpr;
  }
  
  /**
   * Returns false as soon as one related hierarchy has this parent as its only parent level. It
   * returns true when the parent belongs to no hierarchy.
   */
  private boolean shouldCheckOmUse(ILevel parent) {
    boolean result = true;
    ArrayList<IHierarchyMember> hiers = getRelatedHierarchies(parent);
    ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(hiers);
    for (ArrayList<ILevel> parentListInTheHier : deduplicatedHiers) {
      if (parentListInTheHier.size() == 1) {
        result = false;
        break;
      }      
    }
    return result;
  }

  /**
   * Builds the expression that checks whether the current record uses the given parent
   * for orphan management, either as a normal parent or as an invalid parent.
   */
  private String buildOmUseCheckingExpr(ILevel parent) throws AdapterException, MappingException {
    String expr = null;
    if (isUsedAsNormalParent(parent)) {
      String exprForNotNull = buildReferenceCheckExpr(parent, 'o');
      String exprForNull = buildUseNullParentExpr(parent);
      expr = concatExpressions("OR", true, exprForNotNull, exprForNull);
    } else {
      String exprForRefCheck = buildReferenceCheckExpr(parent, 'o');
      String exprToCheckOtherLevels = buildUseInvalidParentExpr(parent);
      expr = concatExpressions("AND", true, exprForRefCheck, exprToCheckOtherLevels);
    }
    
    return expr;
  }

  
  /**
   * Builds the orphan condition under which the default value of the given parent level is used.
   */
  private String buildDefaultValueCheckingExpr(ILevel parentLevel) throws AdapterException, MappingException {
    String orphanCheckExpr = null;
    if (defaultNull) {
      if (defaultInvalid) {
        orphanCheckExpr = buildOrphanCondition(parentLevel, 'u', 'a');
      } else {
        orphanCheckExpr = buildOrphanCondition(parentLevel, 'u', 'l');
      }
    } else {
      if (defaultInvalid) {
        orphanCheckExpr = buildOrphanCondition(parentLevel, 'u', 'i');
      } else {
        // With neither null nor invalid defaults the default value is never chosen.
        orphanCheckExpr = "1=0";
      }
    }
    return orphanCheckExpr;
  }
  
  /**
   * Returns "1=1" if the given parent is the first level of one of its hierarchies; otherwise
   * the OR of the checks that the levels below it are null in each hierarchy.
   */
  private String buildUseInvalidParentExpr(ILevel parent) throws AdapterException, MappingException {
    ArrayList<IHierarchyMember> hiers = getRelatedHierarchies(parent);
    ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(hiers);
    
    ArrayList<String> exprs = new ArrayList<String>();
    for (ArrayList<ILevel> hier : deduplicatedHiers) {
      if(!hier.get(0).equals(parent)) {
        // Each deduplicated list must contain parent, since indexOf returning -1 would make
        // subList throw. For a list [A, B, C] and parent C, the 'n' checks cover [A, B], joined
        // with AND.
        exprs.add(buildReferenceCheckExpr(hier.subList(0, hier.indexOf(parent)), 'n', "AND"));
      } else {
        // If parent heads any one hierarchy, the whole check is "1=1", whatever the other
        // hierarchies hold.
        return "1=1";
      }
    }
    return concatExpressions(null, "OR", true, exprs);
  }
  
  /**
   * Assume that "parent" is used as a normal Parent, build the expression that refers to the scenario when "parent" is not there.
   */
  private String buildUseNullParentExpr(ILevel parent) throws AdapterException, MappingException {
    
    ArrayList<IHierarchyMember> hiers = getRelatedHierarchies(parent);
    ArrayList<ArrayList<ILevel>> deduplicatedHiers = deduplicateHierarchies(hiers);
    ArrayList<String> exprs = new ArrayList<String>();
    for (ArrayList<ILevel> hier : deduplicatedHiers) {
      if(hier.get(0).equals(parent)) {
        // Drops the parent itself so only the levels after it are null-checked. This changes the
        // list that deduplicateHierarchies returned.
        hier.remove(0);
        exprs.add(buildReferenceCheckExpr(hier, 'n', "AND"));
      }
    }

    return concatExpressions(null, "OR", true, exprs);
  }
  
  
  
  /**
   * Only check if the parent is the first level of a hierarchy.
   * @param parentLevel
   * @return
   */
  private boolean isUsedAsNormalParent(ILevel parentLevel) {
    // Every list reached here contains parentLevel, so get(0) always has an element.
    ArrayList<IHierarchyMember> hiers = getRelatedHierarchies(parentLevel);
    for (IHierarchyMember hier : hiers) {
      ArrayList<ILevel> parents = hierarchyParentMap.get(hier);
      if (parents.get(0).equals(parentLevel)){
        return true;
      }
    }
    return false;
  }
  
  private String getParentDefaultValueExpression(ILevel lvl, LevelAttributeWrapper attrWrap) throws AdapterException, MappingException {
    String parentDefaultValueExpression = null;
    // Without surrogate keys the default is the attribute's literal default value. With them it
    // refers to the bound column in the level's default lookup datastore.
    if (!isSurrogateKeyIndicated) {
      parentDefaultValueExpression = attrWrap.getLevelAttribute().getDefaultValue();
    } else {
      parentDefaultValueExpression = getMapAttributeRefName(getDefaultLookupBranchDatastoreComp(lvl), attrWrap.getBoundColumnName());
    }
    return parentDefaultValueExpression;
  }
  
  protected boolean isDefaultParentUsedForOrphan() throws MapComponentException, AdapterException {
    if (!defaultNull && !defaultInvalid)
      return false;
    return true;
  }

  protected boolean isRejectUsedForOrphan() throws MapComponentException, AdapterException {
    if (!rejectNull && !rejectInvalid)
      return false;
    return true;
  }

  protected boolean isInvalidParentOrphanMaintain() throws MapComponentException, AdapterException {
    if (!rejectInvalid && !defaultInvalid)
      return false;
    return true;
  }

  protected boolean isNullParentOrphanMaintain() throws MapComponentException, AdapterException {
    if (!rejectNull && !defaultNull)
      return false;
    return true;
  }
  
  public String getErrorTableRejectMessage() {
    RootMessageHandle mMessageHandle = new RootMessageHandle("DimensionPattern.OrphanMgmtErrorReason1");
    // The text comes from the JVM default locale, so the literal written to the error table varies
    // with it.
    return ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), mMessageHandle, mMessageHandle.getMessageArguments());
  }
  
  public String getErrorTableDefaultParentMessage() {
    RootMessageHandle mMessageHandle = new RootMessageHandle("DimensionPattern.OrphanMgmtErrorReason2");
    return ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), mMessageHandle, mMessageHandle.getMessageArguments());
  }
  
  public boolean isOnlyRejectLeafLevelRecords() {
    return true;
  }
  
  public MapExpression getNullDataValue(ILevelAttribute attr) {
    String attrName = null;
    if (attr.getLevel().equals(level)) {
      // For level CITY and attribute NAME the name is CITY_NAME. An attribute of a parent level
      // STATE gives REF_STATE_NAME.
      attrName = attr.getLevel().getName()+"_"+attr.getName();
    } else {
      attrName = "REF_"+attr.getLevel().getName()+"_"+attr.getName();
    }
    if (getContainer() instanceof ExpandableComponentDelegate) {
      try { 
        DimensionComponent dc = (DimensionComponent) getContainer();
        MapAttribute mapAttr = null;
        InputSignature inSig = dc.findInputSignatureForBoundObject(level);
        mapAttr = inSig.findOutputAttribute(attrName);
        mapAttr = dc.findComponentAttributeForSignatureAttribute(mapAttr);
        return dc.getNullDataValue(mapAttr);
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }
}
