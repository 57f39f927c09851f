/*
 * Lets search criteria carry a version filter.
 */
package oracle.odi.core.service.search;

public interface IVersionSearchCriteria {
	String getVersion();
	void setVersion(String version);
}
