package oracle.odi.domain;

/**
 * This interface defines the contract which all master-repository entities should adhere to.
 * 
 * @see IOdiEntity
 */
public interface IMasterOdiEntity extends IOdiEntity {
}
