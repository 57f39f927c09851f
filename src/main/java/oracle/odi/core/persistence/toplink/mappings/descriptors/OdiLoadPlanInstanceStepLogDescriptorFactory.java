/*
 * Builds the EclipseLink descriptor that maps OdiLoadPlanInstanceStepLog objects to rows of
 * SNP_LPI_STEP_LOG. createClassDescriptor first sets the table, the three-column primary key and
 * the cache policy. It then adds plain column mappings, two single-valued links to the run and the
 * step, two lazily loaded lists of exception and variable logs, and a coded status column. Every
 * join uses columns of that same composite key, so a log row is always identified by instance,
 * step and run number together.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceExceptionLog;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStep;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceVariableLog;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiLoadPlanInstanceStepLogDescriptorFactory extends AbstractClassDescriptorFactory
{

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor descriptor;
		
		descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiLoadPlanInstanceStepLog.class);
		descriptor.addTableName("SNP_LPI_STEP_LOG");
		// Instance, step and run number together form the key, so one step logged in runs 1 and 2
		// of the same instance gives two distinct rows and two distinct cached objects.
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP_LOG.I_LP_INST");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP_LOG.I_LP_STEP");
		descriptor.addPrimaryKeyFieldName("SNP_LPI_STEP_LOG.NB_RUN");
		// Log objects are held in a weak identity map with a soft subcache sized at 100. The next
		// two calls force a refresh from each row read and stop key lookups from being answered by
		// the cache, so this map keeps object identity rather than serving cached state.
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.alwaysRefreshCache();
		descriptor.disableCacheHits();
		descriptor.setAlias("OdiLoadPlanInstanceStepLog");
		// Existence checks consult the cache instead of querying, so a log object that is not
		// cached is taken to be new.
		descriptor.getQueryManager().checkCacheForDoesExist();
		addSecondClassMappings(descriptor);
		
		descriptor.addMapping(
				createDirectToFieldMapping(
						"deleteCount",
						"SNP_LPI_STEP_LOG.NB_DEL"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"duration",
						"SNP_LPI_STEP_LOG.DURATION"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"endTime",
						"SNP_LPI_STEP_LOG.END_DATE"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"errorCount",
						"SNP_LPI_STEP_LOG.NB_ERR"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"errorMessage",
						"SNP_LPI_STEP_LOG.ERROR_MESSAGE"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"executedSessKeywords",
						"SNP_LPI_STEP_LOG.SESS_KEYWORDS"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"insertCount",
						"SNP_LPI_STEP_LOG.NB_INS"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"recordCount",
						"SNP_LPI_STEP_LOG.NB_ROW"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"returnCode",
						"SNP_LPI_STEP_LOG.RETURN_CODE"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"sessionId",
						"SNP_LPI_STEP_LOG.SESS_NO"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"startTime",
						"SNP_LPI_STEP_LOG.START_DATE"));
		descriptor.addMapping(
				createDirectToFieldMapping(
						"updateCount",
						"SNP_LPI_STEP_LOG.NB_UPD"));
		// Joins on run number and instance, leaving out the step column: a log row with instance
		// 5, step 3 and run 2 resolves to the run row with instance 5 and run 2.
		descriptor.addMapping(
				createOneToOneMapping(
						"instanceRun",
						OdiLoadPlanInstanceRun.class,
						false,
						new String[][] {
								{"SNP_LPI_STEP_LOG.NB_RUN","SNP_LPI_RUN.NB_RUN"},
								{"SNP_LPI_STEP_LOG.I_LP_INST","SNP_LPI_RUN.I_LP_INST"}
						},
						false,
						false,
						(String[][]) null,
						null));
		descriptor.addMapping(
				createOneToOneMapping(
						"instanceStep",
						OdiLoadPlanInstanceStep.class,
						false,
						new String[][] {
								{"SNP_LPI_STEP_LOG.I_LP_INST","SNP_LPI_STEP.I_LP_INST"},
								{"SNP_LPI_STEP_LOG.I_LP_STEP","SNP_LPI_STEP.I_LP_STEP"}
						},
						false,
						false,
						(String[][]) null,
						null));
		// Collects the exception logs whose instance, run and step all equal this row's key; the
		// IndirectList container lets EclipseLink load them only when the list is first read.
		descriptor.addMapping(
				createOneToManyMapping(
						"exceptionLogs",
						OdiLoadPlanInstanceExceptionLog.class,
						true,
						true,
						IndirectList.class,
						new String[][] {
								{"SNP_LPI_EXC_LOG.I_LP_INST","SNP_LPI_STEP_LOG.I_LP_INST"},
								{"SNP_LPI_EXC_LOG.NB_RUN","SNP_LPI_STEP_LOG.NB_RUN"},
								{"SNP_LPI_EXC_LOG.I_LP_STEP","SNP_LPI_STEP_LOG.I_LP_STEP"}
						},
						null,
						false));
		descriptor.addMapping(
				createOneToManyMapping(
						"variableLogs",
						OdiLoadPlanInstanceVariableLog.class,
						true,
						true,
						IndirectList.class,
						new String[][] {
								{"SNP_LPI_VAR_LOG.I_LP_STEP","SNP_LPI_STEP_LOG.I_LP_STEP"},
								{"SNP_LPI_VAR_LOG.I_LP_INST","SNP_LPI_STEP_LOG.I_LP_INST"},
								{"SNP_LPI_VAR_LOG.NB_RUN","SNP_LPI_STEP_LOG.NB_RUN"}
						},
						null,
						false));
		// The status column stores one letter per OdiLoadPlanInstanceRun.Status constant, for
		// example WARNING as M and DONE_IN_PREVIOUS_EXECUTION as A.
		descriptor.addMapping(
				createEnumMapping(
						"status",
						"STATUS",
						OdiLoadPlanInstanceRun.Status.DONE,
						new Object[][]{
								{OdiLoadPlanInstanceRun.Status.DONE_IN_PREVIOUS_EXECUTION, "A"},
								{OdiLoadPlanInstanceRun.Status.RUNNING, "R"},
								{OdiLoadPlanInstanceRun.Status.ERROR, "E"},
								{OdiLoadPlanInstanceRun.Status.DONE, "D"},
								{OdiLoadPlanInstanceRun.Status.WARNING, "M"},
								{OdiLoadPlanInstanceRun.Status.WAITING, "W"}
						}));
		return descriptor;
	}
}
