/*
 * Parameter kinds, matched by exact constant name from PARAMETER_KIND text.
 */
package oracle.odi.owb.model;

public enum OwbParameterKind {
	
	CUSTOM,
	SYSTEM

}
