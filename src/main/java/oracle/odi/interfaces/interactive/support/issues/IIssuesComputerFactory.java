package oracle.odi.interfaces.interactive.support.issues;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;

/**
 * Factory in which we register all Issues Computers.
 */
public interface IIssuesComputerFactory {
  /**
   * Return computer for a given IInterfaceSubComponent
   */
  public IIssuesComputer getIssuesComputer(IInterfaceSubComponent pSubComponent);

}
