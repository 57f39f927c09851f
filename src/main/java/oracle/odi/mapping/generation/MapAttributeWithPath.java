/*
 * Pairs a mapping attribute with an optional path specifier, so that two entries count as the same
 * only when both the attribute and the path match. A null path matches only another null path.
 * hashCode uses only the attribute while equals also compares paths, so entries that differ only
 * in path share a hash bucket but stay distinct. getRefText and getRefName ask the attribute for
 * its reference name along the stored path.
 */
package oracle.odi.mapping.generation;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapPathSpecifier;

/**
 * Since a MapConnectorPoint can span through different MapAttributes, we must keep track of
 * the MapAttributes (source or target) as well as the path to reach the MapConnectorPoint.<br>
 * <br>
 * A unique MapConnectorPoint is a source or target attribute and a associated MapPathSpecifier.
 */
public class MapAttributeWithPath {
	MapAttribute mAttribute;
	/**
	 * Null means no path at all, which equals treats differently from a non-null empty path.
	 */
	MapPathSpecifier mPathSpec = null;
	
	public MapAttributeWithPath(MapAttribute attr) {
		mAttribute = attr;
	}
	
	public MapAttributeWithPath(MapAttribute attr, MapPathSpecifier pathSpec) {
		mAttribute = attr;
		mPathSpec = pathSpec;
	}
	
	public MapAttributeWithPath(MapAttributeWithPath attrWithPath) {
		mAttribute = attrWithPath.mAttribute;
		mPathSpec = attrWithPath.mPathSpec;
	}
	
	public MapAttribute getAttribute() {
		return mAttribute;
	}
	
	/**
	 * Builds a new holder that shares the same attribute and path objects rather than copying
	 * them.
	 */
	public MapAttributeWithPath clone() {
		return new MapAttributeWithPath(this.mAttribute, this.mPathSpec);
	}
	
	public MapPathSpecifier getPathSpecifier() {
		return mPathSpec;
	}
	@Override
	public boolean equals(Object otherObj) {
		if (!(otherObj instanceof MapAttributeWithPath))
			return false;
		
		MapAttributeWithPath otherAttr = (MapAttributeWithPath) otherObj;
		// The attribute must match first; the path checks below run only for the same attribute.
		if (!otherAttr.mAttribute.equals(this.mAttribute))
			return false;
		
		if (this.mPathSpec == null) {
			if (otherAttr.mPathSpec == null)
				return true;
			else
				return false;
		}
		
		// Two empty paths are equal without calling isMatchingPath.
		if (this.mPathSpec.isEmptyPath() && otherAttr.mPathSpec != null && otherAttr.mPathSpec.isEmptyPath())
			return true;
		
		if (otherAttr.mPathSpec == null)
			return false;
		// Any exception while matching paths prints its stack trace and counts as not equal.
		try {
			if (this.mPathSpec.isMatchingPath(otherAttr.mPathSpec))
				return true;
			else
				return false;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Equal objects always have equal attributes, so hashing on the attribute alone keeps
		// hashCode consistent with equals.
		return mAttribute.hashCode();
	}
	
	public String getRefText() throws AdapterException {
		return this.mAttribute.getRefName(this.mPathSpec, true);
	}
	
	public String getRefName(MapPathSpecifier path, boolean minimize) {
		return this.mAttribute.getRefName(this.mPathSpec, minimize);
	}
	
	@Override
	public String toString() {
		String result = MapAttributeWithPath.class.getSimpleName() + " ";
		result += "attribute: " + this.mAttribute.getFullName();
		result += ", path:" + (this.mPathSpec == null ? "null" : this.mPathSpec.getSimplifiedPathString());
		return result;
	}
}
