package oracle.odi.domain.project.finder;

import oracle.odi.domain.project.AbstractComponentKM;

/**
 * This class is the finder used to retrieve the AbstractComponentKMs.
 */
public interface IAbstractComponentKMFinder extends IOdiKMFinder<AbstractComponentKM> {

}
