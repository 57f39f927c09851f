/*
 * Adapts one SnpSessStep to the IStepNode interface, so an execution graph can treat it as a
 * serial step node. Most members read straight from the step. successor decides where control goes
 * next by combining a Status with the step's ok or ko exit settings, then resolving the chosen
 * step number through sb.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.sql.DbInt;

public class StepNode extends AbstractExecNode implements IStepNode {

	private SnpSessStep snpSessStep;

	public StepNode(SessionBluePrint sb, SnpSessStep step) {
		super(sb);
		this.snpSessStep = step;
	}

	@Override
	public long getId() {
		return snpSessStep.getNno().getLongValue();
	}

	@Override
	public boolean isParallel() {
		return false;
	}

	@Override
	public boolean isSerial() {
		return true;
	}

	@Override
	public boolean isStep() {
		return true;
	}

	@Override
	public boolean isEvaluateVariableStep() {
		return snpSessStep.getStepType().equals("VE");
	}

	/**
	 * A null retry count is reported as zero retries.
	 */
	@Override
	public long getMaxRetries() {
		return snpSessStep.getKoRetry() != null ? snpSessStep.getKoRetry()
				.getLongValue() : 0;
	}

	/**
	 * Scales the stored interval by 1000 and treats null as 0; for example, a stored 30 becomes
	 * 30000.
	 */
	@Override
	public long getRetrySleepInterval() {
		return snpSessStep.getKoRetryInterv() != null ? snpSessStep
				.getKoRetryInterv().getLongValue() * 1000 : 0;
	}

	@Override
	public SnpSessStep getSnpSessStep() {
		return this.snpSessStep;
	}

	@Override
	public String getIndLogMethod() {
		return snpSessStep.getIndLogMethod();
	}

	@Override
	public String getKoExitCode() {
		return snpSessStep.getKoExitCode();
	}

	@Override
	public DbInt getMaxErr() {
		return snpSessStep.getMaxErr();
	}

	@Override
	public String getMaxErrPrct() {
		return snpSessStep.getMaxErrPrct();
	}

	@Override
	public DbInt getNno() {
		return snpSessStep.getNno();
	}

	@Override
	public String getOkExitCode() {
		return snpSessStep.getOkExitCode();
	}

	@Override
	public String getStepName() {
		return snpSessStep.getStepName();
	}

	public String getName() {
		return snpSessStep.getStepName();
	}

	@Override
	public String getStepType() {
		return snpSessStep.getStepType();
	}

	@Override
	public String getTargetTableName() {
		return snpSessStep.getTableName();
	}

	/**
	 * True only for the exact string "1"; null or any other value gives false.
	 */
	@Override
	public boolean isMaxErrPrctConfigured() {
		return snpSessStep.getMaxErrPrct() != null
				&& snpSessStep.getMaxErrPrct().equals("1");
	}

	/**
	 * Decimal form of the step number; for example, step 12 gives "12".
	 */
	@Override
	public String getFQId() {
		return Long.toString(getId());
	}

	@Override
	public String getVarName() {
		return snpSessStep.getVarName();
	}

	@Override
	public String getVarValue() {
		return snpSessStep.getVarLongValue();
	}

	@Override
	public String getKoExit() {
		return snpSessStep.getKoExit();
	}

	@Override
	public DbInt getKoNextStep() {
		return snpSessStep.getKoNextStep();
	}

	@Override
	public DbInt getKoRetry() {
		return snpSessStep.getKoRetry();
	}

	@Override
	public DbInt getKoRetryInterv() {
		return snpSessStep.getKoRetryInterv();
	}

	@Override
	public String getOkExit() {
		return snpSessStep.getOkExit();
	}

	@Override
	public DbInt getOkNextStep() {
		return snpSessStep.getOkNextStep();
	}

	@Override
	public DbInt getVarIncr() {
		return snpSessStep.getVarIncr();
	}

	@Override
	public String getVarOp() {
		return snpSessStep.getVarOp();
	}



	@Override
	public String getModCode() {
		return snpSessStep.getModCode();
	}

	@Override
	public String getGlobalId() {
		return snpSessStep.getGlobalId();
	}

	/**
	 * Status.D takes the ok path and every other status takes the ko path. If that path's exit
	 * flag is "1", the result is null. Otherwise the explicit next-step number is used, or, when
	 * that value is null, the current step number plus one. The exit flag must be non-null, since
	 * equals is called on it.
	 */
	@Override
	public IStepNode successor(Status pStatus) {
		
		IStepNode successor = null;
		if (pStatus == Status.D) {
			if (!snpSessStep.getOkExit().equals("1")) {
				if (!snpSessStep.getOkNextStep().isIsNull()) {
					long nextStepId = snpSessStep.getOkNextStep().getLongValue();
					successor = sb.getStep(nextStepId);
				} else {
					// Example: step 7 finishing with D, with an ok exit other than "1" and no ok
					// next step, passes 8 to sb.getStep.
					long nextStepId = snpSessStep.getNno().getLongValue() + 1;
					successor = sb.getStep(nextStepId);
				}
			}
		} else {
			if (!snpSessStep.getKoExit().equals("1")) {
				if (!snpSessStep.getKoNextStep().isIsNull()) {
					long nextStepId = snpSessStep.getKoNextStep()
							.getLongValue();
					successor = sb.getStep(nextStepId);
				} else {
					long nextStepId = snpSessStep.getNno().getLongValue() + 1;
					successor = sb.getStep(nextStepId);
				}
			}
		}
		return successor;
	}

}
