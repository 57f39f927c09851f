/*
 * Carries a repository-access failure together with the kind of repository that failed. Each
 * constructor passes the message handle, its arguments and any cause up to
 * RepositoryAccessException. The constructors that take a RepositoryType also record it, and
 * getRepositoryType reports it. The shortest form, taking only a cause and a type, uses the
 * generic "error while accessing" message and passes the type as that message's only argument.
 */
package oracle.odi.core.repository;

import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.MessageHandle;

/**
 * Exception indicating a failure while accessing a repository resource
 */
public class RepositoryResourceFailureException extends RepositoryAccessException
{
  /**
   * Repository type
   */
  public static enum RepositoryType {
    MASTER, WORK, ODI
  };
  
  /**
   * Stays ODI when a constructor without a type parameter is used; a null type passed in is stored
   * as null.
   */
  private RepositoryType repositoryType = RepositoryType.ODI;
  
  public RepositoryResourceFailureException(MessageHandle pErrorMsg, Object ... pMsgArgs)
  {
    super(pErrorMsg, pMsgArgs);
  }
  
  public RepositoryResourceFailureException(Throwable      pCause,
                                            MessageHandle  pErrorMsg,
                                            Object          ... pMsgArgs)
  {
    super(pCause, pErrorMsg, pMsgArgs);
  }
  
  public RepositoryResourceFailureException(RepositoryType pRepType,
                                            MessageHandle  pErrorMsg,
                                            Object          ... pMsgArgs)
  {
    super(pErrorMsg, pMsgArgs);
    
    repositoryType = pRepType;
  }
  
  public RepositoryResourceFailureException(Throwable      pCause,
                                            RepositoryType pRepType,
                                            MessageHandle  pErrorMsg,
                                            Object          ... pMsgArgs)
  {
    super(pCause, pErrorMsg, pMsgArgs);
    
    repositoryType = pRepType;
  }  
  
  public RepositoryType getRepositoryType()
  {
    return repositoryType;
  }
  
  public RepositoryResourceFailureException(Throwable              pCause,
                                            RepositoryType         pRepositoryType)
  {
    this(pCause,
         pRepositoryType,
         Messages.ERR_REPOSITORY_ACCESS_ERROR_WHILE_ACCESSING,
         pRepositoryType);    
  }
  
}
