package oracle.odi.util;

import java.io.File;

/**
 * Utility methods to get access to odi  feature used by client to enable/disable the feature.
 *
 *
 * Instructions on how to add a new feature:
 * 
 * 1. Add a static new Boolean feature selector within the CLASS frame including uniq property name like 'ENABLE_*'
 *       ex: ENABLE_GIT_FEATURE = false | true;
 * 2. Update method setOdiFeatureLevel(...) implementing which features should be enable for each odi feature level.
 * 
 */
public class OdiFeatureSelector {
    
    /*
     * -------------- GLOBAL FEATURE SELECTOR ENABLED BY DEFAULT
     */
    public static boolean ENABLE_NEW_FEATURES = true;

    /*
     * -------------- LIST OF NEW FEATURES and CONSTANT VALUES -----------------
     */
    public static boolean ENABLE_GIT_FEATURE = true;         
    public static boolean ENABLE_REST_FEATURE = true;         
    public static boolean ENABLE_COMPKM_INFRA_FEATURE = true;
    public static boolean ENABLE_COMPKM_SHOW_GROOVY_SCRIPTS = true;
    public static boolean ENABLE_COMLEX_TYPE_FEATURE = true;
    public static boolean ENABLE_DIFF_MERGE_3_WAY_FEATURE = true;
    public static boolean ENABLE_SMARTMERGE_CHANGE_DETECTION = true;
    public static boolean ENABLE_STREAM_FEATURE = true;
    public static boolean ENABLE_DIMCUBE_FEATURE = true;

    /**
     * Version strings are matched by exact string equality in isExistingFeatureLevel.
     */
    private static enum OdiFeatureLevel 
    {
       ODI_12_2_1_PS1("12.2.1.1.0"),
       ODI_12_2_1_PS2("12.2.1.2.0"),
       ODI_12_2_1_PS3("12.2.1.3.0"),
       ODI_12_2_1_PS4("12.2.1.3.1"),
       ODI_12_2_1_3_2("12.2.1.3.2"),
       ODI_19_1_0_0_0("19.1.0.0.0");
     
        private OdiFeatureLevel(String pFeatureLevel) {
            this.mFeatureLevel = pFeatureLevel;
        }
     
        public String getValue(){
            return mFeatureLevel;
        }
     
        private String mFeatureLevel;
    }
    
    //ODI CURRENT VERSION WHICH USED TO CHANGE THE FEATURE LEVEL
    private static final String CURRENT_PROD_VERSION = OdiFeatureLevel.ODI_12_2_1_PS4.getValue();
    
    /*
     *  -------------- LIST OF NEW FEATURES and NOT YET ENABLED BY DEFAULT 
     */
    //THESE FEATURES ARE SET BY THE FEATURE LEVEL (SEE setOdiFeatureLevel), STANDALONE MODE BY initOdiStandaloneMode
    public static boolean ENABLE_GIT_OFFLINE = false;   
    public static boolean ENABLE_VCS_ROOT_PATH = false; 
    public static boolean ENABLE_STANDALONE_MODE = false; 
    public static boolean ENABLE_WALLET_FEATURE = true;   
    public static boolean ENABLE_BDC_FEATURE = false;   
    
    //STATIC BLOCK THE FILLING THE FEATURE LEVEL - USING FEATURE LEVEL WHICH IS SET BY PROPERTY oracle.odi.internalFeatureVersion
    //IF THE PROPERTY IT NOT DEFINED THE FEATURE LEVEL IS SET TO THE CURRENT_PROD_VERSION
    static 
    {
    	//CALL PROPERTY MODIFICATION
    	setOdiFeatureLevel(getOdiFeatureLevel());
        initOdiStandaloneMode();
    }
    
	/**
	 * Returns the system property only when it names a known level other than the current one;
	 * null, unknown or current values all yield CURRENT_PROD_VERSION.
	 */
	private static String getOdiFeatureLevel() 
	{
		String internalFeatureVersion = System.getProperty("oracle.odi.internalFeatureVersion");
		if (null != internalFeatureVersion && isExistingFeatureLevel(internalFeatureVersion)) 
		{
			return internalFeatureVersion;
		}
		// default CURRENT_PROD_VERSION
		return CURRENT_PROD_VERSION;
	}
	
	private static boolean isExistingFeatureLevel(String pOdiFeatureVersion) 
	{
		boolean isExisting = false;
		for(OdiFeatureLevel featureLevel : OdiFeatureLevel.values())
		{
			// Matching the current version counts as not existing, but the caller falls back to
			// that same version, so the result is unchanged.
			if (featureLevel.getValue().equals(pOdiFeatureVersion) && !featureLevel.getValue().equals(CURRENT_PROD_VERSION)) 
			{
				isExisting = true; 
				break;
			}
		}
		
		return isExisting;
	}
    
	//EACH NEW FEATURE THAT DEPENDS ON THE FEATURE LEVEL GOES HERE
    public static void setOdiFeatureLevel(String featureLevel) 
    {
    	//features are enabled for any feature level other than the current production version
        boolean enable = !CURRENT_PROD_VERSION.equals(featureLevel);
            						
        // These flags are set to the same value, so they are all on or all off together.
        ENABLE_GIT_OFFLINE = enable; 
        ENABLE_VCS_ROOT_PATH = enable; 
        // This overrides the true initializer of ENABLE_WALLET_FEATURE; at the default level it
        // ends up false.
        ENABLE_WALLET_FEATURE = enable;
        ENABLE_BDC_FEATURE = enable;
    }

    public static void initOdiStandaloneMode()
    {
        // Standalone mode depends only on whether this file exists in the working directory at
        // class load time.
        String standalone_property_file_path =  System.getProperty("user.dir") + File.separator + "standalone-studio.properties";
        File standalone_pro_file = new File(standalone_property_file_path);
        ENABLE_STANDALONE_MODE = standalone_pro_file.exists();
    }
}
