/*
 * Reads a line-based settings file and returns its values as one PropertiesContents. Each trimmed
 * line that is not blank and does not start with # must begin with a known key, and that key
 * decides which login field, setting or collection receives the text after '='. Values with
 * several parts separated by ||| fill the translation maps and lists, while single values go into
 * the login details or the plain settings.
 */
package oracle.odi.platformcompiler.support;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import oracle.odi.platformcompiler.OdiIgnorableKMOption;
import oracle.odi.platformcompiler.OdiKMTranslationMap;
import oracle.odi.platformcompiler.OdiLogicalSchemaDefinition;
import oracle.odi.platformcompiler.translation.DestDatatype;
import oracle.odi.platformcompiler.translation.objects.TechnoDTKey;

/**
 * This class is used to read the settings and default mappings from the
 * properties file supplied by the user
 *
 */
public class OdiTechnologySwitchPropertiesFileReader {
	
	/**
	 * Throws FileNotFoundException if the file cannot be opened; a line with an unknown key stops
	 * reading with an IllegalArgumentException.
	 */
	public PropertiesContents readProperties(String pPathToPropertiesFile) throws FileNotFoundException {

		// Linked maps keep entries in file order; a key repeated in the file overwrites its
		// earlier entry.
		Map<String, String> origLSchemaTech = new LinkedHashMap<String, String>();
		OdiKMTranslationMap defaultKmXlation = new OdiKMTranslationMap();
		List<OdiIgnorableKMOption> ignorableKMOptions = new ArrayList<OdiIgnorableKMOption>();
		OdiJdbcLoginDetails jdbcLoginDetails = new OdiJdbcLoginDetails();
		Map<String, OdiLogicalSchemaDefinition> logicalSchemaDefinitions = new LinkedHashMap<String, OdiLogicalSchemaDefinition>();
		List<String> filesToProcess = new ArrayList<String>();
		String convertedFileMask = null;
		boolean importObjects = false;
		Map<TechnoDTKey, DestDatatype> dataTypeOverride = new LinkedHashMap<TechnoDTKey, DestDatatype>();
		
		Scanner scanner = new Scanner(new File(pPathToPropertiesFile));
		try {
			// Counts every line, comments and blanks included, so the error message gives the
			// line's real position in the file.
			int i = 0;
			while (scanner.hasNextLine()) {
				i++;
				String line = scanner.nextLine().trim();
				// Comments and empty lines are skipped
				if ((!line.startsWith("#")) && (!line.trim().equals(""))) {
					if (line.startsWith("MasterJDBCDriver")) {
						// The key, any spaces and '=' are split off and the rest is kept, so
						// "MasterJDBCDriver = x" yields " x" with a leading space. A key with
						// nothing after '=' leaves a single part, and indexing [1] throws
						// ArrayIndexOutOfBoundsException.
						jdbcLoginDetails.setMasterDriver(line.split("\\QMasterJDBCDriver\\E\\s*=")[1]);
					} else if (line.startsWith("MasterJDBCUrl")) {
						jdbcLoginDetails.setMasterUrl(line.split("\\QMasterJDBCUrl\\E\\s*=")[1]);
					} else if (line.startsWith("MasterJDBCUser")) {
						jdbcLoginDetails.setMasterUsername(line.split("\\QMasterJDBCUser\\E\\s*=")[1]);
					} else if (line.startsWith("MasterJDBCPass")) {
						jdbcLoginDetails.setMasterPassword(line.split("\\QMasterJDBCPass\\E\\s*=")[1].toCharArray());
					} else if (line.startsWith("WorkName")) {
						jdbcLoginDetails.setWorkRepositoryName(line.split("\\QWorkName\\E\\s*=")[1]);	
					} else if (line.startsWith("ODIUser")) {
						jdbcLoginDetails.setOdiUsername(line.split("\\QODIUser\\E\\s*=")[1]);
					} else if (line.startsWith("ODIPass")) {
						jdbcLoginDetails.setOdiPassword(line.split("\\QODIPass\\E\\s*=")[1].toCharArray());
					} else if (line.startsWith("LogicalSchemaOriginalDefaultTechnologyOverride")) {
						// Unlike the other keys, this one needs '=' directly after the key name;
						// "SRC|||ORACLE" maps schema SRC to technology ORACLE.
						String[] paramValues = line.split("LogicalSchemaOriginalDefaultTechnologyOverride=")[1].split("\\Q|||\\E");
						origLSchemaTech.put(paramValues[0], paramValues[1]);
					} else if (line.startsWith("DefaultKnowledgeModuleTranslation")) {
						String[] paramValues = line.split("\\QDefaultKnowledgeModuleTranslation\\E\\s*=")[1].split("\\Q|||\\E");
						// Needs at least four parts: fewer throw ArrayIndexOutOfBoundsException,
						// and extra parts are ignored.
						defaultKmXlation.addKMTranslation(paramValues[0], paramValues[1], paramValues[2], paramValues[3]);
					} else if (line.startsWith("LogicalSchemaDefinition")) {
						String[] paramValues = line.split("\\QLogicalSchemaDefinition\\E\\s*=")[1].split("\\Q|||\\E");
						// The first part is the map key and the next ten fill the definition, the
						// seventh of them passed as a char array; an optional twelfth part
						// defaults to the empty string.
						logicalSchemaDefinitions.put(paramValues[0], new OdiLogicalSchemaDefinition(paramValues[1],
																							paramValues[2],
																							paramValues[3],
																							paramValues[4],
																							paramValues[5],
																							paramValues[6],
																							paramValues[7].toCharArray(),
																							paramValues[8],
																							paramValues[9],
																							paramValues[10],
																							paramValues.length == 12 ? paramValues[11] : ""
																							));
					} else if (line.startsWith("FileToProcess")) {
						// Each FileToProcess line adds one entry, and entries keep file order.
						filesToProcess.add(line.split("\\QFileToProcess\\E\\s*=")[1]);
					} else if (line.startsWith("ImportObjects")) {
						// Only TRUE in any case counts, and a space after '=' makes the setting
						// false: "ImportObjects = true" gives " TRUE", which does not match.
						importObjects = line.split("\\QImportObjects\\E\\s*=")[1].toUpperCase().equals("TRUE");
					} else if (line.startsWith("ConvertedFileMask")) {
						// A later ConvertedFileMask line replaces an earlier one; with none, the
						// mask stays null.
						convertedFileMask = line.split("\\QConvertedFileMask\\E\\s*=")[1];
					} else if (line.startsWith("DatatypeTranslationOverride")) {
						String[] paramValues = line.split("\\QDatatypeTranslationOverride\\E\\s*=")[1].split("\\Q|||\\E");
						// Five parts form the key and the sixth gives the destination type; an
						// optional seventh becomes null when absent.
						dataTypeOverride.put(new TechnoDTKey(paramValues[0], paramValues[1], paramValues[2], paramValues[3], paramValues[4]),
										new DestDatatype(paramValues[5],paramValues.length == 7 ? paramValues[6] : null));
					} else if (line.startsWith("IgnorableKnowledgeModuleOption")) {
						String[] paramValues = line.split("\\QIgnorableKnowledgeModuleOption\\E\\s*=")[1].split("\\Q|||\\E");
						ignorableKMOptions.add(new OdiIgnorableKMOption(paramValues[0], paramValues[1]));
					} else {
						throw new IllegalArgumentException("Unrecognized option on line " + i + ": " + line);
					}
				}
				
			}
		} finally {
			// The scanner is closed even when a malformed line throws.
			scanner.close();
		}
		return new PropertiesContents(
				defaultKmXlation,
				ignorableKMOptions,
				origLSchemaTech,
				jdbcLoginDetails,
				logicalSchemaDefinitions,
				filesToProcess,
				convertedFileMask,
				importObjects, 
				dataTypeOverride);
	}

}
