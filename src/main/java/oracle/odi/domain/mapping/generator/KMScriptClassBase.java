/*
 * Supplies a Groovy Script base class whose run does nothing and returns null.
 */
package oracle.odi.domain.mapping.generator;

import groovy.lang.Script;

public class KMScriptClassBase extends Script {
	
	@Override
	public Object run() {
		return null;
	}

	
	
}
