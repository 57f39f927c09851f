package oracle.odi.core.service.navigation;

/**
 * Procedure navigation attributes: default, seeded, 11g and hidden flags plus component, procedure
 * and treatment type strings, each with a getter and a setter. The interface offers only reads for
 * isPureKM and isHiddenBetaNode, so implementations supply those values themselves.
 */
public interface IProcedureNavData {
    boolean isDefaultKM();
    void setDefaultKM(boolean defaultKM);

    boolean isSeededKM();
    void setSeededKM(boolean seededKM);

    boolean is11gKM();
    void set11gKM(boolean is11gKM);

    boolean isHidden();
    void setHidden(boolean hidden);

    void setCompType(String compType);
    String getCompType();
    
    void setProcType(String procType);
    String getProcType();
    
    void setTrtType(String trtType);
    String getTrtType();

    boolean isPureKM();
    boolean isHiddenBetaNode();
}
