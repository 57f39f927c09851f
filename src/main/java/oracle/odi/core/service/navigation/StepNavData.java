package oracle.odi.core.service.navigation;

/**
 * Navigation data of a package step.
 * <p/>
 */
class StepNavData extends NavigationDataImpl implements IChangeNavData, IStepNavData, IQualifyingNamesNavData {
  /**
   * Fields default to null or false until set, so getters may return null.
   */
  private String stepType = null;
  private String command = null;

  private boolean crossRef = false;

  public String getStepType() {
    return stepType;
  }

  public void setStepType(String stepType) {
    this.stepType = stepType;
  }

  public String getCommand() {
    return command;
  }

  /** Keeps only the first word of the given text. */
  public void setCommand(String fullText) {
    // A null text is ignored and leaves any previously set command unchanged.
    if (fullText == null) {
      return;
    }
    // For example, "OdiSleep -DELAY=10" becomes "OdiSleep". Text with leading whitespace yields an
    // empty first token, so command becomes an empty string.
    this.command = fullText.split("\\s+")[0].trim();
  }

  public boolean isCrossRef() {
    return crossRef;
  }

  public void setCrossRef(boolean crossRef) {
    this.crossRef = crossRef;
  }
}
