/*
 * Defines a fixed catalogue of validation message handles for load plans, dimensions and cubes,
 * each a static instance built from a dotted message key. Every instance resolves its text from
 * the one bundle named by getBundleBaseName. getType reads a companion entry formed by appending
 * ".TYPE" to the key. ValidationRecord in this package holds one of these handles with its
 * arguments, turns that TYPE value into its Type enum and passes the handle to the message
 * builder. Each key therefore needs both a text entry and a TYPE entry in the bundle.
 */
package oracle.odi.domain.validation;

import oracle.odi.internal.util.MessageHandle;

/**
 * The class is final and its only constructor is private, so the set of handles is exactly the
 * static fields below. Adding a message means adding a field here plus its key and its TYPE entry
 * in the bundle.
 */
public final class ValidationMessageHandle extends MessageHandle {

	/**
	 * Shared by every handle in this class, so all keys declared below must resolve in this single
	 * bundle, whatever their prefix.
	 */
	private static final String BUNDLE_BASE_NAME = "oracle.odi.domain.resources.messages";

	/**
	 * Keys in this group share the prefix consistencyService.loadPlan. The bundle is searched by
	 * the key string, not by the constant name. For example, LOAD_PLAN_EXCEPTION_ISNT_USED needs
	 * the entries consistencyService.loadPlan.exceptionIsntUsed and
	 * consistencyService.loadPlan.exceptionIsntUsed.TYPE.
	 */
	public static final ValidationMessageHandle LOAD_PLAN_EXCEPTION_ISNT_USED = new ValidationMessageHandle(
			"consistencyService.loadPlan.exceptionIsntUsed");

	public static final ValidationMessageHandle LOAD_PLAN_CONTEXT_DOESNT_EXIST = new ValidationMessageHandle(
			"consistencyService.loadPlan.contextDoesntExist");

	public static final ValidationMessageHandle LOAD_PLAN_MISSED_SCENARIO_VARIABLE = new ValidationMessageHandle(
			"consistencyService.loadPlan.missedScenarioVariable");
	
	public static final ValidationMessageHandle LOAD_PLAN_SCENARIO_HAS_NEWER_VERSION = new ValidationMessageHandle(
			"consistencyService.loadPlan.scenarioHasNewerVersion");

	public static final ValidationMessageHandle LOAD_PLAN_SCENARIO_WASNT_FOUND = new ValidationMessageHandle(
			"consistencyService.loadPlan.scenarioWasntFound");

	public static final ValidationMessageHandle LOAD_PLAN_DIFFERENT_VARIABLE_SQL = new ValidationMessageHandle(
			"consistencyService.loadPlan.differentVariableSql");

	public static final ValidationMessageHandle LOAD_PLAN_MAPPING_IS_MISSED = new ValidationMessageHandle(
			"consistencyService.loadPlan.mappingIsMissed");

	public static final ValidationMessageHandle LOAD_PLAN_LOGICAL_AGENT_DOESNT_EXIST = new ValidationMessageHandle(
			"consistencyService.loadPlan.logicalAgentDoesntExist");

	public static final ValidationMessageHandle LOAD_PLAN_VARIABLE_TYPE_MISMATCH = new ValidationMessageHandle(
			"consistencyService.loadPlan.variableTypeMismatch");

	public static final ValidationMessageHandle LOAD_PLAN_DIFFERENT_LOGICAL_SCHEMA = new ValidationMessageHandle(
			"consistencyService.loadPlan.differentLogicalSchema");
	
	public static final ValidationMessageHandle LOAD_PLAN_REFRESH_WITHOUT_SQL = new ValidationMessageHandle(
			"consistencyService.loadPlan.refreshWithoutSql");
	
    /**
     * The key suffix here differs from the constant name (missedLoadPlanVariable rather than
     * missedVariable), so search the bundle by the key string when editing the text.
     */
    public static final ValidationMessageHandle LOAD_PLAN_MISSED_VARIABLE = new ValidationMessageHandle(
    		"consistencyService.loadPlan.missedLoadPlanVariable");
    
    /**
     * Likewise the key reads couldNotValidateVariableSql while the constant name leaves out the
     * variable part.
     */
    public static final ValidationMessageHandle LOAD_PLAN_COULD_NOT_VALIDATE_SQL = new ValidationMessageHandle(
    		"consistencyService.loadPlan.couldNotValidateVariableSql");
    
    /**
     * These binding handles use the plain dimension. prefix, the same one as the dimension
     * validation block further down. A new dimension key has to stay distinct from the keys in
     * both places.
     */
    public static final ValidationMessageHandle DIMENSION_INCONSISTENT_COLUMN_BINDING = new ValidationMessageHandle(
    		"dimension.inconsistentBoundColumn");
    
    public static final ValidationMessageHandle DIMENSION_INCONSISTENT_ERROR_COLUMN_BINDING = new ValidationMessageHandle(
    		"dimension.inconsistentBoundErrorColumn");
    
    public static final ValidationMessageHandle DIMENSION_INCONSISTENT_STAGING_COLUMN_BINDING = new ValidationMessageHandle(
    		"dimension.inconsistentBoundStagingColumn");
    
    public static final ValidationMessageHandle DIMENSION_INCONSISTENT_PARENT_REF_MEMBER_BINDING = new ValidationMessageHandle(
            "dimension.inconsistentBoundParentRefMember");
    
    public static final ValidationMessageHandle DIMENSION_HIERARCHY_LEVEL_ORDERING_FAULT = new ValidationMessageHandle(
    		"dimension.hierarchyLevelOrderingFault");
    
    public static final ValidationMessageHandle DIMENSION_HIERARCHY_MEMBER_FAULT = new ValidationMessageHandle(
    		"dimension.hierarchyMemberFault");

	/**
	 * Cube keys use the cube. prefix. The arguments a ValidationRecord was built with are passed
	 * along with the handle to ErrorMessageUtils.buildErrorMessage when the text is produced.
	 */
	public static final ValidationMessageHandle CUBE_NOT_DEFINE_REFERENCING_DIMENSIONS = new ValidationMessageHandle(
			"cube.notDefineReferencingDimension");

	public static final ValidationMessageHandle CUBE_NOT_DEFINE_MEASURES = new ValidationMessageHandle(
			"cube.notDefineMeasures");

	public static final ValidationMessageHandle CUBE_NOT_ASSOCIATED_WITH_LEVEL = new ValidationMessageHandle(
			"cube.notAssociatedWithLevel");
	
	public static final ValidationMessageHandle CUBE_REFERENCE_TO_INVALID_DIMENSION = new ValidationMessageHandle(
			"cube.referenToInvalidDimension");
	
	public static final ValidationMessageHandle CUBE_DIMENSION_REFERENCE_NOT_SET_UNIQUE_ROLE = new ValidationMessageHandle(
			"cube.dimensionReferenceNotSetUniqueRole");
	
	/**
	 * Binding checks come in pairs, one for the main datastore or column and one for the error
	 * one, e.g. CUBE_NOT_BOUND_TO_DATASTORE and CUBE_NOT_BOUND_TO_ERROR_DATASTORE. Each member of
	 * a pair has its own key and TYPE entry, so the two can carry different Type values.
	 */
	public static final ValidationMessageHandle CUBE_NOT_BOUND_TO_DATASTORE = new ValidationMessageHandle(
	        "cube.notBoundToDataStore");
	
    public static final ValidationMessageHandle CUBE_NOT_BOUND_TO_ERROR_DATASTORE = new ValidationMessageHandle(
            "cube.notBoundToErrorDataStore");
    
    public static final ValidationMessageHandle CUBE_MEASURE_NOT_BOUND_TO_COLUMN = new ValidationMessageHandle(
            "cube.measureNotBoundToColumn");
    
    public static final ValidationMessageHandle CUBE_MEASURE_NOT_BOUND_TO_ERROR_COLUMN = new ValidationMessageHandle(
            "cube.measureNotBoundToErrorColumn");
    
    public static final ValidationMessageHandle CUBE_MEASURE_INCONSISTENT_COLUMN_BINDING = new ValidationMessageHandle(
            "cube.measureInconsistentColumnBinding");
    
    public static final ValidationMessageHandle CUBE_MEASURE_INCONSISTENT_ERROR_COLUMN_BINDING = new ValidationMessageHandle(
            "cube.measureInconsistentErrorColumnBinding"); 
    
    /**
     * Key reference handles follow the same main and error pairing, with an extra handle for a
     * missing surrogate key reference.
     */
    public static final ValidationMessageHandle CUBE_NO_KEY_REFERENCE = new ValidationMessageHandle(
            "cube.noKeyReference");
    
    public static final ValidationMessageHandle CUBE_NO_SURROGATE_KEY_REFERENCE = new ValidationMessageHandle(
            "cube.noSurrogateKeyReference");
    
    public static final ValidationMessageHandle CUBE_KEY_REFERENCE_NOT_BOUND_TO_COLUMN = new ValidationMessageHandle(
            "cube.keyReferenceNotBoundToColumn");
    
    public static final ValidationMessageHandle CUBE_KEY_REFERENCE_NOT_BOUND_TO_ERROR_COLUMN = new ValidationMessageHandle(
            "cube.keyReferenceNotBoundToErrorColumn");
    
    public static final ValidationMessageHandle CUBE_KEY_REFERENCE_INCONSISTENT_COLUMN_BINDING = new ValidationMessageHandle(
            "cube.keyReferenceInconsistentColumnBinding");
    
    public static final ValidationMessageHandle CUBE_KEY_REFERENCE_INCONSISTENT_ERROR_COLUMN_BINDING = new ValidationMessageHandle(
            "cube.keyReferenceInconsistentErrorColumnBinding");
    
    public static final ValidationMessageHandle CUBE_MULTIPLE_COLUMN_BINDINGS = new ValidationMessageHandle(
            "cube.multipleColumnBindings");
    
    public static final ValidationMessageHandle CUBE_MULTIPLE_ERROR_COLUMN_BINDINGS = new ValidationMessageHandle(
            "cube.multipleErrorColumnBindings");
    
    public static final ValidationMessageHandle CUBE_NO_PK_FK_CONSTRAINT = new ValidationMessageHandle(
            "cube.noPkFkConstraint");

    /*----------------------------------------------------------------------------
    Dimension Validation
    ----------------------------------------------------------------------------*/    
    
    public static final ValidationMessageHandle DIMENSION_DOES_NOT_HAVE_LEVELS = new ValidationMessageHandle("dimension.dimensionDoesNotHaveLevels");
    
    public static final ValidationMessageHandle DIMENSION_LEVEL_DOES_NOT_HAVE_ATTRIBUTES = new ValidationMessageHandle("dimension.levelDoesNotHaveAttributes");
    
    public static final ValidationMessageHandle DIMENSION_HIERARCHY_CONTAINS_ONE_LEVEL_OR_NO_LEVEL = new ValidationMessageHandle("dimension.hierarchyContainsOneLevelOrNoLevel");
    
    public static final ValidationMessageHandle DIMENSION_DIMENSION_DOES_NOT_HAVE_HIERARCHY = new ValidationMessageHandle("dimension.dimensionDoesNotHaveHierarchy");
    
    public static final ValidationMessageHandle DIMENSION_LEVEL_DOES_NOT_HAVE_NATURAL_KEY = new ValidationMessageHandle("dimension.levelDoesNotHaveNaturalKey");
    
    public static final ValidationMessageHandle DIMENSION_LEVEL_DOES_NOT_HAVE_UPDATABLE_ATTRIBUTES = new ValidationMessageHandle("dimension.levelDoesNotHaveUpdatableAttributes");
    
    public static final ValidationMessageHandle DIMENSION_CYCLICAL_PARENT_REF = new ValidationMessageHandle("dimension.cyclicalParentRef");
   
    public static final ValidationMessageHandle DIMENSION_LEVEL_IN_PARENT_REF_IS_NOT_OWNED_BY_HIERARCHY = new ValidationMessageHandle("dimension.levelInParentRefIsNotOwnedByHierarchy");
    
    /**
     * Here the constant name abbreviates while the key spells the roles out as
     * surrogateKeyNaturalKeySetTheSameAttribute, so the two names do not line up word for word.
     */
    public static final ValidationMessageHandle DIMENSION_LEVEL_AK_SK_SET_SAME_ATTRIBUTE = new ValidationMessageHandle("dimension.surrogateKeyNaturalKeySetTheSameAttribute");
    
    public static final ValidationMessageHandle DIMENSION_DIMENSION_IS_NOT_BOUND_TO_DATASTORE = new ValidationMessageHandle("dimension.dimensionIsNotBoundToDatastore");
    
    public static final ValidationMessageHandle DIMENSION_LEVEL_IS_NOT_BOUND_TO_DATASTORE = new ValidationMessageHandle("dimension.levelIsNotBoundToDatastore");
    
    public static final ValidationMessageHandle DIMENSION_LEVEL_IS_NOT_BOUND_TO_STAGING_DATASTORE = new ValidationMessageHandle("dimension.levelIsNotBoundToStagingDatastore");
    
    public static final ValidationMessageHandle DIMENSION_DIMENSION_IS_NOT_BOUND_TO_ERROR_DATASTORE = new ValidationMessageHandle("dimension.dimensionIsNotBoundToErrorDatastore");
    
    public static final ValidationMessageHandle DIMENSION_LEVEL_IS_NOT_BOUND_TO_ERROR_DATASTORE = new ValidationMessageHandle("dimension.levelIsNotBoundToErrorDatastore");
    
    /**
     * Attribute and parent reference member checks come in three variants, for the main, staging
     * and error column or datastore, with a separate key for each. For example:
     * levelAttributeIsNotBoundToColumn, levelAttributeIsNotBoundToStagingColumn and
     * levelAttributeIsNotBoundToErrorColumn.
     */
    public static final ValidationMessageHandle DIMENSION_LEVEL_ATTRIBUTE_IS_NOT_BOUND_TO_COLUMN = new ValidationMessageHandle("dimension.levelAttributeIsNotBoundToColumn");
    
    public static final ValidationMessageHandle DIMENSION_LEVEL_ATTRIBUTE_IS_NOT_BOUND_TO_STAGING_COLUMN = new ValidationMessageHandle("dimension.levelAttributeIsNotBoundToStagingColumn");
    
    public static final ValidationMessageHandle DIMENSION_LEVEL_ATTRIBUTE_IS_NOT_BOUND_TO_ERROR_COLUMN = new ValidationMessageHandle("dimension.levelAttributeIsNotBoundToErrorColumn");
    
    public static final ValidationMessageHandle DIMENSION_LEVEL_ATTRIBUTE_BOUND_COLUMN_NOT_OWNED_BY_BOUND_DATASTORE = new ValidationMessageHandle("dimension.levelAttributeBoundColumnNotOwnedByBoundDatastore");
    
    public static final ValidationMessageHandle DIMENSION_LEVEL_ATTRIBUTE_BOUND_STAGING_COLUMN_NOT_OWNED_BY_BOUND_STAGING_DATASTORE = new ValidationMessageHandle("dimension.levelAttributeBoundStagingColumnNotOwnedByBoundStagingDatastore");
    
    public static final ValidationMessageHandle DIMENSION_LEVEL_ATTRIBUTE_BOUND_ERROR_COLUMN_NOT_OWNED_BY_BOUND_ERROR_DATASTORE = new ValidationMessageHandle("dimension.levelAttributeBoundErrorColumnNotOwnedByBoundErrorDatastore");
    
    public static final ValidationMessageHandle DIMENSION_DIMENSION_BOUND_DATASTORE_DOES_NOT_HAVE_PRIMARY_KEY = new ValidationMessageHandle("dimension.dimensionBoundDatastoreDoesNotHavePrimaryKey");
   
    public static final ValidationMessageHandle DIMENSION_LEVEL_BOUND_DATASTORE_DOES_NOT_HAVE_PRIMARY_KEY = new ValidationMessageHandle("dimension.levelBoundDatastoreDoesNotHavePrimaryKey");
    
    public static final ValidationMessageHandle DIMENSION_PARENT_REF_MEMBER_IS_NOT_BOUND_TO_COLUMN = new ValidationMessageHandle("dimension.parentRefMemberIsNotBoundToColumn");
    
    public static final ValidationMessageHandle DIMENSION_PARENT_REF_MEMBER_IS_NOT_BOUND_TO_STAGING_COLUMN = new ValidationMessageHandle("dimension.parentRefMemberIsNotBoundToStagingColumn");
    
    public static final ValidationMessageHandle DIMENSION_PARENT_REF_MEMBER_IS_NOT_BOUND_TO_ERROR_COLUMN = new ValidationMessageHandle("dimension.parentRefMemberIsNotBoundToErrorColumn");
    
    public static final ValidationMessageHandle DIMENSION_PARENT_REF_MEMBER_BOUND_COLUMN_NOT_OWNED_BY_BOUND_DATASTORE = new ValidationMessageHandle("dimension.parentRefMemberBoundColumnNotOwnedByBoundDatastore");
    
    public static final ValidationMessageHandle DIMENSION_PARENT_REF_MEMBER_BOUND_STAGING_COLUMN_NOT_OWNED_BY_BOUND_STAGING_DATASTORE = new ValidationMessageHandle("dimension.parentRefMemberBoundStagingColumnNotOwnedByBoundStagingDatastore");
    
    public static final ValidationMessageHandle DIMENSION_PARENT_REF_MEMBER_BOUND_ERROR_COLUMN_NOT_OWNED_BY_BOUND_ERROR_DATASTORE = new ValidationMessageHandle("dimension.parentRefMemberBoundErrorColumnNotOwnedByBoundErrorDatastore");
    
    public static final ValidationMessageHandle DIMENSION_PARENT_REF_MEMBER_BOUND_COLUMN_DOES_NOT_HAVE_FOREIGN_KEY = new ValidationMessageHandle("dimension.parentRefMemberBoundColumnDoesNotHaveForeignKey");
    
    /**
     * Keys in the mismatch group end in _datatype with an underscore, unlike the camel case used
     * elsewhere. The bundle entries, including the TYPE ones such as those ending in
     * _datatype.TYPE, must carry that exact spelling.
     */
    public static final ValidationMessageHandle DIMENSION_MISMATCH_BETWEEN_PARENT_REF_MEMBER_BOUND_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE = new ValidationMessageHandle("dimension.mismatchBetweenParentRefMemberBoundColumnAndLevelAttribute_datatype");
    
    public static final ValidationMessageHandle DIMENSION_MISMATCH_BETWEEN_PARENT_REF_MEMBER_BOUND_STAGING_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE = new ValidationMessageHandle("dimension.mismatchBetweenParentRefMemberBoundStagingColumnAndLevelAttribute_datatype");
    
    public static final ValidationMessageHandle DIMENSION_MISMATCH_BETWEEN_PARENT_REF_MEMBER_BOUND_ERROR_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE = new ValidationMessageHandle("dimension.mismatchBetweenParentRefMemberBoundErrorColumnAndLevelAttribute_datatype");
    
    public static final ValidationMessageHandle DIMENSION_MISMATCH_BETWEEN_LEVEL_ATTRIBUTE_BOUND_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE = new ValidationMessageHandle("dimension.mismatchBetweenLevelAttributeBoundColumnAndLevelAttribute_datatype");
    
    public static final ValidationMessageHandle DIMENSION_MISMATCH_BETWEEN_LEVEL_ATTRIBUTE_BOUND_STAGING_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE = new ValidationMessageHandle("dimension.mismatchBetweenLevelAttributeBoundStagingColumnAndLevelAttribute_datatype");
    
    public static final ValidationMessageHandle DIMENSION_MISMATCH_BETWEEN_LEVEL_ATTRIBUTE_BOUND_ERROR_COLUMN_AND_LEVEL_ATTRIBUTE_DATATYPE = new ValidationMessageHandle("dimension.mismatchBetweenLevelAttributeBoundErrorColumnAndLevelAttribute_datatype");
    
    public static final ValidationMessageHandle DIMENSION_PARENT_REF_MEMBER_BOUND_COLUMN_IS_NOT_PARENT_LEVEL_ATTRIBUTE_BOUND_COLUMN = new ValidationMessageHandle("dimension.parentRefMemberBoundColumnIsNotParentLevelAttributeBoundColumn");
    
    public static final ValidationMessageHandle DIMENSION_SURROGATE_ID_AND_NATURAL_KEY_CAN_NOT_BE_SCD2_EFF_TIME_EXP_TIME_TRIGGER_HISTORY= new ValidationMessageHandle("dimension.surrogateIdAndNaturalKeyCanNotBeSCD2EffTimeExpTimeTriggerHistory");
    
    public static final ValidationMessageHandle DIMENSION_NOT_ALL_SCD2_EFF_TIME_EXP_TIME_TRIGGER_HISTORY_ARE_DEFINED= new ValidationMessageHandle("dimension.notAllSCD2EffTimeExpTimeTriggerHistoryAreDefined");
    
    public static final ValidationMessageHandle DIMENSION_SURROGATE_ID_IS_NOT_USED_FOR_SCD2 = new ValidationMessageHandle("dimension.surrogateIdIsNotUsedForSCD2");

    /**
     * The constant says IS_NOT_USED_FOR_SCD3_ATTR but the key is naturalKeyAttributeIsSCD3Type.
     * The surrogate key constant below is paired the same way, so match them by key when editing
     * the bundle.
     */
    public static final ValidationMessageHandle DIMENSION_NATURAL_KEY_IS_NOT_USED_FOR_SCD3_ATTR = new ValidationMessageHandle("dimension.naturalKeyAttributeIsSCD3Type");

    public static final ValidationMessageHandle DIMENSION_SURROGATE_KEY_IS_NOT_USED_FOR_SCD3_ATTR = new ValidationMessageHandle("dimension.surrogateKeyAttributeIsSCD3Type");

    public static final ValidationMessageHandle DIMENSION_HIERARCHY_VERSIONING_IS_NOT_ENABLED = new ValidationMessageHandle("dimension.hierarchyVersioningIsNotEnabled");

    public static final ValidationMessageHandle DIMENSION_SURROGATE_ID_AND_NATURAL_KEY_CAN_NOT_BE_SCD3_EFF_TIME_PREVIOUS_ATTRIBUTE = new ValidationMessageHandle("dimension.surrogateIdAndNaturalKeyCanNotBeSCD3EffTimePreviousAttribute");

    public static final ValidationMessageHandle DIMENSION_SCD3_PREVIOUS_ATTRIBUTE_CAN_NOT_BE_ANOTHER_SCD3_ROLE = new ValidationMessageHandle("dimension.scd3PreviousAttributeCanNotBeAnotherSCD3Role");

    public static final ValidationMessageHandle DIMENSION_ONE_ATTRIBUTE_CAN_NOT_BE_BOTH_SCD2_ROLE_AND_SCD3_ROLE = new ValidationMessageHandle("dimension.oneAttributeCanNotBeBothSCD2RoleAndSCD3Role");

    public static final ValidationMessageHandle DIMENSION_ATTRIBUTE_CAN_NOT_BE_SCD2_ROLE_AND_HAVE_SCD3_TYPE_AT_SAME_TIME = new ValidationMessageHandle("dimension.attributeCanNotBeSCD2RoleAndHaveSCD3TypeAtSameTime");

    public static final ValidationMessageHandle DIMENSION_ATTRIBUTE_CAN_NOT_BE_SCD3_ROLE_AND_HAVE_SCD3_TYPE_AT_SAME_TIME = new ValidationMessageHandle("dimension.attributeCanNotBeSCD3RoleAndHaveSCD3TypeAtSameTime");

    public static final ValidationMessageHandle DIMENSION_NOT_ALL_SCD3_PREVIOUS_VALUE_EFF_TIME_ARE_DEFINED = new ValidationMessageHandle("dimension.notAllSCD3PreviousValueEffTimeAreDefined");

    public static final ValidationMessageHandle DIMENSION_MISMATCH_BETWEEN_LEVEL_ATTRIBUTE_AND_PREVIOUS_ATTRIBUTE_DATATYPE = new ValidationMessageHandle("dimension.mismatchBetweenLevelAttributeAndPreviousAttribute_datatype");
    
    /**
     * Although its name has no DIMENSION_ prefix, this handle's key sits under dimension., so its
     * entries belong with the dimension ones in the bundle.
     */
    public static final ValidationMessageHandle MULTIPLE_ATTRIBUTES_BIND_ONE_COLUMN = new ValidationMessageHandle(
            "dimension.multipleAttributesBindOneColumn");
    
    /**
     * Private so that only the constants above ever exist. The key goes to the MessageHandle
     * constructor, and getType later builds its lookup from getMessageKey.
     */
    private ValidationMessageHandle(String pMessageKey){
        super(pMessageKey);
    }
	
	
	@Override
	protected String getBundleBaseName() {
		return BUNDLE_BASE_NAME;
	}

    /**
     * Protected, yet ValidationRecord calls it because both classes sit in the same package. With
     * key cube.notDefineMeasures the lookup is cube.notDefineMeasures.TYPE. The caller feeds the
     * result to Type.valueOf, so the value must be exactly ERROR, WARNING or NOTIFICATION. A null
     * result makes valueOf throw NullPointerException, and any other text makes it throw
     * IllegalArgumentException.
     */
    protected String getType(){
        return getValue(getMessageKey() + ".TYPE", null);
    }

}
