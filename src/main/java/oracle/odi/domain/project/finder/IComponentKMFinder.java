package oracle.odi.domain.project.finder;

import oracle.odi.domain.project.ComponentKM;

/**
 * This is the finder interface used to retrieve the Component KMs in the repository.
 */
public interface IComponentKMFinder extends IOdiKMFinder<ComponentKM> {

}
