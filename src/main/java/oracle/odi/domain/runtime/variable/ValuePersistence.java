/*
 * Enumerates four persistence modes for variable values; the constants carry no data.
 */
package oracle.odi.domain.runtime.variable;

public enum ValuePersistence {
	HISTORIZE,
	LATEST_VALUE,
	NON_PERSISTENT,
	NON_TRACKABLE;
}
