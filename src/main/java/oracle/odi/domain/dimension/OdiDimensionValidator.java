/*
 * Checks an OdiDimension model against structural, binding and slowly-changing-dimension (SCD)
 * rules and returns each violation as a ValidationRecord. The static validate entry point builds a
 * fresh validator. Its init step stores the dimension and computes two flags once: whether any
 * level attribute is a surrogate key, and whether either orphan-row option is set. The private
 * validate then runs the rule groups in a fixed order, running the surrogate-key group and the
 * orphan group only when their flag is true. Each rule walks levels, attributes, parent references
 * and their members, appending records through addValidationRecord into one shared list that the
 * caller receives as a copy.
 */
package oracle.odi.domain.dimension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import oracle.odi.core.service.dimension.DimensionHelper;
import oracle.odi.domain.adapter.dimensional.IParentRef;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.validation.ValidationMessageHandle;
import oracle.odi.domain.validation.ValidationRecord;

/**
 * Holds the state of one validation run. Instances are only created inside the static validate
 * call, so every run starts with an empty record list.
 */
public class OdiDimensionValidator {
  /**
   * The dimension under validation. Every record names it as its object, and most message
   * arguments begin with its name.
   */
  private OdiDimension dimension = null;
  /**
   * Records accumulate here in the order the rules run. Only addValidationRecord appends to this
   * list.
   */
  private List<ValidationRecord> records;
  /**
   * Set by init. True when either orphan-row option differs from NONE, which turns on the
   * error-datastore and error-column rules.
   */
  private boolean isOrphan = false;
  /**
   * Set by init. True when at least one level attribute in any level is a surrogate key, which
   * turns on the primary-key rules.
   */
  private boolean hasSurrogateIdentifier = false;

  /**
   * Private, so callers must use the static validate, which pairs construction with a single run.
   */
  private OdiDimensionValidator(OdiDimension dimension) {
    init(dimension);
  }

    /**
     * The dimension field must be assigned before the two flag helpers run, because both read
     * this.dimension and would dereference null if the order were reversed.
     */
    private void init(OdiDimension dimension) {
        this.dimension = dimension;
        this.records = new ArrayList<ValidationRecord>();
        this.isOrphan = isOrphan();
        this.hasSurrogateIdentifier = hasSurrogateIdentifier();
    }

  /**
   * Returns a new list holding the same records, so changes the caller makes to the returned list
   * never reach this validator's list.
   */
  private List<ValidationRecord> getRecords() {
    List<ValidationRecord> result = new ArrayList<ValidationRecord>();
    result.addAll(this.records);
    return result;
  } 

  /**
   * Each call builds a new validator, so records from earlier calls never carry over. An empty
   * returned list means no rule fired.
   */
  public static List<ValidationRecord> validate(OdiDimension dimension) {
    OdiDimensionValidator validator = new OdiDimensionValidator(dimension);
    validator.validate();
    return validator.getRecords();
  }

  /**
   * The groups append independently, so one bad setting can yield records from several groups. The
   * record list follows this order: structure, bindings, SCD, then the flag-gated groups.
   */
  private void validate() {
    validateBasicStructures();
    validateBindings();
    validateSCD();
    // The primary-key rules only run when init found a surrogate key attribute somewhere in the
    // dimension.
    if (hasSurrogateIdentifier) {
      validateSurrogateIdentifierRelatedRules();
    }
    // The error-binding rules only run when at least one orphan-row option is set.
    if (isOrphan) {
      validateOrphanRelatedRules();
    }
  }
  
  /**
   * Mirrors the target-binding checks for error datastores and error columns: each one must be
   * present, owned by the expected error datastore, and agree in datatype.
   */
  private void validateOrphanRelatedRules() {
    vldDimensionIsNotBoundToErrorDatastore();
    vldLevelIsNotBoundToErrorDatastore();
    vldLevelAttributeIsNotBoundToErrorColumn();
    vldLevelAttributeBoundErrorColumnNotOwnedByBoundErrorDatastore();
    vldParentRefMemberIsNotBoundToErrorColumn();
    vldParentRefMemberBoundErrorColumnNotOwnedByBoundErrorDatastore();
    vldMismatchBetweenParentRefMemberBoundErrorColumnAndLevelAttribute();
    vldMismatchBetweenLevelAttributeBoundErrorColumnAndLevelAttribute();
  }

  /**
   * Snowflake levels and the star dimension must have a primary key on their bound datastore once
   * any attribute is a surrogate key.
   */
  private void validateSurrogateIdentifierRelatedRules() {
    vldLevelBoundDatastoreDoesNotHavePrimaryKey();
    vldDimensionBoundDatastoreDoesNotHavePrimaryKey();
  }
  
  /**
   * Several rules overlap, so one setting can produce more than one record. For example, a
   * natural-key attribute with a non-NONE SCD3 type is reported by both the SCD3 effective-time
   * rule and the SCD3 key rule.
   */
  private void validateSCD() {
    vldSurrogateIdAndNaturalKeyCanNotBeSCD2EffTimeExpTimeTriggerHistory();
    vldNotAllSCD2EffTimeExpTimeTriggerHistoryAreDefined();
    vldSurrogateIdIsNotUsedForSCD2();
    vldHierarchyVersioningIsNotEnabled();
    vldSurrogateIdAndNaturalKeyCanNotBeSCD3EffTimePreviousAttribute();
    vldSCD3PreviousAttributeCanNotBeAnotherSCD3Role();
    // SCD2Role and SCD3Role
    vldOneAttributeCanNotBeBothSCD2RoleAndSCD3Role();
    vldAttributeCanNotBeSCD2RoleAndHaveSCD3TypeAtSameTime();
    vldAttributeCanNotBeSCD3RoleAndHaveSCD3TypeAtSameTime();
    vldNotAllSCD3PreviousValueEffTimeAreDefined();
    vldMismatchBetweenLevelAttributeAndPreviousAttribute();
    vldKeyIsNotUsedForSCD3Attributes();
  }

  /**
   * For each attribute that names an SCD3 prior-value attribute, compares the two attributes' data
   * types using equals.
   */
  private void vldMismatchBetweenLevelAttributeAndPreviousAttribute() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute odiLevelAttribute : level.getLevelAttributes()) {
        OdiLevelAttribute previousAttribute = odiLevelAttribute.getSCD3PriorValueAttr();
        if (previousAttribute != null) {
          // A mismatch is either exactly one side null, or both sides non-null and unequal. When
          // both are null no record is added. Example: VARCHAR against NUMBER records a mismatch;
          // VARCHAR against VARCHAR does not.
          if (odiLevelAttribute.getDataType() == null && previousAttribute.getDataType() != null
              || odiLevelAttribute.getDataType() != null && previousAttribute.getDataType() == null
              || (odiLevelAttribute.getDataType() != null && previousAttribute.getDataType() != null
                  && !odiLevelAttribute.getDataType().equals(previousAttribute.getDataType()))) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_MISMATCH_BETWEEN_LEVEL_ATTRIBUTE_AND_PREVIOUS_ATTRIBUTE_DATATYPE, this.dimension.getName(), level.getName(),
            odiLevelAttribute.getName(), odiLevelAttribute.getDataType(), previousAttribute.getName(), previousAttribute.getDataType());
          }
          previousAttribute.getDataType();
          int levelAttributeSize = odiLevelAttribute.getSize() == null ? 0 : odiLevelAttribute.getSize().intValue(); 
          int previousAttributeSize = previousAttribute.getSize() == null ? 0 : previousAttribute.getSize().intValue(); 
          int levelAttributeScale = odiLevelAttribute.getScale() == null ? 0 : odiLevelAttribute.getScale().intValue(); 
          int boundAttributeScale = previousAttribute.getScale() == null ? 0 : previousAttribute.getScale().intValue();
        }
      }
    }
  }
  
  /**
   * Key attributes, natural or surrogate, must keep SCD3 type NONE. Each offending attribute gets
   * its own record.
   */
  private void vldSurrogateIdAndNaturalKeyCanNotBeSCD3EffTimePreviousAttribute() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute levelAttribute : level.getLevelAttributes()) {
        if ((levelAttribute.isNaturalKeyAttr() || levelAttribute.isSurrogateKeyAttr()) && !levelAttribute.getSCD3Type().equals(OdiLevelAttribute.SCD3LevelAttributeType.NONE)) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_SURROGATE_ID_AND_NATURAL_KEY_CAN_NOT_BE_SCD3_EFF_TIME_PREVIOUS_ATTRIBUTE, this.dimension.getName(),
              level.getName(), levelAttribute.getName());
        }
      }
    }
  }
  
  /**
   * For each level, the map remembers every attribute already used as an SCD3 link target. The
   * value is true when the attribute was first seen as a prior-value attribute and false when
   * first seen as an effective-date attribute.
   */
  private void vldSCD3PreviousAttributeCanNotBeAnotherSCD3Role() {
    for (OdiLevel level : dimension.getLevels()) {
      // The map is rebuilt for each level, so the same attribute named from different levels is
      // never reported.
      HashMap<OdiLevelAttribute, Boolean> scd3RoleMap = new HashMap<OdiLevelAttribute, Boolean>();
      for (OdiLevelAttribute levelAttribute : level.getLevelAttributes()) {
        OdiLevelAttribute priorValueAttr = levelAttribute.getSCD3PriorValueAttr();
        if (priorValueAttr != null) {
          // A prior-value attribute that is already in the map is reported, whether it was first
          // seen as a prior value or as an effective date. Example: if A and B both name P as
          // their prior value, the visit to B finds P and records it.
          if (!scd3RoleMap.containsKey(priorValueAttr)) {
            scd3RoleMap.put(priorValueAttr, true);
          } else {
            addValidationRecord(ValidationMessageHandle.DIMENSION_SCD3_PREVIOUS_ATTRIBUTE_CAN_NOT_BE_ANOTHER_SCD3_ROLE, this.dimension.getName(), level.getName(), 
                priorValueAttr.getName());
          }
        }
        OdiLevelAttribute effTimeAttr = levelAttribute.getSCD3EffectiveDateAttr();
        if (effTimeAttr != null) {
          if (!scd3RoleMap.containsKey(effTimeAttr)) {
            // An effective-date attribute may be shared, so a second sighting only records when
            // its first use was as a prior value. Example: A and B both name X as effective date;
            // the stored value is false, so no record is added.
            scd3RoleMap.put(effTimeAttr, false);   
          } else {
            if (scd3RoleMap.get(effTimeAttr)) {
              addValidationRecord(ValidationMessageHandle.DIMENSION_SCD3_PREVIOUS_ATTRIBUTE_CAN_NOT_BE_ANOTHER_SCD3_ROLE, this.dimension.getName(), level.getName(), 
                  effTimeAttr.getName());
            }
          }
        }
      }
    }
  }
  
  /**
   * An attribute must not hold both a non-NONE SCD2 type and a non-NONE SCD3 type.
   */
  private void vldOneAttributeCanNotBeBothSCD2RoleAndSCD3Role() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute levelAttribute : level.getLevelAttributes()) {
        if (!levelAttribute.getSCD2Type().equals(OdiLevelAttribute.SCD2LevelAttributeType.NONE) && !levelAttribute.getSCD3Type().equals(OdiLevelAttribute.SCD3LevelAttributeType.NONE)) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_ONE_ATTRIBUTE_CAN_NOT_BE_BOTH_SCD2_ROLE_AND_SCD3_ROLE, this.dimension.getName(), level.getName(), 
              levelAttribute.getName());
        }
      }
    }
  }
  
  /**
   * An attribute with an SCD2 role must not itself be tracked by SCD3, that is, it must not link
   * to a prior-value attribute or an effective-date attribute.
   */
  private void vldAttributeCanNotBeSCD2RoleAndHaveSCD3TypeAtSameTime() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute levelAttribute : level.getLevelAttributes()) {
        if (!levelAttribute.getSCD2Type().equals(OdiLevelAttribute.SCD2LevelAttributeType.NONE) && 
            (levelAttribute.getSCD3PriorValueAttr() != null || levelAttribute.getSCD3EffectiveDateAttr() != null)) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_ATTRIBUTE_CAN_NOT_BE_SCD2_ROLE_AND_HAVE_SCD3_TYPE_AT_SAME_TIME, this.dimension.getName(), level.getName(), 
              levelAttribute.getName());
        }
      }
    }
  }
  
  /**
   * Same rule for attributes whose SCD3 type is set: an SCD3 role attribute cannot also link to
   * SCD3 prior-value or effective-date attributes.
   */
  private void vldAttributeCanNotBeSCD3RoleAndHaveSCD3TypeAtSameTime() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute levelAttribute : level.getLevelAttributes()) {
        if (!levelAttribute.getSCD3Type().equals(OdiLevelAttribute.SCD3LevelAttributeType.NONE) && 
            (levelAttribute.getSCD3PriorValueAttr() != null || levelAttribute.getSCD3EffectiveDateAttr() != null)) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_ATTRIBUTE_CAN_NOT_BE_SCD3_ROLE_AND_HAVE_SCD3_TYPE_AT_SAME_TIME, this.dimension.getName(), level.getName(), 
              levelAttribute.getName());
        }
      }
    }
  }
  
  /**
   * Only the one-sided case is reported: an effective date without a prior value. A prior value
   * without an effective date passes this check.
   */
  private void vldNotAllSCD3PreviousValueEffTimeAreDefined() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute levelAttribute : level.getLevelAttributes()) {
        if (levelAttribute.getSCD3EffectiveDateAttr() != null && levelAttribute.getSCD3PriorValueAttr() == null) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_NOT_ALL_SCD3_PREVIOUS_VALUE_EFF_TIME_ARE_DEFINED, this.dimension.getName(), level.getName(), 
              levelAttribute.getName());
        }
      }
    }
  }
  
  /**
   * When a level and the parent level named by one of its references both have an SCD2-typed
   * attribute, that reference must be SCD2_TRIGGER. Otherwise a record is added naming the parent
   * level, then the child level.
   */
  private void vldHierarchyVersioningIsNotEnabled() {
    for (OdiLevel level : dimension.getLevels()) {
      // Any non-NONE SCD2 type counts, not only triggers, and the first hit ends the scan. Levels
      // with no SCD2 attribute skip their parent references entirely.
      boolean isCurrSCD2Enabled = false;
      for (OdiLevelAttribute levelAttr : level.getLevelAttributes()) {
        if (!levelAttr.getSCD2Type().equals(OdiLevelAttribute.SCD2LevelAttributeType.NONE)) {
          isCurrSCD2Enabled = true;
          break;
        }
      }
      if (isCurrSCD2Enabled) {
        for (OdiParentRef ref : level.getParentRefs()) {
          boolean isParSCD2Enabled = false;
          for (OdiLevelAttribute levelAttr : ref.getReferencedParentLevel().getLevelAttributes()) {
            if (!levelAttr.getSCD2Type().equals(OdiLevelAttribute.SCD2LevelAttributeType.NONE)) {
              isParSCD2Enabled = true;
              break;
            }
          }
          if (isParSCD2Enabled) {
            if (!ref.getParentRefSCD2Type().equals(OdiParentRef.SCD2ParentRefType.SCD2_TRIGGER)) {
              addValidationRecord(ValidationMessageHandle.DIMENSION_HIERARCHY_VERSIONING_IS_NOT_ENABLED, this.dimension.getName(),
                  ref.getReferencedParentLevel().getName(), level.getName());
            }
          }
        }
      }
    }
  }
  
  /**
   * Only SCD2_TRIGGER attributes count here. A level with a trigger and no surrogate key attribute
   * gets a record carrying only the dimension name, so several such levels yield identical
   * records.
   */
  private void vldSurrogateIdIsNotUsedForSCD2() {
    for (OdiLevel level : dimension.getLevels()) {
      boolean isSCD2Enabled = false;
      for (OdiLevelAttribute levelAttribute : level.getLevelAttributes()) {
        if (levelAttribute.getSCD2Type().equals(OdiLevelAttribute.SCD2LevelAttributeType.SCD2_TRIGGER)) {
          isSCD2Enabled = true;
          break;
        }
      }
      if (isSCD2Enabled && level.getSurrogateKeyAttribute() == null) {
        addValidationRecord(ValidationMessageHandle.DIMENSION_SURROGATE_ID_IS_NOT_USED_FOR_SCD2, this.dimension.getName());
      }
    }
  }
  
  private void vldKeyIsNotUsedForSCD3Attributes() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute levelAttribute : level.getLevelAttributes()) {
        if ((levelAttribute.getSCD3Type() != OdiLevelAttribute.SCD3LevelAttributeType.NONE || levelAttribute.getSCD3PriorValueAttr() != null) 
            && (levelAttribute.isSurrogateKeyAttr() || levelAttribute.isNaturalKeyAttr())) {
          if (levelAttribute.isSurrogateKeyAttr()) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_SURROGATE_KEY_IS_NOT_USED_FOR_SCD3_ATTR, this.dimension.getName(), level.getName(), 
                levelAttribute.getName());
          } else {
            addValidationRecord(ValidationMessageHandle.DIMENSION_NATURAL_KEY_IS_NOT_USED_FOR_SCD3_ATTR, this.dimension.getName(), level.getName(), 
                levelAttribute.getName());
          }
        }
      }
    }
  }
  
  /**
   * For each level, the SCD2 start date, end date and trigger must be all present or all absent.
   * The trigger can be an attribute or a triggering parent reference. Example: start and end set
   * with no trigger matches neither branch of the check, so the level is reported.
   */
  private void vldNotAllSCD2EffTimeExpTimeTriggerHistoryAreDefined() {
    // Declared outside the loop but reassigned for every level, so no value carries over from one
    // level to the next.
    OdiLevelAttribute effTime = null;
    OdiLevelAttribute expTime = null;
    for (OdiLevel level : dimension.getLevels()) {
      effTime = level.getSCD2StartDateAttribute();
      expTime = level.getSCD2EndDateAttribute();
      boolean hasTrigger = hasScd2TriggerHistoryAttribute(level);
      // Validate only if there is scd2 attribute
        if ((effTime == null && expTime == null && hasTrigger == false)
          || (effTime != null && expTime != null && hasTrigger == true)) {
          continue;
      }
      addValidationRecord(ValidationMessageHandle.DIMENSION_NOT_ALL_SCD2_EFF_TIME_EXP_TIME_TRIGGER_HISTORY_ARE_DEFINED, this.dimension.getName(), level.getName());
      
    }
  }

    /**
     * A level counts as having a trigger when it has SCD2 trigger attributes. Failing that, it
     * counts when any of its parent references has SCD2 trigger type.
     */
    private boolean hasScd2TriggerHistoryAttribute(OdiLevel level) {
        boolean hasScd2TriggerHistoryAttribute = false;
        List<OdiLevelAttribute> triggerAttrList = level.getSCD2TriggerAttributes();
        // Parent references are only consulted when the trigger attribute list is empty; a
        // non-empty list decides at once.
        if (triggerAttrList.size()  == 0) {
            List<OdiParentRef> parentRefList = level.getParentRefs();
            for (OdiParentRef parentRef : parentRefList) {
                if (parentRef.getParentRefSCD2Type() == IParentRef.SCD2ParentRefType.SCD2_TRIGGER) {
                    hasScd2TriggerHistoryAttribute = true;
                    break;
                }
            }
        } else {
            hasScd2TriggerHistoryAttribute = true;
        }
        return hasScd2TriggerHistoryAttribute;
    }

  /**
   * Natural or surrogate key attributes must keep SCD2 type NONE. Each offending attribute gets
   * its own record.
   */
  private void vldSurrogateIdAndNaturalKeyCanNotBeSCD2EffTimeExpTimeTriggerHistory() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute levelAttribute : level.getLevelAttributes()) {
        if ((levelAttribute.isNaturalKeyAttr() || levelAttribute.isSurrogateKeyAttr()) && !levelAttribute.getSCD2Type().equals(OdiLevelAttribute.SCD2LevelAttributeType.NONE)) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_SURROGATE_ID_AND_NATURAL_KEY_CAN_NOT_BE_SCD2_EFF_TIME_EXP_TIME_TRIGGER_HISTORY, this.dimension.getName(),
              level.getName(), levelAttribute.getName());
        }
      }
    }
  }

  /**
   * Binding rules run for every implementation type. Individual rules choose STAR or SNOWFLAKE
   * where the expected datastore owner differs: the dimension for STAR, each level for SNOWFLAKE.
   * Staging bindings are always checked per level.
   */
  private void validateBindings() {
    vldDimensionIsNotBoundToDatastore();
    vldLevelIsNotBoundToDatastore();
    vldLevelIsNotBoundToStagingDatastore();
    vldLevelAttributeIsNotBoundToColumn();
    vldLevelAttributeIsNotBoundToStagingColumn();
    vldLevelAttributeBoundColumnNotOwnedByBoundDatastore();
    vldLevelAttributeBoundStagingColumnNotOwnedByBoundStagingDatastore();
    vldParentRefMemberIsNotBoundToColumn();
    vldParentRefMemberIsNotBoundToStagingColumn();
    vldParentRefMemberBoundColumnNotOwnedByBoundDatastore();
    vldParentRefMemberBoundStagingColumnNotOwnedByBoundStagingDatastore();
    vldParentRefMemberBoundColumnDoesNotHaveForeignKey();
    vldMismatchBetweenParentRefMemberBoundColumnAndLevelAttribute();
    vldMismatchBetweenParentRefMemberBoundStagingColumnAndLevelAttribute();
    vldMismatchBetweenLevelAttributeBoundColumnAndLevelAttribute();
    vldMismatchBetweenLevelAttributeBoundStagingColumnAndLevelAttribute();
    vldParentRefMemberBoundColumnIsNotParentLevelAttributeBoundColumn();
    vldOneColumnIsBoundByMultipleAttributes();
  }

  /**
   * STAR only. A parent-ref member must be bound to the same column as the key attribute it
   * references. A record is added only when both columns are known and differ.
   */
  private void vldParentRefMemberBoundColumnIsNotParentLevelAttributeBoundColumn() {
    if (dimension.getImplementationType().equals(OdiDimension.ImplementationType.STAR)) {
      for (OdiLevel level : dimension.getLevels()) {
        for (OdiParentRef parentRef : level.getParentRefs()) {
          for (OdiRefMember parentRefMember : parentRef.getRefMembers()) {
            OdiLevelAttribute refLevelKeyAttribute = null;
            // The referenced key is the natural-key member's attribute when the member names one,
            // otherwise the parent level's surrogate key attribute. The three ref-member datatype
            // rules make the same choice.
            if (parentRefMember.getNaturalKeyMember() != null) {
              refLevelKeyAttribute = parentRefMember.getNaturalKeyMember().getLevelAttribute();
            } else {
              refLevelKeyAttribute = parentRef.getReferencedParentLevel().getSurrogateKeyAttribute();
            }
            if (parentRefMember.getBoundColumn() != null && refLevelKeyAttribute != null && refLevelKeyAttribute.getBoundColumn() != 
            null && !parentRefMember.getBoundColumn().equals(refLevelKeyAttribute.getBoundColumn())) {
              addValidationRecord(ValidationMessageHandle.DIMENSION_PARENT_REF_MEMBER_BOUND_COLUMN_IS_NOT_PARENT_LEVEL_ATTRIBUTE_BOUND_COLUMN, this.dimension.getName(),
                  parentRef.getName(), parentRefMember, refLevelKeyAttribute.getBoundColumn().getName(), refLevelKeyAttribute.getName());
            }
          }
        }
      }
    }
  }
  
  /**
   * For each attribute with an error column, both types are converted into the attribute's
   * technology and their converted dataType values are compared. A failed conversion (null) on
   * either side skips the check.
   */
  private void vldMismatchBetweenLevelAttributeBoundErrorColumnAndLevelAttribute() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute odiLevelAttribute : level.getLevelAttributes()) {
        OdiColumn boundErrorColumn = odiLevelAttribute.getBoundErrorColumn();
        // Null data types on either side skip the pair, because both convertDatatype overloads and
        // getLevelAttributeTechnology dereference the type.
        if (boundErrorColumn != null && odiLevelAttribute.getDataType() != null && boundErrorColumn.getDataType() != null) {
          OdiTechnology levelAttrTopo = getLevelAttributeTechnology(odiLevelAttribute);
          IDataType.ConvertedDataType levelAttrCoverType = convertDatatype(levelAttrTopo, odiLevelAttribute);
          IDataType.ConvertedDataType boundAttrCoverType = convertDatatype(levelAttrTopo, boundErrorColumn);
          if (levelAttrCoverType != null && boundAttrCoverType != null && 
              !levelAttrCoverType.dataType.equals(boundAttrCoverType.dataType)) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_MISMATCH_BETWEEN_LEVEL_ATTRIBUTE_BOUND_ERROR_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE, this.dimension.getName(), 
                level.getName(), odiLevelAttribute.getName(), odiLevelAttribute.getDataType(), boundErrorColumn.getName(), boundErrorColumn.getDataType());
          }
        }
      }
    } 
  }
  

  /**
   * Staging counterpart of the error-column datatype rule, using the same conversion into the
   * attribute's technology.
   */
  private void vldMismatchBetweenLevelAttributeBoundStagingColumnAndLevelAttribute() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute odiLevelAttribute : level.getLevelAttributes()) {
        OdiColumn boundStagingColumn = odiLevelAttribute.getBoundStagingColumn();
        if (boundStagingColumn != null && odiLevelAttribute.getDataType() != null && boundStagingColumn.getDataType() != null) {
          OdiTechnology levelAttrTopo = getLevelAttributeTechnology(odiLevelAttribute);
          IDataType.ConvertedDataType levelAttrCoverType = convertDatatype(levelAttrTopo, odiLevelAttribute);
          IDataType.ConvertedDataType boundAttrCoverType = convertDatatype(levelAttrTopo, boundStagingColumn);
          if (levelAttrCoverType != null && boundAttrCoverType != null && 
              !levelAttrCoverType.dataType.equals(boundAttrCoverType.dataType)) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_MISMATCH_BETWEEN_LEVEL_ATTRIBUTE_BOUND_STAGING_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE, this.dimension.getName(), 
                level.getName(), odiLevelAttribute.getName(), odiLevelAttribute.getDataType(), boundStagingColumn.getName(), boundStagingColumn.getDataType());
          }
        }
      }
    }
  }
  
  /**
   * Target-column counterpart of the same datatype comparison, run for every attribute that has a
   * bound column.
   */
  private void vldMismatchBetweenLevelAttributeBoundColumnAndLevelAttribute() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute odiLevelAttribute : level.getLevelAttributes()) {
        OdiColumn boundColumn = odiLevelAttribute.getBoundColumn();
        if (boundColumn != null && odiLevelAttribute.getDataType() != null && boundColumn.getDataType() != null) {
          OdiTechnology levelAttrTopo = getLevelAttributeTechnology(odiLevelAttribute);
          IDataType.ConvertedDataType levelAttrCoverType = convertDatatype(levelAttrTopo, odiLevelAttribute);
          IDataType.ConvertedDataType boundAttrCoverType = convertDatatype(levelAttrTopo, boundColumn);
          if (levelAttrCoverType != null && boundAttrCoverType != null && 
              !levelAttrCoverType.dataType.equals(boundAttrCoverType.dataType)) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_MISMATCH_BETWEEN_LEVEL_ATTRIBUTE_BOUND_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE, this.dimension.getName(), 
                level.getName(), odiLevelAttribute.getName(), odiLevelAttribute.getDataType(), boundColumn.getName(), boundColumn.getDataType());
          }
        }
      }
    }
  }

  /**
   * Unlike the target and staging variants, a record here needs two conversions to disagree. The
   * first comparison converts into the key attribute's technology. Only when that differs is a
   * second comparison made, converting into the error column's own technology, and only a second
   * difference adds a record.
   */
  private void vldMismatchBetweenParentRefMemberBoundErrorColumnAndLevelAttribute() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiParentRef parentRef : level.getParentRefs()) {
        for (OdiRefMember parentRefMember : parentRef.getRefMembers()) {
          OdiLevelAttribute refAttribute = null;
          if (parentRefMember.getNaturalKeyMember() != null) {
            refAttribute = parentRefMember.getNaturalKeyMember().getLevelAttribute();
          } else {
            refAttribute = parentRef.getReferencedParentLevel().getSurrogateKeyAttribute();
          }
          OdiColumn refBoundErrorColumn = parentRefMember.getBoundErrorColumn();
          if (refAttribute != null && refBoundErrorColumn != null 
              && refBoundErrorColumn.getDataType() != null && refAttribute.getDataType() != null) {
            OdiTechnology levelAttrTopo = getLevelAttributeTechnology(refAttribute);
            // The technology of the error column's own data type, used only in the second
            // comparison.
            OdiTechnology boundTableTopo = refBoundErrorColumn.getDataType().getTechnology();
            IDataType.ConvertedDataType levelAttrCoverType = convertDatatype(levelAttrTopo, refAttribute);
            IDataType.ConvertedDataType boundAttrCoverType = convertDatatype(levelAttrTopo, refBoundErrorColumn);
            if (levelAttrCoverType != null && boundAttrCoverType != null && 
                !levelAttrCoverType.dataType.equals(boundAttrCoverType.dataType)) {
              IDataType.ConvertedDataType levelAttrCoverType2 = convertDatatype(boundTableTopo, refAttribute);
              IDataType.ConvertedDataType boundAttrCoverType2 = convertDatatype(boundTableTopo, refBoundErrorColumn);
              if (levelAttrCoverType2 != null && boundAttrCoverType2 != null && 
                  !levelAttrCoverType2.dataType.equals(boundAttrCoverType2.dataType)) {
                addValidationRecord(ValidationMessageHandle.DIMENSION_MISMATCH_BETWEEN_PARENT_REF_MEMBER_BOUND_ERROR_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE, 
                    this.dimension.getName(), parentRefMember.toString(), refAttribute.getName(), refAttribute.getDataType().getName(), refBoundErrorColumn.getName(),
                    refBoundErrorColumn.getDataType().getName());
              }
            }
          }
        }
      }
    }
  }

  /**
   * Checks each ref member's staging column against the referenced key attribute, converting both
   * into the attribute's technology. A single disagreement is enough to add a record.
   */
  private void vldMismatchBetweenParentRefMemberBoundStagingColumnAndLevelAttribute() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiParentRef parentRef : level.getParentRefs()) {
        for (OdiRefMember parentRefMember : parentRef.getRefMembers()) {
          OdiLevelAttribute refAttribute = null;
          if (parentRefMember.getNaturalKeyMember() != null) {
            refAttribute = parentRefMember.getNaturalKeyMember().getLevelAttribute();
          } else {
            refAttribute = parentRef.getReferencedParentLevel().getSurrogateKeyAttribute();
          }
          OdiColumn refBoundStagingColumn = parentRefMember.getBoundStagingColumn();
          if (refAttribute != null && refBoundStagingColumn != null 
              && refAttribute.getDataType() != null && refBoundStagingColumn.getDataType() != null) {
            OdiTechnology levelAttrTopo = getLevelAttributeTechnology(refAttribute);
            IDataType.ConvertedDataType levelAttrCoverType = convertDatatype(levelAttrTopo, refAttribute);
            IDataType.ConvertedDataType boundAttrCoverType = convertDatatype(levelAttrTopo, refBoundStagingColumn);
            if (levelAttrCoverType != null && boundAttrCoverType != null && 
                !levelAttrCoverType.dataType.equals(boundAttrCoverType.dataType)) {
              addValidationRecord(ValidationMessageHandle.DIMENSION_MISMATCH_BETWEEN_PARENT_REF_MEMBER_BOUND_STAGING_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE, 
                  this.dimension.getName(), parentRefMember.toString(), refAttribute.getName(), refAttribute.getDataType().getName(), refBoundStagingColumn.getName(), refBoundStagingColumn.getDataType().getName());
            }
          }
        }
      }
    }
  }
  
  /**
   * Same single-conversion check for ref-member target columns.
   */
  private void vldMismatchBetweenParentRefMemberBoundColumnAndLevelAttribute() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiParentRef parentRef : level.getParentRefs()) {
        for (OdiRefMember parentRefMember : parentRef.getRefMembers()) {
          OdiLevelAttribute refAttribute = null;
          if (parentRefMember.getNaturalKeyMember() != null) {
            refAttribute = parentRefMember.getNaturalKeyMember().getLevelAttribute();
          } else {
            refAttribute = parentRef.getReferencedParentLevel().getSurrogateKeyAttribute();
          }
          OdiColumn refBoundColumn = parentRefMember.getBoundColumn();
          if (refAttribute != null && refBoundColumn != null 
              && refBoundColumn.getDataType() != null && refAttribute.getDataType() != null) {
            OdiTechnology levelAttrTopo = getLevelAttributeTechnology(refAttribute);
            IDataType.ConvertedDataType levelAttrCoverType = convertDatatype(levelAttrTopo, refAttribute);
            IDataType.ConvertedDataType boundAttrCoverType = convertDatatype(levelAttrTopo, refBoundColumn);
            if (levelAttrCoverType != null && boundAttrCoverType != null && 
                !levelAttrCoverType.dataType.equals(boundAttrCoverType.dataType)) {
              addValidationRecord(ValidationMessageHandle.DIMENSION_MISMATCH_BETWEEN_PARENT_REF_MEMBER_BOUND_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE, 
                  this.dimension.getName(), parentRefMember.toString(), refAttribute.getName(), refAttribute.getDataType().getName(), refBoundColumn.getName(),
                  refBoundColumn.getDataType().getName());
            }
          }
        }
      }
    }
  }
  
  /**
   * SNOWFLAKE only. Each ref member's bound column must be a foreign-key column of a database
   * reference going out of some level's bound datastore.
   */
  private void vldParentRefMemberBoundColumnDoesNotHaveForeignKey() {
    if (dimension.getImplementationType().equals(OdiDimension.ImplementationType.SNOWFLAKE)) {
      // Holds the qualified names of the foreign-key columns from every level. It is filled before
      // the member loop, so each member is matched against all levels' references, not only those
      // of its own level.
      ArrayList<String> fkColumnList = new ArrayList<String>();
      for (OdiLevel level : dimension.getLevels()) {
        if (level.getBoundDataStore() != null) {
          for (OdiReference odiRefDS : level.getBoundDataStore().getOutboundReferences()) {
            // Only DB_REFERENCE references supply foreign-key columns; references of other types
            // are ignored.
            if (odiRefDS.getReferenceType().equals(OdiReference.ReferenceType.DB_REFERENCE)) {
              for (ReferenceColumn refCol : odiRefDS.getReferenceColumns()) {
                fkColumnList.add(refCol.getForeignKeyColumn().getQualifiedName());
              }
            }
          }
        }
      }
      for (OdiLevel level : dimension.getLevels()) {
        for (OdiParentRef parentRef : level.getParentRefs()) {
          for (OdiRefMember parentRefMember : parentRef.getRefMembers()) {
            // Matching is by qualified name. Since the list is always non-null, members with no
            // bound column are not reported here.
            if (fkColumnList == null || (parentRefMember.getBoundColumn() != null && !fkColumnList.contains(parentRefMember.getBoundColumn().getQualifiedName()))) {
              addValidationRecord(ValidationMessageHandle.DIMENSION_PARENT_REF_MEMBER_BOUND_COLUMN_DOES_NOT_HAVE_FOREIGN_KEY, this.dimension.getName(), 
                  level.getName(), parentRefMember.toString());
            }
          }
        }
      }
    }
  }
  
  /**
   * A ref member's error column must belong to the error datastore of the level that owns the
   * reference. References whose level has no error datastore are skipped.
   */
  private void vldParentRefMemberBoundErrorColumnNotOwnedByBoundErrorDatastore() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiParentRef parentRef : level.getParentRefs()) {
        if (parentRef.getLevel().getBoundErrorDataStore() != null) {
          for (OdiRefMember parentRefMember : parentRef.getRefMembers()) {
            if (parentRefMember.getBoundErrorColumn() != null && 
                !parentRefMember.getBoundErrorColumn().getDataStore().equals(parentRef.getLevel().getBoundErrorDataStore())) {
              addValidationRecord(ValidationMessageHandle.DIMENSION_PARENT_REF_MEMBER_BOUND_ERROR_COLUMN_NOT_OWNED_BY_BOUND_ERROR_DATASTORE, this.dimension.getName(), 
                  level.getName(), parentRef.getLevel().getBoundErrorDataStore().getName(), parentRefMember.toString(), parentRefMember.getBoundErrorColumn().getName(),
                  parentRefMember.getBoundErrorColumn().getDataStore().getName());
            }
          }
        }
      }
    }
  }
  
  /**
   * Staging counterpart, comparing the member's staging column against the owning level's staging
   * datastore.
   */
  private void vldParentRefMemberBoundStagingColumnNotOwnedByBoundStagingDatastore() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiParentRef parentRef : level.getParentRefs()) {
        if (parentRef.getLevel().getBoundStagingDataStore() != null) {
          for (OdiRefMember parentRefMember : parentRef.getRefMembers()) {
            if (parentRefMember.getBoundStagingColumn() != null && 
                !parentRefMember.getBoundStagingColumn().getDataStore().equals(parentRef.getLevel().getBoundStagingDataStore())) {
              addValidationRecord(ValidationMessageHandle.DIMENSION_PARENT_REF_MEMBER_BOUND_STAGING_COLUMN_NOT_OWNED_BY_BOUND_STAGING_DATASTORE, this.dimension.getName(), 
                  level.getName(), parentRef.getLevel().getBoundStagingDataStore().getName(), parentRefMember.toString(), parentRefMember.getBoundStagingColumn().getName(),
                  parentRefMember.getBoundStagingColumn().getDataStore().getName());
            }
          }
        }
      }
    }
  }
  
  /**
   * Target counterpart. It uses the owning level's bound datastore whatever the implementation
   * type, and a null datastore skips the check.
   */
  private void vldParentRefMemberBoundColumnNotOwnedByBoundDatastore() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiParentRef parentRef : level.getParentRefs()) {
        if (parentRef.getLevel().getBoundDataStore() != null) {
          for (OdiRefMember parentRefMember : parentRef.getRefMembers()) {
            if (parentRefMember.getBoundColumn() != null && 
                !parentRefMember.getBoundColumn().getDataStore().equals(parentRef.getLevel().getBoundDataStore())) {
              addValidationRecord(ValidationMessageHandle.DIMENSION_PARENT_REF_MEMBER_BOUND_COLUMN_NOT_OWNED_BY_BOUND_DATASTORE, this.dimension.getName(), 
                  level.getName(), parentRef.getLevel().getBoundDataStore().getName(), parentRefMember.toString(), parentRefMember.getBoundColumn().getName(),
                  parentRefMember.getBoundColumn().getDataStore().getName());
            }
          }
        }
      }
    }
  }
  
  /**
   * When orphan rules are active, every member of every parent reference needs an error column.
   * The record names the member through its toString.
   */
  private void vldParentRefMemberIsNotBoundToErrorColumn() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiParentRef parentRef : level.getParentRefs()) {
        for (OdiRefMember parentRefMember : parentRef.getRefMembers()) {
          if (parentRefMember.getBoundErrorColumn() == null) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_PARENT_REF_MEMBER_IS_NOT_BOUND_TO_ERROR_COLUMN, this.dimension.getName(), level.getName(), 
                parentRefMember.toString());
          }
        }
      }
    }
  }
  
  /**
   * Every parent-ref member needs a staging column, for both implementation types.
   */
  private void vldParentRefMemberIsNotBoundToStagingColumn() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiParentRef parentRef : level.getParentRefs()) {
        for (OdiRefMember parentRefMember : parentRef.getRefMembers()) {
          if (parentRefMember.getBoundStagingColumn() == null) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_PARENT_REF_MEMBER_IS_NOT_BOUND_TO_STAGING_COLUMN, this.dimension.getName(), level.getName(), 
                parentRefMember.toString());
          }
        }
      }
    }
  }
  
  /**
   * Every parent-ref member needs a target column. The datatype and ownership rules later skip
   * members that lack one.
   */
  private void vldParentRefMemberIsNotBoundToColumn() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiParentRef parentRef : level.getParentRefs()) {
        for (OdiRefMember parentRefMember : parentRef.getRefMembers()) {
          if (parentRefMember.getBoundColumn() == null) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_PARENT_REF_MEMBER_IS_NOT_BOUND_TO_COLUMN, 
                this.dimension.getName(), level.getName(), parentRefMember.toString());
          }
        }
      }
    }
  }
  
  /**
   * SNOWFLAKE only. Each bound level datastore needs a primary key. Unbound levels are left to the
   * level binding rule.
   */
  private void vldLevelBoundDatastoreDoesNotHavePrimaryKey() {
    if (dimension.getImplementationType().equals(OdiDimension.ImplementationType.SNOWFLAKE)) {
      for (OdiLevel level : dimension.getLevels()) {
        if (level.getBoundDataStore() != null && level.getBoundDataStore().getPrimaryKey() == null) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_BOUND_DATASTORE_DOES_NOT_HAVE_PRIMARY_KEY, this.dimension.getName(), 
              level.getBoundDataStore().getName(), level.getName());
        }
      }
    }
  }
  
  /**
   * STAR only. The dimension's own bound datastore needs a primary key; an unbound dimension is
   * skipped.
   */
  private void vldDimensionBoundDatastoreDoesNotHavePrimaryKey() {
    if (dimension.getImplementationType().equals(OdiDimension.ImplementationType.STAR) && dimension.getBoundDataStore() != null && 
        dimension.getBoundDataStore().getPrimaryKey() == null) {
      addValidationRecord(ValidationMessageHandle.DIMENSION_DIMENSION_BOUND_DATASTORE_DOES_NOT_HAVE_PRIMARY_KEY, this.dimension.getName(), 
          this.dimension.getBoundDataStore().getName());
    }
  }
  
  /**
   * Error columns must live in the expected error datastore: the dimension's for STAR, the level's
   * otherwise. Ownership is compared with equals on datastore objects, and a null expected
   * datastore skips the level.
   */
  private void vldLevelAttributeBoundErrorColumnNotOwnedByBoundErrorDatastore() {
    for (OdiLevel level : dimension.getLevels()) {
      OdiDataStore boundErrorDataStore = null;
      if (dimension.getImplementationType().equals(OdiDimension.ImplementationType.STAR)) {
        boundErrorDataStore = dimension.getBoundErrorDataStore();
      } else {
        boundErrorDataStore = level.getBoundErrorDataStore();
      }
      if (boundErrorDataStore != null) {
        for (OdiLevelAttribute attribute : level.getLevelAttributes()) {
          if (attribute.getBoundErrorColumn() != null && !attribute.getBoundErrorColumn().getDataStore().equals(boundErrorDataStore)) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_ATTRIBUTE_BOUND_ERROR_COLUMN_NOT_OWNED_BY_BOUND_ERROR_DATASTORE, this.dimension.getName(), 
                level.getName(), boundErrorDataStore.getQualifiedName(), attribute.getName(), attribute.getBoundErrorColumn().getName(),
                attribute.getBoundErrorColumn().getDataStore().getQualifiedName());
          }
        }
      }
    }
  }
  
  /**
   * Staging ownership is always checked per level. Unlike the target and error variants, it
   * compares qualified names rather than datastore objects.
   */
  private void vldLevelAttributeBoundStagingColumnNotOwnedByBoundStagingDatastore() {
    for (OdiLevel level : dimension.getLevels()) {
      if (level.getBoundStagingDataStore() != null) {
        String boundStagingDatastoreName = level.getBoundStagingDataStore().getQualifiedName();
        String anotherBoundStagingDatastoreName = null;
        for (OdiLevelAttribute attribute : level.getLevelAttributes()) {
          if (attribute.getBoundStagingColumn() != null) {
            anotherBoundStagingDatastoreName = attribute.getBoundStagingColumn().getDataStore().getQualifiedName();
            if (!boundStagingDatastoreName.equals(anotherBoundStagingDatastoreName)) {
              addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_ATTRIBUTE_BOUND_STAGING_COLUMN_NOT_OWNED_BY_BOUND_STAGING_DATASTORE, this.dimension.getName(), 
                  level.getName(), level.getBoundStagingDataStore().getQualifiedName(), attribute.getName(), attribute.getBoundStagingColumn().getName(),
                  anotherBoundStagingDatastoreName);
            }
          }
        }
      }
    }
  }
  
  /**
   * The expected owner is the dimension's datastore for STAR and the level's datastore otherwise.
   * A null owner skips the level, which is left to the unbound-datastore rules.
   */
  private void vldLevelAttributeBoundColumnNotOwnedByBoundDatastore() {
    for (OdiLevel level : dimension.getLevels()) {
      OdiDataStore boundDataStore = null;
      if (dimension.getImplementationType().equals(OdiDimension.ImplementationType.STAR)) {
        boundDataStore = dimension.getBoundDataStore();
      } else {
        boundDataStore = level.getBoundDataStore();
      }
      if (boundDataStore != null) {
        for (OdiLevelAttribute attribute : level.getLevelAttributes()) {
          if (attribute.getBoundColumn() != null && !attribute.getBoundColumn().getDataStore().equals(boundDataStore)) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_ATTRIBUTE_BOUND_COLUMN_NOT_OWNED_BY_BOUND_DATASTORE, this.dimension.getName(), 
                level.getName(), boundDataStore.getQualifiedName(), attribute.getName(), attribute.getBoundColumn().getName(),
                attribute.getBoundColumn().getDataStore().getQualifiedName());
          }
        }
      }
    }
  }
  
  /**
   * Every attribute of every level needs an error column; this rule only runs when an orphan
   * option is set.
   */
  private void vldLevelAttributeIsNotBoundToErrorColumn() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute attribute : level.getLevelAttributes()) {
        if (attribute.getBoundErrorColumn() == null) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_ATTRIBUTE_IS_NOT_BOUND_TO_ERROR_COLUMN, this.dimension.getName(), 
              level.getName(), attribute.getName());
        }
      }
    }
  }
  
  /**
   * Every attribute needs a staging column, for both implementation types.
   */
  private void vldLevelAttributeIsNotBoundToStagingColumn() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute attribute : level.getLevelAttributes()) {
        if (attribute.getBoundStagingColumn() == null) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_ATTRIBUTE_IS_NOT_BOUND_TO_STAGING_COLUMN, this.dimension.getName(), 
              level.getName(), attribute.getName());
        }
      }
    }
  }
  
  /**
   * Every attribute needs a target column; the ownership and datatype rules skip attributes that
   * lack one.
   */
  private void vldLevelAttributeIsNotBoundToColumn() {
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute attribute : level.getLevelAttributes()) {
        if (attribute.getBoundColumn() == null) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_ATTRIBUTE_IS_NOT_BOUND_TO_COLUMN, this.dimension.getName(), 
              level.getName(), attribute.getName());
        }
      }
    }
  }
  
  /**
   * SNOWFLAKE only, since in STAR the error datastore belongs to the dimension and is checked by
   * the dimension rule below.
   */
  private void vldLevelIsNotBoundToErrorDatastore() {
    if  (dimension.getImplementationType().equals(OdiDimension.ImplementationType.SNOWFLAKE)) {
      for (OdiLevel level : dimension.getLevels()) {
        if (level.getBoundErrorDataStore() == null) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_IS_NOT_BOUND_TO_ERROR_DATASTORE, this.dimension.getName(), level.getName());
        }
      }
    }
  }
  
  /**
   * STAR only. The dimension itself must be bound to an error datastore.
   */
  private void vldDimensionIsNotBoundToErrorDatastore() {
    if  (dimension.getImplementationType().equals(OdiDimension.ImplementationType.STAR)) {
      if (dimension.getBoundErrorDataStore() == null) {
        addValidationRecord(ValidationMessageHandle.DIMENSION_DIMENSION_IS_NOT_BOUND_TO_ERROR_DATASTORE, this.dimension.getName());
      }
    }
  }
  
  /**
   * A staging datastore is required on every level, whatever the implementation type.
   */
  private void vldLevelIsNotBoundToStagingDatastore() {
    for (OdiLevel level : dimension.getLevels()) {
      if (level.getBoundStagingDataStore() == null) {
        addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_IS_NOT_BOUND_TO_STAGING_DATASTORE, this.dimension.getName(), level.getName());
      }
    }
  }
  
  /**
   * SNOWFLAKE only. Each level must have its own bound datastore.
   */
  private void vldLevelIsNotBoundToDatastore() {
    if  (dimension.getImplementationType().equals(OdiDimension.ImplementationType.SNOWFLAKE)) {
      for (OdiLevel level : dimension.getLevels()) {
        if (level.getBoundDataStore() == null) {
          addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_IS_NOT_BOUND_TO_DATASTORE, this.dimension.getName(), level.getName());
        }
      }
    }
  }
  
  /**
   * STAR only. The dimension itself must be bound to a datastore.
   */
  private void vldDimensionIsNotBoundToDatastore() {
    if  (dimension.getImplementationType().equals(OdiDimension.ImplementationType.STAR)) {
      if (dimension.getBoundDataStore() == null) {
        addValidationRecord(ValidationMessageHandle.DIMENSION_DIMENSION_IS_NOT_BOUND_TO_DATASTORE, this.dimension.getName());
      }
    }
  }
  
  /**
   * Structural checks that read no bindings. They run first, so their records lead the returned
   * list.
   */
  private void validateBasicStructures() {
    vldDimensionDoesNotHaveLevels();
    vldLevelDoesNotHaveAttributes();
    vldHierarchyContainsOneLevelOrNoLevel();
    vldDimensionDoesNotHaveHierarchy();
    vldLevelDoesNotHaveNaturalKey();
    vldLevelDoesNotHaveUpdatableAttributes();
    vldCyclicalParentRef();
    vldLevelInParentRefIsNotOwnedByHierarchy();
    vldLevelSkAkSetTheSameAttribute();
  }
  
  /**
   * A level's surrogate key attribute must not also be one of its natural-key members. Each such
   * member adds a record.
   */
  private void vldLevelSkAkSetTheSameAttribute() {
    for (OdiLevel level : dimension.getLevels()) {
      List<OdiNaturalKeyMember> naturalKeyMembers = level.getNaturalKeyMembers();
      OdiLevelAttribute surrogateKeyMember = level.getSurrogateKeyAttribute();
      if (naturalKeyMembers.size() != 0 && surrogateKeyMember != null) {
        for (OdiNaturalKeyMember naturalKeyMember : naturalKeyMembers) {
          if (surrogateKeyMember.equals(naturalKeyMember.getLevelAttribute())) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_AK_SK_SET_SAME_ATTRIBUTE, this.dimension.getName(), 
                level.getName(), surrogateKeyMember.getName());
          }
        }
      }
    }
  }
  
  /**
   * For each hierarchy member with a parent reference, the referenced parent level must itself be
   * a participating level of the same hierarchy.
   */
  private void vldLevelInParentRefIsNotOwnedByHierarchy() {
    for (OdiHierarchy hier : dimension.getHierarchies()) {
      for (OdiHierarchyMember member : hier.getHierarchyMembers()) {
        OdiParentRef parentRef = member.getParentRef();
        if (parentRef != null) {
          OdiLevel parentLevel = parentRef.getReferencedParentLevel();
          if (parentLevel != null) {
            List<OdiLevel> participatingLevels = hier.getParticipatingLevels();
            if (!participatingLevels.contains(parentLevel)) {
              addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_IN_PARENT_REF_IS_NOT_OWNED_BY_HIERARCHY, this.dimension.getName(), 
                  hier.getName(), parentRef.getLevel().getName(), parentRef.getName(), parentLevel.getName());
            }
          }
        }
      }
    }
  }
  
  /**
   * Detects a cycle among parent references with Kahn's topological sort. Each reference is an
   * edge from its child level to its parent level; in-edges are keyed by the parent and out-edges
   * by the child.
   */
  private void vldCyclicalParentRef() {
    List<OdiLevel> levels = dimension.getLevels();
    List<OdiParentRef> parentRefs = new ArrayList<OdiParentRef>();
    for (OdiLevel level : levels) {
      parentRefs.addAll(level.getParentRefs());
    }
    // LinkedHashMap keeps the order of first appearance. The edge lists are emptied later, so they
    // are built fresh here rather than taken from the model.
    Map<OdiLevel, List<OdiParentRef>> inEdgesMap = new LinkedHashMap<OdiLevel, List<OdiParentRef>>();
    Map<OdiLevel, List<OdiParentRef>> outEdgesMap = new LinkedHashMap<OdiLevel, List<OdiParentRef>>();
    for (OdiParentRef pRef : parentRefs) {
      OdiLevel childLevel = pRef.getLevel();
      OdiLevel parentLevel = pRef.getReferencedParentLevel();
      List<OdiParentRef> inEdges = inEdgesMap.get(parentLevel);
      if (inEdges == null) {
        inEdges = new ArrayList<OdiParentRef>();
        inEdgesMap.put(parentLevel, inEdges);
      }
      inEdges.add(pRef);
      List<OdiParentRef> outEdges = outEdgesMap.get(childLevel);
      if (outEdges == null) {
        outEdges = new ArrayList<OdiParentRef>();
        outEdgesMap.put(childLevel, outEdges);
      }
      outEdges.add(pRef);
    }
    
    OdiParentRef badParentRef = null;
    // cycle detection algorithm
    HashSet<OdiLevel> S = new LinkedHashSet<OdiLevel>();
    // Seeds the ready set with levels that no reference points to as a parent. Example: with
    // day->month->year, only day is seeded.
    for (OdiLevel level : levels) {
      List<OdiParentRef> inResult = inEdgesMap.get(level);
      if (inResult == null) {
        inResult = new ArrayList<OdiParentRef>();
      }
      if (inResult.size() == 0) {
        S.add(level);
      }
    }
    ArrayList<OdiLevel> L = new ArrayList<OdiLevel>();
    // Each taken level's out-edges are deleted from both maps, and a parent whose in-edges run out
    // becomes ready. In the example, day frees month, then month frees year, leaving every in-edge
    // list empty.
    while (!S.isEmpty()) {
      OdiLevel n = S.iterator().next();
      S.remove(n);
      L.add(n);
      List<OdiParentRef> outResult = outEdgesMap.get(n);
      if (outResult == null) {
        outResult = new ArrayList<OdiParentRef>();
      }
      for (Iterator<OdiParentRef> it = outResult.iterator(); it.hasNext();) {
        OdiParentRef e = it.next();
        OdiLevel m = e.getReferencedParentLevel();
        // remove edge n to m
        it.remove();
        List<OdiParentRef> edges = inEdgesMap.get(m);
        if (edges != null) {
          edges.remove(e);
        }
        List<OdiParentRef> inResult = inEdgesMap.get(m);
        if (inResult == null) {
          inResult = new ArrayList<OdiParentRef>();
        }
        if (inResult.isEmpty()) {
          S.add(m);
        }
      }
    }
    
    // Any level still holding in-edges lies on a cycle or is reachable from one. Example: if A's
    // parent is B and B's parent is A, neither is seeded and both keep an in-edge. The first
    // remaining edge of the first such level in dimension order is reported, and only one record
    // is added however many cycles exist.
    boolean cycle = false;
    for (OdiLevel level : levels) {
      List<OdiParentRef> cycleResult = inEdgesMap.get(level);
      if (cycleResult == null) {
        cycleResult = new ArrayList<OdiParentRef>();
      }
      if (!cycleResult.isEmpty()) {
        cycle = true;
        badParentRef = cycleResult.get(0);
        break;
      }
    }
    if (cycle) {
      addValidationRecord(ValidationMessageHandle.DIMENSION_CYCLICAL_PARENT_REF, dimension.getName(), badParentRef.getName());
    }
  }

  /**
   * Counts attributes that are neither surrogate nor natural key. Example: a level holding only ID
   * (natural key) and SK (surrogate key) counts 0 and is reported. An empty level is reported here
   * as well, alongside the no-attributes record.
   */
  private void vldLevelDoesNotHaveUpdatableAttributes() {
    for (OdiLevel level : dimension.getLevels()) {
      int totalUpdatableAttributes = 0;
      for (OdiLevelAttribute attribute : level.getLevelAttributes()) {
        if (!attribute.isSurrogateKeyAttr() && !attribute.isNaturalKeyAttr()) {
          totalUpdatableAttributes++;
        }
      }
      if (totalUpdatableAttributes == 0) {
        addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_DOES_NOT_HAVE_UPDATABLE_ATTRIBUTES, this.dimension.getName(), level.getName());
      }
    }
  }

    /**
     * Each level needs at least one natural-key attribute; the first one found ends the scan.
     */
    private void vldLevelDoesNotHaveNaturalKey() {
        for (OdiLevel level : dimension.getLevels()) {
            boolean hasNatualKey= false;
            for (OdiLevelAttribute attribute : level.getLevelAttributes()) {
                if (attribute.isNaturalKeyAttr()) {
                    hasNatualKey = true;
                    break;
                }
            }
            if (!hasNatualKey) {
                addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_DOES_NOT_HAVE_NATURAL_KEY, this.dimension.getName(), level.getName());
            }
        }
    }

    /**
     * A single-level dimension needs no hierarchy. With two or more levels and no hierarchy, one
     * record is added; a dimension with no levels is reported by the level rule instead.
     */
    private void vldDimensionDoesNotHaveHierarchy() {
        if (dimension.getHierarchies().isEmpty() && dimension.getLevels().size() > 1) {
            addValidationRecord(ValidationMessageHandle.DIMENSION_DIMENSION_DOES_NOT_HAVE_HIERARCHY, this.dimension.getName());
        }
    }

    /**
     * Hierarchies with zero or one member are reported, one record per hierarchy.
     */
    private void vldHierarchyContainsOneLevelOrNoLevel() {
        for (OdiHierarchy hierarchy : dimension.getHierarchies()) {
            if (hierarchy.getHierarchyMembers().size() < 2) {
                addValidationRecord(ValidationMessageHandle.DIMENSION_HIERARCHY_CONTAINS_ONE_LEVEL_OR_NO_LEVEL, this.dimension.getName(), hierarchy.getName());
            }
        }
    }

    private void vldLevelDoesNotHaveAttributes() {
        for (OdiLevel level : dimension.getLevels()) {
            if (level.getLevelAttributes().isEmpty()) {
                addValidationRecord(ValidationMessageHandle.DIMENSION_LEVEL_DOES_NOT_HAVE_ATTRIBUTES, this.dimension.getName(), level.getName());
            }
        }
    }

  /**
   * A dimension with no levels gets one record, and every per-level rule then adds nothing.
   */
  private void vldDimensionDoesNotHaveLevels() {
    if (dimension.getLevels().isEmpty()) {
      addValidationRecord(ValidationMessageHandle.DIMENSION_DOES_NOT_HAVE_LEVELS, this.dimension.getName());
    }
  }

  /**
   * Adds the staging bindings of this level's attributes and ref members to the shared
   * column-usage map. This runs for every implementation type, after the target and error passes.
   */
  private void checkStgColumnIsBoundByMultipleAttributes(OdiLevel level, HashMap<OdiColumn, ArrayList<Object>> map) {
    for (OdiLevelAttribute attribute : level.getLevelAttributes()) {
      OdiColumn stgColumn = attribute.getBoundStagingColumn();
      if (stgColumn != null) {
        updateColumnUsageMap(map, stgColumn, attribute);
      }
    }
    for (OdiParentRef ref : level.getParentRefs()) {
      for (OdiRefMember member : ref.getRefMembers()) {
        OdiColumn stgColumn = member.getBoundStagingColumn();
        if (stgColumn != null) {
          updateColumnUsageMap(map, stgColumn, member);
        }
      }
    }
  }

  /**
   * SNOWFLAKE: adds the target and error columns of attributes and ref members level by level. Ref
   * members are added without the shared-key filter that the STAR pass applies.
   */
  private void checkColumnIsBoundByMultipleAttributesForSnowflake(HashMap<OdiColumn, ArrayList<Object>> map) {
    for (OdiLevel level : dimension.getLevels()) {
      checkTgtAndErrColumnIsBoundByMultipleAttributesForOneLevel(level, map);
      for (OdiParentRef ref : level.getParentRefs()) {
        for (OdiRefMember member : ref.getRefMembers()) {
          OdiColumn tgtColumn = member.getBoundColumn();
          if (tgtColumn != null) {
            updateColumnUsageMap(map, tgtColumn, member);
          }
          OdiColumn errColumn = member.getBoundErrorColumn();
          if (errColumn != null) {
            updateColumnUsageMap(map, errColumn, member);
          }
        }
      }
    }
  }

  /**
   * STAR: all attribute bindings are added first in a separate loop. This lets the filter in
   * shouldAddParentRefToMap see every attribute binding before any ref member is considered,
   * whatever the level order.
   */
  private void checkColumnIsBoundByMultipleAttributesForStar(HashMap<OdiColumn, ArrayList<Object>> map) {
    for (OdiLevel level : dimension.getLevels()) {
      checkTgtAndErrColumnIsBoundByMultipleAttributesForOneLevel(level, map);
    }
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiParentRef ref : level.getParentRefs()) {
        for (OdiRefMember member : ref.getRefMembers()) {
          OdiColumn memberTgtColumn = member.getBoundColumn();
          if (memberTgtColumn != null && shouldAddParentRefToMap(map, member, memberTgtColumn)) {
            updateColumnUsageMap(map, memberTgtColumn, member);
          }

          OdiColumn memberErrColumn = member.getBoundErrorColumn();
          if (memberErrColumn != null && shouldAddParentRefToMap(map, member, memberErrColumn)) {
            updateColumnUsageMap(map, memberErrColumn, member);
          }
        }
      }
    }
  }

  /**
   * Adds the target and error columns of one level's attributes. An attribute bound to the same
   * column for both is listed only once, because of the duplicate check in updateColumnUsageMap.
   */
  private void checkTgtAndErrColumnIsBoundByMultipleAttributesForOneLevel(OdiLevel level, HashMap<OdiColumn, ArrayList<Object>> map) {
    for (OdiLevelAttribute attribute : level.getLevelAttributes()) {
      OdiColumn tgtColumn = attribute.getBoundColumn();
      if (tgtColumn != null) {
        updateColumnUsageMap(map, tgtColumn, attribute);
      }
      OdiColumn errColumn = attribute.getBoundErrorColumn();
      if (errColumn != null) {
        updateColumnUsageMap(map, errColumn, attribute);
      }
    }
  }

  /**
   * Creates the list on first use and appends the user only if it is not already present, so a
   * list's size counts distinct users. Example: attribute A bound to column C as target and as
   * error adds A once; when B is added later, the size becomes 2.
   */
  private void updateColumnUsageMap(HashMap<OdiColumn, ArrayList<Object>> map, OdiColumn column, Object attribute) {
    if (!map.containsKey(column)) {
      map.put(column, new ArrayList<Object>());
    }
    if (!map.get(column).contains(attribute)) {
      map.get(column).add(attribute);
    }
  }

  /**
   * Returns false when the column is already used by the member's parent key attribute, or by
   * another member with the same parent key attribute. A ref member that shares its key's column
   * is therefore not counted as a second user.
   */
  private boolean shouldAddParentRefToMap(HashMap<OdiColumn, ArrayList<Object>> map, OdiRefMember member, OdiColumn column) {
    ArrayList<Object> list = map.get(column);
    if (list != null) {
      for (Object obj : list) {
        if (obj instanceof OdiLevelAttribute) {
          // if same level attribute, dont process
          if (member.getParentKeyAttribute().equals(obj)) {
            return false;
          }
        } else if (obj instanceof OdiRefMember) {
          if (member.getParentKeyAttribute().equals(((OdiRefMember) obj).getParentKeyAttribute())) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Builds one map from each column to its distinct users across target, error and staging
   * bindings, then reports every column with two or more users. Implementation types other than
   * STAR and SNOWFLAKE get only the staging pass.
   */
  private void vldOneColumnIsBoundByMultipleAttributes() {
    HashMap<OdiColumn, ArrayList<Object>> map = new HashMap<OdiColumn, ArrayList<Object>>();
    if (dimension.getImplementationType() == OdiDimension.ImplementationType.STAR) {
      checkColumnIsBoundByMultipleAttributesForStar(map);

    } else if (dimension.getImplementationType() == OdiDimension.ImplementationType.SNOWFLAKE) {
      checkColumnIsBoundByMultipleAttributesForSnowflake(map);
    }
    for (OdiLevel level : this.dimension.getLevels()) {
      checkStgColumnIsBoundByMultipleAttributes(level, map);
    }
    parseColumnUsageMap(map);
  }

  /**
   * HashMap iteration order is not insertion order, so the order of these records can vary between
   * runs.
   */
  private void parseColumnUsageMap(HashMap<OdiColumn, ArrayList<Object>> map) {
    for (OdiColumn col : map.keySet()) {
      ArrayList<Object> list = map.get(col);
      // Each column with at least two users gets one record listing them. Example: two levels
      // binding the same column give "L1.ID, L2.ID"; ref members appear as
      // level.reference.parentKeyName.
      if (list.size() >= 2) {
        StringBuilder attrString = new StringBuilder();
        for (Object obj : list) {
          if (attrString.length() != 0) {
            attrString.append(", ");
          }
          if (obj instanceof OdiLevelAttribute) {
            OdiLevelAttribute attr = (OdiLevelAttribute) obj;
            attrString.append(attr.getLevel().getName() + "." + attr.getName());
          } else if (obj instanceof OdiRefMember) {
            OdiRefMember mem = (OdiRefMember) obj;
            attrString.append(mem.getParentRef().getLevel().getName() + "." + mem.getParentRef().getName() + "." +
                              DimensionHelper.getParentKeyAttributeName(mem));
          }
        }
        addValidationRecord(ValidationMessageHandle.MULTIPLE_ATTRIBUTES_BIND_ONE_COLUMN, col.getDataStore().getName(),
                            col.getName(), attrString);
      }
    }
  }

  /**
   * Every record carries the dimension as its object, the message handle, and the arguments in the
   * order the message expects.
   */
  private void addValidationRecord(ValidationMessageHandle messageHandle, Object... args) {
    this.records.add(new ValidationRecord(this.dimension, messageHandle, args));
  }

  private boolean convertedDatatypeSizesAreEqual(IDataType.ConvertedDataType levelAttribute, IDataType.ConvertedDataType boundAttribute) {
    return getConvertedDatatypeSize(levelAttribute) == getConvertedDatatypeSize(boundAttribute);
  }

  private boolean convertedDatatypeScalesAreEqual(IDataType.ConvertedDataType levelAttribute, IDataType.ConvertedDataType boundAttribute) {
    return getConvertedDatatypeScale(levelAttribute) == getConvertedDatatypeScale(boundAttribute);
  }

  private int getConvertedDatatypeSize(IDataType.ConvertedDataType convertedAttribute) {
    return convertedAttribute.expression1 == null ? 0 : convertedAttribute.expression1.intValue();
  }

  private int getConvertedDatatypeScale(IDataType.ConvertedDataType convertedAttribute) {
    return convertedAttribute.expression2 == null ? 0 : convertedAttribute.expression2.intValue();
  }

  /**
   * Converts the attribute's datatype into the given technology using the attribute's size and
   * scale. Callers check first that the datatype is non-null.
   */
  private IDataType.ConvertedDataType convertDatatype(OdiTechnology levelAttrTopo, OdiLevelAttribute odiLevelAttribute) {
    return odiLevelAttribute.getDataType()
      .getConvertedDataType(levelAttrTopo, odiLevelAttribute.getSize(), odiLevelAttribute.getScale());
  }

  /**
   * Column overload; it passes the column's length as the size.
   */
  private IDataType.ConvertedDataType convertDatatype(OdiTechnology levelAttrTopo, OdiColumn boundColumn) {
    return boundColumn.getDataType()
      .getConvertedDataType(levelAttrTopo, boundColumn.getLength(), boundColumn.getScale());
  }

  /**
   * The technology of the attribute's own data type, used as the common target for both sides of a
   * datatype comparison.
   */
  private OdiTechnology getLevelAttributeTechnology(OdiLevelAttribute odiLevelAttribute) {
    return odiLevelAttribute.getDataType().getTechnology();
  }

  /**
   * Counts surrogate key attributes across all levels, and any count above zero returns true.
   * Example: a single surrogate key in any one level is enough to run the primary-key rules for
   * the whole dimension.
   */
  private boolean hasSurrogateIdentifier() {
    int totalSurrogateIdentifier = 0;
    for (OdiLevel level : dimension.getLevels()) {
      for (OdiLevelAttribute attribute : level.getLevelAttributes()) {
        if (attribute.isSurrogateKeyAttr()) {
          totalSurrogateIdentifier++;
        }
      }
    }
    if (totalSurrogateIdentifier > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * False only when both the invalid-parent and null-parent options are NONE; setting either one
   * turns on the orphan rules.
   */
  private boolean isOrphan() {
    if (dimension.getInvalidParentOption().equals(OdiDimension.OrphanRowOption.NONE) && 
          dimension.getNullParentOption().equals(OdiDimension.OrphanRowOption.NONE)) {
      return false;
    } else {
      return true;
    }
  }
}
