/*
 * Bundles the settings returned by OdiTechnologySwitchPropertiesFileReader so callers reach all of
 * them through one object. It has getters but no setters, so its fields are fixed after
 * construction. The collections it returns are the reader's own objects and can still be changed
 * through them.
 */
package oracle.odi.platformcompiler.support;

import java.util.List;
import java.util.Map;

import oracle.odi.platformcompiler.OdiIgnorableKMOption;
import oracle.odi.platformcompiler.OdiKMTranslationMap;
import oracle.odi.platformcompiler.OdiLogicalSchemaDefinition;
import oracle.odi.platformcompiler.translation.DestDatatype;
import oracle.odi.platformcompiler.translation.objects.TechnoDTKey;

public class PropertiesContents {

	private OdiKMTranslationMap mDefaultKMXlation;
	private Map<String, String> mOrigLSchemaTech;
	private OdiJdbcLoginDetails mJdbcLoginDetails;
	private Map<String, OdiLogicalSchemaDefinition> mLogicalSchemaDefinitions;
	private List<String> mFilesToProcess;
	/**
	 * Null when the file had no ConvertedFileMask line.
	 */
	private String mConvertedFileMask;
	/**
	 * False unless the file set ImportObjects to TRUE.
	 */
	private boolean mImportObjects;
	private Map<TechnoDTKey, DestDatatype> mDataTypeOverride;
	private List<OdiIgnorableKMOption> mIgnorableKMOptions;


	/**
	 * Stores the given collections and login details as they are, without copying. The getters
	 * hand out the same objects the reader built, so a change made through one getter is seen by
	 * every other holder.
	 */
	public PropertiesContents(
			OdiKMTranslationMap pDefaultKMXLation,
			List<OdiIgnorableKMOption> pIgnorableKMOptions,
			Map<String, String> pOrigLSchemaTech,
			OdiJdbcLoginDetails pJdbcLoginDetails, 
			Map<String, OdiLogicalSchemaDefinition> pLogicalSchemaDefinitions,
			List<String> pFilesToProcess, String pConvertedFileMask,
			boolean pImportObjects, Map<TechnoDTKey, DestDatatype> pDataTypeOverride) 
	{
		mDefaultKMXlation = pDefaultKMXLation;
		mIgnorableKMOptions = pIgnorableKMOptions;
		mOrigLSchemaTech = pOrigLSchemaTech;
		mJdbcLoginDetails = pJdbcLoginDetails;
		mLogicalSchemaDefinitions = pLogicalSchemaDefinitions;
		mFilesToProcess = pFilesToProcess;
		mConvertedFileMask = pConvertedFileMask;
		mImportObjects = pImportObjects;
		mDataTypeOverride = pDataTypeOverride;
	}



	public OdiKMTranslationMap getDefaultKMXlation() {
		return mDefaultKMXlation;
	}
	public List<OdiIgnorableKMOption> getIgnorableKMOptions() {
		return mIgnorableKMOptions;
	}

	public Map<String, String> getOrigLSchemaTech() {
		return mOrigLSchemaTech;
	}

	public OdiJdbcLoginDetails getJdbcLoginDetails() {
		return mJdbcLoginDetails;
	}

	public Map<String, OdiLogicalSchemaDefinition> getLogicalSchemaDefinitions() {
		return mLogicalSchemaDefinitions;
	}

	public List<String> getFilesToProcess() {
		return mFilesToProcess;
	}

	public String getConvertedFileMask() {
		return mConvertedFileMask;
	}

	public boolean isImportObjects() {
		return mImportObjects;
	}

	public Map<TechnoDTKey, DestDatatype> getDataTypeOverride() {
		return mDataTypeOverride;
	}

}
