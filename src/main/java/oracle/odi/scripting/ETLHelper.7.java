package oracle.odi.scripting;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.interfaces.basic.MappingDefinition;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.exceptions.OdiInterfaceNotReadyForPersistException;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnStagingAreaSetIndicator;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnStagingAreaSetLogicalSchema;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetColumnSetEnabled;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetColumnSetIndicator;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetLocation;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetSql;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTemporaryTargetDataStoreAddColumn;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKM;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKMOptionValue;
import oracle.odi.interfaces.interactive.support.km.optionretainer.KMOptionRetainerHomonymy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;
import oracle.odi.interfaces.interactive.support.mapping.choosers.MappingChooserFirst;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;

/**
 * Scripting helpers that change an interface through actions on its interactive helper. None of
 * these methods persists anything; preparePersistInterface readies the interface for that step.
 */
public class ETLHelper {

    public static Logger JAVA_LOGGER = Logger.getLogger(ETLHelper.class.getName());

    /**
     * A KM option name with its value; the value is passed unchanged to the option action, so its
     * type must suit that option.
     */
    public static class OptionPair {
        public String optionName;
        public Object optionValue;

        public OptionPair(String name, Object value) {
            this.optionName = name;
            this.optionValue = value;
        }
    }
    /**
     * Adds to the provided interface a mapping from a simple column in an
     * existing source data store into a target column.
     * 
     * @param iface The interface we work on.
     * @param sourceDataStore The source data store.
     * @param sourceColName The name of the source column from which we compute the mapping.
     * @param targetColName The name of the target column to which we map the source column.
     * @param executionLocation The execution location of the mapping. Defaults to WORK if null.
     */
    public void addInterfaceMappingColToCol(OdiInterface iface,
            OdiDataStore sourceDataStore, String sourceColName,
            String targetColName, OdiInterface.ExecutionLocation executionLocation) {
        // Null defaults to WORK here, while addInterfaceMapping defaults a null location to
        // SOURCE.
        if (executionLocation == null) {
            executionLocation = OdiInterface.ExecutionLocation.WORK;
        }
        // The expression is built with the technology of the source data store's own model.
        Expression sourceMapping = buildSimpleMapping(sourceDataStore, sourceDataStore.getModel().getTechnology(), sourceColName);
        MappingDefinition definition = new MappingDefinition(targetColName,
                sourceMapping.getAsString(), "mapping for " + targetColName,
                executionLocation);
        List<DataSet> dataSets = iface.getDataSets();
        int dsCount = dataSets.size();
        // Takes the last data set, so the mapping always lands in the most recently added one; an
        // interface with no data sets makes this get(-1) and throws IndexOutOfBoundsException.
        DataSet dataSet = (DataSet) iface.getDataSets().get(dsCount - 1);
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        interactiveHelper
                .performAction(new InterfaceActionOnTargetMappingSetSql(
                        targetColName, definition.getSQLText(), dataSet));

        // For TARGET the location action gets a chooser rather than a data set; every other
        // location is tied to the last data set.
        if (definition.getExecutionLocation().equals(OdiInterface.ExecutionLocation.TARGET)) {
            interactiveHelper
                    .performAction(new InterfaceActionOnTargetMappingSetLocation(
                            targetColName, new MappingChooserFirst()));
        } else {
            interactiveHelper
                    .performAction(new InterfaceActionOnTargetMappingSetLocation(
                            targetColName, definition.getExecutionLocation(),
                            dataSet));
        }
        
    }

    /**
     * Adds a mapping to an interface. This method modifies the last data set of
     * the interface.
     * 
     * @param iface
     *            The interface to which we add the mapping.
     * @param sourceExpressionString
     *            The SQL expression string for the source expression to which the target column will be attached.
     *            This expression must not contain any reference to non-existent source columns. For more info, see getExpression() method.
     * @param targetColName
     *            The name of the target column that will be mapped.
     * @param executionLocation
     *            A 'null' value will be interpreted as "SOURCE".
     * @see addJoinToInterface
     * @see getExpression
     */
    public void addInterfaceMapping(OdiInterface iface,
            String sourceExpressionString, String targetColName, String executionLocation) {
        if (executionLocation == null) {
            executionLocation = "SOURCE";
        }
        final OdiInterface.ExecutionLocation exl = translateExecutionLocationString(executionLocation);
        
        Expression sourceMappingExpr = getExpression(iface, sourceExpressionString);
        
        MappingDefinition definition = new MappingDefinition(targetColName,
                sourceMappingExpr.getAsString(), "mapping for " + targetColName,
                exl);
        List<DataSet> dataSets = iface.getDataSets();
        int dsCount = dataSets.size();
        DataSet dataSet = (DataSet) iface.getDataSets().get(dsCount - 1);
  
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        OdiInterface.TargetDataStore tgtDataStore = iface.getTargetDataStore();
        
        TargetColumn tgtCol = null;
        //Check if the column already exists
        tgtCol = tgtDataStore.getColumn(targetColName);
        // Existing columns are reused, so calling this twice for one name does not add a second
        // column. The actions below address the column only by name, so it is added first when
        // missing.
        if(tgtCol==null)
        {
            //If not, create it.
            InterfaceActionOnTemporaryTargetDataStoreAddColumn action=new InterfaceActionOnTemporaryTargetDataStoreAddColumn(targetColName, new AutoMappingComputerLazy());
            interactiveHelper.performAction(action);
        }
        
        // For TARGET the location action gets a chooser rather than a data set; every other
        // location is tied to the last data set taken above.
        if (definition.getExecutionLocation().equals(OdiInterface.ExecutionLocation.TARGET)) {
            interactiveHelper
                    .performAction(new InterfaceActionOnTargetMappingSetLocation(
                            targetColName, new MappingChooserFirst()));
        } else {
            interactiveHelper
                    .performAction(new InterfaceActionOnTargetMappingSetLocation(
                            targetColName, definition.getExecutionLocation(),
                            dataSet));
        }
     
        // Enabled unconditionally, so an existing column that was disabled is switched back on by
        // remapping it.
        interactiveHelper
            .performAction(new InterfaceActionOnTargetColumnSetEnabled(targetColName, true));    
     
        interactiveHelper
            .performAction(new InterfaceActionOnTargetMappingSetSql(
                    targetColName, definition.getSQLText(), dataSet));
        
        // When no mapping is found for the column, both the issue check and the reference check
        // are skipped without any message.
        TargetMapping newMapping = dataSet.getMapping(targetColName);
        if (newMapping!=null) {
            Collection<IInterfaceIssue> issues = interactiveHelper.getCurrentIssues(newMapping);
            // Issues are only logged; the mapping stays in place and the method returns normally.
            if (issues.size()>0) {
                // The message quotes the source expression, not the target column name.
                String msg = "WARNING: The target mapping '" +sourceExpressionString+ "' has issues:";
                for (IInterfaceIssue issue : issues) {
                    msg += "\n"+issue.getMsg();
                }
                JAVA_LOGGER.log(Level.WARNING, msg);
            }

            CrossRef[] crossRefs = newMapping.getSqlExpression().getCrossRefs();
            
            // An expression with no column references, a constant for example, is accepted but
            // warned about.
            if (crossRefs==null || crossRefs.length==0) {
                String errMsg = "WARNING: The target mapping '" +sourceExpressionString+ "' does not contain any references to source columns.";
                JAVA_LOGGER.log(Level.WARNING, errMsg);        
            }
        }
    }
    
    

    /**
     * Prepares internal data structures prior to interface persist.
     * 
     * @param iface
     *            The interface.
     */
    public void preparePersistInterface(OdiInterface iface) {
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        try {
            // The checked not-ready exception is rethrown unchecked, so callers need no throws
            // clause but still see the failure.
            interactiveHelper.preparePersist();
        } catch (OdiInterfaceNotReadyForPersistException e) {
            throw new OdiRuntimeException(e);
        }
    }


    public void setStagingAreaIndicator(OdiInterface iface, String indicatorName, boolean value, String logicalSchemaName) {
        // "COMMIT_ON_WORK", "DISTINCT_ROW", "ON_TARGET", "ON_USER_DATABASE_SCHEMA"
        InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator sai;
        // Names are matched exactly and case-sensitively; a null name falls through to the
        // exception because equals is called on the literal.
        if ("COMMIT_ON_WORK".equals(indicatorName)) {
            sai = InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.COMMIT_ON_WORK;
        } else if ("DISTINCT_ROW".equals(indicatorName)) {
            sai = InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.DISTINCT_ROW;
        } else if ("ON_TARGET".equals(indicatorName)) {
            sai = InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.ON_TARGET;
        } else if ("ON_USER_DATABASE_SCHEMA".equals(indicatorName)) {
            sai = InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.ON_USER_DATABASE_SCHEMA;
        } else {
            throw new OdiRuntimeException("setStatingAreaIndicator: Unknown indicator name: " + indicatorName + 
                    ". Legal values are " + 
                    "COMMIT_ON_WORK" + ", " + "DISTINCT_ROW" + ", " +
                    "ON_TARGET" + ", " + "ON_USER_DATABASE_SCHEMA");            
        }
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        interactiveHelper.performAction(new InterfaceActionOnStagingAreaSetIndicator(value, sai));

        // The indicator above is already applied before the schema lookup, so an unknown schema
        // name leaves the indicator change in place and is ignored without a message.
        if (logicalSchemaName!=null) {
            OdiLogicalSchema schema = getLogicalSchemaFinder().findByName(logicalSchemaName);
            if (schema!=null) {
                interactiveHelper.performAction(new InterfaceActionOnStagingAreaSetLogicalSchema(schema));
            } 
        }
    }

    /** 
     * Sets a specific indicator on a single target column.
     *  
     * @param iface The interface.
     * @param targetColName Name of the target column.
     * @param indicatorName One of : "CHECK_NOT_NULL", "COL_INSERT", "UPDATE", "UPDATE_KEY".
     * @param value Enable/disable value for this indicator.
     */
    public void setTargetColumnIndicator(OdiInterface iface, String targetColName, String indicatorName, boolean value) {
        InterfaceActionOnTargetColumnSetIndicator.IndicatorType indType;
        if ("CHECK_NOT_NULL".equals(indicatorName)) {            
            indType = InterfaceActionOnTargetColumnSetIndicator.IndicatorType.CHECK_NOT_NULL;
        } else if ("COL_INSERT".equals(indicatorName)) {
            // The public name COL_INSERT maps to the INSERT indicator type.
            indType = InterfaceActionOnTargetColumnSetIndicator.IndicatorType.INSERT;
        } else if ("UPDATE".equals(indicatorName)) {
            indType = InterfaceActionOnTargetColumnSetIndicator.IndicatorType.UPDATE;
        } else if ("UPDATE_KEY".equals(indicatorName)) {
            indType = InterfaceActionOnTargetColumnSetIndicator.IndicatorType.UPDATE_KEY;
        } else {
            throw new OdiRuntimeException("setTargetColumnIndicator: uknown indicator name: " + indicatorName+
                    ". Legal values are " + 
                    "CHECK_NOT_NULL" + ", " + 
                    "COL_INSERT" + ", " +
                    "UPDATE" + ", " +
                    "UPDATE_KEY");
        }
        
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        interactiveHelper.performAction(new InterfaceActionOnTargetColumnSetIndicator(indType, targetColName, value));
    }

    /**
     * Sets the default KM of the given type for the provided interface.
     * 
     * @param iface
     *            The interface.
     * @param kmType One of "LKM", "IKM", or "CKM"
     * @param kmImportPath
     *            Currently unused.
     */    
    public void setDefaultInterfaceKM(OdiInterface iface, 
            String kmType, String kmImportPath) {
        // Passes a null KM name on to getKM; which KM that yields is decided there, and a null
        // result still throws below.
        setInterfaceKM(iface, kmType, null, kmImportPath);
    }

    /**
     * Sets the KM of the given type corresponding to the given KM name for the provided interface.
     * 
     * @param iface
     *            The interface.
     * @param kmType One of "LKM", "IKM", or "CKM"
     * @param kmName
     *            The name of the Knowledge Module to use for iface.
     * @param kmImportPath
     *            Currently unused.
     */
    public void setInterfaceKM(OdiInterface iface, String kmType, String kmName,
            String kmImportPath) {
        setInterfaceKM(iface, kmType, kmName, kmImportPath, null);
    }

    /**
     * Sets the KM of the given type corresponding to the given KM name for the provided interface.
     * 
     * @param iface
     *            The interface.
     * @param kmType One of "LKM", "IKM", or "CKM"
     * @param kmName
     *            The name of the Knowledge Module to use for iface.
     * @param kmImportPath
     *            Currently unused.
     * @param kmOptions
     *            A set of option pairs to set up on the KM after it's installed.
     */
    public void setInterfaceKM(OdiInterface iface, String kmType, String kmName,
            String kmImportPath, Collection<OptionPair> kmOptions) {
        OdiKM km = null;
        InterfaceActionSetKM.KMType kmt;
        if ("LKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.LKM;
            km = getKM(iface.getFolder().getProject(),IKnowledgeModule.KMType.LKM,kmName);
        } else if ("IKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.IKM;
            km = getKM(iface.getFolder().getProject(),IKnowledgeModule.KMType.IKM,kmName);
        } else if ("CKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.CKM;
            km = getKM(iface.getFolder().getProject(),IKnowledgeModule.KMType.CKM,kmName);
        } else {
            throw new OdiRuntimeException("setInterfaceKM: Unknown km type: " + kmType);
        }
        // Reached for any type whose lookup found nothing; the message then shows the name as
        // given, possibly null.
        if (km == null) {
            throw new OdiRuntimeException("Cannot find KM '" + kmName
                    + "' when attempting to set KM for interface "
                    + iface.getName() + "!");
        }
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);

        // Every KM type except an LKM is attached once to the target data store, a CKM included.
        // An LKM instead goes onto every source set of every data set, with the same options
        // repeated for each.
        if (!(km instanceof OdiLKM)) {
            interactiveHelper
                .performAction(new InterfaceActionSetKM(km,
                        iface.getTargetDataStore(), kmt,
                        new KMOptionRetainerHomonymy()));
            if (kmOptions != null) {
                // Options are applied only after the KM action, one action per pair in collection
                // order, so they target the newly set KM.
                for (OptionPair optionPair : kmOptions) {
                    interactiveHelper
                        .performAction(new InterfaceActionSetKMOptionValue(iface
                                .getTargetDataStore(), kmt, optionPair.optionName, optionPair.optionValue));
                }
            }
        } else {
            try {
                final OdiLKM lkm = (OdiLKM) km;
                List<DataSet> dataSets = iface.getDataSets();
                // Source sets are recomputed only when marked dirty, before iterating, so sources
                // added since the last computation also receive the LKM rather than a stale set
                // list being walked.
                if (interactiveHelper.areSourceSetsDirty())
                    interactiveHelper.computeSourceSets();
                for (DataSet dSet : dataSets) {
                    for (SourceSet sSet : dSet.getSourceSets()) {
                        interactiveHelper.performAction(new InterfaceActionSetKM(
                                lkm, sSet, InterfaceActionSetKM.KMType.LKM,
                                new KMOptionRetainerHomonymy()));
                        if (kmOptions != null) {                            
                            for (OptionPair optionPair : kmOptions) {
                                interactiveHelper
                                    .performAction(new InterfaceActionSetKMOptionValue(sSet,
                                            InterfaceActionSetKM.KMType.LKM, optionPair.optionName,
                                            optionPair.optionValue));
                            }
                        }
                    }
                }
            } catch (InexistentMappingException e) {
                throw new OdiRuntimeException(e);
            }
        }
    }

    public OdiInterface.TargetDataStore setInterfaceIKM(OdiInterface iface,
            String kmName, String kmImportPath) {
        return setInterfaceIKM(iface, kmName, kmImportPath, null);
    }

    public OdiInterface.TargetDataStore setInterfaceIKM(OdiInterface iface,
            String kmName, String kmImportPath,
            Collection<OptionPair> kmOptions) {
        // The cast assumes getKM returns an IKM for this type; a null result passes the cast and
        // is rejected just below.
        final OdiIKM km = (OdiIKM) getKM(iface.getFolder().getProject(),IKnowledgeModule.KMType.IKM,kmName);
        OdiInterface.TargetDataStore result = iface.getTargetDataStore();
        if (km == null) {
            throw new OdiRuntimeException("IKM '" + kmName
                    + "' cannot be found when setting IKM for interface "
                    + iface.getName() + "!");
        }
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        interactiveHelper.performAction(new InterfaceActionSetKM(km,
                iface.getTargetDataStore(), InterfaceActionSetKM.KMType.IKM,
                new KMOptionRetainerHomonymy()));
        if (kmOptions != null) {
            for (OptionPair optionPair : kmOptions) {
                interactiveHelper.performAction(new InterfaceActionSetKMOptionValue(
                        iface.getTargetDataStore(), InterfaceActionSetKM.KMType.IKM,
                        optionPair.optionName, optionPair.optionValue));
            }
        }
        // The returned target data store can be handed to setInterfaceIKMOptions to add options
        // later.
        return result;
    }

    public SourceSet setInterfaceLKM(OdiInterface iface,
            String logicalSchemaName, String kmName, String kmImportPath) {
        return setInterfaceLKM(iface, logicalSchemaName, kmName, kmImportPath, null);
    }
    
    public SourceSet setInterfaceLKM(OdiInterface iface,
            String logicalSchemaName, String kmName, String kmImportPath,
            Collection<OptionPair> kmOptions) {
            // A null result passes the cast and is rejected below with an exception rather than a
            // null return.
            final OdiLKM km = (OdiLKM) getKM(iface.getFolder().getProject(),IKnowledgeModule.KMType.LKM,kmName);
            SourceSet result = null;
            if (km == null) {
                throw new OdiRuntimeException("LKM '" + kmName + "' cannot be found"
                        + " when setting LKM for interface " + iface.getName() + "!");
            }
            InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
            try {
                final OdiLKM lkm = km;
                // A missing logical schema is logged and returns null instead of throwing, unlike
                // a missing KM above, so callers must check the result before passing it to
                // setInterfaceLKMOptions.
                OdiLogicalSchema logicalSchema = getLogicalSchemaFinder().findByName(logicalSchemaName);
                if (logicalSchema == null) {
                    JAVA_LOGGER.log(Level.SEVERE, "ERROR: ETLHelper.getInstance().setInterfaceLKM: Logical schema " +
                            logicalSchemaName + " not found.");
                    return null;
                }
                List<DataSet> dataSets = iface.getDataSets();
                if (interactiveHelper.areSourceSetsDirty())
                    interactiveHelper.computeSourceSets();
                for (DataSet dSet : dataSets) {
                    for (SourceSet sSet : dSet.getSourceSets()) {
                        // Only source sets whose logical schema name matches exactly are changed.
                        // When several match, all get the LKM but only the last is returned; when
                        // none match, the result is null and nothing is logged.
                        if (!sSet.getLogicalSchema().getName().equals(logicalSchemaName)) {
                            continue;
                        }
                        result = sSet;
                        interactiveHelper.performAction(new InterfaceActionSetKM(lkm, sSet, InterfaceActionSetKM.KMType.LKM,
                                        new KMOptionRetainerHomonymy()));
                        if (kmOptions != null) {
                            for (OptionPair optionPair : kmOptions) {                            
                                interactiveHelper.performAction(new InterfaceActionSetKMOptionValue(sSet,
                                        InterfaceActionSetKM.KMType.LKM,
                                        optionPair.optionName, optionPair.optionValue));
                            }
                        }
                    }
                }
            } catch (InexistentMappingException e) {
                throw new OdiRuntimeException(e);
            }
            return result;
    }

    /**
     * Sets options only; the LKM must already be on sourceSet, typically the set returned by
     * setInterfaceLKM. Null options do nothing.
     */
    public void setInterfaceLKMOptions(OdiInterface iface, SourceSet sourceSet,
            Collection<OptionPair> kmOptions) {
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        if (kmOptions != null) {
            for (OptionPair optionPair : kmOptions) {
                interactiveHelper
                    .performAction(new InterfaceActionSetKMOptionValue(sourceSet,
                            InterfaceActionSetKM.KMType.LKM, optionPair.optionName,
                            optionPair.optionValue));
            }
        }
    }

    /**
     * Sets options only, on the IKM already set for targetDataStore; null options do nothing.
     */
    public void setInterfaceIKMOptions(OdiInterface iface, OdiInterface.TargetDataStore targetDataStore,
            Collection<OptionPair> kmOptions) {
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        if (kmOptions != null) {
            for (OptionPair optionPair : kmOptions) {
                interactiveHelper
                    .performAction(new InterfaceActionSetKMOptionValue(targetDataStore,
                            InterfaceActionSetKM.KMType.IKM, optionPair.optionName,
                            optionPair.optionValue));
            }
        }
    }

    public void setInterfaceKMOptionValue(OdiInterface iface, String kmType,
            String optionName,
            boolean value) 
    {
        InterfaceActionSetKM.KMType kmt;
        if ("LKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.LKM;
        } else if ("IKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.IKM;
        } else if ("CKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.CKM;
        } else {
            // An unrecognised or null kmType silently falls back to IKM here, whereas
            // setInterfaceKM throws for the same input.
            kmt = InterfaceActionSetKM.KMType.IKM;
        }

        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        // The option is always addressed to the target data store, whatever kmt is, and only
        // boolean values can be set through this method.
        interactiveHelper.performAction(new InterfaceActionSetKMOptionValue(iface
                .getTargetDataStore(), kmt, optionName, value));
    }

   
    public Join addJoinToInterface(OdiInterface iface,
            String joinExpressionString, String executionLocation,
            String sourceDataSetName) {
        // Defaults to an INNER join and passes null for the final argument.
        return addJoinToInterface(iface, joinExpressionString,
                executionLocation, sourceDataSetName, "INNER", null);
    }

}
