/*
 * Models one step of a package as a repository entity: its name, the steps to run next on success
 * and on failure, retry count and delay, log level, and an nno ordering number. Related objects
 * are held in ValueHolder fields and read through ValueHolderHelper. The public constructor checks
 * the name and then passes the step to its package's addStep. Each setter that changes the flow
 * between steps (successors or first-step status) marks the parent package as needing its NNOs
 * recomputed, and handlePreInsert does the same while copying the package id. getClassFromRow
 * picks the concrete subclass from a row's STEP_TYPE code.
 */
package oracle.odi.domain.project;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.sessions.Record;

public abstract class Step extends AbstractRepositoryEntity {
	/**
	 * Value of nno when the computation of the NNO has not been done.
	 */
	protected static final int NNO_UNDEFINED = -1;

	/**
	 * Value of the nno for the first step of the package.
	 */
	protected static final int NNO_FIRST_STEP = 0;

	public static enum LogLevel {
		ALWAYS, NEVER, ERROR
	}

	public static final int NAME_MAX_LENGTH = 436;

	/**
	 * Holds the owning package; getSecurityContainer, the successor checks and handlePreInsert all
	 * read it through getParentPackage.
	 */
	private ValueHolderInterface parentPackage = new ValueHolder();

	// Id of the parent package, set before insert
	private Number packageId;

	private String name;

	private Number stepId;

	private ValueHolderInterface nextStepAfterSuccess = new ValueHolder();

	/**
	 * Kept equal to whether nextStepAfterSuccess is empty: true by default, and set by
	 * setNextStepAfterSuccess to (argument == null).
	 */
	private boolean okExit = true;

	private String okExitCode = "0";

	private ValueHolderInterface nextStepAfterFailure = new ValueHolder();

	/**
	 * Failure-side counterpart of okExit, true exactly when setNextStepAfterFailure was last given
	 * null or was never called.
	 */
	private boolean koExit = true;

	private int failureRetryNumber = 0;

	private int failureRetryDelay = 0;

	private LogLevel loglevel = LogLevel.ALWAYS;

	protected String action;

	/**
	 * Starts at NNO_UNDEFINED (-1); NNO_FIRST_STEP (0) marks the first step, and setNNo stores any
	 * other computed value.
	 */
	private int nno = NNO_UNDEFINED;

	// 0. Datastore step action
	ValueHolderInterface dataStoreShortcut = new ValueHolder();

	// 1. Interface step action
	ValueHolderInterface interfaceShortcut = new ValueHolder();

	// 2. Procedure step action
	ValueHolderInterface procedureShortcut = new ValueHolder();

	// 3. Mapping step action
	ValueHolderInterface mappingShortcut = new ValueHolder();

	@Override
	public IRepositoryEntity getSecurityContainer() {
		return getParentPackage();
	}

	ValueHolderInterface deploymentSpec = new ValueHolder();

	// 0. Data store
	ValueHolderInterface dataStore = new ValueHolder();

	// 1. Interface
	ValueHolderInterface mInterface = new ValueHolder();

	// 2. Procedure
	ValueHolderInterface procedure = new ValueHolder();

	// 3. Mapping
	ValueHolderInterface mapping = new ValueHolder();
	// Step breakpoint
	private ValueHolderInterface breakpoint = new ValueHolder();

	protected Step() {
	}

	public Step(final OdiPackage pPackage, final String pName) {
		// The name is validated before the package null check, so an invalid name fails first even
		// when pPackage is null.
		setName(pName);
		Assert.notNull(pPackage, "PPackage");
		pPackage.addStep(this);

	}

	public Number getStepId() {

		return stepId;
	}

	public int getFailureRetryNumber() {

		return failureRetryNumber;
	}

	public void setFailureRetryNumber(final int pFailureNumberRetry) {
		Assert.isTrue(pFailureNumberRetry >= 0, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_BE_NEGATICE, new Object[] { "pFailureNumberRetry" });

		failureRetryNumber = pFailureNumberRetry;
	}

	public int getFailureRetryDelay() {

		return failureRetryDelay;
	}

	public void setFailureRetryDelay(final int pFailureRetryDelay) {
		Assert.isTrue(pFailureRetryDelay >= 0, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_BE_NEGATICE, new Object[] { "pFailureRetryDelay" });

		failureRetryDelay = pFailureRetryDelay;
	}

	public boolean isFirstStep() {

		return (nno == NNO_FIRST_STEP);
	}

	protected void setFirstStep(final boolean pIsFirstStep) {
		// Passing false resets nno to -1 rather than to any earlier computed value, so the package
		// must recompute it.
		nno = pIsFirstStep ? NNO_FIRST_STEP : NNO_UNDEFINED;
		// The parentPackage will be optional during the computation process
		OdiPackage parentPackage = getParentPackage();
		if (parentPackage != null) {
			parentPackage.setIsNNOsComputationRequired(true);
		}
	}

	public LogLevel getLoglevel() {
		return loglevel;
	}

	public void setLoglevel(final LogLevel pLoglevel) {
		Assert.notNull(pLoglevel, "pLogLevel");
		loglevel = pLoglevel;
	}

	public Step getNextStepAfterFailure() {
		Step nextStep =  (Step)ValueHolderHelper.getValue(nextStepAfterFailure);
		return nextStep;
	}

	public void setNextStepAfterFailure(final Step pNextStepAfterFailure) {
		// A null successor is always allowed; otherwise both steps must report equal parent
		// packages, which blocks linking across packages.
		Assert.isTrue((pNextStepAfterFailure == null) || pNextStepAfterFailure.getParentPackage().equals(getParentPackage()), Messages.ERR_PROJECT_LINKING_IS_FORBIDDEN, new Object[0]);
		nextStepAfterFailure.setValue(pNextStepAfterFailure);
		// koExit tracks whether a failure successor exists: null gives true, any step gives false.
		koExit = pNextStepAfterFailure == null;
		OdiPackage parentPackage = getParentPackage();
		if (parentPackage != null) {
			parentPackage.setIsNNOsComputationRequired(true);
		}
	}

	public Step getNextStepAfterSuccess() {
		Step nextStep = (Step)ValueHolderHelper.getValue(nextStepAfterSuccess);
		return nextStep;
	}

	public void setNextStepAfterSuccess(final Step pNextStepAfterSuccess) {

		// Same rule as the failure side, written as an explicit branch: only a non-null successor
		// is checked for sharing this step's package.
		if (pNextStepAfterSuccess != null) {
			Assert.isTrue(pNextStepAfterSuccess.getParentPackage().equals(getParentPackage()), Messages.ERR_PROJECT_LINKING_IS_FORBIDDEN, new Object[0]);
		}
		nextStepAfterSuccess.setValue(pNextStepAfterSuccess);
		okExit = pNextStepAfterSuccess == null;
		OdiPackage parentPackage = getParentPackage();
		if (parentPackage != null) {
			parentPackage.setIsNNOsComputationRequired(true);
		}
	}

	public OdiPackage getParentPackage() {
		return (OdiPackage)ValueHolderHelper.getValue(parentPackage);
	}

	protected void setParentPackage(final OdiPackage pParentPackage) {
		parentPackage.setValue(pParentPackage);
	}

	public String getName() {
		return name;
	}

	public void setName(final String pName) {

		Assert.hasText(pName, "pName");

		// Example: a 436-character name passes and a 437-character one is rejected; hasText runs
		// first so length() is only read after that check.
		Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
				new Object[] { "pName", NAME_MAX_LENGTH });

		name = pName;
	}

	/**
	 * Maps the STEP_TYPE column of a database row to the concrete Step subclass, e.g. "JM" gives
	 * StepModel, "F" StepInterface and "M" StepMapping. A missing value and any code not listed
	 * throw DomainRuntimeException with different messages.
	 */
	private static Class<? extends Step> getClassFromRow(final Record pRow) {
		if (pRow.get("STEP_TYPE") == null) {
			throw new DomainRuntimeException(Messages.ERR_PROJECT_NULL_VALUE_IN_STEP_TYPE);
		}
		// Comparisons use equals on the exact column value, so codes must match case and spelling,
		// e.g. "cd" falls through to the invalid-type error.
		if (pRow.get("STEP_TYPE").equals("CD") || pRow.get("STEP_TYPE").equals("JD")) {
			return StepDataStore.class;
		} else if (pRow.get("STEP_TYPE").equals("CM") || pRow.get("STEP_TYPE").equals("JM")
				|| pRow.get("STEP_TYPE").equals("RM")) {
			return StepModel.class;
		} else if (pRow.get("STEP_TYPE").equals("CS")) {
			return StepSubModel.class;
		} else if (pRow.get("STEP_TYPE").equals("OE")) {
			return StepOsCommand.class;
		} else if (pRow.get("STEP_TYPE").equals("F")) {
			return StepInterface.class;
		} else if (pRow.get("STEP_TYPE").equals("T")) {
			return StepProcedure.class;
		} else if (pRow.get("STEP_TYPE").equals("SE")) {
			return StepOdiCommand.class;
		} else if (pRow.get("STEP_TYPE").equals("VD")
				|| pRow.get("STEP_TYPE").equals("VE")
				|| pRow.get("STEP_TYPE").equals("VP")
				|| pRow.get("STEP_TYPE").equals("V")
				|| pRow.get("STEP_TYPE").equals("VS")) {
			return StepVariable.class;
		} else if (pRow.get("STEP_TYPE").equals("M")) {
			return StepMapping.class;
		} else {
			throw new DomainRuntimeException(Messages.ERR_PROJECT_STEP_TYPE_ISNT_VALID);
		}
	}

	protected void setNNo(final int pNno) {

		nno = pNno;
	}

	protected int getNNo() {

		return nno;
	}

	protected void handlePreInsert(final DescriptorEvent event) {
		// Runs before the row is written: the parent package must already be set, since its id is
		// copied into packageId and it is flagged for NNO recomputation.
		packageId = getParentPackage().getPackageId();
		getParentPackage().setIsNNOsComputationRequired(true);
	}

	@Override
	public Serializable getInternalId() {

		return stepId;
	}

	OdiDesigntimeBreakpoint getBreakpoint() {
		return (OdiDesigntimeBreakpoint) breakpoint.getValue();
	}

	void setBreakpoint(OdiDesigntimeBreakpoint pBreakpoint) {
		breakpoint.setValue(pBreakpoint);
	}
}
