package oracle.odi.interfaces.interactive.support.issues;

import java.util.Collection;

import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceIssue;

/**
 * Abstract interface for computing issues. The computer is dedicated to a single type of {@link IInterfaceSubComponent}
 * 
  */
public interface IIssuesComputer<T extends IInterfaceSubComponent> {
	/**
	 * Compute the issues found on a component.
	 * 
	 * @param pComponent component on which to check
	 * @param pActionHelper action helper
	 * @return collection of issues found
	 */
	Collection<IInterfaceIssue> computeIssues(T pComponent, IActionHelper pActionHelper);

	/**
	 * Get children components when you cannot deduce them from parent
	 * 
	 * @param pComponent parent component
	 * @return Collection of children components
	 */
	Collection<IInterfaceSubComponent> getChildrenComponents(T pComponent);
}
