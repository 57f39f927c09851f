package oracle.odi.interfaces.interactive.exceptions;

import oracle.odi.interfaces.interactive.IInterfaceIssue;

/**
 * <p>Exception thrown when the application tries to persist an interface
 * with fatal issues. The {@link IInterfaceIssue} instance has to mention
 * the problem using with a fixed vocabulary to say for example that the problem
 * code is use case 1 of an out-connector existance.</p>
 * 
 * <p><b>Internationalization:</b> this class works using the
 * {@link IInterfaceIssue#getMsg() issue message} instead of the
 * {@link #getMessage() exception message} since the former can
 * be as explanatory as the application designer desires.</p>
 * 
 *
 */
public class OdiInterfaceFatalIssueException
  extends OdiInterfaceNotReadyForPersistException
{

  /**
   * Package-private field, so classes in this package can read or replace the issue directly.
   */
  IInterfaceIssue mInterfaceIssue;
  
  /**
   * <p>Constructor of <code>OdiInterfaceFatalIssueException</code>.</p>
   * 
   * @param pIssue the fatal issue
   */
  public OdiInterfaceFatalIssueException( IInterfaceIssue pIssue )
  {
    // The issue text becomes the single message argument; a null issue throws NullPointerException
    // here, before the field is set.
    super( new InterfaceExceptionMsgHandle( "FATAL_INTERFACE_ISSUE" ), 
           pIssue.getMsg() 
         );
    mInterfaceIssue = pIssue;
  }

  /**
   * @return the interfaceIssue
   */
  public IInterfaceIssue getInterfaceIssue(  )
  {
    return mInterfaceIssue;
  }
}
