package oracle.odi.runtime.agent.invocation.util;

import java.text.MessageFormat;

/**
 * 
 * Centralizes functionality for determining Project/var String (or simply var String) to be used in a ExtAgt/StdVar blob
 * 
 */
public class ArgumentFormatter {
	/**
	 * Generic prefix used for all variables
	 */
	public static final String VAR_PREFIX = "Ext.";

	/**
	 * Generic prefix used for all invocation properties
	 */
	public static final String INV_PROP_PREFIX = "Ess.";

	/**
	 * Prefix for load plan variables, used by formatLPVariable in the same way as VAR_PREFIX.
	 */
	public static final String LOADPLAN_PREFIX = "Lp.";
	
	/**
	 * Format String used to combine prefix and var reference.
	 */
	private static final String sMessageFormatLight = "{0}{1}";
	/**
	 * Format String used to combine prefix, project and var reference.
	 */
	private static final String sMessageFormat = "{0}{1}.{2}";
	
	/**
	 * Formats the var name as required by StdVar/ExtAgt. The name passed in is assumed to be fully qualified
	 * 
	 * @param pKey
	 *            String representing fully qualified var reference
	 * 
	 * @return String representation of the var reference in StdVar/ExtAgt format
	 */
	public static String format(String pKey) {
		// MessageFormat concatenates the two arguments, so a key of "PRJ.V1" becomes "Ext.PRJ.V1".
		return MessageFormat.format(sMessageFormatLight, VAR_PREFIX, pKey);
	}

	/**
	 * Formats the invocation property name as required by StdVar/ExtAgt. The name passed in is assumed to be fully
	 * qualified like "agentName", "scenario", etc
	 * 
	 * @param pKey
	 *            String representing fully qualified invocation property reference
	 * 
	 * @return String representation of the invocation property reference in StdVar/ExtAgt format
	 */
	public static String formatInvocationProperties(String pKey) {
		// A key of "agentName" becomes "Ess.agentName".
		return MessageFormat.format(sMessageFormatLight, INV_PROP_PREFIX, pKey);
	}
	
	/**
	 * Formats a load plan variable name, so a key of "V1" becomes "Lp.V1".
	 */
	public static String formatLPVariable(String pKey) {
		return MessageFormat.format(sMessageFormatLight, LOADPLAN_PREFIX, pKey);
	}

	/**
	 * Formats the var name as required by StdVar/ExtAgt.
	 * 
	 * @param pProject
	 *            String representing project name
	 * @param pVariable
	 *            String representing var reference
	 * @return String representation of the var reference in StdVar/ExtAgt format
	 */
	public static String format(String pProject, String pVariable) {
		// Joins the project and variable with a dot, so "PRJ" and "V1" become "Ext.PRJ.V1".
		return MessageFormat.format(sMessageFormat, VAR_PREFIX, pProject, pVariable);
	}
}
