package oracle.odi.generation;

import java.util.Collection;

/**
 * Represents the differences between the repository and the structure of a 
 * database / data store as per the physical schema. 
 * consists of one or more DDLDiff objects.
 */
public abstract class DDLDifferences {


	/**
	 * Instances come only from subclasses.
	 */
	protected DDLDifferences() {
		// default CTOR
	}

	/**
	 * Returns the DDLdiff objects.
	 * Includes the DiffTypes like NEW, DROPPED OR MODIFIED.
	 * 
	 * @return Collection of DDLDiff objects
	 */
	public abstract Collection<DDLDiff> getDiffs();

}
