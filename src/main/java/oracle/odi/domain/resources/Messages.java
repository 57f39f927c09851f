/*
 * Declares one shared, unchangeable handle per message, each holding a string key for an entry in
 * a central message resource. Every public constant is built when Messages is initialized, by the
 * private MessageHandleImpl. MessageHandleImpl passes the key to the MessageHandle constructor and
 * overrides getBundleBaseName, so all handles here report the same base name. Callers refer to
 * these constants instead of raw key strings, so each key is written in one place. The abstract
 * outer class cannot be instantiated directly and serves as a holder of static fields.
 */
package oracle.odi.domain.resources;

import oracle.odi.internal.util.MessageHandle;

/*****************************************************************************
 * This class represents the handles of message texts which are defined
 * centrally in message resource files.
 * 
 * It provides compile-time safe handling and type safe access of the
 * message keys.
 */
public abstract class Messages {

	/**
	 * Constant names are ERR_ plus an upper-case area such as PROCUSAGE, then the message. The key
	 * is usually the lower-case area, a dot and a camel-case name. Only the string passed to the
	 * constructor reaches the handle. Renaming the Java constant leaves the key unchanged, while
	 * editing the string changes which entry the handle names.
	 */
	public static final MessageHandle ERR_PROCUSAGE_CLASS_HAS_NO_MATCHING =
	    new MessageHandleImpl("procusage.classHasNoMatching");

	/**
	 * The texts area recurs further down with textWasntFound, unableToDealWithCrossRef,
	 * typeIsntValid and unexpectedCrossRef. The fields are not ordered by area, so related keys
	 * are scattered through the file.
	 */
	public static final MessageHandle ERR_TEXTS_WRONG_CLASS_DESCRIPTOR =
	    new MessageHandleImpl("texts.wrongClassDescriptor");

	/**
	 * Each field is static final and is assigned once, in textual order, when Messages is first
	 * initialized. Every caller that refers to the field shares that one handle object.
	 */
	public static final MessageHandle ERR_PROJECT_MULTI_CONNECTION_SUPPORTED_ISNT_SETTABLE =
	    new MessageHandleImpl("project.multiConnectionSupportedIsntSettable");

	public static final MessageHandle ERR_TOPOLOGY_CANNOT_REASSIGN_A_DATA_TYPE =
	    new MessageHandleImpl("topology.cannotReassignADataType");

	/**
	 * This key pairs with support.noEntityMatchesSnpClass further down, which names the opposite
	 * direction of the same match. support.noMatches sits between them as the third key in the
	 * support area.
	 */
	public static final MessageHandle ERR_SUPPORT_NO_SNP_CLASS_MATCHES_ENTITY =
	    new MessageHandleImpl("support.noSnpClassMatchesEntity");

	public static final MessageHandle ERR_MODEL_INVALID_TECHNOLOGY =
	    new MessageHandleImpl("model.invalidTechnology");

	public static final MessageHandle ERR_TOPOLOGY_UNKNOWN_I_CONNECTION_SETTING_IMPL =
	    new MessageHandleImpl("topology.unknownIConnectionSettingImpl");

	public static final MessageHandle ERR_XREFS_UNABLE_TO_MANAGE_CROSS_REF =
	    new MessageHandleImpl("xrefs.unableToManageCrossRef");

	public static final MessageHandle ERR_SUPPORT_NO_MATCHES     =
	    new MessageHandleImpl("support.noMatches");

	/**
	 * This key and texts.unexpectedCrossRef further down both sit in the texts area.
	 * Cross-reference keys also appear in a separate xrefs area with its own prefix.
	 */
	public static final MessageHandle ERR_TEXTS_TEXT_WASNT_FOUND =
	    new MessageHandleImpl("texts.textWasntFound");

	public static final MessageHandle ERR_SUPPORT_NO_ENTITY_MATCHES_SNP_CLASS =
	    new MessageHandleImpl("support.noEntityMatchesSnpClass");

	public static final MessageHandle ERR_TEXTS_UNABLE_TO_DEAL_WITH_CROSS_REF =
	    new MessageHandleImpl("texts.unableToDealWithCrossRef");

	public static final MessageHandle ERR_TEXTS_TYPE_ISNT_VALID =
	    new MessageHandleImpl("texts.typeIsntValid");

	public static final MessageHandle ERR_XREFS_UNABLE_TO_CREATE_ELEMENT =
	    new MessageHandleImpl("xrefs.unableToCreateElement");

	public static final MessageHandle ERR_PROJECT_UNKNOWN_KEY_TYPE =
	    new MessageHandleImpl("project.unknownKeyType");

	/**
	 * This topology key pairs with topology.wrongTypeOfConnectionSettings and
	 * topology.unknownIConnectionSettingImpl. The three are kept as distinct handles, so each can
	 * carry its own text.
	 */
	public static final MessageHandle ERR_TOPOLOGY_INCONSISTENT_CONNECTION_SETTINGS =
	    new MessageHandleImpl("topology.inconsistentConnectionSettings");

	public static final MessageHandle ERR_MODEL_INVALID_DATA_TYPE_CODE =
	    new MessageHandleImpl("model.invalidDataTypeCode");

	/**
	 * xrefs.missingParameter and xrefs.tooManyParameters further down name the two opposite sides
	 * of a parameter count. Each has its own handle.
	 */
	public static final MessageHandle ERR_XREFS_MISSING_PARAMETER =
	    new MessageHandleImpl("xrefs.missingParameter");

	public static final MessageHandle ERR_MODEL_PARAMETER_ISNT_AN_OUTBOUND =
	    new MessageHandleImpl("model.parameterIsntAnOutbound");

	public static final MessageHandle ERR_PROJECT_STEP_TYPE_ISNT_VALID =
	    new MessageHandleImpl("project.stepTypeIsntValid");

	public static final MessageHandle ERR_MODEL_REFERENCE_COLUMN_ISNT_ASSOCIATED =
	    new MessageHandleImpl("model.referenceColumnIsntAssociated");

	public static final MessageHandle ERR_TOPOLOGY_WRONG_TYPE_OF_CONNECTION_SETTINGS =
	    new MessageHandleImpl("topology.wrongTypeOfConnectionSettings");

	public static final MessageHandle ERR_PROJECT_INVALID_COMMAND =
	    new MessageHandleImpl("project.invalidCommand");

	/**
	 * This key uses flexFields with a capital F. The other flex-field handles use flexfields (max
	 * value, not initialized) or flexfield (invalid format). The three prefixes are different
	 * strings, passed as written.
	 */
	public static final MessageHandle ERR_FLEX_FIELDS_UNKNOWN_TYPE =
	    new MessageHandleImpl("flexFields.unknownType");

	public static final MessageHandle ERR_MODEL_VALUE_ALREADY_BELONGS_TO_DATA_STORE =
	    new MessageHandleImpl("model.valueAlreadyBelongsToDataStore");

	public static final MessageHandle ERR_RUNTIME_UNEXPECTED_VARIABLE_TYPE =
	    new MessageHandleImpl("runtime.unexpectedVariableType");

	/**
	 * The generation area has four scenario-name keys spread through this block:
	 * wrongScenarioName, scenarioNameLength, noScenatioWasFound and missedScenarioName. Each is a
	 * separate handle even where the wording is close.
	 */
	public static final MessageHandle ERR_GENERATION_WRONG_SCENARIO_NAME =
	    new MessageHandleImpl("generation.wrongScenarioName");

	public static final MessageHandle ERR_XREFS_TOO_MANY_PARAMETERS  =
	    new MessageHandleImpl("xrefs.tooManyParameters");

	public static final MessageHandle ERR_PROJECT_NULL_VALUE_IN_STEP_TYPE =
	    new MessageHandleImpl("project.nullValueInStepType");

	public static final MessageHandle ERR_TEXTS_UNEXPECTED_CROSS_REF =
	    new MessageHandleImpl("texts.unexpectedCrossRef");

	public static final MessageHandle ERR_RUNTIME_WRONG_VALUE_DATATYPE =
	    new MessageHandleImpl("runtime.wrongValueDatatype");

	public static final MessageHandle ERR_PROJECT_CANNOT_HANDLE_TYPE =
	    new MessageHandleImpl("project.cannotHandleType");

	public static final MessageHandle ERR_XREFS_ONLY_ODI_COLUMNS_ARE_SUPPORTED =
	    new MessageHandleImpl("xrefs.onlyOdiColumnsAreSupported");

	public static final MessageHandle ERR_GENERATION_SCENARIO_NAME_LENGTH =
	    new MessageHandleImpl("generation.scenarioNameLength");

	public static final MessageHandle ERR_PROCUSAGE_UNKNOWN_OPTION_TYPE =
	    new MessageHandleImpl("procusage.unknownOptionType");

	public static final MessageHandle ERR_MODEL_COLUMN_ISNT_ASSOCIATED =
	    new MessageHandleImpl("model.columnIsntAssociated");

	public static final MessageHandle ERR_XREFS_INVALID_GROUP_TYPE  =
	    new MessageHandleImpl("xrefs.invalidGroupType");

	/**
	 * The constant name and the key share the spelling Scenatio, so a text search for either one
	 * finds the other.
	 */
	public static final MessageHandle ERR_GENERATION_NO_SCENATIO_WAS_FOUND =
	    new MessageHandleImpl("generation.noScenatioWasFound");

	public static final MessageHandle ERR_GENERATION_MISSED_SCENARIO_NAME =
	    new MessageHandleImpl("generation.missedScenarioName");

	/**
	 * Unlike the area.name keys around it, this key starts with the class-like name
	 * OdiVariableTextGeneratorDwgImpl and an upper-case entry name. A search for the generation.
	 * prefix will not find it, even though the constant belongs to the GENERATION group.
	 */
	public static final MessageHandle ERR_GENERATION_SEQUENCE_IN_VARIABLE_SQL =
	    new MessageHandleImpl("OdiVariableTextGeneratorDwgImpl.SequenceInVariableSQL");

	public static final MessageHandle ERR_MODEL_WRONG_PRIMARY_KEY_FOR_COLUMN_DATASTORE =
	    new MessageHandleImpl("model.wrongPrimaryKeyForColumnDatastore");

	public static final MessageHandle ERR_SESSION_INVALID_VALUE_TYPE =
	    new MessageHandleImpl("session.invalidValueType");

	public static final MessageHandle ERR_PROJECT_STEPS_CANT_BE_MOVED =
	    new MessageHandleImpl("project.stepsCantBeMoved");

	public static final MessageHandle ERR_TOPOLOGY_UNABLE_TO_COMPUTE_NAME =
	    new MessageHandleImpl("topology.unableToComputeName");

	public static final MessageHandle ERR_MODEL_WRONG_FOREIGN_KEY   =
	    new MessageHandleImpl("model.wrongForeignKey");

	public static final MessageHandle ERR_TOPOLOGY_DB_OBJECT_IS_NOT_SUPPORTED =
	    new MessageHandleImpl("topology.dbObjectIsNotSupported");

	public static final MessageHandle ERR_PROJECT_MAPPING_CANNOT_BE_ON_THE_TARGET =
	    new MessageHandleImpl("project.mappingCannotBeOnTheTarget");
			
	/**
	 * The constant has a double underscore, and the key's entry part starts with an upper-case V.
	 * Both are taken as written. ERR_TOPOLOGY__DATA_TYPES_MUST_BE_CONSISTENT has the same shape.
	 */
	public static final MessageHandle ERR_PROJECT__VARIABLE_DATA_TYPE_SHOULD_BE_SET =
	    new MessageHandleImpl("project.VariableDataTypeShouldBeSet");
	
	/**
	 * general.parameterDoesntBelong is one of three belonging keys in the general area. The others
	 * are general.parameterMustBelong and general.parameterAlreadyBelongs further down.
	 */
	public static final MessageHandle ERR_GENERAL_PARAMETER_DOESNT_BELONG =
	    new MessageHandleImpl("general.parameterDoesntBelong");
      
	/**
	 * The key is worded parameterIsntAReferenceConstraint rather than after the constant name. The
	 * condition and key variants, ERR_PROJECT_CONSTRAINT_ISNT_A_CONDITION and
	 * ERR_PROJECT_CONSTRAINT_ISNT_A_KEY, follow the same parameterIsntA...Constraint pattern.
	 */
	public static final MessageHandle ERR_PROJECT_CONSTRAINT_ISNT_A_REFERENCE =
	    new MessageHandleImpl("project.parameterIsntAReferenceConstraint");
      
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_NOT_CONTAIN_WHITESPACES =
	    new MessageHandleImpl("general.parameterMustNotContainWhitespaces");

	public static final MessageHandle ERR_MODEL_FOREIGN_DATASTORE_ISNT_EQUAL_TO_THIS_DATASTORE = 
	    new MessageHandleImpl("model.foreignDatastoreIsntEqualToThisDatastore");
	
	/**
	 * Although the constant is named under SESSION, the key sits in the ess area.
	 * ess.isntEssJobRelated, held by ERR_LOADPLAN_ISNT_ESS_JOB_RELATED, is in the same area.
	 */
	public static final MessageHandle ERR_SESSION_ISNT_JOB_RELATED  =
	    new MessageHandleImpl("ess.sessionIsntJobRelated");

	public static final MessageHandle ERR_PROJECT_OPTION_MUST_BE_IN_THE_SAME_PROC = 
		new MessageHandleImpl("project.optionMustBeInTheSameProc");

	public static final MessageHandle ERR_MODEL_POSITION_IS_INVALID =
	    new MessageHandleImpl("model.positionIsInvalid");

	public static final MessageHandle ERR_PROJECT_WRONG_METHOD_USAGE =
	    new MessageHandleImpl("project.wrongMethodUsage");

	public static final MessageHandle ERR_FLEXFIELDS_MAX_VALUE_IS_EXCEEDED  =
	    new MessageHandleImpl("flexfields.maxValueIsExceeded");
	
	/**
	 * The constant name speaks of a maximum session count, but the key is the generic
	 * topology.numberMustBePositive. The key text itself has no mention of sessions.
	 */
	public static final MessageHandle ERR_TOPOLOGY_MAX_SESSION_COUNT_MUST_BE_POSITIVE =
	    new MessageHandleImpl("topology.numberMustBePositive");

	public static final MessageHandle ERR_MODEL_CANNOT_ADD_A_REFERENCE_COLUMN =
	    new MessageHandleImpl("model.cannotAddAReferenceColumn");

	public static final MessageHandle ERR_GENERAL_WRONG_CHILD_CLASS =
	    new MessageHandleImpl("general.wrongChildClass");

	/**
	 * general.parameterMustBeNotNull belongs to a family of general.parameter* keys that state
	 * argument preconditions. The family covers null, empty or blank, true, false, length, range,
	 * greater, uppercase, whitespace and prefix. Each has its own handle.
	 */
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_BE_NOT_NULL =
	    new MessageHandleImpl("general.parameterMustBeNotNull");

	public static final MessageHandle ERR_MODEL_P_DATA_SERVICE_CONTAINER_ISNT_A_DATA_SERVICE =
	    new MessageHandleImpl("model.pDataServiceContainerIsntADataService");

	/**
	 * noValidNameWasProvided here and noValidNameWasFound, held by
	 * ERR_PROJECT_NO_VALID_NAME_WAS_FOUND, are two different project keys.
	 */
	public static final MessageHandle ERR_PROJECT_NO_VALID_NAME_WAS_PROVIDED =
	    new MessageHandleImpl("project.noValidNameWasProvided");

	/**
	 * project.lineIsntFound here and project.lineNotFound, held by ERR_PROJECT_LINE_NOT_FOUND, are
	 * two different keys with close wording. Picking one does not reach the other.
	 */
	public static final MessageHandle ERR_PROJECT_LINE_ISNT_FOUND    =
	    new MessageHandleImpl("project.lineIsntFound");

	public static final MessageHandle ERR_PROJECT_LINE_DOESNT_BELONG =
	    new MessageHandleImpl("project.lineDoesntBelong");

	public static final MessageHandle ERR_PROJECT_LINE_ISNT_VALID    =
	    new MessageHandleImpl("project.lineIsntValid");

	public static final MessageHandle ERR_TOPOLOGY_NAME_CANT_BE_SET  =
	    new MessageHandleImpl("topology.nameCantBeSet");

	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_START_WITH_PREFIX =
	    new MessageHandleImpl("general.parameterMustStartWithPrefix");
 
	public static final MessageHandle ERR_TOPOLOGY__DATA_TYPES_MUST_BE_CONSISTENT =
	    new MessageHandleImpl("topology.DataTypesMustBeConsistent");

	/**
	 * The loadplan keys cover variables (dataTypeShouldBeSet, cantDefineVariable,
	 * cantAddNullVariable, wrongVariableDefinition) and wrongStatus. All share the lower-case
	 * loadplan prefix.
	 */
	public static final MessageHandle ERR_LOADPLAN_DATA_TYPE_SHOULD_BE_SET =
	    new MessageHandleImpl("loadplan.dataTypeShouldBeSet");
	    
	public static final MessageHandle ERR_LOADPLAN_CANT_DEFINE_VARIABLE =
	    new MessageHandleImpl("loadplan.cantDefineVariable");
	    
	public static final MessageHandle ERR_PROJECT_OPTION_OWNER_HAS_BEEN_SET =
	    new MessageHandleImpl("project.optionOwnerHasBeenSet");

	/**
	 * The constant is grouped under LOADPLAN, but its key is in the ess area, alongside the key of
	 * ERR_SESSION_ISNT_JOB_RELATED.
	 */
	public static final MessageHandle ERR_LOADPLAN_ISNT_ESS_JOB_RELATED =
	    new MessageHandleImpl("ess.isntEssJobRelated");
	    
	public static final MessageHandle ERR_PROJECT_INCREMENT_VALUE_ISNT_SET =
	    new MessageHandleImpl("project.incrementValueIsntSet");
		    
	public static final MessageHandle ERR_GENERAL_PARAMETER_CANT_BE_MOVED =
	    new MessageHandleImpl("general.parameterCantBeMoved");
	    
	public static final MessageHandle ERR_MODEL_WRONG_TYPE_FOR_ACCESS = 
	    new MessageHandleImpl("model.wrongTypeForAccess");
	    
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_BE_UPPERCASE = 
	    new MessageHandleImpl("general.parameterMustBeUppercase");
	    
	public static final MessageHandle ERR_MODEL_DATASTORE_HAS_KEY =
	    new MessageHandleImpl("model.datastoreHasKey");

    /**
     * This is one of three ownership keys in the project area. The others are
     * packageInterfaceMustBeOwnedByTheSameProject and packageMappingMustBeOwnedByTheSameProject
     * further down. The last is held by ERR_PACKAGE_MAPPING_MUST_BE_OWNED_BY_THE_SAME_PROJECT,
     * whose name drops the PROJECT area word.
     */
    public static final MessageHandle ERR_PROJECT_PACKAGE_AND_PROC_MUST_BE_OWNED_BY_THE_SAME_PROJECT = 
        new MessageHandleImpl("project.packageAndProcMustBeOwnedByTheSameProject");
		
	public static final MessageHandle ERR_PROJECT_WRONG_VARIABLE_USAGE =
	    new MessageHandleImpl("project.wrongVariableUsage");

	/**
	 * The constant name and the key share the spelling Negatice, so one search finds both.
	 */
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_NOT_BE_NEGATICE = 
	    new MessageHandleImpl("general.parameterMustNotBeNegatice");

    public static final MessageHandle ERR_PROJECT_CANNOT_CHANGE_THE_TARGET_TABLE =
	    new MessageHandleImpl("project.cannotChangeTheTargetTable");
				
    public static final MessageHandle ERR_PROJECT_OPTION_ISNT_ASSOCIATED =
	    new MessageHandleImpl("project.optionIsntAssociated");
	    
	public static final MessageHandle ERR_PROJECT_WRONG_KM_USAGE =
	    new MessageHandleImpl("project.wrongKmUsage");
	    
	public static final MessageHandle ERR_MODEL_DESCTIPTOR_IS_INCONSISTENT =
	    new MessageHandleImpl("model.desctiptorIsInconsistent");
	
	/**
	 * The key spells mustBeInCustimizedMode, while the constant name says CUSTOMIZED. Searching
	 * the key strings for the constant's wording will not find it.
	 */
	public static final MessageHandle ERR_MODEL_MUST_BE_IN_CUSTOMIZED_MODE =
	    new MessageHandleImpl("model.mustBeInCustimizedMode");		
	
	public static final MessageHandle ERR_MODEL_WRONG_TYPE_FOR_SETTING =
	    new MessageHandleImpl("model.wrongTypeForSetting");
	
	public static final MessageHandle ERR_PROJECT_LINKING_IS_FORBIDDEN =
	    new MessageHandleImpl("project.linkingIsForbidden");
	    
	public static final MessageHandle ERR_RUNTIME_ODI_SCENARIO_IS_UNDEFINED =
	    new MessageHandleImpl("runtime.odiScenarioIsUndefined");
	    
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_BELONG =
	    new MessageHandleImpl("general.parameterMustBelong");     
		
	public static final MessageHandle ERR_PROJECT_CANNOT_GET_THE_JOURNALIZED_COLUMNS =
	    new MessageHandleImpl("project.cannotGetTheJournalizedColumns");
	
	public static final MessageHandle ERR_LOADPLAN_CANT_ADD_NULL_VARIABLE =
	    new MessageHandleImpl("loadplan.cantAddNullVariable");
		
	public static final MessageHandle ERR_GENERAL_PROPERTY_MUST_BE_SET =
	    new MessageHandleImpl("general.propertyMustBeSet");
	    
	public static final MessageHandle ERR_MODEL_COLUMN_DOESNT_BELONG_TO_REFERENCE =
	    new MessageHandleImpl("model.columnDoesntBelongToReference");  	

	public static final MessageHandle ERR_MODEL_UNABLE_TO_ADD_PARTITION =
	    new MessageHandleImpl("model.unableToAddPartition");
	
	/**
	 * The constant speaks of a KM in general, while the key is model.noCkmIsDefined.
	 */
	public static final MessageHandle ERR_MODEL_NO_KM_IS_DEFINED =
	    new MessageHandleImpl("model.noCkmIsDefined");
	    
	public static final MessageHandle ERR_MODEL_COLUMN_ISNT_ASSOCIATED_WITH_ODI_KEY =
	    new MessageHandleImpl("model.columnIsntAssociatedWithOdiKey");
	    
	public static final MessageHandle ERR_MODEL_FILLIG_IS_FORBIDDEN =
	    new MessageHandleImpl("model.filligIsForbidden");
		
	public static final MessageHandle ERR_MODEL_WRONG_REFERENCE_TYPE_FOR_OBTAINING =
	    new MessageHandleImpl("model.wrongReferenceTypeForObtaining");
	    
	public static final MessageHandle ERR_LOADPLAN_WRONG_VARIABLE_DEFINITION =
	    new MessageHandleImpl("loadplan.wrongVariableDefinition");
	    
	public static final MessageHandle ERR_PROJECT_CANT_CREATE_JOIN =
	    new MessageHandleImpl("project.cantCreateJoin");
	    
	public static final MessageHandle ERR_PROJECT_CONSTRAINT_ISNT_A_CONDITION =
	    new MessageHandleImpl("project.parameterIsntAConditionConstraint");
	    
	public static final MessageHandle ERR_PROJECT_CANNOT_SET_A_CLAUSE = 
	    new MessageHandleImpl("project.cannotSetAClause");	
	    
	public static final MessageHandle ERR_MODEL_WRONG_REFERENCE_TYPE_FOR_DEFINITION = 
	    new MessageHandleImpl("model.wrongReferenceTypeForDefinition");
	
	public static final MessageHandle ERR_SESSION_INVALID_STEP_STATUS =
	    new MessageHandleImpl("session.invalidStepStatus");
	    
	/**
	 * parameterAlreadyBelongs and parameterAlreadyExists, held by
	 * ERR_GENERAL_PARAMETER_ALREADY_EXISTS, are distinct general keys despite their similar names.
	 */
	public static final MessageHandle ERR_GENERAL_PARAMETER_ALREADY_BELONGS =
	    new MessageHandleImpl("general.parameterAlreadyBelongs");	
		    		    
	public static final MessageHandle ERR_GENERAL_WRONG_VALUE =
	    new MessageHandleImpl("general.wrongValue");	
	
	public static final MessageHandle ERR_PROJECT_CONSTRAINT_ISNT_A_KEY =
	    new MessageHandleImpl("project.parameterIsntAKeyConstraint");
	    
	public static final MessageHandle ERR_MODEL_COLUMN_ISNT_PRESENT_IN_KEY =
	    new MessageHandleImpl("model.columnIsntPresentInKey");  
	
	public static final MessageHandle ERR_FLEXFIELDS_ISNT_INITIALIZED =
	    new MessageHandleImpl("flexfields.isntInitialized");  
	    
	public static final MessageHandle ERR_PROJECT_NO_VALID_NAME_WAS_FOUND =
	    new MessageHandleImpl("project.noValidNameWasFound");
	    
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH =
	    new MessageHandleImpl("general.parameterMustNotExceedMaxLength");    
	
	public static final MessageHandle ERR_PROJECT_LINE_NOT_FOUND =
	    new MessageHandleImpl("project.lineNotFound");
	    
	public static final MessageHandle ERR_PROJECT_PACKAGE_INTERFACE_MUST_BE_OWNED_BY_THE_SAME_PROJECT =
	    new MessageHandleImpl("project.packageInterfaceMustBeOwnedByTheSameProject");
		
	public static final MessageHandle ERR_GENERAL_DEFINITION_IS_FORBIDDEN =
	    new MessageHandleImpl("general.definitionIsForbidden");
		
	public static final MessageHandle ERR_PROJECT_METHOD_IS_NOT_VALID =
	    new MessageHandleImpl("project.methodIsNotValid");
		
	/**
	 * This starts a run of general.parameter* keys and matching general.defaultParameter* keys.
	 * The run covers not null, not null/empty/blank, true, false, null, has length and wrong
	 * object class.
	 */
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_NOT_BE_NULL_EMPTY_BLANK =
	    new MessageHandleImpl("general.parameterMustNotBeNullEmptyBlank");
		
	public static final MessageHandle ERR_PROJECT_OPTION_EXISTS =
	    new MessageHandleImpl("project.optionExists");
		
	public static final MessageHandle ERR_PROJECT_FUNCTION_DEFAULT_IMPL =
	    new MessageHandleImpl("project.functionDefaultImpl");
		
	public static final MessageHandle ERR_GENERAL_WRONG_OBJECT_CLASS =
	    new MessageHandleImpl("general.wrongObjectClass");
				
	public static final MessageHandle ERR_GENERAL_PARAMETER_HAS_LENGTH =
	    new MessageHandleImpl("general.parameterHasLength");
		    
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_BE_TRUE =
	    new MessageHandleImpl("general.parameterMustBeTrue");
		    
	/**
	 * Each general.defaultParameter* key here has a general.parameter* counterpart, for example
	 * defaultParameterMustBeTrue and parameterMustBeTrue. The two halves of each pair are separate
	 * handles, so they can carry different texts.
	 */
	public static final MessageHandle ERR_GENERAL_DEFAULT_PARAMETER_MUST_NOT_BE_NULL =
	    new MessageHandleImpl("general.defaultParameterMustNotBeNull");
		    
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_BE_NULL =
	    new MessageHandleImpl("general.parameterMustBeNull");
				
	public static final MessageHandle ERR_GENERAL_DEFAULT_PARAMETER_MUST_NOT_BE_NULL_EMPTY_BLANK =
	    new MessageHandleImpl("general.defaultParameterMustNotBeNullEmptyBlank");
				
	public static final MessageHandle ERR_GENERAL_DEFAULT_PARAMETER_MUST_BE_TRUE =
	    new MessageHandleImpl("general.defaultParameterMustBeTrue");
		    
	public static final MessageHandle ERR_GENERAL_DEFAULT_PARAMETER_MUST_BE_FALSE =
	    new MessageHandleImpl("general.defaultParameterMustBeFalse");
		    
	public static final MessageHandle ERR_GENERAL_DEFAULT_PARAMETER_MUST_BE_NULL =
	    new MessageHandleImpl("general.defaultParameterMustBeNull");
				
	public static final MessageHandle ERR_GENERAL_DEFAULT_PARAMETER_HAS_LENGTH =
	    new MessageHandleImpl("general.defaultParameterHasLength");
		    
	public static final MessageHandle ERR_GENERAL_DEFAULT_WRONG_OBJECT_CLASS =
	    new MessageHandleImpl("general.defaultWrongObjectClass");	
		
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_BE_FALSE =
	    new MessageHandleImpl("general.parameterMustBeFalse");
	
	/**
	 * These three generation keys have no area prefix at all: dataServiceGeneratorError,
	 * ddlGeneratorServiceException and odiScenarioGeneratorException. The earlier generation keys
	 * use the dotted generation. form.
	 */
	public static final MessageHandle ERR_GENERATION_DATA_SERVICE_ERROR =
	    new MessageHandleImpl("dataServiceGeneratorError");
	
	public static final MessageHandle ERR_GENERATION_DDL_SERVICE_EXCEPTION =
	    new MessageHandleImpl("ddlGeneratorServiceException");
		    
	public static final MessageHandle ERR_GENERATION_SCENARIO_GENERATOR_EXCEPTION =
	    new MessageHandleImpl("odiScenarioGeneratorException");
				
	/**
	 * Both Oozie workflow keys use the class-like prefix OozieWorkflowGenerationException. One has
	 * the entry general, the other transNotSupported.
	 */
	public static final MessageHandle ERR_GENERATION_OOZIE_WORKFLOW_EXCEPTION =
	    new MessageHandleImpl("OozieWorkflowGenerationException.general");		
	
	public static final MessageHandle ERR_GENERATION_OOZIE_WORKFLOW_TRANS_NOT_SUPPORTED =	
	    new MessageHandleImpl("OozieWorkflowGenerationException.transNotSupported");
		
	/**
	 * odiShortcutServiceException has no dot. The other shortcut handles use the shortcut.,
	 * project. or model. prefix.
	 */
	public static final MessageHandle ERR_SHORTCUT_SERVICE_EXCEPTION =
	    new MessageHandleImpl("odiShortcutServiceException");	
		
	public static final MessageHandle ERR_SHORTCUT_NOT_LEGAL =
	    new MessageHandleImpl("shortcut.notLegal");	
		
	public static final MessageHandle ERR_SHORTCUT_INCONSISTENT_TECH =
	    new MessageHandleImpl("shortcut.inconsistentTechnologies"); 
		
	public static final MessageHandle ERR_SHORTCUT_MUST_BE_SHORTCUT =
	    new MessageHandleImpl("shortcut.mustBeShortcut");
				
	public static final MessageHandle ERR_MODEL_DATA_STORE_MUST_BE_NOT_NULL =
	    new MessageHandleImpl("model.dataStoreMustBeNotNull");  
				
	public static final MessageHandle ERR_MODEL_NO_TECHNOLOGY_DEFINED =
	    new MessageHandleImpl("model.noTechnologyDefined");
				
	/**
	 * The constant name reads INCONSISTEN, while the key string is model.inconsistentDataStores.
	 * The two spellings differ.
	 */
	public static final MessageHandle ERR_MODEL_INCONSISTEN_DATA_STORES =
	    new MessageHandleImpl("model.inconsistentDataStores");  
				
	/**
	 * The LOCAL in the constant name does not appear in the key, which is the short
	 * project.wrongKM. That key is distinct from project.wrongKmUsage, held by
	 * ERR_PROJECT_WRONG_KM_USAGE.
	 */
	public static final MessageHandle ERR_PROJECT_WRONG_KM_LOCAL_USAGE =
	    new MessageHandleImpl("project.wrongKM");

	/**
	 * The key spells inconsistenSessionForSteplogAndVariable, while the constant spells
	 * INCONSISTENT. The two texts are not identical.
	 */
	public static final MessageHandle ERR_SESSION_INCONSISTENT_SESSION_FOR_STEPLOG_VARIABLE =
	    new MessageHandleImpl("session.inconsistenSessionForSteplogAndVariable");	

	public static final MessageHandle ERR_RUNTIME_UNABLE_TO_FIND_VARIABLE =
	    new MessageHandleImpl("runtime.unableToFindVariable");	

	public static final MessageHandle ERR_RUNTIME_UNABLE_TO_OVERRIDE_VARIABLE =
	    new MessageHandleImpl("runtime.unableToOverrideVariable");	
	
	public static final MessageHandle ERR_TOPOLOGY_ERROR_DURING_CONNECTION =
	    new MessageHandleImpl("topology.errorDuringConnection");
	
	public static final MessageHandle ERR_PROJECT_DATASTORE_ISNT_A_LOOKUP  =
	    new MessageHandleImpl("project.datastoreIsntALookup");
		
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_BE_IN_RANGE =
	    new MessageHandleImpl("general.parameterMustBeInRange");

	public static final MessageHandle ERR_RUNTIME_WRONG_VARIABLE_PARENT =
	    new MessageHandleImpl("runtime.wrongVariableParent");
	    
	public static final MessageHandle ERR_LOADPLAN_WRONG_STATUS =
	    new MessageHandleImpl("loadplan.wrongStatus");
	    
	/**
	 * parameterMustBeGreaterOrEqual here and parameterMustBeGreater just below differ, by name,
	 * only in whether equality is allowed. parameterMustBeInRange above covers a two-sided bound.
	 */
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_BE_GREATER_OR_EQUAL =
	    new MessageHandleImpl("general.parameterMustBeGreaterOrEqual");
	    
	public static final MessageHandle ERR_GENERAL_PARAMETER_MUST_BE_GREATER =
	    new MessageHandleImpl("general.parameterMustBeGreater");
		
	public static final MessageHandle ERR_GENERAL_ARRAY_MUST_NOT_BE_EMPTY =
	    new MessageHandleImpl("general.arrayMustNotBeEmpty");
	    
	public static final MessageHandle ERR_RUNTIME_NOT_RELEVANT_TO_SCHEDULE =
	    new MessageHandleImpl("runtime.notRelevantToSchedule");
	    
	public static final MessageHandle ERR_RUNTIME_INVALID_VALUE =
	    new MessageHandleImpl("runtime.invalidValue");
	    
	/**
	 * The constant name has no area word, but the key sits in the general area as
	 * releaseTagSetInParent.
	 */
	public static final MessageHandle ERR_PARENT_FOLDER_HAS_RELEASE_TAG_SET = 
	    new MessageHandleImpl("general.releaseTagSetInParent");
		
	/**
	 * The constant spells FOLER, while the key says shortcutSameFolderAsBase. The shortcut handles
	 * from here split by area: project.shortcut* for folder and project checks, and
	 * model.shortcut* for model checks.
	 */
	public static final MessageHandle ERR_SHORTCUT_SAME_FOLER_AS_BASE = 
		new MessageHandleImpl("project.shortcutSameFolderAsBase");
		
	public static final MessageHandle ERR_SHORTCUT_NOT_SAME_PROJECT_AS_BASE = 
	    new MessageHandleImpl("project.shortcutNotSameProjectAsBase");

	public static final MessageHandle ERR_SHORTCUT_WITH_SAME_REFERENCE = 
	    new MessageHandleImpl("project.shortcutWithSameReference");

	public static final MessageHandle ERR_SHORTCUT_SAME_MODEL_AS_BASE = 
	    new MessageHandleImpl("model.shortcutSameModelAsBase");

	/**
	 * This key and the one held by ERR_SHORTCUT_WITH_SAME_REFERENCE share the entry name
	 * shortcutWithSameReference. Only the model. versus project. prefix tells them apart.
	 */
	public static final MessageHandle ERR_SHORTCUT_WITH_SAME_REFERENCE_MODEL = 
	    new MessageHandleImpl("model.shortcutWithSameReference");
		
	/**
	 * profileNotAssignedException and the two enterprise keys below are plain names without a
	 * dotted area.
	 */
	public static final MessageHandle ERR_PROFILE_NOT_ASSIGNED = 
	    new MessageHandleImpl("profileNotAssignedException");
		
	public static final MessageHandle ERR_ENTERPRISE_PRINCIPAL_IS_NOT_ROLE_MEMBER = 
        new MessageHandleImpl("enterprisePrincipalIsNotRoleMemberException");
		
	public static final MessageHandle ERR_ODI_PRINCIPAL_WRONG_IND_VALUE =
	    new MessageHandleImpl("odiPrincipal.wrongIndValue");	
		
   public static final MessageHandle ERR_ENTERPRISE_USER_OR_ROLE_DOES_NOT_EXIST = 
        new MessageHandleImpl("enterpriseUserOrRoleDoesNotExist");
		
   /**
    * There are four topology thread-count keys: two require positive values and two concern
    * restricted counts. The total-thread and per-session variants are kept apart, so each has its
    * own text.
    */
   public static final MessageHandle ERR_TOPOLOGY_MAX_THREAD_COUNT_MUST_BE_POSITIVE =
       new MessageHandleImpl("topology.maxThreadCountMustBePositive");   
	
   public static final MessageHandle ERR_TOPOLOGY_MAX_THREAD_PER_SESSION_COUNT_MUST_BE_POSITIVE = 
       new MessageHandleImpl("topology.maxThreadPerSessionCountMustBePositive");    
	        
   public static final MessageHandle ERR_TOPOLOGY_MAX_THREAD_COUNT_RESTRICTED = 
       new MessageHandleImpl("topology.maxThreadCountRestricted");
	
   public static final MessageHandle ERR_TOPOLOGY_MAX_THREAD_PER_SESSION_COUNT_RESTRICTED = 
       new MessageHandleImpl("topology.maxThreadPerSessionCountRestricted");
	
   /**
    * By name, these two keys set the bound at not negative, while the thread-count keys above set
    * it at positive. Keeping the right handle keeps the reported rule in step with the check that
    * raises it.
    */
   public static final MessageHandle ERR_TOPOLOGY_MAX_CACHED_SB_COUNT_CANNOT_BE_NEGATIVE = 
       new MessageHandleImpl("topology.maxCachedSbCountCannotBeNegative");
	
   public static final MessageHandle ERR_TOPOLOGY_MAX_CACHED_SB_IDLE_TIME_CANNOT_BE_NEGATIVE = 
       new MessageHandleImpl("topology.maxCachedSbIdleTimeCannotBeNegative");

   /**
    * This is the one key here built from underscore-joined words with no camel case or dot. It is
    * passed exactly as written.
    */
   public static final MessageHandle ERR_GENERAL_OLD_PASSWORD_INVALID =
        new MessageHandleImpl("Ancien_mot_de_passe_invali");
   
   public static final MessageHandle ERR_PACKAGE_MAPPING_MUST_BE_OWNED_BY_THE_SAME_PROJECT = 
	   new MessageHandleImpl("project.packageMappingMustBeOwnedByTheSameProject");
   
   public static final MessageHandle ERR_DEPLOYMENT_SPEC_MUST_BE_OWNED_BY_THE_MAPPING = 
       new MessageHandleImpl("project.deploymentSpecMustBeOwnedByTheMapping");
   
   /**
    * The mapping and reusable-mapping version-mismatch keys are separate entries in the project
    * area. They are not one shared text.
    */
   public static final MessageHandle ERR_MAPPING_METADATA_VERSION_MISMATCH = 
       new MessageHandleImpl("project.mappingMetadataVersionMismatch");   
   
   public static final MessageHandle ERR_REUSABLE_MAPPING_METADATA_VERSION_MISMATCH  = 
       new MessageHandleImpl("project.reusableMappingMetadataVersionMismatch");   
       
   public static final MessageHandle ERR_KNOWLEDGE_MODULE_OPTION_POSITION_MUST_BE_UNIQUE = 
       new MessageHandleImpl("project.knowledgeModuleOptionPositionMustBeUnique");
   
   public static final MessageHandle ERR_MODEL_JOURNALIZING_KM_IS_NOT_GOLDEN_GATE_JKM = 
       new MessageHandleImpl("model.journalizingKmIsNotGoldenGateJkm");
       
   /**
    * The Extract pair here and the Replicat pair below are parallel model keys. By name, each
    * keeps a process apart from its initial counterpart.
    */
   public static final MessageHandle ERR_MODEL_EXTRACT_AND_INITIAL_EXTRACT_PROCESSES_CANNOT_BE_THE_SAME = 
       new MessageHandleImpl("model.extractAndInitialExtractProcessesCannotBeTheSame");
       
   public static final MessageHandle ERR_MODEL_REPLICAT_AND_INITIAL_REPLICAT_PROCESSES_CANNOT_BE_THE_SAME = 
       new MessageHandleImpl("model.replicatAndInitialReplicatProcessesCannotBeTheSame");   
       
   /**
    * The four odiSchemaVersionUtil.mysql constants drop the ERR_ prefix. Their entry names mix
    * camel case (noRegistryDatabase) with dot-separated words (no.repository.databas.in.url), so a
    * key may contain more than one dot.
    */
   public static final MessageHandle REGISTRY_DATABASE_NOT_PROVIDED = 
       new MessageHandleImpl("odiSchemaVersionUtil.mysql.noRegistryDatabase");
       
   public static final MessageHandle REPOSITORY_DATABASE_NOT_PROVIDED = 
       new MessageHandleImpl("odiSchemaVersionUtil.mysql.no.repository.databas.in.url");
       
   public static final MessageHandle INVALID_MYSQL_JDBC_URL = 
       new MessageHandleImpl("odiSchemaVersionUtil.mysql.invalid.jdbc.mysql.url");
       
   public static final MessageHandle REGISTRY_TABLE_EXISTS = 
       new MessageHandleImpl("odiSchemaVersionUtil.mysql.registry.table.exists");
       
   public static final MessageHandle ERR_POSITION_NOT_POSITIVE = 
       new MessageHandleImpl("position.notPositive");
       
   public static final MessageHandle ERR_TYPE_MISMATCH = 
       new MessageHandleImpl("general.typeMismatch");	
		
   public static final MessageHandle ERR_PROC_OPTION_GROUP_EXIST =
       new MessageHandleImpl("proc.optionGroupExists");
       
   public static final MessageHandle ERR_PROC_OPTION_GRP_ISNT_ASSOCIATED =
       new MessageHandleImpl("proc.optionGrpIsntAssociated");   
		
   public static final MessageHandle ERR_PROC_OPTION_GROUP_OWNER_HAS_BEEN_SET =
       new MessageHandleImpl("proc.optionGroupOwnerHasBeenSet");              
                         
   /**
    * The constant says OUT_RANGE, while the key is general.intCountOutOfRange.
    */
   public static final MessageHandle ERR_INTCOUNT_OUT_RANGE = 
       new MessageHandleImpl("general.intCountOutOfRange");
       
   public static final MessageHandle ERR_INVALID_TECHNOLOGY = 
       new MessageHandleImpl("topology.invalidTechnology");
	
   /**
    * TYE in the constant and agentTypeMismatch in the key spell the word differently.
    */
   public static final MessageHandle ERR_AGENT_TYE_MISMATCH  =
       new MessageHandleImpl("topology.agentTypeMismatch");	
	
   public static final MessageHandle ERR_INVALID_PARAMETER_FORMAT =
       new MessageHandleImpl("general.invalidParameterFormat");
	
   public static final MessageHandle ERR_LKM_INCORRECT_PROCESSING_TYPE =
       new MessageHandleImpl("lkm.incorrectProcessingType");
	
   /**
    * The two cube keys, invalidKeyUse and keyUseExists, share the cube prefix. The oggdomain key
    * below is the single entry in its area.
    */
   public static final MessageHandle ERR_INVALID_CUBE_KEY_USE =
       new MessageHandleImpl("cube.invalidKeyUse");
	
   public static final MessageHandle ERR_CUBE_KEY_USE_EXISTS =
       new MessageHandleImpl("cube.keyUseExists");
		
   public static final MessageHandle ERR_REPLICATION_PATH_ENDS =
       new MessageHandleImpl("oggdomain.replicationPathEnds");
	
   public static final MessageHandle ERR_INVALID_SQL_JOIN_PARAM_COMBINATION =
       new MessageHandleImpl("technology.invalidSqlJoinParamCombination");
    
   /**
    * The constant says SCHEMA_NAME, while the key spells schameNameEmptyInPhysicalSchema under a
    * reverse area.
    */
   public static final MessageHandle ERR_SCHEMA_NAME_EMPTY_IN_PHYSICAL_SCHEMA = 
	   new MessageHandleImpl("reverse.schameNameEmptyInPhysicalSchema");
	   
   public static final MessageHandle ERR_FLEXFIELD_INVALIDFORMAT = 
	   new MessageHandleImpl("flexfield.invalidFormat");
	   
   /**
    * The constant says INVALID_REST_OPERATION, while the key names the uniqueness of a REST
    * operation within a physical schema. ERR_NO_REST_OPERATION_WITH_GIVEN_NAME holds the by-name
    * case.
    */
   public static final MessageHandle ERR_INVALID_REST_OPERATION = 
	   new MessageHandleImpl("rest.restOperationMustBeUniqueWithInPhysicalSchema");
	   
   public static final MessageHandle ERR_NO_REST_OPERATION_WITH_GIVEN_NAME = 
	   new MessageHandleImpl("rest.restOperationWithGivenNameDoesnotExist");
   
   public static final MessageHandle ERR_GENERAL_PARAMETER_ALREADY_EXISTS =
       new MessageHandleImpl("general.parameterAlreadyExists");	
	
   /**
    * The km keys mix two styles. incorrectBaseType, wrongKMLineReference, nullLineType and
    * LanguageDoesNotBelongToTechnology carry no Err marker. ErrInvalidQualifiedKMName,
    * ErrKMNotFound, ErrKMLineNotFound and ErrKMTechnoNotFound start with Err.
    */
   public static final MessageHandle ERR_KM_INCORRECT_BASE_TYPE =
       new MessageHandleImpl("km.incorrectBaseType");
	
   public static final MessageHandle ERR_KM_WRONG_LINE_REFERENCE =
       new MessageHandleImpl("km.wrongKMLineReference");
	
   public static final MessageHandle ERR_KM_LINE_TYPE_NULL =
       new MessageHandleImpl("km.nullLineType");	
	
   /**
    * The generic and non-generic model keys also use the Err-prefixed entry form, as
    * model.ErrNotGenericModel and model.ErrNotNonGenericModel.
    */
   public static final MessageHandle ERR_NOT_GENERIC_MODEL =
       new MessageHandleImpl("model.ErrNotGenericModel");	
	
   public static final MessageHandle ERR_NOT_NONGENERIC_MODEL =
       new MessageHandleImpl("model.ErrNotNonGenericModel");
	
   public static final MessageHandle ERR_INVALID_SORTBYPOS_VALUE =
       new MessageHandleImpl("column.invalidSortByPosValue");	   
	
   public static final MessageHandle ERR_OPER_NOT_SUPPORTED_FOR_TECHNO = 
       new MessageHandleImpl("datastore.operationNotSupportedForTechnology"); 	

   public static final MessageHandle ERR_INVALID_QUALIFIED_KM_NAME = 
       new MessageHandleImpl("km.ErrInvalidQualifiedKMName");   
    
   public static final MessageHandle ERR_KM_NOT_FOUND = 
       new MessageHandleImpl("km.ErrKMNotFound");
	
   public static final MessageHandle ERR_KM_LINE_NOT_FOUND = 
       new MessageHandleImpl("km.ErrKMLineNotFound");
       
   public static final MessageHandle ERR_KM_TECHNO_NOT_FOUND = 
       new MessageHandleImpl("km.ErrKMTechnoNotFound");   
    
   /**
    * The two BICS constants drop ERR_, and their entry names start with an upper-case letter after
    * the bics prefix.
    */
   public static final MessageHandle BICS_ADD_OPERATION_UNSUPPORTED = 
       new MessageHandleImpl("bics.AddOperationUnsupported");
		
   public static final MessageHandle BICS_REMOVE_OPERATION_UNSUPPORTED = 
       new MessageHandleImpl("bics.RemoveOperationUnsupported");
		
   /**
    * These two keys use dataServer with a capital S. The property, wallet and credential keys
    * below use lower-case dataserver. The prefix is passed as written, so the two spellings are
    * distinct strings.
    */
   public static final MessageHandle PROP_CANNOT_BE_DELETED_MANDATORY = 
       new MessageHandleImpl("dataServer.MandatoryPropertyCannotBeDeleted");
		
   public static final MessageHandle ERR_INVALID_DEFAULT_PROP_VALUE = 
       new MessageHandleImpl("dataServer.InvalidValueForDefaultProperty");
	
   public static final MessageHandle ERR_LANGUAGE_DOESNOT_BELONG_TO_TECHNOLOGY = 
       new MessageHandleImpl("km.LanguageDoesNotBelongToTechnology");
	
   /**
    * The three dimension keys share one area and one entry pattern: noLevelAsHierMem,
    * noParentRefAsSkipLevel and noAttrAsNaturalKeyMem.
    */
   public static final MessageHandle ERR_NO_LEVEL_AS_HIER_MEM = 
       new MessageHandleImpl("dimension.noLevelAsHierMem");
	
   public static final MessageHandle ERR_NO_PARENT_REF_AS_SKIP_LEVEL = 
       new MessageHandleImpl("dimension.noParentRefAsSkipLevel");
	
   public static final MessageHandle ERR_NO_ATTR_AS_NATURAL_KEY_MEM = 
       new MessageHandleImpl("dimension.noAttrAsNaturalKeyMem");	
	
   public static final MessageHandle ERR_PROP_PERSITENCE_FAILED = 
       new MessageHandleImpl("dataserver.propertypersistencefailed");
       
   /**
    * The wallet and credential keys from here to CREDENTIAL_FILE_NOT_ACCESSIBLE share the
    * dataserver area. Only ERR_FETCH_WALLET_DETAILS among them carries the ERR_ prefix.
    */
   public static final MessageHandle ERR_FETCH_WALLET_DETAILS = 
       new MessageHandleImpl("dataserver.fetchWalletDetailsFailed");
	
   public static final MessageHandle WALLET_FILE_NOT_FOUND = 
       new MessageHandleImpl("dataserver.walletFileNotFound");
	
   public static final MessageHandle WALLET_FILE_NOT_ACCESSIBLE = 
       new MessageHandleImpl("dataserver.walletFileNotAccessible");
	
   public static final MessageHandle WALLET_INCORRECT_PASSWORD = 
       new MessageHandleImpl("dataserver.walletIncorrectPassword");
	
   public static final MessageHandle INVALID_CREDENTIAL_FILE_TYPE = 
       new MessageHandleImpl("dataserver.invalidCredentialFileType");
	
   public static final MessageHandle CREDENTIALS_NOT_FOUND_IN_WALLET = 
       new MessageHandleImpl("dataserver.credentialsNotFoundInWallet");
	
   public static final MessageHandle CONNECTION_INFORMATION_NOT_FOUND = 
       new MessageHandleImpl("dataserver.connectionInformationNotFound");

   public static final MessageHandle CREDENTIAL_FILE_NOT_ACCESSIBLE = 
       new MessageHandleImpl("dataserver.credentialFileNotAccessible");
       
   /**
    * storagecs.operationFailed is the only key in the storagecs area.
    */
   public static final MessageHandle ERR_STORAGECS_OPERATION_FAILED = 
       new MessageHandleImpl("storagecs.operationFailed"); 
	
	/*====================================================================
     * Nested class: Concrete implementation of the MessageHandle class
     ==================================================================== 
     */
    private static class MessageHandleImpl extends MessageHandle {

        /**
         * Every handle in this class reports this one base name through getBundleBaseName.
         * Changing it changes the base name for all the constants at once, not for one.
         */
        private static final String BUNDLE_BASE_NAME =
            "oracle.odi.domain.resources.messages";
        
        /**
         * The class is private, so only Messages can reach this constructor. The key goes straight
         * to the MessageHandle constructor with no check or change here, so a null or empty key
         * passes through as given.
         */
        protected MessageHandleImpl(String pMessageKey) {
            super(pMessageKey);
        }

        /**
         * The method returns the constant instead of computing a name, so the result is the same
         * for every instance and every call.
         */
        @Override
        protected String getBundleBaseName() {
            return BUNDLE_BASE_NAME;
        }
    }
}
