/*
 * Parameter directions, matched by exact name from PARAMETER_MODE text.
 */
package oracle.odi.owb.model;

public enum OwbParameterMode {
	
	IN,
	
	OUT,
	
	INOUT;
	

}
