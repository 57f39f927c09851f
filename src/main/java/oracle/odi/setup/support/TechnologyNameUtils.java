/*
 * Maps setup technology names to internal technology names and technology XML file names, treating
 * EBR as ORACLE. The file-name map is filled lazily from the repository manager's compatible
 * technology list. This happens under a lock on the map whenever a lookup finds it empty.
 */
package oracle.odi.setup.support;

import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.setup.TechnologyName;

public abstract class TechnologyNameUtils {

    private static final String POSTGRESQL_TECH_INT_NAME = "POSTGRESSQL";

    public static String getTechIntName(TechnologyName pTechnologyName) {

        // EBR is handled as the Oracle technology
        if (pTechnologyName == TechnologyName.EBR) {
            pTechnologyName = TechnologyName.ORACLE;
        }
        // The enum constant name doubles as the TECHNO_FILE_MAP key.
        return pTechnologyName.name();
    }

    public static String getTechnoXmlFileName(TechnologyName pTechnologyName) {
        // EBR is handled as the Oracle technology
        if (pTechnologyName == TechnologyName.EBR) {
            pTechnologyName = TechnologyName.ORACLE;
        }
        synchronized(TECHNO_FILE_MAP){
            // If the list yields no wildcard entries the map stays empty and is rebuilt on each
            // call. An unmapped name returns null.
            if(TECHNO_FILE_MAP.isEmpty()){
                initTechnoFileMap();
            }
            return TECHNO_FILE_MAP.get(getTechIntName(pTechnologyName));
        }
    }


    public static TechnologyName getTechnologyName(String pTechIntName) {
        // valueOf is case-sensitive and throws IllegalArgumentException for unknown names.
        return TechnologyName.valueOf(pTechIntName);
    }

    public static String getTechnoXmlFileName(String pTechIntName) {
        return getTechnoXmlFileName(getTechnologyName(pTechIntName));
    }
    
    private static Map<String,String> TECHNO_FILE_MAP = new LinkedHashMap<String,String>();
    
    @SuppressWarnings("unchecked")
    private static void initTechnoFileMap(){
        // Runs only inside the lock taken in getTechnoXmlFileName.
        TECHNO_FILE_MAP.clear();
        @SuppressWarnings("rawtypes")
        List list = RepositoryManager.getCompatibleTechnoLst();
            for(int x=0;x<list.size();x++){
              Object [] triplet = (Object[])list.get(x);  
              String iTechnoCptlb = (String)triplet[0];
              String techIntNameCptlb = (String)triplet[1];
              String techXmlFile = (String)triplet[2];
              // Only entries whose first element is * are kept. A later entry with the same
              // internal name replaces the earlier file name.
              if(SnpsStringTools.replaceNVL(iTechnoCptlb).equals("*")){
                  TECHNO_FILE_MAP.put(techIntNameCptlb, techXmlFile);
              }
           }
    }
    
}
