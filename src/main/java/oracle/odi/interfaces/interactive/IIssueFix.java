package oracle.odi.interfaces.interactive;

/**
 * <p>Fixes that can be automatically applied to fix an issue.</p>
 * 
 */
public interface IIssueFix
{
  /**
   * <p>Returns automatically the list of fixes to repair the associated
   * {@link IInterfaceIssue} instance.</p>
   * 
   * @return actions to repair the associated interface issue.<br /> If no action is
   *         needed, this method must return an empty array and not a <s>null</s> object.
   *         The {@link IInterfaceIssue} <b>must</b> have at least one fix available;
   *         otherwise this issue would not <b>hold</b> such a fix.
   */
  public IInterfaceAction[] getActions( );

  /**
   * <p>Tells what fixes are for.</p>
   * 
   */
  public String getDescription( );
}
