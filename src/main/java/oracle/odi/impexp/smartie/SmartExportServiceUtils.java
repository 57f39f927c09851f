package oracle.odi.impexp.smartie;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.smartie.OdiDependencyObject;

/** Utilities methods to use with the smartie packages. */
public class SmartExportServiceUtils {

    /**
     * Wraps a repository object into a dependency object.
     * @param dwgObj the object to wrap
     * @return the dependency object for the given object
     */
    public static IOdiDependencyObject
        createOdiExportObject(DwgObject dwgObj) {
        
        // Each call creates a new wrapper, so two calls on the same object return distinct
        // instances.
        return new OdiDependencyObject(dwgObj);
        
    } 

}
