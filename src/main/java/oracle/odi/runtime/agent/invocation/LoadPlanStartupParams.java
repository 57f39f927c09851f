package oracle.odi.runtime.agent.invocation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.runtime.agent.invocation.util.ArgumentFormatter;

import org.springframework.util.Assert;

/**
 * This class contains the Load Plan variables used as startup parameters.
 */
public class LoadPlanStartupParams extends StartupParams {
	
	/**
	 * A null map gives null, not empty params. Values are converted with toString, and null values
	 * stay null.
	 */
	public static LoadPlanStartupParams createStartupParams(Map<String, Object> objMap) {
	    if(objMap == null) return null;
	    Map<String, String> stringMap = new LinkedHashMap<>();
        for (String key : objMap.keySet()) {
            Object obj = objMap.get(key);
            // For example, an Integer 5 becomes the string "5".
            stringMap.put(key, (obj == null ? null : obj.toString()));
        }
        return new LoadPlanStartupParams(stringMap);
	    
	}
    public LoadPlanStartupParams(Map<String, String> pParameters) {
    	super();
		// A null map fails here with an IllegalArgumentException from the Spring Assert.
		Assert.notNull(pParameters,
					"parameters cannot be null");
		// The map filled by the parent constructor is replaced so that every key is re-encoded
		// with formatLPVariable instead of format.
		setParameters(new LinkedHashMap<String,String>(0));
		Iterator<String> iterator = pParameters.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = pParameters.get(key);
			/** 
			 * Load Plan variables are encoded with ArgumentFormatter.formatLPVariable.
			 */
			getParameters().put(ArgumentFormatter.formatLPVariable(key), value);
		}
	}
	/**
	 * Get the simple (unqualified) parameter names.
	 * 
	 * @return the simple (unqualified) parameter names
	 * @see oracle.odi.runtime.agent.invocation.StartupParams#getNames()
	 */
	public String[] getNames() {
		/**
		 * Override the parent method: qualified names for Load Plan
		 * variables carry the "Lp." prefix
		 */
		String[] qNames = getParameters().keySet().toArray(
				new String[0]);
		String[] names = new String[qNames.length];
		for (int i = 0; i < qNames.length; i++) {
			// This assumes every stored key starts with "Lp."; a shorter key would throw
			// StringIndexOutOfBoundsException.
			names[i] = qNames[i].substring("Lp.".length());

		}
		return names;
	}
	/**
	 * Get the parameter value for the unqualified parameter name.
	 * 
	 * @param pName the unqualified parameter name
	 * @return the value
	 * @see oracle.odi.runtime.agent.invocation.StartupParams#getValue(java.lang.String)
	 */
	public String getValue(String pName) {
		/**
		 * Override the parent method: Load Plan variables are encoded
		 * with ArgumentFormatter.formatLPVariable
		 */
		return getParameters().get(ArgumentFormatter.formatLPVariable(pName));
		
	}
}
