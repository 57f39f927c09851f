/*
 * Loads a BSF scripting engine from one shared manager and exposes the given connection to scripts
 * as beans.
 */
package oracle.odi.dataservices.fwk.jkm;

import java.sql.Connection;

import org.apache.bsf.BSFEngine;
import org.apache.bsf.BSFException;
import org.apache.bsf.BSFManager;

public class TaskBSFEngineCache{

   private BSFManager mManager = new BSFManager();

   BSFEngine getEngine(String pLanguage, Connection pAccessibleConnection) throws BSFException{                                          
        BSFEngine engine =
           mManager.loadScriptingEngine(pLanguage);

        // Declared under both snpRef and odiRef; each call declares them again on the shared
        // manager with the connection passed in.
        WSOdiReference ref = new WSOdiReference(pAccessibleConnection);
        mManager.declareBean("snpRef", ref, WSOdiReference.class); // NOI18n
        mManager.declareBean("odiRef", ref, WSOdiReference.class); // NOI18n
        return engine;
   }

}
