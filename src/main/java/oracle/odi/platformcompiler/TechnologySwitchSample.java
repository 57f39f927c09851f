package oracle.odi.platformcompiler;

import java.io.IOException;
import java.util.LinkedHashMap;

import oracle.odi.platformcompiler.support.OdiTechnologySwitchPropertiesFileReader;
import oracle.odi.platformcompiler.support.PropertiesContents;
import oracle.odi.platformcompiler.support.listener.OdiTechnologySwitchListenerAddTimeStamp;
import oracle.odi.platformcompiler.support.listener.OdiTechnologySwitchListenerConsole;
import oracle.odi.platformcompiler.translation.DestDatatype;
import oracle.odi.platformcompiler.translation.objects.TechnoDTKey;

import org.xml.sax.SAXException;

public class TechnologySwitchSample {

    /**
     * The main method.
     * NOTE: This requires one argument: the path to a properties file detailing all the required info for the technology switch processing
     * @param args Arguments passed to the main method.
     */
    public static void main(String[] args) throws OdiTechnologySwitchException, SAXException, IOException {
    	// Exactly one argument, the path to the properties file, is accepted. Any other count
    	// fails before any processing starts.
    	if (args.length != 1)
    		throw new IllegalArgumentException("You need to specify the path to a properties file.");
    	
    	//Parse the provided properties files to retrieve all required properties
    	PropertiesContents fileProperties = new OdiTechnologySwitchPropertiesFileReader().readProperties(args[0]);
    	
    	// Messages are printed to the console, and the wrapping listener adds a timestamp to each
    	// one.
    	OdiTechnologySwitchService service = new OdiTechnologySwitchService(new OdiTechnologySwitchListenerAddTimeStamp(new OdiTechnologySwitchListenerConsole()));
    	service.convert(
    			fileProperties.getDefaultKMXlation(),
    			fileProperties.getIgnorableKMOptions(),
    			fileProperties.getOrigLSchemaTech(),
    			fileProperties.getLogicalSchemaDefinitions(),
    			fileProperties.getJdbcLoginDetails().createOdiInstance(),
    			fileProperties.getFilesToProcess(),
    			fileProperties.getConvertedFileMask(),
    			fileProperties.isImportObjects(),
    			new LinkedHashMap<TechnoDTKey, DestDatatype>());
    }    
}
