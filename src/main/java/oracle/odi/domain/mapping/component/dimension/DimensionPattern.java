/*
 * Validates a mapping's dimension component against the dimension it is bound to, and turns that
 * dimension's levels into LevelPattern objects that build the component's signature and mapping.
 * validate checks the bound dimension's own structure, the project of its sequence, and the
 * expressions on each level's input connector point, adding RootIssue entries and setting a shared
 * error flag. constructSignature and constructMapping both clear the component's pattern object
 * map, then drive one LevelPattern per level, ordered so that parent levels come before their
 * children. After the physical design is created, IKM options are set on nodes whose logical
 * component carries one of three temporary datastore properties.
 */
package oracle.odi.domain.mapping.component.dimension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.dimensional.IDimension;
import oracle.odi.domain.adapter.dimensional.IHierarchy;
import oracle.odi.domain.adapter.dimensional.ILevel;
import oracle.odi.domain.adapter.dimensional.ILevelAttribute;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.relational.IKey;
import oracle.odi.domain.adapter.relational.ISequence;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IMapComponentOwner;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.component.AbstractPattern;
import oracle.odi.domain.mapping.component.DimensionComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.root.RootIssue;

public class DimensionPattern extends AbstractPattern {
  /**
   * Only validate checks this for null; the construction and physical-design paths call it
   * directly.
   */
  private IDimension odiDimension = null;

  /**
   * Set to true by every check that finds an error, and also by the missing-sequence warning;
   * nothing in this class sets it back to false, so it stays true for every later validate call,
   * and validate returns it.
   */
  private boolean hasValidationError = false;

  /**
   * The owner passed in must be an IMapComponent whose delegate is a DimensionComponent. That
   * delegate, not the owner, becomes the container that getDimensionComponent casts back, and
   * execution hints are switched off on it here.
   */
  public DimensionPattern(IMapComponentOwner container, IDimension dimension) 
          throws MapComponentException {
    super();
    DimensionComponent dimComp = 
      (DimensionComponent)((IMapComponent)container).getDelegate();
    dimComp.isHintOnExecutionUsed = false;
    setContainer(dimComp);
    this.odiDimension = dimension;
  }

  /**
   * Returns the accumulated error flag rather than a result for this call alone. Warnings are
   * added to result without setting the flag, except the missing-sequence warning.
   */
  @Override
  public boolean validate(List<RootIssue> result, boolean debug, 
                          Mapping topLevelMapping) {
    try {
      if (odiDimension == null) {
        result.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                 "Dimension.BoundDimensionNotExist", 
                                 getDimensionComponent().getName()));
        hasValidationError = true;
      } else {
        validateBoundDimensionObject(result);

        //lookup the sequence and validate it is in the same project
        if (odiDimension.getBoundSequence() != null) {
          ISequence sequence = odiDimension.getBoundSequence();
          IMapComponentOwner container = getContainer();
          // Sequences without a project skip this check; otherwise the two project codes must be
          // equal, and a mismatch adds one error naming the mapping's project, the component, the
          // sequence and the sequence's project.
          if (sequence.getProject() != null) {
            String mappingProjectCode = 
              container.getMapRootContainer().getProject().getCode();
            String sequenceProjectCode = 
              sequence.getProject().getCode();

            if (!mappingProjectCode.equals(sequenceProjectCode)) {
              result.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                       "DimensionComponent.ReferenceAnotherProjectSequence", 
                                       mappingProjectCode, 
                                       getDimensionComponent().getName(), 
                                       sequence.getName(), 
                                       sequenceProjectCode));
              hasValidationError = true;
            }
          }
        }
      }
      // Each input connector point is treated as bound to a level; points with no bound object are
      // skipped, and attributes with no bound level attribute are ignored.
      for (MapConnectorPoint cp: getDimensionComponent().getInputConnectorPoints()) {
        ILevel level = (ILevel)cp.getBoundObject();
        if (level != null) {
          validateSCDAttributesOnDimensionComponent(level, result);
          boolean updatableAttributeHasExpression = false;
          for (MapAttribute attr: cp.getAttributes()) {
            ILevelAttribute levelAttr = 
              (ILevelAttribute)attr.getBoundObject();
            if (levelAttr != null) {
              // A natural key attribute needs a non-empty expression; the message differs when the
              // key belongs to a parent level rather than to the connector point's own level.
              if (levelAttr.isNaturalKeyAttr()) {
                if (attr.getExpression() == null || 
                    attr.getExpression().getText().isEmpty()) {
                  if (level.equals(levelAttr.getLevel())) {
                    result.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                             "Dimension.NaturalKeyAttributeNoExpression", 
                                             getDimensionComponent().getName(), 
                                             level.getName(), 
                                             attr.getName()));
                    hasValidationError = true;
                  } else {
                    result.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                             "Dimension.ParentNaturalKeyAttributeNoExpression", 
                                             getDimensionComponent().getName(), 
                                             level.getName(), 
                                             attr.getName()));
                    hasValidationError = true;
                  }
                }
              } else {
                // Any single non-key attribute with a non-empty expression is enough to avoid the
                // warning below.
                if (attr.getExpression() != null && 
                    !attr.getExpression().getText().isEmpty())
                  updatableAttributeHasExpression = true;
              }
            }
          }
          // This warning also fires for a level whose connector point has no non-key attributes at
          // all.
          if (updatableAttributeHasExpression == false)
            result.add(new RootIssue(RootIssue.Level.WARNING, this, 
                                     "Dimension.NoUpdatableAttributeHasExpression", 
                                     getDimensionComponent().getName(), 
                                     level.getName()));
        }
      }

    } catch (Exception e) {
      // Any exception from the checks, including a failed cast of a bound object, becomes one
      // issue and marks an error; checks after the failing one are not run.
      result.add(new RootIssue(e));
      hasValidationError = true;
    }
    return hasValidationError;
  }

  /**
   * Called by validate for each bound level. It finds the level's input connector point by level
   * name and, for each SCD2 trigger attribute, the map attribute named level name, underscore,
   * attribute name: for level CUSTOMER and attribute CITY that is CUSTOMER_CITY. A trigger
   * attribute with no matching map attribute simply does not count. One error is raised only when
   * the level has trigger attributes and none of the found map attributes has a non-empty
   * expression.
   */
  public void validateSCDAttributesOnDimensionComponent(ILevel lvl, 
                                                        List<RootIssue> result) 
    throws AdapterException, MappingException {
    boolean foundSCD2TriggerExpression = false;
    MapConnectorPoint cp = getDimensionComponent()
                               .findConnectorPoint(lvl.getName(), 
                                                   MapConnectorPoint.Direction.INPUT);

    for (ILevelAttribute attr: 
         (List<ILevelAttribute>)lvl.getSCD2TriggerAttributes()) {
      MapAttribute mapAttr = 
        cp.findAttribute(lvl.getName() + "_" + 
                         attr.getName());

      if (mapAttr != null && mapAttr.getExpression() != null && 
          !mapAttr.getExpression().getText().isEmpty()) {
        foundSCD2TriggerExpression = true;
      }
    }

    //there was at least one source feeding a scd2 trigger but none has expression specified.
    if (lvl.getSCD2TriggerAttributes().size() > 0 && 
        !foundSCD2TriggerExpression) {
      result.add(new RootIssue(RootIssue.Level.ERROR, this, 
                               "DimensionComponent.SCD2TriggerAttributeNoExpression", 
                               getDimensionComponent().getName(), 
                               lvl.getName()));
      hasValidationError = true;

    }
  }

  /**
   * Adds a FATAL issue if the dimension reports its own errors, otherwise a warning if it reports
   * warnings; the six structural checks below run in either case.
   */
  private void validateBoundDimensionObject(List<RootIssue> result) {
    if (odiDimension.hasValidationError()) {
      result.add(new RootIssue(RootIssue.Level.FATAL, this, 
                               "Dimension.BoundDimensionContainsError", 
                               getDimensionComponent().getName(), 
                               odiDimension.getQualifiedName()));
      hasValidationError = true;
    } else if (odiDimension.hasValidationWarning())
      result.add(new RootIssue(RootIssue.Level.WARNING, this, 
                               "Dimension.BoundDimensionContainsWarning", 
                               getDimensionComponent().getName(), 
                               odiDimension.getQualifiedName()));
    vldSurrogateIdDatatypeNotNumeric(result);

    vldNotAllLevelUseSurrogateId(result);

    vldLevelHasMoreThanOneNaturalKey(result);

    vldDimensionIsNotAssociatedWithSequence(result);

    vldDimensionIsCoexistSCD2AndSCD3(result);
    vldDimensionSKAndPKSetOnSameColumn(result);
  }

  private void vldDimensionSKAndPKSetOnSameColumn(List<RootIssue> result) {
    // The check applies only to a dimension that has a sequence, at least two levels and an
    // implementation other than snowflake.
    if (odiDimension.getBoundSequence() == null || 
        odiDimension.getLevels().size() < 2 || 
        (odiDimension.getImplementationType() == 
         IDimension.ImplementationType.SNOWFLAKE))
      return;

    IDataStore store = odiDimension.getBoundDataStore();
    IColumn PKcol = null;
    // The break leaves only the column loop, so PKcol ends as the first column of the last primary
    // key in the data store's key list.
    for (IKey key: store.getKeys())
      for (IColumn column: key.getColumns()) {
        if (key.isPK()) {
          PKcol = column;
          break;
        }
      }
    if (PKcol == null)
      return;
    for (Object objLevel: odiDimension.getLevels()) {
      ILevelAttribute skAttribute = 
        ((ILevel)objLevel).getSurrogateKeyAttribute();
      // Columns are compared by identity, so the level's surrogate key must be bound to the very
      // object found as the key column.
      if (skAttribute != null && skAttribute.getBoundColumn() == PKcol) {
        result.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                 "Dimension.sksetsamecolumnwithpk", 
                                 odiDimension.getName(), 
                                 ((ILevel)objLevel).getName(), 
                                 skAttribute.getName()));
        hasValidationError = true;
      }
    }
  }

  /**
   * Adds only warnings and never sets the error flag. The type name must be exactly NUMERIC or
   * INTEGER, and a missing data type also warns.
   */
  private void vldSurrogateIdDatatypeNotNumeric(List<RootIssue> result) {
    for (Object objLevel: odiDimension.getLevels()) {
      ILevelAttribute skAttribute = 
        ((ILevel)objLevel).getSurrogateKeyAttribute();
      if (skAttribute != null) {
        IDataType dataType = skAttribute.getDataType();
        if (dataType == null || 
            (!dataType.getName().equals("NUMERIC") && 
             !dataType.getName().equals("INTEGER"))) {
          result.add(new RootIssue(RootIssue.Level.WARNING, this, 
                                   "Dimension.surrogateIdDatatypeNotNumeric", 
                                   odiDimension.getName(), 
                                   ((ILevel)objLevel).getName(), 
                                   skAttribute.getName()));
        }
      }
    }
  }

  /**
   * Compares every level after the first with the first one, adding one error per differing level:
   * levels with, without and without a surrogate key give two errors. Dimensions with fewer than
   * two levels are skipped.
   */
  private void vldNotAllLevelUseSurrogateId(List<RootIssue> result) {
    boolean firstLevelHasSk;
    List<Object> levelList = odiDimension.getLevels();
    if (levelList.size() < 2)
      return;
    if (((ILevel)levelList.get(0)).getSurrogateKeyAttribute() != null)
      firstLevelHasSk = true;
    else
      firstLevelHasSk = false;
    for (int i = 1; i != levelList.size(); ++i) {
      boolean currentLevelHasSk;
      if (((ILevel)levelList.get(i)).getSurrogateKeyAttribute() != 
          null)
        currentLevelHasSk = true;
      else
        currentLevelHasSk = false;
      if (currentLevelHasSk != firstLevelHasSk) {
        result.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                 "Dimension.notAllLevelUseSurrogateId", 
                                 odiDimension.getName()));
        hasValidationError = true;
      }
    }
  }

  /**
   * Levels with a surrogate key are skipped; each of the others warns when it has more than one
   * natural key member.
   */
  private void vldLevelHasMoreThanOneNaturalKey(List<RootIssue> result) {
    for (Object objLevel: odiDimension.getLevels()) {
      ILevel level = (ILevel)objLevel;
      if (level.getSurrogateKeyAttribute() != null)
        continue;
      List<ILevelAttribute> naturalKeyList = 
        level.getNaturalKeyMembers();
      if (naturalKeyList != null && naturalKeyList.size() > 1)
        result.add(new RootIssue(RootIssue.Level.WARNING, this, 
                                 "Dimension.levelHasMoreThanOneNaturalKey", 
                                 odiDimension.getName(), level.getName()));
    }
  }

  /**
   * Runs only when no sequence is bound, and raises at most one warning, on the first level found
   * with a surrogate key; unlike the other warnings, it also sets the error flag.
   */
  private void vldDimensionIsNotAssociatedWithSequence(List<RootIssue> result) {
    if (odiDimension.getBoundSequence() != null)
      return;
    for (Object objLevel: odiDimension.getLevels()) {
      if (((ILevel)objLevel).getSurrogateKeyAttribute() != 
          null) {
        result.add(new RootIssue(RootIssue.Level.WARNING, this, 
                                 "Dimension.dimensionIsNotAssociatedWithSequence", 
                                 odiDimension.getName()));

        hasValidationError = true;
        break;
      }
    }
  }

  /**
   * isSCD2 and isSCD3 are not reset per level, so an SCD2 attribute in one level and an SCD3
   * attribute in another count as coexisting. Once both have been seen, every later level with
   * attributes adds the same error, because the break leaves only the attribute loop.
   */
  private void vldDimensionIsCoexistSCD2AndSCD3(List<RootIssue> result) {
    boolean isSCD2 = false, isSCD3 = false, isCoexist = false;
    for (Object objLevel: odiDimension.getLevels()) {
      ILevel level = (ILevel)objLevel;
      List<ILevelAttribute> attributes = level.getLevelAttributes();
      for (ILevelAttribute attribute: attributes) {
        Enum enumSCD2Type = attribute.getSCD2Type();
        Enum enumSCD3Type = attribute.getSCD3Type();

        if (enumSCD2Type != 
            ILevelAttribute.SCD2LevelAttributeType.NONE) {
          isSCD2 = true;
        }
        if (enumSCD3Type != 
            ILevelAttribute.SCD3LevelAttributeType.NONE) {
          isSCD3 = true;
        }
        if (isSCD2 && isSCD3) {
          isCoexist = true;
          result.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                   "Dimension.dimensionIsCoexistSCD2AndSCD3", 
                                   odiDimension.getName()));

          hasValidationError = true;
          break;
        }
      }
      // When SCD3 attributes have been seen and no attribute clash was found, a parent reference
      // on this level with an SCD2 type other than NONE also counts as coexistence.
      if (isSCD3 && !isCoexist) {
        List<IParentRef> parentRefs = level.getParentRefs();
        for (IParentRef parentRef: parentRefs) {
          Enum enumSCD2Type = parentRef.getParentRefSCD2Type();
          if (enumSCD2Type != 
              IParentRef.SCD2ParentRefType.NONE) {
            result.add(new RootIssue(RootIssue.Level.ERROR, this, 
                                     "Dimension.dimensionIsCoexistSCD2AndSCD3", 
                                     odiDimension.getName()));

            hasValidationError = true;
            break;
          }
        }
      }
    }
  }

  @Override
  public boolean constructSignature() throws MappingException {
    getDimensionComponent().getPatternObjectHashMap().clear();
    for (LevelPattern levelPattern: getOdiLevelPatternList())
      levelPattern.constructSignatureForLoadingLevel();
    return true;
  }

  @Override
  public void constructMapping() throws MappingException {
    // Unlike validate, a dimension that reports its own errors stops construction with an
    // exception before the pattern map is touched.
    if (odiDimension.hasValidationError()) {
      throw new MapComponentException("Dimension.BoundDimensionHasValidationError", 
                                      odiDimension.getQualifiedName(), 
                                      getDimensionComponent().getName());

    }
    getDimensionComponent().getPatternObjectHashMap().clear();
    for (LevelPattern levelPattern: getOdiLevelPatternList())
      levelPattern.constructMappingForLoadingLevel(false);

    getDimensionComponent().validate();
  }

  /**
   * A bottom level is one that no parent reference among the given levels points to: for DAY to
   * MONTH to YEAR, the parents are MONTH and YEAR, which leaves DAY. Membership is tested with
   * equals.
   */
  private List<ILevel> getOdiBottomLevels(List<ILevel> levels) {
    List<ILevel> bottomLevels = new ArrayList<ILevel>();
    List<ILevel> parentLevels = new ArrayList<ILevel>();
    for (ILevel lvl: levels) {
      List<IParentRef> parentRefList = lvl.getParentRefs();
      for (IParentRef ref: parentRefList)
        parentLevels.add(ref.getReferencedParentLevel());

    }
    for (ILevel lvl: levels) {
      if (!parentLevels.contains(lvl))
        bottomLevels.add(lvl);
    }
    return bottomLevels;
  }

  /**
   * Collects the parent references of all the dimension's levels in position order, each one once,
   * whatever list the caller is working on.
   */
  private List<IParentRef> getAllOdiParentRefs() {
    List<IParentRef> allParentRef = new ArrayList<IParentRef>();
    List<ILevel> owningLevels = 
      odiDimension.getLevelsOrderedByPosition();
    for (ILevel level: owningLevels) {
      List<IParentRef> refs = level.getParentRefs();
      for (IParentRef ref: refs)
        if (!allParentRef.contains(ref))
          allParentRef.add(ref);
    }
    return allParentRef;
  }

  // Orders levels so that a level comes after all of its parent levels;
  // the given list is emptied in the process.
  private List<ILevel> getOrderedOdiLevels(List<ILevel> levels) {
    List<ILevel> listWithOrderToExpand = new ArrayList<ILevel>();
    List<ILevel> remainLevels = levels;
    List<IParentRef> remainParentRefs = getAllOdiParentRefs();
    // Each pass emits every remaining level that owns no remaining parent reference, then drops
    // the references that point at the levels just emitted. With references DAY to MONTH and MONTH
    // to YEAR, pass one emits YEAR, pass two MONTH and pass three DAY, giving YEAR, MONTH, DAY.
    while (remainLevels.size() > 0) {
      // Rebuilt once per pass, so a level whose parent is emitted during this pass waits for the
      // next pass.
      List<ILevel> pointingLevels = new ArrayList<ILevel>();
      for (IParentRef ref: remainParentRefs)
        pointingLevels.add(ref.getLevel());

      for (ILevel lvl: remainLevels) {
        if (!pointingLevels.contains(lvl)) {
          listWithOrderToExpand.add(lvl);
          List<IParentRef> removeRefs = 
            new ArrayList<IParentRef>();
          for (IParentRef ref: remainParentRefs)
            if (ref.getReferencedParentLevel() == lvl)
              removeRefs.add(ref);

          remainParentRefs.removeAll(removeRefs);
        }
      }
      remainLevels.removeAll(listWithOrderToExpand);
    }
    return listWithOrderToExpand;
  }

  /**
   * True when any attribute of the level is flagged as a surrogate key attribute.
   */
  private boolean isSKEnabled(ILevel level) {
    boolean skEnabled = false;
    List<ILevelAttribute> levelAttrs = level.getLevelAttributes();
    for (ILevelAttribute attr: levelAttrs) {
      if (attr.isSurrogateKeyAttr())
        skEnabled = true;
    }
    return skEnabled;
  }

  /**
   * The returned list gives the order in which constructSignature and constructMapping load
   * levels.
   */
  private List<LevelPattern> getOdiLevelPatternList() {
    ILevel lvl;
    List<LevelPattern> levelPatterns = new ArrayList<LevelPattern>();
    List<IHierarchy> hiers = odiDimension.getHierarchies();
    //Dimension without hierarchies: only the first level is loaded
    if (hiers.isEmpty()) {
      // A dimension with no hierarchies and no levels yields an empty list, so signature and
      // mapping construction then do nothing.
      if (odiDimension.getLevelsOrderedByPosition().size() == 0)
        return levelPatterns;

      ILevel level = 
        (ILevel)odiDimension.getLevelsOrderedByPosition().get(0);
      LevelPattern levelPattern = 
        new LevelPattern(getContainer(), level, this);
      levelPattern.setBottomLevel(true);
      levelPattern.setStorageType(odiDimension.getImplementationType());
      levelPattern.setSurrogateKeyIndicated(isSKEnabled(level));
      levelPatterns.add(levelPattern);
    } else {
      // With hierarchies, every level gets a pattern, in parent-first order.
      for (Iterator iterator = 
               getOrderedOdiLevels(odiDimension.getLevelsOrderedByPosition()).iterator();
           iterator.hasNext();) {
        lvl = (ILevel)iterator.next();
        LevelPattern levelPattern = 
          new LevelPattern(getContainer(), lvl, this);
        // Bottom levels are recomputed on each iteration from the position-ordered level list.
        if (getOdiBottomLevels(odiDimension.getLevelsOrderedByPosition()).contains(lvl))
          levelPattern.setBottomLevel(true);
        levelPattern.setStorageType(odiDimension.getImplementationType());
        List<IParentRef> refs = lvl.getParentRefs();
        for (IParentRef ref: refs) {
          // Each parent reference marked SCD2_TRIGGER registers its parent level as
          // versioning-enabled on this level's pattern.
          if (ref.getParentRefSCD2Type().equals(IParentRef.SCD2ParentRefType.SCD2_TRIGGER))
            levelPattern.addHierachyVersioningEnabledLvl(ref.getReferencedParentLevel());
        }
        levelPattern.setSurrogateKeyIndicated(isSKEnabled(lvl));
        levelPatterns.add(levelPattern);
      }
    }
    return levelPatterns;
  }

  /**
   * Relies on the constructor having set the container to a DimensionComponent.
   */
  private DimensionComponent getDimensionComponent() {
    return (DimensionComponent)this.getContainer();
  }

  public java.util.List<ILevel> getOwningOdiLevels() {
    return odiDimension.getLevelsOrderedByPosition();
  }

  @Override
  public void afterCreatePhysicalDesign(MapPhysicalDesign physDesign) {
    super.afterCreatePhysicalDesign(physDesign);
    setKMOptionsForStagingDatastores(physDesign);
    setKMOptionsForTargetDatastores(physDesign);
    setKMOptionsForErrorDatastores(physDesign);
  }

  /**
   * Applies only to nodes whose logical component property DIM_TEMP_ERROR_DATASTORE is the string
   * true and whose IKM is IKM Oracle Insert or IKM Oracle Merge. Creation of the target table is
   * forced, truncation follows the component's truncate-error-datastores setting, and the hint
   * option matching the IKM is set to APPEND,PARALLEL.
   */
  private void setKMOptionsForErrorDatastores(MapPhysicalDesign physDesign) {
    for (MapPhysicalNode node: physDesign.getPhysicalNodes()) {
      String value = null;
      // The try sits inside the loop, so any exception, such as a missing option or a property
      // that is not a string, abandons only the current node and keeps options already set on it,
      // and the scan continues.
      try {
        value = 
            (String)node.getLogicalComponent().getPropertyValue("DIM_TEMP_ERROR_DATASTORE");
        if ("true".equals(value)) {
          if ("IKM Oracle Insert".equals(node.getIKMName()) || 
              "IKM Oracle Merge".equals(node.getIKMName())) {
            node.getIKMOptionValue("CREATE_TARGET_TABLE").setValue("True");
            if (getDimensionComponent().isTruncateErrorDatastores())
              node.getIKMOptionValue("TRUNCATE_TARGET_TABLE").setValue("True");
            else
              node.getIKMOptionValue("TRUNCATE_TARGET_TABLE").setValue("False");
            if ("IKM Oracle Merge".equals(node.getIKMName()))
              node.getIKMOptionValue("MERGE_HINT").setValue("APPEND,PARALLEL");
            else if ("IKM Oracle Insert".equals(node.getIKMName()))
              node.getIKMOptionValue("INSERT_HINT").setValue("APPEND,PARALLEL");

          }
        }
      } catch (Exception e) {
      }


    }
  }

  /**
   * Nodes flagged with DIM_TEMP_TARGET_DATASTORE get only the APPEND,PARALLEL hint, on MERGE_HINT
   * or INSERT_HINT depending on the IKM; nodes with any other IKM are left unchanged.
   */
  private void setKMOptionsForTargetDatastores(MapPhysicalDesign physDesign) {
    for (MapPhysicalNode node: physDesign.getPhysicalNodes()) {
      String value = null;
      try {
        value = 
            (String)node.getLogicalComponent().getPropertyValue("DIM_TEMP_TARGET_DATASTORE");
        if ("true".equals(value)) {
          if ("IKM Oracle Merge".equals(node.getIKMName()))
            node.getIKMOptionValue("MERGE_HINT").setValue("APPEND,PARALLEL");
          if ("IKM Oracle Insert".equals(node.getIKMName()))
            node.getIKMOptionValue("INSERT_HINT").setValue("APPEND,PARALLEL");

        }
      } catch (Exception e) {
      }


    }
  }

  /**
   * Nodes flagged with DIM_TEMP_STAGING_DATASTORE get target creation and truncation forced
   * whatever their IKM, but only when both options exist on the node.
   */
  private void setKMOptionsForStagingDatastores(MapPhysicalDesign physDesign) {
    for (MapPhysicalNode node: physDesign.getPhysicalNodes()) {
      String value = null;
      try {
        value = 
            (String)node.getLogicalComponent().getPropertyValue("DIM_TEMP_STAGING_DATASTORE");
        if ("true".equals(value)) {
          if (node.getIKMOptionValue("CREATE_TARGET_TABLE") != null && 
              node.getIKMOptionValue("TRUNCATE_TARGET_TABLE") != 
              null) {
            node.getIKMOptionValue("CREATE_TARGET_TABLE").setValue("True");
            node.getIKMOptionValue("TRUNCATE_TARGET_TABLE").setValue("True");
          }

        }
      } catch (Exception e) {
      }


    }
  }
}
