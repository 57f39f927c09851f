/*
 * Lock failure carrying an agent exception key and optional string parameters, both handed
 * unchanged to OdiAgentException.
 */
package oracle.odi.runtime.agent.locks;

import oracle.odi.agent.logging.logFramework.AbstractExceptionKey;
import oracle.odi.agent.logging.logFramework.OdiAgentException;

public class OdiDbLockException extends OdiAgentException {

	public OdiDbLockException(AbstractExceptionKey key, String... params) {
		super(key, params);
	}

}
