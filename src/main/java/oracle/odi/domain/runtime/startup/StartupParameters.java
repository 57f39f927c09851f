/*
 * Holds named startup values in insertion order. When built from a map, names are normalized by
 * ArgumentFormatter.format, and subclasses add entries through setValue. Two instances are equal
 * when their name-to-value maps are equal.
 */
package oracle.odi.domain.runtime.startup;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.domain.util.Assert;
import oracle.odi.runtime.agent.invocation.util.ArgumentFormatter;

public class StartupParameters {
	private Map<String, String> mParameters;

	public StartupParameters() {
		// The initial capacity is 0, and LinkedHashMap keeps names in insertion order, which is
		// the order getNames returns.
		mParameters = new LinkedHashMap<String, String>(0);
	}

	public StartupParameters(Map<String, String> pParameters) {
		Assert.notNull(pParameters, "parameters");
		mParameters = new LinkedHashMap<String, String>(0);
		Iterator<String> iterator = pParameters.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = pParameters.get(key);
			// If two keys format to the same name, the later one in iteration order overwrites the
			// earlier value.
			mParameters.put(ArgumentFormatter.format(key), value);
		}
	}

	public String getValue(String pName) {
		return mParameters.get(pName);
	}

	protected void setValue(String pName, String pValue) {
		mParameters.put(pName, pValue);
	}

	public String[] getNames() {
		return mParameters.keySet().toArray(new String[0]);
	}

	public boolean isEmpty() {
		return mParameters.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof StartupParameters) {
			if (o == this) {
				return true;
			} else {
				return mParameters.equals(((StartupParameters) o).mParameters);
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return mParameters.hashCode();
	}
}
