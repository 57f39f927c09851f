package oracle.odi.scripting;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiDataStoreFormatType;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserFunctionImpl;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddSourceDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetTargetDataStore;
import oracle.odi.interfaces.interactive.support.aliascomputers.AliasComputerFixed;
import oracle.odi.interfaces.interactive.support.aliascomputers.BasicAliasComputer;
import oracle.odi.interfaces.interactive.support.clauseimporters.ClauseImporterLazy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerColumnName;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;
import oracle.odi.interfaces.interactive.support.mapping.matchpolicy.MappingMatchPolicyLazy;
import oracle.odi.interfaces.interactive.support.mapping.persistencepolicy.MappingPersistencePolicyDefault;
import oracle.odi.interfaces.interactive.support.sourceset.computers.SourceSetComputerRetainer;
import oracle.odi.interfaces.interactive.support.sourceset.creators.SourceSetCreatorNew;
import oracle.odi.interfaces.interactive.support.sourceset.nameprovider.SourceSetNameProviderBasicIncrement;
import oracle.odi.interfaces.interactive.support.targetkeychoosers.TargetKeyChooserPrimaryKey;

public class ETLHelper {

	////////////////////////////////////////////////////////////////////////////
	//     New Variable, sequence finders and creators
	////////////////////////////////////////////////////////////////////////////

	public OdiVariable.DataType getVariableDataType(String dataTypeStr) {
		// Null or unrecognised input falls back to SHORT_TEXT. "SHORT_TEXT" must match case
		// exactly, while "Alphanumeric" matches in any case.
		OdiVariable.DataType result = OdiVariable.DataType.SHORT_TEXT;
		if ("SHORT_TEXT".equals(dataTypeStr)
			|| "Alphanumeric".equalsIgnoreCase(dataTypeStr)) {
			result = OdiVariable.DataType.SHORT_TEXT;
		} else
		if ("LONG_TEXT".equals(dataTypeStr)
		|| "Text".equalsIgnoreCase(dataTypeStr)) {
			result = OdiVariable.DataType.LONG_TEXT;
		} else
		if ("NUMERIC".equalsIgnoreCase(dataTypeStr)) {
			result = OdiVariable.DataType.NUMERIC;
		} else
		if ("DATE".equalsIgnoreCase(dataTypeStr)) {
			result = OdiVariable.DataType.DATE;
		}

		return result;
	}

	public OdiVariable.Action getAction(String actionStr) {
        // Null or unrecognised input falls back to LATEST_VALUE. Both the "PERSISTANT" and
        // "PERSISTENT" spellings map to NON_PERSISTANT.
        OdiVariable.Action result = OdiVariable.Action.LATEST_VALUE;
		if ("LATEST_VALUE".equalsIgnoreCase(actionStr)
			|| "Latest Value".equalsIgnoreCase(actionStr)) {
			result = OdiVariable.Action.LATEST_VALUE;
		} else
		if ("Historize".equalsIgnoreCase(actionStr)) {
			result = OdiVariable.Action.HISTORIZE;
		} else
		if ("NON_PERSISTANT".equalsIgnoreCase(actionStr)
			|| "Non Persistant".equalsIgnoreCase(actionStr)
            || "NON_PERSISTENT".equalsIgnoreCase(actionStr)
			|| "Non Persistent".equalsIgnoreCase(actionStr)
			) {
			result = OdiVariable.Action.NON_PERSISTANT;
		}

		return result;
	}

	/**
	 * Converts the default value text to the Java type the variable's data type needs. A null data
	 * type returns null.
	 */
	protected Object getDefaultValue(String defaultValueStr, OdiVariable.DataType dataType) {
		Object result = null;
		if (OdiVariable.DataType.SHORT_TEXT.equals(dataType) || OdiVariable.DataType.LONG_TEXT.equals(dataType)) {
			result = defaultValueStr;
		} else
		if (OdiVariable.DataType.NUMERIC.equals(dataType)) {
			try {
				// Numeric defaults must be whole numbers in long range, so "3.5" or "" is rejected
				// with an OdiRuntimeException.
				result = Long.parseLong(defaultValueStr);
			} catch (NumberFormatException ex) {
				String msg = "Cannot translate default value '" + defaultValueStr + "' to a numeric(long) value.";
				throw new OdiRuntimeException(msg, ex);
			}
		} else
		if (OdiVariable.DataType.DATE.equals(dataType)) {
			try {
				// Parsed with the JVM's default-locale date format, so the same text can parse on
				// one machine and fail on another.
				DateFormat fmt = DateFormat.getDateInstance();
				result = fmt.parse(defaultValueStr);
			} catch (ParseException ex) {
				String msg = "Cannot translate default value '" + defaultValueStr + "' to a date value.";
				throw new OdiRuntimeException(msg, ex);
			}
		}
		return result;
	}

	public OdiSequence.SequenceType translateSequenceType(String pType) {
		// Null or unrecognised type text yields NATIVE.
		if (pType == null) return OdiSequence.SequenceType.NATIVE;

		if ("STANDARD".equalsIgnoreCase(pType)) {
			return OdiSequence.SequenceType.STANDARD;
		} else
		if ("SPECIFIC".equalsIgnoreCase(pType)) {
			return OdiSequence.SequenceType.SPECIFIC;
		} else
		return OdiSequence.SequenceType.NATIVE;
	}
	////////////////////////////////////////////////////////////////////////////
	//     New Interface creator and finders
	////////////////////////////////////////////////////////////////////////////
	private Hashtable<OdiInterface, InteractiveInterfaceHelperWithActions> m_interfaceHelperTable =
			new Hashtable<OdiInterface, InteractiveInterfaceHelperWithActions>(10);

	public static final String STAGING_AREA_COMMIT_ON_WORK = "COMMIT_ON_WORK";
	public static final String STAGING_AREA_DISTINCT_ROW = "DISTINCT_ROW";
	public static final String STAGING_AREA_ON_TARGET = "ON_TARGET";
	public static final String STAGING_AREA_ON_USER_DATABASE_SCHEMA = "ON_USER_DATABASE_SCHEMA";

	public static final String TARGET_COL_CHECK_NOT_NULL = "CHECK_NOT_NULL";
	public static final String TARGET_COL_INSERT = "COL_INSERT";
	public static final String TARGET_COL_UPDATE = "UPDATE";
	public static final String TARGET_COL_UPDATE_KEY = "UPDATE_KEY";

	public static final String KMTYPE_LKM = "LKM";
	public static final String KMTYPE_IKM = "IKM";
	public static final String KMTYPE_CKM = "CKM";
	public static final String KMTYPE_RKM = "RKM";
	public static final String KMTYPE_JKM = "JKM";

	public static final String USING_INTERFACE_NAME = "USING_INTERFACE";

	public static final String OPTION_IKM_FLOW_CONTROL = "FLOW_CONTROL";
	public static final String OPTION_LKM_DELETE_TEMPORARY_OBJECTS = "DELETE_TEMPORARY_OBJECTS";

	public static final String EXECUTION_LOCATION_SOURCE = "SOURCE";
	public static final String EXECUTION_LOCATION_WORK = "WORK";
	public static final String EXECUTION_LOCATION_TARGET = "TARGET";


	public InteractiveInterfaceHelperWithActions getInterfaceHelper(OdiInterface iface) {
		InteractiveInterfaceHelperWithActions interactiveHelper = m_interfaceHelperTable.get(iface);
		if (interactiveHelper == null) {
			// Source sets created by this helper are named from the "SRCSET" prefix with a counter
			// starting at 0.
			interactiveHelper = new InteractiveInterfaceHelperWithActions(
					iface,
					getOdiInstance(),
					getAdapter().getEntityManager(),
					new SourceSetComputerRetainer(iface),
					new SourceSetCreatorNew(),
					new SourceSetNameProviderBasicIncrement(0, "SRCSET"),
					new MappingPersistencePolicyDefault());

			m_interfaceHelperTable.put(iface, interactiveHelper);
		}
		return interactiveHelper;
	}

	public void validateInterface(OdiInterface iface) {
		InteractiveInterfaceHelperWithActions helper = getInterfaceHelper(iface);
		// Source sets are recomputed only when dirty, so the issues read below reflect the current
		// sources. Failures here are printed and validation goes on.
		try {
			if (helper.areSourceSetsDirty()) {
				helper.computeSourceSets();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (helper == null) {
			return;
		}

		Collection<IInterfaceIssue> issues = helper.getAllCurrentIssues();
		for (IInterfaceIssue issue : issues) {
			// Only the first issue at CRITICAL severity or above is reported, because the throw
			// ends the scan. Lower severities pass silently.
			if (issue.getSeverity().compareTo(IInterfaceIssue.Severity.CRITICAL) >= 0) {
				throw new OdiRuntimeException("Interface " + iface.getName() + " has critical error:\n" + issue.getMsg() + '.');
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//              User Function Creator and finder
	////////////////////////////////////////////////////////////////////////////
	public OdiUserFunction findOrCreateUserFunction(
			String projectCode, 
			String userFunctionName, 
			String functionString, 
			String groupName,
			String globalId) {
		if (userFunctionName == null) {
			return null;
		}

		// Cached by class name, function name and project code. A null project code means a global
		// function.
		OdiUserFunction userFunc = (OdiUserFunction) getFromTxnCache(
				OdiUserFunction.class.getName(), userFunctionName, projectCode);
		if (userFunc != null) {
			return userFunc;
		}

		OdiProject project = null;
		if (projectCode != null) {
			project = findProject(projectCode);
			if (project == null) {
				throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "'" +
						" when creating user function: " + userFunctionName + ".");
			}
			// If several functions share the name, the last one in the finder's order wins.
			Collection<OdiUserFunction> userFuncs = getUserFunctionFinder().findByProject(projectCode);
			for (OdiUserFunction userFn : userFuncs) {
				if (userFn.getName().equals(userFunctionName)) {
					userFunc = userFn;
				}
			}
		} else {
			Collection<OdiUserFunction> userFuncs = getUserFunctionFinder().findAllGlobals();
			for (OdiUserFunction userFn : userFuncs) {
				if (userFn.getName().equals(userFunctionName)) {
					userFunc = userFn;
				}
			}
		}

		// The global id is only used when the name search finds nothing. The repository's name is
		// then adopted.
		if ((userFunc == null) && (globalId != null)) {
			userFunc = (OdiUserFunction) getOdiAdapter().getUserFunctionFinder().findByGlobalId(globalId);
			if (userFunc != null) {
				// If functionName does not match the one in the repository
				// Let's use the existing one
				userFunctionName = userFunc.getName();
			}
		}

		// An existing function has its group and function string overwritten. It is not added to
		// the transaction cache, so a later call searches again.
		if (userFunc != null) {
			// User function exists.
			userFunc.setGroupName(groupName);
			userFunc.setFunctionString(functionString);
			return userFunc;
		}

		// Let's create a new User Function
		userFunc = new OdiUserFunction(project, userFunctionName, groupName, functionString);
		getAdapter().getEntityManager().persist(userFunc);

		addToTxnCache(OdiUserFunction.class.getName(), userFunctionName, projectCode, userFunc);
		return userFunc;
	}
	
	public OdiDataStoreFormatType findOrCreateFormatType(String name, String globalId) {
		if (name == null) {
			return null;
		}
		// Format types are never searched by name. Only the transaction cache and the global id
		// can find an existing one.
		OdiDataStoreFormatType formatType = (OdiDataStoreFormatType) getFromTxnCache(
			OdiDataStoreFormatType.class.getName(), name, null);
		if (formatType != null) {
			return formatType;
		}
		
		if (formatType == null && globalId != null) {
			formatType = (OdiDataStoreFormatType) getOdiAdapter().getDataStoreFormatTypeFinder().findByGlobalId(globalId);
			if (formatType != null) {
				// If name does not match the one in the repository
				// Let's use the existing one
				name = formatType.getName();
			}
		}
		
		// An existing format type is returned unchanged and is not cached.
		if (formatType != null) {
			// FormatType exists
			return formatType;
		}
		
		// Let's create a new FormatType.
		formatType = new OdiDataStoreFormatType(name);
		getAdapter().getEntityManager().persist(formatType);

		addToTxnCache(OdiDataStoreFormatType.class.getName(), name, null, formatType);
		return formatType;
	}


	
	/**
	 * Same lookup as findOrCreateUserFunction, without the global-id fallback and without creating
	 * anything.
	 */
	public OdiUserFunction findUserFunction(String projectCode, String userFunctionName) {
		if (userFunctionName == null) {
			return null;
		}

		OdiUserFunction userFunc = (OdiUserFunction) getFromTxnCache(
				OdiUserFunction.class.getName(), userFunctionName, projectCode);
		if (userFunc != null) {
			return userFunc;
		}

		OdiProject project = null;
		if (projectCode != null) {
			project = findProject(projectCode);
			if (project == null) {
				throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "'" +
						" when creating user function: " + userFunctionName + ".");
			}
			Collection<OdiUserFunction> userFuncs = getUserFunctionFinder().findByProject(projectCode);
			for (OdiUserFunction userFn : userFuncs) {
				if (userFn.getName().equals(userFunctionName)) {
					userFunc = userFn;
				}
			}
		} else {
			Collection<OdiUserFunction> userFuncs = getUserFunctionFinder().findAllGlobals();
			for (OdiUserFunction userFn : userFuncs) {
				if (userFn.getName().equals(userFunctionName)) {
					userFunc = userFn;
				}
			}
		}
		return userFunc;
	}

	public OdiUserFunctionImpl findOrCreateUserFunctionImpl(
			OdiUserFunction userFunction,
			String implString,
			String includedTechnoList,
			String excludedTechnoList) {
		// Cached under the included technology list and the function name, so the same list text
		// is needed to hit the cache.
		OdiUserFunctionImpl userFuncImpl = (OdiUserFunctionImpl) getFromTxnCache(
				OdiUserFunctionImpl.class.getName(),
				includedTechnoList,
				userFunction.getName()
				);
		if (userFuncImpl != null) {
			return userFuncImpl;
		}

		// The break leaves only the technology loop. Later implementations can still match and
		// replace an earlier one, so the last match wins.
		Collection<OdiUserFunctionImpl> userFuncImpls = userFunction.getImplementations();
		for (OdiUserFunctionImpl userFnImpl : userFuncImpls) {
			Collection<OdiTechnology> supportedTechnos = userFunction.getSupportedTechnologies(userFnImpl, getTechnologyFinder());
			for (OdiTechnology techno : supportedTechnos) {
				// A case-insensitive substring test: the technology "ORACLE" matches the list
				// "oracle,teradata".
				if (includedTechnoList != null
						&& includedTechnoList.toUpperCase().indexOf(techno.getInternalName().toUpperCase()) >= 0) {
					// Techno is found in the list.
					// CAUTION: Find technologies with similar names is ambiguous at best
					userFuncImpl = userFnImpl;
					break;
				}
				// The exclusion list matches an implementation only when the list starts with one
				// of that implementation's technology names.
				if (excludedTechnoList != null
						&& excludedTechnoList.toUpperCase().indexOf(techno.getInternalName().toUpperCase()) == 0) {
					userFuncImpl = userFnImpl;
					break;
				}
			}
		}

		// The technology mapping of an existing implementation is left as it is.
		if (userFuncImpl != null) {
			// User implementation function already exists.
			// We will only update the implementation expression
			userFuncImpl.setImplementationExpression(new Expression(implString, null, Expression.SqlGroupType.NONE));
			return userFuncImpl;
		}

		// FunctionImpl does not exist. Create it.
		userFuncImpl = userFunction.addImplementation(implString);

		// Set the Technology inclusion / exclusion list
		IOdiTechnologyFinder technoFinder = getTechnologyFinder();
		// When both lists are given, only the inclusion list is applied.
		if (includedTechnoList != null) {
			// Items are not trimmed, so "ORACLE, DB2" looks up " DB2". Codes the finder cannot
			// resolve are dropped without error.
			String[] includedTechnoNames = includedTechnoList.split(",");

			Collection<OdiTechnology> includedTechnos = new ArrayList<OdiTechnology>();
			for (String includedTechnoName : includedTechnoNames) {
				OdiTechnology techno = technoFinder.findByCode(includedTechnoName);
				if (techno != null) {
					includedTechnos.add(techno);
				}
			}

			userFunction.mapByTechnologyInclusion(userFuncImpl, includedTechnos, technoFinder);
		} else
		if (excludedTechnoList != null) {
			String[] excludedTechnoNames = excludedTechnoList.split(",");

			Collection<OdiTechnology> excludedTechnos = new ArrayList<OdiTechnology>();
			for (String excludedTechnoName : excludedTechnoNames) {
				OdiTechnology techno = technoFinder.findByCode(excludedTechnoName);
				if (techno != null) {
					excludedTechnos.add(techno);
				}
			}
			userFunction.mapByTechnologyExclusion(userFuncImpl, excludedTechnos, technoFinder);
		}

		addToTxnCache(OdiUserFunctionImpl.class.getName(), includedTechnoList, userFunction.getName() , userFuncImpl);
		return userFuncImpl;
	}



	//////////////////////////////////////////////////////////////////
	//             DataSet manipulation methods
	//////////////////////////////////////////////////////////////////
	public DataSet findOrCreateDataSet(OdiInterface iface, String dataSetName) {
		// With exactly one data set present, that data set is returned whatever name was asked
		// for, so no second one is created.
		DataSet dSet = findDataSet(iface, dataSetName);
		if (dSet == null) {
			dSet = new DataSet(iface, dataSetName);
			iface.addDataSet(dSet);
		}
		return dSet;
	}

	public DataSet findDataSet(OdiInterface iface, String dataSetName) {
		List<DataSet> dataSets = iface.getDataSets();
		// A single data set is returned even when its name differs from dataSetName.
		if (dataSets.size() == 1) {
			return dataSets.get(0);
		}

		for (DataSet dSet : dataSets) {
			if (dSet.getName().equals(dataSetName)) {
				return dSet;
			}
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////
	//     Data Stores manipulation methods
	//////////////////////////////////////////////////////////////////

	public SourceDataStore findSourceDataStore(OdiInterface iface, OdiDataStore dataStore, String alias) {
		List<DataSet> dataSets = iface.getDataSets();
		for (DataSet dSet : dataSets) {
			for (SourceDataStore dStore : dSet.getSourceDataStores()) {
				if (dataStore.equals(dStore.getUnderlyingOdiDataStore())) {
					// If dataStore has the same SourceDataStore alias as we are looking for,
					// return it.
					if (alias == null) {
						return dStore;
					} else
					if (alias.equals(dStore.getAlias())) {
						return dStore;
					}
				}
			}
		}
		return null;
	}

	public void addSourceDataStoreToInterface(OdiInterface iface, String technologyName,
			String sourceLogicalSchemaName, String sourceModelCode, String sourceDataStoreName, String alias) {
		OdiLogicalSchema logSchema = findOrCreateLogicalSchema(technologyName, sourceLogicalSchemaName);
		OdiModel model = findOrCreateModel(logSchema, sourceModelCode);
		OdiDataStore odiDataStore = findOrCreateDataStore(model, sourceDataStoreName);

		// One datastore can appear several times under different aliases. A new source is added
		// only when none matches this alias.
		SourceDataStore sourceDataStore = findSourceDataStore(iface, odiDataStore, alias);
		if (sourceDataStore != null) {
			// The source datastore is already added.  Simply update the alias
			sourceDataStore.setAlias(alias);
			return;
		}

		// Check if specified source data store is actually in the model
		OdiDataStore sourceOdiDataStore = getDataStoreFinder().findByName(sourceDataStoreName, model.getCode());
		if (sourceOdiDataStore == null) {
			throw new OdiRuntimeException("Source data store '" + sourceDataStoreName +
					"' is not found in model '" + model.getCode() + "'");
		}

		List<DataSet> dataSets = iface.getDataSets();
		int dsCount = dataSets.size();
		// New sources always go into the last data set. An interface with no data sets throws
		// IndexOutOfBoundsException here.
		DataSet dataSet = iface.getDataSets().get(dsCount - 1);
		SourceDataStore newDataStore = findAddedObject(getInterfaceHelper(iface).performAction(
				new InterfaceActionAddSourceDataStore(
				    sourceOdiDataStore,
				    dataSet,
				    new BasicAliasComputer(),
					new ClauseImporterLazy(),
					new AutoMappingComputerLazy())), SourceDataStore.class);
		// Overrides the alias BasicAliasComputer picked, so the caller's alias is kept. A null
		// result leaves the computed alias.
		if (newDataStore != null) {
			newDataStore.setAlias(alias);
		}
		return;
	}

	public boolean isManagedEntity(IRepositoryEntity entity) {
		// Returns false, rather than throwing, when no adapter or entity manager is available.
		if (entity == null) return false;
		if (getAdapter() == null) {
			return false;
		}

		if (getAdapter().getEntityManager() == null) {
			return false;
		}
		return getAdapter().getEntityManager().contains(entity);
	}


	public void addOtherInterfaceAsSourceDataStoreToInterface(
			OdiInterface iface,
			String otherFolderName,
			String otherInterfaceName) {
		// The other interface is looked up or created in the same project, using this interface's
		// optimization context.
		OdiFolder otherFolder = findOrCreateFolder(iface.getFolder().getProject(),otherFolderName);
		OdiInterface otherInterface = findOrCreateInterface(
				otherFolder, otherInterfaceName, null, iface.getOptimizationContext().getCode());
		List<DataSet> dataSets = iface.getDataSets();
		int dsCount = dataSets.size();
		// Like other sources, it joins the last data set. At least one data set must exist.
		DataSet dataSet = iface.getDataSets().get(dsCount - 1);
		InteractiveInterfaceHelperWithActions helper = getInterfaceHelper(iface);
		// The alias is always "SRC", and target columns are auto-mapped by matching column names.
		helper.performAction(new InterfaceActionAddSourceDataStore(
			otherInterface, dataSet, new AliasComputerFixed("SRC"), new ClauseImporterLazy(), new AutoMappingComputerColumnName()));
	}

    public void setTargetDataStoreForInterface(OdiInterface iface,
												String technologyName,
												String tgtLogicalSchemaName,
												String tgtModelCode,
												String tgtDataStoreName,
												boolean create
		) {
		// The logical schema and model are found or created even when create is false and the
		// datastore lookup then fails.
		OdiLogicalSchema logSchema = findOrCreateLogicalSchema(technologyName, tgtLogicalSchemaName);
		OdiModel model = findOrCreateModel(logSchema, tgtModelCode);
		OdiDataStore tgtDatastore = findDataStore(tgtModelCode, tgtDataStoreName);

		if (tgtDatastore == null) {
			if (create) {
				tgtDatastore = findOrCreateDataStore(model,tgtDataStoreName);
			} else {
				String errMsg =
					"Cannot find target data store '"
					+ tgtDataStoreName
					+ "' in model '"
					+ tgtModelCode
					+ ".  To create a target datastore in the interface element, use the 'create=\"true\"' option.";
				throw new OdiRuntimeException(errMsg);
			}
		}

		// The target's primary key is chosen as the update key.
		getInterfaceHelper(iface).performAction(
			new InterfaceActionSetTargetDataStore(tgtDatastore,
					new MappingMatchPolicyLazy(),
					new AutoMappingComputerLazy(),
					new AutoMappingComputerLazy(),
					new TargetKeyChooserPrimaryKey()));

	}



}
