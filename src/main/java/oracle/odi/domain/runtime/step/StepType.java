/*
 * Enumerates the kinds of a runtime step, from mappings and variable operations to commands and
 * model checks.
 */
package oracle.odi.domain.runtime.step;

public enum StepType {
	INTERFACE,
	DECLARE_VARIABLE,
	SET_VARIABLE,
	EVALUATE_VARIBALE,
	POPULATE_VARIABLE,
	REFRESH_VARIABLE,
	USER_PROCEDURE,
	OS_COMMAND,
	ODI_COMMAND,
	REVERSE_MODEL,
	CONTROL_MODEL,
	CONTROL_SUB_MODEL,
	CONTROL_DATASTORE,
	CDC_MODEL,
	CDC_DATASTORE,
	ON_CONNECT,
	ON_DISCONNECT,
	OWB_STEP,
	MAPPING;
}
