/*
 * Holds navigation-tree data for a procedure or knowledge module: four flags set from outside,
 * three type codes and two derived checks. isPureKM depends on the component and procedure type
 * codes, and isHiddenBetaNode combines the inherited name with environment settings.
 */
package oracle.odi.core.service.navigation;

import oracle.odi.domain.project.ComponentKMHelper;

class OdiProcedureNavData extends NavigationDataImpl
                implements IChangeNavData, IShortcutNavData, 
                           ILockNavData, IMemoNavData, IMarkerNavData, IEncryptedInDesNavData, IProcedureNavData,
                           IQualifyingNamesNavData, IVcsNavData, IMissingReferenceNavData {

    /**
     * The four flags stay false until a setter is called; nothing in this class derives them.
     */
    private boolean isDefaultKM = false;
    private boolean isSeededKM = false;
    private boolean is11gKM = false;
    private boolean isHidden = false;


    @Override
    public boolean isDefaultKM() {
        return isDefaultKM;
    }

    @Override
    public void setDefaultKM(boolean isDefaultKM) {
        this.isDefaultKM = isDefaultKM;
    }

    @Override
    public boolean isSeededKM() {
        return isSeededKM;
    }

    @Override
    public void setSeededKM(boolean isSeededKM) {
        this.isSeededKM = isSeededKM;
    }

    @Override
    public boolean is11gKM() {
        return is11gKM;
    }

    @Override
    public void set11gKM(boolean is11gKM) {
        this.is11gKM = is11gKM;
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }
    
    private String trtType;
    
    @Override
    public void setTrtType(String trtType) {
        this.trtType = trtType;
    }
    
    @Override
    public String getTrtType() {
        return this.trtType;
    }
    
    private String compType;
    
    @Override
    public void setCompType(String compType) {
        this.compType = compType;
    }
    
    @Override
    public String getCompType() {
        return this.compType;
    }
    
    private String procType;
    
    @Override
    public void setProcType(String procType) {
        this.procType = procType;
    }
    
    @Override
    public String getProcType() {
        return this.procType;
    }
    
    @Override
    public boolean isPureKM() {
        // True only when compType is non-null and non-empty and procType is exactly "N". For
        // example, compType "X" with procType "N" gives true, while an empty compType gives false
        // whatever procType is.
        if (this.getCompType() != null && !this.getCompType().isEmpty() && this.getProcType() != null) {
            if (this.getProcType().equals("N")) {
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public boolean isHiddenBetaNode() {
        // A node is hidden only if its name is in ALL_BETA_KMS_NAME and neither environment
        // override is set.
        if (ComponentKMHelper.ALL_BETA_KMS_NAME.contains(this.getName())  && hideBetaNode()) {
           return true;
        }
        return false;
    }
    
    private boolean hideBetaNode() {
        // The environment is read on every call. Setting either show_unconverted_km or
        // show_beta_km to TRUE in any letter case, such as "true", stops hiding; any other value,
        // or an unset variable, keeps the node hidden.
        if (System.getenv("show_unconverted_km") != null 
           && System.getenv("show_unconverted_km").equalsIgnoreCase("TRUE")) {
            return false;
        }
        
        if (System.getenv("show_beta_km") != null 
           && System.getenv("show_beta_km").equalsIgnoreCase("TRUE")) {
            return false;
        }
        return true;
    }
    
}
