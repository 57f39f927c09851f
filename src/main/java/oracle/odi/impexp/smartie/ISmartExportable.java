package oracle.odi.impexp.smartie;

/**
 * This interface is used to wrap all objects that could be possibly exported using ODI Smart Export.
 * The method for performing the export shall require such objects as parameter.
 */
public interface ISmartExportable {
    
}
