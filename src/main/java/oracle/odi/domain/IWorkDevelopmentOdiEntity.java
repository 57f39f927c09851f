package oracle.odi.domain;

/**
 * This interface defines the contract which all ODI entities ONLY in the WORK development repository must adhere to.
 */
public interface IWorkDevelopmentOdiEntity extends IOdiEntity {
}
