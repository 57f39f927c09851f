package oracle.odi.domain.project.interfaces;

/**
 * Implementing classes have to provide a way to generate a model    
 */
public interface IModelGenerator {
    /**
     * Generate the model.
     * @param pInstanceHelper
     */
    public void generateModel(final InteractiveInterfaceAbstractTestCase.OdiInstanceHelper pInstanceHelper);
    /**
     * @return The model name
     */
    public String getModelName();
    /**
     * @return The model code
     */
    public String getModelCode();
    /**
     * @param pDataStoreNumber
     * @return the generated data store name
     */
    public String getDataStoreName(int pDataStoreNumber);
}
