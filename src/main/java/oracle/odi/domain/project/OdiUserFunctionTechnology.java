/*
 * One row of an implementation's technology mapping: a global id plus a technology code, where a
 * null code marks the default.
 */
package oracle.odi.domain.project;

/**
 * User Function technology mapping.
 */
public class OdiUserFunctionTechnology
{

	String globalId;
	String technologyCode;

	OdiUserFunctionTechnology(final String globalId, final String technologyCode) {
		super();

		this.globalId = globalId;
		this.technologyCode = technologyCode;
	}

	/** Hidden null ctor */
	private OdiUserFunctionTechnology() {
		super();
	}
}
