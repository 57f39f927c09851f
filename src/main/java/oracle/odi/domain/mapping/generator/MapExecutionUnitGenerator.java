package oracle.odi.domain.mapping.generator;

import groovy.lang.Binding;
import groovy.lang.GroovyObject;

import javax.persistence.Transient;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.scripting.GroovyScriptingException;

public class MapExecutionUnitGenerator {
	
	ExecutionUnitKM mEKM = null;
	
	@Transient
	private KMScriptGroovySource mVariableDefinitionSource = null;
	
	public MapExecutionUnitGenerator(ExecutionUnitKM ekm){
		this.mEKM = ekm;
	}
	
	/**
	 * <p>Initialize the variable definition script object, one per KM impl.</p>
	 * 
	 * @param odiInstance
	 * @param adapter
	 */
	protected void initVariableDefScript(OdiInstance odiInstance, AdapterBase adapter) {
		if (mVariableDefinitionSource == null) {
			// The source object is created once per generator and then reused. It is named after
			// the EKM with a "|VarDef" suffix.
			mVariableDefinitionSource = new KMScriptGroovySource(mEKM.getName() + "|VarDef", null, null, odiInstance);
		}
		// The text is reset whenever it is null or differs from the cached raw source. An
		// unchanged script keeps its existing source object.
		if (mEKM.getVariableDefScriptText() == null 
				|| !mEKM.getVariableDefScriptText().equals(mVariableDefinitionSource.getRawSourceText())) {
			mVariableDefinitionSource.setSourceText(mEKM.getVariableDefScriptText());
		}
	}
	
	/**
	 * <p>Obtain an instance of the variable definition script class.</p>
	 * 
	 * @return Variable definition script instance
	 *  
	 * @throws GroovyScriptingException
	 */
	protected KMScriptClassBase getVariableDefScriptObject(OdiInstance odiInstance, AdapterBase adapter) throws GroovyScriptingException {
		// Initialize the variable definition source, if not yet initialized
		initVariableDefScript(odiInstance, adapter);
		Binding variables = new Binding();
		GroovyObject scriptObject = mVariableDefinitionSource.getGroovyObject(variables);
		if (scriptObject == null) {
			// A null script object is passed back to the caller as null; no type check is made.
			return null;
		}
		// Script objects of any other class are rejected rather than cast.
		if (!(scriptObject instanceof KMScriptClassBase)) {
			throw new GroovyScriptingException("The variable definition script for the EKM line must extend base class oracle.odi.domain.project.EKMVarDefs.");
		}
		return (KMScriptClassBase) scriptObject;
	}

}
