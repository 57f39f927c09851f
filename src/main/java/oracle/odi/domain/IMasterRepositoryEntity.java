package oracle.odi.domain;

/**
 * This interface defines the contract which all master-repository entities should adhere to. NOTE: that there are 2 types of
 * master-repository entity : objects under topology/security branches and user data entities. this interface is for both.
 * 
 * @see IOdiEntity.getGlobalId
 */
public interface IMasterRepositoryEntity extends IRepositoryEntity {
}
