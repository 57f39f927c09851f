/*
 * Turns a map of load plan variables into startup parameters, renaming each key through
 * ArgumentFormatter.formatLPVariable and keeping its value unchanged.
 */
package oracle.odi.domain.runtime.startup;

import java.util.Iterator;
import java.util.Map;

import oracle.odi.domain.util.Assert;
import oracle.odi.runtime.agent.invocation.util.ArgumentFormatter;

public class LoadPlanStartupParameters extends StartupParameters {
	/**
	 * The implicit superclass no-arg constructor creates the empty map before setValue fills it.
	 */
	public LoadPlanStartupParameters(Map<String, String> pParameters) {
		Assert.notNull(pParameters, "parameters");
		Iterator<String> iterator = pParameters.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = pParameters.get(key);
			setValue(ArgumentFormatter.formatLPVariable(key), value);
		}
	}
}
