package oracle.odi.domain;

/**
 * This interface defines the contract which all ODI entities ONLY in the WORK runtime repository must adhere to.
 */
public interface IWorkRuntimeOdiEntity extends IOdiEntity {

}
