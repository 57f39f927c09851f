/*
 * Case condition that holds no test operator or value; its internal id is null.
 */
package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;

public class OdiCaseElseInstance extends OdiLoadPlanInstanceCaseCondition {

	public Serializable getInternalId() {
		return null;
	}

}
