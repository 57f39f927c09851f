package oracle.odi.runtime.agent.invocation;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.runtime.agent.invocation.util.ArgumentFormatter;

import org.springframework.util.Assert;

/**
 * This class contains the startup parameters of an ODI Runtime Agent execution.
 */
public class StartupParams {

	/** The parameter map.*/
	private Map<String, String> mParameters;

	/** Creates empty startup parameters. */
	public StartupParams() {
		mParameters = new LinkedHashMap<String, String>(0);
	}

	public StartupParams(Map<String, String> pParameters) {
		// A null map fails here with an IllegalArgumentException from the Spring Assert.
		Assert.notNull(pParameters,
					"parameters cannot be null");
		// Keys are stored encoded by ArgumentFormatter.format; lookups by simple name must pass
		// through the same encoding.
		mParameters = new LinkedHashMap<String, String>(0);
		Iterator<String> iterator = pParameters.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = pParameters.get(key);
			mParameters.put(ArgumentFormatter.format(key), value);
		}
	}

	/**
	 * Get the parameter value for the unqualified  parameter name.
	 * 
	 * @param pName the unqualified  parameter name
	 * @return the value
	 */
	public String getValue(String pName) {

		return mParameters.get(ArgumentFormatter.format(pName));
	}

	/**
	 * Get the parameter value for the qualified  parameter name.
	 * 
	 * @param pQName the qualified parameter name
	 * @return the value
	 */
	public String getQNameValue(String pQName) {

		// No encoding is applied; pQName must already be in the stored, qualified form.
		return mParameters.get(pQName);
	}

	/**
	 * Get the qualified parameter names.
	 * 
	 * @return the qualified parameter names
	 */
	public String[] getQNames() {

		return mParameters.keySet().toArray(new String[0]);
	}

	/**
	 * Get the simple (unqualified) parameter names.
	 * 
	 * @return the simple (unqualified) parameter names
	 */
	public String[] getNames() {

		String[] qNames = mParameters.keySet().toArray(new String[0]);
		String[] names = new String[qNames.length];
		for (int i = 0; i < qNames.length; i++) {
			// This assumes every stored key starts with "Ext."; a shorter key would throw
			// StringIndexOutOfBoundsException.
			names[i] = qNames[i].substring("Ext.".length());

		}
		return names;

	}
	
    /**
     * Return true is there is no parameter, false otherwise.
     * @return true is there is no parameter, false otherwise.
     */
    public boolean isEmpty(){
        return mParameters.isEmpty();
    }


	/**
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object o) {

		if (o instanceof StartupParams) {
			if (o == this) {
				return true;
			} else {
				// Map equality ignores insertion order, so the same pairs in a different order
				// compare equal.
				return mParameters.equals(((StartupParams) o).mParameters);
			}
		} else {
			return false;
		}
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {

		// Consistent with equals, since both rely only on the map's contents.
		return mParameters.hashCode();
	}

	/**
	 * Gets the parameters
	 * 
	 * @return the parameters as Map<String, String>
	 */
	protected  Map<String, String> getParameters() {
		// The live map is returned, not a copy; subclasses write through it directly.
		return mParameters;
	}
	/**
	 * Sets the parameters
	 * 
	 * @param pParameters as Map<String, String>
	 */
	protected void setParameters(Map<String, String> pParameters) {
		this.mParameters = pParameters;
	}
}
