package oracle.odi.core.service.navigation;

/**
 * Read and write access to a model's journalizing method, which is either SIMPLE or CONSISTENT.
 */
public interface IModelNavData {
    public enum JournalizingMethod {
        SIMPLE,
        CONSISTENT
    }

    JournalizingMethod getJournalizingMethod();
    void setJournalizingMethod(JournalizingMethod journalizingMethod);
}
