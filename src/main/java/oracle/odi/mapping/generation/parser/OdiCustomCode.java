/*
 * Builds a fixed sentence joining the two given strings with "and".
 */
package oracle.odi.mapping.generation.parser;

public class OdiCustomCode {
	public static String getTestString(String t1, String t2) {
		return "The test string is " + t1 + " and " + t2;
	}
}
