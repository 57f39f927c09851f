package oracle.odi.interfaces.interactive.support.issues;

import java.util.Collection;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceIssue;

/**
 * Interface responsible to check issues on Interfaces.
 */
public interface IIssuesManager {
  /**
   * Returns the issues found on the component; clearCache discards the stored result so the next
   * call checks again.
   */
  Collection<IInterfaceIssue> getIssues(IInterfaceSubComponent pComponent, IActionHelper pActionHelper);

  /**
   * Clear the cache and so the valid flag for this component.
   */
  void clearCache(IInterfaceSubComponent pComponent);
}
