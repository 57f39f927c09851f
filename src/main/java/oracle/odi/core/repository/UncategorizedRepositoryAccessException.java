/*
 * Reports a repository-access failure that fits no more specific category, always with the
 * uncategorized-error message, with or without an underlying cause.
 */
package oracle.odi.core.repository;

import oracle.odi.core.resources.Messages;

public class UncategorizedRepositoryAccessException extends RepositoryAccessException
{
  
  public UncategorizedRepositoryAccessException()
  {
    super(Messages.ERR_REPOSITORY_ACCESS_UNCATEGORIZED_EXCEPTION);
  }  
  
  public UncategorizedRepositoryAccessException(Throwable pCause)
  {
    super(pCause, Messages.ERR_REPOSITORY_ACCESS_UNCATEGORIZED_EXCEPTION);  
  }
  
}
