/*
 * Pairs each task type with the text stored in the repository's TASK_TYPE column and converts
 * between the two.
 */
package oracle.odi.owb.model;

public enum OwbTaskType {
	
	SCHEDULED_JOB("ScheduledJob"),
	PLSQL_MAP("PLSQLMap"),
	PROCESS_FLOW("ProcessFlow"),
	SQL_LOADER_CONTROL_FILE("SQLLoaderControlFile"),
	DATA_AUDITOR("DataAuditor"),
	ABAP_FILE("ABAPFile"),
	MAPPING("Mapping");

	private String dbValue;

	OwbTaskType(String pDbValue) {
		this.dbValue = pDbValue;
	}

	/**
	 * Linear case-insensitive search, e.g. "plsqlmap" yields PLSQL_MAP; unknown text or null
	 * returns null rather than throwing.
	 */
	public static OwbTaskType fromDbValue(String pDbValue) {
		for (OwbTaskType type : OwbTaskType.values()) {
			if (type.getDbValue().equalsIgnoreCase(pDbValue)) {
				return type;
			}
		}

		return null;
	}

	public String getDbValue() {
		return dbValue;
	}
	
}
