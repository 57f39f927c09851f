/*
 * Builds the EclipseLink descriptor that maps OdiLoadPlanInstanceVariableLog objects to rows of
 * SNP_LPI_VAR_LOG, keyed by load plan instance, step, run number and variable name. The single
 * method first sets identity, caching and alias, then adds the second-class mappings, direct
 * column mappings, two one-to-one links and a status code mapping, and returns the finished
 * descriptor. The two links each reuse three of the four key columns. Each call builds a fresh
 * descriptor and keeps no state between calls.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepVariable;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceVariableLog;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * The descriptor factory for the variable logs of a load plan instances.
 *
 */
@SuppressWarnings({"MagicNumber"})
public class OdiLoadPlanInstanceVariableLogDescriptorFactory extends AbstractClassDescriptorFactory
{

    /**
     * {@inheritDoc}
     */
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiLoadPlanInstanceVariableLog.class);
        descriptor.addTableName("SNP_LPI_VAR_LOG");
        // The four key columns together identify one variable value for one run of one step. No
        // smaller subset is declared unique here, so for example the same variable can appear once
        // per run of a step.
        descriptor.addPrimaryKeyFieldName("SNP_LPI_VAR_LOG.I_LP_INST");
        descriptor.addPrimaryKeyFieldName("SNP_LPI_VAR_LOG.I_LP_STEP");
        descriptor.addPrimaryKeyFieldName("SNP_LPI_VAR_LOG.NB_RUN");
        descriptor.addPrimaryKeyFieldName("SNP_LPI_VAR_LOG.VAR_NAME");
        // With a soft-cache weak identity map, up to the number of objects set next stay softly
        // held while they are recently used. The rest are only weakly held, so unreferenced logs
        // can be collected.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLoadPlanInstanceVariableLog");
        // Existence checks for this class are answered from the identity cache instead of issuing
        // a database query.
        descriptor.getQueryManager().checkCacheForDoesExist();

        addSecondClassMappings(descriptor);

        // Each of these attributes maps one column directly, with no conversion coded in this
        // class.
        descriptor.addMapping(createDirectToFieldMapping("duration", "SNP_LPI_VAR_LOG.DURATION")); // $NON-NLS-1$ $NON-NLS-2$
        descriptor.addMapping(createDirectToFieldMapping("endTime", "SNP_LPI_VAR_LOG.END_DATE")); // $NON-NLS-1$ $NON-NLS-2$
        descriptor.addMapping(createDirectToFieldMapping("errorMessage", "SNP_LPI_VAR_LOG.ERROR_MESSAGE")); // $NON-NLS-1$ $NON-NLS-2$
        descriptor.addMapping(createDirectToFieldMapping("returnCode","SNP_LPI_VAR_LOG.RETURN_CODE")); // $NON-NLS-1$ $NON-NLS-2$
        descriptor.addMapping(createDirectToFieldMapping("startTime","SNP_LPI_VAR_LOG.START_DATE")); // $NON-NLS-1$ $NON-NLS-2$
        descriptor.addMapping(createDirectToFieldMapping("variableLongValue","SNP_LPI_VAR_LOG.VAR_LONG_VALUE")); // $NON-NLS-1$ $NON-NLS-2$
        descriptor.addMapping(createDirectToFieldMapping("variableValue","SNP_LPI_VAR_LOG.VAR_VALUE")); // $NON-NLS-1$ $NON-NLS-2$
        
        // Joins to the step log on step, instance and run, three of this table's four key columns.
        // VAR_NAME is left out, so every variable logged for the same step run points at the same
        // step log row.
        descriptor.addMapping(createOneToOneMapping("instanceStepLog", OdiLoadPlanInstanceStepLog.class,  //$NON-NLS-1$
                false, new String[][] { {"SNP_LPI_VAR_LOG.I_LP_STEP", "SNP_LPI_STEP_LOG.I_LP_STEP"}, //$NON-NLS-1$ //$NON-NLS-2$
                {"SNP_LPI_VAR_LOG.I_LP_INST", "SNP_LPI_STEP_LOG.I_LP_INST"}, //$NON-NLS-1$ //$NON-NLS-2$
                {"SNP_LPI_VAR_LOG.NB_RUN", "SNP_LPI_STEP_LOG.NB_RUN"} //$NON-NLS-1$ //$NON-NLS-2$

                }, false, false, (String[][]) null, null));
        
        // Joins to the step variable on step, instance and variable name, leaving out NB_RUN. Logs
        // from different runs of a step therefore point at the same variable definition.
        descriptor.addMapping(createOneToOneMapping("instanceStepVariable", OdiLoadPlanInstanceStepVariable.class,  //$NON-NLS-1$
                false, new String[][] { {"SNP_LPI_VAR_LOG.I_LP_STEP", "SNP_LPI_STEP_VAR.I_LP_STEP"}, //$NON-NLS-1$ //$NON-NLS-2$
                {"SNP_LPI_VAR_LOG.I_LP_INST", "SNP_LPI_STEP_VAR.I_LP_INST"}, //$NON-NLS-1$ //$NON-NLS-2$
                {"SNP_LPI_VAR_LOG.VAR_NAME", "SNP_LPI_STEP_VAR.VAR_NAME"} //$NON-NLS-1$ //$NON-NLS-2$

                }, false, false, (String[][]) null, null));

        // Map the status enumeration to its column codes.
        descriptor.addMapping(createEnumMapping(
                "status", "STATUS",  // $NON-NLS-1$
        		OdiLoadPlanInstanceRun.Status.DONE,
        		new Object[][] {
        		        {OdiLoadPlanInstanceRun.Status.DONE_IN_PREVIOUS_EXECUTION, "A"},
        		        {OdiLoadPlanInstanceRun.Status.RUNNING, "R"},
        		        {OdiLoadPlanInstanceRun.Status.ERROR, "E"},
        		        {OdiLoadPlanInstanceRun.Status.DONE, "D"},
        		        {OdiLoadPlanInstanceRun.Status.WARNING, "M"},
        		        {OdiLoadPlanInstanceRun.Status.WAITING, "W"}}));

        // The status table just above stores single letters that are not all initials of their
        // constants. When reading raw rows, A means DONE_IN_PREVIOUS_EXECUTION and M means
        // WARNING.
        return descriptor;
    }

}
