/*
 * Wraps one session task record together with its parent step node, and mostly passes the record's
 * fields straight through. The setters write into the same wrapped record, so their changes show
 * in the object returned by getSnpSessTask. A task's identity comes from its scenario task number,
 * and the fully qualified id joins it to the step id.
 */
package oracle.odi.runtime.agent.execution;

import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.sql.DbInt;

public class TaskNode extends AbstractExecNode implements ITaskNode {

	private static final String SERIAL_TASK_TYPE = "L";

	private static final String PARALLEL_TASK_TYPE = "P";

	private SnpSessTask snpSessTask;

	private IStepNode stepNode;

	public TaskNode(SessionBluePrint sb, IStepNode stepNode,
			SnpSessTask task) {
		super(sb);
		// These checks run only when Java assertions are enabled.
		assert (task != null);
		assert (stepNode != null);
		this.snpSessTask = task;
		this.stepNode = stepNode;
	}

	/**
	 * Returns -1 when the scenario task number is missing or holds a null value, which sets
	 * unnumbered tasks apart from numbered ones.
	 */
	public long getId() {
		return snpSessTask.getScenTaskNo() != null
				&& !snpSessTask.getScenTaskNo().isIsNull() ? snpSessTask
				.getScenTaskNo().getLongValue() : -1;
	}
	
	/**
	 * A step id 3 and task number 7 give "3.7"; an unnumbered task under the same step gives
	 * "3.-1".
	 */
	public String getFQId() {
		return this.stepNode.getId()+"."+getId();
	}

	public boolean isParallel() {
		// With the constant on the left, a null task type gives false instead of throwing; any
		// type other than P or L makes both isParallel and isSerial false.
		return PARALLEL_TASK_TYPE.equals(this.getTaskType());
	}

	public boolean isSerial() {
		return SERIAL_TASK_TYPE.equals(this.getTaskType());
	}

	/**
	 * Always false, marking this node as a task rather than a step.
	 */
	public boolean isStep() {
		return false;
	}

	public String getTaskName1() {
		return snpSessTask.getTaskName1();
	}

	public String getTaskName2() {
		return snpSessTask.getTaskName2();
	}

	public String getTaskName3() {
		return snpSessTask.getTaskName3();
	}

	public String getName() {
		return snpSessTask.getFQTaskName();
	}

	public String getExeChannel() {
		return snpSessTask.getExeChannel();
	}

	public String getColTechIntName() {
		return snpSessTask.getColTechIntName();
	}

	public String getDefTechIntName() {
		return snpSessTask.getDefTechIntName();
	}
	
	public String getDefContextCode() {
		return snpSessTask.getDefContextCode();
	}
	
	public DbInt getScenTaskNo() {
		return snpSessTask.getScenTaskNo();
	}
 
	public String getColConName() {
		return snpSessTask.getColConName();
	}

	public String getDefConName() {
		return snpSessTask.getDefConName();
	}

	public String getIndErr() {
		return snpSessTask.getIndErr();
	}

	public void setIndErr(String pIndErr) {
		snpSessTask.setIndErr(pIndErr);
	}

	public String getDefIndCommit() {
		return snpSessTask.getDefIndCommit();
	}

	public String getColIndCommit() {
		return snpSessTask.getColIndCommit();
	}

	public String getColContextCode() {
		return snpSessTask.getColContextCode();
	}

	public String getColLschemaName() {
		return snpSessTask.getColLschemaName();
	}
	
	public String getDefLschemaName() {
		return snpSessTask.getDefLschemaName();
	}
	
	public String getIndLogFinalCmd() {
		return snpSessTask.getIndLogFinalCmd();
	}
	
	public String getIndLogNb() {
		return snpSessTask.getIndLogNb();
	}

	public String getVarOp() {
		// Read from the parent step node, not from the task record.
		return stepNode.getVarOp();
	}

	public String getTaskType() {
		return snpSessTask.getTaskType();
	}
	
	public String getColConnectId(){
		return snpSessTask.getColConnectId();
	}

	public String getDefConnectId(){
		return snpSessTask.getDefConnectId();
	}
	
	public String getColIsolLevel() {
		return snpSessTask.getColIsolLevel();
	}
	
	public String getDefIsolLevel() {
		return snpSessTask.getDefIsolLevel();
	}
	
	public long getParentTaskNo() {
		return snpSessTask.getParScenTaskNo().getLongValue();
	}
	
	public String getColTxt() {
		return snpSessTask.getColTxt();
	}
	
	public String getDefTxt() {
		return snpSessTask.getDefTxt();
	}
	
	public void setColTxt(String pColTxt) {
		snpSessTask.setColTxt(pColTxt);
	}
	
	public void setDefTxt(String pDefTxt) {
		snpSessTask.setDefTxt(pDefTxt);
	}
	
	public SnpSessTask getSnpSessTask(){
		return snpSessTask;
	}

	public boolean isCleanUp() {
		return snpSessTask.isCleanUp();
	}
	
	public DbInt getNNo() {
		return snpSessTask.getNno();
	}
}
