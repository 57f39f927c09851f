/*
 * Builds the text of load plan variables in three ways: SQL text from a stored variable, and two
 * passes that fill tagged expressions in a given text. Each public method creates a
 * DwgObjectTemplate over the ODI instance and does its work in a work-repository callback, which
 * receives the security token and both repository connections. The two substitution methods share
 * the fields SnpRef and RuntimeCodeInterpretor and overwrite them on every call. Each call
 * registers its interpreter under a key and removes it in a finally block. generateLoadPlanVarText
 * passes its checked exception out of the callback inside a RuntimeException and unwraps it
 * afterwards.
 */
package oracle.odi.generation.support;

import com.torrorix.dwg.codeinterpretor.SnpCodeInterpretor;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorSQLCIT;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpVar;
import com.torrorix.dwg.snpreference.SnpReferenceInterne;
import com.torrorix.language.translator.SnpsTranslatorLang;
import com.torrorix.security.DwgSecurityManager;

import java.util.HashSet;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.generation.IOdiVariableTextGenerator;
import oracle.odi.generation.OdiVariableTextGeneratorException;
import oracle.odi.runtime.agent.loadplan.LPInfo;

import org.springframework.util.Assert;

public class OdiVariableTextGeneratorDwgImpl implements IOdiVariableTextGenerator {

    /**
     * ODI instance used to open every template and to read the master repository's legacy-ID
     * compatibility flag.
     */
    protected OdiInstance mOdiInstance;

    public OdiVariableTextGeneratorDwgImpl (OdiInstance pOdiInstance) {
        mOdiInstance = pOdiInstance;
    }

    /**
     * Loads the variable by ID, asks the SQL generator for its text, and refuses any text whose
     * generation reported sequences. The refusal reaches the caller as
     * OdiVariableTextGeneratorException. Generator failures reach the caller as
     * OdiRuntimeException.
     */
    public String generateLoadPlanVarText (final Number pVariableId) throws OdiRuntimeException, OdiVariableTextGeneratorException {
        try {
        DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);
        return (String) template.execute(new IWorkRepositoryDwgObjectCallback() {

                public Object doAction (DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {

                    // The bridge registered for OdiVariable turns the domain ID into the
                    // repository-level SnpVar object.
                    IDwgObjectBridge bridge = DwgObjectBridgeRegistry.getInstance().getDwgObjectBridge(OdiVariable.class);
                    SnpVar snpvar = (SnpVar) bridge.getDwgObject(pVariableId, pMasterRepository, pWorkRepository, pSecurityToken);
                    // Assert.notNull throws IllegalArgumentException. That exception has no
                    // OdiVariableTextGeneratorException cause, so the outer catch rethrows it
                    // unchanged.
                    Assert.notNull(snpvar, "Variable cannot be found from pVariableId.");
                    
                    String varText = null;
                    // Passed to mainGenVarTxt and inspected afterwards; any entry at all makes the
                    // method fail.
                    HashSet seqSet = new HashSet();
                    
                    try {
                            // Uses the fail-safe translator and the same legacy-ID mode as the
                            // master repository.
                            SnpGeneratorSQLCIT generator = new SnpGeneratorSQLCIT(SnpsTranslatorLang.getFailSafeInteractor(), pSecurityToken, pWorkRepository, pMasterRepository, mOdiInstance.getMasterRepository().isLegacyIdCompatibleMode());
	                        varText = generator.mainGenVarTxt(snpvar, null, seqSet);
	                 } catch (Exception e) {
	                	 throw new OdiRuntimeException(e);
	                 }
	                 
	                 // doAction declares no checked exceptions, so the checked generator exception
	                 // is carried out as the cause of a RuntimeException.
	                 if (seqSet.size() > 0) {
	                	throw new RuntimeException(new OdiVariableTextGeneratorException(Messages.ERR_GENERATION_SEQUENCE_IN_VARIABLE_SQL));
	                 }
	
					return varText;
                }
            });
        } catch (RuntimeException e) {
        	// Only a direct cause of type OdiVariableTextGeneratorException is unwrapped. A
        	// generator failure wrapped in OdiRuntimeException, or an assertion failure, is
        	// rethrown as is.
        	if (e.getCause() instanceof OdiVariableTextGeneratorException) {
        		throw (OdiVariableTextGeneratorException) e.getCause();
        	} else {
        		throw e;
        	}
        }
    }


    /**
     * Interpreter of the most recent substitution call. It is replaced on every call, so two calls
     * running at once on one instance overwrite each other's value.
     */
    protected SnpCodeInterpretor RuntimeCodeInterpretor;

    /**
     * Reference object configured by the most recent substitution call and handed to its
     * interpreter.
     */
    protected SnpReferenceInterne SnpRef = null;

    /**
     * Replaces expressions written between <? and ?> in pVarText, resolving them against the given
     * schema, context and load plan info. The reference is created with 1 here and with 3 in the
     * execution variant; the code is otherwise identical.
     */
    public String generateLoadPlanVarRuntimeText (final String pSchemaName, final String pContextCode, final LPInfo pLpInfo, final String pVarText) throws OdiRuntimeException {
        DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);
        return (String) template.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction (DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
                    try {
                        SnpRef = new SnpReferenceInterne(1, pWorkRepository, pMasterRepository, pSecurityToken);
                        // The destination schema, context and load plan info are set before the
                        // interpreter is obtained, so the interpreter starts from a fully
                        // configured reference.
                        SnpRef.setLegacyIdCompatible(mOdiInstance.getMasterRepository().isLegacyIdCompatibleMode());
                        
                        SnpRef.setDestLSchemaName(pSchemaName);
                        SnpRef.setDestContextCode(pContextCode);
                        SnpRef.setCurrentContextCode(pContextCode);
                        SnpRef.setCurrentLoadPlanInfo(pLpInfo);

                        // The key is the hash code of the anonymous callback, because this refers
                        // to the callback and not to the outer class. The finally block removes
                        // the interpreter under the same key.
                        RuntimeCodeInterpretor = SnpCodeInterpretor.getInstance(String.valueOf(this.hashCode()), SnpRef, SnpCodeInterpretor.ClasspathSource.NONE);

                        // Only text between these markers is interpreted by this pass.
                        RuntimeCodeInterpretor.setTagDebut("<?");
                        RuntimeCodeInterpretor.setTagFin("?>");

                        String varText = pVarText;
                        varText = RuntimeCodeInterpretor.transform(varText, "");
                        return varText;
                    } catch (Exception e) {
                        // Any failure, including one from transform, leaves the callback as
                        // OdiRuntimeException.
                        throw new OdiRuntimeException(e);
                    } finally {
                        // Runs on success and on failure, so the registered interpreter does not
                        // stay behind under this key.
                        SnpCodeInterpretor.removeInstance(String.valueOf(this.hashCode()));
                    }
                }
            });
    }

    /**
     * Same steps as generateLoadPlanVarRuntimeText, except that the reference is created with 3
     * and the markers are <@ and @>.
     */
    public String generateLoadPlanVarExecutionText (final String pSchemaName, final String pContextCode, final LPInfo pLpInfo, final String pVarText) throws OdiRuntimeException {
        DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);
        return (String) template.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction (DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
                    try {
                        SnpRef = new SnpReferenceInterne(3, pWorkRepository, pMasterRepository, pSecurityToken);
                        SnpRef.setLegacyIdCompatible(mOdiInstance.getMasterRepository().isLegacyIdCompatibleMode());
                        
                        SnpRef.setDestLSchemaName(pSchemaName);
                        SnpRef.setDestContextCode(pContextCode);
                        SnpRef.setCurrentContextCode(pContextCode);
                        SnpRef.setCurrentLoadPlanInfo(pLpInfo);

                        RuntimeCodeInterpretor = SnpCodeInterpretor.getInstance(String.valueOf(this.hashCode()), SnpRef, SnpCodeInterpretor.ClasspathSource.NONE);

                        // Execution-time markers; expressions inside <? ?> are not touched by this
                        // pass.
                        RuntimeCodeInterpretor.setTagDebut("<@");
                        RuntimeCodeInterpretor.setTagFin("@>");

                        String varText = pVarText;
                        varText = RuntimeCodeInterpretor.transform(varText, "");
                        return varText;
                    } catch (Exception e) {
                        throw new OdiRuntimeException(e);
                    } finally {
                        SnpCodeInterpretor.removeInstance(String.valueOf(this.hashCode()));
                    }
                }
            });
    }

}
