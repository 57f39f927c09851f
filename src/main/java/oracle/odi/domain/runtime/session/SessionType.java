package oracle.odi.domain.runtime.session;

/**
 * Distinguishes sessions by which extra history section, if any, they carry.
 */
public enum SessionType
{
    NATIVE_ODI_SESSION,      //usual ODI FE session
    OWB_ODI_SESSION,         //session has an OWB history section
    OOZIE_ODI_SESSION        //session has an Oozie history section
}
