/*
 * Data types a variable can have; StartupParametersBuilder matches Java values against them.
 */
package oracle.odi.domain.runtime.variable;

public enum VariableType {
	SHORT_TEXT,
	LONG_TEXT,
	NUMERIC,
	DATE;
}
