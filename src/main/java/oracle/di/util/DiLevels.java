/*
 * Maps level names to java.util.logging levels and adds a FATAL level above SEVERE.
 */
package oracle.di.util;

import java.util.logging.Level;

public class DiLevels {
	
	/**
	 * SEVERE is 1000, so Level.parse receives the string "1100" and returns a level with that
	 * numeric value.
	 */
	public static final Level FATAL = Level.parse(Integer.toString(Level.SEVERE.intValue()+100));
	public static final Level ERROR = Level.SEVERE;
	public static final Level WARNING = Level.WARNING;
	public static final Level INFO = Level.INFO;
	public static final Level CONFIG = Level.CONFIG;
	public static final Level FINE = Level.FINE;
	public static final Level FINER = Level.FINER;
	public static final Level FINEST = Level.FINEST;
	
	/**
	 * Names match case-insensitively; any other name, including an empty one, falls back to INFO,
	 * and a null name throws NullPointerException.
	 */
	public static Level parseLevelString(String pLevelStr) {

		if (pLevelStr.equalsIgnoreCase("FATAL")) return FATAL;
		if (pLevelStr.equalsIgnoreCase("ERROR")) return ERROR;
		if (pLevelStr.equalsIgnoreCase("WARNING")) return WARNING;
		if (pLevelStr.equalsIgnoreCase("INFO")) return INFO;
		if (pLevelStr.equalsIgnoreCase("CONFIG")) return CONFIG;
		if (pLevelStr.equalsIgnoreCase("FINE")) return FINE;
		if (pLevelStr.equalsIgnoreCase("FINER")) return FINER;
		if (pLevelStr.equalsIgnoreCase("FINEST")) return FINEST;
		
		return INFO;
		
	}
	
	protected DiLevels(){}

}
