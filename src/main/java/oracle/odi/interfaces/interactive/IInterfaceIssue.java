package oracle.odi.interfaces.interactive;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;

/**
 * <p>This interface models an issue found in an interface, i.e., any condition that
 * results in an invalid interface definition.</p>
 * 
 */
public interface IInterfaceIssue
{
  /**
   * <p>An enumeration of possible issue severities.</p>
   * 
   */
  public enum Severity
  {
    /**
     * <p>This is an information that tells about some particularity that does not affect
     * the execution of the interface, but may affect state of its objects.</p>
     * 
     */
    INFORMATION,

    /**
     * <p>Tells that something is wrong with a segment of the flow but the rest of the
     * flow can still be running.</p>
     * 
     * <p>One possible cause is the absent of in/out connector.</p>
     * 
     */
    WARNING,

    /**
     * <p>Part of a mapping is either unspecified or malformed, which stops it from being
     * executed. Eventual parts of the flow that refer to the unspecified parts are frozen
     * in their state of consequence.</p>
     * 
     */
    CRITICAL,

    /**
     * <p>This is the most negative kind of issue, which completely stops the processing
     * of the flow. It can be either a structural problem or an issue with an extremely
     * important part.</p>
     * 
     */
    FATAL,
  }

  /**
   * <p>The origin component of the issue.</p>
   * 
   */
  public enum Origin
  {
    /**
     * <p> Problem concerning the interface itself.
     * </p>
     */
    GENERAL,
    /**
     * <p>
     * The issue arises from DataSets and their relation. For example a target column
     * unmapped.
     * </p>
     */
    DATASETS_DESIGN,
    /**
     * <p>
     * The issue arises from an actual integration flow design. For example a datastore
     * which is not linked to a input point.
     * </p>
     */
    FLOW_DESIGN
  }

  /**
   * <p>Obtains the object to which this issue refers.</p>
   * 
   * @return the object to which this issue refers.
   */
  public IInterfaceSubComponent getObject( );

  /**
   * <p>Obtains the severity of this issue.</p>
   * 
   * @return the severity of this issue.
   */
  public Severity getSeverity( );

  /**
   * <p>Obtains a short description of this issue.</p>
   * 
   * @return a short description of this issue.
   */
  public String getMsg( );

  /**
   * <p>Returns possible action(s) to fix the interface.</p>
   * 
   * @return possible action(s) to fix the interface.
   */
  public IIssueFix[] getAvailableFixes( );

  /**
   * <p>Adds a possible action to fix this issue.</p>
   * 
   * @param pFix
   *        the fix to be added to this issue.
   */
  public void addFix( IIssueFix pFix );

  /**
   * <p>Indicates which part of the interface the issue refers to.</p>
   * 
   * @return the component or the designing part that generated the concerned issue.
   */
  public Origin getOrigin( );
}
