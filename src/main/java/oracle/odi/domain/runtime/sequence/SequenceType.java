package oracle.odi.domain.runtime.sequence;

public enum SequenceType
{
	/**
	 * A standard sequence is a sequence which needs to be synchronized between several agents, to avoid possible duplicate number between 2 agents.
	 * This value is the sequence value or its last allocated number, and must be stored in the master repository.
	 */
	STANDARD,

	/**
	 * The same value-tracking rules as STANDARD do not apply here; only STANDARD and NATIVE are
	 * described.
	 */
	SPECIFIC,

	/**
	 * A native sequence is a sequence defined in the database or in other external systems. It is not a sequence that is tracked and
     * synchronized.
	 */
	NATIVE
}
