package oracle.odi.domain.finder;

/*
 * This interface denotes the search criteria for finder methods. The concrete criteria classes 
 * are passed to finder methods and act as the limiting condition, based on which the
 * finder will return the search result.
 */
public interface IOdiSearchCriteria
{

}
