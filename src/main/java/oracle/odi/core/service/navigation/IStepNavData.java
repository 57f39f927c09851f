package oracle.odi.core.service.navigation;

/**
 * Read and write access to a step's type and command strings and a cross-reference flag.
 */
public interface IStepNavData {
    String getStepType();
    void setStepType(String stepType);

    String getCommand();
    void setCommand(String command);

    boolean isCrossRef();
    void setCrossRef(boolean crossRef);
}
