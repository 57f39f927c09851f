/*
 * Lets search criteria carry a description filter.
 */
package oracle.odi.core.service.search;

public interface IDescriptionSearchCriteria {
	String getDescription();
	void setDescription(String description);
}
